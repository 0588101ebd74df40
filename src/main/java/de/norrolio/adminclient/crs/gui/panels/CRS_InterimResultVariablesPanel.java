/*
 * A settings-dialog page that lists interim result variables in a read-only table with two
 * columns, name and localized type. It works directly on the list handed in by the owning dialog.
 * New, Edit and Remove are Action objects shared by the buttons and a right-click menu, so
 * enabling an action enables both of its controls. New and Edit open a
 * CRS_InterimResultVariableDialog that gets the list and this panel. addInterimResult and
 * updateInterimResult are the public entry points that redraw after a change, and each refresh
 * re-sorts the list by name and rebuilds the table's snapshot.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResultVariable;
import de.norrolio.adminclient.crs.gui.CRS_ISettingsModule;
import de.norrolio.adminclient.crs.gui.CRS_InterimResultVariableDialog;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.utils.MsgBox;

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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class CRS_InterimResultVariablesPanel extends JPanel implements CRS_ISettingsModule {

	//Dialog
	private CRS_SettingsDialog					owner							= null;
	
	//Backing store
	private List<CRS_InterimResultVariable>		interimResultVariables			= null;
								
	//Controls
	private JPanel								buttonPane						= null;			
	private JPanel								tablePane						= null;
	private JTable								table							= null;		
    private InterimResultsListSelectionListener	listener						= null;
    private JPopupMenu							popupMenu						= null;
    /**
     * Orders variables by name so that table rows and list positions stay in step after each
     * updateModel.
     */
    private InterimResultsSorter				irSorter						= new InterimResultsSorter();
    private JButton								btAdd							= null;
    private JButton								btEdit							= null;
    private JButton								btRemove						= null;
	
	//Misc
	private InterimResultsTableModel			model							= null;
	/**
	 * Row of the most recent non-empty selection, read by the Edit and Remove actions. It keeps
	 * its old value after the selection is cleared, when those actions are disabled.
	 */
	private int 								selectedRow 					=  0 ;
    NewAction									newAction			 			= null;
    EditAction									editAction			 			= null;    
    RemoveAction								removeAction					= null;
	
	public CRS_InterimResultVariablesPanel(CRS_SettingsDialog owner,
											List<CRS_InterimResultVariable> interimResultVariables) {
		this.owner						= owner;
		this.interimResultVariables		= interimResultVariables;
		initialize();		
	}

	/**
	 * The actions must exist before the menu items and buttons are built, since both are bound to
	 * them. setText afterwards supplies the visible label, because the actions never set a name of
	 * their own.
	 */
	private void initialize() {
				
		newAction		= new NewAction();
		editAction		= new EditAction();
		removeAction	= new RemoveAction();
	
		popupMenu	= new JPopupMenu();
		JMenuItem m = new JMenuItem(newAction);
		m.setText(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Button.Add.Label", null));
        popupMenu.add(m);
        m = new JMenuItem(editAction);
        m.setText(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Button.Edit.Label", null));
        popupMenu.add(m);
        m = new JMenuItem(removeAction);
        m.setText(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Button.Remove.Label", null));
        popupMenu.add(m);

		this.setLayout(new BorderLayout());
		// getTablePane creates model and table, which every later refresh and listener relies on.
		this.add(getTablePane(), BorderLayout.NORTH);
		this.add(getButtonPane(), BorderLayout.SOUTH);
	}

	/**
	 * Built only once. Creating the model here already sorts the caller's list in place.
	 */
	private JPanel getTablePane() {
		if (tablePane == null) {
			tablePane	= new JPanel();
			model		= new InterimResultsTableModel();
			table		= new JTable(model);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);						

			// The same mouse listener type is also added to the scroll pane below, so the popup
			// opens from the empty viewport area under the rows too. Double-click editing reacts
			// only when the source is the table.
			table.addMouseListener(new InterimResultsMouseListener());
						
			listener	= new InterimResultsListSelectionListener();
			table.getSelectionModel().addListSelectionListener(listener);

			JScrollPane	tableScrollPane = new JScrollPane();
			tableScrollPane.setViewportView(table);
		
			tableScrollPane.addMouseListener(new InterimResultsMouseListener());
			table.setPreferredScrollableViewportSize(new Dimension(550, 400));
			tablePane.add(tableScrollPane);
		}
		return tablePane;
	}

	private JPanel getButtonPane() {
		if (buttonPane == null) {
			buttonPane = new JPanel(new FlowLayout());

			btAdd = new JButton();
			btAdd.setAction(newAction);
			btAdd.setText(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Button.Add.Label", null));
			buttonPane.add(btAdd);

			btEdit = new JButton();
			btEdit.setAction(editAction);
			btEdit.setText(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Button.Edit.Label", null));
			// Buttons start disabled to match the Edit and Remove actions. Later changes are made
			// on the actions, and the buttons follow their enabled state.
			btEdit.setEnabled(false);
			buttonPane.add(btEdit);

			btRemove = new JButton();
			btRemove.setAction(removeAction);
			btRemove.setText(owner.ph.getProperty("CRS_InterimResultVariablesPanel.Button.Remove.Label", null));
			btRemove.setEnabled(false);
			buttonPane.add(btRemove);
		}
		return buttonPane;
	}

	/**
	 * These settings-module hooks do nothing here. The table listeners are attached once in
	 * getTablePane and never detached.
	 */
	@Override
	public void selected() {
	
	}

	@Override
	public JPanel getPanel() {
	
		return this;
	}

	@Override
	public void addListeners() {
	
	}

	@Override
	public void removeListeners() {
	
	}

	@Override
	public boolean spIsValid() {
	
		// The panel has no input fields of its own to validate.
		return true;
	}

	private class InterimResultsSorter implements Comparator<CRS_InterimResultVariable> {

		@Override
		public int compare(CRS_InterimResultVariable iR1, CRS_InterimResultVariable iR2) {
	
			// String.compareTo is case-sensitive: "Zeta" sorts before "alpha" because 'Z' (90) is
			// below 'a' (97).
			return iR1.getName().compareTo(iR2.getName());
		}	
	}
	
	/**
	 * Appends, then updateModel sorts, so the new entry lands at its name position rather than at
	 * the end.
	 */
	public void addInterimResult(CRS_InterimResultVariable interimResult) {
		interimResultVariables.add(interimResult);
		model.updateModel();
		// Row indexes may have shifted, so any old selection would point at the wrong variable.
		table.clearSelection();
		table.updateUI();
		// Marks the dialog as holding unsaved changes before asking it to redraw.
		owner.setDirty(true);
		owner.updateDisplay();
	}
	
	/**
	 * Leaves the list untouched. It only re-sorts, because a renamed variable can move to another
	 * row, and then redraws.
	 */
	public void updateInterimResult(CRS_InterimResultVariable interimResult) {
		model.updateModel();
		table.clearSelection();
		table.updateUI();
		owner.setDirty(true);
		owner.updateDisplay();
	}	
	
	/**
	 * List.remove drops the first element equal to the argument.
	 */
	private void removeInterimResult(CRS_InterimResultVariable interimResult) {
		interimResultVariables.remove(interimResult);
		model.updateModel();
		table.clearSelection();
		table.updateUI();
		owner.setDirty(true);
		owner.updateDisplay();
		table.getSelectionModel().clearSelection();
	}
	
	@SuppressWarnings("serial")
	public class RemoveAction extends AbstractAction {

		public RemoveAction() {

			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		
			// selectedRow is the last selected row. This action is enabled only while a row is
			// selected.
			CRS_InterimResultVariable iResult = model.getInterimResult(selectedRow);							
			// The message is formatted with the variable's name as argument {0}. Removal happens
			// only when the confirm dialog returns 0.
			if (MsgBox.showConfirmDialog(
					owner,
					MessageFormat.format(
							owner.ph.getProperty("CRS_InterimResultVariablesPanel.Message.Remove", null),
							new String[] {iResult.getName()}), 
					((SBAM_MainWindow) owner.getOwner()).checkProductName("SignPlus"),
					1) == 0)
			{
				removeInterimResult(iResult);
			}
		}
	}
	
	@SuppressWarnings("serial")
	public class EditAction extends AbstractAction {

		public EditAction() {

			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		
			// Passing the existing variable, unlike the null that NewAction passes, makes the
			// dialog work on that entry.
			CRS_InterimResultVariable interimResult = model.getInterimResult(selectedRow);
			CRS_InterimResultVariableDialog dlg = new CRS_InterimResultVariableDialog(interimResult, interimResultVariables, owner, CRS_InterimResultVariablesPanel.this);
			dlg.open();
		}
	}

	@SuppressWarnings("serial")
	public class NewAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {

			CRS_InterimResultVariableDialog dlg = new CRS_InterimResultVariableDialog(null, interimResultVariables, owner, CRS_InterimResultVariablesPanel.this);			
			dlg.open();
		}
	}

	/**
	 * Holds a snapshot array built from the shared list, while getRowCount reads the list's size
	 * directly. Any change to the list therefore needs updateModel before the table is redrawn.
	 */
	public class InterimResultsTableModel extends AbstractTableModel {
		
		private Object[][]				data	= null;

		public InterimResultsTableModel() {

			updateModel();
		}

		public void updateModel() {
			
			Collections.sort(interimResultVariables, irSorter);
			// Row i holds the variable and its type label. Example: list [b type '1', a type '4']
			// sorts to [a, b], giving data[0] = {a, String label} and data[1] = {b, Long label}.
			data = new Object[interimResultVariables.size()][2];
			
			for (int ii = 0; ii < interimResultVariables.size(); ii++) {

				CRS_InterimResultVariable intRes = interimResultVariables.get(ii);
				data[ii][0] = intRes;
				String displayType = getDisplayType(intRes.getType());				
				data[ii][1] = displayType;
			}
		}
		
		/**
		 * Maps the type code character to a localized label. A code outside '1' to '5' leaves it
		 * null.
		 */
		private String getDisplayType(char interimResultType) {
			
			String displayType = null;
			
			switch (interimResultType) {
			case '1' :
				displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Long", null);				
				break;
			case '3' :
				displayType =  owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Double", null);
				break;
			case '2' :
				displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Boolean", null);
				break;
			case '4' :
				displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.String", null);
				break;
			case '5' :	
				displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.LastQueue", null);
				break;
			}			
			
			return displayType;
		}
		
		@Override
		public int getRowCount() {

			return interimResultVariables.size();
		}

		@Override
		public int getColumnCount() {

			return 2;
		}

		@Override
		public String getColumnName(int col) {

			String title = null;
			switch(col) {
				case 0 : title = owner.ph.getProperty("CRS_InterimResultVariablesPanel.Name.Label", null);break;
				case 1 : title =  owner.ph.getProperty("CRS_InterimResultVariablesPanel.Type.Label", null);break;
			}
			return title;			
		}

		@Override
		public Class getColumnClass(int col) {

			// Takes the class from row 0. Column 0 reports String, because getValueAt returns the
			// name there, not the variable.
			return getValueAt(0, col).getClass();
		}

		@Override
		public boolean isCellEditable(int row, int col) {

			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			if (columnIndex == 0) {
				// The table shows the name, while the variable object itself stays reachable
				// through getInterimResult.
				return ((CRS_InterimResultVariable)data[rowIndex][0]).getName();
			} else {
				return data[rowIndex][columnIndex];
			}			
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

			// Writes only into the snapshot, which the next updateModel overwrites.
			data[rowIndex][columnIndex] = aValue;
		}
		
		public CRS_InterimResultVariable getInterimResult(int row) {
			
			return (CRS_InterimResultVariable) data[row][0];
		}

		/**
		 * Registrations are discarded, so the JTable never receives model change events. That is
		 * why each refresh calls table.updateUI to pick up the new row count.
		 */
		@Override
		public void addTableModelListener(TableModelListener l) {
			//empty implementation
		}

		@Override
		public void removeTableModelListener(TableModelListener l) {
			//empty implementation
		}
	}

	public class InterimResultsListSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events while the selection is still being dragged.
			if (e.getValueIsAdjusting()) {
				return;
			}
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (lsm.isSelectionEmpty()) {
				editAction.setEnabled(false);
				removeAction.setEnabled(false);
			} else {
				editAction.setEnabled(true);
				// In single-selection mode the minimum index is the only selected row.
				selectedRow = lsm.getMinSelectionIndex();				
				CRS_InterimResultVariable interimResult = model.getInterimResult(selectedRow);
				// Removal stays disabled while the workspace's graph element manager reports this
				// variable's id as used.
				if (owner.workspace.getGraphsElementManager().isElementUsed(interimResult.getId())) {					
					removeAction.setEnabled(false);
				} else {
					removeAction.setEnabled(true);
				}				
			}
		}
	}
	
	public class InterimResultsMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent evt) {

			// A double-click edits the selected row. The getSelectedRow check avoids acting on a
			// stale selectedRow when nothing is selected. EditAction does not read the event's id
			// or command.
			if (evt.getClickCount() > 1) {

				if (evt.getSource() == table) {
					if (table.getSelectedRow() != -1) {
						editAction.actionPerformed(new ActionEvent(btEdit, 1, "editInterimResult"));
					}
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent evt) {

			maybeShowPopup(evt);
		}

		@Override
		public void mouseReleased(MouseEvent evt) {

			maybeShowPopup(evt);
		}

		private void maybeShowPopup(MouseEvent evt) {

			// Checked on both press and release because platforms differ in which event is the
			// popup trigger.
			if (evt.isPopupTrigger()) {
				// The JScrollPane source covers clicks on the empty viewport below the last row.
				if ((evt.getSource() == table) || (evt.getSource() instanceof JScrollPane)) {
					popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}
		}
		
	}

	@Override
	public String getHelpTopic() {

		return owner.ph.getProperty("Help.Topic", "CRS_InterimResultVariablesPanel");
	}
}
