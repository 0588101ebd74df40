/*
 * Lets the user view, add, edit and remove constants in the settings dialog, shown as a read-only
 * table of name, value and description sorted by name. Each change works on the caller's list,
 * rebuilds the model's row snapshot, clears the selection and marks the owner dialog dirty. A
 * selection listener records the chosen row, enables editing, and enables removal only for
 * constants that no graph element uses. The add, edit and remove actions are shared by the
 * buttons, a popup menu and double-click, and add and edit open a CRS_ConstantsDialog that is
 * given this panel.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Constant;
import de.norrolio.adminclient.crs.gui.CRS_ConstantsDialog;
import de.norrolio.adminclient.crs.gui.CRS_ISettingsModule;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel for managing constants which can be used in the 
 * CRS editor
 * 
 * 
 */
@SuppressWarnings("serial")
public class CRS_ConstantsPanel extends JPanel implements CRS_ISettingsModule
{
	public CRS_ConstantsPanel(CRS_SettingsDialog owner, List<CRS_Constant> constants)
	{
		this.owner = owner;
		// The list is kept by reference, so adds, removes and the sort in updateModel all change
		// the caller's list.
		this.constants = constants;
		
		this.initialize();
	}
	
	private void initialize()
	{
		// The actions must exist before the menu items and before getButtonPane, since both bind
		// to them.
		this.newAction = new NewAction();
		this.editAction = new EditAction();
		this.removeAction = new RemoveAction();
		this.popupMenu = new JPopupMenu();
		
		// Labels come from properties, because the actions carry no name of their own.
		JMenuItem mi = new JMenuItem(this.newAction);
		mi.setText(this.owner.ph.getProperty("CRS_ConstantsPanel.Button.Add.Label", null));
		this.popupMenu.add(mi);
		mi = new JMenuItem(this.editAction);
		mi.setText(this.owner.ph.getProperty("CRS_ConstantsPanel.Button.Edit.Label", null));
		this.popupMenu.add(mi);
		mi = new JMenuItem(this.removeAction);
		mi.setText(this.owner.ph.getProperty("CRS_ConstantsPanel.Button.Remove.Label", null));
		this.popupMenu.add(mi);
		
		
		this.setLayout(new BorderLayout());
		this.add(this.getTablePane(), BorderLayout.NORTH);
		this.add(this.getButtonPane(), BorderLayout.SOUTH);
	}
	
	@SuppressWarnings("synthetic-access")
	public void addConstant(CRS_Constant cData)
	{
		// The constant is appended, then updateModel re-sorts the whole list, so the new entry
		// shows at its name's position.
		this.constants.add(cData);
		
		this.model.updateModel();
		// Clearing the selection after a re-sort keeps selectedRow from being used for a different
		// constant; with a row selected this fires the listener, which disables edit and remove.
		this.table.clearSelection();
		this.table.updateUI();
		
		this.owner.setDirty(true);
		this.owner.updateDisplay();
	}
	
	@SuppressWarnings("synthetic-access")
	public void removeConstant(CRS_Constant cData)
	{
		// List.remove(Object) drops the first element equal to cData.
		this.constants.remove(cData);
		
		this.model.updateModel();
		this.table.clearSelection();
		this.table.updateUI();
		
		this.owner.setDirty(true);
		this.owner.updateDisplay();
		
		this.table.getSelectionModel().clearSelection();
	}
	
	/**
	 * cData is not used here; the list already holds the edited object, so only the rows are
	 * rebuilt and re-sorted, e.g. after a rename.
	 */
	@SuppressWarnings("synthetic-access")
	public void updateConstant(CRS_Constant cData)
	{
		this.model.updateModel();
		this.table.clearSelection();
		this.table.updateUI();
		
		this.owner.setDirty(true);
		this.owner.updateDisplay();
	}	
	
	private JPanel getTablePane() 
	{
		if (this.tablePane == null) 
		{
			this.tablePane = new JPanel();
			
			// The model is created before the table and the selection listener, which reads rows
			// through model.getConstant.
			this.model = new ConstantsTableModel();
			this.table = new JTable(this.model);
			this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.table.addMouseListener(new ConstantsMouseListener());
			this.listener = new ConstantsListSelectionListener();
			this.table.getSelectionModel().addListSelectionListener(this.listener);
			
			JScrollPane scrollPane = new JScrollPane(this.table);
			// The scroll pane gets the listener too, so a popup click in the empty area below the
			// rows still opens the menu.
			scrollPane.addMouseListener(new ConstantsMouseListener());
			this.table.setPreferredScrollableViewportSize(new Dimension(550, 400));
			
			this.tablePane.add(scrollPane);
		}
		
		return this.tablePane;
	}
	
	
	private JPanel getButtonPane() 
	{
		if (this.buttonPane == null) 
		{
			this.buttonPane = new JPanel(new FlowLayout());
			
			this.btAdd = new JButton();
			this.btAdd.setAction(this.newAction);
			this.btAdd.setText(this.owner.ph.getProperty("CRS_ConstantsPanel.Button.Add.Label", null));
			this.buttonPane.add(this.btAdd);
			this.btEdit = new JButton();
			this.btEdit.setAction(this.editAction);
			this.btEdit.setText(this.owner.ph.getProperty("CRS_ConstantsPanel.Button.Edit.Label", null));
			// Edit and remove start disabled until the selection listener sees a row.
			this.btEdit.setEnabled(false);
			this.buttonPane.add(this.btEdit);
			this.btRemove = new JButton();
			this.btRemove.setAction(this.removeAction);
			this.btRemove.setText(this.owner.ph.getProperty("CRS_ConstantsPanel.Button.Remove.Label", null));
			this.btRemove.setEnabled(false);
			this.buttonPane.add(this.btRemove);			
		}
		
		return this.buttonPane;
	}
	
