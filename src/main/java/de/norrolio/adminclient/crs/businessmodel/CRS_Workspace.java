/*
 * Holds the CRS editor's shared state in one lazily created instance and moves rules between the
 * server, XML and the in-memory graph. initialize() must run before most other calls, because it
 * builds the XML handler and the undo manager, reads crsConfig.xml for default queues, categories
 * and indicator types, and registers for the CRS events. Loading runs loadRuleData →
 * loadXMLRulesData (read, queue rework, checkRulesStructure, tree restructure), and
 * setCurrentRulesData then records element usage. Saving runs buildXMLRulesData and keeps the
 * cached address map items in step with the server. adminEventChanged feeds the undo/redo manager
 * and recomputes dirty flags after a save.
 */
package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.EAdmin_EventId;
import de.norrolio.adminclient.crs.gui.actions.CRS_UndoableGraphAction;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.adminclient.utils.AdminEvent;
import de.norrolio.adminclient.utils.EventHandler;
import de.norrolio.adminclient.utils.IAdminEventListener;
import de.norrolio.adminclient.utils.IUndoableAction;
import de.norrolio.adminclient.utils.UndoRedoManager;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.MsgBox;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

/**
 * The CRS_Workspace contains all relevant data that are needed by the
 * CRS_Editor. A CRS_Class can easily access the CRS_Workspace by calling the
 * static method CRS_Workspace.getInstance().
 * 
 * Before using the CRS_Workspace the initialize() method must be called!
 */
public class CRS_Workspace implements IAdminEventListener {
	// configElement types
	public static final int ELEMENT_TYPE_CRS_RULES = 1;
	public static final char TYPE_BASIS_CONF = '7';
	public static final char TYPE_CONF_ELEMENT = '8';
	public static final char TYPE_ADDRESS_MAP = '9';
	/**
	 * Key of the address map item whose privateElement holds the config element id of the active
	 * rule; getRuleIdByFileName turns it into the pseudo rule name "crs".
	 */
	public static final String ADDR_FILE_NAME = "crsrules.ini";
	public static final String ADDR_ACTIVE_FILE_NAME = "crs.xml";
	/**
	 * A rule's own address map item is keyed by rule id plus this suffix, so rule "abc" is stored
	 * under "abc.xml"; getAllCRSRuleIds reverses this by taking the base name.
	 */
	public static final String ADDR_FILENAME_SUFFIX = ".xml";

	// constants
	public static final String CONSTANT_IDENTIFIER = "@";
	/**
	 * A condition range value starting with "$" names a variable by id (for "$12", id 12), while
	 * one starting with "@" names a constant by name; checkRulesStructure strips the prefix and
	 * resolves the rest.
	 */
	public static final String VARIABLE_IDENTIFIER = "$";
	public static final int VARIABLE_ID_LAST_QUEUE = 1;
	/**
	 * Variable ids of the server risk indicators attached to decisions whose weight function is
	 * "Amount", "VIP" or "Amount_VIP".
	 */
	public static final int VARIABLE_ID_AMOUNT = 211;
	public static final int VARIABLE_ID_VIP = 114;
	/**
	 * Keys of the queue map kept in CRS_RulesData: DEF marks the default queue list checked by
	 * checkBNOSpecificQueues, and ALL holds the queues read from the "999" entry.
	 */
	public static final String KEY_QUEUES_DEF = "DEF";
	public static final String KEY_QUEUES_ALL = "ALL";
	/**
	 * Key under which the default queues from crsConfig.xml are placed in each rules data's queue
	 * map; processBNOQueues removes it again before XML is written.
	 */
	public static final String KEY_DEFAULT_QUEUES = "defaultQueues";
	public static final String CONFIG_XML = "crsConfig.xml";
	public static final String DEF_RESETPOINT_NAME = "Input";
	/**
	 * Placeholder variable id; a condition carrying it still gets its range reset, but is not
	 * logged as a missing variable. Server risk indicators using it are reported in
	 * getRiskIndicators.
	 */
	public static final int RESERVED_VARIABLE_ID = Integer.MIN_VALUE;

	/**
	 * Start id for new elements: set in initialize to the default queue count minus one plus the
	 * number of server risk indicators, so with 5 queues and 20 indicators it becomes 4 + 20 = 24.
	 */
	private long firstAvailableCRSId = 0;
	/**
	 * Static counters shared by the whole class; the report methods raise them while XML is read,
	 * the getNext methods hand out the next number, and clearCurrentData sets both back to 0.
	 */
	private static int nextQueueNumber = 0;
	private static int nextDecisionIdNumber = 0;
	/**
	 * Cache of all address map items from the server; null means not loaded yet, and
	 * resetAddressMaps clears it so the next getAllAddressMaps call fetches it again.
	 */
	private List<AddressMapItem> addressMaps = null;
	private Admin_ServerInterface serverInterface = null;
	private CRS_XMLHandler xmlHandler = null;
	/**
	 * Loaded once by getRiskIndicators; each rules data receives the result of
	 * CRS_Helper.cloneRiskIndicators on this list rather than the list itself.
	 */
	private List<CRS_RiskIndicator> riskIndicators = null;// from server
	private List<CRS_Queue> defaultQueues = null;// from xml
	private Map<String, List<CRS_IndicatorTypeConfig>> indicatorTypes = null;// from
																				// xml
	private boolean isCurrentRuleNew = true;
	private boolean isCurrentRuleLoadedFromDB = false;
	private CRS_Queue outputQueue = null;
	private CRS_Queue inputQueue = null;
	private String activeAddressMapFilename = null;
	private Vector visualCategories = null;
	private Vector technicalCategories = null;
	/**
	 * The copied graph element and the rule block reference it came from are always set together
	 * by setClipboard; clearCurrentData only clears the element.
	 */
	private CRS_GraphElement clipboard = null;
	private CRS_RuleBlockReference clipboardRuleBlockReference = null;
	private UndoRedoManager undoRedoManager = null;

	/**
	 * Overwritten in initialize from the property CRS_Editor.Tree.Default.Expanded.
	 */
	public static boolean TREE_DEFAULT_EXPANDED = false;

	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static CRS_Workspace INSTANCE = null;
	/**
	 * Set only at the end of initialize, so an exception thrown earlier leaves it false and the
	 * next initialize call runs the whole setup again.
	 */
	private boolean initialized = false;
	private CRS_RulesData currentRulesData = null;
	private String crsVersion = null;
	private CRS_GraphElementsManager graphElementsManager = null;
	/**
	 * The undoable action recorded through setDirtyGraphAction; the CRS_DATA_SAVED branch of
	 * adminEventChanged uses it as the pivot for the dirty flags of all other actions.
	 */
	private CRS_UndoableGraphAction dirtyGraphAction = null;

	private CRS_Workspace() {
		super();
		// Requires a current SB_Workspace whose server interface is an Admin_ServerInterface,
		// since the cast happens at construction time.
		serverInterface = (Admin_ServerInterface) (SB_Workspace.getCurrentWorkspace()).getServerInterface();
	}

	/**
	 * The check and assignment are not guarded, so the first call decides which instance every
	 * later call returns.
	 */
	public static CRS_Workspace getInstance() throws SP_Exception {
		if (INSTANCE == null) {
			INSTANCE = new CRS_Workspace();
		}

		return INSTANCE;
	}

	/**
	 * Reads the CRS configuration (crsConfig.xml) and registers the workspace
	 * for the CRS events. Only the first call has an effect.
	 * 
	 * @throws SP_Exception
	 */
	public void initialize() throws SP_Exception {
		// Only the first successful call does anything; later calls return at once.
		if (!initialized) {

			crsVersion = getCRSVersion();
			Globals.getTraceLog().println(8,
					"CRS_Workspace.initialize() - crs version: " + crsVersion);

			// Built before any rules are read, because loadXMLRulesData and buildXMLRulesData both
			// go through this handler.
			xmlHandler = new CRS_XMLHandler(this);

			visualCategories = new Vector();
			technicalCategories = new Vector();

			InputStream xmlResourceAsStream = null;
			CRS_XMLConfigReader reader = new CRS_XMLConfigReader(this,
					new CRS_ElementIdGenerator(1L));
			// The custom resource path property, which may be null, is passed with the CRS version
			// so CRS_Helper can pick the matching crsConfig.xml.
			String customResourcePath = (SB_Workspace.getCurrentWorkspace()).ph
					.getProperty("Custom.Resources.Path", null, "admin");
			xmlResourceAsStream = CRS_Helper.getXMLResourceAsStream(getCRSVersion(), CONFIG_XML, customResourcePath);

			// A missing config is only traced; the reader is still queried below, so queues,
			// indicator types and categories take whatever the reader holds without input.
			if (xmlResourceAsStream != null) {
				reader.readXML(xmlResourceAsStream);
			} else {
				Globals.getTraceLog().println(1,
						"CRS_Workspace.initialize() - can't read config file: " + CONFIG_XML);
			}

			// Everything below depends on the reader having run: the input and output queues are
			// looked up by number inside the default queue list it produced.
			activeAddressMapFilename = reader.getActiveAddressMapFilename();
			defaultQueues = reader.getQueues();
			indicatorTypes = reader.getIndicatorTypes();
			outputQueue = CRS_Helper.getQueueByNumber(reader.getOutputQueueNumber(), defaultQueues);
			inputQueue = CRS_Helper.getQueueByNumber(reader.getInputQueueNumber(), defaultQueues);

			// Each category whose type equals "visual" (any case) goes to the visual list; every
			// other type, whatever its value, goes to the technical list.
			ArrayList queueCategories = reader.getQueueCategories();
			for (int i = 0; i < queueCategories.size(); i++) {

				CRS_QueueCategory category = (CRS_QueueCategory) queueCategories.get(i);
				if ((category.getType()).equalsIgnoreCase("visual")) {
					visualCategories.add(category);
				} else {
					technicalCategories.add(category);
				}
			}

			// the firstAvailableCRSId will be incremented by new created
			// elements starting at this number
			if (defaultQueues != null) {
				// With an empty default queue list this gives -1; with a null list the field keeps
				// its previous value.
				firstAvailableCRSId = defaultQueues.size() - 1;
			}
			// getRiskIndicators starts its id generator at the value set just above, and only
			// afterwards is its count added; a server failure is swallowed, leaving riskIndicators
			// null so the next call tries again.
			try {
				// offset by the number of server risk indicators
				firstAvailableCRSId += getRiskIndicators().size();
			} catch (SP_Exception e) {
			}

			// The property lookup returns an Object that must be a Boolean, or the cast fails and
			// initialize aborts before the event listeners are registered.
			TREE_DEFAULT_EXPANDED = ((Boolean) (SB_Workspace.getCurrentWorkspace()).ph
					.getProperty("CRS_Editor.Tree.Default.Expanded", 0, null)).booleanValue();

			// Undo depth comes from CRS_Editor.UndoRedo.maxSteps, falling back to 10 when the
			// property is not defined.
			this.undoRedoManager = new UndoRedoManager((Integer) (SB_Workspace.getCurrentWorkspace()).ph
					.getPropertyDef("CRS_Editor.UndoRedo.maxSteps", 5,
							null, Integer.valueOf(10)));

			// These six registrations route the undo, load, import, new, save and remove events to
			// adminEventChanged; without them the undo history would never be reset or flagged
			// after a save.
			EventHandler.getInstance().addEventListener(
					EAdmin_EventId.CRS_UNDO_REDO_ACTION_AVAILABLE.intValue(), this);
			EventHandler.getInstance().addEventListener(
					EAdmin_EventId.CRS_DATA_LOADED.intValue(), this);
			EventHandler.getInstance().addEventListener(
					EAdmin_EventId.CRS_DATA_IMPORTED.intValue(), this);
			EventHandler.getInstance().addEventListener(
					EAdmin_EventId.CRS_DATA_NEW.intValue(), this);
			EventHandler.getInstance().addEventListener(
					EAdmin_EventId.CRS_DATA_SAVED.intValue(), this);
			EventHandler.getInstance().addEventListener(
					EAdmin_EventId.CRS_DATA_REMOVED.intValue(), this);

			initialized = true;
		}
	}

