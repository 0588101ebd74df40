/*
 * Keeps objects under integer cookies returned by putObject, so a later updateObject call can find
 * one by cookie and let an UpdateObjectPattern apply a value of another type onto it.
 */
package de.norrolio.adminclient.utils;

import de.norrolio.logging.XjLog;

import java.util.Hashtable;

public class DataObjectSynchronizer<T,U>
{
	private static final XjLog logger = XjLog.getLogger(DataObjectSynchronizer.class);

	private Hashtable<Integer,T> objects = null;
	
	int cookie = 0;
	
	public DataObjectSynchronizer()
	{
		cleanup();
	}
	
	public void cleanup()
	{
		objects = new Hashtable<Integer,T>();
		cookie = 0;
	}
		
	public int putObject(T object)
	{
		// Cookies start at 1 because the counter is incremented before use; cleanup resets it to 0
		// and restarts numbering.
		cookie++;
		
		objects.put(cookie,object);
		
		logger.debug("Added new object, cookie "+cookie+" has been generated");
		
		return cookie;
	}
	
	public void updateObject(int objectCookie, U object, UpdateObjectPattern<T,U> updatePattern)
	{
		T existing = objects.get(objectCookie);
		if(existing != null)
		{
			updatePattern.update(existing, object);
			logger.debug("Object updated for cookie "+objectCookie);
		}
		else
		{
			logger.error("Wrong cookie received: "+objectCookie+", no corresponding object found");
		}
	}
}
