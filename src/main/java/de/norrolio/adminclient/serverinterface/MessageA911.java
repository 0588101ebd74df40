/*
 * Writes a BNO and a list of image id byte arrays after the inherited message header. The
 * constructor sets the header values and records the list size. writeObject then writes that
 * count, a 'T' byte, the BNO with a zero terminator, and every id followed by a zero byte.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends a BNO together with a list of image ids.
 *
 */
public class MessageA911 extends ConfigurationMessage
{
	String bno = null;
	ArrayList<byte[]> imageIds = null;
	private int count = -1;
	
	public MessageA911(String bno, ArrayList<byte[]> imageIds)
	{
		super();
		this.type		= -87;
		this.subType	= 17;
		this.version	= 1;
		this.bno = bno;
		this.imageIds = imageIds;
		// The count is fixed here, but writeObject loops over the list as it is when it writes. A
		// null list fails here with a NullPointerException.
		this.count		= imageIds.size();
	}

	public void writeObject( DataOutputStream ds )
			throws IOException
	{
		// The stream must really be an IntelDataOutputStream; otherwise this cast throws
		// ClassCastException.
		IntelDataOutputStream out = (IntelDataOutputStream) ds;
		super.writeObject( out );
		out.writeIntelInt( count );
		out.writeByte( ('T' & 0xff) );
		out.write( Globals.createByteArrayFromString( bno, 3 ) );
		out.writeByte( 0 );	// stringterminator
		for( int i=0; i < imageIds.size(); i++ )
		{
			out.write( imageIds.get(i) );
			// A zero byte follows each id, so the ids are zero-terminated on the wire.
			out.writeByte( 0 );
		}
		
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer( super.toString() );
		sb.append( ", count:" );
		sb.append( count );
		sb.append( ", objType:" );
		sb.append( ('T' & 0xff) );
		sb.append( ", BNO:" );
		sb.append( bno );
		sb.append( ", image ids:" );
		sb.append( imageIds );
		return sb.toString();
	}
}
