/*
 * Lists reset points in a three-column table and lets the user add, edit and remove them through
 * buttons, a right-click menu or a double click. The table model builds a row array from the
 * shared list, which it sorts in place. Each add, remove or update call rebuilds that array,
 * clears the selection, refreshes the table and marks the owning settings dialog dirty. Row
 * selection decides which actions are enabled and stores the row index that Edit and Remove later
 * read. Each button shares its Action instance with the matching menu item, so enabling an action
 * enables both at once.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Element;
import de.norrolio.adminclient.crs.businessmodel.CRS_ResetPoint;
import de.norrolio.adminclient.crs.gui.CRS_ISettingsModule;
import de.norrolio.adminclient.crs.gui.CRS_ResetPointDialog;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Of its settings-module hooks, addListeners, removeListeners and selected are empty and spIsValid
 * returns true.
 */
public class CRS_ResetPointsPanel extends JPanel implements CRS_ISettingsModule {


  private   JPopupMenu   popupMenu      = null;


  private   JPanel        tablePanel      = null;
  private   JPanel        buttonPanel     = null;
  private   JTable        table           = null;
  private   JButton       btAdd           = null;
  private   JButton       btEdit          = null;
  private   JButton       btRemove        = null;
  /**
   * Index of the last selected row, set by the selection listener and read by Edit and Remove; it
   * is not reset when the selection clears, which is why those actions are disabled then.
   */
  private   int           selectedRow     = 0;

  /**
   * Height of every table row, read from the property settings in initialize with 35 as the
   * default, so wrapped text in the third column can span more than one line.
   */
  private   int           rowHeight       = 35;


  private CRS_SettingsDialog    owner       = null;
  /**
   * List passed in by the caller; the table model sorts it in place, and this panel adds to and
   * removes from it directly.
   */
  private List<CRS_ResetPoint>  resetPoints = null;

  private   ResetPointsTableModel tableModel  = null;
  private   ResetPointsListSelectionListener  listener    = null;

  NewAction     newAction     = null;
  EditAction    editAction    = null;
  RemoveAction  removeAction  = null;

  /** Creates new form CRS_ResetPointsPanel */
  public CRS_ResetPointsPanel(CRS_SettingsDialog owner, List<CRS_ResetPoint> resetPoints)
  {
    this.owner        = owner;
    this.resetPoints = resetPoints;
    initialize();
  }

  private void initialize()
  {

    // The actions must exist before the popup and the button pane are built, because both attach
    // these same instances.
    newAction     = new NewAction(this);
    editAction    = new EditAction(this);
    removeAction  = new RemoveAction();

    popupMenu = new JPopupMenu();

    JMenuItem item = new JMenuItem(newAction);
    item.setText(owner.ph.getProperty("CRS_ResetPointsPanel.Button.Add.Label", null));
    popupMenu.add(item);

    item = new JMenuItem(editAction);
    item.setText(owner.ph.getProperty("CRS_ResetPointsPanel.Button.Edit.Label", null));
    popupMenu.add(item);

    item = new JMenuItem(removeAction);
    item.setText(owner.ph.getProperty("CRS_ResetPointsPanel.Button.Remove.Label", null));
    popupMenu.add(item);

    // Read before the table panel is built, since getTablePanel applies rowHeight to the table.
    rowHeight = ((Integer)owner.ph.getPropertyDef( "CRS_ResetPointsPanel.RowHeight",
                                                                    5, null, Integer.valueOf(35))).intValue();

    setLayout(new BorderLayout());
    add(getTablePanel(), BorderLayout.NORTH);
    add(getButtonPane(), BorderLayout.SOUTH);

  }

