/*
 * Describes where a dragged element is dropped: the graph cell hit, the region of that cell, the
 * bounds of the drop preview and, optionally, the kind of transferable and the keys held when the
 * drag began. All values are fixed in the constructor and only read back.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.crs.gui.CRS_IGraphCell;
import de.norrolio.adminclient.crs.gui.CRS_TransferableElement;

import java.awt.Rectangle;
import java.util.List;

public class CRS_MovedElementParameter
{
	public static enum TARGET_REGION
	{
		NORTH,
		SOUTH,
		WEST,
		EAST,
		NORTHWEST, 
		NORTHEAST,
		SOUTHWEST,
		SOUTHEAST,
		FIT
	}
	
	public CRS_MovedElementParameter( CRS_IGraphCell target, TARGET_REGION region, Rectangle targetBounds )
	{
		// The short form leaves the transferable type and the pressed keys null.
		this( target, region, targetBounds, null, null );
	}
	
	public CRS_MovedElementParameter( CRS_IGraphCell target, TARGET_REGION region, Rectangle targetBounds, 
			                          CRS_TransferableElement.TRANSFERABLE_TYPE type, List<Integer> pressedKeys )
	{
		this.targetCell = target;
		this.targetRegion = region;
		this.previewBounds = targetBounds;
		this.transferableType = type;
		this.initialPressedKeys = pressedKeys;
	}
	
	public CRS_IGraphCell getTargetCell()
	{
		return this.targetCell;
	}
	
	public TARGET_REGION getTargetRegion()
	{
		return this.targetRegion;
	}
	
	public Rectangle getPreviewBounds()
	{
		return this.previewBounds;
	}
	
	public CRS_TransferableElement.TRANSFERABLE_TYPE getTransferableType()
	{
		return this.transferableType;
	}
	
	public boolean wasInitialKeyPressed( int keyCode )
	{
		// A null key list counts as no key pressed; the int code is boxed, so contains matches
		// list entries by value.
		return this.initialPressedKeys != null && this.initialPressedKeys.contains( keyCode );
	}
	
	public List<Integer> getInitialPressedKeys()
	{
		return this.initialPressedKeys;
	}
	
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append( "targetElement=" + (this.targetCell == null ? "null" : this.targetCell.getCRSGraphElement().toTechnicalString()) );
		result.append( ", targetRegion="  + this.targetRegion );
		// previewBounds must be non-null here, or a NullPointerException is thrown; a missing
		// transferable type prints as null.
		result.append( ", previewBounds=" + this.previewBounds.toString() );
		result.append( ", transferableType=" + this.transferableType );
		return result.toString();
	}
	
	private CRS_IGraphCell targetCell = null;
	private TARGET_REGION targetRegion = TARGET_REGION.FIT;
	private Rectangle previewBounds = null;
	private CRS_TransferableElement.TRANSFERABLE_TYPE transferableType = null;
	private List<Integer> initialPressedKeys = null;
}
