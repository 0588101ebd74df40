package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.signplus.client.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CRS_RulesData holds all data of a rule needed by the ui and or the xml mapping
 */
public class CRS_RulesData {

	/**
	 * the configuration element of type 0x38 ('8') VALUE token which is
	 * representing this rule in the parent config element
	 */
	private ConfigurationElement configElement = null;

	/**
	 * the last successful xml mapped rule element
	 */
	private CRS_Rule ruleElement = null;

	/**
	 * all risk indicators of this rule
	 */
	private List<CRS_RiskIndicator> riskIndicators = null;

	/**
	 * the current selected risk indicators of the selected variable
	 * only valid during edit phase
	 */
	private List<CRS_RiskIndicator> tmpXmlRiskIndicators = null;

	/**
	 * all interim result variables of this rule
	 */
	private List<CRS_InterimResultVariable> interimResultVariables = null;

	/**
	 * all queues which are connected to the rule
	 */
	private Map<String, List<CRS_Queue>> queues = null;

	/**
	 * the constant data which is used in this rule
	 */
	private List<CRS_Constant> constants = null;

	/**
	 * all reset points which are belonging to the rule
	 */
	private List<CRS_ResetPoint> resetPoints = null;

	/**
	 * all rule blocks which are belonging to the rule
	 */
	private List<CRS_RuleBlock> ruleBlocks = null;

	/**
	 * flag if the xml mapping was complete error free
	 */
	private boolean isComplete = true;

	/**
	 * flag if this rule is currently used by the ruleblocks
	 */
	private boolean isActive = false;

	/**
	 * flag if the element is valid after the last dtd and schema validation
	 */
	private boolean isValid = true;

	/**
	 * the id generator which is responsible for creating new unique descriptive
	 * ids for all sub elements of the rule which must be unique inside the rule
	 */
	private CRS_ElementIdGenerator idGenerator = null;
	
	/**
	 * Interim result variable ids stay in 33000..33999. getNextInterimResultVariableId wraps back
	 * to 33000 after 33999.
	 */
	private int nextInterimResultVariableId = 33000;

	/**
	 * Constructor for CRS_RulesData.
	 */
	public CRS_RulesData(CRS_Workspace ruleWorkspace) {
		riskIndicators = new ArrayList<CRS_RiskIndicator>();
		interimResultVariables = new ArrayList<CRS_InterimResultVariable>();
		tmpXmlRiskIndicators = new ArrayList<CRS_RiskIndicator>();
		queues = new HashMap<String, List<CRS_Queue>>();
		constants = new ArrayList<CRS_Constant>();
		resetPoints = new ArrayList<CRS_ResetPoint>();
		ruleBlocks = new ArrayList<CRS_RuleBlock>();
		// A fresh rule starts as a VALUE token ('8') with a null value, and takes a
		// workspace-unique id from the configuration workspace. Both the main window and the given
		// workspace must already exist.
		configElement = new ConfigurationElement(0);
		configElement.elementType = ConfigurationElement.ELEMENT_TYPE_CRS_RULES;
		configElement.type = '8';
		configElement.value = null;
		configElement.id=Admin_MainWindow.getACInstance().getConfigurationWorkspace().getUniqueID();
		// Sub-element ids start at the first CRS id the workspace still has free, so that ids stay
		// unique inside the rule.
		this.idGenerator = new CRS_ElementIdGenerator(ruleWorkspace.getFirstAvailableCRSId());   
	}

	/**
	 * Returns the ruleElement.
	 * 
	 * @return CRS_Rule
	 */
	public CRS_Rule getRuleElement() {
		return this.ruleElement;
	}

	/**
	 * Sets the ruleElement.
	 * 
	 * @param ruleElement the ruleElement to set
	 */
	public void setRuleElement(CRS_Rule ruleElement) {
		this.ruleElement = ruleElement;
	}
	

