/*
 * Opens a window that edits the text value of one or more configuration elements together with the
 * address map attribute sets bound to them, and writes the result back to the configuration
 * workspace. init builds one of three main panes: a new empty element, a single element editor, or
 * a tabbed pane with a merged tab first and then one tab per element. Each content pane is kept in
 * the tabs map, keyed by its element. Building the title asks for a file name when the first
 * attribute set has none, and an empty answer makes init dispose the window instead of showing it.
 * Content panes report edits through listeners that enable Save for the selected pane, and Save
 * stores either the merged element or the selected one, creating, rebinding or deleting address
 * map items.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttributeSet;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElementHandlingType;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.MsgBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Configuration elements editor
 */
public class ParamAdmin_Editor extends JFrame implements ActionListener, ChangeListener {
    
    protected JPanel mainPane;
    /**
     * Created only by createMultiDocumentEditor; it stays null in single element editors, which
     * isMergeTabFocused relies on.
     */
    protected JTabbedPane tabbedPane;
    protected JPanel buttonsPane;
    
    protected JButton saveButton;
    protected JButton cancelButton;
    /**
     * The elements passed to the constructor; null or empty makes getMainPane create a fresh
     * element instead.
     */
    protected List<ConfigurationElement> configurationElements = null;
    /**
     * Maps every edited element, the merged one included, to its content pane; its size tells
     * getCurrentEditorContent whether a tabbed pane is in use.
     */
    protected HashMap<ConfigurationElement,ParamAdmin_EditorContent> tabs;
    /**
     * When true, the merged tab takes only items with a common element and default sets are marked
     * COMMON; when false, the merged tab takes only items with a private element.
     */
    protected boolean commonElementHandling = false;
    
    private static final XjLog logger;
    private final static PropertyHandler ph;
    private static final ConfigurationWorkspace configurationWorkspace;
    private static final String CLASS_NAME = "ParamAdmin_Editor";

    
    static {
        logger = XjLog.getLogger(ParamAdmin_Editor.class); 
        // Resolved once when the class loads, so the main window and its workspace must be
        // available before the first editor is built; every instance shares ph and
        // configurationWorkspace.
        Admin_MainWindow admMW = Admin_MainWindow.getACInstance();
        ph = admMW.getWorkspace().ph;
        configurationWorkspace = admMW.getConfigurationWorkspace();
        
    }
    
    /**
     * Edits a new element: with no list, getMainPane creates one with a fresh workspace id.
     */
    public ParamAdmin_Editor(boolean commonElementHandling) {
        this.commonElementHandling = commonElementHandling;
        init();
    }

    /**
     * commonElementHandling keeps its default of false, so merging and default sets use private
     * handling.
     */
    public ParamAdmin_Editor(List<ConfigurationElement> configurationElements) {

        this.configurationElements = configurationElements;
        
        init();
    }

    public ParamAdmin_Editor(List<ConfigurationElement> configurationElements, boolean commonElementHandling) {
        
        this.configurationElements = configurationElements;
        this.commonElementHandling = commonElementHandling;
        
        init();
    }
    
