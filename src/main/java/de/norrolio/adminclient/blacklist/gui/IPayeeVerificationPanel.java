package de.norrolio.adminclient.blacklist.gui;

import java.awt.Component;

public interface IPayeeVerificationPanel {
    /**
     * Loads the panel's data and prepares its display.
     */
    void setData();
    /**
     * Reports whether the panel holds unsaved changes.
     */
    boolean isDirty();
    /**
     * Implement this method to provide model update (write to server or update model object).
     *
     * @return <code>true</code>, if update was successful, <code>false</code> otherwise
     */
    boolean updateModel();
    /**
     * Builds the panel's components; call it before addListeners.
     */
    void initializeLayout();
    /**
     * @return java.awt.Component
     */
    Component getComponent();
    /**
     * Adds listeners.
     */
    void addListeners();
    /**
     * Removes listeners.
     */
    void removeListeners();
    /**
     * Refreshes the enabled state and appearance of the panel's controls.
     */
    void updateVisualComponents();

    /**
     * Returns the help topic of this panel.
     *
     * @return String
     */
    String getHelpTopic();

}
