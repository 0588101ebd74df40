/*
 * Builds an outgoing configuration request of type -87, subtype 16, version 2. The fields written
 * are flags, bno, a start date, limit and four request flags. Because version is above 1, an image
 * number and a document id follow. setImageno and setDocumentId return this so calls can be
 * chained before writeObject.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageA910 extends ConfigurationMessage
{
	private int            flags        = 0;
	private int            limit        = -1;
    private String         bno          = "";
    private String         dateFrom      = "";
    /**
     * writeObject reads indices 0 to 3, so this array needs at least four elements.
     */
    private int[]          requestFlags = null;
    
    private int imageno = 0;
    private String documentId = "";
    
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * With this constructor, flags stays 0 and dateFrom stays the empty string.
	 */
	public MessageA910(int[] requestFlags, String bno, int limit)
	{
		super();
		type    = -87;
		subType = 16;
		version = 2;
		
		this.requestFlags = requestFlags;
		this.bno = bno;
		this.limit = limit;
	}
	
	/**
	 * The date is formatted as yyyy-MM-dd, which gives ten characters with zero-padded month and
	 * day.
	 */
	public MessageA910(int flags, String bno, Date dateFrom, int limit, int[] requestFlags)
	{
		this(requestFlags, bno, limit);
		this.flags = flags;
		this.dateFrom = getDateString(dateFrom);
	}

	public MessageA910 setImageno(int imageno) {
		this.imageno = imageno;
		return this;
	}

	public MessageA910 setDocumentId(String docId) {
		this.documentId = docId;
		return this;
	}

	public void writeObject(DataOutputStream dos) throws IOException
	{
		IntelDataOutputStream idos = (IntelDataOutputStream)dos;
			
		super.writeObject(idos);

		idos.writeIntelInt(flags);

		// Each string goes into a fixed-size area passed to createByteArrayFromString, followed by
		// a single zero byte.
		idos.write(Globals.createByteArrayFromString(bno, 3));
		idos.writeByte(0);
		idos.write(Globals.createByteArrayFromString(dateFrom, 26));
		idos.writeByte(0);

		idos.writeIntelInt(limit);
		idos.writeIntelInt(requestFlags[0]);
		idos.writeIntelInt(requestFlags[1]);
		idos.writeIntelInt(requestFlags[2]);
		idos.writeIntelInt(requestFlags[3]);
		
		// image number and document id are only sent from version 2 on
		if (version > 1) {
			idos.writeIntelInt(imageno);
			idos.write(Globals.createByteArrayFromString(documentId, 30));
		}
	}

	private String getDateString(Date date)
	{
		return(sdf.format(date));
	}
	
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer(super.toString());

		sbuf.append(", flags:");
		sbuf.append(flags);
        sbuf.append(", BNO:");
        sbuf.append(bno);
		sbuf.append(", date from:");
		sbuf.append(dateFrom);
		sbuf.append(", limit:");
		sbuf.append(limit);
		sbuf.append(", request flags:");
		sbuf.append(requestFlags);
		
		return(sbuf.toString());
	}
}
