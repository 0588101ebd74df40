package de.norrolio.signplus.client.utils.jext;

import de.norrolio.signplus.client.utils.Globals;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Date field restricted to the date mask of the client ({@code DateTextField.Date.mask}, held in
 * {@link Globals#dateFormatter}), e.g. {@code dd.MM.yyyy}: only digits and the mask's separators
 * can be entered, up to the length of the mask. A date is valid when every field of the mask is
 * filled with digits and the date exists. With a default century a two-digit year may be typed
 * (e.g. century "20": 01.02.30 is 01.02.2030).
 */
public class RestrictedDateTextField extends ExtendedTextField {

    private final String mask;
    private final SimpleDateFormat format;
    private String defaultCentury = null;

    public RestrictedDateTextField() {
        super();
        mask = Globals.dateFormatter.toPattern();
        format = new SimpleDateFormat(mask);
        // Non-lenient, so a day or month out of range, e.g. 31.02., fails to parse instead of
        // rolling over into the next month.
        format.setLenient(false);
        setColumns(mask.length());
        setDocument(new MaskDocument());
    }

    /** The century put before a two-digit year, e.g. "20"; null: the year must be typed in full. */
    public void setDefaultCentury(String century) {
        this.defaultCentury = century;
    }

    /** The date shown, or null when the field is empty or holds no valid date. */
    public Date getDate() {
        String text = getText().trim();
        int year = mask.indexOf("yyyy");
        // Only a text exactly two shorter than the mask is widened. With mask dd.MM.yyyy and
        // century "20", "01.02.30" (8 characters) becomes "01.02.2030".
        if (defaultCentury != null && year >= 0 && text.length() == mask.length() - 2) {
            text = text.substring(0, year) + defaultCentury + text.substring(year);
        }
        if (text.length() != mask.length()) {
            return null;
        }
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            char c = text.charAt(i);
            // A letter of the mask takes a digit, and any other mask character must appear as it
            // is. So a short form such as "1.2.2030" never reaches the parser.
            if (Character.isLetter(m) ? !Character.isDigit(c) : c != m) {
                return null;
            }
        }
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(text, pos);
        // The date counts only when the parser has used up the whole text.
        return pos.getIndex() == text.length() ? date : null;
    }

    /** Shows the date in the mask's format; null empties the field. */
    public void setDate(Date date) throws BadLocationException {
        // The field is emptied first, so the new date is measured against an empty document and is
        // not cut off by the maximum length.
        getDocument().remove(0, getDocument().getLength());
        if (date != null) {
            getDocument().insertString(0, format.format(date), null);
        }
    }

    /** Valid when empty and not mandatory, or when it holds a valid date. */
    public boolean spIsValid() {
        return isEmpty() ? super.spIsValid() : getDate() != null;
    }

    /** Valid when empty (mandatory or not) or when it holds a valid date. */
    public boolean isValidOrNull() {
        return isEmpty() || getDate() != null;
    }

    /** Takes digits and the separators of the mask, up to the mask's length. */
    private class MaskDocument extends LimitedTextDocument {

        MaskDocument() {
            // The maximum is the mask's length, so the full-year form fits and nothing longer
            // does.
            super(mask.length(), 0);
        }

        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            if (str == null) {
                return;
            }
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Digits always pass. A letter, even one of the mask such as 'd', or a character
                // not in the mask rejects the whole insertion, not only that character.
                if (!Character.isDigit(c) && (Character.isLetter(c) || mask.indexOf(c) < 0)) {
                    return;
                }
            }
            super.insertString(offset, str, a);
        }
    }
}
