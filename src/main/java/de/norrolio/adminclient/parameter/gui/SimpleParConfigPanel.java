/*
 * A Swing panel that lists the entries of the workspace's active address map that have a private
 * configuration element and no common element, and shows the selected entry's file name and
 * element value for editing. Selection changes go through setCurrentAddressmapItem. That method
 * first writes pending field edits into the previous item through updateCurrentItem, then loads
 * the new item's fields. Text edits set the panel's dirty flag, and the button handler dispatches
 * to new, copy, import, delete, save and discard. Saving sends each changed element and item to
 * cws.changeConfigurationData, then rebuilds the list through refresh. The panel, the active map
 * and elements, and the cws.max counter are shared by all of these steps.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.SPDialog;
import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.businessModel.SB_Vector;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * SimpleParConfigPanel is a panel holding a JList of reference entries on the left and has
 * detail fields on the right. In contrast to it extended relative, all id's and filenames
 * used to identify this configuration are user-supplied.
 */
public class SimpleParConfigPanel extends ParameterMaintenancePanel 
implements ListSelectionListener, DocumentListener
{
	/**
	 * Passed as the section argument to every property lookup made by this panel.
	 */
	private static final String CLASS_NAME = "SimpleParConfigPanel";
	private JList lbxConfigs=null;
	private ExtendedTextArea txtDetails=null;
	private ExtendedTextField txtFilename=null;
	
	/**
	 * The item whose data is shown in the fields, or null when nothing is selected; it is assigned
	 * only in setCurrentAddressmapItem.
	 */
	private AddressMapItem currentAddressmapItem=null;
	/**
	 * Roles by index, as dispatched in actionPerformed: 0 new, 1 copy of the selection, 2 import,
	 * 3 delete, 4 save, 5 discard.
	 */
	private JButton buttons[];
	/**
	 * True once a text field has been edited since the last load or write-back; hasChanged
	 * combines it with the items' changed flags.
	 */
	private boolean dirty = false;
	private JFileChooser chooser=null;
	private SB_Workspace ws=SB_Workspace.getCurrentWorkspace();
	/**
	 * Upper bound on identifier length, enforced in checkNewId.
	 */
	private int maxIdSize=0;
	/**
	 * Set when refresh fails with anything other than NoDataException; while set,
	 * getUnsavedChanges reports zero.
	 */
	private boolean error=false;
	private JButton btnHelp=null;
	
	
	public SimpleParConfigPanel(ConfigurationWorkspace cws, ParameterMaintenance pm) 
	{
		super(cws, pm);
		// The limit is read from a property whose default is 20.
		maxIdSize= (Integer)ws.ph.getPropertyDef("SimpleParConfigPanel.Configuration.Id.Size",5,null,Integer.valueOf("20"));
		buttons=ParameterMaintenance.getButtons(this);
		// New and import need no selection, so they are enabled at once; the other buttons follow
		// selection and edit state.
		buttons[0].setEnabled(true); // new file-Button -> files are always considered global
		buttons[2].setEnabled(true); // import-Button -> files are always considered global
		setLayout(new BorderLayout());
		// getMainPanel places the buttons array, so the buttons must be fetched before this call.
		add(getMainPanel(),BorderLayout.CENTER);
		
		/*
		 * the following code creates a file chooser
		 * that displays only ini-files
		 */
		chooser = new JFileChooser();
		// Used only by selectFile for importing.
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		// Directories are accepted so the user can navigate, and files only when the name ends in
		// ".ini" (case-sensitive, so "A.INI" is hidden).
		FileFilter f = new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}

				if (f.getName().endsWith(".ini"))
					return true;
				else
					return false;
			}
			public String getDescription() {
				return "ini file";
			}
		};
	
		chooser.addChoosableFileFilter(f);
	}


	private JPanel getMainPanel()
	{
		JScrollPane listPane=new JScrollPane(getLbxConfigs());
		// The list's name, set from a property in getLbxConfigs, doubles as the border title.
		listPane.setBorder(new TitledBorder(new EtchedBorder(),getLbxConfigs().getName()));
		listPane.setPreferredSize(new Dimension(200,10));
		JPanel filenamePanel=new JPanel();
		filenamePanel.add(new JLabel(getTxtFilename().getLabel()));
		filenamePanel.add(getTxtFilename());
		JPanel detailsPanel=new JPanel(new BorderLayout());
		detailsPanel.setBorder(new TitledBorder(new EtchedBorder(),getTxtDetails().getLabel()));
		detailsPanel.add(filenamePanel,BorderLayout.NORTH);
		detailsPanel.add(new JScrollPane(getTxtDetails()),BorderLayout.CENTER);
		JPanel buttonPanel=new JPanel();
		buttonPanel.setBorder(new EmptyBorder(4,4,4,8));
		// Only the first six buttons are placed, and the help button is appended after them.
		for (int i=0;i<6;i++)
			buttonPanel.add(buttons[i]);
		buttonPanel.add(getBtnHelp());
		JPanel mainPanel=new JPanel(new BorderLayout());
		mainPanel.add(listPane,BorderLayout.WEST);
		mainPanel.add(detailsPanel,BorderLayout.CENTER);
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
		return (mainPanel);
	}


	private ExtendedTextField getTxtFilename()
	{
		if (txtFilename==null)
		{
			txtFilename=new ExtendedTextField(20);
			txtFilename.setLabel(ws.ph.getPropertyDef("Filename.Label",CLASS_NAME,"Reference Filename"));
			// Every change, including setText calls from setCurrentAddressmapItem, fires
			// setDirty(true); that method ends with setDirty(false) to cancel the effect of
			// loading.
			txtFilename.getDocument().addDocumentListener(this);
		}
		return (txtFilename);
	}


	private ExtendedTextArea getTxtDetails()
	{
		if (txtDetails==null)
		{
			txtDetails=new ExtendedTextArea();
			txtDetails.setLabel(ws.ph.getPropertyDef("Details.Label",CLASS_NAME,"Details"));
			// Same listener as the file name field, so edits to either field mark the panel dirty.
			txtDetails.getDocument().addDocumentListener(this);
			txtDetails.setMargin(new Insets(3,3,3,3));
		}
		return (txtDetails);
	}


	private JList getLbxConfigs()
	{
		if (lbxConfigs==null)
		{
			lbxConfigs=new JList(new DefaultListModel());
			lbxConfigs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lbxConfigs.setName(ws.ph.getPropertyDef("Items.Label",CLASS_NAME,"Configuration Items"));
			lbxConfigs.addListSelectionListener(this);
			// The renderer only changes the text colour of entries that are AMI instances.
			lbxConfigs.setCellRenderer(new DefaultListCellRenderer()
			{
				public Component getListCellRendererComponent(
					JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus)
				{
					super.getListCellRendererComponent(
						list,
						value,
						index,
						isSelected,
						cellHasFocus);
					// Entries whose isDirty() is true are drawn red; the others are drawn black,
					// except white when selected outside the classic look and feel.
					if ((value!=null)&&(value instanceof AMI))
					{
						if (((AMI)value).isDirty())
						{
							setForeground(Color.red);
						} else
						{
							if(pm.frame.useClassicLookAndFeel())
							{
								setForeground(Color.black);
							}
							else
							{
								//High contrast Look and Feels should set the selected foreground 
								if (isSelected)
								{
									setForeground(Color.WHITE);
								} else
								{
									setForeground(Color.black);
								}
							}
						}
					}
					return(this);
				}
			});
		}
		return (lbxConfigs);
	}


	/**
	 * Enables or disables save and discard directly, without consulting hasChanged.
	 */
	private void setChanged(boolean changed)
	{
		buttons[4].setEnabled(changed);
		buttons[5].setEnabled(changed);
	}


	/**
	 * Returns true if the fields are dirty or any item in the active map has its changed flag set,
	 * stopping at the first one; a NoDataException counts as no changes.
	 */
	private boolean hasChanged()
	{
		boolean changed=dirty;
		if (!changed)
		{
			try
			{
				Vector adrMap=cws.getActiveMap();
				Iterator it=adrMap.iterator();
				while((it.hasNext())&&!changed)
				{
					if (((AddressMapItem)it.next()).changed)
					{
						changed=true;
					}
				}
			}
			catch (SP_Exception e)
			{
				// having no data is not an error
				if (!(e instanceof NoDataException))
					JOptionPane.showMessageDialog(this,e.getMessage(),
					pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
			}
		}
		return(changed);
	}


	/**
	 * Save and discard are re-evaluated from hasChanged, so clearing dirty still leaves them
	 * enabled while any item is marked changed.
	 */
	private void setDirty(boolean dirty)
	{
		this.dirty=dirty;
		buttons[4].setEnabled(hasChanged());
		buttons[5].setEnabled(hasChanged());
	}


	public void refresh(boolean resetElements)
	{
		// Throws away the cached active items before the list is rebuilt.
		cws.resetActiveItems();
		refresh();
	}


	/**
	 * Rebuilds the list model from the active map, restores the selection and broadcasts whether
	 * any entry is available.
	 */
	public void refresh()
	{
		SB_Vector alInMaintenance=new SB_Vector((byte)0);
		AMI select=null;
		try
		{
			Vector adrMap=cws.getActiveMap();
			Iterator it=adrMap.iterator();
			AddressMapItem item=null;
			AMI ami=null;
			ConfigurationElement config=null;
			while (it.hasNext())
			{
				item=(AddressMapItem)it.next();
				config=(ConfigurationElement)cws.getActiveElements().get(item.privateElement);
				// Listed only when the private element exists in the active elements and the
				// common element is null or empty.
				if((config!=null) && (item.commonElement == null || item.commonElement.length() == 0))
				{
					// Both the item id and its element id must pass the visibility check; filtered
					// entries are only written to the trace log.
					if (pm.isElementVisible(item.id) && pm.isElementVisible(config.id))
					{
						ami=new AMI(item);
						alInMaintenance.addElement(ami);
						// Remembers the entry built for the current item so that the same entry
						// can be reselected after the model is cleared.
						if(Globals.isEqual(getCurrentAddressmapItem(),item))
						{
							select=ami;
						}
					}
					else
					{
						Globals.getTraceLog().println(4,"SimpleParConfigPanel.refresh() - match in 'hidden elements list' - filtered out element for display: AddressMapID="+item.id+", ConfigElementID="+config.id);
					}
				}
			}
		}
		catch (SP_Exception e)
		{
			// Only unexpected errors lock the panel: all buttons and both fields are disabled and
			// error is set; NoDataException just yields an empty list.
			if (!(e instanceof NoDataException))
			{
				JOptionPane.showMessageDialog(this,e.getMessage(),
					pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
				buttons[4].setEnabled(false);
				// disable "change references..."-Button
				buttons[1].setEnabled(false);
				// disable import, new and delete Buttons
				buttons[2].setEnabled(false);
				buttons[0].setEnabled(false);
				buttons[3].setEnabled(false);
				buttons[5].setEnabled(false);
				getTxtFilename().setEnabled(false);
				getTxtDetails().setEnabled(false);
				error=true;
			}
		}
		((DefaultListModel)getLbxConfigs().getModel()).clear();
		// insert active elements
		for (Iterator it=alInMaintenance.iterator();it.hasNext();)
			((DefaultListModel)getLbxConfigs().getModel()).addElement(it.next());
		/*
		 * if there was no item loaded previously, an addressmap item can be
		 * selected -> set first item
		 */
		if(select!=null)
		{
			// Selecting fires valueChanged, which calls setCurrentAddressmapItem and reloads the
			// fields.
			getLbxConfigs().setSelectedValue(select,true);
		}
		else
		{
			// With no remembered entry, the first entry is selected, or the selection is cleared
			// when the list is empty.
			if (((DefaultListModel)getLbxConfigs().getModel()).isEmpty())
				getLbxConfigs().clearSelection();
			else
				getLbxConfigs().setSelectedIndex(0);
		}
		// Other listeners learn through the event handler whether at least one entry is shown.
		if (alInMaintenance.size()>0)
		{
			EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue(), true, true);
		}
		else
		{
			EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue(), false, true);
		}
	}


	/**
	 * All three document callbacks mark the panel dirty in the same way.
	 */
	public void changedUpdate(DocumentEvent e)
	{
		setDirty(true);
	}


	public void insertUpdate(DocumentEvent e)
	{
		setDirty(true);
	}


	public void removeUpdate(DocumentEvent e)
	{
		setDirty(true);
	}


	/**
	 * Dispatches on the button that was pressed, then re-evaluates save and discard and returns
	 * focus to the details area.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==buttons[4])
		{
			updateData();
		}
		else if(e.getSource()==buttons[2])
		{
			/*
			 * clicked on import config
			 */
			importItem();
		}
		else if(e.getSource()==buttons[5])
		{
			/*
			 * remove all unsaved changes
			 */
			if(pm.isSaved())
			{
				// Runs only when pm.isSaved() returns true. Dirty is cleared before refresh so
				// that the selection change inside refresh does not copy stale field text into the
				// freshly reset item.
				cws.resetActiveItems();
				dirty=false;
				refresh();
			}
		}
		else if(e.getSource()==buttons[0])
		{
			/*
			 * clicked on  new config entry button
			 */
			createNewItem(false);
		}
		else if(e.getSource()==buttons[1])
		{
			/*
			 * clicked on make extended ref
			 */
			createNewItem(true);
		}
		else if(e.getSource()==buttons[3])
		{
			/*
			 * confirmation message
			 */
			if(JOptionPane.showConfirmDialog(Admin_MainWindow.getACInstance(),
				MessageFormat.format(ws.ph.getProperty("ExtendedParConfigPanel.Message.Item.Delete",null),new String[]{getCurrentAddressmapItem().id}),
				pm.frame.checkProductName("SignPlus"),JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE)==0)
			{
				/*
				 * clicked on delete item
				 */
				boolean ok=true;
				// For an item whose oid[0] is 0, a 'D' request is sent for the item and then for
				// its private element, and each is dropped from the cache once its request
				// succeeds.
				if (getCurrentAddressmapItem().oid[0]==0)
				{
					/*
					 * delete the private configuration of the item too
					 */
					AddressMapItem currentAddressmapItem=getCurrentAddressmapItem();
					ok=cws.changeConfigurationData('D',currentAddressmapItem);
					if (ok)
					{
						try
						{
							cws.getActiveMap().removeElement(currentAddressmapItem);
							ConfigurationElement config=(ConfigurationElement)cws.getActiveElements().get(currentAddressmapItem.privateElement);
							if (config!=null)
							{
								ok=cws.changeConfigurationData('D',config);
								if (ok)
								{
									cws.getActiveElements().remove(currentAddressmapItem.privateElement);
								}
							}
						}
						catch (SP_Exception exc)
						{
							JOptionPane.showMessageDialog(this,exc.getMessage(),
								pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				// On success the item and its element key are removed from the cache, the
				// selection is cleared and the list is rebuilt; on failure checkError is called.
				if (ok)
				{
					try
					{
						cws.getActiveMap().removeElement(getCurrentAddressmapItem());
						cws.getActiveElements().remove(getCurrentAddressmapItem().privateElement);
					}
					catch (SP_Exception exc)
					{
						JOptionPane.showMessageDialog(this,exc.getMessage(),
						pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
					}
					setCurrentAddressmapItem(null);
					refresh();
				}
				else
				{
					checkError();
				}
			}
		}
		// Runs after every button, so save and discard always reflect hasChanged.
		buttons[4].setEnabled(hasChanged());
		buttons[5].setEnabled(hasChanged());
		getTxtDetails().requestFocus();
	}


	/**
	 * Flushes the fields, then writes every changed item together with its element, stopping at
	 * the first failure, and rebuilds the list in either outcome.
	 */
	private void updateData()
	{
		Iterator it;
		AddressMapItem item;
		ConfigurationElement config;
		boolean ok=true;
		// Pushes pending field edits into the current item so that they are part of this save.
		updateCurrentItem(); // just a security net
		if (ok)
		{
			/*
			 * update configuration elements and address map items
			 */
			try
			{
				for (it=cws.getActiveMap().iterator();ok && it.hasNext();)
				{
					item=(AddressMapItem)it.next();
					if (item.changed)
					{
						config=(ConfigurationElement)cws.getActiveElements().get(item.privateElement);
						// An element whose oid[0] is 0 is sent with 'M', any other element or a
						// missing one with 'C'; the item follows the same rule just below.
						if ((config!=null) && (config.oid[0]==0))
						{
							ok=cws.changeConfigurationData('M',config);
						}
						else
						{
							ok=cws.changeConfigurationData('C',config);
						}
						// The item is written only if its element write succeeded.
						ok=ok && cws.changeConfigurationData(((item.oid[0]==0)?('M'):('C')),item);
						if (ok)
						{
							// Clearing the flag removes the item from what hasChanged and
							// getUnsavedChanges count.
							item.changed=false;
						}
						else
						{
							checkError();
						}
					}
				}
			}
			catch (SP_Exception e)
			{
				JOptionPane.showMessageDialog(this,e.getMessage(),
					pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
				ok=false;
			}
			// On full success save and discard are disabled and the list is reloaded.
			if (ok) // everything fine
			{
				buttons[4].setEnabled(false);
				buttons[5].setEnabled(false);
				refresh();
				setChanged(false);
			}
		}
		if (!ok)
			refresh();
	}


	/**
	 * Creates a new ConfigurationElements from either an empty one, or a copy of
	 * the currently selected one.
	 * @param extend true to copy the currently selected item
	 */
	private void createNewItem(boolean extend)
	{
		// Stays empty for a plain new item; with extend and a selection it starts as the current
		// id plus a suffix, for example "abc" becomes "abc-Copy" with the default suffix.
		String id="";
		if (extend)
		{
			if (getCurrentAddressmapItem()!=null)
				id=getCurrentAddressmapItem().id+ws.ph.getPropertyDef("CopyExtension",CLASS_NAME,"-Copy");
		}
		boolean ok=false;
		// Reopens the input dialog with the rejected text until checkNewId accepts it or the user
		// cancels, which returns null.
		while (!ok)
		{
			try
			{
				id=MsgBox.showInputDialog(ws.ph.getPropertyDef("Message.InsertNewId",CLASS_NAME,"Please insert new configuration identifier!"),id);
				if (id!=null)
					checkNewId(id);
				ok=true;
			}
			catch (SP_Exception e)
			{
				MsgBox.showMessageDialog(null,e.getMessage(),e.getType());
			}
		}
		if (id!=null)
		{
			try
			{
				AddressMapItem item=new AddressMapItem();
				item.id=id;
				item.changed=true;
				// The file name is derived from the id, so "abc" becomes "abc.ini"; component,
				// instance and machine are set to "*".
				item.file=id + ".ini";
				item.component="*";
				item.instance="*";
				item.machine="*";
				/*
				 * create a unique element for this addressmap item
				 */
				item.privateElement=id;
				ConfigurationElement ce=new ConfigurationElement(0);
				ce.id=id;
				ce.description="";
				ce.value="";
				// The counter is incremented and its low 16 bits are split over oid[1] and oid[2];
				// for example max 299 (0x012B) gives oid[1]=1 and oid[2]=43.
				cws.max++;
				ce.oid[1]=(byte)((cws.max>>8)&0xff);
				ce.oid[2]=(byte)(cws.max&0xff);
				// A copy takes the details text currently shown for the selected item as its
				// value.
				if ( extend && (currentAddressmapItem!=null) ) ce.value=getTxtDetails().getText();
				cws.getActiveElementsWithoutExceptionThrowing().put(ce.id,ce);
				cws.getActiveMapWithoutExceptionThrowing().addElement(item);
				// Setting the current item before refresh makes refresh reselect the new entry;
				// this call also flushes the previous item's edits.
				setCurrentAddressmapItem(item);
				refresh();
				// Enables save and discard because the new item is marked changed.
				setChanged(true);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(this,ex.getMessage(),
				pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
			}
		}
	}


	/**
	 * Shows a file dialog and allows the user to select a file.
	 * @return The selected file or null, if the user aborted the dialog.
	 */
	private File selectFile()
	{
		// The chooser's approve button carries the import label taken from a property.
		if (chooser.showDialog(SPDialog.getFrame(this),
			ws.ph.getPropertyDef("ImportLabel", CLASS_NAME, "Import ini file")) == JFileChooser.APPROVE_OPTION)
		{
			return (chooser.getSelectedFile());
		}
		return (null);
	}


	/**
	 * creates a new address map item from a selected ini file
	 *
	 */
	private void importItem()
	{
		File selectedFile=selectFile();
		// File names longer than 40 characters are rejected with an error message instead of being
		// imported.
		if (selectedFile != null && selectedFile.getName().length() <= 40)
		{
			String filename=selectedFile.getName();
			String content=getContent(selectedFile);
			String id=filename;
			// The proposed id is the name up to the first dot, so "base.v2.ini" becomes "base".
			int dot=id.indexOf('.');
			if(dot>=0)
			{
				id=id.substring(0, dot);
			}
			boolean ok = false;
			while (!ok)
			{
				try
				{
					id=MsgBox.showInputDialog(ws.ph.getPropertyDef("Message.ConfirmNewId", CLASS_NAME, "Please confirm new configuration identifier!"), id);
					if (id != null)
						checkNewId(id);
					ok = true;
				}
				catch (SP_Exception e)
				{
					MsgBox.showMessageDialog(null, e.getMessage(), e.getType());
				}
			}
			if (id != null)
			{
				try
				{
					AddressMapItem item = new AddressMapItem();
					item.id = id;
					item.changed = true;
					// Unlike createNewItem, the item keeps the imported file's real name.
					item.file = filename;
					item.component = "*";
					item.instance = "*";
					item.machine = "*";
					//create a unique element for this addressmap item 
					item.privateElement = id;
					ConfigurationElement ce = new ConfigurationElement(0);
					ce.id = id;
					ce.description = "";
					ce.value = "";
					// Same oid assignment from the incremented counter as in createNewItem.
					cws.max++;
					ce.oid[1] = (byte) ((cws.max >> 8) & 0xff);
					ce.oid[2] = (byte) (cws.max & 0xff);
					// The file content becomes the element value and replaces the empty default.
					ce.value = content;
					cws.getActiveElementsWithoutExceptionThrowing().put(ce.id, ce);
					cws.getActiveMapWithoutExceptionThrowing().addElement(item);
					setCurrentAddressmapItem(item);
					refresh();
					setChanged(true);
				}
				catch (Exception ex)
				{
					MsgBox.showMessageDialog(this, ex.getMessage(), pm.frame.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		else if (selectedFile != null)
		{
			MsgBox.showMessageDialog(this, 
									MessageFormat.format(ws.ph.getProperty("Import.Filename.TooLong.Message", ""), Integer.valueOf(40)), 
									pm.frame.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * loads the content of a given File-object
	 * @param f file from wich to read
	 * @return String containing the file
	 */
	private String getContent(File f)
	{

		String content="";

		// Missing, unreadable or non-regular files yield an empty string without any message.
		if (!f.exists() || !f.canRead() || !f.isFile()) return "";


		cws.log.println(4,"SimpleParConfigPanel.importFile: chosen file " + f);

		try
		{

			FileInputStream fis = new FileInputStream(f);
			// The buffer is sized from the stream's available() count.
			byte bytes[] = new byte[fis.available()];
			byte ch;
			int j = 0;
			for (int i = 0; i < bytes.length; i++)
			{
				ch = (byte) fis.read();
				// Carriage-return bytes are dropped and j counts the bytes kept; for example
				// "a\r\nb" (4 bytes) becomes "a\nb" (3 bytes).
				if (ch != 0x0D)// Filter carriage-return (windows only)
					bytes[j++] = ch;
			}
			if (j > 0)
			{
				// Decoded with the platform default charset; if every byte was dropped, content
				// stays "".
				content = new String(bytes, 0, j);
			}

			fis.close();
		}
		catch (Throwable t)
		{
			// Any failure is logged with its stack trace, shown to the user, and turned into an
			// empty string.
			cws.log.printStackTrace(1, t);
			MsgBox.showMessageDialog(this,  "SimpleParConfigPanel.importFile: " + t, JOptionPane.ERROR_MESSAGE);
			return "";
		}

		return content;

	}


	/**
	 * Ensures that the new id is valid, because invalid characters or already
	 * used files cause concistency errors during the write process.
	 * Displays a message box with the error.
	 * @param id the identifier to check
	 * @throws SP_Exception If the id is empty, too big or contains control or
	 * non-ASCII characters, or if the id already exists in the local configuration store.
	 */
	private void checkNewId(String id) throws SP_Exception
	{
		// The length must be from 1 to maxIdSize; with the default of 20, a 21-character id is
		// rejected.
		if ((id == null) || (id.length() == 0) || (id.length() > maxIdSize))
		{
			throw new SP_Exception(2,"SP_Exception.ParIdInvalid",
				0,new Object[]{String.valueOf(maxIdSize)});
		}
		for(int i=0;i<id.length();i++) 
		{
			char c=id.charAt(i);
			// Characters below space or at 127 and above, that is control and non-ASCII
			// characters, are rejected with the same message.
			if (c<' ' || c>=127)
				throw new SP_Exception(2,"SP_Exception.ParIdInvalid",
				0,new Object[]{String.valueOf(maxIdSize)});
				
		}
		
		/*
		 * check the id against all already existing entries.
		 */
		try
		{
			// Duplicates are compared case-insensitively, so "ABC" clashes with an existing "abc".
			Vector adrMap = cws.getActiveMap();
			for (Iterator it = adrMap.iterator(); it.hasNext();)
			{
				if (((AddressMapItem) it.next()).id.equalsIgnoreCase(id))
					throw new SP_Exception(2,"SP_Exception.ParIdExists");
			}
		}
		catch (NoDataException ex)
		{
			// no entries in cache, this is fine
		}
		try
		{
			Hashtable elements=cws.getActiveElements();
			for (Enumeration e=elements.keys();e.hasMoreElements();)
			{
				// Element ids are checked too, because a new item's private element is stored
				// under its id.
				ConfigurationElement ce=(ConfigurationElement)elements.get(e.nextElement());
				if (ce.id.equalsIgnoreCase(id))
					throw new SP_Exception(2,"SP_Exception.ParIdExists");
			}
		}
		catch (NoDataException ex)
		{
			// no entries in cache, this is fine
		}
	}


	/**
	 * Shows the item selected in the list.
	 *
	 * @param valueEvent the selection event
	 */
	public void valueChanged(ListSelectionEvent valueEvent)
	{
		// Only events from this panel's list are handled; an empty selection clears the current
		// item.
		if (valueEvent.getSource().equals(getLbxConfigs()))
		{
			if (getLbxConfigs().getSelectedValue()==null)
			{
				setCurrentAddressmapItem(null);
			}
			else
			{
				setCurrentAddressmapItem(((AMI) getLbxConfigs().getSelectedValue()).getItem());
			}
		}
	}


	/**
	 * @return number of items changed within this panel
	 */
	public int getUnsavedChanges()
	{
		// Counts items whose changed flag is set; field edits not yet flushed by updateCurrentItem
		// are not counted.
		if(error) return(0);
		int changes=0;
		Vector adrMap;
		try
		{
			adrMap=cws.getActiveMap();
			for (int i=0;i<adrMap.size();i++)
			{
				if (((AddressMapItem)adrMap.elementAt(i)).changed)
					changes++;
			}
		}
		catch (NoDataException e)
		{
		}
		catch (SP_Exception e)
		{
			JOptionPane.showMessageDialog(this,e.getMessage(),
				pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
		}
		return(changes);
	}


	/**
	 * returns the current address map item, or null, if there is no item at present
	 *
	 * @return The currentAddressmapItem value
	 */
	public AddressMapItem getCurrentAddressmapItem()
	{
		return currentAddressmapItem;
	}


	/**
	 * Sets the currentAddressmapItem to the new item. To keep data in memory
	 * consistent, the function first stores the field data in the current item.
	 *
	 * @param newItem null or a valid item
	 */
	private void setCurrentAddressmapItem(AddressMapItem newItem)
	{
		// Must run before the assignment so that the edits still belong to the previous item.
		updateCurrentItem();
		/*
		 * set the new data and display it
		 */
		currentAddressmapItem=newItem;
		// If loading fails, the empty table makes the element lookup below return null.
		Hashtable htElements=new Hashtable();
		try
		{
			htElements=cws.getActiveElements();
		}
		catch (SP_Exception e)
		{
			JOptionPane.showMessageDialog(this,e.getMessage(),pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
		}
		if (currentAddressmapItem!=null)
		{
			// Filling the fields fires the document listeners; setDirty(false) at the end undoes
			// that.
			getTxtFilename().setText(currentAddressmapItem.file);
			ConfigurationElement config=null;
			if (currentAddressmapItem.privateElement!=null)
			{
				config=(ConfigurationElement)htElements.get(currentAddressmapItem.privateElement);
				// A missing element leaves the details blank and reports PARAM_CONFIG_SELECTED as
				// false.
				if (config==null)
				{
					getTxtDetails().setText("");
					EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue(), false, true);
				}
				else
				{
					getTxtDetails().setText(config.value);
					getTxtDetails().setCaretPosition(0);
					EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue(), true, true);
				}
			}
			// Editing, copy and delete are enabled only when the element exists and both the item
			// and the element are editable.
			if(pm.isElementEditable(currentAddressmapItem.id)
				&& config!=null && pm.isElementEditable(config.id))
			{
				getTxtDetails().setEnabled(true);
				getTxtFilename().setEnabled(true);
				buttons[1].setEnabled(true);
				buttons[3].setEnabled(true);
			}
			else
			{
				getTxtDetails().setEnabled(false);
				getTxtFilename().setEnabled(false);
				buttons[1].setEnabled(false);
				buttons[3].setEnabled(false);
			}
		}
		else
		{
			// With no current item both fields are cleared, save, copy, delete and discard are
			// disabled, and the selection state is broadcast as false.
			getTxtFilename().setText(null);
			getTxtDetails().setText(null);
			buttons[4].setEnabled(false);
			// disable "change references..."-Button
			buttons[1].setEnabled(false);
			// disable delete Buttons
			buttons[3].setEnabled(false);
			buttons[5].setEnabled(false);
			EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue(), false, true);
		}
		// The fields now match the item, so the dirty flag is reset and save and discard fall back
		// to hasChanged.
		setDirty(false);
	}


	/**
	 * updates the current addresmap item with the data from the fields, nothing more
	 *
	 */
	private void updateCurrentItem()
	{
		// Does nothing unless the fields were edited, so repeated calls are harmless.
		if ((currentAddressmapItem!=null) && dirty)
		{
			if (!Globals.isEqual(currentAddressmapItem.file,getTxtFilename().getText()))
			{
				currentAddressmapItem.file=getTxtFilename().getText();
				currentAddressmapItem.changed=true;
			}
			// An item without a private element gets its own id as the key.
			if (currentAddressmapItem.privateElement==null || currentAddressmapItem.privateElement.equals(""))
			{
				currentAddressmapItem.privateElement=currentAddressmapItem.id;
				currentAddressmapItem.changed=true;
			}
			ConfigurationElement ce=null;
			try
			{
				ce=(ConfigurationElement)cws.getActiveElements().get(currentAddressmapItem.privateElement);
				if (ce!=null)
				{
					// The item is marked changed only when the text really differs from the stored
					// value.
					if (!Globals.isEqual(getTxtDetails().getText(),ce.value))
					{
						ce.value=getTxtDetails().getText();
						/*
						 * the element was changed, this implicates that the addmap item
						 * was changed too
						 */
						currentAddressmapItem.changed=true;
					}
				}
				else
				{
					// A missing element is created under the item's id, with an oid taken from the
					// incremented counter as in createNewItem.
					ce=new ConfigurationElement(0);
					ce.id=currentAddressmapItem.id;
					ce.description="";
					ce.value=getTxtDetails().getText();
					cws.max++;
					ce.oid[1]=(byte)((cws.max>>8)&0xff);
					ce.oid[2]=(byte)(cws.max&0xff);
					cws.getActiveElements().put(ce.id,ce);
				}
				// The edits now live in the cache, so dirty is cleared while save and discard stay
				// enabled.
				setDirty(false);
				setChanged(true);
			}
			catch (SP_Exception e)
			{
				JOptionPane.showMessageDialog(this,e.getMessage(),
					pm.frame.checkProductName("SignPlus"),JOptionPane.ERROR_MESSAGE);
			}
		}
	}


	/**
	 * Created on first use and registered with the help system for this panel's topic.
	 */
	protected JButton getBtnHelp()
	{
		if(btnHelp == null)
		{
			btnHelp = ButtonFactory.getButton("Help");
			SP_Help.registerHelp(getHelpTopic(), btnHelp);
		}			
		return(btnHelp);
	}

	protected String getHelpTopic() 
	{
		// The topic is read from a property, with a built-in default.
		return ws.ph.getProperty("HelpTopic", CLASS_NAME, "SignBase");
	}	
}
