package de.norrolio.adminclient.crs.gui;

/**
 * Interface to control the reload of the rules overview
 * 
 * 
 */
public interface CRS_IRulesOverviewControl {

    /**
     * Cancels the reload of the rules.
     * 
     * 
     */
    void cancelReload();

    /**
     * Checks if the reload of the rules is active.
     * 
     * @return true if the reload is active
     * 
     */
    boolean isReloadActive();

    /**
     * Resumes the reload of the rules.
     * 
     * 
     */
    void resumeReload();
}
