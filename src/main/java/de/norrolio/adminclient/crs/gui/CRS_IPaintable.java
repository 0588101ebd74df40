package de.norrolio.adminclient.crs.gui;

import java.awt.Graphics;

/**
 * A simple interface for items that draw additional graphics.
 *
 */
public interface CRS_IPaintable {

    /**
     * draws the item's graphics
     * 
     * @param g {@link Graphics}
     */
    void paint(Graphics g);
}
