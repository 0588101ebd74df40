package de.norrolio.adminclient.utils;

import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a bounded doubly linked undo history. A sentinel node with a null action marks the bottom
 * of the list, and currentNode is the last applied action.
 */
public class UndoRedoManager
{
	/** The default action. This action is non reduntant. It is the fixpoint of the linked list. 
	 * We can never undo or redo this action. */
	private Node defaultNode = null;
	/** The node of the first added action, or null if no action was added */
	private Node firstNode = null;
	/** The currently highest node available in the linked list */
	private Node currentNode = null;

	/** The maximum allowed steps in the linked list */
	private int maxSteps= 20;

	/**
	 * Creates the undo/redo manager and defines the maximum allowed steps in the linked list.
	 * If 0 steps are given, 1 step will be allowed.
	 * @param maxSteps the number of maximum steps
	 */
	public UndoRedoManager(int maxSteps)
	{
		this.maxSteps = maxSteps;
		// Only 0 is corrected; a negative maxSteps leaves the value as given.
		if (this.maxSteps == 0)
			this.maxSteps = 1;

		defaultNode = new Node(null);
		currentNode = defaultNode;
	}

	public IUndoableAction getFirstAction()
	{
		IUndoableAction firstAction = null;

		if (firstNode != null)
			firstAction = firstNode.getUndoableAction();

		return firstAction;
	}

	public IUndoableAction getNextActionOf(IUndoableAction currentAction)
	{
		IUndoableAction nextAction = null;

		// This local shadows the field; only firstNode is read here.
		Node currentNode = firstNode;

		while (currentNode != null)
		{
			if (currentNode.getUndoableAction() == currentAction)
			{
				if (currentNode.getNext() != null)
					nextAction = currentNode.getNext().getUndoableAction();

				break;
			}

			currentNode = currentNode.getNext();
		}

		return nextAction;
	}

	public IUndoableAction getPreviousActionOf(IUndoableAction currentAction)
	{
		IUndoableAction previousAction = null;

		Node currentNode = firstNode;

		while (currentNode != null)
		{
			if (currentNode.getUndoableAction() == currentAction)
			{
				if (currentNode.getPrevious() != null)
					previousAction = currentNode.getPrevious().getUndoableAction();

				break;
			}

			currentNode = currentNode.getNext();
		}

		return previousAction;
	}

	public boolean isActionPositionedLeftOfAction(IUndoableAction currentAction, IUndoableAction actionToCompare)
	{
		boolean isPositioned = false;

		Node currentNode = firstNode;

		while (currentNode != null)
		{
			// Returns true only when currentAction is reached before actionToCompare; the same
			// action, or one not found, gives false.
			if (currentNode.getUndoableAction() != actionToCompare)
			{
				if (currentNode.getUndoableAction() == currentAction)
				{
					isPositioned = true;

					break;
				}
			}
			else
				break;

			currentNode = currentNode.getNext();
		}

		return isPositioned;
	}

	public IUndoableAction getCurrentAction()
	{
		// Returns null while positioned on the sentinel.
		return currentNode.getUndoableAction();
	}

	public IUndoableAction getNextAction()
	{
		IUndoableAction nextAction = null;

		if (currentNode.getNext() != null)
			nextAction = currentNode.getNext().getUndoableAction();

		return nextAction;
	}

	public IUndoableAction getPreviousAction()
	{
		IUndoableAction previousAction = null;

		if (currentNode.getPrevious() != null)
			previousAction = currentNode.getPrevious().getUndoableAction();

		return previousAction;
	}

	public void reset()
	{
		firstNode = null;
		currentNode = defaultNode;
		// The sentinel's next is cleared so the discarded history cannot be redone.
		currentNode.setNext(null);
	}

	public void addUndoableAction(IUndoableAction action)
	{
		Node actionToAdd = new Node(action);

		actionToAdd.setPrevious(currentNode);

		currentNode.setNext(actionToAdd);

		currentNode = actionToAdd;

		// Adding an action discards the redo branch above the new node.
		currentNode.setNext(null);

		// go through all nodes only once and remove nodes at "top" (previous ones)
		int currentSteps = 1;

		Node currentNode = this.currentNode;

		// Walks down from the newest node and unlinks everything beyond maxSteps. For example,
		// with maxSteps 2 and a third add, the oldest node is cut off by pointing its successor's
		// previous at the sentinel.
		while (currentNode.getPrevious() != defaultNode)
		{
			currentSteps++;

			if (currentSteps > maxSteps)
			{
				Node nodeToRemove = currentNode.getPrevious();

				currentNode.setPrevious(defaultNode);
				// Keeps the count at the limit while removing, so the loop ends at the sentinel.
				currentSteps = maxSteps;

				Globals.getTraceLog().println(4, "UndoRedoManager.addUndoableAction() - removed "+nodeToRemove.getUndoableAction()+" from linked list.");
			}
			else
				currentNode = currentNode.getPrevious();
		}

		// The walk ends on the oldest kept node, which becomes firstNode.
		firstNode = currentNode;

		Globals.getTraceLog().println(4, "UndoRedoManager.addUndoableAction() - added "+action+" to linked list. Linked list contains "+currentSteps+" nodes");
	}

	public void undo()
	{
		if (isUndoAvailable())
		{
			currentNode.getUndoableAction().undo();

			// set the next reference of the previous node back to the undone node, so it can be redone
			currentNode.getPrevious().setNext(currentNode);
			
			currentNode = currentNode.getPrevious();
		}
		else
			throw new IllegalStateException("Undo action is not available!");
	}

	public boolean isUndoAvailable()
	{
		return currentNode != defaultNode;
	}

	public boolean isRedoAvailable()
	{
		// On the sentinel before any add, next is null, so redo is unavailable.
		return currentNode.getNext() != null;
	}

	public void redo()
	{
		if (isRedoAvailable())
		{
			currentNode.getNext().getUndoableAction().redo();

			currentNode = currentNode.getNext();
		}
		else
			throw new IllegalStateException("Redo action is not available!");
	}

	public List<IUndoableAction> getActions()
	{
		List<IUndoableAction> actions = new ArrayList<IUndoableAction>();

		Node currentNode = firstNode;

		while (currentNode != null)
		{
			actions.add(currentNode.getUndoableAction());
			
			currentNode = currentNode.getNext();
		}

		return actions;
	}

	/**
	 * A private inner class which represents one node of the linked list.
	 */
	private class Node
	{
		/** The previous node in the linked list. */
		private Node previous = null;
		/** The next node in the linked list. */
		private Node next = null;
		/** The action to which the list is pointed. */
		private IUndoableAction action = null;

		/** Creates a new list item with an undoable action.
		 * @param action the undoable action
		 */
		public Node (IUndoableAction action)
		{
			this.action = action;
		}

		/** Sets the previous node.
		 * @param previous the previous node
		 */
		public void setPrevious(Node previous)
		{
			this.previous = previous;
		}

		/** Sets the next node.
		 * @param next the next node
		 */
		public void setNext(Node next)
		{
			this.next = next;
		}

		/**
		 * @return the undoable action of this node
		 */
		public IUndoableAction getUndoableAction()
		{
			return this.action;
		}

		/**
		 * @return the previous node in the linked list
		 */
		public Node getPrevious()
		{
			return this.previous;
		}		

		/**
		 * @return the next node in the linked list
		 */
		public Node getNext()
		{
			return this.next;
		}		
	}
}
