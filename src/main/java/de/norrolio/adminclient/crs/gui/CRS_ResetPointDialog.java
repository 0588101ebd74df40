/*
 * Modal Swing dialog that creates or edits one reset point: a name, a route-from queue picked in a
 * combo box, and a do-not-delete list of queues built by moving entries between two lists. The
 * constructor clones the given model, and all list edits during the session go to that clone. Only
 * updateModel, run after OK, copies the name, the combo selection and the clone's list onto the
 * original and hands it to the owner panel as new or updated. Add, remove and combo actions
 * rebuild both lists from the clone through updateQueueListComponents, and every listener ends in
 * updateVisualComponents, which recomputes which controls are enabled. The working flag stops
 * changes made by setData from setting dirty or running the action handlers.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_ResetPoint;
import de.norrolio.adminclient.crs.gui.panels.CRS_ResetPointsPanel;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own listener for text changes in the name field and selection changes in both
 * queue lists; actionPerformed serves the combo box and both buttons.
 */
public class CRS_ResetPointDialog extends SBAM_Dialog implements DocumentListener, ListSelectionListener {

	/**
	 * Any mode other than MODE_EDIT makes setData seed the list from the combo box, while any mode
	 * other than MODE_NEW makes updateModel call updateResetPoint and picks the edit title.
	 */
	public static final int MODE_NEW = 1;
	public static final int MODE_EDIT = 2;
	private CRS_QueueSorter queueSorter = null;

	private CRS_SettingsDialog settingsDialog = null;
	/**
	 * Written only by updateModel after OK, so cancelling leaves it untouched.
	 */
	private CRS_ResetPoint originalModel = null;
	/**
	 * Receives every add and remove made in the dialog, and it is the source of the do-not-delete
	 * list shown on the left.
	 */
	private CRS_ResetPoint clonedModel = null;
	private CRS_ResetPointsPanel ownerPanel = null;

	private JPanel mainPane = null;
	private JPanel dataPanel = null;
	private JPanel buttonPanel = null;
	private JPanel dndPanel = null;
	private ExtendedTextField txtName = null;
	private ExtendedComboBox cbRouteFrom = null;
	private JList listDnd = null;
	private JList listAllQueues = null;
	private JButton btnAdd = null;
	private JButton btnRemove = null;

	/**
	 * Every queue the settings dialog offers, taken from its cloned queue map under the key "ALL";
	 * it feeds the combo box and the available list.
	 */
	private ArrayList queues = null;

	/**
	 * True while setData fills the components, so the events this fires neither set dirty nor
	 * change the model.
	 */
	private boolean working = false;

	private int mode = MODE_NEW;

	/**
	 * Preferred size of the scroll panes around both queue lists.
	 */
	protected static final Dimension LIST_DIMENSION = new Dimension( 220, 100 );

	/**
	 * Konstruktor
	 *
	 * @param _model        das zu bearbeitende Modell
	 * @param _ownerPanel   das Panel mit der Resetpunkttabelle
	 * @param _editModeFlag der Editiermodus
	 */
	public CRS_ResetPointDialog( CRS_ResetPoint _model, CRS_ResetPointsPanel _ownerPanel, int _editModeFlag ) {
		// The parent frame is the owner of the settings dialog that owns the reset points panel.
		super( (JFrame) _ownerPanel.getOwner().getOwner() );
		originalModel = _model;
		this.clonedModel = (CRS_ResetPoint) originalModel.clone();
		ownerPanel = _ownerPanel;
		settingsDialog = _ownerPanel.getOwner();
		queueSorter = new CRS_QueueSorter();
		mode = _editModeFlag;
		// The queue list must be set here, before initialize, because the combo box and the
		// available list are built from it.
		queues = (ArrayList) settingsDialog.getClonedQeues().get( "ALL" );
	}

