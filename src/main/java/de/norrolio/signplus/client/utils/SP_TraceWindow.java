package de.norrolio.signplus.client.utils;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window for trace lines. The client creates the default one and sets its level; it does not
 * open it.
 */
public class SP_TraceWindow extends JFrame {

    private static SP_TraceWindow defaultWindow = null;

    private final JTextArea text = new JTextArea(25, 80);

    private SP_TraceWindow() {
        super("Trace");
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        pack();
    }

    /**
     * Synchronized so that concurrent first calls create a single window.
     */
    public static synchronized SP_TraceWindow getDefaultTraceWindow() {
        if (defaultWindow == null) {
            // Created on first use; a JFrame cannot be created in a headless environment.
            defaultWindow = new SP_TraceWindow();
        }
        return defaultWindow;
    }

    /** The trace level whose lines the window shows. */
    public void setDebugLevel(int level) {
        setTitle("Trace (level " + level + ")");
    }
}
