package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;

/**
 * Interface defines common methods for mxgraph cells
 * 
 *
 */
public interface CRS_IGraphCell {
    /**
     * Returns the number of the column in which this cell is positioned.
     * 
     * @return column as integer
     */
    int getColumn();

    /**
     * Returns the number of the row in which this cell is positioned.
     * 
     * @return row as integer
     */
    int getRow();

    /**
     * Returns the X position.
     * 
     * @return the X position
     */
    int getXPos();

    /**
     * Returns the Y position.
     * 
     * @return the Y position
     */
    int getYPos();

    /**
     * Returns the width of this cell.
     * 
     * @return the width of this cell
     */
    int getWidth();

    /**
     * Returns the height of this cell.
     * 
     * @return the height of this cell
     */
    int getHeight();

    /**
     * Returns the {@link CRS_GraphElement} assigned to this cell.
     * 
     * @return the CRSGraphElement
     */
    CRS_GraphElement getCRSGraphElement();

    /**
     * Returns the {@link CRS_RuleBlockReference} assigned to this cell.
     * 
     * @return the CRS_RuleBlockReference
     */
    CRS_RuleBlockReference getRuleBlockReference();

    /**
     * returns a scaled copy of this {@link CRS_IGraphCell}
     * 
     * @param factor the factor for scaling the position and the size of the CRS_IGraphCell
     * @return the scaled copy of this CRS_IGraphCell
     */
    CRS_IGraphCell getScaledCopy(double factor);
}
