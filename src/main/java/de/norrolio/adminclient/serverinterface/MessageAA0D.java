/*
 * Decodes a reply holding data objects. After flags and a response-type byte, type 57 yields one
 * AddressMapItem. Any other type yields as many ProtocolItems as whole 98-byte records fit in the
 * remaining length.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.DataObject;
import de.norrolio.adminclient.parameter.businessmodel.ProtocolItem;
import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The returned list of protocol items is stored in this message received from the
 * config server.
 *
 */
public class MessageAA0D extends ConfigurationMessage
{
	public int			flags;
	public byte			responseType;
	public DataObject[]	obj;
	
	private static int protocolSize	= 98;

    /**
     * Constructor.
     */
    public MessageAA0D()
	{
		this.type		= -86;
		this.subType	= 13;
		this.version	= 1;			
	}

	public void readFrom( DataInputStream ds, int len )
			throws IOException
	{
		IntelDataInputStream in = (IntelDataInputStream) ds;
		flags		= in.readIntelInt();
		responseType	= in.readByte();
	
		// Subtracts the 5 header bytes just read, so len counts only the item data.
		len -= 4+1;

		// response type 57 carries a single address map item
		if( responseType == 57 )
		{
			obj	 = new DataObject[1];
			obj[0] = new AddressMapItem();
			obj[0].read( in );
		}
		else
		{
			// Integer division drops a partial record. For example, 201 remaining bytes give
			// 201/98 = 2 items, and the last 5 bytes are not read here.
			obj   = new DataObject[ len/protocolSize ];
			for( int i=0; i<obj.length; i++ )
			{
				obj[i] = new ProtocolItem();
				obj[i].read( in );
			}
		}
	}

	public String toString()
	{
		String res = super.toString()
			+ ", flags=" + flags
			+ ", responseType=" + (char)responseType
			+ ", ";

		String r = "null";
		if( obj != null )
			r = "count=" + obj.length;	
		// A single object is printed in full, otherwise only the count. responseType is shown as a
		// char, not as a number.
		if( obj != null && obj.length == 1 )
			r = obj[0].toString();
			
		return res + r;
	}
}
