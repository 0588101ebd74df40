package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.TraceDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message 0x1A (PayeeCategories versenden bzw. Historisieren).
 */
public class Message1A_PC extends Message {
	// Aktionscodes fr diese Nachricht
	private static final byte ACT_HISTORIZE = 0x04;
	/**
	 * ACT_DELETE and ACT_HISTORIZE both equal 0x04 but go in separate bytes.
	 */
	private static final byte ACT_INSERT = 0x01;
	private static final byte ACT_UPDATE = 0x02;
	private static final byte ACT_DELETE = 0x04;

	/** Die PayeeCategory */
	private PayeeCategory payeeCategory = null;

	
    /**
     * @param payeeCategory Zu Versendendes PayeeCategory
     */
    public Message1A_PC(PayeeCategory payeeCategory) {
        super();
        type = 26;
        // Version 6 layout: no Source, and zero ints fill the resolution slot.
        setVersion(6);
        this.payeeCategory = payeeCategory;
    }


	/**
	 * @see de.norrolio.signplus.client.serverinterface.Message#writeObject(java.io.DataOutputStream)
	 */
	public void writeObject(DataOutputStream d) throws IOException {
		// Header, two action bytes, then the body, in the server's reading order.
		super.writeObject(d);
		
		// zwei Aktionsbytes
		d.writeByte(getUpdateFlag());
		d.writeByte(getActionCode());

		// PayeeCategory und Verwaltungsinformationen schreiben
		writePayeeCategory(d);
		
		// nur in Tracestufe max. Meldungen auswerten
		if ((Globals.getTraceLog().getTraceLevel() & 4) != 0) {			
			// Trace is only built when trace bit 4 is active.
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			TraceDataOutputStream trace = new TraceDataOutputStream(byteOutStream);
			trace.writeBytes("Object written: ");
			writePayeeCategoryTrace(payeeCategory, trace);
			trace.close();
			byteOutStream.close();
			Globals.getTraceLog().println(4, byteOutStream.toString());			
		}	
	}


	/**
	 * Schreibt ein PayeeCategorieDataInterface (NcData) in den Stream.
	 * @param d Ausgabestream
	 */
	private void writePayeeCategory(DataOutputStream d) throws IOException {
		IntelDataOutputStream dIntel = (IntelDataOutputStream)d;
		// The payee blob length sets both the size field and how many bytes are written last.
		int dataLength = payeeCategory.getPayeeBlob().length;        

		// --- Objektheader schreiben ------------------------------------------
		dIntel.writeByte(84);        // ObjectType
		// Cookie and administrative fields are read from the NcData object.
		dIntel.writeIntelInt(payeeCategory.getNcDataObject().getCookie());                // Cookie

		// --- Bridging for older versions -------------------------------------
		d.write(Globals.createByteArrayFromString("", 4)); // Ignore CreateType

		// --- Image Key schreiben ---------------------------------------------
		d.writeByte(84);    // ImageType
		d.write(Globals.createByteArrayFromString(payeeCategory.getBno(), 3)); // BNO (3 Byte)
		d.writeByte(0x00);                                 // \0 fr BNO
		dIntel.writeIntelInt(payeeCategory.getDataNo());          // ImageNo
		// The category string occupies the 30-byte DocID slot plus terminator; longer strings must
		// fit in 30 bytes.
		d.write(Globals.createByteArrayFromString(payeeCategory.getCategory(), 30)); // DocID              
		d.writeByte(0x00);                                 // \0 fr DocID
		
		// --- Image Header schreiben ------------------------------------------
		dIntel.writeIntelShort((short)payeeCategory.getDataType());    // ImageType
		dIntel.writeIntelShort((short)payeeCategory.getDataFormat());  // ImageFormat
		dIntel.writeIntelInt(0);                       // unused
		dIntel.writeIntelInt(dataLength);                // Imagegre
		// Height, width and two fillers are zero so the field offsets match the image layout.
		dIntel.writeIntelInt(0);     // ImageHeight
		dIntel.writeIntelInt(0);      // ImageWidth
		dIntel.writeIntelInt(0);                       // unused
		dIntel.writeIntelInt(0);                       // unused
		dIntel.writeIntelInt(0);                       // Anzahl Counter in PAR
		dIntel.writeIntelInt(0);                       // Lnge der PAR
		dIntel.writeDate(payeeCategory.getDateDataScanned());   // ImgDateScanned

		dIntel.writeDate(payeeCategory.getDateDataValidFrom());     // ImgDateValid
		dIntel.writeDate(payeeCategory.getDateDataExpiry());    // ImgDateExpiry

		// --- interne Verwaltungsdaten schreiben ------------------------------
		d.write(Globals.createByteArrayFromString(payeeCategory.getNcDataObject().getOpIdEntry(), 20)); // OpIdEntry (20 Byte)

		// Terminator after the 20-byte OpIdEntry.
		d.writeByte(0x00);                                          // \0 fr OpIdEntry
		dIntel.writeTimestamp(payeeCategory.getNcDataObject().getValidFrom());           // ValidFrom
		dIntel.writeTimestamp(payeeCategory.getNcDataObject().getValidTo());             // ValidTo
		d.writeByte(payeeCategory.getNcDataObject().getStatus());                         // Status
		dIntel.writeTimestamp(payeeCategory.getNcDataObject().getTimestampEntry());      // TSEntry
		dIntel.writeIdent(payeeCategory.getNcDataObject().getIdent());                   // Ident

		// --- Imagedaten schreiben --------------------------------------------
		d.write(payeeCategory.getPayeeBlob(), 0, dataLength);    // Image Data
	}
	

