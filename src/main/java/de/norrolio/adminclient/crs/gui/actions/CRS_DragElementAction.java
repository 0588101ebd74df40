/*
 * Runs drag-and-drop edits in the rules editor's graph and makes them undoable. While the user
 * drags, processDragAction marks the source and the hovered cell, and processPreview queues at
 * most one waiting PreviewThread for each new target cell or region. The threads start one at a
 * time: each runs the subclass's previewThreadRunImpl off the Swing thread, then updates the
 * preview pane on the Swing thread and starts the next queued thread. On drop, processMovedAction
 * hands over to doProcessMovedAction, restores the source styling when nothing was dropped, and
 * clears the per-drag state. doAction makes the real edit and caches what undo and redo replay;
 * analyzeTargetRegion turns a drop region into ADD or INSERT against a target that may be
 * adjusted. Static helpers reparent elements through CRS_Link wrappers and reset the AND-path
 * flags of a parent's first two children.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.logging.XjLog;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

public abstract class CRS_DragElementAction extends CRS_UndoableGraphAction
{
	/**
	 * Selects between the add and insert variants of the element operations in doAction, undo and
	 * redo; analyzeTargetRegion picks one from the drop region.
	 */
	protected enum MOVE_ACTION { ADD, INSERT }
	
	/**
	 * Read by doAction, undo and redo to choose the add or insert branch; ADD unless something
	 * sets it otherwise.
	 */
	protected MOVE_ACTION currentAction = MOVE_ACTION.ADD;

	/**
	 * Drop target and its rule block reference, passed to addElement or insertElement in doAction
	 * and redo.
	 */
	protected CRS_GraphElement targetElement = null;
	protected CRS_RuleBlockReference targetRuleBlockReference = null;
	/**
	 * Both are filled in doAction from the removal result (slot 1 is the removed element, slot 0
	 * its index) and used by undo to put the source back.
	 */
	protected CRS_GraphElement cachedRemovedElement = null;
	protected int cachedIndex = 0;
	/**
	 * Null means no drag is under way: processDragAction then reads it from the rules pane
	 * selection, and clearTemporaryData resets it after each drop.
	 */
	protected CRS_GraphElement sourceElement = null;
	protected CRS_RuleBlockReference sourceRuleBlockReference = null;
	/**
	 * The volatile fields are written by preview threads and read in the runnable that those
	 * threads post to the Swing thread. A null clonedRule means no preview has been built yet,
	 * which processDragAction and processPreview treat as the first drag event.
	 */
	protected volatile CRS_GraphElement clonedRule = null;
	protected volatile CRS_GraphElement clonedSrcElement = null;
	protected volatile CRS_RuleBlockReference clonedSrcRuleBlockReference = null;
	/**
	 * Parameter of the previous drag event; its target cell is unmarked on the next event, and
	 * processPreview compares it with the new parameter to detect a change of cell or region.
	 */
	protected volatile CRS_MovedElementParameter lastParameter = null;
	protected volatile Object[] lastRemoveResult = null;
	protected volatile CRS_GraphElement lastCachedElement = null;
	protected volatile CRS_RuleBlockReference lastCachedRuleBlockReference = null;
	protected volatile CRS_GraphElement lastClonedTargetElement = null;
	protected volatile CRS_RuleBlockReference lastClonedTargetRuleBlockReference = null;
	protected volatile AnalyzeTargetRegionResult lastResult = null;
	/**
	 * True from the start of PreviewThread.run until its Swing runnable ends;
	 * processNextPreviewThread checks it so only one preview runs at a time.
	 */
	protected volatile boolean processingPreview = false;
	/**
	 * Set at drop; once the queue is empty and no preview is running, processNextPreviewThread
	 * clears the temporary data.
	 */
	protected boolean actionFinished = false;
	/**
	 * Set by processCancelDragAction; makes processMovedAction skip doProcessMovedAction.
	 * clearTemporaryData resets it.
	 */
	protected boolean actionCanceled = false;
	/**
	 * Pending previews; processPreview empties it before each add, so at most one thread waits
	 * behind the running one.
	 */
	protected LinkedBlockingQueue<PreviewThread> previewThreads = null;
	/**
	 * Drag mode captured in doAction, so undo and redo replay the mode the action was made with
	 * even if the editor's mode has changed since.
	 */
	protected CRS_Editor.DRAG_MODE cachedDragMode = CRS_Editor.DRAG_MODE.NONE;

	
	private static final XjLog logger = XjLog.getLogger (CRS_DragElementAction.class);

	
	public CRS_DragElementAction ()
	{
		super ();
		this.previewThreads = new LinkedBlockingQueue<PreviewThread> ();
	}
	
	
	/**
	 * The add or insert undo runs before the removal undo, the reverse of doAction and redo, which
	 * remove the source before adding the copy.
	 */
	public void undo ()
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		logger.debug ("CRS_DragElementAction.undo() - " + toString ());

		// Undo runs the bookkeeping in the reverse direction of redo: the processed elements are
		// restored first, then the add and remove processing is replayed with false, and the
		// unprocessed set is taken away again once the tree has been rebuilt.
		crsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements (this.cachedProcessedElements);
		processAddedElements (false);
		processRemovedElements (false);
		
		if (this.currentAction == MOVE_ACTION.ADD)
		{
			// MOVE and COPY use the short overloads. ADD passes true when the source has children
			// or is a rule block reference, as redo does; all other modes pass false.
			if (this.cachedDragMode == CRS_Editor.DRAG_MODE.MOVE || this.cachedDragMode == CRS_Editor.DRAG_MODE.COPY)
				undoAddElement (this.cachedElement);
			else if (this.cachedDragMode == CRS_Editor.DRAG_MODE.ADD)
				undoAddElement (this.cachedElement, !this.sourceElement.getChildren ().isEmpty () || (this.sourceElement instanceof CRS_RuleBlockReference));
			else
				undoAddElement (this.cachedElement, false);
		}  
		else
		{
			if (this.cachedDragMode == CRS_Editor.DRAG_MODE.MOVE || this.cachedDragMode == CRS_Editor.DRAG_MODE.COPY)
				undoInsertElement (this.cachedElement);
			else if (this.cachedDragMode == CRS_Editor.DRAG_MODE.ADD)
			{
				// A childless condition in ADD mode matches the insertCondition branch of
				// doAction, tested here on the source element.
				if ((this.sourceElement instanceof CRS_Condition) && (this.sourceElement.getChildren ().isEmpty ()))
					undoInsertCondition ((CRS_Condition)this.cachedElement);
				else
					undoInsertElement (this.cachedElement, !this.sourceElement.getChildren ().isEmpty () || (this.sourceElement instanceof CRS_RuleBlockReference));
			}
			else
				undoInsertElement (this.cachedElement, false);
		}
		
		// Puts cachedRemovedElement back under the selected element at cachedIndex. Only the two
		// move modes removed anything in doAction.
		if (cachedDragMode == CRS_Editor.DRAG_MODE.MOVE)
			undoRemoveElement (this.cachedSelectedElement, this.cachedRemovedElement, this.cachedIndex);
		else if (cachedDragMode == CRS_Editor.DRAG_MODE.MOVE_CONDITION)
			undoRemoveCondition ((CRS_Condition)this.cachedSelectedElement, this.cachedRemovedElement, this.cachedIndex);
		
		crsEditor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements (this.cachedUnprocessedElements);

		// Rebuilds the rules pane from its root, then reselects what was selected before the
		// action.
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		crsEditor.getRulesPane().setSelectedElement (this.cachedSelectedElement, this.cachedRuleBlockReference);

		setDirty (this.isDirtyAfterUndo);
	}

	
	/**
	 * Replays doAction with the cached elements instead of copying again: processed elements leave
	 * the unprocessed set, the source is removed first, then the copy is added or inserted.
	 */
	public void redo ()
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		logger.debug ("CRS_DragElementAction.redo() - " + toString ());

		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements (this.cachedProcessedElements);
		processAddedElements (true);
		processRemovedElements (true);

		// The last argument is true for MOVE and false for MOVE_CONDITION, matching the
		// removeElement versus removeCondition choice in doAction.
		if (this.cachedDragMode == CRS_Editor.DRAG_MODE.MOVE || cachedDragMode == CRS_Editor.DRAG_MODE.MOVE_CONDITION)
			redoRemoveElement (this.cachedSelectedElement, this.cachedRemovedElement, this.cachedDragMode == CRS_Editor.DRAG_MODE.MOVE);
		
		if (this.currentAction == MOVE_ACTION.ADD)
		{
			if (this.cachedDragMode == CRS_Editor.DRAG_MODE.MOVE || this.cachedDragMode == CRS_Editor.DRAG_MODE.COPY)
				redoAddElement (this.targetElement, this.cachedElement);
			else if (this.cachedDragMode == CRS_Editor.DRAG_MODE.ADD) 
				redoAddElement (this.targetElement, this.cachedElement, !this.sourceElement.getChildren ().isEmpty () || (this.sourceElement instanceof CRS_RuleBlockReference));
			else
				redoAddElement (this.targetElement, this.cachedElement, false);
		}
		else
		{
			if (this.cachedDragMode == CRS_Editor.DRAG_MODE.MOVE || this.cachedDragMode == CRS_Editor.DRAG_MODE.COPY)
				redoInsertElement (this.targetElement, this.cachedElement);
			else if (this.cachedDragMode == CRS_Editor.DRAG_MODE.ADD)
			{
				if ((this.sourceElement instanceof CRS_Condition) && (this.sourceElement.getChildren ().isEmpty ()))
					redoInsertCondition (this.targetElement, (CRS_Condition)this.cachedElement);
				else
					redoInsertElement (this.targetElement, this.cachedElement, !this.sourceElement.getChildren ().isEmpty () || (this.sourceElement instanceof CRS_RuleBlockReference));
			}
			else
				redoInsertElement (this.targetElement, this.cachedElement, false);
		}
		
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements (this.cachedUnprocessedElements);
		
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		// Redo selects cachedElement itself, while doAction selects its first child.
		crsEditor.getRulesPane().setSelectedElement (this.cachedElement, this.cachedRuleBlockReference);
		setDirty (this.isDirtyAfterRedo);
	}

	
	/**
	 * Always returns true. Order: capture the drag mode, remove the source in move modes, copy the
	 * tree, attach the copy at the target, then update the unprocessed set and the rules pane.
	 */
	protected boolean doAction ()
	{
		Object[] result = null;
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		CRS_GraphElement element = null;
		
		// Local copy of the field; the steps below work on this reference.
		CRS_GraphElement sourceElement = this.sourceElement;
		
		// Stored so undo and redo branch on the mode in force at this moment.
		this.cachedDragMode = crsEditor.getDragMode();
		
		if (crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE ||
			crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE_CONDITION)
		{
			// Removal happens before the copy, so the copy is taken from the detached source.
			if (crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE)
				result = removeElement (sourceElement, this.sourceRuleBlockReference);
			else
				result = removeCondition ((CRS_Condition)sourceElement, this.sourceRuleBlockReference);
			// The removal result holds the Integer position in slot 0 and the removed element in
			// slot 1.
			this.cachedIndex = ((Integer)result[0]).intValue ();
			this.cachedRemovedElement = (CRS_GraphElement)result[1];
			processElementTreeRemove (sourceElement);
		}
		
		// Every mode adds a copy of the tree; the condition modes then take a further copy with
		// copy().
		element = copyElementTree (sourceElement);

		if ((crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.COPY_CONDITION) ||
			(crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE_CONDITION))
			element = (CRS_GraphElement)element.copy ();
			
		if (this.currentAction == MOVE_ACTION.ADD) 
		{
			this.cachedElement = addElement (this.targetElement, element);
			this.cachedRuleBlockReference = this.targetRuleBlockReference;
		}
		else
		{
			// A childless condition goes through insertCondition. Any other element goes through
			// insertElement, and the target's rule block reference is kept only when the result
			// does not sit directly under a CRS_Rule; otherwise cachedRuleBlockReference is left
			// as it was.
			if ((element instanceof CRS_Condition) &&
				(element.getChildren().isEmpty()))
				this.cachedElement = insertCondition (this.targetElement, (CRS_Condition)element);
			else
			{
				this.cachedElement = insertElement (this.targetElement, this.targetRuleBlockReference, element, this.sourceRuleBlockReference);
				if (!(this.cachedElement.getParent() instanceof CRS_Rule))
					this.cachedRuleBlockReference = this.targetRuleBlockReference;
			}
		}
		processElementTreeAdd (element);

		// Same order as redo: processed elements leave the unprocessed set before the new
		// unprocessed ones are added.
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements (this.cachedProcessedElements);
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements (this.cachedUnprocessedElements);

		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		CRS_GraphElement selectedElement = null;
		
		// Expects the returned element to have at least one child; get(0) throws
		// IndexOutOfBoundsException otherwise.
		selectedElement = (CRS_GraphElement)this.cachedElement.getChildren().get(0);
		
		crsEditor.getRulesPane().setSelectedElement (selectedElement, this.cachedRuleBlockReference);
		
		return (true);
	}
	
	
	/**
	 * Resets only per-drag state. The cached and target fields stay, because undo and redo read
	 * them later.
	 */
	protected void clearTemporaryData ()
	{
		this.sourceElement = null;
		this.clonedRule = null;
		this.lastParameter = null;
		this.lastCachedElement = null;
		this.lastClonedTargetElement = null;
		this.lastRemoveResult = null;
		this.lastResult = null;
		this.actionCanceled = false;
	}
	
	
	/**
	 * Same as the full overload with ignoreChildren false, so a condition with children uses the
	 * region table that checks actions.
	 */
	protected AnalyzeTargetRegionResult analyzeTargetRegion (CRS_GraphElement root, 
			CRS_GraphElement sourceElement, CRS_RuleBlockReference sourceRuleBlockReference,
			CRS_GraphElement targetElement, CRS_RuleBlockReference targetRuleBlockReference, 
			CRS_MovedElementParameter.TARGET_REGION targetRegion)
	{
		return (analyzeTargetRegion (root, sourceElement, sourceRuleBlockReference, targetElement, targetRuleBlockReference,
				targetRegion, false));
	}

	
	/**
	 * Returns null when no move is allowed. Most branches ask
	 * checkActionsForElement(...).get(true) whether the editor's insert or add clipboard action
	 * instance is in the list, so a drop is accepted only where that clipboard action would be.
	 * Sources other than decisions, conditions and rule block references always get null.
	 */
	protected AnalyzeTargetRegionResult analyzeTargetRegion (CRS_GraphElement root, 
			CRS_GraphElement sourceElement, CRS_RuleBlockReference sourceRuleBlockReference,
			CRS_GraphElement targetElement, CRS_RuleBlockReference targetRuleBlockReference, 
			CRS_MovedElementParameter.TARGET_REGION targetRegion, boolean ignoreChildren)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		AnalyzeTargetRegionResult result = null;
		List<?> actions = null;
		CRS_InsertClipboardAction insertAction = (CRS_InsertClipboardAction)crsEditor.getGraphActions().
				get(CRS_InsertClipboardAction.class.getSimpleName());
		CRS_AddClipboardAction addAction = (CRS_AddClipboardAction)crsEditor.getGraphActions().
				get(CRS_AddClipboardAction.class.getSimpleName());

		// Decision: north regions insert at the target, the middle and east regions add to it, and
		// south regions look past the target to its parent.
		if (sourceElement instanceof CRS_Decision)
		{
			switch (targetRegion)
			{
				case NORTHWEST:
				case NORTH:
				{
					actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
					if (actions.contains (insertAction))
						result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, targetElement, targetRuleBlockReference);
					break;
				}
				case NORTHEAST:
				case WEST:
				case FIT:
				case EAST:
				case SOUTHEAST:
				{
					actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
					if (actions.contains (addAction))
						result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetElement, targetRuleBlockReference);
					break;
				}
				case SOUTHWEST:
				case SOUTH:
				{
					CRS_GraphElement targetActionElement = null;
					CRS_RuleBlockReference currentRuleBlockReference = null;
					int reference = -1;

					// A CRS_Rule target gives reference = size - 1, so the ADD check runs on the
					// rule itself. Otherwise reference is the target's position in its parent
					// minus one. With 4 children and position 4, reference 3 equals size - 1 and
					// the parent is checked for ADD; a smaller position checks INSERT at
					// getChildElementByIndex(reference + 1).
					if (targetElement instanceof CRS_Rule)
					{
						targetActionElement = targetElement;
						reference = targetElement.getChildren().size() - 1;
					}
					else
					{
						targetActionElement = CRS_Helper.getImmediateParentElement(targetElement);
						currentRuleBlockReference = targetRuleBlockReference;
						reference = targetActionElement.getChildPosition(targetElement) - 1;
					}
					if (reference == (targetActionElement.getChildren().size() - 1))
					{
						actions = (List<?>)crsEditor.checkActionsForElement (targetActionElement, currentRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
						if (actions.contains (addAction))
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetActionElement, currentRuleBlockReference);
					}	
					else
					{
						CRS_GraphElement currentTargetElement = (CRS_GraphElement)targetActionElement.getChildElementByIndex (reference + 1);
						actions = (List<?>)crsEditor.checkActionsForElement (currentTargetElement, currentRuleBlockReference, sourceElement, sourceRuleBlockReference).get (true);
						if (actions.contains (insertAction))
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, currentTargetElement, currentRuleBlockReference);
					}
					break;
				}
			}
		}
		else if (sourceElement instanceof CRS_Condition)
		{
			// Condition with children, unless ignoreChildren is set: north regions insert,
			// west/fit/east add, south regions move to the parent.
			if (!sourceElement.getChildren().isEmpty () && !ignoreChildren)
			{
				switch (targetRegion)
				{
					case NORTHWEST:
					case NORTH:
					case NORTHEAST:
					{
						actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
						if (actions.contains (insertAction))
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, targetElement, targetRuleBlockReference);
						break;
					}
					case WEST:
					case FIT:
					case EAST:
					{
						actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
						if (actions.contains (addAction))
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetElement, targetRuleBlockReference);
						break;
					}
					case SOUTHEAST:
					case SOUTHWEST:
					case SOUTH:
					{
						// For a condition or reference target the parent becomes the candidate. A
						// position equal to the child count (e.g. 3 of 3) adds to the parent;
						// otherwise the child at index position is checked for INSERT.
						if ((targetElement instanceof CRS_Condition) || (targetElement instanceof CRS_RuleBlockReference))
						{
							CRS_GraphElement targetActionElement = CRS_Helper.getImmediateParentElement(targetElement);
							CRS_RuleBlockReference currentRuleBlockReference = targetRuleBlockReference;
							int reference = targetActionElement.getChildPosition (targetElement);

							if (targetActionElement.getChildren().size() == reference)
							{
								actions = (List<?>)crsEditor.checkActionsForElement (targetActionElement, currentRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
								if (actions.contains (addAction))
								{
									logger.debug ("CRS_DragElementAction.analyzeTargetRegion() - changed targetElement: oldTarget=" + targetElement.toTechnicalString () + ", newTarget=" + targetActionElement.toTechnicalString ());
									result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetActionElement, currentRuleBlockReference);
								}	
							}
							else
							{
								CRS_GraphElement currentTargetElement = (CRS_GraphElement)targetActionElement.getChildren().get(reference);
								
								// A CRS_Link at that index is unwrapped to its first child, so the
								// check and the insert target the wrapped element.
								if (currentTargetElement instanceof CRS_Link)
									currentTargetElement = (CRS_GraphElement)currentTargetElement.getChildren().get(0);
								actions = (List<?>)crsEditor.checkActionsForElement (currentTargetElement, currentRuleBlockReference, sourceElement, sourceRuleBlockReference).get (true);
								if (actions.contains (insertAction))
								{
									logger.debug ("CRS_DragElementAction.analyzeTargetRegion() - changed targetElement: oldTarget=" + targetElement.toTechnicalString () + ", newTarget=" + currentTargetElement.toTechnicalString ());
									result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, currentTargetElement, currentRuleBlockReference);
								}	
							}
						}
						else
						{
							actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
							if (actions.contains (addAction))
								result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetElement, targetRuleBlockReference);
						}
						break;
					}
				}
			}
			else
			{
				// Childless condition, or ignoreChildren set: the region alone decides and no
				// actions are checked. West regions insert at a condition, decision or reference
				// target; east regions add only to a condition. North, south, fit and any other
				// target kind give null.
				if (targetElement instanceof CRS_Condition)
				{
					switch (targetRegion)
					{
						case NORTHWEST:
						case WEST:
						case SOUTHWEST:
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, targetElement, targetRuleBlockReference);
							break;
						case NORTHEAST:
						case EAST:
						case SOUTHEAST:
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetElement, targetRuleBlockReference);
							break;
					}
				}
				else if (targetElement instanceof CRS_Decision)
				{
					switch (targetRegion)
					{
						case NORTHWEST:
						case WEST:
						case SOUTHWEST:
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, targetElement, targetRuleBlockReference);
							break;
					}
				}
				else if (targetElement instanceof CRS_RuleBlockReference)
				{
					switch (targetRegion)
					{
						case NORTHWEST:
						case WEST:
						case SOUTHWEST:
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, targetElement, targetRuleBlockReference);
							break;
					}
				}
			}
		}
		else if (sourceElement instanceof CRS_RuleBlockReference)
		{
			// A reference source is accepted only when the target's root is not a CRS_RuleBlock;
			// otherwise the result stays null.
			if (!(targetElement.getRootElement() instanceof CRS_RuleBlock))
			{
				switch (targetRegion)
				{
					case NORTHWEST:
					case NORTH:
					{
						actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
						if (actions.contains (insertAction))
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, targetElement, targetRuleBlockReference);
						break;
					}
					case NORTHEAST:
					case WEST:
					case FIT:
					case EAST:
					case SOUTHEAST:
					{
						actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
						if (actions.contains (addAction))
							result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetElement, targetRuleBlockReference);
						break;
					}
					case SOUTHWEST:
					case SOUTH:
					{
						if ((targetElement instanceof CRS_Condition) || (targetElement instanceof CRS_RuleBlockReference))
						{
							CRS_GraphElement targetActionElement = CRS_Helper.getParentElement(targetElement, targetRuleBlockReference);
							CRS_RuleBlockReference currentRuleBlockReference = null;
							int reference = -1;
							
							// When the target sits directly in a rule block, the reference's
							// parent is located in the parent element and the result carries no
							// rule block reference.
							if (targetElement.getParent() instanceof CRS_RuleBlock)
							{
								reference = targetActionElement.getChildPosition (targetRuleBlockReference.getParent());
								currentRuleBlockReference = null; 
							}
							else
							{
								reference = targetActionElement.getChildPosition (targetElement.getParent());
								currentRuleBlockReference = targetRuleBlockReference;
							}

							if (targetActionElement.getChildren().size() == reference)
							{
								actions = (List<?>)crsEditor.checkActionsForElement (targetActionElement, currentRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
								if (actions.contains (addAction))
								{
									logger.debug ("CRS_DragElementAction.analyzeTargetRegion() - changed targetElement: oldTarget=" + targetElement.toTechnicalString () + ", newTarget=" + targetActionElement.toTechnicalString ());
									result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetActionElement, currentRuleBlockReference);
								}	
							}
							else
							{
								CRS_GraphElement currentTargetElement = (CRS_GraphElement)targetActionElement.getChildren().get(reference);

								// A candidate with children is replaced by its first child before
								// the INSERT check.
								if (!currentTargetElement.getChildren().isEmpty())
									currentTargetElement = (CRS_GraphElement)currentTargetElement.getChildren().get(0);
								actions = (List<?>)crsEditor.checkActionsForElement (currentTargetElement, currentRuleBlockReference, sourceElement, sourceRuleBlockReference).get (true);
								if (actions.contains (insertAction))
								{
									logger.debug ("CRS_DragElementAction.analyzeTargetRegion() - changed targetElement: oldTarget=" + targetElement.toTechnicalString () + ", newTarget=" + currentTargetElement.toTechnicalString ());
									result = new AnalyzeTargetRegionResult (MOVE_ACTION.INSERT, currentTargetElement, currentRuleBlockReference);
								}	
							}
						}
						else
						{
							actions = (List<?>)crsEditor.checkActionsForElement (targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference).get(true);
							if (actions.contains (addAction))
								result = new AnalyzeTargetRegionResult (MOVE_ACTION.ADD, targetElement, targetRuleBlockReference);
						}
						break;
					}
				}
			}
		}
		
		return (result);
	}
	

	/**
	 * One preview step: the work runs on this thread, and the pane update is posted to the Swing
	 * thread, which then starts the next queued preview.
	 */
	@SuppressWarnings("serial")
	protected class PreviewThread extends Thread
	{
		private CRS_Editor editor = null;
		private CRS_MovedElementParameter param = null;
		private final XjLog logger = XjLog.getLogger (PreviewThread.class);

		public PreviewThread (CRS_MovedElementParameter param)
		{
			this.editor = Admin_MainWindow.getACInstance().getCRSEditor();
			this.param = param;
		}
		
		
		public void run ()
		{
			CRS_DragElementAction.this.processingPreview = true;
			logger.debug ("PreviewThread.run() - processing parameter: " + this.param);
			// The result is copied into a final local so the anonymous Runnable can capture it. An
			// exception gives false, so the ghost still moves but the previous preview structure
			// stays.
			final boolean doUpdateRuleStructure;
			boolean doUpdateRuleStructure2;
			
			try
			{
				doUpdateRuleStructure2 = previewThreadRunImpl (this.editor, this.param);
			}
			catch (Exception e)
			{
				doUpdateRuleStructure2 = false;
				logger.error ("Exception has been thrown in PreviewThreadImpl: ", e);
			}
			doUpdateRuleStructure = doUpdateRuleStructure2;
			
			SwingUtilities.invokeLater(new Runnable ()
			{
				public void run()
				{
					if (doUpdateRuleStructure)
						editor.getPreviewPane().setRulesStructure(CRS_DragElementAction.this.clonedRule);
					editor.getPreviewPane().updateGhostPosition(param.getPreviewBounds().getBounds());
					editor.getPreviewPane().refreshRulesUI();
					// When analysis found a result and a cached element, its first child is
					// scrolled into view; otherwise the ghost is.
					if ((CRS_DragElementAction.this.lastResult != null) && (CRS_DragElementAction.this.lastCachedElement != null))
					{
						CRS_GraphElement element = (CRS_GraphElement)CRS_DragElementAction.this.lastCachedElement.getChildren().get(0);
						editor.getPreviewPane().scrollCellToVisible(element, CRS_DragElementAction.this.lastCachedRuleBlockReference, true);
					}
					else
						editor.getPreviewPane().scrollGhostToVisible ();
					// Cleared on the Swing thread before processNextPreviewThread runs, so that
					// call can start the next waiting thread.
					CRS_DragElementAction.this.processingPreview = false;
					processNextPreviewThread ();
				}
			});
		}
	}

	
	/**
	 * Builds the preview on a PreviewThread; returning true makes the Swing step show clonedRule
	 * in the preview pane.
	 */
	protected abstract boolean previewThreadRunImpl (CRS_Editor editor, CRS_MovedElementParameter param);
	
	
	/**
	 * Starts a queued thread only while none is running. Called from processPreview and from each
	 * preview's Swing step. With the queue empty after a drop, it clears the temporary data.
	 */
	protected void processNextPreviewThread ()
	{
		if (!this.processingPreview)
		{
			PreviewThread previewThread = this.previewThreads.poll();
			if (previewThread != null)
				previewThread.start ();
			else if (this.actionFinished)
				clearTemporaryData ();
		}
	}
	
	
	/**
	 * Divides by oldScale and multiplies by newScale in double, then truncates. E.g. width 75 from
	 * scale 1.0 to 0.5 gives 37.5, stored as 37; x 150 from 1.5 to 1.0 gives 100. oldScale must be
	 * non-zero.
	 */
	protected Rectangle translateRectangle (Rectangle rectangle, double oldScale, double newScale)
	{
		Rectangle result = new Rectangle ();
		
		result.x = (int)(rectangle.x * 1.0 / oldScale * newScale);
		result.y = (int)(rectangle.y * 1.0 / oldScale * newScale);
		result.width = (int)(rectangle.width * 1.0 / oldScale * newScale);
		result.height = (int)(rectangle.height * 1.0 / oldScale * newScale);
		
		return (result);
	}
	
	
	/**
	 * Performs the drop; a false return makes processMovedAction restore the source styling and
	 * selection.
	 */
	public abstract boolean doProcessMovedAction (CRS_MovedElementParameter param);
	
	
	/**
	 * The parameter is ignored here; the source is the rules pane's current selection.
	 */
	public CRS_GraphElement getSourceElement (final CRS_MovedElementParameter param)
	{
		return (Admin_MainWindow.getACInstance().getCRSEditor().getRulesPane().getSelectedElement());
	}
	

	public CRS_RuleBlockReference getSourceRuleBlockReference (final CRS_MovedElementParameter param)
	{
		return (Admin_MainWindow.getACInstance().getCRSEditor().getRulesPane().getSelectedRuleBlockReference());
	}
	
	
	/**
	 * Called for each drag event. The previous target is unmarked before the new one is marked, so
	 * hovering the same cell leaves it marked. Any style change sets forcePreviewRefresh so
	 * processPreview refreshes the rules pane.
	 */
	public void processDragAction (final CRS_MovedElementParameter param)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		CRS_MovedElementParameter newParam = param;
		boolean forcePreviewRefresh = false;
		
		// Only the first event of a drag reads the selection; later events keep it until
		// clearTemporaryData.
		if (this.sourceElement == null)
		{
			this.sourceElement = getSourceElement (param);
			this.sourceRuleBlockReference = getSourceRuleBlockReference (param);
		}

		this.actionFinished = false;
		// While no preview rule exists, move modes mark the source as the origin of the move; the
		// second flag is false only for MOVE_CONDITION.
		if (this.clonedRule == null)
		{
			if ((crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE) || (crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE_CONDITION))
			{
				this.sourceElement.setSourceOfMove (true, crsEditor.getDragMode() != CRS_Editor.DRAG_MODE.MOVE_CONDITION);
				crsEditor.getRulesPane().updateStyle (this.sourceElement, this.sourceRuleBlockReference, true);
				forcePreviewRefresh = true;
			}
		}

		if (this.lastParameter != null)
		{
			if (this.lastParameter.getTargetCell() != null)
			{
				this.lastParameter.getTargetCell().getCRSGraphElement().setTargetOfMove (false);
				crsEditor.getRulesPane().updateStyle (this.lastParameter.getTargetCell().getCRSGraphElement(), this.lastParameter.getTargetCell().getRuleBlockReference());
				forcePreviewRefresh = true;
			}
		}
		
		if (newParam.getTargetCell() != null)
		{
			newParam.getTargetCell().getCRSGraphElement().setTargetOfMove (true);
			crsEditor.getRulesPane().updateStyle (newParam.getTargetCell().getCRSGraphElement(), newParam.getTargetCell().getRuleBlockReference());
			forcePreviewRefresh = true;
		}

		processPreview (newParam, forcePreviewRefresh);
	}

	
	/**
	 * Handles the drop. The source is reset and reselected whenever no drop happened: no source,
	 * no parameter, no target cell, a cancel, or a false return from doProcessMovedAction.
	 */
	public void processMovedAction (final CRS_MovedElementParameter param)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		boolean result = false;
		boolean refreshNeeded = false;
		CRS_MovedElementParameter newParam = param;

		logger.debug ("CRS_DragElementAction.processMovedAction() - received parameter: " + param);
		
		if (this.lastParameter != null)
		{
			if (this.lastParameter.getTargetCell() != null)
			{
				this.lastParameter.getTargetCell().getCRSGraphElement().setTargetOfMove (false);
				crsEditor.getRulesPane().updateStyle (this.lastParameter.getTargetCell().getCRSGraphElement(), this.lastParameter.getTargetCell().getRuleBlockReference());
				refreshNeeded = true;
			}
		}
		
		// All three values must be present and the drag not cancelled before the subclass performs
		// the drop.
		if ((this.sourceElement != null) && (newParam != null) && (newParam.getTargetCell() != null))
		{
			if (!this.actionCanceled)
				result = doProcessMovedAction (newParam);
		}
		
		if (!result)
		{
			if (this.sourceElement != null)
			{
				if (crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE)
					this.sourceElement.setSourceOfMove (false, true);
				else if (crsEditor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE_CONDITION)
				{
					this.sourceElement.setSourceOfMove (false, false);
				}
				crsEditor.getRulesPane().updateStyle (this.sourceElement, this.sourceRuleBlockReference, true);
				crsEditor.getRulesPane().setSelectedElement (this.sourceElement, this.sourceRuleBlockReference);
				refreshNeeded = true;
			}
		}
		
		// Temporary data is cleared and the preview emptied for every drop, whether it succeeded
		// or not.
		clearTemporaryData ();
		crsEditor.getPreviewPane().clearRules ();
		
		if (refreshNeeded)
			crsEditor.getRulesPane().refreshRulesUI ();
		
		// Set last, so a preview finishing later and finding an empty queue clears the temporary
		// data again.
		this.actionFinished = true;
	}
	
	
	/**
	 * Starts a new preview only for the first event or when the target cell or region changed
	 * (reference comparison); otherwise it only moves the ghost. With previews disabled in the
	 * property, only lastParameter is recorded.
	 */
	protected void processPreview (CRS_MovedElementParameter newParam, boolean refreshNeeded)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		if ((Boolean)crsEditor.ph.getProperty("CRS_Editor.Preview.Enabled", 0, null))
		{
			if (((this.clonedRule == null) || (newParam.getTargetCell() != this.lastParameter.getTargetCell()) || 
					(newParam.getTargetRegion() != this.lastParameter.getTargetRegion())))
			{
				this.lastParameter = newParam;
				// The preview card is shown once, on the first preview of a drag.
				if (this.clonedRule == null)
					crsEditor.displayCard ("preview", null, null);
				// Unmarks the previous target inside the cloned preview before a new preview
				// replaces it.
				if (this.lastClonedTargetElement != null)
				{
					this.lastClonedTargetElement.setTargetOfMove (false);
					crsEditor.getPreviewPane().updateStyle (this.lastClonedTargetElement, this.lastClonedTargetRuleBlockReference);
				}
				// Drops any waiting preview so only the latest parameter is processed; a running
				// thread is not stopped.
				this.previewThreads.clear ();
				
				this.previewThreads.add (new PreviewThread (newParam));
				processNextPreviewThread ();
			}
			else
			{
				crsEditor.getPreviewPane().updateGhostPosition(newParam.getPreviewBounds().getBounds());
				crsEditor.getPreviewPane().refreshRulesUI();
				if (newParam.getTargetCell() == null)
					crsEditor.getPreviewPane().scrollGhostToVisible ();
			}
		}
		else
			this.lastParameter = newParam;
		
		if (refreshNeeded)
			crsEditor.getRulesPane().refreshRulesUI ();
	}
	
	
	/**
	 * Only raises the flag; the drag goes on, and the cancel takes effect at the drop in
	 * processMovedAction.
	 */
	public void processCancelDragAction ()
	{
		logger.debug ("CRS_DragElementAction.adminEventChanged() [CRS_CANCEL_DRAG] - dragging element is canceled");
		this.actionCanceled = true;
	}
	
		
	/**
	 * Copies the replay state of this action into newAction, then lets the superclass copy its own
	 * fields and return the result.
	 */
	protected CRS_UndoableGraphAction copy (CRS_DragElementAction newAction)
	{
		newAction.currentAction = this.currentAction;
		newAction.cachedIndex = this.cachedIndex;
		newAction.cachedRemovedElement = this.cachedRemovedElement;
		newAction.targetElement = this.targetElement;
		newAction.cachedDragMode = this.cachedDragMode;
		newAction.sourceElement = this.sourceElement;
		newAction.createdLink = this.createdLink;
		
		return (super.copyFields (newAction));
	}

	
	public String toString ()
	{
		StringBuffer buffer = new StringBuffer (super.toString ());
		
		buffer.append (", currentAction=" + this.currentAction);
		buffer.append (", cachedDragMode=" + this.cachedDragMode);
		
		return (buffer.toString ());
	}
	
	
	/**
	 * Wraps the source in a CRS_Link (reusing its parent link if it has one), clears its AND flag,
	 * detaches it from the old parent, puts the link under the target at position reference, and
	 * recomputes the target's AND flags.
	 */
	static CRS_Link insert (CRS_GraphElement sourceElement, CRS_GraphElement targetElement, int reference)
	{
		CRS_Link link = null;
		Admin_MainWindow.getACInstance().getCRSEditor();

		link = getLinkFor (sourceElement);
		sourceElement.setAndPath (false);
		// The old parent loses the element (or its link) and has its own AND flags recomputed
		// before the element is attached to the link.
		removeParentFrom (sourceElement);
		sourceElement.setParent (link);
		link.setParent (targetElement, reference);
		fixAndPath (targetElement);
		
		return (link);
	}

	
	/**
	 * Returns the element's parent link if it has one; otherwise creates a link with the current
	 * rules data's id generator and puts the element under it.
	 */
	static CRS_Link getLinkFor (CRS_GraphElement element)
	{
		CRS_Link link = null;
		CRS_Editor crsEditor = null;

		if ((element != null) && (element.getParent() instanceof CRS_Link))
			link = (CRS_Link)element.getParent();
		else
		{
			crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
			link = new CRS_Link (crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), false);
			element.setParent(link);
		}
		
		return (link);
	}

	
	/**
	 * Inserting at index size appends the link after the target's last child.
	 */
	static CRS_Link add (CRS_GraphElement sourceElement, CRS_GraphElement targetElement)
	{
		return insert (sourceElement, targetElement, targetElement.getChildren ().size ());
	}

	
	// The first child is marked as part of the AND path, the second one is not.
	static void fixAndPath (CRS_GraphElement element)
	{
		if (element != null)
		{
			if (!element.getChildren().isEmpty())
			{
				fixAndPath((CRS_GraphElement)element.getChildren().get(0), true);
				if (element.getChildren().size() != 1)
					fixAndPath((CRS_GraphElement)element.getChildren().get(1), false);
			}
		}
	}
	
	
	/**
	 * Sets the flag on both the link and the element it wraps: a link passes it on to its first
	 * child, if any, and an element under a link also flags that link, so both layers agree.
	 */
	private static void fixAndPath (CRS_GraphElement currentElement, boolean positive)
	{
		if (currentElement != null)
		{
			CRS_GraphElement topLevel = currentElement;
			CRS_GraphElement element = currentElement;
			
			if (currentElement instanceof CRS_Link)
			{
				topLevel = currentElement;
				if (!currentElement.getChildren().isEmpty())
					element = (CRS_GraphElement)currentElement.getChildren().get(0);
			}
			else
			{
				if (currentElement.getParent() instanceof CRS_Link)
					topLevel = currentElement.getParent();
				else
					topLevel = currentElement;
			}
			
			topLevel.setAndPath (positive);
			element.setAndPath (positive);
		}
	}
	
	
	/**
	 * Reparents each child to the target, and Iterator.remove drops it from the source's list
	 * during the walk.
	 */
	static void moveAllChildren (CRS_GraphElement sourceElement, CRS_GraphElement targetElement)
	{
		for (Iterator iter = sourceElement.getChildren().iterator(); iter.hasNext();)
		{
			CRS_GraphElement currentElement = (CRS_GraphElement)iter.next();
			
			currentElement.setParent (targetElement);
			
			iter.remove ();
		}
	}
	
	
	/**
	 * For an element wrapped in a link, the link is what gets removed from the grandparent.
	 * Without a parent at either level nothing changes; otherwise the former parent's AND flags
	 * are recomputed.
	 */
	static void removeParentFrom (CRS_GraphElement element)
	{
		CRS_GraphElement parent = element.getParent ();
		CRS_GraphElement link = element;
		
		if (parent == null)
			return;
		
		if (parent instanceof CRS_Link)
		{
			link = parent;
			parent = parent.getParent ();
		}
		
		if (parent == null)
			return;
		
		parent.getChildren().remove(link);
		fixAndPath (parent);
	}
	
	
	/**
	 * Holds the analysis outcome; targetElement may differ from the cell the user dropped on, as
	 * in the south-region cases.
	 */
	protected class AnalyzeTargetRegionResult
	{
		private MOVE_ACTION action = null;
		private CRS_GraphElement targetElement = null;
		private CRS_RuleBlockReference targetRuleBlockReference = null;
		
		
		public AnalyzeTargetRegionResult (MOVE_ACTION action, CRS_GraphElement targetElement, CRS_RuleBlockReference targetRuleBlockReference)
		{
			this.action = action;
			this.targetElement = targetElement;
			this.targetRuleBlockReference = targetRuleBlockReference;
		}


		public MOVE_ACTION getAction() 
		{
			return (action);
		}


		public CRS_GraphElement getTargetElement() 
		{
			return (targetElement);
		}


		public CRS_RuleBlockReference getTargetRuleBlockReference() 
		{
			return (targetRuleBlockReference);
		}
	}
}
