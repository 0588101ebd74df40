package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesData;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesUpgrade;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.actions.GeneralAction;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Upgrades the system's active rule in place to the editor's CRS version and saves it.
 */
@SuppressWarnings("serial")
public class CRS_DirectUpgrade extends GeneralAction {
  private enum UPGRADE_RESULT {UPGRADED, ERROR, LATEST_VERSION, NO_ACTIVE_RULE}
  
  private CRS_Editor editor  = null;
  private Admin_MainWindow adminClient = null;
  private CRS_RulesUpgrade xmlUpgrade = null;
  
  public CRS_DirectUpgrade() {
    super();
    
    try {
      this.adminClient = Admin_MainWindow.getACInstance();
      this.adminClient.getCRSWorkspace().initialize();
    
      this.editor = this.adminClient.getCRSEditor();
      // Disabled while the CRS editor is visible, as for direct import.
      if((Boolean)this.editor.ph.getProperty("CRS.Visible", 0, null, "settings"))
        this.setEnabled(false);
      
      // initialize XML upgrade assistance
      this.xmlUpgrade = new CRS_RulesUpgrade(this.editor.getCRSVersion());
    }
    // We catch the exceptions here to have the possibility to shut down the
    // application without producing errors in the GUI-actualization
    catch(SP_Exception e) {
      JOptionPane.showMessageDialog(this.owner, e.getMessage(), this.adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
      Globals.getTraceLog().println(1, "CRS_DirectUpgrade - an error occured during initialization: ", e);
      this.setEnabled(false);
    }
  }

  public void initialize() {
    super.initialize();
    listenToState(7);
  }

  public void actionPerformed(ActionEvent e) {
    UPGRADE_RESULT ur = upgradeRuleDirectly(); 
    
    if(ur == UPGRADE_RESULT.UPGRADED) {
      MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(),
          MessageFormat.format(this.editor.ph.getProperty("CRS_Editor.Message.XML.DirectUpgrade.Success", null), new String[]{this.editor.getCRSVersion()}),
          Admin_MainWindow.getACInstance().checkProductName("SignPlus"),
          JOptionPane.INFORMATION_MESSAGE);
    }
    else if(ur == UPGRADE_RESULT.ERROR) {
      // The failure message is shown with the information icon, like the other outcomes.
      MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(),
          MessageFormat.format(this.editor.ph.getProperty("CRS_Editor.Message.XML.DirectUpgrade.Failure", null), new String[]{this.editor.getCRSVersion()}),
          Admin_MainWindow.getACInstance().checkProductName("SignPlus"),
          JOptionPane.INFORMATION_MESSAGE);
    }
    else if(ur == UPGRADE_RESULT.LATEST_VERSION) {
      MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(),
          MessageFormat.format(this.editor.ph.getProperty("CRS_Editor.Message.XML.DirectUpgrade.LatestVersion", null), new String[]{this.editor.getCRSVersion()}),
          Admin_MainWindow.getACInstance().checkProductName("SignPlus"),
          JOptionPane.INFORMATION_MESSAGE);
    }
    else if(ur == UPGRADE_RESULT.NO_ACTIVE_RULE) {
      MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(),
          MessageFormat.format(this.editor.ph.getProperty("CRS_Editor.Message.XML.DirectUpgrade.NoActiveRule", null), new String[]{this.editor.getCRSVersion()}),
          Admin_MainWindow.getACInstance().checkProductName("SignPlus"),
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  private UPGRADE_RESULT upgradeRuleDirectly() {
    CRS_RulesData rulesData;
    
    try {
      adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Address maps are reset so data from earlier work does not carry into this upgrade.
      editor.workspace.resetAddressMaps();
      
      // let`s get the rule id of the current active rule in the system
      String activeRuleId = editor.workspace.getActiveRuleId();
      if(activeRuleId == null) {
        Globals.getTraceLog().println(4, "CRS_DirectUpgrade.upgradeRuleDirectly() - no active rule is available in the system");
        return UPGRADE_RESULT.NO_ACTIVE_RULE;
      }
      
      // let`s create a dummy rules data element
      rulesData = new CRS_RulesData(editor.workspace);
      // Placeholder rule holding only the active id, used when loading from the database fails.
      CRS_Rule ruleElm = new CRS_Rule(rulesData.getElementIdGenerator());
      ruleElm.setRuleId(activeRuleId);
      rulesData.setRuleElement(ruleElm);
      try {
        // At first try to load an existing rule with this id from the DB, since this will get all
        // SeamRefs of the rule if it is stored as compressed content. These are needed for validation.
        // If loading from the DB is not possible simply use our dummy rules data object.
        editor.loadRule(rulesData, activeRuleId, activeRuleId);
        
        // Check if the rule already uses latest CRS version. If yes, we are done.
        if(rulesData.getRuleElement() != null && rulesData.getRuleElement().getCRSVersion().equals(editor.getCRSVersion())) {
          Globals.getTraceLog().println(8, "CRS_DirectUpgrade.upgradeRuleDirectly() - rulesData "+activeRuleId+" will not be upgraded because it already uses latest version "+editor.getCRSVersion());
          return UPGRADE_RESULT.LATEST_VERSION;
        }
      }
      catch(SP_Exception e) {}
      
      // and now let`s upgrade the rule
      try {
        // Any exception, not just SP_Exception, counts as an upgrade error.
        this.xmlUpgrade.upgradeRule(rulesData);
      }
      catch (Exception e) {
        Globals.getTraceLog().println(1, "CRS_DirectUpgrade.upgradeRuleDirectly() - ", e);
        return UPGRADE_RESULT.ERROR;
      }
      
      // A failure while saving goes to the outer catch, shows the message and returns ERROR.
      editor.saveUpgradedRule(rulesData);
    }
    catch(SP_Exception e) {
      MsgBox.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
      Globals.getTraceLog().println(1, "CRS_DirectUpgrade.upgradeRuleDirectly() - ", e);
      return UPGRADE_RESULT.ERROR;    
    }
    finally {
      // clean up
      adminClient.setCursor(Cursor.getDefaultCursor());
    }    
    // Reached only after the upgrade and the save have both completed.
    return UPGRADE_RESULT.UPGRADED;
  }
}
