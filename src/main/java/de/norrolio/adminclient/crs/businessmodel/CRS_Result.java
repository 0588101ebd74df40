/*
 * Models a result node of the rule graph that points at a queue, either through a queue object or
 * only through a bare queue number, together with a type string, result code, priority and
 * comment. The queue number is the value kept in step with the queue: both constructors, setQueue,
 * clone and update all set it, and compareWith matches on the number rather than on the queue
 * object. clone keeps the element id while copy records it only as original id, and update writes
 * the same fields into an existing node.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

public class CRS_Result extends CRS_GraphElement {

	public static final String TYPE_ABOVE         = "Above";
	public static final String TYPE_BELOW         = "Below";
	public static final String TYPE_ALWAYS        = "Always";
	public static final String TYPE_BELOW_CONTINUE = "BelowContinue";
	public static final String TYPE_WAIT          = "Wait";

	/**
	 * Null until a queue is given; queueNumber then mirrors its number, and -1 means no queue.
	 */
	private CRS_Queue queue = null;
	private int queueNumber = -1;

	private int resultCode = -1;
	private int priority = -1;
	private String comment = "";

	private String type = "";

	
	public CRS_Result(CRS_ElementIdGenerator idGenerator) {
		super(idGenerator, false);
	}

	public CRS_Result(
		CRS_ElementIdGenerator idGenerator, 
		CRS_Queue queue, 
		String type, 
		int resultCode, 
		int priority, 
		String comment) {
		
		super(idGenerator, false);
		this.queue = queue;
		if (this.queue != null) {
			this.queueNumber = this.queue.getNumber();
		}
		this.type = type;
		this.resultCode = resultCode;
		this.priority = priority;
		this.comment = comment;
		// A null comment becomes the empty string, which compareWith relies on when it calls
		// equals on the comment.
		if (this.comment == null) {
			this.comment = "";
		}
	}
	

	public CRS_Result(
		CRS_ElementIdGenerator idGenerator, 
		int queueNumber, 
		String type, 
		int resultCode, 
		int priority, 
		String comment) {
		
		// Delegates with a null queue, so queueNumber is first left at -1 and then overwritten
		// here; the result carries a number while getQueue returns null.
		this(idGenerator, null, type, resultCode, priority, comment);
		this.queueNumber = queueNumber;
	}
	

	public int getQueueNumber() {
		return queueNumber;
	}

	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public CRS_Queue getQueue() {
		return queue;
	}
	
	public void setQueue(CRS_Queue queue) {
		this.queue = queue;
		// Resetting the number to -1 on null keeps number and queue from disagreeing after this
		// call.
		if (queue != null) {
			this.queueNumber = this.queue.getNumber();
		}
		else {
			this.queueNumber = -1;
		}
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String toString() {
		// Reads the diagnostics display flag from the workspace property holder; when it is set,
		// only the diagnostic label is shown.
		if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph.getProperty(
			"CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
		    .booleanValue()) {
			return super.getDiagnosticLabelInfo();
		}
		StringBuffer sb = new StringBuffer();
		// Unprocessed results get asterisks around the label, e.g. "*Default target*" followed by
		// the diagnostic info.
		if (isProcessed()) {
			sb.append("Default target");
		}
		else {
			sb.append("*Default target*");
		}
		sb.append(getDiagnosticLabelInfo());
		return sb.toString();
	}
	
	public Object copy() {
		return clone(true);
	}
	
	public Object clone() {
		return clone(false);
	}

	private Object clone(boolean copy) {
		CRS_Result cloned = new CRS_Result(idGenerator);
		// A clone takes over the id; a copy records the source id as original id instead.
		if (! copy) {
			cloned.setId(getId());
		}
		else {
			cloned.setOriginalId(getId());
		}
		cloned.setAndPath(isAndPath());
		cloned.setExpanded(isExpanded());
		cloned.setProcessed(isProcessed());
		cloned.setComment(getComment());
		cloned.setPriority(getPriority());
		// Goes through setQueue so queueNumber follows the queue; the number is then copied as well
		// so a result built from a bare queue number without a queue keeps it.
		cloned.setQueue(getQueue());
		// Assigned after setQueue, so a number without a queue object survives the clone.
		cloned.queueNumber = queueNumber;
		cloned.setResultCode(getResultCode());
		cloned.setType(getType());
		cloned.setMoved(isMoved());
		cloned.setTargetOfMove(isTargetOfMove());
		cloned.setSourceOfMove(isSourceOfMove());
		return cloned;
	}
	
	public String toTechnicalString() {
	    StringBuffer sb = new StringBuffer("CRS_Result[ ");
	    sb.append(super.toTechnicalString());
	    sb.append(", label=" + this.toString());
	    sb.append(", isAndPath=" + this.isAndPath());
	    sb.append(", queueNumber=" + this.getQueueNumber());
	    sb.append(", priority=" + this.getPriority());
	    sb.append(", resultCode=" + this.getResultCode());
	    sb.append(", type=" + this.getType());
	    sb.append(", comment=" + this.getComment());
	    sb.append(" ]");
	    return sb.toString();
	}

    public void update(CRS_Element element) {
    	if (! (element instanceof CRS_Result)) {
    		return;
    	}
    	CRS_Result result = (CRS_Result) element;
    	setAndPath(result.isAndPath());
    	setExpanded(result.isExpanded());
    	setComment(result.getComment());
    	setPriority(result.getPriority());
    	setProcessed(result.isProcessed());
    	setQueue(result.getQueue());
    	// As in clone, the number is assigned after setQueue so a number without a queue object is
    	// kept.
    	queueNumber = result.getQueueNumber();
    	setResultCode(result.getResultCode());
    	setType(result.getType());
    	setMoved(result.isMoved());
    	setTargetOfMove(result.isTargetOfMove());
    	setSourceOfMove(result.isSourceOfMove());
    }

    public boolean compareWith(CRS_Element element) {
        boolean result = false;
    	if (! (element instanceof CRS_Result)) {
    		return result;
    	}
    	CRS_Result cloned = (CRS_Result) element;
    	// Type and comment are compared with equals, so both must be non-null on this instance.
    	result = (this.isAndPath() == cloned.isAndPath()) &&
    			(this.isExpanded()  == cloned.isExpanded()) &&
                (this.isProcessed() == cloned.isProcessed()) &&
    	        (this.getComment().equals(cloned.getComment())) &&
				(this.getPriority() == cloned.getPriority()) &&
				(this.getQueueNumber() == cloned.getQueueNumber()) &&
				(this.getResultCode() == cloned.getResultCode()) &&
				(this.getType().equals(cloned.getType()));
        return result;
    }
	
}
