/*
 * Draws each payee name in a list on a single reused panel. Names the owner panel reports as
 * updated are shown in red with a trailing asterisk. Names matching the current filter get a
 * 2-pixel border in the shared filter colour.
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

public class Blacklist_PayeeListCellRenderer extends JPanel implements
		ListCellRenderer<String> {

	/**
	 * Shared with the payee verification panel so that the filter highlight uses the same colour
	 * there.
	 */
	private static Color FILTERED = Blacklist_PayeeVerificationPanelPayeeCategories.FILTERED_COLOR;

	private Blacklist_PayeeCategoriesContentPanel owner = null;
	private JLabel lbPayeeValue = null;
	private Color defForeground = null;

	public Blacklist_PayeeListCellRenderer(
			Blacklist_PayeeCategoriesContentPanel owner) {
		this.owner = owner;
		initLayout();
	}

	private void initLayout() {
		lbPayeeValue = new JLabel();
		defForeground = lbPayeeValue.getForeground();

		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setBorder(BorderFactory.createLineBorder(defForeground, 1));
		this.add(lbPayeeValue);
	}

	@Override
	public Component getListCellRendererComponent(
			JList<? extends String> list, String payee, int index,
			boolean isSelected, boolean cellHasFocus) {

		// The colour and the text are set in both branches because the label is reused for every
		// row.
		if (owner.isUpdatedPayee(payee)) {
    		lbPayeeValue.setForeground(Color.RED);
    		lbPayeeValue.setText(payee + "*");
		} else {
    		lbPayeeValue.setForeground(defForeground);
  		    lbPayeeValue.setText(payee);			
		}

		if (isSelected)
			setBackground(new Color(227, 227, 239));
		else
			setBackground(Color.WHITE);
		
		// highlight payees matching the current filter
		if (owner.doesPayeeFilterMatch(payee))
			setBorder(BorderFactory.createLineBorder(FILTERED, 2));
		else
			setBorder(BorderFactory.createLineBorder(defForeground, 1));

		return this;
	}
}
