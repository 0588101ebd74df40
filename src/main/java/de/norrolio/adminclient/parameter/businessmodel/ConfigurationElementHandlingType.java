package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

/**
 * This enum represents the ways how a certain configuration element is referenced within the Address Map item.
 */
public enum ConfigurationElementHandlingType {
	
	/** This Configuration element is referenced as a private element within an Address Map item */
	PRIVATE("Private"),
	/** This Configuration element is referenced as a common element within an Address Map item */
	COMMON("Common"),
	/** This Configuration element is referenced as both common and private element within an Address Map item */
	BOTH("Both");
	
	public static final int length = 3;
	/**
	 * The id is both the property key stem and the value stored in AddressMapAttributeSet.
	 */
	private String id = null;
	
	ConfigurationElementHandlingType(String value) {
		this.id = value;
	}
	
	@Override
	public String toString() {
		// toString returns the localized label, so comparing toString output against stored ids
		// does not work.
		return getAttributeName(id);
	}
	
	/**
	 * Gets the associated with the handling attribute name from the properties
	 * @param key used as a key in properties and is used to return the label of the handling attribute
	 * @return locale-specific value to display on the interface
	 */
	public static String getAttributeName(String key) {
		return Admin_MainWindow.getACInstance().getAdminWorkspace().ph.getProperty(key + ".Label", "ConfigurationElementHandlingType");
	}
	
	/**
	 * Returns an ElementHandlingType by its locale-specific name
	 * @param name
	 * @return an ElementHandlingType, or null if no type has that name
	 */
	public static ConfigurationElementHandlingType getTypeByName(String name) {
		// Comparison is against localized labels and case-sensitive; a null or unknown name
		// returns null.
		if (getAttributeName(PRIVATE.getId()).equals(name)) {
			return PRIVATE;
		} else if (getAttributeName(BOTH.getId()).equals(name)) {
			return BOTH;
		} else if (getAttributeName(COMMON.getId()).equals(name)) {
			return COMMON;
		}
		return null;
	}

	/**
	 * Returns the property key of the handling type
	 * @return
	 */
	public String getId() {
		return id;
	}

}
