package de.norrolio.adminclient.crs.gui;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

public class CRS_GraphXEdge extends mxCell
{
	/**
	 * Source and target are kept in these fields, not set on the mxCell, so the cell is no
	 * connected edge until addToGraph.
	 */
	private Object source = null;
	private Object target = null;
	
	/**
	 * Sets the type, parent, style, source and target of the current edge.
	 * 
	 * @param parent
	 * @param source Can be a {@link CRS_GraphXPort} or a {@link CRS_GraphXCell}.
	 * @param target Can be a {@link CRS_GraphXPort} or a {@link CRS_GraphXCell}.
	 * @param straight Whether the edge is drawn straight.
	 */
	public CRS_GraphXEdge(CRS_GraphXCell parent, Object source, Object target, boolean straight)
	{
		super.setParent(parent);

		super.setEdge(true);
		super.setVertex(false);
		
		super.setStyle(CRS_StylesheetProvider.getEdgeStyle(straight));

		this.source = source;
		this.target = target;
	}

	/**
	 * Adds the current edge to the specified {@link mxGraph}.
	 * 
	 * @param graph The graph to add the edge to.
	 * @return A instance of {@link mxCell} representing the newly added edge.
	 */
	public mxCell addToGraph(mxGraph graph)
	{
		// insertEdge creates a new cell from the stored values; this object itself is never added
		// to the graph, so the returned cell is a different object.
		return (mxCell) graph.insertEdge(
				super.getParent(), 
				null, 
				null, 
				this.source,
				this.target,
				super.getStyle());
	}
}
