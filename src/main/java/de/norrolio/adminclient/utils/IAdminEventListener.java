/*
 * Callback receiving the AdminEvent whenever an Event informs its state listeners.
 */
package de.norrolio.adminclient.utils;

public interface IAdminEventListener
{
	public abstract void adminEventChanged(AdminEvent event);
}
