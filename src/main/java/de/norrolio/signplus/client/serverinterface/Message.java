package de.norrolio.signplus.client.serverinterface;

import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A message of the server protocol. Every message starts with a 10-byte header: version (int),
 * type, subtype and object id (int), numbers little-endian. Replies are created by type through
 * the classes registered with {@link #addClass(short, Class)} (type and subtype) or
 * {@link #addClass(byte, Class)} (type alone); their {@code readFrom} gets the body after the
 * header.
 */
public class Message {

    /** bytes of the header */
    private static final int HEADER_LENGTH = 10;

    /**
     * The key is (type << 8) | subType with both bytes unsigned, cast to short. A type of 0x80 or
     * more gives a negative key, so callers of addClass must build it the same way. Hashtable
     * rejects a null class with NullPointerException.
     */
    private static final Hashtable<Short, Class<?>> subTypeClasses = new Hashtable<>();
    private static final Hashtable<Byte, Class<?>> typeClasses = new Hashtable<>();

    static {
        // These are registered by type alone, so every subtype of 0x01, 0x20 and 0x2A maps here
        // unless a type-and-subtype class is also registered.
        addClass((byte) 0x01, Message01.class);
        addClass((byte) 0x20, Message20.class);
        addClass((byte) 0x2A, Message2A.class);
    }

    public byte type;
    public byte subType;
    protected int version;
    private int objId;

    public Message() {
    }

    /** Registers the reply class of a type and subtype, given as {@code (type << 8) | subType}. */
    public static void addClass(short typeAndSubType, Class<?> c) {
        subTypeClasses.put(typeAndSubType, c);
    }

    /** Registers the reply class of a type, whatever its subtype. */
    public static void addClass(byte type, Class<?> c) {
        typeClasses.put(type, c);
    }

    /**
     * Creates the message that the bytes (header and body) hold: an instance of the class
     * registered for its type and subtype, else for its type, else a plain Message.
     */
    static Message createMessage(byte[] data) throws IOException {
        IntelDataInputStream in = new IntelDataInputStream(new ByteArrayInputStream(data));
        int version = in.readIntelInt();
        byte type = in.readByte();
        byte subType = in.readByte();
        int objId = in.readIntelInt();
        // Type-and-subtype registrations win over type-only ones.
        Class<?> c = subTypeClasses.get((short) (((type & 0xFF) << 8) | (subType & 0xFF)));
        if (c == null) {
            c = typeClasses.get(type);
        }
        Message m;
        try {
            // Reply classes need a no-argument constructor. A registered class that is no Message
            // subclass throws ClassCastException, not IOException.
            m = c == null ? new Message() : (Message) c.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IOException("cannot create " + c.getName(), e);
        }
        // The header fields are set before readFrom, so a body reader can depend on version, as
        // Message20 does.
        m.version = version;
        m.type = type;
        m.subType = subType;
        m.objId = objId;
        // The body length excludes the 10-byte header: 60 bytes of data give len 50.
        m.readFrom(in, data.length - HEADER_LENGTH);
        return m;
    }

    public byte gettype() {
        return type;
    }

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** Writes the header; subclasses write their body after it. */
    public void writeObject(DataOutputStream d) throws IOException {
        // The trace is written before any bytes, from toString. Subclasses that carry secrets must
        // hide them there, as Message10 does.
        writeOutputToTrace();
        // The stream must be an IntelDataOutputStream, or this cast throws ClassCastException.
        IntelDataOutputStream out = (IntelDataOutputStream) d;
        out.writeIntelInt(version);
        out.writeByte(type);
        out.writeByte(subType);
        out.writeIntelInt(objId);
    }

    /**
     * Reads the body of {@code len} bytes; by default through {@link #readFrom(DataInputStream)}.
     */
    public void readFrom(DataInputStream ds, int len) throws IOException {
        // The default ignores len. Subclasses that need the body length override this method.
        readFrom(ds);
    }

    /** Reads the body; a plain Message reads nothing. */
    public void readFrom(DataInputStream ds) throws IOException {
    }

    /** Traces the message (level 4). */
    public void writeOutputToTrace() {
        if (Globals.getTraceLog().getTraceLevel() >= 4) {
            writeToTrace(toString());
        }
    }

    public void writeToTrace(String text) {
        Globals.getTraceLog().println(4, text);
    }

    /** The number as two upper-case hex digits, e.g. "AA". */
    public static String getMessageNumberAsString(int number) {
        // Masking makes negative bytes print as two digits: (byte) 0xAA is -86 and prints "AA".
        return String.format("%02X", number & 0xFF);
    }

    /** The bytes as hex digits; "null" for null. */
    public static String getTraceStringFromByteArray(byte[] b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    public String toString() {
        return "Type: " + getMessageNumberAsString(type) + ", Version: " + version + ", ObjId: " + objId;
    }
}
