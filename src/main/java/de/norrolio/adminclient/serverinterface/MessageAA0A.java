package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request data for a name, optionally restricted to a range from..to.
 *
 */
public class MessageAA0A extends ConfigurationMessage
{
	public int		flags;
	private String 	name;
	private String 	from,to;
	
	public MessageAA0A(String key, int keypos)
	{
		this.type 	 		= -86;
		this.subType 		= 10;
		this.version 		= 1;
		// The second argument is stored directly as the flags word.
		this.flags	= keypos;
		this.name		= key;
		this.from 		= null;
		this.to 		= null;
	}

    /**
     * Constructor without a range.
     * @param key key name
     */
    public MessageAA0A(String key)
	{
		// The range constructor sets the flags to 1, and they are reset to 0 here to mark the
		// request as having no range.
		this(key, null, null);
		this.flags	= 0;
	}

    /**
     * Constructor with a range.
     * @param key key name
     * @param from start of the range
     * @param to end of the range
     */
    public MessageAA0A(String key, String from, String to)
	{
		this.type 			= -86;
		this.subType 		= 10;
		this.version 		= 1;
		// Flags equal to 1 mark a request that carries a from/to range.
		this.flags	= 1;
		this.name		= key;
		this.from 		= from;
		this.to 		= to;
	}

	public void writeObject( DataOutputStream ds )
			throws IOException
	{
		IntelDataOutputStream out = (IntelDataOutputStream) ds;
		
		super.writeObject( out );
		out.writeIntelInt(flags);
		// The name occupies a 21-byte field, and each range bound occupies a 27-byte field.
		out.writeBytes( name, 21 );
		out.writeBytes( from, 27 );
		out.writeBytes( to, 27 );
	}

	public String toString()
	{
		return super.toString()
			+ ", flags=" + flags
			+ ", name=" + name
			+ " from " + from + " to " + to;
	}
}
