/*
 * Redoes the last undone CRS operation through the CRS_Workspace singleton once the editor allows
 * the action, and also listens for CRS_REDO_AVAILABLE events. An SP_Exception from redo is written
 * to the trace log, not shown to the user.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;

/**
 * The action to redo a recently undone operation in CRS module.
 *
 */
public class CRS_Redo extends GeneralAdminAction
{
  /**
   * Constructor. Registers the listeners.
   */
  public CRS_Redo()
  {
    init();
  }


  public void init()
  {
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_REDO_AVAILABLE.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent e)
  {
    // If the editor refuses the action, nothing happens.
    if(Admin_MainWindow.getACInstance().getCRSEditor().isActionAllowed(this)) {
      try {
        CRS_Workspace.getInstance().redo();
      }
      catch(SP_Exception spe) {
        Globals.getTraceLog().println(1, "CRS_Redo.actionPerformed() - an ERROR occured: ", spe);
      }
    }
  }
}
