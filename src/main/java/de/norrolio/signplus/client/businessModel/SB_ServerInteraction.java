/*
 * Sends a batch of messages to the server in one package and returns the replies. Each exchange
 * opens its own connection through the subclass and closes it in a finally block, even when
 * sending or receiving throws. The single-message form wraps the request in a one-element list.
 */
package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.serverinterface.Connection;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.PackageInputStream;
import de.norrolio.signplus.client.serverinterface.PackageOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link ServerInteraction} over a connection that the subclass opens; each exchange uses its
 * own connection, closed afterwards.
 */
public abstract class SB_ServerInteraction implements ServerInteraction {

    /**
     * Called once per exchange, and the connection is closed afterwards, so each call must return
     * a connection that can be used anew.
     */
    public abstract Connection getConnection() throws ServerException;

    public List<Message> sendAndReceive(Message request) throws ServerException, NoDataException {
        return sendAndReceive(Collections.singletonList(request));
    }

    @SuppressWarnings("unchecked")
    public List<Message> sendAndReceive(List<Message> requests) throws ServerException, NoDataException {
        // Opened outside the try, so if opening fails there is nothing to close.
        Connection conn = getConnection();
        try {
            PackageOutputStream pos = new PackageOutputStream(conn);
            for (Message m : requests) {
                pos.addMessage(m);
            }
            pos.send();
            PackageInputStream pis = new PackageInputStream(conn);
            pis.receive();
            // The replies are copied into a new list, which the caller gets after the connection
            // has been closed.
            return new ArrayList<Message>(pis.getMessages());
        }
        finally {
            conn.closeConnection();
        }
    }
}
