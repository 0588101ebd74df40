/*
 * Removes the common or private file reference, chosen at construction, from each selected address
 * map item. A configuration element is queued for deletion only when no workspace item still
 * refers to it. Items left with no references are removed and the others are saved as modified.
 * Deletions, removals and modifications are applied in that order, and then the panel is
 * refreshed.
 */
package de.norrolio.adminclient.gui.actions;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ParamAdmin_File_Delete extends GeneralAdminAction {

	private boolean common;
	
	public ParamAdmin_File_Delete(boolean common) {
		this.common = common;
		/* das Entfernen einer Datei ist für alle (also..) innerhalb des Hauptfensters vorhandenen Pfade mittels dieser 
		 * Action möglich. Daher wird die Action an kein spezifisches ParameterInfo-Event gebunden */
	}
	
	public void actionPerformed(ActionEvent e) {
		List addressMapItems = Admin_MainWindow.getACInstance().getParameterPanel().getSelectedAddressMapItems();
		
		ArrayList toDel = new ArrayList();
		ArrayList toRemove = new ArrayList();
		ArrayList toModify = new ArrayList();
		
		addressMapItems.forEach((Consumer<AddressMapItem>) ami -> deleteCE(ami,common, toDel, toRemove, toModify));
		
		Admin_MainWindow.getACInstance().getConfigurationWorkspace().removeConfElements(toDel);
		Admin_MainWindow.getACInstance().getConfigurationWorkspace().removeItems(toRemove);
		Admin_MainWindow.getACInstance().getConfigurationWorkspace().modifyAddressMapItems(toModify);

		Admin_MainWindow.getACInstance().getParameterPanel().refresh();
	}

	/**
	 * Builds the set of element ids still held in a common or private slot of any workspace item,
	 * skipping nulls. It is rebuilt for each selected item, so earlier clearings are seen.
	 */
	private static Collection<String> getConfigElemReferences() {
		Collection<AddressMapItem> addressMapItems = Admin_MainWindow.getACInstance().getConfigurationWorkspace().getAddressMapItems();
		Stream<String> commonRefs = addressMapItems.stream().map(a -> a.commonElement);
		Stream<String> privateRefs = addressMapItems.stream().map(a -> a.privateElement);
		return Stream.concat(commonRefs, privateRefs).filter(Objects::nonNull).collect(Collectors.toSet());
	}

	// privat fuer stream api
	private void deleteCE(AddressMapItem ami, boolean common, ArrayList toDel, ArrayList toRemove, ArrayList toModify) {
		String id = common ? ami.commonElement : ami.privateElement;

		// The reference is cleared before the check, so that when the item is one of the
		// workspace's own objects, its link no longer counts. For example, if items A and B both
		// point privately to p1, B still refers to p1 after A is cleared, so p1 is queued only on
		// B's turn.
		if(common)
			ami.commonElement = null;
		else 
			ami.privateElement = null;

		if (id != null && !getConfigElemReferences().contains(id)) {
			ConfigurationElement ce = getConfElemById(id);
			if (ce != null) 
					toDel.add(ce);
		}
		if ((isFieldEmpty(ami.privateElement)) && (isFieldEmpty(ami.commonElement))) {
			toRemove.add(ami);
		} else {
			toModify.add(ami);
		}
	}
	

	private ConfigurationElement getConfElemById(String confElementId) {
		return (ConfigurationElement) Admin_MainWindow.getACInstance().getConfigurationWorkspace().getConfigurationElements().get(confElementId);
	}

	private boolean isFieldEmpty(String s) {
		return (s == null || s.length() == 0);
	}
}
