/*
 * Builds a configuration request that carries a flags word, taken from the constructor, and a
 * filter word. setFilter keeps bit 0x100 of the flags in step with whether a filter is set.
 * writeObject writes both ints after the header.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A configuration request, optionally restricted by a filter.
 *
 */
public class MessageAA08 extends ConfigurationMessage
{
	private int flags;
	private int filter;
    private static final int REQ_FILTER_ACTIVE=0x100 ;
    public static final int FLT_TOPOGRAPHIC=0x0001;
    public static final int FLT_CENTRALCFG=0x0002;
    public static final int FLT_CRSRULES=0x0004;
    public static final int FLT_VARIABLES=0x0008;

    /**
     * Constructor.
     * @param subtype the request flags
     */
    public MessageAA08( int subtype )
	{
		this.type 		= -86;
		this.subType 	= 8;
		this.version 	= 2;
		this.flags	= subtype;
	}
    /**
     * A zero filter clears REQ_FILTER_ACTIVE and any other value sets it. For example,
     * setFilter(FLT_TOPOGRAPHIC | FLT_VARIABLES) stores 0x0009 and ORs 0x100 into flags.
     */
    public void setFilter(int filter) {
        if (filter==0)flags&=~REQ_FILTER_ACTIVE;
        else flags|=REQ_FILTER_ACTIVE;
    this.filter=filter;
    }
	public void writeObject( DataOutputStream ds )
			throws IOException
	{
		IntelDataOutputStream out = (IntelDataOutputStream) ds;
		
		super.writeObject( out );
		out.writeIntelInt(flags);
        // The filter word is always written; it is 0 unless setFilter stored something else.
        out.writeIntelInt(filter);
	}

	public String toString()
	{
		return super.toString()
			+ ", flags=" + flags;
	}
}
