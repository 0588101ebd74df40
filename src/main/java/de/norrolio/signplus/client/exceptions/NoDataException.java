package de.norrolio.signplus.client.exceptions;

import de.norrolio.signplus.client.utils.SP_Exception;

/**
 * The server found no data for a request.
 */
public class NoDataException extends SP_Exception {

    /**
     * @param errorNo the server's (or the caller's) number for the case
     */
    public NoDataException(int errorNo) {
        // The error number is kept with the exception, not in the text key.
        super(1, "NoDataException.Message", errorNo, null);
    }
}
