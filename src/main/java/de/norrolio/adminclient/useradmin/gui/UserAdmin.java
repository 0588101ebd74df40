package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.useradmin.gui.models.GroupListModel;
import de.norrolio.adminclient.useradmin.gui.models.GroupRightsTableModel;
import de.norrolio.adminclient.useradmin.gui.models.RightsDescTableModel;
import de.norrolio.adminclient.useradmin.gui.models.UserListModel;
import de.norrolio.adminclient.useradmin.gui.models.UserRightsTableModel;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.businessModel.SB_GroupAccess;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_UserAccess;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.BrowserLauncher;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedRadioButton;
import de.norrolio.signplus.client.utils.jext.RestrictedDateTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The panel is its own listener for buttons, the access-priority combo, list selections, the two
 * audit date fields and tab changes. actionPerformed and valueChanged tell the components apart by
 * comparing the event source against the fields, so a component that is recreated must be the one
 * stored in its field.
 */
public class UserAdmin extends JPanel implements ListSelectionListener, DocumentListener, ActionListener, ChangeListener {

    // ***********************************************************************************
    // ******************************* Static fields *************************************
    // ***********************************************************************************
    public final static String CLASS_NAME = "UserAdmin";

    /**
     * Combo positions for an access choice: 0 unspecified, 1 allow, 2 deny.
     */
    public static final int CB_INDEX_UNSPECIFIED = 0;
    public static final int CB_INDEX_ALLOW = 1;
    public static final int CB_INDEX_DENY = 2;

    protected static boolean instanceRunning = false;

    // ***********************************************************************************
    // ******************************* Instance fields ************************************
    // ***********************************************************************************
    public Admin_Workspace workspace = null;
    /**
     * Filled by readResources: keys of the form rightId + ".CheckedDependencyOn.List" (and the
     * three other variants), plus four "Dynamic.Global..." keys, each mapped to a String[] of
     * whitespace-separated tokens from the matching property.
     */
    public Hashtable resources = null;
    /**
     * The constructor casts the frame to Admin_MainWindow, and later code also casts it to
     * SBAM_MainWindow for cursor and status changes, so the frame passed in must be both.
     */
    protected Admin_MainWindow owner = null;

    protected JPanel mainPane = null;
    protected JPanel buttonPane = null;
    protected JTabbedPane tabbedPane = null;
    protected JPanel groupTabPane = null;
    protected JPanel userTabPane = null;
    protected ConfigurationRightsPanel userConfigurationRightsPanel = null;
    protected ConfigurationRightsPanel groupConfigurationRightsPanel = null;
    protected JPanel reportTabPane = null;
    protected JPanel userPane = null;
    protected JPanel userRightsPane = null;
    protected JPanel headerPane = null;
    protected QuickAccessPanel quickUserAccessPanel = null;
    protected QuickAccessPanel quickGroupAccessPanel = null;

    protected JList userList = null;
    protected de.norrolio.adminclient.useradmin.gui.models.UserListModel userListModel = null;
    protected de.norrolio.adminclient.useradmin.gui.models.UserRightsTableModel userRightsModel = null;
    /**
     * Created with an empty table so that repaint and getCellEditor calls work before
     * getUserRightsPane replaces it with a table bound to userRightsModel; clear() swaps in a
     * fresh empty table again.
     */
    protected JTable userRightTable = new JTable();

    protected JList groupList = null;
    protected de.norrolio.adminclient.useradmin.gui.models.GroupListModel groupListModel = null;
    protected GroupRightsTableModel groupRightsModel = null;
    /**
     * Same placeholder role as userRightTable; getGroupRightsPane replaces it with a table bound
     * to groupRightsModel.
     */
    protected JTable groupRightTable = new JTable();

    protected JButton btnCancel = null;
    protected JButton btnHelp = null;
    protected JButton btApply = null;

    protected JButton btNewUser = null;
    protected JButton btEditUser = null;
    protected JButton btRemoveUser = null;

    protected JButton btNewGroup = null;
    protected JButton btEditGroup = null;
    protected JButton btRemoveGroup = null;

    private ExtendedComboBox cbbAccessPriority = null;
    protected ExtendedRadioButton rbEffectiveRight = null;
    protected ExtendedRadioButton rbAudit = null;
    protected RestrictedDateTextField txtFrom = null;
    protected RestrictedDateTextField txtTo = null;
    protected ExtendedRadioButton rbUser = null;
    protected ExtendedRadioButton rbBno = null;
    protected JCheckBox checkUser = null;
    protected JCheckBox checkBno = null;
    protected JCheckBox checkUserGroup = null;
    protected ExtendedComboBox cbUsers = null;
    protected ExtendedComboBox cbBnos = null;
    protected ExtendedComboBox cbGroupUsers = null;
    protected JButton btDisplay = null;
    protected JButton btBrowser = null;
    protected JEditorPane htmlPane = null;

    /**
     * True while valueChanged refreshes a rights table; actionPerformed then ignores
     * configuration-panel events and skips updateVisualComponents.
     */
    protected boolean working = false;

    protected ArrayList rights = null; // ArrayList<SB_Right>
    /**
     * Rights removed by handleDynamicRights, kept with modification 2 so updateModel can send them
     * with the next save and then empty the list.
     */
    protected ArrayList deletedRights = null; // Deleted dynamic rights, that disappeared in SignCheck
    protected Vector displayRights = null; // Vector<Association>
    protected Vector groupDisplayRights = null; // Vector<Association>
    protected Vector bnos = null; // Vector<String>

    /**
     * users comes from the "users" entry and allUsers from the "allUsers" entry of the workspace
     * data; updateModel saves allUsers and then drops from users anything no longer in allUsers.
     */
    protected ArrayList users = null; // ArrayList<SP_User>
    protected ArrayList allUsers = null; // ArrayList<SP_User>

    /**
     * Same split as users/allUsers, for groups; removeGroup and updateGroup keep both lists in
     * step.
     */
    protected ArrayList groups = null; // ArrayList<SB_UserGroup>
    protected ArrayList allGroups = null; // ArrayList<SB_UserGroup>

    protected HTMLUserAdminReportGenerator htmlGenerator = null;

    /**
     * Minimum column width of a bank-number column; the "999" column, when it is first, gets half
     * of this (50).
     */
    protected final static int TABLE_CELL_WIDTH = 100;
    protected final static int TABLE_CELL_HEIGHT = 30;
    protected final static int RIGHT_DISPLAY_TABLE_CELL_WIDTH = 150;

    /**
     * Index into the list model, updated by updateUserRightsDisplay and used by the edit and
     * remove buttons; -1 when nothing is selected.
     */
    protected int selectedUserIndex = 0;
    public int selectedGroupIndex = 0;
    /**
     * Stays -1 until getAccessPriorities finds the entry whose key equals activeAccessPriority.
     */
    protected int selectedAccessPriorityIndex = -1;
    /**
     * Taken from the first right after sorting and written back to every right by
     * updateAccessPriority.
     */
    protected char activeAccessPriority;

    /**
     * Relative name, so the file lands in the process working directory; written by
     * displayReportInBrowser and deleted by dispose.
     */
    protected final static String TMP_HTML_FILENAME = "userAdmin.html";
    protected String html = null;

    /**
     * Kept so dispose can destroy a browser started with an explicit path; stays null when the
     * default browser is used.
     */
    private Process browserProcess = null;
    protected boolean useDefaultHtmlBrowser = false;
    protected String htmlBrowserPath = null;
    /**
     * Set by init when an explicit browser path is required but missing or not found;
     * updateVisualComponents then keeps the browser button off.
     */
    protected boolean disableBrowserButton = false;

    /**
     * Recomputed by init from the current user's SB_Administrator or SC_Administrator right for
     * the current bank; when false, Cancel skips its prompt and the report buttons stay disabled.
     */
    protected boolean editMode = true;
    protected boolean dirty = false;

    /**
     * Row-header background colours, one per right category; the renderers test the categories in
     * a fixed order and use the first that matches.
     */
    protected final static Color COLOR_RIGHT_SIGNBASE = new Color(186, 200, 244);
    protected final static Color COLOR_RIGHT_SIGNCHECK = new Color(245, 210, 141);
    protected final static Color COLOR_RIGHT_COMPATIBILITY = new Color(176, 244, 189);
    protected final static Color COLOR_RIGHT_DYNAMIC = new Color(240, 244, 176);
    protected final static Color COLOR_RIGHT_CONFIGURATION = new Color(251, 110, 77);

    /**
     * Set by the edit dialogs through setActiveDialog; actionPerformed inspects it after a dialog
     * returns, and close disposes it.
     */
    protected SBAM_Dialog activeDialog = null;
    /**
     * Lazily built caches of Association(right, label) for visible rights of one category each;
     * they stay fixed once built, and clear() sets them back to null.
     */
    protected Vector sbDisplayRights = null; // Vector<Association> containing visible SB_Rights only
    protected Vector scDisplayRights = null; // Vector<Association> containing visible SC_Rights only
    protected Vector scCompatibilityDisplayRights = null; // Vector<Association> containing visible SC_Rights of category compatibility only
    protected Vector scDynamicRights = null; // Vector<Association> containing visible dynamic SC_Rights only
    protected Vector configurationRights = null; // Vector<Association> containing CONFIGURATION RIGHTS OF ALL CATEGORIES ONLY
    

    // ***********************************************************************************
    // ************************************* Constructor **********************************
    // ***********************************************************************************
    /**
     * Constructor.
     *
     */
    public UserAdmin(JFrame frame) {

        // The panel is empty after construction; components and data appear only when initialize()
        // is called.
        super();
        owner = (Admin_MainWindow) frame;
        this.workspace = owner.getAdminWorkspace();

    }

    // ***********************************************************************************
    // **************************** Constructor support methods **************************
    // ***********************************************************************************
    public void initialize() {
        // Any Throwable from loading or building is logged and shown as a message box, and the
        // finally block restores the cursor and clears the status whether or not loading worked;
        // readResources runs after init, so dependency lists are absent while init builds the GUI.
        try {
            ((SBAM_MainWindow) owner).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ((SBAM_MainWindow) owner).setStatus("Status.LoadUsers");
            init();
            readResources();
        } catch (Throwable e) {
            Globals.getTraceLog().printStackTrace(e);
            JOptionPane.showMessageDialog(owner, e.getClass().getName() + ":" + e.getMessage(), owner.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
        } finally {
            ((SBAM_MainWindow) owner).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            ((SBAM_MainWindow) owner).setStatus(null);
        }
    }

    // ***********************************************************************************
    // ***************************** Constructor helper methods **************************
    // ***********************************************************************************
    protected void init() throws Exception {

        // Logs entry together with the compatibility-rights display flag that
        // calculateDisplayRights reads later.
        Globals.getTraceLog().println(256, "UserAdmin.init() - method entered... displayCompatibilityRights=" + ((Boolean) workspace.ph.getPropertyDef("SignCheck.Compatibility.DisplayCompatibilityRights",
                0, "UserAdmin", "SignBase", Boolean.FALSE)).booleanValue());

        dirty = false;
        htmlGenerator = HTMLUserAdminReportGenerator.getInstance(workspace);
        Hashtable userRightsData = workspace.getUserRightsData();

        // Bank numbers drive the table columns and every effective-rights loop; a "999" entry is
        // treated as all bank numbers.
        bnos = workspace.getBankNumbers(); // Vector<String>

        // Must exist before handleRights, because handleDynamicRights appends removed dynamic
        // rights to it.
        deletedRights = new ArrayList();

        users = (ArrayList) userRightsData.get("users"); // ArrayList<SP_User>
        allUsers = (ArrayList) userRightsData.get("allUsers"); // ArrayList<SP_User>

        ArrayList list = (ArrayList) userRightsData.get("rights"); // ArrayList<SB_Right>
        groups = (ArrayList) userRightsData.get("groups"); // ArrayList<SB_UserGroup>
        allGroups = (ArrayList) userRightsData.get("allGroups"); // ArrayList<SB_UserGroup>

        // handleRights also edits list in place (adding or removing dynamic rights) before
        // returning the subset the current administrator may see.
        rights = handleRights(list); // ArrayList<SB_Right> (with or without dynamic rights - depending upon the SC mode)

        Globals.getTraceLog().println(4, "UserAdmin.init() - bnos(" + bnos.size() + "), users(" + users.size() + "), allUsers(" + allUsers.size() + "), groups(" + groups.size()
                + "), allGroups(" + allGroups.size() + "), rights(" + rights.size() + ")");

        // Sorting happens before rights.get(0) picks the access priority and before the display
        // vectors are built, so table rows follow this order.
        Collections.sort(rights);

        // The full right list is traced only at trace level 4 or -1.
        if (Globals.getTraceLog().getTraceLevel() == 4 || Globals.getTraceLog().getTraceLevel() == -1) {

            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < rights.size(); i++) {
                buffer.append(((SB_Right) rights.get(i)).toString());

                if (i < rights.size() - 1) {
                    buffer.append(", ");
                }
            }

            Globals.getTraceLog().println(4, "UserAdmin.init() - known rights in the system: " + buffer.toString());
        }

        // Each user first gets one default entry per bank number and right, e.g. 3 bank numbers
        // and 20 rights give 60 entries, which updateAllEffectiveRights then overwrites.
        for (int i = 0; i < users.size(); i++) {
            ((SP_User) users.get(i)).setEffectiveRights(createDefaultEffectiveRights(rights)); // Initiate arrayLists
        }

        // An empty rights list throws IndexOutOfBoundsException here, which initialize catches and
        // reports.
        activeAccessPriority = ((SB_Right) rights.get(0)).getAccessPriority();

        // false leaves out configuration rights; the report path calls
        // calculateDisplayRights(true) to include them.
        displayRights = calculateDisplayRights(false); // Vector<Association>

        // Group tables use the same rows minus compatibility rights.
        groupDisplayRights = calculateGroupDisplayRights(displayRights); // Vector<Association>

        updateAllEffectiveRights(users); // Effective rights must be calculated, before the right tables are created !!!

        // Both table models are built from this panel, so displayRights, groupDisplayRights and
        // bnos must already be set.
        userRightsModel = new UserRightsTableModel(this);
        groupRightsModel = new GroupRightsTableModel(this);

        // The list models get copies of users and groups, so later additions and removals must be
        // applied to the model and to the field lists separately.
        userListModel = new de.norrolio.adminclient.useradmin.gui.models.UserListModel(new ArrayList(users));
        groupListModel = new de.norrolio.adminclient.useradmin.gui.models.GroupListModel(new ArrayList(groups));

        this.setLayout(new BorderLayout());
        // getMainPane builds every tab and creates the report-tab controls that addListeners
        // registers next.
        this.add(getMainPane(), BorderLayout.CENTER);
        addListeners();
        setData();

        editMode = true;
        SP_User currentUser = workspace.getCurrentUser();

        // Without a current user, or when that user lacks both administrator rights for the
        // current bank, the panel runs read-only.
        if (currentUser != null) {
            if (!currentUser.hasEffectiveRight("SB_Administrator", workspace.getCurrentBank()) && !currentUser.hasEffectiveRight("SC_Administrator", workspace.getCurrentBank())) {
                editMode = false;
            }
        } else {
            editMode = false;
        }

        updateVisualComponents();
        // Makes Enter trigger Apply.
        this.getRootPane().setDefaultButton(getBtApply());

        // When the default browser is not used, a configured path that is empty or missing on disk
        // disables the browser button and warns once.
        useDefaultHtmlBrowser = (Boolean) workspace.ph.getPropertyDef("UseDefaultHtmlBrowser", 0, null, Globals.RSC_CUSTOM, Boolean.TRUE);
        htmlBrowserPath = workspace.ph.getProperty("HtmlBrowser.Path", null, Globals.RSC_CUSTOM);

        if (!useDefaultHtmlBrowser) {
            boolean browserMissing = false;

            if (htmlBrowserPath != null && !htmlBrowserPath.equalsIgnoreCase("")) {
                File f = new File(htmlBrowserPath);

                if (!f.exists()) {
                    browserMissing = true;
                    disableBrowserButton = true;
                }
            } else {
                browserMissing = true;
                disableBrowserButton = true;
            }

            if (browserMissing) {
                JOptionPane.showMessageDialog(this, workspace.ph.getProperty("UserAdmin.Message.Browser.NotFound", null), owner.checkProductName("SignPlus"), JOptionPane.WARNING_MESSAGE);
            }
        }

        Globals.getTraceLog().println(256, "UserAdmin.init() - method finished");

    }

