/*
 * Lets an administrator view, create, copy, edit and delete address mappings, then send all
 * collected changes to the server in one step. refresh() loads the configuration elements, the CRS
 * elements when visible, and all address maps. It hides entries that are not visible and rebuilds
 * the combobox models, which the list and details panels reach through public fields. updateData()
 * records edits only locally: it flags items as changed or moves them to the deleted list, and it
 * sets the dirty flag. updateModel() later sends the deletions first and then every changed item.
 * The dirty flag decides whether Apply and Reset are enabled, and Reset reloads everything from
 * the server, so pending edits are dropped.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.adminclient.utils.AdminUtils;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.DatabaseException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.NoRightException;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

/**
 * Panel for maintaining the extended address mappings
 */
@SuppressWarnings("serial")
public class ExtendedMappingPanel extends ParameterMaintenancePanel {
	private JPanel dataPanel = null;
	private JPanel buttonPanel = null;
	private ExtendedMapListPanel mapListPanel = null;
	private ExtendedMapDetailsPanel detailsPanel = null;
	/**
	 * Created once in the constructor and used to fetch the address maps and the CRS application
	 * names.
	 */
	private Admin_ServerInterface	  serverInterface = null;

	protected SB_Workspace 	   workspace			= null;
	
	//cache for combobox values
	public Vector<String> servers = null;
	public Vector<String> types = null;
	public Vector<String> instances = null;
	/**
	 * Sorted names of the visible configuration elements plus any CRS elements. It is rebuilt on
	 * every refresh and copied into both the common and the private models.
	 */
	public Vector<String> elementNames = null;
	
	//combobox models
	public DefaultComboBoxModel<String> cbModelServer = null;
	public DefaultComboBoxModel<String> cbModelType = null;
	public DefaultComboBoxModel<String> cbModelInstance = null;
	/**
	 * The common and private models both start with EMPTY_SELECTION, followed by the sorted
	 * element names, so the empty choice is their first entry.
	 */
	public DefaultComboBoxModel<String> cbModelPrivate = null;
	public DefaultComboBoxModel<String> cbModelCommon = null;
	/**
	 * Active elements whose keys are read as element names. When CRS is visible and loaded, CRS
	 * elements are merged into the same table.
	 */
	public Hashtable configurationElements = null;
	
	/**
	 * Set while refresh() or a deletion rebuilds the models and the list, and cleared afterwards;
	 * it is public, so other components can read it.
	 */
	public boolean working = false;

	public final static String EMPTY_SELECTION = "";	// NOPMD
	public final static String FILE_SUFFIX = ".ini";	// NOPMD
	/**
	 * First entry of the server, type and instance lists. It is sorted with the rest, and as code
	 * 42 it comes before digits and letters.
	 */
	public final static String CB_ENTRY_ALL = "*";		// NOPMD

	/**
	 * Items shown in the list. Each one is either created here or wrapped from server data by
	 * getAllAddressMaps().
	 */
	public ArrayList<ExtendedAddressMapItem> addressMapItems = null;
	/**
	 * Items removed in this session that still need a server delete, each with action 'D'.
	 * updateModel() sends them and then clears the list.
	 */
	public ArrayList<ExtendedAddressMapItem> deletedAddressMapItems = null;

	//filtered out address map items due to 'hidden elements' mechanism 
	private ArrayList<ExtendedAddressMapItem> hiddenAddressMapItems = null;
	
	/**
	 * Item last chosen in the list; Copy, Edit and Remove act on it. refresh() uses its id to
	 * select the same mapping again after reloading.
	 */
	public ExtendedAddressMapItem selectedItem = null;

	public ExtendedMapWizard mapWizard = null;
	
	private JButton btnNew = null;
	private JButton btnEdit = null;
	private JButton btnCopy = null;
	private JButton btnRemove = null;
	private JButton btnApply = null;
	private JButton btnReset = null;
	
	/**
	 * Cleared by refresh() and updateModel(); updateVisualComponents() enables Apply and Reset
	 * only while it is true.
	 */
	private boolean dirty = false;		//set to true if a change has been made

	
	private JButton btnHelp = null;

	/**
	 * The lists and combobox models are created before initialize(), which builds the child panels
	 * and hands each of them this panel.
	 */
	public ExtendedMappingPanel(ConfigurationWorkspace cws, ParameterMaintenance pm, Admin_Workspace workspace) {
		super(cws, pm);
		this.workspace = workspace;
		serverInterface = new Admin_ServerInterface(workspace);

		deletedAddressMapItems = new ArrayList<>();
		hiddenAddressMapItems = new ArrayList<>();

		cbModelServer = new DefaultComboBoxModel<>();
		cbModelType = new DefaultComboBoxModel<>();
		cbModelInstance = new DefaultComboBoxModel<>();
		cbModelCommon = new DefaultComboBoxModel<>();
		cbModelPrivate = new DefaultComboBoxModel<>();
		
		// initialize() runs before addActionListeners(), so the buttons already exist when
		// listeners are attached.
		this.initialize();
		addActionListeners();
	}
	
