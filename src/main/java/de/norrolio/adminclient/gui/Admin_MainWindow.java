package de.norrolio.adminclient.gui;

import de.norrolio.SPMenuBar;
import de.norrolio.adminclient.AdminClient;
import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Workspace;
import de.norrolio.adminclient.blacklist.gui.Blacklist_MainPanel;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.licencereport.businessmodel.LIC_ReportWorkspace;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.parameter.gui.ParamAdmin_MainPanel;
import de.norrolio.adminclient.useradmin.gui.UserAdmin;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.applicationModel.SBAM_LockThread;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.actions.SBAC_Login;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_Resource;
import de.norrolio.signplus.client.businessModel.StateChangedEvent;
import de.norrolio.signplus.client.debChecks.SP_CheckAccount;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.help.SP_IHelpCallback;
import de.norrolio.signplus.client.jdbc.JDBC_Connection;
import de.norrolio.signplus.client.scclient.SCClient;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.SP_TraceWindow;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * The class for the AdminClient main window. This class controls the AdminClient's GUI: 
 * Menus, toolbars and the various panels.
 *
 */
public class Admin_MainWindow extends SBAM_MainWindow implements SP_IHelpCallback {

  protected boolean useClassicLookAndFeel = false;

  protected CardLayout cardLayout = null;
  
  protected CRS_Editor crsPanel = null;
  
  protected UserAdmin userAdminPanel = null;

  protected JPanel defaultPanel = null;

  protected ParamAdmin_MainPanel parameterPanel = null;

  protected Blacklist_MainPanel blacklistPanel = null;
  
  public static final String KEY_CRS_PANEL = "crs";
  
  public static final String KEY_PARM_PANEL = "parameter";
  
  public static final String KEY_USERADMIN_PANEL = "useradmin";
  
  public static final String KEY_BLACKLIST_PANEL = "blacklist";
  
  public static final String KEY_DEFAULT_PANEL = "default";
  
  public static final int MODE_DEFAULT = 0;
  
  public static final int MODE_CRS = 1;
  
  public static final int MODE_PARM = 2;
  
  public static final int MODE_USERADMIN = 3;
  
  public static final int MODE_BLACKLIST = 4;
    
  public static final String MODULE_NAME_CRS = "CRS";
  
  public static final String MODULE_NAME_USERADMIN = "UserAdmin";
  
  public static final String MODULE_NAME_PARAMADMIN = "ParamAdmin";
  
  public static final String MODULE_NAME_BLACKLIST = "Blacklist";
  
  protected static Admin_MainWindow INSTANCE = null;

  protected Admin_Workspace workspace = null;
  
  protected Blacklist_Workspace blacklistWorkspace = null;
  
  protected ConfigurationWorkspace configurationWorkspace = null;
  
  protected LIC_ReportWorkspace reportWorkspace = null;

  protected CRS_Workspace crsWorkspace = null;

  protected int wMode = MODE_DEFAULT;
  
  protected JPanel acDisplayPane = null;

  protected JPanel mainPane = null;

  protected JMenuBar acMenuBar = null;
  
  protected int initialWidth = 0;
  
  protected int initialHeight = 0;
  
  protected AdminClient caller = null;

  private static XjLog logger =
    XjLog.getLogger(Admin_MainWindow.class);
  
  /**
   * Constructor. Sets the singleton instance and the workspace reference.
   */
  public Admin_MainWindow() {
    // The constructor publishes itself as the singleton. getACInstance relies on this: it calls
    // the constructor only for this side effect and then returns INSTANCE.
    INSTANCE = this;
    // The current workspace is expected to be an Admin_Workspace. A different workspace type fails
    // here with a ClassCastException.
    workspace = (Admin_Workspace) SB_Workspace.getCurrentWorkspace();
  }
  
  /**
   * @param caller The instance that called for AdminClient to open. 
   * The caller object is disposed once the main window is shown.
   */
  public void setCaller(final AdminClient caller) {
    this.caller = caller;
  }
  
