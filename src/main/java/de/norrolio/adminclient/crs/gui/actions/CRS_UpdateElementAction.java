package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

/**
 * An action to update an existing {@link CRS_GraphElement} in the CRS Rule
 * Editor.
 */
public class CRS_UpdateElementAction extends CRS_UndoableGraphAction {

	private CRS_GraphElement original = null;
	private CRS_RuleBlockReference originalRuleBlockReference = null;
	private CRS_GraphElement current = null;
	private CRS_RuleBlockReference currentRuleBlockReference = null;

	private CRS_GraphElement update = null;
	private CRS_RuleBlockReference updateRuleBlockReference = null;

	/**
	 * Protected constructor only for cloning.
	 */
	protected CRS_UpdateElementAction() {
	}

	/**
	 * Creates a new {@code CRS_UpdateElementAction}.
	 * 
	 * @param current
	 *            the {@link CRS_GraphElement} to update
	 * @param currentRuleBlockReference
	 *            the {@link CRS_RuleBlockReference} of the element to update
	 * @param update
	 *            the updated {@link CRS_GraphElement} - containing the new
	 *            values
	 * @param updateRuleBlockReference
	 *            the {@link CRS_RuleBlockReference} of the updated element
	 */
	public CRS_UpdateElementAction(CRS_GraphElement current, CRS_RuleBlockReference currentRuleBlockReference,
			CRS_GraphElement update, CRS_RuleBlockReference updateRuleBlockReference) {
		// Deep clone taken before any change so that undo can restore the values even though
		// current is later mutated in place.
		this.original = current.deepClone();
		if (currentRuleBlockReference != null)
			this.originalRuleBlockReference = (CRS_RuleBlockReference) currentRuleBlockReference.clone();
		this.current = current;
		this.currentRuleBlockReference = currentRuleBlockReference;
		this.update = update;
		this.updateRuleBlockReference = updateRuleBlockReference;
	}

	/**
	 * Updates the current {@link CRS_GraphElement} by calling its
	 * {@link CRS_GraphElement#update(CRS_GraphElement)} method with the updated
	 * {@link CRS_GraphElement}.
	 */
	public boolean doAction() {
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		// Mutates current in place, so any holder of that reference sees the new values.
		this.current.update(update);
		// Only the remembered reference is switched; the graph is not moved.
		this.currentRuleBlockReference = this.updateRuleBlockReference;
		processRemovedElements(true);
		processAddedElements(true);
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		return true;
	}

	/**
	 * Calls the {@link CRS_GraphElement#update(CRS_GraphElement)} method again
	 * with the {@link CRS_GraphElement} containing the original values.
	 */
	public void undo() {
		Globals.getTraceLog().println(4, "CRS_UpdateElementAction.undo() - entering method with " + this.toString());
		this.current.update(original);
		this.currentRuleBlockReference = this.originalRuleBlockReference;

		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		// Undo runs the added/removed processing in the reverse order of doAction and redo.
		processAddedElements(false);
		processRemovedElements(false);
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);

		// Unlike doAction, undo and redo refresh the selection and the element style in the pane.
		crsEditor.getRulesPane().setSelectedElement(this.cachedSelectedElement, this.cachedRuleBlockReference);
		crsEditor.getRulesPane().updateStyle(current, this.currentRuleBlockReference);

		setDirty(this.isDirtyAfterUndo);
		Globals.getTraceLog().println(4, "CRS_UpdateElementAction.undo() - finished method with " + this.toString());
	}

	/**
	 * Calls the {@link CRS_GraphElement#update(CRS_GraphElement)} method again
	 * with the {@link CRS_GraphElement} containing the updated values.
	 */
	public void redo() {
		Globals.getTraceLog().println(4, "CRS_UpdateElementAction.redo() - entering method with " + this.toString());

		this.current.update(update);
		this.currentRuleBlockReference = this.updateRuleBlockReference;

		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		processRemovedElements(true);
		processAddedElements(true);
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);

		crsEditor.getRulesPane().setSelectedElement(this.cachedSelectedElement, this.cachedRuleBlockReference);
		crsEditor.getRulesPane().updateStyle(current, this.currentRuleBlockReference);

		setDirty(this.isDirtyAfterRedo);
		Globals.getTraceLog().println(4, "CRS_UpdateElementAction.redo() - finished method with " + this.toString());
	}

	@Override
	protected CRS_UndoableGraphAction copy() {
		CRS_UpdateElementAction aCopy = new CRS_UpdateElementAction();
		// original and update are shared with the copy, not cloned again.
		aCopy.original = this.original;
		aCopy.originalRuleBlockReference = this.originalRuleBlockReference;
		aCopy.current = this.current;
		aCopy.currentRuleBlockReference = this.currentRuleBlockReference;
		aCopy.update = this.update;
		aCopy.updateRuleBlockReference = this.updateRuleBlockReference;
		return super.copyFields(aCopy);
	}

	public String toString() {
		StringBuffer result = new StringBuffer(super.toString());
		result.append(", original=" + this.original);
		result.append(", originalRBR=" + this.originalRuleBlockReference);
		result.append(", current=" + this.current);
		result.append(", currentRBR=" + this.currentRuleBlockReference);
		result.append(", update=" + this.update);
		result.append(", updateRBR=" + this.updateRuleBlockReference);
		return result.toString();
	}
}
