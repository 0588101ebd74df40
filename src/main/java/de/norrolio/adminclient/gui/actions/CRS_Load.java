package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.event.ActionEvent;

/**
 * The action to load the current rules data in its editor.
 */
public class CRS_Load extends GeneralAdminAction
{
  private CRS_Editor editor = null;


  /**
   * Constructor. Registers the listeners.
   */
  public CRS_Load()
  {
    init();
  }


  public void init()
  {
    editor = Admin_MainWindow.getACInstance().getCRSEditor();
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(editor.isActionAllowed(this)) {
      // The current rules data is loaded by the editor's maintainGraphs.
      editor.maintainGraphs();
    }
  }
}
