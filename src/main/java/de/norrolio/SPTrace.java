package de.norrolio;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Levelled trace writer. The trace level is a bit mask (1 error, 2 warning, 4 info, 8 debug,
 * 256 method entry and exit, -1 everything); a line is written when its level shares a bit with
 * the trace level.
 */
public class SPTrace {

    /**
     * Default 3 writes errors and warnings only.
     */
    private int traceLevel = 3;

    private final PrintStream out;

    public SPTrace(PrintStream out) {
        this.out = out;
    }

    public int getTraceLevel() {
        return traceLevel;
    }

    public void setTraceLevel(int traceLevel) {
        this.traceLevel = traceLevel;
    }

    private boolean isOn(int level) {
        // With trace level 3, level 4 gives 4 & 3 = 0 and is skipped, and level 0 is never
        // written.
        return (level & traceLevel) != 0;
    }

    /**
     * Synchronized so lines of several threads don't interleave; the format is made per call
     * because SimpleDateFormat is not thread-safe.
     */
    private synchronized void write(int level, String text) {
        out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + text);
    }

    public void println(int level, Object o) {
        if (isOn(level)) {
            write(level, String.valueOf(o));
        }
    }

    public void println(int level, String text, Object o) {
        if (isOn(level)) {
            write(level, text + " " + o);
        }
    }

    /** Writes a throwable as an error. */
    public void println(Throwable t) {
        println(1, t);
    }

    public void printStackTrace(Throwable t) {
        printStackTrace(1, t);
    }

    public void printStackTrace(int level, Throwable t) {
        printStackTrace(level, "", t);
    }

    /**
     * Holds the same lock as write, so the stack trace stays right below its header line.
     */
    public synchronized void printStackTrace(int level, String text, Throwable t) {
        if (isOn(level)) {
            write(level, text + " " + t);
            t.printStackTrace(out);
        }
    }
}
