/*
 * Edits a list of configuration elements locally and writes the pending changes to the server in
 * one batch. A list on the left shows the elements, and selecting one loads its text into the
 * details area. Edits, new items, copies, ini-file imports and deletions are only recorded in
 * orderedCEs and deletedElements until buttons[4] runs updateData. The field orderedCEs is the
 * working copy, currentElement is the selection, and dirty marks unsaved editor state. The working
 * flag silences the list and document listeners while the code itself changes the list or the
 * text, so that only user edits mark the panel dirty.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.SPDialog;
import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.adminclient.utils.AdminUtils;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.DatabaseException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.NoRightException;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Listens to its own list selection and to both text documents, so user edits and selection
 * changes are routed into this panel's state.
 */
public class ExtendedParConfigPanel extends ParameterMaintenancePanel implements ListSelectionListener, DocumentListener
{
  private static final String CLASSNAME = "SimpleParConfigPanel";

  protected JButton buttons[];
  
  private JList lbxConfigs = null;
  private ExtendedTextArea txtDetails = null;
  private ExtendedTextField txtFilename = null;

  private CE currentElement = null;
  private boolean dirty = false;
  private JFileChooser chooser = null;
  /**
   * Holds elements waiting for a server-side 'D' call; updateData removes each entry once its
   * delete succeeds.
   */
  private Vector deletedElements = null;
  protected SB_Workspace ws = SB_Workspace.getCurrentWorkspace();
  private JPanel topPane = null;
  /**
   * Working copy of the displayed CE entries, kept sorted by refresh; new, copied and imported
   * items are added here before they exist on the server.
   */
  private Vector orderedCEs = null;
  /**
   * Ids of CRS elements reported by the server, used only by checkNewId to reject duplicate ids.
   */
  private Vector crsElementNames = null;
  private Vector hiddenElementNames = null;
  /**
   * True while the code itself rebuilds the list or sets editor text; the listeners return early
   * so these changes neither switch the selection nor set dirty.
   */
  private boolean working = false;

  private Admin_ServerInterface serverInterface = null;
  private ArrayList allAddressMaps = new ArrayList();
  private JButton btnHelp = null;
  private int maxIdSize = 0 ;
  
  public ExtendedParConfigPanel(ConfigurationWorkspace workspace, ParameterMaintenance maintenance)
  {
    super(workspace, maintenance);
    // Maximum length of a new identifier, read from a property with a default of 20; checkNewId
    // enforces it.
    maxIdSize = ((Integer)ws.ph.getPropertyDef( "ExtendedParConfigPanel.Configuration.Id.Size" , 
      5,
      null, 
      Integer.valueOf("20"))).intValue();    
    deletedElements = new Vector();
    orderedCEs = new Vector();
    crsElementNames = new Vector();
    hiddenElementNames = new Vector();
    serverInterface = new Admin_ServerInterface(maintenance.frame.getAdminWorkspace()); 
    // The button array must exist before getMainPanel, because that method adds buttons[0] to
    // buttons[5] to the layout.
    buttons = ParameterMaintenance.getButtons(this);
    buttons[0].setEnabled(true);
    buttons[2].setEnabled(true);

    setLayout(new BorderLayout());
    add(getMainPanel(), BorderLayout.CENTER);

    chooser = new JFileChooser();
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Accepts directories so the user can still move through folders; files pass only if the name
    // ends in ".ini", and the match is case-sensitive, so "A.INI" is hidden.
    chooser.addChoosableFileFilter(
        new FileFilter()
        {
          public boolean accept(File file)
          {
            if (file.isDirectory())
            {
              return true;
            }
            else
            {
              if (file.getName().endsWith(".ini"))
              {
                return true;
              }
              else
                return false;
            }
          }

          public String getDescription()
          {
            return "ini file";
          }
        });
    // Runs after getMainPanel because updateVisualComponents uses topPane, which is only assigned
    // there.
    updateVisualComponents();
  }

