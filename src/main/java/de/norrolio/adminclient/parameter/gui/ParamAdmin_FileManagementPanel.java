package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttributeSet;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapsFilter;
import de.norrolio.adminclient.parameter.businessmodel.AsyncWorker;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.parameter.businessmodel.ParamAdmin_ExportImportManager;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.props.ResourceCache;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * The management panel contains the controls to import and export files and the archives.
 * In addition, it contains the tabs that show the address map items; which tabs are visible
 * is controlled by properties.
 */
public class ParamAdmin_FileManagementPanel extends JPanel implements ActionListener, ChangeListener, IAdminEventListener
{
	public static final String CLASS_NAME	= "ParamAdmin_FileManagementPanel";
	public static final String MACHINE_TAB	= "MachineTab";
	public static final String INSTANCE_TYPE_TAB = "InstanceTypeTab";
	public static final String FILE_TAB	= "FileTab";
	public static final String EXTENSION_ZIP = "zip";
	public static final String EXTENSION_JAR = "jar";

	public static final ConfigurationWorkspace configurationWorkspace =
			Admin_MainWindow.getACInstance().getConfigurationWorkspace();
	protected JTabbedPane tabbedPane					= null;
	protected JPanel	  buttonsPane					= null;
	protected JButton	  importArchive					= null;
	protected JButton	  importAllButton				= null;
	protected JButton	  exportAllButton				= null;
	protected JButton	  applyButton					= null;
	protected JButton	  cancelButton					= null;
	protected JButton	  refreshButton;
	protected JButton	  helpButton					= null;
	
	protected ParamAdmin_ExportImportManager exportImportManager = null;

	protected AddressMapsFilter filter;
	
	protected File		  currentDirectory				= null;
	
	protected static final PropertyHandler	ph			= Admin_MainWindow.getACInstance().getAdminWorkspace().ph;
	private	static final XjLog logger					= XjLog.getLogger(ParamAdmin_FileManagementPanel.class);
	
	/**
	 * Default constructor to create the management panel
	 */
	public ParamAdmin_FileManagementPanel()
	{
		super();
		exportImportManager = new ParamAdmin_ExportImportManager();
		filter = new AddressMapsFilter();
		this.setLayout(new BorderLayout());
		this.add(getTabbedPane(), BorderLayout.CENTER);
		this.add(getButtonsPane(), BorderLayout.SOUTH);
	}

	/**
	 * Initializes the tabbed pane
	 * @return the tabbed pane 
	 */
	protected JTabbedPane getTabbedPane() 
	{
		if (tabbedPane == null)
		{
			tabbedPane = new JTabbedPane();
			// Each tab lists the same four attributes, with the tab's own attribute first; the
			// first attribute decides what the tab groups by, so the order of the arguments
			// matters.
			if (isTabEnabled(MACHINE_TAB))
			{
				ParamAdmin_FileManagementTab mmTab = new ParamAdmin_FileManagementTab(
						AddressMapAttribute.MACHINE, AddressMapAttribute.INSTANCE_TYPE, AddressMapAttribute.INSTANCE,
						AddressMapAttribute.FILE, this);
				tabbedPane.add(getTabTitle(MACHINE_TAB), mmTab);
			}
			if (isTabEnabled(INSTANCE_TYPE_TAB))
			{
				ParamAdmin_FileManagementTab itmTab = new ParamAdmin_FileManagementTab(
						AddressMapAttribute.INSTANCE_TYPE, AddressMapAttribute.MACHINE, AddressMapAttribute.INSTANCE,
						AddressMapAttribute.FILE, this);
				tabbedPane.add(getTabTitle(INSTANCE_TYPE_TAB), itmTab);
			}
			if (isTabEnabled(FILE_TAB))
			{
				ParamAdmin_FileManagementTab fmTab = new ParamAdmin_FileManagementTab(
						AddressMapAttribute.FILE, AddressMapAttribute.MACHINE, AddressMapAttribute.INSTANCE_TYPE,
						AddressMapAttribute.INSTANCE, this);
				tabbedPane.add(getTabTitle(FILE_TAB), fmTab);
			}
			// The listener is added after the tabs, so inserting the first tab does not trigger a
			// refresh while the panel is still being built.
			tabbedPane.addChangeListener(this);
		}
		return tabbedPane;
	}

