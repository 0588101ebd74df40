package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows one access combo box per configuration right and writes each change back to the current
 * RightSubject at bank number "999".
 */
public class ConfigurationRightsPanel extends JPanel implements ActionListener
{

  /**
   * ******************************************************************************
   * * * public member constants * *
   * ****************************************************************************
   */
  // this is the constant appended to the resource String to add some
  // additional spaces (expanding the combo box UI)
  public static final String CB_ENTRY_SUFFIX = "    ";

  /**
   * ******************************************************************************
   * * * protected members * *
   * ****************************************************************************
   */
  // this is signPLUS workspace to access various utility methods
  protected static final Admin_Workspace workspace = (Admin_Workspace) SB_Workspace.getCurrentWorkspace();

  // this is the list of configuration rights (client maintenance)
  protected Vector<String> configurationRightIds = (Vector<String>) workspace.ph.getPropertyDef(
      "Configuration.Rights", 7, "UserAdmin", new Vector<>());

  // this is the subject for which related rights are returned
  protected RightSubject rightSubject = null;

  // this is they associated action listener
  protected ActionListener actionListener = null;

  // this are the combo boxes for configuration rights
  protected Map<String, ExtendedComboBox> cbs = new HashMap<>();
  /**
   * Status icons per right, created lazily in getIcon() and filled in by
   * updateAdditionalEffectiveRightIcons().
   */
  protected Map<String, JLabel> icons = new HashMap<>();

  // this map includes the enable state of the rights
  protected Map<String, Boolean> enabledStates = new HashMap<>();

  /**
   * ******************************************************************************
   * * * public methods * *
   * ****************************************************************************
   */

  /**
   * This constructor adds the client configuration rights information to user and group only.
   *
   * @param actionListener ActionListener - related action listener
   */
  public ConfigurationRightsPanel(ActionListener actionListener)
  {
    this.actionListener = actionListener;

    setLayout(new GridBagLayout());

    // Listeners are added before drawing; both go through getCb(), which creates and caches the
    // combo boxes, so both see the same instances.
    addListeners();
    drawConfigurationRights();
  }

  public void clear()
  {
    // Combo boxes are dropped from the cache only after their listeners are removed; removing them
    // first would let removeListeners() create fresh boxes instead of detaching the old ones.
    removeAll();
    removeListeners();

    for (String rightId : configurationRightIds)
    {
      // Icons and cached enabled states are kept, so a later getIcon() returns the same label.
      cbs.remove(rightId);
    }
  }

  public void updateRightSubject(RightSubject rightSubject)
  {
    this.rightSubject = rightSubject;

    // rightSubject may be null here; the display update below then leaves the selections and only
    // disables the boxes.
    updateConfigurationRightsDisplay();
  }

  /**
   * Invoked when a drop down component of this panel is selected.
   *
   * @param e ActionEvent
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    for (String rightId : configurationRightIds)
    {
      if (e.getSource() == getCb(rightId))
      {
        // Every matching box is handled, and updateConfigurationRightsDisplay() sets the selection
        // again, which fires this listener anew; a no-op there relies on updateRights() skipping
        // unchanged access.
        char access = indexToAccess(getCb(rightId).getSelectedIndex());
        rightSubject.updateRights(rightId, access);
        updateConfigurationRightsDisplay();
      }
    }

    // update user
    actionListener.actionPerformed(new ActionEvent(this, 0, null));
  }

  public void updateConfigurationRightsDisplay()
  {
    for (String rightId : configurationRightIds)
    {
      if (rightSubject == null)
      {
        break;
      }

      // Configuration rights are read only at bank number "999", the same value updateRights()
      // writes to.
      char access = rightSubject.getAccess(rightId, "999");

      getCb(rightId).setSelectedIndex(accessToIndex(access));
    }

    updateAdditionalEffectiveRightIcons();
    // Must run after the selections are set so the enabled state is applied last, after any
    // changes made through the listener.
    checkConfigurationRightsEnabledState();
  }

  /**
   * ******************************************************************************
   * * * protected methods * *
   * ****************************************************************************
   */
  protected void addListeners()
  {
    for (String rightId : configurationRightIds)
    {
      getCb(rightId).addActionListener(this);
    }
  }

