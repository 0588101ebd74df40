/*
 * Removes whatever element is being dragged when the user triggers a removal during drag and drop.
 * The action listens for CRS_DRAG_MODE events and enables itself only while that event's state is
 * true and the editor's drag mode is MOVE or MOVE_CONDITION. When triggered, it cancels the drag
 * first. It then picks the removal action that matches the selected element's type, and for
 * conditions also the drag mode, from the editor's graph action map. Decisions and rule block
 * references are removed in any active drag mode. Conditions are removed as conditions in
 * MOVE_CONDITION and as scenarios in MOVE. Other element types are left alone.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.event.ActionEvent;

public class CRS_RemoveDragElementAction extends CRS_GraphAction
                                        implements IAdminEventListener
{

    public CRS_RemoveDragElementAction()
    {
        // The instance registers itself for drag mode events as soon as it is built, so its
        // enabled state follows the drag state from then on.
        EventHandler.getInstance().addEventListener (EAdmin_EventId.CRS_DRAG_MODE.intValue(), this, false);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed (ActionEvent event)
    {
        Globals.getTraceLog().println (4, "CRS_RemoveDragElementAction.actionPerformed() -");

        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
        // The editor can veto this action; if it does, nothing happens, not even cancelling the
        // drag.
        if (editor.isActionAllowed (this))
        {
            CRS_Editor.DRAG_MODE dragMode = editor.getDragMode();
            // NONE means nothing is being dragged, so no removal is started.
            if (dragMode != CRS_Editor.DRAG_MODE.NONE)
            {
                editor.cancelDragAndDrop(); // reset DnD id in order to avoid dropping after executing removal action
                // A null selection still leaves the drag cancelled but removes nothing.
                CRS_GraphElement selectedElement = editor.getRulesPane().getSelectedElement();
                if (selectedElement != null)
                {
                    CRS_GraphAction action;
                    if (selectedElement instanceof CRS_Decision)
                    {
                        // Actions are looked up by simple class name. The event passed is null
                        // because the removal actions read their target from the rules pane
                        // selection.
                        action = (CRS_GraphAction) editor.getGraphActions().get(CRS_RemoveDecisionAction.class.getSimpleName());
                        action.actionPerformed (null); // execute the decision removal
                    }
                    else if (selectedElement instanceof CRS_Condition)
                    {
                        // removes the respective condition or scenario depending on the current drag mode
                        if (dragMode == CRS_Editor.DRAG_MODE.MOVE_CONDITION)
                        {
                            // A condition dragged in MOVE_CONDITION mode is removed on its own,
                            // while in MOVE mode the whole scenario goes. A condition in any other
                            // mode is not removed.
                            action = (CRS_GraphAction) editor.getGraphActions().get(CRS_RemoveConditionAction.class.getSimpleName());
                            action.actionPerformed (null); // execute the condition removal
                        }
                        else if (dragMode == CRS_Editor.DRAG_MODE.MOVE)
                        {
                            action = (CRS_GraphAction) editor.getGraphActions().get(CRS_RemoveScenarioAction.class.getSimpleName());
                            action.actionPerformed (null); // execute the scenario removal
                        }
                    }
                    else if (selectedElement instanceof CRS_RuleBlockReference)
                    {
                        action = (CRS_GraphAction) editor.getGraphActions().get(CRS_RemoveRuleBlockReferenceAction.class.getSimpleName());
                        action.actionPerformed (null); // execute the rule block reference removal
                    }
                }
            }
        }
    }


//------------------------------------------------------------------------
//   Methods of interface IAdminEventListener
//------------------------------------------------------------------------

    public void adminEventChanged (AdminEvent adminEvent)
    {
        // Events with any other id are ignored, and the enabled state stays unchanged.
        if (adminEvent.getEventId() == EAdmin_EventId.CRS_DRAG_MODE.intValue())
        {
            CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
            // enable action if element is currently dragged with removal drag mode
            setEnabled (adminEvent.getState() &&
                       (editor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE || editor.getDragMode() == CRS_Editor.DRAG_MODE.MOVE_CONDITION));
        }
    }

}
