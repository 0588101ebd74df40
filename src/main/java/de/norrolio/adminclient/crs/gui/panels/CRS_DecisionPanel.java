/*
 * Provides a Swing panel for editing one decision element of a rule graph: its id, comment, score
 * and weighting, with nested panels for result targets and interim results. setData loads a
 * decision into the fields while the working flag holds back listener-driven updates. Later edits
 * reach updateDecision through the document and action listeners. The add, update and remove
 * methods for results and interim results follow the same pattern: deep-clone the decision, change
 * the clone, record queue or variable usage links on a CRS_UpdateElementAction, and run the action
 * only when compareWith reports a difference. setData must run before any edit path, because
 * decision and both lists stay null until then.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_ElementIdGenerator;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResult;
import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.actions.CRS_UpdateElementAction;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;
import de.norrolio.signplus.client.utils.jext.NumberTextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own fields: document events for id, score and comment, action events for the
 * three weighting boxes, and focus events for the id field.
 */
public class CRS_DecisionPanel extends JPanel implements DocumentListener, ActionListener, FocusListener {

	/**
	 * Supplies property lookup through ph, the current rules data for the risk indicators, and the
	 * rules pane that is restyled and reselected after changes.
	 */
	private CRS_Editor editor = null;
	/**
	 * Set for the whole of setData, so the setText calls there do not trigger updateDecision and
	 * record actions for values that were only loaded.
	 */
	private boolean working = false;

	private JPanel dataPane = null;
	private CRS_DecisionTargetsPanel targetsPanel = null;
	private CRS_DecisionInterimResultsPanel interimResultsPanel = null;
	private ExtendedTextField txtId = null;
	private ExtendedTextArea taComment = null;
	private NumberTextField txtScore = null;
	private JCheckBox checkNone = null;
	private JCheckBox checkAmount = null;
	private JCheckBox checkVIP = null;

	/**
	 * Rebuilt by setData from the decision's children; the nested panels get the list itself
	 * through getResults, so add and remove here change what they show.
	 */
	private List<CRS_Result> results = null;
	/**
	 * Holds the shared placeholder whenever the decision has no interim results, so the list is
	 * never empty after setData.
	 */
	private List<CRS_InterimResult> interimResults = null;
	private CRS_Decision decision = null;
	private CRS_RuleBlockReference ruleBlockReference = null;
	/**
	 * A single instance is created once and reused, so the contains and remove calls can find the
	 * placeholder again.
	 */
	private CRS_InterimResult defaultInterimResult = null;

	public CRS_DecisionPanel(CRS_Editor _editor) {
		editor = _editor;
		// The placeholder gets an id generator that starts at 0 and is never stored in any
		// decision.
		defaultInterimResult = new CRS_InterimResult(new CRS_ElementIdGenerator(0L));
		initialize();
	}

