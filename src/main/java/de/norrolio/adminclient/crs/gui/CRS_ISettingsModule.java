package de.norrolio.adminclient.crs.gui;

import javax.swing.JPanel;

/**
 * Needs to be implemented to add a settings module in the settings dialog
 * 
 * 
 */
public interface CRS_ISettingsModule {

    /**
     * This method is called if the settings module is selected.
     * 
     * 
     */
    public void selected();

    /**
     * @return the module panel
     */
    public JPanel getPanel();

    /**
     * Adds the listeners of this module
     */
    public void addListeners();

    /**
     * Removes the listeners of this module
     */
    public void removeListeners();

    /**
     * Validates the current settings.
     * 
     * @return true if current settings are valid, false else
     */
    public boolean spIsValid();

    /**
     * @return help topic
     */

    public String getHelpTopic();
}
