/*
 * Abstract base for rules variables. Each holds an id, a name, a value type kept both as a char
 * code and as an XML type name, a long range, a double range and a limit flag. It checks values
 * against the range that matches its type. setType and setXmlType keep the two type forms in step,
 * and getSubtypeByVariableId derives a subtype from the id range.
 */
package de.norrolio.adminclient.crs.businessmodel;

public abstract class CRS_Variable extends CRS_Element implements CRS_IComparableElement {

    public static final String PREFIX_VISUAL_RI = "31";

    /**
     * Inclusive bounds used by getSubtypeByVariableId.
     */
    public static final int INTERIM_RESULT_ID_RANGE_FROM = 33000;

    public static final int INTERIM_RESULT_ID_RANGE_TO = 33999;

    public static final int VAR_LIMIT_INACTIVE = 0;

    public static final int VAR_LIMIT_ACTIVE = 1;

    public static final int VAR_CUSTOMER_SPECIFIC = 2;

    public enum SUBTYPE {
	RISK_INDICATOR, INTERIM_RESULT
    };

    public static final char TYPE_LONG = '1'; // 0x31
    public static final char TYPE_BOOLEAN = '2'; // 0x32
    public static final char TYPE_DOUBLE = '3'; // 0x33
    public static final char TYPE_STRING = '4'; // 0x34
    public static final char TYPE_LASTQUEUE = '5'; // 0x35

    public static final String TYPE_XML_LONG = "long";
    public static final String TYPE_XML_BOOLEAN = "boolean";
    public static final String TYPE_XML_DOUBLE = "double";
    public static final String TYPE_XML_STRING = "string";
    public static final String TYPE_XML_LASTQUEUE = "lastQueue";

    /**
     * Set only by the constructor; it is not recomputed from the variable id.
     */
    protected SUBTYPE subType = SUBTYPE.RISK_INDICATOR;

    protected int variableId = 0;

    protected String name = null;

    /**
     * The default is long, with the flag active and all range bounds zero, so until ranges are set
     * isValidRange accepts only values that parse to 0.
     */
    protected char type = TYPE_LONG;

    protected String xmlType = TYPE_XML_LONG;

    protected long rangeALow = 0;

    protected long rangeAHigh = 0;

    protected double rangeBLow = 0;

    protected double rangeBHigh = 0;

    protected int flag = VAR_LIMIT_ACTIVE;

    public CRS_Variable(CRS_ElementIdGenerator elementIdGenerator, int variableId, String name, SUBTYPE subType) {
	super(elementIdGenerator);

	this.subType = subType;
	this.name = name;
	this.variableId = variableId;
    }

    public static SUBTYPE getSubtypeByVariableId(int variableId) {
	// Example: 33500 gives INTERIM_RESULT, while 32999 and 34000 give RISK_INDICATOR.
	return (variableId >= INTERIM_RESULT_ID_RANGE_FROM && variableId <= INTERIM_RESULT_ID_RANGE_TO)
		? SUBTYPE.INTERIM_RESULT
		: SUBTYPE.RISK_INDICATOR;
    }

    public abstract Object clone();

    /**
     * Every other code, including TYPE_LASTQUEUE and unknown characters, maps to "long".
     */
    public String calculateXMLType(char type) {
	String xmlType = TYPE_XML_LONG;

	if (type == TYPE_BOOLEAN) {
	    xmlType = TYPE_XML_BOOLEAN;
	}

	else if (type == TYPE_DOUBLE) {
	    xmlType = TYPE_XML_DOUBLE;
	}

	else if (type == TYPE_STRING) {
	    xmlType = TYPE_XML_STRING;
	}

	return xmlType;
    }

    /**
     * Comparison ignores case, and unknown names, including "lastQueue", map to TYPE_LONG; a null
     * name throws NullPointerException.
     */
    public char calculateCharType(String xmlType) {
	char type = TYPE_LONG;

	if (xmlType.equalsIgnoreCase(TYPE_XML_BOOLEAN)) {
	    type = TYPE_BOOLEAN;
	}

	else if (xmlType.equalsIgnoreCase(TYPE_XML_DOUBLE)) {
	    type = TYPE_DOUBLE;
	}

	else if (xmlType.equalsIgnoreCase(TYPE_XML_STRING)) {
	    type = TYPE_STRING;
	}

	return type;
    }

    @Override
    public String getName() {
	return name;
    }

    public char getType() {
	return type;
    }

    /**
     * Changing the type only through this setter or setXmlType keeps type and xmlType consistent.
     */
    public void setType(char type) {
	this.type = type;
	this.xmlType = calculateXMLType(type);
    }

    public String getXmlType() {
	return xmlType;
    }

    /**
     * The name is stored as given, so "BOOLEAN" keeps that spelling while type becomes
     * TYPE_BOOLEAN.
     */
    public void setXmlType(String xmlType) {
	this.xmlType = xmlType;
	this.type = calculateCharType(xmlType);
    }

    public long getRangeAHigh() {
	return rangeAHigh;
    }

    public void setRangeAHigh(long rangeAHigh) {
	this.rangeAHigh = rangeAHigh;
    }

    public long getRangeALow() {
	return rangeALow;
    }

    public void setRangeALow(long rangeALow) {
	this.rangeALow = rangeALow;
    }

    public double getRangeBHigh() {
	return rangeBHigh;
    }

    public void setRangeBHigh(double rangeBHigh) {
	this.rangeBHigh = rangeBHigh;
    }

    public double getRangeBLow() {
	return rangeBLow;
    }

    public void setRangeBLow(double rangeBLow) {
	this.rangeBLow = rangeBLow;
    }

    public int getVariableId() {
	return variableId;
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * tests whether given value is in range. the value is parsed according to
     * the variable type before being tested.
     */
    public boolean isValidRange(String value) {
	// Example with the flag at VAR_LIMIT_ACTIVE and a long range of 0 to 100: "50" is valid, but
	// "150" and "abc" are not. With flag 0 or 2 nothing is parsed, so even "abc" is valid. Boolean
	// and string variables are always valid.
	boolean isValid = true;

	try {

	    // only validate against range if activated:
	    if ((flag == VAR_LIMIT_ACTIVE) || (flag == 3)) {
		if (type == TYPE_LONG) {
		    // LONG
		    long value_long = Long.parseLong(value);
		    // Both bounds are inclusive.
		    isValid = (value_long >= rangeALow) && (value_long <= rangeAHigh);
		} else if (type == TYPE_DOUBLE) {
		    // DOUBLE
		    double value_double = Double.parseDouble(value);
		    isValid = (value_double >= rangeBLow) && (value_double <= rangeBHigh);
		}
	    }
	} catch (NumberFormatException nfe) {
	    isValid = false;
	}

	return isValid;
    }

    public int getFlag() {
	return flag;
    }

    public void setFlag(int flag) {
	this.flag = flag;
    }

    /**
     * This method is defined in interface CRS_IComparableElement
     */
    @Override
    public COMPARABLE_TYPE getComparableType() {
	return CRS_IComparableElement.COMPARABLE_TYPE.VARIABLE;
    }

    /**
     * This method is defined in interface CRS_IComparableElement
     */
    @Override
    public String getComparableId() {
	// The variable id doubles as the comparable id, so 33005 becomes "33005".
	return String.valueOf(this.getVariableId());
    }

    public SUBTYPE getSubType() {
	return subType;
    }

    @Override
    public String toString() {
	// Returns the name, which is null if the variable was created with a null name.
	return this.name;
    }
}
