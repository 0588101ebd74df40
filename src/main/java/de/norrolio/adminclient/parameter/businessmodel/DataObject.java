/*
 * Holds the type char, id, validfrom, validto and 26-byte oid shared by address map items and
 * configuration elements, and reads or writes the two validity strings as fixed 27-byte fields.
 * Subclasses call read and write partway through their own record layout, so this order fixes
 * where these bytes sit.
 */
package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.IOException;

/**
 * Contains the fields that are common for the ConfigurationElements and AddressMapItems
 */
public abstract class DataObject {
	
	public char type;
	public String validfrom;
	public String validto;
	public String id;
	public byte oid[] = new byte[26];

	public DataObject() {
		// Bytes print signed, so a new object's oid shows as -1 and then 25 zeros.
		oid[0] = (byte)0xFF;
	}

	public void read(IntelDataInputStream in) throws IOException {
		this.validfrom = in.readBytes(27);
		this.validto = in.readBytes(27);
	}

	public void write(IntelDataOutputStream out) throws IOException {
		out.writeBytes(validfrom, 27);
		out.writeBytes(validto, 27);
	}
	
	@Override
	public String toString() {
		return  "name=" + id + ", " + oidToString() + " (from " + validfrom + " to " + validto + "): ";
	}
	
	public String oidToString() {
		return oidToString(oid);
	}
	
	/**
	 * For example, {1,2} gives "OID={1,2}", while a null or empty array gives just "OID={".
	 */
	public static String oidToString(byte oid[]) {
		StringBuffer ostr = new StringBuffer("OID={");
		String delimeter = ",";
		if (oid != null) {
			for (int i = 0; i < oid.length; i++) {
				if (i + 1 == oid.length) {
					delimeter = "}";
				}
				ostr.append("" + oid[i] + delimeter);
			}
		}
		return ostr.toString();
	}
	
}
