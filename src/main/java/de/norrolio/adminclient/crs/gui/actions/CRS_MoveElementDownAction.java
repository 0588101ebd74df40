/*
 * Moves the selected rules-tree element one step down by copying its subtree to the new position
 * and then removing the original, keeping enough state for undo and redo. doAction chooses between
 * appending to the parent (ADD) and inserting relative to the following sibling (INSERT). It
 * caches the copy, the removed original, its index and its former container, and updates the graph
 * element manager's unprocessed set. undo and redo replay those cached values, then rebuild the
 * rules pane and reselect. copy carries the move-specific fields into a new instance, and the base
 * class copies the rest.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_MoveElementDownAction extends CRS_UndoableGraphAction {

	/**
	 * Decides where the copy goes: ADD appends it to the parent, and INSERT places it relative to
	 * the sibling that follows the selected element.
	 */
	private enum MOVE_ACTION {
		ADD, INSERT;
	}
	
	/**
	 * Container the original was removed from, as reported by removeElement; undo puts the
	 * original back there.
	 */
	private CRS_GraphElement cachedRemovedElement = null;
	/**
	 * Position reported by removeElement, used by undo to restore the original where it was.
	 */
	private int              cachedIndex          = 0;
	/**
	 * Node the copy was attached to: the parent for ADD, the following sibling for INSERT; redo
	 * reattaches the copy there.
	 */
	private CRS_GraphElement cachedTargetElement  = null;
	/**
	 * Set by doAction and read by undo and redo to pick the matching add or insert call.
	 */
	private MOVE_ACTION      currentAction        = MOVE_ACTION.ADD;
	
	
	@Override
	public void undo() {
		Globals.getTraceLog().println(4, "CRS_MoveElementDownAction.undo() - " + toString());
		
		CRS_Editor   crsEditor            = Admin_MainWindow.getACInstance().getCRSEditor();
		
		// Inverts doAction's manager update: processed elements go back to the unprocessed set
		// before the tree changes, and the unprocessed ones are taken out afterwards.
		crsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);
		processAddedElements(false);
		processRemovedElements(false);
		
		// The copy is detached before the original is restored, which reverses doAction's
		// add-then-remove order.
		if (currentAction == MOVE_ACTION.ADD){
			undoAddElement(cachedElement);
		} else{
			undoInsertElement(cachedElement);
		}
		undoRemoveElement(cachedSelectedElement, cachedRemovedElement, cachedIndex);
		
		crsEditor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());		
		crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);
		setDirty(isDirtyAfterUndo);
	}

	
	@Override
	public void redo(){
		Globals.getTraceLog().println(4, "CRS_MoveElementDownAction.redo() - " + toString());
		
		CRS_Editor   crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		// Redo removes the original first and then reattaches the same copy made by doAction, so
		// the subtree is not copied again.
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		processAddedElements(true);
		processRemovedElements(true);

		redoRemoveElement(cachedSelectedElement, cachedRemovedElement);
		
		if (currentAction == MOVE_ACTION.ADD){
			redoAddElement(cachedTargetElement, cachedElement);
		} else{
			redoInsertElement(cachedTargetElement, cachedElement);
		}
		
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		// Selects the first child of the copy, as doAction does in its non-expanded case.
		crsEditor.getRulesPane().setSelectedElement((CRS_GraphElement) cachedElement.getChildren().get(0), cachedRuleBlockReference);
		setDirty(isDirtyAfterRedo);
	}
	

	@Override
	protected boolean doAction() {
		CRS_Editor   crsEditor            = Admin_MainWindow.getACInstance().getCRSEditor();
		CRS_GraphElement selectedElement  = crsEditor.getRulesPane().getSelectedElement();
		CRS_RuleBlockReference selectedRuleBlockReference = crsEditor.getRulesPane().getSelectedRuleBlockReference();
		CRS_GraphElement parentElement    = CRS_Helper.getParentNode(selectedElement);
		CRS_RuleBlockReference tempRuleBlockReference = selectedRuleBlockReference;
		int               indexElement    = CRS_Helper.getChildPosition(selectedElement);
		int               numberOfNodes = 1;
		// lastNode is the parent's final child; if the selection is that child, there is nothing
		// below it.
		CRS_GraphElement lastNode         = CRS_Helper.getChildNode(parentElement, parentElement.getChildren().size() - 1);
		if (lastNode instanceof CRS_Result || lastNode instanceof CRS_Decision) {
			numberOfNodes = 1;
        }
		// the last element cannot move further down
		if (lastNode == selectedElement) {
			return false;
		}

		// Example: with 4 children, a position of 3 gives 4 - 3 = 1 and so ADD, while a position
		// of 2 gives 2 and so INSERT.
		if ((parentElement.getChildren().size() - indexElement) == numberOfNodes) {
			currentAction = MOVE_ACTION.ADD;
		} else {
			currentAction = MOVE_ACTION.INSERT;
		}

		// The move works on a copy of the whole subtree; the original stays in place until the
		// copy is attached, then is removed.
		CRS_GraphElement element   = copyElementTree(selectedElement);

		if (currentAction == MOVE_ACTION.ADD){
			cachedElement = addElement(parentElement, element);	
			processElementTreeAdd(element);
		} else{
			// For INSERT the target becomes the sibling at indexElement + 1, and this reassigned
			// value is what cachedTargetElement keeps for redo.
			parentElement = CRS_Helper.getChildNode(parentElement, indexElement + 1);
			cachedElement = insertElement(parentElement, selectedRuleBlockReference, element, selectedRuleBlockReference);
			processElementTreeAdd(element);
		}
		
		cachedRuleBlockReference = tempRuleBlockReference; 
		// removeElement returns the index as element 0 and the container as element 1;
		// undoRemoveElement needs both.
		Object[] temp = removeElement(selectedElement, selectedRuleBlockReference);
		cachedIndex   = (Integer)temp[0];
		cachedRemovedElement = (CRS_GraphElement)temp[1];
		processElementTreeRemove(selectedElement);
		cachedSelectedElement = selectedElement;
		cachedTargetElement   = parentElement;
		
		// Elements handled during the move leave the manager's unprocessed set and newly
		// unprocessed ones join it; undo applies the inverse.
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);

		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		CRS_GraphElement childNode = (CRS_GraphElement) cachedElement.getChildren().get(0);
		// When the copy's first child is an expanded rule block reference, the selection goes to
		// the first child inside its rule block, with the copied element passed as the reference.
		if (childNode.isExpanded() && childNode  instanceof CRS_RuleBlockReference) {
			crsEditor.getRulesPane().setSelectedElement((CRS_GraphElement)((CRS_RuleBlockReference)childNode).getRuleBlock().getChildren().get(0), (CRS_RuleBlockReference) element);
		} else {
			crsEditor.getRulesPane().setSelectedElement(childNode, cachedRuleBlockReference);
		}
		
		return true;
	}

	
	@Override
	protected CRS_UndoableGraphAction copy(){
		// Only the fields declared here are set directly; copyFields fills in the inherited state
		// and returns the action.
		CRS_MoveElementDownAction action = new CRS_MoveElementDownAction();
	
		action.cachedIndex             = this.cachedIndex;
		action.cachedRemovedElement    = this.cachedRemovedElement;
		action.cachedTargetElement     = this.cachedTargetElement;
		action.currentAction           = this.currentAction;
		return super.copyFields(action);
	}

	
	@Override
	protected Object[] removeElement(CRS_GraphElement graphElement, CRS_RuleBlockReference ruleBlockReference) {
		if (!graphElement.isStartOfRuleBlock()) {
			return super.removeElement(graphElement, ruleBlockReference);
		}
		Object[]        result        = new Object[2];
		CRS_Editor      crsEditor     = Admin_MainWindow.getACInstance().getCRSEditor();
		CRS_GraphElement parentNode    = graphElement.getParent();
		CRS_Link         link          = new CRS_Link(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), false);
		
		result[0] = CRS_Helper.getChildPosition(graphElement) - 1;
		result[1] = parentNode;
		// The element is added to a fresh link's children before it is detached from its parent,
		// and fixAndPath is then applied to the parent.
		link.getChildren().add(graphElement);
		parentNode.removeChild(graphElement);
	
		
		CRS_DragElementAction.fixAndPath(parentNode);	
		
		return result;
	}

	
	@Override
	protected void redoRemoveElement(CRS_GraphElement graphElement, CRS_GraphElement sourceNode, boolean deleteRelationCell) {
		if (!graphElement.isStartOfRuleBlock()) {
			super.redoRemoveElement(graphElement, sourceNode, deleteRelationCell);
			return;
		}
		sourceNode.removeChild(graphElement);
		CRS_DragElementAction.fixAndPath(sourceNode);		
	}
}
