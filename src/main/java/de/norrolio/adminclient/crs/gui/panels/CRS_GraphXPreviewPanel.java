package de.norrolio.adminclient.crs.gui.panels;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.swing.mxGraphComponent;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_GraphX;
import de.norrolio.adminclient.crs.gui.CRS_GraphXCell;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Read-only overview of the rules structure with a ghost rectangle marking where a dragged element
 * would go.
 */
public class CRS_GraphXPreviewPanel extends CRS_GraphXPanel implements CRS_IRulesPreviewPanel
{
	private mxCell ghost = null;
  
  private mxCell centeredCell = null;

	public CRS_GraphXPreviewPanel(CRS_Editor editor, boolean isPreview)
	{
		super(editor, isPreview);
		// Forced to true whatever the caller passes, so this panel always behaves as a preview.
		this.isPreview = true;
	}
    
	/**
	 * Returns the graphComponent instance (creates it if it does not exist).
	 * 
	 * @return the graphComponent instance
	 */
	@Override
  protected mxGraphComponent getGraphComponent()
	{
		if (graphComponent == null)
		{		
			graphComponent = new mxGraphComponent(getGraph());				
			graphComponent.setToolTips(false);
			graphComponent.setDragEnabled(false);
			graphComponent.setConnectable(false);
			graphComponent.getHorizontalScrollBar().setUnitIncrement(20); 
			graphComponent.getVerticalScrollBar().setUnitIncrement(20);
			graphComponent.setDoubleBuffered(false);
			graphComponent.setTripleBuffered(false);
			graphComponent.getViewport().setBackground(Color.white);
			graphComponent.zoom(currentZoomfactor);
      // Moving, dragging and connecting are all off so the preview cannot change the graph.
      graphComponent.getGraphHandler().setMoveEnabled(false);
		}
		return graphComponent;
	}  
  
	/**
	 * Returns the graph instance (creates it if it does not exist).
	 * 
	 * @return the graph instance
	 */
  @Override
	public CRS_GraphX getGraph()
	{
		if (graph == null)
		{
			graph = new CRS_GraphX();
			graph.setCellsMovable(false);
			
			stylesheetProvider.addStylesheets(graph.getStylesheet());
		}
		return graph;
	} 
    
	/**
	 * Returns always null, because there is no possibility to select CRS_RuleBlockReferences.
	 */
	public CRS_RuleBlockReference getSelectedRuleBlockReference() 
	{
		return null;
	}

	/**
	 * Updates the position of the ghost (the selected element in the CRS_DragableElementsPanel, for example).
	 * <br>The ghost is created on first use.
	 * 
	 * @param rect rectangle with the location, it will automatically be scaled by the current zoomfactor
	 */
	public void updateGhostPosition(final Rectangle rect)
	{
		// The rectangle is modified in place; callers see the scaled values afterwards.
		scaleRectangle(rect);
    
    // Batching the update fires one model change for both creating and moving the ghost.
    getGraph().getModel().beginUpdate();
			if (ghost == null)
			{
				ghost = (mxCell) getGraph().insertVertex(null, "Ghost", "", rect.x, rect.y,  
	                  rect.width, rect.height, "strokeColor=#a9a9a9;fillColor=#ececec");						
			}
			else
			{
				getGraph().getModel().setGeometry(ghost, new mxGeometry(rect.x, rect.y, rect.width, rect.height));				
			}
      getGraph().getModel().endUpdate();
	}
    
	/**
	 * Scale the rectangle according to the current zoomfactor.
	 * 
	 * @param rect the rectangle to scale
	 */
	private void scaleRectangle(final Rectangle rect)
	{
  	// Divides by the rules pane zoom; at zoom 2.0 a rectangle at x 100 and width 40 becomes x 50
  	// and width 20.
  	final double scaleFactor = 1.000 / editor.getRulesPane().getCurrentZoomfactor();
  	
  	rect.setBounds((int) Math.round((double) rect.x * scaleFactor), 
                (int) Math.round((double)  rect.y * scaleFactor), 
                (int) Math.round((double)  rect.width * scaleFactor), 
                (int) Math.round((double)  rect.height * scaleFactor));     	
	}
  
  /**
   * Scrolls the view to center the ghost element and makes it visible.
   */
  public void scrollGhostToVisible()
  {
    // Assumes a ghost exists, so updateGhostPosition must have been called at least once.
    graphComponent.scrollCellToVisible(ghost, true);
    ghost.setVisible(true);
    // Remembered so the view can return to it after a zoom change.
    centeredCell = ghost;
  }

