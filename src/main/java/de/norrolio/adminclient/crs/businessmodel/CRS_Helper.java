package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A helper class.
 */
public class CRS_Helper{
	
	/** The base path of XML resources within the jar file */
	public static final String CORE_XML_RESOURCE_PATH="de/norrolio/adminclient/resources/crs/";
	/** Wildcard value for address map item records. */
	public static final String ADDR_INSTANCE_TYPE = "*";
	/** Wildcard value for address map item records. */
	public static final String ADDR_MACHINE_NAME = "*";
	/** Wildcard value for address map item records. */
	public static final String ADDR_INSTANCE_NAME = "*";
	/** Common id for address map item records. */
	public static final String ADDR_COMMON_ID = null;
	private static final String VERSION_IDENTIFER = "Version=\"";
	
	private static final XjLog logger = XjLog.getLogger(CRS_Helper.class);
	
	public static String parseRulesVersionFromConfigElement (ConfigurationElement config){
		String result=null;
		result = parseRulesVersionFromXmlString(config.value);		
		return result;
	}
	
	/**
	 * This method generates a String from the byte-array input-content with
	 * standard encoding, which can be overridden by system property
	 * "-Dcrs.file.encoding=UTF-8"
	 *
	 * @param content content to be converted to String
	 * @return String built from the given input-content
	 */
	public static String getRuleAsString( byte[] content ) {
		try {
			// The charset comes from the system property crs.file.encoding and defaults to UTF-8.
			// If that name is not supported, the platform default charset is used.
			return new String( content, System.getProperties().getProperty( "crs.file.encoding", "UTF-8" ) );
		} catch ( UnsupportedEncodingException ex ) {
			return new String( content );
		}
	}
	
	/**
	 * This method generates a byte-array from the input-content String with UTF-8 encoding,
	 * which can be overridden by system property "crs.file.encoding".
	 *
	 * @param content content to be converted to byte-array
	 * @return byte[] representation of this string
	 */
	public static byte[] getRuleAsBytes( String content ) {
		try {
			// Uses the same property and fallback as getRuleAsString, so converting from bytes and
			// back uses one charset.
			return content.getBytes( System.getProperties().getProperty( "crs.file.encoding", "UTF-8" ) );
		} catch ( UnsupportedEncodingException ex ) {
			return content.getBytes();
		}
	}
	
	/**
	 * This method gets the rules version string from the string containing the decision rules (XML).
	 * 
	 * @param xml The rules XML (byte array) to be parsed.
	 */
	public static String parseRulesVersionFromXml( byte[] xml ) {
		String xmlString = CRS_Helper.getRuleAsString( xml );
		return parseRulesVersionFromXmlString( xmlString );
	}
	
	/**
	 * This method gets the rules version string from the string containing the decision rules.
	 * The version string is located in the XML tool tag. E.g.:
	 * 
	 * <pre>{@code <DecisionRules ... Version="4.1.2" ... />}</pre>
	 * 
	 * @param xml The rules string to be parsed.
	 * @return The rules version, or null if there is no version.
	 */
	public static String parseRulesVersionFromXmlString( String xml ) {
		String version = null;
		if ( xml != null ) {
			int versionIndex = xml.indexOf( VERSION_IDENTIFER );
			if ( versionIndex != -1 ) {
				// The value is read from just after the first occurrence of Version=" up to the
				// next double quote; e.g. 'Version="4.1.2" Name=' yields "4.1.2". Only the first
				// match anywhere in the string counts, even if it belongs to a different tag.
				version = xml.substring( versionIndex + VERSION_IDENTIFER.length() );
				version = version.substring( 0, version.indexOf( "\"" ) );
			}
		}
		return version;
	}
	
	/**
	 * This method gets the CRS element with the given id. The element can be within the referencing or the referenced block.
	 * 
	 * @param rule The scenario.
	 * @param id The id to look for.
	 * @return The element or <code>null</code> if not found.
	 */
	public static CRS_GraphElement getCRSElementById(CRS_Rule rule, long id) {
		CRS_GraphElement result = null;
		
		if ( rule != null ) {
			result = rule.getElementById( id );
		}
	
		return result;
	}

	/**
	 * This method returns the relevant parent for a given element.
	 * The topmost link's parent node is returned, so referencing and
	 * referenced rule blocks are not differentiated.
	 * For start element's of a rule block reference, the parent of
	 * the referencing rule block is returned.
	 *
	 * @param element the element to get the parent
	 * @param reference the reference in case of blocks
	 * @return the parent of the element
	 */
	public static CRS_GraphElement getParentElement(CRS_GraphElement element, CRS_RuleBlockReference reference) {
		// Start elements of a referenced block have the block as their immediate parent. In that
		// case the parent is taken from the referencing side instead.
		CRS_GraphElement parent = getImmediateParentElement(element);
		if (parent instanceof CRS_RuleBlock) {
			// element is start element of a referenced block
			parent = getImmediateParentElement(reference);
		}

		return parent;
	}

	/**
	 * This method returns the immediate parent for a given element.
	 * For links the parent node above the links is returned,
	 * so this holds especially for rule blocks.
	 * For start element's of a rule block reference, the referenced
	 * rule block is returned.
	 *
	 * @param element the element to get the parent
	 * @return the parent of the element
	 */
	public static CRS_GraphElement getImmediateParentElement(CRS_GraphElement element){
		CRS_GraphElement parent = null;
		if (element != null) {
			parent = element.getParent();
		}		
		// Only one link level is skipped; the element above the link is the parent that counts.
		if (parent instanceof CRS_Link) {
			parent = parent.getParent();
		}
		return parent;
	}
	
