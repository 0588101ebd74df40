/*
 * Builds a fixed request with version 2. writeObject appends a zero flag int and two 40-byte
 * fields, both written from empty strings, after the inherited header.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;

public class MessageAA10 extends ConfigurationMessage
{
	private int flag = 0;

	public MessageAA10()
	{
		this.type	 	= -86;
		this.subType 	= 16;
		setVersion( 2 );
	}

	public void writeObject( DataOutputStream ds )
			throws IOException
	{
		IntelDataOutputStream out = (IntelDataOutputStream) ds;
		super.writeObject( out );
		out.writeIntelInt( flag );
		// machine name, sent empty
		out.writeBytes( "", 40 );
		// instance name, sent empty
		out.writeBytes( "", 40 );
	}

	/**
	 * Reports both names as empty, matching what writeObject sends.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer( super.toString() );
		sb.append( ", Flag:" );
		sb.append( flag );
		sb.append( ", MachineName:" );
		sb.append( "" );
		sb.append( ", InstanceName:" );
		sb.append( "" );
		return sb.toString();
	}

	
}
