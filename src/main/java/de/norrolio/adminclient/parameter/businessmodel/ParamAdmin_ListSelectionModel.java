/*
 * Makes a click toggle a row instead of replacing the selection. Only the first
 * setSelectionInterval call of a gesture takes effect, until setValueIsAdjusting(false) ends the
 * gesture.
 */
package de.norrolio.adminclient.parameter.businessmodel;

import javax.swing.DefaultListSelectionModel;

/**
* replacement for DefaultListSelectionModel for a implementation of the function "Select unselected"
*/
public class ParamAdmin_ListSelectionModel extends DefaultListSelectionModel
{
	boolean gestureStarted = false;

	public void setSelectionInterval(int index0, int index1)
	{
	    if (!gestureStarted)
	    {
			// Whether the range is added or removed depends only on index0.
			if (isSelectedIndex(index0))
			{
	            super.removeSelectionInterval(index0, index1);
			}
			else
			{
	            super.addSelectionInterval(index0, index1);
			}
		}
	    gestureStarted = true;
    }

	public void setValueIsAdjusting(boolean isAdjusting)
	{
		if (!isAdjusting)
		{
			gestureStarted = false;
		}
	}
}