	/**
	 * Nothing on this panel needs validating, so it always reports valid.
	 */
	public boolean spIsValid() 
	{
		return true;
	}
	
	public void addListeners() 
	{
		// not used
	}
	
	public void removeListeners() 
	{
		// not used
	}
	
	public void selected() 
	{
		// not used
	}
	
	public JPanel getPanel() 
	{
		return (JPanel) this;
	}
	
	public String getHelpTopic() 
	{
		return this.owner.ph.getProperty("Help.Topic", "CRS_ConstantsPanel");
	}
	
	// private members
	private CRS_SettingsDialog owner = null;
	private List<CRS_Constant> constants = null;
	private JPanel buttonPane = null;
	private JPanel tablePane = null;
	private JTable table = null;
	private ConstantsListSelectionListener listener = null;
	private JPopupMenu popupMenu = null;
	/**
	 * One comparator instance serves every updateModel call.
	 */
	private ConstantsSorter cSorter = new ConstantsSorter();
	private JButton btAdd = null;
	private JButton btEdit = null;
	private JButton btRemove = null;
	private ConstantsTableModel model = null;
	/**
	 * Index of the last selected row, written by the selection listener and read by the edit and
	 * remove actions; it keeps its value when the selection is cleared.
	 */
	private int selectedRow = 0;
	NewAction newAction = null;
	EditAction editAction = null;
	RemoveAction removeAction = null;
	
	/**
	 * Inner class for sorting constants by name
	 * 
	 * 
	 */
	private class ConstantsSorter implements Comparator<CRS_Constant>
	{
		public int compare(CRS_Constant c1, CRS_Constant c2) 
		{		
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			return c1.getName().compareTo(c2.getName());
		}
	}
	
	/**
	 * Inner class for the mouse listener used in this panel
	 * 
	 * 
	 */
	public class ConstantsMouseListener extends MouseAdapter 
	{
		public void mouseClicked(MouseEvent evt) 
		{
			// A double-click on a selected table row calls the edit action directly, passing the
			// edit button as the event source.
			if ((evt.getClickCount() > 1) && (evt.getSource() == table) && (table.getSelectedRow() != -1))
				editAction.actionPerformed(new ActionEvent(btEdit, 1, "editConstant"));
		}
				
		public void mousePressed(MouseEvent evt) 
		{
			maybeShowPopup(evt);
		}
		
		public void mouseReleased(MouseEvent evt) 
		{
			maybeShowPopup(evt);
		}
		
