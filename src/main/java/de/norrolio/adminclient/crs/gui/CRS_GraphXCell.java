package de.norrolio.adminclient.crs.gui;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.view.mxGraph;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;

import java.util.ArrayList;
import java.util.List;

public class CRS_GraphXCell extends mxCell implements CRS_IGraphCell
{
	private int row = 0;
	private int column = 0;
	private int horizontalTab = 0;
	private CRS_GraphElement crsElement = null;
	private CRS_RuleBlockReference ruleBlockReference = null;
	private mxCell leftPort = null;
	private mxCell rightPort = null;
	private List<mxCell> ports = null;
	private List<CRS_GraphXEdge> edges = null;
	private CRS_GraphXCell parentGraphXCell = null;

	/**
	 * Port coordinates, fixed once by initPortPosition from the constructor geometry; they do not
	 * follow later moves or resizes of this cell.
	 */
	private int rightPortX, portY, rightSideX, sideY, leftSideX, leftPortX;

	/**
	 * 
	 * @param parent
	 * @param crsElement
	 * @param ruleBlockReference
	 * @param row
	 * @param column
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 * @param horizontalTab
	 * @param style The style name for this cell
	 */
	public CRS_GraphXCell(CRS_GraphXCell parent, 
					CRS_GraphElement crsElement, 
					CRS_RuleBlockReference ruleBlockReference,
					int row, 
					int column, 
					int xPos, 
					int yPos, 
					int width, 
					int height, 
					int horizontalTab,
					String style)
	{
		// These fields must be set before initialize() runs, since port placement and the parent
		// edge read them.
		this.crsElement = crsElement;
		this.ruleBlockReference = ruleBlockReference;
		this.row = row;
		this.column = column;
		this.horizontalTab = horizontalTab;
		
		// Kept separately from the mxCell parent so getScaledCopy can pass the same parent to the
		// copy.
		this.parentGraphXCell = parent;
		
		this.ports = new ArrayList<mxCell>();
		this.edges = new ArrayList<CRS_GraphXEdge>();
		
		// TODO: Handle horizontalTab on position?
		super.setParent(parent);
		super.setStyle(style);
		super.setGeometry(new mxGeometry(xPos, yPos, width, height));
		super.setVertex(true);

		// instead of overwriting "toString" we store the CRS-Element as value
		super.setValue(crsElement);
		
		// Must run after setGeometry: port positions are read from the geometry. crsElement must
		// not be null here, or initialize throws on isExpanded().
		initialize();	
	}
	
	@Override
	public int getColumn()
	{
		return this.column;
	}

	@Override
	public int getRow()
	{
		return this.row;
	}

	@Override
	public int getXPos()
	{
		return (int)super.getGeometry().getX();
	}

	@Override
	public int getYPos()
	{
		return (int)super.getGeometry().getY();
	}

	@Override
	public int getWidth()
	{
		return (int)super.getGeometry().getWidth();
	}

	@Override
	public int getHeight()
	{
		return (int)super.getGeometry().getHeight();
	}

	public CRS_GraphXCell getParentCell()
	{
		// Throws ClassCastException if the mxCell parent was replaced by a cell of another type.
		return (CRS_GraphXCell)super.getParent();
	}

	@Override
	public CRS_GraphElement getCRSGraphElement()
	{
		return this.crsElement;
	}

	@Override
	public CRS_RuleBlockReference getRuleBlockReference()
	{
		return this.ruleBlockReference;
	}

	@Override
	public String toString()
	{
		if (this.crsElement != null)
		{
			return this.crsElement.toTechnicalString();
		}

		return super.toString();
	}

