/*
 * Makes the graph selected in the rules overview the active rule of the CRS workspace. The enabled
 * state is recomputed from the selected entry, and the click handler passes that entry's rules
 * data to the workspace, showing any SP_Exception in a dialog and writing it to the trace log.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.gui.CRS_IRulesOverviewControl;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class CRS_ActivateGraphAction extends CRS_GraphsOverviewAction 
{
	//--------------------------------------------
	//	Constructors
	
	public CRS_ActivateGraphAction(CRS_IRulesOverviewControl rulesOverviewControl)
	{
		super(rulesOverviewControl);
	}

	//--------------------------------------------

	@Override
	protected boolean checkEnabledState()
	{
		// Enabled only for an inactive, complete entry with loaded data whose version equals the
		// workspace's CRS version. A null selection disables the action before any getter on the
		// entry is called.
		return selectedEntry != null &&
			  !selectedEntry.isActive() &&
			   selectedEntry.isComplete() &&
			   selectedEntry.isDataAvailable() &&
			   selectedEntry.getVersion().equals(Admin_MainWindow.getACInstance().getCRSEditor().getCRSWorkspace().getCRSVersion());
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) 
	{
		Globals.getTraceLog().println(4, "CRS_ActivateGraphAction.actionPerformed() - ");
		try
		{
			Admin_MainWindow.getACInstance().getCRSEditor().workspace.setActiveRule(selectedEntry.getRulesData());
		}
		catch (SP_Exception e)
		{
			JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), e.getMessage());
			Globals.getTraceLog().println(e);
		}
	}
	
}
