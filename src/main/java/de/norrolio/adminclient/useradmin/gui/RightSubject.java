/*
 * Lets the rights panels read and change configuration rights the same way for either one user or
 * one user group. Each call goes to the user when one was given and to the group otherwise.
 * Configuration rights are read and written at bank number "999". A change on a group is passed on
 * by recalculating the effective rights of every active member of that group.
 */
package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;

import java.util.ArrayList;
import java.util.Vector;

public class RightSubject
{
  /**
   * ******************************************************************************
   * * * private members * *
   * ****************************************************************************
   */
  private SP_User user = null;

  private SB_UserGroup group = null;

  /**
   * Both values are read once when the object is built; the last entry of bnos is the bank number
   * used in getEffectiveRight.
   */
  private Admin_Workspace workspace = (Admin_Workspace) SB_Workspace.getCurrentWorkspace();
  private Vector bnos = workspace.getBankNumbers();
  private ArrayList groups = new ArrayList();

  /**
   * ******************************************************************************
   * * * public methods * *
   * ****************************************************************************
   */
  public RightSubject(SP_User user, ArrayList groups)
  {
    this.user = user;
    this.groups = groups;
  }

  public RightSubject(SB_UserGroup group, ArrayList groups)
  {
    this.group = group;
    this.groups = groups;
  }

  public char getAccess(String rightId, String bno)
  {
    char access;

    // Each constructor sets only one of user and group, so a non-null user means this subject
    // wraps a user.
    if (user != null)
    {
      access = user.getAccess(rightId, bno);
    }
    else
    {
      access = group.getAccess(rightId, bno);
    }

    return access;
  }

  public boolean isRelated(SP_User user)
  {
    boolean related;

    // A user subject matches by user id, ignoring case. A group subject matches any user who is in
    // the group.
    if (this.user != null)
    {
      related = this.user.getUserId().equalsIgnoreCase(user.getUserId());
    }
    else
    {
      related = group.isUserInGroup(user);
    }
    return related;
  }

  public void updateRights(String rightId, char access)
  {
    // Nothing is written when the stored access at "999" already equals the requested one. For
    // example, asking for '1' when '1' is stored is a no-op.
    if (getAccess(rightId, "999") != access)
    {
      SB_Right right = new SB_Right(rightId, '1');

      if (user != null)
      {
        user.setAccess(right, "999", access, groups);
      }
      else
      {
        group.setAccess(right, "999", access);
        // Group members inherit this right, so their effective rights must be recalculated after
        // the group changes.
        updateGroupUsersEffectiveRights(group, "999", right);
      }
    }
  }

  public SP_User.EffectiveRight getEffectiveRight(String rightId)
  {
    SP_User.EffectiveRight effectiveRight = null;

    // A group subject always yields null, so no effective-right icon is shown for groups.
    if (user != null)
    {
      effectiveRight = user.getEffectiveRight(rightId, (String) bnos.get(bnos.size() - 1));
    }

    return effectiveRight;
  }

  // special case for group usage only, this method updates the effective rights for a specific group right
  public void updateGroupUsersEffectiveRights(SB_UserGroup group, String bno, SB_Right right)
  {
    ArrayList groupMembers = group.getAllActiveUsers();
    SP_User member = null;
    ArrayList userGroups = null;

    // A "999" right applies to all bank numbers, so each member is recalculated for every entry in
    // bnos. Any other bank number recalculates only that one.
    if (bno.equalsIgnoreCase("999"))
    {
      // update the global configuration flags for signcheck (apply to any bno)
      for (int i = 0; i < groupMembers.size(); i++)
      {
        member = (SP_User) groupMembers.get(i);

        // updates once all group member UserGroups
        userGroups = member.getGroupsOfUser(groups);

        // updates the right for all bnos
        for (int j = 0; j < bnos.size(); j++)
        {
          // The member's groups are looked up once and reused for each bank number.
          member.updateEffectiveRight2(right, (String) bnos.get(j), userGroups);
        }
      }
    }
    else
    {
      // updates all group members for this specific right having a specific bno
      for (int i = 0; i < groupMembers.size(); i++)
      {
        member = (SP_User) groupMembers.get(i);
        userGroups = member.getGroupsOfUser(groups);

        // calculates the effective rights based on the group right changed
        member.updateEffectiveRight2(right, bno, userGroups);
      }
    }
  }

}
