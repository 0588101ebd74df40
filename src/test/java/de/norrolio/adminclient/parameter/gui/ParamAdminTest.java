/*
 * Drives the parameter administration through the main window against the server that
 * StandInFixture starts, touching Swing only inside onEdt calls: it clicks buttons, menu items,
 * tree rows and table cells, then checks what the server or the workspace holds. All tests share
 * the static window, workspace, server interface, panel and dialog answerer, so data stored by one
 * test stays visible to the others. That is why reload empties the workspace and waits for a fresh
 * load before a test reads the tables. A test sets the answerer's input, file, answer or handler
 * before the action that opens a dialog, and compares its texts list with the expected messages.
 * Background work is awaited by polling in waitUntil, which also pauses and runs an empty task
 * through onEdt before the assertions.
 */
package de.norrolio.adminclient.parameter.gui;

import static de.norrolio.adminclient.SwingSupport.findAll;
import static de.norrolio.adminclient.SwingSupport.first;
import static de.norrolio.adminclient.SwingSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.adminclient.StandInFixture;
import de.norrolio.adminclient.SwingSupport.DialogAnswerer;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttributeSet;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElementHandlingType;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.parameter.businessmodel.ParamAdmin_CharsetComplianceDocumentFilter;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.utils.props.ResourceCache;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * The jobs of the parameter administration, through its panels as the main window shows them,
 * against the stand-in; plus the editor's charset rules and the archive conflicts.
 */
class ParamAdminTest {

    /**
     * Started once for the class in start and closed in stop; every test's data lives on it for
     * the whole run.
     */
    private static StandInServer server;
    private static Admin_MainWindow mw;
    /**
     * Workspace of the main window; the tests change and read the configuration through it, and
     * forgetAll empties it before each reload.
     */
    private static ConfigurationWorkspace cws;
    /**
     * Server interface of the fixture's workspace, used to read and write elements on the server
     * directly, so assertions see what was saved rather than the window's copy.
     */
    private static Admin_ServerInterface si;
    /**
     * Obtained on the event dispatch thread; the helpers search inside it on every call instead of
     * keeping the panels they find.
     */
    private static ParamAdmin_MainPanel panel;
    private static DialogAnswerer dialogs;