    /**
     * Builds placeholder effective rights for every bank number (outer loop) and every right in
     * list (inner loop), including the "999" column; the temporary SP_User exists only to create
     * instances of its inner class EffectiveRight, each with the fixed values '2' and 'N'.
     */
    protected ArrayList createDefaultEffectiveRights(ArrayList list) {

        ArrayList effectiveRights = new ArrayList(); // ArrayList<SP_User.EffectiveRight>

        SP_User user = new SP_User("");

        for (int i = 0; i < bnos.size(); i++) {
            String bno = (String) bnos.get(i);

            for (int j = 0; j < list.size(); j++) {
                SB_Right right = (SB_Right) list.get(j);

                effectiveRights.add(user.new EffectiveRight(right.getRightId(), bno, '2', 'N'));

            }
        }

        return effectiveRights;
    }

    /**
     * The report-tab controls are created inside getReportTabPane. If any is null, the
     * NullPointerException ends that block only: it is logged, and the user and group buttons are
     * still registered. The access-priority listener is added after getHeaderPane has set the
     * initial selection, so that selection does not reach actionPerformed.
     */
    protected void addListeners() {

        getBtApply().addActionListener(this);
        getBtnCancel().addActionListener(this);

        getcbbAccessPriority().addActionListener(this);

        try {
            rbUser.addActionListener(this);
            rbBno.addActionListener(this);
            btDisplay.addActionListener(this);
            btBrowser.addActionListener(this);
            checkUser.addActionListener(this);
            checkBno.addActionListener(this);
            checkUserGroup.addActionListener(this);
            rbEffectiveRight.addActionListener(this);
            rbAudit.addActionListener(this);
        } catch (NullPointerException e) {
            Globals.getTraceLog().println(4, "UserAdmin.addListeners() - an ERROR occured: ", e);
        }

        getBtnNewUser().addActionListener(this);
        getBtnEditUser().addActionListener(this);
        getBtnRemoveUser().addActionListener(this);
        getBtnNewGroup().addActionListener(this);
        getBtnEditGroup().addActionListener(this);
        getBtnRemoveGroup().addActionListener(this);

    }

    /**
     * Mirrors addListeners so that a later initialize(), which reuses the same buttons, does not
     * register this panel twice.
     */
    protected void removeListeners() {
        getBtApply().removeActionListener(this);
        getBtnCancel().removeActionListener(this);

        getcbbAccessPriority().removeActionListener(this);

        getBtnNewUser().removeActionListener(this);
        getBtnEditUser().removeActionListener(this);
        getBtnRemoveUser().removeActionListener(this);
        getBtnNewGroup().removeActionListener(this);
        getBtnEditGroup().removeActionListener(this);
        getBtnRemoveGroup().removeActionListener(this);

        try {
            rbUser.removeActionListener(this);
            rbBno.removeActionListener(this);
            btDisplay.removeActionListener(this);
            btBrowser.removeActionListener(this);
            checkUser.removeActionListener(this);
            checkBno.removeActionListener(this);
            checkUserGroup.removeActionListener(this);
            rbEffectiveRight.removeActionListener(this);
            rbAudit.removeActionListener(this);
        } catch (NullPointerException e) {
            Globals.getTraceLog().println(4, "UserAdmin.removeListeners() - an ERROR occured: ", e);
        }
    }

    /**
     * For every right, stores four dependency lists split from properties named after the right
     * id. The four global dynamic lists are read from "SignCheck.Dynamic.Global..." properties but
     * stored under keys without the "SignCheck." prefix. Lookups elsewhere must use those
     * shortened keys.
     */
    private void readResources() {

        resources = new Hashtable();

        String rightId;

        for (int i = 0; i < rights.size(); i++) {
            rightId = ((SB_Right) rights.get(i)).getRightId();

            resources.put(rightId + ".CheckedDependencyOn.List", getDependencyList(workspace.ph.getProperty(rightId + ".CheckedDependencyOn.List", CLASS_NAME)));

            resources.put(rightId + ".CheckedDependencyOff.List", getDependencyList(workspace.ph.getProperty(rightId + ".CheckedDependencyOff.List", CLASS_NAME)));

            resources.put(rightId + ".UncheckedDependencyOn.List", getDependencyList(workspace.ph.getProperty(rightId + ".UncheckedDependencyOn.List", CLASS_NAME)));

            resources.put(rightId + ".UncheckedDependencyOff.List", getDependencyList(workspace.ph.getProperty(rightId + ".UncheckedDependencyOff.List", CLASS_NAME)));
        }

        resources.put(
                "Dynamic.Global.CheckedDependencyOn.List",
                getDependencyList(workspace.ph.getProperty(
                        "SignCheck.Dynamic.Global.CheckedDependencyOn.List", CLASS_NAME)));
        resources.put(
                "Dynamic.Global.CheckedDependencyOff.List",
                getDependencyList(workspace.ph.getProperty(
                        "SignCheck.Dynamic.Global.CheckedDependencyOff.List", CLASS_NAME)));

        resources.put(
                "Dynamic.Global.UncheckedDependencyOn.List",
                getDependencyList(workspace.ph.getProperty(
                        "SignCheck.Dynamic.Global.UncheckedDependencyOn.List", CLASS_NAME)));

        resources.put(
                "Dynamic.Global.UncheckedDependencyOff.List",
                getDependencyList(workspace.ph.getProperty(
                        "SignCheck.Dynamic.Global.UncheckedDependencyOff.List", CLASS_NAME)));

    }