  private JPanel getTablePanel()
  {
    if ( tablePanel == null)
    {
      tablePanel = new JPanel();

      tableModel = new ResetPointsTableModel();

      table = new JTable(tableModel);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The same listener class is also added to the scroll pane below, so a right click on empty
      // space under the rows opens the popup too.
      table.addMouseListener(new ResetPointsMouseListener());

      // Only the third column, the do-not-delete list, gets the wrapping renderer.
      table.getColumnModel().getColumn(2).setCellRenderer(new ResetPointsCellRenderer());
      table.setRowHeight(rowHeight);
      int tmpWidth = table.getWidth();
      table.getColumnModel().getColumn(0).setPreferredWidth(tmpWidth/4);
      table.getColumnModel().getColumn(1).setPreferredWidth(tmpWidth/4);

      listener = new ResetPointsListSelectionListener();
      table.getSelectionModel().addListSelectionListener(listener);

      JScrollPane sp = new JScrollPane(table);
      sp.addMouseListener(new ResetPointsMouseListener());

      table.setPreferredScrollableViewportSize(new Dimension(550, 400));

      tablePanel.add(sp);

    }

    return tablePanel;
  }

  private JPanel getButtonPane()
  {
    if ( buttonPanel == null)
    {
      buttonPanel = new JPanel(new FlowLayout());

      btAdd = new JButton();
      btAdd.setAction(newAction);
      // Set after setAction, because setAction replaces the button text with the action's own
      // name.
      btAdd.setText(owner.ph.getProperty("CRS_ResetPointsPanel.Button.Add.Label", null));
      buttonPanel.add(btAdd);

      btEdit = new JButton();
      btEdit.setAction(editAction);
      btEdit.setText(owner.ph.getProperty("CRS_ResetPointsPanel.Button.Edit.Label", null));
      // Starts disabled to match the action; the selection listener enables it once a row is
      // selected.
      btEdit.setEnabled(false);
      buttonPanel.add(btEdit);

      btRemove = new JButton();
      btRemove.setAction(removeAction);
      btRemove.setText(owner.ph.getProperty("CRS_ResetPointsPanel.Button.Remove.Label", null));
      btRemove.setEnabled(false);
      buttonPanel.add(btRemove);

    }

    return buttonPanel;
  }

  /**
   * Appends to the list, then updateModel re-sorts it and rebuilds the rows; the model ignores
   * listener registration, so the table is refreshed through updateUI rather than through model
   * events.
   */
  public void addResetPoint(CRS_ResetPoint resetPoint)
  {
    resetPoints.add(resetPoint);

    tableModel.updateModel();
    // Clearing a selection makes the selection listener disable Edit and Remove, so selectedRow is
    // not reused after rows have shifted.
    table.clearSelection();
    table.updateUI();
    owner.setDirty(true);
    owner.updateDisplay();
  }

  public void removeResetPoint (CRS_ResetPoint resetPoint)
  {
    // Removes by equals; if the point is not in the list, the list stays unchanged but the dialog
    // is still marked dirty.
    resetPoints.remove(resetPoint);

    tableModel.updateModel();
    table.clearSelection();
    table.updateUI();
    owner.setDirty(true);
    owner.updateDisplay();
    table.getSelectionModel().clearSelection();
  }

  /**
   * The argument is not used: the rows are rebuilt from the list as it stands, so an edited name
   * is sorted back into place.
   */
  public void updateResetPoint(CRS_ResetPoint resetPoint)
  {
    tableModel.updateModel();
    table.clearSelection();
    table.updateUI();
    owner.setDirty(true);
    owner.updateDisplay();
  }

  /**
   * Returns true, after showing an error message, when a different reset point already has this
   * name ignoring case; a point with the same id is skipped so an edited point does not clash with
   * itself. For example, with "Gate" stored under id 7, checking "gate" with id 9 returns true,
   * but with id 7 it returns false.
   */
  public boolean doesResetPointExist(String variableName, long variableId)
  {
    boolean retVal = false;
    for (int i=0; i<resetPoints.size(); i++)
    {
      CRS_ResetPoint crsVar = resetPoints.get(i);
      if(crsVar.getName().equalsIgnoreCase(variableName) && crsVar.getId() != variableId)
      {
        retVal = true;
        break;
      }
    }

    if (retVal)
    {
      // The owner dialog's own owner is cast to SBAM_MainWindow to get the message title, so it
      // must be of that type.
      JOptionPane.showMessageDialog(   owner.getOwner(),
              MessageFormat.format(owner.ph.getProperty("CRS_ResetPointsPanel.Message.ResetPoint.Exists",
                                   null), new Object[]{variableName}),
              ((SBAM_MainWindow)owner.getOwner()).checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE );
    }

    return retVal;


  }


