/*
 * Provides the shared base for Swing panels that show and edit a rule graph. Subclasses supply the
 * graph, selection, scrolling and zoom rendering through the abstract methods. For an editing
 * panel, the constructor builds context menus from the editor's shared action map. It also
 * registers the panel as its own key listener, so `pressedKeys` tracks the keys currently held. A
 * single selection goes through `handleElementSelection`, which asks the editor which actions
 * apply, enables or disables them and shows the matching card. A multi-selection goes through
 * `checkMultiSelectActions`, which chains `getLeadingCellFromCells`, `areSequential` and
 * `haveSameParent` to decide whether a rule block may be created.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_GraphX;
import de.norrolio.adminclient.crs.gui.CRS_IGraphCell;
import de.norrolio.adminclient.crs.gui.CRS_RuleBlockDialog;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddClipboardAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddConditionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddDecisionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddScenarioAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_CopyAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_CutAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_GraphAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_InsertClipboardAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_InsertConditionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_InsertScenarioAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_MoveElementDownAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_MoveElementUpAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveConditionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveDecisionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveRuleBlockReferenceAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveScenarioAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_UnbindRuleBlockReferenceAction;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.logging.XjLog;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A preview panel (`isPreviewPanel` true) builds no menus, registers no key listener and leaves
 * `createRuleBlockAction` null; only its zoom factor comes from a separate property.
 */
