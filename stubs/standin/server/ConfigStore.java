/*
 * Stand-in for the product's server: its configuration store (configuration elements and address-map
 * items with their history, and the configuration protocol), in memory.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

/**
 * Configuration elements ('8') and address-map items ('9'), every version kept. A version is active
 * while its validTo is empty. Validity stamps are {@code yyyy-MM-dd-HH.mm.ss.ffffff}. Server OIDs are
 * 27 bytes: 0, then 25 unique bytes, then 0; versions of one object share its OID. Every change is
 * written to the protocol (table 'R' element, 'S' address map; action C/M/D). The methods lock the
 * store.
 */
public class ConfigStore {

    /** Common part of elements and address-map items. */
    public abstract static class Entry implements Cloneable {
        public String id = "";
        public byte[] oid = new byte[27];
        public String validFrom = "";
        public String validTo = "";

        public boolean isActive() {
            return validTo.isEmpty();
        }

        /** protocol table: 'R' element, 'S' address map */
        abstract char table();

        Entry copy() {
            try {
                return (Entry) clone();
            }
            catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A configuration element. */
    public static class Element extends Entry {
        /** 0 payee list, 1 CRS rules, 2 CRS variables, 101 topography, 102 configuration data */
        public int elementType;
        public String description = "";
        public String value = "";

        @Override
        char table() {
            return 'R';
        }
    }

    /** An address-map item. */
    public static class MapItem extends Entry {
        public String machine = "";
        public String component = "";
        public String file = "";
        public String instance = "";
        public String commonElement = "";
        public String privateElement = "";

        @Override
        char table() {
            return 'S';
        }
    }

    /** One protocol record: who did what to which object when. */
    public static class ProtocolEntry {
        public String user;
        public char table;
        public char action;
        public String timestamp;
        public byte[] oid;
        public String id;
    }

    private static final Map<StandInServer, ConfigStore> STORES = new WeakHashMap<>();

    private final List<Element> elements = new ArrayList<>();
    private final List<MapItem> items = new ArrayList<>();
    private final List<ProtocolEntry> protocol = new ArrayList<>();
    private long oidCounter;
    private String lastStamp = "";

    /**
     * Starts with one topography system (element type 101 {@code System1}: its name, then one
     * component line "type;C|N;prefix;instances;to start;name"), as the client offers no way to add a
     * system.
     */
    private ConfigStore() {
        Element system = new Element();
        system.elementType = 101;
        system.id = "System1";
        system.description = "System 1";
        system.value = "System 1\nSignBase;C;SB;1;1;Configuration server";
        try {
            apply('C', system, "admin");
        }
        catch (StandInServer.Failure e) {
            throw new IllegalStateException(e);
        }
    }

    /** The configuration store of the server (created on first call). */
    public static ConfigStore of(StandInServer server) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(server, s -> new ConfigStore());
        }
    }

    /**
     * Applies a change and returns the version it leaves: 'C' inserts a new active version with a
     * new OID (an element id that is already active is refused with a database error); 'M' matches
     * by OID (first 26 bytes), else by a non-empty id, historizes the active version and stores the
     * new content under the same OID, or inserts when nothing matches; 'D' ends the active version
     * (nothing found: the object is returned unchanged).
     */
    public synchronized Entry apply(char action, Entry obj, String user) throws StandInServer.Failure {
        String now = stamp();
        Entry current = find(obj);
        Entry result;
        if (action == 'C' || (action == 'M' && current == null)) {
            if (obj instanceof Element && activeElement(obj.id) != null) {
                throw new StandInServer.Failure(StandInServer.DB_ERROR, 803, "element exists: " + obj.id);
            }
            result = obj.copy();
            result.oid = newOid();
            result.validFrom = now;
            result.validTo = "";
            add(result);
        }
        else if (action == 'M') {
            current.validTo = now;
            result = obj.copy();
            result.oid = current.oid;
            result.validFrom = now;
            result.validTo = "";
            add(result);
        }
        else if (action == 'D') {
            if (current == null) {
                return obj;
            }
            current.validTo = now;
            result = current;
        }
        else {
            throw new StandInServer.Failure(StandInServer.SERVER_ERROR, "unknown action " + action);
        }
        ProtocolEntry p = new ProtocolEntry();
        p.user = user;
        p.table = result.table();
        p.action = action;
        p.timestamp = now;
        p.oid = result.oid;
        p.id = result.id;
        protocol.add(p);
        return result;
    }

    /** The active element with the id, or null. */
    public synchronized Element activeElement(String id) {
        return elements.stream().filter(e -> e.isActive() && e.id.equals(id)).findFirst().orElse(null);
    }

    /** The active elements, sorted by id. */
    public synchronized List<Element> activeElements() {
        return elements.stream().filter(Entry::isActive).sorted(Comparator.comparing(e -> e.id))
                .collect(Collectors.toList());
    }

    /** The versions of the element whose validity overlaps [from, to] (an empty bound is open). */
    public synchronized List<Element> versions(String id, String from, String to) {
        return elements.stream().filter(e -> e.id.equals(id)
                && (to.isEmpty() || e.validFrom.compareTo(to) <= 0)
                && (from.isEmpty() || e.isActive() || e.validTo.compareTo(from) >= 0))
                .collect(Collectors.toList());
    }

    /** The active address-map items. */
    public synchronized List<MapItem> activeItems() {
        return items.stream().filter(Entry::isActive).collect(Collectors.toList());
    }

    /** The protocol records stamped within [from, to] (an empty bound is open). */
    public synchronized List<ProtocolEntry> protocol(String from, String to) {
        return protocol.stream().filter(p -> (from.isEmpty() || p.timestamp.compareTo(from) >= 0)
                && (to.isEmpty() || p.timestamp.compareTo(to) <= 0)).collect(Collectors.toList());
    }

    private void add(Entry e) {
        if (e instanceof Element) {
            elements.add((Element) e);
        }
        else {
            items.add((MapItem) e);
        }
    }

    /** The active version with the object's OID, else the one with its (non-empty) id. */
    private Entry find(Entry obj) {
        List<? extends Entry> all = obj instanceof Element ? elements : items;
        for (Entry e : all) {
            if (e.isActive() && Arrays.equals(Arrays.copyOf(e.oid, 26), Arrays.copyOf(obj.oid, 26))) {
                return e;
            }
        }
        for (Entry e : all) {
            if (e.isActive() && !obj.id.isEmpty() && e.id.equals(obj.id)) {
                return e;
            }
        }
        return null;
    }

    private byte[] newOid() {
        byte[] oid = new byte[27];
        byte[] unique = String.format("%013d%012d", System.currentTimeMillis(), ++oidCounter)
                .getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(unique, 0, oid, 1, 25);
        return oid;
    }

    /** The current time as a validity stamp, later than every stamp given before. */
    private String stamp() {
        LocalDateTime t = LocalDateTime.now();
        String s;
        do {
            s = String.format("%04d-%02d-%02d-%02d.%02d.%02d.%06d", t.getYear(), t.getMonthValue(),
                    t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 1000);
            t = t.plusNanos(1000);
        } while (s.compareTo(lastStamp) <= 0);
        lastStamp = s;
        return s;
    }
}