  public CRS_SettingsDialog getOwner()
  {
    return owner;
  }

  public void selected()
  {
  }

  public String getHelpTopic()
  {
    return owner.ph.getProperty("Help.Topic", "CRS_ResetPointsPanel");
  }

  public JPanel getPanel()
  {
    return this;
  }

  public void addListeners() {
  }

  public void removeListeners() {
  }

  public boolean spIsValid()
  {
        return true;
  }

  /**
   * Keeps a snapshot array of rows that updateModel rebuilds; getRowCount reads the live list
   * size, so updateModel must run after every list change to keep the two in step.
   */
  public class ResetPointsTableModel extends AbstractTableModel {
     private Object data[][] = null;

     public ResetPointsTableModel()
     {
       updateModel();
     }

     public void updateModel()
     {
       Collections.sort(resetPoints);
       // Column 0 holds the reset point itself so getResetPoint can return it, while getValueAt
       // shows only its name.
       data = new Object[resetPoints.size()][3];
       for (int i=0; i<resetPoints.size(); i++)
       {
          CRS_ResetPoint resetPoint = resetPoints.get(i);
          data[i][0] = resetPoint;
          data[i][1] = resetPoint.getRouteFrom();
          data[i][2] = resetPoint.getDoNotDeleteListAsString();
       }
     }

     public int getRowCount()
     {
       return resetPoints.size();
     }

     public int getColumnCount(){
       return 3;
     }

     public String getColumnName(int col) {
        String colName = null;

        switch (col)
        {
          case 0:
            colName = owner.ph.getProperty("CRS_ResetPointsPanel.Name.Label", null);
            break;
          case 1:
            colName = owner.ph.getProperty("CRS_ResetPointsPanel.RouteFrom.Label", null);
            break;
          case 2:
            colName = owner.ph.getProperty("CRS_ResetPointsPanel.DoNotDelete.Label", null);
            break;
        }
        return colName;
    }


     public Class getColumnClass(int c) {
       return getValueAt(0, c).getClass();
     }

     public boolean isCellEditable(int row, int col)
     {
        return false;
     }

     public Object getValueAt(int row, int col)
     {
        Object retVal = null;

        if(col==0)
        {
          retVal = ((CRS_ResetPoint)data[row][0]).getName();
        }
        else
        {
          retVal = data[row][col];
        }
        return retVal;
     }

     public void setValueAt(Object value, int row, int col)
     {
          data[row][col] = value;
     }

     public CRS_ResetPoint getResetPoint(int row)
     {
          return (CRS_ResetPoint)data[row][0];
     }

     /**
      * Listener registration is ignored, so no TableModelEvents reach the table; the panel
      * refreshes it with updateUI instead.
      */
     public void addTableModelListener(TableModelListener l) {
     }

     public void removeTableModelListener(TableModelListener l) {
     }

}


 public class ResetPointsListSelectionListener implements ListSelectionListener {

     public void valueChanged(ListSelectionEvent e) {

        // Skips intermediate events while the selection is still changing.
        if (e.getValueIsAdjusting()) return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        if (!lsm.isSelectionEmpty())
        {
            editAction.setEnabled(true);

            // In single selection mode the minimum index is the only selected row.
            selectedRow = lsm.getMinSelectionIndex();

            CRS_ResetPoint rp = (CRS_ResetPoint)tableModel.getResetPoint(selectedRow);
            // A reset point still used by a graph element can be edited but not removed.
            if ( (owner.workspace.getGraphsElementManager().isElementUsed(rp.getId())) )
            {
              removeAction.setEnabled(false);
            }
            else
            {
              removeAction.setEnabled(true);
            }
        }
        else
        {
            editAction.setEnabled(false);
            removeAction.setEnabled(false);
        }
     }
  }

  public class ResetPointsCellRenderer implements TableCellRenderer {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                         boolean hasFocus, int row, int column) {


          // A new panel is built for every cell, with a JTextArea whose line wrapping lets long
          // lists fill the taller rows.
          JPanel dummyPanel = new JPanel(new BorderLayout());

