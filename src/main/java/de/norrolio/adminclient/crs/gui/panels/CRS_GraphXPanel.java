package de.norrolio.adminclient.crs.gui.panels;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraphSelectionModel;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Element;
import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_GraphX;
import de.norrolio.adminclient.crs.gui.CRS_GraphXCell;
import de.norrolio.adminclient.crs.gui.CRS_GraphXComponent;
import de.norrolio.adminclient.crs.gui.CRS_GraphXHandler;
import de.norrolio.adminclient.crs.gui.CRS_IGraphCell;
import de.norrolio.adminclient.crs.gui.CRS_RuleBlockBackground;
import de.norrolio.adminclient.crs.gui.CRS_StylesheetProvider;
import de.norrolio.adminclient.crs.gui.actions.CRS_ExpandAction;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class CRS_GraphXPanel extends CRS_RulesPanel {

	/** the JGraphX graph. */	
    protected CRS_GraphX graph = null;
    
    /** the JGraphX graph component. */
    protected mxGraphComponent graphComponent = null;

    /** our graphs root element. */
    protected CRS_GraphElement rootElement = null;
    
    /** the width of rule cells. */
    protected int ruleCellWidth = 0;    
    
    /** the height of rule cells. */
    protected int ruleCellHeight = 0;    
    
    /** the width of most cells. */
    protected int cellWidth = 0;
    
    /** the height of most cells. */
    protected int cellHeight = 0;
    
    /** the horizontal space between two cells. */
    protected int horizontalTab = 0;
    
	/** the vertical space between two cells. */
    protected int verticalTab = 0;
    
    /** the cell of the root element. */
    protected CRS_GraphXCell rootCell = null;
    
	/** the selection cell listener. */
	protected GraphSelectionListener graphSelectionListener = null;

	/** our current cells (key=element id, or "elementId,referenceId" inside a ruleBlock reference). */
	protected Map<String, CRS_GraphXCell> currentGraphCells = null;
	
	/** true if the selection was already handled by the selection listener. */
	protected boolean handledSelection = false;
	
    /** The preview flag. */
    protected boolean isPreview = false;

	/** the stylesheet provider. */
	protected CRS_StylesheetProvider stylesheetProvider = null;

	/** the ruleBlock reference cells (if any). key=CRS_RuleBlockReference. */
	protected Map<CRS_RuleBlockReference, List<CRS_IGraphCell>> ruleBlockRefCells = null;

    
	
	/**
	 * Creates the graph panel.
	 * 
	 * @param editor the editor
	 * @param preview true if this is a preview panel
	 */
	public CRS_GraphXPanel(CRS_Editor editor, boolean preview) {
		super(editor, preview);
		isPreview = preview;
		// This is a static JGraphX setting, so it applies to every graph in the JVM, not only this
		// panel.
		mxConstants.LABEL_INSET = 2;
		// Cell map sized for large rule structures to avoid rehashing during a build.
		currentGraphCells = new HashMap<>(2000);
		ruleBlockRefCells = new HashMap<>();
		
		// Sizes and spacings are read once here. Later property changes are not picked up, and
		// each property must yield an Integer.
		ruleCellWidth = ((Integer) this.editor.ph.getProperty("CRS_GraphPanel.RuleCell.Width", 5, null)).intValue();
		ruleCellHeight = ((Integer) this.editor.ph.getProperty("CRS_GraphPanel.RuleCell.Height", 5, null)).intValue();
		cellWidth = ((Integer) this.editor.ph.getProperty("CRS_GraphPanel.Cell.Width", 5, null)).intValue();
		cellHeight = ((Integer) this.editor.ph.getProperty("CRS_GraphPanel.Cell.Height", 5, null)).intValue();
		horizontalTab = ((Integer) this.editor.ph.getProperty("CRS_GraphPanel.Cell.HorizontalTab", 5, null)).intValue();
		verticalTab = ((Integer) this.editor.ph.getProperty("CRS_GraphPanel.Cell.VerticalTab", 5, null)).intValue();
		stylesheetProvider = new CRS_StylesheetProvider(this.editor);
	}

	
	
	/**
	 * Sets the new rules structure in the graph.
	 * 
	 * @param ruleElem the rule 
	 */
	@Override
	public void setRulesStructure(CRS_GraphElement ruleElem) {
		long startTime = System.currentTimeMillis();
		int cnt = 0;
		try {
			// clearRules opens and closes its own model update before the update for the new
			// structure begins.
			clearRules();
			getGraph().getModel().beginUpdate();

			rootElement = ruleElem;
			// The root cell has a fixed position at 2,2 in row and column 0, and uses the rule
			// cell size rather than the normal cell size.
			rootCell = new CRS_GraphXCell(null, rootElement, null, 0, 0, 2, 2, ruleCellWidth, ruleCellHeight, horizontalTab, getCellStyle(rootElement));
			currentGraphCells.put(String.valueOf(rootElement.getId()), rootCell);
			/* Add all children of rule recursively */
			if (rootElement.isExpanded()) {
				List children = rootElement.getChildren();
				// Rows for the children of the root start here. calculateNewRow may still add one
				// before the first cell is placed.
				int row = 1;
				if (children.size() == 1) {
					/* a single child starts counting rows at 0, several children at 1 */
					row = 0;
				}
				for (int i = 0; i < children.size(); i++) {
					CRS_GraphElement graphElem = (CRS_GraphElement) children.get(i);
					row = buildCellTree(rootCell, graphElem, null, row, 0);
				}
			}
			/* add all cells to graph */
			try {
				// Cells are added only after the whole tree is built, all inside one model update.
				// The first failing cell stops the loop, so later cells are not added.
				for (CRS_GraphXCell cell : currentGraphCells.values()) {
					cnt += cell.addAllToGraph(graph).size();
				}
			}
			catch (Exception e) {
				Globals.getTraceLog().println(1, "CRS_GraphXPanel.setRulesStructure() - an ERROR occured when adding elements to graph: ", e);
			}
			getGraph().getSelectionModel().clear();
		}
		catch (Throwable e) {
			Globals.getTraceLog().println(1, "CRS_GraphXPanel.setRulesStructure() - an ERROR occured: " + e.getClass().getSimpleName(), e);
			Globals.getTraceLog().printStackTrace(1, e);
		}
		
		finally {
			// endUpdate sits in finally so that the update level opened above is closed even after
			// a failed build. Otherwise the model would stay inside an update and the view would
			// not refresh.
			getGraph().getModel().endUpdate();

			// One background is built per rule block reference, named after the reference, from
			// whatever cells were collected, also after a failure.
			Iterator it = ruleBlockRefCells.keySet().iterator();
			List rbbs = new ArrayList();
			while (it.hasNext()) {
				CRS_RuleBlockReference rbRef = (CRS_RuleBlockReference)it.next();
				CRS_RuleBlockBackground rbb = new CRS_RuleBlockBackground(rbRef.getName());
				Iterator gcIt = ((List) ruleBlockRefCells.get(rbRef)).iterator();
				while (gcIt.hasNext()) {
					rbb.addCell((CRS_IGraphCell) gcIt.next());
				}
				rbbs.add(rbb);
			}
			if (!isPreview) {
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_RULE_STRUCTURE_UPDATED.intValue(), true, true, rbbs);
			}
		}
		if (!isPreview)	Globals.getTraceLog().println(4,	"CRS_GraphXPanel.setRulesStructure() - added " + cnt + " elements to graph"	+ ", method took " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * Recursively adds all child and grandchild {@link CRS_GraphElement}s of the
	 * given parentCell to the given rowNumber and column.
	 * 
	 * @param parentCell the parent cell
	 * @param graphElem the graph element 
	 * @param ruleBlockReference the rule block reference the element belongs to (if any)
	 * @param rowNumber the row number
	 * @param column the column 
	 * @return the last row number
	 */	
	protected int buildCellTree(CRS_GraphXCell parentCell, CRS_GraphElement graphElem, CRS_RuleBlockReference ruleBlockReference, int rowNumber, int column) {
		CRS_GraphXCell cell = null;
		// An expanded rule block reference is replaced by its rule block, and the reference is
		// passed down so that every cell below it is keyed and grouped per reference. A
		// CRS_RuleBlock never gets its own node, so an expanded reference has no cell of its own.
		// A collapsed reference stays as it is and gets a normal cell.
		if (graphElem instanceof CRS_RuleBlockReference && graphElem.isExpanded()) {
			ruleBlockReference = (CRS_RuleBlockReference)graphElem;
			graphElem = ((CRS_RuleBlockReference)graphElem).getRuleBlock();
		}
		
		
		if (isNewNodeRequired(graphElem)) {
			rowNumber = calculateNewRow(graphElem, ruleBlockReference, rowNumber);
			column = calculateNewColumn(parentCell, graphElem, column);
			
			cell = createCell(parentCell, graphElem, ruleBlockReference, rowNumber, column);
			addGraphCell(graphElem, cell);
			
			parentCell.insert(cell);
			if (ruleBlockReference != null) {
				addRuleBlockReferenceCell(ruleBlockReference, cell);
			}
		}
		
		
		if (graphElem.isExpanded()) {
			List children = graphElem.getChildren();
			for (int i = 0; i < children.size(); i++) {
				CRS_GraphElement eleRec = (CRS_GraphElement) children.get(i);
				// Children attach to the new cell, or to the nearest ancestor cell when this
				// element got no node. The returned row is threaded through, so the next sibling
				// continues from the last row its predecessor used.
				rowNumber = buildCellTree(cell == null ? parentCell : cell, eleRec, ruleBlockReference, rowNumber, column);
			}
		}
		return rowNumber;
	}

	/** Checks if a new node is required in graph, as there are different elements requiring new nodes (Condition, Decision, Rule, Result etc) and only very few to skip it (Link, RuleBlock).	 */
	private boolean isNewNodeRequired(CRS_GraphElement graphElem) {
		boolean isNewNodeRequired = true;
		/* cancel - type doesn't require a new node */
		if (graphElem instanceof CRS_Link 
			|| graphElem instanceof CRS_RuleBlock) {
			isNewNodeRequired = false;
		}
		else if (graphElem instanceof CRS_Result) { /* a Result only gets its own node directly below a Rule */
			if (!(((CRS_Result)graphElem).getParent() instanceof CRS_Rule)) {
				isNewNodeRequired = false;
			} 
		}
		return isNewNodeRequired;
	}

	/** calculate new row number. unless we stay on path *and* new element isn't the start of a RuleBlock whose reference is off the path.	 */
	private int calculateNewRow(CRS_GraphElement graphElem, CRS_RuleBlockReference ruleBlockReference, int rowNumber) {
		// The row advances when the element is off the and-path, or when it starts a rule block
		// whose reference is off the and-path. Example: at row 3, an and-path element stays in row
		// 3 and an other element moves to row 4.
		if (!graphElem.isAndPath() || (graphElem.isStartOfRuleBlock() && !ruleBlockReference.isAndPath())) {
			rowNumber += 1;
		}
		return rowNumber;
	}
	
	/** calculates new column - unchanged below a Rule cell.	 */
	private int calculateNewColumn(CRS_GraphXCell parentCell, CRS_GraphElement graphElem, int column) {
		boolean isParentRule = graphElem.getParent() instanceof CRS_Rule;
		// Directly below a Rule cell the column never changes. Elsewhere an and-path element moves
		// one column right of the running column. Any other element, unless its element parent is
		// a Rule, goes one column right of its parent cell.
		if (!(parentCell.getCRSGraphElement() instanceof CRS_Rule)) {
			if (graphElem.isAndPath()) {
				column += 1;
			}
			else if (!isParentRule) {
				column = parentCell.getColumn()+1;				
			}
		}
		return column;
	}
	
	/** adds the given cell to the ruleBlockReference cells.	 */
	protected void addRuleBlockReferenceCell(CRS_RuleBlockReference ruleBlockReference, CRS_IGraphCell cell) {
		List cellList = (List) ruleBlockRefCells.get(ruleBlockReference);
		if (cellList == null) {
			cellList = new ArrayList();
			ruleBlockRefCells.put(ruleBlockReference, cellList);
		}
		cellList.add(cell);
	}

	
	/**
	 * Refreshes the selected rule element in the rules structure, e.g. the
	 * display name of the element
	 */
	@Override
	public void refreshSelectedRulesElement() {
		long startTime = System.currentTimeMillis();
		CRS_GraphElement selElem = null;
		CRS_RuleBlockReference ruleBlockReference = null;
		Object[] cells = getGraph().getSelectionCells();
		if (cells.length == 1) {
			CRS_GraphXCell cell = cells[0] instanceof CRS_GraphXCell ? (CRS_GraphXCell) cells[0] : null;
			if (cell != null) {
				selElem = cell.getCRSGraphElement();
				ruleBlockReference = cell.getRuleBlockReference();
			}
		}
		// With no single element cell selected, null is handled, which clears the element
		// selection.
		handleElementSelection(selElem, ruleBlockReference);
		refreshRulesUI();
		Globals.getTraceLog().println(256, "CRS_GraphXPanel.refreshSelectedRulesElement() - method took " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * Refreshs the rule graph
	 */
	@Override
	public void refreshRulesUI() {
		long startTime = System.currentTimeMillis();
		getGraphComponent().refresh();
		if (!isPreview) Globals.getTraceLog().println(256, "CRS_GraphXPanel.refreshRulesUI() - method took " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * Initializes the graph panels GUI. The graph is initialized if necessary
	 * and is displayed.
	 */
	@Override
	public void initialize() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// The graph component fills the whole panel and takes all extra space.
		gbl.setConstraints(getGraphComponent(), gbc);
		add(getGraphComponent());
	}

	/**
	 * Clears all rule elements from the rule display.
	 */
	@Override
	public void clearRules() {
		long startTime = System.currentTimeMillis();

		getGraph().getModel().beginUpdate();
		int cnt = 0;
		if (graph != null) {
			/* remove all elements recursively */
			for (CRS_GraphXCell cell : currentGraphCells.values()) {
				cnt += cell.removeFromGraph(graph).size();
			}
			refreshRulesUI();
		}

		// Both maps are cleared so old keys no longer resolve to cells already removed from the
		// graph.
		currentGraphCells.clear();
		ruleBlockRefCells.clear();
		getGraph().getModel().endUpdate();
		// Rule block clones are cleaned up only after the model update has ended.
		editor.getCurrentRulesData().cleanupRuleBlockClones();
		if (!isPreview) {
			Globals.getTraceLog().println(4, "CRS_GraphXPanel.clearRules() - removed " + cnt + " elements from graph"
					+ ", method took " + (System.currentTimeMillis() - startTime) + " ms");
			/* reset background event */
			List rbbs = new ArrayList();
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_RULE_STRUCTURE_UPDATED.intValue(), true, true, rbbs);
		}
	}
	
	/**
	 * Creates a new cell.
	 * @param parentCell the parent Cell
	 * @param graphElem the graphElement
	 * @param rbRef the rule block reference (if any)
	 * @param rowNumber the row number
	 * @param column the column
	 * @return the new cell
	 */
	private CRS_GraphXCell createCell(CRS_GraphXCell parentCell, CRS_GraphElement graphElem, CRS_RuleBlockReference rbRef, 
										int rowNumber, int column) {

		// Example: with horizontalTab 10, cellWidth 100 and column 2, x = 20 + 2 * 110 = 240, so
		// column 0 starts at 20.
		int x = 2 * horizontalTab + column * (cellWidth + horizontalTab);
		if (x == 0) {
			x = 2 * horizontalTab;
		}
		// Example: with row 3, cellHeight 40 and verticalTab 10, y = 3 * 50 = 150.
		int y = rowNumber * (cellHeight + verticalTab);

		return new CRS_GraphXCell(parentCell, graphElem, rbRef, rowNumber, column, x, y, cellWidth, cellHeight, horizontalTab, getCellStyle(graphElem));
	}	

	/**
	 * Returns the style for the given element.
	 * 
	 * @param graphElem the graph element
	 * @return the style
	 */
	protected String getCellStyle(CRS_GraphElement graphElem) {
		return stylesheetProvider.getCellStyle(graphElem, isPreview);
	}
	
	/**
	 * Returns the style for the given edge.
	 * 
	 * @param fromNode create from child node
	 * @return the style
	 */
	protected String getEdgeStyle(boolean fromNode) {
		return stylesheetProvider.getEdgeStyle(fromNode);
	}

	/**
	 * Returns the currently displayed graph, creates and initializes a new graph
	 * if necessary.
	 * 
	 * @return the graph
	 */
	@Override
	public CRS_GraphX getGraph() {
		// The graph is created lazily. The same listener instance is registered for both CHANGE
		// and SELECT events of the selection model.
		if (graph == null) {
			graph = new CRS_GraphX();
			graph.getSelectionModel().addListener(mxEvent.CHANGE, getGraphSelectionListener());
			graph.getSelectionModel().addListener(mxEvent.SELECT, getGraphSelectionListener());
			graph.setCellsMovable(true);
			graph.getSelectionModel().setSingleSelection(false);
			stylesheetProvider.addStylesheets(graph.getStylesheet());
		}
		return graph;
	}

	/**
	 * Returns the graph selection listener, creates a new listener if necessary.
	 * 
	 * @return the graph selection listener
	 */
	protected GraphSelectionListener getGraphSelectionListener() {
		if (graphSelectionListener == null) {
			graphSelectionListener = new GraphSelectionListener();
		}
		return graphSelectionListener;
	}

	private class GraphSelectionListener implements mxEventSource.mxIEventListener {

		/**
		 * Handles change events of the selection model and passes the
		 * selected element on to the element selection handling.
		 * 
		 * @param sender the event sender
		 * @param evt the event object
		 */
		@Override
		public void invoke(Object sender, mxEventObject evt) {
			CRS_GraphElement selectedCRSElem = null;
			CRS_RuleBlockReference ruleBlockReference = null;
			
			// Any selection model change is handled. A multi-selection or a non-element cell
			// passes null, null. The flag tells checkSelectionForMouseEvent not to handle the same
			// selection again.
			if (sender instanceof mxGraphSelectionModel) {
				Object[] cells = ((mxGraphSelectionModel) sender).getCells();
				if (cells.length == 1 && cells[0] instanceof CRS_GraphXCell) {
					CRS_GraphXCell cell = (CRS_GraphXCell) cells[0];
					Globals.getTraceLog().println(4, "CRS_GraphXPanel.GraphSelectionListener.invoke() [mxEvent.CHANGE] - cell selected: " + cell);
					selectedCRSElem = cell.getCRSGraphElement();
					ruleBlockReference = cell.getRuleBlockReference();
				}
				handleElementSelection(selectedCRSElem, ruleBlockReference);
				handledSelection = true;
			}
			else if (sender == this) {
			    if (evt.getName().equals(mxEvent.SELECT))  {
			        CRS_GraphXCell cell = (CRS_GraphXCell) getGraph().getSelectionCell();
                    Globals.getTraceLog().println(4, "CRS_GraphXPanel.GraphSelectionListener.invoke() [mxEvent.SELECT] - cell selected: " + cell);
                    if (cell != null) {
                        selectedCRSElem = cell.getCRSGraphElement();
                        ruleBlockReference = cell.getRuleBlockReference();
                    }
                    handleElementSelection(selectedCRSElem, ruleBlockReference);
                    handledSelection = true;
			    }
			}
		}
	}

	/**
	 * Returns the graph's component, creates and initializes a new graph component
	 * if necessary.
	 * 
	 * @return the graph's component
	 */
	protected mxGraphComponent getGraphComponent() {
		if (graphComponent == null) {
			graphComponent = new CRS_GraphXComponent(getGraph());
			graphComponent.setToolTips(true);
            graphComponent.setDragEnabled(false);
            graphComponent.setConnectable(false);
			// Scrolling moves 20 pixels per unit in both directions.
			graphComponent.getHorizontalScrollBar().setUnitIncrement(20);
			graphComponent.getVerticalScrollBar().setUnitIncrement(20);
			graphComponent.setDoubleBuffered(false);
			graphComponent.setTripleBuffered(false);
			graphComponent.addKeyListener(this);
            graphComponent.getViewport().setBackground(Color.white);
			graphComponent.zoomTo(currentZoomfactor, true);
            graphComponent.getGraphHandler().setMoveEnabled(true);
			
			/* add rubberband selection for multiselect */
			new mxRubberband(graphComponent);
		}
		
		return graphComponent;
	}

	/**
	 * @return the root element for this Panel
	 */
	@Override
	public CRS_GraphElement getRootElement() {
		return rootElement;
	}
	
	/**
	 * processes mouseClicked events on the graph. Expands selected element in case of doubleclick.
	 * @param e the mouse event
	 */
	public void processMouseClicked(MouseEvent e) {
		// On a double click on the start cell of an expanded rule block, the action targets the
		// reference, so the whole block collapses. Only Rule, Condition and RuleBlockReference are
		// toggled. A Result dumps the tree only in DebugMode.
		if (e.getClickCount() > 1) {
			if (getGraph().getSelectionCells().length == 1) { /* selection could be an edge instead of a cell if user doesn't hit the nodes exactly with mouse click */
				if (getGraph().getSelectionCell() instanceof CRS_GraphXCell) {
					CRS_GraphXCell selCell = (CRS_GraphXCell) getGraph().getSelectionCell();
					CRS_GraphElement actionElem = selCell.getCRSGraphElement();
					CRS_GraphElement actionRbReference = selCell.getRuleBlockReference();
					if (actionElem.isStartOfRuleBlock() && actionElem.isExpanded()) {
						actionElem = actionRbReference;
						actionRbReference = null;
					}
					if (actionElem instanceof CRS_Rule || actionElem instanceof CRS_Condition || actionElem instanceof CRS_RuleBlockReference) {
						new CRS_ExpandAction(actionElem, actionRbReference).actionPerformed(null);
						Globals.getTraceLog().println(4, "CRS_GraphXPanel.processMouseClicked() - cell " + selCell + ", expanded=" + actionElem.isExpanded());
					}
					else if (actionElem instanceof CRS_Result) {
						if (((Boolean) (Admin_MainWindow.getACInstance().getWorkspace().ph.getPropertyDef("DebugMode", 0, null, Globals.RSC_CUSTOM, Boolean.FALSE)))
								.booleanValue()) {
							CRS_Helper.dumpTree(null);
						}
					}
				}
			}
		}
	}

	/**
	 * processes mousePressed events on the graph. Selected element is
	 * handled, and a possibly edit control handled again if expected. 
	 * @param evt the mouse event
	 */
	public void checkSelectionForMouseEvent(MouseEvent evt) {
		// The selection is accepted only if the selected cell is the one under the mouse.
		// Otherwise it is cleared and null is handled, so an edit is not applied to the wrong
		// cell.
		if ((evt.getSource() instanceof mxGraphComponent.mxGraphControl || evt.getSource() instanceof JScrollPane) && getGraph().getSelectionCell() instanceof CRS_GraphXCell) {
			Object[] cells = getGraph().getSelectionCells();
			CRS_GraphElement selectedCRSElem = null;
			CRS_RuleBlockReference selectedRuleBlockReference = null;
			if (cells.length == 1) {
				CRS_GraphXCell cell = (CRS_GraphXCell) cells[0];
				if (cell != null) {
					/* check if we really meant to select this cell by detecting the cell that is underneath mouse event */
					if (getGraphComponent().getCellAt(evt.getX(), evt.getY()) == cell) {
						selectedCRSElem = cell.getCRSGraphElement();
						selectedRuleBlockReference = cell.getRuleBlockReference();
					}
					else {
						/* reset selection to avoid that we handle edit as if we selected the cell under cursor */
						getGraph().setSelectionCell(null);
					}
				}
			}
			else if (cells.length > 1) { /* check if cell under mouse event is contained in selection; if not, reset selection */
				mxCell currentCellAtMouse = (mxCell) getGraphComponent().getCellAt(evt.getX(), evt.getY());
				boolean currentCellIsInSelection = false;
				if (currentCellAtMouse != null) {
					for (int i = 0; i < cells.length; i++) {
						if (currentCellAtMouse == cells[i]) {
							currentCellIsInSelection = true;
							break;
						}
					}
				}
				if (!currentCellIsInSelection) {
					/* reset selection to avoid that we handle edit as if we selected the cell under cursor */
					getGraph().setSelectionCell(null);
				}					
			}
			// The flag is consumed once per mouse event, so the next selection is handled either
			// by the listener or here, never by both.
			if (handledSelection) {
			    handledSelection = false; /* selection was handled by listener - just reset flag to handle next element selection */
			}
			else { /* selection was not handled -> handle now */
			    handleElementSelection(selectedCRSElem, selectedRuleBlockReference);
			}
		}
	}

	/**
	 * Displays a popup menu. The menu depends on the selected element type.
	 * 
	 * @param evt the mouse event
	 */
	public void maybeShowPopup(MouseEvent evt) {
		// A menu opens on a right click or the platform popup trigger, and only from the graph
		// control or its scroll pane. Several selected cells get the multiselect menu. A single
		// cell gets a menu by element type, and other types get none.
		if ((evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) && (evt.getSource() instanceof mxGraphComponent.mxGraphControl|| evt.getSource() instanceof JScrollPane)) {
			Object[] cells = getGraph().getSelectionCells();
			if (cells.length > 0) {
				if (cells.length > 1) {
					checkMultiSelectActions(getSelectedCells());
					multiselectPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
				}
				else {
					CRS_GraphXCell cell = cells[0] instanceof CRS_GraphXCell ? (CRS_GraphXCell) cells[0] : null;
					CRS_GraphElement crsElem = null;
					if (cell != null) {
						crsElem = cell.getCRSGraphElement();
					}
					
					if (crsElem instanceof CRS_Condition || crsElem instanceof CRS_Decision || crsElem instanceof CRS_Result) {
						elementPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
					}
					
					else if (crsElem instanceof CRS_Rule) {
						rulePopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
					}
					
					else if (crsElem instanceof CRS_RuleBlockReference) {
						ruleBlockRefPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
					}
				}
			}
		}
	}
	
	/**
	 * Returns the selected {@link CRS_GraphElement}.
	 * @return the selected graph element, null if no element selected
	 */
	@Override
	public CRS_GraphElement getSelectedElement() {
		// With several cells selected, this returns the element of the first one.
		CRS_GraphElement aktuellerElement = null;
		Object[] cells = getGraph().getSelectionCells();
		if (cells.length > 0) {
			CRS_GraphXCell cell = cells[0] instanceof CRS_GraphXCell ? (CRS_GraphXCell) cells[0] : null;
			if (cell != null) {
				aktuellerElement = cell.getCRSGraphElement();
			}
		}
		return aktuellerElement;
	}
	
	/**
	 * Returns the selected ruleBlockReference
	 * @return the selected rule block reference, null if none selected
	 */
    @Override
    public CRS_RuleBlockReference getSelectedRuleBlockReference() {
        CRS_RuleBlockReference rbRef = null;
        Object[] cells = getGraph().getSelectionCells();
        if (cells.length > 0) {
            CRS_GraphXCell cell = (CRS_GraphXCell) cells[0];
            if (cell != null) {
                rbRef = cell.getRuleBlockReference();
            }
        }
        return rbRef;
    }
    
    /**
     * Scrolls the given object in the rule display panel to visible.
     * @param element the element to scroll
     * @param ruleBlockReference the rule block reference of the element (if any)
     * @param centerScroll scroll to center
     */
    @Override
    public void scrollCellToVisible(CRS_GraphElement element, CRS_RuleBlockReference ruleBlockReference, boolean centerScroll) {
        if (element != null) {
            CRS_GraphXCell graphCell = getGraphCell(element, ruleBlockReference);
            if (graphCell != null) {
                graphComponent.scrollCellToVisible(graphCell, centerScroll);
            }
        }
    }
    
	/**
	 * Sets the selected object to the given element. No action if the parameter
	 * is null
	 * 
	 * @param element the element to set as selected
	 * @param ruleBlockReference the rule block reference of the element (if any)
	 */
	@Override
	public void setSelectedElement(CRS_GraphElement element, CRS_RuleBlockReference ruleBlockReference) {
		if (element != null) {
			// Links never get a cell (see isNewNodeRequired), so the first child is selected
			// instead. This needs the link to have at least one child.
			if (element instanceof CRS_Link) {
				 /* links are not found in currentGraphCells and thus can't be selected directly - switch to selection of child instead */
				element = (CRS_GraphElement) (element.getChildren().get(0));
			}

              /* if the cell is already selected, a "select" event is fired explicitly */
            CRS_GraphXCell newCell = getGraphCell(element, ruleBlockReference);
            if (newCell != null) {
                boolean noEventFired = false;
			    // This check has to happen before setSelectionCell, because afterwards the cell is
			    // always the selected one.
			    if (graph.getSelectionCell() == newCell) {
                    noEventFired = true;
                }
                graph.setSelectionCell(newCell);
                if (noEventFired) {
				    mxEventObject mxObj = new mxEventObject(mxEvent.SELECT);
				    graph.fireEvent(mxObj, this);
				}
                graphComponent.scrollCellToVisible(newCell, true);
            }
			else {
			    // Unchanged elements missing from the graph clear the selection silently. Any
			    // other element clears it and is also logged at level 2.
			    if (element.getModification() == CRS_Element.STATE_UNCHANGED) { /* clear selection without a trace message */
                    handleElementSelection(null, null);
                }
				else {
					Globals.getTraceLog().println(2,	"CRS_GraphXPanel.setSelectedElement() - element not found in current graph:" + element.toTechnicalString());
					handleElementSelection(null, null);
				}
			}
		}
	}

	/**
	 * Scrolls the given rectangle in the rule display panel to visible.
	 * @param rect the rectangle to scroll
	 */
	@Override
    public void scrollRectangleToVisible(Rectangle rect) {
        getGraphComponent().getGraphControl().scrollRectToVisible(rect);
    }

	/**
	 * Updates the style of the given element.
	 * @param graphElem the cell to update
	 * @param ruleBlockReference the rule block reference of the element (if any)
	 */
	@Override
	public void updateStyle(CRS_GraphElement graphElem, CRS_RuleBlockReference ruleBlockReference) {
		CRS_GraphXCell graphCell = getGraphCell(graphElem, ruleBlockReference);
		if (graphCell != null) {
			graphCell.setStyle(getCellStyle(graphElem));
		}
	}

	@Override
	public void updateStyle(CRS_GraphElement graphElem, CRS_RuleBlockReference ruleBlockReference, boolean recursive) {
		updateStyle(graphElem, ruleBlockReference);
		if (recursive) {
		    // Below a reference, its children are looked up with that reference as key context.
		    // The reference's own cell is still looked up with the outer reference.
		    if (graphElem instanceof CRS_RuleBlockReference) {
                ruleBlockReference = (CRS_RuleBlockReference) graphElem;
            }

		    for (CRS_GraphElement child : graphElem.getChildren()) {
				updateStyle(child, ruleBlockReference, true);
			}
		}
	}

	/**
	 * Updates the graph component with the current zoomfactor.
	 */
	@Override
	public void updateZoomfactor() {
		// The zoom is applied first. The scroll is queued so that it uses the new scale.
		getGraphComponent().zoomTo(currentZoomfactor, true);

		/* scroll to the selection after the zoom has been processed in the swing event thread */
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CRS_GraphElement sel = getSelectedElement();
                CRS_RuleBlockReference ruleBlockReference = getSelectedRuleBlockReference();
                scrollCellToVisible(sel, ruleBlockReference, true);
            }
        });
	}

	/**
	 * Requests focus for the graph component
	 */
	@Override
	public boolean requestFocusInWindow() {
		return getGraphComponent().requestFocusInWindow();
	}

	/** cancels drag and drop operation in progress. */
	@Override
	public void cancelDragAndDrop() {
		// Preview panels skip cancelling. The graph handler must be a CRS_GraphXHandler.
		if (!isPreview) {
			((CRS_GraphXHandler)getGraphComponent().getGraphHandler()).cancelDragAndDrop();
		}
	}
	
	/**
	 * Returns the list of cells that are selected.
	 * @return the list of cells which are currently selected
	 */
	@Override
	public List<CRS_IGraphCell> getSelectedCells() {
		List<CRS_IGraphCell> selCells = new ArrayList<CRS_IGraphCell>();
		Object[] cells = getGraph().getSelectionCells(); 
		for (int i=0; i< cells.length; i++) {
			if (cells[i] instanceof CRS_IGraphCell) {
				selCells.add((CRS_IGraphCell) cells[i]);
			}
		}
		return selCells;
	}
	
	/**
	 * Adds a CRS_GraphElement-CRS_GraphXCell key/value pair to the currentGraphElements list.
	 * @param graphElem the graphElement that serves as key
	 * @param graphCell the graphCell used as value
	 */
    protected void addGraphCell(CRS_GraphElement graphElem, CRS_GraphXCell graphCell) {
        // The key uses the cell's own reference, which must match the reference given later to
        // getGraphCell.
        String key = getKeyInCurrentGraphCells(graphElem, graphCell.getRuleBlockReference());
        currentGraphCells.put(key, graphCell);
    }

    /**
     * Performs a lookup on currentGraphElements to find the value for a graphElement key.
     * @param graphElem, the key as a CRS_GraphElement
     * @param ruleBlockReference the rule block reference of the element (if any)
     * @return the GraphXCell or null if graphElement is not found
     */
    public CRS_GraphXCell getGraphCell(CRS_GraphElement graphElem, CRS_RuleBlockReference ruleBlockReference) {
        return currentGraphCells.get(getKeyInCurrentGraphCells(graphElem, ruleBlockReference));
    }
	
    private String getKeyInCurrentGraphCells(CRS_GraphElement graphElem, CRS_RuleBlockReference ruleBlockReference) {
        // Key format: an element with id 42 gives "42", or "42,7" inside reference 7. The same
        // rule block element shown under two references therefore gets two separate cells.
        // addGraphCell and getGraphCell must build keys the same way.
        return ruleBlockReference == null ? String.valueOf(graphElem.getId()) : graphElem.getId() + "," + ruleBlockReference.getId();
    }
}
