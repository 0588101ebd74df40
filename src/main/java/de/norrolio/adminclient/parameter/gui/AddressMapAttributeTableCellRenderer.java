package de.norrolio.adminclient.parameter.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the address map attribute table. A cell holds its value in a one-item combo box (or,
 * after an edit, the plain value); the cell shows the value as text.
 */
public class AddressMapAttributeTableCellRenderer extends DefaultTableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        if (value instanceof JComboBox)
        {
            // Without unwrapping, the cell would show the combo box's toString instead of its
            // value. Plain values pass through unchanged.
            value = ((JComboBox<?>) value).getSelectedItem();
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
