/*
 * Shows a decision's results ("targets") in a read-only four-column table sorted by queue number,
 * and lets the user create, edit or delete them through a popup menu or by double-clicking. Calls
 * must come in order: constructor, then initialize() (builds the table and the actions), then
 * setData() (installs the table model), before results are added, updated or removed. Add, update
 * and remove are passed to the owning decision panel; the panel then re-sorts the model's list,
 * refreshes the table and recomputes which actions are enabled. Whether the actions are enabled
 * depends on the decision panel's id and score fields, the table selection, the decision's child
 * count and the result types already present.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.gui.CRS_DecisionTargetDialog;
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

/**
 * Holds no results of its own: every list operation and count is read from or passed to the owning
 * decision panel.
 */
public class CRS_DecisionTargetsPanel extends JPanel
{
	// the CRS editor
	private CRS_Editor editor = null;

	// our owner - DecisionPanel
	private CRS_DecisionPanel decisionPanel = null;

	// sorter for the targets
	private TargetsSorter targetsSorter = null;

	// Actions ----------------------------------------------------------------

	private ActionNew actionNew = null;
	/**
	 * Both this and actionEdit act on the table's single selected row.
	 */
	private ActionRemove actionRemove = null;
	private ActionEdit actionEdit = null;

	// Listeners --------------------------------------------------------------

	private TargetsListSelectionListener selectionListener = null;
	/**
	 * Attached to both the table body and its header, so the popup menu opens from either.
	 */
	private TargetsMouseListener mouseListener = null;

	// visual components ------------------------------------------------------

	private JPopupMenu popupMenu = null;
	/**
	 * Set only by setData(); ActionEdit and ActionRemove read their selected result through it.
	 */
	private TargetsTableModel tableModel = null;
	private JPanel tablePane = null;
	/**
	 * Created lazily inside getTablePane(); it stays null until initialize() has run.
	 */
	private JTable resultTable = null;

	/**
	 * @param decisionPanel Our owner - DecisionPanel
	 */
	public CRS_DecisionTargetsPanel( CRS_DecisionPanel decisionPanel )
	{
		this.decisionPanel = decisionPanel;

		// Needs a non-null owner; the editor supplies the localized texts used for every label.
		this.editor = this.decisionPanel.getCRSEditor();
		this.targetsSorter = new TargetsSorter();

		// The listeners are created here so that getTablePane() can attach them when initialize()
		// builds the table.
		this.selectionListener = new TargetsListSelectionListener();
		this.mouseListener = new TargetsMouseListener();
	}