		private void maybeShowPopup(MouseEvent evt) 
		{
			// Checked on both press and release, because platforms differ on which of the two is
			// the popup trigger.
			if (evt.isPopupTrigger() && ((evt.getSource() == table) || (evt.getSource() instanceof JScrollPane))) 
			{
				popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
	}
	
	/**
	 * Inner class implementing the ListSelectionListener
	 * 
	 * 
	 */
	public class ConstantsListSelectionListener implements ListSelectionListener 
	{
		public void valueChanged(ListSelectionEvent e) 
		{
		    // Intermediate events during a drag selection are ignored; only the final selection
		    // counts.
		    if (e.getValueIsAdjusting())
		    	return;
		    
		    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		    
		    if (lsm.isSelectionEmpty()) // no rows are selected
		    {
		    	editAction.setEnabled(false);
		    	removeAction.setEnabled(false);
		    }
		    else  
		    {
		    	editAction.setEnabled(true);
		    	// In single-selection mode the minimum index is the one selected row.
		    	selectedRow = lsm.getMinSelectionIndex();
		    	
		    	CRS_Constant cData = model.getConstant(selectedRow);
		    	
		    	// A constant whose id any graph element uses cannot be removed, though it can
		    	// still be edited.
		    	if (owner.workspace.getGraphsElementManager().isElementUsed(cData.getId()))
		    		removeAction.setEnabled(false);
		    	else
		    		removeAction.setEnabled(true);
		    }			
		}
	}
	
	/**
	 * Inner class for the table model
	 * 
	 * 
	 */
	public class ConstantsTableModel extends AbstractTableModel 
	{	
		public ConstantsTableModel() {
			updateModel();
		}
		
		/**
		 * Update the table model with the data from the constants list.
		 */
		public void updateModel() {
			// Sorting the shared list in place keeps row i of data equal to constants.get(i),
			// which getConstant depends on.
			Collections.sort(constants, cSorter);
			// The row count comes from the list, while cell values come from this snapshot, so the
			// two match only after updateModel runs following a list change.
			data = new Object[constants.size()][3];
			
			for (int i = 0; i < constants.size(); i++) 
			{
				CRS_Constant c = constants.get(i);
				data[i][0] = c;
				data[i][1] = c.getDefaultValue();
				data[i][2] = c.getDescription();
			}
		}
		
		public int getRowCount() 
		{
			return constants.size();
		}
		
		public int getColumnCount() 
		{
			return 3;
		}
		
		public String getColumnName(int col) 
		{
			String colName = null;
			
			switch (col) 
			{
				case 0: colName = owner.ph.getProperty("CRS_ConstantsPanel.Name.Label", null);
						break;
				case 1: colName = owner.ph.getProperty("CRS_ConstantsPanel.Value.Label", null);
						break;
				case 2: colName = owner.ph.getProperty("CRS_ConstantsPanel.Description.Label", null);
						break;
			}
			
			return colName;
		}
		
	    public Class getColumnClass(int c) 
	    {
	        // The class is taken from row 0's value, e.g. String for the name column, since
	        // getValueAt returns names there.
	        return getValueAt(0, c).getClass();
	    }
		
		
		public boolean isCellEditable(int row, int col) 
		{
			return false;
		}
		
		public Object getValueAt(int row, int col) 
		{
			if (col == 0) 
			{
				// Column 0 holds the constant object itself so that getConstant can return it, but
				// it displays the name.
				return ((CRS_Constant) data[row][0]).getName();
			}
			else 
			{
				return data[row][col];
			}
		}
		
		
		public void setValueAt(Object value, int row, int col) 
		{
			// Writes only into the snapshot, not into the constants; no cell is editable anyway.
			data[row][col] = value;
		}
		
		
		public CRS_Constant getConstant(int row) 
		{
			return (CRS_Constant) data[row][0];
		}
		
		/**
		 * Listeners are not kept, so the table receives no model events; the panel repaints
		 * through updateUI after each change instead.
		 */
		public void addTableModelListener(TableModelListener l) 
		{
			// do nothing
		}
		
		public void removeTableModelListener(TableModelListener l) 
		{
			// do nothing
		}

		// private members
		private Object[][] data = null;
	}
	
	/**
	 * Inner class for managing "add a constant" actions
	 * 
	 * 
	 */
	public class NewAction extends AbstractAction
	{
		public NewAction()
		{	
		}
		
		@SuppressWarnings("synthetic-access")
		public void actionPerformed(ActionEvent evt)
		{
			// A null first argument opens the dialog for a new constant; the edit action passes
			// the selected one instead.
			CRS_ConstantsDialog dlg = new CRS_ConstantsDialog(null, constants, owner, CRS_ConstantsPanel.this);
			dlg.open();
		}
	}
	
	/**
	 * Inner class for managing "edit a constant" actions
	 * 
	 * 
	 */
	public class EditAction extends AbstractAction
	{
		public EditAction()
		{
			this.setEnabled(false);
		}
		
		@SuppressWarnings("synthetic-access")
		public void actionPerformed(ActionEvent evt)
		{
			CRS_Constant cData = model.getConstant(selectedRow);
			
			CRS_ConstantsDialog dlg = new CRS_ConstantsDialog(cData, constants, owner, CRS_ConstantsPanel.this);
			dlg.open();
		}
	}
	
	/**
	 * Inner class for managing "remove a constant" actions
	 * 
	 * 
	 */
	public class RemoveAction extends AbstractAction
	{
		public RemoveAction()
		{
			this.setEnabled(false);
		}
		
		@SuppressWarnings("synthetic-access")
		public void actionPerformed(ActionEvent evt)
		{
			CRS_Constant cData = model.getConstant(selectedRow);
			
			// The prompt is a property template with the constant's name as its argument; the cast
			// assumes the dialog's owner is an SBAM_MainWindow.
			int retVal = JOptionPane.showConfirmDialog(owner, MessageFormat.format(owner.ph.getProperty("CRS_ConstantsPanel.Message.Remove", null), new String[] { cData.getName() }), ((SBAM_MainWindow)owner.getOwner()).checkProductName("SignPlus"), JOptionPane.YES_NO_CANCEL_OPTION);
			
			// 0 is JOptionPane.YES_OPTION; No, Cancel or closing the dialog leaves the constant in
			// place.
			if (retVal == 0)
				removeConstant(cData);
		}
	}
}
