/*
 * Menu action that shows the parameter editor. A wait cursor is shown on the owner window while
 * the editor opens. While parameter mode is on, the action stays disabled; when the mode ends, it
 * is enabled only for users with the SP_Configuration right.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class AC_EditParam extends GeneralAdminAction implements IAdminEventListener{

	public AC_EditParam() {
		super();
		init();
	}

	/**
	 * @param owner The workspace to do the action on
	 */
	public AC_EditParam(SBAM_MainWindow owner) {
		super(owner);
		init();
	}

	/**
	 * Initialize action - common method
	 */
	public void init() {
		listenToState(88);
		listenToAdminEvent(EAdmin_EventId.PARAM_MODE.intValue());
	}


	/**
	 * The finally block restores the default cursor even if displayParameterEditor throws.
	 */
	public void actionPerformed(ActionEvent e) {
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Admin_MainWindow.getACInstance().displayParameterEditor();
		}
        finally {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
	}

	/**
	 * Only the parameter-mode event is handled here; other events go to the superclass.
	 */
	public void adminEventChanged(AdminEvent e) {
	    if (e.getEventId() == EAdmin_EventId.PARAM_MODE.intValue()) {
	    	//wenn es im Params-Modus ist, darf man nix machen
			if (!e.getState() && hasCurrentUserEffectiveRight("SP_Configuration")) setEnabled(true);
 		   	else setEnabled(false);
	    }
	    else super.adminEventChanged(e);
	}
}
