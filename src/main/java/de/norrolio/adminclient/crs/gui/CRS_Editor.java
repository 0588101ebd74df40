/*
 * Builds and drives the rule editor panel: a horizontal split with the rules graph panel on the
 * left, and on the right a tabbed palette of draggable elements above a card-switched detail
 * panel. Rule lifecycle methods (new, open, load, import, export, save, save-as, remove) go
 * through the shared CRS_Workspace, show a wait cursor, switch workspace state 49 on and off, fire
 * EventHandler events, and refresh the title and panels. The dirty flag and the drag mode are the
 * editor's mutable state; setDirty and setDragMode keep the matching events in step, and drag,
 * move and cancel events are routed to the via-drag action chosen by the mode.
 * checkActionsForElement decides which editing actions apply to a selected element and to the
 * clipboard content. initialize must run before the panel is used, because it reads the
 * properties, creates the actions, builds the layout and only then attaches listeners to the data
 * panels created during layout.
 */
package de.norrolio.adminclient.crs.gui;

import com.mxgraph.util.mxCellRenderer;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphsOverviewModelEntry;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesData;
import de.norrolio.adminclient.crs.businessmodel.CRS_RulesUpgrade;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddClipboardAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddConditionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddDecisionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddElementViaDragAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_AddScenarioAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_CopyAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_CopyConditionViaDragAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_CopyElementViaDragAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_CutAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_DragElementAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_GraphAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_InsertClipboardAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_InsertConditionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_InsertScenarioAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_MoveConditionViaDragAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_MoveElementDownAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_MoveElementUpAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_MoveElementViaDragAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveConditionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveDecisionAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveDragElementAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveRuleBlockReferenceAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_RemoveScenarioAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_UnbindRuleBlockReferenceAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_ZoomInPreviewAction;
import de.norrolio.adminclient.crs.gui.actions.CRS_ZoomOutPreviewAction;
import de.norrolio.adminclient.crs.gui.panels.CRS_ConditionPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_DecisionPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_DragableElementsPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_DragableRuleBlocksPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_IRulesPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_IRulesPreviewPanel;
import de.norrolio.adminclient.crs.gui.panels.CRS_TargetPanel;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.signplus.client.applicationModel.SBAM_MainWindow;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.help.SP_HelpException;
import de.norrolio.signplus.client.help.SP_IHelpCallback;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * CRS_Editor is the user interface of the CRS.
 */
public class CRS_Editor extends JPanel implements ComponentListener, IAdminEventListener, SP_IHelpCallback
{
	/* Klassennamenskonstante */
	public static final String      	CLASS_NAME = "CRS_Editor";
	
	/**
	 * Shared rules workspace; every load, save, remove and current-rule query in this class goes
	 * through it. It is public, so code outside the class can read or replace the reference
	 * directly.
	 */
	public CRS_Workspace				workspace			 = null;
	
	/**
	 * Property handler taken from the current SB_Workspace in initialize. It supplies labels,
	 * icons, messages, class names and settings, so every method that reads ph relies on
	 * initialize having run first.
	 */
	public PropertyHandler				ph 				 	 = null;													
    /**
     * Built lazily in getMainSplitPane; the left side is the rules graph panel and the right side
     * is rightSplitPane.
     */
    private JSplitPane					mainSplitPane 	 = null;									
	/**
	 * Built lazily in getRightSplitPane; the top holds the draggable elements tabs and the bottom
	 * holds the scrollable data card panel.
	 */
	private JSplitPane    				rightSplitPane 	 = null;		
	/**
	 * Graph panel created by reflection in getRulesPane from a class name in the properties; it
	 * stays null until first requested.
	 */
	private CRS_IRulesPanel            	rulesPane		 = null;								
	/**
	 * Card panel whose cards are registered under the KEY_*_PANE names; displayCard switches
	 * between them.
	 */
	private JPanel						dataPane		 = null;		
	/**
	 * Tabs of draggable palettes: the element palette is always added, the rule block palette only
	 * when rule blocks are enabled.
	 */
	private JTabbedPane                 dragableElementsPane = null;
	/**
	 * Palette with the condition, decision and scenario entries, created once in
	 * getCRSElementsPanel.
	 */
	private CRS_DragableElementsPanel   crsElementsPane    = null;
	/**
	 * Palette listing the rule blocks of the current rule; it is cleared and refilled whenever a
	 * new current rule is set.
	 */
	private CRS_DragableRuleBlocksPanel ruleBlocksPane     = null;
	private JPanel						defaultPane	 	 = null;				
	/**
	 * Declared as JPanel but always created as CRS_ConditionPanel, which is why addListeners,
	 * removeListeners and displayCard cast it; decisionPane and targetPane follow the same pattern
	 * with their own panel classes.
	 */
	private JPanel						conditionPane	 = null;				
	private JPanel						decisionPane	 = null;				
	private JPanel						targetPane		 = null;	
	/**
	 * Preview panel created by reflection in getPreviewPane; its component is the preview card of
	 * dataPane.
	 */
	private CRS_IRulesPreviewPanel      previewPane		 = null;
	/**
	 * Layout manager of dataPane, created together with it in getDataPane; displayCard uses it to
	 * show a card by name.
	 */
	private CardLayout  			    cardLayout		 = null;
	
	/**
	 * Card names registered in getDataPane; callers pass one of these to displayCard, and an
	 * unknown name leaves the current card visible.
	 */
	public final static String			KEY_DEFAULT_PANE  = "default";							
	public final static String			KEY_CONDITION_PANE = "condition";						
	public final static String			KEY_DECISION_PANE = "decision";						
	public final static String			KEY_TARGET_PANE	  = "target";							
	public final static String			KEY_PREVIEW_PANE  = "preview";							
	
	/**
	 * Main window; used as dialog parent, for the wait cursor, for the window title and for its
	 * width in the divider and data panel size calculations.
	 */
	private Admin_MainWindow			adminClient			 = null;			
	/**
	 * True while the current rule has unsaved changes; ignoreDirtyData asks for confirmation only
	 * when it is set.
	 */
	private boolean						dirty				 = false;		
	/**
	 * Current drag and drop state; NONE means no drag is in progress and is also the value that
	 * makes isActionAllowed refuse the drag actions.
	 */
	private DRAG_MODE					dragMode   		     = DRAG_MODE.NONE;	
	
	// ACTIONS 
	
	private CRS_AddScenarioAction		addScenarioAction          = null;
	private CRS_AddConditionAction		addConditionAction         = null;
	private CRS_InsertConditionAction   insertConditionAction      = null;
	private CRS_InsertScenarioAction	insertScenarioAction	   = null;
	private CRS_AddDecisionAction		addDecisionAction		   = null;
	private CRS_RemoveDecisionAction	removeDecisionAction	   = null;
	private CRS_RemoveScenarioAction	removeScenarioAction	   = null;
	private CRS_RemoveConditionAction   removeConditionAction      = null;
	private CRS_CopyAction				copyAction				   = null;
	private CRS_CutAction				cutAction				   = null;
	private CRS_AddClipboardAction		addClipboardAction		   = null;
	private CRS_InsertClipboardAction	insertClipboardAction	   = null;
	/**
	 * The via-drag actions are kept out of actionMap and listed in allowedDragActions instead, so
	 * isActionAllowed can separate them from normal editing actions by drag mode.
	 */
	private CRS_MoveElementViaDragAction moveElementViaDragAction	    = null;
	private CRS_CopyElementViaDragAction copyElementViaDragAction	    = null;
	private CRS_MoveConditionViaDragAction moveConditionViaDragAction	= null;
	private CRS_CopyConditionViaDragAction copyConditionViaDragAction	= null;
	private CRS_AddElementViaDragAction addElementViaDragAction	        = null;
	private CRS_MoveElementUpAction		moveElementUpAction		   = null;
	private CRS_MoveElementDownAction	moveElementDownAction	   = null;
	private CRS_RemoveRuleBlockReferenceAction removeRuleBlockReferenceAction = null;
	private CRS_UnbindRuleBlockReferenceAction unbindRuleBlockReferenceAction = null;
	
