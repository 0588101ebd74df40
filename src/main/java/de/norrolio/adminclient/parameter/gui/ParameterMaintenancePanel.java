/*
 * Base class for the tabs of ParameterMaintenance. Its refresh methods do nothing, and
 * getUnsavedChanges reports 0, so a subclass that does not override it never blocks a tab switch.
 * The divider helper acts only after a subclass has assigned sp.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.SPConst;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.signplus.client.utils.MsgBox;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public abstract class ParameterMaintenancePanel extends JPanel implements SPConst, ActionListener {
    protected ConfigurationWorkspace cws;
    protected ParameterMaintenance pm;
    protected JSplitPane sp;

    public ParameterMaintenancePanel(ConfigurationWorkspace cws, ParameterMaintenance pm) {
        this.cws = cws;
        this.pm = pm;
    }

    public void refresh() {
    }

    public void refresh(boolean force) {
    }

    /**
     * A Double sets the divider as a proportion of the split size (0.5 is the middle); an Integer
     * sets it in pixels; any other type, and a null sp, change nothing.
     */
    public void setDividerLocation(Object loc) {
        if (sp == null) {
            return;
        }
        if (loc instanceof Double) {
            sp.setDividerLocation(((Double) loc).doubleValue());
        }
        if (loc instanceof Integer) {
            sp.setDividerLocation(((Integer) loc).intValue());
        }
    }

    public int getUnsavedChanges() {
        return 0;
    }

    /**
     * Shows the workspace error, if there is one, in a dialog owned by this panel.
     */
    protected void checkError() {
        if (cws.getErrorMessage() != null) {
            MsgBox.showMessageDialog(this, cws.getErrorMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
