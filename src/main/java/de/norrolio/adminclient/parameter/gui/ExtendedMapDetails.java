/*
 * Abstract Swing panel for editing one mapping entry: an id, a file name, server, type and
 * instance, and a common and a private element chosen from combo boxes, each element with a button
 * that opens a viewer. Getters create the components lazily, taking labels, icons and sizes from
 * the property handler; subclasses supply the combo boxes, the layout, the visual refresh and the
 * action handling. The panel listens to its own text documents. An edit sets the dirty flag and,
 * until the user has typed in the file field, rewrites the file name as the id plus ".ini". While
 * the owner's working flag is set, edits made from code are ignored.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedEditableComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;
import de.norrolio.signplus.client.utils.jext.LimitedTextDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public abstract class ExtendedMapDetails extends JPanel implements
    DocumentListener, ActionListener {
  protected ElementViewer privateElementViewer = null;

  protected ElementViewer commonElementViewer = null;

  protected ExtendedMappingPanel owner = null;

  protected PropertyHandler ph = null;

  protected JLabel lblId = null;

  protected JLabel lblFile = null;

  protected JLabel lblServer = null;

  protected JLabel lblType = null;

  protected JLabel lblInstance = null;

  protected JLabel lblCommon = null;

  protected JLabel lblPrivate = null;

  protected ExtendedTextField txtId = null;

  protected ExtendedTextField txtFile = null;

  protected ExtendedEditableComboBox cbServer = null;

  protected ExtendedEditableComboBox cbType = null;

  protected ExtendedEditableComboBox cbInstance = null;

  protected ExtendedComboBox cbCommon = null;

  protected ExtendedComboBox cbPrivate = null;

  protected JButton btnViewCommon = null;

  protected JButton btnViewPrivate = null;

  /**
   * Set by any document change made while the owner is not working; only setDirty or subclass code
   * clears it.
   */
  protected boolean dirty = false;

  /**
   * Once true, the file name is no longer derived from the id; only subclass code resets it.
   */
  protected boolean fileProcessed = false;

  protected ExtendedMappingPanel.ExtendedAddressMapItem model = null;

  /**
   * Editor document that drops a whole insert when it would make the text longer than maxLength;
   * it never cuts the insert short.
   */
  protected class MapDetailsDocument extends LimitedTextDocument {
    int maxLength = 0;

    public MapDetailsDocument(int maxLength) {
      this.maxLength = maxLength;
    }

    public void insertString(int offset, String str, AttributeSet attr)
        throws BadLocationException {
      // Measures the full current text plus the insert, whatever the offset. Example: with
      // maxLength 5 and text "abc", inserting "de" gives length 5 and is kept, while inserting
      // "def" gives length 6 and nothing is inserted.
      if ((this.getText(0, getLength()) + str).length() <= maxLength) {
        super.insertString(offset, str, attr);
      }
    }

  } // MapDetailsDocument

  /**
   * The owner's workspace must already carry its property handler. Both viewers are created here,
   * so after construction they are non-null unless a subclass replaces them.
   */
  public ExtendedMapDetails(ExtendedMappingPanel owner) {
    this.owner = owner;
    ph = owner.workspace.ph;
    privateElementViewer = new ElementViewer(this, ph);
    commonElementViewer = new ElementViewer(this, ph);
  }

  /**
   * Switches each editing component and view button on its own; the subclass getters must not
   * return null.
   */
  public void setEnabled(boolean newState) {
      getTxtId().setEnabled(newState);
      getCbServer().setEnabled(newState);
      getCbType().setEnabled(newState);
      getTxtFile().setEnabled(newState);
      getCbInstance().setEnabled(newState);
      getCbCommon().setEnabled(newState);
      getCbPrivate().setEnabled(newState);
      getBtnViewCommon().setEnabled(newState);
      getBtnViewPrivate().setEnabled(newState);
  } // setEnabled

  public JButton getBtnViewCommon() {
    if (btnViewCommon == null) {
        // The property lookup must yield an ImageIcon, otherwise the cast throws.
        btnViewCommon = new JButton(
            (ImageIcon) ph.getProperty("ExtendedMappingPanel.BtnViewCommon.Icon", 11, null));

    }
    return btnViewCommon;
  }

  public JButton getBtnViewPrivate() {
    if (btnViewPrivate == null) {
        btnViewPrivate = new JButton(
             (ImageIcon) ph.getProperty("ExtendedMappingPanel.BtnViewPrivate.Icon", 11, null));

    }
    return btnViewPrivate;
  }

  public abstract ExtendedComboBox getCbCommon();

  public abstract ExtendedComboBox getCbInstance();

  public abstract ExtendedComboBox getCbPrivate();

  public abstract ExtendedComboBox getCbServer();

  public abstract ExtendedComboBox getCbType();

  public ExtendedTextField getTxtId() {
    if (txtId == null) {
        // Size and minimum size come from properties, and the casts need Integer values. The id is
        // the only mandatory text field, and spIsValid relies on that.
        txtId = new ExtendedTextField(
            ((Integer) ph.getProperty("ExtendedMappingPanel.Id.Size", 5, null)).intValue(),
            ((Integer) ph.getProperty("ExtendedMappingPanel.Id.MinSize", 5, null)).intValue(), true);
        txtId.setMandatory(true);
        txtId.setAsciiOnly(true);
    }
    return txtId;
  }

  public ExtendedTextField getTxtFile() {
    if (txtFile == null) {
        txtFile = new ExtendedTextField(
            ((Integer) ph.getProperty("ExtendedMappingPanel.File.Size", 5, null)).intValue(),
            ((Integer) ph.getProperty("ExtendedMappingPanel.File.MinSize", 5, null)).intValue(), true);
        // The file field is ASCII-only but not mandatory, so it plays no part in spIsValid.
        txtFile.setAsciiOnly(true);
    }
    return txtFile;
  }

  protected abstract void initializeLayout();

  public JLabel getLblId() {
    if (lblId == null) {
        lblId = new JLabel(ph.getProperty("ExtendedMappingPanel.Id.Label", null));
    }
    return lblId;
  }

  public JLabel getLblServer() {
    if (lblServer == null) {
        lblServer = new JLabel(ph.getProperty("ExtendedMappingPanel.Server.Label", null));
    }
    return lblServer;
  }

  public JLabel getLblType() {
    if (lblType == null) {
        lblType = new JLabel(ph.getProperty("ExtendedMappingPanel.Type.Label", null));
    }
    return lblType;
  }

  public JLabel getLblFile() {
    if (lblFile == null) {
        lblFile = new JLabel(ph.getProperty("ExtendedMappingPanel.File.Label", null));
    }
    return lblFile;
  }

  public JLabel getLblInstance() {
    if (lblInstance == null) {
        lblInstance = new JLabel(ph.getProperty("ExtendedMappingPanel.Instance.Label", null));
    }
    return lblInstance;
  }

  public JLabel getLblCommon() {
    if (lblCommon == null) {
        lblCommon = new JLabel(ph.getProperty("ExtendedMappingPanel.Common.Label", null));
    }
    return lblCommon;
  }

  public JLabel getLblPrivate() {
    if (lblPrivate == null) {
        lblPrivate = new JLabel(ph.getProperty("ExtendedMappingPanel.Private.Label", null));
    }
    return lblPrivate;
  }

  public abstract void updateVisualComponents();

  /**
   * Does not set the owner's working flag itself. Unless the caller has set it, these resets reach
   * valueChanged and mark the panel dirty.
   */
  public void clearData() {
      getTxtId().setText("");
      getTxtFile().setText("");
      getCbServer().setSelectedItem("");
      getCbType().setSelectedItem("");
      getCbInstance().setSelectedItem("");
      getCbCommon().setSelectedItem("");
      getCbPrivate().setSelectedItem("");
      disposeViewer();
  } // clearData

  /**
   * Valid only when the id is valid and non-empty, server, type and instance pass their own
   * checks, and at least one element is selected with a non-empty value. Example: private "" with
   * common "X" still counts as having an element.
   */
  public boolean spIsValid() {
    boolean hasElement = false;
    if ((getCbPrivate().getSelectedItem() != null)
        && (!getCbPrivate().getSelectedItem().equals("")))
      hasElement = true;
    else if ((getCbCommon().getSelectedItem() != null)
        && (!getCbCommon().getSelectedItem().equals("")))
      hasElement = true;

      return getTxtId().isValidNotEmpty()
          && getCbServer().spIsValid()
          && getCbType().spIsValid()
          && getCbInstance().spIsValid()
          && hasElement;
  } // spIsValid


  public abstract void actionPerformed(ActionEvent ae);

  public void disposeViewer() {
    if (commonElementViewer != null)
      commonElementViewer.dispose();
    if (privateElementViewer != null)
      privateElementViewer.dispose();
  } // disposeViewer

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Shared handler for every document event from the id, the file and any other document that
   * subclasses register.
   */
  private void valueChanged(DocumentEvent e) {
    if (!owner.working) {
      // A change to the file document while not working means the user typed there, and from then
      // on auto-naming stops.
      if (e.getDocument().equals(this.getTxtFile().getDocument()))
        fileProcessed = true;

      // wenn der Benutzer irgendwie im Dateinamen herumwirbelt,
      // bleibt es von unserer Seite aus dabei
      if (!fileProcessed) {
        // Working is set around the programmatic setText so that the file document's own events
        // return early and do not set fileProcessed. Example: typing an id of "abc" makes the file
        // "abc.ini", and each further id keystroke rewrites it.
        owner.working = true;
        this.getTxtFile().setText(getTxtId().getText() + ".ini");
        owner.working = false;
      }

      // The panel is marked dirty before the subclass refresh, so the refresh sees the new state.
      dirty = true;
      updateVisualComponents();
    } // if
  }

  /**
   * Attribute, insert and remove changes are all treated as a value change.
   */
  public void changedUpdate(DocumentEvent e) {
    valueChanged(e);
  }

  public void insertUpdate(DocumentEvent e) {
    valueChanged(e);
  }

  public void removeUpdate(DocumentEvent e) {
    valueChanged(e);
  }

  /**
   * Each call adds another registration, so this runs once per panel. Subclasses that override it
   * call it to get these base registrations.
   */
  protected void addListeners() {
    this.getTxtId().getDocument().addDocumentListener(this);
    this.getCbServer().addActionListener(this);
    this.getCbType().addActionListener(this);
    this.getTxtFile().getDocument().addDocumentListener(this);
    this.getCbInstance().addActionListener(this);
    this.getCbCommon().addActionListener(this);
    this.getBtnViewCommon().addActionListener(this);
    this.getCbPrivate().addActionListener(this);
    this.getBtnViewPrivate().addActionListener(this);
  } // addListeners

} // ExtendedMapDetails
