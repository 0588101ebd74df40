/*
 * Previews and performs copying a graph element by drag and drop, leaving the source in place.
 * During the drag, previewThreadRunImpl works only on a clone of the current rule. Each time it
 * undoes its last preview change, then applies a new add or insert at the hovered target, keeping
 * this state in inherited fields. On drop, doProcessMovedAction analyzes the target on a fresh
 * clone, maps the chosen target back to the live rule by id and runs the action through
 * actionPerformed. Both paths rely on cloned elements keeping the ids of the live ones.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_CopyElementViaDragAction extends CRS_DragElementAction
{
    @Override
    protected boolean previewThreadRunImpl(CRS_Editor crsEditor, CRS_MovedElementParameter moveParams)
    {
        // Becomes true when the clone is created or changed in this call.
        boolean look = false;

        // The first call of a drag clones the live rule once; later calls reuse that clone.
        if (clonedRule == null)
        {
            clonedRule = crsEditor.getCurrentRulesData().getRuleElement().deepClone();
            clonedSrcElement = clonedRule.getElementById(sourceElement.getId());
            clonedSrcRuleBlockReference = null;

            if (sourceRuleBlockReference != null)
            {
                // in case we move elements from no rule block to rule block or vice versa
                clonedSrcRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(sourceRuleBlockReference.getId());
            }
            look = true;
        }
        else
        {
            // Only one preview change exists at a time: the previous add or insert is undone on
            // the clone and its moved mark cleared before the new target is evaluated.
            if (lastResult != null)// we have to undo some earlier action before redoing on this element
            {
                lastCachedElement.getChildren().get(0).setMoved(false, true);
                if (lastResult.getAction() == MOVE_ACTION.ADD)
                    undoAddElement(lastCachedElement);
                else
                    undoInsertElement(lastCachedElement);
                look = true;
                lastResult = null;
            }
        }

        // Without a target cell the call ends after any undo, so the clone shows no copy.
        if (moveParams.getTargetCell() != null)
        {
            CRS_GraphElement targetCRSGraphElement = moveParams.getTargetCell().getCRSGraphElement();
            // The cell holds the live element, so its counterpart in the clone is found by id.
            lastClonedTargetElement = clonedRule.getElementById(targetCRSGraphElement.getId());
            CRS_RuleBlockReference tempRuleBlockReference = null;
            if (moveParams.getTargetCell().getRuleBlockReference() != null)
                tempRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(moveParams.getTargetCell().getRuleBlockReference().getId());

            lastClonedTargetElement.setTargetOfMove(true);
            crsEditor.getPreviewPane().updateStyle(lastClonedTargetElement, tempRuleBlockReference);

            lastResult = analyzeTargetRegion(clonedRule, clonedSrcElement, clonedSrcRuleBlockReference, lastClonedTargetElement,
                    tempRuleBlockReference, moveParams.getTargetRegion());
            if (lastResult != null)
            {
                // copyElementTree is applied to the cloned source, so the source stays in the
                // clone and a separate copy is added or inserted. This is what makes the preview a
                // copy rather than a move.
                if (lastResult.getAction() == MOVE_ACTION.ADD)
                    lastCachedElement = addElement(lastResult.getTargetElement(), copyElementTree(clonedSrcElement));
                else
                    lastCachedElement = insertElement(lastResult.getTargetElement(), lastResult.getTargetRuleBlockReference(), copyElementTree(clonedSrcElement), clonedSrcRuleBlockReference);
                lastCachedRuleBlockReference = lastResult.getTargetRuleBlockReference();
                // The first child of the placed element is marked as moved; the next call clears
                // this mark before undoing the change.
                lastCachedElement.getChildren().get(0).setMoved(true, true);
                look = true;
            }
        }

        return look;
    }

    @Override
    protected CRS_UndoableGraphAction copy()
    {
        return super.copy(new CRS_CopyElementViaDragAction());
    }

    @Override
    public boolean doProcessMovedAction(CRS_MovedElementParameter movedElementParameter)
    {
        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        boolean actionApplied = false;

        CRS_GraphElement crsGraphElement = movedElementParameter.getTargetCell().getCRSGraphElement();
        CRS_RuleBlockReference ruleBlockReference = movedElementParameter.getTargetCell().getRuleBlockReference();

        boolean proceedMovingFlag = true;
        // If the source is no longer selected in the rules pane, the drop is rejected and false is
        // returned.
        if (crsEditor.getRulesPane().getSelectedElement() == null)
        {
            proceedMovingFlag = false;
            Globals.getTraceLog().println(4,
                "CRS_CopyElementViaDragAction.doProcessMovedAction() - invalid because original selected source element is not selected anymore!");
        }

        if (proceedMovingFlag == true)
        {
            // A fresh clone is analyzed, so the live rule is not touched before actionPerformed is
            // called.
            CRS_GraphElement clonedRule = crsEditor.getCurrentRulesData().getRuleElement().deepClone();

            CRS_GraphElement clonedSrcElement = clonedRule.getElementById(this.sourceElement.getId());
            CRS_RuleBlockReference clonedSrcRuleBlockReference = null;
            if (this.sourceRuleBlockReference != null)
                clonedSrcRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(this.sourceRuleBlockReference.getId());

            CRS_GraphElement clonedTargetElement = clonedRule.getElementById(crsGraphElement.getId());
            CRS_RuleBlockReference clonedTargetRuleBlockReference = null;
            if (ruleBlockReference != null)
                clonedTargetRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(ruleBlockReference.getId());

            AnalyzeTargetRegionResult result = analyzeTargetRegion(clonedRule,
                    clonedSrcElement, clonedSrcRuleBlockReference,
                    clonedTargetElement, clonedTargetRuleBlockReference,
                    movedElementParameter.getTargetRegion());

            if (result != null)
            {
                this.currentAction = result.getAction();
                // The target chosen in the clone is mapped back to the live rule by id. It and
                // currentAction are stored before actionPerformed is called.
                this.targetElement = crsEditor.getCurrentRulesData().getRuleElement().getElementById(result.getTargetElement().getId());
                Globals.getTraceLog().println(4,
                    "CRS_CopyElementViaDragAction.doProcessMovedAction() - performing action " + this.currentAction + " on targetElement:" + this.targetElement.toTechnicalString());
                actionPerformed(null);
                actionApplied = true;
            }
            else
            {
                Globals.getTraceLog().println(4,
                    "CRS_CopyElementViaDragAction.doProcessMovedAction() - moving is not possible for target element " + crsGraphElement.toTechnicalString());
            }
        }

        return actionApplied;
    }
}
