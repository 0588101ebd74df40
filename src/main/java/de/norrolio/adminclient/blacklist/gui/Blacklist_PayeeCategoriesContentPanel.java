package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Workspace;
import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;
import de.norrolio.adminclient.blacklist.gui.models.Blacklist_PayeeCategoriesListModel;
import de.norrolio.adminclient.blacklist.gui.models.Blacklist_PayeeListModel;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Content panel in Blacklist_PayeeVerificationPanelPayeeCategories.<p>
 * 
 */
public class Blacklist_PayeeCategoriesContentPanel extends JPanel implements ListSelectionListener, ActionListener, KeyListener, MouseListener, ComponentListener {

	/** holds the owner of this panel */
	private Blacklist_PayeeVerificationPanelPayeeCategories owner = null;

	// GUI elements
	private JPanel categoriesPane = null;
	private JScrollPane categoriesScrollPane = null;
	private JPanel payeesPane = null;
	private JList<PayeeCategory> categoriesList = null;
	private JButton btnAddCategory = null;
	private JButton btnEditCategory = null;
	private JButton btnRemoveCategory = null;
	private JList<String> payeesList = null;
	private JButton btnAddPayee = null;
	private JButton btnEditPayee = null;
	private JButton btnRemovePayee = null;

	/** holds the List model for BLPayeeCategory objects */
	private Blacklist_PayeeCategoriesListModel categoriesListModel = null;

	/** holds the List model for payee names */
	private Blacklist_PayeeListModel payeeListModel = null;

	/** holds the PayeeListCellRenderer for this ContentPanel */
	private Blacklist_PayeeListCellRenderer payeeCellRenderer = null;

	/** holds the PayeeCategoryCellRenderer for this ContentPanel */
	private Blacklist_PayeeCategoryListCellRenderer categoryCellRenderer = null;

	/** holds the original BLPayeeCategorie objects */
	private Vector<PayeeCategory> originalPayeeCategories = null;

	/** holds the current BLPayeeCategorie objects; changes also saved in this. */
	private Vector<PayeeCategory> currentPayeeCategories = null;

	private String filterBno = "*";
	private String filterCategory = "*";
	private String filterPayee = "";

	// Actions
	/** Action string for add PayeeCategory object */
	private static final String ACTION_NAME_ADD_CATEGORY = "AddCategory";
	/** Action string for edit PayeeCategory object */
	private static final String ACTION_NAME_EDIT_CATEGORY = "EditCategory";
	/** Action string for remove PayeeCategory object */
	private static final String ACTION_NAME_REMOVE_CATEGORY = "RemoveCategory";
	/** Action string for add a payee to selected PayeeCategory object */
	private static final String ACTION_NAME_ADD_PAYEE = "AddPayee";
	/** Action string for edit a payee name */
	private static final String ACTION_NAME_EDIT_PAYEE = "EditPayee";
	/** Action string for remove a payee from selected PayeeCategory object */
	private static final String ACTION_NAME_REMOVE_PAYEE = "RemovePayee";
	private Action actionAddCategory = null;
	private Action actionEditCategory = null;
	private Action actionRemoveCategory = null;
	private Action actionAddPayee = null;
	private Action actionEditPayee = null;
	private Action actionRemovePayee = null;

	// Popup menu
	/** popup menu for BLPayeeCategory objects */
	private JPopupMenu categoryPopup = null;
	/** popup menu for payee names */
	private JPopupMenu payeePopup = null;
	/** Mouse listener for the popup menus */
	private Popup_MouseListener popupMouseLIstener = null;


	/**
	 * Constructor.
	 * 
	 * @param owner owner of this panel
	 */
	public Blacklist_PayeeCategoriesContentPanel(Blacklist_PayeeVerificationPanelPayeeCategories owner) {
		super();

		this.owner = owner;

		// initialize vectors
		originalPayeeCategories = new Vector<PayeeCategory>();
		currentPayeeCategories = new Vector<PayeeCategory>();

		// initialize the actions
		popupMouseLIstener = new Popup_MouseListener();
		actionAddCategory = new PayeeCategoryAction(this, (ImageIcon)this.owner.adminWorkspace.ph.getProperty("Button.Add.Icon", 11, "Blacklist_Panel"), ACTION_NAME_ADD_CATEGORY);
		actionEditCategory = new PayeeCategoryAction(this, (ImageIcon)this.owner.adminWorkspace.ph.getProperty("Button.Edit.Icon", 11, "Blacklist_Panel"), ACTION_NAME_EDIT_CATEGORY);
		actionRemoveCategory = new PayeeCategoryAction(this, (ImageIcon)this.owner.adminWorkspace.ph.getProperty("Button.Remove.Icon", 11, "Blacklist_Panel"), ACTION_NAME_REMOVE_CATEGORY);
		actionAddPayee = new PayeeCategoryAction(this, (ImageIcon)this.owner.adminWorkspace.ph.getProperty("Button.Add.Icon", 11, "Blacklist_Panel"), ACTION_NAME_ADD_PAYEE);
		actionEditPayee = new PayeeCategoryAction(this, (ImageIcon)this.owner.adminWorkspace.ph.getProperty("Button.Edit.Icon", 11, "Blacklist_Panel"), ACTION_NAME_EDIT_PAYEE);
		actionRemovePayee = new PayeeCategoryAction(this, (ImageIcon)this.owner.adminWorkspace.ph.getProperty("Button.Remove.Icon", 11, "Blacklist_Panel"), ACTION_NAME_REMOVE_PAYEE);

		// init popup menu
		categoryPopup = new JPopupMenu();
		payeePopup = new JPopupMenu();
		JMenuItem it = new JMenuItem(actionAddCategory);
		it.setText(this.owner.adminWorkspace.ph.getProperty("Button.Add.Text", "Blacklist_Panel"));
		categoryPopup.add(it);
		it = new JMenuItem(actionEditCategory);
		it.setText(this.owner.adminWorkspace.ph.getProperty("Button.Edit.Text", "Blacklist_Panel"));
		categoryPopup.add(it);
		it = new JMenuItem(actionRemoveCategory);
		it.setText(this.owner.adminWorkspace.ph.getProperty("Button.Remove.Text", "Blacklist_Panel"));
		categoryPopup.add(it);
		it = new JMenuItem(actionAddPayee);
		it.setText(this.owner.adminWorkspace.ph.getProperty("Button.Add.Text", "Blacklist_Panel"));
		payeePopup.add(it);
		it = new JMenuItem(actionEditPayee);
		it.setText(this.owner.adminWorkspace.ph.getProperty("Button.Edit.Text", "Blacklist_Panel"));
		payeePopup.add(it);
		it = new JMenuItem(actionRemovePayee);
		it.setText(this.owner.adminWorkspace.ph.getProperty("Button.Remove.Text", "Blacklist_Panel"));
		payeePopup.add(it);

		// set layout and add GUI components
		setLayout(new BorderLayout());
		add(getCategoriesPane(), BorderLayout.WEST);
		add(getPayeesPane(), BorderLayout.CENTER);
	}

