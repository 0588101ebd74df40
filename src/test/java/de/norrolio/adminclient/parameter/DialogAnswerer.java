package de.norrolio.adminclient.parameter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs the code under test opens, as a user would: a message or question with
 * the option {@link #answer} gives for its text, an input dialog with {@link #input}, a file
 * chooser with {@link #file}. Keeps the texts of the messages and questions.
 */
public final class DialogAnswerer implements AutoCloseable {

    /** the texts of the messages and questions answered, in order */
    public final List<String> texts = new CopyOnWriteArrayList<>();
    /** the option chosen for a message or question with this text (default OK) */
    public volatile Function<String, Integer> answer = text -> JOptionPane.OK_OPTION;
    /** the text entered into an input dialog */
    public volatile String input;
    /** the file chosen in a file chooser */
    public volatile File file;

    private final Thread thread = new Thread(this::run, "dialog answerer");
    private volatile boolean running = true;

    public DialogAnswerer() {
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        while (running) {
            try {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            answer((JDialog) w);
                        }
                    }
                });
            }
            catch (Exception e) {
                // next round
            }
        }
    }

    private void answer(JDialog dialog) {
        JOptionPane pane = find(dialog, JOptionPane.class);
        if (pane != null) {
            String text = String.valueOf(pane.getMessage());
            texts.add(text);
            if (pane.getWantsInput()) {
                pane.setInputValue(input);
            }
            pane.setValue(answer.apply(text));
            return;
        }
        JFileChooser chooser = find(dialog, JFileChooser.class);
        if (chooser != null) {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }
    }

    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        running = false;
    }
}
