/*
 * Adds a new scenario under the selected rule or condition: a link holding a new condition, which
 * holds a second link to a new decision with one result. doAction builds this subtree, registers
 * the condition and decision with the graph element manager, rebuilds the rules pane and selects
 * the new condition. undo detaches the top link and unregisters the elements. redo re-registers
 * and reattaches the same objects. Both depend on the fields doAction caches: the top link, the
 * originally selected element, the rule-block reference and the list of unprocessed elements.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.List;

public class CRS_AddScenarioAction extends CRS_UndoableGraphAction
{

    /**
     * Adds a new scenario (a condition with a default decision) below the selected rule or condition.
     * 
     */

    @Override
    public boolean doAction()
    {
        // Any exception while building or registering the subtree is only logged, and the method
        // still returns true below.
        try
        {
            CRS_Condition newCondition = null;
            CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
            CRS_GraphElement selectedElement = crsEditor.getRulesPane().getSelectedElement();
            // Kept for undo, which selects it again, and for redo, which hangs the new link under
            // it again.
            this.cachedSelectedElement = selectedElement;
            CRS_RuleBlockReference selectedRuleBlockReference = crsEditor.getRulesPane().getSelectedRuleBlockReference();
            // Only rules and conditions get a scenario. For any other selection no elements are
            // built, newCondition stays null and the calls at the end run with that null.
            if (selectedElement instanceof CRS_Rule)
            {
                CRS_Rule selectedRule = (CRS_Rule) selectedElement;
                // Decides whether the new link and condition take over the rule's and-path; the
                // value is passed to both constructors below.
                boolean performAddElementSucceeded = false;
                if (selectedRule.getChildren().size() == 1)
                {
                    performAddElementSucceeded = true;
                }
                else
                {
                    List<CRS_GraphElement> children = selectedRule.getChildren();
                    // The child at index size-2 is inspected, so with 3 existing children this is
                    // index 1. An empty child list throws here and the action ends in the catch
                    // block.
                    CRS_GraphElement child = children.get(children.size() - 2);

                    // if the previous link is the and-path leading to a decision, the new link takes over the and-path
                    if (child.isAndPath() == true && child.getChildren().get(0) instanceof CRS_Decision)
                    {
                        performAddElementSucceeded = true;
                        // The old link and the decision below it both lose the flag, so the
                        // and-path moves to the new link and condition created next.
                        child.setAndPath(false);
                        child.getChildren().get(0).setAndPath(false);
                    }
                }

                CRS_Link newLink_CurrentLevel = new CRS_Link(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(),
                        performAddElementSucceeded);
                newCondition = new CRS_Condition(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(),
                        performAddElementSucceeded);
                newCondition.setExpanded(true);
                // Only the condition and the decision go into this list; the links and the result
                // are not registered as unprocessed.
                cachedUnprocessedElements.add(newCondition);

                newCondition.setParent(newLink_CurrentLevel);
                newLink_CurrentLevel.setParent(selectedRule);
                // The current-level link is the root of the added subtree: undo removes it from
                // its parent and redo reattaches it.
                this.cachedElement = newLink_CurrentLevel;
                this.cachedRuleBlockReference = selectedRuleBlockReference;

                // now we add a new link for the decision
                CRS_Decision newDecision = new CRS_Decision(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), null,
                        0, "1", true);
                // Here the result gets -1, -1 and an empty text, whereas the condition branch
                // below passes 100, 0 and "Default Output".
                CRS_Result newResult = new CRS_Result(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(),
                        crsEditor.workspace.getOutputQueue(), "Always", -1, -1, "");
                newResult.setParent(newDecision);
                cachedUnprocessedElements.add(newDecision);
                // The inner link is always created with the and-path flag set, so the decision
                // sits on the and-path of its condition.
                CRS_Link newLink_NextLevel = new CRS_Link(
                        crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), true);
                newDecision.setParent(newLink_NextLevel);
                newLink_NextLevel.setParent(newCondition);
            }
            else if (selectedElement instanceof CRS_Condition)
            {
                CRS_Condition condition = (CRS_Condition) selectedElement;
                // Under a condition the new scenario never takes the and-path: both the condition
                // and its link are created with false.
                newCondition = new CRS_Condition(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), false);
                newCondition.setExpanded(true);
                cachedUnprocessedElements.add(newCondition);

                // now we add a new link at current level
                CRS_Link newLink_CurrentLevel = new CRS_Link(
                        crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), false);
                newCondition.setParent(newLink_CurrentLevel);
                newLink_CurrentLevel.setParent(condition);
                this.cachedElement = newLink_CurrentLevel;
                this.cachedRuleBlockReference = selectedRuleBlockReference;
                // now we add a new link for the decision
                CRS_Decision newDecision = new CRS_Decision(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), null,
                        0, "1", true);
                CRS_Result newResult = new CRS_Result(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(),
                        crsEditor.workspace.getOutputQueue(), "Always", 100, 0, "Default Output");
                newResult.setParent(newDecision);
                cachedUnprocessedElements.add(newDecision);
                CRS_Link newLink_NextLevel = new CRS_Link(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(),
                        true);
                newDecision.setParent(newLink_NextLevel);
                newLink_NextLevel.setParent(newCondition);
            }

            // at the end we select the newly added condition
            crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
            // The structure is rebuilt only after the new elements are registered, so the new
            // condition is part of the pane when the next line selects it.
            crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
            crsEditor.getRulesPane().setSelectedElement(newCondition, cachedRuleBlockReference);
        }
        catch (Exception e)
        {
            Globals.getTraceLog().println(1, "CRS_AddScenarioAction.doAction() - an ERROR occured: ", e);
        }
        // Returns true in every case, including after a logged exception.
        return true;
    }

    /**
     * Undoes the previously executed action and restores the previous selection.
     * 
     */

    @Override
    public void undo()
    {
        Globals.getTraceLog().println(4, "CRS_AddScenarioAction.undo() - " + this.toString());
        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        crsEditor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);
        // The parent is read before the link is detached on the next line, because the rule check
        // below needs it.
        CRS_GraphElement parent = (CRS_GraphElement) this.cachedElement.getParent();

        this.cachedElement.removeFromParent();

        if(parent instanceof CRS_Rule)
        {
            CRS_Rule rule = (CRS_Rule) parent;
            // Example: a rule with 2 children gets a third from doAction and has 2 again after
            // this removal. Child 0 is then checked, and if it lost the and-path to the scenario,
            // the flag is given back to it and to its first child.
            if (rule.getChildren().size() == 2)
            {
                if (!rule.getChildren().get(0).isAndPath())
                {
                    rule.getChildren().get(0).setAndPath(true);
                    rule.getChildren().get(0).getChildren().get(0).setAndPath(true);
                }
            }
        }
        crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
        crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

        setDirty(isDirtyAfterUndo);
    }

    /**
     * Redoes the previously executed action and selects the re-added condition.
     * 
     */

    @Override
    public void redo()
    {
        Globals.getTraceLog().println(4, "CRS_AddScenarioAction.redo() - " + this.toString());
        CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
        crsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
        // The original selection is set before the tree changes; the new condition is selected at
        // the end.
        crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

        // The and-path takeover is recomputed against the rule's current children, because undo
        // may have given the flag back to child 0.
        if (cachedSelectedElement instanceof CRS_Rule)
        {
            CRS_Rule cachedSelectedRule = (CRS_Rule) cachedSelectedElement;
            boolean performAddElementSucceeded = false;
            if (cachedSelectedRule.getChildren().size() == 1)
            {
                performAddElementSucceeded = true;
            }
            else
            {
                List<CRS_GraphElement> children = cachedSelectedRule.getChildren();
                CRS_GraphElement child = children.get(children.size() - 2);

                // if the previous link is the and-path leading to a decision, the new link takes over the and-path
                if (child.isAndPath() == true && child.getChildren().get(0) instanceof CRS_Decision)
                {
                    performAddElementSucceeded = true;
                    child.setAndPath(false);
                    child.getChildren().get(0).setAndPath(false);
                }
            }
            // Unlike doAction, the flag is written explicitly to the cached link and its
            // condition, covering both the true and the false outcome.
            cachedElement.setAndPath(performAddElementSucceeded);
            cachedElement.getChildren().get(0).setAndPath(performAddElementSucceeded);
        }

        // Reattaches the same link object that undo removed, under the element that was selected
        // when doAction ran.
        cachedElement.setParent((CRS_GraphElement) cachedSelectedElement);
        crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
        CRS_RuleBlockReference cachedRuleBlockReference = this.cachedRuleBlockReference;
        // The first child of the cached link is the new condition, so the selection matches the
        // one doAction made.
        crsEditor.getRulesPane().setSelectedElement(cachedElement.getChildren().get(0), cachedRuleBlockReference);

        setDirty(isDirtyAfterRedo);
    }

    @Override
    protected CRS_UndoableGraphAction copy()
    {
        // copyFields from the base class fills the copy; this action declares no fields of its
        // own.
        CRS_AddScenarioAction actionCopy = new CRS_AddScenarioAction();
        return super.copyFields(actionCopy);
    }
}
