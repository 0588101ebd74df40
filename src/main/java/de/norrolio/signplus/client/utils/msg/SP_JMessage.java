package de.norrolio.signplus.client.utils.msg;

import de.norrolio.signplus.client.utils.SP_VersionInfo;

/**
 * Messaging module of the client.
 */
public class SP_JMessage {

    private static final String VERSION = "1.0";

    /** Name and version of the module. */
    public static SP_VersionInfo getVersionInfo() {
        // Each call builds a new info object with the fixed version.
        SP_VersionInfo info = new SP_VersionInfo("JMessage");
        info.setVersion(VERSION);
        return info;
    }
}
