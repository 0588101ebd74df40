package de.norrolio.adminclient.blacklist.businessmodel;

import de.norrolio.signplus.client.utils.Globals;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
* This class represents the business object for the payees.
**/
public class PayeeCategory extends Blacklist_Object {

    /*<p> Delimiter for payees. </p>*/
	public static final String PAYEE_DELIMITER = ";";

	/*<p> Type of this object. </p>*/
	public static final byte OBJECT_TYPE = (byte) 0x54;

	/*<p> Category. </p>*/
	private String category = null;

	/*<p> The list containing the payees for this category. </p>*/
	private List<String> payees = null;
	
	/*<p> States the data format (default 9). </p>*/
	private byte dataFormat = 9;
	
	/*<p> States the data type (default 2). </p>*/
	private byte dataType = 2;

	/*<p> Date when this data expires. </p> */
	private Date dateDataExpiry = null;

	/*<p> Date when this data has been scanned. </p> */
	private Date dateDataScanned = null;

	/*<p> Date from when this data is valid. </p> */
	private Date dateDataValidFrom = null;

	/*<p> Protocol number of this data. </p> */
	private short dataNo = -1;

	/*<p> NonChiffredData object. </p> */
	private NCDataObject ncDataObject = null;
	
	/*<p> This list stores all payees added or removed since the last untouch. </p>*/
	private List<String> updatedPayees = null;
	
	/**
	 * Constructor.
	 * 
	 * @param lobjName
	 *            the structuredname.
	 * @param category
	 *            the category.
	 */
	public PayeeCategory(String lobjName, String category) {
		super(lobjName);

		// Payees and updatedPayees start empty rather than null, so the add, remove and blob
		// methods work on a new object without null checks.
		this.payees = new ArrayList<String>();
		this.category = category;
		this.ncDataObject = new NCDataObject();
		this.updatedPayees = new ArrayList<String>();
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		int compareRes = 0;
		if (o instanceof PayeeCategory) {
			// Ordering is by bno first and then by category name; any object that is not a
			// PayeeCategory compares as equal.
			compareRes = this.getBno().compareTo(((PayeeCategory)o).getBno());
			if (compareRes == 0) {
				compareRes = this.getCategory().compareTo(((PayeeCategory)o).getCategory());
			}
		}
		return compareRes;
	}

	/**
	 * Adds a payee to the entire list.
	 * 
	 * @param payee The payee to be added.
	 * @return <code>true</code> if the payee could be added.
	 */
	public boolean addPayee(String payee) {
		
        // A payee is recorded as updated even if it was already in the list, so isUpdatedPayee
        // reports every payee touched since the last untouch.
        if (!this.updatedPayees.contains(payee)) {
        	this.updatedPayees.add(payee);
        }
        
		boolean addPayee = false;		
		if (!payees.contains(payee)) {
			payees.add(payee);
			addPayee = true;
		}
		return addPayee;
	}

	/**
	 * Removes a payee from the entire list.
	 * 
	 * @param payee The payee to be removed.
	 * @return <code>true</code> if the payee could be removed.
	 */
	public boolean removePayee(String payee) {
		
        // Removing also removes the update mark, so after add followed by remove the payee no
        // longer counts as updated.
        this.updatedPayees.remove(payee);
        
		return payees.remove(payee);
	}	
	
	/**
	 * Gets the category for the list.
	 * 
	 * @return The category for the list.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the category for the list.
	 * 
	 * @param category The new category for the list.
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * Returns the List of payees for this category.
	 * 
	 * @return The List of payees.
	 */
	public List<String> getPayees() {
		// The live list is returned, so changes made by the caller go straight into this object's
		// state, without updatedPayees being updated.
		return payees;
	}

	/**
	 * Sets the List of payees.
	 * 
	 * @param payees
	 *            The List of payees.
	 */
	public void setPayees(List<String> payees) {
		// The caller's list is kept as it is, not copied, and updatedPayees is left unchanged;
		// null is replaced by an empty list.
		this.payees = payees;
		if (this.payees == null) {
			this.payees = new ArrayList<String>();
		}
	}

	/**
	 * Gets the payees as a blob. They're separated by ";".
	 * 
	 * @return The blob containing all payees.
	 */
	public byte[] getPayeeBlob() {
		byte[] blob = new byte[0];
		StringBuffer payeeOutBuffer = new StringBuffer();
		for (int i = 0; i < payees.size(); i++) {
			payeeOutBuffer.append(payees.get(i));
			// A delimiter goes only between entries, so ["x","y"] gives "x;y"; a payee that
			// contains ";" would split into two when read back.
			if (i + 1 < payees.size()) {
				payeeOutBuffer.append(PAYEE_DELIMITER);
			}
		}
		try {
			// The default JVM encoding is used, so this must match setPayeeBlob on the reading
			// side; if encoding fails, an empty array is returned.
			blob = payeeOutBuffer.toString().getBytes(System.getProperties().getProperty("file.encoding"));
		} catch (UnsupportedEncodingException e) {
			Globals.getTraceLog().println(1, "PayeeCategory.getPayeeBlob() - ", e);
		}
		return blob;
	}
	
