/*
 * Serializes the common header of configuration messages: `writeObject` logs a trace, then writes
 * the version, one byte each for `type` and `subType`, and the object id. The int fields go
 * through casts to `IntelDataOutputStream`, so the stream passed in must be of that type.
 * `toString` and `getMessageNumberAsString` combine type and subtype into readable labels.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.Message;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Configuration messages.
 * 
 */
public abstract class ConfigurationMessage extends Message {
    public ConfigurationMessage() {
        super();
    }

    public static final int LEN_CONFIG_ID = 20;

    public static final int LEN_USER_ID = 20;

    public static final int LEN_MACHINE_NAME = 40;

    public static final int LEN_COMPONENT_TYPE = 40;

    public static final int LEN_FILE_NAME = 40;

    public static final int LEN_INSTANCE_NAME = 40;

    public static final int LEN_BASIS_VALUE = 256;

    public static final int LEN_DESCRIPTION = 100;

    /**
     * @see de.norrolio.signplus.client.serverinterface.Message#writeObject(java.io.DataOutputStream)
     */
    public void writeObject(DataOutputStream d) throws IOException {
        // This runs before any byte is written, so the trace call happens even if a later write
        // throws.
        writeOutputToTrace();
        ((IntelDataOutputStream)d).writeIntelInt(version);
        // `writeByte` keeps only the low 8 bits, so `type` and `subType` must fit in one byte
        // each.
        d.writeByte(type);
        d.writeByte(subType);
        ((IntelDataOutputStream)d).writeIntelInt(this.getObjId());
    }

    /**
     * Liefert die textuelle Nachrichten-Nummer dieses Message-Objektes.
     * 
     * @return Nachrichten-Nr.  
     */
    public String getMessageNumberAsString() {
        // The type's string comes first, followed directly by the subtype's string.
        return getMessageNumberAsString(type) + getMessageNumberAsString(subType);
    }

    public String toString() {
        String className = this.getClass().getName();
        // Strips the package, e.g. "de.norrolio.x.Foo" becomes "Foo: ".
        String s = className.substring(className.lastIndexOf('.') + 1) + ": ";
        s += super.toString();
        // Appends the subtype after the base description from `super.toString()`.
        s += ", Subtype: " + getMessageNumberAsString(subType);
        return s;
    }

}
