/*
 * Shows a rule's id, comment, version, last-changed date and changed-by name as a settings module
 * inside the owning settings dialog. initialize lays out one label-and-field row for each part
 * whose Visible property is true. Each field is built lazily and configured from the owner's
 * property handler. setData loads values with the working flag raised, and the owner attaches
 * listeners through addListeners. After that, any document change reaches valueChanged, which
 * marks the owner dirty and refreshes its display; updateModel returns the comment and rule id for
 * saving.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.gui.CRS_ISettingsModule;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.jext.ExtendedTextArea;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;
import de.norrolio.signplus.client.utils.jext.RestrictedDateTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * A single instance serves as the DocumentListener for all five field documents, so every edit
 * reaches the same valueChanged method.
 */
public class CRS_GeneralPanel extends JPanel implements DocumentListener, CRS_ISettingsModule
{
	private CRS_SettingsDialog		owner			= null;
	
	private ExtendedTextArea	txtAreaComment	= null;
	private ExtendedTextField	txtVersion		= null;
	private ExtendedTextField	txtRuleId		= null;
	
	private RestrictedDateTextField	txtLastChanged	= null;	
	private ExtendedTextField	txtChangedBy	= null;
	
	/**
	 * Stays true while setData writes values into the fields, so the document events those writes
	 * fire are ignored and loading a rule does not mark the dialog dirty.
	 */
	private boolean working = false;

	
	
	
	
