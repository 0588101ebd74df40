/*
 * Shows four filter lists, one per address map attribute, beside a result table of the address map
 * attribute sets that pass the filter. A finished selection in a list writes its keys into the
 * AddressMapsFilter held by the parent panel, then refreshes the other lists (only when the
 * primary attribute changed) and the table. focusGained must run before filtering shows anything,
 * because it sets the primary attribute and loads the items into that filter. A double-click on
 * the table opens an editor, and a right-click opens a popup whose items are enabled by whether
 * the selected items have private or common elements.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.SPFont;
import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.gui.actions.ParamAdmin_File_Add;
import de.norrolio.adminclient.gui.actions.ParamAdmin_File_Delete;
import de.norrolio.adminclient.gui.actions.ParamAdmin_File_Edit;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttributeSet;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapsFilter;
import de.norrolio.adminclient.parameter.businessmodel.EditorFactory;
import de.norrolio.adminclient.parameter.businessmodel.ParamAdmin_ListSelectionModel;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.props.wrapper.StringWrapper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ParamAdmin_FileManagementTab extends JPanel implements ListSelectionListener, MouseListener {

  /**
   * Namespace passed with every ph lookup here, so the labels, font and flags come from the
   * properties stored under this value.
   */
  public static final String CLASS_NAME = "ParamAdmin_FileManagementPanel";

  /**
   * Resolved once when the class loads, so the main window and its admin workspace must already
   * exist at that point.
   */
  protected static final PropertyHandler ph = Admin_MainWindow.getACInstance().getAdminWorkspace().ph;

  /**
   * Maps each attribute given to the constructor to its list. If two arguments are equal, the
   * later list replaces the earlier one here, and selections in the earlier list then find no
   * attribute and are ignored.
   */
  protected Map<AddressMapAttribute, JList> lists;
  protected ParamAdmin_AddressMapAttributeTable table;
  protected ParamAdmin_FileManagementPanel fileManagementPanel;
  /**
   * The constructor's first attribute; focusGained sets it again on the parent's filter each time
   * this tab is activated.
   */
  protected AddressMapAttribute primaryFilter;

  protected JPopupMenu popupMenu = null;
  protected JMenuItem miAdd;
  protected JMenuItem miEdit;
  protected JMenuItem miDelete;
  /**
   * The three Common items stay null unless their Enabled property is true, which is why
   * mouseClicked checks them for null.
   */
  protected JMenuItem miAddCommon;
  protected JMenuItem miEditCommon;
  protected JMenuItem miDeleteCommon;

  public ParamAdmin_FileManagementTab(
      AddressMapAttribute first,
      AddressMapAttribute second,
      AddressMapAttribute third,
      AddressMapAttribute forth,
      ParamAdmin_FileManagementPanel parent) {

    this.primaryFilter = first;
    this.fileManagementPanel = parent;
    lists = new HashMap<>();
    setLayout(new GridBagLayout());
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;
    cons.weightx = 1.0;
    cons.weighty = 1.0;
    cons.gridx = 0;
    cons.gridy = 0;
    // The first list spans both rows, so it stands alone in column 0, while the table sits under
    // the lists in columns 1 to 3.
    cons.gridheight = 2;
    cons.gridwidth = 1;
    add(createFilterList(first), cons);
    cons.gridx = 1;
    cons.gridheight = 1;
    add(createFilterList(second), cons);
    cons.gridx = 2;
    add(createFilterList(third), cons);
    cons.gridx = 3;
    add(createFilterList(forth), cons);
    cons.gridx = 1;
    cons.gridy = 1;
    cons.weightx = 0.0;
    cons.gridwidth = 3;
    add(getResultTable(), cons);

    // Popup Menue erzeugen
    popupMenu = new JPopupMenu();

    // The plain actions are built with false; the Common variants below pass true.
    ParamAdmin_File_Add act_add = new ParamAdmin_File_Add(false);
    miAdd = new JMenuItem(act_add);
    miAdd.setText(ph.getProperty("MenuItem.Add.Label", CLASS_NAME));
    popupMenu.add(miAdd);

    ParamAdmin_File_Edit act_edit = new ParamAdmin_File_Edit(false);
    miEdit = new JMenuItem(act_edit);
    miEdit.setText(ph.getProperty("MenuItem.Edit.Label", CLASS_NAME));
    popupMenu.add(miEdit);

    ParamAdmin_File_Delete act_delete = new ParamAdmin_File_Delete(false);
    miDelete = new JMenuItem(act_delete);
    miDelete.setText(ph.getProperty("MenuItem.Delete.Label", CLASS_NAME));
    popupMenu.add(miDelete);

    // The property must yield a Boolean: any other type fails the cast, and null fails on
    // unboxing.
    if ((Boolean) ph.getProperty("MenuItem.AddCommon.Enabled", 0, CLASS_NAME)) {
      ParamAdmin_File_Add act_addCommon = new ParamAdmin_File_Add(true);
      miAddCommon = new JMenuItem(act_addCommon);
      miAddCommon.setText(ph.getProperty("MenuItem.AddCommon.Label", CLASS_NAME));
      popupMenu.add(miAddCommon);
    }

    if ((Boolean) ph.getProperty("MenuItem.EditCommon.Enabled", 0, CLASS_NAME)) {
      ParamAdmin_File_Edit act_editCommon = new ParamAdmin_File_Edit(true);
      miEditCommon = new JMenuItem(act_editCommon);
      miEditCommon.setText(ph.getProperty("MenuItem.EditCommon.Label", CLASS_NAME));
      popupMenu.add(miEditCommon);
    }

    if ((Boolean) ph.getProperty("MenuItem.DeleteCommon.Enabled", 0, CLASS_NAME)) {
      ParamAdmin_File_Delete act_deleteCommon = new ParamAdmin_File_Delete(true);
      miDeleteCommon = new JMenuItem(act_deleteCommon);
      miDeleteCommon.setText(ph.getProperty("MenuItem.DeleteCommon.Label", CLASS_NAME));
      popupMenu.add(miDeleteCommon);
    }

  }

  @Override
  public void valueChanged(ListSelectionEvent lse) {
    // Events sent while the selection is still adjusting are skipped, so the filter is updated
    // once per finished selection.
    if (!lse.getValueIsAdjusting()) {
      JList list = (JList) lse.getSource();
      AddressMapAttribute attrib = getChangedAttribute(list);
      // Null when the source list is not in lists, for example a list that a duplicate attribute
      // displaced.
      if (attrib != null) {
        // The cast holds because every model installed by updateList is built from strings by
        // listToModel.
        List<String> selectedItems = (List<String>) list.getSelectedValuesList();
        getFilter().setFilteringKeys(getChangedAttribute(list), selectedItems);
        // Other lists are rebuilt only if attrib is the filter's primary attribute; otherwise only
        // the table is refreshed.
        redraw(attrib);
      }
    }
  }

  private AddressMapsFilter getFilter() {
    return fileManagementPanel.getFilter();
  }

  /**
   * Linear search by equals, which for Swing lists amounts to identity, so only the registered
   * list instances match.
   */
  private AddressMapAttribute getChangedAttribute(JList list) {
    for (Map.Entry<AddressMapAttribute, JList> entry : lists.entrySet()) {
      if (Objects.equals(list, entry.getValue())) {
        return entry.getKey();
      }
    }
    return null;
  }

  private JPanel createFilterList(AddressMapAttribute attribID) {
    String id = attribID.getName();
    // A single-column grid lets the scroll pane fill the titled panel.
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.setBorder(BorderFactory.createTitledBorder(id));
    JList list = new JList<>();
    list.setFont(new SPFont((String) ph.getProperty("FilterTab.Font", CLASS_NAME)));
    list.setSelectionModel(new ParamAdmin_ListSelectionModel());
    list.addListSelectionListener(this);
    panel.add(new JScrollPane(list));
    lists.put(attribID, list);
    return panel;
  }

  /**
   * Created on first call, which is in the constructor, so table is not null afterwards. The
   * listener sets PARAM_CONFIG_SELECTED true only when rows are selected and every selected item
   * has a private element.
   */
  private ParamAdmin_AddressMapAttributeTable getResultTable() {
    if (table == null) {
      table = new ParamAdmin_AddressMapAttributeTable(true);
      String title = (String) ph.getProperty("FilesTable.Title", CLASS_NAME);
      table.setBorder(BorderFactory.createTitledBorder(title));
      table.addMouseListenerToTable(this);
      table.addressMapItemTable.getSelectionModel().addListSelectionListener(lse -> EventHandler.getInstance().changeState(EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue(),
        !table.getSelectedAddressMapAttributeSets().isEmpty() && testAllSelectionComplies((AddressMapItem t) -> hasPrivateElement(t))));
    }
    return table;
  }

  private void redraw() {
    updateList(AddressMapAttribute.FILE);
    updateList(AddressMapAttribute.INSTANCE);
    updateList(AddressMapAttribute.INSTANCE_TYPE);
    updateList(AddressMapAttribute.MACHINE);
    updateTable();
  }

  /**
   * Example: with INSTANCE as primary, a selection in INSTANCE rebuilds FILE, INSTANCE_TYPE and
   * MACHINE, then the table; a selection in MACHINE refreshes only the table.
   */
  private void redraw(AddressMapAttribute first) {
    if (first.equals(getFilter().getPrimaryFilter())) {
      if (!first.equals(AddressMapAttribute.FILE)) {
        updateList(AddressMapAttribute.FILE);
      }
      if (!first.equals(AddressMapAttribute.INSTANCE)) {
        updateList(AddressMapAttribute.INSTANCE);
      }
      if (!first.equals(AddressMapAttribute.INSTANCE_TYPE)) {
        updateList(AddressMapAttribute.INSTANCE_TYPE);
      }
      if (!first.equals(AddressMapAttribute.MACHINE)) {
        updateList(AddressMapAttribute.MACHINE);
      }
    }
    updateTable();
  }

  /**
   * Replaces the model only when its contents differ, then reselects the old values that still
   * exist. Example: selected ["a","c"] and new contents ["a","b"] keep ["a"] and select index 0.
   */
  private void updateList(AddressMapAttribute attribute) {
    JList list = lists.get(attribute);
    ListModel model = listToModel(getFilter().getFilteredAttributes(attribute));
    // Copied before setModel, because JList.setModel clears the selection.
    List<String> listValueList = new ArrayList<>(list.getSelectedValuesList());
    if (dataChanged(list.getModel(), model) && list != null && model != null) {
      list.setModel(model);
      List<String> reference = new ArrayList<>(model.getSize());
      for (int i = 0; i < model.getSize(); i++) {
        reference.add((String) model.getElementAt(i));
      }
      listValueList.retainAll(reference);
      int[] mySelection = new int[listValueList.size()];
      for (int i = 0; i < mySelection.length; i++) {
        mySelection[i] = reference.indexOf(listValueList.get(i));
      }
      list.setSelectedIndices(mySelection);
    }
    // Runs even when the model is unchanged, so the filter's keys always match what remains
    // selected after the update.
    getFilter().setFilteringKeys(attribute, listValueList);
  }

  /**
   * A fixed snapshot: the listener methods do nothing, so changes to the backing ArrayList are
   * never announced, which is why updateList installs a whole new model instead.
   */
  private ListModel<String> listToModel(ArrayList<String> list) {
    return new ListModel<String>() {
      @Override
      public int getSize() {
        return list.size();
      }

      @Override
      public String getElementAt(int index) {
        return list.get(index);
      }

      @Override
      public void addListDataListener(ListDataListener l) {
      }

      @Override
      public void removeListDataListener(ListDataListener l) {
      }
    };
  }

  private void updateTable() {
    getResultTable().setAddressMapAttributeSets(getFilter().getFilteredItems());
  }

  /**
   * Sizes are compared first; elements are then compared by position, and identical references,
   * including two nulls, count as equal.
   */
  private boolean dataChanged(ListModel<String> listData, ListModel<String> newData) {
    if (listData.getSize() != newData.getSize()) {
      return true;
    }
    for (int i = 0; i < listData.getSize(); i++) {
      String first = listData.getElementAt(i);
      String second = newData.getElementAt(i);
      if (first != second && !first.equals(second)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each selected attribute set is resolved to its item through the parent panel, keeping the
   * table's selection order.
   */
  public List<AddressMapItem> getSelectedAddressMapItems() {
    ArrayList<AddressMapItem> selectedAddressMapItems = new ArrayList<>();
    table.getSelectedAddressMapAttributeSets().forEach((singleSet) -> {
      selectedAddressMapItems.add(searchAddressMap(singleSet));
    });
    return selectedAddressMapItems;
  }

  /**
   * An empty string counts as no private element, the same as null.
   */
  private boolean hasPrivateElement(AddressMapItem item) {
    return (item.privateElement != null && item.privateElement.length() > 0);
  }

  private boolean hasCommonElement(AddressMapItem item) {
    return (item.commonElement != null && item.commonElement.length() > 0);
  }

  /**
   * Counts the items that fail the tester, so an empty selection yields true; callers that need
   * rows check isEmpty separately.
   */
  private boolean testAllSelectionComplies(AddressMapItemTester tester) {
    long numberOfItemsNotComplying = getSelectedAddressMapItems().stream()
        .filter((t) -> !tester.test(t)).count();
    return numberOfItemsNotComplying == 0L;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Private elements take precedence: if every item has one, the editor opens with false;
    // otherwise, if every item has a common element, it opens with true; a mix opens nothing.
    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
      if (testAllSelectionComplies((AddressMapItem t) -> hasPrivateElement(t))) {
        EditorFactory.open(getSelectedAddressMapItems(), false);
      } else if (testAllSelectionComplies((AddressMapItem t) -> hasCommonElement(t))) {
        EditorFactory.open(getSelectedAddressMapItems(), true);
      }
    }

    if (e.getButton() == MouseEvent.BUTTON3) {
      boolean selectionIsEmpty = table.getSelectedAddressMapAttributeSets().isEmpty();
      boolean selectionService = testAllSelectionComplies((AddressMapItem t) -> hasPrivateElement(t));
      boolean selectionCommon = testAllSelectionComplies((AddressMapItem t) -> hasCommonElement(t));
      // Example: of two selected items, only one has a private element, so both selectionService
      // and selectionForAdd are false, and Add, Edit and Delete are all disabled.
      boolean selectionForAdd = testAllSelectionComplies((AddressMapItem t) -> !hasPrivateElement(t));
      boolean selectionForAddCommon = testAllSelectionComplies((AddressMapItem t) -> !hasCommonElement(t));

      miAdd.setEnabled(selectionForAdd);
      miEdit.setEnabled(!selectionIsEmpty && selectionService);
      miDelete.setEnabled(!selectionIsEmpty && selectionService);
      if (miAddCommon != null) {
        miAddCommon.setEnabled(selectionForAddCommon);
      }
      if (miEditCommon != null) {
        miEditCommon.setEnabled(!selectionIsEmpty && selectionCommon);
      }
      if (miDeleteCommon != null) {
        miDeleteCommon.setEnabled(!selectionIsEmpty && selectionCommon);
      }

      // Enabled states are already set, but while a configuration is loading a message is shown
      // instead of the popup.
      if (Admin_MainWindow.getACInstance().getConfigurationWorkspace().isConfigurationLoading()) {
        String text = (String) (new StringWrapper()).withDefault("One moment, please")
            .get("ParamAdmin.LoadingConfigurationElements", "language");
        JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(), text);
        return;
      }

      popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  /**
   * The filter belongs to the parent panel, so the primary attribute and items are set again
   * before the table and the four lists are rebuilt.
   */
  public void focusGained() {
    getFilter().setPrimaryFilter(primaryFilter);
    getFilter().setItems(fileManagementPanel.getAddressMapItems());
    table.setAddressMapAttributeSets(getFilter().getFilteredItems());
    redraw();
  }

  /**
   * Each list that had a selection fires valueChanged, so the filter keys and the views update
   * through the same path as a user selection.
   */
  public void clearSelection() {
    lists.values().forEach((list) -> {
      list.clearSelection();
    });
  }

  private AddressMapItem searchAddressMap(AddressMapAttributeSet searchFor) {
    return fileManagementPanel.searchAddressMap(searchFor);
  }

  /**
   * The per-item check that testAllSelectionComplies applies to every selected item.
   */
  public interface AddressMapItemTester {

    boolean test(AddressMapItem item);

  }

}