	/**
	 * Schreibt eine PayeeCategory in den Stream (bersetzung) fr Trace.	 
	 */
	public void writePayeeCategoryTrace(PayeeCategory payeeCategory, TraceDataOutputStream trace) throws IOException {
		writeObjectHeaderTrace(payeeCategory, trace); 
		trace.writeBytes(", BNO: " + payeeCategory.getBno());
		trace.writeBytes(", ImageNo: " + payeeCategory.getDataNo());
		trace.writeBytes(", DocID: " + payeeCategory.getCategory());     
		trace.writeBytes(", ImageType: " + payeeCategory.getDataType());    // getImageType
		trace.writeBytes(", ImageFormat: " + payeeCategory.getDataFormat());  // ImageFormat
		trace.writeBytes(", ImageSize: " + payeeCategory.getPayeeBlob().length);   // Imagegre
		trace.writeBytes(", ImageHeight: " + 0);        // ImageHeight
		trace.writeBytes(", ImageWidth: " + 0);          // ImageWidth
		trace.writeBytes(", ParSize: 0");                       // Lnge der PAR
		trace.writeBytes(", CounterUsed: 0");                              // Anzahl Counter in PAR
		trace.writeBytes(", DateScanned: ");
		trace.writeDate(payeeCategory.getDateDataScanned());    // ImgDateScanned

		trace.writeBytes(", DateValid: ");
		trace.writeDate(payeeCategory.getDateDataValidFrom());      // ImgDateValid
		trace.writeBytes(", DateExpiry: ");
		trace.writeDate(payeeCategory.getDateDataExpiry());     // ImgDateExpiry

	    trace.writeBytes(", OpIdEntry: " + payeeCategory.getNcDataObject().getOpIdEntry());
	    trace.writeBytes(", ValidFrom: ");
	    trace.writeTimestamp(payeeCategory.getNcDataObject().getValidFrom());          
	    trace.writeBytes(", ValidTo: ");
	    trace.writeTimestamp(payeeCategory.getNcDataObject().getValidTo());              
	    trace.writeBytes(", Status: " + payeeCategory.getNcDataObject().getStatus());                        
	    trace.writeBytes(", TSEntry: ");
	    trace.writeTimestamp(payeeCategory.getNcDataObject().getTimestampEntry());        
	    trace.writeBytes(", Ident: ");
	    trace.writeIdent(payeeCategory.getNcDataObject().getIdent());                  

		// Prints the array reference rather than the blob contents.
		trace.writeBytes(", ImageData: " + payeeCategory.getPayeeBlob());    // Image Data
	}
	
	/**
	 * Schreibt ein Objektheader in den Stream (bersetzung) fr Trace.	 
	 */
	protected void writeObjectHeaderTrace(PayeeCategory payeeCategory, TraceDataOutputStream trace) throws IOException {
		// --- Objektheader schreiben ------------------------------------------
		trace.writeBytes("ObjType: 84"); // ObjectType
		trace.writeBytes(", Cookie: " + payeeCategory.getNcDataObject().getCookie());          // Cookie	
	}	

	
	/**
	 * Ermittelt das Update-Flag (1 Byte) fr diese Nachricht.
	 */
	protected byte getUpdateFlag() {
		// Only the historize bit is possible for payee categories.
		byte action = 0x00;

		if (payeeCategory.getNcDataObject().isHistorize()) {
			action = ACT_HISTORIZE;
		}
		return action;
	}


	/**
	 * Liefert zur Laufzeit den Aktionscode (potenzielle Werte bisher: 1, 2 oder 4)
	 */
	private byte getActionCode() {
		// States other than 2 and 3 are sent as inserts.
		int rc = ACT_INSERT;
		// Objekt bereits existent und gendert
		if (payeeCategory.getState() == 2) {
			rc = ACT_UPDATE;
		}
		// Objekt bereits fr Server gelscht
		else if (payeeCategory.getState() == 3) {
			rc = ACT_DELETE;
		}
		return (byte)rc;
	}
	
	/**
	 * Erfragt den String dieser Message.
	 * @return Messagebeschreibung
	 */
	public String toString() {   
	    byte actionCode = getActionCode();
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(", UpdateFlag: ");
		sb.append(getUpdateFlag());
		sb.append(", Action: ");
		sb.append(actionCode);
		sb.append(", Object Type: ");
		sb.append(84);
		return sb.toString();
	}	
}
