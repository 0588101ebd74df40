/*
 * A modal dialog for entering a rule block's name and comment. On OK it either creates a new block
 * from the rules pane's current selection or updates the block passed to the constructor. The
 * constructor records whether a block was given, and open() calls the inherited initialize before
 * showing the dialog. Document listeners on both text components mark the dialog dirty and refresh
 * the display. setData raises the working flag, so loading existing values does not count as an
 * edit. updateModel rejects a new block whose name already exists, ignoring case, then dispatches
 * a create or update action.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.gui.actions.CRS_CreateRuleBlockAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_UpdateRuleBlockAction;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 
 * This class represents the dialog for creating or editing a rule block
 *
 */
public class CRS_RuleBlockDialog extends SBAM_Dialog implements DocumentListener, ActionListener
{
	/**
	 * Taken from the main window instance; it supplies the property lookups (ph), the current
	 * rules data and the rules pane used throughout.
	 */
	private CRS_Editor editor = null;
	/** The button pane */
	private JPanel buttonPane = null;
	/** The data pane */
	private JPanel dataPane = null;
	/** The text field containing the rule block's name */
	private ExtendedTextField txtName = null;
	/** The text area containing the rule block's comments */
	private ExtendedTextArea taComment = null;
	private CRS_RuleBlock ruleBlock = null;
	/**
	 * True exactly when the constructor received a null block; updateModel uses it to choose
	 * between the create path with a duplicate-name check and the update path.
	 */
	private boolean isNew = false;
	/**
	 * Set only while setData writes values, so the document events it causes do not mark the
	 * dialog dirty.
	 */
	private boolean working = false;
	
	public CRS_RuleBlockDialog(JFrame owner, CRS_RuleBlock ruleBlock)
	{
		super(owner);
		editor = Admin_MainWindow.getACInstance().getCRSEditor();
		this.ruleBlock = ruleBlock;
		if(this.ruleBlock == null)
			this.isNew = true;
	}
	
	public void open()
	{
		initialize();
		// Reset after initialize so that events fired while the components are built and filled do
		// not leave the dialog marked as changed.
		dirty = false;
		setModal(true);
		setVisible(true);
		setResizable(true);
	}

	public void addListeners()
	{
		super.addListeners();
		// Listening on the underlying documents means inserts, removals and attribute changes all
		// reach valueChanged.
		getTxtName().getDocument().addDocumentListener(this);
		getTaComment().getDocument().addDocumentListener(this);
	}

	public void removeListeners()
	{
		super.removeListeners();
		getTxtName().getDocument().removeDocumentListener(this);
		getTaComment().getDocument().removeDocumentListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only OK and Cancel are passed to the base handling; events from any other source are
		// ignored here.
		if(e.getSource() == getbtnOk() ||
		   e.getSource() == getbtnCancel()) {
			super.actionPerformed(e);
		} 
	}
		
	protected JPanel getMainPane()
	{
		if ( mainPane == null ) {
			mainPane = new JPanel(new BorderLayout());
			
			mainPane.add(getDataPane(), BorderLayout.NORTH);
			mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		}
		
		return mainPane;
	}
	
