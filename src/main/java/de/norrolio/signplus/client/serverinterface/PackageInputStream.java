/*
 * Reads one reply from the connection's socket: a little-endian length, then exactly that many
 * bytes into a buffer, from which the header fields and each length-prefixed message are parsed
 * into Message objects through Message.createMessage. The session id and the messages stay on this
 * object, so receive must run before getMessages or getSessionId. Every message is parsed and
 * traced before the status is looked at, and a status exception is thrown only after that.
 */
package de.norrolio.signplus.client.serverinterface;

import de.norrolio.signplus.client.exceptions.CommunicationException;
import de.norrolio.signplus.client.exceptions.DatabaseException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.NoRightException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Receives the reply package (layout as in {@link PackageOutputStream}) and creates its messages.
 * A status other than 0 is thrown: 1 no data, 2 no right, 3 database error (with its number),
 * 5 login refused, any other (4) a server error.
 */
public class PackageInputStream {

    private static final short STATUS_OK = 0;
    private static final short STATUS_NO_DATA = 1;
    private static final short STATUS_NO_RIGHT = 2;
    private static final short STATUS_DB_ERROR = 3;
    private static final short STATUS_LOGIN_FAILED = 5;

    private final Connection connection;
    private final Vector messages = new Vector();
    private int sessionId;

    public PackageInputStream(Connection connection) {
        this.connection = connection;
    }

    @SuppressWarnings("unchecked")
    public void receive() throws ServerException, NoDataException {
        short status;
        int errorNo;
        try {
            IntelDataInputStream socketIn = new IntelDataInputStream(connection.getSocket().getInputStream());
            // Buffering the whole rest keeps every later read inside this package; if the socket
            // ends early, readFully throws EOFException.
            byte[] rest = new byte[socketIn.readIntelInt()];
            socketIn.readFully(rest);
            IntelDataInputStream in = new IntelDataInputStream(new ByteArrayInputStream(rest));
            // The mode is read only to move past it.
            in.readIntelShort();                // mode
            status = in.readIntelShort();
            errorNo = in.readIntelInt();
            sessionId = in.readIntelInt();
            int count = in.readIntelInt();
            for (int i = 0; i < count; i++) {
                // Each message carries its own length; a header-only message, for example, has
                // length 10, and createMessage gets exactly those bytes.
                byte[] data = new byte[in.readIntelInt()];
                in.readFully(data);
                Message m = Message.createMessage(data);
                m.writeOutputToTrace();
                messages.add(m);
            }
        }
        catch (IOException e) {
            // Any read or parse failure is logged at level 1 and takes the place of the status
            // check, so no status exception is thrown in that case.
            Globals.getTraceLog().println(1, "PackageInputStream.receive() - ", e);
            throw new CommunicationException(10, connection.getWorkspace());
        }
        switch (status) {
            case STATUS_OK:
                return;
            case STATUS_NO_DATA:
                throw new NoDataException(errorNo);
            case STATUS_NO_RIGHT:
                throw new NoRightException();
            case STATUS_DB_ERROR:
                throw new DatabaseException(errorNo);
            case STATUS_LOGIN_FAILED:
                throw new ServerException("ServerException.LoginFailed");
            default:
                throw new ServerException("ServerException.Message");
        }
    }

    /** The messages of the reply; empty when there were none. */
    public Vector getMessages() {
        return messages;
    }

    /** The session id of the reply header. */
    int getSessionId() {
        return sessionId;
    }
}
