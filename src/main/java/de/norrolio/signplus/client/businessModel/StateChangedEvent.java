/*
 * Carries the new true or false value of a numbered workspace state to listeners; the source, the
 * number and the value are fixed when the event is built.
 */
package de.norrolio.signplus.client.businessModel;

import java.util.EventObject;

/**
 * The new value of a numbered workspace state.
 */
public class StateChangedEvent extends EventObject {

    private final int stateId;
    private final boolean state;

    public StateChangedEvent(Object source, int stateId, boolean state) {
        // EventObject throws IllegalArgumentException for a null source, so the event cannot be
        // built without one.
        super(source);
        this.stateId = stateId;
        this.state = state;
    }

    public int getStateId() {
        return stateId;
    }

    public boolean getState() {
        return state;
    }
}
