/*
 * Builds a time-range request. The no-argument form sends flags 0 with both dates null; the
 * two-date form sends flags 1. writeObject writes the flags and both dates through writeDate after
 * the header.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Request data for a time range.
 *
 */
public class MessageAA0E extends ConfigurationMessage
{
	public int			flags;
	private Date		from,to;
	
	public MessageAA0E()
	{
		// The delegated constructor sets flags to 1, so it is reset to 0 here after that call.
		this( (Date)null,(Date)null );
		this.flags	= 0;
	}

    public MessageAA0E( Date from, Date to )
	{
		this.type		= -86;
		this.subType	= 14;
		this.version	= 0;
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
		out.writeDate( from, true );
		out.writeDate( to, true );
	}

	public String toString()
	{
		return super.toString()
			+ ", flags=" + flags 
			+ " from " + from + " to " + to;
	}
}
