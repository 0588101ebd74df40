/*
 * Runs a modal Swing dialog that creates a new CRS_Queue when given null, or edits an existing
 * one, and hands the result to CRS_QueuesPanel. setData copies the queue into the controls while
 * the working flag is set, so events fired by those programmatic changes don't mark the dialog
 * dirty. Afterwards every document or button event sets dirty and calls updateDisplay, and
 * updateVisualComponents enables controls by queue type and new/edit mode. It enables OK only when
 * dirty and all fields are valid. On OK, updateModel checks the feature code range and whether the
 * number and code are already used, writes the fields into the queue, and lets calculateType turn
 * the selections into single-letter codes before the queue is added or updated. The inner
 * LimitedStyledDocument drops typed text that contains a forbidden string and can convert text to
 * upper case.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_QueueCategory;
import de.norrolio.adminclient.crs.gui.panels.CRS_QueuesPanel;
import de.norrolio.adminclient.utils.NumberTextDocument;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;
import de.norrolio.signplus.client.utils.jext.LimitedTextDocument;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * The dialog is its own DocumentListener for the four text fields and its own ActionListener for
 * the category combo, every radio button and both check boxes, so each user edit ends in
 * valueChanged or actionPerformed.
 */
public class CRS_QueueDialog extends SBAM_Dialog implements DocumentListener, ActionListener {
    /**
     * Panels are built on the first call to their getter and cached, so later calls return the
     * same instance with its layout already in place.
     */
    private JPanel dataPane = null;
    private JPanel queueTypePane = null;
    private JPanel buttonPane = null;
    private JPanel checkDisplayPane = null;
    private JPanel referenceDisplayPane = null;

	/**
	 * Input fields are created on first access by their getters, which read size, mandatory,
	 * enabled and visible settings from owner.ph.
	 */
	private ExtendedTextField txtNumber = null;
    private ExtendedTextField txtName = null;
    private ExtendedTextField txtComment = null;
    private ExtendedTextField txtFeatureCode = null;
	private ExtendedComboBox cbCategory = null;

	/**
	 * The radio buttons form three exclusive groups, each set up in its panel getter:
	 * technical/visual; front/back/front-back/signature; check stock/signatory list/account
	 * images/signatures.
	 */
	private JRadioButton rbTechnicalQueue = null;
	private JRadioButton rbVisualQueue = null;
	private JRadioButton rbFront = null;
	private JRadioButton rbBack = null;
	private JRadioButton rbFrontBack = null;
	private JRadioButton rbSignature = null;
	/**
	 * When selected, this box means the queue has no initial reference view: calculateType then
	 * writes "*" and updateVisualComponents greys out the reference panel.
	 */
	private JCheckBox checkReference = null;
	private JCheckBox checkAccountGrouping = null;
	private JRadioButton rbCheckStock = null;
	private JRadioButton rbSignatoryList = null;
	private JRadioButton rbSignatures = null;
	private JRadioButton rbAccountImages = null;

    /**
     * Null means a new queue. updateModel replaces null with a freshly built CRS_Queue once the
     * number check passes.
     */
    private CRS_Queue queue = null;

    /**
     * Answers the number and feature-code uniqueness checks and receives the finished queue
     * through addQueue or updateQueue.
     */
    private CRS_QueuesPanel queuesPanel = null;
    /**
     * Supplies ph for every label, icon and setting, workspace for categories and the id
     * generator, and its own owner window as the parent frame and message-box parent.
     */
    private CRS_SettingsDialog owner = null;
    /**
     * True only while setData fills the controls, so the events raised by those setText and
     * setSelected calls leave dirty unchanged.
     */
    private boolean working = false;
    /**
     * Set only in setData when queue is null. It stays true even after updateModel assigns a
     * queue, so a retried OK still adds the queue rather than updating it.
     */
    private boolean isNew = false;

    /**
     * Icon labels collected by the panel getters so the enable methods can grey them together with
     * their buttons. Each list stays empty until its panel has been built.
     */
    private ArrayList queueTypeLabels = null;
    private ArrayList checkDisplayLabels = null;
    private ArrayList refDisplayLabels = null;

	/**
	 * Only stores references and allocates the label lists; no component exists yet. The parent is
	 * owner.getOwner() cast to JFrame, so the settings dialog's owner has to be a JFrame.
	 */
	public CRS_QueueDialog(CRS_Queue queue, CRS_SettingsDialog owner, CRS_QueuesPanel queuesPanel) {
		super((JFrame) owner.getOwner());
        this.queue = queue;
        this.queuesPanel = queuesPanel;
        this.owner = owner;
        queueTypeLabels = new ArrayList();
        checkDisplayLabels = new ArrayList();
        refDisplayLabels = new ArrayList();
    }

    /**
     * Modality is set before setVisible(true), so this call blocks until the dialog is hidden.
     */
    public void open() {
		initialize();
        setModal(true);
		setVisible(true);
	}

