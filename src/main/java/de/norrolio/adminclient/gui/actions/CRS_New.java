package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.event.ActionEvent;

/**
 * The Action to create a new rules group
 */
public class CRS_New extends GeneralAdminAction
{
  private CRS_Editor editor = null;


  /**
   * Constructor. Registers the listeners.
   */
  public CRS_New()
  {
    init();
  }


  /**
   * Constructor for the given main window.
   */
  public CRS_New(Admin_MainWindow ac)
  {
    super(ac);
  }


  public void init()
  {
    editor = Admin_MainWindow.getACInstance().getCRSEditor();
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent evt)
  {
    if(editor.isActionAllowed(this)) {
      editor.newRule();
    }
  }
}
