/*
 * Stand-in for the product's server: the configuration server's requests (mode 32) on its
 * configuration store.
 */
package standin.server;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/**
 * AA02 create/modify/delete an element or address-map item → AA03 (cookie echoed); AA08 element
 * names → AA09; AA0A element(s) by name → AA0B; AA0C address maps or protocol → AA0D. The CRS
 * element-name query (AA08 of kind 4), by which the client learns whether the CRS licence is there,
 * is always refused with database error 109 (licence absent).
 */
class ConfigHandlers {

    /** AA0A: elements per page of the paged query */
    static final int PAGE_SIZE = 50;

    static void register(StandInServer server) {
        ConfigStore store = ConfigStore.of(server);
        server.register(0xAA, 0x02, (request, reply) -> change(store, request, reply));
        server.register(0xAA, 0x08, (request, reply) -> names(store, request, reply));
        server.register(0xAA, 0x0A, (request, reply) -> elements(store, request, reply));
        server.register(0xAA, 0x0C, (request, reply) -> addressMaps(store, request, reply));
    }

    /**
     * AA02: object type ('8' element, '9' address-map item), action (1 'C', 2 'M', 4 'D'), cookie,
     * flags, object. AA03: action, object type, cookie, flags, validfrom, validto, oid.
     */
    private static void change(ConfigStore store, StandInServer.Request request, StandInServer.Reply reply)
            throws StandInServer.Failure, IOException {
        String user = request.user().userId;
        IntelDataInputStream in = request.body;
        byte objType = in.readByte();
        byte actionCode = in.readByte();
        int cookie = in.readIntelInt();
        int flags = in.readIntelInt();
        ConfigStore.Entry obj;
        if (objType == '8') {
            obj = readElement(in, request.length - 10);
        }
        else if (objType == '9') {
            obj = readItem(in);
        }
        else {
            throw new StandInServer.Failure(StandInServer.SERVER_ERROR, "unknown object type " + objType);
        }
        char action = actionCode == 1 ? 'C' : actionCode == 2 ? 'M' : actionCode == 4 ? 'D' : '?';
        ConfigStore.Entry result = store.apply(action, obj, user);
        IntelDataOutputStream out = reply.add(0, 0xAA, 0x03, 0);
        out.writeByte(actionCode);
        out.writeByte(objType);
        out.writeIntelInt(cookie);
        out.writeIntelInt(flags);
        out.writeBytes(result.validFrom, 27);
        out.writeBytes(result.validTo, 27);
        out.writeIdent(result.oid);
    }

    /**
     * AA08: flags (low byte the kind: 0 all, 1 common, 2 private, 4 CRS rules; 0x100 filter
     * active), filter (1 topography, 2 configuration data, 4 CRS rules, 8 CRS variables). AA09:
     * flags 2 (active), count, per name its element type and the name.
     */
    private static void names(ConfigStore store, StandInServer.Request request, StandInServer.Reply reply)
            throws StandInServer.Failure, IOException {
        request.user();
        int flags = request.body.readIntelInt();
        int filter = request.body.readIntelInt();
        if ((flags & 0xFF) == 4) {
            throw new StandInServer.Failure(StandInServer.DB_ERROR, 109, "CRS licence absent");
        }
        List<ConfigStore.Element> found = store.activeElements().stream()
                .filter(e -> (flags & 0x100) != 0 ? matchesFilter(e.elementType, filter)
                        : e.elementType != 1 && e.elementType != 2)
                .collect(Collectors.toList());
        if (found.isEmpty()) {
            return;
        }
        IntelDataOutputStream out = reply.add(1, 0xAA, 0x09, 0);
        out.writeIntelInt(2);
        out.writeIntelInt(found.size());
        for (ConfigStore.Element e : found) {
            out.writeIntelInt(e.elementType);
            out.writeBytes(e.id, 21);
        }
    }

    private static boolean matchesFilter(int elementType, int filter) {
        return (filter & 1) != 0 && elementType == 101 || (filter & 2) != 0 && elementType == 102
                || (filter & 4) != 0 && elementType == 1 || (filter & 8) != 0 && elementType == 2;
    }

