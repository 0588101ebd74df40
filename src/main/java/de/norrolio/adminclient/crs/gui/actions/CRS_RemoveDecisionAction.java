/*
 * Removes the selected decision from the rules graph as an undoable step. doAction detaches the
 * decision, through its incoming link when it hangs under a link and otherwise straight from its
 * parent. It caches the decision and the element it was removed from, runs the removed-tree
 * processing and withdraws cachedProcessedElements from the workspace's element manager. undo and
 * redo repeat or reverse the same detachment by reading the parent reference the decision still
 * holds, so they depend on the state cached by doAction.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_RemoveDecisionAction extends CRS_UndoableGraphAction
{
    /**
     * {@inheritDoc}
     */
    public boolean doAction()
    {
        try
        {
            CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
            CRS_Decision selectedDecision = (CRS_Decision) editor.getRulesPane().getSelectedElement();
            CRS_RuleBlockReference selectedRuleBlockReference = editor.getRulesPane().getSelectedRuleBlockReference();
            // The element handed back by the helper is the one the decision's link is removed
            // from, and it becomes the selection once the decision is gone.
            CRS_GraphElement parentElement = CRS_Helper.getParentElement (selectedDecision, selectedRuleBlockReference);

            // A decision under a link is removed together with that link, so the link stays
            // attached to the decision for undo. Otherwise the decision is taken directly out of
            // its parent's child list.
            if (selectedDecision.getParent() instanceof CRS_Link)
                parentElement.removeChild (selectedDecision.getParent());
            else
                selectedDecision.getParent().removeChild (selectedDecision);

            cachedSelectedElement = selectedDecision;
            cachedElement = parentElement;
            // no rule block reference is cached if the parent itself is one
            if (parentElement instanceof CRS_RuleBlockReference)
                cachedRuleBlockReference = null;
            else
                cachedRuleBlockReference = selectedRuleBlockReference;

            // Runs before removeUnprocessedElements, which then receives cachedProcessedElements;
            // keep this order.
            processElementTreeRemove (selectedDecision);

            editor.workspace.getGraphsElementManager().removeUnprocessedElements (cachedProcessedElements);

            // actualize the tree
            editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
            // The parent is selected after removal, with a null reference context when the parent
            // is itself a rule block reference.
            editor.getRulesPane().setSelectedElement (parentElement, cachedRuleBlockReference);
        }
        catch (Exception e)
        {
            // The failure is written to the trace log at level 1; the other messages in this class
            // use level 4.
            Globals.getTraceLog().println (1, "CRS_RemoveDecisionAction.doAction() - an ERROR occured: ", e);
        }

        return true;
    }


    public void undo()
    {
        Globals.getTraceLog().println (4, "CRS_RemoveDecisionAction.undo() - "+toString());

        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

        // The elements are returned to the manager before processRemovedElements(false); redo does
        // both steps in the opposite sense.
        editor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements (cachedProcessedElements);
        processRemovedElements (false);

        // The decision's parent is read after removal: a link is hooked back under cachedElement,
        // and any other parent gets the decision re-added to its child list.
        CRS_GraphElement parentLink = cachedSelectedElement.getParent();
        if (parentLink instanceof CRS_Link)
            parentLink.setParent (cachedElement);
        else
            parentLink.getChildren().add (cachedSelectedElement);

        //actualize the tree
        editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
        // The restored decision becomes the selection again, in the reference context cached by
        // doAction.
        editor.getRulesPane().setSelectedElement (cachedSelectedElement, cachedRuleBlockReference);
        setDirty (isDirtyAfterUndo);
    }

    public void redo()
    {
        Globals.getTraceLog().println (4, "CRS_RemoveDecisionAction.redo() - "+toString());

        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

        editor.workspace.getGraphsElementManager().removeUnprocessedElements (cachedProcessedElements);
        processRemovedElements (true);

        CRS_GraphElement parentLink = cachedSelectedElement.getParent();
        // This mirrors doAction's removal, but uses the cached parent instead of the current
        // selection.
        if (parentLink instanceof CRS_Link)
            cachedElement.removeChild (parentLink);
        else
            parentLink.removeChild (cachedSelectedElement);

        //actualize the tree
        editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
        editor.getRulesPane().setSelectedElement (cachedElement, cachedRuleBlockReference);
        setDirty (isDirtyAfterRedo);
    }

    /**
     * Creates a copy of this action
     */
    protected CRS_UndoableGraphAction copy()
    {
        // No fields are added here, so copyFields copies all the state this action needs.
        CRS_UndoableGraphAction newAction = new CRS_RemoveDecisionAction();
        return copyFields (newAction);
    }

}
