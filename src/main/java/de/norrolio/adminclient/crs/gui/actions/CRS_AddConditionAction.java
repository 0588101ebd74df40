/*
 * Undoable graph edit that inserts a new condition between the element selected in the rules pane
 * and all of its current children. A new link is attached under the selected element, and a new
 * expanded condition goes under the link; the former children move under the condition. The link
 * is kept as cachedElement, so undo and redo detach and reattach the whole inserted chain through
 * it. Only the condition is registered as an unprocessed element.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.Iterator;

public class CRS_AddConditionAction extends CRS_UndoableGraphAction 
{
	@Override
	public boolean doAction()
	{
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		try
		{
			cachedSelectedElement = editor.getRulesPane().getSelectedElement();
			cachedRuleBlockReference = editor.getRulesPane().getSelectedRuleBlockReference();
	        
			CRS_Link newLink = new CRS_Link(editor.workspace.getCurrentRulesData().getElementIdGenerator(), true);
			cachedElement = newLink;
			
			CRS_Condition newCondition = new CRS_Condition(editor.workspace.getCurrentRulesData().getElementIdGenerator(), true);
			newCondition.setExpanded(true);
		
	        newCondition.setParent(newLink);
	        cachedUnprocessedElements.add(newCondition);
	        
	        // Example: a selected element with children A and B ends up as selected -> link ->
	        // condition -> A, B. Each child is re-parented first and then dropped from the
	        // selected element's list through the iterator, which keeps the loop valid while the
	        // list shrinks.
	        Iterator<CRS_GraphElement> iter = cachedSelectedElement.getChildren().iterator();
	        while (iter.hasNext())
	        {
	        	CRS_GraphElement childElement = iter.next();
	        	childElement.setParent(newCondition);
	        	iter.remove();
	        }
	        // The link is attached only after the loop, so it is not itself moved under the new
	        // condition.
	        newLink.setParent(cachedSelectedElement);

	        editor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
			
	        editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
			editor.getRulesPane().setSelectedElement(newCondition, cachedRuleBlockReference);

		}
		catch (Exception e)
		{
			Globals.getTraceLog().println(1, "CRS_AddConditionAction.doAction() - an ERROR occured: ", e);
		}
		return true;				
	}

	@Override
	public void undo()
	{
		Globals.getTraceLog().println(4, "CRS_AddConditionAction.undo() - " + toString());
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		editor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);

		// Detaching the link takes the condition with it, and the condition's children then go
		// back to the selected element. The list is copied first because the children are
		// re-parented while it is being walked.
		cachedElement.removeFromParent();
		new ArrayList<CRS_GraphElement>(cachedElement.getChildren().get(0).getChildren()).forEach(child ->{
			child.setParent(cachedSelectedElement);
		});
		
		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

		setDirty(isDirtyAfterUndo);
	}

	@Override
	public void redo()
	{
		Globals.getTraceLog().println(4, "CRS_AddConditionAction.redo() - " + toString());
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		editor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);

		// The link's first child is the condition created in doAction. The children are copied
		// into a new list before they move, and each one is removed from the selected element
		// explicitly. The link is attached last so it is not moved along with them.
		CRS_GraphElement condition = cachedElement.getChildren().get(0);
		new ArrayList<CRS_GraphElement>(cachedSelectedElement.getChildren()).forEach(child ->{
			child.setParent(condition);
			cachedSelectedElement.removeChild(child);
		});
		cachedElement.setParent(cachedSelectedElement);

		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		editor.getRulesPane().setSelectedElement(cachedElement.getChildren().get(0), cachedRuleBlockReference);

		setDirty(isDirtyAfterRedo);
	}

	@Override
	protected CRS_UndoableGraphAction copy()
	{
		return super.copyFields(new CRS_AddConditionAction());
	}


}
