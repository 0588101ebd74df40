package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Payee verification tab of Blacklist_MainPanel. It holds the payee categories panel and the
 * categories panel, each as a tab when its settings flag
 * (Blacklist.PayeeVerification.PayeeCategories.Visible, Blacklist.PayeeVerification.Categories.Visible)
 * is set, and the Apply, Cancel and Help buttons for both. The categories are loaded even when their
 * tab is hidden, because the payee categories choose from them.
 */
public class Blacklist_PayeeVerificationPanel extends Blacklist_Panel {

    /**
     * Also the property section of this panel's texts and general help topic.
     */
    public static final String CLASS_NAME = "Blacklist_PayeeVerificationPanel";

    /** null when its tab is hidden */
    private Blacklist_PayeeVerificationPanelPayeeCategories payeeCategoriesPanel = null;

    /**
     * Created in getMainPane whether or not its tab is shown; the methods below use it without a
     * null check.
     */
    private Blacklist_PayeeVerificationPanelCategories categoriesPanel = null;

    private JTabbedPane tabbedPane = null;

    public Blacklist_PayeeVerificationPanel(Blacklist_MainPanel mainPanel) {
        super(mainPanel);
        initialize();
    }

    protected JPanel getMainPane() {
        // Built once; later calls return the same pane.
        if (mainPane == null) {
            mainPane = new JPanel(new BorderLayout());
            tabbedPane = new JTabbedPane();

            // The categories panel is made first: the payee categories read their choices from it.
            categoriesPanel = new Blacklist_PayeeVerificationPanelCategories(this, mainPanel);
            categoriesPanel.initializeLayout();

            // Both flags default to false, so without settings neither tab is added and the tabbed
            // pane stays empty.
            if ((Boolean) adminWorkspace.ph.getPropertyDef("Blacklist.PayeeVerification.PayeeCategories.Visible", 0, null, "settings", Boolean.FALSE)) {
                payeeCategoriesPanel = new Blacklist_PayeeVerificationPanelPayeeCategories(this, mainPanel);
                payeeCategoriesPanel.initializeLayout();
                // Added before the categories tab, so with both shown the payee categories come
                // first.
                tabbedPane.add(adminWorkspace.ph.getProperty("PayeeCategories.Title", CLASS_NAME), payeeCategoriesPanel.getComponent());
            }
            if ((Boolean) adminWorkspace.ph.getPropertyDef("Blacklist.PayeeVerification.Categories.Visible", 0, null, "settings", Boolean.FALSE)) {
                tabbedPane.add(adminWorkspace.ph.getProperty("Categories.Title", CLASS_NAME), categoriesPanel.getComponent());
            }
            if (payeeCategoriesPanel != null) {
                // the payee categories choose from the categories: their buttons follow them when shown
                tabbedPane.addChangeListener(e -> {
                    if (tabbedPane.getSelectedComponent() == payeeCategoriesPanel.getComponent()) {
                        payeeCategoriesPanel.updateVisualComponents();
                    }
                });
            }
            mainPane.add(tabbedPane, BorderLayout.CENTER);
        }
        return mainPane;
    }

    /**
     * Apply, Cancel and Help; adding and removing is done inside the tabs.
     */
    protected JPanel getButtonPane() {
        if (buttonPane == null) {
            buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            buttonPane.add(getBtnApply());
            buttonPane.add(getBtnCancel());
            buttonPane.add(getBtnHelp());
        }
        return buttonPane;
    }

    protected void addListeners() {
        super.addListeners();
        // categoriesPanel is always set; the payee categories panel only when its tab is shown.
        categoriesPanel.addListeners();
        if (payeeCategoriesPanel != null) {
            payeeCategoriesPanel.addListeners();
        }
    }

    public void removeListeners() {
        super.removeListeners();
        categoriesPanel.removeListeners();
        if (payeeCategoriesPanel != null) {
            payeeCategoriesPanel.removeListeners();
        }
    }

    /**
     * Loads both panels, the categories first.
     */
    protected void setData() {
        // The payee categories read their choices from this panel through getCurrentCategories, so
        // it is loaded first.
        categoriesPanel.setData();
        if (payeeCategoriesPanel != null) {
            payeeCategoriesPanel.setData();
        }
        updateVisualComponents();
    }

    /**
     * The categories the payee categories can use, including those not saved yet.
     */
    public List<String> getCurrentCategories() {
        return categoriesPanel.getCurrentCategoriesList();
    }

    public boolean isDirty() {
        // A hidden payee categories tab never counts as dirty.
        return categoriesPanel.isDirty() || (payeeCategoriesPanel != null && payeeCategoriesPanel.isDirty());
    }

    /**
     * Enables Apply and Cancel while either panel has unsaved changes. The panels call this after
     * each of their own updates.
     */
    public void updateVisualComponents() {
        boolean dirty = isDirty();
        getBtnApply().setEnabled(dirty);
        getBtnCancel().setEnabled(dirty);
    }

    /**
     * Apply saves the categories before the payee categories, so a new category exists on the
     * server before a payee category uses it. Cancel reloads both panels once the user confirms.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == getBtnApply()) {
            boolean successful = true;
            if (categoriesPanel.isDirty()) {
                // On failure the payee categories are not saved, so none refers to a category the
                // server lacks; both keep their changes and Apply stays enabled.
                successful = categoriesPanel.updateModel();
            }
            if (successful && payeeCategoriesPanel != null && payeeCategoriesPanel.isDirty()) {
                payeeCategoriesPanel.updateModel();
            }
        }
        else if (e.getSource() == getBtnCancel()) {
            // cancel() asks only when the flag is set
            dirty = isDirty();
            if (cancel()) {
                setData();
            }
        }
        // Runs after either button; after a successful save nothing is dirty and Apply and Cancel
        // turn off.
        updateVisualComponents();
    }

    protected boolean isInputValid() {
        return true;
    }

    protected void mouseClicked(MouseEvent e) {
    }

    protected Vector getFilteredObjects(Vector objects) {
        return null;
    }

    /**
     * The help topic of the tab shown.
     */
    public String getHelpTopic(Object currentObject) {
        // tabbedPane is null until getMainPane has run; then the general topic is used.
        if (tabbedPane != null) {
            if (payeeCategoriesPanel != null && tabbedPane.getSelectedComponent() == payeeCategoriesPanel.getComponent()) {
                return payeeCategoriesPanel.getHelpTopic();
            }
            // With no tab shown the selection is null, matches neither panel, and the general
            // topic is returned.
            if (tabbedPane.getSelectedComponent() == categoriesPanel.getComponent()) {
                return categoriesPanel.getHelpTopic();
            }
        }
        return adminWorkspace.ph.getProperty("Help.Topic", CLASS_NAME);
    }

    public void onHelpError(SP_HelpException e) {
        Globals.getTraceLog().println(1, CLASS_NAME + ".onHelpError() - an error occured in the help system: ", e);
    }
}
