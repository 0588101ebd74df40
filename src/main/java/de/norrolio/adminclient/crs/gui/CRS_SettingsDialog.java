/*
 * A modal tabbed dialog for editing the settings of the current rule set: general attributes,
 * queues, risk indicators, constants, reset points and interim result variables. The constructor
 * copies each collection from the current rules data with CRS_Helper, gives the copies to the
 * panel modules, and collects six modules in a list used for listener handling and validation. The
 * static open method can build a subclass named by a property, falling back to this class. On OK,
 * updateModel checks the rule id and requires at least one selected risk indicator. It then passes
 * the original and edited values together to one update-settings action.
 */
package de.norrolio.adminclient.crs.gui;

import de.norrolio.adminclient.crs.businessmodel.CRS_Constant;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResultVariable;
import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_ResetPoint;
import de.norrolio.adminclient.crs.businessmodel.CRS_RiskIndicator;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesData;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.actions.CRS_UpdateSettingsAction;
import de.norrolio.adminclient.crs.gui.panels.CRS_ConstantsPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_GeneralPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_InterimResultVariablesPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_QueuesPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_ResetPointsPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_RiskIndicatorsPanel;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.applicationModel.dialogs.SBAM_Dialog;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.help.SP_IHelpCallback;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.CompoundStateEdit;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CRS_SettingsDialog extends SBAM_Dialog implements ChangeListener, SP_IHelpCallback
{
	/**
	 * Used as the prefix of trace log messages and as the second argument of the title lookup.
	 */
	private static final String CLASS_NAME = "CRS_SettingsDialog";
	/**
	 * Checked by open; while it is true, open creates nothing and returns null.
	 */
	protected static boolean instanceRunning = false;
	
	public 	CRS_Workspace				workspace = null;
	public	PropertyHandler				ph = null;
	
	private CRS_Editor 					editor = null;
	private CRS_RulesData				rulesData = null;
	/**
	 * Working copies edited by the panels. The list under the key "ALL" is also used when cloning
	 * the reset points.
	 */
	private Map<String, List<CRS_Queue>> 			updatedQueues	 = null;
	private List<CRS_RiskIndicator>			updatedCrsVariables = null;
	private List<CRS_Constant>				updatedConstants = null;
	private List<CRS_ResetPoint>			updatedResetPoints = null;
	private List<CRS_InterimResultVariable>	updatedInterimResults = null;
	/**
	 * The rule element of the rules data, cast to CRS_Rule; setData and updateModel read and clone
	 * it.
	 */
	private CRS_Rule					rules = null;

	private JPanel							mainPane  = null;
	/** Tabbed pane contains all configurable rules modules */
	private JTabbedPane 					tabbedPane	= null;

	/* modules */
	/** the rule properties module */
	private CRS_ISettingsModule					generalModule = null;
	/** the queues module */
	private CRS_ISettingsModule					queuesModule  = null;
	/** the risk indicators module */
	private CRS_ISettingsModule					riskIndicatorsModule = null;
	/** the constants module */
	private CRS_ISettingsModule					constantsModule = null;
	/** the reset points module */
	private CRS_ISettingsModule					resetPointsModule = null;
	/** the interim results module */
	private CRS_ISettingsModule					interimResultsModule = null;

	/** the button pane */
	private JPanel							buttonPane = null;
	
	private boolean							isImported = false;
	
	/**
	 * Filled in the order general, queues, risk indicators, constants, reset points, interim
	 * results; addModule can append more.
	 */
	private List<CRS_ISettingsModule>			modules = null;
	
	public CRS_SettingsDialog(CRS_Workspace workspace, CRS_Editor editor, JFrame owner, Boolean isImported)
	{
		super(owner);
		this.editor = editor;
		this.ph = ((SBAM_MainWindow)owner).sbWorkspace.ph;
		this.workspace = workspace;
		this.rulesData = this.editor.getCurrentRulesData();
		// The panels edit these copies. The original collections from rulesData are passed
		// alongside them to the update action in updateModel.
		this.updatedQueues = CRS_Helper.cloneQueues(rulesData.getQueues());
		this.updatedCrsVariables = CRS_Helper.cloneRiskIndicators(rulesData.getRiskIndicators());
		this.updatedConstants = CRS_Helper.cloneConstants(rulesData.getConstants());
		this.updatedInterimResults = CRS_Helper.cloneInterimResults(rulesData.getInterimResultVariables());
		// Reset points are cloned against the copied queue list under "ALL" rather than against
		// the original queues.
		this.updatedResetPoints = CRS_Helper.cloneResetPoints(rulesData.getResetPoints(),this.updatedQueues.get("ALL"));
		
		this.rules = (CRS_Rule) rulesData.getRuleElement();
		
		this.isImported = isImported;
		
		// Calling the getters here creates every module eagerly, so generalModule is non-null when
		// initialize and setData cast it.
		this.modules = new ArrayList<CRS_ISettingsModule>();
		this.modules.add(getGeneralModule());
        this.modules.add(getQueuesModule());
		this.modules.add(getRiskIndicatorsModule());
        this.modules.add(getConstantsModule());
        this.modules.add(getResetPointsModule());
        this.modules.add(getInterimResultsModule());
	}
	
	public static CRS_SettingsDialog open(CRS_Workspace workspace, CRS_Editor editor, JFrame owner, PropertyHandler ph, boolean isImported)
	{
		CRS_SettingsDialog dialog = null;
		
		if(!instanceRunning) {
			// A null or empty class name selects this class directly.
			String className = ph.getProperty("CRS_SettingsDialog.Class", null);
			if(className != null && !className.equalsIgnoreCase("")){
				try {
					Class<?> theClass = Class.forName(className);
					// The named class must have a public constructor taking exactly
					// (CRS_Workspace, CRS_Editor, JFrame, Boolean), which is why isImported is
					// boxed.
					Constructor<?> constructor = theClass.getConstructor(new Class[] {CRS_Workspace.class, CRS_Editor.class, JFrame.class, Boolean.class});
					dialog = (CRS_SettingsDialog) constructor.newInstance(new Object[]{workspace, editor, owner, new Boolean(isImported)});
				} catch(Exception e) {
					Globals.getTraceLog().println(1, "Cannot create instance of " + className + " ! Using default settings dialog class CRS_SettingsDialog instead. ");
					dialog  = new CRS_SettingsDialog(workspace, editor, owner, new Boolean(isImported));
				}
			}
			else
				dialog  = new CRS_SettingsDialog(workspace, editor, owner, new Boolean(isImported));

			// Because the dialog is modal, setVisible blocks until it is closed, so the following
			// line runs only after the user finishes.
			dialog.initialize();
			dialog.setModal(true);
			dialog.setVisible(true);
			instanceRunning = false;
		}
		
		return dialog;
	}

	public void initialize()
	{
		super.initialize();
		
		// place the keyboard focus to the first comp with no text in the general module
		if(((CRS_GeneralPanel)generalModule).getTxtRuleId().isEnabled() && ((CRS_GeneralPanel)generalModule).getTxtRuleId().getText().equalsIgnoreCase(""))
			((CRS_GeneralPanel)generalModule).getTxtRuleId().requestFocusInWindow();
		
		/* register the help callback */
		SP_Help.registerHelpCallback(getRootPane(), this);
		// With the callback on both the root pane and the help button, help requests go to
		// getHelpTopic(Object), which resolves the topic from the selected tab.
		SP_Help.registerHelpCallback(getbtnHelp(), this);
	}
	
	public boolean isImported(){
		return isImported; 
	}
	
	public JPanel getMainPane()
	{
		if ( mainPane == null ) {
			mainPane = new JPanel(new BorderLayout());
			mainPane.add(getTabbedPane(), BorderLayout.NORTH);
			mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		}
		
		return mainPane;
	}
	
	private JTabbedPane getTabbedPane()
	{
		if ( tabbedPane == null ) {
			tabbedPane = new JTabbedPane();
			// The listener is attached before the tabs are added. Adding the first tab selects it
			// and so already triggers stateChanged, which finds the tabbedPane field assigned just
			// above.
			tabbedPane.addChangeListener(this);
			// stateChanged and getHelpTopic(Object) cast the selected tab component to
			// CRS_ISettingsModule, so each getPanel() must return a component that implements it.
			tabbedPane.addTab(ph.getProperty("CRS_SettingsDialog.Tab.General.Title", null), getGeneralModule().getPanel());
			tabbedPane.addTab(ph.getProperty("CRS_SettingsDialog.Tab.Queues.Title", null), getQueuesModule().getPanel());
			tabbedPane.addTab(ph.getProperty("CRS_SettingsDialog.Tab.Data.Title", null),getRiskIndicatorsModule().getPanel());
			tabbedPane.addTab(ph.getProperty("CRS_SettingsDialog.Tab.Constants.Title", null), getConstantsModule().getPanel());
			tabbedPane.addTab(ph.getProperty("CRS_SettingsDialog.Tab.ResetPoints.Title", null), getResetPointsModule().getPanel());
			tabbedPane.addTab(ph.getProperty("CRS_SettingsDialog.Tab.InterimResults.Title", null), getInterimResultsModule().getPanel());
		}
		
		return tabbedPane;
	}
	
	public void refresh(){
		// The next getQueuesModule call builds a new panel from updatedQueues. The modules list
		// and the tab keep the instance they already hold.
		queuesModule = null;
	}
		
	private CRS_ISettingsModule getGeneralModule()
	{
		if ( generalModule == null ) {
			// Create rule properties module  
			generalModule = new CRS_GeneralPanel(this);
		}
		
		return generalModule;
	}
	
	private CRS_ISettingsModule getRiskIndicatorsModule()
	{
		if ( riskIndicatorsModule == null ) {
			// The panel receives the shared working copy, so its edits are what updateModel later
			// hands to the update action.
			riskIndicatorsModule = new CRS_RiskIndicatorsPanel(this, updatedCrsVariables);
		}
		
		return riskIndicatorsModule;
	}

	
	private CRS_ISettingsModule getConstantsModule()
	{
		if ( constantsModule == null ) {
			constantsModule = new CRS_ConstantsPanel(this, updatedConstants);
		}
		
		return constantsModule;
	}

	
	private CRS_ISettingsModule getInterimResultsModule()
	{
		if(interimResultsModule == null ) {
			interimResultsModule = new CRS_InterimResultVariablesPanel(this, updatedInterimResults);
		}
		
		return interimResultsModule;
	}

	
	private CRS_ISettingsModule getResetPointsModule()
	{
		if ( resetPointsModule == null ) {
			resetPointsModule = new CRS_ResetPointsPanel(this, updatedResetPoints);
		}
	
		return resetPointsModule;
	}
	
	
	private CRS_ISettingsModule getQueuesModule()
	{
		if ( queuesModule == null ) {
			queuesModule = new CRS_QueuesPanel(this, updatedQueues);
		}
		
		return queuesModule;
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
	
	protected String getDisplayTitle()
	{
		return ph.getProperty("Title", CLASS_NAME);
	}
	
	protected CompoundStateEdit getEdit()
	{
		return null;
	}
	
	/**
	 * Fills only the general panel from the rule element; the other panels got their data through
	 * their constructors.
	 */
	protected void setData()
	{
		((CRS_GeneralPanel)generalModule).setData(rules.getRuleId(), rules.getComment(), rules.getCRSVersion(), rules.getTimestamp(), rules.getUser());
	}
	
	protected boolean updateModel()
	{
		// Index 0 holds the comment and index 1 the rule id, as their use below shows.
		ArrayList<String> generalAttr = ((CRS_GeneralPanel) generalModule).updateModel();
		String rulesId = generalAttr.get(1);
		// if the current rule is new
		if(workspace.isCurrentRuleNew()) {
			// check if the current rules id is not empty
			if(rulesId.equalsIgnoreCase("")) {
				// The empty-id check applies only to a rule that is new in the workspace.
				JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(),
											  MessageFormat.format(editor.ph.getProperty("CRS_SettingsDialog.Message.RuleId.Empty", null), new String[] {(String) rulesId}),
											  ((SBAM_MainWindow)owner).checkProductName("SignPlus"),
											  JOptionPane.INFORMATION_MESSAGE);
				return false;  
			}
			// check if the rules id does already exist in the database
			else {
				try {
					// The existence check runs only for a rule loaded from the database. If it
					// throws SP_Exception, the error is logged and validation continues.
					if(workspace.isCurrentRuleLoadedFromDB() && workspace.doesRuleIdExist(rulesId)) {
						JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(),
									  MessageFormat.format(editor.ph.getProperty("CRS_SettingsDialog.Message.RuleId.Exists", null), new String[] {(String) rulesId}),
									  ((SBAM_MainWindow)owner).checkProductName("SignPlus"),
									  JOptionPane.INFORMATION_MESSAGE);
						return false;  
					}
				} catch (SP_Exception e) {
					Globals.getTraceLog().println(1, CLASS_NAME + ".updateModel() - ", e);
				}
			}
		}
		
		boolean selected = false;
		// Stops at the first selected indicator. With three indicators and none selected, the
		// message is shown and false is returned.
		for(int i = 0; i < updatedCrsVariables.size(); i++){
			if(updatedCrsVariables.get(i).isSelected()) {
				selected = true;
				break;
			}
		}
		if(!selected){
			JOptionPane.showMessageDialog(Admin_MainWindow.getACInstance(),
					  MessageFormat.format(editor.ph.getProperty("CRS_SettingsDialog.Message.RiskIndicators.Empty", null), new String[] {(String) rulesId}),
					  ((SBAM_MainWindow)owner).checkProductName("SignPlus"),
					  JOptionPane.INFORMATION_MESSAGE);
			return false;  
		}
						
		// The rule is deep-cloned; the new id, comment and processed flag are set on the clone,
		// while the action gets both the original and the clone.
		CRS_Rule clonedRule = (CRS_Rule)rules.deepClone();
		CRS_UpdateSettingsAction updateSettings = new CRS_UpdateSettingsAction(workspace, rules, clonedRule, rulesData.getRiskIndicators(), updatedCrsVariables, 
				rulesData.getQueues(), updatedQueues, rulesData.getConstants(), updatedConstants, rulesData.getResetPoints(), updatedResetPoints,
				rulesData.getInterimResultVariables(), updatedInterimResults);
		// The clone is marked processed. If the original was not yet processed, it is also
		// registered with the action as a processed element.
		clonedRule.setProcessed(true);
		if(rules.isProcessed() == false)
		    updateSettings.addProcessedElement(rules);
		
		// The id and comment are set on the clone after the action is built but before it runs.
		clonedRule.setRuleId(rulesId);
		clonedRule.setComment(generalAttr.get(0));
		
		updateSettings.actionPerformed(null);
		
		return true;
	}
	
	protected void addListeners()
	{
		super.addListeners();
		// Includes any modules appended through addModule, not only the six created in the
		// constructor.
		for(CRS_ISettingsModule module : modules) {
			module.addListeners();
		}
	}

	protected void removeListeners()
	{
		super.removeListeners();
		for(CRS_ISettingsModule module : modules) {
			module.removeListeners();
		}
	}
	
	public void setDirty(boolean dirty)
	{
		// Public so the panels can mark the dialog as changed.
		this.dirty = dirty;
	}
	
	protected void updateVisualComponents()
	{
		boolean tab1Valid = true;
		
		// Validity is checked only when something changed. OK is enabled only if the dialog is
		// dirty and every module is valid; one invalid module, such as an invalid queues panel,
		// disables it.
		if(dirty) {
			for(CRS_ISettingsModule module : modules) {
				if(!module.spIsValid())
					tab1Valid = false;
			}
		}
		
		getbtnOk().setEnabled((dirty && tab1Valid));	
	}

	/**
	 * Delegates to the risk indicators panel, creating it first if needed.
	 */
	public void addVariable(CRS_RiskIndicator fi){
		((CRS_RiskIndicatorsPanel)getRiskIndicatorsModule()).addVariable(fi);
	}

	public void removeVariable(int index){
		((CRS_RiskIndicatorsPanel)getRiskIndicatorsModule()).removeVariable(index);
	}
	
	public CRS_RiskIndicator getCRSVariableById(int id){
		return ((CRS_RiskIndicatorsPanel)getRiskIndicatorsModule()).getCRSVariableById(id);
	}
	
	/**
	 * Returns the working copies, not the originals, so callers see the same instances the queues
	 * panel edits.
	 */
	public Map<String, List<CRS_Queue>> getClonedQeues(){
		return this.updatedQueues;
	}

	public List<CRS_ResetPoint> getClonedResetPoints(){
		return this.updatedResetPoints;
	}
	
	public void addModule(CRS_ISettingsModule module)
	{
		// Uses contains, so adding a module equal to one already listed has no effect.
		if(!modules.contains(module)) {
			modules.add(module);
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		// Tells the newly selected module that its tab has become active.
		if(e.getSource() == getTabbedPane()) {
			((CRS_ISettingsModule)getTabbedPane().getSelectedComponent()).selected();
		}
	}

	public CRS_RulesData getRulesData() {
		return rulesData;
	}

	protected String getHelpTopic()
	{
		// Returns null because topics are resolved per tab through the help callback instead.
		return null;
	}

	public String getHelpTopic(Object obj) 
	{
		// The argument is ignored; the topic comes from whichever module's tab is selected.
		return ((CRS_ISettingsModule)getTabbedPane().getSelectedComponent()).getHelpTopic();
	}

	public void onHelpError(SP_HelpException hE)
	{
		Globals.getTraceLog().println(1, CLASS_NAME + ".onHelpError() - ", hE);
	}
	
	/** Creates the help button via the ButtonFactory.
	 */
	public JButton getbtnHelp() {
		if(btnHelp == null) {
			// Created lazily through ButtonFactory with the key "Help" and reused afterward.
			btnHelp = ButtonFactory.getButton("Help");
		}
		return btnHelp;
	}
}
