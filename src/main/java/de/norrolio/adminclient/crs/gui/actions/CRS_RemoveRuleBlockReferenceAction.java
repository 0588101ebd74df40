/*
 * Removes the selected rule block reference from the rules graph as an undoable step. The
 * reference hangs under a link, and doAction takes that link out of the grandparent element. It
 * caches the grandparent, the link's former index and the referenced rule block, then detaches the
 * reference from its block. When the first remaining child is not a result and is not on the
 * and-path, it and its target are marked as the and-path. undo puts the link back at its old
 * index, resets the and-path flags and restores the rule block. redo repeats the removal using the
 * cached state.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.List;

public class CRS_RemoveRuleBlockReferenceAction extends CRS_UndoableGraphAction
{
	/**
	 * The link's position among the parent's children before removal, used by undo to reinsert it
	 * in the same place.
	 */
	private int cachedIndex = 0;
	/**
	 * The block the reference pointed to; it is kept here because doAction and redo clear it with
	 * removeRuleBlock.
	 */
	private CRS_RuleBlock cachedRuleBlock = null;

	/**
	 * {@inheritDoc}
	 */
	public void undo()
	{
		Globals.getTraceLog().println (4, "CRS_RemoveRuleBlockReferenceAction.undo() - "+toString());
		// cachedElement stays null when doAction failed before caching, so there is nothing to
		// restore.
		if (cachedElement == null)
			return;
		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		// The elements are returned to the manager before processRemovedElements(false); redo does
		// the reverse.
		editor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements (cachedProcessedElements);
		processRemovedElements (false);

        // reinsert link to rule block reference
        cachedSelectedElement.getParent().setParent (cachedElement, cachedIndex);
		// The flags are recomputed from position: for children [linkA, linkB], linkA and its
		// target get true, and linkB and its target get false.
		int childIndex = 0;

		// and-paths have to be set on the representative children in order to get a proper display
		for (CRS_GraphElement child : cachedElement.getChildren())
		{
			if (childIndex == 0)
			{
				child.setAndPath (true);
				// A child with no children of its own only has its own flag set.
				if (child.getChildren().size()>0)
				{
					((CRS_GraphElement)child.getChildren().get(0)).setAndPath (true);
				}
			}
			else
			{
				child.setAndPath (false);
				if (child.getChildren().size()>0)
				{
					((CRS_GraphElement)child.getChildren().get(0)).setAndPath (false);
				}
			}
			childIndex++;
		}

		// set the referenced rule block
        ((CRS_RuleBlockReference)cachedSelectedElement).setRuleBlock (cachedRuleBlock, false);
        // The restored reference is shown collapsed.
        cachedSelectedElement.setExpanded (false);

        editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
        editor.getRulesPane().setSelectedElement (cachedSelectedElement, cachedRuleBlockReference);
		setDirty (isDirtyAfterUndo);
	}


	public void redo()
	{
		Globals.getTraceLog().println (4, "CRS_RemoveRuleBlockReferenceAction.redo() - "+toString());
		if (cachedElement == null)
			return;

		CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();

		editor.workspace.getGraphsElementManager().removeUnprocessedElements (cachedProcessedElements);
		processRemovedElements (true);

        // The grandparent is reached through the link, which is still the reference's parent after
        // undo.
        CRS_GraphElement currentParent = cachedSelectedElement.getParent().getParent();
        currentParent.removeChild (cachedSelectedElement.getParent()); // remove the link

		// set and-paths again
		List children = currentParent.getChildren();
        // If the first child was not an and-path, it is a link that only moved up because of the
        // removal. For example, [refLink, linkB] becomes [linkB], and linkB and its target are
        // then set to true.
        if (!(children.get(0) instanceof CRS_Result))
		{
            if (!((CRS_GraphElement)children.get(0)).isAndPath())
            {
            	CRS_Link andLink = (CRS_Link)children.get(0);
            	andLink.setAndPath (true);
            	CRS_GraphElement current = (CRS_GraphElement)andLink.getChildren().get(0);
            	current.setAndPath (true);
            }
		}
				
		// unset the rule block
		((CRS_RuleBlockReference)cachedSelectedElement).removeRuleBlock();
		
        editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
        editor.getRulesPane().setSelectedElement (cachedElement, cachedRuleBlockReference);
		setDirty (isDirtyAfterRedo);
	}


	protected boolean doAction()
	{
		try
		{
			CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
	        // The cast expects a reference to be selected; any other selection throws, is caught
	        // below and returns false.
	        CRS_RuleBlockReference selectedRuleBlockReference = (CRS_RuleBlockReference)editor.getRulesPane().getSelectedElement();
	        cachedSelectedElement = selectedRuleBlockReference;
			// The reference's parent is its link, and the link's parent is the element that owns
			// it.
			CRS_GraphElement parentElement = selectedRuleBlockReference.getParent().getParent();
			// The index is read before removal, because the link is gone from the list afterwards.
			cachedIndex = parentElement.getChildren().indexOf (selectedRuleBlockReference.getParent());
			parentElement.removeChild (selectedRuleBlockReference.getParent()); // remove the link
	        
			// set and-paths again
			List children = parentElement.getChildren();
	        if (!(children.get(0) instanceof CRS_Result))
            {
	            if (!((CRS_GraphElement)children.get(0)).isAndPath())
	            {
	            	CRS_Link andLink = (CRS_Link)children.get(0);
	            	andLink.setAndPath (true);
	            	CRS_GraphElement current = (CRS_GraphElement)andLink.getChildren().get(0);
	            	current.setAndPath (true);
	            }
            }
	        
	        cachedElement = parentElement;
			// The block must be read here, because removeRuleBlock below clears it.
			cachedRuleBlock = selectedRuleBlockReference.getRuleBlock();
			// The reference context is cleared, so the parent is selected without one after
			// removal.
			cachedRuleBlockReference = null;
			
			// The tree is processed while the reference still points to its block, which is
			// cleared in the next step.
			processElementTreeRemove (selectedRuleBlockReference);

			selectedRuleBlockReference.removeRuleBlock();
						
			editor.workspace.getGraphsElementManager().removeUnprocessedElements (cachedProcessedElements);
			
	        // actualize the tree
	        editor.getRulesPane().setRulesStructure (editor.getRulesPane().getRootElement());
	        editor.getRulesPane().setSelectedElement (parentElement, cachedRuleBlockReference);
		}
		catch (Exception e)
		{
			Globals.getTraceLog().println (1, "CRS_RemoveRuleBlockReferenceAction.doAction() - an ERROR occured: ", e);
			// Unlike the other removal actions, a failure here is reported to the caller as false.
			return false;
		}
	
		return true;
	}

	protected CRS_UndoableGraphAction copy()
	{
		CRS_RemoveRuleBlockReferenceAction newAction 	= new CRS_RemoveRuleBlockReferenceAction();
		// The index and the block are copied together with the base fields, so the copy can undo
		// and redo on its own.
		newAction.cachedIndex 						     = cachedIndex;
		newAction.cachedRuleBlock						= cachedRuleBlock;
		return super.copyFields (newAction);
	}
}