    /**
     * AA0A: flags, name, from, to. Flags 0 or 4: the active element of that name, else NO_DATA;
     * 512: the next page of active elements with ids after the name, sorted by id, bit 0x10000
     * set while more follow; 1: the versions of the name within from..to. AA0B per element:
     * flags, response type '8', the element.
     */
    private static void elements(ConfigStore store, StandInServer.Request request, StandInServer.Reply reply)
            throws StandInServer.Failure, IOException {
        request.user();
        int flags = request.body.readIntelInt();
        String name = request.body.readString(21);
        String from = request.body.readString(27);
        String to = request.body.readString(27);
        if (flags == 0 || flags == 4) {
            ConfigStore.Element e = store.activeElement(name);
            if (e == null) {
                throw new StandInServer.Failure(StandInServer.NO_DATA, "no element " + name);
            }
            writeElement(reply, flags, e);
        }
        else if (flags == 512) {
            List<ConfigStore.Element> after = store.activeElements().stream()
                    .filter(e -> e.id.compareTo(name) > 0).collect(Collectors.toList());
            int more = after.size() > PAGE_SIZE ? 0x10000 : 0;
            for (ConfigStore.Element e : after.subList(0, Math.min(PAGE_SIZE, after.size()))) {
                writeElement(reply, flags | more, e);
            }
        }
        else if (flags == 1) {
            for (ConfigStore.Element e : store.versions(name, from, to)) {
                writeElement(reply, flags, e);
            }
        }
        else {
            throw new StandInServer.Failure(StandInServer.SERVER_ERROR, "AA0A: unknown flags " + flags);
        }
    }

    /**
     * AA0C: flags, from, to. Flags 0: one AA0D (flags, response type '9', the item) per active
     * address-map item; 1: one AA0D (flags, response type '0', 98-byte protocol records) with the
     * protocol within from..to.
     */
    private static void addressMaps(ConfigStore store, StandInServer.Request request, StandInServer.Reply reply)
            throws StandInServer.Failure, IOException {
        request.user();
        int flags = request.body.readIntelInt();
        String from = request.body.readString(27);
        String to = request.body.readString(27);
        if (flags == 0) {
            for (ConfigStore.MapItem item : store.activeItems()) {
                IntelDataOutputStream out = reply.add(1, 0xAA, 0x0D, 0);
                out.writeIntelInt(flags);
                out.writeByte('9');
                writeItem(out, item);
            }
        }
        else {
            List<ConfigStore.ProtocolEntry> entries = store.protocol(from, to);
            if (entries.isEmpty()) {
                return;
            }
            IntelDataOutputStream out = reply.add(1, 0xAA, 0x0D, 0);
            out.writeIntelInt(flags);
            out.writeByte('0');
            for (ConfigStore.ProtocolEntry p : entries) {
                out.writeBytes(p.user, 21);
                out.writeByte(p.table);
                out.writeByte(p.action);
                out.writeBytes(p.timestamp, 27);
                out.writeIdent(p.oid);
                out.writeBytes(p.id, 21);
            }
        }
    }

    /** Element: type, oid, id, description, validfrom, validto (207 bytes), then the value and 0. */
    private static ConfigStore.Element readElement(IntelDataInputStream in, int length) throws IOException {
        ConfigStore.Element e = new ConfigStore.Element();
        e.elementType = in.readIntelInt();
        e.oid = in.readIdent();
        e.id = in.readString(21);
        e.description = in.readString(101);
        in.readString(27);
        in.readString(27);
        e.value = in.readString(length - 207);
        return e;
    }

    private static void writeElement(StandInServer.Reply reply, int flags, ConfigStore.Element e) throws IOException {
        IntelDataOutputStream out = reply.add(1, 0xAA, 0x0B, 0);
        out.writeIntelInt(flags);
        out.writeByte('8');
        out.writeIntelInt(e.elementType);
        out.writeIdent(e.oid);
        out.writeBytes(e.id, 21);
        out.writeBytes(e.description, 101);
        out.writeBytes(e.validFrom, 27);
        out.writeBytes(e.validTo, 27);
        out.write(e.value.getBytes(StandardCharsets.UTF_8));
        out.writeByte(0);
    }

    /** Address-map item: id, machine, component, file, instance, common, private, oid, validfrom, validto. */
    private static ConfigStore.MapItem readItem(IntelDataInputStream in) throws IOException {
        ConfigStore.MapItem item = new ConfigStore.MapItem();
        item.id = in.readString(21);
        item.machine = in.readString(41);
        item.component = in.readString(41);
        item.file = in.readString(41);
        item.instance = in.readString(41);
        item.commonElement = in.readString(21);
        item.privateElement = in.readString(21);
        item.oid = in.readIdent();
        in.readString(27);
        in.readString(27);
        return item;
    }

    private static void writeItem(IntelDataOutputStream out, ConfigStore.MapItem item) throws IOException {
        out.writeBytes(item.id, 21);
        out.writeBytes(item.machine, 41);
        out.writeBytes(item.component, 41);
        out.writeBytes(item.file, 41);
        out.writeBytes(item.instance, 41);
        out.writeBytes(item.commonElement, 21);
        out.writeBytes(item.privateElement, 21);
        out.writeIdent(item.oid);
        out.writeBytes(item.validFrom, 27);
        out.writeBytes(item.validTo, 27);
    }
}
