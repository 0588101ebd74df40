/*
 * Stand-in for the product's server: its users, groups, rights, memberships and accesses, in memory.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Users, groups, rights, group memberships and the accesses of users and groups to rights per
 * bank number ("999" = all bank numbers). An object is active while its validTo is null. It starts
 * with the administrator {@code admin} (password {@code admin}) who holds every right the client
 * checks, on the bank numbers 999 and 001, and is member of the group {@code Administrators}.
 * The methods lock the store.
 */
public class UserStore {

    /** Common part: ident and validity. */
    public static class Item {
        public byte[] oid;
        public Timestamp validFrom = new Timestamp(System.currentTimeMillis());
        public Timestamp validTo;

        public boolean isActive() {
            return validTo == null;
        }
    }

    public static class User extends Item {
        public String userId;
        /** the password as the client sends it (16 bytes) */
        public byte[] password;
        public String userName;
        public String adminClass;
        public Date expiryDate;
    }

    public static class Group extends Item {
        public String groupId;
    }

    public static class Right extends Item {
        public String rightId;
        /** '1' allow before deny, '2' deny before allow, '3' the user's own access first, then allow
         * before deny, '4' the user's own access first, then deny before allow */
        public char accessPriority = '1';
    }

    public static class Membership extends Item {
        public byte[] userOid;
        public byte[] groupOid;
    }

    /** An access of a user or group (the owner) to a right on a bank number. */
    public static class Access extends Item {
        public byte[] ownerOid;
        public byte[] rightOid;
        /** '1' allow, '2' deny, '0' unspecified */
        public char access;
        public String bno;
    }

    /** The access a user effectively has to a right on a bank number. */
    public static class EffectiveRight {
        public final String rightId;
        public final String bno;
        /** '1' allow, '2' deny */
        public final char access;
        /** whether the access comes from a group */
        public final boolean inherited;

        EffectiveRight(String rightId, String bno, char access, boolean inherited) {
            this.rightId = rightId;
            this.bno = bno;
            this.access = access;
            this.inherited = inherited;
        }
    }

    /** bank number of the accesses that hold for all bank numbers */
    private static final String ALL_BNOS = "999";

    public final List<User> users = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<Right> rights = new ArrayList<>();
    public final List<Membership> memberships = new ArrayList<>();
    public final List<Access> userAccesses = new ArrayList<>();
    public final List<Access> groupAccesses = new ArrayList<>();

    private int oidCounter = 0;

    UserStore() {
        User admin = new User();
        admin.oid = newOid();
        admin.userId = "admin";
        admin.password = password("admin");
        admin.userName = "Administrator";
        users.add(admin);
        Group group = new Group();
        group.oid = newOid();
        group.groupId = "Administrators";
        groups.add(group);
        Membership m = new Membership();
        m.oid = newOid();
        m.userOid = admin.oid;
        m.groupOid = group.oid;
        memberships.add(m);
        for (String rightId : new String[] { "SB_Administrator", "SC_Administrator", "SP_CRSEdit", "SP_Configuration" }) {
            Right r = new Right();
            r.oid = newOid();
            r.rightId = rightId;
            rights.add(r);
            for (String bno : new String[] { ALL_BNOS, "001" }) {
                Access a = new Access();
                a.oid = newOid();
                a.ownerOid = admin.oid;
                a.rightOid = r.oid;
                a.access = '1';
                a.bno = bno;
                userAccesses.add(a);
            }
        }
    }

    /** A new 27-byte ident. */
    public synchronized byte[] newOid() {
        return String.format("SIS%024d", ++oidCounter).getBytes(StandardCharsets.US_ASCII);
    }

    /** A password as the client sends it with encryption off: its UTF-8 bytes padded to 16. */
    public static byte[] password(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }

    /** The active user with the id, or null. */
    public synchronized User findUser(String userId) {
        for (User u : users) {
            if (u.isActive() && u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    /** The active user with the id and password whose expiry date has not passed, or null. */
    public synchronized User login(String userId, byte[] password) {
        User u = findUser(userId);
        if (u == null || !Arrays.equals(u.password, password)) {
            return null;
        }
        if (u.expiryDate != null && u.expiryDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                .isBefore(LocalDate.now())) {
            return null;
        }
        return u;
    }

    /** The active groups the user is an active member of. */
    public synchronized List<Group> groupsOf(User user) {
        List<Group> result = new ArrayList<>();
        for (Membership m : memberships) {
            if (m.isActive() && Arrays.equals(m.userOid, user.oid)) {
                for (Group g : groups) {
                    if (g.isActive() && Arrays.equals(g.oid, m.groupOid)) {
                        result.add(g);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The user's effective access to every active right on 999 and on every bank number that an
     * active access names. The access of the user and of each of its groups on a bank number is
     * the one given for that bank number, else the one for 999. They combine by the right's
     * access priority; when none is given the right is denied.
     */
    public synchronized List<EffectiveRight> effectiveRights(User user) {
        TreeSet<String> bnos = new TreeSet<>();
        bnos.add(ALL_BNOS);
        for (List<Access> list : List.of(userAccesses, groupAccesses)) {
            for (Access a : list) {
                if (a.isActive()) {
                    bnos.add(a.bno);
                }
            }
        }
        List<Group> userGroups = groupsOf(user);
        List<EffectiveRight> result = new ArrayList<>();
        for (Right r : rights) {
            if (!r.isActive()) {
                continue;
            }
            for (String bno : bnos) {
                char own = accessOf(userAccesses, user.oid, r.oid, bno);
                boolean groupAllows = false;
                boolean groupDenies = false;
                for (Group g : userGroups) {
                    char a = accessOf(groupAccesses, g.oid, r.oid, bno);
                    groupAllows |= a == '1';
                    groupDenies |= a == '2';
                }
                result.add(combine(r, bno, own, groupAllows, groupDenies));
            }
        }
        return result;
    }

    private static EffectiveRight combine(Right r, String bno, char own, boolean groupAllows, boolean groupDenies) {
        boolean userFirst = r.accessPriority == '3' || r.accessPriority == '4';
        boolean denyFirst = r.accessPriority == '2' || r.accessPriority == '4';
        if (userFirst && own != '0') {
            return new EffectiveRight(r.rightId, bno, own, false);
        }
        char first = denyFirst ? '2' : '1';
        char second = denyFirst ? '1' : '2';
        for (char access : new char[] { first, second }) {
            if (own == access) {
                return new EffectiveRight(r.rightId, bno, access, false);
            }
            if (access == '1' ? groupAllows : groupDenies) {
                return new EffectiveRight(r.rightId, bno, access, true);
            }
        }
        return new EffectiveRight(r.rightId, bno, '2', false);
    }

    /** The owner's access ('1' or '2') to the right on the bank number, else on 999; else '0'. */
    private static char accessOf(List<Access> accesses, byte[] ownerOid, byte[] rightOid, String bno) {
        char all = '0';
        for (Access a : accesses) {
            if (a.isActive() && a.access != '0' && Arrays.equals(a.ownerOid, ownerOid)
                    && Arrays.equals(a.rightOid, rightOid)) {
                if (a.bno.equals(bno)) {
                    return a.access;
                }
                if (a.bno.equals(ALL_BNOS)) {
                    all = a.access;
                }
            }
        }
        return all;
    }
}
