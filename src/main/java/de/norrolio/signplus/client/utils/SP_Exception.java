package de.norrolio.signplus.client.utils;

import de.norrolio.signplus.client.utils.props.ResourceCache;

import java.text.MessageFormat;

/**
 * Base checked exception of the client. The type is the message type of the dialog that shows it
 * (0 error, 1 information, 2 warning). The text is a SignBase key, or a plain text when no such
 * key exists; its placeholders take the given arguments.
 */
public class SP_Exception extends Exception {

    private final int type;

    public SP_Exception(int type, String text) {
        this(type, text, 0, null);
    }

    /**
     * @param code kept with the exception; the callers pass 0
     */
    public SP_Exception(int type, String text, int code, Object[] args) {
        // The message is resolved before super is called, because it cannot be changed afterwards.
        super(resolve(text, args));
        this.type = type;
    }

    public int getType() {
        return type;
    }

    private static String resolve(String text, Object[] args) {
        // Null or empty text is passed on unresolved, so getMessage can be null.
        if (text == null || text.isEmpty()) {
            return text;
        }
        String message = ResourceCache.get().getProperty(text, "SignBase");
        if (message == null) {
            message = text;
        }
        // MessageFormat runs only when there are args, so quotes and braces in the text are
        // special only then.
        return args == null ? message : MessageFormat.format(message, args);
    }
}
