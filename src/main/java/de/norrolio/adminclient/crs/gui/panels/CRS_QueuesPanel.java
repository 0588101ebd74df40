/*
 * Shows and edits the queue lists held in the shared `queues` map: one table per BNO, each on its
 * own tab of a tabbed pane. The panel writes every change straight into that map and then marks
 * the owning settings dialog dirty. The map keys "ALL" and "DEF" appear under the localized labels
 * `allLabel` and `defaultLabel`. The key "defaultQueues" holds template queues and never gets a
 * tab. `bnoTabs` mirrors the tab order, and `mappedTables` finds the table for a tab label.
 * Buttons, popup actions and the dialogs they open all route through `addBNO`, `removeBNO`,
 * `addQueue`, `copyQueue` and `removeQueue`.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Element;
import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_ResetPoint;
import de.norrolio.adminclient.crs.businessmodel.CRS_RiskIndicator;
import de.norrolio.adminclient.crs.gui.CRS_ISettingsModule;
import de.norrolio.adminclient.crs.gui.CRS_QueueDialog;
import de.norrolio.adminclient.crs.gui.CRS_QueueSorter;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Handles its own buttons and the BNO-specific checkbox through `actionPerformed`. The checkbox is
 * connected only between `addListeners` and `removeListeners`, while the buttons stay wired from
 * the moment they are built.
 */
public class CRS_QueuesPanel extends JPanel implements ActionListener, CRS_ISettingsModule {

	/**
	 * Settings dialog that receives `setDirty`/`updateDisplay` after each change. It also supplies
	 * the workspace, the risk indicator variables and the reset points used below.
	 */
	private CRS_SettingsDialog	owner = null;

	private JPanel	buttonPane = null;

	/**
	 * True only while `initialize` builds the first tabs. It stops `addBNO`, `removeBNO` and the
	 * document callbacks from marking the owner dirty, and stops the tab change listener from
	 * touching a table selection.
	 */
	private boolean	working = false;

	/**
	 * The caller's own map, changed in place. Each key maps to a list of `CRS_Queue`. Any key
	 * other than "ALL", "DEF" and "defaultQueues" is a BNO string that is also its tab label.
	 */
	private Map<String, List<CRS_Queue>>		queues = null;

	/**
	 * Maps a tab label (not a map key) to its `JTable`. For "ALL" and "DEF" the label differs from
	 * the key, so lookups always use the label.
	 */
	private HashMap			mappedTables = null;

	/**
	 * Tab labels in the same order as the tabs, so the selected tab index can be used directly as
	 * an index into this list.
	 */
	private ArrayList		bnoTabs = null;

	/**
	 * Template queues from the "defaultQueues" key. The default-queues dialog offers those whose
	 * number is not yet in the selected tab.
	 */
	private ArrayList		defaultQueues = null;

	private JTabbedPane		tabbedPane = null;

	private JCheckBox		checkBnoSpecific = null;

	private JButton			newButton = null;

	private JButton			copyButton = null;

	private JButton			removeButton = null;

	private JButton			defaultButton = null;

	private JPopupMenu		popupMenu = null;

	private NewAction		newAction = null;
	private EditAction		editAction = null;
	private RemoveAction	removeAction = null;
	private CopyAction		copyAction = null;

	private QueuesMouseListener			mouseListener = null;
	private QueuesListSelectionListener	selectionListener = null;
	private QueuesTableCellRenderer		cellRenderer = null;

	/**
	 * Shared ordering used both to sort each table's list in place and to sort the default-queue
	 * choices.
	 */
	private CRS_QueueSorter sorter = new CRS_QueueSorter();

	/**
	 * Built once in the constructor and reused; each `open` call supplies fresh content.
	 */
	private DefaultQueuesDialog dqDialog = null;

	/**
	 * Remember the rejected input of the last BNO prompt so the repeated prompt can explain why.
	 * `wrongBNO` holds a name that already exists or is reserved; `wrongBNOSize` holds the
	 * required length as text.
	 */
	private String	wrongBNO = null;
	private String	wrongBNOSize = null;

	private String allLabel = null;
	private String defaultLabel = null;


	/**
	 * Precondition: `owner.getOwner()` must be a `JFrame`, because the default-queues dialog is
	 * built on it by cast.
	 */
	public CRS_QueuesPanel(CRS_SettingsDialog owner, Map<String, List<CRS_Queue>> queues) {

		super();

		this.owner = owner;
		this.queues = queues;

		this.mappedTables = new HashMap();

		// The "defaultQueues" entry must be an `ArrayList` (or null) for this cast to succeed.
		this.defaultQueues = (ArrayList)this.queues.get("defaultQueues");

		this.mouseListener = new QueuesMouseListener();
		this.cellRenderer = new QueuesTableCellRenderer();
		this.selectionListener = new QueuesListSelectionListener();

		this.bnoTabs = new ArrayList();

		this.dqDialog = new DefaultQueuesDialog((JFrame)owner.getOwner());

		// Both labels are read before `initialize`, because `addBNO` and the label/key mapping
		// compare against them while the first tabs are inserted.
		this.defaultLabel = this.owner.ph.getProperty("CRS_QueuesPanel.Tab.Default.Label", null);
		this.allLabel = this.owner.ph.getProperty("CRS_QueuesPanel.Tab.All.Label", null);

		initialize();
	}

	
	
	/**
	 * Builds the popup actions and the layout, then one tab for "ALL", one for "DEF" if it has
	 * entries, and one per other BNO key. The order matters: the buttons must exist before their
	 * enabled state is set below.
	 */
	private void initialize() {

		this.newAction = new NewAction(this);
		this.editAction = new EditAction(this);
		this.removeAction = new RemoveAction();
		this.copyAction = new CopyAction();

		this.popupMenu = new JPopupMenu();


		JMenuItem jMenuItem = new JMenuItem(this.newAction);
		jMenuItem.setText(this.owner.ph.getProperty("CRS_QueuesPanel.Action.Add.Label", null));
		this.popupMenu.add(jMenuItem);

		jMenuItem= new JMenuItem(this.editAction);
		jMenuItem.setText(this.owner.ph.getProperty("CRS_QueuesPanel.Action.Edit.Label", null));
		this.popupMenu.add(jMenuItem);

		jMenuItem= new JMenuItem(this.copyAction);
		jMenuItem.setText(this.owner.ph.getProperty("CRS_QueuesPanel.Action.Copy.Label", null));
		this.popupMenu.add(jMenuItem);

		jMenuItem= new JMenuItem(this.removeAction);
		jMenuItem.setText(this.owner.ph.getProperty("CRS_QueuesPanel.Action.Remove.Label", null));
		this.popupMenu.add(jMenuItem);

		this.setLayout(new BorderLayout());

		// `getButtonPane` creates the four buttons here, so the enable/disable calls further down
		// rely on this line running first.
		this.add(getCheckBnoSpecific(), BorderLayout.NORTH);
		this.add(getTabbedPane(), BorderLayout.CENTER);
		this.add(this.getButtonPane(), BorderLayout.SOUTH);

		// Set before the first tab is inserted, since inserting a tab fires the change listener.
		this.working = true;

		ArrayList bnoData = (ArrayList)this.queues.get("ALL");

		this.addBNO(this.allLabel, bnoData, false);

		bnoData = (ArrayList)this.queues.get("DEF");

		// A non-empty "DEF" list means BNO-specific mode is already on. The checkbox is then shown
		// selected and locked, and the BNO buttons are enabled. Otherwise only the "ALL" tab
		// exists and the user may switch the mode on with the checkbox.
		if ((bnoData != null) && (bnoData.size() > 0)) {

			this.addBNO(this.defaultLabel, bnoData, false);

			this.getCheckBnoSpecific().setSelected(true);
			this.getCheckBnoSpecific().setEnabled(false);

			this.newButton.setEnabled(true);
			this.copyButton.setEnabled(true);
			this.removeButton.setEnabled(true);
		}
		else {
			this.getCheckBnoSpecific().setSelected(false);
			this.getCheckBnoSpecific().setEnabled(true);

			this.newButton.setEnabled(false);
			this.copyButton.setEnabled(false);
			this.removeButton.setEnabled(false);
		}

		// The map's iteration order does not matter here, because `addBNO` places each tab by the
		// sorted order of its label.
		Iterator keys = this.queues.keySet().iterator();

		while (keys.hasNext()) {

			String key = ((String)keys.next());

			if (!key.equalsIgnoreCase("ALL") && !key.equalsIgnoreCase("defaultQueues") && !key.equalsIgnoreCase("DEF")) {

				bnoData = (ArrayList)this.queues.get(key);
				this.addBNO(key, bnoData, false);
			}
		}

		this.working = false;
	}



