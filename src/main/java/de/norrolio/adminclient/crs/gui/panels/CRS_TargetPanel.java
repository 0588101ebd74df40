/*
 * Edits one CRS_Result through a queue combo box, a result-code field, a type combo box and a
 * comment area. setData copies a result into these widgets while the working flag is set, so the
 * events this fires do not write anything back. After addListeners, every combo selection and
 * every text edit calls updateResult. updateResult deep-clones the shown result, applies the
 * current widget values and keeps queue usage links up to date on a CRS_UpdateElementAction. It
 * runs that action only when the clone differs from the original. displayTypes is filled while the
 * type combo is built, and setData later looks up the result's type in it.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_QueueSorter;
import de.norrolio.adminclient.crs.gui.actions.CRS_UpdateElementAction;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.NumberTextField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CRS_TargetPanel extends JPanel implements DocumentListener, ActionListener {
	
	private JPanel 				dataPane = null;
	
	private CRS_Editor 			editor = null;
	private ExtendedComboBox 	cbQueues = null;
	private ExtendedComboBox 	cbTypes = null;
	private NumberTextField 	txtResult = null;
	private ExtendedTextArea 	taComment = null;
	
	/**
	 * Holds the four type associations; it is assigned by getDisplayTypes when getCbTypes first
	 * runs, which the constructor triggers through getDataPane.
	 */
	private Vector displayTypes = null;
	
	/**
	 * True while setData fills the widgets; without it each setText or setSelectedItem would fire
	 * a listener and push a partial update for the result being loaded.
	 */
	private boolean working = false;
	
	/**
	 * The result currently shown; updateResult clones it and compares the clone against it.
	 */
	private CRS_Result result = null;

	/**
	 * editor must be assigned before initialize, because building the panel reads labels and sizes
	 * from editor.ph.
	 */
	public CRS_TargetPanel(CRS_Editor editor) {
		super();
		
		this.editor = editor;
		
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
        this.setLayout(new BorderLayout());
        add(getDataPane(), BorderLayout.NORTH);
	}
	
	/**
	 * Listeners are not attached by the constructor; callers attach them here and detach them with
	 * removeListeners. Calling this twice registers the panel twice, so each change would run
	 * updateResult twice.
	 */
	public void addListeners() {
		getCbQueues().addActionListener(this);
		getCbTypes().addActionListener(this);

		getTaComment().getDocument().addDocumentListener(this);
		getTxtResult().getDocument().addDocumentListener(this);
	}
	public void removeListeners() {
		getCbQueues().removeActionListener(this);
		getCbTypes().removeActionListener(this);

		getTaComment().getDocument().removeDocumentListener(this);
		getTxtResult().getDocument().removeDocumentListener(this);
	}

	/**
	 * Fired by both combo boxes; document changes go through valueChanged instead.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if (!working) updateResult();
	}

	
	/**
	 * Lazily builds a four-row grid with a label in column 0 and a control in column 1: queue,
	 * result, type, comment. One constraints object is reused, so fill and weights set for one row
	 * stay in force for later rows unless they are reset.
	 */
	private JPanel getDataPane() {
		if (dataPane == null) {
			GridBagLayout gridBagLayout1 = new GridBagLayout();
			GridBagConstraints gridBagConstraints1;

			dataPane = new JPanel(gridBagLayout1);
			dataPane.setBorder(BorderFactory.createTitledBorder(editor.ph.getProperty("CRS_Editor.Border.Target.Label",null)));
			
			gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			JLabel lab = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Queue.Label",null));
			gridBagLayout1.setConstraints(lab, gridBagConstraints1);
			dataPane.add(lab);
			gridBagConstraints1.gridx = 1;
			gridBagLayout1.setConstraints(getCbQueues(), gridBagConstraints1);
			dataPane.add(getCbQueues());
			
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			// From this row on the labels and controls stretch to the column width, until the type
			// row resets fill to NONE.
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			lab = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Result.Label",null));
			gridBagLayout1.setConstraints(lab, gridBagConstraints1);
			dataPane.add(lab);
			gridBagConstraints1.gridx = 1;
			gridBagLayout1.setConstraints(getTxtResult(), gridBagConstraints1);
			dataPane.add(getTxtResult());
			
			gridBagConstraints1.fill = GridBagConstraints.NONE;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 2;
			lab = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Label",null));
			gridBagLayout1.setConstraints(lab, gridBagConstraints1);
			dataPane.add(lab);
			gridBagConstraints1.gridx = 1;
			gridBagLayout1.setConstraints(getCbTypes(), gridBagConstraints1);
			dataPane.add(getCbTypes());

			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 3;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			lab = new JLabel(editor.ph.getProperty("CRS_DecisionTargetDialog.Comment.Label",null));
			gridBagLayout1.setConstraints(lab, gridBagConstraints1);
			dataPane.add(lab);
			gridBagConstraints1.gridx = 1;
			// Only the comment row gets weights, so its scroll pane takes the extra width and
			// height when the panel grows.
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.weighty = 1.0D;
			JScrollPane scp = new JScrollPane(getTaComment(),
					 			              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					 			              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			gridBagLayout1.setConstraints(scp, gridBagConstraints1);
			dataPane.add(scp);
		}
		return dataPane;
	}
	
	public ExtendedComboBox getCbQueues() {
		if (cbQueues == null) {
			cbQueues = new ExtendedComboBox();
		}
		return cbQueues;
	}
	
	public ExtendedComboBox getCbTypes() {
		if (cbTypes == null) {
			// The type combo is mandatory and starts with the fixed type list; building it also
			// fills displayTypes, which setData needs.
			cbTypes =  new ExtendedComboBox(new DefaultComboBoxModel(getDisplayTypes()));
			cbTypes.setMandatory(true);
		}
		return cbTypes;
	}
	
	public ExtendedTextArea getTaComment() {
		if (taComment == null) {
			// Row and column counts come from properties, and each falls back to 5 when the
			// property is missing.
			taComment = new ExtendedTextArea(((Integer) editor.ph.getProperty("CRS_DecisionTargetDialog.Comment.Rows",5,null)).intValue(),
					                                   ((Integer) editor.ph.getProperty("CRS_DecisionTargetDialog.Comment.Size",5,null)).intValue());
			taComment.setLineWrap(true);
		}
		return taComment;
	}

	public NumberTextField getTxtResult() {
		if (txtResult == null) {
			// The field's digit count comes from a property and defaults to 5.
			txtResult = new NumberTextField((Integer) editor.ph.getProperty("CRS_DecisionTargetDialog.Result.Digits",5,null));
			txtResult.setMandatory(true);
		}
		return txtResult;
	}

	
		
	/**
	 * Takes the queue list stored under the key "ALL" in the current rules data and sorts that
	 * list in place with CRS_QueueSorter. Each queue is then wrapped in an Association whose key
	 * is its Integer number, so setData can match a queue by its number.
	 */
	private Vector getDisplayQueues() {
    	Vector result = new Vector();
    	
    	java.util.List l = (java.util.List) editor.getCurrentRulesData().getQueues().get("ALL");
        Collections.sort(l, new CRS_QueueSorter());
    	for (int i = 0; i < l.size(); i++) {
    		CRS_Queue q = (CRS_Queue) l.get(i);
        	result.add(new Association(new Integer(q.getNumber()),q));
    	}
    	
    	return result;
	}
	/**
	 * Rebuilds displayTypes with four fixed keys, each paired with a display label from
	 * properties. setData matches result types against these keys without regard to case, so
	 * "above" selects "Above".
	 */
	private Vector getDisplayTypes() {
		displayTypes = new Vector();

		Association asaAlways = new Association("Always",editor.ph.getProperty("CRS_DecisionTargetDialog.Type.Always",null));
		displayTypes.add(asaAlways);
		Association asaAbove = new Association("Above",editor.ph.getProperty("CRS_DecisionTargetDialog.Type.AboveThreshold",null));
		displayTypes.add(asaAbove);
		Association asaBelow = new Association("Below",editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowThreshold",null));
		displayTypes.add(asaBelow);
		Association asaBelowCont = new Association("BelowContinue",editor.ph.getProperty("CRS_DecisionTargetDialog.Type.BelowContinue",null));
		displayTypes.add(asaBelowCont);
		
    	return displayTypes;
	}

    /**
     * Rebuilds the queue model from the current rules data on every call, so the list reflects any
     * queues added since the last call. The queue lookup dereferences result.getQueue(), so the
     * result needs a queue here.
     */
    public void setData(CRS_Result result) {
    	this.result = result;
    	working = true;
    	
    	Vector allQueues = getDisplayQueues();
		getCbQueues().setModel(new DefaultComboBoxModel(allQueues));
		getCbQueues().setMandatory(true);
    	
		Association assQ = null;
    	for (int i = 0; i < allQueues.size(); i++) {
    		Association ass = (Association) allQueues.get(i);
    		if (((Integer) ass.key).intValue() == result.getQueue().getNumber()) {
    			assQ = ass;
    			break;
    		}
    	}
    	// If no queue number matched, assQ is still null and the selection is cleared.
    	getCbQueues().setSelectedItem(assQ);
    	assQ = null;
    	
    	// assQ is reused for the type lookup; a type of null or an unknown type matches nothing,
    	// so the type combo ends up with no selection.
    	for (int i = 0; i < displayTypes.size(); i++) {
    		Association ass = (Association) displayTypes.get(i);
    		if  (((String) ass.key).equalsIgnoreCase(result.getType())) {
    			assQ = ass;
    			break;
    		}
    	}
    	getCbTypes().setSelectedItem(assQ);
    	
    	getTaComment().setText(result.getComment());
    	// The int result code is shown as a decimal string, for example 42 becomes "42".
    	getTxtResult().setText(String.valueOf(result.getResultCode()));
    	
    	working = false;
    }
    
    /**
     * Only runs when both the comment and the result field pass spIsValid. The old and new objects
     * are both handed to the action up front, and the clone is then changed in place.
     */
    private void updateResult() {
		if (getTaComment().spIsValid() && getTxtResult().spIsValid()) {
			CRS_Result newResult = (CRS_Result) result.deepClone();
			
			
			CRS_UpdateElementAction ua = new CRS_UpdateElementAction(result,null,newResult,null);
			
			// comment
			newResult.setComment(getTaComment().getText());
			
			// queue
			Association selQueue = (Association) cbQueues.getSelectedItem();
			if (selQueue != null) {
				// The old queue's usage link is removed before setQueue replaces the queue; done
				// later, it would look up the new queue's id.
				if (newResult.getQueue() != null) ua.removeUsedElement(newResult.getQueue().getId(),newResult.getId());
				newResult.setQueue((CRS_Queue) selQueue.value);
				// The new queue's usage link is recorded after the clone holds the new queue.
				ua.addUsedElement(newResult.getQueue().getId(),newResult.getId());
			}
						
			// resultCode / status nr
			newResult.setResultCode(new Long(getTxtResult().getValue()).intValue());
	    	
			// type
			Association selType = (Association) cbTypes.getSelectedItem();
			// The association key, such as "Above", is what gets stored, not the display label.
			if (selType != null) newResult.setType((String) selType.key);
			
			// processed
			newResult.setProcessed(true);
			
			// change comparison
	    	if (!result.compareWith(newResult)) {
				// do NOT call flag processed via action, if element is already processed
				if (!result.isProcessed()) ua.addProcessedElement(result);
				// The action gets a null event and applies the old-to-new update.
				ua.actionPerformed(null);
	    	}			
		}		
	}

    /**
     * Document changes go through the same working guard as combo changes.
     */
    private void valueChanged(DocumentEvent de) {
		if (!working) updateResult();
    }
    
    /**
     * All three document callbacks send the change to valueChanged.
     */
    public void insertUpdate(DocumentEvent documentEvent) {
    	valueChanged(documentEvent);
    }
    public void removeUpdate(DocumentEvent documentEvent) {
    	valueChanged(documentEvent);
    }
    public void changedUpdate(DocumentEvent documentEvent) {
    	valueChanged(documentEvent);
    }
}
