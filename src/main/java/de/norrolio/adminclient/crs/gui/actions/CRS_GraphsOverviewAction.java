/*
 * Provides the base for actions in the graphs overview dialog. These actions read their
 * configuration under the "CRS_GraphsOverviewDialog." prefix and start disabled. Each time the
 * selected graph entry changes, the action stores the new entry and then asks the subclass's
 * checkEnabledState whether it may be enabled.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphsOverviewModelEntry;
import de.norrolio.adminclient.crs.gui.CRS_IGraphSelectionChanged;
import de.norrolio.adminclient.crs.gui.CRS_IRulesOverviewControl;

@SuppressWarnings("serial")
public abstract class CRS_GraphsOverviewAction extends CRS_GraphAction implements CRS_IGraphSelectionChanged {

    protected CRS_GraphsOverviewModelEntry selectedEntry = null;
    protected CRS_IRulesOverviewControl reloadControl = null;
    
    
    public CRS_GraphsOverviewAction(CRS_IRulesOverviewControl reloadCtrl) {
        super("CRS_GraphsOverviewDialog.");
        
        this.reloadControl = reloadCtrl;
        this.setEnabled(false);
    }

    
    public void graphSelectionChanged(CRS_GraphsOverviewModelEntry newSelectedEntry) {
        selectedEntry = newSelectedEntry;
        // The entry is stored first, so checkEnabledState already sees the new selection, which
        // may be null.
        this.setEnabled(checkEnabledState());
    }
    
    protected abstract boolean checkEnabledState();
}
