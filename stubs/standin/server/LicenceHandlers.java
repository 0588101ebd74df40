/*
 * Stand-in for the product's server: the licence report, made from the requests the stand-in
 * itself has served. It grants no licence.
 */
package standin.server;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Licence report: request A8/00 (body: flags int, start date) is answered with one A8/01 per
 * report id, body: flags (int, 0), report id (int), structure count (int, 1), then the structure:
 * bank number "999" (4) and the volume (int). A report id is a kind of request the stand-in has
 * served, {@code type << 8 | subtype}; its volume is the number of those requests served since the
 * start date (all of them when there is no date). Asked on the SignCheck connection (mode 4) the
 * report counts the requests served on that connection, asked on any other one those served on
 * all other connections.
 */
class LicenceHandlers {

    /** connection mode of the SignCheck licence */
    private static final short MODE_SIGNCHECK = 4;

    static void register(StandInServer server) {
        server.register(0xA8, 0x00, (request, reply) -> {
            request.user();
            request.body.readIntelInt();        // flags
            Date from = request.body.readDate();
            Map<Integer, Integer> volumes = server.served.countSince(from, request.mode == MODE_SIGNCHECK);
            for (Map.Entry<Integer, Integer> e : volumes.entrySet()) {
                IntelDataOutputStream out = reply.add(1, 0xA8, 0x01, request.objId);
                out.writeIntelInt(0);
                out.writeIntelInt(e.getKey());
                out.writeIntelInt(1);
                out.writeBytes("999", 4);
                out.writeIntelInt(e.getValue());
            }
        });
    }

    /** The requests the server has served: when, on which connection mode, of which kind. */
    static class ServedRequests {

        private final List<long[]> served = new ArrayList<>();

        /** Notes a request whose handler has done its work. */
        synchronized void add(StandInServer.Request request) {
            served.add(new long[] { System.currentTimeMillis(), request.mode, (request.type << 8) | request.subType });
        }

        /**
         * Number of requests per kind served since the date (all when null), on the SignCheck
         * connection or on all others.
         */
        synchronized Map<Integer, Integer> countSince(Date from, boolean signCheck) {
            Map<Integer, Integer> volumes = new TreeMap<>();
            for (long[] s : served) {
                if ((from == null || s[0] >= from.getTime()) && (s[1] == MODE_SIGNCHECK) == signCheck) {
                    volumes.merge((int) s[2], 1, Integer::sum);
                }
            }
            return volumes;
        }
    }
}
