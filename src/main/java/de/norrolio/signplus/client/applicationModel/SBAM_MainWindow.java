package de.norrolio.signplus.client.applicationModel;

import de.norrolio.signplus.client.applicationModel.actions.GeneralAction;
import de.norrolio.signplus.client.applicationModel.actions.SBAC_Login;
import de.norrolio.signplus.client.businessModel.SB_StateListener;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.businessModel.StateChangedEvent;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * The main window of a client: its actions (created by class name), tool bar, status bar, the
 * lock of an idle session and the closing of the application. A subclass reads its resources
 * into {@link #resources} and the fields below and builds the window.
 * <p>
 * Keys of {@link #resources} read here: {@code InitialPos.X/Y}, {@code InitialSize.Width/Height}
 * (Integer), {@code StatusBar.Visible}, {@code StatusBar.UserId.Visible},
 * {@code StatusBar.ProgressBar.Visible}, {@code ToolBar.Floatable}, {@code ConfirmClose}
 * (Boolean), {@code ToolBar.Label}, {@code StatusBar.ProgressBar.Text},
 * {@code Message.ConfirmClose}, {@code Message.ConfirmDeleteWorkspace} (String).
 */
public class SBAM_MainWindow extends JFrame implements SB_StateListener {

    /** version of the application model */
    public static String id = "1.0.0";

    /**
     * GeneralAction's no-argument constructor takes its owner from here, so actions must be
     * created after their window.
     */
    private static SBAM_MainWindow instance;

    /** the workspace of the window */
    public SB_Workspace sbWorkspace;

    /** resources of the window read by the subclass */
    protected Map resources = new HashMap();

    /** package of the client's own action classes */
    protected String actionsProjectPackageName;

    /** name of the look and feel in use */
    protected String currentLookAndFeel;

    /** actions shown in the tool bar at first */
    protected Vector<String> initialToolBarActions = new Vector<>();

    protected SBAM_LockThread lockThread;

    protected JPanel statusBar;

    /** set when closing was asked while the workspace was busy */
    protected boolean closeRequest;

    protected boolean isIconified;

    protected boolean CheckstockEnabled;

    protected boolean SignInfoEnabled;

    /** product names put in for "SignPlus" by {@link #checkProductName(String)} */
    protected String signPlusLabel;

    protected String fraudoneLabel;

    protected Boolean isFraudoneMode;

    protected Boolean showImmediately;

    protected String lblAll;

    protected KeyStroke ifReturn;

    protected byte imageRequestType;

    protected Window signBasePane;

    protected CompoundStateEdit tellerIf;

    private final Hashtable<String, Action> actions = new Hashtable<>();

    private SBAM_ToolBar toolBar;

    private SBAM_WorkerThread workerThread;

    private JLabel txtUser;

    private JLabel txtPageStatus;

    private JLabel txtStatus;

    private JProgressBar progressBar;

    private boolean paused;

    public SBAM_MainWindow() {
        instance = this;
        sbWorkspace = SB_Workspace.getCurrentWorkspace();
    }

    /** The main window created last. */
    public static SBAM_MainWindow getInstance() {
        return instance;
    }

    public SB_Workspace getWorkspace() {
        return sbWorkspace;
    }

    public boolean isCustomerMode() {
        return sbWorkspace.isCustomerMode();
    }

    // ----------------------------------------------------------------------------- actions

    /**
     * Creates the named actions: a name is the simple name of a class in the framework's action
     * package or in {@link #actionsProjectPackageName}, created with its constructor without
     * arguments; a {@link GeneralAction} is then initialized. Names that can't be created are
     * traced and left out.
     */
    public void setAllActionNames(Vector<String> actionNames) {
        for (String name : actionNames) {
            Action action = createAction(name);
            if (action != null) {
                // A name given twice keeps the action created last.
                actions.put(name, action);
            }
        }
    }

    private Action createAction(String name) {
        // The framework package is tried first, so a project class is used only when the framework
        // has no class of that name. With no project package, the name "null.<name>" is not found
        // and is skipped.
        String[] packages = { GeneralAction.class.getPackage().getName(), actionsProjectPackageName };
        for (String pkg : packages) {
            Class<?> actionClass;
            try {
                actionClass = Class.forName(pkg + "." + name);
            }
            catch (ClassNotFoundException e) {
                continue;
            }
            try {
                // Needs a no-argument constructor that can be reached.
                Action action = (Action) actionClass.getDeclaredConstructor().newInstance();
                if (action instanceof GeneralAction) {
                    ((GeneralAction) action).initialize();
                }
                return action;
            }
            catch (ReflectiveOperationException | ClassCastException e) {
                // For a constructor that threw, the cause is the constructor's own exception.
                Globals.getTraceLog().printStackTrace(1, "SBAM_MainWindow - can't create action " + name + ":",
                        e.getCause() != null ? e.getCause() : e);
                return null;
            }
        }
        Globals.getTraceLog().println(1, "SBAM_MainWindow - no action class " + name);
        return null;
    }

    /** The action created under this name, or null. */
    public Action getAction(String name) {
        return actions.get(name);
    }

    // --------------------------------------------------------------------------- tool bar

    /** The tool bar; it shows {@link #initialToolBarActions} at first. */
    public SBAM_ToolBar getSignPlusToolBar() {
        if (toolBar == null) {
            // Built on first use from resources, so the subclass must have read them before this
            // call.
            toolBar = new SBAM_ToolBar(this, (String) resources.get("ToolBar.Label"));
            toolBar.setFloatable(Boolean.TRUE.equals(resources.get("ToolBar.Floatable")));
            // Takes buttons from the created actions, so setAllActionNames must come first.
            toolBar.changeOrder(initialToolBarActions);
        }
        return toolBar;
    }

    /** The thread that runs jobs of the window one after the other. */
    public synchronized SBAM_WorkerThread getWorkerThread() {
        if (workerThread == null) {
            workerThread = new SBAM_WorkerThread();
            workerThread.start();
        }
        return workerThread;
    }

    // --------------------------------------------------------------------------- status bar

    /** The user id of the logged-in user. */
    public JLabel getTxtUser() {
        if (txtUser == null) {
            txtUser = new JLabel();
            // keeps the user id apart from the status text beside it
            txtUser.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 12));
            // A missing or non-Boolean value hides the user id; the same holds for the other
            // Boolean resources.
            txtUser.setVisible(Boolean.TRUE.equals(resources.get("StatusBar.UserId.Visible")));
        }
        return txtUser;
    }

    public JLabel getTxtPageStatus() {
        if (txtPageStatus == null) {
            txtPageStatus = new JLabel();
        }
        return txtPageStatus;
    }

    /** The status text ({@link #setStatus(String)}). */
    public JLabel getTxtStatus() {
        if (txtStatus == null) {
            txtStatus = new JLabel();
        }
        return txtStatus;
    }

    /** Moves while a long job runs ({@link #changeProgress()}). */
    public JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar(0, 100);
            progressBar.setVisible(Boolean.TRUE.equals(resources.get("StatusBar.ProgressBar.Visible")));
        }
        return progressBar;
    }

    /** The status bar: user, page status, status text and progress bar. */
    protected JPanel getStatusBar() {
        if (statusBar == null) {
            JPanel message = new JPanel(new BorderLayout());
            message.add(getTxtPageStatus(), BorderLayout.WEST);
            message.add(getTxtStatus(), BorderLayout.CENTER);
            statusBar = new JPanel(new BorderLayout());
            statusBar.setBorder(new EtchedBorder());
            statusBar.add(getTxtUser(), BorderLayout.WEST);
            statusBar.add(message, BorderLayout.CENTER);
            statusBar.add(getProgressBar(), BorderLayout.EAST);
        }
        return statusBar;
    }

    /** Shows the status bar at the bottom of the window (only when {@code StatusBar.Visible}) or hides it. */
    public void showStatusBar(boolean show) {
        JPanel bar = getStatusBar();
        // Removing first keeps repeated calls from adding the bar twice.
        getContentPane().remove(bar);
        if (show && Boolean.TRUE.equals(resources.get("StatusBar.Visible"))) {
            getContentPane().add(bar, BorderLayout.SOUTH);
        }
        getContentPane().validate();
    }

    /** Shows the SignBase text under the key in the status bar; null clears it. */
    public void setStatus(String key) {
        getTxtStatus().setText(key == null ? "" : sbWorkspace.ph.getProperty(key, null));
    }

    /** Moves the progress bar one step on (from the end back to the start). */
    public void changeProgress() {
        JProgressBar bar = getProgressBar();
        // Steps of 10 on 0..100: from 90 it goes to 100, and from 100 it goes to 110, which is
        // over the maximum, so it goes back to 0.
        int value = bar.getValue() + 10;
        bar.setValue(value > bar.getMaximum() ? bar.getMinimum() : value);
        bar.setString((String) resources.get("StatusBar.ProgressBar.Text"));
        bar.setStringPainted(true);
    }

    public void clearProgress() {
        JProgressBar bar = getProgressBar();
        bar.setValue(bar.getMinimum());
        bar.setStringPainted(false);
    }

    /**
     * Shows the id of the current user in the status bar.
     *
     * @param refresh also refresh the window
     * @return whether a user is logged in
     */
    public boolean updateUser(boolean refresh) {
        SP_User user = sbWorkspace.getCurrentUser();
        getTxtUser().setText(user == null ? "" : user.getUserId());
        if (refresh) {
            refresh();
        }
        return user != null;
    }

    /** Shows the current user again and lays the window out anew. */
    public void refresh() {
        // Calls updateUser with false so the two methods do not call each other without end.
        updateUser(false);
        validate();
        repaint();
    }

    // ------------------------------------------------------------------------------ window

    /** Places the window at {@code InitialPos} with {@code InitialSize} (its packed size if none). */
    public void setBounds() {
        // A missing or non-Integer size counts as 0 and leads to the packed size.
        int width = intResource("InitialSize.Width");
        int height = intResource("InitialSize.Height");
        if (width > 0 && height > 0) {
            setBounds(intResource("InitialPos.X"), intResource("InitialPos.Y"), width, height);
        }
        else {
            pack();
            // Without a position resource, the window goes to 0,0.
            setLocation(intResource("InitialPos.X"), intResource("InitialPos.Y"));
        }
    }

    private int intResource(String key) {
        Object value = resources.get(key);
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    /**
     * Switches to the installed look and feel of that name, or to the cross-platform one when
     * there is none; {@link #currentLookAndFeel} is the name of the one in use.
     */
    public void setLookAndFeel(String name) {
        String className = UIManager.getCrossPlatformLookAndFeelClassName();
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            // Names are compared ignoring case; if several match, the last one wins.
            if (info.getName().equalsIgnoreCase(name)) {
                className = info.getClassName();
            }
        }
        try {
            UIManager.setLookAndFeel(className);
        }
        catch (Exception e) {
            // When the switch fails, the look and feel in use stays.
            Globals.getTraceLog().println(1, "SBAM_MainWindow.setLookAndFeel() - " + className, e);
        }
        // Read back from UIManager, so it names the look and feel actually in use, even after a
        // failure.
        currentLookAndFeel = UIManager.getLookAndFeel().getName();
        SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * The text with the product name "SignPlus" replaced by the configured one
     * ({@link #fraudoneLabel} in fraudone mode, else {@link #signPlusLabel}; unchanged when empty).
     */
    public String checkProductName(String text) {
        // A null fraudone mode counts as off.
        String label = Boolean.TRUE.equals(isFraudoneMode) ? fraudoneLabel : signPlusLabel;
        if (text == null || label == null || label.length() == 0) {
            return text;
        }
        // Replaces every occurrence, matching case exactly.
        return text.replace("SignPlus", label);
    }

    /** Closing the window closes the application, after asking ({@link #close(boolean)}). */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // The closing event does not reach super, so the frame's default close operation never
        // runs; declining the question leaves the window open.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            close(true);
            return;
        }
        super.processWindowEvent(e);
    }

    /**
     * Ends the application: when asked and {@code ConfirmClose} is set, the user confirms first;
     * then the user is logged off, the lock thread ends and the process exits.
     */
    public void close(boolean ask) {
        // The question comes only when asked for and ConfirmClose is Boolean true; otherwise
        // closing goes straight on.
        if (ask && Boolean.TRUE.equals(resources.get("ConfirmClose"))
                && MsgBox.showQuestionDialog(this, (String) resources.get("Message.ConfirmClose"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            sbWorkspace.logoff();
        }
        catch (SP_Exception e) {
            // A failed logoff is traced and closing goes on.
            Globals.getTraceLog().printStackTrace(e);
        }
        if (lockThread != null) {
            // The lock thread stops before the window goes, so no pause can come during exit.
            lockThread.terminate();
        }
        dispose();
        System.exit(0);
    }

    /**
     * Whether the work of the window may end. The window itself keeps no unsaved data, so it may.
     *
     * @param ask whether the user would be asked about unsaved data
     */
    public boolean checkWorkspace(boolean ask) {
        return true;
    }

    /**
     * Drops the work of the session: when asked, the user confirms first
     * ({@code Message.ConfirmDeleteWorkspace}); then the open dialogs are closed if wanted.
     */
    public void deleteWorkspace(boolean ask, boolean closeDialogs) {
        if (ask && MsgBox.showQuestionDialog(this, (String) resources.get("Message.ConfirmDeleteWorkspace"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        if (closeDialogs) {
            resetDialogs();
        }
    }

    /** Closes the open dialogs of the window. */
    public void resetDialogs() {
        for (Window window : getOwnedWindows()) {
            // Hidden dialogs are left as they are.
            if (window instanceof Dialog && window.isShowing()) {
                window.dispose();
            }
        }
    }

    /**
     * Locks the session of the logged-in user: the window's content is hidden until the user
     * gives the password again. Cancelling closes the application; if that is refused, the
     * password is asked again. Without a logged-in user nothing happens.
     */
    public void pause() {
        SP_User user = sbWorkspace.getCurrentUser();
        // The login dialog is modal and keeps dispatching events, so without this flag a second
        // pause could open a second dialog inside the first.
        if (user == null || paused) {
            return;
        }
        paused = true;
        Component content = getContentPane();
        // Hides the window's data while the session is locked.
        content.setVisible(false);
        try {
            SBAC_Login login = new SBAC_Login(this);
            while (!login.unlock(user.getUserId())) {
                // With false, close does not ask before logging off and exiting.
                close(false);
            }
        }
        finally {
            content.setVisible(true);
            paused = false;
        }
    }

    /**
     * State 0 (log in, log out): the user is shown. State 49 (busy) ended: a close asked for in
     * the meantime is done now.
     */
    public void stateChanged(StateChangedEvent e) {
        if (e.getStateId() == SB_Workspace.STATE_LOGGED_IN) {
            updateUser(false);
        }
        else if (e.getStateId() == SB_Workspace.STATE_BUSY && !e.getState() && closeRequest) {
            // Runs later on the event thread, outside the state change, and asks the user again.
            SwingUtilities.invokeLater(() -> close(true));
        }
    }
}
