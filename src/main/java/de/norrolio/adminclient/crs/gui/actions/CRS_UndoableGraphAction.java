package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.businessmodel.CRS_Variable;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IUndoableAction;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**<p>
 * Standard parent for undoable actions.
 *</p>
 * <p>Title: CRS_UndoableGraphAction</p>
 * @see		de.norrolio.adminclient.crs.gui.CRS_Editor
*/
public abstract class CRS_UndoableGraphAction extends CRS_GraphAction
                                              implements IUndoableAction
{

	protected CRS_GraphElement cachedElement;
	
	protected CRS_RuleBlockReference cachedRuleBlockReference;
	
	protected CRS_GraphElement cachedSelectedElement;
	
	/**
	 * List of graph elements which were not yet processed while this undoable action was performed.
	 */
	protected List<CRS_GraphElement> cachedUnprocessedElements;

	protected List<CRS_GraphElement> cachedProcessedElements;
	
	/**
	 * Used element id mapped to the ids of the elements that started using it.
	 */
	protected Map<Long, List<Long>> cachedAddedUsedByMap;

	/**
	 * Used element id mapped to the ids of the elements that stopped using it.
	 */
	protected Map<Long, List<Long>> cachedRemovedUsedByMap;
	
	protected boolean isDirtyAfterUndo;

	protected boolean isDirtyAfterRedo;

	protected CRS_Link createdLink;

	/**
	 * Constructs an undoable action with empty caches.
	 */
	public CRS_UndoableGraphAction()
	{
		super();
		
		cachedElement = null;
		cachedRuleBlockReference = null;
		cachedSelectedElement = null;
		cachedUnprocessedElements = new ArrayList();
		cachedProcessedElements = new ArrayList();
		cachedAddedUsedByMap = new HashMap();
		cachedRemovedUsedByMap = new HashMap();
		isDirtyAfterUndo = false;
		isDirtyAfterRedo = false;
		createdLink = null;
		
		initialize();
	}

	/* (non-Javadoc)
	 * @see de.norrolio.adminclient.utils.IUndoableAction#undo()
	 */
	public abstract void undo();

	/* (non-Javadoc)
	 * @see de.norrolio.adminclient.utils.IUndoableAction#redo()
	 */
	public abstract void redo();
	
	/**
	 * This method executes the action itself.
	 * 
	 * @return true - the action has been executed and makes the editor dirty,
	 *         false - if it should not influence the 'dirty' state.
	 */
	protected abstract boolean doAction();

	/**
	 * Clears content of all caches included into this action.
	 */
	public void clear()
	{
		cachedUnprocessedElements.clear();
		cachedProcessedElements.clear();
		cachedAddedUsedByMap.clear();
		cachedRemovedUsedByMap.clear();
	
		cachedElement = null;
		cachedRuleBlockReference = null;
		cachedSelectedElement = null;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		// When the editor refuses the action, nothing runs: no caches change, no dirty state is
		// set, and no undo/redo event is raised.
		if (crsEditor.isActionAllowed(this))
		{
			// Records the editor's dirty state from before the action runs, so undo can bring it
			// back. Reading it after doAction() would always give the post-action state.
			isDirtyAfterUndo = crsEditor.isDirty();
			
			// Redo restores whatever dirty state this action reports. Subclasses that leave the
			// workspace untouched override isActionChangingDirtyState() to return false.
			isDirtyAfterRedo = isActionChangingDirtyState();
			
			Globals.getTraceLog().println(4,
					this.getClass().getSimpleName() + ".actionPerformed() - started action: " + this.toString());

			boolean isDirty = doAction();

			Globals.getTraceLog().println(4,
					this.getClass().getSimpleName() + ".actionPerformed() - finished action: " + this.toString());
			
			// after the action has been performed, create a stand-alone copy
			CRS_UndoableGraphAction cacheCopy = this.copy();
			
			// Must come after copy(). Clearing first would give the copy empty caches, and its
			// undo/redo would then restore nothing.
			this.clear();
			
			// A false result from doAction() leaves the editor's dirty flag and the workspace's
			// dirty action alone. The undo/redo event below still fires either way.
			if (isDirty)
			{
				crsEditor.setDirty(isDirty);
				try
				{
					CRS_Workspace.getInstance().setDirtyGraphAction(cacheCopy);
				}
				catch (SP_Exception exception)
				{
					Globals.getTraceLog().println(1,
							"CRS_UndoableGraphAction.actionPerformed() - an ERROR occurred:", exception);
				}
			}
			
			// Always publishes the copy, never this instance, so listeners hold the action's
			// cached state independently of later reuse of this object.
			EventHandler.getInstance().changeState(
					EAdmin_EventId.CRS_UNDO_REDO_ACTION_AVAILABLE.intValue(), true, true,
					cacheCopy);
		}
	}

	/**
	 * Removes all variable and range id references used by an element being removed.
	 * 
	 * @param source The removed element tree.
	 */
	protected void processElementTreeRemove(
			CRS_GraphElement source)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		// Marks the element as processed in this action's cache before descending.
		// addProcessedElement ignores duplicates, so revisiting a shared element adds no extra
		// entry.
		if (!source.isProcessed())
		{
			addProcessedElement(source);
		}

		if (source instanceof CRS_Condition)
		{
			CRS_Condition condition = (CRS_Condition) source;

			if (condition.getVariable() != null)
			{
				// A variable of type '5' means the condition's minimum range value is a queue
				// number. That queue is looked up in the "ALL" queue list and its usage by this
				// condition is dropped as well. A queue lookup that returns null here would fail
				// on queue.getId().
				if (condition.getVariable().getType() == CRS_Variable.TYPE_LASTQUEUE)
				{
					CRS_Queue queue = CRS_Helper.getQueueByNumber(Integer.valueOf(condition.getRangeMin()),
							(List) crsEditor.getCurrentRulesData().getQueues().get("ALL"));
					
					// Each reference is updated twice: once in the workspace's element manager
					// right away, and once in this action's removed-usage cache so that undo/redo
					// can replay or reverse it later.
					crsEditor.workspace.getGraphsElementManager().removeUsedElement(
							queue.getId(), condition.getId());

					this.removeUsedElement(queue.getId(), condition.getId());
				}

				crsEditor.workspace.getGraphsElementManager().removeUsedElement(
						condition.getVariable().getId(), condition.getId());

				this.removeUsedElement(condition.getVariable().getId(), condition.getId());
				
			}

			if (condition.getRangeMinElement() != null)
			{
				crsEditor.workspace.getGraphsElementManager().removeUsedElement(
						condition.getRangeMinElement().getId(), condition.getId());
				
				this.removeUsedElement(condition.getRangeMinElement().getId(), condition.getId());
			}

			if (condition.getRangeMaxElement() != null)
			{
				crsEditor.workspace.getGraphsElementManager().removeUsedElement(
						condition.getRangeMaxElement().getId(), condition.getId());

				this.removeUsedElement(condition.getRangeMaxElement().getId(), condition.getId());
			}

		}
		else if (source instanceof CRS_Decision)
		{
			CRS_Decision decision = (CRS_Decision) source;

			if (decision.getAmountVariable() != null)
			{
				crsEditor.workspace.getGraphsElementManager().removeUsedElement(
						decision.getAmountVariable().getId(), decision.getId());

				this.removeUsedElement(decision.getAmountVariable().getId(),
						decision.getId());
			}

			if (decision.getVipVariable() != null)
			{
				crsEditor.workspace.getGraphsElementManager().removeUsedElement(
						decision.getVipVariable().getId(), decision.getId());

				this.removeUsedElement(decision.getVipVariable().getId(), decision.getId());
			}

			List results = decision.getChildren();
			for (int index = 0; index < results.size(); index++)
			{
				CRS_Result result = (CRS_Result) results.get(index);

				if (result.getQueue() != null)
				{
					crsEditor.workspace.getGraphsElementManager().removeUsedElement(
							result.getQueue().getId(), result.getId());

					this.removeUsedElement(result.getQueue().getId(), result.getId());
				}
			}
		}
		else if (source instanceof CRS_RuleBlockReference)
		{
			CRS_RuleBlockReference ruleBlockReference = (CRS_RuleBlockReference) source;
			
			crsEditor.workspace.getGraphsElementManager().removeUsedElement(
					ruleBlockReference.getOriginalRuleBlockId(), source.getId());

			this.removeUsedElement(ruleBlockReference.getOriginalRuleBlockId(), source.getId());
		}

		// Recursion follows getChildren() of every element, links included, so each element in the
		// removed subtree releases its references exactly once per call.
		List children = source.getChildren();

		for (int index = 0; index < children.size(); index++)
		{
			CRS_GraphElement graphElement = (CRS_GraphElement) children.get(index);
			
			// process children
			processElementTreeRemove(graphElement);
		}
	}
	
	/**
	 * Clones a tree of elements and sets their parent.
	 * 
	 * @param source The element to clone.
	 * 
	 * @return The cloned element tree.
	 */
	protected CRS_GraphElement copyElementTree(CRS_GraphElement source)
	{
		CRS_GraphElement copy = (CRS_GraphElement) source.copy();

		// A rule block reference is copied without its children. Only the reference itself is
		// duplicated, never the subtree below it.
		if (!(source instanceof CRS_RuleBlockReference))
		{
			List children = source.getChildren();
			
			for (int index = 0; index < children.size(); index++)
			{
				CRS_GraphElement graphElement = (CRS_GraphElement) children.get(index);

				// copy
				CRS_GraphElement child = copyElementTree(graphElement);
				
				// set parent
				child.setParent(copy);
			}
		}
		
		return copy;
	}
	
	/**
	 * Adds all variable and range id references used by an element being added.
	 * 
	 * @param source The added element tree.
	 */
	protected void processElementTreeAdd(
			CRS_GraphElement source)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		if (source instanceof CRS_Condition)
		{
			CRS_Condition condition = (CRS_Condition) source;

			if (condition.getVariable() != null)
			{
				// Mirror of the removal path. A type '5' variable also makes the condition a user
				// of the queue whose number is stored as the range minimum.
				if (condition.getVariable().getType() == CRS_Variable.TYPE_LASTQUEUE)
				{
					CRS_Queue queue = CRS_Helper.getQueueByNumber(Integer.valueOf(condition.getRangeMin()),
							(List) crsEditor.getCurrentRulesData().getQueues().get("ALL"));
					
					crsEditor.workspace.getGraphsElementManager().addUsedElement(
							queue.getId(), condition.getId());

					this.addUsedElement(queue.getId(), condition.getId());
				}

				crsEditor.workspace.getGraphsElementManager().addUsedElement(
						condition.getVariable().getId(), condition.getId());

				this.addUsedElement(condition.getVariable().getId(), condition.getId());
				
			}

			if (condition.getRangeMinElement() != null)
			{
				crsEditor.workspace.getGraphsElementManager().addUsedElement(
						condition.getRangeMinElement().getId(), condition.getId());

				this.addUsedElement(condition.getRangeMinElement().getId(), condition.getId());
			}

			if (condition.getRangeMaxElement() != null)
			{
				crsEditor.workspace.getGraphsElementManager().addUsedElement(
						condition.getRangeMaxElement().getId(), condition.getId());

				this.addUsedElement(condition.getRangeMaxElement().getId(), condition.getId());
			}

			// Only conditions and decisions are collected as unprocessed. Links, results and
			// references are walked for usages but never queued here.
			if (!condition.isProcessed())
			{
				cachedUnprocessedElements.add(condition);
			}
		}
		else if (source instanceof CRS_Decision)
		{
			CRS_Decision decision = (CRS_Decision) source;

			if (decision.getAmountVariable() != null)
			{
				crsEditor.workspace.getGraphsElementManager().addUsedElement(
						decision.getAmountVariable().getId(), decision.getId());

				this.addUsedElement(decision.getAmountVariable().getId(),
						decision.getId());
			}

			if (decision.getVipVariable() != null)
			{
				crsEditor.workspace.getGraphsElementManager().addUsedElement(
						decision.getVipVariable().getId(), decision.getId());

				this.addUsedElement(decision.getVipVariable().getId(), decision.getId());
			}

			List results = decision.getChildren();
			for (int index = 0; index < results.size(); index++)
			{
				CRS_Result result = (CRS_Result) results.get(index);

				if (result.getQueue() != null)
				{
					crsEditor.workspace.getGraphsElementManager().addUsedElement(
							result.getQueue().getId(), result.getId());

					this.addUsedElement(result.getQueue().getId(), result.getId());
				}
			}

			if (!decision.isProcessed())
			{
				cachedUnprocessedElements.add(decision);
			}
		}
		else if (source instanceof CRS_RuleBlockReference)
		{
			CRS_RuleBlockReference ruleBlockReference = (CRS_RuleBlockReference) source;
			
			crsEditor.workspace.getGraphsElementManager().addUsedElement(
					ruleBlockReference.getOriginalRuleBlockId(), source.getId());
			
			this.addUsedElement(ruleBlockReference.getOriginalRuleBlockId(), source.getId());
		}

		List children = source.getChildren();

		for (int index = 0; index < children.size(); index++)
		{
			CRS_GraphElement graphElement = (CRS_GraphElement) children.get(index);
			
			// process children
			this.processElementTreeAdd(graphElement);
		}
	}
	
	/**
	 * This method caches added key elements.
	 * 
	 * @param usedId The used element of the key element.
	 * @param usingId The key element to add.
	 */
	public void addUsedElement(long usedId, long usingId)
	{
		// Duplicates are kept: adding the same used/using pair twice stores the using id twice.
		// processAddedElements then replays it twice, e.g. two addUsedElement(7, 12) calls lead to
		// two manager calls for 7→12.
		List usingElements = cachedAddedUsedByMap.get(new Long(usedId));
		
		if (usingElements == null)
		{
			List usingElementList = new ArrayList();
		
			usingElementList.add(new Long(usingId));
			
			cachedAddedUsedByMap.put(new Long(usedId), usingElementList);
		}
		else
		{
			usingElements.add(new Long(usingId));
		}
	}
	
	/**
	 * Processes all added key elements either to add or remove.
	 * 
	 * @param add true - add, false - remove.
	 */
	protected void processAddedElements(boolean add)
	{
		// Replays the added-usage cache against the element manager. Redo passes true to re-add,
		// and undo passes false to take the same pairs back out.
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		Iterator iterator, i;
		
		for (iterator = cachedAddedUsedByMap.keySet().iterator(); iterator.hasNext(); )
		{
			Long usedId = (Long) iterator.next();

			for (i = cachedAddedUsedByMap.get(usedId).iterator(); i.hasNext(); )
			{
				Long usingId = (Long) i.next();
				
				if (add)
				{
					crsEditor.getCRSWorkspace().getGraphsElementManager().addUsedElement(usedId, usingId);
				}
				else
				{
					crsEditor.getCRSWorkspace().getGraphsElementManager().removeUsedElement(usedId, usingId);
				}
			}
		}
	}

	/**
	 * This method caches deleted key elements.
	 * 
	 * @param usedId The removed element of the key element.
	 * @param usingId The key element to remove.
	 */
	public void removeUsedElement(long usedId, long usingId)
	{
		// Same layout as the added cache: usedId → list of usingIds in insertion order, with
		// duplicates kept.
		List usingElements = cachedRemovedUsedByMap.get(new Long(usedId));
		
		if (usingElements == null)
		{
			List usingElementList = new ArrayList();
		
			usingElementList.add(new Long(usingId));
			
			cachedRemovedUsedByMap.put(new Long(usedId), usingElementList);

		}
		else
		{
			usingElements.add(new Long(usingId));
		}
	}

	/**
	 * Processes all removed key element either to remove or add.
	 * 
	 * @param remove true - remove, false - add.
	 */
	protected void processRemovedElements(boolean remove)
	{
		// Inverse of processAddedElements. true replays the removals (redo), false restores the
		// removed usages (undo).
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		Iterator iterator, i;
		
		for (iterator = cachedRemovedUsedByMap.keySet().iterator(); iterator.hasNext(); )
		{
			Long usedId = (Long) iterator.next();

			for (i = cachedRemovedUsedByMap.get(usedId).iterator(); i.hasNext(); )
			{
				Long usingId = (Long) i.next();
				
				if (remove)
				{
					crsEditor.getCRSWorkspace().getGraphsElementManager().removeUsedElement(usedId, usingId);
				}
				else
				{
					crsEditor.getCRSWorkspace().getGraphsElementManager().addUsedElement(usedId, usingId);
				}
			}
		}
	}

	/**
	 * Appends an unprocessed element to the cache unless it is already there.
	 * 
	 * @param source The unprocessed graph element.
	 */
	public void addUnprocessedElement(CRS_GraphElement source)
	{
		// Uses List.contains, so equality follows CRS_GraphElement.equals. The check costs linear
		// time per call.
		if (!cachedUnprocessedElements.contains(source))
		{
			cachedUnprocessedElements.add(source);
		}
	}

	/**
	 * Appends a processed element to the cache unless it is already there.
	 * 
	 * @param source The processed graph element.
	 */
	public void addProcessedElement(CRS_GraphElement source)
	{
		if (!cachedProcessedElements.contains(source))
		{
			cachedProcessedElements.add(source);
		}
	}
	
	/**
	 * Returns all data of that cache as a String. Should be used for debug purposes only.
	 * 
	 * @return The cache content as text.
	 */
	public String toString()
	{
		StringBuffer buffer;

		buffer = new StringBuffer(getClass().getSimpleName());
		buffer.append("(" + hashCode() + ")");
		buffer.append(": isDirtyAfterUndo=" + isDirtyAfterUndo);
		buffer.append(", isDirtyAfterRedo=" + isDirtyAfterRedo);

		buffer.append(", cachedElement=" + (cachedElement != null ? cachedElement.getClass().getSimpleName() : "null"));
		if (cachedElement != null)
		{
			buffer.append("(" + cachedElement.getId() + ")");
		}

		buffer.append(", cachedSelectedElement=" + (cachedSelectedElement != null ? cachedSelectedElement.getClass().getSimpleName() : "null"));
		if (cachedSelectedElement != null)
		{
			buffer.append("(" + cachedSelectedElement.getId() + ")");
		}

		buffer.append(", cachedUnprocessedElements=[");
		Iterator iterator = cachedUnprocessedElements.iterator();
		for (iterator = cachedUnprocessedElements.iterator(); iterator.hasNext(); )
		{
			CRS_GraphElement element = (CRS_GraphElement) iterator.next();
			
			buffer.append(" " + (element != null ? element.getClass().getSimpleName() : "null"));
			// element.getId() runs even when element is null, so the null branch just above only
			// protects the class name.
			buffer.append("(" + element.getId() + ")");
		}
		buffer.append("]");
		
		buffer.append(", cachedProcessedElements=[");
		iterator = cachedProcessedElements.iterator();
		for (iterator = cachedProcessedElements.iterator(); iterator.hasNext(); )
		{
			CRS_GraphElement element = (CRS_GraphElement) iterator.next();
			
			buffer.append(" " + (element != null ? element.getClass().getSimpleName() : "null"));
			buffer.append("(" + element.getId() + ")");
		}
		buffer.append("]");
		
		buffer.append(", cachedAddedUsedByMap=[");
		for (iterator = cachedAddedUsedByMap.keySet().iterator(); iterator.hasNext(); )
		{
			long usedId = ((Long) iterator.next()).longValue();
			
			buffer.append(usedId);

			buffer.append(":");
			
			// Relies on autoboxing usedId back to Long for the map lookup, and the key exists
			// because it came from the same keySet.
			List usingIds = cachedAddedUsedByMap.get(usedId);
			
			for (int index = 0; index < usingIds.size(); index++)
			{
				buffer.append(usingIds.get(index));

				if (index + 1 < usingIds.size())
				{
					buffer.append(" ");
				}
				else
				{
					buffer.append("; ");
				}
			}
		}
		buffer.append("]");
		
		buffer.append(", cachedRemovedUsedByMap=[");
		for (iterator = cachedRemovedUsedByMap.keySet().iterator(); iterator.hasNext(); )
		{
			long usedId = ((Long) iterator.next()).longValue();
			
			buffer.append(usedId);

			buffer.append(":");
			
			List usingIds = cachedRemovedUsedByMap.get(usedId);
			
			for (int index = 0; index < usingIds.size(); index++)
			{
				buffer.append(usingIds.get(index));

				if (index + 1 < usingIds.size())
				{
					buffer.append(" ");
				}
				else
				{
					buffer.append(";");
				}
			}
		}
		buffer.append("]");
		
		return buffer.toString();
		
	}

	/**
	 * Copies this undoable action with all cached data into another one of the same kind.
	 * 
	 * @return The copied action.
	 */
	protected abstract CRS_UndoableGraphAction copy();
	
	/**
	 * Copies cached data into another undoable action.
	 * 
	 * @param undoableAction The undoable action the cache of this undoable action is copied into.
	 * 
	 * @return The copied action.
	 */
	protected CRS_UndoableGraphAction copyFields(
			CRS_UndoableGraphAction undoableAction)
	{
		// Both dirty flags are copied unconditionally, so undo/redo on the copy restores the
		// states captured in actionPerformed().
		undoableAction.isDirtyAfterUndo = isDirtyAfterUndo;
		
		undoableAction.isDirtyAfterRedo = isDirtyAfterRedo;
		
		// Element references are shared, not cloned. The copy and this instance point at the same
		// graph objects until clear() nulls the fields here.
		if (this.cachedElement != null)
		{
			undoableAction.cachedElement = this.cachedElement;
		}

		if (this.cachedSelectedElement != null)
		{
			undoableAction.cachedSelectedElement = this.cachedSelectedElement;
		}
		
		if (this.cachedRuleBlockReference != null)
		{
			undoableAction.cachedRuleBlockReference = this.cachedRuleBlockReference;
		}
		
		// Routes through the add methods so the copy's duplicate checks and map grouping apply.
		// The target's existing cache entries are kept and appended to.
		this.cachedProcessedElements.forEach(undoableAction::addProcessedElement);
		
		this.cachedUnprocessedElements.forEach(undoableAction::addUnprocessedElement);

		for (Iterator iterator = cachedAddedUsedByMap.keySet().iterator(); iterator.hasNext(); )
		{
			Long usedId = (Long) iterator.next();

			for (Iterator i = cachedAddedUsedByMap.get(usedId).iterator(); i.hasNext(); )
			{
				Long usingId = (Long) i.next();

				undoableAction.addUsedElement(usedId, usingId);
			}
		}
		
		for (Iterator iterator = cachedRemovedUsedByMap.keySet().iterator(); iterator.hasNext(); )
		{
			Long usedId = (Long) iterator.next();

			for (Iterator i = cachedRemovedUsedByMap.get(usedId).iterator(); i.hasNext(); )
			{
				Long usingId = (Long) i.next();

				undoableAction.removeUsedElement(usedId, usingId);
			}
		}
		
		return undoableAction;
	}

	/**
	 * Adds a graph element for corresponding command that is assumed to be semantically correct in all
	 * involved elements.
	 * 
	 * @param target The target element to paste onto.
	 * @param source The source element to paste.
	 * 
	 * @return The Link created during the action.
	 */
	protected CRS_GraphElement addElement(CRS_GraphElement target, CRS_GraphElement source)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		CRS_Link link = null;
		
		if (source instanceof CRS_Condition)
		{
			CRS_Condition newCondition = (CRS_Condition) source;
			// When the rule has exactly one child (presumably its result), the new link becomes
			// the AND path. Any later addition lands on a non-AND path.
			if (target instanceof CRS_Rule)
			{
				CRS_Rule targetRule = (CRS_Rule) target;
				
				boolean isAndPath = false;
				if (targetRule.getChildren().size() == 1)
				{
					isAndPath = true;
				}
				
				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), isAndPath);
				
				newCondition.setAndPath(isAndPath);
				newCondition.setExpanded(true);
				
				newCondition.setParent(link);
				link.setParent(targetRule);
			} 
			else if (target instanceof CRS_RuleBlock)
			{
				
				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), true);
				
				// The position is the current child count, so the condition goes at the end. It is
				// the AND path only when the block was empty, e.g. 0 children gives AND and 2
				// children gives not AND.
				int children = target.getChildren().size();

				newCondition.setExpanded(true);
				newCondition.setAndPath(children == 0);
				link.setAndPath(children == 0);
				
				newCondition.setParent(target, children);

				// In a rule block the condition is a direct child of the block. The link only
				// lists it as a child; the condition's parent is not set to it. That is why the
				// returned link's child can report a parent other than the link.
				link.getChildren().add(newCondition);
			} 
			else if (target instanceof CRS_Condition)
			{
				CRS_Condition targetCondition = (CRS_Condition) target;
				
				newCondition.setExpanded(true);
				
				// An empty incoming condition is spliced in between the target and all of the
				// target's children, which move beneath it. A condition that already has children
				// becomes an extra non-AND branch instead.
				if (newCondition.getChildren().isEmpty())
				{
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), true);
					
					newCondition.setAndPath(true);
	
					newCondition.setParent(link);
	
					// reparent all children of the target condition to the new condition
					for (Iterator i = targetCondition.getChildren().iterator(); i.hasNext();)
					{
						CRS_GraphElement graphElement = (CRS_GraphElement) i.next();
	
						graphElement.setParent(newCondition);
	
						i.remove();
					}
	
					link.setParent(targetCondition);
				}
				else
				{
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), false);
	
					newCondition.setAndPath(false);
					newCondition.setParent(link);
					link.setParent(targetCondition);
				}
	
			}
			else if (target instanceof CRS_RuleBlockReference)
			{
				
				newCondition.setExpanded(true);
				
				if (newCondition.getChildren().isEmpty())
				{
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), true);
					
					newCondition.setAndPath(true);
	
					newCondition.setParent(link);
	
					// reparent all children of the target reference to the new condition
					for (Iterator i = target.getChildren().iterator(); i.hasNext();)
					{
						CRS_GraphElement graphElement = (CRS_GraphElement) i.next();
	
						graphElement.setParent(newCondition);
	
						i.remove();
					}
	
					link.setParent(target);
				}
				else
				{
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), false);
					
					newCondition.setAndPath(false);
					newCondition.setParent(link);
					link.setParent(target);
				}
	
			}
			
		} 
		else if (source instanceof CRS_Decision)
		{
			CRS_GraphElement targetGroup;
			CRS_Decision newDecision = (CRS_Decision) source;
			link = new CRS_Link(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), false);
			targetGroup = target;
			
			newDecision.setAndPath(false);
			// A decision becomes the AND path only when it is the first branch: the rule holds
			// just one child, or the rule block holds none.
			if ((target instanceof CRS_Rule && targetGroup.getChildren().size() == 1) ||
					(target instanceof CRS_RuleBlock && targetGroup.getChildren().size() == 0))
			{
				newDecision.setAndPath(true);
				link.setAndPath(true);
			}
			
			// The same rule-block special case as for conditions: the decision is parented to the
			// block directly, and the link only records it.
			if (target instanceof CRS_RuleBlock)
			{
				newDecision.setParent(targetGroup);
				link.getChildren().add(newDecision);
			}
			else
			{
				link.setParent(targetGroup);
				newDecision.setParent(link);
			}
			
		}
		else if (source instanceof CRS_RuleBlockReference)
		{
			if (target instanceof CRS_Rule)
			{
				CRS_Rule targetRule = (CRS_Rule) target;
				
				boolean isAndPath = false;
				if (targetRule.getChildren().size() == 1)
				{
					isAndPath = true;
				}

				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), isAndPath);
				
				source.setAndPath(isAndPath);
				
				source.setParent(link);
				link.setParent(targetRule);
			} 
			else if (target instanceof CRS_Condition)
			{
				CRS_Condition targetCondition = (CRS_Condition) target;
				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), false);
	
				source.setAndPath(false);
				source.setParent(link);
				link.setParent(targetCondition);
	
			}
			else if (target instanceof CRS_RuleBlockReference)
			{
				if (source.getChildren().isEmpty())
				{
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), true);
					
					source.setAndPath(true);
	
					source.setParent(link);
	
					// reparent all children of the target reference to the new reference
					for (Iterator i = target.getChildren().iterator(); i.hasNext();)
					{
						CRS_GraphElement graphElement = (CRS_GraphElement) i.next();
	
						graphElement.setParent(source);
	
						i.remove();
					}
	
					link.setParent(target);
				}
				else
				{
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), false);
					source.setAndPath(false);
					source.setParent(link);
					link.setParent(target);
				}
	
			}
		}
		
		return link;
	}
	
	/**
	 * Removes a graph element after corresponding paste command.
	 * 
	 * @param target The link created by the paste command.
	 * @param retainSubTree true - the sub tree is removed along with the link, false - the children are moved back to the link's parent.
	 */
	protected void undoAddElement(CRS_GraphElement target, boolean retainSubTree)
	{
		if (retainSubTree)
		{
			if (target != null)
			{
				// Detects the rule-block case from addElement, where the link's first child has a
				// different real parent. In that case the child is detached from the block instead
				// of detaching the link.
				if (target.getChildren().get(0).getParent() != target)
				{
					target.getChildren().get(0).removeFromParent();
				}
				else
				{
					target.removeFromParent();
				}
			}
		}
		else
		{
			// Without retainSubTree, target must be non-null and its first child's children are
			// moved up to the link's former parent. The link and that child end up empty.
			CRS_GraphElement graphElement = target.getParent();
			target.removeFromParent();
			for (Iterator i = target.getChildren().get(0).getChildren().iterator(); i.hasNext(); )
			{
				CRS_GraphElement childGraphElement = (CRS_GraphElement) i.next();
				
				childGraphElement.setParent(graphElement);
				
				i.remove();
			}
		}	
	}

	/**
	 * Removes a graph element after corresponding paste command.
	 * 
	 * @param target The link created by the paste command.
	 */
	protected void undoAddElement(CRS_GraphElement target)
	{
		undoAddElement(target, true);
	}
	

	/**
	 * Reverts removal of a graph element after corresponding undo command.
	 * @param targetParent The target parent element to paste onto.
	 * @param targetElement The target element to paste.
	 * @param retainReferences true - the target element is re-attached as it is, false - the children of the parent are moved beneath it.
	 */
	protected void redoAddElement(CRS_GraphElement targetParent, CRS_GraphElement targetElement, boolean retainReferences)
	{
		if (targetElement == null)
		{
			return;
		}
		
		if (retainReferences)
		{
			// Same rule-block check as undoAddElement. The first child is re-attached on its own
			// because the link was never its real parent.
			if (targetElement.getChildren().get(0).getParent() != targetElement)
			{
				targetElement.getChildren().get(0).setParent(targetParent);
			}
			else
			{
				targetElement.setParent(targetParent);
			}
		}
		else
		{
			// Without retainReferences, every current child of targetParent moves beneath the
			// first child of targetElement before targetElement is attached. This reverses the
			// splice done in addElement.
			for (Iterator i = targetParent.getChildren().iterator(); i.hasNext(); )
			{
				CRS_GraphElement graphElement = (CRS_GraphElement) i.next();
				
				graphElement.setParent(targetElement.getChildren().get(0));
				
				i.remove();
			}
			
			targetElement.setParent(targetParent);
		}
	}
	
	/**
	 * Reverts removal of a graph element after corresponding undo command.
	 * 
	 * @param parent The parent element to paste onto.
	 * @param newElement The element to paste.
	 */
	protected void redoAddElement(CRS_GraphElement parent, CRS_GraphElement newElement)
	{
		redoAddElement(parent, newElement, true);
	}
	
	/**
	 * Inserts a condition in front of a graph element.
	 * 
	 * @param graphElement The element the condition is inserted in front of.
	 * @param newCondition The condition to insert.
	 * 
	 * @return The inserted condition.
	 */
	protected CRS_GraphElement insertCondition(CRS_GraphElement graphElement, CRS_Condition newCondition)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		// Kept in a field so redoInsertCondition can reuse the same link instance instead of
		// generating a new element id.
		createdLink = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
				.getElementIdGenerator(), true);
		
		newCondition.setExpanded(true);
			
		if (graphElement.isStartOfRuleBlock())
		{
			CRS_GraphElement groupElement = graphElement.getParent();
			// getChildPosition appears to be 1-based, since 1 is subtracted to get the list index
			// for setParent. The same -1 convention is used throughout this class.
			int index = groupElement.getChildPosition(graphElement) - 1;
			
			newCondition.setAndPath(graphElement.isAndPath());
			
			newCondition.setParent(groupElement, index);

			// Removed from the rule block only after the new condition takes its slot, so the
			// index computed above still points at graphElement's old place.
			graphElement.removeFromParent();
		}
		else
		{
			CRS_Link parent = (CRS_Link) graphElement.getParent();
				
			newCondition.setAndPath(graphElement.isAndPath());
			
			parent.removeChild(graphElement);
			
			newCondition.setParent(parent);
		}

		// The displaced element becomes the only child under the new condition and so always takes
		// the AND path.
		graphElement.setAndPath(true);
		graphElement.setParent(createdLink);
		createdLink.setParent(newCondition);
		
		return newCondition;
	}

	/**
	 * Reverts inserting of a condition in front of a graph element.
	 * 
	 * @param param The condition to remove.
	 */
	protected void undoInsertCondition(
			CRS_Condition param)
	{
		CRS_GraphElement parent = param.getParent();

		List children = param.getChildren();
		
		// Each child link's first element is lifted out to the condition's former parent. Empty
		// links are skipped and then dropped along with the condition.
		for (int index  = 0; index < children.size(); index++)
		{
			if (!((CRS_GraphElement) children.get(index)).getChildren().isEmpty())
			{
				CRS_GraphElement graphElement = (CRS_GraphElement)
						((CRS_GraphElement) children.get(index)).getChildren().get(0);
				
				graphElement.removeFromParent();
				
				if (parent instanceof CRS_Link)
				{
					CRS_Link parentLink = (CRS_Link) param.getParent();
					
					graphElement.setAndPath(parentLink.isAndPath());

					graphElement.setParent(parentLink);
				}
				else if (parent instanceof CRS_RuleBlock)
				{
					// In a rule block the lifted element takes the condition's own slot, which is
					// still occupied until the final removeFromParent.
					graphElement.setParent(parent, parent.getChildPosition(param) - 1);
				
					graphElement.setAndPath(param.isAndPath());
				}
			}
		}

		param.removeFromParent();
	}
	
	
	/**
	 * Inserts the condition in front of a graph element again after corresponding undo command.
	 * 
	 * @param parent The element the condition is inserted in front of.
	 * @param newCondition The condition to insert.
	 */
	protected void redoInsertCondition(CRS_GraphElement parent, CRS_Condition newCondition)
	{
		// parent is the element the condition originally preceded. Its current parent decides
		// whether the condition goes into a link or directly into a rule block.
		CRS_GraphElement graphElement = parent.getParent();

		if (graphElement instanceof CRS_Link)
		{
			CRS_Link graphElementLink = (CRS_Link) parent.getParent();

			graphElementLink.removeChild(parent);

			newCondition.setAndPath(graphElementLink.isAndPath());

			newCondition.setParent(graphElementLink);

			parent.setParent(createdLink);

			createdLink.setParent(newCondition);
		}
		else if (graphElement instanceof CRS_RuleBlock)
		{
			int index = graphElement.getChildPosition(parent) - 1;
			
			newCondition.setAndPath(parent.isAndPath());
						
			newCondition.setParent(graphElement, index);
			
			parent.removeFromParent();
			
			parent.setParent(createdLink);

			createdLink.setParent(newCondition);
		}
		
		parent.setAndPath(true);
	}
	
	/**
	 * Inserts a graph element in front of another one; the command is assumed to be semantically correct
	 * in all involved elements.
	 * 
	 * @param parent The element to insert in front of.
	 * @param parentRuleBlockReference Denotes a reference in case of insertion in front of the start of a rule block.
	 * @param newElement The element to insert.
	 * @param newElementRuleBlockReference Denotes a reference of the inserted element.
	 * 
	 * @return The Link created or used during the action.
	 */
	protected CRS_GraphElement insertElement(
		CRS_GraphElement parent, 
		CRS_RuleBlockReference parentRuleBlockReference, 
		CRS_GraphElement newElement,
		CRS_RuleBlockReference newElementRuleBlockReference)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		CRS_Link link  = null;
		CRS_Link parentLink;
		boolean parentAndPath;
		CRS_GraphElement grandParent;
		
		if (newElement instanceof CRS_Condition)
		{
			CRS_Condition newCondition = (CRS_Condition) newElement;
			// Starts as false. Each branch overrides it from the displaced element, or from a
			// single-child rule where the new element ends up first.
			parentAndPath = false;
			
			if (parent instanceof CRS_Condition)
			{
				CRS_Condition condition = (CRS_Condition) parent;
				
				grandParent = condition.getParent();
				
				if (grandParent instanceof CRS_Link)
				{
					parentLink = (CRS_Link) condition.getParent();
					CRS_GraphElement linkParent = parentLink.getParent();

					// The existing branch loses its AND status because the new link is placed in
					// front of it, at parentLink's current index.
					parentLink.setAndPath(false);
					
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), parentAndPath);
					
					newCondition.setParent(link);
					
					// set new link beneath of condition's parent
					link.setParent(linkParent, linkParent.getChildren().indexOf(parentLink));
				}
				else
				{
					// A condition that starts a rule block is a direct block child. The new
					// condition takes its place before it, and the returned link only lists the
					// condition.
					newCondition.setParent(grandParent, grandParent.getChildPosition(condition) - 1);
					
					CRS_Link newLink = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), true);
					
					newLink.addChildren(Arrays.asList(new CRS_GraphElement[] { newCondition }));
					
					link = newLink;
				}
				// Reassigned here so the new condition inherits the displaced condition's AND
				// status, which that condition then loses.
				parentAndPath = condition.isAndPath();
				newCondition.setAndPath(parentAndPath);
				link.setAndPath(parentAndPath);

				condition.setAndPath(false);

				newCondition.setExpanded(true);
			}
			else if (parent instanceof CRS_Result)
			{
				CRS_Rule rule = (CRS_Rule) parent.getParent();
				
				if (rule.getChildren().size() == 1)
				{
					parentAndPath = true;
				}

				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), parentAndPath);
				
				newCondition.setAndPath(parentAndPath);
				newCondition.setExpanded(true);
				newCondition.setParent(link);
				link.setParent(rule);
			}
			else if (parent instanceof CRS_Decision)
			{
				if (parent.getParent() instanceof CRS_RuleBlock)
				{
					grandParent = parent.getParent();
					
					newElement.setParent(grandParent, CRS_Helper.getChildPosition(parent) - 1);
					
					CRS_DragElementAction.fixAndPath(grandParent);
					
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), false);
					
					link.getChildren().add(newElement);
				}
				else
				{
					CRS_Decision original = (CRS_Decision) parent;

					parentLink = (CRS_Link) original.getParent();
					
					grandParent = parentLink.getParent();
				
					if (newCondition.getChildren().isEmpty())
					{
						link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
								.getElementIdGenerator(), true);
						
						newCondition.setAndPath(parentLink.isAndPath());
						
						parentLink.removeChild(original);
						
						newCondition.setParent(parentLink);
		
						original.setAndPath(true);
						original.setParent(link);
	
						link.setParent(newCondition);
						
						// The returned value switches to the existing parent link. The newly
						// created link now sits under the new condition, holding the original
						// decision.
						link = parentLink;
					}
					else
					{
						// A rule with two children is taken to be one decision branch plus the
						// result, so the new condition is the only other branch and gets the AND
						// path. The existing branch drops it.
						if (grandParent instanceof CRS_Rule && grandParent.getChildren().size() == 2)
						{
							parentAndPath = true;
							
							parentLink.setAndPath(false);
							original.setAndPath(false);
						}
		
						link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
								.getElementIdGenerator(), parentAndPath);
		
						newCondition.setAndPath(parentAndPath);
						newCondition.setExpanded(true);
						newCondition.setParent(link);
						
						// set new link beneath of decision's link
						link.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
					}
				}
			} 
			else if (parent instanceof CRS_RuleBlockReference)
			{
				CRS_RuleBlockReference original = (CRS_RuleBlockReference) parent;
				
				parentLink = (CRS_Link) original.getParent();
				
				grandParent = parentLink.getParent();
				
				if (newCondition.getChildren().isEmpty())
				{
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), true);
					
					newCondition.setAndPath(parentLink.isAndPath());
					
					parentLink.removeChild(original);
					
					newCondition.setParent(parentLink);
	
					original.setAndPath(true);
					original.setParent(link);
	
					link.setParent(newCondition);
					
					link = parentLink;
				}
				else
				{
					parentAndPath = original.isAndPath();
					
					newCondition.setAndPath(parentAndPath);
					original.setAndPath(false);
					parentLink.setAndPath(false);
					
					newCondition.setExpanded(true);
					
					link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
							.getElementIdGenerator(), parentAndPath);
					
					newCondition.setParent(link);
					
					// set new link beneath of reference's parent
					link.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
				}
			}
		}
		else if (newElement instanceof CRS_Decision)
		{
			CRS_Decision newDecision = (CRS_Decision) newElement;
			if (parent instanceof CRS_Result)
			{
				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), false);

				CRS_Rule rule = (CRS_Rule) parent.getParent();
				
				newDecision.setAndPath(false);
				if (rule.getChildren().size() == 1)
				{
					newDecision.setAndPath(true);
					link.setAndPath(true);
				}
				
				link.setParent(rule);
				newDecision.setParent(link);
			}
		}
		else if (newElement instanceof CRS_RuleBlockReference)
		{
			boolean isAndPath = false;
			if (parent instanceof CRS_Condition)
			{
				CRS_Condition originalCondition = (CRS_Condition) parent;
				
				if (originalCondition.getParent() instanceof CRS_RuleBlock)
				{
					// For a condition at the start of a rule block, the link to insert in front of
					// is the one holding the reference, not the condition's own parent.
					parentLink = (CRS_Link) parentRuleBlockReference.getParent();
				}
				else
				{
					parentLink = (CRS_Link) originalCondition.getParent();
				}

				grandParent = parentLink.getParent();				

				isAndPath = originalCondition.isAndPath();
				
				newElement.setAndPath(isAndPath);
				originalCondition.setAndPath(false);
				parentLink.setAndPath(false);
				
				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), isAndPath);
				
				newElement.setParent(link);
				
				// set new link beneath of condition's parent
				link.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
			} 
			else if (parent instanceof CRS_Result)
			{
				CRS_Rule rule = (CRS_Rule) parent.getParent();
				
				if (rule.getChildren().size() == 1)
				{
					isAndPath = true;
				}

				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), isAndPath);
				
				newElement.setAndPath(isAndPath);
				newElement.setParent(link);
				link.setParent(rule);
			}
			else if (parent instanceof CRS_Decision)
			{
				CRS_Decision originalDecision = (CRS_Decision) parent;
				
				parentLink = (CRS_Link) originalDecision.getParent();
				
				grandParent = parentLink.getParent();
				
				if (grandParent instanceof CRS_Rule && grandParent.getChildren().size() == 2)
				{
					isAndPath = true;
					
					parentLink.setAndPath(false);
					originalDecision.setAndPath(false);
				}
				
				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), isAndPath);
				
				newElement.setAndPath(isAndPath);
				newElement.setParent(link);
				link.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
			} 
			else if (parent instanceof CRS_RuleBlockReference)
			{
				CRS_RuleBlockReference originalRef = (CRS_RuleBlockReference) parent;
				
				parentLink = (CRS_Link) originalRef.getParent();
				
				grandParent = parentLink.getParent();
				
				isAndPath = originalRef.isAndPath();
				
				newElement.setAndPath(isAndPath);
				
				originalRef.setAndPath(false);
				parentLink.setAndPath(false);
				
				link = new CRS_Link(crsEditor.workspace.getCurrentRulesData()
						.getElementIdGenerator(), isAndPath);
				
				newElement.setParent(link);
				
				link.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
			}

		}
		
		return link;
	}

	/**
	 * Reverts inserting of a graph element after corresponding undo command.
	 * 
	 * @param newElement The link returned when the element was inserted.
	 * @param retainReferences true - the inserted element is removed with its sub tree, false - its sub tree is moved back.
	 */
	protected void undoInsertElement(
		CRS_GraphElement newElement,
		boolean retainReferences)
	{
		// newElement is the link returned by insertElement. Its first child decides how to unwind,
		// and an empty link throws an IndexOutOfBoundsException here.
		if (newElement.getChildren().get(0) instanceof CRS_Condition)
		{
			CRS_Condition newCondition = (CRS_Condition) newElement.getChildren().get(0);
			CRS_GraphElement grandParent = newElement.getParent();
			
			CRS_GraphElement firstChild = (CRS_GraphElement) newElement.getChildren().get(0);
			// At the start of a rule block the condition is a direct block child, so its real
			// parent is used instead of the link's.
			if (firstChild.isStartOfRuleBlock())
			{
				grandParent = firstChild.getParent();
			}
		
			if (retainReferences)
			{
				int index;
				if (grandParent instanceof CRS_RuleBlock)
				{
					index = grandParent.getChildPosition((CRS_GraphElement) newElement.getChildren().get(0));
					
					grandParent.removeChild((CRS_GraphElement) newElement.getChildren().get(0));
				}
				else
				{
					index = grandParent.getChildPosition(newElement);
					
					grandParent.removeChild(newElement);
				}
				
				List grandParentChildren = grandParent.getChildren();
				
				// After removal, an empty new condition left no branches behind, so if the first
				// remaining branch is not a result it gets the AND path back.
				if (newCondition.getChildren().isEmpty() &&
						!grandParentChildren.isEmpty() &&
						!(grandParentChildren.get(0) instanceof CRS_Result))
				{
					if (!((CRS_GraphElement) grandParentChildren.get(0)).isAndPath())
					{
						CRS_Link link = (CRS_Link) grandParentChildren.get(0);

						link.setAndPath(true);
						
						((CRS_GraphElement) link.getChildren().get(0)).setAndPath(true);
					}
				}
				
				// index is 1-based, from getChildPosition, so index - 1 addresses the element that
				// slid into the removed slot. An index of 0 makes get(-1) throw an
				// IndexOutOfBoundsException.
				if (index > -1 &&
						!grandParent.getChildren().isEmpty() &&
						index <= grandParent.getChildren().size())
				{
					CRS_GraphElement graphElement = (CRS_GraphElement) grandParent.getChildren().get(index - 1);
					
					if (!(graphElement instanceof CRS_Result))
					{
						if (graphElement instanceof CRS_Link)
						{
							((CRS_GraphElement) graphElement.getChildren().get(0)).setAndPath(newCondition.isAndPath());
						}
						
						graphElement.setAndPath(newCondition.isAndPath());
					}
				}
			}
			else			
			{
				int index = grandParent.getChildPosition(newElement);
				
				if (firstChild.isStartOfRuleBlock())
				{
					index = grandParent.getChildPosition(firstChild);
					
					grandParent.removeChild(firstChild);
				}
				
				CRS_Link link = (CRS_Link) newCondition.getChildren().get(0);
				
				CRS_GraphElement graphElement = (CRS_GraphElement) link.getChildren().get(0);
				
				link.setAndPath(newElement.isAndPath());
				
				graphElement.setAndPath(newElement.isAndPath());
				
				grandParent.removeChild(newElement);

				// The link held under the new condition goes back into the freed slot, carrying
				// over the AND status the inserted link had.
				link.setParent(grandParent, index - 1);
	
				newCondition.removeChild(link);
			}
			
		}
		else if (newElement.getChildren().get(0) instanceof CRS_Decision)
		{
			if (newElement.getChildren().get(0).getParent() instanceof CRS_RuleBlock)
			{
				newElement.getChildren().get(0).removeFromParent();
			}
			else
			{
				newElement.removeFromParent();
			}
		}
		else if (newElement.getChildren().get(0) instanceof CRS_RuleBlockReference)
		{
			CRS_GraphElement grandParent = newElement.getParent();
			
			grandParent.removeChild(newElement);

			List grandParentChildren = grandParent.getChildren();

			// An empty grandparent after removal makes get(0) throw an IndexOutOfBoundsException.
			if (!(grandParentChildren.get(0) instanceof CRS_Result))
			{
				if (!((CRS_GraphElement) grandParentChildren.get(0)).isAndPath())
				{
					CRS_Link link = (CRS_Link) grandParentChildren.get(0);

					link.setAndPath(true);
					
					((CRS_GraphElement) link.getChildren().get(0)).setAndPath(true);
				}
			}
			
		}
	}
	
	/**
	 * Reverts inserting of a graph element after corresponding undo command.
	 * 
	 * @param newElement The link returned when the element was inserted.
	 */
	protected void undoInsertElement(
		CRS_GraphElement newElement)
	{
		undoInsertElement(newElement, true);
	}
	
	/**
	 * Inserts a graph element again after corresponding undo command.
	 * 
	 * @param parent The element to insert in front of.
	 * @param newElement The link returned when the element was inserted.
	 * @param retainReferences true - the element is inserted as it is, false - the parent is moved beneath it.
	 */
	protected void redoInsertElement(
		CRS_GraphElement parent,
		CRS_GraphElement newElement,
		boolean retainReferences)
	{
		if (newElement.getChildren().get(0) instanceof CRS_Condition)
		{
			if (parent instanceof CRS_Condition)
			{
				CRS_GraphElement grandParent;
				CRS_GraphElement anchor;
				if (parent.getParent() instanceof CRS_RuleBlock)
				{
					grandParent = parent.getParent();
					anchor = parent;
					// For a rule block the condition itself is attached directly, not through its
					// link, to match insertElement's layout.
					newElement = (CRS_GraphElement) newElement.getChildren().get(0);
				}
				else
				{
					anchor = parent.getParent();
					grandParent = anchor.getParent();
				}
				
				if (retainReferences)
				{
					newElement.setAndPath(parent.isAndPath());
					parent.setAndPath(false);
					parent.getParent().setAndPath(false);
					newElement.setParent(grandParent, grandParent.getChildren().indexOf(anchor));
				}
				else
				{
					int childPosition = grandParent.getChildPosition(anchor);
					
					anchor.removeFromParent();
					
					newElement.setParent(grandParent, childPosition - 1);
					
					anchor.setParent((CRS_Condition) newElement.getChildren().get(0));
					
					anchor.setAndPath(true);
					
					parent.setAndPath(true);
				}
			}
			else if (parent instanceof CRS_Result)
			{
				CRS_GraphElement rule = ((CRS_Result) parent).getParent();
				CRS_GraphElement lastElement;
				if (rule.getChildren().size() == 1)
				{
					// With a single child the rule holds only its result. Otherwise the element in
					// the last branch before the result is inspected.
					lastElement = (CRS_GraphElement) rule.getChildren().get(rule.getChildren().size() - 1);
				}
				else
				{
					lastElement = (CRS_GraphElement) ((CRS_GraphElement) rule.getChildren()
							.get(rule.getChildren().size() - 2)).getChildren().get(0);
				}
				
				if (lastElement instanceof CRS_Decision && rule.getChildren().size() == 2)
				{
					lastElement.getParent().setAndPath(false);
					lastElement.setAndPath(false);
				}
				
				// keep a trailing decision behind the inserted element
				if (lastElement instanceof CRS_Decision)
				{
					// size() - 2 puts the new branch ahead of both the trailing decision link and
					// the result. size() - 1 puts it just before the result.
					newElement.setParent(rule, rule.getChildren().size() - 2);
				}
				else
				{
					newElement.setParent(rule, rule.getChildren().size() - 1);
				}
			}
			else if (parent instanceof CRS_Decision)
			{
				if (parent.getParent() instanceof CRS_RuleBlock)
				{
					CRS_GraphElement grandParent = parent.getParent();
					
					// indexOf is 0-based here, unlike the getChildPosition - 1 pattern used
					// elsewhere, so the element goes in before the decision.
					int index = grandParent.getChildren().indexOf(parent);
					
					((CRS_GraphElement) newElement.getChildren().get(0)).setParent(grandParent, index);
					
					parent.setAndPath(false);
					
					CRS_DragElementAction.fixAndPath(grandParent);
				}
				else
				{
					CRS_Decision decision = (CRS_Decision) parent;
					
					CRS_Link parentLink = (CRS_Link) decision.getParent();
					
					CRS_GraphElement grandParent = parentLink.getParent();
					
					if (retainReferences)
					{
						if (grandParent instanceof CRS_Rule && grandParent.getChildren().size() == 2)
						{
							parentLink.setAndPath(false);
							decision.setAndPath(false);
						}
						
						newElement.setParent(grandParent);
					}
					else
					{
						int childPosition = grandParent.getChildPosition(parentLink);
						
						parentLink.removeFromParent();
						
						newElement.setParent(grandParent, childPosition - 1);
						
						parentLink.setParent((CRS_Condition) newElement.getChildren().get(0));
						
						parentLink.setAndPath(true);
						
						parent.setAndPath(true);
					}
				}
			}
			else if (parent instanceof CRS_RuleBlockReference)
			{
				CRS_Link parentLink = (CRS_Link) parent.getParent();
				
				CRS_GraphElement grandParent = parentLink.getParent();
				
				parent.setAndPath(false);
				parentLink.setAndPath(false);
				
				newElement.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
			}
		}
		else if (newElement.getChildren().get(0) instanceof CRS_Decision)
		{
			CRS_Decision newDecision = (CRS_Decision) newElement.getChildren().get(0);
			if (parent instanceof CRS_Result)
			{
				CRS_Rule rule = (CRS_Rule) parent.getParent();
				
				newDecision.setAndPath(false);
				if (rule.getChildren().size() == 1)
				{
					newDecision.setAndPath(true);
					newElement.setAndPath(true);
				}
				
				newElement.setParent(rule);
			}
		}
		else if (newElement.getChildren().get(0) instanceof CRS_RuleBlockReference)
		{
			if (parent instanceof CRS_Condition)
			{
				CRS_Condition condition = (CRS_Condition) parent;
				
				CRS_Link parentLink = (CRS_Link) condition.getParent();
				
				CRS_GraphElement grandParent = parentLink.getParent();
				
				condition.setAndPath(false);
				parentLink.setAndPath(false);
				
				newElement.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
			}
			else if (parent instanceof CRS_Result)
			{
				CRS_GraphElement rule = ((CRS_Result) parent).getParent();
				CRS_GraphElement lastElement;
				if (rule.getChildren().size() == 1)
				{
					lastElement = (CRS_GraphElement) rule.getChildren().get(rule.getChildren().size() - 1);
				}
				else
				{
					lastElement = (CRS_GraphElement) ((CRS_GraphElement) rule.getChildren()
							.get(rule.getChildren().size() - 2)).getChildren().get(0);
				}
				
				if (lastElement instanceof CRS_Decision && rule.getChildren().size() == 2)
				{
					lastElement.getParent().setAndPath(false);
					lastElement.setAndPath(false);
				}
				
				// keep a trailing decision behind the inserted element
				if (lastElement instanceof CRS_Decision)
				{
					newElement.setParent(rule, rule.getChildren().size() - 2);
				}
				else
				{
					newElement.setParent(rule, rule.getChildren().size() - 1);
				}
			}
			else if (parent instanceof CRS_Decision)
			{
				CRS_Decision decision = (CRS_Decision) parent;
				
				CRS_Link parentLink = (CRS_Link) decision.getParent();
				
				CRS_GraphElement grandParent = parentLink.getParent();
				
				if (retainReferences)
				{
					if (grandParent instanceof CRS_Rule && grandParent.getChildren().size() == 2)
					{
						parentLink.setAndPath(false);
						decision.setAndPath(false);
					}
					
					newElement.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
				}
				else
				{
					int childPosition = grandParent.getChildPosition(parentLink);
					
					parentLink.removeFromParent();
					
					newElement.setParent(grandParent, childPosition - 1);
					
					parentLink.setParent((CRS_GraphElement) newElement.getChildren().get(0));
					
					parentLink.setAndPath(true);
					
					parent.setAndPath(true);
				}
			}
			else if (parent instanceof CRS_RuleBlockReference)
			{
				CRS_Link parentLink = (CRS_Link) parent.getParent();
				
				CRS_GraphElement grandParent = parentLink.getParent();
				
				parent.setAndPath(false);
				parentLink.setAndPath(false);
				
				newElement.setParent(grandParent, grandParent.getChildren().indexOf(parentLink));
			}
		}
	}
	
	/**
	 * Inserts a graph element again after corresponding undo command.
	 * 
	 * @param parent The element to insert in front of.
	 * @param newElement The link returned when the element was inserted.
	 */
	protected void redoInsertElement(
		CRS_GraphElement parent,
		CRS_GraphElement newElement)
	{
		redoInsertElement(parent, newElement, true);
	}
	
	/**
	 * Removes a condition and moves its children to the condition's parent.
	 * 
	 * @param condition The condition to remove.
	 * @param ruleBlockReference The rule block reference the condition belongs to.
	 * 
	 * @return The former child position and the parent element the condition was removed from.
	 */
	protected Object[] removeCondition(CRS_Condition condition, CRS_RuleBlockReference ruleBlockReference)
	{
		Object[] result = new Object[2];
		
		CRS_GraphElement parentElement = CRS_Helper.getImmediateParentElement(condition);
		
		CRS_GraphElement removedElement;
		if (condition.isStartOfRuleBlock())
		{
			removedElement = condition;
		}
		else
		{
			removedElement = condition.getParent();
		}
		
		// The 1-based position is converted to an index. Conditions starting a rule block are
		// removed themselves, and other conditions are removed together with their link.
		int childPosition = parentElement.getChildPosition(removedElement) - 1;
		
		parentElement.removeChild(removedElement);
		
		int index = childPosition;
		
		List children = condition.getChildren();
		
		for (int i = 0; i < children.size(); i++)
		{
			CRS_GraphElement child = (CRS_GraphElement) children.get(i);
			
			// The first relocated branch takes the AND path and the rest do not, e.g. at index 0
			// the first branch gets AND and later ones don't. When the condition sat at a later
			// index, none of its moved branches get AND.
			child.setAndPath(index == 0);
			
			((CRS_GraphElement) child.getChildren().get(0)).setAndPath(index == 0);
			
			// In a rule block the branches are unwrapped so the block keeps elements as direct
			// children rather than links.
			if (condition.isStartOfRuleBlock() && child instanceof CRS_Link)
			{
				child = (CRS_GraphElement) child.getChildren().get(0);
			}
			
			child.setParent(parentElement, index);
			
			index++;
		}
		
		// Returned as {Integer position, parent} for undoRemoveCondition. Callers must cast both
		// entries.
		result[0] = childPosition;
		result[1] = parentElement;
		
		return result;
	}
	
	/**
	 * Removes a graph element together with its sub tree.
	 * 
	 * @param source The element to remove.
	 * @param ruleBlockReference The rule block reference the element belongs to.
	 * 
	 * @return The former child position and the parent element the element was removed from.
	 */
	protected Object[] removeElement(CRS_GraphElement source, CRS_RuleBlockReference ruleBlockReference)
	{
		Object[] result = new Object[2];
		
		CRS_GraphElement parentElement = CRS_Helper.getParentElement(source, ruleBlockReference);
		
		int childPosition = parentElement.getChildPosition(source) - 1;
		
		if (source.isStartOfRuleBlock())
		{
			parentElement = ruleBlockReference.getRuleBlock();
			
			childPosition = parentElement.getChildren().indexOf(source);
			
			CRS_GraphElement ruleBlock = ruleBlockReference.getRuleBlock();
			
			// The start of a rule block is replaced in place by the element inside its first link.
			// No removal shifts the other children.
			ruleBlock.getChildren().set(0, ((CRS_GraphElement) ruleBlock.getChildren().get(0)).getChildren().get(0));
		}
		else
		{
			parentElement.removeChild(source.getParent());
		}
		
		if (source instanceof CRS_Condition ||
				source instanceof CRS_RuleBlockReference)
		{
			List children = parentElement.getChildren();
			
			CRS_GraphElement firstChild = (CRS_GraphElement) children.get(0);
			
			// After the removal, the first remaining link must carry the AND path. Conditions and
			// results at the front are left as they are.
			if (!(firstChild instanceof CRS_Condition) &&
					!(firstChild instanceof CRS_Result) &&
					!((CRS_Link) firstChild).isAndPath())
			{
				CRS_Link link = (CRS_Link) children.get(0);
				
				link.setAndPath(true);
				
				((CRS_GraphElement) link.getChildren().get(0)).setAndPath(true);
			}
		}
		
		result[0] = childPosition;
		result[1] = parentElement;
		
		return result;
	}
	
	/**
	 * Reverts removal of a condition after corresponding undo command.
	 * 
	 * @param source The removed condition.
	 * @param oldParent The parent the condition was removed from.
	 * @param childPosition The former child position of the condition.
	 */
	protected void undoRemoveCondition(CRS_Condition source, CRS_GraphElement oldParent, int childPosition)
	{
		// Iterates over a shallow clone because the loop below removes children from source while
		// walking them. The cast assumes getChildren() is an ArrayList.
		List children = (List) ((ArrayList) source.getChildren()).clone();

		int index = 0;

		for (Iterator i = children.iterator(); i.hasNext(); index++)
		{
			CRS_GraphElement oldUndoChild = (CRS_GraphElement) i.next();
			
			source.removeChild(oldUndoChild);

			oldUndoChild.setParent(source);

			// Only the first branch is forced to AND, and only when the condition itself was not
			// on the AND path.
			if (!source.isAndPath() &&
					index == 0)
			{
				oldUndoChild.setAndPath(true);

				((CRS_GraphElement) oldUndoChild.getChildren().get(0)).setAndPath(true);
			}
			
			// Branches that were unwrapped into the rule block are taken back out and returned to
			// their link before the condition is restored.
			if (oldParent instanceof CRS_RuleBlock &&
					oldUndoChild instanceof CRS_Link)
			{
				oldParent.removeChild((CRS_GraphElement) oldUndoChild.getChildren().get(0));
				
				((CRS_GraphElement) oldUndoChild.getChildren().get(0)).setParent(oldUndoChild);
			}
			else
			{
				oldParent.removeChild(oldUndoChild);
			}
		}
		
		if (!source.isStartOfRuleBlock())
		{
			source.getParent().setParent(oldParent, childPosition);
		}
		else
		{
			source.setParent(oldParent, childPosition);
		}
	}

	
	/**
	 * Reverts removal of an element after corresponding undo command.
	 * 
	 * @param source The removed element.
	 * @param oldParent The parent the element was removed from.
	 * @param childPosition The former child position of the element.
	 */
	protected void undoRemoveElement(CRS_GraphElement source, CRS_GraphElement oldParent, int childPosition)
	{
		if (oldParent instanceof CRS_RuleBlock)
		{
			source.setParent(oldParent, childPosition);	

			CRS_DragElementAction.fixAndPath(oldParent);
		}
		else if (source instanceof CRS_Condition ||
				source instanceof CRS_RuleBlockReference)
		{
			source.getParent().setParent(oldParent, childPosition);

			int index = 0;
			
			// Rebuilds AND flags across the whole parent: the first child and its first element
			// get AND, and all others are cleared.
			for (Iterator i = oldParent.getChildren().iterator(); i.hasNext(); )
			{
				CRS_GraphElement child = (CRS_GraphElement) i.next();
				
				if (index == 0)
				{
					child.setAndPath(true);
					
					if (child.getChildren().size() > 0)
					{
						((CRS_GraphElement) child.getChildren().get(0)).setAndPath(true);
					}
				}
				else
				{
					child.setAndPath(false);
					
					if (child.getChildren().size() > 0)
					{
						((CRS_GraphElement) child.getChildren().get(0)).setAndPath(false);
					}
				}
				
				index++;
			}
		}
		else if (source instanceof CRS_Decision)
		{
			source.getParent().setParent(oldParent);
		}
	}
	
	/**
	 * Removes an element again after corresponding undo command.
	 * 
	 * @param source The element to remove.
	 * @param oldParent The parent to remove the element from.
	 */
	protected void redoRemoveElement(CRS_GraphElement source, CRS_GraphElement oldParent)
	{
		redoRemoveElement(source, oldParent, true);
	}
	
	/**
	 * Removes an element again after corresponding undo command.
	 * 
	 * @param source The element to remove.
	 * @param oldParent The parent to remove the element from.
	 * @param retainSubTree true - the sub tree is removed along with the element, false - the children are moved to the parent.
	 */
	protected void redoRemoveElement(CRS_GraphElement source, CRS_GraphElement oldParent, boolean retainSubTree)
	{
		if (!(source instanceof CRS_Condition) &&
				!(source instanceof CRS_RuleBlockReference))
		{
			if (source instanceof CRS_Decision)
			{
				oldParent.removeChild(source.getParent());
			}
		}
		else
		{
			// Looked up before removal so the condition's branches can be put back at the slot its
			// link occupied, in order.
			int index = oldParent.getChildren().indexOf(source.getParent());
			
			oldParent.removeChild(source.getParent());
			
			if (!retainSubTree)
			{
				List children = source.getChildren();
				
				for (int i = 0; i < children.size(); i++)
				{
					CRS_GraphElement child = (CRS_GraphElement) children.get(i);
					
					if (!source.isAndPath())
					{
						child.setAndPath(source.isAndPath());
						
						((CRS_GraphElement) child.getChildren().get(0)).setAndPath(source.isAndPath());
					}
					
					child.setParent(oldParent, index);
					
					index++;
				}
			}
			
			List parentChildren = oldParent.getChildren();
			
			// Repeats removeElement's rule: the first remaining branch regains the AND path unless
			// it is the result. An empty parent throws an IndexOutOfBoundsException.
			if (!(parentChildren.get(0) instanceof CRS_Result) &&
					!((CRS_GraphElement) parentChildren.get(0)).isAndPath())
			{
				CRS_Link link = (CRS_Link) parentChildren.get(0);
				
				link.setAndPath(true);
				
				((CRS_GraphElement) link.getChildren().get(0)).setAndPath(true);
			}
		}
	}
	
	public boolean isDirtyAfterUndo()
	{
		return isDirtyAfterUndo;
	}

	public void setDirtyAfterUndo(boolean isDirtyAfterUndo)
	{
		this.isDirtyAfterUndo = isDirtyAfterUndo;
	}

	public boolean isDirtyAfterRedo()
	{
		return isDirtyAfterRedo;
	}

	public void setDirtyAfterRedo(boolean isDirtyAfterRedo)
	{
		this.isDirtyAfterRedo = isDirtyAfterRedo;
	}
	
	/**
	 * Returns true in case this action is changing the dirty state of the workspace. If returning false
	 * the dirtiness of the workspace is not affected. CRS_UndoableGraphAction instances are changing
	 * the dirty state by default.
	 * You need to overwrite this method if needed otherwise.
	 * 
	 * @return true - this action changes the dirty state of the editor, false otherwise.
	 */
	public boolean isActionChangingDirtyState()
	{
		return true;
	}
	
	
	/**
	 * Unlike actionPerformed, this registers the action itself, not a copy, as the workspace's
	 * dirty action.
	 */
	protected void setDirty(boolean isDirty)
	{
		Admin_MainWindow.getACInstance().getCRSEditor().setDirty(isDirty);
		
		if (isDirty)
		{
			try
			{
				CRS_Workspace.getInstance().setDirtyGraphAction(this);
			}
			catch (SP_Exception e)
			{
				Globals.getTraceLog().println(1,
						"CRS_UndoableGraphAction.setDirty() - an ERROR occured:", e);
			}
		}
	}
	
}
