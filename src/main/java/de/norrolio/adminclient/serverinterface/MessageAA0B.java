/*
 * Decodes a reply that carries one configuration element. After a flags int and a response-type
 * byte, the rest of the payload is read by a ConfigurationElement.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.DataObject;
import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Response carrying a configuration element.
 *
 */
public class MessageAA0B extends ConfigurationMessage
{
	public int			flags;
	private byte		responseType;
	public DataObject	obj;

    /**
     * Constructor.
     */
    public MessageAA0B()
	{
		this.type		= -86;
		this.subType	= 11;
		this.version	= 1;
	}

	public void readFrom( DataInputStream ds, int len )
			throws IOException
	{
		IntelDataInputStream in = (IntelDataInputStream) ds;
		flags		= in.readIntelInt();
		responseType	= in.readByte();
		// The element is given the payload length minus the 5 bytes already read (4-byte flags
		// plus 1-byte type). For example, len 105 leaves 100.
		obj    		= new ConfigurationElement( len - (4+1) );
		obj.read( in );
	}

	public String toString()
	{
		return super.toString()
			+ ", flags=" + flags
			+ ", responseType=" + responseType
			+ ", "  + obj;
	}
}