	/**
	 * Adds the ports, the edges and the current cell to the specified graph.
	 * 
	 * @param graph The graph to add the cells to.
	 * @return A list of cells representing the modified cells.
	 */
	public List<mxCell> addAllToGraph(mxGraph graph)
	{
		List<mxCell> modifiedCells = new ArrayList<mxCell>();

		// Insert ports first to ensure they are on top in the JGraph graph hierarchy model 
		graph.addCells(this.ports.toArray());
		modifiedCells.addAll(ports);


		// Then add the edges since are needed by the ports
		for(CRS_GraphXEdge edge : this.edges)
		{
			edge.addToGraph(graph);
			modifiedCells.add(edge);
			
		}
		
		// Last insert this cell
		modifiedCells.add((mxCell)graph.addCell(this));
		
		return modifiedCells;
	}

	/**
	 * Adds the current cell to the specified graph using the graph.addCell(Object) method.
	 * 
	 * @param graph The graph to add the cell to.
	 * @return A list of cells representing the modified cells.
	 */
	public List<mxCell> addToGraph(mxGraph graph)
	{
		List<mxCell> modifiedCells = new ArrayList<mxCell>();
	
		modifiedCells.add((mxCell)graph.addCell(this));
		
		return modifiedCells;
	}
	
	/**
	 * Removes the current cell and all its child cells from the specified graph using the {@link com.mxgraph.view.mxGraph #removeCells(Object[])} method.
	 * 
	 * @param graph The graph to remove the current cell an all its child cells from.
	 * @return A list of cells representing the modified cells.
	 */
	public List<mxCell> removeFromGraph(mxGraph graph)
	{
		List<mxCell> modifiedCells = new ArrayList<mxCell>();
		
		modifiedCells.add(this);
		modifiedCells.addAll(ports);
		modifiedCells.addAll(edges);
		
		graph.removeCells(modifiedCells.toArray(),true);
		
		ports.clear();
		edges.clear();
		
		return modifiedCells;
	}

	/**
	 * @return A new cell with the same attributes as this cell whose position and size
	 *         are multiplied by the specified scale.
	 */
	@Override
	public CRS_IGraphCell getScaledCopy(double scale)
	{
		// Each coordinate is rounded separately, e.g. x=15, width=25 at scale 0.5 gives x=8,
		// width=13 instead of the exact 7.5 and 12.5. The copy gets fresh ports and edges from its
		// own constructor.
		CRS_IGraphCell clone =  new CRS_GraphXCell(parentGraphXCell, 
				this.crsElement, 
				this.ruleBlockReference, 
				this.row,
				this.column,
				(int)Math.round(this.getXPos() * scale), 
				(int)Math.round(this.getYPos() * scale),
				(int)Math.round(this.getWidth() * scale), 
				(int)Math.round(this.getHeight() * scale), 
				this.horizontalTab,
				super.style);
		
		return clone;
	}
	

	
	/**
	 * Initializes the graph cell with ports.
	 * Each port cell is paired with a "sub port cell" at the side of this cell, and each pair
	 * is connected by an edge.
	 * A cell with a parent is connected by an edge from the parent's right port to its own left port.
	 * If the CRSGraphElement corresponding to this class is not set to expanded, the right port
	 * is created right away with a bent connecting edge.
	 */
	private void initialize()
	{
		// A cell without a parent is treated as the root and gets no left port or parent edge.
		boolean isRootVertex = (this.parentGraphXCell == null);
		
		// calculate the positions for the ports of the cell
		this.initPortPosition(isRootVertex);
		
		// no need to connect a root vertex
		if (!isRootVertex)
		{
			// connect each node with its parent by creating an edge between parent's right port and this cell's left port
			this.createEdge(getParentCell().getRightPort(),
							this.getLeftPort(),
							true);
		}
		
		// if the CRSGraphElement is not expanded create the right port with a bent edge
		if (!crsElement.isExpanded())
		{
			// Only a collapsed element gets its right port up front, with a bent edge; an expanded
			// one gets it with a straight edge when its first child is created.
			this.getRightPort(false);
		}
	}

