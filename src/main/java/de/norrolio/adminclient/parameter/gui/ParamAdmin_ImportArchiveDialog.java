package de.norrolio.adminclient.parameter.gui;

import de.norrolio.SPFont;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttributeSet;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElementHandlingType;
import de.norrolio.adminclient.parameter.businessmodel.ParamAdmin_ExportImportManager;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Top-level window that lists the importable entries of an archive with a tick per row and imports
 * the ticked ones. The address map attributes and code page chosen here apply to the whole import.
 */
public class ParamAdmin_ImportArchiveDialog extends JFrame implements ActionListener {
	/**
	 * Column indexes into the file table model. The tick column holds Boolean values, and the
	 * filename column holds String values.
	 */
	public static final int TICK_COLUMN = 0;
	public static final int FILENAME_COLUMN = 1;
	
	/**
	 * The name of this class, which is used as the section for property lookups.
	 */
	private static final String CLASS_NAME = "ParamAdmin_ImportArchiveDialog";
	
	/**
	 * The property handler for reading the properties from the properties file.
	 */
	private static final PropertyHandler ph = Admin_MainWindow.getACInstance().getWorkspace().ph;
	
	/** Label for selecting all files */
	public static final String SELECT_ALL_STRING = ph.getProperty("SelectAll.Label",CLASS_NAME);
	
	/** Label for deselecting all files */
	public static final String DESELECT_ALL_STRING = ph.getProperty("DeselectAll.Label",CLASS_NAME);
	
	/** ParamAdmin_FileManagementPanel from which this dialog is called */
	protected ParamAdmin_FileManagementPanel parent;
	
	/** The manager for import/export operations */
	protected ParamAdmin_ExportImportManager manager;
	
	/** In Deselect Mode (containing 'Deselect All' text)? */
	protected boolean deselectMode = true;
	
	/** Table containing the address map attributes */
	protected ParamAdmin_AddressMapAttributeTable addressMapTable = null;
	
	/** File to import from */
	protected File file;
	
	/** Panel for selecting private handling and a code page */
	protected JPanel addressMapTablePane = null;
	
	/** Panel for selecting a code page */
	protected JPanel codePagePane = null;
	
	/** Panel for selecting files to import */
	protected JPanel fileTablePane = null;
	
	/** Panel for Ok, Select, Cancel buttons */
	protected JPanel buttonPane = null;
	
	/** Table listing the files to import in the archive */
	protected JTable fileTable = null;
	
	/** Check box deciding to handle files as private files */
	protected JCheckBox privateHandling = null;
	
	/** Combo box generated from list of Java's Charset names */
	protected JComboBox<String> codePage = null;
	
	/** Button for select all or deselect all files */
	protected JButton buttonSelectAll = null;
	
	/** Button 'Ok' for confirming dialog */
	protected JButton buttonOk = null;
	
	/** Button 'Cancel' for closing dialog */
	protected JButton buttonCancel = null;
	
	/**
	 * Sets title from properties and adds the dialog contents. If there is no
	 * data, the dialog is closed.
	 * @param parent panel from which this dialog is called
	 * @param manager manager instance for import/export operations
	 * @param file file to import from
	 */
	public ParamAdmin_ImportArchiveDialog(ParamAdmin_FileManagementPanel parent, ParamAdmin_ExportImportManager manager, File file) {
		super();
		this.parent = parent;
		this.manager = manager;
		this.file = file;
		setTitle(ph.getProperty("Title",CLASS_NAME));
    	init();
	}

	/**
	 * Checks if main pane can be initialized with data and adds it as a content.
	 * If not, the JFrame is disposed.
	 */
	protected void init() {
		// getMainPane() never returns null, so the dispose branch is never reached. The pane is
		// built here and then built a second time on the next line. Because the sub-panels are
		// cached, both calls return containers holding the same components.
		if (getMainPane() != null) {
	    	this.add(getMainPane());
	    	// pack() runs after setVisible(true), so the window may show briefly at its default
	    	// size before it is resized to fit its contents.
	    	setVisible(true);
			pack();
		}
		else {
			dispose();
		}
	}
	