	/**
	 * Returns the riskIndicators.
	 * 
	 * @return List
	 */
	public List<CRS_RiskIndicator> getRiskIndicators() {
		return this.riskIndicators;
	}

	/**
	 * Sets the riskIndicators.
	 * 
	 * @param riskIndicators the riskIndicators to set
	 */
	public void setRiskIndicators(List<CRS_RiskIndicator> riskIndicators) {
		this.riskIndicators = riskIndicators;
	}

	/**
	 * Returns the queues.
	 * 
	 * @return Map, the key is the bno
	 */
	public Map<String, List<CRS_Queue>> getQueues() {
		return this.queues;
	}

	/**
	 * Sets the queues.
	 * 
	 * @param queues the queues to set, the key is the bno
	 */
	public void setQueues(Map<String, List<CRS_Queue>> queues) {
		this.queues = queues;
	}

	/**
	 * Returns the constants.
	 * 
	 * @return List
	 */
	public List<CRS_Constant> getConstants() {
		return this.constants;
	}

	/**
	 * Sets the constants.
	 * 
	 * @param constants the constants to set
	 */
	public void setConstants(List<CRS_Constant> constants) {
		this.constants = constants;
	}

	/**
	 * Returns the resetPoints.
	 * 
	 * @return List
	 */
	public List<CRS_ResetPoint> getResetPoints() {
		return this.resetPoints;
	}

	/**
	 * Sets the resetPoints.
	 * 
	 * @param resetPoints the resetPoints to set
	 */
	public void setResetPoints(List<CRS_ResetPoint> resetPoints) {
		this.resetPoints = resetPoints;
	}

	/**
	 * Returns the ruleBlocks.
	 * 
	 * @return List
	 */
	public List<CRS_RuleBlock> getRuleBlocks() {
		return this.ruleBlocks;
	}

	/**
	 * Sets the ruleBlocks.
	 *  @param ruleBlocks the ruleBlocks to set
	 */
	public void setRuleBlocks(List<CRS_RuleBlock> ruleBlocks) {
		this.ruleBlocks = ruleBlocks;
	}

	/**
	 * kills the clones of all rule blocks of this rule
	 */
	public void cleanupRuleBlockClones() {

		// Throws if setRuleBlocks(null) was called.
		for (CRS_RuleBlock ruleBlock:ruleBlocks) {
			ruleBlock.killClone();
		}		
	}
	
	

	/**
	 * Returns the unique CRS Rule id
	 * 
	 * @return String
	 */
	public String getRuleId() {
		// Null until a rule element has been mapped, and again after clear().
		String result = null;
		if (ruleElement != null) {
			result = ruleElement.getRuleId();
		}
		return result;
	}	
	

	/**
	 * Returns the configElement.
	 * 
	 * @return ConfigurationElement
	 */
	public ConfigurationElement getConfigElement() {
		return this.configElement;
	}

	/**
	 * Sets the configElement.
	 * 
	 * @param configElement the configElement to set
	 */
	public void setConfigElement(ConfigurationElement configElement) {
		this.configElement = configElement;
	}

	/**
	 * clears all data. Is used if the ruleelement should be reloaded
	 * 
	 */
	public void clear() {
		Globals.getTraceLog().println(
			4,
			"CRS_RulesData.clear() - clearing rules data of "
				+ getRuleId());
		this.ruleElement = null;
		this.riskIndicators.clear();
		this.constants.clear();
		this.resetPoints.clear();
		this.queues.clear();
		this.ruleBlocks.clear();
		// Only the value of configElement is reset; its id and type stay. The interim result
		// variables and tmpXmlRiskIndicators are not cleared.
		this.configElement.value = null;
	}

