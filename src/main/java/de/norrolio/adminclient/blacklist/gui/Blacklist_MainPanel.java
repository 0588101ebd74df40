/*
 * Builds the blacklist admin screen: this panel's only child is a panel holding a tabbed pane, and
 * each of the four tabs (payee, payee verification, checkstock, global fraud signature list) is
 * added only when its "settings" visibility flag is true. The getters create child panels lazily
 * and pass them this panel, from which the children read both workspaces. Callers construct the
 * panel, then call initialize() to build the component tree. close() asks about unsaved changes in
 * any child; if closing goes ahead, dispose() detaches listeners and drops every component, so
 * later getter calls rebuild them. getHelpTopic asks whichever child is showing.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Workspace;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.MsgBox;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class Blacklist_MainPanel extends JPanel
{
    /**
     * Used as the property section for the display title and the tab titles.
     */
    public static final String CLASS_NAME = "Blacklist_MainPanel";

    protected Blacklist_Workspace blacklistWorkspace = null;
    protected Admin_Workspace adminWorkspace = null;
    protected Admin_MainWindow mainWindow = null;

    protected JPanel mainPane = null;
    protected JTabbedPane tabbedPane = null;

    protected Blacklist_PayeePanel payeePanel = null;
    protected Blacklist_CheckstockPanel checkstockPanel = null;
    protected Blacklist_PayeeVerificationPanel payeeVerificationPanel = null;
    protected Blacklist_GlobalFraudSignatureListPanel globalFraudSignatureListPanel = null;


    public Blacklist_MainPanel(Admin_MainWindow mainWindow, Blacklist_Workspace blacklistWorkspace)
    {
        this.blacklistWorkspace = blacklistWorkspace;
        // The workspace must be non-null; the cached admin workspace supplies the property handler
        // ph that every text and setting lookup here goes through.
        adminWorkspace = this.blacklistWorkspace.getAdminWorkspace();
        this.mainWindow = mainWindow;
    }

    /**
     * The constructor builds no components, so the panel stays empty until this is called.
     */
    public void initialize()
    {
        setLayout(new BorderLayout());
        add(getMainPane(), BorderLayout.CENTER);
    }

    public String getDisplayTitle()
    {
        return adminWorkspace.ph.getProperty("Title", CLASS_NAME);
    }

    protected JPanel getMainPane()
    {
        if (mainPane == null)
        {
            mainPane = new JPanel();
            mainPane.setLayout(new BorderLayout());
            mainPane.add(getTabbedPane(), BorderLayout.CENTER);
        }
        return mainPane;
    }

    @SuppressWarnings("deprecation")
    protected JTabbedPane getTabbedPane()
    {
        if (tabbedPane == null)
        {
            tabbedPane = new JTabbedPane();
            // Each flag defaults to Boolean.FALSE, so a missing setting hides its tab; tabs appear
            // in the order of these checks, and if all four flags are false the tabbed pane stays
            // empty.
            if ((Boolean)adminWorkspace.ph.getPropertyDef("Blacklist.PayeeName.Visible", 0, null, "settings", Boolean.FALSE))
            {
                tabbedPane.add(adminWorkspace.ph.getProperty("PayeeTab.Title", CLASS_NAME), getPayeePanel());
            }
            if ((Boolean)adminWorkspace.ph.getPropertyDef("Blacklist.PayeeVerification.Visible", 0, null, "settings", Boolean.FALSE))
            {
                tabbedPane.add(adminWorkspace.ph.getProperty("PayeeVerificationTab.Title", CLASS_NAME), getPayeeVerificationPanel());
            }
            if ((Boolean)adminWorkspace.ph.getPropertyDef("Blacklist.StockImage.Visible", 0, null, "settings", Boolean.FALSE))
            {
                tabbedPane.add(adminWorkspace.ph.getProperty("CheckstockTab.Title", CLASS_NAME), getCheckstockPanel());
            }
            if ((Boolean)adminWorkspace.ph.getPropertyDef("Blacklist.GlobalFraudSignatureList.Visible", 0, null, "settings", Boolean.FALSE))
            {
                tabbedPane.add(adminWorkspace.ph.getProperty("GlobalFraudSignatureListTab.Title", CLASS_NAME), getGlobalFraudSignatureListPanel());
            }
        }
        return tabbedPane;
    }

    protected Blacklist_PayeePanel getPayeePanel()
    {
        if (payeePanel == null)
        {
            payeePanel = new Blacklist_PayeePanel(this);
        }
        return payeePanel;
    }

    protected Blacklist_PayeeVerificationPanel getPayeeVerificationPanel()
    {
        if (payeeVerificationPanel == null)
        {
            payeeVerificationPanel = new Blacklist_PayeeVerificationPanel(this);
        }
        return payeeVerificationPanel;
    }

    protected Blacklist_CheckstockPanel getCheckstockPanel()
    {
        if (checkstockPanel == null)
        {
            checkstockPanel = new Blacklist_CheckstockPanel(this);
        }
        return checkstockPanel;
    }

    protected Blacklist_GlobalFraudSignatureListPanel getGlobalFraudSignatureListPanel()
    {
        if (globalFraudSignatureListPanel == null)
        {
            globalFraudSignatureListPanel = new Blacklist_GlobalFraudSignatureListPanel(this);
        }
        return globalFraudSignatureListPanel;
    }

    /**
     * With force set, the confirmation is skipped. Otherwise ignoreDirtyData decides. A true
     * result means dispose() has already run.
     */
    public boolean close(boolean force)
    {
        int i = 0;
        boolean closed = false;

        if (force || ignoreDirtyData())
        {
        	closed = true;
        }
        if (closed)
        {
        	dispose();
        }
        return closed;
    }

    /**
     * Returns true when no child is dirty, or when the confirm dialog returns 0. Because ||
     * short-circuits, the dialog appears only if at least one child is dirty. The getters create
     * any child not yet built, including children for hidden tabs.
     */
    public boolean ignoreDirtyData()
    {
        boolean ret = true;

        if ((getPayeePanel().isDirty() || getCheckstockPanel().isDirty() || getPayeeVerificationPanel().isDirty()
        	|| getGlobalFraudSignatureListPanel().isDirty())
        	&& MsgBox.showConfirmDialog(null, adminWorkspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog",
            "SignBase"), 2) != 0)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * The getter calls come first so that every child field is non-null before the direct field
     * accesses below. Listeners are removed before components are cleared, and the fields are
     * nulled last, so the next getter call builds fresh panels.
     */
    public void dispose()
    {
    	getPayeePanel().setDirty(false);
    	getPayeePanel().removeListeners();
    	getPayeePanel().setDirty(false);
    	getCheckstockPanel().removeListeners();
    	getPayeeVerificationPanel().removeListeners();
        getGlobalFraudSignatureListPanel().removeListeners();
		payeePanel.removeAll();
		checkstockPanel.removeAll();
		payeeVerificationPanel.removeAll();
		globalFraudSignatureListPanel.removeAll();
        tabbedPane.removeAll();
        mainPane.removeAll();
        removeAll();
        mainPane = null;
        tabbedPane = null;
        payeePanel = null;
        checkstockPanel = null;
        payeeVerificationPanel = null;
        globalFraudSignatureListPanel = null;
    }

    public Admin_Workspace getAdminWorkspace()
    {
      return adminWorkspace;
    }

    public Blacklist_Workspace getBlacklistWorkspace()
    {
      return blacklistWorkspace;
    }

    /**
     * currentObject is passed unchanged to the chosen child; isShowing is false for a child that
     * sits in an unselected tab or was never added.
     */
    public String getHelpTopic(Object currentObject)
    {
        String idStr = null;

        // The first showing panel in this order decides the help topic: checkstock, then payee,
        // then payee verification. The global fraud signature list panel is never consulted and
        // falls through to the main topic.
        if (getCheckstockPanel().isShowing())
        {
            idStr = getCheckstockPanel().getHelpTopic(currentObject);
        }
        else if (getPayeePanel().isShowing())
        {
            idStr = getPayeePanel().getHelpTopic(currentObject);
        }
        else if (getPayeeVerificationPanel().isShowing())
        {
            idStr = getPayeeVerificationPanel().getHelpTopic(currentObject);
        }
        else
        {
            idStr = SP_Help.mainTopic;
        }
        return idStr;
    }
}