    /**
     * @return boolean true, if the panel can be closed regardless of whether the model was changed or not ! false, if no !!! See also close(boolean)
     *         method !
     */
    public boolean ignoreDirtyData() {

        // Returns true when nothing is dirty or when the user confirms the discard prompt with OK;
        // any other answer keeps the panel open.
        boolean result = true;

        if (dirty && MsgBox.showConfirmDialog(null, workspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {

            result = false;
        }

        return result;
    }

    /**
     * force skips the discard prompt; once closing, an open edit dialog is disposed before the
     * panel tears itself down.
     */
    public boolean close(boolean force) {

        int counter = 0;
        boolean closed = false;

        if (force || ignoreDirtyData() == true) {
            closed = true;
        }

        if (closed) {

            if (activeDialog != null) {
                activeDialog.dispose();
                activeDialog = null;
            }

            this.dispose();
        }

        return closed;

    }

    // ***********************************************************************************
    // ******************************* Instance methods ***********************************
    // ***********************************************************************************

    // ******************************* Auxiliary instance methods ************************
    protected void handleDynamicRights(ArrayList list) throws SP_Exception {
        // Brings the rights list in line with the SignCheck visual queues, matching names
        // case-insensitively. A queue with no right gets a new right with a fresh oid. A dynamic
        // right with no queue is marked with modification 2, moved to deletedRights and removed.
        // Every user and group access entry for it gets modification 2 as well. Example: queues
        // [A, B] and dynamic rights [b, C] create A, keep b and remove C.
        Vector visualQueues = workspace.getSignCheckWorkspace().getVisualQueues();

        // Rechteliste mit neuen dynamischen Rechten ergaenzen, falls noetig

        for (int i = 0; i < visualQueues.size(); i++) {
            String queueName = (String) visualQueues.get(i);

            SB_Right right = getRightByRightId(list, queueName);

            if (right == null) {
                // The character '2' passed to SB_Right is a constructor argument of that class;
                // the right's description comes from a shared default property.
                right = new SB_Right(queueName, '2');

                right.setOid(SB_Workspace.generateOid());
                right.setDescription(workspace.ph.getProperty("UserAdmin.Default.DynamicRight.Description", null));

                Globals.getTraceLog().println(4, "UserAdmin.handleDynamicRights() - created dynamic right: " + right.toString());

                list.add(right);
            } else {
                Globals.getTraceLog().println(4, "UserAdmin.handleDynamicRights() - found dynamic right in list of rights from server: " + right.toString());
            }
        }

        // geloeschte dynamische Rechte entfernen

        Iterator it = list.iterator();

        while (it.hasNext()) {
            SB_Right right = (SB_Right) it.next();

            if (right.isDynamicRight()) {
                boolean exists = false;
                for (int i = 0; i < visualQueues.size(); i++) {
                    String visualQueue = (String) visualQueues.get(i);

                    if (visualQueue.equalsIgnoreCase(right.getRightId())) {
                        exists = true;
                        break;
                    }
                }

                // Access entries are marked across allUsers and allGroups, not just the visible
                // lists, so the save covers users and groups outside this view too.
                if (!exists) {
                    right.setModification((byte) 2);
                    deletedRights.add(right);

                    // Removal goes through the iterator because the loop walks the same list;
                    // list.remove here would throw ConcurrentModificationException.
                    it.remove();

                    // aus allen allows/denies verschwinden...

                    for (int i = 0; i < allUsers.size(); i++) {
                        SP_User user = (SP_User) allUsers.get(i);
                        ArrayList accessList = user.getAccessList();

                        for (int j = 0; j < accessList.size(); j++) {
                            SB_UserAccess userAccess = (SB_UserAccess) accessList.get(j);

                            if (userAccess.getRightId().equalsIgnoreCase(right.getRightId())) {
                                userAccess.setModification((byte) 2);
                            }
                        }
                    }

                    for (int i = 0; i < allGroups.size(); i++) {
                        SB_UserGroup group = (SB_UserGroup) allGroups.get(i);
                        ArrayList accessList = group.getAccessList();

                        for (int j = 0; j < accessList.size(); j++) {
                            SB_GroupAccess groupAccess = (SB_GroupAccess) accessList.get(j);

                            if (groupAccess.getRightId().equalsIgnoreCase(right.getRightId())) {
                                groupAccess.setModification((byte) 2);
                            }
                        }
                    }

                    Globals.getTraceLog().println(4, "UserAdmin.handleDynamicRights() - delete dynamic right because it doesn't exist anymore: " + right.toString());
                }
            }

        }
    }

    /**
     * Returns the first right whose id equals rightId ignoring case, or null when none does.
     */
    private SB_Right getRightByRightId(ArrayList list, String rightId) {
        SB_Right right = null;

        for (int i = 0; i < list.size(); i++) {
            SB_Right rightItem = (SB_Right) list.get(i);

            if (rightItem.getRightId().equalsIgnoreCase(rightId)) {
                right = rightItem;
                break;
            }
        }
        return right;
    }

    /**
     * Step 1 runs only for a SignCheck administrator. If SignCheck is enabled and its server is
     * available, dynamic rights are synchronised. If it is enabled but the server is unavailable,
     * list is left as it is. If it is disabled, or a NullPointerException occurs, all dynamic
     * rights are stripped. Step 2 copies into a new list the SignBase rights for a SignBase
     * administrator, the SignCheck rights when SignCheck is enabled and the user administers it,
     * and configuration rights for everyone.
     */
    protected ArrayList handleRights(ArrayList list) throws SP_Exception {

        ArrayList newList = new ArrayList(); // ArrayList<SB_Right>

        // 1) dynamische Rechte behandeln

        if (workspace.getCurrentUser().isSignCheckAdmin()) {

            boolean removeDynamicRights = false;

            try {
                if (((Boolean) workspace.ph.getProperty("SignCheck.Enabled", 0, null, Globals.RSC_CUSTOM)).booleanValue()) {
                    // When the server cannot be reached, dynamic rights from the server list stay
                    // as they are, neither added nor removed.
                    if (workspace.getSignCheckWorkspace().isServerAvailable()) { // Dynamische Rechte nur aktualisieren, wenn der Server verfuegbar
                                                                                 // ist

                        handleDynamicRights(list);
                    }
                } else {
                    removeDynamicRights = true;
                }
            } catch (NullPointerException e) {
                Globals.getTraceLog().println(1, "UserAdmin.handleRights() - an error occured during accessing SignCheck !");
                Globals.getTraceLog().printStackTrace(e);

                removeDynamicRights = true;
            }

            if (removeDynamicRights) { // Beim NullPointerException oder wenn SignCheck nicht aktiviert ist, dynamische Rechte aus der
                                       // Liste aller Rechte entfernen

                Iterator it = list.iterator();

                while (it.hasNext()) {
                    SB_Right right = (SB_Right) it.next();

                    if (right.isDynamicRight()) {
                        // Dyn. Recht aus der Liste entfernen
                        it.remove();
                        Globals.getTraceLog().println(4, "UserAdmin.handleRights() - [not in SignCheck mode] removed dynamic right from list: " + right.toString());
                    }
                }
            }
        }

        // 2) Liste mit allen fuer den aktuellen Admin sichtbaren Rechten erzeugen

        for (int i = 0; i < list.size(); i++) {
            SB_Right right = (SB_Right) list.get(i);

            // The else-if chain adds each right at most once even if it matches more than one
            // category.
            if (right.isSignBaseRight() && workspace.getCurrentUser().isSignBaseAdmin()) {
                newList.add(right);
            } else if (right.isSignCheckRight() && ((Boolean) workspace.ph.getProperty("SignCheck.Enabled", 0, null, Globals.RSC_CUSTOM)).booleanValue() && workspace
                    .getCurrentUser().isSignCheckAdmin()) {
                newList.add(right);
            } else if (right.isConfigurationRight()) {
                newList.add(right);
            }

        }

        return newList;
    }

    /**
     * Updates all effective rights of all users that are specified into 'list'. Users can belong to different groups !
     * 
     * @param list
     */
    public void updateAllEffectiveRights(ArrayList list) {

        // Recomputes each effective right of every user in list for every bank number except "999"
        // and every right. For 2 users, bank numbers ["999", "100", "200"] and 10 rights,
        // updateEffectiveRight2 is called 2 × 2 × 10 = 40 times. The group membership comes from
        // allGroups. The counter and summed milliseconds go only to the trace log.
        double duranceUER = 0;
        double counter = 0;

        for (int i = 0; i < list.size(); i++) {
            SP_User user = (SP_User) list.get(i);

            ArrayList groupsOfUser = user.getGroupsOfUser(allGroups);

            for (int j = 0; j < bnos.size(); j++) {
                String bno = (String) bnos.get(j);

                if (!bno.equalsIgnoreCase("999")) { // Es gibt keine Effektivrechte auf ALLE BNOs ...

                    for (int k = 0; k < rights.size(); k++) {
                        SB_Right right = (SB_Right) rights.get(k);

                        long startTime = System.currentTimeMillis();

                        counter++;

                        // Effektiverecht der rechtsPosition aktualisieren.
                        user.updateEffectiveRight2(right, bno, groupsOfUser);

                        duranceUER += System.currentTimeMillis() - startTime;

                    }

                }

            }
        }

        Globals.getTraceLog().println(4, "UserAdmin.updateAllEffectiveRights() - number of calls=" + counter + ", duranceUER(ms)=" + duranceUER);

    }

    /**
     * Updates all effective rights of all users of the specified group for a specified bank number and a specified right ! Users can belong to different
     * groups !
     * 
     * @param group
     * @param bno
     * @param right
     */
    public void updateGroupUsersEffectiveRights(SB_UserGroup group, String bno, SB_Right right) {

        // Refreshes one right for the group's active users. Here group membership is looked up in
        // groups rather than allGroups. For bank number "999" the right is recomputed for every
        // entry of bnos, "999" itself included; otherwise only for the given bank number.
        ArrayList users = group.getAllActiveUsers(); // ArrayList<SP_User>

        if (bno.equalsIgnoreCase("999")) {

            for (int i = 0; i < users.size(); i++) {
                SP_User user = (SP_User) users.get(i);

                ArrayList groupsOfUser = user.getGroupsOfUser(groups);

                for (int k = 0; k < bnos.size(); k++) {
                    // Effektiverecht der rechtsPosition aktualisieren.
                    user.updateEffectiveRight2(right, (String) bnos.get(k), groupsOfUser);
                }
            }

        } else {

            for (int i = 0; i < users.size(); i++) {
                SP_User user = (SP_User) users.get(i);

                // Effektiverecht der rechtsPosition aktualisieren.
                user.updateEffectiveRight2(right, bno, user.getGroupsOfUser(groups));
            }
        }
    }

    // ******************************* Getter/Setter methods *****************************
    public JTable getUserRightTable() {
        // Plain accessors used by the table models, editors and panels that receive this
        // UserAdmin.
        return userRightTable;
    }

    public JTable getGroupRightTable() {
        return groupRightTable;
    }

    public de.norrolio.adminclient.useradmin.gui.models.UserListModel getUserListModel() {
        return userListModel;
    }

    public de.norrolio.adminclient.useradmin.gui.models.GroupListModel getGroupListModel() {
        return groupListModel;
    }

    public UserRightsTableModel getUserRightsModel() {
        return userRightsModel;
    }

    public GroupRightsTableModel getGroupRightsModel() {
        return groupRightsModel;
    }

    /**
     * Returns the list model's own list, not the users field, so it reflects what the user list
     * shows.
     */
    public ArrayList getUsers() {
        return userListModel.getUsers(); // ArrayList<SP_User>
    }

    public ArrayList getAllUsers() {
        return allUsers; // ArrayList<SP_User>
    }

    public ArrayList getAllGroups() {
        return allGroups; // ArrayList<SB_UserGroup>
    }

    public ArrayList getGroups() {
        return groupListModel.getGroups(); // ArrayList<SB_UserGroup>
    }

    /**
     * Captures the group's active users first, so their effective rights can be recomputed once
     * the group is gone. A group with modification 4 is removed from groups and allGroups
     * outright. Any other group is only marked through delete() and stays in both lists for the
     * next save. The list model drops it in either case.
     */
    public void removeGroup(SB_UserGroup group) {

        ArrayList groupUsers = group.getAllActiveUsers();

        if (group.getModification() != 4) {
            group.delete();
        } else {
            groups.remove(group);
            allGroups.remove(group);
        }

        groupListModel.removeElement(group);

        // valueChanged is called explicitly because setSelectedIndex(0) fires no selection event
        // when index 0 was already selected.
        if (groupListModel.getSize() > 0) {
            groupList.setSelectedIndex(0);
            valueChanged(new ListSelectionEvent(groupList, 0, 0, false));
        } else {
            groupList.clearSelection();
            // With no groups left, a fresh model blanks the group table.
            groupRightsModel = new GroupRightsTableModel(this);
            groupRightTable.setModel(groupRightsModel);
            groupRightTable.updateUI();
            updateVisualComponents();
        }

        groupList.updateUI();

        // The report filter combo is rebuilt so it no longer offers the removed group.
        cbGroupUsers.setModel(new DefaultComboBoxModel(new Vector(groupListModel.getGroups())));

        if (groupUsers.size() > 0) {
            updateAllEffectiveRights(groupUsers);
        }

    }

    /**
     * Adds to the list model, groups and allGroups, then selects the group and refreshes the table
     * by calling valueChanged directly.
     */
    public void addGroup(SB_UserGroup group) {
        groupListModel.addElement(group); // Useradmin.gui.models.GroupListModel<SP_UserGroup>
        groups.add(group); // ArrayList<SP_UserGroup>
        allGroups.add(group); // ArrayList<SP_UserGroup>

        groupList.setSelectedValue(group, true);
        valueChanged(new ListSelectionEvent(groupList, 0, 0, false));
        updateVisualComponents();

        groupList.updateUI();

        cbGroupUsers.setModel(new DefaultComboBoxModel(new Vector(groups)));
    }

    /**
     * Replaces the entry with the same group id (ignoring case) in groups and allGroups. The new
     * object is appended at the end, so its position in those lists changes, while the list model
     * updates its element in place. Without a match the group is just appended. The group's active
     * users then get all effective rights recomputed.
     */
    public void updateGroup(SB_UserGroup group) {
        Iterator iterator = groups.iterator();

        while (iterator.hasNext()) {
            SB_UserGroup item = (SB_UserGroup) iterator.next();

            if (item.getGroupId().equalsIgnoreCase(group.getGroupId())) {
                iterator.remove();
                break;
            }
        }

        groups.add(group);

        iterator = allGroups.iterator();
        while (iterator.hasNext()) {
            SB_UserGroup item = (SB_UserGroup) iterator.next();

            if (item.getGroupId().equalsIgnoreCase(group.getGroupId())) {
                iterator.remove();
                break;
            }
        }

        allGroups.add(group);

        groupListModel.updateElement(group); // Useradmin.gui.models.GroupListModel<SP_UserGroup>
        updateAllEffectiveRights(group.getAllActiveUsers());

        groupList.updateUI();

        cbGroupUsers.setModel(new DefaultComboBoxModel(new Vector(groups)));
    }

    /**
     * Replaces the given groups in the group lists and updates the effective rights of their active users.
     * 
     * @param groups
     *            List<SB_UserGroup> lists of groups of which the effective user rights must be updated.
     */
    public void updateGroups(List<SB_UserGroup> groups) {

        // Same replacement as updateGroup for each group in the argument, which shadows the field,
        // hence this.groups; the list UI and filter combo are refreshed once after the loop.
        long duranceUAER = 0;

        for (SB_UserGroup group : groups) {

            Iterator iterator = this.groups.iterator();

            while (iterator.hasNext()) {
                SB_UserGroup item = (SB_UserGroup) iterator.next();

                if (item.getGroupId().equalsIgnoreCase(group.getGroupId())) {
                    iterator.remove();
                    break;
                }
            }

            this.groups.add(group);

            iterator = this.allGroups.iterator();
            while (iterator.hasNext()) {
                SB_UserGroup item = (SB_UserGroup) iterator.next();

                if (item.getGroupId().equalsIgnoreCase(group.getGroupId())) {
                    iterator.remove();
                    break;
                }
            }

            this.allGroups.add(group);

            groupListModel.updateElement(group);

            long startTime = System.currentTimeMillis();
            updateAllEffectiveRights(group.getAllActiveUsers());
            duranceUAER += System.currentTimeMillis() - startTime;

        }

        Globals.getTraceLog().println(4, "UserAdmin.updateGroups() - durationUAER(ms)=" + duranceUAER);

        groupList.updateUI();
        cbGroupUsers.setModel(new DefaultComboBoxModel(new Vector(this.groups)));
    }

    /**
     * A user with modification 4 leaves users and allUsers at once; any other user is only marked
     * through delete(). Either way the user is removed from every group in groups (not allGroups)
     * and from the list model, and selection moves to the first remaining user.
     */
    public void removeUser(SP_User user) {
        if (user.getModification() != 4) {
            user.delete();
        } else {
            this.users.remove(user);
            this.allUsers.remove(user);
        }

        // Benutzer muss aus allen Gruppen entfernt werden
        for (int j = 0; j < this.groups.size(); j++) {
            SB_UserGroup group = (SB_UserGroup) this.groups.get(j);
            if (group.isUserInGroup(user)) {
                group.removeUser(user);
            }
        }

        userListModel.removeElement(user);

        if (userListModel.getSize() > 0) {
            userList.setSelectedIndex(0);
            valueChanged(new ListSelectionEvent(userList, 0, 0, false));
        } else {
            // With no users left the rights table is hidden; the new-user handler shows it again
            // once a selection exists.
            userRightTable.setVisible(false);
            userList.clearSelection();
            updateVisualComponents();
        }
        userList.updateUI();

        cbUsers.setModel(new DefaultComboBoxModel(new Vector(userListModel.getUsers())));
    }

    /**
     * Default effective rights are created before the user enters the list model, because
     * setSelectedValue and valueChanged read them to fill the table.
     */
    public void addUser(SP_User user) {
        user.createAllDefaultEffectiveRights(rights);
        userListModel.addElement(user);
        this.users.add(user);
        this.allUsers.add(user); // Neu Erzeugte User muessen auch in der Liste aller User eingetragen werden !!!
        userList.setSelectedValue(user, true);
        valueChanged(new ListSelectionEvent(userList, 0, 0, false));

        updateVisualComponents();
        userList.updateUI();

        cbUsers.setModel(new DefaultComboBoxModel(new Vector(userListModel.getUsers())));
    }

    /**
     * Drops all components and data so initialize() can rebuild them. Buttons and the quick-access
     * panels are not reset and are reused on the next build, while the report controls and
     * access-priority combo are recreated. A NullPointerException from any step ends the remaining
     * resets and is only logged.
     */
    private void clear() {

        this.removeAll();

        try {
            mainPane.removeAll();

            tabbedPane.removeAll();
            userTabPane.removeAll();
            groupTabPane.removeAll();
            reportTabPane.removeAll();

            userPane.removeAll();
            userRightsPane.removeAll();
            headerPane.removeAll();

            userList = null;
            userListModel = null;
            userRightsModel = null;

            groupList = null;
            groupListModel = null;
            groupRightsModel = null;

            rights = null;
            deletedRights = null;

            displayRights = null;
            groupDisplayRights = null;
            sbDisplayRights = null;
            scDisplayRights = null;
            scCompatibilityDisplayRights = null;
            scDynamicRights = null;
            configurationRights = null;
            bnos = null;
            users = null;
            allUsers = null;
            groups = null;
            allGroups = null;

            selectedUserIndex = 0;
            selectedGroupIndex = 0;
            selectedAccessPriorityIndex = -1;

            userRightTable = new JTable();
            groupRightTable = new JTable();

            cbbAccessPriority = null;
            rbEffectiveRight = null;
            rbAudit = null;
            txtFrom = null;
            txtTo = null;
            rbUser = null;
            rbBno = null;
            checkUser = null;
            checkBno = null;
            checkUserGroup = null;
            cbUsers = null;
            cbBnos = null;
            cbGroupUsers = null;

            htmlPane = null;

            mainPane = null;
            buttonPane = null;
            tabbedPane = null;
            groupTabPane = null;
            userTabPane = null;
            reportTabPane = null;

            userPane = null;
            userRightsPane = null;

            headerPane = null;

            userConfigurationRightsPanel.clear();
            groupConfigurationRightsPanel.clear();

            userConfigurationRightsPanel = null;
            groupConfigurationRightsPanel = null;

        } catch (NullPointerException e) {
            Globals.getTraceLog().println(4, "UserAdmin.clear() - an ERROR occured: ", e);
        }

    }

    // ******************************* Event handling methods ****************************
    public void actionPerformed(ActionEvent e) {

        // Dispatch is by source identity. Every path that does not return early falls through to
        // the repaints and, unless working is set, to updateVisualComponents at the end.
        if (e.getSource() == btnCancel) {

            // After a confirmed cancel the panel is torn down and rebuilt from freshly loaded
            // workspace data, discarding unsaved edits.
            if (cancel()) {

                this.dispose();
                initialize();
            }

        } else if (e.getSource() == getBtnNewUser()) {

            // If activeDialog is still null once open returns, the handler returns at once and
            // skips the repaint and updateVisualComponents at the end.
            SBAM_EditUser.open(this, null, owner); // open user dialog

            if (activeDialog == null) {
                return;
            }

            activeDialog = null;

            // Shows the table again after removeUser hid it when the last user was removed.
            if (userList.isSelectionEmpty() == false && userRightTable.isVisible() == false) {
                userRightTable.setVisible(true);
            }

        } else if (e.getSource() == getBtnEditUser()) {

            // Uses selectedUserIndex, which updateUserRightsDisplay keeps in step with the list
            // selection.
            SBAM_EditUser.open(this, (SP_User) userListModel.getElementAt(selectedUserIndex), owner);

            if (activeDialog == null) {
                return;
            }

            activeDialog = null;

        } else if (e.getSource() == getBtnRemoveUser()) {
            SP_User user = (SP_User) userListModel.getElementAt(selectedUserIndex);

            // The user id fills placeholder {0} of the message; only YES removes, while NO, CANCEL
            // and closing the dialog keep the user.
            if (JOptionPane.showConfirmDialog(
                    this,
                    MessageFormat.format(
                            workspace.ph.getProperty("UserAdmin.Message.Remove.User", null),
                            new String[] { user.getUserId() }),
                    owner.checkProductName("SignPlus"), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {

                removeUser(user);

                dirty = true;

            }

        } else if (e.getSource() == getBtnNewGroup()) {

            SBAM_EditGroup.open(this, null, owner); // open group dialog

            if (activeDialog == null) {
                return;
            }

            activeDialog = null;

            if (groupList.isSelectionEmpty() == false && groupRightTable.isVisible() == false) {
                groupRightTable.setVisible(true);
            }

        } else if (e.getSource() == getBtnEditGroup()) {

            SBAM_EditGroup.open(this, (SB_UserGroup) groupListModel.getElementAt(selectedGroupIndex), owner);

            if (activeDialog == null) {
                return;
            }

            activeDialog = null;

        } else if (e.getSource() == getBtnRemoveGroup()) {
            SB_UserGroup group = (SB_UserGroup) groupListModel.getElementAt(selectedGroupIndex);

            if (JOptionPane.showConfirmDialog(
                    this,
                    MessageFormat.format(
                            workspace.ph.getProperty("UserAdmin.Message.Remove.Group", null),
                            new String[] { group.getGroupId() }),
                    owner.checkProductName("SignPlus"), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {

                removeGroup(group);

                dirty = true;

            }

        } else if (e.getSource() == btApply) {

            try {
                // dirty is cleared only when the save succeeded; a save error keeps it set so
                // Apply stays enabled.
                if (updateModel()) {
                    dirty = false;
                }
            } catch (Exception exception) {
                Globals.getTraceLog().println(1, "UserAdmin - updateModel() - Exception");
                Globals.getTraceLog().println(exception);
            }

        } else if (e.getSource() == getcbbAccessPriority()) {

            // Reacts only when the index really changed, so re-selecting the current entry does
            // not mark the panel dirty; the Association key holds the priority character.
            if (getcbbAccessPriority().getSelectedIndex() != selectedAccessPriorityIndex) {

                selectedAccessPriorityIndex = getcbbAccessPriority().getSelectedIndex();
                updateAccessPriority(((Character) ((Association) getcbbAccessPriority().getSelectedItem())
                        .key).charValue());
                dirty = true;
            }
        } else if (e.getSource() == rbEffectiveRight) {

            // The two pairs of radio buttons are kept exclusive by hand: clicking the selected one
            // keeps it selected, and selecting one clears the other.
            if (rbEffectiveRight.isSelected() == false) {
                rbEffectiveRight.setSelected(true);
            } else {
                rbAudit.setSelected(false);
            }

        } else if (e.getSource() == rbAudit) {

            if (rbAudit.isSelected() == false) {
                rbAudit.setSelected(true);
            } else {
                rbEffectiveRight.setSelected(false);
            }

        } else if (e.getSource() == rbUser) {

            if (rbUser.isSelected() == false) {
                rbUser.setSelected(true);
            } else {
                rbBno.setSelected(false);
            }
        } else if (e.getSource() == rbBno) {

            if (rbBno.isSelected() == false) {
                rbBno.setSelected(true);
            } else {
                rbUser.setSelected(false);
            }
        } else if (e.getSource() == btDisplay) {
            displayReport();
        } else if (e.getSource() == btBrowser) {
            displayReportInBrowser();
        } else if (e.getSource() == checkUser) {

            // "User" and "users of group" filters exclude each other; the bank-number filter is
            // independent of both.
            if (checkUser.isSelected()) {
                checkUserGroup.setSelected(false);
            }

        } else if (e.getSource() == checkUserGroup) {

            if (checkUserGroup.isSelected()) {
                checkUser.setSelected(false);
            }

        } else if (!working && e.getSource() == userConfigurationRightsPanel) {

            // Configuration-panel events count as edits only outside a valueChanged refresh.
            dirty = true;

        } else if (!working && e.getSource() == groupConfigurationRightsPanel) {

            dirty = true;

            // A group change also refreshes the configuration-rights display on the user tab.
            userConfigurationRightsPanel.updateConfigurationRightsDisplay();

        }

        // Repainted after every event, so edits from dialogs or cell editors show at once.
        userRightTable.repaint();
        groupRightTable.repaint();

        if (working == false) {
            updateVisualComponents();
        }

    }

    /**
     * Returns true without asking when the panel is read-only or clean. When dirty, OK clears
     * dirty and returns true, and any other answer returns focus to the main window and returns
     * false. An exception is logged and leaves result true.
     */
    protected boolean cancel() {

        boolean result = true;

        try {
            if (!editMode) {
                result = true;
            } else {
                if (dirty) {

                    if (MsgBox.showConfirmDialog(
                            null,
                            workspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog",
                                    "SignBase"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

                        dirty = false;
                        result = true;
                    } else {
                        owner.requestFocus();
                        result = false;

                    }
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace(e);
        }
        return result;
    }

    /**
     * Fills html for either the effective-rights report or the audit report, depending on the
     * radio choice. Every error path in the audit branch leaves html as an empty string, so the
     * length trace at the end and the callers can use it.
     */
    protected void createHtmlReport() {

        Globals.getTraceLog().println(256, "UserAdmin.createHtmlReport() - method entered...");

        // Effective-rights branch: the user filter is a single chosen user (an empty list when the
        // combo has no selection), the active users of the chosen group, or every user in the list
        // model.
        if (rbEffectiveRight.isSelected()) {// aktuelle Effektivrechte

            ArrayList z_users = null; // ArrayList<SP_User>
            Vector z_bnos = null; // Vector<String>
            Object z_user = null;
            Object z_group = null;

            int reportType = 0;

            // zu untersuchender Benutzer bzw. Gruppe selektiert

            if (checkUser.isSelected()) { // zu untersuchender Benutzer

                z_user = null;
                z_users = new ArrayList();
                z_user = cbUsers.getSelectedItem();

                if (cbUsers.getSelectedItem() != null) {
                    z_users.add(cbUsers.getSelectedItem());
                }

            } else if (checkUserGroup.isSelected()) { // Ist eine bestimmte Benutzer-Gruppe selektiert worden ?

                z_group = cbGroupUsers.getSelectedItem();
                z_users = ((SB_UserGroup) z_group).getAllActiveUsers(); // alle nicht geloeschten Benutzer, die der Gruppe gehoeren

            } else { // Alle Benutzer

                z_users = userListModel.getUsers();
            }

            // zu untersuchende Bankgruppen

            if (checkBno.isSelected()) {
                // One chosen bank number, or every bank number except "999".
                String bno = (String) cbBnos.getSelectedItem();
                z_bnos = new Vector();
                z_bnos.add(bno);
            } else {
                z_bnos = removeBankNoAll(bnos);
            }

            // Reporttyp: 1 = nach Benutzer, 2 = nach Bankgruppe

            if (rbUser.isSelected()) {
                // Report type 1 groups by user, 2 by bank number.
                reportType = 1;
            } else {
                reportType = 2;
            }

            // Display rights are recomputed with configuration rights included, unlike the tables,
            // which omit them.
            html = htmlGenerator.generateHTMLEffectiveRights(reportType, z_users, z_bnos, groupListModel.getGroups(),
                    new ArrayList(calculateDisplayRights(true)));

        } else { // Audit

            // Audit branch: an empty date field leaves its bound null.
            Date fromDate = txtFrom.getDate();
            Timestamp from = null;

            // Beginn des Tages: 00:00:00,00
            if (fromDate != null) {
                // The from bound is moved to 00:00:00.000000000 of its day and the to bound to
                // 23:59:59.999999999, so both whole days are included; the deprecated setters work
                // in the default time zone.
                from = new Timestamp(fromDate.getTime());
                from.setHours(0); // 00,00 Uhr
                from.setMinutes(0);
                from.setSeconds(0);
                from.setNanos(0);
            }

            Date toDate = txtTo.getDate();
            Timestamp to = null;

            // Ende des Tages: 23:59:59,999
            if (toDate != null) {
                to = new Timestamp(toDate.getTime());
                to.setHours(23);
                to.setMinutes(59);
                to.setSeconds(59);
                to.setNanos(999999999);
            }

            Hashtable auditData = null;

            try {
                auditData = workspace.getUserRightsAuditData(from, to);

                ArrayList users = null; // ArrayList<SP_User>

                // users stays null when neither filter box is ticked, which the generator receives
                // as is.
                if (checkUser.isSelected()) { // "Zu untersuchender Benutzer" aktiviert

                    users = new ArrayList();
                    users.add(cbUsers.getSelectedItem());

                } else if (checkUserGroup.isSelected()) { // "Zu untersuchende Gruppe" aktiviert

                    users = ((SB_UserGroup) cbGroupUsers.getSelectedItem()).getAllActiveUsers(); // alle nicht geloeschten Benutzer, die der Gruppe gehoeren

                }

                html = htmlGenerator.generateHTMLAuditData(auditData, users);

            } catch (Throwable th) {

                // SP_Exception shows its own message and type; other throwables, OutOfMemoryError
                // included, show a generic message after being traced.
                if (th instanceof SP_Exception) {

                    SP_Exception exception = (SP_Exception) th;

                    Globals.getTraceLog().printStackTrace(1, "UserAdmin.createHtmlReport() - an error occured: ", exception);
                    MsgBox.showMessageDialog(this, exception.getMessage(), exception.getType());

                } else {

                    if (th instanceof OutOfMemoryError) {
                        Globals.getTraceLog().printStackTrace(1, "UserAdmin.createHtmlReport() - an out of memory error occured: try to increase the jvm heap size.", th);
                    } else {
                        Globals.getTraceLog().printStackTrace(1, "UserAdmin.createHtmlReport() - an error occured: ", th);
                    }

                    MsgBox.showMessageDialog(this, workspace.ph.getProperty("Message.Unexpected.Error", CLASS_NAME), 0);
                }

                html = "";
            }
        }

        Globals.getTraceLog().println(256,
                "UserAdmin.createHtmlReport() - generated html report contains " + html.length() + " characters");
        Globals.getTraceLog().println(256, "UserAdmin.createHtmlReport() - method finished");
    }

    /**
     * Builds the report, writes it to TMP_HTML_FILENAME with the platform default encoding, and
     * opens the absolute path. It uses the system browser or runs the configured browser
     * executable with the path as its only argument. A launch failure shows a message, while a
     * write failure is only logged.
     */
    protected void displayReportInBrowser() {

        Globals.getTraceLog().println(256, "UserAdmin.displayReportInBrowser() - method entered...");

        ((SBAM_MainWindow) owner).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        createHtmlReport();

        try {

            FileOutputStream fos = new FileOutputStream(TMP_HTML_FILENAME);
            fos.write(html.getBytes());
            fos.flush();
            fos.close();

            File f = new File(TMP_HTML_FILENAME);
            String path = f.getAbsolutePath();

            try {

                if (useDefaultHtmlBrowser) {
                    BrowserLauncher.openURL(path);
                } else {
                    // The process handle is kept so dispose can end the browser.
                    browserProcess = Runtime.getRuntime().exec(new String[] { htmlBrowserPath, path });
                }

            } catch (Exception e) {
                // Meldung anzeigen
                Globals.getTraceLog().println(e);
                JOptionPane.showMessageDialog(this, workspace.ph.getProperty("UserAdmin.Message.Browser.Error", null),
                        owner.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
            }

        } catch (Exception e) {// file creation error
            Globals.getTraceLog().println(e);
        } finally {
            ((SBAM_MainWindow) owner).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        Globals.getTraceLog().println(256, "UserAdmin.displayReportInBrowser() - method finished");
    }

    /**
     * Shows the report in the embedded pane; the caret reset scrolls to the top, and the finally
     * block restores the cursor even if generation throws.
     */
    protected void displayReport() {
        Globals.getTraceLog().println(256, "UserAdmin.displayReport() - method entered...");

        ((SBAM_MainWindow) owner).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            createHtmlReport();
            htmlPane.setText(html);
            htmlPane.setCaretPosition(0);
        } finally {
            ((SBAM_MainWindow) owner).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        Globals.getTraceLog().println(256, "UserAdmin.displayReport() - method finished");
    }

    /**
     * Writes the chosen priority character into every right, then recomputes effective rights for
     * users (not allUsers), since the priority changes how allows and denies combine.
     */
    protected void updateAccessPriority(char charValue) {

        SB_Right right;

        activeAccessPriority = charValue;

        for (int i = 0; i < rights.size(); i++) {
            right = (SB_Right) rights.get(i);
            right.setAccessPriority(activeAccessPriority);
        }

        updateAllEffectiveRights(users);
        userRightTable.repaint();
    }

    /**
     * Splits the value on whitespace, e.g. "A B  C" gives ["A", "B", "C"]; an empty string gives
     * an empty array.
     */
    private String[] getDependencyList(String propertyValue) {
        String[] dependencies = new String[0];

        if (!propertyValue.equals("")) {
            StringTokenizer tokenizer = new StringTokenizer(propertyValue);
            int count = tokenizer.countTokens();
            dependencies = new String[count];

            for (int i = 0; i < count; i++) {
                dependencies[i] = tokenizer.nextToken();
            }
        }
        return dependencies;
    }

    public String getDisplayTitle() {
        return workspace.ph.getProperty("UserAdmin.Title", null);
    }

    protected CompoundStateEdit getEdit() {
        return null;
    }

    // ******************************* Graphical user interface methods ******************
    /**
     * Returns the main panel. The method creates it on first invocation.
     * 
     * @return the main panel of this dialog.
     */
    protected JPanel getMainPane() {
        // Built once: header (which creates the access-priority combo), tabs, then buttons. Init
        // must create the list and table models first, because the tab builders read them.
        if (mainPane == null) {
            mainPane = new JPanel(new BorderLayout());
            mainPane.add(getHeaderPane(), BorderLayout.NORTH);
            mainPane.add(getTabbedPane(), BorderLayout.CENTER);
            mainPane.add(getButtonPane(), BorderLayout.SOUTH);
        }
        return mainPane;
    }

    /**
     * When UserAdmin.AccessPriority.Visible is false the header is an empty, borderless panel.
     */
    protected JPanel getHeaderPane() {

        if (headerPane == null) {

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0.0;
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.anchor = GridBagConstraints.WEST;

            headerPane = new JPanel(gbl);

            if (((Boolean) workspace.ph.getProperty("UserAdmin.AccessPriority.Visible", 0, null)).booleanValue()) {

                headerPane.setBorder(BorderFactory.createEtchedBorder());

                // Label - Access Priority
                JLabel label = new JLabel(workspace.ph.getProperty("UserAdmin.AccessPriority.Label", null));
                gbl.setConstraints(label, gbc);
                headerPane.add(label);

                // On the next statement Java evaluates getcbbAccessPriority() before reading
                // selectedAccessPriorityIndex. That first call runs getAccessPriorities, which
                // sets the index, so the combo opens on the active priority.
                gbc.gridx = 1;
                gbc.weightx = 1.0;

                // ComboBox - Access Priority
                getcbbAccessPriority().setSelectedIndex(selectedAccessPriorityIndex);
                gbl.setConstraints(getcbbAccessPriority(), gbc);
                headerPane.add(getcbbAccessPriority());

            }
        }

        return headerPane;
    }

    /**
     * Tab order is users, groups, report. The change listener re-runs updateVisualComponents on
     * every tab switch, which also moves focus through handleFocus.
     */
    protected JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            tabbedPane.addTab(workspace.ph.getProperty("UserAdmin.Tab.User.Title", null), getUserTabPane());
            tabbedPane.addTab(workspace.ph.getProperty("UserAdmin.Tab.Group.Title", null), getGroupTabPane());
            tabbedPane.addTab(workspace.ph.getProperty("UserAdmin.Tab.Report.Title", null), getReportTabPane());
            tabbedPane.addChangeListener(this);
        }

        return tabbedPane;
    }

    /**
     * Left column holds, top to bottom, selection, group-by and filter panels; the report pane
     * sits in the right column across all three rows and takes the spare space.
     */
    protected JPanel getReportTabPane() {

        if (reportTabPane == null) {

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            reportTabPane = new JPanel(gbl);

            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.BOTH;

            JPanel selectionPanel = getSelectionPanel();

            gbl.setConstraints(selectionPanel, gbc);
            reportTabPane.add(selectionPanel);

            gbc.gridy = 1;

            // "Gruppierung nach"

            JPanel panel = new JPanel(new BorderLayout());
            // "Group by" radio pair, with "by user" preselected to match report type 1.
            panel.setBorder(BorderFactory.createTitledBorder(workspace.ph.getProperty("UserAdmin.GroupBy.Border.Title", null)));

            rbUser = new ExtendedRadioButton(workspace.ph.getProperty("UserAdmin.RadioButton.User.Title", null));
            rbUser.setSelected(true);
            panel.add(rbUser, BorderLayout.WEST);

            rbBno = new ExtendedRadioButton(workspace.ph.getProperty("UserAdmin.RadioButton.Bno.Title", null));
            panel.add(rbBno, BorderLayout.EAST);

            gbl.setConstraints(panel, gbc);
            reportTabPane.add(panel);

            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;

            JPanel filterPanel = getFilterByPanel();

            gbl.setConstraints(filterPanel, gbc);
            reportTabPane.add(filterPanel);

            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridheight = 3;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.WEST;

            JPanel reportPanel = getReportPanel();

            gbl.setConstraints(reportPanel, gbc);
            reportTabPane.add(reportPanel);

        }

        return reportTabPane;
    }

    /**
     * Not cached: each call creates a new htmlPane and new display and browser buttons, replacing
     * the fields, so it must run only once per build.
     */
    protected JPanel getReportPanel() {

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        JPanel panel = new JPanel(gbl);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);

        htmlPane = new JEditorPane();
        htmlPane.setContentType("text/html");
        htmlPane.setEditable(false);

        JScrollPane scrollpane = new JScrollPane(htmlPane);
        gbl.setConstraints(scrollpane, gbc);
        panel.add(scrollpane);

        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.EAST;

        JPanel buttonPanel = new JPanel(new FlowLayout());

        btDisplay = new JButton(workspace.ph.getProperty("UserAdmin.Button.Display.Title", null));
        btDisplay.setToolTipText(workspace.ph.getProperty("UserAdmin.Button.Display.Tooltip", null));

        buttonPanel.add(btDisplay);

        btBrowser = new JButton(workspace.ph.getProperty("UserAdmin.Button.Browser.Title", null));
        btBrowser.setToolTipText(workspace.ph.getProperty("UserAdmin.Button.Browser.Tooltip", null));

        buttonPanel.add(btBrowser);

        gbl.setConstraints(buttonPanel, gbc);
        panel.add(buttonPanel);

        return panel;
    }

    /**
     * The combos are filled from the list models and from bnos without "999", so the models must
     * exist first; removeUser, addUser and the group methods later rebuild these combo models.
     */
    protected JPanel getFilterByPanel() {

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        JPanel panel = new JPanel(gbl);
        panel.setBorder(BorderFactory.createTitledBorder(workspace.ph.getProperty("UserAdmin.FilterBy.Border.Title", null)));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);

        checkUser = new JCheckBox();
        gbl.setConstraints(checkUser, gbc);
        panel.add(checkUser);

        gbc.gridx = 1;

        JLabel label = new JLabel(workspace.ph.getProperty("UserAdmin.RadioButton.User.Title", null));
        gbl.setConstraints(label, gbc);
        panel.add(label);

        gbc.gridx = 2;

        DefaultComboBoxModel cbModel = new DefaultComboBoxModel(new Vector(userListModel.getUsers()));

        cbUsers = new ExtendedComboBox(cbModel);
        gbl.setConstraints(cbUsers, gbc);
        panel.add(cbUsers);

        gbc.gridx = 0;
        gbc.gridy = 1;

        checkBno = new JCheckBox();
        gbl.setConstraints(checkBno, gbc);
        panel.add(checkBno);

        gbc.gridx = 1;

        JLabel l = new JLabel(workspace.ph.getProperty("UserAdmin.RadioButton.Bno.Title", null));
        gbl.setConstraints(l, gbc);
        panel.add(l);

        gbc.gridx = 2;

        DefaultComboBoxModel model = new DefaultComboBoxModel(removeBankNoAll(bnos));

        cbBnos = new ExtendedComboBox(model);
        gbl.setConstraints(cbBnos, gbc);
        panel.add(cbBnos);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weighty = 1.0;

        checkUserGroup = new JCheckBox();
        gbl.setConstraints(checkUserGroup, gbc);
        panel.add(checkUserGroup);

        gbc.gridx = 1;

        JLabel lUserGroup = new JLabel(workspace.ph.getProperty("UserAdmin.Label.UsersOfGroup", null));
        gbl.setConstraints(lUserGroup, gbc);
        panel.add(lUserGroup);

        gbc.gridx = 2;

        DefaultComboBoxModel modelUsers = new DefaultComboBoxModel(new Vector(groupListModel.getGroups()));

        cbGroupUsers = new ExtendedComboBox(modelUsers);
        gbl.setConstraints(cbGroupUsers, gbc);
        panel.add(cbGroupUsers);

        return panel;
    }

    /**
     * Works on a copy, so the caller's vector keeps its "999" entry; every entry equal to "999"
     * ignoring case is removed.
     */
    protected Vector removeBankNoAll(Vector vector) {

        Vector bankNOs = new Vector(vector);

        Iterator iterator = bankNOs.iterator();

        // remove "999"
        while (iterator.hasNext()) {

            String item = (String) iterator.next();

            if (item.equalsIgnoreCase("999")) {
                iterator.remove();
            }

        }
        return bankNOs;
    }

    /**
     * Both date fields report every edit to this panel, so updateVisualComponents can disable the
     * report buttons while a date is invalid.
     */
    protected JPanel getSelectionPanel() {

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        JPanel panel = new JPanel(gbl);
        panel.setBorder(BorderFactory.createTitledBorder(workspace.ph.getProperty("UserAdmin.Selection.Border.Title", null)));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        rbEffectiveRight = new ExtendedRadioButton(workspace.ph.getProperty("UserAdmin.RadioButton.EffectiveRight.Label", null));
        rbEffectiveRight.setSelected(true);
        gbl.setConstraints(rbEffectiveRight, gbc);
        panel.add(rbEffectiveRight);

        gbc.gridy = 1;

        rbAudit = new ExtendedRadioButton(workspace.ph.getProperty("UserAdmin.RadioButton.Audit.Label", null));
        gbl.setConstraints(rbAudit, gbc);
        panel.add(rbAudit);

        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 10, 5, 5);

        JLabel l = new JLabel(workspace.ph.getProperty("UserAdmin.AuditFrom.Label", null));
        gbl.setConstraints(l, gbc);
        panel.add(l);

        gbc.gridx = 1;

        txtFrom = new RestrictedDateTextField();
        txtFrom.getDocument().addDocumentListener(this);
        gbl.setConstraints(txtFrom, gbc);
        panel.add(txtFrom);

        gbc.gridx = 0;
        gbc.gridy = 3;

        JLabel l1 = new JLabel(workspace.ph.getProperty("UserAdmin.AuditTo.Label", null));
        gbl.setConstraints(l1, gbc);
        panel.add(l1);

        gbc.gridx = 1;

        txtTo = new RestrictedDateTextField();
        txtTo.getDocument().addDocumentListener(this);
        gbl.setConstraints(txtTo, gbc);
        panel.add(txtTo);

        return panel;
    }

    /**
     * The group list takes three rows, or four when the quick-access panel is shown. The right
     * column stacks the optional quick-access panel, the rights table and the configuration-rights
     * panel, and gbc.gridy tracks which row comes next.
     */
    protected JPanel getGroupTabPane() {

        if (groupTabPane == null) {

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            groupTabPane = new JPanel(gbl);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(20, 10, 10, 10);
            gbc.gridheight = 3;

            if (((Boolean) workspace.ph.getPropertyDef("QuickAccess.Visible", 0, CLASS_NAME, Boolean.FALSE)).booleanValue()) {
                gbc.gridheight++;
            }

            JPanel panel = getGroupListPane();

            gbl.setConstraints(panel, gbc);
            groupTabPane.add(panel);

            if (((Boolean) workspace.ph.getPropertyDef("QuickAccess.Visible", 0, CLASS_NAME, Boolean.FALSE)).booleanValue()) {
                gbc.gridx = 1;
                gbc.gridwidth = 2;
                gbc.gridheight = 1;
                gbc.weighty = 0.0;
                gbc.insets = new Insets(5, 10, 5, 5);

                gbl.setConstraints(getQuickGroupAccessPanel(), gbc);
                groupTabPane.add(getQuickGroupAccessPanel());

                gbc.gridy++;
            }

            gbc.gridx = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;

            JPanel panel2 = getGroupRightsPane();

            gbl.setConstraints(panel2, gbc);
            groupTabPane.add(panel2);

            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy++;
            gbc.weighty = 0.0;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.WEST;

            ConfigurationRightsPanel panel3 = getGroupConfigurationRightsPanel();
            groupTabPane.add(panel3, gbc);

        }

        return groupTabPane;
    }

    /**
     * The selection listener is added before the initial selection, so selecting
     * selectedGroupIndex can run valueChanged during construction and fill groupRightsModel.
     * Double-click editing comes from SPMouseListener.
     */
    protected JPanel getGroupListPane() {

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        JPanel groupPane = new JPanel(gbl);

        groupPane.setBorder(BorderFactory.createEtchedBorder());

        groupList = new JList(groupListModel);
        groupList.addListSelectionListener(this);
        groupList.setSelectedIndex(selectedGroupIndex);
        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupList.addMouseListener(new SPMouseListener());

        JScrollPane scrollPane = new JScrollPane(groupList);

        gbl.setConstraints(scrollPane, gbc);
        groupPane.add(scrollPane);

        gbc.gridy = 1;
        gbc.weighty = 0.0;

        JPanel buttonPanel = getGroupButtonPane();

        gbl.setConstraints(buttonPanel, gbc);
        groupPane.add(buttonPanel);

        return groupPane;

    }

    /**
     * Not cached: each call replaces groupRightTable. The row header is a disabled table of right
     * labels coloured by category, shown in a viewport as the scroll pane's row header so it
     * scrolls vertically with the rights grid.
     */
    protected JPanel getGroupRightsPane() {

        JPanel rightsPane = new JPanel(new BorderLayout());

        JTable rightTable = new JTable(new RightsDescTableModel(groupDisplayRights, this)) {

            // A new renderer per call, coloured by the first category the right matches in this
            // fixed order; rows come from groupDisplayRights, so it must match the model's row
            // order.
            public TableCellRenderer getCellRenderer(int row, int column) {

                DefaultTableCellRenderer defCellRenderer = new DefaultTableCellRenderer();

                Association association = (Association) groupDisplayRights.get(row);
                SB_Right right = (SB_Right) association.key;

                if (right.isSignBaseRight()) {
                    defCellRenderer.setBackground(UserAdmin.COLOR_RIGHT_SIGNBASE);
                } else if (right.isSignCheckStaticRight()) {
                    defCellRenderer.setBackground(UserAdmin.COLOR_RIGHT_SIGNCHECK);
                } else if (right.isCompatibilityRight()) {
                    defCellRenderer.setBackground(UserAdmin.COLOR_RIGHT_COMPATIBILITY);
                } else if (right.isConfigurationRight()) {
                    defCellRenderer.setBackground(UserAdmin.COLOR_RIGHT_CONFIGURATION);
                } else if (right.isDynamicRight()) {
                    defCellRenderer.setBackground(UserAdmin.COLOR_RIGHT_DYNAMIC);
                }

                return defCellRenderer;
            }

        };

        rightTable.setEnabled(false);

        rightTable.getTableHeader().setReorderingAllowed(false);
        rightTable.setRowHeight(TABLE_CELL_HEIGHT);
        rightTable.getColumnModel().getColumn(0).setMinWidth(RIGHT_DISPLAY_TABLE_CELL_WIDTH);

        groupRightTable = new JTable(groupRightsModel);
        groupRightTable.getTableHeader().setReorderingAllowed(false);
        groupRightTable.setRowHeight(TABLE_CELL_HEIGHT);
        // false selects the group editor mode; the user table passes true.
        groupRightTable.setDefaultEditor(String.class, new RightsTableCellEditor(false, this));

        // Selection colours equal the normal colours, so clicking a cell shows no highlight.
        groupRightTable.setSelectionBackground(groupRightTable.getBackground());
        groupRightTable.setSelectionForeground(groupRightTable.getForeground());

        groupRightTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JViewport viewport = new JViewport();
        viewport.setView(rightTable);
        viewport.setPreferredSize(new Dimension(150, 50));

        rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        groupRightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JScrollPane scrollPane2 = new JScrollPane(groupRightTable);
        scrollPane2.setRowHeader(viewport);
        rightsPane.add(scrollPane2, BorderLayout.CENTER);

        return rightsPane;
    }

    /**
     * Same layout as the group tab, except the quick-access panel spans three columns and the
     * rights pane comes from cached getters.
     */
    protected JPanel getUserTabPane() {

        if (userTabPane == null) {

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            userTabPane = new JPanel(gbl);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(20, 10, 10, 10);
            gbc.gridheight = 3;

            if (((Boolean) workspace.ph.getPropertyDef("QuickAccess.Visible", 0, CLASS_NAME, Boolean.FALSE)).booleanValue()) {
                gbc.gridheight++;
            }

            gbl.setConstraints(getUserPane(), gbc);
            userTabPane.add(getUserPane());

            if (((Boolean) workspace.ph.getPropertyDef("QuickAccess.Visible", 0, CLASS_NAME, Boolean.FALSE)).booleanValue()) {
                gbc.gridx = 1;
                gbc.gridwidth = 3;
                gbc.gridheight = 1;
                gbc.insets = new Insets(5, 10, 5, 5);

                gbl.setConstraints(getQuickUserAccessPanel(), gbc);
                userTabPane.add(getQuickUserAccessPanel());

                gbc.gridy++;
            }

            gbc.gridx = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridheight = 1;

            gbl.setConstraints(getUserRightsPane(), gbc);
            userTabPane.add(getUserRightsPane());

            gbc.gridy++;
            gbc.weighty = 0.0;
            gbc.weightx = 0.0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;

            ConfigurationRightsPanel panel2 = getUserConfigurationRightsPanel();
            userTabPane.add(panel2, gbc);

        }

        return userTabPane;
    }

    protected ConfigurationRightsPanel getUserConfigurationRightsPanel() {

        if (userConfigurationRightsPanel == null) {
            userConfigurationRightsPanel = new ConfigurationRightsPanel(this);
        }

        return userConfigurationRightsPanel;
    }

    protected ConfigurationRightsPanel getGroupConfigurationRightsPanel() {

        if (groupConfigurationRightsPanel == null) {
            groupConfigurationRightsPanel = new ConfigurationRightsPanel(this);
        }

        return groupConfigurationRightsPanel;
    }

    protected QuickAccessPanel getQuickUserAccessPanel() {
        if (quickUserAccessPanel == null) {
            quickUserAccessPanel = new QuickAccessPanel(this, workspace, QuickAccessPanel.PANEL.USER);
        }

        return quickUserAccessPanel;
    }

    protected QuickAccessPanel getQuickGroupAccessPanel() {
        if (quickGroupAccessPanel == null) {
            quickGroupAccessPanel = new QuickAccessPanel(this, workspace, QuickAccessPanel.PANEL.GROUP);
        }

        return quickGroupAccessPanel;
    }

    /**
     * Built once; the row header lists displayRights with the same category colours as the group
     * tab.
     */
    protected JPanel getUserRightsPane() {

        if (userRightsPane == null) {

            userRightsPane = new JPanel(new BorderLayout());

            JTable rightTable = new JTable(new RightsDescTableModel(displayRights, this)) {

                public TableCellRenderer getCellRenderer(int row, int column) {

                    DefaultTableCellRenderer defCellRenderer = new DefaultTableCellRenderer();

                    Association association = (Association) displayRights.get(row);
                    SB_Right right = (SB_Right) association.key;

                    if (right.isSignBaseRight()) {
                        defCellRenderer.setBackground(COLOR_RIGHT_SIGNBASE);
                    } else if (right.isSignCheckStaticRight()) {
                        defCellRenderer.setBackground(COLOR_RIGHT_SIGNCHECK);
                    } else if (right.isCompatibilityRight()) {
                        defCellRenderer.setBackground(COLOR_RIGHT_COMPATIBILITY);
                    } else if (right.isConfigurationRight()) {
                        defCellRenderer.setBackground(COLOR_RIGHT_CONFIGURATION);
                    } else if (right.isDynamicRight()) {
                        defCellRenderer.setBackground(COLOR_RIGHT_DYNAMIC);
                    }

                    return defCellRenderer;
                }

            };

            rightTable.setRowHeight(TABLE_CELL_HEIGHT);
            rightTable.getTableHeader().setReorderingAllowed(false);
            rightTable.getColumnModel().getColumn(0).setMinWidth(RIGHT_DISPLAY_TABLE_CELL_WIDTH);
            rightTable.setEnabled(false);

            userRightTable = new JTable(userRightsModel);
            userRightTable.setRowHeight(TABLE_CELL_HEIGHT);
            // Editing is registered for UserRightsTableCellPane cells, the values this model
            // holds.
            userRightTable.setDefaultEditor(UserRightsTableCellPane.class, new RightsTableCellEditor(true, this));

            // Each column's renderer is the cell pane stored at row 0 of that column, so one pane
            // renders the whole column. Without rows the default renderer is used. The first
            // column is narrowed to TABLE_CELL_WIDTH / 2 = 50 only when bnos starts with "999".
            for (int i = 0, count = userRightTable.getColumnModel().getColumnCount(); i < count; i++) {

                if (i == 0 && ((String) bnos.get(0)).equalsIgnoreCase("999")) {
                    userRightTable.getColumnModel().getColumn(i).setMinWidth(TABLE_CELL_WIDTH / 2);

                    if (userRightsModel.getRowCount() > 0) {
                        userRightTable.getColumnModel().getColumn(i)
                                .setCellRenderer((UserRightsTableCellPane) userRightsModel.getValueAt(0, i));
                    } else {
                        userRightTable.getColumnModel().getColumn(i).setCellRenderer(null);
                    }

                } else {
                    userRightTable.getColumnModel().getColumn(i).setMinWidth(TABLE_CELL_WIDTH);

                    if (userRightsModel.getRowCount() > 0) {
                        userRightTable.getColumnModel().getColumn(i)
                                .setCellRenderer((UserRightsTableCellPane) userRightsModel.getValueAt(0, i));
                    } else {
                        userRightTable.getColumnModel().getColumn(i).setCellRenderer(null);
                    }
                }
            }

            userRightTable.getTableHeader().setReorderingAllowed(false);
            userRightTable.getTableHeader().setResizingAllowed(true);

            JViewport viewport = new JViewport();
            viewport.setView(rightTable);
            viewport.setPreferredSize(new Dimension(150, 50));

            rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            userRightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            JScrollPane scrollPane2 = new JScrollPane(userRightTable);
            scrollPane2.setRowHeader(viewport);
            userRightsPane.add(scrollPane2, BorderLayout.CENTER);
        }

        return userRightsPane;
    }

    /**
     * Built once; the user list follows the same pattern as the group list, so its initial
     * selection can fill the user table during construction.
     */
    protected JPanel getUserPane() {

        if (userPane == null) {

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;

            userPane = new JPanel(gbl);

            JPanel buttonPanel = getUserButtonPane();

            userPane.setBorder(BorderFactory.createEtchedBorder());

            userList = new JList(userListModel);
            userList.addListSelectionListener(this);
            userList.setSelectedIndex(selectedUserIndex);
            userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            userList.addMouseListener(new SPMouseListener());

            JScrollPane scrollPane = new JScrollPane(userList);

            gbl.setConstraints(scrollPane, gbc);

            userPane.add(scrollPane);
            gbc.gridy = 1;
            gbc.weighty = 0.0;

            gbl.setConstraints(buttonPanel, gbc);

            userPane.add(buttonPanel);
        }

        return userPane;
    }

    protected JPanel getUserButtonPane() {

        JPanel panel = new JPanel(new FlowLayout());

        panel.add(getBtnNewUser());
        panel.add(getBtnEditUser());
        panel.add(getBtnRemoveUser());
        return panel;
    }

    /**
     * Enabled from its property when first created; the checkEnabledState methods change this
     * later based on the selection.
     */
    protected JButton getBtnNewUser() {
        if (btNewUser == null) {

            btNewUser = new JButton(workspace.ph.getProperty("Button.New.User.Label", CLASS_NAME));
            btNewUser.setEnabled(((Boolean) workspace.ph.getProperty("Button.New.User.Enabled", 0, CLASS_NAME))
                    .booleanValue());
        }
        return btNewUser;
    }

    protected JButton getBtnEditUser() {
        if (btEditUser == null) {
            btEditUser = new JButton(workspace.ph.getProperty("Button.Edit.User.Label", CLASS_NAME));
            btEditUser.setEnabled(((Boolean) workspace.ph.getProperty("Button.Edit.User.Enabled", 0, CLASS_NAME))
                    .booleanValue());
        }
        return btEditUser;
    }

    protected JButton getBtnRemoveUser() {
        if (btRemoveUser == null) {
            btRemoveUser = new JButton(workspace.ph.getProperty("Button.Remove.User.Label", CLASS_NAME));
            btRemoveUser.setEnabled(((Boolean) workspace.ph.getProperty("Button.Remove.User.Enabled", 0, CLASS_NAME))
                    .booleanValue());
        }
        return btRemoveUser;
    }

    protected JPanel getGroupButtonPane() {

        JPanel panel = new JPanel(new FlowLayout());

        panel.add(getBtnNewGroup());
        panel.add(getBtnEditGroup());
        panel.add(getBtnRemoveGroup());
        return panel;
    }

    protected JButton getBtnNewGroup() {
        if (btNewGroup == null) {
            btNewGroup = new JButton(workspace.ph.getProperty("Button.New.Group.Label", CLASS_NAME));
            btNewGroup.setEnabled(((Boolean) workspace.ph.getProperty("Button.New.Group.Enabled", 0, CLASS_NAME))
                    .booleanValue());
        }
        return btNewGroup;
    }

    protected JButton getBtnEditGroup() {
        if (btEditGroup == null) {
            btEditGroup = new JButton(workspace.ph.getProperty("Button.Edit.Group.Label", CLASS_NAME));
            btEditGroup.setEnabled(((Boolean) workspace.ph.getProperty("Button.Edit.Group.Enabled", 0, CLASS_NAME))
                    .booleanValue());
        }
        return btEditGroup;
    }

    protected JButton getBtnRemoveGroup() {
        if (btRemoveGroup == null) {
            btRemoveGroup = new JButton(workspace.ph.getProperty("Button.Remove.Group.Label", CLASS_NAME));
            btRemoveGroup.setEnabled(((Boolean) workspace.ph.getProperty("Button.Remove.Group.Enabled", 0, CLASS_NAME))
                    .booleanValue());
        }
        return btRemoveGroup;
    }

    /**
     * Returns the button panel. The method creates it on first invocation.
     * 
     * @return the buttonPane.
     */
    protected JPanel getButtonPane() {
        // Created once; Apply, Cancel and Help in that order.
        if (buttonPane == null) {
            buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout());

            btApply = getBtApply();
            buttonPane.add(btApply);
            buttonPane.add(getBtnCancel()); // Btn Cancel should be before Btn
            // Help
            buttonPane.add(getBtnHelp());

        }
        return buttonPane;
    }

    /**
     * The icon is optional; without it the button shows only text.
     */
    protected JButton getBtApply() {
        if (btApply == null) {
            btApply = new JButton(workspace.ph.getProperty("UserAdmin.Button.Apply.Text", null));
            ImageIcon icon = (ImageIcon) workspace.ph.getProperty("UserAdmin.Button.Apply.Icon", 11,
                    null);

            if (icon != null) {
                btApply.setIcon(icon);
            }
        }
        return btApply;
    }

    /**
     * Empty hook, called at the end of init after listeners are attached.
     */
    protected void setData() {
    }

    /**
     * Deleted dynamic rights are appended to rights so the save carries them. The complete lists
     * allUsers, allGroups and rights are sent. Afterwards, entries of users and groups missing
     * from allUsers or allGroups are dropped. Only SP_Exception is caught here and shown, giving
     * false; other exceptions reach actionPerformed.
     */
    protected boolean updateModel() {
        try {

            for (int i = 0; i < deletedRights.size(); i++) {
                rights.add(deletedRights.get(i));
            }

            Hashtable map = new Hashtable();

            map.put("users", allUsers);
            map.put("groups", allGroups);
            map.put("rights", rights);

            workspace.saveUserRightsData(map);

            // Remove all objects that are no longer contained in the complete lists

            Iterator iterator = users.iterator();
            SP_User user = null;

            while (iterator.hasNext()) {
                user = (SP_User) iterator.next();

                if (!allUsers.contains(user)) {
                    iterator.remove();
                }
            }

            iterator = groups.iterator();
            SB_UserGroup group = null;

            while (iterator.hasNext()) {
                group = (SB_UserGroup) iterator.next();

                if (!allGroups.contains(group)) {
                    iterator.remove();
                }
            }

            // Cleared only after a successful save.
            deletedRights.clear();
            return true;

        } catch (SP_Exception spe) {
            JOptionPane.showMessageDialog(this, spe.getMessage());
            Globals.getTraceLog().println(spe);
            return false;
        }
    }

    /**
     * @return Returns the btnCancel.
     */
    public JButton getBtnCancel() {
        // Visibility follows editMode when the button is first created; init builds the button
        // pane before it recomputes editMode, and clear() keeps the button for later builds.
        if (btnCancel == null) {
            btnCancel = ButtonFactory.getButton("Cancel");
            btnCancel.setVisible(editMode);
        }

        return btnCancel;

    }

    /**
     * Returns the button Help.
     * 
     * @return Returns the btnHelp.
     */
    public JButton getBtnHelp() {
        // Help is bound to the topic from getHelpTopic once, on creation.
        if (btnHelp == null) {
            btnHelp = ButtonFactory.getButton("Help");
            SP_Help.registerHelp(getHelpTopic(), btnHelp);
        }
        return btnHelp;
    }

    /**
     * Built once per build cycle (clear() resets it); visibility and enabled state come from
     * properties.
     */
    protected ExtendedComboBox getcbbAccessPriority() {

        if (cbbAccessPriority == null) {

            DefaultComboBoxModel model = new DefaultComboBoxModel(getAccessPriorities());

            cbbAccessPriority = new ExtendedComboBox(model);
            cbbAccessPriority.setName("AccessPriority");
            cbbAccessPriority.setVisible(((Boolean) workspace.ph.getProperty("UserAdmin.AccessPriority.Visible", 0,
                    null)).booleanValue());
            cbbAccessPriority.setEnabled(((Boolean) workspace.ph.getProperty("UserAdmin.AccessPriority.Enabled", 0,
                    null)).booleanValue());

        }

        return cbbAccessPriority;
    }

    /**
     * Four choices keyed '1' to '4' for the Allow-Deny, Deny-Allow, User-Allow-Deny and
     * User-Deny-Allow labels. As a side effect it sets selectedAccessPriorityIndex to the position
     * of activeAccessPriority, e.g. '3' gives 2. Any other character leaves the index unchanged.
     */
    protected Vector getAccessPriorities() {

        Vector priorities = new Vector();

        priorities.add(new Association(new Character('1'), workspace.ph.getProperty(
                "UserAdmin.AccessPriority.Allow-Deny", null)));

        if (activeAccessPriority == '1') {
            selectedAccessPriorityIndex = 0;
        }

        priorities.add(new Association(new Character('2'), workspace.ph.getProperty(
                "UserAdmin.AccessPriority.Deny-Allow", null)));

        if (activeAccessPriority == '2') {
            selectedAccessPriorityIndex = 1;
        }

        priorities.add(new Association(new Character('3'), workspace.ph.getProperty(
                "UserAdmin.AccessPriority.User-Allow-Deny", null)));

        if (activeAccessPriority == '3') {
            selectedAccessPriorityIndex = 2;
        }

        priorities.add(new Association(new Character('4'), workspace.ph.getProperty(
                "UserAdmin.AccessPriority.User-Deny-Allow", null)));

        if (activeAccessPriority == '4') {
            selectedAccessPriorityIndex = 3;
        }

        return priorities;
    }

    /**
     * '1' gives the allow text, '2' the deny text and any other character the unspecified text;
     * inherited appends a space and the inherited suffix.
     */
    public String getAccessText(char access, boolean inherited) {

        String text = workspace.ph.getProperty("UserAdmin.Access.Unspecified", null);

        if (access == '1') {
            text = workspace.ph.getProperty("UserAdmin.Access.Allow", null);
        } else if (access == '2') {
            text = workspace.ph.getProperty("UserAdmin.Access.Deny", null);
        }

        if (inherited) {
            text += " " + workspace.ph.getProperty("UserAdmin.Access.Inherited", null);
        }

        return text;
    }

    /**
     * In audit mode the date fields are on and the group-by radios and bank filter are off. The
     * report buttons are enabled only when both dates are valid or empty and the panel is
     * editable. Each filter combo is active only when its checkbox is both enabled and ticked. A
     * disabled browser overrides the browser button. Apply and Cancel follow dirty. Focus is
     * handled last.
     */
    protected void updateVisualComponents() {

        checkEnabledStateUserRightComponents();
        checkEnabledStateGroupRightComponents();

        if (rbAudit.isSelected()) {

            txtFrom.setEnabled(true);
            txtTo.setEnabled(true);
            rbUser.setEnabled(false);
            rbBno.setEnabled(false);
            checkBno.setEnabled(false);

            if (txtFrom.isValidOrNull() && txtTo.isValidOrNull()) {
                btDisplay.setEnabled(editMode);
                btBrowser.setEnabled(editMode);
            } else {
                btDisplay.setEnabled(false);
                btBrowser.setEnabled(false);
            }

        } else {

            txtFrom.setEnabled(false);
            txtTo.setEnabled(false);
            rbUser.setEnabled(true);
            rbBno.setEnabled(true);
            checkBno.setEnabled(true);
            btDisplay.setEnabled(editMode);
            btBrowser.setEnabled(editMode);
        }

        if (checkUser.isEnabled() && checkUser.isSelected()) {
            cbUsers.setEnabled(true);
        } else {
            cbUsers.setEnabled(false);
        }

        if (checkBno.isEnabled() && checkBno.isSelected()) {
            cbBnos.setEnabled(true);
        } else {
            cbBnos.setEnabled(false);
        }

        // With no groups, the "users of group" filter cannot be ticked, which also disables its
        // combo below.
        if (groupListModel.getGroups().size() == 0) {
            checkUserGroup.setEnabled(false);
        } else {
            checkUserGroup.setEnabled(editMode);
        }

        if (checkUserGroup.isEnabled() && checkUserGroup.isSelected()) {
            cbGroupUsers.setEnabled(true);
        } else {
            cbGroupUsers.setEnabled(false);
        }

        if (btBrowser.isEnabled() && disableBrowserButton) {
            btBrowser.setEnabled(false);
        }

        if (dirty) {
            btApply.setEnabled(true);
            btnCancel.setEnabled(true);
        } else {
            btApply.setEnabled(false);
            btnCancel.setEnabled(false);
        }

        handleFocus(dirty);
    }

    /**
     * The caller passes dirty, and the body reads the field, so both agree; focus moves to Apply
     * or Help only while the report tab is not showing.
     */
    protected void handleFocus(boolean hasDirtyData) {

        if (!getReportTabPane().isShowing()) {

            if (dirty) {
                btApply.requestFocusInWindow();
            } else {
                btnHelp.requestFocusInWindow();
            }
        }

    }

    public Vector getGroupDisplayRights() {
        return groupDisplayRights;
    }

    /**
     * Returns the display rows without compatibility rights, keeping their order.
     */
    protected Vector calculateGroupDisplayRights(Vector displayRights) {

        Vector gRights = new Vector();

        for (int i = 0; i < displayRights.size(); i++) {
            Association association = (Association) displayRights.get(i);
            SB_Right right = (SB_Right) association.key;

            if (!right.isCompatibilityRight()) {
                gRights.add(association);
            }
        }

        return gRights;
    }

    /**
     * The category caches list visible rights in rights order and are built on first use;
     * calculateDisplayRights concatenates them.
     */
    protected Vector getSBDisplayRights() {
        if (sbDisplayRights == null) {
            sbDisplayRights = new Vector();
            SB_Right right;

            for (int i = 0; i < rights.size(); i++) {
                right = (SB_Right) rights.get(i);

                if (right.isSignBaseRight() && right.isVisible()) {
                    Association association = new Association(right, right.getLabel());
                    sbDisplayRights.add(association);
                }
            }
        }

        return sbDisplayRights;
    }

    protected Vector getSCCompatibilityDisplayRights() {
        if (scCompatibilityDisplayRights == null) {
            scCompatibilityDisplayRights = new Vector();
            SB_Right right;

            for (int i = 0; i < rights.size(); i++) {
                right = (SB_Right) rights.get(i);

                if (right.isCompatibilityRight() && right.isVisible()) {
                    Association association = new Association(right, right.getLabel());
                    scCompatibilityDisplayRights.add(association);
                }
            }
        }

        return scCompatibilityDisplayRights;
    }

    protected Vector getSCDisplayRights() {
        if (scDisplayRights == null) {
            scDisplayRights = new Vector();
            SB_Right right;

            for (int i = 0; i < rights.size(); i++) {
                right = (SB_Right) rights.get(i);

                if (right.isSignCheckStaticRight() && right.isVisible()) {
                    Association association = new Association(right, right.getLabel());
                    scDisplayRights.add(association);
                }
            }
        }

        return scDisplayRights;
    }

    /**
     * Visible dynamic rights go to every administrator's display; whether any exist depends on
     * what handleRights kept.
     */
    protected Vector getDynamicRights() {
        if (scDynamicRights == null) {
            scDynamicRights = new Vector();
            Association association = null;

            for (int i = 0; i < rights.size(); i++) {

                association = null;

                SB_Right right = (SB_Right) rights.get(i);

                if (right.isDynamicRight() && right.isVisible()) {
                    association = new Association(right, right.getLabel());
                    scDynamicRights.add(association);
                }
            }
        }

        return scDynamicRights;
    }

    protected Vector getAdditionalRights() {

        if (configurationRights == null) {
            configurationRights = new Vector();
            Association association = null;
            SB_Right right;

            for (int i = 0; i < rights.size(); i++) {

                association = null;
                right = (SB_Right) rights.get(i);

                if (right.isConfigurationRight() && right.isVisible()) {
                    association = new Association(right, right.getLabel());
                    configurationRights.add(association);
                }
            }
        }

        return configurationRights;
    }

    public Vector getDisplayRights() {
        return displayRights;
    }

    public Vector getBNOs() {
        return bnos;
    }

    /**
     * Row order is SignBase, SignCheck static, configuration (only when additionalRights),
     * dynamic, then compatibility for a SignCheck administrator when the display property is true.
     * The table models address rows by position in the returned vector.
     */
    protected Vector calculateDisplayRights(boolean additionalRights) {

        Vector dRights = new Vector();
        SP_User user = workspace.getCurrentUser();

        if (user.isSignBaseAdmin()) {
            dRights.addAll(getSBDisplayRights());
        }

        if (user.isSignCheckAdmin()) {
            dRights.addAll(getSCDisplayRights());
        }

        if (additionalRights) {
            dRights.addAll(getAdditionalRights());
        }

        dRights.addAll(getDynamicRights());

        if (user.isSignCheckAdmin()) {

            if (((Boolean) workspace.ph.getPropertyDef("SignCheck.Compatibility.DisplayCompatibilityRights", 0,
                    CLASS_NAME, "SignBase", Boolean.FALSE)).booleanValue()) {
                dRights.addAll(getSCCompatibilityDisplayRights());
            }

        }

        return dRights;
    }

    /**
     * Collects distinct non-empty admin classes from users and groups, sorted; duplicates are
     * checked case-sensitively.
     */
    public Vector getAllAdminClasses() {

        Vector classes = new Vector();
        String adminClass = null;

        for (int i = 0; i < users.size(); i++) {
            adminClass = ((SP_User) users.get(i)).getAdminClass();

            if (adminClass != null && !adminClass.equalsIgnoreCase("") && classes.contains(adminClass) == false) {
                classes.add(adminClass);
            }
        }

        for (int i = 0; i < groups.size(); i++) {
            adminClass = ((SB_UserGroup) groups.get(i)).getAdminClass();

            if (adminClass != null && !adminClass.equalsIgnoreCase("") && classes.contains(adminClass) == false) {
                classes.add(adminClass);
            }

        }

        Collections.sort(classes);

        return classes;
    }

    // ************************************************************************************
    // ******************************* Event handling **********************************************
    // ************************************************************************************
    public void valueChanged(ListSelectionEvent e) {

        // working stays true only during the refresh, so events it triggers do not mark the panel
        // dirty.
        working = true;

        if (e.getSource() == userList) {
            updateUserRightsDisplay();
        } else if (e.getSource() == groupList) {
            updateGroupRightsDisplay();
        }

        working = false;
    }

    /**
     * Stops any cell edit first, so a pending edit is committed to the group it belongs to before
     * selectedGroupIndex moves. Cell (i, k) gets the access text for row i of groupDisplayRights
     * and bank number k. For example row 0, bank number "100" with access '1' shows the allow
     * text.
     */
    protected void updateGroupRightsDisplay() {

        if (groupRightTable.getCellEditor() != null) {
            groupRightTable.getCellEditor().stopCellEditing();
        }

        selectedGroupIndex = groupList.getSelectedIndex();

        if (groups.size() > 0 && selectedGroupIndex != -1) {

            SB_Right right;
            String bno;

            SB_UserGroup selectedGroup = (SB_UserGroup) groupListModel.getElementAt(selectedGroupIndex);

            for (int i = 0; i < groupDisplayRights.size(); i++) {

                right = (SB_Right) ((Association) groupDisplayRights.get(i)).key;

                for (int k = 0; k < bnos.size(); k++) {

                    bno = (String) bnos.get(k);

                    groupRightsModel.setValueAt(
                            getAccessText(selectedGroup.getAccess(right.getRightId(), bno), false), i, k);

                }
            }

            RightSubject subject = new RightSubject(selectedGroup, groups);
            getGroupConfigurationRightsPanel().updateRightSubject(subject);
        }

        checkEnabledStateGroupRightComponents();
        groupRightTable.repaint();
    }

    /**
     * Stops editing, then refreshes each reused cell pane. Each pane gets the user's own access
     * and, except in the "999" column, the effective access and whether it is inherited. A missing
     * effective-right entry counts as not inherited.
     */
    protected void updateUserRightsDisplay() {

        SB_Right right;
        String bno;
        UserRightsTableCellPane cellEditor;

        if (userRightTable.getCellEditor() != null) {
            userRightTable.getCellEditor().stopCellEditing();
        }

        selectedUserIndex = userList.getSelectedIndex();

        if (selectedUserIndex != -1) {

            SP_User selectedUser = (SP_User) userListModel.getElementAt(selectedUserIndex);

            for (int i = 0; i < displayRights.size(); i++) {

                right = (SB_Right) ((Association) displayRights.get(i)).key;

                for (int k = 0; k < bnos.size(); k++) {

                    bno = (String) bnos.get(k);

                    cellEditor = (UserRightsTableCellPane) userRightsModel.getValueAt(i, k);
                    cellEditor.setEditLabel(selectedUser.getAccess(right.getRightId(), bno));

                    SP_User.EffectiveRight effectiveRight = selectedUser.getEffectiveRight(right.getRightId(), bno);
                    boolean inherited = false;

                    if (effectiveRight != null) {
                        inherited = effectiveRight.isInherited();
                    }

                    if (!bno.equalsIgnoreCase("999")) {
                        cellEditor.setEffectiveLabel(selectedUser.getEffectiveAccess(right.getRightId(), bno),
                                inherited);
                    }

                    userRightsModel.setValueAt(cellEditor, i, k);

                }
            }

            RightSubject subject = new RightSubject(selectedUser, groups);
            getUserConfigurationRightsPanel().updateRightSubject(subject);
        }

        checkEnabledStateUserRightComponents();
        userRightTable.repaint();

    }

    /**
     * A group containing the current user cannot have its rights edited or be removed; the edit
     * button otherwise follows its property.
     */
    protected void checkEnabledStateGroupRightComponents() {

        // ******************** Group section ********************

        if (groupList != null && groupList.isSelectionEmpty()) {
            groupRightTable.setEnabled(false);
            getQuickGroupAccessPanel().setEnabled(false);
            getBtnEditGroup().setEnabled(false);
            getBtnRemoveGroup().setEnabled(false);
        } else {

            SB_UserGroup selectedGroup = (SB_UserGroup) groupListModel.getElementAt(selectedGroupIndex);

            if (selectedGroup.isUserInGroup(workspace.getCurrentUser()) == true) {
                groupRightTable.setEnabled(false); // Keine eigenen Rechte aendern !
                getQuickGroupAccessPanel().setEnabled(false); // Deactivate QuickGroupAccessPanel
                getBtnRemoveGroup().setEnabled(false); // Keine eigene Gruppe loeschen !!!
            } else {
                groupRightTable.setEnabled(true);
                getQuickGroupAccessPanel().setEnabled(true); // Activate QuickGroupAccessPanel
                getBtnRemoveGroup().setEnabled(
                        ((Boolean) workspace.ph.getProperty("Button.Remove.Group.Enabled", 0, CLASS_NAME))
                                .booleanValue());
            }

            getBtnEditGroup().setEnabled(
                    ((Boolean) workspace.ph.getProperty("Button.Edit.Group.Enabled", 0, CLASS_NAME)).booleanValue());
        }

        groupConfigurationRightsPanel.checkConfigurationRightsEnabledState();

    }

    /**
     * The current user's own entry (ids compared ignoring case) cannot have its rights edited or
     * be removed.
     */
    protected void checkEnabledStateUserRightComponents() {

        // ******************** User section ********************

        if (userList != null && userList.isSelectionEmpty()) {
            userRightTable.setEnabled(false);
            getQuickUserAccessPanel().setEnabled(false);
            getBtnRemoveUser().setEnabled(false);
            getBtnEditUser().setEnabled(false);
        } else {

            SP_User selectedUser = (SP_User) userListModel.getElementAt(selectedUserIndex);

            if (selectedUser.getUserId().equalsIgnoreCase(workspace.getCurrentUser().getUserId())) {
                userRightTable.setEnabled(false); // Keine eigenen Rechte aendern !
                getQuickUserAccessPanel().setEnabled(false); // Deactivate QuickUserAccessPanel
                getBtnRemoveUser().setEnabled(false); // Keinen eigenen Benutzer loeschen !!!
            } else {
                getBtnRemoveUser().setEnabled(
                        ((Boolean) workspace.ph.getProperty("Button.Remove.User.Enabled", 0, CLASS_NAME)).booleanValue());

                if (userRightTable.isEnabled() == false) {
                    userRightTable.setEnabled(true);
                }

                getQuickUserAccessPanel().setEnabled(true); // Activate QuickUserAccessPanel
            }

            getBtnEditUser().setEnabled(
                    ((Boolean) workspace.ph.getProperty("Button.Edit.User.Enabled", 0, CLASS_NAME)).booleanValue());
        }

        userConfigurationRightsPanel.checkConfigurationRightsEnabledState();

    }

    public String getHelpTopic() {
        return workspace.ph.getProperty("HelpTopic", CLASS_NAME, "SignBase");
    }

    protected void changedTextField(DocumentEvent e) {

        updateVisualComponents();
    }

    /**
     * Ends a browser started from an explicit path, deletes the temporary report file (a failed
     * delete is only logged), detaches the listeners and clears all state.
     */
    public void dispose() {

        if (browserProcess != null) {
            browserProcess.destroy();
        }

        File tmpFile = new File(TMP_HTML_FILENAME);

        if (tmpFile.exists() && tmpFile.delete() == false) {
            Globals.getTraceLog().println(
                    2,
                    "The file " + tmpFile.getName() + " cannot be deleted.");
        }

        removeListeners();
        clear();

    }

    public void setDirty(boolean dirtyFlag) {
        dirty = dirtyFlag;
    }

    public boolean isDirty() {
        return dirty;
    }

    // ************************************************************************************
    // ********************************** DocumentListener interface **********************************
    // ************************************************************************************
    public void changedUpdate(DocumentEvent e) {
        // All three document callbacks route to updateVisualComponents through changedTextField.
        changedTextField(e);
    }

    public void insertUpdate(DocumentEvent e) {
        changedTextField(e);
    }

    public void removeUpdate(DocumentEvent e) {
        changedTextField(e);
    }

    /**
     * Called by the edit dialogs; actionPerformed treats a null value after a dialog returns as
     * nothing to finish.
     */
    public void setActiveDialog(SBAM_Dialog dialog) {
        activeDialog = dialog;
    }

    public void stateChanged(ChangeEvent e) {
        updateVisualComponents();
    }

    // ************************************************************************************
    // *************************** Mouse listener functionality ***************************************
    // ************************************************************************************
    private class SPMouseListener extends MouseAdapter {

        /**
         * Double-click on a list sends a synthesised edit-button event to actionPerformed, only
         * when an item is selected and the edit button is enabled, so it honours the same
         * permissions as the button.
         */
        public SPMouseListener() {
        }

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1) {
                if (e.getSource() == userList) {

                    if (userList.getSelectedIndex() != -1 && getBtnEditUser().isEnabled()) {

                        actionPerformed(new ActionEvent(getBtnEditUser(), 1, "editUser"));
                    }

                } else if (e.getSource() == groupList) {

                    if (groupList.getSelectedIndex() != -1 && getBtnEditGroup().isEnabled()) {

                        actionPerformed(new ActionEvent(getBtnEditGroup(), 1, "editGroup"));
                    }
                }
            }
        }
    }

}
