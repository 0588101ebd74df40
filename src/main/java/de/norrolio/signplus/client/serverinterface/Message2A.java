package de.norrolio.signplus.client.serverinterface;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * Reply (type 0x2A) to a stored object: one per Message1A / Message1D. Body: object type (byte),
 * action (byte), cookie (int), object id (int), valid from, valid to, entry timestamp, ident.
 */
public class Message2A extends Message {

    public char chObjectType;
    public int iCookie;
    public int iObjId;
    public Timestamp tsValidFrom;
    public Timestamp tsValidTo;
    public Timestamp tsTimestampEntry;
    public byte[] bIdent;

    public Message2A() {
        type = 0x2A;
    }

    @Override
    public void readFrom(DataInputStream ds) throws IOException {
        IntelDataInputStream in = (IntelDataInputStream) ds;
        // The byte is read unsigned, so object types above 0x7F keep their values 128..255.
        chObjectType = in.readByte2Char();
        in.readByte(); // action
        iCookie = in.readIntelInt();
        // This object id comes from the body and is separate from the header's objId.
        iObjId = in.readIntelInt();
        tsValidFrom = in.readTimestamp();
        tsValidTo = in.readTimestamp();
        tsTimestampEntry = in.readTimestamp();
        bIdent = in.readIdent();
    }

    public String toString() {
        return super.toString() + ", ObjectType: " + chObjectType + ", Cookie: " + iCookie
                + ", ObjId: " + iObjId + ", ValidFrom: " + tsValidFrom + ", ValidTo: " + tsValidTo
                + ", TSEntry: " + tsTimestampEntry + ", Ident: " + getTraceStringFromByteArray(bIdent);
    }
}
