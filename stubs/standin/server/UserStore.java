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
 * bank number ("999" = all bank numbers). An object is active while its validTo is null; a change
 * keeps the old version, ended and under an ident of its own, next to the new one. Every change is
 * written to the protocol. It starts with the administrator {@code admin} (password {@code admin})
 * who holds every right the client checks, on the bank numbers 999 and 001, and is member of the
 * group {@code Administrators}; the right {@code SB_Operator} is there for others.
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

    /** A user or group: it may carry extended fields. */
    public static class Owner extends Item {
        public List<ExtensionField> extension = new ArrayList<>();
    }

    /** An extended field as the client sends it: id, type ('1'..'7'), count and the value's bytes. */
    public static class ExtensionField {
        public short id;
        public byte type;
        public short count;
        public byte[] value;
    }

    public static class User extends Owner {
        public String userId;
        /** the password as the client sends it (16 bytes), null when none is set */
        public byte[] password;
        public String userName;
        public String department;
        public String email;
        public String phone;
        public Date passwordDate;
        public short passwordRetries;
        /** '1' when the password expires */
        public char passwordType = '0';
        public String adminClass;
        public Date expiryDate;
    }

    public static class Group extends Owner {
        public String groupId;
        public String adminClass;
        public String description;
    }

    public static class Right extends Item {
        public String rightId;
        /** '1' allow before deny, '2' deny before allow, '3' the user's own access first, then allow
         * before deny, '4' the user's own access first, then deny before allow */
        public char accessPriority = '1';
        public String description;
        /** '1' static, '2' dynamic (queue) right */
        public char rightType = '1';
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

    /**
     * A change: who made it, when, which action ('C' created, 'M' modified, 'D' deleted) on which
     * kind of object ('U' user, 'Y' group, 'Z' right, 'W' membership, 'V' user access, 'X' group
     * access) and the version it made (its ident is the record's reference).
     */
    public static class Protocol {
        public String userId;
        public char target;
        public char action;
        public Timestamp timestamp;
        public Item item;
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
    public final List<Protocol> protocols = new ArrayList<>();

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
        Right operator = new Right();
        operator.oid = newOid();
        operator.rightId = "SB_Operator";
        rights.add(operator);
    }

    /** A new 27-byte ident. */
    public synchronized byte[] newOid() {
        return String.format("SIS%024d", ++oidCounter).getBytes(StandardCharsets.US_ASCII);
    }

    /** Adds the new object (with the client's ident) to the list as active and protocols its creation. */
    public synchronized <T extends Item> void insert(List<T> list, T item, char target, String userId) {
        item.validFrom = protocol(target, 'C', item, userId);
        item.validTo = null;
        list.add(item);
    }

    /**
     * Makes the new version of the active object with its ident the active one: the old version
     * ends now and keeps its protocol under an ident of its own. The new version is listed before
     * the old one. Null when there is no such object.
     */
    public synchronized <T extends Item> T update(List<T> list, T item, char target, String userId) {
        T old = find(list, item.oid);
        if (old != null) {
            old.validTo = protocol(target, 'M', item, userId);
            old.oid = newOid();
            item.validFrom = old.validTo;
            item.validTo = null;
            list.add(list.indexOf(old), item);
        }
        return old;
    }

    /** Ends the active object with the ident; null when there is none. */
    public synchronized <T extends Item> T delete(List<T> list, byte[] oid, char target, String userId) {
        T old = find(list, oid);
        if (old != null) {
            old.validTo = protocol(target, 'D', old, userId);
        }
        return old;
    }

    /** The active object with the ident, or null. */
    private <T extends Item> T find(List<T> list, byte[] oid) {
        for (T item : list) {
            if (item.isActive() && Arrays.equals(item.oid, oid)) {
                return item;
            }
        }
        return null;
    }

    private Timestamp protocol(char target, char action, Item item, String userId) {
        Protocol p = new Protocol();
        p.userId = userId;
        p.target = target;
        p.action = action;
        p.timestamp = new Timestamp(System.currentTimeMillis());
        p.item = item;
        protocols.add(p);
        return p.timestamp;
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
