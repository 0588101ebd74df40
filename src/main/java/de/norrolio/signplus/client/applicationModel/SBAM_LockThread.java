package de.norrolio.signplus.client.applicationModel;

import de.norrolio.signplus.client.utils.Globals;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Pauses the session of the main window ({@link SBAM_MainWindow#pause()}) when there was no key
 * or mouse input for the given number of seconds. With 0 seconds there is no timer; the session
 * is paused whenever the window comes back from the task bar ({@link #isImmediateLogOff}).
 */
public class SBAM_LockThread extends Thread implements AWTEventListener {

    /** whether the session is paused as soon as the window is restored */
    public boolean isImmediateLogOff;

    private final SBAM_MainWindow owner;

    private final long timeout;

    /**
     * Starts at construction, so the first timeout counts from the moment the thread is made. It
     * is volatile because the event thread writes it and the lock thread reads it.
     */
    private volatile long lastInput = System.currentTimeMillis();

    private volatile boolean running = true;

    public SBAM_LockThread(SBAM_MainWindow owner, Integer seconds) {
        super("SBAM_LockThread");
        setDaemon(true);
        this.owner = owner;
        // The 1000L keeps the product a long: 300 seconds give 300000 ms, and a large count such
        // as 3000000 seconds does not overflow an int. Null counts as 0.
        timeout = (seconds == null ? 0 : seconds.intValue()) * 1000L;
        // Negative seconds also mean no timer.
        isImmediateLogOff = timeout <= 0;
    }

    /** Counts every key and mouse event of the application as input. */
    public void listenToAllEvents() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    public void eventDispatched(AWTEvent event) {
        lastInput = System.currentTimeMillis();
    }

    public void run() {
        // With a timeout of 0 or less the loop never runs and the thread ends at once.
        while (running && timeout > 0) {
            long idle = System.currentTimeMillis() - lastInput;
            try {
                if (idle >= timeout) {
                    // waits until the session goes on
                    SwingUtilities.invokeAndWait(owner::pause);
                    // The time spent paused does not count as idle time.
                    lastInput = System.currentTimeMillis();
                }
                else {
                    // Sleeps only for what is left. With a timeout of 300000 and 120000 idle, it
                    // sleeps 180000 and then checks again, because input may have come in
                    // meanwhile.
                    Thread.sleep(timeout - idle);
                }
            }
            catch (InterruptedException e) {
                return;
            }
            catch (InvocationTargetException e) {
                Globals.getTraceLog().printStackTrace(1, "SBAM_LockThread - pause failed:", e.getCause());
                // Restarts the count, so a failing pause is not retried straight away.
                lastInput = System.currentTimeMillis();
            }
        }
    }

    /** Ends the thread and stops listening to input. */
    public void terminate() {
        running = false;
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        // Wakes a sleeping run() so it returns without waiting out the rest of the timeout.
        interrupt();
    }
}
