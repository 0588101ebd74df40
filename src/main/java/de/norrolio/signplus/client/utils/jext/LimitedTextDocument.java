package de.norrolio.signplus.client.utils.jext;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document with a maximum and a minimum length (0: none). Text inserted beyond the maximum is
 * cut off; in ASCII-only mode characters outside 0-127 are left out. The minimum length is not
 * enforced here: the fields read it to decide whether their text is valid.
 */
public class LimitedTextDocument extends PlainDocument {

    private final int maxLength;
    private final int minLength;
    private boolean asciiOnly = false;

    /** A document without limits. */
    public LimitedTextDocument() {
        this(0, 0);
    }

    /**
     * @param maxLength the maximum number of characters, 0 for none
     * @param minLength the minimum number of characters of a valid text, 0 for none
     */
    public LimitedTextDocument(int maxLength, int minLength) {
        this.maxLength = maxLength;
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setAsciiOnly(boolean asciiOnly) {
        this.asciiOnly = asciiOnly;
    }

    public boolean isAsciiOnly() {
        return asciiOnly;
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        if (asciiOnly) {
            StringBuilder ascii = new StringBuilder(str.length());
            for (int i = 0; i < str.length(); i++) {
                // Characters 0-127 are kept. The rest are dropped before the length limit is
                // applied, so they take up no room.
                if (str.charAt(i) < 128) {
                    ascii.append(str.charAt(i));
                }
            }
            str = ascii.toString();
        }
        if (maxLength > 0) {
            // Room counts the whole document, not the offset. With a maximum of 10 and 8
            // characters present, a pasted 5 keeps only its first 2.
            int room = maxLength - getLength();
            // A document already at or over the maximum takes nothing.
            if (room <= 0) {
                return;
            }
            if (str.length() > room) {
                str = str.substring(0, room);
            }
        }
        // An insertion that the filter or the cut has emptied goes no further.
        if (str.length() > 0) {
            super.insertString(offset, str, a);
        }
    }
}
