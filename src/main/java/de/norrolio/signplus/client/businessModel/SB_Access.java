package de.norrolio.signplus.client.businessModel;

import java.util.List;
import java.util.function.Supplier;

/**
 * Access of a user or a group to a right at a bank number ("999" stands for all of them):
 * '1' allow, '2' deny, '0' none.
 */
abstract class SB_Access extends SB_Object {

    static final char NONE = '0';
    static final char ALLOW = '1';
    static final char DENY = '2';
    static final String ALL_BANKS = "999";

    private byte[] rightOid;
    private String rightId;
    private String bno;
    /**
     * A new access starts as none until it is set.
     */
    private char access = NONE;

    SB_Access(byte[] rightOid) {
        this.rightOid = rightOid;
    }

    public byte[] getRightOid() {
        return rightOid;
    }

    public void setRightOid(byte[] rightOid) {
        this.rightOid = rightOid;
    }

    public String getRightId() {
        return rightId;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    public String getBno() {
        return bno;
    }

    public void setBno(String bno) {
        this.bno = bno;
    }

    public char getAccess() {
        return access;
    }

    public void setAccess(char access) {
        this.access = access;
        // Every change of the access marks the object as modified.
        touch();
    }

    /** The access not deleted in the list for the right and bank number, or null. */
    static <A extends SB_Access> A find(List<A> list, String rightId, String bno) {
        for (A a : list) {
            // Rights and bank numbers match regardless of case. Deleted entries are passed over,
            // so a deleted and a new entry for the same key can both be in the list.
            if (a.getModification() != DELETED && a.getRightId().equalsIgnoreCase(rightId) && a.getBno().equalsIgnoreCase(bno)) {
                return a;
            }
        }
        return null;
    }

    /** The access char for the right and bank number, '0' when the list has none. */
    static char get(List<? extends SB_Access> list, String rightId, String bno) {
        SB_Access a = find(list, rightId, bno);
        return a == null ? NONE : a.access;
    }

    /**
     * Changes the access for the right and bank number; where the list has none yet, a new one
     * (inserted, with a fresh oid) is added unless the access is '0'.
     */
    static <A extends SB_Access> void set(List<A> list, SB_Right right, String bno, char access, Supplier<A> create) {
        A a = find(list, right.getRightId(), bno);
        // Setting '0' where no entry exists adds nothing.
        if (a == null && access != NONE) {
            a = create.get();
            a.setOid(SB_Workspace.generateOid());
            a.setRightId(right.getRightId());
            a.setBno(bno);
            list.add(a);
        }
        // An unchanged access is not set again, so the entry is not marked as modified.
        if (a != null && a.getAccess() != access) {
            a.setAccess(access);
        }
    }
}