	/**
	 * This method initializes this GridBagLayout
	 */
	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		this.setLayout(gridBagLayout);
		// Full weights with fill BOTH let the single data panel take all the space this panel
		// receives.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gridBagLayout.setConstraints(getDataPanel(), gbc);
		this.add(getDataPanel());
	}
	
	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return JPanel	
	 */
	public JPanel getButtonPanel() {
		// Built once in this order, and later calls return the same panel and buttons.
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
			buttonPanel.add(getBtnNew());
			buttonPanel.add(getBtnEdit());
			buttonPanel.add(getBtnCopy());
			buttonPanel.add(getBtnRemove());
			buttonPanel.add(getBtnApply());
			buttonPanel.add(getBtnReset());
		}
		return buttonPanel;
	}

	/**
	 * This method initializes btnApply	
	 * 	
	 * @return JButton	
	 */
	
	public JButton getBtnApply() {
		// Created lazily and then reused; actionPerformed compares the event source against this
		// same instance.
		if (btnApply == null) {
			btnApply = new JButton((String) workspace.ph.getProperty("ExtendedMappingPanel.BtnApply.Label", null),
								   (ImageIcon) workspace.ph.getProperty("ExtendedMappingPanel.BtnApply.Icon", 11, null));
		}
		return btnApply;
	}

	/**
	 * This method initializes btnReset	
	 * 	
	 * @return JButton	
	 */
	public JButton getBtnReset() {
		if (btnReset == null) {
			btnReset = new JButton((String) workspace.ph.getProperty("ExtendedMappingPanel.BtnReset.Label", null),
								   (ImageIcon) workspace.ph.getProperty("ExtendedMappingPanel.BtnReset.Icon", 11, null));
		}
		return btnReset;
	}
	
	/**
	 * This method initializes btnNew	
	 * 	
	 * @return JButton	
	 */
	public JButton getBtnNew() {
		if (btnNew == null) {
			btnNew = new JButton((String) workspace.ph.getProperty("ExtendedMappingPanel.BtnNew.Label", null),
								 (ImageIcon) workspace.ph.getProperty("ExtendedMappingPanel.BtnNew.Icon", 11, null));
		}
		return btnNew;
	}
	
	/**
	 * This method initializes btnEdit	
	 * 	
	 * @return JButton	
	 */
	public JButton getBtnEdit() {
		if (btnEdit == null) {
			btnEdit = new JButton((String) workspace.ph.getProperty("ExtendedMappingPanel.BtnEdit.Label", null),
								  (ImageIcon) workspace.ph.getProperty("ExtendedMappingPanel.BtnEdit.Icon", 11, null));
		}
		return btnEdit;
	}

	/**
	 * This method initializes btnCopy	
	 * 	
	 * @return JButton	
	 */
	public JButton getBtnCopy() {
		if (btnCopy == null) {
			btnCopy = new JButton((String) workspace.ph.getProperty("ExtendedMappingPanel.BtnCopy.Label", null),
								  (ImageIcon) workspace.ph.getProperty("ExtendedMappingPanel.BtnCopy.Icon", 11, null));
		}
		return btnCopy;
	}

	/**
	 * This method initializes btnRemove	
	 * 	
	 * @return JButton	
	 */
	public JButton getBtnRemove() {
		if (btnRemove == null) {
			btnRemove = new JButton((String) workspace.ph.getProperty("ExtendedMappingPanel.BtnRemove.Label", null),
								  	(ImageIcon) workspace.ph.getProperty("ExtendedMappingPanel.BtnRemove.Icon", 11, null));
		}
		return btnRemove;
	}

	@Override
	public void refresh(boolean regenerate) {
		// The regenerate flag is ignored, and both variants reload everything.
		refresh();
	}

	@Override
	public void refresh() {
		int rowCount = 0;
		
		// The wait cursor is restored in the finally block, even when loading fails.
		pm.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dirty = false;
		
	    working = true;
		
	    // Both element models are emptied here and refilled after all loading is done.
	    this.cbModelCommon.removeAllElements();
	    this.cbModelPrivate.removeAllElements();
	    
	    // Pending deletions and the hidden items from the last load are dropped, because the
	    // server state is read again.
	    deletedAddressMapItems.clear();
	    hiddenAddressMapItems.clear();
	    
	    try {
		    cws.resetActiveItems();
		    
			//Load active configurations (Common Elements)
		    try {
		    	// A NoDataException counts as an empty table rather than an error; any other
		    	// exception reaches the outer catch and aborts the refresh.
		    	configurationElements = cws.getActiveElements();
			}
			catch( SP_Exception spe) {
				if( !( spe instanceof NoDataException)) {
					throw spe;
				}
				configurationElements = new Hashtable<>();
			}

		    Enumeration<?> eNum = configurationElements.keys();
			
			elementNames = new Vector<>();						
			while( eNum.hasMoreElements()) {
				String curElement = (String)eNum.nextElement();

				// Elements that fail the visibility check are left out of the combobox names, and
				// only a trace entry records them.
				if(pm.isElementVisible(curElement)) {
					elementNames.add(curElement);
				}
				else {
					Globals.getTraceLog().println(4, "ExtendedMappingPanel.refresh() - match in 'hidden elements list' - filtered out config element for display: ConfigElementID=" + curElement);
				}  
			}

			// CRS
			// load active CRSConfigurations 

			if(pm.isCRSVisible()) {
				try {
				    // CRS elements join the same table, and their names are added without the
				    // visibility check that common elements get.
				    Hashtable<?, ?> crsElements = cws.getActiveCRSElements();

					pm.setCRSLicence(true);
					
					configurationElements.putAll(crsElements);
					
					//get all service identifiers of the CRSConfigurationItems
					Enumeration<?> crsEElements;
					for(crsEElements = crsElements.keys(); crsEElements.hasMoreElements(); ) {
						String curElement = (String)crsEElements.nextElement();
						elementNames.add(curElement);
					}

				} 
				catch( SP_Exception spe) {
					// NoRightException or database error 109 marks the CRS licence as absent, and
					// NoDataException marks it present with nothing loaded. Any other exception is
					// rethrown to the outer catch.
					if( spe instanceof NoRightException) {
						pm.setCRSLicence(false);
					}
					else
						if( spe instanceof NoDataException) {
							pm.setCRSLicence(true);
					}
					else
						if( spe instanceof DatabaseException) {
							DatabaseException  dbe = ( DatabaseException ) spe;
							if( dbe.getErrorNo() == 109) {
								pm.setCRSLicence(false);
							}
							else {
								throw dbe;
							}
						}
						else {
							throw spe;
						}
				}
			}

			// get the address mapping items.
			try {
				addressMapItems = getAllAddressMaps();
			    ArrayList<String> crsAppList = new ArrayList<>();
			    
				// load the CRS application names
			    try {
			    	// CRS application names are used below to tell CRS maps from other maps. The
			    	// same exception rules as above apply, and on a handled exception the list
			    	// stays empty.
			    	crsAppList = AdminUtils.getAllElementNames(serverInterface.getAllElementNames(4));
				} 
				catch( SP_Exception spe) {
					if( spe instanceof NoRightException) {
						pm.setCRSLicence(false);
					}
					else
						if( spe instanceof NoDataException) {
							pm.setCRSLicence(true);
					}
					else
						if( spe instanceof DatabaseException) {
							DatabaseException  dbe = ( DatabaseException ) spe;
							if( dbe.getErrorNo() == 109) {
								pm.setCRSLicence(false);
							}
							else {
								throw dbe;
							}
						}
						else {
							throw spe;
						}
				}

				// filter out CRS address maps (if CRS is not visible) and hidden address maps
			    for(Iterator<?> iterator = addressMapItems.iterator(); iterator.hasNext(); ) {
					ExtendedAddressMapItem addressMapItem = (ExtendedAddressMapItem)iterator.next();

					if( AdminUtils.isCrsAddressMapItem( addressMapItem, crsAppList)) {
						// is CRS
						if( pm.isCRSVisible()) { 
							// CRS maps stay in the list and are flagged while CRS is visible;
							// otherwise they are hidden, like maps whose element is not visible.
							addressMapItem.setIsCRSMap(true);
							continue;
						} 
						else {
							iterator.remove();
							hiddenAddressMapItems.add(addressMapItem);
						}
					}
					else {
						if(!pm.isElementVisible(addressMapItem.id)) {
							iterator.remove();
							hiddenAddressMapItems.add(addressMapItem);
							Globals.getTraceLog().println(4, "ExtendedMappingPanel.refresh() - match in 'hidden elements list' - filtered out address map for display: AddressMapID=" + addressMapItem.id);
						}
					}
				}
			}
			catch( SP_Exception spe) {
				// Only a NoDataException, whether from loading the maps or from the filtering,
				// ends here with an empty list; other exceptions reach the outer catch.
				if( !( spe instanceof NoDataException)) {
					throw spe;
				}
				addressMapItems = new ArrayList<>();
			}

 
		    // and fill the rest of the targetcombo entries with the active ones in the configFileTable
		    this.cbModelCommon.addElement(EMPTY_SELECTION);
		    // The empty entry is added before the names are sorted and appended, so it stays at
		    // index 0 of both models.
		    this.cbModelPrivate.addElement(EMPTY_SELECTION);
		
			Collections.sort( elementNames);
		    rowCount = elementNames.size();
		    for (int i = 0; i < rowCount; i++) {   	
		    	this.cbModelCommon.addElement(elementNames.get(i));
		    	this.cbModelPrivate.addElement(elementNames.get(i));
		    }
		    
		    // refreshData() needs addressMapItems to be final, because it adds each item's server,
		    // type and instance values to the comboboxes.
		    refreshData();	// refresh comboboxes
		    getDetailsPanel().setEnabled(false);
		    // Cleared before the selection below, which runs only after every model and the list
		    // hold the new data.
		    working = false;
		    
		    // Matching is by id, ignoring case, because the reloaded items are new objects. With
		    // several matches the last one stays selected, and with none nothing is selected here.
		    if (selectedItem != null){
		    	for (int i = 0; i < addressMapItems.size(); i++){
		    		ExtendedAddressMapItem currentItem = (ExtendedAddressMapItem) addressMapItems.get(i);
		    		if (selectedItem.id.equalsIgnoreCase(currentItem.id) == true){
		    			getMapListPanel().getMapList().setSelectedValue(currentItem, true);
		    		}    		
		    	}
		    } else {
				// Without a previous selection the first item is selected. With no items, the
				// buttons and the details panel are updated directly instead.
				if (addressMapItems.size() > 0) {
					getMapListPanel().getMapList().setSelectedIndex(0);
				}
				else {
					updateVisualComponents();
					getDetailsPanel().updateVisualComponents();
				}
		    }	    		    
	    }
	    catch ( SP_Exception spe )	{
			// Any failure shows its message, disables all maintenance buttons and the wizard
			// checkbox, and leaves an empty item list.
			JOptionPane.showMessageDialog(this, spe.getMessage(), pm.frame.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE );

			getBtnApply().setEnabled(false);
			getBtnReset().setEnabled(false);
			getBtnEdit().setEnabled(false);
			getBtnCopy().setEnabled(false);
			getBtnNew().setEnabled(false);
			getBtnRemove().setEnabled(false);
			getMapListPanel().getCheckBoxUseWizard().setEnabled(false);						

			addressMapItems = new ArrayList<>();	      
	    }
	    finally {
	    	pm.frame.setCursor(Cursor.getDefaultCursor());
	    }
		
	}

	private void refreshData() {
		// Each of the three lists gets '*', then the configured entries cut to the configured
		// maximum length and de-duplicated, then the values used by the current items. Each list
		// is then sorted and copied into its model. Example: with a maximum of 8,
		// 'server-alpha-01' becomes 'server-a', and a later entry that cuts to the same text is
		// skipped.
		servers = new Vector<>();
	    types = new Vector<>();
	    instances = new Vector<>();
	    String curString;

		this.cbModelServer.removeAllElements();
		this.cbModelType.removeAllElements();
		this.cbModelInstance.removeAllElements();
		
		servers.add(CB_ENTRY_ALL);

		// add available server entries from configfile to servers
		Vector<?> serverEntries = (Vector<?>) this.workspace.ph.getProperty("ParamAdmin.Server.Entries", 7, null);
		int maxSize = ((Integer) workspace.ph.getProperty("ExtendedMappingPanel.Server.Size", 5, null)).intValue();
		for (int i = 0; i < serverEntries.size(); i++){
			curString = (String) serverEntries.get(i);
			
			if (curString.length() > maxSize){
				Globals.getTraceLog().println(2, "ExtendedMappingPanel.refreshData() - the name of the server entry " + curString + " exceeds the maximum length of " + maxSize + " and will be cut to " + curString.substring(0,maxSize));
				curString = curString.substring(0,maxSize);
			}
			if (servers.contains(curString) == false){
				servers.add(curString);
			}
		}
		types.add(CB_ENTRY_ALL);

		// add available type entries from configfile to types
		Vector<?> typeEntries = (Vector<?>) this.workspace.ph.getProperty("ParamAdmin.Type.Entries", 7, null);
		int maxSize2 = ((Integer) workspace.ph.getProperty("ExtendedMappingPanel.Type.Size", 5, null)).intValue();
		for (int i = 0; i < typeEntries.size(); i++){
			curString = (String) typeEntries.get(i);
			
			if (curString.length() > maxSize2){
				Globals.getTraceLog().println(2, "ExtendedMappingPanel.refreshData() - the name of the type entry " + curString + " exceeds the maximum length of " + maxSize2 + " and will be cut to " + curString.substring(0,maxSize2));
				curString = curString.substring(0,maxSize2);
			}
			if (types.contains(curString) == false){
				types.add(curString);
			}
		}
		instances.add(CB_ENTRY_ALL);

		// add available instance entries from configfile to instances
		Vector<?> instanceEntries = (Vector<?>) this.workspace.ph.getProperty("ParamAdmin.Instance.Entries", 7, null);
		int maxSize3 = ((Integer) workspace.ph.getProperty("ExtendedMappingPanel.Instance.Size", 5, null)).intValue();
		for (int i = 0; i < instanceEntries.size(); i++){
			curString = (String) instanceEntries.get(i);
			
			if (curString.length() > maxSize3){
				Globals.getTraceLog().println(2, "ExtendedMappingPanel.refreshData() - the name of the instance entry " + curString + " exceeds the maximum length of " + maxSize3 + " and will be cut to " + curString.substring(0,maxSize3));
				curString = curString.substring(0,maxSize3);
			}
			if (instances.contains(curString) == false){
				instances.add(curString);
			}
		}

		// add available entries from addressMappingTable to servers, types, instances 	
		AddressMapItem curItem;

		// Values taken from items are added uncut, so an item's machine, component and instance
		// always appear in their comboboxes, even when longer than the limit.
		for(int i = 0; i < addressMapItems.size(); i++) {			 
			curItem = (AddressMapItem) addressMapItems.get(i);

			if (servers.contains(curItem.machine) == false){
				servers.add(curItem.machine);
			}
			if (types.contains(curItem.component) == false){
				types.add(curItem.component);
			}
			if (instances.contains(curItem.instance) == false){
				instances.add(curItem.instance);
			}			
		}
		
		Collections.sort(servers);
		for (int i = 0; i < servers.size(); i++){
		    this.cbModelServer.addElement(servers.get(i));
		}
		
		Collections.sort(types);
		for (int i = 0; i < types.size(); i++){
		    this.cbModelType.addElement(types.get(i));
		}
		
		Collections.sort(instances);
		for (int i = 0; i < instances.size(); i++){
		    this.cbModelInstance.addElement(instances.get(i));
		}

		// The list is given the current items, and the details are cleared because no item is
		// selected after the rebuild.
		getMapListPanel().setData(addressMapItems);
		getDetailsPanel().clearData();
		updateVisualComponents();
	}	
	
	private JPanel getDataPanel() {
		if (dataPanel == null) {
			dataPanel = new JPanel();
			dataPanel.setLayout(new BorderLayout(0, 5));
			// Map list on the left and details on the right in equal halves, with the buttons
			// below.
			JPanel mapPanel = new JPanel(new GridLayout(1, 2));

			mapPanel.add(getMapListPanel());
			mapPanel.add(getDetailsPanel());
			dataPanel.add(mapPanel, BorderLayout.CENTER);
			dataPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return dataPanel;
	}
	
	private ExtendedMapListPanel getMapListPanel() {
		if (mapListPanel == null) {
			mapListPanel = new ExtendedMapListPanel(workspace.ph, this);
		}
		return mapListPanel;
	}
	
	public ExtendedMapDetailsPanel getDetailsPanel() {
		if (detailsPanel == null) {
			detailsPanel = new ExtendedMapDetailsPanel(this);
		}
		return detailsPanel;
	}

	/**
	 * Stores the selection for Copy, Edit, Remove and refresh(), and shows the item in the details
	 * panel with the flag set to false.
	 */
	public void itemSelected(ExtendedAddressMapItem selItem) {
		selectedItem =  selItem;
		getDetailsPanel().setData(selItem, false);
	}

	/**
	 * Task 'C' adds a new item, 'D' removes one, and any other code marks the item as modified.
	 * Only local state changes; nothing reaches the server before updateModel(). A create whose id
	 * matches a visible or hidden item, ignoring case, throws before anything changes.
	 */
	public void updateData(ExtendedAddressMapItem item, char task) throws SP_Exception{
		if (task == 'C' && doesIdExist(item.id) == true){
			throw new SP_Exception(1, "SP_Exception.ParamAdmin.Error.InvalidId", 0, new Object[]{item.id});
		}
		
		if (task == 'C'){
			addressMapItems.add(item);
			item.changed = true;
			refreshData();	// refresh comboboxes
			// After the rebuild the new item is selected by its position in the list.
			getMapListPanel().getMapList().setSelectedIndex(addressMapItems.indexOf(item));
		} else if (task == 'D') {
			addressMapItems.remove(item);
			// working is set around the rebuild so that clearing and disabling the details happens
			// while the list is being replaced.
			working = true;
			refreshData();	// refresh comboboxes
			getDetailsPanel().clearData();
			getDetailsPanel().setEnabled(false);
			working = false;
			// After a delete the first remaining item is selected, or the selection is cleared
			// when the list is empty.
			if (addressMapItems.size() > 0){
				getMapListPanel().getMapList().setSelectedIndex(0);
			} else {
				selectedItem = null;
				getMapListPanel().getMapList().clearSelection();
			}
			
			// An item created here and never applied still has action 'C' with changed set, so it
			// is dropped without a server delete. Applied items carry 'M' and are queued. Example:
			// creating 'X1' and removing it before Apply queues nothing, while create, Apply,
			// Remove queues 'X1' with 'D'.
			if (item.action == 'C' && item.changed == true){	// new address map item was created and deleted again without being sent to the server 
			} else {
				item.action = 'D';
				deletedAddressMapItems.add(item);
			}
		} else {
			item.changed = true;
			// show asterisk at changed item and enable Apply and Reset buttons...
			// ...by 'selecting' changed item programatically
			getMapListPanel().valueChanged(new ListSelectionEvent(getMapListPanel().getMapList(),1,1,false));
		}
		// Set for every task, so Apply and Reset become enabled by the call below.
		this.dirty = true;
		updateVisualComponents();
		getMapListPanel().refreshDisplay();

	}	

	/**
	 * Sends the pending work to the server: each queued deletion first, then each changed item
	 * with its own action code. A sent item is unflagged, and a created one switches to 'M', so a
	 * later edit is sent as a modification and a second Apply does not create it again.
	 */
	public void updateModel() throws SP_Exception {
		ExtendedAddressMapItem addressMapItem;
		
		// doesIdExist ignores this list, so a new item may reuse a deleted id. Sending the
		// deletions first puts the delete of the old entry ahead of the create of the new one.
		for (int i = 0; i < deletedAddressMapItems.size(); i++){
			addressMapItem = (ExtendedAddressMapItem) deletedAddressMapItems.get(i);
			
			// items flagged with 'isEmptyIdItem' are sent with an empty String (and not null) as id
			if( addressMapItem.isEmptyIdItem) {
				addressMapItem.id = "";
			} 
			cws.changeConfigurationDataWithErrorFeedback( 'D', addressMapItem);
		}
		deletedAddressMapItems.clear();

		for (int i = 0; i < addressMapItems.size(); i++){
			addressMapItem = (ExtendedAddressMapItem) addressMapItems.get(i);
			
			if (addressMapItem.changed){
				cws.changeConfigurationDataWithErrorFeedback( addressMapItem.action, addressMapItem);
				addressMapItem.changed = false;
				if (addressMapItem.action == 'C'){
					addressMapItem.action = 'M';
				}
			}
		}

		// Reached only when every server call returned normally; an exception propagates to the
		// caller before this point.
		this.dirty = false;
		
		updateVisualComponents();
		getMapListPanel().refreshDisplay();
	}

	/**
	 * Searches visible items first, then hidden ones, ignoring case; queued deletions are not
	 * searched. Example: with 'Map1' hidden, 'MAP1' counts as existing.
	 */
	private boolean doesIdExist(String id) {
		boolean idExists = false;
		
		for (int i = 0; i < addressMapItems.size(); i++){
			if (((AddressMapItem) addressMapItems.get(i)).id.equalsIgnoreCase(id)){
				idExists = true;
				break;
			}
		}
		
		// check for ID's in hidden elements.
		if( !idExists) {
			for (int i = 0; i < hiddenAddressMapItems.size(); i++){
				if (((AddressMapItem) hiddenAddressMapItems.get(i)).id.equalsIgnoreCase(id)){
					idExists = true;
					break;
				}
			}
		}
		
		return idExists;
	}

    private void addActionListeners() {
        // Apply and Reset send their events to actionPerformed on this panel.
        getBtnApply().addActionListener( this );
		getBtnReset().addActionListener(this);
    }

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Each branch is chosen by comparing the source to a button getter, which returns the same
		// instance on every call.
		if (evt.getSource() == getBtnNew()) {			
			// With the wizard option, the details viewer is disposed and the main window is
			// disabled while the wizard is open. Without it, a blank item with empty common and
			// private elements goes into the details panel with the flag set to true.
			if (getMapListPanel().getCheckBoxUseWizard().isSelected()){
				getDetailsPanel().setEnabled(false);
				getDetailsPanel().disposeViewer();
				Admin_MainWindow.getACInstance().setEnabled(false);
				mapWizard = ExtendedMapWizard.open(this);
			} else {
				ExtendedAddressMapItem newItem = new ExtendedAddressMapItem();
				newItem.commonElement = ExtendedMappingPanel.EMPTY_SELECTION;
				newItem.privateElement = ExtendedMappingPanel.EMPTY_SELECTION;
				getDetailsPanel().setData(newItem, true);
				// Each combobox selects its first entry after sorting, when it has any entries.
				if (this.cbModelServer.getSize() != 0){
					getDetailsPanel().getCbServer().setSelectedIndex(0);
				}
				if (this.cbModelType.getSize() != 0){
					getDetailsPanel().getCbType().setSelectedIndex(0);
				}
				if (this.cbModelInstance.getSize() != 0){
					getDetailsPanel().getCbInstance().setSelectedIndex(0);
				}
				getDetailsPanel().setEnabled(true);
			}	
		} else if (evt.getSource() == getBtnRemove()) {								
			// A result of 0 is YES_OPTION; only then is the selected item removed locally through
			// updateData with 'D'.
			if (JOptionPane.showConfirmDialog(Admin_MainWindow.getACInstance(), MessageFormat.format((String) workspace.ph.getProperty("ExtendedMappingPanel.Message.Item.Delete", null), new String[]{selectedItem.id}), pm.frame.checkProductName("SignPlus"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == 0) {
				try{
					updateData(selectedItem, 'D');
				}catch(SP_Exception e){
					JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), e.getMessage());
					Globals.getTraceLog().println(e);
				}
			}
		} else if (evt.getSource() == getBtnCopy()) {
			boolean notEnteredOk = true;
			boolean isDouble = false;
			boolean idIsInvalid = false;
			boolean idIsValid = false;
			String tempid  = null;

			// Prompts until a usable id is entered or the dialog is cancelled, which returns null.
			// The duplicate check runs first and is skipped for an empty entry; isValidId runs
			// second. Once any duplicate has been entered, later prompts show the duplicate
			// message; otherwise a failed check shows the invalid-id message with the configured
			// maximum length.
			while (notEnteredOk){
				if (isDouble){		// user entered a duplicate id, entering a new one is requested
					tempid = (String) JOptionPane.showInputDialog(Admin_MainWindow.getACInstance(), MessageFormat.format((String) workspace.ph.getProperty("ExtendedMappingPanel.Message.Item.Copy.Error", null), new String[]{tempid}), pm.frame.checkProductName("SignPlus"), JOptionPane.PLAIN_MESSAGE, null, null, null);
				} else if (idIsInvalid){	// user entered an invalid id, entering a new id is requested
					tempid = (String) JOptionPane.showInputDialog(Admin_MainWindow.getACInstance(), MessageFormat.format((String) workspace.ph.getProperty("ExtendedMappingPanel.Message.Item.Copy.Error.InvalidId", null), new String[]{workspace.ph.getProperty("ExtendedMappingPanel.Id.Size", 5, null).toString()}), pm.frame.checkProductName("SignPlus"), JOptionPane.PLAIN_MESSAGE, null, null, null);
				} else {				// first request for the id
					tempid = (String) JOptionPane.showInputDialog(Admin_MainWindow.getACInstance(), (String)workspace.ph.getProperty("ExtendedMappingPanel.Message.Item.Copy", null), pm.frame.checkProductName("SignPlus"), JOptionPane.PLAIN_MESSAGE, null, null, null);
				}
				
				if (tempid == null){ // cancelled input field
					notEnteredOk = false;
					idIsValid = false;
				} else if (tempid.equalsIgnoreCase(ExtendedMappingPanel.EMPTY_SELECTION) == false && doesIdExist(tempid) == true) {	// id already exists
					notEnteredOk = true;
					isDouble = true;
				} else if (isValidId(tempid) == false){	// id is empty, too long or contains invalid characters
					notEnteredOk = true;
					idIsInvalid = true;
				} else {	// everything ok
					notEnteredOk = false;
					idIsValid = true;
				}
			}
			
			if (idIsValid){
				// The copy takes machine, component, file, instance and both elements from the
				// selected item, but not oid, type or validity fields. The no-argument constructor
				// gives it action 'C'.
				ExtendedAddressMapItem newItem = new ExtendedAddressMapItem();
				newItem.id = tempid;
				newItem.machine = this.selectedItem.machine;
				newItem.component = this.selectedItem.component;
				newItem.file = this.selectedItem.file;
				newItem.instance = this.selectedItem.instance;
				newItem.commonElement = this.selectedItem.commonElement;
				newItem.privateElement = this.selectedItem.privateElement;
				try{
					updateData(newItem, 'C');
				}catch(SP_Exception e){
					JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), e.getMessage());
					Globals.getTraceLog().println((e.getType()==0)?1:8, e);
				}
			}  
		} else if (evt.getSource() == getBtnEdit()) {	
			// The main window is disabled while the wizard edits the selected item.
			Admin_MainWindow.getACInstance().setEnabled(false);
			getDetailsPanel().disposeViewer();
			mapWizard = ExtendedMapWizard.open(this, selectedItem);
		} else if (evt.getSource() == getBtnApply()) {
			try{
				updateModel();
			}catch(SP_Exception e){
				JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), e.getMessage());
				Globals.getTraceLog().println(e);
			}
		} else if (evt.getSource() == getBtnReset()) {			
			// Reloads from the server, which drops the local changes and the queued deletions.
			refresh();
		}
	}

	/**
	 * An id passes when its length is between 1 and the configured maximum and every character is
	 * printable ASCII, codes 32 to 126. Example: with a maximum of 10, 'MAP_01' passes, 'MAP\t1'
	 * fails on the tab (code 9), and 'Straße' fails on 'ß' (code 223).
	 */
	private boolean isValidId(String toTest){
		boolean validId = true;
		int maxSize = ((Integer) workspace.ph.getProperty("ExtendedMappingPanel.Id.Size", 5, null)).intValue();

		if (toTest == null || toTest.length() < 1 || toTest.length() > maxSize){
			validId = false;
		}

		for (int i = 0; i < toTest.length(); i++){
			char curChar = toTest.charAt(i);
			if (curChar < 32 || curChar >= 127){	// not a printable ASCII character
				validId = false;
			}
		}
		return validId;
	}
		
	private ArrayList<ExtendedAddressMapItem> getAllAddressMaps() throws SP_Exception {
	    ArrayList<ExtendedAddressMapItem> addressMapList = new ArrayList<>();
	    // Each server item is wrapped in an ExtendedAddressMapItem, which copies its fields and
	    // sets action 'M'; the server list itself is not kept.
	    ArrayList<?> addressMapArray = this.serverInterface.getAllAddressMaps();
	    
	    for(int i = 0; i < addressMapArray.size(); i++) {
	        addressMapList.add(new ExtendedAddressMapItem( (AddressMapItem)addressMapArray.get(i)));
	    }
	    
	    return addressMapList;
	}

	private void updateVisualComponents(){
		// Apply and Reset are enabled together only while changes are pending.
		if (dirty){
			getBtnApply().setEnabled(true);
			getBtnReset().setEnabled(true);
		} else {
			getBtnApply().setEnabled(false);
			getBtnReset().setEnabled(false);
		}
	}

	/* (non-Javadoc)
	 * @see de.norrolio.adminclient.parameter.gui.ParameterMaintenancePanel#getUnsavedChanges()
	 */
	@Override
	public int getUnsavedChanges() {
		// Counts the changed visible items plus the queued deletions; hidden items are not
		// counted. Example: five items, two of them changed, and one queued deletion give 3.
		int result = 0;
		for(int i = 0; i < addressMapItems.size(); i++) {
			if( ((ExtendedAddressMapItem) addressMapItems.get(i)).changed) {
				result++;
			}
		}
		result+=deletedAddressMapItems.size();
		return result;
	}

	/**
	 * This method initializes btnHelp	
	 * 	
	 * @return JButton	
	 */
	protected JButton getBtnHelp()
	{
		// Created once and registered with the help topic from getHelpTopic().
		if (btnHelp == null) {
			btnHelp = ButtonFactory.getButton( "Help");
			SP_Help.registerHelp(getHelpTopic(),btnHelp);
		}
		return btnHelp;
	}

	protected String getHelpTopic() {
		return (String) workspace.ph.getProperty("HelpTopic","SimpleParConfigPanel","SignBase");
	}

	/**
	 * The action code is 'C' for an item created here, 'M' for one loaded from or sent to the server, and 'D'
	 * once it is queued for deletion. Both constructors overwrite the initial 'N'.
	 */
	public class ExtendedAddressMapItem extends AddressMapItem{
		/**
		 * Every constructor shown replaces this initial value with 'C' or 'M'.
		 */
		public char action = 'N';
		public boolean isEmptyIdItem = false;	// (special needs regarding CRS API)
		/**
		 * Set by refresh() for maps recognised as CRS while CRS is visible, and false otherwise.
		 */
		private boolean isCRSMap = false;
		
		public ExtendedAddressMapItem(){
			action = 'C';
		}
		
		/**
		 * Copies each listed field of the server item into a new object, so local edits go to this
		 * copy.
		 */
		public ExtendedAddressMapItem(AddressMapItem mapItem){
			this.commonElement = mapItem.commonElement;
			this.component = mapItem.component;
			this.file = mapItem.file;		
			this.id = mapItem.id;
			this.instance = mapItem.instance;
			this.machine = mapItem.machine;
			this.oid = mapItem.oid;
			this.privateElement = mapItem.privateElement;
			this.type = mapItem.type;			
			this.validfrom = mapItem.validfrom;
			this.validto = mapItem. validto;
			
			action = 'M';
		}
		
		@Override
		public String toString(){
			// Puts an asterisk after the id of an item with pending changes, for example 'MAP1 *';
			// updateData() refreshes the list display so the marker shows.
			if (this.changed){
				return this.id + " *";
			} else {
				return this.id;
			}
		}
		
		public boolean isCRSMap( ) {
			return isCRSMap;
		}
		
		public void setIsCRSMap( boolean isCRSMap) {
			this.isCRSMap = isCRSMap;
		}
	}

}
