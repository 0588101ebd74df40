/*
 * Edits one CRS_Result of a decision targets panel in a modal dialog. The constructor builds the
 * queue list and the list of result types the user may pick, and the combo boxes are later built
 * on those lists, so both lists must exist before any combo getter runs. Which types are offered
 * depends on the types the panel's other results already use, and on whether a new result is being
 * created. setData copies an existing result into the fields with the working flag set, so the
 * document listener does not treat that as a user change. Later edits set dirty and refresh the
 * display, and updateModel writes the fields back, creating the result if needed, and hands it to
 * the panel.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.gui.panels.CRS_DecisionTargetsPanel;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.NumberTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for creating and editing CRS_Results.<br>
 *
 * The user selects a queue and a result type and can enter a result code,
 * a priority and a comment. The offered result types depend on the
 * types of the results already defined in the decision targets panel.
 */
public class CRS_DecisionTargetDialog extends SBAM_Dialog implements DocumentListener, ActionListener {

    private JPanel buttonPane = null;
    private JPanel dataPane = null;

    /**
     * Editor of the panel; supplies the workspace and rules data used for the queue list and for
     * the ids of new results.
     */
    private CRS_Editor editor = null;

    /**
     * Panel holding all results; asked which types exist and how many results there are, and
     * receives the result from updateModel.
     */
    private CRS_DecisionTargetsPanel decisionTargetsPanel = null;
    /**
     * Result being edited; stays null for a new result until updateModel creates one.
     */
    private CRS_Result result = null;

    /**
     * Set once in the constructor from a null result; chooses which type rules apply and whether
     * the panel gets addResult or updateResult.
     */
    private boolean isNew = false;

    private ExtendedComboBox cbQueues = null;
    private ExtendedComboBox cbTypes = null;

    private NumberTextField txtResult = null;
    private NumberTextField txtPriority = null;
    private ExtendedTextArea taComment = null;

    /**
     * True while setData fills the fields, so valueChanged ignores the document events that this
     * filling causes.
     */
    private boolean working = false;

    // entries of the type and queue combo boxes
    //
    private Vector displayTypes = null;
    /**
     * Both lists are built once in the constructor and become the models of cbTypes and cbQueues,
     * so they must be set before the combo getters run.
     */
    private Vector displayQueues = null;

    /**
     * Creates the dialog; a null result means a new result is created.
     * @param frame the owner frame
     * @param panel the panel holding the results
     * @param result the result to edit, or null
     */
    public CRS_DecisionTargetDialog(JFrame frame, CRS_DecisionTargetsPanel panel, CRS_Result result) {

        super(frame);

        editor = panel.getCRSEditor();
        decisionTargetsPanel = panel;

        this.result = result;

        if (this.result == null) isNew = true;

        // Runs only after editor, panel and result are assigned, because the type rules read the
        // panel and the edited result's type, and the queue list reads the editor's rules data.
        displayTypes = getDisplayTypes();
        displayQueues = getDisplayQueues();
    }

    /**
     * Sizes and shows the dialog.
     */
    public void open() {
        super.initialize();
        // Cleared after initialize so the dialog opens unmodified; until an edit sets it again,
        // updateVisualComponents keeps OK disabled for every type except Wait.
        dirty = false;
        setModal(true);
        setVisible(true);
        setResizable(true);
    }

    /**
     * OK and Cancel go to the superclass; any other action, here a selection change in the queue
     * or type combo box, marks the dialog dirty and refreshes it. Unlike valueChanged, this path
     * does not check working.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == getbtnOk() || e.getSource() == getbtnCancel()) {
            super.actionPerformed(e);
        } else {
            super.dirty = true;
            updateDisplay();
        }
    }

    /**
     * Registers this dialog on the three text documents and the two combo boxes; removeListeners
     * must detach exactly the same set.
     */
    public void addListeners() {
        super.addListeners();
        getTxtResult().getDocument().addDocumentListener(this);
        getTxtPriority().getDocument().addDocumentListener(this);
        getTaComment().getDocument().addDocumentListener(this);
        getCbQueues().addActionListener(this);
        getCbTypes().addActionListener(this);
    }

    public void removeListeners() {
        super.removeListeners();
        getTxtResult().getDocument().removeDocumentListener(this);
        getTxtPriority().getDocument().removeDocumentListener(this);
        getTaComment().getDocument().removeDocumentListener(this);
        getCbQueues().removeActionListener(this);
        getCbTypes().removeActionListener(this);
    }

    /**
     * Get dialog title.
     * @return java.lang.String
     */
    protected String getDisplayTitle() {
        return (String) editor.ph.getProperty("CRS_DecisionTargetDialog.Title.Label", null);
    }

