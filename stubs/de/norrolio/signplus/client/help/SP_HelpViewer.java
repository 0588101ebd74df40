/*
 * Stand-in for the external help viewer of the online help (the help system's own jar), which
 * is not available: one small window that names the requested topic.
 */
package de.norrolio.signplus.client.help;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Window showing the help topic last requested.
 */
public class SP_HelpViewer {

    private static JFrame frame = null;
    private static JLabel text = null;

    /** Shows the window with the topic. */
    public static void show(String topic) {
        if (frame == null) {
            frame = new JFrame("Help");
            text = new JLabel();
            text.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
            frame.getContentPane().add(text, BorderLayout.CENTER);
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        }
        text.setText("Help topic: " + topic);
        frame.pack();
        frame.setVisible(true);
        frame.toFront();
    }
}
