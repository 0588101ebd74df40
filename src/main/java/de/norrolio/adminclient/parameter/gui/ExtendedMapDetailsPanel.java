/*
 * Concrete mapping details panel that lays out label and field rows in a grid, with Apply and
 * Reset buttons below, and binds its combo boxes to models held by the owner. setData loads an
 * entry while the owner's working flag is set, so loading does not mark the panel dirty.
 * updateVisualComponents then derives the button states from the dirty flag, from validity and
 * from whether each viewer is visible. Apply writes every field back into the entry and passes it
 * to owner.updateData with 'C' for a new entry and 'M' otherwise. Reset reloads the entry last
 * given to setData.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedEditableComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExtendedMapDetailsPanel extends ExtendedMapDetails {
  /**
   * Controls whether the id can be edited, whether setData selects index 0 of the server, type and
   * instance models, and whether Apply sends 'C' or 'M'.
   */
  private boolean isNew = false;

  private JPanel dataPanel = null;

  private JPanel buttonPanel = null;

  private JButton btnApply = null;

  private JButton btnReset = null;

  public ExtendedMapDetailsPanel(ExtendedMappingPanel owner) {
    super(owner);
    initialize();
  }

  /**
   * Runs the layout before the listeners, so every component already exists when it is registered.
   */
  protected void initialize() {
    this.initializeLayout();
    this.addListeners();
  } // init

  protected void addListeners() {
    // Buttons
    getBtnApply().addActionListener(this);
    getBtnReset().addActionListener(this);

    // The base registration calls the combo getters, which creates the combos; after that the
    // direct field accesses below cannot see null.
    super.addListeners();

    // editor documents of the editable combo boxes
  ((JTextField) cbInstance.getEditor().getEditorComponent()).getDocument()
          .addDocumentListener(this);
  ((JTextField) cbType.getEditor().getEditorComponent()).getDocument()
          .addDocumentListener(this);
  ((JTextField) cbServer.getEditor().getEditorComponent()).getDocument()
          .addDocumentListener(this);
  } // addListeners

  /**
   * The data rows sit at the top and the button row takes the remaining space below them.
   */
  protected void initializeLayout() {
    setBorder(BorderFactory.createTitledBorder(ph.getProperty("ExtendedMappingPanel.MapDetails.Border.Title", null)));

    this.setLayout(new BorderLayout());
    this.add(getDataPanel(), BorderLayout.NORTH);
    this.add(getButtonPanel(), BorderLayout.CENTER);
  } // initializeLayout

  public JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
      buttonPanel.add(getBtnApply());
      buttonPanel.add(getBtnReset());
    } // if

    return buttonPanel;
  } // getButtonPanel

  public JButton getBtnApply() {
    if (btnApply == null) {
        btnApply = new JButton(
            (ImageIcon) owner.workspace.ph.getProperty("ExtendedMappingPanel.BtnApply.Icon", 11, null));

    } // if
    return btnApply;
  } // getBtnApply

  public JButton getBtnReset() {
    if (btnReset == null) {
        btnReset = new JButton(
            (ImageIcon) owner.workspace.ph.getProperty("ExtendedMappingPanel.BtnReset.Icon", 11, null));

    } // if
    return btnReset;
  } // getBtnReset

  /**
   * The constraints object is reused row by row. Labels sit in column 0. Id, server, type, file
   * and instance fields span columns 1 and 2, and the common and private rows put the combo in
   * column 1 and its view button in column 2.
   */
  private JPanel getDataPanel() {
    if (dataPanel == null) {
      GridBagLayout gridBag = new GridBagLayout();
      dataPanel = new JPanel(gridBag);
      dataPanel.setBorder(BorderFactory.createTitledBorder(""));

      GridBagConstraints gbc = new GridBagConstraints();

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets(5, 5, 5, 5);
      gridBag.setConstraints(getLblId(), gbc);
      dataPanel.add(getLblId());
      gbc.gridx++;
      gbc.gridwidth = 2;
      gridBag.setConstraints(getTxtId(), gbc);
      dataPanel.add(getTxtId());
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridx = 0;
      gridBag.setConstraints(getLblServer(), gbc);
      dataPanel.add(getLblServer());
      gbc.gridx++;
      gbc.gridwidth = 2;
      gridBag.setConstraints(getCbServer(), gbc);
      dataPanel.add(getCbServer());
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridx = 0;
      gridBag.setConstraints(getLblType(), gbc);
      dataPanel.add(getLblType());
      gbc.gridx++;
      gbc.gridwidth = 2;
      gridBag.setConstraints(getCbType(), gbc);
      dataPanel.add(getCbType());
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridx = 0;
      gridBag.setConstraints(getLblFile(), gbc);
      dataPanel.add(getLblFile());
      gbc.gridx++;
      gbc.gridwidth = 2;
      gridBag.setConstraints(getTxtFile(), gbc);
      dataPanel.add(getTxtFile());
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridx = 0;
      gridBag.setConstraints(getLblInstance(), gbc);
      dataPanel.add(getLblInstance());
      gbc.gridx++;
      gbc.gridwidth = 2;
      gridBag.setConstraints(getCbInstance(), gbc);
      dataPanel.add(getCbInstance());
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridx = 0;
      gridBag.setConstraints(getLblCommon(), gbc);
      dataPanel.add(getLblCommon());
      gbc.gridx++;
      gridBag.setConstraints(getCbCommon(), gbc);
      dataPanel.add(getCbCommon());
      gbc.gridx++;
      gridBag.setConstraints(getBtnViewCommon(), gbc);
      dataPanel.add(getBtnViewCommon());
      gbc.gridy++;
      gbc.gridx = 0;
      gridBag.setConstraints(getLblPrivate(), gbc);
      dataPanel.add(getLblPrivate());
      gbc.gridx++;
      gridBag.setConstraints(getCbPrivate(), gbc);
      dataPanel.add(getCbPrivate());
      gbc.gridx++;
      // GridBagLayout gives a column the largest weight among its cells, so this weight makes
      // column 2 take the spare width and keeps the other columns packed to the left.
      gbc.weightx = 1;
      gridBag.setConstraints(getBtnViewPrivate(), gbc);
      dataPanel.add(getBtnViewPrivate());

      gbc.gridy++;
    } // if

    return dataPanel;
  } // getDataPanel

  public ExtendedComboBox getCbCommon() {
    if (cbCommon == null) {
      cbCommon = new ExtendedComboBox();
      // The selection is held in the owner's model, so anything else that shares this model sees
      // the same choice.
      cbCommon.setModel(owner.cbModelCommon);
    }
    return cbCommon;
  }

  public ExtendedComboBox getCbInstance() {
    if (cbInstance == null) {
      cbInstance = new ExtendedEditableComboBox();
      cbInstance.setEditable(true);
      cbInstance.setAsciiOnly(true);
      cbInstance.setModel(owner.cbModelInstance);
      ((JTextField) cbInstance.getEditor().getEditorComponent())
          .setDocument(new MapDetailsDocument(((Integer) owner.workspace.ph
              .getProperty("ExtendedMappingPanel.Instance.Size", 5, null)).intValue()));
      cbInstance.setMandatory(true);
    }
    return cbInstance;
  }

  public ExtendedComboBox getCbPrivate() {
    if (cbPrivate == null) {
      cbPrivate = new ExtendedComboBox();
      cbPrivate.setModel(owner.cbModelPrivate);
    }
    return cbPrivate;
  }

  public ExtendedComboBox getCbServer() {
    if (cbServer == null) {
      cbServer = new ExtendedEditableComboBox();
      cbServer.setEditable(true);
      cbServer.setModel(owner.cbModelServer);
      cbServer.setAsciiOnly(true);
      ((JTextField) cbServer.getEditor().getEditorComponent())
          .setDocument(new MapDetailsDocument(((Integer) owner.workspace.ph
              .getProperty("ExtendedMappingPanel.Server.Size", 5, null)).intValue()));
      cbServer.setMandatory(true);
    }
    return cbServer;
  }

  public ExtendedComboBox getCbType() {
    if (cbType == null) {
      cbType = new ExtendedEditableComboBox();
      cbType.setEditable(true);
      cbType.setModel(owner.cbModelType);
      cbType.setAsciiOnly(true);
      ((JTextField) cbType.getEditor().getEditorComponent())
          .setDocument(new MapDetailsDocument(((Integer) owner.workspace.ph
              .getProperty("ExtendedMappingPanel.Type.Size", 5, null)).intValue()));
      cbType.setMandatory(true);
    }
    return cbType;
  }

  public void setData(ExtendedMappingPanel.ExtendedAddressMapItem model,
      boolean isNew) {
    this.model = model;
    dirty = false;
    // Clearing fileProcessed lets the file name follow the id again for the newly loaded entry.
    fileProcessed = false;
    this.isNew = isNew;

    // Must be set before the first setText; otherwise every load step would mark the panel dirty
    // and might rewrite the file name.
    owner.working = true; // temporarily otherwise each setText leads to an
                          // update of ui etc.

    getTxtId().setText(model.id);
    getTxtFile().setText(model.file);
    if (isNew) {
      // Each of these three models needs at least one item, because JComboBox.setSelectedIndex(0)
      // throws on an empty list.
      this.getCbServer().setSelectedIndex(0);
      this.getCbType().setSelectedIndex(0);
      this.getCbInstance().setSelectedIndex(0);
    } // if
    else {
      this.getCbServer().setSelectedItem(model.machine);
      this.getCbType().setSelectedItem(model.component);
      this.getCbInstance().setSelectedItem(model.instance);
    }

    // A non-editable combo ignores an item that is not in its list, which leaves the old selection
    // in place. The check catches that and falls back to "". Example: if the entry names "X" and
    // the list lacks "X", the previous selection stays and is then replaced.
    getCbCommon().setSelectedItem(model.commonElement);
    if ((((DefaultComboBoxModel) getCbCommon().getModel()).getSelectedItem() == null)
        || !((DefaultComboBoxModel) getCbCommon().getModel())
            .getSelectedItem().equals(model.commonElement))
      getCbCommon().setSelectedItem("");

    getCbPrivate().setSelectedItem(model.privateElement);
    if ((((DefaultComboBoxModel) getCbPrivate().getModel()).getSelectedItem() == null)
        || !((DefaultComboBoxModel) getCbPrivate().getModel())
            .getSelectedItem().equals(model.privateElement))
      getCbPrivate().setSelectedItem("");

    if (this.isNew)
      getTxtId().requestFocusInWindow();

    // Closes any viewers still showing elements from the previously loaded entry.
    disposeViewer();
    owner.working = false;
    // Dirty is false at this point, so Apply and Reset come out disabled.
    updateVisualComponents();
  } // setData

  public void setEnabled(boolean newState) {
    super.setEnabled(newState);
    // Enabling re-derives the button states, which keeps the id locked for existing entries and
    // ties Apply and Reset to the dirty flag.
    if (newState == true) {
      updateVisualComponents();
    } // if
    else {
      getBtnApply().setEnabled(false);
      getBtnReset().setEnabled(false);
      updateViewerButtons();
    } // else
  } // setEnabled

  public void actionPerformed(ActionEvent ae) {
    boolean privateRequested = false;
    boolean commonRequested = false;

    // Selections and combo events caused by setData return here and do not mark the panel dirty.
    if (!owner.working) {
      if (ae.getSource() == getBtnApply()) {
        try {
          // If updateData throws, dirty stays true because updateModel clears it only after a
          // successful call. The error is shown in a dialog and written to the trace log.
          updateModel();
        } // try
        catch (SP_Exception ae2) {
          JOptionPane.showMessageDialog(this, ae2.getMessage());
          Globals.getTraceLog().println(
              (ae2.getType() == 0) ? 1 : 8, ae2);
        }
      } // if
      else if (ae.getSource() == getBtnReset())
        setData(model, isNew);
      else if (ae.getSource() == getBtnViewCommon()) {
        // The selected name is the key into the owner's element map.
        ConfigurationElement element = (ConfigurationElement) owner.configurationElements
            .get(getCbCommon().getSelectedItem());

        commonElementViewer.display(element);
        commonRequested = true;
      } else if (ae.getSource() == getBtnViewPrivate()) {
        ConfigurationElement element = (ConfigurationElement) owner.configurationElements
            .get(getCbPrivate().getSelectedItem());

        privateElementViewer.display(element);
        privateRequested = true;
      } else if (ae.getSource() == getCbCommon()) {
        // A new selection makes an open viewer stale, so it is closed, which also lets its view
        // button be enabled again.
        if (commonElementViewer != null && commonElementViewer.isVisible())
          commonElementViewer.dispose();

        dirty = true;
      } else if (ae.getSource() == getCbPrivate()) {
        if (privateElementViewer != null && privateElementViewer.isVisible())
          privateElementViewer.dispose();

        dirty = true;
      } else {
        // Remaining sources, such as the server, type and instance combos, only mark the panel
        // dirty.
        dirty = true;
      }

      updateVisualComponents();
      // Focus moves to the viewer after the buttons are refreshed. The refresh has just disabled
      // the view button because its viewer is now visible.
      if (commonRequested)
        commonElementViewer.requestFocus();
      if (privateRequested)
        privateElementViewer.requestFocus();
    } // if
  } // actionPerformed

  /**
   * Writes into the shared entry object before owner.updateData runs, so the entry holds the new
   * values even if that call throws.
   */
  private void updateModel() throws SP_Exception {
    model.id = this.getTxtId().getText();
    model.machine = (String) getCbServer().getSelectedItem();
    model.component = (String) getCbType().getSelectedItem();
    model.file = this.getTxtFile().getText();
    model.instance = (String) getCbInstance().getSelectedItem();
    model.commonElement = (String) getCbCommon().getSelectedItem();
    model.privateElement = (String) getCbPrivate().getSelectedItem();

    owner.updateData(model, isNew ? 'C' : 'M');

    dirty = false;
  } // updateModel

  /**
   * A view button is enabled only when its combo has a non-empty selection and its viewer is not
   * visible. Example: common "X" with a hidden viewer enables the button, while common "" disables
   * it.
   */
  public void updateViewerButtons() {
    if ((getCbCommon().getSelectedItem() == null)
        || (getCbCommon().getSelectedItem().equals("")))
      getBtnViewCommon().setEnabled(false);
    else
        getBtnViewCommon().setEnabled(
            ((commonElementViewer == null) || !commonElementViewer.isVisible()));

    if ((getCbPrivate().getSelectedItem() == null)
        || (getCbPrivate().getSelectedItem().equals("")))
      getBtnViewPrivate().setEnabled(false);
    else
        getBtnViewPrivate().setEnabled(
            ((privateElementViewer == null) || !privateElementViewer
                .isVisible()));
  } // updateViewerButtons

  public void updateVisualComponents() {
    updateViewerButtons();

    // the id of an existing entry cannot be changed
    if (!isNew)
      this.getTxtId().setEnabled(false);

    if (dirty == true) {
      // Apply also requires spIsValid, while Reset needs only the dirty flag.
      getBtnApply().setEnabled(spIsValid());
      getBtnReset().setEnabled(true);
    } // if
    else {
      getBtnApply().setEnabled(false);
      getBtnReset().setEnabled(false);
    }
  } // updateVisualComponents
} // ExtendedMapDetailsPanel
