package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.actions.GeneralAction;
import de.norrolio.signplus.client.businessModel.SP_User;

import java.util.Vector;

/**
 * Erweiterte Actionklasse, die sich beim Admin Eventhandler auf bestimmte Events 
 * registrieren lassen kann, um zusätzlich zu SBAM_Actions im Anwendungsmodell auf 
 * diese reagieren zu können. Status von Actions wird 
 * entsprechend zusätzlich zur Anwendung im ApplicationModel gesetzt
 * @see EventHandler
 */
public abstract class GeneralAdminAction extends GeneralAction implements IAdminEventListener {
	
	public GeneralAdminAction() {
		super();
	}
	/**
	 * Konstruktor
	 * 
	 * @param owner das Hauptfenster
	 */
	public GeneralAdminAction(SBAM_MainWindow owner) {
		super(owner);
	}

	/**
	 * Diese Methode wird im AdminClient nicht benötigt, 
	 * da Actions bereits im Konstruktor initialisiert werden.
	 *
	 */
	public final void initialize() {
	}

	/**
	 * 
	 * @param id Identifikationsnummer des Events, auf das gelauscht werden soll.
	 */
	public void listenToAdminEvent(int id) {
		// By default the event's truth value is stored as part of the action state.
		listenToAdminEvent(id, true, true);
	}

	/**
	 * 
	 * @param id Identifikationsnummer des Events, auf das gelauscht werden soll.
	 * @param stateful wird derzeit nicht ausgewertet.
	 * @param stateless gibt an, ob der Wahrheitswert des Events als Zustand der Action gespeichert wird.
	 */
	public void listenToAdminEvent(int id, boolean stateful, boolean stateless) {
		// The contains check keeps each id in the stateful list only once, even if registration is
		// repeated.
		if (stateless && !getStatefulEvents().contains(id))
			getStatefulEvents().add(id);
		EventHandler.getInstance().addEventListener(id, this);
	}
	
	/**
	 * Stores the event state only for registered stateful ids, then re-evaluates enablement, but
	 * only while enabledGeneral is set.
	 */
	public void adminEventChanged(AdminEvent e) {
		if (getStatefulEvents().contains(e.getEventId()))
			getStates().put(new Integer(e.getEventId()), new Boolean(e.getState()));
		if (enabledGeneral)
			super.setEnabledState(isEnabled());
	}
	
    /**
     * Checks the right against the current bank only; returns false if no user is logged in.
     */
    protected boolean hasCurrentUserEffectiveRight(String right) {
    	boolean ret = false;
    	SP_User user = Admin_MainWindow.getACInstance().getAdminWorkspace().getCurrentUser();
    	if(user != null) ret = user.hasEffectiveRight(right, Admin_MainWindow.getACInstance().getAdminWorkspace().getCurrentBank());
    	return ret;
    }

    /**
     * True if the user holds the right for at least one bank number; false with no user or an
     * empty bank list.
     */
    protected boolean hasCurrentUserEffectiveRightAllBnos(String right) {
    	SP_User user = Admin_MainWindow.getACInstance().getAdminWorkspace().getCurrentUser();
    	Vector<String> numbers = Admin_MainWindow.getACInstance().getAdminWorkspace().getBankNumbers();
    	if(user != null) {
    		for (String bno : numbers)
    			if (user.hasEffectiveRight(right, bno))
    				return true;
    	}
    	return false;
    }
    
    /**
     * Admin means SB_Administrator or SC_Administrator for any bank.
     */
    protected boolean hasCurrentUserAdminRight() {
    	int i = 0;
    	boolean ret = false;
    	ret = hasCurrentUserEffectiveRightAllBnos("SB_Administrator");
    	if (ret == false)
    		ret = hasCurrentUserEffectiveRightAllBnos("SC_Administrator"); 
    	return ret;

    }
    
}
