package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.logging.XjLog;

import java.util.ArrayList;

/**
 * Undoable removal of a condition: the condition's children are re-attached to the condition's
 * parent at the condition's former position, and undo moves them back under the condition.
 */
public class CRS_RemoveConditionAction extends CRS_UndoableGraphAction
{
    // caches the link(s) from the removed condition to its child(ren)
    private ArrayList<CRS_GraphElement> cachedLinksToChildren = null;

    // caches the index of the removed condition at its parent element
    private int cachedConditionIndex = 0;

    private final static XjLog logger = XjLog.getLogger (CRS_RemoveConditionAction.class);

    /**
     * The selection, rule block reference and parent are cached here so that undo and redo can
     * work without reading the selection again. Any exception is logged and true is still
     * returned.
     */
    public boolean doAction()
    {
        logger.debug ("CRS_RemoveConditionAction.undo() - "+toString());

        try
        {
            CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
            cachedSelectedElement = editor.getRulesPane().getSelectedElement();
            cachedRuleBlockReference = editor.getRulesPane().getSelectedRuleBlockReference();
            cachedElement = getParentElement (cachedSelectedElement, cachedRuleBlockReference); // the parent of the condition to be removed

            // save the condition's children
            cachedLinksToChildren = new ArrayList<CRS_GraphElement> (cachedSelectedElement.getChildren());
            removeCondition (cachedSelectedElement, cachedElement, cachedLinksToChildren);

            // actualize the tree
            editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
            // After removal the parent is selected, because the removed condition is no longer in
            // the tree.
            editor.getRulesPane().setSelectedElement (cachedElement, cachedRuleBlockReference);
        }
        catch (Exception e)
        {
            logger.error ("CRS_RemoveConditionAction.doAction() - an ERROR occured: ", e);
        }

        return true;
    }

    public void undo()
    {
        logger.debug ("CRS_RemoveConditionAction.undo() - "+toString());

        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
        // Uses the same cached parent and child list as doAction, so the tree must be in the state
        // redo left it in.
        undoRemoveCondition (cachedSelectedElement, cachedElement, cachedLinksToChildren);

        // actualize the tree
        editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
        editor.getRulesPane().setSelectedElement (cachedSelectedElement, cachedRuleBlockReference);
        setDirty (isDirtyAfterUndo);
    }


    public void redo()
    {
        logger.debug ("CRS_RemoveConditionAction.redo() - "+toString());

        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
        removeCondition (cachedSelectedElement, cachedElement, cachedLinksToChildren);
        editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
        editor.getRulesPane().setSelectedElement (cachedElement, cachedRuleBlockReference);
        setDirty (isDirtyAfterRedo);
    }

    /**
     * Gets the graph element that is (beginning from the element's link) the element's parent
     * @param   element the element
     * @param   ruleId  the rule id reference
     * @return  the found parent element
     */
    private CRS_GraphElement getParentElement (CRS_GraphElement element, CRS_RuleBlockReference ruleId)
    {
        // Returns null when element is null. If the direct parent is a link, the link's own parent
        // is returned, skipping the link level.
        CRS_GraphElement parentElement = null;
        if (element != null)
            parentElement = element.getParent();
        if (parentElement instanceof CRS_Link)
        {
            parentElement = parentElement.getParent();
        }
        return parentElement;
    }

    /**
     * Removes a condition from the graph
     * @param element       the condition to be removed
     * @param newParent     the parent element for the removed condition's children (probably the removed condition's parent)
     * @param linksToChildren the images of the link(s) from the element to its child(ren)
     */
    private void removeCondition (CRS_GraphElement element, CRS_GraphElement newParent, ArrayList<CRS_GraphElement> linksToChildren)
    {
        CRS_GraphElement childElement;
        // getChildPosition is treated as 1-based here, so subtracting one gives a 0-based insert
        // index. For example, position 3 gives index 2.
        int index = newParent.getChildPosition (element) - 1; // the index of the removed condition at the parent element
        cachedConditionIndex = index;

        // Under a rule block the condition hangs directly under the parent. Otherwise it hangs
        // under a link, so the link is removed instead.
        if (newParent instanceof CRS_RuleBlock)
        {
            newParent.removeChild (element);
        }
        else
        {
            newParent.removeChild (element.getParent());
        }

        // now append the linked children to the element's new parent element
        for (int i = 0; i < linksToChildren.size(); i++)
        {
            childElement = linksToChildren.get (i);
            // Under a rule block the element's first child is attached instead of the cached
            // element itself.
            if (newParent instanceof CRS_RuleBlock)
            {
                CRS_GraphElement linkElement = (CRS_GraphElement) childElement.getChildren().get (0);
                childElement = linkElement;
            }

            childElement.setParent (newParent, index);
            // Children are inserted one after another at the removed condition's slot, which keeps
            // their original order.
            index++;
        }

        // The first child link and its target take over the removed condition's and-path flag. This
        // is skipped when there are no children.
        if (!linksToChildren.isEmpty())
        {
            linksToChildren.get(0).setAndPath (element.isAndPath());
            ((CRS_GraphElement) linksToChildren.get(0).getChildren().get(0)).setAndPath (element.isAndPath());
        }
    }

    /**
     * Inserts a formerly removed condition into the graph
     * @param element           the condition to be inserted
     * @param newParent         the parent element for the removed condition's children
     * @param linksToChildren   the new child(ren) of the removed condition
     */
    private void undoRemoveCondition (CRS_GraphElement element, CRS_GraphElement newParent, ArrayList<CRS_GraphElement> linksToChildren)
    {
        CRS_GraphElement childElement;

        // The insert index is taken from the first child's current position before that child is
        // moved back under the condition.
        int index = linksToChildren.isEmpty() ? cachedConditionIndex
            : newParent.getChildPosition ((CRS_GraphElement) linksToChildren.get(0).getChildren().get(0)) - 1;

        for (int i = 0; i < linksToChildren.size(); i++)
        {
            childElement = linksToChildren.get (i);
            if (newParent instanceof CRS_RuleBlock)
            {
                CRS_GraphElement linkElement = (CRS_GraphElement) childElement.getChildren().get(0);
                newParent.removeChild (linkElement);
                linkElement.setParent (childElement);
            }
            else
            {
                newParent.removeChild (childElement);
            }
            // Index i restores each child to the same order it had under the condition.
            childElement.setParent (element, i);
        }

        // The first child and its target are marked as the and-path again under the restored
        // condition.
        if (!linksToChildren.isEmpty())
        {
            linksToChildren.get(0).setAndPath (true);
            ((CRS_GraphElement) linksToChildren.get(0).getChildren().get(0)).setAndPath (true);
        }

        if (newParent instanceof CRS_RuleBlock)
        {
            element.setParent (newParent, index);
        }
        else
        {
            // Outside a rule block the condition's link is re-inserted, not the condition itself.
            element.getParent().setParent (newParent, index);
        }
    }


    protected CRS_UndoableGraphAction copy()
    {
        CRS_RemoveConditionAction newAction 	= new CRS_RemoveConditionAction();
        // The child list is shared with the copy, not cloned.
        newAction.cachedLinksToChildren 		= cachedLinksToChildren;
        newAction.cachedConditionIndex 		= cachedConditionIndex;
        return super.copyFields (newAction);
    }

}
