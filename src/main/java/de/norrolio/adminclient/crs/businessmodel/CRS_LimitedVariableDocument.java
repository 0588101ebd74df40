package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.signplus.client.utils.jext.LimitedTextDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Text document that rejects input which would not parse as the current variable type's number
 * format.
 */
public class CRS_LimitedVariableDocument extends LimitedTextDocument
{
	/**
	 * Types other than '1', '5' and '3' accept any input, which includes this default.
	 */
	private char type = '4';

	/**
	 * Sets the type of the given {@link CRS_Variable} as type
	 * @param var the variable, which's type is to assume
	 */
	public void setVariable( CRS_Variable var )
	{
		this.setVariableType( var.getType() );	
	}
	
	/**
	 * Sets the type of the variable as type
	 * @param varType the type of the variable, which use as type to process
	 */
	public void setVariableType( char varType )
	{
		this.type = varType;
	}
	
	/**
	 * Method, overwritten to adjust input to the variable type
	 * @see de.norrolio.signplus.client.utils.jext.LimitedTextDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	public void insertString( int start, String toInsert, AttributeSet attrSet )
		 throws BadLocationException
	 {
		 boolean isInsertOK = true;
		 // The check places the new text at the insert position. For example, inserting "1" at
		 // the front of "23" checks "123". A lone sign is accepted so that it can be typed first.
		 String result = this.getText(0, start) + toInsert
		 	+ this.getText(start, this.getLength() - start);
		 boolean isLoneSign = result.equals("-") || result.equals("+");
		 switch( this.type )
		 {
		 	// integer and indirect range variables
		 	case '1':
		 	case '5':
		 		try
		 		{
		 			if( !isLoneSign )
		 				Long.valueOf( result );
		 		}
		 		catch( NumberFormatException nfe )
		 		{
		 			isInsertOK = false;
		 		}
		 		break;
                                    
		 	// real variables
		 	case '3':
		 		try
		 		{
		 			if( !isLoneSign )
		 				Double.valueOf( result );
		 		}
		 		catch( NumberFormatException nfe )
		 		{
		 			isInsertOK = false;
		 		}
		 		break;
		 }
		 if( isInsertOK )
			 super.insertString( start, toInsert, attrSet );
	 }
}