	/**
	 * Created lazily with tabs on the right side; the single change listener is attached when it
	 * is created.
	 */
	private JTabbedPane getTabbedPane() {

		if (this.tabbedPane == null) {

			this.tabbedPane = new JTabbedPane(JTabbedPane.RIGHT);

			this.tabbedPane.addChangeListener(new QueuesChangeListener());
		}

		return this.tabbedPane;
	}



	/**
	 * Searches every list in the map, including "DEF" and "defaultQueues", for a queue whose
	 * feature code parses to `featureCode`. Queues whose number equals `excludedNumber` are
	 * skipped so an edited queue does not clash with itself, and non-numeric codes are ignored.
	 * Example: `featureCode` 12 with `excludedNumber` 5 skips queue 5 even if its code is "12",
	 * but queue 7 with code "012" matches.
	 */
	public boolean doesFeatureCodeAlreadyExist(int featureCode, int excludedNumber) {

		boolean found = false;

		Iterator keys = this.queues.keySet().iterator();

		while (keys.hasNext()) {

			ArrayList queuesData = (ArrayList)this.queues.get((String)keys.next());

			for (int ii = 0; ii < queuesData.size(); ii++) {

				CRS_Queue item = (CRS_Queue)queuesData.get(ii);

				if (item.getNumber() != excludedNumber) {

					try{
						if (Integer.valueOf(item.getFeatureCode()).intValue() == featureCode) {

							found = true;

							// Leaves only the inner loop; the outer loop keeps going, but `found`
							// stays true.
							break;
						}
					}
					catch(NumberFormatException exception) {
					}
				}
			}
		}

		return found;
	}



	/**
	 * Unlike the feature code check, this looks only at the list of the selected tab, after
	 * turning its label into the map key.
	 */
	public boolean doesQueueNumberAlreadyExist(int queueNumber) {

		boolean found = false;

		String selectedTabLabel = (String)this.bnoTabs.get(this.tabbedPane.getSelectedIndex());

		ArrayList queues = (ArrayList)this.queues.get(this.getBNOKeyFromLabel(selectedTabLabel));

		for (int ii = 0; ii < queues.size(); ii++) {

			CRS_Queue item = (CRS_Queue)queues.get(ii);

			if (item.getNumber() == queueNumber) {

				found = true;

				break;
			}
		}

		return found;
	}



	/**
	 * Compares case-insensitively. `allLabel` becomes "ALL" and `defaultLabel` becomes "DEF"; any
	 * other label is returned unchanged because user BNO labels are their own keys.
	 */
	private String getBNOKeyFromLabel(String bnoLabel) {
		
        if(bnoLabel.equalsIgnoreCase(allLabel)) {
            bnoLabel = "ALL";
        }
        else {
            if(bnoLabel.equalsIgnoreCase(defaultLabel)) {
                bnoLabel = "DEF";
            }
        }

		return bnoLabel;
	}



	/**
	 * Reverse of `getBNOKeyFromLabel`: "ALL" and "DEF" (in any case) become the localized labels,
	 * and other keys pass through.
	 */
	private String getBNODisplayLabelFromKey(String bnoKey) {

        if(bnoKey.equalsIgnoreCase("ALL")) {
            bnoKey = allLabel;
        }
        else {
        	if(bnoKey.equalsIgnoreCase("DEF")) {
        		bnoKey = defaultLabel;
        	}
         }

		return bnoKey;
	}



	/**
	 * Creates the table for one BNO and inserts its tab. The table model wraps `bnoData` itself
	 * and sorts it in place. `storeInQueues` is false when the list already sits in the map, as
	 * during `initialize`.
	 */
	private void addBNO(String bnoLabel, ArrayList bnoData, boolean storeInQueues) {

		JPanel panel = null;
		JScrollPane scrollPane = null;
		JTable table = null;

		QueuesTabelModel tabelModel = new QueuesTabelModel(bnoData);

		panel = new JPanel();
		table = new JTable(tabelModel);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Keyed by label, matching how every later lookup reads a label from `bnoTabs`.
		this.mappedTables.put(bnoLabel, table);

		scrollPane = new JScrollPane(table);

		// The scroll pane gets the mouse listener too, so the popup also opens on the empty area
		// below the last row.
		scrollPane.addMouseListener(mouseListener);

		table.setPreferredScrollableViewportSize(new Dimension(500, 300));

		table.getSelectionModel().addListSelectionListener(this.selectionListener);

		table.addMouseListener(this.mouseListener);

		// Column 2 holds the queue type and is drawn as icons by the shared renderer.
		table.getColumnModel().getColumn(2).setCellRenderer(this.cellRenderer);

			
			table.setRowHeight(25);

		panel.add(scrollPane);

		// Worked example: with tabs [all, default, "10001", "10003"], adding "10002" starts at 2
		// for the two fixed tabs. Sorting ["10001", "10002", "10003"] places it at index 1, so the
		// tab goes to position 3. Sorting is by string order, so "9" would come after "10".
		int position = this.bnoTabs.size();

		// the "all" and "default" tabs come first, the other BNO tabs follow in sorted order
		if (bnoLabel.equalsIgnoreCase(this.allLabel)) {
			position = 0;
		}
		else {
			
			if (bnoLabel.equalsIgnoreCase(this.defaultLabel)) {
				position = 1;
			}
			else {
				
				position = 0;
				
				ArrayList tempLabels = new ArrayList(this.bnoTabs);
				
                if (tempLabels.contains(this.allLabel)) {
    				
                	tempLabels.remove(this.allLabel);
                    position++;
				}
				
                if (tempLabels.contains(this.defaultLabel)) {
					
					tempLabels.remove(this.defaultLabel);
					position++;
				}
				
				tempLabels.add(bnoLabel);
				
				Collections.sort(tempLabels);
				
				position += tempLabels.indexOf(bnoLabel);
			}
		}

		// Keeps the insert index valid, for example when the default label asks for position 1
		// while `bnoTabs` is still empty.
		if (position > this.bnoTabs.size()) {

			position = this.bnoTabs.size();
		}

		// Tab and label list are changed at the same index to keep them aligned. The label comes
		// first, because an insert before the selected tab moves the selection and the change
		// listener then reads the label list.
		this.bnoTabs.add(position, bnoLabel);
		this.tabbedPane.insertTab(bnoLabel, null, panel, null, position);

		// New BNOs created from the buttons pass true so their list becomes part of the saved map.
		if (storeInQueues) {

			this.queues.put(this.getBNOKeyFromLabel(bnoLabel), bnoData);
		}

		if (!working) {

			this.owner.setDirty(true);
			this.owner.updateDisplay();
		}
	}



