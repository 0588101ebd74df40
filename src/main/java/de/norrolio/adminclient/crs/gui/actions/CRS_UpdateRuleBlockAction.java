package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.signplus.client.utils.Globals;

/**
 * An action to update an existing {@link CRS_RuleBlock} in the CRS Rule Editor.
 */
public class CRS_UpdateRuleBlockAction extends CRS_UndoableGraphAction {

	/**
	 * original is a clone of current taken at construction, so undo can restore it after update()
	 * has changed current.
	 */
	private CRS_RuleBlock original = null;
	private CRS_RuleBlock current = null;
	private CRS_RuleBlock update = null;

	/**
	 * Creates a new {@code CRS_UpdateRuleBlockAction}.
	 * 
	 * @param current
	 *            the {@link CRS_RuleBlock} to update
	 * @param update
	 *            the updated {@link CRS_RuleBlock} - containing the new values
	 */
	public CRS_UpdateRuleBlockAction(CRS_RuleBlock current, CRS_RuleBlock update) {
		this.current = current;
		this.original = (CRS_RuleBlock) current.clone();
		this.update = update;
	}

	/**
	 * Calls the {@link CRS_RuleBlock#update(CRS_RuleBlock)} method again with
	 * the {@link CRS_RuleBlock} containing the original values.
	 */
	public void undo() {
		Globals.getTraceLog().println(4, "CRS_UpdateRuleBlockAction.undo() - entering method with " + this.toString());
		this.current.update(original);
		this.setDirty(this.isDirtyAfterUndo);
	}

	/**
	 * Calls the {@link CRS_RuleBlock#update(CRS_RuleBlock)} method again with
	 * the {@link CRS_RuleBlock} containing the updated values.
	 */
	public void redo() {
		Globals.getTraceLog().println(4, "CRS_UpdateRuleBlockAction.redo() - entering method with " + this.toString());
		this.current.update(update);
		this.setDirty(this.isDirtyAfterRedo);
	}

	/**
	 * Updates the current {@link CRS_RuleBlock} by calling its
	 * {@link CRS_RuleBlock#update(CRS_RuleBlock)} method with the updated
	 * {@link CRS_RuleBlock}.
	 */
	protected boolean doAction() {
		// doAction leaves the dirty flag alone, while undo and redo set it explicitly.
		this.current.update(update);
		return true;
	}

	protected CRS_UndoableGraphAction copy() {
		// Passing original as current makes the constructor clone original again. current is then
		// overwritten so the copy updates the same live block.
		CRS_UpdateRuleBlockAction aCopy = new CRS_UpdateRuleBlockAction(this.original, this.update);
		aCopy.current = this.current;
		this.copyFields(aCopy);
		return aCopy;
	}
}
