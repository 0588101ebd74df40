package de.norrolio;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Dialog helpers.
 */
public class SPDialog {

    /** The frame the component is shown in, null when it is in none. */
    public static Component getFrame(JComponent c) {
        // Searches the parent chain upwards and returns the nearest Frame found.
        return SwingUtilities.getAncestorOfClass(Frame.class, c);
    }
}
