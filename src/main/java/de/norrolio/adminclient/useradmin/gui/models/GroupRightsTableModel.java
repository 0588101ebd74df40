/*
 * Table model for the group rights grid, with one row per entry in getGroupDisplayRights and one
 * column per bank number from getBNOs. Cell values live in an array that is sized and filled with
 * empty strings at construction, while the row and column counts are read live from UserAdmin.
 * Whether a cell is editable depends on the right's flags and on the logged-in user's
 * administrator rights.
 */
package de.norrolio.adminclient.useradmin.gui.models;

import de.norrolio.adminclient.useradmin.gui.UserAdmin;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.utils.Association;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class GroupRightsTableModel implements TableModel {

	protected Object data[][] = null;
	protected UserAdmin userAdmin = null;

	public GroupRightsTableModel(UserAdmin userAdmin){
		super();
		this.userAdmin = userAdmin;

		data = new Object[this.userAdmin.getGroupDisplayRights().size()][this.userAdmin.getBNOs().size()];

		for(int row = 0; row < this.userAdmin.getGroupDisplayRights().size(); row++)

			for(int col = 0; col < this.userAdmin.getBNOs().size(); col++)
				data[row][col] = "";
	}
	public int getColumnCount() {
		return userAdmin.getBNOs().size();
	}
	public void addTableModelListener(TableModelListener l) {
	}
	public int getRowCount() {
		return userAdmin.getGroupDisplayRights().size();
	}
	public boolean isCellEditable(int row, int column) {
		SP_User loggedInUser = userAdmin.workspace.getCurrentUser();
		SB_Right sb_right = (SB_Right)((Association)userAdmin.getGroupDisplayRights().get(row)).key;
		String bno = (String)userAdmin.getBNOs().get(column);

		// Checks run in order: a disabled right is never editable, and a configuration right is
		// editable only in the '999' column, so column '123' returns false even for an
		// administrator. Otherwise either administrator right for that bank number makes the cell
		// editable.
		if(!sb_right.isEnabled())
			return false;

		if(sb_right.isConfigurationRight() && !bno.equalsIgnoreCase("999"))
			return false;

		if(loggedInUser.hasEffectiveRight("SB_Administrator", bno) ||
			loggedInUser.hasEffectiveRight("SC_Administrator", bno))
			return true;
		return false;
	}
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
	public void removeTableModelListener(TableModelListener l) {
	}
	public Object getValueAt(int row, int col){
		return data[row][col];
	}
	public void setValueAt(Object value, int row, int col){
		data[row][col] = value;
	}
	public String getColumnName(int column){
		String bno = (String)userAdmin.getBNOs().get(column);
		if(bno.equalsIgnoreCase("999"))
			bno = (String)userAdmin.workspace.ph.getProperty("UserAdmin.BankNO.All", null);
		return bno;
	}

}
