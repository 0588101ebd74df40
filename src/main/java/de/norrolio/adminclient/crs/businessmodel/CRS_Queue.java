/*
 * A queue is a numbered, named element whose settings are packed into one eight-character type
 * string. Position 0 holds the queue type, 1 the item type, 2 the reference type, 3 and 4 the
 * category, 5 and 6 the feature code as two hex digits, and 7 the attributes digit. Each getter
 * cuts its slot out with substring, and each setter rewrites its slot and marks the queue
 * modified. An asterisk marks an unset position, and TYPE_INITIAL leaves all eight positions
 * unset.
 */
package de.norrolio.adminclient.crs.businessmodel;

/**
 * a queue element, which corresponds to a row in the queue table
 *
 */
public class CRS_Queue extends CRS_Element
{
	public static final String TYPE_UNDEFINED = "*";
	public static final String TYPE_INITIAL = "********";
	
	public static final String QUEUE_TYPE_VISUAL = "v";
	public static final String QUEUE_TYPE_TECHNICAL = "t";
	public static final String QUEUE_TYPE_INPUT = "i";
	public static final String QUEUE_TYPE_OUTPUT = "o";

	public static final String ITEM_TYPE_FRONT = "f";
	public static final String ITEM_TYPE_BACK = "b";
	public static final String ITEM_TYPE_FRONT_BACK = "a";
	public static final String ITEM_TYPE_SIGNATURE = "s";
	
	public static final String REF_TYPE_SIGNATORIES = "s";
	public static final String REF_TYPE_CHECKSTOCK   = "c";
	public static final String REF_TYPE_ACCOUNTIMAGES   = "i";
	public static final String REF_TYPE_SIGNATURES   = "u";
	
	
	public static final int QUEUE_ATTR_ACCOUNT_GROUPING = 0x01;
	
	/**
	 * Codes from FEATURE_CODE_MIN to FEATURE_CODE_MAX fit the two hex positions; for example, 255
	 * becomes "ff".
	 */
	public static final int FEATURE_CODE_MAX = 255;
	public static final int FEATURE_CODE_MIN = 1;
	
	public CRS_Queue( CRS_ElementIdGenerator idGenerator, int number, String name, String comment )
	{
		this( idGenerator, number, name, TYPE_INITIAL, comment );
	}
	
	/**
	 * Fields are assigned directly, so construction does not go through the setters that mark the
	 * queue modified.
	 */
	public CRS_Queue( CRS_ElementIdGenerator idGenerator, int number, String name, String type, String comment )
	{
		super( idGenerator );
		this.number = number;
		this.name = name;
		this.type = type;
		this.comment = comment;
	}
	
	public String getComment()
	{
		return this.comment;
	}
	
