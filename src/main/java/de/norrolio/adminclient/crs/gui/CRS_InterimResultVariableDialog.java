/*
 * A modal dialog creates a new interim result variable or edits an existing one through a name
 * field and a type combo box. The constructor stores the variable (null means create), the list
 * used for name-clash checks, the settings dialog whose property helper supplies all texts, and
 * the panel that receives the result. open() builds the dialog and shows it modally. Text edits
 * and combo changes set the dirty flag and refresh the display, except while setData is filling
 * the fields. updateModel then adds a new variable or updates the existing one, and refuses a name
 * already used by another entry.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Element;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResultVariable;
import de.norrolio.adminclient.crs.gui.panels.CRS_InterimResultVariablesPanel;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CRS_InterimResultVariableDialog extends SBAM_Dialog implements DocumentListener
{
	/**
	 * Only read here, by doesInterimResultExist, to detect a case-insensitive name clash with
	 * another entry.
	 */
	private List<CRS_InterimResultVariable> interimResultVariables = null;
	/**
	 * A null value selects create mode: the title and updateModel branch on it, and updateModel
	 * sets it to the created variable.
	 */
	private CRS_InterimResultVariable interimResultVariable = null;
	private CRS_SettingsDialog owner = null;
	private CRS_InterimResultVariablesPanel interimsResultModule = null;
	private Vector<Association> displayTypes = null;
	private ExtendedTextField txtName = null;
	private ExtendedComboBox cbbType = null;
	private JPanel buttonPane = null;
	/**
	 * True while setData writes into the fields, so the document and action events those writes
	 * fire do not mark the dialog dirty.
	 */
	private boolean working = false;
	
	public CRS_InterimResultVariableDialog(CRS_InterimResultVariable interimResultVariable,
			List<CRS_InterimResultVariable> interimResultVariables, CRS_SettingsDialog owner,
			CRS_InterimResultVariablesPanel interimsResultModule)
	{
		// The settings dialog's own window becomes the parent, so owner must be non-null and its
		// window must be a JFrame or the cast throws.
		super((JFrame) owner.getOwner());
		
		this.interimResultVariable = interimResultVariable;
		this.interimResultVariables = interimResultVariables;
		this.interimsResultModule = interimsResultModule;
		this.owner = owner;
	}
	
	public void open()
	{
		// The components must be built before the dialog is shown; because it is modal, setVisible
		// blocks the caller until the dialog closes.
		initialize();
		setModal(true);
		setVisible(true);
	}
				
	public void initialize()
	{
		super.initialize();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// OK and Cancel are handled by the base dialog; the only other source registered here is
		// the type combo box, whose changes count as edits.
		if (e.getSource() == getbtnOk() || e.getSource() == getbtnCancel())
		{
			super.actionPerformed(e);
		}
		else
		{
			if (!working)
			{
				super.dirty = true;
				updateDisplay();	
			}
		}
	}
	
	protected String getDisplayTitle()
	{
		String title = null;
		
		if (interimResultVariable == null)
		{
			title = (String) owner.ph.getProperty("CRS_InterimResultVariablesPanel.Dialog.New.Title", null);
		}
		else
		{
			title = (String) owner.ph.getProperty("CRS_InterimResultVariablesPanel.Dialog.Edit.Title", null);
		}
		
		return title;
	}
	
	/**
	 * removeListeners must detach exactly these two listeners again.
	 */
	public void addListeners()
	{
		super.addListeners();
		getTxtName().getDocument().addDocumentListener(this);
		getCbbType().addActionListener(this);
	}

	public void removeListeners()
	{
		super.removeListeners();
		getTxtName().getDocument().removeDocumentListener(this);
		getCbbType().removeActionListener(this);
	}

	protected CompoundStateEdit getEdit()
	{
		return null;
	}
	
	protected JPanel getMainPane()
	{
		// Built once: a grid of two rows (label in column 0, input in column 1) sits at the top,
		// with the buttons below.
		if(mainPane == null)
		{
			mainPane = new JPanel(new BorderLayout());
			
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gc = new GridBagConstraints();
			JPanel jPanel = new JPanel(gb);
			jPanel.setBorder(BorderFactory.createTitledBorder(
					owner.ph.getProperty("CRS_InterimResultVariablesPanel.Dialog.Border.Label", null)));
			
			//label and text field-name
			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.NORTHWEST;
			gc.insets = new Insets(5, 5, 5, 5);
			JLabel jLabel;
							
			jLabel = new JLabel(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Name.Label", null));
			gb.setConstraints(jLabel, gc);
			jPanel.add(jLabel);
			// Reusing one constraints object is fine because GridBagLayout.setConstraints stores a
			// copy, so changing gridx and gridy later does not move components already added.
			gc.gridx = 1;
			gb.setConstraints(getTxtName(), gc);
			jPanel.add(getTxtName());
			
			//label and combo box-type
			gc.gridx = 0;
			gc.gridy = 1;
			jLabel = new JLabel(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Type.Label", null));
			gb.setConstraints(jLabel, gc);
			jPanel.add(jLabel);
			gc.gridx = 1;
			gb.setConstraints(getCbbType(), gc);
			jPanel.add(getCbbType());
			
			mainPane.add(jPanel, BorderLayout.NORTH);
			mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		}
		return mainPane;
	}
	
	private ExtendedTextField getTxtName()
	{
		if (txtName == null)
		{
			// Both size arguments come from properties with 5 passed as the fallback; the casts
			// require the lookups to yield Integer objects.
			txtName = new ExtendedTextField(
					((Integer)(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Dialog.Name.Size", 5, null)))
									.intValue(),
					((Integer)(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Dialog.Name.MinSize", 5, null)))
									.intValue());
			txtName.setMandatory(true);
			txtName.setAsciiOnly(true);
		}
		
		return txtName;
	}

	private ExtendedComboBox getCbbType()
	{ 
		if (cbbType == null)
		{
			// DefaultComboBoxModel selects the first entry of a non-empty vector, so a new
			// variable starts with the first type listed (the Boolean entry).
			DefaultComboBoxModel<Association> model = new DefaultComboBoxModel<Association>(getDisplayTypes());
			cbbType = new ExtendedComboBox(model);
		}
		
		return cbbType;
	}
	
	private JPanel getButtonPane()
	{
		if(buttonPane == null) 
		{
			buttonPane = new JPanel(new FlowLayout());
			buttonPane.add(getbtnOk());
			buttonPane.add(getbtnCancel());
			buttonPane.add(getbtnHelp());
		}
		
		return buttonPane;
	}
	
	private Vector<Association> getDisplayTypes()
	{
		if(displayTypes == null)
		{
			displayTypes = new Vector<Association>();
	
			// The character keys are matched against getType in setData and written back via
			// setType in updateModel; list order differs from key order.
			displayTypes.add(new Association(Character.valueOf('2'),
												owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Boolean", null)));
	
			displayTypes.add(new Association(Character.valueOf('1'),
												owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Long", null)));
			
			displayTypes.add(new Association(Character.valueOf('3'),
					owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Double", null)));
			
			displayTypes.add(new Association(Character.valueOf('4'),
					owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.String", null)));
		}
		
		return displayTypes;
	}

	protected void setData()
	{
		if (interimResultVariable != null)
		{
			// If no key matches the stored type, the loop leaves the combo box on its current
			// selection.
			working = true;
			
			getTxtName().setText(interimResultVariable.getName());
			
			for (Association association : getDisplayTypes())
			{
				if (((Character)association.key).charValue() == interimResultVariable.getType())
				{
					getCbbType().setSelectedItem(association);
					break;
				}
			}
			
			// Once the variable is used by a graph element its type is locked, while the name
			// stays editable.
			if (owner.workspace.getGraphsElementManager().isElementUsed(interimResultVariable.getId()))
			{
				getCbbType().setEnabled(false);
			}
			
			working = false;
		}
	}

	protected boolean updateModel()
	{
		// Returns false when the name clashes with another variable, true once the panel has been
		// given the new or changed variable.
		if (interimResultVariable == null)
		{
			// The id is drawn before the clash check, so the check compares against every existing
			// entry, since none can share a fresh id.
			interimResultVariable =
								new CRS_InterimResultVariable(owner.workspace.getCurrentRulesData().getElementIdGenerator(),
				owner.getRulesData().getNextInterimResultVariableId(), txtName.getText());
			
			interimResultVariable.setType(((Character)((Association)getCbbType().getSelectedItem()).key).charValue());
			
			if (!doesInterimResultExist(interimResultVariable.getName(), interimResultVariable.getId()))
			{
				interimsResultModule.addInterimResult(interimResultVariable);
			}
			else
			{
				// Resetting to null keeps the dialog in create mode, so a later OK builds a new
				// variable again.
				interimResultVariable = null;
				return false;
			}
			
			interimResultVariable.setModification(CRS_Element.STATE_NEW); 
		}
		else
		{
			// The entry's own id is excluded: renaming variable 7 from "Total" to "TOTAL" passes,
			// but it clashes if variable 3 is named "total".
			if (!doesInterimResultExist(txtName.getText(), interimResultVariable.getId()))
			{
				interimResultVariable.setName(txtName.getText());
				interimResultVariable.setType(((Character)((Association)getCbbType().getSelectedItem()).key).charValue());
				interimResultVariable.setModification(CRS_Element.STATE_MODIFIED);
				interimsResultModule.updateInterimResult(interimResultVariable);
			}
			else
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Scans linearly and stops at the first entry with the same name (ignoring case) and a
	 * different id; on a hit it also shows an information message naming the clash.
	 */
	private boolean doesInterimResultExist(String name, long id)
    {
    	boolean result = false;
    	
    	for (int i = 0; i < interimResultVariables.size(); i++)
    	{
    		CRS_InterimResultVariable interimResultVariable = interimResultVariables.get(i);
    		
    		if (interimResultVariable.getName().equalsIgnoreCase(name) &&
						interimResultVariable.getId() != id)
    		{
    			result = true;
    			break;
    		}
    	}
    	
    	if (result)
    	{
    		// The message title comes from the main window, so the settings dialog's window must
    		// be an SBAM_MainWindow here.
    		MsgBox.showMessageDialog(owner.getOwner(),
    				MessageFormat.format(
    						(String)owner.ph.getProperty("CRS_InterimResultVariablesPanel.Message.InterimResult.Exists", null),
    								new String[] {name}),
    						((SBAM_MainWindow)owner.getOwner()).checkProductName("SignPlus"),
    						JOptionPane.INFORMATION_MESSAGE);
    	}
    	
    	return result;
    }
	
	/**
	 * All three document callbacks end here, so any insert, removal or attribute change in the
	 * name counts as an edit.
	 */
	private void valueChanged(DocumentEvent e)
	{
		if (!working)
		{
			super.dirty = true;
			updateDisplay();
		}
	}

	public boolean spIsValid()
	{
		// Only the name is checked; the combo box always has a selection.
		return getTxtName().spIsValid();
	}

	protected void updateVisualComponents()
	{
		boolean okEnable = false;
		
		// OK stays disabled until something has changed; opening an existing variable and touching
		// nothing leaves it off.
		if (dirty)
		{
			okEnable = spIsValid();
		}
		
		getbtnOk().setEnabled(okEnable);
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		valueChanged(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		valueChanged(e);
	}

	public void changedUpdate(DocumentEvent e)
	{
		valueChanged(e);
	}
	
	protected String getHelpTopic()
	{
		// The help topic property falls back to this panel's name when no value is set.
		return (String) owner.ph.getProperty("Dialog.Help.Topic", "CRS_InterimResultVariablesPanel");
	}
}
