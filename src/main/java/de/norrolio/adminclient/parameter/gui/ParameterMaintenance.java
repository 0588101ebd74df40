/*
 * Shows the parameter administration screen as a tabbed panel. When the ParamAdmin.UseExtended
 * setting is true it builds Mapping, Config and Audit tabs, otherwise Config and Audit, and other
 * methods cast tabs by these fixed positions. Tab changes go through stateChanged, which asks the
 * tab being left whether it has unsaved changes, returns to it if the user cancels, and otherwise
 * refreshes the newly selected tab. The tab panels query the display rules held here: visibility
 * and editability of the CRS elements, and the hidden and read-only element name lists.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.SPConst;
import de.norrolio.SPFormat;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.signplus.client.scclient.SCHelpButton;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParameterMaintenance extends JPanel implements SPConst, ActionListener, ChangeListener {
    // from Admin_MainWindow
    protected Admin_MainWindow frame = null;
    protected ConfigurationWorkspace cws;
    protected String className;

    private JButton closeButton, helpButton;

    /**
     * Position matters: in extended mode 0 is the mapping panel, 1 the config panel and 2 audit;
     * in simple mode 0 is the config panel and 1 audit.
     */
    private ParameterMaintenancePanel[] tabs;

    private JTabbedPane tp;
    private final static String[] tabtitles = { "Config", "Audit" };
    private final static String[] extendedTabtitles = { "Mapping", "Config", "Audit" };

    private final static String[] buttonNames = { "New", "ConfigCopy", "Import", "Remove", "Apply", "Reset" };
    /**
     * These indexes follow the order of buttonNames, and getButtons returns its array in that
     * order, so bts[BT_APPLY] is the "Apply" button.
     */
    public final static int BT_NEW = 0, BT_COPY = 1, BT_IMPORT = 2, BT_REMOVE = 3, BT_APPLY = 4, BT_RESET = 5;

    // use CRS element panel as configured
    private boolean isCRSVisible = false;
    private boolean isCRSEditable = false;
    // check if CRS licence is available
    private boolean hasCRSLicense = false;
    private boolean isCRSLicenseChecked = false;
    // use configurable hidden and readonly elements
    /** All elements which have to be invisible in the panel */
    private Vector hiddenElements = null;
    /** All elements which have to be read-only */
    private Vector readOnlyElements = null;
    // extended mode is used
    private boolean isExtendedMode = false;

    /**
     * Index of the tab whose panel is treated as current. It starts at 0, the tab selected when
     * the panel opens, until the first tab change updates it.
     */
    private int mapIndex = 0;
    /**
     * Confirmation text for unsaved changes; isSaved substitutes the change count into it.
     */
    private String unsavedMessage;

    /**
     * Every button is created disabled, because getButton(name, al, b) passes write as false, and
     * each gets the fixed 30 pixel height.
     */
    public static JButton[] getButtons(ActionListener al) {
        var bts = new JButton[buttonNames.length];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = getButton(buttonNames[i], al, true);
        }
        return bts;
    }

    public static JButton getButton(String name, ActionListener al, boolean b) {
        return getButton(name, al, b, false);
    }

    /**
     * When b is true, only the preferred height is forced to 30 and the preferred width is kept;
     * write sets the initial enabled state, so getButton("New", al, true) returns a disabled
     * button 30 pixels high.
     */
    public static JButton getButton(String name, ActionListener al, boolean b, boolean write) {
        JButton bt = ButtonFactory.getButton(name);
        if (al != null) {
            bt.addActionListener(al);
        }
        bt.setEnabled(write);
        if (b) {
            var d = bt.getPreferredSize();
            d.height = 30;
            bt.setPreferredSize(d);
        }
        return bt;
    }

    public final String getClassName() {
        return className;
    }

    public ParameterMaintenance(Admin_MainWindow f) {
        super(true);
        frame = f;
        try {
            className = getClass().getName();
            // Keeps the simple name of the runtime class, for example "a.b.ParameterMaintenance"
            // becomes "ParameterMaintenance"; a name without a dot gives lastIndexOf -1, so the
            // substring starts at 0 and keeps the whole name.
            className = className.substring(className.lastIndexOf('.') + 1);
            cws = ConfigurationWorkspace.getInstance(frame.sbWorkspace);

            unsavedMessage = frame.sbWorkspace.ph.getProperty("UnsavedMessage", null);

            setLayout(new BorderLayout());

            closeButton = ButtonFactory.getButton("Close");
            closeButton.addActionListener(this);
            helpButton = new SCHelpButton("pm", ButtonFactory.getButton("Help"));

            tp = new JTabbedPane();

            // add tab panels
            boolean isExtended = (boolean) frame.sbWorkspace.ph.getProperty("ParamAdmin.UseExtended", 0, null);

            // Any exception thrown while building, including a failed cast or unboxing of this
            // setting, is caught by the catch at the end and only traced, so the panel can be left
            // partly built.
            if (isExtended) {
                isExtendedMode = true;
                tabs = new ParameterMaintenancePanel[extendedTabtitles.length];
                tabs[0] = new ExtendedMappingPanel(cws, this, frame.getAdminWorkspace());
                tabs[1] = new ExtendedParConfigPanel(cws, this);
                // If the workspace reports an error once the config panel exists, the audit tab is
                // not created and no tabbed pane is added, so tabs[2] stays null.
                if (cws.getErrorMessage() == null) { // check whether there is a problem
                    tabs[2] = new AuditPanel(cws, this);

                    for (int i = 0; i < extendedTabtitles.length; i++) {
                        tp.addTab(frame.sbWorkspace.ph.getProperty(extendedTabtitles[i] + ".Title", null), tabs[i]);
                    }
                    tp.addChangeListener(this);
                    add(tp, BorderLayout.CENTER);

                    // set divider locations
                    for (int i = 0; i < tabs.length; i++) {
                        // A Double is taken by ParameterMaintenancePanel.setDividerLocation as a
                        // proportion, so 0.5 puts each split divider in the middle.
                        tabs[i].setDividerLocation(new Double(0.5));
                    }
                }
            } else {
                tabs = new ParameterMaintenancePanel[tabtitles.length];
                tabs[0] = new SimpleParConfigPanel(cws, this);
                if (cws.getErrorMessage() == null) { // check whether there is a problem
                    tabs[1] = new AuditPanel(cws, this);

                    for (int i = 0; i < tabtitles.length; i++) {
                        tp.addTab(frame.sbWorkspace.ph.getProperty(tabtitles[i] + ".Title", null), tabs[i]);
                    }
                    tp.addChangeListener(this);
                    add(tp, BorderLayout.CENTER);

                    // set divider locations
                    for (int i = 0; i < tabs.length; i++) {
                        tabs[i].setDividerLocation(new Double(0.5));
                    }
                }
            }
            // use configurable hidden and readonly elements
            hiddenElements = new Vector();
            readOnlyElements = new Vector();

            // The configured lists replace the empty Vectors created just above; in simple mode
            // they are used exactly as read.
            hiddenElements = (Vector) frame.sbWorkspace.ph.getProperty("ParamAdmin.HiddenElements", 7, null);
            readOnlyElements = (Vector) frame.sbWorkspace.ph.getProperty("ParamAdmin.ReadonlyElements", 7, null);

            if (isExtendedMode) {
                Globals.getTraceLog().println(4, "ParameterMaintenance.init() - parameter administration is used in EXTENDED mode");

                // use CRS element panel as configured
                isCRSVisible = (Boolean) frame.sbWorkspace.ph.getPropertyDef("ParamAdmin.CRSElements.Visible", 0, null, Boolean.FALSE);
                Globals.getTraceLog().println(4, "ParameterMaintenance.init() - using setting ParamAdmin.CRSElements.Visible = " + isCRSVisible);

                isCRSEditable = (Boolean) frame.sbWorkspace.ph.getPropertyDef("ParamAdmin.CRSElements.Editable", 0, null, Boolean.FALSE);
                Globals.getTraceLog().println(4, "ParameterMaintenance.init() - using setting ParamAdmin.CRSElements.Editable = " + isCRSEditable);

                // use configurable hidden and readonly elements
                if (!(Boolean) frame.sbWorkspace.ph.getPropertyDef("ParamAdmin.ExtendedMode.Use.HiddenElements", 0, null, Boolean.FALSE)) {
                    /* delete all elements from the hidden elements list */
                    hiddenElements.clear();
                }
                if (!(Boolean) frame.sbWorkspace.ph.getPropertyDef("ParamAdmin.ExtendedMode.Use.ReadonlyElements", 0, null, Boolean.TRUE)) {
                    /* delete all elements from the readonly elements list */
                    readOnlyElements.clear();
                }
            } else {
                Globals.getTraceLog().println(4, "ParameterMaintenance.init() - parameter administration is used in SIMPLE mode");
            }
        } catch (Throwable th) {
            Globals.getTraceLog().println(th);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the close button is handled here, and it runs the unsaved-changes check, which can
        // show the confirmation dialog.
        if (event.getSource() == closeButton) {
            if (isSaved()) {
            }
        }
    }

    /**
     * Casts tab 0 to ExtendedMappingPanel, so it can only be used in extended mode; in simple mode
     * tab 0 is a SimpleParConfigPanel and the cast throws ClassCastException.
     */
    public void setData() {
        ((ExtendedMappingPanel) tabs[0]).refresh();
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // This return also absorbs the second change event that setSelectedIndex(mapIndex) fires
        // when a switch is reverted, because the selection then equals mapIndex again.
        if (mapIndex == tp.getSelectedIndex()) {
            return;
        }
        // isSaved asks the tab at mapIndex, that is, the tab being left. Example: on Config (1)
        // with 3 unsaved changes, the user picks Audit (2); Cancel in the dialog returns the
        // selection to 1. A null event, as passed by refresh(), skips this check.
        if (event != null && !isSaved()) {
            tp.setSelectedIndex(mapIndex);
        } else {
            mapIndex = tp.getSelectedIndex();
            cws.log.println(4, "ParameterMaintenance.stateChanged: to tab " + mapIndex);
            tabs[mapIndex].refresh();
        }
    }

    /**
     * Does something only when the selected tab differs from mapIndex; otherwise stateChanged
     * returns at once.
     */
    public void refresh() {
        stateChanged(null);
    }

    /**
     * With force, the selected tab is refreshed even when it is already current, and force is
     * passed on to that tab.
     */
    public void refresh(boolean force) {
        if (force) {
            mapIndex = tp.getSelectedIndex();
            cws.log.println(4, "ParameterMaintenance.stateChanged: to tab " + mapIndex);
            tabs[mapIndex].refresh(force);
        } else {
            refresh();
        }
    }

    public String getDisplayTitle() {
        return frame.getWorkspace().ph.getProperty("ParamAdmin.Title", null);
    }

    /**
     * Asks only the current tab. With 0 changes it returns true without a dialog; otherwise it
     * returns true only when the user presses OK.
     */
    public boolean isSaved() {
        int unsavedChanges = tabs[mapIndex].getUnsavedChanges();
        if (unsavedChanges == 0) {
            return true;
        }
        return MsgBox.showConfirmDialog(frame, SPFormat.substitute(unsavedMessage, "" + unsavedChanges),
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }

    /**
     * Example: a JButton labelled "Apply" gives "javax.swing.JButton(Apply)"; any other object
     * gives just its class name.
     */
    public static String getName(Object o) {
        String s = o.getClass().getName();
        if (o instanceof JButton) {
            s += '(' + ((JButton) o).getText() + ')';
        }
        return s;
    }

    // use CRS element panel as configured
    public boolean isCRSVisible() {
        // Until a licence result has been recorded, visibility follows the setting alone; after
        // that, both the setting and the licence must be true.
        if (isCRSLicenseChecked) {
            return isCRSVisible & hasCRSLicense; // display the CRS elements only when licence is available
        } else {
            return isCRSVisible;
        }
    }

    // check if CRS licence is available
    public void setCRSLicence(boolean crsLicence) {
        // Only the first call is recorded; later calls are ignored, even with a different value.
        if (!isCRSLicenseChecked) {
            hasCRSLicense = crsLicence;
            isCRSLicenseChecked = true;
            Globals.getTraceLog().println(4, "ParameterMaintenance.setCRSLicence() - crs licence available = " + hasCRSLicense);
        }
    }

    // use CRS element panel as configured
    public boolean isCRSEditable() {
        return isCRSEditable;
    }

    // getter for isCRSLicenseChecked
    public boolean isCRSLicenceChecked() {
        return isCRSLicenseChecked;
    }

    // use configurable hidden and readonly elements
    public boolean isElementVisible(String elementName) {
        boolean isVisible = true;

        // Names are matched exactly and case-sensitively with equals; a name that is not in the
        // list stays visible.
        for (int i = 0; i < hiddenElements.size(); i++) {
            if (((String) hiddenElements.get(i)).equals(elementName)) {
                isVisible = false;
                break;
            }
        }
        return isVisible;
    }

    // use configurable hidden and readonly elements
    public boolean isElementEditable(String elementName) {
        boolean isEditable = true;

        // Same exact match as isElementVisible, against the read-only list; names that are not
        // listed stay editable.
        for (int i = 0; i < readOnlyElements.size(); i++) {
            if (((String) readOnlyElements.get(i)).equals(elementName)) {
                isEditable = false;
                break;
            }
        }
        return isEditable;
    }

    // get the currently selected config element based on the mode
    public ConfigurationElement getCurrentConfigurationElement() throws SP_Exception {
        ConfigurationElement ce = null;

        // get the used mode
        boolean isExtended = (boolean) frame.sbWorkspace.ph.getProperty("ParamAdmin.UseExtended", 0, null);

        if (isExtended) {
            ExtendedParConfigPanel currentPanel = (ExtendedParConfigPanel) tabs[1];

            ce = currentPanel.getCurrentElement().getElement();
        } else {
            // simple mode: look it up in the active elements
            SimpleParConfigPanel currentPanel = (SimpleParConfigPanel) tabs[0];
            // In simple mode the selected item's privateElement value is the key used to look up
            // the element among the workspace's active elements.
            String techHashCode = currentPanel.getCurrentAddressmapItem().privateElement;

            ce = (ConfigurationElement) cws.getActiveElements().get(techHashCode);
        }
        return ce;
    }

    // get all config elements based on the mode
    public ArrayList getAllConfigurationElements() throws SP_Exception {
        boolean isExtended = (boolean) frame.sbWorkspace.ph.getProperty("ParamAdmin.UseExtended", 0, null);
        if (isExtended) {
            // Each displayed entry is unwrapped to its ConfigurationElement, keeping the display
            // order.
            var cels = ((ExtendedParConfigPanel) tabs[1]).getCurrentlyDisplayedElements();
            var elements = new ArrayList<ConfigurationElement>();

            for (int i = 0; i < cels.size(); i++) {
                elements.add(((ExtendedParConfigPanel.CE) cels.get(i)).getElement());
            }
            return elements;
        } else {
            // simple mode: all active elements
            return new ArrayList<>(cws.getActiveElements().values());
        }
    }

    /**
     * The argument is ignored; every component gets the same configured topic.
     */
    public String getHelpTopic(Object o) {
        return frame.sbWorkspace.ph.getProperty("ParamAdmin.Help.Topic", null);
    }
}
