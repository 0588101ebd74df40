package de.norrolio.signplus.client.serverinterface;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Login reply (type 0x01): the user that logged in, its groups and its effective rights per bank
 * number as the server computed them from the user's and its groups' accesses. Body: user id (21),
 * user name (161), admin class (21, empty = none), oid (27), group count (int) and per group
 * {group id (21), oid (27)}, right count (int) and per effective right {right id (21), bank number
 * (4), access (byte: '1' allow, '2' deny), inherited (byte: 'Y' from a group, 'N' own)}.
 */
public class Message01 extends Message {

    public String userId;
    public String userName;
    /** admin class; null when the user has none */
    public String adminClass;
    public byte[] oid;

    public String[] groupIds;
    public byte[][] groupOids;

    public String[] rightIds;
    public String[] bnos;
    public char[] access;
    public boolean[] inherited;

    public Message01() {
        type = 0x01;
    }

    /**
     * The widths are fixed and must match the server layout byte for byte. A wrong width shifts
     * every later field.
     */
    @Override
    public void readFrom(DataInputStream ds) throws IOException {
        IntelDataInputStream in = (IntelDataInputStream) ds;
        userId = in.readString(21);
        userName = in.readString(161);
        adminClass = in.readString(21);
        // An empty admin class becomes null, so callers test for null only.
        if (adminClass.isEmpty()) {
            adminClass = null;
        }
        oid = in.readIdent();
        // Zero gives empty arrays. A negative count throws NegativeArraySizeException from the
        // array creation, not an IOException.
        int n = in.readIntelInt();
        groupIds = new String[n];
        groupOids = new byte[n][];
        for (int i = 0; i < n; i++) {
            groupIds[i] = in.readString(21);
            groupOids[i] = in.readIdent();
        }
        n = in.readIntelInt();
        rightIds = new String[n];
        bnos = new String[n];
        access = new char[n];
        inherited = new boolean[n];
        for (int i = 0; i < n; i++) {
            rightIds[i] = in.readString(21);
            bnos[i] = in.readString(4);
            // Access is kept as the raw byte. inherited is true only for 'Y'; any other byte
            // counts as the user's own right.
            access[i] = in.readByte2Char();
            inherited[i] = in.readByte2Char() == 'Y';
        }
    }

    public String toString() {
        return super.toString() + ", UserId: " + userId + ", UserName: " + userName + ", AdminClass: " + adminClass
                + ", Groups: " + groupIds.length + ", EffectiveRights: " + rightIds.length;
    }
}