  /**
   * Scroll the view to make the given element visible.
   * <br><b>Note:</b> The element will be centered on the view.
   * 
   * @param newElement the cell graph element representation
   * @param newReference the CRS_RuleBlockReference to the given element, can be null
   */
  @Override
  public void setSelectedElement(CRS_GraphElement newElement, CRS_RuleBlockReference newReference)
  {
    if (newElement != null)
    {
      CRS_GraphXCell cell = getGraphCell(newElement, newReference);
      if (cell != null)
      {
        graphComponent.scrollCellToVisible(cell, true); 
        centeredCell = cell;
      }  
    }
  }
  
  /**
   * Scrolls the view to ensure the specified cell is visible and hides the ghost.
   * 
   * @param element the element to make fully visible
   * @param reference the reference to make fully visible
   * @param centered flag which indicates if the cell should be placed in the center of view
   */
  @Override
  public void scrollCellToVisible(final CRS_GraphElement element, final CRS_RuleBlockReference reference, final boolean centered)
  {
    CRS_GraphXCell cell = getGraphCell(element, reference);
    if (cell != null)
    {
      graphComponent.scrollCellToVisible(cell, centered);
      // The ghost exists only after the first position update.
      if (ghost != null)
        ghost.setVisible(false);
      centeredCell = cell;
    }
  }
  
  private void scrollToCenteredCell()
  {
    if (centeredCell != null)
    {
      graphComponent.scrollCellToVisible(centeredCell, true);
    }
  }
	
	/**
	 * Set the new rules structure, an absolute CRS_GraphElement which contains the corresponding root
	 * node.
	 * 
	 * @param newRulesRoot absolute CRS_GraphElement
	 */
	@Override
	public void setRulesStructure(final CRS_GraphElement newRulesRoot)
	{ 
    final long startTime = System.currentTimeMillis();
	  
    int counter = 0;
		try
		{
			clearRules();
      getGraph().getModel().beginUpdate();
      
			// create the graph rules root element
			rootElement = newRulesRoot;			
			// The root cell is built from the new root before the children are laid out below it.
			rootCell = new CRS_GraphXCell(null, rootElement, null, 0, 0, 2, 2, 
					ruleCellWidth, ruleCellHeight, horizontalTab, getCellStyle(rootElement));			
			addGraphCell(rootElement, rootCell);
			
			// expand the structure				
			if(rootElement.isExpanded())
			{
				// A single start element is placed at grid 0; several start elements start from
				// grid 1.
				int maxGrid = 1;
				List children = rootElement.getChildren();
				
        // rules structure with only one start element?
        if(children.size() == 1)
          maxGrid = 0;
        
        // build tree
        for(int i = 0 ; i < children.size() ; i++)
  				maxGrid = buildCellTree(rootCell, (CRS_GraphElement) children.get(i), null, maxGrid, 0);		
			}	
      
      // add cells and edges to graph
      try
      {
        final int maxElements = ((Integer)editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Preview.Max.Elements", 5, null)).intValue();
        final Collection cells = currentGraphCells.values();
        // Above the configured maximum, each cell adds only itself rather than everything attached
        // to it, keeping large structures cheap to preview.
        final boolean hideCells = cells.size() > maxElements ? true : false;        
        for(CRS_GraphXCell cell : (Collection<CRS_GraphXCell>)cells)
  			{
          if (hideCells)
          {
            counter += cell.addToGraph(graph).size();
          }
          else
          {
            counter += cell.addAllToGraph(graph).size();            
          }
  			}     
      }
      catch (Exception e)
      {
          // A failure while adding cells is printed and the selection is still cleared.
          e.printStackTrace();
      }
			getGraph().getSelectionModel().clear();    
		}
		catch (Throwable th)
		{			
			Globals.getTraceLog().println(1, 
					"CRS_GraphXPanel.setRulesStructure() - an ERROR occured: ", th);
		}
    finally
    {
      // endUpdate always runs so the beginUpdate above stays balanced even after an error.
      getGraph().getModel().endUpdate();
    }
    
   	// isPreview is always true here, so this timing log is never written.
   	if (!isPreview)
	  {
      Globals.getTraceLog().println(4,  
            "CRS_GraphXPanel.setRulesStructure() - added " + counter + " elements to graph, method took " + (System.currentTimeMillis() - startTime) + " ms");
	  }
	}
  
	/**
	 * Return this as a generic Component.
	 * 
	 * @return this as generic Component
	 */
	@Override
	public java.awt.Component getComponent()
	{
		return this;
	}
  
	/**
	 * Update the zoomfactor.
	 */
	@Override
	public void updateZoomfactor()
	{
		// Zooming changes the scroll extent, so the remembered cell is centred again afterwards.
		getGraphComponent().zoomTo(currentZoomfactor, false);
    
    // deferred so the centered cell is scrolled to after the zoom has been applied
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          scrollToCenteredCell();
        }
      });
	}
}
