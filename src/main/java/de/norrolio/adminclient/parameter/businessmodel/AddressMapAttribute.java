package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

/**
 * This enum represents the attribute set (header) of the Address Map Tab.
 */
public enum AddressMapAttribute {
	
	/**
	 * Config file that the element belongs to
	 */
	FILE(0),
	/**
	 * Signplus Plus Server(s) that the element handles
	 */
	MACHINE(1),
	/**
	 * Signplus Plus Component/instance type that the element handles
	 */
	INSTANCE_TYPE(2),
	/**
	 * Signplus Plus Instance to which the element handles
	 */
	INSTANCE(3),
	/**
	 * How the configuration element is referenced by the address map item (private, common or both)
	 */
	ELEMENT_HANDLING(4);

	/**
	 * Number of attributes in the enum
	 */
	public static final int length = 5;

	/**
	 * Each id doubles as the index into AddressMapAttributeSet arrays and filter key lists, so ids
	 * must stay 0..length-1 in declaration order.
	 */
	private int id;

	/**
	 * Creates an attribute with a numeric id
	 * @param id
	 */
	AddressMapAttribute(int id) {
		this.id = id;
	}

	public int getId(){
		return id;
	}
	
	/**
	 * Gets attribute name from the properties 
	 * @return
	 */
	public String getName() {
		return getAttributeName(id);
	}

	/**
	 * Gets out the locale-specific attribute name from the properties, using "AddressMapAttribute" component context.
	 * @param id numeric id of the attribute
	 * @return locale-specific value
	 */
	public static String getAttributeName(int id) {
		// The property key is the mapped name plus ".Label", for example id 1 gives
		// "Machine.Label".
		return Admin_MainWindow.getACInstance().getAdminWorkspace().ph.getProperty(getPropertyName(id) + ".Label", "AddressMapAttribute");
	}

	/**
	 * Maps a numeric attribute id to its property key; unknown ids fall back to "ElementHandling"
	 * @param id numeric id of the attribute
	 * @return property key of the attribute
	 */
	private static String getPropertyName(int id) {
		// Only ids 0 to 3 are matched explicitly; any other id, including negative or out-of-range
		// values, yields the ELEMENT_HANDLING key.
		switch (id) {
			case 0:
				return "File";
			case 1:
				return "Machine";
			case 2:
				return "InstanceType";
			case 3:
				return "Instance";
			default:
				return "ElementHandling";
		}
	}
}
