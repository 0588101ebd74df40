package de.norrolio.adminclient.utils;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class supports automatic change events if document content changes.
 */
public abstract class DocumentChangeListener implements DocumentListener
{
	/**
	 * Funnels every DocumentListener callback into change(), so subclasses cannot tell inserts,
	 * removals and attribute changes apart unless they inspect the event.
	 */
	public void removeUpdate(DocumentEvent event)
	{
		change(event);
	}

	public void insertUpdate(DocumentEvent event)
	{
		change(event);
	}
	
	/**
	 * Not part of DocumentListener; it just forwards to change() as well.
	 */
	public void changeUpdate(DocumentEvent event)
	{
		change(event);
	}
	
	public void changedUpdate(DocumentEvent event)
	{
		change(event);
	}

	/**
	 * This method should be overwritten by the subclass. It will called after
	 * every update of the document.
	 * @param event The document event.
	 */
	public abstract void change(DocumentEvent event);
}
