package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.Categories;
import de.norrolio.adminclient.blacklist.gui.models.Blacklist_CategoriesListModel;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Categories tab of the payee verification: the list of categories the payee categories can use.
 * New categories are added with Blacklist_CategoryDialog; until they are saved the list shows them
 * marked (Blacklist_CategoriesListCellRenderer asks isNewCategory). The selected category can be
 * removed. The categories are one Categories object of the blacklist workspace, saved by
 * updateModel.
 */
public class Blacklist_PayeeVerificationPanelCategories extends Blacklist_Panel implements IPayeeVerificationPanel {

    /**
     * Told of every change through updateVisualComponents, so its Apply and Cancel follow this
     * panel.
     */
    protected Blacklist_PayeeVerificationPanel owner = null;

    /** the categories as loaded, null when loading failed */
    private Categories categories = null;

    /** the category names as last loaded or saved */
    private List<String> originalCategories = new ArrayList<String>();

    private JPanel categoriesPane = null;

    private JList<String> categoriesList = null;

    private Blacklist_CategoriesListModel categoriesListModel = null;

    public Blacklist_PayeeVerificationPanelCategories(Blacklist_PayeeVerificationPanel owner, Blacklist_MainPanel panel) {
        super(panel);
        this.owner = owner;
    }

    /**
     * This panel lays itself out in initializeLayout instead of through a main pane.
     */
    protected JPanel getMainPane() {
        return null;
    }

    public void initializeLayout() {
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(getCategoriesPane(), BorderLayout.CENTER);
    }

    private JPanel getCategoriesPane() {
        if (categoriesPane == null) {
            categoriesPane = new JPanel(new BorderLayout(5, 5));
            categoriesPane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Categories.Pane.Label", "Blacklist_PayeeVerificationPanel")));
            categoriesPane.add(new JScrollPane(getCategoriesList()), BorderLayout.CENTER);

            JPanel btnBox = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            btnBox.add(getBtnAdd());
            btnBox.add(getBtnRemove());
            categoriesPane.add(btnBox, BorderLayout.SOUTH);
        }
        return categoriesPane;
    }

    private JList<String> getCategoriesList() {
        if (categoriesList == null) {
            categoriesList = new JList<String>(getCategoriesListModel());
            // Single selection, as Remove acts on one selected value.
            categoriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            categoriesList.setCellRenderer(new Blacklist_CategoriesListCellRenderer(this));
            // Selecting or deselecting turns Remove on or off.
            categoriesList.addListSelectionListener(e -> updateVisualComponents());
        }
        return categoriesList;
    }

    private Blacklist_CategoriesListModel getCategoriesListModel() {
        if (categoriesListModel == null) {
            categoriesListModel = new Blacklist_CategoriesListModel();
        }
        return categoriesListModel;
    }

    /**
     * Shows the given list; the model fires no events, so the list is told to lay out anew.
     */
    private void showCategories(List<String> list) {
        getCategoriesListModel().setCategories(list);
        getCategoriesList().updateUI();
    }

    /**
     * Loads the categories from the workspace. If that fails, the list stays empty and adding is
     * off.
     */
    public void setData() {
        try {
            categories = blacklistWorkspace.getCategories();
            // A copy, so isDirty and isNewCategory compare with the names as loaded.
            originalCategories = new ArrayList<String>(categories.getCategories());
            showCategories(categories.getCategories());
        }
        catch (SP_Exception e) {
            Globals.getTraceLog().println(1, "Blacklist_PayeeVerificationPanelCategories.setData() - an ERROR occured:", e);
            // null turns Add and Remove off through isInputValid and makes
            // getCurrentCategoriesList empty.
            categories = null;
            originalCategories = new ArrayList<String>();
            showCategories(new ArrayList<String>());
            MsgBox.showMessageDialog(this, e.getMessage(), 0);
        }
        updateVisualComponents();
    }

    /**
     * The current category names, saved and new.
     */
    public List<String> getCurrentCategoriesList() {
        if (categories == null) {
            // Empty rather than null, so the owner and isDirty need no null check.
            return Collections.emptyList();
        }
        return categories.getCategories();
    }

    /**
     * True for a category added since the categories were loaded or saved.
     */
    public boolean isNewCategory(String category) {
        // Compared with equals, so a category removed and added again counts as not new.
        return !originalCategories.contains(category);
    }

