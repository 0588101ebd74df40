/*
 * Undoable graph edit that adds a new decision branch under the element selected in the rules
 * pane. doAction builds a link holding a decision whose single result is labelled "Always",
 * registers the decision as unprocessed and hangs the link under the target. Undo detaches the
 * link and unregisters the decision; redo reattaches the same link to the cached target. Because
 * the link is kept as cachedElement, its first child is the decision, and that child is selected
 * after each change.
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

public class CRS_AddDecisionAction extends CRS_UndoableGraphAction 
{
	@Override
	public boolean doAction()
	{
		try
		{
			CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
			
			CRS_GraphElement targetElement = editor.getRulesPane().getSelectedElement();
			cachedSelectedElement = targetElement;
			CRS_RuleBlockReference targetRuleBlockReference = editor.getRulesPane().getSelectedRuleBlockReference();
			
			boolean singleElement = false;
			CRS_GraphElement parentGraphElement = null;
			// A rule target sets the single-element flag only when it has exactly one child: a
			// rule with one child gives true, and one with two gives false. Any other target is
			// cast to CRS_Condition, so a target of another type throws and ends in the catch
			// below.
			if (targetElement instanceof CRS_Rule)
			{
				parentGraphElement = targetElement;
				CRS_Rule rule = (CRS_Rule) targetElement;
				singleElement = rule.getChildren().size() == 1 ? true : false;
			}
			else
			{
				parentGraphElement = (CRS_Condition) targetElement;
			}
			
			CRS_Link newLink = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(), singleElement);
			cachedElement = newLink;
			cachedRuleBlockReference =  targetRuleBlockReference;
			
			CRS_Decision decision = new CRS_Decision(editor.workspace.getCurrentRulesData().getElementIdGenerator(), null, 0, "1", singleElement);
			// The result is attached to the decision before either enters the graph, so the new
			// branch starts with exactly one result.
			new CRS_Result(editor.workspace.getCurrentRulesData().getElementIdGenerator(), editor.workspace.getOutputQueue(), "Always", -1, -1, "").setParent(decision);
	        
			// The decision is registered now and also cached, so undo and redo can unregister and
			// register the same element again.
			editor.workspace.getGraphsElementManager().addUnprocessedElement(decision);
			cachedUnprocessedElements.add(decision);
			
			newLink.setParent(parentGraphElement);
			decision.setParent(newLink);

			editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
			editor.getRulesPane().setSelectedElement(decision, cachedRuleBlockReference);
		}
		catch (Exception e)
		{
			Globals.getTraceLog().println(1, "CRS_AddDecisionAction.doAction() - an ERROR occured: ", e);
		}
		return true;				
	}
	
	@Override
	public void undo()
	{
		Globals.getTraceLog().println(4, "CRS_AddDecisionAction.undo() - " + toString());
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		editor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);
		
		// Removing the link from its parent removes the decision and its result with it, since
		// both hang below the link.
		cachedElement.removeFromParent();

		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

		setDirty(isDirtyAfterUndo);
	}

	@Override
	public void redo()
	{
		Globals.getTraceLog().println(4, "CRS_AddDecisionAction.redo() - " + toString());
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		editor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
		
		editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);
		// The same link instance is reattached, so the decision and result are the objects created
		// in doAction.
		cachedElement.setParent(cachedSelectedElement);
		
		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		editor.getRulesPane().setSelectedElement(cachedElement.getChildren().get(0), cachedRuleBlockReference);

		setDirty(isDirtyAfterRedo);
	}

	@Override
	protected CRS_UndoableGraphAction copy()
	{
		return super.copyFields(new CRS_AddDecisionAction());
	}

}
