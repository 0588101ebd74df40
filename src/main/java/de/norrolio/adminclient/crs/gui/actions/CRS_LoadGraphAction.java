/*
 * Loads a rule chosen in the graphs overview into the rules editor after stopping the overview's
 * background reload. Rules data the selected entry already holds is used directly; otherwise the
 * editor loads the rule by its id, and if that fails the reload is resumed.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphsOverviewModelEntry;
import de.norrolio.adminclient.crs.gui.CRS_IRulesOverviewControl;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class CRS_LoadGraphAction extends CRS_GraphsOverviewAction {

	public CRS_LoadGraphAction(CRS_IRulesOverviewControl reloadControl) {

		super(reloadControl);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Globals.getTraceLog().println(4, "CRS_LoadGraphAction.actionPerformed() - ");

		// The entry is copied into a final local so the threads below keep the entry selected now;
		// an entry without rules data in memory means a load by id.
		final boolean loadFromDB = (selectedEntry.getRulesData() == null);
		final CRS_GraphsOverviewModelEntry entry = selectedEntry;
		// Nothing happens unless the editor's ignoreDirtyData check returns true.
		if(Admin_MainWindow.getACInstance().getCRSEditor().ignoreDirtyData()) {
			reloadControl.cancelReload();

			// The polling loop below runs on its own thread, so the UI stays responsive until the
			// reload stops; the editor is then updated on the event thread.
			new Thread() {
				@Override
				public void run() {
					// wait until the running reload has stopped
					while(reloadControl.isReloadActive()) {
						try {
							// Checks every 150 ms; an interrupt is only logged and the loop keeps
							// waiting.
							sleep(150);
						} catch (InterruptedException ex) {
							Globals.getTraceLog().println(1, "CRS_LoadGraphAction.actionPerformed() - an ERROR occured: ", ex);
						}
					}

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if(!loadFromDB) {
								Admin_MainWindow.getACInstance().getCRSEditor().setCurrentRulesData(entry.getRulesData());
								SBAM_MainWindow.getInstance().setStatus("Status.LoadedRule");
							} else {
								// The current data is cleared before loading by id.
								Admin_MainWindow.getACInstance().getCRSEditor().setCurrentRulesData(null);

								// A failed load hands control back to the overview by resuming its
								// reload on the event thread.
								if(!Admin_MainWindow.getACInstance().getCRSEditor().loadRule(entry.getRuleId())) {
									SwingUtilities.invokeLater(new Runnable() {
										@Override
										public void run() {
											reloadControl.resumeReload();
										}
									});
								}
							}
						}
					});
				}
			}.start();
		}
	}

	@Override
	protected boolean checkEnabledState() {
		// Enabled only for a selected, valid entry that has a rule id.
		return(selectedEntry != null && selectedEntry.getRuleId() != null && selectedEntry.isValid());
	}
}
