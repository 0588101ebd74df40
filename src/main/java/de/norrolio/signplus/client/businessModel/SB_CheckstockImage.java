package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.bmp.Bitmap;
import de.norrolio.signplus.client.utils.bmp.SP_ImageData;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The image of a check stock (a blacklisted check form) with its record data. The image is sent
 * as the bytes of a bitmap file; the bitmap is made from them when it is first asked for.
 */
public class SB_CheckstockImage {

    /** The image type of a check stock image. */
    private static final byte CHECKSTOCK = 1;

    /** Whether the real image (not a placeholder) is there. */
    public boolean imageLoaded;

    /**
     * Each instance gets its own cookie, which the delete message sends as its object id.
     */
    private final int cookie = SB_Object.nextCookie();
    private boolean changed;
    private Bitmap image;
    private byte[] imageData;
    private int imageFormat;
    private Byte checkstockImageType;
    private short imageNo;
    private short width;
    private short height;
    private int counterUsed;
    private String documentId;
    private byte[] ident;
    private Date imgDateScanned;
    private Date imgValidFrom;
    private Date imgDateExpiry;
    private String opIdEntry;
    private byte status;
    private Timestamp timestampEntry;
    private Timestamp validFrom;
    private Timestamp validTo;

    /** An image whose data comes from the server. */
    public SB_CheckstockImage(SB_Workspace workspace) {
    }

    /** A new image from a loaded image file. */
    public SB_CheckstockImage(SP_ImageData data, SB_Workspace workspace) {
        // setImage() must come first, since the bytes and sizes below are taken from the stored
        // bitmap.
        setImage(data.getBitmap(), CHECKSTOCK);
        // The bytes are taken from the bitmap, so what is sent matches what is shown.
        imageData = image.getByteBitmap();
        width = (short) image.getWidth();
        height = (short) image.getHeight();
    }

    public int getCookie() {
        return cookie;
    }

    /** The bitmap, made from the image bytes when needed; null while there are none. */
    public Bitmap getImage() {
        // An empty byte array is treated like none and gives null.
        if (image == null && imageData != null && imageData.length > 0) {
            try {
                image = new Bitmap(imageData);
            }
            catch (IllegalArgumentException e) {
                Globals.getTraceLog().println(1, "SB_CheckstockImage.getImage() - cannot read the image of " + documentId, e);
            }
        }
        return image;
    }

    /** Sets the bitmap shown, e.g. a placeholder, with its image type (1 check stock). */
    public void setImage(Bitmap image, byte imageType) {
        // The image bytes stay as they are, so a placeholder changes only what is shown.
        this.image = image;
        checkstockImageType = imageType;
        changed = true;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
        // Dropping the bitmap makes the next getImage() read the new bytes.
        image = null;
        changed = true;
    }

    /** The image no longer counts as changed. */
    public void untouch() {
        changed = false;
    }

    public int getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setCheckstockImageType(Byte checkstockImageType) {
        this.checkstockImageType = checkstockImageType;
    }

    public short getImageNo() {
        return imageNo;
    }

    public void setImageNo(short imageNo) {
        this.imageNo = imageNo;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public int getCounterUsed() {
        return counterUsed;
    }

    public void setCounterUsed(int counterUsed) {
        this.counterUsed = counterUsed;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public byte[] getIdent() {
        return ident;
    }

    public void setIdent(byte[] ident) {
        this.ident = ident;
    }

    public Date getImgDateScanned() {
        return imgDateScanned;
    }

    public void setImgDateScanned(Date imgDateScanned) {
        this.imgDateScanned = imgDateScanned;
    }

    public Date getImgValidFrom() {
        return imgValidFrom;
    }

    public void setImgValidFrom(Date imgValidFrom) {
        this.imgValidFrom = imgValidFrom;
    }

    public Date getImgDateExpiry() {
        return imgDateExpiry;
    }

    public void setImgDateExpiry(Date imgDateExpiry) {
        this.imgDateExpiry = imgDateExpiry;
    }

    public String getOpIdEntry() {
        return opIdEntry;
    }

    public void setOpIdEntry(String opIdEntry) {
        this.opIdEntry = opIdEntry;
    }

    public byte getStatus() {
        return status;
    }

    public Timestamp getTimestampEntry() {
        return timestampEntry;
    }

    public void setTimestampEntry(Timestamp timestampEntry) {
        this.timestampEntry = timestampEntry;
    }

    public Timestamp getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Timestamp validFrom) {
        this.validFrom = validFrom;
    }

    public Timestamp getValidTo() {
        return validTo;
    }

    public void setValidTo(Timestamp validTo) {
        this.validTo = validTo;
    }
}
