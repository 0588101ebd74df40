/*
 * Shows the blacklist checkstock entries as a one-column table of image cells and lets the user
 * narrow it by bank number and by a document id prefix. The user can add, edit or remove entries
 * locally and send them with Apply. setData loads the checkstocks vector from blacklistWorkspace.
 * Each later change goes through update, which sorts the vector, filters a copy with
 * getFilteredObjects, gives it to the table model and reselects selectedObject. Entries carry a
 * state: 1 for new, 2 for modified and 3 for marked as removed. The inherited working flag makes
 * the handlers ignore events that the panel fires itself while it changes the combo box, the text
 * field or the model.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Checkstock;
import de.norrolio.adminclient.blacklist.gui.models.Blacklist_CheckstockTableModel;
import de.norrolio.signplus.client.businessModel.SB_CheckstockImage;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.scanCtrl.SBAM_ScanIf;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.ImageLoader;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.bmp.SP_ImageData;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel displays a table of all checkstocks in blacklist. You can choose several
 * filter properties to minify the check stock table. You can add, edit and remove
 * checkstock entries.
 */
public class Blacklist_CheckstockPanel extends Blacklist_Panel implements ListSelectionListener, DocumentListener
{
  /** This constant holds the class name. */
  public static final String CLASS_NAME = "Blacklist_CheckstockPanel";
  
  /**
   * The panel containing the checkstock table.
   */
  protected JPanel tablePane = null;
  /**
   * The panel containing the filter components.
   */
  protected JPanel headerPane = null;
  /**
   * The table showing all blacklist checkstocks.
   */
  protected JTable checkstockTable = null;
  /**
   * The model controlling the table display.
   */
  protected Blacklist_CheckstockTableModel tableModel = null;

  /**
   * The <code>TextField</code> that captures the document id filter.
   */
  protected ExtendedTextField txtDocId = null;
  
  /**
   * Table row height.
   */
  protected int ROW_HEIGHT = 165;

  /**
   * The <code>JLabel</code> of the bank number filter.
   */
  protected JLabel bnoLabel = new JLabel();
  
  /**
   * The <code>JLabel</code> of the document id filter.
   */
  protected JLabel docIdLabel = new JLabel();

  /**
   * Holds all checkstocks of the blacklist.
   */
  protected Vector checkstocks = null;

  /**
   * The actual selected object.
   */
  private Blacklist_Checkstock selectedObject = null;

  /**
   * Blacklist_CheckstockPanel constructor. Calls initialize().
   * @param mp The main panel.
   */
  public Blacklist_CheckstockPanel(Blacklist_MainPanel mp)
  {
    super(mp);
    // initialize runs after super(mp) has finished, so the inherited workspace, popup menu and
    // actions that it uses already exist.
    initialize();
  }