	/**
	 * The initialize() method.
	 */
	public void initialize()
	{
		// init the panel itself
		
		// layout
		GridBagLayout layout = new GridBagLayout();
		
		// constraints
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		
		setLayout( layout );
		// Builds the table first; the actions below are created afterwards, and
		// updateVisualComponents() dereferences them.
		add( getTablePane(), constraints );
		
		
		// init the other things
		
		// the actions
		this.actionNew = new ActionNew( this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.MenuItem.NewTarget.Label", null ) );
		this.actionEdit = new ActionEdit( this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.MenuItem.EditTarget.Label", null ) );
		this.actionRemove = new ActionRemove( this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.MenuItem.DeleteTarget.Label", null ) );
		
		// the popup menu
		this.popupMenu = new JPopupMenu();
		// The menu items share the action instances, so enabling or disabling an action also
		// updates its menu item.
		JMenuItem newItem = new JMenuItem( this.actionNew );
		this.popupMenu.add( newItem );
		JMenuItem editItem = new JMenuItem( this.actionEdit );
		this.popupMenu.add( editItem );
		JMenuItem removeItem = new JMenuItem( this.actionRemove );
		this.popupMenu.add( removeItem );
	}

	/**
	 * @return The table pane.
	 */
	private JPanel getTablePane()
	{
		// Built only once; later calls return the same panel.
		if ( this.tablePane == null )
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1;
			constraints.weighty = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets( 1, 0, 3, 0 );
			
			this.tablePane = new JPanel( layout );
			
			JLabel label = new JLabel( this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.Targets.Label", null ) );
			layout.setConstraints( label, constraints );
			this.tablePane.add( label, constraints );
			
			// the table ------------------------------------------------------
			
			constraints.gridy++;
			constraints.insets = new Insets( 0, 0, 0, 0 );
			
			this.resultTable = new JTable();
			// The header gets the listener too, so a right-click on a column title opens the same
			// popup.
			this.resultTable.getTableHeader().addMouseListener( this.mouseListener );
			// Single selection keeps getSelectedRow() unambiguous for the edit and remove actions.
			this.resultTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			this.resultTable.addMouseListener( this.mouseListener );
			this.resultTable.getSelectionModel().addListSelectionListener( this.selectionListener );
			
			// The table is not inside a scroll pane, so its header is added by hand as its own
			// grid row above the table.
			layout.setConstraints( this.resultTable.getTableHeader(), constraints );
			this.tablePane.add( this.resultTable.getTableHeader(), constraints );
			
			constraints.gridy++;
			layout.setConstraints( this.resultTable, constraints );
			this.tablePane.add( this.resultTable, constraints );
		}
		
		return this.tablePane;
	}

	/**
	 * Adds the given result.
	 *
	 * @param result The result to add.
	 */
	public void addResult( CRS_Result result )
	{
		// The cast needs setData() to have installed a TargetsTableModel; updateModel() re-sorts
		// so the new result lands in queue-number order.
		this.decisionPanel.addResult( result );
		((TargetsTableModel)this.resultTable.getModel()).updateModel();
		
		// Clears the selection because sorting can move rows, which would leave the old selected
		// index pointing at a different result.
		this.resultTable.clearSelection();
		this.resultTable.updateUI();
		
		updateActionNew();
	}
	
	/**
	 * Updates the given result. 
	 *
	 * @param result The result to update.
	 * @param oldQueue The queue of the result.
	 */
	public void updateResult( CRS_Result result, CRS_Queue oldQueue )
	{
		// Unlike addResult, the selection is kept here.
		this.decisionPanel.updateResult( result, oldQueue );
		((TargetsTableModel)this.resultTable.getModel()).updateModel();

		// The model fires no change events, so updateUI() is what makes the table show the new
		// order.
		this.resultTable.updateUI();
		
		updateActionNew();
	}

	/**
	 * @return The CRS editor.
	 */
	public CRS_Editor getCRSEditor()
	{
		return this.editor;
	}
	
	/**
	 * @return <code>CRS_DecisionPanel.getResultsSize()</code>
	 */
	public int getResultsSize()
	{
		return this.decisionPanel.getResultsSize();
	}
	
	/**
	 * Updates the new-action -depended on the result exist.
	 */
	private void updateActionNew()
	{
		// no new target once a Wait target exists or both a BelowContinue and an Above target exist
		boolean wait = false;
		boolean below = false;
		boolean above = false;
		
		wait = doesTypeExistInResults( "Wait" );
		below = doesTypeExistInResults( "BelowContinue" );
		above = doesTypeExistInResults( "Above" );

		// Example: with results Above and BelowContinue the action is disabled; with only Above it
		// stays enabled; any Wait result disables it whatever else exists.
		if ( wait )
		{
			this.actionNew.setEnabled( false );
		}
		else if ( below && above )
		{
			this.actionNew.setEnabled( false );
		}
		else
		{
			this.actionNew.setEnabled( true );
		}
	}
	
	/**
	 * Specifies whether the given type (e.g. Wait) already exists in the results.
	 *
	 * @param type The type of a result. (e. g. Wait)
	 * 
	 * @return True if the type exists, false otherwise.
	 */
	public boolean doesTypeExistInResults( String type )
	{
		// Linear scan comparing types case-insensitively; it stops at the first match and returns
		// false for an empty result list.
		boolean ret = false;
		int i;
		
		for ( i = 0; i < this.decisionPanel.getResults().size(); i++ )
		{
			if ( ((CRS_Result)this.decisionPanel.getResults().get( i )).getType().equalsIgnoreCase( type ) )
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Set the results to the results table.
	 */
	public void setData()
	{
		// Replaces the model on every call; a null list becomes an empty one, and the model's
		// constructor sorts the data.
		this.tableModel = new TargetsTableModel( this.decisionPanel.getResults() );
		this.resultTable.setModel( this.tableModel );
		
		updateVisualComponents();
	}
	
	/**
	 * update the visual components.
	 */
	public void updateVisualComponents()
	{
		boolean enable;
		
		// Until both the id and the score are valid, all three actions and the table itself are
		// disabled.
		enable = this.decisionPanel.getTxtId().spIsValid() && this.decisionPanel.getTxtScore().spIsValid();
		
		this.actionNew.setEnabled( enable );
		this.actionEdit.setEnabled( enable );
		this.actionRemove.setEnabled( enable );
		this.resultTable.setEnabled( enable );
		
		if ( enable )
		{
			// May switch actionNew back off even though enable is true, according to the existing
			// result types.
			updateActionNew();
				
			if ( this.resultTable.getSelectedRow() != -1 )
			{
				this.actionEdit.setEnabled( true );
					
				// Removing is allowed only while the decision has more than one child; with
				// exactly one, the last target cannot be deleted.
				if ( this.decisionPanel.getDecision().getChildren().size() > 1 )
				{
					this.actionRemove.setEnabled( true );
				}
				else
				{
					this.actionRemove.setEnabled( false );
				}
			}
			else
			{
				this.actionEdit.setEnabled( false );
				this.actionRemove.setEnabled( false );
			}
		}
	}

	//==========================================================================
	
	// CLASSES ---------------------------------------------------------------

	private class TargetsTableModel extends AbstractTableModel
	{
		// all data
		private List<CRS_Result> data = null;

		/**
		 * @param data The results shown in the table.
		 */
		public TargetsTableModel( List<CRS_Result> data )
		{
			// Keeps the given list rather than a copy, so sorting reorders that list in place.
			this.data = data;
			
			// init the data
			if ( this.data == null )
			{
				this.data = new ArrayList<>();
			}

			updateModel();
		}

		/**
		 * Updates the model.
		 */
		public void updateModel()
		{
			// Each result must have a non-null queue, because the comparator reads the queue
			// number of each element.
			Collections.sort( this.data, CRS_DecisionTargetsPanel.this.targetsSorter );
		}

		//********************************************************************
		
		// Methods from TableModel -----------------------------------------------

		public int getRowCount()
		{
			return this.data.size();
		}

		public int getColumnCount()
		{
			// Columns are queue, result code, type and comment, in that order.
			return 4;
		}

		public String getColumnName( int column )
		{
			// Stays null for an index outside 0 to 3.
			String name = null;
			
			switch ( column )
			{
				case 0:
					name = CRS_DecisionTargetsPanel.this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.Queue.Label", null );
					break;
				case 1:
					name = CRS_DecisionTargetsPanel.this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.Result.Label", null );
					break;
				case 2:
					name = CRS_DecisionTargetsPanel.this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.Type.Label", null );
					break;
				case 3:
					name = CRS_DecisionTargetsPanel.this.editor.ph.getProperty( "CRS_DecisionTargetsPanel.Comment.Label", null );
					break;
			}
			
			return name;
		}

		public Class getColumnClass( int columnIndex )
		{
			// The class is taken from row 0, so it needs at least one row; if row 0's result code
			// is -1, column 1 reports String even when other rows hold Integers.
			return getValueAt( 0, columnIndex ).getClass();
		}

		public boolean isCellEditable( int rowIndex, int columnIndex )
		{
			return false;
		}


		public Object getValueAt( int rowIndex, int columnIndex )
		{
			CRS_Result result = this.data.get( rowIndex );
			
			switch ( columnIndex )
			{
				case 0:
					// A result with no queue shows an empty cell.
					if ( result.getQueue() != null )
					{
						return result.getQueue().toString();
					}
					else
					{
						return "";
					}
				case 1:
					// A result code of -1 means none is set and shows as an empty cell.
					if ( result.getResultCode() == -1 )
					{
						return "";
					}
					else
					{
						return new Integer( result.getResultCode() );
					}
				case 2:
					return result.getType();
				case 3:
					return result.getComment();
			}
			
			return null;
		}
		
		/**
		 * @param row
		 *
		 * @return The result of the given row.
		 */
		public CRS_Result getResult( int row )
		{
			// No row sorter is installed on the table, so the view row index equals the index into
			// the list.
			return this.data.get( row );
		}

		/**
		 * Registration is ignored, so the table never hears of model changes; callers refresh it
		 * with updateUI().
		 */
		public void addTableModelListener( TableModelListener listener )
		{
		}

		public void removeTableModelListener( TableModelListener listener )
		{
		}
	}
	
	//==========================================================================

	// CLASSES ---------------------------------------------------------------

	public class TargetsListSelectionListener implements ListSelectionListener
	{
		public void valueChanged( ListSelectionEvent evt )
		{
			// Skips the intermediate events fired while a selection gesture is still in progress,
			// so the update runs once per change.
			if ( evt.getValueIsAdjusting() )
			{
				return;
			}
			
			// if anything changes in our table we need to update our visual components
			CRS_DecisionTargetsPanel.this.updateVisualComponents();
		}
	}
	
	//==========================================================================
	
	// CLASSES ---------------------------------------------------------------

	private class TargetsMouseListener extends MouseAdapter
	{
		public TargetsMouseListener()
		{
		}

		public void mouseClicked( MouseEvent evt )
		{
			// Reacts only to double-clicks; single clicks are handled by selection.
			if ( ( evt.getClickCount() > 1 ) )
			{
				// Restricted to the table body, with a selected row and an enabled edit action, so
				// a double-click cannot bypass the same checks the menu enforces.
				if ( (evt.getSource() instanceof JTable)
						&& (CRS_DecisionTargetsPanel.this.resultTable.getSelectedRow() != -1)
						&& (CRS_DecisionTargetsPanel.this.actionEdit.isEnabled()) )
				{
					// Calls the action directly with a synthetic event instead of going through a
					// button.
					CRS_DecisionTargetsPanel.this.actionEdit.actionPerformed( new ActionEvent( CRS_DecisionTargetsPanel.this.actionEdit, 
							ActionEvent.ACTION_PERFORMED, "editTarget" ) );
				}
			}
		}

		/**
		 * The popup trigger is checked on both press and release because platforms differ in which
		 * of the two events carries it.
		 */
		public void mousePressed( MouseEvent evt )
		{
			maybeShowPopup( evt );
		}


		public void mouseReleased( MouseEvent evt )
		{
			maybeShowPopup( evt );
		}


		private void maybeShowPopup( MouseEvent evt )
		{
			if ( evt.isPopupTrigger() )
			{
				if ( (evt.getSource() instanceof JTable) || (evt.getSource() instanceof JTableHeader) )
                {
					CRS_DecisionTargetsPanel.this.popupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
                }
			}
		}
	}
	
	//==========================================================================
	
	// CLASSES ---------------------------------------------------------------

	/**
	 * Action for editing an existing target.
	 */
	private class ActionEdit extends AbstractAction
	{
		/**
		 * @param name
		 */
		public ActionEdit( String name )
		{
			super( name );
			
			// Starts disabled until updateVisualComponents() finds a selected row.
			setEnabled( false );
		}

		public void actionPerformed( ActionEvent event )
		{
			CRS_Result result = CRS_DecisionTargetsPanel.this.tableModel.getResult( CRS_DecisionTargetsPanel.this.resultTable.getSelectedRow() );
			
			// The dialog receives a clone of the selected result rather than the object held in
			// the table's list.
			new CRS_DecisionTargetDialog( Admin_MainWindow.getACInstance(), CRS_DecisionTargetsPanel.this, (CRS_Result)result.clone() ).open();
		}
	}
	
	//==========================================================================
	
	// CLASSES ---------------------------------------------------------------
	
	/**
	 * Action for removing a target.
	 */
	private class ActionRemove extends AbstractAction
	{
		/**
		 * @param name
		 */
		public ActionRemove( String name )
		{
			super( name );
			
			setEnabled( false );
		}

		public void actionPerformed( ActionEvent event )
		{
			// Needs a selected row; the confirmation text below also reads the queue's name, so
			// the result must have a queue.
			CRS_Result result = CRS_DecisionTargetsPanel.this.tableModel.getResult( CRS_DecisionTargetsPanel.this.resultTable.getSelectedRow() );
			
			// ask the user for removing the result
			if ( JOptionPane.showConfirmDialog( Admin_MainWindow.getACInstance(), 
												MessageFormat.format( 
														CRS_DecisionTargetsPanel.this.editor.ph.getProperty( 
																"CRS_DecisionTargetsPanel.Message.Target.Remove", null ), new String[] { String.valueOf( result.getQueue().getName() ) } ),
												CRS_DecisionTargetsPanel.this.editor.getMainWindow().checkProductName( "SignPlus" ),
												JOptionPane.YES_NO_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
			{
				
				// Runs the same refresh sequence as addResult, because removing a result can
				// re-enable the new-target action.
				CRS_DecisionTargetsPanel.this.decisionPanel.removeResult( result );
				((TargetsTableModel)CRS_DecisionTargetsPanel.this.resultTable.getModel()).updateModel();
				
				CRS_DecisionTargetsPanel.this.resultTable.clearSelection();
				CRS_DecisionTargetsPanel.this.resultTable.updateUI();
				
				CRS_DecisionTargetsPanel.this.updateActionNew();
			}
		}
	}
	
	//==========================================================================
	
	// CLASSES ---------------------------------------------------------------

	/**
	 * Action for adding a new target.
	 */
	private class ActionNew extends AbstractAction
	{
		/**
		 * @param name
		 */
		public ActionNew( String name )
		{
			// Left enabled on creation; updateActionNew() and updateVisualComponents() decide its
			// state later.
			super( name );
		}

		public void actionPerformed( ActionEvent event )
		{
			// A null result tells the dialog to create a new target instead of editing one.
			new CRS_DecisionTargetDialog( Admin_MainWindow.getACInstance(), CRS_DecisionTargetsPanel.this, null ).open();
		}
	}
	
	//==========================================================================
	
	// CLASSES ---------------------------------------------------------------

	/**
	 * Sorts the results by the number of their queue.
	 */
	private class TargetsSorter implements Comparator
	{
		/**
		 * Orders results in ascending queue number: queues numbered 3 and 1 return 1, so queue 1
		 * comes first; equal numbers return 0, and because Collections.sort is stable those
		 * results keep their relative order.
		 */
		public int compare( Object obj1, Object obj2 )
		{
			CRS_Queue queue1 = ((CRS_Result)obj1).getQueue();
			CRS_Queue queue2 = ((CRS_Result)obj2).getQueue();
			
			int ret = 0;
			
			if ( queue1.getNumber() > queue2.getNumber() )
			{
				ret = 1;
			}
			else if ( queue1.getNumber() < queue2.getNumber() )
			{
				ret = -1;
			}
			else
			{
				ret = 0;
			}
			
			return ret;
		}
	}
}
