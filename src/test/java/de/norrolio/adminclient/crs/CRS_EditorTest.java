/*
 * Runs the rules editor of the admin client end to end: a server started by StandInFixture, one
 * main window and one open editor are shared by every test, and each test builds its own rule with
 * newRule and scenario instead of restoring earlier state. Tests trigger the window's named
 * actions through act and the editor's graph actions through graphAction. Any dialog an action
 * opens is answered by the shared DialogAnswerer, whose handler, answer, input and file fields a
 * test sets before the action. UI work runs on the event thread through onEdt, and waitFor polls
 * conditions from the test thread. The trees snapshots let assertUndoRedo compare the model before
 * an action, after it, after undo and after redo.
 */
package de.norrolio.adminclient.crs;

import static de.norrolio.adminclient.SwingSupport.findAll;
import static de.norrolio.adminclient.SwingSupport.first;
import static de.norrolio.adminclient.SwingSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mxgraph.model.mxGraphModel;
import com.mxgraph.view.mxGraph;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.StandInFixture;
import de.norrolio.adminclient.SwingSupport.DialogAnswerer;
import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_ElementIdGenerator;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphsOverviewModelEntry;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_IndicatorTypeConfig;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter.TARGET_REGION;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesData;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesUpgrade;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesValidation;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_Editor.DRAG_MODE;
import de.norrolio.adminclient.crs.gui.CRS_GraphsOverviewDialog;
import de.norrolio.adminclient.crs.gui.CRS_IGraphCell;
import de.norrolio.adminclient.crs.gui.CRS_RuleBlockDialog;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.adminclient.crs.gui.CRS_TransferableElement.TRANSFERABLE_TYPE;
import de.norrolio.adminclient.crs.gui.actions.CRS_ExpandAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_GraphAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveRuleBlockAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_UpdateRuleBlockAction;
import de.norrolio.adminclient.crs.gui.panels.CRS_QueuesPanel;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;
import de.norrolio.signplus.client.utils.jext.NumberTextField;
import de.norrolio.signplus.client.utils.props.ResourceCache;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * The jobs of the rules editor, run in the main window through its actions, the graph's actions and
 * the detail panels against the stand-in (under Xvfb); then the rules they rest on: the XML round
 * trip, validation, undo and redo of every undoable action, the upgrade chain.
 */
class CRS_EditorTest {

    /**
     * Started once in start and closed last in stop, after the dialog answerer.
     */
    private static StandInServer server;
    /**
     * Shown once; act looks its actions up by name, and the editor and workspace below are taken
     * from it.
     */
    private static Admin_MainWindow mw;
    private static CRS_Editor editor;
    /**
     * Every test reads and changes the rule currently loaded here, so a test's result depends on
     * the rule it created itself.
     */
    private static CRS_Workspace ws;
    /**
     * Shared by all tests: handler gets each new window and returns true when it dealt with it,
     * answer maps a message text to the option chosen, input and file answer name prompts and file
     * choosers, and texts records the messages shown.
     */
    private static DialogAnswerer dialogs;

