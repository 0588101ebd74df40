package de.norrolio.signplus.client.applicationModel.actions;

import de.norrolio.SPMenuBar;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.businessModel.SB_State;
import de.norrolio.signplus.client.businessModel.SB_StateListener;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.StateChangedEvent;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * An action of the main window. Its text, tooltip, icon and accelerator are SignBase
 * {@code <simple class name>.Label}, {@code .Tooltip}, {@code .Icon} and {@code .Accelerator}
 * (key stroke text, see {@link SPMenuBar#getKeyStroke(String)}).
 * <p>
 * The action is enabled when its own logic enables it ({@link #setEnabled(boolean)}, kept in
 * {@link #enabledGeneral}) and every state it listens to is true: the workspace states given to
 * {@link #listenToState(int)} and whatever a subclass puts into {@link #getStates()}.
 */
public class GeneralAction extends AbstractAction implements SB_StateListener {

    /** the main window the action belongs to */
    public SBAM_MainWindow owner;

    /** the enabling the action's own logic asks for; the states come on top */
    public boolean enabledGeneral = true;

    /** state id -> last value */
    private final Map<Integer, Boolean> states = new Hashtable<>();

    /** ids of further events whose values a subclass keeps in the states */
    private final List<Integer> statefulEvents = new Vector<>();

    /** An action of the current main window. */
    public GeneralAction() {
        // The main window created last; it is null when none exists yet.
        this(SBAM_MainWindow.getInstance());
    }

    public GeneralAction(SBAM_MainWindow owner) {
        this.owner = owner;
        String name = getClass().getSimpleName();
        PropertyHandler ph = SB_Workspace.getCurrentWorkspace().ph;
        // Texts are read from the section named by the simple class name, for example
        // SBAC_Login.Label.
        putValue(NAME, ph.getProperty("Label", name));
        String tooltip = ph.getProperty("Tooltip", name);
        // An empty tooltip leaves the action without one.
        if (tooltip.length() > 0) {
            putValue(SHORT_DESCRIPTION, tooltip);
        }
        Object icon = ph.getProperty("Icon", 11, name);
        // Without an icon the action shows text only.
        if (icon != null) {
            putValue(SMALL_ICON, icon);
        }
        KeyStroke keyStroke = SPMenuBar.getKeyStroke(ph.getProperty("Accelerator", name));
        if (keyStroke != null) {
            putValue(ACCELERATOR_KEY, keyStroke);
        }
    }

    /**
     * Registers what the action listens to; the main window calls it once after creating the
     * action. Subclasses override it.
     */
    public void initialize() {
    }

    /** Traces the call; subclasses do the work. */
    public void actionPerformed(ActionEvent e) {
        Globals.getTraceLog().println(4, getClass().getSimpleName() + ".actionPerformed()");
    }

    /** The action takes part in the enabling only while this workspace state is true. */
    public void listenToState(int id) {
        SB_State state = SB_Workspace.getCurrentWorkspace().getState(id);
        // The current value is stored before listening, so the enabling is right from the start.
        states.put(id, state.getState());
        state.addStateListener(this);
        // Applies the new state at once.
        setEnabledState(isEnabled());
    }

    public void stateChanged(StateChangedEvent e) {
        states.put(e.getStateId(), e.getState());
        setEnabledState(isEnabled());
    }

    /** The listened states: id -> last value. */
    public Map<Integer, Boolean> getStates() {
        return states;
    }

    /** Ids of further events whose values are kept in {@link #getStates()}. */
    public List<Integer> getStatefulEvents() {
        return statefulEvents;
    }

    /** Whether the action's own logic enables it and all listened states are true. */
    @Override
    public boolean isEnabled() {
        // Any false state disables the action. With no states, only the action's own logic counts.
        return enabledGeneral && !states.containsValue(Boolean.FALSE);
    }

    /** Sets the action's own enabling; it shows only while all listened states are true. */
    @Override
    public void setEnabled(boolean enabled) {
        // The action's own wish is kept apart, so it comes back when all states turn true again.
        enabledGeneral = enabled;
        setEnabledState(isEnabled());
    }

    /**
     * Shows the enabling on the action's buttons and menu items (they are told when it changes);
     * callers pass {@link #isEnabled()}.
     */
    public void setEnabledState(boolean enabled) {
        // AbstractAction tells listeners only when the value actually changes.
        super.setEnabled(enabled);
    }
}
