/*
 * Saves the current rule under a new name by calling the editor's saveAsRule on a new thread. For
 * a user with SP_CRSEdit, adminEventChanged enables the action when a handled event arrives with a
 * true state and the rule structure passes isValidRuleStructure. A new rule, or a load with a
 * false state, disables it, and other events go to the super handler. Unlike plain save, it needs
 * no unsaved edits and is also checked again after CRS_DATA_SAVED.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;

import java.awt.event.ActionEvent;

/**
 * The action to save the current rule with a new name.
 */
public class CRS_SaveAs extends GeneralAdminAction
{
  private CRS_Editor editor = null;


  /**
   * Constructor. Registers the listeners.
   */
  public CRS_SaveAs()
  {
    init();
  }


  public void init()
  {
    editor = Admin_MainWindow.getACInstance().getCRSEditor();
    listenToState(89);
    listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_NEW.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_IMPORTED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_LOADED.intValue(), true, false);
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_SAVED.intValue(), true, false);
  }


  @Override
  public void actionPerformed(ActionEvent evt)
  {
    if(editor.isActionAllowed(this)) {
      // Save-as runs on a new thread, so the action returns at once.
      new Thread() {
        @Override
        public void run()
        {
          editor.saveAsRule();
        }
      }.start();
    }
  }


  /**
   * The action starts enabled, so a false state for the unprocessed, changed, new, imported or
   * saved events leaves it enabled, subject to the final check.
   */
  @Override
  public void adminEventChanged(AdminEvent ae)
  {
    setEnabled(true);
    boolean enabled = hasCurrentUserEffectiveRight("SP_CRSEdit");

    if(ae.getEventId() == EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue()) {
      if(ae.getState() == true) {
        // The structure check is always asked with true here, whether or not the rule is active,
        // unlike the save action.
        if(Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
          editor.workspace.getCurrentRulesData(false), true, 0) == true) {

          setEnabled(enabled);
        }
        else {
          setEnabled(false);
        }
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
    else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_NEW.intValue()) {
      if(ae.getState() == true) {
        // A true new-rule event always disables save-as.
        setEnabled(false);
      }
    }
    else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_IMPORTED.intValue()) {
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
    else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_SAVED.intValue()) {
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
        if(Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
          editor.workspace.getCurrentRulesData(false), true, 0) == true) {

          setEnabled(enabled);
        }
        else {
          setEnabled(false);
        }
      }
      else {
        // A load with a false state disables the action.
        setEnabled(false);
      }
    }
    else {
      // Other events, CRS_MODE among them, are left to the general handler.
      super.adminEventChanged(ae);
    }

    // Whatever the branch decided, the action is disabled when there is no current rule id.
    if((isEnabled() == true) && (Admin_MainWindow.getACInstance().getCRSWorkspace().getCurrentRulesId() == null)) {
      setEnabled(false);
    }
  }
}
