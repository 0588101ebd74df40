/*
 * Shows the payee-name blacklist as an editable, filterable table with one row per bank number
 * ("Bno") and name, plus add, remove, apply and cancel actions. setData loads the list from
 * blacklistWorkspace into payeeNames and builds a Blacklist_PayeeTableModel wrapped in a
 * TableSorter. Every later change edits payeeNames first and then rebuilds the table from
 * getFilteredObjects, which applies the Bno combo filter and the name-prefix text filter. The
 * inherited working flag is set around programmatic table, combo and text updates so the listener
 * callbacks ignore the events those updates fire. blockFocusLost and blockEditingStopped keep the
 * editor's stop-editing and focus-loss paths from running validation twice.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_PayeeName;
import de.norrolio.adminclient.blacklist.gui.models.Blacklist_PayeeTableModel;
import de.norrolio.adminclient.utils.TableSorter;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Registers itself as the listener for table data, row selection, filter text, the name cell
 * editor and that editor's focus and keys, so all editing state meets in this one object.
 */
public class Blacklist_PayeePanel extends Blacklist_Panel implements TableModelListener, ListSelectionListener, DocumentListener, CellEditorListener, FocusListener,
        KeyListener {
    public final static String CLASS_NAME = "Blacklist_PayeePanel";

    protected JPanel tablePane = null;

    protected JPanel headerPane = null;

    protected JTable payeeTable = null;

    protected Blacklist_PayeeTableModel tableModel = null;

    protected TableSorter tableSorter = null;

    protected ExtendedTextField txtName = null;

    protected JComboBox cbBnos = null;

    protected final static int ROW_HEIGHT = 25;

    protected final static int BNO_CELL_WIDTH = 70;

    protected Vector payeeNames = null;

    /**
     * View row of the entry most recently added by AddAction; focusLost uses it to find the name
     * editor to stop. Stays -1 until the first add.
     */
    private int selectedRow = -1;

    /**
     * One-shot flag: editingStopped or an Escape key sets it, and the next focusLost clears it and
     * returns without committing or validating.
     */
    private boolean blockFocusLost = false;

    /**
     * Set only while focusLost stops the editor itself, so the editingStopped callback this fires
     * does not move focus or reopen editing.
     */
    private boolean blockEditingStopped = false;

    private DefaultCellEditor bnoEditor = null;

    private DefaultCellEditor nameEditor = null;

    /**
     * Created up front so updateVisualFilterComponents can recolour both labels even when the Bno
     * filter is hidden and this label is never added to the header.
     */
    private JLabel bnoLabel = new JLabel();

    private JLabel payeeLabel = new JLabel();

    /**
     * Creates the payee blacklist panel.
     * 
     * @param p
     *            Blacklist_MainPanel
     */
    public Blacklist_PayeePanel(Blacklist_MainPanel p) {
        super(p);
        initialize();
    }

    /**
     * Adds all specific listeners to this panel.
     */
    protected void addListeners() {
        super.addListeners();
        getTxtName().getDocument().addDocumentListener(this);
    }

    /**
     * Removes all specific listeners from this panel.
     */
    public void removeListeners() {
        super.removeListeners();
        getTxtName().getDocument().removeDocumentListener(this);
    }

    /**
     * Return the MainPane property value.
     * 
     * @return JPanel
     */
    protected JPanel getMainPane() {
        if (mainPane == null) {
            mainPane = new JPanel();
            mainPane.setLayout(new BorderLayout(10, 10));
            mainPane.setBorder(BorderFactory.createEmptyBorder());
            mainPane.add(getHeaderPane(), BorderLayout.NORTH);
            mainPane.add(getTablePane(), BorderLayout.CENTER);
        }
        return mainPane;
    }

    protected JPanel getHeaderPane() {

        if (headerPane == null) {

            headerPane = new JPanel();
            headerPane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            GridBagLayout gridBagLayout = new GridBagLayout();
            headerPane.setLayout(gridBagLayout);
            gridBagConstraints.insets = new java.awt.Insets(1, 15, 1, 1);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
            // The Bno label and combo are added only when this property is true; when they are,
            // the name label after them gets a 30-pixel left inset as a gap.
            if (((Boolean) adminWorkspace.ph.getProperty("Filter.Bno.Visible", 0, CLASS_NAME))) {
                bnoLabel = new JLabel(adminWorkspace.ph.getProperty("BnoFilter.Label", "Blacklist_Panel"));
                headerPane.add(bnoLabel, gridBagConstraints);
                gridBagConstraints.gridx++;
                gridBagConstraints.weighty = 1.0;
                headerPane.add(getCbFilterBno(), gridBagConstraints);
                gridBagConstraints.gridx++;
                gridBagConstraints.insets = new java.awt.Insets(1, 30, 1, 1);
            }
            payeeLabel = new JLabel(adminWorkspace.ph.getProperty("Name.Label", CLASS_NAME));
            headerPane.add(payeeLabel, gridBagConstraints);
            gridBagConstraints.gridx++;
            gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
            headerPane.add(getTxtName(), gridBagConstraints);
            gridBagConstraints.gridx++;
            // A weightx of 1.0 on the last column gives it all the spare width, which keeps the
            // filter controls packed to the left.
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(1, 30, 1, 1);
            headerPane.add(getBtnResetFilter(), gridBagConstraints);
        }
        return headerPane;
    }

    protected JPanel getTablePane() {
        if (tablePane == null) {
            tablePane = new JPanel();
            GridBagConstraints gbc = new GridBagConstraints();
            GridBagLayout gbl = new GridBagLayout();
            tablePane.setLayout(gbl);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new java.awt.Insets(10, 10, 10, 10);
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;

            tablePane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Blacklist.Pane.Label", CLASS_NAME)));

            payeeTable = new JTable();
            payeeTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            payeeTable.getSelectionModel().addListSelectionListener(this);
            payeeTable.setRowHeight(ROW_HEIGHT);
            // This renderer applies to columns whose model reports Blacklist_PayeeName as the
            // column class. It colours each cell by the entry's state.
            payeeTable.setDefaultRenderer(de.norrolio.adminclient.blacklist.businessmodel.Blacklist_PayeeName.class, new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, vColIndex);
                    if ((value == null) || !(value instanceof Blacklist_PayeeName)) {
                        return this;
                    }
                    // entries with a state other than 0 have pending changes
                    if (((Blacklist_PayeeName) value).getState() != 0) {
                        setForeground(Color.red);
                    } else {
                        setForeground(Color.black);
                    }
                    return this;
                }
            });

            // Separate text field for in-table name editing, not txtName. Its editor, focus and
            // key listeners drive editingStopped, focusLost and keyPressed below.
            ExtendedTextField tf = new ExtendedTextField(((Integer) adminWorkspace.ph.getProperty("Name.Size", 5, CLASS_NAME)).intValue());

            nameEditor = new DefaultCellEditor(tf);
            payeeTable.setDefaultEditor(String.class, nameEditor);
            nameEditor.addCellEditorListener(this);
            tf.addFocusListener(this);
            tf.addKeyListener(this);
            // Limits typing to ASCII; isAscii later checks the stored names again before they
            // count as valid.
            tf.setAsciiOnly(true);

            JScrollPane scrollPane = new JScrollPane(payeeTable);
            payeeTable.addMouseListener(new Blacklist_MouseListener(payeeTable));
            scrollPane.addMouseListener(new Blacklist_MouseListener(scrollPane));
            gbl.setConstraints(scrollPane, gbc);
            tablePane.add(scrollPane, gbc);
        }
        return tablePane;
    }

    /**
     * Return the txtName property value.
     * 
     * @return ExtendedTextField
     */
    protected ExtendedTextField getTxtName() {
        if (txtName == null) {
            // The field width and minimum size both come from properties, with the same defaults
            // as the table's name editor.
            txtName = new ExtendedTextField(((Integer) adminWorkspace.ph.getProperty("Name.Size", 5, CLASS_NAME)).intValue(),
                    ((Integer) adminWorkspace.ph.getProperty("Name.MinSize", 5, CLASS_NAME)).intValue());
            txtName.setVisible(((Boolean) adminWorkspace.ph.getProperty("Name.Visible", 0, CLASS_NAME)).booleanValue());
            txtName.setEnabled(((Boolean) adminWorkspace.ph.getProperty("Name.Enabled", 0, CLASS_NAME)).booleanValue());
            txtName.setAsciiOnly(true);
        }
        return txtName;
    }

    /**
     * Reloads all entries from the workspace and rebuilds the filter combo, table model, sorter
     * and Bno column. Any edits not yet saved in payeeNames are lost.
     */
    protected void setData() {
        try {
            try {
                mainPanel.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                payeeNames = blacklistWorkspace.loadBlacklistPayeeNames();
                // Entries whose Bno is not in this list stay in payeeNames and are saved with the
                // rest, but getFilteredObjects never shows them.
                Vector visibleBnos = getVisibleBankNumbers(false);

                for (Blacklist_PayeeName payeeName : (Vector<Blacklist_PayeeName>) payeeNames) {
                    if (!visibleBnos.contains(payeeName.getBno())) {
                        payeeName.setVisible(false);
                    }
                }

            } catch (NoDataException nde) {
                // An empty result is a normal case: the panel opens with an empty table.
                payeeNames = new Vector<Blacklist_PayeeName>();
            }

            // Resets the Bno filter to its configured default every time data is reloaded.
            bnoFilter = (String) adminWorkspace.ph.getProperty("Bno.Default.Filter", "Blacklist_Panel");
            getCbFilterBno().setModel(new DefaultComboBoxModel<String>(getBnoFilterEntries(payeeNames)));

            // Sorts by the entries' natural ordering; actionPerformed and
            // valueChanged(DocumentEvent) sort again before each rebuild.
            Collections.sort(payeeNames);

            boolean bnoEditable, nameEditable;
            bnoEditable = ((Boolean) adminWorkspace.ph.getProperty("Column.Bno.Editable", 0, CLASS_NAME)).booleanValue();
            nameEditable = ((Boolean) adminWorkspace.ph.getProperty("Column.Name.Editable", 0, CLASS_NAME)).booleanValue();

            tableModel = new Blacklist_PayeeTableModel(getFilteredObjects(payeeNames), new String[] {
                    adminWorkspace.ph.getProperty("Column.Bno.Label", CLASS_NAME), adminWorkspace.ph.getProperty("Column.Name.Label", CLASS_NAME) }, new boolean[] {
                    bnoEditable, nameEditable }, getVisibleBankNumbers(true));
            tableModel.addTableModelListener(this);

            tableSorter = new TableSorter(tableModel);
            payeeTable.setModel(tableSorter);
            // With column reordering off, view column 0 stays the Bno column, so the getColumn(0)
            // calls below address it.
            payeeTable.getTableHeader().setReorderingAllowed(false);
            tableSorter.setTableHeader(payeeTable.getTableHeader());

            bnoEditor = new DefaultCellEditor(getCbBnos());
            // The Bno combo opens only on a double click, so a single click just selects the row.
            bnoEditor.setClickCountToStart(2);
            payeeTable.getColumnModel().getColumn(0).setCellEditor(bnoEditor);
            if (((Boolean) adminWorkspace.ph.getProperty("Column.Bno.Visible", 0, CLASS_NAME)).booleanValue()) {
                payeeTable.getColumnModel().getColumn(0).setMaxWidth(BNO_CELL_WIDTH);
            } else {
                // Hiding the column means setting all three widths to zero; it stays in the model
                // because other code reads each entry from column 0.
                payeeTable.getColumnModel().getColumn(0).setMaxWidth(0);
                payeeTable.getColumnModel().getColumn(0).setMinWidth(0);
                payeeTable.getColumnModel().getColumn(0).setPreferredWidth(0);
            }

            updateVisualComponents();

        } catch (SP_Exception se) {
            // After a load failure the panel keeps an empty list and turns off adding and
            // filtering, so nothing can be edited against data that never loaded.
            payeeNames = new Vector<Blacklist_PayeeName>();

            Globals.getTraceLog().println(1, CLASS_NAME + ".setData()-" + se);

            updateVisualComponents();
            actionAdd.setEnabled(false);
            getBtnAdd().setEnabled(false);
            getCbFilterBno().setEnabled(false);
            getTxtName().setEnabled(false);

            JOptionPane.showMessageDialog(mainPanel.mainWindow, se.getMessage());

        } finally {
            // Runs on success, on NoDataException and on SP_Exception, so the wait cursor is
            // always removed.
            mainPanel.mainWindow.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Handles the filter, reset, add, remove, apply and cancel actions.
     * 
     * @param e
     *            the action event
     */
    public void actionPerformed(ActionEvent e) {
        // Ignores events fired by this panel's own programmatic changes. For example,
        // setSelectedIndex in the reset branch fires a combo action, and that action returns here.
        if (working) {
            return;
        }

        // Focus goes back to the Add button unless a branch picks another component.
        Component componentToFocus = getBtnAdd();

        if (e.getSource() == getCbFilterBno()) {
            // Refilters only when the selection really changed. The comparison ignores case,
            // matching the Bno comparison in getFilteredObjects.
            if (!bnoFilter.equalsIgnoreCase((String) getCbFilterBno().getSelectedItem())) {
                bnoFilter = (String) getCbFilterBno().getSelectedItem();
                working = true;

                // Ends any open edit before the rows are replaced, so a pending value is not
                // written into a row that has moved or vanished.
                if (payeeTable.getCellEditor() != null) {
                    payeeTable.getCellEditor().cancelCellEditing();
                }

                Collections.sort(payeeNames);
                tableModel.update(getFilteredObjects(payeeNames));
                working = false;
            }
            updateVisualFilterComponents();
        } else if (e.getSource() == getBtnResetFilter()) {
            working = true;
            getCbFilterBno().setSelectedIndex(0);
            bnoFilter = (String) getCbFilterBno().getSelectedItem();
            // Clearing the text fires document events, but working is true so
            // valueChanged(DocumentEvent) skips them and the table is rebuilt once, below.
            getTxtName().setText("");

            Collections.sort(payeeNames);
            tableModel.update(getFilteredObjects(payeeNames));
            working = false;
            updateVisualFilterComponents();
        } else if (e.getActionCommand().equalsIgnoreCase("AddAction")) {

            // A new entry takes the filtered Bno. Under the "*" filter it takes the
            // "Bno.All.Label" property. If neither is a visible Bno it takes the first visible
            // one, so at least one visible Bno must exist.
            String bnoEntry = bnoFilter;

            if (bnoFilter.equalsIgnoreCase("*")) {
                bnoEntry = (String) adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel");
            }
            Vector visibleBnos = getVisibleBankNumbers(true);
            if (!visibleBnos.contains(bnoEntry)) {
                bnoEntry = (String) visibleBnos.elementAt(0);
            }

            Blacklist_PayeeName payeeName = new Blacklist_PayeeName(bnoEntry, "");
            // state 1: newly added entry
            payeeName.setState(1);
            payeeNames.addElement(payeeName);

            working = true;
            // working keeps tableChanged from doing its own full rebuild for this insert.
            tableModel.insert(payeeName);
            updateFilterEntries(payeeNames, false);
            working = false;

            // The sorter may place the new row anywhere. Its view row is looked up so the right
            // row is selected and edited.
            selectedRow = getRowOfObjectInSortedList(payeeName);
            setSelectedTableRow(selectedRow);

            int activeColumn = 1;

            // Editing starts in the Bno column (0) when the Bno combo is visible, otherwise in the
            // name column (1).
            if (getCbBnos().isVisible()) {
                activeColumn = 0;
            }

            DefaultCellEditor cellEditor = (DefaultCellEditor) payeeTable.getCellEditor(selectedRow, activeColumn);
            payeeTable.editCellAt(selectedRow, activeColumn);
            componentToFocus = ((DefaultCellEditor) cellEditor).getComponent();

        } else if (e.getActionCommand().equalsIgnoreCase("RemoveAction")) {

            // Editing is cancelled first so the selected view rows still match the entries read
            // below.
            if (payeeTable.getCellEditor() != null) {
                payeeTable.getCellEditor().cancelCellEditing();
            }

            int rows[] = payeeTable.getSelectedRows();
            Blacklist_PayeeName payeeName;

            for (int i = 0; i < rows.length; ++i) {
                // Column 0 of the sorter returns the Blacklist_PayeeName object itself, and this
                // works for any column sort order.
                payeeName = (Blacklist_PayeeName) tableSorter.getValueAt(rows[i], 0);
                // unsaved new entries are dropped, stored ones are marked as deleted (state 3)
                if (payeeName.getState() == 1) {
                    payeeNames.remove(payeeName);
                } else {
                    payeeName.setState(3);
                }
            }

            updateFilterEntries(payeeNames, false);

            tableModel.update(getFilteredObjects(payeeNames));

            // Marks the panel dirty, then lets checkIfStillDirty decide again from the list's
            // contents.
            setDirty(true);
            checkIfStillDirty(payeeNames);

            if (isDirty()) {
                updateVisualComponents();
            }
        } else if (e.getSource() == getBtnApply()) {

            try {
                mainPanel.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                blacklistWorkspace.saveBlacklistPayeeNames(payeeNames);

                setDirty(false);
                working = true;
                // working stops the resulting tableChanged from setting dirty again right after
                // the save.
                tableModel.fireTableDataChanged();
                working = false;
                componentToFocus = getBtnAdd();

            } catch (SP_Exception se) {
                // After a failed save the dirty flag and the list stay as they were, so the user
                // can retry or cancel.
                JOptionPane.showMessageDialog(mainPanel.mainWindow, se.getMessage());
            } finally {
                mainPanel.mainWindow.setCursor(Cursor.getDefaultCursor());
            }
        } else if (e.getSource() == getBtnCancel()) {
            // setData runs only when cancel() returns true, and it discards every unsaved change.
            if (cancel()) {
                setData();
            }
        }

        updateVisualComponents();
        componentToFocus.requestFocus();
    }

    /**
     * Linear search of the sorter's view rows by equals on the column-0 object. Returns -1 when
     * the entry is filtered out. For example, an entry at model row 5 that sorts to view row 2
     * returns 2.
     */
    protected int getRowOfObjectInSortedList(Blacklist_PayeeName obj) {
        int rowInSortedList = -1;

        for (int rowInSorter = 0; rowInSorter < tableSorter.getRowCount(); ++rowInSorter) {
            if (((Blacklist_PayeeName) tableSorter.getValueAt(rowInSorter, 0)).equals(obj)) {
                rowInSortedList = rowInSorter;
                break;
            }
        }

        return rowInSortedList;
    }

    /**
     * Sets anchor, lead and selection to the same row, so keyboard navigation continues from it.
     * The selection change reaches valueChanged(ListSelectionEvent).
     */
    protected void setSelectedTableRow(int rowIndex) {
        payeeTable.getSelectionModel().setAnchorSelectionIndex(rowIndex);
        payeeTable.getSelectionModel().setLeadSelectionIndex(rowIndex);
        payeeTable.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
    }

    /**
     * Built once from the visible Bnos and never rebuilt. The same combo serves as the Bno cell
     * editor, and valueChanged syncs it with the selected row.
     */
    protected JComboBox getCbBnos() {
        if (cbBnos == null) {
            Vector<String> visibleBankNumbers = getVisibleBankNumbers(true);
            cbBnos = new JComboBox<String>(new DefaultComboBoxModel<String>(visibleBankNumbers));
        }
        return cbBnos;
    }

    /**
     * enabling/disabling of actions.
     */
    protected void updateVisualComponents() {

        super.updateVisualComponents();

        // Short-circuit evaluation makes isRemovable run only when a row is selected, because it
        // reads that row from the sorter.
        actionRemove.setEnabled((payeeTable.getSelectedRow() != -1) && isRemovable());

        // Reset is useful only when some filter is active: a Bno other than "*" or a non-empty
        // name.
        if (getCbFilterBno().getSelectedItem().equals("*") && getTxtName().isEmpty()) {
            getBtnResetFilter().setEnabled(false);
        } else {
            getBtnResetFilter().setEnabled(true);
        }

    }

    protected boolean isRemovable() {

        // getSelectedRow gives the lowest selected row, so with several rows selected only the
        // first row's Bno is checked for the right.
        Blacklist_PayeeName payeeName = (Blacklist_PayeeName) tableSorter.getValueAt(payeeTable.getSelectedRow(), 0);
        return (adminWorkspace.getCurrentUser().hasEffectiveRight("SB_Administrator", payeeName.getBno()));

    }

    /**
     * Called whenever the content of the table has been changed.
     * 
     * @param e
     *            javax.swing.event.TableModelEvent
     */

    public void tableChanged(TableModelEvent e) {
        // A change this panel did not trigger marks it dirty and rebuilds the filter entries and
        // rows. The rebuild fires tableChanged again, and working stops that from recursing.
        if (!working) {
            working = true;
            setDirty(true);
            updateFilterEntries(payeeNames, true);
            tableModel.update(getFilteredObjects(payeeNames));
            working = false;
        }
        updateVisualComponents();
    }

    /**
     * Called whenever the value of the selection changes.
     * 
     * @param e
     *            the event that characterizes the change.
     */

    public void valueChanged(ListSelectionEvent e) {

        // Skips the intermediate events of a drag selection and reacts once, when the selection
        // settles.
        if (e.getValueIsAdjusting()) {
            return;
        }

        int row = payeeTable.getSelectedRow();

        if (row != -1) {

            Blacklist_PayeeName payeeName = (Blacklist_PayeeName) tableSorter.getValueAt(row, 0);
            // Keeps the Bno editor combo on the selected entry's Bno, so opening it starts from
            // the current value.
            getCbBnos().setSelectedItem(payeeName.getBno());
        }

        updateVisualComponents();

    }

    /**
     * returns true if the editing is valid
     */

    public boolean isInputValid() {

        // Checks all entries not marked with state 3: each name must be non-null, non-empty and
        // printable ASCII, and unique within its Bno.
        Blacklist_PayeeName payeeName;

        Hashtable bnoNames = new Hashtable();
        ArrayList names;
        String name;

        for (int i = 0; i < payeeNames.size(); ++i) {
            payeeName = (Blacklist_PayeeName) payeeNames.elementAt(i);

            if (payeeName.getState() == 3) {
                continue;
            }

            name = payeeName.getName();

            if ((name == null) || name.equalsIgnoreCase("") || !isAscii(name)) {
                return false;
            }

            // The duplicate check is case-sensitive and per Bno. For example, "Foo" twice under
            // Bno A fails, while "Foo" and "foo" under A, or "Foo" under both A and B, pass.
            names = (ArrayList) bnoNames.get(payeeName.getBno());
            if (names == null) {
                names = new ArrayList();
                names.add(name);
                bnoNames.put(payeeName.getBno(), names);

            } else {
                if (names.contains(name)) {
                    return false;
                }
                names.add(name);
            }
        }

        return true;
    }

    protected Vector getFilteredObjects(Vector objects) {

        // Filters a copy, so payeeNames itself keeps hidden and deleted entries for saving.
        Vector filteredObjects = new Vector(objects);

        if (!bnoFilter.equalsIgnoreCase("*")) {
            for (Iterator i = filteredObjects.iterator(); i.hasNext();) {
                Blacklist_PayeeName payeeName = (Blacklist_PayeeName) i.next();

                // Removes hidden entries, entries in state 3, entries of another Bno (ignoring
                // case), and names not starting with the filter text (ignoring case). Empty names
                // stay so a newly added row remains visible while it is typed in. For example,
                // text "me" keeps "Meier" and "", and drops "Schmidt".
                if (!payeeName.isVisible() || (payeeName.getState() == 3) || !(payeeName.getBno().equalsIgnoreCase(bnoFilter))
                        || !(payeeName.getName().equalsIgnoreCase("") || payeeName.getName().toLowerCase().startsWith(getTxtName().getText().toLowerCase()))) {
                    i.remove();
                }
            }
        } else {
            // Same rules without the Bno test when the filter is "*". Empty filter text matches
            // every name, because startsWith("") is true.
            for (Iterator i = filteredObjects.iterator(); i.hasNext();) {
                Blacklist_PayeeName payeeName = (Blacklist_PayeeName) i.next();

                if (!payeeName.isVisible() || (payeeName.getState() == 3)
                        || !(payeeName.getName().equalsIgnoreCase("") || payeeName.getName().toLowerCase().startsWith(getTxtName().getText().toLowerCase()))) {
                    i.remove();
                }
            }
        }

        return filteredObjects;
    }

    /**
     * All three document callbacks share one handler, so insertion, removal and attribute changes
     * all refilter the same way.
     */
    public void insertUpdate(DocumentEvent e) {
        valueChanged(e);
    }

    public void removeUpdate(DocumentEvent e) {
        valueChanged(e);
    }

    public void changedUpdate(DocumentEvent e) {
        valueChanged(e);
    }

    private void valueChanged(DocumentEvent e) {

        // Rebuilds only for the name filter field, and not while a programmatic change such as the
        // reset branch is running.
        if ((e.getDocument() == getTxtName().getDocument()) && !working) {
            working = true;
            Collections.sort(payeeNames);
            tableModel.update(getFilteredObjects(payeeNames));
            working = false;
            updateVisualFilterComponents();
        }
    }

    /**
     * Accepts only printable ASCII, codes 32 to 126. An empty string passes. For example, a tab
     * (9) or 'é' (233) makes it return false.
     */
    private boolean isAscii(String str) {

        char ch;

        for (int i = 0; i < str.length(); i++) {
            ch = str.charAt(i);
            if ((ch < 32) || (ch >= 127)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same rules as isInputValid but returns the first offending entry, or null if
     * none. Unlike isInputValid, it also checks entries marked with state 3.
     */
    private Blacklist_PayeeName checkForInvalidEntry() {

        Blacklist_PayeeName invalidPayee = null;

        Blacklist_PayeeName payeeName;

        Hashtable bnoNames = new Hashtable();
        ArrayList names;
        String name;

        for (int i = 0; i < payeeNames.size(); ++i) {
            payeeName = (Blacklist_PayeeName) payeeNames.elementAt(i);

            name = payeeName.getName();

            if ((name == null) || name.equalsIgnoreCase("")) {
                invalidPayee = payeeName;
                break;
            }
            if (!isAscii(name)) {
                invalidPayee = payeeName;
                break;
            }

            names = (ArrayList) bnoNames.get(payeeName.getBno());
            if (names == null) {
                names = new ArrayList();
                names.add(name);
                bnoNames.put(payeeName.getBno(), names);
            } else {
                if (names.contains(name)) {
                    invalidPayee = payeeName;
                    break;
                }
                names.add(name);
            }
        }
        return invalidPayee;
    }

    /**
     * When every entry is valid, focus moves on to Apply. Otherwise the offending row is selected
     * and its name cell (column 1) reopens for editing, so the user must correct it.
     */
    private void processEditingStoppedEvent() {

        Blacklist_PayeeName payeeName = checkForInvalidEntry();

        if (payeeName == null) {
            getBtnApply().requestFocus();
        } else {
            int rowInSorter = getRowOfObjectInSortedList(payeeName);
            setSelectedTableRow(rowInSorter);

            DefaultCellEditor cellEditor = (DefaultCellEditor) payeeTable.getCellEditor(rowInSorter, 1);
            payeeTable.editCellAt(rowInSorter, 1);

            cellEditor.getComponent().requestFocus();
        }
    }

    public void editingStopped(ChangeEvent e) {

        // Skips the event when the panel caused it, or when focusLost is stopping the editor
        // itself.
        if (working || blockEditingStopped) {
            return;
        }

        working = true;
        // Moving focus here also makes the editor lose focus. This flag makes that focusLost call
        // return without validating a second time.
        blockFocusLost = true;

        processEditingStoppedEvent();

        working = false;

    }

    public void editingCanceled(ChangeEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {

        // Skips the commit when focus moves to the Remove button, so removal can work on the row
        // still being edited.
        if (working || blockFocusLost || (e.getOppositeComponent() == getBtnRemove())) {
            if (blockFocusLost) {
                blockFocusLost = false;
            }
            return;
        }

        // Stopping the editor here fires editingStopped, and this flag makes that handler return
        // so it does not pull focus back.
        blockEditingStopped = true;

        DefaultCellEditor cellEditor = (DefaultCellEditor) payeeTable.getCellEditor(selectedRow, 1);
        cellEditor.stopCellEditing();

        // Calls tableChanged by hand so the edit marks the panel dirty and the rows are
        // refiltered.
        tableChanged(new TableModelEvent(payeeTable.getModel()));

        Blacklist_PayeeName invalidPayeeName = checkForInvalidEntry();

        // While any entry is invalid, the dirty flag is cleared and the actions refreshed.
        if (invalidPayeeName != null) {
            setDirty(false);
            updateVisualComponents();
        }

        blockEditingStopped = false;

    }

    /**
     * Invoked when a key has been pressed.
     */
    public void keyPressed(KeyEvent e) {
        // Escape cancels the edit. Setting this flag lets the focus loss that follows skip the
        // commit and validation in focusLost.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            blockFocusLost = true;
        }
    }

    /**
     * Invoked when a key has been released.
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Invoked when a key has been typed.
     */
    public void keyTyped(KeyEvent e) {

    }

    protected void mouseClicked(MouseEvent e) {
    }

    /**
     * Colours each filter label and the header border's title by whether that filter is active, so
     * a filtered view stands out from the full list.
     */
    public void updateVisualFilterComponents() {
        boolean filterValuesPresent = false;

        if (getCbFilterBno().getSelectedItem().equals("*")) {
            bnoLabel.setForeground(DEFAULT_COLOR);
        } else {
            filterValuesPresent = true;
            bnoLabel.setForeground(FILTERED_COLOR);
        }

        if (getTxtName().isEmpty()) {
            payeeLabel.setForeground(DEFAULT_COLOR);
        } else {
            filterValuesPresent = true;
            payeeLabel.setForeground(FILTERED_COLOR);
        }

        // Any active filter gives the header a one-pixel line border and a title in
        // FILTERED_COLOR. With no filter active, the plain titled border returns.
        if (filterValuesPresent == true) {
            Border lineBorder = BorderFactory.createLineBorder(FILTERED_COLOR, 1);
            getHeaderPane().setBorder(BorderFactory.createTitledBorder(lineBorder, adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));
            ((TitledBorder) getHeaderPane().getBorder()).setTitleColor(FILTERED_COLOR);
        } else {
            getHeaderPane().setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));

        }

        getHeaderPane().repaint();
    }

    /**
     * The help topic comes from a property and does not depend on the object passed in.
     */
    public String getHelpTopic(Object obj) {
        return (String) adminWorkspace.ph.getProperty("Help.Topic", CLASS_NAME);
    }

    public void onHelpError(SP_HelpException e) {
        // Help errors only go to the trace log at level 1; the user sees no dialog.
        Globals.getTraceLog().println(1, CLASS_NAME + ".onHelpError() - " + "an error occured in the help system: ", e);
    }
}
