package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.blacklist.businessmodel.Categories;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.TraceDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message 0x1A (Categories-Daten versenden bzw. Historisieren).
 */
public class Message1A_C extends Message {
	// Aktionscodes fr diese Nachricht
	private static final byte ACT_HISTORIZE = 0x04;
	/**
	 * ACT_DELETE equals ACT_HISTORIZE (0x04); they go in different bytes.
	 */
	private static final byte ACT_INSERT = 0x01;
	private static final byte ACT_UPDATE = 0x02;
	private static final byte ACT_DELETE = 0x04;

	/**
	 * Every Categories object is sent with this fixed DocID instead of one taken from the object.
	 */
	private static String DOCID = "Categories";
	
	/** Die Categories */
	private Categories categories = null;

	
    /**
     * @param categories Zu Versendendes CategoriesObject
     */
    public Message1A_C(Categories categories) {
        super();
        type = 26;
        // Version 6 means no Source field and no resolution shorts are expected.
        setVersion(6);
        this.categories = categories;
    }


	/**
	 * @see de.norrolio.signplus.client.serverinterface.Message#writeObject(java.io.DataOutputStream)
	 */
	public void writeObject(DataOutputStream d) throws IOException {
		// Base header, update flag, action code, then the object body, in the order the server
		// reads them.
		super.writeObject(d);
		
		// zwei Aktionsbytes
		d.writeByte(getUpdateFlag());
		d.writeByte(getActionCode());

		// Categories und Verwaltungsinformationen schreiben
		writeCategories(d);
		
		// nur in Tracestufe max. Meldungen auswerten
		if ((Globals.getTraceLog().getTraceLevel() & 4) != 0) {			
			// Trace text is assembled only when trace bit 4 is set.
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			TraceDataOutputStream trace = new TraceDataOutputStream(byteOutStream);
			trace.writeBytes("Object written: ");
			writeCategoriesTrace(categories, trace);
			trace.close();
			byteOutStream.close();
			Globals.getTraceLog().println(4, byteOutStream.toString());			
		}	
	}


	/**
	 * Schreibt ein CategorieDataInterface (NcData) in den Stream.
	 * @param d Ausgabestream
	 */
	private void writeCategories(DataOutputStream d) throws IOException {
		IntelDataOutputStream dIntel = (IntelDataOutputStream)d;
		// The blob length is both the size field and the byte count written at the end.
		int dataLength = categories.getCategoriesBlob().length;        

		// --- Objektheader schreiben ------------------------------------------
		dIntel.writeByte(84);        // ObjectType
		// Cookie and the administrative fields come from the NcData object, not from Categories
		// itself.
		dIntel.writeIntelInt(categories.getNcDataObject().getCookie());                // Cookie

		// --- Bridging for older versions -------------------------------------
		d.write(Globals.createByteArrayFromString("", 4)); // Ignore CreateType

		// --- Image Key schreiben ---------------------------------------------
		d.writeByte(84);    // ImageType
		d.write(Globals.createByteArrayFromString(categories.getBno(), 3)); // BNO (3 Byte)
		d.writeByte(0x00);                                 // \0 fr BNO
		dIntel.writeIntelInt(categories.getDataNo());          // ImageNo
		// DOCID is padded to 30 bytes and followed by a zero byte.
		d.write(Globals.createByteArrayFromString(DOCID, 30)); // DocID              
		d.writeByte(0x00);                                 // \0 fr DocID
		
		// --- Image Header schreiben ------------------------------------------
		dIntel.writeIntelShort((short)categories.getDataType());    // ImageType
		dIntel.writeIntelShort((short)categories.getDataFormat());  // ImageFormat
		dIntel.writeIntelInt(0);                       // unused
		dIntel.writeIntelInt(dataLength);                // Imagegre
		// Non-image data: height and width are sent as zero.
		dIntel.writeIntelInt(0);     // ImageHeight
		dIntel.writeIntelInt(0);      // ImageWidth
		// These two zero ints fill the slot that holds XRes/YRes and the unused int in the image
		// layout; removing one shifts every later field.
		dIntel.writeIntelInt(0);                       // unused
		dIntel.writeIntelInt(0);                       // unused
		dIntel.writeIntelInt(0);                       // Anzahl Counter in PAR
		dIntel.writeIntelInt(0);                       // Lnge der PAR
		dIntel.writeDate(categories.getDateDataScanned());   // ImgDateScanned

		dIntel.writeDate(categories.getDateDataValidFrom());     // ImgDateValid
		dIntel.writeDate(categories.getDateDataExpiry());    // ImgDateExpiry

		// --- interne Verwaltungsdaten schreiben ------------------------------
		d.write(Globals.createByteArrayFromString(categories.getNcDataObject().getOpIdEntry(), 20)); // OpIdEntry (20 Byte)

		// Terminator after the 20-byte OpIdEntry, 21 bytes in all.
		d.writeByte(0x00);                                          // \0 fr OpIdEntry
		dIntel.writeTimestamp(categories.getNcDataObject().getValidFrom());           // ValidFrom
		dIntel.writeTimestamp(categories.getNcDataObject().getValidTo());             // ValidTo
		d.writeByte(categories.getNcDataObject().getStatus());                         // Status
		dIntel.writeTimestamp(categories.getNcDataObject().getTimestampEntry());      // TSEntry
		dIntel.writeIdent(categories.getNcDataObject().getIdent());                   // Ident

		// --- Imagedaten schreiben --------------------------------------------
		d.write(categories.getCategoriesBlob(), 0, dataLength);    // Image Data
	}
	

