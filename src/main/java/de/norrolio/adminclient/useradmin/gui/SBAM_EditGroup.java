/*
 * Dialog for creating a user group or editing a copy of one: its id, description and admin class,
 * plus its members, moved between two sorted user lists. The static open method picks the dialog
 * class, either a configured subclass built by reflection or this class, then registers,
 * initializes and shows it. The constructor prepares the group model, the field settings table and
 * both list models; the field getters build their widgets lazily from those settings. Listeners
 * set dirty for field edits and membershipChanged for moves, and updateModel passes changes to the
 * admin dialog only when one of these is set. While initData is true, fields filled by code do not
 * count as edits.
 */
package de.norrolio.adminclient.useradmin.gui;

import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedEditableComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SBAM_EditGroup extends SBAM_Dialog implements ActionListener, ListSelectionListener, DocumentListener
{
	/**
	 * Serves as the property section for field settings and as the key prefix for ".Class",
	 * ".Create.Title", ".Edit.Title" and the message keys.
	 */
	private static final String	CLASS_NAME	= "SBAM_EditGroup";

	/**
	 * True while a call to open is running; a second call made meanwhile builds nothing and
	 * returns null.
	 */
	protected static boolean	instanceRunning	= false;

	/**
	 * Preferred size of both list scroll panes.
	 */
	private static final Dimension	LIST_DIMENSION		= new Dimension(250,100);
	
	protected SB_Workspace				workspace			= null;
	protected UserAdmin					adminDialog			= null;
	/**
	 * Group being edited; it reaches the admin dialog only through addGroup or updateGroup in
	 * updateModel.
	 */
	protected SB_UserGroup				model			= null;
	/**
	 * Field settings keyed as "<Field>.<Setting>", filled once by readResources and read by the
	 * getters and getGroupPane.
	 */
	protected Hashtable			resources			= null;

	/**
	 * Width passed to Globals.getFieldWidth for all three fields, and the text size of the combo
	 * box.
	 */
	protected final int	TEXTFIELDSIZE = 25;
	
	protected ExtendedTextField				txtGroupId			= null;
	protected ExtendedTextField				txtDescription		= null;
	protected ExtendedEditableComboBox	cbAdminClass	= null;
	
	protected JButton					btnAdd				= null;
	protected JButton					btnRemove			= null;	
	/**
	 * inList shows the group's members and outList all other users; each has its own
	 * UserListModel.
	 */
	protected JList						inList				= null;
	protected JList						outList				= null;
	protected UserListModel				inListModel			= null;
	protected UserListModel				outListModel		= null;
	/**
	 * Users taken out of the group in this dialog, passed to updateAllEffectiveRights; adding a
	 * user again drops it from this list.
	 */
	protected ArrayList removedUsers = null;
	
	/**
	 * Set while fields are filled by code, so the document and combo box listeners do not mark the
	 * dialog dirty.
	 */
	protected boolean	initData		= false;
	/**
	 * True when open was given no group, so a new group is being created.
	 */
	protected boolean	isCreateAction	= false;
	/**
	 * Set by any Add or Remove; cancel and updateModel treat it apart from dirty.
	 */
	protected boolean	membershipChanged		= false;
	
	/**
	 * Set while valueChanged changes a selection itself, so the selection event this fires is
	 * ignored.
	 */
	protected boolean	working	= false;

	/**
	 * The owner must be an SBAM_MainWindow, since its workspace supplies the
	 * "SBAM_EditGroup.Class" property. A configured class needs a public (UserAdmin, SB_UserGroup,
	 * JFrame) constructor; if loading or construction fails, the default class is used. An empty
	 * or absent property also gives the default class.
	 */
	public static SBAM_EditGroup open(UserAdmin adminDialog, SB_UserGroup group, JFrame owner)
	{
		SBAM_EditGroup dialog = null;

		if (!instanceRunning)
		{
			instanceRunning = true;
			String classname = ((SBAM_MainWindow)owner).sbWorkspace.ph.getProperty(CLASS_NAME + ".Class", null);
	
			if (classname != null && !classname.equalsIgnoreCase(""))
			{
				try
				{
					Class cl = Class.forName(classname);
					Class[] pt = { UserAdmin.class, SB_UserGroup.class, JFrame.class };
					Object[] args = { adminDialog, group, owner };
					Constructor ct = cl.getConstructor(pt);
					dialog = (SBAM_EditGroup)ct.newInstance(args);
				}
				catch (Exception e)
				{
					Globals.getTraceLog().println(1, "Cannot create instance of " + classname + " ! Using default edit group dialog class " + CLASS_NAME + " instead. ");
					dialog = new SBAM_EditGroup(adminDialog, group, owner);
				}
			}
			else
			{
				dialog = new SBAM_EditGroup(adminDialog, group, owner);
			}
			
			// The dialog is made the admin dialog's active dialog before it is initialized and
			// shown; the guard flag is cleared only once setVisible returns.
			adminDialog.setActiveDialog(dialog);
			dialog.initialize();
			dialog.setVisible(true); 
			instanceRunning = false;
		}
		
		return dialog;
	}

	
	protected void initialize()
	{
		super.initialize();
		editMode = true;
	}

	/**
	 * btnAdd and btnRemove exist only after getUserPane has run, so the panes must be built before
	 * this is called.
	 */
	protected void addListeners()
	{
		super.addListeners();
		
        btnAdd.addActionListener(this);
        btnRemove.addActionListener(this);
		getCbAdminClass().addActionListener(this);
		getTxtGroupId().getDocument().addDocumentListener(this);
		getTxtDescription().getDocument().addDocumentListener(this);
	}
	
	
	/**
	 * Given null, a new group gets a freshly generated oid and the dialog switches to create mode;
	 * otherwise the model is group.clone(). isCreateAction and model must be set before
	 * createUserListModels, which reads both.
	 */
	public SBAM_EditGroup(UserAdmin adminDialog, SB_UserGroup group, JFrame owner)
	{
		super(owner);
		this.workspace = adminDialog.workspace;
		this.adminDialog = adminDialog;
		removedUsers = new ArrayList();
		if (group == null)
		{
			model = new SB_UserGroup(null);
			model.setOid(SB_Workspace.generateOid());
			isCreateAction = true;
		}
		else
			model = (SB_UserGroup) group.clone();

		readResources();
		createUserListModels();
	}


	/**
	 *Method createUserListModels creates the list models for the users lists.
	 *
	 */
	private void createUserListModels()
	{
		ArrayList allUsers = new ArrayList(adminDialog.getUsers());
		if (isCreateAction)
		{
			inListModel = new UserListModel(new ArrayList());
			outListModel = new UserListModel(allUsers);
		}
		else
		{
			ArrayList outList = new ArrayList();
			ArrayList inList = new ArrayList(model.getAllActiveUsers());
			for (int i = 0; i < allUsers.size(); i++)
			{
				SP_User thisUser = (SP_User) allUsers.get(i);
				boolean isMember = false;
				for (int j = 0; j < inList.size(); j++)
				{
					SP_User testUser = (SP_User) inList.get(j);
					if (thisUser.getUserId().equalsIgnoreCase(testUser.getUserId()))
					{
						isMember = true;
						break;
					}
				}
				if (!isMember)
					outList.add(thisUser);
			}
			inListModel = new UserListModel(inList);
			outListModel = new UserListModel(outList);
		}
	}


	/**
	 * Seven settings are read for each of the three fields from the CLASS_NAME section. The
	 * getters cast Size and MinSize to Integer and Visible, Enabled, Mandatory and
	 * AutomaticFocusTraversal to Boolean, so the stored values must be of those types.
	 */
	private void readResources()
	{
		resources = new Hashtable();
		String[] dialogNames = { "GroupId", "Description", "AdminClass" };
		for (int i = 0; i < dialogNames.length; i++)
		{
			resources.put(dialogNames[i] + ".Label", workspace.ph.getProperty(dialogNames[i] + ".Label", CLASS_NAME));
			resources.put(dialogNames[i] + ".Size", workspace.ph.getProperty(dialogNames[i] + ".Size", 5, CLASS_NAME));
			resources.put(dialogNames[i] + ".MinSize", workspace.ph.getProperty(dialogNames[i] + ".MinSize", 5, CLASS_NAME));
			resources.put(dialogNames[i] + ".Visible", workspace.ph.getProperty(dialogNames[i] + ".Visible", 0, CLASS_NAME));
			resources.put(dialogNames[i] + ".Enabled", workspace.ph.getProperty(dialogNames[i] + ".Enabled", 0, CLASS_NAME));
			resources.put(dialogNames[i] + ".Mandatory", workspace.ph.getProperty(dialogNames[i] + ".Mandatory", 0, CLASS_NAME));
			resources.put(dialogNames[i] + ".AutomaticFocusTraversal", workspace.ph.getProperty(dialogNames[i] + ".AutomaticFocusTraversal", 0, CLASS_NAME));
		}
	}


	/**
	 * Built once, from the GroupId settings; input is limited to ASCII.
	 */
	public ExtendedTextField getTxtGroupId()
	{
		if (txtGroupId == null)
		{
			txtGroupId = new ExtendedTextField(((Integer)resources.get("GroupId.Size")).intValue(), ((Integer)resources.get("GroupId.MinSize")).intValue(), false);
			txtGroupId.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), txtGroupId.getPreferredSize().height));
			txtGroupId.setMandatory(((Boolean) resources.get("GroupId.Mandatory")).booleanValue());
			txtGroupId.setName("GroupId");
			txtGroupId.setFullNotification(((Boolean) resources.get("GroupId.AutomaticFocusTraversal")).booleanValue());
			txtGroupId.setAsciiOnly(true);
		}

		return txtGroupId;
	}


	public ExtendedTextField getTxtDescription()
	{
		if (txtDescription == null)
		{
			txtDescription = new ExtendedTextField(((Integer)resources.get("Description.Size")).intValue(), ((Integer)resources.get("Description.MinSize")).intValue(), false);
			txtDescription.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), txtDescription.getPreferredSize().height));
			txtDescription.setMandatory(((Boolean) resources.get("Description.Mandatory")).booleanValue());
			txtDescription.setName("Description");
			txtDescription.setFullNotification(((Boolean) resources.get("Description.AutomaticFocusTraversal")).booleanValue());
		}

		return txtDescription;
	}


	/**
	 * An editable combo box. If the current user has no admin class, it offers every admin class
	 * and follows editMode; otherwise it is disabled and gets no list of choices. initData is set
	 * around this setup so no action event from it marks the dialog dirty.
	 */
	public ExtendedComboBox getCbAdminClass()
	{
		if (cbAdminClass == null)
		{
			cbAdminClass = new ExtendedEditableComboBox();
			cbAdminClass.setEditable(true);
			cbAdminClass.setSize(new Dimension(Globals.getFieldWidth(TEXTFIELDSIZE), cbAdminClass.getPreferredSize().height));
			cbAdminClass.setMandatory(((Boolean) resources.get("AdminClass.Mandatory")).booleanValue());
			cbAdminClass.setName("AdminClass");
			cbAdminClass.setAsciiOnly(true);
			cbAdminClass.setTextSize(TEXTFIELDSIZE);
			initData = true;
			if (workspace.getCurrentUser().getAdminClass() == null)
			{
				cbAdminClass.setEnabled(editMode);
				cbAdminClass.setModel(new DefaultComboBoxModel(adminDialog.getAllAdminClasses()));
			}
			else
				cbAdminClass.setEnabled(false);
			
			initData = false;
		}

		return cbAdminClass;
	}


	/**
	 * Picks the create or edit title from the isCreateAction flag.
	 */
	protected String getDisplayTitle()
	{
		if (isCreateAction)
			return workspace.ph.getProperty(CLASS_NAME + ".Create.Title", null);
		return workspace.ph.getProperty(CLASS_NAME + ".Edit.Title", null);
	}


	protected CompoundStateEdit getEdit()
	{
		return null;
	}
	
	//************************************* Grafische Methoden ***************************************
	

	protected JPanel getMainPane()
	{
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();
		JPanel thisPane = new JPanel(layout);

		con.insets = new Insets(1,2,1,2);
		con.gridx = 0;
		con.gridy = 0;
		con.weightx = 1;
		con.weighty = 1;
		con.anchor = GridBagConstraints.WEST;
		JPanel groupPane = getGroupPane();
		layout.setConstraints(groupPane, con);
		thisPane.add(groupPane);
		con.gridy++;
		con.fill = GridBagConstraints.HORIZONTAL;
		JPanel userPane = getUserPane();
		layout.setConstraints(userPane, con);
		thisPane.add(userPane);
		con.gridy++;
		con.anchor = GridBagConstraints.CENTER;
		JPanel buttonPane = getButtonPane();
		layout.setConstraints(buttonPane, con);
		thisPane.add(buttonPane);

		return thisPane;
	}


	/**
	 *Method getUserPane returns the panel which contains the user lists and the add and remove buttons.
	 *@return The panel.
	 *
	 */
	protected JPanel getUserPane()
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();
		JPanel thisPane = new JPanel(layout);
		JLabel thisLabel = null;

		thisPane.setBorder(new TitledBorder((workspace.ph.getProperty("SBAM_EditGroup.Border.User", null))));

		con.insets = new Insets(1,2,1,2);
		con.fill = GridBagConstraints.BOTH;
		con.anchor = GridBagConstraints.WEST;
		con.gridx = 0;
		con.gridy = 0;

		thisLabel = new JLabel((workspace.ph.getProperty("SBAM_EditGroup.InUser", null)));
		layout.setConstraints(thisLabel, con);
		thisPane.add(thisLabel);
		con.gridy++;
		con.gridheight = 2;
		inList = new JList(inListModel);
		inList.addListSelectionListener(this);
		JScrollPane thisScrollPane = new JScrollPane(inList);
		thisScrollPane.setPreferredSize(LIST_DIMENSION);
		layout.setConstraints(thisScrollPane, con);
		thisPane.add(thisScrollPane);
		con.fill = GridBagConstraints.HORIZONTAL;
		con.gridx++;
		con.gridy = 1;
		con.gridheight = 1;
		con.anchor = GridBagConstraints.SOUTH;
		btnAdd = new JButton((workspace.ph.getProperty("SBAM_EditGroup.Button.Add", null)));
		btnAdd.setEnabled(false);
		layout.setConstraints(btnAdd, con);
		thisPane.add(btnAdd);
		con.gridy++;
		con.anchor = GridBagConstraints.NORTH;
		btnRemove = new JButton((workspace.ph.getProperty("SBAM_EditGroup.Button.Remove", null)));
		btnRemove.setEnabled(false);
		layout.setConstraints(btnRemove, con);
		thisPane.add(btnRemove);
		con.fill = GridBagConstraints.BOTH;
		con.gridx++;
		con.gridy = 0;
		thisLabel = new JLabel((workspace.ph.getProperty("SBAM_EditGroup.OutUser", null)));
		layout.setConstraints(thisLabel, con);
		thisPane.add(thisLabel);
		con.gridy++;
		con.gridheight = 2;
		con.anchor = GridBagConstraints.CENTER;
		outList = new JList(outListModel);
		outList.addListSelectionListener(this);
		thisScrollPane = new JScrollPane(outList);
		thisScrollPane.setPreferredSize(LIST_DIMENSION);
		layout.setConstraints(thisScrollPane, con);
		thisPane.add(thisScrollPane);

		return thisPane;
	}


	/**
	 * i counts only visible fields, so a hidden field leaves no gap. Example: with GroupId hidden,
	 * Description takes row 0 and AdminClass row 1. Hidden fields are still built through their
	 * getters, and inputIsValid and updateModel still read them.
	 */
	protected JPanel getGroupPane()
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();
		JPanel groupPane = new JPanel(layout);
		JLabel thisLabel = null;
		groupPane.setBorder(new TitledBorder((workspace.ph.getProperty("SBAM_EditGroup.Border.Group", null))));
		int i = 0;

		con.insets = new Insets(1,2,1,2);
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.WEST;

		if (((Boolean) resources.get("GroupId.Visible")).booleanValue())
		{
			con.gridx = 0;
			con.gridy = i;
			con.gridwidth = 1;
			thisLabel = new JLabel((String) resources.get("GroupId.Label"));
			layout.setConstraints(thisLabel, con);
			groupPane.add(thisLabel);
			con.gridx = 1;
			con.gridwidth = con.REMAINDER;
			layout.setConstraints(getTxtGroupId(), con);
			groupPane.add(getTxtGroupId());
			i++;
		}

		if (((Boolean) resources.get("Description.Visible")).booleanValue())
		{
			con.gridx = 0;
			con.gridy = i;
			con.gridwidth = 1;
			thisLabel = new JLabel((String) resources.get("Description.Label"));
			layout.setConstraints(thisLabel, con);
			groupPane.add(thisLabel);
			con.gridx = 1;
			con.gridwidth = con.REMAINDER;
			layout.setConstraints(getTxtDescription(), con);
			groupPane.add(getTxtDescription());
			i++;
		}
		
		if (((Boolean) resources.get("AdminClass.Visible")).booleanValue())
		{
			con.gridx = 0;
			con.gridy = i;
			con.gridwidth = 1;
			thisLabel = new JLabel((String) resources.get("AdminClass.Label"));
			layout.setConstraints(thisLabel, con);
			groupPane.add(thisLabel);
			con.gridx = 1;
			con.gridwidth = con.REMAINDER;
			layout.setConstraints(getCbAdminClass(), con);
			groupPane.add(getCbAdminClass());
			i++;
		}

		return groupPane;
	}
	
	
	//************************************ Algorithmische Methoden ***********************************
	

	protected void setData()
	{
		if (!isCreateAction)
		{
			initData = true;
			getTxtGroupId().setText(model.getGroupId());
			getTxtDescription().setText(model.getDescription());
			getCbAdminClass().setSelectedItem(model.getAdminClass());
			initData = false;
		}
		else
		{
			initData = true;
			getCbAdminClass().setSelectedItem(workspace.getCurrentUser().getAdminClass());
			initData = false;
		}
	}


	/**
	 * If the fields changed, their values go into the model. A new group whose id equals an
	 * existing group's id, ignoring case, is refused with a message and false is returned, so
	 * "Admins" clashes with "admins". New groups get modification code 4 and addGroup; others get
	 * updateGroup. If only membership changed, the group is updated without reading the fields.
	 * Either way, rights are recomputed for the removed users and the admin dialog is marked
	 * dirty. With no change at all, true is returned and nothing is sent.
	 */
	protected boolean updateModel()
	{
		if (dirty)
		{
			model.setGroupId(getTxtGroupId().getText());
			if (isCreateAction)
			{
				boolean groupExists = false;
				ArrayList allGroups = adminDialog.getAllGroups();
				for (int i = 0; i < allGroups.size(); i++)
				{
					SB_UserGroup group = (SB_UserGroup) allGroups.get(i);
					if (model.getGroupId().equalsIgnoreCase(group.getGroupId()))
					{
						groupExists = true;
						break;
					}
				}
				if (groupExists)
				{
					JOptionPane.showMessageDialog(this, MessageFormat.format(workspace.ph.getProperty(CLASS_NAME + ".Message.Group.Exists", null), new String[]{model.getGroupId()}), ((SBAM_MainWindow)owner).checkProductName("SignPlus"), JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}
			model.setDescription(getTxtDescription().getText());
			model.setAdminClass((String) getCbAdminClass().getSelectedItem());
			
			if (isCreateAction)
			{
				model.setModification((byte) 4);
				adminDialog.addGroup(model);
			}
			else
				adminDialog.updateGroup(model);
			
			adminDialog.updateAllEffectiveRights(removedUsers);
			adminDialog.setDirty(true);
		}
		else
		if (membershipChanged)
		{
			adminDialog.updateGroup(model);
			adminDialog.updateAllEffectiveRights(removedUsers);
			adminDialog.setDirty(true);
		}
			
		return true;
	}
	
	
	//************************************** Querverbindungen ****************************************
	
	
	/**
	 *Method getButtonPane gibt ein Panel zurück, über das die einzelnen Knöpfe verteilt werden.
	 *@return Pane das ButtonPane.
	 *
	 */
	protected JPanel getButtonPane()
	{
		JPanel buttonPane = new JPanel(new FlowLayout());
		buttonPane.add(getbtnOk());
		buttonPane.add(getbtnCancel());
		buttonPane.add(getbtnHelp());

		return buttonPane;
	}
	
	
	//*****************************************  Utilities  ******************************************
	
	
	protected void changedTextField(DocumentEvent e)
	{
		if (!initData)
		{
			dirty = true;
			updateDisplay();
		}
	}
	

	/**
	 * Add moves each selected out-list user into the group; Remove does the reverse and records
	 * the user in removedUsers. Because UserListModel fires no events, updateUI is needed to
	 * repaint both lists. Moves set membershipChanged but not dirty. A combo box change counts as
	 * an edit unless initData is set. Every event then goes on to the base class.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnAdd)
		{
			Object[] items = outList.getSelectedValues();
			for (int i = 0; i < items.length; i++)
			{
				SP_User user = (SP_User)items[i];
				inListModel.addElement(user);
				outListModel.removeElement(user);
				model.addUser(user);
				removedUsers.remove(user);
			}
			inList.clearSelection();
			outList.clearSelection();
			inList.updateUI();
			outList.updateUI();
			membershipChanged = true;
			btnAdd.setEnabled(false);
		}
		else
		if (e.getSource() == btnRemove)
		{
			Object[] items = inList.getSelectedValues();
			for (int i = 0; i < items.length; i++)
			{
				SP_User user = (SP_User)items[i];
				outListModel.addElement(user);
				inListModel.removeElement(user);
				model.removeUser(user);
				removedUsers.add(user);
			}
			inList.clearSelection();
			outList.clearSelection();
			inList.updateUI();
			outList.updateUI();
			membershipChanged = true;
			btnRemove.setEnabled(false);
		}
		else
		    if (!initData)
  		    if (e.getSource() == cbAdminClass)
	  		    dirty = true;

		super.actionPerformed(e);
	}
	
	
	/**
	 * Method cancel
	 * 
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#cancel()
	 */
	protected boolean cancel()
	{
		try
		{
			if ((editMode && dirty) || membershipChanged)
			{
				if (MsgBox.showConfirmDialog(null, ownerWorkspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"), JOptionPane.OK_CANCEL_OPTION) == 0)
				{
					if (edit != null)
					{
						edit.end();
						edit.undo();
					}
					dirty = false;
					return true;
				}
				else
				{
					owner.requestFocus();
					return false;
				}
			}
			return true;
		} catch (Exception ex)
		{
			Globals.getTraceLog().printStackTrace(ex);
		}
		return true;
	}
	
	
	/**
	 * The group id can be edited only when creating. Description needs both editMode and its
	 * Enabled setting. OK is enabled only in edit mode with all three fields valid; outside edit
	 * mode, both list buttons are also disabled.
	 */
	protected void updateVisualComponents()
	{
		boolean b = editMode;
		if (isCreateAction)
			getTxtGroupId().setEnabled(true);
		else
			getTxtGroupId().setEnabled(false);
		getTxtDescription().setEnabled(b && ((Boolean) resources.get("Description.Enabled")).booleanValue());
		boolean validInput = false;
		if (editMode)
			validInput = inputIsValid();
		else
		{
			btnAdd.setEnabled(false);
			btnRemove.setEnabled(false);
		}
		getbtnOk().setEnabled(validInput);
	}


	/**
	 * Each check runs only if the previous ones passed.
	 */
	protected boolean inputIsValid()
	{
		boolean isValid = true;
		isValid = (getTxtGroupId().spIsValid());
		isValid = isValid && (getTxtDescription().spIsValid());
		isValid = isValid && (getCbAdminClass().spIsValid());
		return isValid;
	}


	
	/**
	 * Method getHelpTopic
	 * 
	 * @see de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog#getHelpTopic()
	 */
	protected String getHelpTopic()
	{
		return ownerWorkspace.ph.getProperty("Help.Topic", CLASS_NAME, "SignBase");
	}
	
	
	/**
	 *Method valueChanged reagiert auf das Markieren von Einträgen beider Listen und schaltet in Abhängigkeit vom Markierungszustand den Hinzufügen- bzw. Entfernen-Knopf frei. Der aktuelle Benutzer wird in beiden Listen aus der Markierung entfernt, damit er nicht verschoben werden kann. Ist so kein Eintrag mehr markiert, bleibt der betreffende Knopf deaktiviert.
	 *@param evt
	 *
	 */
	public void valueChanged(ListSelectionEvent evt)
	{
		if (evt.getSource() == inList && !inList.getValueIsAdjusting() && !working)
		{
			if (inList.getSelectedIndex() != -1)
			{
				working = true;
				outList.clearSelection();
				working = false;
				btnAdd.setEnabled(false);
				ArrayList selected = new ArrayList();
				int[] indices = inList.getSelectedIndices();
				for (int i = 0; i < indices.length; i++)
				{
					SP_User user = (SP_User) inList.getModel().getElementAt(indices[i]);
					if (user.getUserId().equalsIgnoreCase(workspace.getCurrentUser().getUserId()))
						continue;
					selected.add(new Integer(indices[i]));
				}
				indices = new int[selected.size()];
				for (int i = 0; i < selected.size(); i++)
					indices[i] = ((Integer) selected.get(i)).intValue();
				working = true;
				inList.setSelectedIndices(indices);
				working = false;
				
				if (indices.length > 0)
					btnRemove.setEnabled(editMode);
				else
					btnRemove.setEnabled(false);
			}
		}
		if (evt.getSource() == outList && !outList.getValueIsAdjusting() && !working)
		{
			if (outList.getSelectedIndex() != -1)
			{
				working = true;
				inList.clearSelection();
				working = false;		
				btnRemove.setEnabled(false);
				ArrayList selected = new ArrayList();
				int[] indices = outList.getSelectedIndices();
				for (int i = 0; i < indices.length; i++)
				{
					SP_User user = (SP_User) outList.getModel().getElementAt(indices[i]);
					if (user.getUserId().equalsIgnoreCase(workspace.getCurrentUser().getUserId()))
						continue;
					selected.add(new Integer(indices[i]));
				}
				indices = new int[selected.size()];
				for (int i = 0; i < selected.size(); i++)
					indices[i] = ((Integer) selected.get(i)).intValue();
				working = true;
				outList.setSelectedIndices(indices);
				working = false;
				if (indices.length > 0)
					btnAdd.setEnabled(editMode);
				else
					btnAdd.setEnabled(false);
			}
		}
	}

	/**
	 * List model kept sorted by SP_User's natural order after construction and after every add or
	 * remove, so SP_User must be Comparable. The given list is sorted and used as is. Listener
	 * calls do nothing and no change events are fired, so callers must repaint the list
	 * themselves.
	 */
	class UserListModel implements ListModel
	{
		private ArrayList users = null;
		
		public UserListModel(ArrayList list)
		{
			users = list;
			Collections.sort(users);
		}
		
		public int getSize()
		{
			return users.size();
		}
		
		public Object getElementAt(int i)
		{
			return users.get(i);
		}
		
		/**
		 * Removal uses SP_User.equals; the list is sorted again afterwards.
		 */
		public void removeElement(SP_User user)
		{
			users.remove(user);
			Collections.sort(users);
		}
		
		public void addElement(SP_User user)
		{
			users.add(user);
			Collections.sort(users);
		}
		
		public void addListDataListener(ListDataListener l){}
		
		public void removeListDataListener(ListDataListener l) {}
	}
	
	
	/**
	 * All three document events go to changedTextField, so any kind of text change counts the
	 * same.
	 */
	public void changedUpdate(DocumentEvent evt)
	{
		changedTextField(evt);
	}
	

	public void insertUpdate(DocumentEvent evt)
	{
		changedTextField(evt);
	}
	

	public void removeUpdate(DocumentEvent evt)
	{
		changedTextField(evt);
	}
}
