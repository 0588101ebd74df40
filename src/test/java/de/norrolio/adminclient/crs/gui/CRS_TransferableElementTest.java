/*
 * Checks CRS_TransferableElement as the data of a drag. It offers exactly one flavor, its own
 * dataFlavor, and for that flavor returns itself with its type and icon. Any other flavor is
 * refused, and CRS_GraphXTransferHandler accepts a drop only when dataFlavor is among the flavors
 * offered.
 */
package de.norrolio.adminclient.crs.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.crs.gui.CRS_TransferableElement.TRANSFERABLE_TYPE;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class CRS_TransferableElementTest {

    @Test
    void theDraggedElementArrivesWithTypeAndIconAndTheGraphAcceptsIt() throws Exception {
        CRS_TransferableElement element = new CRS_TransferableElement(TRANSFERABLE_TYPE.DECISION);
        ImageIcon icon = new ImageIcon(new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB));
        element.setImageIcon(icon);
        Transferable dragged = element;

        assertArrayEquals(new DataFlavor[] { CRS_TransferableElement.dataFlavor }, dragged.getTransferDataFlavors());
        // getTransferData returns the very same object, so the type and the icon travel without
        // being copied.
        CRS_TransferableElement dropped = (CRS_TransferableElement) dragged.getTransferData(CRS_TransferableElement.dataFlavor);
        assertSame(element, dropped);
        assertEquals(TRANSFERABLE_TYPE.DECISION, dropped.getType());
        assertEquals(32, dropped.getImageIcon().getIconWidth());

        CRS_GraphXTransferHandler graphHandler = new CRS_GraphXTransferHandler();
        // canImport is called with a null component, so the flavors alone decide.
        assertTrue(graphHandler.canImport(null, dragged.getTransferDataFlavors()));
        assertFalse(graphHandler.canImport(null, new DataFlavor[] { DataFlavor.stringFlavor }));
    }

    @Test
    void anotherFlavorIsRefused() {
        CRS_TransferableElement element = new CRS_TransferableElement(TRANSFERABLE_TYPE.CONDITION);
        assertFalse(element.isDataFlavorSupported(DataFlavor.stringFlavor));
        // A flavor that is not supported fails with UnsupportedFlavorException, as the
        // Transferable interface defines.
        assertThrows(UnsupportedFlavorException.class, () -> element.getTransferData(DataFlavor.stringFlavor));
    }
}
