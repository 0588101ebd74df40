package de.norrolio.adminclient.blacklist.businessmodel;

import de.norrolio.signplus.client.utils.Globals;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
* This class represents the business object for categories. 
**/

public class Categories extends Blacklist_Object {
	
	/* <p>Delimiter for categories.</p> */
	public static final String CATEGORIES_DELIMITER = ";";
	
	/* <p>Type of this object.</p> */
	public static final byte OBJECT_TYPE = (byte)0x54;

	/* <p>This list contains the different categories.</p> */
	private List<String> categories = null;
	
	/* <p>States the data format (default 9).</p> */
	private byte dataFormat = 9;
	
	/* <p>States the data type (default 3).</p> */
	private byte dataType = 3;

	/* <p>Date when this data expires.</p> */
	private Date dateDataExpiry = null;
	
	/* <p>Date when this data has been scanned.</p> */
	private Date dateDataScanned = null;
	
	/* <p>Date from when this data is valid.</p> */
	private Date dateDataValidFrom = null;
	
	/* <p>Protocol number of this data.</p> */
	private short dataNo = -1;
	
	/* <p>NonChiffredData object.</p> */
	private NCDataObject ncDataObject = null;

	/**
	* Constructor.
	* 
	* @param lobjName the object name.
	**/
	public Categories(String lobjName) {
		super(lobjName);

		// The list starts empty rather than null, so add, remove, blob and toString calls work on
		// a new object without a null check.
		categories = new ArrayList<String>();
		ncDataObject = new NCDataObject();
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Every Categories instance compares as equal to any object, so sorting leaves the input
		// order unchanged.
		return 0;
	}

	/**
	* Add a category string to the collection.
	* 
	* @param category the category string to be added.
	**/
	public boolean addCategory(String category) {
		boolean added = false;
		// Duplicates are rejected with case-sensitive equals, so "abc" and "ABC" may both be
		// stored here; only the dialog compares ignoring case.
		if (!categories.contains(category)) {
			categories.add(category);
			added = true;
		}
		return added;
	}

	/**
	* Remove a category string from the collection.
	* 
	* @param category the category string to be removed.
	**/
	public boolean removeCategory(String category) {
		return categories.remove(category);
	}

	/**
	* Returns the List of categories.
	* 
	* @return the List of categories.
	*/
	public List<String> getCategories() {
		// The live list is returned, so changes made by the caller go straight into this object's
		// state.
		return categories;
	}

	/**
	* Sets the List of categories.
	* 
	* @param categories the List of categories.
	*/
	public void setCategories(List<String> categories) {
		// The caller's list is kept as it is, not copied; null is replaced by an empty list so the
		// non-null rule holds.
		this.categories = categories;
		if (this.categories == null) {
			this.categories = new ArrayList<String>();
		}
	}
	
	/**
	 * Sets the categories by using a byte[] blob. 
	 * The current categories are replaced by the ";"-delimited entries of the blob.
	 * @param blob The blob.
	 */
	public void setCategoriesBlob(byte[] blob) {		
		try {
			// The list is cleared before decoding, so if the encoding is rejected the object is
			// left with no categories rather than the old ones.
			categories.clear();
			// The blob is decoded with the JVM default encoding, so it must have been written by a
			// JVM with the same file.encoding as getCategoriesBlob.
			String categoryIn = new String(blob, System.getProperties().getProperty("file.encoding"));
		    // StringTokenizer drops empty tokens, so "a;;b" and ";a;b;" both give [a, b], and an
		    // empty blob gives an empty list.
		    StringTokenizer tokenizer = new StringTokenizer(categoryIn, CATEGORIES_DELIMITER);
		    while (tokenizer.hasMoreTokens()) {
		    	categories.add(tokenizer.nextToken());
		    }
		} catch (UnsupportedEncodingException e) {
			Globals.getTraceLog().println(1, "Categories.setCategoriesBlob() - ", e);
		}
	}
	
