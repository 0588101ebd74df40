package de.norrolio.signplus.client.serverinterface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.businessModel.SB_ServerInteraction;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.ServerInteraction;
import de.norrolio.signplus.client.exceptions.DatabaseException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.NoRightException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.utils.Globals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;
import standin.server.UserStore;

/**
 * The framework's server interface against the stand-in server. (The login tests are meant to go
 * through the workspace once it logs in.)
 */
class SB_ServerInterfaceTest {

    public static class SubTypeReply extends Message {
    }

    public static class TypeReply extends Message {
    }

    private static final Timestamp TS = Timestamp.valueOf("2024-03-05 13:45:07.5");
    private static final byte[] IDENT = "ident-of-27-bytes-123456789".getBytes();

    private static StandInServer server;
    private static SB_Workspace ws;
    private static SB_ServerInterface si;
    private static ServerInteraction interaction;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer(0);
        server.start();
        // replies of several types to 7E, the session's user for 7C, failures for 71..73
        server.register(0x7E, 0, (request, reply) -> {
            IntelDataOutputStream out = reply.add(1, 0x2A, 0, request.objId);
            out.writeByte('T');
            out.writeByte(1);
            out.writeIntelInt(7);
            out.writeIntelInt(0);
            out.writeTimestamp(TS);
            out.writeTimestamp(null);
            out.writeTimestamp(TS);
            out.writeIdent(IDENT);
            reply.add(1, 0x7E, 1, 0);
            reply.add(1, 0x7E, 2, 0);
            reply.add(1, 0x7D, 0, 0);
        });
        server.register(0x7C, 0, (request, reply) -> request.user());
        for (short status : new short[] { StandInServer.NO_DATA, StandInServer.NO_RIGHT, StandInServer.DB_ERROR }) {
            server.register(0x70 + status, 0, (request, reply) -> {
                throw new StandInServer.Failure(status, 109, "test");
            });
        }
        Message.addClass((short) 0x7E01, SubTypeReply.class);
        Message.addClass((byte) 0x7E, TypeReply.class);

        int port = server.getPort();
        ws = new SB_Workspace();
        ws.ph = new PropertyHandler() {
            @Override
            public Object getPropertyDef(String key, int type, String section, Object def) {
                return key.equals("Port") ? Integer.valueOf(port) : super.getPropertyDef(key, type, section, def);
            }
        };
        si = new SB_ServerInterface(ws);
        interaction = new SB_ServerInteraction() {
            public Connection getConnection() throws ServerException {
                return Connection.getConnection(ws, (short) 1);
            }
        };
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    private static Message request(int type) {
        Message m = new Message();
        m.type = (byte) type;
        return m;
    }

    private static byte[] password(String text) {
        return Globals.createByteArrayFromString(text, SB_ServerInterface.getPasswordLength());
    }

    @Test
    void packageOfSeveralRepliesIsReadByTypeAndSubtype() throws Exception {
        Message request = request(0x7E);
        Connection conn = Connection.getConnection(ws, (short) 2);
        Vector replies;
        try {
            PackageOutputStream pos = new PackageOutputStream(conn);
            pos.addMessage(request);
            request.setObjId(5);    // messages are written when the package is sent
            pos.send();
            PackageInputStream pis = new PackageInputStream(conn);
            pis.receive();
            replies = pis.getMessages();
        }
        finally {
            conn.closeConnection();
        }
        assertEquals(4, replies.size());
        Message2A m2a = (Message2A) replies.get(0);
        assertEquals(5, m2a.getObjId());
        assertEquals('T', m2a.chObjectType);
        assertEquals(7, m2a.iCookie);
        assertEquals(TS, m2a.tsValidFrom);
        assertNull(m2a.tsValidTo);
        assertArrayEquals(IDENT, m2a.bIdent);
        assertEquals(SubTypeReply.class, replies.get(1).getClass());
        assertEquals(TypeReply.class, replies.get(2).getClass());
        assertEquals(Message.class, replies.get(3).getClass());
    }

