package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Constant;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResultVariable;
import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_ResetPoint;
import de.norrolio.adminclient.crs.businessmodel.CRS_RiskIndicator;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.utils.Globals;

import java.util.List;
import java.util.Map;

/**
 * An {@link CRS_UndoableGraphAction} to execute a settings update including
 * references between all elements of a {@link CRS_Rule}.
 */
public class CRS_UpdateSettingsAction extends CRS_UndoableGraphAction {

	private CRS_Workspace workspace = null;

	private CRS_GraphElement originalRule = null;
	private CRS_GraphElement updatedRule = null;
	private CRS_GraphElement currentRule = null;

	private List<CRS_RiskIndicator> originalVariables = null;
	private List<CRS_RiskIndicator> updatedVariables = null;

	private Map<String, List<CRS_Queue>> originalQueues = null;
	private Map<String, List<CRS_Queue>> updatedQueues = null;

	private List<CRS_Constant> originalConstants = null;
	private List<CRS_Constant> updatedConstants = null;

	private List<CRS_InterimResultVariable> originalInterimResults = null;
	private List<CRS_InterimResultVariable> updatedInterimResults = null;

	private List<CRS_ResetPoint> originalResetPoints = null;
	private List<CRS_ResetPoint> updatedResetPoints = null;

	/**
	 * Default constructor just for cloning.
	 */
	protected CRS_UpdateSettingsAction() {
		super();
	}

	/**
	 * Create a new {@code CRS_UpdateSettingsAction}.
	 * 
	 * @param workspace
	 *            the {@link CRS_Workspace} containing the current rule
	 * @param currentRule
	 *            the {@link CRS_Rule} to update
	 * @param updatedRule
	 *            the updated {@link CRS_Rule}
	 * @param currentVariables
	 *            {@link List} of {@link CRS_RiskIndicator}s of the current
	 *            {@code CRS_Rule}
	 * @param updatedVariables
	 *            List of {@link CRS_RiskIndicator}s of the updated
	 *            {@code CRS_Rule}
	 * @param currentQueues
	 *            {@link Map} with {@link String} keys and {@link List}s of
	 *            {@link CRS_Queue}s of the current {@code CRS_Rule} as values
	 * @param updatedQueues
	 *            Map with String keys and Lists of {@link CRS_Queue}s of the
	 *            updated {@code CRS_Rule} as values
	 * @param currentConstants
	 *            List of {@link CRS_Constant}s of the current {@code CRS_Rule}
	 * @param updatedConstants
	 *            List of {@link CRS_Constant}s of the updated {@code CRS_Rule}
	 * @param currentResetPoints
	 *            List of {@link CRS_ResetPoint}s of the current {@code
	 *            CRS_Rule}
	 * @param updatedResetPoints
	 *            List of {@link CRS_ResetPoint}s of the updated {@code
	 *            CRS_Rule}
	 * @param currentInterimResults
	 *            List of {@link CRS_InterimResultVariable}s of the current
	 *            {@code CRS_Rule}
	 * @param updatedInterimResults
	 *            List of {@link CRS_InterimResultVariable}s of the updated
	 *            {@code CRS_Rule}
	 */
	public CRS_UpdateSettingsAction(CRS_Workspace workspace, CRS_Rule currentRule, CRS_Rule updatedRule,
			List<CRS_RiskIndicator> currentVariables, List<CRS_RiskIndicator> updatedVariables,
			Map<String, List<CRS_Queue>> currentQueues, Map<String, List<CRS_Queue>> updatedQueues,
			List<CRS_Constant> currentConstants, List<CRS_Constant> updatedConstants,
			List<CRS_ResetPoint> currentResetPoints, List<CRS_ResetPoint> updatedResetPoints,
			List<CRS_InterimResultVariable> currentInterimResults,
			List<CRS_InterimResultVariable> updatedInterimResults) {
		this.workspace = workspace;
		// Every original value is cloned up front. The later update calls change the live objects,
		// and without these snapshots undo would restore the edited state.
		this.originalRule = currentRule.deepClone();
		this.currentRule = currentRule;
		this.updatedRule = updatedRule;

		this.originalVariables = CRS_Helper.cloneRiskIndicators(currentVariables);
		this.updatedVariables = updatedVariables;

		// Queues must be cloned before reset points, because the reset point clones are tied to
		// the cloned "ALL" queue list.
		this.originalQueues = CRS_Helper.cloneQueues(currentQueues);
		this.updatedQueues = updatedQueues;

		this.originalConstants = CRS_Helper.cloneConstants(currentConstants);
		this.updatedConstants = updatedConstants;

		// Throws NullPointerException if currentQueues has no "ALL" entry.
		this.originalResetPoints = CRS_Helper.cloneResetPoints(currentResetPoints, this.originalQueues.get("ALL"));
		this.updatedResetPoints = updatedResetPoints;

		this.originalInterimResults = CRS_Helper.cloneInterimResults(currentInterimResults);
		this.updatedInterimResults = updatedInterimResults;
	}

