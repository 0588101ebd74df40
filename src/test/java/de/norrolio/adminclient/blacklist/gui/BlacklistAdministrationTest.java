/*
 * Drives the blacklist administration through its Swing panels as a user would. It clicks buttons
 * and edits table cells on the event dispatch thread through onEdt, then checks what reached the
 * server through the business and configuration classes. The server, workspace, main window and
 * dialog answerer live for the whole class. Before each test the module is closed if it is open
 * and reopened through AC_Blacklist, so every panel starts from what the server holds. The static
 * open flag records whether the module is up, so that reopening and the final close close it only
 * once.
 */
package de.norrolio.adminclient.blacklist.gui;

import static de.norrolio.adminclient.SwingSupport.findAll;
import static de.norrolio.adminclient.SwingSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.StandInFixture;
import de.norrolio.adminclient.SwingSupport.DialogAnswerer;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Checkstock;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Workspace;
import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.gui.actions.AC_Blacklist;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.signplus.client.businessModel.BlacklistOperations;
import de.norrolio.signplus.client.businessModel.SB_CheckstockImage;
import de.norrolio.signplus.client.utils.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * The blacklist administration as the main window opens it (AC_Blacklist), one test per job,
 * against the stand-in server. Window test: runs under a display (Xvfb).
 */
class BlacklistAdministrationTest {

