package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphsOverviewModelEntry;

/**
 * Interface to be notified when the selected graph overview item changes.
 * 
 * 
 */
public interface CRS_IGraphSelectionChanged {

    /**
     * This method will be invoked when a graph overview item has been selected.
     * 
     * @param graph selected graph overview
     * 
     */
    public void graphSelectionChanged(CRS_GraphsOverviewModelEntry graph);
}