    /**
     * This dialog creates no undoable edit.
     * @return null
     */
    protected CompoundStateEdit getEdit() {
        return null;
    }

    /**
     * Updates the enabled state of the components and the OK button.
     */
    protected void updateVisualComponents() {
        boolean b = false;

        // Wait takes no queue, code, priority or comment: the fields are emptied and disabled, and
        // OK is enabled even if nothing changed. Needs cbTypes created and an item selected.
        if (((Association) cbTypes.getSelectedItem()).key == "Wait") {

            getCbQueues().setEnabled(false);

            getCbQueues().setSelectedItem(null);
            getTxtPriority().setText("");
            getTxtPriority().setEnabled(false);
            getTxtResult().setText("");
            getTxtResult().setEnabled(false);
            getTaComment().setText("");
            getTaComment().setEnabled(false);
            b = true;
        } else {
            getCbQueues().setEnabled(true);
            getTxtPriority().setEnabled(true);
            getTxtResult().setEnabled(true);
            getTaComment().setEnabled(true);

            // Other types need a change first: an untouched dialog keeps OK disabled, and after a
            // change OK follows spIsValid.
            if (dirty) b = spIsValid();
        }
        getbtnOk().setEnabled(b);
    }

    /**
     * Checks whether all input components hold valid values.
     * @return boolean
     */
    public boolean spIsValid() {
        // Checks the components in this order and stops at the first one that reports invalid; the
        // queue and type combo boxes are set mandatory, the two number fields are not.
        return getTxtResult().spIsValid()
            && getTxtPriority().spIsValid()
            && getTaComment().spIsValid()
            && getCbQueues().spIsValid()
            && getCbTypes().spIsValid();
    }

    /**
     * Creates and returns the mainPane.
     * @return javax.swing.JPanel
     */
    protected JPanel getMainPane() {
        if (mainPane == null) {
            // Data fields take the top and the buttons the bottom of a BorderLayout.
            mainPane = new JPanel(new BorderLayout());
            mainPane.add(getDataPane(), "North");
            mainPane.add(getButtonPane(), "South");
        }
        return mainPane;
    }

