package de.norrolio;

/**
 * Fills the placeholders {0}, {1}, ... of a message text.
 */
public class SPFormat {

    /**
     * @param text the message with placeholders
     * @param args a String for {0}, or a String[] for {0}, {1}, ...
     */
    public static String substitute(String text, Object args) {
        if (text == null) {
            return null;
        }
        // An array fills {0}, {1}, ... in order; anything else, null too, fills {0} only.
        Object[] values = args instanceof Object[] ? (Object[]) args : new Object[] { args };
        String result = text;
        for (int i = 0; i < values.length; i++) {
            // Every occurrence is replaced, and a null value appears as the text null.
            result = result.replace("{" + i + "}", String.valueOf(values[i]));
        }
        return result;
    }
}
