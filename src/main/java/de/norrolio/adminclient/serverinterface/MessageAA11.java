/*
 * Decodes a variable description: a flag, a variable id, an int range, a double range, a one-byte
 * type character and a name. The getters expose these values. When bit value 4 of the trace level
 * is set, the decoded values are also written to the trace log as one line.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;
import de.norrolio.signplus.client.serverinterface.TraceDataOutputStream;
import de.norrolio.signplus.client.utils.Globals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MessageAA11 extends ConfigurationMessage
{
	private int flag = 0;
	private int varId = -1;
	private char varType;
	private int rangeALow = 0, rangeAHigh = 0;
	private double rangeBLow = 0, rangeBHigh = 0;
	private String name = null;
	
	public MessageAA11()
	{
		this.type	 	= -86;
		this.subType 	= 17;
		setVersion( 1 );
	}

	/**
	 * objectHeaderLaenge is the payload length. The fixed part is 4+4+4+4+8+8+1 = 33 bytes, so a
	 * length of 53 leaves 20 bytes for the name.
	 */
	public void readFrom( DataInputStream ds , int objectHeaderLaenge)
			throws IOException
	{
		flag = ((IntelDataInputStream)ds).readIntelInt();
		varId = ((IntelDataInputStream)ds).readIntelInt();
		rangeALow = ((IntelDataInputStream)ds).readIntelInt();
		rangeAHigh = ((IntelDataInputStream)ds).readIntelInt();
		rangeBLow = ((IntelDataInputStream)ds).readDouble();
		rangeBHigh = ((IntelDataInputStream)ds).readDouble();
		// The type is one byte cast to char, so values above 127 become negative before the cast.
		varType = (char)ds.readByte();
		// the name fills the rest after the 33 fixed bytes
		name = ((IntelDataInputStream)ds).readString(objectHeaderLaenge - 33);
        
        // The trace text is built only when this bit is set, so normal decoding does no string
        // work.
        if((Globals.getTraceLog().getTraceLevel() & 4) != 0)
        {
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	TraceDataOutputStream pout = new TraceDataOutputStream(baos);
        	pout.writeBytes("Object read: ");
        	pout.writeBytes("Flag: " + flag);
        	pout.writeBytes(",VarId: " + varId);
        	pout.writeBytes(", RangeALow: " + rangeALow);
        	pout.writeBytes(", RangeAHigh: " + rangeAHigh);
        	pout.writeBytes(", RangeBLow: " + rangeBLow);
        	pout.writeBytes(", RangeBHigh: " + rangeBHigh);
        	pout.writeBytes(",VarType: " + varType); 
        	pout.writeBytes(", Name: " + name);
        	pout.close();
        	baos.close();
        	// baos.toString decodes the collected bytes with the platform default charset.
        	Globals.getTraceLog().println(4, baos.toString() );
        }
	}
	/**
	 * Range A is stored as an int and only widened to long by these getters.
	 */
	public long getRangeALow() {
		return rangeALow;
	}

	public long getRangeAHigh() {
		return rangeAHigh;
	}

	public double getRangeBHigh() {
		return rangeBHigh;
	}  

	public double getRangeBLow() {
		return rangeBLow;
	}
	public int getFlag() {
		return flag;
	}
	public char getVarType() {
		return varType;
	}

	public String getName() {
		return name;
	}
	public int getVarId() {
		return varId;
	}
}
