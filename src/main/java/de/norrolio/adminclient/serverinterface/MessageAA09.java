/*
 * Decodes a list of client entries. readFrom reads a flags int and an element count, then that
 * many pairs of an int type and a 21-byte name. It stores them as the parallel arrays names and
 * types, where index i of both describes the same client.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.signplus.client.serverinterface.IntelDataInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Response listing the names and types of clients known to the config server.
 *
 */
public class MessageAA09 extends ConfigurationMessage
{
	public int			flags;
	public String[]		names;
	public int[]		types;
	private int			length;
	
	public MessageAA09()
	{
		this.type	 	= -86;
		this.subType 	= 9;
		this.version 	= 1;
	}

	public void readFrom( DataInputStream ds, int len )
			throws IOException
	{
		// len is kept only so toString can report it.
		this.length	= len;
		
		IntelDataInputStream in = (IntelDataInputStream) ds;
		flags			= in.readIntelInt();
		int count		= in.readIntelInt();
		// A negative count is rejected before any element is read; a count of zero gives empty
		// arrays.
		if( count < 0 )
			throw new IOException( "MessageAA09: illegal element count " + count );
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for( int i=0; i < count; i++ )
		{
			// In each entry the type comes before the name; reading them in the other order would
			// misalign every later entry.
			typeList.add( in.readIntelInt() );
			nameList.add( in.readBytes( 21 ) );
		}
		names	= nameList.toArray( new String[nameList.size()] );
		types	= new int[names.length];
		for( int i=0; i < types.length; i++ )
		{
			types[i]	= typeList.get( i );
		}
	}

	/**
	 * Lists the names in braces, e.g. {a,b}. Before readFrom, names is null and only {} with 0
	 * elements is shown.
	 */
	public String toString()
	{
        String res=", names=";
        String delim="{";
        if(names!=null){
            for(int i=0;i<names.length;i++){
                res+=delim+names[i];
                delim=",";
            }
        }
        res+="}";
		return super.toString()
			+ ", flags=" + flags
			+ ", length=" + length
			+ ": " + (names != null ? names.length : 0) + " elements"
			+ res
			;
	}
}
