package de.norrolio.signplus.client.applicationModel.dialogs;

import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.MsgBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of the modal edit dialogs. A subclass supplies title, content ({@link #getMainPane()}, with
 * the OK, Cancel and Help buttons placed where it likes), the data ({@link #setData()}) and the
 * write-back ({@link #updateModel()}); {@link #initialize()} builds the dialog, the caller then
 * shows it.
 * <p>
 * OK writes the data back and closes the dialog when {@link #updateModel()} accepts. Cancel (and
 * closing the window) asks {@code SBAM_Dialog.Message.ConfirmCancel} first when the dialog is in
 * edit mode and dirty, and then discards the changes. Help and F1 show {@link #getHelpTopic()}.
 * The subclass sets {@link #dirty} on every change and enables OK in
 * {@link #updateVisualComponents()}, which runs again each time the dialog is shown.
 */
public abstract class SBAM_Dialog extends JDialog implements ActionListener {

    /** the frame the dialog belongs to */
    protected Component owner;
    /** the workspace of the client */
    protected SB_Workspace ownerWorkspace;
    /** the content of the dialog, made by {@link #getMainPane()} */
    protected JPanel mainPane = null;
    /** the undoable edit of the dialog's changes, or null */
    protected CompoundStateEdit edit = null;
    /** whether data was changed since the dialog was filled */
    protected boolean dirty = false;
    /** whether the data may be changed */
    protected boolean editMode = true;
    /** whether the dialog serves as a search form */
    protected boolean searchMode = false;
    /** the smallest initial size, or null */
    protected Dimension minimumSize = null;

    /**
     * Made on first use by the getters; a subclass places the buttons in its main pane through
     * those getters.
     */
    protected JButton btnHelp = null;
    private JButton btnOk = null;
    private JButton btnCancel = null;

    /**
     * The dialog is modal and keeps the workspace that is current when it is constructed.
     */
    public SBAM_Dialog(JFrame owner) {
        super(owner, true);
        this.owner = owner;
        this.ownerWorkspace = SB_Workspace.getCurrentWorkspace();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The close box asks the same question as Cancel. The window stays open only
                // because initialize() sets DO_NOTHING_ON_CLOSE.
                if (cancel()) {
                    close();
                }
            }

            // a dialog disposed in any other way stops listening too
            public void windowClosed(WindowEvent e) {
                removeListeners();
            }
        });
    }

    /** The title of the dialog. */
    protected abstract String getDisplayTitle();

    /** The undoable edit that collects the dialog's changes, or null. */
    protected abstract CompoundStateEdit getEdit();

    /** The content of the dialog, including its buttons. */
    protected abstract JPanel getMainPane();

    /** Fills the components from the model. */
    protected abstract void setData();

    /**
     * Writes the components back to the model.
     * @return false to keep the dialog open
     */
    protected abstract boolean updateModel();

    /**
     * Builds the dialog: title, content, listeners, data, size, location, help and focus. The
     * listeners are added before the data is set.
     */
    protected void initialize() {
        setTitle(getDisplayTitle());
        setContentPane(getMainPane());
        addListeners();
        // Without this the window would close before cancel() could keep it open.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        edit = getEdit();
        setData();
        updateVisualComponents();
        // getInitSize() starts from the current size, so the dialog must be packed first.
        pack();
        // the initial size never cuts the packed content
        Dimension init = getInitSize();
        setSize(Math.max(init.width, getWidth()), Math.max(init.height, getHeight()));
        // getInitLocation() centres by the current size, so the size has to be final before this.
        setLocation(getInitLocation());
        // Enter triggers OK only when the subclass has actually put OK into the content.
        if (SwingUtilities.isDescendingFrom(getbtnOk(), getRootPane())) {
            getRootPane().setDefaultButton(getbtnOk());
        }
        String topic = getHelpTopic();
        if (topic != null) {
            SP_Help.registerHelp(topic, getRootPane());
            SP_Help.registerHelp(topic, getbtnHelp());
        }
        JComponent focus = getInitFocusComponent();
        if (focus != null) {
            focus.requestFocusInWindow();
        }
    }

    /** Brings the buttons up to date before the dialog is shown. */
    public void setVisible(boolean visible) {
        // OK's enabled state is worked out again from editMode and dirty on every showing.
        if (visible) {
            updateDisplay();
        }
        super.setVisible(visible);
    }

    /** Listens to the OK and Cancel buttons. */
    protected void addListeners() {
        // The getters create the buttons if the subclass has not asked for them yet.
        getbtnOk().addActionListener(this);
        getbtnCancel().addActionListener(this);
    }

    /**
     * Runs from close() and again from windowClosed; removing a listener that is no longer
     * registered does nothing in Swing.
     */
    protected void removeListeners() {
        getbtnOk().removeActionListener(this);
        getbtnCancel().removeActionListener(this);
    }

    /** OK: writes back and closes; Cancel: closes after {@link #cancel()} agrees. */
    public void actionPerformed(ActionEvent e) {
        // The fields can be compared here because addListeners() made both buttons through their
        // getters.
        if (e.getSource() == btnOk) {
            // When updateModel() refuses, the dialog stays open and the edit stays open too.
            if (updateModel()) {
                if (edit != null) {
                    edit.end();
                }
                close();
            }
        }
        else if (e.getSource() == btnCancel) {
            if (cancel()) {
                close();
            }
        }
    }

    /**
     * Asks before dirty changes are discarded and undoes the edit.
     * @return true when the dialog may close
     */
    protected boolean cancel() {
        // A view-only or unchanged dialog closes at once without asking.
        if (editMode && dirty) {
            String question = ownerWorkspace.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase");
            if (MsgBox.showConfirmDialog(this, question, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return false;
            }
            if (edit != null) {
                edit.end();
                // This returns the model to its state before the dialog's changes.
                edit.undo();
            }
            // A further cancel now closes without asking again.
            dirty = false;
        }
        return true;
    }

    private void close() {
        removeListeners();
        dispose();
    }

    /** Enables OK while the dialog may be edited and holds changes. */
    protected void updateVisualComponents() {
        // In view mode OK is never enabled, whatever dirty says.
        getbtnOk().setEnabled(editMode && dirty);
    }

    public void updateDisplay() {
        updateDisplay(false);
    }

    /**
     * Brings the components up to date.
     * @param relayout whether the content is laid out again as well
     */
    public void updateDisplay(boolean relayout) {
        updateVisualComponents();
        if (relayout) {
            validate();
            repaint();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Marks the dialog as changed. */
    public void setDirty() {
        // This does not refresh OK; call updateDisplay() after it.
        dirty = true;
    }

    /** The packed size, at least {@link #minimumSize}. */
    protected Dimension getInitSize() {
        // getSize() gives a copy, so widening it does not resize the dialog. A packed 300x200 with
        // a minimum of 400x150 gives 400x200.
        Dimension size = getSize();
        if (minimumSize != null) {
            size.width = Math.max(size.width, minimumSize.width);
            size.height = Math.max(size.height, minimumSize.height);
        }
        return size;
    }

    /** Centred on the owner, or on the screen when there is none. */
    public Point getInitLocation() {
        // An owner that is not showing yet is treated like no owner, and the screen is used.
        Rectangle area = owner != null && owner.isShowing() ? owner.getBounds()
                : getGraphicsConfiguration().getBounds();
        Dimension size = getSize();
        // Owner at x=100, width 800, dialog width 400 gives x=300. A dialog 1000 wide is kept at
        // x=100 so its left edge stays inside the owner.
        return new Point(Math.max(area.x, area.x + (area.width - size.width) / 2),
                Math.max(area.y, area.y + (area.height - size.height) / 2));
    }

    /** The component that gets the focus first, or null. */
    protected JComponent getInitFocusComponent() {
        return null;
    }

    /** The help topic: SignBase {@code <class name>.Help.Topic}. */
    protected String getHelpTopic() {
        // The section is the simple class name, so each subclass has its own help key.
        return ownerWorkspace.ph.getProperty("Help.Topic", getClass().getSimpleName());
    }

    public JButton getbtnOk() {
        if (btnOk == null) {
            btnOk = ButtonFactory.getButton("Ok");
        }
        return btnOk;
    }

    public JButton getbtnCancel() {
        if (btnCancel == null) {
            btnCancel = ButtonFactory.getButton("Cancel");
        }
        return btnCancel;
    }

    public JButton getbtnHelp() {
        if (btnHelp == null) {
            btnHelp = ButtonFactory.getButton("Help");
        }
        return btnHelp;
    }
}
