/*
 * A rules panel that also exposes its Swing component and a movable ghost rectangle that can be
 * scrolled into view.
 */
package de.norrolio.adminclient.crs.gui.panels;

import java.awt.Component;
import java.awt.Rectangle;

public interface CRS_IRulesPreviewPanel extends CRS_IRulesPanel {
    
	public Component getComponent();
	
	public void updateGhostPosition(Rectangle gpos);
	
	public void scrollGhostToVisible();
	
}
