package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.businessModel.SB_ExtendedField;
import de.norrolio.signplus.client.businessModel.SB_Extension;
import de.norrolio.signplus.client.businessModel.SB_GroupAccess;
import de.norrolio.signplus.client.businessModel.SB_GroupMembership;
import de.norrolio.signplus.client.businessModel.SB_Object;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserAccess;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.TraceDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/** Message1D class, used for updating Objects in AdminServer
 * Message structure:
 *<pre>
 *  <b>Message attributes:</b>
 *    Type        (1 Byte):       - 0x1d
 *
 *  <b>Object specific attributes</b>
 *
 *  Specific attributes for <b>User Object</b> (U / 0x55)
 *    User ID     (20 Bytes)      - User ID
 *    Password    (16 Bytes)      - crypted Password
 *    User_Name   (160 Bytes)     - full name
 *    Department  (160 Bytes)
 *    Email       (800 Bytes)
 *    Telephone   (20 Bytes)
 *    Date_Pwd                    - Last password change
 *    Pwd_Retrys  (2 Bytes)       - number of invalid login attemps
 *    Password_Type(1 Byte)
 *    Admin_Class (20 Bytes)      - Admin_Class
 *    Expiry_Date
 * 
 *  Specific attributes for <b>Group Object</b> (1 / 0x31)
 *    Group_ID    (20 Bytes)      - Group ID
 *    AdminClass  (20 Bytes)      - Admin Class
 *    Description (800 Bytes)     - Group Description
 *
 *  Specific attributes for <b>GroupMembership Object</b> (3 /  0x33)
 *    User_oid                    - User Oid
 *    Group_oid                   - Group Oid
 *
 *  Specific attributes for <b>UserAccess Object</b> (4 /  0x34)
 *    User_oid                    - User Oid (Berechtigter)
 *    Right_oid                   - Right Oid
 *    Access      (1 Byte)        - Access
 *    BNO         (3 Bytes)       - BNO
 *
 *  Specific attributes for <b>GroupAccess Object</b> (5 /  0x35)
 *    Group_oid                   - Group Oid (Berechtigter)
 *    Right_oid                   - Right Oid
 *    Access      (1 Byte)        - Access
 *    BNO         (3 Bytes)       - BNO
 *
 *  Specific attributes for <b>Right Object</b> (2 / 0x32)
 *    Right_id    (20 Bytes)      - Right Id
 *    Access Prio (1 Byte)        - Access Priority
 *    Description (800 Bytes)     - Right Description
 *    ValidFrom
 *    ValidTo
 *    Oid
 *    Right Type  (1 Byte)        - Right Type
 *
 *  Specific attributes for <b>Extension Object</b> (E / 0x45)
 *    Extension Object ID     (4 Bytes)
 *    Size of data            (4 Bytes)
 *    Number of fields        (2 Bytes)
 *    Extended Fields         (variable Length)
 *
 *  <b>ExtendedField attributes:</b>
 *    Field id        (2 Bytes)
 *    Field type      (1 Byte)
 *    Content length  (2 Bytes)
 *    Data            (variable Length)
 *</pre>
 */

public class Message1D extends Message
{
    /**
     * Action codes sent in the object header. getActionCode maps the object's modification state
     * onto them.
     */
    private static final byte ACT_INSERT = 1;
    private static final byte ACT_UPDATE = 2;
    private static final byte ACT_DELETE = 4;
    // Used to convert the string attributes to bytes using the correct code page
    private static final String codePage;
    static
    {
    	// The code page is read once, when the class loads, from the current workspace's
    	// properties. It therefore needs a workspace to exist before the first Message1D is used.
    	codePage = SB_Workspace.getCurrentWorkspace().ph.getProperty("CodePage", "SB_Workspace");
    }

    private SB_Object    object = null;
    // password flag written into the object header
    private int          flag = 0;    
    protected int        extensionSize = 0;

    //Create a Message1D message for a specific Object
    /** Creates an Message1D instance
      *
      * @param o The object to transfer to the server
      * @param flag           If this is set to 1 a new password to be transferred.
      */
    public Message1D(SB_Object o, int flag)
    {
        type = 0x1d;
        // Messages of type 0x1d are sent as version 5.
        setVersion(5);
        object = o;
        this.flag= flag;
    }
    
