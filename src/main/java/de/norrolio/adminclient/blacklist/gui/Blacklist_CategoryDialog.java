package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.Categories;
import de.norrolio.adminclient.utils.ValidationBorderTextField;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is the dialog for the blacklist categories.
 * The dialog is used to add a new category to the Blacklist_PayeeVerificationPanelCategories.
 * 
 * @see SBAM_Dialog
 */
public class Blacklist_CategoryDialog extends SBAM_Dialog implements DocumentListener {
	
	/*<b>ownerPanel</b> The Blacklist_PayeeVerificationPanelCategories. */
    private Blacklist_PayeeVerificationPanelCategories ownerPanel = null;
    
    /*<b>txtCategory</b> The category to be added. */
    private ExtendedTextField txtCategory = null;
    
    /**
     * Constructor.
     * @param frame The parent frame.
     * @param ownerPanel The Blacklist_PayeeVerificationPanelCategories object.
     */
    public Blacklist_CategoryDialog(JFrame frame, Blacklist_PayeeVerificationPanelCategories ownerPanel) {        
        super(frame);
        // editMode is set so that the dialog opens ready for input instead of read-only.
        this.editMode = true;
        this.ownerPanel = ownerPanel;
    }
    
    public void open() {
    	// Components are built on every open, before the dialog becomes visible, and setVisible on
    	// a modal dialog blocks until it is closed.
    	this.initialize();
    	this.setModal(true);
    	this.setVisible(true);
    }
    
    
    /** 
     * Gets the dialog title.
     * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getDisplayTitle()
     */
    protected String getDisplayTitle() {
        return ownerPanel.adminWorkspace.ph.getProperty("Categories.New.Title", "Blacklist_PayeeVerificationPanel");
    }    
    
    /** 
     * Getting the EDIT object. In this panel is no EDIT object...
     */
    protected CompoundStateEdit getEdit() {
    	// There is no edit object, so this dialog adds nothing to the undo history.
    	return null;
    }
    
	/** 
	 * Get the main panel of this dialog.
	 * @return The main panel of this dialog.
	 */
	protected JPanel getMainPane() {
		if (mainPane == null) {
			mainPane = new JPanel(new BorderLayout(10 ,10));
			mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			JPanel panelCenter = new JPanel();
			panelCenter.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 1));
			
			panelCenter.add(new JLabel(ownerPanel.adminWorkspace.ph.getProperty("Categories.Category.Label", "Blacklist_PayeeVerificationPanel")));
			panelCenter.add(this.getTxtCategory());
			
			mainPane.add(panelCenter, BorderLayout.CENTER);
			
			JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1));
			southPanel.add(getbtnOk());
			southPanel.add(getbtnCancel());
			southPanel.add(getbtnHelp());
			mainPane.add(southPanel, BorderLayout.SOUTH);
		}		
		return mainPane;
	}

	/**
	 * Sets the data to visual components .
	 */
	protected void setData() {
	}

	/** 
	 * Adds the category to the Blacklist_PayeeVerificationPanelCategories.
	 */
	protected boolean updateModel() {
		// The text is passed on as it is; the checks are done in updateVisualComponents, which
		// enables OK only for valid input.
		ownerPanel.addCategory(this.getTxtCategory().getText()); 
		return true;
	}
	
	/**
	 * Get the txtCategory.
	 * @return The txtCategory.
	 */
	private ExtendedTextField getTxtCategory() {		
		if (this.txtCategory == null) {
			// Field size and minimum size come from the properties, with 5 as the fallback for
			// both.
			this.txtCategory = new ValidationBorderTextField(
					(Integer)ownerPanel.adminWorkspace.ph.getProperty("Categories.Category.Size", 5, "Blacklist_PayeeVerificationPanel"), 
					(Integer)ownerPanel.adminWorkspace.ph.getProperty("Categories.Category.MinSize", 5, "Blacklist_PayeeVerificationPanel")
			);
			// Only ASCII input is allowed, so the category bytes are the same in any default JVM
			// encoding used by the blob methods.
			this.txtCategory.setAsciiOnly(true);
		}
		return this.txtCategory;
	}

	/** 
	 * Add the listeners.
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#addListeners()
	 */
	public void addListeners() {
		super.addListeners();
		// The document listener makes the check run on every keystroke, so the OK button follows
		// the current text.
		this.getTxtCategory().getDocument().addDocumentListener(this);
	}

	/** 
	 * Remove the listeners.
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#removeListeners()
	 */
	public void removeListeners() {
		super.removeListeners();
		// The listener is removed again so that a closed dialog no longer reacts to changes in the
		// document.
		this.getTxtCategory().getDocument().removeDocumentListener(this);
	}

	public void insertUpdate(DocumentEvent e) {
		updateVisualComponents();
	}

	public void removeUpdate(DocumentEvent e) {
		updateVisualComponents();
	}

	public void changedUpdate(DocumentEvent e) {
		updateVisualComponents();
	}
	
	/**
	 * Update the visual components.
	 * The category is valid if it is not empty, not already existing and contains no delimiter.
	 */
	public void updateVisualComponents() {
		
		boolean valid = false;
		if (this.getTxtCategory().isValidNotEmpty()) {
			boolean existing = false;
			for (String s : this.ownerPanel.getCurrentCategoriesList()) {
				// Existing names are compared ignoring case, so "Abc" is rejected when "abc" is
				// already there, even though Categories.addCategory itself would accept it.
				if (s.equalsIgnoreCase(this.getTxtCategory().getText())) {
					existing = true;
					break;
				}
			}
			// A ";" is rejected because it is the blob delimiter and would turn one category into
			// two when stored.
			if (!existing && this.getTxtCategory().getText().indexOf(Categories.CATEGORIES_DELIMITER) == -1) {
				valid = true;
			}
		}
		
		((ValidationBorderTextField)this.getTxtCategory()).setValid(valid, null);
		// OK is enabled only when the input is valid, so updateModel is only reached with an
		// accepted name.
		this.getbtnOk().setEnabled(valid);
	}	
	
	/** 
	 * Get the component for the initial focus.
	 * @return The component for the initial focus.
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getInitFocusComponent()
	 */
	protected JComponent getInitFocusComponent() {
		return this.getTxtCategory();
	}
	
    /** 
     * Returns the help topic.
     * @return The help topic.
     * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getHelpTopic()
     */
	protected String getHelpTopic() {
		return ownerPanel.adminWorkspace.ph.getProperty("Help.Topic", "Blacklist_CategoryDialog");
	}		
}
