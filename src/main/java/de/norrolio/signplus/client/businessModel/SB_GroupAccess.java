package de.norrolio.signplus.client.businessModel;

/**
 * Access of a user group to a right at a bank number.
 */
public class SB_GroupAccess extends SB_Access {

    private byte[] groupOid;

    /**
     * The group oid is stored as given.
     */
    public SB_GroupAccess(byte[] groupOid, byte[] rightOid) {
        super(rightOid);
        this.groupOid = groupOid;
    }

    @Override
    public char getType() {
        // Record type of a group access; a user access is '4'.
        return '5';
    }

    public byte[] getGroupOid() {
        return groupOid;
    }

    public void setGroupOid(byte[] groupOid) {
        this.groupOid = groupOid;
    }
}
