package de.norrolio.signplus.client;

import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.Resource;
import de.norrolio.signplus.client.utils.SP_Version;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The start window of a client: shown while the client checks its environment and builds its
 * main window, which disposes it. A subclass runs the start in {@link #run()} on its own thread.
 */
public abstract class SignPlus extends JWindow implements Runnable {

    /** version of the client framework */
    private static final String VERSION = "1.0.0.0";

    /** the running client */
    public static SignPlus sp;

    /** kind of client (74 the admin client); set before the checks */
    public static byte clientType;

    /** whether the client's licence is to be checked */
    public static boolean checkLicence;

    /**
     * Starts true, so start messages show as dialogs until setShowPopup(false) is called.
     */
    private static boolean showPopup = true;

    /**
     * Shows the client's title (SignBase {@code AdminClient.Title}) while starting.
     */
    public SignPlus() {
        // The label text is read once, when the window is built; a later change of the property
        // does not show here.
        JLabel label = new JLabel(new PropertyHandler().getProperty("Title", "AdminClient"), SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(30, 60, 30, 60));
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(BorderFactory.createEtchedBorder());
        pane.add(label, BorderLayout.CENTER);
        setContentPane(pane);
        // Sizes the window to the label plus its empty border of 30 pixels above and below and 60
        // left and right.
        pack();
    }

    /** Whether start messages pop up; when not, they only go to the trace. */
    public static void setShowPopup(boolean p_showPopup) {
        showPopup = p_showPopup;
    }

    /**
     * Shows a start message (and traces it as an error).
     *
     * @param p_missing the text lists missing modules or files, one per line; it gets a heading
     */
    public static void showMessage(String p_text, boolean p_missing) {
        // The heading stands on its own line above the list, so each missing item keeps its own
        // line.
        String text = p_missing
                ? new PropertyHandler().getProperty("Message.Missing", "SignPlus") + "\n" + p_text
                : p_text;
        // Every message is traced at level 1, whether or not a popup follows.
        Globals.getTraceLog().println(1, "SignPlus - " + text);
        if (showPopup) {
            MsgBox.showMessageDialog(sp, text, JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Sets the trace level of the log from SignBase {@code SB_Workspace.TraceLevel}, when set. */
    public static void setupLog() {
        // A level of 0 counts as not set, so the log keeps the level it already has.
        int level = ((Integer) SB_Workspace.getCurrentWorkspace().ph.getProperty("TraceLevel", 5, "SB_Workspace")).intValue();
        if (level != 0) {
            Globals.getTraceLog().setTraceLevel(level);
        }
    }

    /** Traces the customer resource folder that is searched before the shipped resources. */
    public static void getProjectResourcePath() {
        Globals.getTraceLog().println(4, "SignPlus - custom resource path: " + Resource.strThinResourcePath);
    }

    /** The version of the client framework. */
    public static Object getSignPlusVersion() {
        // A new version object on every call.
        return new SP_Version(VERSION);
    }
}
