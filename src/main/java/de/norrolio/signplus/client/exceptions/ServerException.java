package de.norrolio.signplus.client.exceptions;

import de.norrolio.signplus.client.utils.SP_Exception;

/**
 * The server reported an error, or could not be reached.
 */
public class ServerException extends SP_Exception {

    public ServerException(String text) {
        // text is a key, such as ServerException.NoConnection from Connection.
        super(0, text);
    }
}
