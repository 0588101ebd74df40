package de.norrolio.adminclient.parameter.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Editor of an address map attribute column: a combo box with the values offered for the
 * attribute, editable where free text is allowed. Editing starts on the cell's current value; the
 * edited value goes back into the table as a one-item combo box like the other cells, and
 * getEnteredString gives it as entered.
 */
public class AddressMapAttributeTableCellEditor extends DefaultCellEditor
{
    private final JComboBox comboBox;

    public AddressMapAttributeTableCellEditor(JComboBox comboBox)
    {
        super(comboBox);
        this.comboBox = comboBox;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        if (value instanceof JComboBox)
        {
            // Cells hold a one-item combo box. Unwrapping it makes editing start on the stored
            // value, not on the combo box object.
            value = ((JComboBox<?>) value).getSelectedItem();
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * The value typed into an editable combo box, otherwise the chosen item.
     */
    public Object getEnteredString()
    {
        if (comboBox.isEditable())
        {
            // Typed text may not be committed to the selection yet, so the editor's item is read.
            return comboBox.getEditor().getItem();
        }
        return comboBox.getSelectedItem();
    }

    public Object getCellEditorValue()
    {
        // The value is wrapped again in a one-item combo box, the form the other cells hold, so
        // renderer and editor treat edited cells alike.
        JComboBox<Object> cell = new JComboBox<Object>();
        cell.addItem(getEnteredString());
        return cell;
    }
}
