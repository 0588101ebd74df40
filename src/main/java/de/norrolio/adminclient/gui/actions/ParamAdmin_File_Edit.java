package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.EditorFactory;

import java.awt.event.ActionEvent;

public class ParamAdmin_File_Edit extends GeneralAdminAction {

	private boolean common;
	
	public ParamAdmin_File_Edit(boolean common) {
		this.common = common;
		/*  das Editieren einer Datei mittels dieser Action möglich. Daher wird die Action an kein spezifisches ParameterInfo-Event gebunden */
	}
	
	/**
	 * Opens the editor for the current selection; common selects which element is edited.
	 */
	public void actionPerformed(ActionEvent e) {
		EditorFactory.open(Admin_MainWindow.getACInstance().getParameterPanel().getSelectedAddressMapItems(), common);
	}
}
