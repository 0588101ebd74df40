/*
 * Renders user-administration data as HTML strings, built up in StringBuffer objects, with every
 * label looked up through workspace.ph. The effective-rights path, generateHTMLEffectiveRights,
 * puts either one block per user or one table per bank number between the header and footer, and
 * asks SP_User.hasEffectiveRight about each right and bank number. The audit path,
 * generateHTMLAuditData, first filters and sorts the users and groups held in the data Hashtable.
 * It then renders each run of entries that share an id. Rendering removes the protocol entries it
 * matches from the shared protocols list, so user parts must run before group parts, and each
 * entry feeds exactly one row.
 */
package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.adminclient.useradmin.businessmodel.SB_Protocol;
import de.norrolio.signplus.client.businessModel.SB_GroupAccess;
import de.norrolio.signplus.client.businessModel.SB_GroupMembership;
import de.norrolio.signplus.client.businessModel.SB_Object;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserAccess;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * One shared instance is handed out by getInstance. A subclass named in the properties can take
 * its place, inheriting or overriding these protected builders.
 */
public class HTMLUserAdminReportGenerator 
{
	/**
	 * Values for the groupBy argument of generateHTMLEffectiveRights. Any value other than
	 * GROUP_BY_USER takes the per-bank-number branch.
	 */
	public final static int	GROUP_BY_USER				= 1;
	public final static int	GROUP_BY_BNO				= 2;
	
	/**
	 * Appended by adjustText after cutting over-long text. Its length of 3 is taken off the width,
	 * so the cut text plus the suffix, before escaping, fills exactly maxLen characters.
	 */
	protected static final String	CUT_SUFFIX							= "...";
	/**
	 * Upper bound on every adjustText width. Callers pass widths such as 160 and 800, and both are
	 * reduced to 40.
	 */
	protected static final int		STRICT_MAX_LENGTH					= 40;
	
	/**
	 * Inline CSS placed on every report table, so borders show without any stylesheet in the
	 * header.
	 */
	protected static final String	TABLE_ATTRIBUTES					= "cellpadding=\"5\" border=\"1\" style=\"border-width:1px;border-style:solid;border-color:black;border-collapse:collapse\"";
	/**
	 * Normal cell style, used for header cells and for rows of ended objects or of second protocol
	 * entries.
	 */
	protected static final String	TABLE_CELL_ATTRIBUTES				= "style=\"border-width:1px;border-style:solid;border-color:black;font-weight:normal;\"";
	/**
	 * Bold cell style, chosen when the row's object has a null validTo. Rows built from a second
	 * protocol entry always use the normal style instead.
	 */
	protected static final String	TABLE_CELL_ATTRIBUTES_ACTIVE		= "style=\"border-width:1px;border-style:solid;border-color:black;font-weight:bold;\"";
	/**
	 * Background for every second data row. Each table starts with an uncoloured row and
	 * alternates from there.
	 */
	protected static final String	TABLE_ODD_ROW_COLOR					= "bgcolor=\"#EEF0FC\"";
	protected static final String	TABLE_HEADER_ROW_COLOR				= "bgcolor=\"#CCCCCC\"";
					
	/**
	 * Left margin in pixels of the div that indents membership and rights tables under their user
	 * or group heading.
	 */
	protected static final int		TABULATOR 							= 15;
					
	/**
	 * Source of every label through workspace.ph.getProperty. The constructor sets it once.
	 */
	protected SB_Workspace 			workspace							= null;
	
	/**
	 * Created lazily by getInstance and kept from then on, together with the workspace it was
	 * built with.
	 */
	private static HTMLUserAdminReportGenerator INSTANCE= null;
	
	/**
	 * Returns the shared generator and builds it on the first call. If the property
	 * HTMLUserAdminReportGenerator.Class names a class, that class is loaded by reflection and
	 * built with its SB_Workspace constructor. Otherwise, or if loading fails, this class is used.
	 * Later calls return the same instance and ignore their ws argument.
	 */
	public static HTMLUserAdminReportGenerator getInstance(SB_Workspace ws)
	{
		if (INSTANCE == null)
		{
			String className = ws.ph.getProperty("HTMLUserAdminReportGenerator.Class", null);
			boolean done = false;
			if (className != null && className.length() > 0)
			{
				try
				{
					// A missing class, a missing constructor, an exception in the constructor or a
					// failed cast all lead to the catch below, with done left false.
					INSTANCE = (HTMLUserAdminReportGenerator)Class.forName(className).getDeclaredConstructor(new Class[]{SB_Workspace.class}).newInstance(new Object[]{ws});
	
					Globals.getTraceLog().println(4, "HTMLUserAdminReportGenerator.getInstance() - using customer specific class: " + INSTANCE.getClass().getName());

					done = true;
				}
				catch (Throwable t)
				{
					// Every Throwable is logged at level 1 with its stack trace instead of being
					// thrown, so the default class built below takes over.
					Globals.getTraceLog().println(1, "HTMLUserAdminReportGenerator.getInstance() - can't create instance of class: " + className);
					Globals.getTraceLog().printStackTrace(1, "HTMLUserAdminReportGenerator.getInstance() - ", t);
				}
			}
			
			if (done == false)
			{
				Globals.getTraceLog().println(4, "HTMLUserAdminReportGenerator.getInstance() - using default class: " + HTMLUserAdminReportGenerator.class.getName());
				INSTANCE = new HTMLUserAdminReportGenerator(ws);
			}
		}
		return INSTANCE;
	}
	
	/**
	 * getInstance's reflective path calls a constructor with exactly this signature, so a
	 * configured subclass must provide one taking SB_Workspace.
	 */
	public HTMLUserAdminReportGenerator(SB_Workspace ws)
	{
		workspace = ws;
	}
	
	/**
	 * return string containing html header
	 * 
	 * @return String
	 */
	protected String createHeader()
	{
		// Opens html and body. createFooter closes both, and both generate methods put all their
		// content between the two.
		StringBuffer result = new StringBuffer();		

		result.append("<html>");
		result.append("<body>");
		
		return result.toString();
	}

	/**
	 * return string containing html footer
	 * 
	 * @return String
	 */
	protected String createFooter()
	{
		// Closes body and then html, the reverse of the order createHeader opened them.
		StringBuffer result = new StringBuffer();		

		result.append("</body>");
		result.append("</html>");
		
		return result.toString();
	}

