package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Sets one access value for a whole group of rights at once, for the selected user or group in
 * UserAdmin.
 */
public class QuickAccessPanel extends JPanel implements ActionListener
{

  // this defines may allow to reference the either the user or group usage of this panel
  public enum PANEL
  {
    USER, GROUP
  };

  /**
   * ******************************************************************************
   * * * protected members * *
   * ****************************************************************************
   */
  protected UserAdmin userAdmin = null;

  // this is signPLUS workspace to access various utility methods
  protected Admin_Workspace workspace = null;

  protected JButton btnOk = null;

  protected JComboBox cbBno = null;
  protected JComboBox cbRightsGroup = null;
  protected JComboBox cbAccess = null;

  protected Vector accessTypes = null;
  /**
   * Lazily built label lists; the access list order matches the Unspecified/Allow/Deny codes '0',
   * '1', '2'.
   */
  protected Vector rightGroups = null;

  // this flag tracks the enabled state of the panel components
  protected boolean uiEnabled = true;

  // this attribute identifies the used panel (user or group)
  protected PANEL panel = PANEL.USER;

  /**
   * ******************************************************************************
   * * * public methods * *
   * ****************************************************************************
   */

  /**
   * This constructor adds the rights group information to user and group only.
   *
   * @param userAdmin - the parent related to the quick access panel
   * @param workspace - signPLUS admin workspace
   * @param panel USER ir GROUP
   */
  public QuickAccessPanel(UserAdmin userAdmin, Admin_Workspace workspace, PANEL panel)
  {
    this.userAdmin = userAdmin;
    this.workspace = workspace;
    this.panel = panel;

    initialize();
  }

  /**
   * ******************************************************************************
   * * * protected methods * *
   * ****************************************************************************
   */
  protected void initialize()
  {
    // set border and title
    String titlePropertyName = "UserAdmin." + "QuickAccess" + ".Border.User" + ".Title";

    if (panel == PANEL.GROUP)
    {
      titlePropertyName = "UserAdmin." + "QuickAccess" + ".Border.Group" + ".Title";
    }

    setBorder(BorderFactory.createTitledBorder((String) workspace.ph.getProperty(titlePropertyName, null)));

    // initialize gridbag layout
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gridbag);

    // add member components
    // ---------------------------------
    // add label for bank numbers
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(2, 5, 5, 2); // top, left, bottom, right