	/**
	 * finds a queue by its number
	 * @param number
	 * @return the queue found or null
	 */
	public CRS_Queue getQueueByNumber(int number) {
		// The lookup only searches the "ALL" key. If that key is missing, a null list is passed to
		// the helper.
		return CRS_Helper.getQueueByNumber(number, getQueues().get("ALL"));
	}
	
	
	/**
	 * updates the current constants with the new ones, 
	 * called by update of xml mapping
	 * @param newConstants
	 */
	public void updateConstants(List<CRS_Constant> newConstants) {

		List<CRS_Constant> currentConstants = getConstants();

		for (int i = 0; i < newConstants.size(); i++) {
			CRS_Constant newConstantElement =
				newConstants.get(i);
			CRS_Constant currentConstantElement = getConstantById(newConstantElement.getId());

			if (newConstantElement.getModification() == CRS_Element.STATE_NEW) {
				// The null check only matters when setConstants(null) was called. In that case the
				// size comparison below still dereferences currentConstants if no entry had
				// modification 2.
				if (currentConstants == null) {
					currentConstants = new ArrayList<CRS_Constant>();
					setConstants(currentConstants);
				}
				
				currentConstants.add(newConstantElement);
				Globals.getTraceLog().println(
					4,
					"CRS_RulesData.updateConstants() - added CRS_Constant "
						+ newConstantElement);
			} else if (currentConstantElement != null
				&& (newConstantElement.getModification() == CRS_Element.STATE_MODIFIED
					|| !currentConstantElement.compareWith(newConstantElement))) {
				// This branch is only reached when a current constant has that id.
				currentConstantElement.update(newConstantElement);
				Globals.getTraceLog().println(
					4,
					"CRS_RulesData.updateConstants() - updated CRS_Constant "
						+ currentConstantElement);
			}
		}

		// The delete and add passes only run when the list sizes differ. If one constant is
		// removed and another added, the sizes stay equal and neither pass runs. A new list with
		// modification 2 entries was already added above, which raises the current size before
		// this comparison.
		if (newConstants.size() < currentConstants.size()) {

			// check if some elements must be deleted
			Iterator<CRS_Constant> iter = currentConstants.iterator();

			// check if an element is not in the new receivedList 
			// anymore and must be deleted
			while (iter.hasNext()) {
				CRS_Constant currentConstantElement;
				currentConstantElement = iter.next();

				if (CRS_Helper.getConstantById(currentConstantElement.getId(), newConstants) == null) {
					iter.remove();
					Globals.getTraceLog().println(
						4,
						"CRS_RulesData.updateConstants() - removed CRS_Constant "
							+ currentConstantElement);
				}
			}

		} else if (newConstants.size() > currentConstants.size()) {
			Iterator<CRS_Constant> iter = newConstants.iterator();

			while (iter.hasNext()) {
				CRS_Constant currentConstantele = iter.next();
				// check if an element is missing in the current list 
				// and must be added
				CRS_Constant newConstantEle =
					CRS_Helper.getConstantById(
						currentConstantele.getId(),
						currentConstants);
				if (newConstantEle == null) {
					currentConstants.add(currentConstantele);
					Globals.getTraceLog().println(
						4,
						"CRS_RulesData.updateConstants() - added CRS_Constant "
							+ currentConstantele);
				}
			}
		}
	}