	/**
	 * create html string for a specific user
	 * 
	 * @param user
	 * @return String
	 */
	protected String createEffectiveRightUserData(SP_User user, ArrayList userGroups)
	{
		// Returns an empty string for a null user. Otherwise it prints a two-column label and
		// value table of the user's fields. After it comes the list of groups the user belongs to,
		// with its label printed only when that list is not empty.
		StringBuffer result = new StringBuffer();

		if (user != null)
		{
			result.append("<table>");

			result.append("<tr>");
			result.append("<td><b>" + workspace.ph.getProperty("SBAM_EditUser.UserId.Label", null) + ":</b></td><td><b>" + escapeHtml(user.getUserId()) + "</b></td>");
			result.append("</tr>");

			result.append("<tr>");
			result.append("<td>" + workspace.ph.getProperty("SBAM_EditUser.UserName.Label", null) + ":</td><td>" + escapeHtml(user.getUserName()) + "</td>");
			result.append("</tr>");

			result.append("<tr>");
			result.append("<td>" + workspace.ph.getProperty("SBAM_EditUser.Department.Label", null) + ":</td><td>" + escapeHtml(user.getDepartment()) + "</td>");
			result.append("</tr>");

			result.append("<tr>");
			result.append("<td>" + workspace.ph.getProperty("SBAM_EditUser.Email.Label", null) + ":</td><td>" + escapeHtml(user.getEmail()) + "</td>");
			result.append("</tr>");

			result.append("<tr>");
			result.append("<td>" + workspace.ph.getProperty("SBAM_EditUser.Phone.Label", null) + ":</td><td>" + escapeHtml(user.getTelephone()) + "</td>");
			result.append("</tr>");

			result.append("</table>");

			// collect groups of this user
			ArrayList groupOfUser = new ArrayList();
			// Membership is decided by SB_UserGroup.isUserInGroup(SP_User), and the list keeps the
			// order of userGroups.
			for (int i = 0; i < userGroups.size(); i++)
			{
				SB_UserGroup userGroup = (SB_UserGroup) userGroups.get(i);

				if (userGroup.isUserInGroup(user))
				{
					groupOfUser.add(userGroup);
				}
			}

			if (groupOfUser.size() > 0)
			{
				result.append("<br>");
				result.append(workspace.ph.getProperty("SBAM_EditUser.InGroup", null) + ": ");
			}

			for (int i = 0; i < groupOfUser.size(); i++)
			{
				SB_UserGroup userGroup = (SB_UserGroup) groupOfUser.get(i);
				result.append(escapeHtml(userGroup.getGroupId()));

				// Writes a separator after every id but the last: the groups a, b and c give "a,
				// b, c".
				if (i < (groupOfUser.size() - 1))
				{
					result.append(", ");
				}
			}
		}

		return result.toString();
	}

