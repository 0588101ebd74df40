/*
 * Menu action that switches the client to blacklist administration. It first initializes the
 * blacklist workspace and then the blacklist panel, and only then displays the view. An
 * SP_Exception is shown in a dialog and its stack trace goes to the trace log. While blacklist
 * mode is on, the action stays disabled; once the mode ends, it is enabled only for users who have
 * the SP_Configuration right.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.blacklist.gui.Blacklist_MainPanel;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class AC_Blacklist extends GeneralAdminAction{

	/**
	 * Both constructors call init, so either way the action registers the same listeners.
	 */
	public AC_Blacklist() {
		super();
		init();
	}

	/**
	 * @param owner The workspace to do the action on
	 */
	public AC_Blacklist(Admin_MainWindow owner) {
		super(owner);
		init();
	}

	/**
	 * Initialize action - common method
	 */
	public void init() {
		listenToState(88);
		listenToAdminEvent(EAdmin_EventId.BLACKLIST_MODE.intValue());
	}


	public void actionPerformed(ActionEvent e) {
		try {
			// The workspace is initialized before the panel and the view is displayed last; if
			// either initialize call throws, nothing is displayed.
			Admin_MainWindow.getACInstance().getBlacklistWorkspace().initialize();
			((Blacklist_MainPanel)Admin_MainWindow.getACInstance().getBlacklistPanel()).initialize();
			Admin_MainWindow.getACInstance().displayBlacklistAdministration();
		} catch (SP_Exception ex) {
			JOptionPane.showMessageDialog(owner,ex.getMessage());
			Globals.getTraceLog().printStackTrace(ex);
		}
	}

	/**
	 * The blacklist-mode event is handled here; every other event goes to the superclass handling.
	 */
	public void adminEventChanged(AdminEvent e) {
	    if (e.getEventId() == EAdmin_EventId.BLACKLIST_MODE.intValue()) {
	    	//wenn es im Blacklist-Modus ist, darf man nix machen
			if (!e.getState() && hasCurrentUserEffectiveRight("SP_Configuration")) setEnabled(true);
 		   	else setEnabled(false);
	    }
	    else super.adminEventChanged(e);
	}
}
