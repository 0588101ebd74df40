/*
 * Imports a CRS rule from a user-chosen XML file, stores it as a new rule and makes it the
 * system's active rule in one step. The constructor prepares the workspace, the editor and a file
 * chooser. It disables the action when the CRS.Visible setting is true or when setup throws.
 * actionPerformed repeats the open dialog until a regular file is approved or the dialog is
 * cancelled. importRuleDirectly then reads, upgrades, parses and checks the rule, and saveRule
 * rejects a rule id that already exists before writing it.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesData;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.actions.GeneralAction;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class CRS_DirectImport extends GeneralAction {
  private CRS_Editor editor  = null;
  private JFileChooser  fileChooser = null;
  private Admin_MainWindow adminClient = null;
  
  public CRS_DirectImport() {
    super();
    
    try {
      this.adminClient = Admin_MainWindow.getACInstance();
      this.adminClient.getCRSWorkspace().initialize();
    
      this.editor = this.adminClient.getCRSEditor();
      this.fileChooser = new JFileChooser();
      this.fileChooser.setFileFilter(new XMLFileFilter());
      if((Boolean)this.editor.ph.getProperty("CRS.Visible", 0, null, "settings"))
        this.setEnabled(false);
    }
    // We catch the exceptions here to have the possibility to shut down the
    // application without producing errors in the GUI-actualization
    catch(SP_Exception e) {
      // On a setup failure the message is shown, logged at level 1, and the action is disabled.
      JOptionPane.showMessageDialog(this.owner, e.getMessage(), this.adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
      Globals.getTraceLog().println(1, "CRS_DirectImport - an error occured during initialization: ", e);
      this.setEnabled(false);
    }
  }

  public void initialize() {
    super.initialize();
    // Adds a subscription to application state 7 after the superclass setup.
    listenToState(7);
  }

  public void actionPerformed(ActionEvent e) {
    // The whole dialog loop is skipped when editor.ignoreDirtyData() returns false.
    if(editor.ignoreDirtyData()) {
      boolean finished = false;

      // Approving something that is not a regular file, such as a directory, reopens the chooser,
      // and so does ERROR_OPTION. Only an approved file or CANCEL_OPTION ends the loop.
      while(!finished) {
        int result = this.fileChooser.showOpenDialog(this.editor);

        if(result==JFileChooser.APPROVE_OPTION) {
          if(this.fileChooser.getSelectedFile().isFile()) {
            finished = true;
            importRuleDirectly(this.fileChooser.getSelectedFile());
          }
        }
        else if(result==JFileChooser.CANCEL_OPTION)
          finished = true;
      }
    }
  }

  /**
   * The whole pipeline runs under a wait cursor, which the finally block resets on every path,
   * early returns included. Each failure shows a message dialog and returns early.
   */
  private boolean importRuleDirectly(final File selectedFile) {
    boolean  ret = false;
    CRS_RulesData rulesData;
    
    try {
      adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      rulesData = new CRS_RulesData(editor.workspace);
      // The raw file content is turned into a string in a temporary rules data object so the
      // silent version upgrade can work on it. The upgraded text is then converted back to bytes
      // and parsed into a new CRS_RulesData.
      rulesData.getConfigElement().value = CRS_Helper.getRuleAsString(CRS_Helper.getFileContent(selectedFile));
          
      editor.checkAndUpgradeRuleVersionSilently(rulesData);
      
      rulesData = editor.workspace.parseRuleData(CRS_Helper.getRuleAsBytes(rulesData.getConfigElement().value));
                          
      // shallow insert into the workspace
      editor.workspace.setCurrentRulesData(rulesData, true, false);

      // Incomplete data still passes through isValidRuleStructure, whose return value is not used,
      // before the generic inconsistency message is shown.
      if(!rulesData.isComplete()) {
        // An unexpected error occured since setCurrentRulesData() would have
        // thrown an exception in that case. Show a generic message
        editor.workspace.isValidRuleStructure(rulesData, false, 1);

        MsgBox.showMessageDialog(adminClient, editor.ph.getProperty("CRS_Editor.Message.XML.DirectImport.Inconsistent", null), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
        return ret;
      }
      else if(!rulesData.getRuleElement().getCRSVersion().equals(editor.getCRSVersion())) {
        // This rule cannot be edited in the current state of the CRS editor because its
        // CRS version does not match to the CRS version used by the system.
        Globals.getTraceLog().println(1, "CRS_DirectImport.importRuleDirectly() - CRS version of selected file doesn't match to the CRS version used by the system: CRS version of file is "+rulesData.getRuleElement().getCRSVersion()+", CRS version of the system is "+editor.getCRSVersion());
        // A rule whose CRS version still differs from the editor's after the silent upgrade is
        // refused, and both versions go to the trace log first.
        MsgBox.showMessageDialog(adminClient, editor.ph.getProperty("CRS_Editor.Message.XML.DirectImport.Version.Mismatch", null), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
        return ret;
      }

      // rules editor selects the imported rule automatically into the workspace and the gui
      if(!saveRule()) {
        // saveRule shows its own error messages, so a false result ends the import with no further
        // dialog.
        return ret;
      }
      
      // After the save, the workspace's current rules data is read back and made active. Its id is
      // the one named in the success message.
      CRS_RulesData activeRule = editor.workspace.getCurrentRulesData();
      editor.workspace.setActiveRule(activeRule);
      
      MsgBox.showMessageDialog(adminClient,
                               MessageFormat.format(editor.ph.getProperty("CRS_DirectImport.Message.Success", null), new String[]{activeRule.getRuleId()}),
                               adminClient.checkProductName("SignPlus"),
                               JOptionPane.INFORMATION_MESSAGE);
    }
    catch(SP_Exception e) {
      MsgBox.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
      Globals.getTraceLog().println(1, "CRS_DirectImport.importRuleDirectly() - ", e);
      return ret;
    }
    finally {
      adminClient.setCursor(Cursor.getDefaultCursor());
    }    
    return ret;
  }
  
  /**
   * Shows the existing-id message and gives false when the current rule id is already stored.
   * Otherwise it writes the current data through updateRulesData('C'). Errors from the id check
   * and from the update are caught separately, and each is shown, logged and turned into false.
   */
  private boolean saveRule()
  throws SP_Exception {
    boolean ret = true;

    try {
      try {
        String ruleId = this.editor.workspace.getCurrentRulesData().getRuleId();
        if(this.editor.workspace.doesRuleIdExist(ruleId)) {
          MsgBox.showMessageDialog(this.adminClient, MessageFormat.format(this.editor.ph.getProperty("CRS_SettingsDialog.Message.RuleId.Exists", null), new String[]{ruleId}), this.adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
          ret = false;
        }
      }
      catch(SP_Exception e) {
        MsgBox.showMessageDialog(this.adminClient, e.getMessage(), this.adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
        Globals.getTraceLog().println(1, "CRS_DirectImport.saveRule() - ", e);
        ret = false;
      }
  
      if(ret==true)
        editor.workspace.updateRulesData('C');
    }
    catch(SP_Exception e) {
      MsgBox.showMessageDialog(this.adminClient, e.getMessage(), this.adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
      Globals.getTraceLog().println(1, "CRS_DirectImport.saveRule() - ", e);
      ret = false;
    }
    return ret;
  }

  /**
   * Directories are accepted so the user can navigate. Files pass when the upper-cased name ends
   * in XML, so rules.xml and rules.Xml both pass, and so does a name like dataxml with no dot.
   */
  private class XMLFileFilter extends FileFilter {
    public boolean accept(File ofile) {
      if(ofile.isDirectory())
        return true;

      if(ofile.getName().toUpperCase().endsWith("XML")) {
        return true;
      }
      return false;
    }

    public String getDescription() {
      return editor.ph.getProperty("CRS_Editor.XMLFiles.Label", null);
    }
  }
}