	/**
	 * This method returns a deep copy of the given list of constants.
	 *
	 * @param source the list of constants to be copied
	 * @return the copied list of constants
	 */
	public static List<CRS_Constant> cloneConstants(List<CRS_Constant> source) {
		List<CRS_Constant> copy = new ArrayList<>();
		for (int i=0; i < source.size(); i++) {
			copy.add((CRS_Constant)source.get(i).clone());
		}
		return copy;
	}
	
	/**
	 * This method returns a deep copy of the given list of interim results.
	 *
	 * @param source the list to be copied
	 * @return the copied list
	 */
	public static List<CRS_InterimResultVariable> cloneInterimResults(List<CRS_InterimResultVariable> source) {
		List<CRS_InterimResultVariable> copy = new ArrayList<>();
		for (int i=0; i < source.size(); i++) {
			copy.add((CRS_InterimResultVariable)source.get(i).clone());
		}
		return copy;
	}
			
	/**
	 * This method returns a deep copy of the given list of reset points.
	 *
	 * @param source the list to be copied
	 * @return the copied list
	 */
	public static List<CRS_ResetPoint> cloneResetPoints(List<CRS_ResetPoint> source, List<CRS_Queue> queues) {
		List<CRS_ResetPoint> copy = new ArrayList<>();
		for (int i=0; i < source.size(); i++) {
			CRS_ResetPoint newRP = (CRS_ResetPoint)source.get(i).clone();
			// The clone still points to the original queues, so they are replaced by the queues
			// with the same number in the given list. A number not found there becomes null.
			newRP.setRouteFrom(getQueueByNumber(newRP.getRouteFrom().getNumber(), queues));
			List<CRS_Queue> deleteQueues = new ArrayList<>();
			for (int j=0; j < newRP.getDoNotDeleteList().size(); j++) {
				// The entries of the do-not-delete list are relinked to the given queues by number
				// in the same way.
				deleteQueues.add(getQueueByNumber(((CRS_Queue)newRP.getDoNotDeleteList().get(j)).getNumber(), queues));
			}
			newRP.setDoNotDeleteList(deleteQueues);
			// Each copied reset point is flagged as modified.
			newRP.setModification(CRS_Element.STATE_UNCHANGED);
			copy.add(newRP);
		}

		return copy;
	}
	
	/**
	 * This method returns a deep copy of the given HashMap of queues.
	 *
	 * @param source the HashMap to be copied
	 * @return the copied HashMap
	 */
	public static HashMap<String, List<CRS_Queue>> cloneQueues(Map<String, List<CRS_Queue>> source) {
		HashMap<String, List<CRS_Queue>> copy = new HashMap<>();
		for (Map.Entry<String, List<CRS_Queue>> entry : source.entrySet()) {
			List<CRS_Queue> sourceList = entry.getValue();
			List<CRS_Queue> copyList = new ArrayList<>();
			for(int i = 0; i < sourceList.size(); i++) {
				copyList.add((CRS_Queue)sourceList.get(i).clone());
			}
			copy.put(entry.getKey(), copyList);
		}
		return copy;
	}
	
	/**
	 * This method returns a reference to the queue with the given number
	 * in the given list, or null if this queue does not exist within this list.
	 * 
	 * @param queueNo the queue number to look for
	 * @param queueList the queue list to look into
	 * @return the queue found, or null
	 */
	public static CRS_Queue getQueueByNumber(int queueNo, List<CRS_Queue> queueList) {
		CRS_Queue queue = null;
		
		// Linear search; the first queue with the number wins when numbers repeat.
		for (int j=0; j < queueList.size(); j++) {
			CRS_Queue currQueue =queueList.get(j);
			if (currQueue.getNumber() == queueNo) {
				queue = currQueue;
				break;
			}
		}
		
		return queue;
	}

	/**
	 * This method emulates the comparison for object identity following the deep copy approach.
	 *
	 * @param id the constant's id
	 * @param list the list of constants to search through
	 * @return the corresponding constants
	 */
	public static CRS_Constant getConstantById(long id, List<CRS_Constant> list) {
		CRS_Constant constant = null;
		// Matches by id instead of identity, because deep copies are distinct objects; the first
		// match is returned, or null.
		for (int i=0; i < list.size(); i++) {
			CRS_Constant currConstant = (CRS_Constant)list.get(i);
			if (currConstant.getId() == id) {
				constant = currConstant;
				break;
			}
		}

		return constant;
	}	
	
	/**
	 * This method emulates the comparison for object identity following the deep copy approach.
	 *
	 * @param id the reset point's id
	 * @param list the list of reset points to search through
	 * @return the corresponding reset point
	 */
	public static CRS_ResetPoint getResetPointById(long id, List<CRS_ResetPoint> list) {
		CRS_ResetPoint resetPoint = null;
		for (int i=0; i < list.size(); i++) {
			CRS_ResetPoint currResetPoint = (CRS_ResetPoint)list.get(i);
			if (currResetPoint.getId() == id) {
				resetPoint = currResetPoint;
				break;
			}
		}

		return resetPoint;
	}

	/**
	 * This method emulates the comparison for object identity following the deep copy approach.
	 *
	 * @param variableId the identifier of the risk indicator used in a condition
	 * @param list the list of risk indicators to search through
	 * @return the corresponding risk indicator
	 */
	public static CRS_RiskIndicator getRiskIndicatorByVariableId(List<CRS_RiskIndicator> list, int variableId) {
		CRS_RiskIndicator risk = null;
		for (int i=0; i < list.size(); i++) {
			CRS_RiskIndicator currRisk = (CRS_RiskIndicator)list.get(i);
			if (currRisk.getVariableId() == variableId) {
				risk = currRisk;
				break;
			}
		}

		return risk;
	}
	