	/**
	 * Oeffnen des Dialogs
	 */
	public void open() {
		// Components are built before the dialog is made modal; setVisible on a modal dialog
		// returns only once it is closed.
		initialize();
		setModal( true );
		setVisible( true );
	}

	/**
	 * Initialisierung
	 */
	public void initialize() {
		super.initialize();
	}

	/**
	 * ActionListener
	 *
	 * @param evt das auslösende Ereignis
	 */
	public void actionPerformed( ActionEvent evt ) {
		// The superclass handles its own buttons first; the checks below only react to this
		// dialog's components.
		super.actionPerformed( evt );
		if ( working ) {
			return;
		}
		// Choosing a route-from queue also puts it on the do-not-delete list; the queue chosen
		// before stays on the list.
		if ( evt.getSource() == getCbbRouteFrom() ) {
			CRS_Queue q = (CRS_Queue) getCbbRouteFrom().getSelectedItem();
			if ( !clonedModel.getDoNotDeleteList().contains( q ) ) {
				clonedModel.addDoNotDeleteItem( q );
				updateQueueListComponents();
			}
			// Set even when the queue was already on the list and nothing changed.
			dirty = true;
		} else if ( evt.getSource() == getBtnAdd() ) {
			// updateVisualComponents enables Add only while the available list has a selection, so
			// a click always has a queue to move.
			CRS_Queue q = (CRS_Queue) getListAllQueues().getSelectedValue();
			clonedModel.addDoNotDeleteItem( q );
			dirty = true;
			updateQueueListComponents();
		} else if ( evt.getSource() == getBtnRemove() ) {
			// Remove is enabled only for a selected entry that is not the current route-from
			// queue.
			CRS_Queue q = (CRS_Queue) getListDndQueues().getSelectedValue();

			clonedModel.removeDoNotDeleteItem( q );
			dirty = true;
			updateQueueListComponents();
		}
		// Runs after every action, so the button states follow the rebuilt lists.
		updateVisualComponents();
	}

	/**
	 * @return der Titel des Dialogfensters
	 */
	protected String getDisplayTitle() {
		String title = null;
		if ( mode == MODE_NEW ) {
			title = (String) settingsDialog.ph.getProperty( "CRS_ResetPointDialog.Dialog.New.Title", null );
		} else {
			title = (String) settingsDialog.ph.getProperty( "CRS_ResetPointDialog.Dialog.Edit.Title", null );
		}
		return title;
	}

	/**
	 * Hinzufuegen der Listener
	 */
	public void addListeners() {
		super.addListeners();
		// Typing reaches the three DocumentListener methods, and selection changes in either list
		// reach valueChanged(ListSelectionEvent).
		getTxtName().getDocument().addDocumentListener( this );
		getCbbRouteFrom().addActionListener( this );
		getBtnAdd().addActionListener( this );
		getBtnRemove().addActionListener( this );
		getListAllQueues().addListSelectionListener( this );
		getListDndQueues().addListSelectionListener( this );

	}

	/**
	 * Entfernen der Listener
	 */
	public void removeListeners() {
		getTxtName().getDocument().removeDocumentListener( this );
		getCbbRouteFrom().removeActionListener( this );
		getBtnAdd().removeActionListener( this );
		getBtnRemove().removeActionListener( this );
		getListAllQueues().removeListSelectionListener( this );
		getListDndQueues().removeListSelectionListener( this );
	}

