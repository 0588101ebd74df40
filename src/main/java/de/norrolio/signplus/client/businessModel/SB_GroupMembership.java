package de.norrolio.signplus.client.businessModel;

import java.util.Arrays;

/**
 * Membership of a user in a user group.
 */
public class SB_GroupMembership extends SB_Object {

    private byte[] userOid;
    private byte[] groupOid;
    private SP_User user;

    public SB_GroupMembership(byte[] userOid, byte[] groupOid) {
        this.userOid = userOid;
        this.groupOid = groupOid;
    }

    @Override
    public char getType() {
        return '3';
    }

    public byte[] getUserOid() {
        return userOid;
    }

    public void setUserOid(byte[] userOid) {
        this.userOid = userOid;
    }

    public byte[] getGroupOid() {
        return groupOid;
    }

    public void setGroupOid(byte[] groupOid) {
        this.groupOid = groupOid;
    }

    /** The member, once linked. */
    public SP_User getUser() {
        return user;
    }

    public void setUser(SP_User user) {
        this.user = user;
    }

    /** Whether the member is the user (the same object or the same oid). */
    boolean isOf(SP_User user) {
        // The identity check first matches a linked user whose oid is still null. A null user with
        // a linked member throws NullPointerException on getOid().
        return this.user == user || isOf(user.getOid());
    }

    boolean isOf(byte[] userOid) {
        // A null oid never matches, so two memberships without oids are not taken as the same
        // user.
        return userOid != null && Arrays.equals(this.userOid, userOid);
    }
}
