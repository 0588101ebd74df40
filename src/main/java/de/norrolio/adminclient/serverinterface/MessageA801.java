/*
 * Decodes the subtype 1 reply to the type -88 request: flags, report id, a structure count, then
 * for each structure a category string and an int volume. Only the last structure's values are
 * kept, and a count other than 1 is logged as a trace warning. With a count of 2, both structures
 * are read so the stream stays aligned, and the second one's values remain.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.DataInputStream;
import java.io.IOException;

public class MessageA801 extends ConfigurationMessage
{
	private int            flags        = 0;
	private int            reportId     = 0;
	private int            structCount  = 0;
	private String		   category     = null;
	/**
	 * Stays -1 when the reply holds no structures, so callers of getActualVolume can tell "nothing
	 * reported" apart from a real value.
	 */
	private int            actualVolume = -1;
	
	public MessageA801()
	{
		super();
		type    = -88;
		subType = 1;
		version = 1;
	}
	
	 /**
	  * The vers argument is not used; the layout is the same for every version.
	  */
	 public void readFrom(DataInputStream dis, int vers) throws IOException
	 {
		 IntelDataInputStream idis = (IntelDataInputStream)dis;

		 flags = idis.readIntelInt();
		 reportId = idis.readIntelInt();
		 structCount = idis.readIntelInt();
		 if (structCount != 1)
		 	Globals.getTraceLog().println(2, "MessageA801.readFrom() - server returns "+structCount+" ReportBNOItem structures but only one is currently supported!");
		 // only the last structure's values are kept
		 for (int i = 0; i < structCount; i++)
		 {
		 	category = idis.readString(4);
		 	actualVolume = idis.readIntelInt();
		 }
	 }
	
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer(super.toString());

		sbuf.append(", flags:");
		sbuf.append(flags);
		sbuf.append(", reportId:");
		sbuf.append(reportId);
		sbuf.append(", structCount:");
		sbuf.append(structCount);
		sbuf.append(", ReportBNOItem structures [");
		sbuf.append(" (name:" + category);
		sbuf.append(", value:" + actualVolume + ")");
		sbuf.append(" ]");
		
		return(sbuf.toString());
	}
	 
	public int getReportId() {
		return reportId;
	}
	
	public int getActualVolume() {
		return actualVolume;
	}

}