	public CRS_GeneralPanel(CRS_SettingsDialog owner)
	{
		super();
		this.owner = owner;
		initialize();
	}
	
	
	private void initialize()
	{
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		setBorder(BorderFactory.createTitledBorder(owner.ph.getProperty("CRS_GeneralPanel.Border.Label", null)));
		
		GridBagConstraints constraints = new GridBagConstraints();
	
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(5,5,5,5);
		
		// Counts only the rows actually added, so hidden parts leave no empty gaps; for example,
		// with RuleId hidden and Comment visible, the comment goes in row 0.
		int currentRow = 0;
		
		// Each optional row places its label at column 0 and its field at column 1 of the current
		// row, and only when the matching Visible property, cast to Boolean, is true.
		if(((Boolean)owner.ph.getProperty("CRS_GeneralPanel.RuleId.Visible", 0, null)).booleanValue())
		{
			constraints.gridx = 0;
			constraints.gridy = currentRow;
			constraints.gridwidth = 1;
			
			JLabel tmp = new JLabel(owner.ph.getProperty("CRS_GeneralPanel.RuleId.Label", null));
			gridbag.setConstraints(tmp, constraints);
			add(tmp);			
			constraints.gridx = 1;
			constraints.gridwidth = 1;
			
			gridbag.setConstraints(getTxtRuleId(), constraints);
			add(getTxtRuleId());
				
			currentRow ++;	
		}
		
		if(((Boolean)owner.ph.getProperty("CRS_GeneralPanel.Comment.Visible", 0, null)).booleanValue())
		{
			constraints.gridx = 0;
			constraints.gridy = currentRow;
			constraints.gridwidth = 1;
			
			JLabel tmp = new JLabel(owner.ph.getProperty("CRS_GeneralPanel.Comment.Label", null));
			gridbag.setConstraints(tmp, constraints);
			add(tmp);			
			constraints.gridx = 1;
			constraints.gridwidth = 1;
			
			// The comment area is wrapped in a scroll pane so longer text scrolls rather than
			// enlarging the panel.
			JScrollPane s = new JScrollPane(getTxtAreaComment(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			gridbag.setConstraints(s, constraints);
			add(s);
			constraints.gridwidth = 1;
				
			currentRow ++;	
		}	
		
		if(((Boolean)owner.ph.getProperty("CRS_GeneralPanel.Version.Visible", 0, null)).booleanValue())
		{
			constraints.gridx = 0;
			constraints.gridy = currentRow;
			constraints.gridwidth = 1;
			
			JLabel tmp = new JLabel(owner.ph.getProperty("CRS_GeneralPanel.Version.Label", null));
			gridbag.setConstraints(tmp, constraints);
			add(tmp);			
			constraints.gridx = 1;
			
			gridbag.setConstraints(getTxtVersion(), constraints);
			add(getTxtVersion());
			
			currentRow ++;	
		}
		
		if(((Boolean)owner.ph.getProperty("CRS_GeneralPanel.LastChanged.Visible", 0, null)).booleanValue())
		{
			constraints.gridx = 0;
			constraints.gridy = currentRow;
			constraints.gridwidth = 1;
			
			JLabel tmp = new JLabel(owner.ph.getProperty("CRS_GeneralPanel.LastChanged.Label", null));
			gridbag.setConstraints(tmp, constraints);
			add(tmp);			
			constraints.gridx = 1;
			
			gridbag.setConstraints(getTxtLastChanged(), constraints);
			add(getTxtLastChanged());
			
			currentRow ++;	
		}
		
		if(((Boolean)owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.Visible", 0, null)).booleanValue())
		{
			constraints.gridx = 0;
			constraints.gridy = currentRow;
			constraints.gridwidth = 1;
			
			JLabel tmp = new JLabel(owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.Label", null));
			gridbag.setConstraints(tmp, constraints);
			add(tmp);			
			constraints.gridx = 1;
			
			gridbag.setConstraints(getTxtChangedBy(), constraints);
			add(getTxtChangedBy());
		}
	
		// The filler gets weightx and weighty of 1.0, so it takes up all spare space; with the
		// NORTHWEST anchor this keeps the rows packed at the top left.
		constraints.gridx = 0;
		constraints.gridy = currentRow;
		
		constraints.gridwidth = 4;

		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		JLabel filler = new JLabel();
		gridbag.setConstraints(filler,constraints);
		add(filler);
}


	/**
	 * Rule id editing is allowed only for a new or imported rule; for an existing rule that was
	 * not imported, the field is disabled whatever the RuleId.Enabled property said when it was
	 * built.
	 */
	public void setData(String ruleId, String comment, String version, Timestamp lastChanged, String changedBy)
	{
		working = true;
		getTxtRuleId().setText(ruleId);
		
		if(!owner.workspace.isCurrentRuleNew() && !owner.isImported())
			getTxtRuleId().setEnabled(false);
		else
			getTxtRuleId().setEnabled(true);
		
		getTxtAreaComment().setText(comment);
		getTxtVersion().setText(version);	
		
		// setDate can throw BadLocationException; the exception is logged to the trace log and the
		// remaining fields are still filled.
		try
		{		
			getTxtLastChanged().setDate(lastChanged);
		}
		catch (BadLocationException e)
		{
			Globals.getTraceLog().printStackTrace(e);	
		}	
				
		getTxtChangedBy().setText(changedBy);
			
		// Cleared again so that later user edits mark the owner dirty.
		working = false;
	}
	
	
	/**
	 * Registers this panel on all five documents, including those of hidden rows; removeListeners
	 * undoes it. Swing documents accept duplicate listeners, so calling this twice without a
	 * removal doubles each notification.
	 */
	public void addListeners()
	{	
		getTxtRuleId().getDocument().addDocumentListener(this);
		getTxtAreaComment().getDocument().addDocumentListener(this);
		getTxtVersion().getDocument().addDocumentListener(this);
		getTxtLastChanged().getDocument().addDocumentListener(this);
		getTxtChangedBy().getDocument().addDocumentListener(this);
	}
	
	public void removeListeners()
	{
		getTxtRuleId().getDocument().removeDocumentListener(this);
		getTxtAreaComment().getDocument().removeDocumentListener(this);
		getTxtVersion().getDocument().removeDocumentListener(this);
		getTxtLastChanged().getDocument().removeDocumentListener(this);
		getTxtChangedBy().getDocument().removeDocumentListener(this);
	}


	/**
	 * Index 0 holds the comment text and index 1 the rule id; version, date and changed-by are not
	 * returned, even though the initial capacity is 3.
	 */
	public ArrayList updateModel()
	{
		ArrayList result = new ArrayList(3);
		result.add(0, getTxtAreaComment().getText());
		result.add(1, (getTxtRuleId().getText()));
		
		return result;
	}

	
	/**
	 * Creates the field once on first call and returns the same instance afterwards. initialize,
	 * setData, the listener methods and spIsValid all share it, so the field exists even when its
	 * row is hidden.
	 */
	private ExtendedTextArea getTxtAreaComment() 
	{
		
		if(txtAreaComment == null)
		{
			// The Comment.Rows and Comment.Size properties are read as Integer and passed to the
			// ExtendedTextArea constructor.
			txtAreaComment = new ExtendedTextArea(((Integer) owner.ph.getProperty("CRS_GeneralPanel.Comment.Rows", 5, 
			    null)).intValue(),((Integer) owner.ph.getProperty("CRS_GeneralPanel.Comment.Size", 5, 
				    null)).intValue());
			
			txtAreaComment.setEnabled(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.Comment.Enabled", 0, 
			    null)).booleanValue());
			txtAreaComment.setVisible(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.Comment.Visible", 0, 
			    null)).booleanValue());
			txtAreaComment.setFullNotification(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.Comment.AutomaticFocusTraversal", 
			    0, null)).booleanValue());
      // Wrapping keeps long comments within the area's width instead of scrolling them
      // horizontally.
      txtAreaComment.setLineWrap(true);
			txtAreaComment.setName("Comment");
		}
		