    /**
     * OK and Cancel go to the base class. Switching type reloads the category list: technical
     * re-enters this method with the combo as source to clear the feature code, and visual resets
     * the number field. Every other source, including the display radios and check boxes, only
     * reaches the dirty/refresh block at the end.
     */
    public void actionPerformed(ActionEvent e) {
        if ((e.getSource() == getbtnOk()) || (e.getSource() == getbtnCancel())) {
            super.actionPerformed(e);
        } else {
            if (e.getSource() == getRbTechnicalQueue()) {
                getCbCategory().setModel(new DefaultComboBoxModel(owner.workspace.getTechnicalCategories()));
                // The synthetic combo event makes the nested call clear the feature code, because
                // technical is already selected. The nested call also runs the dirty/updateDisplay
                // block, so for this source that block runs twice.
                actionPerformed(new ActionEvent(getCbCategory(), 0, "category"));
            } else if (e.getSource() == getRbVisualQueue()) {
                getCbCategory().setModel(new DefaultComboBoxModel(owner.workspace.getVisualCategories()));
                // A new queue gets an empty number. An edited queue gets its stored number back,
                // discarding anything typed before the switch.
                if (isNew) {
                    getTxtNumber().setText("");
                } else {
                    getTxtNumber().setText(String.valueOf(queue.getNumber()));
                }
            } else if (e.getSource() == getCbCategory()) {
                // Only technical queues lose the feature code on a category change; for visual
                // queues a typed code survives.
                if (getRbTechnicalQueue().isSelected()) {
                    getTxtFeatureCode().setText("");
                }
            }
            // During setData the programmatic selections land here too, and this guard keeps them
            // from counting as user edits.
            if (!working) {
                dirty = true;
                updateDisplay();
            }
        }
	}

    /**
     * Greys or restores the two type radios and their icon labels, which were collected by
     * getQueueTypePanel.
     */
    private void enableQueueTypePane(boolean enabled) {
        getRbTechnicalQueue().setEnabled(enabled);
        getRbVisualQueue().setEnabled(enabled);
        for (int i = 0; i < queueTypeLabels.size(); i++) {
            ((JLabel) queueTypeLabels.get(i)).setEnabled(enabled);
        }
    }

    /**
     * Same for the four initial-check radios and the icons gathered in getCheckDisplayPanel.
     */
    private void enableCheckDisplayPane(boolean enabled) {
        getRbFront().setEnabled(enabled);
        getRbBack().setEnabled(enabled);
        getRbFrontBack().setEnabled(enabled);
        getRbSignature().setEnabled(enabled);
        for (int i = 0; i < checkDisplayLabels.size(); i++) {
            ((JLabel) checkDisplayLabels.get(i)).setEnabled(enabled);
        }
    }

    /**
     * Same for the four reference radios and the icons gathered in getReferenceDisplayPanel.
     */
    private void enableReferenceDisplayPane(boolean enabled) {
        getRbCheckStock().setEnabled(enabled);
        getRbSignatoryList().setEnabled(enabled);
        getRbAccountImages().setEnabled(enabled);
        getRbSignatures().setEnabled(enabled);
        for (int i = 0; i < refDisplayLabels.size(); i++) {
            ((JLabel) refDisplayLabels.get(i)).setEnabled(enabled);
        }
    }

	public void initialize() {
		super.initialize();
	}

	/**
	 * Each getter installs its custom document before returning the field, so these listeners
	 * attach to the final document. Any later setDocument would leave them on the old one. The
	 * component set here must match removeListeners.
	 */
	public void addListeners() {
		super.addListeners();
        getTxtNumber().getDocument().addDocumentListener(this);
        getTxtName().getDocument().addDocumentListener(this);
        getTxtComment().getDocument().addDocumentListener(this);
        getTxtFeatureCode().getDocument().addDocumentListener(this);
        getCbCategory().addActionListener(this);
        getRbTechnicalQueue().addActionListener(this);
        getRbVisualQueue().addActionListener(this);
        getCheckReference().addActionListener(this);
        getCheckAccountGrouping().addActionListener(this);
        getRbAccountImages().addActionListener(this);
        getRbBack().addActionListener(this);
        getRbCheckStock().addActionListener(this);
        getRbFront().addActionListener(this);
        getRbFrontBack().addActionListener(this);
        getRbSignatoryList().addActionListener(this);
        getRbSignatures().addActionListener(this);
        getRbSignature().addActionListener(this);
	}

	/**
	 * Mirrors addListeners component for component, so every listener added there is detached
	 * here.
	 */
	public void removeListeners() {
		super.removeListeners();
        getTxtNumber().getDocument().removeDocumentListener(this);
        getTxtName().getDocument().removeDocumentListener(this);
        getTxtComment().getDocument().removeDocumentListener(this);
        getTxtFeatureCode().getDocument().removeDocumentListener(this);
        getCbCategory().removeActionListener(this);
        getRbTechnicalQueue().removeActionListener(this);
        getRbVisualQueue().removeActionListener(this);
        getCheckReference().removeActionListener(this);
        getCheckAccountGrouping().removeActionListener(this);
        getRbAccountImages().removeActionListener(this);
        getRbBack().removeActionListener(this);
        getRbCheckStock().removeActionListener(this);
        getRbFront().removeActionListener(this);
        getRbFrontBack().removeActionListener(this);
        getRbSignatoryList().removeActionListener(this);
        getRbSignatures().removeActionListener(this);
        getRbSignature().removeActionListener(this);
    }

    /**
     * The title is chosen from whether queue is null at the time of the call, not from isNew.
     */
    protected String getDisplayTitle() {
        if (queue == null) {
            return owner.ph.getProperty("CRS_QueuesDialog.Dialog.New.Title", null);
        } else {
            return owner.ph.getProperty("CRS_QueuesDialog.Dialog.Edit.Title", null);
        }
    }

    /**
     * No compound undo edit is supplied for this dialog.
     */
    protected CompoundStateEdit getEdit() {
        return null;
    }

    /**
     * mainPane is the base-class field. Data fields go north, buttons south, and the pane is built
     * once.
     */
    protected JPanel getMainPane() {
        if (mainPane == null) {
            mainPane = new JPanel(new BorderLayout());
            mainPane.add(getDataPane(), BorderLayout.NORTH);
            mainPane.add(getButtonPane(), BorderLayout.SOUTH);
        }
        return mainPane;
    }

