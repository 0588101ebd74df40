package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.ImageIcon;

/**
 * What is dragged from an elements panel onto the rules graph: the kind of element to create, for
 * a rule block the block itself, and the icon the drag shows (scaled to the zoom when the drag
 * starts; the drop handler takes the element's size from it). The drag stays inside the program,
 * so the transfer hands over this object itself in the one flavor {@link #dataFlavor}.
 */
public class CRS_TransferableElement implements Transferable
{
    /** The kinds of element that can be dragged onto the graph. */
    public static enum TRANSFERABLE_TYPE
    {
        CONDITION,
        DECISION,
        SCENARIO,
        BLOCK
    }

    /** Flavor of a CRS element dragged within this program. */
    public static final DataFlavor dataFlavor = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + ";class=" + CRS_TransferableElement.class.getName(),
            "CRS element");

    /**
     * Fixed at construction; only the icon can change afterwards.
     */
    private final TRANSFERABLE_TYPE type;

    private final CRS_GraphElement graphElement;

    /**
     * Null until setImageIcon is called.
     */
    private ImageIcon imageIcon = null;

    /**
     * An element that is created new on the drop (condition, decision, scenario).
     */
    public CRS_TransferableElement(TRANSFERABLE_TYPE type)
    {
        // The graph element stays null.
        this(type, null);
    }

    /**
     * An element that stands for an existing graph element, e.g. a rule block.
     */
    public CRS_TransferableElement(TRANSFERABLE_TYPE type, CRS_GraphElement graphElement)
    {
        this.type = type;
        this.graphElement = graphElement;
    }

    public TRANSFERABLE_TYPE getType()
    {
        return type;
    }

    /**
     * The graph element behind the entry; null for elements created on the drop.
     */
    public CRS_GraphElement getGraphElement()
    {
        return graphElement;
    }

    public ImageIcon getImageIcon()
    {
        return imageIcon;
    }

    public void setImageIcon(ImageIcon imageIcon)
    {
        this.imageIcon = imageIcon;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        // The one flavor is JVM-local. The receiver gets this very instance and casts it to the
        // class named in the flavor, so it can also read the icon set after the drag began.
        return new DataFlavor[] { dataFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return dataFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        // Every other flavor is refused, so the element cannot be dropped as text elsewhere.
        if (!isDataFlavorSupported(flavor))
        {
            throw new UnsupportedFlavorException(flavor);
        }
        // The instance itself, not a copy, so the type, block and current icon arrive as they are.
        return this;
    }
}
