package de.norrolio.signplus.client.exceptions;

import de.norrolio.signplus.client.businessModel.SB_Workspace;

/**
 * The exchange with the server went wrong on the client's side; the code selects the text
 * {@code CommunicationException.<code>} of SignBase.
 */
public class CommunicationException extends ServerException {

    public CommunicationException(int code, SB_Workspace ws) {
        // The code only selects the text key, e.g. 3 gives CommunicationException.3.
        super("CommunicationException." + code);
    }
}