    /**
     * Lays out eight grid rows: queue type; category; name; number with feature code; comment;
     * account grouping; the two display panels side by side; and the reference check box. One
     * GridBagConstraints object is reused, which works because GridBagLayout.setConstraints stores
     * a copy, but every field left unchanged carries over to the next component.
     */
    private JPanel getDataPane() {
        if (dataPane == null) {
            GridBagLayout gbl_dataPane = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            dataPane = new JPanel(gbl_dataPane);
            dataPane.setBorder(BorderFactory.createTitledBorder(owner.ph.getProperty("CRS_QueuesDialog.Border.Label", null)));

            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(5, 5, 5, 5);
            int y = 0;

            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridwidth = 4;
            c.gridy = y;
            c.weightx = 1.0;
            gbl_dataPane.setConstraints(getQueueTypePanel(), c);
            dataPane.add(getQueueTypePanel());
            y++;
            // Reset so the category label does not inherit the four-column span and full weight of
            // the type panel.
            c.weightx = 0.0;
            c.gridwidth = 1;

            c.gridy = y;
            JLabel lbCategory = new JLabel(owner.ph.getProperty("CRS_QueuesDialog.Category.Label", null));
            gbl_dataPane.setConstraints(lbCategory, c);
            dataPane.add(lbCategory);
            c.gridx = 1;
            c.gridwidth = 3;
            gbl_dataPane.setConstraints(getCbCategory(), c);
            dataPane.add(getCbCategory());
            y++;

            // Horizontal fill stays on for the name, number, feature code, comment and grouping
            // rows until it is turned off for the display panels.
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = y;
            JLabel lbName = new JLabel(owner.ph.getProperty("CRS_QueuesDialog.Name.Label", null));
            gbl_dataPane.setConstraints(lbName, c);
            dataPane.add(lbName);
            c.gridx = 1;
            c.gridwidth = 3;
            gbl_dataPane.setConstraints(getTxtName(), c);
            dataPane.add(getTxtName());
            y++;

            // Width 1 lets the number field, feature code label and feature code field occupy
            // columns 1, 2 and 3 of one row.
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = y;
            JLabel lbNumber = new JLabel(owner.ph.getProperty("CRS_QueuesDialog.Number.Label", null));
            gbl_dataPane.setConstraints(lbNumber, c);
            dataPane.add(lbNumber);
            c.gridx = 1;
            gbl_dataPane.setConstraints(getTxtNumber(), c);
            dataPane.add(getTxtNumber());
            c.gridx = 2;
            JLabel lbFeatureCode = new JLabel(owner.ph.getProperty("CRS_QueuesDialog.FeatureCode.Label", null));
            gbl_dataPane.setConstraints(lbFeatureCode, c);
            dataPane.add(lbFeatureCode);
            c.gridx = 3;
            gbl_dataPane.setConstraints(getTxtFeatureCode(), c);
            dataPane.add(getTxtFeatureCode());
            y++;

            c.gridy = y;
            c.gridx = 0;
            JLabel lbComment = new JLabel(owner.ph.getProperty("CRS_QueuesDialog.Comment.Label", null));
            gbl_dataPane.setConstraints(lbComment, c);
            dataPane.add(lbComment);
            c.gridx = 1;
            c.gridwidth = 3;
            gbl_dataPane.setConstraints(getTxtComment(), c);
            dataPane.add(getTxtComment());
            y++;

            c.gridy = y;
            c.gridx = 0;
            c.gridwidth = 4;
            gbl_dataPane.setConstraints(getCheckAccountGrouping(), c);
            dataPane.add(getCheckAccountGrouping());
            y++;

            // The check display panel spans columns 0-1 and two rows. The reference panel that
            // follows takes columns 2-3 of the first of those rows.
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            c.gridwidth = 2;
            c.gridheight = 2;
            c.gridy = y;
            gbl_dataPane.setConstraints(getCheckDisplayPanel(), c);
            dataPane.add(getCheckDisplayPanel());
            c.gridx = 2;
            c.gridheight = 1;
            gbl_dataPane.setConstraints(getReferenceDisplayPanel(), c);
            dataPane.add(getReferenceDisplayPanel());
            y++;

            // gridx is still 2 and gridwidth still 2, so the reference check box sits directly
            // under the reference panel, in the second row spanned by the check display panel,
            // with tighter insets.
            c.gridy = y;
            c.insets = new Insets(0, 5, 0, 5);
            gbl_dataPane.setConstraints(getCheckReference(), c);
            dataPane.add(getCheckReference());
        }
        return dataPane;
    }

