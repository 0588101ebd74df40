package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.gui.ParamAdmin_Editor;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.props.wrapper.StringWrapper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

/** This class is used as a factory that returns/opens configuration element editor based on an object(s) given */
public class EditorFactory {
	
	/**
	 * Resolved once at class load, so the main window must exist before EditorFactory is first
	 * used.
	 */
	private static final ConfigurationWorkspace workspace = Admin_MainWindow.getACInstance().getConfigurationWorkspace();

	/**
	 * Opens a new configuration element editor window with an empty configuration element
	 * @param loadConfigElements
	 */
	public static void open(boolean loadConfigElements) {
		EditorFactory.openEditor(null, loadConfigElements);
	}

	/**
	 * Opens the configuration element editors for the elements of the given address map items, one per config file  
	 * @param addressMapItems the address map items whose configuration elements are to be opened
	 */
	public static void open(List<AddressMapItem> addressMapItems, boolean loadConfigElements) {
		// Editors are not opened while configuration elements are still loading; the user only
		// gets a message.
		if (Admin_MainWindow.getACInstance().getConfigurationWorkspace().isConfigurationLoading()) {
			String msg = (String) new StringWrapper().withDefault("One moment, please").get("ParamAdmin.LoadingConfigurationElements", "language");
			JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), msg);
			return;
		}
		HashMap<String, HashSet<ConfigurationElement>> configurationElementSets = new HashMap<String, HashSet<ConfigurationElement>>();
		addressMapItems.forEach(item -> addToMergeGroup(item, configurationElementSets, loadConfigElements));
		// Each config file opens a separate editor; files with no resolvable elements pass an
		// empty set, not null.
		configurationElementSets.keySet().forEach(setName -> openEditor(configurationElementSets.get(setName), loadConfigElements));
	}

	/**
	 * Groups the ConfigurationElements into groups for each config file (to distinct the tabs of the configuration element editor)
	 * @param item
	 * @param configurationElementSets
	 */
	private static void addToMergeGroup(AddressMapItem item, HashMap<String, HashSet<ConfigurationElement>> configurationElementSets, boolean loadConfigElements) {
		// Items with a null file are grouped together under the null key.
		String key = item.file;
		HashSet<ConfigurationElement> configElementSet = configurationElementSets.get(key);
		if (configElementSet == null) {
			configElementSet = new HashSet<ConfigurationElement>();
			configurationElementSets.put(key, configElementSet);
		}
		configElementSet.addAll(extractConfigurationElements(item, loadConfigElements));
	}

	/**
	 * Looks up the ConfigurationElement referenced by an address map item
	 * @param item the entry to be included to the editor
	 * @param isCommon whether the common configuration elements shall be used
	 * @return HashSet size of it can't exceed 1
	 */
	private static HashSet<ConfigurationElement> extractConfigurationElements(AddressMapItem item,
			boolean isCommon) {
		HashSet<ConfigurationElement> result = new HashSet<ConfigurationElement>();
		ConfigurationElement elem = null;
		if (isCommon) {
			// The flag passed as isCommon is the caller's loadConfigElements value, which selects
			// common over private.
			elem = workspace.lookupConfElement(item.commonElement);
		} else {
			elem = workspace.lookupConfElement(item.privateElement);
		}
		if (elem != null) {
			result.add(elem);
		}
		return result;
	}

	private static void openEditor(HashSet<ConfigurationElement> configurationElementSet, boolean loadConfigElements) {
		// Only null opens a blank editor; an empty set goes to chooseEditor.
		if (configurationElementSet == null) {
			new ParamAdmin_Editor(loadConfigElements);
		} else {
			chooseEditor(new ArrayList<>(configurationElementSet), loadConfigElements);
		}
	}

	private static void chooseEditor(List<ConfigurationElement> configurationElements, boolean loadConfigElements) {
		// An empty list satisfies this check, so an empty group opens the configuration-data
		// editor.
		if (allElementsSuitConfElemEditor(configurationElements)) {
			new ParamAdmin_Editor(configurationElements, loadConfigElements);
		} else if (allElementsSuitCrsEditor(configurationElements)) {
			// Only the first element's rule is loaded into the CRS editor, even if several match.
			Admin_MainWindow.getACInstance().getCRSEditor().loadRule(configurationElements.get(0).id);
			Admin_MainWindow.getACInstance().displayCRSEditor();
		} else {
			// No editor fits: tell the user which file (or element id) is not supported
			String file = null;
			try {
				// Any failure, such as no associated item, falls back to the element id below.
				file = ((AddressMapItem) workspace.getAssociatedAddressMapItems(configurationElements.get(0)).iterator().next()).file;
			} catch (Exception exc) {
			}
			if (file == null) {
				file = configurationElements.get(0).id;
			}
			MsgBox.showConfirmDialog(null, MessageFormat.format(Admin_MainWindow.getACInstance().getAdminWorkspace().ph.getProperty("ParamAdmin_Editor.Factory.Message.ElementNotSupported", null), file), -1);
			
		}
	}

	/**
	 * @param configurationElements Check whether all the configurationElement's elementType is configuration data or 0 (may be handled in the ParamAdmin_Editor)
	 * @return true whether all the elementType values fit, false otherwise
	 */
	private static boolean allElementsSuitConfElemEditor(List<ConfigurationElement> configurationElements) {
		return configurationElements.stream().filter(it -> !EditorFactory.suitsConfElemEditor(it)).count() == 0L;
	}

	private static boolean suitsConfElemEditor(ConfigurationElement configurationElement) {
		return configurationElement.elementType == ConfigurationElement.ELEMENT_TYPE_CONFIGURATION_DATA || configurationElement.elementType == 0;
	}
	

	/**
	 * @param configurationElements
	 * @return true whether all the configurationElement's elementType is CRS rules, false otherwise
	 */
	private static boolean allElementsSuitCrsEditor(List<ConfigurationElement> configurationElements) {
		return configurationElements.stream().filter(it -> !EditorFactory.suitsCrsEditor(it)).count() == 0L;
	}

	private static boolean suitsCrsEditor(ConfigurationElement configurationElement) {
		return configurationElement.elementType == ConfigurationElement.ELEMENT_TYPE_CRS_RULES;
	}
}
