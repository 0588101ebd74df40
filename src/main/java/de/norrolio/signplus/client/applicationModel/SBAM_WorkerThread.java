package de.norrolio.signplus.client.applicationModel;

import de.norrolio.signplus.client.utils.Globals;

import java.util.LinkedList;

/**
 * Runs jobs of the main window one after the other, away from the event thread.
 */
public class SBAM_WorkerThread extends Thread {

    /**
     * Guarded by the thread object's lock.
     */
    private final LinkedList<Runnable> jobs = new LinkedList<>();

    public SBAM_WorkerThread() {
        super("SBAM_WorkerThread");
        setDaemon(true);
    }

    /** Queues the job; it runs after the jobs queued before it. */
    public synchronized void doWork(Runnable job) {
        jobs.add(job);
        notifyAll();
    }

    public void run() {
        while (true) {
            Runnable job;
            synchronized (this) {
                // The loop waits again after a wakeup that brings no job.
                while (jobs.isEmpty()) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                        // An interrupt ends the thread; jobs still queued do not run.
                        return;
                    }
                }
                // The job is taken under the lock but runs outside it, so doWork does not block
                // while a job runs.
                job = jobs.removeFirst();
            }
            try {
                job.run();
            }
            catch (RuntimeException e) {
                // A failing job is traced and the next one runs.
                Globals.getTraceLog().printStackTrace(1, "SBAM_WorkerThread - job failed:", e);
            }
        }
    }
}