  /**
   * Initializes AdminClient: reads resources, sets properties, basic GUI,
   * starts the lock timer and prompts for login.
   */
  public void initialize() {
    //sets the AdminClient title read from the properties
    setAdminTitle("");
    SP_TraceWindow.getDefaultTraceWindow().setDebugLevel(Globals.getTraceLog().getTraceLevel());
    sbWorkspace = SB_Workspace.getCurrentWorkspace();
    
    // Resources are read before the look and feel is chosen, because readResources sets
    // useClassicLookAndFeel.
    readResources();
    
    if(useClassicLookAndFeel) {
      
      setLookAndFeel("SignPlusKunststoff");
      
      // If the classic look and feel could not be applied, the flag is reset. Later calls to
      // useClassicLookAndFeel() then report the look and feel actually in use.
      if(!currentLookAndFeel.equalsIgnoreCase("SignPlusKunststoff")) {
        //kunststoff is not available
        useClassicLookAndFeel = false;
      }
      
    } else {
      setLookAndFeel("Windows");
    }
    
    readActionProperties();
    
    // This must come after readResources, because the lock thread takes the "AutoLogoffTime" value
    // that readResources stores (300 when unset).
    lockThread = new SBAM_LockThread(this, (Integer) resources.get("AutoLogoffTime"));
    
    // add state Listeners
    sbWorkspace.getState(49).addStateListener(this);
    
    sbWorkspace.getState(0).addStateListener(this);
    
    sbWorkspace.getState(51).addStateListener(
      this);
      
    sbWorkspace.getState(56).addStateListener(
      this);
    
    sbWorkspace.getState(27).addStateListener(this);

    Globals.isUse256Bits = (Boolean) resources.get("Encryption.isUse256Bits");
    setName("SBAM_MainWindow");
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    //add Icon.
    setIconImage(((ImageIcon) resources.get("Icon")).getImage());
    
    getRootPane().setJMenuBar(getACMenuBar());
    
    // register "Help" menu
    JMenuItem acMenuItem = getACMenuItem("Help", "Help");
    if(acMenuItem != null) {
        SP_Help.registerHelpCallback(acMenuItem, this);
    }
    
    SP_Help.registerHelpCallback(getRootPane(), this);
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(getACDisplayPane(), BorderLayout.CENTER);

    showStatusBar(true);
    setBounds();

    // The window is made visible and sized by setBounds before its size is captured. The captured
    // size becomes the minimum that componentResized enforces.
    setVisible(true);
    toFront();
    initialWidth = getWidth();
    initialHeight = getHeight();
    this.setMinimumSize(new Dimension(initialWidth, initialHeight));
    // The caller is disposed only after the main window is on screen.
    if(caller != null) {
    	caller.dispose();
    }

    // The login action runs when "useSignSec" is set or when updateUser(false) fails. It is
    // skipped when "UseSingleLogon" is true. The lock thread is started only on this path.
    if(((Boolean) getWorkspace().ph.getProperty(  "useSignSec",  0, SB_Workspace.class.getSimpleName())) || !updateUser(false)) {
    	
      if(!(Boolean) getWorkspace().ph.getProperty("UseSingleLogon", 0, "SP_User", "SignBase")) {
      	
        ((SBAC_Login) getAction("SBAC_Login")).actionPerformed(new ActionEvent(this, 0, ""));
        lockThread.listenToAllEvents();
        lockThread.start();
      }
    }
    
    addWindowListener(new WindowAdapter() {
      public void windowIconified(final WindowEvent evt) {
        isIconified = true;
      }

      public void windowDeiconified(final WindowEvent evt) {
        isIconified = false;
        // On restore, an immediate-logoff setting pauses the session instead of returning straight
        // to work.
        if(lockThread.isImmediateLogOff) {
          pause();
        }
      }
    });
    
    addComponentListener(new ComponentListener() {
      //Invoked when the component's size changes.
      public void componentResized(final ComponentEvent e) {
        // Each dimension is clamped separately. For example, with an initial size of 1024x768, a
        // resize to 900x800 is pushed back to 1024x800.
        int newWidth = getWidth();
        int newHeight = getHeight();
        boolean changed = false;
        if(newWidth < initialWidth) {
          changed = true;         
          newWidth = initialWidth;
        }
        if(newHeight < initialHeight) {
          changed = true;
          newHeight = initialHeight;
        }
        if(changed) {
            Admin_MainWindow.this.setSize(newWidth, newHeight);
          }
      }     
      //Invoked when the component's position changes.
      public void componentMoved(final ComponentEvent e) {
      }
      public void componentShown(final ComponentEvent e) {
      }
      public void componentHidden(final ComponentEvent e) {
      }
    });
    
    // The listener is registered before the state is changed, so this window also receives that
    // change.
    sbWorkspace.getState(80).addStateListener(this);
    sbWorkspace.changeState(80, true, true);
    
    // Message boxes use the final window title as their caption.
    MsgBox.strTitle = getTitle();

  }
  
  public boolean displayClient(final int type) {
    return true;
  }

  /**
   * Reads the action names for the current mode from the properties.
   */
  private void readActionProperties() {
  	
    // The key is built as "Actions", then the mode, then an optional suffix. Checkstock wins over
    // SignInfo when both are enabled. Example: "Actions.CustomerMode.Checkstock".
    StringBuffer key = new StringBuffer("Actions");
    
    key.append(getWorkspace().isCustomerMode() ? ".CustomerMode" : ".AccountMode");
    
    // CheckstockEnabled and SignInfoEnabled come from readResources, so this method must run after
    // it.
    if(CheckstockEnabled) {
    	key.append(".Checkstock");
    } else if(SignInfoEnabled) {
    	key.append(".SignInfo");
    }

    setAllActionNames(
    		(Vector<String>) sbWorkspace.ph.getProperty(key.toString(), 7, null, "action")
    );
  }
  
  public boolean logout(final boolean ask) {
    boolean result = true;
    if(ask) {
      // When asking, confirmClosing already closes the open panel, so the forced close below is
      // only needed on the silent path.
      if(!confirmClosing()) {
        return false;
      }
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      (sbWorkspace).logoff();
      resetDialogs();
      // Without asking, the open panel is closed with force, so unsaved changes are discarded
      // without a prompt.
      if(!ask) {
          if(wMode == MODE_CRS) {
            closeCRS(true);
          }
          if(wMode == MODE_PARM) {
            closeParameterMaintenance(true);
          }
          if(wMode == MODE_USERADMIN) {
            closeUserAdmin(true);
          }   
          if(wMode == MODE_BLACKLIST) {
              closeBlacklist(true);
            }   
      }
    } catch(final SP_Exception e) {
      // The cursor is still restored by the finally block when the logoff fails.
      MsgBox.showMessageDialog(this, e.getMessage(), e.getType());
      return false;
    } finally {
      setCursor(Cursor.getDefaultCursor());
    }
    return result;
  }
  
  public boolean logout() {
    return logout(false);
  }
  
