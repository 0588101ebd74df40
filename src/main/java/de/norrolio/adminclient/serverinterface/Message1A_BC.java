package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Checkstock;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.TraceDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message 0x1A (Scanstock-Image versenden bzw. Historisieren).
 */
public class Message1A_BC extends Message
{
	// Aktionscodes fr diese Nachricht
	private static final byte ACT_HISTORIZE = 0x04;
	/**
	 * Update-flag bit for a changed signature; OR-combined with ACT_HISTORIZE, e.g. both set gives
	 * 0x14.
	 */
	private static final byte ACT_CHG_SIGNATURE = 0x10;
	private static final byte ACT_INSERT = 0x01;
	private static final byte ACT_UPDATE = 0x02;
	/**
	 * Shares the value 0x04 with ACT_HISTORIZE but goes in the separate action byte, so the two do
	 * not clash.
	 */
	private static final byte ACT_DELETE = 0x04;

	/** Das Image */
	private Blacklist_Checkstock stockImage = null;


    /**
     * @param stockImage Zu Versendendes StockImage
     */
    public Message1A_BC(Blacklist_Checkstock stockImage) {
        // Type 26 is message 0x1A; version 7 turns on the Source and resolution fields in
        // writeBlacklistStockImage.
        super();
        type = 26;
        setVersion(7);
        this.stockImage = stockImage;
    }


	/**
	 * @see de.norrolio.signplus.client.serverinterface.Message#writeObject(java.io.DataOutputStream)
	 */
	public void writeObject(DataOutputStream d) throws IOException {
		// Base header first, then the two action bytes, then the object; the server reads fields
		// in this order.
		super.writeObject(d);
		
		// zwei Aktionsbytes
		d.writeByte(getUpdateFlag());
		// Action byte follows the update flag; swapping them would misread both.
		d.writeByte(getActionCode());

		// Stockimage und Verwaltungsinformationen schreiben
		writeBlacklistStockImage(d);
		
		// nur in Tracestufe max. Meldungen auswerten
		if ((Globals.getTraceLog().getTraceLevel() & 4) != 0) {			
			// Trace is built in memory and logged only when trace bit 4 is set, so normal sends
			// skip this work.
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			TraceDataOutputStream trace = new TraceDataOutputStream(byteOutStream);
			trace.writeBytes("Object written: ");
			writeBlacklistCheckstockTrace(stockImage, trace);
			trace.close();
			byteOutStream.close();
			Globals.getTraceLog().println(4, byteOutStream.toString());			
		}	
	}


	/**
	 * Schreibt ein BlacklistStockImage in den Stream.
	 * @param d Ausgabestream
	 */
	private void writeBlacklistStockImage(DataOutputStream d) throws IOException {
		IntelDataOutputStream dIntel = (IntelDataOutputStream)d;
		// The size is taken from getImageData and is both the size field and the payload length,
		// so they always agree.
		int imageSize = stockImage.getImageData().length;        

		// --- Objektheader schreiben ------------------------------------------
		dIntel.writeByte(84);        // ObjectType
		// Cookie is written little-endian like every Intel int in this layout.
		dIntel.writeIntelInt(stockImage.getCookie());                // Cookie

		// --- Bridging for older versions -------------------------------------
		d.write(Globals.createByteArrayFromString("", 4)); // Ignore CreateType

		// --- Image Key schreiben ---------------------------------------------
		d.writeByte(84);    // ImageType
		// Fixed-width strings are followed by a zero byte, so BNO takes 4 bytes on the wire.
		d.write(Globals.createByteArrayFromString(stockImage.getBno(), 3)); // BNO (3 Byte)
		d.writeByte(0x00);                                 // \0 fr BNO
		dIntel.writeIntelInt(stockImage.getImageNo());          // ImageNo
		// DocID takes 30 bytes plus terminator, 31 in total.
		d.write(Globals.createByteArrayFromString(stockImage.getDocId(), 30)); // DocID              
		d.writeByte(0x00);                                 // \0 fr DocID

		// --- Image Header schreiben ------------------------------------------
		if (version > 6) {
			// Source and the XRes/YRes fields exist only for version > 6; the server relies on the
			// version to know whether to expect them.
			d.write(Globals.createByteArrayFromString(stockImage.getSource(), 120)); // Source (120 Byte)
			d.writeByte(0x00); // \0 fr Source
		}
		dIntel.writeIntelShort(stockImage.getImageType());    // ImageType
		dIntel.writeIntelShort(stockImage.getImageFormat());  // ImageFormat
		dIntel.writeIntelInt(0);                       // unused
		// Height and width come from getImage, while the size comes from getImageData.
		dIntel.writeIntelInt(imageSize);                // Imagegre
		dIntel.writeIntelInt(stockImage.getImage().getHeight());     // ImageHeight
		dIntel.writeIntelInt(stockImage.getImage().getWidth());      // ImageWidth
		if (version > 6) {
			dIntel.writeIntelShort(stockImage.getXRes());         // XRes
			dIntel.writeIntelShort(stockImage.getYRes());         // YRes
		}
		dIntel.writeIntelInt(0);                       // unused
		// No PAR is sent, so counter count and PAR length are both zero.
		dIntel.writeIntelInt(0);                       // Anzahl Counter in PAR
		dIntel.writeIntelInt(0);                       // Lnge der PAR
		dIntel.writeDate(stockImage.getImgDateScanned());   // ImgDateScanned

		dIntel.writeDate(stockImage.getImgValidFrom());     // ImgDateValid
		dIntel.writeDate(stockImage.getImgDateExpiry());    // ImgDateExpiry

		// --- interne Verwaltungsdaten schreiben ------------------------------
		d.write(Globals.createByteArrayFromString(stockImage.getOpIdEntry(), 20)); // OpIdEntry (20 Byte)

		d.writeByte(0x00);                                          // \0 fr OpIdEntry
		dIntel.writeTimestamp(stockImage.getValidFrom());           // ValidFrom
		dIntel.writeTimestamp(stockImage.getValidTo());             // ValidTo
		// Status is one byte; values outside byte range are truncated by writeByte.
		d.writeByte(stockImage.getStatus());                         // Status
		dIntel.writeTimestamp(stockImage.getTimestampEntry());      // TSEntry
		dIntel.writeIdent(stockImage.getIdent());                   // Ident

		// --- Imagedaten schreiben --------------------------------------------
		d.write(stockImage.getImageData(), 0, imageSize);    // Image Data
	}
	

