package de.norrolio.signplus.client.utils.jext;

import java.awt.KeyboardFocusManager;

import javax.swing.JTextArea;

/**
 * Text area with a label. It has no mandatory state and no length limit, so its text is always
 * valid. With full notification (automatic focus traversal) Tab and Shift-Tab move the focus out
 * of the area instead of being typed.
 */
public class ExtendedTextArea extends JTextArea {

    private String label = null;

    public ExtendedTextArea() {
        super();
    }

    public ExtendedTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFullNotification(boolean fullNotification) {
        // False changes nothing: keys set before stay as they are.
        if (fullNotification) {
            // null: the keys of the container, Tab and Shift-Tab
            setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        }
    }

    /**
     * Always valid: there is no mandatory state and no length limit.
     */
    public boolean spIsValid() {
        return true;
    }
}
