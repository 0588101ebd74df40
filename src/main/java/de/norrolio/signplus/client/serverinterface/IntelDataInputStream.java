package de.norrolio.signplus.client.serverinterface;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the wire types that {@link IntelDataOutputStream} writes. Strings end at their first 0
 * byte; an empty date or timestamp field reads as null.
 */
public class IntelDataInputStream extends DataInputStream {

    public IntelDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Low byte first. The cast keeps the sign, so bytes FF FF read as -1, not 65535.
     */
    public short readIntelShort() throws IOException {
        int b0 = readUnsignedByte();
        return (short) (b0 | (readUnsignedByte() << 8));
    }

    /**
     * Byte i goes to bits 8*i. The last byte fills bits 24..31 and so sets the sign.
     */
    public int readIntelInt() throws IOException {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v |= readUnsignedByte() << (8 * i);
        }
        return v;
    }

    public long readIntelLong() throws IOException {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            // The cast to long must come before the shift. An int shift uses only the low 5 bits
            // of its distance, so a shift of 32 would act like 0 and overlay the low bytes.
            v |= (long) readUnsignedByte() << (8 * i);
        }
        return v;
    }

    /** One byte as a character (0..255). */
    public char readByte2Char() throws IOException {
        return (char) readUnsignedByte();
    }

    /** A string field of {@code length} bytes, decoded up to its first 0. */
    public String readString(int length) throws IOException {
        // The whole field is read, even past the first 0, so the next field starts at the right
        // offset. A negative length throws NegativeArraySizeException.
        byte[] b = new byte[length];
        readFully(b);
        int end = 0;
        while (end < length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }

    /** Same as {@link #readString(int)}. */
    public String readBytes(int length) throws IOException {
        return readString(length);
    }

    /** A 27-byte ident. */
    public byte[] readIdent() throws IOException {
        byte[] b = new byte[IntelDataOutputStream.IDENT_LENGTH];
        readFully(b);
        return b;
    }

    /** An 11-byte date field; null when empty. */
    public Date readDate() throws IOException {
        String s = readString(IntelDataOutputStream.DATE_LENGTH);
        if (s.isEmpty()) {
            return null;
        }
        try {
            // SimpleDateFormat is not thread-safe, so each read makes its own. It parses in the
            // default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        }
        catch (ParseException e) {
            throw new IOException("bad date: " + s);
        }
    }

    /** A 27-byte timestamp field; null when empty. */
    public Timestamp readTimestamp() throws IOException {
        String s = readString(IntelDataOutputStream.TIMESTAMP_LENGTH);
        if (s.isEmpty()) {
            return null;
        }
        // Character 10, the '-' between date and time, is dropped, and the fraction keeps its '.'.
        // A field shorter than 19 characters throws StringIndexOutOfBoundsException, which the
        // catch turns into an IOException like any other bad value.
        try {
            // yyyy-MM-dd-HH.mm.ss.ffffff -> yyyy-MM-dd HH:mm:ss.ffffff
            return Timestamp.valueOf(s.substring(0, 10) + " " + s.substring(11, 19).replace('.', ':')
                    + s.substring(19));
        }
        catch (RuntimeException e) {
            throw new IOException("bad timestamp: " + s);
        }
    }
}
