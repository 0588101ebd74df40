/*
 * Holds, without setters, one event's numeric id, its boolean state and an optional parameter,
 * which stays null when the two-argument constructor is used.
 */
package de.norrolio.adminclient.utils;

public class AdminEvent
{
	private int eventId = 0;
	private boolean state = false;
	private Object parameter = null;

	public AdminEvent(int eventId, boolean state)
	{
		this(eventId, state, null);
	}

	public AdminEvent(int eventId, boolean state, Object parameter)
	{
		super();
		this.eventId = eventId;
		this.state = state;
		this.parameter = parameter;
	}

	public int getEventId()
	{
		return eventId;
	}

	public boolean getState()
	{
		return state;
	}

	public Object getParameter()
	{
		return parameter;
	}
}