	/**
	 * updates the current interim result variable lists with the new ones,
	 * called by update of xml mapping or capture process (intermediate result variables)
	 * @param newInterimResultVariables
	 */
	public void updateInterimResultVariables(List<CRS_InterimResultVariable> newInterimResultVariables) {

		List<CRS_InterimResultVariable> currentInterimResultVariables = getInterimResultVariables();

		for (int i = 0; i < newInterimResultVariables.size(); i++) {
			CRS_InterimResultVariable newInterimResultVariable = newInterimResultVariables.get(i);

			//determine interim result variable with the same variable id 
			CRS_InterimResultVariable currentInterimResultVariable = CRS_Helper.getInterimResultByVariableId(currentInterimResultVariables, newInterimResultVariable.getVariableId());

			if (newInterimResultVariable.getModification() == CRS_Element.STATE_NEW) {
				if (currentInterimResultVariables == null) {
					currentInterimResultVariables = new ArrayList<CRS_InterimResultVariable>();
					setInterimResultVariables(currentInterimResultVariables);
				}

				currentInterimResultVariables.add(newInterimResultVariable);
				Globals.getTraceLog().println(4,	"CRS_RulesData.updateInterimResultVariables() - [STATE_NEW] added CRS_InterimResultVariable " + newInterimResultVariable);
			} else if (currentInterimResultVariable != null
				&& (newInterimResultVariable.getModification() == CRS_Element.STATE_MODIFIED
					|| !currentInterimResultVariable.compareWith(newInterimResultVariable))) {
				// This branch is only reached when a current variable has that variable id.
				currentInterimResultVariable.update(newInterimResultVariable);
				Globals.getTraceLog().println(4, "CRS_RulesData.updateInterimResultVariables() - updated CRS_InterimResultVariable " + currentInterimResultVariable);
			}
		}

		// Same size rule as for constants: a one-for-one swap of variable ids leaves both lists
		// the same size, so neither the remove pass nor the add pass runs.
		if (newInterimResultVariables.size() < currentInterimResultVariables.size()) {
			// check if some elements must be deleted
			Iterator<CRS_InterimResultVariable> iter = currentInterimResultVariables.iterator();

			// check if an element is not in the new receivedList 
			CRS_InterimResultVariable interimResultElement;
			while (iter.hasNext()) {
				interimResultElement = iter.next();
				//search this variable in the new received list of interim variables
				if (CRS_Helper.getInterimResultByVariableId(newInterimResultVariables, interimResultElement.getVariableId())==null) {
					iter.remove();
					Globals.getTraceLog().println(4, "CRS_RulesData.updateInterimResultVariables() - removed CRS_InterimResultVariable "+ interimResultElement);
				}
			}
		} else if (newInterimResultVariables.size() > currentInterimResultVariables.size()) {
			for (CRS_InterimResultVariable newInterimResultEle : newInterimResultVariables) {
				
				//lookup same element in current result variable list
				if (CRS_Helper.getInterimResultByVariableId(currentInterimResultVariables, newInterimResultEle.getVariableId()) == null) {
					currentInterimResultVariables.add(newInterimResultEle);
					Globals.getTraceLog().println(4,	"CRS_RulesData.updateInterimResults() - [Undo/Redo] added CRS_InterimResultVariable " + newInterimResultEle);
				}
			}
		}
	}
	
