package de.norrolio.signplus.client.utils.jext;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * Password field with a mandatory state; it can be limited to ASCII characters. Its length is not
 * limited, so it never becomes full.
 */
public class ExtendedPasswordField extends JPasswordField {

    private boolean mandatory = false;

    public ExtendedPasswordField() {
        super();
    }

    protected Document createDefaultModel() {
        // The JTextField constructor calls createDefaultModel, so the field starts with a
        // LimitedTextDocument and setAsciiOnly finds it.
        return new LimitedTextDocument();
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setAsciiOnly(boolean asciiOnly) {
        if (getDocument() instanceof LimitedTextDocument) {
            ((LimitedTextDocument) getDocument()).setAsciiOnly(asciiOnly);
        }
    }

    /** Nothing to do: without a length limit the field never becomes full. */
    public void setFullNotification(boolean fullNotification) {
    }

    /** An empty password is valid only when the field is not mandatory. */
    public boolean spIsValid() {
        // Counts every character, so a password of spaces is valid.
        return getDocument().getLength() > 0 || !mandatory;
    }
}
