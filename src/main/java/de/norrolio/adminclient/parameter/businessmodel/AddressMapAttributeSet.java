package de.norrolio.adminclient.parameter.businessmodel;

/**
 * This class wraps the attribute set of the Address Map Tab, to distinct it from other options of the Address Map 
 * DB record. Holds one value for each value of the AddressMapAttribute enum. 
 */
public class AddressMapAttributeSet {
	
	/**
	 * Indexed by AddressMapAttribute.getId(); holds exactly AddressMapAttribute.length entries.
	 */
	private String[] attributeSet;

	/**
	 * Wildcard value used for the default attribute set  
	 */
	public final static String ASTERISK = "*";

	

	/**
	 * Creates a new AddressMapAttribute object from raw data  
	 * @param file config file
	 * @param machine machine
	 * @param component component/instance type
	 * @param instance instance
	 * @param configurationElementType how the configuration element is referenced
	 */
	public AddressMapAttributeSet(String file, String machine, String component, String instance,
			ConfigurationElementHandlingType configurationElementType) {
		attributeSet = new String[AddressMapAttribute.length];
		this.attributeSet[AddressMapAttribute.FILE.getId()] = file;
		this.attributeSet[AddressMapAttribute.MACHINE.getId()] = machine;
		this.attributeSet[AddressMapAttribute.INSTANCE_TYPE.getId()] = component;
		this.attributeSet[AddressMapAttribute.INSTANCE.getId()] = instance;
		// The handling slot stores the type's property key ("Private", "Common" or "Both"), not
		// the enum itself; a null type throws here.
		this.attributeSet[AddressMapAttribute.ELEMENT_HANDLING.getId()] = configurationElementType.getId();
	}
	
	/**
	 * Creates a copy of another attribute set  
	 * @param attributeSet the attribute set to copy
	 */
	public AddressMapAttributeSet(AddressMapAttributeSet attributeSet) {
		// Copies the string references into a fresh array, so later setAttributeValue calls on
		// either set do not affect the other.
		this.attributeSet = new String[attributeSet.attributeSet.length];
		for (int k = 0; k < attributeSet.attributeSet.length; k++) {
			this.attributeSet[k] = attributeSet.attributeSet[k];
		}
	}
	
	/**
	 * Creates a new AddressMapAttribute object from an already existing address Map item 
	 * (as well fills attributeHandlingType with the corresponding value)  
	 * @param addressMapItem the item to take the attribute values from
	 */
	public AddressMapAttributeSet(AddressMapItem addressMapItem) {
		attributeSet = new String[AddressMapAttribute.length];
		for (int k = 0; k < AddressMapAttribute.length; k++) {
			// Relies on values()[k].getId() == k, so array slot k matches enum ordinal k.
			attributeSet[k] = AddressMapAttributeSet.getAttributeValue(addressMapItem, AddressMapAttribute.values()[k]);
		}
	}
	
	/**
	 * Creates a new AddressMapAttribute object with default values  
	 * @return A default AddressMapAttributeSet
	 */
	public static AddressMapAttributeSet getDefaultAddressMapAttributeSet() {
		// File is empty while machine, type and instance are wildcards, and handling defaults to
		// PRIVATE.
		return new AddressMapAttributeSet("", ASTERISK, ASTERISK, ASTERISK, ConfigurationElementHandlingType.PRIVATE);
	}

	/**
	 * Returns the raw attribute set
	 * @return attributeSet
	 */
	public String[] getAttributes(){
		// The live internal array is returned, so callers writing into it change this set.
		return attributeSet;
	}

	/**
	 * Returns a value of the certain enumeration value of an object
	 * @param attr - an enumeration value of the AddressMapAttribute enum (column header) which value has to be explored in
	 * @return attribute value from the attributeSet
	 */
	public String getAttributeValue(AddressMapAttribute attr) {
		return attributeSet[attr.getId()];
	}
	
	/**
	 * Sets a value to the certain enumeration value of the object
	 * @param attr - an enumeration value of the AddressMapAttribute enum (column header) which value has to be set to
	 * @param value to set
	 */
	public void setAttributeValue(AddressMapAttribute attr, String value) {
		attributeSet[attr.getId()] = value;
	}
	
	/**
	 * Returns the value of an address map item for the given attribute
	 * @param addressMapItem - an item to gets an attribute value from
	 * @param attr - an enumeration value of the AddressMapAttribute enum (column header) which has to be explored
	 * @return attribute value of the item
	 */
	public static String getAttributeValue(AddressMapItem addressMapItem, AddressMapAttribute attr) {
		String attrValue = "";
		if (attr == AddressMapAttribute.FILE) {
			attrValue = addressMapItem.file;
		} else if (attr == AddressMapAttribute.MACHINE) {
			attrValue = addressMapItem.machine;
		} else if (attr == AddressMapAttribute.INSTANCE_TYPE) {
			attrValue = addressMapItem.component;
		} else if (attr == AddressMapAttribute.INSTANCE) {
			attrValue = addressMapItem.instance;
		} else if (attr == AddressMapAttribute.ELEMENT_HANDLING) {
			attrValue = AddressMapAttributeSet.getAttributeHandlingType(addressMapItem).getId();
		}
		return attrValue;
	}

	/**
	 * Check if the attribute set is equal to an existing Address Map item attributes
	 * @param addressMapItem
	 * @return true whether all the attributes are equal, false otherwise
	 */
	public boolean equals(AddressMapItem addressMapItem) {
		// Matching ignores case and skips ELEMENT_HANDLING; a null stored attribute throws
		// NullPointerException here.
		if (!attributeSet[AddressMapAttribute.FILE.getId()].equalsIgnoreCase(addressMapItem.file)) { return false; }
		if (!attributeSet[AddressMapAttribute.MACHINE.getId()].equalsIgnoreCase(addressMapItem.machine)) { return false; }
		if (!attributeSet[AddressMapAttribute.INSTANCE_TYPE.getId()].equalsIgnoreCase(addressMapItem.component)) { return false; }
		if (!attributeSet[AddressMapAttribute.INSTANCE.getId()].equalsIgnoreCase(addressMapItem.instance)) { return false; }
		return true;
	}

	/**
	 * Guess the type of element an Address Map item handles
	 * @param addressMapItem
	 * @return an ConfigurationElement type for the item
	 */
	private static ConfigurationElementHandlingType getAttributeHandlingType(AddressMapItem addressMapItem) {
		// Neither element set also yields COMMON, the same as only common set.
		ConfigurationElementHandlingType handlingType = ConfigurationElementHandlingType.COMMON;
		if (isSet(addressMapItem.commonElement) && isSet(addressMapItem.privateElement)) {
			handlingType = ConfigurationElementHandlingType.BOTH;
		} else if (isSet(addressMapItem.privateElement)) {
			handlingType = ConfigurationElementHandlingType.PRIVATE;
		}
		return handlingType;
	}
	
	/**
	 * Is to be false only in case the string is free from data.
	 * @param value
	 * @return
	 */
	private static boolean isSet(String value) {
		// Null and the empty string both count as unset.
		return value != null && value.length() > 0;
	}
}
