package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.actions.GeneralAction;

import java.awt.event.ActionEvent;

/**
 * Logs the user out of the admin client through the main window.
 */
public class AC_Logout extends GeneralAction{

	/**
	 * Constructs an Logout instance.
		 * @see de.norrolio.signplus.client.applicationModel.actions.GeneralAction#GeneralAction()
		 */
	public AC_Logout() {
		super();
	}

	/**
	 * Constructs an Logout instance.
	 * 
	 * @param owner The workspace to do the action on
	 */
	public AC_Logout(SBAM_MainWindow owner) {
		super(owner);
	}
	
	public void initialize() {
		super.initialize();
		
		listenToState(0);
	}
	
	public void actionPerformed(ActionEvent e) {
        // The base action runs first, then the window's logout.
        super.actionPerformed(e);
		((Admin_MainWindow)owner).logout(true);
	}
}