	public CRS_RulesData getCurrentRulesData() {
		return getCurrentRulesData(true);
	}

	/**
	 * With lazyInit false this returns null when no rules data is set; with true it creates and
	 * keeps an empty CRS_RulesData, so callers never see null.
	 */
	public CRS_RulesData getCurrentRulesData(boolean lazyInit) {
		if (currentRulesData == null && lazyInit) {
			currentRulesData = new CRS_RulesData(this);
		}
		return currentRulesData;
	}

	public String getCurrentRulesId() {
		// Goes through the lazy getter, so asking for the id when nothing is loaded creates an
		// empty rules data as a side effect.
		return getCurrentRulesData().getRuleId();
	}

	private String getRuleIdByFileName(String filename) {
		// Strips path and extension, so "crs.xml" becomes "crs" and "rule1.xml" becomes "rule1".
		return FilenameUtils.getBaseName(filename);
	}

	/**
	 * This method checks if all elements of the rulesData have references to
	 * the objects of the rulesData (variables, constants, rule blocks, queues)
	 * and replaces the references read from the xml by these objects.
	 * Incomplete references mark the rulesData as incomplete; an SP_Exception
	 * is thrown if a referenced constant, variable, rule block or queue can not
	 * be found at all.
	 * 
	 * @param rulesData
	 * @throws SP_Exception
	 */
	private void checkRulesStructure(CRS_RulesData rulesData) throws SP_Exception {

		// Checks the main rule tree first, then the tree of each rule block; each block's tree is
		// entered through its first child, so a block without children fails at get(0).
		checkRulesStructure(rulesData.getRuleElement(), rulesData);

		List ruleBlocks = rulesData.getRuleBlocks();
		for (CRS_RuleBlock ruleBlock : (List<CRS_RuleBlock>) ruleBlocks) {

			checkRulesStructure((CRS_GraphElement) ruleBlock.getChildren().get(0), rulesData);
		}
	}

	private void checkRulesStructure(CRS_GraphElement graphElement, CRS_RulesData rulesData)
			throws SP_Exception {

		// Each branch resolves the references of one element type against rulesData; missing parts
		// that can be repaired only clear the complete flag, while missing constants, rule blocks
		// and non-Wait queues throw SP_Exception.
		if (graphElement instanceof CRS_Link) {
			// links need no check
		} else if (graphElement instanceof CRS_Condition) {
			CRS_Condition condition = ((CRS_Condition) (graphElement));

			// The variable is first looked up among the risk indicators read from the XML and then
			// among the interim result variables.
			CRS_Variable xmlVariable = getXMLVariableById(condition.getVariableId(), rulesData);

			if (xmlVariable == null) {
				// The reserved id is expected to have no variable, so only other ids are traced,
				// but the condition is reset in both cases.
				if (condition.getVariableId() != RESERVED_VARIABLE_ID) {
					Globals.getTraceLog().println(
							1,
							"CRS_Workspace.checkRulesStructure() - "
									+ "Tag Compare"
									+ ": XML Variable not found by variable id "
									+ condition.getVariableId());
				}
				// The range is reset to "n/a" and "true" with no range elements; since neither
				// value starts with "@" or "$", the constant and variable checks below are skipped
				// for this condition.
				rulesData.setComplete(false);

				// reset the range values
				condition.setRangeMin("n/a");
				condition.setRangeMax("true");
				condition.setRangeMinElement((CRS_Variable) null);
				condition.setRangeMaxElement((CRS_Variable) null);
			} else {
				CRS_Variable serverVariable = xmlVariable;
				// XML risk indicators only carry an id; the full object is taken from the rules
				// data's own server risk indicator list, which may not contain that id.
				if (xmlVariable.getSubType() == CRS_Variable.SUBTYPE.RISK_INDICATOR) {
					serverVariable = CRS_Helper.getRiskIndicatorByVariableId(rulesData
							.getRiskIndicators(), xmlVariable.getVariableId());
				}
				// When the server variable is missing the condition keeps its previous variable,
				// and is reset like an unknown variable.
				if (serverVariable == null) {
					Globals.getTraceLog().println(
							1,
							"CRS_Workspace.checkRulesStructure() - " + "Tag Compare"
									+ ": Server variable not found by variable id "
									+ xmlVariable.getVariableId());

					rulesData.setComplete(false);

					// reset the range values
					condition.setRangeMin("n/a");
					condition.setRangeMax("true");
					condition.setRangeMinElement((CRS_Variable) null);
					condition.setRangeMaxElement((CRS_Variable) null);
				} else {
					// replace incomplete reference by the complete one
					condition.setVariable(serverVariable);
				}
			}

			// check if the rangeMin/rangeMax values fit the variable type
			if (condition.getVariable() != null) {
				// Range values that do not fit the variable's type make the whole load fail
				// instead of just marking the rule incomplete.
				if (!CRS_Helper.checkCondition(condition, this.getIndicatorTypes())) {
					Globals.getTraceLog().println(
							1,
							"CRS_Workspace.checkRulesStructure() - "
									+ "Tag Compare"
									+ ": Invalid rangeMin/rangeMax value for variable type "
									+ condition.getVariable().getXmlType()
									+ " of variableId "
									+ condition.getVariable().getVariableId());
					throw new SP_Exception(0,
							"SP_Exception.CRS.Error.ReadXml");
				}
			}
			// check constants
			if (condition.getRangeMin().startsWith(CONSTANT_IDENTIFIER)) {
				// For rangeMin "@LIMIT" the name "LIMIT" is matched case-insensitively; the string
				// stays as read, and only the range element now points at the constant object.
				CRS_Constant crsConstant = getXMLConstantByName(condition.getRangeMin()
						.substring(CONSTANT_IDENTIFIER.length()), rulesData);
				if (crsConstant == null) {
					Globals.getTraceLog()
							.println(
									1,
									"CRS_Workspace.checkRulesStructure() - "
											+ "Tag Compare"
											+ ": Constant not found by constant name "
											+ condition.getRangeMin());
					throw new SP_Exception(0,
							"SP_Exception.CRS.Error.ReadXml");
				}
				// rangeMin is always set to the String value. But now the
				// CRS_Constant is set,
				// so that the rangeMin will always show the correct value.
				condition.setRangeMinElement(crsConstant);
			}
			// Same resolution as for rangeMin, applied to rangeMax.
			if (condition.getRangeMax().startsWith(CONSTANT_IDENTIFIER)) {
				CRS_Constant crsConstant = getXMLConstantByName(condition.getRangeMax()
						.substring(CONSTANT_IDENTIFIER.length()), rulesData);
				if (crsConstant == null) {
					Globals.getTraceLog()
							.println(
									1,
									"CRS_Workspace.checkRulesStructure() - "
											+ "Tag Compare"
											+ ": Constant not found by constant name "
											+ condition.getRangeMax());
					throw new SP_Exception(0,
							"SP_Exception.CRS.Error.ReadXml");
				}
				// rangeMax is always set to the String value. But now the
				// CRS_Constant is set,
				// so that the rangeMax will always show the correct value.
				condition.setRangeMaxElement(crsConstant);
			}
			// The text after "$" is parsed with Integer.valueOf, so a non-numeric value such as
			// "$x" throws NumberFormatException rather than SP_Exception.
			if (condition.getRangeMin().startsWith(VARIABLE_IDENTIFIER)) {
				CRS_Variable crsVariable = getXMLVariableById(Integer.valueOf(condition
						.getRangeMin().substring(VARIABLE_IDENTIFIER.length())), rulesData);
				if (crsVariable == null) {
					Globals.getTraceLog()
							.println(
									1,
									"CRS_Workspace.checkRulesStructure() - "
											+ "Tag Compare"
											+ ": Variable not found by variable id "
											+ condition.getRangeMin());
					throw new SP_Exception(0,
							"SP_Exception.CRS.Error.ReadXml");
				}
				// A risk indicator found in the XML list is swapped for the server object with the
				// same id; that lookup can give null, which is then stored as the range element.
				if (crsVariable.getSubType() == CRS_Variable.SUBTYPE.RISK_INDICATOR) {
					crsVariable = CRS_Helper.getRiskIndicatorByVariableId(rulesData
							.getRiskIndicators(), crsVariable.getVariableId());
				}
				condition.setRangeMinElement(crsVariable);
			}
			if (condition.getRangeMax().startsWith(VARIABLE_IDENTIFIER)) {
				CRS_Variable crsVariable = getXMLVariableById(Integer.valueOf(condition
						.getRangeMax().substring(VARIABLE_IDENTIFIER.length())), rulesData);
				if (crsVariable == null) {
					Globals.getTraceLog().println(
							1,
							"CRS_Workspace.checkRulesStructure() - " + "Tag Compare"
									+ ": Variable not found by variable id "
									+ condition.getRangeMax());
					throw new SP_Exception(0,
							"SP_Exception.CRS.Error.ReadXml");
				}
				if (crsVariable.getSubType() == CRS_Variable.SUBTYPE.RISK_INDICATOR) {
					crsVariable = CRS_Helper.getRiskIndicatorByVariableId(rulesData
							.getRiskIndicators(), crsVariable.getVariableId());
				}
				condition.setRangeMaxElement(crsVariable);
			}
		} else if (graphElement instanceof CRS_Decision) {
			CRS_Decision decision = ((CRS_Decision) (graphElement));
			// A decision without an id only marks the rule incomplete; processCurrentRulesData
			// later also lists it as unprocessed, which makes isValidRuleStructure fail.
			if (decision.getDecisionId() == null || decision.getDecisionId().isEmpty()) {
				Globals.getTraceLog().println(
						4,
						"CRS_Workspace.checkRulesStructure() - "
								+ "Tag Decision"
								+ ": found decision where decisionId is null or empty: "
								+ decision.toTechnicalString());
				rulesData.setComplete(false);
			}

			// The weight function is compared ignoring case; "Amount", "VIP" and "Amount_VIP"
			// select and attach the matching server risk indicators, so these ids must be in the
			// rules data's risk indicator list.
			if (decision.getWeightFunction().equalsIgnoreCase("Amount")) {
				CRS_RiskIndicator ri = CRS_Helper.getRiskIndicatorByVariableId(rulesData
						.getRiskIndicators(), VARIABLE_ID_AMOUNT);
				ri.setSelected(true);
				decision.setAmountVariable(ri);
			} else if (decision.getWeightFunction().equalsIgnoreCase("VIP")) {
				CRS_RiskIndicator ri = CRS_Helper.getRiskIndicatorByVariableId(rulesData
						.getRiskIndicators(), VARIABLE_ID_VIP);
				ri.setSelected(true);
				decision.setVipVariable(ri);
			} else if (decision.getWeightFunction().equalsIgnoreCase(
					"Amount_VIP")) {
				CRS_RiskIndicator ri = CRS_Helper.getRiskIndicatorByVariableId(rulesData
						.getRiskIndicators(), VARIABLE_ID_AMOUNT);
				ri.setSelected(true);
				decision.setAmountVariable(ri);
				ri = CRS_Helper.getRiskIndicatorByVariableId(rulesData
						.getRiskIndicators(), VARIABLE_ID_VIP);
				ri.setSelected(true);
				decision.setVipVariable(ri);
			}
			// Each interim result is linked to the variable with its id; a missing variable clears
			// the complete flag, but the null is still set on the interim result.
			List interimResults = decision.getInterimResults();
			for (Iterator it = interimResults.iterator(); it.hasNext();) {
				CRS_InterimResult interimResult = (CRS_InterimResult) it
						.next();
				CRS_InterimResultVariable ir = CRS_Helper.getInterimResultByVariableId(
						rulesData.getInterimResultVariables(), interimResult.getVariableId());
				if (ir == null) {
					Globals.getTraceLog().println(
							1,
							"CRS_Workspace.checkRulesStructure() - "
									+ "Tag Decision"
									+ ": Interim result variable not found by variable id "
									+ interimResult.getVariableId());
					rulesData.setComplete(false);
				}
				interimResult.setVariable(ir);
			}

		} else if (graphElement instanceof CRS_RuleBlockReference) {

			CRS_RuleBlockReference ruleBlockReference = ((CRS_RuleBlockReference) (graphElement));
			// Rule blocks are matched by name; a reference whose block is missing stops the load
			// with an exception.
			CRS_RuleBlock ruleBlock = CRS_Helper.getRuleBlockByName(rulesData.getRuleBlocks(),
					ruleBlockReference.getName());
			if (ruleBlock == null) {

				Globals.getTraceLog().println(
						1,
						"CRS_Workspace.checkRulesStructure() - "
								+ "Tag RuleBlockReference"
								+ ": RuleBlock not found by name "
								+ ruleBlockReference.getName());
				throw new SP_Exception(0, "SP_Exception.CRS.Error.ReadXml");
			}

		} else if (graphElement instanceof CRS_Result) {
			CRS_Result result = (CRS_Result) graphElement;
			// A result whose type is "Wait" (any case) may name no existing queue; any other type
			// without a queue aborts the load, and a found queue replaces the number-only
			// reference.
			CRS_Queue localQueue = rulesData.getQueueByNumber(result.getQueueNumber());
			if (!result.getType().equalsIgnoreCase("Wait") && localQueue == null) {

				Globals.getTraceLog().println(
						1,
						"CRS_Workspace.checkRulesStructure() - " + "Tag Target"
								+ ": Queue not found by queue number " + result.getQueueNumber());
				throw new SP_Exception(0, "SP_Exception.CRS.Error.ReadXml");
			} else if (localQueue != null) {
				result.setQueue(localQueue);
			}
		}
		// and recursively call all children, too
		List children = graphElement.getChildren();
		// Runs for every element type, links included, so the whole subtree below each element is
		// checked.
		for (int i = 0; i < children.size(); i++) {
			this.checkRulesStructure((CRS_GraphElement) children.get(i), rulesData);
		}
	}