	/**
	 * Returns the categoriesPane.
	 * 
	 * @return JPanel
	 */
	private JPanel getCategoriesPane() {
		if (categoriesPane == null) {

			categoriesPane = new JPanel(new BorderLayout(5, 5));
			categoriesPane.setBorder(BorderFactory.createTitledBorder(owner.adminWorkspace.ph.getProperty("PayeeCategories.Categories.Pane.Label", "Blacklist_PayeeVerificationPanel")));
			categoriesScrollPane = new JScrollPane(getCategoriesList());
			categoriesScrollPane.addComponentListener(this);
			// The size is taken from the owner at build time and recomputed in componentResized.
			categoriesScrollPane.setPreferredSize(new Dimension(owner.getWidth() / 3, owner.getHeight()));
			categoriesPane.add(categoriesScrollPane, BorderLayout.CENTER);

			JPanel btnBox = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
			btnBox.add(getBtnAddCategory());
			btnBox.add(getBtnEditCategory());
			btnBox.add(getBtnRemoveCategory());
			categoriesPane.add(btnBox, BorderLayout.SOUTH);
		}
		return categoriesPane;
	}

	/**
	 * Returns the payeesPane.
	 * 
	 * @return JPanel
	 */
	private JPanel getPayeesPane() {
		if (payeesPane == null) {
			payeesPane = new JPanel(new BorderLayout(5, 5));
			payeesPane.setBorder(BorderFactory.createTitledBorder(owner.adminWorkspace.ph.getProperty("PayeeCategories.Payees.Pane.Label", "Blacklist_PayeeVerificationPanel")));
			JScrollPane payeesScrollPane = new JScrollPane(getPayeesList());
			payeesPane.add(payeesScrollPane, BorderLayout.CENTER);

			JPanel btnBox = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
			btnBox.add(getBtnAddPayee());
			btnBox.add(getBtnEditPayee());
			btnBox.add(getBtnRemovePayee());
			payeesPane.add(btnBox, BorderLayout.SOUTH);
		}
		return payeesPane;
	}

	/**
	 * Returns the categoriesList.
	 * 
	 * @return JList<PayeeCategory>
	 */
	private JList<PayeeCategory> getCategoriesList() {
		if (categoriesList == null) {
			categoriesList = new JList<>();
			categoriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			categoriesList.setModel(getCategoriesListModel());
			categoriesList.setCellRenderer(getCategoryListCellRenderer());
		}
		return categoriesList;
	}

	/**
	 * Returns the btnAddCategory.
	 * 
	 * @return JButton
	 */
	private JButton getBtnAddCategory() {
		if (btnAddCategory == null) {
			btnAddCategory = new JButton();
			btnAddCategory.setAction(actionAddCategory);
			btnAddCategory.setText(owner.adminWorkspace.ph.getProperty("Button.Add.Text", "Blacklist_Panel"));
			btnAddCategory.setToolTipText(owner.adminWorkspace.ph.getProperty("Button.Add.Tooltip", "Blacklist_Panel"));
		}
		return btnAddCategory;
	}

	/**
	 * Returns the btnEditCategory.
	 * 
	 * @return JButton
	 */
	private JButton getBtnEditCategory() {
		if (btnEditCategory == null) {
			btnEditCategory = new JButton();
			btnEditCategory.setAction(actionEditCategory);
			btnEditCategory.setText(owner.adminWorkspace.ph.getProperty("Button.Edit.Text", "Blacklist_Panel"));
			btnEditCategory.setToolTipText(owner.adminWorkspace.ph.getProperty("Button.Edit.Tooltip", "Blacklist_Panel"));
		}
		return btnEditCategory;
	}

	/**
	 * Returns the btnRemoveCategory.
	 * 
	 * @return JButton
	 */
	private JButton getBtnRemoveCategory() {
		if (btnRemoveCategory == null) {
			btnRemoveCategory = new JButton();
			btnRemoveCategory.setAction(actionRemoveCategory);
			btnRemoveCategory.setText(owner.adminWorkspace.ph.getProperty("Button.Remove.Text", "Blacklist_Panel"));
			btnRemoveCategory.setToolTipText(owner.adminWorkspace.ph.getProperty("Button.Remove.Tooltip", "Blacklist_Panel"));
		}
		return btnRemoveCategory;
	}