	/**
	 * Sets the payees by using a byte[] blob. The current payees are
	 * replaced by the ";"-delimited entries of the blob.
	 * 
	 * @param blob The blob.
	 */
	public void setPayeeBlob(byte[] blob) {
		try {
			// The list is cleared before decoding, so if the encoding is rejected no payees are
			// left; updatedPayees is not changed by a blob load.
			payees.clear();
			String payeesIn = new String(blob, System.getProperties().getProperty("file.encoding"));
			// StringTokenizer skips empty tokens, so repeated, leading or trailing ";" add no
			// empty payees.
			StringTokenizer tokenizer = new StringTokenizer(payeesIn, PAYEE_DELIMITER);
			while (tokenizer.hasMoreTokens()) {
				payees.add(tokenizer.nextToken());
			}
		} catch (UnsupportedEncodingException e) {
			Globals.getTraceLog().println(1, "PayeeCategory.setPayeeBlob() - ", e);
		}
	}
	
	/**
	 * Gets the value for the data format.
	 * 
	 * @return The value for the data format.
	 */
	public byte getDataFormat() {
		return dataFormat;
	}

	/**
	 * Sets the value for the data format.
	 * 
	 * @param dataFormat The new value for the data format.
	 */
	public void setDataFormat(byte dataFormat) {
		this.dataFormat = dataFormat;
	}

	/**
	 * Gets the value for the data type.
	 * 
	 * @return The value for the data type.
	 */
	public byte getDataType() {
		return dataType;
	}

	/**
	 * Sets the value for the data type.
	 * 
	 * @param dataType The new value for the data type.
	 */
	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}

	/**
	 * Gets the expiry date for this data.
	 * 
	 * @return The expiry date for this data.
	 */
	public Date getDateDataExpiry() {
		return dateDataExpiry;
	}

	/**
	 * Sets the expiry date for this data.
	 * 
	 * @param dateDataExpiry The new expiry date for this data.
	 */
	public void setDateDataExpiry(Date dateDataExpiry) {
		this.dateDataExpiry = dateDataExpiry;
	}

	/**
	 * Gets the date of the last scan date.
	 * 
	 * @return The date of the last scan date.
	 */
	public Date getDateDataScanned() {
		return dateDataScanned;
	}

	/**
	 * Sets the date of the last scan date.
	 * 
	 * @param dateDataScanned The new date of the last scan date.
	 */
	public void setDateDataScanned(Date dateDataScanned) {
		this.dateDataScanned = dateDataScanned;
	}

	/**
	 * Gets the date of valid from.
	 * 
	 * @return The date of valid from.
	 */
	public Date getDateDataValidFrom() {
		return dateDataValidFrom;
	}

	/**
	 * Sets the date of valid from.
	 * 
	 * @param dateDataValidFrom The new date of valid from.
	 */
	public void setDateDataValidFrom(Date dateDataValidFrom) {
		this.dateDataValidFrom = dateDataValidFrom;
	}

	/**
	 * Gets the protocol number.
	 * 
	 * @return The protocol number.
	 */
	public short getDataNo() {
		return dataNo;
	}

	/**
	 * Sets the protocol number.
	 * 
	 * @param dataNo The new protocol number.
	 */
	public void setDataNo(short dataNo) {
		this.dataNo = dataNo;
	}

	/**
	 * Gets the corresponding nonChiffred object.
	 * 
	 * @return The corresponding nonChiffred object.
	 */
	public NCDataObject getNcDataObject() {
		return ncDataObject;
	}
	
	public void untouch() {
		this.ncDataObject.untouch();
		super.setState(0);
		// The update marks are cleared together with the object state, so updates are counted from
		// this call onwards.
		this.updatedPayees.clear();
	}
	
	/**
	 * Checks if a given payee was updated.
	 * @param payee The payee to be checked.
	 * @return <code>true</code> if the payee was updated.
	 */
	public boolean isUpdatedPayee(String payee) {
		return this.updatedPayees.contains(payee);
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PayeeCategory [bno=");
        builder.append(bno);
        builder.append(", category=");
        builder.append(category);
        builder.append(", payees=");
        // At most the first 20 payees are printed, so that log lines stay short.
        builder.append(payees != null ? payees.subList(0, Math.min(payees.size(), 20)) : null);
        builder.append("]");
        return builder.toString();
    }   
    
	/** 
	 * Returns the data as string. 
	 * @return The data as string. 
	 */
	public String toDisplayString() {
		StringBuilder sb = new StringBuilder();
		// The result looks like "<bno>-<category>"; a null category shows as "null".
		sb.append(this.bno);
		sb.append("-");
		sb.append(this.category);
		return sb.toString();
	}
}
