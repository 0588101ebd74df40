/*
 * Called with the same AdminEvent after every state listener of that Event has received it.
 */
package de.norrolio.adminclient.utils;

public interface IAdminInformEventListener
{
	public abstract void allAdminStateListenersInformed(AdminEvent event);
}
