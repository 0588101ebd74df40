/*
 * Provides a dialog that creates a new user or edits an existing one, covering profile fields,
 * password settings and group membership. The constructor clones the admin dialog's groups and
 * splits them into two sorted list models: groups holding this user and groups not holding it. The
 * static open method builds the dialog, using a subclass named in a property if one is set, then
 * calls initialize and makes it visible. Listeners set dirty for field edits and membershipChanged
 * for group moves, and initData suppresses both while code fills fields. updateModel writes the
 * fields back into the SP_User and passes the touched groups to the admin dialog.
 */
package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedEditableComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedPasswordField;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;
import de.norrolio.signplus.client.utils.jext.LimitedAsciiTextDocument;
import de.norrolio.signplus.client.utils.jext.RestrictedDateTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

/**
 * Edit a userprofile.
 */
public class SBAM_EditUser extends SBAM_Dialog implements ActionListener, DocumentListener,
   ListSelectionListener {
	
	/**
	 * Section name for the property lookups in readResources, getTxtPwd, getHelpTopic and
	 * getcbxPasswordExpiry.
	 */
	private static final String CLASS_NAME = "SBAM_EditUser";
    /**
     * Shared by every instance: open sets it before building a dialog and clears it only after
     * setVisible returns. A call to open made while it is set returns null.
     */
    protected static boolean instanceRunning = false;
    
    /**
     * Taken from the admin dialog in the constructor, before readResources runs, because
     * readResources reads properties through it.
     */
    protected SB_Workspace workspace = null;
    protected UserAdmin adminDialog = null;
    /**
     * The user being edited. It is a fresh SP_User with a new oid when the constructor receives
     * null.
     */
    protected SP_User model = null;
    /**
     * Maps keys of the form "<Field>.<Attribute>", such as "UserId.Label" or "Phone.Enabled", to
     * their property values. The getters cast these entries directly, so readResources must fill
     * the table before any widget is built.
     */
    protected Hashtable resources = null;
    /**
     * Width passed to Globals.getFieldWidth when sizing text fields, and the text size of the
     * admin class box.
     */
    protected final int TEXTFIELDSIZE = 25;
    
    /**
     * Preferred size of both group list scroll panes.
     */
    protected static final Dimension LIST_DIMENSION = new Dimension(250, 100);
    protected JList inList = null;
    protected JList outList = null;
    /**
     * The two models hold the same cloned group objects as groups. Moving a group between them and
     * calling addUser or removeUser changes those clones, which reach the admin dialog only
     * through updateGroups.
     */
    protected GroupListModel inListModel = null;
    protected GroupListModel outListModel = null;
    protected ArrayList groups = null;
    
    protected ExtendedTextField txtUserId = null;
    protected ExtendedTextField txtUserName = null;
    protected ExtendedTextField txtEmail = null;
    protected ExtendedTextField txtDepartment = null;
    protected ExtendedTextField txtPhone = null;
    protected ExtendedEditableComboBox cbAdminClass = null;
    protected ExtendedPasswordField txtPwd = null;
    protected ExtendedPasswordField txtPwdConfirm = null;
    protected JCheckBox cbxPasswordExpiry = null;
    protected JCheckBox cbxChangePassword = null;
    protected RestrictedDateTextField dateExpiry = null;
    protected JButton btnAdd = null;
    protected JButton btnRemove = null;
    
    /**
     * Raised while code sets field contents, so that document and combo events are not counted as
     * user edits.
     */
    protected boolean initData = false;
    /**
     * True only when the constructor received a null model.
     */
    protected boolean isCreateAction = false;
    /**
     * Kept apart from dirty because moving groups never sets dirty. Both cancel and updateModel
     * check this flag as well.
     */
    protected boolean membershipChanged = false;
    /**
     * Stops valueChanged from reacting to the selection event it triggers itself when it clears
     * the other list.
     */
    protected boolean working = false;
    
    /** list of changed (=in-AND-out) groups */
    protected List<SB_UserGroup> changedGroups = null;

    /**
     * The Constructor
     * @param adminDialog
     * @param model
     * @param frame
     */
    public SBAM_EditUser(UserAdmin adminDialog, SP_User model, JFrame frame) {
        // The fields are assigned before readResources and createGroupListModels run, because both
        // read workspace, adminDialog or model.
        super(frame);
        workspace = adminDialog.workspace;
        this.adminDialog = adminDialog;
        
        // A null model means creation. A new SP_User gets a generated oid, and isCreateAction then
        // switches the title, the user id field and the defaults.
        if (model == null) {
            this.model = new SP_User(null);
            this.model.setOid(SB_Workspace.generateOid());
            isCreateAction = true;
        }
        else
            this.model = model;
        
        readResources();
        createGroupListModels();
        // Starts empty. actionPerformed fills it as groups are moved.
        changedGroups = new ArrayList();        
    }
    
    /**
     * Asks for confirmation before discarding unsaved changes.
     * @return  true if cancel is accepted, false otherwise
     */
    protected boolean cancel() {
        // A confirmation is shown only when something may be lost: unsaved field edits in edit
        // mode, or any group move. Otherwise the cancel is accepted at once.
        try {
            if ((editMode && dirty) || membershipChanged)
		    {
        		int result = MsgBox.showConfirmDialog(null, ownerWorkspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"), 2);
                if (result==JOptionPane.YES_OPTION) {
	                // edit may be null; getEdit here returns null. The undo runs only when an edit
	                // object is present.
	                if (edit != null)
	                {
	                	edit.end();
	                	edit.undo();
	                }
	                dirty = false;
	                return true;
                }
                else {
                    owner.requestFocus();
                    return false;
                }            
		    }
		    else
		    	return true;
        }
	    catch (Exception e) {
	        Globals.getTraceLog().printStackTrace(e);
	        return true;
	    }
    }

    /**
     * Builds a new list holding clone() of each group, so the dialog works on copies of the admin
     * dialog's group objects. How deep each copy goes depends on SB_UserGroup.clone.
     */
    private ArrayList cloneGroups(ArrayList ingroups) {
        int i;
        ArrayList out;
        
        out = new ArrayList();
        for (i=0 ; i<ingroups.size(); i++)
            out.add(((SB_UserGroup)ingroups.get(i)).clone());
        return out;
    }    
    
    /**
     * Creates the list models of the groups this user is a member of
     * and of the groups this user is not a member of.
     */
    private void createGroupListModels() {
        // Every cloned group ends up in exactly one of the two lists.
        int i;
        int j;
        SB_UserGroup group;
        ArrayList inGroups;            // groups containing this user
        ArrayList outGroups;        // groups not containing this user
        ArrayList users;
        boolean foundUser;

        // Cloning happens once per dialog, and both list models are built from these copies.
        groups = cloneGroups(adminDialog.getGroups());
        inGroups = new ArrayList();
        outGroups = new ArrayList();
        for (i=0; i<groups.size(); i++) {
            group = (SB_UserGroup) groups.get(i);
            users = group.getAllActiveUsers();
            foundUser = false;
            for (j=0; j<users.size(); j++) {
                // This compares references (==), not equals, so a group counts as "in" only if its
                // active-user list holds this exact SP_User object. A newly created user is in no
                // list, so on create every group lands in outGroups.
                if ((SP_User) users.get(j) == model) {
                    inGroups.add(group);
                    foundUser = true;
                    break;
                }
            }
            if (!foundUser) 
                outGroups.add(group);
        }
        inListModel = new GroupListModel(inGroups);
        outListModel = new GroupListModel(outGroups);
    }    
    
    /**
     * Entry point for showing the dialog. It returns null without doing anything if another open
     * call has not yet finished. The property SBAM_EditUser.Class may name a subclass that has a
     * public (UserAdmin, SP_User, JFrame) constructor. An empty or missing name selects this
     * class.
     */
    public static SBAM_EditUser open(UserAdmin adminDialog,
                                    SP_User model, JFrame owner) {
        SBAM_EditUser dialog = null;
        String className;       
        
        if (!instanceRunning) {
            instanceRunning = true;
            
            // owner must be an SBAM_MainWindow; any other frame causes a ClassCastException here.
            className = ((SBAM_MainWindow)owner).sbWorkspace.ph.getProperty("SBAM_EditUser.Class", null);              
            if ((className == null) || className.equalsIgnoreCase(""))
                dialog = new SBAM_EditUser(adminDialog, model, owner);
            else {
                try {
                    Class c = Class.forName(className);
                    // getConstructor needs an exact match of these three parameter types.
                    Constructor cnstr = c.getConstructor(new Class[] {UserAdmin.class, SP_User.class, JFrame.class});
                    dialog = (SBAM_EditUser) cnstr.newInstance(new Object[] {adminDialog, model, owner});      
                    Globals.getTraceLog().println(4, "SBAM_EditUser.open() - using customer specific class:" + className);
                }
                catch (Exception e) {
                    Globals.getTraceLog().println(1, 
                            "SBAM_EditUser.open() - cannot create instance of " + className
                            + " ! Using default edit user dialog class SBAM_EditUser instead. ");
                    dialog =  new SBAM_EditUser(adminDialog, model, owner);
                }
            }
            
            // The order matters: the admin dialog registers the dialog first, then initialize sets
            // up the dialog, and only then is it shown.
            adminDialog.setActiveDialog(dialog);
            dialog.initialize();
            dialog.setVisible(true);
            // Reached only after setVisible returns, so a second open call in the meantime returns
            // null.
            instanceRunning = false;
        }
        return dialog;
    }
    
    /**   
     * Enhance functionality of super class.
     */
    protected void initialize() {
        // The superclass runs first; editMode is set after it.
        super.initialize();
        // Editing is allowed on create, or when the edited user is someone other than the
        // logged-in user. Example: logged in as "ADMIN" and opening "admin" matches ignoring case,
        // so editMode is false and the dialog is read-only.
        if (isCreateAction || !workspace.getCurrentUser().getUserId().equalsIgnoreCase(model.getUserId()))
            editMode = true;
        else
            editMode = false;
    }        

    /**
     * Reads resource values from external properties file.
     */
    private void readResources() {
        // Eleven field names times seven attributes gives 77 entries.
        String[] fields = { "UserId", "UserName", "Email", "Phone", "Department", "AdminClass",
                "Pwd", "PwdConfirm","PwdExpiry", "ExpiryDate", "ChangePwd"};
        resources = new Hashtable();
        for (int i = 0; i<fields.length; i++) {
            resources.put(fields[i] + ".Label", workspace.ph.getProperty(fields[i] + ".Label", CLASS_NAME));
            // Sizes fall back to 5 and every flag falls back to false. A field with no properties
            // therefore stays hidden, disabled and optional.
            resources.put(fields[i] + ".Size", workspace.ph.getProperty(fields[i] + ".Size", 5, CLASS_NAME));
            resources.put(fields[i] + ".MinSize", workspace.ph.getProperty(fields[i] + ".MinSize", 5, CLASS_NAME));
            resources.put(fields[i] + ".Visible", workspace.ph.getProperty(fields[i] + ".Visible", false, CLASS_NAME));
            resources.put(fields[i] + ".Enabled", workspace.ph.getProperty(fields[i] + ".Enabled", false, CLASS_NAME));
            resources.put(fields[i] + ".Mandatory", workspace.ph.getProperty(fields[i] + ".Mandatory", false, CLASS_NAME));
            resources.put(fields[i] + ".AutomaticFocusTraversal", workspace.ph.getProperty(fields[i] + ".AutomaticFocusTraversal", false, CLASS_NAME));
        }            
    }
    
    /**
     * Returns the dialog title for creating or editing a user.
     */
    protected String getDisplayTitle() {
        // The title key depends only on whether a new user is being created.
        if (isCreateAction)
            return workspace.ph.getProperty("SBAM_EditUser.Create.Title", null);
        else
            return workspace.ph.getProperty("SBAM_EditUser.Edit.Title", null);
    }

    /**
     * This dialog uses no compound edit.
     */
    protected CompoundStateEdit getEdit() {        
        // No CompoundStateEdit is supplied for this dialog.
        return null;
    }        
    
    /**
     * The layout places the user pane and the password pane side by side in row 0. The group pane
     * spans both columns in row 1, and the buttons sit centred in row 2.
     */
    protected JPanel getMainPane() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        JPanel pane = new JPanel(layout);
        JPanel mainPane;
        
        cons.insets = new Insets(1, 2, 1, 2);
        cons.gridx = 0; cons.gridy = 0; cons.weightx = 0;
        cons.anchor = GridBagConstraints.NORTHWEST;
        // BOTH lets the user pane grow vertically to match the password pane.
        cons.fill = GridBagConstraints.BOTH;
        mainPane = getUserPane();
        layout.setConstraints(mainPane, cons);
        pane.add(mainPane);
        
        cons.gridx = 1; cons.weightx = 0;
        cons.fill = GridBagConstraints.HORIZONTAL;
        mainPane = getPwdPane();
        layout.setConstraints(mainPane, cons);
        pane.add(mainPane);
        
        // gridwidth 2 spans both columns. The button pane below inherits it, because cons is
        // reused.
        cons.gridy = 1; cons.gridx = 0; cons.gridwidth = 2; 
        cons.weightx = 1; cons.fill = GridBagConstraints.HORIZONTAL;
        mainPane = getGroupPane();
        layout.setConstraints(mainPane, cons);
        pane.add(mainPane);
        
        cons.weightx = 0; cons.gridy = 2; cons.anchor = GridBagConstraints.CENTER;
        mainPane = getButtonPane();
        layout.setConstraints(mainPane, cons);
        pane.add(mainPane);
        
        return pane;
    }
    
    /**
     * Creates the pane with the OK, Cancel and Help buttons.
     */   
    protected JPanel getButtonPane() {
        // The OK, Cancel and Help buttons come from superclass getters.
        JPanel pane = new JPanel(new FlowLayout());
        pane.add(getbtnOk());
        pane.add(getbtnCancel());
        pane.add(getbtnHelp());
        return pane;
    }
    
    /**
     * Builds the password box. Only the rows whose Visible resource is true are added, and gridy
     * advances once per visible row.
     */
    protected JPanel getPwdPane() {
        GridBagConstraints cons = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        JPanel pane = new JPanel();
        JLabel label = null;
        
        pane.setBorder(new TitledBorder(workspace.ph.getProperty("SBAM_EditUser.Border.Pwd", null)));
        pane.setLayout(layout);
        cons.insets = new Insets(2, 2, 2, 2);
        cons.gridy = 0; 
        cons.gridwidth = 1; cons.gridheight=1;
        cons.anchor = GridBagConstraints.NORTHWEST;        
        
        // Pwd takes row 0 when visible, and gridy advances after it. If Pwd is hidden, PwdConfirm
        // takes row 0 instead.
        if((Boolean) resources.get("Pwd.Visible")) {
            label = new JLabel((String) resources.get("Pwd.Label"));
            cons.gridx = 0;
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1;
            layout.setConstraints(getTxtPwd(), cons);
            pane.add(getTxtPwd());
            cons.gridy++;
        }
        // No gridy++ follows this block. The next two blocks increment before placing, so each
        // still gets its own row.
        if((Boolean) resources.get("PwdConfirm.Visible")) {
            label = new JLabel((String) resources.get("PwdConfirm.Label"));
            cons.gridx = 0;
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1;
            layout.setConstraints(getTxtPwdConfirm(), cons);
            pane.add(getTxtPwdConfirm());
        }
        // The checkboxes span both columns. Example: with all four items visible, the rows are Pwd
        // 0, Confirm 1, ChangePwd 2 and PwdExpiry 3, and the filler lands in row 4.
        if((Boolean) resources.get("ChangePwd.Visible")) {
            cons.gridy++;
            cons.gridx=0; cons.gridwidth = 2;
            cons.fill = GridBagConstraints.HORIZONTAL;
            layout.setConstraints(getcbxChangePassword(), cons);
            pane.add(getcbxChangePassword());                                
        }
        if((Boolean) resources.get("PwdExpiry.Visible")) {
            cons.gridy++;
            cons.gridx=0; cons.gridwidth = 2;
            cons.fill = GridBagConstraints.HORIZONTAL;
            layout.setConstraints(getcbxPasswordExpiry(), cons);
            pane.add(getcbxPasswordExpiry());                                
        }
        // The empty filler label takes all spare space, which keeps the real rows packed at the
        // top left.
        cons.gridy++;
        cons.weightx = 1;   // make filler entry occupy as much space as possible
        cons.weighty = 1;
        cons.gridwidth = 2;
        pane.add(new JLabel(), cons);
        return pane;
    }
    
    /**
     * Builds the user box of label and field rows. yCount gives each visible field the next free
     * row.
     */
    protected JPanel getUserPane() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        JPanel pane = new JPanel(layout);
        int yCount=0;
        
        pane.setBorder(new TitledBorder(workspace.ph.getProperty("SBAM_EditUser.Border.User", null)));
        cons.insets = new Insets(1, 2, 1, 2);
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.NORTHWEST;
        JLabel label = null;                
        
        if((Boolean) resources.get("UserId.Visible")) {
            cons.gridx = 0; cons.gridy = yCount; cons.gridwidth = 1;
            label = new JLabel((String) resources.get("UserId.Label"));            
            layout.setConstraints(label, cons);
            pane.add(label);
            // REMAINDER lets each input run to the end of its row.
            cons.gridx = 1; cons.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(getTxtUserId(), cons);
            pane.add(getTxtUserId());
            yCount++;
        }
        if((Boolean) resources.get("UserName.Visible")) {
            cons.gridx = 0; cons.gridy = yCount; cons.gridwidth = 1;
            label = new JLabel((String) resources.get("UserName.Label"));
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1; cons.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(getTxtUserName(), cons);
            pane.add(getTxtUserName());
            yCount++;
        }
        if((Boolean) resources.get("Department.Visible")) {
            cons.gridx = 0; cons.gridy = yCount; cons.gridwidth = 1;
            label = new JLabel((String) resources.get("Department.Label"));
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1; cons.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(getTxtDepartment(), cons);
            pane.add(getTxtDepartment());
            yCount++;
        }
        if((Boolean) resources.get("Email.Visible")) {
            cons.gridx = 0; cons.gridy = yCount; cons.gridwidth = 1;
            label = new JLabel((String) resources.get("Email.Label"));
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1; cons.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(getTxtEmail(), cons);
            pane.add(getTxtEmail());
            yCount++;
        }
        if((Boolean) resources.get("Phone.Visible")) {
            cons.gridx = 0; cons.gridy = yCount; cons.gridwidth = 1;
            label = new JLabel((String) resources.get("Phone.Label"));
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1; cons.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(getTxtPhone(), cons);
            pane.add(getTxtPhone());
            yCount++;
        }
        if((Boolean) resources.get("AdminClass.Visible")) {            
            cons.gridx = 0; cons.gridy = yCount; cons.gridwidth = 1;
            label = new JLabel((String) resources.get("AdminClass.Label"));
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1; cons.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(getCbAdminClass(), cons);
            pane.add(getCbAdminClass());
            yCount++;
        }
        // This row uses gridy++ relative to the last row set, not yCount. With all six fields
        // above visible, gridy was last 5, so the expiry row is 6. If none are visible, gridy is
        // still RELATIVE (-1) and becomes 0.
        if((Boolean) resources.get("ExpiryDate.Visible")) {
            label = new JLabel((String) resources.get("ExpiryDate.Label"));
            cons.gridx = 0; cons.gridy++;
            cons.gridwidth = 1;  
            layout.setConstraints(label, cons);
            pane.add(label);
            cons.gridx = 1;
            // NONE keeps the date field at its preferred width. The filler label after it also
            // inherits NONE.
            cons.fill = GridBagConstraints.NONE;
            layout.setConstraints(getTxtDateExpiry(), cons);
            pane.add(getTxtDateExpiry());
        }
        cons.weightx = 1;       // make filler entry occupy as much space as possible
        cons.weighty = 1;
        cons.gridwidth = 2;
        pane.add(new JLabel(), cons);
        return pane;
    }
            
    /**
     * Builds the membership box with three columns: the "in" list, the Add and Remove buttons, and
     * the "out" list. Each list spans rows 1 and 2. This method creates inList, outList, btnAdd
     * and btnRemove, so it must run before addListeners and before any selection event.
     */
    protected JPanel getGroupPane() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        JLabel label = null;
        JPanel pane = new JPanel(layout);
        JScrollPane scrollPane = null;
        
        pane.setBorder(new TitledBorder(workspace.ph.getProperty("SBAM_EditUser.Border.Group", null)));
        cons.insets = new Insets(1, 2, 1, 2);
        cons.fill = GridBagConstraints.BOTH;
        cons.anchor = GridBagConstraints.CENTER;

        cons.gridx = 0; cons.gridy = 0;
        label = new JLabel(workspace.ph.getProperty("SBAM_EditUser.InGroup", null));
        layout.setConstraints(label, cons);
        pane.add(label);
        
        // Both lists allow only single selection, which is what actionPerformed expects when it
        // takes one selected value.
        cons.gridy = 1; cons.gridheight = 2; 
        inList = new JList(inListModel);
        inList.addListSelectionListener(this);
        inList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
        scrollPane = new JScrollPane(inList);
        scrollPane.setPreferredSize(LIST_DIMENSION);
        layout.setConstraints(scrollPane, cons);
        pane.add(scrollPane);        
      
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.gridx = 1; cons.gridy = 1; cons.gridheight = 1;
        cons.anchor = GridBagConstraints.SOUTH;
        // Add moves the selected "out" group into the "in" list. Both buttons start disabled until
        // valueChanged finds a selection.
        btnAdd = new JButton(workspace.ph.getProperty("SBAM_EditUser.Button.Add", null));
        btnAdd.setEnabled(false);
        layout.setConstraints(btnAdd, cons);
        pane.add(btnAdd);
        
        cons.gridy = 2; cons.anchor = GridBagConstraints.NORTH;
        btnRemove = new JButton(workspace.ph.getProperty("SBAM_EditUser.Button.Remove", null));
        btnRemove.setEnabled(false);
        layout.setConstraints(btnRemove, cons);
        pane.add(btnRemove);        
        
        cons.fill = GridBagConstraints.BOTH;
        cons.gridx = 2; cons.gridy = 0;
        label = new JLabel(workspace.ph.getProperty("SBAM_EditUser.OutGroup", null));
        layout.setConstraints(label, cons);
        pane.add(label);
        
        cons.gridy = 1; cons.gridheight = 2; cons.anchor = GridBagConstraints.CENTER;
        outList = new JList(outListModel);
        outList.addListSelectionListener(this);
        outList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane = new JScrollPane(outList);
        scrollPane.setPreferredSize(LIST_DIMENSION);
        layout.setConstraints(scrollPane, cons);
        pane.add(scrollPane);
        return pane;
    }
    
    /**
     * Fills the input fields from the model, or sets defaults for a new user.
     */
    protected void setData()
    {
        // initData brackets all programmatic setText calls so that the document listeners do not
        // mark the dialog dirty.
        if (!isCreateAction) {
            initData = true;
            
            getTxtUserId().setText(model.getUserId());
            getTxtUserName().setText(model.getUserName());
            getTxtDepartment().setText(model.getDepartment());
            getCbAdminClass().setSelectedItem(model.getAdminClass());
            getTxtEmail().setText(model.getEmail());
            getTxtPhone().setText(model.getTelephone());
            // Password type '1' maps to a checked expiry box; any other value leaves it unchecked.
            // updateModel writes the same mapping back.
            if (model.getPasswordType() == '1')
                getcbxPasswordExpiry().setSelected(true);
            else
                getcbxPasswordExpiry().setSelected(false);            
            try {
                getTxtDateExpiry().setDate(model.getExpiryDate());
            }
            catch (BadLocationException ble) {
                Globals.getTraceLog().println(ble);
            }
            initData = false;
        }
        else {
            // New user. Set default values.
            initData = true;
            // A new user starts with the current user's admin class, and with the change-password
            // box checked so that a password can be entered.
            getCbAdminClass().setSelectedItem(workspace.getCurrentUser().getAdminClass());
            getcbxChangePassword().setSelected(true);
            initData = false;
        }
    }
    
    /**
     * Writes the input back to the model and updates the affected groups.
     */
    protected boolean updateModel() {
        // Returns false only when a new user's id already exists. Otherwise it returns true, even
        // when nothing changed.
        Globals.getTraceLog().println(4, "SBAM_EditUser.updateModel() - entering method...");
        int i;
        boolean found;
        boolean changed = false;
        SP_User user;
        ArrayList allUsers;
        ArrayList list;
        
        // Profile fields are written back only when a field was edited. Group moves alone skip
        // straight to the group update.
        if (dirty) {
            // The id is written into the model before the duplicate check, so the model holds the
            // typed id even when false is returned.
            model.setUserId(getTxtUserId().getText());
            // Check, if userId already exists. Can only happen on adding a new user.
            if (isCreateAction) {
                found = false;
                allUsers = adminDialog.getAllUsers();
                for (i=0; i<allUsers.size(); i++) {
                    user = (SP_User) allUsers.get(i);
                    // The comparison ignores case, so "Smith" collides with an existing "smith".
                    if (model.getUserId().equalsIgnoreCase(user.getUserId())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    JOptionPane.showMessageDialog(this,
                    MessageFormat.format(workspace.ph.getProperty("SBAM_EditUser.Message.User.Exists", null),
                            new String[] {model.getUserId()}),
                    ((SBAM_MainWindow)owner).checkProductName("SignPlus"),
                    JOptionPane.INFORMATION_MESSAGE);
                    return false;                    
                }
            }
            model.setUserName(getTxtUserName().getText());
            model.setDepartment(getTxtDepartment().getText());
            model.setEmail(getTxtEmail().getText());
            model.setTelephone(getTxtPhone().getText());
            model.setAdminClass((String) getCbAdminClass().getSelectedItem());
            model.setExpiryDate(getTxtDateExpiry().getDate());
            // A password is written only when the change box is checked and the field is not
            // empty. It is converted to a byte array of SB_ServerInterface.getPasswordLength() and
            // passed to workspace.encrypt together with the user id, which is already set above.
            if (getcbxChangePassword().isSelected()) {
                model.setPasswordRequestFlag(SB_ServerInterface.REQ_PASSWORD_OVERRIDE);                
                if (getTxtPwd().getPassword().length > 0)
                    model.setPassword(workspace.encrypt(Globals.createByteArrayFromString(new String(getTxtPwd().getPassword()),
            		    SB_ServerInterface.getPasswordLength()), model.getUserId()));
            }
            if (getcbxPasswordExpiry().isSelected())
                model.setPasswordType('1');
            else
                model.setPasswordType('0');
            // Only a new user is marked with modification byte 4 and added to the admin dialog's
            // user list.
            if (isCreateAction) {
                model.setModification((byte) 4);
                adminDialog.addUser(model);
            }
            changed = true;
        }
        else if (membershipChanged)
            changed = true;
        
        // Pushes every touched group, then recomputes effective rights for this single user, and
        // flags the admin dialog as changed.
        if (changed) {            
            adminDialog.updateGroups(changedGroups);
            list = new ArrayList();
            list.add(model);
            adminDialog.updateAllEffectiveRights(list);
            adminDialog.setDirty(true);
        }
        Globals.getTraceLog().println(4, "SBAM_EditUser.updateModel() - finished method");
        return true;
    }
        
    /**
     * Lazily builds the admin class box. It stays disabled when the logged-in user has an admin
     * class or is editing themself. Otherwise it follows editMode as it stands on the first call
     * and offers the admin dialog's known admin classes.
     */
    public ExtendedComboBox getCbAdminClass() {
        if (cbAdminClass == null) {
            cbAdminClass = new ExtendedEditableComboBox();
            cbAdminClass.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), cbAdminClass.getPreferredSize().height));
            cbAdminClass.setMandatory( (Boolean) resources.get("AdminClass.Mandatory"));
            cbAdminClass.setName("AdminClass");
            cbAdminClass.setAsciiOnly(true);
            cbAdminClass.setTextSize(TEXTFIELDSIZE);

            // The box is set up while initData is true, so that any events raised during setup are
            // not taken as user edits.
            initData = true;
            if ( (workspace.getCurrentUser().getAdminClass() != null) || workspace.getCurrentUser().getUserId().equalsIgnoreCase(model.getUserId())) {
                // Current user belongs to a specific admin class or edits himself:
                // the field is deactivated.
                cbAdminClass.setEnabled(false);
            }
            else {    // get all possible administrative classes from user list
                cbAdminClass.setEnabled(editMode);
            	cbAdminClass.setModel(new DefaultComboBoxModel(adminDialog.getAllAdminClasses()));
            }

            initData = false;            
        }
        return cbAdminClass;
    }
    
    /**
     * Lazily builds the department field, with its maximum and minimum length, mandatory flag and
     * focus-traversal flag taken from resources.
     */
    public ExtendedTextField getTxtDepartment() {
        if (txtDepartment == null) {
            txtDepartment = new ExtendedTextField( ((Integer) resources.get("Department.Size")).intValue(),
            	((Integer) resources.get("Department.MinSize")).intValue(), false);
            txtDepartment.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), txtDepartment.getPreferredSize().height));
            txtDepartment.setMandatory( (Boolean) resources.get("Department.Mandatory"));
            txtDepartment.setName("Department");
            txtDepartment.setFullNotification( ( (Boolean) resources.get("Department.AutomaticFocusTraversal")).booleanValue());
        }
        return txtDepartment;
    }
    
    /**
     * Lazily builds the email field, configured from the Email.* resources.
     */
    public ExtendedTextField getTxtEmail() {
        if (txtEmail == null) {
            txtEmail = new ExtendedTextField( ((Integer) resources.get("Email.Size")).intValue(),
            	((Integer) resources.get("Email.MinSize")).intValue(), false);
            txtEmail.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), txtEmail.getPreferredSize().height));
            txtEmail.setMandatory( (Boolean) resources.get("Email.Mandatory"));
            txtEmail.setName("Email");
            txtEmail.setFullNotification( ( (Boolean) resources.get("Email.AutomaticFocusTraversal")).booleanValue());
        }
        return txtEmail;
    }    
    
    /**
     * Lazily builds the phone field from the Phone.* resources and restricts it to ASCII input.
     */
    public ExtendedTextField getTxtPhone() {
        if (txtPhone == null) {
            txtPhone = new ExtendedTextField( ((Integer) resources.get("Phone.Size")).intValue(),
            	((Integer) resources.get("Phone.MinSize")).intValue(), false);
            txtPhone.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), txtPhone.getPreferredSize().height));
            txtPhone.setMandatory( (Boolean) resources.get("Phone.Mandatory"));
            txtPhone.setName("Phone");
            txtPhone.setFullNotification( ( (Boolean) resources.get("Phone.AutomaticFocusTraversal")).booleanValue());
            txtPhone.setAsciiOnly(true);
        }
        return txtPhone;
    }            
    
    /**
     * Lazily builds the user id field, which is ASCII only.
     */
    public ExtendedTextField getTxtUserId() {
        if (txtUserId == null) {
            int maxLength = ((Integer) resources.get("UserId.Size")).intValue();
            int minLength = ((Integer) resources.get("UserId.MinSize")).intValue();
            txtUserId = new ExtendedTextField(maxLength, minLength, false);
            txtUserId.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), txtUserId.getPreferredSize().height));
            txtUserId.setMandatory( (Boolean) resources.get("UserId.Mandatory"));
            txtUserId.setName("UserId");
            txtUserId.setFullNotification( ( (Boolean) resources.get("UserId.AutomaticFocusTraversal")).booleanValue());
            // Replaces the field's document with a LimitedAsciiTextDocument of the same bounds.
            // addListeners calls this getter before getDocument, so its listener attaches to this
            // replacement document.
            txtUserId.setDocument(new LimitedAsciiTextDocument(maxLength, minLength));
            txtUserId.setAsciiOnly(true);
        }
        return txtUserId;
    }    
    
    /**
     * Lazily builds the user name field from the UserName.* resources.
     */
    public ExtendedTextField getTxtUserName() {
        if (txtUserName == null) {
            txtUserName = new ExtendedTextField( ((Integer) resources.get("UserName.Size")).intValue(),
                                                ((Integer) resources.get("UserName.MinSize")).intValue(), false);
            txtUserName.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), txtUserName.getPreferredSize().height));
            txtUserName.setMandatory( (Boolean) resources.get("UserName.Mandatory"));
            txtUserName.setName("UserName");
            txtUserName.setFullNotification( ( (Boolean) resources.get("UserName.AutomaticFocusTraversal")).booleanValue());
        }
        return txtUserName;
    }       
    
    /**
     * Handles the Add and Remove buttons, the two checkboxes and the admin class box. Every event,
     * whatever its source, is then passed on to the superclass handler.
     */
    public void actionPerformed(ActionEvent e) {
        
        SB_UserGroup group;

        if (e.getSource() == btnAdd) {
            // The Add button is enabled only while valueChanged sees an "out" selection, so a
            // group is selected here.
            group = (SB_UserGroup) outList.getSelectedValue();
            inListModel.addElement(group);
            outListModel.removeElement(group);
            // Clearing both selections fires valueChanged, which disables both buttons until
            // something is selected again.
            inList.clearSelection();
            outList.clearSelection();
            // GroupListModel never notifies its listeners, so updateUI is what makes the lists
            // redraw the moved entry.
            inList.updateUI();
            outList.updateUI();
            // add user to group's effective list
            group.addUser(model);
            membershipChanged = true;
            // The contains check keeps each group once. For example, a group added and then
            // removed again is listed only once.
            if (!changedGroups.contains(group))
                changedGroups.add(group);
        }
        else if (e.getSource() == btnRemove) {
            group = (SB_UserGroup) inList.getSelectedValue();
            outListModel.addElement(group);
            inListModel.removeElement(group);
            inList.clearSelection();
            outList.clearSelection();
            inList.updateUI();
            outList.updateUI();
            // remove user from group's effective list
            group.removeUser(model);
            membershipChanged = true;
            if (!changedGroups.contains(group))
                changedGroups.add(group);
        }
        else
            if (e.getSource() == cbxPasswordExpiry) {
                updateVisualComponents();
                dirty = true;
            }
            else if (e.getSource() == cbxChangePassword) {
                updateVisualComponents();
                dirty = true;
            }
        	else if (!initData && e.getSource() == cbAdminClass)
        		dirty = true;
        
        super.actionPerformed(e);
    }

    /**
     * btnAdd and btnRemove are used directly, so getGroupPane must have run. cbxPasswordExpiry is
     * also used directly, so getcbxPasswordExpiry must have been called before this point.
     */
    protected void addListeners() {
        super.addListeners();
        btnAdd.addActionListener(this);
        btnRemove.addActionListener(this);
        cbxPasswordExpiry.addActionListener(this);        
        getCbAdminClass().addActionListener(this);
        getcbxChangePassword().addActionListener(this);
        // Every text field feeds changedTextField, so any typing marks the dialog dirty.
        getTxtDepartment().getDocument().addDocumentListener(this);
        getTxtEmail().getDocument().addDocumentListener(this);
        getTxtPhone().getDocument().addDocumentListener(this);
        getTxtPwd().getDocument().addDocumentListener(this);
        getTxtPwdConfirm().getDocument().addDocumentListener(this);
        getTxtUserId().getDocument().addDocumentListener(this);
        getTxtUserName().getDocument().addDocumentListener(this);
        getTxtDateExpiry().getDocument().addDocumentListener(this);
    }
    
    /**
     * Enables the fields according to edit mode and resources and validates the input.
     */
    protected void updateVisualComponents() {

    	// Enables each input according to editMode and its Enabled resource, clears the password
    	// fields when they are not in use, and enables OK only for valid input in edit mode.
    	boolean edit = editMode;
        boolean valid = false;

        // The user id can be typed only on create. The change-password box is fixed on create,
        // because setData has already checked it.
        if (isCreateAction) {
        	getTxtUserId().setEnabled(true);			// Userid only editable on user creation.
        	// special case: new users always get a password, so the check box stays fixed
        	getcbxChangePassword().setEnabled(false);
        }
        else {
            getTxtUserId().setEnabled(false);
        	getcbxChangePassword().setEnabled(edit && ((Boolean) resources.get("ChangePwd.Enabled")).booleanValue());
        }

        getTxtUserName().setEnabled(edit && ((Boolean) resources.get("UserName.Enabled")).booleanValue());
        getTxtDepartment().setEnabled(edit && ((Boolean) resources.get("Department.Enabled")).booleanValue());
        getTxtEmail().setEnabled(edit && ((Boolean) resources.get("Email.Enabled")).booleanValue());
        getTxtPhone().setEnabled(edit && ((Boolean) resources.get("Phone.Enabled")).booleanValue() );
        getTxtDateExpiry().setEnabled(edit && ((Boolean) resources.get("ExpiryDate.Enabled")).booleanValue());
        getcbxPasswordExpiry().setEnabled(edit && ((Boolean) resources.get("PwdExpiry.Enabled")).booleanValue());

        // The password field needs both editMode and a checked change box. The confirm field opens
        // only once the password is non-empty and passes its own check.
        if (getcbxChangePassword().isSelected() && edit) {
            getTxtPwd().setEnabled(((Boolean) resources.get("Pwd.Enabled")).booleanValue());
            if (getTxtPwd().getPassword().length > 0)
                getTxtPwdConfirm().setEnabled(edit && ((Boolean) resources.get("PwdConfirm.Enabled")).booleanValue() && getTxtPwd().spIsValid());
            else
                getTxtPwdConfirm().setEnabled(false);
        }
        else {
            // Clearing happens under initData so that emptying the password fields does not mark
            // the dialog dirty.
            initData = true;
            getTxtPwd().setText("");
            getTxtPwdConfirm().setText("");
            initData = false;
            getTxtPwd().setEnabled(false);
            getTxtPwdConfirm().setEnabled(false);
        }
        // In read-only mode valid stays false, so OK stays disabled, and the group buttons are
        // forced off as well.
        if (editMode) {
            valid = inputIsValid();
        }
        else {
            btnAdd.setEnabled(false);
            btnRemove.setEnabled(false);
        }
        getbtnOk().setEnabled(valid);
    }                
    
    /**
     * Every profile field must pass its own check, and the expiry date may also be empty. The
     * password rules apply only when the change box is checked and the password field is enabled.
     */
    protected boolean inputIsValid() {
        int i = 0;
        boolean valid = true;

        valid = getTxtUserId().spIsValid() && getTxtUserName().spIsValid() &&
                        getCbAdminClass().spIsValid() && getTxtDepartment().spIsValid() && 
             			getTxtEmail().spIsValid() && getTxtPhone().spIsValid() && 
                        getTxtDateExpiry().isValidOrNull();

        if (valid) 
        {    
            // The password must be valid, must equal the confirmation, and must differ from the
            // user id ignoring case. Example: id "jdoe" with password "JDoe" is rejected.
            if (getcbxChangePassword().isSelected()) {
                if (getTxtPwd().isEnabled())
                    valid = getTxtPwd().spIsValid() && getTxtPwd().getText().equals(getTxtPwdConfirm().getText()) &&
                    	!getTxtPwd().getText().equalsIgnoreCase(getTxtUserId().getText());
            }
    	}	
        return valid;
    }
    
    /**
     * Lazily builds the confirmation field. Its width is computed from PwdConfirm.Size by
     * Globals.getFieldWidth.
     */
    protected ExtendedPasswordField getTxtPwdConfirm() {
        if (txtPwdConfirm == null) {
            txtPwdConfirm = new ExtendedPasswordField();
            txtPwdConfirm.setPreferredSize(new Dimension(Globals.getFieldWidth(((Integer) resources.get("PwdConfirm.Size")).intValue()), txtPwdConfirm.getPreferredSize().height));
            txtPwdConfirm.setEnabled( ((Boolean) resources.get("PwdConfirm.Enabled")).booleanValue());
            txtPwdConfirm.setMandatory( ((Boolean) resources.get("PwdConfirm.Mandatory")).booleanValue());
            txtPwdConfirm.setAsciiOnly(true);
            txtPwdConfirm.setFullNotification(false);
        }
        return txtPwdConfirm;
    }    
    
    /**
     * Lazily builds the password field. Pwd.ClassName may name a subclass of ExtendedPasswordField
     * that has a no-argument constructor.
     */
    protected ExtendedPasswordField getTxtPwd() {        
        if (txtPwd == null) {
            String className = workspace.ph.getProperty("Pwd.ClassName", CLASS_NAME);
            
            if ((className != null) && (className.length() > 0)) {
	            try {
	                txtPwd = (ExtendedPasswordField)(Class.forName(className).newInstance());
	                Globals.getTraceLog().println(4, CLASS_NAME
	                        + ".getTxtPwd() - using custom password field class: " + className);
	            }
	            catch (Exception e) {
	                Globals.getTraceLog().println(1, CLASS_NAME
                        + ".getTxtPwd() - an error occured when trying to instantiate custom class " + className + ": " + e.getClass().getName(), e);
	            }
            }
            
            if (txtPwd == null)
                txtPwd = new ExtendedPasswordField();   	            
            // These settings apply to both the custom and the default field.
            txtPwd.setPreferredSize(new Dimension(Globals.getFieldWidth(((Integer) resources.get("Pwd.Size")).intValue()), txtPwd.getPreferredSize().height));
            txtPwd.setEnabled(((Boolean) resources.get("Pwd.Enabled")).booleanValue());
            txtPwd.setMandatory(((Boolean) resources.get("Pwd.Mandatory")).booleanValue());
            txtPwd.setAsciiOnly(true);
            txtPwd.setFullNotification(false);
        }
        return txtPwd;
    }            

    /**
     * The initial checked state comes from PwdExpiry.Default.Checked. For an existing user,
     * setData replaces it with the stored password type.
     */
    protected JCheckBox getcbxPasswordExpiry() {
        if (cbxPasswordExpiry == null) {
            cbxPasswordExpiry = new JCheckBox( ((String) resources.get("PwdExpiry.Label")));
            cbxPasswordExpiry.setEnabled(((Boolean) resources.get("PwdExpiry.Enabled")).booleanValue());
            cbxPasswordExpiry.setSelected( ((Boolean)ownerWorkspace.ph.getProperty("PwdExpiry.Default.Checked", false, CLASS_NAME)).booleanValue() );
        }
        return cbxPasswordExpiry;
    }    
            
    /**
     * Lazily builds the change-password checkbox, with its label and enabled state taken from
     * resources.
     */
    protected JCheckBox getcbxChangePassword() {
        if (cbxChangePassword == null) {
            cbxChangePassword = new JCheckBox( ((String) resources.get("ChangePwd.Label")));
            cbxChangePassword.setEnabled( ((Boolean) resources.get("ChangePwd.Enabled")).booleanValue());
        }
        return cbxChangePassword;
    }
        
    /**
     * Returns the help topic of this dialog.
     */    
    protected String getHelpTopic() {
    	return ownerWorkspace.ph.getProperty("Help.Topic", CLASS_NAME);
    }
    
    /**
     * Required by DocumentListener.
     */
    public void changedUpdate(DocumentEvent event) {
        // All three document callbacks are handled the same way by changedTextField.
        changedTextField(event);
    }
                
    /**
     * Required by DocumentListener.
     */
    public void insertUpdate(DocumentEvent event) {
        changedTextField(event);
    }
            
    /**
     * Required by DocumentListener.
     */
    public void removeUpdate(DocumentEvent event) {
        changedTextField(event);
    }
            
    protected void changedTextField(DocumentEvent event) {
        // Programmatic changes made under initData neither mark the dialog dirty nor refresh the
        // display.
        if (!initData) {
            dirty = true;
            updateDisplay();
        }
    }
        
    /**
     * Lazily builds the expiry date field. setDefaultCentury receives "20", and the mandatory flag
     * comes from ExpiryDate.Mandatory.
     */
    public RestrictedDateTextField getTxtDateExpiry() {
        if (dateExpiry == null) {
            dateExpiry = new RestrictedDateTextField();
            dateExpiry.setName("dateExpiry");
            dateExpiry.setDefaultCentury("20");
            dateExpiry.setMandatory( ((Boolean) resources.get("ExpiryDate.Mandatory")).booleanValue());
        }
        return dateExpiry;
    }    
        
    /**
     * Required by ListSelectionListener.
     */
    public void valueChanged(ListSelectionEvent event) {
        
        // Selecting in one list clears the other. The clearSelection call fires this method again,
        // and working makes that nested call return at once.
        if (working == false) {
            if (event.getSource() == inList) {
                working = true;
                outList.clearSelection();
                working = false;
            }
            else if (event.getSource() == outList) {
                working = true;
                inList.clearSelection();
                working = false;
            }
                
            // Remove needs an "in" selection and Add needs an "out" selection; both also need
            // editMode. Example: clicking a group in the "out" list clears the "in" list, enables
            // Add in edit mode and disables Remove.
            if (inList.getSelectedIndex() != -1)
                btnRemove.setEnabled(true && editMode);
            else
                btnRemove.setEnabled(false);
            
            if (outList.getSelectedIndex() != -1)
                btnAdd.setEnabled(true && editMode);
            else
                btnAdd.setEnabled(false);
        }
    }     
    
    /**
     * A list model over an ArrayList that is kept sorted by the groups' natural order, so
     * SB_UserGroup must be Comparable. The list passed in is sorted in place rather than copied.
     * The listener methods keep no listeners, so a JList is not told about changes.
     */
    protected class GroupListModel implements ListModel {
        
        private ArrayList groups = null;
        
        public GroupListModel(ArrayList groups) {
            this.groups = groups;
            // Sorting on construction and after every change keeps each list in a fixed order,
            // whatever order groups were moved in.
            Collections.sort(this.groups);
        }
            
        public int getSize() {
            return groups.size();
        }
        
        public Object getElementAt(int index) {
            return groups.get(index);
        }
        
        public void removeElement(SB_UserGroup element) {
            // remove(Object) uses equals and removes only the first matching element.
            groups.remove(element);
            Collections.sort(groups);
        }
        
        public void addElement(SB_UserGroup element) {
            groups.add(element);
            Collections.sort(groups);
        }
        
        public void addListDataListener(ListDataListener listener) {
        }
        
        public void removeListDataListener(ListDataListener listener) {
        }
    }
}