	public boolean isCurrentRuleStructureValid() {
		// Trace level 0 is used when the caller does not pass one.
		return isCurrentRuleStructureValid(0);
	}

	public boolean isCurrentRuleStructureValid(int tracelevel) {
		// Passes the current data without lazy creation, so with no rules data loaded the result
		// is false instead of an empty rules data being created.
		return isValidRuleStructure(getCurrentRulesData(false), false, tracelevel);
	}

	public boolean isValidRuleStructure(CRS_RulesData ruleData, boolean isConfigReader, int tracelevel) {

		boolean result = true;

		// Checks run in order and only the first failure is traced: null data, unprocessed
		// elements, missing rule element, empty rule id, then the rule's first child.
		if (ruleData == null) {
			Globals.getTraceLog().println(tracelevel,
					"CRS_Workspace.isValidRuleStructure() - is invalid because: specified rules data is null!");
			result = false;
		} else if (!isConfigReader && getGraphsElementManager().getNumberOfUnprocessedElements() != 0) {

			// The count of unprocessed elements is skipped when isConfigReader is true, since the
			// graph elements manager holds state of the current editor data only.
			Globals.getTraceLog().println(
					tracelevel,
					"CRS_Workspace.isValidRuleStructure() - is invalid because: number of unprocessed elements = "
							+ getGraphsElementManager().getNumberOfUnprocessedElements());
			// The individual unprocessed elements are listed only at trace levels 4, -1, 2 and 1.
			if (tracelevel == 4 || tracelevel == -1
					|| tracelevel == 2 || tracelevel == 1) {
				List list = getGraphsElementManager().getUnprocessedElements();
				for (int i = 0; i < list.size(); i++) {
					CRS_GraphElement unprocessedElement = (CRS_GraphElement) list.get(i);
					Globals.getTraceLog().println(tracelevel,
							"CRS_Workspace.isValidRuleStructure() - unprocessed element: "
									+ unprocessedElement.toTechnicalString());
				}
			}
			result = false;
		} else if (ruleData.getRuleElement() == null) {
			Globals.getTraceLog().println(tracelevel,
					"CRS_Workspace.isValidRuleStructure() - is invalid because: ruleElement is null");
			result = false;
		} else if (ruleData.getRuleId() == null || ruleData.getRuleId().isEmpty()) {
			Globals.getTraceLog().println(tracelevel,
					"CRS_Workspace.isValidRuleStructure() - is invalid because: ruleId is empty");
			result = false;
		} else {
			CRS_Rule rule = ruleData.getRuleElement();
			// A rule needs at least one child, and its first child must not be a result;
			// createNewRule's rule, whose only child is its default target, therefore fails here
			// until other elements are placed before it.
			if (rule.getChildren().isEmpty()) {
				Globals.getTraceLog()
						.println(tracelevel,
								"CRS_Workspace.isValidRuleStructure() - is invalid because: rule.getChildren() is empty");
				result = false;
			} else if (rule.getChildren().get(0) instanceof CRS_Result) {
				Globals.getTraceLog()
						.println(
								tracelevel,
								"CRS_Workspace.isValidRuleStructure() - is invalid because: rule.getChildren().get(0) instanceof CRS_Result");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Method to get the next number of queue.
	 */
	public static int getNextQueueNumber() {
		// Pre-increment: with the counter at 0 the first call returns 1, and after
		// reportQueueNumber(7) the next call returns 8.
		nextQueueNumber++;
		return nextQueueNumber;
	}

	/**
	 * Method to get the next free decisionId number.
	 */
	public static int getNextDecisionIdNumber() {
		// Works like getNextQueueNumber: after reportDecisionIdNumber("12") the next id handed out
		// is 13.
		nextDecisionIdNumber++;
		return nextDecisionIdNumber;
	}

	/**
	 * While creating the RulesData from the xml document, it is necessary to
	 * keep track, that all queue numbers are unique!
	 * 
	 * @param number
	 */
	public static void reportQueueNumber(int number) {
		// Keeps the highest number seen; lower or equal numbers leave the counter unchanged.
		if (number > nextQueueNumber) {
			nextQueueNumber = number;
		}
	}

	/**
	 * While creating the RulesData from the xml document, it is necessary to
	 * remember the highest decisionId number, so that when adding a new
	 * decision to the rulesData, it is assigned a new unique decisionId
	 * 
	 * @param id
	 */
	public static void reportDecisionIdNumber(String id) {
		try {
			// Values that do not parse, such as "A1", raise an exception that is caught below and
			// ignored, so only numeric ids move the counter.
			int value = Integer.valueOf(id);
			if (value > nextDecisionIdNumber) {
				nextDecisionIdNumber = value;
			}
		} catch (Exception ex) {
			// ignore ids that are not numeric
		}
	}

	public Vector getTechnicalCategories() {
		return technicalCategories;
	}

	public Vector getVisualCategories() {
		return visualCategories;
	}

	private List<CRS_RiskIndicator> getRiskIndicators() throws SP_Exception {

		// The first successful call fetches the indicators from the server; later calls return the
		// cached list without checking ids again.
		if (riskIndicators == null) {
			riskIndicators = serverInterface.loadCRSVariables(this,
					new CRS_ElementIdGenerator(firstAvailableCRSId));

			// The bounds are the reserved id and the range the message describes as reserved for
			// interim results; a non-null result names the offending indicator.
			String invalidIndicatorName = CRS_Helper.checkServerRiskIndicators(riskIndicators,
					Integer.MIN_VALUE,
					33000,
					33999);
			// An invalid indicator is traced and shown in a dialog, but the list is still cached
			// and returned.
			if (invalidIndicatorName != null) {
				Globals.getTraceLog().println(
						1,
						"CRS_Workspace.getRiskIndicators() - server riskIndicator "
								+ invalidIndicatorName + " either uses reserved id "
								+ Integer.MIN_VALUE + ", or " + "uses an id that is reserved for "
								+ "interim results");
				MsgBox.showMessageDialog(
						Admin_MainWindow.getACInstance(),
						"Server risk indicator "
								+ invalidIndicatorName
								+ " either uses reserved id "
								+ Integer.MIN_VALUE
								+ ", or "
								+ "uses an id that is reserved for interim results",
						0);
			}
		}
		return riskIndicators;
	}

	private void processCurrentRulesData(CRS_RulesData rulesData) {
		// Walks every rule block's children and then the main rule tree, registering usages in the
		// graph elements manager.
		List ruleBlocks = rulesData.getRuleBlocks();
		for (Iterator iterator = ruleBlocks.iterator(); iterator.hasNext();) {
			CRS_RuleBlock ruleBlock = (CRS_RuleBlock) (iterator.next());

			// Rule block contents are walked here and again through each reference below, so
			// usages inside a block are recorded once per reference.
			for (CRS_GraphElement element : ruleBlock.getChildren()) {
				processCurrentRulesData(element);
			}
		}
		// Called from setCurrentRulesData after currentRulesData is assigned, because the element
		// version below resolves queues and blocks via getCurrentRulesData().
		processCurrentRulesData(rulesData.getRuleElement());
	}

	private void processCurrentRulesData(CRS_GraphElement element) {
		// Records which element uses which variable, constant, queue or rule block; conditions
		// without a variable and decisions without an id are stored as unprocessed.
		if (element instanceof CRS_Condition) {

			// process elements used as variable (e.g.
			// riskindicator,variabletyp...)
			CRS_Condition condition = (CRS_Condition) element;
			// A condition left without a variable by checkRulesStructure ends up here, which keeps
			// isValidRuleStructure false until it is fixed.
			if (condition.getVariable() == null) {
				this.getGraphsElementManager().addUnprocessedElement(element);
			} else {
				getGraphsElementManager().addUsedElement(condition.getVariable().getId(),
						condition.getId());
				// handle all queues created in the graph as variables
				// (Identified by Variabletype 5)
				if (condition.getVariable().getType() == CRS_Variable.TYPE_LASTQUEUE) {
					// For a last-queue variable the rangeMin text holds a queue number, so "3"
					// marks queue 3 as used by this condition; the number must parse and the queue
					// must exist.
					int queueNumber = Integer.valueOf(condition.getRangeMin());
					CRS_Queue queueFromNumber = getCurrentRulesData().getQueueByNumber(queueNumber);
					getGraphsElementManager().addUsedElement(queueFromNumber.getId(),
							condition.getId());
				}
			}

			// process elements used as constants
			if (condition.getRangeMinElement() != null) {
				// Range elements set by checkRulesStructure (constants or variables) are
				// registered as used by this condition.
				getGraphsElementManager().addUsedElement(condition.getRangeMinElement().getId(),
						condition.getId());
			}
			if (condition.getRangeMaxElement() != null) {
				getGraphsElementManager().addUsedElement(condition.getRangeMaxElement().getId(),
						condition.getId());
			}
		} else if (element instanceof CRS_Decision) {
			CRS_Decision decision = (CRS_Decision) element;
			// Decisions without an id are recorded as unprocessed, matching the incomplete flag
			// set during loading.
			if (decision.getDecisionId() == null || decision.getDecisionId().isEmpty()) {

				this.getGraphsElementManager().addUnprocessedElement(element);
			}
		} else if (element instanceof CRS_RuleBlockReference) {
			// remember ruleBlocks
			CRS_RuleBlockReference ruleBlockReference = (CRS_RuleBlockReference) element;
			// Resolves the reference by name, stores the block on it and registers the block's
			// original id as used by the reference.
			CRS_RuleBlock ruleBlock = CRS_Helper.getRuleBlockByName(getCurrentRulesData()
					.getRuleBlocks(), ruleBlockReference.getName());

			if (ruleBlock != null) {
				getGraphsElementManager().addUsedElement(ruleBlock.getOriginalId(), element.getId());
				ruleBlockReference.setRuleBlock(ruleBlock);
				// Enters the block's tree through its first child, so usages inside a referenced
				// block are recorded for each reference.
				processCurrentRulesData((CRS_GraphElement) ruleBlockReference.getRuleBlock()
						.getChildren().get(0));
			}
		} else if (element instanceof CRS_Result) {
			CRS_Result result = (CRS_Result) element;
			// A result whose queue number has no queue is not registered; such results are only
			// valid for type "Wait".
			CRS_Queue queue = getCurrentRulesData().getQueueByNumber(result.getQueueNumber());

			if (queue != null) {
				getGraphsElementManager().addUsedElement(queue.getId(), result.getId());
			}
		}

		// Recurses into every element's children regardless of its type.
		List children = element.getChildren();
		for (CRS_GraphElement child : (List<CRS_GraphElement>) children) {
			processCurrentRulesData(child);
		}
	}

	/**
	 * In the admin client only one rule can be active at the same time. The
	 * active rule is referenced by the privateElement of the active
	 * CRS-AddressMapItem (crs.xml), which is created if it does not exist yet.
	 * 
	 * @param rulesData
	 * @throws SP_Exception
	 */
	public void setActiveRule(CRS_RulesData rulesData) throws SP_Exception {
		// Declared as int and cast to char when sent, holding 'C' when the active item is new and
		// 'M' when it is changed.
		int typeOfRulesData = 0;
		// Looks in the cached address maps, which may be older than the server if resetAddressMaps
		// was not called.
		AddressMapItem activeRuleAddressMapItem = getCRSAddressMap(ADDR_ACTIVE_FILE_NAME);
		AddressMapItem newActiveRuleAddressMapItem;

		// Without an active item a new one is created pointing at the rule's config element;
		// otherwise the cached item is changed in place before it is sent to the server.
		if (activeRuleAddressMapItem == null) {
			// create a new item that references the new active ruleData via
			// privateElement
			newActiveRuleAddressMapItem = CRS_Helper.createAddressMapItem(getUniqueID(),
					ADDR_ACTIVE_FILE_NAME, rulesData.getConfigElement().id);
			Globals.getTraceLog().println(
					4,
					"CRS_Workspace.setActiveRule() - no active CRS-AddressMapItem exists yet, "
							+ "creating active CRS-AddressMapItem:"
							+ newActiveRuleAddressMapItem + " for active rule "
							+ rulesData.getRuleId());
			typeOfRulesData = 'C';
		} else {
			newActiveRuleAddressMapItem = activeRuleAddressMapItem;
			newActiveRuleAddressMapItem.privateElement = rulesData.getConfigElement().id;
			typeOfRulesData = 'M';
		}

		// save the active address map item to the database
		serverInterface.updateCRSAddressMap((char) typeOfRulesData, newActiveRuleAddressMapItem);

		// Keeps the cached list in step with the server; a newly created item is added once, an
		// existing one is already in the list.
		if (!getAllAddressMaps().contains(newActiveRuleAddressMapItem)) {
			getAllAddressMaps().add(newActiveRuleAddressMapItem);
			Globals.getTraceLog().println(
					4,
					"CRS_Workspace.updateRulesData() - added CRS-AddressMapItem "
							+ newActiveRuleAddressMapItem + " to list of address maps");
		}

		// The current data's active flag is true only when the rule just activated is the one open
		// in the editor; getCurrentRulesData() creates an empty rules data if none is set.
		getCurrentRulesData().setActive(rulesData.getRuleId().equals(getCurrentRulesData().getRuleId()));
		// Listeners receive the newly active rule id with the state change.
		EventHandler.getInstance().changeState(
				EAdmin_EventId.CRS_ACTIVE_RULE_CHANGED.intValue(), true, true,
				rulesData.getRuleId());

		Globals.getTraceLog().println(
				8,
				"CRS_Workspace.setActiveRule() - changed active rule to "
						+ rulesData.getRuleId());
	}

	/**
	 * This List of AddressMapItems can be used to search for any mappings that
	 * exist in the database. The list of mappings is only loaded on demand.
	 * 
	 * @throws SP_Exception
	 */
	public List<AddressMapItem> getAllAddressMaps() throws SP_Exception {
		// Loads the list once; later calls return the same list, which the update methods modify
		// directly.
		if (addressMaps == null) {
			addressMaps = serverInterface.getAllAddressMaps();
		}
		return addressMaps;
	}

	private AddressMapItem getCRSAddressMap(String key) {
		AddressMapItem result = null;
		try {
			// Files are compared ignoring case, and the first matching item wins.
			for (int i = 0; i < getAllAddressMaps().size(); i++) {
				AddressMapItem item = getAllAddressMaps().get(i);
				if (item.file.equalsIgnoreCase(key)) {
					return item;
				}
			}
		} catch (SP_Exception ex) {
			// A missing list (NoDataException) is treated as no match without tracing; other
			// server errors are traced, and in both cases null is returned.
			if(!(ex instanceof NoDataException)){
				Globals.getTraceLog().println(1,
						"CRS_Workspace.getCRSAddressMap() - an " + "ERROR occured:", ex);
			}
		}
		return result;
	}

	private void clearCurrentData() {

		this.getGraphsElementManager().clearUnprocessedElements();
		this.getGraphsElementManager().clearUsedByMap();
		this.getGraphsElementManager().clearSyncRuleBlockElements();
		// Decision id and queue numbering restart at 0 for the next rules data.
		CRS_Workspace.nextDecisionIdNumber = 0;
		CRS_Workspace.nextQueueNumber = 0;
		clipboard = null;
		currentRulesData = null;
		// The editor is marked clean whenever the current data is replaced, which needs the main
		// window and its CRS editor to exist.
		Admin_MainWindow.getACInstance().getCRSEditor().setDirty(false);
	}

	/**
	 * Loads the rule data of the given rule and marks it as active if it is
	 * the currently active rule.
	 * 
	 * @throws SP_Exception
	 */
	public CRS_RulesData loadRuleData(String ruleId) throws SP_Exception {
		// Asks the server for all rule ids to find the active one before loading, so the returned
		// data carries the right active flag.
		String activeRuleId = getActiveRuleId();
		return loadRuleData(ruleId, activeRuleId);
	}

	/**
	 * Loads the rule data of the given rule and marks it as active if its
	 * rule id equals the given active rule id.
	 * 
	 * @throws SP_Exception
	 */
	public CRS_RulesData loadRuleData(String ruleId, String activeRuleId) throws SP_Exception {

		// The data is always returned, even when loading fails with NoDataException, in which case
		// it stays as constructed.
		CRS_RulesData rulesData = new CRS_RulesData(this);
		loadRuleData(rulesData, ruleId, activeRuleId);

		return rulesData;
	}

	/**
	 * Loads the rule data of the given rule into the given rulesData and
	 * marks it as active if its rule id equals the given active rule id.
	 * 
	 * @throws SP_Exception
	 */
	public void loadRuleData(CRS_RulesData rulesData, String ruleId, String activeRuleId)
			throws SP_Exception {
		try {
			// The config element id comes from the rule's address map item, or is the rule id
			// itself when no item exists.
			String confElementId = getConfElemIdByRuleName(ruleId);
			rulesData.setConfigElement(serverInterface.loadRulesData(confElementId));
			// The selection flags set later by processSelectedXMLRiskIndicators and
			// checkRulesStructure act on the list handed over here.
			rulesData.setRiskIndicators(CRS_Helper.cloneRiskIndicators(this.getRiskIndicators()));
			ByteArrayInputStream bais = null;
			try {
				// The stored XML text is turned into bytes with the crs.file.encoding system
				// property (default UTF-8), the same property used when saving, so reading and
				// writing agree.
				bais = new ByteArrayInputStream(rulesData.getConfigElement().value
						.getBytes(System.getProperties().getProperty("crs.file.encoding", "UTF-8")));
			} catch (UnsupportedEncodingException ex) {
				Globals.getTraceLog().println(1,
						"CRS_Workspace.loadRuleData() - encoding " + "ERROR: " + ex.getMessage());
			}
			try {
				// Parse errors pass through unchanged; the stream is closed in the finally block
				// either way.
				loadXMLRulesData(bais, rulesData);
			} catch (SP_Exception spex) {
				throw spex;
			} finally {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Set after parsing, because the rule id is only known once the XML has been read.
			rulesData.setActive(rulesData.getRuleId().equals(activeRuleId));
		} catch (NoDataException e) {
			// no serious error
		} catch (OutOfMemoryError e) {
			Globals.getTraceLog().println(1,
					"CRS_Workspace.loadRuleData() - system run out of memory: ", e);
			MsgBox.showMessageDialog(Admin_MainWindow.getACInstance(),
					Admin_MainWindow.getACInstance().sbWorkspace.ph.getProperty(
							"Message.Unexpected.Error",
							"CRS_Editor"), 0);
			// Out-of-memory shows a generic message and is turned into an SP_Exception with an
			// empty message key.
			throw new SP_Exception(0, "");
		}
	}

	/**
	 * Returns the id of the configuration element referenced by the address map
	 * item of the given rule, or the rule name itself if no such item exists.
	 */
	private String getConfElemIdByRuleName(String ruleName) {
		String confElemId = ruleName;
		// The item key is the rule name plus ".xml"; for the name "crs" this is the active rule
		// item itself.
		AddressMapItem addressMapItem = getCRSAddressMap(ruleName + ADDR_FILENAME_SUFFIX);
		if (addressMapItem != null) {
			confElemId = addressMapItem.privateElement;
		}
		return confElemId;
	}

	public String getActiveRuleId() throws SP_Exception {
		String ruleId = null;
		// Gives "crs", whose lookup below finds the active item and returns the config element id
		// it points to.
		String activeRuleName = getRuleIdByFileName(ADDR_ACTIVE_FILE_NAME);
		String confElemId = getConfElemIdByRuleName(activeRuleName);
		if (confElemId != null) {
			// Finds the rule whose own item references the same config element; the rule ids come
			// fresh from the server, while each comparison uses the cached address maps.
			ruleId = getAllCRSRuleIds().stream()
					.filter(id -> confElemId.equals(getConfElemIdByRuleName(id))).findAny()
					.orElse(null);
		}
		return ruleId;
	}

	public void setCurrentRulesData(CRS_RulesData currentRulesData) {
		// A non-null rules data counts as loaded from the database and not new; passing null
		// clears the workspace and marks nothing as loaded.
		setCurrentRulesData(currentRulesData, false, currentRulesData != null);
	}

	/**
	 * This method can be used to set a new CRS_RulesData and to reset all
	 * CRS_Workspace attributes. It is used by setCurrentRulesData(CRS_RulesData
	 * currentRulesData).
	 */
	public void setCurrentRulesData(CRS_RulesData currentRulesData, boolean isCurrentRuleNew,
			boolean isCurrentRuleLoadedFromDB) {

		// Clearing first also drops the usage map and the counters, so nothing from the previous
		// rule remains when the new one is processed.
		clearCurrentData();
		this.currentRulesData = currentRulesData;
		this.isCurrentRuleNew = isCurrentRuleNew;
		this.isCurrentRuleLoadedFromDB = isCurrentRuleLoadedFromDB;
		Globals.getTraceLog().println(
				4,
				"CRS_Workspace.setCurrentRulesData() - isCurrentRuleNew=" + this.isCurrentRuleNew
						+ ", isCurrentRuleLoadedFromDB=" + this.isCurrentRuleLoadedFromDB
						+ ", currentRulesData=" + getCurrentRulesId());

		// Usage tracking needs a rule element, and the CRS_DATA_LOADED state sent below is true
		// only when one exists; adminEventChanged answers a true state by resetting the undo
		// history.
		if (this.currentRulesData != null && this.currentRulesData.getRuleElement() != null) {
			processCurrentRulesData(this.currentRulesData);
		}

		// now set loaded state: Loaded, if the new ruleData and its
		// ruleElement are not null
		EventHandler.getInstance().changeState(
				EAdmin_EventId.CRS_DATA_LOADED.intValue(),
				(this.currentRulesData != null && this.currentRulesData.getRuleElement() != null),
				true);
	}

	private void loadXMLRulesData(InputStream stream, CRS_RulesData rulesData) throws SP_Exception {
		// The handler fills rulesData from the stream; the steps below assume the queues, risk
		// indicators and graph are now present.
		xmlHandler.readXML(stream, rulesData);
		CRS_Rule rule = rulesData.getRuleElement();

		// The map is changed in place: the "999" list moves to ALL, and the config's default
		// queues are added before completeness is checked.
		Map queues = rulesData.getQueues();
		// enter the BNO specific queues into ALL; this is reverted when the
		// xml is built
		processBNOQueues(queues, true, rulesData);
		queues.put(KEY_DEFAULT_QUEUES, defaultQueues);
		rulesData.setQueues(queues);
		// the rulesData is incomplete if the default queue 'DEF' is missing
		rulesData.setComplete(checkBNOSpecificQueues(queues));
		// Marks the server risk indicators named in the XML as selected, so buildXMLRulesData
		// writes them out again on save.
		processSelectedXMLRiskIndicators(rulesData);

		// Runs after the queues and risk indicators are set up, because it resolves conditions,
		// decisions and results against them.
		checkRulesStructure(rulesData);

		// restructure the trees of the rule and of every ruleBlock for input
		CRS_Rule graph = (CRS_Rule)rule.clone();
		// The trees are restructured from the original into a clone, and the clones then replace
		// the rule element and the rule blocks.
		CRS_Helper.restructureTreeForInput(rule, graph);

		List<CRS_RuleBlock> ruleBlockGraphs = new ArrayList<CRS_RuleBlock>();
		for (CRS_RuleBlock ruleBlock : rulesData.getRuleBlocks()) {
			CRS_RuleBlock ruleBlockClone = (CRS_RuleBlock)ruleBlock.clone();
			CRS_Helper.restructureTreeForInput(ruleBlock, ruleBlockClone);
			ruleBlockGraphs.add(ruleBlockClone);
		}
		// The rules data ends up holding the restructured block clones, not the blocks read from
		// the XML.
		rulesData.setRuleBlocks(ruleBlockGraphs);

		rulesData.setRuleElement(graph);
	}

	/**
	 * Checks that the default queue 'DEF' is available if BNO specific queues
	 * exist.
	 * 
	 * @param bnoSpecificQueues
	 * @return false if the default queue 'DEF' is missing
	 */
	private boolean checkBNOSpecificQueues(Map<String, List<CRS_Queue>> bnoSpecificQueues) {
		boolean result = true;
		List<CRS_Queue> defQueues = bnoSpecificQueues.get(KEY_QUEUES_DEF);
		// The map always holds ALL and defaultQueues after loading, so a third key signals
		// BNO-specific queues; with keys ALL, defaultQueues and one more but no DEF, the result is
		// false.
		if (defQueues == null && bnoSpecificQueues.keySet().size() > 2) {
			Globals.getTraceLog().println(1,
					"CRS_Workspace.checkBNOSpecificQueues() - Default Queue 'DEF' missing: In a "
							+ "BNO specific environment the default queue 'DEF' must be available!");
			result = false;
		}

		return result;

	}

	private void processSelectedXMLRiskIndicators(CRS_RulesData ruleData) {
		// Each risk indicator named in the XML selects the server indicator with the same id; ids
		// the server does not know are skipped.
		for (int i = 0; i < ruleData.getTmpXmlRiskIndicators().size(); i++) {
			CRS_RiskIndicator tmpRiskIndicator = (CRS_RiskIndicator) (ruleData
					.getTmpXmlRiskIndicators().get(i));
			CRS_RiskIndicator modelRiskIndicator = CRS_Helper.getRiskIndicatorByVariableId(ruleData
					.getRiskIndicators(), tmpRiskIndicator.getVariableId());

			if (modelRiskIndicator != null) {
				modelRiskIndicator.setSelected(true);
			}
		}
	}

	private Map<String, List<CRS_Queue>> processBNOQueues(Map<String, List<CRS_Queue>> queues,
			boolean readFromXml, CRS_RulesData rulesData) {
		// Loading direction: the "999" entry becomes ALL, with an empty list if the XML had none.
		if (readFromXml) {// on loading: move the "999" queues to ALL
			List defQueues = queues.get("999");
			if (defQueues == null) {
				defQueues = new ArrayList();
			}

			queues.remove("999");
			queues.put(KEY_QUEUES_ALL, defQueues);

			// add a risk indicator for every "v" queue
			List riskIndicators = rulesData.getRiskIndicators();
			for (int i = 0; i < defQueues.size(); i++) {
				CRS_Queue queue = (CRS_Queue) defQueues.get(i);
				// For each ALL queue of type "v" a risk indicator is added, its id built from the
				// queue's feature code and its name from the queue name plus a configured suffix.
				if (queue.getQueueType().equalsIgnoreCase("v")) {
					int vId = CRS_RiskIndicator.createVQueueVariableId(queue.getFeatureCode());
					CRS_RiskIndicator temp = new CRS_RiskIndicator(rulesData
							.getElementIdGenerator(), vId, queue.getName() + " "
							+ (SB_Workspace.getCurrentWorkspace()).ph.getProperty(
									"CRS_QueuesDialog.Suffix.New.RiskIndicator", null));
					temp.setFlag(0);
					riskIndicators.add(temp);
				}
			}
		} else {// on saving: move ALL back to the "999" queues
			// Saving direction: ALL is put back under "999" and the default queues are dropped, so
			// neither key reaches the XML.
			List allQueues = queues.get(KEY_QUEUES_ALL);
			queues.remove(KEY_QUEUES_ALL);
			queues.put("999", allQueues);
			queues.remove(KEY_DEFAULT_QUEUES);
		}
		return queues;
	}

	public CRS_Constant getXMLConstantByName(String constantName, CRS_RulesData rulesData) {
		CRS_Constant result = null;
		// Names match ignoring case and the first match wins; null means no constant has that
		// name.
		for (int i = 0; i < rulesData.getConstants().size(); i++) {
			CRS_Constant constant = (CRS_Constant) (rulesData.getConstants().get(i));
			if (constant.getName().equalsIgnoreCase(constantName)) {
				result = constant;
				break;
			}
		}
		return result;
	}

	public CRS_Variable getXMLVariableById(int variableId, CRS_RulesData rulesData) {
		CRS_Variable variable = null;

		// Looks at the XML's risk indicators first, so an interim result with the same id is found
		// only when no risk indicator has it.
		for (int i = 0; i < rulesData.getTmpXmlRiskIndicators().size(); i++) {
			CRS_Variable riskIndicator = (CRS_Variable) (rulesData.getTmpXmlRiskIndicators().get(i));
			if (riskIndicator.getVariableId() == variableId) {
				variable = riskIndicator;
				break;
			}
		}
		if (variable == null) {
			variable = CRS_Helper.getInterimResultByVariableId(rulesData
					.getInterimResultVariables(), variableId);
		}
		return variable;
	}

	/**
	 * This method exports the current CRS_RulesData to an xml file.
	 * 
	 * @param rulesFile
	 * @throws SP_Exception
	 *             container exception in case of an error.
	 */
	public void exportXmlFile(File rulesFile) throws SP_Exception {
		FileOutputStream stream = null;
		try {
			// Exports the current rules data, not data passed in; an existing file is overwritten.
			stream = new FileOutputStream(rulesFile);
			buildXMLRulesData(currentRulesData, stream);
			stream.flush();
		} catch (IOException ex) {
			Globals.getTraceLog().printStackTrace(1,
					"CRS_Workspace.exportXmlFile() - ", ex);
			// Any write error is traced and turned into an SP_Exception with an empty message key;
			// errors while closing are ignored.
			throw new SP_Exception(0, "");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
					// Intentionally empty.
				}
			}
		}
	}

	/**
	 * This method parses the given xml content into a new
	 * {@link CRS_RulesData}.
	 * 
	 * @param fileContent
	 * @return {@link CRS_RulesData}
	 * @throws SP_Exception
	 * 
	 */
	public CRS_RulesData parseRuleData(byte[] fileContent) throws SP_Exception {
		CRS_RulesData rulesData = new CRS_RulesData(this);
		// Same steps as loadRuleData but from raw bytes: no config element is set and the active
		// flag is left unset.
		rulesData.setRiskIndicators(CRS_Helper.cloneRiskIndicators(this.getRiskIndicators()));
		loadXMLRulesData(new ByteArrayInputStream(fileContent), rulesData);

		return rulesData;
	}

	/**
	 * This method can be used to create a totally new CRS_RulesData that only
	 * contains the default values and elements.
	 * 
	 * @throws SP_Exception
	 */
	public CRS_RulesData createNewRule() throws SP_Exception {
		CRS_RulesData data = new CRS_RulesData(this);
		data.setRiskIndicators(CRS_Helper.cloneRiskIndicators(this.getRiskIndicators()));
		
		// The rule id starts empty, so isValidRuleStructure rejects the new rule until an id is
		// set.
		CRS_Rule rule = new CRS_Rule(data.getElementIdGenerator());
		rule.setRuleId("");
		rule.setExpanded(true);
		rule.setProcessed(false);
		rule.setTimestamp(new Timestamp(System.currentTimeMillis()));
		rule.setUser((SB_Workspace.getCurrentWorkspace()).getCurrentUser()
				.getUserId());
		rule.setCRSVersion(getCRSVersion());
		// The only child of the new rule is a default target routed to the output queue from the
		// config.
		CRS_Result defaultTarget = new CRS_Result(data.getElementIdGenerator(), getOutputQueue(),
				"Always", 4, 0, "Default Output");
		defaultTarget.setParent(rule);

		data.setRuleElement(rule);
		// ALL gets just the output and input queues, and the config's default queues are added
		// under their own key as during loading.
		Map queues = new HashMap();
		List allQueues = new ArrayList();
		allQueues.add(getOutputQueue());
		allQueues.add(getInputQueue());
		queues.put(KEY_QUEUES_ALL, allQueues);
		queues.put(KEY_DEFAULT_QUEUES, defaultQueues);
		data.setQueues(queues);

		// The default reset point routes from the input queue and lists that queue as not
		// deletable.
		CRS_ResetPoint rp = new CRS_ResetPoint(data.getElementIdGenerator(), DEF_RESETPOINT_NAME);
		rp.setRouteFrom(this.getInputQueue());
		rp.addDoNotDeleteItem(this.getInputQueue());
		rp.setModification(CRS_Element.STATE_UNCHANGED);

		List resetPoints = new ArrayList();
		resetPoints.add(rp);
		data.setResetPoints(resetPoints);

		return data;
	}

	public void updateUpgradedRulesData(CRS_RulesData rulesData) throws SP_Exception {
		// Always saved as a modify, reusing the config element's current text without rebuilding
		// the XML; only the length is updated.
		char typeOfRulesData = 'M';
		ConfigurationElement configElement = rulesData.getConfigElement();
		String addressFileName = rulesData.getRuleId() + ADDR_FILENAME_SUFFIX;
		configElement.updateLength(configElement.value.length());

		AddressMapItem currPrivateMap = getCRSAddressMap(addressFileName);
		// A rule without an address map item gets one created and stored on the server before the
		// rule data is saved.
		if (currPrivateMap == null) {
			currPrivateMap = CRS_Helper.createAddressMapItem(getUniqueID(), addressFileName,
					configElement.id);
			Globals.getTraceLog()
					.println(
							2,
							"CRS_Workspace.updateUpgradedRulesData() - inconsistency detected: no CRS-AddressMapItem exists for "
									+ "rule "
									+ rulesData.getRuleId()
									+ ", creating new CRS-AddressMapItem:"
									+ currPrivateMap
									+ " for rule "
									+ rulesData.getRuleId());
			// store the missing address map item
			serverInterface.updateCRSAddressMap('C', currPrivateMap);

		}

		// save the rule data and its address map item
		serverInterface.updateRulesData(typeOfRulesData, configElement, typeOfRulesData,
				currPrivateMap);

		// The item is added to the cached list unless it is already there, as in updateRulesData.
		if (!getAllAddressMaps().contains(currPrivateMap)) {
			getAllAddressMaps().add(currPrivateMap);
			Globals.getTraceLog().println(
					4,
					"CRS_Workspace.updateUpgradedRulesData() - added CRS-AddressMapItem "
							+ currPrivateMap + " to list of address maps");
		}
	}

	/**
	 * Saves the current {@link CRS_RulesData} with the given action: 'C'
	 * (create), 'M' (modify) or 'D' (delete).
	 * 
	 * @param action
	 * @throws SP_Exception
	 */
	public void updateRulesData(char action) throws SP_Exception {
		// Saves the rules data held by the workspace with the given action.
		updateRulesData(currentRulesData, action);
	}

	/**
	 * Saves the given {@link CRS_RulesData} with the given action: 'C'
	 * (create), 'M' (modify) or 'D' (delete). The address map items of the
	 * rule and, if missing, of the active rule are created as well.
	 * 
	 * @param currentRulesData
	 * @param action
	 * @throws SP_Exception
	 */
	public void updateRulesData(CRS_RulesData currentRulesData, char action) throws SP_Exception {
		ConfigurationElement configElement = null;
		String addressFileName = currentRulesData.getRuleId() + ADDR_FILENAME_SUFFIX;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		String currentActiveRuleId = null;
		try {
			// The complete flag is recomputed with the same checks as isCurrentRuleStructureValid,
			// so an invalid structure is still saved, but marked incomplete.
			currentRulesData.setComplete(isValidRuleStructure(currentRulesData, false,
					0));

			// only do this if the rule should really be deleted in the database
			// or if an existing rule becomes incomplete
			if (action == 'D' || (action == 'M' && !currentRulesData.isComplete())) {

				// reload AddressMaps to get the latest information to make sure
				// that the
				// rule is not currently activated by another user in the
				// meantime
				resetAddressMaps();
				// For a delete, or for an existing rule saved incomplete, the address maps are
				// reloaded and the rule is refused when the server marks it active but this copy
				// is not marked active.
				currentActiveRuleId = getActiveRuleId();
				if ((currentActiveRuleId != null && currentActiveRuleId.equals(currentRulesData
						.getRuleId()) && !currentRulesData.isActive())) {
					Globals.getTraceLog().println(
							8,
							"CRS_Workspace.updateRulesData() - ruleId="
									+ currentRulesData.getRuleId()
									+ " is activated by another user in the meantime!");
					throw new SP_Exception(1,
							"SP_Exception.CRS.Error.ActivatedByAnotherUser");
				}
			}

			// For a delete no XML is built, so the buffer stays empty and the config element's
			// value becomes an empty string of length 0.
			if (action != 'D') {
				// set timestamp.
				currentRulesData.getRuleElement().setTimestamp(
						new Timestamp(System.currentTimeMillis()));
				buildXMLRulesData(currentRulesData, buffer);
			}
			// build confElement & update.
			configElement = currentRulesData.getConfigElement();
			try {
				// Encoded with crs.file.encoding (default UTF-8), matching the encoding used in
				// loadRuleData.
				configElement.value = buffer.toString(System.getProperties().getProperty(
						"crs.file.encoding", "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				Globals.getTraceLog().println(
						1,
						"CRS_Workspace.updateRulesData() - ruleId="
								+ currentRulesData.getRuleId() + ", encoding error: "
								+ ex.getMessage());
			}
			// The length is updated from the string just written, after both branches above.
			configElement.updateLength(configElement.value.length());

			// build baseAddressMap/AddressMapItem
			char typeOfRulesData = action;
			AddressMapItem currPrivateMap = null;
			// A create always builds a new item; a modify or delete reuses the cached item for the
			// rule and creates and stores one when it is missing.
			if (action == 'C') {
				// creating the new AddressMap Item
				currPrivateMap = CRS_Helper.createAddressMapItem(getUniqueID(),
						addressFileName, configElement.id);
				Globals.getTraceLog()
						.println(
								4,
								"CRS_Workspace.updateRulesData() - creating new CRS-AddressMapItem:"
										+ currPrivateMap + " for rule " + currentRulesData.getRuleId());
			} else {
				// update existing AddressMapItem of baseAddressMap
				currPrivateMap = getCRSAddressMap(addressFileName);
				if (currPrivateMap == null) {
					currPrivateMap = CRS_Helper.createAddressMapItem(getUniqueID(), addressFileName,
							configElement.id);
					Globals.getTraceLog()
							.println(
									2,
									"CRS_Workspace.updateRulesData() - inconsistency detected: no CRS-AddressMapItem exists for rule "
									+ currentRulesData.getRuleId() + ", "
											+ "creating new CRS-AddressMapItem:" + currPrivateMap
											+ " for rule " + currentRulesData.getRuleId());
					// store the missing address map item
					serverInterface.updateCRSAddressMap('C', currPrivateMap);
				}
			}

			// saving data to database
			serverInterface.updateRulesData(action, configElement,
					typeOfRulesData, currPrivateMap);

			// The cached list mirrors the server: the rule's item is removed on delete and added
			// otherwise unless already there.
			if (action == 'D') {
				if (getAllAddressMaps().remove(currPrivateMap)) {
					Globals.getTraceLog().println(
							4,
							"CRS_Workspace.updateRulesData() - removed CRS-AddressMapItem "
									+ currPrivateMap + " from " + "list of address maps");
				}
			} else if (!getAllAddressMaps().contains(currPrivateMap)) {
				getAllAddressMaps().add(currPrivateMap);
				Globals.getTraceLog().println(
						4,
						"CRS_Workspace.updateRulesData() - added CRS-AddressMapItem "
								+ currPrivateMap + " to list of address maps");
			}

			// If no rule is active yet, the first complete rule saved becomes the active one;
			// incomplete rules never become active this way.
			if (action != 'D'
					&& getCRSAddressMap(ADDR_ACTIVE_FILE_NAME) == null) {
				if (currentRulesData.isComplete()) {
					AddressMapItem activeRuleAddressMapItem = CRS_Helper.createAddressMapItem(
							getUniqueID(), ADDR_ACTIVE_FILE_NAME, configElement.id);

					Globals.getTraceLog()
							.println(
									4,
									"CRS_Workspace.updateRulesData() - no active CRS-AddressMapItem exists yet, "
											+ "creating active CRS-AddressMapItem:"
											+ activeRuleAddressMapItem
											+ " for initial active rule "
											+ currentRulesData.getRuleId());
					serverInterface.updateCRSAddressMap('C',
							activeRuleAddressMapItem);

					if (!getAllAddressMaps().contains(activeRuleAddressMapItem)) {
						getAllAddressMaps().add(activeRuleAddressMapItem);
						Globals.getTraceLog()
								.println(
										4,
										"CRS_Workspace.updateRulesData() - added active CRS-AddressMapItem "
												+ activeRuleAddressMapItem + " to list of address maps");
					}
				} else {
					Globals.getTraceLog().println(
							4,
							"CRS_Workspace.updateRulesData() - no active AddressMapItem exists yet, "
									+ "but no active CRS-AddressMapItem is created initially because "
									+ "rule " + currentRulesData.getRuleId()
									+ " is not valid.");
				}
			}
		} catch (SP_Exception ex) {
			// Errors pass through unchanged; the buffer is closed in the finally block either way.
			throw ex;
		} finally {
			try {
				buffer.close();
			} catch (IOException e) {
				Globals.getTraceLog().printStackTrace(e);
			}
		}
	}

	/**
	 * The uniqueID is used to create a new CRS_AddressMapItem during saving of
	 * the CRS_RulesData.
	 */
	public String getUniqueID() {
		// Delegates to the configuration workspace of the main window, which must already exist.
		return Admin_MainWindow.getACInstance().getConfigurationWorkspace()
				.getUniqueID();
	}

	private void buildXMLRulesData(CRS_RulesData rulesData, OutputStream outputStream)
			throws SP_Exception {

		// Works on copies: the live rule tree, rule blocks and queue map are left as the editor
		// uses them.
		CRS_GraphElement rule = rulesData.getRuleElement();

		// Filter selected risk indicators
		List riVariables = new ArrayList();
		List modelLists = rulesData.getRiskIndicators();
		// Only risk indicators marked selected are written; selection comes from loading or from
		// decision weight functions.
		for (int i = 0; i < modelLists.size(); i++) {
			CRS_RiskIndicator currVariable = (CRS_RiskIndicator) modelLists.get(i);
			if (currVariable.isSelected()) {
				riVariables.add(currVariable);
			}
		}

		// move ALL back to the BNO specific queues of a copy of the queues
		Map bnoQueues = processBNOQueues(CRS_Helper.cloneQueues(rulesData.getQueues()), false,
				rulesData);

		// Two copies are made: the deep clone has its rule block references collapsed, then
		// restructureTreeForOutput builds the written graph into the plain clone.
		CRS_GraphElement ruleClone = (CRS_GraphElement) rule.clone();

		// create graph that is to be written to XML
		CRS_GraphElement ruleDeepClone = rule.deepClone();
		restructureRuleBlockReferencesForOutput(ruleDeepClone);
		CRS_Helper.restructureTreeForOutput(ruleDeepClone, ruleClone);

		List ruleBlockClones = new ArrayList();
		for (Iterator<CRS_RuleBlock> iterator = rulesData.getRuleBlocks().iterator(); iterator.hasNext();) {
			CRS_RuleBlock ruleBlock = iterator.next();

			// Each rule block is restructured from the original into its clone, which is what the
			// XML handler receives.
			CRS_RuleBlock deepClone = (CRS_RuleBlock)ruleBlock.clone();
			CRS_Helper.restructureRuleBlockForOutput(ruleBlock, deepClone);
			ruleBlockClones.add(deepClone);
		}
		xmlHandler.buildXML(riVariables, bnoQueues, rulesData.getConstants(), rulesData
				.getResetPoints(), rulesData.getInterimResultVariables(), ruleBlockClones, ruleClone,
				outputStream);

		// Runs after the XML is written so the clones are no longer needed by the handler.
		rulesData.cleanupRuleBlockClones();
	}

	private void restructureRuleBlockReferencesForOutput(CRS_GraphElement element) {
		// Collapses every expanded rule block reference at any depth below the given element; the
		// element itself is not checked.
		for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext();) {
			CRS_GraphElement childElement = (CRS_GraphElement) iterator.next();
			if (childElement instanceof CRS_RuleBlockReference) {
				if (childElement.isExpanded()) {
					childElement.setExpanded(false);
				}
			}
			restructureRuleBlockReferencesForOutput(childElement);
		}
	}

	public Map<String, List<CRS_IndicatorTypeConfig>> getIndicatorTypes() {
		return indicatorTypes;
	}

	public CRS_Queue getOutputQueue() {
		return outputQueue;
	}

	public CRS_Queue getInputQueue() {
		return inputQueue;
	}

	public ArrayList getTypeConfigsByType(char type) {
		ArrayList typeconfigs = null;
		// Maps a type code '1'..'5' to its indicator type list; any other code returns null, and
		// so does a code whose key was not in the config.
		switch (type) {
		case '4':
			typeconfigs = (ArrayList) indicatorTypes.get("string");
			break;
		case '1':
			typeconfigs = (ArrayList) indicatorTypes.get("long");
			break;
		case '3':
			typeconfigs = (ArrayList) indicatorTypes.get("double");
			break;
		case '2':
			typeconfigs = (ArrayList) indicatorTypes.get("boolean");
			break;
		case '5':
			typeconfigs = (ArrayList) indicatorTypes.get("lastQueue");
			break;
		}
		return typeconfigs;
	}

	public boolean isActiveRule(String currentRuleId) throws SP_Exception {
			boolean result = false;
			// Returns false when no active item exists; otherwise the server rule list decides
			// which rule is active.
			AddressMapItem activeRuleAddressMapItem = getCRSAddressMap(ADDR_ACTIVE_FILE_NAME);
			if (activeRuleAddressMapItem != null) {
				result = currentRuleId.equals(getActiveRuleId());
			}
			return result;
	}

	public CRS_GraphElement getClipboard() {
		return clipboard;
	}

	public CRS_RuleBlockReference getClipboardRuleBlockReference() {
		return clipboardRuleBlockReference;
	}

	/**
	 * Both fields are replaced together, so a copy without a rule block reference clears the
	 * previous one.
	 */
	public void setClipboard(CRS_GraphElement element, CRS_RuleBlockReference ruleBlockReference) {
		clipboard = element;
		clipboardRuleBlockReference = ruleBlockReference;
	}

	public List<String> getAllCRSRuleIds() throws SP_Exception {
		// Reads the server list directly, not the cache; keeps items ending in ".xml"
		// (case-sensitive) except the active rule item, so "abc.xml" yields "abc".
		return (List<String>) serverInterface.getAllAddressMaps().stream()
				.filter(o -> ((AddressMapItem) o).file.endsWith(".xml"))
				// filters out active address map
				.filter(o -> !((AddressMapItem) o).file
						.equalsIgnoreCase(ADDR_ACTIVE_FILE_NAME))
				.map(o -> getRuleIdByFileName(((AddressMapItem) o).file.toString()))
				.collect(Collectors.toList());
	}

	public boolean doesRuleIdExist(String ruleId) throws SP_Exception {
		boolean result = false;
		try {
			// The match ignores case, so "ABC" counts as existing when "abc" does; a server
			// without data gives false.
			result = getAllCRSRuleIds().stream().filter(id -> id.equalsIgnoreCase(ruleId)).count() > 0;
		} catch (NoDataException e) {
			// no serious error
		}
		return result;
	}

	public boolean isCurrentRuleNew() {
		return isCurrentRuleNew;
	}

	public boolean isCurrentRuleLoadedFromDB() {
		return isCurrentRuleLoadedFromDB;
	}
	
	public void setCurrentRuleNew(boolean isCurrentRuleNew) {
		this.isCurrentRuleNew=isCurrentRuleNew;
	}
	
	public void setCurrentRuleLoadedFromDB(boolean isCurrentRuleLoadedFromDB) {
		this.isCurrentRuleLoadedFromDB=isCurrentRuleLoadedFromDB;
	}

	@Override
	public void adminEventChanged(AdminEvent event) {
		// reset UndoManager everytime when another rule is loaded or created.
		if (event.getEventId() == EAdmin_EventId.CRS_UNDO_REDO_ACTION_AVAILABLE.intValue()) {
			// Only parameters that implement IUndoableAction are added to the undo history; other
			// parameters are ignored.
			if (event.getParameter() != null) {
				if (event.getParameter() instanceof de.norrolio.adminclient.utils.IUndoableAction) {
					undoRedoManager.addUndoableAction((IUndoableAction) event.getParameter());
				}
			}
		} else if ((event.getEventId() == EAdmin_EventId.CRS_DATA_IMPORTED.intValue()
				|| event.getEventId() == EAdmin_EventId.CRS_DATA_LOADED.intValue()
				|| event.getEventId() == EAdmin_EventId.CRS_DATA_NEW.intValue() || event
				.getEventId() == EAdmin_EventId.CRS_DATA_REMOVED.intValue()
				&& getCurrentRulesData().getRuleElement() == null)
				&& event.getState() == true) {
			// Because && binds tighter than ||, the rule-element test qualifies only
			// CRS_DATA_REMOVED: imported, loaded or new data resets the history when the state is
			// true, while removal resets it only when no rule element remains.
			undoRedoManager.reset();
		} else if (event.getEventId() == EAdmin_EventId.CRS_DATA_SAVED.intValue()
				&& event.getState() == true) {
			// After a save the dirty flags of every action are recomputed relative to the dirty
			// action, so undo and redo mark the editor dirty or clean correctly.
			IUndoableAction firstUndoableAction = undoRedoManager.getFirstAction();
			IUndoableAction currentAction = undoRedoManager.getCurrentAction();
			CRS_UndoableGraphAction dirtyAction = dirtyGraphAction;

			if (dirtyAction != null) {
				// use the first action if there is no current action
				if (currentAction == null) {
					// With no current action the first action serves as the reference position.
					currentAction = firstUndoableAction;
				}

				// set dirtyAfterUndo and dirtyAfterRedo of the dirty action
				if (undoRedoManager.isActionPositionedLeftOfAction((IUndoableAction) currentAction,
						dirtyAction)) {
					// If the current action lies left of the dirty action, redoing it makes the
					// editor dirty; otherwise undoing it does.
					dirtyAction.setDirtyAfterRedo(true);
					dirtyAction.setDirtyAfterUndo(false);
				} else {
					dirtyAction.setDirtyAfterUndo(true);
					dirtyAction.setDirtyAfterRedo(false);
				}

				// run through all actions and set the dirtyAfterUndo
				// and dirtyAfterRedo. Do not set the flags of the dirty action,
				// just skip it!
				StringBuffer tempChain = new StringBuffer("action list: ");
				// Walks the list from the first action with getNextActionOf until it returns null,
				// and every action is cast to CRS_UndoableGraphAction.
				while (firstUndoableAction != null) {
					// Actions left of the dirty action that change the dirty state get
					// dirtyAfterUndo true and copy the dirty action's dirtyAfterUndo into
					// dirtyAfterRedo.
					if (undoRedoManager.isActionPositionedLeftOfAction(
							(IUndoableAction) firstUndoableAction, dirtyAction)
							&& ((CRS_UndoableGraphAction) firstUndoableAction)
									.isActionChangingDirtyState()) {
						// set flags of actions left of the dirty action that
						// change the dirty state
						if (((CRS_UndoableGraphAction) dirtyAction).isDirtyAfterUndo()) {
							((CRS_UndoableGraphAction) firstUndoableAction).setDirtyAfterRedo(true);
						} else {
							((CRS_UndoableGraphAction) firstUndoableAction)
									.setDirtyAfterRedo(false);
						}
						((CRS_UndoableGraphAction) firstUndoableAction).setDirtyAfterUndo(true);
					} else {
						// All other actions except the dirty one get dirtyAfterRedo true and take
						// the dirty action's dirtyAfterRedo as dirtyAfterUndo.
						if (firstUndoableAction != dirtyAction) {
							((CRS_UndoableGraphAction) firstUndoableAction).setDirtyAfterRedo(true);

							if (((CRS_UndoableGraphAction) dirtyAction).isDirtyAfterRedo()) {
								((CRS_UndoableGraphAction) firstUndoableAction)
										.setDirtyAfterUndo(true);
							} else {
								((CRS_UndoableGraphAction) firstUndoableAction)
										.setDirtyAfterUndo(false);
							}
						}
					}

					// Builds a one-line trace of each action's class and both flags, traced at
					// level 4 after the loop.
					tempChain.append("[");
					tempChain.append(((IUndoableAction) firstUndoableAction).getClass()
							.getSimpleName());
					tempChain.append(": dirtyAfterUndo="
							+ ((CRS_UndoableGraphAction) firstUndoableAction).isDirtyAfterUndo());
					tempChain.append(", dirtyAfterRedo="
							+ ((CRS_UndoableGraphAction) firstUndoableAction).isDirtyAfterRedo());
					tempChain.append("]");

					// get the next action in the UndoRedo List
					firstUndoableAction = undoRedoManager.getNextActionOf(firstUndoableAction);
					if (firstUndoableAction != null) {
						tempChain.append(" ");
					}
				}
				Globals.getTraceLog().println(4,
						"CRS_Workspace.adminEventChanged() [CRS_DATA_SAVED] - "
								+ tempChain.toString());
			} else {
				Globals.getTraceLog()
						.println(
								4,
								"CRS_Workspace.adminEventChanged() [CRS_DATA_SAVED] - no undoable actions available (dirtyAction=null)");
			}
		}
		// always update undo and redo in edit menu
		EventHandler.getInstance().changeState(EAdmin_EventId.CRS_UNDO_AVAILABLE.intValue(),
				undoRedoManager.isUndoAvailable(), true);
		// Runs for every event received, so the undo and redo menu states always follow the
		// manager.
		EventHandler.getInstance().changeState(EAdmin_EventId.CRS_REDO_AVAILABLE.intValue(),
				undoRedoManager.isRedoAvailable(), true);

	}

	public void undo() {
		// Does nothing without an undoable action; otherwise it republishes both availabilities
		// and asks the detail views to refresh.
		if (undoRedoManager.isUndoAvailable()) {
			undoRedoManager.undo();
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_UNDO_AVAILABLE.intValue(),
					undoRedoManager.isUndoAvailable(), true);
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_REDO_AVAILABLE.intValue(),
					undoRedoManager.isRedoAvailable(), true);
			EventHandler.getInstance().changeState(
					EAdmin_EventId.CRS_REFRESH_DETAILS.intValue(), true, true);
		}
	}

