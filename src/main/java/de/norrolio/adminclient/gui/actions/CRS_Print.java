package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;

import java.awt.event.ActionEvent;

/**
 * The action to print the current rule in its editor.
 */
public class CRS_Print extends GeneralAdminAction
{
  /**
   * There is no constructor calling init(), so these listeners are registered only if a caller
   * invokes it.
   */
  public void init()
  {
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_LOADED.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent e)
  {
  }
}
