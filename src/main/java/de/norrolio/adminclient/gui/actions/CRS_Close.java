/*
 * Closes the CRS editor through closeCRS(false), but only when the editor's isActionAllowed check
 * passes for this action. It listens to application state 89 and to the CRS_MODE admin event.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.event.ActionEvent;

public class CRS_Close extends GeneralAdminAction {
  public CRS_Close() {
    init();
  }

  public void init() {
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
  }

  public void actionPerformed(ActionEvent ae) {
    if(Admin_MainWindow.getACInstance().getCRSEditor().isActionAllowed(this))
      Admin_MainWindow.getACInstance().closeCRS(false);
  }
}
