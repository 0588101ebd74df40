package de.norrolio.signplus.client.businessModel;

/**
 * Access of a user to a right at a bank number.
 */
public class SB_UserAccess extends SB_Access {

    private byte[] userOid;

    public SB_UserAccess(byte[] userOid, byte[] rightOid) {
        super(rightOid);
        this.userOid = userOid;
    }

    @Override
    public char getType() {
        // Record type of a user access; a group access is '5'.
        return '4';
    }

    public byte[] getUserOid() {
        return userOid;
    }

    public void setUserOid(byte[] userOid) {
        this.userOid = userOid;
    }
}
