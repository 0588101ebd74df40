/*
 * Upgrades the rules graph selected in the graphs overview to the CRS version the editor currently
 * uses, then saves it. The action is enabled only for an invalid entry or one whose version
 * differs from the editor's version. On run it hands the entry's rules data to an upgrader built
 * once in the constructor and saves the result if the upgrade succeeds. It then reports the
 * outcome in a message dialog and resumes the overview reload only after a success.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_RulesData;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesUpgrade;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_IRulesOverviewControl;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class CRS_UpgradeGraphAction extends CRS_GraphsOverviewAction
{
	@SuppressWarnings("synthetic-access")
	public CRS_UpgradeGraphAction(CRS_IRulesOverviewControl reloadControl)
	{
		super(reloadControl);
		
		// The upgrader is created once, with the editor's CRS version at construction time, and
		// reused for every run of this action.
		this.xmlUpgrade = new CRS_RulesUpgrade(Admin_MainWindow.getACInstance().getCRSEditor().getCRSVersion());
	}
	
	/* (non-Javadoc)
	 * @see de.norrolio.adminclient.crs.gui.actions.CRS_GraphsOverviewAction#checkEnabledState()
	 */
	@Override
	protected boolean checkEnabledState()
	{
		boolean enabled = false;
		
		// With no entry selected the action stays disabled.
		if (this.selectedEntry != null)
		{
			// An invalid entry is offered for upgrade whatever its version is.
			if (!this.selectedEntry.isValid()) // also for defective graphs
				enabled = true;
			else
			{
				// For a valid entry, a null version keeps the action disabled; otherwise it
				// enables only on a mismatch, e.g. entry "2.0" with editor "2.1" enables, entry
				// "2.1" with editor "2.1" does not.
				if ((this.selectedEntry.getVersion() != null) &&
					(!this.selectedEntry.getVersion().equals(Admin_MainWindow.getACInstance().getCRSEditor().getCRSVersion()))) // only for graphs with version other than current
					enabled = true;
			}
		}
		
		return enabled;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@SuppressWarnings("synthetic-access")
	public void actionPerformed(ActionEvent evt)
	{
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		// selectedEntry is read without a null check, so this relies on the action being enabled
		// only while an entry is selected.
		CRS_RulesData rulesData = this.selectedEntry.getRulesData();

		Globals.getTraceLog().println(4, "CRS_UpgradeGraphAction.actionPerformed() - entering method using rulesData: " + rulesData.toSimpleString());
		
		try
		{
			// On a true result the same rulesData object goes to the editor for saving; on false
			// nothing is saved and only the failure message is shown.
			if (this.xmlUpgrade.upgradeRule(rulesData))
			{
				// Saving happens before the success message, so an exception thrown while saving
				// lands in the catch block and the user sees the failure text instead.
				crsEditor.saveUpgradedRule(rulesData);
				Globals.getTraceLog().println(4, "CRS_UpgradeGraphAction.actionPerformed() - upgraded rulesData " + rulesData.toSimpleString() + " to version " + crsEditor.getCRSVersion());
				// The message is a property template formatted with the current CRS version as its
				// first argument.
				MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(), MessageFormat.format(crsEditor.ph.getProperty("CRS_GraphsOverviewDialog.CRS_UpgradeGraphAction.Message.Success", null), new String[] { crsEditor.getCRSVersion() }), Admin_MainWindow.getACInstance().checkProductName("SignPlus"), JOptionPane.INFORMATION_MESSAGE);
				// Reload resumes only on success, so the overview can show the new version; both
				// failure paths leave the reload control untouched.
				this.reloadControl.resumeReload();
			}
			else
			{
				Globals.getTraceLog().println(4, "CRS_UpgradeGraphAction.actionPerformed() - rulesData " + rulesData.toSimpleString() + " could not be upgraded...");
				MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(), MessageFormat.format(crsEditor.ph.getProperty("CRS_GraphsOverviewDialog.CRS_UpgradeGraphAction.Message.Failure", null), new String[] { crsEditor.getCRSVersion() }), Admin_MainWindow.getACInstance().checkProductName("SignPlus"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception x)
		{
			// Any exception from upgrading or saving is logged at level 1 with its class and
			// message and is not rethrown; the same failure text as above is shown, but with an
			// error icon.
			Globals.getTraceLog().println(1, "CRS_UpgradeGraphAction.actionPerformed() - an ERROR occured when upgrading rulesData: " + rulesData.toSimpleString() + ": " + x.getClass().getName() + ": " + x.getMessage());
			MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(), MessageFormat.format(crsEditor.ph.getProperty("CRS_GraphsOverviewDialog.CRS_UpgradeGraphAction.Message.Failure", null), new String[] { crsEditor.getCRSVersion() }), Admin_MainWindow.getACInstance().checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// private members
	private CRS_RulesUpgrade xmlUpgrade = null;
}