	@Override
	public boolean doAction() {
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		// The rule and all rules-data collections are replaced together, so the references between
		// them stay consistent.
		this.currentRule.update(updatedRule);
		this.workspace.getCurrentRulesData().updateRiskIndicators(updatedVariables);
		this.workspace.getCurrentRulesData().updateQueues(updatedQueues);
		this.workspace.getCurrentRulesData().updateConstants(updatedConstants);
		this.workspace.getCurrentRulesData().updateResetPoints(updatedResetPoints);
		this.workspace.getCurrentRulesData().updateInterimResultVariables(updatedInterimResults);
		// Added elements are processed before removed ones both here and in undo, unlike
		// CRS_UpdateElementAction.
		processAddedElements(true);
		processRemovedElements(true);
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		// Triggers a refresh of the details view. Undo and redo do not raise this event; they only
		// reselect the element.
		EventHandler.getInstance().changeState(EAdmin_EventId.CRS_REFRESH_DETAILS.intValue(), true, true);
		return true;
	}

	@Override
	public void undo() {
		Globals.getTraceLog().println(4, "CRS_UpdateSettingsAction.undo() - entering method with " + this.toString());
		// Restores from the snapshots taken in the constructor. Because the same snapshot objects
		// are passed again, repeated undo/redo cycles reuse them.
		this.currentRule.update(this.originalRule);
		this.workspace.getCurrentRulesData().updateRiskIndicators(this.originalVariables);
		this.workspace.getCurrentRulesData().updateQueues(this.originalQueues);
		this.workspace.getCurrentRulesData().updateConstants(this.originalConstants);
		this.workspace.getCurrentRulesData().updateResetPoints(this.originalResetPoints);
		this.workspace.getCurrentRulesData().updateInterimResultVariables(this.originalInterimResults);

		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		processAddedElements(false);
		processRemovedElements(false);
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);

		crsEditor.getRulesPane().setSelectedElement(this.cachedSelectedElement, this.cachedRuleBlockReference);

		this.setDirty(this.isDirtyAfterUndo);
	}

	@Override
	public void redo() {
		Globals.getTraceLog().println(4, "CRS_UpdateSettingsAction.redo() - entering method with " + this.toString());
		this.currentRule.update(this.updatedRule);
		this.workspace.getCurrentRulesData().updateRiskIndicators(this.updatedVariables);
		this.workspace.getCurrentRulesData().updateQueues(this.updatedQueues);
		this.workspace.getCurrentRulesData().updateConstants(this.updatedConstants);
		this.workspace.getCurrentRulesData().updateResetPoints(this.updatedResetPoints);
		this.workspace.getCurrentRulesData().updateInterimResultVariables(this.updatedInterimResults);

		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

		processAddedElements(true);
		processRemovedElements(true);
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);

		crsEditor.getRulesPane().setSelectedElement(this.cachedSelectedElement, this.cachedRuleBlockReference);

		this.setDirty(this.isDirtyAfterRedo);
	}

	/**
	 * Returns a copy of this {@code CRS_UpdateSettingsAction}.
	 */
	@Override
	protected CRS_UndoableGraphAction copy() {
		// All lists, maps and rule clones are shared between this action and its copy, not
		// duplicated.
		CRS_UpdateSettingsAction aCopy = new CRS_UpdateSettingsAction();
		aCopy.workspace = this.workspace;
		aCopy.originalRule = this.originalRule;
		aCopy.updatedRule = this.updatedRule;
		aCopy.currentRule = this.currentRule;
		aCopy.originalConstants = this.originalConstants;
		aCopy.updatedConstants = this.updatedConstants;
		aCopy.originalQueues = this.originalQueues;
		aCopy.updatedQueues = this.updatedQueues;
		aCopy.originalResetPoints = this.originalResetPoints;
		aCopy.updatedResetPoints = this.updatedResetPoints;
		aCopy.originalVariables = this.originalVariables;
		aCopy.updatedVariables = this.updatedVariables;
		aCopy.originalInterimResults = this.originalInterimResults;
		aCopy.updatedInterimResults = this.updatedInterimResults;
		return super.copyFields(aCopy);
	}
}
