package de.norrolio.signplus.client.businessModel;

import de.norrolio.SPMenuBar;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Builds parts of the user interface from one property file.
 */
public class SP_Resource {

    /** menu item that closes the main window */
    public static final String ITEM_EXIT = "Exit";

    /** menu item that calls the help (its action is registered by the main window) */
    public static final String ITEM_HELP = "Help";

    private final String file;

    protected SP_Resource(String file) {
        this.file = file;
    }

    public static SP_Resource createResource(String file) {
        return new SP_Resource(file);
    }

    /**
     * The menu bar configured under {@code key} (e.g. {@code SBAM_MainWindow.MenuBar}):
     * <pre>
     * key = File Administration Help             names of the menus
     * key.File.Label = File                      text of a menu
     * key.File.Items = SBAC_Login AC_Logout - Exit
     * key.Item.Exit.Label = Exit                 text of the items Exit and Help
     * </pre>
     * A menu carries its name as component name and action command. An item names an action
     * of the window ({@link SBAM_MainWindow#getAction(String)}) and carries that name as action
     * command; {@code -} is a separator, {@code Exit} closes the window and {@code Help} is an
     * item with action command {@code Help}. Items naming no action of the window are traced
     * and left out.
     */
    public JMenuBar getConfigMenuBar(String key, SBAM_MainWindow window) {
        PropertyHandler ph = window.getWorkspace().ph;
        JMenuBar menuBar = new SPMenuBar();
        // The property is read as a Vector of menu names, and the menus appear in the order
        // listed.
        for (String menuName : (Vector<String>) ph.getProperty(key, 7, null, file)) {
            JMenu menu = new JMenu(ph.getProperty("Label", key + "." + menuName, file));
            menu.setName(menuName);
            menu.setActionCommand(menuName);
            for (String itemName : (Vector<String>) ph.getProperty("Items", 7, key + "." + menuName, file)) {
                // A separator is never checked against the window's actions and carries no action
                // command.
                if (itemName.equals("-")) {
                    menu.addSeparator();
                    continue;
                }
                JMenuItem item;
                // Exit and Help need no action of the window; their text comes from
                // key.Item.<name>.Label instead.
                if (itemName.equals(ITEM_EXIT) || itemName.equals(ITEM_HELP)) {
                    item = new JMenuItem(ph.getProperty("Label", key + ".Item." + itemName, file));
                    if (itemName.equals(ITEM_EXIT)) {
                        // Only Exit gets a listener here; Help keeps just its action command.
                        item.addActionListener(e -> window.close(true));
                    }
                }
                else {
                    Action action = window.getAction(itemName);
                    if (action == null) {
                        Globals.getTraceLog().println(2, "SP_Resource.getConfigMenuBar() - no action " + itemName);
                        // continue also skips setActionCommand and add below, so the item never
                        // appears in the menu.
                        continue;
                    }
                    item = new JMenuItem(action);
                }
                // Set after construction, so it overrides any command the item took from its
                // action.
                item.setActionCommand(itemName);
                menu.add(item);
            }
            menuBar.add(menu);
        }
        return menuBar;
    }
}
