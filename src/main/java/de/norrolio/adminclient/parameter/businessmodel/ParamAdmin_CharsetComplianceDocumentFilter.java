/*
 * Vets every text replacement in a Swing editor before it reaches the document. When the charset
 * check applies, text that the configured default charset cannot encode is dropped; when the
 * non-breaking-space check applies, text containing U+00A0 is dropped. Each check reads its enable
 * flag and its extension list from the property handler on every call, and applies only when this
 * filter's extension is in that list. A rejected text is logged and a message box is shown, while
 * accepted text is passed to the base replace.
 */
package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.MsgBox;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class ParamAdmin_CharsetComplianceDocumentFilter extends DocumentFilter {

	/**
	 * Read once when the class loads, so the main window and its workspace must exist before this
	 * filter is first used.
	 */
	private static final PropertyHandler ph = Admin_MainWindow.getACInstance().getWorkspace().ph;
    private static final XjLog logger = XjLog.getLogger(ParamAdmin_CharsetComplianceDocumentFilter.class);
    
	private String extension;
    
    public ParamAdmin_CharsetComplianceDocumentFilter(String extension) {
        super();
        this.extension = extension;
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
    	// The charset check runs first; if it rejects the text the NBSP check is skipped, so at
    	// most one message box appears per replacement.
    	if (charsetCheckNeeded()) {
    		if (alignedWithCharset(text)) {
    			if (!nbspCheckNeeded() || !containsNbsp(text)) {
    				super.replace(fb, offset, length, text, attrs);
    			}
    		} else {
    			return;
    		}
    	} else if (!nbspCheckNeeded() || !containsNbsp(text)) {
    		super.replace(fb, offset, length, text, attrs);
    	}
    }

	private boolean charsetCheckNeeded() {
		
		// Read on every call, so a changed property takes effect without rebuilding the filter.
		boolean doCharsetCheck = (Boolean) ph.getProperty("ParamAdmin_Editor.CharsetCheck.Enabled", 0, null);
		if (!doCharsetCheck){
			return false;
		} else {
			String charsetExtensions = Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty("ParamAdmin_Editor.FormatLimit.CharsetCheck.Extensions", null).toLowerCase();
			// The list is split on a comma followed by any number of spaces and is lowercased, but
			// the extension is compared as given; with "XML, txt" the list is ["xml","txt"], so
			// "xml" matches and "XML" does not.
			List<String> ffList_ = new ArrayList<String>(Arrays.asList(charsetExtensions.split(", *")));
			// A null or empty extension never enables the check.
			if (extension != null && extension.length() != 0 &&	ffList_.contains(extension)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private boolean alignedWithCharset(String text) {
		
		String charset = ph.getProperty("ParamAdmin_Editor.ConfElem.Default.Charset", null);
		// Charset.forName throws an IllegalArgumentException when the configured name is null or
		// unsupported.
		Charset cs = Charset.forName(charset);
		CharsetEncoder enc = cs.newEncoder();
		// The whole text is tested at once, so one unencodable character rejects an entire paste.
		boolean errorFree = enc.canEncode(text);
		if (!errorFree) {
			logger.error("Entered symbol is out of range for charset " + charset);
            MsgBox.showConfirmDialog(null, ph.getProperty("ParamAdmin_Editor.FormatLimit.NotSupportedCharacters.Text", null), JOptionPane.DEFAULT_OPTION);
		}
		return errorFree;
	}
	
	private boolean nbspCheckNeeded() {
		
		boolean doNbspCheck = (Boolean) ph.getProperty("ParamAdmin_Editor.NbspCheck.Enabled", 0, null);
		if (!doNbspCheck){
			return false;
		} else {
			String nbspExtensions = Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty("ParamAdmin_Editor.FormatLimit.NbspCheck.Extensions", null).toLowerCase();
			List<String> ffList_ = new ArrayList<String>(Arrays.asList(nbspExtensions.split(", *")));
			if (extension != null && extension.length() != 0 &&	ffList_.contains(extension)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private boolean containsNbsp(String text) {
		
		// One U+00A0 anywhere in the text rejects all of it.
		boolean nbspFound = text.indexOf("\u00A0") > -1;
		if(nbspFound){
			logger.debug("Non-breaking spaces (0x00A0) are not allowed by default.  You can set ParamAdmin_Editor.NbspCheck.Enabled = 0 in SignBase.properties at your own risk.");
			MsgBox.showConfirmDialog(null, ph.getProperty("ParamAdmin_Editor.FormatLimit.NbspCharacter.Text", null), JOptionPane.DEFAULT_OPTION);

		}
		return nbspFound;
	}
}
