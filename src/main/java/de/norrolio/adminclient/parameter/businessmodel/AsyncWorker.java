package de.norrolio.adminclient.parameter.businessmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Runs a list of tasks one after another on a single background thread and notifies registered watchers about the
 * start, the completion of each task, errors, cancellation and the end of the work.
 *
 * @param <T>
 */
public class AsyncWorker<T> {

    // Single thread for sequential-blocking tasks
    private ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    // List for all tasks that will perform and return the same type of result
    private List<Callable<T>> tasks = new ArrayList<>();

    // Consumers for events
    private List<Runnable> startWatchers = new ArrayList<>();
    private List<Runnable> finishWatchers = new ArrayList<>();
    private List<BiConsumer<Callable<T>, T>> taskFinishWatchers = new ArrayList<>();
    private List<Consumer<Throwable>> errorWatchers = new ArrayList<>();
    private List<Runnable> cancelWatchers = new ArrayList<>();

    // Track the completion status of the worker
    private AtomicBoolean ok = new AtomicBoolean(true);

    // Latch for the operation of joining threads
    private CountDownLatch latch;

    ///////////////////////////////////////////////////////////////////////////
    // CONFIG METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Basic method to add a task
     *
     * @param task
     */
    public void addTask(Callable<T> task) {
        tasks.add(task);
    }

    /** Basic method to launch the workflow in a single separate thread */
    public void start() {
        latch = new CountDownLatch(1);

        // The executor is single-threaded, so a second start() queues behind the first run and
        // shares the same task list and ok flag.
        executor.submit(() -> {
            // notify that the start of the work
            startWatchers.stream().forEach(Runnable::run);
            try {
                for (Callable<T> task : tasks) {
                    // Cancellation is checked only between tasks; a running task is stopped only
                    // if it reacts to the interrupt from shutdownNow.
                    if (!this.ok.get()) {
                        return;
                    }
                    // completion of a worker, called on the same thread where
                    // call() was completed
                    try {
                        T result = task.call();
                        taskFinishWatchers.stream().forEach(w -> w.accept(task, result));
                    } catch (Exception e) {
                        // A failing task is reported but the loop continues with the next task.
                        errorWatchers.stream().forEach(w -> w.accept(e));
                    }
                }
            } finally {
                // Counted down before finish watchers run, so joinAndWait can return while those
                // watchers are still executing.
                latch.countDown();
                // notify that all work is complete
                finishWatchers.stream().forEach(Runnable::run);
            }
        });
    }

    /** Cancel execution of all tasks and fire cancellation events */
    public void cancel() {
        // After cancel the executor is shut down, so a later start() is rejected by the executor.
        try {
            ok.set(false);
            executor.shutdownNow();
        } finally {
            // Cancel watchers run on the calling thread, not the worker thread.
            cancelWatchers.stream().forEach(Runnable::run);
        }
    }

    /**
     * Block the external thread until all work is done
     *
     * @throws InterruptedException
     */
    public void joinAndWait() throws InterruptedException {
        // Returns at once if start() was never called.
        if (latch != null) {
            latch.await();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // SUBSCRIPTION METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Add notification about the start of work on the worker
     *
     * @param action
     */
    public void onStart(Runnable action) {
        startWatchers.add(action);
    }

    /**
     * Add notification of completion of work
     *
     * @param action
     */
    public void onFinish(Runnable action) {
        finishWatchers.add(action);
    }

    /**
     * Add notification of completion of subtask
     *
     * @param action
     */
    public void onTaskFinish(BiConsumer<Callable<T>, T> action) {
        taskFinishWatchers.add(action);
    }

    /**
     * Add an exception error notification
     *
     * @param action
     */
    public void onError(Consumer<Throwable> action) {
        errorWatchers.add(action);
    }

    /**
     * Add notification of cancellation of all tasks
     *
     * @param action
     */
    public void onCancel(Runnable action) {
        cancelWatchers.add(action);
    }
}