	public void redo() {
		if (undoRedoManager.isRedoAvailable()) {
			undoRedoManager.redo();
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_UNDO_AVAILABLE.intValue(),
					undoRedoManager.isUndoAvailable(), true);
			EventHandler.getInstance().changeState(EAdmin_EventId.CRS_REDO_AVAILABLE.intValue(),
					undoRedoManager.isRedoAvailable(), true);
			EventHandler.getInstance().changeState(
					EAdmin_EventId.CRS_REFRESH_DETAILS.intValue(), true, true);
		}
	}

	/**
	 * Returns the crsVersion, read on first use from the property
	 * CRS_Editor.Version.
	 * 
	 * @return the crsVersion
	 */
	public String getCRSVersion() {
		// Read from CRS_Editor.Version on first use; initialize also sets it through this method.
		if (crsVersion == null) {
			crsVersion = (SB_Workspace.getCurrentWorkspace()).ph
					.getProperty("CRS_Editor.Version", null);
		}
		return crsVersion;
	}

	/**
	 * The first available Id is nextId for new created CRS_Elements
	 */
	public long getFirstAvailableCRSId() {
		// Set during initialize; before that it is 0.
		return firstAvailableCRSId;
	}

	public void resetAddressMaps() {
		// Forces the next getAllAddressMaps call to reload from the server, as updateRulesData
		// does before its activation check.
		this.addressMaps = null;
	}

	public CRS_GraphElementsManager getGraphsElementManager() {
		// Created on first use, so the manager exists even when no rules data has been processed
		// yet.
		if (this.graphElementsManager == null) {
			this.graphElementsManager = new CRS_GraphElementsManager();
		}
		return this.graphElementsManager;
	}

	public void setDirtyGraphAction(CRS_UndoableGraphAction dirtyGraphAction) {
		// The stored action is the pivot for the flag update in adminEventChanged on
		// CRS_DATA_SAVED.
		this.dirtyGraphAction = dirtyGraphAction;
		Globals.getTraceLog().println(
				4,
				"CRS_Workspace.setDirtyGraphAction() - dirtyGraphAction="
						+ this.dirtyGraphAction.toString());
	}
}
