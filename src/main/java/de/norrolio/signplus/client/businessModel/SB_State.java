package de.norrolio.signplus.client.businessModel;

import java.util.Vector;

/**
 * A numbered boolean state of the workspace with its listeners (false until changed).
 */
public class SB_State {

    private final SB_Workspace workspace;
    private final int id;
    private boolean state = false;
    private final Vector<SB_StateListener> listeners = new Vector<>();

    public SB_State(SB_Workspace workspace, int id) {
        this.workspace = workspace;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean getState() {
        return state;
    }

    public void addStateListener(SB_StateListener listener) {
        // A listener is kept only once, so it is never told twice about one change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(SB_StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the value; the listeners are told when it changed, or always when {@code notify} is set.
     */
    public void setState(boolean value, boolean notify) {
        // With notify set, the listeners hear even an unchanged value; without it, a repeated
        // value is silent.
        if (state != value || notify) {
            state = value;
            // The event carries the workspace, the state id and the new value.
            StateChangedEvent e = new StateChangedEvent(workspace, id, value);
            // a copy, because a listener may register further listeners while it is told
            for (SB_StateListener listener : new Vector<>(listeners)) {
                listener.stateChanged(e);
            }
        }
    }
}