  /**
   * If there are open panel prompt the operator for confirmation to end the current work.
   * @return true if the operator confirms to close the panel or if there is no panel open.
   */
  private boolean confirmClosing() {
    if(wMode == MODE_CRS) {
      if(!closeCRS(false)) {
        return false;
      }
    }
    if(wMode == MODE_PARM) {
      if(!closeParameterMaintenance(false)) {
        return false;
      }
    }
    if(wMode == MODE_USERADMIN) {
      if(!closeUserAdmin(false)) {
        return false;
      }
    }
    if(wMode == MODE_BLACKLIST) {
        if(!closeBlacklist(false)) {
          return false;
        }
      }
    return true;
  }
  
  /**
   * Reads user admin class name from properties and initializes the user admin panel instance.
   * @return The instance of user admin class or UserAdmin.class as fallback.
   */
  public JPanel getUserAdminPanel() {
	    if(userAdminPanel == null) {
			String useradminClass = sbWorkspace.ph.getProperty("UserAdmin.Class", null);
			// A null or empty class name selects the default UserAdmin. A configured class needs a
			// public constructor that takes a JFrame and must be a UserAdmin.
			if(useradminClass != null && !useradminClass.equalsIgnoreCase("")) {
				try {
					Constructor<?> constr =  Class.forName(useradminClass).getConstructor(new Class[] {JFrame.class });
					userAdminPanel = (UserAdmin) constr.newInstance(new Object[] {this});
					Globals.getTraceLog().println(4, "Admin_MainWindow.getUserAdminPanel() - using customer specifc user admin class "	+ useradminClass);
				} catch (Exception e) {
					Globals.getTraceLog().println(1, "Admin_MainWindow.getUserAdminPanel() - can't create instance of "
							+ useradminClass+" ! Using default user admin class UserAdmin instead. ");
					//fallback to default
					userAdminPanel = new UserAdmin( this);
				}
			} else {
				userAdminPanel =  new UserAdmin( this);
			}
	    }
	    return userAdminPanel;
  }
  
  
  /**
   * Returns (and creates if necessary) the instance of CRS_Editor.class.
   */
  private JPanel getCRSPanel() {
    if(crsPanel == null) {
      // getCRSWorkspace may return null if the workspace could not be created. That null is passed
      // on to the editor.
      crsPanel = new CRS_Editor(this, getCRSWorkspace());
      crsPanel.initialize();
    }
    return crsPanel;
  }
  
  /**
   * Function returns the instance of Blacklist_MainPanel which is the panel used for blacklist editing.
   * @return The instance or new if it wasn't created yet.
   */
  public JPanel getBlacklistPanel() {
	    if(blacklistPanel == null) {
			blacklistPanel =  new Blacklist_MainPanel( this, getBlacklistWorkspace());
	    }
	    return blacklistPanel;
}
  
  /**
   * Creates a new default panel containing the signBase logo.
   * @return The newly created panel.
   */
  private JPanel getDefaultPanel() {
    if(defaultPanel == null) {
      defaultPanel = new JPanel(new FlowLayout());
      defaultPanel.setBackground(Color.WHITE);
      defaultPanel.add(new JLabel((ImageIcon)resources.get("Logo")),
        BorderLayout.CENTER);
    }
    return defaultPanel;
  }
  
  /**
   * Creates a new parameter administration panel.
   * @return The newly created panel.
   */
  public ParamAdmin_MainPanel getParameterPanel() {
    if(parameterPanel == null) {
      parameterPanel = new ParamAdmin_MainPanel(this);
    }
    return parameterPanel;
  }
  
