/*
 * Toggles the expanded state of a rule-graph element as an undoable action that does not change
 * the dirty state. Toggling is its own inverse, so undo and redo simply run doAction again. After
 * each toggle the rules pane is rebuilt. If a rule block reference has just been expanded, the
 * selection moves to that reference's first child; otherwise the selection stays on the toggled
 * element.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_ExpandAction extends CRS_UndoableGraphAction {
    private CRS_GraphElement cachedExpandElement = null;
    /**
     * The constructor casts its second argument to this type, so any other non-null element type
     * throws ClassCastException there.
     */
    private CRS_RuleBlockReference cachedExpandRuleBlockReference = null;

    public CRS_ExpandAction(CRS_GraphElement expandElement, CRS_GraphElement aktElement) {
        this.cachedExpandElement = expandElement;
        this.cachedExpandRuleBlockReference = (CRS_RuleBlockReference)aktElement;
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#undo()
     */
    public void undo() {
        Globals.getTraceLog().println(4, "CRS_ExpandAction.undo() - "+this.toString());
        // A second toggle reverses the first, which is why undo needs no saved state.
        doAction();
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#redo()
     */
    public void redo() {
        Globals.getTraceLog().println(4, "CRS_ExpandAction.redo() - "+this.toString());
        doAction();
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#isActionChangingDirtyState()
     */
    public boolean isActionChangingDirtyState() {
        // Matches doAction's false result, so running this action never marks the rules as
        // changed.
        return false;
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#doAction()
     */
    protected boolean doAction() {
        Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
        CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

        cachedExpandElement.setExpanded(!cachedExpandElement.isExpanded());

        tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());

        // A freshly expanded reference is selected through its first child, with the reference
        // itself as context; this requires the reference to have at least one child.
        if ((cachedExpandElement instanceof CRS_RuleBlockReference) && ((CRS_RuleBlockReference)cachedExpandElement).isExpanded()) {
            tmpCrsEditor.getRulesPane().setSelectedElement((CRS_GraphElement)cachedExpandElement.getChildren().get(0),
                    (CRS_RuleBlockReference)cachedExpandElement);
        } else {
            tmpCrsEditor.getRulesPane().setSelectedElement(cachedExpandElement, cachedExpandRuleBlockReference);
        }

        return false;   //don't change dirty state when an expand action has been performed
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#copy()
     */
    protected CRS_UndoableGraphAction copy() {
        // The copy is built from the same element and reference, so undoing either the original or
        // the copy toggles the same element.
        CRS_UndoableGraphAction copyAction = new CRS_ExpandAction(this.cachedExpandElement, this.cachedExpandRuleBlockReference);
        copyFields(copyAction);
        return copyAction;
    }
}
