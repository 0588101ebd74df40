/*
 * Cuts the selected rule-graph element as an undoable action: it detaches the element from its
 * parent and puts a copy of its subtree on the workspace clipboard. doAction stores the zero-based
 * index, the former parent, the cut element and its rule block reference in fields. undo and redo
 * read only those fields, so they rely on doAction having run first, or on copy carrying the
 * fields over. cutElement detaches the element and repairs the and-path flags of the remaining
 * children. undoCutElement reinserts the element and then resets the flags so that only the first
 * child is on the and-path.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.Iterator;
import java.util.List;

public class CRS_CutAction extends CRS_UndoableGraphAction {
    /**
     * Zero-based position the cut element held in its parent, taken from cutElement;
     * undoCutElement reinserts at this position.
     */
    private int cachedIndex = 0;

    public CRS_CutAction() {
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

            // cutElement hands back two values in one array, the index at slot 0 and the former
            // parent at slot 1, and both are unpacked into the cache fields.
            Object[] obj = cutElement(selectedElement, tmpConcreteRuleBlockReference);
            cachedIndex = ((Integer)obj[0]).intValue();
            cachedElement = (CRS_GraphElement)obj[1];
            cachedSelectedElement = selectedElement;
            cachedRuleBlockReference = tmpConcreteRuleBlockReference;

            // The clipboard gets a copy of the subtree taken after the cut, together with the rule
            // block reference it was selected in, so a later paste can use both.
            tmpCrsEditor.workspace.setClipboard(copyElementTree(selectedElement), tmpConcreteRuleBlockReference);

            // The element manager is updated with cachedProcessedElements only after
            // processElementTreeRemove has walked the removed subtree.
            processElementTreeRemove(selectedElement);
            tmpCrsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);

            // The pane is rebuilt from the root and the former parent is selected, so the
            // selection no longer points at the detached element.
            tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
            tmpCrsEditor.getRulesPane().setSelectedElement(cachedElement, cachedRuleBlockReference);
        } catch (Exception e) {
            Globals.getTraceLog().println(1,
                    "CRS_CutAction.doAction() - an ERROR occured: ",
                    e);
        }

        // The result is true even when an exception was caught and logged above.
        return true;
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#undo()
     */
    public void undo() {
        Globals.getTraceLog().println(4, "CRS_CutAction.undo() - "+this.toString());
        Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
        CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

        // undo runs the steps of doAction in reverse order: it re-registers the elements,
        // reprocesses them, and only then reattaches the tree.
        tmpCrsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);
        processRemovedElements(false);

        undoCutElement();

        // The clipboard is emptied rather than restored to whatever it held before the cut.
        tmpCrsEditor.workspace.setClipboard(null, null);

        tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
        tmpCrsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

        setDirty(isDirtyAfterUndo);
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#redo()
     */
    public void redo() {
        Globals.getTraceLog().println(4, "CRS_CutAction.redo() - "+this.toString());
        Admin_MainWindow mainWin = Admin_MainWindow.getACInstance();
        CRS_Editor tmpCrsEditor = mainWin.getCRSEditor();

        tmpCrsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
        processRemovedElements(true);

        // The returned index and parent are ignored; the values cached by doAction are assumed to
        // still describe the same position.
        cutElement(cachedSelectedElement, cachedRuleBlockReference);
        tmpCrsEditor.workspace.setClipboard(copyElementTree(cachedSelectedElement), cachedRuleBlockReference);

        tmpCrsEditor.getRulesPane().setRulesStructure(tmpCrsEditor.getRulesPane().getRootElement());
        tmpCrsEditor.getRulesPane().setSelectedElement(cachedElement, cachedRuleBlockReference);

        setDirty(isDirtyAfterRedo);
    }

    /**
     * @see de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction#copy()
     */
    protected CRS_UndoableGraphAction copy() {
        CRS_CutAction copyAction = new CRS_CutAction();

        // cachedIndex is specific to this subclass, so it is copied here; copyFields handles the
        // shared cache fields.
        copyAction.cachedIndex = this.cachedIndex;

        return super.copyFields(copyAction);
    }

    /**
     * Removes the element from its immediate parent element and adjusts the
     * and-path flags of the remaining children.
     *
     * @param element the element to be cut
     *
     * @return an array: [0] - index in parent; [1] - parent
     */
    private Object[] cutElement(CRS_GraphElement element, CRS_RuleBlockReference concreteRuleBlockReference) {
        Object[] obj = new Object[2];

        CRS_GraphElement parent = CRS_Helper.getImmediateParentElement(element);
        // getChildPosition is treated as one-based, so a result of 3 gives index 2 and a result of
        // 1 gives index 0, the first child.
        int tmpIndex = parent.getChildPosition(element) - 1;

        // Directly under a rule block the element itself is removed; if it was the first child and
        // others remain, the new first child takes over the and-path flag.
        if (parent instanceof CRS_RuleBlock) {
            parent.removeChild(element);

            if ((!parent.getChildren().isEmpty()) && (tmpIndex == 0))
                ((CRS_GraphElement)parent.getChildren().get(0)).setAndPath(true);
        } else {
            // Elsewhere the element hangs below an intermediate element (its getParent()), and
            // that wrapper is removed from the parent together with the element.
            parent.removeChild(element.getParent());
        }

        // For conditions and references, the first remaining child decides the and-path; if the
        // parent has no children left, get(0) throws and doAction catches and logs the exception.
        if ((element instanceof CRS_Condition) || (element instanceof CRS_RuleBlockReference)) {
            List lst1 = parent.getChildren();
            CRS_GraphElement decider = (CRS_GraphElement)lst1.get(0);

            // A first child that is neither a condition nor a result and is not yet on the
            // and-path is cast to a link; the link and the element below it are both set to
            // and-path.
            if (!((decider instanceof CRS_Condition) ||
                    (decider instanceof CRS_Result) ||
                    (decider.isAndPath()))) {
                CRS_Link tmpLink = (CRS_Link)lst1.get(0);
                tmpLink.setAndPath(true);

                CRS_GraphElement tmpElem = (CRS_GraphElement)tmpLink.getChildren().get(0);
                tmpElem.setAndPath(true);
            }
        }

        obj[0] = Integer.valueOf(tmpIndex);
        obj[1] = parent;
        return obj;
    }

    protected void undoCutElement() {
        if ((cachedSelectedElement instanceof CRS_Condition) || (cachedSelectedElement instanceof CRS_RuleBlockReference)) {
            // An element that starts a rule block was a direct child, so it goes straight back
            // into the list; otherwise its wrapper is reattached to the parent at cachedIndex.
            if (cachedSelectedElement.isStartOfRuleBlock()) {
                cachedElement.getChildren().add(cachedIndex, cachedSelectedElement);
            } else {
                cachedSelectedElement.getParent().setParent(cachedElement, cachedIndex);
            }

            // Flags are normalized after reinsertion: with children [link A, condition B], A and
            // A's first child become and-path true, and B becomes false.
            int idx = 0;
            for (Iterator it = cachedElement.getChildren().iterator(); it.hasNext();) {
                CRS_GraphElement ge = (CRS_GraphElement)it.next();

                if (idx == 0) {
                    ge.setAndPath(true);

                    if ((ge instanceof CRS_Link) && (ge.getChildren().size() > 0))
                        ((CRS_GraphElement)ge.getChildren().get(0)).setAndPath(true);
                } else {
                    ge.setAndPath(false);

                    if ((ge instanceof CRS_Link) && (ge.getChildren().size() > 0))
                        ((CRS_GraphElement)ge.getChildren().get(0)).setAndPath(false);
                }
                idx++;
            }
        } else if (cachedSelectedElement instanceof CRS_Decision) {
            cachedSelectedElement.getParent().setParent(cachedElement);
        }
    }
}