	/**
	 * Calculates the port positions for left and right port
	 * @param isRootVertex True if this cell is the root vertex (the one and only without parent).
	 */
	private void initPortPosition(boolean isRootVertex)
    {
		if (isRootVertex)
		{
			// The root's right port sits a fifth of the way along and below the cell, e.g. x=100,
			// width=50, height=20, y=0, tab=10 gives rightSideX=110, sideY=20, portY=25.
			this.rightSideX = this.getXPos() + (this.getWidth() / 5);
			this.rightPortX = this.rightSideX;
			this.sideY = this.getYPos() + this.getHeight();
			this.portY = this.sideY + (this.horizontalTab / 2);
		}
		else
		{
			// the horizontalTab is divided so that the edges in the middle don't intersect
			this.leftSideX = this.getXPos();
			this.rightSideX = this.leftSideX + this.getWidth();
			// Integer division: an odd horizontalTab such as 7 moves each port only 3 units away.
			this.leftPortX = this.leftSideX - (this.horizontalTab / 2);
			this.rightPortX = this.rightSideX + (this.horizontalTab / 2);
			this.sideY = this.getYPos() + (this.getHeight() / 2);
			this.portY = this.sideY;
		}
    }
	
	/**
	 * @return The left port of the CRS_Cell. If no left port is yet defined, this is the
	 * place where it will be created.
	 */
	private mxCell getLeftPort()
	{
		if (this.leftPort == null)
		{
			// Ports are created lazily, so repeated calls return the same port and never add a
			// second edge pair.
			this.leftPort = this.createPort(this,
											new mxGeometry(leftPortX, portY, 0, 0));

			
			// also create an edge for connecting with the parent node
			CRS_GraphXPort leftSubPort = this.createPort(this,
										                 new mxGeometry(leftSideX, sideY, 0, 0));
			
			// The outer port and the sub port on the cell's left side are joined so that the edge
			// from the parent appears to reach the cell border.
			this.createEdge(this.leftPort,
							leftSubPort,
			                true);
		}	
		
		return this.leftPort;
	}
	
	/**
	 * Creates the right port. If no right port is yet define, this is the place where it will be created.
	 * 
	 * @param straightEdge Specifies whether the connecting edge between left and right port should be
	 * a straight connection or a bent one.
	 */
	private mxCell getRightPort(boolean straightEdge)
	{
		if (this.rightPort == null)
		{
			// The rightPortX and portY fields must already be set by initPortPosition, or the port
			// is placed at 0,0.
			this.rightPort = this.createPort(this, new mxGeometry(rightPortX, portY, 0, 0));
			
			CRS_GraphXPort rightSubPort = this.createPort(this, new mxGeometry(rightSideX, sideY, 0, 0));
			
			this.createEdge(rightSubPort,
							this.rightPort,
							straightEdge);
		}
		
		return this.rightPort;
	}

	/**
	 * @see #getRightPort(boolean)
	 */
	private mxCell getRightPort()
	{
		return this.getRightPort(true);
	}
	
	/**
	 * Creates a port and adds it to the port collection.
	 * @param parent
	 * @param geometry
	 * @return The created port.
	 */
	private CRS_GraphXPort createPort(CRS_GraphXCell parent, mxGeometry geometry)
	{
		// create the port
		CRS_GraphXPort port = new CRS_GraphXPort();
		
		// set parent cell and position
		port.setParent(parent);
		port.setGeometry(geometry);

		port.setVertex(true);
		// The "PORT" style name must exist in the stylesheet used by the graph.
		port.setStyle("PORT");
		
		// add it to the port collection
		this.ports.add(port);
		
		return port;
	}
	
	/**
	 * Creates an edge between the specified source and target port.
	 * The edge style depends on whether a straight edge is requested.
	 * The created edge is added to the edge collection.
	 * 
	 * @param source
	 * @param target
	 * @param straightEdge
	 */
	private void createEdge(mxCell source,
							mxCell target,
							boolean straightEdge)
	{
		 // The edge is only recorded here; it joins the graph when addAllToGraph calls addToGraph
		 // on it.
		 CRS_GraphXEdge edge = new CRS_GraphXEdge(this, source, target, straightEdge);

		 //Add edge to edge collection
		 this.edges.add(edge);
	}

}
