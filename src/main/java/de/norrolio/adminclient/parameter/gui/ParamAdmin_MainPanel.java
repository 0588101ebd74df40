package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.utils.MsgBox;

import java.awt.CardLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Card panel that switches between the topography view and the file management view. Only one of
 * them is shown at a time.
 */
@SuppressWarnings("serial")
public class ParamAdmin_MainPanel extends JPanel {
	
	/** Index for the topography panel */
	public static final int PANEL_TOPOGRAPHY = 0;
	
	/** Index for the file management panel */
	public static final int PANEL_FILE_MANAGEMENT = 1;
    
    /** Index of the panel shown by default */
    public static final int PANEL_DEFAULT = 1;
    
    /** Names for the contained panels. Indexed by PANEL_ */
	public String panelTypes[] = { "PANEL_TOPOGRAPHY", "PANEL_FILE_MANAGEMENT" };
    /** Pointer to the main window */
	protected Admin_MainWindow adminMainWindow = null;
	
	/** Layout for switching between panels */
	private CardLayout layout;
    
	/** Panel for the file management. */
	private ParamAdmin_FileManagementPanel fileManagementPanel = null;
	
	/** Panel for definition of the top-graphy table address mapping item properties. */
	private ParamAdmin_TopographyPanel topographyPanel = null;
	
	/** Index of the currently selected panel */
	private int selectedPanel = PANEL_DEFAULT;
	
	/** logging cabability */
	private XjLog logger = XjLog.getLogger(ParamAdmin_MainPanel.class);
	
    /**
     * Instantiate ParamAdmin_MainPanel object.
     * Initialize the main panel.
     */
    public ParamAdmin_MainPanel(Admin_MainWindow adminMainWindow) {
    	super();
  
    	this.adminMainWindow = adminMainWindow;
    	
        layout = new CardLayout();
        setLayout(layout);
        
        // define all card layout panels
        this.add(getTopographyPanel(), panelTypes[PANEL_TOPOGRAPHY]);
        // Both cards must be added before display() is called, because layout.show looks them up
        // by these names.
        this.add(getFileManagementPanel(), panelTypes[PANEL_FILE_MANAGEMENT]);
        
        display(selectedPanel);
    }
    
    /**
	 * Calls the refresh method of the visible sub-panel, in case it's the FileManagementTab.
	 */
	public void refresh() {
		switch (selectedPanel) {
		case PANEL_TOPOGRAPHY: break;
		// Only the file management panel has a refresh. The topography panel is refreshed through
		// initialize() in display().
		case PANEL_FILE_MANAGEMENT: getFileManagementPanel().refreshTab(); break;
		default: 
		}
	}
	
    /***
     * This method is used to display a specific panel
     */
    public void display(int panelType) {
        // An index outside the panelTypes range falls back to the default panel instead of
        // throwing an exception.
        if (panelType >= 0 && panelType < panelTypes.length) {
        	selectedPanel = panelType;
        }
        else {
        	selectedPanel = PANEL_DEFAULT;
        }
        
        switch (selectedPanel) {
        case PANEL_TOPOGRAPHY:   {
        	try {
        		this.getTopographyPanel().initialize();
        	}
        	catch (ServerException e) {
        		// A server failure is logged, and the topography card is shown anyway.
        		logger.error("", e);
        	} catch (NoDataException e) {
        		logger.info("No data found for the Topography Panel");
			}
        	break;
        }
        case PANEL_FILE_MANAGEMENT: {
        	// Loads the file management data every time this card is displayed. refresh() then
        	// calls refreshTab() on it again.
        	this.getFileManagementPanel().doLoadAll(false);
        	break;
        }
        };
        
		// show selected panel
		layout.show(this, panelTypes[selectedPanel]);
		
		refresh();
    }
    
    /**
     * Returns the selected address map item(s) of the file management panel.
     * @see ParamAdmin_FileManagementPanel#getSelectedAddressMapItems()
     * @return List of selected address map items.
     */
	public List<AddressMapItem> getSelectedAddressMapItems() {
		return getFileManagementPanel().getSelectedAddressMapItems();
	}
    
    /**
     * Returns the unique display title, used in message boxes and when this panel is main.
     * @return title, not null.
     */
    public String getDisplayTitle() {
        PropertyHandler ph = this.adminMainWindow.getWorkspace().ph;
		// A null section is passed, so the key is looked up without this class's section.
		return ph.getProperty("ParamAdmin.Title", null);
    }
    
    /**
     * Checks whether close is allowed.
     * @return true if close is allowed.
     */
	public boolean close(boolean ignoreDirtyData) {
		// Closing is allowed without asking when the caller passes ignoreDirtyData. Otherwise the
		// user is asked only if the configuration workspace is dirty.
		return ignoreDirtyData || ignoreDirtyData();
	}
    
    /**
     * Checks whether dirty data should be ignored.
     * @return true if dirty data is to be ignored (or should not exist).
     */
    public boolean ignoreDirtyData() {
    	boolean result = true;
		if (this.adminMainWindow.getConfigurationWorkspace().isDirty()) {
	        PropertyHandler ph = this.adminMainWindow.getWorkspace().ph;
	        int answer = MsgBox.showConfirmDialog(null, ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"), JOptionPane.OK_CANCEL_OPTION);
	        // Any answer other than OK, including closing the dialog, keeps the dirty data and
	        // blocks the close.
	        if (answer != JOptionPane.OK_OPTION) {
	        	result = false;
	        }
		}
        return result;
    }
	
    /**
     * Returns the help topic for this panel.
     *
     * @param scope The help scope.
     * @return The help topic according to the current content.
     */
	public String getHelpTopic(Object scope) {
		// Reads the property handler from sbWorkspace, whereas the other methods use
		// getWorkspace().
		PropertyHandler ph = this.adminMainWindow.sbWorkspace.ph;
		return ph.getProperty("ParamAdmin.Help.Topic", null);
	}
	
	private ParamAdmin_TopographyPanel getTopographyPanel() {
		if (this.topographyPanel == null) {
			this.topographyPanel = new ParamAdmin_TopographyPanel();
		}
		return this.topographyPanel;
	}
	
	private ParamAdmin_FileManagementPanel getFileManagementPanel() {
		if (this.fileManagementPanel == null) {
			this.fileManagementPanel = new ParamAdmin_FileManagementPanel();
			// The panel is registered for both the configuration-available and
			// configuration-not-available events. Because of the lazy check above, this
			// registration happens only once per main panel.
			EventHandler.getInstance().addEventListener(EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue(), this.fileManagementPanel, false);
			EventHandler.getInstance().addEventListener(EAdmin_EventId.PARAM_CONFIG_NOT_AVAILABLE.intValue(), this.fileManagementPanel, false);
		}
		return this.fileManagementPanel;
	}
	
}