    @Test
    void loginGivesTheUserWithItsRightsAndASessionUntilLogoff() throws Exception {
        Message01 user = si.login("admin", password("admin"));
        assertEquals("admin", user.userId);
        assertNull(user.adminClass);
        assertArrayEquals(new String[] { "Administrators" }, user.groupIds);
        int i = indexOf(user, "SP_CRSEdit", "001");
        assertEquals('1', user.access[i]);
        assertFalse(user.inherited[i]);

        interaction.sendAndReceive(request(0x7C));
        si.logoff();
        assertThrows(NoRightException.class, () -> interaction.sendAndReceive(request(0x7C)));
    }

    @Test
    void groupAndOwnAccessesCombineByTheRightsPriority() throws Exception {
        UserStore store = server.getStore();
        UserStore.Right right = store.rights.stream().filter(r -> r.rightId.equals("SP_Configuration")).findFirst().get();
        UserStore.User clerk = new UserStore.User();
        clerk.oid = store.newOid();
        clerk.userId = "clerk";
        clerk.password = password("secret");
        UserStore.Group group = new UserStore.Group();
        group.oid = store.newOid();
        group.groupId = "Clerks";
        UserStore.Membership m = new UserStore.Membership();
        m.oid = store.newOid();
        m.userOid = clerk.oid;
        m.groupOid = group.oid;
        synchronized (store) {
            store.users.add(clerk);
            store.groups.add(group);
            store.memberships.add(m);
            store.groupAccesses.add(access(store, group.oid, right, '1', "999"));
            store.userAccesses.add(access(store, clerk.oid, right, '2', "001"));
        }
        // allow before deny: the group's allow on all bank numbers wins over the own deny on 001
        Message01 user = si.login("clerk", password("secret"));
        int i = indexOf(user, "SP_Configuration", "001");
        assertEquals('1', user.access[i]);
        assertTrue(user.inherited[i]);
        assertEquals('2', user.access[indexOf(user, "SB_Administrator", "001")]);

        // the user's own access first
        right.accessPriority = '4';
        try {
            user = si.login("clerk", password("secret"));
        }
        finally {
            right.accessPriority = '1';
        }
        i = indexOf(user, "SP_Configuration", "001");
        assertEquals('2', user.access[i]);
        assertFalse(user.inherited[i]);
        assertEquals('1', user.access[indexOf(user, "SP_Configuration", "999")]);
    }

    @Test
    void wrongPasswordIsRefused() {
        ServerException e = assertThrows(ServerException.class, () -> si.login("admin", password("wrong")));
        assertEquals(ServerException.class, e.getClass());
    }

    @Test
    void errorStatusesBecomeTheClientsExceptions() {
        assertThrows(NoDataException.class, () -> interaction.sendAndReceive(request(0x71)));
        assertThrows(NoRightException.class, () -> interaction.sendAndReceive(request(0x72)));
        assertEquals(109, assertThrows(DatabaseException.class, () -> interaction.sendAndReceive(request(0x73)))
                .getErrorNo());
        ServerException e = assertThrows(ServerException.class, () -> interaction.sendAndReceive(request(0x7F)));
        assertEquals(ServerException.class, e.getClass());
    }

    private static UserStore.Access access(UserStore store, byte[] owner, UserStore.Right right, char access, String bno) {
        UserStore.Access a = new UserStore.Access();
        a.oid = store.newOid();
        a.ownerOid = owner;
        a.rightOid = right.oid;
        a.access = access;
        a.bno = bno;
        return a;
    }

    private static int indexOf(Message01 user, String rightId, String bno) {
        for (int i = 0; i < user.rightIds.length; i++) {
            if (user.rightIds[i].equals(rightId) && user.bnos[i].equals(bno)) {
                return i;
            }
        }
        throw new AssertionError(rightId + "/" + bno + " missing in " + Arrays.toString(user.rightIds));
    }
}