          if (isSelected)
          {
            dummyPanel.setBackground(table.getSelectionBackground());
          }
          else
          {
              dummyPanel.setBackground(Color.WHITE);
          }
          dummyPanel.setOpaque(true);

          JTextArea area = new JTextArea();
          area.setText((String)value);
          area.setLineWrap(true);
          area.setOpaque(false);
          // The owner's owner must be an Admin_MainWindow for this cast; with the classic look and
          // feel the text stays black even when selected, otherwise selected rows get white text.
          if ( ((Admin_MainWindow)owner.getOwner()).useClassicLookAndFeel())
          {
            area.setForeground(Color.BLACK);
          }
          else
          {
            if (isSelected)
            {
              area.setForeground(Color.WHITE);
            }
            else
            {
              area.setForeground(Color.BLACK);
            }
          }
          // The tooltip shows the full text when the row height cuts it off.
          area.setToolTipText((String)value);

          dummyPanel.add(area, BorderLayout.CENTER);

          return dummyPanel;

      }

  }

  public class ResetPointsMouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
            // Double clicks count only on the table itself and only while a row is selected,
            // because EditAction reads selectedRow.
            if (e.getClickCount() > 1 && e.getSource() == table)
            {
    // Double-click detected
                if(table.getSelectedRow()!=-1)
                    editAction.actionPerformed(new ActionEvent(btEdit, 1, "editResetPoint"));
            }
        }

    public void mousePressed(MouseEvent e) {
            // Checked on both press and release because, depending on the platform, isPopupTrigger
            // is true on one or the other.
            maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger() &&
                (e.getSource() == table || e.getSource() instanceof JScrollPane) ) {
                popupMenu.show(e.getComponent(),
                                 e.getX(), e.getY());

            }
    }
  }

  public class NewAction extends AbstractAction {
    private CRS_ResetPointsPanel panel = null;
    public NewAction(CRS_ResetPointsPanel panel)
    {
      this.panel = panel;
    }
      public void actionPerformed(ActionEvent ae)
    {
      // The new point takes its id from the element id generator of the current rules data before
      // the dialog opens.
      CRS_ResetPoint tmpResetPoint = new CRS_ResetPoint(panel.owner.workspace.getCurrentRulesData().getElementIdGenerator());
      // A new reset point opens the dialog in new mode; Edit opens it in edit mode.
      tmpResetPoint.setModification(CRS_Element.STATE_NEW);

      CRS_ResetPointDialog pDlg = new CRS_ResetPointDialog(tmpResetPoint, panel, CRS_ResetPointDialog.MODE_NEW);
      pDlg.open();
    }
  }

  public class EditAction extends AbstractAction {
    private CRS_ResetPointsPanel panel = null;
    public EditAction(CRS_ResetPointsPanel panel)
    {
      this.panel = panel;
      // Starts disabled; the selection listener enables it.
      setEnabled(false);
    }
    public void actionPerformed(ActionEvent ae)
    {
      // Works on the row stored by the selection listener, not on the table's current selection.
      CRS_ResetPoint tmpResetPoint = (CRS_ResetPoint)tableModel.getResetPoint(selectedRow);
      CRS_ResetPointDialog pDlg = new CRS_ResetPointDialog(tmpResetPoint, panel, CRS_ResetPointDialog.MODE_EDIT);
      pDlg.open();
    }
  }

  public class RemoveAction extends AbstractAction {
      public RemoveAction()
      {
        setEnabled(false);
      }
      public void actionPerformed(ActionEvent ae)
      {
        CRS_ResetPoint tmpResetPoint = (CRS_ResetPoint)tableModel.getResetPoint(selectedRow);
        String message = owner.ph.getProperty("CRS_ResetPointsPanel.Message.Remove", null);
        // Only a Yes answer removes the point; No, Cancel or closing the dialog leave the list
        // unchanged.
        int result = JOptionPane.showConfirmDialog(owner, MessageFormat.format(message, new Object[]{tmpResetPoint.getName()}),
                                                         ((SBAM_MainWindow)owner.getOwner()).checkProductName("SignPlus"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (result == JOptionPane.YES_OPTION)
        {
          removeResetPoint(tmpResetPoint);
        }
      }
  }


}
