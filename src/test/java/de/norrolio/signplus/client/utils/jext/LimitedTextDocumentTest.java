/*
 * Checks the text limits behind the jext input fields: a maximum length that cuts inserted text,
 * an ASCII-only document that leaves out other characters, and ExtendedTextField's validity rules
 * for minimum length and mandatory input.
 */
package de.norrolio.signplus.client.utils.jext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LimitedTextDocumentTest {

    @Test
    void textBeyondTheMaximumIsCutOff() throws Exception {
        LimitedTextDocument doc = new LimitedTextDocument(5, 0);
        doc.insertString(0, "abc", null);
        // Only two of the four inserted characters fit under the maximum of 5.
        doc.insertString(3, "defg", null);
        assertEquals("abcde", doc.getText(0, doc.getLength()));
        // Once the document is full, a further insert is dropped entirely, even at the start.
        doc.insertString(0, "x", null);
        assertEquals("abcde", doc.getText(0, doc.getLength()));
    }

    @Test
    void asciiOnlyLeavesOutOtherCharacters() throws Exception {
        // With a maximum of 0, the long text is not cut off; only its non-ASCII characters are
        // left out.
        LimitedTextDocument doc = new LimitedAsciiTextDocument(0, 0);
        doc.insertString(0, "Müller-Straße", null);
        assertEquals("Mller-Strae", doc.getText(0, doc.getLength()));
    }

    @Test
    void fieldIsValidWhenEmptyAndOptionalOrAtLeastMinimumLength() {
        ExtendedTextField field = new ExtendedTextField(10, 3);
        assertTrue(field.spIsValid());
        assertFalse(field.isValidNotEmpty());
        field.setText("ab");
        // Two characters fall short of the minimum of 3, so the field is invalid while it is not
        // empty.
        assertFalse(field.spIsValid());
        field.setText("abc");
        assertTrue(field.isValidNotEmpty());
        field.setText("");
        field.setMandatory(true);
        assertFalse(field.spIsValid());
    }
}