  protected void removeListeners()
  {
    try
    {
      for (String rightId : configurationRightIds)
      {
        // Each right's box is looked up through getCb(), so a right without a cached box gets a
        // new one created here rather than skipped.
        getCb(rightId).removeActionListener(this);
      }
    }
    catch (NullPointerException e)
    {
      Globals.getTraceLog().println(4, "UserAdmin.removeListeners() - an ERROR occured: ", e);
    }
  }

  protected void checkConfigurationRightsEnabledState()
  {
    // Editing is locked when no subject is selected or when it concerns the logged-in user, so
    // users cannot change their own configuration rights.
    if (rightSubject == null || rightSubject.isRelated(workspace.getCurrentUser()))
    {
      // on user deselection or if the subject relates to the current user
      for (String rightId : configurationRightIds)
      {
        getCb(rightId).setEnabled(false);
      }

      return;
    }

    for (String rightId : configurationRightIds)
    {
      getCb(rightId).setEnabled(isRightEnabled(rightId));
    }
  }

  protected boolean isRightEnabled(String rightId)
  {
    // The result is cached per right for the lifetime of the panel; changes to the server data or
    // properties afterwards are not noticed.
    if (!enabledStates.containsKey(rightId))
    {
      Vector bankNumbers = workspace.getBankNumbers();

      Boolean isEnabled = null;

      // this case does occur if the workspace resources have not been
      // forwarded from server side
      if (workspace.getCurrentUser().getEffectiveRight(rightId, (String) bankNumbers.get(bankNumbers.size() - 1)) == null)
      {
        Globals.getTraceLog().println(2, "Right ID '" + rightId
            + "' has not been received from server (Message01)!  Force disabling.");
        isEnabled = false;
      }
      else
      {
        // check if the property <rightId>.Enabled has been set to false
        String propertyName = rightId + ".Enabled";
        // The "<rightId>.Enabled" property defaults to true when it is not set.
        isEnabled = (Boolean) workspace.ph.getPropertyDef(propertyName, 0,
            "UserAdmin", Boolean.TRUE);
      }

      enabledStates.put(rightId, isEnabled);
    }

    return enabledStates.get(rightId);
  }

  protected void drawConfigurationRights()
  {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = new Insets(0, 10, 5, 5);
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 0;
    gridBagConstraints.gridy = 0;

    for (String rightId : configurationRightIds)
    {
      String propertyPrefix = "UserAdmin." + rightId;

      // only visible rights are drawn
      boolean isVisible = (Boolean) workspace.ph.getProperty(propertyPrefix + ".Visible", 0, null);

      if (isVisible)
      {
        String label = (String) workspace.ph.getProperty(propertyPrefix + ".Label", null);

        // The components are added to this panel, and each call moves to the next grid row.
        drawConfigurationRightItem(label, this, getCb(rightId), getIcon(rightId), gridBagConstraints);
      }
    }
  }

  protected void drawConfigurationRightItem(String resource, JPanel panel, ExtendedComboBox cb, JLabel iconToAdd,
      GridBagConstraints gridBagConstraints)
  {
    // initialize
    gridBagConstraints.anchor = GridBagConstraints.WEST;

    // Columns 1 to 3 hold label, box and icon; column 0 is left empty.
    gridBagConstraints.gridx = 1;

    panel.add(new JLabel(resource), gridBagConstraints);
    gridBagConstraints.gridx = 2;

    panel.add(cb, gridBagConstraints);

    if (iconToAdd != null)
    {
      gridBagConstraints.gridx = 3;

      panel.add(iconToAdd, gridBagConstraints);
    }

    // increment the row
    gridBagConstraints.gridy++;
  }

