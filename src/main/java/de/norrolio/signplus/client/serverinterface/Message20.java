package de.norrolio.signplus.client.serverinterface;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Reply (type 0x20) carrying a blacklist record and its image or blob. The body is the record as
 * Message1A writes it, from the object type on: object type (byte), cookie (int), 4 unused bytes,
 * key type (byte), bank number (3+1), image number (int), document id (30+1), source (120+1, only
 * from version 7 on), image type (short), image format (short), unused (int), image size (int),
 * height (int), width (int), resolution (4 bytes), unused (int), counter used (int), PAR length
 * (int), date scanned, date valid, date expiry, operator id (20+1), valid from, valid to,
 * status (byte), entry timestamp, ident, then the image bytes.
 * <p>
 * While {@link #blacklistStockImageLimit} is not negative, only the first that many check-stock
 * images (image type 1) are kept; later ones get no image data and are loaded on demand.
 */
public class Message20 extends Message {

    /** check-stock images read since the limit was set */
    public static int blacklistStockImageCounter = 0;

    /** check-stock images to keep; negative: all */
    public static int blacklistStockImageLimit = -1;

    public String strBankNo;
    public int iImgNo;
    public String strDocId;
    public String strSource;
    public byte bImgType;
    public byte bImgFormat;
    public int iImgHeight;
    public int iImgWidth;
    public int iCounterUsed;
    public Date imgDateScanned;
    public Date imgDateValid;
    public Date imgDateExpiry;
    public String strOpidEntry;
    public Timestamp tsValidFrom;
    public Timestamp tsValidTo;
    public Timestamp tsTimestampEntry;
    public byte[] bIdent;
    public byte[] imageData;

    public Message20() {
        type = 0x20;
    }

    @Override
    public void readFrom(DataInputStream ds) throws IOException {
        IntelDataInputStream in = (IntelDataInputStream) ds;
        // Fields that are not kept are still read, so the following fields stay at their offsets.
        in.readByte();                      // object type
        in.readIntelInt();                  // cookie
        in.skipBytes(4);                    // create type
        in.readByte();                      // key type
        strBankNo = in.readString(4);
        iImgNo = in.readIntelInt();
        strDocId = in.readString(31);
        // version comes from the message header, which createMessage sets before this call. Before
        // version 7 the 121-byte source field is absent and strSource stays null.
        if (version >= 7) {
            strSource = in.readString(121);
        }
        // Image type and format travel as shorts, and only their low byte is kept.
        bImgType = (byte) in.readIntelShort();
        bImgFormat = (byte) in.readIntelShort();
        in.readIntelInt();                  // unused
        int imageSize = in.readIntelInt();
        iImgHeight = in.readIntelInt();
        iImgWidth = in.readIntelInt();
        in.skipBytes(4);                    // resolution
        in.readIntelInt();                  // unused
        iCounterUsed = in.readIntelInt();
        in.readIntelInt();                  // PAR length
        imgDateScanned = in.readDate();
        imgDateValid = in.readDate();
        imgDateExpiry = in.readDate();
        strOpidEntry = in.readString(21);
        tsValidFrom = in.readTimestamp();
        tsValidTo = in.readTimestamp();
        in.readByte();                      // status
        tsTimestampEntry = in.readTimestamp();
        bIdent = in.readIdent();
        // A negative size throws NegativeArraySizeException. The image is read even when it is
        // dropped below, so the body is consumed to its end.
        imageData = new byte[imageSize];
        in.readFully(imageData);
        // The counter is post-incremented. With limit 2, the images counted 0 and 1 keep their
        // data, and the third and later ones lose it. The counter advances only for check-stock
        // images and only while the limit is set. It is static, so all readers share it.
        if (bImgType == 1 && blacklistStockImageLimit >= 0
                && blacklistStockImageCounter++ >= blacklistStockImageLimit) {
            imageData = null;
        }
    }

    public String toString() {
        return super.toString() + ", BNO: " + strBankNo + ", ImageNo: " + iImgNo + ", DocID: " + strDocId
                + ", Source: " + strSource + ", ImageType: " + bImgType + ", ImageFormat: " + bImgFormat
                + ", ImageSize: " + (imageData == null ? 0 : imageData.length) + ", CounterUsed: " + iCounterUsed
                + ", TSEntry: " + tsTimestampEntry + ", Ident: " + getTraceStringFromByteArray(bIdent);
    }
}
