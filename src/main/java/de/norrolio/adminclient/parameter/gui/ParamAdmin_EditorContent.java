/*
 * Panel that shows an address map attribute table above a scrollable text editor holding a
 * configuration element's value, and tracks whether either has changed. Edits to the text or the
 * table set the dirty flag and notify the listeners registered here, which the editor window uses
 * to enable Save. getUpdatedConfigurationElement copies the text back into the element.
 * setDirty(false) after a save clears the flag and refreshes the table without firing its
 * callbacks.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapAttributeSet;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.parameter.businessmodel.ParamAdmin_CharsetComplianceDocumentFilter;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FilenameUtils;

public class ParamAdmin_EditorContent extends JPanel implements DocumentListener {
    
    private JTextComponent editor;
    private boolean dirty = false;
    /**
     * Replaces JComponent's listener registration; these listeners receive only this class's
     * change events and are created on the first add.
     */
    private ArrayList<PropertyChangeListener> listeners;
    private ConfigurationElement configurationElement;
    private ParamAdmin_AddressMapAttributeTable addressMapAttributeTable;
    
    
    public ParamAdmin_EditorContent(ConfigurationElement configurationElement, ParamAdmin_AddressMapAttributeTable addressMapAttributeTable) {
        
        this.configurationElement = configurationElement;
        
        this.addressMapAttributeTable = addressMapAttributeTable;
        
        // Any table change counts as an edit.
        this.addressMapAttributeTable.addPropertyChangeListener( new PropertyChangeListener() {
            
            public void propertyChange(PropertyChangeEvent evt) {
                tableChanged();
            }
            
        } );
        
        setLayout(new BorderLayout());
        
        add(addressMapAttributeTable, BorderLayout.NORTH );
        
        editor = new JEditorPane();
        if( configurationElement != null ) {
            // The text is loaded before the document listener is attached, so loading it does not
            // mark the pane dirty.
            editor.setText(configurationElement.value);
        }
        
        editor.getDocument().addDocumentListener(this);
        
        add( new JScrollPane(editor), BorderLayout.CENTER );
    }
    
    public void applyFormatLimit() {
        
        // Lower-cases the first set's FILE and takes its extension ("params.XML" gives "xml") to
        // pick the charset filter for later edits. This needs a first set with a non-null FILE.
        String fileName = addressMapAttributeTable.getAddressMapAttributeSets().get(0).getAttributeValue( AddressMapAttribute.FILE ).toLowerCase();
        String ext = FilenameUtils.getExtension(fileName);
                
        ((AbstractDocument)editor.getDocument()).setDocumentFilter( new ParamAdmin_CharsetComplianceDocumentFilter(ext) );
        
    }
    
    /**
     * After changing edited content configuration element must be updated.
     * 
     * @return 
     */
    public ConfigurationElement getUpdatedConfigurationElement() {
        // Updates and returns the same element object passed to the constructor.
        configurationElement.value = editor.getText();
        return configurationElement;
    }
    
    public ParamAdmin_AddressMapAttributeTable getAttributeTable() {
        return addressMapAttributeTable;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if( listener != null ) {
            if( listeners == null )
                listeners = new ArrayList<PropertyChangeListener>();
            
            listeners.add(listener);
        }
    }
    
    public boolean isDirty() {
        return this.dirty;
    }
    
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        
        // Refreshing without callbacks keeps the table from calling tableChanged, which would set
        // dirty again.
        if( !dirty )
            addressMapAttributeTable.refreshWithNoCallbacks();
        
        updateListeners();
        
    }

    public void insertUpdate(DocumentEvent e) {
        documentChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        documentChanged();
    }

    public void changedUpdate(DocumentEvent e) {
        documentChanged();
    }
    
    private void tableChanged() {
        dirty = true;
        updateListeners();
    }
    
    private void documentChanged() {
        dirty = true;
        updateListeners();
    }
    
    private void updateListeners() {
        // Each event has an empty property name and null values, so receivers learn only that
        // something changed.
        if( listeners != null )
            listeners.forEach( pl -> pl.propertyChange(new PropertyChangeEvent(this, "", null, null)) );
    }
    
}
