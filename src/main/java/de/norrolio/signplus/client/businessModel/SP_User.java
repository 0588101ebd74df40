package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;

import java.util.ArrayList;
import java.util.Date;

/**
 * A user with its own accesses to rights and its effective rights. The effective access of a
 * right at a bank number combines the user's access with those of its groups as the right's
 * access priority says; for each of them an access at the bank number comes before one at "999"
 * (all banks). Where nothing is set the right is denied.
 */
public class SP_User extends SB_Object implements Comparable {

    private String userId;
    private String userName;
    private String department;
    private String email;
    private String telephone;
    private String adminClass;
    private byte[] password;
    private Date passwordDate;
    private short passwordRetries;
    private char passwordType = '0';
    private int passwordRequestFlag = SB_ServerInterface.REQ_PASSWORD_UNCHANGED;
    private Date expiryDate;
    /**
     * Final, and getAccessList hands out this list itself, so callers change the user's accesses
     * directly.
     */
    private final ArrayList accesses = new ArrayList();
    private ArrayList effectiveRights = new ArrayList();

    /**
     * The effective access of a user to a right at a bank number; inherited when a group of the
     * user decides it ('Y') and not the user's own access ('N').
     */
    public class EffectiveRight {

        private final String rightId;
        private final String bno;
        /**
         * Not final: updateEffectiveRight2 changes an existing entry in place.
         */
        private char access;
        private char inherited;

        public EffectiveRight(String rightId, String bno, char access, char inherited) {
            this.rightId = rightId;
            this.bno = bno;
            this.access = access;
            this.inherited = inherited;
        }

        public char getAccess() {
            return access;
        }

        public boolean isInherited() {
            return inherited == 'Y';
        }
    }

    public SP_User(String userId) {
        this.userId = userId;
    }

    @Override
    public char getType() {
        return 'U';
    }

    // ---------------------------------------------------------------- accesses and rights

    public ArrayList getAccessList() {
        return accesses;
    }

    public void addAccess(SB_UserAccess access) {
        accesses.add(access);
    }

    /** The user's own access to the right at the bank number: '1', '2' or '0' (none). */
    public char getAccess(String rightId, String bno) {
        return SB_Access.get(accesses, rightId, bno);
    }

    /**
     * Sets the user's own access to the right at the bank number and updates the effective rights
     * it touches (those of every bank number for "999") against the user's groups among
     * {@code groups}.
     */
    public void setAccess(SB_Right right, String bno, char access, ArrayList groups) {
        SB_Access.set(accesses, right, bno, access, () -> new SB_UserAccess(getOid(), right.getOid()));
        // Worked out once and reused for every bank number updated below.
        ArrayList groupsOfUser = getGroupsOfUser(groups);
        // An access at "999" is the fallback for every bank number. Only bank numbers that already
        // have an effective right for this right are recomputed; none are added.
        if (bno.equalsIgnoreCase(SB_Access.ALL_BANKS)) {
            // Iterates over a copy, because updateEffectiveRight2 can add to effectiveRights while
            // the loop runs.
            for (Object o : new ArrayList(effectiveRights)) {
                EffectiveRight er = (EffectiveRight) o;
                if (er.rightId.equalsIgnoreCase(right.getRightId())) {
                    updateEffectiveRight2(right, er.bno, groupsOfUser);
                }
            }
        }
        else {
            updateEffectiveRight2(right, bno, groupsOfUser);
        }
    }

    /** The groups among {@code groups} the user is a member of, deleted groups left out. */
    public ArrayList getGroupsOfUser(ArrayList groups) {
        ArrayList result = new ArrayList();
        for (Object o : groups) {
            SB_UserGroup group = (SB_UserGroup) o;
            // Groups marked DELETED that are still in the list must not pass on their accesses.
            if (group.getModification() != DELETED && group.isUserInGroup(this)) {
                result.add(group);
            }
        }
        return result;
    }

    public void setEffectiveRights(ArrayList effectiveRights) {
        this.effectiveRights = effectiveRights;
    }

    /** Effective rights for every bank number of the workspace and every right, all denied. */
    public void createAllDefaultEffectiveRights(ArrayList rights) {
        // Discards any effective rights computed so far. E.g. 3 bank numbers and 10 rights give 30
        // entries; an empty list of either gives none, so every lookup denies.
        effectiveRights = new ArrayList();
        for (Object bno : SB_Workspace.getCurrentWorkspace().getBankNumbers()) {
            for (Object right : rights) {
                effectiveRights.add(new EffectiveRight(((SB_Right) right).getRightId(), (String) bno, SB_Access.DENY, 'N'));
            }
        }
    }

    /** The effective right, or null when the user has none for the right and bank number. */
    public EffectiveRight getEffectiveRight(String rightId, String bno) {
        for (Object o : effectiveRights) {
            EffectiveRight er = (EffectiveRight) o;
            // Ids and bank numbers compare case-insensitively; the first match wins, so a later
            // duplicate is never seen.
            if (er.rightId.equalsIgnoreCase(rightId) && er.bno.equalsIgnoreCase(bno)) {
                return er;
            }
        }
        return null;
    }

    /** '1' when the right is allowed at the bank number, '2' otherwise. */
    public char getEffectiveAccess(String rightId, String bno) {
        EffectiveRight er = getEffectiveRight(rightId, bno);
        // No entry means deny.
        return er == null ? SB_Access.DENY : er.access;
    }

    public boolean hasEffectiveRight(String rightId, String bno) {
        return getEffectiveAccess(rightId, bno) == SB_Access.ALLOW;
    }

