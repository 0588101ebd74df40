/*
 * Shows the interim results of the decision held by a CRS_DecisionPanel in a read-only,
 * three-column table sorted by variable name, with a popup menu to add, edit or remove entries.
 * The constructor creates the listeners. initialize() then builds the table and the actions, and
 * only after that can setData() attach a model and set the action states. Add and update go
 * through the decision panel, and the table is then re-sorted and repainted.
 * availableInterimResultVariables holds the variables not yet used by a non-default result; it is
 * rebuilt on each updateActionNew() and handed to every dialog. The decision panel's default
 * interim result can never be edited or removed here.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResult;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResultVariable;
import de.norrolio.adminclient.crs.gui.CRS_DecisionInterimResultDialog;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class CRS_DecisionInterimResultsPanel extends JPanel
{
	private CRS_Editor			editor											= null;
	private CRS_DecisionPanel decisionPanel = null;

	private InterimResultsSorter				interimResultsSorter			= null;

	private ActionNew							actionNew						= null;
	private ActionRemove						actionRemove					= null;
	private ActionEdit							actionEdit						= null;

	private InterimResultsListSelectionListener	selectionListener				= null;
	private InterimResultsMouseListener			mouseListener					= null;

	private JPopupMenu					popupMenu								= null;

	private InterimResultsTableModel tableModel = null;
	private JPanel tablePane = null;
	private JTable	 interimResultsTable = null;

	/**
	 * Assigned only by calculateAvailableInterimResultVariables, so it stays null until
	 * updateActionNew has run once.
	 */
	private List<CRS_InterimResultVariable>						availableInterimResultVariables	= null;

	/**
	 * The listeners and the sorter are created here, before initialize(), because getTablePane
	 * attaches them to the table. decisionPanel must be non-null because the editor is read from
	 * it.
	 */
	public CRS_DecisionInterimResultsPanel(CRS_DecisionPanel decisionPanel)
	{
		super();
		this.decisionPanel = decisionPanel;
		this.editor = this.decisionPanel.getCRSEditor();

		selectionListener = new InterimResultsListSelectionListener();
		mouseListener = new InterimResultsMouseListener();
		interimResultsSorter = new InterimResultsSorter();
	}

	/**
	 * Must run before setData(), since it creates interimResultsTable (through getTablePane) and
	 * the three actions that updateVisualComponents switches on and off.
	 */
	public void initialize()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;

		setLayout(gridBagLayout);
		add(getTablePane(),constraints);

		actionNew = new ActionNew(editor.ph.getProperty("CRS_DecisionInterimResultsPanel.MenuItem.NewInterimResult.Label", null));
		actionEdit = new ActionEdit(editor.ph.getProperty("CRS_DecisionInterimResultsPanel.MenuItem.EditInterimResult.Label", null));
		actionRemove = new ActionRemove(editor.ph.getProperty("CRS_DecisionInterimResultsPanel.MenuItem.DeleteInterimResult.Label", null));

		popupMenu = new JPopupMenu();
		JMenuItem menuItemNew = new JMenuItem(actionNew);
		popupMenu.add(menuItemNew);
		JMenuItem menuItemEdit = new JMenuItem(actionEdit);
		popupMenu.add(menuItemEdit);
		JMenuItem menuItemDelete = new JMenuItem(actionRemove);
		popupMenu.add(menuItemDelete);
	}

	/**
	 * Built once and cached. The table is not inside a scroll pane, so its header is added by
	 * hand: label in grid row 0, header in row 1, table in row 2. The mouse listener sits on both
	 * header and table so the popup opens over either.
	 */
	private JPanel getTablePane()
	{
		if (tablePane == null)
		{
			GridBagLayout gridBagLayout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(1,0,3,0);

			tablePane = new JPanel(gridBagLayout);

			JLabel lblProperties = new JLabel(editor.ph.getProperty("CRS_DecisionInterimResultsPanel.InterimResults.Label", null));
			gridBagLayout.setConstraints(lblProperties,constraints);
			tablePane.add(lblProperties,constraints);

			constraints.gridy++;
			constraints.insets = new Insets(0,0,0,0);
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			interimResultsTable = new JTable();
			interimResultsTable.getTableHeader().addMouseListener(mouseListener);
			interimResultsTable.getTableHeader().setResizingAllowed(true);
			interimResultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			interimResultsTable.addMouseListener(mouseListener);
			interimResultsTable.getSelectionModel().addListSelectionListener(selectionListener);
			gridBagLayout.setConstraints(interimResultsTable.getTableHeader(), constraints);
			tablePane.add(interimResultsTable.getTableHeader(), constraints);

			constraints.gridy++;
			gridBagLayout.setConstraints(interimResultsTable, constraints);
			tablePane.add(interimResultsTable, constraints);
		}
		return tablePane;
	}

	public void setData()
	{
		// The model wraps the list it is given and sorts it in place, so the decision panel's list
		// ends up ordered by variable name.
		tableModel = new InterimResultsTableModel(decisionPanel.getInterimResults());

		interimResultsTable.setModel(tableModel);
		updateVisualComponents();
	}

	/**
	 * The variable is taken out of the available list so it cannot be picked twice. The selection
	 * is cleared because re-sorting moves row indices, and updateUI() is used since the model
	 * keeps no listeners to notify.
	 */
	public void addInterimResult(CRS_InterimResult interimResult)
	{
		decisionPanel.addInterimResult(interimResult);
		availableInterimResultVariables.remove(interimResult.getVariable());

		tableModel.updateModel();
		interimResultsTable.clearSelection();

		interimResultsTable.updateUI();
		updateActionNew();
	}

	/**
	 * Re-sorts because the edited result's variable, and so its position, may have changed.
	 */
	public void updateInterimResult(CRS_InterimResult interimResult)
	{
		decisionPanel.updateInterimResult(interimResult);
		tableModel.updateModel();
		interimResultsTable.updateUI();
	}

	/**
	 * Refreshing the table is left to the caller; ActionRemove re-sorts, clears the selection and
	 * repaints afterwards.
	 */
	public void removeInterimResult(CRS_InterimResult interimResult)
	{
		decisionPanel.removeInterimResult(interimResult);
		availableInterimResultVariables.add(interimResult.getVariable());
		updateActionNew();
	}

	public CRS_Editor getCRSEditor()
	{
		return editor;
	}

	/**
	 * Collects the variables of every result except the default one (compared by identity).
	 * CRS_Helper then derives the remaining choices from the rules data's variable list.
	 */
	@SuppressWarnings("unchecked")
	private void calculateAvailableInterimResultVariables()
	{
		List usedvariables = new ArrayList();
		Iterator i = decisionPanel.getInterimResults().iterator();
		CRS_InterimResult interimResult = null;
		while (i.hasNext())
		{
			interimResult = (CRS_InterimResult)i.next();
			if (interimResult != decisionPanel.getDefaultInterimResult())
				usedvariables.add(interimResult.getVariable());
		}
		availableInterimResultVariables = CRS_Helper.getAvailableInterimResultVariables(editor.getCurrentRulesData().getInterimResultVariables(), usedvariables);
	}

	/**
	 * Example: the rules define three variables and two non-default results use two of them, so
	 * one is left and New stays enabled; with none left it is disabled.
	 */
	private void updateActionNew()
	{
		calculateAvailableInterimResultVariables();
		if (availableInterimResultVariables.isEmpty())
			actionNew.setEnabled(false);
		else
			actionNew.setEnabled(true);
	}

	public void updateVisualComponents()
	{
		// Nothing is usable until both the id and the score field of the decision panel are valid.
		// When they are, New depends on the free variables, and Edit and Remove need a selected
		// row that is not the default result.
		boolean enable = decisionPanel.getTxtId().spIsValid() && decisionPanel.getTxtScore().spIsValid();

		actionNew.setEnabled(enable);
		actionEdit.setEnabled(enable);
		actionRemove.setEnabled(enable);
		interimResultsTable.setEnabled(enable);
		if (enable)
		{
			updateActionNew();
			if (interimResultsTable.getSelectedRow() != -1)
			{
				CRS_InterimResult interimResult = tableModel.getInterimResult(interimResultsTable.getSelectedRow());
				if (interimResult != decisionPanel.getDefaultInterimResult())
				{
					actionEdit.setEnabled(true);
					if (decisionPanel.getDecision().getInterimResults().size() > 0)
						actionRemove.setEnabled(true);
				}
				else
				{
					actionEdit.setEnabled(false);
					actionRemove.setEnabled(false);
				}
			}
			else
			{
				actionEdit.setEnabled(false);
				actionRemove.setEnabled(false);
			}
		}
	}

	/**
	 * Orders by variable name, which requires every result to have a variable with a non-null
	 * name.
	 */
	private class InterimResultsSorter implements Comparator<CRS_InterimResult>
	{
		public int compare(CRS_InterimResult interimResult1, CRS_InterimResult interimResult2)
		{
			return interimResult1.getVariable().getName().compareTo(interimResult2.getVariable().getName());
		}
	}

	/**
	 * Holds the list reference it is given rather than a copy, so the sorting also reorders the
	 * decision panel's data. A null list becomes an empty one.
	 */
	private class InterimResultsTableModel extends AbstractTableModel
	{
		private List<CRS_InterimResult> data = null;

		public InterimResultsTableModel(List<CRS_InterimResult> interimResults)
		{
			this.data = interimResults;
			if (this.data == null)
				this.data = new ArrayList<CRS_InterimResult>();

			updateModel();
		}

		public void updateModel()
		{
			Collections.sort(data,interimResultsSorter);
		}

		// Listeners are not kept; the table is refreshed through updateUI()
		public void addTableModelListener(TableModelListener l)
		{}

		public int getColumnCount()
		{
			return 3;
		}

		public String getColumnName(int col)
		{
			String interimResultsTableColumn = null;

			switch (col)
		 	{
				case 0:
					interimResultsTableColumn = editor.ph.getProperty("CRS_DecisionInterimResultsPanel.Variable.Label", null);
					break;
				case 1:
					interimResultsTableColumn = editor.ph.getProperty("CRS_DecisionInterimResultsPanel.Value.Label", null);
					break;
				case 2:
					interimResultsTableColumn = editor.ph.getProperty("CRS_DecisionInterimResultsPanel.Comment.Label", null);
					break;
		 	}
			return interimResultsTableColumn;
		}

		/**
		 * Takes the class from row 0. The "" fallbacks in getValueAt keep that value non-null.
		 */
		public Class getColumnClass(int arg)
	 	{
			return getValueAt(0, arg).getClass();
		}

		public int getRowCount()
		{
			return data.size();
		}

		public Object getValueAt(int row, int col)
		{
			// Columns are variable name, value and comment. A null part is shown as an empty
			// string rather than null.
			CRS_InterimResult interimResult = (CRS_InterimResult)data.get(row);
			Object o = null;

			switch(col)
		 	{
				case 0:
					if (interimResult.getVariable() != null)
						o = interimResult.getVariable().getName();
					else
						o = "";
					break;
				case 1:
					if (interimResult.getValue() != null)
						o = interimResult.getValue();
					else
						o = "";
					break;
				case 2:
					if (interimResult.getComment() != null)
						o = interimResult.getComment();
					else
						o = "";
					break;
			}
			return o;
		}

		public boolean isCellEditable(int row, int col)
	 	{
			return false;
	 	}

		public void removeTableModelListener(TableModelListener l)
		{}

		public CRS_InterimResult getInterimResult(int row)
		{
			return (CRS_InterimResult)data.get(row);
		}
	}

	public class InterimResultsListSelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Skips the intermediate events of a selection drag, so the action states are
			// recomputed once per final selection.
			if (e.getValueIsAdjusting())
				return;

			updateVisualComponents();
		}
	}

	private class ActionNew extends AbstractAction
	{
		public ActionNew(String name)
		{
			super(name);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Passing null as the result opens the dialog for a new entry, offering only the
			// currently free variables.
			new CRS_DecisionInterimResultDialog(Admin_MainWindow.getACInstance(),CRS_DecisionInterimResultsPanel.this,null,availableInterimResultVariables).open();
		}
	}

	private class ActionEdit extends AbstractAction
	{
		public ActionEdit(String name)
		{
			super(name);
			this.setEnabled(false);
	  	}

	  	public void actionPerformed(ActionEvent e)
	  	{
			CRS_InterimResult interimResult = null;

			// The dialog gets a clone, not the row object itself, so the stored result is changed
			// only through updateInterimResult.
			interimResult = tableModel.getInterimResult(interimResultsTable.getSelectedRow());
			if (interimResult != decisionPanel.getDefaultInterimResult())
				new CRS_DecisionInterimResultDialog(Admin_MainWindow.getACInstance(),CRS_DecisionInterimResultsPanel.this,(CRS_InterimResult)interimResult.clone(),availableInterimResultVariables).open();
	  	}
	}

	private class ActionRemove extends AbstractAction
	{
		public ActionRemove(String name)
		{
			super(name);
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			CRS_InterimResult interimResult = null;

			interimResult = tableModel.getInterimResult(interimResultsTable.getSelectedRow());
			if (interimResult != decisionPanel.getDefaultInterimResult())
			{
				// The question names the variable through MessageFormat. Only YES removes; NO,
				// CANCEL and closing the dialog keep the entry.
				if ((JOptionPane.showConfirmDialog(Admin_MainWindow.getACInstance(),
				     						   	   MessageFormat.format(editor.ph.getProperty("CRS_DecisionInterimResultsPanel.Message.InterimResult.Remove", null),
										   			 							new String[]{interimResult.getVariable().getName()}),
										   	   	   editor.getMainWindow().checkProductName("SignPlus"),
										   	   	   JOptionPane.YES_NO_CANCEL_OPTION)) == JOptionPane.YES_OPTION)
				{
					removeInterimResult(interimResult);

  					((InterimResultsTableModel)interimResultsTable.getModel()).updateModel();
  					interimResultsTable.clearSelection();

  					interimResultsTable.updateUI();
				}
			}
		}
	}

	private class InterimResultsMouseListener extends MouseAdapter
 	{
 		public InterimResultsMouseListener(){}

 		public void mouseClicked(MouseEvent e)
		{
			// A double-click edits only on the table body (the header is excluded), only with a
			// row selected, and only when Edit is currently enabled, so the default result is
			// never opened this way.
			if (e.getClickCount() > 1 && (e.getSource() instanceof JTable) &&
				interimResultsTable.getSelectedRow() != -1 && actionEdit.isEnabled())
			{
  				actionEdit.actionPerformed(new ActionEvent(actionEdit,1,"editInterimResult"));
 			}
  		}
  		public void mousePressed(MouseEvent e)
   		{
			maybeShowPopup(e);
		}
      	public void mouseReleased(MouseEvent e)
      	{
			maybeShowPopup(e);
      	}
      	/**
      	 * Called from both press and release because Swing platforms differ in which of the two
      	 * events reports isPopupTrigger().
      	 */
      	private void maybeShowPopup(MouseEvent e)
      	{
			if (e.isPopupTrigger() && (e.getSource() instanceof JTable || e.getSource() instanceof JTableHeader))
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
 	}
}
