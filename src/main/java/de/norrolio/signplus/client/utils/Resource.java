package de.norrolio.signplus.client.utils;

import de.norrolio.signplus.client.utils.props.ResourceCache;

/**
 * One property file of the client's configuration.
 */
public class Resource {

    /** class path folder of customer resources, searched before the shipped ones (may be null) */
    public static String strThinResourcePath;

    private final String file;

    public Resource(String file) {
        this.file = file;
    }

    /**
     * @param trace whether a missing key is written to the trace
     */
    public String getConfigStr(String key, String def, boolean trace) {
        String value = ResourceCache.get().getProperty(key, file);
        // Only null counts as missing; an empty value is returned as it is, not replaced by def.
        if (value == null) {
            if (trace) {
                Globals.getTraceLog().println(2, "Resource - no value for " + key + " in " + file);
            }
            return def;
        }
        return value;
    }
}