	/**
	 * Returns the btnAddPayee.
	 * 
	 * @return JButton
	 */
	private JButton getBtnAddPayee() {
		if (btnAddPayee == null) {
			btnAddPayee = new JButton();
			btnAddPayee.setAction(actionAddPayee);
			btnAddPayee.setText(owner.adminWorkspace.ph.getProperty("Button.Add.Text", "Blacklist_Panel"));
			btnAddPayee.setToolTipText(owner.adminWorkspace.ph.getProperty("Button.Add.Tooltip", "Blacklist_Panel"));
		}
		return btnAddPayee;
	}

	/**
	 * Returns the btnEditPayee.
	 * 
	 * @return JButton
	 */
	private JButton getBtnEditPayee() {
		if (btnEditPayee == null) {
			btnEditPayee = new JButton();
			btnEditPayee.setAction(actionEditPayee);
			btnEditPayee.setText(owner.adminWorkspace.ph.getProperty("Button.Edit.Text", "Blacklist_Panel"));
			btnEditPayee.setToolTipText(owner.adminWorkspace.ph.getProperty("Button.Edit.Tooltip", "Blacklist_Panel"));
		}
		return btnEditPayee;
	}

	/**
	 * Returns the btnRemovePayee.
	 * 
	 * @return JButton
	 */
	private JButton getBtnRemovePayee() {
		if (btnRemovePayee == null) {
			btnRemovePayee = new JButton();
			btnRemovePayee.setAction(actionRemovePayee);
			btnRemovePayee.setText(owner.adminWorkspace.ph.getProperty("Button.Remove.Text", "Blacklist_Panel"));
			btnRemovePayee.setToolTipText(owner.adminWorkspace.ph.getProperty("Button.Remove.Tooltip", "Blacklist_Panel"));
		}
		return btnRemovePayee;
	}

	/**
	 * Returns the payeesList.
	 * 
	 * @return JList
	 */
	private JList<String> getPayeesList() {
		if (payeesList == null) {
			payeesList = new JList<>();
			payeesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			payeesList.setModel(getPayeeListModel());
			payeesList.setCellRenderer(getPayeeListCellRenderer());
		}
		return payeesList;
	}

	/**
	 * Adds the action listeners for GUI components.
	 */
	public void addListeners() {
		Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.addListeners() - ");
		getCategoriesList().addListSelectionListener(this);
		getCategoriesList().addKeyListener(this);
		getCategoriesList().addMouseListener(this);
		// The popup listener is registered separately from this panel's MouseListener.
		// Double-click editing and context menus are handled by different listeners.
		getCategoriesList().addMouseListener(popupMouseLIstener);
		getPayeesList().addListSelectionListener(this);
		getPayeesList().addKeyListener(this);
		getPayeesList().addMouseListener(this);
		getPayeesList().addMouseListener(popupMouseLIstener);
		getBtnAddCategory().addActionListener(this);
		getBtnEditCategory().addActionListener(this);
		getBtnRemoveCategory().addActionListener(this);
		getBtnAddPayee().addActionListener(this);
		getBtnEditPayee().addActionListener(this);
		getBtnRemovePayee().addActionListener(this);
	}

	/**
	 * Removes the action listeners from GUI components.
	 */
	public void removeListeners() {
		Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.removeListeners() - ");
		getCategoriesList().removeListSelectionListener(this);
		getCategoriesList().removeKeyListener(this);
		getCategoriesList().removeMouseListener(this);
		getCategoriesList().removeMouseListener(popupMouseLIstener);
		getPayeesList().removeListSelectionListener(this);
		getPayeesList().removeKeyListener(this);
		getPayeesList().removeMouseListener(this);
		getPayeesList().removeMouseListener(popupMouseLIstener);
		getBtnAddCategory().removeActionListener(this);
		getBtnEditCategory().removeActionListener(this);
		getBtnRemoveCategory().removeActionListener(this);
		getBtnAddPayee().removeActionListener(this);
		getBtnEditPayee().removeActionListener(this);
		getBtnRemovePayee().removeActionListener(this);
	}

