package de.norrolio.adminclient.utils;

import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import javax.swing.border.Border;

/**
 * This class displays the mandatory border, if the validity state is set to false.
 * This implementation uses the default look of {@link ExtendedTextField}.
 */
public class ValidationBorderTextField extends ExtendedTextField
{
	/** The current valid state. Default value is true, so a field is valid as default. */
	private boolean valid = true;
	/** The tooltip to display, if valididty state is false. */
	private String tooltip = null;
	
	/**
	 * Creates the field.
	 * @param columns The visible number of columns.
	 * @param maxLength The maximum length of characters which can be entered.
	 */
	public ValidationBorderTextField(int columns, int maxLength)
	{
		super(columns, maxLength, true);
	}

	/**
	 * Called both on a validity change and by the parent class to refresh the look; a disabled
	 * field always shows the default border.
	 */
	protected void setLook()
	{
		setToolTipText(tooltip);
		
		Border border = null;

		if (isEnabled() && !valid)
			border = mandatoryBorder;
		else
			border = defaultBorder;
		
		displayBorder(border);
	}

	/**
	 * This methods sets the valid state and the tooltip to display.
	 * @param valid Set to false, so the mandatory border will be visible.
	 * @param tooltip The tooltip to display.
	 */
	public void setValid(boolean valid, String tooltip)
	{
		this.valid = valid;
		this.tooltip = tooltip;
		
		// The border and tooltip only update through this call; assigning the fields alone would
		// not change the display.
		setLook();
	}	
}
