/*
 * Applies a U value onto an existing T held by DataObjectSynchronizer.
 */
package de.norrolio.adminclient.utils;

public interface UpdateObjectPattern<T,U>
{
	public void update(T originalObject, U objectToApply);
}
