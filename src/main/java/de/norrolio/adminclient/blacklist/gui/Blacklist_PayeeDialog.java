/*
 * Shows a modal dialog with one ASCII-only text field, used to enter a new payee name (payee is
 * null) or to rename an existing one. Each change to the text fires the document listener methods,
 * which call updateDisplay. updateDisplay recomputes dirty from a case-insensitive comparison with
 * the original name, and updateVisualComponents then validates the text, marks the field's border
 * and enables OK. updateModel passes the text to the owner panel's addPayee, or to updatedPayee
 * together with the old name.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.utils.ValidationBorderTextField;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog which is used to add a new payee or update an existing payee
 */
public class Blacklist_PayeeDialog extends SBAM_Dialog implements DocumentListener {
	/**
	 * The original payee name; null means a new payee is being added.
	 */
	private String								payee			= null;
	private Blacklist_PayeeCategoriesContentPanel	ownerPanel		= null;
	
	//UI components
	private ExtendedTextField	txtPayeeName	= null;

	public Blacklist_PayeeDialog(JFrame owner, String payee, Blacklist_PayeeCategoriesContentPanel parent) {
		super(owner);
		this.payee = payee;
		this.ownerPanel = parent;
	}
	
	/** Open the dialog, initialize and display */
	public void open() {
		initialize();
		
		setModal(true);
		setVisible(true);
	}
	
	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#addListeners()
	 */
	public void addListeners() {
		super.addListeners();

		// Makes every insert, remove or attribute change in the field run updateDisplay.
		getTxtPayeeName().getDocument().addDocumentListener(this);
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#removeListeners()
	 */
	public void removeListeners() {
		super.removeListeners();
		
		getTxtPayeeName().getDocument().removeDocumentListener(this);
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		
		// Any action event reaching this dialog sets dirty, whatever its source.
		setDirty();
		updateVisualComponents();
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getDisplayTitle()
	 */
	protected String getDisplayTitle() {
		if (payee == null)
			return ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Payee.New.Title", "Blacklist_PayeeVerificationPanel");
		else
			return ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Payee.Edit.Title", "Blacklist_PayeeVerificationPanel");
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getEdit()
	 */
	protected CompoundStateEdit getEdit() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getMainPane()
	 */
	protected JPanel getMainPane() {
		if (mainPane == null) {
			mainPane = new JPanel(new BorderLayout(10, 10));
            mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            
            JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 1));

            pane.add( new JLabel( ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Payee.Label", "Blacklist_PayeeVerificationPanel") ) );
            pane.add(getTxtPayeeName());

            mainPane.add(pane, BorderLayout.CENTER);
            
            JPanel buttonsPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1));
            buttonsPane.add(getbtnOk());
            buttonsPane.add(getbtnCancel());
            buttonsPane.add(getbtnHelp());
            
            mainPane.add(buttonsPane, BorderLayout.SOUTH);
		}
		return mainPane;
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#setData()
	 */
	protected void setData() {
		// For a new payee the field is left empty.
		if (payee != null)
			getTxtPayeeName().setText(payee);
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#updateModel()
	 */
	protected boolean updateModel() {
		if (payee == null)
			ownerPanel.addPayee(getTxtPayeeName().getText());
		else
			ownerPanel.updatedPayee(getTxtPayeeName().getText(), payee);		
		return true;
	}

	/** Based on the current state of the dialog, update relevant visual components (such as button state). */		
	public void updateVisualComponents()
	{
		// The text is valid if it equals the original name ignoring case, so "ACME" for "Acme"
		// passes without asking the panel. Otherwise it must pass the field's non-empty check,
		// contain no ';' and be accepted by isNewPayeeNameValid.
		boolean valid = false;
		if (payee != null && getTxtPayeeName().getText().equalsIgnoreCase(payee))
			valid = true;
		else if (getTxtPayeeName().isValidNotEmpty() && !getTxtPayeeName().getText().contains(";"))
			if (ownerPanel.isNewPayeeNameValid(getTxtPayeeName().getText()))
				valid = true;		
		((ValidationBorderTextField)getTxtPayeeName()).setValid(valid, null);
		
		// OK needs both a valid name and a change. For an existing payee, dirty stays false after
		// a change of letter case only, so such a rename cannot be confirmed.
		getbtnOk().setEnabled(valid && dirty);
	}
	
	private ExtendedTextField getTxtPayeeName() {
		if (txtPayeeName == null) {
			// The field is created on first use, with both sizes read from properties of the
			// owner's workspace.
			txtPayeeName = new ValidationBorderTextField((Integer)ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Payee.Size", 5, "Blacklist_PayeeVerificationPanel"),
			                                             (Integer)ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Payee.MinSize", 5, "Blacklist_PayeeVerificationPanel"));
			txtPayeeName.setAsciiOnly(true);
		}
		return txtPayeeName;
	}
	
	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#updateDisplay()
	 */
	public void updateDisplay() {
		// For a new payee any edit counts as a change. For an existing one, only text that differs
		// from the original beyond letter case counts.
		if (payee != null)
			if (payee.equalsIgnoreCase(getTxtPayeeName().getText()))
				dirty = false;
			else
				dirty = true;
		else
			dirty = true;
		updateVisualComponents();
	}

	/* (non-Javadoc)
     * @see javax.swing.event.DocumentListener
     */
    public void insertUpdate(DocumentEvent e) {
        // All three document events lead to the same recalculation.
        updateDisplay();
    }

    public void removeUpdate(DocumentEvent e) {
        updateDisplay();
    }

    public void changedUpdate(DocumentEvent e) {
        updateDisplay();
    }
	
	protected String getHelpTopic() {
		return ownerPanel.getAdminWorkspace().ph.getProperty("Help.Topic", "Blacklist_PayeeDialog");
	}
}
