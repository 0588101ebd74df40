/*
 * Deletes the currently selected CRS rule after a yes/no confirmation, and runs the removal on a
 * new thread. Its enabled state is worked out again for every admin event it hears. It is disabled
 * whenever no rule with an id is selected. After a successful load, save or active-rule change, it
 * is enabled only if the selected rule is not the system's active rule and the user holds the
 * SP_CRSEdit right. Successful new and imported data enable it without those checks, and other
 * events fall through to the superclass.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * This action will delete the current rule.
 */
@SuppressWarnings("serial")
public class CRS_Delete extends GeneralAdminAction {
  public CRS_Delete() {
    init();
  }

  public void init() {
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_LOADED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_SAVED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_NEW.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_IMPORTED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue(), true, false);
  }

  public void actionPerformed(ActionEvent event) {
    final CRS_Editor  editor = Admin_MainWindow.getACInstance().getCRSEditor();

    if(editor.isActionAllowed(this)) {
      // The message key depends on whether the current rule was loaded from the database, and the
      // rule id is passed as the first format argument.
      if(MsgBox.showConfirmDialog(Admin_MainWindow.getACInstance(),
            MessageFormat.format(editor.ph.getProperty(editor.workspace.isCurrentRuleLoadedFromDB() ? "CRS_Editor.Message.Rule.Delete" : "CRS_Editor.Message.Rule.Delete.None.DB", null), new String[]{editor.getCurrentRulesData().getRuleId()}),
            editor.getMainWindow().checkProductName("SignPlus"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, null) == JOptionPane.YES_OPTION) {
        // removeCurrentRule runs on its own thread, so the Swing event thread that called
        // actionPerformed is not held while the removal works.
        new Thread() {
          @Override
          public void run() {
            editor.removeCurrentRule();
          }
        }.start();
      }
    }
  }

  @Override
  public void adminEventChanged(AdminEvent aae) {
    // Enabled is set first; each branch below overrides it, and for events handed to the
    // superclass the final value is left to that handler.
    this.setEnabled(true);

    CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
    // A null rules data object or a null rule id disables the action whatever the event was.
    if((crsEditor.workspace.getCurrentRulesData(false)!=null)&&
       (crsEditor.workspace.getCurrentRulesData(false).getRuleId()!=null)) {
      // a rule with an id is currently selected
      boolean hasEffectiveRight = hasCurrentUserEffectiveRight("SP_CRSEdit");

      // For example, a successful CRS_DATA_LOADED with an inactive selected rule and SP_CRSEdit
      // held gives enabled, and the same event for the active rule gives disabled. An unsuccessful
      // load always disables it.
      if(aae.getEventId()==EAdmin_EventId.CRS_DATA_LOADED.intValue()) {
        if(aae.getState()) {
          // CRS Configuration data were loaded successfully, allow deleting only inactive rules
          this.setEnabled(!isActiveRule()&&hasEffectiveRight);
        }
        else {
          this.setEnabled(false);  // CRS Configuration data were not loaded successfully, disable deleting
        }
      }

      else if(aae.getEventId()==EAdmin_EventId.CRS_DATA_SAVED.intValue()&&aae.getState()) {
        // CRS Configuration has been saved, allow deleting only inactive rules
        this.setEnabled(!isActiveRule()&&hasEffectiveRight);
      }

      else if(aae.getEventId()==EAdmin_EventId.CRS_DATA_NEW.intValue()&&aae.getState()) {
        // New CRS Configuration was created, allow deleting
        this.setEnabled(true);
      }

      else if(aae.getEventId()==EAdmin_EventId.CRS_DATA_IMPORTED.intValue()&&aae.getState()) {
        // New CRS Configuration was imported, allow deleting
        this.setEnabled(true);
      }

      else if(aae.getEventId()==EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue()&&aae.getState()) {
        // The active rule has changed, allow deleting only inactive rules
        if(Admin_MainWindow.getACInstance().getCRSWorkspace().getCurrentRulesId() != null)
          this.setEnabled(!isActiveRule()&&hasEffectiveRight);
        else
          this.setEnabled(false);
      }

      else
        super.adminEventChanged(aae);
    }
    else // no rule is currently selected
      this.setEnabled(false);
  }
  
  /**
   * Gives false when there is no current rules id or no rule element. It also gives false when the
   * workspace lookup throws SP_Exception, after writing the exception to the trace log.
   */
  private boolean isActiveRule() {
    if(Admin_MainWindow.getACInstance().getCRSWorkspace().getCurrentRulesId() != null) {
      CRS_Rule ruleElm = Admin_MainWindow.getACInstance().getCRSWorkspace().getCurrentRulesData().getRuleElement();
      if(ruleElm == null)
        return false;
      String currRuleId = ruleElm.getRuleId();
      try {
        return Admin_MainWindow.getACInstance().getCRSWorkspace().isActiveRule(currRuleId);
      }
      catch (SP_Exception e) {
        Globals.getTraceLog().println(e);
        return false;
      }
    }
    else
      return false;
  }
}