    private static StandInServer server;
    private static Admin_Workspace ws;
    private static Admin_MainWindow window;
    /**
     * Answers each JOptionPane with the function in answer and records the dialog texts in texts.
     */
    private static DialogAnswerer dialogs;
    private static boolean open;
    /**
     * The panel of the module opened for the current test, reassigned by every openModule.
     */
    private Blacklist_MainPanel main;

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        server = StandInFixture.start();
        ws = StandInFixture.workspace();
        dialogs = new DialogAnswerer();
        window = StandInFixture.mainWindow();
    }

    @AfterAll
    static void stop() throws Exception {
        onEdt(() -> {
            // The unsaved-changes test closes the module itself and clears the flag, so the module
            // is closed here only when a test left it open.
            if (open) {
                window.closeBlacklist(true);
            }
        });
        dialogs.close();
        server.close();
    }

    /** Opens the blacklist administration anew, as AC_Blacklist does from the main window. */
    @BeforeEach
    void openModule() throws Exception {
        onEdt(() -> {
            if (open) {
                window.closeBlacklist(true);
            }
            // A null event is enough for the action to build the module into the main window.
            new AC_Blacklist(window).actionPerformed(null);
            open = true;
        });
        // Read after onEdt has returned, so the panel is already in place.
        main = (Blacklist_MainPanel) window.getBlacklistPanel();
        // Reset on every open because the unsaved-changes test switches the answer to cancel.
        dialogs.answer = text -> JOptionPane.OK_OPTION;
    }

    @Test
    void payeeNamesAreAddedFilteredEditedRemovedAndStoredAsThePayeeList() throws Exception {
        Blacklist_PayeePanel p = main.payeePanel;
        // Each Add selects the new row where the name is typed; the two names that keep the
        // default bank number end up under 999.
        addPayee(p, "Acme Shell Corp");
        addPayee(p, "Bogus Trading");
        addPayee(p, "Fraud Payee Ltd");
        onEdt(() -> p.payeeTable.setValueAt("001", 2, 0));  // the bank number chosen in its cell
        onEdt(() -> p.getBtnApply().doClick());
        // storedPayeeList formats 999 first: two names there and one under 001.
        assertEquals("2 Acme Shell Corp, Bogus Trading / 1 Fraud Payee Ltd", storedPayeeList());

        // Filtering on 001 hides the 999 rows, so only Fraud Payee Ltd remains.
        onEdt(() -> p.getCbFilterBno().setSelectedItem("001"));
        assertEquals(1, onEdt(() -> p.payeeTable.getRowCount()));
        onEdt(() -> p.getCbFilterBno().setSelectedItem("*"));
        // sorted by bank number and name: 001 Fraud Payee Ltd, 999 Acme Shell Corp, 999 Bogus Trading
        editCell(p.payeeTable, 2, "Bogus Trading Inc");
        // Row 1 is Acme Shell Corp in the sorted order, so removing it leaves Bogus Trading Inc as
        // the only 999 name.
        onEdt(() -> {
            p.payeeTable.setRowSelectionInterval(1, 1);
            p.getBtnRemove().doClick();
            p.getBtnApply().doClick();
        });
        assertEquals("1 Bogus Trading Inc / 1 Fraud Payee Ltd", storedPayeeList());
        assertFalse(p.isDirty());

        // Cancel drops the row that was never applied, so the two stored rows remain and the panel
        // is clean again.
        addPayee(p, "Not Wanted");
        onEdt(() -> p.getBtnCancel().doClick());
        assertEquals(2, onEdt(() -> p.payeeTable.getRowCount()));
        assertFalse(p.isDirty());
    }

    @Test
    void payeeCategoriesAndTheirPayeesAreAddedEditedRemovedAndSaved() throws Exception {
        Blacklist_PayeeVerificationPanel v = main.payeeVerificationPanel;
        // Both panels are found by type as the first match in depth-first order inside the
        // verification panel.
        Blacklist_PayeeVerificationPanelCategories categories = find(v, Blacklist_PayeeVerificationPanelCategories.class, 0);
        Blacklist_PayeeCategoriesContentPanel content = find(v, Blacklist_PayeeCategoriesContentPanel.class, 0);
        PayeeCategory gambling = new PayeeCategory("001", "Gambling");
        onEdt(() -> {
            categories.addCategory("Gambling");
            categories.addCategory("Crypto exchange");
            // what the payee category and payee dialogs do on OK
            content.addPayeeCategory(gambling);
            content.addPayee("Lucky Casino");
            content.addPayee("Jackpot Online");
            v.getBtnApply().doClick();
        });
        // The payees come back as Jackpot Online, Lucky Casino, the reverse of the order in which
        // they were added.
        assertEquals(List.of("001 Gambling [Jackpot Online, Lucky Casino]"), storedPayeeCategories());

        onEdt(() -> {
            // updatedPayee takes the new name first and the old one second; renaming the same
            // category object and passing it to updatePayeeCategory changes that entry instead of
            // adding one.
            content.updatedPayee("Jackpot Online Ltd", "Jackpot Online");
            gambling.setCategory("Crypto exchange");
            content.updatePayeeCategory(gambling);
            // The second list and the second Remove button belong to the payees, the first of each
            // to the categories.
            find(content, JList.class, 1).setSelectedValue("Lucky Casino", false);
            button(content, "Remove", 1).doClick();
            v.getBtnApply().doClick();
        });
        assertEquals(List.of("001 Crypto exchange [Jackpot Online Ltd]"), storedPayeeCategories());

        onEdt(() -> {
            // The first Remove button drops the category itself, so nothing is stored after the
            // apply.
            button(content, "Remove", 0).doClick();
            v.getBtnApply().doClick();
        });
        assertEquals(List.of(), storedPayeeCategories());
        assertFalse(v.isDirty());
    }

    @Test
    void categoriesAreAddedRemovedAndSaved() throws Exception {
        Blacklist_PayeeVerificationPanel v = main.payeeVerificationPanel;
        Blacklist_PayeeVerificationPanelCategories categories = find(v, Blacklist_PayeeVerificationPanelCategories.class, 0);
        onEdt(() -> {
            categories.addCategory("Pawn shops");
            categories.addCategory("Lotteries");
        });
        // Adding categories marks the panel dirty before any apply.
        assertTrue(v.isDirty());
        onEdt(() -> v.getBtnApply().doClick());
        // containsAll tolerates categories that other tests left on the server.
        assertTrue(storedCategories().containsAll(List.of("Pawn shops", "Lotteries")));

        onEdt(() -> {
            find(categories, JList.class, 0).setSelectedValue("Lotteries", false);
            categories.getBtnRemove().doClick();
        });
        assertTrue(v.isDirty());
        onEdt(() -> v.getBtnApply().doClick());
        assertFalse(v.isDirty());
        assertTrue(storedCategories().contains("Pawn shops"));
        assertFalse(storedCategories().contains("Lotteries"));
    }

    @Test
    void checkstockImagesFromBmpAndTiffAreListedLoadedOnSelectionAndRemoved() throws Exception {
        int limit = ((Integer) ws.ph.getProperty("Blacklist.Checkstock.Limit", 5, null, "settings")).intValue();
        Vector<Blacklist_Checkstock> images = new Vector<>();
        for (int i = 0; i <= limit; i++) {
            // Even indices give BMP and odd ones TIFF, so both file formats pass through the
            // loader; the doc ids run from CS-0 to CS-limit.
            images.add(checkstock(imageFile(i % 2 == 0 ? "bmp" : "tiff", i), "CS-" + i));
        }
        // Stored directly through the workspace, after which openModule rebuilds the panel from
        // the server's list.
        main.getBlacklistWorkspace().updateBlacklistCheckstock(images);
        openModule();
        Blacklist_CheckstockPanel p = main.checkstockPanel;

        assertEquals(limit + 1, onEdt(() -> p.checkstockTable.getRowCount()));
        // Finds the first row whose image was not sent with the list; -1 would mean every image
        // came loaded.
        int lazy = onEdt(() -> {
            for (int row = 0; row < p.checkstockTable.getRowCount(); row++) {
                if (((Blacklist_Checkstock) p.checkstockTable.getValueAt(row, 0)).getImage() == null) {
                    return row;
                }
            }
            return -1;
        });
        // Selecting the row must load its image on demand, so the entry in the table has one
        // afterwards.
        onEdt(() -> p.checkstockTable.setRowSelectionInterval(lazy, lazy));
        assertNotNull(onEdt(() -> ((Blacklist_Checkstock) p.checkstockTable.getValueAt(lazy, 0)).getImage()));

        onEdt(() -> {
            p.getBtnRemove().doClick();
            p.getBtnApply().doClick();
        });
        // One of the limit + 1 entries was removed and applied, leaving limit on the server.
        assertEquals(limit, main.getBlacklistWorkspace().getBlacklistCheckstock().size());
        assertFalse(p.isDirty());
    }

    @Test
    void globalFraudSignaturesAreFilteredByBankNumberAndSourceAndRemoved() throws Exception {
        Blacklist_GlobalFraudSignatureListPanel p = main.globalFraudSignatureListPanel;
        JTable table = p.globalFraudSignatureTable;
        // The table starts unfiltered, so its row count equals the number of signatures
        // BlacklistOperations reads from the server.
        int all = onEdt(table::getRowCount);
        assertEquals(all, new BlacklistOperations().selectAll("", -1).size());

        // Kept to restore the all-banks choice later, whatever its text is.
        Object allBanks = onEdt(() -> p.getCbFilterBno().getSelectedItem());
        onEdt(() -> p.getCbFilterBno().setSelectedItem("001"));
        assertTrue(onEdt(() -> columnValues(table, 0).stream().allMatch("001"::equals)));
        onEdt(() -> p.getTxtSource().setText("Branch"));
        // With the source text set, one row is left; column 1 is only used to count the rows here.
        assertEquals(1, onEdt(() -> columnValues(table, 1)).size());
        onEdt(() -> p.getTxtSource().setText(""));
        onEdt(() -> p.getCbFilterBno().setSelectedItem(allBanks));

        // two clicks on the Hits header sort the table descending; the first row is removed
        String id = onEdt(() -> {
            // JTable.getValueAt goes through the row sorter, while getModel().getValueAt does not,
            // so after sorting the two disagree on row 0.
            table.getRowSorter().toggleSortOrder(3);
            table.getRowSorter().toggleSortOrder(3);
            return (String) table.getValueAt(0, 1);
        });
        assertNotEquals(id, table.getModel().getValueAt(0, 1));
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            // A plain left click at (5, 5) is dispatched on the selected row before Remove, as a
            // user's click would arrive.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1,
                    false, MouseEvent.BUTTON1));
            p.getBtnRemove().doClick();
            p.getBtnApply().doClick();
        });
        // Stored signatures are compared by document id, the value the table shows in column 1.
        List<String> stored = new BlacklistOperations().selectAll("", -1).stream().map(s -> s.getImage().getDocumentId())
                .collect(Collectors.toList());
        assertEquals(all - 1, stored.size());
        assertFalse(stored.contains(id));
    }

    @Test
    void leavingTheModuleWithUnsavedChangesAsksFirst() throws Exception {
        // One added row is enough to make the payee panel dirty.
        addPayee(main.payeePanel, "Pending Payee");

        dialogs.answer = text -> JOptionPane.CANCEL_OPTION;
        // With cancel answered, closeBlacklist(false) returns false and the module stays open with
        // its pending change.
        assertFalse(onEdt(() -> window.closeBlacklist(false)));
        assertTrue(main.payeePanel.isDirty());

        dialogs.answer = text -> JOptionPane.OK_OPTION;
        // With OK it closes; open is cleared so the next openModule does not close it a second
        // time.
        assertTrue(onEdt(() -> window.closeBlacklist(false)));
        open = false;
        // The question shown must be the Message.ConfirmCancel text from the SBAM_Dialog
        // resources.
        assertTrue(dialogs.texts.contains(ws.ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog")));
    }

    @Test
    void removingAnEntryNotYetSavedLeavesThePanelClean() throws Exception {
        Blacklist_PayeePanel p = main.payeePanel;
        addPayee(p, "Short Lived");
        assertTrue(p.isDirty());

        int rows = onEdt(p.payeeTable::getRowCount);
        onEdt(() -> {
            int row = columnValues(p.payeeTable, 1).indexOf("Short Lived");
            p.payeeTable.setRowSelectionInterval(row, row);
            p.getBtnRemove().doClick();
        });

        // The removed row never reached the server, so removing it leaves nothing to save and the
        // row count drops by one.
        assertFalse(p.isDirty());
        assertEquals(rows - 1, onEdt(p.payeeTable::getRowCount));
    }

    // ---------------------------------------------------------------- helpers

    /** Add, then the name typed into the new row's name cell. */
    private static void addPayee(Blacklist_PayeePanel p, String name) throws Exception {
        onEdt(() -> p.getBtnAdd().doClick());
        // Add selects the new row, so its index is read after the click.
        editCell(p.payeeTable, onEdt(p.payeeTable::getSelectedRow), name);
    }

    /** The name cell of the row edited: text entered, editing ended (Enter). */
    private static void editCell(JTable table, int row, String text) throws Exception {
        onEdt(() -> {
            // Column 1 holds the name; stopCellEditing commits the editor's text into the model,
            // as Enter would.
            table.editCellAt(row, 1);
            ((JTextField) table.getEditorComponent()).setText(text);
            table.getCellEditor().stopCellEditing();
        });
    }

    /** The payee list on the server: per bank number 999 and 001 the count and the names. */
    private static String storedPayeeList() throws Exception {
        // Reads the PayeeList element straight from the configuration, past the blacklist classes.
        String text = new ConfigurationWorkspace(false, ws).getConfigurationElement("PayeeList").get().value;
        Properties props = new Properties();
        props.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        List<String> parts = new ArrayList<>();
        // Both bank numbers must be present: a missing Name.0 gives parseInt null and a
        // NumberFormatException.
        for (String bno : new String[] { "999", "001" }) {
            int n = Integer.parseInt(props.getProperty(bno + ".Name.0"));
            List<String> names = new ArrayList<>();
            // Name.0 gives the count n and Name.1 to Name.n the names; e.g. a count of 2 under 999
            // gives "2 Acme Shell Corp, Bogus Trading".
            for (int i = 1; i <= n; i++) {
                names.add(props.getProperty(bno + ".Name." + i));
            }
            parts.add(n + " " + String.join(", ", names));
        }
        return String.join(" / ", parts);
    }

    private List<String> storedPayeeCategories() throws Exception {
        return main.getBlacklistWorkspace().getPayeeCategories("").stream()
                .map(c -> c.getBno() + " " + c.getCategory() + " " + c.getPayees()).collect(Collectors.toList());
    }

    private List<String> storedCategories() throws Exception {
        return main.getBlacklistWorkspace().getCategories().getCategories();
    }

    /** A check-stock image file: a grey or light blue form with a frame. */
    private File imageFile(String format, int n) throws Exception {
        // TYPE_3BYTE_BGR for BMP and TYPE_BYTE_GRAY for TIFF, so the loader sees both a colour and
        // a grey image.
        BufferedImage image = new BufferedImage(120, 50, format.equals("bmp") ? BufferedImage.TYPE_3BYTE_BGR
                : BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(220, 235, 250));
        g.fillRect(0, 0, 120, 50);
        g.setColor(Color.BLACK);
        g.drawRect(2, 2, 115, 45);
        g.drawString("Check " + n, 10, 30);
        g.dispose();
        File f = tmp.resolve("check" + n + "." + format).toFile();
        // ImageIO.write returns false when no writer handles the format, and the assert turns that
        // into a failure.
        assertTrue(ImageIO.write(image, format, f));
        return f;
    }

    /** A new entry from the image file, as the panel's Add makes it. */
    private Blacklist_Checkstock checkstock(File file, String docId) {
        ImageLoader loader = new ImageLoader(window, "test");
        Blacklist_Checkstock c = new Blacklist_Checkstock("001",
                new SB_CheckstockImage(loader.loadImage(window, file.getPath(), 0), ws));
        c.setDocId(docId);
        c.setImgDateScanned(new Date());
        // State 1 so that updateBlacklistCheckstock stores the entry as new.
        c.setState(1);
        return c;
    }

    private static List<String> columnValues(JTable table, int column) {
        List<String> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // getValueAt goes through the row sorter and its filter, so only the visible rows are
            // collected, in view order.
            values.add((String) table.getValueAt(row, column));
        }
        return values;
    }

    /** The n-th component of the type in the container (depth first). */
    private static <T extends Component> T find(Container c, Class<T> type, int n) {
        return findAll(c, type).get(n);
    }

    private static AbstractButton button(Container c, String text, int n) {
        // Buttons are matched by their text, and n counts only among those with that text, in
        // depth-first order.
        return findAll(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).collect(Collectors.toList())
                .get(n);
    }
}
