/*
 * Shows a modal dialog in which the user picks a bNO and then a category, either to create a new
 * PayeeCategory (entry is null) or to change an existing one. setData fills the bNO combo from the
 * owner panel and loads that bNO's categories into the second combo, with initializing set so that
 * events fired meanwhile are ignored. After that, each combo event passes through actionPerformed,
 * which records whether the bNO changed and recomputes dirty, and then through
 * updateVisualComponents, which reloads the categories and enables OK. updateModel either hands a
 * new PayeeCategory to the owner panel or writes the selections into the existing entry and asks
 * the panel to update it.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog which is used to add or edit a payee category (category/bNO)
 */
public class Blacklist_PayeeCategoryDialog extends SBAM_Dialog {
	/**
	 * The entry being edited; null means a new category is being created, and that choice drives
	 * the title, the OK rule and the updateModel branch.
	 */
	private PayeeCategory	payeeCategory	= null;
	private Blacklist_PayeeCategoriesContentPanel  ownerPanel    = null;
	private ExtendedComboBox	cbBnos			= null;
	private ExtendedComboBox	cbCategories	= null;
	/**
	 * True only while setData replaces models and selections, so that any action events raised by
	 * those calls are ignored.
	 */
	private boolean				initializing	= false;
	/**
	 * Set only when the latest handled event came from the bNO combo; it tells
	 * updateVisualComponents to rebuild the category list.
	 */
	private boolean				recalculateCategories = false;

	public Blacklist_PayeeCategoryDialog(JFrame owner, PayeeCategory entry, Blacklist_PayeeCategoriesContentPanel parent) {
		super(owner);
		this.payeeCategory = entry;
		this.ownerPanel = parent;
	}
	