	/**
	 * This method emulates the comparison for object identity following the deep copy approach.
	 *
	 * @param variableId the identifier of the interim result used in a condition
	 * @param list the list of interim results to search through
	 * @return the corresponding interim result
	 */
	public static CRS_InterimResultVariable getInterimResultByVariableId(List<CRS_InterimResultVariable> list, int variableId) {
		CRS_InterimResultVariable result = null;
		for (int i=0; i < list.size(); i++) {
			CRS_InterimResultVariable currRisk = (CRS_InterimResultVariable)list.get(i);
			if (currRisk.getVariableId() == variableId) {
				result = currRisk;
				break;
			}
		}

		return result;
	}
	
	/**
	 * This method returns the rule block with the given name from a given list of blocks.
	 * 
	 * @param list The list of rule blocks.
	 * @param name The name to look for.
	 * 
	 * @return The rule block with the given name, or null if no rule block with this name exists.
	 */
	public static CRS_RuleBlock getRuleBlockByName(List<CRS_RuleBlock> list, String name) {
		CRS_RuleBlock ruleBlock = null;
		for (CRS_RuleBlock currRuleBlock : list) {
			// Names are compared ignoring case; the first match is returned.
			if (currRuleBlock.getName().equalsIgnoreCase(name)) {
				ruleBlock = currRuleBlock;
				break;
			}
		}

		return ruleBlock;
	}
	
	/**
	 * This method checks whether a given risk indicator (by variable Id) is between the values
	 * of start ans end variable Id. The variables have to be risk indicators declared to the server. 
	 *
	 * @param list list of risk indicators (including declared risk indicators) to search through
	 * @param variableId the identifier of the risk indicator to check
	 * @param startVarIdFrom start of variable range (included)
	 * @param stopVarIdTo end of variable range (included)
	 * @return the string representation of the first matching risk indicator, null otherwise 
	 */
	public static String checkServerRiskIndicators(List<CRS_RiskIndicator> list, int variableId, int startVarIdFrom, int stopVarIdTo) {
		String var = null;
		
		for (CRS_RiskIndicator risk : list) {
			// Returns the first indicator that has the exact id or lies in the closed range
			// start..stop; e.g. with range 100..199 both 100 and 199 match.
			if (risk.getVariableId() == variableId 
					|| (risk.getVariableId() >= startVarIdFrom && risk.getVariableId() <= stopVarIdTo)) {
				var = risk.toString();
				break;
			}
		}

		return var;
	}
	
	/**
	 * This method returns a deep copy of the given list of risk indicators.
	 *
	 * @param source the list to be copied
	 * @return the copied list
	 */
	public static List<CRS_RiskIndicator> cloneRiskIndicators(List<CRS_RiskIndicator> source) {
		List<CRS_RiskIndicator> copy = new ArrayList<>();
		for (int i=0; i < source.size(); i++) {
			copy.add((CRS_RiskIndicator)source.get(i).clone());
		}

		return copy;
	}
		
	/**
	 * This method marks the given condition to be the beginning of
	 * branch in the tree structure which represants the positive
	 * output of a rule block reference.
	 *
	 * For the first condition, a vLink is added to the beginning
	 * of the new branch, else if there is a condition in this branch,
	 * the vLink is added to the last condition contained.
	 * 
	 * @param element the condition element to be marked as start
	 * of branch for output
	 */
	public static void markVlinkTarget(CRS_GraphElement element) {
		// Assumes the element has at least one child; the first child is where the output branch
		// starts.
		CRS_GraphElement vLink = (CRS_GraphElement)element.getChildren().get(0);
		if (vLink instanceof CRS_Condition) {
			// A condition with fewer than two children has no continuation yet, so the vLink is
			// placed there. Otherwise the search goes on in its second child, so the vLink always
			// ends up after the last condition of the branch.
			if (vLink.getChildren().size() < 2) {
				vLink.getChildren().add(new CRS_ReferenceVLink());
			}
			else {
				markVlinkTarget((CRS_GraphElement)vLink.getChildren().get(1));
			}
		}
	}
	
	/**
	 * This method creates a tree representation of the given
	 * rule block for output.
	 * 
	 * @param source the rule block to be transformed
	 * @param target the rule block representing the output
	 */
	public static void restructureRuleBlockForOutput(CRS_RuleBlock source, CRS_RuleBlock target) {
		// 0 is a dummy parameter for the generator
		CRS_ElementIdGenerator idGen = new CRS_ElementIdGenerator(0L);
		// Start node of the output structure; every top level child of the cloned block is wrapped
		// in its own link below it.
		CRS_GraphElement startLink = new CRS_Condition(idGen, true);
		CRS_GraphElement newSource = source.deepClone();
		
		// add modified block in a link AND path of new structure
		if (newSource.getChildren().size() > 0) {
			for (int i=0; i < source.getChildren().size(); i++) {
				CRS_Link link = new CRS_Link(new CRS_ElementIdGenerator(0L), false);
				((CRS_GraphElement)newSource.getChildren().get(i)).setParent(link);
				link.setParent(startLink);
			}
		}
		((CRS_GraphElement)startLink.getChildren().get(0)).setAndPath(true);

		// simulate positve path by adding following children to modified rule block structure
		CRS_GraphElement targetElement = (CRS_GraphElement)startLink.clone();
		restructureTreeForOutput(startLink, targetElement);
		
		// replace rule block placeholder by real structure
		CRS_GraphElement referencingBranch = (CRS_GraphElement)targetElement.getChildren().get(0);
		// The first child of the first branch is the placeholder for the block, and it is moved
		// under the target block.
		CRS_GraphElement ruleBlockElement = (CRS_GraphElement)referencingBranch.getChildren().get(0);
		ruleBlockElement.setParent(target);

		// Runs only after the copied structure hangs under the target, because the vLink is placed
		// by walking the target's children.
		markVlinkTarget(target);
	}
	
