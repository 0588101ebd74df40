/*
 * Menu action that opens the CRS editor. It initializes the CRS workspace, displays the editor and
 * may then load the active rule set at once. A setting stored under the "LoadActiveRule" key in
 * the "CRS_Editor" "settings" group controls that last step and defaults to true. During CRS mode
 * the action stays disabled; when the mode ends, it is enabled only for users who have the
 * SP_CRSEdit right. An SP_Exception shows its message in a dialog and is logged with a short
 * context text.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class AC_EditCRS extends GeneralAdminAction implements IAdminEventListener {
	
	public AC_EditCRS() {
		super();
		init();
	}

	/**
	 * @param owner The workspace to do the action on
	 */
	public AC_EditCRS(Admin_MainWindow owner) {
		super(owner);
		init();
	}

	/**
	 * Initialize action - common method
	 */
	public void init() {
		listenToState(89);
		listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
	}


	/**
	 * The editor is displayed before the active rule is loaded, so the rule loads into an editor
	 * that is already shown.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			Admin_MainWindow.getACInstance().getCRSWorkspace().initialize();
			Admin_MainWindow.getACInstance().displayCRSEditor();
			
			// Auto-open the active rule set
			if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph.getPropertyDef("LoadActiveRule",0,"CRS_Editor","settings", Boolean.TRUE)).booleanValue()) {
				Admin_MainWindow.getACInstance().getCRSEditor().loadActiveRule();
			}
			
		} catch (SP_Exception ex) {
			JOptionPane.showMessageDialog(owner,ex.getMessage());
			// Logged at trace level 1 together with the exception.
			Globals.getTraceLog().println(1,"AC_EditCRS - an error occured during initialization: ",ex);
		}
	}

	/**
	 * Only the CRS-mode event is handled here; all other events go to the superclass.
	 */
	public void adminEventChanged(AdminEvent e) {
	    if (e.getEventId() == EAdmin_EventId.CRS_MODE.intValue()) {
	    	// wenn es im CRS-Modus ist, darf man nicht nochmal CRS-Editor aufrufen
			if (!e.getState() && hasCurrentUserEffectiveRight("SP_CRSEdit")) {
				setEnabled(true);
			}
 		   	else {
 		   		setEnabled(false);
 		   	}
		}
	    else super.adminEventChanged(e);
	}
}
