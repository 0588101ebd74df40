package de.norrolio.signplus.client.utils.jext;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Field for a whole number of at most the given number of digits, with an optional leading minus.
 * Anything else cannot be entered.
 */
public class NumberTextField extends ExtendedTextField {

    /**
     * @param digits the maximum number of digits (0: none); also the visible width
     */
    public NumberTextField(int digits) {
        super(digits);
        // Replaces any document set before. Its limit counts digits only, so a leading minus comes
        // on top.
        setDocument(new NumberDocument(digits));
    }

    /** The number shown, 0 when the field is empty or holds no number. */
    public long getValue() {
        try {
            // A lone "-", or a number beyond the long range, does not parse and gives 0.
            return Long.parseLong(getText().trim());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean spIsValid() {
        if (isEmpty()) {
            // An empty field is judged by the superclass rule.
            return super.spIsValid();
        }
        try {
            // A lone "-" passes the document but fails to parse here, so the field is invalid.
            Long.parseLong(getText().trim());
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /** Takes an insertion only if the text stays a sign and digits within the digit limit. */
    private static class NumberDocument extends LimitedTextDocument {

        private final int digits;

        /**
         * The base document gets no limits (0, 0). The digit count is checked in insertString
         * instead.
         */
        NumberDocument(int digits) {
            this.digits = digits;
        }

        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            if (str == null) {
                return;
            }
            String text = getText(0, getLength());
            // The text as it would be after the insertion is checked as a whole, so a minus can
            // only stand first. "-" at offset 0 of "12" gives "-12" and is taken; at offset 2 it
            // gives "12-" and is refused.
            String result = text.substring(0, offset) + str + text.substring(offset);
            if (!result.matches("-?[0-9]*")) {
                return;
            }
            // The minus is not counted: with 3 digits, "-123" is taken but "1234" is not.
            if (digits > 0 && result.replace("-", "").length() > digits) {
                return;
            }
            super.insertString(offset, str, a);
        }
    }
}
