package de.norrolio.signplus.client.applicationModel.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.businessModel.SB_Workspace;

import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Enabling of an action of the admin client, created by name as the main window creates it
 * (runs under Xvfb). The enabling by the user's rights is tested through the real login in
 * AdminClientTest.
 */
class GeneralActionTest {

    private static SB_Workspace ws;

    private static SBAM_MainWindow window;

    @BeforeAll
    static void createActions() {
        // The current workspace is shared with other test classes in the same JVM.
        ws = SB_Workspace.getCurrentWorkspace();
        // no session, whatever test classes ran before in this JVM
        ws.changeState(0, false, true);
        // The initializer sets the package in which actions are looked up by name, before any
        // action name is set.
        window = new SBAM_MainWindow() {
            {
                actionsProjectPackageName = "de.norrolio.adminclient.gui.actions";
            }
        };
        window.setAllActionNames(new Vector<>(List.of("AC_Logout")));
    }

    @AfterEach
    void logOff() {
        // So later tests and test classes also start without a session.
        ws.changeState(0, false, true);
    }

    @Test
    void enabledWhileItsStateIsTrueAndItsOwnLogicAllowsIt() {
        Action logout = window.getAction("AC_Logout");
        JMenuItem item = new JMenuItem(logout);
        // State 0 is false at this point, so the item starts disabled.
        assertFalse(item.isEnabled());

        ws.changeState(0, true, true);
        assertTrue(item.isEnabled());

        // The action's own disabling wins even when state 0 is announced as true again.
        logout.setEnabled(false);
        ws.changeState(0, true, true);
        assertFalse(item.isEnabled());

        // Re-enabling while state 0 is true enables the item again at once.
        logout.setEnabled(true);
        assertTrue(item.isEnabled());
        ws.changeState(0, false, true);
        assertFalse(item.isEnabled());
    }
}
