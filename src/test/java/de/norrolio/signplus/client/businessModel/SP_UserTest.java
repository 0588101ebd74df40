/*
 * Checks how SP_User works out an effective right for a bank number from its own access and from
 * the accesses of its groups. The fixture gives the user and the group distinct oids and makes the
 * user a member. The effective helper sets the right's access priority, recomputes the effective
 * right for one bank from the user's groups, and reads back both the access value and whether it
 * was inherited from a group. Going by the assertions, an effective access of 2 means the right is
 * not held.
 */
package de.norrolio.signplus.client.businessModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Effective rights from the accesses of a user and of its groups. */
class SP_UserTest {

    private final SP_User user = new SP_User("anna");
    private final SB_UserGroup group = new SB_UserGroup("tellers");
    /**
     * The group list that every access update and effective-right recomputation searches for the
     * user's groups.
     */
    private final ArrayList groups = new ArrayList(List.of(group));
    private final SB_Right right = new SB_Right("SB_Administrator", '1');

    SP_UserTest() {
        user.setOid(new byte[] { 1 });
        group.setOid(new byte[] { 2 });
        group.addUser(user);
    }

    /**
     * Changes the shared right's priority before each recomputation, so every call in a test sees
     * the priority given here.
     */
    private SP_User.EffectiveRight effective(char priority, String bno) {
        right.setAccessPriority(priority);
        user.updateEffectiveRight2(right, bno, user.getGroupsOfUser(groups));
        return user.getEffectiveRight("SB_Administrator", bno);
    }

    @Test
    void thePriorityDecidesBetweenUserAndGroup() {
        user.setAccess(right, "100", '1', groups);
        group.setAccess(right, "100", '2');

        // Priority 1 takes the user's own access (1); priority 2 takes the group's (2, inherited);
        // priority 4 goes back to the user's own.
        assertEquals('1', effective('1', "100").getAccess());
        assertFalse(effective('1', "100").isInherited());
        assertEquals('2', effective('2', "100").getAccess());
        assertTrue(effective('2', "100").isInherited());
        assertEquals('1', effective('4', "100").getAccess());
        assertFalse(effective('4', "100").isInherited());
    }

    @Test
    void aGroupDecidesWhereTheUserSetsNothingAndNothingSetIsDenied() {
        group.setAccess(right, "100", '1');

        assertEquals('1', effective('4', "100").getAccess());
        assertTrue(effective('4', "100").isInherited());
        // Bank 200 has no access from user or group, so the result is 2 and not inherited.
        assertEquals('2', effective('2', "200").getAccess());
        assertFalse(effective('2', "200").isInherited());
    }

    @Test
    void anAccessForAllBanksCountsWhereTheBankHasNone() {
        user.setEffectiveRights(new ArrayList(List.of(user.new EffectiveRight("SB_Administrator", "100", '2', 'N'),
                user.new EffectiveRight("SB_Administrator", "200", '2', 'N'))));
        user.setAccess(right, "200", '2', groups);

        // The access set for 999 counts for 100, which has no own access, but not for 200, whose
        // own access of 2 stays in force.
        user.setAccess(right, "999", '1', groups);

        assertTrue(user.hasEffectiveRight("SB_Administrator", "100"));
        assertFalse(user.hasEffectiveRight("SB_Administrator", "200"));
    }

    @Test
    void aDeletedGroupNoLongerCounts() {
        group.setAccess(right, "100", '1');
        assertEquals('1', effective('2', "100").getAccess());

        // After the group is deleted its access of 1 no longer counts, so the effective access
        // falls back to 2.
        group.delete();

        assertEquals('2', effective('2', "100").getAccess());
        assertFalse(user.hasEffectiveRight("SB_Administrator", "100"));
    }
}
