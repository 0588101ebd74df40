/*
 * Builds the wizard form for map details: a two-column grid of label and field rows for id,
 * server, type, file, instance, common element and private element, pinned to the top of a
 * BorderLayout. Each row panel is built lazily by its getter and cached in a field, so
 * getDataPanel can call a getter twice (once for its constraints, once to add it) and get the same
 * component. The server, type and instance combos are editable, and their editor documents are
 * replaced before this panel is registered on them as a DocumentListener. Visual updates and
 * action events are handled here first and then forwarded to the wizard ow.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedEditableComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExtendedMapWizardDetailsPanel extends ExtendedMapDetails {

	/**
	 * Wizard that receives every updateVisualComponents and actionPerformed call after this panel
	 * has handled it; it is set in the constructor before initialize runs.
	 */
	private ExtendedMapWizard ow = null;
	/**
	 * Field panels for each row, created on first call of their getters; each holds the row's
	 * input component, and the common and private panels also hold a view button.
	 */
	public JPanel idPanel = null;
	public JPanel serverPanel = null;
	public JPanel typePanel = null;
	public JPanel filePanel = null;
	public JPanel instancePanel = null;
	public JPanel commonPanel = null;
	public JPanel privatePanel = null;

	/**
	 * Label panels for the left column of each row, created lazily like the field panels.
	 */
	public JPanel idLblPanel = null;
	public JPanel serverLblPanel = null;
	public JPanel typeLblPanel = null;
	public JPanel fileLblPanel = null;
	public JPanel instanceLblPanel = null;
	public JPanel commonLblPanel = null;
	public JPanel privateLblPanel = null;

	/**
	 * Grid holding all row pairs; built once by getDataPanel and placed NORTH so the rows keep
	 * their preferred height.
	 */
	private JPanel dataPanel = null;

	/**
	 * ow is assigned before initialize so that anything initialize triggers can already reach the
	 * wizard.
	 */
	public ExtendedMapWizardDetailsPanel(ExtendedMappingPanel owner, ExtendedMapWizard ow) {
		super(owner);
		this.ow = ow;
		initialize();

	}

	/**
	 * Layout must come before listeners: initializeLayout creates the combos through their
	 * getters, and addListeners then reads the cbInstance, cbType and cbServer fields directly,
	 * which would still be null otherwise.
	 */
	protected void initialize() {
		initializeLayout();
		addListeners();
	}

	@Override
	protected void initializeLayout() {
		this.setLayout(new BorderLayout());
		add(getDataPanel(), BorderLayout.NORTH);
	}

	@Override
	protected void addListeners() {
		// The document listeners are added to the documents that the getters installed with
		// setDocument; a listener added before that replacement would sit on a document the editor
		// no longer uses.
		super.addListeners();
		((JTextField)cbInstance.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
		((JTextField)cbType.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
		((JTextField)cbServer.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
	}

	/**
	 * FlowLayout.LEFT keeps the field at its preferred width and left-aligned inside the grid
	 * cell, which is filled in both directions.
	 */
	public JPanel getIdPanel() {
		if (idPanel == null) {
			idPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			idPanel.add(getTxtId());
		}
		return idPanel;
	}

	public JPanel getIdLblPanel() {
		if (idLblPanel == null) {
			idLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			idLblPanel.add(getLblId());
		}
		return idLblPanel;
	}

	public JPanel getFilePanel() {
		if (filePanel == null) {
			filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			filePanel.add(getTxtFile());
		}
		return filePanel;
	}

	public JPanel getFileLblPanel() {
		if (fileLblPanel == null) {
			fileLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			fileLblPanel.add(getLblFile());
		}
		return fileLblPanel;
	}

	public JPanel getServerPanel() {
		if (serverPanel == null) {
			serverPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			serverPanel.add(getCbServer());
		}
		return serverPanel;
	}

	public JPanel getServerLblPanel() {
		if (serverLblPanel == null) {
			serverLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			serverLblPanel.add(getLblServer());
		}
		return serverLblPanel;
	}

	public JPanel getTypePanel() {
		if (typePanel == null) {
			typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			typePanel.add(getCbType());
		}
		return typePanel;
	}

	public JPanel getTypeLblPanel() {
		if (typeLblPanel == null) {
			typeLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			typeLblPanel.add(getLblType());
		}
		return typeLblPanel;
	}

	public JPanel getInstancePanel() {
		if (instancePanel == null) {
			instancePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			instancePanel.add(getCbInstance());
		}
		return instancePanel;
	}

	public JPanel getInstanceLblPanel() {
		if (instanceLblPanel == null) {
			instanceLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			instanceLblPanel.add(getLblInstance());
		}
		return instanceLblPanel;
	}

	public JPanel getCommonPanel() {
		if (commonPanel == null) {
			// The vertical gap of 1 keeps the combo and its view button rows tighter than the
			// default FlowLayout gap of 5.
			commonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
			commonPanel.add(getCbCommon());
			commonPanel.add(getBtnViewCommon());
		}
		return commonPanel;
	}

	public JPanel getCommonLblPanel() {
		if (commonLblPanel == null) {
			commonLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			commonLblPanel.add(getLblCommon());
		}
		return commonLblPanel;
	}

	public JPanel getPrivatePanel() {
		if (privatePanel == null) {
			privatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
			privatePanel.add(getCbPrivate());
			privatePanel.add(getBtnViewPrivate());
		}
		return privatePanel;
	}

	public JPanel getPrivateLblPanel() {
		if (privateLblPanel == null) {
			privateLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			privateLblPanel.add(getLblPrivate());
		}
		return privateLblPanel;
	}

	@Override
	public ExtendedComboBox getCbCommon() {
		if (cbCommon == null) {
			cbCommon = new ExtendedComboBox();
			// The model is built from the owner's element names; a blank entry is put first so
			// that no common element can be selected, and the contains check stops a second blank
			// entry when the names already hold one.
			DefaultComboBoxModel model = new DefaultComboBoxModel(owner.elementNames);
			if (!owner.elementNames.contains("")) {
				model.insertElementAt("", 0);
			}
			cbCommon.setModel(model);
		}
		return cbCommon;
	}

	@Override
	public ExtendedComboBox getCbInstance() {
		if (cbInstance == null) {
			cbInstance = new ExtendedEditableComboBox();
			cbInstance.setEditable(true);
			cbInstance.setAsciiOnly(true);
			// Editable combo restricted to ASCII input, offering the owner's known instances.
			cbInstance.setModel(new DefaultComboBoxModel(owner.instances));
			((JTextField)cbInstance.getEditor().getEditorComponent()).setDocument(
				new MapDetailsDocument((Integer)owner.workspace.ph.getProperty("ExtendedMappingPanel.Instance.Size", 5, null)));
			// The editor document is built from the size property
			// "ExtendedMappingPanel.Instance.Size"; the result is cast to Integer, so the property
			// lookup must yield an Integer.
			cbInstance.setMandatory(true);
		}
		return cbInstance;
	}

	@Override
	public ExtendedComboBox getCbPrivate() {
		if (cbPrivate == null) {
			cbPrivate = new ExtendedComboBox();
			// Unlike the common combo, no blank entry is added here.
			DefaultComboBoxModel model = new DefaultComboBoxModel(owner.elementNames);
			cbPrivate.setModel(model);
		}
		return cbPrivate;
	}

	@Override
	public ExtendedComboBox getCbServer() {
		if (cbServer == null) {
			cbServer = new ExtendedEditableComboBox();
			cbServer.setEditable(true);
			cbServer.setAsciiOnly(true);
			cbServer.setModel(new DefaultComboBoxModel(owner.servers));
			((JTextField)cbServer.getEditor().getEditorComponent()).setDocument(
				new MapDetailsDocument((Integer)owner.workspace.ph.getProperty(
					"ExtendedMappingPanel.Server.Size", 5, null)));
			// Same setup as the instance combo, with the server list and the server size property.
			cbServer.setMandatory(true);
		}
		return cbServer;
	}

	@Override
	public ExtendedComboBox getCbType() {
		if (cbType == null) {
			cbType = new ExtendedEditableComboBox();
			cbType.setEditable(true);
			cbType.setAsciiOnly(true);
			cbType.setModel(new DefaultComboBoxModel(owner.types));
			((JTextField)cbType.getEditor().getEditorComponent()).setDocument(
				new MapDetailsDocument((Integer)owner.workspace.ph.getProperty(
					"ExtendedMappingPanel.Type.Size", 5, null)));
			// Same setup as the instance combo, with the type list and the type size property.
			cbType.setMandatory(true);
		}
		return cbType;
	}

	/**
	 * @return the dataPanel
	 */
	protected JPanel getDataPanel() {
		if (dataPanel == null) {
			final GridBagLayout gridbag = new GridBagLayout();
			dataPanel = new JPanel(gridbag);
			// One constraints object is reused for every cell: each row resets gridx to 0 and
			// advances gridy, so id sits at row 0 and private at row 6, labels in column 0 and
			// fields in column 1.
			final GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			// A bottom inset of 8 pixels spaces the rows apart.
			c.insets = new Insets(0, 0, 8, 0);

			c.fill = GridBagConstraints.BOTH;
			// Every cell gets weighty 1, so extra height is shared evenly between the rows.
			c.weighty = 1;
			gridbag.setConstraints(getIdLblPanel(), c);
			dataPanel.add(getIdLblPanel());

			c.gridx++;
			gridbag.setConstraints(getIdPanel(), c);
			dataPanel.add(getIdPanel());

			c.gridx = 0;
			c.gridy++;
			gridbag.setConstraints(getServerLblPanel(), c);
			dataPanel.add(getServerLblPanel());
			c.gridx++;
			gridbag.setConstraints(getServerPanel(), c);
			dataPanel.add(getServerPanel());

			c.gridx = 0;
			c.gridy++;
			gridbag.setConstraints(getTypeLblPanel(), c);
			dataPanel.add(getTypeLblPanel());
			c.gridx++;
			gridbag.setConstraints(getTypePanel(), c);
			dataPanel.add(getTypePanel());

			c.gridx = 0;
			c.gridy++;
			gridbag.setConstraints(getFileLblPanel(), c);
			dataPanel.add(getFileLblPanel());
			c.gridx++;
			gridbag.setConstraints(getFilePanel(), c);
			dataPanel.add(getFilePanel());

			c.gridx = 0;
			c.gridy++;
			gridbag.setConstraints(getInstanceLblPanel(), c);
			dataPanel.add(getInstanceLblPanel());
			c.gridx++;
			gridbag.setConstraints(getInstancePanel(), c);
			dataPanel.add(getInstancePanel());

			c.gridx = 0;
			c.gridy++;
			gridbag.setConstraints(getCommonLblPanel(), c);
			dataPanel.add(getCommonLblPanel());
			c.gridx++;
			gridbag.setConstraints(getCommonPanel(), c);
			dataPanel.add(getCommonPanel());

			c.gridx = 0;
			c.gridy++;
			gridbag.setConstraints(getPrivateLblPanel(), c);
			dataPanel.add(getPrivateLblPanel());
			c.gridx++;
			// weightx is set only for this last field cell; GridBagLayout gives a column the
			// largest weight of its cells, so column 1 takes all spare width while the label
			// column stays narrow.
			c.weightx = 1;
			gridbag.setConstraints(getPrivatePanel(), c);
			dataPanel.add(getPrivatePanel());
		}
		return dataPanel;
	}

	@Override
	public void updateVisualComponents() {
		// A view button is enabled only when a non-blank element is selected and no viewer for it
		// is currently visible; for example, with "X" selected and its viewer open, the button
		// stays disabled.
		if (getCbCommon().getSelectedItem() != null && !getCbCommon().getSelectedItem().equals("")) {
			getBtnViewCommon().setEnabled(commonElementViewer == null || !commonElementViewer.isVisible());
		}
		else {
			getBtnViewCommon().setEnabled(false);
		}
		if (getCbPrivate().getSelectedItem() != null && !getCbPrivate().getSelectedItem().equals("")) {
			getBtnViewPrivate().setEnabled(privateElementViewer == null || !privateElementViewer.isVisible());
		}
		else {
			getBtnViewPrivate().setEnabled(false);
		}
		// After this panel's buttons are set, the wizard is asked to update its own components.
		ow.updateVisualComponents();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This panel's state is refreshed before the wizard sees the event, so the wizard reads
		// the updated button states.
		updateVisualComponents();
		ow.actionPerformed(e);
	}
}
