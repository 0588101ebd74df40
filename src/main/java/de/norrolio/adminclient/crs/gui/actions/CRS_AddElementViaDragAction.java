/*
 * Drag-and-drop action that drops a newly built element into the rule graph and previews the drop
 * while dragging. getSourceElement builds the dropped element from the transferable type. The
 * preview thread applies the drop to a deep clone of the rule and reverts it each time it runs
 * again. doProcessMovedAction analyzes the final drop on a separate clone and then runs the action
 * on the real rule through actionPerformed. Elements are matched between clone and real rule by
 * id.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.List;
import java.util.stream.Collectors;

public class CRS_AddElementViaDragAction extends CRS_DragElementAction
{
	@Override
	public boolean doProcessMovedAction(CRS_MovedElementParameter movedElementParameter)
	{
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
		boolean affordable = false;

		CRS_GraphElement opCell = movedElementParameter.getTargetCell().getCRSGraphElement();
		CRS_RuleBlockReference opRuleBlockRef = movedElementParameter.getTargetCell().getRuleBlockReference();

		// This local clone is separate from the preview's clonedRule field, so the check below
		// leaves the preview state untouched. The source element is used directly, not looked up
		// in the clone by id.
		CRS_GraphElement clonedRule = editor.getCurrentRulesData().getRuleElement().deepClone();
		
		CRS_GraphElement clonedSrcElement = sourceElement;
		CRS_RuleBlockReference clonedSrcRuleBlockReference = sourceRuleBlockReference;
		
		CRS_GraphElement clonedTargetElement = clonedRule.getElementById(opCell.getId());
		CRS_RuleBlockReference clonedTargetRuleBlockReference = null;
		if (opRuleBlockRef != null)
		{
			clonedTargetRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(opRuleBlockRef.getId());
		}
		
		AnalyzeTargetRegionResult operationCheckResult = analyzeTargetRegion(clonedRule, clonedSrcElement, clonedSrcRuleBlockReference, clonedTargetElement, clonedTargetRuleBlockReference, movedElementParameter.getTargetRegion());
		
		// A null result means the region under the pointer does not accept the drop; the method
		// then only logs and returns false.
		if (operationCheckResult != null)
		{
			currentAction = operationCheckResult.getAction();
			
			// The analysis may choose a different target or rule block reference than the cell
			// under the pointer. Both are mapped back by id from the clone onto the real rule
			// before the action runs.
			CRS_GraphElement ruleBlockReference = operationCheckResult.getTargetRuleBlockReference();
			if (ruleBlockReference != null)
			{
				targetRuleBlockReference = (CRS_RuleBlockReference) editor.getCurrentRulesData().getRuleElement().getElementById(ruleBlockReference.getId());
			}
			else
			{
				targetRuleBlockReference = null;
			}
			targetElement = editor.getCurrentRulesData().getRuleElement().getElementById(operationCheckResult.getTargetElement().getId());
			
			Globals.getTraceLog().println(4, "CRS_AddElementViaDragAction.doProcessMovedAction() - performing action " + currentAction + " on targetElement:" + targetElement.toTechnicalString());
			// The fields set above describe the drop for the inherited actionPerformed, which is
			// called here with a null event.
			actionPerformed(null);
			
			affordable = true;
		}
		else
		{
			Globals.getTraceLog().println(4, "CRS_AddElementViaDragAction.doProcessMovedAction() - moving is not possible for target element " + opCell.toTechnicalString());
		} 

		return affordable;
	}

	/**
	 * Runs on each preview update and returns whether the preview must be redrawn. The rule is
	 * cloned once per drag, and every later call first reverts the step applied last time. It then
	 * applies the step for the current pointer position, so the clone holds at most one preview
	 * step.
	 */
	@Override
	protected boolean previewThreadRunImpl(CRS_Editor editor, CRS_MovedElementParameter movedElementParameter)
	{
		boolean update = false;
		if (clonedRule == null)
		{
			//	this is the very first moment that the preview is shown -> we'll create a clone for the preview
			clonedRule = editor.getCurrentRulesData().getRuleElement().deepClone();
			clonedSrcElement = sourceElement;
			clonedSrcRuleBlockReference = sourceRuleBlockReference;
			update = true;
		}
		else
		{
	        //	we undo the previous preview action
			if (lastResult != null)
			{
				// Clears the moved marking before reverting, using the same element as was marked
				// when the preview was applied.
				if (lastCachedElement instanceof CRS_Link)
				{
					lastCachedElement.getChildren().get(0).setMoved(false, true);
				}
				else
				{
					lastCachedElement.setMoved(false, true);
				}
				// The revert mirrors the branch taken when the step was applied below: add,
				// insertion of an empty condition, or plain insertion. For example, a CONDITION
				// drop is an empty condition and is reverted with undoInsertCondition, while a
				// SCENARIO drop carries a link child and goes through undoInsertElement.
				if (lastResult.getAction() == MOVE_ACTION.ADD)
				{
					undoAddElement(lastCachedElement, !sourceElement.getChildren().isEmpty());
				}
				else if (sourceElement instanceof CRS_Condition && sourceElement.getChildren().isEmpty())	//	did we insert a new condition?
				{
					undoInsertCondition((CRS_Condition) clonedRule.getElementByIdRecursive(sourceElement.getId()));
				}
				else
				{
					undoInsertElement(lastCachedElement, !sourceElement.getChildren().isEmpty());
				}
				update = true;
				// Clearing lastResult keeps the step from being reverted twice when the next call
				// finds no valid target.
				lastResult = null;
			}
		}
		
		// With no cell under the pointer, the clone stays reverted and nothing new is applied.
		if (movedElementParameter.getTargetCell() != null)
		{
			CRS_GraphElement opCell = movedElementParameter.getTargetCell().getCRSGraphElement();
			CRS_RuleBlockReference opRuleBlockRef = movedElementParameter.getTargetCell().getRuleBlockReference();

			//	apply the action on the current target element of the preview
			lastClonedTargetElement = clonedRule.getElementById(opCell.getId());
			lastClonedTargetRuleBlockReference = null;
			if (opRuleBlockRef != null)
			{
				lastClonedTargetRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(opRuleBlockRef.getId());
			}
			
			if (lastClonedTargetElement != null)
			{
				// The cell under the pointer is marked as the move target and restyled even when
				// the analysis rejects it. update is then true so the preview shows that marking.
				lastClonedTargetElement.setTargetOfMove(true);
				editor.getPreviewPane().updateStyle(lastClonedTargetElement, lastClonedTargetRuleBlockReference);
				lastResult = analyzeTargetRegion(clonedRule, clonedSrcElement, clonedSrcRuleBlockReference, lastClonedTargetElement, lastClonedTargetRuleBlockReference, movedElementParameter.getTargetRegion());
				if (lastResult != null)
				{
					if (lastResult.getAction() == MOVE_ACTION.ADD)
					{
						lastCachedElement = addElement(lastResult.getTargetElement(), copyElementTree(clonedSrcElement));
					}
					else if (clonedSrcElement instanceof CRS_Condition && clonedSrcElement.getChildren().isEmpty())	//	are we inserting a new condition?
					{
						lastCachedElement = insertCondition(lastResult.getTargetElement(), (CRS_Condition)copyElementTree(clonedSrcElement));
					}
					else
					{
						lastCachedElement = insertElement(lastResult.getTargetElement(), lastResult.getTargetRuleBlockReference(), copyElementTree(clonedSrcElement), clonedSrcRuleBlockReference);
					}
					lastCachedRuleBlockReference = lastResult.getTargetRuleBlockReference();
					
					// When the step returns a link, the moved marking goes on the link's first
					// child. The revert above clears the marking on that same element.
					if (lastCachedElement instanceof CRS_Link)
					{
						lastCachedElement.getChildren().get(0).setMoved(true, !sourceElement.getChildren().isEmpty());
					}
					else
					{
						lastCachedElement.setMoved(true, !sourceElement.getChildren().isEmpty());
					}
				}
				update = true;
			}
		}
		return update;
	}

	@Override
	protected CRS_UndoableGraphAction copy()
	{
		// Only sourceElement is set here; the rest of the state is passed on through the inherited
		// copy.
		CRS_DragElementAction action = new CRS_AddElementViaDragAction();
		action.sourceElement = sourceElement;
		return super.copy(action);
	}

	@Override
	public CRS_GraphElement getSourceElement(CRS_MovedElementParameter movedElementParameter)
	{
		CRS_GraphElement newElement = null;
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
		switch (movedElementParameter.getTransferableType())
		{
			case CONDITION :
			    newElement = new CRS_Condition(editor.workspace.getCurrentRulesData().getElementIdGenerator(), true);
				newElement.setExpanded(true);
				newElement.setProcessed(false);
				break;
			case DECISION :
				newElement = new CRS_Decision(editor.workspace.getCurrentRulesData().getElementIdGenerator(), null, 0, "1", false);
				new CRS_Result(editor.workspace.getCurrentRulesData().getElementIdGenerator(), editor.workspace.getOutputQueue(), "Always", -1, -1, "").setParent(newElement);
				newElement.setProcessed(false);
				break;
			// A scenario is the tree condition -> link -> decision -> result. Because its
			// condition is not empty, the preview inserts and reverts it as an ordinary element.
			case SCENARIO :
				newElement = new CRS_Condition(editor.workspace.getCurrentRulesData().getElementIdGenerator(), true);
				newElement.setExpanded(true);
				newElement.setProcessed(false);
				CRS_Decision decision = new CRS_Decision(editor.workspace.getCurrentRulesData().getElementIdGenerator(), null, 0, "1", true);
				decision.setProcessed(false);
				new CRS_Result(editor.workspace.getCurrentRulesData().getElementIdGenerator(), editor.workspace.getOutputQueue(), "Always", -1, -1, "").setParent(decision);
				CRS_Link newLink = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(), true);
				decision.setParent(newLink);
				newLink.setParent(newElement);
				break;
			case BLOCK :
				CRS_RuleBlock ruleBlock = (CRS_RuleBlock)editor.getRuleBlocksPanel().getSelectedEntry().getGraphElement();
				newElement = new CRS_RuleBlockReference(editor.workspace.getCurrentRulesData().getElementIdGenerator(), ruleBlock.getName(), true);
				((CRS_RuleBlockReference)newElement).setRuleBlock(ruleBlock);
				// Only the block reference is marked processed; the condition and decision
				// elements built above are marked unprocessed.
				newElement.setProcessed(true);
				newElement.setExpanded(false);
				break;
			default :
				break;
		}
		return newElement;
	}

	@Override
	public CRS_RuleBlockReference getSourceRuleBlockReference(CRS_MovedElementParameter movedElementParameter)
	{
		// The dropped element is newly built by getSourceElement and belongs to no rule block
		// reference, so none is returned.
		return null;
	}

	@Override
	public void undo()
	{
		super.undo();
		
		// After the inherited undo, links under cachedElement that have no children are removed.
		// They are collected into a list first so the children list is not changed while the
		// stream walks it.
		List<CRS_GraphElement> list = cachedElement.getChildren().stream()
				.filter(c -> c instanceof CRS_Link)
				.filter(l -> l.getChildren().isEmpty())
				.collect(Collectors.toList());
		
		cachedElement.getChildren().removeAll(list);
	}

}