	/**
	 * This method creates a copy of a given graph structure
	 * basically. But positive paths are redirected to the
	 * bottom of positive path and not to the beginning of
	 * negative path.
	 * 
	 * @param source the structure to be copied and restructured
	 * @param target the restructured copy of the given source
	 */
	public static void restructureTreeForOutput(CRS_GraphElement source, CRS_GraphElement target) {
		List<CRS_GraphElement> children = source.getChildren();
		for (int i=0; i < children.size(); i++) {
			CRS_GraphElement child = (CRS_GraphElement)children.get(i);
			CRS_GraphElement clone = (CRS_GraphElement)child.clone();
			
			// branch behind link ?
			if (child instanceof CRS_Link && !child.isAndPath()) {
				CRS_Link targetLink = (CRS_Link)target.getChildren().get(0);
				// Walks down i-1 levels of the copied positive path, so each non-AND branch hangs
				// below the end of the branches before it rather than beside them. Position 1
				// holds the continuation for ordinary elements, position 0 for rule block
				// references.
				for (int j=1; j < i; j++) {
					CRS_GraphElement curr = (CRS_GraphElement)targetLink.getChildren().get(0);
					int elementPos = 1;
					if (curr instanceof CRS_RuleBlockReference) {
						elementPos = 0;
					}
					// Steps down only when the continuation is the last child, so the walk stops
					// at the deepest element that has no following branch yet.
					if ((curr.getChildren().size() - 1) == elementPos) {
						targetLink = (CRS_Link)curr.getChildren().get(elementPos);
					}
				}
				// The clone is attached to the node inside the link found, not to the link itself.
				clone.setParent((CRS_GraphElement)targetLink.getChildren().get(0));
			}
			else {
				clone.setParent(target);
			}
			restructureTreeForOutput(child, clone);
		}
	}
	
	/**
	 * This method creates a copy of a given graph structure
	 * basically. But referenced rule blocks are removed for input. 
	 * 
	 * @param source the structure to be copied and restructured
	 * @param target the restructured copy of the given source
	 */
	public static void restructureTreeForInput(CRS_GraphElement source, CRS_GraphElement target) {
		List<CRS_GraphElement> children = source.getChildren();
		for (int i=0; i < children.size(); i++) {
			CRS_GraphElement child = (CRS_GraphElement)children.get(i);
			CRS_GraphElement clone = (CRS_GraphElement)child.clone();
			
			// branch behind link ?
			if (child instanceof CRS_Link && !child.isAndPath()) {
				// A non-AND link is re-attached one level higher, to the branch it came from, so
				// that the copy follows the stored input layout.
				CRS_GraphElement branch = (CRS_GraphElement)target.getParent();
				// Directly under a rule block the link wrapper is dropped: its first child is
				// copied instead of the link, and the recursion then goes on from that child.
				if (branch instanceof CRS_RuleBlock) {
					child = (CRS_GraphElement)child.getChildren().get(0);
					clone = (CRS_GraphElement)child.clone();
				}
				else {
					branch = branch.getParent();
				}
				clone.setParent((CRS_GraphElement)branch);
			}
			else {
				clone.setParent(target);
			}
			restructureTreeForInput(child, clone);
		}
	}
	
	/**
	 * This method rechecks the type and operator of the given condition against the available
	 * options in the rules format definition and sets the first matching operator.
	 *  
	 * @param condition the condition to recheck
	 * @param operators a map from variable types to possible operator types
	 * @return true if condition has been recognized successfully, false otherwise
	 */
	public static boolean checkCondition(CRS_Condition condition, Map<String, List<CRS_IndicatorTypeConfig>> operators) {
		boolean checked = false;
		// Character codes are stored as ints: '1' is long, '2' boolean, '3' double, '4' string,
		// '5' lastQueue. Each case selects the operator list configured under that type name.
		int typeOperator = '1';
		
		List<CRS_IndicatorTypeConfig> mapList = null;
		
		switch (condition.getVariable().getType()) {
			case '1': mapList = operators.get("long"); typeOperator = '1'; break;
			case '2': mapList = operators.get("boolean"); typeOperator = '2'; break;
			case '3': mapList = operators.get("double"); typeOperator = '3'; break;
			case '4': mapList = operators.get("string"); typeOperator = '4'; break; 
			case '5': mapList = operators.get("lastQueue"); typeOperator = '5'; break; 
		}		
		
		// The first operator in the configured order that matches wins, so the order of the list
		// decides which operator a condition gets.
		for (int i = 0; i < mapList.size(); i++) {
			CRS_IndicatorTypeConfig tConfig = (CRS_IndicatorTypeConfig)mapList.get(i);
			if (operatorMatches(tConfig, (char) typeOperator, condition.getRangeMin(), condition.getRangeMax(), condition.isExplicit())) {
				condition.setIndicatorType(tConfig);
				checked = true;
				break;
			}
		}
		
		return checked;	
	}
		
