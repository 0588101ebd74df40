/*
 * Abstract base for each blacklist tab. It supplies a shared button row, a bank-number filter
 * combo, a right-click popup menu and a dirty flag that drives which buttons are enabled.
 * Subclasses provide the main pane, setData, isInputValid, mouseClicked, getFilteredObjects and
 * actionPerformed. initialize() lays out the panes, fills the popup, wires listeners and then
 * loads data. The add, remove, edit and refresh actions do no work themselves: each re-sends its
 * event to the owning panel's actionPerformed with its own ACTION_NAME as the command, so one
 * handler dispatches everything. Bank-number lists come from the blacklist workspace, reached
 * through the main panel.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Object;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Workspace;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.help.SP_IHelpCallback;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.props.wrapper.IconWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public abstract class Blacklist_Panel extends JPanel implements ActionListener, SP_IHelpCallback
{
	public static final String CLASS_NAME = "Blacklist_Panel";

	/**
	 * DEFAULT_COLOR is read from a fresh JLabel once, at class load, so it reflects the look and
	 * feel active at that moment.
	 */
	public static Color FILTERED_COLOR = new Color(255, 120, 0);
	public static Color DEFAULT_COLOR = new JLabel().getForeground();
	
    protected Admin_Workspace adminWorkspace = null;
    protected Blacklist_MainPanel mainPanel = null;
    protected Blacklist_Workspace blacklistWorkspace = null;

    protected JPanel buttonPane = null;
    protected JPanel mainPane = null;

    protected JButton btnApply = null;
    protected JButton btnCancel = null;
    protected JButton btnAdd = null;
    protected JButton btnRemove = null;
    protected JButton btnRefresh = null;
    protected JButton btnHelp = null;
    protected JButton btnResetFilter = null;
    protected JPopupMenu popupMenu = null;

	protected Action actionAdd = null;
    protected Action actionRemove = null;
    protected Action actionRefresh = null;
    protected EditAction actionEdit = null;

    protected JComboBox cbFilterBno = null;
    
    protected boolean working = false;
    /**
     * True while there are unsaved edits; it gates the Apply and Cancel buttons and the
     * confirmation prompts in cancel() and the main panel's close().
     */
    protected boolean dirty = false;
    
    /**
     * The currently selected bank-number filter; FILTER_NONE ("*") means no filtering.
     */
    protected String bnoFilter = FILTER_NONE;
    
    protected static final String FILTER_NONE = "*";

    /**
     * Loaded once for all instances; withDefault(null) yields a null icon when the property is
     * absent, and RefreshAction then has no icon.
     */
    private static ImageIcon refreshIcon = (ImageIcon)new IconWrapper()
	.withDefault(null)
	.get("ButtonFactory.Refresh.Icon", "SignBase");
	
	
    /**
     * Creates the actions and the popup menu but no components. The main panel's workspaces must
     * already be set, which its constructor does.
     */
    public Blacklist_Panel(Blacklist_MainPanel mainPanel)
	{
    	this.mainPanel = mainPanel;
        this.adminWorkspace = this.mainPanel.getAdminWorkspace();
        this.blacklistWorkspace = this.mainPanel.getBlacklistWorkspace();
        this.popupMenu = new JPopupMenu();
        actionAdd = new AddAction(this, (ImageIcon)adminWorkspace.ph.getProperty("Button.Add.Icon", 11, CLASS_NAME));
        actionRemove = new RemoveAction(this, (ImageIcon)adminWorkspace.ph.getProperty("Button.Remove.Icon", 11, CLASS_NAME));
        actionRefresh = new RefreshAction(this);
        actionEdit = new EditAction(this, (ImageIcon)adminWorkspace.ph.getProperty("Button.Edit.Icon", 11, CLASS_NAME));
	}
 
    /**
     * Call this once only: each extra call registers this panel again on Apply, Cancel, the combo
     * and Reset, and those events would then be delivered twice. Remove and Refresh get their
     * actions here as well as in their getters.
     */
    protected void addListeners()
    {
    	getBtnRemove().setAction(actionRemove);
    	getBtnRefresh().setAction(actionRefresh);
        getBtnApply().addActionListener(this);
        getBtnCancel().addActionListener(this);
        getCbFilterBno().addActionListener(this);
        getBtnResetFilter().addActionListener(this);
    }

    /**
     * Undoes only the four addActionListener calls; the actions set on the Add, Remove and Refresh
     * buttons stay bound.
     */
    public void removeListeners()
    {
    	getBtnApply().removeActionListener(this);
        getBtnCancel().removeActionListener(this);
        getCbFilterBno().removeActionListener(this);
        getBtnResetFilter().removeActionListener(this);
    }

    /**
     * setData runs last, after listeners are registered, so any events it triggers on the combo or
     * buttons already reach actionPerformed. getMainPane is called first, so subclass components
     * must be constructible at that point.
     */
    protected void initialize()
    {
    	setLayout(new BorderLayout(10, 10));
    	setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

	    add(getMainPane(), BorderLayout.CENTER);
	    add(getButtonPane(), BorderLayout.SOUTH);
	    
        // The menu items share the button actions, so disabling actionAdd disables both the Add
        // button and its menu item.
        JMenuItem menuItem = new JMenuItem(actionAdd);
        menuItem.setText(adminWorkspace.ph.getProperty("Button.Add.Text", CLASS_NAME));
        popupMenu.add(menuItem);
        menuItem = new JMenuItem(actionRemove);
        menuItem.setText(adminWorkspace.ph.getProperty("Button.Remove.Text", CLASS_NAME));
        popupMenu.add(menuItem);


		addListeners();
		setData();
	}
	
	protected abstract JPanel getMainPane();

    protected abstract void setData();

    protected abstract boolean isInputValid();

    /**
     * Buttons appear left to right in this order; Refresh is added but starts hidden.
     */
    protected JPanel getButtonPane()
    {
        if (buttonPane == null)
        {
            buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            buttonPane.add(getBtnRefresh());
            buttonPane.add(getBtnAdd());
            buttonPane.add(getBtnRemove());
            buttonPane.add(getBtnApply());
            buttonPane.add(getBtnCancel());
            buttonPane.add(getBtnHelp());
        }
        return buttonPane;
    }

    protected JComboBox getCbFilterBno()
    {
        if (cbFilterBno == null)
        {
        	cbFilterBno = new JComboBox();
            // The enabled state comes from the "BnoFilter.Enabled" property cast to Boolean.
            cbFilterBno.setEnabled((Boolean)adminWorkspace.ph.getProperty("BnoFilter.Enabled", 0, CLASS_NAME));
            cbFilterBno.setToolTipText(adminWorkspace.ph.getProperty("BnoFilter.Tooltip", CLASS_NAME));
        }
        return cbFilterBno;
    }
    
	protected JButton getBtnApply()
	{
		if (btnApply == null)
		{
			btnApply = new JButton(adminWorkspace.ph.getProperty("Button.Apply.Text", CLASS_NAME));
			ImageIcon image = (ImageIcon)adminWorkspace.ph.getProperty("Button.Apply.Icon", 11, CLASS_NAME);
			if (image != null)
			{
				btnApply.setIcon(image);
			}
			btnApply.setToolTipText(adminWorkspace.ph.getProperty("Button.Apply.Tooltip", CLASS_NAME));
		}
		return btnApply;
	}

    protected JButton getBtnCancel()
	{
		if (btnCancel == null)
		{
			btnCancel = ButtonFactory.getButton("Cancel");
			btnCancel.setToolTipText(adminWorkspace.ph.getProperty("Button.Cancel.Tooltip", CLASS_NAME));
		}
		return btnCancel;
	}
    
    protected JButton getBtnHelp()
    {
      if (btnHelp == null)
      {
    	  btnHelp = ButtonFactory.getButton("Help");
          // Registers this panel as the help callback, so the help system asks this panel for its
          // topic.
          SP_Help.registerHelpCallback(btnHelp, this);
      }
      return btnHelp;
    }

	protected JButton getBtnAdd()
	{
		if (btnAdd == null)
		{
			btnAdd = new JButton();
			// setAction copies the action name ("AddAction") into the button text, so the
			// localized text has to be set afterwards to replace it.
			btnAdd.setAction(actionAdd);
			btnAdd.setText(adminWorkspace.ph.getProperty("Button.Add.Text", CLASS_NAME));
			btnAdd.setToolTipText(adminWorkspace.ph.getProperty("Button.Add.Tooltip", CLASS_NAME));
		}
		return btnAdd;
	}

	protected JButton getBtnRemove()
	{
		if (btnRemove == null)
		{
			btnRemove = new JButton();
			btnRemove.setAction(actionRemove);
			btnRemove.setText(adminWorkspace.ph.getProperty("Button.Remove.Text", CLASS_NAME));
			btnRemove.setToolTipText(adminWorkspace.ph.getProperty("Button.Remove.Tooltip", CLASS_NAME));
		}
		return btnRemove;
	}

	protected JButton getBtnRefresh()
	{
		if (btnRefresh == null)
		{
			btnRefresh = new JButton();
			btnRefresh.setAction(actionRefresh);
			btnRefresh.setText(adminWorkspace.ph.getProperty("Button.Refresh.Text", CLASS_NAME));
			btnRefresh.setToolTipText(adminWorkspace.ph.getProperty("Button.Refresh.Tooltip", CLASS_NAME));
			// Hidden by default; a subclass has to make it visible explicitly.
			btnRefresh.setVisible(false);
		}
		return btnRefresh;
	}

	protected JButton getBtnResetFilter()
	{
		if (btnResetFilter == null)
		{
			btnResetFilter  = new JButton(adminWorkspace.ph.getProperty("Filter.Button.Reset.Label", CLASS_NAME));
			btnResetFilter.setToolTipText(adminWorkspace.ph.getProperty("Filter.Button.Reset.Tooltip", CLASS_NAME));
		}
		return btnResetFilter;
	}
	
    /**
     * Add needs valid input and write access to at least one bank number; Apply needs unsaved
     * edits and valid input; Cancel needs only unsaved edits. On a clean panel, for example, Apply
     * and Cancel are both disabled.
     */
    protected void updateVisualComponents()
	{
		actionAdd.setEnabled(isInputValid() && hasEditRightForAtLeastOneBno());
        getBtnApply().setEnabled(dirty && isInputValid());
        getBtnCancel().setEnabled(dirty);
	}
	
	protected boolean hasEditRightForAtLeastOneBno()
	{
		// An empty write-access list yields false, which keeps Add disabled.
		return getVisibleBankNumbers(true).size() > 0;
	}

    protected void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }
    
    
    public boolean isDirty()
    {
        return this.dirty;
    }
    
    /**
     * This can only clear the flag, never set it. The flag stays set if any object has a non-zero
     * state, and the scan stops at the first match. An empty vector or all states 0 leaves dirty
     * false.
     */
    protected void checkIfStillDirty(Vector allObjects)
    {
        if (isDirty())
        {
            boolean stillDirty = false;
	        for (int i=0; i<allObjects.size(); i++)
	        {
	            if (((Blacklist_Object)allObjects.get(i)).getState() != 0)
	            {
	                stillDirty = true;
	                break;
	            }
	        }
	        setDirty(stillDirty);
        }
    }
    
    
    /**
     * Returns true when there is nothing to discard, when the dialog returns 0 (which also clears
     * dirty), or when an exception occurs (it is logged and treated as allowed). It does not
     * revert any data itself.
     */
    protected  boolean cancel()
    {
        try
        {
            if (!dirty)
            {
                return true;
            }
            if (MsgBox.showConfirmDialog(null, adminWorkspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog",
                    "SignBase"), 2) == 0)
            {
                dirty = false;
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            Globals.getTraceLog().printStackTrace(e);
            return true;
        }
    }


	protected class AddAction extends AbstractAction
	{
		private Blacklist_Panel owner = null;
		public static final String ACTION_NAME = "AddAction";

		public AddAction(Blacklist_Panel owner, Icon icon)
		{
			super(ACTION_NAME, icon);
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The event is rebuilt with the same source and id but with ACTION_NAME as its
			// command, so the owner sees the same command whether a button or a popup item fired
			// it.
			ActionEvent newEvent = new ActionEvent(e.getSource(), e.getID(), ACTION_NAME);
			owner.actionPerformed(newEvent);
		}
	}

	protected class RemoveAction extends AbstractAction
	{
		private Blacklist_Panel owner = null;
		public static final String ACTION_NAME = "RemoveAction";

		public RemoveAction(Blacklist_Panel owner, Icon icon)
		{
			super(ACTION_NAME, icon);
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Same re-dispatch as AddAction, with the command "RemoveAction".
			ActionEvent newEvent = new ActionEvent(e.getSource(), e.getID(), ACTION_NAME);
			owner.actionPerformed(newEvent);
		}
	}

	protected class EditAction extends AbstractAction
	{
		private Blacklist_Panel owner = null;
		public static final String ACTION_NAME = "EditAction";

		public EditAction(Blacklist_Panel owner, Icon icon)
		{
			super(ACTION_NAME, icon);
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Same re-dispatch, with the command "EditAction".
			ActionEvent newEvent = new ActionEvent(e.getSource(), e.getID(), ACTION_NAME);
			owner.actionPerformed(newEvent);
		}
	}

	protected class RefreshAction extends AbstractAction
	{
		private Blacklist_Panel owner = null;
		public static final String ACTION_NAME = "RefreshAction";

		public RefreshAction(Blacklist_Panel owner)
		{
			// Uses the shared static refreshIcon instead of an icon passed in.
			super(ACTION_NAME, refreshIcon);
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent e)
		{
			ActionEvent newEvent = new ActionEvent(e.getSource(), e.getID(), ACTION_NAME);
			owner.actionPerformed(newEvent);
		}
	}

	/**
	 * Forwards clicks to the subclass's mouseClicked. Both press and release are checked because
	 * the popup trigger arrives on different events on different platforms.
	 */
	protected class Blacklist_MouseListener extends MouseAdapter 
	{
		protected Object listenTo = null;

		public Blacklist_MouseListener(Object listenTo)
		{
			super();
			this.listenTo = listenTo;
		}

		public void mouseClicked(MouseEvent e)
		{
			Blacklist_Panel.this.mouseClicked(e);
		}

		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}
		
		private void maybeShowPopup(MouseEvent e)
		{
			// The popup shows only for events whose source is the registered component, so this
			// listener attached to any other component never opens the menu.
			if (e.isPopupTrigger() && e.getSource() == listenTo)
			{
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	protected abstract void mouseClicked(MouseEvent e);
	
    protected Vector getVisibleBankNumbers(boolean getWriteOnly)
    {
        // hasEditRightForAtLeastOneBno passes true here and treats a non-empty result as write
        // access.
        return blacklistWorkspace.getVisibleBankNumbers(getWriteOnly);
    }

    protected abstract Vector getFilteredObjects(Vector objects);

    /**
     * Returns "*" followed by the distinct bank numbers of visible objects, sorted. For example,
     * objects with bank numbers "20", "10" and "20" give ["*", "10", "20"].
     */
    protected Vector<String> getBnoFilterEntries(Vector<Object> allObjects)
    {
		Vector<String> bnos = new Vector<String>();

        bnos.add(FILTER_NONE);
        for (int i=0; i<allObjects.size(); i++)
        {
            Blacklist_Object obj = (Blacklist_Object)allObjects.get(i);
            // state 3: deleted entries are left out of the filter
            if (obj.isVisible() && (obj.getState() != 3) && !bnos.contains(obj.getBno()))
            {
                bnos.add(obj.getBno());
            }
        }
        Collections.sort(bnos);
        return bnos;
    }

    protected void updateFilterEntries(Vector allObjects, boolean forceRecreation)
    {
        Vector<String> bnos = getBnoFilterEntries(allObjects);
        // The model is rebuilt only when forced or when the entry count changes. If "10" is
        // replaced by "30", the count stays the same and the old list is kept unless
        // forceRecreation is true.
        if (forceRecreation || getCbFilterBno().getModel().getSize() != bnos.size())
        {
            getCbFilterBno().setModel(new DefaultComboBoxModel<String>(bnos));
            // A filter that no longer has an entry falls back to "*", so the combo never selects a
            // missing item.
            if (!bnos.contains(bnoFilter))
            {
                bnoFilter = FILTER_NONE;
            }
            getCbFilterBno().setSelectedItem(bnoFilter);
        }
    }

	protected String getHelpTopic()
	{
		// The topic is read from the "HelpTopic" property in this class's section.
		return adminWorkspace.ph.getProperty("HelpTopic", CLASS_NAME, "SignBase");
	}
}
