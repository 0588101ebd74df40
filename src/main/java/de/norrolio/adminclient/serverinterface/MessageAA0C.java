package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Request protocol data for a time range.
 *
 */
public class MessageAA0C extends ConfigurationMessage
{
	public int			flags;
	private String		from,to;
	/**
	 * This shared SimpleDateFormat is not thread-safe, so concurrent calls to getDateString must
	 * not overlap.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS");

	/**
	 * Constructor for all protocol entries
     */
	public MessageAA0C()
	{
		// Null bounds with flags 0 request all entries.
		this( (String)null,(String)null );
		this.flags	= 0;
	}

    /**
     * Constructor for an interval
     * @param from start date
     * @param to end date
     */
    public MessageAA0C( Date from, Date to )
	{
		this( getDateString( from ), getDateString( to ) );
	}

    /**
     * Constructor for an interval given as strings
     * @param from start date
     * @param to end date
     */
    public MessageAA0C( String from, String to )
	{
		this.type		= -86;
		this.subType	= 12;
		this.version	= 1;
		// Flags equal to 1 mark an interval request.
		this.flags		= 1;
		this.from 		= from;
		this.to 		= to;
	}

	public void writeObject( DataOutputStream ds )
			throws IOException
	{
		IntelDataOutputStream out = (IntelDataOutputStream) ds;
		
		super.writeObject( out );
		out.writeIntelInt( flags );
		out.writeBytes( from, 27 );
		out.writeBytes( to, 27 );
	}

	private static String getDateString( Date d )
	{
		// A missing date becomes an empty string, not null.
		if( d == null )
			return "";
		// Padding the milliseconds with "000" gives microseconds, for example
		// "2020-01-02-03.04.05.678000", which is 26 characters and fits the 27-byte field.
		return sdf.format( d ) + "000";
	}

	public String toString()
	{
		return super.toString()
			+ ", flags=" + flags
			+ ", from " + from + " to " + to;
	}
}
