package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoAffectedNodeBase;
import dortanor.common.system.types.correlation.TopoCategoryStatus;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.ActionKey;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.utils.errors.ErrorMsgUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * EventTopologyRulesManager applies the event topology rules to incoming
 * events, keeps the correlation data of the rules and produces correlated
 * events.
 */
public final class EventTopologyRulesManager extends EventRulesManager implements PackageDeployer {

	/**
	 * Shared by all instances and keyed by rule name. The methods below cast each value to
	 * EventTopologyRuleAttr and call into it with no null check, so every rule name passed to them
	 * must already be present here.
	 */
	private static Hashtable topoRuleHashTable = null;
	//carries correlationData
	private static Hashtable correlationData = null;

	/**
	* Update status of triggers object
	* this function should be called only when updating trigger attributes. No Trigger objects insertion/deletion
	* Its function is to create/update events on all the affected nodes
	* If such event should be closed, the acitons will be performed on affectedNode
	* @param affectedNodesVector node numbers of the affected nodes.
	* @param triggerNodeNumber
	* @param triggerConditions trigger's conditions
	* @param ruleName name of the topology rule
	* @param affectedHash affecteds data by node number
	* @param rawEventSHV representing the event which ocurred.
	* @param preventDoubles stores keys in the format affected.ID + "." + trigger.ID
	*/
	private void pqlObjectUpdated(ObjectStateHolderVector triggersData, int vectorSize, IntegerVector affectedNodesVector,
		Integer triggerNodeNumber, Vector triggerConditions, String pqlName, Hashtable affectedHash, String ruleName,
		ObjectStateHolderVector rawEventSHV, HashMap preventDoubles, HashSet triggersKeysSet, StringVector resultFormat, CorrelationStatistics corrStat)
		throws DortanorEventException {

		ObjectStateHolder triggerSH = null;
		boolean triggerCoditionStatus = false;
		HashSet idsSet = new HashSet();
		// Holds the ids of all updated triggers, so the relatives are fetched with a single getPQL
		// call instead of one per trigger.
		idsSet.addAll(triggersData.getIdVector().values());

		Hashtable allIdsByNodeNumber = new Hashtable();

		Hashtable relatives = null;

		if (cat.isDebugEnabled()) {
			cat.debug("getPQL 5");
		}

		try {
			relatives = getPQL(pqlName, idsSet, triggerNodeNumber, affectedNodesVector, false, corrStat);
		} catch (Exception ex) {
			cat.error("failed to get relatives.", ex);
			// Any failure to fetch the relatives is turned into an event exception with code 10,
			// which stops the whole update.
			throw ErrorMsgUtil.getEventException(ex + "", 10);
		}

		allIdsByNodeNumber = buildAffectedTableOfRelatives(relatives, affectedNodesVector);

		for (int i = 0; i < triggerConditions.size(); i++) {
			TopologyCondition tc = (TopologyCondition) triggerConditions.get(i);
			// A range type other than 0 is a group condition and is handled once for all triggers.
			// A range type of 0 is one-to-one and is handled per trigger.
			if (tc.getRangeType() != 0) {
				createOrUpdateForGroup(affectedNodesVector, triggerNodeNumber, tc, pqlName, affectedHash,
					ruleName, rawEventSHV, triggerCoditionStatus, allIdsByNodeNumber, triggersKeysSet, 2, resultFormat, corrStat);
			} else {
				for (int j = 0; j < vectorSize; j++) {
					triggerSH = triggersData.get(j);
					createOrUpdate(affectedNodesVector, triggerNodeNumber, tc, affectedHash, ruleName, rawEventSHV, preventDoubles, triggerSH, relatives, resultFormat);
				}
			}
		}
	}