  /**
   * Get global parameters from properties.
   */
  public void readResources() {
    resources.put("Logo", sbWorkspace.ph.getProperty("image", 11, "SBAM_MainWindow"));
    imageRequestType = ((Integer) sbWorkspace.ph.getProperty("ImageRequestType", 5,"SBAM_Import"
        )).byteValue();
    actionsProjectPackageName = sbWorkspace.ph.getProperty("ProjectActions", "SBAM_MainWindow");
    SB_Workspace.setOnlyImportMode((Boolean) sbWorkspace.ph.getProperty("ImportMode", 0, "SBAM_MainWindow"));
    // The auto-logoff time defaults to 300 when not configured.
    resources.put("AutoLogoffTime", sbWorkspace.ph.getPropertyDef( "AutoLogoffTime", 5,"SBAM_MainWindow", new Integer(300)));
    resources.put("BankName", sbWorkspace.ph.getProperty("BankName", "SBAM_MainWindow"));
    resources.put("Icon", sbWorkspace.ph.getProperty("FrameIcon", 11, "Globals"));
    resources.put("ConfirmClose", sbWorkspace.ph.getProperty("ConfirmClose", 0, "SBAM_MainWindow"));
    resources.put("Message.ConfirmClose", sbWorkspace.ph.getProperty("Message.ConfirmClose", "SBAM_MainWindow"));
    resources.put("Message.ConfirmDeleteWorkspace", sbWorkspace.ph.getProperty(isCustomerMode() ?
        "Message.ConfirmDeleteWorkspace.Customer" : "Message.ConfirmDeleteWorkspace.Account", "SBAM_MainWindow"));
    resources.put("Message.ConfirmCancel", sbWorkspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog"));
    resources.put("Message.Saved", sbWorkspace.ph.getProperty("Message.Saved", "SBAM_MainWindow"));
    resources.put("ShowVerifyMessage", sbWorkspace.ph.getProperty("ShowVerifyMessage", 0, "SBAM_MainWindow"));
    resources.put("CustomerInfoPane.ClassName", sbWorkspace.ph.getProperty("ClassName","SBAM_CustomerInfoPane"));
    resources.put("StatusBar.Visible", sbWorkspace.ph.getProperty("StatusBar.Visible",
        0, "SBAM_MainWindow"));
    resources.put("StatusBar.BNO.Visible", sbWorkspace.ph.getProperty("StatusBar.BankNo.Visible",
        0, "SBAM_MainWindow"));    
    resources.put("StatusBar.CountryId.Visible", sbWorkspace.ph.getProperty("StatusBar.CountryId.Visible", 0, "SBAM_MainWindow"));
    resources.put("StatusBar.BranchCode.Visible", sbWorkspace.ph.getProperty("StatusBar.BranchCode.Visible",
        0, "SBAM_MainWindow"));  
    resources.put("StatusBar.UserId.Visible", sbWorkspace.ph.getProperty("StatusBar.UserId.Visible",
            0, "SBAM_MainWindow"));  
    resources.put("StatusBar.ProgressBar.Visible", sbWorkspace.ph.getProperty("StatusBar.ProgressBar.Visible",
        0, "SBAM_MainWindow"));  
    resources.put("StatusBar.ProgressBar.Text", (String) sbWorkspace.ph.getProperty("StatusBar.ProgressBar.Text", "SBAM_MainWindow"));
    
    resources.put("Message.Verify", isCustomerMode() ? sbWorkspace.ph.getProperty("Message.Verify", "SBAM_MainWindow")
      : sbWorkspace.ph.getProperty("Message.Verify.Account", "SBAM_MainWindow"));
    
    resources.put("Encryption.isUse256Bits", sbWorkspace.ph.getProperty("Use256BitsEncryption", 0, "SBAM_MainWindow"));
    
    resources.put("StartTellerInterface", sbWorkspace.ph.getProperty(
    		"TellerInterface.Enabled", 0, "SBAM_MainWindow"));
    
    resources.put("SaveXmlDataImmediately", sbWorkspace.ph.getProperty(
           "SaveXmlDataImmediately", 0, "SBAM_MainWindow"));
    
    resources.put("SaveEnrollDataImmediately", sbWorkspace.ph.getProperty(
       "SaveEnrollDataImmediately", 0, "SBAM_MainWindow"));
   
    resources.put("EnableDummySignatoryForVariants", sbWorkspace.ph.getProperty(
    		"EnableDummySignatoryForVariants", 0, "SBAM_MainWindow"));
    
    resources.put("CheckForLowResolution", sbWorkspace.ph.getProperty(
    		"CheckForLowResolution", 0, "SBAM_MainWindow"));
    
    resources.put("Message.LowResolutionImages", sbWorkspace.ph.getProperty(
    		"Message.LowResolutionImages", "SBAM_MainWindow"));

    resources.put("InitialSize.Width", sbWorkspace.ph.getProperty(
    		"InitialSize.Width", 5, "SBAM_MainWindow"));
    
    resources.put("InitialSize.Height", sbWorkspace.ph.getProperty(
    		"InitialSize.Height", 5, "SBAM_MainWindow"));

    resources.put("InitialPos.X", sbWorkspace.ph.getProperty(
    		"InitialPos.X", 5, "SBAM_MainWindow"));
    
    resources.put("InitialPos.Y", sbWorkspace.ph.getProperty(
    		"InitialPos.Y", 5, "SBAM_MainWindow"));
    
    resources.put("ShowSaveConfirmation", sbWorkspace.ph.getProperty(
                    "ShowSaveConfirmation", 0, "SBAM_MainWindow"));
    
    resources.put("ToolBar.Label", sbWorkspace.ph.getProperty("ToolBar.Label", "SBAM_MainWindow"));
    
    resources.put("ToolBar.Floatable", sbWorkspace.ph.getProperty(
          "ToolBar.Floatable", 0, "SBAM_MainWindow"));
    
    SignInfoEnabled =  (Boolean) sbWorkspace.ph.getProperty("SignInfo.Enabled", 0, "SBAM_MainWindow");
    CheckstockEnabled =  (Boolean) sbWorkspace.ph.getProperty("UseCheckstockImages", 0, "SB_Workspace");
    showImmediately = (Boolean)sbWorkspace.ph.getProperty("ShowImmediately", 0, "SBAM_MainWindow");
    // The toolbar actions are computed with no module, so only the main actions of the visible
    // modules are included.
    initialToolBarActions = getToolbarActions(null);        
    
    ifReturn = SPMenuBar.getKeyStroke(sbWorkspace.ph.getProperty("Teller.ReturnKey", "SBAM_MainWindow"));
    
    resources.put("SignCheck.Enabled", sbWorkspace.ph.getProperty( "SignCheck.Enabled", 0, null, "kernel"));
    
    lblAll = (String) sbWorkspace.ph.getProperty("All.Label", "SBAM_BankNoCellRenderer", "SignBase");
    
    // The classic look and feel is the default when the property is missing.
    useClassicLookAndFeel = (Boolean) sbWorkspace.ph.getPropertyDef( "UseClassicLookAndFeel", 0, null, Boolean.TRUE);
    
    // Fraudone display is off by default.
    isFraudoneMode = (Boolean) sbWorkspace.ph.getPropertyDef( "Display.Fraudone", 0, "SBAM_MainWindow", Boolean.FALSE);
    
    signPlusLabel = (String) sbWorkspace.ph.getProperty("SignPlus.Label", "SBAM_MainWindow");
    fraudoneLabel = (String) sbWorkspace.ph.getProperty("Fraudone.Label", "SBAM_MainWindow");
    
    String title = checkProductName((String) sbWorkspace.ph.getProperty("title.label", "SBAM_MainWindow"));
    
    resources.put("Title", title);
  }
  
  
  /**
   * Returns the client's display pane.
   * This will contain the AdminClient function panels like e.g. user administration
   * or the various editors below the toolbar.
   * 
   * @return The display pane consisting of a toolbar (on the north side) and
   * a main pane (which is switched by the display methods of this class).
   */
  public JPanel getACDisplayPane() {
    if(acDisplayPane == null) {
      acDisplayPane = new JPanel(new BorderLayout());
      acDisplayPane.add(getSignPlusToolBar(), BorderLayout.NORTH);
      acDisplayPane.add(getMainPane(), BorderLayout.CENTER);
    }
    return acDisplayPane;
  }
  
  /**
   * Returns (and creates if necessary) the main panel (display pane that will be changed
   * and filled with the respective display panel).
   */
  private JPanel getMainPane() {
    // All panels are created eagerly here, when the main pane is first built. The display and
    // close methods later use crsPanel, userAdminPanel and blacklistPanel directly and depend on
    // this having run.
    if(mainPane == null) {
      cardLayout = new CardLayout();
      mainPane = new JPanel(cardLayout);
      // Each card key must match the one used in cardLayout.show.
      mainPane.add(KEY_DEFAULT_PANEL, getDefaultPanel());
      mainPane.add(KEY_CRS_PANEL, getCRSPanel());
      mainPane.add(KEY_PARM_PANEL, getParameterPanel());
      mainPane.add(KEY_USERADMIN_PANEL, getUserAdminPanel());
      mainPane.add(KEY_BLACKLIST_PANEL, getBlacklistPanel());
    }
    return mainPane;
  }

  /**
   * Switches the panel to the CRS editor and updates the toolbars.
   */
  public void displayCRSEditor() {
    // The switch happens only if the currently open panel agreed to close. Otherwise the mode and
    // the shown card stay unchanged.
    if(confirmClosing()) {
      wMode = MODE_CRS;
      updateToolbar(MODULE_NAME_CRS);
      // cardLayout is set only inside getMainPane. initialize builds the display pane first, so
      // the layout exists by the time any display method runs.
      cardLayout.show(getMainPane(), KEY_CRS_PANEL);
      setAdminTitle(crsPanel.getDisplayTitle());
      // The four mode events are always set together so that exactly one of them is true.
      EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MODE.intValue(), true, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.USERADMIN_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.BLACKLIST_MODE.intValue(), false, true);
    }
  }
  

