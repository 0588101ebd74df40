package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.parameter.businessmodel.DataObject;
import de.norrolio.signplus.client.serverinterface.IntelDataOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Send a data object to the config server to create, delete or modify it.
 * 
 *
 */
public class MessageAA02 extends ConfigurationMessage
{
    private int flags;
	private int cookie;
	private DataObject obj;
	private char action;
	// wire codes for the actions 'C', 'M' and 'D'
	private static final byte[] actions = {1,2,4};

    /**
     * Constructor using an action, a cookie and flags.
     * @param action the action to be performed with the object, one of 'C','M' and 'D'
     * @param obj the data object to be processed
     * @param cookie the cookie number to register the result
     * @param flags flags to modify the processing
     */
    public MessageAA02( char action, DataObject obj, int cookie, int flags )
	{
		super();
		this.type 		= -86;
		this.subType 	= 2;
		this.version	= 2;
		this.obj 		= obj;
		this.action		= action;
		this.cookie = cookie;
		this.flags = flags;
	}

    /**
     * Constructor using an object to be processed and an action.
     * @param action the action to be performed with the object, one of 'C','M' and 'D'
     * @param obj the data object to be processed
     */
    public MessageAA02( char action, DataObject obj )
	{
		// Cookie and flags default to 0.
		this( action, obj, 0, 0 );
	}

	public void writeObject( DataOutputStream ds )
			throws IOException
	{
		IntelDataOutputStream out = (IntelDataOutputStream) ds;
		super.writeObject( out );
		out.writeByte( obj.type );
		// The position in "CMD" selects the wire code, so 'C' gives 1, 'M' gives 2 and 'D' gives
		// 4.
		int action = "CMD".indexOf( this.action );
		// Any other character is rejected only here at write time; the constructor accepts it.
		if( action < 0 )
			throw new RuntimeException( "MessageAA02: action " + this.action + " is illegal" );
		// The order of fields is type, action, cookie, flags and then the object body, and it must
		// match the server layout.
		out.writeByte( actions[action] );
		out.writeIntelInt(cookie);
		out.writeIntelInt(flags);
		obj.write( out );
	}

	public String toString()
	{
		return super.toString()
			+ ", flags=" + flags
			+ ", cookie=" + cookie
			+ ", action=" + action
			+ ", data: " + obj;
	}
}