	/**
	 * Schreibt ein Checkstockbild in den Stream (bersetzung) fr Trace.	 
	 */
	public void writeBlacklistCheckstockTrace(Blacklist_Checkstock checkstockImage, TraceDataOutputStream trace) throws IOException {
		writeObjectHeaderTrace(checkstockImage, trace); 
		trace.writeBytes(", BNO: " + checkstockImage.getBno());
		trace.writeBytes(", ImageNo: " + checkstockImage.getImageNo());
		trace.writeBytes(", DocID: " + checkstockImage.getDocId());     
		trace.writeBytes(", ImageType: " + checkstockImage.getImageType());    // getImageType
		trace.writeBytes(", ImageFormat: " + checkstockImage.getImageFormat());  // ImageFormat
		// The traced size uses getByteBitmap, which may differ from the transmitted getImageData
		// length.
		trace.writeBytes(", ImageSize: " + checkstockImage.getImage().getByteBitmap().length);   // Imagegre
		trace.writeBytes(", ImageHeight: " + checkstockImage.getImage().getHeight());        // ImageHeight
		trace.writeBytes(", ImageWidth: " + checkstockImage.getImage().getWidth());          // ImageWidth
		trace.writeBytes(", ParSize: 0");                       // Lnge der PAR
		trace.writeBytes(", CounterUsed: 0");                              // Anzahl Counter in PAR
		trace.writeBytes(", DateScanned: ");
		trace.writeDate(checkstockImage.getImgDateScanned());    // ImgDateScanned

		trace.writeBytes(", DateValid: ");
		trace.writeDate(checkstockImage.getImgValidFrom());      // ImgDateValid
		trace.writeBytes(", DateExpiry: ");
		trace.writeDate(checkstockImage.getImgDateExpiry());     // ImgDateExpiry

	    trace.writeBytes(", OpIdEntry: " + checkstockImage.getOpIdEntry());
	    trace.writeBytes(", ValidFrom: ");
	    trace.writeTimestamp(checkstockImage.getValidFrom());          
	    trace.writeBytes(", ValidTo: ");
	    trace.writeTimestamp(checkstockImage.getValidTo());              
	    trace.writeBytes(", Status: " + checkstockImage.getStatus());                        
	    trace.writeBytes(", TSEntry: ");
	    trace.writeTimestamp(checkstockImage.getTimestampEntry());        
	    trace.writeBytes(", Ident: ");
	    trace.writeIdent(checkstockImage.getIdent());                  

		// Concatenating an array prints its identity string, not its contents, keeping trace lines
		// short.
		trace.writeBytes(", ImageData: " + checkstockImage.getImage().getByteBitmap());    // Image Data
	}
	
	
	/**
	 * Schreibt ein Objektheader in den Stream (bersetzung) fr Trace.	 
	 */
	protected void writeObjectHeaderTrace(Blacklist_Checkstock checkstockImage, TraceDataOutputStream trace) throws IOException {
		// --- Objektheader schreiben ------------------------------------------
		trace.writeBytes("ObjType: 84"); // ObjectType
		trace.writeBytes(", Cookie: " + checkstockImage.getCookie());          // Cookie	
	}	

	
	/**
	 * Ermittelt das Update-Flag (1 Byte) fr diese Nachricht.
	 */
	protected byte getUpdateFlag() {
		// Starts with no flags; historize sets the base value and a signature change ORs its bit
		// on top.
		byte action = 0x00;

		if (stockImage.isHistorize()) {
			action = ACT_HISTORIZE;
		}
		if (stockImage.isSignatureChanged()) {
			action |= ACT_CHG_SIGNATURE;
		}
		return action;
	}


	/**
	 * Liefert zur Laufzeit den Aktionscode (potenzielle Werte bisher: 1, 2 oder 4)
	 */
	private byte getActionCode() {
		// Any state other than 2 or 3 is sent as an insert.
		int rc = ACT_INSERT;
		// Objekt bereits existent und gendert
		if (stockImage.getState() == 2) {
			rc = ACT_UPDATE;
		}
		// Objekt bereits fr Server gelscht
		else if (stockImage.getState() == 3) {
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