  /**
   * Switches the panel to the parameter maintenance editor and updates the toolbars.
   * Displays the parameter type 1.
   */
  public void displayParameterEditor() {
    displayParameterEditor(1);
  }
  
  /**
   * Switches the panel to the parameter maintenance editor and updates the toolbars.
   * The parameter is the ID of the parameter type to be displayed.
   */
  public void displayParameterEditor(int type) {
    if(confirmClosing()) {
      wMode = MODE_PARM;
      updateToolbar(MODULE_NAME_PARAMADMIN);
      cardLayout.show(getMainPane(), KEY_PARM_PANEL);
      // The parameter type is shown before the title is read, so the title reflects that type.
      getParameterPanel().display(type);
      setAdminTitle(getParameterPanel().getDisplayTitle());
      EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_MODE.intValue(), true, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.USERADMIN_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.BLACKLIST_MODE.intValue(), false, true);
    }
  }
  
  /**
   * Switches the panel to the user administration panel and updates the toolbars.
   */
  public void displayUserAdmin() {
    if(confirmClosing()) {
      wMode = MODE_USERADMIN;
      updateToolbar(MODULE_NAME_USERADMIN);
      cardLayout.show(getMainPane(), KEY_USERADMIN_PANEL);
      // userAdminPanel is read directly and not through its getter. This relies on getMainPane
      // having created the panel.
      setAdminTitle(userAdminPanel.getDisplayTitle());
      EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.USERADMIN_MODE.intValue(), true, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.BLACKLIST_MODE.intValue(), false, true);
      
    }
  }
  
  /**
   * Switches the panel to the blacklist administration panel and updates the toolbars.
   */
  public void displayBlacklistAdministration() {
    if(confirmClosing()) {
      wMode = MODE_BLACKLIST;
      updateToolbar(MODULE_NAME_BLACKLIST);
      cardLayout.show(getMainPane(), KEY_BLACKLIST_PANEL);
      // blacklistPanel is read directly, which also relies on getMainPane having created the
      // panel.
      setAdminTitle(blacklistPanel.getDisplayTitle());
      EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.USERADMIN_MODE.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.BLACKLIST_MODE.intValue(), true, true);
      
    }
  }
  
  /** Closes the client and (if required) the DB connection.
   * If the workspace is busy only a close request is noted.
   * Depending on the properties the operator is asked for confirmation, then the open panel
   * is closed, the workspace deleted, the user logged out and the application exited.
   * @param ask true if the operator is to be asked for confirmation before closing.
   */
  @Override
  public void close(final boolean ask) {
    closeRequest = false;
    // While the workspace is busy, only closeRequest is set and nothing else happens. The flag is
    // cleared first so that a completed close does not leave a stale request behind.
    if(sbWorkspace.isBusy()) {
      closeRequest = true;
      return;
    }
    
    // Confirmation is requested only when the caller asks for it and "ConfirmClose" is enabled.
    if(ask && ((Boolean)resources.get("ConfirmClose")).booleanValue()) {
      if(MsgBox.showQuestionDialog(this, (String)resources.get("Message.ConfirmClose"),
        JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
        return;
      }
    }
    // Closing stops here if the open panel refuses to close.
    if(!confirmClosing()) {
      return;
    }
    boolean exit = true;
    try {
      // If checkWorkspace refuses, the method returns without exiting.
      if(!checkWorkspace(false)) {
        exit = false;
        return;
      }
      try {
        if(JDBC_Connection.bLoadDefaultDriver)
          JDBC_Connection.closeDefaultConnection();
      }
      catch(final SP_Exception e) {
        Globals.getTraceLog().printStackTrace(e);
      }
      deleteWorkspace(false, true);
      // logout
      logout();
      
      if(tellerIf != null) tellerIf.end();
      
      // Errors while stopping the account check or the lock thread are ignored so that shutdown
      // continues.
      try {
      	SP_CheckAccount.terminate();
      	 lockThread.terminate();
      }
      catch (Exception e) {}
      
      if(signBasePane != null)
    	signBasePane.dispose();
      
      
    }
    catch(final Exception e) {
    	logger.error("Exit application", e);
    }
    finally {
      // The process exits once this point is reached, even if a step above threw, unless the
      // workspace check refused.
      if(exit) {
        System.exit(0);
      }
    }
  }

  /**
   * Leaves the CRS editor, it calls close in CRS editor and if it was closed updates event
   * handler with respective states.
   * @param force true to close without asking the operator for confirmation.
   * @return true if the CRS editor was closed.
   */
  public boolean closeCRS(final boolean force) {
    // States and mode are reset only when the editor accepted the close. On refusal the editor
    // stays shown and the method returns false.
    if(crsPanel.close(force)) {
      // The loaded and changed flags are cleared together with the mode, so data actions are
      // disabled after leaving.
      EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_LOADED.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), false, true);
      EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MODE.intValue(), false, true);
      wMode = MODE_DEFAULT;
      cardLayout.show(getMainPane(), KEY_DEFAULT_PANEL);
      setAdminTitle(""); //$NON-NLS-1$
      return true;
    }
    return false;
  }
  
  /**
   * Leaves the parameter maintenance window and rolls back unsaved configuration changes.
   * @param force - true to close without asking the operator for confirmation.
   * @return true if the parameter maintenance panel was closed.
   */
  public boolean closeParameterMaintenance(final boolean force) {
    if(getParameterPanel().close(force)) {
      EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_MODE.intValue(), false, true);
      cardLayout.show(getMainPane(), KEY_DEFAULT_PANEL);
      setAdminTitle(""); //$NON-NLS-1$
      wMode = MODE_DEFAULT;
      // Unsaved configuration changes are rolled back only after the panel has agreed to close.
      getConfigurationWorkspace().rollbackChanges();
      return true;
    }
    return false;
  }
  
  /**
   * Leaves the user administration panel and updates event handler states.
   * @param force - true to close without asking the operator for confirmation.
   * @return true if the user administration panel was closed.
   */
  public boolean closeUserAdmin(final boolean force) {
    if(userAdminPanel.close(force)) { 
      EventHandler.getInstance().changeState(EAdmin_EventId.USERADMIN_MODE.intValue(), false, true);
      cardLayout.show(getMainPane(), KEY_DEFAULT_PANEL);
      setAdminTitle(""); //$NON-NLS-1$
      wMode = MODE_DEFAULT;
      return true;
    }
    return false;
  }
  
  /**
   * Leaves the blacklist administration panel and updates event handler states.
   * @param force - true to close without asking the operator for confirmation.
   * @return true if the blacklist administration panel was closed.
   */
  public boolean closeBlacklist(final boolean force) {
    if(blacklistPanel.close(force)) {
      EventHandler.getInstance().changeState(EAdmin_EventId.BLACKLIST_MODE.intValue(), false, true);
      cardLayout.show(getMainPane(), KEY_DEFAULT_PANEL);
      setAdminTitle(""); //$NON-NLS-1$
      wMode = MODE_DEFAULT;
      return true;
    }
    return false;
  }
  
  /**
   * Returns the singleton instance of Admin_MainWindow.class.
   */
  public static Admin_MainWindow getACInstance() {
    // The new instance is discarded because the constructor has already stored it in INSTANCE. A
    // later constructor call replaces the singleton.
    if(INSTANCE == null)
      new Admin_MainWindow();
    return INSTANCE;
  }

  /**
   * Returns the CRS editor instance.
   */
  public CRS_Editor getCRSEditor() {
    return (CRS_Editor) getCRSPanel();
  }

  /**
   * Returns the CRS workspace instance.
   */
  public CRS_Workspace getCRSWorkspace() {
    if(crsWorkspace == null)
      try {
        crsWorkspace = CRS_Workspace.getInstance();
      }
      catch(final SP_Exception e) {
        JOptionPane.showMessageDialog(this, e.getMessage());
        Globals.getTraceLog().printStackTrace(e);
      }
    return crsWorkspace;
  }
  
  /**
   * Returns the Blacklist workspace instance.
   */
  public Blacklist_Workspace getBlacklistWorkspace() {
    if(blacklistWorkspace == null)
      try {
        blacklistWorkspace = Blacklist_Workspace.getInstance(workspace);
      }
      catch(final SP_Exception e) {
        JOptionPane.showMessageDialog(this, e.getMessage());
        Globals.getTraceLog().printStackTrace(e);
      }
    return blacklistWorkspace;
  }
  
  /**
   * Init report workspace.
   */
  public LIC_ReportWorkspace getReportWorkspace() {
	    if(reportWorkspace == null)
	      try {
	        reportWorkspace = LIC_ReportWorkspace.getInstance(workspace);
	      }
	      catch(final SP_Exception e) {
	        JOptionPane.showMessageDialog(this, e.getMessage());
	        Globals.getTraceLog().printStackTrace(e);
	      }
	    return reportWorkspace;
	  } 
  
  /**
   * Init config workspace.
   */
  public ConfigurationWorkspace getConfigurationWorkspace() {
    if(configurationWorkspace == null) {
      configurationWorkspace = ConfigurationWorkspace.getInstance(workspace);
    }
    return configurationWorkspace;
  }

  /**
   * Set the window title according to the provided function title.
   * @param title The title of the current function.
   */
  public void setAdminTitle(final String title) {
    // An empty title shows only the configured "AdminClient.Title". Otherwise the two are joined,
    // for example "Title - Users". A null title throws here.
    if(title.equalsIgnoreCase("")) {
      setTitle(workspace.ph.getProperty("AdminClient.Title", null));
    }
    else {
      setTitle(workspace.ph.getProperty("AdminClient.Title", null) + " - " + title);
    }
  }
  
  /**
   * Returns the AdminClient menu bar. Menus and entries of modules
   * that are not visible are hidden.
   * @return The AdminClient menu bar.
   */
  public JMenuBar getACMenuBar() {
    if(acMenuBar == null) {
      acMenuBar = createSignBaseMenuBar();
      // The menu count is read once. The loop only hides menus and never removes them, so the
      // count stays valid.
      int j = acMenuBar.getMenuCount();
      for(int i = 0; i < j; i++) {
    	 checkMenu(acMenuBar.getMenu(i));
      }

    }
    return acMenuBar;
  }
  
  /**
   * For every module whose ".Visible" setting is false (false when unset), a menu whose action
   * command is in the module's entry list is hidden as a whole. Otherwise its matching items are
   * hidden and submenus are checked recursively.
   */
  private void checkMenu(JMenu menu) {
	  
	  // The module list is read again on every call, including each recursive call.
	  Vector<String> modules = (Vector<String>) sbWorkspace.ph.getProperty("SBAM_MainWindow.Administration.Modules", 7, null);
      for(int i = 0; i < modules.size(); i++) {
      	  String moduleName = modules.get(i);
      	  if(!((Boolean) sbWorkspace.ph.getPropertyDef( moduleName + ".Visible", 0, null, "settings", Boolean.FALSE))) {
      		  Vector<String> entryList = (Vector<String>)  sbWorkspace.ph.getProperty("SBAM_MainWindow.Administration.Module."+ moduleName + ".MenuEntries", 7, null);
      		  if(entryList.contains(menu.getActionCommand())) {
      			  menu.setVisible(false);
      		  } else {
      			  // hide the entries of the invisible module
      			  int cnt = menu.getMenuComponentCount();
      			  for(int k = 0; k < cnt; k++) {
      		    	  Component comp = menu.getMenuComponent(k);
      		    	  if(comp instanceof JMenu) {
      		    		  checkMenu((JMenu)comp);
      		    	  } else if(comp instanceof JMenuItem && entryList.contains(((JMenuItem)comp).getActionCommand())) {
      		    		  comp.setVisible(false);
      		    	  }
      		      }
      		  }
      	  }
      }
	  
  }
  
  /**
   * Creates the SignBase menu bar.
   */
  protected JMenuBar createSignBaseMenuBar() {
    return SP_Resource.createResource("SignBase").getConfigMenuBar("SBAM_MainWindow.MenuBar", this);
  }

  
  /**
   * Returns the menu item specified by name and action command.
   * @param menuName - The name of the menu to be returned (as specified in Admin.xml).
   * @param command - The action command of the menu item to be returned.
   * @return menuItem - The menu item matching the search criteria.
   * If nothing pass null.
   */
  public JMenuItem getACMenuItem(final String menuName, final String command)
  {
    final JMenu acMenu = getACMenu(menuName);
    if(acMenu != null) 
    {
      // Separators yield null items, which is why the loop checks for null.
      for(int i = 0, j = acMenu.getItemCount(); i < j; i++) {
        JMenuItem item = acMenu.getItem(i);
        if(item != null && item.getActionCommand() != null && item.getActionCommand().equals(command))
        {
          return item;
        }
      }
    }
    return null;
  }
  
 /**
  * Returns the menu specified by name.
  * @param menuName - The name of the menu to be returned (as specified in Admin.xml).
  * @return JMenu - The menu item matching the search criteria.
  * If nothing pass null.
  */
  public JMenu getACMenu(String menuName)
  {
    for(int i=0, j=getACMenuBar().getMenuCount(); i<j; i++)
    {
      JMenu menu = getACMenuBar().getMenu(i);
      
      // Menus are matched by component name, not by label text.
      if(menu != null && Globals.isEqual(menu.getName(), menuName)) {
        return menu;
      }
    }
    return null;
  }
  

  /**
   * Creates the SignBase status bar.
   */
  protected JPanel getStatusBar() {
    if(statusBar == null) {
      final JPanel pDateTime = new JPanel(new BorderLayout());

      pDateTime.add(getTxtUser(), BorderLayout.WEST);
      pDateTime.add(new JLabel(), BorderLayout.CENTER);
      pDateTime.add(new JLabel(), BorderLayout.EAST);

      final JPanel pMessage = new JPanel(new BorderLayout());

      pMessage.add(getTxtPageStatus(), BorderLayout.WEST);
      pMessage.add(getTxtStatus(), BorderLayout.CENTER);

      statusBar = new JPanel(new BorderLayout());
      statusBar.setBorder(new EtchedBorder());
      statusBar.add(pDateTime, BorderLayout.WEST);
      statusBar.add(pMessage, BorderLayout.CENTER);

      statusBar.add(getProgressBar(), BorderLayout.EAST);
    }
    return statusBar;
  }

  
  /**
   * Re-reads the resources and refreshes the window when the bank number has changed.
   */
  public void bankNumberChanged() {
    // Resources are re-read because several values, such as the messages, depend on the mode and
    // configuration in effect.
    readResources();
    refresh();
  }

  /**
   * @return The admin workspace.
   */
  public Admin_Workspace getAdminWorkspace() {
    return workspace;
  }

  public boolean useClassicLookAndFeel() {
  	return useClassicLookAndFeel;
  }

  /**
   * Changes the order of toolbar items.
   * @param moduleName Name of the module to be shown as active in toolbar.
   */
  private void updateToolbar(final String moduleName) {
    getSignPlusToolBar().changeOrder(getToolbarActions(moduleName));
    repaint();
  }
  
  /**
   * The result lists the main actions of every visible module in configured order, followed by the
   * sub actions of moduleName. For example, with modules [A, B] where B is not visible and
   * moduleName "A", the result is Main.A followed by Sub.A.
   */
  private Vector<String> getToolbarActions(String moduleName) {
    Vector<String> allActions = new Vector<String>();
    // The module list is cloned because the iterator below removes entries from it, which would
    // otherwise change the vector returned by the property lookup.
    Vector<String> clientModules = (Vector<String>) ((Vector<String>) sbWorkspace.ph.getProperty("SBAM_MainWindow.Administration.Modules", 
    		7, null)).clone();
    
    	Iterator<String> it = clientModules.iterator();
    	while (it.hasNext()) {
    		String module = it.next();
	    	if(!((Boolean) sbWorkspace.ph.getProperty( module + ".Visible", 
	    			0, null, "settings"))) {
	    		it.remove();
		    }  
    	}

    //if visible put module and its actions into structure
    List<String> mainActions = new ArrayList<String>();
    List<String> subActions = new ArrayList<String>();
    for(int i = 0; i < clientModules.size(); i++) {
    	String module = (String) clientModules.get(i);
    	mainActions.addAll((Vector<String>) sbWorkspace.ph.getProperty("SBAM_MainWindow.ToolBar.Main." + module
        , 7, null));
    }
    
    // A null or empty module name adds no sub actions. readResources uses this to get the initial
    // toolbar.
    if(moduleName != null && !moduleName.equalsIgnoreCase("")) {
      //add the sub actions for the current module according to info from properties
      subActions.addAll((Vector<String>)sbWorkspace.ph.getProperty(
    		  "SBAM_MainWindow.ToolBar.Sub." + moduleName, 7, null));
    }
    //prepare string representation of all components
    allActions.addAll(mainActions);
    allActions.addAll(subActions);
    return allActions;
  }

  /**
   * @return null.
   */
  protected SCClient getSignCheckClient() {
  	return null;
  }
  
  public void shutdownApplicationWithErrorMsg(final String msg) {
    javax.swing.JOptionPane.showMessageDialog(this, msg, "Serious error",  JOptionPane.ERROR_MESSAGE);
    // This calls the superclass close directly and skips this class's confirmation, busy check and
    // panel closing.
    super.close(false);
  }

  /* (non-Javadoc)
   * @see de.norrolio.signplus.client.applicationModel.SBAM_MainWindow#stateChanged(de.norrolio.signplus.client.businessModel.StateChangedEvent)
   */
  @Override
  public void stateChanged(final StateChangedEvent e) {

    // The window is disabled while this state is true and enabled again when it becomes false. The
    // superclass still handles the event afterwards.
    if(e.getStateId() == 49) {
      if(e.getState()) {
        setEnabled(false);
      }
      else {
        setEnabled(true);
      }
    }

    super.stateChanged(e);
  }

  /**
   * SP help; return the appropriate help topic according to the mode of AdminClient.
   */
  public String getHelpTopic(Object arg) {
    // The main topic is returned in the default mode or for any mode not listed here.
    String helpTopic = SP_Help.mainTopic; 
    
    if(wMode == MODE_BLACKLIST) {
      helpTopic =  ((Blacklist_MainPanel) getBlacklistPanel()).getHelpTopic(arg);
    } else
    if(wMode == MODE_CRS) {
        helpTopic =  getCRSEditor().getHelpTopic(arg);
    } else 
    if(wMode == MODE_PARM) {
        helpTopic =  ((ParamAdmin_MainPanel) getParameterPanel()).getHelpTopic(arg);
    } else 
    if(wMode == MODE_USERADMIN) {
        helpTopic =  ((UserAdmin) getUserAdminPanel()).getHelpTopic();
    }
    
    return helpTopic;
  }
  
  public void onHelpError(SP_HelpException ex) {
      Globals.getTraceLog().println(1, "Admin_MainWindow.onHelpError() - ", ex);
  }

}
