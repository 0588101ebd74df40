/*
 * Decodes one administration record sent by the server. readFrom reads a common header (object
 * type, password state byte, a date, then 5 skipped bytes) and then hands off to one reader chosen
 * by the object type character. That reader fills only the fields of its record kind. Fields such
 * as validFrom, validTo, oid and description are shared by several kinds, and fields of other
 * kinds keep their defaults. Callers check getObjectType and then call the matching getter, which
 * copies the fields into a business-model object; toString branches on the same type character.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.useradmin.businessmodel.SB_Protocol;
import de.norrolio.signplus.client.businessModel.SB_ExtendedField;
import de.norrolio.signplus.client.businessModel.SB_Extension;
import de.norrolio.signplus.client.businessModel.SB_GroupAccess;
import de.norrolio.signplus.client.businessModel.SB_GroupMembership;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserAccess;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.utils.Globals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

public class Message24 extends Message
{
	/**
	 * Validity range and record OID; every reader except readProtocol and readExtension fills all
	 * three, and readProtocol fills only oid.
	 */
	private java.sql.Timestamp validTo = null;
	private java.sql.Timestamp validFrom = null;
	private byte[] oid = null;

	private char objectType;
	private String adminClass = "";
	private String description = "";

	/**
	 * Referenced-object OIDs, set only by the membership and access readers; they stay null for
	 * the other kinds.
	 */
	private byte[] oidUser  = null;
	private byte[] oidGroup = null;
	private byte[] oidRight = null;

	private String userId          = "";
	private String password        = "";
	private String userName        = "";
	private String department      = "";
	private String email           = "";
	private String phone           = "";
	private java.util.Date passwordDate    = null;
    private short  passwordRetries  = 0;
    private char  passwordType;
    private java.util.Date expiryDate = null;

    private char access;
    private String bno = null;
    private String groupId = "";
    private String rightId = "";
    
    private char accessPriority;
    
    private char rightType;

    private java.sql.Timestamp actionTimestamp = null;
    private char action;
	private char actionTarget;

	/**
	 * Set only by readExtension; toString dereferences it for type 'E', while getExtension creates
	 * an empty one on demand.
	 */
	private SB_Extension sbExtension = null;
	
	/**
	 * Starts as the construction time and is replaced by the date read in the readFrom header.
	 */
	public java.util.Date dtEndDate = new Date ();
	public byte bPasswordState      = 0;
	public short sPasswordFailures = 0;


	/**
	 * Type and version are assigned after the base constructor runs, so they take precedence over
	 * anything it sets for these fields.
	 */
	public Message24() 
	{
	    super();
	    
	    type    = 36;
	    setVersion(5);
	}
	
	/**
	 * Adds nothing to the base output; this class decodes its own fields but never writes them.
	 */
	@Override
	public void writeObject(DataOutputStream dos) throws IOException
	{
		super.writeObject(dos);
	}
	
	/**
	 * The stream must really be an IntelDataInputStream, otherwise the casts throw
	 * ClassCastException. An object type that matches no case leaves the record body unread in the
	 * stream, and every kind-specific field keeps its default.
	 */
	public void readFrom(DataInputStream dis) throws IOException
	{
		objectType = ((IntelDataInputStream)dis).readByte2Char();
		bPasswordState = dis.readByte ();
		dtEndDate = ((IntelDataInputStream)dis).readDate ();
		// The 5 bytes after the date are not stored anywhere.
		dis.skipBytes (5);
		
		switch (objectType)
		{
		case 'U':
			readUser(dis);
			break;
		case '1':
			readGroup(dis);
			break;
		case '2':
			readRight(dis);
			break;
		case '3':
			readGroupMembership(dis);
			break;
		case '4':
			readUserAccess(dis);
			break;
		case '5':
			readGroupAccess(dis);
			break;
		case '0':
			readProtocol(dis);
			break;
		case 'E':
			readExtension(dis);
			break;
		}
	}
	
	/**
	 * Layout: 27-byte group OID, 27-byte right OID, access char, bno string, two timestamps,
	 * 27-byte record OID. Each OID gets a fresh array because the field keeps a reference to it;
	 * reusing one buffer would leave all three fields pointing at the last bytes read.
	 */
	public void readGroupAccess(DataInputStream dis) throws IOException
	{
		byte[] data = new byte[27];
		
		dis.readFully(data);
		oidGroup = data;
		
		data = new byte[27];
		dis.readFully(data);
		oidRight = data;

		access = ((IntelDataInputStream)dis).readByte2Char();
		
		bno    = ((IntelDataInputStream)dis).readString(4);

		validFrom = ((IntelDataInputStream)dis).readTimestamp();
		validTo   = ((IntelDataInputStream)dis).readTimestamp();

		data = new byte[27];
		dis.readFully(data);
		oid = data;
	}

	/**
	 * Same layout as readGroupAccess, except the first 27 bytes are the user's OID. The order of
	 * reads must match the server's record exactly, since any shift corrupts every later field.
	 */
	public void readUserAccess(DataInputStream dis) throws IOException
	{
		byte[] data = new byte[27];
		
		dis.readFully(data);
		oidUser = data;
		
		data = new byte[27];
		dis.readFully(data);
		oidRight = data;

		access = ((IntelDataInputStream)dis).readByte2Char();
		
		bno    = ((IntelDataInputStream)dis).readString(4);

		validFrom = ((IntelDataInputStream)dis).readTimestamp();
		validTo   = ((IntelDataInputStream)dis).readTimestamp();

		data = new byte[27];
		dis.readFully(data);
		oid = data;
	}

	/**
	 * Like the access records but with no access char or bno: user OID, group OID, two timestamps,
	 * record OID.
	 */
	public void readGroupMembership(DataInputStream dis) throws IOException
	{
		byte[] data = new byte[27];
		
		dis.readFully(data);
		oidUser = data;
		
		data = new byte[27];
		dis.readFully(data);
		oidGroup = data;

		validFrom = ((IntelDataInputStream)dis).readTimestamp();
		validTo   = ((IntelDataInputStream)dis).readTimestamp();

		data = new byte[27];
		dis.readFully(data);
		oid = data;
	}

	/**
	 * Unlike the other readers, one field (rightType) follows the record OID, so it is read last.
	 */
	public void readRight(DataInputStream dis) throws IOException
	{
		rightId = ((IntelDataInputStream)dis).readString(21);
		accessPriority = ((IntelDataInputStream)dis).readByte2Char();
		description = ((IntelDataInputStream)dis).readString(801);

		validFrom = ((IntelDataInputStream)dis).readTimestamp();
		validTo   = ((IntelDataInputStream)dis).readTimestamp();

		byte[] data = new byte[27];
		dis.readFully(data);
		oid = data;
		
		rightType = ((IntelDataInputStream)dis).readByte2Char();
	}

	/**
	 * The width passed to each readString call fixes how far the stream advances, so changing one
	 * width shifts every later field.
	 */
	public void readGroup(DataInputStream dis) throws IOException
	{
		groupId = ((IntelDataInputStream)dis).readString(21);
		adminClass = ((IntelDataInputStream)dis).readString(21);
		description = ((IntelDataInputStream)dis).readString(801);

		validFrom = ((IntelDataInputStream)dis).readTimestamp();
		validTo   = ((IntelDataInputStream)dis).readTimestamp();

		byte[] data = new byte[27];
		dis.readFully(data);
		oid = data;
	}

	/**
	 * Fills the fields that getUser later copies. The password is read to keep the stream aligned,
	 * but getUser does not pass it on.
	 */
	public void readUser(DataInputStream dis) throws IOException
	{
		userId = ((IntelDataInputStream)dis).readString(21);
		password = ((IntelDataInputStream)dis).readString(17);
		userName = ((IntelDataInputStream)dis).readString(161);
		department = ((IntelDataInputStream)dis).readString(161);
		email = ((IntelDataInputStream)dis).readString(801);
		phone = ((IntelDataInputStream)dis).readString(21);
		passwordDate = ((IntelDataInputStream)dis).readDate();
		// Read in Intel byte order, like every multi-byte number in this class.
		passwordRetries = ((IntelDataInputStream)dis).readIntelShort();
		passwordType = ((IntelDataInputStream)dis).readByte2Char();
		adminClass = ((IntelDataInputStream)dis).readString(21);
		expiryDate = ((IntelDataInputStream)dis).readDate();

		validFrom = ((IntelDataInputStream)dis).readTimestamp();
		validTo   = ((IntelDataInputStream)dis).readTimestamp();

		byte[] data = new byte[27];
		dis.readFully(data);
		oid = data;
	}

	/**
	 * The OID here is the referenced record's OID and becomes the first argument to the
	 * SB_Protocol constructor in getProtocol.
	 */
	public void readProtocol(DataInputStream dis) throws IOException
	{
		userId = ((IntelDataInputStream)dis).readString(21);
		actionTarget = ((IntelDataInputStream)dis).readByte2Char();
		action = ((IntelDataInputStream)dis).readByte2Char();
		actionTimestamp = ((IntelDataInputStream)dis).readTimestamp();

		byte[] data = new byte[27];
		dis.readFully(data);
		oid = data;
	}
	
	/**
	 * Reads object id, extension size and field count, then one readExtensionFields call per
	 * counted field. The fields are appended in stream order. A zero or negative count adds no
	 * fields.
	 */
	public void readExtension(DataInputStream dis) throws IOException
	{
		sbExtension = new SB_Extension(((IntelDataInputStream)dis).readIntelInt());
		sbExtension.setExtensionSize(((IntelDataInputStream)dis).readIntelInt());
		sbExtension.setNumFields(((IntelDataInputStream)dis).readIntelShort());
		
		for (int i = 0; i < sbExtension.getNumFields(); i++)
		{
			SB_ExtendedField extendedField = readExtensionFields(dis);
			sbExtension.addExtendedField(extendedField);
		}
	}


	/**
	 * Each field has a header (id, type byte, count) and then a value whose encoding depends on
	 * the type byte. The type is compared with the ASCII digits '1' to '7', not with small
	 * integers. Only strings use count as their length; the other types read a fixed size and just
	 * record count as the content size.
	 */
	public SB_ExtendedField readExtensionFields(DataInputStream dis) throws IOException
	{
		short fieldId = ((IntelDataInputStream)dis).readIntelShort();
		byte typ = dis.readByte();
		short count = ((IntelDataInputStream)dis).readIntelShort();
		SB_ExtendedField extendedField = null;
		// decide upon type
		switch(typ)
		{
		// Types '1' and '2' are decoded the same way, as one byte widened to char.
		case '1':
			extendedField = new SB_ExtendedField((char)dis.readByte());
			break;
		case '2': // Char
			extendedField = new SB_ExtendedField((char)dis.readByte());
			break;
		case '3': // Short
			extendedField = new SB_ExtendedField(((IntelDataInputStream)dis).readIntelShort());
			break;
		case '4': // Integer
			extendedField = new SB_ExtendedField(((IntelDataInputStream)dis).readIntelInt());
			break;
		case '5': // Long
			extendedField = new SB_ExtendedField(((IntelDataInputStream)dis).readIntelLong());
			break;
		case '6': // Date
			extendedField = new SB_ExtendedField(((IntelDataInputStream)dis).readDate());
			break;
		case '7': // String
			extendedField = new SB_ExtendedField(((IntelDataInputStream)dis).readString(count));
			break;
		default:
			// The exception aborts readExtension with the remaining fields unread.
			// Integer.toHexString sign-extends the byte, so 0x39 ('9') gives "39" but a byte of -1
			// gives "ffffffff".
			throw new IOException("Unknown ExtendedField datatype: " + Integer.toHexString(typ));
		}
		extendedField.setFieldId(fieldId);
		extendedField.setContentSize(count);
		
		return(extendedField);
	}
	
	/**
	 * Always starts with the base text and the header fields, then adds the fields of the current
	 * object type. An unknown type adds nothing further.
	 */
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer(super.toString());

		sbuf.append(", OBject Type: ");
		sbuf.append(objectType);
		sbuf.append(", Pwd State: ");
		sbuf.append(bPasswordState);
		sbuf.append(", Pwd EndDate: ");
		sbuf.append(dtEndDate);

		switch (objectType)
		{
		case 'U':
			sbuf.append(", User ID: ");
			sbuf.append(userId);			
			sbuf.append(", Password: ");
			// Only the password's length reaches the text, never its characters.
			sbuf.append(Globals.createString("", password.length(), '*'));			
			sbuf.append(", User Name: ");
			sbuf.append(userName);			
			sbuf.append(", Department: ");
			sbuf.append(department);			
			sbuf.append(", Email: ");
			sbuf.append(email);			
			sbuf.append(", Phone: ");
			sbuf.append(phone);			
			sbuf.append(", Password Date: ");
			sbuf.append(passwordDate);
			sbuf.append(", Password Retries: ");
			sbuf.append(passwordRetries);
			sbuf.append(", Password Type: ");
			sbuf.append(passwordType);
			sbuf.append(", Admin Class: ");
			sbuf.append(adminClass);			
			sbuf.append(", Expiry Date: ");
			sbuf.append(expiryDate);
			sbuf.append(", Valid From: ");
			sbuf.append(validFrom);
			sbuf.append(", Valid To: ");
			sbuf.append(validTo);
			sbuf.append(", OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oid));
			break;

		case '1':
			sbuf.append(", Group ID: ");
			sbuf.append(groupId);			
			sbuf.append(", Admin Class: ");
			sbuf.append(adminClass);			
			sbuf.append(", Description: ");
			sbuf.append(description);			

			sbuf.append(", Valid From: ");
			sbuf.append(validFrom);
			sbuf.append(", Valid To: ");
			sbuf.append(validTo);
			sbuf.append(", OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oid));
			break;

		case '2':
			sbuf.append(", Right ID: ");
			sbuf.append(rightId);			
			sbuf.append(", Access Priority: ");
			sbuf.append(accessPriority);			
			sbuf.append(", Description: ");
			sbuf.append(description);			
			sbuf.append(", Valid From: ");
			sbuf.append(validFrom);
			sbuf.append(", Valid To: ");
			sbuf.append(validTo);
			sbuf.append(", OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oid));
			sbuf.append(", Type: ");
			sbuf.append(rightType);			
			break;

		case '3':
			sbuf.append(", User OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oidUser));
			sbuf.append(", Group OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oidGroup));
			sbuf.append(", Valid From: ");
			sbuf.append(validFrom);
			sbuf.append(", Valid To: ");
			sbuf.append(validTo);
			sbuf.append(", OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oid));
			break;

		case '4':
			sbuf.append(", User OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oidUser));
			sbuf.append(", Right OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oidRight));
			sbuf.append(", Access: ");
			sbuf.append(access);
			sbuf.append(", BNO: ");
			sbuf.append(bno);
			sbuf.append(", Valid From: ");
			sbuf.append(validFrom);
			sbuf.append(", Valid To: ");
			sbuf.append(validTo);
			sbuf.append(", OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oid));
			break;

		case '5':
			sbuf.append(", Group OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oidGroup));
			sbuf.append(", Right OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oidRight));
			sbuf.append(", Access: ");
			sbuf.append(access);
			sbuf.append(", BNO: ");
			sbuf.append(bno);
			sbuf.append(", Valid From: ");
			sbuf.append(validFrom);
			sbuf.append(", Valid To: ");
			sbuf.append(validTo);
			sbuf.append(", OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oid));
			break;

		case '0':
			sbuf.append(", User Id: ");
			sbuf.append(userId);
			sbuf.append(", Table Id: ");
			sbuf.append(actionTarget);
			sbuf.append(", Action: ");
			sbuf.append(action);
			sbuf.append(", Action Timestamp: ");
			sbuf.append(actionTimestamp);
			sbuf.append(", Reference OID: ");
			sbuf.append(Message.getTraceStringFromByteArray(oid));
			break;

		case 'E': // Extension
			sbuf.append(", Extension ObjID: " + sbExtension.getObjId());
			sbuf.append(", Size: " + sbExtension.getExtensionSize());
			sbuf.append(", NumFields: " + sbExtension.getNumFields());
			int i = 0;
			// Fields are numbered from 1 because i is pre-incremented before it is appended.
			Enumeration f = sbExtension.getExtendedFields().elements();
			while(f.hasMoreElements())
			{
				sbuf.append(", Field" + ++i + ": ");
				SB_ExtendedField field = (SB_ExtendedField)f.nextElement();
				sbuf.append(", Id: " + field.getFieldId());
				sbuf.append(", Type: " + field.getType());
				sbuf.append(", Size: " + field.getContentSize());
				sbuf.append(", Value: " + field.toString());
			}
			break;
		}
	
		return(sbuf.toString());
	}

	/**
	 * Meaningful only after readUser; for other record kinds the result is built from defaults.
	 * The password, password state and end date are not copied.
	 */
	public SP_User getUser()
	{
		SP_User user = new SP_User(userId);

		user.setAdminClass(adminClass);
		user.setDepartment(department);
		user.setEmail(email);
		user.setExpiryDate(expiryDate);
		user.setOid(oid);
		user.setPasswordDate(passwordDate);
		user.setPasswordRetries(passwordRetries);
		user.setPasswordType(passwordType);
		user.setTelephone(phone);
		user.setUserName(userName);

		user.setValidFrom(validFrom);
		user.setValidTo(validTo);

		return(user);
	}

	public SB_UserGroup getGroup()
	{
		SB_UserGroup group = new SB_UserGroup(groupId);

		group.setAdminClass(adminClass);
		group.setDescription(description);

		group.setValidFrom(validFrom);
		group.setValidTo(validTo);
		group.setOid(oid);
		
		return(group);
	}

	public SB_Right getRight()
	{
		SB_Right right = new SB_Right(rightId, rightType);

		right.setAccessPriority(accessPriority);
		right.setDescription(description);

		right.setValidFrom(validFrom);
		right.setValidTo(validTo);
		right.setOid(oid);
		
		return(right);
	}

	public SB_GroupMembership getGroupMembership()
	{
		// The OIDs are null unless readGroupMembership ran.
		SB_GroupMembership membership = new SB_GroupMembership(oidUser, oidGroup);

		membership.setValidFrom(validFrom);
		membership.setValidTo(validTo);
		membership.setOid(oid);

		return(membership);
	}

	public SB_UserAccess getUserAccess()
	{
		// The local variable shadows the access field, hence this.access on the next line.
		SB_UserAccess access = new SB_UserAccess(oidUser, oidRight);

		access.setAccess(this.access);
		access.setBno(bno);

		access.setValidFrom(validFrom);
		access.setValidTo(validTo);
		access.setOid(oid);

		return(access);
	}

	public SB_GroupAccess getGroupAccess()
	{
		SB_GroupAccess access = new SB_GroupAccess(oidGroup, oidRight);

		access.setAccess(this.access);
		access.setBno(bno);

		access.setValidFrom(validFrom);
		access.setValidTo(validTo);
		access.setOid(oid);

		return(access);
	}

	public SB_Protocol getProtocol()
	{
		// Uses the fields set by readProtocol; oid here is the referenced record's OID.
		SB_Protocol protocol = new SB_Protocol(oid, action, actionTarget);

		protocol.setActionTimestamp(actionTimestamp);
		protocol.setUserId(userId);

		return(protocol);
	}
	
	/**
	 * Never returns null: if no extension was read, an empty one is created and stored, so later
	 * calls return that same object.
	 */
	public SB_Extension getExtension()
	{
		if(sbExtension == null)
			sbExtension = new SB_Extension();
		return(sbExtension);
	}
	
	public char getObjectType()
	{
		return(objectType);
	}
}