	private JPanel getDataPane()
	{
		if ( dataPane == null ) {
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gc = new GridBagConstraints();
			
			dataPane = new JPanel(gb);
			dataPane.setBorder(BorderFactory.createTitledBorder(editor.ph.getProperty("CRS_RuleBlockDialog.Border.Label", null)));
			
			gc.insets 	= new Insets(5,5,5,5);
			gc.anchor 	= GridBagConstraints.NORTHWEST;
			gc.fill   	= GridBagConstraints.HORIZONTAL;
			gc.gridx  	= 0;
			gc.gridy  	= 0;
			gc.gridwidth= 1;
			
			JLabel label = new JLabel(editor.ph.getProperty("CRS_RuleBlockDialog.Name.Label", null));
			gb.setConstraints( label, gc );
			dataPane.add( label, gc );
			gc.gridx++;
			gb.setConstraints( getTxtName(), gc );
			dataPane.add( getTxtName(), gc );
			
			gc.gridy++;
			gc.gridx = 0;
			
			label = new JLabel(editor.ph.getProperty("CRS_RuleBlockDialog.Comment.Label", null));
			gb.setConstraints(label, gc);
			dataPane.add(label, gc);
			gc.gridx = 1;
			// The weights are set only for the comment cell, so the scroll pane takes the extra
			// space while the name row keeps weight 0.
			gc.weightx = 1.0;
			gc.weighty = 1.0;
			JScrollPane scrollPane = new JScrollPane(getTaComment(),JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Gives the comment area an initial 250×80 pixel viewport inside the scroll pane.
			scrollPane.setPreferredSize(new Dimension(250,80));
			gb.setConstraints(scrollPane, gc );
			dataPane.add(scrollPane, gc );
			
		}
		
		return dataPane;
	}
	
	/**
	 * Get the pane containing the ok, cancel and help buttons of the dialog
	 * @return the dialog's button pane
	 */
	private JPanel getButtonPane()
	{
		if ( buttonPane == null ) {
			buttonPane = new JPanel(new FlowLayout());
			buttonPane.add(getbtnOk());
			buttonPane.add(getbtnCancel());
			buttonPane.add(getbtnHelp());
		}
		
		return buttonPane;
	}

	private void valueChanged(DocumentEvent e)
	{
		if(!working) {
			dirty = true;
			updateDisplay();
		}
	}

	public void insertUpdate(DocumentEvent e)
	{
		valueChanged(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		valueChanged(e);
	}

	public void changedUpdate(DocumentEvent e)
	{
		valueChanged(e);
	}

	protected void updateVisualComponents()
	{
		// OK is enabled only while both the name field and the comment area report themselves
		// valid.
		boolean isValid = spIsValid();
		
		getbtnOk().setEnabled(isValid);
	}
	
	public boolean spIsValid()
	{
		boolean valid = getTxtName().spIsValid() &&
						getTaComment().spIsValid();

		return valid;
	}

	protected String getDisplayTitle()
	{
		return editor.ph.getProperty("CRS_RuleBlockDialog.Title.Label", null);
	}
	
	protected CompoundStateEdit getEdit()
	{
		return null;
	}
	
	protected void setData()
	{
		working = true;
		if (ruleBlock != null) {
			// An existing block's name is locked and only its comment can change, which is why the
			// duplicate-name check runs only for new blocks.
			getTxtName().setEnabled(false);
			getTxtName().setText(ruleBlock.getName());
			getTaComment().setText(ruleBlock.getComment());
		}
		working = false;
	}
	
	protected boolean updateModel() 
	{
		CRS_RuleBlock newRuleBlock = null;
		
		if(isNew) {
			// If a block "Main" already exists, typing "MAIN" matches it. A message is shown, and
			// the method returns false without building or dispatching anything.
			if(checkIfNameAlreadyExists(getTxtName().getText())){
				MsgBox.showMessageDialog(this,
						MessageFormat.format(editor.ph.getProperty("CRS_RuleBlockDialog.Message.RuleBlock.Exists", null), new String[] {getTxtName().getText()}),
						((SBAM_MainWindow)editor.getMainWindow()).checkProductName("SignPlus"),
						1);
				return false;
			} else {
				// A new block gets an id from the current rules data's element id generator.
				newRuleBlock = new CRS_RuleBlock(editor.getCurrentRulesData().getElementIdGenerator(), true, getTxtName().getText());
			}
		}
		else
			newRuleBlock = (CRS_RuleBlock) ruleBlock.clone();
		
		// Applies to both the newly built block and the clone of the existing one.
		newRuleBlock.setComment(getTaComment().getText());
		
		if(isNew) {
			ArrayList<CRS_Link> links = new ArrayList<CRS_Link>();
			// Uses the leading cells of the current selection, sorted by ascending Y position. For
			// example, cells at y=120 and y=40 give the link of the y=40 cell first, so links are
			// in top-to-bottom order.
			List<CRS_IGraphCell> cells = editor.getRulesPane().getLeadingCellFromCells(editor.getRulesPane().getSelectedCells());
			Collections.sort(cells, (c1, c2) -> c1.getYPos()-c2.getYPos());
			// Each cell's graph element's parent is cast to CRS_Link, so every leading cell must
			// belong to a link.
			cells.forEach(c -> links.add((CRS_Link)c.getCRSGraphElement().getParent()));
				new CRS_CreateRuleBlockAction(newRuleBlock, links).actionPerformed(null);
		} else {
			// The update action receives both the original block and the edited copy.
			new CRS_UpdateRuleBlockAction(ruleBlock, newRuleBlock).actionPerformed(null);
		}
		
		return true;
	}
	
	private boolean checkIfNameAlreadyExists(String name) {
		boolean exists = false;
		// Linear scan over all rule blocks of the current rules data; it stops at the first
		// case-insensitive match.
		for(CRS_RuleBlock ruleBlock : editor.getCurrentRulesData().getRuleBlocks()){ 
			if(ruleBlock.getName().equalsIgnoreCase(name)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	
	private ExtendedTextField getTxtName()
	{
		if(txtName == null) {
			// Both sizes are read from properties with 5 passed as the default, and the result is
			// cast to Integer.
			txtName = new ExtendedTextField(((Integer) editor.ph.getProperty("CRS_RuleBlockDialog.Name.Size", 5, null)).intValue(),
											((Integer) editor.ph.getProperty("CRS_RuleBlockDialog.Name.MinSize", 5, null)).intValue());
			txtName.setAsciiOnly(true);
			txtName.setMandatory(true);
		}
		
		return txtName;
	}
	
	private ExtendedTextArea getTaComment()
	{
		if ( taComment == null ) {
			taComment = new ExtendedTextArea(((Integer)editor.ph.getProperty("CRS_RuleBlockDialog.Comment.Rows", 5, null)).intValue(),
											 ((Integer)editor.ph.getProperty("CRS_RuleBlockDialog.Comment.Size", 5, null)).intValue());
			// Wrapping keeps long comments within the viewport width instead of scrolling
			// horizontally.
			taComment.setLineWrap(true);
		}
		
		return taComment;
	}

	protected String getHelpTopic()
	{
		return editor.ph.getProperty("Help.Topic", "CRS_RuleBlockDialog");
	}

}