	/**
	 * @return die TextField fuer die Angabe des Namens
	 */
	private ExtendedTextField getTxtName() {
		if ( txtName == null ) {
			// Size, minimum size and the visible, mandatory, enabled and focus-traversal flags all
			// come from the CRS_ResetPointDialog section of settingsDialog.ph; the field accepts
			// ASCII only.
			txtName = new ExtendedTextField( (Integer) settingsDialog.ph.getProperty( "Name.Size", 5, "CRS_ResetPointDialog" ), (Integer) settingsDialog.ph.getProperty( "Name.MinSize", 5, "CRS_ResetPointDialog" ) );
			txtName.setVisible( (Boolean) settingsDialog.ph.getProperty( "Name.Visible", 0, "CRS_ResetPointDialog" ) );
			txtName.setMandatory( (Boolean) settingsDialog.ph.getProperty( "Name.Mandatory", 0, "CRS_ResetPointDialog" ) );
			txtName.setEnabled( (Boolean) settingsDialog.ph.getProperty( "Name.Enabled", 0, "CRS_ResetPointDialog" ) );
			txtName.setFullNotification( (Boolean) settingsDialog.ph.getProperty( "Name.AutomaticFocusTraversal", 0, "CRS_ResetPointDialog" ) );
			txtName.setAsciiOnly( true );
		}
		return txtName;
	}

	/**
	 * @return die ComboBox fuer die Auswahl der Queue in der die vom
	 * Anwender gesuchten Nachrichten gewartet werden.
	 */
	private ExtendedComboBox getCbbRouteFrom() {
		if ( cbRouteFrom == null ) {
			// The model is built from an array copy of queues, so the combo box keeps the queues
			// present when it is first requested.
			cbRouteFrom = new ExtendedComboBox( new DefaultComboBoxModel( queues.toArray() ) );
			cbRouteFrom.setVisible( (Boolean) settingsDialog.ph.getProperty( "RouteFrom.Visible", 0, "CRS_ResetPointDialog" ) );
			cbRouteFrom.setMandatory( (Boolean) settingsDialog.ph.getProperty( "RouteFrom.Mandatory", 0, "CRS_ResetPointDialog" ) );
			cbRouteFrom.setEnabled( (Boolean) settingsDialog.ph.getProperty( "RouteFrom.Enabled", 0, "CRS_ResetPointDialog" ) );
		}
		return cbRouteFrom;
	}

	/**
	 * @return die Liste der Queues, die nicht geloescht werden
	 */
	@SuppressWarnings( "unchecked" )
	private JList getListDndQueues() {
		if ( listDnd == null ) {
			// Single selection guarantees that getSelectedValue returns the one queue Remove acts
			// on.
			listDnd = new JList( new DefaultListModel() );
			listDnd.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		}
		return listDnd;
	}

	/**
	 * @return die Liste der noch verfuegbaren Queues
	 */
	@SuppressWarnings( "unchecked" )
	private JList getListAllQueues() {
		if ( listAllQueues == null ) {
			listAllQueues = new JList( new DefaultListModel() );
			listAllQueues.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		}
		return listAllQueues;
	}

	/**
	 * @return der Button um eine Queue in die Queueauswahl einzufuegen
	 */
	private JButton getBtnAdd() {
		if ( btnAdd == null ) {
			btnAdd = new JButton( (String) settingsDialog.ph.getProperty( "Button.Add.Label", "CRS_ResetPointDialog" ) );
		}
		return btnAdd;
	}

	/**
	 * @return der Button um eine Queue aus der Queueauswahl zu entfernen
	 */
	private JButton getBtnRemove() {
		if ( btnRemove == null ) {
			btnRemove = new JButton( (String) settingsDialog.ph.getProperty( "Button.Remove.Label", "CRS_ResetPointDialog" ) );
		}
		return btnRemove;
	}

	/**
	 * @return immer null
	 */
	protected CompoundStateEdit getEdit() {
		return null;
	}

	/**
	 * @return das Hauptpanel des Dialogfensters
	 */
	protected JPanel getMainPane() {
		if ( mainPane == null ) {
			// Data panel at the top and the inherited OK, Cancel and Help buttons at the bottom.
			mainPane = new JPanel( new BorderLayout() );
			mainPane.add( getDataPanel(), BorderLayout.NORTH );
			mainPane.add( getButtonPanel(), BorderLayout.SOUTH );
		}
		return mainPane;
	}

