/*
 * Exports the rule open in the CRS editor to a file the user picks, as XML or as any image format
 * the running ImageIO can write. init builds one file chooser that every export reuses. A listener
 * on the chooser renames the suggested file whenever the user switches filter. actionPerformed
 * repeats the save dialog until the user approves a target or cancels, then writes the file on a
 * new thread, and keeps the last directory and filter for the next export. adminEventChanged turns
 * the action on or off from rule events, the SP_CRSEdit right and isValidRuleStructure.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.signplus.client.utils.MsgBox;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The action to export the current rule in its editor.
 */
public class CRS_Export extends GeneralAdminAction
{
  private JFileChooser fileChooser = null;

  private CRS_Editor editor = null;
  private File lastDirectory = null;
  /**
   * The filter approved in the last export; it starts null and is set to the XML filter on the
   * first export.
   */
  private GenericFileFilter lastFileFilter = null;
  private GenericFileFilter xmlFileFilter = null;
  /**
   * Id of the rule being exported; it is null until the first actionPerformed, so the filter
   * listener does nothing before then.
   */
  private String ruleId = null;


  /**
   * Constructor. Initializes the file chooser and registers the listeners.
   */
  public CRS_Export()
  {
    init();
  }


  public void init()
  {
    editor = Admin_MainWindow.getACInstance().getCRSEditor();
    xmlFileFilter = new GenericFileFilter("xml");

    // get file formats which are supported for writing images
    String[] formats = ImageIO.getWriterFormatNames();
    List<String> supportedFormats = new ArrayList<String>();
    // Writer names are lowercased and de-duplicated, and wbmp is left out: JPG, jpg, jpeg, png,
    // PNG, wbmp become jpg, jpeg, png, and the step below then drops jpg, leaving jpeg and png.
    for(int i = 0; i < formats.length; i++) {
      String s = formats[i];
      if(!supportedFormats.contains(s.toLowerCase()) && !s.toLowerCase().equals("wbmp")) {
        supportedFormats.add(s.toLowerCase()); // don't show duplicates
      }
    }
    // don't show both jpg and jpeg:
    if(supportedFormats.contains("jpg") && supportedFormats.contains("jpeg")) {
      supportedFormats.remove("jpg");
    }

    // initialize the FileChooser
    fileChooser = new JFileChooser();
    // The XML filter is added first, so it heads the list ahead of the image formats.
    fileChooser.addChoosableFileFilter(xmlFileFilter);
    for(String f : supportedFormats) {
      fileChooser.addChoosableFileFilter(new GenericFileFilter(f));
    }
    // With the accept-all filter removed, every choosable filter is a GenericFileFilter, which the
    // casts in the listener and in actionPerformed rely on.
    fileChooser.setAcceptAllFileFilterUsed(false);

    // Listen for filechooser property changes.
    fileChooser.addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        // On a filter switch the suggested name becomes the rule id plus the new extension, so
        // rule R1 with png selected suggests R1.png; a null old value means no filter was set
        // before, and that change is ignored.
        if(evt.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {
          if((evt.getOldValue() != null) && (ruleId != null)) {
            GenericFileFilter fileFilter = (GenericFileFilter)fileChooser.getFileFilter();
            String fileName = ruleId;
            String format = fileFilter.getFormat();
            String path = fileName + "." + format;
            fileChooser.setSelectedFile(new File(path));
          }
        }
      }
    });

    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_NEW.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_IMPORTED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_LOADED.intValue(), true, false);
  }


  /**
   * Suggests the current rule id with the extension of the remembered filter, restores the last
   * directory, and loops while no target is settled; an approved file or a cancel ends the loop.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(editor.isActionAllowed(this)) {
      ruleId = editor.workspace.getCurrentRulesData().getRuleId();
      boolean retry = true;

      if(lastFileFilter == null) {
        lastFileFilter = xmlFileFilter;
      }

      // keep the dialog alive
      while(retry == true) {
        fileChooser.setFileFilter(lastFileFilter);

        // set standard filename
        String fileName = ruleId;
        String format = lastFileFilter.getFormat();
        String path = fileName + "." + format;
        fileChooser.setSelectedFile(new File(path));

        if(lastDirectory != null) {
          fileChooser.setCurrentDirectory(lastDirectory);
        }

        int returnVal = fileChooser.showSaveDialog(editor);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
          File file = fileChooser.getSelectedFile();

          // preserve last file
          lastDirectory = file.getParentFile();
          // The directory and filter are kept even if the overwrite prompt is later declined, so
          // the reopened dialog shows them.
          lastFileFilter = (GenericFileFilter)fileChooser.getFileFilter();

          // ensure correct file extension
          String nameLc = file.getName().toLowerCase();
          // The extension follows the chosen filter, not the typed name: report with png selected
          // becomes report.png, while report.PNG is kept, since the check uses the lowercased
          // name.
          if(!nameLc.endsWith(lastFileFilter.getFormat())) {
            file = new File(file.getAbsolutePath() + "." + lastFileFilter.getFormat());
          }

          // The existence check runs after the extension is appended, so "R1" checks "R1.xml",
          // the file that is written.
          if(file.exists()) {
            String askText = editor.ph.getProperty("Message.Export.Overwrite", "CRS_Editor");
            String overwriteText = MessageFormat.format(askText, file.getName());
            // A result other than 0 goes back to the top of the loop, so the dialog opens again
            // and nothing is written.
            if(MsgBox.showConfirmDialog(fileChooser, overwriteText, 0, 1) != 0) {
              continue;
            }
          }
          retry = false;

          final File exportFile = file;

          // The export runs on its own thread, so the handler returns without waiting for the file
          // to be written.
          new Thread() {
            @Override
            public void run()
            {
              editor.exportRule(exportFile, lastFileFilter.getFormat());
            }
          }.start();
        }
        else if(returnVal == JFileChooser.CANCEL_OPTION) {
          break;
        }
      }
    }
  }


  /**
   * The action starts enabled on every event; enabled holds only the SP_CRSEdit right, and each
   * branch combines it with the structure check.
   */
  @Override
  public void adminEventChanged(AdminEvent ae)
  {
    setEnabled(true);
    boolean enabled = hasCurrentUserEffectiveRight("SP_CRSEdit");

    // Id and true state are tested together, so these events with a false state fall through to
    // the super handler, while CRS_DATA_CHANGED or CRS_DATA_NEW with a false state leave the
    // action enabled.
    if((ae.getEventId() == EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue()) && (ae.getState() == true)) {
      if(Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
        editor.workspace.getCurrentRulesData(false), true, 0) == true) {
        setEnabled(enabled);
      }
      else {
        setEnabled(false);
      }
    }
    else if((ae.getEventId() == EAdmin_EventId.CRS_DATA_IMPORTED.intValue()) && (ae.getState() == true)) {
      if(Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
        editor.workspace.getCurrentRulesData(false), true, 0) == true) {

        setEnabled(enabled);
      }
      else {
        setEnabled(false);
      }
    }
    else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_CHANGED.intValue()) {
      if(ae.getState() == true) {
        if(Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
          editor.workspace.getCurrentRulesData(false), true, 0) == true) {

          setEnabled(enabled);
        }
        else {
          setEnabled(false);
        }
      }
    }
    else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_LOADED.intValue()) {
      if(ae.getState() == true) {
        // A load needs both the right and a valid structure; a load with a false state disables
        // export.
        setEnabled((enabled == true) && (Admin_MainWindow.getACInstance().getCRSWorkspace()
          .isValidRuleStructure(editor.workspace.getCurrentRulesData(false), true, 0) == true));
      }
      else {
        setEnabled(false);
      }
    }
    else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_NEW.intValue()) {
      if(ae.getState() == true) {
        setEnabled(false);
      }
    }
    else {
      // Events not handled here, CRS_MODE among them, go to the general handler.
      super.adminEventChanged(ae);
    }

    // Whatever the branch decided, the action is disabled when there is no current rule id.
    if((isEnabled() == true) && (Admin_MainWindow.getACInstance().getCRSWorkspace().getCurrentRulesId() == null)) {
      setEnabled(false);
    }
  }

  // --------------------------------------------------------------------------
  // Inner class
  // --------------------------------------------------------------------------

  /**
   * Generic filefilter class - accepts file formats - including upper case.
   */
  private class GenericFileFilter extends FileFilter
  {
    private String format = null;


    /**
     * Creates a filefilter of the specified format.
     *
     * @param format a supported filetype (extension)
     */
    public GenericFileFilter(String format)
    {
      this.format = format;
    }


    @Override
    public boolean accept(File f)
    {
      // Directories are accepted so the user can move into them.
      if(f.isDirectory() == true) {
        return true;
      }

      String nameLc = f.getName().toLowerCase();
      // The lowercased name is matched, so R1.XML passes the xml filter.
      if(nameLc.endsWith(format)) {
        return true;
      }

      return false;
    }


    @Override
    public String getDescription()
    {
      // The format string is also the label in the chooser's filter list.
      return format;
    }


    /**
     * Returns the file type.
     *
     * @return a filetype
     */
    public String getFormat()
    {
      return format;
    }
  }
}
