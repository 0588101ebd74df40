/*
 * Shows a list of AddressMapAttributeSet objects as table rows: the list is the source of truth,
 * updateTable rebuilds every row from it, and handleEditing writes changed cells back into it.
 * showFileAttribute selects one of two modes: when true, all five attribute columns are shown and
 * no cell is editable; when false, the file column is hidden, every column but the last can be
 * edited through combo-box editors, and a popup offers adding and deleting rows. Each rebuild and
 * each changed edit notifies the listeners registered through addPropertyChangeListener. The list
 * is handed out only as unmodifiable views.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.SPFont;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttributeSet;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapsFilter;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElementHandlingType;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.props.PropertyUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class ParamAdmin_AddressMapAttributeTable extends JPanel {

	/**
	 * Holds one set per table row, in row order; row index i in the table is always read as index
	 * i in this list.
	 */
	protected List<AddressMapAttributeSet> addressMapAttributeSets = null;
	protected boolean showFileAttribute = false;
	protected JTable addressMapItemTable = null;
	protected JScrollPane tableComponent = null;
	/**
	 * Reused by getUsedValues to collect the values that workspace address map items already use.
	 */
	protected AddressMapsFilter filter;

	/**
	 * Only created when the file column is hidden; in the other mode it stays null and is never
	 * attached.
	 */
	protected JPopupMenu tablePopup;

	private ArrayList<PropertyChangeListener> listeners;

	private PropertyHandler ph = Admin_MainWindow.getACInstance().getWorkspace().ph;
	private static final String CLASS_NAME = "ParamAdmin_AddressMapAttributeTable";

	/**
	 * Read once per table; holds the list of instance types offered in the instance type combo.
	 */
	private String instanceTypes=PropertyUtils.getMandatoryProperty("ConfigurationElementInstanceTypes", "settings");

	public ParamAdmin_AddressMapAttributeTable(boolean showFileAttribute) {
		this.showFileAttribute = showFileAttribute;
		addressMapAttributeSets = new ArrayList();
		filter = new AddressMapsFilter();
		if (!showFileAttribute) {
			// The popup is created before getTableComponent runs, because getTable and
			// getTableComponent attach it to the table and the scroll pane.
			tablePopup = new JPopupMenu();
			JMenuItem addMenuItem = new JMenuItem(ph.getProperty("MenuItem.Add.Label", CLASS_NAME));
			addMenuItem.addActionListener(e -> addNewLine());
			tablePopup.add(addMenuItem);
			final JMenuItem deleteMenuItem = new JMenuItem(ph.getProperty("MenuItem.Delete.Label", CLASS_NAME));
			deleteMenuItem.addActionListener(e -> deleteLine(e));
			tablePopup.add(deleteMenuItem);
			tablePopup.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// Delete is allowed only while at least one row would be left, because addNewLine
					// copies values from row 0 and needs at least one set.
					deleteMenuItem.setEnabled(getTable().getSelectedRowCount() > 0 && getTable().getSelectedRowCount() < getTable().getRowCount());
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// do nothing
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					// do nothing
				}
			});
		}
		setLayout(new BorderLayout());
		add(getTableComponent());
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		listeners.add(listener);
	}

	public void addAddressMapAttributeSet(AddressMapAttributeSet addressMapAttributeSet) {
		addressMapAttributeSets.add(addressMapAttributeSet);
		updateTable();
	}

	public void setAddressMapAttributeSets(Collection<AddressMapAttributeSet> addressMapAttributeSets) {
		// The incoming collection is copied into a new ArrayList, so later changes to the caller's
		// collection do not reach the table.
		this.addressMapAttributeSets = new ArrayList(addressMapAttributeSets);
		updateTable();
	}

	public List<AddressMapAttributeSet> getAddressMapAttributeSets() {
		return Collections.unmodifiableList(addressMapAttributeSets);
	}

	public List<AddressMapAttributeSet> getSelectedAddressMapAttributeSets() {
		List<AddressMapAttributeSet> selectedAttributeSets = new ArrayList();
		// Row indexes map straight to list indexes because updateTable adds the rows in list
		// order.
		for (int i : addressMapItemTable.getSelectedRows()) {
			selectedAttributeSets.add(addressMapAttributeSets.get(i));
		}
		return Collections.unmodifiableList(selectedAttributeSets);
	}

	public void addMouseListenerToTable(MouseListener mouseListener) {
		getTable().addMouseListener(mouseListener);
		// Adding the listener to the scroll pane too makes clicks in the empty area below the last
		// row reach it.
		getTableComponent().addMouseListener(mouseListener);

	}

	public void refreshWithNoCallbacks() {
		// Reinstalls the combo editors and renderers, so their choices are rebuilt, without
		// touching rows or notifying listeners.
		updateWithComboBoxHandling(addressMapItemTable);
	}

	public void refresh() {
		// Besides new editors, rebuilds all rows and notifies listeners.
		refreshWithNoCallbacks();
		updateTable();
	}

	public void addNewLine() {
		// erzeugt zunaechst eine Map mit Default-Werten
		AddressMapAttributeSet addressMapAttributeSet = AddressMapAttributeSet.getDefaultAddressMapAttributeSet();

		// Dateiname und ElementHandling werden von der ersten
		// existierenden Map uebernommen
		String fileName = addressMapAttributeSets.get(0).getAttributeValue(AddressMapAttribute.FILE);
		addressMapAttributeSet.setAttributeValue(AddressMapAttribute.FILE, fileName);
		String elementHandling = addressMapAttributeSets.get(0).getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING);
		addressMapAttributeSet.setAttributeValue(AddressMapAttribute.ELEMENT_HANDLING, elementHandling);

		addAddressMapAttributeSet(addressMapAttributeSet);
	}

	public void deleteLine(ActionEvent e) {
		if (addressMapItemTable.getCellEditor() != null) {
			// A running edit is committed first, so handleEditing applies it against the current
			// row indexes before any row is removed.
			addressMapItemTable.getCellEditor().stopCellEditing();
		}
		int[] selectedRows = addressMapItemTable.getSelectedRows();
		List<AddressMapAttributeSet> toDelete = new ArrayList();
		for (int i : selectedRows) {
			if (i >= 0) {
				toDelete.add(addressMapAttributeSets.get(i));
			}
		}
		// removeAll drops every element equal to a selected set, not only the selected positions.
		addressMapAttributeSets.removeAll(toDelete);
		updateTable();
	}

	private void updateListeners() {
		// notify all Listener that list of Address Map Attributes has changed
		if (listeners != null) {
			listeners.forEach(pcl -> pcl.propertyChange(new PropertyChangeEvent(this, "", null, null)));
		}
	}

	private JComponent getTableComponent() {
		if (tableComponent == null) {
			// height of the scrollpane: a fixed number of table rows
			Dimension preferredSize = getTable().getPreferredSize();
			int visibleRows = 7;
			tableComponent = new JScrollPane(getTable());
			// Height is fixed at seven rows of the already enlarged row height; for a row height
			// of 21 that is 7 × 21 = 147 pixels. The width is taken from the table while it still
			// has no rows.
			tableComponent.setPreferredSize(new Dimension(preferredSize.width, getTable().getRowHeight() * visibleRows));
			// set Table PopupMenu for scrollpane as well
			if (!showFileAttribute) {
				tableComponent.setComponentPopupMenu(tablePopup);
			}
		}
		return tableComponent;
	}

	private JTable getTable() {
		if (addressMapItemTable == null) {
			Object[] tableHeader = getTableHeaders();
			// The model starts with no rows and one column per header, so four columns when the
			// file column is hidden and five otherwise.
			final Object[][] rowData = new Object[0][tableHeader.length];
			DefaultTableModel defaultTableModel = new DefaultTableModel(rowData, tableHeader) {
				@Override
				public boolean isCellEditable(int row, int mColIndex) {
					if (mColIndex == getColumnCount() - 1) {
						return false; // disable editing of last column in all
										// cases
					}
					return !showFileAttribute;
				}
			};
			addressMapItemTable = new JTable(defaultTableModel);
			// Every model change goes to handleEditing, including the row inserts and removals
			// from updateTable; those carry a negative column and are skipped there.
			updateWithComboBoxHandling(addressMapItemTable);
			// listen to changes in the table
			addressMapItemTable.getModel().addTableModelListener(e -> handleEditing(e));
			addressMapItemTable.setRowHeight(addressMapItemTable.getRowHeight() + 5);
			addressMapItemTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			addressMapItemTable.setFont(new SPFont(ph.getProperty("Content.Font", CLASS_NAME)));
			if (!showFileAttribute) {
				addressMapItemTable.setComponentPopupMenu(tablePopup);
			}
		}
		return addressMapItemTable;
	}

	private Object[] getTableHeaders() {
		int columnCount = 5;
		Object[] columnNames = new Object[columnCount];
		for (int i = 0; i < columnCount; i++) {
			// Names are taken for attribute ids 0 to 4 in order, and filterFileColumnIfNeeded
			// drops the first one when the file column is hidden.
			columnNames[i] = AddressMapAttribute.getAttributeName(i);
		}
		return filterFileColumnIfNeeded(columnNames);
	}

	private Object[] filterFileColumnIfNeeded(Object[] columnNames) {
		Object[] adaptedColumnNames = columnNames;
		if (!showFileAttribute) {
			// Drops element 0; five entries become four.
			adaptedColumnNames = Arrays.copyOfRange(columnNames, 1, columnNames.length);
		}
		return adaptedColumnNames;
	}

	private Object[] wrapWithCombo(Object[] columnValues) {
		Object[] adaptedColumnValues = columnValues;
		if (!showFileAttribute) {
			// In the editable mode each cell value is wrapped in its own JComboBox holding just
			// that value, for the custom renderer and editor to show.
			adaptedColumnValues = new Object[columnValues.length];
			for (int i = 0; i < columnValues.length; i++) {
				Vector values = new Vector();
				values.add(columnValues[i]);
				adaptedColumnValues[i] = new JComboBox<Object>(values);
			}
		}
		return adaptedColumnValues;
	}

	private void updateWithComboBoxHandling(JTable addressMapItemTable) {
		if (!showFileAttribute) {
			for (AddressMapAttribute addressMapAttribute : AddressMapAttribute.values()) {
				if (addressMapAttribute.equals(AddressMapAttribute.FILE)) {
					continue;
				}
				// The table column is the attribute id minus one, matching the first column
				// removed by filterFileColumnIfNeeded; the attribute with id 2 goes to column 1.
				int columnIndex = addressMapAttribute.getId() - 1;
				addressMapItemTable.getColumnModel().getColumn(columnIndex).setCellEditor(
					new AddressMapAttributeTableCellEditor(createCombo(addressMapAttribute)));
				addressMapItemTable.getColumnModel().getColumn(columnIndex)
					.setCellRenderer(new AddressMapAttributeTableCellRenderer());
			}
		}
	}

	private JComboBox createCombo(AddressMapAttribute addressMapAttribute) {
		JComboBox newCombo;
		// Element handling offers only the two fixed handling types and cannot be typed into.
		if (addressMapAttribute.equals(AddressMapAttribute.ELEMENT_HANDLING)) {
			newCombo = new JComboBox();
			newCombo.addItem(ConfigurationElementHandlingType.PRIVATE.toString());
			newCombo.addItem(ConfigurationElementHandlingType.COMMON.toString());
		}
		else if (addressMapAttribute.equals(AddressMapAttribute.INSTANCE_TYPE)) {
			newCombo = new JComboBox();
			// Instance type always offers "*" first, then the configured types; if the property is
			// null, "*" is the only choice, and the combo stays editable for other values.
			List<String> instanceTypeList=instanceTypes==null ? Collections.EMPTY_LIST : PropertyUtils.splitListOfValues(instanceTypes);
			newCombo.addItem("*");
			for(String instanceType:instanceTypeList) {
				newCombo.addItem(instanceType);
			}
			newCombo.setEditable(true);
		}
		else {
			// Other attributes offer the values already used by workspace items and accept new
			// typed values.
			newCombo = new JComboBox(getUsedValues(addressMapAttribute).toArray());
			newCombo.setEditable(true);
		}
		return newCombo;
	}

	private List<String> getUsedValues(AddressMapAttribute addressMapAttribute) {
		// The filter is reloaded from the workspace on every call, so each new combo reflects the
		// current address map items.
		filter.setItems(Admin_MainWindow.getACInstance().getConfigurationWorkspace().getAddressMapItems());
		return filter.getFilteredAttributes(addressMapAttribute);
	}

	private void handleEditing(TableModelEvent e) {
		int row = e.getFirstRow();
		int column = e.getColumn();
		// Model column and attribute index differ by one when the file column is hidden; for
		// example, model column 2 maps to attribute 3.
		int columnIndex = column;
		if (column >= 0) {
			if (!showFileAttribute) {
				// increase by one because filename is not shown in table
				columnIndex += 1;
			}
			// get current cell value by cell editor
			Object editorValue = ((AddressMapAttributeTableCellEditor)addressMapItemTable.getCellEditor(row,
				column)).getEnteredString();
			// get old cell value from list
			Object tableValue = addressMapAttributeSets.get(e.getFirstRow()).getAttributes()[columnIndex];
			// change value and notify listeners only if it has changed
			if (editorValue != null && !editorValue.toString().equals(tableValue.toString())) {
				// map text value of elementhandling to id
				if (columnIndex == AddressMapAttribute.ELEMENT_HANDLING.getId()) {
					// A handling type name is stored as its id; a name that getTypeByName does not
					// know is stored as typed.
					ConfigurationElementHandlingType type = ConfigurationElementHandlingType
						.getTypeByName(editorValue.toString());
					if (type != null) {
						editorValue = type.getId();
					}
				}
				// The list is updated in place and listeners are notified, but the rows are not
				// rebuilt.
				addressMapAttributeSets.get(e.getFirstRow()).getAttributes()[columnIndex] = editorValue.toString();
				updateListeners();
			}
		}
	}

	private void updateTable() {
		DefaultTableModel tableModel = (DefaultTableModel)getTable().getModel();
		// The selection is cleared first, so its listeners never read a removed row against the new list.
		getTable().clearSelection();
		// Row 0 is removed until the model is empty; each removal fires an event with a negative
		// column, which handleEditing skips.
		while (tableModel.getRowCount() > 0) {
			tableModel.removeRow(0);
		}
		for (AddressMapAttributeSet addressMapAttributeSet : addressMapAttributeSets) {
			// Each row is built in list order: handling id turned into its name, file column
			// dropped when hidden, then each value wrapped in a combo.
			tableModel.addRow(wrapWithCombo(filterFileColumnIfNeeded(idsToString(addressMapAttributeSet.getAttributes()))));
		}
		updateListeners();
	}

	private Object[] idsToString(String[] attributes) {
		// map id of elementhandling to text
		Object[] converted = Arrays.copyOf(attributes, attributes.length);
		// convert elementHandling
		String currentAttribute = attributes[attributes.length - 1];

		// The last attribute is treated as the element handling id and replaced by its name, the
		// reverse of the name-to-id step in handleEditing.
		String elemTypeName = ConfigurationElementHandlingType.getAttributeName(currentAttribute).toString();
		if (elemTypeName == null) {
			elemTypeName = currentAttribute;
		}
		converted[attributes.length - 1] = elemTypeName;
		return converted;
	}
}
