package de.norrolio.signplus.client.businessModel;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the business objects the server stores: ident (oid), validity, entry data and the
 * modification state that decides how an object is saved (0 unchanged, 1 modified, 2 deleted,
 * 4 inserted). A new object counts as inserted until it is loaded from or saved to the server.
 */
public class SB_Object implements Cloneable {

    static final byte UNCHANGED = 0;
    static final byte MODIFIED = 1;
    static final byte DELETED = 2;
    static final byte INSERTED = 4;

    /**
     * Shared by all subclasses, so cookies are unique across object types; the first one is 1.
     */
    private static final AtomicInteger cookies = new AtomicInteger();

    /**
     * Set when the object is constructed. A clone keeps the original's cookie, because clone()
     * runs no field initializers.
     */
    private int cookie = nextCookie();
    private byte modification = INSERTED;
    private byte[] ident;
    private Timestamp validFrom;
    private Timestamp validTo;
    private Timestamp timestampEntry;
    private String opIdEntry;
    private int status;
    private boolean historize;
    private boolean updateAll = true;
    private Vector extendedFields = new Vector();

    /** A number unique in this session; replies of the server name the object by it. */
    static int nextCookie() {
        return cookies.incrementAndGet();
    }

    public int getCookie() {
        return cookie;
    }

    /** The object type written in front of the object's record: a blacklist record ('T'). */
    public char getType() {
        return 'T';
    }

    public byte getModification() {
        return modification;
    }

    /** Sets the modification state as given. */
    public void setModification(byte modification) {
        this.modification = modification;
    }

    /**
     * Sets the modification state; unless {@code force} is set, a change (1) leaves an inserted or
     * deleted object as it is, so it is still saved as an insert or a delete.
     */
    public void setModification(byte modification, boolean force) {
        // For example, an inserted object (4) that is changed stays 4, and an unchanged one (0)
        // becomes 1. Any state other than 1 is always taken, so DELETED overrides INSERTED.
        if (force || modification != MODIFIED || this.modification == UNCHANGED) {
            this.modification = modification;
        }
    }

    /** Marks a change of the object's data. */
    protected void touch() {
        setModification(MODIFIED, false);
    }

    /** The object is as stored on the server. */
    public void untouch() {
        modification = UNCHANGED;
    }

    public byte[] getIdent() {
        return ident;
    }

    public void setIdent(byte[] ident) {
        this.ident = ident;
    }

    /** The oid is the object's ident. */
    public byte[] getOid() {
        return ident;
    }

    public void setOid(byte[] oid) {
        ident = oid;
    }

    public Timestamp getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Timestamp validFrom) {
        this.validFrom = validFrom;
    }

    /** Null while the object is active. */
    public Timestamp getValidTo() {
        return validTo;
    }

    public void setValidTo(Timestamp validTo) {
        this.validTo = validTo;
    }

    public Timestamp getTimestampEntry() {
        return timestampEntry;
    }

    public void setTimestampEntry(Timestamp timestampEntry) {
        this.timestampEntry = timestampEntry;
    }

    public String getOpIdEntry() {
        return opIdEntry;
    }

    public void setOpIdEntry(String opIdEntry) {
        this.opIdEntry = opIdEntry;
    }

    public int getStatus() {
        return status;
    }

    /** Whether the server keeps the old version when the object is changed. */
    public boolean isHistorize() {
        return historize;
    }

    public void setHistorize(boolean historize) {
        this.historize = historize;
    }

    /** Whether a save replaces all extended fields of the object. */
    public boolean isUpdateAll() {
        return updateAll;
    }

    public void setUpdateAll(boolean updateAll) {
        this.updateAll = updateAll;
    }

    /** The extended fields (SB_ExtendedField) of the object, never null. */
    public Vector getExtendedFields() {
        return extendedFields;
    }

    public void setExtendedFields(Vector extendedFields) {
        this.extendedFields = extendedFields;
    }

    /** The parts of a deleted owner go with it: new ones are dropped, the others deleted. */
    static void deleteAll(List<? extends SB_Object> list) {
        for (Iterator<? extends SB_Object> it = list.iterator(); it.hasNext();) {
            SB_Object o = it.next();
            // Removing through the iterator is what lets the list shrink while it is walked
            // without a ConcurrentModificationException.
            if (o.getModification() == INSERTED) {
                it.remove();
            }
            else {
                o.setModification(DELETED);
            }
        }
    }

    @Override
    protected Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            // This can't happen, since the class implements Cloneable.
            throw new InternalError(e);
        }
    }
}
