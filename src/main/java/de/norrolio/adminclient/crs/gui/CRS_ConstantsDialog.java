/*
 * Modal dialog for creating a new rule server constant or editing an existing one, with name,
 * value and description fields. A null constant passed to the constructor means "new", which
 * decides the title and what updateModel does. Document listeners mark the dialog dirty on every
 * edit, and the OK button is enabled only while it is dirty and all fields pass their own
 * validation. On commit the name is checked, ignoring case, against the other constants in the
 * given list; a clash shows a message and rejects the update, otherwise the constant panel is told
 * to add or update the entry.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Element;
import de.norrolio.adminclient.crs.businessmodel.CRS_Constant;
import de.norrolio.adminclient.crs.gui.panels.CRS_ConstantsPanel;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CRS_ConstantsDialog extends SBAM_Dialog implements DocumentListener
{
	
	/**
	 * All constants the name check compares against; an entry with the same id as the edited one
	 * is skipped.
	 */
	private List<CRS_Constant> constants = null;
	// the currently displayed CRS_Constant (can be null, if the dialog is for adding a new CRS_Constant)
	private CRS_Constant constant = null;
	private CRS_SettingsDialog owner = null;
	private CRS_ConstantsPanel constantsModule = null;

	// the components for data display and data entry
	private ExtendedTextField txtName = null;
	private ExtendedTextField txtValue = null;
	private ExtendedTextArea txtDescription = null;

	private JPanel buttonPane = null;

	/**
	 * True while setData fills the fields, so the resulting document events do not count as user
	 * edits.
	 */
	private boolean working = false;

    public CRS_ConstantsDialog(CRS_Constant constant, List<CRS_Constant> constants, CRS_SettingsDialog owner, CRS_ConstantsPanel constantsModule)
    {
        super((JFrame)owner.getOwner());
		this.constant = constant;
		this.constants = constants;
		this.constantsModule = constantsModule;
		this.owner = owner;
	}

	public void open()
	{
		// setModal comes before setVisible so that setVisible blocks until the dialog is closed.
		initialize();
		setModal(true);
		setVisible(true);
	}

	public void initialize()
	{
		super.initialize();
	}

	protected String getDisplayTitle()
	{
		String title = null;
		if (constant == null)
			title = owner.ph.getProperty("CRS_ConstantsPanel.Dialog.New.Title", null);
		else
			title = owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Edit.Title", null);

		return title;
	}

	public void addListeners()
	{
		super.addListeners();
		// The same three documents are unregistered in removeListeners, which keeps the two
		// methods paired.
		txtName.getDocument().addDocumentListener(this); 
		txtValue.getDocument().addDocumentListener(this);
		txtDescription.getDocument().addDocumentListener(this); 
	}

	public void removeListeners()
	{
		super.removeListeners();
		txtName.getDocument().removeDocumentListener(this); 
		txtValue.getDocument().removeDocumentListener(this); 
		txtDescription.getDocument().removeDocumentListener(this); 
	}


   	protected CompoundStateEdit getEdit()
	{
		return null;
	}
    
    protected JPanel getMainPane()
	{
		if (mainPane == null)
		{
			mainPane = new JPanel(new BorderLayout());

			GridBagLayout mainGrid = new GridBagLayout();
			GridBagConstraints gbcConstraints = new GridBagConstraints();
			
			JPanel panConstant = new JPanel(mainGrid);
			TitledBorder tbTitle = BorderFactory.createTitledBorder(owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Border.Label", null));
			panConstant.setBorder(tbTitle);

			// first row - name
			gbcConstraints.gridx = 0;
			gbcConstraints.gridy = 0;
			gbcConstraints.anchor = GridBagConstraints.NORTHWEST;
			gbcConstraints.insets = new Insets(5, 5, 5, 5);
			JLabel lblName = new JLabel(owner.ph.getProperty("CRS_ConstantsPanel.Name.Label", null));
			mainGrid.setConstraints(lblName, gbcConstraints);
			panConstant.add(lblName);
			
			gbcConstraints.gridx = 1;
			// Field width and minimum length come from properties, with 5 used when a property is
			// missing.
			txtName = new ExtendedTextField(((Integer)owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Name.Size", 5, null)).intValue(),
										   ((Integer)owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Name.MinSize", 5, null)).intValue());
			// The name is mandatory, so an empty name makes spIsValid false and keeps OK disabled.
			txtName.setMandatory(true);
			txtName.setAsciiOnly(true); 
			mainGrid.setConstraints(txtName, gbcConstraints);
			panConstant.add(txtName);

			// second row - value
			gbcConstraints.gridx = 0;
			gbcConstraints.gridy = 1;
			JLabel lblValue = new JLabel(owner.ph.getProperty("CRS_ConstantsPanel.Value.Label", null));
			mainGrid.setConstraints(lblValue, gbcConstraints);
			panConstant.add(lblValue);

			gbcConstraints.gridx = 1;
			txtValue = new ExtendedTextField(((Integer)owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Value.Size", 5, null)).intValue(),
											((Integer)owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Value.MinSize", 5, null)).intValue());
			txtValue.setAsciiOnly(true); 
			mainGrid.setConstraints(txtValue, gbcConstraints);
			panConstant.add(txtValue);

			// third row - description
			gbcConstraints.gridx = 0;
			gbcConstraints.gridy = 2;
			JLabel lblDescription = new JLabel(owner.ph.getProperty("CRS_ConstantsPanel.Description.Label", null));
			mainGrid.setConstraints(lblDescription, gbcConstraints);
			panConstant.add(lblDescription);

			gbcConstraints.gridx = 1;
			txtDescription = new ExtendedTextArea(((Integer)owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Description.Rows", 5, null)).intValue(),
											((Integer)owner.ph.getProperty("CRS_ConstantsPanel.Dialog.Description.Columns", 5, null)).intValue());
			txtDescription.setLineWrap(true);
			// The description area scrolls, so long text grows inside the fixed grid cell instead
			// of stretching the dialog.
			JScrollPane tsp1 = new JScrollPane(txtDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			mainGrid.setConstraints(tsp1, gbcConstraints);
			panConstant.add(tsp1);
			
			mainPane.add(panConstant, BorderLayout.NORTH);
			
			mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		}	
		
		return mainPane;		 
	}
    
   private JPanel getButtonPane()
   {
       if (buttonPane  == null)
       {
           buttonPane = new JPanel(new FlowLayout());
           buttonPane.add(getbtnOk());
           buttonPane.add(getbtnCancel());
           buttonPane.add(getbtnHelp());
       }
       return buttonPane;
   }


	protected void setData()
	{
		// In "new" mode the fields stay empty.
		if (constant != null)
		{
			working = true; 
			txtName.setText(constant.getName());
    	    txtValue.setText(constant.getDefaultValue());
    	    txtDescription.setText(constant.getDescription());
			working = false; 
		}
	}
	protected boolean updateModel()
	{
		if (constant == null)
		{
			// new Constant....
			constant = new CRS_Constant(this.owner.workspace.getCurrentRulesData().getElementIdGenerator(),
										txtName.getText(), txtDescription.getText(), txtValue.getText());
											
			if (!doesConstantExist(constant.getName(), constant.getId()))
			{
			    // add to the data model of the module also
				constantsModule.addConstant(constant);
				// The new constant is marked STATE_NEW only after the panel has accepted it.
				constant.setModification(CRS_Element.STATE_NEW);
				
			}
			else
			{
				// Setting the field back to null keeps the dialog in "new" mode, so the next OK
				// tries again with a fresh constant.
				constant = null;
				return false;
			}
		}
		else
		{
			// check, if the new name is already used by another constant
			if (!doesConstantExist(txtName.getText(), constant.getId()))
			{
				constant.setName(txtName.getText());
				constant.setDefaultValue(txtValue.getText());
				constant.setDescription(txtDescription.getText());
				// Nothing is written to the constant when the name clashes, leaving it unchanged.
				constantsModule.updateConstant(constant);
			}
			else
				return false;
		}
		return true;
	}
	

	private boolean doesConstantExist(String name, long id)
	{
		boolean exists = false;
		
		// ensure not to rename an Constant to the name of an existing constant
		for (int i=0; i<constants.size(); i++)
		{
			CRS_Constant cp = (CRS_Constant)constants.get(i);
			// Example: existing "Limit" with id 7 and typed "limit" for a constant with id 9
			// counts as a clash; the same text with id 7 does not.
			if (cp.getName().equalsIgnoreCase(name) && cp.getId() != id)
			{
				exists = true;
				break;
			}
		}
		
		// The message is shown here, so callers only see the boolean result.
		if (exists)
			MsgBox.showMessageDialog(this.owner.getOwner(),
									MessageFormat.format(owner.ph.getProperty("CRS_ConstantsPanel.Message.Constant.Exists", null),new String[]{name}), 
									((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
									JOptionPane.INFORMATION_MESSAGE);
		return exists;
	}	
	
	private void valueChanged(DocumentEvent e)
	{
   		// Edits while working is set, such as those from setData, neither set dirty nor refresh
   		// the buttons.
   		if (!working)
    	{
	    	super.dirty = true;
		    updateDisplay();
        }
	}

	public boolean spIsValid()
   {
    	return (txtName.spIsValid() &&
    			txtValue.spIsValid() &&
			    txtDescription.spIsValid());
   }


    protected void updateVisualComponents()
    {
    	boolean b = false;
    	// A clean dialog always keeps OK disabled, even when the fields are valid.
    	if (dirty)
    		b = spIsValid();

		getbtnOk().setEnabled(b);
    }
   
	/**
	 * Insert, remove and attribute changes all go through valueChanged.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		this.valueChanged(e);
	}
	public void removeUpdate(DocumentEvent e)
	{
		this.valueChanged(e);
	}
	public void changedUpdate(DocumentEvent e)
	{
		this.valueChanged(e);
	}

	protected String getHelpTopic()
	{
		return owner.ph.getProperty("Dialog.Help.Topic", "CRS_ConstantsPanel");
	}

}
