package de.norrolio.signplus.client.help;

import de.norrolio.signplus.client.utils.Globals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Online help: a button (or menu item) shows its topic when pressed; any other component shows
 * it on F1 while the focus is inside it (a root pane: while its window has the focus). A topic is
 * shown by the help viewer; a missing topic shows {@link #mainTopic}.
 */
public class SP_Help {

    /** the topic of the whole client */
    public static String mainTopic = "main";

    /**
     * One key serves as client property, input map key and action map key.
     */
    private static final String KEY = "SP_Help";

    /** Registers a fixed topic on the component. */
    public static void registerHelp(String topic, JComponent c) {
        // Errors with a fixed topic are only traced, at level 1.
        register(c, source -> topic, e -> Globals.getTraceLog().println(1, "SP_Help - ", e));
    }

    /** Registers a callback that names the topic when help is requested on the component. */
    public static void registerHelpCallback(JComponent c, SP_IHelpCallback callback) {
        register(c, callback::getHelpTopic, callback::onHelpError);
    }

    private static void register(JComponent c, Function<Object, String> topic,
                                 Consumer<SP_HelpException> onError) {
        // The topic is asked for on every request, so a callback can follow the current state.
        ActionListener show = e -> {
            try {
                showTopic(topic.apply(c));
            }
            catch (RuntimeException ex) {
                onError.accept(new SP_HelpException(SP_HelpException.ERROR_CODE.OTHER, ex.toString()));
            }
        };
        // Buttons and menu items show help when pressed, not on F1.
        if (c instanceof AbstractButton) {
            // a second registration replaces the first
            Object old = c.getClientProperty(KEY);
            if (old instanceof ActionListener) {
                ((AbstractButton) c).removeActionListener((ActionListener) old);
            }
            c.putClientProperty(KEY, show);
            ((AbstractButton) c).addActionListener(show);
        }
        else {
            // a root pane stands for its whole window, which may hold the focus itself
            c.getInputMap(c instanceof JRootPane ? JComponent.WHEN_IN_FOCUSED_WINDOW
                    : JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), KEY);
            // A second registration replaces this entry too, since it uses the same key.
            c.getActionMap().put(KEY, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    show.actionPerformed(e);
                }
            });
        }
    }

    /** Shows the topic in the help viewer; null or empty shows the main topic. */
    static void showTopic(String topic) {
        SP_HelpViewer.show(topic == null || topic.length() == 0 ? mainTopic : topic);
    }
}
