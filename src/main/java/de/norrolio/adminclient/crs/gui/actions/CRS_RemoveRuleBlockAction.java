/*
 * Removes the selected rule block from the rule blocks panel and from the current rules data's
 * block list, as an undoable step. doAction reports success only after the panel removal succeeds
 * and the block's tree has been processed, and it caches the block in cachedElement. undo adds the
 * block back to both the panel and the list and calls processRemovedElements(false). redo removes
 * it from both again with processRemovedElements(true). Both set the matching dirty flag.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

/**
 * Removes a rule block element from the rule block panel
 *
 */
public class CRS_RemoveRuleBlockAction extends CRS_UndoableGraphAction
{
    /**
     * {@inheritDoc}
     */
    public void undo()
    {
        Globals.getTraceLog().println (4, "CRS_RemoveRuleBlockAction.undo() - entering method with "+toString());
        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

        // cachedElement is set only on doAction's success path; when it is null, only the dirty
        // flag is restored.
        if (cachedElement != null)
        {
            editor.getRuleBlocksPanel().addRuleBlockElement ((CRS_RuleBlock)cachedElement);
            editor.getCurrentRulesData().getRuleBlocks().add ((CRS_RuleBlock)cachedElement);

            // The block is put back in the panel and in the data list before the removed elements
            // are processed.
            processRemovedElements (false);
        }
        setDirty (isDirtyAfterUndo);
    }

    /**
     * {@inheritDoc}
     */
    public void redo()
    {
        Globals.getTraceLog().println (4, "CRS_RemoveRuleBlockAction.redo() - entering method with "+toString());
        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

        if (cachedElement != null)
        {
            editor.getRuleBlocksPanel().removeRuleBlockElement ((CRS_RuleBlock)cachedElement);
            editor.getCurrentRulesData().getRuleBlocks().remove ((CRS_RuleBlock)cachedElement);

            processRemovedElements (true);
        }
        setDirty (isDirtyAfterRedo);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean doAction()
    {
        CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
        // With no block selected, the method falls through and returns false.
        CRS_RuleBlock removedRuleBlockElement = editor.getRuleBlocksPanel().getSelectedRuleBlock();

        if (removedRuleBlockElement != null)
        {
            // remove the rule block element
            if (editor.getRuleBlocksPanel().removeRuleBlockElement (removedRuleBlockElement))
            {
                // The data list is changed only when the panel removal succeeded. If the panel
                // refuses, false is returned before any tree processing or caching, so undo and
                // redo have nothing to act on.
                editor.getCurrentRulesData().getRuleBlocks().remove (removedRuleBlockElement);
            }
            else
            {
                return false;
            }
            // The tree is processed before the block is cached, so a later redo or undo works on
            // the same processed elements.
            processElementTreeRemove (removedRuleBlockElement);
            cachedElement = removedRuleBlockElement;
            return true;
        }

        return false; // default: action has not been performed successfully
    }


    /**
     * Creates a copy of this action
     * @return the copy
     */
    protected CRS_UndoableGraphAction copy()
    {
        CRS_RemoveRuleBlockAction newAction 	= new CRS_RemoveRuleBlockAction();
        // copyFields fills in the inherited cached state; this class adds no fields of its own.
        copyFields (newAction);
        return newAction;
    }

}
