package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphsOverviewModelEntry;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesData;
import de.norrolio.adminclient.crs.gui.actions.CRS_ActivateGraphAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_GraphsOverviewAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_LoadGraphAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveGraphAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_UpgradeGraphAction;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CRS_GraphsOverviewDialog extends SBAM_Dialog implements ListCellRenderer<CRS_GraphsOverviewModelEntry>, IAdminEventListener, ListSelectionListener, CRS_IRulesOverviewControl {

    private final static String CLASS_NAME = "CRS_GraphsOverviewDialog";
    private static final int DIALOG_WIDTH = 500, DIALOG_HEIGHT = 300;
    private static final int CELL_HEIGHT = 80;
    /**
     * Leaves 50 pixels of the dialog width for the scroll bar and borders.
     */
    private static final int CELL_WIDTH = DIALOG_WIDTH - 50;
    private static final Color SELECTED_COLOR = new Color(183, 218, 252);
    private static final Color ACTIVE_COLOR = new Color(05, 110, 05);
    private static final int MAX_COMMENT_LENGTH = 200;
    private long maxAllowedCacheSize = 0;

    /**
     * indicates if a instance is running. only one dialog is allowed at one time.
     */
    protected static boolean instanceRunning = false;

    /**
     * Referenz auf den Editor, der den Dialog aufgerufen hat
     */
    private CRS_Editor editor = null;

    /*
     * GUI Komponenten
     */
    private JPanel contentPanel = null;
    private JPanel buttonPanel = null;
    private JList<CRS_GraphsOverviewModelEntry> graphsList = null;
    private JButton btnOpen = null;
    private JButton btnRemove = null;
    private JButton btnActivate = null;
    private JButton btnUpgrade = null;

    private CRS_GraphsOverviewAction openAction = null;
    private CRS_GraphsOverviewAction removeAction = null;
    private CRS_GraphsOverviewAction activateAction = null;
    private CRS_GraphsOverviewAction upgradeAction = null;
    private List<CRS_IGraphSelectionChanged> graphSelectionListeners = null;

    /**
     * contains the set of objects where the properties get shown
     */
    private List<CRS_GraphsOverviewModelEntry> modelData = null;
    private String activeRuleId = null;
    /**
     * used by the separate reload thread to check for cancel request.
     */
    private boolean cancelReload = false;
    /**
     * used to track if a reload operation is active. dispose() waits until the reload operation is finished.
     */
    private boolean isReloadActive = false;

    /** cache for an invalid timestamp dummy string */
    private String invalidTimestampDummy = null;
    
    protected CRS_GraphsOverviewDialog(CRS_Editor editor, JFrame frame, List<CRS_GraphsOverviewModelEntry> modelData, String activeRuleId, long maxAllowedCacheSize) {
        super(frame);
        this.editor = editor;
        this.modelData = new CopyOnWriteArrayList<CRS_GraphsOverviewModelEntry>(modelData);
        this.activeRuleId = activeRuleId;
        this.maxAllowedCacheSize = maxAllowedCacheSize;

        // replace every digit of a formatted timestamp by '?'
        String timestampStr = Globals.getDateStringFromTsOrDate(new Date());
        StringBuffer invTimestampBuffer = new StringBuffer();
        for (int i = 0; i < timestampStr.length(); i++) {
            if (Character.isDigit(timestampStr.charAt(i))) {
                invTimestampBuffer.append("?");
            } else {
                invTimestampBuffer.append(timestampStr.charAt(i));
            }
        }
        invalidTimestampDummy = invTimestampBuffer.toString();
    }

    /**
     * Returns null without showing anything if a dialog is already open. Since the dialog is
     * modal, setVisible blocks until it is hidden, so the flag is cleared only after that.
     */
    public static CRS_GraphsOverviewDialog open(CRS_Editor editor, JFrame frame, List<CRS_GraphsOverviewModelEntry> modelData, String activeRuleId,
            long maxAllowedCacheSize) {
        CRS_GraphsOverviewDialog dlg = null;

        if (!instanceRunning) {
            instanceRunning = true;
            dlg = new CRS_GraphsOverviewDialog(editor, frame, modelData, activeRuleId, maxAllowedCacheSize);
            dlg.initialize();
            dlg.setMinimumSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
            dlg.setResizable(false);
            dlg.setModal(true);
            dlg.setVisible(true);
            // The flag is not reset if anything above throws, which would stop the dialog from
            // opening again.
            instanceRunning = false;
        }
        return dlg;
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_DATA_LOADED.intValue(), this, false);
        EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_DATA_REMOVED.intValue(), this, false);
        EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue(), this, false);
        EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_UPGRADED_RULE_SAVED.intValue(), this, false);
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();

        EventHandler.getInstance().removeEventListener(EAdmin_EventId.CRS_DATA_LOADED.intValue(), this);
        EventHandler.getInstance().removeEventListener(EAdmin_EventId.CRS_DATA_REMOVED.intValue(), this);
        EventHandler.getInstance().removeEventListener(EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue(), this);
        EventHandler.getInstance().removeEventListener(EAdmin_EventId.CRS_UPGRADED_RULE_SAVED.intValue(), this);
    }

    /**
     * Erzeugt bei Bedarf und liefert die Liste der Listener zurück die über die Selektion eines neuen Models informiert werden müssen.
     */
    private List<CRS_IGraphSelectionChanged> getGraphSelectionListeners() {
        if (this.graphSelectionListeners == null) {
            this.graphSelectionListeners = new ArrayList<CRS_IGraphSelectionChanged>();
        }
        return this.graphSelectionListeners;
    }

    /**
     * Returns the initial size of the dialog
     *
     * @return the initial size of the dialog
     */
    @Override
    protected Dimension getInitSize() {
        return new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT);
    }

    /**
     * Return the dialog title from the property file.
     * 
     * @return the dialog title
     */
    protected String getDisplayTitle() {
        return editor.ph.getProperty("Title", CLASS_NAME);
    }

    protected CompoundStateEdit getEdit() {
        return null;
    }

    protected JPanel getMainPane() {
        if (mainPane == null) {
            mainPane = new JPanel(new BorderLayout(5, 1));

            mainPane.add(getContentPanel(), BorderLayout.NORTH);
            mainPane.add(getButtonPanel(), BorderLayout.SOUTH);
        }
        return mainPane;
    }

    /**
     * Returns the panel containing the scrollable graphs list
     */
    private JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setBorder(BorderFactory.createTitledBorder(editor.ph.getProperty("Content.Border", CLASS_NAME)));

            JScrollPane scp = new JScrollPane(getGraphsList());
            scp.setMinimumSize(getGraphsList().getPreferredScrollableViewportSize());
            contentPanel.add(scp);
        }
        return contentPanel;
    }

    /**
     * Erzeugt bei Bedarf und liefert das Panel mit den Buttons des Dialogs.
     *
     * @return buttonPanel, das GUI-Objekts des Button-Panels.
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel(new GridLayout(2, 1, 1, 1));

            JPanel propsBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 2));
            propsBtnPanel.add(getBtnOpen());
            propsBtnPanel.add(getBtnRemove());
            propsBtnPanel.add(getBtnActivate());
            propsBtnPanel.add(getBtnUpgrade());

            JPanel dlgBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 2));
            dlgBtnPanel.add(getbtnCancel());
            dlgBtnPanel.add(getbtnHelp());

            buttonPanel.add(propsBtnPanel);
            buttonPanel.add(dlgBtnPanel);
        }
        return buttonPanel;
    }

    /**
     * Erzeugt bei Bedarf und liefert den Button zum Öffnen des ausgewählten Graphen.
     *
     * @return btnOpen
     */
    private JButton getBtnOpen() {
        if (btnOpen == null) {
            btnOpen = new JButton(getOpenAction());
        }
        return btnOpen;
    }

    /**
     * Erzeugt bei Bedarf und liefert den Button zum Löschen der ausgewählten Regeln.
     *
     * @return btnRemove
     */
    private JButton getBtnRemove() {
        if (btnRemove == null) {
            btnRemove = new JButton(getRemoveAction());
        }
        return btnRemove;
    }

    /**
     * Erzeugt bei Bedarf und liefert den Button zum Aktivieren der ausgewählten Regeln.
     *
     * @return btnActivate
     */
    private JButton getBtnActivate() {
        if (btnActivate == null) {
            btnActivate = new JButton(getActivateAction());
        }
        return btnActivate;
    }

    /**
     * Erzeugt bei Bedarf und liefert den Button zum Upgraden der ausgewählten Regeln.
     *
     * @return btnUpgrade
     */
    private JButton getBtnUpgrade() {
        if (btnUpgrade == null) {
            btnUpgrade = new JButton(getUpgradeAction());
        }
        return btnUpgrade;
    }

    private JList<CRS_GraphsOverviewModelEntry> getGraphsList() {
        if (graphsList == null) {
            graphsList = new JList<CRS_GraphsOverviewModelEntry>();
            graphsList.setCellRenderer(this);
            graphsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            graphsList.setFixedCellHeight(CELL_HEIGHT);
            graphsList.setFixedCellWidth(CELL_WIDTH);
            graphsList.setVisibleRowCount(6);
            graphsList.addListSelectionListener(this);
            graphsList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Opens only when the double click lands on the row that is already selected,
                    // not on empty space below the last row.
                    if (e.getClickCount() > 1 && graphsList.getSelectedIndex() != -1 && graphsList.locationToIndex(e.getPoint()) == graphsList.getSelectedIndex()) {
                        if (getOpenAction().isEnabled()) {
                            getOpenAction().actionPerformed(new ActionEvent(this, 1, "DoubleClick"));
                        }
                    }
                }
            });
            graphsList.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter opens the selected graph only when the open action is enabled for the
                    // current selection.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER && graphsList.getSelectedIndex() != -1) {
                        if (getOpenAction().isEnabled()) {
                            getOpenAction().actionPerformed(new ActionEvent(this, 1, "EnterPressed"));
                        }
                    }
                }
            });
        }
        return graphsList;
    }

    protected void setData() {
        DefaultListModel<CRS_GraphsOverviewModelEntry> dlm = new DefaultListModel<CRS_GraphsOverviewModelEntry>();
        // Each setData call builds a fresh model, so a resumed reload restarts from the dialog's
        // list without the removed entries.
        for (CRS_GraphsOverviewModelEntry modelEntry : modelData) {
            dlm.addElement(modelEntry);
        }
        getGraphsList().setModel(dlm);

        // reload graphs asynchronously to not block dialog
        new Thread() {
            @Override
            public void run() {
                // The flag is set inside the worker thread, so a dispose() that runs before the
                // thread starts sees false and does not wait; cancelReload is also reset here, so
                // a cancel requested before start is lost.
                isReloadActive = true;
                cancelReload = false;
                // Iterates a snapshot of modelData, not the list model, so entries removed
                // by a CRS_DATA_REMOVED event during this run are still loaded here;
                // updateModel then finds no match for them.
                for (final CRS_GraphsOverviewModelEntry modelEntry : modelData) {
                    CRS_RulesData rulesData = modelEntry.getRulesData();

                    // only load the data if it is not yet available in the model entry
                    if (!modelEntry.isDataAvailable()) {
                        String ruleId = modelEntry.getRuleId();
                        rulesData = new CRS_RulesData(editor.getCRSWorkspace());
                        loadRulesData(rulesData, ruleId, activeRuleId);
                    } else {
                        Globals.getTraceLog().println(4, CLASS_NAME + ".setData() - ignoring rules data " + modelEntry.getRuleId()
                                + " because it is already loaded");
                    }

                    // The loop variable is reassigned in the branch above, so a final copy is
                    // needed for the anonymous Runnable that runs later on the event thread.
                    final CRS_RulesData finalRulesData = rulesData;
                    
                    // updateModel touches the list model and Swing components, so it must run on
                    // the event dispatch thread, not on this loader thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateModel(finalRulesData);
                        }
                    });
                    
                    // Cancel is checked only after the current entry has been loaded and its
                    // update queued, so at most one more rule load finishes after a cancel
                    // request.
                    if (cancelReload) {
                        Globals.getTraceLog().println(4, CLASS_NAME + ".setData() - reload thread is canceled");
                        break;
                    }
                }
                isReloadActive = false;
            }
        }.start();

        // Runs right after the thread is started, so the first entry is selected while its data is
        // usually still loading and its row shows the progress text.
        if (getGraphsList().getModel().getSize() > 0) {
            getGraphsList().setSelectedIndex(0);
        }
    }

    /**
     * does nothing, because the refresh takes place over the rules data updates.
     */
    protected boolean updateModel() {
        return false;
    }

    /**
     * This method returns a component that will be displayed within a JList in place of the cell element (entry) specified with the index
     * parameter. When the JList needs to show a cell in a particular state (whether the cell is selected), it uses this renderer to generate a
     * component to display.
     *
     * @param list
     * @param value
     * @param index
     * @param isSelected
     * @param cellHasFocus
     */
    @Override
    public Component getListCellRendererComponent(JList< ? extends CRS_GraphsOverviewModelEntry> list, CRS_GraphsOverviewModelEntry value, int index, boolean isSelected, boolean cellHasFocus) {
        return getElementPanel(value, isSelected);
    }

    /**
     * Determines the rule id color depending on the validity of the graph.<br>
     *  - invalid/incomplete: Color.RED<br>
     *  - active: ACTIVE_COLOR (pre defined)<br>
     *  - else: default label foreground<br>
     */
    private Color getRuleIdColor(CRS_GraphsOverviewModelEntry modelEntry) {
        Color retColor = null;
        // Color definieren und die default Schriftfarbe nutzen
        JLabel lbl = new JLabel();
        retColor = lbl.getForeground();

        // Fall: invalide oder inkomplette Regel
        if (!modelEntry.isComplete() || !modelEntry.isValid()) {
            retColor = Color.RED;
        } else {
            // Fall: aktive Regel
            if (modelEntry.isActive()) {
                retColor = ACTIVE_COLOR;
            }
        }
        return retColor;
    }

    /**
     * Determines the version color: - invalid or version differing from the editor's CRS version: Color.RED - else: default label foreground
     */
    private Color getVersionColor(CRS_GraphsOverviewModelEntry modelEntry) {
        Color retColor = null;
        // Color definieren und die default Schriftfarbe nutzen
        JLabel lbl = new JLabel();
        retColor = lbl.getForeground();

        // Fall: invalide Regel oder abweichende Version
        if (!modelEntry.isValid() || (modelEntry.getVersion() != null && !modelEntry.getVersion().equals(editor.getCRSVersion()))) {
            retColor = Color.RED;
        }
        return retColor;
    }

    /**
     * Determines the user color depending on the validity of the graph: - invalid: Color.RED - else: default label foreground
     */
    private Color getUserColor(CRS_GraphsOverviewModelEntry modelEntry) {
        Color retColor = null;
        // Color definieren und die default Schriftfarbe nutzen
        JLabel lbl = new JLabel();
        retColor = lbl.getForeground();

        // Fall: invalide Regel
        if (!modelEntry.isValid()) {
            retColor = Color.RED;
        }
        return retColor;
    }

    /**
     * Determines the timestamp color depending on the validity of the graph: - invalid: Color.RED - else: default label foreground
     */
    private Color getTimestampColor(CRS_GraphsOverviewModelEntry modelEntry) {
        Color retColor = null;
        // Color definieren und die default Schriftfarbe nutzen
        JLabel lbl = new JLabel();
        retColor = lbl.getForeground();

        // Fall: invalide Regel
        if (!modelEntry.isValid()) {
            retColor = Color.RED;
        }
        return retColor;
    }

    /**
     * Determines the comment color depending on the validity of the graph: - invalid: Color.RED - else: default label foreground
     */
    private Color getCommentColor(CRS_GraphsOverviewModelEntry modelEntry) {
        Color retColor = null;
        // Color definieren und die default Schriftfarbe nutzen
        JLabel lbl = new JLabel();
        retColor = lbl.getForeground();

        // Fall: invalide Regel
        if (!modelEntry.isValid()) {
            retColor = Color.RED;
        }
        return retColor;
    }

    /**
     * Determines the icon depending on the rule state: - active: activated icon - valid, complete and matching version: complete icon
     * (only if the data is available, else no icon) - else: incomplete icon
     */
    private Icon getIcon(CRS_GraphsOverviewModelEntry modelEntry) {
        ImageIcon icon = null;
        if (modelEntry.isActive()) {
            icon = (ImageIcon) editor.ph.getPropertyDef("Activated.Icon", 11, CLASS_NAME, "SignBase", null);
        } else {
            // A null version counts as matching; an entry with matching data but not yet loaded
            // gets no icon.
            if (modelEntry.isValid() && modelEntry.isComplete() && (modelEntry.getVersion() == null || modelEntry.getVersion().equals(editor.getCRSVersion()))) {
                if (modelEntry.isDataAvailable()) {
                    icon = (ImageIcon) editor.ph.getPropertyDef("Complete.Icon", 11, CLASS_NAME, "SignBase", null);
                }
            } else {
                icon = (ImageIcon) editor.ph.getPropertyDef("Incomplete.Icon", 11, CLASS_NAME, "SignBase", null);
            }
        }
        return icon;
    }

    /**
     * creates the content of a list entry, showing all necessary information for the given cell.
     *
     * @param modelEntry
     * @param isSelected
     */
    private JPanel getElementPanel(CRS_GraphsOverviewModelEntry modelEntry, boolean isSelected) {
        JPanel elementPanel = new JPanel(new BorderLayout(1, 1));

        JLabel lbl = new JLabel();
        elementPanel.setForeground(lbl.getForeground());
        elementPanel.setBorder(BorderFactory.createLineBorder(elementPanel.getForeground(), 1));
        elementPanel.setBackground(Color.WHITE);
        if (isSelected) {
            elementPanel.setBackground(SELECTED_COLOR);
        }

        JPanel iconPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        iconPanel.setBackground(elementPanel.getBackground());
        Icon currIcon = getIcon(modelEntry);
        if (currIcon != null) {
            JLabel lblIcon = new JLabel(currIcon);
            iconPanel.add(lblIcon);
        }
        // The fixed width keeps text aligned even for rows that have no icon.
        iconPanel.setPreferredSize(new Dimension(30, CELL_HEIGHT)); // for a constant icon panel width

        JPanel textPanel = new JPanel(new BorderLayout(20, 1));
        textPanel.setBackground(elementPanel.getBackground());

        // Fügt den Namen des Graphen ein.
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setBackground(elementPanel.getBackground());

        JLabel lblTitle = new JLabel(modelEntry.getRuleId());
        Font ruleIdFont = lblTitle.getFont();
        lblTitle.setFont(ruleIdFont.deriveFont((float) ruleIdFont.getSize() + 3));
        lblTitle.setForeground(getRuleIdColor(modelEntry));
        lblTitle.setToolTipText(modelEntry.getRuleId());
        titlePanel.add(lblTitle);

        // Fügt die Graphen Eigenschaften ein.
        JPanel propPanel = new JPanel(new GridLayout(3, 1, 1, 1));
        propPanel.setBackground(elementPanel.getBackground());

        JLabel lblVersion = new JLabel(modelEntry.getVersion());
        lblVersion.setForeground(getVersionColor(modelEntry));
        propPanel.add(lblVersion);
        
        String timestampStr = "";
        // Valid entries without a timestamp show an empty label rather than the placeholder.
        if (modelEntry.getTimestamp() != null) {            
            timestampStr = Globals.getDateStringFromTsOrDate(modelEntry.getTimestamp());
        } else if (!modelEntry.isValid()) {
            // when the rule is invalid, a placeholder with the format of a valid timestamp indicates an invalid timestamp
            timestampStr = invalidTimestampDummy;
        }
        JLabel lblTimestamp = new JLabel(timestampStr);
        lblTimestamp.setForeground(getTimestampColor(modelEntry));
        propPanel.add(lblTimestamp);
        
        JLabel lblCreation = new JLabel(modelEntry.getUser());
        lblCreation.setForeground(getUserColor(modelEntry));
        propPanel.add(lblCreation);

        // Fügt den Kommentar ein.
        GridBagConstraints gridCons = new GridBagConstraints();
        GridBagLayout gridLayout = new GridBagLayout();
        JPanel commentPanel = new JPanel(gridLayout);
        commentPanel.setBackground(elementPanel.getBackground());
        if (modelEntry.isDataAvailable()) {
            gridCons.fill = GridBagConstraints.BOTH;
            gridCons.weightx = 1.0;
            gridCons.weighty = 1.0;
            gridCons.anchor = GridBagConstraints.NORTHWEST;
            gridCons.insets = new Insets(1, 1, 1, 1);

            StringBuffer tempStr = new StringBuffer();
            // HTML body with a fixed width lets the label wrap long comments inside the cell.
            tempStr.append("<html><body style='overflow:hidden;word-wrap:break-word;width:260px;height:-30px;'>");

            // Comments are cut at 200 characters and marked with an ellipsis; getComment() must
            // not be null once data is available.
            if (modelEntry.getComment().length() > MAX_COMMENT_LENGTH) {
                tempStr.append(modelEntry.getComment().substring(0, MAX_COMMENT_LENGTH));
                tempStr.append("...");
            } else {
                tempStr.append(modelEntry.getComment());
            }

            tempStr.append("</body></html>");
            JLabel lblComment = new JLabel(tempStr.toString());
            Font font = lblComment.getFont();
            lblComment.setHorizontalAlignment(SwingUtilities.LEFT);
            lblComment.setVerticalAlignment(SwingUtilities.TOP);
            lblComment.setFont(font.deriveFont((float) font.getSize() - 1));
            lblComment.setForeground(getCommentColor(modelEntry));
            commentPanel.add(lblComment, gridCons);
        } else {
            // Entries still loading show a progress text in place of the comment.
            JLabel lblCommentText = new JLabel(editor.ph.getProperty("Progress.Text", CLASS_NAME));
            lblCommentText.setForeground(elementPanel.getForeground());
            lblCommentText.setFont(lblCommentText.getFont().deriveFont(Font.ITALIC));
            commentPanel.add(lblCommentText, gridCons);
        }

        textPanel.add(titlePanel, BorderLayout.NORTH);
        textPanel.add(propPanel, BorderLayout.WEST);
        textPanel.add(commentPanel, BorderLayout.CENTER);

        // Fügt alle Teile in den Öberen Panel ein.
        elementPanel.add(iconPanel, BorderLayout.WEST);
        elementPanel.add(textPanel, BorderLayout.CENTER);

        return elementPanel;
    }

    /**
     * Updates the rules data for the current model, related to the given graph name.
     * 
     * @param rulesData
     *            the new rules data which have all information for the rule
     */
    public void updateModel(CRS_RulesData rulesData) {
        // update GUI reference
        for (int i = 0; i < getGraphsList().getModel().getSize(); i++) {
            CRS_GraphsOverviewModelEntry modelEntry = (CRS_GraphsOverviewModelEntry) getGraphsList().getModel().getElementAt(i);
            // Rule ids are matched by equals, so only the first entry with a given id is updated.
            if (modelEntry.getRuleId().equals(rulesData.getRuleId())) {
                modelEntry.setRulesData(rulesData);
                ((DefaultListModel<CRS_GraphsOverviewModelEntry>) getGraphsList().getModel()).set(i, modelEntry);
                // notify the listeners so that the button states get updated
                valueChanged(null);
                break;
            }
        }

        // clean up, if the maximum size of all graphs is reached
        long graphsOverallSize = 0;
        // start with the size of the editor's current rules data
        if (editor.getCurrentRulesData().getConfigElement().value != null) {
            graphsOverallSize = editor.getCurrentRulesData().getConfigElement().value.getBytes().length;
        }
        for (int i = 0; i < getGraphsList().getModel().getSize(); i++) {
            CRS_GraphsOverviewModelEntry modelEntry = (CRS_GraphsOverviewModelEntry) getGraphsList().getModel().getElementAt(i);
            if (modelEntry.getRulesData() != null && modelEntry.getRulesData() != editor.getCurrentRulesData()) {
                if (modelEntry.getRulesData().getConfigElement().value != null) {
                    int configValueSize = modelEntry.getRulesData().getConfigElement().value.getBytes().length;
                    // The comparison is strict, so an entry that would make the total exactly
                    // equal to the limit is dropped as well.
                    if ((graphsOverallSize + configValueSize) < maxAllowedCacheSize) {
                        graphsOverallSize += configValueSize;
                    } else {
                        // Dropped entries lose their data, so isDataAvailable() turns false for
                        // them and they render with the progress text again.
                        modelEntry.getRulesData().clear();
                        modelEntry.setRulesData(null);
                        Globals.getTraceLog().println(4, CLASS_NAME + ".updateModel() - removing rules data of entry '" + modelEntry.getRuleId()
                                + "' because its size exceeds the maximal allowed size for the rules data cache (maxAllowedCacheSize=" + maxAllowedCacheSize
                                + ", rulesDataCacheSize=" + graphsOverallSize + ", currentRuleSize=" + configValueSize + ")");
                    }
                }
            }
        }
    }

    /**
     * loads a complete rule or a complete new rule.
     * @param rulesData
     * @param ruleId
     * @param activeRuleId
     */
    public void loadRulesData(CRS_RulesData rulesData, String ruleId, String activeRuleId) {
        try {
            // The activeRuleId parameter is not used; the dialog's own field is passed instead.
            editor.loadRule(rulesData, ruleId, this.activeRuleId);
        } catch (SP_Exception e) {
            Globals.getTraceLog().println(2, CLASS_NAME + ".loadRulesData() - can't load rule data: " + ruleId, e);

            // provide minimal information for rule to display as invalid in the list
            rulesData.setComplete(false);
            rulesData.setValid(false);
            CRS_Rule rule = new CRS_Rule(rulesData.getElementIdGenerator());
            rule.setRuleId(ruleId);

            // set version to '?' if no version can be parsed from the config element
            String crsVersion = CRS_Helper.parseRulesVersionFromConfigElement(rulesData.getConfigElement());
            if (crsVersion == null) {
                rule.setCRSVersion("?");
            } else {
                rule.setCRSVersion(crsVersion);
            }

            rule.setUser("?");
            rule.setComment(e.getMessage());
            rulesData.setRuleElement(rule);
        }
    }
    
    /**
     * reacts on loaded, removed, activated and upgraded rules.
     */
    @Override
    public void adminEventChanged(AdminEvent event) {

        // Loading a graph into the editor closes the overview.
        if ((event.getEventId() == EAdmin_EventId.CRS_DATA_LOADED.intValue()) && event.getState()) {
            close();
        }
        // directly remove the graph entry from the model
        else if ((event.getEventId() == EAdmin_EventId.CRS_DATA_REMOVED.intValue()) && event.getState()) {
            // Removes by equals against the event parameter; with a null parameter nothing is
            // removed and the selection stays unchanged.
            if (event.getParameter() != null) {
                ((DefaultListModel<CRS_GraphsOverviewModelEntry>) getGraphsList().getModel()).removeElement(event.getParameter());
                modelData.remove(event.getParameter());
            
                if (getGraphsList().getModel().getSize() > 0) {
                    getGraphsList().setSelectedIndex(0);
                }
            }
        }
        else if ((event.getEventId() == EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue()) && event.getState()) {
            // update the active state of each entry and select the new active rule
            int selectedActiveRuleIndex = -1;
            // The event parameter must be a String rule id, else the cast throws
            // ClassCastException.
            activeRuleId = (String) event.getParameter();
            for (int i = 0; i < getGraphsList().getModel().getSize(); i++) {
                CRS_GraphsOverviewModelEntry modelEntry = (CRS_GraphsOverviewModelEntry) getGraphsList().getModel().getElementAt(i); 
                if (modelEntry.getRuleId().equals(activeRuleId)) {
                    modelEntry.setActive(true);
                    // getRulesData() can be null here for entries whose data was evicted by the
                    // cache limit or not yet loaded.
                    if (modelEntry.getRulesData() != null) {
                        modelEntry.getRulesData().setActive(true);
                    }
                    selectedActiveRuleIndex = i; 
                } else {
                    modelEntry.setActive(false);
                    if (modelEntry.getRulesData() != null) {
                        modelEntry.getRulesData().setActive(false);
                    }
                }
                ((DefaultListModel<CRS_GraphsOverviewModelEntry>) getGraphsList().getModel()).set(i, modelEntry);
                // Listeners are notified once per row so button states follow each change.
                valueChanged(null);
            }

            if (selectedActiveRuleIndex != -1) {
                getGraphsList().setSelectedIndex(selectedActiveRuleIndex);
                getGraphsList().requestFocusInWindow();
            }
        // select saved upgraded rule as the current graph in the dialog
        } else if ((event.getEventId() == EAdmin_EventId.CRS_UPGRADED_RULE_SAVED.intValue()) && event.getState()) {
            // The event parameter must be a String rule id.
            String rulesDataId = (String)event.getParameter();
            int selectedUpgradedRuleIndex = -1;
            for (int i = 0; i < getGraphsList().getModel().getSize(); i++) {
                CRS_GraphsOverviewModelEntry modelEntry = (CRS_GraphsOverviewModelEntry) getGraphsList().getModel().getElementAt(i); 
                if (modelEntry.getRuleId().equals(rulesDataId)) {
                    selectedUpgradedRuleIndex = i;
                    
                    // create new rules data instance to load them in to avoid overwriting the current rules data
                    String loadRuleId = modelEntry.getRuleId();
                    final CRS_RulesData finalRulesData = new CRS_RulesData(editor.getCRSWorkspace());
                    // This load runs synchronously on the thread delivering the event, unlike the
                    // background reload in setData().
                    loadRulesData(finalRulesData, loadRuleId, activeRuleId);
                    // Deferred so the list model update runs after the event handling and on the
                    // event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateModel(finalRulesData);
                        }
                    });                    
                    
                    break;
                }
            }
            
            if (selectedUpgradedRuleIndex != -1) {
                getGraphsList().setSelectedIndex(selectedUpgradedRuleIndex);
                getGraphsList().requestFocusInWindow();
            }
            return;
        }
    }

    /**
     * closes the dialog.
     */
    private void close() {
        this.dispose();
    }
    
    @Override
    public void dispose() {
        // assure that reload thread is completely finished before deleting rules data
        cancelReload();
        
        // Waiting happens on a separate thread so the event dispatch thread is not blocked while
        // the reload loop finishes its current rule; super.dispose() is therefore called off the
        // event thread, after the wait.
        new Thread() {
            @Override
            public void run() {
                // Polls every 150 ms; an interrupt is only logged and the wait continues until the
                // reload thread clears its flag.
                while (isReloadActive()) {
                    try {
                        sleep(150);
                    } catch (InterruptedException e) {
                        Globals.getTraceLog().println(1, CLASS_NAME + ".dispose() - an ERROR occured: ", e);
                    }
                }
                
                // clean up rules data for all elements in the list that were originated from the overview dialog 
                for (int i = 0; i < getGraphsList().getModel().getSize(); i++) {
                    CRS_GraphsOverviewModelEntry modelEntry = (CRS_GraphsOverviewModelEntry) getGraphsList().getModel().getElementAt(i); 
                    // The editor's current rules data is shared with the editor and must not be
                    // cleared; only data loaded for this dialog is released.
                    if (modelEntry.getRulesData() != null && modelEntry.getRulesData() != editor.getCurrentRulesData()) {
                        modelEntry.getRulesData().clear();
                        modelEntry.setRulesData(null);
                    }
                }
                
                CRS_GraphsOverviewDialog.super.dispose();
            }
        }.start();
    }

    /**
     * fired when a new model get selected, notifies all listeners about the new selection.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        CRS_GraphsOverviewModelEntry modelEntry = (CRS_GraphsOverviewModelEntry) getGraphsList().getSelectedValue();

        // inform registered listeners about the new active model
        for (CRS_IGraphSelectionChanged graphSelectionChanged : getGraphSelectionListeners()) {
            graphSelectionChanged.graphSelectionChanged(modelEntry);
        }
    }

    /**
     * creates on demand and returns the action which opens the selected graph.
     */
    private CRS_GraphsOverviewAction getOpenAction() {
        // Every action registers itself as a selection listener on creation, so its enabled state
        // follows the list selection.
        if (openAction == null) {
            openAction = new CRS_LoadGraphAction(this);
            getGraphSelectionListeners().add(openAction);
        }
        return openAction;
    }

    /**
     * creates on demand and returns the action which removes the selected rule.
     */
    private CRS_GraphsOverviewAction getRemoveAction() {
        if (removeAction == null) {
            removeAction = new CRS_RemoveGraphAction(this);
            getGraphSelectionListeners().add(removeAction);
        }
        return removeAction;
    }

    /**
     * creates on demand and returns the action which activates the selected rule.
     */
    private CRS_GraphsOverviewAction getActivateAction() {
        if (activateAction == null) {
            activateAction = new CRS_ActivateGraphAction(this);
            getGraphSelectionListeners().add(activateAction);
        }
        return activateAction;
    }

    /**
     * creates on demand and returns the action which upgrades the selected rule.
     */
    private CRS_GraphsOverviewAction getUpgradeAction() {
        if (upgradeAction == null) {
            upgradeAction = new CRS_UpgradeGraphAction(this);
            getGraphSelectionListeners().add(upgradeAction);
        }
        return upgradeAction;
    }

    /**
     * The cancel reload flag is simply set to true, so that the reload thread gets interrupted at the next chance.
     * The proper cancel action is done in the separate thread started in the setData() method.
     */
    @Override
    public void cancelReload() {
        // Only sets a flag; the loader thread reads it after finishing its current entry.
        this.cancelReload = true;
    }

    /**
     * Returns whether the reload thread is still running.
     */
    @Override
    public boolean isReloadActive() {
        return this.isReloadActive;
    }

    /**
     * Restarts loading the rules data of the list entries.
     */
    @Override
    public void resumeReload() {
        Globals.getTraceLog().println(4, CLASS_NAME + ".resumeReload() - ");
        // Starts a new loader thread over the whole list; entries already loaded are skipped by
        // the isDataAvailable() check.
        setData();
    }

	@Override
	protected String getHelpTopic() {
		return editor.ph.getProperty("Help.Topic", CLASS_NAME);
	}

}
