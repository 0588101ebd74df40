/*
 * Stand-in for the product's server: the user administration (load and audit data, save batch).
 */
package standin.server;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Request 0x12 (request type int, from, to): one reply 0x24 per active user, group, right,
 * membership, user access and group access, with an extension record ('E') after each user and
 * group that has extended fields; for {@link SB_ServerInterface#REQ_AUDIT_DATA} every version whose
 * validity overlaps [from, to] and the protocol records ('0') of that time instead.
 * <p>
 * Request 0x1D, one per object of a save, in package order: insert (1), update (2) or delete (4)
 * of a user ('U'), group ('1'), right ('2'), membership ('3'), user access ('4'), group access
 * ('5') or the extended fields ('E') of the user or group in the same package whose message
 * object id is the extension's; each gets a reply 0x2A with the object's cookie and ident. A new
 * object keeps the client's ident. A user's password is stored when the password flag is
 * {@link SB_ServerInterface#REQ_PASSWORD_OVERRIDE} and one was sent.
 */
class UserAdminHandlers {

    private static final int ACT_INSERT = 1;
    private static final int ACT_UPDATE = 2;
    private static final int ACT_DELETE = 4;

    /** per reply package: the users and groups saved in it by their message object id */
    private static final Map<StandInServer.Reply, Map<Integer, UserStore.Owner>> owners =
            Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StandInServer server) {
        UserStore store = server.getStore();
        server.register(0x12, 0, (request, reply) -> {
            request.user();
            IntelDataInputStream in = request.body;
            boolean audit = in.readIntelInt() == SB_ServerInterface.REQ_AUDIT_DATA;
            Timestamp from = in.readTimestamp();
            Timestamp to = in.readTimestamp();
            synchronized (store) {
                load(store, reply, audit, from, to);
            }
        });
        server.register(0x1D, 0, (request, reply) -> {
            String userId = request.user().userId;
            synchronized (store) {
                save(store, request, reply, userId);
            }
        });
    }

    // ---------------------------------------------------------------- load

    private static void load(UserStore store, StandInServer.Reply reply, boolean audit, Timestamp from, Timestamp to)
            throws IOException {
        int objId = 0;
        for (UserStore.User u : store.users) {
            if (shown(u, audit, from, to)) {
                IntelDataOutputStream out = record(reply, ++objId, 'U');
                out.writeBytes(u.userId, 21);
                out.writeBytes(null, 17);
                out.writeBytes(u.userName, 161);
                out.writeBytes(u.department, 161);
                out.writeBytes(u.email, 801);
                out.writeBytes(u.phone, 21);
                out.writeDate(u.passwordDate);
                out.writeIntelShort(u.passwordRetries);
                out.writeByte(u.passwordType);
                out.writeBytes(u.adminClass, 21);
                out.writeDate(u.expiryDate);
                writeEnd(out, u);
                writeExtension(reply, objId, u);
            }
        }
        for (UserStore.Group g : store.groups) {
            if (shown(g, audit, from, to)) {
                IntelDataOutputStream out = record(reply, ++objId, '1');
                out.writeBytes(g.groupId, 21);
                out.writeBytes(g.adminClass, 21);
                out.writeBytes(g.description, 801);
                writeEnd(out, g);
                writeExtension(reply, objId, g);
            }
        }
        for (UserStore.Right r : store.rights) {
            if (shown(r, audit, from, to)) {
                IntelDataOutputStream out = record(reply, 0, '2');
                out.writeBytes(r.rightId, 21);
                out.writeByte(r.accessPriority);
                out.writeBytes(r.description, 801);
                writeEnd(out, r);
                out.writeByte(r.rightType);
            }
        }
        for (UserStore.Membership m : store.memberships) {
            if (shown(m, audit, from, to)) {
                IntelDataOutputStream out = record(reply, 0, '3');
                out.writeIdent(m.userOid);
                out.writeIdent(m.groupOid);
                writeEnd(out, m);
            }
        }
        writeAccesses(reply, store.userAccesses, '4', audit, from, to);
        writeAccesses(reply, store.groupAccesses, '5', audit, from, to);
        if (audit) {
            for (UserStore.Protocol p : store.protocols) {
                if ((from == null || !p.timestamp.before(from)) && (to == null || !p.timestamp.after(to))) {
                    IntelDataOutputStream out = record(reply, 0, '0');
                    out.writeBytes(p.userId, 21);
                    out.writeByte(p.target);
                    out.writeByte(p.action);
                    out.writeTimestamp(p.timestamp);
                    out.writeIdent(p.item.oid);
                }
            }
        }
    }

    /** Active objects; for audit data the versions valid at some time between from and to. */
    private static boolean shown(UserStore.Item item, boolean audit, Timestamp from, Timestamp to) {
        if (!audit) {
            return item.isActive();
        }
        return (to == null || !item.validFrom.after(to)) && (from == null || item.isActive() || !item.validTo.before(from));
    }

    /** A reply 0x24 with its common part: object type, password state 0, no end date, 5 bytes. */
    private static IntelDataOutputStream record(StandInServer.Reply reply, int objId, char objType) throws IOException {
        IntelDataOutputStream out = reply.add(5, 0x24, 0, objId);
        out.writeByte(objType);
        out.writeByte(0);
        out.writeDate(null);
        out.write(new byte[5]);
        return out;
    }

    private static void writeEnd(IntelDataOutputStream out, UserStore.Item item) throws IOException {
        out.writeTimestamp(item.validFrom);
        out.writeTimestamp(item.validTo);
        out.writeIdent(item.oid);
    }

    private static void writeAccesses(StandInServer.Reply reply, List<UserStore.Access> accesses, char objType,
            boolean audit, Timestamp from, Timestamp to) throws IOException {
        for (UserStore.Access a : accesses) {
            if (shown(a, audit, from, to)) {
                IntelDataOutputStream out = record(reply, 0, objType);
                out.writeIdent(a.ownerOid);
                out.writeIdent(a.rightOid);
                out.writeByte(a.access);
                out.writeBytes(a.bno, 4);
                writeEnd(out, a);
            }
        }
    }

    /** The extension record ('E') of a user or group with extended fields, under its object id. */
    private static void writeExtension(StandInServer.Reply reply, int objId, UserStore.Owner owner) throws IOException {
        if (owner.extension.isEmpty()) {
            return;
        }
        IntelDataOutputStream out = record(reply, objId, 'E');
        int size = 15;
        for (UserStore.ExtensionField f : owner.extension) {
            size += 5 + f.value.length;
        }
        out.writeIntelInt(objId);
        out.writeIntelInt(size);
        out.writeIntelShort((short) owner.extension.size());
        for (UserStore.ExtensionField f : owner.extension) {
            out.writeIntelShort(f.id);
            out.writeByte(f.type);
            out.writeIntelShort(f.count);
            out.write(f.value);
        }
    }

    // ---------------------------------------------------------------- save

    private static void save(UserStore store, StandInServer.Request request, StandInServer.Reply reply, String userId)
            throws IOException, StandInServer.Failure {
        IntelDataInputStream in = request.body;
        char objType = in.readByte2Char();
        int action = in.readUnsignedByte();
        int cookie = in.readIntelInt();
        int pwdFlag = in.readIntelInt();
        in.skipBytes(5);
        UserStore.Item saved;
        switch (objType) {
            case 'U':
                saved = saveUser(store, in, action, pwdFlag, userId);
                owners.computeIfAbsent(reply, r -> new HashMap<>()).put(request.objId, (UserStore.Owner) saved);
                break;
            case '1':
                UserStore.Group g = new UserStore.Group();
                g.groupId = in.readString(21);
                g.adminClass = in.readString(21);
                g.description = in.readString(801);
                saved = apply(store, store.groups, readEnd(in, g), action, 'Y', userId);
                owners.computeIfAbsent(reply, r -> new HashMap<>()).put(request.objId, (UserStore.Owner) saved);
                break;
            case '2':
                UserStore.Right r = new UserStore.Right();
                r.rightId = in.readString(21);
                r.accessPriority = in.readByte2Char();
                r.description = in.readString(801);
                readEnd(in, r);
                r.rightType = in.readByte2Char();
                saved = apply(store, store.rights, r, action, 'Z', userId);
                break;
            case '3':
                UserStore.Membership m = new UserStore.Membership();
                m.userOid = in.readIdent();
                m.groupOid = in.readIdent();
                saved = apply(store, store.memberships, readEnd(in, m), action, 'W', userId);
                break;
            case '4':
                saved = apply(store, store.userAccesses, readAccess(in), action, 'V', userId);
                break;
            case '5':
                saved = apply(store, store.groupAccesses, readAccess(in), action, 'X', userId);
                break;
            case 'E':
                saved = saveExtension(in, action, owners.getOrDefault(reply, Map.of()));
                break;
            default:
                throw new StandInServer.Failure(StandInServer.SERVER_ERROR, "unknown object type " + objType);
        }
        IntelDataOutputStream out = reply.add(1, 0x2A, 0, request.objId);
        out.writeByte(objType);
        out.writeByte(action);
        out.writeIntelInt(cookie);
        out.writeIntelInt(0);
        out.writeTimestamp(saved.validFrom);
        out.writeTimestamp(saved.validTo);
        out.writeTimestamp(new Timestamp(System.currentTimeMillis()));
        out.writeIdent(saved.oid);
    }

    /**
     * Inserts, updates or deletes the object by its ident and returns its stored version: the
     * given one, or for a delete the ended one. An update keeps the password and the extended
     * fields of the old version.
     */
    private static <T extends UserStore.Item> T apply(UserStore store, List<T> list, T item, int action, char target,
            String userId) throws StandInServer.Failure {
        T old = item;
        if (action == ACT_INSERT) {
            store.insert(list, item, target, userId);
        }
        else if (action == ACT_UPDATE) {
            old = store.update(list, item, target, userId);
            if (old instanceof UserStore.Owner) {
                ((UserStore.Owner) item).extension = ((UserStore.Owner) old).extension;
            }
            if (old instanceof UserStore.User) {
                ((UserStore.User) item).password = ((UserStore.User) old).password;
            }
        }
        else {
            old = store.delete(list, item.oid, target, userId);
            item = old;
        }
        if (old == null) {
            throw new StandInServer.Failure(StandInServer.DB_ERROR, 100, "no object " + target + " with this ident");
        }
        return item;
    }

    private static UserStore.Item saveUser(UserStore store, IntelDataInputStream in, int action, int pwdFlag,
            String userId) throws IOException, StandInServer.Failure {
        UserStore.User u = new UserStore.User();
        u.userId = in.readString(21);
        byte[] password = new byte[16];
        in.readFully(password);
        in.skipBytes(1);
        u.userName = in.readString(161);
        u.department = in.readString(161);
        u.email = in.readString(801);
        u.phone = in.readString(21);
        u.passwordDate = in.readDate();
        u.passwordRetries = in.readShort();          // big-endian in this message
        u.passwordType = in.readByte2Char();
        u.adminClass = in.readString(21);
        u.expiryDate = in.readDate();
        readEnd(in, u);
        UserStore.User saved = apply(store, store.users, u, action, 'U', userId);
        if (action != ACT_DELETE && pwdFlag == SB_ServerInterface.REQ_PASSWORD_OVERRIDE
                && !Arrays.equals(password, new byte[16])) {
            u.password = password;
            u.passwordDate = new Date();
        }
        return saved;
    }

    private static <T extends UserStore.Item> T readEnd(IntelDataInputStream in, T item) throws IOException {
        in.readTimestamp();
        in.readTimestamp();
        item.oid = in.readIdent();
        return item;
    }

    private static UserStore.Access readAccess(IntelDataInputStream in) throws IOException {
        UserStore.Access a = new UserStore.Access();
        a.ownerOid = in.readIdent();
        a.rightOid = in.readIdent();
        a.access = in.readByte2Char();
        a.bno = in.readString(4);
        return readEnd(in, a);
    }

    /** Sets (insert, update) the extended fields of the user or group saved before in the package. */
    private static UserStore.Item saveExtension(IntelDataInputStream in, int action, Map<Integer, UserStore.Owner> saved)
            throws IOException, StandInServer.Failure {
        UserStore.Owner owner = saved.get(in.readIntelInt());
        if (owner == null) {
            throw new StandInServer.Failure(StandInServer.SERVER_ERROR, "extension without its user or group");
        }
        in.readIntelInt();                              // size, not to be trusted
        short numFields = in.readIntelShort();
        List<UserStore.ExtensionField> fields = new ArrayList<>();
        for (int i = 0; i < numFields; i++) {
            UserStore.ExtensionField f = new UserStore.ExtensionField();
            f.id = in.readIntelShort();
            f.type = in.readByte();
            f.count = in.readIntelShort();
            int length;
            switch (f.type) {
                case '1':
                case '2':
                    length = 1;
                    break;
                case '3':
                    length = 2;
                    break;
                case '4':
                    length = 4;
                    break;
                case '5':
                    length = 8;
                    break;
                case '6':
                    length = f.count == 0 ? 0 : 11;
                    break;
                case '7':
                    length = f.count;
                    break;
                default:
                    throw new StandInServer.Failure(StandInServer.SERVER_ERROR, "unknown field type " + f.type);
            }
            byte[] value = new byte[length];
            in.readFully(value);
            // a date without value is all zeros in the reply, which is always 11 bytes long
            f.value = f.type == '6' ? Arrays.copyOf(value, 11) : value;
            fields.add(f);
        }
        if (action != ACT_DELETE) {
            owner.extension = fields;
        }
        return owner;
    }
}
