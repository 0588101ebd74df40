/*
 * Turns the fixed-width date, timestamp and ident writers into variable-length text for trace
 * output; null values come out as the word null.
 */
package de.norrolio.signplus.client.serverinterface;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the readable form of message fields for the trace: dates, timestamps and idents as text.
 */
public class TraceDataOutputStream extends IntelDataOutputStream {

    public TraceDataOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void writeDate(Date d) throws IOException {
        // The one-argument writeBytes of DataOutputStream writes the low byte of each char, with
        // no padding and no terminating 0.
        writeBytes(d == null ? "null" : new SimpleDateFormat("yyyy-MM-dd").format(d));
    }

    @Override
    public void writeTimestamp(Timestamp ts) throws IOException {
        writeBytes(ts == null ? "null" : formatTimestamp(ts));
    }

    @Override
    public void writeIdent(byte[] ident) throws IOException {
        writeBytes(Message.getTraceStringFromByteArray(ident));
    }
}
