package de.norrolio.signplus.client.help;

/**
 * Error of the online help.
 */
public class SP_HelpException extends Exception {

    /** kinds of help error */
    public enum ERROR_CODE { OTHER }

    private final ERROR_CODE errorCode;

    /**
     * In SP_Help the message is the toString of the exception that failed.
     */
    public SP_HelpException(ERROR_CODE errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ERROR_CODE getErrorCode() {
        return errorCode;
    }
}
