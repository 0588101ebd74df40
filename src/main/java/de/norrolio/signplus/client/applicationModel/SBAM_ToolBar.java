package de.norrolio.signplus.client.applicationModel;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * The tool bar of the main window: one button per action of the window.
 */
public class SBAM_ToolBar extends JToolBar {

    private final SBAM_MainWindow owner;

    public SBAM_ToolBar(SBAM_MainWindow owner, String name) {
        super(name);
        this.owner = owner;
    }

    /**
     * Shows the buttons of the named actions of the window, in this order; names the window has
     * no action for are left out.
     */
    public void changeOrder(Vector<String> actionNames) {
        // Clears the old buttons so repeated calls replace the order instead of adding to it.
        removeAll();
        for (String name : actionNames) {
            Action action = owner.getAction(name);
            if (action != null) {
                // The button follows the action's text, icon and enabling.
                add(action);
            }
        }
        revalidate();
        repaint();
    }
}
