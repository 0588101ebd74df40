package de.norrolio.signplus.client.exceptions;

/**
 * The server's database refused a request; the error number tells why (109: the CRS licence is absent).
 */
public class DatabaseException extends ServerException {

    private final int errorNo;

    public DatabaseException(int errorNo) {
        super("DatabaseException.Message");
        this.errorNo = errorNo;
    }

    public int getErrorNo() {
        return errorNo;
    }

    @Override
    public String getMessage() {
        // Appends the number, e.g. errorNo 109 gives the text followed by " (109)".
        return super.getMessage() + " (" + errorNo + ")";
    }
}