	/**
	 * This method checks whether the given information matches the given operator from the rules format
	 * definition (e.g. the operator "=" matches, if min and max are equal).
	 * 
	 * @param tConfig the operator from rules format definition to be tested
	 * @param typeOperator type constant
	 * @param min the min value
	 * @param max the max value
	 * @param explicit whether the interval is closed or not
	 * @return true if the operator matches
	 */
	public static boolean operatorMatches(CRS_IndicatorTypeConfig tConfig, char typeOperator, String min, String max, boolean explicit) {
		boolean matches = false;
		String opLabel = tConfig.getLabel();
		
		// For lastQueue conditions only "=" can match, whatever the range is.
		if (typeOperator == '5') {
			matches = opLabel.equalsIgnoreCase("=");	
		}
		else {
			// Ranges are compared as strings, and an empty string means an open bound. "n/a" with
			// "true" or "false" is a special marker that selects the n/a or available operator.
			if (min.equalsIgnoreCase("n/a") && max.equalsIgnoreCase("true")) {
				matches = opLabel.equalsIgnoreCase("n/a");	
			}
			else if (min.equalsIgnoreCase("n/a") && max.equalsIgnoreCase("false")) {
				matches = opLabel.equalsIgnoreCase("available");
			}
			else if (!min.equalsIgnoreCase("") && max.equalsIgnoreCase("")) {
				if (typeOperator == '4') {
					matches = opLabel.equalsIgnoreCase("equals");
				}
				else if (!explicit) {
					matches = opLabel.equalsIgnoreCase(">=");
				}
				else {
					matches = opLabel.equalsIgnoreCase(">");
				}
			}
			else if (min.equalsIgnoreCase("") && !max.equalsIgnoreCase("")) {
				if (!explicit) {
					matches = opLabel.equalsIgnoreCase("<=");
				}
				else {
					matches = opLabel.equalsIgnoreCase("<");
				}
			}
			else if (!min.equalsIgnoreCase("") && !max.equalsIgnoreCase("") && min.equalsIgnoreCase(max)) {
				if (typeOperator == '2') {
					matches = opLabel.equalsIgnoreCase("equals");
				}
				else {
					matches = opLabel.equalsIgnoreCase("=");
				}
			}
			else if (min.equalsIgnoreCase("") && max.equalsIgnoreCase("")) {
				matches = opLabel.equalsIgnoreCase("equals");
			}
			else {
				matches = opLabel.equalsIgnoreCase("between");
			}
		}
		
		return matches;
	}	

	/**
	 * This method extracts from the format of the version in format major.minor.patch the major version number.
	 * 
	 * @param version version number in format major.minor.patch
	 * @return major version number or null, if the version string contains no dot after the first character
	 */
	public static String getMainVersionNumber(String version) {
		String result = null;
		
		// A dot at index 0 returns null as well; e.g. "4.1.2" gives "4", while "4" and ".4" give
		// null.
		if (version.indexOf(".") > 0) {
			result = version.substring(0, version.indexOf("."));
		}
		
		return result;	
	}
	
	/**
	 * Tries to determine the name for the core XML file version dependant.
	 * 
	 * @param crsVersion rules version
	 * @param fileName simple file name
	 * @return the full core XML file name for the provided rules version
	 */
	public static String getCoreXMLResourcePath( String crsVersion, String fileName ) {
		
		StringBuffer filename = new StringBuffer( CORE_XML_RESOURCE_PATH );
		
		// major version number
		filename.append( "v" ).append( getMainVersionNumber( crsVersion ) ).append( "/" ).append( fileName );	
		
		return filename.toString();
	}
	
	/**
	 * try to get the XML resource input stream from the different paths, where the XML can be found
	 * 
	 * @param crsVersion rules version
	 * @param fileName simple file name
	 * @param customResourcePath path to custom xml resources
	 * @return the resource stream, or null if the resource was not found
	 */
	public static InputStream getXMLResourceAsStream( String crsVersion, String fileName, String customResourcePath ) {
		
		// search in default path
		InputStream theXMLStream = CRS_Helper.class.getClassLoader().getResourceAsStream(fileName);
		
		// search in custom path
		if ( theXMLStream == null ) {
			// A slash is added only when the custom path lacks one, so "a" and "a/" both resolve
			// to "a/fileName".
			theXMLStream = customResourcePath == null ? null : CRS_Helper.class.getClassLoader().getResourceAsStream( customResourcePath + ( customResourcePath.endsWith( "/" ) ? "" : "/" ) + fileName );
			
			// if not found, search in version dependant core path
			if ( theXMLStream == null ) {
				theXMLStream = CRS_Helper.class.getClassLoader().getResourceAsStream( getCoreXMLResourcePath( crsVersion, fileName ) );
			
				if ( theXMLStream == null ) {
					// Not finding the resource is logged only, and null is returned to the caller.
					logger.info( "CRS_Helper.getXMLResourceAsStream() - resource not found: fileName=" + fileName + ", crsVersion=" + crsVersion + ", customResourcePath=" + customResourcePath );
				}
				else {
					logger.debug( "CRS_Helper.getXMLResourceAsStream() - found resource in core resource path: " + getCoreXMLResourcePath( crsVersion, fileName ) );
				}
			}
			else {
				logger.debug( "CRS_Helper.getXMLResourceAsStream() - found resource in custom resource path: " + customResourcePath + ( customResourcePath.endsWith( "/" ) ? "" : "/" ) + fileName );
			}
		}
		else {
			logger.debug( "CRS_Helper.getXMLResourceAsStream() - found resource in classpath: " + fileName );
		}
		
		return theXMLStream;
	}
	
	/**
	 * Create an address map item with correct wildcards for RuleEngine
	 * @param elementId ID of the element in the File
	 * @param fileName Name of the file containing the element
	 * @param elementName (private) name of the element
	 * @return configured AddressMapItem
	 * */
	public static AddressMapItem createAddressMapItem (String elementId, String fileName, String elementName) {
		AddressMapItem amItem = new AddressMapItem();
	    amItem.machine = ADDR_MACHINE_NAME;
	    amItem.file = fileName;
	    amItem.component = ADDR_INSTANCE_TYPE;
	    amItem.instance = ADDR_INSTANCE_NAME;
	    amItem.commonElement = ADDR_COMMON_ID;
	    amItem.id = elementId;
	    amItem.privateElement = elementName;
	    return amItem;
	}