	/**
	 * Gets the categories as blob. They are delimited by ";".
	 * @return The blob containing the categories.
	 */
	public byte[] getCategoriesBlob() {
		// If encoding fails, the empty array is returned instead of null.
		byte[] blob = new byte[0];
		StringBuffer categoryOutBuffer = new StringBuffer();
		for (int i = 0; i < categories.size(); i++) {
			categoryOutBuffer.append(categories.get(i));
			// A delimiter goes only between entries, so ["a","b"] gives "a;b" and a single entry
			// has no delimiter; an entry that holds ";" would split into two when read back.
			if (i+1 < categories.size()) {
				categoryOutBuffer.append(CATEGORIES_DELIMITER);
			}
		}
		try {
			blob = categoryOutBuffer.toString().getBytes(System.getProperties().getProperty("file.encoding"));
		} catch (UnsupportedEncodingException e) {
			Globals.getTraceLog().println(1, "Categories.getCategoriesBlob() - ", e);
		}		
		return blob;
	}

	/**
	 * Gets the value for the data format.
	 * @return The value for the data format.
	 */
	public byte getDataFormat() {
		return dataFormat;
	}

	/**
	 * Sets the value for the data format.
	 * @param dataFormat The new value for the data format.
	 */
	public void setDataFormat(byte dataFormat) {
		this.dataFormat = dataFormat;
	}

	/**
	 * Gets the value for the data type.
	 * @return The value for the data type.
	 */
	public byte getDataType() {
		return dataType;
	}

	/**
	 * Sets the value for the data type.
	 * @param dataType The new value for the data type.
	 */
	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}

	/**
	 * Gets the expiry date for this data.
	 * @return The expiry date for this data.
	 */
	public Date getDateDataExpiry() {
		return dateDataExpiry;
	}

	/**
	 * Sets the expiry date for this data.
	 * @param dateDataExpiry The expiry date for this data.
	 */
	public void setDateDataExpiry(Date dateDataExpiry) {
		this.dateDataExpiry = dateDataExpiry;
	}

	/**
	 * Gets the date of the last scan date.
	 * @return The date of the last scan date.
	 */
	public Date getDateDataScanned() {
		return dateDataScanned;
	}

	/**
	 * Sets the date of the last scan date.
	 * @param dateDataScanned The new date of the last scan date.
	 */
	public void setDateDataScanned(Date dateDataScanned) {
		this.dateDataScanned = dateDataScanned;
	}

	/**
	 * Gets the date of valid from.
	 * @return The date of valid from.
	 */
	public Date getDateDataValidFrom() {
		return dateDataValidFrom;
	}

	/**
	 * Sets the date of valid from.
	 * @param dateDataValidFrom The new date of valid from.
	 */
	public void setDateDataValidFrom(Date dateDataValidFrom) {
		this.dateDataValidFrom = dateDataValidFrom;
	}

	/**
	 * Gets the protocol number.
	 * @return The protocol number.
	 */
	public short getDataNo() {
		return dataNo;
	}

	/**
	 * Sets the protocol number.
	 * @param dataNo The new protocol number.
	 */
	public void setDataNo(short dataNo) {
		this.dataNo = dataNo;
	}

	/**
	 * Gets the corresponding nonChiffred object.
	 * @return The corresponding nonChiffred object.
	 */
	public NCDataObject getNcDataObject() {
		return ncDataObject;
	}	
	
	public void untouch() {
		// The state of the NCDataObject is reset together with this object's own state, so both
		// count as unchanged afterwards.
		this.ncDataObject.untouch();
		super.setState(0);
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Categories [categories=");
        // At most the first 50 categories are printed, so that large lists keep log lines short.
        builder.append(categories != null ? categories.subList(0, Math.min(categories.size(), 50)) : null);
        builder.append(", dataFormat=");
        builder.append(dataFormat);
        builder.append(", dataType=");
        builder.append(dataType);
        builder.append(", bno=");
        builder.append(bno);
        builder.append("]");
        return builder.toString();
    }
}