	/**
	 * updates the current reset points with the new ones, 
	 * called by update of xml mapping
	 * @param newResetPoints
	 */
	public void updateResetPoints(List<CRS_ResetPoint> newResetPoints) {

		List<CRS_ResetPoint> currentResetPoints = getResetPoints();

		for (int i = 0; i < newResetPoints.size(); i++) {
			CRS_ResetPoint newReSetPoint = newResetPoints.get(i);
			CRS_ResetPoint currentResetPoint =
				getResetPointById(newReSetPoint.getId());

			if (newReSetPoint.getModification() == CRS_Element.STATE_NEW) {
				if (currentResetPoints == null) {
					currentResetPoints = new ArrayList<CRS_ResetPoint>();
					setResetPoints(currentResetPoints);
				}
				currentResetPoints.add(newReSetPoint);
				Globals.getTraceLog().println(
					4,
					"CRS_RulesData.updateResetPoints() - added CRS_ResetPoint "
						+ newReSetPoint);
			} else if (currentResetPoint != null && (newReSetPoint.getModification() == CRS_Element.STATE_MODIFIED || !currentResetPoint.compareWith(newReSetPoint))) {
				// This branch is only reached when a reset point has that id.
				currentResetPoint.update(newReSetPoint);
				Globals.getTraceLog().println(4,	"CRS_RulesData.updateResetPoints() - updated CRS_ResetPoint " + currentResetPoint);
			}
		}

		// The remove and add passes below run only when the list sizes differ, as with constants.
		if (newResetPoints.size() < currentResetPoints.size()) {

			// check if some elements must be deleted
			Iterator<CRS_ResetPoint> iter = currentResetPoints.iterator();

			// check if an element is not in the new receivedList 
			// anymore and must be deleted
			while (iter.hasNext()) {
				CRS_ResetPoint currentResetPointEle;
				currentResetPointEle = iter.next();

				if (CRS_Helper.getResetPointById(currentResetPointEle.getId(), newResetPoints) == null) {
					iter.remove();
					Globals.getTraceLog().println(
						4,
						"CRS_RulesData.updateResetPoints() - removed CRS_ResetPoint "
							+ currentResetPointEle);
				}
			}

		} else if (newResetPoints.size() > currentResetPoints.size()) {
			Iterator<CRS_ResetPoint> iter = newResetPoints.iterator();

			while (iter.hasNext()) {
				CRS_ResetPoint currentResetPointele = iter.next();
				// check if an element is missing in the current list 
				// and must be added
				CRS_ResetPoint newReSetPointEle = CRS_Helper.getResetPointById(currentResetPointele.getId(), currentResetPoints);
				if (newReSetPointEle == null) {
					currentResetPoints.add(currentResetPointele);
					Globals.getTraceLog().println(4,	"CRS_RulesData.updateResetPoints() - added CRS_ResetPoint "
							+ currentResetPointele);
				}
			}
		}
	}	

	
	/**
	 * updates the current riskindicators with the new ones, adds missing ones and
	 * removes those which are not contained in the new list anymore,
	 * called by update of xml mapping with the found risk indicators of the selected variable
	 * @param newRiskIndicators the liste of the risk indicators of the selected variable
	 */
	public void updateRiskIndicators(List<CRS_RiskIndicator> newRiskIndicators) {
		
		for (int i = 0; i < newRiskIndicators.size(); i++) {
			CRS_RiskIndicator newRiskIndicator =
				newRiskIndicators.get(i);
			CRS_RiskIndicator currentRiskindicator =
				getCRSRiskIndicatorById(newRiskIndicator.getVariableId());
			// An unchanged entry is skipped when it has modification 1 and either matches the
			// current one or has no current counterpart. A modification-1 entry with no match is
			// not added here; it can still be added by the size-based pass below.
			if (newRiskIndicator.getModification() == CRS_Element.STATE_UNCHANGED && (currentRiskindicator == null || currentRiskindicator.compareWith(newRiskIndicator))) {
				continue;
			}
			else if (currentRiskindicator == null) {
				getRiskIndicators().add(newRiskIndicator);
				Globals.getTraceLog().println(
						4,
						"CRS_RulesData.updateRiskIndicators() - added CRS_RiskIndicator "
							+ newRiskIndicator);
			}				
			else {
				// Only updatePart is applied, not a full update. Any other modification value with
				// a matching variable id lands here.
				currentRiskindicator.updatePart(newRiskIndicator);
				Globals.getTraceLog().println(
						4,
						"CRS_RulesData.updateRiskIndicators() - updated CRS_RiskIndicator "
							+ currentRiskindicator);
		
			}
		}
		
		
		// This is read after the adds above, so newly added indicators already count in the size
		// comparison.
		List<CRS_RiskIndicator> currentRiskIndicators = getRiskIndicators();

		if (newRiskIndicators.size() < currentRiskIndicators.size()) {

			// check if some elements must be deleted
			Iterator<CRS_RiskIndicator> iter = currentRiskIndicators.iterator();

			// check if an element is not in the new receivedList 
			// anymore and must be deleted
			while (iter.hasNext()) {
				CRS_RiskIndicator currentElement;
				currentElement = iter.next();

				if (CRS_Helper.getRiskIndicatorByVariableId(newRiskIndicators, currentElement.getVariableId()) == null) {
					iter.remove();
					Globals.getTraceLog().println(
						4,
						"CRS_RulesData.updateRiskIndicators() - removed CRS_RiskIndicator "
							+ currentElement);
				}
			}

		} else if (newRiskIndicators.size() > currentRiskIndicators.size()) {
			Iterator<CRS_RiskIndicator> iter = newRiskIndicators.iterator();

			while (iter.hasNext()) {
				CRS_RiskIndicator currentRiskIndicatorele = iter.next();
				// check if an element is missing in the current list 
				// and must be added
				CRS_RiskIndicator newElement =
					CRS_Helper.getRiskIndicatorByVariableId(	currentRiskIndicators,
															currentRiskIndicatorele.getVariableId());
				if (newElement == null) {
					currentRiskIndicators.add(currentRiskIndicatorele);
					Globals.getTraceLog().println(
						4,
						"CRS_RulesData.updateRiskIndicators() - added CRS_RiskIndicator "
							+ currentRiskIndicatorele);
				}
			}
		}
	}	

