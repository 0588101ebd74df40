/*
 * Puts a copy of the selected graph element, together with its rule-block reference, into the
 * workspace clipboard without changing the rules graph. undo clears the clipboard, and redo puts
 * back the same cached copy.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_GraphX;
import de.norrolio.adminclient.crs.gui.CRS_GraphXCell;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

public class CRS_CopyAction extends CRS_UndoableGraphAction
{
  public CRS_CopyAction()
  {

  }

  /**
   * Copies the selected element and all its children to the clipboard of the workspace.
   *
   */

  @Override
  public boolean doAction()
  {
    try
    {
      CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
      CRS_GraphX graphX = crsEditor.getRulesPane().getGraph();
      // The element and the reference both come from the graph's selection cell. If nothing is
      // selected or the cell is not a CRS_GraphXCell, the exception is caught and logged.
      this.cachedElement = copyElementTree(((CRS_GraphXCell)graphX.getSelectionCell()).getCRSGraphElement());
      this.cachedRuleBlockReference =  ((CRS_GraphXCell)graphX.getSelectionCell()).getRuleBlockReference();
      crsEditor.workspace.setClipboard(this.cachedElement, this.cachedRuleBlockReference);
      crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, this.cachedRuleBlockReference);
    }
    catch (Exception e)
    {
      Globals.getTraceLog().println(1, "CRS_CopyAction.doAction() - an ERROR occured: ", e);
    }
    // Returns false whether or not the copy succeeded.
    return false;
  }

  /**
   * Undoes the previously executed action by clearing the clipboard.
   *
   */

  @Override
  public void undo()
  {
    Globals.getTraceLog().println(4, "CRS_CopyAction.undo() - " + this.toString());
    CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
    // Clears both the element and the reference, dropping whatever the clipboard held, not only
    // this copy.
    crsEditor.workspace.setClipboard(null, null);
    crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, this.cachedRuleBlockReference);
  }

  /**
   * Redoes the previously executed action by putting the copied element back into the clipboard.
   *
   */

  @Override
  public void redo()
  {
    Globals.getTraceLog().println(4, "CRS_CopyAction.redo() - " + this.toString());
    CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
    // Reuses the copy created by doAction, so redo makes no new copy.
    crsEditor.workspace.setClipboard(this.cachedElement, this.cachedRuleBlockReference);
    crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, this.cachedRuleBlockReference);
  }

  @Override
  protected CRS_UndoableGraphAction copy()
  {
    CRS_CopyAction actionCopy = new CRS_CopyAction();
    return super.copyFields(actionCopy);
  }
}
