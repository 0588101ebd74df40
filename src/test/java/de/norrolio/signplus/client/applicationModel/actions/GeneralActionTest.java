package de.norrolio.signplus.client.applicationModel.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Enabling of actions of the admin client, created by name as the main window creates them
 * (runs under Xvfb).
 */
class GeneralActionTest {

    private static SB_Workspace ws;

    private static SBAM_MainWindow window;

    @BeforeAll
    static void createActions() {
        ws = SB_Workspace.getCurrentWorkspace();
        window = new SBAM_MainWindow() {
            {
                actionsProjectPackageName = "de.norrolio.adminclient.gui.actions";
            }
        };
        window.setAllActionNames(new Vector<>(List.of("AC_Logout", "AC_EditParam")));
    }

    @AfterEach
    void logOff() {
        ws.setCurrentUser(null);
        ws.changeState(0, false, true);
        ws.changeState(88, false, true);
    }

    @Test
    void enabledWhileItsStateIsTrueAndItsOwnLogicAllowsIt() {
        Action logout = window.getAction("AC_Logout");
        JMenuItem item = new JMenuItem(logout);
        assertFalse(item.isEnabled());

        ws.changeState(0, true, true);
        assertTrue(item.isEnabled());

        logout.setEnabled(false);
        ws.changeState(0, true, true);
        assertFalse(item.isEnabled());

        logout.setEnabled(true);
        assertTrue(item.isEnabled());
        ws.changeState(0, false, true);
        assertFalse(item.isEnabled());
    }

    @Test
    void moduleActionNeedsTheRightOfTheCurrentUserAndItsState() {
        Action editParam = window.getAction("AC_EditParam");

        ws.setCurrentUser(user("admin", "SP_Configuration"));
        assertFalse(editParam.isEnabled());
        ws.changeState(88, true, true);
        assertTrue(editParam.isEnabled());

        ws.setCurrentUser(user("clerk", "SP_CRSEdit"));
        assertFalse(editParam.isEnabled());
    }

    /** A user allowed the right at every bank number. */
    private static SP_User user(String userId, String rightId) {
        SP_User user = new SP_User(userId);
        ArrayList<SP_User.EffectiveRight> rights = new ArrayList<>();
        for (String bno : ws.getBankNumbers()) {
            rights.add(user.new EffectiveRight(rightId, bno, '1', 'N'));
        }
        user.setEffectiveRights(rights);
        return user;
    }
}
