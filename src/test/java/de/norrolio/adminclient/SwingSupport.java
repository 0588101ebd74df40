package de.norrolio.adminclient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the window tests do with Swing: a call on the event thread, the components below a
 * container, a component in a showing window, and the {@link DialogAnswerer} of modal dialogs.
 */
public final class SwingSupport {

    private SwingSupport() {
    }

    /** A step on the event thread that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the call on the event thread and returns its result; an exception it throws is thrown here. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // Must not be called on the event thread itself, where invokeAndWait refuses. Catching
        // inside keeps an exception's own type, where invokeAndWait would wrap it.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            }
            catch (Exception e) {
                // Only exceptions are carried back; an Error, such as a failed assertion, leaves
                // invokeAndWait wrapped in an InvocationTargetException.
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Runs the step on the event thread; an exception it throws is thrown here. */
    public static void onEdt(Step step) throws Exception {
        onEdt(() -> {
            step.run();
            return null;
        });
    }

    /** The components of the type at and below the component, depth first. */
    public static <T extends Component> List<T> findAll(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The component itself comes before its children, so a match at the top is found first.
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /** The first of {@link #findAll} that passes the test, or null. */
    public static <T extends Component> T first(Component c, Class<T> type, Predicate<T> test) {
        return findAll(c, type).stream().filter(test).findFirst().orElse(null);
    }

    /** The first component of the type in a showing window, or null. */
    public static <T extends Component> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Only showing windows are searched, in the order Window.getWindows gives.
            T found = w.isShowing() ? first(w, type, x -> true) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** {@link #showing}, asked up to the number of tries 50 ms apart; null when none came. */
    public static <T extends Component> T waitForShowing(Class<T> type, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            T found = showing(type);
            if (found != null) {
                return found;
            }
            // tries times 50 ms is the longest wait; a tries of 0 returns null at once.
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Answers the modal dialogs the code under test opens, as a user would: the test's
     * {@link #handler} first; otherwise a message or question with the option {@link #answer} gives
     * for its text, an input dialog with {@link #input}, a file chooser with {@link #file} (when one
     * is given). Keeps the texts of the messages and questions.
     */
    public static final class DialogAnswerer implements AutoCloseable {

        /** the texts of the messages and questions answered, in order */
        public final List<String> texts = new CopyOnWriteArrayList<>();
        /** deals with a dialog itself when it returns true, once per dialog (default: never) */
        public volatile Predicate<Window> handler = w -> false;
        /** the option chosen for a message or question with this text (default OK) */
        public volatile Function<String, Integer> answer = text -> JOptionPane.OK_OPTION;
        /** the text entered into an input dialog */
        public volatile String input;
        /** the file chosen in a file chooser */
        public volatile File file;

        /** the handler that has dealt with a dialog already */
        private final Map<Window, Predicate<Window>> done = new WeakHashMap<>();
        private final Thread thread = new Thread(this::run, "dialog answerer");
        private volatile boolean running = true;

        public DialogAnswerer() {
            // A daemon thread, so a missing close does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        private void run() {
            while (running) {
                try {
                    Thread.sleep(50);
                    // Windows are read and answered on the event thread, where Swing components
                    // must be touched.
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing()) {
                                answer(w);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    // next round
                }
            }
        }

        private void answer(Window dialog) {
            Predicate<Window> h = handler;
            // A handler that has already dealt with this dialog is not asked again, but a newly
            // set handler is.
            if (done.get(dialog) == h) {
                return;
            }
            if (h.test(dialog)) {
                done.put(dialog, h);
                return;
            }
            JOptionPane pane = first(dialog, JOptionPane.class, p -> true);
            if (pane != null) {
                // The message is an Object; String.valueOf gives a text for null or a component
                // too.
                String text = String.valueOf(pane.getMessage());
                texts.add(text);
                if (pane.getWantsInput()) {
                    // The input is set before the value, so the code waiting on the dialog finds
                    // it once the value closes it.
                    pane.setInputValue(input);
                }
                // Setting the value ends the option dialog and hands the chosen option to the code
                // waiting on it.
                pane.setValue(answer.apply(text));
                return;
            }
            JFileChooser chooser = first(dialog, JFileChooser.class, c -> true);
            // Without a file the chooser is left open.
            if (chooser != null && file != null) {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        }

        @Override
        public void close() {
            // The loop ends after its current round, within about 50 ms; the thread is not
            // interrupted.
            running = false;
        }
    }
}