	/**
	 * Toplevel panel for adding all available contents.
	 * @see #getButtonPane()
	 * @see #getFileTablePane()
	 * @return Panel for displaying dialog contents, not null.
	 */
	protected JPanel getMainPane() {
		JPanel mainPane = new JPanel(new BorderLayout());
        mainPane.add(getAddressMapTablePane(), BorderLayout.NORTH);
		mainPane.add(getFileTablePane(), BorderLayout.CENTER);
		mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		return mainPane;
	}
	
	/**
	 * Panel for checkbox and table base address mapping item properties.
	 * @see #getcbCodePage()
	 * @return Panel for selecting content, not null.
	 */
	protected JPanel getAddressMapTablePane() {
		if (addressMapTablePane == null) {
			addressMapTablePane = new JPanel(new BorderLayout());
			// Starts with a single default attribute set. The private-handling checkbox and the Ok
			// button later overwrite its ELEMENT_HANDLING attribute.
			this.addressMapTable = new ParamAdmin_AddressMapAttributeTable(false);
			this.addressMapTable.addAddressMapAttributeSet(AddressMapAttributeSet.getDefaultAddressMapAttributeSet());
			addressMapTablePane.add(this.addressMapTable, BorderLayout.NORTH);
			addressMapTablePane.add(getcbPrivateHandling(), BorderLayout.CENTER);
			addressMapTablePane.add(getcbCodePage(), BorderLayout.SOUTH);
		}
		return addressMapTablePane;
	}
	
	/**
	 * Check box for deciding to handle files as private files.
	 * It is checked initially; whether it is enabled is set by the properties file.
	 * @see #actionPerformed(ActionEvent)
	 * @return Checkbox, not null
	 */
	protected JCheckBox getcbPrivateHandling() {
		if (privateHandling == null) {
			privateHandling = new JCheckBox(ph.getProperty("Checkbox.PrivateHandling.Text",CLASS_NAME));
			privateHandling.setSelected(true);
			// The property is read with type index 0 and cast to Boolean. It must therefore
			// resolve to a Boolean, or a ClassCastException or NullPointerException is thrown
			// while the dialog is being built.
			privateHandling.setEnabled((Boolean)ph.getProperty("Checkbox.PrivateHandling.Enabled",0,CLASS_NAME));			
			privateHandling.addActionListener(this);
		}
		return privateHandling;
	}
	
	/**
	 * Panel for combo box and its label for selecting the code page of the imported files.
	 * @return Panel for selecting content, not null.
	 */
	protected JPanel getcbCodePage() {
		if (codePagePane == null) {
			codePagePane = new JPanel(new BorderLayout());
			codePagePane.add(new JLabel(ph.getProperty("SelectCodePage.Text",CLASS_NAME)), BorderLayout.WEST);
			codePage = new JComboBox<>();
			// Lists every charset the running JVM supports, sorted by canonical name.
			for (Charset c : Charset.availableCharsets().values()) {
				codePage.addItem(c.name());
			}
			// If the configured default charset is not among the listed names, the combo box keeps
			// its first entry selected.
			codePage.setSelectedItem(ph.getProperty("ConfElem.Default.Charset",CLASS_NAME));
			codePagePane.add(codePage, BorderLayout.CENTER);
		}
		return codePagePane;
	}
	
	/**
	 * Panel for a table for selecting files to import.
	 * @see #getFileTable()
	 * @return Panel for displaying content, not null.
	 */
	protected JPanel getFileTablePane() {
		if (fileTablePane == null) {
			fileTablePane = new JPanel(new BorderLayout());
			JScrollPane pane = new JScrollPane(getFileTable());
			fileTablePane.add(pane);
		}
		return fileTablePane;
	}
	
	/**
	 * Panel containing the three buttons: Select all, Ok, Cancel.
	 * @see #getbtnSelectAll()
	 * @see #getbtnOk()
	 * @see #getbtnCancel()
	 * @return Panel for buttons, not null.
	 */
	protected JPanel getButtonPane() {
		if (buttonPane == null) {
			buttonPane = new JPanel(new FlowLayout());
			buttonPane.add(getbtnSelectAll());
			buttonPane.add(getbtnOk());
			buttonPane.add(getbtnCancel());
		}
		return buttonPane;
	}
	