  protected ExtendedComboBox getCb(String rightId)
  {
    if (!cbs.containsKey(rightId))
    {
      // The entry order (Unspecified, Allow, Deny) is the index order used by indexToAccess() and
      // accessToIndex().
      String[] accessEntries = new String[] { workspace.ph.getProperty("UserAdmin.Access.Unspecified", null),
          workspace.ph.getProperty("UserAdmin.Access.Allow", null), workspace.ph.getProperty("UserAdmin.Access.Deny", null) };

      ExtendedComboBox cb = new ExtendedComboBox(new DefaultComboBoxModel(accessEntries));

      // added to cope with the Sun Java UI bug
      cb.setPrototypeDisplayValue(getLargestEntry(accessEntries) + CB_ENTRY_SUFFIX);

      String propertyName = rightId + ".Enabled";
      Boolean isEnabled = (Boolean) workspace.ph.getPropertyDef(propertyName, 0,
          "UserAdmin", Boolean.TRUE);
      cb.setEnabled(isEnabled);

      cbs.put(rightId, cb);
    }

    return cbs.get(rightId);
  }

  protected JLabel getIcon(String rightId)
  {

    if (!icons.containsKey(rightId))
    {
      JLabel iconToAdd = new JLabel();

      // check if the icon is visible
      iconToAdd.setVisible((Boolean) workspace.ph.getProperty("UserAdmin." + rightId + ".Visible",
          0, null));

      icons.put(rightId, iconToAdd);
    }

    return icons.get(rightId);

  }

  protected void updateAdditionalEffectiveRightIcons()
  {
    // Only a user subject yields effective rights; for a group getEffectiveRight() returns null,
    // so the icons stay as they are.
    if (rightSubject == null)
    {
      return;
    }

    for (String rightId : configurationRightIds)
    {
      SP_User.EffectiveRight effectiveRight = rightSubject.getEffectiveRight(rightId);

      if (effectiveRight != null)
      {
        // adds additional icons indicating group rights for the checked user.
        String iconProperty = "";

        if (effectiveRight.isInherited())
        {
          // Only access '1' counts as allow; any other value, such as '2', gets a deny icon.
          if (effectiveRight.getAccess() == '1')
          {
            iconProperty = "UserAdmin.EffectiveAccess.AllowGroup.Icon";
          }
          else
          {
            iconProperty = "UserAdmin.EffectiveAccess.DenyGroup.Icon";
          }
        }
        else
        {
          if (effectiveRight.getAccess() == '1')
          {
            iconProperty = "UserAdmin.EffectiveAccess.Allow.Icon";
          }
          else
          {
            iconProperty = "UserAdmin.EffectiveAccess.Deny.Icon";
          }
        }

        ImageIcon imageIcon = (ImageIcon) workspace.ph.getProperty(iconProperty, 11, null);

        getIcon(rightId).setIcon(imageIcon);
      }
    }
  }

  /**
   * maps the combobox index to the associated signbase rights access type
   *
   * @param index int
   * @return char access type
   */
  private char indexToAccess(int index)
  {
    // Index 2 and any other index fall through to 50, which is '2' (deny).
    int access = 50;

    if (index == 0)// null
    {
      access = '0';
    }
    else if (index == 1)
    {
      access = '1';
    }

    return (char) access;
  }

  /**
   * maps the signbase rights access type to the associated combobox index
   *
   * @param access char access type
   * @return int index
   */
  private int accessToIndex(char access)
  {
    // Any access other than '1' or '2', such as '0', maps to index 0 (unspecified).
    int index = 0;

    if (access == '1')
    {
      index = 1;
    }
    else if (access == '2')
    {
      index = 2;
    }

    return index;
  }

  private String getLargestEntry(String[] resources)
  {
    // Starting from the empty string means an empty array returns "", and on equal lengths the
    // first entry wins.
    String largestResource = "";
    for (int i = 0; i < resources.length; i++)
    {
      if (resources[i].length() > largestResource.length())
      {
        largestResource = resources[i];
      }
    }

    return largestResource;
  }
}
