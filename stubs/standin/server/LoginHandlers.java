/*
 * Stand-in for the product's server: login and logoff.
 */
package standin.server;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.IOException;
import java.util.List;

/**
 * Login (request 0x10, reply 0x01 and the new session id in the package header) and logoff
 * (request 0x11, no reply message; drops the session).
 */
class LoginHandlers {

    static void register(StandInServer server) {
        UserStore store = server.getStore();
        server.register(0x10, 0, (request, reply) -> {
            String userId = request.body.readString(21);
            byte[] password = new byte[16];
            request.body.readFully(password);
            UserStore.User user = store.login(userId, password);
            if (user == null) {
                throw new StandInServer.Failure(StandInServer.LOGIN_FAILED, "login refused: " + userId);
            }
            reply.setSessionId(server.openSession(user.userId));
            writeUser(reply.add(1, 0x01, 0, 0), store, user);
        });
        server.register(0x11, 0, (request, reply) -> server.closeSession(request.sessionId));
    }

    /**
     * Body of 0x01: user id (21), name (161), admin class (21), oid (27), group count (int) and per
     * group {id (21), oid (27)}, right count (int) and per effective right {right id (21), bank
     * number (4), access, inherited ('Y'/'N')}.
     */
    private static void writeUser(IntelDataOutputStream out, UserStore store, UserStore.User user) throws IOException {
        out.writeBytes(user.userId, 21);
        out.writeBytes(user.userName, 161);
        out.writeBytes(user.adminClass, 21);
        out.writeIdent(user.oid);
        List<UserStore.Group> groups = store.groupsOf(user);
        out.writeIntelInt(groups.size());
        for (UserStore.Group g : groups) {
            out.writeBytes(g.groupId, 21);
            out.writeIdent(g.oid);
        }
        List<UserStore.EffectiveRight> rights = store.effectiveRights(user);
        out.writeIntelInt(rights.size());
        for (UserStore.EffectiveRight r : rights) {
            out.writeBytes(r.rightId, 21);
            out.writeBytes(r.bno, 4);
            out.writeByte(r.access);
            out.writeByte(r.inherited ? 'Y' : 'N');
        }
    }
}
