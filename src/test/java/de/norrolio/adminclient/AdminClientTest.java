/*
 * Starts the server through StandInFixture, logs the workspace off and adds a user "clerk" with
 * one right, then runs AdminClient.main and drives its login dialog on the event thread. The main
 * window's actions are read as a name-to-enabled map and compared three times: before the login,
 * after it and after the logout. The finally block closes the server, disposes the window and
 * interrupts the thread named SBAM_LockThread.
 */
package de.norrolio.adminclient;

import static de.norrolio.adminclient.SwingSupport.first;
import static de.norrolio.adminclient.SwingSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.server.StandInServer;
import standin.server.UserStore;

/**
 * The start of the admin client against the stand-in, as its main method runs it: the main window
 * with its menu bar and the login dialog; the login enables the actions the user's rights allow,
 * the logout disables them (runs under Xvfb).
 */
class AdminClientTest {

    /**
     * Each name's position here is the position of its flag in the arguments of enabled, so the
     * two maps compared in the test pair up by name.
     */
    private static final String[] ACTIONS = { "SBAC_Login", "AC_Logout", "AC_EditParam", "AC_Blacklist", "AC_EditCRS",
            "AC_UserAdmin" };

    @Test
    void startShowsTheMainWindowAndLoginEnablesTheActionsByTheUsersRights() throws Exception {
        StandInServer server = StandInFixture.start();
        Admin_Workspace ws = StandInFixture.workspace();
        // StandInFixture.start has logged in as admin; logging off lets AdminClient.main begin
        // with no user, as the all-disabled-but-login check expects.
        ws.logoff();
        // The enabled set expected after the login follows from this single right given to the
        // clerk.
        addUser(server.getStore(), "clerk", "secret", "SP_Configuration");
        Admin_MainWindow window = null;
        try {
            AdminClient.main(new String[0]);
            // Polls, since the dialog can come up after main returns; it is matched by the title
            // read from the SBAC_Login section.
            JDialog login = waitForDialog(ws.ph.getProperty("Title", "SBAC_Login"));
            window = Admin_MainWindow.getACInstance();
            // A separate copy for the lambdas, because window is assigned after its declaration
            // and so cannot be captured.
            Admin_MainWindow w = window;
            assertTrue(onEdt(w::isShowing));
            assertEquals(List.of("File", "Administration", "CRS", "ParamAdmin", "Help"), onEdt(() -> menus(w.getJMenuBar())));
            assertEquals(enabled(true, false, false, false, false, false), onEdt(() -> actions(w)));

            onEdt(() -> {
                // JPasswordField is a JTextField too, so it is excluded here to pick the user-name
                // field.
                first(login, JTextField.class, f -> !(f instanceof JPasswordField)).setText("clerk");
                first(login, JPasswordField.class, f -> true).setText("secret");
                // The OK button is found by its label from the properties; the asserts after this
                // step expect the login to be done once this call on the event thread returns.
                first(login, AbstractButton.class, b -> b.getText().equals(ws.ph.getProperty("Button.Ok.Label", "SBAC_Login")))
                        .doClick();
                return null;
            });
            assertEquals(false, onEdt(login::isShowing));
            assertEquals(enabled(false, true, true, true, false, false), onEdt(() -> actions(w)));

            onEdt(() -> {
                // Calls the logout action directly, not through its menu item.
                w.getAction("AC_Logout").actionPerformed(new ActionEvent(w, 0, "AC_Logout"));
                return null;
            });
            // After the logout the actions are back in their state from before the login.
            assertEquals(enabled(true, false, false, false, false, false), onEdt(() -> actions(w)));
        }
        finally {
            server.close();
            if (window != null) {
                SwingUtilities.invokeAndWait(window::dispose);
            }
            // the session lock of the window ends with it
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("SBAM_LockThread")) {
                    t.interrupt();
                }
            }
        }
    }

    /** A user allowed the right on all bank numbers. */
    private static void addUser(UserStore store, String userId, String password, String rightId) {
        UserStore.User user = new UserStore.User();
        user.oid = store.newOid();
        user.userId = userId;
        user.password = UserStore.password(password);
        UserStore.Access access = new UserStore.Access();
        access.oid = store.newOid();
        access.ownerOid = user.oid;
        // get() throws if the store has no right with this id, failing the test early.
        access.rightOid = store.rights.stream().filter(r -> r.rightId.equals(rightId)).findFirst().get().oid;
        access.access = '1';
        access.bno = "999";
        // Both lists change in one block locked on the store, so code locking the same store sees
        // the user and its access together.
        synchronized (store) {
            store.users.add(user);
            store.userAccesses.add(access);
        }
    }

    /**
     * values needs at least as many flags as ACTIONS has names, or indexing throws; extra flags
     * are ignored.
     */
    private static Map<String, Boolean> enabled(boolean... values) {
        Map<String, Boolean> map = new LinkedHashMap<>();
        for (int i = 0; i < ACTIONS.length; i++) {
            map.put(ACTIONS[i], values[i]);
        }
        return map;
    }

    private static Map<String, Boolean> actions(SBAM_MainWindow w) {
        Map<String, Boolean> map = new LinkedHashMap<>();
        for (String name : ACTIONS) {
            map.put(name, w.getAction(name).isEnabled());
        }
        return map;
    }

    /**
     * Reads each menu's component name, not its visible label.
     */
    private static List<String> menus(JMenuBar bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            names.add(bar.getMenu(i).getName());
        }
        return names;
    }

    /** The showing dialog with the title; waits up to 20 seconds for it. */
    private static JDialog waitForDialog(String title) throws Exception {
        // 200 rounds 100 ms apart give the 20 seconds; each look at the windows runs on the event
        // thread.
        for (int i = 0; i < 200; i++) {
            JDialog found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                        return (JDialog) w;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }
}