    /**
     * A new directory per test from JUnit; zip and the export targets write here, which is why zip
     * is an instance method.
     */
    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        server = StandInFixture.start();
        dialogs = new DialogAnswerer();
        mw = StandInFixture.mainWindow();
        cws = mw.getConfigurationWorkspace();
        si = (Admin_ServerInterface) StandInFixture.workspace().getServerInterface();
        // Clears anything the workspace held before the first test runs.
        cws.forgetAll();
        panel = onEdt(() -> mw.getParameterPanel());
    }

    @AfterAll
    static void stop() {
        // The answerer is closed before the server.
        dialogs.close();
        server.close();
    }

    @Test
    void fileManagementListsTheAddressMapsPerTabAndFilters() throws Exception {
        // Two files with different machines and instance types, so that each filter below keeps
        // exactly one of them.
        store("j1a.ini", "host1", "SignBase", "[a]");
        store("j1b.ini", "host2", "Client", "[b]");
        reload();
        // The first tabbed pane found is the one holding the three filter tabs; its titles are
        // read in order.
        JTabbedPane tabs = first(panel, JTabbedPane.class, t -> true);
        assertEquals("Machine Instance type File", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
        // containsAll rather than equals, because files stored by other tests stay on the shared
        // server.
        assertTrue(files().containsAll(List.of("j1a.ini", "j1b.ini")));

        // Choosing host1 in the machine filter narrows the table to j1a.ini alone.
        click(AddressMapAttribute.MACHINE, "host1");
        assertEquals(List.of("j1a.ini"), files());
        // Index 2 is the file tab; clicking j1b.ini there leaves only that row, so the machine
        // filter chosen on tab 0 does not narrow it.
        onEdt(() -> tabs.setSelectedIndex(2));
        click(AddressMapAttribute.FILE, "j1b.ini");
        assertEquals(List.of("j1b.ini"), files());
        // Back to tab 0, since later tests read tab() and expect the machine tab.
        onEdt(() -> tabs.setSelectedIndex(0));
    }

    @Test
    void topographySavesARemovedComponentAndCancelsARemovedSystem() throws Exception {
        // The first line of the system text is its description; each further line is a component
        // with semicolon-separated fields, shown in the tree as a row like "Client [CL1 (::2)]".
        ParamAdmin_TopographyPanel topo = topography("J2SYS", "J2 system\nClient;N;CL;2;1;Clients\nSignBase;C;SB;1;1;Server");
        List<JButton> buttons = new ArrayList<>(findAll(topo, JButton.class));
        buttons.removeIf(b -> b.getText().isEmpty());   // scroll bar arrows; then Save (Ok), Cancel, Help

        // Removing the Client component and saving writes the system back without that line; the
        // assertion reads the server, not the workspace.
        rightClick(topo, "Client [CL1 (::2)]");
        onEdt(() -> menuItem(ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.Remove", "language")).doClick());
        onEdt(() -> buttons.get(0).doClick());
        assertEquals("J2 system\nSignBase;C;SB;1;1;Server", si.getConfigurationElement("J2SYS").value);

        // Menu texts come from the language resources, so the test does not depend on the display
        // language.
        String removeSystem = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.RemoveSystem", "language");
        rightClick(topo, "J2 system");
        onEdt(() -> menuItem(removeSystem).doClick());
        assertFalse(rows(topo).contains("J2 system"));
        // Cancel brings back the tree as last saved, so the removed system row returns.
        onEdt(() -> buttons.get(1).doClick());
        assertTrue(rows(topo).contains("J2 system"));

        // chosen on one of its component lines, the whole system goes from the tree
        rightClick(topo, "SignBase [SB1 (::1)]");
        onEdt(() -> menuItem(removeSystem).doClick());
        assertFalse(rows(topo).contains("J2 system"));
        // saved with no system left, the new tree is laid out and shows that it is empty
        while (rows(topo).size() > 1) {
            // Row 0 is the root; each pass removes the system at row 1 until the root is the only
            // row left.
            rightClick(topo, rows(topo).get(1));
            onEdt(() -> menuItem(removeSystem).doClick());
        }
        onEdt(() -> buttons.get(0).doClick());
        // After the save the only row is the root, labelled with the empty-tree text.
        assertEquals(List.of(ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.RootNode_Empty.Label", "language")), rows(topo));
        // A height above zero shows the tree was laid out after the save, not merely given a new
        // row.
        assertTrue(onEdt(() -> first(topo, JTree.class, t -> true).getHeight() > 0));
    }

    @Test
    void topographyAddDialogOffersSaveOnceThePrefixIsTypedLastButNotWithASemicolon() throws Exception {
        // A system with no components, so the add dialog opens on a fresh component.
        ParamAdmin_TopographyPanel topo = topography("TCSYS", "TC system");
        List<Boolean> saveEnabled = new ArrayList<>();
        // The handler is offered each window that opens; it returns false for a window without a
        // TopographyComponentPanel, leaving that window alone.
        dialogs.handler = w -> {
            TopographyComponentPanel c = first(w, TopographyComponentPanel.class, p -> true);
            if (c == null) {
                return false;
            }
            List<JButton> buttons = new ArrayList<>(findAll(c, JButton.class));
            buttons.removeIf(b -> b.getText().isEmpty());   // spinner arrows; then Save (Ok), Cancel, Help
            // The prefix field is the text field whose grandparent is the component panel; the
            // spinner's own text field has the spinner as its grandparent and is excluded this
            // way.
            JTextField prefix = first(c, JTextField.class, f -> f.getParent().getParent() == c);
            first(c, JComboBox.class, b -> true).setSelectedItem("Client");
            first(c, JSpinner.class, b -> true).setValue(1);
            // Type and number are set first, so the prefix is the last value typed, and Save's
            // state is read right after it.
            prefix.setText("TC");
            saveEnabled.add(buttons.get(0).isEnabled());
            // A semicolon in the prefix disables Save; semicolons separate the fields of a
            // component line in the system text.
            prefix.setText("T;C");
            saveEnabled.add(buttons.get(0).isEnabled());
            // Cancel closes the dialog without storing the component.
            buttons.get(1).doClick();
            return true;
        };
        try {
            rightClick(topo, "TC system");
            onEdt(() -> menuItem(ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.Add", "language")).doClick());
        }
        finally {
            // Reset in finally, so the handler does not touch later tests' windows even when the
            // menu action throws.
            dialogs.handler = w -> false;
        }
        assertEquals(List.of(true, false), saveEnabled);
    }

    @Test
    void editorsAddressMapTableOffersDeleteOnlyWhileARowIsLeft() throws Exception {
        reload();
        // The name the add action's input dialog receives for the new file.
        dialogs.input = "jd.ini";
        onEdt(() -> tab().miAdd.doClick());
        ParamAdmin_Editor editor = openEditor();
        List<Boolean> deleteEnabled = onEdt(() -> {
            // The editor's attribute table that is showing; the isShowing filter skips hidden
            // ones.
            JTable table = first(first(editor, ParamAdmin_AddressMapAttributeTable.class, t -> t.isShowing()), JTable.class, t -> true);
            popup(table);
            // Adds a second line; the row count of 2 checked below shows the table started with
            // one.
            menuItem("Add line").doClick();
            List<Boolean> enabled = new ArrayList<>();
            // With one of two rows selected, a row remains after deleting, so Delete is enabled.
            table.setRowSelectionInterval(0, 0);
            popup(table);
            enabled.add(menuItem("Delete line").isEnabled());
            // With every row selected, none would remain, so Delete must be disabled; the row
            // count check makes sure two rows were really there.
            table.selectAll();
            popup(table);
            enabled.add(table.getRowCount() == 2 && menuItem("Delete line").isEnabled());
            // Closes the popup so it does not stay open into later tests.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return enabled;
        });
        onEdt(() -> editor.cancelButton.doClick());
        assertEquals(List.of(true, false), deleteEnabled);
    }

    @Test
    void addEditAndDeleteAFileWithApplyCancelAndRefresh() throws Exception {
        reload();
        dialogs.input = "j3.ini";
        onEdt(() -> tab().miAdd.doClick());
        // The typed text is saved in the editor; the workspace stays dirty until Apply sends it to
        // the server.
        edit(openEditor(), "[j3]\nx=1");
        onEdt(() -> fileManagement().getApplyButton().doClick());
        waitUntil(() -> !cws.isDirty());
        // The id of the new file's private element, found by file name among the workspace's
        // address maps.
        String id = privateElement("j3.ini");
        assertEquals("[j3]\nx=1", si.getConfigurationElement(id).value);

        select("j3.ini");
        onEdt(() -> tab().miEdit.doClick());
        edit(openEditor(), "[j3]\nx=2");
        // Cancel in the file management discards the edit that was not applied, so the workspace
        // keeps x=1.
        onEdt(() -> fileManagement().getCancelButton().doClick());
        assertEquals("[j3]\nx=1", cws.lookupConfElement(id).value);

        // Changed on the server behind the window's back; only Refresh brings the new value in.
        ConfigurationElement onServer = si.getConfigurationElement(id);
        onServer.value = "[j3]\nx=3";
        si.updateConfigurationElement(onServer);
        onEdt(() -> fileManagement().getRefreshButton().doClick());
        waitUntil(() -> {
            // read once: the refresh in the background replaces the elements
            ConfigurationElement element = cws.lookupConfElement(id);
            return element != null && "[j3]\nx=3".equals(element.value);
        });

        select("j3.ini");
        onEdt(() -> tab().miDelete.doClick());
        onEdt(() -> fileManagement().getApplyButton().doClick());
        waitUntil(() -> !cws.isDirty());
        // The element is gone from the server, which reports the missing id with NoDataException.
        assertThrows(NoDataException.class, () -> si.getConfigurationElement(id));
        assertFalse(files().contains("j3.ini"));
    }

    @Test
    void editorRefusesTextOutsideTheCharsetAndNonBreakingSpacesInTheFilesListed() throws Exception {
        // Each filter is built for a file extension; as the assertions show, the ini filter
        // refuses the text below and the xml filter lets it through.
        PlainDocument ini = new PlainDocument();
        ini.setDocumentFilter(new ParamAdmin_CharsetComplianceDocumentFilter("ini"));
        PlainDocument xml = new PlainDocument();
        xml.setDocumentFilter(new ParamAdmin_CharsetComplianceDocumentFilter("xml"));
        // Emptied so that only the messages of these inserts are compared.
        dialogs.texts.clear();
        onEdt(() -> {
            // Every insert goes to offset 0; refused text leaves the document unchanged, so only
            // ok=1 remains. The euro sign lies outside the ini charset and brings the charset
            // message.
            ini.replace(0, 0, "price=10 \u20AC", null);
            // A non-breaking space is refused with its own message.
            ini.replace(0, 0, "name=a\u00A0b", null);
            ini.replace(0, 0, "ok=1", null);
            // Both characters pass the xml filter, and no message is shown for them.
            xml.replace(0, 0, "\u20AC\u00A0", null);
            return null;
        });
        assertEquals("ok=1", ini.getText(0, ini.getLength()));
        assertEquals("\u20AC\u00A0", xml.getText(0, xml.getLength()));
        // Exactly two messages, in the order of the inserts: charset first, then the non-breaking
        // space.
        assertEquals(List.of(text("ParamAdmin_Editor.FormatLimit.NotSupportedCharacters.Text"),
                text("ParamAdmin_Editor.FormatLimit.NbspCharacter.Text")), dialogs.texts);
    }

    @Test
    void exportsAllToAZipImportsItAgainAndImportsAPlainFilesArchive() throws Exception {
        store("j4.ini", "host4", "SignBase", "[j4]\nk=v");
        reload();
        // Snapshot of every address map with its value, without ids, to compare after the round
        // trip.
        Set<String> before = contents();
        String idBefore = privateElement("j4.ini");
        // Export target given without an extension; the import below reads all.zip, so the export
        // adds .zip.
        dialogs.file = tmp.resolve("all").toFile();
        onEdt(() -> fileManagement().getExportAllButton().doClick());
        dialogs.file = tmp.resolve("all.zip").toFile();
        onEdt(() -> fileManagement().getImportAllButton().doClick());
        // The import finishes in the background, which shows as a dirty workspace with Apply
        // enabled; onEdtQuietly turns an exception in the check into false, so polling goes on.
        waitUntil(() -> onEdtQuietly(() -> cws.isDirty() && fileManagement().getApplyButton().isEnabled()));
        onEdt(() -> fileManagement().getApplyButton().doClick());
        waitUntil(() -> !cws.isDirty());
        reload();
        assertEquals(before, contents());
        // The import creates new elements instead of reusing the old ids, so the contents compare
        // equal while j4.ini's private element id changes.
        assertNotEquals(idBefore, privateElement("j4.ini"));

        // A plain archive of two files without address maps: j4.ini with new content and nb.ini
        // holding a non-breaking space.
        File plain = zip("plain.zip", "j4.ini", "[j4]\nk=new", "nb.ini", "name=a\u00A0b");
        ParamAdmin_ImportArchiveDialog dialog = onEdt(() -> new ParamAdmin_ImportArchiveDialog(fileManagement(), fileManagement().exportImportManager, plain));
        // The first attribute set of the dialog's table gets host4 and SignBase, the machine and
        // instance type j4.ini is stored under.
        AddressMapAttributeSet attributes = dialog.addressMapTable.getAddressMapAttributeSets().get(0);
        attributes.setAttributeValue(AddressMapAttribute.MACHINE, "host4");
        attributes.setAttributeValue(AddressMapAttribute.INSTANCE_TYPE, "SignBase");
        dialogs.texts.clear();
        onEdt(() -> {
            dialog.getbtnOk().doClick();
            return null;
        });
        // nb.ini is refused with the non-breaking-space message, and one conflict is reported for
        // j4.ini; the server value checked afterwards shows the imported text replaced the stored
        // one.
        assertEquals(List.of(MessageFormat.format(text("ParamAdmin_ExportImportManager.Message.ContainsNbsp"), "nb.ini"),
                MessageFormat.format(text("ParamAdmin_ExportImportManager.Message.ConflictsFound"), "1")), dialogs.texts);
        onEdt(() -> fileManagement().getApplyButton().doClick());
        waitUntil(() -> !cws.isDirty());
        assertEquals("[j4]\nk=new", si.getConfigurationElement(privateElement("j4.ini")).value);
        assertFalse(files().contains("nb.ini"));
    }

    @Test
    void zipExportAsksBeforeReplacingAFileAndAClashingImportCanBeDropped() throws Exception {
        store("jc.ini", "hostc", "Client", "[c]");
        reload();
        // An existing file at the export target, whose content "old" must survive.
        Path existing = Files.writeString(tmp.resolve("old.zip"), "old");
        File plain = zip("clash.zip", "jc.ini", "[c]\nnew=1");
        dialogs.texts.clear();
        // Every question is answered Cancel: the export's question about the existing file and the
        // import's conflict question.
        dialogs.answer = text -> JOptionPane.CANCEL_OPTION;
        try {
            onEdt(() -> {
                fileManagement().exportImportManager.exportWorkspace(cws.getAddressMapItems(), cws.getConfigurationElements(), existing.toFile());
                // jc.ini is imported with hostc and Client, the machine and instance type it is
                // already stored under, so it clashes with the stored map.
                fileManagement().exportImportManager.importArchive(plain, List.of("jc.ini"),
                        List.of(new AddressMapAttributeSet("", "hostc", "Client", "*", ConfigurationElementHandlingType.PRIVATE)),
                        "UTF-8");
                return null;
            });
        }
        finally {
            // Restored in finally; later tests depend on OK answers.
            dialogs.answer = text -> JOptionPane.OK_OPTION;
        }
        assertEquals(List.of(text("ParamAdmin_ExportImportManager.Message.FileExists"),
                MessageFormat.format(text("ParamAdmin_ExportImportManager.Message.ConflictsFound"), "1")), dialogs.texts);
        // Cancel kept the old file, and dropping the clash left the workspace clean with jc.ini
        // unchanged.
        assertEquals("old", Files.readString(existing));
        assertFalse(cws.isDirty());
        assertEquals("[c]", cws.lookupConfElement(privateElement("jc.ini")).value);
    }

    @Test
    void exportsTheSelectedAndEveryConfigurationAsIniFiles() throws Exception {
        // Both actions are looked up by name on the main window; their enabled state follows the
        // table selection.
        Action export = mw.getAction("ParamAdmin_Export");
        Action exportAll = mw.getAction("ParamAdmin_ExportAll");
        store("j5.ini", "host5", "SignBase", "[j5]\nport=5");
        // A clone of the stored map for j5c.ini is turned into one with only a common element by
        // moving the private element id to commonElement.
        AddressMapItem common = store("j5c.ini", "host5", "SignBase", "[j5c]").clone();
        common.commonElement = common.privateElement;
        common.privateElement = null;
        // Stored with change type 'M' over the existing map.
        assertTrue(cws.changeConfigurationData('M', common));
        reload();
        // After a reload nothing is selected, so exporting one file is disabled while exporting
        // all is enabled.
        assertFalse(export.isEnabled());
        assertTrue(exportAll.isEnabled());

        // the selection moves as the keyboard moves it: to a file with only a common element, then to j5.ini
        select("j5c.ini");
        // A file with only a common element cannot be exported on its own.
        assertFalse(export.isEnabled());
        select("j5.ini");
        assertTrue(export.isEnabled());
        // a filter rebuilds the table without a selection
        click(AddressMapAttribute.MACHINE, "host5");
        assertFalse(export.isEnabled());
        select("j5.ini");
        // Clearing the machine filter rebuilds the table again, so j5.ini is selected once more
        // afterwards.
        onEdt(() -> tab().lists.get(AddressMapAttribute.MACHINE).clearSelection());
        select("j5.ini");
        assertTrue(export.isEnabled());
        dialogs.file = tmp.resolve("one.ini").toFile();
        onEdt(() -> {
            // Called with a null event; the target file comes from the answerer's file.
            export.actionPerformed(null);
            return null;
        });
        // The exported ini uses the platform line separator in place of the stored \n.
        assertEquals("[j5]" + System.lineSeparator() + "port=5", Files.readString(tmp.resolve("one.ini")));

        // Export all writes into a directory, which must exist first.
        Path dir = Files.createDirectory(tmp.resolve("all"));
        dialogs.file = dir.toFile();
        onEdt(() -> {
            exportAll.actionPerformed(null);
            return null;
        });
        Set<String> expected = new TreeSet<>();
        // One file per configuration element, named by its id plus .ini, including the elements of
        // other tests.
        cws.getConfigurationElements().keySet().forEach(id -> expected.add(id + ".ini"));
        assertEquals(expected, new TreeSet<>(List.of(dir.toFile().list())));
        reload();
        // A reload drops the selection, disabling the single export again.
        assertFalse(export.isEnabled());
    }

    @Test
    void aCrsRulesFileOpensTheRulesEditor() throws Exception {
        ConfigurationElement rule = new ConfigurationElement(0);
        rule.id = cws.getUniqueID();
        rule.elementType = ConfigurationElement.ELEMENT_TYPE_CRS_RULES;
        // A rules document in the format the rules editor loads; its Name attribute J6 is the rule
        // id checked below.
        rule.value = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Rules SYSTEM \"crs.dtd\">\n"
                + "<Rules Version=\"1.1\" Timestamp=\"2026-01-02 03:04:05.678\" User=\"admin\" Comment=\"\" Name=\"J6\">\n"
                + "<BNo Number=\"999\"><Queue Number=\"1\" Name=\"Input\" Type=\"i*******\" Comment=\"\" />"
                + "<Queue Number=\"2\" Name=\"Output\" Type=\"o*******\" Comment=\"\" /></BNo>\n"
                + "<RuleTab><Target Type=\"Always\" Queue=\"2\" Result=\"4\" Priority=\"0\" Comment=\"\" /></RuleTab>\n"
                + "<Variable Id=\"211\" Name=\"Amount\" Type=\"double\" />\n"
                + "<ResetPoint Name=\"Input\"><DoNotDelete>1</DoNotDelete><RouteFrom>1</RouteFrom></ResetPoint>\n</Rules>\n";
        AddressMapItem ruleMap = new AddressMapItem();
        ruleMap.id = cws.getUniqueID();
        ruleMap.file = "J6.xml";
        ruleMap.machine = "*";
        ruleMap.component = "*";
        ruleMap.instance = "*";
        ruleMap.privateElement = rule.id;
        // Element and map are stored together through the rules call, both with change type 'C'.
        si.updateRulesData('C', rule, 'C', ruleMap);
        reload();

        select("J6.xml");
        dialogs.texts.clear();
        onEdt(() -> {
            JTable table = table();
            Rectangle r = table.getCellRect(table.getSelectedRow(), 0, true);
            // A double click (click count 2) with the left button inside the first cell of the
            // selected row.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        // No message was shown, so the file opened without an error.
        assertEquals(List.of(), dialogs.texts);
        assertEquals("J6", mw.getCRSWorkspace().getCurrentRulesData(false).getRuleId());
        assertTrue(mw.getCRSEditor().isShowing());
        // Returns to the file management so that later tests find it showing.
        onEdt(() -> mw.displayParameterEditor(ParamAdmin_MainPanel.PANEL_FILE_MANAGEMENT));
    }

    // ---------------------------------------------------------------- helpers

    /** A private file of one machine and instance type, stored on the server as one user would. */
    private static AddressMapItem store(String file, String machine, String component, String value) {
        // Element id and map id both come from the workspace, and the map refers to the element
        // through privateElement.
        ConfigurationElement ce = new ConfigurationElement(0);
        ce.id = cws.getUniqueID();
        ce.value = value;
        ce.elementType = ConfigurationElement.ELEMENT_TYPE_CONFIGURATION_DATA;
        AddressMapItem ami = new AddressMapItem();
        ami.id = cws.getUniqueID();
        ami.file = file;
        ami.machine = machine;
        ami.component = component;
        ami.instance = "*";
        ami.privateElement = ce.id;
        // The element is created before the map that refers to it; the test fails if either call
        // returns false.
        assertTrue(cws.changeConfigurationData('C', ce) && cws.changeConfigurationData('C', ami));
        return ami;
    }

    /** Loads the configuration into the panel afresh, as displaying the file management does. */
    private static void reload() throws Exception {
        onEdt(() -> {
            cws.forgetAll();
            mw.displayParameterEditor(ParamAdmin_MainPanel.PANEL_FILE_MANAGEMENT);
            return null;
        });
        // Waits until the configuration is loaded and no load is in progress.
        waitUntil(() -> cws.isConfigurationLoaded() && !cws.isConfigurationLoading());
    }

    private static ParamAdmin_FileManagementPanel fileManagement() {
        return first(panel, ParamAdmin_FileManagementPanel.class, p -> true);
    }

    private static ParamAdmin_FileManagementTab tab() {
        // The selected tab's component, so the result depends on which filter tab is selected.
        return (ParamAdmin_FileManagementTab) first(panel, JTabbedPane.class, t -> true).getSelectedComponent();
    }

    private static JTable table() {
        return first(tab(), JTable.class, t -> true);
    }

    /** The files the address-map table of the open tab shows. */
    private static List<String> files() throws Exception {
        return onEdt(() -> {
            List<String> files = new ArrayList<>();
            for (int r = 0; r < table().getRowCount(); r++) {
                // Column 0 holds the file name.
                files.add((String) table().getValueAt(r, 0));
            }
            return files;
        });
    }

    private static void select(String file) throws Exception {
        // indexOf gives -1 for a file that is not listed, and JTable then rejects the row index
        // with an IllegalArgumentException.
        int row = files().indexOf(file);
        onEdt(() -> {
            table().setRowSelectionInterval(row, row);
            return null;
        });
    }

    /** A click on this value of the open tab's filter list: one gesture of its toggling selection model. */
    private static void click(AddressMapAttribute list, String value) throws Exception {
        onEdt(() -> {
            // setValueIsAdjusting brackets the change, so listeners see one finished selection, as
            // one mouse click delivers it.
            tab().lists.get(list).setValueIsAdjusting(true);
            tab().lists.get(list).setSelectedValue(value, false);
            tab().lists.get(list).setValueIsAdjusting(false);
            return null;
        });
    }

    private static String privateElement(String file) {
        // get throws if no map has this file; when several do, the first one counts.
        return cws.getAddressMapItems().stream().filter(i -> i.file.equals(file)).findFirst().get().privateElement;
    }

    /** Each address map with the values of its files, without the ids. */
    private static Set<String> contents() {
        Set<String> set = new TreeSet<>();
        for (AddressMapItem i : cws.getAddressMapItems()) {
            ConfigurationElement p = cws.lookupConfElement(i.privateElement);
            // A map without a private element, or with one the workspace lacks, contributes the
            // text "null" as its value.
            set.add(i.file + "|" + i.machine + "|" + i.component + "|" + i.instance + "|" + (p == null ? null : p.value));
        }
        return set;
    }

    /** The editor window just opened. */
    private static ParamAdmin_Editor openEditor() throws Exception {
        return onEdt(() -> {
            // Of all showing editor windows, the last in Window.getWindows order wins; null if
            // none is showing.
            ParamAdmin_Editor last = null;
            for (Window w : Window.getWindows()) {
                if (w instanceof ParamAdmin_Editor && w.isShowing()) {
                    last = (ParamAdmin_Editor) w;
                }
            }
            return last;
        });
    }

    /** Replaces the editor's text as typing does, saves it and closes the editor. */
    private static void edit(ParamAdmin_Editor editor, String text) throws Exception {
        onEdt(() -> {
            JEditorPane pane = first(editor, JEditorPane.class, p -> true);
            // selectAll and replaceSelection change the document as typing does, so its document
            // filter applies.
            pane.selectAll();
            pane.replaceSelection(text);
            editor.saveButton.doClick();
            editor.cancelButton.doClick();
            return null;
        });
    }

    private static JMenuItem menuItem(String text) {
        // Every window is searched, since a popup menu can live in a window of its own; only
        // showing items with exactly this text count.
        for (Window w : Window.getWindows()) {
            JMenuItem item = first(w, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The topography panel, shown after a system with this id and text was stored on the server. */
    private static ParamAdmin_TopographyPanel topography(String id, String value) throws Exception {
        ConfigurationElement system = new ConfigurationElement(0);
        system.id = id;
        // The description is the first line of the text.
        system.description = value.split("\n")[0];
        system.value = value;
        system.elementType = ConfigurationElement.ELEMENT_TYPE_TOPOGRAPHY;
        // Written to the server directly, then picked up when the topography panel is displayed.
        si.updateConfigurationElement(system);
        onEdt(() -> mw.displayParameterEditor(ParamAdmin_MainPanel.PANEL_TOPOGRAPHY));
        return first(panel, ParamAdmin_TopographyPanel.class, p -> true);
    }

    /** The table's popup menu shown, as the look and feel shows it on a right click. */
    private static void popup(JTable table) {
        // Closes any open menu first, so the items found next belong to this popup.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        table.getComponentPopupMenu().show(table, 5, 5);
    }

    /** Right-clicks the tree row with this text (all rows expanded first). */
    private static void rightClick(Container c, String row) throws Exception {
        onEdt(() -> {
            JTree tree = first(c, JTree.class, t -> true);
            // getRowCount is read on every pass, so rows revealed by expanding earlier rows are
            // expanded too.
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
            }
            for (int r = 0; r < tree.getRowCount(); r++) {
                if (tree.getPathForRow(r).getLastPathComponent().toString().equals(row)) {
                    Rectangle b = tree.getRowBounds(r);
                    // Click count 1 with popupTrigger true and the right button, at mid-height of
                    // the row.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                            b.x + 5, b.y + b.height / 2, 1, true, MouseEvent.BUTTON3));
                    return null;
                }
            }
            throw new AssertionError("no row " + row);
        });
    }

    private static List<String> rows(Container c) throws Exception {
        return onEdt(() -> {
            JTree tree = first(c, JTree.class, t -> true);
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < tree.getRowCount(); r++) {
                // Each row is named by the toString of its node, the text rightClick matches.
                rows.add(tree.getPathForRow(r).getLastPathComponent().toString());
            }
            return rows;
        });
    }

    private File zip(String name, String... entries) throws Exception {
        Path zip = tmp.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Entries come as name and content pairs; an odd count fails on entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // Content is written as UTF-8, so the non-breaking space reaches the archive
                // intact.
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip.toFile();
    }

    private static String text(String key) {
        // The message text for this key, with null as the second argument; used to build the
        // expected dialog texts.
        return StandInFixture.workspace().ph.getProperty(key, null);
    }

    private static boolean onEdtQuietly(Callable<Boolean> call) {
        try {
            return onEdt(call);
        }
        catch (Exception e) {
            // False on any exception, so waitUntil simply polls again.
            return false;
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws Exception {
        // At most 200 polls 50 ms apart, about ten seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // A final check after the loop fails the test with "timed out".
        assertTrue(condition.getAsBoolean(), "timed out");
        // lets the panel's refresh after background work run first
        Thread.sleep(300);
        // An empty task through onEdt after the pause.
        onEdt(() -> null);
    }
}
