/*
 * Dialog that creates or edits one extended address map item by stepping through seven label/value
 * panel pairs of the details panel. Each step is a PanelHighlightHelper in objects.
 * processComponent moves the orange highlight, enables and focuses the step's first value
 * component and shows its help text from infos. With no item the wizard starts at the id step with
 * defaults; with an item it fills the fields and starts at the second step. OK copies the fields
 * into the item and passes it to the owner's updateData as 'C' or 'M'. While owner.working is set,
 * events are ignored.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExtendedMapWizard extends JDialog implements ActionListener
{
	// Attribute
	
	private ExtendedMappingPanel owner = null;

	private PropertyHandler ph = null;
	
	private JPanel infoPanel = null;
	
	private JPanel buttonPanel = null;
	
	private ExtendedMapWizardDetailsPanel dataPanel = null;
	
	private JTextArea infoText = null;
	
	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JButton btnBack = null;
	private JButton btnNext = null;
	
	/**
	 * Null while creating; the title, start step and Back rule use this to tell the two modes
	 * apart.
	 */
	private ExtendedMappingPanel.ExtendedAddressMapItem model = null;
	
	/**
	 * Steps in order: id, server, type, file, instance, common, private. index points at the
	 * current one.
	 */
	private ArrayList objects = null;
	
	private int index = 0;
	
	/**
	 * Help text per step, keyed by the helper object; PanelHighlightHelper does not override
	 * equals, so lookups match by identity.
	 */
	private Hashtable infos = null;
	
	/**
	 * Background of a fresh JPanel, captured once at class load and used to remove a step's
	 * highlight.
	 */
	private static Color DEFAULT_PANEL_BG = new JPanel().getBackground();
	
	private static Color HIGHLIGHTED_PANEL_BG = Color.ORANGE;
	

	// Konstruktor
	
	private ExtendedMapWizard(ExtendedMappingPanel owner, ExtendedMappingPanel.ExtendedAddressMapItem item)
	{
		// Callers go through open, which also makes the dialog visible.
		this.owner = owner;
		this.model = item;
		this.ph = this.owner.workspace.ph;
		initialize();
	}
	
	// Oeffnen des Fensters
	
	public static ExtendedMapWizard open(ExtendedMappingPanel owner)
	{
		// A null item selects create mode.
		ExtendedMapWizard wizard = new ExtendedMapWizard(owner, null);
		wizard.setVisible(true);
		return wizard;
	}

	public static ExtendedMapWizard open(ExtendedMappingPanel owner, ExtendedMappingPanel.ExtendedAddressMapItem item)
	{
		ExtendedMapWizard wizard = new ExtendedMapWizard(owner, item);
		wizard.setVisible(true);
		return wizard;
	}

	// Initialisierung
	
	private void initialize()
	{
		// working stays true during setup, so events fired while fields are filled in code are
		// ignored by actionPerformed and do not mark the form dirty.
		owner.working = true;
		
		// title
		setTitle(this.model == null ? this.ph.getProperty("ExtendedMapWizard.Title.Create", null) : this.ph.getProperty("ExtendedMapWizard.Title.Edit", null));
		// size
		setSize(((Integer)this.ph.getProperty("ExtendedMapWizard.Width", Integer.valueOf(5), null)).intValue(), 
				((Integer)this.ph.getProperty("ExtendedMapWizard.Height", Integer.valueOf(5), null)).intValue());
		// close operation
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// not resizable
		setResizable(false);
		
		initializeLayout();
		addActionListeners();

		
		// This local shadows the PropertyHandler field, hence this.ph for the property lookups
		// below.
		PanelHighlightHelper ph = null;
		
		this.infos = new Hashtable();
		this.objects = new ArrayList();
		
		ph = new PanelHighlightHelper(getDataPanel().getIdLblPanel(), 		getDataPanel().getIdPanel());
		infos.put(ph, this.ph.getProperty("ExtendedMapWizard.Info.Id", null));
		objects.add(ph);
		
		ph = new PanelHighlightHelper(getDataPanel().getServerLblPanel(), 	getDataPanel().getServerPanel());
		infos.put(ph, this.ph.getProperty("ExtendedMapWizard.Info.Server", null));
		objects.add(ph);
		
		ph = new PanelHighlightHelper(getDataPanel().getTypeLblPanel(), 	getDataPanel().getTypePanel());
		infos.put(ph, this.ph.getProperty("ExtendedMapWizard.Info.Type", null));
		objects.add(ph);
		
		ph = new PanelHighlightHelper(getDataPanel().getFileLblPanel(), 	getDataPanel().getFilePanel());
		infos.put(ph, this.ph.getProperty("ExtendedMapWizard.Info.File", null));
		objects.add(ph);

		ph = new PanelHighlightHelper(getDataPanel().getInstanceLblPanel(), getDataPanel().getInstancePanel());
		infos.put(ph, this.ph.getProperty("ExtendedMapWizard.Info.Instance", null));
		objects.add(ph);
		
		ph = new PanelHighlightHelper(getDataPanel().getCommonLblPanel(), getDataPanel().getCommonPanel());
		infos.put(ph, this.ph.getProperty("ExtendedMapWizard.Info.Common", null));
		objects.add(ph);
		
		ph = new PanelHighlightHelper(getDataPanel().getPrivateLblPanel(), getDataPanel().getPrivatePanel());
		infos.put(ph, this.ph.getProperty("ExtendedMapWizard.Info.Private", null));
		objects.add(ph);
		
		// processComponent then enables only the current step's first value component.
		getDataPanel().setEnabled(false);
		getDataPanel().clearData();
		
		if(this.model != null)
		{
			setData();
			// Edit mode leaves the id step disabled and starts at the server step; at index 1 with
			// a model, Back stays disabled, so the id cannot be revisited.
			this.processComponent((PanelHighlightHelper)objects.get(0), (PanelHighlightHelper)objects.get(1));
			index = 1;
		}
		else
		{
			this.setDefaultData();
			// Passing the same helper twice disables and then re-enables it, so the id step ends
			// highlighted, enabled and focused.
			this.processComponent((PanelHighlightHelper)objects.get(0), (PanelHighlightHelper)objects.get(0));
		}

		owner.working = false;
		
		updateVisualComponents();
	}

	private void setDefaultData()
	{
		// JComboBox.setSelectedIndex(0) throws IllegalArgumentException on an empty list, hence
		// the size checks on the owner's models.
		if(owner.cbModelServer.getSize() != 0) getDataPanel().getCbServer().setSelectedIndex(0);
		if(owner.cbModelType.getSize() != 0) getDataPanel().getCbType().setSelectedIndex(0);
		if(owner.cbModelInstance.getSize() != 0) getDataPanel().getCbInstance().setSelectedIndex(0);
		getDataPanel().getCbCommon().setSelectedItem("");
		getDataPanel().getCbPrivate().setSelectedItem("");
	}
	
	public void setData()
	{
		// Loading stored values is not a user change, so the dirty flag is reset first.
		getDataPanel().setDirty(false);
		
		owner.working = true;
		
		getDataPanel().getTxtId().setText(model.id);
		getDataPanel().getTxtFile().setText(model.file);
		getDataPanel().getCbServer().setSelectedItem(model.machine);
		getDataPanel().getCbType().setSelectedItem(model.component);
		getDataPanel().getCbInstance().setSelectedItem(model.instance);
		
		getDataPanel().getCbCommon().setSelectedItem(model.commonElement);
		// If the combo box did not take the stored name, its selection differs from it and falls
		// back to the empty entry.
		if(!((DefaultComboBoxModel) getDataPanel().getCbCommon().getModel()).getSelectedItem().equals(model.commonElement)) getDataPanel().getCbCommon().setSelectedItem("");
		
		getDataPanel().getCbPrivate().setSelectedItem(model.privateElement);
		if(!((DefaultComboBoxModel) getDataPanel().getCbPrivate().getModel()).getSelectedItem().equals(model.privateElement)) getDataPanel().getCbPrivate().setSelectedItem("");
		
		getDataPanel().disposeViewer();
		
		owner.working = false;
		
		updateVisualComponents();
	}
	
	private void addActionListeners()
	{
		getBtnOk().addActionListener(this);
		getBtnCancel().addActionListener(this);
		getBtnBack().addActionListener(this);
		getBtnNext().addActionListener(this);
	}
	
	private void initializeLayout()
	{
		getContentPane().setLayout(new BorderLayout());
		
		JPanel top = new JPanel(new BorderLayout());
		top.setBorder(BorderFactory.createTitledBorder(""));
		top.add(getDataPanel(), BorderLayout.WEST);
		top.add(getInfoPanel(), BorderLayout.CENTER);
		
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(getButtonPanel(), BorderLayout.CENTER);
		
		pack();
	}

	public JPanel getButtonPanel()
	{
		if(buttonPanel == null)
		{
			buttonPanel = new JPanel(new BorderLayout());
		
			// OK and Cancel sit on the left, Back and Next on the right.
			JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
			left.add(getBtnOk());
			left.add(getBtnCancel());
			buttonPanel.add(left, BorderLayout.WEST);

			JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			right.add(getBtnBack());
			right.add(getBtnNext());
			buttonPanel.add(right, BorderLayout.EAST);
		}
		return buttonPanel;
	}

	public ExtendedMapWizardDetailsPanel getDataPanel()
	{
		if(dataPanel == null)
		{
			dataPanel = new ExtendedMapWizardDetailsPanel(owner, this);
		}
		return dataPanel;
	}

	public JPanel getInfoPanel()
	{
		if(infoPanel == null)
		{
			infoPanel = new JPanel(new BorderLayout());
			// Same orange as HIGHLIGHTED_PANEL_BG, so the help area matches the highlighted step.
			infoPanel.setBackground(Color.ORANGE);
		
			infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			JScrollPane scroller = new JScrollPane(getInfoText());
			infoPanel.add(scroller, BorderLayout.NORTH);
		}
		return infoPanel;
	}
	
	private JTextArea getInfoText()
	{
		if(infoText == null)
		{
			infoText = new JTextArea(15, 20);
			infoText.setLineWrap(true);
			infoText.setWrapStyleWord(true);
			infoText.setEditable(false);
		}
		return infoText;
	}

	public JButton getBtnBack()
	{
		if(btnBack == null)
		{
			btnBack = new JButton(this.ph.getProperty("ExtendedMapWizard.Button.Back.Label", null), (ImageIcon)this.ph.getProperty("ExtendedMapWizard.Button.Back.Icon", Integer.valueOf(11), null));
		}
		return btnBack;
	}
	
	public JButton getBtnCancel()
	{
		if(btnCancel == null)
		{
			btnCancel = new JButton(this.ph.getProperty("ExtendedMapWizard.Button.Cancel.Label", null), (ImageIcon)this.ph.getProperty("ExtendedMapWizard.Button.Cancel.Icon", Integer.valueOf(11), null));
		}
		return btnCancel;
	}

	public JButton getBtnNext()
	{
		if(btnNext == null)
		{
			btnNext = new JButton(this.ph.getProperty("ExtendedMapWizard.Button.Next.Label", null), (ImageIcon)this.ph.getProperty("ExtendedMapWizard.Button.Next.Icon", Integer.valueOf(11), null));
			// Right-to-left orientation puts the icon after the label text.
			btnNext.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		return btnNext;
	}

	public JButton getBtnOk()
	{
		if(btnOk == null)
		{
			btnOk = new JButton(this.ph.getProperty("ExtendedMapWizard.Button.Ok.Label", null), (ImageIcon)this.ph.getProperty("ExtendedMapWizard.Button.Ok.Icon", Integer.valueOf(11), null));
		}
		return btnOk;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Ignores events raised while fields are being set in code.
		if(owner.working) return;
		
		PanelHighlightHelper ph = null;
		
		boolean privateViewerOpened = false;
		boolean commonViewerOpened = false;
		
		if(e.getSource() == getBtnOk())
		{
			// 'M' asks the owner to modify an existing item and 'C' to create a new one. When the
			// owner rejects a new item, model is reset to null so a later OK creates the item again.
			char m = 'M';
			
			if(model == null)
			{
				model = owner.new ExtendedAddressMapItem();	// Dummy-Item anlegen, um spaeter hinzugefuegt zu werden
				m = 'C';
			}
			
			try
			{
				// updateModel also hands the item to the owner; the dialog closes only if that
				// does not throw.
				updateModel(m);
				
				getDataPanel().setDirty(false);
				
				dispose();
			}
			catch(SP_Exception ex)
			{
				JOptionPane.showMessageDialog(this, ex.getMessage());
				Globals.getTraceLog().println((ex.getType() == 0 ? 1 : 8), ex);

				if(m == 'C') model = null;
			}
		}
		else if(e.getSource() == getBtnCancel())
		{
			boolean exit = true;
			
			if(getDataPanel().isDirty())
			{
				// With unsaved changes, any answer other than OK keeps the dialog open.
				if(MsgBox.showConfirmDialog(null, this.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) exit = false;
			}
			
			if(exit)
			{
				getDataPanel().setDirty(false);
				
				dispose();
			}
		}
		else if(e.getSource() == getBtnBack())
		{
			// Back and Next move one step. Their bounds rely on updateVisualComponents disabling
			// Back at the first reachable step and Next at the last. The target helper is kept in
			// ph so focus is requested again after the buttons update.
			ph = (PanelHighlightHelper)objects.get(index-1);
			this.processComponent((PanelHighlightHelper)objects.get(index), (PanelHighlightHelper)objects.get(index-1));
			index--;
		}
		else if(e.getSource() == getBtnNext())
		{
			ph = (PanelHighlightHelper)objects.get(index+1);
			this.processComponent((PanelHighlightHelper)objects.get(index), (PanelHighlightHelper)objects.get(index+1));
			index++;
		}
		else if(e.getSource() == getDataPanel().getBtnViewCommon())
		{
			// The selected name is the key into owner.configurationElements for the element the
			// viewer shows.
			ConfigurationElement elem = (ConfigurationElement)owner.configurationElements.get(getDataPanel().getCbCommon().getSelectedItem());
		   	getDataPanel().commonElementViewer.display(elem);
			// The viewer is focused only at the end of the method, so its request comes after the
			// wizard's own focus handling.
			commonViewerOpened = true;
		}
		else if(e.getSource() == getDataPanel().getBtnViewPrivate())
		{
			ConfigurationElement elem = (ConfigurationElement)owner.configurationElements.get(getDataPanel().getCbPrivate().getSelectedItem());
		   	getDataPanel().privateElementViewer.display(elem);
			privateViewerOpened = true;
		}
		else if(e.getSource() == getDataPanel().getCbCommon())
		{
			// A viewer still showing the previously selected element is closed when the selection
			// changes.
			if(getDataPanel().commonElementViewer != null && getDataPanel().commonElementViewer.isVisible())
			{
				getDataPanel().commonElementViewer.dispose();
			}
			getDataPanel().setDirty(true);
		}
		else if(e.getSource() == getDataPanel().getCbPrivate())
		{
			if(getDataPanel().privateElementViewer != null && getDataPanel().privateElementViewer.isVisible())
			{
				getDataPanel().privateElementViewer.dispose();
			}
			getDataPanel().setDirty(true);
		}
		else
		{
			// Any other event source marks the form dirty.
			getDataPanel().setDirty(true);
		}
		

		
		updateVisualComponents();
		
		if(ph != null) ph.requestFocusInWindow();
		
		if(commonViewerOpened) getDataPanel().commonElementViewer.requestFocus();
		if(privateViewerOpened) getDataPanel().privateElementViewer.requestFocus();
	}

	private void processComponent(PanelHighlightHelper unfocus, PanelHighlightHelper focus)
	{
		// Disabling comes before enabling, which is what lets processComponent(x, x) leave x
		// enabled.
		unfocus.setEnabled(false);		
		unfocus.undoHighlight();
		
		focus.doHighlight();
		focus.setEnabled(true);
		
		focus.requestFocusInWindow();
		
		getInfoText().setText((String)this.infos.get(focus));
		// Scrolls the help text back to its start; empty text is skipped.
		if(getInfoText().getText().length() > 0) getInfoText().setCaretPosition(0);
	}
	
	public void updateVisualComponents()
	{
		if(owner.working) return;
		
		if(getDataPanel().isDirty())
		{
			// OK needs both a change and a valid details panel.
			getBtnOk().setEnabled(getDataPanel().spIsValid());
		}
		else
		{
			getBtnOk().setEnabled(false);
		}
		
		// With seven steps, create mode can go Back from index 1 to 0, edit mode cannot; Next is
		// off at index 6.
		if(index == 0 || (index == 1 && model != null)) getBtnBack().setEnabled(false);
		else getBtnBack().setEnabled(true);
		
		if(index == objects.size()-1) getBtnNext().setEnabled(false);
		else getBtnNext().setEnabled(true);

	}
	
	public void updateModel(char mode) throws SP_Exception
	{
		// Fields are overwritten before owner.updateData runs, so after an SP_Exception the model
		// already holds the new values.
		model.id = getDataPanel().getTxtId().getText();
		model.machine = (String)getDataPanel().getCbServer().getSelectedItem();
		model.component = (String)getDataPanel().getCbType().getSelectedItem();
		model.file = getDataPanel().getTxtFile().getText();
		model.instance = (String)getDataPanel().getCbInstance().getSelectedItem();

		model.commonElement = (String)getDataPanel().getCbCommon().getSelectedItem();
		model.privateElement = (String)getDataPanel().getCbPrivate().getSelectedItem();

		owner.updateData(model, mode);
	}

	public void dispose()
	{
		// Closes the details panel's viewer, then enables and focuses the main admin window before
		// the dialog goes away.
		getDataPanel().disposeViewer();
		
		Admin_MainWindow.getACInstance().setEnabled(true);
		Admin_MainWindow.getACInstance().requestFocus();
		
		super.dispose();
	}

	// I N N E R   C L A S S E S
	
	class PanelHighlightHelper
	{
		/**
		 * A step's label panel and value panel; highlighting colors both.
		 */
		private JPanel lblPanel = null;
		private JPanel valuePanel = null;
		
		public PanelHighlightHelper(JPanel lblPanel, JPanel valuePanel)
		{
			this.lblPanel = lblPanel;
			this.valuePanel = valuePanel;
		}
		
		
		public JPanel getLblPanel()
		{
			return lblPanel;
		}


		public JPanel getValuePanel()
		{
			return valuePanel;
		}


		public void doHighlight()
		{
			this.lblPanel.setBackground(HIGHLIGHTED_PANEL_BG);
			this.valuePanel.setBackground(HIGHLIGHTED_PANEL_BG);
		}
		
		public void undoHighlight()
		{
			this.lblPanel.setBackground(DEFAULT_PANEL_BG);
			this.valuePanel.setBackground(DEFAULT_PANEL_BG);			
		}
		
		public void setEnabled(boolean enabled)
		{
			// Only the value panel's first child is enabled or focused, so each value panel needs
			// at least one component.
			this.valuePanel.getComponent(0).setEnabled(enabled);
		}

		public void requestFocusInWindow()
		{
			this.valuePanel.getComponent(0).requestFocusInWindow();
		}

	}
}