	/**
	 * Builds the grid once: row 0 id, row 1 comment, row 2 score, row 3 weighting label plus the
	 * None, Amount and VIP boxes in columns 1 to 3, then the targets panel and the interim results
	 * panel across all four columns.
	 */
	private JPanel getDataPanel() {

		if (dataPane == null) {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			dataPane = new JPanel(layout);
			dataPane.setBorder(BorderFactory.createTitledBorder(editor.ph.getProperty("CRS_DecisionPanel.Border.Label", null)));

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(5, 5, 5, 5);
			JLabel label = new JLabel(editor.ph.getProperty("CRS_DecisionPanel.Id.Label", null));
			layout.setConstraints(label, constraints);
			dataPane.add(label, constraints);

			constraints.gridx = 1;
			constraints.gridwidth = 3;
			layout.setConstraints(getTxtId(), constraints);
			dataPane.add(getTxtId(), constraints);

			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			label = new JLabel(editor.ph.getProperty("CRS_DecisionPanel.Comment.Label", null));
			layout.setConstraints(label, constraints);
			dataPane.add(label, constraints);

			constraints.gridx = 1;
			constraints.gridwidth = 3;
			// Only the comment row gets vertical weight, so it takes any spare height; weighty and
			// fill are reset right after, so later rows do not stretch.
			constraints.weighty = 1;
			constraints.fill = GridBagConstraints.BOTH;
			JScrollPane scroll = new JScrollPane(getTaComment(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			layout.setConstraints(scroll, constraints);
			dataPane.add(scroll, constraints);
			constraints.weighty = 0;
			constraints.fill = GridBagConstraints.HORIZONTAL;

			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.gridwidth = 1;
			label = new JLabel(editor.ph.getProperty("CRS_DecisionPanel.Score.Label", null));
			layout.setConstraints(label, constraints);
			dataPane.add(label, constraints);

			constraints.gridx = 1;
			constraints.gridwidth = 3;
			layout.setConstraints(getTxtScore(), constraints);
			dataPane.add(getTxtScore(), constraints);

			constraints.gridx = 0;
			constraints.gridy = 3;
			constraints.gridwidth = 1;
			label = new JLabel(editor.ph.getProperty("CRS_DecisionPanel.Weight.Label", null));
			layout.setConstraints(label, constraints);
			dataPane.add(label, constraints);

			constraints.gridx = 1;
			layout.setConstraints(getCheckNone(), constraints);
			dataPane.add(getCheckNone(), constraints);

			constraints.gridx = 2;
			layout.setConstraints(getCheckAmount(), constraints);
			dataPane.add(getCheckAmount(), constraints);

			constraints.gridx = 3;
			layout.setConstraints(getCheckVIP(), constraints);
			dataPane.add(getCheckVIP(), constraints);

			constraints.gridx = 0;
			constraints.gridy = 4;
			constraints.gridwidth = 4;
			// weightx stays 1.0 for the interim results row as well, because the same constraints
			// object is reused.
			constraints.weightx = 1.0;
			layout.setConstraints(getTargetsPanel(), constraints);
			dataPane.add(getTargetsPanel(), constraints);

			// Moves to row 5 and keeps gridx 0 and gridwidth 4 from the targets row.
			constraints.gridy++;
			layout.setConstraints(getInterimResultsPanel(), constraints);
			dataPane.add(getInterimResultsPanel(), constraints);
		}
		return dataPane;
	}

	/**
	 * The child panel is given this panel, and its initialize is called exactly once, when it is
	 * first created.
	 */
	private CRS_DecisionTargetsPanel getTargetsPanel() {
		if (targetsPanel == null) {
			targetsPanel = new CRS_DecisionTargetsPanel(this);
			targetsPanel.initialize();
		}
		return targetsPanel;
	}

	private CRS_DecisionInterimResultsPanel getInterimResultsPanel() {
		if (interimResultsPanel == null) {
			interimResultsPanel = new CRS_DecisionInterimResultsPanel(this);
			interimResultsPanel.initialize();
		}
		return interimResultsPanel;
	}

	private void initialize() {
		setLayout(new BorderLayout());
		// Placing the data panel at NORTH keeps it at its preferred height instead of letting it
		// fill the whole panel.
		add(getDataPanel(), BorderLayout.NORTH);
	}

	/**
	 * Not called from the constructor. Swing listener lists accept duplicates, so each call adds a
	 * further registration; pair it with removeListeners.
	 */
	public void addListeners() {
		getTxtId().getDocument().addDocumentListener(this);
		getTxtId().addFocusListener(this);
		getTxtScore().getDocument().addDocumentListener(this);
		getTaComment().getDocument().addDocumentListener(this);
		getCheckAmount().addActionListener(this);
		getCheckNone().addActionListener(this);
		getCheckVIP().addActionListener(this);
	}

	public void removeListeners() {
		getTxtId().getDocument().removeDocumentListener(this);
		getTxtId().removeFocusListener(this);
		getTxtScore().getDocument().removeDocumentListener(this);
		getTaComment().getDocument().removeDocumentListener(this);
		getCheckAmount().removeActionListener(this);
		getCheckNone().removeActionListener(this);
		getCheckVIP().removeActionListener(this);
	}

	/**
	 * Loads a decision and its rule block reference. The weight function string maps without
	 * regard to case: "1" checks None, while "Amount", "VIP" and "Amount_VIP" check the matching
	 * boxes, but only those enabled by a selected risk indicator. For example, "Amount_VIP" with
	 * the VIP indicator unselected checks Amount alone. An unrecognised string leaves all three
	 * boxes unchecked.
	 */
	public void setData(CRS_Decision _decision, CRS_RuleBlockReference _ruleBlockReference) {
		working = true;
		getCheckAmount().setSelected(false);
		getCheckNone().setSelected(false);
		getCheckVIP().setSelected(false);
		// Amount weighting depends on risk indicator 211, VIP weighting on 114
		if (CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), CRS_Workspace.VARIABLE_ID_AMOUNT).isSelected()) {
			getCheckAmount().setEnabled(true);
		} else {
			getCheckAmount().setEnabled(false);
		}
		if (CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), CRS_Workspace.VARIABLE_ID_VIP).isSelected()) {
			getCheckVIP().setEnabled(true);
		} else {
			getCheckVIP().setEnabled(false);
		}

		decision = _decision;
		ruleBlockReference = _ruleBlockReference;
		getTxtId().setText(decision.getDecisionId());
		getTaComment().setText(decision.getComment());
		getTxtScore().setText(String.valueOf(decision.getScore()));
		if (decision.getWeightFunction().equalsIgnoreCase("1")) {
			getCheckNone().setSelected(true);
		} else {
			if (decision.getWeightFunction().equalsIgnoreCase("Amount")) {
				getCheckAmount().setSelected(getCheckAmount().isEnabled());
			}
			if (decision.getWeightFunction().equalsIgnoreCase("VIP")) {
				getCheckVIP().setSelected(getCheckVIP().isEnabled());
			}
			if (decision.getWeightFunction().equalsIgnoreCase("Amount_VIP")) {
				getCheckVIP().setSelected(getCheckVIP().isEnabled());
				getCheckAmount().setSelected(getCheckAmount().isEnabled());
			}

		}

		// Every child of the decision is cast to CRS_Result; a child of any other type makes the
		// cast throw.
		List<CRS_GraphElement> children = decision.getChildren();
		results = new ArrayList<CRS_Result>();
		for (int i = 0; i < children.size(); i++) {
			CRS_Result result = (CRS_Result) children.get(i);
			results.add(result);
		}
		// Runs after results has been rebuilt, because the targets panel reads the new list.
		getTargetsPanel().setData();

		interimResults = new ArrayList<CRS_InterimResult>();
		for (CRS_InterimResult iResult : decision.getInterimResults()) {
			interimResults.add(iResult);
		}
		// A placeholder entry is shown while the decision has no interim results
		if (interimResults.isEmpty()) {
			interimResults.add(defaultInterimResult);
		}
		// Runs after the placeholder check, so the interim results panel always gets at least one
		// entry.
		getInterimResultsPanel().setData();

		// Recomputes enabling from id validity, which can turn off the boxes enabled above.
		updateVisualComponents();
		// An invalid id pulls focus to the id field, which also shows the missing-id status
		// through focusGained.
		if (!getTxtId().spIsValid()) {
			getTxtId().requestFocusInWindow();
		}
		working = false;
	}

	/**
	 * Writes the field values into the model. With an invalid id or score the model is left
	 * unchanged, but styles and the rules UI are still refreshed. The action is built before the
	 * clone is changed and holds both the original and the clone.
	 */
	private void updateDecision() {
		if (getTxtId().spIsValid() && getTxtScore().spIsValid()) {
			CRS_Decision rDecision = (CRS_Decision) decision.deepClone();

			CRS_UpdateElementAction action = new CRS_UpdateElementAction(decision, null, rDecision, null);

			rDecision.setId(getTxtId().getText());
			// The field value is read as a long and narrowed to int, which keeps only its low 32
			// bits.
			rDecision.setScore(new Long(getTxtScore().getValue()).intValue());
			rDecision.setComment(getTaComment().getText());
			// None clears both variables and removes their usage links. Both boxes fill in only
			// the missing variables, so existing links are not added twice. Amount alone drops VIP
			// and sets and links Amount.
			if (getCheckNone().isSelected()) {
				rDecision.setWeightFunction("1");
				if (rDecision.getAmountVariable() != null) {
					action.removeUsedElement(rDecision.getAmountVariable().getId(), rDecision.getId());
				}
				rDecision.setAmountVariable(null);
				if (rDecision.getVipVariable() != null) {
					action.removeUsedElement(rDecision.getVipVariable().getId(), rDecision.getId());
				}
				rDecision.setVipVariable(null);
			} else if (getCheckAmount().isSelected() && getCheckVIP().isSelected()) {
				rDecision.setWeightFunction("Amount_VIP");
				try {
					if (rDecision.getVipVariable() == null) {
						rDecision.setVipVariable(CRS_Workspace.getInstance().getCurrentRulesData().getCRSRiskIndicatorById(CRS_Workspace.VARIABLE_ID_VIP));
						action.addUsedElement(rDecision.getVipVariable().getId(), rDecision.getId());
					}
					if (rDecision.getAmountVariable() == null) {
						rDecision.setAmountVariable(CRS_Workspace.getInstance().getCurrentRulesData()
								.getCRSRiskIndicatorById(CRS_Workspace.VARIABLE_ID_AMOUNT));
						action.addUsedElement(rDecision.getAmountVariable().getId(), rDecision.getId());
					}
				} catch (SP_Exception e) {
					Globals.getTraceLog().println(e);
				}
			} else if (getCheckAmount().isSelected()) {
				rDecision.setWeightFunction("Amount");
				try {
					if (rDecision.getVipVariable() != null) {
						action.removeUsedElement(rDecision.getVipVariable().getId(), rDecision.getId());
					}
					rDecision.setVipVariable(null);
					rDecision.setAmountVariable(CRS_Workspace.getInstance().getCurrentRulesData().getCRSRiskIndicatorById(CRS_Workspace.VARIABLE_ID_AMOUNT));
					action.addUsedElement(rDecision.getAmountVariable().getId(), rDecision.getId());
				} catch (SP_Exception e) {
					Globals.getTraceLog().println(e);
				}
			} else {
				rDecision.setWeightFunction("VIP");
				try {
					rDecision.setVipVariable(CRS_Workspace.getInstance().getCurrentRulesData().getCRSRiskIndicatorById(CRS_Workspace.VARIABLE_ID_VIP));
					action.addUsedElement(rDecision.getVipVariable().getId(), rDecision.getId());
					if (rDecision.getAmountVariable() != null) {
						action.removeUsedElement(rDecision.getAmountVariable().getId(), rDecision.getId());
					}
					rDecision.setAmountVariable(null);
				} catch (SP_Exception e) {
					Globals.getTraceLog().println(e);
				}
			}

			rDecision.setProcessed(true);

			// Runs only when compareWith returns false. The original decision is added as a
			// processed element when the clone has children and the original was not yet
			// processed.
			if (!decision.compareWith(rDecision)) {
				if (rDecision.getChildren().size() > 0 && !decision.isProcessed()) {
					action.addProcessedElement(decision);
				}
				action.actionPerformed(null);
			}
		}
		// Restyles this reference, then every reference in the tree under the root element whose
		// rule block is the same object, so each occurrence of a shared block shows the change.
		editor.getRulesPane().updateStyle(decision, ruleBlockReference);
		if (ruleBlockReference != null) {
			List<CRS_RuleBlockReference> refs = new ArrayList<CRS_RuleBlockReference>();
			CRS_Helper.ApplyToAllOccurencies(element -> {
				if (element instanceof CRS_RuleBlockReference) {
					if (((CRS_RuleBlockReference) element).getRuleBlock() == ruleBlockReference.getRuleBlock()) {
						refs.add((CRS_RuleBlockReference) element);
					}
				}
			}, ruleBlockReference.getRootElement());
			refs.forEach(ref -> {
				editor.getRulesPane().updateStyle(decision, ref);
			});
		}
		editor.getRulesPane().refreshRulesUI();
		updateVisualComponents();
	}

	/**
	 * Only a valid id enables the comment, score and None fields. Amount and VIP also need their
	 * risk indicator to be selected. The status text is set later on the event thread.
	 */
	private void updateVisualComponents() {
		boolean enabled = true;
		if (!getTxtId().spIsValid()) {
			enabled = false;
		}
		getTaComment().setEnabled(enabled);
		getTxtScore().setEnabled(enabled);
		getCheckAmount().setEnabled(enabled
				&& CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), CRS_Workspace.VARIABLE_ID_AMOUNT).isSelected());
		getCheckNone().setEnabled(enabled);
		getCheckVIP().setEnabled(enabled
				&& CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), CRS_Workspace.VARIABLE_ID_VIP).isSelected());
		getTargetsPanel().updateVisualComponents();
		getInterimResultsPanel().updateVisualComponents();

		if (enabled) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					SBAM_MainWindow.getInstance().setStatus(null);
				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					SBAM_MainWindow.getInstance().setStatus("Status.No.DecisionId");
				}
			});
		}
	}

	/**
	 * Shared by all three document callbacks, and ignored while setData is filling the fields.
	 */
	public void valueChanged(DocumentEvent _e) {
		if (!working) {
			updateDecision();
		}
	}

	@Override
	public void insertUpdate(DocumentEvent _e) {
		valueChanged(_e);
	}

	@Override
	public void removeUpdate(DocumentEvent _e) {
		valueChanged(_e);
	}

	@Override
	public void changedUpdate(DocumentEvent _e) {
		valueChanged(_e);
	}

	/**
	 * The weighting boxes, text fields and text area are created lazily with labels and sizes from
	 * editor properties; the numeric properties default to 5.
	 */
	public JCheckBox getCheckAmount() {
		if (checkAmount == null) {
			checkAmount = new JCheckBox(editor.ph.getProperty("CRS_DecisionPanel.Weight.Amount.Label", null));
		}
		return checkAmount;
	}

	public JCheckBox getCheckNone() {
		if (checkNone == null) {
			checkNone = new JCheckBox(editor.ph.getProperty("CRS_DecisionPanel.Weight.None.Label", null));
		}
		return checkNone;
	}

	public JCheckBox getCheckVIP() {
		if (checkVIP == null) {
			checkVIP = new JCheckBox(editor.ph.getProperty("CRS_DecisionPanel.Weight.VIP.Label", null));
		}
		return checkVIP;
	}

	public ExtendedTextArea getTaComment() {
		if (taComment == null) {
			taComment = new ExtendedTextArea(((Integer) editor.ph.getProperty("CRS_DecisionPanel.Comment.Rows", 5, null))
					.intValue(), ((Integer) editor.ph.getProperty("CRS_DecisionPanel.Comment.Size", 5, null)).intValue());
			taComment.setLineWrap(true);
		}
		return taComment;
	}

	/**
	 * Marked mandatory and ASCII-only. Its spIsValid result gates model updates, field enabling
	 * and the status message.
	 */
	public ExtendedTextField getTxtId() {
		if (txtId == null) {
			txtId = new ExtendedTextField(((Integer) editor.ph.getProperty("CRS_DecisionPanel.Id.Size", 5, null)).intValue(),
					((Integer) editor.ph.getProperty("CRS_DecisionPanel.Id.MinSize", 5, null)).intValue());
			txtId.setMandatory(true);
			txtId.setAsciiOnly(true);
		}
		return txtId;
	}

	public NumberTextField getTxtScore() {
		if (txtScore == null) {
			txtScore = new NumberTextField(((Integer) editor.ph.getProperty("CRS_DecisionPanel.Score.Digits", 5, null))
					.intValue());
			txtScore.setMandatory(true);
		}
		return txtScore;
	}

	/**
	 * Keeps the boxes consistent: None excludes the other two, and at least one box stays checked.
	 * For example, unchecking Amount while VIP is unchecked checks None again, and clicking None
	 * off checks it again. setSelected fires no action events, so setData needs no guard here.
	 */
	@Override
	public void actionPerformed(ActionEvent _e) {
		if (_e.getSource() == checkNone) {
			if (checkNone.isSelected()) {
				checkAmount.setSelected(false);
				checkVIP.setSelected(false);
			} else {
				checkNone.setSelected(true);
			}
		} else if (_e.getSource() == checkAmount) {
			if (checkAmount.isSelected()) {
				checkNone.setSelected(false);
			} else if (!checkVIP.isSelected()) {
				checkNone.setSelected(true);
			}
		} else if (_e.getSource() == checkVIP) {
			if (checkVIP.isSelected()) {
				checkNone.setSelected(false);
			} else if (!checkAmount.isSelected()) {
				checkNone.setSelected(true);
			}
		}
		// Runs after every box click, even when the click only restored the previous state.
		updateDecision();
	}

	/**
	 * Adds the result to the shared list and links it to the clone as its parent. A usage link is
	 * recorded only when the result has a queue. Reselecting the current element afterwards
	 * refreshes the rules pane.
	 */
	public void addResult(CRS_Result _result) {
		CRS_Decision rDecision = (CRS_Decision) decision.deepClone();
		CRS_UpdateElementAction action = new CRS_UpdateElementAction(decision, null, rDecision, null);
		results.add(_result);
		if (_result.getQueue() != null) {
			action.addUsedElement(_result.getQueue().getId(), _result.getId());
		}
		_result.setParent(rDecision);
		rDecision.setProcessed(true);

		if (!decision.compareWith(rDecision)) {
			if (rDecision.getChildren().size() > 0 && !decision.isProcessed()) {
				action.addProcessedElement(decision);
			}
			action.actionPerformed(null);
		}
		updateUI();
		editor.setDirty(true);
		editor.getRulesPane().setSelectedElement(editor.getRulesPane().getSelectedElement(),
				editor.getRulesPane().getSelectedRuleBlockReference());
	}

	/**
	 * Updates the clone's child with the same id and moves the usage link from the old queue to
	 * the new one. setData then reloads the whole panel, which rebuilds both lists.
	 */
	public void updateResult(CRS_Result _result, CRS_Queue _oldQueue) {
		CRS_Decision rDecision = (CRS_Decision) decision.deepClone();
		for (CRS_GraphElement element : rDecision.getChildren()) {
			if (element.getId() == _result.getId()) {
				element.update(_result);
			}
		}
		CRS_UpdateElementAction action = new CRS_UpdateElementAction(decision, null, rDecision, null);
		if (_oldQueue != null) {
			action.removeUsedElement(_oldQueue.getId(), _result.getId());
		}
		if (_result.getQueue() != null) {
			action.addUsedElement(_result.getQueue().getId(), _result.getId());
		}
		rDecision.setProcessed(true);

		if (!decision.compareWith(rDecision)) {
			if (rDecision.getChildren().size() > 0 && !decision.isProcessed()) {
				action.addProcessedElement(decision);
			}
			action.actionPerformed(null);
		}
		editor.setDirty(true);
		setData(decision, ruleBlockReference);
	}

	/**
	 * Removes the result from the shared list by equality and from the clone's children by id,
	 * then drops its queue usage link.
	 */
	public void removeResult(CRS_Result _result) {
		CRS_Decision rDecision = (CRS_Decision) decision.deepClone();
		results.remove(_result);
		Iterator<CRS_GraphElement> iter = rDecision.getChildren().iterator();
		while (iter.hasNext()) {
			if (iter.next().getId() == _result.getId()) {
				iter.remove();
			}
		}
		CRS_UpdateElementAction action = new CRS_UpdateElementAction(decision, null, rDecision, null);
		if (_result.getQueue() != null) {
			action.removeUsedElement(_result.getQueue().getId(), _result.getId());
		}

		rDecision.setProcessed(true);

		if (!decision.compareWith(rDecision)) {
			if (rDecision.getChildren().size() > 0 && !decision.isProcessed()) {
				action.addProcessedElement(decision);
			}
			action.actionPerformed(null);
		}
		updateUI();
		editor.setDirty(true);
		editor.getRulesPane().setSelectedElement(editor.getRulesPane().getSelectedElement(),
				editor.getRulesPane().getSelectedRuleBlockReference());
	}

	/**
	 * Throws until setData has created the list.
	 */
	public int getResultsSize() {
		return results.size();
	}

	/**
	 * Removes the placeholder first, so after the first real addition the list holds only real
	 * entries.
	 */
	public void addInterimResult(CRS_InterimResult _result) {
		if (interimResults.contains(defaultInterimResult)) {
			interimResults.remove(defaultInterimResult);
		}
		CRS_Decision rDecision = (CRS_Decision) decision.deepClone();
		CRS_UpdateElementAction action = new CRS_UpdateElementAction(decision, null, rDecision, null);
		interimResults.add(_result);
		if (_result.getVariable() != null) {
			action.addUsedElement(_result.getVariable().getId(), _result.getId());
		}
		rDecision.addInterimResult(_result);
		rDecision.setProcessed(true);

		if (!decision.compareWith(rDecision)) {
			if (rDecision.getChildren().size() > 0 && !decision.isProcessed()) {
				action.addProcessedElement(decision);
			}
			action.actionPerformed(null);
		}
		updateUI();
		editor.setDirty(true);
		editor.getRulesPane().setSelectedElement(editor.getRulesPane().getSelectedElement(),
				editor.getRulesPane().getSelectedRuleBlockReference());
	}

	/**
	 * For the original entry with the same id, the link to its old variable is removed and the
	 * link to the new variable is added, then the panel is reloaded through setData.
	 */
	public void updateInterimResult(CRS_InterimResult _result) {
		CRS_Decision rDecision = (CRS_Decision) decision.deepClone();
		for (CRS_InterimResult element : rDecision.getInterimResults()) {
			if (element.getId() == _result.getId()) {
				element.update(_result);
			}
		}
		CRS_UpdateElementAction action = new CRS_UpdateElementAction(decision, null, rDecision, null);
		for (CRS_InterimResult oldElement : decision.getInterimResults()) {
			if (oldElement.getId() == _result.getId() && oldElement.getVariable() != null) {
				action.removeUsedElement(oldElement.getVariable().getId(), _result.getId());
			}
		}
		if (_result.getVariable() != null) {
			// The variable link is added again on every update, after the link to the earlier
			// variable has been removed above.
			action.addUsedElement(_result.getVariable().getId(), _result.getId());
		}
		rDecision.setProcessed(true);

		if (!decision.compareWith(rDecision)) {
			if (rDecision.getChildren().size() > 0 && !decision.isProcessed()) {
				action.addProcessedElement(decision);
			}
			action.actionPerformed(null);
		}
		editor.setDirty(true);
		setData(decision, ruleBlockReference);
	}

	/**
	 * Puts the placeholder back when the last real entry is removed, in the same way setData does.
	 */
	public void removeInterimResult(CRS_InterimResult _result) {
		CRS_Decision rDecision = (CRS_Decision) decision.deepClone();
		interimResults.remove(_result);
		Iterator<CRS_InterimResult> iter = rDecision.getInterimResults().iterator();
		while (iter.hasNext()) {
			if (iter.next().getId() == _result.getId()) {
				iter.remove();
			}
		}
		CRS_UpdateElementAction action = new CRS_UpdateElementAction(decision, null, rDecision, null);
		if (_result.getVariable() != null) {
			action.removeUsedElement(_result.getVariable().getId(), _result.getId());
		}
		if (interimResults.isEmpty()) {
			interimResults.add(defaultInterimResult);
		}
		rDecision.setProcessed(true);

		if (!decision.compareWith(rDecision)) {
			if (rDecision.getChildren().size() > 0 && !decision.isProcessed()) {
				action.addProcessedElement(decision);
			}
			action.actionPerformed(null);
		}
		updateUI();
		editor.setDirty(true);
		editor.getRulesPane().setSelectedElement(editor.getRulesPane().getSelectedElement(),
				editor.getRulesPane().getSelectedRuleBlockReference());
	}

	public CRS_Decision getDecision() {
		return decision;
	}

	public CRS_Editor getCRSEditor() {
		return editor;
	}

	/**
	 * Returns the field itself, not a copy, so the nested panels share the list with this panel.
	 */
	public List<CRS_Result> getResults() {
		return results;
	}

	public List<CRS_InterimResult> getInterimResults() {
		return interimResults;
	}

	public CRS_InterimResult getDefaultInterimResult() {
		return defaultInterimResult;
	}

	/**
	 * Shows the missing-id status only when the id field gains focus while invalid.
	 */
	@Override
	public void focusGained(FocusEvent _e) {
		if (_e.getSource() == getTxtId()) {
			if (!getTxtId().spIsValid()) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						SBAM_MainWindow.getInstance().setStatus("Status.No.DecisionId");
					}
				});
			}
		}
	}

	@Override
	public void focusLost(FocusEvent _e) {
		if (_e.getSource() == getTxtId()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					SBAM_MainWindow.getInstance().setStatus(null);
				}
			});
		}

	}
}
