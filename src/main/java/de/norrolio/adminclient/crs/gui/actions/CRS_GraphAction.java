/*
 * Provides the base Swing action for the rules editor, which takes its label, tooltip, icon and
 * keyboard accelerator from workspace properties. Each lookup key is a prefix followed by the
 * concrete class's simple name. initialize does this configuration from the constructors. The
 * prefix constructor first calls this(), which configures with the default prefix, and then
 * configures again with the given prefix. Any tooltip or accelerator that the second lookup leaves
 * empty therefore keeps the value from the first lookup. Subclasses supply only actionPerformed.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.SPMenuBar;
import de.norrolio.signplus.client.businessModel.SB_Workspace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public abstract class CRS_GraphAction extends AbstractAction {
    
    /**
     * Default lookup prefix; for a subclass named CRS_CutAction the key becomes
     * "CRS_Editor.MenuItem.CRS_CutAction".
     */
    private String configPrefix = "CRS_Editor.MenuItem.";

    /**
     * Action key for a second accelerator, which is set only for the "+" and "-" shortcuts.
     */
    public static final String ACCELERATOR_KEY_2 = "ACCELERATOR_KEY_2";  //$NON-NLS-1$

    public CRS_GraphAction(){
        super();
        
        initialize();
    }

    public CRS_GraphAction(String confPrefix){
        this();
        // The prefix is assigned only after this() has already run initialize with the default
        // prefix, so initialize has to run a second time below.
        configPrefix = confPrefix;
        
        initialize();
    }
    
    protected final void initialize() {
        SB_Workspace ws = SB_Workspace.getCurrentWorkspace();

        String lookupName = configPrefix + getClass().getSimpleName();

        putValue(Action.NAME, ws.ph.getProperty("Label", lookupName));
        String tooltip = ws.ph.getProperty("Tooltip", lookupName);

        if (tooltip != null && tooltip.length() > 0) {
            putValue(Action.SHORT_DESCRIPTION, tooltip);
        }

        // If no icon is configured for this key, the generic blank icon is used instead.
        ImageIcon icon = (ImageIcon) ws.ph.getPropertyDef("Icon", 11, lookupName, "SignBase", null);
        if (icon == null) {
            icon = (ImageIcon) ws.ph.getProperty("BlankIcon", 11, null, "SignBase");
        }
        putValue(Action.SMALL_ICON, icon);

        String shortcut = ws.ph.getProperty("Accelerator", lookupName, "SignBase");
        
        //'+' and '-' are bound to both the numeric pad key and the
        //key of the main keyboard
        if ("+".equals(shortcut)) {
            // "+" is bound twice: to the numeric keypad key under the standard accelerator key,
            // and to the main keyboard key under ACCELERATOR_KEY_2.
            this.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0));
            this.putValue(CRS_GraphAction.ACCELERATOR_KEY_2, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0));
        } else if ("-".equals(shortcut)) {
            this.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0));
            this.putValue(CRS_GraphAction.ACCELERATOR_KEY_2, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0));
        } else {
            // If SPMenuBar cannot parse the shortcut, its first character is used as a key-typed
            // stroke, so "x" binds to typing 'x'.
            KeyStroke keyStroke = SPMenuBar.getKeyStroke(shortcut);
            if (keyStroke == null && shortcut != null && shortcut.length() > 0) {
                char kc = shortcut.charAt(0);
    
                keyStroke = KeyStroke.getKeyStroke(kc);
            }
            if (keyStroke != null) {
                this.putValue(AbstractAction.ACCELERATOR_KEY, keyStroke);
            }
        }
    }

    public abstract void actionPerformed(ActionEvent event);

    /**
     * Creates a readable identifier of this action
     */
    public String toString() {
        // Produces, for example, "CRS_CutAction(12345)"; the hash code tells apart instances of
        // the same class in trace logs.
        StringBuffer retStrBuff = new StringBuffer(getClass().getSimpleName());
        
        retStrBuff.append("("+this.hashCode()+")");
        
        return retStrBuff.toString();
    }
}
