package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.EditorFactory;

import java.awt.event.ActionEvent;
import java.util.List;

public class ParamAdmin_File_Add extends GeneralAdminAction {

	private boolean common;
	
	/**
	 * common selects the common or the private element of the address map items.
	 */
	public ParamAdmin_File_Add(boolean common) {
		this.common = common;
		/* das Hinzufügen (bzw. Ändern) von Dateien ist für alle (also..) innerhalb des Hauptfensters vorhandenen Pfade 
		 * mittels dieser Action möglich. Daher wird die Action an kein spezifisches ParameterInfo-Event gebunden*/
	}
	
	public void actionPerformed(ActionEvent e) {
		List addressMapItems = Admin_MainWindow.getACInstance().getParameterPanel().getSelectedAddressMapItems();
		// With no selection the editor opens without items; otherwise it opens for the selected
		// items.
		if (addressMapItems.size() == 0)
			EditorFactory.open(common);
		else EditorFactory.open(addressMapItems, common);
	}
	
}