	/**
	 * Button for selecting / deselecting all files
	 * @see #actionPerformed(ActionEvent)
	 * @see #toggleSelectAll()
	 * @return The button, not null.
	 */
	protected JButton getbtnSelectAll() {
		if (buttonSelectAll == null) {
			// All rows start ticked, so the button first offers to deselect. This matches
			// deselectMode's initial value of true.
			buttonSelectAll = new JButton(DESELECT_ALL_STRING);
			buttonSelectAll.addActionListener(this);
		}
		return buttonSelectAll;
	}
	
	/**
	 * Button for confirming input and importing the selected files.
	 * @see #actionPerformed(ActionEvent)
	 * @return The button, not null.
	 */
	protected JButton getbtnOk() {
		if (buttonOk == null) {
			buttonOk = new JButton(ph.getProperty("Button.Ok.Text",CLASS_NAME));
			buttonOk.addActionListener(this);
		}
		return buttonOk;
	}
	
	/**
	 * Button for cancelling dialog input.
	 * @see #actionPerformed(ActionEvent)
	 * @return The button, not null.
	 */
	protected JButton getbtnCancel() {
		if (buttonCancel == null) {
			buttonCancel = new JButton(ph.getProperty("Button.Cancel.Text",CLASS_NAME));
			buttonCancel.addActionListener(this);
		}
		return buttonCancel;
	}

	/**
	 * Gets table containing file names in archive and init it with columns.
	 * POST only filenames, which are entitled to import, returned.
	 * @see #TICK_COLUMN
	 * @see #FILENAME_COLUMN
	 * @return Filled table, not null.
	 */
	protected JTable getFileTable() {
		if (fileTable == null) {
			// The extension list is lowercased and split on a comma followed by any spaces. For
			// example, "XML, Txt,csv" becomes [xml, txt, csv].
			String acceptedExtensions = ph.getProperty("ImportableExtensions",CLASS_NAME).toLowerCase();
			ArrayList<String> allowedExts = new ArrayList<>(Arrays.asList(acceptedExtensions.split(", *")));
			// Only archive entries matching the allowed extensions are listed. An archive with
			// none produces an empty table that still has its headers.
			ArrayList<String> filenameList = manager.listArchivedFiles(file, allowedExts);
			
			// set table columns
			Object[] colData = {
				ph.getProperty("Column.Include.Label",CLASS_NAME),
				ph.getProperty("Column.File.Label",CLASS_NAME)
			};
			
			// set table data
			Object[][] rowData = new Object[filenameList.size()][colData.length];
			for (int x = 0; x < filenameList.size(); x++) {
				// Every file is initially marked for import.
				rowData[x][TICK_COLUMN] = new Boolean(true);
				rowData[x][FILENAME_COLUMN] = filenameList.get(x);
			}
			
			// making the cells of the first column in table the checkboxes
			DefaultTableModel model = new DefaultTableModel(rowData, colData) {
				@Override
				public Class<?> getColumnClass(int column) {
					// Returning Boolean.class for the tick column makes JTable render and edit
					// those cells as checkboxes.
					if (column == TICK_COLUMN) return Boolean.class;
					else return String.class;
				}
				@Override
				public boolean isCellEditable(int row, int column) {
					// only the committing column should be editable
					// = the first column, containing the checkboxes
					return (column == TICK_COLUMN);
				}
			};
			fileTable = new JTable(model);
			fileTable.setFont(new SPFont(ph.getProperty("Content.Font",CLASS_NAME)));
			// The width is read with type index 5 and a fallback of 1000, and the result is cast
			// to Integer. It caps only the tick column, so the filename column gets the remaining
			// space.
			int width = (Integer)ph.getPropertyDef("Tick.Column.Width", 5, CLASS_NAME, Integer.valueOf("1000"));
			fileTable.getColumnModel().getColumn(TICK_COLUMN).setMaxWidth(width);
		}
		return fileTable;
	}