	/**
	 * Adds the queue to the selected tab if no queue with the same number is there, then makes
	 * sure a queue with that number also exists in "ALL". When the selected tab is "ALL", the
	 * second pass finds the queue just added, so nothing is added twice.
	 */
	public void addQueue(CRS_Queue queue) {

		String bnoLabel = (String)this.bnoTabs.get(this.tabbedPane.getSelectedIndex());

		JTable table = (JTable)this.mappedTables.get(bnoLabel);

		// Marked new before the duplicate check, so the passed object carries `STATE_NEW` even
		// when it is not stored.
		queue.setModification(CRS_Element.STATE_NEW);

		boolean isNew = true;
		
		ArrayList tabData = (ArrayList)this.queues.get(this.getBNOKeyFromLabel(bnoLabel));

		for (int ii = 0; ii < tabData.size(); ii++) {

			if (((CRS_Queue)tabData.get(ii)).getNumber() == queue.getNumber()) {

				isNew = false;

				break;
			}
		}

		if (isNew) {

			tabData.add(queue);

			((QueuesTabelModel)table.getModel()).updateModel();
			// The list was just re-sorted, so an old selected row index could now point at a
			// different queue.
			table.clearSelection();
			table.updateUI();

			// A "v" queue added directly on the "ALL" tab gets a risk indicator named with the
			// "new" suffix. One added through another tab gets its indicator in the second block,
			// under the plain queue name.
			if(this.getBNOKeyFromLabel(bnoLabel).equalsIgnoreCase("ALL") && queue.getQueueType().equalsIgnoreCase("v")) {

				int variableId = CRS_RiskIndicator.createVQueueVariableId(queue.getFeatureCode());
				CRS_RiskIndicator variable = new CRS_RiskIndicator(this.owner.workspace.getCurrentRulesData().getElementIdGenerator(), variableId, queue.getName() + " " + owner.ph.getProperty("CRS_QueuesDialog.Suffix.New.RiskIndicator", null));
				variable.setFlag(0);
				variable.setModification(CRS_Element.STATE_NEW);

				this.owner.addVariable(variable);
			}
		}

		isNew = true;

		// Second pass: every queue in any BNO tab must also be present in the "ALL" list.
		tabData = (ArrayList)this.queues.get("ALL");

		for (int ii = 0; ii < tabData.size(); ii++) {

			if (((CRS_Queue)tabData.get(ii)).getNumber() == queue.getNumber()) {

				isNew = false;

				break;
			}
		}

		if (isNew) {

			// "ALL" receives the object returned by `clone()`, not the one just added to the
			// selected tab.
			CRS_Queue clone = (CRS_Queue)queue.clone();
			clone.setModification(CRS_Element.STATE_NEW);

			tabData.add(clone);

			// Looked up by `allLabel` because `mappedTables` is keyed by label.
			JTable jTable = (JTable)this.mappedTables.get(CRS_QueuesPanel.this.allLabel);
			((QueuesTabelModel)jTable.getModel()).updateModel();
			jTable.updateUI();

			if(queue.getQueueType().equalsIgnoreCase("v")) {

				int variableId = CRS_RiskIndicator.createVQueueVariableId(queue.getFeatureCode());
				CRS_RiskIndicator variable = new CRS_RiskIndicator(this.owner.workspace.getCurrentRulesData().getElementIdGenerator(), variableId, queue.getName());
				variable.setFlag(0);
				variable.setModification(CRS_Element.STATE_NEW);

				this.owner.addVariable(variable);
			}
		}

		this.owner.setDirty(true);
		this.owner.updateDisplay();
	}



	/**
	 * Does not touch or re-sort the list. It only refreshes the table of the selected tab and
	 * marks the owner dirty.
	 */
	public void updateQueue(CRS_Queue queue) {

		String bnoLabel = (String)this.bnoTabs.get(this.tabbedPane.getSelectedIndex());

		JTable table = (JTable)this.mappedTables.get(bnoLabel);

		table.updateUI();

		this.owner.setDirty(true);
		this.owner.updateDisplay();
	}



	/**
	 * Removes the queue from the selected tab's list with `List.remove(Object)`, which matches by
	 * `equals`. Only a removal on the "ALL" tab also deletes the risk indicator of a "v" queue,
	 * identified by the id derived from its feature code.
	 */
	public void removeQueue(CRS_Queue queue) {

		String bnoLabel = (String)this.bnoTabs.get(this.tabbedPane.getSelectedIndex());

		JTable table = (JTable)this.mappedTables.get(bnoLabel);

		ArrayList tabData = (ArrayList)this.queues.get(this.getBNOKeyFromLabel(bnoLabel));
		tabData.remove(queue);

		Object model = table.getModel();

		((QueuesTabelModel)model).updateModel();

		table.clearSelection();

		table.updateUI();

		this.owner.setDirty(true);
		this.owner.updateDisplay();

		if(this.getBNOKeyFromLabel(bnoLabel).equalsIgnoreCase("ALL") && queue.getQueueType().equalsIgnoreCase("v")) {

			int variableId = CRS_RiskIndicator.createVQueueVariableId(queue.getFeatureCode());

			this.owner.removeVariable(variableId);
		}
	}



	/**
	 * `bnoKey` is really a tab label: it indexes `mappedTables` directly and is converted to a map
	 * key for the list. A queue with the same number in the target is updated in place and marked
	 * modified; otherwise a clone is appended as new.
	 */
	public void copyQueue(CRS_Queue queue, String bnoKey) {

		JTable table = (JTable)this.mappedTables.get(bnoKey);

		ArrayList tabData = (ArrayList)this.queues.get(this.getBNOKeyFromLabel(bnoKey));

		CRS_Queue existingQueue = null;

		for (int ii = 0; ii < tabData.size(); ii++) {

			if (((CRS_Queue)tabData.get(ii)).getNumber() == queue.getNumber()) {

				existingQueue = (CRS_Queue)tabData.get(ii);
				break;
			}
		}

		if (existingQueue == null) {

			CRS_Queue clone = (CRS_Queue)queue.clone();

			tabData.add(clone);
			clone.setModification(CRS_Element.STATE_NEW);
		}
		else {
			existingQueue.update(queue);
			existingQueue.setModification(CRS_Element.STATE_MODIFIED);
		}

		// Re-sorts the target list so the new or updated queue lands at its sorted row.
		QueuesTabelModel model = (QueuesTabelModel)table.getModel();
		model.updateModel();

		table.updateUI();

		this.owner.setDirty(true);
		this.owner.updateDisplay();
	}



	/**
	 * Removes the tab, its label, its table and its list from the map, so that BNO's queues are
	 * dropped. When only one tab remains (the "ALL" tab), the panel returns to non-BNO-specific
	 * mode and re-enables the checkbox.
	 */
	private void removeBNO(int selectedTabIdx) {

		this.tabbedPane.removeTabAt(selectedTabIdx);

		String bnoLabel = (String)this.bnoTabs.get(selectedTabIdx);

		this.bnoTabs.remove(selectedTabIdx);

		// Size 1 means the default tab and all BNO tabs are gone; the remaining buttons and Copy
		// action then have nothing to act on.
		if (this.bnoTabs.size() == 1) {

			this.getCheckBnoSpecific().setSelected(false);
			this.getCheckBnoSpecific().setEnabled(true);

			this.newButton.setEnabled(false);
			this.copyButton.setEnabled(false);
			this.removeButton.setEnabled(false);

			this.copyAction.setEnabled(false);
		}

		this.mappedTables.remove(bnoLabel);
		this.queues.remove(this.getBNOKeyFromLabel(bnoLabel));

		if (!working) {

			this.owner.setDirty(true);
			this.owner.updateDisplay();
		}
	}



	/**
	 * The label must be present in `bnoTabs`; its index is taken from there.
	 */
	private void removeBNO(String bnoLabel) {

		int selectedTabIdx = this.bnoTabs.indexOf(bnoLabel);

		removeBNO(selectedTabIdx);
	}