  /*
   * (non-Javadoc)
   *
   * @see de.norrolio.adminclient.blacklist.gui.Blacklist_Panel#addListeners()
   */
  protected void addListeners()
  {
    super.addListeners();

    // Add as document listener to the txtDocId.
    getTxtDocId().getDocument().addDocumentListener(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see de.norrolio.adminclient.blacklist.gui.Blacklist_Panel#removeListeners()
   */
  public void removeListeners()
  {
    super.removeListeners();

    // Remove as document listener from the txtDocId.
    getTxtDocId().getDocument().removeDocumentListener(this);
  }

  /**
   * Initializes the panel. Builds all <code>Swing</code> components, registers the listeners
   * and loads the data.
   */
  protected void initialize()
  {
    this.setLayout(new BorderLayout(10, 10));
    this.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    this.add(getMainPane(), BorderLayout.CENTER);
    this.add(getButtonPane(), BorderLayout.SOUTH);

    // The popup items wrap the same Add, Edit and Remove actions as the buttons. Enabling or
    // disabling the actions in updateVisualComponents therefore also enables or disables these
    // menu items.
    JMenuItem popupItem = new JMenuItem(actionAdd);
    popupItem.setText(adminWorkspace.ph.getProperty("Button.Add.Text", "Blacklist_Panel"));
    popupMenu.add(popupItem);
    popupItem = new JMenuItem(actionEdit);
    popupItem.setText(adminWorkspace.ph.getProperty("Button.Edit.Text", "Blacklist_Panel"));
    popupMenu.add(popupItem);
    popupItem = new JMenuItem(actionRemove);
    popupItem.setText(adminWorkspace.ph.getProperty("Button.Remove.Text", "Blacklist_Panel"));
    popupMenu.add(popupItem);

    // setData uses checkstockTable, which getMainPane created above through getTablePane, so it
    // must run after the panes are built.
    addListeners();
    setData();
  }

  /*
   * (non-Javadoc)
   *
   * @see de.norrolio.adminclient.blacklist.gui.Blacklist_Panel#getMainPane()
   */
  protected JPanel getMainPane()
  {
    // The pane is built lazily on the first call, and every later call returns the same instance.
    if (mainPane == null)
    {
      mainPane = new JPanel();
      mainPane.setLayout(new BorderLayout(10, 10));
      mainPane.add(getHeaderPane(), BorderLayout.NORTH);
      mainPane.add(getTablePane(), BorderLayout.CENTER);
    }
    return mainPane;
  }

  /**
   * Returns a panel that contains the filter components of the table.
   * @return The header panel.
   */
  protected JPanel getHeaderPane()
  {
    if (headerPane == null)
    {
      headerPane = new JPanel();
      headerPane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      GridBagLayout gridBagLayout = new GridBagLayout();

      // The filter row holds the bank number label and combo, the document id label and field, and
      // the reset button, each at the next gridx on row 0.
      headerPane.setLayout(gridBagLayout);
      gridBagConstraints.insets = new Insets(1, 15, 1, 1);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

      bnoLabel = new JLabel(adminWorkspace.ph.getProperty("BnoFilter.Label", "Blacklist_Panel"));
      headerPane.add(bnoLabel, gridBagConstraints);
      gridBagConstraints.gridx++;
      gridBagConstraints.insets = new Insets(1, 5, 1, 1);
      // weighty stays on the shared constraints object, so it also applies to every component
      // added after this one.
      gridBagConstraints.weighty = 1.0;
      headerPane.add(getCbFilterBno(), gridBagConstraints);

      gridBagConstraints.gridx++;
      gridBagConstraints.insets = new Insets(1, 30, 1, 1);
      docIdLabel = new JLabel(adminWorkspace.ph.getProperty("DocId.Label", CLASS_NAME));
      headerPane.add(docIdLabel, gridBagConstraints);
      
      gridBagConstraints.gridx++;
      gridBagConstraints.weightx = 0;
      gridBagConstraints.insets = new Insets(1, 5, 1, 1);
      headerPane.add(getTxtDocId(), gridBagConstraints);

      gridBagConstraints.gridx++;
      // The last cell takes all spare width, so together with the NORTHWEST anchor the filters
      // stay packed at the left.
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(1, 30, 1, 1);
      headerPane.add(getBtnResetFilter(), gridBagConstraints);
    }
    return headerPane;
  }

  /**
   * This method returns a <code>JPanel</code> that contains the table of the blacklist entries.
   * @return A <code>JPanel</code>
   */
  protected JPanel getTablePane()
  {
    if (tablePane == null)
    {
      tablePane = new JPanel();
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      GridBagLayout gridBagLayout = new GridBagLayout();

      tablePane.setLayout(gridBagLayout);
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = new Insets(10, 10, 10, 10);
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      tablePane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Blacklist.Pane.Label", CLASS_NAME)));

      checkstockTable = new JTable();
      // Single selection lets getSelectedRow identify the one entry that edit, remove and
      // isRemovable work on.
      checkstockTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Selection changes reach valueChanged(ListSelectionEvent), which loads an entry's image the
      // first time it is selected.
      checkstockTable.getSelectionModel().addListSelectionListener(this);
      checkstockTable.getTableHeader().setVisible(false);
      checkstockTable.setRowHeight(ROW_HEIGHT);
      // The renderer is used for columns that the model reports as Blacklist_Checkstock. It gets
      // the main window's width at build time and an image height of ROW_HEIGHT - 25, which is 140
      // pixels. That leaves room in each 165 pixel row for the bank number and document id line.
      checkstockTable.setDefaultRenderer(Blacklist_Checkstock.class, new Blacklist_CheckstockTableCellRenderer(this, mainPanel.mainWindow.getWidth(), ROW_HEIGHT - 25));
      checkstockTable.setShowGrid(false);
      checkstockTable.setIntercellSpacing(new Dimension(0, 0));
      
      JScrollPane scrollPane = new JScrollPane(checkstockTable);
      checkstockTable.addMouseListener(new Blacklist_MouseListener(checkstockTable));
      scrollPane.addMouseListener(new Blacklist_MouseListener(scrollPane));

      tablePane.add(scrollPane, gridBagConstraints);
    }
    return tablePane;
  }

  /**
   * Returns an <code>TextField</code> that captures the document id filter.
   * @return An <code>TextField</code>.
   */
  protected ExtendedTextField getTxtDocId()
  {
    if (txtDocId == null)
    {
      // Size and minimum size default to 5. Visible and enabled both default to false, so the
      // document id filter stays hidden and disabled unless the properties turn it on.
      txtDocId = new ExtendedTextField(((Integer) adminWorkspace.ph.getProperty("DocId.Size", 5, CLASS_NAME)).intValue(), ((Integer) adminWorkspace.ph.getProperty("DocId.MinSize", 5, CLASS_NAME)).intValue());
      txtDocId.setVisible(((Boolean) adminWorkspace.ph.getProperty("DocId.Visible", false, CLASS_NAME)).booleanValue());
      txtDocId.setEnabled(((Boolean) adminWorkspace.ph.getProperty("DocId.Enabled", false, CLASS_NAME)).booleanValue());
      txtDocId.setAsciiOnly(true);
    }
    return txtDocId;
  }

  /*
   * (non-Javadoc)
   * @see de.norrolio.adminclient.blacklist.gui.Blacklist_Panel#setData()
   */
  protected void setData()
  {
    try
    {
      // The vector is set empty before the load. If getBlacklistCheckstock throws, later filtering
      // and updates then work on an empty list and not on stale data.
      checkstocks = new Vector();
      // The wait cursor is reset in the finally block, whether the load succeeds or fails.
      mainPanel.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      checkstocks = blacklistWorkspace.getBlacklistCheckstock();
      tableModel = new Blacklist_CheckstockTableModel(checkstocks);
      checkstockTable.setModel(tableModel);
      // Each reload resets the bank filter to the configured default and rebuilds the combo
      // entries from the loaded checkstocks.
      bnoFilter = (String) adminWorkspace.ph.getProperty("Bno.Default.Filter", "Blacklist_Panel");
      getCbFilterBno().setModel(new DefaultComboBoxModel(getBnoFilterEntries(checkstocks)));

      Collections.sort(checkstocks);
      updateVisualComponents();
    }
    catch (SP_Exception e)
    {
      Globals.getTraceLog().println(1, "Blacklist_PayeePanel.setData()-" + e);
      updateVisualComponents();
      // After a failed load, adding, bank filtering and document id filtering are all disabled,
      // and the error text is shown to the user.
      actionAdd.setEnabled(false);
      getBtnAdd().setEnabled(false);
      getCbFilterBno().setEnabled(false);
      getTxtDocId().setEnabled(false);
      JOptionPane.showMessageDialog(mainPanel.mainWindow, e.getMessage());
    }
    finally
    {
    	mainPanel.mainWindow.setCursor(Cursor.getDefaultCursor());
        
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see de.norrolio.adminclient.blacklist.gui.Blacklist_Panel#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent event)
  {
    // While working is set, actions raised by the panel's own changes are ignored. One case is the
    // combo action fired by setSelectedIndex in the reset branch.
    if(working)
    {
      return;
    }
    // Every action handled here ends by moving focus to the Add button.
    Component oldFocusOwner = getBtnAdd();
    if (event.getSource() == getCbFilterBno())
    {
      bnoFilter = (String) getCbFilterBno().getSelectedItem();
      // Only the filter changed, so update(false, false) refilters without rebuilding the bank
      // filter entries.
      update(false, false);
      updateVisualFilterComponents();
    }
    else if(event.getSource() == getBtnResetFilter())
    {
	  // working stops the combo change and the text clearing (which fires removeUpdate) from each
	  // refiltering the table. The single update below then refilters once.
	  working = true;
      getCbFilterBno().setSelectedIndex(0);
      bnoFilter = (String) getCbFilterBno().getSelectedItem();
      getTxtDocId().setText("");
      update(false, false);
      working = false;
      updateVisualFilterComponents();
    }
    else if (event.getActionCommand().equalsIgnoreCase("AddAction"))
    {
      ImageLoader imgLoader = new ImageLoader(mainPanel.mainWindow, "ScanCtrl.Image");
      // A null path means the file dialog was cancelled, and nothing is added.
      String path = imgLoader.queryFileName(adminWorkspace.ph.getProperty("FileOpen.Title", CLASS_NAME), FileDialog.LOAD);

      if (path != null)
      {
        SP_ImageData spImage = imgLoader.loadImage(mainPanel.mainWindow, path, SBAM_ScanIf.resolutionErrorAction);

        // The new entry goes to the filtered bank. The "*" filter maps to the configured all
        // label. If that label is not among the visible bank numbers, the first one in the list is
        // used instead.
        String selectedBank = bnoFilter;
        if (bnoFilter.equalsIgnoreCase("*"))
        {
          selectedBank = adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel");
        }
        
        Vector bankList = getVisibleBankNumbers(true);
        if (!bankList.contains(selectedBank))
        {
          selectedBank = (String)bankList.get(0);
        }
        
        SB_CheckstockImage checkPage = new SB_CheckstockImage(spImage, adminWorkspace);
        
        Blacklist_Checkstock checkstock = new Blacklist_Checkstock(selectedBank, checkPage);
        // Scan date and valid-from date both start at the current time, and the dialog can change
        // them.
        checkstock.setImgDateScanned(new Date());
        checkstock.setImgValidFrom(new Date());
        // state 1: new entry
        checkstock.setState(1);
        
        Blacklist_CheckstockDialog dialog = new Blacklist_CheckstockDialog(checkstock, this, true);
        dialog.initialize();

        // The entry is added only if the dialog reports changes; otherwise it is dropped.
        // update(true, false) rebuilds the bank entries, since the new entry may bring a new bank
        // number, and selects the new entry.
        if (dialog.isDirty())
        {
          setDirty(true);
          checkstocks.add(checkstock);
          selectedObject = checkstock;
          update(true, false);
        }
      }
    }
    else if (event.getActionCommand().equalsIgnoreCase("RemoveAction"))
    {
      // Remove relies on a selection, because actionRemove is enabled only when a row is selected.
      Blacklist_Checkstock checkstock = (Blacklist_Checkstock) tableModel.getValueAt(checkstockTable.getSelectedRow(), 0);
      // A new entry (state 1) was never stored, so it is taken out of the vector and dirty is
      // recomputed. A stored entry stays in the vector with state 3 so that Apply can send the
      // removal, and getFilteredObjects hides it.
      if(checkstock.getState() == 1)
      {
        checkstocks.remove(checkstock);
        checkIfStillDirty(checkstocks);
      } else
      {
        // state 3: marked as removed
        checkstock.setState(3);
        setDirty(true);
      }
      update(true, false);
    }
    else if (event.getActionCommand().equalsIgnoreCase("EditAction"))
    {
      Blacklist_Checkstock checkstock = (Blacklist_Checkstock) tableModel.getValueAt(checkstockTable.getSelectedRow(), 0);
      Blacklist_CheckstockDialog dialog = new Blacklist_CheckstockDialog(checkstock, this, false);
      dialog.initialize();

      if (dialog.isDirty())
      {
        setDirty(true);
        // A new entry keeps state 1 after editing, so Apply still treats it as new and not as
        // modified.
        if(checkstock.getState() != 1)
        {
          // state 2: modified entry
          checkstock.setState(2);
        }
        update(true, false);
      }
    }
    else if (event.getSource() == getBtnApply())
    {
      try
      {
        // The whole vector is sent, including entries marked as removed. dirty is cleared only if
        // this call does not throw.
        blacklistWorkspace.updateBlacklistCheckstock(checkstocks);
        setDirty(false);
        working = true;
        // fireTableDataChanged clears the table selection, so the selected row index is saved
        // first and restored afterwards.
        int selIdx = checkstockTable.getSelectedRow();
        tableModel.fireTableDataChanged();
        checkstockTable.getSelectionModel().setAnchorSelectionIndex(selIdx);
        checkstockTable.getSelectionModel().setLeadSelectionIndex(selIdx);
        if (selIdx != -1)
        {
          checkstockTable.getSelectionModel().setSelectionInterval(selIdx, selIdx);
        }
        working = false;
      }
      catch (SP_Exception e) 
      {
        // On failure the local changes and the dirty flag stay as they were, so the user can retry
        // or cancel.
        JOptionPane.showMessageDialog(mainPanel.mainWindow, e.getMessage());
      }
    }
    else if (event.getSource() == getBtnCancel())
    {
    	// When cancel() returns true, setData reloads everything from the workspace, which
    	// discards all local changes.
    	if(cancel())
    	{
    		setData();
    	}
    }
    // After any branch, the enabled state of actions and buttons is recomputed from the new
    // selection and filters.
    updateVisualComponents();
    oldFocusOwner.requestFocus();
  }

  /*
   * (non-Javadoc)
   *
   * @see de.norrolio.adminclient.blacklist.gui.Blacklist_Panel#isInputValid()
   */
  protected boolean isInputValid()
  {
    // Controls are always valid
    return true;
  }

  /*
   * (non-Javadoc)
   *
   * @see de.norrolio.adminclient.blacklist.gui.Blacklist_Panel#updateVisualComponents()
   */
  protected void updateVisualComponents()
  {
    super.updateVisualComponents();
    // The && means isRemovable is called only when a row is selected, because it reads the entry
    // at getSelectedRow.
    actionRemove.setEnabled((checkstockTable.getSelectedRow() != -1) && isRemovable());
    actionEdit.setEnabled(checkstockTable.getSelectedRow() != -1);
    // The reset button is enabled only while a filter is active, that is, when the bank is not "*"
    // or the document id text is not empty.
    if (getCbFilterBno().getSelectedItem().equals("*") && getTxtDocId().isEmpty())
    {
      getBtnResetFilter().setEnabled(false);
    }
    else
    {
      getBtnResetFilter().setEnabled(true);
    }
  }
  
  /**
   * Returns true, if the current selected entry is removable, i.e. the user has the
   * "SB_Administrator" right for the bank number of the entry.
   * @return True, if the current selected entry is removable.
   */
  protected boolean isRemovable()
  {
    // The entry is removable only if the current user has the SB_Administrator right for that
    // entry's bank number.
    Blacklist_Checkstock checkstock = (Blacklist_Checkstock) tableModel.getValueAt(checkstockTable.getSelectedRow(), 0);
    return adminWorkspace.getCurrentUser().hasEffectiveRight("SB_Administrator", checkstock.getBno());
  }


  /*
   * (non-Javadoc)
   *
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate events of a selection change in progress are skipped, and only the final one is
    // handled.
    if (e.getValueIsAdjusting())
    {
      return;
    }
    if (checkstockTable.getSelectedRow() != -1)
    {
      Blacklist_Checkstock checkstock = (Blacklist_Checkstock) tableModel.getValueAt(checkstockTable.getSelectedRow(), 0);
      selectedObject = checkstock;
      // Images are fetched only on the first selection of an entry. update(true, false) then
      // redraws the table with the image and keeps this entry selected, since selectedObject was
      // set above.
      if (checkstock.getImage() == null)
      {
        try
        {
          mainPanel.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          checkstock.update(blacklistWorkspace.getBlacklistStockImage(checkstock.getBno(), checkstock.getIdent()));
          update(true, false);
        }
        catch (SP_Exception ex)
        {
          // If the load fails, the error is shown, the entry stays without an image and its cell
          // keeps showing the load hint.
          JOptionPane.showMessageDialog(mainPanel.mainWindow, ex.getMessage());
        }
        finally
        {
          mainPanel.mainWindow.setCursor(Cursor.getDefaultCursor());
        }
      }
    }
    updateVisualComponents();
  }

  /**
   * Updates the visual filter components.
   */
  public void updateVisualFilterComponents()
  {
    boolean filtered = false;
    // filtered becomes true when either filter is active. Each active filter's label turns
    // FILTERED_COLOR, and the header border follows.
    if (getCbFilterBno().getSelectedItem().equals("*"))
    {
      bnoLabel.setForeground(DEFAULT_COLOR);
    }
    else
    {
      filtered = true;
      bnoLabel.setForeground(FILTERED_COLOR);
    }
    if (getTxtDocId().isEmpty())
    {
      docIdLabel.setForeground(DEFAULT_COLOR);
    }
    else
    {
      filtered = true;
      docIdLabel.setForeground(FILTERED_COLOR);
    }
    if (filtered)
    {
      Border line = BorderFactory.createLineBorder(FILTERED_COLOR, 1);
      // The titled border is rebuilt around a one pixel line in FILTERED_COLOR, and the title text
      // is given the same color.
      getHeaderPane().setBorder(BorderFactory.createTitledBorder(line, adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));
      ((TitledBorder) getHeaderPane().getBorder()).setTitleColor(FILTERED_COLOR);
    }
    else
    {
      // Without a filter, the header goes back to a plain titled border with default colors.
      getHeaderPane().setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));
    }
    getHeaderPane().repaint();
  }

  /**
   * Gets the filtered checkstock table entries.
   * @param originalObjects All checkstock entries.
   * @return Vector containing all checkstock entries belonging to the actual filter.
   */
  protected Vector getFilteredObjects(Vector originalObjects)
  {
    // The work is done on a copy, so removing entries from it leaves checkstocks untouched.
    Vector objs = new Vector(originalObjects);
    
    // Entries with state 3 are always dropped. Outside "*", the bank number must match ignoring
    // case. The document id must start with the typed text, also ignoring case, and empty text
    // matches every entry. For example, "ab" keeps AB123 but drops XAB1.
    if (!bnoFilter.equalsIgnoreCase("*"))
    {
      Iterator it = objs.iterator();
      while (it.hasNext())
      {
        Blacklist_Checkstock checkstock = (Blacklist_Checkstock) it.next();
        if (checkstock.getState() == 3 || 
            !checkstock.getBno().equalsIgnoreCase(bnoFilter) ||
            (!getTxtDocId().getText().equalsIgnoreCase("") && !checkstock.getDocId().toLowerCase().startsWith(getTxtDocId().getText().toLowerCase())))
        {
          it.remove();
        }
      }
    }
    else
    {
      Iterator it = objs.iterator();
      while (it.hasNext())
      {
        Blacklist_Checkstock checkstock = (Blacklist_Checkstock) it.next();
        if (checkstock.getState() == 3 || 
            (!getTxtDocId().getText().equalsIgnoreCase("") && !checkstock.getDocId().toLowerCase().startsWith(getTxtDocId().getText().toLowerCase())))
        {
          it.remove();
        }
      }
    }
    return objs;
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
   */
  public void insertUpdate(DocumentEvent event)
  {
    // Insert, remove and attribute changes of the document all go to the same private handler.
    valueChanged(event);
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
   */
  public void removeUpdate(DocumentEvent event)
  {
    valueChanged(event);
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
   */
  public void changedUpdate(DocumentEvent event)
  {
    valueChanged(event);
  }
  
  /**
   * Reacts on changes of the document of the txtDocId textfield.
   * @param e The document event.
   */
  private void valueChanged(DocumentEvent e)
  {
    // The handler reacts only to the document id field, and not while working is set, such as
    // during the reset that clears the text. Unlike update, it does not restore the selection
    // after refiltering.
    if (e.getDocument() == getTxtDocId().getDocument() && !working)
    {
      working = true;
      Collections.sort(checkstocks);
      tableModel.update(getFilteredObjects(checkstocks));
      working = false;
      updateVisualComponents();
      updateVisualFilterComponents();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  public void mouseClicked(MouseEvent event)
  {
    // A double click on a selected table row sends the edit action an event with the command
    // EditAction, which is the command the edit branch of actionPerformed checks.
    if (event.getClickCount() > 1)
    {
      if ((event.getSource() == checkstockTable) && (checkstockTable.getSelectedRow() != -1))
      {
        actionEdit.actionPerformed(new ActionEvent(event.getSource(), event.getID(), "EditAction"));
      }
    }
  }

  /**
   * Sorts and filters the checkstocks and updates the table model, keeping the selected object selected.
   * @param refresh If true, the bank number filter entries are updated as well.
   * @param resetSelection Passed on to updateFilterEntries.
   */
  protected void update(boolean refresh, boolean resetSelection)
  {
    // working makes the panel's handlers ignore the events fired while the model and selection
    // change below.
    working = true;
    Collections.sort(checkstocks);
    if (refresh)
    {
      // With refresh set, the bank filter entries are rebuilt from all checkstocks, not just the
      // filtered ones.
      updateFilterEntries(checkstocks, resetSelection);
    }
    Vector originalObjects = getFilteredObjects(checkstocks);
    tableModel.update(originalObjects);
    // The selected entry is looked up in the filtered list. If it is null or filtered out, selIdx
    // is -1. Anchor and lead are then set to -1 and no row is selected. For example, if it is the
    // third visible entry, row 2 is selected.
    int selIdx = originalObjects.indexOf(selectedObject);
    checkstockTable.getSelectionModel().setAnchorSelectionIndex(selIdx);
    checkstockTable.getSelectionModel().setLeadSelectionIndex(selIdx);
    if (selIdx != -1)
    {
      checkstockTable.getSelectionModel().setSelectionInterval(selIdx, selIdx);
    }
    working = false;
  }
  
	/**
	 * Returns the help topic of this panel.
	 */
	public String getHelpTopic(Object source)
	{
		// The help topic is read from the panel's properties each time it is requested.
		return (String)adminWorkspace.ph.getProperty("Help.Topic", CLASS_NAME);
	}
	
	/**
	 * Logs errors of the help system.
	 */
	public void onHelpError(SP_HelpException e)
	{
		Globals.getTraceLog().println(1, CLASS_NAME + ".onHelpError() - an error occured in the help system: ", e);
	}  
}