    /**
     * Create editor UI
     */
    private void init() {
        
        // Must exist before getMainPane runs, because every content pane is stored here as it is
        // created.
        tabs = new HashMap<ConfigurationElement, ParamAdmin_EditorContent>();
        
        setLayout(new BorderLayout());
        // Building the main pane also sets the window title through createTitle, which may prompt
        // for a file name.
        add(getMainPane(), BorderLayout.CENTER);
        
        // An empty title means the file name prompt was cancelled or left blank, so the window is
        // disposed without buttons and never shown.
        if( getTitle().length() == 0) {
            this.dispose();
        }else {
            add(getButtonsPane(), BorderLayout.SOUTH);
            // Must follow getButtonsPane, which creates saveButton; Save starts disabled unless
            // the selected pane is already dirty.
            updateButtonsAvailability();

            // Closing is routed through isClosingConfirmed, so unsaved edits prompt the user
            // before the window goes away.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    if( isClosingConfirmed() ) {
                        dispose();
                    }
                }
            });

            setPreferredSize(new Dimension(1000,800));

            setVisible(true);
            pack();
        }
    }
    
    /**
     * Are there changes in edited content to save ?
     * 
     * @return 
     */
    public boolean isDirty() {
        return tabs.values().stream().filter( tabContent -> tabContent.isDirty() ).count() > 0;
    }
    
    /**
     * Builds the Save and Cancel buttons once; both report clicks to actionPerformed, which tells
     * them apart by event source.
     */
    protected JPanel getButtonsPane() {
        if( buttonsPane == null) {
            buttonsPane = new JPanel();
            saveButton = new JButton( ph.getProperty("Button.Save.Text", CLASS_NAME) );
            saveButton.addActionListener(this);
            buttonsPane.add(saveButton);
            
            cancelButton = new JButton( ph.getProperty("Button.Cancel.Text", CLASS_NAME) );
            cancelButton.addActionListener(this);
            buttonsPane.add(cancelButton);
        }
        return buttonsPane;
    }
            
    protected JPanel getMainPane() {
        
        if( mainPane == null) {
        
            mainPane = new JPanel(new BorderLayout());
            
            // No elements: a newly created element with a fresh unique id is edited in a single
            // pane.
            if ( configurationElements == null || configurationElements.size() == 0 ){
                //create empty content
                ConfigurationElement configurationElement = createConfigurationElement();
                JComponent tabComponent = createOneDocumentEditor(configurationElement);
                mainPane.add(tabComponent);
            } else if( configurationElements.size() == 1) {
                ConfigurationElement confElem = configurationElements.get(0);
                JComponent tabComponent = createOneDocumentEditor(confElem);
                mainPane.add(tabComponent);
            } else {
                JComponent tabbedPane = createMultiDocumentEditor(configurationElements);
                mainPane.add(tabbedPane);
            }
        }
        
        return mainPane;
    }    
        
    /**
     * Builds the pane for a single element and sets the window title from its file name. The
     * charset filter is applied only when a title exists, because applyFormatLimit reads the
     * extension of the first set's FILE.
     */
    protected JComponent createOneDocumentEditor(ConfigurationElement configurationElement){
        
        ParamAdmin_EditorContent tabComponent = createContent(configurationElement);
        
        // May prompt for the file name and writes the answer back into the first attribute set.
        String title = createTitle(tabComponent.getAttributeTable(), false);
        
        if( title == null || title.length() == 0 ) {
            logger.debug("No valid file name is provided, editor will be closed");
        }else {
            setTitle( title );
            tabComponent.applyFormatLimit();
        }
        
        return tabComponent;
        
    }
    
    /**
     * The merged tab is added first, at index 0, which isMergeTabFocused relies on. The change
     * listener is added after all tabs exist, so stateChanged updates Save only on later tab
     * switches.
     */
    protected JComponent createMultiDocumentEditor(List<ConfigurationElement> configurationElements){
        
        tabbedPane = new JTabbedPane();
        
        ParamAdmin_EditorContent mergePane = createMergedContent();
        // May prompt for the merged file name; the tab title carries the Tab.Merge.Title prefix.
        tabbedPane.addTab( createTitle(mergePane.getAttributeTable(), true), mergePane );
        
        // Each element tab may prompt on its own when its element has no file name.
        configurationElements.forEach( ce -> createTab(ce, tabbedPane) );
        
        tabbedPane.addChangeListener(this);
        
        // This second createTitle call for the same table finds FILE already set by the call
        // above, so the user is not prompted twice. The merged FILE value holds the name without
        // the merge title prefix.
        String title = createTitle(mergePane.getAttributeTable(), true);
        
        // An empty title means the merged prompt was cancelled; init then disposes the window.
        if( title == null || title.length() == 0 ) {
            logger.debug("No valid file name is provided, editor will be closed");
        }else {
            setTitle( title );
        }
            
        return tabbedPane;
    }

    
    /**
     * Adds one element tab titled by its file name; unlike the single editor, the format limit is
     * applied and the tab is added whatever the title is.
     */
    protected void createTab(ConfigurationElement configurationElement, JTabbedPane tabbedPane) {

        ParamAdmin_EditorContent tabComponent = createContent(configurationElement);
        
        String title = createTitle(tabComponent.getAttributeTable(), false);
        tabComponent.applyFormatLimit();
        tabbedPane.addTab( title, tabComponent );
        
    }
            
    /**
     * Reuses the pane already mapped to this element, or builds one with the element's attribute
     * table and records it. Every call adds a listener that re-evaluates Save whenever the pane
     * reports a change.
     */
    protected ParamAdmin_EditorContent createContent(ConfigurationElement configurationElement){
        
        ParamAdmin_EditorContent tabComponent;
        
        if( tabs.containsKey(configurationElement) ) {
            tabComponent = tabs.get(configurationElement);
        }else {
            tabComponent = new ParamAdmin_EditorContent( configurationElement, getAttributeTableForElement( configurationElement ) );
            tabs.put(configurationElement, tabComponent);
        }
        
        tabComponent.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                updateButtonsAvailability();
            }
        } );
        
        return tabComponent;
    }
    
    /**
     * Builds the merged tab: a new element with a fresh id whose table collects sets from the
     * address map items associated with every element, keeping only those bound on the side chosen
     * by commonElementHandling.
     */
    protected ParamAdmin_EditorContent createMergedContent(){
        
        ParamAdmin_EditorContent tabComponent;
        
        ConfigurationElement mergedConfigurationElement = createConfigurationElement();
        ParamAdmin_AddressMapAttributeTable attributeTable = new ParamAdmin_AddressMapAttributeTable(false);
        
        this.configurationElements.forEach( confElem -> { 
            // Uses the workspace from the main window singleton rather than the static field.
            List<AddressMapItem> associatedAddressMapItems = Admin_MainWindow.getACInstance().getConfigurationWorkspace().getAssociatedAddressMapItems( confElem );
            associatedAddressMapItems.forEach( ami -> extractAddressMapAttributeSet(ami, attributeTable) );
        } );
        
        // Without any matching address map one default set is added, so createTitle has a first set.
        if( attributeTable.getAddressMapAttributeSets().isEmpty() ) {
            addDefaultAttributeSet(attributeTable);
        }
        
        tabComponent = new ParamAdmin_EditorContent( mergedConfigurationElement, attributeTable );
        // Recorded in tabs like the element panes, so isDirty and getCurrentEditorContent also see
        // the merged pane.
        tabs.put( mergedConfigurationElement, tabComponent );
        
        // Chooses the charset filter from the extension of the first set's FILE.
        tabComponent.applyFormatLimit();
        
        tabComponent.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                updateButtonsAvailability();
            }
        });
        
        return tabComponent;
    }
    
    /**
     * Copies an item into the table only if it is bound on the side this editor handles, and
     * forces the copy's ELEMENT_HANDLING to that side. && binds tighter than ||, so the two sides
     * are tested separately. Example: with commonElementHandling false, an item with
     * privateElement "P1" is added as PRIVATE, and an item with only a common element is skipped.
     */
    protected void extractAddressMapAttributeSet( AddressMapItem addressMapItem, ParamAdmin_AddressMapAttributeTable attributeTable){
        
        if(commonElementHandling && addressMapItem.commonElement != null && addressMapItem.commonElement.length() > 0 ||
          !commonElementHandling && addressMapItem.privateElement != null && addressMapItem.privateElement.length() > 0) {
            AddressMapAttributeSet amas = new AddressMapAttributeSet(addressMapItem);
            amas.setAttributeValue(AddressMapAttribute.ELEMENT_HANDLING, commonElementHandling ? ConfigurationElementHandlingType.COMMON.getId() : ConfigurationElementHandlingType.PRIVATE.getId() );
            attributeTable.addAddressMapAttributeSet( amas );
        }
      
    }
    
    /**
     * Returns the optional merge prefix plus the first set's FILE value, so the table needs at
     * least one set. When FILE is null or empty the user is asked for a name, and the answer (or
     * "" on cancel) is written back to FILE, so a non-empty answer is reused by later calls. A
     * cancelled or blank answer returns "", even when the merge prefix was requested.
     */
    protected String createTitle( ParamAdmin_AddressMapAttributeTable attributeTable, boolean forMerge ){
        
        StringBuilder builder = new StringBuilder();

        if( forMerge ){
            builder.append( ph.getProperty("Tab.Merge.Title", CLASS_NAME) );
            builder.append( ": " );
        }
        
        String file = attributeTable.getAddressMapAttributeSets().get(0).getAttributeValue( AddressMapAttribute.FILE );
        
        if( file == null || file.length() == 0 ) {
            
            file = MsgBox.showInputDialog(ph.getProperty("Message.EnterFileName", CLASS_NAME), ph.getProperty("Filename.Default", CLASS_NAME) );

            // Loops while the name is longer than 40 characters: a 41-character name shows the
            // too-long message and asks again, 40 characters are accepted, and cancel (null) ends
            // the loop.
            while( file != null && 
                   file.length() > 40) {
                MsgBox.showConfirmDialog(
                        null, 
                        MessageFormat.format(ph.getProperty("Message.FileNameIsTooLong", "ParamAdmin_ExportImportManager"),
                        new String[]{ "40" }), 
                        JOptionPane.DEFAULT_OPTION);

                file = MsgBox.showInputDialog(ph.getProperty("Message.EnterFileName", CLASS_NAME), ph.getProperty("Filename.Default", CLASS_NAME) );
            }

            if( file != null && file.length() > 0 ){
                builder.append( file );
            } else {
                // Drops the merge prefix, so callers receive an empty title and treat it as no
                // file name.
                builder = new StringBuilder();
            }
            
            attributeTable.getAddressMapAttributeSets().get(0).setAttributeValue( AddressMapAttribute.FILE, file != null ? file : "" );
        }else{
            builder.append( file );
        }
        
        return builder.toString();
    }
    
    /** Adds the default attribute set, marked common when the editor handles common elements. */
    private void addDefaultAttributeSet( ParamAdmin_AddressMapAttributeTable attributeTable ){
        // Without common handling, the set keeps whatever handling
        // getDefaultAddressMapAttributeSet gives it.
        AddressMapAttributeSet amas = AddressMapAttributeSet.getDefaultAddressMapAttributeSet();
        if(commonElementHandling) {
            amas.setAttributeValue(AddressMapAttribute.ELEMENT_HANDLING, ConfigurationElementHandlingType.COMMON.getId());
        }
        attributeTable.addAddressMapAttributeSet(amas);
    }
    
    /**
     * Builds the table for one element from its associated items. With none, one default set is
     * added, so the table always has the first set that createTitle and applyFormatLimit read.
     */
    protected ParamAdmin_AddressMapAttributeTable getAttributeTableForElement( ConfigurationElement configurationElement ){
        
        ParamAdmin_AddressMapAttributeTable attributeTable = new ParamAdmin_AddressMapAttributeTable(false);
        
        Collection<AddressMapItem> addressMapItems = configurationWorkspace.getAssociatedAddressMapItems(configurationElement);
        
        if(addressMapItems == null || addressMapItems.size() == 0) {
            addDefaultAttributeSet(attributeTable);
        }else{
            addressMapItems.forEach( addressMapItem -> { 
                addAttributeSet(attributeTable, addressMapItem, configurationElement); 
            } );
        }
            
        return attributeTable;
    }
    
    /**
     * An item whose handling reads BOTH is split into separate COMMON and PRIVATE sets, each added
     * only when this element is the one named on that side. Other items are added unchanged.
     * Example: a BOTH item with commonElement "E1" and privateElement "E2", viewed for element
     * "E2", yields a single PRIVATE set.
     */
    protected void addAttributeSet( ParamAdmin_AddressMapAttributeTable attributeTable, AddressMapItem addressMapItem, ConfigurationElement configurationElement ) {
        
        AddressMapAttributeSet amas = new AddressMapAttributeSet(addressMapItem);

        String amasElemHan = amas.getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING);
        
        if( amasElemHan.equals( ConfigurationElementHandlingType.BOTH.getId() ) ){
            if( configurationElement.id.equals( addressMapItem.commonElement ) ){
                AddressMapAttributeSet amasCommon = new AddressMapAttributeSet(addressMapItem);
                amasCommon.setAttributeValue(AddressMapAttribute.ELEMENT_HANDLING, ConfigurationElementHandlingType.COMMON.getId());
                attributeTable.addAddressMapAttributeSet(amasCommon);
            }
            if( configurationElement.id.equals( addressMapItem.privateElement ) ){
                AddressMapAttributeSet amasPrivate = new AddressMapAttributeSet(addressMapItem);
                amasPrivate.setAttributeValue(AddressMapAttribute.ELEMENT_HANDLING, ConfigurationElementHandlingType.PRIVATE.getId());
                attributeTable.addAddressMapAttributeSet(amasPrivate);
            }
        } else {
            attributeTable.addAddressMapAttributeSet( amas );
        }
        
    }
    
    /**
     * Returns true without asking when nothing is dirty; otherwise it returns true only when the
     * user presses OK.
     */
    protected boolean isClosingConfirmed() {
        return !isDirty() || MsgBox.showConfirmDialog(null, 
                ph.getProperty("Message.ConfirmCancel","SBAM_Dialog", "SignBase"), 
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
    
    /**
     * The conflict count is substituted into the Confirm.Conflicts message as text.
     */
    protected boolean isOverwritingConfirmed(long numberOfConflicts) {
        return !isDirty() || MsgBox.showConfirmDialog(
                null, 
                MessageFormat.format( ph.getProperty("Confirm.Conflicts", CLASS_NAME), 
                        new String[]{ "" + numberOfConflicts }), 
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
    
    /**
     * Asks before the merged element is stored as a new element.
     */
    protected boolean isMergeConfirmed() {
        return !isDirty() || MsgBox.showConfirmDialog(null, 
                ph.getProperty("Confirm.SaveMerged", CLASS_NAME), 
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
    
    /**
     * If there is no any changes in edited document the Save button can be turned off.
     */
    protected void updateButtonsAvailability() {
        
        boolean dirty = false;
        // Only the selected pane counts, so a tab switch must run this again through stateChanged.
        ParamAdmin_EditorContent activeTabComponent = getCurrentEditorContent();
        
        if( activeTabComponent != null )
            dirty = activeTabComponent.isDirty();
        
        saveButton.setEnabled(dirty);
    }
    
    /**
     * With more than one pane the selected tab is current; with exactly one, it is the only map
     * value. tabs must hold at least one pane, or next() has no element to return.
     */
    protected ParamAdmin_EditorContent getCurrentEditorContent(){
        
        if(tabs.size() > 1)
            return (ParamAdmin_EditorContent) tabbedPane.getSelectedComponent();
            
        return (ParamAdmin_EditorContent) tabs.values().iterator().next();
    }   
    
    /**
     * Index 0 is the merged tab in a multi-element editor. After saveMergeResult only the merged
     * pane remains, still at index 0, so later saves also take the merge path.
     */
    protected boolean isMergeTabFocused(){
        return tabbedPane != null && tabbedPane.getSelectedIndex() == 0;
    }   
    
    /**
     * Intercept button events.
     * 
     * @param e 
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        
        // Cancel closes only after confirmation when there are unsaved edits; Save takes the merge
        // path when the merged tab is selected.
        if( e.getSource() == cancelButton && isClosingConfirmed() ) {
            
            dispose();
            
        } else if( e.getSource() == saveButton ) {
            
            if(isMergeTabFocused())
                saveMergeResult();
            
            else
                saveConfigurationElement();
        }
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
        // Fired on tab switches, because Save reflects only the selected pane.
        updateButtonsAvailability();    
    }
    
    /**
     * Copies the editor text into the selected element and fetches the items currently bound to
     * it. It then counts the attribute sets the workspace reports as conflicting with this id.
     * With any conflicts the user must confirm before storeConfElemChanges runs. That method
     * removes entries from currentAddressMaps, so this list must be modifiable.
     */
    protected void saveConfigurationElement() {
        
        ConfigurationElement configurationElement = getCurrentEditorContent().getUpdatedConfigurationElement();

        List<AddressMapItem> currentAddressMaps = configurationWorkspace.getAssociatedAddressMapItems( configurationElement );
        
        long conflictsCount = getCurrentEditorContent().getAttributeTable().getAddressMapAttributeSets().stream().filter( amas -> configurationWorkspace.checkForConflicts( amas, configurationElement.id) ).count();
        
        if( conflictsCount == 0 || isOverwritingConfirmed(conflictsCount) )
            storeConfElemChanges(configurationElement, currentAddressMaps);
    }
    
    /**
     * Stores the merged element with no current items, so every set becomes a new or rebound item
     * and nothing is unbound or deleted.
     */
    protected void saveMergeResult(){
        
        if( isMergeConfirmed() ) {
            ConfigurationElement configurationElement = getCurrentEditorContent().getUpdatedConfigurationElement();
            storeConfElemChanges(configurationElement, new ArrayList<AddressMapItem>() );

            // Read before removeAll, while the selected component is still the merged pane.
            ParamAdmin_EditorContent mergePane = (ParamAdmin_EditorContent)tabbedPane.getSelectedComponent();
            // After saving, the tabbed pane is reduced to the merged pane alone; the title is
            // built without the merge prefix from the name held in FILE.
            tabbedPane.removeAll();
            tabbedPane.addTab( createTitle(mergePane.getAttributeTable(), false), mergePane );
        }
    }
    
    /**
     * Turns each set of the selected pane into an item in newAddressMaps; prepareAddressMap also
     * removes matched items from currentAddressMaps. Items left there are no longer in the table.
     * Those that refer to no other element are deleted, and the rest only lose their link to this
     * element. The workspace is then updated in order: element, new or rebound items, deletions,
     * unbound leftovers.
     */
    protected void storeConfElemChanges(ConfigurationElement configurationElement, List<AddressMapItem> currentAddressMaps ) {
        
        List<AddressMapItem> newAddressMaps = new ArrayList<AddressMapItem>();
        
        getCurrentEditorContent().getAttributeTable().getAddressMapAttributeSets().forEach( amas -> {
            prepareAddressMap(amas, configurationElement, currentAddressMaps, newAddressMaps);
        } );
        
        ArrayList<AddressMapItem> addressMapItemsToRemove = selectAddressMapsToDelete(currentAddressMaps, configurationElement);
            
        // Leaves in currentAddressMaps only the items that still refer to another element.
        currentAddressMaps.removeAll( addressMapItemsToRemove );

        unbindFromAll(currentAddressMaps, configurationElement);

        configurationWorkspace.modifyConfigurationElements( Arrays.asList(configurationElement) );
        configurationWorkspace.modifyAddressMapItems( newAddressMaps );
        configurationWorkspace.removeItems( addressMapItemsToRemove );
        configurationWorkspace.modifyAddressMapItems( currentAddressMaps );

        // Clearing dirty also refreshes the table without callbacks and, through the listeners,
        // disables Save.
        getCurrentEditorContent().setDirty(false);
        
        // Refreshes the main window's parameter panel so it shows the stored changes.
        Admin_MainWindow.getACInstance().getParameterPanel().refresh();
    }
    
    protected ConfigurationElement createConfigurationElement() {
        
        ConfigurationElement configurationElement = new ConfigurationElement(0);
        // Takes a fresh unique id from the workspace and marks the element as configuration data.
        configurationElement.id = configurationWorkspace.getUniqueID();
        configurationElement.elementType = ConfigurationElement.ELEMENT_TYPE_CONFIGURATION_DATA;
        
        return configurationElement;
    }
    
    /**
     * Selects the items that name no element other than this one. Example for element "E1": an
     * item with common "E1" and an empty private side is selected for deletion; an item with
     * common "E2" and private "E1" is kept and only unbound.
     */
    protected ArrayList<AddressMapItem> selectAddressMapsToDelete( List<AddressMapItem> addressMaps, ConfigurationElement configurationElement ) {
        
        ArrayList<AddressMapItem> addressMapToRemove = new ArrayList<AddressMapItem>();
        
        addressMaps.stream().
                filter( addressMapItem -> !addressMapRefersOtherElement(addressMapItem, configurationElement.id) ).
                forEach( addressMapItem -> addressMapToRemove.add(addressMapItem) );
        
        return addressMapToRemove;
    }
    
    /**
     * True when either side is non-empty and names an id other than elementId.
     */
    protected boolean addressMapRefersOtherElement( AddressMapItem addressMapItem, String elementId ) {
        return addressMapItem.commonElement != null && addressMapItem.commonElement.length() > 0 && !addressMapItem.commonElement.equals(elementId) ||
          addressMapItem.privateElement != null && addressMapItem.privateElement.length() > 0 && !addressMapItem.privateElement.equals(elementId);
    }
    
    /**
     * Clears one side per item: private is checked first, so an item naming this element on both
     * sides keeps its common link.
     */
    protected void unbindFromAll(List<AddressMapItem> addressMaps, ConfigurationElement configurationElement) {
        
        addressMaps.forEach( addressMap -> {
            
            if( configurationElement.id.equals(addressMap.privateElement) )
                addressMap.privateElement = null;
            
            else if( configurationElement.id.equals(addressMap.commonElement) )
                addressMap.commonElement = null;
            
        }); 
        
    }
    
    /**
     * Turns one attribute set into the item to store and appends it to newAddressMaps, whether the
     * item is found or new.
     */
    protected void prepareAddressMap(AddressMapAttributeSet amas, ConfigurationElement configurationElement, List<AddressMapItem> currentAddressMaps, List<AddressMapItem> newAddressMaps) {

        // A null lookup means no stored item matches the set, so a new item with a fresh id is
        // built from the set's FILE, MACHINE, INSTANCE_TYPE and INSTANCE values.
        AddressMapItem addressMap = configurationWorkspace.lookupAddressMapItem(amas);
        
        if( addressMap == null ) {
            
            addressMap = new AddressMapItem();
            
            addressMap.file = amas.getAttributeValue(AddressMapAttribute.FILE);
            addressMap.machine = amas.getAttributeValue(AddressMapAttribute.MACHINE);
            addressMap.component = amas.getAttributeValue(AddressMapAttribute.INSTANCE_TYPE);
            addressMap.instance = amas.getAttributeValue(AddressMapAttribute.INSTANCE);
            addressMap.id = configurationWorkspace.getUniqueID();

            // new one is bound either as common or as private
            if(ConfigurationElementHandlingType.COMMON.getId().equals(amas.getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING)))
                addressMap.commonElement = configurationElement.id;
            else
                addressMap.privateElement = configurationElement.id;
            
        } else {
            
            // reevaluate existing
            currentAddressMaps.remove(addressMap);
            
            String elementHandlingAttribute = amas.getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING);
            
            // The same item can arrive from two sets, as when addAttributeSet splits a BOTH item.
            // If an earlier set already stored it with the opposite handling, this set's handling
            // becomes BOTH, so the element is linked on both sides.
            if( newAddressMaps.contains(addressMap) ) {
                AddressMapAttributeSet another = new AddressMapAttributeSet(addressMap);
                String anElemHand = another.getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING);
                if((ConfigurationElementHandlingType.PRIVATE.getId().equals(anElemHand) && ConfigurationElementHandlingType.COMMON.getId().equals(elementHandlingAttribute) ) ||
                   (ConfigurationElementHandlingType.COMMON.getId().equals(anElemHand)  && ConfigurationElementHandlingType.PRIVATE.getId().equals(elementHandlingAttribute) ) )
                    elementHandlingAttribute = ConfigurationElementHandlingType.BOTH.getId();
            }
            
            // remove references to this configuration element
            if( configurationElement.id.equals(addressMap.commonElement) )
                addressMap.commonElement = "";
                    
            if( configurationElement.id.equals(addressMap.privateElement) )
                addressMap.privateElement = "";

            // apply new attributes
            if(ConfigurationElementHandlingType.PRIVATE.getId().equals(elementHandlingAttribute) || ConfigurationElementHandlingType.BOTH.getId().equals(elementHandlingAttribute))
                addressMap.privateElement = configurationElement.id;

            if(ConfigurationElementHandlingType.COMMON.getId().equals(elementHandlingAttribute) || ConfigurationElementHandlingType.BOTH.getId().equals(elementHandlingAttribute))
                addressMap.commonElement = configurationElement.id;
            
        }
        
        // Handling is derived again from the item's fields as they now stand, not from the set.
        String elementHandling = new AddressMapAttributeSet(addressMap).getAttributeValue(AddressMapAttribute.ELEMENT_HANDLING);
        
        // if AddressMapItem is Private and has no Common, look for the best matching one
        if( ConfigurationElementHandlingType.PRIVATE.getId().equals(elementHandling) && 
                (addressMap.commonElement == null || addressMap.commonElement.length() == 0  ) )
            addressMap.commonElement = configurationWorkspace.findBestMatchingCommonElement(addressMap);

        // Collected for modifyAddressMapItems in storeConfElemChanges.
        newAddressMaps.add(addressMap);
        
    }
    
}
