/*
 * A reset point has a name, a queue to route from and an ordered list of queues kept from
 * deletion. Setters and the add and remove methods mark it modified, clone marks the copy
 * unchanged, and update marks it new. The list starts empty, and compareWith relies on the queues'
 * own compareWith and on list order.
 */
package de.norrolio.adminclient.crs.businessmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents one reset point.
 *
 */
public class CRS_ResetPoint extends CRS_Element
{
	public CRS_ResetPoint( CRS_ElementIdGenerator idGenerator )
	{
		super( idGenerator );
		this.doNotDelete = new ArrayList<CRS_Queue>();
	}
	
	public CRS_ResetPoint( CRS_ElementIdGenerator idGenerator, String name )
	{
		this( idGenerator );
		this.name = name;
	}
	
	public void addDoNotDeleteItem( CRS_Queue queue )
	{
		this.doNotDelete.add( queue );
		// Duplicates are allowed, and removeDoNotDeleteItem drops only the first entry that the
		// queue's equals matches.
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public void removeDoNotDeleteItem( CRS_Queue queue )
	{
		this.doNotDelete.remove( queue );
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public List<CRS_Queue> getDoNotDeleteList()
	{
		return this.doNotDelete;
	}
	
	public void setDoNotDeleteList( List<CRS_Queue> doNotDelete )
	{
		this.doNotDelete = doNotDelete;
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName( String name )
	{
		this.name = name;
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public CRS_Queue getRouteFrom()
	{
		return this.routeFrom;
	}
	
	public void setRouteFrom( CRS_Queue queue )
	{
		this.routeFrom = queue;
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public Object clone()
	{
		final CRS_ResetPoint pClone = new CRS_ResetPoint( this.idGenerator, this.name );
		pClone.setId( this.getId() );
		pClone.setRouteFrom( this.getRouteFrom() );
		// The list must be an ArrayList or the cast fails; its clone is shallow, so both reset
		// points hold the same queue objects, and routeFrom is shared too.
		pClone.setDoNotDeleteList( (List<CRS_Queue>)((ArrayList<CRS_Queue>)this.getDoNotDeleteList()).clone() );
		// Set after the setters, which each mark the clone modified.
		pClone.setModification( CRS_Element.STATE_UNCHANGED );
		return pClone;
	}
	
	public void update( CRS_Element toUpdate )
	{
		if( toUpdate instanceof CRS_ResetPoint )
		{
			CRS_ResetPoint pUpdate = (CRS_ResetPoint)toUpdate;
			this.setName( pUpdate.getName() );
			this.setRouteFrom( pUpdate.getRouteFrom() );
			// The source's list object itself is taken over, so later changes to either list show
			// in both.
			this.setDoNotDeleteList( pUpdate.getDoNotDeleteList() );
			this.setModification( CRS_Element.STATE_NEW );
		}
	}
	
	public String toString()
	{
		return this.name;
	}
	
	public String getDoNotDeleteListAsString()
	{
		StringBuffer result = new StringBuffer();
		for( int i = 0; i < doNotDelete.size(); i++ )
		{
			if( i>0 )
			{
				result.append(", ");
			}
			// Each queue prints as "number - name", giving for example "1 - In, 2 - Out".
			result.append((CRS_Queue)doNotDelete.get(i));
		}
		return result.toString();
	}
	
	public boolean compareWith( CRS_Element toCompare )
	{
		if( toCompare instanceof CRS_ResetPoint )
		{
			boolean isEqual = true;
			CRS_ResetPoint point = (CRS_ResetPoint)toCompare;
			isEqual = this.getName().equals( point.getName() );
			if( point.getRouteFrom() != null && this.getRouteFrom() != null )
				isEqual = isEqual && point.getRouteFrom().compareWith( this.getRouteFrom() );
			else if( point.getRouteFrom() == null && this.getRouteFrom() == null)
				isEqual = isEqual && true;
			else
				isEqual = false;
			// Queues are compared in pairs in list order, so [A, B] and [B, A] differ; the loop
			// returns at the first mismatch.
			if( point.getDoNotDeleteList().size() == this.getDoNotDeleteList().size() )
			{
				for( int i = 0; i < point.getDoNotDeleteList().size(); i++ )
				{
					CRS_Queue origQueue = (CRS_Queue)point.getDoNotDeleteList().get( i );
					CRS_Queue newQueue = (CRS_Queue)this.getDoNotDeleteList().get( i );
					isEqual = isEqual && origQueue.compareWith( newQueue );
					if( !isEqual )
						return isEqual;
				}
			}
			else
				isEqual = false;

			return isEqual;
		}
		else
			return false;
	}
	
	private String name = null;
	
	/** reset point delete all cards up to that point in the workflow  */
	private CRS_Queue routeFrom = null;
	
	/**
	 * list of queues which shall not deleted up to that point in the workflow
	 */
	private List<CRS_Queue> doNotDelete = null;
}
