/*
 * Pastes a copy of the workspace clipboard at the selected element as an undoable action. doAction
 * copies the clipboard tree, inserts the copy with insertElement and gives the result the selected
 * element's and-path flag. It then registers the new elements with the graphs element manager.
 * undo and redo reverse or replay the paste using cachedElement, cachedSelectedElement and
 * cachedRuleBlockReference. doAction returns false on an exception, and undo and redo do nothing
 * if cachedElement was never set.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_InsertClipboardAction extends CRS_UndoableGraphAction {
    public CRS_InsertClipboardAction() {
        super();
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#doAction()
     */
    public boolean doAction() {
        try {
            Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
            CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

            CRS_GraphElement selectedElement = tmpCrsEditor.getRulesPane().getSelectedElement();
            CRS_RuleBlockReference tmpConcreteRuleBlockReference = tmpCrsEditor.getRulesPane().getSelectedRuleBlockReference();
            // copyElementTree produces the tree that is actually inserted.
            CRS_GraphElement clipboard = copyElementTree(tmpCrsEditor.workspace.getClipboard());
            cachedSelectedElement = selectedElement;
            // The selected element's and-path flag is read before insertElement changes the tree,
            // and it is applied to the inserted result afterwards.
            boolean expanded = cachedSelectedElement.isAndPath();

            // The reference the clipboard was cut or copied from is passed to insertElement and
            // used for the new selection.
            CRS_RuleBlockReference tmpClipRuleBlockRef = tmpCrsEditor.workspace.getClipboardRuleBlockReference();

            cachedElement = insertElement(selectedElement,
                                          tmpConcreteRuleBlockReference,
                                          clipboard,
                                          tmpClipRuleBlockRef);

            cachedElement.setAndPath(expanded);
            cachedRuleBlockReference = tmpConcreteRuleBlockReference;

            // The pasted tree is processed first; the collected cachedUnprocessedElements are then
            // handed to the manager.
            processElementTreeAdd(clipboard);
            tmpCrsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);

            tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
            tmpCrsEditor.getRulesPane().setSelectedElement(clipboard, tmpClipRuleBlockRef);
        } catch (Exception e) {
            Globals.getTraceLog().println(1,
                    "CRS_InsertClipboardAction.doAction() - an ERROR occured: ",
                    e);
            // Unlike the cut and insert-condition actions, a failure here is reported as false.
            return false;
        }

        return true;
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#undo()
     */
    public void undo() {
        Globals.getTraceLog().println(4, "CRS_InsertClipboardAction.undo() - "+this.toString());
        // If doAction failed before cachedElement was assigned, there is nothing to reverse; redo
        // has the same guard.
        if (cachedElement == null) {
            return;
        }
        Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
        CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

        // undo reverses the steps of doAction in order: the processing state, the manager
        // registration, and then the tree itself.
        processAddedElements(false);
        tmpCrsEditor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);

        undoInsertElement(cachedElement);

        tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
        tmpCrsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

        setDirty(isDirtyAfterUndo);
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#redo()
     */
    public void redo() {
        Globals.getTraceLog().println(4, "CRS_InsertClipboardAction.redo() - "+this.toString());
        if (cachedElement == null) {
            return;
        }
        Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
        CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

        processAddedElements(true);
        tmpCrsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);

        redoInsertElement(cachedSelectedElement, cachedElement);

        tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
        // The first child of cachedElement is selected, so redo assumes that the insert left it
        // with at least one child.
        tmpCrsEditor.getRulesPane().setSelectedElement((CRS_GraphElement)(cachedElement.getChildren().get(0)), cachedRuleBlockReference);

        setDirty(isDirtyAfterRedo);
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#copy()
     */
    protected CRS_UndoableGraphAction copy() {
        // No fields beyond the shared cache fields exist, so copyFields is all that is needed.
        CRS_UndoableGraphAction copyAction = new CRS_InsertClipboardAction();

        return super.copyFields(copyAction);
    }
}
