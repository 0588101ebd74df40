package de.norrolio.signplus.client.serverinterface;

import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.utils.Globals;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection to the server for one request package and its reply. The host and port are the
 * SignBase settings {@code Connection.Host} (default localhost) and {@code Connection.Port}
 * (default 4711); the mode (1 user administration, 2 blacklist, 4 SignCheck, 32 configuration)
 * goes into the package header, and so does the session id of the current login.
 */
public class Connection {

    /** session id of the current login; 0 when logged off */
    private static int sessionId = 0;

    /**
     * One socket per request package; only closeConnection closes it.
     */
    private final Socket socket;
    private final short mode;
    private final SB_Workspace ws;

    private Connection(Socket socket, short mode, SB_Workspace ws) {
        this.socket = socket;
        this.mode = mode;
        this.ws = ws;
    }

    /**
     * Opens a connection in the given mode.
     *
     * @throws ServerException when the server can't be reached
     */
    public static Connection getConnection(SB_Workspace ws, short mode) throws ServerException {
        String host = ws.ph.getPropertyDef("Host", "Connection", "localhost");
        // Defaults to 4711 when Connection.Port is not set; the value must come back as an
        // Integer.
        int port = ((Integer) ws.ph.getPropertyDef("Port", 5, "Connection", Integer.valueOf(4711))).intValue();
        try {
            // The Socket constructor connects at once, so an unknown host or refused port fails
            // here.
            return new Connection(new Socket(host, port), mode, ws);
        }
        catch (IOException e) {
            Globals.getTraceLog().println(1, "Connection.getConnection() - no connection to " + host + ":" + port, e);
            // Host, port and cause go only to the trace; the caller gets just the message key.
            throw new ServerException("ServerException.NoConnection");
        }
    }

    public void closeConnection() {
        try {
            // A failure to close is only traced, at level 2, and never thrown.
            socket.close();
        }
        catch (IOException e) {
            Globals.getTraceLog().println(2, "Connection.closeConnection() - ", e);
        }
    }

    Socket getSocket() {
        return socket;
    }

    short getMode() {
        return mode;
    }

    SB_Workspace getWorkspace() {
        return ws;
    }

    static int getSessionId() {
        // Static, so one login session is shared by every connection of the client.
        return sessionId;
    }

    static void setSessionId(int id) {
        sessionId = id;
    }
}
