/*
 * Renders one cell of the user rights grid. Each cell value is itself a pane of this class, stored
 * by the table model, and the renderer fills the pane it receives rather than itself: the row
 * picks the right from userAdmin.displayRights, the column picks the bank number from
 * userAdmin.bnos, and the selected user supplies the edit text and an effective-access icon.
 */
package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

 //
 // Rights Table Cell JPanel
 //
public class UserRightsTableCellPane extends JPanel implements TableCellRenderer{

	private JPanel left = null;
	private JPanel right = null;

	private JLabel editAccess = null;
	private JLabel effectiveAccess = null;
	private UserAdmin userAdmin = null;

	// Cell with only the edit label and no effective-access icon
	public UserRightsTableCellPane(boolean allBanks, UserAdmin userAdmin){
		super();

		this.userAdmin = userAdmin;

		// A 1x1 grid makes the edit label's panel fill the whole cell; effectiveAccess is left
		// null here, and setEffectiveLabel checks for that and does nothing.
		this.setLayout(new GridLayout(1,1));
		this.setBorder(BorderFactory.createEtchedBorder());
		left = new JPanel(new BorderLayout());
		editAccess = new JLabel();

		left.add(editAccess, BorderLayout.CENTER);
		left.setMinimumSize(new Dimension(70,20));

		left.setBackground(Color.WHITE);

		this.add(left);
	}

	/**
	 * Two-part cell with the edit label on the west and the effective-access icon label on the
	 * east, both on white panels.
	 */
	public UserRightsTableCellPane(UserAdmin userAdmin){
		super();

		this.userAdmin = userAdmin;

		this.setLayout(new BorderLayout());

		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createEtchedBorder());

		left = new JPanel(new BorderLayout());
		editAccess = new JLabel();

		left.add(editAccess, BorderLayout.CENTER);
		left.setMinimumSize(new Dimension(70,20));

		left.setBackground(Color.WHITE);

		effectiveAccess = new JLabel();
		right = new JPanel(new BorderLayout());
		right.setBackground(Color.WHITE);

		right.add(effectiveAccess, BorderLayout.WEST);

		this.add(left, BorderLayout.WEST);
		this.add(right, BorderLayout.EAST);
	}

	public void setEditLabel(char access){
		editAccess.setText(userAdmin.getAccessText(access, false));
	}

	/**
	 * Picks one of four icons from two inputs: '1' means allow, any other char means deny, and
	 * group selects the group variant. For example, ('1', true) gives the AllowGroup icon and
	 * ('0', false) gives the Deny icon.
	 */
	public void setEffectiveLabel(char char_effectiveAccess, boolean group){
		if(effectiveAccess == null)
			return;

		if(char_effectiveAccess == '1'){
			if(group)
				effectiveAccess.setIcon((ImageIcon)userAdmin.workspace.ph.getProperty("UserAdmin.EffectiveAccess.AllowGroup.Icon", 11, null));
			else
				effectiveAccess.setIcon((ImageIcon)userAdmin.workspace.ph.getProperty("UserAdmin.EffectiveAccess.Allow.Icon", 11, null));
		}else{
			if(group)
				effectiveAccess.setIcon((ImageIcon)userAdmin.workspace.ph.getProperty("UserAdmin.EffectiveAccess.DenyGroup.Icon", 11, null));
			else
				effectiveAccess.setIcon((ImageIcon)userAdmin.workspace.ph.getProperty("UserAdmin.EffectiveAccess.Deny.Icon", 11, null));
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
 		if(value instanceof UserRightsTableCellPane){
			UserRightsTableCellPane cell = (UserRightsTableCellPane)value;
			// Nothing is filled in while no user is selected or the user list is empty, so the
			// pane is returned showing whatever it last held.
			if(userAdmin.selectedUserIndex != -1 && userAdmin.userListModel.getSize() > 0){

				SP_User selectedUser = (SP_User)userAdmin.userListModel.getElementAt(userAdmin.selectedUserIndex);

				SB_Right sb_right = (SB_Right)((Association)userAdmin.displayRights.get(row)).key;
				String bno = (String)userAdmin.bnos.get(column);

				cell.setEditLabel(selectedUser.getAccess(sb_right.getRightId(), bno));
				SP_User.EffectiveRight right = selectedUser.getEffectiveRight(sb_right.getRightId(), bno);
				// Stays false when the user has no effective-right entry for this right and bank,
				// so the icon falls back to the non-group variant.
				boolean groupRight = false;
				if(right != null)
					groupRight = right.isInherited();

				// The '999' column never gets an effective-access icon.
				if(!bno.equalsIgnoreCase("999"))
					cell.setEffectiveLabel(selectedUser.getEffectiveAccess(sb_right.getRightId(), bno), groupRight);
			}
			return cell;
		} else if(value instanceof String){
			Globals.getTraceLog().println(2, "UserAdmin - getTableCellRendererComponent() - invalid value !");
		}else{
			Globals.getTraceLog().println(2, "UserAdmin - getTableCellRendererComponent() - invalid value !");
		}
		return null;
	}
}
