/*
 * Draws each PayeeCategory in a list as a single reused bordered panel that shows the bNO and the
 * category, each with an optional label. Whether each label is shown is read from properties once,
 * in the constructor. Entries with a non-zero state show the bNO in red with a trailing asterisk,
 * and selected rows get a light blue-grey background.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class Blacklist_PayeeCategoryListCellRenderer extends JPanel implements
		ListCellRenderer<PayeeCategory> {

	/**
	 * Used only to reach the workspace's property lookup for the label texts and visibility flags.
	 */
	private Blacklist_PayeeCategoriesContentPanel owner = null;
	
	/**
	 * Taken from a freshly created label; it is used both for the border and to reset the colours
	 * of rows that are not marked.
	 */
	private Color defForeground = null;	
	private JLabel lbBnoValue = null;
	private JLabel lbBnoLabel = null;
	private JLabel lbCategoryValue = null;
	private JLabel lbCategoryLabel = null;
	
	public Blacklist_PayeeCategoryListCellRenderer(Blacklist_PayeeCategoriesContentPanel owner) {
		this.owner = owner;
		initLayout();
	}
	
    private void initLayout() {
    	//populate the category/bNO cell
       	this.lbBnoLabel = new JLabel(owner.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.Pane.Bno.Label", "Blacklist_PayeeVerificationPanel"));
    	this.defForeground = this.lbBnoLabel.getForeground();
       	this.lbBnoValue = new JLabel();
       	// Fixes the bNO value's preferred size at 26x16.
       	this.lbBnoValue.setPreferredSize(new Dimension(26, 16));
        this.lbCategoryLabel = new JLabel(owner.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.Pane.Category.Label", "Blacklist_PayeeVerificationPanel"));
        this.lbCategoryValue = new JLabel();

	    GridBagLayout layout = new GridBagLayout();
	    GridBagConstraints constraints = new GridBagConstraints();
	
	    this.setLayout(layout);
	    this.setBorder(BorderFactory.createLineBorder(defForeground, 1));
	    constraints.gridx = 0;
	    constraints.gridy = 0;
	    constraints.insets = new Insets(5, 4, 5, 4);
	    constraints.anchor = GridBagConstraints.NORTHWEST;
	    // Each label is added only when its visibility property is true. When it is, the column
	    // advances and the value that follows gets a smaller left inset so that it sits close to
	    // its label.
	    if ((Boolean)owner.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.Pane.Bno.Label.Visible", 0, "Blacklist_PayeeVerificationPanel")) {
	    	add(lbBnoLabel, constraints);
	    	constraints.gridx++;
	    	constraints.insets = new Insets(5, 1, 5, 4);
	    }
	    add(lbBnoValue, constraints);
	    constraints.gridx++;
	    constraints.insets = new Insets(5, 4, 5, 4);
	    if ((Boolean)owner.getAdminWorkspace().ph.getProperty("PayeeCategories.Categories.Pane.Category.Label.Visible", 0, "Blacklist_PayeeVerificationPanel")) {
	    	add(lbCategoryLabel, constraints);
	    	constraints.gridx++;
	    	constraints.insets = new Insets(5, 1, 5, 4);
	    }
	    // Weights are set only on the last cell, so the extra width goes to the category value.
	    constraints.weightx = 1.0;
	    constraints.weighty = 1.0;	    
	    add(lbCategoryValue, constraints);
	}
    
    public Component getListCellRendererComponent(
			JList<? extends PayeeCategory> list,
			PayeeCategory payeeCategory, int index, boolean isSelected,
			boolean cellHasFocus) {

		// The same labels serve every row, so both branches set the colours and the text. Without
		// the reset, red would carry over to unmarked rows.
		if (payeeCategory.getState() != 0) {
    		lbBnoLabel.setForeground(Color.RED);
    		lbBnoValue.setForeground(Color.RED);
    		lbBnoValue.setText( payeeCategory.getBno() + "*" );
    		lbCategoryValue.setText(payeeCategory.getCategory() );
		} else {
    		lbBnoLabel.setForeground(defForeground);
    		lbBnoValue.setForeground(defForeground);
    		lbBnoValue.setText(payeeCategory.getBno());
    		lbCategoryValue.setText(payeeCategory.getCategory());
		}
		// The background is set on every call for the same reason.
		if (isSelected) 
			setBackground(new Color(227, 227, 239));
		else
			setBackground(Color.WHITE);
		
		// One panel instance is returned for every row, filled with that row's values.
		return this;
	}

}