    /**
     * Builds four icon-plus-radio rows for the initial reference view, preselects check stock as
     * the default and makes the radios exclusive. Each icon label is also appended to
     * refDisplayLabels, which happens only on this first build.
     */
    private JPanel getReferenceDisplayPanel() {
        if (referenceDisplayPane == null) {
            GridBagLayout bl_checkDisplayPane = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            referenceDisplayPane = new JPanel(bl_checkDisplayPane);
            referenceDisplayPane.setBorder(BorderFactory.createTitledBorder(owner.ph.getProperty("CRS_QueuesDialog.Border.InitialReference", null)));
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(5, 5, 5, 5);

            // The property is cast to ImageIcon, so a value of any other type fails here with
            // ClassCastException.
            ImageIcon checkStockImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.CheckStock.Icon", 11, null);
            JLabel checkStockHolder = new JLabel(checkStockImage);
            bl_checkDisplayPane.setConstraints(checkStockHolder, c);
            referenceDisplayPane.add(checkStockHolder);
            refDisplayLabels.add(checkStockHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbCheckStock(), c);
            getRbCheckStock().setSelected(true);
            referenceDisplayPane.add(getRbCheckStock());
            c.gridy++;

            c.gridx = 0;
            ImageIcon signatoryListImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.SignatoryList.Icon", 11, null);
            JLabel signatoryListHolder = new JLabel(signatoryListImage);
            bl_checkDisplayPane.setConstraints(signatoryListHolder, c);
            referenceDisplayPane.add(signatoryListHolder);
            refDisplayLabels.add(signatoryListHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbSignatoryList(), c);
            referenceDisplayPane.add(getRbSignatoryList());
            c.gridy++;

            c.gridx = 0;
            ImageIcon accountImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.AccountImages.Icon", 11, null);
            JLabel accountHolder = new JLabel(accountImage);
            bl_checkDisplayPane.setConstraints(accountHolder, c);
            referenceDisplayPane.add(accountHolder);
            refDisplayLabels.add(accountHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbAccountImages(), c);
            referenceDisplayPane.add(getRbAccountImages());
            c.gridy++;

            c.gridx = 0;
            ImageIcon signaturesImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.Signatures.Icon", 11, null);
            JLabel signaturesHolder = new JLabel(signaturesImage);
            bl_checkDisplayPane.setConstraints(signaturesHolder, c);
            referenceDisplayPane.add(signaturesHolder);
            refDisplayLabels.add(signaturesHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbSignatures(), c);
            referenceDisplayPane.add(getRbSignatures());

            ButtonGroup bgDisplay = new ButtonGroup();

            bgDisplay.add(getRbCheckStock());
            bgDisplay.add(getRbSignatoryList());
            bgDisplay.add(getRbAccountImages());
            bgDisplay.add(getRbSignatures());
        }
        return referenceDisplayPane;
    }

    /**
     * Places the technical icon and radio in columns 0-1 and the visual pair in columns 2-3, then
     * groups the two radios so exactly one type can be chosen.
     */
    private JPanel getQueueTypePanel() {
        if (queueTypePane == null) {
            GridBagLayout gbl_queueTypePane = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            queueTypePane = new JPanel(gbl_queueTypePane);
            queueTypePane.setBorder(BorderFactory.createTitledBorder(owner.ph.getProperty("CRS_QueuesDialog.Border.QueueType", null)));
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(5, 5, 5, 5);

            ImageIcon technicalQueueImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.TechnicalQueue.Icon", 11, null);
            JLabel technicalQueueHolder = new JLabel(technicalQueueImage);
            gbl_queueTypePane.setConstraints(technicalQueueHolder, c);
            queueTypePane.add(technicalQueueHolder);
            queueTypeLabels.add(technicalQueueHolder);

            c.gridx = 1;
            gbl_queueTypePane.setConstraints(getRbTechnicalQueue(), c);
            queueTypePane.add(getRbTechnicalQueue());

            c.gridx = 2;
            // Only the visual icon column takes extra width, and with the NORTHEAST anchor the
            // visual pair is pushed to the panel's right edge.
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.NORTHEAST;
            ImageIcon visualQueueImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.VisualQueue.Icon", 11, null);
            JLabel visualQueueHolder = new JLabel(visualQueueImage);
            gbl_queueTypePane.setConstraints(visualQueueHolder, c);
            queueTypePane.add(visualQueueHolder);
            queueTypeLabels.add(visualQueueHolder);

            c.gridx = 3;
            c.weightx = 0.0;
            gbl_queueTypePane.setConstraints(getRbVisualQueue(), c);
            queueTypePane.add(getRbVisualQueue());

            ButtonGroup bgType = new ButtonGroup();
            bgType.add(getRbTechnicalQueue());
            bgType.add(getRbVisualQueue());
        }
        return queueTypePane;
    }

    /**
     * Builds the four initial-check rows the same way, with Front preselected as the default and
     * the icons recorded in checkDisplayLabels.
     */
    private JPanel getCheckDisplayPanel() {
        if (checkDisplayPane == null) {
            GridBagLayout bl_checkDisplayPane = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            checkDisplayPane = new JPanel(bl_checkDisplayPane);
            checkDisplayPane.setBorder(BorderFactory.createTitledBorder(owner.ph.getProperty("CRS_QueuesDialog.Border.InitialCheck", null)));
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(5, 5, 5, 5);

            ImageIcon frontImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.Front.Icon", 11, null);
            JLabel frontHolder = new JLabel(frontImage);
            bl_checkDisplayPane.setConstraints(frontHolder, c);
            checkDisplayPane.add(frontHolder);
            checkDisplayLabels.add(frontHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbFront(), c);
            getRbFront().setSelected(true);
            checkDisplayPane.add(getRbFront());
            c.gridy++;

            c.gridx = 0;
            ImageIcon backImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.Back.Icon", 11, null);
            JLabel backHolder = new JLabel(backImage);
            bl_checkDisplayPane.setConstraints(backHolder, c);
            checkDisplayPane.add(backHolder);
            checkDisplayLabels.add(backHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbBack(), c);
            checkDisplayPane.add(getRbBack());
            c.gridy++;

            c.gridx = 0;
            ImageIcon frontBackImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.FrontBack.Icon", 11, null);
            JLabel frontBackHolder = new JLabel(frontBackImage);
            bl_checkDisplayPane.setConstraints(frontBackHolder, c);
            checkDisplayPane.add(frontBackHolder);
            checkDisplayLabels.add(frontBackHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbFrontBack(), c);
            checkDisplayPane.add(getRbFrontBack());
            c.gridy++;

            c.gridx = 0;
            ImageIcon signatureImage = (ImageIcon) owner.ph.getProperty("CRS_QueuesDialog.Signature.Icon", 11, null);
            JLabel signatureHolder = new JLabel(signatureImage);
            bl_checkDisplayPane.setConstraints(signatureHolder, c);
            checkDisplayPane.add(signatureHolder);
            checkDisplayLabels.add(signatureHolder);

            c.gridx = 1;
            bl_checkDisplayPane.setConstraints(getRbSignature(), c);
            checkDisplayPane.add(getRbSignature());

            ButtonGroup bgDisplay = new ButtonGroup();

            bgDisplay.add(getRbFront());
            bgDisplay.add(getRbBack());
            bgDisplay.add(getRbFrontBack());
            bgDisplay.add(getRbSignature());
        }
        return checkDisplayPane;
    }

