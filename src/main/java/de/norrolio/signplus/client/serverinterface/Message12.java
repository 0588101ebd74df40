package de.norrolio.signplus.client.serverinterface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * Request (type 0x12, user administration) for the user-rights data; the server answers with one
 * Message24 per object. Body: request type (int: 0 the session user's own data, 1 all data,
 * {@link SB_ServerInterface#REQ_AUDIT_DATA} audit data), from and to (timestamps, empty = open).
 */
public class Message12 extends Message {

    private final int requestType;
    private final Timestamp from;
    private final Timestamp to;

    /**
     * @param all true for the data of all users, groups and rights
     */
    public Message12(boolean all) {
        // false asks for the session user's own data (0) and true for all data (1). Neither bounds
        // the time.
        this(all ? 1 : 0, null, null);
    }

    public Message12(int requestType, Timestamp from, Timestamp to) {
        type = 0x12;
        version = 1;
        this.requestType = requestType;
        this.from = from;
        this.to = to;
    }

    @Override
    public void writeObject(DataOutputStream d) throws IOException {
        super.writeObject(d);
        IntelDataOutputStream out = (IntelDataOutputStream) d;
        out.writeIntelInt(requestType);
        // A null timestamp goes out as 27 zeros, which the server takes as an open bound.
        out.writeTimestamp(from);
        out.writeTimestamp(to);
    }

    public String toString() {
        return super.toString() + ", RequestType: " + requestType + ", From: " + from + ", To: " + to;
    }
}