    /**
     * A fresh JUnit directory per test, holding the exported XML, PNG and PostScript files.
     */
    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        // The server comes first, so the main window created next has a server to reach.
        server = StandInFixture.start();
        dialogs = new DialogAnswerer();
        mw = StandInFixture.mainWindow();
        // Shown on the event thread, as Swing requires.
        onEdt(() -> mw.setVisible(true));
        editor = mw.getCRSEditor();
        ws = mw.getCRSWorkspace();
        // Opens the editor once for the whole class; job6 closes it and reopens it with the same
        // action, so later tests still find it open.
        act("AC_EditCRS");
    }

    @AfterAll
    static void stop() {
        // The answerer is closed before the server, while no action is still running against it.
        dialogs.close();
        server.close();
    }

    @BeforeEach
    void answerAsAUser() {
        // Each test starts with no recorded messages, no window handling of its own and every
        // option dialog answered OK; a test overrides these only for what it needs.
        dialogs.texts.clear();
        dialogs.handler = w -> false;
        dialogs.answer = text -> JOptionPane.OK_OPTION;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    void job1NewRuleFromTheSettingsDialogAndItsElementsInTheDetailPanels() throws Exception {
        // newRule ticks Amount, Payee name and VIP customer in the settings dialog, so the two
        // checked here must be among the selected indicators.
        newRule("J1");
        assertEquals("J1", ws.getCurrentRulesId());
        // onEdt returns the supplier's value here, so the model is read on the event thread.
        assertTrue(onEdt(() -> riskIndicatorsSelected()).containsAll(List.of("Amount", "Payee name")));

        // Adds one scenario to the rule and fills its condition with Amount > 1000 and its
        // decision with id D1 and score 50.
        scenario("Amount", ">", "1000", "D1", "50");
        // Path 0, 0 runs from the rule to its first link and on to that link's first child, the
        // scenario's condition.
        CRS_Condition condition = (CRS_Condition) child(rule(), 0, 0);
        // Variable id, range minimum, range maximum and explicit flag are joined with single
        // spaces, so the expected text fixes each value in that order.
        assertEquals("211 1000  true", condition.getVariable().getVariableId() + " " + condition.getRangeMin() + " "
                + condition.getRangeMax() + " " + condition.isExplicit());
        CRS_Decision decision = (CRS_Decision) child(condition, 0, 0);
        // The weight function reads Amount because scenario clicks the Amount check box in the
        // decision panel.
        assertEquals("D1 50 Amount", decision.getDecisionId() + " " + decision.getScore() + " " + decision.getWeightFunction());
        assertTrue(ws.isCurrentRuleStructureValid());
        // Edited and not yet saved, so the editor counts as dirty.
        assertTrue(editor.isDirty());
    }

    @Test
    void job2SaveSaveAsAndTheOverviewActivateRemoveOpenAndDelete() throws Exception {
        newRule("J2A");
        scenario("Amount", ">", "1000", "D1", "50");
        // Save stores the rule on the server in the background, so the test polls until the server
        // lists J2A and the dirty flag is cleared.
        act("CRS_Save");
        waitFor(() -> ids().contains("J2A") && !editor.isDirty());

        // The text typed into the name prompt that Save As opens.
        dialogs.input = "J2B";
        act("CRS_SaveAs");
        waitFor(() -> ids().contains("J2B") && "J2B".equals(ws.getCurrentRulesId()));

        // Activates J2B in the rules overview; activeRuleId reads the active rule back from the
        // server on each poll.
        overview("J2B", "Activate");
        waitFor(() -> "J2B".equals(activeRuleId()));
        // the overview closes itself when it opens a rule; the active rule can't be deleted
        overview("J2B", "Open");
        waitFor(() -> "J2B".equals(ws.getCurrentRulesId()) && !editor.isDirty()
                && Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof CRS_GraphsOverviewDialog && w.isDisplayable()));
        // J2B is both open and active, so deleting it is not offered.
        assertFalse(mw.getAction("CRS_Delete").isEnabled());
        // a second overview activates another rule: the closed one no longer listens
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        overview("J2A", "Activate");
        waitFor(() -> "J2A".equals(activeRuleId()));
        // Runs an empty task on the event thread, so events the activation queued are handled
        // before the handler is removed.
        onEdt(() -> null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), errors);
        // The open rule J2B is no longer the active one (J2A is), so it can be deleted again.
        assertTrue(mw.getAction("CRS_Delete").isEnabled());

        dialogs.input = "J2C";
        act("CRS_SaveAs");
        waitFor(() -> "J2C".equals(ws.getCurrentRulesId()) && ids().contains("J2C"));
        // The delete confirmation is answered with OK by the default answer set before each test.
        act("CRS_Delete");
        waitFor(() -> !ids().contains("J2C"));
        assertTrue(dialogs.texts.contains("Delete the rule J2C on the server?"));
        // Remove in the overview asks a yes/no question, so the answer switches to YES.
        dialogs.answer = text -> JOptionPane.YES_OPTION;
        overview("J2B", "Remove");
        waitFor(() -> !ids().contains("J2B"));
        // Only the two removed rules are gone; J2A stays on the server.
        assertTrue(ids().contains("J2A"));
    }

    @Test
    void job3ImportAndExportXmlValidAgainstDtdAndSchemaAndAsImage() throws Exception {
        newRule("J3");
        scenario("Payee name", "equals", "ACME", "D3", "10");
        File xml = tmp.resolve("J3.xml").toFile();
        // The file chooser that Export opens is answered with this file.
        dialogs.file = xml;
        act("CRS_Export");
        // Export writes in the background, so the test waits for the closing Rules tag; text
        // returns an empty string on a read error, which keeps the poll going.
        waitFor(() -> xml.isFile() && text(xml).trim().endsWith("</Rules>"));
        // validateXML throws an SP_Exception on invalid content, so reaching the next line means
        // the file passed.
        new CRS_RulesValidation("1.1").validateXML(Files.readAllBytes(xml.toPath()));
        // the name typed without its extension: the file with the extension is asked about first
        long written = xml.lastModified();
        dialogs.file = tmp.resolve("J3").toFile();
        act("CRS_Export");
        waitFor(() -> xml.lastModified() != written && text(xml).trim().endsWith("</Rules>"));
        // The chooser got J3 without extension, the export asked about J3.xml, and it is the only
        // message since the list was cleared before the test.
        assertEquals("[The file J3.xml exists. Replace it?]", dialogs.texts.toString());

        dialogs.answer = text -> JOptionPane.OK_OPTION;
        // A different rule is opened first, so the import has to switch the editor back to J3, the
        // id stored in the file.
        newRule("J3B");
        dialogs.file = xml;
        act("CRS_Import");
        waitFor(() -> "J3".equals(ws.getCurrentRulesId()));
        assertEquals("Payee name", ((CRS_Condition) child(rule(), 0, 0)).getVariable().getName());

        File png = tmp.resolve("J3.png").toFile();
        // Exported directly through the editor; ImageIO.read returns null when no reader
        // recognises the file, which the assertion rejects.
        editor.exportRule(png, "png");
        assertNotNull(ImageIO.read(png));
    }

    @Test
    void job4UndoRedoAndZoomOfGraphAndPreview() throws Exception {
        newRule("J4");
        // The rule's child count before the new scenario, used to check that undo and redo each
        // change it by exactly one.
        int before = rule().getChildren().size();
        // The add action works on the selected element, so the rule itself is selected first.
        onEdt(() -> editor.getRulesPane().setSelectedElement(rule(), null));
        graphAction("CRS_AddScenarioAction");
        assertEquals(before + 1, rule().getChildren().size());
        act("CRS_Undo");
        assertEquals(before, rule().getChildren().size());
        act("CRS_Redo");
        assertEquals(before + 1, rule().getChildren().size());

        // Each zoom step is 0.1: from a starting factor z, one zoom in gives z + 0.1, and two zoom
        // outs then give z - 0.1; the delta absorbs rounding of the doubles.
        double zoom = editor.getRulesPane().getCurrentZoomfactor();
        act("CRS_ZoomIn");
        assertEquals(zoom + 0.1, editor.getRulesPane().getCurrentZoomfactor(), 1e-6);
        act("CRS_ZoomOut");
        act("CRS_ZoomOut");
        assertEquals(zoom - 0.1, editor.getRulesPane().getCurrentZoomfactor(), 1e-6);

        double preview = editor.getPreviewPane().getCurrentZoomfactor();
        // One event-thread task sets the drag mode to ADD, runs the preview zoom and sets the mode
        // back to NONE, so no other event sees the mode in between.
        onEdt(() -> {
            editor.setDragMode(DRAG_MODE.ADD);
            // the editor's own action, bound to the "+" key
            editor.getActionMap().get("CRS_ZoomInPreviewAction").actionPerformed(null);
            editor.setDragMode(DRAG_MODE.NONE);
        });
        assertEquals(preview + 0.1, editor.getPreviewPane().getCurrentZoomfactor(), 1e-6);
    }

    @Test
    void job5SettingsDialogShowsQueuesCategoriesIndicatorsConstantsResetPointsAndInterimResults() throws Exception {
        newRule("J5");
        List<String> seen = new CopyOnWriteArrayList<>();
        // Acts only on the settings dialog; any other window is left to the rest of the answerer.
        dialogs.handler = w -> {
            if (!(w instanceof CRS_SettingsDialog)) {
                return false;
            }
            // The risk indicator table is the one with a Used column.
            JTable indicators = tableWithColumn(w, "Used");
            // the table sorts by the clicked column
            Rectangle type = indicators.getTableHeader().getHeaderRect(1);
            indicators.getTableHeader().dispatchEvent(new MouseEvent(indicators.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                    0, 0, type.x + 5, type.y + 5, 1, false));
            // After the sort, the first and last rows hold the lowest and highest type, recorded
            // as "first|last".
            seen.add(indicators.getValueAt(0, 1) + "|" + indicators.getValueAt(indicators.getRowCount() - 1, 1));
            // The first cell of the table with a Route from column, the default reset point.
            seen.add(String.valueOf(tableWithColumn(w, "Route from").getValueAt(0, 0)));
            // Row count of the table with a Number column, then the column names of the constants
            // table and the interim results table, which is found by its exact Name|Type columns.
            seen.add(tableWithColumn(w, "Number").getRowCount() + " " + columns(tableWithColumn(w, "Description")) + " "
                    + columns(first(w, JTable.class, t -> columns(t).equals("Name|Type"))));
            // The dialog's only text area is the rule comment, checked below to prove that Ok took
            // the dialog's values.
            first(w, JTextArea.class, a -> true).setText("settings");
            click(w, "Ok");
            return true;
        };
        act("CRS_Settings");
        // The handler adds three entries, and the test waits for all three before checking.
        waitFor(() -> seen.size() == 3);
        waitFor(() -> "settings".equals(rule().getComment()));
        // indicators sorted by type, the default reset point, the input and output queue, the
        // constants and the interim results tables
        assertEquals("[Decimal|Yes/no, Input, 2 Name|Value|Description Name|Type]", seen.toString());
        // The default queue set of the rule holds five queues.
        assertEquals(5, ws.getCurrentRulesData().getQueues().get(CRS_Workspace.KEY_DEFAULT_QUEUES).size());
        assertEquals("[Signature verification, Fraud review]", ws.getVisualCategories().toString());
        assertEquals("[Exception, Archive]", ws.getTechnicalCategories().toString());
        // The operator labels offered for indicators whose type config carries type character '1'.
        assertEquals(List.of("=", ">", ">=", "<", "<=", "between", "n/a", "available"), labels('1'));
        // The labels offered for type character '4'.
        assertEquals(List.of("equals", "n/a", "available"), labels('4'));
    }

    @Test
    void aBankNumberThatSortsBeforeTheSelectedLastTabGetsItsTabInOrderAndIsSelected() throws Exception {
        newRule("J5B");
        List<String> tabs = new CopyOnWriteArrayList<>();
        dialogs.handler = w -> {
            if (!(w instanceof CRS_SettingsDialog)) {
                return false;
            }
            // The clicks are queued, so the handler returns first and the answerer stays free to
            // answer the prompts that New bank number opens.
            SwingUtilities.invokeLater(() -> {
                // The tab pane of the queues panel, one tab per bank number.
                JTabbedPane bnos = first(first(w, CRS_QueuesPanel.class, p -> true), JTabbedPane.class, t -> true);
                try {
                    first(w, AbstractButton.class, b -> "Queues per bank number".equals(b.getText())).doClick();
                    // 002 is then the last tab and selected, and 001 sorts before it
                    for (String bno : List.of("002", "001")) {
                        // The text the answerer types into the bank number prompt.
                        dialogs.input = bno;
                        first(w, AbstractButton.class, b -> "New bank number ...".equals(b.getText())).doClick();
                    }
                }
                finally {
                    // In finally, so the tab titles are recorded and the dialog cancelled even
                    // when a click fails, and the waiting test then reports the tab state.
                    for (int i = 0; i < bnos.getTabCount(); i++) {
                        tabs.add(bnos.getTitleAt(i));
                    }
                    tabs.add("selected " + bnos.getTitleAt(bnos.getSelectedIndex()));
                    click(w, "Cancel");
                }
            });
            return true;
        };
        act("CRS_Settings");
        waitFor(() -> !tabs.isEmpty());
        // All and Default come first, the bank numbers follow in sorted order, and the newly added
        // 001 is the selected tab.
        assertEquals("[All, Default, 001, 002, selected 001]", tabs.toString());
    }

    @Test
    void job6CloseAsksWhenThereAreUnsavedChanges() throws Exception {
        newRule("J6");
        // Forces unsaved changes, so Close has to ask.
        onEdt(() -> editor.setDirty(true));
        // Cancel on the discard question keeps the editor open.
        dialogs.answer = text -> JOptionPane.CANCEL_OPTION;
        act("CRS_Close");
        assertTrue(editor.isVisible());
        dialogs.answer = text -> JOptionPane.OK_OPTION;
        act("CRS_Close");
        assertFalse(editor.isVisible());
        // Both attempts asked the same question.
        assertEquals("[Discard the changes?, Discard the changes?]", dialogs.texts.toString());
        // Reopens the editor for the tests that follow.
        act("AC_EditCRS");
    }

    @Test
    void job7DirectImportAndUpgradeOfTheActiveRuleWithVariablesServedBeforeTheLogin() throws Exception {
        Admin_ServerInterface si = (Admin_ServerInterface) StandInFixture.workspace().getServerInterface();
        // Logged off, the server interface still serves the variables, and eight of them arrive.
        StandInFixture.workspace().logoff();
        assertEquals(8, si.loadCRSVariables(ws, new CRS_ElementIdGenerator(0)).size());
        // Logs in again, since the actions below need a session.
        StandInFixture.workspace().login("admin", "admin".toCharArray());

        newRule("J7");
        scenario("Amount", ">", "1000", "D1", "50");
        File xml = tmp.resolve("J7.xml").toFile();
        // Written straight from the workspace, without the export dialog.
        ws.exportXmlFile(xml);
        dialogs.file = xml;
        // Direct import stores the file's rule on the server and makes it the active rule.
        act("CRS_DirectImport");
        waitFor(() -> "J7".equals(activeRuleId()));
        assertTrue(dialogs.texts.contains("The rule J7 was imported and is now active."));

        // The same rule marked as version 1.0 under another name, as an older editor would have
        // stored it.
        String old = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
                .replace("Version=\"1.1\"", "Version=\"1.0\"").replace("Name=\"J7\"", "Name=\"J7OLD\"");
        // Stored as the active rule, so the direct upgrade below works on it.
        storeOnServer(si, old, "J7OLD", true);
        // The upgrade rewrites the active rule on the server; its message tells the test when it
        // has finished.
        act("CRS_DirectUpgrade");
        waitFor(() -> dialogs.texts.contains("The active rule was upgraded to version 1.1."));
        // The stored element is found through the address map entry named J7OLD.xml, and its
        // version must now be 1.1.
        assertEquals("1.1", CRS_Helper.parseRulesVersionFromConfigElement(si.loadRulesData(confElemId(si, "J7OLD"))));
        // A second upgrade finds nothing to do, and its message is recorded before act returns, as
        // the immediate assertion needs.
        act("CRS_DirectUpgrade");
        assertTrue(dialogs.texts.contains("The active rule has version 1.1 already."));
    }

    @Test
    void job8PrintsTheGraphToAPostScriptFile() throws Exception {
        newRule("J8");
        File ps = tmp.resolve("J8.ps").toFile();
        // Registers a print service so the print dialog has a printer even on a machine without
        // one.
        PrintServiceLookup.registerService(new FilePrinter());
        dialogs.handler = w -> {
            // The print dialog is recognised by its Print To File check box; null means another
            // window, left unhandled.
            JCheckBox toFile = first(w, JCheckBox.class, b -> "Print To File".equals(b.getText()));
            if (toFile == null) {
                return false;
            }
            toFile.setSelected(true);
            // Set before the click, so the file prompt that follows Print is answered with this
            // file.
            dialogs.file = ps;
            click(w, "Print");
            return true;
        };
        act("CRS_Print");
        // Printing runs in the background; any content shows the job has written.
        waitFor(() -> ps.length() > 0);
        // ISO-8859-1 maps every byte to a character, so binary parts of the PostScript cannot
        // break the decoding.
        String text = new String(Files.readAllBytes(ps.toPath()), StandardCharsets.ISO_8859_1);
        // A PostScript header and at least one page comment; on failure the message shows the
        // first 40 characters.
        assertTrue(text.startsWith("%!PS") && text.contains("%%Page: 1"), text.substring(0, 40));
    }

    // ------------------------------------------------------------------ rules

    @Test
    void xmlRoundTripKeepsEveryElementKind() throws Exception {
        byte[] every;
        // Loaded from the test resources next to this class, a file with every element kind.
        try (InputStream in = getClass().getResourceAsStream("every-element.xml")) {
            every = in.readAllBytes();
        }
        CRS_RulesData data = ws.parseRuleData(every);
        // The parsed rules go into the editor, and the export below writes what the editor then
        // holds.
        onEdt(() -> editor.setCurrentRulesData(data, true, false));
        File first = tmp.resolve("first.xml").toFile();
        ws.exportXmlFile(first);
        // The first export is parsed again, loaded and exported once more.
        CRS_RulesData again = ws.parseRuleData(Files.readAllBytes(first.toPath()));
        onEdt(() -> editor.setCurrentRulesData(again, true, false));
        File second = tmp.resolve("second.xml").toFile();
        ws.exportXmlFile(second);

        String text = Files.readString(second.toPath());
        // The second export must equal the first, so a round trip through the editor loses or
        // changes nothing.
        assertEquals(Files.readString(first.toPath()), text);
        // Each text marks one element kind or attribute form that must still be present after two
        // round trips.
        for (String kind : List.of("BNo Number=\"001\"", "BNo Number=\"DEF\"", "<Queue", "<Constant", "<RuleTab", "<HLink",
                "<VLink", "<Compare", "RangeMin=\"@LIMIT\"", "RangeMax=\"$211\"", "<Decision", "<InterimResult",
                "<Target", "<RuleBlockReference", "<ReferenceVLink", "<Variable Id=\"33000\"", "<ResetPoint",
                "<DoNotDelete>4</DoNotDelete>", "<RouteFrom>", "<RuleBlock Name")) {
            assertTrue(text.contains(kind), kind);
        }
    }

    @Test
    void brokenFilesAreReportedWithTheirValidationErrors() {
        CRS_RulesValidation validation = new CRS_RulesValidation("1.1");
        // The root holds an element that neither the DTD nor the schema declares.
        String broken = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Rules SYSTEM \"crs.dtd\">\n"
                + "<Rules Version=\"1.1\" Timestamp=\"2026-01-01 00:00:00.0\" Name=\"X\"><Bogus/></Rules>";
        SP_Exception e = assertThrows(SP_Exception.class, () -> validation.validateXML(broken.getBytes(StandardCharsets.UTF_8)));
        // The exception carries the text from the resource cache, while the details stay in the
        // validation object.
        assertEquals(ResourceCache.get().getProperty("SP_Exception.CRS.Error.ReadXml", "SignBase"), e.getMessage());
        // The parse errors are kept, and the first one names the undeclared element.
        assertTrue(validation.getSAXParseExceptions().get(0).getMessage().contains("Bogus"));
        // a target without its queue breaks the dtd and the schema
        String noQueue = broken.replace("<Bogus/>", "<RuleTab><Target Type=\"Always\"/></RuleTab>");
        assertThrows(SP_Exception.class, () -> validation.validateXML(noQueue.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void everyUndoableActionIsUndoneAndRedone() throws Exception {
        newRule("UR");
        // Two scenarios give the actions below conditions and decisions to work on.
        scenario("Amount", ">", "1000", "D1", "50");
        scenario("Payee name", "equals", "ACME", "D2", "10");
        // Each action works on the selected element and an action may change the selection, so the
        // element is selected again before each one.
        select(rule());
        undoRedo("CRS_AddScenarioAction");
        select(rule());
        undoRedo("CRS_AddDecisionAction");
        select(find("Amount > 1000"));
        undoRedo("CRS_AddConditionAction");
        select(find("Amount > 1000"));
        undoRedo("CRS_InsertConditionAction");
        select(find("Payee name equals ACME"));
        undoRedo("CRS_InsertScenarioAction");
        select(find("Payee name equals ACME"));
        undoRedo("CRS_MoveElementUpAction");
        select(find("Payee name equals ACME"));
        undoRedo("CRS_MoveElementDownAction");
        select(find("Payee name equals ACME"));
        // Copying only fills the clipboard and changes no tree, so it is run without an undo
        // check.
        graphAction("CRS_CopyAction");
        select(find("Payee name equals ACME"));
        undoRedo("CRS_InsertClipboardAction");
        select(rule());
        undoRedo("CRS_AddClipboardAction");
        // Expanding changes only the expanded flag, which the tree snapshot shows as a leading
        // minus.
        undoRedo(() -> new CRS_ExpandAction(find("Amount > 1000"), null).actionPerformed(null));
        // Runs the expand action once more after the redo, changing the condition's expanded state
        // again before the drags below.
        onEdt(() -> new CRS_ExpandAction(find("Amount > 1000"), null).actionPerformed(null));

        // the drag actions: a new scenario and a scenario dropped onto the rule, a condition onto a
        // scenario; the region of the cell decides where, so the first region that takes it is used
        dropAndUndo(DRAG_MODE.ADD, null, rule());
        dropAndUndo(DRAG_MODE.MOVE, "Payee name equals ACME", rule());
        dropAndUndo(DRAG_MODE.COPY, "Payee name equals ACME", rule());
        dropAndUndo(DRAG_MODE.MOVE_CONDITION, "Amount > 1000", find("Payee name equals ACME"));
        dropAndUndo(DRAG_MODE.COPY_CONDITION, "Amount > 1000", find("Payee name equals ACME"));

        // Cutting the Payee name scenario from the rule, and later removing it.
        select(root("Payee name equals ACME"));
        undoRedo("CRS_CutAction");
        select(find("Amount > 1000"));
        undoRedo("CRS_RemoveConditionAction");
        select(root("Payee name equals ACME"));
        undoRedo("CRS_RemoveScenarioAction");
        // A decision straight below the rule exists since the redone add decision action.
        select(unconditionalDecision());
        undoRedo("CRS_RemoveDecisionAction");

        // the rule blocks: create from the selection, edit, unbind and remove a reference, remove
        select(root("Payee name equals ACME"));
        // Names the new rule block RB in the first enabled text field and confirms with Ok.
        dialogs.handler = w -> {
            if (!(w instanceof CRS_RuleBlockDialog)) {
                return false;
            }
            first(w, ExtendedTextField.class, f -> f.isEnabled()).setText("RB");
            click(w, "Ok");
            return true;
        };
        List<String> beforeBlock = trees();
        // The dialog works on the current selection, the Payee name scenario, and turns it into a
        // block.
        onEdt(() -> new CRS_RuleBlockDialog(mw, null).open());
        waitFor(() -> ws.getCurrentRulesData().getRuleBlocks().size() == 1);
        assertUndoRedo(beforeBlock);
        CRS_RuleBlock block = ws.getCurrentRulesData().getRuleBlocks().get(0);
        // A changed copy, so the update action holds both the old and the new block.
        CRS_RuleBlock changed = (CRS_RuleBlock) block.clone();
        changed.setComment("changed");
        undoRedo(() -> new CRS_UpdateRuleBlockAction(block, changed).actionPerformed(null));
        // The block reference that took the scenario's place in the rule.
        CRS_RuleBlockReference reference = reference(rule());
        // The reference is collapsed first when it is expanded.
        if (reference.isExpanded()) {
            onEdt(() -> new CRS_ExpandAction(reference, null).actionPerformed(null));
        }
        onEdt(() -> editor.getRulesPane().setSelectedElement(reference, null));
        undoRedo("CRS_UnbindRuleBlockReferenceAction");
        // Undoes the unbind again, so the reference exists for the removal below.
        act("CRS_Undo");
        // Selected again, since the undo may have left another element selected.
        onEdt(() -> editor.getRulesPane().setSelectedElement(reference, null));
        undoRedo("CRS_RemoveRuleBlockReferenceAction");
        // A press on the block's entry in the rule blocks panel selects it, and the remove action
        // then removes that block.
        undoRedo(() -> {
            JLabel entry = first(editor.getRuleBlocksPanel(), JLabel.class, l -> "RB".equals(l.getText()));
            entry.dispatchEvent(new MouseEvent(entry, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false));
            new CRS_RemoveRuleBlockAction().actionPerformed(null);
        });

        // the settings: an OK keeps the queues, reset points and interim results as they are
        int queues = ws.getCurrentRulesData().getQueues().get(CRS_Workspace.KEY_QUEUES_ALL).size();
        dialogs.handler = w -> {
            if (!(w instanceof CRS_SettingsDialog)) {
                return false;
            }
            first(w, JTextArea.class, a -> true).setText("undo me");
            click(w, "Ok");
            return true;
        };
        act("CRS_Settings");
        waitFor(() -> "undo me".equals(rule().getComment()));
        assertEquals(queues, ws.getCurrentRulesData().getQueues().get(CRS_Workspace.KEY_QUEUES_ALL).size());
        assertEquals(1, ws.getCurrentRulesData().getResetPoints().size());
        act("CRS_Undo");
        // Undo brings back the comment the rule had before, an empty one.
        assertEquals("", rule().getComment());
        act("CRS_Redo");
        assertEquals("undo me", rule().getComment());
    }

    @Test
    void undoOfAMoveUpAndOfACutKeepsTheUnfilledElementsUnprocessed() throws Exception {
        newRule("UP");
        select(rule());
        graphAction("CRS_AddScenarioAction");
        select(rule());
        graphAction("CRS_AddScenarioAction");
        // Two newly added scenarios are still unfilled; their count in the element manager must
        // survive each undo.
        int unprocessed = ws.getGraphsElementManager().getNumberOfUnprocessedElements();
        // The second-last child of the rule, which has an element above it to move past.
        select(child(rule(), rule().getChildren().size() - 2));
        graphAction("CRS_MoveElementUpAction");
        act("CRS_Undo");
        assertEquals(unprocessed, ws.getGraphsElementManager().getNumberOfUnprocessedElements(), "move up");
        // The first child of the rule is cut and the cut undone.
        select(child(rule(), 0));
        graphAction("CRS_CutAction");
        act("CRS_Undo");
        assertEquals(unprocessed, ws.getGraphsElementManager().getNumberOfUnprocessedElements(), "cut");
    }

    @Test
    void theOnlyTargetOfADecisionCannotBeRemoved() throws Exception {
        newRule("DT");
        scenario("Amount", ">", "1000", "D1", "50");
        // Rule, link, condition, then the condition's link and the decision below it.
        CRS_GraphElement decision = child(child(rule(), 0, 0), 0, 0);
        // A new decision comes with exactly one target.
        assertEquals(1, decision.getChildren().size());
        select(decision);
        List<Boolean> enabled = onEdt(() -> {
            // The targets table is the showing table that has a Queue column.
            JTable targets = first(editor, JTable.class, t -> t.isShowing() && columns(t).contains("Queue"));
            targets.setRowSelectionInterval(0, 0);
            // A right-button press with the popup trigger set opens the table's context menu for
            // the selected row.
            targets.dispatchEvent(new MouseEvent(targets, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            List<Boolean> items = new ArrayList<>();
            for (String text : List.of("Edit target ...", "Remove target")) {
                // The popup may live in its own window, so every window is searched for the
                // showing item with that text.
                AbstractButton item = Arrays.stream(Window.getWindows()).map(w -> first(w, AbstractButton.class,
                        b -> b.isShowing() && text.equals(b.getText()))).filter(b -> b != null).findFirst().get();
                items.add(item.isEnabled());
            }
            // Closes the popup, so no menu stays open for later tests.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return items;
        });
        // The only target can be edited but not removed.
        assertEquals(List.of(true, false), enabled);
    }

    @Test
    void upgradeChainTakesOldRulesToTheEditorVersionOnly() throws Exception {
        File xml = tmp.resolve("U.xml").toFile();
        newRule("U");
        scenario("Amount", ">", "1000", "D1", "50");
        ws.exportXmlFile(xml);
        String current = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);

        // Rules data built without the editor, its XML text put straight into the config element.
        CRS_RulesData old = new CRS_RulesData(ws);
        old.getConfigElement().value = current.replace("Version=\"1.1\"", "Version=\"1.0\"");
        // A 1.0 rule is upgraded to 1.1, and the result must carry 1.1 and pass validation.
        assertTrue(new CRS_RulesUpgrade("1.1").upgradeRule(old));
        assertEquals("1.1", CRS_Helper.parseRulesVersionFromXmlString(old.getConfigElement().value));
        new CRS_RulesValidation("1.1").validateXML(old.getConfigElement().value);

        CRS_RulesData same = new CRS_RulesData(ws);
        same.getConfigElement().value = current;
        // A rule already at 1.1 counts as upgraded and keeps its text unchanged.
        assertTrue(new CRS_RulesUpgrade("1.1").upgradeRule(same));
        assertEquals(current, same.getConfigElement().value);

        CRS_RulesData unknown = new CRS_RulesData(ws);
        unknown.getConfigElement().value = current.replace("Version=\"1.1\"", "Version=\"2.0\"");
        // A version newer than the editor's is not upgraded but fails.
        assertThrows(Exception.class, () -> new CRS_RulesUpgrade("1.1").upgradeRule(unknown));
    }

    // ------------------------------------------------------------------ helpers

    /** A new rule through CRS_New, its id and risk indicators entered in the settings dialog. */
    private static void newRule(String id) throws Exception {
        onEdt(() -> editor.setDirty(false));
        // Answers only the settings dialog: the first enabled text field gets the id, and column 2
        // of the indicator table is ticked in every row whose name in column 0 is one of the
        // three.
        dialogs.handler = w -> {
            if (!(w instanceof CRS_SettingsDialog)) {
                return false;
            }
            first(w, ExtendedTextField.class, f -> f.isEnabled()).setText(id);
            JTable indicators = tableWithColumn(w, "Used");
            for (int row = 0; row < indicators.getRowCount(); row++) {
                if (List.of("Amount", "Payee name", "VIP customer").contains(indicators.getValueAt(row, 0))) {
                    indicators.setValueAt(Boolean.TRUE, row, 2);
                }
            }
            click(w, "Ok");
            return true;
        };
        act("CRS_New");
        // The rule counts as created once the workspace reports its id.
        waitFor(() -> id.equals(ws.getCurrentRulesId()));
        // Later windows are no longer handled by this handler.
        dialogs.handler = w -> false;
    }

    /** A scenario added to the rule, its condition and decision filled in the detail panels. */
    private static void scenario(String indicator, String operator, String value, String decisionId, String score)
            throws Exception {
        // The scenario is added below the rule, so the rule is selected first.
        onEdt(() -> editor.getRulesPane().setSelectedElement(rule(), null));
        graphAction("CRS_AddScenarioAction");
        List<CRS_GraphElement> scenarios = rule().getChildren();
        // The new scenario is the rule's second-last child; the first child of that link is its
        // condition.
        CRS_GraphElement condition = scenarios.get(scenarios.size() - 2).getChildren().get(0);
        select(condition);
        onEdt(() -> {
            // Only the showing combo boxes belong to the condition panel: the first picks the
            // indicator, the second the operator.
            List<ExtendedComboBox> combos = findAll(editor, ExtendedComboBox.class);
            combos.removeIf(c -> !c.isShowing());
            pick(combos.get(0), indicator);
            pick(combos.get(1), operator);
            JTextComponent field = first(editor, ExtendedTextField.class, f -> f.isShowing());
            field.setText(value);
        });
        // From the condition down through its link to the decision.
        select(condition.getChildren().get(0).getChildren().get(0));
        onEdt(() -> {
            // The decision id is the showing text field that is not a number field; the score goes
            // into the number field.
            first(editor, ExtendedTextField.class, f -> f.isShowing() && !(f instanceof NumberTextField)).setText(decisionId);
            first(editor, NumberTextField.class, f -> f.isShowing()).setText(score);
            // Clicking the Amount check box sets the decision's weight function.
            first(editor, JCheckBox.class, b -> b.isShowing() && "Amount".equals(b.getText())).doClick();
        });
    }

    private static void pick(ExtendedComboBox combo, String item) {
        // Items are compared by their text, so any item type works; a missing item fails the test.
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (item.equals(String.valueOf(combo.getItemAt(i)))) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static void select(CRS_GraphElement element) throws Exception {
        onEdt(() -> editor.getRulesPane().setSelectedElement(element, null));
    }

    private static CRS_Rule rule() {
        return ws.getCurrentRulesData().getRuleElement();
    }

    /** The element at the path of child positions below the element. */
    private static CRS_GraphElement child(CRS_GraphElement element, int... path) {
        CRS_GraphElement e = element;
        for (int i : path) {
            e = e.getChildren().get(i);
        }
        // a scenario hangs below its link
        return e.getChildren().isEmpty() || !(e instanceof CRS_Link) ? e
                : e.getChildren().get(0);
    }

    /** The first element of the rule (or its blocks) shown with the label. */
    private static CRS_GraphElement find(String label) {
        CRS_GraphElement found = find(rule(), label);
        assertNotNull(found, label);
        return found;
    }

    /**
     * Depth first, parent before children; the first element whose toString equals the label wins,
     * null when none does.
     */
    private static CRS_GraphElement find(CRS_GraphElement e, String label) {
        if (label.equals(e.toString())) {
            return e;
        }
        for (CRS_GraphElement c : e.getChildren()) {
            CRS_GraphElement r = find(c, label);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** The first condition straight below the rule (a scenario) shown with the label. */
    private static CRS_GraphElement root(String label) {
        // Looks only at the links directly below the rule, not at deeper scenarios.
        for (CRS_GraphElement link : rule().getChildren()) {
            if (!link.getChildren().isEmpty() && label.equals(link.getChildren().get(0).toString())) {
                return link.getChildren().get(0);
            }
        }
        throw new AssertionError("no scenario " + label);
    }

    /** A decision straight below the rule. */
    private static CRS_GraphElement unconditionalDecision() {
        // Takes the first link below the rule whose first child is a decision.
        for (CRS_GraphElement link : rule().getChildren()) {
            if (!link.getChildren().isEmpty() && link.getChildren().get(0) instanceof CRS_Decision) {
                return link.getChildren().get(0);
            }
        }
        throw new AssertionError("no decision below the rule");
    }

    /**
     * Depth first; null when the tree holds no block reference.
     */
    private static CRS_RuleBlockReference reference(CRS_GraphElement e) {
        if (e instanceof CRS_RuleBlockReference) {
            return (CRS_RuleBlockReference) e;
        }
        for (CRS_GraphElement c : e.getChildren()) {
            CRS_RuleBlockReference r = reference(c);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * An empty string on a read error, so a waitFor poll reading a half-written file simply tries
     * again.
     */
    private static String text(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            return "";
        }
    }

    private static List<String> riskIndicatorsSelected() {
        List<String> names = new ArrayList<>();
        // Names of the rule's risk indicators that are marked selected, in the rule's order.
        ws.getCurrentRulesData().getRiskIndicators().stream().filter(r -> r.isSelected()).forEach(r -> names.add(r.getName()));
        return names;
    }

    private static List<String> labels(char type) {
        List<String> labels = new ArrayList<>();
        // The type configs registered for the given type character, turned into their labels.
        for (Object o : ws.getTypeConfigsByType(type)) {
            labels.add(((CRS_IndicatorTypeConfig) o).getLabel());
        }
        return labels;
    }

    /**
     * An empty list on a server error, so a poll keeps running instead of failing.
     */
    private static List<String> ids() {
        try {
            return ws.getAllCRSRuleIds();
        }
        catch (SP_Exception e) {
            return List.of();
        }
    }

    private static String activeRuleId() {
        try {
            // Each poll resets the address maps before reading the active rule; null on a server
            // error keeps the poll going.
            ws.resetAddressMaps();
            return ws.getActiveRuleId();
        }
        catch (SP_Exception e) {
            return null;
        }
    }

    /** Opens the rules overview, selects the rule and presses the button. */
    private static void overview(String ruleId, String button) throws Exception {
        // The overview is recognised by a list whose first entry is an overview entry; returning
        // false leaves a window unanswered for now.
        dialogs.handler = w -> {
            JList<?> list = first(w, JList.class, l -> l.getModel().getSize() > 0
                    && l.getModel().getElementAt(0) instanceof CRS_GraphsOverviewModelEntry);
            if (list == null) {
                return false;
            }
            // as a user, waits until the overview has loaded every rule
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // An entry whose data has not arrived yet means the overview is still loading.
                if (!((CRS_GraphsOverviewModelEntry) list.getModel().getElementAt(i)).isDataAvailable()) {
                    return false;
                }
            }
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (ruleId.equals(((CRS_GraphsOverviewModelEntry) list.getModel()
                        .getElementAt(i)).getRuleId())) {
                    list.setSelectedIndex(i);
                    AbstractButton b = first(w, AbstractButton.class, x -> button.equals(x.getText()));
                    // A disabled button is not pressed, and the handler returns false.
                    if (!b.isEnabled()) {
                        return false;
                    }
                    // Open closes the overview itself; after the others the user cancels it
                    dialogs.handler = x -> !"Open".equals(button) && first(x, JList.class, l -> l == list) != null && click(x, "Cancel");
                    // The button is pressed later, so the handler returns before the button's
                    // action runs.
                    SwingUtilities.invokeLater(b::doClick);
                    return true;
                }
            }
            return false;
        };
        act("CRS_Load");
        // Reset once CRS_Load returns, so the handler does not act on later windows.
        dialogs.handler = w -> false;
    }

    private static String confElemId(Admin_ServerInterface si, String ruleId) throws SP_Exception {
        // The address map entry named after the rule's file holds the id of its config element;
        // null when no entry matches.
        for (Object o : si.getAllAddressMaps()) {
            if (((AddressMapItem) o).file.equals(ruleId + ".xml")) {
                return ((AddressMapItem) o).privateElement;
            }
        }
        return null;
    }

    /** Stores rules as an older editor did, and marks them active. */
    private static void storeOnServer(Admin_ServerInterface si, String xml, String ruleId, boolean active) throws Exception {
        // A config element with the rules element type and the raw XML as its value, and its
        // length set from that XML.
        ConfigurationElement ce = new ConfigurationElement(0);
        ce.elementType = ConfigurationElement.ELEMENT_TYPE_CRS_RULES;
        ce.type = '8';
        ce.id = mw.getConfigurationWorkspace().getUniqueID();
        ce.value = xml;
        ce.updateLength(xml.length());
        // One unique id names the config element, and another unique id is used for the address
        // map entry pointing to it.
        si.updateRulesData('C', ce, 'C', CRS_Helper.createAddressMapItem(mw.getConfigurationWorkspace().getUniqueID(),
                ruleId + ".xml", ce.id));
        for (Object o : si.getAllAddressMaps()) {
            AddressMapItem item = (AddressMapItem) o;
            // The entry named as the active file is pointed at the new element, which makes the
            // stored rule the active one.
            if (active && item.file.equals(CRS_Workspace.ADDR_ACTIVE_FILE_NAME)) {
                item.privateElement = ce.id;
                si.updateCRSAddressMap('M', item);
            }
        }
    }

    /**
     * A drag of the selected element (or a scenario from the palette) over the target, and its drop
     * once the editor's preview of the drag has been drawn, as a user sees it before letting go.
     */
    private static void drop(DRAG_MODE mode, CRS_GraphElement target, TARGET_REGION region) throws Exception {
        // Builds the drag parameter from the target's cell and bounds, with a scenario
        // transferable only for ADD, and announces it as a dragged element.
        CRS_MovedElementParameter p = onEdt(() -> {
            CRS_IGraphCell cell = cellOf(target);
            Rectangle bounds = editor.getRulesPane().getGraph().getCellBounds(cell).getRectangle();
            editor.setDragMode(mode);
            CRS_MovedElementParameter dragged = new CRS_MovedElementParameter(cell, region, bounds,
                    mode == DRAG_MODE.ADD ? TRANSFERABLE_TYPE.SCENARIO : null, new ArrayList<>());
            EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DRAGGED_ELEMENT.intValue(), true, true, dragged);
            return dragged;
        });
        // The drop may only follow once every thread named PreviewThread has ended, that is, once
        // the preview of the drag is drawn.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("PreviewThread")));
        onEdt(() -> {
            // The moved element event with the same parameter performs the drop, then the drag
            // mode is reset.
            EventHandler.getInstance().changeState(EAdmin_EventId.CRS_MOVED_ELEMENT.intValue(), true, true, p);
            editor.setDragMode(DRAG_MODE.NONE);
        });
    }

    private static void dropAndUndo(DRAG_MODE mode, String source, CRS_GraphElement target) throws Exception {
        List<String> before = trees();
        // Regions are tried in enum order; the source is selected again before each try, and a
        // region that changes nothing leaves nothing to undo.
        for (TARGET_REGION region : TARGET_REGION.values()) {
            select(source == null ? rule() : find(source));
            drop(mode, target, region);
            if (!before.equals(trees())) {
                // The first region that changed the trees is checked with undo and redo, and no
                // other region is tried.
                assertUndoRedo(before);
                return;
            }
        }
        throw new AssertionError(mode + " dropped nowhere");
    }

    private static CRS_IGraphCell cellOf(CRS_GraphElement element) {
        mxGraph graph = editor.getRulesPane().getGraph();
        // The rule pane's cell is matched by element id among all descendants of the default
        // parent.
        for (Object c : mxGraphModel.getDescendants(graph.getModel(), graph.getDefaultParent())) {
            if (c instanceof CRS_IGraphCell && ((CRS_IGraphCell) c).getCRSGraphElement().getId() == element.getId()) {
                return (CRS_IGraphCell) c;
            }
        }
        throw new AssertionError("no cell of " + element);
    }

    private static List<String> trees() {
        // One string for the rule, then one per rule block made of name, comment and tree, so a
        // change to a block's comment alone also shows.
        CRS_RulesData d = ws.getCurrentRulesData();
        List<String> t = new ArrayList<>();
        t.add(tree(d.getRuleElement()));
        for (CRS_RuleBlock b : d.getRuleBlocks()) {
            t.add(b.getName() + " " + b.getComment() + " " + tree(b));
        }
        return t;
    }

    private static String tree(CRS_GraphElement e) {
        for (CRS_GraphElement c : e.getChildren()) {
            // the elements of a rule block keep the block as their parent wherever they are shown
            assertTrue(c.getParent() == e || c.getParent() instanceof CRS_RuleBlock,
                    "parent of " + c.toTechnicalString() + " is " + c.getParent());
        }
        // Each element reads ClassName:label(child,child,), with a minus before the label when the
        // element is collapsed.
        StringBuilder sb = new StringBuilder(e.getClass().getSimpleName()).append(':').append(e.isExpanded() ? "" : "-")
                .append(e.toString()).append('(');
        for (CRS_GraphElement c : e.getChildren()) {
            sb.append(tree(c)).append(',');
        }
        return sb.append(')').toString();
    }

    private static void graphAction(String name) throws Exception {
        onEdt(() -> {
            CRS_GraphAction action = editor.getGraphActions().get(name);
            // A disabled action fails the test instead of doing nothing unnoticed.
            assertTrue(action.isEnabled(), name + " is disabled");
            action.actionPerformed(null);
        });
    }

    private static void undoRedo(String name) throws Exception {
        // The enabled check runs on the event thread, before the before snapshot is taken.
        assertTrue(onEdt(() -> editor.getGraphActions().get(name).isEnabled()), name + " is disabled");
        undoRedo(() -> editor.getGraphActions().get(name).actionPerformed(null));
    }

    private static void undoRedo(Runnable action) throws Exception {
        // The snapshot is taken before the action, which runs on the event thread.
        List<String> before = trees();
        onEdt(action::run);
        assertUndoRedo(before);
    }

    private static void assertUndoRedo(List<String> before) throws Exception {
        List<String> after = trees();
        // The action must have changed something, undo must restore the before state exactly, and
        // redo must restore the after state.
        assertNotEquals(before, after);
        act("CRS_Undo");
        assertEquals(before, trees());
        act("CRS_Redo");
        assertEquals(after, trees());
    }

    private static void act(String name) throws Exception {
        // The action gets an event from the main window with id 0 and its name as command.
        onEdt(() -> mw.getAction(name).actionPerformed(new ActionEvent(mw, 0, name)));
    }

    /**
     * Clicks the button later, so a modal dialog the click opens does not block the dialog
     * answerer; false when the window has no such button.
     */
    private static boolean click(Window w, String text) {
        AbstractButton b = first(w, AbstractButton.class, x -> text.equals(x.getText()));
        if (b != null) {
            // The click is queued, so this method returns before the click's action runs.
            SwingUtilities.invokeLater(b::doClick);
        }
        return b != null;
    }

    private static JTable tableWithColumn(Component c, String column) {
        // The first table with a column of that name; null when none matches.
        return first(c, JTable.class, t -> {
            for (int i = 0; i < t.getColumnCount(); i++) {
                if (column.equals(t.getColumnName(i))) {
                    return true;
                }
            }
            return false;
        });
    }

    private static String columns(JTable t) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < t.getColumnCount(); i++) {
            names.add(t.getColumnName(i));
        }
        // Column names joined by a bar, for example Name|Type.
        return String.join("|", names);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Waits at most 15 seconds; on timeout the error lists the messages seen so far.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; dialogs: " + dialogs.texts);
            }
            Thread.sleep(50);
            // Runs an empty task on the event thread, so events queued up to this point are
            // handled before the next check; it must not be called from the event thread itself.
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /**
     * A printer for machines without one: it prints only to files, through the JDK's PostScript
     * stream print service.
     */
    private static final class FilePrinter implements PrintService {
        /**
         * The two service formatted flavors, which hand the printed graph over as pageable or
         * printable.
         */
        private static final DocFlavor[] FLAVORS = { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };

        public String getName() {
            return "File printer";
        }

        public DocPrintJob createPrintJob() {
            // A print job whose listeners are ignored; only print does work.
            return new DocPrintJob() {
                public PrintService getPrintService() {
                    return FilePrinter.this;
                }

                public PrintJobAttributeSet getAttributes() {
                    return new HashPrintJobAttributeSet();
                }

                public void addPrintJobListener(PrintJobListener l) {
                }

                public void removePrintJobListener(PrintJobListener l) {
                }

                public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) {
                }

                public void removePrintJobAttributeListener(PrintJobAttributeListener l) {
                }

                public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
                    // Every requested attribute except the destination goes on to the PostScript
                    // service.
                    HashPrintRequestAttributeSet rest = new HashPrintRequestAttributeSet(attributes);
                    // The destination chosen with Print To File names the output file.
                    Destination d = (Destination) attributes.get(Destination.class);
                    rest.remove(Destination.class);
                    try (OutputStream out = new FileOutputStream(new File(d.getURI()))) {
                        // The first PostScript stream factory for the document's flavor writes the
                        // document into the file.
                        StreamPrintServiceFactory.lookupStreamPrintServiceFactories(doc.getDocFlavor(), "application/postscript")[0]
                                .getPrintService(out).createPrintJob().print(doc, rest);
                    }
                    catch (IOException e) {
                        // A failure to open or write the file is passed on as a PrintException.
                        throw new PrintException(e);
                    }
                }
            };
        }

        public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) {
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) {
        }

        public PrintServiceAttributeSet getAttributes() {
            HashPrintServiceAttributeSet s = new HashPrintServiceAttributeSet();
            // Reports its name and that it accepts jobs.
            s.add(new PrinterName(getName(), null));
            s.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
            return s;
        }

        public <T extends PrintServiceAttribute> T getAttribute(Class<T> c) {
            // Looks the attribute up in a freshly built set; null for any other category.
            return c.cast(getAttributes().get(c));
        }

        public DocFlavor[] getSupportedDocFlavors() {
            // A copy, so callers cannot change the flavor array.
            return FLAVORS.clone();
        }

        public boolean isDocFlavorSupported(DocFlavor f) {
            return List.of(FLAVORS).contains(f);
        }

        public Class<?>[] getSupportedAttributeCategories() {
            // Supports only a destination and a number of copies.
            return new Class<?>[] { Destination.class, Copies.class };
        }

        public boolean isAttributeCategorySupported(Class<? extends Attribute> c) {
            return c == Destination.class || c == Copies.class;
        }

        public Object getDefaultAttributeValue(Class<? extends Attribute> c) {
            // One copy by default, and out.ps in the working directory as the default destination.
            return c == Copies.class ? new Copies(1) : c == Destination.class ? new Destination(new File("out.ps").toURI()) : null;
        }

        public Object getSupportedAttributeValues(Class<? extends Attribute> c, DocFlavor f, AttributeSet a) {
            // Exactly one copy is allowed; other categories report no supported values.
            return c == Copies.class ? new CopiesSupported(1, 1) : null;
        }

        public boolean isAttributeValueSupported(Attribute v, DocFlavor f, AttributeSet a) {
            // Accepts any value whose category is supported.
            return isAttributeCategorySupported(v.getCategory());
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor f, AttributeSet a) {
            // Reports no attribute as unsupported.
            return null;
        }

        public ServiceUIFactory getServiceUIFactory() {
            // Offers no service specific dialog.
            return null;
        }
    }
}
