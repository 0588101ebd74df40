/*
 * A link is a graph element that carries only an and/or path flag and an expanded flag, and it
 * starts expanded. clone keeps the id and copy does not; both carry over only the path flag, so
 * the new link is expanded whatever the source's state.
 */
package de.norrolio.adminclient.crs.businessmodel;

public class CRS_Link extends CRS_GraphElement
{
	public CRS_Link( CRS_ElementIdGenerator idGenerator, boolean isAndGroup )
	{
		super( idGenerator, isAndGroup );
		this.setExpanded( true );
	}
	
	public Object copy()
	{
		return this.clone( true );
	}
	
	public Object clone()
	{
		return this.clone( false );
	}
	
	private Object clone( boolean skipId )
	{
		final CRS_Link link = new CRS_Link( this.idGenerator, this.isAndPath() );
		if( !skipId )
			link.setId( this.getId() );
		return link;
	}
	
	public String toString()
	{
		return "CRS_Link";
	}

	/**
	 * @see de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement#toTechnicalString()
	 */
	public String toTechnicalString()
	{
		StringBuffer template = new StringBuffer( "CRS_Link[ " );
		template.append( super.toTechnicalString() );
		template.append( ", isAndPath="  + this.isAndPath() );
		template.append( " ]" );
		return template.toString();
	}
	
	public void update( CRS_Element toUpdate )
	{
		if( toUpdate instanceof CRS_Link )
		{
			final CRS_Link link = (CRS_Link)toUpdate;
			// Only the two flags are taken over; the id is left unchanged, and any other element
			// type is ignored.
			this.setAndPath( link.isAndPath() );
			this.setExpanded( link.isExpanded() );
		}
	}
	
	public boolean compareWith( CRS_Element toCompare )
	{
		boolean isEqual = false;
		if( toCompare instanceof CRS_Link )
		{
			final CRS_Link link =(CRS_Link)toCompare;
			isEqual = this.isAndPath() == link.isAndPath() && this.isExpanded() == link.isExpanded();
		}
		return isEqual;
	}
}
