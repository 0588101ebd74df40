/*
 * Contract for a rules graph view. It takes a root CRS_GraphElement, rebuilds or refreshes its
 * display, and gives callers selection, scrolling, zoom, style updates and keyboard state. Most
 * element-level calls name their target as a graph element paired with a CRS_RuleBlockReference,
 * among them selection, cell scrolling, the removability checks and style updates.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_GraphX;
import de.norrolio.adminclient.crs.gui.CRS_IGraphCell;

import java.awt.Rectangle;
import java.util.List;

public interface CRS_IRulesPanel {
	
	public void setRulesStructure(CRS_GraphElement rulesRoot);
	
	public void refreshSelectedRulesElement();
	
	public void refreshRulesUI();
	
	public void initialize();
	
	public void clearRules();

	public CRS_GraphX getGraph();
	
	public CRS_GraphElement getRootElement();
	
	public CRS_GraphElement getSelectedElement();
	
	public CRS_RuleBlockReference getSelectedRuleBlockReference();
	
	public List<CRS_IGraphCell> getSelectedCells(); 
	
	public void setSelectedElement(CRS_GraphElement rblement, CRS_RuleBlockReference resref);
	
	public void scrollCellToVisible(CRS_GraphElement elem, CRS_RuleBlockReference resref, boolean left);
	
	public void scrollRectangleToVisible(Rectangle rect);
	
	boolean isElementRemovable(CRS_GraphElement elem, CRS_RuleBlockReference resref);
	
	boolean isConditionRemovable(CRS_GraphElement elem, CRS_RuleBlockReference resref);
	
	public void updateStyle(CRS_GraphElement elem, CRS_RuleBlockReference resref);
	
	public void updateStyle(CRS_GraphElement elem, CRS_RuleBlockReference resref, boolean updateDetail);
	
	public void setCurrentZoomfactor(double currentZoomfactor);
	
	public double getCurrentZoomfactor();
	
	/**
	 * isVisible and requestFocusInWindow match public java.awt.Component methods, so a Swing
	 * component that implements this interface gets both by inheritance.
	 */
	public boolean isVisible();
    
    public boolean requestFocusInWindow();
    
    public boolean isKeyPressed(int keyCode);
    
    public List<Integer> getCurrentKeyPressedList();
    
    public void cancelDragAndDrop();
    
    public List<CRS_IGraphCell> getLeadingCellFromCells(List<CRS_IGraphCell> cellslist);
}
