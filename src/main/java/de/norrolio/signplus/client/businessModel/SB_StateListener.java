package de.norrolio.signplus.client.businessModel;

/**
 * Listens to a numbered state of the workspace.
 */
public interface SB_StateListener {

    /** Called when the state the listener is registered with changes (or is announced again). */
    void stateChanged(StateChangedEvent e);
}