    /**
     * Adds a category (from Blacklist_CategoryDialog, which has checked it) and selects it.
     */
    public void addCategory(String category) {
        // Only reached while categories is loaded: Add is off otherwise.
        categories.addCategory(category);
        // a new Categories object (state 1) stays new, so it is inserted and not updated
        categories.checkAndSetState(2);
        showCategories(categories.getCategories());
        // true scrolls the list so the new entry is visible.
        getCategoriesList().setSelectedValue(category, true);
        updateVisualComponents();
        Globals.getTraceLog().println(4, "Blacklist_PayeeVerificationPanelCategories.addCategory() - added category " + category);
    }

    /**
     * Removes the selected category.
     */
    private void removeSelectedCategory() {
        // Remove is enabled only with a selection, so a category is selected here.
        String category = getCategoriesList().getSelectedValue();
        categories.removeCategory(category);
        categories.checkAndSetState(2);
        showCategories(categories.getCategories());
        // The removed entry is gone, so the selection is cleared and Remove turns off.
        getCategoriesList().clearSelection();
        updateVisualComponents();
        Globals.getTraceLog().println(4, "Blacklist_PayeeVerificationPanelCategories.removeSelectedCategory() - removed category " + category);
    }

    /**
     * True when categories were added or removed since they were loaded or saved.
     */
    public boolean isDirty() {
        // Compared as sets, so order and duplicates don't count: loaded [A, B], C added and
        // removed again, gives {A, B} and is not dirty.
        return !new HashSet<String>(getCurrentCategoriesList()).equals(new HashSet<String>(originalCategories));
    }

    /**
     * Saves the categories.
     *
     * @return <code>true</code>, if update was successful, <code>false</code> otherwise
     */
    public boolean updateModel() {
        boolean successful = false;
        try {
            blacklistWorkspace.updateCategories(categories);
            // Only after a successful save; on failure the panel stays dirty and Apply stays on.
            originalCategories = new ArrayList<String>(categories.getCategories());
            successful = true;
        }
        catch (SP_Exception e) {
            Globals.getTraceLog().println(1, "Blacklist_PayeeVerificationPanelCategories.updateModel() - an ERROR occured:", e);
            MsgBox.showMessageDialog(this, e.getMessage(), 0);
        }
        updateVisualComponents();
        return successful;
    }

    protected boolean isInputValid() {
        return categories != null;
    }

    /**
     * Adding needs loaded categories and an editable bank number; the enclosing panel then updates
     * its save controls.
     */
    public void updateVisualComponents() {
        getCategoriesList().repaint();
        actionAdd.setEnabled(isInputValid() && hasEditRightForAtLeastOneBno());
        // Remove also needs a selected category.
        actionRemove.setEnabled(isInputValid() && hasEditRightForAtLeastOneBno() && getCategoriesList().getSelectedValue() != null);
        owner.updateVisualComponents();
    }

    /**
     * The add and remove buttons work through their actions, which end here with the commands
     * AddAction and RemoveAction.
     */
    public void actionPerformed(ActionEvent e) {
        if (AddAction.ACTION_NAME.equals(e.getActionCommand())) {
            // The dialog gets this panel so it can hand the new category to addCategory.
            new Blacklist_CategoryDialog(SBAM_MainWindow.getInstance(), this).open();
        }
        else if (RemoveAction.ACTION_NAME.equals(e.getActionCommand())) {
            removeSelectedCategory();
        }
    }

    /**
     * Nothing to add: the list's selection listener is set once in getCategoriesList.
     */
    public void addListeners() {
    }

    public void removeListeners() {
    }

    protected void mouseClicked(MouseEvent e) {
    }

    protected Vector getFilteredObjects(Vector list) {
        return null;
    }

    /**
     * The panel itself is the tab content the owner adds and compares with the selected tab.
     */
    public Component getComponent() {
        return this;
    }

    public String getHelpTopic() {
        // Its own topic key, so the owner shows this topic while the categories tab is selected.
        return adminWorkspace.ph.getProperty("Help.Topic", "Blacklist_PayeeVerificationPanel.Categories");
    }

    public String getHelpTopic(Object context) {
        return getHelpTopic();
    }

    public void onHelpError(SP_HelpException ex) {
        Globals.getTraceLog().println(1, "Blacklist_PayeeVerificationPanelCategories.onHelpError() - an error occured in the help system: ", ex);
    }
}
