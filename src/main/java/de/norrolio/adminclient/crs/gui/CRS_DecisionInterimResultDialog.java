/*
 * Runs a modal dialog that creates or edits one interim result: the user picks a variable, enters
 * a value in the field that matches the variable's type, and adds a comment. The constructor
 * prepares a sorted variable list. setData copies an existing result into the widgets, with the
 * working flag set so those programmatic edits do not mark the dialog dirty. Document and action
 * listeners set dirty and refresh the display, and the OK button is enabled only while every field
 * validates. updateModel writes the widgets back into the result, creating it if new, and hands it
 * to the owning panel's add or update method.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResult;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResultVariable;
import de.norrolio.adminclient.crs.businessmodel.CRS_LimitedVariableDocument;
import de.norrolio.adminclient.crs.gui.panels.CRS_DecisionInterimResultsPanel;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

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

public class CRS_DecisionInterimResultDialog extends SBAM_Dialog implements DocumentListener, ActionListener {

	/**
	 * Items of the boolean combo box; updateModel stores the selected string itself as the value,
	 * so boolean results are saved as "true" or "false".
	 */
	private static final String[] cbbBooleanModel = { "true", "false" };
	private CRS_Editor editor =  null;

	private JPanel buttonPane =  null;
	private JPanel dataPane =  null;
	
	private CRS_DecisionInterimResultsPanel interimResultsPanel =  null;

	private ExtendedTextField txtStringValue = null;
	private ExtendedTextField txtLongValue = null;
	private ExtendedTextField txtDoubleValue = null;
	private ExtendedComboBox cbbBooleanValue = null;
	private ExtendedTextArea taComment= null;

	private ExtendedComboBox cbbVariables =  null;

	private boolean isNew = false;
	private CRS_InterimResult interimResult = null;
	/**
	 * True only while setData fills the widgets; valueChanged checks it so that text set by code
	 * does not count as a user edit. actionPerformed does not check it.
	 */
	private boolean working = false;

	private List<CRS_InterimResultVariable> availableInterimResultVariables = null;
	/**
	 * Pairs each variable with its name for the combo box; built once on first use, so it keeps
	 * the sorted order the list had at that moment.
	 */
	private Vector <Association> displayInterimResultVariables = null;
	
	
	/**
	 * Input-restricting documents installed into the long and double text fields, so typing is
	 * limited by the variable type code set in the constructor.
	 */
	private CRS_LimitedVariableDocument longDocument = null;
	private CRS_LimitedVariableDocument doubleDocument = null;

	
	public CRS_DecisionInterimResultDialog (JFrame frame, CRS_DecisionInterimResultsPanel interimResultsPanel, CRS_InterimResult interimResult, List<CRS_InterimResultVariable> availableInterimResultVariables) {
		super(frame);
		longDocument = new CRS_LimitedVariableDocument();
		longDocument.setVariableType('1'); // long
		doubleDocument = new CRS_LimitedVariableDocument();
		doubleDocument.setVariableType('3'); // double
		this.interimResultsPanel = interimResultsPanel;
		this.availableInterimResultVariables = availableInterimResultVariables;
		this.editor = (CRS_Editor)this.interimResultsPanel.getCRSEditor();
		this.interimResult = interimResult;
		if(this.interimResult == null) {
		  isNew = true;
		}
		else {
			// When editing, the result's own variable is added to the caller's list, which is
			// modified in place and must therefore be mutable, so the variable can be shown and
			// selected in the combo box.
			this.availableInterimResultVariables.add(this.interimResult.getVariable());			
		}
		// Sorting needs comparable elements and happens before the display vector is built, so the
		// combo box lists variables in this sorted order.
		Collections.sort(this.availableInterimResultVariables);
	}
	
	public void open() {
		super.initialize();
		// Cleared after the base initialization so the dialog opens unmodified.
		dirty = false;
		// Must precede setVisible, because setVisible(true) on a modal dialog blocks the caller
		// until the dialog is closed.
		setModal(true);
		setVisible(true);
		setResizable(true);
	}

	
	@Override
	public void addListeners() {
		super.addListeners();
		// getTxtLongValue and getTxtDoubleValue return fields whose documents were replaced by
		// longDocument and doubleDocument, so the listener is registered on those limited
		// documents.
		getTxtStringValue().getDocument().addDocumentListener(this);
		getTxtLongValue().getDocument().addDocumentListener(this);
		getTxtDoubleValue().getDocument().addDocumentListener(this);
		getTaComment().getDocument().addDocumentListener(this);
		getCbbVariables().addActionListener(this);
		getCbbBooleanValue().addActionListener(this);
	}

	
	@Override
	public void removeListeners() {
		super.removeListeners();
		getTxtStringValue().getDocument().removeDocumentListener(this);
		getTxtLongValue().getDocument().removeDocumentListener(this);
		getTxtDoubleValue().getDocument().removeDocumentListener(this);
		getTaComment().getDocument().removeDocumentListener(this);
		getCbbVariables().removeActionListener(this);
		getCbbBooleanValue().removeActionListener(this);	
	}

	
	public void actionPerformed(ActionEvent e) {
		// OK and Cancel go to the base class; every other source counts as a user change below.
		if (e.getSource() == getbtnOk() || e.getSource() == getbtnCancel()) {
			super.actionPerformed(e);
			return;
		}

		// Switching the variable only changes which value field is visible; text typed into the
		// now hidden fields is kept.
		if (e.getSource() == getCbbVariables()) {
			CRS_InterimResultVariable variable = (CRS_InterimResultVariable)((Association)getCbbVariables().getSelectedItem()).key;
			updateValueFieldsVisibility(variable.getType());
		}

		super.dirty = true;
		updateDisplay();
	}
	
	protected JPanel getMainPane() {
		if (mainPane == null) {
			mainPane = new JPanel(new BorderLayout());
			mainPane.add(getDataPane(), BorderLayout.NORTH);
			mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		}
		return mainPane;
	}
	
	/**
	 * Builds the grid lazily. Row 0 holds the variable label and combo box. The value label starts
	 * at row 1 and spans four rows beside the boolean, string, long and double fields at rows 1 to
	 * 4, of which only one is visible at a time. The comment label and area go on row 5.
	 */
	private JPanel getDataPane() {
		if (dataPane == null) {
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			dataPane = new JPanel(gb);
			dataPane.setBorder(BorderFactory.createTitledBorder(editor.ph.getProperty("CRS_DecisionInterimResultDialog.Border.Label", null)));
			c.insets = new Insets(5,5,5,5);
			c.anchor = GridBagConstraints.NORTHWEST;

			c.gridx = 0;
			c.gridy = 0;
			JLabel lblVariables  = new JLabel(editor.ph.getProperty("CRS_DecisionInterimResultDialog.Variables.Label", null));
			gb.setConstraints(lblVariables, c);
			dataPane.add(lblVariables, c);
			
			c.gridx = 1;
			gb.setConstraints(getCbbVariables(), c);			
			dataPane.add(getCbbVariables(), c);			

  		c.fill = GridBagConstraints.HORIZONTAL;			
  		c.gridwidth = 1;
  		
			c.gridx = 0;
			c.gridy= c.gridy + 1;
			// Spanning four rows keeps the value label beside whichever of the four stacked value
			// fields is shown.
			c.gridheight= 4;
			JLabel lblValue = new JLabel(editor.ph.getProperty("CRS_DecisionInterimResultDialog.Value.Label", null));
			gb.setConstraints(lblValue, c);
			dataPane.add(lblValue, c);

			c.gridx = 1;
			c.gridheight= 1;
			gb.setConstraints(getCbbBooleanValue(), c);
			dataPane.add(getCbbBooleanValue(), c);
			
			c.gridy= c.gridy + 1;
			gb.setConstraints(getTxtStringValue(), c);
			dataPane.add(getTxtStringValue(), c);						

			c.gridy= c.gridy + 1;
			gb.setConstraints(getTxtLongValue(), c);
			dataPane.add(getTxtLongValue(), c);									

			c.gridy= c.gridy + 1;
			gb.setConstraints(getTxtDoubleValue(), c);
			dataPane.add(getTxtDoubleValue(), c);
									
			c.fill = GridBagConstraints.HORIZONTAL;			
			c.gridx = 0;
			c.gridy++;
			c.gridwidth =1;
			JLabel lblComment = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Comment.Label", null));
			gb.setConstraints(lblComment, c);
			// Added without constraints, so this label relies on the gb.setConstraints call just
			// above.
			dataPane.add(lblComment);

			c.gridx =1;
			// Only the comment area gets weights, so extra width and height from resizing go to
			// that cell.
			c.weightx = 1;
			c.weighty = 1;
			JScrollPane scpComment = new JScrollPane(getTaComment(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED , JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scpComment.setPreferredSize(new Dimension(250, 80));
			gb.setConstraints(scpComment, c);
			dataPane.add(scpComment, c);
		}
		return dataPane;
	}
	
	private JPanel getButtonPane() {
		if (buttonPane == null) {
			buttonPane = new JPanel(new FlowLayout());
			buttonPane.add(getbtnOk());
			buttonPane.add(getbtnCancel());
			buttonPane.add(getbtnHelp());
		}
		return buttonPane;
	}
	
	private void valueChanged(DocumentEvent e) {
		if (!working) {
			super.dirty = true;
			updateDisplay();
		}
	}
	
	
	public void insertUpdate(DocumentEvent e) {
		valueChanged(e);
	}
	
	public void removeUpdate(DocumentEvent e) {
		valueChanged(e);
	}
	
	public void changedUpdate(DocumentEvent e) {
		valueChanged(e);
	}

	protected void updateVisualComponents() {
		boolean spIsValid = spIsValid();
		getbtnOk().setEnabled(spIsValid);
	}
	
	public boolean spIsValid() {
		// Checks all text fields, including hidden ones, so an invalid entry left in a hidden
		// field still keeps OK disabled; the boolean combo box is not checked.
		return getTxtStringValue().spIsValid() && getTxtDoubleValue().spIsValid() && getTxtLongValue().spIsValid() && getTaComment().spIsValid();
	}

	protected String getDisplayTitle() {
		return editor.ph.getProperty("CRS_DecisionInterimResultDialog.Title.Label", null);
	}
	
	/**
	 * No compound undo edit is supplied for this dialog.
	 */
	protected CompoundStateEdit getEdit() {
		return null;
	}

	protected void setData() {
		working = true;
		// A new model is built on each call but over the same cached vector of associations.
		getCbbVariables().setModel(new DefaultComboBoxModel<Association>(getDisplayInterimResultVariables()));
		if (interimResult != null) {
			Association selected = null;
			for (Association displayVariable : getDisplayInterimResultVariables()) {
				// Matches by variable id rather than by object. If nothing matches, selected stays
				// null and the combo box shows no selection.
				if (((CRS_InterimResultVariable)displayVariable.key).getVariableId() == interimResult.getVariable().getVariableId()) {
					selected = displayVariable;
					break;
				}	
			}
			getCbbVariables().setSelectedItem(selected);
			// The variable of an existing result cannot be changed, only its value and comment.
			getCbbVariables().setEnabled(false);
			getTaComment().setText(interimResult.getComment());
			updateValueFieldsVisibility(interimResult.getVariable().getType());
			switch(interimResult.getVariable().getType()) {
				case '4': // string
					getTxtStringValue().setText(interimResult.getValue());
					break;
				case '1': // long
					String longValue = interimResult.getValue();
					if(longValue == null || longValue.isEmpty()) {
						longValue = "0";
					}
					getTxtLongValue().setText(longValue);
					break;
				case '2': // boolean
					// Here the value must be non-null because equals is called on it; both "1" and
					// "true" select true, and any other text selects false.
					if(interimResult.getValue().equals("1") || interimResult.getValue().equals("true")) {
						getCbbBooleanValue().setSelectedItem("true");
					}
					else {
						getCbbBooleanValue().setSelectedItem("false");						
					}
					break;
				case '3': // double
					String doubleValue = interimResult.getValue();
					if(doubleValue == null || doubleValue.isEmpty()) {
						doubleValue = "0";
					}
					getTxtDoubleValue().setText(doubleValue);
					break;
			}
		}
		else {
		 	// A new result starts with the first sorted variable's field visible; at least one
		 	// variable must be available, otherwise Vector.get(0) throws
		 	// ArrayIndexOutOfBoundsException.
		 	CRS_InterimResultVariable interimResultVariable = (CRS_InterimResultVariable)getDisplayInterimResultVariables().get(0).key;
			updateValueFieldsVisibility(interimResultVariable.getType());
		}
		working = false;
	}
	
	/**
	 * Hides all four value widgets, then shows the one for the type code; an unknown code leaves
	 * all of them hidden. revalidate makes the grid lay out again after the change.
	 */
	private void updateValueFieldsVisibility(char type) {
		getCbbBooleanValue().setVisible(false);;
		getTxtLongValue().setVisible(false);;
		getTxtDoubleValue().setVisible(false);;
		getTxtStringValue().setVisible(false);;
		
		switch(type) {
			case '4': // string
				getTxtStringValue().setVisible(true);;
				break;
			case '1': // long
				getTxtLongValue().setVisible(true);;
				break;
			case '3': // double
				getTxtDoubleValue().setVisible(true);;
				break;
			case '2': // boolean
				getCbbBooleanValue().setVisible(true);;
				break;
		}
		getDataPane().revalidate();
	}
	
	
	protected boolean updateModel() {
		if(isNew) {
			// A new result object is created only when the model is written, taking its id from
			// the workspace's current element id generator.
			interimResult = new CRS_InterimResult(editor.workspace.getCurrentRulesData().getElementIdGenerator());
		}
		// The chosen variable is read from the selected association's key, so after editing the
		// stored variable is the display entry's object.
		CRS_InterimResultVariable variable = (CRS_InterimResultVariable)((Association)getCbbVariables().getSelectedItem()).key;
		interimResult.setVariable(variable);
		interimResult.setComment(getTaComment().getText());
		
		switch(variable.getType()) {
			case '4': // string
				interimResult.setValue(getTxtStringValue().getText());
				break;
			case '1': // long
				interimResult.setValue(getTxtLongValue().getText());
				// An empty long or double field is saved as "0", matching the "0" that setData
				// shows for a null or empty value.
				if(interimResult.getValue().length() == 0) {
					interimResult.setValue("0");
				}
				break;
			case '3': // double
				interimResult.setValue(getTxtDoubleValue().getText());
				if(interimResult.getValue().length() == 0) {
					interimResult.setValue("0");
				}
				break;
			case '2': // boolean
				interimResult.setValue((String)getCbbBooleanValue().getSelectedItem());
				break;
		}
		
		// New results are added to the panel, existing ones updated; the method always returns
		// true.
		if(isNew) {
			interimResultsPanel.addInterimResult(interimResult);
		}
		else {
			interimResultsPanel.updateInterimResult(interimResult);
		}
		return true;
	}

	private ExtendedTextField getTxtStringValue() {
		if (txtStringValue == null) {
			// Both sizes come from the property handler, with 5 as the default for each.
			txtStringValue = new ExtendedTextField(((Integer)editor.ph.getProperty("CRS_DecisionInterimResultDialog.String.Value.Size", 5, null)).intValue(), 
					((Integer)editor.ph.getProperty("CRS_DecisionInterimResultDialog.String.Value.MinSize", 5, null)).intValue(), false);
			Dimension d = txtStringValue.getPreferredSize();
		  d.width = 30;
		  txtStringValue.setPreferredSize(d);
			// Limits the string value to ASCII characters.
			txtStringValue.setAsciiOnly(true);
		}
		return txtStringValue;
	}	
	
	private ExtendedTextField getTxtLongValue() {
		if (txtLongValue == null) {
			txtLongValue = new ExtendedTextField();
			txtLongValue.setDocument(longDocument);
		}
		return txtLongValue;
	}	
	
	
	private ExtendedTextField getTxtDoubleValue() {
		if (txtDoubleValue == null) {
			txtDoubleValue = new ExtendedTextField();
			txtDoubleValue.setDocument(doubleDocument);			
		}
		return txtDoubleValue;
	}	

	private ExtendedComboBox getCbbBooleanValue() {
		if (cbbBooleanValue == null) {
			// A fresh combo model over the shared static array of "true" and "false".
			cbbBooleanValue = new ExtendedComboBox(new DefaultComboBoxModel(cbbBooleanModel));
		}
		return cbbBooleanValue;
	}	
	
	private ExtendedTextArea getTaComment() {
		if (taComment == null) {
			taComment = new ExtendedTextArea(((Integer)editor.ph.getProperty("CRS_DecisionInterimResultDialog.Comment.Rows", 5, null)).intValue(), 
					((Integer)editor.ph.getProperty("CRS_DecisionInterimResultDialog.Comment.Size", 5, null)).intValue());
			taComment.setLineWrap(true);
		}
		return taComment;
	}
	
	private ExtendedComboBox getCbbVariables() {
		if (cbbVariables== null) {
			cbbVariables = new ExtendedComboBox();
		}
		return cbbVariables;
	}	
	
	
	/**
	 * Built once, so variables added to availableInterimResultVariables after the first call do
	 * not appear.
	 */
	private Vector<Association> getDisplayInterimResultVariables() {
		if (displayInterimResultVariables == null) {
			displayInterimResultVariables = new Vector<Association>();
			for (CRS_InterimResultVariable variable : availableInterimResultVariables) {
				displayInterimResultVariables.add(new Association (variable, variable.getName()));
			}
		}
		return displayInterimResultVariables;
	}

	
	@Override
	protected String getHelpTopic() {
		// Looks up the help topic under "Help.Topic", with this dialog's class name as the
		// default.
		return editor.ph.getProperty("Help.Topic", "CRS_DecisionInterimResultDialog");
	}

	
}