	/** Open the dialog, initialize and display */
	public void open() {
		initialize();
		
		// With the dialog modal, setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		setVisible(true);
	}
	
	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#addListeners()
	 */
	public void addListeners() {
		super.addListeners();
		// Both combos report to this dialog's actionPerformed, which keeps dirty and the OK button
		// in step with the selections.
		getCbBnos().addActionListener(this);
		getCbCategories().addActionListener(this);
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#removeListeners()
	 */
	public void removeListeners() {
		super.removeListeners();
		
		getCbBnos().removeActionListener(this);
		getCbCategories().removeActionListener(this);
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (!initializing) {
			super.actionPerformed(e);
			
			// Any other source, such as the category combo, clears the flag, so picking a category
			// never reloads the category list.
			if (e.getSource() == getCbBnos())
				recalculateCategories = true;
			else
				recalculateCategories = false;
			
			// For an existing entry, dirty is cleared again when both selections match the
			// original values. Switching the bNO away and back to the original, with the original
			// category selected, leaves OK disabled. For a new entry dirty is not touched here.
			if (this.payeeCategory != null) {
				if (getCbBnos().getSelectedItem().equals(this.payeeCategory.getBno()) &&
						getCbCategories().getSelectedItem().equals(this.payeeCategory.getCategory()))
					dirty = false;
				else
					setDirty();
			}
			updateVisualComponents();
		}
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getDisplayTitle()
	 */
	protected String getDisplayTitle() {
		if (payeeCategory == null)
			return ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.New.Title", "Blacklist_PayeeVerificationPanel");
		else
			return ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.Edit.Title", "Blacklist_PayeeVerificationPanel");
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
		// The pane is built only on the first call and reused afterwards.
		if (mainPane == null) {
			mainPane = new JPanel(new BorderLayout(10, 10));
            mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            GridBagLayout pane3GridLayout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();

            JPanel pane = new JPanel(pane3GridLayout);
            pane.setBorder(BorderFactory.createTitledBorder(""));

            // Row 0 holds the bNO label and combo, row 1 the category label and combo, all
            // anchored top-left.
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(5, 5, 1, 1);
            pane.add(new JLabel(ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.Bno.Label", "Blacklist_PayeeVerificationPanel")), constraints);
            constraints.gridx++;
            pane.add(getCbBnos(), constraints);
            constraints.gridy++;
            constraints.gridx = 0;
            pane.add(new JLabel(ownerPanel.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.Category.Label", "Blacklist_PayeeVerificationPanel")), constraints);
            constraints.gridx++;
            // Weights are set only for the last cell, so the surplus space goes to the category
            // cell and the grid stays in the top-left corner.
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            pane.add(getCbCategories(), constraints);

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
		initializing = true;
		getCbBnos().setModel(new DefaultComboBoxModel( ownerPanel.getAvailableBNOs(payeeCategory) ));
		// For an existing entry, its bNO is selected first so that the category list can be loaded
		// for that bNO before its category is selected.
		if (payeeCategory != null) {
			getCbBnos().setSelectedItem(payeeCategory.getBno());
			getCbCategories().setModel(new DefaultComboBoxModel( ownerPanel.getAvailableCategoriesForBNO(payeeCategory.getBno(), payeeCategory)));
			getCbCategories().setSelectedItem(payeeCategory.getCategory());
		}
		else if (getCbBnos().getModel().getSize() > 0){			
			getCbBnos().setSelectedIndex(0);
			getCbCategories().setModel(new DefaultComboBoxModel( ownerPanel.getAvailableCategoriesForBNO((String)getCbBnos().getSelectedItem(), null)));
		}
		initializing = false;
	}

	/* (non-Javadoc)
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#updateModel()
	 */
	protected boolean updateModel() {
		if (payeeCategory == null) {
			PayeeCategory category = new PayeeCategory((String)getCbBnos().getSelectedItem(), (String)getCbCategories().getSelectedItem());
			ownerPanel.addPayeeCategory(category);
		} else {
			// The existing entry is changed in place before the panel is told to update it.
			payeeCategory.setBno((String)getCbBnos().getSelectedItem());
			payeeCategory.setCategory((String)getCbCategories().getSelectedItem());
			ownerPanel.updatePayeeCategory(payeeCategory);
		}
		return true;
	}

	private ExtendedComboBox getCbBnos() {
		if (cbBnos == null) {
			cbBnos = new ExtendedComboBox();
		}
		return cbBnos;
	}

	private ExtendedComboBox getCbCategories() {
		if (cbCategories == null) {
			cbCategories = new ExtendedComboBox();
		}
		return cbCategories;
	}
	
	/** Based on the current state of the dialog, update relevant visual components (such as button state). */		
	public void updateVisualComponents()
	{
		boolean valid = true;
		
		// A DefaultComboBoxModel built from a non-empty array selects its first item, so changing
		// the bNO replaces the earlier category choice with the first category of the new bNO.
		if (!initializing && recalculateCategories) {
			//recalculate available categories for newly selected bno
			if (this.payeeCategory != null)
				getCbCategories().setModel(new DefaultComboBoxModel( ownerPanel.getAvailableCategoriesForBNO((String)getCbBnos().getSelectedItem(), payeeCategory)));
			else
				getCbCategories().setModel(new DefaultComboBoxModel( ownerPanel.getAvailableCategoriesForBNO((String)getCbBnos().getSelectedItem(), null)));
		}
		
		// An empty category list leaves the selection null, which makes the dialog invalid.
		valid = getCbBnos().getSelectedItem() != null && getCbCategories().getSelectedItem() != null;
		
		// A new entry can be confirmed once a bNO and a category are selected; an existing one only after a change.
		getbtnOk().setEnabled(valid && (dirty || this.payeeCategory == null));
	}
	
	/**
	 * The help topic is looked up as a property under this dialog's section.
	 */
	protected String getHelpTopic() {
		return ownerPanel.getAdminWorkspace().ph.getProperty("Help.Topic", "Blacklist_PayeeCategoryDialog");
	}
}
