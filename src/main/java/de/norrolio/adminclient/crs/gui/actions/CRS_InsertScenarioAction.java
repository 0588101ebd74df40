/*
 * Inserts a new condition into a rule graph next to the element selected in the rules pane, and
 * gives that condition a default decision whose result is "Always". doAction picks where the new
 * node goes by the type of the selection (condition, result, decision or rule block reference) and
 * moves the selection's and-path flag onto the new node. It records the selection, the inserted
 * node and the new unprocessed elements in inherited fields. undo and redo work only from those
 * fields: undo takes the inserted node out and hands the flag back, and redo puts the same node
 * back at the position doAction chose, so doAction must run first.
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

public class CRS_InsertScenarioAction extends CRS_UndoableGraphAction {
	
	@Override
	public boolean doAction() {
		try {
			CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

			cachedSelectedElement = editor.getRulesPane().getSelectedElement();
			CRS_RuleBlockReference selectedRuleBlockReference = editor.getRulesPane().getSelectedRuleBlockReference();

			boolean isAndPath = false;
			CRS_Condition condition = null;
			// Ends up holding the node put into the graph: either a new link wrapping the
			// condition, or the condition itself when it goes straight into a non-link parent;
			// undo tells these two cases apart by this value.
			CRS_GraphElement link = null;
			if (cachedSelectedElement instanceof CRS_Condition) {
				CRS_Condition cond = (CRS_Condition)cachedSelectedElement;
				isAndPath = cond.isAndPath();
				condition = new CRS_Condition(editor.workspace.getCurrentRulesData().getElementIdGenerator(), isAndPath);
				if (cond.getParent() instanceof CRS_Link) {
					link = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(), isAndPath);
					CRS_Link oldLink = (CRS_Link)cond.getParent();
					CRS_GraphElement grandParent = oldLink.getParent();

					// The new link takes over the old link's flag, so the old link loses its flag
					// here and the selected condition loses its own after this branch.
					oldLink.setAndPath(false);

					condition.setParent(link);
					// Passes the old link's current index in the grandparent as the position for
					// the new link.
					link.setParent(grandParent, grandParent.getChildren().indexOf(oldLink));
				} else {
					CRS_GraphElement parent = cond.getParent();
					// Uses a position one less than getChildPosition reports for the selection;
					// the condition is added to the child list by hand and then given its parent,
					// and it becomes the cached element itself because no link wraps it.
					int idx = parent.getChildPosition(cachedSelectedElement)-1;
					parent.getChildren().add(idx, condition);
					condition.setParent(parent);
					link = condition;
				}

				cond.setAndPath(false);
				condition.setExpanded(true);
			}
			else if (cachedSelectedElement instanceof CRS_Result) {
				CRS_Result result = (CRS_Result)cachedSelectedElement;
				CRS_GraphElement parent = result.getParent();
				
				CRS_GraphElement firstSibling = null;
				// A result that is its parent's only child is taken as the first sibling itself;
				// otherwise the first child of the parent's second-to-last child is examined.
				if (parent.getChildren().size() == 1) {
					//there is no decision, so we can use result to attach the new condition
					firstSibling = (CRS_GraphElement)parent.getChildren().get(parent.getChildren().size()-1);
				}
				else {
					CRS_GraphElement lastCondition = (CRS_GraphElement)parent.getChildren().get(parent.getChildren().size()-2);
					firstSibling = (CRS_GraphElement)lastCondition.getChildren().get(0);
				}
				
				// The flag goes to the new node only when it becomes the only other branch. For
				// example, children [link to decision, result] give size 2, so the flag is true
				// and is cleared on the decision and its link; a lone result gives size 1 and also
				// true.
				boolean addToDecisionParentInhibition = false;
				if (firstSibling instanceof CRS_Decision) {
					addToDecisionParentInhibition = (parent.getChildren().size() == 2); //true if the decision's branch is the only sibling of the result
					
					if (addToDecisionParentInhibition) {
						firstSibling.getParent().setAndPath(false);
						firstSibling.setAndPath(false);
					}
				} 
				else {
					addToDecisionParentInhibition = (parent.getChildren().size() == 1);
				}
				
				condition = new CRS_Condition(editor.workspace.getCurrentRulesData().getElementIdGenerator(), addToDecisionParentInhibition);
				link = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(), addToDecisionParentInhibition);
				condition.setParent(link);
				// The size is read before the link is added. With a decision branch the index is
				// size-2, so 0 for [link, result]; otherwise it is size-1, so 0 when the result is
				// alone.
				if (firstSibling instanceof CRS_Decision) {
					link.setParent(parent, parent.getChildren().size()-2);
				}
				else {
					link.setParent(parent, parent.getChildren().size()-1);
				}
			}
			else if (cachedSelectedElement instanceof CRS_Decision) {
				CRS_Decision decision = (CRS_Decision)cachedSelectedElement;

				CRS_Link oldLink = (CRS_Link)decision.getParent();
				CRS_GraphElement grandParent = oldLink.getParent();
				// When the decision sits under one of exactly two children of a rule, the new link
				// and condition start flagged and the old link loses its flag.
				boolean lastSubrule = (grandParent instanceof CRS_Rule) && (grandParent.getChildren().size() == 2);
				if (lastSubrule) {
					isAndPath = true;
					oldLink.setAndPath(false);
				}
				
				condition = new CRS_Condition(editor.workspace.getCurrentRulesData().getElementIdGenerator(), isAndPath);
				condition.setExpanded(true);
				link = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(), isAndPath);
				condition.setParent(link);
				link.setParent(grandParent, grandParent.getChildren().indexOf(oldLink));
				// The new condition inherits the decision's own flag and the decision gives it up;
				// undo reads the flag back from this condition.
				condition.setAndPath(decision.isAndPath());
				decision.setAndPath(false);
			}
			else if (cachedSelectedElement instanceof CRS_RuleBlockReference) {
				CRS_RuleBlockReference ref = (CRS_RuleBlockReference)cachedSelectedElement;
				isAndPath = ref.isAndPath();
				condition = new CRS_Condition(editor.workspace.getCurrentRulesData().getElementIdGenerator(), isAndPath);
				link = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(), isAndPath);

				// Works like a condition under a link: the new link is placed at the old link's
				// index in the grandparent, and both the old link and the reference lose their
				// flag.
				CRS_Link oldLink = (CRS_Link)ref.getParent();
				CRS_GraphElement grandParent = oldLink.getParent();
				oldLink.setAndPath(false);

				condition.setParent(link);
				link.setParent(grandParent, grandParent.getChildren().indexOf(oldLink));
				ref.setAndPath(false);
				condition.setExpanded(true);
			}
			this.cachedElement = link;
			this.cachedRuleBlockReference = selectedRuleBlockReference;
			
			// Only the new condition and decision are registered as unprocessed, and the cached
			// list lets undo remove and redo re-add exactly these two.
			editor.workspace.getGraphsElementManager().addUnprocessedElement(condition);

			cachedUnprocessedElements.add(condition);
			
			// Every inserted condition gets a default decision holding one result named "Always",
			// joined to it by a flagged link.
			CRS_Decision dec = new CRS_Decision(editor.workspace.getCurrentRulesData().getElementIdGenerator(), null, 0, "1", true);
			CRS_Result res = new CRS_Result(editor.workspace.getCurrentRulesData().getElementIdGenerator(), editor.workspace.getOutputQueue(), "Always", -1, -1, "");
			res.setParent(dec);
			editor.workspace.getGraphsElementManager().addUnprocessedElement(dec);

			cachedUnprocessedElements.add(dec);
			
			// The variable is reused here, but cachedElement already holds the inserted node, so
			// this link is only the condition's child.
			link = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(),true);
			dec.setParent(link);
			link.setParent(condition);

			// Rebuilds the pane from the root so the new nodes show, then selects the new
			// condition.
			editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
			editor.getRulesPane().setSelectedElement(condition, cachedRuleBlockReference);
		}
		catch(Exception e) {
			Globals.getTraceLog().println(1, "CRS_InsertScenarioAction.doAction() - an ERROR occurred: ", e);
		}

		return true;
	}
	
	@Override
	public void undo() {
		Globals.getTraceLog().println(4, "CRS_InsertScenarioAction.undo() - " + toString());

		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
		editor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);

		// For a result, the flag of the new link goes back to the decision branch it was moved from.
		if (cachedSelectedElement instanceof CRS_Result) {
			CRS_GraphElement parent = cachedSelectedElement.getParent();
			// The flag must be read before the link is removed. If it was set and two children
			// remain, the first child of the first child is the decision that lost its flags, so
			// it and its link are set back to true.
			boolean inhibition = cachedElement.isAndPath();
			cachedElement.removeFromParent();
			if (inhibition && parent.getChildren().size() == 2) {
				CRS_GraphElement firstSibling = (CRS_GraphElement)((CRS_GraphElement)parent.getChildren().get(0)).getChildren().get(0);
				if (firstSibling instanceof CRS_Decision) {
					firstSibling.getParent().setAndPath(true);
					firstSibling.setAndPath(true);
				}
			}
		}
		else if (cachedElement instanceof CRS_Link) {
			// A link's first child is the new condition, which holds the flag taken from the
			// selection; the selection and its parent link get that flag back.
			cachedSelectedElement.setAndPath(((CRS_GraphElement)cachedElement.getChildren().get(0)).isAndPath());
			cachedSelectedElement.getParent().setAndPath(cachedSelectedElement.isAndPath());
			cachedElement.removeFromParent();
		}
		else {
			// Here the cached element is the bare condition inserted beside the selected
			// condition.
			cachedSelectedElement.setAndPath(cachedElement.isAndPath());
			cachedElement.removeFromParent();
		}
		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);
		setDirty(isDirtyAfterUndo);
	}

	@Override
	public void redo() {
		Globals.getTraceLog().println(4, "CRS_InsertScenarioAction.redo() - " + toString());

		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		editor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
		editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

		if (cachedSelectedElement instanceof CRS_Condition) {
			CRS_GraphElement parent = cachedSelectedElement.getParent();
			// For a selection under a link, the position is that link's index in the grandparent;
			// otherwise it is the selection's own index in its parent.
			int idx = 0;
			if (parent instanceof CRS_Link) {
				idx = parent.getParent().getChildren().indexOf(parent);
				parent = parent.getParent();
			}
			else {
				idx = parent.getChildren().indexOf(cachedSelectedElement);
			}

			if (cachedElement instanceof CRS_Link) {
				cachedElement.setParent(parent, idx);
			}            
			else {
				cachedElement.setParent(parent, idx);
			}
			// The inserted node takes the selection's current flag, after which the selection and
			// any link above it are cleared.
			cachedElement.setAndPath(cachedSelectedElement.isAndPath());
			cachedSelectedElement.setAndPath(false);
			if (cachedSelectedElement.getParent() instanceof CRS_Link) {
				cachedSelectedElement.getParent().setAndPath(false);
			}
		} 
		else if (cachedSelectedElement instanceof CRS_Result) {
			CRS_Result result = (CRS_Result)cachedSelectedElement;
			CRS_GraphElement parent = result.getParent();

			CRS_GraphElement firstSibling = null;
			if (parent.getChildren().size() == 1) {
				//there is no decision, so we can use result to attach the new condition
				firstSibling = (CRS_GraphElement)parent.getChildren().get(parent.getChildren().size() - 1);
			}
			else {
				CRS_GraphElement lastCondition = (CRS_GraphElement)parent.getChildren().get(parent.getChildren().size()-2);
				firstSibling = (CRS_GraphElement)lastCondition.getChildren().get(0);
			}
			// Repeats the sibling test from doAction; the inserted link keeps the flag it was
			// created with.
			boolean addToDecisionParentInhibition = false;
			if (firstSibling instanceof CRS_Decision) {
				addToDecisionParentInhibition = (parent.getChildren().size() == 2); //true if the decision's branch is the only sibling of the result
				if (addToDecisionParentInhibition) {
					firstSibling.getParent().setAndPath(false);
					firstSibling.setAndPath(false);
				}
			}
			
			if (firstSibling instanceof CRS_Decision) {
				cachedElement.setParent(parent, parent.getChildren().size()-2);
			}
			else {
				cachedElement.setParent(parent, parent.getChildren().size()-1);
			}
		} 
		else if (cachedSelectedElement instanceof CRS_Decision) {
			CRS_Decision decision = (CRS_Decision)cachedSelectedElement;
			CRS_Link oldLink = (CRS_Link)decision.getParent();
			CRS_GraphElement grandParent = oldLink.getParent();
			boolean lastSubrule = (grandParent instanceof CRS_Rule) && (grandParent.getChildren().size() == 2);
			if (lastSubrule) {
				oldLink.setAndPath(false);
			}
			decision.setAndPath(false);
            
			cachedElement.setParent(grandParent, grandParent.getChildren().indexOf(oldLink));
		} 
		else if (cachedSelectedElement instanceof CRS_RuleBlockReference) {
			// The parent is the reference's grandparent, and the position is one less than
			// getChildPosition reports for the reference there.
			CRS_GraphElement parent = cachedSelectedElement.getParent().getParent();
			int idx = parent.getChildPosition(cachedSelectedElement)-1;

			cachedElement.setParent(parent, idx);
			cachedElement.setAndPath(cachedSelectedElement.isAndPath());
			cachedSelectedElement.setAndPath(false);
			cachedSelectedElement.getParent().setAndPath(false);
		}
		
		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		// Selects the first child of the re-inserted node, which is the new condition when that
		// node is a link.
		editor.getRulesPane().setSelectedElement((CRS_GraphElement)cachedElement.getChildren().get(0), cachedRuleBlockReference);
		setDirty(isDirtyAfterRedo);
	}

	@Override
	protected CRS_UndoableGraphAction copy() {
		return super.copyFields(new CRS_InsertScenarioAction());
	}    
}