	/**
	 * This method gets the available interim results by cutting the removed results
	 * from the given original list.
	 * 
	 * @param origList original list 
	 * @param removedResults intermediate results to be removed
	 * @return the available interim results
	 */
	public static List<CRS_InterimResultVariable> getAvailableInterimResultVariables(List<CRS_InterimResultVariable> origList, List<CRS_InterimResultVariable> removedResults) {
		List<CRS_InterimResultVariable> availableResults = new ArrayList<>();
		
		for (CRS_InterimResultVariable origIRV : origList) {
			boolean toAdd = true;
			for (CRS_InterimResultVariable removedIRV : removedResults) {
				// Results are matched by id, so copies of removed results are filtered out too.
				// The original objects are added, not copies.
				if (origIRV.getId() == removedIRV.getId()) {
					toAdd = false;
					break;
				}
			}
			if (toAdd) {
				availableResults.add(origIRV);
			}
		}
		
		return availableResults;
	}
	
	/**
	 * Get java awt Color object from RGB-Value stored in the decision rules sign plus color format
	 * @param RGBColor the red, green and blue values as strings
	 * @return the color, or black if the list does not hold exactly three values
	 */
	public static Color getColorFromStringList (Vector<?> RGBColor){
		Color result =null;
		// Each value must be a String holding an integer within 0..255, otherwise parsing or the
		// Color constructor throws. Any other size gives black.
		if (RGBColor.size() ==3){
			int r = Integer.valueOf((String)RGBColor.get(0));
			int g = Integer.valueOf((String)RGBColor.get(1));
			int b = Integer.valueOf((String)RGBColor.get(2));			
			result = new Color (r,g,b);
		} else {
			result = new Color (0,0,0);
		}
		return result;
	}

	/**
	 * True for a reference itself or for the start element of a block.
	 */
	public static boolean isRuleBlockReferenceOrStartOfRuleBlockReference(CRS_GraphElement logicElement) {

		return (logicElement instanceof CRS_RuleBlockReference || logicElement.isStartOfRuleBlock()) ? true : false;

	}
	
	/**
	 * Resolve a decision rules dtd (e.g. DecisionRules.2.0.dtd) by systemid and
	 * return the inputsource to the app resource dtd file corresponding with the
	 * provided decision rules version.
	 *
	 * @param publicId an input parameter, the public identifier of the external
	 *                 entity being referenced, or null if none was supplied.
	 * @param systemId an input parameter, the system identifier of the external
	 *                 entity being referenced
	 * @param cRSVersion an input parameter, Version string of the decision rules
	 * @param cRSdtd an input parameter, the name of the dtd file for the used SAX
	 *		    parser
	 * @return an InputSource object describing the new input source, or null to
	 *	      request that the parser open a regular URI connection to
	 *	      the system identifier.
	 * @throws SAXException any SAX exception, possibly wrapping another exception
	 */

	public static InputSource resolveEntity( String publicId, String systemId, String cRSVersion,
			String cRSdtd ) throws SAXException {

		logger.debug( "CRS_Helper.resolveEntity() - publicId=" + publicId + ", systemId=" + systemId + ", version=" + cRSVersion + ", dtd=" + cRSdtd );

		InputSource returnSource = null;

		// Get local dtd version
		if ( systemId.endsWith(cRSdtd )) {
			// take file over classloader
			InputStream iStream =
					CRS_Helper.class.getClassLoader().getResourceAsStream(
							CRS_Helper.getCoreXMLResourcePath( cRSVersion, cRSdtd ));

			// Create the inputSource to deliver the dtd
			returnSource = new InputSource( iStream );
		}

		return returnSource;
	}

	/**
	 * This method reads the file content in a Byte Array
	 *
	 * @param fileToImport to be read
	 * @return content of the file as byte[]
	 */
	public static byte[] getFileContent( File fileToImport ) throws SP_Exception {
		FileInputStream fis = null;
		byte[] content = new byte[0];
		try {
			fis = new FileInputStream( fileToImport );

			// Read from the File Input Stream into Byte Array Output Stream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 64 byte chunks; the output stream grows as needed, so files of any size are
			// read completely.
			byte[] buffer = new byte[ 64 ];
			int number = 0;
			while ( (number = fis.read( buffer )) != -1 ) {
				baos.write( buffer, 0, number );
			}

			fis.close();

			buffer = baos.toByteArray();
			content = buffer;

		} catch ( IOException ex ) {
			// The IOException is only logged; the caller receives an SP_Exception with code 0 and
			// an empty message.
			logger.error( "CRS_Workspace.importFromFile() - ", ex );
			throw new SP_Exception(0, "");
		} finally {
			// Closes the stream on the error path too; errors while closing are ignored.
			if ( fis != null ) {
				try {
					fis.close();
				} catch ( IOException ex1 ) {
					// Ignore
				}
			}
		}
		return content;
	}

    /**
     * Visits depth-first in pre-order: the element first, then each child's subtree in list order.
     */
    public static void ApplyToAllOccurencies(Consumer<CRS_GraphElement> consumer, CRS_GraphElement graphElement ){
        consumer.accept(graphElement);
        graphElement.getChildren().forEach(c -> ApplyToAllOccurencies(consumer, c));
    }

	/**
	 * Returns true if the element can be deleted, false otherwise.
	 *
	 * @param logicElement the element to be tested
	 * @return true if the element is removable, false otherwise
	 */
	public static boolean isRemovableScenario(CRS_GraphElement logicElement) {
		boolean result = true;

		CRS_GraphElement rootElement = logicElement.getRootElement();
		// Roots other than a rule block or a rule are always removable.
		if (rootElement instanceof CRS_RuleBlock) {
			// element belongs to a referenced block
			if (logicElement.isStartOfRuleBlock()) {
				// start element only removable if block is not empty (which includes rule block references on root)
				result =  (rootElement.getChildren().size() > 1);
			}
			else {
				// branch belongs to a block, so it must have siblings to be removable
				CRS_GraphElement branch = logicElement.getParent().getParent();
				result = branch.getChildren().size() > 1;
			}
		}
		else if (rootElement instanceof CRS_Rule) {
			// scenario belongs to main graph structure
			CRS_GraphElement branch = logicElement.getParent().getParent();
			// A condition branch whose only child is this element is not removable.
			if ((branch instanceof CRS_Condition) && (branch.getChildren().size() == 1)) {
				// branch contains only end element, so condition is NOT removable
				result = false;
			}
		}

		return result;
	}
	
