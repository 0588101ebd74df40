/*
 * Undoable graph edit that pastes the workspace clipboard under the element selected in the rules
 * pane. doAction runs the clipboard tree through copyElementTree and attaches the result to the
 * target. It then registers the elements gathered in cachedUnprocessedElements with the graphs
 * element manager and rebuilds the pane. Undo and redo replay these steps from the cached element,
 * target and rule block reference, then restore the dirty flag recorded for that direction.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_AddClipboardAction extends CRS_UndoableGraphAction 
{
	@Override
	public boolean doAction()
	{
		try
		{
			CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
			
			CRS_GraphElement targetElement = editor.getRulesPane().getSelectedElement();
			// The target is cached before the change so that undo can select it again and redo can
			// reattach to it.
			cachedSelectedElement = targetElement;
			CRS_RuleBlockReference targetRuleBlockReference = editor.getRulesPane().getSelectedRuleBlockReference();
		
			CRS_GraphElement copiedElement = copyElementTree(editor.workspace.getClipboard());

			cachedElement = addElement(targetElement, copiedElement);
			cachedRuleBlockReference = targetRuleBlockReference;
			
			processElementTreeAdd(copiedElement);
			
			editor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
			
			editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
			// After the rebuild, the selection moves to the first child of the element returned by
			// addElement; redo ends the same way.
			editor.getRulesPane().setSelectedElement(cachedElement.getChildren().get(0), cachedRuleBlockReference);
		}
		catch (Exception e)
		{
			Globals.getTraceLog().println(1, "CRS_AddClipboardAction.doAction() - an ERROR occured: ", e);
		}
		// An exception above is logged at level 1, and the method still returns true.
		return true;				
	}

	@Override
	public void undo()
	{
		Globals.getTraceLog().println(4, "CRS_AddClipboardAction.undo() - " + toString());
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		// Undo runs redo's steps in reverse: it reverts element processing and unregisters the
		// unprocessed elements before the added element is detached.
		processAddedElements(false);
		editor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);

		undoAddElement(cachedElement);
		
		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);

		setDirty(isDirtyAfterUndo);
	}

	@Override
	public void redo()
	{
		Globals.getTraceLog().println(4, "CRS_AddClipboardAction.redo() - " + toString());
		
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		processAddedElements(true);
		editor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
		
		// The original target is selected again before redoAddElement reattaches the cached
		// element to it.
		editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);
		redoAddElement(cachedSelectedElement, cachedElement);

		editor.getRulesPane().setRulesStructure(editor.getRulesPane().getRootElement());
		editor.getRulesPane().setSelectedElement(cachedElement.getChildren().get(0), cachedRuleBlockReference);

		setDirty(isDirtyAfterRedo);
	}

	@Override
	protected CRS_UndoableGraphAction copy()
	{
		return super.copyFields(new CRS_AddClipboardAction());
	}


}