	/**
	 * updates the current queues of each bno/gate key element in the properties object with the new ones, 
	 * called by update of xml mapping
	 * the bnos may also change in the map (bno delete/add) 
	 * @param newGates
	 */
	public void updateQueues(Map<String, List<CRS_Queue>> newGates) {

		Map<String, List<CRS_Queue>> oldGateQueueMap = getQueues();
		
		// set of bnos: check for obsolete bnos
		Set<String> oldBnos = oldGateQueueMap.keySet();
		Iterator oldBnosIt = oldBnos.iterator();
		List<String> removedBnos = new ArrayList<String>();
		while (oldBnosIt.hasNext()) {
			String oldBno = (String) oldBnosIt.next();
			// The "defaultQueues" key is never removed or merged by this method, in either
			// direction. Bnos are matched ignoring case here, but the map lookups below are
			// case-sensitive.
			if (oldBno.equalsIgnoreCase("defaultQueues")) {
				continue;
			}
			boolean isBnoDeleted = true;
			Set<String> newBnos = newGates.keySet();
			Iterator newBnosIt = newBnos.iterator();
			while(newBnosIt.hasNext()) {
				String newBno = (String) newBnosIt.next();
				if(newBno.equalsIgnoreCase(oldBno)) {
					isBnoDeleted = false;
					break;
				}
			}
			//add bno to removedList
			if(isBnoDeleted) {
				removedBnos.add(oldBno);
			}	
		}
		
		//loop removedBnos and delete them from properties
		for (int i = 0; i < removedBnos.size(); i++) {
			String removedBno = (String) removedBnos.get(i);
			oldGateQueueMap.remove(removedBno);
			Globals.getTraceLog().println(4, "CRS_RulesData.updateQueues() - removed BNO from Queues:" + removedBno);
		}
		
		//set of bnos: check for changes and/or deleted new bnos
		Set<String> newBnos = newGates.keySet();
		Iterator<String> newBnosIt = newBnos.iterator();
		while (newBnosIt.hasNext()) {
			String newBno = (String) newBnosIt.next();
			if (newBno.equalsIgnoreCase("defaultQueues")) {
				continue;
			}
			List<CRS_Queue> newQueues = newGates.get(newBno);
			List<CRS_Queue> oldQueues = oldGateQueueMap.get(newBno);
			
			if(oldQueues!=null) {
				//search old queues of the same bno to find queues which should be deleted
				Iterator<CRS_Queue> removeIt = oldQueues.iterator();
				while (removeIt.hasNext()) {
					CRS_Queue currentQueue = removeIt.next();
					boolean removeQueue = true;
					for (int j = 0; j < newQueues.size(); j++) {
						CRS_Queue newElement = (CRS_Queue) newQueues.get(j);
						// Queues are compared by id with ==. If getId returns a boxed type, this
						// compares references, not values. The add and update pass below matches
						// by number instead.
						if(currentQueue.getId()==newElement.getId()) {
							removeQueue = false;
							break;
						}
					}
					
					if(removeQueue) {
						removeIt.remove();
						Globals.getTraceLog().println(4,	"CRS_RulesData.updateQueues() - removed CRS_Queue " + currentQueue + " from BNO "+newBno);
					}
				}
			}
			
			for (int i = 0; i < newQueues.size(); i++) {
				//check if the bno was just added, we need the list reference in this case
				if(oldQueues==null) {
					oldQueues = new ArrayList<CRS_Queue>();
					oldGateQueueMap.put(newBno, oldQueues);
					Globals.getTraceLog().println(4, "CRS_RulesData.updateQueues() - added BNO to Queues:" + newBno);
				}
				CRS_Queue newQueueElement = (CRS_Queue) newQueues.get(i);
				CRS_Queue oldQueue = CRS_Helper.getQueueByNumber(newQueueElement.getNumber(), oldQueues);

				if (newQueueElement.getModification() == CRS_Element.STATE_UNCHANGED) {
					if (oldQueue != null && !oldQueue.compareWith(newQueueElement)) {
						oldQueue.update(newQueueElement);
						Globals.getTraceLog().println(4, "CRS_RulesData.updateQueues() - updated CRS_Queue " + oldQueue + " of BNO "+newBno);
					} 
					else if (oldQueue == null) {
						oldQueues.add(newQueueElement);
						Globals.getTraceLog().println(4,	"CRS_RulesData.updateQueues() - added CRS_Queue " + newQueueElement + " to BNO "+newBno);
					}
				} 
				else if (newQueueElement.getModification() == CRS_Element.STATE_NEW) {
					// Modification 2 adds without a duplicate check, so the same number can appear
					// twice in a bno's list.
					oldQueues.add(newQueueElement);
					Globals.getTraceLog().println(4,	"CRS_RulesData.updateQueues() - added CRS_Queue " + newQueueElement + " to BNO "+newBno);
				}
				else if (newQueueElement.getModification() == CRS_Element.STATE_MODIFIED) {
					// With modification 3 and no queue of that number in this bno, the queue is
					// added as with modification 1.
					if (oldQueue == null) {
						oldQueues.add(newQueueElement);
						Globals.getTraceLog().println(4,	"CRS_RulesData.updateQueues() - added CRS_Queue " + newQueueElement + " to BNO "+newBno);
					} else {
						oldQueue.update(newQueueElement);
						Globals.getTraceLog().println(4, "CRS_RulesData.updateQueues() - updated CRS_Queue " + oldQueue + " of BNO "+newBno);
					}
				}
			}
		}		
	}

