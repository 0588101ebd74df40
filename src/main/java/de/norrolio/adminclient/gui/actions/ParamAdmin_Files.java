/*
 * Opens parameter editor view 1 in the main window; its enablement follows state 88 and the stored
 * parameter-mode event value.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.event.ActionEvent;

public class ParamAdmin_Files extends GeneralAdminAction {

	public ParamAdmin_Files() {
		super();
		listenToState(88);
		listenToAdminEvent(EAdmin_EventId.PARAM_MODE.intValue());
	}
	
	public void actionPerformed(ActionEvent e) {
		Admin_MainWindow.getACInstance().displayParameterEditor(1);
	}
	
}