	/**
	 * Checks if requested tab is visible
	 * @param tabName is the name of the tab to be checked 
	 * @return true if tab is visible
	 */
	protected boolean isTabEnabled(String tabName) 
	{
		StringBuilder key = new StringBuilder(CLASS_NAME);
		key.append(".");
		key.append(tabName);
		key.append(".Visible");
		// Each tab is shown only if the property "ParamAdmin_FileManagementPanel.<tab>.Visible" in
		// the settings section is true; a missing property counts as false, so by default no tab
		// is added.
		return ((Boolean)ph.getPropertyDef(key.toString(), 0, null,  
								"settings", Boolean.FALSE)).booleanValue();
	}

	/**
	 * Gets the title of the tab to be inserted into the tabbed pane
	 * @param tabName is the name of the tab
	 * @return the tab title
	 */
	protected String getTabTitle(String tabName) 
	{
		return ph.getProperty(tabName + ".Title", CLASS_NAME);
	}

	/**
	 * Method is reponsible for create the button panel
	 * @return the button panel
	 */
	protected JPanel getButtonsPane() 
	{
		if(buttonsPane == null)
		{
			// Apply and Cancel start disabled because a freshly built panel has no uncommitted
			// changes; refreshButtons later enables them only while the workspace is dirty.
			getCancelButton().setEnabled(false);
			getApplyButton().setEnabled(false);
			getHelpButton().setDefaultCapable(true);

			buttonsPane = new JPanel(new FlowLayout());
			JPanel buttonsPaneTemp = new JPanel(new GridLayout(2,1));
			// Five columns hold the import, export, refresh and help buttons; Apply and Cancel go
			// on a second row so they are visually separate as the change-handling pair.
			JPanel buttons = new JPanel(new GridLayout(1,5));
			JPanel buttonsMapChanges = new JPanel(new GridLayout(1,2));

			buttons.add(getImportArchiveButton());
			buttons.add(getImportAllButton());
			buttons.add(getExportAllButton());
			buttons.add(getRefreshButton());
			buttons.add(getHelpButton());

			buttonsMapChanges.add(getApplyButton());
			buttonsMapChanges.add(getCancelButton());

			// The two row panels share this one layout instance, so changing its gaps affects both
			// rows.
			FlowLayout buttonPaneFlowLayout = new FlowLayout();
			buttonPaneFlowLayout.setHgap(1);
			buttonPaneFlowLayout.setVgap(1);
			JPanel buttonPane1 = new JPanel(buttonPaneFlowLayout);
			buttonPane1.add(buttons);

			JPanel buttonPane2 = new JPanel(buttonPaneFlowLayout);
			buttonPane2.add(buttonsMapChanges);

			buttonsPaneTemp.add(buttonPane1);
			buttonsPaneTemp.add(buttonPane2);

			buttonsPane.add(buttonsPaneTemp);
		}
		return buttonsPane;
	}

	/**
	 * Initializes the Buttons and its functionality to import a zip or jar archive
	 * @return the archives import button
	 */
	protected JButton getImportArchiveButton()
	{
		if(importArchive == null)
		{
			importArchive = new JButton(ph.getProperty("UserAdmin.Button.ImportArchive.Text", null));
			ImageIcon icon = (ImageIcon)ph.getProperty("UserAdmin.Button.ImportArchive.Icon", 
					11, null);
			importArchive.setIcon(icon);
			importArchive.addActionListener(this);
		}
		return importArchive;
	}