	/**
	 * @return das Datenpanel des Dialogfensters
	 */
	private JPanel getDataPanel() {
		if ( dataPanel == null ) {
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			dataPanel = new JPanel( gridbag );
			dataPanel.setBorder( BorderFactory.createTitledBorder( (String) settingsDialog.ph.getProperty( "Border.Details.Label", "CRS_ResetPointDialog" ) ) );
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 5, 5, 5, 5 );

			// Each visible field takes one row and advances gridy, so the queue panel lands on the
			// next free row; with the name hidden and route-from shown, route-from is row 0 and
			// the queue panel row 1.
			if ( (Boolean) settingsDialog.ph.getProperty( "Name.Visible", 0, "CRS_ResetPointDialog" ) ) {
				JLabel lbl = new JLabel( (String) settingsDialog.ph.getProperty( "Name.Label", "CRS_ResetPointDialog" ) );
				dataPanel.add( lbl, c );
				c.gridx++;
				dataPanel.add( getTxtName(), c );
				c.gridy++;
				c.gridx = 0;
			}

			if ( (Boolean) settingsDialog.ph.getProperty( "RouteFrom.Visible", 0, "CRS_ResetPointDialog" ) ) {
				JLabel lbl = new JLabel( (String) settingsDialog.ph.getProperty( "RouteFrom.Label", "CRS_ResetPointDialog" ) );
				dataPanel.add( lbl, c );
				c.gridx++;
				dataPanel.add( getCbbRouteFrom(), c );
				c.gridy++;
				c.gridx = 0;
			}

			c.weightx = 1.;
			c.weighty = 1.;
			// The queue panel spans both the label and the field column and stretches
			// horizontally.
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			dataPanel.add( getDnDPanel(), c );

		}
		return dataPanel;
	}

	/**
	 * @return das Panel fuer die Auswahl der nicht zu loeschenden Queues
	 */
	private JPanel getDnDPanel() {
		if ( dndPanel == null ) {
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			dndPanel = new JPanel( gridbag );
			dndPanel.setBorder( BorderFactory.createTitledBorder( (String) settingsDialog.ph.getProperty( "Border.DoNotDelete.Label", "CRS_ResetPointDialog" ) ) );
			// Titles
			c.gridx = 0;
			// Three-column grid: labels in row 0, the assigned list in column 0 and the available
			// list in column 2 each spanning rows 1 and 2, and Add in row 1 and Remove in row 2 of
			// the middle column.
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets( 5, 5, 5, 5 );
			c.fill = GridBagConstraints.BOTH;
			JLabel titleTable1 = new JLabel( (String) settingsDialog.ph.getProperty( "AssignedQueues.Label", "CRS_ResetPointDialog" ) );
			dndPanel.add( titleTable1, c );
			JLabel titleTable2 = new JLabel( (String) settingsDialog.ph.getProperty( "AvailableQueues.Label", "CRS_ResetPointDialog" ) );
			c.gridx = 2;
			dndPanel.add( titleTable2, c );
			// List DND
			JScrollPane listScrollPane = new JScrollPane( getListDndQueues() );
			listScrollPane.setPreferredSize( LIST_DIMENSION );
			c.gridx = 0;
			c.gridy = 1;
			c.gridheight = 2;
			dndPanel.add( listScrollPane, c );
			// Button Add
			c.gridx = 1;
			// Resetting gridheight to 1 keeps Add in row 1; otherwise it would span row 2, where
			// Remove goes.
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			dndPanel.add( getBtnAdd(), c );
			// List AllQueues
			c.gridx = 2;
			c.fill = GridBagConstraints.BOTH;
			JScrollPane listScrollPane2 = new JScrollPane( getListAllQueues() );
			listScrollPane2.setPreferredSize( LIST_DIMENSION );
			c.gridx = 2;
			c.gridy = 1;
			c.gridheight = 2;
			dndPanel.add( listScrollPane2, c );
			// Button Remove
			c.gridx = 1;
			// Remove reuses column 1 one row below Add, next to the lower half of both lists.
			c.gridy = 2;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			dndPanel.add( getBtnRemove(), c );

		}
		return dndPanel;
	}

	/**
	 * @return das Buttonpanel des Dialogfensters
	 */
	private JPanel getButtonPanel() {
		if ( buttonPanel == null ) {
			buttonPanel = new JPanel( new FlowLayout() );
			buttonPanel.add( getbtnOk() );
			buttonPanel.add( getbtnCancel() );
			buttonPanel.add( getbtnHelp() );
		}
		return buttonPanel;
	}

	/**
	 * Setzen der Komponenten
	 */
	@SuppressWarnings( "unchecked" )
	protected void setData() {
		// Every change below fires listeners; working makes them skip setting dirty and skip the
		// model changes in actionPerformed.
		working = true;
		getTxtName().setText( clonedModel.getName() );
		if ( mode == MODE_EDIT ) {
			// setSelectedItem fires an ActionEvent, but working makes actionPerformed stop after
			// its super call, so the list is left unchanged.
			getCbbRouteFrom().setSelectedItem( clonedModel.getRouteFrom() );
		} else {
			// A DefaultComboBoxModel built from a non-empty array preselects its first element, so
			// a new reset point starts with the first queue as route-from and on the list.
			clonedModel.addDoNotDeleteItem( (CRS_Queue) getCbbRouteFrom().getSelectedItem() );
		}
		updateQueueListComponents();
		updateVisualComponents();
		working = false;
	}

	/**
	 * Rebuilds both list models from the clone's do-not-delete list; the selection in both lists
	 * is lost, so Add and Remove turn disabled on the next updateVisualComponents.
	 */
	private void updateQueueListComponents(){
		// Queue Liste DnD
		List<CRS_Queue> doNotDeleteList = clonedModel.getDoNotDeleteList();
		// Sorts the list returned by getDoNotDeleteList in place, using queueSorter.
		Collections.sort( doNotDeleteList, queueSorter );
		( (DefaultListModel) getListDndQueues().getModel() ).clear();
		for ( int i = 0; i < doNotDeleteList.size(); i++ ) {
			CRS_Queue queue = doNotDeleteList.get( i );
			( (DefaultListModel) getListDndQueues().getModel() ).addElement( queue );
		}
		// Queue Liste mit allen Queues
		List<CRS_Queue> filteredQueues = getFilteredQueueList( doNotDeleteList );
		Collections.sort( filteredQueues, queueSorter );
		( (DefaultListModel) getListAllQueues().getModel() ).clear();
		for ( int i = 0; i < filteredQueues.size(); i++ ) {
			( (DefaultListModel) getListAllQueues().getModel() ).addElement( filteredQueues.get( i ) );
		}
	}

	/**
	 * Aktualisiert das Model und dessen Abhängigkeiten nach dem OK
	 *
	 * @return true wenn ok ansonsten false
	 */
	@SuppressWarnings( "unchecked" )
	protected boolean updateModel() {
		// When the owner panel reports a reset point for the entered name and the clone's id,
		// false is returned and nothing is written to the original.
		if ( ownerPanel.doesResetPointExist( getTxtName().getText(), clonedModel.getId() ) ) {
			return false;
		}
		originalModel.setName( getTxtName().getText() );
		originalModel.setRouteFrom( (CRS_Queue) getCbbRouteFrom().getSelectedItem() );
		// The list is taken from the clone, which holds every add and remove made in the dialog.
		originalModel.setDoNotDeleteList( clonedModel.getDoNotDeleteList() );
		// The mode decides whether the owner panel inserts the reset point as a new row or
		// refreshes an existing one.
		if ( mode == MODE_NEW ) {
			ownerPanel.addResetPoint( originalModel );
		} else {
			ownerPanel.updateResetPoint( originalModel );
		}
		return true;
	}

	/**
	 * 
	 * @param _evt Documentevent
	 */
	private void valueChanged( DocumentEvent _evt ) {
		// The OK state is refreshed on every text change, even during setData, but dirty is set
		// only for user input.
		updateVisualComponents();
		if ( !working ) {
			dirty = true;
		}
	}

	/**
	 * DocumentListener
	 * 
	 * @param _evt Documentevent
	 */
	@Override
	public void insertUpdate( DocumentEvent _evt ) {
		// All three document events are treated the same, so any text change re-runs validation.
		valueChanged( _evt );
	}

	/**
	 * DocumentListener
	 * 
	 * @param _evt Documentevent
	 */
	@Override
	public void removeUpdate( DocumentEvent _evt ) {
		valueChanged( _evt );
	}

	/**
	 * DocumentListener
	 * 
	 * @param _evt Documentevent
	 */
	@Override
	public void changedUpdate( DocumentEvent _evt ) {
		valueChanged( _evt );
	}

	/**
	 * @return true, wenn alle Daten valide sind ansonsten false
	 */
	public boolean spIsValid() {
		// Only the name field is validated; the combo box and the lists never block OK.
		return getTxtName().spIsValid();
	}

	/**
	 * Aktualisiert die visuellen Komponenten
	 */
	public void updateVisualComponents() {
		getbtnOk().setEnabled( spIsValid() );
		// Name and route-from are editable only when the inherited editMode and the matching
		// property flag are both true.
		getTxtName().setEnabled( editMode && (Boolean) settingsDialog.ph.getProperty( "Name.Enabled", 0, "CRS_ResetPointDialog" ) );
		getCbbRouteFrom().setEnabled( editMode && (Boolean) settingsDialog.ph.getProperty( "RouteFrom.Enabled", 0, "CRS_ResetPointDialog" ) );
		if ( getListAllQueues().isSelectionEmpty() ) {
			getBtnAdd().setEnabled( false );
		} else {
			getBtnAdd().setEnabled( editMode );
		}
		if ( getListDndQueues().isSelectionEmpty() ) {
			getBtnRemove().setEnabled( false );
		} else {
			CRS_Queue routeFromQueue = (CRS_Queue) getCbbRouteFrom().getSelectedItem();
			CRS_Queue selectedQueue = (CRS_Queue) getListDndQueues().getSelectedValue();
			// Queues are compared by reference; with route-from Q1, selecting Q1 disables Remove
			// and selecting Q2 enables it in edit mode.
			getBtnRemove().setEnabled( editMode && routeFromQueue != selectedQueue );
		}
	}

    /**
     *  Liefert alle Queues, die nicht in der übergebenen Liste enthalten sind
     * @param _queueList die auszuschliessenden Queues
     * @return die gefilterte Queueliste
     */
    private ArrayList getFilteredQueueList( final List<CRS_Queue> _queueList ){
        // Keeps the order of queues; the caller sorts the result afterwards.
        ArrayList filteredQueues = new ArrayList();
        for ( int i=0; i<queues.size(); i++ ) {
            CRS_Queue queue = (CRS_Queue) queues.get( i );
            // contains uses equals, so a queue is dropped whenever an equal one is on the
            // do-not-delete list.
            if ( !_queueList.contains( queue ) ) {
                filteredQueues.add( queue );
            }
        }
        return filteredQueues;
    }

	/**
	 * ListSelectionListener
	 * 
	 * @param _e das Auswahlereignis
	 */
	@Override
	public void valueChanged( ListSelectionEvent _e ) {
		// A selection change moves no data; it only re-evaluates whether Add and Remove are
		// enabled.
		updateVisualComponents();
	}

	/**
	 * @return das Hilfethema des Dialogs
	 */
	@Override
	protected String getHelpTopic() {
		return (String) settingsDialog.ph.getProperty( "Help.Topic", "CRS_ResetPointDialog" );
	}

}
