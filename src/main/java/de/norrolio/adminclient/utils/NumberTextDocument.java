package de.norrolio.adminclient.utils;

import de.norrolio.signplus.client.utils.jext.LimitedTextDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A document defining numeric fields.
 * This document allows integers, longs and doubles.
 */
public class NumberTextDocument extends LimitedTextDocument
{
	/** The document allows integers. */
	public final static int TYPE_INT = 1;

	/** The document allows long values. */
	public final static int TYPE_LONG = 2;
	
	/** The document allows double values. */
	public final static int TYPE_DOUBLE = 3;

	/** The document is of which type? */
	private int type = TYPE_INT;

	/** The maximum allowed integer value (if type is TYPE_INT). */
	private int maxValueInt = -1;

	/** The maximum allowed long value (if type is TYPE_LONG). */
	private long maxValueLong = -1l;
	
	/** The maximum allowed double value (if type is TYPE_DOUBLE). */
	private double maxValueDouble = -1.0d;

	/** The maximum number of characters in the document (-1 means no limit). */
	private int maxDigits = -1;

	/** 
	 * Creates the field.
	 * @param type Which type does the field allow?
	 */
	public NumberTextDocument(int type)
	{
		// Type should be one of the TYPE_ constants; any other value skips the numeric check and
		// only the character limit applies.
		this.type = type;
	}
	
	/** 
	 * Creates the field.
	 * @param type Which type does the field allow?
	 * @param maxDigits The maximum number of characters.
	 */
	public NumberTextDocument(int type, int maxDigits)
	{
		this(type);
		this.maxDigits = maxDigits;	
	}
	
	/**
	 * @param maxValue Sets the maximum allowed integer value.
	 */
	public void setMaxValue(int maxValue)
	{
		// -1 serves as the "no maximum" marker, so a real maximum of -1 cannot be set.
		this.maxValueInt = maxValue;
		this.maxValueLong = maxValue;
		this.maxValueDouble = maxValue;
	}

	/**
	 * @param maxValue Sets the maximum allowed long value.
	 */
	public void setMaxValue(long maxValue)
	{
		// The int copy is a narrowing cast, so large long values wrap.
		this.maxValueInt = (int)maxValue;
		this.maxValueLong = maxValue;
		this.maxValueDouble = maxValue;
	}

	/**
	 * @param maxValue Sets the maximum allowed double value.
	 */
	public void setMaxValue(double maxValue)
	{
		this.maxValueInt = (int)maxValue;
		// This truncates through an int, so doubles beyond the int range clamp to the int bounds.
		this.maxValueLong = (int)maxValue;
		this.maxValueDouble = maxValue;
	}

	/**
	 * This method only inserts the string if the resulting text is a number of the
	 * document's type within the maximum value and the maximum number of characters.
	 */
	public void insertString(int offset, String insertedString, AttributeSet a) throws BadLocationException
	{
		boolean valid = true;
		// The check parses the current text with the new text inserted at the offset.
		String result = getText(0, offset) + insertedString + getText(offset, getLength() - offset);
		
		if (type == TYPE_INT)
		{
			try
			{
				int i = Integer.valueOf(result).intValue();

				if (maxValueInt != -1)
				{
					if (i > maxValueInt)
						valid = false;
				}
			}
			catch (NumberFormatException nfe)
			{
				// A leading "-" alone fails to parse, so negative numbers cannot be typed
				// character by character.
				valid = false;
			}
		}
		else if (type == TYPE_LONG)
		{
			try
			{
				long l = Long.valueOf(result).longValue();

				if (maxValueLong != -1l)
				{
					if (l > maxValueLong)
						valid = false;
				}
			}
			catch (NumberFormatException nfe)
			{
				valid = false;
			}
			
		}
		else if (type == TYPE_DOUBLE)
		{
			try
			{
				double d = Double.valueOf(result).doubleValue();

				if (maxValueDouble != -1.0)
				{
					if (d > maxValueDouble)
						valid = false;
				}
			}
			catch (NumberFormatException nfe)
			{
				valid = false;
			}
			
		}
				
		// The character limit applies to every type, even when the numeric check has already
		// passed.
		if (maxDigits != -1 && (getLength() + insertedString.length()) > maxDigits)
			valid = false;

		if (valid == true)
			super.insertString(offset, insertedString, a);
	}
}
