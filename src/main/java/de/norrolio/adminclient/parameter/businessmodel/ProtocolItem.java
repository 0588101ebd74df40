/*
 * Holds a protocol record read from a stream: user, table code, action code, timestamp, oid and
 * id. It turns that record into an eight-column display row in which the codes are mapped to
 * readable names.
 */
package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;

import java.io.IOException;

public class ProtocolItem extends DataObject
{

	public String user;
	public char table;
	public char action;

	public final static char TABLE_SERVER_ADDRESS = 'Q';
	public final static char TABLE_ELEMENT = 'R';
	public final static char TABLE_ADDRESSMAP = 'S';

	public final static char ACTION_CREATE = 'C';
	public final static char ACTION_MODIFY = 'M';
	public final static char ACTION_DELETE = 'D';

	/**
	 * The code arrays and the name arrays are parallel, so the entry at index i in one matches the
	 * entry at index i in the other; for example, 'R' maps to "Configuration Section".
	 */
	private final static char[] types = { ProtocolItem.TABLE_SERVER_ADDRESS, ProtocolItem.TABLE_ELEMENT, ProtocolItem.TABLE_ADDRESSMAP };
	private final static char[] actions = { ProtocolItem.ACTION_CREATE, ProtocolItem.ACTION_MODIFY, ProtocolItem.ACTION_DELETE };

	private final static String[] typeNames = { "Configuration Server Address", "Configuration Section", "Address Map" };
	private final static String[] actionNames = { "Create", "Modify", "Delete" };	

	
	public ProtocolItem()
	{
	  	this.type = '0';
	}

	/**
	 * The read order and fixed widths must match the stream layout: 21-byte user, one byte each
	 * for table and action, 27-byte validfrom, the ident, then 21-byte id.
	 */
	public void read(IntelDataInputStream dis) throws IOException
	{
		user = dis.readBytes(21);
		table = (char)dis.readByte();
		action = (char)dis.readByte();
		validfrom = dis.readBytes(27);
		oid = dis.readIdent();
		id = dis.readBytes(21);
	}

	/**
	 * Columns 2 and 3 hold readable names, while columns 5 and 6 keep the raw codes next to them.
	 */
	public Object[] getData()
	{
		Object[] data = new Object[8];

		data[0] = user == null? "" : user;
		data[1] = validfrom == null? "" : validfrom;
		data[2] = getName(action, actions, actionNames);
		data[3] = getName(table, types, typeNames);
		data[4] = id == null? "" : id;
		data[5] = new Character(action);
		data[6] = new Character(table);
		data[7] = oid;

		return data;
	}

	private String getName(char code, char[] codes, String[] names)
	{
		for (int i = 0; i < codes.length; i++)
		{
			if (code == codes[i])
			{
				return names[i];
			}
		}
		// An unknown code is returned as itself, so 'X' becomes "X".
		return "" + code;
	}

	public String toString()
	{
		return super.toString() + "user=" + user + ", table=" + table + ", action=" + action + ", timestamp=" + validfrom;
	}


}