  protected JPanel getMainPanel()
  {
    JScrollPane scPane = new JScrollPane(getLbxConfigs());
    scPane.setBorder(new TitledBorder(new EtchedBorder(),
      getLbxConfigs().getName()));
    scPane.setPreferredSize(new Dimension(200, 10));

    topPane = new JPanel();
    topPane.add(new JLabel(getTxtFilename().getLabel()));
    topPane.add(getTxtFilename());

    JPanel details = new JPanel(new BorderLayout());
    details.setBorder(new TitledBorder(new EtchedBorder(),
      getTxtDetails().getLabel()));
    details.add(topPane, BorderLayout.NORTH);
    details.add(new JScrollPane(getTxtDetails()), BorderLayout.CENTER);

    JPanel pnl = new JPanel(new BorderLayout());
    JPanel pnl2 = new JPanel();
    pnl2.add(getCheckBoxCreateMap());
    JPanel pnl1 = new JPanel();
    pnl.setBorder(new EmptyBorder(4, 4, 4, 8));

    // Adds buttons[0] to buttons[5] in index order; actionPerformed tells them apart by this
    // index.
    for (int i = 0;i < 6;i++)
    {
      pnl1.add(buttons[i]);
    }

    pnl.add(pnl2, "Center");
    pnl.add(pnl1, "South");
    
    JPanel root = new JPanel(new BorderLayout());
    root.add(scPane, BorderLayout.WEST);
    root.add(details, BorderLayout.CENTER);
    root.add(pnl, BorderLayout.SOUTH);
    return root;
  }

  protected ExtendedTextField getTxtFilename()
  {
    if (txtFilename == null)
    {
      txtFilename = new ExtendedTextField(20);
      txtFilename.setLabel(ws.ph.getPropertyDef("Filename.Label", "SimpleParConfigPanel", "Reference Filename"));
      // Any change to the filename document goes through valueChanged(DocumentEvent), which sets
      // dirty unless working is true.
      txtFilename.getDocument().addDocumentListener(this);
    }
    return txtFilename;
  }

  protected ExtendedTextArea getTxtDetails()
  {
    if (txtDetails == null)
    {
      txtDetails = new ExtendedTextArea();
      txtDetails.setLabel(ws.ph.getPropertyDef("Details.Label", "SimpleParConfigPanel", "Details"));
      // Typing in the details area sets dirty; the text is copied into the selected element only
      // later, by updateCurrentItem.
      txtDetails.getDocument().addDocumentListener(this);
      txtDetails.setMargin(new Insets(3, 3, 3, 3));
    }
    return txtDetails;
  }

