/*
 * Stand-in for the native account-check module (account number and checksum checks in a native
 * library), which is not available here. It reports itself as loaded and has nothing to release.
 */
package de.norrolio.signplus.client.debChecks;

import de.norrolio.signplus.client.utils.SP_VersionInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Account checks.
 */
public class SP_CheckAccount {

    /** Name and version of the account-check module. */
    public static Collection<SP_VersionInfo> getVersionInfo(boolean useSignSec, boolean useCheckSum) {
        SP_VersionInfo info = new SP_VersionInfo("CheckAccount");
        info.setVersion("stand-in");
        Collection<SP_VersionInfo> list = new ArrayList<>();
        list.add(info);
        return list;
    }

    /** Releases the module. */
    public static void terminate() {
    }
}
