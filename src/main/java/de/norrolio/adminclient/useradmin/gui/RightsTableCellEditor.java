/*
 * Edits cells of a rights table in which each row is a right and each column is a BNO, working
 * either on the selected user (user mode) or the selected group (group mode). Each time editing
 * starts, a new combo box offering three property-defined access texts is handed to the table.
 * Picking an entry stops editing, turns the index into an access character, and writes it to the
 * user or group. It then applies the right's configured dependency lists, repaints, and marks the
 * UserAdmin dirty. Selection indices, display-right lists, BNO columns, models and resources are
 * all read from the shared UserAdmin.
 */
package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class RightsTableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
  /**
   * Fixed at construction; decides which UserAdmin lists, models and dependency helpers every
   * later call uses.
   */
  private boolean userMode=true;
  /**
   * Group-mode cell value captured when editing begins and handed back unchanged by
   * getCellEditorValue.
   */
  private String currentString=null;
  /**
   * User-mode cell pane; if a later edit passes something else, this keeps the previous pane
   * because the mismatch is only logged.
   */
  private UserRightsTableCellPane currentPanel=null;
  /**
   * Supplies the selection indices, list and table models, resources and property texts.
   */
  private UserAdmin userAdmin=null;

  /**
   *  Constructor for the RightsTableCellEditor object
   *
   * @param userMode indicates whether the editor should be used in user mode, otherwise it is a group mode
   * @param userAdmin the main object
   */
  public RightsTableCellEditor(boolean userMode, UserAdmin userAdmin)
  {
    this.userAdmin=userAdmin;
    this.userMode=userMode;
  }

  /**
   *  Returns a represented value of the edit component
   *
   * @return the panel in user mode, otherwise the string
   */
  public Object getCellEditorValue()
  {
    // Returns the value captured at edit start, not the combo choice; the real change is written
    // by actionPerformed directly to the pane or the model.
    if (userMode)
    {
      return currentPanel;
    }
    else
    {
      return currentString;
    }
  }

  /**
   *  Gets the tableCellEditorComponent attribute of the RightsTableCellEditor
   *  object
   *
   * @param table the table
   * @param value   the panel (user mode) or the string (group mode) to store
   * @param isSelected The isSelected value
   * @param row the row of the edited cell
   * @param column the column of the edited cell
   * @return The tableCellEditorComponent value
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    if (userMode)
    {
      // A non-pane value is only traced at level 2 and editing still proceeds.
      if (value instanceof UserRightsTableCellPane)
      {
        this.currentPanel=(UserRightsTableCellPane)value;
      }
      else
      {
        Globals.getTraceLog().println(2, "RightsTableCellEditor.getTableCellEditorComponent() - value parameter contains an unexpected class in userMode: expected=UserRightsTableCellPane, received=" + ((value != null) ? value.getClass().getName() + ":" + value.toString() : "null"));
      }
    }
    else
    {
      // A non-String value makes this cast throw ClassCastException.
      this.currentString=(String)value;
    }

    // The order of these three texts matters: combo index 0, 1 and 2 map to access '0', '1' and
    // '2' in getAccessByIndex.
    String unspecifiedSt=userAdmin.workspace.ph.getProperty("UserAdmin.Access.Unspecified", null);
    String allowSt=userAdmin.workspace.ph.getProperty("UserAdmin.Access.Allow", null);
    String denySt=userAdmin.workspace.ph.getProperty("UserAdmin.Access.Deny", null);

    // The combo carries its row and column so actionPerformed can locate the edited cell from the
    // event source alone.
    CellJComboBox combo=new CellJComboBox(row, column, new String[]{unspecifiedSt, allowSt, denySt});
    // A fresh combo is built per edit, so this editor is registered exactly once on each combo.
    combo.addActionListener(this);
    return combo;
  }

  /**
   *  Gets called, when the user changes the right
   *
   * @param event the event
   */
  public void actionPerformed(ActionEvent event)
  {
    // The cast holds because the only place this editor registers as listener is on a
    // CellJComboBox.
    CellJComboBox combo=(CellJComboBox)event.getSource();
    // Editing is stopped first, so the JTable stores getCellEditorValue back into the model before
    // the updates below run. In group mode the later setValueAt therefore overwrites that old
    // string.
    fireEditingStopped();

    int row=combo.getRow();
    int column=combo.getColumn();
    // For example, choosing the third entry gives index 2 and access '2'.
    char access=this.getAccessByIndex(combo.getSelectedIndex());

    if (userMode)
    {
      // The row selects the right from the display rights and the column selects the BNO, both in
      // the order the user table shows them.
      SP_User user=(SP_User)userAdmin.getUserListModel().getElementAt(userAdmin.selectedUserIndex);
      SB_Right currentRight=(SB_Right)((Association)this.userAdmin.getDisplayRights().get(row)).key;
      String bno=(String)this.userAdmin.getBNOs().get(column);

      // apply the change
      this.applyNewRight(user, bno, access, row, column);
      // check and apply depending rights
      updateDependingUserRights(user, currentRight, bno);

      // Now repaint the table
      userAdmin.getUserRightTable().repaint();
    }
    else
    {
      // Group counterpart: the selected group, the row's right from the group display rights, and
      // the column's BNO.
      SB_UserGroup selectedUserGroup=(SB_UserGroup)userAdmin.getGroupListModel().getElementAt(userAdmin.selectedGroupIndex);
      SB_Right currentRight=(SB_Right)((Association)this.userAdmin.getGroupDisplayRights().get(row)).key;
      String bno=(String)this.userAdmin.getBNOs().get(column);

      // set the new value
      selectedUserGroup.setAccess(currentRight, bno, access);

      // informs all users of the group

      userAdmin.updateGroupUsersEffectiveRights(selectedUserGroup, bno, currentRight);
      // Replaces the string the table just stored on stopping with the text for the new access.
      userAdmin.getGroupRightsModel().setValueAt(userAdmin.getAccessText(access, false), row, column);
      // check and apply depending rights
      updateDependingGroupRights(selectedUserGroup, currentRight, bno);

      // Now repaint the table
      userAdmin.getGroupRightTable().repaint();
    }

    // Runs for both modes after all direct and dependent changes are done.
    userAdmin.dirty=true;
    userAdmin.updateVisualComponents();
  }

  // maps the combo box index to the access character: 1 = '1' (allow), 2 = '2' (deny), otherwise '0'
  private char getAccessByIndex(int index)
  {
    // Holds the character code as an int and narrows it back on return; any index other than 1 or
    // 2, including -1 for no selection, gives '0'.
    int access;
    if (index == 1)
    {
      access='1';
    }
    else if (index == 2)
    {
      access='2';
    }
    else
    {
      access='0';
    }
    return (char)access;
  }

  /**
   *  Set a Right for a User
   *
   * @param afterChangeUser the user
   * @param bno the BNO
   * @param access the access right
   * @param row the row
   * @param column the column
   */
  private void applyNewRight(SP_User afterChangeUser, String bno, char access, int row, int column)
  {
    // The right is looked up again from the row, so dependent rights found by id reuse this same
    // path; disabled rights are left untouched without notice.
    SB_Right right=(SB_Right)((Association)userAdmin.getDisplayRights().get(row)).key;
    // check if the right is enabled
    if (right.isEnabled())
    {
      // The group list is passed along with the user's own setting.
      afterChangeUser.setAccess(right, bno, access, userAdmin.getGroups());

      // The model's cell value is the pane itself, so relabeling it changes what the table paints
      // at the next repaint.
      UserRightsTableCellPane accessButton=(UserRightsTableCellPane)userAdmin.getUserRightsModel().getValueAt(row, column);
      // The edit label shows the stored access as read back from the user after setting it.
      accessButton.setEditLabel(afterChangeUser.getAccess(right.getRightId(), bno));
      // Check if the right is inherited from the group level and use the effective label
      SP_User.EffectiveRight er=afterChangeUser.getEffectiveRight(right.getRightId(), bno);
      // Stays false when the user has no effective-right entry for this right and BNO.
      boolean isInherited=false;
      if (er != null)
      {
        isInherited=er.isInherited();
      }
      // For BNO "999" (compared case-insensitively) only the edit label is refreshed, not the
      // effective label.
      if (!bno.equalsIgnoreCase("999"))
      {
        accessButton.setEffectiveLabel(afterChangeUser.getEffectiveAccess(right.getRightId(), bno), isInherited);
      }
    }
  }

  /**
   * For each right id, finds its row in the user display rights and applies the access in the
   * column of bno. Ids not shown (row -1) are skipped, and a null or empty array does nothing.
   * Dependencies are applied one level deep only, since applyNewRight does not look up further
   * dependency lists.
   */
  private void setDependentUserRights(SP_User selectedUser, String[] dependentRights, char access, String bno)
  {
    if (dependentRights != null && dependentRights.length > 0)
    {
      for (int i=0; i < dependentRights.length; i++)
      {
        int row=getRowPosition(dependentRights[i]);
        if (row != -1)
        {
          applyNewRight(selectedUser, bno, access, row, getColumnPosition(bno));
        }
      }
    }
  }

  /**
   * Reads the right's stored access after the change: '1' selects the Checked lists, '2' the
   * Unchecked lists, and anything else, such as '0', applies no dependencies. On lists set '1' and
   * Off lists set '2'. For dynamic rights the global lists run first and the right-specific ones
   * after, so the latter win on overlap. Example: right id X at '1' reads resource key
   * "X.CheckedDependencyOn.List".
   */
  private void updateDependingUserRights(SP_User selectedUser, SB_Right currentRight, String bno)
  {
    String[] checkedDependencies=null;
    String[] checkedDependenciesOff=null;
    String[] uncheckedDependencies=null;
    String[] uncheckedDependenciesOff=null;
    char access=selectedUser.getAccess(currentRight.getRightId(), bno);
    if (access == '1')
    {
      if (currentRight.isDynamicRight())
      {
        checkedDependencies=(String[])userAdmin.resources.get("Dynamic.Global.CheckedDependencyOn.List");
        checkedDependenciesOff=(String[])userAdmin.resources.get("Dynamic.Global.CheckedDependencyOff.List");
        setDependentUserRights(selectedUser, checkedDependencies, '1', bno);
        setDependentUserRights(selectedUser, checkedDependenciesOff, '2', bno);
      }
      checkedDependencies=(String[])userAdmin.resources.get(currentRight.getRightId() + ".CheckedDependencyOn.List");
      checkedDependenciesOff=(String[])userAdmin.resources.get(currentRight.getRightId() + ".CheckedDependencyOff.List");
      setDependentUserRights(selectedUser, checkedDependencies, '1', bno);
      setDependentUserRights(selectedUser, checkedDependenciesOff, '2', bno);
    }
    else if (access == '2')
    {
      if (currentRight.isDynamicRight())
      {
        uncheckedDependencies=(String[])userAdmin.resources.get("Dynamic.Global.UncheckedDependencyOn.List");
        uncheckedDependenciesOff=(String[])userAdmin.resources.get("Dynamic.Global.UncheckedDependencyOff.List");
        setDependentUserRights(selectedUser, uncheckedDependencies, '1', bno);
        setDependentUserRights(selectedUser, uncheckedDependenciesOff, '2', bno);
      }
      uncheckedDependencies=(String[])userAdmin.resources.get(currentRight.getRightId() + ".UncheckedDependencyOn.List");
      uncheckedDependenciesOff=(String[])userAdmin.resources.get(currentRight.getRightId() + ".UncheckedDependencyOff.List");
      setDependentUserRights(selectedUser, uncheckedDependencies, '1', bno);
      setDependentUserRights(selectedUser, uncheckedDependenciesOff, '2', bno);
    }
  }

  /**
   * Group analog of setDependentUserRights. For each enabled right found, it sets group access,
   * rewrites the cell text and pushes the change to the group's users; unknown ids and disabled
   * rights are skipped.
   */
  private void setDependentGroupRights(SB_UserGroup selectedUserGroup, String[] dependentRights, char access, String bno)
  {
    if (dependentRights != null && dependentRights.length > 0)
    {
      for (int i=0; i < dependentRights.length; i++)
      {
        int row=getGroupRowPosition(dependentRights[i]);
        if (row != -1)
        {
          SB_Right right=(SB_Right)((Association)userAdmin.getGroupDisplayRights().get(row)).key;
          if (right.isEnabled())
          {
            selectedUserGroup.setAccess(right, bno, access);
            userAdmin.getGroupRightsModel().setValueAt(userAdmin.getAccessText(access, false), row, getColumnPosition(bno));
            userAdmin.updateGroupUsersEffectiveRights(selectedUserGroup, bno, right);
          }
        }
      }
    }
  }

  /**
   * Same key scheme and ordering as updateDependingUserRights, applied to the group and the group
   * table.
   */
  private void updateDependingGroupRights(SB_UserGroup selectedUserGroup, SB_Right currentRight, String bno)
  {
    String[] checkedDependencies=null;
    String[] checkedDependenciesOff=null;
    String[] uncheckedDependencies=null;
    String[] uncheckedDependenciesOff=null;
    char access=selectedUserGroup.getAccess(currentRight.getRightId(), bno);
    if (access == '1')
    {
      if (currentRight.isDynamicRight())
      {
        checkedDependencies=(String[])userAdmin.resources.get("Dynamic.Global.CheckedDependencyOn.List");
        checkedDependenciesOff=(String[])userAdmin.resources.get("Dynamic.Global.CheckedDependencyOff.List");
        setDependentGroupRights(selectedUserGroup, checkedDependencies, '1', bno);
        setDependentGroupRights(selectedUserGroup, checkedDependenciesOff, '2', bno);
      }
      checkedDependencies=(String[])userAdmin.resources.get(currentRight.getRightId() + ".CheckedDependencyOn.List");
      checkedDependenciesOff=(String[])userAdmin.resources.get(currentRight.getRightId() + ".CheckedDependencyOff.List");
      setDependentGroupRights(selectedUserGroup, checkedDependencies, '1', bno);
      setDependentGroupRights(selectedUserGroup, checkedDependenciesOff, '2', bno);
    }
    else if (access == '2')
    {
      if (currentRight.isDynamicRight())
      {
        uncheckedDependencies=(String[])userAdmin.resources.get("Dynamic.Global.UncheckedDependencyOn.List");
        uncheckedDependenciesOff=(String[])userAdmin.resources.get("Dynamic.Global.UncheckedDependencyOff.List");
        setDependentGroupRights(selectedUserGroup, uncheckedDependencies, '1', bno);
        setDependentGroupRights(selectedUserGroup, uncheckedDependenciesOff, '2', bno);
      }
      uncheckedDependencies=(String[])userAdmin.resources.get(currentRight.getRightId() + ".UncheckedDependencyOn.List");
      uncheckedDependenciesOff=(String[])userAdmin.resources.get(currentRight.getRightId() + ".UncheckedDependencyOff.List");
      setDependentGroupRights(selectedUserGroup, uncheckedDependencies, '1', bno);
      setDependentGroupRights(selectedUserGroup, uncheckedDependenciesOff, '2', bno);
    }
  }

  /**
   *  get the row position for a specified rightId
   *
   * @param rightID the rightId
   * @return The rowPosition
   */
  private int getGroupRowPosition(String rightID)
  {
    // Linear, case-insensitive search returning the first matching row, or -1 when the id is not
    // displayed.
    int row=-1;
    for (int i=0; i < this.userAdmin.getGroupDisplayRights().size(); i++)
    {
      if (((SB_Right)((Association)this.userAdmin.getGroupDisplayRights().get(i)).key).getRightId().equalsIgnoreCase(rightID))
      {
        row=i;
        break;
      }
    }
    return row;
  }

  /**
   *  get the row position for a specified rightId
   *
   * @param rightID the rightId
   * @return The rowPosition
   */
  private int getRowPosition(String rightID)
  {
    int row=-1;
    for (int i=0; i < this.userAdmin.getDisplayRights().size(); i++)
    {
      if (((SB_Right)((Association)this.userAdmin.getDisplayRights().get(i)).key).getRightId().equalsIgnoreCase(rightID))
      {
        row=i;
        break;
      }
    }
    return row;
  }

  /**
   *  Gets the column position for a specified BNO
   *
   * @param bno the BNO
   * @return The columnPosition value
   */
  private int getColumnPosition(String bno)
  {
    // Returns the first case-insensitive match among the BNO columns, or -1 if the BNO is not
    // shown.
    int column=-1;
    for (int i=0; i < this.userAdmin.getBNOs().size(); i++)
    {
      if (((String)this.userAdmin.getBNOs().get(i)).equalsIgnoreCase(bno))
      {
        column=i;
        break;
      }
    }
    return column;
  }

  /**
   * Combo box that remembers the table cell it was created for, so the shared listener knows which
   * right and BNO changed.
   */
  private class CellJComboBox extends JComboBox
  {
    private int row=-1;
    private int column=-1;

    public CellJComboBox(int row, int column, String[] selectionAccess)
    {
      super(selectionAccess);
      this.row=row;
      this.column=column;
    }

    public int getRow()
    {
      return this.row;
    }

    public int getColumn()
    {
      return this.column;
    }
  }
}
