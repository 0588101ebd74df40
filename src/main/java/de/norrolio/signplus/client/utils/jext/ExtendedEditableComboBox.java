package de.norrolio.signplus.client.utils.jext;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * Editable combo box whose text can be limited in length and to ASCII characters.
 */
public class ExtendedEditableComboBox extends ExtendedComboBox {

    private int textSize = 0;
    private boolean asciiOnly = false;

    public ExtendedEditableComboBox() {
        super();
        setEditable(true);
    }

    /** Only ASCII characters can be typed. */
    public void setAsciiOnly(boolean asciiOnly) {
        this.asciiOnly = asciiOnly;
        JTextField field = getEditorField();
        // An installed document is reused and keeps its text; otherwise one is installed with the
        // current limits.
        if (field != null && field.getDocument() instanceof LimitedTextDocument) {
            ((LimitedTextDocument) field.getDocument()).setAsciiOnly(asciiOnly);
        }
        else {
            installDocument();
        }
    }

    /** At most {@code size} characters can be typed. */
    public void setTextSize(int size) {
        this.textSize = size;
        installDocument();
    }

    private void installDocument() {
        JTextField field = getEditorField();
        if (field != null) {
            // A new document starts empty, so the typed text is lost; with a minimum of 0 any
            // length up to textSize is valid.
            LimitedTextDocument doc = new LimitedTextDocument(textSize, 0);
            doc.setAsciiOnly(asciiOnly);
            field.setDocument(doc);
        }
    }

    private JTextField getEditorField() {
        // Null without an editor or when it is no text field; the limits are then only stored.
        Component c = getEditor() == null ? null : getEditor().getEditorComponent();
        return c instanceof JTextField ? (JTextField) c : null;
    }
}