	public void setComment( String comment )
	{
		this.comment = comment;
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
	
	public int getNumber()
	{
		return this.number;
	}
	
	public void setNumber ( int number )
	{
		this.number = number;
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String getType()
	{
		return this.type;
	}
	
	public void setType( String type )
	{
		this.type = type;
		this.setModification( CRS_Element.STATE_MODIFIED );
	}

	public Object clone()
	{
		CRS_Queue queue = new CRS_Queue( this.idGenerator, this.number, 
										 this.name, this.type, this.comment );
		queue.setId( this.getId() );
		// The clone is marked unchanged whatever state this queue is in.
		queue.setModification( CRS_Element.STATE_UNCHANGED );
		return queue;
	}
	
	public void update( CRS_Element toUpdate )
	{
		if( toUpdate instanceof CRS_Queue )
		{
			final CRS_Queue queue = ( CRS_Queue ) toUpdate;
			this.setComment( queue.getComment() );
			if(!queue.getFeatureCode().equalsIgnoreCase(""))
				this.setFeatureCode( queue.getFeatureCode() );
			this.setItemType( queue.getItemType() );
			this.setName( queue.getName() );
			this.setNumber( queue.getNumber() );
			this.setQueueCategory( queue.getQueueCategory() );
			this.setQueueType( queue.getQueueType() );
			this.setReferenceType( queue.getReferenceType() );
			this.setQueueAttributes( queue.getQueueAttributes() );
			// The code saved here is the source's if it has one and otherwise this queue's own,
			// because setType below replaces the whole string. Example: this "vfs0a0c0" updated
			// from "tbc01**1" keeps code 12 and ends as "tbc010c1".
			final String featureCode = this.getFeatureCode();
			this.setType( queue.getType() );
			if( !featureCode.equalsIgnoreCase( "" ) )
				this.setFeatureCode( featureCode );
			// Set last so that new replaces the modified state left by the setters above.
			this.setModification( CRS_Element.STATE_NEW );
		}
	}
	
	public String getQueueType()
	{
		return this.type.substring( 0, 1 );
	}
	
	public void setQueueType( String queueType )
	{
		// The argument must be exactly as wide as the slot, here one character, as in each slot
		// setter; a longer or shorter string shifts every later slot.
		final StringBuffer sb = new StringBuffer( this.type );
		sb.replace( 0, 1, queueType );
		this.type = sb.toString();
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String getItemType()
	{
		return this.type.substring( 1, 2 );
	}
	
	public void setItemType( String itemType )
	{
		final StringBuffer sb = new StringBuffer( this.type );
		sb.replace( 1, 2, itemType );
		this.type = sb.toString();
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String getReferenceType()
	{
		return this.type.substring( 2, 3 );
	}
	
	public void setReferenceType( String refType )
	{
		final StringBuffer sb = new StringBuffer( this.type );
		sb.replace( 2, 3, refType );
		this.type = sb.toString();
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String getQueueCategory()
	{
		return this.type.substring( 3, 5 );
	}
	
	public void setQueueCategory( String category )
	{
		final StringBuffer sb = new StringBuffer( this.type );
		sb.replace( 3, 5, category );
		this.type = sb.toString();
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String getFeatureCode()
	{
		// An unset "**" slot gives the empty string; otherwise the hex pair is read as a number,
		// so "0a" becomes "#0a" and then "10".
		if(type.substring(5, 7).equalsIgnoreCase("**"))
			return "";
		
		return Integer.decode("#"+type.substring( 5, 7) ).toString();
	}
	
	public void setFeatureCode( String code )
	{
		final StringBuffer sb = new StringBuffer( this.type );
		// The decimal code is turned into hex and padded to two digits, so "10" becomes "a" and
		// then "0a"; text that is not a number throws NumberFormatException.
		String hex = Integer.toHexString(Integer.valueOf(code));
		if(hex.length() == 1)
			hex = "0"+hex;
		sb.replace( 5, 7, hex );
		this.type = sb.toString();
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String getQueueAttributes()
	{
		return this.type.substring( 7, 8 );
	}
	
	public boolean isQueueAttributeSet( int attr )
	{
		int queueAttr = 0;
		boolean result = false;
		
		try
		{
			// The slot is read as a decimal digit and tested against the bit mask, so "1" with
			// QUEUE_ATTR_ACCOUNT_GROUPING gives true; an unset "*" fails to parse and gives false.
			queueAttr = Integer.valueOf(this.type.substring( 7, 8) ).intValue();
			result = (queueAttr & attr) != 0;
		}
		catch( NumberFormatException e) {};
		
		return result;
		
	}
	
	public void setQueueAttributes( int attr )
	{
		// The decimal text replaces a single position, so only values 0 to 9 keep the layout.
		this.setQueueAttributes( String.valueOf( attr ) );
	}
	
	public void setQueueAttributes( String attr )
	{
		final StringBuffer sb = new StringBuffer( this.type );
		sb.replace( 7, 8, attr );
		this.type = sb.toString();
		this.setModification( CRS_Element.STATE_MODIFIED );
	}
	
	public String toString()
	{
		return this.number + " - " + this.name;
	}
	
	public boolean compareWith( CRS_Element toCompare )
	{
		if( toCompare instanceof CRS_Queue )
		{
			final CRS_Queue queue = (CRS_Queue)toCompare;
			
			// The comment and name of this queue must be non-null; the last check compares the
			// whole packed type string.
			return this.getComment().equals( queue.getComment() ) &&
				   this.getFeatureCode().equals( queue.getFeatureCode() ) &&
				   this.getItemType().equals( queue.getItemType() ) &&
				   this.getName().equals( queue.getName() ) &&
				   this.getNumber() == queue.getNumber() &&
				   this.getQueueCategory().equals( queue.getQueueCategory() ) &&
				   this.getQueueType().equals( queue.getQueueType() ) &&
				   this.getReferenceType().equals( queue.getReferenceType() ) &&
				   this.getQueueAttributes().equals( queue.getQueueAttributes() ) &&				   
				   this.getType().equals( queue.getType() );				   
		}
		return false;
	}
	
	private String name = null;
	private String comment = null;
	private int number = -1;
	private String type = null;
}
