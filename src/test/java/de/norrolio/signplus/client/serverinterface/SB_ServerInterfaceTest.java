/*
 * Sends a package with one request through the framework's package streams to a local
 * StandInServer and reads back a package of several replies. The handler registered for type 0x7E
 * answers with a fully written 0x2A message and three bare messages. This shows how a reply's
 * class is chosen: a registration for the type and subtype together is tried first, then one for
 * the type alone, and otherwise plain Message is used. The workspace's property handler is
 * overridden so that the connection's port is the server's actual port.
 */
package de.norrolio.signplus.client.serverinterface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.businessModel.SB_Workspace;

import java.sql.Timestamp;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * The framework's package streams against the stand-in server. (Login, logoff and the statuses
 * of refused requests are tested through the admin client's workspace, Admin_WorkspaceTest.)
 */
class SB_ServerInterfaceTest {

    /**
     * Registered under type 0x7E with subtype 1.
     */
    public static class SubTypeReply extends Message {
    }

    /**
     * Registered under type 0x7E alone, so it catches every subtype that has no registration of
     * its own.
     */
    public static class TypeReply extends Message {
    }

    private static final Timestamp TS = Timestamp.valueOf("2024-03-05 13:45:07.5");
    /**
     * Exactly 27 bytes, the full ident width, so it reads back unpadded and equal.
     */
    private static final byte[] IDENT = "ident-of-27-bytes-123456789".getBytes();

    private static StandInServer server;
    private static SB_Workspace ws;

    @BeforeAll
    static void start() throws Exception {
        // The port actually used is read back with getPort() once the server has started.
        server = new StandInServer(0);
        server.start();
        // replies of several types to 7E
        server.register(0x7E, 0, (request, reply) -> {
            // The first reply echoes the request's object id; the order of the following writes
            // must match the field order that Message2A reads.
            IntelDataOutputStream out = reply.add(1, 0x2A, 0, request.objId);
            out.writeByte('T');
            out.writeByte(1);
            out.writeIntelInt(7);
            out.writeIntelInt(0);
            out.writeTimestamp(TS);
            out.writeTimestamp(null);
            out.writeTimestamp(TS);
            out.writeIdent(IDENT);
            // Subtype 1 has its own registration and is read as SubTypeReply.
            reply.add(1, 0x7E, 1, 0);
            // Subtype 2 has none and falls back to TypeReply.
            reply.add(1, 0x7E, 2, 0);
            // Type 0x7D is registered neither way and is read as plain Message.
            reply.add(1, 0x7D, 0, 0);
        });
        Message.addClass((short) 0x7E01, SubTypeReply.class);
        Message.addClass((byte) 0x7E, TypeReply.class);

        int port = server.getPort();
        ws = new SB_Workspace();
        ws.ph = new PropertyHandler() {
            @Override
            public Object getPropertyDef(String key, int type, String section, Object def) {
                // Every key other than Port still goes to the normal lookup.
                return key.equals("Port") ? Integer.valueOf(port) : super.getPropertyDef(key, type, section, def);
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

    @Test
    void packageOfSeveralRepliesIsReadByTypeAndSubtype() throws Exception {
        Message request = request(0x7E);
        Connection conn = Connection.getConnection(ws, (short) 2);
        Vector replies;
        try {
            PackageOutputStream pos = new PackageOutputStream(conn);
            pos.addMessage(request);
            // The id is set after addMessage, and the echoed 5 in the first reply shows that the
            // message was only serialized at send().
            request.setObjId(5);    // messages are written when the package is sent
            pos.send();
            PackageInputStream pis = new PackageInputStream(conn);
            pis.receive();
            replies = pis.getMessages();
        }
        finally {
            // Closed even when sending or receiving fails, so the server's socket is not left
            // open.
            conn.closeConnection();
        }
        assertEquals(4, replies.size());
        Message2A m2a = (Message2A) replies.get(0);
        assertEquals(5, m2a.getObjId());
        assertEquals('T', m2a.chObjectType);
        // The byte written between the object type and this value is not checked.
        assertEquals(7, m2a.iCookie);
        assertEquals(TS, m2a.tsValidFrom);
        assertNull(m2a.tsValidTo);
        assertArrayEquals(IDENT, m2a.bIdent);
        assertEquals(SubTypeReply.class, replies.get(1).getClass());
        assertEquals(TypeReply.class, replies.get(2).getClass());
        assertEquals(Message.class, replies.get(3).getClass());
    }
}
