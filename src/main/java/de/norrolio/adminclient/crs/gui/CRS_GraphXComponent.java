package de.norrolio.adminclient.crs.gui;

import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Specialized JGraph component that paints additional objects in its background. 
 */
public class CRS_GraphXComponent extends mxGraphComponent implements IAdminEventListener
{
	private List<CRS_IPaintable> paintableObjects = null;
	
	public CRS_GraphXComponent(mxGraph graph)
	{
		super(graph);

		this.paintableObjects = new ArrayList<CRS_IPaintable>();
		
		// Registered for the whole lifetime of the component; the listener is never removed in
		// this class.
		EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_RULE_STRUCTURE_UPDATED.intValue(), this, false);
	}
	
	@Override
	protected mxGraphHandler createGraphHandler()
	{
		return new CRS_GraphXHandler(this);
	}	
	
	@Override
	protected TransferHandler createTransferHandler()
	{
		return new CRS_GraphXTransferHandler();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected void paintBackground(Graphics g)
	{
		// Paint the additional paintable objects first
		for (CRS_IPaintable paintableObject : this.paintableObjects)
		{
			// Objects painted before the base background, so the base call may paint over them.
			paintableObject.paint(g);
		}

		// Last call the parent method to keep the functionality.
		super.paintBackground(g);
	}
	
	@Override
	public void adminEventChanged(AdminEvent evt)
	{
		// Only a successful structure update replaces the list, and the previous objects are
		// dropped.
		if ((evt.getEventId() == EAdmin_EventId.CRS_RULE_STRUCTURE_UPDATED.intValue()) && evt.getState())
		{
			// the event parameter holds the objects to paint
			this.paintableObjects = (List<CRS_IPaintable>)evt.getParameter();
		}
	}
}