    /**
     * Creates and returns the dataPane.
     * @return javax.swing.JPanel
     */
    private JPanel getDataPane() {
        if (dataPane == null) {
            // One GridBagConstraints is reused for all cells, so each setting stays in force until
            // changed: the queue combo box in row 0 has no fill, result and priority in rows 1 and
            // 2 fill horizontally, the type combo box in row 3 resets fill to NONE, and the
            // comment row fills again. GridBagLayout keeps its own copy at each setConstraints
            // call, so later changes do not affect earlier cells.
            GridBagLayout g = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            dataPane = new JPanel(g);
            dataPane.setBorder(
                BorderFactory.createTitledBorder(
                    (String) editor.ph.getProperty("CRS_DecisionTargetDialog.Border.Label", null)));

            // Applies to every cell: 5-pixel margins on all sides, contents pinned to the top
            // left.
            c.insets = new Insets(5, 5, 5, 5);
            c.anchor = GridBagConstraints.NORTHWEST;

            c.gridx = 0;
            c.gridy = 0;
            JLabel lQueues = new JLabel((String) editor.ph.getProperty("CRS_DecisionTargetDialog.Queue.Label", null));
            g.setConstraints(lQueues, c);
            dataPane.add(lQueues);

            c.gridx = 1;
            g.setConstraints(getCbQueues(), c);
            dataPane.add(getCbQueues());

            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 1;
            JLabel lResult = new JLabel((String) editor.ph.getProperty("CRS_DecisionTargetDialog.Result.Label", null));
            g.setConstraints(lResult, c);
            dataPane.add(lResult);

            c.gridx = 1;
            g.setConstraints(getTxtResult(), c);
            dataPane.add(getTxtResult());

            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 2;
            JLabel lPriority = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Priority.Label", null));
            g.setConstraints(lPriority, c);
            dataPane.add(lPriority);

            c.gridx = 1;
            g.setConstraints(getTxtPriority(), c);
            dataPane.add(getTxtPriority());

            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 3;
            JLabel lTypes = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Label", null));
            g.setConstraints(lTypes, c);
            dataPane.add(lTypes);

            c.gridx = 1;
            g.setConstraints(getCbTypes(), c);
            dataPane.add(getCbTypes());

            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 4;
            JLabel lComment = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Comment.Label", null));
            g.setConstraints(lComment, c);
            dataPane.add(lComment);

            c.gridx = 1;
            // Weights are set only for the last cell, so the comment scroll pane takes all extra
            // width and height when the dialog is resized; every earlier cell got weight 0.
            c.weightx = 1.0;
            c.weighty = 1.0;
            JScrollPane scrollPane = new JScrollPane(getTaComment(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Preferred size of the scrolled comment area, 250 by 80 pixels.
            scrollPane.setPreferredSize(new Dimension(250, 80));
            g.setConstraints(scrollPane, c);
            dataPane.add(scrollPane);

        }
        return dataPane;
    }

    /**
     * Creates and returns the buttonPane.
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPane() {
        if (buttonPane == null) {
            // Buttons sit centered in one row in the order OK, Cancel, Help.
            buttonPane = new JPanel(new FlowLayout());
            buttonPane.add(getbtnOk());
            buttonPane.add(getbtnCancel());
            buttonPane.add(getbtnHelp());
        }
        return buttonPane;
    }

    /**
     * Fills the components with the values of the edited result.
     */
    protected void setData() {
        // Set before any setText call so the resulting document events are ignored. A new result
        // leaves the fields empty and the combo boxes at their models' first entries, which
        // DefaultComboBoxModel selects when built from a non-empty vector.
        working = true;
        if (!isNew) {

            Association selectedQueue = null;

            // Looks for the queue association whose Integer key equals the result's queue number;
            // if the result has no queue or none matches, selectedQueue stays null and the queue
            // combo box shows no selection.
            for (int i = 0; i < displayQueues.size(); i++) {
                Association queueAssoc = (Association) displayQueues.get(i);
                if (result.getQueue() != null)
                    if (((Integer) queueAssoc.key).intValue() == result.getQueue().getNumber()) {
                        selectedQueue = queueAssoc;
                        break;
                    }
            }

            getCbQueues().setSelectedItem(selectedQueue);

            Association selectedType = null;

            for (int i = 0; i < displayTypes.size(); i++) {
                Association typeAssoc = (Association) displayTypes.get(i);
                // Types are matched ignoring case; a type not in displayTypes falls back to the
                // first offered type.
                if (((String) typeAssoc.key).equalsIgnoreCase(result.getType())) {
                    selectedType = typeAssoc;
                    break;
                }
            }

            // Every branch of getDisplayTypes adds at least one type, so index 0 exists; e.g. a
            // Wait result edited among several results, where Wait is not offered, shows Always.
            if (selectedType == null) selectedType = (Association) displayTypes.get(0);

            getCbTypes().setSelectedItem(selectedType);

            // set comment
            getTaComment().setText(result.getComment());

            //set the result
            getTxtResult().setText(String.valueOf(result.getResultCode()));

            //set the priority
            getTxtPriority().setText(String.valueOf(result.getPriority()));
        }

        // Cleared only after all fields are set. Result code and priority are shown as decimal
        // text, so a stored -1, which updateModel saves for an empty field, reappears as "-1".
        working = false;
    }

    /**
     * Creates the result if it is new, copies the entered values into it
     * and adds or updates it in the decision targets panel.
     */
    protected boolean updateModel() {

        if (isNew) {
            // A new result gets its id from the element id generator of the workspace's current
            // rules data; it is created only on confirmation, not when the dialog opens.
            result = new CRS_Result(editor.workspace.getCurrentRulesData().getElementIdGenerator());
        }

        // set comment
        result.setComment(getTaComment().getText());

        // Captured before setQueue so the queue the result had before this edit can be handed to
        // updateResult below.
        CRS_Queue oldQueue = result.getQueue();

        // No selection, as after choosing Wait, stores a null queue.
        Association assoc = (Association) cbQueues.getSelectedItem();
        if (assoc != null) {
            result.setQueue((CRS_Queue) assoc.value);
        } else {
            result.setQueue(null);
        }


        // set the result
        int resultCode = -1;
        // An empty field stores -1; otherwise the number is narrowed to int via Long.intValue,
        // e.g. the text "42" gives 42.
        if (!getTxtResult().getText().equalsIgnoreCase("")) {
            resultCode = new Long(getTxtResult().getValue()).intValue();
        }
        result.setResultCode(resultCode);

        //set the priority
        int priority = -1;
        // Same rule as for the result code: empty text becomes -1.
        if (!getTxtPriority().getText().equalsIgnoreCase("")) {
            priority = new Long(getTxtPriority().getValue()).intValue();
        }
        result.setPriority(priority);

        //set the type
        result.setType((String) ((Association) cbTypes.getSelectedItem()).key);

        // A new result is added to the panel, an existing one is updated together with its
        // previous queue; the method reports success in every case.
        if (isNew) decisionTargetsPanel.addResult(result);
        else decisionTargetsPanel.updateResult(result, oldQueue);

        return true;
    }

    /**
     * Gets the cbQueues.
     * @return ExtendedComboBox
     */
    public ExtendedComboBox getCbQueues() {
        if (cbQueues == null) {
            // Model built on displayQueues, which the constructor fills before any getter is
            // called.
            cbQueues = new ExtendedComboBox(new DefaultComboBoxModel(displayQueues));
            cbQueues.setMandatory(true);
        }
        return cbQueues;
    }

    /**
     * Gets the cbTypes.
     * @return ExtendedComboBox
     */
    public ExtendedComboBox getCbTypes() {
        if (cbTypes == null) {
            // Model built on displayTypes; its first entry is the initial selection for a new
            // result.
            cbTypes = new ExtendedComboBox(new DefaultComboBoxModel(displayTypes));
            cbTypes.setMandatory(true);
        }
        return cbTypes;
    }

    /**
     * Gets tha taComment.
     * @return ExtendedTextArea
     */
    public ExtendedTextArea getTaComment() {
        if (taComment == null) {
            taComment =
                new ExtendedTextArea(
                    ((Integer) editor.ph.getProperty("CRS_DecisionTargetDialog.Comment.Rows", 5, null)).intValue(),
                    ((Integer) editor.ph.getProperty("CRS_DecisionTargetDialog.Comment.Size", 5, null)).intValue());
            // Long comments wrap at the area's width.
            taComment.setLineWrap(true);
        }
        return taComment;
    }

    /**
     * Returns the txtResult.
     * @return NumberTextField
     */
    public NumberTextField getTxtResult() {
        if (txtResult == null) {
            txtResult =
                new NumberTextField(
                    (Integer) editor.ph.getProperty("CRS_DecisionTargetDialog.Result.Digits", 5, null));
            // Empty text is allowed here; updateModel turns it into -1.
            txtResult.setMandatory(false);

        }
        return txtResult;
    }

    /**
     * Returns the txtPriority.
     * @return NumberTextField
     */
    public NumberTextField getTxtPriority() {
        if (txtPriority == null) {
            txtPriority =
                new NumberTextField(
                    (Integer) editor.ph.getProperty("CRS_DecisionTargetDialog.Priority.Digits", 5, null));
            // Empty text is allowed here too; updateModel turns it into -1.
            txtPriority.setMandatory(false);
        }
        return txtPriority;
    }

    /**
     * Returns the queues, keyed by their number, for display in the comboBox.
     * @return Vector
     */
    private Vector getDisplayQueues() {
        // Local list; the constructor stores the returned list in the displayQueues field.
        Vector displayQueues = new Vector();
        List allQueues = (List) editor.getCurrentRulesData().getQueues().get("ALL");
        // Sorted with CRS_QueueSorter first, so the combo box lists the queues in that order.
        Collections.sort(allQueues, new CRS_QueueSorter());

        for (int i = 0; i < allQueues.size(); i++) {
            CRS_Queue queue = (CRS_Queue) allQueues.get(i);
            // Keyed by the Integer queue number, which setData compares with the edited result's
            // queue number.
            displayQueues.add(new Association(new Integer(queue.getNumber()), queue));
        }

        return displayQueues;
    }

    /**
     * Returns the selectable result types, depending on the types
     * of the results already present in the panel.
     * @return Vector
     */
    private Vector getDisplayTypes() {

        // get the available types dependent from the existing ones
        //
        displayTypes = new Vector();

        // check if decision target types exist
        boolean existsWait = decisionTargetsPanel.doesTypeExistInResults("Wait");

        // Each flag tells whether some result in the panel already has that type; for an existing
        // result its own type is counted too, until the edit branch below removes it.
        boolean existsBelowContinue = decisionTargetsPanel.doesTypeExistInResults("BelowContinue");

        boolean existsUnconditional = decisionTargetsPanel.doesTypeExistInResults("Always");

        boolean existsAboveThreshold = decisionTargetsPanel.doesTypeExistInResults("Above");

        boolean existsBelowThreshold = decisionTargetsPanel.doesTypeExistInResults("Below");

        Association aType = null;

        // check list of existing result types
        //
        if (decisionTargetsPanel.getResultsSize() == 0 || existsWait) {

            // No results yet, or a Wait result exists: all five types are offered, Always first.
            aType =
                new Association(
                    "Always",
                    editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Always", null));
            displayTypes.add(aType);
            aType =
                new Association(
                    "Above",
                    editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
            displayTypes.add(aType);
            aType =
                new Association(
                    "Below",
                    editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowThreshold", null));
            displayTypes.add(aType);
            aType =
                new Association(
                    "BelowContinue",
                    editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowContinue", null));
            displayTypes.add(aType);
            aType = new Association("Wait", editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Wait", null));
            displayTypes.add(aType);

        } else if (isNew) {
            // New result among existing ones without Wait: when a BelowContinue exists, only Above
            // may follow; e.g. a panel holding a single BelowContinue offers just Above.
            if (existsBelowContinue) {
                aType =
                    new Association(
                        "Above",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
                displayTypes.add(aType);
            } else if (existsAboveThreshold && !existsUnconditional && !existsBelowThreshold) {
                // An Above exists but no Always and no Below: the four non-Wait types are offered;
                // e.g. a panel holding only Above results.
                aType =
                    new Association(
                        "Always",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Always", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "Above",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "Below",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowThreshold", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "BelowContinue",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowContinue", null));
                displayTypes.add(aType);
            } else {
                // Any other mix, such as a panel holding an Always, offers only Always, Above and
                // Below. Wait is offered only when the panel is empty, already holds a Wait, or
                // the edited result is its only one.
                aType =
                    new Association(
                        "Always",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Always", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "Above",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "Below",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowThreshold", null));
                displayTypes.add(aType);
            }
        } else {

            // editing an existing result
            //
            if (decisionTargetsPanel.getResultsSize() == 1) {

                // The edited result is the only one, so nothing constrains it and all five types
                // are offered.
                aType =
                    new Association(
                        "Always",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Always", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "Above",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "Below",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowThreshold", null));
                displayTypes.add(aType);
                aType =
                    new Association(
                        "BelowContinue",
                        editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowContinue", null));
                displayTypes.add(aType);
                aType = new Association("Wait", editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Wait", null));
                displayTypes.add(aType);

            } else {

                // ignore the type of the edited result itself
                existsWait = existsWait & !result.getType().equalsIgnoreCase("Wait");

                // Clears each flag whose type is the edited result's own, ignoring case, so the
                // result is judged against the others only; result.getType() must not be null
                // here.
                existsUnconditional = existsUnconditional & !result.getType().equalsIgnoreCase("Always");

                existsAboveThreshold = existsAboveThreshold & !result.getType().equalsIgnoreCase("Above");

                existsBelowThreshold = existsBelowThreshold & !result.getType().equalsIgnoreCase("Below");

                existsBelowContinue =
                    existsBelowContinue & !result.getType().equalsIgnoreCase("BelowContinue");

                // Same choice as for a new result, except that the four-type list does not require
                // an Above to exist. E.g. for results Above and Below, editing the Below offers
                // four types, while editing the Above offers three.
                if (existsBelowContinue) {
                    aType =
                        new Association(
                            "Above",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
                    displayTypes.add(aType);
                } else if (!existsUnconditional && !existsBelowThreshold) {
                    aType =
                        new Association(
                            "Always",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Always", null));
                    displayTypes.add(aType);
                    aType =
                        new Association(
                            "Above",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
                    displayTypes.add(aType);
                    aType =
                        new Association(
                            "Below",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowThreshold", null));
                    displayTypes.add(aType);
                    aType =
                        new Association(
                            "BelowContinue",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowContinue", null));
                    displayTypes.add(aType);
                } else {
                    aType =
                        new Association(
                            "Always",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Always", null));
                    displayTypes.add(aType);
                    aType =
                        new Association(
                            "Above",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold", null));
                    displayTypes.add(aType);
                    aType =
                        new Association(
                            "Below",
                            editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowThreshold", null));
                    displayTypes.add(aType);
                }
            }
        }

        // Returns the same Vector it just stored in the displayTypes field.
        return displayTypes;
    }

    protected String getHelpTopic() {
        return (String)editor.ph.getProperty("Help.Topic", "CRS_DecisionTargetDialog");
    }

    private void valueChanged(DocumentEvent e) {

        // Skipped while setData fills the fields; otherwise any text change in result, priority or
        // comment marks the dialog dirty and refreshes it.
        if (!working) {
            super.dirty = true;
            updateDisplay();
        }
    }

    /*
     * @see DocumentListener#insertUpdate(DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e) {
        valueChanged(e);
    }

    /*
     * @see DocumentListener#removeUpdate(DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e) {
        valueChanged(e);
    }

    /*
     * @see DocumentListener#changedUpdate(DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e) {
        // All three document callbacks go to valueChanged, so insertions, removals and attribute
        // changes count alike.
        valueChanged(e);
    }
}