    /** Holds SB_Administrator at some bank number. */
    public boolean isSignBaseAdmin() {
        return hasEffectiveRightAtAnyBank("SB_Administrator");
    }

    /** Holds SC_Administrator at some bank number. */
    public boolean isSignCheckAdmin() {
        return hasEffectiveRightAtAnyBank("SC_Administrator");
    }

    private boolean hasEffectiveRightAtAnyBank(String rightId) {
        for (Object o : effectiveRights) {
            EffectiveRight er = (EffectiveRight) o;
            // Any bank number counts; the first allowed entry ends the search.
            if (er.rightId.equalsIgnoreCase(rightId) && er.access == SB_Access.ALLOW) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the effective access to the right at the bank number from the user's access and
     * those of {@code groupsOfUser}: the user's own access when the priority puts the user first
     * or it is the preferred one, else the preferred access of a group, else the user's access,
     * else the access of a group, else deny.
     */
    public void updateEffectiveRight2(SB_Right right, String bno, ArrayList groupsOfUser) {
        String rightId = right.getRightId();
        char priority = right.getAccessPriority();
        // Priority '1': allow preferred, a group may override the user; '3': allow preferred, user
        // first; '4': deny preferred, user first. '2' and any other value: deny preferred, a group
        // may override.
        char preferred = (priority == '1' || priority == '3') ? SB_Access.ALLOW : SB_Access.DENY;
        boolean userFirst = priority == '3' || priority == '4';

        // At each level the bank number's access beats the one at "999", e.g. '2' at "999" and '1'
        // at the bank give '1' there.
        char own = accessAt(getAccess(rightId, bno), getAccess(rightId, SB_Access.ALL_BANKS));
        char group = SB_Access.NONE;
        // The result is the preferred access if any group has it, else the access of the last
        // group that sets one, e.g. preferred '1' and groups '2', '1', '2' give '1'.
        for (Object o : groupsOfUser) {
            SB_UserGroup g = (SB_UserGroup) o;
            char a = accessAt(g.getAccess(rightId, bno), g.getAccess(rightId, SB_Access.ALL_BANKS));
            if (a != SB_Access.NONE && group != preferred) {
                group = a;
            }
        }

        char access;
        boolean inherited = false;
        // With priority '1': own '2' and group '1' give '1', inherited; own '1' and group '2' give
        // '1' as the user's own. With '3' or '4' the user's access always wins when set.
        if (own != SB_Access.NONE && (userFirst || own == preferred || group != preferred)) {
            access = own;
        }
        else if (group != SB_Access.NONE) {
            access = group;
            inherited = true;
        }
        else {
            // Neither the user nor any group sets an access: denied, and not inherited.
            access = SB_Access.DENY;
        }

        EffectiveRight er = getEffectiveRight(rightId, bno);
        // A missing entry is created, so later lookups find it.
        if (er == null) {
            er = new EffectiveRight(rightId, bno, access, 'N');
            effectiveRights.add(er);
        }
        // Updated in place rather than replaced, so an EffectiveRight already returned by
        // getEffectiveRight sees the new value.
        er.access = access;
        er.inherited = inherited ? 'Y' : 'N';
    }

    /** The access at the bank number, else the one at all banks. */
    private static char accessAt(char atBank, char atAllBanks) {
        return atBank != SB_Access.NONE ? atBank : atAllBanks;
    }

    // ---------------------------------------------------------------- state

    /** Deletes the user together with its accesses. */
    public void delete() {
        setModification(DELETED);
        deleteAll(accesses);
    }

    /** The user and its accesses are as stored on the server. */
    public void untouchAll() {
        untouch();
        for (Object a : accesses) {
            ((SB_UserAccess) a).untouch();
        }
    }

    // ---------------------------------------------------------------- data

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        touch();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        touch();
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
        touch();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        touch();
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
        touch();
    }

    /** Null when the user belongs to no admin class (the server sends that as ""). */
    public String getAdminClass() {
        return adminClass;
    }

    public void setAdminClass(String adminClass) {
        // Null and "" both store null, so getAdminClass never returns "".
        this.adminClass = adminClass == null || adminClass.isEmpty() ? null : adminClass;
        touch();
    }

    /** The new encrypted password, null when it is not changed. */
    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
        touch();
    }

    public Date getPasswordDate() {
        return passwordDate;
    }

    public void setPasswordDate(Date passwordDate) {
        this.passwordDate = passwordDate;
        touch();
    }

    public short getPasswordRetries() {
        return passwordRetries;
    }

    public void setPasswordRetries(short passwordRetries) {
        this.passwordRetries = passwordRetries;
        touch();
    }

    /** '1' when the password expires, '0' otherwise. */
    public char getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(char passwordType) {
        this.passwordType = passwordType;
        touch();
    }

    /** SB_ServerInterface.REQ_PASSWORD_OVERRIDE when the next save sends a new password. */
    public int getPasswordRequestFlag() {
        return passwordRequestFlag;
    }

    public void setPasswordRequestFlag(int passwordRequestFlag) {
        // Unlike the other setters this does not call touch, so changing only the flag does not
        // mark the user modified.
        this.passwordRequestFlag = passwordRequestFlag;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
        touch();
    }

    /** Users sort by id, case ignored. */
    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for an object that is not a user and NullPointerException when
        // either id is null.
        return userId.compareToIgnoreCase(((SP_User) o).userId);
    }

    @Override
    public String toString() {
        return userId;
    }
}
