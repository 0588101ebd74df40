/*
 * Read-only single-column table listing rights. Each row shows the value half of the Association
 * at that index of the given vector, and the vector's current size sets the row count.
 */
package de.norrolio.adminclient.useradmin.gui.models;

import de.norrolio.adminclient.useradmin.gui.UserAdmin;
import de.norrolio.signplus.client.utils.Association;

import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RightsDescTableModel implements TableModel {

	private Vector displayRights = null;
	private UserAdmin userAdmin = null;
	private String columnName = null;

	public RightsDescTableModel(Vector displayRights, UserAdmin userAdmin){
		super();
		this.displayRights = displayRights;
		this.userAdmin = userAdmin;

		// The header text is read once here from the property key, so getColumnName returns the
		// same string on every call.
		columnName = this.userAdmin.workspace.ph.getProperty("UserAdmin.Rights.Name", null);
	}
	public int getColumnCount() {
		return 1;
	}
	public void addTableModelListener(TableModelListener l) {
	}
	public int getRowCount() {
		return displayRights.size();
	}
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
	public Object getValueAt(int row, int column) {
		return ((Association)displayRights.get(row)).value;
	}
	/**
	 * Edits are discarded, matching isCellEditable, which always returns false.
	 */
	public void setValueAt(Object value, int row, int column) {
	}
	public String getColumnName(int column) {
		return columnName;
	}

	public void removeTableModelListener(TableModelListener l) {
	}
}
