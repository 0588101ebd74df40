package de.norrolio.signplus.client.utils.jext;

/**
 * Length-limited document that takes ASCII characters only.
 */
public class LimitedAsciiTextDocument extends LimitedTextDocument {

    /**
     * @param maxLength the maximum number of characters, 0 for none
     * @param minLength the minimum number of characters of a valid text, 0 for none
     */
    public LimitedAsciiTextDocument(int maxLength, int minLength) {
        super(maxLength, minLength);
        // From here on every inserted character above 127 is dropped, before the text is cut to
        // the maximum.
        setAsciiOnly(true);
    }
}
