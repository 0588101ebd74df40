/*
 * Maps event ids to Event objects in one lazily created shared instance. Adding either kind of
 * listener creates the Event for an unseen id. changeState and the remove methods do nothing for
 * an id without an Event. A state change sent before any listener registered is therefore lost,
 * and the Event created later starts with state false.
 */
package de.norrolio.adminclient.utils;

import java.util.HashMap;
import java.util.Map;

public class EventHandler
{
	private static EventHandler INSTANCE = null;

	private Map<Integer, Event> events = null;

	public static EventHandler getInstance()
	{
		if (INSTANCE == null)
			INSTANCE = new EventHandler();

		return INSTANCE;
	}

	private EventHandler()
	{
		super();
		events = new HashMap<Integer, Event>();
	}

	public void addEventListener(int eventId, IAdminEventListener listener)
	{
		// Defaults to true, so the new listener is called at once with the event's current state.
		addEventListener(eventId, listener, true);
	}

	public void addInformEventListener(int eventId, IAdminInformEventListener listener)
	{
		Event event = (Event) events.get(Integer.valueOf(eventId));

		if (event == null)
		{
			event = new Event(eventId);
			events.put(Integer.valueOf(eventId), event);
		}
		event.addStateInformEventListener(listener);
	}
	
	public void addEventListener(int eventId, IAdminEventListener listener, boolean callAdminEventWithCurrentState)
	{
		Event event = (Event) events.get(Integer.valueOf(eventId));

		if (event == null)
		{
			event = new Event(eventId);
			events.put(Integer.valueOf(eventId), event);
		}

		event.addStateListener(listener, callAdminEventWithCurrentState);
	}

	public void changeState(int eventId, boolean state)
	{
		// Not forced, so listeners are informed only if the state differs from the stored one.
		changeState(eventId, state, false);
	}

	public void changeState(int eventId, boolean state, boolean forceInformListeners)
	{
		changeState(eventId, state, forceInformListeners, null);
	}

	public void changeState(int eventId, boolean state, boolean forceInformListeners, Object parameter)
	{
		Event event = (Event) events.get(Integer.valueOf(eventId));

		if (event != null)
			event.setState(state, forceInformListeners, parameter);
	}
	
	public void removeEventListener(int eventId, IAdminEventListener listener)
	{
		Event event = (Event) events.get(Integer.valueOf(eventId));

		if (event != null)
			event.removeStateListener(listener);
	}

	public void removeEventInformEventListener(int eventId, IAdminInformEventListener listener)
	{
		Event event = (Event) events.get(Integer.valueOf(eventId));

		if (event != null)
			event.removeStateInformEventListener(listener);
	}
	
	public void removeAllEventListeners()
	{
		for (Event event : events.values())
			event.removeAllStateListeners();
		
		// Clearing the map drops every Event, so changeState for any id is ignored until a
		// listener is added again.
		events.clear();
	}
}
