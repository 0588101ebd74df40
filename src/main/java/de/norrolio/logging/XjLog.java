/*
 * Each logger prefixes every line with its class's simple name and hands it to the trace log that
 * Globals returns, fetched again on each call.
 */
package de.norrolio.logging;

import de.norrolio.signplus.client.utils.Globals;

/**
 * Logger for one class, writing through the trace log: errors at level 1, info at 4, debug at 8.
 */
public class XjLog {

    private final String name;

    private XjLog(String name) {
        this.name = name;
    }

    /**
     * Each call makes a new logger, and the simple name drops the package, so two classes with the
     * same simple name write the same prefix.
     */
    public static XjLog getLogger(Class<?> c) {
        return new XjLog(c.getSimpleName());
    }

    public void debug(String text) {
        Globals.getTraceLog().println(8, name + " - " + text);
    }

    /**
     * With an exception, debug and error go through printStackTrace, while info passes it to
     * println.
     */
    public void debug(String text, Exception e) {
        Globals.getTraceLog().printStackTrace(8, name + " - " + text, e);
    }

    public void info(String text) {
        Globals.getTraceLog().println(4, name + " - " + text);
    }

    public void info(String text, Exception e) {
        Globals.getTraceLog().println(4, name + " - " + text, e);
    }

    public void error(String text) {
        Globals.getTraceLog().println(1, name + " - " + text);
    }

    public void error(String text, Exception e) {
        Globals.getTraceLog().printStackTrace(1, name + " - " + text, e);
    }
}
