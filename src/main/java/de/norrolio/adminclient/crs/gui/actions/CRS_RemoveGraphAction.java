package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_IRulesOverviewControl;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/**
 * Removes the selected rule
 *
 */
public class CRS_RemoveGraphAction extends CRS_GraphsOverviewAction
{

    /**
     * Creates a new instance
     * @param graphsOverview for enabling or disabling this action
     */
    public CRS_RemoveGraphAction (CRS_IRulesOverviewControl graphsOverview)
    {
        super (graphsOverview);
    }

    /**
     * Does a check if this action has to be enabled or not
     * @return true if this action has to be enabled
     */
    protected boolean checkEnabledState()
    {

        // Only inactive rules can be removed.
        return (selectedEntry != null) && !selectedEntry.isActive();
    }


    /**
     * {@inheritDoc}
     */
    public void actionPerformed (ActionEvent event)
    {

        Globals.getTraceLog().println (4, "CRS_RemoveGraphAction.actionPerformed() - ");

        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
        // ask the user if the rule should be deleted or not
        if ( MsgBox.showConfirmDialog ( Admin_MainWindow.getACInstance(),
                                       MessageFormat.format (editor.ph.getProperty("CRS_Editor.Message.Rule.Delete", null),
                                                             new String[]{selectedEntry.getRuleId()}),
                                       editor.getMainWindow().checkProductName ("SignPlus"),
                                       0, 3, null)
             == 0)
        {
            try
            {
                // load the rules data first if they have not been loaded yet
                if (selectedEntry.getRulesData() == null)
                {
                    Globals.getTraceLog().println (4, "CRS_RemoveGraphAction.actionPerformed() - "+
                                                      "rules data of ruleId="+selectedEntry.getRuleId()+" needs to be loaded " +
                                                      "first before it can be removed...");
                    // Rules data is loaded lazily, and removeRule needs it, so it is loaded here
                    // first.
                    selectedEntry.setRulesData (editor.workspace.loadRuleData (selectedEntry.getRuleId()));
                }
                boolean contentChanged = editor.removeRule (selectedEntry.getRulesData());
                // notify the listeners about the removed rules data
                EventHandler.getInstance().changeState (EAdmin_EventId.CRS_DATA_REMOVED.intValue(), contentChanged, true, selectedEntry);
            }
            catch (SP_Exception spEx)
            {
                // Load or removal failures are shown to the user, and no event is sent.
                MsgBox.showMessageDialog (Admin_MainWindow.getACInstance(), spEx.getMessage(),
                                          Admin_MainWindow.getACInstance().checkProductName ("SignPlus"), 0);
            }
        }
    }

}
