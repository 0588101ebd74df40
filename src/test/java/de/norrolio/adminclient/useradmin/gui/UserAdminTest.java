/*
 * Drives the UserAdmin panel through its buttons and dialogs on the Swing event thread and checks
 * both the panel's model and the UserStore of StandInServer. One main window and one panel are
 * opened once and shared by every test, and the server keeps whatever earlier tests saved, so each
 * test uses user and group ids of its own. Helpers click buttons without blocking on modal boxes,
 * fill in the edit dialogs, look objects up in the list models and in the store, and log in as
 * another user before going back to admin.
 */
package de.norrolio.adminclient.useradmin.gui;

import static de.norrolio.adminclient.SwingSupport.first;
import static de.norrolio.adminclient.SwingSupport.onEdt;
import static de.norrolio.adminclient.SwingSupport.showing;
import static de.norrolio.adminclient.SwingSupport.waitForShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.StandInFixture;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.gui.actions.AC_UserAdmin;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.serverinterface.Message01;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;
import standin.server.UserStore;

/**
 * The user administration as the main window opens it (AC_UserAdmin), against the stand-in
 * server. Window test: runs under a display (Xvfb).
 */
class UserAdminTest {

    private static StandInServer server;
    private static UserStore store;
    private static Admin_Workspace ws;
    private static Admin_MainWindow window;
    private static UserAdmin admin;

    @BeforeAll
    static void open() throws Exception {
        server = StandInFixture.start();
        store = server.getStore();
        ws = StandInFixture.workspace();
        onEdt(() -> {
            window = Admin_MainWindow.getACInstance();
            window.initialize();
            new AC_UserAdmin(window).actionPerformed(null);
        });
        admin = (UserAdmin) window.getUserAdminPanel();
    }

