/*
 * Serialises a server address record with a fixed layout. read and write use the same order: oid,
 * 21-byte id, base fields, then a 257-byte value.
 */
package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.IOException;

public class ServerAddress extends DataObject 
{
	public String value;

	public ServerAddress() 
	{
	  	this.type = '7';
	}

	public void read(IntelDataInputStream dis) throws IOException 
	{
		oid = dis.readIdent();
		id = dis.readBytes(21);
		super.read(dis);
		value = dis.readBytes(257);
	}

	public void write(IntelDataOutputStream dos) throws IOException 
	{
		dos.writeIdent(oid);
		dos.writeBytes(id,21);
		super.write(dos);
		dos.writeBytes(value, 257);
	}

	public String toString() 
	{
		// value must be set before this is called, or length() throws.
		return super.toString() + "datasize=" + value.length();
	}


}