	/**
	 * Initializes the button and its functionality to import a workspace export zip file
	 * @return the import button
	 */
	protected JButton getImportAllButton()
	{
		if(importAllButton == null)
		{
			importAllButton = new JButton(ph.getProperty("UserAdmin.Button.ImportAll.Text", null));
			ImageIcon icon = (ImageIcon)ph.getProperty("UserAdmin.Button.ImportAll.Icon", 
					11, null);
			importAllButton.setIcon(icon);
			importAllButton.addActionListener(this);
		}
		return importAllButton;
	}

	/**
	 * Initializes the button and its functionality to export the workspace to a zip file
	 * @return the export button
	 */
	protected JButton getExportAllButton()
	{
		if(exportAllButton == null)
		{
			exportAllButton = new JButton(ph.getProperty("UserAdmin.Button.ExportAll.Text", null));
			ImageIcon icon = (ImageIcon)ph.getProperty("UserAdmin.Button.ExportAll.Icon", 
					11, null);
			exportAllButton.setIcon(icon);
			exportAllButton.addActionListener(this);
		}
		return exportAllButton;
	}

	/**
	 * Initialize the button and its functionality to confirm all taken changes and publish
	 * them to server
	 * @return the button to confirm taken changes
	 */
	protected JButton getApplyButton()
	{
		if (applyButton == null)
		{
			applyButton = new JButton(ph.getProperty("UserAdmin.Button.Apply.Text", null));
			ImageIcon icon = (ImageIcon)ph.getProperty("UserAdmin.Button.Apply.Icon", 
					11, null);
			if (icon != null)
			{
				applyButton.setIcon(icon);
			}
			applyButton.addActionListener(this);
		}
		return applyButton;
	}
	

