/*
 * Stand-in for the native library access (the client's native helper libraries, loaded through
 * JNI), which is not available here. The libraries are reported as loaded, and the process
 * environment is kept in a map that starts as a copy of the real one.
 */
package de.norrolio.signplus.client.utils.sbscan;

import java.util.Map;
import java.util.TreeMap;

/**
 * Native library check and environment access.
 */
public class SP_SBNative {

    /** bit 1: the scan library, bit 2: the account library */
    private static final int ALL_LIBRARIES = 3;

    /** names compared without case, as the environment of the native platform does */
    private static final Map<String, String> environment = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        environment.putAll(System.getenv());
    }

    /** A bit per native library that is loaded. */
    public static int checkLibraryLoaded() {
        return ALL_LIBRARIES;
    }

    /** The value of the environment variable, null when it is not set. */
    public static synchronized String getEnvironment(String name) {
        return environment.get(name);
    }

    public static synchronized void setEnvironment(String name, String value) {
        environment.put(name, value);
    }
}
