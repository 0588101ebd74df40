/*
 * Shows payee categories as a filter bar above a content panel and keeps the two in step. Filter
 * changes (the bno and category combo boxes, the payee-name text field and the reset button)
 * arrive through actionPerformed or the document callbacks. Each then calls doFilter, which passes
 * the three current filter values to the content panel, and updateVisualFilterComponents, which
 * marks the filters that are active. The working flag is set while combo models are rebuilt in
 * code, so the events those rebuilds raise do not start another filter pass. Saving goes through
 * updateModel, which hands the content panel's categories to the blacklist workspace.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Blacklist_PayeeVerificationPanelPayeeCategories extends Blacklist_Panel implements IPayeeVerificationPanel, DocumentListener {
    /**
     * Parent panel; the list of current categories is fetched from it.
     */
    protected Blacklist_PayeeVerificationPanel owner = null;
    private JPanel filterPane = null;
    private Blacklist_PayeeCategoriesContentPanel contentPane = null;
    private ExtendedTextField txtPayeeName = null;
    private ExtendedComboBox cbFilterCategories = null;
    /**
     * Set while filter widgets are changed in code; while true, actionPerformed ignores the action
     * events those changes fire.
     */
    private boolean working = false;
    /**
     * Created blank so updateVisualFilterComponents can recolour it even when getFilterPane never
     * replaces and adds it because its filter group is hidden.
     */
    private JLabel bnoLabel = new JLabel();
    private JLabel categoryLabel = new JLabel();
    private JLabel payeeLabel = new JLabel();

    public Blacklist_PayeeVerificationPanelPayeeCategories(Blacklist_PayeeVerificationPanel owner, Blacklist_MainPanel panel) {
        super(panel);
        this.owner = owner;
    }

    protected JPanel getMainPane() {
        return null;
    }

    protected boolean isInputValid() {
        return false;
    }

    protected void mouseClicked(MouseEvent e) {
    }

    public void addListeners() {
        super.addListeners();
        getCbFilterCategory().addActionListener(this);
        getTxtPayeeNameFilter().getDocument().addDocumentListener(this);
        getContentPane().addListeners();

    }

    public void removeListeners() {
        super.removeListeners();
        getCbFilterCategory().removeActionListener(this);
        getTxtPayeeNameFilter().getDocument().removeDocumentListener(this);
        getContentPane().removeListeners();
    }

    protected Vector getFilteredObjects(Vector list) {
        return null;
    }

    public void doFilter() {
        // Selected combo items are cast to String, so both combo models must hold only strings,
        // with "*" meaning no restriction.
        getContentPane().doFilter((String) getCbFilterBno().getSelectedItem(), (String) getCbFilterCategory().getSelectedItem(), getTxtPayeeNameFilter().getText());
    }


    public Component getComponent() {
        return this;
    }


    public boolean isDirty() {
        return getContentPane().isDirty();
    }

    /**
     * The order matters: the content panel loads its data first, so the filter lists below are
     * built from the fresh categories.
     */
    public void setData() {
        getContentPane().setData();
        updateFilters();
        updateVisualFilterComponents();
    }

    public void updateFilters() {
        // Guard on: rebuilding and reselecting the combo models fires action events that would
        // otherwise each run doFilter.
        working = true;
        updateFilterEntries(getContentPane().getPayeeCategories(), true);
        updateCategoriesFilter(getContentPane().getPayeeCategories(), (String) getCbFilterBno().getSelectedItem());
        working = false;
    }

    /**
     * Rebuilds the category combo from the distinct categories of entries whose state is not 3 and
     * whose bno equals the given one, or of all entries when bno is "*". The list is sorted in
     * natural string order, with "*" added to it. For example, with entries (bno A, category X),
     * (bno B, category Y) and bno A, the list becomes "*" and X. A previous selection of Y is then
     * gone, so the selection falls back to "*".
     */
    protected void updateCategoriesFilter(Vector<PayeeCategory> payeeCategories, String bno) {
        Vector categories = new Vector();
        categories.add("*");
        // Taken before setModel replaces the model, so the user's choice can be restored
        // afterwards.
        String selectedItem = (String) getCbFilterCategory().getSelectedItem();
        for (int i = 0; i < payeeCategories.size(); i++) {
            PayeeCategory pc = payeeCategories.get(i);
            if (!categories.contains(pc.getCategory()) && pc.getState() != 3 &&
                    (pc.getBno().equals(bno) || bno.equals("*"))) {
                categories.add(pc.getCategory());
            }
        }
        // The list is raw, so the sort relies on every element being a String.
        Collections.sort(categories);
        getCbFilterCategory().setModel(new DefaultComboBoxModel<>(categories));
        if (!categories.contains(selectedItem)) {
            selectedItem = "*";
        }
        getCbFilterCategory().setSelectedItem(selectedItem);
    }

    /**
     * @return <code>true</code>, if update was successful, <code>false</code> otherwise
     */
    public boolean updateModel() {
        // Stays false unless the workspace call returns without an SP_Exception.
        boolean successful = false;
        try {
            blacklistWorkspace.updatePayeeCategories(getContentPane().getPayeeCategories());
            successful = true;
        }
        catch (SP_Exception e) {
            Globals.getTraceLog().println(1, "Blacklist_PayeeVerificationPanelPayeeCategories.updateModel() - an ERROR occured:", e);
            // Besides the trace entry, the user sees the exception message in a dialog; the method
            // then returns false instead of rethrowing.
            MsgBox.showMessageDialog(this, e.getMessage(), 0);
        }

        // Runs whether or not the save succeeded, so the content panel's state is refreshed in
        // both cases.
        updateVisualComponents();
        return successful;
    }

    /**
     * Updates enabled/disabled state of visual filter components like labels or buttons.
     * Subclasses may override this method to satisfy their requirements.
     */
    public void updateVisualFilterComponents() {
        // The reset button is enabled exactly when at least one filter is active: a combo not on
        // "*" or a non-empty payee-name field.
        getBtnResetFilter().setEnabled(!getCbFilterBno().getSelectedItem().equals("*") || !getCbFilterCategory().getSelectedItem().equals("*")
                || !getTxtPayeeNameFilter().isEmpty());

        if (getBtnResetFilter().isEnabled()) {
            // Active filters draw the titled border and its title in FILTERED_COLOR; otherwise a
            // plain titled border with the same label is set.
            Border b = BorderFactory.createLineBorder(FILTERED_COLOR, 1);
            getFilterPane().setBorder(BorderFactory.createTitledBorder(b, adminWorkspace.ph.getProperty("PayeeCategories.Filter.Pane.Label", "Blacklist_PayeeVerificationPanel")));
            ((TitledBorder) getFilterPane().getBorder()).setTitleColor(FILTERED_COLOR);
        }
        else {
            getFilterPane().setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("PayeeCategories.Filter.Pane.Label", "Blacklist_PayeeVerificationPanel")));
        }
        // Each label is coloured on its own, so the user sees which of the three filters is
        // narrowing the list.
        if (getCbFilterBno().getSelectedItem().equals("*")) {
            bnoLabel.setForeground(DEFAULT_COLOR);
        }
        else {
            bnoLabel.setForeground(FILTERED_COLOR);
        }
        if (getCbFilterCategory().getSelectedItem().equals("*")) {
            categoryLabel.setForeground(DEFAULT_COLOR);
        }
        else {
            categoryLabel.setForeground(FILTERED_COLOR);
        }
        if (getTxtPayeeNameFilter().isEmpty()) {
            payeeLabel.setForeground(DEFAULT_COLOR);
        }
        else {
            payeeLabel.setForeground(FILTERED_COLOR);
        }
        getFilterPane().repaint();
    }

    public void updateVisualComponents() {
        getContentPane().updateVisualComponents();
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        if (!working) {
            // Changing the bno narrows the category combo to that bno's categories; bnoFilter
            // holds the new value before the list is rebuilt.
            if (e.getSource() == getCbFilterBno()) {
                bnoFilter = (String) getCbFilterBno().getSelectedItem();
                updateCategoriesFilter(getContentPane().getPayeeCategories(), bnoFilter);
            }
            else if (e.getSource() == getBtnResetFilter()) {
                // The guard keeps the two setSelectedIndex calls from each triggering a full pass
                // here. Index 0 is taken to be the "*" entry in both combos.
                working = true;
                getCbFilterBno().setSelectedIndex(0);
                getCbFilterCategory().setSelectedIndex(0);
                bnoFilter = (String) getCbFilterBno().getSelectedItem();
                // Clearing the text goes through the document, so removeUpdate, which the guard
                // does not cover, can also run doFilter.
                getTxtPayeeNameFilter().setText("");
                updateCategoriesFilter(getContentPane().getPayeeCategories(), bnoFilter);
                working = false;
            }
            // Reached for every unguarded event, including category combo changes, which need no
            // extra preparation.
            doFilter();
            updateVisualFilterComponents();
        }
    }

    public void initializeLayout() {
        Globals.getTraceLog().println(4, "Blacklist_PayeeVerificationPanelPayeeCategories.initializeLayout() - ");

        // The filter bar sits at the top and the content panel takes the remaining space, with
        // 10-pixel gaps and margins.
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        add(getFilterPane(), BorderLayout.NORTH);
        add(getContentPane(), BorderLayout.CENTER);
    }

    private Blacklist_PayeeCategoriesContentPanel getContentPane() {
        if (contentPane == null) {
            // Created lazily and given this panel, so every getter shares the one instance.
            contentPane = new Blacklist_PayeeCategoriesContentPanel(this);
        }
        return contentPane;
    }

    private JPanel getFilterPane() {
        if (filterPane == null) {
            filterPane = new JPanel();
            filterPane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("PayeeCategories.Filter.Pane.Label", "Blacklist_PayeeVerificationPanel")));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            GridBagLayout gridBagLayout = new GridBagLayout();
            // Filter groups are placed left to right in a single row. gridx advances after each
            // component, and insets give a 3-pixel gap inside a group and 10 pixels before the
            // next group.
            filterPane.setLayout(gridBagLayout);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new Insets(1, 3, 1, 1);

            // Each group appears only if its property is true; a hidden group takes no column, so
            // later groups move left.
            if (((Boolean) adminWorkspace.ph.getProperty("PayeeCategories.Filter.Bno.Visible", 0, "Blacklist_PayeeVerificationPanel")).booleanValue()) {
                bnoLabel = new JLabel(adminWorkspace.ph.getProperty("PayeeCategories.Filter.Bno.Label", "Blacklist_PayeeVerificationPanel"));
                filterPane.add(bnoLabel, gridBagConstraints);
                gridBagConstraints.gridx++;
                gridBagConstraints.weighty = 1.0d;
                filterPane.add(getCbFilterBno(), gridBagConstraints);
                gridBagConstraints.gridx++;
                gridBagConstraints.insets = new Insets(1, 10, 1, 1);
            }
            if (((Boolean) adminWorkspace.ph.getProperty("PayeeCategories.Filter.Categories.Visible", 0, "Blacklist_PayeeVerificationPanel")).booleanValue()) {
                categoryLabel = new JLabel(adminWorkspace.ph.getProperty("PayeeCategories.Filter.Categories.Label", "Blacklist_PayeeVerificationPanel"));
                filterPane.add(categoryLabel, gridBagConstraints);
                gridBagConstraints.gridx++;
                gridBagConstraints.weighty = 1.0d;
                gridBagConstraints.insets = new Insets(1, 3, 1, 1);
                filterPane.add(getCbFilterCategory(), gridBagConstraints);
                gridBagConstraints.gridx++;
                gridBagConstraints.insets = new Insets(1, 10, 1, 1);
            }
            // Unlike the combos, this visibility comes from the text field itself, which
            // getTxtPayeeNameFilter sets from a property.
            if (getTxtPayeeNameFilter().isVisible()) {
                payeeLabel = new JLabel(adminWorkspace.ph.getProperty("PayeeCategories.Filter.PayeeName.Label", "Blacklist_PayeeVerificationPanel"));
                filterPane.add(payeeLabel, gridBagConstraints);
                gridBagConstraints.gridx++;
                gridBagConstraints.insets = new Insets(1, 3, 1, 1);
                filterPane.add(getTxtPayeeNameFilter(), gridBagConstraints);
            }
            if (getBtnResetFilter().isVisible()) {
                gridBagConstraints.gridx++;
                // weightx 1 and REMAINDER let the reset button take the row's spare width, so the
                // controls before it stay packed to the left.
                gridBagConstraints.weightx = 1.0d;
                gridBagConstraints.weighty = 1.0d;
                gridBagConstraints.insets = new Insets(1, 10, 1, 1);
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
                filterPane.add(getBtnResetFilter(), gridBagConstraints);
            }
        }
        return filterPane;
    }


    public ExtendedTextField getTxtPayeeNameFilter() {
        if (txtPayeeName == null) {
            // Display size and minimum size both come from properties, with the defaults passed in
            // the call.
            txtPayeeName = new ExtendedTextField(((Integer) adminWorkspace.ph.getProperty("PayeeCategories.Filter.PayeeName.Size", 5, "Blacklist_PayeeVerificationPanel")).intValue(),
                    ((Integer) adminWorkspace.ph.getProperty("PayeeCategories.Filter.PayeeName.MinSize", 5, "Blacklist_PayeeVerificationPanel")).intValue());
            txtPayeeName.setVisible(((Boolean) adminWorkspace.ph.getProperty("PayeeCategories.Filter.PayeeName.Visible", 0, "Blacklist_PayeeVerificationPanel")).booleanValue());
            txtPayeeName.setEnabled(((Boolean) adminWorkspace.ph.getProperty("PayeeCategories.Filter.PayeeName.Enabled", 0, "Blacklist_PayeeVerificationPanel")).booleanValue());
            // Restricts the payee-name filter text to ASCII input.
            txtPayeeName.setAsciiOnly(true);
        }
        return txtPayeeName;
    }

    private ExtendedComboBox getCbFilterCategory() {
        if (cbFilterCategories == null) {
            cbFilterCategories = new ExtendedComboBox();
        }
        return cbFilterCategories;
    }

    public List<String> getCurrentCategories() {
        return owner.getCurrentCategories();
    }

    public Vector<PayeeCategory> getPayeeCategories() {
        return getContentPane().getPayeeCategories();
    }

    /**
     * Gives notification that there was an insert into the document.  The
     * range given by the DocumentEvent bounds the freshly inserted region.
     *
     * @param e the document event
     */
    public void insertUpdate(DocumentEvent e) {
        // Each typed character refilters at once, with no button press needed.
        doFilter();
        updateVisualFilterComponents();
    }

    /**
     * Gives notification that a portion of the document has been
     * removed.  The range is given in terms of what the view last
     * saw (that is, before updating sticky positions).
     *
     * @param e the document event
     */
    public void removeUpdate(DocumentEvent e) {
        doFilter();
        updateVisualFilterComponents();
    }

    /**
     * Gives notification that an attribute or set of attributes changed.
     *
     * @param e the document event
     */
    public void changedUpdate(DocumentEvent e) {
        doFilter();
        updateVisualFilterComponents();
    }

    public String getHelpTopic() {
        // The topic is read from the property handler rather than hard-coded.
        return adminWorkspace.ph.getProperty("Help.Topic", "Blacklist_PayeeVerificationPanel.PayeeCategories");
    }

    public String getHelpTopic(Object context)
    {
        return null;
    }

    public void onHelpError(SP_HelpException ex)
    {
    }


}