	/**
	 * Holds the same tabbed pane as dragableElementsPane; it is assigned in getRightSplitPane and
	 * becomes the top half of the right split.
	 */
	private JTabbedPane      		rightTopScrollPane 	  	= null; 
	/**
	 * Scroll pane around dataPane; adjustDataPanelSize subtracts its vertical scroll bar width
	 * when computing the data pane width.
	 */
	private JScrollPane      		rightBottomScrollPane 	= null; 
	/**
	 * Editing actions keyed by their simple class name, for example "CRS_CutAction". The same key
	 * is used in the Swing input and action maps for accelerators, and checkActionsForElement
	 * starts from all of its values.
	 */
	private Map<String, CRS_GraphAction>     actionMap               = null;
	/**
	 * Upper bound for the rule cache, computed in initialize from the JVM maximum heap and a
	 * configured factor, and handed to the graphs overview dialog.
	 */
	private long                    maxAllowedCacheSize     = 0;    // in byte
	/**
	 * Actions permitted while a drag is in progress: the five via-drag actions plus zoom in, zoom
	 * out and remove-drag, all added in initialize.
	 */
	private List<AbstractAction> 	allowedDragActions 		= null;
	/**
	 * Read once in initialize from the setting CRS_Editor.RuleBlocks.Enabled, which defaults to
	 * false; it decides whether the rule block tab is added.
	 */
	private boolean                 ruleBlocksEnabled       = false;
	/**
	 * Rule upgrade helper bound to the CRS version of the workspace at initialize time;
	 * checkAndUpgradeRuleVersionSilently uses it for every version mismatch.
	 */
	private CRS_RulesUpgrade        rulesUpgrade            = null;
	/**	
	 * creates an instance of a CRS_Editor
	 * @param p_adminClient the AdminClient instance (main class)
	 * @param p_workspace r the CRS_Workspace instance
	 */
	public CRS_Editor(Admin_MainWindow p_adminClient, CRS_Workspace p_workspace )
	{
		// The constructor only stores references; no component, action or listener exists until
		// initialize is called.
		adminClient = p_adminClient;
		workspace = p_workspace;
	}
	
	
	/**
	 * initializes CRS_Editor and creates the involved GUI components<br>
	 * e.g. SplitPanels, graph view, side panels and details panel
	 */
	public void initialize()
	{		
	   try
	   {	   		
	       // All five registrations deliver their events to adminEventChanged; the three
	       // drag-related ones pass an extra false argument to addEventListener.
	       EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_MODE.intValue(), this); 
	       EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_REFRESH_DETAILS.intValue(), this);	  
	       EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_DRAGGED_ELEMENT.intValue(), this, false);
	       EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_MOVED_ELEMENT.intValue(), this, false);
	       EventHandler.getInstance().addEventListener(EAdmin_EventId.CRS_CANCEL_DRAG.intValue(), this, false);
	       
	       // ph must be assigned before anything below reads properties, including the lazy panel
	       // getters that getMainSplitPane calls later.
	       ph = SB_Workspace.getCurrentWorkspace().ph;
	       ruleBlocksEnabled = ((Boolean)ph.getPropertyDef(
	                "CRS_Editor.RuleBlocks.Enabled", 0, null, 
	               "settings", Boolean.FALSE)).booleanValue();
	       
	       // Created empty here and filled below with the via-drag actions first and the zoom and
	       // remove-drag actions after the accelerators are bound.
	       allowedDragActions = new ArrayList<>();
	       
	       actionMap = new HashMap<>();
	       
	       // Each via-drag action goes into allowedDragActions but not into actionMap, so it gets
	       // no keyboard accelerator and is never listed by checkActionsForElement.
	       moveElementViaDragAction = new CRS_MoveElementViaDragAction();
	       allowedDragActions.add(moveElementViaDragAction);	       
	       
	       moveConditionViaDragAction = new CRS_MoveConditionViaDragAction();
	       allowedDragActions.add(moveConditionViaDragAction);	       
	       
	       copyElementViaDragAction = new CRS_CopyElementViaDragAction();
	       allowedDragActions.add(copyElementViaDragAction);
	       
	       copyConditionViaDragAction = new CRS_CopyConditionViaDragAction();
	       allowedDragActions.add(copyConditionViaDragAction);
	       
	       addElementViaDragAction = new CRS_AddElementViaDragAction();
	       allowedDragActions.add(addElementViaDragAction);
	       
	       // Editing actions are registered under getClass().getSimpleName(), so a second instance
	       // of the same class would replace the first; every class used here is distinct.
	       addScenarioAction = new CRS_AddScenarioAction();	   
	       actionMap.put(addScenarioAction.getClass().getSimpleName(), addScenarioAction);
	       
	       addDecisionAction = new CRS_AddDecisionAction();
	       actionMap.put(addDecisionAction.getClass().getSimpleName(), addDecisionAction);
	       
	       addConditionAction = new CRS_AddConditionAction();
	       actionMap.put(addConditionAction.getClass().getSimpleName(), addConditionAction);
	       
	       insertConditionAction = new CRS_InsertConditionAction();
	       actionMap.put(insertConditionAction.getClass().getSimpleName(), insertConditionAction);
	       
	       insertScenarioAction = new CRS_InsertScenarioAction();
	       actionMap.put(insertScenarioAction.getClass().getSimpleName(), insertScenarioAction);
	       
	       removeDecisionAction = new CRS_RemoveDecisionAction();
	       actionMap.put(removeDecisionAction.getClass().getSimpleName(), removeDecisionAction);
	       
	       removeScenarioAction = new CRS_RemoveScenarioAction();
	       actionMap.put(removeScenarioAction.getClass().getSimpleName(), removeScenarioAction);
	       
	       removeConditionAction = new CRS_RemoveConditionAction();
	       actionMap.put(removeConditionAction.getClass().getSimpleName(), removeConditionAction);
	       
	       copyAction = new CRS_CopyAction();
	       actionMap.put(copyAction.getClass().getSimpleName(), copyAction);
	       
	       cutAction = new CRS_CutAction();
	       actionMap.put(cutAction.getClass().getSimpleName(), cutAction);
	       
	       addClipboardAction = new CRS_AddClipboardAction();
	       actionMap.put(addClipboardAction.getClass().getSimpleName(), addClipboardAction);
	       
	       insertClipboardAction = new CRS_InsertClipboardAction();
	       actionMap.put(insertClipboardAction.getClass().getSimpleName(), insertClipboardAction);
	       
	       moveElementUpAction = new CRS_MoveElementUpAction();
	       actionMap.put(moveElementUpAction.getClass().getSimpleName(), moveElementUpAction);
	       
	       moveElementDownAction = new CRS_MoveElementDownAction();
	       actionMap.put(moveElementDownAction.getClass().getSimpleName(), moveElementDownAction);
	       
	       removeRuleBlockReferenceAction = new CRS_RemoveRuleBlockReferenceAction();
	       actionMap.put(removeRuleBlockReferenceAction.getClass().getSimpleName(), removeRuleBlockReferenceAction);
	       
	       unbindRuleBlockReferenceAction = new CRS_UnbindRuleBlockReferenceAction();
	       actionMap.put(unbindRuleBlockReferenceAction.getClass().getSimpleName(), unbindRuleBlockReferenceAction);
	       // attach accelerators to actions
	       
	       addActionAccelerators(actionMap.values());
	       
	       // Zoom and remove-drag actions get accelerators but stay out of actionMap, so
	       // checkActionsForElement never lists them; adding them to allowedDragActions below lets
	       // them run during a drag.
	       CRS_ZoomInPreviewAction zoomInAction = new CRS_ZoomInPreviewAction();
	       addActionAccelerator(zoomInAction); // not part of action map
	       
	       CRS_ZoomOutPreviewAction zoomOutAction = new CRS_ZoomOutPreviewAction();
	       addActionAccelerator(zoomOutAction); // not part of action map
	       
	       CRS_RemoveDragElementAction removeDragAction = new CRS_RemoveDragElementAction();
	       addActionAccelerator(removeDragAction); // not part of action map
	       
	       allowedDragActions.add(zoomInAction);	       
	       allowedDragActions.add(zoomOutAction);	       
	       allowedDragActions.add(removeDragAction);	       
	       
	       /* Get max. allowed rule cache size */
	       long maxMemory          = Runtime.getRuntime().maxMemory();
	       // The factor is the share of the maximum heap that the rule cache may use.
	       double factor           = ((Double)ph.getProperty("RuleCache.Factor", 2, CLASS_NAME, 
                                                                           "settings")).doubleValue();
	       // Values outside 0.01 to 0.9 are replaced by 0.2 and logged at level 1; exactly 0.01 or
	       // 0.9 is accepted as configured.
	       if(factor < 0.01d || factor > 0.9d){
	           Globals.getTraceLog().println(1, CLASS_NAME + ".initialize() - found invalid value in config entry 'CRS_Editor.RuleCache.Factor': " + factor + ", using factor 0.2 instead!");
	           factor = 0.2d;
	       }
	       // Example: a maximum heap of 1,073,741,824 bytes with factor 0.2 gives 214,748,364.8,
	       // which Math.round turns into 214,748,365 bytes.
	       maxAllowedCacheSize     = Math.round(maxMemory * factor);
	       Globals.getTraceLog().println(4, CLASS_NAME + ".initialize() - using maxAllowedCacheSize=" + maxAllowedCacheSize +
                                                              "(maxHeapSize=" + maxMemory + ", factor=" + factor + ")");
		} 
	   	catch(Exception e)
	   	{
	   		// Any failure above is only logged and printed; initialization continues, so fields
	   		// assigned after the failing step keep their defaults, for example maxAllowedCacheSize
	   		// stays 0.
	   		Globals.getTraceLog().println(1, CLASS_NAME + ".initialize() - an ERROR occured: " , e);
	   		e.printStackTrace();
	   	}
		// Created outside the try so it exists even when the block above failed; the version comes
		// from the workspace through getCRSVersion.
		rulesUpgrade = new CRS_RulesUpgrade(getCRSVersion()); // one rules upgrade helper per editor instance
	    setLayout(new BorderLayout());
	    // Building the main split pane creates the rules panel, the palettes and all data panels
	    // through their lazy getters.
	    add(getMainSplitPane(), BorderLayout.CENTER);	         
        
		// Must follow the layout step: addListeners casts conditionPane, decisionPane and
		// targetPane, which are only created while the split pane is built.
		addListeners();
	}
	
	
	/**
	 * Adds listeners of the editor and its data panels
	 */
	protected void addListeners()
	{		
		// Registers this editor as resize listener on itself; both palettes register it too, so
		// componentResized receives events from all three sources.
		addComponentListener(this);
	
		((CRS_ConditionPanel)conditionPane).addListeners();
		((CRS_DecisionPanel)decisionPane).addListeners();
		((CRS_TargetPanel)targetPane).addListeners();
	}
	

	/**
	 * Removes listeners of the editor and its data panels
	 */
	protected void removeListeners()
	{
	    // Any NullPointerException, for example when the data panels were never created, is caught
	    // and ignored, so the method can be called before initialize without an error reaching the
	    // caller.
	    try{
			
			removeComponentListener(this);		
	
			((CRS_ConditionPanel)conditionPane).removeListeners();
			((CRS_DecisionPanel)decisionPane).removeListeners();
			((CRS_TargetPanel)targetPane).removeListeners();

	    } catch(NullPointerException e){
	          // do nothing
	    }   
	}
	
	
	/**
	 * Exports the current rule into an XML file or renders the rule image
	 * @param p_file the File to write content to
	 * @param p_format "xml" or the image format for the rule image (e.g. GIF, JPEG, ...)
	 */
	public void exportRule(File p_file, String p_format)
	{ 
		Globals.getTraceLog().println(4, CLASS_NAME + ".exportRule() - currentRuleId=" + workspace.getCurrentRulesId() + ", to File=" + p_file.getAbsolutePath() + " using format " + p_format);
					
		// Clears the status bar, shows a wait cursor and switches workspace state 49 on; the
		// finally block restores the cursor and switches the state off whatever the outcome.
		SBAM_MainWindow.getInstance().setStatus(null);
		adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SB_Workspace.getCurrentWorkspace().changeState(49, true, true);
		
		try
		{
			// The format match ignores case, so "XML" and "xml" both export the XML file; any
			// other value is handed to ImageIO as an image format name.
			if(p_format.toLowerCase().equals("xml"))
			{
				workspace.exportXmlFile(p_file);
			}
			else
			{
				exportImage(p_file, p_format);
			}
			// The success status is set only when the export call returned without throwing.
			SBAM_MainWindow.getInstance().setStatus("Status.ExportedRule");
		}
		catch(Exception e)
		{
			// Errors from either export path are shown to the user with the exception message and
			// logged twice, once as message and once with the stack trace.
			MsgBox.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
			Globals.getTraceLog().println(1, CLASS_NAME + ".exportRule() - an ERROR occured: ", e);
			Globals.getTraceLog().printStackTrace(1, CLASS_NAME + ".exportRule() - an ERROR occured: ", e);
		}
		catch (OutOfMemoryError outErr)
		{
		    // OutOfMemoryError is an Error, not an Exception, so the catch above does not see it;
		    // it gets this separate handler with a generic message from the properties.
		    Globals.getTraceLog().println(1, CLASS_NAME + ".exportRule() - system run out of memory: ", outErr);
		    MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(),Admin_MainWindow.getACInstance().sbWorkspace.ph.getProperty("Message.Unexpected.Error",CLASS_NAME),JOptionPane.ERROR_MESSAGE);		
		}
		finally
		{
			// Runs after success and after either error, so the wait cursor and state 49 never
			// stay active.
			adminClient.setCursor(Cursor.getDefaultCursor());
            SB_Workspace.getCurrentWorkspace().changeState(49, false, true);
		}
	}
	
	private void exportImage(File p_file, String p_format) throws IOException{
	    // Renders the whole graph (null cells means all cells) at scale 1 on a white background
	    // with anti-aliasing and no clip; an IOException from writing propagates to exportRule,
	    // which shows it to the user.
	    BufferedImage wkImage = mxCellRenderer.createBufferedImage(  getRulesPane().getGraph(), 
                                                                        null, 
                                                                        1d, 
                                                                        Color.WHITE, 
                                                                        true, 
                                                                        null);
	    ImageIO.write(wkImage, p_format, p_file);  
	}
	/**
	 * Checks if a given rule's version matches to the current CRS version. In case of a mismatch, 
	 * it tries to upgrade the rule silently (without any UI).
	 * Returns true when data could be upgraded or is already in current version. Returns false 
	 * when the rule version can't be determined or the data could not be upgraded.
	 * @param p_rulesContent the rule to check
	 * @return boolean true when data could be upgraded or is already in current version,
	 * false otherwise
	 */
	public boolean checkAndUpgradeRuleVersionSilently(CRS_RulesData p_rulesContent)
	{
		// Starts false, so a rule whose version cannot be parsed reports failure without any
		// upgrade attempt.
		boolean success = false;
		// The version is read from the XML text in the configuration element's value, so that
		// value must already hold the rule XML when this is called.
		String ruleVersion = CRS_Helper.parseRulesVersionFromXmlString(p_rulesContent.getConfigElement().value); 
		if(ruleVersion != null)
		{
			// The comparison ignores case; for example a rule at "2.0" with the editor at "2.1"
			// goes to upgradeRule, while "2.1" against "2.1" returns true at once.
			if(!ruleVersion.equalsIgnoreCase(getCRSVersion()))
			{
				Globals.getTraceLog().println(4, CLASS_NAME + ".checkAndUpgradeRuleVersionSilently() - " +
						"CRS version of provided rule doesn't match to current CRS version: provided=" + ruleVersion + ", current=" + getCRSVersion());
				try
				{
					// upgradeRule works on the passed object, whose configuration element value
					// callers read afterwards; if it throws, the error is logged and the method
					// returns false.
					rulesUpgrade.upgradeRule(p_rulesContent);
					success = true;
				}
				catch(Exception e)
				{
					Globals.getTraceLog().println(1, CLASS_NAME + ".checkAndUpgradeRuleVersionSilently() - rules upgrade failed:" + e);
				}
			}
			else
			{
				Globals.getTraceLog().println(4, CLASS_NAME + ".checkAndUpgradeRuleVersionSilently() - " +
						"CRS version of provided rule matches to current CRS version:"+ getCRSVersion() );
				success = true;
			}
		}
		return success;
	}
	
	
	/** 
	 * Imports an XML file with a comleted rule model into CRS, checks consistency of
	 * loaded model and if necessary - upgrades it to the current CRS version and
	 * refreshes the user interface.
	 * @param p_file the File with the CRS data 
	 */
	public void importRule(File p_file)
	{
		// Loading the file happens on the calling thread, while applying the parsed rule to the UI
		// is deferred to the event thread below.
		Globals.getTraceLog().println(4, CLASS_NAME + ".importRule() - from File=" + p_file.getAbsolutePath());
		
		SBAM_MainWindow.getInstance().setStatus(null);
		adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SB_Workspace.getCurrentWorkspace().changeState(49, true, true);
		
		// Created before the try so the completeness check after the finally block always has an
		// object, even when reading or parsing fails.
		CRS_RulesData rulesData = new CRS_RulesData(workspace); 
		try
		{
			// Bytes become a string so the version check and upgrade can work on the XML text,
			// then bytes again because parseRuleData expects bytes; the boolean result of the
			// upgrade is not checked, so parsing runs in both cases.
			byte[] content = CRS_Helper.getFileContent(p_file);
			// convert byte content to xml string
			rulesData.getConfigElement().value = CRS_Helper.getRuleAsString(content);
			checkAndUpgradeRuleVersionSilently(rulesData);
			// convert upgraded data to bytes again
	        content = CRS_Helper.getRuleAsBytes(rulesData.getConfigElement().value); 
	        // re-read rules data from xml content
			rulesData = workspace.parseRuleData(content);
			// A final copy is needed because the anonymous Runnable can only capture effectively
			// final locals and rulesData is reassigned above.
			final CRS_RulesData finalRulesData = rulesData;
			SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run()
                {		
			           // Imported rules are marked as new and not loaded from the DB, so a later
			           // saveCurrentRule checks the id for duplicates and creates a record with
			           // 'C'.
			           setCurrentRulesData(finalRulesData, true, false);
			           EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_IMPORTED.intValue(), true, true);
			           SBAM_MainWindow.getInstance().setStatus("Status.ImportedRule");
			       }			    
			});

		}
		catch(SP_Exception e)
		{
			// On failure both the imported and the loaded states are set false, the graph and
			// current rule are cleared and the dirty flag is reset, leaving the editor empty.
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_IMPORTED.intValue(), false, true);
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_LOADED.intValue(), false, true);
			rulesPane.clearRules();
			setCurrentRulesData(null);
				MsgBox.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
				Globals.getTraceLog().println(1, CLASS_NAME + ".importRule() - an ERROR occured: ", e);
			setDirty(false);
		}	
		finally
		{
			adminClient.setCursor(Cursor.getDefaultCursor());	
            SB_Workspace.getCurrentWorkspace().changeState(49, false, true);
		}
		
		
		// Runs after the finally block and outside the try; an incomplete rule is still applied
		// and the user only gets an information message.
		if(!rulesData.isComplete())
		{
			MsgBox.showMessageDialog(adminClient, ph.getProperty("CRS_Editor.Message.XML.Inconsistent", null), adminClient.checkProductName("SignPlus"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	
	/**
	 * Prompts the user for a ruleId and saves the current rule under 
	 * the new ruleId in the DB
	 */
	public void saveAsRule()
	{
		boolean confirmed = false;
		boolean loop = true;
		// The prompt text is replaced by an error message after a failed check and reset at the
		// start of each non-empty attempt.
		String message = ph.getProperty("CRS_Editor.Message.EnterRuleId", null);
		String ruleId = null;
		// The maximum rule id length comes from the sizes property RuleId.Size and is 20 when that
		// property is not set.
		int ruleIdLength = ((Integer)ph.getPropertyDef("RuleId.Size", 
								5, null, "sizes", Integer.valueOf(20))).intValue();
		try
		{
			// Loops until the user cancels, which returns null, or enters an id that passes every
			// check; an empty entry shows the dialog again with the current message.
			while(loop)
			{
				ruleId = (String)JOptionPane.showInputDialog(	adminClient,
	         													message,
	         													adminClient.checkProductName("SignPlus"),
                                     							JOptionPane.PLAIN_MESSAGE,
                                     							null,
                                     							null,
                                     							null);
				if(ruleId == null)
				{
					loop = false;
				}
				else if(!ruleId.equalsIgnoreCase(""))
				{
					// Resets the prompt each round so an earlier error message does not stay once
					// the new id passes the check that produced it.
					message = ph.getProperty("CRS_Editor.Message.EnterRuleId", null);
					
					// The checks run in this order and the first failing one sets the message: id
					// already in the DB, length over the limit, characters outside printable
					// ASCII. Example: with limit 20 an unused 25-character id gets the length
					// message.
					if(workspace.doesRuleIdExist(ruleId))
					{
						message = MessageFormat.format(ph.getProperty("CRS_Editor.Message.EnterRuleId.RuleIdExists", null), new String[] {ruleId});
					}
					else if(ruleId.length() > ruleIdLength)
					{
						message = MessageFormat.format(ph.getProperty("CRS_Editor.Message.EnterRuleId.RuleIdInvalidMaxLength", null), 
														new String[] {ruleId, String.valueOf(ruleIdLength)});
					}					
					// check that the rule id only contains ASCII characters
					else if(!isAsciiOnly(ruleId)) 
					{ 
					  message = MessageFormat.format(ph.getProperty("CRS_Editor.Message.EnterRuleId.RuleIdInvalidMaxLength", null), 
							  new String[] {ruleId, String.valueOf(ruleIdLength)});
					}
					else
					{
						// Only here does the loop end with confirmation; cancel ends it with
						// confirmed still false, so nothing is saved.
						loop = false;						
						confirmed = true;
					}
				}							
			}
			
			if(confirmed)
			{						
				Globals.getTraceLog().println(4, CLASS_NAME + ".saveAsRule() - current ruleId=" + workspace.getCurrentRulesData().getRuleId() + ", new ruleId=" + ruleId);
			     			     
				SBAM_MainWindow.getInstance().setStatus(null);
                SB_Workspace.getCurrentWorkspace().changeState(49, true, true);
				adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				// A fresh configuration element with a new unique id replaces the current one, so
				// the following create ('C') stores a separate record instead of overwriting the
				// rule that was open.
				ConfigurationElement element = new ConfigurationElement(0);
				element.id = workspace.getUniqueID();
				element.elementType = ConfigurationElement.ELEMENT_TYPE_CRS_RULES;
				workspace.getCurrentRulesData().setConfigElement(element);
				
				workspace.getCurrentRulesData().getRuleElement().setRuleId(ruleId);
				// The copy is stored inactive regardless of whether the source rule was active.
				workspace.getCurrentRulesData().setActive(false);				
				// Refresh rules version number and check consistency
				checkAndUpgradeRuleVersionSilently(workspace.getCurrentRulesData());
				
				// After the create the copy becomes the current rule as if loaded from the DB and
				// not new, so the next plain save goes through the modify path.
				workspace.updateRulesData('C');	
				workspace.setCurrentRuleLoadedFromDB(true);
				workspace.setCurrentRuleNew(false);
				setDirty(false);		
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), false, true);
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_SAVED.intValue(), true, true);
				SBAM_MainWindow.getInstance().setStatus("Status.SavedRule");			
			}
		}
		catch(SP_Exception e)
		{
			JOptionPane.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
			Globals.getTraceLog().println(1, CLASS_NAME + ".saveAsRule() - an ERROR occured: ", e);
		}
		finally
		{
			adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            SB_Workspace.getCurrentWorkspace().changeState(49, false, true);
		}
	}
	
	/**
	 * Accepts only printable ASCII, code points 32 to 126; a control character such as tab (9) or
	 * any char of 127 or above, for example 'ä' (228), makes it return false, while an empty
	 * string returns true.
	 */
	private boolean isAsciiOnly(String str){
	    for (int i = 0; i < str.length(); ++i) {
	        char c = str.charAt(i);
	        if (c < 32 || c >= 127) { 
	            return false;
	        }
	    }
	    return true;
	  }
	/**
	 * Modifies an existing rules model in the DB and fires the
	 * upgraded-rule-saved event. <br>
	 * Only for special usage in CRS Editor while upgrading a rule!	
	 */
	public void saveUpgradedRule(CRS_RulesData activeRule) throws SP_Exception
	{
		// Errors propagate to the caller as SP_Exception with no dialog; the event fired
		// afterwards carries the configuration element id as its parameter.
		workspace.updateUpgradedRulesData(activeRule);
		EventHandler.getInstance().changeState(EAdmin_EventId.CRS_UPGRADED_RULE_SAVED.intValue(), 
						true, true, activeRule.getConfigElement().id);	
	}
	
	/**
	 * Saves the current rule
	 */
	public void saveCurrentRule()
	{
		 // Stays true unless a new rule's id already exists in the DB.
		 boolean save = true;
          try
          {
	          // Only a rule never stored before gets the duplicate-id check; a rule already stored
	          // is saved under its own id without it.
	          if(workspace.isCurrentRuleNew())
	          {
		          try
		          {
			          String ruleId = workspace.getCurrentRulesData().getRuleId();
			          if(workspace.doesRuleIdExist(ruleId))
			          {
				          MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(), MessageFormat.format(ph.getProperty("CRS_SettingsDialog.Message.RuleId.Exists", null), new String[] {ruleId}),adminClient.checkProductName("SignPlus"), JOptionPane.INFORMATION_MESSAGE);
				          save = false;
				          // Instead of saving, the settings dialog is opened so the user can
				          // change the rule settings; nothing is written during this call.
				          CRS_SettingsDialog.open(workspace, this, adminClient, ph, false);
			          }
		          }			          
		          catch(SP_Exception e)
		          {
			          // A failure of the existence check is only logged and save stays true, so
			          // the save is still attempted.
			          Globals.getTraceLog().println(1, CLASS_NAME + ".saveRule() - an ERROR occured: ", e);  
		          }
	          }
	          
	          if(save)
	          {
				  Globals.getTraceLog().println(4, CLASS_NAME + ".saveCurrentRule() - currentRuleId=" + workspace.getCurrentRulesId());
				  
				  adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));			  
				  SBAM_MainWindow.getInstance().setStatus(null);
                  SB_Workspace.getCurrentWorkspace().changeState(49, true, true);
                  
				  // Refresh rules version number and check consistency
				  checkAndUpgradeRuleVersionSilently(workspace.getCurrentRulesData());
				  
				  // isCurrentRuleNew is read before setCurrentRuleNew(false) below, choosing
				  // create ('C') for a new rule and modify ('M') otherwise; swapping these lines
				  // would turn every first save into a modify.
				  workspace.updateRulesData(workspace.isCurrentRuleNew() ? 'C' : 'M');
				  workspace.setCurrentRuleLoadedFromDB(true);
				  workspace.setCurrentRuleNew(false);

				  // setDirty(false) already fires CRS_DATA_CHANGED with false; the explicit event
				  // after it repeats that state before CRS_DATA_SAVED is fired.
				  setDirty(false);
				  EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), false, true);
				  EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_SAVED.intValue(), true, true);
				  SBAM_MainWindow.getInstance().setStatus("Status.SavedRule");
	          }
		}

		catch(SP_Exception e)
		{
			JOptionPane.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
			Globals.getTraceLog().println(1, CLASS_NAME + ".saveCurrentRule() - an ERROR occured: ", e);
		}
		finally
		{
            // Runs for every outcome, including the branch where nothing was saved, so state 49 is
            // switched off even if it was never switched on in this call.
            SB_Workspace.getCurrentWorkspace().changeState(49, false, true);
			adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));						
		}
	}
	
	
	/**
	 * Removes the current rule; it is deleted in the DB if it was loaded from there.
	 */
	public void removeCurrentRule()
	{
		Globals.getTraceLog().println(4, CLASS_NAME + ".removeCurrentRule() - currentRuleId=" + workspace.getCurrentRulesId());

		adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));			
		SBAM_MainWindow.getInstance().setStatus(null);
        SB_Workspace.getCurrentWorkspace().changeState(49, true, true);
        
		try
		{
		    // Only a rule stored in the DB is deleted there with 'D'; an unsaved new rule is just
		    // dropped from the editor.
		    if(workspace.isCurrentRuleLoadedFromDB())
		    {
			    workspace.updateRulesData('D');
		    }

			// The title is reset to the plain caption, without a rule id, before the graph and the
			// current rule are cleared.
			adminClient.setAdminTitle(getDisplayTitle());
			getRulesPane().clearRules();
			workspace.setCurrentRulesData(null);
			setDirty(false);
			// Listeners learn in this order that nothing is changed, nothing is loaded, and a rule
			// was removed.
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), false, true);			
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_LOADED.intValue(), false, true);			
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_REMOVED.intValue(), true, true);
			SBAM_MainWindow.getInstance().setStatus("Status.RemovedRule");
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
			Globals.getTraceLog().println(1, CLASS_NAME + ".removeCurrentRule() - an ERROR occured: ", e);
		}
		finally
		{
			adminClient.setCursor(Cursor.getDefaultCursor());
            SB_Workspace.getCurrentWorkspace().changeState(49, false, true);
		}
	}
	
	/**
	 * Removes a rule from the system completely
	 * @param p_rulesContent the rule to remove
	 * @return boolean true when the rule could be removed successfully
	 */
	public boolean removeRule(CRS_RulesData p_rulesContent)
	{
		Globals.getTraceLog().println(4, CLASS_NAME + ".removeRule() - RuleId=" + p_rulesContent.getRuleId());
		boolean success = false;
		boolean reloadNecessary = false;
		try
		{
			// The editor is reset only when the removed rule is the one currently open; with no
			// current rule the flag stays false and only the DB record is deleted.
			if(getCRSWorkspace().getCurrentRulesId() != null)
			{
				reloadNecessary = getCRSWorkspace().getCurrentRulesId().equals(p_rulesContent.getRuleId());
			}
			// Deletion happens before any UI reset; if it throws, success stays false and the open
			// rule remains untouched.
			workspace.updateRulesData(p_rulesContent, 'D');	
			success = true;
			if(reloadNecessary)
			{
				adminClient.setAdminTitle(getDisplayTitle());
				getRulesPane().clearRules();
				workspace.setCurrentRulesData(null);
				setDirty(false);
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), false, true);			
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_LOADED.intValue(), false, true);			
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_REMOVED.intValue(), true, true);
				SBAM_MainWindow.getInstance().setStatus("Status.RemovedRule");
			}
		}
		catch(Exception e)
		{
			MsgBox.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
			Globals.getTraceLog().println(1, CLASS_NAME + ".removeRule() - an ERROR occured: ", e);
			Globals.getTraceLog().printStackTrace(1, CLASS_NAME + ".removeRule() - an ERROR occured: ", e);
		}
		// True once the DB delete succeeded, even if a later UI step threw afterwards.
		return success;
	}
	
	/**
	 * Loads a rule
	 * @param ruleID The ruleID
	 * @return boolean true when the rule could be loaded successfully
	 */
	public boolean loadRule(String ruleID)
	{
		SB_Workspace.getCurrentWorkspace().changeState(49, true, true);
		SBAM_MainWindow.getInstance().setStatus(null);
		boolean success = false;
		// Pre-built so rule is non-null for the completeness check when loading throws before the
		// assignment.
		CRS_RulesData rule = new CRS_RulesData(workspace);
		
		try
		{
			Globals.getTraceLog().println(4, CLASS_NAME + ".loadRule() - ruleId=" + ruleID);			
			adminClient.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			rule = workspace.loadRuleData(ruleID);
			// A record without a rule element is treated as inconsistent and turned into an
			// SP_Exception, which the catch below reports like any other load error.
			if(rule != null && rule.getRuleElement() == null)
			{
				Globals.getTraceLog().println(1, CLASS_NAME + 
						".loadRule() - rule " + ruleID + " can't be loaded because it is inconsistent. " +
						"A possible reason could be that the corresponding configuration " + 
						"element in database is not a CRS element..");
					throw new SP_Exception(0, "SP_Exception.CRS.Error.Inconsistent.Data", 0, new Object[]{ruleID});
			}
			// Loaded rules go through the one-argument setter, which marks them as not new and as
			// loaded from the DB.
			setCurrentRulesData(rule);
		
			success = true;
			SBAM_MainWindow.getInstance().setStatus("Status.LoadedRule");
		}
		catch(SP_Exception e)
		{
			// On error the graph is cleared and CRS_DATA_LOADED is set false; the workspace's
			// current rule data is not replaced here.
			rulesPane.clearRules();
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_LOADED.intValue(), false, true);
			MsgBox.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
			Globals.getTraceLog().println(1, CLASS_NAME + ".loadRule() - an ERROR occured: ", e);
		}
		finally
		{
			adminClient.setCursor(Cursor.getDefaultCursor());	
			SB_Workspace.getCurrentWorkspace().changeState(49, false, true);
		}
		
		// The inconsistency notice is queued on the event thread, so it appears after this method
		// has returned.
		if(!rule.isComplete()){
			SwingUtilities.invokeLater(new Runnable(){
			    @Override
			    public void run()
			    {
				MsgBox.showMessageDialog(	adminClient, 
										ph.getProperty("CRS_Editor.Message.XML.Inconsistent", null), 
										adminClient.checkProductName("SignPlus"), JOptionPane.INFORMATION_MESSAGE);
			    }
			});
		}
		
		return success;
	}
	
	/**
	 * Loads a rule into the given rules data object
	 * @param p_rulesContent the given rules data object to get filled in (if successful)
	 * @param p_ruleID the rule id to load
	 * @param p_ruleVersion the rule version to load 
	 * @throws SP_Exception
	 */
	public void loadRule(CRS_RulesData p_rulesContent, String p_ruleID, String p_ruleVersion) throws SP_Exception
	{	
		// Fills the caller's object with the requested rule version instead of changing the
		// editor's current rule; nothing in the UI is touched.
		workspace.loadRuleData(p_rulesContent, p_ruleID, p_ruleVersion); /* p_rulesContent filled now in the method call */
	}
	
	
	/**
	 * Sets the current rule and refreshes the user interface<br>
	 * (the rule blocks panel is cleared first)
	 * @param p_rulesData The rules data
	 */
	public void setCurrentRulesData(CRS_RulesData p_rulesData)
	{	
       // Non-null data counts as loaded from the DB and not new; null passes false for both.
       // Example: setCurrentRulesData(rule) equals setCurrentRulesData(rule, false, true).
       setCurrentRulesData(p_rulesData, false, (p_rulesData != null));
	}
	
    /**
     * Sets the current rule and refreshes the user interface<br>
     * (the rule blocks panel is cleared first)
     * @param p_rulesData The rules data
     * @param p_isCurrentRuleNew boolean value that indicates whether current rule content is new (true), i.e., not yet in DB, or not (false)
     * @param p_isCurrentRuleLoadedFromDB boolean value that indicates whether current rule content has been loaded from DB (true), or not (false)
     */
    public void setCurrentRulesData(CRS_RulesData p_rulesData, boolean p_isCurrentRuleNew, boolean p_isCurrentRuleLoadedFromDB)
    {   
        // Clearing first keeps rule block entries of the previous rule out of the palette; below,
        // only the new rule's blocks are added again.
        getRuleBlocksPanel().clearElements(); // remove existing rule references first
        workspace.setCurrentRulesData(p_rulesData, p_isCurrentRuleNew, p_isCurrentRuleLoadedFromDB);
        if(p_rulesData != null)
        {
            CRS_Rule ruleElement = (CRS_Rule)p_rulesData.getRuleElement();
            
            // The graph gets the new structure before the root element is selected in it and
            // before the title names the rule.
            getRulesPane().setRulesStructure(ruleElement);
            adminClient.setAdminTitle(getDisplayTitle() + " - " + p_rulesData.getRuleId());
            getRulesPane().setSelectedElement(ruleElement, null);
            // recreate the rule block elements of the new rule
            for(CRS_RuleBlock ruleBlock: p_rulesData.getRuleBlocks()){
                getRuleBlocksPanel().addRuleBlockElement(ruleBlock);
            }
        }
        else
        {
            // With no rule the title shows only the caption and version, and the graph is not
            // cleared here.
            adminClient.setAdminTitle(getDisplayTitle());
        } 
    }
	
    /**
	 * Opens rule
	 */
	public void openRule()
	{
		// The current rule is replaced only when it is clean or the user confirmed discarding its
		// changes.
		if(ignoreDirtyData())
		{
			try
			{ 
			    List allCRSRuleIds = workspace.getAllCRSRuleIds();			    
				// Ids are sorted in place and offered in a selection dialog with the first one
				// preselected; Cancel returns null and nothing is loaded.
				if(allCRSRuleIds != null && allCRSRuleIds.size() > 0)
				{
					Collections.sort(allCRSRuleIds);
					String ruleId = null;
					/* Show dialog */
					String[] ruleIds = (String[])allCRSRuleIds.toArray(
							                       new String[allCRSRuleIds.size()]);
					ruleId = (String)JOptionPane.showInputDialog(adminClient,
	         												        ph.getProperty("CRS_Editor.Message.Choose.Rule", null),
	         												        adminClient.checkProductName("SignPlus"),
	                                                                JOptionPane.PLAIN_MESSAGE,
	                                                                null,
	                                                                ruleIds,
	                                                                ruleIds[0]);
					if(ruleId != null)
					{
						loadRule(ruleId);
					}
				}
				else
				{
					// An empty or null id list only shows an information message.
					JOptionPane.showMessageDialog(adminClient, ph.getProperty("CRS_Editor.Message.Rule.Empty", null), adminClient.checkProductName("SignPlus"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			catch(SP_Exception e)
			{
				JOptionPane.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
				Globals.getTraceLog().println(1, CLASS_NAME + ".openRule() - ", e);
			}
		}
	}	
	
	/**
	 * Opens the graph maintenance dialog
	 */
	public void maintainGraphs()
	{
		// Raw list of CRS_GraphsOverviewModelEntry objects, one per rule id, with the active rule
		// flagged.
		List entries = new ArrayList();
		String activeRuleId = null;
		try
		{
		    List allCRSRuleIds = workspace.getAllCRSRuleIds();
		    // Address maps are reset before the active rule id is read, as in loadActiveRule.
		    workspace.resetAddressMaps(); 
			Collections.sort(allCRSRuleIds);
			if(allCRSRuleIds != null)
			{
				// A missing active rule is an expected case: NoDataException is traced at level 4,
				// other failures at level 1, and activeRuleId then stays null.
				try
				{
					// try to load the currently active rule id				
					activeRuleId = workspace.getActiveRuleId();			
				}
				catch(SP_Exception spe){
					if(spe instanceof NoDataException){
						Globals.getTraceLog().println(4, CLASS_NAME + ".maintainGraphs() - " +
								"no active ruleId in system");
					}	
					else{
						Globals.getTraceLog().println(1, CLASS_NAME +
								".maintainGraphs() - can't load active ruleId: ", spe);
					}	
				}
				
				for(Object o:   allCRSRuleIds)
				{
					String ruleId = (String)o;
					// equals against a null activeRuleId is false, so no entry is flagged when
					// there is no active rule.
					entries.add(new CRS_GraphsOverviewModelEntry(ruleId, ruleId.equals(activeRuleId)));			
				}	
			}	
			// The dialog receives this editor, the entries, the active id and the cache limit
			// computed in initialize.
			CRS_GraphsOverviewDialog.open(this, adminClient, entries, activeRuleId, this.maxAllowedCacheSize);
		}
		catch(SP_Exception e)
		{
			// NoDataException still opens the dialog with whatever entries were collected before
			// it was thrown.
			if(e instanceof NoDataException){
				// open graphs overview dialog even if no rules are available in the system
				CRS_GraphsOverviewDialog.open(this, adminClient, entries, activeRuleId, this.maxAllowedCacheSize);
				return;
			}
			MsgBox.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
			Globals.getTraceLog().println(1, CLASS_NAME + ".maintainGraphs() - ", e);
		}
	}

	
	/**
	 * Loads the active rule
	 */
	public void loadActiveRule()
	{
		try
		{
			workspace.resetAddressMaps();	
			String activeRuleId = workspace.getActiveRuleId();
			// With no active rule the editor is cleared, and a NoDataException is thrown only to
			// leave through the catch, which returns quietly for that type.
			if(activeRuleId == null){
				Globals.getTraceLog().println(8, CLASS_NAME + ".loadActiveRule() - no active rule is " +
				"available in the system");
				// There is no active rule available in the system -> clear the CRS Editor!
				setCurrentRulesData(null);	
				throw new NoDataException(700);
			}
			// Goes through loadRule, which reports its own errors and returns false instead of
			// throwing.
			loadRule(activeRuleId);
		}
		catch(SP_Exception e)
		{
			if(e instanceof NoDataException){
				return;
			}
			// Other errors are shown in a plain message dialog without the product title.
			JOptionPane.showMessageDialog(adminClient, e.getMessage());
		}
	}
			
	
	/**
	 * Creates a new rule without referencing an existing root element
	 */
	public void newRule()
	{
		Globals.getTraceLog().println(4, CLASS_NAME + ".newRule() - ");			
		if(ignoreDirtyData())
		{			
			try
			{			    
			    // The rule block palette is cleared before the new rule replaces the old one, as
			    // in setCurrentRulesData.
			    getRuleBlocksPanel().clearElements();
			    SBAM_MainWindow.getInstance().setStatus(null);
				adminClient.setAdminTitle(getDisplayTitle());	
								
				CRS_RulesData rulesData = workspace.createNewRule();
				// Marked new and not loaded from the DB, so saveCurrentRule checks the id for
				// duplicates and creates the record.
				workspace.setCurrentRulesData(rulesData, true, false);
				EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_NEW.intValue(), true, true);

				CRS_GraphElement ruleElement = rulesData.getRuleElement();				
				
				getRulesPane().setRulesStructure(ruleElement);
				// Selects the rule's first child rather than the rule itself; if the new rule had
				// no child, get(0) would throw.
				getRulesPane().setSelectedElement((CRS_GraphElement)ruleElement.getChildren().get(0), null);
				// The settings dialog opens right away, before the flag below is set, so the user
				// can edit the rule settings first.
				CRS_SettingsDialog.open(workspace, this, adminClient, ph, false);
				// Assigned directly, unlike setDirty, so no CRS_DATA_CHANGED event is fired and no
				// user or timestamp is written; the flag still makes ignoreDirtyData ask before
				// the new rule is replaced.
				dirty = true;
			}
			catch(SP_Exception e)
			{
				JOptionPane.showMessageDialog(adminClient, e.getMessage(), adminClient.checkProductName("SignPlus"), JOptionPane.ERROR_MESSAGE);
				Globals.getTraceLog().println(e);
			}
		}
	}

	
	/**
	 * Returns the caption for the window
	 * @return the caption of the window
	 */
	public String getDisplayTitle()
	{
		// Example: caption "CRS Editor" and version "3.1" give "CRS Editor(3.1)"; callers append "
		// - " and the rule id.
		return ph.getProperty("CRS_Editor.Title", null) + "(" + workspace.getCRSVersion() + ")";
	}
	
	
	/**
	 * Returns the main split panel
	 * @return the mainSplitPane
	 */
	private JSplitPane getMainSplitPane()
	{
		if(mainSplitPane == null)
		{				
			// Casting the rules panel to JPanel requires the configured CRS_IRulesPanel class to
			// be a JPanel; any other class fails here with ClassCastException.
			mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, (JPanel)getRulesPane(), getRightSplitPane());
			// The initial divider depends on the main window width at build time; componentResized
			// recomputes it later.
			mainSplitPane.setDividerLocation(calculateMainDividerLocation());
			mainSplitPane.setOneTouchExpandable(true);
		}
		return mainSplitPane;
	}
	
	
	/**
	 * Returns the right split panel
	 * @return rightSplitPane
	 */
	private JSplitPane getRightSplitPane()
	{
		if(rightSplitPane == null)
		{				
		    // The tabbed pane is used as is; only the data pane gets its own scroll pane here.
		    rightTopScrollPane = getDragableElementsPane();
	        rightBottomScrollPane = new JScrollPane(getDataPane());
			rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			                                  rightTopScrollPane,
			                                  rightBottomScrollPane);
		}
		return rightSplitPane;
	}
	
	
	/**
	 * Returns the divider location for the main split panel (<b>currently for horizontal split only</b>):
	 * the width of the admin client minus the minimum width of the data panel
	 * @return the divider location for the main split panel
	 */
	private int calculateMainDividerLocation()
	{
	    // Leaves the data panel its minimum width on the right. Example: window width 1200 and
	    // minimum data width 400 put the divider at 800.
	    return adminClient.getWidth() - (int)getDataPane().getMinimumSize().getWidth();
	}
	
	public  JTabbedPane getDragableElementsPane(){
	      
	    if (this.dragableElementsPane == null){
	        // Scroll tab layout keeps the tabs on one row and scrolls them instead of wrapping.
	        this.dragableElementsPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	        insertDragableElementPanel(getCRSElementsPanel(), 
	                ph.getProperty("CRSElements.Label", CLASS_NAME));
	        // The element palette is always the first tab; the rule block palette is added as
	        // second tab only when the setting is on.
	        if (isRuleBlocksEnabled()){
	            insertDragableElementPanel(getRuleBlocksPanel(),
	                    ph.getProperty("RuleBlocks.Label", CLASS_NAME));
	        }    
	    }
	    return this.dragableElementsPane;
	}
	
	private void insertDragableElementPanel(final CRS_DragableElementsPanel p_panel, String p_tabCaption){
	    // Wraps the palette in a scroll pane, adds it as a tab, and registers a resize listener on
	    // the whole tab pane; with two palettes there are two listeners, each resizing its own
	    // panel.
	    final JScrollPane scrollPane = new JScrollPane(p_panel, 
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
	    this.dragableElementsPane.add(p_tabCaption, scrollPane);
        dragableElementsPane.addComponentListener( new ComponentAdapter() {
            
            @Override
            public void componentResized(final ComponentEvent e){
               // Recomputes the palette's preferred width from its scroll pane, so the palette
               // follows the width available in the tab.
               p_panel.setPreferredWidth(p_panel.calculatePreferredWidthFromParent(scrollPane));
            };
        });
	}
	
	
	/**
	 * Creates and returns the drag rule blocks panel
	 * @return the drag rule blocks panel
	 */
	public CRS_DragableRuleBlocksPanel getRuleBlocksPanel()
	{
	    if(this.ruleBlocksPane == null)
	    {
            this.ruleBlocksPane = new CRS_DragableRuleBlocksPanel();
	        // The editor listens for resizes of this panel too, so componentResized adjusts the
	        // panel sizes when it changes.
	        this.ruleBlocksPane.addComponentListener(this);
	    }
	    return this.ruleBlocksPane;
	}
	    
	/**
	 * Creates and returns the drag CRS elements panel
	 * @return the drag CRS elements panel
	 */
	public CRS_DragableElementsPanel getCRSElementsPanel()
	{
	    if (this.crsElementsPane == null){
			this.crsElementsPane = new CRS_DragableElementsPanel();
			
			// Three palette entries are created in the order condition, decision, scenario, each
			// with a label and an icon from the properties and a transferable carrying its element
			// type.
			this.crsElementsPane.addElement(ph.getProperty("Condition.Label", CLASS_NAME), 
					                              new ImageIcon((Image)ph.getProperty("Condition.Icon", 12, CLASS_NAME)),
					                              new CRS_TransferableElement(CRS_TransferableElement.TRANSFERABLE_TYPE.CONDITION));
			this.crsElementsPane.addElement(ph.getProperty("Decision.Label", CLASS_NAME), 
					                              new ImageIcon((Image)ph.getProperty("Decision.Icon", 12, CLASS_NAME)),
					                              new CRS_TransferableElement(CRS_TransferableElement.TRANSFERABLE_TYPE.DECISION));
			this.crsElementsPane.addElement(ph.getProperty("Scenario.Label", CLASS_NAME), 
					                              new ImageIcon((Image)ph.getProperty("Scenario.Icon", 12, CLASS_NAME)),
					                              new CRS_TransferableElement(CRS_TransferableElement.TRANSFERABLE_TYPE.SCENARIO));
			// Resize events of this palette reach componentResized, which then adjusts sizes
			// without touching the dividers.
			this.crsElementsPane.addComponentListener(this);
		}
		return this.crsElementsPane;
	}
	
	
	/**
	 * Returns the data panel card layout
	 * @return the dataPane
	 */
	public JPanel getDataPane()
	{
		if(dataPane == null)
		{	
			cardLayout = new CardLayout();
			dataPane = new JPanel(cardLayout);
			// Cards and the card layout are created once; the condition card is wrapped in its own
			// scroll pane, while the preview card is the component supplied by the preview panel.
			dataPane.add(KEY_DEFAULT_PANE, getDefaultPane());
			dataPane.add(KEY_CONDITION_PANE, new JScrollPane(getConditionPane()));
			dataPane.add(KEY_DECISION_PANE, getDecisionPane());
			dataPane.add(KEY_TARGET_PANE, getTargetPane());
            // getPreviewPane may shut the application down if its class cannot be created, so
            // building the data pane can end the program.
            dataPane.add(KEY_PREVIEW_PANE, getPreviewPane().getComponent());
		}
		return dataPane;
	}
	
	
	/**
	 * Creates the default pane if necessary and returns it
	 * @return the defaultPane
	 */
	private JPanel getDefaultPane()
	{
		if(defaultPane == null)
		{
			defaultPane = new JPanel();
		}
		return defaultPane;
	}
	
	
	/**
	 * Creates the condition pane if necessary and returns it
	 * @return the conditionPane
	 */
	private JPanel getConditionPane()
	{
		if(conditionPane == null)
		{
			conditionPane = new CRS_ConditionPanel(this);
		}
		return conditionPane; 
	}
	
	
	/**
	 * Creates the decision pane if necessary and returns it
	 * @return the decisionPane
	 */
	private JPanel getDecisionPane()
	{
		if(decisionPane == null)
		{
			decisionPane = new CRS_DecisionPanel(this);
		}
		return decisionPane; 
	}
	
	
	/**
	 * Creates the target pane if necessary and returns it
	 * @return the targetPane
	 */
	private JPanel getTargetPane()
	{
		if(targetPane == null)
		{
			targetPane = new CRS_TargetPanel(this);
		}
		return targetPane; 
	}	
	
	
	/**
	 * Returns the rules panel, instantiating the configured class if necessary
	 * @return the rulesPane
	 */
	public CRS_IRulesPanel getRulesPane()
	{
		if(rulesPane == null)
		{	
			// The graph panel class is named in the properties and loaded by reflection; it needs
			// a public constructor taking (CRS_Editor, boolean).
			String rulesPaneClass = ph.getProperty("CRS_RulesPanel.Class", CLASS_NAME);
			try
			{
				rulesPane = (CRS_IRulesPanel)Class.forName(rulesPaneClass).getConstructor(
                        new Class[] {CRS_Editor.class, Boolean.TYPE}).newInstance(
                                new Object[] {CRS_Editor.this, Boolean.FALSE});// false -> no preview panel
				rulesPane.initialize();
			}
			catch(Exception e)
			{
				Globals.getTraceLog().println(1, CLASS_NAME + ".getRulesPane() - an error occured when instantiating class " + rulesPaneClass);
				e.printStackTrace();
				// Any failure to create or initialize the panel ends the application with an error
				// message; rulesPane may remain null or half set up until then.
				Admin_MainWindow.getACInstance().shutdownApplicationWithErrorMsg("This application will be shutdown because of a serious error in the CRS Editor.\nSee Log for more details.");
			}
		}
		return rulesPane;
	}
    
    /**
     * Returns the rules preview panel, instantiating the configured class if necessary
     * @return the previewPane
     */
    public CRS_IRulesPreviewPanel getPreviewPane()
    {
        if(previewPane == null)
        {   
            // The preview class comes from its own property, CRS_RulesPanel.Preview.Class, and may
            // differ from the main panel class.
            String rulesPaneClass = ph.getProperty("CRS_RulesPanel.Preview.Class", CLASS_NAME);
            try
            {
                previewPane = (CRS_IRulesPreviewPanel)Class.forName(rulesPaneClass).getConstructor(
                        new Class[] {CRS_Editor.class, Boolean.TYPE}).newInstance(
                                new Object[] {CRS_Editor.this, Boolean.TRUE});
                // initialize is called only after the constructor succeeded; a failure in either
                // step lands in the same catch.
                previewPane.initialize();
            }
            catch(Exception e)
            {
                Globals.getTraceLog().println(1, CLASS_NAME + ".getPreviewPane() - an error occured when instantiating class " + rulesPaneClass);
                e.printStackTrace();
                Admin_MainWindow.getACInstance().shutdownApplicationWithErrorMsg("This application will be shutdown because of a serious error in the CRS Editor.\nSee Log for more details.");
            }   
        }
        return previewPane;
    }
	
	
	/**
	 * No data to set since this is for the whole data panel only
	 */
	protected void setData(){}
	
	
	/**
	 * No data to update since this is for the whole data panel only
	 * @return boolean always false
	 */
	protected boolean updateModel()
	{
		// Always false; the editor itself holds no model fields to write back.
		return false;
	}
	
	/**
	 * Set the dirty flag (handled as data modification flag)
	 * @param p_dirty dirty flag (currently modified or not)
	 */
	public void setDirty(boolean p_dirty)
	{		
		// Every call, setting or clearing, is traced at level 4 before the flag changes.
		Globals.getTraceLog().println(4, CLASS_NAME + ".setDirty() - dirty=" + String.valueOf(p_dirty));
		dirty = p_dirty;			
		// The graph is redrawn on every call, both when marking and when clearing the flag.
		refreshRulesUI();
			
		String ruleId = null;
		// When no rule is loaded, there is no rule element to update.
		CRS_Rule ruleElement = getCurrentRulesData() != null ? (CRS_Rule)getCurrentRulesData().getRuleElement() : null;
		// With no rule loaded or a rule without rule element, ruleId stays null and the steps
		// below skip the title and the stamps.
		if(ruleElement != null)
		{
			ruleId = ruleElement.getRuleId();
		}
		// The title is refreshed only for a non-empty rule id; otherwise the current title stays
		// as it is.
		if(ruleId != null && !ruleId.equalsIgnoreCase(""))
		{
			adminClient.setAdminTitle(getDisplayTitle() + " - " + ruleId);
		}
		if(dirty)
		{
           // note the modifying user and time and signal the change via event;
           // setDirty(false) is called when the rule is saved
			if(ruleElement != null)
			{
				// Each change stamps the current user id and the system time on the rule element,
				// so these record the last modification, not the last save.
				ruleElement.setUser(SB_Workspace.getCurrentWorkspace().getCurrentUser().getUserId());
				ruleElement.setTimestamp(new Timestamp(System.currentTimeMillis()));
			}
			// CRS_DATA_CHANGED mirrors the flag on both branches, so listeners see true after a
			// change and false after a save or reset.
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), true, true);
			
		}
		else
		{
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DATA_CHANGED.intValue(), false, true);
		}
	}
	
	
	/**
	 * Warns about unsaved data modifications
	 * @return boolean true if proceed, false if not
	 */
	public boolean ignoreDirtyData()
	{
		boolean proceed = true;
		if(dirty)
		{
	         // The result is compared with YES_OPTION, which in Swing has the same value as
	         // OK_OPTION (0), so only the OK answer lets the caller proceed.
	         if(MsgBox.showConfirmDialog(null, ph.getProperty("Message.ConfirmCancel", "SBAM_Dialog", "SignBase"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION)
	         {
			proceed = false;
         }
		}
		return proceed;		
	}
	
	
	/**
	 * Closes the editor 
	 * @param p_force true if editor should be closed ignoring dirty data
	 * @return boolean true if the editor was closed, false if the user cancelled
	 */
	public boolean close(boolean p_force)
	{
		Globals.getTraceLog().println(4, CLASS_NAME + ".close() - p_force=" + String.valueOf(p_force));
		
		// p_force skips the prompt; on close the graph and current rule are cleared, while the
		// dirty flag and the title are left as they were.
		if(p_force || ignoreDirtyData())
		{
			rulesPane.clearRules();
			workspace.setCurrentRulesData(null);  
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Returns the current rule data
	 * @return CRS_RulesData currentRulesData
	 */
	public CRS_RulesData getCurrentRulesData()
	{
		// No copy is made; the editor reads the current rule straight from the workspace each
		// time.
		return workspace.getCurrentRulesData();
	}
	
    /**
     * Processes admin events by evaluating the event id
     * @param p_e the admin event
     */
    public void adminEventChanged(AdminEvent p_e)
    {	
		// Leaving CRS mode (state false) drops the dirty flag directly, without events and without
		// asking the user.
		if(p_e.getEventId() == EAdmin_EventId.CRS_MODE.intValue()
			&& p_e.getState() == false)
		{
			dirty = false;
		}
		else if(p_e.getEventId() == EAdmin_EventId.CRS_REFRESH_DETAILS.intValue()
				&& p_e.getState() == true)
		{
            // Only the true state triggers a refresh; a false state for this event is ignored.
            refreshSelectedRulesElement();
		}else if(p_e.getEventId() == EAdmin_EventId.CRS_DRAGGED_ELEMENT.intValue()
				&& p_e.getState() == true)
		{
		    // Drag, move and cancel events are forwarded to the action matching the current drag
		    // mode; in mode NONE no action is found and the event is ignored.
		    CRS_DragElementAction currentDragElementAction = getCurrentDragElementAction();
		    if (currentDragElementAction != null){
		        // The event parameter must be a CRS_MovedElementParameter; any other type fails
		        // the cast.
		        currentDragElementAction.processDragAction((CRS_MovedElementParameter)p_e.getParameter());
		    }
	    }else if(p_e.getEventId() == EAdmin_EventId.CRS_MOVED_ELEMENT.intValue()
                && p_e.getState() == true)
        {
		    CRS_DragElementAction currentDragElementAction = getCurrentDragElementAction();
            if (currentDragElementAction != null){
                currentDragElementAction.processMovedAction((CRS_MovedElementParameter)p_e.getParameter());
            }
        }else if(p_e.getEventId() == EAdmin_EventId.CRS_CANCEL_DRAG.intValue()
                && p_e.getState() == true)
        {
		    CRS_DragElementAction currentDragElementAction = getCurrentDragElementAction();
            if (currentDragElementAction != null){
                currentDragElementAction.processCancelDragAction();
            }
        }
	}
    /**
     * Maps each non-NONE drag mode to one of the five via-drag actions. Example: COPY_CONDITION
     * returns copyConditionViaDragAction; NONE matches no branch and returns null.
     */
    protected CRS_DragElementAction getCurrentDragElementAction(){
        CRS_DragElementAction result = null;
        if(dragMode == DRAG_MODE.MOVE ){
            result = moveElementViaDragAction;
        }else if(dragMode == DRAG_MODE.COPY){
            result = copyElementViaDragAction;
        }else if(dragMode == DRAG_MODE.ADD ){
            result = addElementViaDragAction;
        }else if(dragMode == DRAG_MODE.COPY_CONDITION ){
            result = copyConditionViaDragAction; 
        }else if(dragMode == DRAG_MODE.MOVE_CONDITION ){
            result = moveConditionViaDragAction;
        }
        return result;
    }
	
	
	/**
	 * Displays a card using the element object data
	 * @param p_cardName the card name to display
	 * @param p_element The element object
	 * @param p_reference The reference object
	 */
	public void displayCard(String p_cardName, CRS_GraphElement p_element, CRS_RuleBlockReference p_reference)
	{
		// Shows the named card first, then fills the matching panel; a CRS_Rule, or any type not
		// listed below, only switches the card without loading data.
		cardLayout.show(getDataPane(), p_cardName);
		if(!(p_element instanceof CRS_Rule))
		{
			// Condition and decision panels also receive the rule block reference; the target
			// panel gets only the result.
			if(p_element instanceof CRS_Condition)
			{
				((CRS_ConditionPanel)conditionPane).setData((CRS_Condition)p_element, p_reference);    			
			}
			else if(p_element instanceof CRS_Decision)
			{
				((CRS_DecisionPanel)decisionPane).setData((CRS_Decision)p_element, p_reference);    							
			}
			else if(p_element instanceof CRS_Result)
			{
				((CRS_TargetPanel)targetPane).setData((CRS_Result)p_element);    								
			}	
		}
		// Resizing after the switch lets the data pane take the preferred height of the panel now
		// shown.
		adjustDataPanelSize();	
	}
	
	
	/**
	 * Returns the dirty flag (true: modifications need to be saved, false: no modifications to be saved)
	 * @return boolean p_dirty
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	
	/**
	 * Refreshes (redraws) the UI of the rules panel
	 */
	public void refreshRulesUI()
	{
	    // Forces creation of the rules panel if it does not exist yet, since it goes through
	    // getRulesPane.
	    getRulesPane().refreshRulesUI();
	}
	
	public void refreshSelectedRulesElement()
	{
	    // Called for CRS_REFRESH_DETAILS events and delegates to the graph panel's refresh of its
	    // selected element.
	    getRulesPane().refreshSelectedRulesElement();
	}
	/**
	 * Returns the handled MainWindow instance
	 * @return the main window of SignPlus Admin Client
	 */
	public Admin_MainWindow getMainWindow()
	{
		return adminClient;
	}

	

	/**
	 * Not necessary for CRS Editor
	 * @param p_e
	 */
	public void componentHidden(ComponentEvent p_e)
	{}

	
	/**
	 * Not necessary for CRS Editor
	 * @param p_e
	 */
	public void componentMoved(ComponentEvent p_e)
	{}


	/**
	 * Key method for the dynamic size adjustment of the CRS Editor<br>
	 * fires on resize events of the editor itself and the dragable elements panels<br>
	 * it readjusts the split pane dividers (editor only) and the elements and data panel sizes.
	 * @param p_e
	 */
	public void componentResized(ComponentEvent p_e)
	{
		// Divider positions are reset only when the editor itself was resized; resize events from
		// the palettes only trigger the size adjustments below.
		if(p_e.getComponent() == this)
		{
			getMainSplitPane().setDividerLocation(calculateMainDividerLocation());
			// Proportional location: 35% of the right pane's height goes to the palettes on top
			// and the rest to the data panel.
			getRightSplitPane().setDividerLocation(0.35d);
		}

		// Both adjustments run for every resize source, so the palettes and the data panel follow
		// each change.
		adjustElementsPanelSize();
		adjustDataPanelSize();
	}
	
	
	/**
	 * Ensures that always the maximum amount of components in toolbar panel are visible
	 * and the element panel scrollpane immediately knows its size adjustment
	 */
	private void adjustElementsPanelSize()
	{
        // always show complete tool bar
        getDragableElementsPane().revalidate();       
	}
	
	/**
	 * Example: window width 1200, divider at 800 and a 15-pixel scroll bar leave a width of 1200 -
	 * 800 - 15 - 30 = 355 pixels for the data pane.
	 */
	private void adjustDataPanelSize()
	{
	    // takes the data panel division size (width) and calculates the available
	    // size for the data pane itself
	    int widthToReach = this.adminClient.getWidth() - 
                getMainSplitPane().getDividerLocation()
                - rightBottomScrollPane.getVerticalScrollBar().getWidth() - 30;
	    
	    //
	    // calculate height either from rights split pane or each currently possible
	    // dynamic panel shown
	    // (only to be revised if more dynamic panels were introduced)
	    //
	    int heightToReach =getRightSplitPane().getHeight() - getRightSplitPane().getDividerLocation()
                - getRightSplitPane().getDividerSize() - 15; 
	    // The first of the default, condition, decision and target panels that reports visible
	    // replaces the split-pane height with its own preferred height; when none does, the height
	    // computed from the right split pane is kept.
	    if(getDefaultPane().isVisible())
        {
            heightToReach = (int)getDefaultPane().getPreferredSize().getHeight();
        }
        else if(getConditionPane().isVisible())
        {
            heightToReach = (int)getConditionPane().getPreferredSize().getHeight();
        }
        else if(getDecisionPane().isVisible())
        {
            heightToReach = (int)getDecisionPane().getPreferredSize().getHeight();
        }
        else if(getTargetPane().isVisible())
        {
            heightToReach = (int)getTargetPane().getPreferredSize().getHeight();
        }

	    
	    // Only the preferred size is set; the scroll pane around the data pane decides from it
	    // whether scroll bars appear.
	    getDataPane().setPreferredSize( 
                new Dimension( widthToReach, // should be always of the above calculated available width
                         heightToReach));
	}

	
	/**
	 * Not necessary for CRS Editor
	 * @param p_e
	 */
	public void componentShown(ComponentEvent p_e)
	{}
	
	public CRS_Workspace getCRSWorkspace(){
	    return this.workspace;
	}
	
    /**
     * Binds each action in the collection; actions without keystrokes are skipped inside
     * addActionAccelerator.
     */
    private void addActionAccelerators(Collection<CRS_GraphAction> p_actions){
        for(CRS_GraphAction action : p_actions){
            addActionAccelerator(action);
        }
    }
    
    
    private void addActionAccelerator(CRS_GraphAction p_action){
        
        // Primary keystroke from the standard ACCELERATOR_KEY value; bound in
        // WHEN_IN_FOCUSED_WINDOW so it fires while any component of the window has focus, not only
        // this panel.
        KeyStroke accelerator = (KeyStroke)p_action.getValue(AbstractAction.ACCELERATOR_KEY);
        if(accelerator != null){
            // Input map and action map share the action's simple class name as key, linking the
            // keystroke to this action instance.
            this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, p_action.getClass().getSimpleName());
            this.getActionMap().put(p_action.getClass().getSimpleName(), p_action);
            Globals.getTraceLog().println(4, CLASS_NAME + 
                                ".addActionAccelerator() - added accelerator keycode " + 
                                accelerator.getKeyCode() + " for action " + p_action);
        }
        
        // An optional second keystroke under the custom key ACCELERATOR_KEY_2 maps to the same
        // action key, so both keys trigger one action.
        KeyStroke alternateAccelerator = (KeyStroke)p_action.getValue("ACCELERATOR_KEY_2");
        if(alternateAccelerator != null){
            this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(alternateAccelerator, p_action.getClass().getSimpleName());
            this.getActionMap().put(p_action.getClass().getSimpleName(), p_action);
            Globals.getTraceLog().println(4, CLASS_NAME + 
                    ".addActionAccelerator() - added alternate accelerator keycode " + 
                    alternateAccelerator.getKeyCode() + " for action " + p_action);
        }
    }
    
    /**
     * Moves an action from the rest list to the enabled list; a repeat call leaves both lists
     * unchanged and only logs at level 1.
     */
    private void addEnabledAction(CRS_GraphAction p_action, 
            List<CRS_GraphAction> p_enabledActions, List<CRS_GraphAction> p_restActions){
        if(!p_enabledActions.contains(p_action)){
            p_enabledActions.add(p_action);
            p_restActions.remove(p_action);
        }else{
            Globals.getTraceLog().println(1, CLASS_NAME + 
                    ".addEnabledAction() - list of enabled actions already contains " + p_action);
        }
    }
    
    public Map<Boolean, List<CRS_GraphAction>> checkActionsForElement( CRS_GraphElement p_element, 
                             CRS_RuleBlockReference p_reference,
                             CRS_GraphElement p_clipboardElement,
                             CRS_RuleBlockReference p_clipboardReference){
        // TRUE maps to the enabled actions and FALSE to all remaining actionMap actions, so each
        // editing action ends in exactly one list; with a null element every action is in the
        // FALSE list.
        Map<Boolean, List<CRS_GraphAction>> result = new HashMap<>();
        List<CRS_GraphAction> enabledActions = new ArrayList<>();
        List<CRS_GraphAction> restActions = new ArrayList<>();
        // Every action starts in the rest list and moves over only through addEnabledAction.
        restActions.addAll(actionMap.values());
        if(p_element != null){
            // Clipboard actions are decided first and only when a clipboard element is given; the
            // element-type rules below then add the others.
            if(p_clipboardElement != null){
                checkClipboardActionsForElement(p_element, p_reference, p_clipboardElement,
                        enabledActions, restActions);
            }
            if(p_element instanceof CRS_Rule){
                List children = p_element.getChildren();
                // Example: children [scenario A, scenario B, target] give index size-2 = 1, so
                // scenario B's first child decides whether a decision may be added.
                if(children.size() > 1){
                    // a decision may only be added if the second last scenario
                    // (or the rule block it references) doesn't end with a decision
                    CRS_GraphElement secondLastGoc = (CRS_GraphElement)children.get(children.size() - 2); // last is target
                    boolean decisionMissing = false;
                    // If that scenario starts with a rule block reference, add-decision is enabled
                    // only when no child of the referenced block is a decision.
                    if(secondLastGoc.getChildren().get(0) instanceof CRS_RuleBlockReference){
                        decisionMissing = true;
                        for(Object obj: ((CRS_RuleBlockReference)secondLastGoc.getChildren().get(0)).
                                getRuleBlock().getChildren())
                        {
                            if(obj instanceof CRS_Decision){
                                decisionMissing = false;
                            }
                        }
                        if(decisionMissing){
                            addEnabledAction(addDecisionAction, enabledActions, restActions);   
                        }
                    }else if( !(secondLastGoc.getChildren().get(0) instanceof CRS_Decision) ){
                        addEnabledAction(addDecisionAction, enabledActions, restActions);   
                    }                    
                }else{
                    // A rule with at most one child always allows adding a decision.
                    addEnabledAction(addDecisionAction, enabledActions, restActions);   
                }
                // Adding a scenario to a rule is always allowed, whatever the decision check gave.
                addEnabledAction(addScenarioAction, enabledActions, restActions);   
            }else if(p_element instanceof CRS_RuleBlock){
                // Inside a rule block, inserting is always allowed; adding a decision or scenario
                // only while the block's last child is not a decision.
                addEnabledAction(insertConditionAction, enabledActions, restActions);
                addEnabledAction(insertScenarioAction, enabledActions, restActions);
                
                List children = p_element.getChildren();
                if(!(((CRS_GraphElement)children.get(children.size() - 1)) instanceof CRS_Decision)){
                    addEnabledAction(this.addDecisionAction, enabledActions, restActions);
                    addEnabledAction(addScenarioAction, enabledActions, restActions);
                }
            }else if(p_element instanceof CRS_Condition){
                CRS_Condition condition = (CRS_Condition)p_element;
                // A condition always allows add condition, insert condition, insert scenario and
                // copy.
                addEnabledAction(this.addConditionAction, enabledActions, restActions);
                addEnabledAction(insertConditionAction, enabledActions, restActions);
                addEnabledAction(insertScenarioAction, enabledActions, restActions);
                addEnabledAction(copyAction, enabledActions, restActions);
                
                // Adding a scenario or decision is blocked when the condition's last child is an
                // unconditional decision, which keeps the last position.
                CRS_GraphElement lastElement = condition.getChildElementByIndex(condition.getChildren().size() - 1);
                if(!CRS_Helper.isUnconditionalDecision(lastElement)){
                    addEnabledAction(this.addScenarioAction, enabledActions, restActions);
                    addEnabledAction(this.addDecisionAction, enabledActions, restActions);
                }
                
                // Remove scenario and cut come together, both decided by isRemovableScenario;
                // removing only the condition has its own check with the reference.
                if(CRS_Helper.isRemovableScenario(p_element)){
                    addEnabledAction(this.removeScenarioAction, enabledActions, restActions);
                    addEnabledAction(cutAction, enabledActions, restActions);
                }
                    
                if(CRS_Helper.isRemovableCondition(p_element, p_reference)){
                    addEnabledAction(this.removeConditionAction, enabledActions, restActions);
                }
                    
                CRS_GraphElement parentNode = CRS_Helper.getImmediateParentElement(p_element);// may be rule element, too
                CRS_GraphElement conditionNode = condition;
                // For a condition placed directly in a rule block, the block itself is taken as
                // parent for the move-down check.
                if(condition.getParent() instanceof CRS_RuleBlock){
                    parentNode = (CRS_RuleBlock)condition.getParent();
                }
                
                // Move up needs getChildPosition above 1; okToMoveDown subtracts 1 from the same
                // position to get a list index.
                if(CRS_Helper.getChildPosition(conditionNode) > 1){
                    addEnabledAction(this.moveElementUpAction, enabledActions, restActions);
                }
                
                if( (parentNode instanceof CRS_Rule) 
                        || (condition.getParent() instanceof CRS_RuleBlock)
                    ){
                    // When the condition's parent is a collapsed rule block, the move-down check
                    // runs on p_reference instead of on the condition.
                    if(okToMoveDown((condition.getParent() instanceof CRS_RuleBlock && !condition.getParent().isExpanded())?
                       /* reference */p_reference: condition)){                            
                            addEnabledAction(this.moveElementDownAction, enabledActions, restActions);
                    }                    
                }else{
                    // Example: a parent with 4 children and the condition's parent at position 3:
                    // without an unconditional decision 3 < 4 enables move down; with one, 3 < 3
                    // fails because the last slot is reserved.
                    int position = parentNode.getChildPosition(condition.getParent());
                    
                    // with an unconditional decision among the children the last
                    // position is reserved for it
                    if(CRS_Helper.hasUnconditionalDecisionAmongChildren(parentNode)){
                        if(position < parentNode.getChildren().size() - 1){
                            addEnabledAction(this.moveElementDownAction, enabledActions, restActions);
                        }
                    }else if (position < parentNode.getChildren().size()){ 
                        addEnabledAction(this.moveElementDownAction, enabledActions, restActions);
                    }
                }
            }else if(p_element instanceof CRS_Decision){
                CRS_Decision decision = (CRS_Decision)p_element;
                // The parent is resolved through the reference, so a decision inside a rule block
                // finds the container it is shown in.
                CRS_GraphElement parentNode = CRS_Helper.getParentElement(decision, p_reference);
                addEnabledAction(this.copyAction, enabledActions, restActions);
                addEnabledAction(this.insertConditionAction, enabledActions, restActions);
                addEnabledAction(this.insertScenarioAction, enabledActions, restActions);

                    // A decision directly under the rule may always be removed or cut; elsewhere
                    // only if it is not on an AND path.
                    if(parentNode instanceof CRS_Rule){
                        addEnabledAction(this.removeDecisionAction, enabledActions, restActions);
                        addEnabledAction(cutAction, enabledActions, restActions);
                    } else{ // condition or rule block
                        if(!decision.isAndPath()){
                            addEnabledAction(this.removeDecisionAction, enabledActions, restActions);
                            addEnabledAction(cutAction, enabledActions, restActions);
                        }
                    }
            }else if(p_element instanceof CRS_Result){
                // A result element enables only insert scenario here, plus any clipboard action
                // chosen earlier.
                addEnabledAction(this.insertScenarioAction, enabledActions, restActions);
                CRS_Result resultElement = (CRS_Result)p_element;
                if(resultElement.getParent().getChildren().size() > 1){
                    if(!(((CRS_GraphElement)resultElement.getParent().getChildren().get(
                            resultElement.getParent().getChildren().size() - 2)).getChildren().get(0) instanceof CRS_Decision)){
                    }
                }
            }else if(p_element instanceof CRS_RuleBlockReference){
                
                // Copy, unbind and both inserts are enabled for every rule block reference.
                addEnabledAction(copyAction, enabledActions, restActions);
                addEnabledAction(this.unbindRuleBlockReferenceAction, enabledActions, restActions);
                // rule block may always be inserted in condition block container
                addEnabledAction(this.insertConditionAction, enabledActions, restActions);
                addEnabledAction(this.insertScenarioAction, enabledActions, restActions);
                
                // When the reference's grandparent is the rule, removal is always allowed, but cut
                // is withheld if the rule's second child is a link whose first child is a
                // decision.
                if(p_element.getParent().getParent() instanceof CRS_Rule){

                    addEnabledAction(this.removeRuleBlockReferenceAction, enabledActions, restActions);
                    if(p_element.getParent().getParent().getChildren().get(1) instanceof CRS_Link
                            && ((CRS_GraphElement)p_element.getParent().getParent().getChildren().get(1)).getChildren().get(0) instanceof CRS_Decision){

                    }else{
                        addEnabledAction(cutAction, enabledActions, restActions);
                    }
                }
                else if(p_element.getParent().getParent().getChildren().size() > 1){
                    
                    // Below other containers, removal and cut need at least two children in the
                    // grandparent, so its only child is never removed this way.
                    addEnabledAction(this.removeRuleBlockReferenceAction, enabledActions, restActions);
                    addEnabledAction(cutAction, enabledActions, restActions);
                }
                // Move actions are offered only where cut is allowed; move up also needs an
                // earlier position and a reference whose block does not end with a decision.
                if(enabledActions.contains(this.cutAction)){
                    if(CRS_Helper.getChildPosition(p_element) > 1 && !isRuleBlockReferenceWithDecision(p_element)){
                        addEnabledAction(moveElementUpAction, enabledActions, restActions);
                    }
                    // Under the rule the last child is the target; when the second-last scenario
                    // starts with a decision the parent must sit before it. Example: 5 children
                    // with a decision in slot 4 enable move down at position 2 (2 < 3) but not at
                    // position 3.
                    if(p_element.getParent().getParent() instanceof CRS_Rule){
                        // condition - decision - rule block reference
                        if(((CRS_GraphElement)p_element.getParent().getParent().getChildren().get(p_element.getParent().getParent().
                                getChildren().size() - 2)).getChildren().get(0) instanceof CRS_Decision){
                            if(p_element.getParent().getParent().getChildPosition(p_element.getParent()) < p_element.getParent().getParent().
                                    getChildren().size() - 2){
                                addEnabledAction(moveElementDownAction, enabledActions, restActions);
                            }
                        }else{
                            if(p_element.getParent().getParent().getChildPosition(p_element.getParent()) < p_element.getParent().getParent().
                                    getChildren().size() - 1){
                                addEnabledAction(moveElementDownAction, enabledActions, restActions);
                            }
                        }
                    }else{
                        // Outside the rule there is no target, so each limit is one higher: size-1
                        // when the last scenario starts with a decision, otherwise size.
                        if(((CRS_GraphElement)p_element.getParent().getParent().getChildren().get(p_element.getParent().getParent().
                                getChildren().size() - 1)).getChildren().get(0) instanceof CRS_Decision){
                            if(p_element.getParent().getParent().getChildPosition(p_element.getParent()) < p_element.getParent().getParent().
                                    getChildren().size() - 1){
                                addEnabledAction(moveElementDownAction, enabledActions, restActions);
                            }
                        }else{
                            if(p_element.getParent().getParent().getChildPosition(p_element.getParent()) < p_element.getParent().getParent().
                                    getChildren().size()){
                                addEnabledAction(moveElementDownAction, enabledActions, restActions);
                            }
                        }
                    }
                }
            }else if(p_element instanceof CRS_RuleBlock){
            }
        }
        result.put(Boolean.TRUE, enabledActions);
        result.put(Boolean.FALSE, restActions);
        return result;
    }
    
    private boolean okToMoveDown(CRS_GraphElement p_element){
        boolean result = true;
        // Example: position 3 in a parent with 5 children gives index 2, so child 3 is inspected
        // as the next sibling; a position of 0 gives -1 and is refused.
        int index = CRS_Helper.getChildPosition(p_element) - 1;
        CRS_GraphElement parentElement = CRS_Helper.getParentNode(p_element);
        CRS_GraphElement nextPotentialSibling = null;
        if(index < 0){
            result = false;
        }else if(index == parentElement.getChildren().size() - 1){
            result = false;
        }else if(parentElement.getChildren().get(index + 1) instanceof CRS_Result){
            result = false;
        }else{
            nextPotentialSibling = CRS_Helper.getChildNode(parentElement, index + 1);
            // The next node, taken through getChildNode, blocks the move when it is a decision or
            // a reference to a block that ends with a decision.
            if(nextPotentialSibling instanceof CRS_Decision){
                result = false;
            }else{
                if(isRuleBlockReferenceWithDecision(nextPotentialSibling)){
                    result = false;
                }
            }
        }
        return result;
    }
    
    private boolean isRuleBlockReferenceWithDecision(CRS_GraphElement p_element){
        // True only for a rule block reference whose block's last child is a decision; any other
        // element returns false at once.
        if(!(p_element instanceof CRS_RuleBlockReference)){
            return false;
        }
        List children = ((CRS_RuleBlockReference)p_element).getRuleBlock().getChildren();
        return children.get(children.size() - 1) instanceof CRS_Decision;
    }
    
    private void checkClipboardActionsForElement(CRS_GraphElement p_element, 
            CRS_RuleBlockReference p_reference, CRS_GraphElement p_clipboardElement,
            List<CRS_GraphAction> p_enabledActions, List<CRS_GraphAction> p_restActions){
        // Only addClipboardAction and insertClipboardAction are decided here, by selected element
        // type and clipboard type; other actions are not touched.
        CRS_GraphElement referencedElement = null;
        
        if(p_element instanceof CRS_Rule){
            // A clipboard condition may be appended to the rule unless the second-last scenario
            // starts with a reference to a block holding an unconditional decision.
            if(p_clipboardElement instanceof CRS_Condition){
                List children = p_element.getChildren();
                if(children.size() > 1){
                    // the second last scenario must not reference a rule block
                    // with an unconditional decision
                    CRS_GraphElement secondLastGoc = (CRS_GraphElement)children.get(children.size() - 2); // last is target
                    referencedElement = (CRS_GraphElement)secondLastGoc.getChildren().get(0); 
                    // may be condition, decision or rule block reference
                    if(referencedElement instanceof CRS_RuleBlockReference ){
                        if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(referencedElement)){
                            addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
                        }
                    }else{
                        addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
                    }                    
                }else{
                    addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                }
            }else if(p_clipboardElement instanceof CRS_Decision ){
                // A clipboard decision may be appended only if the second-last scenario does not
                // start with a decision and, when it starts with a reference, the block has no
                // unconditional decision.
                List children = p_element.getChildren();
                if(children.size() > 1){
                    CRS_GraphElement secondLastGoc = (CRS_GraphElement)children.get(children.size() - 2); // last is target
                    if(!(secondLastGoc.getChildren().get(0) instanceof CRS_Decision)){
                        referencedElement = (CRS_GraphElement)secondLastGoc.getChildren().get(0); 
                        // may be condition, decision or rule block reference
                        if(referencedElement instanceof CRS_RuleBlockReference ){
                            if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(referencedElement)){
                                addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
                            }
                        }else{
                            addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
                        }
                    }
                }else{
                    addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                }
            }else if(p_clipboardElement instanceof CRS_RuleBlockReference ){
                // A clipboard reference follows the same rule as a clipboard condition: only a
                // reference to a block with an unconditional decision in the second-last scenario
                // blocks it.
                List children = p_element.getChildren();
                if(children.size() > 1){
                    CRS_GraphElement secondLastGoc = (CRS_GraphElement)children.get(children.size() - 2); // last is target
                    referencedElement = (CRS_GraphElement)secondLastGoc.getChildren().get(0); 
                    // may be condition, decision or rule block reference
                    if(referencedElement instanceof CRS_RuleBlockReference ){
                        if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(referencedElement)){
                            addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
                        }
                    }else{
                        addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
                    }
                }else{
                    addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                }
            }
        }else if(p_element instanceof CRS_RuleBlock){
            // A clipboard condition may always be added to a rule block.
            if(p_clipboardElement instanceof CRS_Condition){
                addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
            }else if(p_clipboardElement instanceof CRS_Decision ){
                List children = p_element.getChildren();
                CRS_GraphElement lastElement = ((CRS_GraphElement)children.get(children.size() - 1));
                CRS_GraphElement root = null;
                // The root is taken from the reference when one is given, so the branch check
                // below runs in the graph that shows the block.
                if(p_reference == null){
                    root = p_element.getRootElement(); 
                }else{
                    root = p_reference.getRootElement();
                }
                // A decision may be added only if the block does not already end with one and no
                // reference to the block is followed by a branch in that root.
                if(!(lastElement instanceof CRS_Decision) &&
                        // also check for a branch after any reference to this rule block
                        !CRS_Helper.hasBranchAfterAnyReference((CRS_RuleBlock)p_element, root)){
                    addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);
                }
            }
        }else if(p_element instanceof CRS_Condition){
            List children = p_element.getChildren();
            // lastElement is the condition's last child and firstChild is that child's first
            // child; both decide whether the clipboard can be added after the condition.
            CRS_GraphElement lastElement = (CRS_GraphElement)children.get(children.size() - 1);
            CRS_GraphElement firstChild = (CRS_GraphElement)lastElement.getChildren().get(0); 
            if(p_clipboardElement instanceof CRS_Condition){
                // may be condition, decision or rule block reference
                if(firstChild instanceof CRS_RuleBlockReference ){
                    if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(firstChild)){
                        // On an AND path the clipboard condition is added only if firstChild is
                        // not a decision; off an AND path it is always added, given no
                        // unconditional decision in a referenced block.
                        if(lastElement.isAndPath() && !(firstChild instanceof CRS_Decision) ){
                            addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                        }else if(!lastElement.isAndPath()){
                            addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                        }
                    }
                }else{
                    if(lastElement.isAndPath() && !(firstChild instanceof CRS_Decision) ){
                        addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                    }else if(!lastElement.isAndPath()){
                        addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                    }
                }
                // Insert of a clipboard condition is enabled for every selected condition,
                // whatever the add check gave.
                addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
            }else if( p_clipboardElement instanceof CRS_RuleBlockReference){
                if(!(p_element.getRootElement() instanceof CRS_RuleBlock)){ // no rule block
                    // references inside rule blocks
                    List siblings = p_element.getChildren();
                    // With several children the second-last scenario's first child decides; with
                    // exactly one child the condition itself must hold no unconditional decision,
                    // and with none add stays disabled.
                    if(siblings.size() > 1){
                        CRS_GraphElement secondLastGoc = (CRS_GraphElement)siblings.get(siblings.size() - 2); // last is target
                        CRS_GraphElement secondLastChild = (CRS_GraphElement)secondLastGoc.getChildren().get(0);
                        // may be decision or rule block reference
                        if(secondLastChild instanceof CRS_RuleBlockReference){
                            if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(secondLastChild)){
                                if(lastElement.isAndPath() && !(firstChild instanceof CRS_Decision)){
                                    addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                                }else if(!lastElement.isAndPath()){
                                    addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                                }
                            }
                        }else{
                            addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                        }
                    }else{
                        if(!siblings.isEmpty() && !CRS_Helper.hasUnconditionalDecisionAmongChildren(p_element)){
                            addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                        }                 
                    }
                    // Insert depends only on the clipboard reference, checked with
                    // hasUnconditionalDecisionAmongChildren.
                    if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(p_clipboardElement)){
                        addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);   
                    } 
                }
            }else if(p_clipboardElement instanceof CRS_Decision ){
                // A clipboard decision is added after the condition unless firstChild is an
                // unconditional decision.
                if(!CRS_Helper.isUnconditionalDecision(firstChild)){
                    addEnabledAction(addClipboardAction, p_enabledActions, p_restActions);   
                }
            } 
        }else if(p_element instanceof CRS_Decision){
            // A clipboard condition with at least one child can be inserted at a decision under
            // the rule, or at a decision not on an AND path.
            if(p_clipboardElement instanceof CRS_Condition && p_clipboardElement.getChildren().size() > 0){
                CRS_GraphElement parentNode = CRS_Helper.getParentElement(p_element, p_reference);
                if(parentNode instanceof CRS_Rule){
                    addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);   
                }else if(!p_element.isAndPath()){
                    addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);   
                }                
            }else if(p_clipboardElement instanceof CRS_RuleBlockReference ){
                if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(
                        ((CRS_RuleBlockReference)p_clipboardElement).getRuleBlock())){
                    CRS_GraphElement parentNode = CRS_Helper.getParentElement(p_element, p_reference);

                    if(parentNode instanceof CRS_Rule){
                        addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);   
                    }else{
                        // Here the AND path is read from the decision's parent, not from the
                        // decision itself as in the condition case above.
                        if(!p_element.getParent().isAndPath()){
                            addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);   
                        }
                    }
                }                
            } 
        }else if(p_element instanceof CRS_Result){
            // For a selected result the checks look at its parent's children, so the scenario
            // before the target decides.
            if(p_clipboardElement instanceof CRS_Condition){
                // check the scenario before the target
                List children = p_element.getParent().getChildren();
                if(children.size() > 1){
                    CRS_GraphElement secondLastGoc = (CRS_GraphElement)(((CRS_GraphElement)children.get(children.size() - 2))
                            .getChildren().get(0)); // last is target
                    if(!(secondLastGoc instanceof CRS_RuleBlockReference)){
                        addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                    }
                    // if rule block reference, then only if it has no unconditional decision
                    else if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(secondLastGoc)){
                        addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                    }
                }else{
                    addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                }
            }else if(p_clipboardElement instanceof CRS_Decision ){
                // A clipboard decision is blocked when the scenario before the target starts with
                // a decision, or with a reference to a block holding an unconditional decision.
                List children = p_element.getParent().getChildren();
                if(children.size() > 1){
                    CRS_GraphElement secondLastGoc = (CRS_GraphElement)children.get(children.size() - 2); // last is target
                    
                    referencedElement = (CRS_GraphElement)secondLastGoc.getChildren().get(0);
                    // rule block references with an unconditional decision
                    // and preceding decisions block the insert
                    if(referencedElement instanceof CRS_RuleBlockReference ){
                        if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(referencedElement)){
                            addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                        }
                    }else if(!(secondLastGoc.getChildren().get(0) instanceof CRS_Decision)){
                        addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                    }   
                }else{
                    addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                }                   
            }else if(p_clipboardElement instanceof CRS_RuleBlockReference ){
                List children = p_element.getParent().getChildren();
                if(children.size() > 1){
                    CRS_GraphElement secondLastGoc = (CRS_GraphElement)children.get(children.size() - 2); // last is target
                    referencedElement = (CRS_GraphElement)secondLastGoc.getChildren().get(0); 
                    // may be condition, decision or rule block reference
                    if(referencedElement instanceof CRS_RuleBlockReference ){
                        if(!CRS_Helper.hasUnconditionalDecisionAmongChildren(referencedElement)){
                            addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                        }
                    }else{
                        addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                    }
                }else{
                    addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
                }
            }   
        }else if(p_element instanceof CRS_RuleBlockReference){
            // At a rule block reference only insert is offered: for a clipboard condition, or for
            // a clipboard reference whose block has no unconditional decision.
            if(p_clipboardElement instanceof CRS_Condition 
                    || 
               (p_clipboardElement instanceof CRS_RuleBlockReference &&
                !CRS_Helper.hasUnconditionalDecisionAmongChildren(
                        ((CRS_RuleBlockReference)p_clipboardElement).getRuleBlock()))
            ){
                addEnabledAction(insertClipboardAction, p_enabledActions, p_restActions);
            }
        }
    }
    /**
     * Returns the map of implemented graph actions.
     * @return the map of implemented graph actions
     */
    public Map<String, CRS_GraphAction> getGraphActions(){
        // Returns the field itself, so changes made by callers affect this editor's actions.
        return actionMap;
    }
    
    /**
     * Returns current drag & drop mode.
     * @return the dragMode
     */
    public DRAG_MODE getDragMode(){
        return dragMode;
    }
    
    /**
     * Returns true if current drag mode is different 
     * from NONE.
     * @return true if current drag mode is different 
     * from NONE, false otherwise
     */
    public boolean isDragMode(){
        return dragMode != DRAG_MODE.NONE;
    }
    
    /**
     * Sets current drag & drop mode.
     * @param p_dragMode the dragMode to set
     */
    public void setDragMode(DRAG_MODE p_dragMode) {
        // An event fires only when entering or leaving a drag, that is when either side is NONE.
        // Example: NONE to MOVE fires CRS_DRAG_MODE true, MOVE to COPY fires nothing, COPY to NONE
        // fires false; setting the same mode does nothing.
        boolean fireEvent = p_dragMode == DRAG_MODE.NONE 
                            || dragMode == DRAG_MODE.NONE;
        if(dragMode != p_dragMode){
            dragMode = p_dragMode;
            Globals.getTraceLog().println(4, CLASS_NAME + ".setDragMode() - set dragMode=" 
                    + dragMode + ", fireEvent=" + fireEvent);
            if(fireEvent){
                EventHandler.getInstance().changeState(EAdmin_EventId.CRS_DRAG_MODE.intValue(), 
                        dragMode != DRAG_MODE.NONE, true);
            }
        }
        
    }
    /**
     * Returns current CRS version string.
     * @return the current CRS version string 
     */
    public String getCRSVersion() {
     // Read from the workspace on every call rather than cached here.
     return workspace.getCRSVersion();   
    }
    /**
     * Returns true when the provided action is allowed with respect
     * to current drag mode, otherwise false.<br>
     * If the drag mode is not NONE all actions not defined as 
     * allowed dragged actions are prohibited and otherwise allowed.
     * @param p_action the action to check
     * @return true when the provided action is allowed with respect
     * to current drag mode, otherwise false
     */
    public boolean isActionAllowed(AbstractAction p_action){
        // Drag actions and normal actions exclude each other: in mode NONE any action in
        // allowedDragActions is refused, including the zoom and remove-drag actions, and during a
        // drag only those listed are allowed.
        boolean result = false;
        if(this.dragMode == DRAG_MODE.NONE){
            result = !allowedDragActions.contains(p_action);
        }else{
            result = allowedDragActions.contains(p_action);
        }
        if(!result){
            // Refusals are traced at level 4 with the action class and the current mode.
            Globals.getTraceLog().println(4, CLASS_NAME 
                    + ".isActionAllowed() - action " + p_action.getClass().getName() 
                    + " is blocked because of drag mode " + dragMode);
        }
        return result;
    }
    
    /**
     * Cancels a current drag & drop.<br>
     * This method should be called, e.g., from
     * menu actions and so.
     */
    public void cancelDragAndDrop(){
        // Does nothing when no drag is active; the drag mode itself is not changed here.
        if(dragMode != DRAG_MODE.NONE){
            getRulesPane().cancelDragAndDrop();
        }
    }
    
    /**
     * Return true if CRS RuleBlocks are enabled 
     * for use in this CRS Editor.
     * @return true if CRS RuleBlocks are enabled 
     * for use in this CRS Editor
     */
    public boolean isRuleBlocksEnabled(){
        return this.ruleBlocksEnabled;
    }
    
    /**
     * NONE means no drag; each other constant selects one via-drag action in
     * getCurrentDragElementAction, MOVE, ADD and COPY for elements, MOVE_CONDITION and
     * COPY_CONDITION for conditions.
     */
    public enum DRAG_MODE{
        NONE, 
        MOVE, 
        ADD,
        COPY,
        MOVE_CONDITION, 
        COPY_CONDITION  
    }
    /**
     * Returns the context sensitive help topic 
     * for the currently selected element.   
     * @return the context sensitive help topic 
     * for the currently selected element
     */
    public String getHelpTopic(Object obj)
    {
        // Help.Topic is the fallback kept for selections other than rule, condition, decision or
        // result, such as a rule block reference; no selection and the rule itself both give the
        // general topic.
        String helpTopic = ph.getProperty("Help.Topic", CLASS_NAME);
        
        CRS_GraphElement element = getRulesPane().getSelectedElement();
        if(element == null){
            helpTopic = ph.getProperty("General.Help.Topic", CLASS_NAME);
        }else{
            if(element instanceof CRS_Rule){
                helpTopic = ph.getProperty("General.Help.Topic", CLASS_NAME);
            }else if(element instanceof CRS_Condition){
                helpTopic = ph.getProperty("Condition.Help.Topic", CLASS_NAME);
            }else if(element instanceof CRS_Decision){
                helpTopic = ph.getProperty("Decision.Help.Topic", CLASS_NAME);
            }else if(element instanceof CRS_Result){
                helpTopic = ph.getProperty("Default.Target.Help.Topic", CLASS_NAME);
            }
        }
        return helpTopic;
    }
    
    /**
     * Logs an occurred help error.
     * @param ex the exception occurred
     */
    public void onHelpError(SP_HelpException ex){
        // Help errors are only logged at level 1; no dialog is shown.
        Globals.getTraceLog().println(1, CLASS_NAME + ".onHelpError() - a help error occured: ", ex);
    }
    
}