	/**
	* Fires action which depends on whether it's many-to-one correlation or one-to-one.
	*/
	private void PqlObjectDeleted(ObjectStateHolderVector triggersData, Integer triggerNodeNumber, int vectorSize, String ruleName,
		ObjectStateHolderVector rawEventSHV, ObjectStateHolderVector affectedsData)
		throws DortanorEventException {
		CmdbIdsVector triggersIDs = null;
		//Vector holding list of correlationData for a given ruleName + ALL affectedID
		Vector affectedVector = null;
		//containing all affectedsIds of the rule
		HashSet affecteds = new HashSet();
		//containing mapping between correlationData and EventContainerId
		Hashtable idToNode = new Hashtable();
		HashSet triggerIds = null;

		if (triggersData != null && !triggersData.isEmpty()) {
			// triggerIds stays null when there is no trigger data. That selects the affected-side
			// lookup of active events further down.
			triggerIds = new HashSet(triggersData.getIdVector().values());
		}

		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
		TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber);
		Vector conds = trigger.getConditions();

		for (int condIndex = 0; condIndex < conds.size(); condIndex++) {
			TopologyCondition cond = (TopologyCondition) conds.get(condIndex);

			int rangeType = cond.getRangeType();

			// collects all the relatives of the deleted triggerId
			CmdbIdsVector affectedIdVector = null;

			if (affectedsData != null) {
				affectedIdVector = affectedsData.getIdVector();
			}

			// Adds the affecteds already known for the given triggers, so events can also be found
			// for affecteds that were not passed in directly.
			affectedIdVector = addAllAffectedsOfTriggers(affectedIdVector, triggerIds, ruleName);

			affectedVector = getCorrelationDataByRuleNameAndAffected(ruleName, affectedIdVector);
			for (int i = 0; i < affectedVector.size(); i++) {
				CorrelationData corrData = (CorrelationData) affectedVector.get(i);
				EventContainerId id = (EventContainerId) corrData.getContainerId();

				// Once trigger data is given, every correlation entry returned is taken as is.
				// Without trigger data, only containers in the affected id vector are kept.
				if (triggersData != null || affectedIdVector.contains(id)) {

					HashSet corrDataOfId = (HashSet) idToNode.get(id);

					if (corrDataOfId == null) {
						corrDataOfId = new HashSet();
					}

					corrDataOfId.add(corrData);
					idToNode.put(id, corrDataOfId);

					affecteds.add(((CorrelationData) affectedVector.get(i)).getContainerId());
				}
			}

			//get all the events assoicated with the affected
			//if trigger is deleted then lets get all its affecteds
			StringVector eventIds = new StringVector();
			if (triggerIds != null) {
				List activeEventsVector = getActiveEventsOfTriggers(triggerIds, ruleName);
				for (int i = 0; i < activeEventsVector.size(); i++) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 2 affected side");
					}
					ActiveEvent activeEvent = (ActiveEvent) activeEventsVector.get(i);
					String eventId = activeEvent.getInternalId();
					EventContainerId affectedId = activeEvent.getContainerId();
					// Only events whose container belongs to the affecteds collected above get
					// their actions performed.
					if (affecteds.contains(affectedId)) {
						eventIds.add(eventId);
						performActions(rawEventSHV, affectedVector, eventId, triggerNodeNumber, ruleName, affectedId);
					}
				}
			} else {
				List activeEventsVector = getDataFromActiveEvent(affecteds, ruleName);
				for (int i = 0; i < activeEventsVector.size(); i++) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 2 affected side");
					}
					ActiveEvent activeEvent = (ActiveEvent) activeEventsVector.get(i);
					String eventId = activeEvent.getInternalId();
					EventContainerId affectedId = activeEvent.getContainerId();

					eventIds.add(eventId);
					performActions(rawEventSHV, affectedVector, eventId, triggerNodeNumber, ruleName, affectedId);

				}

			}

			if (triggersData != null) {
				triggersIDs = triggersData.getIdVector();
			}

			// for each deleted trigger: perform the group actions when the condition is not one-to-one,
			// and remove the trigger from the rule's triggers state
			for (int j = 0; j < vectorSize; j++) {
				// triggersIDs is set only when triggersData is non-null. A positive vectorSize
				// therefore requires non-null triggersData.
				EventContainerId triggerId = EventContainerId.Factory.restoreId(triggersIDs, j);
				if (rangeType != 0) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 2 trigger side");
					}
					performActions(rawEventSHV, affectedVector, triggersIDs, triggerNodeNumber, ruleName);
				}
				//delete the trigger + its state from ruleAttrs
				eventTopologyRuleAttr.getTriggersAndState().remove(triggerId);
			}

			//if we deleted trigger we need to make a mark for the relevant partners
			if (vectorSize > 0 && rangeType != 0) {
				// Runs only for group conditions after at least one trigger was deleted, so that
				// the remaining partners are re-marked.
				retroactiveTopology(rawEventSHV, eventTopologyRuleAttr, 1, false);
			}

		}
	}

	/**
     * Creates/Updates events and performs Actions
     * This is the one-to-one case.
     * 
     * @param affectedNodesVector affected node numbers of this trigger
     * @param triggerNodeNumber trigger node number
     * @param triggerCondition
     * @param affectedHash table of affecteds by node number, filled here
     * @param ruleName
     * @param rawEventSHV event
     * @param preventDoubles receives the keys "<affectedID>.<triggerID>" with null values
     * @param triggerSH the trigger's ObjectStateHolder
     * @param relatives the affecteds of each trigger by node number, as retrieved by the pql
     * @param resultFormat
     * @throws DortanorEventException
     */
	private static void createOrUpdate(IntegerVector affectedNodesVector, Integer triggerNodeNumber, TopologyCondition triggerCondition,
		Hashtable affectedHash, String ruleName, ObjectStateHolderVector rawEventSHV,
		HashMap preventDoubles, ObjectStateHolder triggerSH, Hashtable relatives, StringVector resultFormat) throws
		DortanorEventException {

		String category = triggerCondition.getCategory();
		EventContainerId triggerId = EventContainerId.Factory.restoreId(triggerSH);
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
		triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);

		if (affectedNodesVector != null && !affectedNodesVector.isEmpty()) {
			// Expects the relatives table to hold an entry for this trigger, and an entry for each
			// affected node number within it. affectedSHV below is dereferenced without a check.
			Hashtable pqlInstance = (Hashtable) relatives.get(triggerId);
			//  pqlInstance - the affecteds of this trigger by node number

			boolean doesNotFit = false;
			boolean doesNotFitAnyLonger = false;

			// if trigger is at the relevant critical/warning/phrase/healthy state
			if (TopologyBase.fitsCondition(triggerCondition, triggerSH)) {
				//we mark that this trigger counts - will be used later in retroactiveTopology
				doesNotFit = false;
				// Records that the trigger now fits. retroactiveTopology reads this state later.
				eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), Boolean.TRUE, resultFormat, category);

				Boolean formerImpact = Boolean.TRUE;  //default

			} else { // if Trigger doesn't fit the right state. we're interested to know
				doesNotFit = true;
				doesNotFitAnyLonger = false;
				Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
				TopoTriggerState triggerState = (TopoTriggerState) triggerAndState.get(triggerId);
				Boolean formerImpact;
				try {
					// When no former state or category status exists, the NullPointerException
					// leads to a former impact of FALSE. The trigger then counts as never having
					// fitted.
					TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
					formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
				} catch (NullPointerException ex) {
					formerImpact = Boolean.FALSE; //default
				}

				//we mark that this trigger does NOT counts - will be used later in retroactiveTopology
				eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), Boolean.FALSE, resultFormat, category);

				// The closing actions below run only for a trigger that fitted before and no
				// longer does. Without this check, a trigger that never fitted would also close
				// events.
				if (formerImpact.booleanValue()) {
					doesNotFitAnyLonger = true;
				}
			}

			//all affectedVectors by triggerId overall
			for (int j = 0; j < affectedNodesVector.size(); j++) {
				Integer affectedNodeNumber = (Integer) affectedNodesVector.get(j);

				//all affectedVectors by nodeNumber - (and since this is a one to one, only ONE trigger in the pql... )
				ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector) pqlInstance.get(affectedNodeNumber);

				CmdbIdsVector affecteds = affectedSHV.getIdVector();

				//insert all the affectedNodeNumber to affectedHash, with their all corresponding affecteds inside affectedSHV
				affectedHash.put(affectedNodeNumber, affectedSHV);

				if (!doesNotFit) {
					performActions(rawEventSHV, affectedHash, triggerSH, triggerNodeNumber, affectedNodeNumber, ruleName, false, 1, triggerCondition);
				}

				// mark each one of the affecteds with its trigger
				if (affecteds != null) {
					for (int y = 0; y < affecteds.size(); y++) {
						EventContainerId affectedId = EventContainerId.Factory.restoreId(affecteds, y);
						// Only the key matters here, so the value is null. An example key is
						// "<affectedId>.<triggerId>".
						preventDoubles.put(affectedId + "." + triggerId, null);
					}
				}
				if ((doesNotFit && doesNotFitAnyLonger)) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 4");
					}
					performActions(rawEventSHV, affectedHash, triggerSH, triggerNodeNumber, affectedNodeNumber, ruleName, true, 1, triggerCondition);
				}
			}
		}
	}

	/**
	* THis method returns all the topologyRules definitions
	* @return ObjectStateHolderVector holding an ObjectStateHolder for each topology rule
	*/
	public ObjectStateHolderVector retrieveTopologyRulesDefinitions() throws DortanorEventException {
		ObjectStateHolderVector rules = new ObjectStateHolderVector();

		try {
			Iterator rulesIter = topoRuleHashTable.values().iterator();
			while (rulesIter.hasNext()) {
				EventTopologyRuleAttr rule = (EventTopologyRuleAttr) rulesIter.next();
				ObjectStateHolder ruleSH = rule.toObjectStateHolder();
				rules.add(ruleSH);
			}
			return rules;
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("failed to retrieve topology rules definitions", ex);
			}
			throw ErrorMsgUtil.getEventException("failed to retrieve topology rules definitions " + ex,
				60021);
		}
	}

	/**
	* This method returns all the topologyRules with reduced attributes - name and isactive
	* @return ObjectStateHolderVector holding an ObjectStateHolder for each topology rule
	*/
	public ObjectStateHolderVector retrieveTopologyRulesActiveInfo() throws DortanorEventException {
		ObjectStateHolderVector rules = new ObjectStateHolderVector();

		try {
			Iterator rulesIter = topoRuleHashTable.values().iterator();
			while (rulesIter.hasNext()) {
				EventTopologyRuleAttr rule = (EventTopologyRuleAttr) rulesIter.next();
				ObjectStateHolder ruleSH = rule.toObjectStateHolder();
				// Read before removeAttributeAll clears the holder, so that only the name and
				// isactive attributes are put back.
				AttributeStateHolder isActive = ruleSH.getAttribute("eventtopologyrules_isactive");
				AttributeStateHolder name = ruleSH.getAttribute("eventtopologyrules_name");
				ruleSH.removeAttributeAll();
				ruleSH.setAttribute(name);
				ruleSH.setAttribute(isActive);
				rules.add(ruleSH);
			}
			return rules;
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("failed to retrieve topology rules definitions", ex);
			}
			throw ErrorMsgUtil.getEventException("failed to retrieve topology rules definitions " + ex,
				60021);
		}
	}

	private static void innerPerformAction(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash, ObjectStateHolder triggerInfo,
		Integer triggerNodeNumber, String ruleName, boolean delete, int recoveryState, TopoAffectedNodeBase topoAffectedNodeBase,
		TopologyCondition cond) throws DortanorEventException {

		ObjectStateHolderVector affectedSHV = null;
		Integer affectedNodeNumber = topoAffectedNodeBase.getNodeNumber();
		int affectedNodeType = topoAffectedNodeBase.getAffectedType();
		ActionInvocationData action = cond.getAction();
		ActionKey actionKey = action.getActionKey();
		String actionName = actionKey.getName();
		int range = cond.getRangeType();

		// Only affected nodes of type 1 are processed. For any other type the method does nothing.
		if (affectedNodeType == 1) {
			// When the affected node is the trigger node itself, the trigger is its own affected
			// object.
			if (affectedNodeNumber.equals(triggerNodeNumber)) {
				affectedSHV = new ObjectStateHolderVector();
				affectedSHV.add(triggerInfo);
			} else {
				affectedSHV = (ObjectStateHolderVector) affectedHash.get(affectedNodeNumber);
			}

			if (affectedSHV != null && !affectedSHV.isEmpty()) {

				for (int y = 0; y < affectedSHV.size(); y++) {

					ObjectStateHolder affectedInfo = (ObjectStateHolder) affectedSHV.get(y);
					// A recovery state of 0 skips event accumulation, but correlation data below
					// is still created.
					if (recoveryState != 0) {
						switch (range) {
							case 0:
								accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerInfo, affectedInfo, affectedNodeNumber, action,
									cond, delete, 3, triggerNodeNumber);
								break;

							default:
								cat.warn(actionName + " is not supported in this section");
								break;

						}
					} /*IF (recoveryState...)*/

					EventContainerId objectId = EventContainerId.Factory.restoreId(affectedInfo);
					String key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);
					// In the one-to-one case the key is built without a trigger node number, so
					// all triggers of the rule share one entry per affected object and node.
					CorrelationData corrData = (CorrelationData) correlationData.get(key);
					// Correlation data is created only once per key and stored only when the
					// trigger fits the condition. A non-fitting trigger leaves no entry behind.
					if (corrData == null) {
						corrData = new CorrelationData(objectId, affectedNodeNumber.intValue(), ruleName);

						ObjectStateHolder triggerSH = triggerInfo;
						triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
						if (TopologyBase.fitsCondition(cond, triggerSH)) {
							// The triggers counter is raised only when no active event exists yet
							// for this trigger and affected pair. Without this check, a repeated
							// update of the same trigger would count it twice.
							if (!existActiveEventForTrigger(ruleName, EventContainerId.Factory.restoreId(triggerSH), objectId)) {
								corrData.setTriggersCounter();
							}
							correlationData.put(key, corrData);
						}
					}

				} /* FOR(int y...) */
			} /* IF(affectedSHV !=* NULL.... */
		} /* IF (AffectedNodeType.... */
	}

	
	private static void innerPerformAction(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash, ObjectStateHolderVector triggersInfo,
		Integer triggerNodeNumber, String ruleName, boolean delete, int recoveryState, TopoAffectedNodeBase topoAffectedNodeBase,
		TopologyCondition cond, int createOrUpdate, StringVector resultFormat, boolean sendEvent) throws DortanorEventException {

		ObjectStateHolderVector affectedSHV = null;
		int counter = 0;
		//set when no correlation data existed yet for the current affected
		boolean corrWasNull = false;
		if (triggersInfo != null && !triggersInfo.isEmpty()) {
			EventTopologyRuleAttr eventTopologyRuleAttr = ((EventTopologyRuleAttr) topoRuleHashTable.get(ruleName));
			EventContainerId.Type type = eventTopologyRuleAttr.getType(triggerNodeNumber);

			// Only the first trigger is taken here. It stays the default trigger info unless the
			// action's Function or Fixed Severity parameter selects another.
			ObjectStateHolder triggerInfo = (ObjectStateHolder) triggersInfo.get(0);

			Integer affectedNodeNumber = topoAffectedNodeBase.getNodeNumber();
			int affectedNodeType = topoAffectedNodeBase.getAffectedType();
			ActionInvocationData action = cond.getAction();
			ActionKey actionKey = action.getActionKey();
			String actionName = actionKey.getName();
			int range = cond.getRangeType();
			actionKey = action.getActionKey();
			String category = cond.getCategory();
			if (affectedNodeType == 1) {
				if (affectedNodeNumber.equals(triggerNodeNumber)) {
					affectedSHV = new ObjectStateHolderVector();
					affectedSHV.addAll(triggersInfo);
				} else {
					affectedSHV = (ObjectStateHolderVector) affectedHash.get(affectedNodeNumber);
				}
			}
			if (affectedSHV != null && !affectedSHV.isEmpty()) {
				//mark for each trigger if fits to condition
				for (int i = 0; i < triggersInfo.size(); i++) {
					ObjectStateHolder triggerSH = triggersInfo.get(i);
					triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
					if (TopologyBase.fitsCondition(cond, triggerSH)) {
						eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), Boolean.TRUE, resultFormat, category);
						counter++;
					}
				}

				//record the group's state when the number of fitting triggers is within the condition's range
				if (checkRange(counter, triggersInfo.size(), cond.getLowLimit(), cond.getHighLimit())) {
					eventTopologyRuleAttr.addTriggersAndState(triggersInfo, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), resultFormat, category);
				}

				for (int y = 0; y < affectedSHV.size(); y++) {
					ObjectStateHolder affectedInfo = (ObjectStateHolder) affectedSHV.get(y);
					EventContainerId objectId = EventContainerId.Factory.restoreId(affectedInfo);
					// Unlike the one-to-one case, the key includes the trigger node number, so
					// groups from different trigger nodes keep separate correlation data for the
					// same affected object.
					String key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
					StringVector triggersVector = new StringVector();
					triggersVector.addAll(new StringVector(triggersInfo.getIdVector().toString()));
					CorrelationData localCorrData = (CorrelationData) correlationData.get(key);

					if (localCorrData == null) {
						// Severity is computed only for data created in this call. Existing data
						// keeps its last value.
						corrWasNull = true;

						localCorrData = new CorrelationData(objectId,
							affectedNodeNumber.intValue(), ruleName, triggerNodeNumber.intValue(), triggersVector, null, 0);
					}

					if (recoveryState != 0) {

						switch (range) {
							case 1:

								if (sendEvent) {
									if (action.getParamByName("Function") != null) {
										Integer functionInt = (Integer) (action.getParamByName("Function").getValue());
										triggerInfo = getTriggerInfoByFunction(functionInt, triggersInfo, category, type);
									} else if (action.getParamByName("Fixed Severity") != null) {
										triggerInfo = triggersInfo.get(0);
									}
									accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerInfo, affectedInfo, affectedNodeNumber, action,
										cond, delete, createOrUpdate, triggerNodeNumber);

									// The correlation data is stored only after the last affected
									// object, and never when deleting. With an empty affected list
									// nothing is stored.
									if (y + 1 == affectedSHV.size() && !delete) {
										if (corrWasNull) {
											int severity = calculateSeverity(action, triggerInfo, ruleName, category);
											localCorrData.setLast_f_x(new Integer(severity));
										}

										correlationData.put(key, localCorrData);
									}
								}
								break;

							case 2:
								if (sendEvent) {
									if (action.getParamByName("Function") != null) {
										Integer functionInt = (Integer) (action.getParamByName("Function").getValue());
										triggerInfo = getTriggerInfoByFunction(functionInt, triggersInfo, category, type);
									} else if (action.getParamByName("Fixed Severity") != null) {
										triggerInfo = triggersInfo.get(0);
									}
									accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerInfo, affectedInfo, affectedNodeNumber, action,
										cond, delete, createOrUpdate, triggerNodeNumber);

									if (y + 1 == affectedSHV.size() && !delete) {
										if (corrWasNull) {
											int severity = calculateSeverity(action, triggerInfo, ruleName, category);
											localCorrData.setLast_f_x(new Integer(severity));
										}
										correlationData.put(key, localCorrData);
									}
								}
								break;
							default:
								cat.warn(actionName + " is not supported in this section");
								break;
						}
					}
					// Reset for each affected object, so that corrWasNull reflects only the
					// current lookup.
					corrWasNull = false;
				} /* FOR(int y...) */
			} /* IF(affectedSHV !=* NULL.... */
		} /* IF triggersInfo not null */
	}

	/**
	 * Checks by condition size and counter if the counter is in the range
 	 * @param counter number of triggers that fit the condition
	 * @param triggersSize number of triggers
	 * @param lowLimit low limit, in percent of triggersSize
	 * @param highLimit high limit, in percent of triggersSize
	 * @return true if the counter is within the range
	 */
	private static boolean checkRange(int counter, int triggersSize, int lowLimit, int highLimit) {
		// Limits are percentages of the group size, so the bounds may be fractional. Example: 7
		// triggers with lowLimit 30 and highLimit 80 give bounds of 2.1 and 5.6, so counts 3, 4
		// and 5 are in range. The division by 100.0 keeps the fraction; an integer division would
		// cut 2.1 to 2.
		double formula1 = triggersSize * lowLimit / 100.0;
		double formula2 = triggersSize * highLimit / 100.0;

		// With a low limit of 0 the lower bound is 0, and a counter of 0 is rejected here. So at
		// least one fitting trigger is always required, even when the range starts at zero
		// percent.
		if ((lowLimit == 0 && counter <= formula1) || counter > formula2) {
			return false;
		} else if (counter < formula1 || counter > formula2) {
			return false;
		}
		return true;
	}

}
