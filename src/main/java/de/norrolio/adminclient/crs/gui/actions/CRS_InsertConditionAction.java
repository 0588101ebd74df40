/*
 * Wraps the selected element in a new condition. The condition takes the element's place in its
 * parent, and the element moves beneath a new link that hangs under the condition. doAction caches
 * the condition, the wrapped element, the rule block reference, and the zero-based index for a
 * parent that is not a link. undo puts the element back in the condition's place. redo reuses the
 * same condition and link objects rather than creating new ones. The condition is registered with
 * the graphs element manager through cachedUnprocessedElements.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_InsertConditionAction extends CRS_UndoableGraphAction {
    /**
     * Index of the wrapped element in a parent that is not a link; it stays 0 when the parent is a
     * link.
     */
    private int cachedConditionIndex = 0;

    public CRS_InsertConditionAction() {
        super();
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#doAction()
     */
    public boolean doAction() {
        try {
            Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
            CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

            // The link and the condition both take their IDs from the current rules data's
            // generator.
            CRS_Link link = new CRS_Link(tmpCrsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), true);
            CRS_RuleBlockReference tmpConcreteRuleBlockReference = tmpCrsEditor.getRulesPane().getSelectedRuleBlockReference();

            CRS_Condition condition = new CRS_Condition(tmpCrsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), false);
            cachedElement = condition;
            cachedRuleBlockReference = tmpConcreteRuleBlockReference;

            cachedSelectedElement = tmpCrsEditor.getRulesPane().getSelectedElement();

            condition.setExpanded(true);

            CRS_GraphElement parent = cachedSelectedElement.getParent();
            // Under a link, the element is removed and the condition is attached to the link.
            // Otherwise the condition is inserted at the element's index; for example, a position
            // of 2 gives index 1.
            if (parent instanceof CRS_Link) {
                CRS_Link tmpLink = (CRS_Link)cachedSelectedElement.getParent();
                tmpLink.removeChild(cachedSelectedElement);
                condition.setParent(tmpLink);
            } else {
                cachedConditionIndex = parent.getChildPosition(cachedSelectedElement) - 1;
                parent.removeChild(cachedSelectedElement);
                parent.getChildren().add(cachedConditionIndex, condition);
                condition.setParent(parent);
            }

            // The condition inherits the element's and-path flag; the element becomes and-path
            // true because it is the first child of the new link.
            condition.setAndPath(cachedSelectedElement.isAndPath());
            cachedUnprocessedElements.add(condition);

            cachedSelectedElement.setAndPath(true);
            // The element is attached to the link before the link is attached to the condition,
            // which completes the condition, link, element chain.
            cachedSelectedElement.setParent(link);
            link.setParent(condition);

            tmpCrsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);

            tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
            tmpCrsEditor.getRulesPane().setSelectedElement(condition, cachedRuleBlockReference);
        } catch (Exception e) {
            Globals.getTraceLog().println(1,
                    "CRS_InsertConditionAction.doAction() - an ERROR occured: ",
                    e);
        }

        // The result is true even when an exception was caught and logged above.
        return true;
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#undo()
     */
    public void undo() {
        Globals.getTraceLog().println(4, "CRS_InsertConditionAction.undo() - "+this.toString());
        Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
        CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

        tmpCrsEditor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);

        // The condition's current parent decides the branch, in the same way the element's parent
        // did in doAction.
        CRS_GraphElement parent = cachedElement.getParent();
        if (parent instanceof CRS_Link) {
            CRS_Link tmpLink = (CRS_Link)cachedElement.getParent();
            cachedElement.removeFromParent();
            cachedSelectedElement.setParent(tmpLink);
        } else {
            cachedElement.removeFromParent();
            parent.getChildren().add(cachedConditionIndex, cachedSelectedElement);
            cachedSelectedElement.setParent(parent);
        }
        // The condition took over the element's flag in doAction, so copying the flag back
        // restores the original value.
        cachedSelectedElement.setAndPath(cachedElement.isAndPath());

        tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
        tmpCrsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

        setDirty(isDirtyAfterUndo);
    }

    public void redo() {
        Globals.getTraceLog().println(4, "CRS_InsertConditionAction.redo() - "+this.toString());
        Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
        CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

        tmpCrsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);

        // Redo puts the condition back in the element's place and the element below the link that
        // doAction created; under a link the index is 0, the link's only slot.
        CRS_GraphElement parent = cachedSelectedElement.getParent();
        cachedSelectedElement.removeFromParent();
        parent.getChildren().add(cachedConditionIndex, cachedElement);
        cachedElement.setParent(parent);
        // The condition takes the element's flag before the element is set to true below.
        cachedElement.setAndPath(cachedSelectedElement.isAndPath());

        // The condition's first child is the link created by doAction; it is still attached
        // because undo detached only the condition.
        cachedSelectedElement.setParent(cachedElement.getChildren().get(0));
        cachedSelectedElement.setAndPath(true);

        tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
        tmpCrsEditor.getRulesPane().setSelectedElement(cachedElement, cachedRuleBlockReference);

        setDirty(isDirtyAfterRedo);
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#copy()
     */
    protected CRS_UndoableGraphAction copy() {
        CRS_InsertConditionAction copyAction = new CRS_InsertConditionAction();
        // The index must travel with the copy, because undo and redo of the copy insert at it.
        copyAction.cachedConditionIndex = this.cachedConditionIndex;

        return super.copyFields(copyAction);
    }
}
