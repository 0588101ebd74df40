/*
 * Holds a fixed description of an indicator type: a label plus four flags telling whether the
 * first and second display fields and the range minimum and maximum are used. Values are set once
 * in the constructor and only read afterwards, so equals and hashCode give the same answer for the
 * whole life of an instance. The operator constants are plain strings for callers to share.
 */
package de.norrolio.adminclient.crs.businessmodel;

public class CRS_IndicatorTypeConfig
{
	/**
	 * Going by their values, the IMPLICIT operators are the inclusive comparisons and the EXPLICIT
	 * ones are the strict comparisons.
	 */
	public static final String OP_GREATER_THEN_IMPLICIT = ">=";
	public static final String OP_SMALLER_THEN_IMPLICIT = "<=";
	public static final String OP_GREATER_THEN_EXPLICIT = ">";
	public static final String OP_SMALLER_THEN_EXPLICIT = "<";
	public static final String OP_EQUAL = "=";
	public static final String OP_BETWEEN = "between";
	public static final String OP_NA = "n/a";
	public static final String OP_AVAILABLE = "available";
	public static final String OP_EQUALS = "equals";
	public static final String OP_ONEOF = "one of";

	private String label = null;
	private boolean displayField1Used = false;
	private boolean displayField2Used = false;
	private boolean rangeMinUsed = false;
	private boolean rangeMaxUsed = false;
	
	/**
	 * The last two arguments fill rangeMinUsed and rangeMaxUsed in that order; no argument is
	 * checked, so a null label is stored as given.
	 */
	public CRS_IndicatorTypeConfig( String label, boolean isDisplayField1Used, boolean isDisplayField2Used, 
			                        boolean isRangeMinDisplayed, boolean isRangeMaxDisplayed )
	{
		this.label = label;
		this.displayField1Used = isDisplayField1Used;
		this.displayField2Used = isDisplayField2Used;
		this.rangeMinUsed = isRangeMinDisplayed;
		this.rangeMaxUsed = isRangeMaxDisplayed;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public boolean isDisplayField1Used()
	{
		return this.displayField1Used;
	}
	
	public boolean isDisplayField2Used()
	{
		return this.displayField2Used;
	}
	
	public boolean isRangeMaxUsed()
	{
		return this.rangeMaxUsed;
	}
	
	public boolean isRangeMinUsed()
	{
		return this.rangeMinUsed;
	}

	/**
	 * Labels match ignoring case and all four flags must match; hashCode folds case the same way.
	 * A null label here throws NullPointerException, and a non-config argument yields false.
	 */
	public boolean equals( Object toTest )
	{
		boolean isEqual = false;
		if( toTest instanceof CRS_IndicatorTypeConfig )
		{
			final CRS_IndicatorTypeConfig compareType = (CRS_IndicatorTypeConfig)toTest;
			isEqual = this.getLabel().equalsIgnoreCase( compareType.getLabel() ) &&
					  this.isRangeMinUsed() == compareType.isRangeMinUsed() &&
					  this.isRangeMaxUsed() == compareType.isRangeMaxUsed() &&
					  this.isDisplayField1Used() == compareType.isDisplayField1Used() &&
					  this.isDisplayField2Used() == compareType.isDisplayField2Used();
		}
		return isEqual;
	}

	public int hashCode()
	{
		// A null label adds nothing, so it hashes like an empty one before the flags. Each code
		// point is folded to upper and then lower case, so "Ab" and "aB" both reach 31*97+98 =
		// 3105. Each of the four flag steps then multiplies by 31 and adds 1 for true or 0 for
		// false.
		int hash = 0;
		if( this.label != null )
		{
			int i = 0;
			while( i < this.label.length() )
			{
				final int cp = this.label.codePointAt( i );
				hash = 31 * hash + Character.toLowerCase( Character.toUpperCase( cp ) );
				i += Character.charCount( cp );
			}
		}
		hash = 31 * hash + ( this.rangeMinUsed ? 1 : 0 );
		hash = 31 * hash + ( this.rangeMaxUsed ? 1 : 0 );
		hash = 31 * hash + ( this.displayField1Used ? 1 : 0 );
		hash = 31 * hash + ( this.displayField2Used ? 1 : 0 );
		return hash;
	}
}
