package de.norrolio.adminclient.crs.gui;

import com.mxgraph.model.mxCell;

/**
 * A port cell based on {@link mxCell}<br>
 *
 */
public class CRS_GraphXPort extends mxCell {

}