	public static boolean isRemovableCondition(CRS_GraphElement condition, CRS_RuleBlockReference refToCutOut) {
		
		// The condition can be removed if 
		//	(a) there is no unconditional decision at the end of the following branches
		//	(b) or the condition is the last child of its parent
		boolean removable;
		// Removable unless the branch ends in an unconditional decision; in that case only the
		// last child of its parent may be removed.
		if (hasUnconditionalDecisionAmongChildren(condition)) {
			// branch contains unconditional decision, so condition is only removable as last child
			removable = isLastChild(condition, getGraphRoot(condition, refToCutOut));
		}
		else {
			// no unconditional decision, so removable
			removable = true;
		}
		
		return removable;
	}

	public static boolean isUnconditionalDecision(CRS_GraphElement element) {
		 
		// If the element itself is a decision we are true 
		// If the element is a reference its rule block must have an unconditional decision below
		if (element == null) {
			// A null element only dumps the current editor tree for debugging and counts as no
			// decision.
			dumpTree(null);
			return false;
		}
		if (element instanceof CRS_Decision) {
			return true;
		}
		else if (element instanceof CRS_RuleBlockReference) {
			return hasUnconditionalDecisionAmongChildren(element);
		}
		return false;
	}
		
	public static boolean hasUnconditionalDecisionAmongChildren(CRS_GraphElement element) {

		if (element == null) {
			dumpTree(null);
			return false;
		}
		// For a reference, the referenced block's children are checked.
		if (element instanceof CRS_RuleBlockReference) {
			element = (CRS_GraphElement) ((CRS_RuleBlockReference) element).getRuleBlock();
		}
		int size = element.getChildren().size(); 
		// Only the last child decides; a reference there is followed into its block recursively.
		// This assumes the element has at least one child.
		CRS_GraphElement lastChild = getChildNode(element, size-1);
		if (lastChild instanceof CRS_Decision) {
			return true;
		}
		else if (lastChild instanceof CRS_RuleBlockReference) {
			return hasUnconditionalDecisionAmongChildren(lastChild);
		}
		
		return false;	// no unconditional deciscion found
	}	
			
	public static boolean isLastChild(CRS_GraphElement element, CRS_GraphElement rootElement) {

		CRS_GraphElement parent;
		parent =  getImmediateParentElement(element);

		// In a referenced block the answer depends on every reference to that block: it is the
		// last child only if no reference is followed by a branch.
		if (parent instanceof CRS_RuleBlock) {
			
			// element is decision in a referenced rule block;
			// search in rule block linked in root element for possible references
			return !hasBranchAfterAnyReference( (CRS_RuleBlock) parent, rootElement);
		}
		
		// Children sit behind links, so the position is shifted by one before it is compared with
		// the child count.
		int index = (parent.getChildPosition(element)) - 1;		// link index = index - 1
		if (parent instanceof CRS_Rule){
			// the rule has one additional child, so the last position is one less
			return (index == (parent.getChildren().size() - 2));
		}
		
		return (index == (parent.getChildren().size()-1));
	}
		
	/**
	 * This method checks if there is any branch defined after any reference 
	 * to the given rule block.
	 * 
	 * @param ruleBlock the rule block to search references for
	 * @param logicElement to start from
	 * @return true if at least one reference found with following branch, false otherwise
	 */
	public static boolean hasBranchAfterAnyReference( CRS_RuleBlock ruleBlock, CRS_GraphElement logicElement ) {
		
		boolean found = false;
		
		// collect all references to rule block in scenario
		ArrayList<CRS_RuleBlockReference> ruleBlockReferences = new ArrayList<>();
		getAllReferences( ruleBlock, logicElement, ruleBlockReferences  );
		
		// check if any reference has a following branch 
		for (CRS_RuleBlockReference ref : ruleBlockReferences) {
			// if a branch is found in any reference, the condition is not removable
			if (!( isLastChild( ref, logicElement))) {
				found = true;
				break;
			}
		}
		
		return found;	
	}
	
	/**
	 * This method returns the child at the given index; if that child
	 * is a link, the first child of the link is returned instead.
	 *
	 * @param element the element to get the children for
	 * @param childPos the index of the child to get
	 * @return the child at the given index in the list of children
	 */
	public static CRS_GraphElement getChildNode(CRS_GraphElement element, int childPos) {
		CRS_GraphElement child = (CRS_GraphElement)element.getChildren().get(childPos);
		if (child instanceof CRS_Link) {
			child = (CRS_GraphElement)child.getChildren().get(0);
		}
		return child;
	}

	/**
	 * This method searches for all references to a given rule block
	 * in the provided element and adds the found
	 * references to the given list. called recursively.
	 *
	 * @param ruleBlock the rule block to be searched for
	 * @param logicElement the structure to be searched
	 * @param references the list of references to be filled
	 */
	public static void getAllReferences(CRS_RuleBlock ruleBlock, CRS_GraphElement logicElement , ArrayList<CRS_RuleBlockReference> references) {
		if (logicElement  instanceof CRS_RuleBlockReference) {
			CRS_RuleBlockReference reference = (CRS_RuleBlockReference) logicElement  ;
			// check if reference is to rule block
			if (reference .getRuleBlock() == ruleBlock) {
				// reference to rule block found
				references.add(reference);
			}
			// The search does not go below references, so nested reference targets are not
			// searched.
			return; // do not process children of RuleBlockReference s
		}
		   for (CRS_GraphElement child : logicElement.getChildren()) {
			getAllReferences( ruleBlock, child, references );
		}	
	}
	
