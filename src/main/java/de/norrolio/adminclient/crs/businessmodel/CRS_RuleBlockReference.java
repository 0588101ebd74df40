/*
 * Models a node that refers to a rule block by name and shows that block's children as its own
 * while expanded. setRuleBlock attaches either the given block or a deep copy, then looks up the
 * block of the same name in the editor's current rules data as the original and records its id
 * against this reference's id. isProcessed and the label depend on the attached block's children,
 * and clone deep-clones the block while copy shares it.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRS_RuleBlockReference extends CRS_GraphElement {

	private String name = null;
	
	private CRS_RuleBlock ruleBlock = null;
	private CRS_RuleBlock originalRuleBlock = null;
	private Map<Long, Long> elementsToBeAdded = null; // ID Original-Baustein -> ID Referenz

	public CRS_RuleBlockReference(CRS_ElementIdGenerator idGenerator, String name, boolean isAndPath) {
		super(idGenerator, isAndPath);
		this.name = name;
		elementsToBeAdded = new HashMap<Long, Long>();
	}

	public Object clone() {
		return clone(false);
	}
	
	public Object copy() {
		return clone(true);
	}

	private Object clone(boolean copy) {
		CRS_RuleBlock clonedRuleBlock = null;		
		CRS_RuleBlockReference cloned = new CRS_RuleBlockReference(idGenerator, getName(), isAndPath());
		if (! copy) {
			cloned.setId(getId());
			if (ruleBlock != null) {
				// Uses the block's cached deep clone, so clones of references to the same block
				// share one cloned tree until killClone runs.
				clonedRuleBlock = (CRS_RuleBlock) ruleBlock.deepClone();
			}
		}
		else {
			cloned.setOriginalId(getId());
			// A copy shares the same block instance with this reference.
			clonedRuleBlock = ruleBlock; 
		}
		cloned.originalRuleBlock = originalRuleBlock;
		cloned.setRuleBlock(clonedRuleBlock);
		cloned.setProcessed(isProcessed());
		cloned.setExpanded(isExpanded());
		cloned.setMoved(isMoved());
		cloned.setTargetOfMove(isTargetOfMove());
		cloned.setSourceOfMove(isSourceOfMove());
		return cloned;
	}

    public void update(CRS_Element element) {
    }

    public boolean compareWith(CRS_Element element) {
        return false;
    }

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public List<CRS_GraphElement> getChildren() {
		List<CRS_GraphElement> children = null;
		// When collapsed or without a block, the reference's own children are returned instead.
		if (isExpanded() && ruleBlock != null) {
			children = ruleBlock.getChildren();
		}
		else {
			children = super.getChildren();
		}
		return children;
	}
	
	public boolean isProcessed() {
		// True without a block; otherwise false as soon as one direct child of the block is
		// unprocessed, and deeper levels are not inspected.
		boolean result = true;
		if (ruleBlock != null) {
			Iterator it = ruleBlock.getChildren().iterator();
			while (it.hasNext()) {
				CRS_GraphElement element = (CRS_GraphElement) it.next();
				if (! element.isProcessed()) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public CRS_RuleBlock getRuleBlock() {
		return ruleBlock;
	}

	public void setRuleBlock(CRS_RuleBlock ruleBlock) {
		setRuleBlock(ruleBlock, false);
	}
	
	public void setRuleBlock(CRS_RuleBlock ruleBlock, boolean copy) {
		// Clearing first means the map holds at most one entry, for the current block.
		elementsToBeAdded.clear();
		if (this.ruleBlock != null) {
			// Also clears the old block's deep-clone cache through killClone.
			removeRuleBlock();
		}
		if (ruleBlock != null) {
			CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
			if (copy) {
				this.ruleBlock = (CRS_RuleBlock) ruleBlock.deepCopy();
			}
			else {
				this.ruleBlock = ruleBlock;
			}
			//origBaustein: Baustein mit demselben Namen aus den aktuellen Regeldaten
			
			CRS_RuleBlock origRB = CRS_Helper.getRuleBlockByName(crsEditor.getCurrentRulesData().getRuleBlocks(), this.ruleBlock.getName());
			originalRuleBlock = origRB;
			
			// The original block found by name must exist in the current rules data; its id is
			// mapped to this reference's id.
			elementsToBeAdded.put(originalRuleBlock.getId(), this.getId());
		}
		else {
			this.ruleBlock = null;
			originalRuleBlock = null;
		}
	}
	
	public void removeRuleBlock() {	
		if (ruleBlock != null) {
			ruleBlock.killClone();
			ruleBlock = null;
			originalRuleBlock = null; 
		}
	}
	
	public String toString() {
		if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty(
			"CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
			.booleanValue()) {
			return super.getDiagnosticLabelInfo();
		}

		StringBuffer sb = new StringBuffer();
		if (isProcessed()) {
			sb.append(getName());
		}
		else {
			sb.append("*");
			sb.append(getName());
			sb.append("*");
		}
		return sb.toString();
	}

	public String toTechnicalString() {
		StringBuffer sb = new StringBuffer("CRS_RuleBlockReference[ ");
		sb.append(super.toTechnicalString());
		sb.append("name=" + name);
		sb.append("]");
		return sb.toString();
	}

	public long getOriginalRuleBlockId() {
		// -1 when no block is attached.
		long originalRuleBlockId = -1;
		if(originalRuleBlock != null) {
			originalRuleBlockId = originalRuleBlock.getId();
		}
		return originalRuleBlockId;
	}
	
}
