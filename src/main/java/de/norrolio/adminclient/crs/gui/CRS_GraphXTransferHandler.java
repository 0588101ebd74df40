package de.norrolio.adminclient.crs.gui;

import com.mxgraph.swing.handler.mxGraphTransferHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;

/**
 * Transfer handler of the rules graph. Besides the graph's own cells it accepts the CRS elements
 * dragged from the elements panels, so the drag is not refused over the graph; the element is
 * then placed by the graph handler's drop (CRS_GraphXHandler), not here.
 */
public class CRS_GraphXTransferHandler extends mxGraphTransferHandler
{
    public CRS_GraphXTransferHandler()
    {
        super();
    }

    public boolean canImport(JComponent comp, DataFlavor[] flavors)
    {
        for (DataFlavor flavor : flavors)
        {
            // A CRS element drag is accepted as soon as any offered flavor is the CRS flavor,
            // without asking the graph's own check.
            if (CRS_TransferableElement.dataFlavor.equals(flavor))
            {
                return true;
            }
        }
        return super.canImport(comp, flavors);
    }

    public boolean importData(JComponent c, Transferable t)
    {
        if (t.isDataFlavorSupported(CRS_TransferableElement.dataFlavor))
        {
            // placed by CRS_GraphXHandler.drop, which runs after this handler
            return true;
        }
        // Everything else, such as the graph's own cells, is imported by the graph's handler as
        // usual.
        return super.importData(c, t);
    }
}