	/**
	 * finds a constant within the list with the given id
	 * @param id
	 * @return the constant found or null
	 */
	private CRS_Constant getConstantById(long id) {
		return CRS_Helper.getConstantById(id, getConstants());
	}
	
	/**
	 * finds a reset point within the list with the given id
	 * @param id
	 * @return the reset point found or null
	 */
	private CRS_ResetPoint getResetPointById(long id) {
		return CRS_Helper.getResetPointById(id, getResetPoints());
	}
	
	/**
	 * finds a risk indicator within the list with the given variableid
	 * @param variableid
	 * @return the risk indicator found or null
	 */
	public CRS_RiskIndicator getCRSRiskIndicatorById(int variableid) {
		return CRS_Helper.getRiskIndicatorByVariableId(getRiskIndicators(), variableid);
	}
	

	/**
	 * Gets the isComplete.
	 * 
	 * @return boolean
	 */
	public boolean isComplete() {
		return this.isComplete;
	}

	/**
	 * Sets the isComplete.
	 * 
	 * @param isComplete the isComplete to set
	 */
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	/**
	 * Gets isActive.
	 * 
	 * @return boolean
	 */
	public boolean isActive() {
		return this.isActive;
	}

	/**
	 * Sets the isActive.
	 * 
	 * @param isActive the isActive to set
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}


    /**
     * returns the id generator of this rule
     * @return CRS_ElementIdGenerator
     */
    public CRS_ElementIdGenerator getElementIdGenerator() {
        return idGenerator;
    }	
	
