/*
 * Imports a CRS rule file, picked in an open dialog, into the CRS editor. actionPerformed first
 * asks the editor whether unsaved data may be dropped. It then repeats the dialog until the user
 * picks an existing file or cancels, and hands that file to the editor's import on a separate
 * thread. The parent directory of the last imported file is kept for the next dialog.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The action to import a crs rulefile (xml).
 */
public class CRS_Import extends GeneralAdminAction
{
  private CRS_Editor editor = null;
  private JFileChooser fileChooser = null;
  private File lastDirectory = null;


  /**
   * Constructor. Initializes the file chooser and registers the listeners.
   */
  public CRS_Import()
  {
    init();
  }


  public void init()
  {
    editor = Admin_MainWindow.getACInstance().getCRSEditor();
    fileChooser = new JFileChooser();
    fileChooser.setFileFilter(new XMLFileFilter());

    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent evt)
  {
    if(editor.isActionAllowed(this)) {
      // If the editor answers false, the import stops before any dialog is shown.
      if(editor.ignoreDirtyData() == false) {
        return;
      }

      boolean retry = true;

      // keep the dialog alive
      while(retry == true) {
        if(lastDirectory != null) {
          fileChooser.setCurrentDirectory(lastDirectory);
        }

        int returnVal = fileChooser.showOpenDialog(editor);

        // check if a valid file was selected
        if((returnVal == JFileChooser.APPROVE_OPTION) && (fileChooser.getSelectedFile().isFile() == true)) {
          final File threadFile = fileChooser.getSelectedFile();
          lastDirectory = threadFile.getParentFile();
          retry = false;

          // The import runs on a new thread, so the action returns without waiting.
          new Thread() {
            @Override
            public void run()
            {
              editor.importRule(threadFile);
            }
          }.start();
        }
        else if(returnVal == JFileChooser.CANCEL_OPTION) {
          break;
        }
      }
    }
  }

  // --------------------------------------------------------------------------
  // Inner class
  // --------------------------------------------------------------------------

  /**
   * FileFilter for all XML files.
   */
  private class XMLFileFilter extends FileFilter
  {
    @Override
    public boolean accept(File f)
    {
      if(f.isDirectory() == true) {
        return true;
      }

      // The name is uppercased before the check, so both a.xml and a.XML pass.
      if(f.getName().toUpperCase().endsWith("XML")) {
        return true;
      }

      return false;
    }


    @Override
    public String getDescription()
    {
      // The label is looked up through the editor's ph each time the chooser asks for it.
      return CRS_Import.this.editor.ph.getProperty("CRS_Editor.XMLFiles.Label", null);
    }
  }
}
