/*
 * Replaces a selected rule block reference with editable copies of the referenced block's
 * children. Each copy is wrapped in a new CRS_Link and inserted into the grandparent. doAction
 * removes the reference's parent and builds the links. It keeps the removed parent in
 * cachedElement and the links in cachedRuleBlockElementsClones. undo removes those links and
 * reinserts the parent where the first link was. redo removes the parent again and reinserts the
 * same link objects, so no new copies are made after doAction.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.List;

public class CRS_UnbindRuleBlockReferenceAction extends CRS_UndoableGraphAction {

	/**
	 * The new links in insertion order. It stays null when doAction returns early, which turns
	 * undo and redo into no-ops.
	 */
	private List<CRS_GraphElement> cachedRuleBlockElementsClones = null;

	public void undo() {
		Globals.getTraceLog().println(4, "CRS_UnbindRuleBlockReferenceAction.undo() - " + this.toString());
		if (this.cachedRuleBlockElementsClones == null) {
			return;
		}
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		CRS_GraphElement parent = this.cachedRuleBlockElementsClones.get(0).getParent();
		// The reinsertion index comes from the first link's position, minus one, using the same
		// offset that doAction and redo apply to getChildPosition.
		int index = parent.getChildPosition(this.cachedRuleBlockElementsClones.get(0)) - 1;

		cachedRuleBlockElementsClones.forEach(clone -> parent.removeChild(clone));
		// The links are removed first and then the original parent is reattached.
		this.cachedElement.setParent(parent, index);

		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		crsEditor.getRulesPane().setSelectedElement(this.cachedSelectedElement, null);
		setDirty(this.isDirtyAfterUndo);
	}

	public void redo() {
		Globals.getTraceLog().println(4, "CRS_UnbindRuleBlockReferenceAction.redo() - " + this.toString());
		if (this.cachedRuleBlockElementsClones == null) {
			return;
		}
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		// The links are reinserted one after another from this index, so they keep the order the
		// referenced block's children had.
		CRS_GraphElement parent = this.cachedElement.getParent();
		int index = parent.getChildPosition(this.cachedElement) - 1;
		parent.removeChild(this.cachedElement);

		for (CRS_GraphElement child : this.cachedRuleBlockElementsClones) {
			child.setParent(parent, index++);
		}

		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		setDirty(this.isDirtyAfterRedo);
	}

	protected boolean doAction() {
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		CRS_RuleBlockReference ruleBlockReference = (CRS_RuleBlockReference) crsEditor.getRulesPane()
				.getSelectedElement();

		CRS_GraphElement parent = ruleBlockReference.getParent();
		this.cachedElement = parent;
		this.cachedSelectedElement = ruleBlockReference;
		CRS_GraphElement grandparent = parent.getParent();
		// This index is read before the empty check but is only used when links are created.
		int index = grandparent.getChildPosition(ruleBlockReference) - 1;

		// A referenced block without children leaves the graph unchanged and returns false.
		if (ruleBlockReference.getRuleBlock().getChildren().isEmpty()) {
			return false;
		}
		grandparent.removeChild(parent);

		CRS_GraphElement link;
		this.cachedRuleBlockElementsClones = new ArrayList<CRS_GraphElement>();
		for (CRS_GraphElement ruleBlock : ruleBlockReference.getRuleBlock().getChildren()) {
			// The link's and-path flag is true only when it is inserted at index 0. Since index
			// grows each pass, at most the first link gets it.
			link = new CRS_Link(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), index == 0);
			CRS_GraphElement ruleBlockClone = (CRS_GraphElement) ruleBlock.copy();
			// The copied descendants are attached to the clone before the clone is expanded and
			// hung under its link.
			for (CRS_GraphElement grandChild : copyChildren(ruleBlockClone, ruleBlock.getChildren())) {
				grandChild.setParent(ruleBlockClone);
			}
			ruleBlockClone.setExpanded(true);
			ruleBlockClone.setParent(link);
			this.cachedRuleBlockElementsClones.add(link);
			// The link is cached before insertion, so the first cached entry is always the first
			// inserted link.
			link.setParent(grandparent, index++);
		}

		// The referenced rule block has at least one child here, so at least one link was created.
		CRS_GraphElement workToGetChild = this.cachedRuleBlockElementsClones.get(0);
		CRS_GraphElement childOfRuleBlock = workToGetChild.getChildren().get(0);
		// The first clone takes over the removed reference's and-path flag, so the replaced
		// position keeps its logic.
		childOfRuleBlock.setAndPath(ruleBlockReference.isAndPath());

		processElementTreeRemove(ruleBlockReference);

		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		crsEditor.getRulesPane().setSelectedElement(childOfRuleBlock, null);

		return true;
	}

	/**
	 * Copies each child recursively, attaching every copy to its cloned parent. Only the top-level
	 * copies are returned, while deeper copies are reachable through their parents.
	 */
	private List<CRS_GraphElement> copyChildren(CRS_GraphElement parentClone, List<CRS_GraphElement> children) {
		List<CRS_GraphElement> clones = new ArrayList<CRS_GraphElement>();

		for (CRS_GraphElement child : children) {
			CRS_GraphElement clone = (CRS_GraphElement) child.copy();
			if (!child.getChildren().isEmpty()) {
				copyChildren(clone, child.getChildren());
			}
			clone.setParent(parentClone);
			clones.add(clone);
		}
		return clones;
	}

	@Override
	protected CRS_UndoableGraphAction copy() {
		CRS_UnbindRuleBlockReferenceAction aCopy = new CRS_UnbindRuleBlockReferenceAction();
		// The copy holds the same list object, so both actions move the same link instances.
		aCopy.cachedRuleBlockElementsClones = cachedRuleBlockElementsClones;
		copyFields(aCopy);
		return aCopy;
	}

}
