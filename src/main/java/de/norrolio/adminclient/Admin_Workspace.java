/*
 * Configures the admin client workspace from properties, and loads and saves the user, group and
 * right data it administers. readResources copies settings into inherited workspace fields and
 * into Globals. getUserRightsData sorts the server's mixed object list by type, attaches
 * memberships, accesses and extension fields to their users and groups, and filters what the
 * current user may see by admin class. saveUserRightsData takes the table that loading returned,
 * sends it to the server, prunes deleted objects and copies server-assigned OIDs back onto local
 * objects. Both methods use the serverInterface field directly, and only getServerInterface
 * assigns it here, so it must run first; loading also needs a current user.
 */
package de.norrolio.adminclient;

import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.adminclient.useradmin.businessmodel.SB_Protocol;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.businessModel.ExtensionSpecification;
import de.norrolio.signplus.client.businessModel.SB_Extension;
import de.norrolio.signplus.client.businessModel.SB_GroupAccess;
import de.norrolio.signplus.client.businessModel.SB_GroupMembership;
import de.norrolio.signplus.client.businessModel.SB_Object;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserAccess;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.SP_Version;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class Admin_Workspace extends SB_Workspace {

	/**
	 * Only getServerInterface assigns this, on first use; loading and saving dereference it
	 * without a null check.
	 */
	protected Admin_ServerInterface serverInterface = null;

	/**
	 * Stores the AdminClient version
	 */
	protected static SP_Version acVersion = null;
	
	/**
	 * The version is static, so one value is shared by every workspace instance.
	 */
	public static void setACVersion(SP_Version spVersion) {
		acVersion = spVersion;
	}
	
	public static SP_Version getACVersion() {
		
		SP_Version returnValue;
		if (acVersion == null) {
			Globals.getTraceLog().println(1, "Admin_Workspace.getVersion - No admin client version set");
			returnValue = new SP_Version("0.0.0.0");
		}
		else {
			returnValue = acVersion;
		}
		
		return returnValue;
	}

	
	/**
	 * Re-reads settings from ph on every call, but the trace level and the current bank are
	 * applied only on the first call, while initResources is false. Country, bank code and branch
	 * are reset to their defaults on every call, so a re-read keeps the chosen bank but drops a
	 * chosen branch.
	 */
	public void readResources() {
		if (!initResources) { 
			Globals.getTraceLog().setTraceLevel(((Integer)ph.getProperty("TraceLevel", 5, "SB_Workspace")).intValue());
		}
		
		defaultBankNo = ph.getPropertyDef("DefaultBankNo", "SB_Workspace", "999");
		defaultCountryId = ph.getPropertyDef("DefaultCountryId", "SB_Workspace", "276");
		defaultBranchCode = ph.getProperty("DefaultBranchCode", "SB_Workspace");
		defaultBankCode = ph.getPropertyDef("DefaultBankCode", "SB_Workspace", "-");
		defaultCurrency = ph.getPropertyDef("DefaultCurrency", "SB_Workspace", "EUR");
		// dataMode is 1 when AccountModel is true and 0 otherwise; it later selects which
		// zero-padding setting applies to customer numbers.
		dataMode = (((Boolean)ph.getProperty("AccountModel", 0, "SB_Workspace")).booleanValue() ? (byte) 1 : (byte) 0);
		
		//*******
		// set code page
		//*******
		String codePage = (String)ph.getProperty("CodePage", "SB_Workspace");
		
		// Any other configured code page is reported in an error dialog and replaced. UTF-8 is
		// therefore always the value stored in file.encoding.
		if ( !codePage.equals("UTF-8") ) {
			JOptionPane.showMessageDialog(null, 
					                      "Invalid codepage " + codePage + " is configured. Since R42 only UTF-8 is supported!", 
					                      "Invalid codepage", 
					                      JOptionPane.ERROR_MESSAGE);
			codePage = "UTF-8";
		}

		System.getProperties().put("file.encoding", codePage);
		Globals.getTraceLog().println(4, "Admin_Workspace.readResources() - using codepage " + codePage);
		
		// The CRS editor code page comes from its own section and is stored as configured, without
		// the UTF-8 check.
		String crsCodePage = (String)ph.getProperty("CodePage", "CRS_Editor");
		System.getProperties().put("crs.file.encoding", crsCodePage);
		Globals.getTraceLog().println(4, "Admin_Workspace.readResources() - using crs codepage " + crsCodePage);
		
		// The mask replaces the shared Globals.dateFormatter, so every user of that formatter
		// picks up the new pattern.
		String dateMask = (String)ph.getProperty("Date.mask", "DateTextField");		
		Globals.dateFormatter = new SimpleDateFormat(dateMask);
		//*******
		
		//*******
		// set temp directory
		//*******
		Globals.setTempDir((String)ph.getProperty("TempDir", "SB_Workspace"));
		//*******
		
		if (!((Boolean)ph.getProperty("useSignSec", 0, "SB_Workspace")).booleanValue()) {
			// Only read when useSignSec is false; otherwise verifyLogData keeps whatever value it
			// already had.
			verifyLogData = ((Boolean)ph.getProperty("VerifyLogData", 0, "SB_Workspace")).booleanValue();
		}
		
		limitSignature = ((Integer)ph.getProperty("LimitSignature", 5, "SB_Workspace")).intValue();
		accountImageMode = ((Boolean)ph.getProperty("UseAccountImages", 0, "SB_Workspace")).booleanValue();
		
		// zero padding
		boolean accountZeroPadding = ((Boolean)ph.getProperty("Account.ZeroPadding.Enabled", 0, "SB_Workspace")).booleanValue();
		// In account mode the customer-number padding follows Account.ZeroPadding.Enabled;
		// otherwise Customer.ZeroPadding.Enabled decides.
		zeroPadCustomerNo = (dataMode == 1 ? accountZeroPadding : ((Boolean)ph.getProperty("Customer.ZeroPadding.Enabled", 0, "SB_Workspace")).booleanValue());

		// historized color
		Color histColor = (Color)ph.getProperty("HistorizedColor", 10, "SB_Workspace");
		// Without a combined HistorizedColor, the colour is built from three components only when
		// all are non-negative. For example, red 200, blue -1 and green 200 leave histColor null,
		// and null is what gets passed to Globals. The components are read in red, blue, green
		// order but passed to Color as red, green, blue.
		if (histColor == null) {
			int iRed = ((Integer)ph.getProperty("HistorizedColor.red", 5, "SB_Workspace")).intValue();
			int iBlue = ((Integer)ph.getProperty("HistorizedColor.blue", 5, "SB_Workspace")).intValue();
			int iGreen = ((Integer)ph.getProperty("HistorizedColor.green", 5, "SB_Workspace")).intValue();
			if (iRed > -1 && iBlue > -1 && iGreen > -1)
				histColor = new Color(iRed, iGreen, iBlue);
		}
		Globals.setHistorizedColor(histColor);
		Globals.setHistorizedFontProperties((String)ph.getProperty("HistorizedFont.Name", "SB_Workspace"), 
				                            ((Integer)ph.getProperty("HistorizedFont.Size", 5, "SB_Workspace")).intValue(), 
				                            ((Boolean)ph.getProperty("HistorizedFont.Bold", 0, "SB_Workspace")).booleanValue(), 
				                            ((Boolean)ph.getProperty("HistorizedFont.Italic", 0, "SB_Workspace")).booleanValue());

		
		
		// read bank number specific settings
		// global ones ...
		int varValidFrom = ((Integer)ph.getProperty("VarValidFrom.999", 5, "", Globals.RSC_CUSTOM)).intValue();
		// The global "999" entry is always stored. Per-bank lookups default to -1 and are stored
		// only when they are 0 or more, so a bank without a setting has no key in bnoSettings.
		bnoSettings.put("999.VarValidFrom", new Integer(varValidFrom));
		Enumeration banks = getBankNumbers().elements();
		
		while (banks.hasMoreElements()) {
			String bno = (String)banks.nextElement();
			varValidFrom = ((Integer)ph.getPropertyDef("VarValidFrom." + bno, 5, null, Globals.RSC_CUSTOM, new Integer(-1))).intValue();
			if (varValidFrom >= 0)
				bnoSettings.put(bno + ".VarValidFrom", new Integer(varValidFrom));
		}
		
		// If the local host cannot be resolved, the stack trace is logged and clientName and
		// ipAddress keep their previous values.
		try {
			InetAddress inetAddress;
			inetAddress = InetAddress.getLocalHost();
			clientName = inetAddress.getHostName();
			ipAddress = inetAddress.getAddress();
		}
		catch (UnknownHostException e)
		{
			Globals.getTraceLog().printStackTrace(e);
		}
		
		// The extension specification is built from this workspace after the settings above are in
		// place.
		extensionSpec = ExtensionSpecification.createExtensionSpecification(this);
		
		if (!initResources) {
			currentBank = defaultBankNo;
			initResources = true;
		}
		currentCountry = defaultCountryId;
		currentBankCode = defaultBankCode;
		currentBranch = defaultBranchCode;

		// activate initialization of licence logging
		doLicenceInitialization = 
			((Boolean)ph.getProperty("Licence.Initialization.Enabled", 0, null, "settings")).booleanValue();
		// The interval is configured in seconds and stored in milliseconds: the default of 300
		// becomes 300000.
		licenceLoggerInterval = ((Integer)ph.getPropertyDef("LicenceLogger.Interval", 5, "", 
				"settings", new Integer(300))).intValue() * 1000;


	}
	
	/**
	 * Loads the audit view for the given time range; the linking and filtering are the same as for
	 * current data.
	 */
	public Hashtable getUserRightsAuditData(Timestamp fromTimeStamp, Timestamp toTimeStamp) throws Exception {
		return getUserRightsData(true, fromTimeStamp, toTimeStamp);
	}

	/**
	 * Loads current data, with no time range.
	 */
	public Hashtable getUserRightsData() throws Exception {
		return getUserRightsData(false, null, null);
	}
	
	/**
	 * Returns a table whose "users" and "groups" lists hold only what the current user may see,
	 * and whose "allUsers" and "allGroups" lists hold everything. "rights" and "protocols" are
	 * also included. Memberships and accesses are not returned as lists; they are reachable only
	 * through their user or group. currentUser must be set, or the admin-class check throws.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable getUserRightsData(boolean isAuditData, Timestamp fromTimeStamp, Timestamp toTimeStamp) throws Exception {
		Hashtable resultTable = new Hashtable();
		ArrayList allUsers = new ArrayList();
		ArrayList helpUsers = new ArrayList();
		ArrayList allGroups = new ArrayList();
		ArrayList helpGroups = new ArrayList();
		ArrayList rights = new ArrayList();
		ArrayList memberships = new ArrayList();
		ArrayList userAccesses = new ArrayList();
		ArrayList groupAccesses = new ArrayList();
		ArrayList protocols = new ArrayList();
		ArrayList extensions = new ArrayList();
		Hashtable objHash = new Hashtable();
		
		try {
			setBusy(true);
			ArrayList tmpList = null;
			if (isAuditData)
				tmpList = serverInterface.getUserRightsAuditData(fromTimeStamp, toTimeStamp);
			else
				tmpList = serverInterface.getUserRightsData();
			
			Object o;
			// Objects of any type not tested here are silently ignored.
			for (int i = 0; i < tmpList.size(); i++) {
				o = tmpList.get(i);
				
				if (o instanceof SP_User) {
					allUsers.add((SP_User)o);
				}
				else if (o instanceof SB_UserGroup) {
					allGroups.add((SB_UserGroup)o);
				}
				else if (o instanceof SB_Right) {
					rights.add((SB_Right)o);
				}
				else if (o instanceof SB_GroupMembership) {
					memberships.add((SB_GroupMembership)o);
				}
				else if (o instanceof SB_UserAccess) {
					userAccesses.add((SB_UserAccess)o);
				}
				else if (o instanceof SB_GroupAccess) {
					groupAccesses.add((SB_GroupAccess)o);
				}
				else if (o instanceof SB_Protocol) {
					protocols.add((SB_Protocol)o);
				}
				else if (o instanceof SB_Extension) {
					extensions.add((SB_Extension)o);
				}
				else if (o instanceof Hashtable) {
					// If the list holds several Hashtables, only the last is kept; if it holds
					// none, objHash stays empty and every extension is logged as a consistency
					// error.
					objHash = (Hashtable)o;
				}
			}
			
			// reset modification states
			for (int i = 0; i < rights.size(); i++)
				((SB_Right)rights.get(i)).setModification((byte) 0, true);
			
			for (int i = 0; i < allUsers.size(); i++) {
				SP_User user = (SP_User)allUsers.get(i);
				user.untouchAll();
				// if current user has admin class null he will see all users
				if (currentUser.getAdminClass() == null) {
					helpUsers.add(user);
				}
				else if (user.getAdminClass() != null) {
					if (user.getAdminClass().equalsIgnoreCase(currentUser.getAdminClass()))
						helpUsers.add(user);
				}
			}
			
			for (int i = 0; i < allGroups.size(); i++) {
				SB_UserGroup ug = (SB_UserGroup)allGroups.get(i);
				ug.untouchAll();
				// if current user has admin class null he will see all user groups
				if (currentUser.getAdminClass() == null) {
					helpGroups.add(ug);
				}
				else if (ug.getAdminClass() != null) {
					if (ug.getAdminClass().equalsIgnoreCase(currentUser.getAdminClass()))
						helpGroups.add(ug);
				}
			}
			
			// memberships
			for (int i = 0; i < memberships.size(); i++) {
				SB_GroupMembership membership = (SB_GroupMembership)memberships.get(i);
				membership.setModification((byte) 0, true);
				SP_User user = findUserByUserOid(helpUsers, membership.getUserOid());
				SB_UserGroup group = findGroupByGroupOid(helpGroups, membership.getGroupOid());
				// The visible lists are subsets of the full lists, so both branches attach the
				// same objects. A membership is dropped only when its user or group is absent from
				// the full lists.
				if ((user == null) || (group == null)) {
					user = findUserByUserOid(allUsers, membership.getUserOid());
					group = findGroupByGroupOid(allGroups, membership.getGroupOid());
					if ((user != null) && (group != null)) {
						membership.setUser(user);
						group.addMembership(membership);
						group.untouchAll();
					}
				}
				else {
					membership.setUser(user);
					group.addMembership(membership);
					group.untouchAll();
				}
			}
			
			// user accesses
			for (int i = 0; i < userAccesses.size(); i++) {
				SB_UserAccess ua = (SB_UserAccess)userAccesses.get(i);
				ua.setModification((byte) 0, true);
				
				// An access whose right OID matches no right is logged and left unattached.
				// Otherwise it receives the right id, which saveUserRightsData uses to restore a
				// missing right OID.
				SB_Right right = findRightByRightOid(rights, ua.getRightOid());
				if (right == null) {
					Globals.getTraceLog().println(1, 
								"AdminWorkspace.getUserRightsData() - user access: right not found for right OID: " + 
								Message.getTraceStringFromByteArray(ua.getRightOid()) + ", user OID: " + 
								Message.getTraceStringFromByteArray(ua.getUserOid()));
				}
				else {
					ua.setRightId(right.getRightId());
					// Accesses of hidden users are still attached through the full list, so hidden
					// users keep complete data.
					SP_User user = findUserByUserOid(helpUsers, ua.getUserOid());
					if (user == null) {
						user = findUserByUserOid(allUsers, ua.getUserOid());
						if(user != null) {
							user.addAccess(ua);
							user.untouchAll();
						}
						else
							Globals.getTraceLog().println(1, 
									"AdminWorkspace.getUserRightsData() - user access: user not found for user OID: " + 
									Message.getTraceStringFromByteArray(ua.getUserOid()) + ", right OID: " + 
									Message.getTraceStringFromByteArray(ua.getRightOid()));
					}
					else {
						user.addAccess(ua);
						user.untouchAll();
					}
				}
			}//for i: userAccesses
			
			// group accesses
			for (int i = 0; i < groupAccesses.size(); i++) {
				SB_GroupAccess ga = (SB_GroupAccess)groupAccesses.get(i);
				ga.setModification((byte) 0);
				
				SB_Right right = findRightByRightOid(rights, ga.getRightOid());
				if (right == null) {
					Globals.getTraceLog().println(1, 
								"AdminWorkspace.getUserRightsData() - group access: right not found for right OID: " + 
								Message.getTraceStringFromByteArray(ga.getRightOid()) + ", group OID: " + 
								Message.getTraceStringFromByteArray(ga.getGroupOid()));
				}
				else {
					ga.setRightId(right.getRightId());
					// Same visible-then-full fallback as for user accesses, applied to groups.
					SB_UserGroup ug = findGroupByGroupOid(helpGroups, ga.getGroupOid());
					if (ug == null) {
						ug = findGroupByGroupOid(allGroups, ga.getGroupOid());
						if(ug != null) {
							ug.addAccess(ga);
							ug.untouchAll();
						}
						else 
							Globals.getTraceLog().println(1, 
									"AdminWorkspace.getUserRightsData() - group access: group not found for group OID: " + 
									Message.getTraceStringFromByteArray(ga.getGroupOid()) + ", right OID: " + 
									Message.getTraceStringFromByteArray(ga.getRightOid()));
					}
					else {
						ug.addAccess(ga);
						ug.untouchAll();
					}
				}
			}//for i: groupAccesses
			
			// extended fields BEGIN ****
			for (int i=0; i < extensions.size(); i++) {
				SB_Extension ext = (SB_Extension)extensions.get(i);
				// Extensions are matched through objHash by object id; a missing object only logs,
				// and the extension is skipped.
				SB_Object obj = (SB_Object)objHash.get(ext.getObjId());
				if (obj != null) {
					obj.setExtendedFields(ext.getExtendedFields());
				} else {
					Globals.getTraceLog().println(1, 
					                              "Admin_Workspace.getUserRightsData - Data Consistancy Error: Object is null for Extension ID: " + ext.getObjId()
						);
				}
			}
			// extended fields END ****
						
			resultTable.put("users", helpUsers);
			// saveUserRightsData reads only "users", "groups" and "rights", so saving works on the
			// visible subset.
			resultTable.put("allUsers", allUsers);
			resultTable.put("groups", helpGroups);
			resultTable.put("allGroups", allGroups);
			resultTable.put("rights", rights);
			resultTable.put("protocols", protocols);
			
		} catch (Exception e) {
			// Rethrown unchanged; the finally block clears the busy flag whether loading succeeds
			// or fails.
			throw e;
		} finally {
			setBusy(false);
		}
		
		return resultTable;
	}
	
	/**
	 * Linear search that returns the first right whose OID equals the given one under
	 * Globals.isEqual, or null if none does. Linking m accesses against n rights therefore costs
	 * about m times n comparisons.
	 */
	protected SB_Right findRightByRightOid(ArrayList rights, byte[] rightOid) {
		SB_Right right = null;
		SB_Right tmpRight;
		for (int i = 0; i < rights.size(); i++) {
			tmpRight = (SB_Right)rights.get(i);
			if (Globals.isEqual(tmpRight.getOid(), rightOid)) {
				right = tmpRight;
				break;
			}
		}
		return right;
	}
	
	/**
	 * Matches the right id ignoring case and returns the first hit, or null if none matches.
	 */
	protected SB_Right findRightByRightId(ArrayList rights, String rightId) {
		SB_Right right = null;
		SB_Right tmpRight;
		for (int i = 0; i < rights.size(); i++) {
			tmpRight = (SB_Right)rights.get(i);
			if (tmpRight.getRightId().equalsIgnoreCase(rightId)) {
				right = tmpRight;
				break;
			}
		}
		return right;
	}
	
	/**
	 * Same first-match OID search as for rights, over users.
	 */
	protected SP_User findUserByUserOid(ArrayList users, byte[] userOid) {
		SP_User user = null;
		SP_User tmpUser;
		for (int i = 0; i < users.size(); i++) {
			tmpUser = (SP_User)users.get(i);
			if (Globals.isEqual(tmpUser.getOid(), userOid)) {
				user = tmpUser;
				break;
			}
		}
		return user;
	}
	
	/**
	 * Same first-match OID search as for rights, over groups.
	 */
	protected SB_UserGroup findGroupByGroupOid(ArrayList groups, byte[] groupOid) {
		SB_UserGroup group = null;
		SB_UserGroup tmpGroup;
		for (int i = 0; i < groups.size(); i++) {
			tmpGroup = (SB_UserGroup)groups.get(i);
			if (Globals.isEqual(tmpGroup.getOid(), groupOid)) {
				group = tmpGroup;
				break;
			}
		}
		return group;
	}
	
	@SuppressWarnings("unchecked")
	public void saveUserRightsData(Hashtable dataTable) throws SP_Exception {
		try {
			setBusy(true);

			ArrayList users = (ArrayList)dataTable.get("users");
			ArrayList groups = (ArrayList)dataTable.get("groups");
			ArrayList rights = (ArrayList)dataTable.get("rights");
			
			for (int i = 0; i < users.size(); i++) {
				SP_User user = (SP_User)users.get(i);
				ArrayList accesses = user.getAccessList();
				for (int j = 0; j < accesses.size(); j++) {
					SB_UserAccess ua = (SB_UserAccess)accesses.get(j);
					if (ua.getRightOid() == null)
						ua.setRightOid(findRightByRightId(rights, ua.getRightId()).getOid());
				}
			}
			for (int i = 0; i < groups.size(); i++) {
				SB_UserGroup group = (SB_UserGroup)groups.get(i);
				ArrayList accesses = group.getAccessList();
				for (int j = 0; j < accesses.size(); j++) {
					SB_GroupAccess ga = (SB_GroupAccess)accesses.get(j);
					if (ga.getRightOid() == null)
						ga.setRightOid(findRightByRightId(rights, ga.getRightId()).getOid());
				}
			}
			
			// The returned list holds the saved accesses and memberships carrying their
			// server-side OIDs; the loops below rely on it.
			ArrayList resultList = serverInterface.saveUserRightData(users, groups, rights);
			
			// ************
			// set modification to unchanged for all resulting data
			// if modification is DELETE remove object
			
			// rights
			Iterator<SB_Right> rightIterator = rights.iterator();
			SB_Right r;
			// Removal goes through the iterator so the list can shrink inside the loop; every
			// surviving right has its modification reset.
			while(rightIterator.hasNext()) {
				r = (SB_Right)rightIterator.next();
				if (r.getModification() == 2)
					rightIterator.remove();
				else 
					r.setModification((byte) 0, true);
			}
			
			// users
			Iterator<SP_User> userIterator = users.iterator();
			Iterator<SB_UserAccess> accItr;
			SP_User u;
			SB_UserAccess a;
			while (userIterator.hasNext()) {
				u = (SP_User)userIterator.next();
				
				// accesses
				accItr = u.getAccessList().iterator();
				// Only deleted accesses are removed here; the others are reset through the user's
				// untouchAll below.
				while (accItr.hasNext()) {
					a = (SB_UserAccess)accItr.next();
					if (a.getModification() == 2)
						accItr.remove();
				}
				
				// Deleted users leave only this list; the "allUsers" list in the caller's table
				// still holds them.
				if (u.getModification() == 2)
					userIterator.remove();
				else 
					u.untouchAll();
			}
			
			// groups
			 Iterator<SB_UserGroup> groupIterator = groups.iterator();
			 Iterator<SB_GroupMembership> memberItr;
			 Iterator<SB_GroupAccess> groupAccItr;
			 SB_UserGroup g;
			 SB_GroupMembership m;
			 SB_GroupAccess ga;
			 while (groupIterator.hasNext()) {
				 g = (SB_UserGroup)groupIterator.next();
				 
				 // memberships
				 memberItr = g.getMemberships().iterator();
				 while(memberItr.hasNext()) {
					 m = (SB_GroupMembership)memberItr.next();
					 if (m.getModification() == 2)
						 memberItr.remove();
				 }
				 
				 // accesses
				 groupAccItr = g.getAccessList().iterator();
				 while (groupAccItr.hasNext()) {
					 ga = (SB_GroupAccess)groupAccItr.next();
					 if (ga.getModification() == 2)
						 groupAccItr.remove();
				 }
				 
				 if (g.getModification() == 2)
					 groupIterator.remove();
				 else
					 g.untouchAll();
			 }
			 // ************
			 
			 // set oid's of new objects (old -> new)
			 Object obj;
			 SB_UserAccess savedUserAccess;
			 SB_GroupAccess savedGroupAccess;
			 SB_GroupMembership o;
			 // Each saved object is matched to its local counterpart, and the server's OIDs are
			 // copied over. The owning user or group is found by OID in the pruned lists, so an
			 // owner that was removed or is not listed is skipped.
			 for (int i = 0; i < resultList.size(); i++) {
				 obj = resultList.get(i);
				 if (obj instanceof SB_UserAccess) {
					 savedUserAccess = (SB_UserAccess)obj;
					 SP_User uu = findUserByUserOid(users, savedUserAccess.getUserOid());
					 if (uu != null) {
						 for (int j = 0; j < uu.getAccessList().size(); j++) {
							 a = (SB_UserAccess)uu.getAccessList().get(j);
							 // A local access matches when its right OID is equal and its bank
							 // number matches ignoring case. Only the first such access is
							 // updated.
							 if (Globals.isEqual(a.getRightOid(), savedUserAccess.getRightOid())
									 && a.getBno().equalsIgnoreCase(savedUserAccess.getBno())) {
								 a.setOid(savedUserAccess.getOid());
								 a.setUserOid(savedUserAccess.getUserOid());
								 a.setRightOid(savedUserAccess.getRightOid());
								 break;
							 }
						 }
					 }
				 }
				 else if (obj instanceof SB_GroupAccess) {
					 savedGroupAccess = (SB_GroupAccess)obj;
					 SB_UserGroup gg = findGroupByGroupOid(groups, savedGroupAccess.getGroupOid());
					 if (gg != null) {
						 for (int j = 0; j < gg.getAccessList().size(); j++) {
							ga = (SB_GroupAccess)gg.getAccessList().get(j);
							if (Globals.isEqual(ga.getRightOid(), savedGroupAccess.getRightOid())
									&& ga.getBno().equalsIgnoreCase(savedGroupAccess.getBno())) {
								ga.setOid(savedGroupAccess.getOid());
								ga.setGroupOid(savedGroupAccess.getGroupOid());
								ga.setRightOid(savedGroupAccess.getRightOid());
								break;
							}
						}
					}
				}
				else if (obj instanceof SB_GroupMembership) {
					o = (SB_GroupMembership)obj;
					// A saved membership is matched through the user id of the user found by OID.
					// Every local membership in that group must therefore have its user set, as
					// loading does.
					SP_User memberUser = findUserByUserOid(users, o.getUserOid());
					if (memberUser != null) {
						// memberships are matched by the user id of the found user
						String origUserId = memberUser.getUserId();

						SB_UserGroup memberGroup = findGroupByGroupOid(groups, o.getGroupOid());
						if (memberGroup != null) {
							for (int j = 0; j < memberGroup.getMemberships().size(); j++) {
								m = (SB_GroupMembership)memberGroup.getMemberships().get(j);
								if (m.getUser().getUserId().equalsIgnoreCase(origUserId)) {
									m.setUserOid(o.getUserOid());
									m.setOid(o.getOid());
									m.setGroupOid(o.getGroupOid());
									break;
								}
							}
						}
					}
				}
			}//for i: resultList
			
		} catch (SP_Exception e) {
			// Rethrown unchanged; the finally block clears the busy flag on both paths.
			throw e;
		} finally {
			setBusy(false);
		}
	}
	
	@Override
	public SB_ServerInterface getServerInterface() {
		// Created once and reused for every later call on this workspace.
		if (serverInterface == null) {
			// create the admin server interface on first use
			serverInterface = new Admin_ServerInterface(this);
		}
		return serverInterface;
	}

	@Override
	public void setCurrentUser(SP_User user) {
		// After the base class records the user, the CRS, parameter, user-admin and blacklist mode
		// states are all switched to false through the shared EventHandler.
		super.setCurrentUser(user);
		
		// reset the admin client mode states
		EventHandler.getInstance().changeState( EAdmin_EventId.CRS_MODE.intValue(),
				                                false,
				                                true);
		EventHandler.getInstance().changeState( EAdmin_EventId.PARAM_MODE.intValue(),
				                                false,
				                                true);
		EventHandler.getInstance().changeState( EAdmin_EventId.USERADMIN_MODE.intValue(),
				                                false,
				                                true);
		EventHandler.getInstance().changeState( EAdmin_EventId.BLACKLIST_MODE.intValue(),
				                                false,
 				                                true );
	}
}
