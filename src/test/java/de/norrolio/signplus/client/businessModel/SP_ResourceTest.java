/*
 * Checks the menu bar that SP_Resource builds from properties and binds to the main window's
 * actions. The first test reads a small configuration from menutest and inspects each menu and
 * item. The second reads the shipped configuration and checks it against the admin client's action
 * classes. It scans their package on the class path for every concrete Action with a public
 * no-argument constructor and requires each one to appear both in some menu and in the list of
 * actions the window creates.
 */
package de.norrolio.signplus.client.businessModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/** The menu bar built from properties (runs under Xvfb). */
class SP_ResourceTest {

    @Test
    void menusAndItemsCarryTheirConfiguredNamesAndAreBoundToTheWindowsActions() {
        SBAM_MainWindow window = new SBAM_MainWindow();
        // Only SBAC_Login is known to the window, so it is the only configured action that can be
        // bound.
        window.setAllActionNames(new Vector<>(List.of("SBAC_Login")));

        JMenuBar bar = SP_Resource.createResource("menutest").getConfigMenuBar("Test.MenuBar", window);

        assertEquals(2, bar.getMenuCount());
        JMenu file = bar.getMenu(0);
        assertEquals("File", file.getName());
        assertEquals("File", file.getActionCommand());
        // the unknown action is left out; the separator counts as an item (null)
        assertEquals(3, file.getItemCount());
        // The item must hold the window's own action instance, not a new one, so enabling the
        // action enables the menu item.
        assertSame(window.getAction("SBAC_Login"), file.getItem(0).getAction());
        assertEquals("SBAC_Login", file.getItem(0).getActionCommand());
        // The text comes from the configuration, while the action command keeps the action's name.
        assertEquals("Log in", file.getItem(0).getText());
        assertNull(file.getItem(1));
        assertEquals("Exit", file.getItem(2).getActionCommand());
        JMenu help = bar.getMenu(1);
        assertEquals("Help", help.getName());
        assertEquals("Help", help.getItem(0).getActionCommand());
    }

    @Test
    void shippedMenuBarOffersEveryNameableActionOfTheAdminClient() throws Exception {
        PropertyHandler ph = new PropertyHandler();
        Set<String> offered = new TreeSet<>();
        // Type code 7 reads a list: the menu names, and then the Items of each menu's own section.
        for (String menu : (Vector<String>) ph.getProperty("SBAM_MainWindow.MenuBar", 7, null)) {
            offered.addAll((Vector<String>) ph.getProperty("Items", 7, "SBAM_MainWindow.MenuBar." + menu));
        }
        // The list of actions created in customer mode is read from the action property set.
        Vector<String> created = (Vector<String>) ph.getProperty("Actions.CustomerMode", 7, null, "action");

        String pkg = "de.norrolio.adminclient.gui.actions";
        // new File on this URI works only while the classes lie in a directory; a package inside a
        // jar gives a URI that File does not accept.
        File dir = new File(getClass().getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        Set<String> nameable = new TreeSet<>();
        for (String f : dir.list()) {
            // Names containing $ are nested or anonymous classes and are skipped.
            if (f.endsWith(".class") && !f.contains("$")) {
                // Loaded without initialization, so no static initializer runs just to be
                // inspected.
                Class<?> c = Class.forName(pkg + "." + f.replace(".class", ""), false, getClass().getClassLoader());
                // getConstructors returns public constructors only, so a class counts as nameable
                // only when it is concrete and has a public constructor without parameters.
                if (Action.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())
                        && List.of(c.getConstructors()).stream().anyMatch(k -> k.getParameterCount() == 0)) {
                    nameable.add(c.getSimpleName());
                }
            }
        }
        // SBAC_Login is required as well, in addition to the classes the scan finds.
        nameable.add("SBAC_Login");

        assertTrue(offered.containsAll(nameable), "not offered: " + diff(nameable, offered));
        assertTrue(created.containsAll(nameable), "not created: " + diff(nameable, created));
        assertTrue(offered.containsAll(List.of("Exit", "Help")));
    }

    /**
     * Returns the sorted elements of all that some lacks, used only to name the missing actions in
     * a failure message.
     */
    private static Set<String> diff(Set<String> all, java.util.Collection<String> some) {
        Set<String> rest = new TreeSet<>(all);
        rest.removeAll(some);
        return rest;
    }
}
