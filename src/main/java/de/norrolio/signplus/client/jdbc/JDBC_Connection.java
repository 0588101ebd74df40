package de.norrolio.signplus.client.jdbc;

import de.norrolio.signplus.client.utils.SP_Exception;

/**
 * The client's default database connection. A connection would be opened only with
 * {@link #bLoadDefaultDriver} set, and the admin client never sets it: it talks to the server
 * only.
 */
public class JDBC_Connection {

    /** whether the default JDBC driver is loaded and a default connection used */
    public static boolean bLoadDefaultDriver = false;

    /** Closes the default connection; without the driver flag none is open, so nothing happens. */
    public static void closeDefaultConnection() throws SP_Exception {
    }
}