    @AfterAll
    static void close() throws Exception {
        onEdt(() -> window.dispose());
        server.close();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Presses the button; a message box it opens is answered with the given button.
     * @return the message of the box, null when none came
     */
    static String press(AbstractButton button, String answer) throws Exception {
        // doClick runs through invokeLater because a click that opens a modal box would block
        // until the box closes. The latch reports when the click has returned, whether or not it
        // threw.
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                button.doClick();
            }
            finally {
                done.countDown();
            }
        });
        // Polls up to 100 times with 50 ms waits, about five seconds, for a showing JOptionPane.
        // If the click ends first, no box came and null is returned; the same null comes when the
        // time runs out with neither.
        for (int i = 0; i < 100 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            JOptionPane pane = showing(JOptionPane.class);
            if (pane != null) {
                // With a null answer the first button of the pane is taken; otherwise the one
                // whose text equals answer, for example "Yes".
                AbstractButton choice = first(pane, AbstractButton.class,
                        b -> answer == null || answer.equals(b.getText()));
                SwingUtilities.invokeLater(choice::doClick);
                // After the answer, the original click must end within 10 seconds or the test
                // fails.
                assertTrue(done.await(10, TimeUnit.SECONDS));
                return String.valueOf(pane.getMessage());
            }
        }
        return null;
    }

    static void press(AbstractButton button) throws Exception {
        // Fails if the click brought up any message box.
        assertNull(press(button, null));
    }

    /** Presses the button that opens a modal dialog and waits for the dialog. */
    static <T extends Window> T open(AbstractButton button, Class<T> type) throws Exception {
        // The click is queued on the event thread, since doClick on a button that opens a modal
        // dialog returns only after the dialog closes.
        SwingUtilities.invokeLater(button::doClick);
        T dialog = waitForShowing(type, 100);
        if (dialog == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return dialog;
    }

    /** Chooses the access (0 unspecified, 1 allow, 2 deny) in a cell of a rights table. */
    static void setCell(JTable table, int row, int column, int access) throws Exception {
        onEdt(() -> {
            // The cell editor must be started first so that getEditorComponent returns its combo
            // box; the index is the access code, for example 1 for allow.
            table.editCellAt(row, column);
            ((JComboBox) table.getEditorComponent()).setSelectedIndex(access);
        });
    }

    /**
     * The toString of each object, which the assertions compare as ids.
     */
    static List<String> ids(List<?> objects) {
        List<String> ids = new ArrayList<>();
        for (Object o : objects) {
            ids.add(o.toString());
        }
        return ids;
    }

    static void select(UserAdmin admin, SP_User user) throws Exception {
        onEdt(() -> admin.userList.setSelectedValue(user, true));
    }

    /** A new user made with the dialog and saved with Apply. */
    static SP_User newUser(String userId, String password, String... groups) throws Exception {
        // Groups are found in the dialog's list by id. The OK press must show no box, and Apply
        // then saves the batch; the returned user is the object now in the panel's list.
        SBAM_EditUser dialog = open(admin.getBtnNewUser(), SBAM_EditUser.class);
        onEdt(() -> {
            dialog.getTxtUserId().setText(userId);
            dialog.getTxtPwd().setText(password);
            dialog.getTxtPwdConfirm().setText(password);
            for (String group : groups) {
                dialog.outList.setSelectedValue(find(dialog.outListModel, group), false);
                dialog.btnAdd.doClick();
            }
        });
        press(dialog.getbtnOk());
        press(admin.getBtApply());
        return user(userId);
    }

    /**
     * Returns the first element whose toString equals id, or null when there is none; user() and
     * group() use null to mean the object is not listed.
     */
    static Object find(javax.swing.ListModel model, String id) {
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getElementAt(i).toString().equals(id)) {
                return model.getElementAt(i);
            }
        }
        return null;
    }

    /** A new group with the members, made with the dialog and saved with Apply. */
    static SB_UserGroup newGroup(String groupId, SP_User... members) throws Exception {
        SBAM_EditGroup dialog = open(admin.getBtnNewGroup(), SBAM_EditGroup.class);
        onEdt(() -> {
            dialog.getTxtGroupId().setText(groupId);
            for (SP_User member : members) {
                dialog.outList.setSelectedValue(member, false);
                dialog.btnAdd.doClick();
            }
        });
        press(dialog.getbtnOk());
        press(admin.getBtApply());
        return group(groupId);
    }

    static SB_UserGroup group(String groupId) {
        return (SB_UserGroup) find(admin.getGroupListModel(), groupId);
    }

    static SP_User user(String userId) {
        return (SP_User) find(admin.getUserListModel(), userId);
    }

    /** The active object of the stand-in's list that matches, or null. */
    static <T extends UserStore.Item> T stored(List<T> list, Predicate<T> match) {
        // Iterates while holding the store's lock; only active entries count, so deleted ones read
        // as absent.
        synchronized (store) {
            for (T item : list) {
                if (item.isActive() && match.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    static UserStore.User stored(String userId) {
        return stored(store.users, u -> u.userId.equals(userId));
    }

    /**
     * True only when the first row matching rightId and bno has access '1' and is flagged
     * inherited; a right missing from the reply gives false.
     */
    static boolean allowed(Message01 reply, String rightId, String bno) {
        for (int i = 0; i < reply.rightIds.length; i++) {
            if (reply.rightIds[i].equals(rightId) && reply.bnos[i].equals(bno)) {
                return reply.access[i] == '1' && reply.inherited[i];
            }
        }
        return false;
    }

    /** The user's login reply; the session goes back to the administrator afterwards. */
    static Message01 login(String userId, String password) throws Exception {
        // The password is turned into 16 bytes and encrypted with the user id before the login.
        // Any failure, such as a wrong password, returns null.
        SB_ServerInterface si = ws.getServerInterface();
        try {
            return si.login(userId, ws.encrypt(Globals.createByteArrayFromString(password, 16), userId));
        }
        catch (Exception e) {
            return null;
        }
        finally {
            // Runs on success and on failure, so the calls that follow use the admin session
            // again.
            si.login("admin", ws.encrypt(Globals.createByteArrayFromString("admin", 16), "admin"));
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void opensWithTheUsersGroupsAndRightsOfTheServer() {
        // admin and Administrators exist from the start; the shown rights are the display values
        // of the Association rows, in order.
        assertTrue(ids(admin.getUsers()).contains("admin"));
        assertTrue(ids(admin.getGroups()).contains("Administrators"));
        List<String> rights = new ArrayList<>();
        for (Object row : admin.getDisplayRights()) {
            rights.add(((Association) row).value.toString());
        }
        assertEquals(List.of("Administrator", "Operator"), rights);
    }

    @Test
    void aNewUserIsStoredWithItsGroupAndLogsInWithItsPassword() throws Exception {
        // carl joins Administrators through the dialog. The oid the panel holds after Apply must
        // equal the one stored on the server.
        SP_User carl = newUser("carl", "carl1pw", "Administrators");

        assertTrue(Arrays.equals(carl.getOid(), stored("carl").oid));
        Message01 reply = login("carl", "carl1pw");
        assertEquals("carl", reply.userId);
        assertEquals(List.of("Administrators"), List.of(reply.groupIds));
        // A wrong password yields no reply.
        assertNull(login("carl", "carl2pw"));
    }

    @Test
    void aUserIdThatExistsInAnyCaseIsRefusedAndTheDialogStaysOpen() throws Exception {
        SBAM_EditUser dialog = open(admin.getBtnNewUser(), SBAM_EditUser.class);
        onEdt(() -> {
            dialog.getTxtUserId().setText("ADMIN");
            dialog.getTxtPwd().setText("other1");
            dialog.getTxtPwdConfirm().setText("other1");
        });

        // OK answers the error box. Its text must be the property message with the typed id,
        // because "ADMIN" clashes with "admin" in another case.
        String message = press(dialog.getbtnOk(), "OK");

        assertEquals(MessageFormat.format(ws.ph.getProperty("SBAM_EditUser.Message.User.Exists", null), "ADMIN"), message);
        assertTrue(dialog.isShowing());
        // Cancel is pressed with "OK" ready as the answer. Afterwards the dialog is closed and the
        // list still holds a single admin, whatever its case.
        press(dialog.getbtnCancel(), "OK");
        assertFalse(dialog.isShowing());
        assertEquals(1, ids(admin.getAllUsers()).stream().filter("admin"::equalsIgnoreCase).count());
    }

    @Test
    void anEditedUserIsStoredAndADeletedOneEnds() throws Exception {
        // dora is created, selected and renamed through the edit dialog; Apply stores the new name
        // while the password keeps working.
        select(admin, newUser("dora", "dora1pw"));
        SBAM_EditUser dialog = open(admin.getBtnEditUser(), SBAM_EditUser.class);
        onEdt(() -> dialog.getTxtUserName().setText("Dora Diaz"));
        press(dialog.getbtnOk());
        press(admin.getBtApply());

        assertEquals("Dora Diaz", stored("dora").userName);
        assertNotNull(login("dora", "dora1pw"));

        select(admin, user("dora"));
        // Removal asks a question, answered Yes; the user then leaves both the panel and the store
        // and can no longer log in.
        assertNotNull(press(admin.getBtnRemoveUser(), "Yes"));
        press(admin.getBtApply());

        assertNull(user("dora"));
        assertNull(stored("dora"));
        assertNull(login("dora", "dora1pw"));
    }

    @Test
    void aGroupIsCreatedWithItsMembersEditedAndDeleted() throws Exception {
        SP_User eve = newUser("eve", "eve1pw");
        // The membership is found in the store by the group's stored oid and eve's oid.
        SB_UserGroup clerks = newGroup("Clerks", eve);
        UserStore.Group group = stored(store.groups, g -> g.groupId.equals("Clerks"));
        assertNotNull(stored(store.memberships, m -> Arrays.equals(m.groupOid, group.oid) && Arrays.equals(m.userOid, eve.getOid())));

        onEdt(() -> admin.groupList.setSelectedValue(clerks, true));
        SBAM_EditGroup dialog = open(admin.getBtnEditGroup(), SBAM_EditGroup.class);
        onEdt(() -> {
            dialog.getTxtDescription().setText("Back office");
            // eve is taken out of the group and the description is changed in the same dialog
            // session.
            dialog.inList.setSelectedValue(eve, false);
            dialog.btnRemove.doClick();
        });
        press(dialog.getbtnOk());
        // a configuration right set after the edit belongs to the edited group
        onEdt(() -> admin.getGroupConfigurationRightsPanel().getCb("SP_CRSEdit").setSelectedIndex(1));
        // A single Apply saves the edit, the removed membership and the new group access together.
        press(admin.getBtApply());

        UserStore.Group edited = stored(store.groups, g -> g.groupId.equals("Clerks"));
        assertEquals("Back office", edited.description);
        // No membership of the group is left, since eve was its only member.
        assertNull(stored(store.memberships, m -> Arrays.equals(m.groupOid, group.oid)));
        byte[] crsEdit = stored(store.rights, r -> r.rightId.equals("SP_CRSEdit")).oid;
        // The group access is matched by the edited group's oid and by the stored oid of
        // SP_CRSEdit; combo index 1 was stored as access '1'.
        assertEquals('1', stored(store.groupAccesses, a -> Arrays.equals(a.ownerOid, edited.oid) && Arrays.equals(a.rightOid, crsEdit)).access);

        onEdt(() -> admin.groupList.setSelectedValue(group("Clerks"), true));
        // Removal asks a question answered Yes, and the group then leaves both the list and the
        // store.
        assertNotNull(press(admin.getBtnRemoveGroup(), "Yes"));
        press(admin.getBtApply());

        assertNull(group("Clerks"));
        assertNull(stored(store.groups, g -> g.groupId.equals("Clerks")));
    }

    @Test
    void rightsPerBankNumberAreStoredAndTheEffectiveRightsFollow() throws Exception {
        SP_User finn = newUser("finn", "finn1pw");
        SB_UserGroup tellers = newGroup("Tellers", finn);
        onEdt(() -> admin.groupList.setSelectedValue(tellers, true));
        // Administrator at 001 allowed for the group; the Operator right depends on it
        setCell(admin.getGroupRightTable(), 0, 1, 1);
        // group() re-reads the panel's object; the dependent right became an allow at the same bno
        // through the table edit alone.
        assertEquals('1', group("Tellers").getAccess("SB_Operator", "001"));
        onEdt(() -> admin.getGroupConfigurationRightsPanel().getCb("SP_Configuration").setSelectedIndex(1));
        // quick access: every right of the user denied at 001
        select(admin, user("finn"));
        QuickAccessPanel quick = admin.getQuickUserAccessPanel();
        onEdt(() -> {
            quick.getCbBno().setSelectedItem("001");
            // Index 2 is deny; pressing OK applies it to every right of finn at "001".
            quick.getCbAccess().setSelectedIndex(2);
        });
        press(quick.getBtnOK());
        // finn's own access now reads '2', which the effective right then overrides.
        assertEquals('2', user("finn").getAccess("SB_Administrator", "001"));
        // allow before deny: the group's allow wins over the user's deny
        SP_User.EffectiveRight shown = user("finn").getEffectiveRight("SB_Administrator", "001");
        assertEquals('1', shown.getAccess());
        assertTrue(shown.isInherited());

        press(admin.getBtApply());

        // After Apply, the server's login reply agrees: Administrator and Operator at "001" come
        // through the group, and SP_Configuration shows up at "999".
        Message01 reply = login("finn", "finn1pw");
        assertTrue(allowed(reply, "SB_Administrator", "001"));
        assertTrue(allowed(reply, "SB_Operator", "001"));
        assertTrue(allowed(reply, "SP_Configuration", "999"));
    }

    @Test
    void readOnlyModeFollowsTheUserOfEachLogin() throws Exception {
        select(admin, newUser("kim", "kim1pw"));
        // administrator at 001 only, not at the current bank number
        setCell(admin.getUserRightTable(), 0, 1, 1);
        press(admin.getBtApply());
        try {
            // kim's rights do not cover the current bank number, so the display button is off
            // after reopening as kim. The finally block reopens as admin even when the assertion
            // fails.
            reopenAs("kim", "kim1pw");
            assertFalse(admin.btDisplay.isEnabled());
        }
        finally {
            reopenAs("admin", "admin");
        }
        assertTrue(admin.btDisplay.isEnabled());
    }

    /** Closes the user administration, logs in anew and opens it again, as the main window does. */
    static void reopenAs(String userId, String password) throws Exception {
        // The panel is closed first, then the workspace logs off and on, and AC_UserAdmin builds
        // the panel again for the new login.
        onEdt(() -> window.closeUserAdmin(true));
        ws.logoff();
        ws.login(userId, password.toCharArray());
        onEdt(() -> new AC_UserAdmin(window).actionPerformed(null));
    }

    @Test
    void denyingARightDeniesTheRightsThatDependOnIt() throws Exception {
        select(admin, newUser("ida", "ida1pw"));
        // Row 0, column 0 set to allow also makes SB_Operator, which depends on it, an allow at
        // "999".
        setCell(admin.getUserRightTable(), 0, 0, 1);
        assertEquals('1', user("ida").getAccess("SB_Operator", "999"));

        // Denying row 1, Operator, at the same bank number also denies Administrator.
        setCell(admin.getUserRightTable(), 1, 0, 2);

        assertEquals('2', user("ida").getAccess("SB_Administrator", "999"));
    }

    @Test
    void cancelDiscardsTheChangesAfterItsQuestion() throws Exception {
        select(admin, newUser("gina", "gina1pw"));
        // Allowing row 1 marks the panel as dirty.
        setCell(admin.getUserRightTable(), 1, 0, 1);
        assertTrue(admin.isDirty());

        // Cancel asks a question, answered OK. After it the panel is clean, gina's access is back
        // to '0', and none of it reached the server.
        assertNotNull(press(admin.getBtnCancel(), "OK"));

        assertFalse(admin.isDirty());
        assertEquals('0', user("gina").getAccess("SB_Operator", "999"));
        assertNull(stored(store.userAccesses, a -> Arrays.equals(a.ownerOid, stored("gina").oid)));
    }

    @Test
    void theReportsShowEffectiveRightsAndChangesAndGoToTheBrowserAsAFile() throws Exception {
        newUser("hugo", "hugo1pw");
        // The default report lists hugo.
        press(admin.btDisplay);
        assertTrue(admin.htmlPane.getText().contains("hugo"));

        onEdt(() -> {
            admin.rbAudit.doClick();
            // 86,400,000 ms is one day, so the audit window runs from two days ago to one day ago,
            // before hugo existed, and hugo is missing.
            admin.txtFrom.setDate(new Date(System.currentTimeMillis() - 86_400_000L * 2));
            admin.txtTo.setDate(new Date(System.currentTimeMillis() - 86_400_000L));
        });
        press(admin.btDisplay);
        assertFalse(admin.htmlPane.getText().contains("hugo"));

        // Moving the end of the window to now brings hugo's changes back in.
        onEdt(() -> admin.txtTo.setDate(new Date()));
        File file = new File("userAdmin.html");
        try {
            // The browser button writes userAdmin.html into the working directory and shows a box
            // that is answered OK. The file must contain hugo and a "C" cell.
            press(admin.btBrowser, "OK");
            String html = new String(Files.readAllBytes(file.toPath()));
            assertTrue(html.contains("hugo"));
            assertTrue(html.contains(">C</td>"));
        }
        finally {
            // Runs even when an assertion fails.
            file.delete();
        }
    }
}
