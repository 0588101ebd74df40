/*
 * Stand-in for the product's server: the rules server's risk-indicator variables (CRS variables).
 */
package standin.server;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.nio.charset.StandardCharsets;

/**
 * AA10 (flag, machine and instance, 40 bytes each) → one AA11 per variable: flag, variable id,
 * range A low and high (ints, little-endian), range B low and high (doubles, big-endian), type
 * ('1' long, '2' boolean, '3' double, '4' string, '5' last queue) and the name with a closing 0.
 * Answered without a session too, as the client asks for them while it starts, before the login.
 * The rules themselves are configuration elements (type 1) with their address-map items, kept by
 * the configuration handlers.
 */
class CrsHandlers {

    /** flag of a variable whose ranges are checked */
    private static final int LIMIT_ACTIVE = 1;

    private static final Object[][] VARIABLES = {
        // flag, id, range A low, high, range B low, high, type, name
        { 0, 1, 0, 0, 0d, 0d, '5', "Last queue" },
        { LIMIT_ACTIVE, 211, 0, 0, 0d, 999999999.99d, '3', "Amount" },
        { 0, 114, 0, 0, 0d, 0d, '2', "VIP customer" },
        { LIMIT_ACTIVE, 101, 0, 100, 0d, 0d, '1', "Signature score" },
        { LIMIT_ACTIVE, 102, 0, 36500, 0d, 0d, '1', "Account age in days" },
        { 0, 103, 0, 0, 0d, 0d, '4', "Payee name" },
        { 0, 104, 0, 0, 0d, 0d, '2', "Checkstock match" },
        { LIMIT_ACTIVE, 105, 0, 0, 0d, 100d, '3', "Amount deviation in percent" },
    };

    static void register(StandInServer server) {
        server.register(0xAA, 0x10, (request, reply) -> {
            for (Object[] v : VARIABLES) {
                IntelDataOutputStream out = reply.add(1, 0xAA, 0x11, 0);
                out.writeIntelInt((Integer) v[0]);
                out.writeIntelInt((Integer) v[1]);
                out.writeIntelInt((Integer) v[2]);
                out.writeIntelInt((Integer) v[3]);
                out.writeDouble((Double) v[4]);
                out.writeDouble((Double) v[5]);
                out.writeByte((Character) v[6]);
                out.write(((String) v[7]).getBytes(StandardCharsets.UTF_8));
                out.writeByte(0);
            }
        });
    }
}
