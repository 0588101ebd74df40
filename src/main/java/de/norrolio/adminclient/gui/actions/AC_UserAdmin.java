/*
 * Action that opens the user administration panel. It calls initialize() on that panel first and
 * then asks the main window to show it. For the USERADMIN_MODE admin event it enables itself only
 * when the event state is false and the current user holds the user-admin right. All other events
 * go to the superclass handler.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.useradmin.gui.UserAdmin;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class AC_UserAdmin extends GeneralAdminAction {
  public AC_UserAdmin() {
    init();
  }
  public AC_UserAdmin(SBAM_MainWindow owner) {
    super(owner);
    init();
  }

  public void init() {
    listenToAdminEvent(EAdmin_EventId.USERADMIN_MODE.intValue());
  }

  public void actionPerformed(ActionEvent ae) {
    // set ahead to work with the user administration
    ((UserAdmin)Admin_MainWindow.getACInstance().getUserAdminPanel()).initialize();
    Admin_MainWindow.getACInstance().displayUserAdmin();
  }

  public void adminEventChanged(AdminEvent aae) {
    if(aae.getEventId()==EAdmin_EventId.USERADMIN_MODE.intValue()) {
      // For example, state false with the right held gives enabled, while state true disables the
      // action even if the right is held.
      if(!aae.getState()&&hasCurrentUserAdminRight()) {
        setEnabled(true);
      }
      else {
        setEnabled(false);
      }
    }
    else {
      super.adminEventChanged(aae);
    }
  }
}