    /**
     * OK, Cancel and Help come from the base dialog, which handles them.
     */
    private JPanel getButtonPane() {
        if (buttonPane == null) {
            buttonPane = new JPanel(new FlowLayout());

            buttonPane.add(getbtnOk());
            buttonPane.add(getbtnCancel());
            buttonPane.add(getbtnHelp());
        }
        return buttonPane;
    }

    /**
     * Fills the controls from queue, or from defaults for a new one, then selects the category
     * list for the type and finally refreshes once with working cleared. A new queue only gets the
     * technical type, and the combo model's first entry becomes the category.
     */
    protected void setData() {
        working = true;

        if (queue == null) {
            isNew = true;
            getRbTechnicalQueue().setSelected(true);
        } else {
            getTxtNumber().setText(String.valueOf(queue.getNumber()));
            getTxtName().setText(queue.getName());
            getTxtComment().setText(queue.getComment());

            // Only a type of "v" (either case) counts as visual. Any other stored type falls
            // through to technical.
            if (queue.getQueueType().equalsIgnoreCase("v")) {
                getRbVisualQueue().setSelected(true);
                // Matches calculateType, which sets attribute 1 when grouping is checked and "*"
                // otherwise.
                if (queue.isQueueAttributeSet(1)) {
                    getCheckAccountGrouping().setSelected(true);
                } else {
                    getCheckAccountGrouping().setSelected(false);
                }

                // Item codes f, b, a and s select Front, Back, Front/Back and Signature. Any other
                // code leaves the current selection, which after the panel is built is Front.
                if (queue.getItemType().equalsIgnoreCase("f")) {
                    getRbFront().setSelected(true);
                } else if (queue.getItemType().equalsIgnoreCase("b")) {
                    getRbBack().setSelected(true);
                } else if (queue.getItemType().equalsIgnoreCase("a")) {
                    getRbFrontBack().setSelected(true);
                } else if (queue.getItemType().equalsIgnoreCase("s")) {
                    getRbSignature().setSelected(true);
                }
                boolean referenceTypeSet = false;
                if (queue.getReferenceType().equalsIgnoreCase("c")) {
                    getRbCheckStock().setSelected(true);
                    referenceTypeSet = true;
                } else if (queue.getReferenceType().equalsIgnoreCase("s")) {
                    getRbSignatoryList().setSelected(true);
                    referenceTypeSet = true;
                } else if (queue.getReferenceType().equalsIgnoreCase("i")) {
                    getRbAccountImages().setSelected(true);
                    referenceTypeSet = true;
                } else if (queue.getReferenceType().equalsIgnoreCase("u")) {
                    getRbSignatures().setSelected(true);
                    referenceTypeSet = true;
                }
                // Example: a stored "u" selects Signatures and clears the box. A stored "*", which
                // calculateType writes when no reference is wanted, matches no radio, so the box
                // is checked.
                if (referenceTypeSet) {
                    getCheckReference().setSelected(false);
                } else {
                    getCheckReference().setSelected(true);
                }

            } else {
                getRbTechnicalQueue().setSelected(true);
            }
        }
		Vector categories = null;
		if (getRbVisualQueue().isSelected()) {
			categories = owner.workspace.getVisualCategories();
		} else {
			categories = owner.workspace.getTechnicalCategories();
		}
		// DefaultComboBoxModel built from a non-empty Vector starts with its first element
		// selected, so that is the selection when no id matches below.
		getCbCategory().setModel(new DefaultComboBoxModel(categories));
        if (queue != null) {
            // Category ids are compared case-insensitively. The first match wins, and with no
            // match the model's first entry stays selected.
            for (int i = 0; i < categories.size(); i++) {
                CRS_QueueCategory category = (CRS_QueueCategory) categories.get(i);
                if (category.getId().equalsIgnoreCase(queue.getQueueCategory())) {
                    getCbCategory().setSelectedItem(category);
                    break;
                }
            }
			// String.valueOf turns whatever getFeatureCode returns into text.
			getTxtFeatureCode().setText(String.valueOf(queue.getFeatureCode()));
		}
        working = false;
        updateDisplay();
    }

    /**
     * In edit mode the type can no longer change, and an edited technical queue also keeps its
     * category. For technical queues all visual-only controls are off and the feature code field
     * ends up disabled. For visual queues number and feature code are editable only when new, and
     * the reference panel follows the state of the reference box.
     */
    protected void updateVisualComponents() {
        if (!isNew) {
            enableQueueTypePane(false);
            if (getRbTechnicalQueue().isSelected()) {
                getCbCategory().setEnabled(false);
            }
        }
        if (getRbTechnicalQueue().isSelected()) {
            enableCheckDisplayPane(false);
            enableReferenceDisplayPane(false);
            getCheckReference().setEnabled(false);
            getCheckAccountGrouping().setEnabled(false);
            // This overrides the Number.Enabled property each time the display refreshes: only a
            // new queue's number can be typed.
            getTxtNumber().setEnabled(isNew);
			if (((CRS_QueueCategory) getCbCategory().getSelectedItem()).getId().equalsIgnoreCase("ex")) {
				getTxtFeatureCode().setEnabled(false);
			} else {
				getTxtFeatureCode().setEnabled(false);
			}
        } else {
            getTxtNumber().setEnabled(isNew);
            getTxtFeatureCode().setEnabled(isNew);
            enableCheckDisplayPane(true);
            if (!getCheckReference().isSelected()) {
                enableReferenceDisplayPane(true);
            } else {
                enableReferenceDisplayPane(false);
            }
            getCheckReference().setEnabled(true);
            getCheckAccountGrouping().setEnabled(true);
        }
		// Until a listener has set dirty, OK stays disabled even when every field is already
		// valid, so opening and closing without changes cannot save.
		boolean valid = false; 
		if (dirty) { 
			valid = spIsValid(); 
		} 
		getbtnOk().setEnabled(valid); 
    }

