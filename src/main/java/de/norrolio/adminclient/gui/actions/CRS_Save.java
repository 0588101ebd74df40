/*
 * Saves the current rule under its existing id by calling the editor's saveCurrentRule on a new
 * thread. adminEventChanged decides whether saving is offered. Without current rule data that
 * carries a rule id, it is disabled. Otherwise it combines the user's SP_CRSEdit right, the
 * editor's dirty flag and isValidRuleStructure, whose second argument is true only while the
 * current rules are not active.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;

import java.awt.event.ActionEvent;

/**
 * The action to save the current rule in its editor under the same name.
 */
public class CRS_Save extends GeneralAdminAction
{
  private CRS_Editor editor = null;


  /**
   * Constructor. Registers the listeners.
   */
  public CRS_Save()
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
    listenToAdminEvent(EAdmin_EventId.CRS_DATA_LOADED.intValue());
    listenToAdminEvent(EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue());
  }


  @Override
  public void actionPerformed(ActionEvent event)
  {
    if(editor.isActionAllowed(this)) {
      // The save runs on a new thread, so the action returns at once.
      new Thread() {
        @Override
        public void run()
        {
          editor.saveCurrentRule();
        }
      }.start();
    }
  }


  @Override
  public void adminEventChanged(AdminEvent ae)
  {
    // The action starts enabled; events the branches below do not decide, such as CRS_DATA_NEW
    // with a false state, go to the super handler.
    setEnabled(true);

    // Missing current rules data, or a null rule id, disables saving for every event.
    if((editor.workspace.getCurrentRulesData(false) != null)
         && (editor.workspace.getCurrentRulesData(false).getRuleId() != null)) {

      // The active flag is inverted for the structure check: an active rule is checked with false,
      // an inactive one with true.
      boolean rulesActive = editor.workspace.getCurrentRulesData(false).isActive();
      boolean enabled = hasCurrentUserEffectiveRight("SP_CRSEdit");

      if((ae.getEventId() == EAdmin_EventId.CRS_UNPROCESSED_ELEMENTS_CHANGED.intValue()) && (ae.getState() == true)) {
        // Here saving also needs unsaved edits; a false state for this event matches no later id
        // and so reaches the super handler.
        if((editor.isDirty() == true)
            && (Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
          editor.workspace.getCurrentRulesData(false), !rulesActive, 0) == true)) {

          setEnabled(enabled);
        }
        else {
          setEnabled(false);
        }
      }
      else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_CHANGED.intValue()) {
        if(ae.getState() == true) {
          if(Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
            editor.workspace.getCurrentRulesData(false), !rulesActive, 0) == true) {

            setEnabled(enabled);
          }
          else {
            setEnabled(false);
          }
        }
        else {
          setEnabled(false);
        }
      }
      else if(ae.getEventId() == EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue()) {
        // Switching the active rule needs both a valid structure and a dirty editor; a false state
        // disables saving.
        if(ae.getState() == true) {
          if((Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
            editor.workspace.getCurrentRulesData(false), !rulesActive, 0) == true) && (editor.isDirty() == true)) {

            setEnabled(enabled);
          }
          else {
            setEnabled(false);
          }
        }
        else {
          setEnabled(false);
        }
      }
      else if((ae.getEventId() == EAdmin_EventId.CRS_DATA_NEW.intValue()) && (ae.getState() == true)) {
        // A true CRS_DATA_NEW state always disables saving.
        setEnabled(false);
      }
      else if((ae.getEventId() == EAdmin_EventId.CRS_DATA_IMPORTED.intValue()) && (ae.getState() == true)) {
        if(Admin_MainWindow.getACInstance().getCRSWorkspace().isValidRuleStructure(
          editor.workspace.getCurrentRulesData(false), !rulesActive, 0) == true) {

          setEnabled(enabled);
        }
        else {
          setEnabled(false);
        }
      }
      else if(ae.getEventId() == EAdmin_EventId.CRS_DATA_LOADED.intValue()) {
        // Every load event disables saving, whatever its state.
        setEnabled(false);
      }
      else {
        super.adminEventChanged(ae);
      }
    }
    else {
      setEnabled(false);
    }
  }
}
