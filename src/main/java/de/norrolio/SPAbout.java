package de.norrolio;

/**
 * Release of the framework.
 */
public class SPAbout {

    /**
     * Returned as is by getRelease, so this is the release every caller sees.
     */
    private static final String RELEASE = "1.0";

    public static String getRelease() {
        return RELEASE;
    }
}
