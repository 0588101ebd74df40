package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;

/**
 * Drag variant that copies a condition: every removal hook is a no-op, so the source condition
 * stays where it was.
 */
public class CRS_CopyConditionViaDragAction extends CRS_MoveConditionViaDragAction
{
    @Override
    Object[] removeConditionImpl()
    {
        // No condition is removed, so there is nothing to return.
        return null;
    }

    @Override
    boolean isConditionProcessable()
    {
        return true;
    }

    @Override
    void doRemoveCondition()
    {
        // dont remove the condition in case of copy
    }

    @Override
    protected boolean isSensible(AnalyzeTargetRegionResult analyzeTargetRegionResult, CRS_GraphElement clonedSrcElement)
    {
        // Every target counts as sensible for a copy, since the source is never taken away.
        return true;
    }

    @Override
    protected void undoRemoveCondition(CRS_GraphElement clonedSrcElement, CRS_Condition clonedTrueCondition, CRS_GraphElement addElementParent, int targetIndex)
    {
        // nothing really to do, since we did not remove a condition
    }

    @Override
    protected void redoRemoveElement(CRS_GraphElement srcRule, CRS_GraphElement actualDecisionToAdd, boolean srcHasLinkElementParent)
    {
        // nothing really to do, since we did not remove a condition
    }

    @Override
    protected CRS_UndoableGraphAction copy()
    {
        return copyThisTo(new CRS_CopyConditionViaDragAction());
    }

}