	public static CRS_GraphElement getGraphRoot(CRS_GraphElement logicElement, CRS_RuleBlockReference refToCutOut) {

		// The graph root is either the root of the given element if no reference is given,
		// or the root of the given reference
		CRS_GraphElement result;
		
		// When a reference is being cut out, the root is taken from the reference instead of the
		// element.
		if (refToCutOut == null) {
			result = logicElement.getRootElement(); 
		}
		else {
			result = refToCutOut.getRootElement();
		}
		
		return result;
	}
	
	//**************************************************************************************************************************
	//	Access to structure ignoring link elements

	/** 
	 * Use this instead of element.getParent()  as it skips links and jumps directrly to the real Parent.
	 */
	public static CRS_GraphElement getParentNode (CRS_GraphElement element) {
		// A link's parent is returned as it is.
		if (element instanceof CRS_Link) {
			return element.getParent();
		}
		CRS_GraphElement currentParent = element.getParent();
		if (currentParent == null) {
			return null;
		}
		else if (currentParent instanceof CRS_Link) {
			return currentParent.getParent();
		}
		else {
			return currentParent;
		}
	}
	
	/** 
	 * Use this instead of element.getChildPosition()  as it skips links and jumps directly to the real Parent.
	 */
	public static int getChildPosition (CRS_GraphElement element) {
		CRS_GraphElement parent = getParentNode((CRS_GraphElement) element);
		int pos = -1;
		if (parent == null) {
			// No parent: the tree is dumped for debugging and -1 is returned.
			dumpTree(null);
		}
		else {
			pos = parent.getChildPosition(element);
			// A negative position means the element sits in a link, so the link's position is
			// used.
			if (pos < 0) {
				// element is a child of a link
				pos = parent.getChildPosition(element.getParent());
			}
		}
		return pos;
	}

//  ************************************************************************************************************************
	// Tree dump code
	
	//	display the element structure
	public static void dumpTree( CRS_GraphElement node ) {
		logger.debug("\n-------  Tree dump -------\n"
				+ treeToStringBuilder(node, 0) + "\n--------------------");
	}

	/**
	 * This is the dump tree method producing the output and being called recursively.
	 * @param node the CRS_GraphElement to display the children for
	 * @param level is the current depth of recursion
	 */
	public static StringBuilder treeToStringBuilder( CRS_GraphElement node, int level ) {

		if (node == null) {
			logger.debug("No root element provided, taken one from CRS Editor");
			// With no node given, the rule of the current editor is dumped; this needs the main
			// window to exist.
			node = Admin_MainWindow.getACInstance().getCRSEditor().getCurrentRulesData().getRuleElement();
			if (node == null) {
				return new StringBuilder();
			}
		}
		
		StringBuilder debugStringBuilder = new StringBuilder();
		
		appendElementTitle(node, debugStringBuilder);
		
		if (node.getChildren().size() > 0) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				CRS_GraphElement child = (CRS_GraphElement)node.getChildren().get(i);
				// display the child
				debugStringBuilder.append("\n");
	
				// Indents by level+1 bars, so children are shown one step deeper than their
				// parent.
				for (int j = 0; j <= level; j++) {
					debugStringBuilder.append("|    ");
				}
				debugStringBuilder.append(treeToStringBuilder(child, level+1));
			}				  
		}
		
		return debugStringBuilder;
	}
	
	private static void appendElementTitle(CRS_GraphElement element, StringBuilder debugStringBuilder) {
		
		if (element == null) {
			debugStringBuilder.append("null");
		} else {
			CRS_GraphElement parent = element.getParent();
			
			// display parent
			debugStringBuilder.append("[");
			appendElementId(parent, debugStringBuilder);
			debugStringBuilder.append("] ");
			
			// display the node itself
			appendElementId(element, debugStringBuilder);
			debugStringBuilder.append(" ");
			debugStringBuilder.append(element.getClass().getSimpleName());
			debugStringBuilder.append(" ");
			appendElementName(element, debugStringBuilder);
			
			if (element.isAndPath()) {
				debugStringBuilder.append("(isAndPath)");
			}
			
			if (element instanceof CRS_RuleBlockReference) {
				CRS_RuleBlock ruleBlock = ((CRS_RuleBlockReference)element).getRuleBlock();
				debugStringBuilder.append(" -> ");
				appendElementId(ruleBlock, debugStringBuilder);
				debugStringBuilder.append(" ");
				debugStringBuilder.append(ruleBlock.getClass().getSimpleName());
				debugStringBuilder.append(" ");
				appendElementName(ruleBlock, debugStringBuilder);
			}
		}
	}

	/**
	 * Appends the quoted name of the element, except for links and results.
	 * @param element the element whose name is appended
	 */
	private static void appendElementName(CRS_GraphElement element, StringBuilder debugStringBuilder) {
		if(element == null) {
			debugStringBuilder.append("null ");
			return;
		}
		
		// Links and results get no name, to keep the dump short.
		if(element instanceof CRS_Link || element instanceof CRS_Result) {
			return;
		}
		
		debugStringBuilder.append("'");
		debugStringBuilder.append(element.toString());
		debugStringBuilder.append("' ");
	}

	private static void appendElementId(CRS_GraphElement element, StringBuilder debugStringBuilder) {
		if(element != null) {
			debugStringBuilder.append(element.getId());
		} else {
			debugStringBuilder.append("null");
		}
	}
	// End tree dump
	// ************************************************************************************************************************	

}
