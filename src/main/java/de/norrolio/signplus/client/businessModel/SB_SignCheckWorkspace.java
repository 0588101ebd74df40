package de.norrolio.signplus.client.businessModel;

import java.util.Vector;

/**
 * The sign-check side of the workspace. This client has no connection to a sign-check server:
 * the server is never available and there are no visual queues.
 */
public class SB_SignCheckWorkspace {

    /** Names of the visual queues of the sign-check server: none. */
    public Vector getVisualQueues() {
        // Each call returns a new empty Vector, so a caller that adds to it changes nothing here.
        return new Vector();
    }

    public boolean isServerAvailable() {
        return false;
    }
}
