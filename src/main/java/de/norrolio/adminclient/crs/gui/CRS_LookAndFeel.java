/*
 * Extends the parent look and feel by mapping standard Swing component keys, plus a custom tree
 * key, to UI delegate class names; these are added after the parent's defaults, so entries with
 * the same key replace them.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.signplus.client.utils.LookAndFeel.SignPlusLookAndFeel;

import javax.swing.UIDefaults;

public class CRS_LookAndFeel extends SignPlusLookAndFeel
{
	protected void initClassDefaults(UIDefaults table)
	{
		super.initClassDefaults(table);
		
		String signPlusUiPackage = "de.norrolio.signplus.client.utils.LookAndFeel.";
		
		// Keys and class names alternate in pairs, the form putDefaults reads.
		Object[] uiDefaults =
		{
				"ButtonUI", signPlusUiPackage + "SignPlusButtonUI",
				"TextFieldUI", signPlusUiPackage + "SignPlusTextFieldUI",
				"PasswordFieldUI", signPlusUiPackage + "SignPlusPasswordFieldUI",
				"TextAreaUI", signPlusUiPackage + "SignPlusTextAreaUI",
				"ToggleButtonUI", signPlusUiPackage + "SignPlusToggleButtonUI",
				"ListUI", signPlusUiPackage + "SignPlusListUI",
				"ToolBarUI", signPlusUiPackage + "SignPlusToolBarUI",
				"ComboBoxUI", signPlusUiPackage + "SignPlusComboBoxUI",
				"CRS_TreeUI", "de.norrolio.adminclient.crs.gui.tree.CRS_TreeUI"
		};
		
		table.putDefaults(uiDefaults);
	}
}
