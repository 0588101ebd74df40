/*
 * Undoes the last change in the rule workspace, but only when the rule editor allows this action;
 * a failure is only written to the trace log. The action registers for the rule mode and
 * undo-availability events, so their latest boolean values are kept as its states.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;

public class CRS_Undo extends GeneralAdminAction {

	public CRS_Undo() {
		init();
	}
	
	public void init() {
		listenToState(89);
		listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
		listenToAdminEvent(EAdmin_EventId.CRS_UNDO_AVAILABLE.intValue());
	}
	
	public void actionPerformed(ActionEvent e) {
		if (Admin_MainWindow.getACInstance().getCRSEditor().isActionAllowed(this)) {
			try {
				CRS_Workspace.getInstance().undo();
			} catch (SP_Exception ex) {
				Globals.getTraceLog().println(1, "CRS_Undo.actionPerformed() - an ERROR occured: ", ex);
			}
		}
	}

}
