package de.norrolio.signplus.client.businessModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A user group with its memberships and its accesses to rights, which its members inherit.
 */
public class SB_UserGroup extends SB_Object implements Comparable {

    private String groupId;
    private String adminClass;
    private String description;
    private ArrayList memberships = new ArrayList();
    private ArrayList accesses = new ArrayList();

    public SB_UserGroup(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public char getType() {
        return '1';
    }

    // ---------------------------------------------------------------- members

    public List getMemberships() {
        return memberships;
    }

    public void addMembership(SB_GroupMembership membership) {
        memberships.add(membership);
    }

    /** The user's membership in this group, or null. */
    public SB_GroupMembership getGroupMembershipOfUser(SP_User user) {
        // Deleted memberships are found too, so addUser can bring one back.
        for (Object o : memberships) {
            if (((SB_GroupMembership) o).isOf(user)) {
                return (SB_GroupMembership) o;
            }
        }
        return null;
    }

    /** Whether the user (an SP_User or a user oid) has a membership not deleted in this group. */
    public boolean isUserInGroup(Object user) {
        for (Object o : memberships) {
            SB_GroupMembership m = (SB_GroupMembership) o;
            if (m.getModification() != DELETED
                    && (user instanceof SP_User ? m.isOf((SP_User) user) : m.isOf((byte[]) user))) {
                return true;
            }
        }
        return false;
    }

    /** The members whose membership and user are not deleted. */
    public ArrayList getAllActiveUsers() {
        ArrayList users = new ArrayList();
        for (Object o : memberships) {
            SB_GroupMembership m = (SB_GroupMembership) o;
            // A membership whose user was never linked is left out.
            if (m.getModification() != DELETED && m.getUser() != null && m.getUser().getModification() != DELETED) {
                users.add(m.getUser());
            }
        }
        return users;
    }

    /**
     * Makes the user a member: a deleted membership of the user comes back, otherwise a new one
     * is inserted.
     */
    public void addUser(SP_User user) {
        SB_GroupMembership m = getGroupMembershipOfUser(user);
        if (m == null) {
            // The membership gets a new client-side oid, and the group's oid as it is now, which
            // may still be null.
            m = new SB_GroupMembership(user.getOid(), getOid());
            m.setOid(SB_Workspace.generateOid());
            m.setUser(user);
            memberships.add(m);
        }
        else if (m.getModification() == DELETED) {
            // untouch() makes it unchanged, so nothing is saved for it. A membership in any other
            // state is left as it is.
            m.untouch();
        }
    }

    /** Ends the user's membership: a new one is dropped, a stored one deleted. */
    public void removeUser(SP_User user) {
        SB_GroupMembership m = getGroupMembershipOfUser(user);
        // A new membership was never stored, so it is dropped rather than sent as a delete.
        if (m != null && m.getModification() == INSERTED) {
            memberships.remove(m);
        }
        else if (m != null) {
            m.setModification(DELETED);
        }
    }

    // ---------------------------------------------------------------- accesses

    public ArrayList getAccessList() {
        return accesses;
    }

    public void addAccess(SB_GroupAccess access) {
        accesses.add(access);
    }

    /** The group's access to the right at the bank number: '1', '2' or '0' (none). */
    public char getAccess(String rightId, String bno) {
        return SB_Access.get(accesses, rightId, bno);
    }

    public void setAccess(SB_Right right, String bno, char access) {
        // The lambda reads the group's oid and the right's oid only when it is called.
        SB_Access.set(accesses, right, bno, access, () -> new SB_GroupAccess(getOid(), right.getOid()));
    }

    // ---------------------------------------------------------------- state

    /** Deletes the group together with its memberships and accesses. */
    public void delete() {
        // The group is marked first. Its new memberships and accesses are then dropped from the
        // lists, and the stored ones are marked deleted.
        setModification(DELETED);
        deleteAll(memberships);
        deleteAll(accesses);
    }

    /** The group, its memberships and its accesses are as stored on the server. */
    public void untouchAll() {
        untouch();
        for (Object m : memberships) {
            ((SB_GroupMembership) m).untouch();
        }
        // The access list holds only SB_GroupAccess objects; anything else throws
        // ClassCastException here.
        for (Object a : accesses) {
            ((SB_GroupAccess) a).untouch();
        }
    }

    /**
     * A copy with its own memberships, so members can be changed without touching this group; it
     * shares the group's accesses, which the rights panels set.
     */
    @Override
    public Object clone() {
        // super.clone() copies the reference to the access list, so both groups share one list.
        SB_UserGroup copy = (SB_UserGroup) super.clone();
        copy.memberships = new ArrayList();
        for (Object m : memberships) {
            // Each membership is cloned shallowly, so the copies share the oids and the linked
            // users.
            copy.memberships.add(((SB_GroupMembership) m).clone());
        }
        return copy;
    }

    // ---------------------------------------------------------------- data

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        // touch() marks a stored group modified; a new group stays inserted.
        touch();
    }

    /** Null when the group belongs to no admin class (the server sends that as ""). */
    public String getAdminClass() {
        return adminClass;
    }

    public void setAdminClass(String adminClass) {
        // Null and "" both become null, so getAdminClass() never returns "".
        this.adminClass = adminClass == null || adminClass.isEmpty() ? null : adminClass;
        touch();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        touch();
    }

    /** Groups sort by id, case ignored. */
    @Override
    public int compareTo(Object o) {
        // Two ids that differ only in case compare as equal.
        return groupId.compareToIgnoreCase(((SB_UserGroup) o).groupId);
    }

    @Override
    public String toString() {
        return groupId;
    }
}
