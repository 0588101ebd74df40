/*
 * Builds an outgoing configuration request of type -88, subtype 0, version 1, carrying a start
 * date. writeObject appends flags and the date after the base header. flags is private and never
 * changed after initialisation, so it is always sent as 0.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class MessageA800 extends ConfigurationMessage
{
	private java.util.Date startDate = null;
	private int            flags     = 0;
	
	public MessageA800(Date dateFrom)
	{
		super();
		type    = -88;
		subType = 0;
		version = 1;
		
		startDate = dateFrom;
	}
	
	/**
	 * The stream must be an IntelDataOutputStream. The field order after the header is fixed:
	 * flags, then date.
	 */
	public void writeObject(DataOutputStream dos) throws IOException
	{
		IntelDataOutputStream idos = (IntelDataOutputStream)dos;
			
		super.writeObject(idos);
		
		idos.writeIntelInt(flags);
		idos.writeDate(startDate);
	}

	public String toString()
	{
		StringBuffer sbuf = new StringBuffer(super.toString());

		sbuf.append(", flags:");
		sbuf.append(flags);
		sbuf.append(", startDate:");
		sbuf.append(Globals.getStandardDateString(startDate));
		
		return(sbuf.toString());
	}
}
