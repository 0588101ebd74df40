/*
 * Opens the CRS settings dialog for the current workspace and editor once the editor allows the
 * action. The dialog opens through a Runnable handed to the main window's worker thread, not on
 * the calling thread. The workspace clipboard is cleared before the dialog opens, and the main
 * window is repainted after it. Any exception from these steps is printed to the trace log.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.event.ActionEvent;

/**
 * The action to show the CRS settings dialog.
 */
public class CRS_Settings extends GeneralAdminAction
{
  private CRS_Editor editor = null;
  private SBAM_MainWindow mainWindow = null;
  private CRS_Workspace workspace = null;
  private boolean isImported = false;


  /**
   * Constructor. Registers the listeners.
   */
  public CRS_Settings()
  {
    init();
  }


  public void init()
  {
    mainWindow = Admin_MainWindow.getACInstance();
    editor = Admin_MainWindow.getACInstance().getCRSEditor();
    // The three references are taken once here, so later calls use the instances present at
    // construction.
    workspace = Admin_MainWindow.getACInstance().getCRSWorkspace();

    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_LOADED.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent event)
  {
    if(editor.isActionAllowed(this)) {
      Runnable openEditorThread = new Runnable() {
        @Override
        public void run()
        {
          try {
            workspace.setClipboard(null, null);

            CRS_SettingsDialog.open(workspace, editor, Admin_MainWindow.getACInstance(), editor.ph, isImported);
            // The repaint runs only if open returns without throwing.
            mainWindow.repaint();
          }
          catch(Exception e) {
            Globals.getTraceLog().printStackTrace(e);
          }
        }
      };

      mainWindow.getWorkerThread().doWork(openEditorThread);
    }
  }
}
