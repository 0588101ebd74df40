/*
 * Table model for the user rights grid, with one row per getDisplayRights entry and one column per
 * bank number. Every cell holds its own UserRightsTableCellPane, created once in the constructor.
 * getColumnClass reports that class, so a JTable uses the default renderer set for it, and that
 * renderer fills each pane for the selected user. A cell is editable only for an enabled right,
 * only in the '999' column for a configuration right, and only for a user with an administrator
 * right for that bank.
 */
package de.norrolio.adminclient.useradmin.gui.models;

import de.norrolio.adminclient.useradmin.gui.UserAdmin;
import de.norrolio.adminclient.useradmin.gui.UserRightsTableCellPane;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.utils.Association;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class UserRightsTableModel implements TableModel {

	protected UserAdmin userAdmin = null;
	protected Object data[][] = null;

	public UserRightsTableModel(UserAdmin userAdmin){
		super();

		this.userAdmin = userAdmin;

		data = new Object[this.userAdmin.getDisplayRights().size()][this.userAdmin.getBNOs().size()];

		for(int row = 0; row < this.userAdmin.getDisplayRights().size(); row++)
			for(int col = 0; col < this.userAdmin.getBNOs().size(); col++)
				if(col == 0 && ((String)this.userAdmin.getBNOs().get(0)).equalsIgnoreCase("999"))
					data[row][col] = new UserRightsTableCellPane(true, this.userAdmin);
				else
					data[row][col] = new UserRightsTableCellPane(this.userAdmin);
	}
	public int getColumnCount() {
		return userAdmin.getBNOs().size();
	}
	public void addTableModelListener(TableModelListener l) {
	}
	public int getRowCount() {
		return userAdmin.getDisplayRights().size();
	}
	public boolean isCellEditable(int row, int column) {
		SP_User loggedInUser = userAdmin.workspace.getCurrentUser();
		SB_Right sb_right = (SB_Right)((Association)userAdmin.getDisplayRights().get(row)).key;

		String bno = (String)userAdmin.getBNOs().get(column);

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
		return UserRightsTableCellPane.class;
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
		// The '999' column is headed by the text stored under the property UserAdmin.BankNO.All
		// instead of the raw number.
		if(bno.equalsIgnoreCase("999"))
			bno = (String)userAdmin.workspace.ph.getProperty("UserAdmin.BankNO.All", null);
		return bno;
	}
}
