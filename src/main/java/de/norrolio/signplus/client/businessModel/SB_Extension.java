package de.norrolio.signplus.client.businessModel;

import java.util.List;
import java.util.Vector;

/**
 * The extended fields of a user or group, sent and received as a record of their own ('E') that
 * names its owner by the owner's object id (the owner's cookie when sent).
 */
public class SB_Extension extends SB_Object {

    private int objId;
    private int extensionSize;
    private short numFields;

    public SB_Extension() {
    }

    public SB_Extension(int objId) {
        this.objId = objId;
    }

    /**
     * The list is copied into a new Vector, so later adds or removes on the caller's list don't
     * reach the extension; the fields themselves are shared.
     */
    public SB_Extension(int objId, List extendedFields) {
        this.objId = objId;
        setExtendedFields(new Vector(extendedFields));
    }

    @Override
    public char getType() {
        return 'E';
    }

    public int getObjId() {
        return objId;
    }

    public int getExtensionSize() {
        return extensionSize;
    }

    public void setExtensionSize(int extensionSize) {
        this.extensionSize = extensionSize;
    }

    public short getNumFields() {
        return numFields;
    }

    public void setNumFields(short numFields) {
        this.numFields = numFields;
    }

    /**
     * The number of fields and the extension size are not updated here; they are set on their own.
     */
    public void addExtendedField(SB_ExtendedField field) {
        getExtendedFields().add(field);
    }
}