  protected JList getLbxConfigs()
  {
    if (lbxConfigs == null)
    {
      lbxConfigs = new JList(new DefaultListModel());
      lbxConfigs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      lbxConfigs.setName(ws.ph.getPropertyDef("Items.Label", "SimpleParConfigPanel", "Configuration Items"));
      lbxConfigs.addListSelectionListener(this);

      lbxConfigs.setCellRenderer(new DefaultListCellRenderer()
      {
        public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected,
          boolean cellHasFocus)
        {
          super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
          // CRS elements are shown in gray even when changed; otherwise unsaved elements are red
          // and the rest black.
          if (value != null && value instanceof CE)
          {
            if (((CE)value).isCRSElement())
              setForeground(Color.gray);
            else if (((CE)value).changed)
              setForeground(Color.red);
            else
              setForeground(Color.black);
          }
          return this;
        }
      });
    }
    return lbxConfigs;
  }

  /**
   * With reload false, returns a new Vector holding the current orderedCEs entries, so callers can
   * scan it without touching the working list. With reload true, rebuilds the entries from the
   * server: visible active elements, then CRS elements if CRS is visible, and it refills
   * crsElementNames. Hidden element ids are not shown, but they are kept so checkNewId can still
   * reject them.
   */
  private Vector getOrderedCEs(boolean reload)throws SP_Exception
  {
    Vector ces = new Vector();
    if (reload)
    {
      crsElementNames.clear();
      cws.resetActiveItems();
      Hashtable configElems = null;
      ConfigurationElement ce = null;
      try
      {
        configElems = cws.getActiveElements();
      }
      catch (SP_Exception se)
      {
        // A NoDataException only means there are no active elements, so it is turned into an empty
        // table instead of an error.
        if (se instanceof NoDataException)
          configElems = new Hashtable();
        else
          throw se;
      }

      for (Enumeration e = configElems.keys();e.hasMoreElements();)
      {
        ConfigurationElement elem = (ConfigurationElement)configElems.get(e.nextElement());
        CE cce = new CE(elem, false);
        // Elements for which pm.isElementVisible is false are left out of the list; their ids go
        // to hiddenElementNames.
        if (pm.isElementVisible(cce.getElement().id))
          ces.addElement(cce);
        else
        {
          hiddenElementNames.add(cce.getElement().id);
          Globals.getTraceLog().println(4,
            "ExtendedParConfigPanel.getOrderedCEs() - match in 'hidden elements list' - filtered out config element for display: ConfigElementID=" 
            + cce.getElement().id);
        }
      }
      if (pm.isCRSVisible())
      {
        try
        {
          configElems = cws.getActiveCRSElements();
          pm.setCRSLicence(true);
          for (Enumeration e = configElems.keys();
                e.hasMoreElements();)
          {
            ce = (ConfigurationElement)configElems.get(e.nextElement());
            ces.addElement(new CE(ce, true));
          }
        }
        catch (SP_Exception se)
        {
          // NoRightException and DatabaseException number 109 both set the CRS licence to false
          // and are not rethrown; NoDataException still counts as licensed. Any other exception
          // leaves the method.
          if (se instanceof NoRightException)
          {
            pm.setCRSLicence(false);
          }
          else if (se instanceof NoDataException)
          {
            pm.setCRSLicence(true);
          }
          else if (se instanceof DatabaseException)
          {
            DatabaseException dbe = (DatabaseException)se;
            if (dbe.getErrorNo() == 109)
            {
              pm.setCRSLicence(false);
            }
            else
            {
              throw dbe;
            }
          }
          else
          {
            throw se;
          }
        }
      }
      // get the CRS Names from the server
      try
      {
        crsElementNames.addAll(AdminUtils.getAllElementNames(serverInterface.getAllElementNames(
          4)));
      }
      catch (SP_Exception ex)
      {
        // Failure to load the CRS names is tolerated for NoData, NoRight and DatabaseException
        // 109, leaving crsElementNames empty; every other error propagates to refresh.
        if (ex instanceof DatabaseException)
        {
          DatabaseException dbe = (DatabaseException)ex;
          if (dbe.getErrorNo() != 109)
            throw dbe;
        }
        else if (ex instanceof NoDataException || ex instanceof NoRightException)
        {
          ;
        }
        else
          throw ex;
      }
    }
    else
    {
      for (int i = 0;i < orderedCEs.size();i++)
      {
        ces.add(orderedCEs.get(i));
      }
    }
    return ces;
  }

  public void refresh()
  {
    dirty = false;
    refresh(true);
  }

  /**
   * Rebuilds the list model from orderedCEs and selects the right row. Sorting uses CE.compareTo,
   * which compares the display strings: "abc" sorts before "abc1", and a changed "abc *" also
   * sorts before "abc1" because a space is lower than '1'.
   */
  public void refresh(boolean reload)
  {
    pm.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      orderedCEs = getOrderedCEs(reload);
      Collections.sort(orderedCEs);
      if (reload)
      {
        // A reload discards pending deletions; if the address maps cannot be fetched, an empty
        // list is used, so the delete button stays enabled and address map ids are not checked for
        // duplicates.
        deletedElements.clear();
        try
        {
          allAddressMaps = serverInterface.getAllAddressMaps();
        }
        catch (SP_Exception ex)
        {
          allAddressMaps = new ArrayList();
        }
        // After a reload the old currentElement points to an object that is no longer in the list,
        // so it is matched again by id.
        updateCurrentElement();
      }
      // Clearing and refilling the model fires selection events; working makes valueChanged ignore
      // them, so the current element is not reset halfway through.
      working = true;
      ((DefaultListModel)getLbxConfigs().getModel()).clear();
      for (Iterator it = orderedCEs.iterator();it.hasNext();)
        ((DefaultListModel)getLbxConfigs().getModel()).addElement(it.next());
      working = false;
      // The selection calls here run with working false, so the listener calls setCurrentElement
      // and the editor shows the chosen element. The first row is chosen when nothing was selected
      // before.
      if (currentElement != null)
        getLbxConfigs().setSelectedValue(currentElement, true);
      else if (((DefaultListModel)getLbxConfigs().getModel()).isEmpty())
        getLbxConfigs().clearSelection();
      else
        getLbxConfigs().setSelectedIndex(0);

      updateVisualComponents();
    }
    catch (SP_Exception ex)
    {
      // On any load error, save and reset are disabled. For errors other than NoDataException, the
      // edit buttons, the details area and the checkbox are disabled as well, leaving the panel
      // read-only.
      buttons[4].setEnabled(false);
      buttons[5].setEnabled(false);
      JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(),
        ex.getMessage(), pm.frame.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
      if (!(ex instanceof NoDataException))
      {
        buttons[1].setEnabled(false);
        buttons[2].setEnabled(false);
        buttons[0].setEnabled(false);
        buttons[3].setEnabled(false);
        buttons[5].setEnabled(false);
        getTxtDetails().setEnabled(false);
        getCheckBoxCreateMap().setEnabled(false);
      }
    }
    finally
    {
      pm.frame.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Replaces currentElement with the CE in orderedCEs that has the same id, ignoring case, or with
   * null if that id is gone.
   */
  private void updateCurrentElement()
  {
    CE currElem = null;
    if (currentElement != null)
    {
      CE ce = null;
      for (int i = 0;i < orderedCEs.size();i++)
      {
        ce = (CE)orderedCEs.get(i);
        if (ce.element.id.equalsIgnoreCase(currentElement.element.id))
        {
          currElem = ce;
          break;
        }
      }
      currentElement = currElem;
    }
  }

  /**
   * Shared by all three DocumentListener callbacks; it sets dirty only for user edits and then
   * enables or disables save and reset through updateVisualComponents.
   */
  private void valueChanged(DocumentEvent e)
  {
    if (working)
      return;
    dirty = true;
    updateVisualComponents();
  }

  public void changedUpdate(DocumentEvent e)
  {
    valueChanged(e);
  }

  public void insertUpdate(DocumentEvent e)
  {
    valueChanged(e);
  }

  public void removeUpdate(DocumentEvent e)
  {
    valueChanged(e);
  }

  /**
   * Dispatches by source: buttons[4] saves, [2] imports, [5] reloads, [0] creates, [1] copies, [3]
   * deletes, and the checkbox only refreshes the button state. Focus goes back to the details area
   * except after the checkbox.
   */
  public void actionPerformed(ActionEvent e)
  {
    boolean resetFocus = true;
    if (e.getSource() == buttons[4])
    {
      updateData();
    }
    else if (e.getSource() == buttons[2])
    {
      importItem();
    }
    else if (e.getSource() == buttons[5])
    {
      if (pm.isSaved())
      {
        // Reload discards every local change: pending deletions, the dirty flag and the changed
        // flags, since refresh(true) builds new CE objects.
        cws.resetActiveItems();
        deletedElements.clear();
        dirty = false;
        refresh(true);
      }
    }
    else if (e.getSource() == buttons[0])
    {
      createNewItem(false);
    }
    else if (e.getSource() == buttons[1])
    {
      createNewItem(true);
    }
    else if (e.getSource() == buttons[3])
    {
      if (JOptionPane.showConfirmDialog(Admin_MainWindow.getACInstance(),
        MessageFormat.format(ws.ph.getProperty(
        "ExtendedParConfigPanel.Message.Item.Delete", null),
        new String[]
          {
          getCurrentElement().element.id
          }),
        pm.frame.checkProductName("SignPlus"),
        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) ==
        JOptionPane.YES_OPTION)
      {
        if (getCurrentElement().element.oid[0] == (byte)0)
        {
          // only elements with oid[0] == 0 are remembered for deletion
          deletedElements.addElement(getCurrentElement().element);
        }
        // The element leaves the list at once, and the delete reaches the server only on the next
        // save. Clearing the selection first means setCurrentElement(null) empties the editor
        // before the list is rebuilt.
        orderedCEs.remove(getCurrentElement());
        setCurrentElement(null);
        refresh(false);
        dirty = true;
      }
    }
    else if (e.getSource() == getCheckBoxCreateMap())
    {
      updateVisualComponents();
      resetFocus = false;
    }
    if (resetFocus)
      getTxtDetails().requestFocus();
    updateVisualComponents();
  }

  /**
   * Saves in two phases, and each stops at the first failure. First the pending deletions are
   * sent, removing each one that succeeds. Then each changed element is sent as a modify ('M') or
   * a create ('C'). Entries that succeeded keep their cleared state, so a later save retries only
   * what is left.
   */
  protected void updateData()
  {
    boolean ok = true;
    // Copies the editor text into the current element first, so an edit the user has not yet moved
    // away from is saved too.
    updateCurrentItem();

    for (Iterator it = deletedElements.iterator();ok && it.hasNext();)
    {
      ConfigurationElement ce = (ConfigurationElement)it.next();
      if (ce != null)
        ok = cws.changeConfigurationData('D', ce);
      if (ok)
        it.remove();
    }


    if (ok)
    {
      // now proceed with all new / changed elements
      for (int i = 0;ok && i < orderedCEs.size();i++)
      {
        CE ce = (CE)orderedCEs.get(i);
        if (ce.changed)
        {
          ConfigurationElement elem = ce.element;
          if (elem != null && elem.oid[0] == (byte)0)
          {
            // elements with oid[0] == 0 are modified
            ok = cws.changeConfigurationData('M', elem);
          }
          else
          {
            // all others are created, optionally together with an address map
            if (getCheckBoxCreateMap().isSelected())
            {
              ok = cws.changeConfigurationData('C', elem);
              if (ok)
              {
                AddressMapItem ami = new AddressMapItem();
                ami.id = getUniqueAddressMapID(elem.id);
                ami.privateElement = elem.id;
                ami.commonElement = "";
                ami.file = elem.id + ".ini";
                ami.component = "*";
                ami.instance = "*";
                ami.machine = "*";
                ok = cws.changeConfigurationData('C', ami);
                if (ok)
                  allAddressMaps.add(ami);
              }
            }
            else
            {
              ok = cws.changeConfigurationData('C', elem);
            }
          }
          if (ok)
            ce.changed = false;
        }
      }
      if (ok)
      {
        dirty = false;
        refresh(false);
      }
    }
    // On failure the list is redrawn to show which items are still marked changed, and checkError
    // handles the error report.
    if (!ok)
    {
      refresh(false);
      checkError();
    }

  }

  /**
   * Asks for an id until checkNewId accepts it or the user cancels, in which case the id is null
   * and nothing is created. A copy starts from the current id plus the copy extension, for example
   * "base-Copy", and takes over the editor text, including edits not yet saved.
   */
  private void createNewItem(boolean copy)
  {
    String id = "";
    if (copy && getCurrentElement() != null)
    {
      id = getCurrentElement().element.id + 
            ws.ph.getPropertyDef( "CopyExtension",
                                  "SimpleParConfigPanel", "-Copy");
    }
    boolean ok;
    ok = false;
    while (!ok)
    {
      try
      {
        id = MsgBox.showInputDialog(ws.ph.getPropertyDef(
          "Message.InsertNewId",
          "SimpleParConfigPanel",
          "Please insert new configuration identifier!"), id);
        if (id != null)
          checkNewId(id);
        ok = true;
      }
      catch (SP_Exception se)
      {
        MsgBox.showMessageDialog(null,se.getMessage(), se.getType());
      }
    }
    if (id != null)
    {
      ConfigurationElement elem = new ConfigurationElement((byte)0);
      elem.id = id;
      elem.description = "";
      elem.value = "";
      // A new element gets the next counter value, stored in two bytes: oid[1] is the high byte
      // and oid[2] the low byte, so max 300 gives oid[1]=1 and oid[2]=44.
      cws.max++;
      // TODO shift 3 bytes
      elem.oid[1] = (byte) ((cws.max >> 8) & 0xff);
      elem.oid[2] = (byte) ((cws.max) & 0xff);
      if (copy && currentElement != null)
        elem.value = getTxtDetails().getText();
      CE ce = new CE(elem, false);
      ce.changed = true;
      orderedCEs.add(ce);
      // setCurrentElement first saves the editor text into the previously selected element and
      // then shows the new item; refresh(false) then sorts and selects it.
      setCurrentElement(ce);
      refresh(false);
      dirty = true;
    }
  }

  private File selectFile()
  {
    int ok = chooser.showDialog(SPDialog.getFrame(this),
      ws.ph.getPropertyDef("ImportLabel",
      "SimpleParConfigPanel",
      "Import ini file"));
    if (ok == JFileChooser.APPROVE_OPTION)
    {
      return chooser.getSelectedFile();
    }
    else
      return null;
  }

  /**
   * File names longer than 40 characters are rejected with a message. Otherwise the proposed id is
   * the name up to the first dot, so "site.prod.ini" proposes "site", and the file content becomes
   * the new element's value.
   */
  private void importItem()
  {
    File file;
    file = selectFile();
    if (file == null || file.getName().length() > 40)
    {
      if (file != null)
      {
        MsgBox.showMessageDialog(this,
          MessageFormat.format(ws.ph.getProperty(
          "Import.Filename.TooLong.Message",
          ""), new Integer[]
            {
            Integer.valueOf(40)
            }),
          pm.frame.checkProductName("SignPlus"),
          JOptionPane.ERROR_MESSAGE);
      }
    }
    else
    {
      String content = getContent(file);
      String id = file.getName();
      int idx = id.indexOf('.');
      if (idx >= 0)
        id = id.substring(0, idx);
      boolean ok = false;
      while (!ok)
      {
        try
        {
          id = MsgBox.showInputDialog(ws.ph.getPropertyDef(
            "Message.ConfirmNewId",
            "SimpleParConfigPanel",
            "Please confirm new configuration identifier!"), id);
          if (id != null)
            checkNewId(id);
          ok = true;
        }
        catch (SP_Exception se)
        {
          MsgBox.showMessageDialog(null, se.getMessage(), se.getType());
        }
      }
      if (id != null)
      {
        ConfigurationElement elem = new ConfigurationElement((byte)0);
        elem.id = id;
        elem.description = "";
        elem.value = "";
        cws.max++;
        // TODO shift 3 bytes
        elem.oid[1] = (byte) ((cws.max >> 8) & 0xff);
        elem.oid[2] = (byte) ((cws.max) & 0xff);
        elem.value = content;
        CE ce = new CE(elem, false);
        ce.changed = true;
        orderedCEs.add(ce);
        setCurrentElement(ce);
        dirty = true;
        refresh(false);
      }
    }
  }

  /**
   * Returns "" for a missing, unreadable or non-regular file and on any read error, which is also
   * logged and shown. Bytes are read one at a time and every '\r' is dropped, so "a\r\nb" becomes
   * "a\nb". The bytes are decoded with the platform default charset.
   */
  private String getContent(File file)
  {
    String content = "";
    if (file == null || !file.exists() || !file.canRead() ||
      !file.isFile())
    {
      return content;
    }
    cws.log.println(4, CLASSNAME +
      ".importFile: chosen file " + file);
    try
    {
      FileInputStream fis = new FileInputStream(file);
      byte[] cont = new byte[fis.available()];
      byte b;
      int idx = 0;
      // carriage returns are dropped
      for (int i = 0;i < cont.length;i++)
      {
        b = (byte)fis.read();
        if (b != (byte)'\r')
          cont[idx++] = b;
      }
      if (idx > 0)
        content = new String(cont, 0, idx);
      fis.close();
    }
    catch (Throwable t)
    {
      cws.log.printStackTrace(1, t);
      MsgBox.showMessageDialog(this,
        CLASSNAME + ".importFile: " + t, JOptionPane.ERROR_MESSAGE);
      content = "";
    }
    return content;
  }

  
  /**
   * An id must have 1 to maxIdSize characters, all printable ASCII from 32 to 126. It must also
   * not match, ignoring case, any listed element, CRS name, hidden element or address map id. For
   * example, "Foo" is rejected when "FOO" exists.
   */
  private void checkNewId(String id) throws SP_Exception
  {
    if (id == null || id.length() == 0 || id.length() > maxIdSize )
    {
      throw new SP_Exception (2,
                              "SP_Exception.ParIdInvalid", 0, new Object[]{String.valueOf(maxIdSize)});
    }
    char c;
    for (int i = 0;i < id.length();i++)
    {
      c = id.charAt(i);
      if (c < 32 || c >= 127)
      {
        throw new SP_Exception (2,
                                "SP_Exception.ParIdInvalid", 0, new Object[]{String.valueOf(maxIdSize)});
      }
    }

    Vector items = getOrderedCEs(false);
    for(int i = 0; i < items.size();i++)
    {
      if (((CE)items.get(i)).element.id.equalsIgnoreCase(id))
      {
        throw new SP_Exception(2,"SP_Exception.ParIdExists");
      }
    }
    
    for(int i = 0; i < crsElementNames.size();i++)
    {
      if (((String)crsElementNames.get(i)).equalsIgnoreCase(id))
      {
        throw new SP_Exception(2,"SP_Exception.ParIdExists");
      }
    }
    
    for(int i = 0;i < hiddenElementNames.size();i++)
    {
      if (((String)hiddenElementNames.get(i)).equalsIgnoreCase(id))
      {
        throw new SP_Exception(2,"SP_Exception.ParIdExists");
      }
    }
    
    for(int i = 0;i < allAddressMaps.size();i++)
    {
      if (((AddressMapItem)allAddressMaps.get(i)).id.equalsIgnoreCase(id))
      {
        throw new SP_Exception(2,"SP_Exception.ParIdExists");
      }
    }
  }

  /**
   * Counts changed elements plus pending deletions; two edited items and one deleted item give 3.
   */
  public int getUnsavedChanges()
  {
    int counter = 0;
    for (int i = 0;i < orderedCEs.size();i++)
      if (((CE)orderedCEs.get(i)).changed)
        counter++;
    return counter + deletedElements.size();
  }

  /**
   * Moves the selection into currentElement and then disables the details area for CRS elements
   * when CRS is not editable, or for other elements that pm.isElementEditable rejects.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if (working)
      return;
    if (e.getSource().equals(getLbxConfigs()))
    {
      if (getLbxConfigs().getSelectedValue() == null)
        setCurrentElement(null);
      else
        setCurrentElement((CE)getLbxConfigs().getSelectedValue());
    }

    getTxtDetails().setEnabled(true);
    if (currentElement != null)
    {
      if (currentElement.isCRSElement && !pm.isCRSEditable())
        getTxtDetails().setEnabled(false);
      // test whether it is a elements which will be selectable now 
      // or nonselectable (system) elements
      else if (!currentElement.isCRSElement && 
               !pm.isElementEditable(currentElement.getElement().id))
        getTxtDetails().setEnabled(false);
    }
  }

  public CE getCurrentElement()
  {
    return currentElement;
  }

  public ArrayList getCurrentlyDisplayedElements()
  {
    return new ArrayList(orderedCEs);
  }
   
  /**
   * working stays true for the whole method, so the setText calls below do not set dirty.
   * updateCurrentItem must run before currentElement is replaced, so the previous element keeps
   * the user's edits.
   */
  private void setCurrentElement(CE elem)
  {
    working = true;
    updateCurrentItem();

    currentElement = elem;
    if (currentElement != null)
    {
      getTxtDetails().setText(elem.element.value);
      getTxtDetails().setCaretPosition(0);
      // The copy button is enabled only when the element's kind, CRS or not, is editable by the
      // same rules that control the details area.
      boolean enabled = ((currentElement.isCRSElement() && pm.isCRSEditable()) ||
                          (!currentElement.isCRSElement() && 
                            pm.isElementEditable(currentElement.getElement().id)));
      buttons[1].setEnabled(enabled);
      
      processRemoveButton();     
      // signal that a ConfigElement is beeing displayed/selected
      EventHandler.getInstance().changeState( 
        EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue(), true, true );
    }
    else
    {
      getTxtFilename().setText(null);
      getTxtDetails().setText(null);
      buttons[4].setEnabled(false);
      buttons[1].setEnabled(false);
      buttons[3].setEnabled(false);
      // there is no ConfigElement selected
      EventHandler.getInstance().changeState( 
        EAdmin_EventId.PARAM_CONFIG_SELECTED.intValue(), false, true );
    }
    // signal that at least one ConfigElement is selectable
    if ( orderedCEs != null && orderedCEs.size() > 0 )
    {
      EventHandler.getInstance().changeState( 
        EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue(), true, true );
    }
    else
    {
      EventHandler.getInstance().changeState( 
        EAdmin_EventId.PARAM_CONFIG_AVAILABLE.intValue(), false, true );
    }
      
    working = false;    
  }
   
  /**
   * Disables delete while any address map names the current element as its common or private
   * element, ignoring case; with no selection, delete is enabled.
   */
  private void processRemoveButton()
  {
    boolean enabled = true;
    if (currentElement != null)
    {
      AddressMapItem ami = null;
      for (int i = 0; i < allAddressMaps.size(); i++)
      {
        ami = (AddressMapItem)(allAddressMaps.get(i));
        if (ami.commonElement.equalsIgnoreCase(currentElement.element.id) || 
            ami.privateElement.equalsIgnoreCase(currentElement.element.id))
        {
          enabled = false;
          break;
        }
      }    
    }
    // reference counts in address maps
    buttons[3].setEnabled(enabled);
  }

  /**
   * List entry that wraps a ConfigurationElement with a CRS flag and a local changed flag. Its
   * display string is the id, plus " *" when changed, and ordering compares those strings.
   */
  class CE implements Comparable
  {
    private boolean isCRSElement = false;
    private boolean changed = false;

    private ConfigurationElement element = null;

    ConfigurationElement getElement()
    {
      return element;
    }

    CE(ConfigurationElement elem, boolean isCRSElement)
    {
      this.element = elem;
      this.isCRSElement = isCRSElement;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      if (element != null)
      {
        sb.append(element.id);
        if (changed)
          sb.append(" *");
      }
      return sb.toString();
    }

    public int compareTo(Object obj)
    {
      return toString().compareTo(((CE)obj).toString());
    }

    public boolean isCRSElement()
    {
      return isCRSElement;
    }
  }

  /**
   * Writes the editor text into the current element and marks it changed, but only when dirty and
   * the text really differs from the stored value, so moving between rows without editing does not
   * mark anything changed.
   */
  protected void updateCurrentItem()
  {
    if (currentElement != null && dirty)
    {
      if (! Globals.isEqual(getTxtDetails().getText(), 
                     currentElement.element.value))
      {
        currentElement.element.value = getTxtDetails().getText();
        currentElement.changed = true;
      }
    }
  }

  /**
   * Created lazily and selected by default, so new elements get address maps unless the user
   * clears the box; its clicks go to actionPerformed.
   */
  public JCheckBox getCheckBoxCreateMap()
  {
    if (checkBoxCreateMap == null)
    {
      checkBoxCreateMap = new JCheckBox(ws.ph.getProperty(
        "ExtendedParConfigPanel.CreateMap.Label", null));
      checkBoxCreateMap.addActionListener(this);
      checkBoxCreateMap.setSelected(true);
    }
    return checkBoxCreateMap;
  }
  private JCheckBox checkBoxCreateMap = null;

  /**
   * The filename row is always hidden; save (buttons[4]) and reset (buttons[5]) are enabled
   * exactly when dirty is true.
   */
  private void updateVisualComponents()
  {
    topPane.setVisible(false);
    
    if (getCheckBoxCreateMap().isSelected())
    {
    }
    if (dirty)
    {
      buttons[4].setEnabled(true);
      buttons[5].setEnabled(true);
    }
    else
    {
      buttons[4].setEnabled(false);
      buttons[5].setEnabled(false);
    }
  }

  /**
   * Appends 1, 2, 3 and so on to the base name until no address map id matches, ignoring case:
   * with "abc" and "ABC1" taken, "abc2" is returned.
   */
  private String getUniqueAddressMapID(String baseName)
  {
    int counter = 0;
    String id = baseName;
    boolean doContinue;
    doContinue = doesAddressMapIDExist(allAddressMaps, id);
    while(doContinue)
    {
      counter =  counter + 1;
      id = baseName + String.valueOf(counter);
      doContinue = doesAddressMapIDExist(allAddressMaps, id);
    }
    return id;
  }
  
  private boolean doesAddressMapIDExist(ArrayList list, String id)
  {
    boolean ret = false;
    for (int i = 0; i < list.size(); i++)
    {
      if (((AddressMapItem)list.get(i)).id.equalsIgnoreCase(id))
      {
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * Created once, with the help topic registered when the button is first built.
   */
  protected JButton getBtnHelp()
  {
    if (btnHelp == null)
    {
      btnHelp = ButtonFactory.getButton("Help");
      SP_Help.registerHelp(getHelpTopic(), btnHelp);
    }
    return btnHelp;
  }
  
  protected String getHelpTopic()
  {
    return ws.ph.getProperty("HelpTopic", "SimpleParConfigPanel",
      "SignBase");
  }
}
