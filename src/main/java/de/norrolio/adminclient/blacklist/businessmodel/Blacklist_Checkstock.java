/*
 * Represents a blacklist entry for a check stock image by wrapping an SB_CheckstockImage and
 * forwarding most getters and setters to it. The wrapped image holds the document id, image data,
 * validity and entry timestamps. Only the source string, the x and y resolution and the image type
 * live in this object itself. Change tracking combines the inherited state with the image's own
 * untouch, and entries sort by bno, then by document id.
 */
package de.norrolio.adminclient.blacklist.businessmodel;

import de.norrolio.signplus.client.businessModel.SB_CheckstockImage;
import de.norrolio.signplus.client.utils.bmp.Bitmap;

import java.sql.Timestamp;
import java.util.Date;

/*
 * Blacklist-Eintrag für ein Scheckvordruck-Bild
 *
 */

public class Blacklist_Checkstock
        extends Blacklist_Object {
    public static final byte    OBJECT_TYPE = 'T';
    /**
     * Every delegating accessor dereferences this reference, so it must be non-null before any of
     * them is called; the constructor and setStockImage store it as given.
     */
    private SB_CheckstockImage  stockImage = null;
    /**
     * Starts at 1 and is only read in this class, through getImageType.
     */
    private short               imageType = 1;
    /**
     * Kept here rather than in the wrapped image, so update() does not carry it over, and neither
     * xRes nor yRes.
     */
    private String              strSource;
    private short               xRes;
    private short               yRes;

    // Konstruktor für ein Blacklist_Checkstock-Objekt:
    public Blacklist_Checkstock (String bno, SB_CheckstockImage stockImage) {
        super (bno);
        this.stockImage = stockImage;
    
    }

    public String getDocId() {
        return stockImage.getDocumentId();
    }
    
    public void setDocId(String docId) {
        stockImage.setDocumentId(docId);
    }

    /**
     * Orders by bno ignoring case, then by document id with case; for example bno "a1" and "A1"
     * tie, so doc ids "D2" and "D10" decide, and "D10" sorts first because '1' precedes '2'. Any
     * other type of argument yields 0.
     */
    public int compareTo (Object o) {
        int result = 0;
        if (o instanceof Blacklist_Checkstock) {
            result = getBno().compareToIgnoreCase (((Blacklist_Checkstock)o).getBno());
            if (result == 0) {
                result = getDocId().compareTo (((Blacklist_Checkstock)o).getDocId ());
            }
        }
        return result;
    }

    public Bitmap getImage() {
        return stockImage.getImage();
    }

    public byte[] getImageData() {
        return stockImage.getImageData();
    }

    public void setImageData(byte[] imageData) {
        stockImage.setImageData(imageData);
    }

    public short getImageNo() {
        return stockImage.getImageNo();
    }

    public void setImageNo(short imageNo) {
        stockImage.setImageNo(imageNo);
    }

    public short getImageFormat() {
        // The cast keeps only the low 16 bits of the int format value.
        return (short) stockImage.getImageFormat();
    }

    public java.util.Date getImgDateScanned() {
        return stockImage.getImgDateScanned();
    }

    public void setImgDateScanned(java.util.Date date) {
        stockImage.setImgDateScanned(date);
    }

    public java.util.Date getImgValidFrom() {
        return stockImage.getImgValidFrom();
    }

    public void setImgValidFrom(java.util.Date date) {
        stockImage.setImgValidFrom(date);
    }

    public java.util.Date getImgDateExpiry() {
        return stockImage.getImgDateExpiry();
    }

    public String getOpIdEntry() {
        return stockImage.getOpIdEntry();
    }

    public void setOpIdEntry(String opIdEntry) {
        stockImage.setOpIdEntry(opIdEntry);
    }

    public Timestamp getValidFrom() {
        return stockImage.getValidFrom();
    }

    public void setValidFrom(Timestamp timestamp) {
        stockImage.setValidFrom(timestamp);
    }

    public Timestamp getValidTo() {
        return stockImage.getValidTo();
    }

    public void setValidTo(Timestamp timestamp) {
        stockImage.setValidTo(timestamp);
    }

    public Timestamp getTimestampEntry()     {
        return stockImage.getTimestampEntry();
    }

    public void setTimestampEntry(Timestamp timestamp)     {
        stockImage.setTimestampEntry(timestamp);
    }

    public byte[] getIdent() {
        return stockImage.getIdent();
    }
    
    public void setIdent(byte[] ident) {
        stockImage.setIdent(ident);
    }
    
    public int getCookie() {
        return stockImage.getCookie();
    }
    
    /**
     * Resets both levels together: the wrapped image through its own untouch, and the inherited
     * state to 0, which also makes isSignatureChanged return false.
     */
    public void untouch() {
        stockImage.untouch();
        setState(0);
    }
    
    public short getImageType() {
        return imageType;
    }

    public byte getStatus() {
        return stockImage.getStatus();
    }
    
    /**
     * Returns true regardless of state or image content.
     */
    public boolean isHistorize() {
        return true;
    }

    public boolean isSignatureChanged() {
        boolean changed = false;
        // Only state 1 counts as a change; any other value, including other nonzero ones, yields
        // false.
        if (state == 1) {
        	changed = true;
        }
        return changed;
    }

    public String toString() {
        return "bno:" + bno + ", docId:" + getDocId();
    }

    /**
     * @param stockImage The stockImage to set.
     */
    public void setStockImage(SB_CheckstockImage stockImage) {
        this.stockImage = stockImage;
    }

    /**
     * @return Returns the stockImage.
     */
    public SB_CheckstockImage getStockImage() {
        return stockImage;
    }
    
    /**
     * Takes the other entry's bno and its very SB_CheckstockImage reference, so afterwards both
     * entries share one image and a setter call on either shows in both.
     */
    public void update (Blacklist_Checkstock checkstock) {
        setBno (checkstock.getBno());
        setStockImage (checkstock.getStockImage ());
    }

    /**
     * @return  strSource
     */
    public String getSource() {
        return strSource;
    }
    /**
     * @param strSource set strSource
     */
    public void setSource(String strSource) {
        this.strSource = strSource;
    }
    
    /**
     * @return  xRes
     */
    public short getXRes() {
        return xRes;
    }
    
    /**
     * @param xRes set xRes
     */
    public void setXRes(short xRes) {
        this.xRes = xRes;
    }
    
    /**
     * @return  yRes
     */
    public short getYRes() {
        return yRes;
    }
    
    /**
     * @param yRes set yRes
     */
    public void setYRes(short yRes) {
        this.yRes = yRes;
    }
    
}
