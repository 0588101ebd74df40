package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_RuleBlockDialog;
import de.norrolio.adminclient.crs.gui.CRS_TransferableElement;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveRuleBlockAction;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Palette panel of rule blocks that can be dragged into the rules structure, with a popup menu to
 * edit or remove the selected block.
 */
public class CRS_DragableRuleBlocksPanel extends CRS_DragableElementsPanel
{
	private CRS_RemoveRuleBlockAction removeRuleBlockAction 	= null;
	private EditRuleBlockAction editRuleBlockAction 	= null;
	protected JPopupMenu 		popupMenu 				= null;
	private CRS_Editor editor = null;
  
	public CRS_DragableRuleBlocksPanel()
	{
		// The editor must already exist on the main window; every later step reads its property
		// handler or workspace.
		editor = Admin_MainWindow.getACInstance().getCRSEditor();
		removeRuleBlockAction = new CRS_RemoveRuleBlockAction();
		editRuleBlockAction = new EditRuleBlockAction(
		    editor.ph.getProperty("CRS_Editor.MenuItem.CRS_EditRuleBlockAction.Label", null), (Icon)
		    editor.ph.getPropertyDef("CRS_Editor.MenuItem.CRS_EditRuleBlockAction.Icon", 11, null, null));
		popupMenu = new JPopupMenu();
		JMenuItem editItem = new JMenuItem(editRuleBlockAction);
		popupMenu.add(editItem);
		JMenuItem item = new JMenuItem(removeRuleBlockAction);
		popupMenu.add(item);
	}
  
	/**
	 * Override mousePressed method to check validity of Actions.
	 */
	protected void processMousePressed(final JLabel label, final CRS_GraphElement newElement, final MouseEvent me)
	{
		super.processMousePressed(label, newElement, me);
    
		// Check validity of Actions if current entry is valid CRS_RuleBlock
		if(newElement != null && newElement instanceof CRS_RuleBlock)
		{
			// Enabling is refreshed on every press so the popup never offers removal of a block
			// that is in use.
			checkActionsForRuleBlock((CRS_RuleBlock) newElement);
      
			// Popup trigger is checked on press, click and release because platforms differ in
			// which event reports it.
			if(me.isPopupTrigger())
			{
				popupMenu.show(me.getComponent() , me.getX(), me.getY());
			}
		}
	}
  
	/**
	 * Override mouseClicked method to select the rule block and show the popup menu or the edit dialog.
	 */
	protected void processMouseClicked(final JLabel label, final CRS_GraphElement newElement, final MouseEvent me)
	{
		// only handle valid CRS_RuleBlock entries
		if(newElement != null && newElement instanceof CRS_RuleBlock )
		{
			//init displaying
			if (editor.getCRSWorkspace().getGraphsElementManager().isElementUsed(newElement.getId()))
				editor.getRulesPane().setSelectedElement(newElement, null);  

			// No enable check happens here; the actions keep the state set by the preceding press.
			if (me.isPopupTrigger())
			{
				popupMenu.show(me.getComponent() , me.getX(), me.getY());														
			}
			else
			{
				// show edit dialog
				// double-klick-aktion
				if(me.getClickCount() == 2)
					editRuleBlockAction.actionPerformed(null);
			}
		}
	}
  
	/**
	 * Override mouseReleased method to show the popup menu.
	 */
	protected void processMouseReleased(final JLabel label, final CRS_GraphElement newElement, final MouseEvent me)
	{
		// only handle valid CRS_RuleBlock entries
		if(newElement != null && newElement instanceof CRS_RuleBlock)
		{
			if(me.isPopupTrigger())
			{
				popupMenu.show(me.getComponent() , me.getX(), me.getY());
			}
		}
	}
  
	/**
	 * Checks if removeRuleBlockAction is enabled for this rule block.
	 * <br>If it is used in the current rules structure, the action will be disabled.
	 */
	protected void checkActionsForRuleBlock(final CRS_RuleBlock ruleBlock)
	{
		// A block used anywhere in the current rules structure cannot be removed; the edit action
		// is always enabled for a block.
		if(editor.getCRSWorkspace().getGraphsElementManager().isElementUsed(ruleBlock.getId()))
			removeRuleBlockAction.setEnabled(false);
		else 
			removeRuleBlockAction.setEnabled(true);
		
		editRuleBlockAction.setEnabled(true);
	}
  
	/**
	 * Add new CRS_RuleBlock to panel.
	 * 
	 * @param rb	the CRS_RuleBlock to add
	 */
	public void addRuleBlockElement(final CRS_RuleBlock rb)
	{
		// The panel entry carries the block as a BLOCK transferable, so dropping it elsewhere
		// hands over the rule block itself.
		addElement(rb.getName(), new ImageIcon(((Image) editor.ph.getProperty("RuleBlock.Icon", 12, 
		    "CRS_Editor"))), new CRS_TransferableElement(CRS_TransferableElement.TRANSFERABLE_TYPE.BLOCK, rb));
  }
  
	/**
	 * Remove CRS_RuleBlock from panel.
	 * 
	 * @param rb	the CRS_RuleBlock to remove
	 */
	public boolean removeRuleBlockElement(final CRS_RuleBlock rb)
	{
    // Entries are matched by name, so two blocks with the same name cannot be told apart here.
    return removeElement(rb.getName());
  }
  
	/**
	 * Returns the currently selected CRS_RuleBlock.
	 * 
	 * @return the currently selected CRS_RuleBlock
	 */
	public CRS_RuleBlock getSelectedRuleBlock()
	{
		// Returns null when nothing is selected; the cast assumes every entry in this panel holds
		// a CRS_RuleBlock.
		if(selectedEntry != null && selectedEntry.getGraphElement() != null)
			return (CRS_RuleBlock) selectedEntry.getGraphElement();
		return null;
	}
    
	/**
	 * Opens the rule block dialog for the selected entry; the event argument is not read, so a
	 * double click passes null.
	 */
	private class EditRuleBlockAction extends AbstractAction
	{
		public EditRuleBlockAction(String name, Icon icon)
		{
			super(name, icon);
		}

		public void actionPerformed(final ActionEvent e)					
		{					
			// Nothing happens when no entry is selected.
			if(selectedEntry != null)
			{						
				CRS_RuleBlockDialog dialog = new CRS_RuleBlockDialog(editor.getMainWindow(), 
                    (CRS_RuleBlock)selectedEntry.getGraphElement());
				dialog.open();						
			}
		}					
	}
}
