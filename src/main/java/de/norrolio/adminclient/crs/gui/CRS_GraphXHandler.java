package de.norrolio.adminclient.crs.gui;

import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxCellRenderer;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter.TARGET_REGION;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor.DRAG_MODE;
import de.norrolio.adminclient.crs.gui.CRS_TransferableElement.TRANSFERABLE_TYPE;
import de.norrolio.adminclient.crs.gui.panels.CRS_GraphXPanel;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.logging.XjLog;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Extends {@link mxGraphHandler} with ...<br>
 * - additional event handling<br>
 * - &nbsp;overwritten methods for mouse event processing<br>
 *
 */
public class CRS_GraphXHandler extends mxGraphHandler {

    /**
     * the panel instance to delegate drag, pressed, released, clicked events to
     * 
     */
    private CRS_GraphXPanel panelInstance = null;

    /**
     * the element that is dragged to the graph; used in {@link #mouseDragged(MouseEvent, CRS_TransferableElement)}
     * in order to fire the right change state event parameter
     * 
     */
    private CRS_TransferableElement transferableElement = null;

    /**
     * position of the last drag over event
     * 
     */
    private Point lastDragOverPosition = null;

    /**
     * the list of keys pressed on drag or drop start
     * 
     */
    private List<Integer> initialPressedKeys = null;

    /**
     * the {@link XjLog}
     * 
     */
    private static final XjLog logger = XjLog.getLogger(CRS_GraphXHandler.class);

    /**
     * Creates a new handler for the given graph component.
     * 
     * @param graphComponent the {@link mxGraphComponent}
     */
    public CRS_GraphXHandler(mxGraphComponent graphComponent) {
        super(graphComponent);
        // The list must exist from construction because reset() clears it, and reset() can run
        // before any drag has set it.
        this.initialPressedKeys = new ArrayList<Integer>();
    }

    /**
     * Called if dragging enters the DropTarget. Reads the data flavor, init {@link CRS_TransferableElement}.
     *
     * @param dtde DropTargetDragEvent
     * 
     */
    @Override
	public void dragEnter(DropTargetDragEvent dtde) {
        // Without a current rules set, no transferable element is taken, so a following dragOver
        // rejects the drag.
        if (!isDragAllowedAtAll()) {
            return;
        }
        try {
            // getTransferData throws for a flavor the transferable does not support. The exception
            // is logged and transferableElement keeps its previous value.
            if (dtde.getTransferable().getTransferData(CRS_TransferableElement.dataFlavor) instanceof CRS_TransferableElement) {
                transferableElement = (CRS_TransferableElement) dtde.getTransferable()
                        .getTransferData(CRS_TransferableElement.dataFlavor);
            }
        }
        catch (Exception e) {
            logger.error("CRS_GraphXHandler.dragEnter() - an ERROR occured:", e);
        }
    }

    /**
     * Called if dragging leaves the DropTarget
     *
     * @param dte a DropTargetEvent
     * 
     */
    @Override
	public void dragExit(DropTargetEvent dte) {

        // cancelDragAndDrop() fires its events while the element is still set; it is cleared only
        // afterwards.
        cancelDragAndDrop();

        transferableElement = null;
    }

    /**
     * This method is called when any drag action is canceled and fires a change state event.
     * 
     */
    public void cancelDragAndDrop() {

        // if not allowed at all, then cancel and finish
        if (!isDragAllowedAtAll()) {
            return;
        }

        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        // reset(true) fires CRS_CANCEL_DRAG first; CRS_MOVED_ELEMENT then follows with a null
        // parameter, meaning nothing was moved.
        reset(true);

        EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MOVED_ELEMENT.intValue(), true, true, null);

