/*
 * Draws each category string of a list as a bordered panel holding one label, asking the owner
 * panel through isNewCategory whether to show it red with a trailing "*", and shading the
 * background when selected. The same panel and label serve every cell.
 */
package de.norrolio.adminclient.blacklist.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class Blacklist_CategoriesListCellRenderer extends JPanel implements ListCellRenderer<String> {
	
	private Blacklist_PayeeVerificationPanelCategories owner = null;
	
	private JLabel lbCategoryValue = null;
	/**
	 * Colour of a fresh label, kept so cells not flagged by the owner can be reset to it after a
	 * red cell.
	 */
	private Color defForeground = null;
	
	public Blacklist_CategoriesListCellRenderer(Blacklist_PayeeVerificationPanelCategories owner) {
		super();
		
		this.owner = owner;
		
		this.initLayout();
		
	}
	
	private void initLayout() {
		this.lbCategoryValue = new JLabel();
		defForeground = this.lbCategoryValue.getForeground();
		
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setBorder(BorderFactory.createLineBorder(defForeground, 1));
		this.add(lbCategoryValue);
	}	
	
	// new categories are shown in red and marked with "*"
	public Component getListCellRendererComponent(JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
		if (this.owner.isNewCategory(value)) {
			this.lbCategoryValue.setForeground(Color.RED);
			this.lbCategoryValue.setText(value + "*");
		} else {
			// This reset matters because the shared label keeps whatever colour the previously
			// drawn cell left.
			this.lbCategoryValue.setForeground(defForeground);
			this.lbCategoryValue.setText(value);
		}
		
		if (isSelected) {
			this.setBackground(new Color(227, 227, 239));				
		} else {
			this.setBackground(Color.WHITE);
		}
		// Returns itself, so the list stamps this one component for each cell in turn.
		return this;
	}

}
