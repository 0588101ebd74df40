/*
 * Drives the main window's progress display for background workers. setToWorker hooks a worker so
 * that, once it starts, changeProgress runs every 100 ms on its own scheduler thread. When the
 * worker finishes, the scheduler stops and the progress display is cleared.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AsyncWorker;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ProgressUpdater {
    private static final ProgressUpdater instance = new ProgressUpdater();

    private ProgressUpdater() {
    }

    public static ProgressUpdater get() {
        return instance;
    }

    public synchronized void changeProgress() {
        Admin_MainWindow.getACInstance().changeProgress();
    }

    public synchronized void clearProgress() {
        Admin_MainWindow.getACInstance().clearProgress();
    }

    public static <T> AsyncWorker<T> setToWorker(final AsyncWorker<T> w) {
        // Each worker gets its own scheduler, and the synchronized methods on the shared instance
        // keep calls from several workers from overlapping.
        var e = Executors.newSingleThreadScheduledExecutor();
        w.onStart(() -> e.scheduleAtFixedRate(() -> instance.changeProgress(), 0, 100, TimeUnit.MILLISECONDS));
        w.onFinish(() -> {
            // shutdownNow cancels the repeating task; without it the scheduler thread would keep
            // advancing the progress display after the worker is done.
            e.shutdownNow();
            get().clearProgress();
        });
        return w;
    }
}