        crsEditor.setDragMode(DRAG_MODE.NONE);
    }

    /**
     * Called while an object is being dragged over the DropTarget, which is the rules pane or the free element panel. Throws a change state event
     * with mouse moved event.
     * 
     * @see #mouseDragged(MouseEvent, CRS_TransferableElement)
     *
     * @param dtde DropTargetDragEvent
     * 
     */
    @Override
	public void dragOver(DropTargetDragEvent dtde) {
        // if not allowed at all, then cancel and finish
        if (!isDragAllowedAtAll()) {
            return;
        }

        if (transferableElement != null) {
            // mouseDragged() will be called and processed; change state events
            // are sent there
            Admin_MainWindow.getACInstance().getCRSEditor().getRulesPane().requestFocusInWindow();

            // Repeated dragOver calls at an unchanged location fire no event and pause the calling
            // thread for 110 ms, which throttles the notifications.
            if (lastDragOverPosition != null && lastDragOverPosition.equals(dtde.getLocation())) {
                try {
                    Thread.sleep(110);
                }
                catch (InterruptedException e) {
                    logger.error("CRS_GraphXHandler.dragOver() - an ERROR occured: ", e);
                }
            }
            else {
                lastDragOverPosition = dtde.getLocation();

                // The first call puts the editor into ADD drag mode and takes a snapshot of the
                // pressed keys.
                mouseDragged(createEvent(dtde), transferableElement);
            }
        }
        else {
            // Only a CRS_TransferableElement read in dragEnter can be dropped; anything else is
            // refused.
            dtde.rejectDrag();
        }
    }

    /**
     * This override changes the location and fires a change state event for imported elements via {@link #dragEnter(DropTargetDragEvent)} and
     * {@link #dragOver(DropTargetDragEvent)}. The drag image ist reset.
     *
     * @param dtde The DropTargetDropEvent.
     * 
     */
    @Override
	public void drop(DropTargetDropEvent dtde) {

        // if not allowed at all, then cancel and finish
        if (!isDragAllowedAtAll()) {
            return;
        }

        try {
            if (transferableElement != null) {
                CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
                if (crsEditor.isDragMode()) {
                    // reset(false) is used because the drop completes the drag, so no cancel event
                    // should be fired.
                    List<Integer> pressedKeys = new ArrayList<Integer>(initialPressedKeys);
                    reset(false);

                    // The drop location is relative to the visible area, and the scroll offsets
                    // turn it into graph coordinates. For example, a location x of 50 with the
                    // horizontal scroll bar at 200 gives x = 250.
                    int x = (int) dtde.getLocation().getX() + graphComponent.getHorizontalScrollBar().getValue();
                    int y = (int) dtde.getLocation().getY() + graphComponent.getVerticalScrollBar().getValue();

                    CRS_MovedElementParameter eventParameter = getEventParameter(
                            new Rectangle(x, y, transferableElement.getImageIcon().getIconWidth(), transferableElement.getImageIcon().getIconHeight()),
                            transferableElement.getType(), pressedKeys);

                    EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MOVED_ELEMENT.intValue(), true, true, eventParameter);

                    // Leaving drag mode makes later presses and releases act as normal mouse
                    // events again.
                    crsEditor.setDragMode(DRAG_MODE.NONE);

                    transferableElement = null;
                }
            }
        }
        catch (Exception e) {
            logger.error("CRS_GraphXHandler.drop() - an ERROR occured:", e);
        }
    }

    /**
     * Delegates the mouse click to the {@link CRS_GraphXPanel}.
     *
     * @param e - The MouseEvent
     * 
     */
    @Override
	public void mouseClicked(MouseEvent e) {
        getPanelInstance().processMouseClicked(e);
    }

    /**
     * Resets the handler if a drag is in progress. Otherwise the press is processed by {@link mxGraphHandler#mousePressed(MouseEvent)} and the
     * selection is checked by the {@link CRS_GraphXPanel}.
     *
     * @param e - the MouseEvent.
     * 
     */
    @Override
	public void mousePressed(MouseEvent e) {

        // A press while a drag is active cancels that drag and fires CRS_CANCEL_DRAG; it does not
        // change the selection.
        if (Admin_MainWindow.getACInstance().getCRSEditor().isDragMode()) {
            reset(true);
        }
        else {
            super.mousePressed(e);
            if (e.isPopupTrigger() && getGraphComponent().getCellAt(e.getX(), e.getY()) != null) start(e);
            getPanelInstance().checkSelectionForMouseEvent(e);
        }
    }

    /**
     * Handles all incoming mouse dragged events for the given component as a preview. This is related to a drag and drop from the free elements panel
     * to the graph.
     *
     * @param e - The mouse event.
     * @param element - the {@link CRS_TransferableElement} that was dragged over the graph component
     */
    public void mouseDragged(MouseEvent e, CRS_TransferableElement element) {

        // if not allowed at all, then cancel and finish
        if (!isDragAllowedAtAll()) {
            return;
        }

        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        if (!crsEditor.isDragMode()) {
            // Only the first preview event switches to ADD mode and records the keys. Later calls
            // keep using that snapshot, so changing modifier keys mid-drag has no effect.
            crsEditor.setDragMode(DRAG_MODE.ADD);

            this.initialPressedKeys = crsEditor.getRulesPane().getCurrentKeyPressedList();
        }

        CRS_MovedElementParameter eventParameter = getEventParameter(
                new Rectangle(e.getX(), e.getY(), element.getImageIcon().getIconWidth(), element.getImageIcon().getIconHeight()), element.getType(),
                this.initialPressedKeys);

        EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DRAGGED_ELEMENT.intValue(), true, true, eventParameter);
    }

    /**
     * Handles all incoming mouse dragged events for the given component. If a right-click happens as well as a moving action a drag action is started,
     * here.
     *
     * @param e - the mouse event.
     * 
     */
    @Override
	public void mouseDragged(MouseEvent e) {

        // if not allowed at all, then cancel and finish
        if (!isDragAllowedAtAll()) {
            return;
        }

        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        boolean doHandle = false;

        // In drag mode the superclass first updates previewBounds, which the event parameter below
        // reads.
        if (crsEditor.isDragMode()) {

            super.mouseDragged(e);
            doHandle = true;
        }
        else {
            Object[] selectedCells = getGraphComponent().getGraph().getSelectionCells();
            // A drag can start only with exactly one selected cell whose element is neither a
            // CRS_Rule nor a CRS_Result.
            if (selectedCells.length == 1) {
                Object selectedCell = selectedCells[0];
                if (selectedCell != null && selectedCell instanceof CRS_IGraphCell
                        && !(((CRS_IGraphCell) selectedCell).getCRSGraphElement() instanceof CRS_Rule)
                        && !(((CRS_IGraphCell) selectedCell).getCRSGraphElement() instanceof CRS_Result)) {

                    CRS_GraphElement crsGraphElement = ((CRS_IGraphCell) selectedCell).getCRSGraphElement();
                    CRS_RuleBlockReference ruleBlockReference = ((CRS_IGraphCell) selectedCell).getRuleBlockReference();

                    // The right button always means copy. Shift held over a condition selects the
                    // condition-only variant.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        doHandle = true;
                        if (crsGraphElement instanceof CRS_Condition && crsEditor.getRulesPane().getCurrentKeyPressedList().contains(KeyEvent.VK_SHIFT)) {

                            crsEditor.setDragMode(DRAG_MODE.COPY_CONDITION);
                        }
                        else {

                            crsEditor.setDragMode(DRAG_MODE.COPY);
                        }
                    }
                    else {
                        // moving: only if the element can be removed from its current position
                        if (crsGraphElement instanceof CRS_Condition && crsEditor.getRulesPane().getCurrentKeyPressedList().contains(KeyEvent.VK_SHIFT)) {

                            // A move starts only if the element can be taken from its position.
                            // Otherwise doHandle stays false and no event is fired.
                            if (crsEditor.getRulesPane().isConditionRemovable(crsGraphElement, ruleBlockReference)) {
                                doHandle = true;
                                crsEditor.setDragMode(DRAG_MODE.MOVE_CONDITION);
                            }
                        }
                        else {
                            if (crsEditor.getRulesPane().isElementRemovable(crsGraphElement, ruleBlockReference)) {
                                doHandle = true;
                                crsEditor.setDragMode(DRAG_MODE.MOVE);
                            }
                        }
                    }

                    if (doHandle) {
                        // remember the keys pressed at drag start for the event parameters
                        this.initialPressedKeys = crsEditor.getRulesPane().getCurrentKeyPressedList();
                    }
                }
            }
        }

        if (doHandle) {

            // A null type marks a drag of existing graph cells, as opposed to a drop from the free
            // elements panel.
            CRS_MovedElementParameter eventParameter = getEventParameter(previewBounds, null, this.initialPressedKeys);

            EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DRAGGED_ELEMENT.intValue(), true, true, eventParameter);
        }
    }

    /**
     * @param crsElement the CRS_Element to check for drag
     * @return always false
     */
	protected boolean isDragAllowed(CRS_GraphElement crsElement) {
        return false;
    }

    /**
     * @return true if a drag is allowed (only if there is a working rules set)
     */
    private boolean isDragAllowedAtAll() {
        // A null rules id disables every drag and drop path in this handler.
        return Admin_MainWindow.getACInstance().getCRSEditor().getCRSWorkspace().getCurrentRulesId() != null;
    }

    /**
     * Throws a state change event if the mouse is currently in drag and drop mode and sets the {@link CRS_Editor}'s drag mode to NONE. Otherwise tries
     * to display the popup menu of the {@link CRS_GraphXPanel}.
     *
     * @param e - the mouse event
     * 
     */
    @Override
	public void mouseReleased(MouseEvent e) {

        // if not allowed at all, then cancel and finish
        if (!isDragAllowedAtAll()) {
            return;
        }

        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        if (crsEditor.isDragMode()) {
            // The release completes the drag, so no cancel event is fired.
            List<Integer> pressedKeys = new ArrayList<Integer>(this.initialPressedKeys);
            reset(false);

            CRS_MovedElementParameter eventParameter = getEventParameter(previewBounds, null, pressedKeys);

            EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MOVED_ELEMENT.intValue(), true, true, eventParameter);

            crsEditor.setDragMode(DRAG_MODE.NONE);
        }
        else {
            getPanelInstance().maybeShowPopup(e);
        }
    }

    /**
     * Gathers all parameters needed for the CRS_MOVED/DRAGGED_ELEMENT event to be fired.
     * 
     * @param r the current position of the mouse or dragged element
     * @param elementToDrop the {@link TRANSFERABLE_TYPE}
     * @param pressedKeys the list of keys pressed during drag-and-drop
     * @return {@link CRS_MovedElementParameter}
     */
    private CRS_MovedElementParameter getEventParameter(Rectangle r, TRANSFERABLE_TYPE elementToDrop, List<Integer> pressedKeys) {
        CRS_MovedElementParameter eventParameter = null;

        CRS_IGraphCell targetCell = null;
        // Only the four corners of r are probed. A cell lying fully inside r without covering a
        // corner is not found.
        List<CRS_IGraphCell> graphCells = getCells(r);
        targetCell = getTargetCell(graphCells, r);

        eventParameter = new CRS_MovedElementParameter(targetCell, getTargetRegion(targetCell, r), r, elementToDrop, pressedKeys);
        return eventParameter;
    }

    /**
     * Gets all {@link CRS_IGraphCell}s intersected by the given {@link Rectangle}
     * 
     * @param r {@link Rectangle}
     * @return list of all found {@link CRS_IGraphCell}s
     */
    private List<CRS_IGraphCell> getCells(Rectangle r) {
        List<CRS_IGraphCell> graphCells = new ArrayList<CRS_IGraphCell>();

        // Each corner is tested with getCellAt. The contains checks keep a cell hit by several
        // corners in the list only once.
        Object object = graphComponent.getCellAt(r.x, r.y);
        if (object != null && object instanceof CRS_IGraphCell) {
            graphCells.add((CRS_IGraphCell) object);
        }
        object = graphComponent.getCellAt(r.x, r.y + (int) r.getHeight());
        if (object != null && object instanceof CRS_IGraphCell && !graphCells.contains(object)) {
            graphCells.add((CRS_IGraphCell) object);
        }
        object = graphComponent.getCellAt(r.x + (int) r.getWidth(), r.y);
        if (object != null && object instanceof CRS_IGraphCell && !graphCells.contains(object)) {
            graphCells.add((CRS_IGraphCell) object);
        }
        object = graphComponent.getCellAt(r.x + (int) r.getWidth(), r.y + (int) r.getHeight());
        if (object != null && object instanceof CRS_IGraphCell && !graphCells.contains(object)) {
            graphCells.add((CRS_IGraphCell) object);
        }
        return graphCells;
    }

    /**
     * Gets the {@link CRS_IGraphCell} that is overlapped the most by the current moved element
     * 
     * @param graphCells list of all {@link CRS_IGraphCell}
     * @param r current position of the element
     * @return the target {@link CRS_IGraphCell}
     */
    private CRS_IGraphCell getTargetCell(List<CRS_IGraphCell> graphCells, Rectangle r) {
        CRS_IGraphCell targetCell = null;
        double size = 0;
        for (CRS_IGraphCell graphCell : graphCells) {
            // Cell geometry is compared at the current zoom. For example, at zoom 2 a cell at
            // (10,10) with size 40x20 becomes (20,20) with size 80x40.
            CRS_IGraphCell scaledGraphCell = graphCell.getScaledCopy(getPanelInstance().getCurrentZoomfactor());
            Rectangle origin = new Rectangle(scaledGraphCell.getXPos(), scaledGraphCell.getYPos(), scaledGraphCell.getWidth(), scaledGraphCell.getHeight());
            Rectangle intersection = new Rectangle();
            Rectangle.intersect(origin, r, intersection);
            // The comparison is strict, so on equal overlap the first cell in corner order wins
            // (top-left, bottom-left, top-right, bottom-right). A zero-area overlap never wins, so
            // the result is null when nothing overlaps.
            if (intersection.getWidth() * intersection.getHeight() > size) {
                size = intersection.getWidth() * intersection.getHeight();
                targetCell = graphCell;
            }
        }
        return targetCell;
    }

    /**
     * Gets the {@link TARGET_REGION} the element is dragged over
     * 
     * @param targetCell the target cell of the drag-and-drop operation
     * @param r current position of the moved element
     * @return the {@link TARGET_REGION}
     */
    private TARGET_REGION getTargetRegion(CRS_IGraphCell targetCell, Rectangle r) {
        TARGET_REGION targetRegion = null;

        // A null target cell yields a null region.
        if (targetCell != null) {
            CRS_IGraphCell scaledTargetCell = targetCell.getScaledCopy(getPanelInstance().getCurrentZoomfactor());
            // Regions compare r's left and top edges with the cell's origin, and r's right and
            // bottom edges with the cell's far edges. Exact equality of x falls through to the
            // middle column. For example, with a cell at y=100, h=40, an r at y=120, h=30 ends at
            // 150 > 140, giving a south region.
            if (r.x < scaledTargetCell.getXPos()) {
                if (r.y < scaledTargetCell.getYPos()) {
                    targetRegion = TARGET_REGION.NORTHWEST;
                }
                else if (r.y > scaledTargetCell.getYPos()) {
                    if (r.y + r.getHeight() > (scaledTargetCell.getYPos() + scaledTargetCell.getHeight())) {
                        targetRegion = TARGET_REGION.SOUTHWEST;
                    }
                    else {
                        targetRegion = TARGET_REGION.WEST;
                    }
                }
                else {
                    targetRegion = TARGET_REGION.WEST;
                }
            }
            else if (r.x > scaledTargetCell.getXPos() && ((r.x + r.getWidth()) > (scaledTargetCell.getXPos() + scaledTargetCell.getWidth()))) {
                if (r.y < scaledTargetCell.getYPos()) {
                    targetRegion = TARGET_REGION.NORTHEAST;
                }
                else if (r.y > scaledTargetCell.getYPos()) {
                    if (r.y + r.getHeight() > (scaledTargetCell.getYPos() + scaledTargetCell.getHeight())) {
                        targetRegion = TARGET_REGION.SOUTHEAST;
                    }
                    else {
                        targetRegion = TARGET_REGION.EAST;
                    }
                }
                else {
                    targetRegion = TARGET_REGION.EAST;
                }
            }
            else if (r.y < scaledTargetCell.getYPos()) {
                targetRegion = TARGET_REGION.NORTH;
            }
            else if (r.y > scaledTargetCell.getYPos()) {
                if (r.y + r.getHeight() > (scaledTargetCell.getYPos() + scaledTargetCell.getHeight())) {
                    targetRegion = TARGET_REGION.SOUTH;
                }
                else {
                    targetRegion = TARGET_REGION.FIT;
                }
            }
            else {
                targetRegion = TARGET_REGION.FIT;
            }
        }
        return targetRegion;
    }

    /**
     * Resets the current state of the handler.
     * 
     */
    @Override
	public void reset() {

        this.reset(true);
    }

    /**
     * Resets the current state of the handler.
     * 
     * @param fireCancelDragChangeState if true a {@link EAdmin_EventId#CRS_CANCEL_DRAG} change state event will be fired
     */
    public void reset(boolean fireCancelDragChangeState) {

        // The preview is stopped without committing the move.
        if (movePreview.isActive()) {

            movePreview.stop(false, null, 0, 0, false, null);
        }
        initialPressedKeys.clear();
        setVisible(false);

        // These fields hold the superclass's drag state. Clearing them makes the next drag start
        // fresh.
        cells = dragCells = null;
        initialCell = cell = null;
        first = null;
        marker.reset();

        dragImage = null;

        if (fireCancelDragChangeState) {
            // The cancel event is fired only on request, because drop and release complete a drag
            // rather than cancel it.
            EventHandler.getInstance().changeState(EAdmin_EventId.CRS_CANCEL_DRAG.intValue(), true, true);
        }
    }

    /**
     * Changes the drag image from the specific CRS_GraphXCell. For other cells the image is rendered from the given cells.
     * 
     * @param selectedCells {@link Object}
     */
    public void updateDragImage(Object[] selectedCells) {

        // The image is cleared first, so with a null or empty selection dragImage stays null.
        dragImage = null;

        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        if (selectedCells != null && selectedCells.length > 0) {
            if (selectedCells[0] instanceof CRS_GraphXCell) {
                CRS_GraphElement element = ((CRS_GraphXCell) selectedCells[0]).getCRSGraphElement();

                if (element instanceof CRS_Decision) {
                    dragImage = new ImageIcon((Image) crsEditor.ph.getProperty("Decision.Icon", 12, "CRS_Editor"));
                }
                else if (element instanceof CRS_Condition) {
                    // In the condition-only modes the plain condition icon is used, whether or not
                    // the condition is a scenario.
                    if (crsEditor.getDragMode() == DRAG_MODE.MOVE_CONDITION || crsEditor.getDragMode() == DRAG_MODE.COPY_CONDITION) {
                        dragImage = new ImageIcon((Image) crsEditor.ph.getProperty("Condition.Icon", 12, "CRS_Editor"));
                    }
                    else {
                        if (((CRS_Condition) element).isScenario()) {
                            dragImage = new ImageIcon((Image) crsEditor.ph.getProperty("Scenario.Icon", 12, "CRS_Editor"));
                        }
                        else {
                            dragImage = new ImageIcon((Image) crsEditor.ph.getProperty("Subtree.Icon", 12, "CRS_Editor"));
                        }
                    }
                }
                else if (element instanceof CRS_RuleBlockReference) {
                    dragImage = new ImageIcon((Image) crsEditor.ph.getProperty("RuleBlock.Icon", 12, "CRS_Editor"));
                }

                double currentZoomfactor = crsEditor.getRulesPane().getCurrentZoomfactor();

                // The icon follows the zoom. For example, a 24-pixel icon at zoom 1.5 becomes 36
                // pixels.
                if (dragImage != null) {
                    dragImage = new ImageIcon(dragImage.getImage().getScaledInstance((int) Math.round((dragImage.getIconWidth() * currentZoomfactor)),
                            (int) Math.round((dragImage.getIconHeight() * currentZoomfactor)), 0));
                    // previewBounds takes the icon size, so the rectangles used for target detection
                    // match the shown image.
                    previewBounds.setSize(dragImage.getIconWidth(), dragImage.getIconHeight());
                }
            }
            else {
                // Other cells are rendered at the current view scale. If no image results,
                // dragImage stays null and previewBounds keeps its size.
                BufferedImage image = mxCellRenderer.createBufferedImage(graphComponent.getGraph(), selectedCells, graphComponent.getGraph().getView()
                        .getScale(), null, graphComponent.isAntiAlias(), null, graphComponent.getCanvas());
                if (image != null) {
                    dragImage = new ImageIcon(image);
                    previewBounds.setSize(dragImage.getIconWidth(), dragImage.getIconHeight());
                }
            }
        }
    }

    /**
     * Lazy initialization of the panel handling drawing operations; delegate drag, pressed, released, clicked events to
     * 
     * @return the panelInstance
     */
    private CRS_GraphXPanel getPanelInstance() {
        if (panelInstance == null) {
            // The rules pane is looked up and cast on first use only, then cached.
            panelInstance = (CRS_GraphXPanel) Admin_MainWindow.getACInstance().getCRSEditor().getRulesPane();
        }
        return panelInstance;
    }
}
