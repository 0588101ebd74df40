package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.signplus.client.businessModel.BlacklistOperations;
import de.norrolio.signplus.client.businessModel.SB_NCStockImage;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.bmp.BMPDraw;
import de.norrolio.signplus.client.utils.bmp.Bitmap;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * This class displays all signatures from the global blacklist (GlobalFraudSignatures) in a JTable. At the top of this panel a filter
 * is provided. The first filter (combo-box) filters the  results by their bno (bank no). The second filter (text field) filters the
 * results by their source (free text search) <i> User can select multiple items and delete them from the database with button 'delete'.
 */
public class Blacklist_GlobalFraudSignatureListPanel extends Blacklist_Panel implements ListSelectionListener, DocumentListener,
								TableColumnModelListener, MouseListener {

	public static final String CLASS_NAME = "Blacklist_GlobalFraudSignatureListPanel";

	private static final int SIGNATURE_COLUMN = 5;

    /**
     * header panel.
     */
	protected JPanel headerPane = null;
	
    /**
     * table pane.
     */
    protected JPanel tablePane = null;

    /**
     * filter: blacklist's source.
     */
    protected ExtendedTextField txtSource = null;

    /**
     * table of the global fraud signatures, with a context menu.
     */
    protected JTable globalFraudSignatureTable = null;
    
    /**
     * label of bno filter object.
     */
    private JLabel bnoLabel = null;

    /**
     * label of source filter object.
     */
    private JLabel sourceLabel = null;

	   /**
     * this list contains all data loaded from the global blacklist. this class operates always with data from this list.
     */
    protected List<SB_NCStockImage> allGlobalFraudSignatures = null;

    /**
     * this list contains the filtered data which is shown in the table.
     */
    protected List<SB_NCStockImage> filteredGlobalFraudSignatures = null;

    /**
     * this list contains removed data from <code>allGlobalFraudSignatures</code> list.
     */
    protected List<SB_NCStockImage> removedGlobalFraudSignatures = null;
    
	protected List<BMPDraw> signatures = null;

	protected JPopupMenu popupMenu;
    protected JMenuItem miRemove;
    protected JMenuItem miRefresh;

    protected Action actionRemove;
    protected Action actionRefresh;
    
    protected boolean columnWidthsNeedsResizing = false;

	public Blacklist_GlobalFraudSignatureListPanel(final Blacklist_MainPanel mainPanel) {
		super(mainPanel);
		removedGlobalFraudSignatures = new ArrayList<SB_NCStockImage>();
		signatures = new ArrayList<BMPDraw>();
		
		popupMenu = new JPopupMenu();

		actionRemove = new RemoveAction(this, (ImageIcon) adminWorkspace.ph.getProperty("Button.Remove.Icon", 11, "Blacklist_Panel"));
		miRemove = new JMenuItem(actionRemove);
		miRemove.setText(adminWorkspace.ph.getProperty("Button.Remove.Text", "Blacklist_Panel"));
		popupMenu.add(miRemove);

		actionRefresh = new RefreshAction(this);
		miRefresh = new JMenuItem(actionRefresh);
		miRefresh.setText(adminWorkspace.ph.getProperty("Button.Refresh.Text", "Blacklist_Panel"));
		popupMenu.add(miRefresh);
		
		// hide add button, show refresh button
		getBtnAdd().setVisible(false);
		getBtnRefresh().setVisible(true);

		initialize();
		// This call returns right away, because allGlobalFraudSignatures is only filled once the
		// table pane is built.
		doFilter();
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		getTxtSource().getDocument().addDocumentListener(this);
	}

	@Override
	public void removeListeners() {
        super.removeListeners();
        getTxtSource().getDocument().removeDocumentListener(this);
	}

	@Override
	protected JPanel getMainPane() {
		if (mainPane == null) {
    		mainPane = new JPanel();
    		mainPane.setLayout(new BorderLayout());
    		mainPane.add(this.getHeaderPane(), BorderLayout.NORTH);
    		mainPane.add(this.getTablePane(), BorderLayout.CENTER);
		}
		return mainPane;
	}
    
    /**
     * creates the header panel with all labels, text fields and drop down lists.
     * 
     * @return our header panel
     */
    protected JPanel getHeaderPane() {
		if (headerPane == null) {
		    headerPane = new JPanel();
		    headerPane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));
		    GridBagConstraints constraints = new GridBagConstraints();
		    GridBagLayout layout = new GridBagLayout();
		    headerPane.setLayout(layout);

		    constraints.insets = new Insets(1, 15, 1, 1);

		    // grid x,y
		    constraints.gridx = 0;
		    constraints.gridy = 0;
		    constraints.anchor = GridBagConstraints.NORTHWEST;
		    constraints.insets = new Insets(1, 5, 1, 1);
		    
		    // bno filter
		    if (((Boolean) adminWorkspace.ph.getProperty("Filter.Bno.Visible", 0,
			    CLASS_NAME)).booleanValue()) {
		    	bnoLabel = new JLabel(adminWorkspace.ph.getProperty("BnoFilter.Label", "Blacklist_Panel"));
		    	headerPane.add(bnoLabel, constraints);
		    	constraints.gridx++;
		    	constraints.weighty = 1f;
		    	headerPane.add(getCbFilterBno(), constraints);

		    	// grid x
		    	constraints.gridx++;
		    	constraints.insets = new Insets(1, 30, 1, 1);
		    }

		    // source filter
		    sourceLabel = new JLabel(adminWorkspace.ph.getProperty("Source.Label", CLASS_NAME));
		    headerPane.add(sourceLabel, constraints);
		    
		    // grid x
			constraints.gridx++;
			constraints.insets = new Insets(1, 5, 1, 1);
			headerPane.add(this.getTxtSource(), constraints);

		    // grid x
			constraints.gridx++;
			constraints.weightx = 1f;
			constraints.insets = new Insets(1, 30, 1, 1);
			headerPane.add(this.getBtnResetFilter(), constraints);
			
			updateVisualFilterComponents();
		}
		return headerPane;
	}

	/**
     * creates a text field where the source can be given, which then will be used for filtering the blacklist.
     * 
     * @return a text field where the source can be given
     */
    protected ExtendedTextField getTxtSource() {
		if (txtSource == null) {
		    txtSource = new ExtendedTextField(((Integer) adminWorkspace.ph.getProperty("Source.Size",
			    5, CLASS_NAME)).intValue(),
			    ((Integer) adminWorkspace.ph.getProperty("Source.MinSize",
			    	    5, CLASS_NAME)).intValue());
		    txtSource.setVisible(((Boolean) adminWorkspace.ph.getProperty("Source.Visible",
			    0, CLASS_NAME)).booleanValue());
		    txtSource.setEnabled(((Boolean) adminWorkspace.ph.getProperty("Source.Enabled",
			    0, CLASS_NAME)).booleanValue());
		    txtSource.setAsciiOnly(true);
		}
		return txtSource;
    }
    
    /**
     * creates the table pane & table with all informations
     * @return our table pane
     */
    protected JPanel getTablePane() {
    	if (tablePane == null) {
		    tablePane = new JPanel();
		    GridBagConstraints constraints = new GridBagConstraints();
		    GridBagLayout layout = new GridBagLayout();
		    tablePane.setLayout(layout);
		    constraints.fill = GridBagConstraints.BOTH;
		    constraints.anchor = GridBagConstraints.NORTHWEST;
		    constraints.insets = new Insets(10, 10, 10, 10);
			constraints.weightx = 1f;
			constraints.weighty = 1f;

			//table pane
		    tablePane.setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Table.Pane.Label", CLASS_NAME)));
			this.globalFraudSignatureTable = createTable();
			JScrollPane sPane = new JScrollPane(this.globalFraudSignatureTable);
			layout.setConstraints(sPane, constraints);
			tablePane.add(sPane, constraints);
			// Column widths are sized only once, when the first data arrives through reloadData,
			// and not on every later filter change.
			columnWidthsNeedsResizing = true;
			
			reloadData();		
		}
		return tablePane;
    }

    protected JTable createTable() {
    	JTable table = new JTable();
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		table.getColumnModel().addColumnModelListener(this);
		table.setAutoCreateRowSorter(true);
		table.addMouseListener(this);
		
        Object[][] data = new Object[0][getHeaders().length];
        table.setModel(new DefaultTableModel(data, getHeaders()) {
        	@Override
        	public Class getColumnClass(int col){
        		// Declaring this column as ImageIcon makes JTable use its icon renderer for it
        		// instead of drawing text.
        		if (col == SIGNATURE_COLUMN) {
        			return ImageIcon.class;
        		}
        		return String.class;
        	}
    		
        	@Override
        	public boolean isCellEditable(int row, int column) {
    			return false;
    		}
        });
        return table;
    }
    
    /**
     * Loads the full global list again and discards any pending deletions, which is why the panel
     * is marked clean and Remove is disabled afterwards.
     */
    private void reloadData() {
    	removedGlobalFraudSignatures.clear();
	    // The empty argument is passed through to getGlobalBlacklist unchanged.
	    allGlobalFraudSignatures = blacklistWorkspace.getGlobalBlacklist("");
	    // set the GUI data
	    doFilter();
	    setDirty(false);
	    getBtnRemove().setEnabled(false);
		getBtnRefresh().setEnabled(true);
    }
    
    /**
	 * Filter fraud signatures with selected filter values. This method only takes place between lists.
	 */
	protected void doFilter() {
		// Before the first load this is still null. The constructor calls doFilter before
		// reloadData has run, so this guard keeps that call harmless.
		if (allGlobalFraudSignatures == null) {
			return;
		}
		// A new list is created on every call, so references taken earlier to the filtered list
		// keep the old contents.
		filteredGlobalFraudSignatures = new ArrayList<SB_NCStockImage>();
		String bno = (String) this.getCbFilterBno().getSelectedItem();
		String source = this.getTxtSource().getText();
		String bnoAllLabel = adminWorkspace.ph.getProperty("Bno.All.Label", "Blacklist_Panel");
		for (final SB_NCStockImage signature2 : allGlobalFraudSignatures) {
			// A null bno, or the localized "all" label, disables the bank filter; any other value
			// has to equal the entry's bank number exactly.
			if ((bno == null || bno.equalsIgnoreCase(bnoAllLabel) || bno.equals(signature2.getBankNo())) && 
					((source == null) || source == "" || signature2.getSource().indexOf(source) != -1 )) {
				filteredGlobalFraudSignatures.add(signature2);
			}
		}
		updateTable();
	}
	
	/**
	 * This method only takes places between table and list of data. Given business objects were converted into object array which
	 * forms a table row. Arrays of this type were inserted every time into table model.
	 * 
	 */
	protected void updateTable() {
		Object[][] objectsSigned = convertToObjectArray(filteredGlobalFraudSignatures);
		// A null filtered list leaves the table as it is, without clearing it.
		if (objectsSigned == null)
			return;

		// The model is emptied row by row before the filtered rows are added back in list order.
		// This keeps model rows aligned with filteredGlobalFraudSignatures.
		while (globalFraudSignatureTable.getModel().getRowCount() > 0) {
			((DefaultTableModel) globalFraudSignatureTable.getModel()).removeRow(0);
		}
		
		for (int i = 0; i < objectsSigned.length; i++) {
			((DefaultTableModel) globalFraudSignatureTable.getModel()).addRow(objectsSigned[i]);
		}
		
		// Signature icons and row heights depend on the new rows, so they are rebuilt after every
		// refill.
		resizeTable();
	}
	
	private String[] getHeaders() {
		return new String[] {
			adminWorkspace.ph.getProperty("Table.Column.Bno.Label", CLASS_NAME),
			adminWorkspace.ph.getProperty("Table.Column.Id.Label", CLASS_NAME),
			adminWorkspace.ph.getProperty("Table.Column.DateSigned.Label", CLASS_NAME),
			adminWorkspace.ph.getProperty("Table.Column.HitCount.Label", CLASS_NAME),
			adminWorkspace.ph.getProperty("Table.Column.Source.Label", CLASS_NAME),
			adminWorkspace.ph.getProperty("Table.Column.Signature.Label", CLASS_NAME)
			};
	
	}
	/**
	 * This method only takes place between its entries and its list adopted from SO. Given business object will be converted to an object array
	 * which will form a table row. These object arrays will be used as input for table model.
	 */
	private Object[] convertToObjectArray(SB_NCStockImage entry) {
		// A null entry gives an empty row with six cells, so the row count still matches the list.
		if (entry == null) {
			return  new Object[] { null, null, null, null, null, null };
		}
	    return new Object[] { 
	    		entry.getBankNo(),
	    		entry.getImage().getDocumentId(),
	    		entry.getImage().getTimestampEntry().toString(),
	    		String.valueOf(entry.getImage().getCounterUsed()), 
					entry.getSource(),
					entry.getImage().getImage() };
	}

	/**
	 * This method only takes place between list of entries and its array of entries. Method uses convertToObjectArray(SB_NCStockImage entry)
	 * method to convert BusObjects. All converted BusObjects will be added to array which will be returned. Returned array should be used as
	 * input for table model.
	 * 
	 */
	private Object[][] convertToObjectArray(List<SB_NCStockImage> entries) {
		if (entries == null) {
			return (Object[][]) null;
		}
		int entriesSize = entries.size();
		Object[][] temp = new Object[entriesSize][getHeaders().length];
		for (int i = 0; i < entriesSize; ++i) {
			temp[i] = convertToObjectArray((SB_NCStockImage) entries.get(i));
		}
		return temp;
	}
	
	/**
	 * Calculates a factor for shrinking an image.
	 * @param imageWidth Image width.
	 * @param cellWidth Cell width.
	 * @return Compression factor,
	 */
	protected float calculateCompressFactor(int imageWidth, int cellWidth) {
		float databaseImageSize = imageWidth;
		float tableColumnSize = cellWidth;
		return databaseImageSize / tableColumnSize;
	}

	protected void resizeTable() {
		resizeColumnWidths();
		resizeRowHeights();
	}
	
	protected void resizeColumnWidths() {
		// Each column's preferred width becomes the widest rendered cell plus one pixel, and never
		// less than 50 pixels. The flag is then cleared, so this runs only once.
		if (columnWidthsNeedsResizing) {
			for (int column = 0; column < globalFraudSignatureTable.getColumnCount(); column++) {
				int width = 50; // Min width
				for (int row = 0; row < globalFraudSignatureTable.getRowCount(); row++) {
					TableCellRenderer renderer = globalFraudSignatureTable.getCellRenderer(row, column);
					Component comp = globalFraudSignatureTable.prepareRenderer(renderer, row, column);
					width = Math.max(comp.getPreferredSize().width + 1, width);
				}
				globalFraudSignatureTable.getColumnModel().getColumn(column).setPreferredWidth(width);
			}
			columnWidthsNeedsResizing = false;
		}
	}
	
	protected void resizeRowHeights() {
		try {
			int signatureWidth;
			int rowHeight;
			// Converts the model column index to its view position, so the signature column is
			// still found after the user drags columns around. The same index is then used both to
			// read the width and to write the icon.
			int modelSignatureColumn = globalFraudSignatureTable.convertColumnIndexToView(SIGNATURE_COLUMN);
			for (int row = 0; row < globalFraudSignatureTable.getRowCount() ; row++) {
				// The width is read for every row because the icon is scaled to fit the current
				// column width. Example: a 400 pixel bitmap in a 100 pixel column gives a factor
				// of 4.
				signatureWidth = globalFraudSignatureTable.getColumnModel().getColumn(modelSignatureColumn).getWidth();
				// The view row is converted to its model row, which indexes filteredGlobalFraudSignatures.
				final Bitmap image = filteredGlobalFraudSignatures.get(globalFraudSignatureTable.convertRowIndexToModel(row)).getImage().getImage();
				
				// compressing image
				if (image != null) {
					// The bitmap is scaled fresh from the stored image each time, so repeated
					// column resizes do not compound the scaling.
					Image finalImage = image.BitmapToImage(calculateCompressFactor(image.biWidth, signatureWidth), Image.SCALE_SMOOTH);
					ImageIcon imageIcon = new ImageIcon(finalImage);
					globalFraudSignatureTable.setValueAt(imageIcon, row, modelSignatureColumn);
				}

				// Starts from the table's default row height, so rows without a tall image keep
				// the normal height.
				rowHeight = globalFraudSignatureTable.getRowHeight();
				for (int column = 0; column < globalFraudSignatureTable.getColumnCount(); column++) {
			    	TableCellRenderer renderer = globalFraudSignatureTable.getCellRenderer(row, column);
			    	Component comp = globalFraudSignatureTable.prepareRenderer(renderer, row, column);
			    	rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
				}
				globalFraudSignatureTable.setRowHeight(row, rowHeight);
		    }		    
		} catch (ClassCastException e) {
			Globals.getTraceLog().printStackTrace(e);
		}
	}
	
	public void removeSelectedEntry() {
        // model rows in ascending order, as the loop below removes them
        final int[] selectedRows = Arrays.stream(globalFraudSignatureTable.getSelectedRows()).map(globalFraudSignatureTable::convertRowIndexToModel).sorted().toArray();
        final List<SB_NCStockImage> removedEntries = new ArrayList<SB_NCStockImage>();
		final DefaultTableModel model = (DefaultTableModel) globalFraudSignatureTable.getModel();
        for (int i = 0; i < selectedRows.length; i++) {
            // save for later delete
        	removedEntries.add(filteredGlobalFraudSignatures.get(selectedRows[i]));
		    // remove table entry
		    model.removeRow(selectedRows[i] - i);
        }
		// save for later delete, remove from list
	    allGlobalFraudSignatures.removeAll(removedEntries);
	    filteredGlobalFraudSignatures.removeAll(removedEntries);
	    removedGlobalFraudSignatures.addAll(removedEntries);
	}
	
	@Override
	protected boolean isInputValid() {
		return true;
	}
	
    @Override
	public void mouseClicked(final MouseEvent e) {
    	if (e.getSource() == globalFraudSignatureTable) {
    		
    		updateButtonsAvailability();
    		
    		// right mouse click
    		if (e.getButton() == MouseEvent.BUTTON3) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
	    	}
    		
    		// when any signature cell is pressed, load the images not loaded yet
    		if (e.getButton() == MouseEvent.BUTTON1) {
		    	// getSelectedColumn is a view index while SIGNATURE_COLUMN is a model index, so
		    	// the two only match while the columns are in their original order.
		    	if (globalFraudSignatureTable.getSelectedColumn() == SIGNATURE_COLUMN) {
		    		final List<SB_NCStockImage> sbImages = new ArrayList<SB_NCStockImage>();
		    		for (final int index : globalFraudSignatureTable.getSelectedRows()) {
		    			final SB_NCStockImage ncStockImage = filteredGlobalFraudSignatures.get(globalFraudSignatureTable.convertRowIndexToModel(index));
		    			if (!ncStockImage.getImage().imageLoaded) {
		    				sbImages.add(ncStockImage);
		    			}
		    		}
		    		if (sbImages.size() > 0) {
						// The returned list is read in the same order as sbImages, so it is
						// expected to have at least the same number of elements.
						final List<SB_NCStockImage> newImage = blacklistWorkspace.updateImages(sbImages);
						for (int i = 0; i < sbImages.size(); i++) {
							replaceImage(allGlobalFraudSignatures, sbImages.get(i), newImage.get(i));
							replaceImage(filteredGlobalFraudSignatures, sbImages.get(i), newImage.get(i));
						}
					    updateTable();
		    		}    
			    }
    		}
    	}
    }

	/**
	 * Swaps the object in place, so the entry keeps its position in the list. If toReplace is not
	 * found, indexOf returns -1 and remove throws.
	 */
	private void replaceImage(final List<SB_NCStockImage> list, final SB_NCStockImage toReplace, final SB_NCStockImage replace) {
		final int index = list.indexOf(toReplace);
		list.remove(index);
		list.add(index, replace);
	}
	
	public void mousePressed(final MouseEvent e) {
	}
	
	public void mouseReleased(final MouseEvent e) {
	}
	
	public void mouseEntered(final MouseEvent e) {
	}
	
	public void mouseExited(final MouseEvent e) {
	}
	
	@Override
	protected Vector getFilteredObjects(Vector objects) {
		return null;
	}

	public void actionPerformed(ActionEvent ae) {
		
		if (ae.getSource() == getCbFilterBno()) {
			updateVisualFilterComponents();
		}
		else if (ae.getSource() == getBtnResetFilter()) {
			// blindly reset filter
			working = true;
			getCbFilterBno().setSelectedIndex(0);
            bnoFilter = (String) getCbFilterBno().getSelectedItem();
			getTxtSource().setText("");
			doFilter();
			updateTable();
			working = false;
			updateVisualFilterComponents();
		}
		else if (ae.getSource() == getBtnRemove() || ae.getSource() == miRemove) {
			removeSelectedEntry();
			setDirty(true);
			updateButtonsAvailability();
			
		} else if (ae.getSource() == getBtnRefresh() || ae.getSource() == miRefresh) {
			reloadData();
			
        } else if (ae.getSource() == getBtnApply()) {
			try {
				// Pending deletions are cleared only after the server call returns normally. On an
				// exception they stay pending and the panel stays dirty.
				new BlacklistOperations().delete(removedGlobalFraudSignatures);
				removedGlobalFraudSignatures.clear();
				setDirty(false);
				updateTable();
				updateVisualComponents();
			} catch (ServerException e) {
				Globals.getTraceLog().printStackTrace(e);
			} catch (NoDataException e) {
				Globals.getTraceLog().printStackTrace(e);
			}
			
		} else if (ae.getSource() == getBtnCancel()) {
			if (cancel()) {
				// Cancel puts the removed entries back at the end of the full list instead of at
				// their old positions.
				allGlobalFraudSignatures.addAll(removedGlobalFraudSignatures);
				removedGlobalFraudSignatures.clear();
				doFilter();
				updateVisualComponents();
			}
		}
	}

	public String getHelpTopic(Object data) {
		return adminWorkspace.ph.getProperty("Help.Topic", CLASS_NAME);
	}

	public void onHelpError(SP_HelpException e) {
		Globals.getTraceLog().println(1, CLASS_NAME + ".onHelpError() - an error occurred in the help system: ", e);		
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}
	
	public void valueChanged(DocumentEvent ev) {
		updateVisualFilterComponents();
	}

	/**
	 * Gives notification that there was an insert into the document.  The
	 * range given by the DocumentEvent bounds the freshly inserted region.
	 * 
	 * @param e the document event
	 */
	public void insertUpdate(DocumentEvent e) {
		valueChanged(e);
	}
	
	/**
	 * Gives notification that a portion of the document has been
	 * removed.  The range is given in terms of what the view last
	 * saw (that is, before updating sticky positions).
	 * 
	 * @param e the document event
	 */
	public void removeUpdate(DocumentEvent e) {
		valueChanged(e);
	}
	
	/**
	 * Gives notification that an attribute or set of attributes changed.
	 * 
	 * @param e the document event
	 */
	public void changedUpdate(DocumentEvent e) {
		valueChanged(e);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setData() { 
		mainPanel.mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		Vector bankNos = this.getVisibleBankNumbers(false);
		// Only the bnoFilter field is set here; the combo box gets a new model of visible bank
		// numbers, and its selection comes from that model.
		bnoFilter = adminWorkspace.ph.getProperty("Bno.Default.Filter", "Blacklist_Panel");
		this.getCbFilterBno().setModel(new DefaultComboBoxModel<>(bankNos));
	    
	    updateVisualComponents();

		mainPanel.mainWindow.setCursor(Cursor.getDefaultCursor());
	}
	
    /**
     * If filtered, paint the components in highlighted color.
     */
    public void updateVisualFilterComponents() {
    	boolean isfiltered = false;
    	
		// Index 0 is treated as the unfiltered "all" choice, and -1 means nothing is selected.
		if (getCbFilterBno().getSelectedIndex() < 1) {
			// bnoLabel is only created when the bno filter is visible, so it is null otherwise.
			if (bnoLabel != null) {
				bnoLabel.setForeground(DEFAULT_COLOR);
			}
		}
		else {
			isfiltered = true;
			if (bnoLabel != null) {
				bnoLabel.setForeground(FILTERED_COLOR);
			}
		}
		
		if (this.getTxtSource().isEmpty()) {
			sourceLabel.setForeground(DEFAULT_COLOR);
		}
		else {
			isfiltered = true;
			sourceLabel.setForeground(FILTERED_COLOR);
		}
		if (isfiltered) {
			// paint the border
	    	final Border lineBorder = BorderFactory.createLineBorder(FILTERED_COLOR, 1);
	    	getHeaderPane().setBorder(BorderFactory.createTitledBorder(lineBorder, adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));
	    	((TitledBorder) getHeaderPane().getBorder()).setTitleColor(FILTERED_COLOR);
	    	this.getBtnResetFilter().setEnabled(true);
		}
		else {
			getHeaderPane().setBorder(BorderFactory.createTitledBorder(adminWorkspace.ph.getProperty("Header.Pane.Label", CLASS_NAME)));
			this.getBtnResetFilter().setEnabled(false);
		}
		
		//apply filter
		doFilter();
	
		//repaint
		getHeaderPane().repaint();
	}
    
    protected void updateButtonsAvailability() {
    	final boolean enabled = globalFraudSignatureTable.getSelectedRowCount() < 1 ? false : true;

		// update table popupmenu
		miRemove.setEnabled(enabled);
		// Refresh is blocked while deletions are pending, because reloadData would throw them
		// away.
		miRefresh.setEnabled(!isDirty());

		// update buttons
		getBtnRemove().setEnabled(enabled);
		getBtnCancel().setEnabled(isDirty());
		getBtnApply().setEnabled(isDirty());
		getBtnRefresh().setEnabled(!isDirty());
    }

    @Override
    protected void updateVisualComponents() {
    	super.updateVisualComponents();
		updateTable();
		updateButtonsAvailability();
    }

    @Override
	public void columnMarginChanged(ChangeEvent e) {
    	// A column width change triggers re-scaling of the signature icons to the new width.
    	resizeRowHeights();
	}

	public void columnAdded(TableColumnModelEvent e) {}
	public void columnRemoved(TableColumnModelEvent e) {}
	public void columnMoved(TableColumnModelEvent e) {}
	public void columnSelectionChanged(ListSelectionEvent e) {}

}
