/*
 * Moves the selected rules-tree element one step up by inserting a copy of its subtree relative to
 * the node two positions before it and then removing the original. doAction records the target
 * node, the copy, the original, its index and its former container, and updates the graph element
 * manager's unprocessed set. undo and redo replay these cached values and then rebuild the rules
 * pane and reselect. Unlike the down move, there is a single placement mode and doAction returns
 * true without a boundary check.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_MoveElementUpAction extends CRS_UndoableGraphAction {

	/**
	 * Container reported by removeElement, where undo reinserts the original.
	 */
	private CRS_GraphElement cachedRemovedElement = null;
	/**
	 * Index reported by removeElement, used to restore the original.
	 */
	private int              cachedIndex          = 0;
	/**
	 * Node two positions before the selected element, used as the insert target by doAction and
	 * redo.
	 */
	private CRS_GraphElement cachedTargetElement  = null;
	
	
	@Override
	public void undo() {
		Globals.getTraceLog().println(4, "CRS_MoveElementUpAction.undo() - " + toString());
		
		CRS_Editor   crsEditor            = Admin_MainWindow.getACInstance().getCRSEditor();

		// Processed elements return to the unprocessed set before the tree changes and the
		// unprocessed ones are removed afterwards, inverting doAction's manager update.
		crsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);
		processAddedElements(false);
		processRemovedElements(false);
		
		// Here the original is restored before the copy is removed, the opposite order to the down
		// move's undo.
		undoRemoveElement(cachedSelectedElement, cachedRemovedElement, cachedIndex);
		undoInsertElement(cachedElement);
		
		crsEditor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());		
		// After undo the restored original is selected, as down-move undo also does.
		crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);
		setDirty(isDirtyAfterUndo);
	}

	
	@Override
	public void redo(){
		Globals.getTraceLog().println(4, "CRS_MoveElementUpAction.redo() - " + toString());

		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		// Redo detaches the original and reinserts the existing copy at the cached target, without
		// copying the subtree again.
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		processAddedElements(true);
		processRemovedElements(true);
	
		redoRemoveElement(cachedSelectedElement, cachedRemovedElement);
		redoInsertElement(cachedTargetElement, cachedElement);
		
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		// Selects the copy's first child, matching doAction's non-expanded case.
		crsEditor.getRulesPane().setSelectedElement((CRS_GraphElement) cachedElement.getChildren().get(0), cachedRuleBlockReference);
		setDirty(isDirtyAfterRedo);
	}
	

	@Override
	protected boolean doAction() {
		CRS_Editor   crsEditor            = Admin_MainWindow.getACInstance().getCRSEditor();
		CRS_GraphElement selectedElement  = crsEditor.getRulesPane().getSelectedElement();
		CRS_RuleBlockReference selectedRuleBlockReference = crsEditor.getRulesPane().getSelectedRuleBlockReference();
    	
    	// Example: a selected position of 5 gives the sibling at position 3 as the target, counted
    	// in the same numbering that CRS_Helper uses.
    	cachedTargetElement               = CRS_Helper.getChildNode(CRS_Helper.getParentNode(selectedElement), CRS_Helper.getChildPosition(selectedElement) - 2);
    	CRS_GraphElement element          = copyElementTree(selectedElement);
    	
    	// The copy is placed before the original is removed, as in the down move; removeElement
    	// then reports where the original was.
    	cachedElement = insertElement(cachedTargetElement, cachedRuleBlockReference, element, selectedRuleBlockReference);
		processElementTreeAdd(element);
		// Element 0 of the result is the index and element 1 the container, both kept for
		// undoRemoveElement.
		Object[] temp = removeElement(selectedElement, selectedRuleBlockReference);
		cachedIndex   = (Integer)temp[0];
		cachedRemovedElement = (CRS_GraphElement)temp[1];
		cachedSelectedElement = selectedElement;
		processElementTreeRemove(selectedElement);
		
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		// If the copy's first child is an expanded rule block reference, the selection moves to
		// the first child of that rule block with the copy as reference; otherwise the child
		// itself is selected.
		CRS_GraphElement childNode = (CRS_GraphElement) cachedElement.getChildren().get(0);
		if (childNode.isExpanded() && childNode  instanceof CRS_RuleBlockReference) {
			crsEditor.getRulesPane().setSelectedElement((CRS_GraphElement)((CRS_RuleBlockReference)childNode).getRuleBlock().getChildren().get(0), (CRS_RuleBlockReference) element);
		} else {
			crsEditor.getRulesPane().setSelectedElement(childNode, cachedRuleBlockReference);
		}
		
		return true;
	}

	
	@Override
	protected CRS_UndoableGraphAction copy(){
		CRS_MoveElementUpAction action = new CRS_MoveElementUpAction();
		
		// Only the fields declared here are set directly; copyFields adds the inherited state.
		action.cachedIndex             = this.cachedIndex;
		action.cachedRemovedElement    = this.cachedRemovedElement;
		action.cachedTargetElement     = this.cachedTargetElement;
		
		return super.copyFields(action);
	}

	
	@Override
	protected Object[] removeElement(CRS_GraphElement graphElement, CRS_RuleBlockReference ruleBlockReference) {
		if (!graphElement.isStartOfRuleBlock()) {
			return super.removeElement(graphElement, ruleBlockReference);
		}
		Object[] result = new Object[2];
		CRS_GraphElement parentNode = CRS_Helper.getParentNode(graphElement);
		int childPosition = CRS_Helper.getChildPosition(graphElement) - 1;
		parentNode.removeChild(graphElement);
		result[0] = childPosition;
		result[1] = parentNode;
		return result;
	}
	

	@Override
	protected void redoRemoveElement(CRS_GraphElement graphElement, CRS_GraphElement sourceNode, boolean deleteRelationCell) {
		if (!(sourceNode instanceof CRS_RuleBlock)) {
			super.redoRemoveElement(graphElement, sourceNode, deleteRelationCell);
			return;
		}
		sourceNode.removeChild(graphElement);
	}

}