	/**
	 * create table containing effective rights (allowed/denied) for user
	 * rights are shown as rows, bankNos are shown as columns
	 * 
	 * @param user  
	 * @param bankNos mandators
	 * @param rightEntries entries to display
	 * 
	 * @return String
	 */
	protected String createEffecitveRightsTable(SP_User user, Vector bankNos, ArrayList rightEntries)
	{
		// Builds one table for one user. The first column holds the right labels taken from
		// Association.value, then there is one allow or deny column per bank number. A null user
		// yields an empty string. Each entry's key must be an SB_Right and its value a String, or
		// the casts throw.
		StringBuffer result = new StringBuffer();

		if (user != null)
		{
			result.append("<p>");
			result.append("<table " + HTMLUserAdminReportGenerator.TABLE_ATTRIBUTES + ">");

			// header row
			result.append("<tr "+ HTMLUserAdminReportGenerator.TABLE_HEADER_ROW_COLOR + ">");
			result.append("<th " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + "></th>");
			
			for (int index = 0; index < bankNos.size(); index++)
			{
				String bankNo = (String) bankNos.get(index);
				
				// Bank number 999 is only displayed as the label stored under
				// UserAdmin.BankNO.All. The rights check below still receives the raw value from
				// bankNos.
				if (bankNo.equalsIgnoreCase("999"))
				{
					bankNo = workspace.ph.getProperty("UserAdmin.BankNO.All", null);
				}
				result.append("<th " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + escapeHtml(bankNo) + "</th>");
			}				
			result.append("</tr>");

			// Striping state: the first data row is uncoloured, the second gets
			// TABLE_ODD_ROW_COLOR, and so on.
			boolean isOddRow = false;
			
			for (int rightIndex = 0; rightIndex < rightEntries.size(); rightIndex++)
			{
				Association entry = (Association) rightEntries.get(rightIndex);
				
				if (isOddRow == true)
				{
					result.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
					result.append("<td nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + "><b>" + escapeHtml((String) entry.value) + "</b></td>");

					isOddRow = false;
				}
				else
				{
					result.append("<tr>");
					result.append("<td nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + "><b>" + escapeHtml((String) entry.value) + "</b></td>");

					isOddRow = true;
				}

				// The key holds the SB_Right whose id is checked in every bank column. The value
				// holds the label already written into the first cell.
				SB_Right right = (SB_Right) entry.key;

				for (int bankNoIndex = 0; bankNoIndex < bankNos.size(); bankNoIndex++)
				{
					result.append("<td nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">");
					
					String bankNo = (String) bankNos.get(bankNoIndex);

					// Writes one cell per bank number, in the same order as the header, so each
					// answer lines up with its column heading.
					if (user.hasEffectiveRight(right.getRightId(), bankNo) == true)
					{
						result.append(workspace.ph.getProperty("UserAdmin.Access.Allow", null));
					}
					else
					{
						result.append(workspace.ph.getProperty("UserAdmin.Access.Deny", null));
					}
					
					result.append("</td>");
				}

				result.append("</tr>");
			}

			result.append("</table>");
			result.append("</p>");
		}

		return result.toString();
	}

	/**
	 * create one table per mandator containing effective rights (allowed/denied) of all users
	 * users are shown as rows, rights are shown as columns
	 * 
	 * @param users  
	 * @param bankNos mandators
	 * @param rightEntries entries to display
	 * 
	 * @return String
	 */
	protected String createEffectiveRightsTableBno(ArrayList users, Vector bankNos, ArrayList rightEntries)
	{
		// Transposed form of the per-user table. For each bank number it writes a bold heading,
		// then a table with users as rows and rights as columns, then a horizontal rule. With no
		// bank numbers the result is empty. With no users each table has only its header row.
		StringBuffer result = new StringBuffer();

		for (int bankNoIndex = 0; bankNoIndex < bankNos.size(); bankNoIndex++)
		{
			String bankNo = (String) bankNos.get(bankNoIndex);
			// bankNoDescr is only for display. bankNo stays raw, so hasEffectiveRight below still
			// receives 999 itself.
			String bankNoDescr = bankNo;

			if  (bankNoDescr.equalsIgnoreCase("999"))
			{
				bankNoDescr = workspace.ph.getProperty("UserAdmin.BankNO.All", null);
			}
			
			// bank no heading
			result.append("<p>");
			result.append("<b>" + workspace.ph.getProperty("UserAdmin.BNO.Label", null) + ": " + escapeHtml(bankNoDescr) + "</b>");
			result.append("</p>");

			// rights
			result.append("<p>");
			result.append("<table " + HTMLUserAdminReportGenerator.TABLE_ATTRIBUTES+">");
			result.append("<tr " + HTMLUserAdminReportGenerator.TABLE_HEADER_ROW_COLOR + ">");
			result.append("<th " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + "></th>");
			for (int rightIndex = 0; rightIndex < rightEntries.size(); rightIndex++)
			{
				Association right = (Association) rightEntries.get(rightIndex);
				result.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">"
					+ escapeHtml((String) right.value) + "</th>");
			}
			result.append("</tr>");
			
			// Striping restarts with an uncoloured row in each bank number's table.
			boolean isOddRow = false;
			
			for (int userIndex = 0; userIndex < users.size(); userIndex++)
			{
				SP_User user = (SP_User) users.get(userIndex);

				if (isOddRow == true)
				{
					result.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
					
					isOddRow = false;
				}
				else
				{
					result.append("<tr>");
					
					isOddRow = true;
				}

				// The row header is the escaped user id, and the column headers are the right
				// labels from Association.value.
				result.append("<td " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + " nowrap><b>" + escapeHtml(user.getUserId()) + "</b></td>");

				for (int rightIndex = 0; rightIndex < rightEntries.size(); rightIndex++)
				{
					Association entry = (Association) rightEntries.get(rightIndex);
					SB_Right right = (SB_Right) entry.key;

					result.append("<td " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + " nowrap>");
					
					if (user.hasEffectiveRight(right.getRightId(), bankNo) == true)
					{
						result.append(workspace.ph.getProperty("UserAdmin.Access.Allow", null));
					}
					else
					{
						result.append(workspace.ph.getProperty("UserAdmin.Access.Deny", null));
					}

					result.append("</td>");
				}

				result.append("</tr>");
			}
			result.append("</table>");
			result.append("</p>");

			result.append("<br>");
			result.append("<hr>");
		}

		return result.toString();
	}

	/**
	 * Expects data already processed by processAuditData, so that users with equal ids sit next to
	 * each other. Lists must be stored under the keys users, groups, protocols and rights; a
	 * missing key gives a NullPointerException at its first use. Each run of users with the same
	 * id, compared ignoring case, goes to createAuditUserPart, and the groups are rendered
	 * afterwards.
	 */
	protected String createAuditData(Hashtable data)
	{
		StringBuffer html = new StringBuffer();

		ArrayList users = (ArrayList) data.get("users");
		ArrayList groups = (ArrayList) data.get("groups");
		ArrayList protocols = (ArrayList) data.get("protocols");
		ArrayList rights = (ArrayList) data.get("rights");
		
		String lastUserId = null;
		ArrayList usersPart = new ArrayList();

		// Run detection traced for the ids a, a, b. Index 0 starts the run [a]. Index 1 matches
		// and is added. Index 2 differs, so [a, a] is rendered, the run restarts as [b], and
		// because b is the last element it is rendered at once. A one-element list is rendered
		// inside the first branch, and an empty list renders no user part.
		for (int userIndex = 0; userIndex < users.size(); userIndex++)
		{
			SP_User user = (SP_User) users.get(userIndex);

			if (lastUserId == null)
			{
				lastUserId = user.getUserId();
				usersPart.add(user);

				if (userIndex == (users.size() - 1))
				{
					html.append(createAuditUserPart(usersPart, groups, rights, protocols));

					lastUserId = user.getUserId();
					usersPart.clear();
				}
			}
			else if (user.getUserId().equalsIgnoreCase(lastUserId) == false)
			{
				// A new id closes the previous run. That run is rendered first because usersPart
				// is reused and cleared right after.
				html.append(createAuditUserPart(usersPart, groups, rights, protocols));

				lastUserId = user.getUserId();
				usersPart.clear();
				usersPart.add(user);

				if (userIndex == (users.size() - 1))
				{
					html.append(createAuditUserPart(usersPart, groups, rights, protocols));

					lastUserId = user.getUserId();
					usersPart.clear();
				}
			}
			else // user.getUserId() equals lastUserId
			{
				// The last element always ends the final run, so it is added before rendering. Any
				// earlier element just extends the current run.
				if (userIndex == (users.size() - 1))
				{
					usersPart.add(user);
					
					html.append(createAuditUserPart(usersPart, groups, rights, protocols));

					lastUserId = user.getUserId();
					usersPart.clear();
				}
				else
				{
					usersPart.add(user);
				}
			}
		}

		// the protocol entries not consumed by the user parts are used for the group part
		html.append(processAuditGroupPart(groups, protocols, rights));

		return html.toString();
	}
	
	/**
	 * Renders all versions of one user id in this order: a rule, the user table, the membership
	 * table and the rights table. All three tables read the shared protocols list and remove the
	 * entries they match, each for its own kind of object.
	 */
	protected String createAuditUserPart(ArrayList usersPart, ArrayList groups, ArrayList rights, ArrayList protocols)
	{
		// Matching is by oid, so a group is kept if it holds any version of this user. Groups
		// holding none of them are left out of the membership table.
		ArrayList groupsPart = filterGroups(groups, usersPart);

		StringBuffer html = new StringBuffer();

		html.append("<hr>");

		// user data
		html.append(createAuditUserTable(usersPart, protocols));

		// group memberships
		html.append(createAuditGroupMembershipTable(usersPart, groupsPart, protocols));
		
		// user rights
		html.append(createAuditUserAccessTable(usersPart, protocols, rights));
		
		return html.toString();
	}
	
	/**
	 * Supplies the last three cells of an audit row: action, timestamp and acting user id. The
	 * caller passes the cell style so these cells match the rest of the row. protocolData must not
	 * be null, so callers either use the lookup that falls back to a placeholder or check for null
	 * first.
	 */
	protected String getProtocolRows(SB_Protocol protocolData, String tdAttr)
	{
		StringBuffer result = new StringBuffer();

		if (protocolData.isNotAvailable())
		{
			// When the entry is flagged as not available, the configured label fills both the
			// action and user cells. Only the user cell goes through adjustText and is padded to
			// 20.
			String label = workspace.ph.getProperty("UserAdmin.Protocol.NotAvailable.Label", null);

			result.append("<td nowrap " + tdAttr + ">" + label + "</td>");
			result.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(protocolData.getActionTimestamp()), 26) + "</td>");
			result.append("<td nowrap " + tdAttr + ">" + adjustText(label, 20) + "</td>");
		}
		else
		{
			// The action is turned into text with String.valueOf and escaped. A timestamp string
			// shorter than 26 characters is padded with &nbsp; up to 26, and the user id is sized
			// to 20.
			result.append("<td nowrap " + tdAttr + ">" + escapeHtml(String.valueOf(protocolData.getAction())) + "</td>");
			result.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(protocolData.getActionTimestamp()), 26) + "</td>");
			result.append("<td nowrap " + tdAttr + ">" + adjustText(protocolData.getUserId(), 20) + "</td>");
		}

		return result.toString();
	}

	/**
	 * Renders one run of group versions that share an id. It writes a heading taken from the first
	 * version, then a table with one row per version, plus an extra row wherever a second protocol
	 * entry exists. An indented rights table follows if any version has access entries. An empty
	 * run yields an empty string.
	 */
	protected String createAuditGroupTables(ArrayList groupsPart,
												ArrayList protocols, 
												ArrayList rights)
	{
		StringBuffer html = new StringBuffer();

		if (groupsPart.size() > 0)
		{
			SB_UserGroup group = (SB_UserGroup) groupsPart.get(0);
			
			html.append("<hr>");

			html.append("<h2>" + workspace.ph.getProperty("SBAM_EditGroup.GroupId.Label", null) + ": " + escapeHtml(group.getGroupId()) + "</h2>");
			html.append("<table " + HTMLUserAdminReportGenerator.TABLE_ATTRIBUTES + ">");

			// header
			html.append("<tr "+ HTMLUserAdminReportGenerator.TABLE_HEADER_ROW_COLOR + ">");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditGroup.Description.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditGroup.AdminClass.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidFrom", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidTo", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.Action", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedAt", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedBy", null) + "</th>");
			html.append("</tr>");

			// values
			boolean isOddRow = false;
			for (int index = 0; index < groupsPart.size(); index++)
			{
				group = (SB_UserGroup) groupsPart.get(index);

				if (isOddRow == true)
				{
					html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
					isOddRow = false;
				}
				else
				{
					html.append("<tr>");
					isOddRow = true;
				}

				String tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;

				// A version with a null validTo is shown in bold.
				if (group.getValidTo() == null)
				{
					tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES_ACTIVE;
				}

				html.append("<td nowrap " + tdAttr + ">" + adjustText(group.getDescription(), 800) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(group.getAdminClass(), 20) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(group.getValidFrom()), 26) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(group.getValidTo()), 26) + "</td>");

				// Takes and removes the first protocol entry for this group version. If there is
				// none, a warning is logged and a placeholder timestamp is shown.
				SB_Protocol protocolData = getProtocolData(protocols, group, true);

				html.append(getProtocolRows(protocolData, tdAttr));

				html.append("</tr>");

				// The first entry was already removed, so this finds a second entry for the same
				// version if one exists. The warning flag is set, so a miss returns null and adds
				// no row. The extra row repeats the version's fields in the normal style and
				// continues the striping.
				protocolData = getProtocolData(protocols, group, true, true);
				
				if (protocolData != null)
				{
					if (isOddRow == true)
					{
						html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
						isOddRow = false;
					}
					else
					{
						html.append("<tr>");
						isOddRow = true;
					}
					
					tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;
					
					html.append("<td nowrap " + tdAttr + ">" + adjustText(group.getDescription(), 800) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(group.getAdminClass(), 20) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(group.getValidFrom()), 26) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(group.getValidTo()), 26) + "</td>");
					html.append(getProtocolRows(protocolData, tdAttr));

					html.append("</tr>");
					
				}				
			}
			
			html.append("</table>");
	
			html.append("<br>");
	
			html.append("</div>");

			// The rights table is written only if at least one version has an access entry, so it
			// never appears with a header and no rows.
			boolean hasAccess = false;
			
			for (int groupIndex = 0; groupIndex < groupsPart.size(); groupIndex++)
			{
				SB_UserGroup userGroup = (SB_UserGroup) groupsPart.get(groupIndex);
				
				if (userGroup.getAccessList().size() > 0)
				{
					// at least one group has rights
					hasAccess = true;
					break;
				}
			}
			
			if (hasAccess == true)
			{
				// Indented by TABULATOR pixels under the group heading.
				html.append("<div style=\"margin-left:" + TABULATOR + "px;\">");
				html.append("<b>" + workspace.ph.getProperty("UserAdmin.Rights.Name", null) + "</b>");
				html.append("<table " + HTMLUserAdminReportGenerator.TABLE_ATTRIBUTES + ">");
		
				// header
				html.append("<tr "+ HTMLUserAdminReportGenerator.TABLE_HEADER_ROW_COLOR + ">");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.RightName.Label", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.BNO.Label", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Access.Label", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.AccessPriority.Label", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidFrom", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidTo", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.Action", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedAt", null) + "</th>");
				html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedBy", null) + "</th>");
				html.append("</tr>");
		
				for (int groupIndex = 0; groupIndex < groupsPart.size(); groupIndex++)
				{
					SB_UserGroup userGroup = (SB_UserGroup) groupsPart.get(groupIndex);
					// Striping restarts for each group version's access entries, so two
					// consecutive versions may both begin with an uncoloured row.
					boolean isOddAccessRow = false;
					
					for (int accessIndex = 0; accessIndex < userGroup.getAccessList().size(); accessIndex++)
					{
						SB_GroupAccess userAccess = (SB_GroupAccess) userGroup.getAccessList().get(accessIndex);
						// Case-insensitive lookup in the rights list. The result is used only for
						// its access priority.
						SB_Right right = getRightByRightId(rights, userAccess.getRightId());
				
						if (isOddAccessRow == true)
						{
							html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
							isOddAccessRow = false;
						}
						else
						{
							html.append("<tr>");
							isOddAccessRow = true;
						}
	
						String tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;
		
						if (userAccess.getValidTo() == null)
						{
							tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES_ACTIVE;
						}
		
						String bankNo = userAccess.getBno();
		
						if (bankNo.equalsIgnoreCase("999"))
						{
							bankNo = workspace.ph.getProperty("UserAdmin.BankNO.All", null);
						}
		
						html.append("<td nowrap " + tdAttr + ">" + adjustText(getRightLabel(userAccess.getRightId()), 20) + "</td>");
						// With width 3, a three-digit bank number passes unchanged and a shorter
						// one is padded. Anything longer than three characters becomes just the
						// suffix, because 3 minus the suffix's 3 characters leaves none of the
						// text.
						html.append("<td nowrap " + tdAttr + ">" + adjustText(bankNo, 3) + "</td>");
		
						String rightText = getAccessText(userAccess.getAccess());
		
						// Passing the text's own length means no padding, and no cut unless the
						// text is longer than 40 characters.
						html.append("<td nowrap " + tdAttr + ">" + adjustText(rightText, rightText.length()) + "</td>");
		
						String priorityText = getAccessPriorityText(right.getAccessPriority());
		
						// An unknown priority code gives null. Width 0 then yields an empty cell,
						// because adjustText treats null as empty and 0 equals that length.
						html.append("<td nowrap " + tdAttr + ">" + adjustText(priorityText, priorityText == null ? 0 : priorityText.length()) + "</td>");
						html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidFrom()), 26) + "</td>");
						html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidTo()), 26) + "</td>");
		
						SB_Protocol protocolData = getProtocolData(protocols, userAccess, true);
		
						html.append(getProtocolRows(protocolData, tdAttr));
		
		
						html.append("</tr>");
		
						// Second entry for the same access, if any. It takes the next striping
						// colour within this group version.
						protocolData = getProtocolData(protocols, userAccess, true, true);
						
						if (protocolData != null)
						{
							if (isOddAccessRow == true)
							{
								html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
								isOddAccessRow = false;
							}
							else
							{
								html.append("<tr>");
								isOddAccessRow = true;
							}
			
							tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;
			
							html.append("<td nowrap " + tdAttr + ">" + adjustText(getRightLabel(userAccess.getRightId()), 20) + "</td>");
							html.append("<td nowrap " + tdAttr + ">" + adjustText(bankNo, 3) + "</td>");
			
							rightText = getAccessText(userAccess.getAccess());
			
							html.append("<td nowrap " + tdAttr + ">" + adjustText(rightText, rightText.length()) + "</td>");
			
							priorityText = getAccessPriorityText(right.getAccessPriority());
			
							html.append("<td nowrap " + tdAttr + ">" + adjustText(priorityText, priorityText == null ? 0 : priorityText.length()) + "</td>");
							html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidFrom()), 26) + "</td>");
							html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidTo()), 26) + "</td>");
			
							html.append(getProtocolRows(protocolData, tdAttr));
			
							html.append("</tr>");
						}				
					}
				}
		
				html.append("</table>");
				html.append("</div>");
	
				html.append("<br>");
			}			
		}

		return html.toString();
	}

	/**
	 * Splits the sorted groups list into runs of equal group id, ignoring case, and renders each
	 * run with createAuditGroupTables. It uses the same run logic as the user loop in
	 * createAuditData, so ids a, a, b give two calls. An empty groups list yields an empty string.
	 */
	protected String processAuditGroupPart(ArrayList groups, ArrayList protocols,	ArrayList rights)
	{
		StringBuffer html = new StringBuffer();

		String lastGroupId = null;
		ArrayList groupsPart = new ArrayList();

		for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++)
		{
			SB_UserGroup userGroup = (SB_UserGroup) groups.get(groupIndex);

			if (lastGroupId == null)
			{
				lastGroupId = userGroup.getGroupId();
				groupsPart.add(userGroup);

				if (groupIndex == (groups.size() - 1))
				{
					html.append(createAuditGroupTables(groupsPart, protocols, rights));

					lastGroupId = userGroup.getGroupId();
					groupsPart.clear();
				}
			}
			else if (userGroup.getGroupId().equalsIgnoreCase(lastGroupId) == false)
			{
				html.append(createAuditGroupTables(groupsPart, protocols, rights));

				lastGroupId = userGroup.getGroupId();
				groupsPart.clear();
				groupsPart.add(userGroup);

				if (groupIndex == (groups.size() - 1))
				{
					html.append(createAuditGroupTables(groupsPart, protocols, rights));

					lastGroupId = userGroup.getGroupId();
					groupsPart.clear();
				}
			}
			else // userGroup.getGroupId() equals lastGroupId
			{
				if (groupIndex == (groups.size() - 1))
				{
					groupsPart.add(userGroup);

					html.append(createAuditGroupTables(groupsPart, protocols, rights));

					lastGroupId = userGroup.getGroupId();
					groupsPart.clear();
				}
				else
				{
					groupsPart.add(userGroup);
				}
			}
		}

		return html.toString();
	}


	/**
	 * Writes a heading with the user id of the first version, then one row per version. Each row
	 * has the user's name, department, email, telephone, admin class, expiry and validity dates,
	 * and protocol cells. Text fields are cut to at most 40 characters by adjustText. An empty
	 * usersPart yields an empty string.
	 */
	protected String createAuditUserTable(ArrayList usersPart, ArrayList protocols)
	{
		StringBuffer html = new StringBuffer();

		if (usersPart.size() > 0)
		{			
			SP_User user = (SP_User) usersPart.get(0);
			
			html.append("<h2>" + workspace.ph.getProperty("SBAM_EditUser.UserId.Label", null) +": " + escapeHtml(user.getUserId()) + "</h2>");

			html.append("<table " + HTMLUserAdminReportGenerator.TABLE_ATTRIBUTES + ">");

			// header
			html.append("<tr "+ HTMLUserAdminReportGenerator.TABLE_HEADER_ROW_COLOR + ">");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditUser.UserName.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditUser.Department.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditUser.Email.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditUser.Phone.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditUser.AdminClass.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditUser.ExpiryDate.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidFrom", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidTo", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.Action", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedAt", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedBy", null) + "</th>");
			html.append("</tr>");
			
			// values
			boolean isOddRow = false;
			for (int index = 0; index < usersPart.size(); index++)
			{
				user = (SP_User) usersPart.get(index);

				if (isOddRow == true)
				{
					html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
					isOddRow = false;
				}
				else
				{
					html.append("<tr>");
					isOddRow = true;
				}
				
				// A version with a null validTo is bold. The other versions of the same id keep
				// the normal style.
				String tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;

				if (user.getValidTo() == null)
				{
					tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES_ACTIVE;
				}

				html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getUserName(), 160) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getDepartment(), 160) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getEmail(), 800) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getTelephone(), 20) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getAdminClass(), 20) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(user.getExpiryDate()), 26) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(user.getValidFrom()), 26) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(user.getValidTo()), 26) + "</td>");
				
				// Removes the matched entry, so the second lookup below can only find a further
				// entry for the same version.
				SB_Protocol protocolData = getProtocolData(protocols, user, true);

				html.append(getProtocolRows(protocolData, tdAttr));

				html.append("</tr>");

				// Null when this version has only one protocol entry. In that case no second row
				// is written.
				protocolData = getProtocolData(protocols, user, true, true);
				
				if (protocolData != null)
				{
					if (isOddRow == true)
					{
						html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
						isOddRow = false;
					}
					else
					{
						html.append("<tr>");
						isOddRow = true;
					}
					
					tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;
					
					html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getUserName(), 160) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getDepartment(), 160) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getEmail(), 800) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getTelephone(), 20) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(user.getAdminClass(), 20) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(user.getExpiryDate()), 26) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(user.getValidFrom()), 26) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(user.getValidTo()), 26) + "</td>");
					
					html.append(getProtocolRows(protocolData, tdAttr));

					html.append("</tr>");
				}
			}
			
			html.append("</table>");
	
			html.append("<br>");
		}

		return html.toString();
	}

	/**
	 * Lists every membership of the given groups whose user oid equals the oid of any version in
	 * usersPart. Each row shows the group id, description, validity and protocol cells. Striping
	 * runs across all groups in one sequence. An empty groups list writes nothing. If groups exist
	 * but no membership matches, only the header row appears.
	 */
	protected String createAuditGroupMembershipTable(ArrayList usersPart, ArrayList groups, ArrayList protocols)
	{
		StringBuffer html = new StringBuffer();

		if (groups.size() > 0)
		{
			html.append("<div style=\"margin-left:" + TABULATOR + "px;\">");
			html.append("<b>" + workspace.ph.getProperty("UserAdmin.Label.GroupMembership", null) + "</b>");
	
			html.append("<table " + HTMLUserAdminReportGenerator.TABLE_ATTRIBUTES + ">");
	
			// header
			html.append("<tr "+ HTMLUserAdminReportGenerator.TABLE_HEADER_ROW_COLOR + ">");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditGroup.GroupId.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("SBAM_EditGroup.Description.Label", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidFrom", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidTo", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.Action", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedAt", null) + "</th>");
			html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedBy", null) + "</th>");
			html.append("</tr>");
	
			boolean isOddRow = false;
			
			for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++)
			{
				SB_UserGroup userGroup = (SB_UserGroup) groups.get(groupIndex);
				
				for (int membershipIndex = 0; membershipIndex < userGroup.getMemberships().size(); membershipIndex++)
				{
					SB_GroupMembership membership = (SB_GroupMembership) userGroup.getMemberships().get(membershipIndex);
					boolean userMatches = false;
		
					for (int userIndex = 0; userIndex < usersPart.size(); userIndex++)
					{
						SP_User user = (SP_User) usersPart.get(userIndex);
		
						// Memberships are matched by oid through Globals.isEqual, not by user id,
						// so only memberships of the listed versions are shown.
						if (Globals.isEqual(user.getOid(), membership.getUserOid()))
						{
							userMatches = true;
							break;
						}
					}
		
					if (userMatches == true)
					{				
						if (isOddRow == true)
						{
							html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
							isOddRow = false;
						}
						else
						{
							html.append("<tr>");
							isOddRow = true;
						}
			
						String tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;
			
						if (membership.getValidTo() == null)
						{
							tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES_ACTIVE;
						}
			
						html.append("<td nowrap " + tdAttr + ">" + adjustText(userGroup.getGroupId(), 20) + "</td>");
						html.append("<td nowrap " + tdAttr + ">" + adjustText(userGroup.getDescription(), 800) + "</td>");
						html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(membership.getValidFrom()), 26) + "</td>");
						html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(membership.getValidTo()), 26) + "</td>");
			
						SB_Protocol protocolData = getProtocolData(protocols, membership, true);
			
						html.append(getProtocolRows(protocolData, tdAttr));
			
						html.append("</tr>");
			
						// Finds a second entry for the same membership, if one exists after the
						// first was removed. It adds a row in the normal style.
						protocolData = getProtocolData(protocols, membership, true, true);
						
						if (protocolData != null)
						{
							if (isOddRow == true)
							{
								html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
								isOddRow = false;
							}
							else
							{
								html.append("<tr>");
								isOddRow = true;
							}
			
							tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;
			
							html.append("<td nowrap " + tdAttr + ">" + adjustText(userGroup.getGroupId(), 20) + "</td>");
							html.append("<td nowrap " + tdAttr + ">" + adjustText(userGroup.getDescription(), 800) + "</td>");
							html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(membership.getValidFrom()), 26) + "</td>");
							html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(membership.getValidTo()), 26) + "</td>");
			
							html.append(getProtocolRows(protocolData, tdAttr));
			
							html.append("</tr>");
						}				
					}
				}
			}
			
			html.append("</table>");
	
			html.append("</div>");
			html.append("<br>");
		}

		return html.toString();
	}
	
	/**
	 * Returns an empty string unless some version in usersPart has an access entry. Otherwise it
	 * writes an indented table with one row per access entry of each version, plus a row for each
	 * second protocol entry. The columns are the same as in the group rights table.
	 */
	protected String createAuditUserAccessTable(ArrayList usersPart, ArrayList protocols, ArrayList rights)
	{
		StringBuffer html = new StringBuffer();

		boolean hasAccess = false;

		for (int userIndex = 0; userIndex < usersPart.size(); userIndex++)
		{
			SP_User user = (SP_User) usersPart.get(userIndex);
			
			if (user.getAccessList().size() > 0)
			{
				// at least one user has rights
				hasAccess = true;
				break;
			}
		}
		
		if (hasAccess == false)
		{
			// no user has rights
			return html.toString();
		}
		
		html.append("<div style=\"margin-left:" + TABULATOR + "px;\">");
		html.append("<b>" + workspace.ph.getProperty("UserAdmin.Rights.Name", null) + "</b>");
		html.append("<table " + HTMLUserAdminReportGenerator.TABLE_ATTRIBUTES + ">");

		// header
		html.append("<tr "+ HTMLUserAdminReportGenerator.TABLE_HEADER_ROW_COLOR + ">");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.RightName.Label", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.BNO.Label", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Access.Label", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.AccessPriority.Label", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidFrom", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.ValidTo", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.Action", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedAt", null) + "</th>");
		html.append("<th nowrap " + HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES + ">" + workspace.ph.getProperty("UserAdmin.Label.CreatedBy", null) + "</th>");
		html.append("</tr>");

		for (int userIndex = 0; userIndex < usersPart.size(); userIndex++)
		{
			SP_User user = (SP_User) usersPart.get(userIndex);
			// Striping restarts for each user version's access entries.
			boolean isOddRow = false;
			
			for (int accessIndex = 0; accessIndex < user.getAccessList().size(); accessIndex++)
			{
				SB_UserAccess userAccess = (SB_UserAccess) user.getAccessList().get(accessIndex);
				SB_Right right = getRightByRightId(rights, userAccess.getRightId());
		
				if (isOddRow == true)
				{
					html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
					isOddRow = false;
				}
				else
				{
					html.append("<tr>");
					isOddRow = true;
				}

				String tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;

				if (userAccess.getValidTo() == null)
				{
					tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES_ACTIVE;
				}

				// The user rights table gives the right label a width of 26, while the group
				// rights table uses 20.
				html.append("<td nowrap " + tdAttr + ">" + adjustText(getRightLabel(userAccess.getRightId()), 26) + "</td>");

				String bankNo = userAccess.getBno();

				if (bankNo.equalsIgnoreCase("999"))
				{
					bankNo = workspace.ph.getProperty("UserAdmin.BankNO.All", null);
				}

				html.append("<td nowrap " + tdAttr + ">" + adjustText(bankNo, 3) + "</td>");

				String rightText = getAccessText(userAccess.getAccess());

				html.append("<td nowrap " + tdAttr + ">" + adjustText(rightText, rightText.length()) + "</td>");

				String priorityText = getAccessPriorityText(right.getAccessPriority());

				html.append("<td nowrap " + tdAttr + ">" + adjustText(priorityText, priorityText == null ? 0 : priorityText.length()) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidFrom()), 26) + "</td>");
				html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidTo()), 26) + "</td>");

				SB_Protocol protocolData = getProtocolData(protocols, userAccess, true);

				html.append(getProtocolRows(protocolData, tdAttr));

				html.append("</tr>");

				protocolData = getProtocolData(protocols, userAccess, true, true);
				
				if (protocolData != null)
				{
					if (isOddRow == true)
					{
						html.append("<tr " + HTMLUserAdminReportGenerator.TABLE_ODD_ROW_COLOR + ">");
						isOddRow = false;
					}
					else
					{
						html.append("<tr>");
						isOddRow = true;
					}

					tdAttr = HTMLUserAdminReportGenerator.TABLE_CELL_ATTRIBUTES;

					html.append("<td nowrap " + tdAttr + ">" + adjustText(getRightLabel(userAccess.getRightId()), 26) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(bankNo, 3) + "</td>");

					rightText = getAccessText(userAccess.getAccess());

					html.append("<td nowrap " + tdAttr + ">" + adjustText(rightText, rightText.length()) + "</td>");

					priorityText = getAccessPriorityText(right.getAccessPriority());

					html.append("<td nowrap " + tdAttr + ">" + adjustText(priorityText, priorityText == null ? 0 : priorityText.length()) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidFrom()), 26) + "</td>");
					html.append("<td nowrap " + tdAttr + ">" + adjustText(Globals.getDateString(userAccess.getValidTo()), 26) + "</td>");

					html.append(getProtocolRows(protocolData, tdAttr));

					html.append("</tr>");
				}				
			}
		}

		html.append("</table>");
		html.append("</div>");

		html.append("<br>");

		return html.toString();
	}


	/**
	 * create text of right access priority 
	 * 
	 * @param rightAccessPriority
	 * @return String
	 */
	protected String getAccessPriorityText(char rightAccessPriority)
	{
		// Maps the priority codes '1' to '4' to their configured labels. Any other code yields
		// null, which callers turn into an empty cell.
		String accessPriorityText = null;

		switch (rightAccessPriority)
		{
			case '1':
			{
				accessPriorityText = workspace.ph.getProperty("UserAdmin.AccessPriority.Allow-Deny", null);
				break;
			}
			
			case '2':
			{
				accessPriorityText = workspace.ph.getProperty("UserAdmin.AccessPriority.Deny-Allow", null);
				break;
			}
			
			case '3':
			{
				accessPriorityText = workspace.ph.getProperty("UserAdmin.AccessPriority.User-Allow-Deny", null);
				break;
			}
			
			case '4':
			{
				accessPriorityText = workspace.ph.getProperty("UserAdmin.AccessPriority.User-Deny-Allow", null);
				break;
			}
			
			default:
				break;
		}

		return accessPriorityText;
	}

	/**
	 * create text of right  
	 * 
	 * @param right
	 * @return String
	 */
	protected String getAccessText(char right)
	{
		// Starts from the unspecified label, so any code other than '1' for allow or '2' for deny
		// gets it.
		String rightText = workspace.ph.getProperty("UserAdmin.Access.Unspecified", null);
		
		if (right == '1')
		{
			rightText = workspace.ph.getProperty("UserAdmin.Access.Allow", null);
		}
		else if (right == '2')
		{
			rightText = workspace.ph.getProperty("UserAdmin.Access.Deny", null);
		}
		
		return rightText;
	}


	protected SB_Right getRightByRightId(ArrayList rights, String rightId)
	{
		// Linear search that ignores case. It returns the first match, or null when rights holds
		// no entry with this id.
		SB_Right right = null;
		
		for (int i = 0; i < rights.size(); i++)
		{
			SB_Right currRight = (SB_Right) rights.get(i);
			
			if (currRight.getRightId().equalsIgnoreCase(rightId))
			{
				right = currRight;
				break;
			}
		}
		
		return right;
	}
	 
	/**
	 * filter all groups which contain at least one user of otherPart
	 * this method is used to find all relevant groups (=groups to which the user belongs)
	 * 
	 * @param allGroups
	 * @param otherPart
	 * @return ArrayList
	 */
	protected ArrayList filterGroups(ArrayList allGroups, ArrayList otherPart)
	{
		// Keeps the order of allGroups. The contains check stops a group being added once per
		// matching user, so a group holding two versions of the same user appears only once.
		ArrayList result = new ArrayList();
		
		for (int index = 0; index < allGroups.size(); index++)
		{
			SB_UserGroup userGroup = (SB_UserGroup) allGroups.get(index);
			
			for (int otherIndex = 0; otherIndex < otherPart.size(); otherIndex++)
			{
				SP_User user = (SP_User) otherPart.get(otherIndex);
				
				if (userGroup.isUserInGroup(user.getOid()) && result.contains(userGroup) == false)
				{
					result.add(userGroup);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * returns SB_Protocol beeing relevant for obj
	 * 
	 * @param protocols contains all protocol entries
	 * @param obj must be SP_User/SB_UserGroup/SB_Right/SB_UserAccess/SB_GroupAccess/SB_GroupMembership
	 * @param remove specifies if found entry in protocolData shall be removed
	 * @param isWarningAllowed if true, null is returned when no entry was found; 
	 * 				otherwise a warning is logged and a placeholder entry is returned
	 * 
	 * @return SB_Protocol
	 */
	protected SB_Protocol getProtocolData(ArrayList protocols, SB_Object obj, boolean remove, boolean isWarningAllowed)
	{
		// Derives the protocol target code and the oid from the object's type. It then takes the
		// first protocol entry, in list order, where both match. With remove set, the entry is
		// dropped from the caller's list, and later lookups no longer see it.
		SB_Protocol result = null;
		byte[] refOid = null;
		// protocol action target codes
		int actionTarget = '0';

		// Each supported type has its own target code, compared below with
		// entry.getActionTarget(). An unsupported type leaves refOid null and the code as '0'.
		if (obj instanceof SP_User)
		{
			SP_User user = (SP_User) obj;
			refOid = user.getOid();
			actionTarget = 'U';
		}
		else if (obj instanceof SB_UserGroup)
		{
			SB_UserGroup group = (SB_UserGroup) obj;
			refOid = group.getOid();
			actionTarget = 'Y';
		}
		else if (obj instanceof SB_Right)
		{
			SB_Right right = (SB_Right) obj;
			refOid = right.getOid();
			actionTarget = 'Z';
		}
		else if (obj instanceof SB_GroupMembership)
		{
			SB_GroupMembership member = (SB_GroupMembership) obj;
			refOid = member.getOid();
			actionTarget = 'W';
		}
		else if (obj instanceof SB_UserAccess)
		{
			SB_UserAccess access = (SB_UserAccess) obj;
			refOid = access.getOid();
			actionTarget = 'V';
		}
		else if (obj instanceof SB_GroupAccess)
		{
			SB_GroupAccess access = (SB_GroupAccess) obj;
			refOid = access.getOid();
			actionTarget = 'X';
		}		
	
		Iterator iterator = protocols.iterator();
		
		while (iterator.hasNext())
		{
			SB_Protocol entry = (SB_Protocol)iterator.next();
			
			// Both the target code and the oid must match, so objects of different types are told
			// apart even where their oids are equal.
			if (entry.getActionTarget() == actionTarget
			&&  Globals.isEqual(entry.getRefOid(), refOid))
			{
				result = entry;
				
				if (remove == true)
				{
					// Removing through the iterator is what lets a second call for the same object
					// reach its next entry.
					iterator.remove();
				}
				
				break;
			}
		}

		// Only when the warning flag is false. The miss is logged at level 2 and a new placeholder
		// is returned. Its timestamp comes from the object's validTo, or from validFrom when
		// validTo is null.
		if (result == null
		&&  isWarningAllowed == false)
		{
			Globals.getTraceLog().println(2, "UserAdmin - audit: no protocol entry found for actionTarget:" + (char)actionTarget + ", and oid:" + Message.getTraceStringFromByteArray(refOid));
		
			result = new SB_Protocol();
			
			if (obj.getValidTo() != null)
			{
				result.setActionTimestamp(obj.getValidTo());
			}
			else
			{
				result.setActionTimestamp(obj.getValidFrom());
			}
		}
		
		return result;
	}

	/**
	 * returns SB_Protocol beeing relevant for obj
	 * 
	 * @param protocols contains all protocol entries
	 * @param obj must be SP_User/SB_UserGroup/SB_Right/SB_UserAccess/SB_GroupAccess/SB_GroupMembership
	 * @param remove specifies if found entry in protocolData shall be removed
	 * 
	 * @return SB_Protocol
	 */
	protected SB_Protocol getProtocolData(ArrayList protocols, SB_Object obj, boolean remove)
	{
		// Passes false as the warning flag, so a miss never returns null. It is logged and
		// answered with a placeholder.
		return getProtocolData(protocols, obj, remove, false);
	}
	
	/**
	 * create html table for effective rights for specified SP_User 
	 * 
	 * @param groupBy GROUP_BY_USER or GROUP_BY_BNO
	 * @param users
	 * @param bankNos mandators
	 * @param userGroups
	 * @param rightEntries  
	 * 
	 * @return String with html
	 */
	public String generateHTMLEffectiveRights(int groupBy,
												ArrayList users, 
												Vector bankNos, 
												ArrayList userGroups, 
												ArrayList rightEntries)
	{
		// Traces entry and exit at level 256. In the per-user branch, each user gets a data block
		// and a rights table, followed by a line break and a rule. An empty users list gives only
		// the header and footer.
		Globals.getTraceLog().println(256, "HTMLUserAdminReportGenerator.generateHTMLEffectiveRights() - method entered...");

		StringBuffer result = new StringBuffer(createHeader());

		if (groupBy == GROUP_BY_USER)
		{
			for (int userIndex = 0; userIndex < users.size(); userIndex++)
			{
				SP_User user = (SP_User) users.get(userIndex);

				result.append(createEffectiveRightUserData(user, userGroups));
				result.append(createEffecitveRightsTable(user, bankNos, rightEntries));
				result.append("<br>");

				result.append("<hr>");
			}
		}
		else // GROUP_BY_BNO
		{
			// Reached for any groupBy value other than GROUP_BY_USER. userGroups is not used on
			// this path.
			result.append(createEffectiveRightsTableBno(users, bankNos, rightEntries));
		}

		result.append(createFooter());

		Globals.getTraceLog().println(256, "HTMLUserAdminReportGenerator.generateHTMLEffectiveRights() - method finished");

		return result.toString();
	}
	
	/**
	 * generate audit information in html format
	 * 
	 * @param data controlled data 
	 * @param users null if all controlled data shall be used, 
	 * 				otherwise only controlled data for users which are included in this list is used
	 * 
	 * @return String 
	 */
	public String generateHTMLAuditData(Hashtable data, ArrayList users)
	{
		// processAuditData rewrites the users and groups entries of data, so after this call the
		// caller's Hashtable holds the filtered, sorted lists. Its protocols list also loses every
		// entry that rendering matched. A second call with the same data therefore finds fewer
		// entries and shows placeholders where entries were consumed.
		Globals.getTraceLog().println(256, "HTMLUserAdminReportGenerator.generateHTMLAuditData() - method entered...");

		StringBuffer result = new StringBuffer(createHeader());

		// Sorting must come first, because createAuditData only groups adjacent entries with equal
		// ids.
		processAuditData(data, users);

		result.append(createAuditData(data));

		result.append(createFooter());

		Globals.getTraceLog().println(256, "HTMLUserAdminReportGenerator.generateHTMLAuditData() - method finished");
		
		return result.toString();
	}
	
	/**
	 * process and sort controlled data and put new objects into Hashtable data
	 * 
	 * @param data Hashtable containing keys "users", "groups", "protocols" with data
	 * @param users null if all controlled data shall be sorted, 
	 * 				otherwise only users of this list and groups containing them are kept and sorted
	 * 
	 */
	protected void processAuditData(Hashtable data, ArrayList users)
	{
		// With a filter list, it keeps every user entry whose id equals the id of some filter
		// user, ignoring case, so all versions of that user survive. It also keeps every group
		// that isUserInGroup reports for some filter user. Without a filter, the original lists
		// themselves are sorted in place. Either way the results go back under the same keys, and
		// protocols is only read here.
		ArrayList allUsers = (ArrayList) data.get("users");
		ArrayList usersResult = new ArrayList();
		ArrayList allGroups = (ArrayList) data.get("groups");
		ArrayList groupsResult = new ArrayList();
		ArrayList allProtocols = (ArrayList) data.get("protocols");

		if (users != null)
		{
			for (int allUsersIndex = 0; allUsersIndex < allUsers.size(); allUsersIndex++)
			{
				SP_User allUser = (SP_User) allUsers.get(allUsersIndex);

				for (int usersIndex = 0; usersIndex < users.size(); usersIndex++)
				{
					SP_User orgUser = (SP_User) users.get(usersIndex);

					// The break stops an allUsers entry being added twice when the filter list
					// repeats a user id.
					if (allUser.getUserId().equalsIgnoreCase(orgUser.getUserId()) == true)
					{
						usersResult.add(allUser);
						break;
					}
				}
			}

			for (int allGroupsIndex = 0; allGroupsIndex < allGroups.size(); allGroupsIndex++)
			{
				SB_UserGroup allGroup = (SB_UserGroup) allGroups.get(allGroupsIndex);

				for (int usersIndex = 0; usersIndex < users.size(); usersIndex++)
				{
					SP_User user = (SP_User) users.get(usersIndex);

					// Groups are checked against the caller's filter objects, not against the
					// entries matched from allUsers.
					if (allGroup.isUserInGroup(user) == true)
					{
						groupsResult.add(allGroup);
						break;
					}
				}
			}
		}
		else // users == null
		{
			usersResult = allUsers;
			groupsResult = allGroups;
		}

		// The comparator reads protocols without removing entries, so sorting leaves the list
		// whole for rendering.
		AuditDataComparator comparator = new AuditDataComparator(allProtocols);

		Collections.sort(usersResult, comparator);
		Collections.sort(groupsResult, comparator);
		
		data.put("users", usersResult);
		data.put("groups", groupsResult);
	}

	/**
	 * Sizes a value to a field width, capped at STRICT_MAX_LENGTH (40). Short text is padded with
	 * one &nbsp; per missing character, counted on the unescaped length. Long text is cut to
	 * maxLen minus 3 characters and "..." is appended. A null value becomes empty and is padded in
	 * full. Example: "abc" with a field length of 5 gives "abc&nbsp;&nbsp;". A 50-character email
	 * with a field length of 800 gives maxLen 40, so 37 characters plus "...".
	 */
	protected String adjustText(String text, int fieldLength)
	{
		int maxLen = fieldLength;

		if (maxLen > STRICT_MAX_LENGTH)
		{
			maxLen = STRICT_MAX_LENGTH;
		}
		
		if (text == null)
		{
			text = new String();
		}
		
		// Every branch escapes, so callers pass raw values. The cut branch needs maxLen of at
		// least 3. Widths used in this class are 3 or more, or equal to the text's length, so a
		// cut only happens once maxLen is 40.
		if (text.length() == maxLen)
		{
			return escapeHtml(text);
		}
		else if (text.length() < maxLen) // pad more blanks
		{
			StringBuffer result = new StringBuffer(escapeHtml(text));

			for (int l = 0; l < maxLen - text.length(); l++)
			{
				result.append("&nbsp;");
			}

			return result.toString();
		}
		else // text.length() > field length
		{
			// The cut is made before escaping, so an entity like &amp; is never split. The escaped
			// result may therefore be longer than maxLen characters.
			StringBuffer result = new StringBuffer(escapeHtml(text.substring(0, maxLen - CUT_SUFFIX.length())));
			result.append(CUT_SUFFIX);

			return result.toString();
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities in a single pass and leaves other
	 * characters as they are. Existing entities are escaped again, so &lt; becomes &amp;lt;.
	 * Returns null for null input.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}

		StringBuffer result = new StringBuffer(text.length());

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			switch (c)
			{
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case '\'':
					result.append("&#39;");
					break;
				default:
					result.append(c);
					break;
			}
		}

		return result.toString();
	}

	public String getRightLabel(String rightName)
	{
		// Looks up the property named after the right id plus .Label. It passes UserAdmin as the
		// second argument, where the other lookups pass null.
		return workspace.ph.getProperty(rightName + ".Label", "UserAdmin");
	}


	/**
	 * helper class to compare users and groups according to protocols
	 */
	protected class AuditDataComparator implements Comparator
	{
		/**
		 * The full protocol list shared with the generator. compare only reads it, because its
		 * lookups pass remove as false.
		 */
		ArrayList protocols = null; 
		
		public AuditDataComparator(ArrayList allProtocols)
		{
			protocols = allProtocols;
		}
		
		/**
		 * Compare data objects by id; objects with equal id are compared by their protocol timestamp
		 * supported data objects are: SP_User, SB_UserGroup
		 */
		public int compare(Object object1, Object object2)
		{
			// Both arguments must be of the same supported type, as the casts assume, and objects
			// of any other type compare equal. Ids are compared case-sensitively with
			// String.compareTo. On a tie, the first protocol entry of each is compared by
			// timestamp, so versions of one id come out ordered by their timestamps.
			if (object1 instanceof SP_User)
			{
				SP_User user1 = (SP_User)object1;
				SP_User user2 = (SP_User)object2;

				int result = user1.getUserId().compareTo(user2.getUserId());
				
				if (result == 0)
				{
					// A version without an entry logs a warning and is compared using the
					// placeholder's validTo or validFrom timestamp.
					SB_Protocol protocol1 = getProtocolData(protocols, user1, false);
					SB_Protocol protocol2 = getProtocolData(protocols, user2, false);
					
					result = protocol1.getActionTimestamp().compareTo(protocol2.getActionTimestamp());
				}

				return result;
			}
			else if (object1 instanceof SB_UserGroup)
			{
				SB_UserGroup group1 = (SB_UserGroup)object1;
				SB_UserGroup group2 = (SB_UserGroup)object2;

				int result = group1.getGroupId().compareTo(group2.getGroupId());
				
				if (result == 0)
				{
					SB_Protocol protocol1 = getProtocolData(protocols, group1, false);
					SB_Protocol protocol2 = getProtocolData(protocols, group2, false);
					
					result = protocol1.getActionTimestamp().compareTo(protocol2.getActionTimestamp());
				}
				
				return result;
			}
			
			return 0;
		}
		
	}
}