    //Overrides Message writeObject
    //Writes the type-specific messages
    /** writeObject method of the type-specific messages
     *
     *  @see         de.norrolio.signplus.client.serverinterface.Message#writeObject(java.io.DataOutputStream)
     */
    @Override
    public void writeObject(DataOutputStream out) throws IOException
    {    
        // Every writer casts the stream to IntelDataOutputStream, so passing any other
        // DataOutputStream fails with a ClassCastException.
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        super.writeObject(out);

        //Header data of the message's object
        ido.writeByte(object.getType());    //Type of object
        // The action byte comes from the object's modification state. A state that is not mapped
        // gives 0.
        ido.writeByte(getActionCode(object));
        // Cookie and flag use Intel byte order. The writeInt(0) after them is the big-endian
        // DataOutputStream form, giving four zero bytes, followed by one more zero byte.
        ido.writeIntelInt(object.getCookie());       
        ido.writeIntelInt(flag);
        ido.writeInt(0);        
        ido.writeByte(0);
        
        // Object types not listed here write only the header.
        switch (object.getType())
        {
            case '1':               // Group Object
                writeGroupData(out);
                break;
            case '2':               // Right Object
                writeRightData(out);
                break;
            case '3':               // GroupMembership Object
                writeGroupMembershipData(out);
                break;
            case '4':               // UserAccess Object
                writeUserAccessData(out);
                break;
            case '5':               // GroupAccess Object
                writeGroupAccessData(out);
                break;
            case 'E':               // Extension Object
                writeExtensionData(out);
                break;
            case 'U':               // User Object
                writeUserData(out);
                break;
            default:
                break;
        } 
        
        // The elementary fields are traced only when bit 4 of the trace level is set. The trace is
        // built in memory and decoded with the same code page used for the data.
        if ((Globals.getTraceLog().getTraceLevel() & 4) != 0)
        {
            // for debug reasons write the elementary fields to the logfile
            ByteArrayOutputStream mbs = new ByteArrayOutputStream();
            TraceDataOutputStream tdo = new TraceDataOutputStream(mbs);
            tdo.writeBytes("Object written: ");
            // This runs after the data was written, so writeExtensionTrace sees the extensionSize
            // computed during the write.
            switch (object.getType())
            {
                case '1':               // Group Object
                    writeGroupTrace(tdo);
                    break;
                case '2':               // Right Object
                    writeRightTrace(tdo);
                    break;
                case '3':               // GroupMembership Object
                    writeGroupMembershipTrace(tdo);
                    break;
                case '4':               // UserAccess Object
                    writeUserAccessTrace(tdo);
                    break;
                case '5':               // GroupAccess Object
                    writeGroupAccessTrace(tdo);
                    break;
                case 'E':               // Extension Object
                    writeExtensionTrace(tdo);
                    break;
                case 'U':               // User Object
                    writeUserTrace(tdo);
                    break;
                default:
                    break;
            }    
            tdo.close();
            mbs.close();
            writeToTrace(mbs.toString(codePage)); 
        }
    }    

    //Writes an Extension object
    /** writeExtensionData method
     *
     * @param out        the message, which is written into the DataOutputStream
     * @exception IOException Unknown ExtendedField datatype
     */
    public void writeExtensionData(DataOutputStream out) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        SB_Extension extension = (SB_Extension)object;
        SB_ExtendedField field = null;

        // Starts at 15 before any field is counted. Each field then adds 5 for its id (2), type
        // (1) and content length (2), plus the width of its value. For example, one type '3' field
        // and one type '4' field give 15 + (5+2) + (5+4) = 31.
        extensionSize = 15;

        //Calculation of the size of the extension fields
        for (Enumeration e = extension.getExtendedFields().elements();e.hasMoreElements();)
        {
            field = (SB_ExtendedField)e.nextElement();
            extensionSize += 5;

            //Indicate the datatype, determine the length of the extension field
            switch (field.getType())
            {
                case '1':
                case '2':   extensionSize++;
                            break;
                case '3':   extensionSize += 2;
                            break;
                case '4':   extensionSize += 4;
                            break;
                case '5':   extensionSize += 8;
                            break;
                case '6':   extensionSize += 11;
                            break;
                case '7':   extensionSize += 7;
                            break;
            }
        }

