/*
 * Writes one record of every field kind with IntelDataOutputStream, checks the raw bytes, and
 * reads them back with IntelDataInputStream in the same order. Numbers are little-endian. Strings,
 * dates, timestamps and idents take fixed widths padded with zero bytes, so the reader must know
 * every width and read fields in the order they were written.
 */
package de.norrolio.signplus.client.serverinterface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class IntelDataStreamTest {

    @Test
    void fieldsAreWrittenLittleEndianAndFixedWidthAndReadBack() throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05");
        Timestamp ts = Timestamp.valueOf("2024-03-05 13:45:07.123456");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IntelDataOutputStream out = new IntelDataOutputStream(bytes);
        out.writeIntelShort((short) 0x0102);
        out.writeIntelInt(0x01020304);
        out.writeIntelLong(0x0102030405060708L);
        // A four-byte field keeps only three characters and a terminating zero, so abcdef becomes
        // a, b, c, 0.
        out.writeBytes("abcdef", 4);
        // A null string still takes its full width, as two zero bytes.
        out.writeBytes(null, 2);
        out.writeDate(date);
        out.writeTimestamp(ts);
        out.writeTimestamp(null);
        out.writeIdent(new byte[] { 1, 2 });

        byte[] b = bytes.toByteArray();
        // The 14 number bytes, each value's lowest byte first, followed by the two string fields,
        // 20 bytes in all.
        assertArrayEquals(new byte[] { 2, 1, 4, 3, 2, 1, 8, 7, 6, 5, 4, 3, 2, 1, 'a', 'b', 'c', 0, 0, 0 },
                Arrays.copyOf(b, 20));
        // A date takes 11 bytes: ten characters and a terminating zero.
        assertEquals("2024-03-05\0", new String(b, 20, 11, StandardCharsets.US_ASCII));
        // A timestamp takes 27 bytes: 26 characters including microseconds, with dashes and dots
        // as separators, and a terminating zero.
        assertEquals("2024-03-05-13.45.07.123456\0", new String(b, 31, 27, StandardCharsets.US_ASCII));
        // A null timestamp and the ident each also take 27 bytes: 20 + 11 + 27 + 27 + 27 = 112.
        assertEquals(20 + 11 + 27 + 27 + 27, b.length);

        IntelDataInputStream in = new IntelDataInputStream(new ByteArrayInputStream(b));
        assertEquals(0x0102, in.readIntelShort());
        assertEquals(0x01020304, in.readIntelInt());
        assertEquals(0x0102030405060708L, in.readIntelLong());
        assertEquals("abc", in.readString(4));
        // The two zero bytes read back as an empty string.
        assertEquals("", in.readBytes(2));
        assertEquals(date, in.readDate());
        assertEquals(ts, in.readTimestamp());
        assertNull(in.readTimestamp());
        // The ident comes back padded with zeros to its full 27 bytes.
        assertArrayEquals(Arrays.copyOf(new byte[] { 1, 2 }, 27), in.readIdent());
    }
}
