package de.norrolio.signplus.client.serverinterface;

import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.CommunicationException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.utils.SP_Exception;

/**
 * The client's access to the server: request codes, login and logoff, encryption settings.
 */
public class SB_ServerInterface {

    /** password flag of a saved user: the password stays as it is */
    public static final int REQ_PASSWORD_UNCHANGED = 0;
    /** password flag of a saved user: the message carries a new password */
    public static final int REQ_PASSWORD_OVERRIDE = 1;
    /** request type of Message12 for the audit data */
    public static final int REQ_AUDIT_DATA = 2;
    /** blacklist request flag (word 0): check-stock images */
    public static final int REQ0_BL_STOCKIMAGE = 1;
    /** blacklist request flag (word 0): global fraud signatures */
    public static final int REQ0_NC_STOCKIMAGE = 2;
    /** blacklist request flag (word 1): images of the records */
    public static final int REQ1_NCB_IMAGE = 1;

    protected SB_Workspace ws;

    public SB_ServerInterface(SB_Workspace ws) {
        this.ws = ws;
    }

    /** Bytes of a password as it goes to the server. */
    public static int getPasswordLength() {
        // Message10 pads or cuts every password to this length.
        return 16;
    }

    /** Whether passwords are encrypted: the SignBase setting {@code SB_ServerInterface.UseEncryption}. */
    public boolean isUseEncryption() {
        return ((Boolean) ws.ph.getProperty("UseEncryption", 0, "SB_ServerInterface")).booleanValue();
    }

    /**
     * Loads the encryption key from the server. The server offers no key, so this fails.
     */
    public void getEncKey() throws SP_Exception {
        throw new ServerException("ServerException.NoEncryptionKey");
    }

    /**
     * The seed for unique ids; null, so the client makes a random one.
     */
    public String getWebServerIdentifier() throws SP_Exception {
        return null;
    }

    /**
     * Logs the user in (mode 1) and keeps the session id of the reply for all later requests.
     *
     * @param password the password as {@code ws.encrypt} gives it, {@link #getPasswordLength()} bytes
     * @return the user, its groups and its effective rights per bank number
     * @throws ServerException when the user is unknown or the password wrong, or the server fails
     */
    public Message01 login(String userId, byte[] password) throws ServerException, NoDataException {
        PackageInputStream pis = exchange(new Message10(userId, password));
        for (Object m : pis.getMessages()) {
            if (m instanceof Message01) {
                // The session id is kept only when a Message01 came back. Otherwise the previous
                // id stays.
                Connection.setSessionId(pis.getSessionId());
                return (Message01) m;
            }
        }
        // A reply with status 0 but no Message01 ends in CommunicationException 14.
        throw new CommunicationException(14, ws);
    }

    /** Ends the session on the server; afterwards no session id is sent. */
    public void logoff() throws ServerException, NoDataException {
        try {
            exchange(new Message11());
        }
        finally {
            // The id is reset even when the logoff fails, so the ended session is not sent again.
            Connection.setSessionId(0);
        }
    }

    /** Sends the request in mode 1 and receives the reply. */
    private PackageInputStream exchange(Message request) throws ServerException, NoDataException {
        // Each exchange opens its own connection and closes it in finally, also when send or
        // receive throws. The reply is fully read before the close.
        Connection conn = Connection.getConnection(ws, (short) 1);
        try {
            PackageOutputStream pos = new PackageOutputStream(conn);
            pos.addMessage(request);
            pos.send();
            PackageInputStream pis = new PackageInputStream(conn);
            pis.receive();
            return pis;
        }
        finally {
            conn.closeConnection();
        }
    }
}
