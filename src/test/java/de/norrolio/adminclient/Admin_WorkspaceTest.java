/*
 * One server and logged-in workspace, made in start, serve all tests of the class; a test that
 * logs off logs in again, so the others still have the admin session. The tests cover the login
 * and logoff lifecycle, a refused password, and a handler registered for the licence report
 * request that fails with chosen statuses.
 */
package de.norrolio.adminclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.exceptions.DatabaseException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.NoRightException;
import de.norrolio.signplus.client.exceptions.ServerException;

import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * Logging in and off through the admin client's workspace, and refused requests of the client's
 * own messages (the licence report, A800) as the client's exceptions, against the stand-in.
 */
class Admin_WorkspaceTest {

    private static StandInServer server;

    private static Admin_Workspace ws;

    @BeforeAll
    static void start() throws Exception {
        server = StandInFixture.start();
        ws = StandInFixture.workspace();
    }

    @AfterAll
    static void stop() throws Exception {
        ws.logoff();
        server.close();
    }

    private static Admin_ServerInterface si() {
        return (Admin_ServerInterface) ws.getServerInterface();
    }

    @Test
    void loginGivesTheUserWithItsRightsUntilLogoff() throws Exception {
        // Logs off first so the login below is a fresh one.
        ws.logoff();
        SP_User user = ws.login("admin", "admin".toCharArray());
        assertSame(user, ws.getCurrentUser());
        assertEquals("Administrator", user.getUserName());
        assertTrue(user.hasEffectiveRight("SP_CRSEdit", "001"));
        // State 0 is true while a user is logged in and false after the logoff, as the two asserts
        // show.
        assertTrue(ws.getState(0).getState());

        ws.logoff();
        assertNull(ws.getCurrentUser());
        assertFalse(ws.getState(0).getState());
        // the server has ended the session
        assertThrows(NoRightException.class, () -> si().getLicenceReport(new Date()));
        // Restores the admin session for the class's other tests.
        ws.login("admin", "admin".toCharArray());
    }

    @Test
    void wrongPasswordIsRefused() {
        SP_User before = ws.getCurrentUser();
        ServerException e = assertThrows(ServerException.class, () -> ws.login("admin", "wrong".toCharArray()));
        assertEquals(ws.ph.getProperty("ServerException.LoginFailed", null), e.getMessage());
        // A refused login leaves the previous user in place.
        assertSame(before, ws.getCurrentUser());
    }

    @Test
    void errorStatusesOfTheServerBecomeTheClientsExceptions() {
        // A one-element array, so the single handler can be reused with a new status before each
        // request.
        short[] status = new short[1];
        server.register(0xA8, 0, (request, reply) -> {
            request.user();
            throw new StandInServer.Failure(status[0], 109, "refused for the test");
        });
        status[0] = StandInServer.NO_DATA;
        assertThrows(NoDataException.class, () -> si().getLicenceReport(new Date()));
        status[0] = StandInServer.NO_RIGHT;
        assertThrows(NoRightException.class, () -> si().getLicenceReport(new Date()));
        status[0] = StandInServer.DB_ERROR;
        // The error number 109 given to the Failure comes back as the DatabaseException's number.
        assertEquals(109, assertThrows(DatabaseException.class, () -> si().getLicenceReport(new Date())).getErrorNo());
        status[0] = StandInServer.SERVER_ERROR;
        // assertThrows also accepts subclasses; comparing the class makes sure a server error
        // gives exactly ServerException.
        assertEquals(ServerException.class,
                assertThrows(ServerException.class, () -> si().getLicenceReport(new Date())).getClass());
    }
}
