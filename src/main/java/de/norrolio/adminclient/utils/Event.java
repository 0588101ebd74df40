/*
 * Holds one boolean state for an event id and notifies registered listeners. setState notifies
 * only on an actual change unless forced. Each notification builds one AdminEvent, passes it to
 * every state listener, and then passes it to every inform listener. As a result, inform listeners
 * run only after all state listeners have seen it.
 */
package de.norrolio.adminclient.utils;

import java.util.Vector;

public class Event
{
	private Vector<IAdminEventListener> listeners = null;
	private Vector<IAdminInformEventListener> informEventListeners = null;
	
	private int stateId = 0;
	
	private boolean state = false;
	private Object parameter = null;

	public Event(int stateId)
	{
		super();
		this.stateId = stateId;

		listeners = new Vector<IAdminEventListener>();
		informEventListeners = new Vector<IAdminInformEventListener>();
	}
	
	public int getStateId()
	{
		return stateId;
	}
	
	public void setState(boolean state, boolean forceInformListeners, Object parameter)
	{
		// The parameter is stored only when listeners are informed, so an unchanged, unforced call
		// keeps the previous parameter.
		if (this.state != state || forceInformListeners)
		{
			this.state = state;
			this.parameter = parameter;
			
			informListeners();
		}
	}
	
	public boolean getState()
	{
		return state;
	}
	
	private void informListeners()
	{
		AdminEvent event = new AdminEvent(stateId, state, parameter);
		
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).adminEventChanged(event);
		
		for (int i = 0; i < informEventListeners.size(); i++)
			informEventListeners.get(i).allAdminStateListenersInformed(event);
	}
	
	public void addStateInformEventListener(IAdminInformEventListener listener)
	{
		if (!informEventListeners.contains(listener))
			informEventListeners.add(listener);
	}

	public void addStateListener(IAdminEventListener listener, boolean callAdminEventWithCurrentState)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);

		// This immediate callback goes to the given listener even if it was already registered,
		// using the current state and the last stored parameter.
		if (callAdminEventWithCurrentState)
			listener.adminEventChanged(new AdminEvent(stateId, state, parameter));
	}
	
	public void removeStateListener(IAdminEventListener listener)
	{
		listeners.remove(listener);
	}
	
	public void removeStateInformEventListener(IAdminInformEventListener listener)
	{
		informEventListeners.remove(listener);
	}
	
	public void removeAllStateListeners()
	{
		for (int i = 0; i < listeners.size(); i ++)
			removeStateListener((IAdminEventListener) listeners.get(i));
		
		listeners.clear();
	}
}
