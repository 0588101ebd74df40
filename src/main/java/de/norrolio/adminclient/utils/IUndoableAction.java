package de.norrolio.adminclient.utils;

/**
 * This interface defines all essential method in order to undo/redo an
 * action in a plugin. You can use this interface for undo/redo actions purposes.
 */
public interface IUndoableAction
{
	/**
	 * This method is called if the action will be undone by the user.
	 * The plugin shall remove this action back to the state before
	 * the action was applied.
	 */
	public void undo();
	
	/**
	 * This method is called if the redo action will be called by the user.
	 * Usually, first the undo method was applied to this action before
	 * the redo method will be called.
	 */
	public void redo();
}
