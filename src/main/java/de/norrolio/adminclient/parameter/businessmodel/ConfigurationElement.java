package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Contains a config database record/item (ConfigurationElement)
 */
public class ConfigurationElement extends DataObject
        implements de.norrolio.adminclient.utils.cache.Cloneable<ConfigurationElement> {

    /**
     * Constants for the recognizing the content of the ConfigurationElement
     */
    public static final int ELEMENT_TYPE_CRS_RULES = 1;
    public static final int ELEMENT_TYPE_CRS_VARIABLES = 2;
    public static final int ELEMENT_TYPE_TOPOGRAPHY = 101;
    public static final int ELEMENT_TYPE_CONFIGURATION_DATA = 102;

    public String value; // Its content
    public String description;

    /**
     * Total record length; the value occupies length minus the 207 descriptive bytes. Example:
     * allsize 1207 reads a 1000-byte value.
     */
    private int length;
    private int constantlength; // All the descriptive fields before conf elem value

    /**
     * Can be one of the ELEMENT_TYPE_* values (ELEMENT_TYPE_TOPOGRAPHY, ELEMENT_TYPE_CONFIGURATION_DATA,
     * ELEMENT_TYPE_CRS_RULES, ELEMENT_TYPE_CRS_VARIABLES)
     */
    public int elementType;

    public ConfigurationElement(int allsize) {
        super();
        type = '8';
        length = allsize;
        constantlength = 207;
        description = "";
    }

    @Override
    public void read(IntelDataInputStream in) throws IOException {
        // Field order here differs from AddressMapItem: type and oid come before the id, and the
        // value comes after the validity fields.
        elementType = in.readIntelInt();
        oid = in.readIdent();
        id = in.readBytes(21);
        description = in.readBytes(101);
        super.read(in);
        value = in.readBytes(length - constantlength);
    }

    @Override
    public void write(IntelDataOutputStream out) throws IOException {
        out.writeIntelInt(elementType);
        out.writeIdent(oid);
        out.writeBytes(id, 21);
        out.writeBytes(description, 101);
        super.write(out);
        // Length is taken in UTF-8 bytes plus one extra byte, so multi-byte characters get enough
        // room.
        byte[] bytes = value.getBytes(Charset.forName("utf8"));
        out.write(Globals.createByteArrayFromString(value, bytes.length + 1));
    }

    @Override
    public String toString() {
        return super.toString() + ", elementType=" + elementType + ", datasize="
                + (value != null ? value.length() : 0);
    }

    @Override
    public ConfigurationElement clone() {
        // Length 0 in the copy means read() on it would ask for a negative value size until
        // updateLength is called.
        ConfigurationElement clone = new ConfigurationElement(0);
        clone.value = new String(value);
        clone.description = new String(description);
        clone.id = new String(id);
        clone.oid = new byte[this.oid.length];
        for (int i = 0; i < this.oid.length; i++) {
            clone.oid[i] = this.oid[i];
        }
        clone.elementType = this.elementType;
        clone.validfrom = new String(validfrom);
        clone.validto = new String(validto);
        clone.type = this.type;
        clone.id = new String(this.id);
        return clone;
    }

    /**
     * Sets the total length of the conf elem from the length of its value
     *
     * @param delta
     *            length of the value
     */
    public void updateLength(int delta) {
        // The parameter is the value length, not a change; the result replaces the old total.
        length = delta + constantlength;
    }

    /**
     * Appends a line to the conf elem's value, inserting a new line sign before it if the value doesn't end with
     * one, and a new line sign after it. No new line conversion will be performed
     *
     * @param value
     *            conf elem value
     * @param line
     *            string to add
     * @return a new string of the value
     */
    public static String addLineToValue(String value, String line) {
        String nl = "\n";
        StringBuffer sb = new StringBuffer(value);
        if (!value.endsWith(nl)) {
            sb.append(nl);
        }
        // Always ends with "\n", so repeated calls never insert a blank line.
        sb.append(line).append('\n');
        return sb.toString();
    }

    /** Splits the String into the array of strings by new line character \n */
    public static String[] getLines(String lines) {
        // split drops trailing empty strings, so a final "\n" yields no empty last line.
        return lines.split("\n");
    }
}
