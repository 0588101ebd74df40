/*
 * Removes the selected condition from the rules graph, and supports undo and redo. If the
 * condition hangs under a CRS_Link, the whole link is taken out of the enclosing element.
 * Otherwise the condition alone is detached from its parent. doAction records the parent in
 * cachedElement and the position in cachedIndex. undo reinserts at that position and resets the
 * and-path flags of all siblings. redo repeats the removal using the state that doAction cached,
 * so doAction must run before either of them.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.List;

public class CRS_RemoveScenarioAction extends CRS_UndoableGraphAction {

	/**
	 * Position the removed link or condition had in its parent's child list. doAction sets it,
	 * undo reinserts there, and redo reads it again for the and-path handover.
	 */
	private int cachedIndex = 0;

	@Override
	public boolean doAction() {
		try {
			CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
			// The selection must be a CRS_Condition. Otherwise the cast fails and the catch block
			// logs it before anything is changed.
			CRS_GraphElement graphElement = (CRS_GraphElement) crsEditor.getRulesPane().getSelectedElement();
			this.cachedSelectedElement = graphElement;
			CRS_Condition condition = (CRS_Condition) graphElement;
			CRS_RuleBlockReference ruleBlockReference = (CRS_RuleBlockReference) crsEditor.getRulesPane()
					.getSelectedRuleBlockReference();
			CRS_GraphElement parent;
			List<CRS_GraphElement> children;

			// With a link wrapper, the link is what sits in the parent's child list, so its index
			// is recorded and the link is removed. The siblings left behind are then checked for a
			// valid first entry.
			if (condition.getParent() instanceof CRS_Link) {
				parent = CRS_Helper.getParentElement(condition, ruleBlockReference);
				this.cachedIndex = parent.getChildren().indexOf(condition.getParent());
				parent.removeChild(condition.getParent());
				children = parent.getChildren();
			} else {
				// Without a link, only the condition is detached, and its own children are the
				// list checked below.
				parent = condition.getParent();
				this.cachedIndex = parent.getChildren().indexOf(condition);
				parent.removeChild(condition);
				children = condition.getChildren();

				// The sibling that moved into the freed slot inherits the removed condition's
				// and-path flag. For example, with children [A, C, B] and C at index 1, removing C
				// leaves [A, B], and B takes C's flag.
				if (parent.getChildren().size() > this.cachedIndex) {
					CRS_GraphElement conditionAtIndex = parent.getChildren().get(this.cachedIndex);
					if (conditionAtIndex != null)
						conditionAtIndex.setAndPath(condition.isAndPath());
				}
			}

			// An empty list has no first entry to adjust, so nothing is changed in that case.
			if (!children.isEmpty() && !(children.get(0) instanceof CRS_Result)) {
				// A first entry that is not an and-path must be a CRS_Link, because of the cast
				// below. It and its first child are switched to and-path.
				if (!children.get(0).isAndPath()) {
					CRS_Link linkWithRedRule = (CRS_Link) children.get(0);
					linkWithRedRule.setAndPath(true);
					linkWithRedRule.getChildren().get(0).setAndPath(true);
				}
			}

			this.cachedElement = parent;

			// When the parent is itself a rule block reference, selection is made without a
			// reference. Undo and redo reuse this cached value.
			if (parent instanceof CRS_RuleBlockReference) {
				this.cachedRuleBlockReference = null;
			} else {
				this.cachedRuleBlockReference = ruleBlockReference;
			}
			processElementTreeRemove(condition);
			crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
			crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
			crsEditor.getRulesPane().setSelectedElement(parent, this.cachedRuleBlockReference);
		} catch (Exception ex) {
			Globals.getTraceLog().println(1, "CRS_RemoveScenarioAction.doAction() - an ERROR occured: ", ex);
		}
		return true;
	}

	@Override
	public void undo() {
		Globals.getTraceLog().println(4, "CRS_RemoveScenarioAction.undo() - " + this.toString());
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		crsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);
		processRemovedElements(false);

		// Under a CRS_RuleBlock the condition itself is put back at cachedIndex. In other cases
		// the condition's current parent is reinserted.
		if (this.cachedElement instanceof CRS_RuleBlock) {
			this.cachedSelectedElement.setParent(this.cachedElement, this.cachedIndex);
		} else {
			this.cachedSelectedElement.getParent().setParent(this.cachedElement, this.cachedIndex);
		}

		// After reinsertion the first child and its first child become and-path. Every later child
		// becomes non-and-path, and so does the first child of each later CRS_Link.
		int i = 0;
		for (CRS_GraphElement element : this.cachedElement.getChildren()) {
			if (i == 0) {
				element.setAndPath(true);

				if (element.getChildren().size() > 0)
					element.getChildren().get(0).setAndPath(true);
			} else {
				element.setAndPath(false);

				if (element instanceof CRS_Link) {
					if (element.getChildren().size() > 0) {
						element.getChildren().get(0).setAndPath(false);
					}
				}
			}
			i++;
		}

		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		crsEditor.getRulesPane().setSelectedElement(this.cachedSelectedElement, this.cachedRuleBlockReference);
		setDirty(this.isDirtyAfterUndo);
	}

	@Override
	public void redo() {
		Globals.getTraceLog().println(4, "CRS_RemoveScenarioAction.redo() - " + this.toString());

		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		processRemovedElements(true);

		CRS_GraphElement parent;
		List<CRS_GraphElement> children;
		CRS_Condition condition = (CRS_Condition) this.cachedSelectedElement;

		// Mirrors doAction, but it does not recompute cachedIndex and uses the cached rule block
		// reference instead of the current selection.
		if (condition.getParent() instanceof CRS_Link) {
			parent = CRS_Helper.getParentElement(condition, this.cachedRuleBlockReference);
			parent.removeChild(condition.getParent());
			children = parent.getChildren();
		} else {
			parent = condition.getParent();
			parent.removeChild(condition);
			children = condition.getChildren();

			if (parent.getChildren().size() > this.cachedIndex) {
				CRS_GraphElement conditionAtIndex = parent.getChildren().get(this.cachedIndex);
				if (conditionAtIndex != null)
					conditionAtIndex.setAndPath(condition.isAndPath());
			}
		}

		if (!children.isEmpty() && !(children.get(0) instanceof CRS_Result)) {
			if (!children.get(0).isAndPath()) {
				CRS_Link linkWithRedRule = (CRS_Link) children.get(0);
				linkWithRedRule.setAndPath(true);
				linkWithRedRule.getChildren().get(0).setAndPath(true);
			}
		}

		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		crsEditor.getRulesPane().setSelectedElement(this.cachedElement, this.cachedRuleBlockReference);
		setDirty(this.isDirtyAfterRedo);
	}

	@Override
	protected CRS_UndoableGraphAction copy() {
		CRS_RemoveScenarioAction aCopy = new CRS_RemoveScenarioAction();
		// The index is copied explicitly, because copyFields handles only the inherited cached
		// fields.
		aCopy.cachedIndex = this.cachedIndex;
		return super.copyFields(aCopy);
	}
}
