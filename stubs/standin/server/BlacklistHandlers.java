/*
 * Stand-in for the product's server: the blacklist requests (mode 2) on its blacklist store.
 */
package standin.server;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A910 list records → one Message20 (0x20) per record; A911 records by ident → Message20 with the
 * image, NO_DATA when none is found; 1A insert/update/delete a record → Message2A (0x2A, cookie
 * echoed). The Message20 body is the record as the 1A message carries it (version 7, with source),
 * followed by the image bytes.
 */
class BlacklistHandlers {

    private static final short CHECKSTOCK = 1;
    private static final short PAYEE_CATEGORY = 2;
    private static final short CATEGORIES = 3;

    static void register(StandInServer server) {
        BlacklistStore store = new BlacklistStore();
        server.register(0xA9, 0x10, (request, reply) -> list(store, request, reply));
        server.register(0xA9, 0x11, (request, reply) -> images(store, request, reply));
        server.register(0x1A, 0, (request, reply) -> change(store, request, reply));
    }

    /**
     * A910: flags, bank number (3+1; "" all), date from (26+1), limit, request flags (4 ints), then
     * from version 2 image number and document id (30). With the request flag
     * {@link SB_ServerInterface#REQ0_NC_STOCKIMAGE} (word 0) the global
     * fraud signatures are listed without images; otherwise the check-stock images, payee categories
     * and categories, the images of only the first {@code limit} check-stock images (negative: all).
     */
    private static void list(BlacklistStore store, StandInServer.Request request, StandInServer.Reply reply)
            throws StandInServer.Failure, IOException {
        request.user();
        IntelDataInputStream in = request.body;
        in.readIntelInt();                      // flags
        String bno = in.readString(4);
        in.readString(27);                      // date from
        int limit = in.readIntelInt();
        int requestFlags0 = in.readIntelInt();
        if ((requestFlags0 & SB_ServerInterface.REQ0_NC_STOCKIMAGE) != 0) {
            for (BlacklistStore.Record r : store.active(bno, BlacklistStore.GLOBAL_FRAUD_SIGNATURE)) {
                writeRecord(reply, r, false);
            }
            return;
        }
        int images = 0;
        for (BlacklistStore.Record r : store.active(bno, CHECKSTOCK, PAYEE_CATEGORY, CATEGORIES)) {
            boolean withImage = r.imageType != CHECKSTOCK || limit < 0 || images++ < limit;
            writeRecord(reply, r, withImage);
        }
    }