    /**
     * Returns false after showing an error and keeps the dialog usable. The order is: feature code
     * range, number collision, write fields, feature code collision, then calculateType and
     * handing the queue to queuesPanel.
     */
    protected boolean updateModel() {
		if (!getTxtFeatureCode().getText().equalsIgnoreCase("")) {
			int featureCode = Integer.valueOf(getTxtFeatureCode().getText()).intValue();
			// The range is 1 to 255 inclusive: "0" and "256" are rejected, "255" passes. Both
			// bounds are also passed into the message text.
			if (featureCode > 255 || featureCode < 1) {
				JOptionPane.showMessageDialog(owner.getOwner(),
					MessageFormat.format(owner.ph.getProperty("CRS_QueuesDialog.Message.FeatureCode.WrongRange", null),
										new String[] {String.valueOf(1), String.valueOf(255)}),
					((SBAM_MainWindow)owner.getOwner()).checkProductName("SignPlus"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
        // The number is looked up only for a new queue or a changed number. An edited queue
        // keeping its own number is never reported as clashing with itself.
        if ((isNew || Integer.valueOf(getTxtNumber().getText()).intValue() != queue.getNumber()) && (queuesPanel.doesQueueNumberAlreadyExist(Integer.valueOf(getTxtNumber().getText()).intValue()))){
            JOptionPane.showMessageDialog(owner.getOwner(),
									MessageFormat.format(owner.ph.getProperty("CRS_QueuesDialog.Message.QueueNumber.Exists", null),
                                        new String[] {getTxtNumber().getText()}),
									((SBAM_MainWindow)owner.getOwner()).checkProductName("SignPlus"),
									JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The queue object is created or changed before the feature code check. A failure there
        // restores an edited queue's previous values; in the new-queue case queue is no longer
        // null.
        int oldNumber = 0;
        // Previous values are kept so a failed feature-code check can restore an edited queue.
        String oldName = null;
        String oldComment = null;
        if (queue == null) {
			// A new queue gets its id from the element id generator of the workspace's current
			// rules data, together with the typed number, name and comment.
			queue = new CRS_Queue(owner.workspace.getCurrentRulesData().getElementIdGenerator(), 
								  Integer.valueOf(getTxtNumber().getText()).intValue(),
								  getTxtName().getText(), 
								  getTxtComment().getText());
        } else {
            oldNumber = queue.getNumber();
            oldName = queue.getName();
            oldComment = queue.getComment();
            queue.setNumber(Integer.valueOf(getTxtNumber().getText()).intValue());
            queue.setName(getTxtName().getText());
            queue.setComment(getTxtComment().getText());
        }
		if (!getTxtFeatureCode().getText().equalsIgnoreCase("")) {
			int featureCode = Integer.valueOf(getTxtFeatureCode().getText()).intValue();
			// The queue's current, possibly just changed, number is passed along with the code to
			// the uniqueness check.
			if (queuesPanel.doesFeatureCodeAlreadyExist(featureCode, queue.getNumber())){
				JOptionPane.showMessageDialog(owner.getOwner(),
										MessageFormat.format(owner.ph.getProperty("CRS_QueuesDialog.Message.FeatureCode.Exists", null), 
										new String[] {String.valueOf(featureCode)}),
										((SBAM_MainWindow)owner.getOwner()).checkProductName("SignPlus"),
										JOptionPane.ERROR_MESSAGE);
				// For a new queue the object built above is left assigned but not added. A second
				// OK then updates that same object through the edit branch, while isNew still
				// sends it to addQueue.
				if (!isNew) {
					queue.setNumber(oldNumber);
					queue.setName(oldName);
					queue.setComment(oldComment);
				}
				return false;
			}
		}
		// Type, attribute, item, reference, category and feature code are written only after every
		// check has passed.
		calculateType(queue);
        if (isNew) {
            queuesPanel.addQueue(queue);
        } else {
            queuesPanel.updateQueue(queue);
        }
        return true;
    }

	/**
	 * Writes into this.queue. Example: visual, Back selected, grouping off, reference box clear
	 * with Signatures chosen gives type "v", attributes "*", item "b", reference "u". A technical
	 * queue gets only "t", its category and feature code; its other codes stay as they were.
	 */
	private void calculateType(CRS_Queue queue) {
		if (getRbTechnicalQueue().isSelected()) {
            this.queue.setQueueType("t");
        } else {
            this.queue.setQueueType("v");
            if (getCheckAccountGrouping().isSelected()) {
                this.queue.setQueueAttributes(1);
            } else {
                this.queue.setQueueAttributes("*");
            }
            if (getRbFront().isSelected()) {
                this.queue.setItemType("f");
            } else if (getRbBack().isSelected()) {
                this.queue.setItemType("b");
            } else if (getRbFrontBack().isSelected()) {
                this.queue.setItemType("a");
            } else if (getRbSignature().isSelected()) {
                this.queue.setItemType("s");
            }
            if (!getCheckReference().isSelected()) {
                if (getRbCheckStock().isSelected()) {
                    this.queue.setReferenceType("c");
                } else if (getRbSignatoryList().isSelected()) {
                    this.queue.setReferenceType("s");
                } else if (getRbAccountImages().isSelected()) {
                    this.queue.setReferenceType("i");
                } else if (getRbSignatures().isSelected()) {
                    this.queue.setReferenceType("u");
                }
            } else {
                this.queue.setReferenceType("*");
            }
        }
		// The combo must hold a selected CRS_QueueCategory here, since its id becomes the queue's
		// category.
		CRS_QueueCategory category = (CRS_QueueCategory) getCbCategory().getSelectedItem();
		this.queue.setQueueCategory(category.getId());
		// An empty field leaves the queue's previous feature code in place; a code is written only
		// as non-empty text.
		if (!getTxtFeatureCode().getText().equalsIgnoreCase("")) {
			this.queue.setFeatureCode(getTxtFeatureCode().getText());
		}
	}

    /**
     * Each control getter creates its component with a localized label on first call and returns
     * the cached instance afterwards. Grouping and default selection happen in the panel getters,
     * not here.
     */
    public JCheckBox getCheckReference() {
        if (checkReference == null) {
            checkReference = new JCheckBox(owner.ph.getProperty("CRS_QueuesDialog.ReferenceDisplay.Label", null));
        }
        return checkReference;
    }

    public JCheckBox getCheckAccountGrouping() {
        if (checkAccountGrouping == null) {
            checkAccountGrouping = new JCheckBox(owner.ph.getProperty("CRS_QueuesDialog.AccountGrouping.Label", null));
        }
        return checkAccountGrouping;
    }

    public JRadioButton getRbAccountImages() {
        if (rbAccountImages == null) {
            rbAccountImages = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.AccountImages.Label", null));
        }
        return rbAccountImages;
    }

    public JRadioButton getRbBack() {
        if (rbBack == null) {
            rbBack = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.Back.Label", null));
        }
        return rbBack;
    }

    public JRadioButton getRbCheckStock() {
        if (rbCheckStock == null) {
            rbCheckStock = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.CheckStock.Label", null));
        }
        return rbCheckStock;
    }

    public JRadioButton getRbFront() {
        if (rbFront == null) {
            rbFront = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.Front.Label", null));
        }
        return rbFront;
    }

    public JRadioButton getRbFrontBack() {
        if (rbFrontBack == null) {
            rbFrontBack = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.FrontBack.Label", null));
        }
        return rbFrontBack;
    }

    public JRadioButton getRbTechnicalQueue() {
        if (rbTechnicalQueue == null) {
            rbTechnicalQueue = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.TechnicalQueue.Label", null));
        }
        return rbTechnicalQueue;
    }

    public JRadioButton getRbVisualQueue() {
        if (rbVisualQueue == null) {
            rbVisualQueue = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.VisualQueue.Label", null));
        }
        return rbVisualQueue;
    }

    public JRadioButton getRbSignatoryList() {
        if (rbSignatoryList == null) {
            rbSignatoryList = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.SignatoryList.Label", null));
        }
        return rbSignatoryList;
    }

    public JRadioButton getRbSignatures() {
        if (rbSignatures == null) {
            rbSignatures = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.Signatures.Label", null));
        }
        return rbSignatures;
    }

    public JRadioButton getRbSignature() {
        if (rbSignature == null) {
            rbSignature = new JRadioButton(owner.ph.getProperty("CRS_QueuesDialog.Signature.Label", null));
        }
        return rbSignature;
    }

    /**
     * Size, minimum size and flags are cast straight from ph properties, so each key must hold an
     * Integer or Boolean. Name and comment are never touched by updateVisualComponents, so their
     * properties fix their enabled state.
     */
    public ExtendedTextField getTxtComment() {
        if (txtComment == null) {
            txtComment = new ExtendedTextField(((Integer) owner.ph.getProperty("CRS_QueuesDialog.Comment.Size", 5, null)).intValue(),
                                               ((Integer) owner.ph.getProperty("CRS_QueuesDialog.Comment.MinSize", 5, null)).intValue());
            txtComment.setMandatory(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Comment.Mandatory", 0, null)).booleanValue());
            txtComment.setEnabled(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Comment.Enabled", 0, null)).booleanValue());
            txtComment.setVisible(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Comment.Visible", 0, null)).booleanValue());
            txtComment.setFullNotification(((Boolean) owner.ph.getProperty("CRS_QueuesDialog.Comment.AutomaticFocusTraversal", 0, null)).booleanValue());
            txtComment.setName("Comment");
            txtComment.setAsciiOnly(true);
        }
        return txtComment;
    }

    public ExtendedTextField getTxtName() {
        if (txtName == null) {
            txtName = new ExtendedTextField(((Integer) owner.ph.getProperty("CRS_QueuesDialog.Name.Size", 5, null)).intValue(),
                                            ((Integer) owner.ph.getProperty("CRS_QueuesDialog.Name.MinSize", 5, null)).intValue());
            txtName.setMandatory(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Name.Mandatory", 0, null)).booleanValue());
            txtName.setEnabled(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Name.Enabled", 0, null)).booleanValue());
            txtName.setVisible(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Name.Visible", 0, null)).booleanValue());
            txtName.setFullNotification(((Boolean) owner.ph.getProperty("CRS_QueuesDialog.Name.AutomaticFocusTraversal", 0, null)).booleanValue());
            // Replaces the default document: any insert containing a space is dropped and accepted
            // text is upper-cased. Name.Size and Name.MinSize are read again for the document's
            // limits.
            txtName.setDocument(new LimitedStyledDocument(new String[] {" "}, true,
                        ((Integer) owner.ph.getProperty("CRS_QueuesDialog.Name.Size", 5, null)).intValue(),
                        ((Integer) owner.ph.getProperty("CRS_QueuesDialog.Name.MinSize", 5, null)).intValue()));
            txtName.setName("Name");
            txtName.setAsciiOnly(true);
        }
        return txtName;
    }

    public ExtendedTextField getTxtNumber() {
        if (txtNumber == null) {
            txtNumber = new ExtendedTextField(((Integer) owner.ph.getProperty("CRS_QueuesDialog.Number.MaxDigits", 5, null)).intValue());
            txtNumber.setMandatory(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Number.Mandatory", 0, null)).booleanValue());
            // The enabled state read here lasts only until the first updateVisualComponents call,
            // which sets it from isNew.
            txtNumber.setEnabled(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Number.Enabled", 0, null)).booleanValue());
            txtNumber.setVisible(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Number.Visible", 0, null)).booleanValue());
            txtNumber.setFullNotification(((Boolean) owner.ph.getProperty("CRS_QueuesDialog.Number.AutomaticFocusTraversal", 0, null)).booleanValue());
            txtNumber.setName("Number");
			txtNumber.setDocument(new NumberTextDocument(1));
        }
        return txtNumber;
    }

	public ExtendedTextField getTxtFeatureCode() {
        if (txtFeatureCode == null) {
            txtFeatureCode = new ExtendedTextField(((Integer) owner.ph.getProperty("CRS_QueuesDialog.FeatureCode.MaxDigits", 5, null)).intValue());
            txtFeatureCode.setMandatory(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.FeatureCode.Mandatory", 0, null)).booleanValue());
            txtFeatureCode.setEnabled(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.FeatureCode.Enabled", 0, null)).booleanValue());
            txtFeatureCode.setVisible(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.FeatureCode.Visible", 0, null)).booleanValue());
            txtFeatureCode.setFullNotification(((Boolean) owner.ph.getProperty("CRS_QueuesDialog.FeatureCode.AutomaticFocusTraversal", 0, null)).booleanValue());
            txtFeatureCode.setName("FeatureCode");
			// Shares NumberTextDocument with the number field. Its enabled property is likewise
			// overridden by updateVisualComponents.
			txtFeatureCode.setDocument(new NumberTextDocument(1));
        }
		return txtFeatureCode;
	}

	/**
	 * Created empty; setData and actionPerformed install the technical or visual category model.
	 * updateVisualComponents can disable it but never re-enables it.
	 */
	public ExtendedComboBox getCbCategory() {
		if (cbCategory == null) {
			cbCategory = new ExtendedComboBox();
			cbCategory.setMandatory(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Category.Mandatory", 0, null)).booleanValue());
			cbCategory.setEnabled(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Category.Enabled", 0, null)).booleanValue());
			cbCategory.setVisible(((Boolean)owner.ph.getProperty("CRS_QueuesDialog.Category.Visible", 0, null)).booleanValue());
            cbCategory.setName("Category");
		}
		return cbCategory;
	}

    /**
     * All three DocumentListener callbacks end here. The event content is ignored and any text
     * change counts as an edit.
     */
    private void valueChanged(DocumentEvent e) {
        if (!working) {
            dirty = true;
            updateDisplay();
        }
    }

	/**
	 * Name, number and comment are always validated by the fields themselves. The feature code
	 * field's own check counts only for visual queues, so a technical queue is never held back by
	 * it.
	 */
	public boolean spIsValid() { 
			boolean spValid = true; 
			spValid = getTxtName().spIsValid() && getTxtNumber().spIsValid() && getTxtComment().spIsValid(); 
			if (getRbVisualQueue().isSelected()) {
				spValid = spValid && getTxtFeatureCode().spIsValid(); 
			} 
            return spValid; 
    } 

    public void insertUpdate(DocumentEvent event) {
        valueChanged(event);
    }

    public void removeUpdate(DocumentEvent event) {
        valueChanged(event);
    }

    public void changedUpdate(DocumentEvent event) {
        valueChanged(event);
    }

    protected String getHelpTopic() {
        return owner.ph.getProperty("Help.Topic", "CRS_QueuesDialog");
    }

    /**
     * A LimitedTextDocument with size limits that also rejects whole inserts containing any
     * forbidden string and can convert accepted text to upper case. As an inner class it can only
     * be created from a dialog instance.
     */
    public class LimitedStyledDocument extends LimitedTextDocument {
        private String[] notAllowedContent = null;
        private boolean toUpper = false;
        
        public LimitedStyledDocument(String[] notAllowedContent, boolean toUpper, int size, int minSize) {
            super(size, minSize);
            // A null list becomes an empty array, so isContentValid then accepts everything
            // instead of failing on null.
            if (notAllowedContent == null) {
                this.notAllowedContent = new String[0];
            } else {
                this.notAllowedContent = notAllowedContent;
            }
            this.toUpper = toUpper;
        }

        /**
         * A rejected insert is silently dropped without an exception. Upper-casing uses
         * String.toUpperCase with the default locale.
         */
        public void insertString(int offset, String str, AttributeSet attributeSet) throws BadLocationException {
            if (isContentValid(str)) {
                super.insertString(offset, toUpper ? str.toUpperCase() : str, attributeSet);
            }
        }
        
        /**
         * A single match rejects the string. Example: with {" "}, the content "AB C" has a space
         * at index 2, so the result is false.
         */
        private boolean isContentValid(String content) {
            boolean isValid = true;
            for (int i = 0; i < notAllowedContent.length; i++) {
                if (content.indexOf(notAllowedContent[i]) != -1) {
                    isValid = false;
                    break;
                }
            }
            return isValid;
        }
    }
}
