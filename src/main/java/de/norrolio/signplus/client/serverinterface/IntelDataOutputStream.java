package de.norrolio.signplus.client.serverinterface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;

/**
 * Writes the server's wire types: little-endian ("Intel") numbers, fixed-width UTF-8 strings,
 * dates ({@code yyyy-MM-dd}, 11 bytes), timestamps ({@code yyyy-MM-dd-HH.mm.ss.ffffff}, 27 bytes)
 * and idents (27 bytes). A null value is written as zeros.
 */
public class IntelDataOutputStream extends DataOutputStream {

    /** bytes of a date field */
    static final int DATE_LENGTH = 11;

    /** bytes of a timestamp field */
    static final int TIMESTAMP_LENGTH = 27;

    /** bytes of an ident (OID) */
    static final int IDENT_LENGTH = 27;

    public IntelDataOutputStream(OutputStream out) {
        super(out);
    }

    public void writeIntelShort(short v) throws IOException {
        write(v & 0xFF);
        write((v >> 8) & 0xFF);
    }

    /**
     * Little-endian: 0x01020304 goes out as 04 03 02 01.
     */
    public void writeIntelInt(int v) throws IOException {
        for (int i = 0; i < 4; i++) {
            write((v >> (8 * i)) & 0xFF);
        }
    }

    public void writeIntelLong(long v) throws IOException {
        for (int i = 0; i < 8; i++) {
            write((int) (v >> (8 * i)) & 0xFF);
        }
    }

    /**
     * A string in a field of {@code length} bytes: its UTF-8 bytes cut to length-1, then zeros, so
     * the field always ends with 0.
     */
    public void writeBytes(String s, int length) throws IOException {
        // length must be at least 1. With 0, Math.min gives -1 and arraycopy throws. The last byte
        // is never copied into, so a 21-byte field holds at most 20 bytes of text and its 0.
        byte[] field = new byte[length];
        if (s != null) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(b, 0, field, 0, Math.min(b.length, length - 1));
        }
        write(field);
    }

    /** The UTF-8 bytes of the string, without terminator. */
    public void writeString(String s) throws IOException {
        // No length and no 0 follow, so the reader must know the size from elsewhere. A null
        // string throws NullPointerException.
        write(s.getBytes(StandardCharsets.UTF_8));
    }

    /** A date as {@code yyyy-MM-dd} and 0 (11 bytes). */
    public void writeDate(Date d) throws IOException {
        writeBytes(d == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(d), DATE_LENGTH);
    }

    /**
     * A date; with time it is written as a timestamp (27 bytes).
     */
    public void writeDate(Date d, boolean withTime) throws IOException {
        if (withTime) {
            // A null date stays null and becomes 27 zero bytes, which readTimestamp returns as
            // null.
            writeTimestamp(d == null ? null : new Timestamp(d.getTime()));
        }
        else {
            writeDate(d);
        }
    }

    /** A timestamp as {@code yyyy-MM-dd-HH.mm.ss.ffffff} and 0 (27 bytes). */
    public void writeTimestamp(Timestamp ts) throws IOException {
        writeBytes(ts == null ? null : formatTimestamp(ts), TIMESTAMP_LENGTH);
    }

    /** An ident, cut or padded with zeros to 27 bytes. */
    public void writeIdent(byte[] ident) throws IOException {
        // Arrays.copyOf cuts a longer ident and pads a shorter one with zeros.
        write(ident == null ? new byte[IDENT_LENGTH] : Arrays.copyOf(ident, IDENT_LENGTH));
    }

    static String formatTimestamp(Timestamp ts) {
        LocalDateTime t = ts.toLocalDateTime();
        // Nanoseconds divided by 1000 give the six-digit microseconds, and anything finer is
        // dropped. The 26 characters plus the 0 fill the 27-byte field exactly.
        return String.format("%04d-%02d-%02d-%02d.%02d.%02d.%06d", t.getYear(), t.getMonthValue(),
                t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 1000);
    }
}
