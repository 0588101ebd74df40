package de.norrolio.signplus.client.utils.jext;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box with a mandatory state: a mandatory combo box is valid only while it shows a
 * non-blank item (the typed text when it is editable).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ExtendedComboBox extends JComboBox {

    private boolean mandatory = false;

    public ExtendedComboBox() {
        super();
    }

    public ExtendedComboBox(ComboBoxModel model) {
        super(model);
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean spIsValid() {
        if (!mandatory) {
            return true;
        }
        // When editable, the typed text counts even before it becomes the selection.
        Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
        // Items are judged by toString, so an Association with a blank value is invalid.
        return item != null && item.toString().trim().length() > 0;
    }
}
