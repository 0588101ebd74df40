/*
 * Raises the zoom factor of the current rules panel by a configured step, up to a limit of 2.09.
 * After a zoom change, this class sets its own enablement instead of using stored event states, so
 * the action is greyed out once one more step would pass the limit.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.panels.CRS_IRulesPanel;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.event.ActionEvent;

/**
 * Verstärkt die Zoomwirkung der aktuellen Regelansicht.
 *
 */
public class CRS_ZoomIn extends GeneralAdminAction {

	private CRS_Editor editor = null;
	private double zoomStep = 0.1;
	
	public CRS_ZoomIn() {
		init();
	}

	public void init() {
		editor = Admin_MainWindow.getACInstance().getCRSEditor();
		// The configured step replaces the 0.1 default; the property must yield a Double for the
		// cast to succeed.
		zoomStep = ((Double)editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Zoomfactor.Steps", 2, null)).doubleValue();
		listenToState(89);
		listenToAdminEvent(EAdmin_EventId.CRS_MODE.intValue());		
		listenToAdminEvent(EAdmin_EventId.CRS_ZOOMFACTOR_CHANGED.intValue(), true, false);
	}

	public void actionPerformed(ActionEvent e) {
		if (editor.isActionAllowed(this)) {
			Globals.getTraceLog().println(4, this.getClass().getSimpleName() + ".actionPerformed() - ");
			CRS_IRulesPanel rp = editor.getRulesPane();
			double oldZF = rp.getCurrentZoomfactor();
			// With a step of 0.1, a factor of 2.0 would give 2.1 and stays unchanged, while 1.9
			// moves to about 2.0.
			if (oldZF + zoomStep <= 2.09)
				rp.setCurrentZoomfactor(oldZF + zoomStep);
		}
	}

	public void adminEventChanged(AdminEvent e) {
		boolean userHasEffectiveRight = hasCurrentUserEffectiveRight("SP_CRSEdit");
		// The zoom event is registered without state storage, so only a true value is handled
		// here; every other event falls through to the default state handling.
		if ((e.getEventId() == EAdmin_EventId.CRS_ZOOMFACTOR_CHANGED.intValue()) && e.getState()) {
			if (editor.getRulesPane().getCurrentZoomfactor() + zoomStep <= 2.09)
				setEnabled(userHasEffectiveRight);
			else
				setEnabled(false);
		} else super.adminEventChanged(e);
	}
}
