/*
 * Shows one blacklist checkstock entry in a modal dialog: a bank number choice, a document id
 * field and the entry's image scaled to the dialog. initialize builds the lazily created panes and
 * applies the current user's rights to edit mode. It then loads the model into the widgets under
 * the working flag, sizes the dialog from half the screen and shows it. User edits in either field
 * set dirty, and updateVisualComponents enables OK only for a dirty, editable and valid state.
 * updateModel copies both values back, and each resize of the dialog rescales the image.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Checkstock;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.bmp.Bitmap;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class Blacklist_CheckstockDialog extends SBAM_Dialog implements DocumentListener, ComponentListener
{
	public static final String CLASS_NAME = "Blacklist_CheckstockDialog";

	// model
	private Blacklist_Checkstock model = null;
	
	//owner
	private Blacklist_CheckstockPanel owner = null;

	// GUI members
	private JPanel detailsPane = null;
	private JPanel imagePane = null;
	private JPanel buttonPane = null;
	
	// further
	private ExtendedComboBox cbBnos = null;
	private ExtendedTextField txtDocId = null;
	private JLabel imageLabel = null;
	
	/**
	 * Set while setData fills the widgets from code, so the listener callbacks this triggers do
	 * not mark the dialog dirty as if the user had typed.
	 */
	private boolean working = false;
	
	// minimum dialog size, half of the screen size
	private int width = -1;
	private int height = -1;

	/**
	 * When init is true the dialog starts dirty, so OK can be enabled without any user edit. owner
	 * is dereferenced here, so it must not be null.
	 */
	public Blacklist_CheckstockDialog(Blacklist_Checkstock model, Blacklist_CheckstockPanel owner, boolean init)
	{
		super(owner.mainPanel.mainWindow);
		this.model = model;
		this.owner = owner;
		if (init)
			this.dirty = true;
		// The casts truncate: a 1920x1080 screen gives 960x540, which initialize later stores as
		// minimumSize.
		width = (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.5);
		height = (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 0.5);
	}

	/*
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#initialize()
	 */
	public void initialize()
	{
		// The owner panel shows a wait cursor while the dialog is built; it is reset after the
		// dialog is placed.
		if (owner != null)
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			setTitle(getDisplayTitle());
			setContentPane(getMainPane());
			addListeners();
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setModal(true);
			SP_User user = ownerWorkspace.getCurrentUser();
			if (user != null)
			{
				// A user without the administrator right for this entry's bank number gets a
				// read-only dialog; only a user with that right gets the edit object.
				if (!user.hasEffectiveRight("SB_Administrator", model.getBno()))
				{
					editMode = false;
					searchMode = false;
				}
				else
					edit = getEdit();
			}
			else
				editMode = false; // no current user, no editing
			// Must run after the rights check, because setData asks the owner for the bank numbers
			// visible under the final editMode.
			setData();

			setResizable(true);
			// Enabled states are set before pack so the first layout and the OK button already
			// match the loaded data.
			updateVisualComponents();
			pack();
			minimumSize = new Dimension(width, height);
			setSize(getInitSize());
			// The image is scaled again now that the dialog has its initial size.
			setImage(model.getImage());
			if (owner != null)
			{
				setLocation(getInitLocation());
				owner.setCursor(Cursor.getDefaultCursor());
			}
			updateDisplay(true);
			getRootPane().setDefaultButton(getbtnOk());
			SP_Help.registerHelp(getHelpTopic(), getRootPane());
			JComponent c = getInitFocusComponent();
			if (c != null)
				c.requestFocus();
		}
		catch (Exception e)
		{
			Globals.getTraceLog().printStackTrace(e);
		}
		// Registered only after setup, so every later resize of the dialog rescales the image via
		// componentResized.
		addComponentListener(this);
		// The dialog is modal, so this call blocks until it is closed.
		setVisible(true);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// A combo box change counts as an edit unless setData is filling the box; other sources
		// such as the OK and Cancel buttons go to the superclass.
		if (e.getSource() == getCbBnos())
		{
			if (!working)
				dirty = true;
			updateDisplay();
		}
		else
			super.actionPerformed(e);
	}

	/*
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#addListeners()
	 */
	public void addListeners()
	{
		super.addListeners();
		getCbBnos().addActionListener(this);
		getTxtDocId().getDocument().addDocumentListener(this);
	}

	/*
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#removeListeners()
	 */
	public void removeListeners()
	{
		super.removeListeners();
		getCbBnos().removeActionListener(this);
		getTxtDocId().getDocument().removeDocumentListener(this);
	}

	/**
	 * Built on first use; its sizes, visibility, enabled state and mandatory flag come from the
	 * owner's property source under this class's name, and it accepts ASCII only.
	 */
	private ExtendedTextField getTxtDocId()
	{
		if (txtDocId == null)
		{
			txtDocId = new ExtendedTextField(
					((Integer)owner.adminWorkspace.ph.getProperty(
							"DocId.Size", 5, CLASS_NAME)).intValue(),
					((Integer)owner.adminWorkspace.ph.getProperty(
							"DocId.MinSize", 5, CLASS_NAME)).intValue());
			txtDocId.setVisible(((Boolean)owner.adminWorkspace.ph.getProperty(
					"DocId.Visible", 0, CLASS_NAME)).booleanValue());
			txtDocId.setEnabled(((Boolean)owner.adminWorkspace.ph.getProperty(
					"DocId.Enabled", 0, CLASS_NAME)).booleanValue());
			txtDocId.setMandatory(((Boolean)owner.adminWorkspace.ph.getProperty(
					"DocId.Mandatory", 0, CLASS_NAME)).booleanValue());
			txtDocId.setAsciiOnly(true);
		}
		return txtDocId;
	}

	/**
	 * Built on first use; whether it is enabled and its tooltip come from the same property
	 * source, though updateVisualComponents later resets enabled to editMode.
	 */
	protected ExtendedComboBox getCbBnos()
	{
		if (cbBnos == null)
		{
			cbBnos = new ExtendedComboBox();
			cbBnos.setEnabled(((Boolean)owner.adminWorkspace.ph.getProperty(
					"Bno.Enabled", 0, CLASS_NAME)).booleanValue());
			cbBnos.setToolTipText(owner.adminWorkspace.ph.getProperty("Bno.Tooltip", CLASS_NAME));
		}
		return cbBnos;
	}

	protected String getDisplayTitle()
	{
		return owner.adminWorkspace.ph.getProperty("Title", CLASS_NAME);
	}

	/**
	 * initialize stores this result as the edit for administrators, so the dialog records no undo
	 * steps.
	 */
	protected CompoundStateEdit getEdit()
	{
		return null; // nothing undoable
	}

	/**
	 * The details row sits at the top, the image pane in the center takes all extra space, and the
	 * buttons sit at the bottom.
	 */
	protected JPanel getMainPane()
	{
		if (mainPane == null)
		{
			mainPane = new JPanel();
			mainPane.setLayout(new BorderLayout(5, 5));
			mainPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			mainPane.add(getDetailsPane(), BorderLayout.NORTH);
			mainPane.add(getImagePane(), BorderLayout.CENTER);
			mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		}
		return mainPane;
	}

	private JPanel getButtonPane()
	{
		if (buttonPane == null)
		{
			buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout());
			buttonPane.add(getbtnOk());
			buttonPane.add(getbtnCancel());
		}
		return buttonPane;
	}

	/**
	 * Lays out one row of four cells: bank label, bank combo box, doc id label and doc id field.
	 * The weighty from the combo box on keeps the row at the top, and only the text field gets
	 * weightx, so it takes the spare width.
	 */
	private JPanel getDetailsPane()
	{
		if (detailsPane == null)
		{
			detailsPane = new JPanel();
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			detailsPane.setLayout(gridbag);
			detailsPane.setBorder(BorderFactory.createTitledBorder(
					owner.adminWorkspace.ph.getProperty("Details.Pane.Label", CLASS_NAME)));

			c.insets = new Insets(10, 10, 10, 1);
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			// The label text is read from the Blacklist_Panel property section, not from this
			// dialog's own section.
			JLabel label = new JLabel(owner.adminWorkspace.ph.getProperty("BnoFilter.Label", "Blacklist_Panel"));
			gridbag.setConstraints(label, c);
			detailsPane.add(label, c);
			c.gridx++;
			c.insets = new Insets(10, 5, 10, 1);
			c.weighty = 1.0;
			gridbag.setConstraints(getCbBnos(), c);
			detailsPane.add(getCbBnos(), c);
			c.gridx++;
			c.insets = new Insets(10, 30, 10, 1);
			label = new JLabel(owner.adminWorkspace.ph.getProperty(
					"DocId.Label", CLASS_NAME));
			gridbag.setConstraints(label, c);
			detailsPane.add(label, c);
			c.gridx++;
			c.weightx = 1.0;
			c.insets = new Insets(10, 5, 10, 1);
			gridbag.setConstraints(getTxtDocId(), c);
			detailsPane.add(getTxtDocId(), c);
		}
		return detailsPane;
	}

	private JPanel getImagePane()
	{
		if (imagePane == null)
		{
			imagePane = new JPanel();
			imagePane.setLayout(new BorderLayout());
			imagePane.setBorder(BorderFactory.createTitledBorder(
					owner.adminWorkspace.ph.getProperty("Image.Pane.Label", CLASS_NAME)));
			// setImage writes to this label, so the image pane must be built (via getMainPane)
			// before any image is set.
			imageLabel = new JLabel();
			imagePane.add(imageLabel, BorderLayout.CENTER);
		}
		return imagePane;
	}

	protected void setData()
	{
		working = true;
		// The list depends on editMode, so setData must run after edit rights are decided.
		getCbBnos().setModel(new DefaultComboBoxModel<String>(owner.getVisibleBankNumbers(editMode)));
		getCbBnos().setSelectedItem(model.getBno());
		getTxtDocId().setText(model.getDocId());
		setImage(model.getImage());
		working = false;
	}

	private void setImage(Bitmap image)
    {
		// A null image leaves the label's current icon unchanged.
		if (image != null)
		{
			// The factor is computed from the dialog's current size, so the result depends on when
			// this is called.
			int factor = imageRatio(image.getWidth(), image.getHeight());
			imageLabel.setIcon(new ImageIcon(image.BitmapToImage(factor)));
		}
    }

	/**
	 * Always reports success; the text field's validity is checked only through spIsValid for the
	 * OK button.
	 */
	protected boolean updateModel()
	{
		model.setBno((String)getCbBnos().getSelectedItem());
		model.setDocId(getTxtDocId().getText());
		return true;
	}

	// common handler for all document changes of the doc id field
	private void valueChanged(DocumentEvent e)
	{
		if (!working)
			dirty = true;
		updateDisplay();
	}

	public void updateVisualComponents()
	{
		getCbBnos().setEnabled(editMode);
		getTxtDocId().setEnabled(editMode);
		// Example: with a loaded but unchanged entry (init false), OK stays disabled until the
		// user edits a field, even for an administrator.
		getbtnOk().setEnabled(dirty && editMode && spIsValid());
	}

	public boolean spIsValid()
	{
		return getTxtDocId().spIsValid();
	}

	/*
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e)
    {
        valueChanged(e);
    }

	/*
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e)
    {
        valueChanged(e);
    }

	/*
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e)
    {
        valueChanged(e);
    }

    /**
	 * Computes the integer factor, rounded up, by which the original image
	 * must be reduced to fit into the current size of the dialog.
	 * @param w The original width of the image.
	 * @param h The original height of the image.
	 * @return The reduction factor.
	 */
    protected int imageRatio(float w, float h)
    {
    	// Adding 0.499999 before rounding acts as a ceiling. A 2000x1000 image in an 800x600
    	// dialog gives max(2.5, 1.67) = 2.5, then 2.999999, which rounds to 3. An exact ratio of
    	// 2.0 gives 2.499999, which rounds to 2. An image smaller than the dialog, such as
    	// 400x300, gives 0.999999, which rounds to 1, so it is not enlarged.
    	return Math.round(Math.max((float)w / (float)getWidth(),
                (float)h / (float)getHeight())+0.499999f);
    }

	/* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent e)
    {
    	// Guards the resize events that arrive before or without a model; the image is rescaled to
    	// the new dialog size.
    	if (model != null)
    		setImage(model.getImage());
    }

	/* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent e)
    {}

	/* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e)
    {}

	/* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent e)
    {}
}
