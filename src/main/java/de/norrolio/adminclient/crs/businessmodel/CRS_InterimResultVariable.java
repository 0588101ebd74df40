/*
 * An interim result variable is a variable of subtype INTERIM_RESULT whose ranges default to 0 up
 * to the largest long for range A and 0 up to the largest double for range B. clone yields a full
 * copy with the same id. update takes over all settings except the ids and marks the result new.
 * compareWith checks every setting, including the variable id.
 */
package de.norrolio.adminclient.crs.businessmodel;

public class CRS_InterimResultVariable extends CRS_Variable
{
	public CRS_InterimResultVariable( CRS_ElementIdGenerator idGenerator, int varId, String varName )
	{
		super( idGenerator, varId, varName, CRS_Variable.SUBTYPE.INTERIM_RESULT );
		this.setRangeAHigh( Long.MAX_VALUE );
		this.setRangeALow( 0L );
		this.setRangeBHigh( Double.MAX_VALUE );
		this.setRangeBLow( 0d );
	}

	public Object clone()
	{
		final CRS_InterimResultVariable varCopy = new CRS_InterimResultVariable( this.idGenerator, this.variableId, this.name );
		varCopy.setFlag( this.getFlag() );
		varCopy.setType( this.getType() );
		varCopy.setRangeALow( this.getRangeALow() );
		varCopy.setRangeAHigh( this.getRangeAHigh() );
		varCopy.setRangeBLow( this.getRangeBLow() );
		varCopy.setRangeBHigh( this.getRangeBHigh() );
		// the copy keeps the id of the original
		varCopy.setId( this.getId() );		
		// The copy counts as unchanged; a new variable is marked as created where it is made.
		varCopy.setModification( CRS_Element.STATE_UNCHANGED );
		return varCopy;
	}
	
	/**
	 * The id and variableId are not taken over, so compareWith against the source can still fail
	 * when the variable ids differ.
	 */
	public void update( CRS_Element toUpdate )
	{
		if( toUpdate instanceof CRS_InterimResultVariable )
		{
			final CRS_InterimResultVariable origVar = (CRS_InterimResultVariable)toUpdate;
			this.setFlag( origVar.getFlag() );
			this.setName( origVar.getName() );
			this.setRangeAHigh( origVar.getRangeAHigh() );
			this.setRangeALow( origVar.getRangeALow() );
			this.setRangeBHigh( origVar.getRangeBHigh() );
			this.setRangeBLow( origVar.getRangeBLow() );
			this.setType( origVar.getType() );
			this.setModification( CRS_Element.STATE_NEW );
		}
	}
	
	public boolean compareWith( CRS_Element toCompare )
	{
		if( toCompare instanceof CRS_InterimResultVariable )
		{
			final CRS_InterimResultVariable origVar = (CRS_InterimResultVariable)toCompare;	
			// getName must not be null on this instance; the double ranges are compared with ==,
			// so they must match exactly.
			return this.getFlag() == origVar.getFlag() && this.getName().equals( origVar.getName()) && 
					this.getRangeAHigh() == origVar.getRangeAHigh() && this.getRangeALow() == origVar.getRangeALow() && 
					this.getRangeBHigh() == origVar.getRangeBHigh() && this.getRangeBLow() == origVar.getRangeBLow() &&
					this.getType() == origVar.getType() && this.getVariableId() == origVar.getVariableId();
		}
		return false;
	}
}
