/*
 * Opens parameter editor view 0 in the main window; its enablement follows state 88 and the stored
 * parameter-mode event value.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.event.ActionEvent;

public class ParamAdmin_Topography extends GeneralAdminAction {


	public ParamAdmin_Topography() {
		super();
		listenToState(88);
		listenToAdminEvent(EAdmin_EventId.PARAM_MODE.intValue());
	}
	
	public void actionPerformed(ActionEvent e) {
		Admin_MainWindow.getACInstance().displayParameterEditor(0);
	}
}