public abstract class CRS_RulesPanel extends JPanel
		implements KeyListener, CRS_IRulesPanel 
{
    //all fields
	protected CRS_Editor editor = null;	
	/**
	 * Each of the four popup menus stays null for a preview panel, because only the non-preview
	 * branch of the constructor creates them.
	 */
	protected JPopupMenu rulePopupMenu = null;
	protected JPopupMenu elementPopupMenu = null;
	protected JPopupMenu multiselectPopupMenu = null;
	protected JPopupMenu ruleBlockRefPopupMenu = null;
	
	/**
	 * The default of 1.0 is always replaced in the constructor by a property value, from a
	 * different key for preview and editing panels.
	 */
	protected double currentZoomfactor = 1.0;
	
	protected boolean isPreviewPanel = false;
	
	// handling KeyListener
	protected List<Integer> pressedKeys = null;
	
	// rule blocks
	protected CreateRuleBlockAction createRuleBlockAction = null;
	
	private static final XjLog logger = XjLog.getLogger(CRS_RulesPanel.class);
	
	//constructors & initialization
	public CRS_RulesPanel(CRS_Editor editor, boolean isPreviewPanel)
	{
		this.editor = editor;
		
		this.isPreviewPanel = isPreviewPanel;

		// The list is created in both branches, so `isKeyPressed` and the key callbacks work for
		// preview panels too; there it simply stays empty.
		pressedKeys = new ArrayList<Integer>();
		
		if (!this.isPreviewPanel)
		{
			addKeyListener(this);
			    	        		
			// The property result is cast to `Double` and unboxed into a primitive field, so the
			// property must yield a non-null `Double` or construction fails.
			this.currentZoomfactor = (Double)this.editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Zoomfactor",2,null);
			this.rulePopupMenu = new JPopupMenu();
	        
			// Each item wraps the action instance stored in the editor's map under the action's
			// simple class name. Several menus share that one instance, so one `setEnabled` call
			// in `handleElementSelection` updates every item bound to it.
			JMenuItem addScenarioItem = new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddScenarioAction.class.getSimpleName()));
			this.rulePopupMenu.add(addScenarioItem);
			
			JMenuItem addDecisionItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddDecisionAction.class.getSimpleName()));
			this.rulePopupMenu.add(addDecisionItem);
			
			this.rulePopupMenu.addSeparator();
	
			JMenuItem addClipboardItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddClipboardAction.class.getSimpleName()));
			this.rulePopupMenu.add(addClipboardItem);
			
			// The element menu offers add, insert, clipboard, move and remove entries. The enabled
			// state of each entry is driven entirely by the shared actions.
			this.elementPopupMenu = new JPopupMenu();
	        
			JMenuItem elementAddScenarioItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddScenarioAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementAddScenarioItem);
			
			JMenuItem elementAddConditionItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddConditionAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementAddConditionItem);
			
			JMenuItem elementAddDecisionItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddDecisionAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementAddDecisionItem);
	        
			this.elementPopupMenu.addSeparator();
	        
			JMenuItem elementInsertScenarioItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_InsertScenarioAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementInsertScenarioItem);
			
			JMenuItem elementInsertConditionItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_InsertConditionAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementInsertConditionItem);
	        
			this.elementPopupMenu.addSeparator();
	        
			JMenuItem elementAddClipboardItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddClipboardAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementAddClipboardItem);
	
			JMenuItem elementInsertClipboardItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_InsertClipboardAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementInsertClipboardItem);
			
			JMenuItem elementCopyItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_CopyAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementCopyItem);
	
			JMenuItem elementCutItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_CutAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementCutItem);
	
			this.elementPopupMenu.addSeparator();
			
			JMenuItem elementMoveUpItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_MoveElementUpAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementMoveUpItem);
	
			JMenuItem elementMoveDownItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_MoveElementDownAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementMoveDownItem);
	
			this.elementPopupMenu.addSeparator();
			
			JMenuItem elementRemoveScenarioItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_RemoveScenarioAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementRemoveScenarioItem);
			
			JMenuItem elementRemoveConditionItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_RemoveConditionAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementRemoveConditionItem);
			
			JMenuItem elementRemoveDecisionItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_RemoveDecisionAction.class.getSimpleName()));
			this.elementPopupMenu.add(elementRemoveDecisionItem);
			
			// This menu is created even when rule blocks are disabled, in which case it has no
			// items.
			this.multiselectPopupMenu = new JPopupMenu();
	        
			// create rule block
			if(this.editor.isRuleBlocksEnabled())
			{
				// The action exists only when rule blocks are enabled. `checkMultiSelectActions`
				// checks the same flag before calling `setEnabled` on it, so the null case is
				// never touched there.
				this.createRuleBlockAction = 
					new CreateRuleBlockAction(
							this.editor.ph.getProperty("CRS_Editor.MenuItem.CRS_CreateRuleBlockAction.Label",null),
							(Icon)this.editor.ph.getPropertyDef("CRS_Editor.MenuItem.CRS_CreateRuleBlockAction.Icon",11,null,null)
							);
				JMenuItem createRuleBlockItem = 
						new JMenuItem(this.createRuleBlockAction);
				this.multiselectPopupMenu.add(createRuleBlockItem);
			}
			
			// Unlike the element menu, this one has no add-scenario, add-condition or add-decision
			// entries. Its first entry is an unbind action and its last is a remove-reference
			// action.
			this.ruleBlockRefPopupMenu = new JPopupMenu();
			
			JMenuItem unbindItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_UnbindRuleBlockReferenceAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(unbindItem);
	
			this.ruleBlockRefPopupMenu.addSeparator();
	        
			JMenuItem refInsertScenarioItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_InsertScenarioAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refInsertScenarioItem);
			
			JMenuItem refInsertConditionItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_InsertConditionAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refInsertConditionItem);
			
			this.ruleBlockRefPopupMenu.addSeparator();
	       
			JMenuItem refAddClipboardItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_AddClipboardAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refAddClipboardItem);
	
			JMenuItem refInsertClipboardItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_InsertClipboardAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refInsertClipboardItem);
			
			JMenuItem refCopyItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_CopyAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refCopyItem);
	
			JMenuItem refCutItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_CutAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refCutItem);
			
			this.ruleBlockRefPopupMenu.addSeparator();
	
			JMenuItem refMoveUpItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_MoveElementUpAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refMoveUpItem);
	
			JMenuItem refMoveDownItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_MoveElementDownAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refMoveDownItem);
			
			this.ruleBlockRefPopupMenu.addSeparator();
	
			JMenuItem refRemoveItem = 
				new JMenuItem((Action)this.editor.getGraphActions().get(CRS_RemoveRuleBlockReferenceAction.class.getSimpleName()));
			this.ruleBlockRefPopupMenu.add(refRemoveItem);
		}
		else
		{
			// A preview panel reads its zoom from its own key, so its zoom level is independent of
			// the editing panel's.
			this.currentZoomfactor = (Double)this.editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Preview.Zoomfactor",2,null);
		}
			
	}

	public abstract void setRulesStructure(CRS_GraphElement rules);
	
	public abstract void refreshSelectedRulesElement();
	
	public abstract void refreshRulesUI();
	
	public abstract void initialize();
	
	public abstract void clearRules();
	
	public abstract CRS_GraphX getGraph();
	
	public abstract CRS_GraphElement getRootElement();
	
	public abstract CRS_GraphElement getSelectedElement();
	
	public abstract void setSelectedElement(CRS_GraphElement selectedElement, CRS_RuleBlockReference refToSelect);
	
	public abstract void scrollCellToVisible(CRS_GraphElement element, CRS_RuleBlockReference ref, boolean requestFocus);
	
	public abstract void scrollRectangleToVisible(Rectangle rect);
	
	/**
	 * `setCurrentZoomfactor` calls this after storing the new value, so implementations can read
	 * `currentZoomfactor` directly.
	 */
	public abstract void updateZoomfactor();
	
	//logic
	protected void handleElementSelection(CRS_GraphElement selectedElement, CRS_RuleBlockReference currentRuleBlockRef)
	{
		logger.debug("CRS_RulesPanel.handleElementSelection() - entering method with selectedElement: " + (selectedElement != null ? selectedElement.toTechnicalString() : "null"));
		
		// The map is keyed by `Boolean` `true` and `false`, with the enabled and disabled actions
		// as values. Both keys must be present, or the loops below throw. The clipboard element
		// and its reference are passed so that paste actions reflect the current clipboard.
		Map actionStatusMap = this.editor.checkActionsForElement(selectedElement, currentRuleBlockRef, this.editor.workspace.getClipboard(), this.editor.workspace.getClipboardRuleBlockReference());
		List<CRS_GraphAction> activeActions = (List<CRS_GraphAction>)actionStatusMap.get(true);
		List<CRS_GraphAction> inactiveActions = (List<CRS_GraphAction>)actionStatusMap.get(false);
		
		for(CRS_GraphAction action : activeActions)
		{
			action.setEnabled(true);
		}
		for(CRS_GraphAction action : inactiveActions)
		{
			action.setEnabled(false);
		}
		
		// update element card
		if(selectedElement != null)
		{
			// A rule is shown on the default card with the element. A condition or decision gets
			// its own card together with the rule block reference, and a result gets the target
			// card without one. Any other element type falls back to an empty default card.
			if(selectedElement instanceof CRS_Rule)
			{
				this.editor.displayCard("default", selectedElement, null);
			}			
			else if(selectedElement instanceof CRS_Condition)
			{
				this.editor.displayCard("condition", selectedElement, currentRuleBlockRef);
			}
			else if(selectedElement instanceof CRS_Decision)
			{
				this.editor.displayCard("decision", selectedElement, currentRuleBlockRef);
			}
			else if(selectedElement instanceof CRS_Result)
			{
				this.editor.displayCard("target", selectedElement, null);
			}
			else
			{
				this.editor.displayCard("default", null, null);
			}
		}
		else
		{
			// With nothing selected, `selectedElement` is null here, so this shows the default
			// card with no element.
			this.editor.displayCard("default", selectedElement, null);
		}
	}
	
	// rule blocks
	public List<CRS_IGraphCell> getLeadingCellFromCells(List<CRS_IGraphCell> cells)
	{
		List<CRS_IGraphCell> leadingCells = new ArrayList<CRS_IGraphCell>();
		int leadingXPos = -1;
		for(CRS_IGraphCell cell : cells)
		{
			if(leadingCells.size() == 0)	// add first cell always...
			{
				leadingCells.add(cell);
				leadingXPos = cell.getXPos();
			}
			else	
			{
				if(cell.getXPos() == leadingXPos)	// second+ cell(s) may have same x pos as first one...
				{	
					leadingCells.add(cell);
				}
				else if(cell.getXPos() < leadingXPos)	// or smaller as first one. then this is the leading one.
				{
					leadingCells.clear();
					leadingCells.add(cell);
					leadingXPos = cell.getXPos();
				}
			}
		}
		
		return leadingCells;
	}
	
	/**
	 * Enables `createRuleBlockAction` only if three checks pass. The leftmost selected cells must
	 * sit at consecutive child positions and share a grandparent. The selection must also contain
	 * exactly those cells plus each one's direct visible condition and decision children.
	 */
	protected void checkMultiSelectActions(List<CRS_IGraphCell> elements)
	{
		logger.debug("CRS_RulesPanel.checkMultiSelectActions() - entering method with elements: " + elements);
		
		if(this.editor.isRuleBlocksEnabled())
		{
			List<CRS_IGraphCell> startingCells = getLeadingCellFromCells(elements);		// get first cell(s) of all selected elements (as sequences)

			if(!areSequential(startingCells))
			{
				logger.debug("CRS_RulesPanel.checkMultiSelectActions() - disabled createRuleBlockAction: branches are not sequential");
				this.createRuleBlockAction.setEnabled(false);
			}
			else
			{
				if(haveSameParent(startingCells))	// check *all* rule elements -> if subtree is completely (!) part of the selection, then add-enable the action!!!
				{
					boolean valid = true;
					// `counter` counts non-null leading cells plus each counted child. Comparing
					// it with `elements.size()` below rejects any selection holding extra cells.
					// For example, two leading conditions with one condition child each give 4; if
					// a grandchild is also selected, the size is 5 and the action stays disabled.
					int counter = 0;
					for(CRS_IGraphCell leadingCell : startingCells)
					{
						// Null leading cells are skipped and not counted.
						if(leadingCell != null)
						{
							logger.debug("CRS_RulesPanel.checkMultiSelectActions() - found first cell in sequence:" + leadingCell);
							
							++counter;
							
							List children = leadingCell.getCRSGraphElement().getVisibleChildren();
							
							// A leading cell that is itself a rule block reference marks the
							// selection invalid. The loop continues over the remaining cells, but
							// `valid` stays false.
							if(!(leadingCell.getCRSGraphElement() instanceof CRS_RuleBlockReference))
							{
								
								for(CRS_GraphElement element : (List<CRS_GraphElement>)children)
								{
									if((element instanceof CRS_Condition) || (element instanceof CRS_Decision))
									{
										// A condition or decision child whose root is a rule block
										// rejects the selection, so rule block content cannot be
										// wrapped again.
										if(!(element.getRootElement() instanceof CRS_RuleBlock))
										{
											++counter;
											
											boolean found = false;
											for(CRS_IGraphCell cell : elements)
											{
												if(element == cell.getCRSGraphElement())
												{
													found = true;
													break;
												}
											}
											if(!found)
											{
												logger.debug("CRS_RulesPanel.checkMultiSelectActions() - invalid because selection does not contain child element " + element);
												valid = false;
												break;
											}
										}
										else
										{
											logger.debug("CRS_RulesPanel.checkMultiSelectActions() - invalid because selection contains rule block reference...");
											valid = false;
											break;
										}
									}
									else if(element instanceof CRS_RuleBlockReference)
									{
										logger.debug("CRS_RulesPanel.checkMultiSelectActions() - invalid because selection contains rule block reference...");
										valid = false;
										break;
									}							
								}
								
								// Leaves the outer loop once a child has failed, so `counter` no
								// longer matches and the action is disabled.
								if(!valid)
								{
									break;
								}
							}
							else
							{
								logger.debug("CRS_RulesPanel.checkMultiSelectActions() - invalid because creating a rule block inside a rule block is not allowed...");
								valid = false;
							}
						}
					}
					// Both conditions must hold: every counted child was found in the selection,
					// and the selection has no cells beyond those counted.
					if(valid && elements.size() == counter)
					{
						this.createRuleBlockAction.setEnabled(true);
					}
					else
					{
						logger.debug("CRS_RulesPanel.checkMultiSelectActions() - disabled createRuleBlockAction: valid=" + valid + ", cells.size=" + elements.size() + ", counter=" + counter);
						this.createRuleBlockAction.setEnabled(false);
					}
				}
				else
				{
					logger.debug("CRS_RulesPanel.checkMultiSelectActions() - disabled createRuleBlockAction: branches do not have same parent");
					this.createRuleBlockAction.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Collects each cell's position within its parent, stepping over a `CRS_Link` parent to the
	 * element above it. It returns false at once for a result element or a parentless element.
	 * After sorting, the positions must increase by exactly one: 3, 1, 2 sorts to 1, 2, 3 and
	 * passes, while 1, 3 fails. An empty or single-cell list passes.
	 */
	protected boolean areSequential(List<CRS_IGraphCell> leadingCells)
	{
		boolean result = true;
		
		int[] positions = new int[leadingCells.size()];
		
		for(int i = 0; i < positions.length; ++i)
		{
			CRS_GraphElement element = leadingCells.get(i).getCRSGraphElement();
			
			if(!(element instanceof CRS_Result))
			{
				CRS_GraphElement parent = element.getParent();
				if(parent == null)
				{
					return false;
				}
				if(parent instanceof CRS_Link)
				{
					parent = parent.getParent();
				}
				positions[i] = parent.getChildPosition(element);					
			}
			else
			{
				return false;
			}
		}
		
		// Sorting makes the check independent of selection order, which `getLeadingCellFromCells`
		// does not control.
		Arrays.sort(positions);
		for(int i = 0; i < positions.length-1; ++i)
		{
			if(positions[i]+1 != positions[i+1])
			{
				return false;
			}
		}
		
		return result;
	}
	
	/**
	 * Compares the grandparent of every cell with that of the first cell, by reference, and
	 * returns false on the first mismatch. A cell without a parent counts as having a null
	 * grandparent. If the first cell has no parent, the others are not checked and the result is
	 * true. The method reads `cells.get(0)`, so the list must not be empty.
	 */
	protected boolean haveSameParent(List<CRS_IGraphCell> cells)
	{
		boolean result = true;

		CRS_GraphElement firstRuleElement = cells.get(0).getCRSGraphElement();
		CRS_GraphElement parent = null;
		if(firstRuleElement.getParent() != null)
		{
			// Here the parent is always stepped over, whereas `areSequential` steps over it only
			// when it is a `CRS_Link`.
			parent = firstRuleElement.getParent().getParent();	// PARAMS (Link -> Condition)
			for(int i = 1; i < cells.size(); ++i)
			{
				CRS_GraphElement link = cells.get(i).getCRSGraphElement().getParent();
				CRS_GraphElement q = link != null ? link.getParent() : null;	// PARAMS (Link -> Condition)
				if(parent != q)
				{
					return false;
				}
			}
		}

		return result;
	}

	//========================================================================================== KeyListener-interface methods
	public void keyTyped(KeyEvent e) {}

	/**
	 * The `contains` check keeps each key code at most once, even when auto-repeat delivers
	 * repeated `keyPressed` events for a held key.
	 */
	public void keyPressed(KeyEvent e) 
	{
		if(!pressedKeys.contains(e.getKeyCode()))
		{
			pressedKeys.add(e.getKeyCode());
		}	
	}

	public void keyReleased(KeyEvent e) 
	{
		// The cast to `Integer` selects `List.remove(Object)` rather than `remove(int)`. Without
		// it, the key code would be treated as an index. Removing a code that is not in the list
		// does nothing.
		pressedKeys.remove((Integer)e.getKeyCode());
	}
	
	//========================================================================================== CRS_IRulesPanel-interface methods
	public boolean isKeyPressed(int keyCode) 
	{
		return this.pressedKeys.contains(keyCode);
	}

	public List<Integer> getCurrentKeyPressedList() 
	{
		// Returns the same list instance that the key callbacks modify, so callers see later key
		// changes through it.
		return this.pressedKeys;
	}
	
	/**
	 * Only queries the editor's action check and changes no action's enabled state. A condition
	 * counts as removable when the remove-scenario action would be enabled for it; any other
	 * element counts as removable when the cut action would be. Null clipboard arguments keep
	 * clipboard contents from affecting the answer.
	 */
	public boolean isElementRemovable(CRS_GraphElement element, CRS_RuleBlockReference ref)
	{
		boolean removable = false;	
		if(element instanceof CRS_Condition)
		{
			CRS_RemoveScenarioAction removeScenarioAction = (CRS_RemoveScenarioAction)this.editor.getGraphActions().get(CRS_RemoveScenarioAction.class.getSimpleName());
			Map actionStatusMap = this.editor.checkActionsForElement(element, ref, null, null);
			if(((List<CRS_GraphAction>)actionStatusMap.get(true)).contains(removeScenarioAction))
			{
				removable = true; 
			}
		}
		else
		{
			CRS_CutAction cutAction = (CRS_CutAction)this.editor.getGraphActions().get(CRS_CutAction.class.getSimpleName());
			Map actionStatusMap = this.editor.checkActionsForElement(element, ref, null, null);
			if(((List<CRS_GraphAction>)actionStatusMap.get(true)).contains(cutAction))
			{
				removable = true; 
			}
		}
		
		return removable;
	}
	
	/**
	 * Same approach as `isElementRemovable`, but it always tests the remove-condition action,
	 * whatever the element type.
	 */
	public boolean isConditionRemovable(CRS_GraphElement element, CRS_RuleBlockReference ref)
	{
		boolean removable = false;	

		CRS_RemoveConditionAction removeConditionAction = 
			(CRS_RemoveConditionAction)this.editor.getGraphActions().get(CRS_RemoveConditionAction.class.getSimpleName());
		Map actionStatusMap = this.editor.checkActionsForElement(element, ref, null, null);
		if(((List<CRS_GraphAction>)actionStatusMap.get(true)).contains(removeConditionAction))
		{
			removable = true; 
		}
		
		return removable;
	}

	public double getCurrentZoomfactor() 
	{
		return this.currentZoomfactor;
	}
	public void setCurrentZoomfactor(double currentZoomfactor) 
	{
		// The exact comparison skips the redraw and the event when the value is unchanged.
		if(this.currentZoomfactor != currentZoomfactor)
		{
			this.currentZoomfactor = currentZoomfactor;

			// The subclass applies the new zoom before the change event is fired.
			this.updateZoomfactor();

			if(!this.isPreviewPanel)
			{
				// Only editing panels fire the zoom-changed event; preview zoom changes are logged
				// but not broadcast.
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_ZOOMFACTOR_CHANGED.intValue(), true, true);
            	logger.debug("CRS_RulesPanel.setCurrentZoomfactor() - set current zoomfactor to " + this.currentZoomfactor);			
			}
			else
			{
				logger.debug("CRS_RulesPanel.setCurrentZoomfactor() - set current PREVIEW zoomfactor to " + this.currentZoomfactor);
			}
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------
	protected class CreateRuleBlockAction 
	extends AbstractAction 
	{
		/**
		 * Built only by the constructor, and only when rule blocks are enabled. Its enabled state
		 * is set by `checkMultiSelectActions`.
		 */
		public CreateRuleBlockAction(String title, Icon icon)
		{
	        super(title,icon);
		}
				
		/**
		 * Opens a `CRS_RuleBlockDialog` owned by the editor's main window, passing null as its
		 * second argument. The current selection is not handed to the dialog here.
		 */
		public void actionPerformed(ActionEvent e)
		{
			CRS_RuleBlockDialog dialog = 
				new CRS_RuleBlockDialog(CRS_RulesPanel.this.editor.getMainWindow(), null);
			dialog.open();
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------
}