	/**
	 * Returns if any category is dirty
	 * 
	 * @return boolean
	 */
	public boolean isDirty() {
		boolean result = false;
		for (PayeeCategory cat : currentPayeeCategories) {
			// Any non-zero state (1, 2 or 3 as set in this class) means there are unsaved changes.
			// This includes categories marked for removal, since those are still held in the
			// vector.
			if (cat.getState() != 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * ListSelectionListener implementation for categories list and payee list.
	 * 
	 * @param e
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {

		// Selecting a category rebuilds the payee list, and that change fires this listener again
		// through the payee list. A payee selection, or a cleared category selection, only
		// refreshes the button states.
		if ((e.getSource() == getCategoriesList()) && (getCategoriesList().getSelectedValue() != null)) {
			handlePayeeList();
		}
		else {
			updateVisualComponents();
		}
	}

	/**
	 * Sets the payee names of selected PayeeCategory to the payeeListModel.
	 */
	private void handlePayeeList() {

		ArrayList<String> newPayees = new ArrayList<>();
		if (getCategoriesList().getSelectedValue() != null) {
			// Copies the payees so the list model does not share the category's own list, which is
			// changed by addPayee and removePayee.
			newPayees = new ArrayList<>(getCategoriesList().getSelectedValue().getPayees());
		}
		getPayeeListModel().setPayees(newPayees);
		getPayeesList().updateUI();

		String payeeToSelect = getPayeeFromListWhichStartsWith(newPayees, filterPayee);
		// When no payee starts with the filter (or the list is empty), index 0 is requested. JList
		// ignores this when the model has no rows.
		if (payeeToSelect == null) {
			getPayeesList().setSelectedIndex(0);
		}
		else {
			getPayeesList().setSelectedValue(payeeToSelect, true);
		}
	}

	/**
	 * Updates the enabling of the buttons in this panel.
	 */
	public void updateVisualComponents() {
		getCategoriesList().updateUI();
		getPayeesList().updateUI();

		// disable action edit, remove categories, add edit remove payee by default.
		actionAddCategory.setEnabled(!getAvailableBNOs(null).isEmpty());
		actionEditCategory.setEnabled(false);
		actionRemoveCategory.setEnabled(false);
		actionAddPayee.setEnabled(false);
		actionEditPayee.setEnabled(false);
		actionRemovePayee.setEnabled(false);

		if (getCategoriesList().getSelectedValue() != null) {
			// enable actions edit, remove categories, add payee if a category is selected.
			actionEditCategory.setEnabled(true);
			actionRemoveCategory.setEnabled(true);
			actionAddPayee.setEnabled(true);

			if (getPayeesList().getSelectedValue() != null) {
				actionEditPayee.setEnabled(true);
				actionRemovePayee.setEnabled(true);
			}
		}

		// Forwards the refresh to the enclosing panel's owner, so state outside this panel (for
		// example save controls) follows isDirty.
		owner.owner.updateVisualComponents();
	}

	/**
	 * ActionListener implementation for buttons in the categories panel
	 * 
	 * @param event
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// add new category
		if (event.getActionCommand().equals(ACTION_NAME_ADD_CATEGORY)) {
			new Blacklist_PayeeCategoryDialog(SBAM_MainWindow.getInstance(), null, this).open();
		}
		// modify category
		else if (event.getActionCommand().equals(ACTION_NAME_EDIT_CATEGORY)) {
			new Blacklist_PayeeCategoryDialog(SBAM_MainWindow.getInstance(), getCategoriesList().getSelectedValue(), this).open();
		}
		// remove category
		else if (event.getActionCommand().equals(ACTION_NAME_REMOVE_CATEGORY)) {
			if (getCategoriesList().getSelectedValue() != null) {
				removeCategory(getCategoriesList().getSelectedValue());
			}
		}
		// add payee to category
		else if (event.getActionCommand().equals(ACTION_NAME_ADD_PAYEE)) {
			new Blacklist_PayeeDialog(SBAM_MainWindow.getInstance(), null, this).open();
		}
		// modify payee in category
		else if (event.getActionCommand().equals(ACTION_NAME_EDIT_PAYEE)) {
			new Blacklist_PayeeDialog(SBAM_MainWindow.getInstance(), getPayeesList().getSelectedValue(), this).open();
		}
		// remove payee from category
		else if (event.getActionCommand().equals(ACTION_NAME_REMOVE_PAYEE)) {
			if (getPayeesList().getSelectedValue() != null) {
				removePayee(getPayeesList().getSelectedValue());
			}
		}
		updateVisualComponents();
	}

	/**
	 * Removes the given category
	 * 
	 * @param categ category to remove
	 */
	private void removeCategory(PayeeCategory categ) {
		// ask user for confirmation
		if (MsgBox.showConfirmDialog(this, MessageFormat.format(owner.adminWorkspace.ph.getProperty("PayeeCategories.Categories.Pane.Remove.Message", "Blacklist_PayeeVerificationPanel"), new String[]{categ.getBno(), categ.getCategory()}), 0) == 0) {

			// A category still in state 1 was added in this session and never stored, so it is
			// dropped from the list outright. Any other category is only marked state 3 and stays
			// in currentPayeeCategories, so the removal can still be carried out on save.
			if (categ.getState() == 1) {
				currentPayeeCategories.remove(categ);
			}
			else {
				categ.setState(3);
			}

			Vector<PayeeCategory> categoriesToDisplay = getFilteredPayeeCategories();
			getCategoriesListModel().setPayeeCategories(categoriesToDisplay);

			if (getCategoriesListModel().getSize() > 0) {
				getCategoriesList().setSelectedValue(categoriesToDisplay.get(0), true);
			}
			else {
				getCategoriesList().setSelectedIndex(-1);
			}
			handlePayeeList();
			updateVisualComponents();

			owner.updateFilters();
			Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.removeCategory() - removed payee category " + categ);
		}
	}

	/**
	 * Removes the specified payee from the selected category
	 * 
	 * @param payeeToDelete
	 */
	private void removePayee(String payeeToDelete) {
		// ask user for confirmation
		if (MsgBox.showConfirmDialog(this, MessageFormat.format(owner.adminWorkspace.ph.getProperty("PayeeCategories.Payee.Pane.Remove.Message", "Blacklist_PayeeVerificationPanel"), new String[]{payeeToDelete}), 0) == 0) {
			PayeeCategory selCat = getCategoriesList().getSelectedValue();
			selCat.removePayee(payeeToDelete);
			getPayeeListModel().removePayee(payeeToDelete);

			// Re-reads the selection instead of using selCat. Both refer to the same category
			// here, since nothing between them changes the selection.
			getCategoriesList().getSelectedValue().checkAndSetState(2);

			// Rebuilding the list is needed because removing the payee may drop the category out
			// of a payee-name filter. The selection is then moved to the first shown category.
			Vector<PayeeCategory> categoriesToDisplay = getFilteredPayeeCategories();
			getCategoriesListModel().setPayeeCategories(categoriesToDisplay);

			// Buttons are refreshed before the selection is restored. The selection changes below
			// fire valueChanged, which refreshes them again.
			updateVisualComponents();
			if (categoriesToDisplay.contains(selCat)) {
				getCategoriesList().setSelectedValue(selCat, true);
				if (getPayeeListModel().getSize() > 0) {
					getPayeesList().setSelectedIndex(0);
				}
			}
			else {
				selectFirstCategory();
			}
			Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.removePayee() - removed payee " + payeeToDelete);
		}
	}

	/**
	 * Selects the first shown category, or none when no category is shown, and rebuilds the payee
	 * list, which no selection event does when the index stays the same.
	 */
	private void selectFirstCategory() {
		if (getCategoriesListModel().getSize() > 0) {
			getCategoriesList().setSelectedIndex(0);
		}
		else {
			getCategoriesList().setSelectedIndex(-1);
		}
		handlePayeeList();
	}

	/**
	 * Method called at beginning to load and display filtered payee categories.
	 */
	public void setData() {
		Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.setData() - ");
		try {
			// Replaces both vectors. The current vector is a separate copy, so adding or removing
			// entries does not change the original list, although the PayeeCategory objects are
			// shared.
			originalPayeeCategories = owner.blacklistWorkspace.getPayeeCategories();
			currentPayeeCategories = new Vector<PayeeCategory>(originalPayeeCategories);
		}
		catch (SP_Exception e) {
			// NoDataException only means there are no stored categories. It is silent and leaves
			// the vectors as they were; other errors are logged and shown.
			if (!(e instanceof NoDataException)) {
				Globals.getTraceLog().println(1, "Blacklist_PayeeCategoriesContentPanel.setData() - an unexpected error occured:", e);
				MsgBox.showMessageDialog(this, e.getMessage(), 0);
			}
		}
		finally {
			// Runs even after a failure, so the list always reflects whatever
			// currentPayeeCategories holds.
			Vector<PayeeCategory> categoriesToDisplay = getFilteredPayeeCategories();
			getCategoriesListModel().setPayeeCategories(categoriesToDisplay);

			if (!categoriesToDisplay.isEmpty()) {
				getCategoriesList().updateUI();
				getCategoriesList().setSelectedValue(categoriesToDisplay.get(0), true);
				handlePayeeList();
			}
		}
		updateVisualComponents();
	}

	/**
	 * Returns the categoriesListModel.
	 * 
	 * @return Blacklist_PayeeCategoriesListModel
	 */
	private Blacklist_PayeeCategoriesListModel getCategoriesListModel() {
		if (categoriesListModel == null) {
			categoriesListModel = new Blacklist_PayeeCategoriesListModel();
		}
		return categoriesListModel;
	}

	/**
	 * Returns the payeeListModel.
	 * 
	 * @return Blacklist_PayeeListModel
	 */
	private Blacklist_PayeeListModel getPayeeListModel() {
		if (payeeListModel == null) {
			payeeListModel = new Blacklist_PayeeListModel();
		}
		return payeeListModel;
	}

	/**
	 * Returns the payeeCellRenderer.
	 * 
	 * @return Blacklist_PayeeListCellRenderer
	 */
	private Blacklist_PayeeListCellRenderer getPayeeListCellRenderer() {
		if (payeeCellRenderer == null) {
			payeeCellRenderer = new Blacklist_PayeeListCellRenderer(this);
		}
		return payeeCellRenderer;
	}

	/**
	 * Returns the categoryCellRenderer.
	 * 
	 * @return Blacklist_PayeeCategoryListCellRenderer
	 */
	private Blacklist_PayeeCategoryListCellRenderer getCategoryListCellRenderer() {
		if (categoryCellRenderer == null) {
			categoryCellRenderer = new Blacklist_PayeeCategoryListCellRenderer(this);
		}
		return categoryCellRenderer;
	}

	/**
	 * Returns a new Vector of filtered PayeeCategory objects.
	 * 
	 * @return Vector<PayeeCategory>
	 */
	private Vector<PayeeCategory> getFilteredPayeeCategories() {
		Vector<PayeeCategory> result = new Vector<>();
		for (PayeeCategory mod : currentPayeeCategories) {
			// Categories in state 3 are pending removal. They stay in currentPayeeCategories but
			// are never displayed.
			if (mod.getState() != 3) {

				// "*" is the wildcard for bno and category, while an empty payee filter matches
				// all. The payee filter matches when any payee name starts with the filter,
				// ignoring case.
				if ((mod.getBno().equals(filterBno) || filterBno.equals("*")) && (mod.getCategory().equals(filterCategory) || filterCategory.equals("*")) && (filterPayee.isEmpty() || containsPayeeWhichStartsWith(mod, filterPayee))) {
					// Sorts each shown category's payee list in place, so the payee model built
					// from getPayees() later is already ordered.
					Collections.sort(mod.getPayees());
					result.add(mod);
				}
			}
		}
		// Relies on PayeeCategory's natural ordering. The first element is the one selected by
		// setData, doFilter and removeCategory.
		Collections.sort(result);
		return result;
	}

	/**
	 * Checks if specified PayeeCategory object contains a payee which starts with the specified filter string (case-insensitive).
	 * 
	 * @param category category to query
	 * @param filter filter
	 * @return boolean
	 */
	private boolean containsPayeeWhichStartsWith(PayeeCategory category, String filter) {
		boolean res = false;
		for (String item : category.getPayees()) {
			if (item.toLowerCase().startsWith(filter.toLowerCase())) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Returns the admin workspace.
	 * 
	 * @return Admin_Workspace
	 */
	public Admin_Workspace getAdminWorkspace() {
		return owner.adminWorkspace;
	}

	/**
	 * Returns the blacklist workspace.
	 * 
	 * @return Blacklist_Workspace
	 */
	public Blacklist_Workspace getBlacklistWorkspace() {
		return owner.blacklistWorkspace;
	}

	/**
	 * Returns the currently available categories
	 * 
	 * @return List<String> categories
	 */
	public List<String> getCurrentCategories() {
		return owner.getCurrentCategories();
	}

	/**
	 * Adds the given PayeeCategory object to the currentPayeeCategories vector.
	 * 
	 * @param payeeCat
	 */
	public void addPayeeCategory(PayeeCategory payeeCat) {
		// State 1 marks a category added in this session. removeCategory relies on it to drop the
		// category outright instead of marking it state 3.
		payeeCat.setState(1);
		currentPayeeCategories.add(payeeCat);

		Vector<PayeeCategory> categoriesToDisplay = getFilteredPayeeCategories();
		getCategoriesListModel().setPayeeCategories(categoriesToDisplay);
		getPayeeListModel().clearPayees();
		getPayeesList().updateUI();
		getCategoriesList().updateUI();

		if (categoriesToDisplay.contains(payeeCat)) {
			getCategoriesList().setSelectedValue(payeeCat, true);
		}
		updateVisualComponents();

		owner.updateFilters();
		Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.addPayeeCategory() - added payee category " + payeeCat);
	}

	/**
	 * Updates the specified PayeeCategoryObject.
	 * 
	 * @param payeeCat
	 */
	public void updatePayeeCategory(PayeeCategory payeeCat) {

		// checkAndSetState is used instead of setState, so the state change is decided inside
		// PayeeCategory; setState is used directly only for 1 and 3.
		payeeCat.checkAndSetState(2);

		Vector<PayeeCategory> categoriesToDisplay = getFilteredPayeeCategories();
		getCategoriesListModel().setPayeeCategories(categoriesToDisplay);
		getCategoriesList().updateUI();

		if (categoriesToDisplay.contains(payeeCat)) {
			getCategoriesList().setSelectedValue(payeeCat, true);
		}
		updateVisualComponents();

		owner.updateFilters();
		Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.updatePayeeCategory() - updated payee category " + payeeCat);
	}

	/**
	 * Adds the given payee to selected PayeeCategory object.
	 * 
	 * @param payee payee to add
	 */
	public void addPayee(String payee) {
		PayeeCategory selPayeeCat = getCategoriesList().getSelectedValue();
		if (selPayeeCat != null) {
			selPayeeCat.addPayee(payee);
			// Keeps payees sorted so the payee list model and the selection below are ordered.
			Collections.sort(selPayeeCat.getPayees());

			selPayeeCat.checkAndSetState(2);

			getPayeeListModel().setPayees(new ArrayList<>(selPayeeCat.getPayees()));
			getPayeesList().updateUI();
			getPayeesList().setSelectedValue(payee, true);

			updateVisualComponents();
			
			Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.addPayee() - added payee " + payee);
		}
	}

	/**
	 * Updates the current payee with given new name.
	 * 
	 * @param newPayee new name of the payee
	 * @param oldPayee current name of the payee
	 */
	public void updatedPayee(String newPayee, String oldPayee) {
		PayeeCategory selPayeeCat = getCategoriesList().getSelectedValue();
		if (selPayeeCat != null) {
			// A rename is a remove followed by an add, so the new name ends up in the list's
			// insertion order, not in the old position.
			selPayeeCat.removePayee(oldPayee);
			selPayeeCat.addPayee(newPayee);

			selPayeeCat.checkAndSetState(2);

			Vector<PayeeCategory> categoriesToDisplay = getFilteredPayeeCategories();
			getCategoriesListModel().setPayeeCategories(categoriesToDisplay);
			getCategoriesList().updateUI();

			// After a rename the category may no longer match the payee filter. In that case the
			// selection moves to the first shown category and the payee list is rebuilt.
			if (categoriesToDisplay.contains(selPayeeCat)) {
				getCategoriesList().setSelectedValue(selPayeeCat, true);

				getPayeeListModel().setPayees(new ArrayList<>(selPayeeCat.getPayees()));
				getPayeesList().updateUI();
				getPayeesList().setSelectedValue(newPayee, true);
			}
			else {
				selectFirstCategory();
			}
			updateVisualComponents();
			Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.updatedPayee() - updated payee " + oldPayee + " to " + newPayee);
		}
	}

	/**
	 * KeyListener implementation for categories list and payees list. After key press DEL, removes the selected category or payee.
	 * 
	 * @param e
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(final KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			// Deferred so the removal and its confirmation dialog run after the key event has
			// finished, not inside the KeyListener. The event is captured final for use in the
			// Runnable.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// categories list
					if (e.getSource() == getCategoriesList()) {
						if (getCategoriesList().getSelectedValue() != null) {
							removeCategory(getCategoriesList().getSelectedValue());
						}
					}
					// payees list
					else if ((e.getSource() == getPayeesList())) {
						if (getPayeesList().getSelectedValue() != null) {
							removePayee(getPayeesList().getSelectedValue());
						}
					}
				}
			});
		}
	}

	/**
	 * KeyListener implementation.
	 * 
	 * @param e
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {}

	/**
	 * KeyListener implementation.
	 * 
	 * @param e
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {}

	/**
	 * Filters the payee categories by bno, category and payee name.
	 * 
	 * @param pBno
	 * @param pCategory
	 * @param pPayee
	 */
	public void doFilter(String pBno, String pCategory, String pPayee) {

		Globals.getTraceLog().println(4, "Blacklist_PayeeCategoriesContentPanel.doFilter() - " + "filterBno=" + pBno + ", filterCategory=" + pCategory + ", filterPayee=" + pPayee);

		filterBno = pBno;
		filterCategory = pCategory;
		filterPayee = pPayee;

		// Clears payees first so no stale names remain when the filter leaves no category to
		// select.
		getPayeeListModel().clearPayees();
		getPayeesList().updateUI();

		Vector<PayeeCategory> categoriesToDisplay = getFilteredPayeeCategories();
		getCategoriesListModel().setPayeeCategories(categoriesToDisplay);
		getCategoriesList().updateUI();

		if (!categoriesToDisplay.isEmpty()) {
			getCategoriesList().setSelectedValue(categoriesToDisplay.get(0), true);

			getPayeeListModel().setPayees(new ArrayList<>(categoriesToDisplay.get(0).getPayees()));
			getPayeesList().updateUI();
			if (!categoriesToDisplay.get(0).getPayees().isEmpty()) {
				String payeeToSelect = getPayeeFromListWhichStartsWith(categoriesToDisplay.get(0).getPayees(), filterPayee);
				if (payeeToSelect == null) {
					getPayeesList().setSelectedIndex(0);
				}
				else {
					getPayeesList().setSelectedValue(payeeToSelect, true);
				}
			}
		}
		updateVisualComponents();
	}

	/**
	 * Returns the payee from the specified list which starts with the given filter string (case-insensitive).
	 * 
	 * @param list list of payees
	 * @param filter filter
	 * @return String returned payee or null if no matching payee exists
	 */
	private String getPayeeFromListWhichStartsWith(List<String> list, String filter) {
		String result = null;
		for (String name : list) {
			if (name.toLowerCase().startsWith(filter.toLowerCase())) {
				result = name;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the current payee categories.
	 * 
	 * @return Vector<PayeeCategory>
	 */
	public Vector<PayeeCategory> getPayeeCategories() {
		return currentPayeeCategories;
	}

	/**
	 * Returns a Vector of the categories not yet used for given bno (the given PayeeCategory is not counted).
	 * 
	 * @param bno bno to query
	 * @param ignoreCategory existing PayeeCategory
	 * @return Vector<String> categories
	 */
	public Vector<String> getAvailableCategoriesForBNO(String bno, PayeeCategory ignoreCategory) {
		Vector<String> categories = new Vector<>(owner.getCurrentCategories());

		for (PayeeCategory cat : currentPayeeCategories) {
			// Compares by identity, so the category being edited does not use up its own category
			// name. Removed (state 3) categories free their category again.
			if ((cat != ignoreCategory) && cat.getState() != 3 && cat.getBno().equalsIgnoreCase(bno)) {
				categories.remove(cat.getCategory());
			}
		}
		return categories;
	}

	/**
	 * Returns a Vector of existing bnos which categories not yet exists (except the category of the given PayeeCategory).
	 * 
	 * @param ignoreCategory existing PayeeCategory
	 * @return Vector<String> bnos
	 */
	public Vector<String> getAvailableBNOs(PayeeCategory ignoreCategory) {
		// A bno is offered only if it has a free category name and, when a category is being
		// edited, none of its payees already exists in another category of that bno.
		Vector<String> bnos = new Vector<>(getBlacklistWorkspace().getVisibleBankNumbers(true));
		Vector<String> bnosWithFreeCategoryAndWithoutSamePayee = new Vector<>();
		for (String bno : bnos) {
			Vector<String> freeCategories = getAvailableCategoriesForBNO(bno, ignoreCategory);
			if (!freeCategories.isEmpty() && !bnoContainsSamePayee(bno, ignoreCategory)) {
				bnosWithFreeCategoryAndWithoutSamePayee.add(bno);
			}
		}
		return bnosWithFreeCategoryAndWithoutSamePayee;
	}

	/**
	 * Checks if given payeename is valid. payeeName is valid, if there is no existing payee with given bno of the selected PayeeCategory.
	 * 
	 * @param payeeName payee name to check
	 * @return boolean valid
	 */
	public boolean isNewPayeeNameValid(String payeeName) {
		if (getCategoriesList().getSelectedValue() != null) {
			return isNewPayeeNameValid(payeeName, getCategoriesList().getSelectedValue().getBno());
		}
		// Without a selected category, no bno is known to check against, so every name is
		// rejected.
		return false;
	}

	/**
	 * Checks if the given bno already contains the same payee AND the state != REMOVED
	 * 
	 * @param bno bno to test
	 * @param ignoreCat category to ignore
	 * @return boolean result
	 */
	private boolean bnoContainsSamePayee(String bno, PayeeCategory ignoreCat) {
		boolean result = false;
		// With no category to ignore there are no payees to compare, so the result is always
		// false.
		if (ignoreCat != null) {
			for (PayeeCategory cat : currentPayeeCategories) {
				if (cat.getState() != 3 && cat.getBno().equalsIgnoreCase(bno) && cat != ignoreCat) {

					for (String payee1 : ignoreCat.getPayees()) {
						for (String payee2 : cat.getPayees()) {
							if (payee1.equalsIgnoreCase(payee2)) {
								result = true;
								break;
							}
						}
						if (result) {
							break;
						}
					}
				}
				if (result) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Checks if given payeename is valid. payeeName is valid, if there is no existing payee with given bno AND the state != REMOVED
	 * 
	 * @param payeeName
	 * @param bno
	 * @return boolean
	 */
	private boolean isNewPayeeNameValid(String payeeName, String bno) {
		boolean res = true;

		loop: for (PayeeCategory cat : currentPayeeCategories) {
			// A payee counts as taken when it is in any non-removed category of the same bno, or
			// when either side is bno "999" or the localized "Bno.All.Label" value. In those cases
			// the name clashes across every bno. Names are compared ignoring case.
			if (cat.getState() != 3 && (cat.getBno().equalsIgnoreCase(bno) || cat.getBno().equalsIgnoreCase("999") || cat.getBno().equalsIgnoreCase(getAdminWorkspace().ph.getProperty("Bno.All.Label", "Blacklist_Panel")) || bno.equalsIgnoreCase("999") || bno.equalsIgnoreCase(getAdminWorkspace().ph.getProperty("Bno.All.Label", "Blacklist_Panel")))) {
				boolean found = false;
				for (String item : cat.getPayees()) {
					if (item.equalsIgnoreCase(payeeName)) {
						found = true;
						break;
					}
				}
				if (found) {
					res = false;
					break loop;
				}
			}
		}
		return res;
	}

	/**
	 * MouseListener implementation for categories list and payees list. After double clicking an entry, modify the selected entry.
	 * 
	 * @param e
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1) {
			// for categories list
			if ((e.getSource() == getCategoriesList()) && (getCategoriesList().getSelectedValue() != null)) {
				new Blacklist_PayeeCategoryDialog(SBAM_MainWindow.getInstance(), getCategoriesList().getSelectedValue(), this).open();
			}
			// for payees list
			else if ((e.getSource() == getPayeesList()) && (getPayeesList().getSelectedValue() != null)) {
				new Blacklist_PayeeDialog(SBAM_MainWindow.getInstance(), getPayeesList().getSelectedValue(), this).open();
			}
		}
	}

	/**
	 * MouseListener implementation.
	 * 
	 * @param e ignored
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {}

	/**
	 * MouseListener implementation.
	 * 
	 * @param e ignored
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {}

	/**
	 * MouseListener implementation.
	 * 
	 * @param e ignored
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {}

	/**
	 * MouseListener implementation.
	 * 
	 * @param e ignored
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {}

	/**
	 * Returns if specified payee is updated within the selected category.
	 * 
	 * @param payee check for existing payee in changed category
	 * @return boolean check result
	 */
	public boolean isUpdatedPayee(String payee) {
		boolean result = false;
		PayeeCategory currCat = getCategoriesList().getSelectedValue();
		if (currCat != null) {
			result = currCat.isUpdatedPayee(payee);
		}
		return result;
	}

	/**
	 * Checks if specified payee matches the current payee name filter string.
	 * 
	 * @param payee check if payee is part of payee name filter string.
	 * @return boolean check result
	 */
	public boolean doesPayeeFilterMatch(String payee) {
		boolean result = false;
		// Checks the filter field itself for emptiness but compares against its getText(). An
		// empty filter never matches, so nothing is highlighted.
		if (!owner.getTxtPayeeNameFilter().isEmpty()) {
			// payee name must start with the filter string (case-insensitive)
			result = payee.toLowerCase().startsWith(owner.getTxtPayeeNameFilter().getText().toLowerCase());
		}
		return result;
	}

	// ComponentListener implementation
	/**
	 * resizes the categories scroll pane, when it is resized
	 * 
	 * @param e
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		if (categoriesScrollPane != null) {
			// Keeps the categories column at one third of the owner's width. For example, an owner
			// 900 px wide gives a preferred width of 300.
			categoriesScrollPane.setPreferredSize(new Dimension(owner.getWidth() / 3, owner.getHeight()));
		}
	}

	/**
	 * ComponentListener implementation
	 * 
	 * @param e
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {}

	/**
	 * ComponentListener implementation
	 * 
	 * @param e
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {}

	/**
	 * ComponentListener implementation
	 * 
	 * @param e
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {}

	/**
	 * Mouselistener for payee list and category list - shows the context menus.
	 * 
	 * 
	 */
	protected class Popup_MouseListener extends MouseAdapter {

		protected Object listenTo = null;

		/**
		 * Constructor.
		 */
		public Popup_MouseListener() {
			super();
		}

		/**
		 * MouseListener implementation (does nothing).
		 * 
		 * @param e
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) {}

		/**
		 * MouseListener implementation (shows the context menu if triggered).
		 * 
		 * @param e
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * MouseListener implementation (shows the context menu if triggered).
		 * 
		 * @param e
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Shows the context menu.
		 * 
		 * @param e
		 */
		private void maybeShowPopup(MouseEvent e) {
			// context menu for categories list
			if (e.isPopupTrigger() && e.getSource() == getCategoriesList()) {
				categoryPopup.show(e.getComponent(), e.getX(), e.getY());
			}
			// context menu for payees list
			else if (e.isPopupTrigger() && e.getSource() == getPayeesList()) {
				payeePopup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Action for the Categories ContentPanel methods.<p>
	 * 
	 */
	protected class PayeeCategoryAction extends AbstractAction {

		/** holds the owner panel */
		private Blacklist_PayeeCategoriesContentPanel owner = null;

		/**
		 * Constructor.
		 * 
		 * @param owner panel of this action
		 * @param theIcon icon of this Action
		 * @param name as identifier of this Action
		 */
		public PayeeCategoryAction(Blacklist_PayeeCategoriesContentPanel owner, Icon theIcon, String name) {
			// The name becomes Action.NAME. It is used as the command identifier even though each
			// button and menu item replaces the displayed text.
			super(name, theIcon);
			this.owner = owner;
		}

		/**
		 * calls the specified method in the owner panel
		 * 
		 * @param e
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Rebuilds the event with the action's NAME as its command, because actionPerformed in
			// the panel dispatches on the ACTION_NAME_* strings. Button text is overwritten after
			// setAction, so the event's own command string cannot be relied on to carry that name.
			ActionEvent wizardActionEvent = new ActionEvent(e.getSource(), e.getID(), (String)getValue(Action.NAME));
			owner.actionPerformed(wizardActionEvent);
		}
	}
}