	/**
	 * Handles checkbox and button actions.
	 * Private handling checkbox: Set the element handling of all address map
	 * attribute sets accordingly and refresh the table.
	 * Select all button: Toggle the selection of all files and change label.
	 * OK button: Set all address map attributes, import selected files, refresh
	 * the parent tab and close the dialog.
	 * Cancel button: Close the dialog.
	 * @see ParamAdmin_FileManagementPanel#refreshTab()
	 * @see #getbtnOk()
	 * @see #getbtnCancel()
	 * @see #getbtnSelectAll()
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.getcbPrivateHandling()) {
			if (this.getcbPrivateHandling().isSelected()) {
				// Rewrites ELEMENT_HANDLING on every attribute set and then refreshes the table,
				// so the displayed value follows the checkbox.
				this.addressMapTable.getAddressMapAttributeSets().forEach(set ->
				set.setAttributeValue(
						AddressMapAttribute.ELEMENT_HANDLING, 
						ConfigurationElementHandlingType.PRIVATE.getId()));
			}
			else {
				this.addressMapTable.getAddressMapAttributeSets().forEach(set ->
				set.setAttributeValue(
						AddressMapAttribute.ELEMENT_HANDLING, 
						ConfigurationElementHandlingType.COMMON.getId()));
			}
			
			this.addressMapTable.refresh();
		}
		else if (e.getSource() == getbtnCancel()) {
			// Sends a WINDOW_CLOSING event instead of calling dispose(), so the frame's default
			// close operation and any window listeners decide what happens.
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
		else if (e.getSource() == getbtnSelectAll()) {
			toggleSelectAll();
		}
		else if (e.getSource() == getbtnOk()) {
			String codePage = (String)this.codePage.getSelectedItem();
			ArrayList<String> checkedFileNames = new ArrayList<>();
			
			// Reads the model directly, so rows are counted in model order and include every row,
			// not just the visible ones.
			for (int i = 0; i < getFileTable().getModel().getRowCount(); i++) {
				// Column 0 is TICK_COLUMN and column 1 is FILENAME_COLUMN. Cells are cast to
				// Boolean and String, which is what getFileTable stores in them.
				if ((Boolean)getFileTable().getModel().getValueAt(i, 0)) {
					checkedFileNames.add((String)getFileTable().getModel().getValueAt(i, 1));
				}
			}

			List<AddressMapAttributeSet> attrs = this.addressMapTable.getAddressMapAttributeSets();
			
			// Reapplies the checkbox state to the attribute sets before importing. This covers the
			// case where the checkbox was never toggled, or the table was edited after it was.
			if (this.privateHandling.isSelected()) {
				attrs.forEach(set -> {
						set.setAttributeValue(
								AddressMapAttribute.ELEMENT_HANDLING, 
								ConfigurationElementHandlingType.PRIVATE.getId());
				});
			}
			else {
				attrs.forEach(set -> {
					set.setAttributeValue(
							AddressMapAttribute.ELEMENT_HANDLING, 
							ConfigurationElementHandlingType.COMMON.getId());
				});
			}
				
			// When importArchive throws SP_Exception, the parent tab is not refreshed. The "no
			// data" dialog is shown and the window is still closed.
			try {
				manager.importArchive(this.file, checkedFileNames, attrs, codePage);
				parent.refreshTab();
			} catch (SP_Exception e1) {
				parent.showArchiveContainsNoDataDialog();
			}
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
	}
	
	/**
	 * Check all or deselect all contents of table, depending on its visible label.
	 * Labels are changed accordingly to dialog state.
	 */
	protected void toggleSelectAll() {
		// The mode flips first, so the button label and the row values both follow the new state.
		// In deselect mode, every row is ticked.
		deselectMode = !deselectMode;
		if (deselectMode) {
			getbtnSelectAll().setText(DESELECT_ALL_STRING);
		}
		else {
			getbtnSelectAll().setText(SELECT_ALL_STRING);
		}
		for (int x = 0; x < getFileTable().getModel().getRowCount(); x++) {
			// deselectMode is autoboxed to Boolean, which keeps the tick column's values
			// consistent with its column class.
			getFileTable().getModel().setValueAt(deselectMode, x, TICK_COLUMN);
		}
	}
}