    /**
     * A911: count, object type 'T', bank number (3+1, not used: the idents name the records), then
     * per record its ident and 0.
     */
    private static void images(BlacklistStore store, StandInServer.Request request, StandInServer.Reply reply)
            throws StandInServer.Failure, IOException {
        request.user();
        IntelDataInputStream in = request.body;
        int count = in.readIntelInt();
        in.readByte();                          // object type
        in.readString(4);                       // bank number
        List<BlacklistStore.Record> found = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] ident = in.readIdent();
            in.readByte();
            BlacklistStore.Record r = store.find(ident);
            if (r != null) {
                found.add(r);
            }
        }
        if (found.isEmpty()) {
            throw new StandInServer.Failure(StandInServer.NO_DATA, "no such image");
        }
        for (BlacklistStore.Record r : found) {
            writeRecord(reply, r, true);
        }
    }

    /**
     * 1A: update flag (0x04 historize, 0x10 signature changed), action (1 insert, 2 update,
     * 4 delete), then the record ({@link #readRecord}). Message2A: object type, action, cookie,
     * image number, valid from, valid to, entry timestamp, ident.
     */
    private static void change(BlacklistStore store, StandInServer.Request request, StandInServer.Reply reply)
            throws StandInServer.Failure, IOException {
        String userId = request.user().userId;
        IntelDataInputStream in = request.body;
        byte updateFlag = in.readByte();
        byte action = in.readByte();
        byte objType = in.readByte();
        int cookie = in.readIntelInt();
        BlacklistStore.Record r = readRecord(in, request.version);
        BlacklistStore.Record stored;
        if (action == 2) {
            stored = store.update(r, (updateFlag & 0x04) != 0, userId);
            if (stored == null) {
                throw new StandInServer.Failure(StandInServer.NO_DATA, "no such record: " + r.docId);
            }
        }
        else if (action == 4) {
            stored = store.delete(r);
            if (stored == null) {
                stored = r;
            }
        }
        else {
            stored = store.insert(r, userId);
        }
        IntelDataOutputStream out = reply.add(0, 0x2A, 0, cookie);
        out.writeByte(objType);
        out.writeByte(action);
        out.writeIntelInt(cookie);
        out.writeIntelInt(stored.imageNo);
        out.writeTimestamp(stored.validFrom);
        out.writeTimestamp(stored.validTo);
        out.writeTimestamp(stored.tsEntry);
        out.writeIdent(stored.ident);
    }

    /**
     * The record of a 1A message after object type and cookie: create type (4), key type, bank
     * number (3+1), image number, document id (30+1), source (120+1, from version 7 on), image type
     * (short), image format (short), unused (int), image size, height, width, resolution (4),
     * unused, counter used, PAR length, date scanned, date valid, date expiry, operator (20+1), valid
     * from, valid to, status, entry timestamp, ident, image bytes.
     */
    private static BlacklistStore.Record readRecord(IntelDataInputStream in, int version) throws IOException {
        BlacklistStore.Record r = new BlacklistStore.Record();
        in.skipBytes(4);                        // create type
        in.readByte();                          // key type
        r.bno = in.readString(4);
        r.imageNo = in.readIntelInt();
        r.docId = in.readString(31);
        if (version >= 7) {
            r.source = in.readString(121);
        }
        r.imageType = in.readIntelShort();
        r.imageFormat = in.readIntelShort();
        in.readIntelInt();
        int size = in.readIntelInt();
        r.height = in.readIntelInt();
        r.width = in.readIntelInt();
        in.readFully(r.resolution);
        in.readIntelInt();
        r.counterUsed = in.readIntelInt();
        in.readIntelInt();                      // PAR length
        r.dateScanned = in.readDate();
        r.dateValid = in.readDate();
        r.dateExpiry = in.readDate();
        r.opIdEntry = in.readString(21);
        r.validFrom = in.readTimestamp();
        r.validTo = in.readTimestamp();
        r.status = in.readByte();
        r.tsEntry = in.readTimestamp();
        r.ident = in.readIdent();
        r.data = new byte[size];
        in.readFully(r.data);
        return r;
    }

    /** A Message20 (version 7) of the record; without image its size is 0. */
    private static void writeRecord(StandInServer.Reply reply, BlacklistStore.Record r, boolean withImage)
            throws IOException {
        byte[] data = withImage ? r.data : new byte[0];
        IntelDataOutputStream out = reply.add(7, 0x20, 0, 0);
        out.writeByte('T');
        out.writeIntelInt(0);                   // cookie
        out.writeIntelInt(0);                   // create type
        out.writeByte('T');
        out.writeBytes(r.bno, 4);
        out.writeIntelInt(r.imageNo);
        out.writeBytes(r.docId, 31);
        out.writeBytes(r.source, 121);
        out.writeIntelShort(r.imageType);
        out.writeIntelShort(r.imageFormat);
        out.writeIntelInt(0);
        out.writeIntelInt(data.length);
        out.writeIntelInt(r.height);
        out.writeIntelInt(r.width);
        out.write(r.resolution);
        out.writeIntelInt(0);
        out.writeIntelInt(r.counterUsed);
        out.writeIntelInt(0);                   // PAR length
        out.writeDate(r.dateScanned);
        out.writeDate(r.dateValid);
        out.writeDate(r.dateExpiry);
        out.writeBytes(r.opIdEntry, 21);
        out.writeTimestamp(r.validFrom);
        out.writeTimestamp(r.validTo);
        out.writeByte(r.status);
        out.writeTimestamp(r.tsEntry);
        out.writeIdent(r.ident);
        out.write(data);
    }
}