    JLabel label1 = new JLabel((String) workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".Bno.Label", null));
    gridbag.setConstraints(label1, gbc);
    add(label1);

    // add combobox for bank numbers
    gbc.gridx += 1;
    gbc.insets = new Insets(2, 2, 5, 8);
    // getCbBno() builds the box on its first call, so both calls here act on the same component.
    gridbag.setConstraints(getCbBno(), gbc);
    add(getCbBno());

    // add label for rights group
    gbc.gridx += 1;
    gbc.insets = new Insets(2, 5, 5, 2);

    JLabel label2 = new JLabel((String) workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.Label", null));
    gridbag.setConstraints(label2, gbc);
    add(label2);

    // add combo box for rights group selection
    gbc.gridx += 1;
    gbc.insets = new Insets(2, 2, 5, 8);
    gridbag.setConstraints(getCbRightsGroup(), gbc);
    add(getCbRightsGroup());

    // add label for access
    gbc.gridx += 1;
    gbc.insets = new Insets(2, 5, 5, 2);

    JLabel label3 = new JLabel((String) workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".Access.Label", null));
    gridbag.setConstraints(label3, gbc);
    add(label3);

    // add combobox for access types
    gbc.gridx += 1;
    gbc.insets = new Insets(2, 2, 5, 8);
    gridbag.setConstraints(getCbAccess(), gbc);
    add(getCbAccess());

    gbc.gridx += 1;
    gbc.insets = new Insets(2, 8, 6, 1);
    // Only the last cell takes the extra space, which keeps the other controls packed to the left.
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    // add ok button
    gridbag.setConstraints(getBtnOK(), gbc);
    add(getBtnOK());
  }

  protected JComboBox getCbBno()
  {
    if (cbBno == null)
    {
      // add combobox for bank numbers
      cbBno = new JComboBox();

      // The combo model wraps the workspace vector directly, so changes to that vector may show up
      // in the box.
      Vector bnos = workspace.getBankNumbers();
      DefaultComboBoxModel comboModel = new DefaultComboBoxModel(bnos);

      cbBno.setModel(comboModel);
    }

    return cbBno;
  }

  protected JComboBox getCbRightsGroup()
  {
    if (cbRightsGroup == null)
    {
      cbRightsGroup = new JComboBox();
      cbRightsGroup.setModel(new DefaultComboBoxModel(getRightGroups()));

      cbRightsGroup.addActionListener(this);
    }

    return cbRightsGroup;
  }

  protected JComboBox getCbAccess()
  {
    if (cbAccess == null)
    {
      cbAccess = new JComboBox();
      cbAccess.setModel(new DefaultComboBoxModel(getAccessTypes()));
    }

    return cbAccess;
  }

  protected JButton getBtnOK()
  {
    if (btnOk == null)
    {
      // add ok button
      btnOk = new JButton((String) workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".Button.OK.Label", null));

      btnOk.addActionListener(this);
    }

    return btnOk;
  }

  // this method list to actions to either quick access button or quick access right group combobox
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // in case the ok button has been pressed
    if (e.getSource() == getBtnOK())
    {
      String bno = (String) getCbBno().getSelectedItem();

      // Access is chosen by comparing the selected label with the resource texts; anything else
      // keeps '0' (unspecified).
      char access = '0';

      if (((String) getCbAccess().getSelectedItem()).equals(workspace.ph.getProperty("UserAdmin.Access.Allow", null)))
      {
        access = '1';
      }
      else if (((String) getCbAccess().getSelectedItem()).equals(workspace.ph.getProperty("UserAdmin.Access.Deny", null)))
      {
        access = '2';
      }
      List rights = new ArrayList();

      boolean applySignBaseRights = true;
      boolean applySignCheckRights = true;
      // The "All" label, or any label not matched below, leaves all three flags set.
      boolean applyConfigurationRights = true;

      if (((String) getCbRightsGroup().getSelectedItem())
          .equals(workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.SignBase.Label", null)))
      {
        applyConfigurationRights = false;
        applySignCheckRights = false;
      }
      else if (((String) getCbRightsGroup().getSelectedItem())
          .equals(workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.SignCheck.Label", null)))
      {
        applySignBaseRights = false;
        applyConfigurationRights = false;
      }
      else if (((String) getCbRightsGroup().getSelectedItem())
          .equals(workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.Configuration.Label", null)))
      {
        applySignBaseRights = false;
        applySignCheckRights = false;
      }

      // The configuration flag is never used to collect rights: only the SignBase and SignCheck
      // lists are added here, so picking the Configuration group yields an empty list.
      if (applySignBaseRights)
      {
        rights.addAll(userAdmin.getSBDisplayRights());
      }

      if (applySignCheckRights)
      {
        rights.addAll(userAdmin.getSCDisplayRights());
        rights.addAll(userAdmin.getSCCompatibilityDisplayRights());
        rights.addAll(userAdmin.getDynamicRights());
      }

      boolean setForUser = false;

      // Nothing happens when no list entry is selected; the dirty flag and display refresh are
      // then skipped too.
      if (panel == PANEL.USER && !userAdmin.userList.isSelectionEmpty())
      {
        // The element is taken at userAdmin.selectedUserIndex, not from the list selection, so
        // both must agree.
        processSetUserAccessRight((SP_User) userAdmin.userListModel.getElementAt(userAdmin.selectedUserIndex), rights, bno,
            access, userAdmin.getAllGroups());
        setForUser = true;
      }
      else if (panel == PANEL.GROUP && !userAdmin.groupList.isSelectionEmpty())
      {
        processSetGroupAccessRight((SB_UserGroup) userAdmin.groupListModel.getElementAt(userAdmin.selectedGroupIndex), rights,
            bno, access);
        // Despite its name, setForUser is also set for groups; it only means some subject was
        // changed.
        setForUser = true;

      }

      // checks if the selection item has been related to a user or group anyway
      if (setForUser)
      {
        // update rights display
        userAdmin.dirty = true;
        userAdmin.updateVisualComponents();
      }
    }
    else if (e.getSource() == getCbRightsGroup())
    {
      updateVisualComponents();
    }
  }

  protected void processSetUserAccessRight(SP_User selectedUser, List rights, String bno, char access, List groups)
  {
    // process rights
    for (int i = 0; i < rights.size(); i++)
    {
      // Each list entry must be an Association whose key is an SB_Right; anything else throws
      // ClassCastException.
      SB_Right rightToEdit = (SB_Right) ((Association) rights.get(i)).key;

      if (rightToEdit.isEnabled())
      {
        String bnoToUse = bno;

        // configuration rights are configurable only at bank number 999
        if (rightToEdit.isConfigurationRight())
        {
          // Configuration rights always go to bank number "999", whatever bank number is selected.
          bnoToUse = "999";
        }

        Globals.getTraceLog().println(
            4,
            "QuickAccessPanel.processSetUserAccessRight() - set user access: user=" + selectedUser.getUserId() + ", right="
                + rightToEdit.getRightId() + ", bno=" + bnoToUse + ", access=" + access);

        // assigns only the right access to the user
        selectedUser.setAccess(rightToEdit, bnoToUse, access, userAdmin.getAllGroups());
      }
      else
      {
        Globals.getTraceLog().println(4,
            "QuickAccessPanel.processSetUserAccessRight() - ignoring disabled right:" + rightToEdit.getRightId());
      }
    }

    // update rights display
    userAdmin.updateUserRightsDisplay();
  }

  protected void processSetGroupAccessRight(SB_UserGroup selectedGroup, List rights, String bno, char access)
  {
    for (int i = 0; i < rights.size(); i++)
    {
      SB_Right rightToEdit = (SB_Right) ((Association) rights.get(i)).key;

      if (rightToEdit.isEnabled())
      {
        String bnoToUse = bno;

        // configuration rights are configurable only at bank number 999
        if (rightToEdit.isConfigurationRight())
        {
          bnoToUse = "999";
        }

        Globals.getTraceLog().println(
            4,
            "QuickAccessPanel.processSetGroupAccessRight() - set group access: group=" + selectedGroup.getGroupId()
                + ", right=" + rightToEdit.getRightId() + ", bno=" + bnoToUse + ", access=" + access);

        selectedGroup.setAccess(rightToEdit, bnoToUse, access);

        // needed due to synchronization of user inherited rights in the members of the group
        userAdmin.updateGroupUsersEffectiveRights(selectedGroup, bnoToUse, rightToEdit);
      }
      else
      {
        Globals.getTraceLog().println(4,
            "QuickAccessPanel.processSetGroupAccessRight() - ignoring disabled right:" + rightToEdit.getRightId());
      }

    }

    // update rights display
    userAdmin.updateGroupRightsDisplay();
  }

  protected Vector getAccessTypes()
  {
    if (accessTypes == null)
    {
      accessTypes = new Vector();

      accessTypes.add(workspace.ph.getProperty("UserAdmin.Access.Unspecified", null));
      accessTypes.add(workspace.ph.getProperty("UserAdmin.Access.Allow", null));
      accessTypes.add(workspace.ph.getProperty("UserAdmin.Access.Deny", null));
    }

    return accessTypes;
  }

  protected Vector getRightGroups()
  {
    if (rightGroups == null)
    {
      rightGroups = new Vector();

      // "All" is always the first entry; SignBase and SignCheck appear only when they have rights
      // to show, and Configuration is never added here.
      rightGroups.add(workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.All.Label", null));

      // only adds the signBase rights in case at least one of them is displayed
      if (!userAdmin.getSBDisplayRights().isEmpty())
      {
        rightGroups.add(workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.SignBase.Label", null));
      }

      // only adds the signCheck rights in case at least one of them is displayed
      if (!userAdmin.getSCDisplayRights().isEmpty() || !userAdmin.getSCCompatibilityDisplayRights().isEmpty()
          || !userAdmin.getDynamicRights().isEmpty())
      {
        rightGroups.add(workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.SignCheck.Label", null));
      }
    }

    return rightGroups;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // Only the flag is stored; super.setEnabled() is not called, so the panel's own enabled state
    // stays unchanged.
    uiEnabled = enabled;

    updateVisualComponents();
  }

  public void updateVisualComponents()
  {
    getCbBno().setEnabled(uiEnabled);
    getCbRightsGroup().setEnabled(uiEnabled);
    getCbAccess().setEnabled(uiEnabled);
    getBtnOK().setEnabled(uiEnabled);

    // in case the configuration rights have been selected the bank number becomes fixed (999),
    // therefore the combo box bnos can be disabled.
    if (((String) getCbRightsGroup().getSelectedItem())
        .equals(workspace.ph.getProperty("UserAdmin." + "QuickAccess" + ".RightsGroup.Configuration.Label", null)))
    {
      getCbBno().setEnabled(false);
    }
  }

}
