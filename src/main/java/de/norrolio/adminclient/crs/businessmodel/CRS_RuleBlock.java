/*
 * Models a named, reusable block of rule graph elements that starts expanded. Besides flat clone
 * and copy it offers deepClone, which clones the whole subtree once and caches the result until
 * killClone is called, so repeated deep clones return the same tree.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.util.Iterator;

public class CRS_RuleBlock extends CRS_GraphElement {

	private String name = null;
	private String comment = null;

	/**
	 * Cached result of deepClone; null means the next call builds a new tree.
	 */
	private CRS_GraphElement clone = null;
	
	public CRS_RuleBlock(CRS_ElementIdGenerator idGenerator, boolean isAndPath, String name) {
		super(idGenerator, isAndPath);
		setExpanded(true);
		this.name = name;
	}
	
	public Object clone() {
		return clone(false);
	}
	
	public Object copy() {
		return clone(true);
	}

	/**
	 * Each child is deep-cloned and attached to the new block through setParent, so the cloned
	 * tree mirrors the child structure; later changes to this block are not seen until killClone
	 * clears the cache.
	 */
	public CRS_GraphElement deepClone() {
		if (clone == null) {
			clone = (CRS_GraphElement) clone();
			Iterator it = getChildren().iterator();
			while (it.hasNext()) {
				((CRS_GraphElement) it.next()).deepClone().setParent(clone);
			}
		}
		return clone;
	}
	
	public void killClone() {
		clone = null;
	}

	private Object clone(boolean copy) {
		// The constructor sets expanded to true, but that value is then overwritten with this
		// block's state.
		CRS_RuleBlock cloned = new CRS_RuleBlock(idGenerator, isAndPath(), getName());
		if (! copy) {
			cloned.setId(getId());
		}
		else {
			cloned.setOriginalId(getId());
		}
		cloned.setProcessed(isProcessed());
		cloned.setExpanded(isExpanded());
		cloned.setMoved(isMoved());
		cloned.setTargetOfMove(isTargetOfMove());
		cloned.setSourceOfMove(isSourceOfMove());
		cloned.setComment(getComment());
		return cloned;
	}

    public void update(CRS_Element element) {
    	if (! (element instanceof CRS_RuleBlock)) {
    		return;
    	}
    	CRS_RuleBlock cloned = (CRS_RuleBlock) element;
    	// The name has no setter and is taken over through the field directly.
    	name = cloned.name;
    	setComment(cloned.getComment());
	    setProcessed(cloned.isProcessed());
	    setAndPath(cloned.isAndPath());
	    setExpanded(cloned.isExpanded());
	    setMoved(cloned.isMoved());
	    setTargetOfMove(cloned.isTargetOfMove());
	    setSourceOfMove(cloned.isSourceOfMove());
    }

    public boolean compareWith(CRS_Element element) {
        return false;
    }

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		
		if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty(
			"CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
			.booleanValue()) {
			return super.getDiagnosticLabelInfo();
		}

		return getName();
	}
	
	public String toTechnicalString() {
		StringBuffer sb = new StringBuffer("CRS_RuleBlock[ ");
		sb.append(super.toTechnicalString());
		sb.append("name=" + name);
		sb.append(", comment=" + comment);
		sb.append("]");
		return sb.toString();
	}

}
