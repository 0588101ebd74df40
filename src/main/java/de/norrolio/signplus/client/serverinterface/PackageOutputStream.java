package de.norrolio.signplus.client.serverinterface;

import de.norrolio.signplus.client.exceptions.CommunicationException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Collects messages and sends them as one package. A package is a 20-byte header, numbers
 * little-endian: length of the rest (int), mode (short), status (short, 0 in a request), error
 * number (int), session id (int), message count (int); then per message its length (int) and
 * its bytes. Messages are written when the package is sent, so they may still change after
 * {@link #addMessage(Message)}.
 */
public class PackageOutputStream {

    /** bytes of the package header */
    private static final int HEADER_LENGTH = 20;

    private final Connection connection;
    private final Vector<Message> messages = new Vector<>();

    public PackageOutputStream(Connection connection) {
        this.connection = connection;
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    public void send() throws ServerException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            IntelDataOutputStream out = new IntelDataOutputStream(body);
            for (Message m : messages) {
                // Each message goes to its own buffer first, because its length must precede its
                // bytes.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                m.writeObject(new IntelDataOutputStream(bytes));
                out.writeIntelInt(bytes.size());
                bytes.writeTo(out);
            }
            IntelDataOutputStream socketOut = new IntelDataOutputStream(connection.getSocket().getOutputStream());
            // The length field does not count its own 4 bytes. For one header-only message the
            // body is 4 + 10 = 14 bytes, and 20 - 4 + 14 = 30 is sent.
            socketOut.writeIntelInt(HEADER_LENGTH - 4 + body.size());
            socketOut.writeIntelShort(connection.getMode());
            // Status and error number are always 0 in a request.
            socketOut.writeIntelShort((short) 0);
            socketOut.writeIntelInt(0);
            socketOut.writeIntelInt(Connection.getSessionId());
            socketOut.writeIntelInt(messages.size());
            body.writeTo(socketOut);
            // flush pushes the package through any buffering before the reply is awaited.
            socketOut.flush();
        }
        catch (IOException e) {
            Globals.getTraceLog().println(1, "PackageOutputStream.send() - ", e);
            throw new CommunicationException(10, connection.getWorkspace());
        }
    }
}