        ido.writeIntelInt(extension.getObjId());
        // The size is computed and stored on the extension before anything is written, because it
        // goes on the wire ahead of the fields it counts. writeExtensionTrace reads this same
        // extensionSize, so it is only current after this method has run.
        extension.setExtensionSize(extensionSize);
        ido.writeIntelInt(extensionSize);
        // The field count comes from the extension itself, not from counting the enumeration, so
        // the two must agree for the server to parse the fields that follow.
        ido.writeIntelShort(extension.getNumFields());

        for (Enumeration e = extension.getExtendedFields().elements(); e.hasMoreElements();)
            writeExtensionField(out, (SB_ExtendedField)e.nextElement());
    }       


    //Writes the ExtensionFields of an extension
    /** writeExtensionField method
     *
     * @param out        the message, which is written into the DataOutputStream
     * @param field      Extension Field to be written
     * @exception IOException Unknown ExtendedField datatype
     */
    public void writeExtensionField(DataOutputStream out, SB_ExtendedField field) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        
        ido.writeIntelShort(field.getFieldId());
        ido.writeByte(field.getType());
        
        // for optional fields a zero length indicates the special value
        if((field.getType() == 0x36)&& (field.getDateValue() == null))
            field.setContentSize((short)0);
        ido.writeIntelShort(field.getContentSize());

		switch (field.getType())
		{
			case 0x31:
			    ido.writeByte((byte) field.getCharValue());
		    	break;
			case 0x32:
				ido.writeByte((byte) field.getCharValue());
				break;
			case 0x33:
				ido.writeIntelShort(field.getShortValue());
				break;
			case 0x34:
				ido.writeIntelInt(field.getIntegerValue());
				break;
			case 0x35:
				ido.writeIntelLong(field.getLongValue());
				break;
			case 0x36:
			    // Check for having a valid date here
			    if(field.getDateValue() == null)
			    {
				    // This pairs with the zero content length set above and is written in place of
				    // a date.
				    ido.writeString("");
			    }
			    else
			    {
			    	ido.writeDate(field.getDateValue());
			    }
				break;
			// A string field is padded or cut to exactly its content size in bytes.
			case 0x37 : ido.write(Globals.createByteArrayFromString(field.getStringValue(), field.getContentSize()));
					break;
			default:
				// Unknown types stop the whole message. The header and the preceding fields have
				// already been written to the stream by then.
				throw new IOException("Unknown ExtendedField datatype: " + Integer.toHexString(field.getType()));
		}
    }

    //Writes a Right object
    /** writeRightData method
     *  The data is written directly into the stream and has the appropriate length,
     *  the overwriting of the fixed empty space occurs at the relevant positions.
     *
     * @param       out The message, which is written into the DataOutputStream
     * @exception	IOException
     */
    private void writeRightData(DataOutputStream out) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        SB_Right r = (SB_Right)object;

        // Each fixed-width text field is padded or cut to its byte width and followed by a single
        // zero byte. The server layout therefore has one extra byte per text field, such as 20+1
        // for the right id.
        ido.write(Globals.createByteArrayFromString(r.getRightId(), 20));
        ido.writeByte(0);
        ido.writeByte(r.getAccessPriority());
        ido.write(Globals.createByteArrayFromString(r.getDescription(), 800));
        ido.writeByte(0);
        ido.writeTimestamp(r.getValidFrom());
        ido.writeTimestamp(r.getValidTo());
        // The oid is written as raw bytes with no length prefix, so its length must match what the
        // server expects.
        ido.write(r.getOid());
        ido.writeByte(r.getRightType()); 
    }

    //Writes a Right Object
    /** writeRightTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream
     * @exception	IOException
     */
    private void writeRightTrace(TraceDataOutputStream out) throws IOException
    {
        SB_Right r = (SB_Right)object;
        writeObjectHeaderTrace(out);
        out.writeBytes(", RightId: " + r.getRightId());
        out.writeBytes(", AccessPriority: " + r.getAccessPriority());
        out.writeBytes(", Description: " + r.getDescription());
        out.writeBytes(", ValidFrom: ");
        out.writeTimestamp(r.getValidFrom());
        out.writeBytes(", ValidTo: ");
        out.writeTimestamp(r.getValidTo());
        out.writeBytes(", Oid: " + Message.getTraceStringFromByteArray(r.getOid()));
        out.writeBytes(", Type: " + r.getRightType());
    }

    //Write an a User object
    /** writeUserData method
     *  The data is written directly into the stream and has the appropriate length,
     *  the overwriting of the fixed empty space occurs at the relevant positions.
     *
     * @param out The message, which is written into the DataOutputStream 
     * @exception	IOException
     */
    private void writeUserData(DataOutputStream out) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        SP_User u = (SP_User)object;

        // The user record follows the fixed layout: id 20, password 16, name 160, department 160,
        // email 800 and telephone 20, each followed by a zero byte.
        ido.write(Globals.createByteArrayFromString(u.getUserId(), 20));
        ido.writeByte(0);
        
        // if a new password is set save it
        if (u.getPassword() != null) 
            ido.write(u.getPassword()); 
        else
        // write an empty password
            ido.write(Globals.createByteArrayFromString("", 16)); 
                     
        ido.writeByte(0);
        ido.write(Globals.createByteArrayFromString(u.getUserName(), 160));
        ido.writeByte(0);
        ido.write(Globals.createByteArrayFromString(u.getDepartment(), 160));
        ido.writeByte(0);
        ido.write(Globals.createByteArrayFromString(u.getEmail(), 800));
        ido.writeByte(0);       
        ido.write(Globals.createByteArrayFromString(u.getTelephone(), 20));
        ido.writeByte(0); 
        ido.writeDate(u.getPasswordDate());
        // writeShort is the big-endian DataOutputStream form, unlike the writeIntel methods used
        // elsewhere in this message.
        ido.writeShort(u.getPasswordRetries());
        ido.writeByte(u.getPasswordType());
        
        // A missing admin class is sent as an empty 20-byte field, so the layout does not shift.
        if (u.getAdminClass() == null) 
            ido.write(Globals.createByteArrayFromString("", 20));
        else
            ido.write(Globals.createByteArrayFromString(u.getAdminClass(), 20));
        
        ido.writeByte(0); 
        ido.writeDate(u.getExpiryDate());
        ido.writeTimestamp(u.getValidFrom());
        ido.writeTimestamp(u.getValidTo());
        ido.write(u.getOid()); 
    }

    /**
     * Writes a multibyte string without nullbyte-extension
     * 
     * @param out Final destination
     * @param string String to be written as a bytestream
     * @throws IOException
     */
    private void writeMultibyteString(DataOutputStream out, String string)
    	throws IOException
    {
		// The byte length is measured in the code page, so multibyte characters are written in
		// full. A null string throws a NullPointerException here.
		writeMultibyteString(out, string, string.getBytes(codePage).length);
	}

    /**
     * Writes a multibyte string without nullbyte-extension
     * 
     * @param out Final destination
     * @param string String to be written as a bytestream
     * @param length Number of bytes to write
     * @throws IOException
     */
	private void writeMultibyteString(DataOutputStream out, String string, int length)
		throws IOException
	{
		// Only as many bytes as requested are written, with no zero terminator appended.
		byte[] b = Globals.createByteArrayFromString(string, length);	
		out.write(b, 0, b.length);
	}

	//Write a User object
    /** writeUserTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream
     * @exception	IOException
     */
    private void writeUserTrace(TraceDataOutputStream out) throws IOException
    {
        SP_User u = (SP_User)object;
        writeObjectHeaderTrace(out);
        out.writeBytes(", UserId: " + u.getUserId());
        // The password is not written to the trace
        out.writeBytes(", Pwd: (suppressed)");
        // The user name goes through the code page, because writeBytes keeps only the low byte of
        // each char and would garble non-Latin names.
        writeMultibyteString(out, ", UserName: " + u.getUserName());
        out.writeBytes(", Department: " + u.getDepartment());
        out.writeBytes(", Email: " + u.getEmail());
        out.writeBytes(", Phone: " + u.getTelephone());
        out.writeBytes(", PwdDate: ");
        out.writeDate(u.getPasswordDate());
        out.writeBytes(", PwdRetries: " + u.getPasswordRetries());
        out.writeBytes(", PwdType: " + u.getPasswordType());
        out.writeBytes(", AdminClass: " + u.getAdminClass());
        out.writeBytes(", ExpiryDate: ");
        out.writeDate(u.getExpiryDate());
        out.writeBytes(", ValidFrom: ");
        out.writeTimestamp(u.getValidFrom());
        out.writeBytes(", ValidTo: ");
        out.writeTimestamp(u.getValidTo());
        out.writeBytes(", Oid: " + Message.getTraceStringFromByteArray(u.getOid()));
    }

    //Write a Group object
    /** writeGroupData method
     *
     * @param out The message, which is written into the DataOutputStream
     * @exception	IOException
     */
    private void writeGroupData(DataOutputStream out) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        SB_UserGroup g = (SB_UserGroup)object;

        ido.write(Globals.createByteArrayFromString(g.getGroupId(), 20));
        ido.writeByte(0);

        // A null admin class becomes an empty 20-byte field, keeping the group layout fixed.
        if(g.getAdminClass() == null)
        	ido.write(Globals.createByteArrayFromString("", 20));
        else
        	ido.write(Globals.createByteArrayFromString(g.getAdminClass(), 20));

        ido.writeByte(0);

        ido.write(Globals.createByteArrayFromString(g.getDescription(), 800));
        ido.writeByte(0);
        ido.writeTimestamp(g.getValidFrom());
        ido.writeTimestamp(g.getValidTo());
        ido.write(g.getOid());
    }
    
    //Write a Group Object
    /** writeGroupTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream 
     * @exception	IOException
     */
    private void writeGroupTrace(TraceDataOutputStream out) throws IOException
    {
        SB_UserGroup g = (SB_UserGroup)object;
        writeObjectHeaderTrace(out);
        out.writeBytes(", GroupId: " + g.getGroupId());
        out.writeBytes(", AdminClass: " + g.getAdminClass());
        out.writeBytes(", Description: " + g.getDescription());
        out.writeBytes(", ValidFrom: ");
        out.writeTimestamp(g.getValidFrom());
        out.writeBytes(", ValidTo: ");
        out.writeTimestamp(g.getValidTo());
        out.writeBytes(", Oid: " + Message.getTraceStringFromByteArray(g.getOid()));
    }

    //Write a GroupMembership object
    /** writeGroupMembershipData method
     *
	 * @param out The message, which is written into the DataOutputStream 
	 * @exception	IOException 
     */
    private void writeGroupMembershipData(DataOutputStream out) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        SB_GroupMembership g = (SB_GroupMembership)object;

        // The membership carries only oids and timestamps. The oids are written raw, in the order
        // user, group, own oid.
        ido.write(g.getUserOid());
        ido.write(g.getGroupOid());
        ido.writeTimestamp(g.getValidFrom());
        ido.writeTimestamp(g.getValidTo());
        ido.write(g.getOid());
    }

    //Write a GroupMembership object
    /** writeGroupMembershipTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream
     * @exception	IOException
     */
    private void writeGroupMembershipTrace(TraceDataOutputStream out) throws IOException
    {
        SB_GroupMembership gm = (SB_GroupMembership)object;
        writeObjectHeaderTrace(out);
        out.writeBytes(", UserOid: " + Message.getTraceStringFromByteArray(gm.getUserOid()));
        out.writeBytes(", GroupOid: " + Message.getTraceStringFromByteArray(gm.getGroupOid()));
        out.writeBytes(", ValidFrom: ");
        out.writeTimestamp(gm.getValidFrom());
        out.writeBytes(", ValidTo: ");
        out.writeTimestamp(gm.getValidTo());
        out.writeBytes(", Oid: " + Message.getTraceStringFromByteArray(gm.getOid()));
    }

    //Write an UserAccess object
    /** writeUserAccessData method
     *
     * @param out The message, which is written into the DataOutputStream
     * @exception IOException
     */
    private void writeUserAccessData(DataOutputStream out) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        SB_UserAccess ua = (SB_UserAccess)object;

        ido.write(ua.getUserOid());
        ido.write(ua.getRightOid());
        ido.writeByte(ua.getAccess());
        // BNO is a fixed 3-byte field followed by a zero byte.
        ido.write(Globals.createByteArrayFromString(ua.getBno(), 3));
        ido.writeByte(0);
        ido.writeTimestamp(ua.getValidFrom());
        ido.writeTimestamp(ua.getValidTo());
        ido.write(ua.getOid());
    }

    //Write an UserAccess object
    /** writeUserAccessTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream
     * @exception	IOException
     */
    private void writeUserAccessTrace(TraceDataOutputStream out) throws IOException
    {
        SB_UserAccess ua = (SB_UserAccess)object;
        writeObjectHeaderTrace(out);
        out.writeBytes(", UserOid: " + Message.getTraceStringFromByteArray(ua.getUserOid()));
        out.writeBytes(", RightOid: " + Message.getTraceStringFromByteArray(ua.getRightOid()));
        out.writeBytes(", Access: " + ua.getAccess());
        out.writeBytes(", BNO: " + ua.getBno());
        out.writeBytes(", ValidFrom: ");
        out.writeTimestamp(ua.getValidFrom());
        out.writeBytes(", ValidTo: ");
        out.writeTimestamp(ua.getValidTo());
        out.writeBytes(", Oid: " + Message.getTraceStringFromByteArray(ua.getOid()));
    }

    //Write an GroupAccess object
    /** writeGroupAccessData method
     *
     * @param out The message, which is written into the DataOutputStream
     * @exception	IOException
     */
    private void writeGroupAccessData(DataOutputStream out) throws IOException
    {
        IntelDataOutputStream ido = (IntelDataOutputStream)out;
        SB_GroupAccess ga = (SB_GroupAccess)object;

        ido.write(ga.getGroupOid());
        ido.write(ga.getRightOid());
        ido.writeByte(ga.getAccess());
        // This uses the same layout as user access, with the group oid in the first position.
        ido.write(Globals.createByteArrayFromString(ga.getBno(), 3));
        ido.writeByte(0);
        ido.writeTimestamp(ga.getValidFrom());
        ido.writeTimestamp(ga.getValidTo());
        ido.write(ga.getOid());
    }

    //Write an GroupAccess object
    /** writeGroupAccessTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream
     * @exception	IOException
     */
    private void writeGroupAccessTrace(TraceDataOutputStream out) throws IOException
    {
        SB_GroupAccess ga = (SB_GroupAccess)object;
        writeObjectHeaderTrace(out);
        out.writeBytes(", GroupOid: " + Message.getTraceStringFromByteArray(ga.getGroupOid()));
        out.writeBytes(", RightOid: " + Message.getTraceStringFromByteArray(ga.getRightOid()));
        out.writeBytes(", Access: " + ga.getAccess());
        out.writeBytes(", BNO: " + ga.getBno());
        out.writeBytes(", ValidFrom: ");
        out.writeTimestamp(ga.getValidFrom());
        out.writeBytes(", ValidTo: ");
        out.writeTimestamp(ga.getValidTo());
        out.writeBytes(", Oid: " + Message.getTraceStringFromByteArray(ga.getOid()));
    }

    //Write an Object Header
    /** writeObjectHeaderTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream
     * @exception	IOException
     */
    protected void writeObjectHeaderTrace(TraceDataOutputStream out) throws IOException
    {
        // The header trace shows the same action code and flag that writeObject puts into the
        // binary header.
        out.writeBytes("ObjType: " + object.getType());
        out.writeBytes(", Action Code: " + getActionCode(object));
        out.writeBytes(", Cookie: " + object.getCookie());
        out.writeBytes(", PWD_Flag: " + flag);
    }
    
    //Write an Extension Object
    /** writeExtensionTrace method
     *
     * @param out The message, which is written into the TraceDataOutputStream 
     * @exception	IOException
     */
    public void writeExtensionTrace(TraceDataOutputStream out) throws IOException
    {
        SB_Extension e = (SB_Extension)object;
        writeObjectHeaderTrace(out);
        out.writeBytes(", Extension ObjId: " + e.getObjId());
        out.writeBytes(", Size: " + extensionSize);
        out.writeBytes(", NumFields: " + e.getNumFields());

        int i = 0;
        
        for (Enumeration ef = e.getExtendedFields().elements(); ef.hasMoreElements();)
        {
            // Fields are numbered from 1 in the trace.
            out.writeBytes(", Field" + ++i + ": ");
            SB_ExtendedField f = (SB_ExtendedField)ef.nextElement();
            out.writeBytes(", Id: " + f.getFieldId());
            out.writeBytes(", Type: " + f.getType());
            out.writeBytes(", Size: " + f.getContentSize());
            out.writeBytes(", Value: " + f.toString());
        }
    }

    /** getActionCode method - Help method for the creation of the message header.
     *
     * @param obj Object for which the Action Code determined
     * @return Action Code
     */
    protected byte getActionCode(SB_Object obj)
    {
        int result = 0;

        // Action code is coded in the object status      
        switch(obj.getModification())
        {
            case 1:
                result = ACT_UPDATE;
                break;
            case 2:
            case 5:
                result = ACT_DELETE;
                break;
            case 4:
                result = ACT_INSERT;
                break;
            default:
                break;
        }
        return (byte)result;
    }
}