	/**
	 * Initialize the button and its functionality to cancel the taken changes
	 * @return the button to cancel the taken changes
	 */
	public JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = ButtonFactory.getButton("Cancel");
			cancelButton.addActionListener(this);
		}	
		return cancelButton;
	}
	
	/**
	 * Initialize the button and its functionality to refresh the displayed data
	 * @return the button to refresh the data
	 */
	public JButton getRefreshButton()
	{
		if (refreshButton == null)
		{
			refreshButton = ButtonFactory.getButton("Refresh");
			refreshButton.addActionListener(this);
		}	
		return refreshButton;
	}

	/**
	 * Initialize the button and its functionality for online help
	 * @return the button for online help
	 */
	public JButton getHelpButton()
	{
		if (helpButton == null)
		{
			helpButton = ButtonFactory.getButton("Help");
			SP_Help.registerHelp(ResourceCache.get().getProperty("ParamAdmin.Help.Topic", "SignBase"), helpButton);
		}		
		return helpButton;
	}

	/**
	 * These all corresponding configuration elements are returned 
	 * @return the configuration elements
	 */
	public Hashtable<String, ConfigurationElement> getConfigurationElements()
	{
		return configurationWorkspace.getConfigurationElements();
	}
	
	/**
	 * These all corresponding address map items are returned.
	 * @return the address map items
	 */
	public Collection<AddressMapItem> getAddressMapItems()
	{		
		return configurationWorkspace.getAddressMapItems();
	}

	/**
	 * Search for address map item
	 * @param key
	 * @return address map item
	 */
	public AddressMapItem searchAddressMap(AddressMapAttributeSet key)
	{		
		return configurationWorkspace.lookupAddressMapItem(key);
	}

	public AddressMapsFilter getFilter()
	{
		return filter;
	}

	/**
	 * Selected address map items from currently visible tab are returned 
	 * @return the list of selcted address map items for currently visible tab  
	 */
	public List<AddressMapItem> getSelectedAddressMapItems()
	{
		// Assumes a tab is selected and that it is a ParamAdmin_FileManagementTab; with all tabs
		// hidden by properties the selected component is null and this cast-and-call throws.
		return ((ParamAdmin_FileManagementTab)getTabbedPane().getSelectedComponent()).
				getSelectedAddressMapItems();
	}

	/**
	 * Responsible for refreshing of visible tab if current user is logged on 
	 */
	public void refreshTab()
	{
		// Refreshing is skipped entirely while nobody is logged in, so buttons keep whatever state
		// disableActionButtons or an admin event left them in.
		if(Admin_MainWindow.getACInstance().getAdminWorkspace().getCurrentUser() != null)
		{
			((ParamAdmin_FileManagementTab)getTabbedPane().getSelectedComponent()).focusGained();
			EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue(), false);
			EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue(), !getConfigurationElements().isEmpty());
			refreshButtons();
		}
	}

	private void clearFileManagementSelection()
	{
		for(int i=0; i<getTabbedPane().getTabCount(); i++)
		{
			Component componentAt = getTabbedPane().getComponentAt(i);
			if(componentAt instanceof ParamAdmin_FileManagementTab)
			{
				((ParamAdmin_FileManagementTab)componentAt).clearSelection();
			}
		}		
	}		

	/**
	 * If the state of tabbed pane is changing, the visible tab is refreshed.
	 */
	@Override
    public void stateChanged(ChangeEvent event)
	{
		refreshTab();
	}
	
	/**
	 * Reloads the whole configuration in the background.
	 * @param force reload even if the configuration is already loaded
	 */
	public void doLoadAll(boolean force)
	{
		// No user logged in as Administrator
		if(Admin_MainWindow.getACInstance().getAdminWorkspace().getCurrentUser() == null)
		{
			return; 
		}

		// If the configuration has already been loaded and not forced, no action will be
		// performed.
		if(!force && configurationWorkspace.isConfigurationLoaded())
		{
			return;
		}

		// Buttons stay disabled until onFinish calls refreshTab, which re-enables them through
		// refreshButtons only if a user is logged in.
		disableActionButtons();

		AsyncWorker<Void> aw = new AsyncWorker<Void>();
		aw = ProgressUpdater.setToWorker(aw);
		aw.addTask(() ->
		{
			try
			{
				// Everything cached is dropped before reloading; if reload then fails, the
				// workspace stays empty rather than keeping the old data.
				configurationWorkspace.forgetAll();
				configurationWorkspace.reload();
			}
			catch (NoDataException nde)
			{
				logger.error("Get no data: ", nde);
				// The error dialog is shown from the worker task, off the event dispatch thread.
				MsgBox.showConfirmDialog(null,
						ParamAdmin_FileManagementPanel.ph.getProperty("Error.LoadedNoData", CLASS_NAME), -1);
			}
			catch (SP_Exception e)
			{
				logger.error("Can not load data: ", e);
				MsgBox.showConfirmDialog(null,
						ParamAdmin_FileManagementPanel.ph.getProperty("Error.CannotLoadData", CLASS_NAME), -1);
			}
			return null;
		});
		aw.onFinish(() ->
		{
			// onFinish may run off the event dispatch thread, so the Swing updates are posted back
			// to it.
			SwingUtilities.invokeLater(() ->
			{
				refreshTab();
				// Selections are cleared after the reload because the selected items belong to the
				// discarded data.
				clearFileManagementSelection();
			});
		});

		aw.start();
	}

	private void doImport(File selectedFile)
	{
		disableActionButtons();

		// The not-available event is raised before the import starts, so listeners, including this
		// panel, disable their actions while the workspace is being replaced.
		EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_NOT_AVAILABLE.intValue(), true, true);
		
		AsyncWorker<Void> aw = new AsyncWorker<Void>();
		aw = ProgressUpdater.setToWorker(aw);
		aw.addTask(() ->
		{
			try
			{
				// A failed import is only logged and reported; the not-available state raised
				// above is not reverted here.
				exportImportManager.importWorkspace(selectedFile);
			}
			catch (SP_Exception e)
			{
				logger.error("Can not import from file: ", e);
				MsgBox.showConfirmDialog(null,
						ParamAdmin_FileManagementPanel.ph.getProperty("Error.NoValidData", CLASS_NAME), -1);
			}
			return null;
		});
		aw.onFinish(() ->
		{
			SwingUtilities.invokeLater(() ->
			{
				refreshTab();
			});
		});

		aw.start();
	}

	/**
	 * Take all selected changes and publish it to Server
	 */
	private void doCommitChanges()
	{
		disableActionButtons();

		AsyncWorker<Void> aw = new AsyncWorker<Void>();
		aw = ProgressUpdater.setToWorker(aw);
		aw.addTask(() ->
		{
			try
			{
				configurationWorkspace.commitChanges();
			}
			catch (SP_Exception e)
			{
				logger.error("Cannot save data to server", e);
				MsgBox.showConfirmDialog(null,
						ParamAdmin_FileManagementPanel.ph.getProperty("Error.CannotSaveData", CLASS_NAME), -1);
			}
			return null;
		});
		aw.onFinish(() ->
		{
			SwingUtilities.invokeLater(() ->
			{
				refreshTab();
			});
		});

		aw.start();
	}

	/**
	 * Handling of all possible buttons action events.
	 * Before an import, unsaved changes are rolled back after confirmation by the user.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// A new chooser is created for every event, so only currentDirectory carries over from one
		// dialog to the next.
		JFileChooser archiveChooser = new JFileChooser();
		
		if(ae.getSource() == getImportArchiveButton()) // Import archive
		{	          
			// Both import paths first ask the user to drop any uncommitted changes; if the user
			// declines, nothing is imported.
			if(isWorkspaceClean())
			{
				archiveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				archiveChooser.setAcceptAllFileFilterUsed(false);
				if(currentDirectory != null)
				{
					archiveChooser.setCurrentDirectory(currentDirectory);
				}

				FileNameExtensionFilter archiveFilter = new FileNameExtensionFilter(ph.getProperty("Type.JarsAndZips.Description",
						CLASS_NAME), EXTENSION_ZIP, EXTENSION_JAR);
				archiveChooser.addChoosableFileFilter(archiveFilter);
				int returnVal = archiveChooser.showOpenDialog(this);
				// The directory is remembered even when the dialog is cancelled, so the next
				// chooser opens where the user left off.
				currentDirectory = archiveChooser.getCurrentDirectory();
				if (returnVal != JFileChooser.APPROVE_OPTION)
				{
					return;
				}

				// The archive dialog takes over the import from here; this method does not wait
				// for it or refresh afterwards.
				new ParamAdmin_ImportArchiveDialog(this, exportImportManager, archiveChooser.getSelectedFile());
			}			
		}
		else if(ae.getSource() == getImportAllButton()) // Import from file system
		{
			if(isWorkspaceClean())
			{
				archiveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				archiveChooser.setAcceptAllFileFilterUsed(false);
				if(currentDirectory != null)
				{
					archiveChooser.setCurrentDirectory(currentDirectory);
				}

				FileNameExtensionFilter archiveFilter = new FileNameExtensionFilter(
						ph.getProperty("Type.WorkspaceExport.Description", CLASS_NAME), EXTENSION_ZIP);
				archiveChooser.addChoosableFileFilter(archiveFilter);
				int returnVal = archiveChooser.showOpenDialog(this);
				currentDirectory = archiveChooser.getCurrentDirectory();
				if (returnVal != JFileChooser.APPROVE_OPTION)
				{
					return;
				}

				doImport(archiveChooser.getSelectedFile());
			}			
		}
		else if(ae.getSource() == getExportAllButton()) // Export to file system
		{
			archiveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			archiveChooser.setAcceptAllFileFilterUsed(false);
			if(currentDirectory != null)
			{
				archiveChooser.setCurrentDirectory(currentDirectory);
			}
			FileNameExtensionFilter archiveFilter = new FileNameExtensionFilter(
					ph.getProperty("Type.WorkspaceExport.Description", CLASS_NAME), EXTENSION_ZIP);
			archiveChooser.addChoosableFileFilter(archiveFilter);

			int returnVal = archiveChooser.showSaveDialog(this);
			currentDirectory = archiveChooser.getCurrentDirectory();
			if (returnVal != JFileChooser.APPROVE_OPTION)
			{
				return;
			}

			File file = archiveChooser.getSelectedFile();
			// Appends ".zip" when the chosen name has another extension or none, so for example
			// "backup" becomes "backup.zip" and "a.txt" becomes "a.txt.zip"; "B.ZIP" is kept as it
			// is.
			if(!FilenameUtils.getExtension(file.getName()).equalsIgnoreCase(EXTENSION_ZIP))
			{
				file = new File(file.toString() + "." + EXTENSION_ZIP);
			}

			// The export runs synchronously on the event dispatch thread and does not disable the
			// buttons, unlike import and commit.
			exportImportManager.exportWorkspace(getAddressMapItems(), getConfigurationElements(), file);
		}
		else if(ae.getSource() == getCancelButton()) // Cancel
		{
			// Cancel drops all uncommitted changes without asking, unlike the import paths, which
			// ask for confirmation first.
			configurationWorkspace.rollbackChanges();
			refreshTab();
		}
		else if(ae.getSource() == getRefreshButton()) // Reload data
		{
			doLoadAll(true);
		}
		else if(ae.getSource() == getApplyButton()) // Apply
		{
			doCommitChanges();
		}
	}

	public void showArchiveContainsNoDataDialog()
	{
		MsgBox.showConfirmDialog(null, ParamAdmin_FileManagementPanel.ph.getProperty("Error.NoValidData", CLASS_NAME), -1);
	}

	/**
	 * Asks the user to discard unsaved changes, if there are any.
	 * @return true if there are no unsaved changes left
	 */
	protected boolean isWorkspaceClean()
	{
		if(configurationWorkspace.isDirty())
		{
			// A return value of 0 is taken as the user agreeing to discard the changes; any other
			// answer keeps them and stops the caller.
			if (MsgBox.showConfirmDialog(null, ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"), 2) == 0)
			{
				configurationWorkspace.rollbackChanges();
				refreshTab();
				return true;
			}
			else
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Responsible for the control of button activities
	 */
	protected void refreshButtons()
	{
		boolean dirty = configurationWorkspace.isDirty();
		getApplyButton().setEnabled(dirty);
		getCancelButton().setEnabled(dirty);

		// Focus is moved away from the help button, which is default-capable, so it does not keep
		// focus while other buttons change state.
		getHelpButton().transferFocus();

		getExportAllButton().setEnabled(true);
		getImportAllButton().setEnabled(true);
		getImportArchiveButton().setEnabled(true);
		
		// Refresh is blocked while there are uncommitted changes, because a forced reload would
		// silently discard them.
		getRefreshButton().setEnabled(!dirty);
	}

	private void disableActionButtons()
	{
		getExportAllButton().setEnabled(false);
		getImportAllButton().setEnabled(false);
		getImportArchiveButton().setEnabled(false);
		
		getRefreshButton().setEnabled(false);

		getApplyButton().setEnabled(false);
		getCancelButton().setEnabled(false);
		getHelpButton().transferFocus();
	}

	@Override
	public void adminEventChanged(AdminEvent e)
	{
		// These events only switch the import, export and refresh buttons; Apply and Cancel stay
		// as refreshButtons last set them.
		if(e.getEventId() == EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue())
		{
			getExportAllButton().setEnabled(true);
			getImportAllButton().setEnabled(true);
			getImportArchiveButton().setEnabled(true);
			
			getRefreshButton().setEnabled(true);
		}
		if(e.getEventId() == EAdmin_EventId.PARAM_CONFIG_NOT_AVAILABLE.intValue())
		{
			getExportAllButton().setEnabled(false);
			getImportAllButton().setEnabled(false);
			getImportArchiveButton().setEnabled(false);

			getRefreshButton().setEnabled(false);
		}
	}
}
