/*
 * Decodes the reply to a MessageAA0E. readFrom reads flags and a response-type byte, and only when
 * that byte is 55 does it also read a ServerAddress into sa.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.parameter.businessmodel.DataObject;
import de.norrolio.adminclient.parameter.businessmodel.ServerAddress;
import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Response data to an {@link MessageAA0E} request. If 'responseType' equals 55
 * a server address follows; otherwise 'sa' stays null.
 *
 */
public class MessageAA0F extends ConfigurationMessage
{
	public int			flags;
	private byte		responseType;
	public DataObject	sa;
	
	public MessageAA0F()
	{
		this.type		= -86;
		this.subType	= 15;
		this.version	= 0;
	}

	public void readFrom( DataInputStream ds, int len )
			throws IOException
	{
		IntelDataInputStream in = (IntelDataInputStream) ds;
		flags		= in.readIntelInt();
		responseType= in.readByte();
	
		// For any other type nothing more is read, and len is not used to skip any remaining
		// bytes.
		if( responseType == 55 )
		{
			sa = new ServerAddress();
			sa.read( in );
		}
	}

	public String toString()
	{
		String res = super.toString()
			+ ", flags=" + flags
			+ ", responseType=" + responseType;

		// Uses the same test as readFrom, so sa is printed only when it was actually read.
		if( responseType == 55 )
			return res + ", "  + sa;
		return res;
	}
}
