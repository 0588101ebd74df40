/*
 * A graph element with no data and its own id generator built from 0; clone and copy make new
 * instances, update does nothing, and compareWith is always false.
 */
package de.norrolio.adminclient.crs.businessmodel;

public class CRS_ReferenceVLink extends CRS_GraphElement
{
	public CRS_ReferenceVLink()
	{
		super( new CRS_ElementIdGenerator(0l), false );
	}
	
	public Object clone()
	{
		return new CRS_ReferenceVLink();
	}
	
	public Object copy()
	{
		return new CRS_ReferenceVLink();
	}
	
	public void update( CRS_Element toUpdate )
	{
	}
	
	public boolean compareWith( CRS_Element toCompare )
	{
		return false;
	}
}
