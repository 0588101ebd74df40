package de.norrolio;

import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

/**
 * A menu bar built from the configuration, and the key strokes its entries are given.
 */
public class SPMenuBar extends JMenuBar {

    /**
     * The key stroke written as text in the form of {@link KeyStroke#getKeyStroke(String)}, e.g.
     * {@code ctrl S} or {@code F5}; null for null, empty or unreadable text.
     */
    public static KeyStroke getKeyStroke(String text) {
        // Trimmed first; unreadable text gives null from getKeyStroke rather than an exception.
        return text == null ? null : KeyStroke.getKeyStroke(text.trim());
    }
}
