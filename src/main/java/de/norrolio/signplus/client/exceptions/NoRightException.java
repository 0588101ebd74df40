package de.norrolio.signplus.client.exceptions;

/**
 * The session's user lacks the right for a request.
 */
public class NoRightException extends ServerException {

    public NoRightException() {
        // Carries no detail; the text key alone identifies the case.
        super("NoRightException.Message");
    }
}