	/**
	 * Dispatches on the event source: New BNO, Default Queues, Copy BNO, Remove BNO, or the
	 * BNO-specific checkbox. Invalid BNO input re-opens the same prompt by calling this method
	 * again with a synthetic event from the same button. Cancel (a null result) just ends the
	 * call.
	 */
	public void actionPerformed(ActionEvent event) {

		if (event.getSource() == this.newButton) {

			String result = null;


			// The prompt text depends on the previous rejection: an "already exists" message
			// naming `wrongBNO`, a length message naming `wrongBNOSize`, or the plain request.
			if (this.wrongBNO != null) {

				result = (String)JOptionPane.showInputDialog(
						this.owner,
						
						MessageFormat.format(this.owner.ph.getProperty("CRS_QueuesPanel.Message.BNO.Add.WrongBNO", null), new String[]{this.wrongBNO}),
						
						((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
						JOptionPane.PLAIN_MESSAGE, null, null, null);
			}
			else {

				if (this.wrongBNOSize != null) {
					
					result = (String)JOptionPane.showInputDialog(
							this.owner,
							
							MessageFormat.format(this.owner.ph.getProperty("CRS_QueuesPanel.Message.BNO.Add.Error.BNO.Size", null), new String[]{this.wrongBNOSize}),
							
							((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
							JOptionPane.PLAIN_MESSAGE, null, null, null);
				}
				else {
					
					result = (String)JOptionPane.showInputDialog(
							this.owner,
							
							this.owner.ph.getProperty("CRS_QueuesPanel.Message.BNO.Add", null),
							
							((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
							JOptionPane.PLAIN_MESSAGE, null, null, null);
				}
			}

			if (result != null) {

				// Existing labels are compared case-sensitively, while the reserved keys "ALL" and
				// "DEF" are rejected in any case.
				if(    this.bnoTabs.contains(result) || 
					   result.equalsIgnoreCase("ALL")	||
					   result.equalsIgnoreCase("DEF")
				 ) {     

					this.wrongBNOSize = null;
					this.wrongBNO = result;

					actionPerformed(new ActionEvent(this.newButton, 0, "new"));
				}
				else {
					
					// The required length comes from the "bno.size" setting with 5 as default.
					// Example: with 5, input "123" has length 3 and re-prompts with "5".
					if (result.length() != ((Integer)this.owner.ph.getProperty("bno.size", 5, null, "sizes")).intValue()) {

						this.wrongBNOSize = ((Integer)this.owner.ph.getProperty("bno.size", 5, null, "sizes")).toString();
						this.wrongBNO = null;
						actionPerformed(new ActionEvent(this.newButton, 0, "new"));
					}
					else {
						
						// Input of the right length with a character outside printable ASCII gets
						// the same length message, since no separate message exists for it.
						if (!isAsciiOnly(result)) {
							
							this.wrongBNOSize = ((Integer)this.owner.ph.getProperty("bno.size", 5, null, "sizes")).toString();
							this.wrongBNO = null;
							actionPerformed(new ActionEvent(this.newButton, 0, "new"));
						}
						else {

							this.wrongBNOSize = null;
							this.wrongBNO = null;

							// A new BNO starts with an empty list and then receives copies of the
							// workspace input and output queues from "ALL". Both must be present
							// there.
							addBNO(result, new ArrayList(), true);
							copyInOutQueueFromAllTo(result);

							this.tabbedPane.setSelectedIndex(this.bnoTabs.indexOf(result));
						}
					}
				}
			}
		}
		else {
			if (event.getSource() == this.defaultButton) {

				// Default Queues: offers the templates whose numbers are missing from the selected
				// tab, listed as "number - name" in sorter order. The dialog indexes its selection
				// back into the same sorted list.
				String selectedTabLabel = (String)this.bnoTabs.get(this.tabbedPane.getSelectedIndex());
				
				ArrayList bnoQueues = (ArrayList)this.queues.get(this.getBNOKeyFromLabel(selectedTabLabel));

				ArrayList validDefaultQueues = this.getValidDefaultQueues(bnoQueues);

				if (validDefaultQueues.size() == 0) {

					JOptionPane.showMessageDialog(

					        this.owner.getOwner(),
							
					        this.owner.ph.getProperty("CRS_QueuesPanel.Message.DefaultQueue.NotAvailable", null),

					        ((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
					        JOptionPane.INFORMATION_MESSAGE);
				}
				else {

					Collections.sort(validDefaultQueues, this.sorter);

					Object[] displayList = new Object[validDefaultQueues.size()];

					for (int ii = 0; ii < validDefaultQueues.size(); ii++) {

						CRS_Queue queue = (CRS_Queue)validDefaultQueues.get(ii);
						displayList[ii] = (queue.getNumber() + " - " + queue.getName());
					}

					this.dqDialog.open(displayList, validDefaultQueues);
				}
			}
			else {
				if (event.getSource() == this.copyButton) {

					String result = null;

					if (this.wrongBNO != null) {

						result = (String)JOptionPane.showInputDialog(
								this.owner,
								
								MessageFormat.format(this.owner.ph.getProperty("CRS_QueuesPanel.Message.BNO.Add.WrongBNO", null), new String[]{this.wrongBNO}),
								
								((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
								JOptionPane.PLAIN_MESSAGE, null, null, null);
					}
					else {
						if (this.wrongBNOSize != null) {
							
							result = (String)JOptionPane.showInputDialog(
									this.owner,
									
									MessageFormat.format(this.owner.ph.getProperty("CRS_QueuesPanel.Message.BNO.Add.Error.BNO.Size", null), new String[]{this.wrongBNOSize}),
									
									((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
									JOptionPane.PLAIN_MESSAGE, null, null, null);
						}
						else {
							
							result = (String)JOptionPane.showInputDialog(
									this.owner,
									
									this.owner.ph.getProperty("CRS_QueuesPanel.Message.BNO.Add", null),
									
									((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
									JOptionPane.PLAIN_MESSAGE, null, null, null);
						}
					}

					if (result != null) {

						if(    this.bnoTabs.contains(result) ||       
							   result.equalsIgnoreCase("ALL")  ||
							   result.equalsIgnoreCase("DEF")
						 ) {
							
							this.wrongBNO = result;

							actionPerformed(new ActionEvent(this.copyButton, 0, "copy"));
						}
						else {
							
							if (result.length() != ((Integer)this.owner.ph.getProperty("bno.size", 5, null, "sizes")).intValue()) {

								this.wrongBNOSize = ((Integer)this.owner.ph.getProperty("bno.size", 5, null, "sizes")).toString();
								this.wrongBNO = null;

								actionPerformed(new ActionEvent(this.copyButton, 0, "copy"));
							}
							else {
								
								if (!isAsciiOnly(result)) {
									
									this.wrongBNOSize = ((Integer)this.owner.ph.getProperty("bno.size", 5, null, "sizes")).toString();
									this.wrongBNO = null;
									actionPerformed(new ActionEvent(this.copyButton, 0, "copy"));
								}
								else {

									this.wrongBNOSize = null;
									this.wrongBNO = null;

									// Copy BNO: every queue of the selected tab is cloned and
									// marked new, and the clones become the new BNO's list.
									String selectedTabLabel = (String)this.bnoTabs.get(this.tabbedPane.getSelectedIndex());
									ArrayList bnoQueues = (ArrayList)this.queues.get(this.getBNOKeyFromLabel(selectedTabLabel));

									ArrayList clonedQueues = new ArrayList();
									CRS_Queue clone = null;

									for (int ii = 0; ii < bnoQueues.size(); ii++) {

										clone = (CRS_Queue)((CRS_Queue)bnoQueues.get(ii)).clone();
										clone.setModification(CRS_Element.STATE_NEW);
										clonedQueues.add(clone);
									}

									addBNO(result, clonedQueues, true);

									this.tabbedPane.setSelectedIndex(this.bnoTabs.indexOf(result));
								}
							}
						}
					}
				}
				else {
					if (event.getSource() == this.removeButton) {

						// The index is read before the confirmation dialog so the same tab is
						// named in the prompt and removed afterwards.
						int selectedTabIdx = this.tabbedPane.getSelectedIndex();

						int result = JOptionPane.showConfirmDialog(
								this.owner,
								
								MessageFormat.format(this.owner.ph.getProperty("CRS_QueuesPanel.Message.BNO.Remove", null), new String[]{(String)this.bnoTabs.get(selectedTabIdx)}),
								
								((SBAM_MainWindow)this.owner.getOwner()).checkProductName("SignPlus"),
								JOptionPane.YES_NO_CANCEL_OPTION);

						if (result == JOptionPane.YES_OPTION) {

							String bnoLabel = (String)this.bnoTabs.get(selectedTabIdx);

							removeBNO(selectedTabIdx);

							// Removing the default tab ends BNO-specific mode, so every other
							// non-"ALL" tab is removed too. The labels are collected first because
							// `removeBNO` shrinks `bnoTabs`.
							if(bnoLabel.equalsIgnoreCase(this.defaultLabel)) {
								
								ArrayList onlyConditioanalBnoLabels = new ArrayList();

								for(int ii = 0; ii < this.bnoTabs.size(); ii++) {

									String bnoString = (String)this.bnoTabs.get(ii);

									if(!bnoString.equalsIgnoreCase(allLabel)) {
										onlyConditioanalBnoLabels.add(bnoString);
									}
								}

								for(int ii = 0; ii < onlyConditioanalBnoLabels.size(); ii++) {

									String bnoString = (String)onlyConditioanalBnoLabels.get(ii);
									removeBNO(bnoString);
								}
							}
						}
					}
					else {
						// Only the transition to selected acts here. Afterwards the checkbox is
						// disabled until `removeBNO` brings the panel back to one tab.
						if ((event.getSource() == this.checkBnoSpecific) && this.checkBnoSpecific.isSelected()) {

							addBNO(this.defaultLabel, new ArrayList(), true);
							copyInOutQueueFromAllTo(this.defaultLabel);

							this.tabbedPane.setSelectedIndex(this.bnoTabs.indexOf(this.defaultLabel));

							this.getCheckBnoSpecific().setEnabled(false);
							this.newButton.setEnabled(true);
							this.copyButton.setEnabled(true);

							// The new default tab's table was just created, so `selectedRow` is
							// normally -1 and Copy stays disabled until a row is chosen.
							String currentBnoKey = (String)this.bnoTabs.get(this.tabbedPane.getSelectedIndex());
							JTable table = (JTable)this.mappedTables.get(currentBnoKey);
							int selectedRow = table.getSelectedRow();

							if(selectedRow != -1)
								this.copyAction.setEnabled(true);
						}
					}
				}
			}
		}

		// Runs after every branch, including the outer calls after a re-prompt returns, so a
		// rejection message never carries over to a later click.
		this.wrongBNO = null;
	}



	/**
	 * Accepts only characters 32 to 126. Example: a tab (9) or "ä" (228) makes it return false. An
	 * empty string returns true, but the length check runs first.
	 */
	private boolean isAsciiOnly(String string) {
		
		char cha;
		
		for (int ii = 0; ii < string.length(); ii++) {
			
			cha = string.charAt(ii);
			
			if ((cha < 32) || (cha >= 127)) {
				
				return false;
			}
		}
		
		return true;
	}


	/**
	 * Finds the queues in "ALL" whose numbers match the workspace input and output queues and
	 * copies each into the target tab (a label) through `copyQueue`. The loop stops once both are
	 * found. `copyQueue` dereferences its argument, so both queues must be present in "ALL".
	 */
	private void copyInOutQueueFromAllTo(String bnoKey) {

		ArrayList allQueues = (ArrayList)this.queues.get("ALL");

		CRS_Queue inQueue = null;
		CRS_Queue outQueue = null;

		for(int ii = 0; ii < allQueues.size(); ii++) {

			CRS_Queue queue = (CRS_Queue)allQueues.get(ii);

			if(queue.getNumber() == this.owner.workspace.getInputQueue().getNumber()) {

				inQueue = queue;
			}
			else {
				if(queue.getNumber() == this.owner.workspace.getOutputQueue().getNumber()) {

					outQueue = queue;
				}
			}

			if(inQueue != null && outQueue != null)
				break;
		}

		copyQueue(inQueue, bnoKey);
		copyQueue(outQueue, bnoKey);
	}



	/**
	 * Returns the template queues whose number does not appear in `bnoQueues`, as the template
	 * objects themselves. The dialog clones them only when they are added.
	 */
	private ArrayList getValidDefaultQueues(ArrayList bnoQueues) {

		ArrayList validQueues = new ArrayList();


		for (int ii = 0; ii < this.defaultQueues.size(); ii++) {

			CRS_Queue stdQueue = (CRS_Queue)this.defaultQueues.get(ii);

			boolean alreadyExist = false;

			for (int jj = 0; jj < bnoQueues.size(); jj++) {

				CRS_Queue aktQueue = (CRS_Queue)bnoQueues.get(jj);

				if (aktQueue.getNumber() == stdQueue.getNumber()) {

					alreadyExist = true;
				}
			}

			if (!alreadyExist) {

				validQueues.add(stdQueue);
			}
		}

		return validQueues;
	}



	private JCheckBox getCheckBnoSpecific() {

		if (this.checkBnoSpecific == null) {

			this.checkBnoSpecific = new JCheckBox(this.owner.ph.getProperty("CRS_QueuesPanel.Checkbox.BNOSpecific", null));
		}

		return this.checkBnoSpecific;
	}



	/**
	 * Builds the four buttons once; this panel is each button's action listener.
	 */
	private JPanel getButtonPane() {

		if (this.buttonPane == null) {

			this.buttonPane = new JPanel();
			this.buttonPane.setLayout(new FlowLayout());

			this.newButton = new JButton(this.owner.ph.getProperty("CRS_QueuesPanel.Button.NewBNO", null));
			this.newButton.addActionListener(this);
			this.buttonPane.add(this.newButton);

			this.copyButton = new JButton(this.owner.ph.getProperty("CRS_QueuesPanel.Button.CopyBNO", null));
			this.copyButton.addActionListener(this);
			this.buttonPane.add(this.copyButton);

			this.defaultButton = new JButton(this.owner.ph.getProperty("CRS_QueuesPanel.Button.DefaultQueues", null));
			this.defaultButton.addActionListener(this);
			this.buttonPane.add(this.defaultButton);

			this.removeButton = new JButton(this.owner.ph.getProperty("CRS_QueuesPanel.Button.DeleteBNO", null));
			this.removeButton.addActionListener(this);
			this.buttonPane.add(this.removeButton);
		}

		return this.buttonPane;
	}



	/**
	 * Connects only the checkbox; between `removeListeners` and `addListeners`, clicks on it are
	 * not handled here.
	 */
	public void addListeners() {

		this.getCheckBnoSpecific().addActionListener(this);
	}



	public void removeListeners() {

		this.getCheckBnoSpecific().removeActionListener(this);
	}



	/**
	 * All three document callbacks land here and mark the owner dirty unless tabs are being built.
	 */
	private void valueChanged(DocumentEvent event) {

		if (!working) {

			this.owner.setDirty(true);
			this.owner.updateDisplay();
		}
	}



	public void insertUpdate(DocumentEvent event) {

		valueChanged(event);
	}



	public void removeUpdate(DocumentEvent event) {

		valueChanged(event);
	}



	public void changedUpdate(DocumentEvent event) {

		valueChanged(event);
	}



	/**
	 * Reports the panel valid unconditionally; BNO input is checked in the prompts of
	 * `actionPerformed` instead.
	 */
	public boolean spIsValid() {

		return true;
	}



	/**
	 * Recomputes Edit, Copy and Remove for the selected queue. Starting with all three disabled
	 * means a null selection leaves them so. `bnoKey` here is a tab label and is compared with
	 * `allLabel`/`defaultLabel`.
	 */
	private void updateStateOfContextMenuActions(CRS_Queue selectedQueue, String bnoKey) {
		
		this.editAction.setEnabled(false);
		this.copyAction.setEnabled(false);
		this.removeAction.setEnabled(false);

		if (selectedQueue == null)
			return;

		// The workspace input and output queues can never be edited, on any tab.
		if ((selectedQueue.getNumber() != this.owner.workspace.getInputQueue().getNumber()) &&
			(selectedQueue.getNumber() != this.owner.workspace.getOutputQueue().getNumber())) {
			
			this.editAction.setEnabled(true);
		}
		else {
			this.editAction.setEnabled(false);
		}

		// Copy needs another BNO tab to copy into, which exists only in BNO-specific mode.
		if (this.getCheckBnoSpecific().isSelected()) {
			
			this.copyAction.setEnabled(true);
		}


		// Remove is blocked when the queue is used in a graph, is kept by a reset point, or is the
		// input or output queue on the "ALL" or default tab. On other BNO tabs the input and
		// output copies may be removed.
		if (this.owner.workspace.getGraphsElementManager().isElementUsed(selectedQueue.getId()) ||
		    this.isQueueUsedByResetPoint(selectedQueue) ||
		   (
			    (bnoKey.equalsIgnoreCase(allLabel) || bnoKey.equalsIgnoreCase(defaultLabel)) &&
			    (
			     (selectedQueue.getNumber() == this.owner.workspace.getInputQueue().getNumber())	||
			     (selectedQueue.getNumber() == this.owner.workspace.getOutputQueue().getNumber())
			    )
		   )
		) {

			this.removeAction.setEnabled(false);
		}
		else {
			// On "ALL", removal is allowed only if no other list except "defaultQueues" still
			// holds the same number, which includes "DEF". For a "v" queue, its risk indicator
			// must also be unused in the graphs.
			if (bnoKey.equalsIgnoreCase(allLabel)) {
				
				boolean foundInOtherBNO = false;

				Iterator iter = this.queues.keySet().iterator();

				while (iter.hasNext() && !foundInOtherBNO) {

					String currentBNO = (String)iter.next();

					if (	!currentBNO.equalsIgnoreCase("ALL") &&
							!currentBNO.equalsIgnoreCase("defaultQueues")
					   ) {

						ArrayList aktQueues = (ArrayList)this.queues.get(currentBNO);

						for (int ii = 0; ii < aktQueues.size(); ii++)
							if (((CRS_Queue)aktQueues.get(ii)).getNumber() == selectedQueue.getNumber()) {

								foundInOtherBNO = true;
								break;
							}
					}
				}

				if (!foundInOtherBNO) {

					if (selectedQueue.getQueueType().equalsIgnoreCase("v")) {

						int deletedVarId = CRS_RiskIndicator.createVQueueVariableId(selectedQueue.getFeatureCode());

						CRS_RiskIndicator rvalue = (CRS_RiskIndicator)this.owner.getCRSVariableById(deletedVarId);

						if (this.owner.workspace.getGraphsElementManager().isElementUsed(rvalue.getId())) {

							this.removeAction.setEnabled(false);
						}
						else {

							this.removeAction.setEnabled(true);
						}
					}
					else {

						this.removeAction.setEnabled(true);
					}
				}
			}
			else {

				this.removeAction.setEnabled(true);
			}
		}
	}



	/**
	 * Matches with `contains`, so the queue's `equals` decides. The reset points come from the
	 * owner's cloned list.
	 */
	private boolean isQueueUsedByResetPoint(CRS_Queue queue) {

		boolean found = false;

		List resetPoints = this.owner.getClonedResetPoints();

		for (int ii = 0; ii < resetPoints.size(); ii++) {

			CRS_ResetPoint item = (CRS_ResetPoint)resetPoints.get(ii);

			if (item.getDoNotDeleteList().contains(queue)) {

				found = true;
				break;
			}
		}

		return found;
	}



	/**
	 * Refreshes the action state for the row already selected in the current tab. With no selected
	 * row, the actions keep their current state.
	 */
	public void selected() {

		String bnoKey = (String)this.bnoTabs.get(tabbedPane.getSelectedIndex());

		JTable table = (JTable)this.mappedTables.get(bnoKey);

		int selectedRow = table.getSelectedRow();

		if (selectedRow != -1) {

			QueuesTabelModel model = (QueuesTabelModel)table.getModel();

			CRS_Queue selectedQueue = model.getQueue(selectedRow);

			this.updateStateOfContextMenuActions(selectedQueue, bnoKey);
		}
	}



	/**
	 * Help topic name, passed through the owner's property lookup with "CRS_QueuesPanel" as
	 * fallback.
	 */
	public String getHelpTopic() {

		return this.owner.ph.getProperty("Help.Topic", "CRS_QueuesPanel");
	}



	public JPanel getPanel() {

		return this;
	}



	/**
	 * Draws the type column as icons, left to right: a technical icon for type "t" and a visual
	 * icon for every other type. Other types also get an item-type icon (f, b, a, s) and a
	 * reference-type icon (c, s, i, u). A new panel is built for each cell; `value` is ignored and
	 * the queue is read from the model row.
	 */
	private class QueuesTableCellRenderer implements TableCellRenderer {

		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {

			JPanel panel = null;
			JLabel label = null;

			CRS_Queue queue = ((QueuesTabelModel)table.getModel()).getQueue(row);

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			panel = new JPanel(gridbag);

			if (isSelected) {

				panel.setBackground(table.getSelectionBackground());
			}
			else {

				// Unselected cells use white instead of the table background so the icon panel
				// matches the other columns.
				panel.setBackground(Color.WHITE);
			}

			panel.setOpaque(true);

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.insets = new Insets(1,5,1,5);


			if (queue.getQueueType().equalsIgnoreCase("t")) {

				label = new JLabel();

				label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.TechnicalQueue.Icon", 11, null));

				gridbag.setConstraints(label, constraints);
				panel.add(label);

				constraints.gridx++;


			}
			else {

				label = new JLabel();

				label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.VisualQueue.Icon", 11, null));

				gridbag.setConstraints(label, constraints);
				panel.add(label);


				constraints.gridx++;

				if (queue.getItemType().equalsIgnoreCase("f")) {

					label = new JLabel();

					label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.Front.Icon", 11, null));

					gridbag.setConstraints(label, constraints);
					panel.add(label);

				}
				else {
					if (queue.getItemType().equalsIgnoreCase("b")) {

						label = new JLabel();

						label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.Back.Icon", 11, null));

						gridbag.setConstraints(label, constraints);
						panel.add(label);

					}
					else {
						if (queue.getItemType().equalsIgnoreCase("a")) {

							label = new JLabel();

							label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.FrontBack.Icon", 11, null));

							gridbag.setConstraints(label, constraints);
							panel.add(label);

						}
						else {
							if (queue.getItemType().equalsIgnoreCase("s")) {

								label = new JLabel();

								label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.Signature.Icon", 11, null));

								gridbag.setConstraints(label, constraints);
								panel.add(label);

							}
						}
					}
				}

				// Advanced even when no item icon was added, so the reference icon keeps its
				// column.
				constraints.gridx++;

				if (queue.getReferenceType().equalsIgnoreCase("c")) {

					label = new JLabel();
					label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.CheckStock.Icon", 11, null));

					gridbag.setConstraints(label, constraints);
					panel.add(label);

					constraints.gridx++;
				}
				else {
					if (queue.getReferenceType().equalsIgnoreCase("s")) {

						label = new JLabel();
						label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.SignatoryList.Icon", 11, null));

						gridbag.setConstraints(label, constraints);
						panel.add(label);

						constraints.gridx++;
					}
					else {
						if (queue.getReferenceType().equalsIgnoreCase("i")) {

							label = new JLabel();
							label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.AccountImages.Icon", 11, null));

							gridbag.setConstraints(label, constraints);
							panel.add(label);

							constraints.gridx++;
						}
						else {
							if (queue.getReferenceType().equalsIgnoreCase("u")) {

								label = new JLabel();
								label.setIcon((Icon)owner.ph.getProperty("CRS_QueuesDialog.Signatures.Icon", 11, null));

								gridbag.setConstraints(label, constraints);
								panel.add(label);

								constraints.gridx++;
							}
						}
					}
				}

			}

			// A final empty label with `weightx` 1 takes up the extra width, which keeps the icons
			// packed to the left.
			constraints.weightx = 1.0;

			label = new JLabel();

			gridbag.setConstraints(label, constraints);
			panel.add(label);

			return panel;
		}
	}



	/**
	 * Updates the popup actions when a table row is selected, or disables all three when the
	 * selection becomes empty.
	 */
	public class QueuesListSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {

			// Intermediate events during a drag are ignored; only the final selection counts.
			if(e.getValueIsAdjusting())
				return;

			ListSelectionModel rowSelections = (ListSelectionModel)e.getSource();

			if (!rowSelections.isSelectionEmpty()) {

				// Tables use single selection, so the minimum index is the one selected row.
				int selectedIndex = rowSelections.getMinSelectionIndex();

				// The table is found through the selected tab rather than the event source, so
				// this relies on only the visible table changing its selection.
				String bnoKey = (String)CRS_QueuesPanel.this.bnoTabs.get(tabbedPane.getSelectedIndex());

				JTable table = (JTable)CRS_QueuesPanel.this.mappedTables.get(bnoKey);

				QueuesTabelModel model = (QueuesTabelModel)table.getModel();

				CRS_Queue selectedItem = model.getQueue(selectedIndex);

				CRS_QueuesPanel.this.updateStateOfContextMenuActions(selectedItem, bnoKey);
			}
			else {
				CRS_QueuesPanel.this.editAction.setEnabled(false);
				CRS_QueuesPanel.this.copyAction.setEnabled(false);
				CRS_QueuesPanel.this.removeAction.setEnabled(false);
			}
		}
	}



	/**
	 * Opens the queue dialog with no queue, for creating one, and hands it this panel.
	 */
	private class NewAction extends AbstractAction {

		private CRS_QueuesPanel panel = null;

		public NewAction(CRS_QueuesPanel panel) {

			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {

			new CRS_QueueDialog(null, CRS_QueuesPanel.this.owner, this.panel).open();
		}
	}



	/**
	 * On a tab switch, disables the row actions and clears the new tab's row selection, except
	 * while tabs are being built. Remove BNO is disabled on tab 0, where `addBNO` always places
	 * the "ALL" tab.
	 */
	private class QueuesChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {

			CRS_QueuesPanel.this.editAction.setEnabled(false);
			CRS_QueuesPanel.this.copyAction.setEnabled(false);
			CRS_QueuesPanel.this.removeAction.setEnabled(false);

			if (e.getSource() == CRS_QueuesPanel.this.tabbedPane) {

				if (!CRS_QueuesPanel.this.working) {

					String bnoKey = (String)CRS_QueuesPanel.this.bnoTabs.get(tabbedPane.getSelectedIndex());

					JTable table = (JTable)CRS_QueuesPanel.this.mappedTables.get(bnoKey);
					table.getSelectionModel().clearSelection();
				}

				if (CRS_QueuesPanel.this.tabbedPane.getSelectedIndex() == 0)
					CRS_QueuesPanel.this.removeButton.setEnabled(false);
				else
					CRS_QueuesPanel.this.removeButton.setEnabled(true);

			}
		}
	}



	/**
	 * Copies the selected queue into another tab chosen from a list of all other tab labels.
	 * `copyQueue` receives the clone made here and then either clones it again or merges it into
	 * an existing queue with the same number.
	 */
	private class CopyAction extends AbstractAction {

		public CopyAction() {

			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {

			String bnoKey = (String)CRS_QueuesPanel.this.bnoTabs.get(tabbedPane.getSelectedIndex());
			JTable table = (JTable)CRS_QueuesPanel.this.mappedTables.get(bnoKey);
			QueuesTabelModel model = (QueuesTabelModel)table.getModel();
			CRS_Queue selectedQueue = model.getQueue(table.getSelectedRow());

			// One slot fewer than the tab count, because the current label is left out. The action
			// is enabled only while the BNO-specific checkbox is selected.
			String[] selections = new String[CRS_QueuesPanel.this.bnoTabs.size() - 1];

			int count = 0;

			for (int ii = 0; ii < CRS_QueuesPanel.this.bnoTabs.size(); ii++) {

				String aktBranchNo = (String)CRS_QueuesPanel.this.bnoTabs.get(ii);

				if (!aktBranchNo.equalsIgnoreCase(bnoKey)) {

					selections[count] = aktBranchNo;
					count++;
				}
			}

			String result = (String)JOptionPane.showInputDialog(
					CRS_QueuesPanel.this.owner,
					
					CRS_QueuesPanel.this.owner.ph.getProperty("CRS_QueuesPanel.Message.Choose.BNO", null),
					
					((SBAM_MainWindow)CRS_QueuesPanel.this.owner.getOwner()).checkProductName("SignPlus"), JOptionPane.PLAIN_MESSAGE, null, selections, selections[0]);

			if (result != null) {

				CRS_QueuesPanel.this.copyQueue((CRS_Queue)selectedQueue.clone(), result);
			}
		}
	}



	/**
	 * Asks for confirmation, showing the queue number and name, then delegates to `removeQueue`.
	 */
	private class RemoveAction extends AbstractAction {

		public RemoveAction() {

			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {

			String bnoKey = (String)CRS_QueuesPanel.this.bnoTabs.get(tabbedPane.getSelectedIndex());
			JTable table = (JTable)CRS_QueuesPanel.this.mappedTables.get(bnoKey);
			QueuesTabelModel model = (QueuesTabelModel)table.getModel();
			CRS_Queue selectedQueue = model.getQueue(table.getSelectedRow());

			int result = JOptionPane.showConfirmDialog(
					CRS_QueuesPanel.this.owner,
					
					MessageFormat.format(CRS_QueuesPanel.this.owner.ph.getProperty("CRS_QueuesPanel.Message.Queue.Remove", null), new String[]{String.valueOf(selectedQueue.getNumber()), selectedQueue.getName()}),

					((SBAM_MainWindow)CRS_QueuesPanel.this.owner.getOwner()).checkProductName("SignPlus"),
					JOptionPane.YES_NO_CANCEL_OPTION);

			if (result == JOptionPane.YES_OPTION) {

				CRS_QueuesPanel.this.removeQueue(selectedQueue);
			}
		}
	}



	/**
	 * Opens the queue dialog for the selected row's queue object and hands it this panel.
	 */
	private class EditAction extends AbstractAction {

		private CRS_QueuesPanel panel = null;

		public EditAction(CRS_QueuesPanel panel) {

			setEnabled(false);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {

			String bnoKey = (String)CRS_QueuesPanel.this.bnoTabs.get(CRS_QueuesPanel.this.tabbedPane.getSelectedIndex());
			JTable table = (JTable)CRS_QueuesPanel.this.mappedTables.get(bnoKey);

			QueuesTabelModel model = (QueuesTabelModel)table.getModel();

			CRS_Queue selectedQueue = model.getQueue(table.getSelectedRow());

			new CRS_QueueDialog(selectedQueue, CRS_QueuesPanel.this.owner, this.panel).open();
		}
	}



	/**
	 * Double-click edits the selected queue. Press and release both check for the popup trigger,
	 * because Swing platforms differ in which of the two events reports it.
	 */
	private class QueuesMouseListener extends MouseAdapter {

		public QueuesMouseListener() {
		}

		public void mouseClicked(MouseEvent e) {


			if (e.getClickCount() > 1) {
				
				if (e.getSource() instanceof JTable) {

					int selectedTabIdx = CRS_QueuesPanel.this.tabbedPane.getSelectedIndex();
					String bnoKey = (String)CRS_QueuesPanel.this.bnoTabs.get(selectedTabIdx);
					JTable table = (JTable)CRS_QueuesPanel.this.mappedTables.get(bnoKey);

					if (table.getSelectedRow() != -1) {

						CRS_Queue selectedQueue = ((QueuesTabelModel)table.getModel()).getQueue(table.getSelectedRow());

						// Same rule as the Edit action: the input and output queues are not
						// editable.
						if ((selectedQueue.getNumber() != CRS_QueuesPanel.this.owner.workspace.getInputQueue().getNumber()) &&
							(selectedQueue.getNumber() != CRS_QueuesPanel.this.owner.workspace.getOutputQueue().getNumber())) {

							CRS_QueuesPanel.this.editAction.actionPerformed(
									new ActionEvent(CRS_QueuesPanel.this.editAction, 1, "editConstant"));
						}
					}
				}
			}
		}

		public void mousePressed(MouseEvent e) {

			showPopup(e);
		}

		public void mouseReleased(MouseEvent e) {

			showPopup(e);
		}

		private void showPopup(MouseEvent e) {

			if (e.isPopupTrigger() &&
				(e.getSource() instanceof JTable || e.getSource() instanceof JScrollPane)) {

				// The menu is shown whatever the selection; the enabled state of each action
				// decides what can be chosen.
				CRS_QueuesPanel.this.popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}



	/**
	 * Modal picker for default queues. `getMainPane` builds the list from `data`, and
	 * `updateModel` adds the chosen queues through `addQueue`.
	 */
	private class DefaultQueuesDialog extends SBAM_Dialog {

		private JList list = null;
		private Object[] data = null;
		private JPanel buttonPane = null;
		private ArrayList sortedQueues = null;


		public DefaultQueuesDialog(JFrame owner) {
			super(owner);
		}



		/**
		 * `data` and `sortedQueues` are assigned before the dialog is initialized, because
		 * `getMainPane` builds the list from `data`. The dialog is modal, so `setVisible` returns
		 * only after it closes.
		 */
		public void open(Object[] data, ArrayList sortedQueues) {

			this.data = data;
			this.sortedQueues = sortedQueues;

			super.initialize();
			dirty = false;
			this.setModal(true);
			setVisible(true);
			list.clearSelection();
		}



		protected String getDisplayTitle() {

			return CRS_QueuesPanel.this.owner.ph.getProperty("CRS_QueuesPanel.DefaultQueuesDialog.Title", null);
		}



		protected CompoundStateEdit getEdit() {
			return null;
		}



		/**
		 * OK is enabled only in edit mode and after the list selection has changed at least once
		 * in this opening.
		 */
		protected void updateVisualComponents() {

			boolean valid = false;

			if (dirty) {

				valid = spIsValid();
			}

			getbtnOk().setEnabled(editMode && valid);
		}



		public boolean spIsValid() {

			return true;
		}



		/**
		 * Creates a new list each time the main pane is built; the button pane is reused across
		 * openings.
		 */
		protected JPanel getMainPane() {

			mainPane = new JPanel(new BorderLayout());
			list = new JList(data);
			list.addListSelectionListener(new DefaultQueuesListSelectionListener());
			JScrollPane scrollPane = new JScrollPane(list);
			mainPane.add(scrollPane, BorderLayout.NORTH);
			mainPane.add(getButtonPane(), BorderLayout.SOUTH);
			return mainPane;
		}



		private JPanel getButtonPane() {

			if (buttonPane == null) {

				buttonPane = new JPanel(new FlowLayout());

				buttonPane.add(getbtnOk());
				buttonPane.add(getbtnCancel());
			}

			return buttonPane;
		}



		protected void setData() {

		}



		/**
		 * The selected indices line up with `sortedQueues` because the display strings were built
		 * from that list in the same order. Each chosen template is cloned before being added, so
		 * the templates stay unchanged.
		 */
		protected boolean updateModel() {

			boolean ok = true;

			int[] indices = list.getSelectedIndices();

			for (int ii = 0; ii < indices.length; ii++) {

				CRS_Queue queue = (CRS_Queue)sortedQueues.get(indices[ii]);

				CRS_QueuesPanel.this.addQueue((CRS_Queue)queue.clone());
			}

			return ok;
		}



		/**
		 * Triggered by every list selection change; marks the dialog dirty so
		 * `updateVisualComponents` can enable OK.
		 */
		public void dataChanged() {

			dirty = true;
			updateDisplay();
		}


		private class DefaultQueuesListSelectionListener implements ListSelectionListener {

			public void valueChanged(ListSelectionEvent e) {

				dataChanged();
			}
		}
	}



	/**
	 * Read-only table model over one BNO list, held by reference. Sorting here reorders the list
	 * inside the shared map. A null list is replaced by an empty one that is not put back into the
	 * map.
	 */
	private class QueuesTabelModel extends AbstractTableModel {

		private ArrayList data = null;

		public QueuesTabelModel(ArrayList qData) {

			this.data = qData;

			if (this.data == null) {

				this.data = new ArrayList();
			}

			this.updateModel();
		}



		/**
		 * Sorts the list in place with the panel's sorter; callers then refresh the table
		 * themselves.
		 */
		public void updateModel() {

			Collections.sort(this.data, CRS_QueuesPanel.this.sorter);
		}



		public int getRowCount() {

			return this.data.size();
		}



		public int getColumnCount() {

			return 4;
		}



		public String getColumnName(int col) {

			String name = null;

			switch (col) {
				case 0 :
					name = CRS_QueuesPanel.this.owner.ph.getProperty("CRS_QueuesPanel.Number.Label", null);
					break;
				case 1 :
					name = CRS_QueuesPanel.this.owner.ph.getProperty("CRS_QueuesPanel.Name.Label", null);
					break;
				case 2 :
					name = CRS_QueuesPanel.this.owner.ph.getProperty("CRS_QueuesPanel.Type.Label", null);
					break;
				case 3 :
					name = CRS_QueuesPanel.this.owner.ph.getProperty("CRS_QueuesPanel.Comment.Label", null);
					break;
			}

			return name;
		}



		/**
		 * The column class is taken from the first row's value in that column.
		 */
		public Class getColumnClass(int col) {

			return getValueAt(0, col).getClass();
		}



		public boolean isCellEditable(int row, int col) {

			return false;
		}



		public Object getValueAt(int row, int col) {

			CRS_Queue item = (CRS_Queue)this.data.get(row);

			Object value = null;

			switch (col) {
				case 0 :
					value = new Integer(item.getNumber());
					break;
				case 1 :
					value = item.getName();
					break;
				case 2 :
					// The raw type value; the renderer for this column ignores it and draws icons
					// from the queue instead.
					value = item.getType();
					break;
				case 3 :
					value = item.getComment();
					break;
			}

			return value;
		}



		public CRS_Queue getQueue(int row) {

			return (CRS_Queue)this.data.get(row);
		}



		/**
		 * Listeners are not kept, so the model never notifies the table. The panel's methods call
		 * `updateUI` after changing data instead.
		 */
		public void addTableModelListener(TableModelListener l) {
		}



		public void removeTableModelListener(TableModelListener l) {
		}
	}
}