    /**
     * returns the flag if the element is valid after the last dtd and schema validation
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * sets the flag if the element is valid after the last dtd and schema validation
     * @param isValid
     */
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

	/**
	 * Gets the tmpXmlRiskIndicators
	 * the current selected risk indicators of the selected variable
	 * only valid during edit phase
	 * @return List<CRS_RiskIndicator>
	 */
	public List<CRS_RiskIndicator> getTmpXmlRiskIndicators() {
		return tmpXmlRiskIndicators;
	}
	
	/**
	 * Sets the tmpXmlRiskIndicators
	 * the current selected risk indicators of the selected variable
	 * only valid during edit phase
	 * @param tmpXmlRiskIndicators
	 */
	public void setTmpXmlRiskIndicators(
		List<CRS_RiskIndicator> tmpXmlRiskIndicators) {
		this.tmpXmlRiskIndicators = tmpXmlRiskIndicators;
	}


	/**
	 * Returns the interimResultVariables.
	 * @return List
	 */
	public List<CRS_InterimResultVariable> getInterimResultVariables() {
		return interimResultVariables;
	}

	/**
	 * Sets the interimResultVariables.
	 * @param interimResultVariables
	 *            The interimResultVariables to set
	 */
	public void setInterimResultVariables(List<CRS_InterimResultVariable> interimResultVariables)
	{
		this.interimResultVariables = interimResultVariables;
		
		// synchronize internal counter with the highest variable id
		for (CRS_InterimResultVariable intVar:interimResultVariables) {
			// Only ids at or above 33000 move the counter, so ids below the range never lower it.
			// The counter is set to the highest id found, not one past it; the call below moves it
			// forward.
			if (intVar.getVariableId()>=nextInterimResultVariableId)
				nextInterimResultVariableId=intVar.getVariableId();
		}
		// The returned id is thrown away. This call only steps the counter past the highest
		// existing id. Example: highest id 33005 sets the counter to 33005, and this call leaves
		// it at 33006.
		getNextInterimResultVariableId();
		Globals.getTraceLog().println(4, "CRS_RulesData.setInterimResultVariables() - next available interim result variable id is "+nextInterimResultVariableId);
	}
	
	/**
	 * 	@return next intermediate result variable id
	 *  id range: 33.000 - 33.999 (intermed. result variables)
	 */ 
	public int getNextInterimResultVariableId() {
		int nextId = nextInterimResultVariableId;
		// The ids wrap around. 33999 is handed out once and then the counter goes back to 33000,
		// so after a wrap new ids can repeat ids still in use. The wrap is logged at trace level
		// 1, while the other messages here use level 4.
		if (nextInterimResultVariableId==33999) {
			Globals.getTraceLog().println(1, "CRS_RulesData.getNextInterimResultVariableId() - interim result variable ids run out of range!");
			nextInterimResultVariableId = 33000;
		}
		else
			nextInterimResultVariableId++;
		
		return nextId;
	}

	/**
	 * @return a very simple debug string
	 */
	public String toSimpleString() {
		StringBuffer sb = new StringBuffer("CRS_RulesData[");
		// Falls back to the config element id when no rule has been mapped yet.
		if (ruleElement!=null)
			sb.append("ruleId="+ruleElement.getRuleId());
		else if (configElement!=null)
			sb.append("configElement.id="+configElement.id);
			
		sb.append("]");
		return sb.toString();
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("CRS_RulesData[");
		sb.append("ruleElement=");
		if (ruleElement!=null) {
			sb.append(ruleElement.toTechnicalString());
		}
		else
			sb.append("null");
			
		sb.append(", configElement=");
		if (configElement!=null) {
			sb.append(configElement.toString());
		}
		else
			sb.append("null");
		
		sb.append(", isComplete="+isComplete);
		sb.append(", isActive="+isActive);
		sb.append(", isValid="+isValid);
		
		sb.append("]");
		return sb.toString();
	}
}