	/**
	 * Schreibt die Categories in den Stream (bersetzung) fr Trace.	 
	 */
	public void writeCategoriesTrace(Categories categories, TraceDataOutputStream trace) throws IOException {
		writeObjectHeaderTrace(categories, trace); 
		trace.writeBytes(", BNO: " + categories.getBno());
		trace.writeBytes(", ImageNo: " + categories.getDataNo());
		trace.writeBytes(", DocID: " + DOCID);     
		trace.writeBytes(", ImageType: " + categories.getDataType());    // getImageType
		trace.writeBytes(", ImageFormat: " + categories.getDataFormat());  // ImageFormat
		trace.writeBytes(", ImageSize: " + categories.getCategoriesBlob().length);   // Imagegre
		trace.writeBytes(", ImageHeight: " + 0);        // ImageHeight
		trace.writeBytes(", ImageWidth: " + 0);          // ImageWidth
		trace.writeBytes(", ParSize: 0");                       // Lnge der PAR
		trace.writeBytes(", CounterUsed: 0");                              // Anzahl Counter in PAR
		trace.writeBytes(", DateScanned: ");
		trace.writeDate(categories.getDateDataScanned());    // ImgDateScanned

		trace.writeBytes(", DateValid: ");
		trace.writeDate(categories.getDateDataValidFrom());      // ImgDateValid
		trace.writeBytes(", DateExpiry: ");
		trace.writeDate(categories.getDateDataExpiry());     // ImgDateExpiry

	    trace.writeBytes(", OpIdEntry: " + categories.getNcDataObject().getOpIdEntry());
	    trace.writeBytes(", ValidFrom: ");
	    trace.writeTimestamp(categories.getNcDataObject().getValidFrom());          
	    trace.writeBytes(", ValidTo: ");
	    trace.writeTimestamp(categories.getNcDataObject().getValidTo());              
	    trace.writeBytes(", Status: " + categories.getNcDataObject().getStatus());                        
	    trace.writeBytes(", TSEntry: ");
	    trace.writeTimestamp(categories.getNcDataObject().getTimestampEntry());        
	    trace.writeBytes(", Ident: ");
	    trace.writeIdent(categories.getNcDataObject().getIdent());                  

		// Prints the array reference, not its bytes.
		trace.writeBytes(", ImageData: " + categories.getCategoriesBlob());    // Image Data
	}
	
	/**
	 * Schreibt ein Objektheader in den Stream (bersetzung) fr Trace.	 
	 */
	protected void writeObjectHeaderTrace(Categories categories, TraceDataOutputStream trace) throws IOException {
		// --- Objektheader schreiben ------------------------------------------
		trace.writeBytes("ObjType: 84"); // ObjectType
		trace.writeBytes(", Cookie: " + categories.getNcDataObject().getCookie());          // Cookie	
	}	

	
	/**
	 * Ermittelt das Update-Flag (1 Byte) fr diese Nachricht.
	 */
	protected byte getUpdateFlag() {
		// Only the historize bit can be set here; there is no signature flag for categories.
		byte action = 0x00;

		if (categories.getNcDataObject().isHistorize()) {
			action = ACT_HISTORIZE;
		}
		return action;
	}


	/**
	 * Liefert zur Laufzeit den Aktionscode (potenzielle Werte bisher: 1, 2 oder 4)
	 */
	private byte getActionCode() {
		// Unknown states default to insert.
		int rc = ACT_INSERT;
		// Objekt bereits existent und gendert
		if (categories.getState() == 2) {
			rc = ACT_UPDATE;
		}
		// Objekt bereits fr Server gelscht
		else if (categories.getState() == 3) {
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
