/*
 * Checks how SB_Object subclasses track their modification state and how a group or user carries
 * the state of its dependent memberships and accesses. An object built in code starts as an
 * insert, untouchAll marks it unchanged as if loaded, and later setters or removals move it to
 * modified or deleted. Dependents that were never stored are dropped on removal, while stored ones
 * stay in the list marked deleted.
 */
package de.norrolio.signplus.client.businessModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Modification states: 0 unchanged, 1 modified, 2 deleted, 4 inserted. */
class SB_ObjectTest {

    /**
     * Gives the user an oid and clears all flags, so it behaves like a user read from the server.
     */
    private static SP_User loadedUser(String id) {
        SP_User user = new SP_User(id);
        user.setOid(id.getBytes());
        user.untouchAll();
        return user;
    }

    @Test
    void aNewObjectStaysAnInsertWhenChangedAndALoadedOneBecomesModified() {
        SB_UserGroup group = new SB_UserGroup("tellers");
        // A setter on a never-stored object keeps it at 4, since it must still be inserted.
        group.setDescription("new");
        assertEquals(4, group.getModification());

        group.untouchAll();
        group.setDescription("changed");
        assertEquals(1, group.getModification());

        group.setModification((byte) 2);
        // Once an object is deleted (2), this call does not lower it back to modified.
        group.setModification((byte) 1, false);
        assertEquals(2, group.getModification());
    }

    @Test
    void aMembershipAddedAndRemovedBeforeSavingIsDroppedAndAStoredOneDeleted() {
        SP_User anna = loadedUser("anna");
        SP_User ben = loadedUser("ben");
        SB_UserGroup group = new SB_UserGroup("tellers");
        group.addUser(anna);
        group.untouchAll();

        group.addUser(ben);
        // Ben's membership was never stored, so removing it takes it out of the list entirely.
        group.removeUser(ben);
        // Anna's membership was stored, so it stays in the list marked deleted; that is why the
        // size is 1.
        group.removeUser(anna);

        assertEquals(1, group.getMemberships().size());
        assertEquals(2, ((SB_GroupMembership) group.getMemberships().get(0)).getModification());
        assertFalse(group.isUserInGroup(anna));

        group.addUser(anna);
        // Adding Anna again revives the same deleted membership as unchanged instead of appending
        // a new one.
        assertEquals(0, ((SB_GroupMembership) group.getMemberships().get(0)).getModification());
    }

    @Test
    void aDeletedUserTakesItsAccessesAlong() {
        SP_User user = loadedUser("anna");
        SB_Right right = new SB_Right("SB_Administrator", '1');
        user.setAccess(right, "100", '1', new ArrayList());
        user.untouchAll();
        user.setAccess(right, "200", '2', new ArrayList());

        // Deleting the user also handles its accesses: the stored one for 100 is marked deleted,
        // and the one for 200, added after untouchAll, is dropped.
        user.delete();

        assertEquals(2, user.getModification());
        List accesses = user.getAccessList();
        assertEquals(1, accesses.size());
        assertEquals(2, ((SB_UserAccess) accesses.get(0)).getModification());
    }

    @Test
    void aClonedGroupChangesItsMembersAlone() {
        SP_User anna = loadedUser("anna");
        SB_UserGroup group = new SB_UserGroup("tellers");
        group.addUser(anna);
        group.untouchAll();

        SB_UserGroup copy = (SB_UserGroup) group.clone();
        // Removing the member from the copy must not touch the original's membership list.
        copy.removeUser(anna);

        assertTrue(group.isUserInGroup(anna));
        // isUserInGroup accepts either the user or its oid.
        assertFalse(copy.isUserInGroup(anna.getOid()));
    }
}
