/*
 * Checks the batch that Admin_Workspace.saveUserRightsData sends for changed users, groups and the
 * shared right. A handler registered on StandInServer records each saved object's type and action
 * code and answers with an ident it makes from the cookie. The first test pins the order of the
 * messages. The second checks that the replied idents end up both in the saved objects and in the
 * references between them. The server and workspace are started once and shared by both tests.
 */
package de.norrolio.adminclient.serverinterface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.StandInFixture;
import de.norrolio.signplus.client.businessModel.SB_GroupAccess;
import de.norrolio.signplus.client.businessModel.SB_GroupMembership;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserAccess;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * The save batch of the user administration (Admin_Workspace.saveUserRightsData): the order of
 * its messages and the idents the client takes over from the replies. The server here notes each
 * saved object and answers with an ident of its own.
 */
class Admin_ServerInterfaceUserRightsTest {

    private static StandInServer server;
    private static Admin_Workspace ws;
    /** per saved object: its type and action code, in the order received */
    private static final List<String> received = new ArrayList<>();
    /** the idents the server gave, by cookie */
    private static final Map<Integer, byte[]> given = new HashMap<>();

    /**
     * The single right that every access refers to; clear() gives it a new oid before each test.
     */
    private final SB_Right right = new SB_Right("SB_Operator", '1');
    /**
     * These are per-instance lists, and JUnit creates a new instance for each test method, so each
     * test starts with empty user and group lists, which save() hands over whole.
     */
    private final ArrayList groups = new ArrayList();
    private final ArrayList users = new ArrayList();

    @BeforeAll
    static void start() throws Exception {
        server = StandInFixture.start();
        ws = StandInFixture.workspace();
        // Reads the type, the action code and the cookie in that order, and records type and
        // action together, as in "U1". It answers with the same three values, then filler fields,
        // then the new ident.
        server.register(0x1D, 0, (request, reply) -> {
            char type = request.body.readByte2Char();
            int action = request.body.readUnsignedByte();
            int cookie = request.body.readIntelInt();
            received.add(type + "" + action);
            // Example: cookie 42 gives "NEW" followed by 42 zero-padded to 24 digits, 27 bytes in
            // all, so each cookie gets its own ident.
            byte[] ident = String.format("NEW%024d", cookie).getBytes();
            given.put(cookie, ident);
            IntelDataOutputStream out = reply.add(1, 0x2A, 0, request.objId);
            out.writeByte(type);
            out.writeByte(action);
            out.writeIntelInt(cookie);
            // The fields between the cookie and the ident are left zero or null, because the tests
            // only read the ident.
            out.writeIntelInt(0);
            out.writeTimestamp(null);
            out.writeTimestamp(null);
            out.writeTimestamp(null);
            out.writeIdent(ident);
        });
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @BeforeEach
    void clear() {
        // A fresh oid and a cleared change state, so the right only enters the batch when a test
        // changes it.
        right.setOid(SB_Workspace.generateOid());
        right.untouch();
        // Only received is cleared; given is read by the cookie of the object under test.
        received.clear();
    }

    /**
     * Gives the user a generated oid and adds it to the list that save() sends.
     */
    private SP_User user(String id) {
        SP_User user = new SP_User(id);
        user.setOid(SB_Workspace.generateOid());
        users.add(user);
        return user;
    }

    /**
     * The group gets the member and an allow ('1') for the shared right at "001" before it is
     * listed.
     */
    private SB_UserGroup group(String id, SP_User member) {
        SB_UserGroup group = new SB_UserGroup(id);
        group.setOid(SB_Workspace.generateOid());
        group.addUser(member);
        group.setAccess(right, "001", '1');
        groups.add(group);
        return group;
    }

    /**
     * saveUserRightsData takes a Hashtable keyed "users", "groups" and "rights"; the rights list
     * is a mutable copy that holds only the shared right.
     */
    private void save() throws Exception {
        Hashtable data = new Hashtable();
        data.put("users", users);
        data.put("groups", groups);
        data.put("rights", new ArrayList(List.of(right)));
        ws.saveUserRightsData(data);
    }

    @Test
    void deletesGoFirstPartsBeforeOwnerThenInsertsOwnerBeforePartsThenUpdates() throws Exception {
        // gone and goneGroup are untouched before delete(), so they count as existing objects and
        // yield delete messages for themselves and their parts.
        SP_User gone = user("gone");
        gone.setAccess(right, "001", '1', groups);
        SB_UserGroup goneGroup = group("goneGroup", gone);
        gone.untouchAll();
        goneGroup.untouchAll();
        gone.delete();
        goneGroup.delete();
        // changed starts untouched with access '1', then gets access '2' and a new name, which
        // yields updates.
        SP_User changed = user("changed");
        changed.setAccess(right, "001", '1', groups);
        changed.untouchAll();
        changed.setAccess(right, "001", '2', groups);
        changed.setUserName("Changed");
        right.setAccessPriority('2');
        // added and addedGroup are never untouched, so they and their parts are inserted.
        SP_User added = user("added");
        added.setAccess(right, "001", '1', groups);
        group("addedGroup", added);

        // Expected: every delete (code 4) comes first, then every insert (1), then every update
        // (2), each in a fixed order of types.
        save();

        // action codes: 1 insert, 2 update, 4 delete
        assertEquals(List.of("34", "54", "14", "44", "U4",
                "U1", "41", "11", "31", "51",
                "42", "U2", "22"), received);
    }

    @Test
    void theIdentsOfTheRepliesReachTheObjectsAndTheirReferences() throws Exception {
        SP_User added = user("added");
        added.setAccess(right, "001", '1', groups);
        SB_UserGroup group = group("addedGroup", added);

        save();

        // The idents are looked up by the cookies the objects still carry after the save.
        byte[] userOid = given.get(added.getCookie());
        byte[] groupOid = given.get(group.getCookie());
        // The access, the membership and the group access are the parts saved with added and its
        // group; each must carry its owners' new idents as well as its own.
        SB_UserAccess access = (SB_UserAccess) added.getAccessList().get(0);
        SB_GroupMembership membership = (SB_GroupMembership) group.getMemberships().get(0);
        SB_GroupAccess groupAccess = (SB_GroupAccess) group.getAccessList().get(0);
        assertArrayEquals(userOid, added.getOid());
        assertArrayEquals(userOid, access.getUserOid());
        assertArrayEquals(given.get(access.getCookie()), access.getOid());
        assertArrayEquals(groupOid, group.getOid());
        assertArrayEquals(userOid, membership.getUserOid());
        assertArrayEquals(groupOid, membership.getGroupOid());
        assertArrayEquals(given.get(membership.getCookie()), membership.getOid());
        assertArrayEquals(groupOid, groupAccess.getGroupOid());
        assertArrayEquals(given.get(groupAccess.getCookie()), groupAccess.getOid());
    }
}
