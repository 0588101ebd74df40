/*
 * Lowers the preview pane's zoom factor by one configured step, keeping it above 0.1. Like the
 * zoom-in action, it listens for CRS drag-mode events to set its enabled state. A click applies
 * the step only when the editor allows this action.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.panels.CRS_IRulesPreviewPanel;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.event.ActionEvent;

/**
 * Action for decreasing the zoom factor of the preview pane of 
 * the CRS editor
 * 
 * @see de.norrolio.adminclient.crs.gui.actions.CRS_GraphAction
 * 
 */
public class CRS_ZoomOutPreviewAction extends CRS_GraphAction implements
		IAdminEventListener
{
	public CRS_ZoomOutPreviewAction()
	{
		EventHandler.getInstance().addEventListener(
				EAdmin_EventId.CRS_DRAG_MODE.intValue(), this);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (Admin_MainWindow.getACInstance().getCRSEditor().isActionAllowed(
				this))
		{
			Globals.getTraceLog().println(
					4,
					getClass().getSimpleName()
							+ ".actionPerformed() - ");

			CRS_IRulesPreviewPanel panel = Admin_MainWindow.getACInstance()
					.getCRSEditor().getPreviewPane();
			
			double zoomFactor = panel.getCurrentZoomfactor();

			// The step is read from the same property as zoom-in, so both directions move by an
			// equal amount.
			double stepSize = ((Double)Admin_MainWindow.getACInstance().getCRSEditor().ph.getProperty("CRS_Editor.CRS_RulesPanel.Zoomfactor.Steps", 2, null)).doubleValue();
			
			double newZoomFactor = zoomFactor - stepSize;
			
			// The lower limit is strict and not clamped, e.g. 0.5 minus step 0.25 gives 0.25 and
			// is applied, but 0.3 minus 0.25 gives about 0.05 and the factor stays at 0.3.
			if (newZoomFactor > 0.1)
				panel.setCurrentZoomfactor(newZoomFactor);
		}
	}
	
	/* (non-Javadoc)
	 * @see de.norrolio.adminclient.utils.IAdminEventListener#adminEventChanged(de.norrolio.adminclient.utils.AdminEvent)
	 */
	public void adminEventChanged(AdminEvent adminEvent)
	{
		if (adminEvent.getEventId() == EAdmin_EventId.CRS_DRAG_MODE.intValue())
		{
			// true enables and false disables, mirroring the zoom-in action.
			this.setEnabled(adminEvent.getState());
		}
	}
}
