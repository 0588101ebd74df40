package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.util.List;

/**
 * Action that moves the given entry-point links into a new rule block and replaces them with one
 * link to a rule-block reference.
 */
public class CRS_CreateRuleBlockAction extends CRS_UndoableGraphAction
{
  private CRS_RuleBlock ruleBlock = null;
  private List<CRS_Link> ruleBlockEntryPoints = null;
  private CRS_Link ruleBlockReferenceLink = null;

  public CRS_CreateRuleBlockAction(CRS_RuleBlock ruleBlock, List<CRS_Link> ruleBlockEntryPoints)
  {
    this.ruleBlock = ruleBlock;
    this.ruleBlockEntryPoints = ruleBlockEntryPoints;
  }

  /**
   * Undoes the previously executed action and puts the rule-block entry points back in place.
   *
   */

  @Override
  public void undo()
  {
    Globals.getTraceLog().println(4, "CRS_CreateRuleBlockAction.undo() - entering method with " + this.toString());
    CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

    // remove the rule-block element from the tree
    crsEditor.getRuleBlocksPanel().removeRuleBlockElement(this.ruleBlock);
    crsEditor.getCurrentRulesData().getRuleBlocks().remove(this.ruleBlock);

    // put back rule-block entry points
    CRS_GraphElement ruleBlockParent = ruleBlockReferenceLink.getParent();
    // The position is taken before the reference link is removed, and the entry points are then
    // reinserted there in their original order.
    int linkPosition = ruleBlockParent.getChildPosition(ruleBlockReferenceLink) - 1;
    ruleBlockParent.removeChild(ruleBlockReferenceLink);

    for (CRS_Link link : this.ruleBlockEntryPoints)
    {
      link.setParent(ruleBlockParent, linkPosition++);
    }

    crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
    // Assumes at least one entry point; an empty list throws here.
    CRS_GraphElement elementToBeSelected = this.ruleBlockEntryPoints.get(0).getChildren().get(0);
    crsEditor.getRulesPane().setSelectedElement(elementToBeSelected, null);

    setDirty(isDirtyAfterUndo);
  }

  /**
   * Redoes the previously executed action and replaces the rule-block entry points by the rule-block reference again.
   *
   */

  @Override
  public void redo()
  {
    Globals.getTraceLog().println(4, "CRS_CreateRuleBlockAction.redo() - entering method with " + this.toString());
    CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

    // add the rule-block element in the tree
    crsEditor.getRuleBlocksPanel().addRuleBlockElement(this.ruleBlock);
    crsEditor.getCurrentRulesData().getRuleBlocks().add(this.ruleBlock);

    // place rule-block reference link instead of rule-block entry points
    CRS_Link firstRuleBlockEntryPoint = this.ruleBlockEntryPoints.get(0);
    // Minus one is applied to the child position before it is passed to setParent, and the same
    // offset is used in doAction and undo.
    int linkPosition = firstRuleBlockEntryPoint.getParent().getChildPosition(firstRuleBlockEntryPoint) - 1;
    // remove the rule block entry points from the parent
    for (CRS_Link link : this.ruleBlockEntryPoints)
    {
      link.getParent().removeChild(link);
    }
    // add rule block reference link in the place of rule block entry points
    this.ruleBlockReferenceLink.setParent(firstRuleBlockEntryPoint.getParent(), linkPosition);

    crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
    CRS_GraphElement elementToBeSelected = this.ruleBlock.getChildren().get(0);
    crsEditor.getRulesPane().setSelectedElement(elementToBeSelected, (CRS_RuleBlockReference) this.cachedElement);

    setDirty(isDirtyAfterRedo);
  }

  /**
   * Executes rule block creation on the model.
   *
   */
  @Override
  protected boolean doAction()
  {
    CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();

    // add the rule-block element in the tree
    crsEditor.getRuleBlocksPanel().addRuleBlockElement(this.ruleBlock);
    crsEditor.getCurrentRulesData().getRuleBlocks().add(this.ruleBlock);

    // place rule-block reference link instead of rule-block entry points
    CRS_Link firstRuleBlockEntryPoint = this.ruleBlockEntryPoints.get(0);
    // The and-path flag of the first entry point is read before it is moved, so the reference link
    // can take over its path.
    boolean isAndPath = firstRuleBlockEntryPoint.getChildren().get(0).isAndPath();
    int linkPosition = firstRuleBlockEntryPoint.getParent().getChildPosition(firstRuleBlockEntryPoint) - 1;
    // put copies of the rule block entry points' children in the rule block and remove the entry points from the parent
    for (CRS_Link link : this.ruleBlockEntryPoints)
    {
      // The rule block gets deep copies, while the original links are kept in ruleBlockEntryPoints
      // so undo can put them back.
      link.getChildren().get(0).deepCopy().setParent(this.ruleBlock);
      link.getParent().removeChild(link);
    }
    
    // the rule block entry point is not anymore on the or-path, but in the and-path 
    this.ruleBlock.getChildren().get(0).setAndPath(true);

    // create and place a new rule block reference link instead of the rule-block entry points
    this.cachedElement = new CRS_RuleBlockReference(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), this.ruleBlock.getName(), isAndPath);
    this.ruleBlockReferenceLink = new CRS_Link(crsEditor.workspace.getCurrentRulesData().getElementIdGenerator(), isAndPath);
    this.ruleBlockReferenceLink.setParent(firstRuleBlockEntryPoint.getParent(), linkPosition);
    ((CRS_RuleBlockReference) this.cachedElement).setRuleBlock(this.ruleBlock);
    this.cachedElement.setParent(this.ruleBlockReferenceLink);

    crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
    CRS_GraphElement elementToBeSelected = this.ruleBlock.getChildren().get(0);
    // Only the new reference is handed to processElementTreeAdd.
    processElementTreeAdd(this.cachedElement);
    crsEditor.getRulesPane().setSelectedElement(elementToBeSelected, (CRS_RuleBlockReference) this.cachedElement);

    return true;
  }

  @Override
  protected CRS_UndoableGraphAction copy()
  {
    CRS_CreateRuleBlockAction actionCopy = new CRS_CreateRuleBlockAction(this.ruleBlock, this.ruleBlockEntryPoints);
    // The reference link is created in doAction, so it is copied across explicitly; without it,
    // undo and redo on the copy would fail.
    actionCopy.ruleBlockReferenceLink = this.ruleBlockReferenceLink;
    actionCopy.ruleBlock = this.ruleBlock;
    actionCopy.ruleBlockEntryPoints = this.ruleBlockEntryPoints;
    copyFields(actionCopy);
    return actionCopy;
  }
}
