/*
 * Models the root rule node of the graph with its rule id, version, timestamp, user and comment.
 * toString builds the tree label, toTechnicalString a field dump, clone and copy build a new node
 * with the same fields, and update writes another rule's fields into this one.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.sql.Timestamp;

public class CRS_Rule extends CRS_GraphElement {

	/**
	 * Null or empty makes the label fall back to "Rules".
	 */
	private String ruleId = null;
	private String crsVersion = null;
	private Timestamp timestamp = null;
	private String user = null;
	private String comment = null;
	

	public CRS_Rule(CRS_ElementIdGenerator idGenerator) {
		super(idGenerator, false);
	}
	

	public  CRS_Rule(
		CRS_ElementIdGenerator idGenerator, 
		String crsVersion, 
		Timestamp timestamp, 
		String user, 
		String comment,
		String ruleId) {
		
		super(idGenerator, false);
		this.crsVersion = crsVersion;
		this.timestamp = timestamp;
		this.user = user;
		this.comment = comment;
		this.ruleId = ruleId;
	}	
	

	
	public String getComment() {
		return comment;
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}
	
	public String getUser() {
		return user;
	}
	
	public String getCRSVersion() {
		return crsVersion;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String toString() {
		// When the diagnostics display flag in the workspace properties is set, the label is only
		// the diagnostic info.
		if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty(
			"CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
			.booleanValue()) {
			return super.getDiagnosticLabelInfo();
		}

		StringBuffer sb = new StringBuffer();
		// Unprocessed rules are wrapped in asterisks, e.g. ruleId "R1" gives "*R1*" followed by
		// the diagnostic info, and an empty ruleId gives "*Rules*".
		if (! isProcessed()) {
			sb.append("*");
		}
		if (this.ruleId != null && !this.ruleId.equalsIgnoreCase("")) {
			sb.append(this.ruleId);
		}
		else {
			sb.append("Rules");
		}
		if (! isProcessed()) {
			sb.append("*");
		}
		sb.append(getDiagnosticLabelInfo());
		return sb.toString();
	}

	public String getRuleId() {
		return ruleId;
	}
	
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setCRSVersion(String crsVersion) {
		this.crsVersion = crsVersion;
	}
	
    public String toTechnicalString() {
    	StringBuffer sb = new StringBuffer("CRS_Rule[ ");
    	sb.append(super.toTechnicalString());
    	sb.append(", ruleId=" + ruleId);
    	sb.append(", crsVersion=" + crsVersion);
    	sb.append(", user=" + user);
    	sb.append(", timestamp=" + timestamp);
    	sb.append(", comment=" + comment);
    	sb.append("]");
    	return sb.toString();
    }

	public Object clone() {
		return clone(false);
	}
	
	public Object copy() {
		return clone(true);
	}

	/**
	 * With copy false the new node takes this node's id; with copy true it does not, and the
	 * source id is stored as original id. The timestamp field is assigned directly, so both nodes
	 * share the same Timestamp object.
	 */
	public Object clone(boolean copy) {
		CRS_Rule cloned = new CRS_Rule(idGenerator);
		if (! copy) {
			cloned.setId(getId());
		}
		else {
			cloned.setOriginalId(getId());
		}
		cloned.setAndPath(isAndPath());
		cloned.setComment(getComment());
		cloned.setRuleId(getRuleId());
		cloned.setTimestamp(getTimestamp());
		cloned.setUser(getUser());
		cloned.setCRSVersion(getCRSVersion());
	    cloned.setProcessed(isProcessed());
    	cloned.setExpanded(isExpanded());
    	cloned.setMoved(isMoved());
    	cloned.setTargetOfMove(isTargetOfMove());
    	cloned.setSourceOfMove(isSourceOfMove());
		return cloned;
	}

    /**
     * Ignores elements that are not rules; every field is taken over except the id, which stays
     * unchanged.
     */
    public void update(CRS_Element element) {
    	if (! (element instanceof CRS_Rule)) {
    		return;
    	}
    	CRS_Rule rule = (CRS_Rule) element;
    	setAndPath(rule.isAndPath());
    	setComment(rule.getComment());
    	setExpanded(rule.isExpanded());
    	setProcessed(rule.isProcessed());
    	setRuleId(rule.getRuleId());
    	setTimestamp(rule.getTimestamp());
    	setUser(rule.getUser());
    	setCRSVersion(rule.getCRSVersion());
    	setMoved(rule.isMoved());
    	setTargetOfMove(rule.isTargetOfMove());
    	setSourceOfMove(rule.isSourceOfMove());
    	
    }

    public boolean compareWith(CRS_Element element) {
        // Reports no match for any element, including another rule.
        return false;
    }

}
