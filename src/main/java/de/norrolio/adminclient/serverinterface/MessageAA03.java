/*
 * Decodes the server's reply to a data-object change. readFrom fills the public fields in wire
 * order, and toString formats them, showing the object id through DataObject.oidToString.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.parameter.businessmodel.DataObject;
import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Response to a {@link MessageAA02} modification of a data object.
 *
 */
public class MessageAA03 extends ConfigurationMessage
{
	public String	validfrom,validto;
	public byte[]		oid;
	public byte			action;
	public byte			objecttype;
	public int			cookie;
	public int			flags;


    /**
     * Constructor.
     */
    public MessageAA03()
	{
		this.type	 	= -86;
		this.subType 	= 3;
		this.version 	= 0;
	}

	/**
	 * Reads the action and object type bytes, then cookie and flags as Intel-order ints, then two
	 * 27-byte validity strings and finally the object identifier. The len argument is not used.
	 */
	public void readFrom( DataInputStream ds, int len )
			throws IOException
	{
		IntelDataInputStream in = (IntelDataInputStream) ds;
		action 		= in.readByte();
		this.objecttype = in.readByte();
		this.cookie	= in.readIntelInt();
		this.flags	= in.readIntelInt();
		validfrom	= in.readBytes( 27 );
		validto 	= in.readBytes( 27 );
		oid			= in.readIdent();
	}

	/**
	 * Before readFrom, oid is still null when it is passed to DataObject.oidToString.
	 */
	public String toString()
	{
		return super.toString()
			+ ", action=" + action
			+ ", objectType=" + objecttype
			+ ", cookie=" + cookie
			+ ", flags=" + flags
			+ ", from " + validfrom + " to " + validto
			+ ", " + DataObject.oidToString( oid );
	}
}
