/*
 * An interim result ties a value string and a comment to an interim result variable, held both as
 * an object and as its numeric id. clone keeps the element id, while copy leaves the id the new
 * instance got from its constructor; both share the same variable object rather than copying it.
 * setVariable keeps the numeric id in step with the variable, so the order of setVariableId and
 * setVariable calls decides which id wins.
 */
package de.norrolio.adminclient.crs.businessmodel;

public class CRS_InterimResult extends CRS_Element
{
	public CRS_InterimResult( CRS_ElementIdGenerator idGenerator )
	{
		super( idGenerator );
	}
	
	public Object clone()
	{
		return this.clone( false );
	}
	
	public Object copy()
	{
		return this.clone( true );
	}
	
	private Object clone( boolean skipId )
	{
		final CRS_InterimResult res = new CRS_InterimResult( this.idGenerator );
		if( !skipId )
			res.setId( this.getId() );
		res.setComment( this.getComment() );
		res.setValue( this.getValue() );
		// setVariableId runs before setVariable so that, when a variable is present, its id
		// overwrites the copied one; with no variable the copied id stays.
		res.setVariableId( this.getVariableId() );
		res.setVariable( this.getVariable() );
		return res;
	}
	
	/**
	 * Copies content fields only; the element id and modification state of this instance are left
	 * as they are, and an argument of another type changes nothing.
	 */
	public void update( CRS_Element toUpdate )
	{
		if( toUpdate instanceof CRS_InterimResult )
		{
			final CRS_InterimResult interimResult = (CRS_InterimResult)toUpdate;
			this.setComment( interimResult.getComment() );
			this.setValue( interimResult.getValue() );
			this.setVariableId( interimResult.getVariableId() );
			this.setVariable( interimResult.getVariable() );
		}
	}
	
	public boolean compareWith( CRS_Element toCompare )
	{
		boolean isEqual = false;
		if( toCompare instanceof CRS_InterimResult )
		{
			CRS_InterimResult origInterimResult = (CRS_InterimResult)toCompare;
			// The variable is compared by reference, and a null comment or value equals
			// only null.
			isEqual = ( this.getComment() == null ? origInterimResult.getComment() == null : this.getComment().equals( origInterimResult.getComment() ) ) && 
					  ( this.getValue() == null ? origInterimResult.getValue() == null : this.getValue().equals( origInterimResult.getValue() ) ) && 
					  this.getVariableId() == origInterimResult.getVariableId() &&
					  this.getVariable() == origInterimResult.getVariable();
		}
		return isEqual;
	}
	
	public CRS_InterimResultVariable getVariable()
	{
		return this.variable;
	}
	
	public void setVariable( CRS_InterimResultVariable var )
	{
		this.variable = var;
		if( this.variable != null )
			this.setVariableId( this.variable.getVariableId() );
	}
	
	public int getVariableId()
	{
		return this.variableId;
	}
	
	public void setVariableId( int variableId )
	{
		this.variableId = variableId;
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	public void setValue( String value )
	{
		this.value = value;
	}
	
	public String getComment()
	{
		return this.comment;
	}
	
	public void setComment( String comment )
	{
		this.comment = comment;
	}
	
	public String toString()
	{
		StringBuffer string = new StringBuffer("CRS_InterimResult[");
		string.append("variableId=" + this.getVariableId());
		// Shows null when no variable is set.
		string.append(", variable=" + ( this.getVariable() == null ? null : this.getVariable().getName() ));
		string.append(", value=" + this.getValue());
		string.append(", comment=" + this.getComment());
		string.append("]");
		return string.toString();
	}
	
	private CRS_InterimResultVariable variable = null;
	/**
	 * Stays -1 until setVariableId or a non-null setVariable assigns an id.
	 */
	private int variableId = -1;
	private String value = null;
	private String comment = null;
}