		return txtAreaComment;
	}

	
	private ExtendedTextField getTxtVersion()
	{
		if(txtVersion == null)
		{
			txtVersion = new ExtendedTextField(((Integer) owner.ph.getProperty("CRS_GeneralPanel.Version.Size", 5, 
			    null)).intValue(),((Integer) owner.ph.getProperty("CRS_GeneralPanel.Version.MinSize", 5, 
				    null)).intValue());
			txtVersion.setMandatory(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.Version.Mandatory", 
			    0, null)).booleanValue());
			txtVersion.setEnabled(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.Version.Enabled", 
			    0, null)).booleanValue());
			txtVersion.setVisible(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.Version.Visible", 
			    0, null)).booleanValue());
			txtVersion.setFullNotification(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.Version.AutomaticFocusTraversal", 
			    0, null)).booleanValue()); 
			txtVersion.setName("Version");
      // Version, rule id and changed-by are limited to ASCII, while the comment area is not.
      txtVersion.setAsciiOnly(true);
		}
	
		return txtVersion;
	}
	

	/**
	 * Public, unlike the other lazy getters, so code outside the panel can reach the rule id field
	 * directly; it follows the same create-once pattern.
	 */
	public ExtendedTextField getTxtRuleId()
	{
		if(txtRuleId == null)
		{
			txtRuleId = new ExtendedTextField(((Integer) owner.ph.getProperty("CRS_GeneralPanel.RuleId.Size", 5, 
			    null)).intValue(),((Integer) owner.ph.getProperty("CRS_GeneralPanel.RuleId.MinSize", 5, 
				    null)).intValue());
			txtRuleId.setMandatory(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.RuleId.Mandatory", 
			    0, null)).booleanValue());
			txtRuleId.setEnabled(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.RuleId.Enabled", 
			    0, null)).booleanValue());
			txtRuleId.setVisible(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.RuleId.Visible", 
			    0, null)).booleanValue());
			txtRuleId.setFullNotification(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.RuleId.AutomaticFocusTraversal", 
			    0, null)).booleanValue()); 
			txtRuleId.setName("RuleId");
      txtRuleId.setAsciiOnly(true);
		}
	
		return txtRuleId;
	}
	
	
	private RestrictedDateTextField getTxtLastChanged()
	{
		if(txtLastChanged == null)
		{
			// The date field uses its no-argument constructor, so no size properties apply; only
			// mandatory, enabled, visible and focus-traversal are configured from properties.
			txtLastChanged = new RestrictedDateTextField();
			txtLastChanged.setMandatory(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.LastChanged.Mandatory", 
			    0, null)).booleanValue());
			txtLastChanged.setEnabled(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.LastChanged.Enabled", 
			    0, null)).booleanValue());
			txtLastChanged.setVisible(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.LastChanged.Visible", 
			    0, null)).booleanValue());
			txtLastChanged.setFullNotification(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.LastChanged.AutomaticFocusTraversal", 
			    0, null)).booleanValue()); 
			txtLastChanged.setName("LastChanged");
		}
		
		return txtLastChanged;
	}
	
	
	private ExtendedTextField getTxtChangedBy()
	{
		if(txtChangedBy == null)
		{
			txtChangedBy = new ExtendedTextField(((Integer) owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.Size", 
			    5, null)).intValue(),((Integer) owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.MinSize", 
			    5, null)).intValue());
			txtChangedBy.setMandatory(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.Mandatory", 
		    0, null)).booleanValue());
			txtChangedBy.setEnabled(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.Enabled", 
			    0, null)).booleanValue());
			txtChangedBy.setVisible(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.Visible", 
			    0, null)).booleanValue());
			txtChangedBy.setFullNotification(((Boolean) owner.ph.getProperty("CRS_GeneralPanel.ChangedBy.AutomaticFocusTraversal", 
			    0, null)).booleanValue()); 
			txtChangedBy.setName("ChangedBy");
      txtChangedBy.setAsciiOnly(true);
		}
		
		return txtChangedBy;
	}
	
	
	/**
	 * Insert, remove and attribute changes on any of the five documents all arrive here. Nothing
	 * happens while setData is running; otherwise the owner is flagged dirty and told to refresh
	 * its display.
	 */
	private void valueChanged(DocumentEvent e)
	{
		if(!working)
		{
			owner.setDirty(true);
			owner.updateDisplay();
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

	/**
	 * Valid only if all five fields report valid, including fields whose row is hidden; the &&
	 * chain stops at the first invalid field.
	 */
	public boolean spIsValid() 
	{	
		return (getTxtAreaComment().spIsValid() && getTxtRuleId().spIsValid() && getTxtVersion().spIsValid() && 
		    getTxtLastChanged().spIsValid() &&	getTxtChangedBy().spIsValid());
	}

	
	/**
	 * Called when this module is selected; there is nothing to refresh, so it does nothing.
	 */
	public void selected() 
	{
	}


	public JPanel getPanel() 
	{	
		return this;
	}
	
	
	/**
	 * The help topic is looked up under Help.Topic, with this panel's name passed as the second
	 * argument.
	 */
	public java.lang.String getHelpTopic()
	{
		return owner.ph.getProperty("Help.Topic", "CRS_GeneralPanel");
	}
}
