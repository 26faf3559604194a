package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoAffectedNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventContainerIdList;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.utils.errors.ErrorMsgUtil;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class EventTopologyRulesManager extends EventRulesManager implements PackageDeployer
{
	private static Hashtable topoRuleHashTable = null;
	private static Hashtable pqlRuleHashTable = null;
	private static Hashtable correlationData = null;


					/**
					 * Calculates the average value of an attribute.
					 * This method goes over all the triggers, find the value of the
					 * attribute and calculates the average value
					 *
					 * @param 	triggersSHV  	An vector of trigers which we want to get the
					 *					  			average from.
					 * @param 	attribute 		a string that represent a name if an attribute
					 *					   				the value of which being accumulated.
					 *
					 * @return     an object containing a trigger from all the vector,
					 *             with attribute/value pair that is the
					 *							 average of all the triggers.
					 */

		private static ObjectStateHolder averageTrigger(ObjectStateHolderVector triggersSHV,
																								String attribute,
																								EventContainerId.Type type)
				throws DortanorEventException
		{

			ObjectStateHolder averageTrigger = new ObjectStateHolder();
			int  triggersSize = triggersSHV.size();
			int  attributesAccumulator = 0;

			try
			{
				for (int i = 0; i < triggersSize; i++)
				{
					// Each pass replaces the holder with a clone of the current trigger, so the
					// result is a copy of the last trigger in the vector. Its id and the averaged
					// attribute are then overwritten, and the triggers in the vector are left
					// unchanged.
					averageTrigger = (ObjectStateHolder)triggersSHV.get(i).clone();
					// The attribute value must be an Integer. A missing attribute or another type
					// makes this throw, and the catch below turns that into event error 60022.
					Integer attributeValue = (Integer)averageTrigger.getAttribute(attribute).getValue();

					attributesAccumulator += attributeValue.intValue();

				}

				// The division is done in floating point so the fraction is kept for rounding.
				// With an empty vector the result is NaN, and the int cast below turns it into 0.
				double averageValue = ((double)attributesAccumulator)/triggersSize;

				// Rounds the average value.
				int roundAverageValue = (int) (averageValue + 0.5);

				// Sets the average trigger.
				if(type.equals(EventContainerId.LINK))
					averageTrigger.setCmdbLinkId(EventContainerId.getLinkId(EventContainerId.OBJET_ID_UKNKOWN));
				else
					averageTrigger.setCmdbObjectId(EventContainerId.getObjectId(EventContainerId.OBJET_ID_UKNKOWN));

				// This replaces the attribute on the cloned holder with the rounded average,
				// stored as an Integer.
				averageTrigger.setAttribute(new AttributeStateHolder(attribute, new Integer(roundAverageValue)));
			}
			catch (Exception ex)
			{
				if(cat.isDebugEnabled())
				{
					cat.debug("failed calculating average value.", ex);
				}

				throw ErrorMsgUtil.getEventException("failed calculating average value. " + ex, 60022);
			}

			return averageTrigger;
		}

					/**
					 * Looks for the maximum value of an attribute.
					 * This method goes over all the triggers, find the value of the
					 * attribute and find the maximum value among them and the trigger
					 * that holds the maximum value.
					 *
					 * @param 	triggersSHV  	An vector of trigers which we want to get the
					 *					   			maximum from.
					 * @param 	attribute 		a string that represent a name if an attribute
					 *					 				the value of which being accumulated.
					 *
					 * @return     an object containing a trigger from all the vector,
					 *             with attribute/value pair that is the maximum
					 *						 among all the triggers.
					 */

		private static ObjectStateHolder maxTrigger(ObjectStateHolderVector triggersSHV,
																								String attribute,
																								EventContainerId.Type type)
			throws DortanorEventException
		{

			ObjectStateHolder maxTrigger = new ObjectStateHolder();
			int  triggersSize = triggersSHV.size();
			// The maximum starts at 0, so when every value is zero or negative the reported
			// maximum is 0. An empty vector gives an empty holder with the attribute set to 0.
			int  maxValue = 0;

			try
			{
				for (int i = 0; i < triggersSize; i++)
				{
					// As in averageTrigger, the result is a clone of the last trigger, not of the
					// trigger that holds the maximum. Only the attribute value carries the
					// maximum.
					maxTrigger = (ObjectStateHolder)triggersSHV.get(i).clone();

					Integer attributeValue = (Integer)maxTrigger.getAttribute(attribute).getValue();

					if(maxValue < attributeValue.intValue())
					{
						maxValue = attributeValue.intValue();
					}

				}
				// Sets the max value of the triggers
				if(type.equals(EventContainerId.LINK))
					maxTrigger.setCmdbLinkId(EventContainerId.getLinkId(EventContainerId.OBJET_ID_UKNKOWN));
				else
					maxTrigger.setCmdbObjectId(EventContainerId.getObjectId(EventContainerId.OBJET_ID_UKNKOWN));
				// This overwrites the attribute of the last trigger's clone with the highest value
				// found. For example, values 2, 9 and 5 give 9.
				maxTrigger.setAttribute(new AttributeStateHolder(attribute, new Integer(maxValue)));
				}
			catch (Exception ex)
			{
				if(cat.isDebugEnabled())
				{
					cat.debug("failed calculating max value.", ex);
				}

				// Any failure, including a null attribute or a wrong type, is reported as event
				// error 60023.
				throw ErrorMsgUtil.getEventException("failed calculating max value. " + ex, 60023);
			}

			return maxTrigger;
		}




	/**
					 * Checks a group of triggers against the trigger condition and its range.
					 * Triggers that fit the condition are added to the triggers-state of the rule;
					 * when the range is not reached the actions are performed for the affected
					 * objects and the remaining triggers are marked with a false value.
					 *
					 * @param 	triggersSHV  	An vector of trigers to check.
					 * @param 	triggerCondition 	the condition of the trigger node.
					 *
					 * @return     true if the range of the condition is reached.
					 */

		private static boolean handleRange(ObjectStateHolderVector triggersSHV,
																		Integer triggerNodeNumber,
																		EventTopologyRuleAttr eventTopologyRuleAttr,
																		TopologyCondition triggerCondition,
																		Integer affectedNodeNumber,
																		String ruleName,
																		Hashtable affectedHash,
																		ObjectStateHolderVector rawEventSHV,
																			int affectedsSize, int counterOfAffecteds,
																			int createOrUpdate,
																			int affectedNodesCounter,
																			StringVector resultFormat)
		throws DortanorEventException

		{
			boolean triggerCoditionStatus = false;
			ObjectStateHolderVector triggersToChange = new ObjectStateHolderVector();
			int counter = 0;
			boolean shouldSend = false;
			if (triggersSHV != null)
			{
				// get category of trigger
				String category = triggerCondition.getCategory();

				// range has a reference (lowlimit \ highlimit \ number of triggers
				//  has no reference for every set of triggers (percentage)

				for(int t = 0; t < triggersSHV.size(); t++)
				{
					ObjectStateHolder triggerSH = triggersSHV.get(t);

					// set default values to missing attributes
					triggerSH  = setAllAttrsOfTrriger(triggerSH, ruleName);

					// Matching triggers are recorded at once with a TRUE state. Non-matching ones
					// are held back, because whether and when they are recorded with FALSE depends
					// on the range result below.
					if (TopologyBase.fitsCondition(triggerCondition, triggerSH))
					{
						// add this trigger to the triggers-state of this rule
						eventTopologyRuleAttr.addTriggersAndState(triggerSH,triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(),Boolean.TRUE, resultFormat, category);
						counter++;
					}
					else // trigger does not fit the condition (lowlimit/highlimit)
					{
						// keep this trigger, to be added later to the triggers-state
						// of this rule with a false value.
						triggersToChange.add(triggerSH);
					}
				}
				int triggersSize = triggersSHV.size();
				//check set of triggers correct (0 - without range)
				if (triggerCondition.getRangeType() != 0)
				{
					// The range is checked on the count of matching triggers against the group
					// size and the low and high limits. Range type 0 skips this check entirely,
					// and the method then returns false.
					if (!checkRange(counter, triggersSize, triggerCondition.getLowLimit(),triggerCondition.getHighLimit()))
					{
						triggerCoditionStatus = false;
						// checks if the correlation exists in the correlation data.
					    ObjectStateHolderVector affectedSHV   = (ObjectStateHolderVector)affectedHash.get(affectedNodeNumber);
					    CmdbIdsVector           affectedIds = affectedSHV.getIdVector();
						for (int i=0; i<affectedIds.size(); i++)
						{
							String key = prepareCorrDataKey(EventContainerId.Factory.restoreId(affectedIds, i), affectedNodeNumber, ruleName, triggerNodeNumber);
							// A remove event is only flagged for sending when at least one
							// affected object already has correlation data for this rule and
							// trigger node. The search stops at the first match.
							if (correlationData.get(key) != null)
							{
								shouldSend = true;
								break;
							}
						}

						// send remove event
						performActions(rawEventSHV, affectedHash, triggersSHV, triggerNodeNumber, affectedNodeNumber, ruleName, true, 1, createOrUpdate, resultFormat, shouldSend);

						// The remaining triggers are recorded only on the last affected object of
						// the last affected node, so the triggers-state is written once per group
						// rather than once per affected object.
						if (affectedsSize-1 == counterOfAffecteds && affectedNodesCounter == 0)
						{
						    for (int t = 0; t < triggersToChange.size(); t++)
    						{
    							ObjectStateHolder triggerSH = triggersToChange.get(t);
    							eventTopologyRuleAttr.addTriggersAndState(triggerSH,triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(),Boolean.FALSE, resultFormat, category);
    						}
    						// add all the triggers to the triggersAndState HashTable
	    					eventTopologyRuleAttr.addTriggersAndState(triggersSHV, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), resultFormat, category);
						}
					}
					else
					{
						triggerCoditionStatus = true; // range is ok
					}

					// set a false value for the triggers that was not enough to get to range.
					if (triggerCoditionStatus)
					{
						// When the range is met, only the triggers that did not match are marked
						// FALSE. The matching ones were already recorded as TRUE in the loop
						// above.
						for (int t = 0; t < triggersToChange.size(); t++)
						{
							ObjectStateHolder triggerSH = triggersToChange.get(t);
							eventTopologyRuleAttr.addTriggersAndState(triggerSH,triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(),Boolean.FALSE, resultFormat, category);
						}
					}
				} // if without range
			}// if the group is not null (affected does not consist to this group)
			return triggerCoditionStatus;
		}

		/**
					 * Calculates the value of the operational state attribute of a group of triggers.
					 *
					 * @param 	functionInt 	Function as defined in the topology rules relating to the attribute.
					 *					When group of triggers has values:
					 *						0 - max value is the result of the trigger
					 *						1 - average value is the result of the trigger
					 * @param 	triggersInfo 	An vector of trigers which we get the
					 *					  			value from.
					 * @param 	category 		the category whose operational state attribute
					 *					  		 	is being calculated.
					 *
					 * @return   an object containing a trigger from all the vector,
					 *             with attribute/value pair that is the
					 *						 value of the trigger according to the function.
					 */

			private static ObjectStateHolder getTriggerInfoByFunction(Integer functionInt,
																  															 				  			ObjectStateHolderVector triggersInfo,
																		   			 												String category,
																															 	EventContainerId.Type type)
				throws DortanorEventException
			{
				ObjectStateHolder triggerInfo = new ObjectStateHolder();
				// The attribute being combined is the operational-state attribute of the category,
				// so every trigger must carry it as an Integer.
				String attribute = CategoryTools.getOperStateAttrNameByCategory(category);

				// 0 selects the maximum and 1 the average. Any other value returns an empty holder
				// without reading the triggers.
				switch (functionInt)
				{
					case 0:
						triggerInfo = maxTrigger(triggersInfo, attribute, type);
						break;
					case 1:
						triggerInfo =  averageTrigger(triggersInfo, attribute, type);
						break;
					default:
						break;
				}

				return triggerInfo;
			}









	/**
					 * Creates or update affected objects when a certain condition fits for each trigger
					 * and collects the correlation data keys that were handled.
					 *
					 * @param affectedNodesVector       Vector numbers of nodes that are affected (by a rule)
					 * @param triggerNodeNumber         Trigger node number
					 * @param triggerCondition          Trigger condition
					 * @param pqlName                   PQL of this rule
					 * @param ruleName                  Name of the rule
					 * @param rawEventSHV               object that was received  from being processed.
					 * @param triggerCoditionStatus      true if all triggers (and their nodes) are as in the rule's definition
					 */

	private void createOrUpdateForGroup(IntegerVector affectedNodesVector,
										Integer triggerNodeNumber,
										TopologyCondition triggerCondition,
										String pqlName,
										Hashtable affectedHash,
										String ruleName,
										ObjectStateHolderVector rawEventSHV,
										boolean triggerCoditionStatus,
										Hashtable allIdsByNodeNumber,
										HashSet triggersKeysSet,
										int createOrUpdate,
										StringVector resultFormat,
										CorrelationStatistics corrStat
										)
	throws DortanorEventException
	{
		ObjectStateHolderVector   affectedsTempSHV = new ObjectStateHolderVector();
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		// The counter reaches 0 on the last affected node. handleRange relies on this to write the
		// remaining trigger states only once.
		int affectedNodesCounter = affectedNodesVector.size();
		for (int index = 0; index < affectedNodesVector.size(); index++)
		{
			affectedNodesCounter--;
			HashSet localKeysSet = new HashSet();
			Integer affectedNodeNumber = affectedNodesVector.get(index);
			IntegerVector triggerVec = new IntegerVector();
			triggerVec.add(triggerNodeNumber);
			HashSet idsSet = new HashSet();
			ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector)allIdsByNodeNumber.get(affectedNodeNumber);
			CmdbIdsVector affectedIds = affectedSHV.getIdVector();
			idsSet.addAll(affectedIds.values());



			// gets the pql Vector with all the information
			Hashtable pqlInstances;
			if (cat.isDebugEnabled())
			{
				cat.debug("getPQL 7");
			}
			try
			{
				// A failed query for one affected node skips that node only. The remaining nodes
				// are still processed.
				pqlInstances =  getPQL(pqlName, idsSet, affectedNodeNumber, triggerVec, true, corrStat);
			}
			catch(DortanorEventException ex)
			{
				continue;
			}


			// For each affected we will build a separate triggers vector
			// because we want to check correlation data (update affected) on each affected seperately
			for (int y = 0; y< affectedSHV.size(); y++)
			{
				// affectedHash is cleared and refilled with a single affected object, so each
				// action call sees exactly one affected object. affectedsTempSHV is reused, so its
				// content is only valid during this iteration.
				affectedHash.clear();
				EventContainerId affectedId = EventContainerId.Factory.restoreId(affectedSHV.get(y));
				affectedsTempSHV.clear();
				affectedsTempSHV.add(affectedSHV.get(y));
				affectedHash.put(affectedNodeNumber, affectedsTempSHV);

				// This assumes the query returned an entry for every affected id. A missing entry
				// causes a NullPointerException on the next line.
				Hashtable pqlInstance = (Hashtable)pqlInstances.get(affectedId);
				ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector)pqlInstance.get(triggerNodeNumber);

				String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
				if(triggerSHV != null)
				{
					// Trigger ids are merged into any existing correlation data before the range
					// is evaluated, so the data already counts the current triggers.
					checkKeyOfCorrExistence(key, triggerSHV.getIdVector());
					// The key set keeps one affected, rule and trigger-node combination from being
					// handled twice in a node. triggersKeysSet collects the same keys for the
					// caller.
					if (!localKeysSet.contains(key))
					{
						triggerCoditionStatus = handleRange(triggerSHV, triggerNodeNumber, eventTopologyRuleAttr, triggerCondition, affectedNodeNumber, ruleName, affectedHash, rawEventSHV, affectedSHV.size(), y, createOrUpdate, affectedNodesCounter, resultFormat);
						localKeysSet.add(key);
						triggersKeysSet.add(key);
						// send (if exists) a correlation event for this affected.
						if(triggerCoditionStatus)
						{
							performActions(rawEventSHV, affectedHash, triggerSHV, triggerNodeNumber, affectedNodeNumber, ruleName, false, 1, createOrUpdate, resultFormat, true);
						}
					}
				}
			}
		}
	}

	/**
					 * Builds a table of the affected objects of all the relatives, by affected node number.
					 * An affected object that was already added is not added again.
					 *
					 * @param relatives            tables of affected objects by node number
					 * @param affectedNodesVector  numbers of the affected nodes
					 *
					 * @return Hashtable of ObjectStateHolderVector by affected node number.
					 */
	private static Hashtable buildAffectedTableOfRelatives(Hashtable relatives, IntegerVector affectedNodesVector)
	{
		// Ids are deduplicated across all relatives and all nodes, so an object already placed
		// under one node is not added under a later node.
		HashSet idsForDoublesPrevention = new HashSet();
		Hashtable allIdsByNodeNumber = new Hashtable();
		Iterator idsTablesIter = relatives.values().iterator();
		while (idsTablesIter.hasNext())
		{
			Hashtable affectedsTable = (Hashtable)idsTablesIter.next();
			for (int i = 0; i < affectedNodesVector.size(); i++)
			{
				Integer affectedNodeNumber = affectedNodesVector.get(i);
				ObjectStateHolderVector affectedsByNode = (ObjectStateHolderVector)allIdsByNodeNumber.get(affectedNodeNumber);
				if (affectedsByNode == null)
					affectedsByNode = new ObjectStateHolderVector();
				ObjectStateHolderVector currentIds = (ObjectStateHolderVector)affectedsTable.get(affectedNodeNumber);
				if (currentIds != null)
				{
					for (int j = 0; j < currentIds.size(); j++)
					{
						ObjectStateHolder objSH = currentIds.get(j);
						EventContainerId id = EventContainerId.Factory.restoreId(objSH);
						if (!idsForDoublesPrevention.contains(id))
							affectedsByNode.add(objSH);
					}
					allIdsByNodeNumber.put(affectedNodeNumber, affectedsByNode);
					// The ids are recorded only after a node's vector has been scanned. Duplicates
					// inside the same currentIds vector are therefore still added.
					idsForDoublesPrevention.addAll(currentIds.getIdVector().values());
				}
			}
		}
		return allIdsByNodeNumber;
	}

	/**
					 * Adds the given triggers to the triggers group of the correlation data of the key,
					 * if such correlation data exists.
					 *
					 * @param key         key of the correlation data
					 * @param triggerIds  ids of the triggers
					 *
					 * @return the correlation data of the key, or null if there is none.
					 */
	private static CorrelationData checkKeyOfCorrExistence(String key, CmdbIdsVector triggerIds)
	{
		StringVector triggersVector = new StringVector();
		boolean changed = false;
		CorrelationData corrData = (CorrelationData)correlationData.get(key);
		if (corrData != null)
		{
			triggersVector = corrData.getTriggersGroup();
			EventContainerIdList triggerIdsList = cmdbIdsVectorToEventContainerIdList(triggerIds);
			for (int i = 0; i < triggerIdsList.size(); i++)
			{
				EventContainerId triggerId = triggerIdsList.get(i);
				// Triggers are compared by their string form. The data is stored, and its counter
				// recalculated, only when a new trigger was actually added.
				if (!triggersVector.contains(triggerId.toString()))
				{
					triggersVector.add(triggerId.toString());
					changed = true;
				}
			}
			if (changed)
			{
				corrData.setTriggersGroup(triggersVector);
				correlationData.put(key, corrData);
				corrData.setTriggersCounter();
			}
		}
		return corrData;
	}

	/**
					 * Remove item from correlation data hashtable.
					 * This method go over correlation data hashtable, and removes new the items that correlated with
					 * the new trigger. After the remove action, new events can be created by the other triggers
					 * in the same rule.
					 *
					 * @param rawEventSHV  the object that was received for processing.
					 * @param ruleName  Represent the name of a given rule.
					 */

	private static void removeCorrelations(ObjectStateHolderVector rawEventSHV, String ruleName)
    throws DortanorEventException
	{
		if(cat.isDebugEnabled())
        {
			cat.debug("in removeCorrelations for rule " + ruleName);
        }
		try
		{
			int range;
			int affectedType;
			EventContainerId triggerId = null;
			EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
			Iterator iter = rule.getTriggerNodeNumbers().keySet().iterator();
			IntegerVector triggerNodeNumbers = new IntegerVector();
			HashSet affecteds = new HashSet();
			Hashtable idToNode = new Hashtable();
			HashSet preventDoubles = new HashSet();
			HashMap triggersHash = rule.getTriggerNodeNumbers();
			while (iter.hasNext())
				triggerNodeNumbers.add((Integer)iter.next());

			// get the correlation data by the rule name
			Vector affectedVector = getCorrelationDataByRuleName(ruleName);
			for (int i=0; i<affectedVector.size(); i++)
			{
				CorrelationData corrData = (CorrelationData)affectedVector.get(i);
				EventContainerId eventContainerId = corrData.getContainerId();
				// This groups the correlation data by container id, because one affected object
				// can hold data for several affected or trigger nodes of the rule.
				HashSet corrDataOfId = (HashSet)idToNode.get(eventContainerId);
				if (corrDataOfId == null)
					corrDataOfId = new HashSet();
				corrDataOfId.add(corrData);
				idToNode.put(eventContainerId, corrDataOfId);
				affecteds.add(((CorrelationData)affectedVector.get(i)).getContainerId());
			}

			// get from activeEvent all the events we need to remove
			List activeEventsVector = getDataFromActiveEvent(affecteds, ruleName);
			for (int i=0; i<activeEventsVector.size(); i++)
			{
				ActiveEvent activeEvent = (ActiveEvent)activeEventsVector.get(i);
				EventContainerId eventContainerId = activeEvent.getContainerId();
				HashSet corrDataOfId = (HashSet)idToNode.get(eventContainerId);
				// Active events are requested only for ids taken from idToNode, so the lookup is
				// expected to find a set for each event.
				Iterator iterOfCorrData = corrDataOfId.iterator();
				while (iterOfCorrData.hasNext())
				{
					CorrelationData corrData = (CorrelationData)iterOfCorrData.next();
					Integer affectedNodeNumber = corrData.getAffectedNodeNumber();
					for (int triggerIndex = 0; triggerIndex<triggerNodeNumbers.size(); triggerIndex++)
					{
						Integer triggerNodeNumber = (Integer)triggerNodeNumbers.get(triggerIndex);
						TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)triggersHash.get(triggerNodeNumber);
						if(trigger.getAffectedNodeNumbers().contains(affectedNodeNumber) == true)
						{
							// get the affected attributes, the type and the category
							Vector topoAffectedAttrVector = (Vector)((TopoTriggerNodeBase)triggersHash.get(triggerNodeNumber)).getAffecteds();
							for (int index = 0; index < topoAffectedAttrVector.size(); index++)
							{
								TopoAffectedNodeBase topoAffectedNodeBase = (TopoAffectedNodeBase)topoAffectedAttrVector.get(index);
								affectedType = topoAffectedNodeBase.getAffectedType();

								// get all the conditions of this trigger : range, category etc...
								Vector conds = trigger.getConditions();
								for (int condIndex = 0; condIndex < conds.size(); condIndex++)
								{
									TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
									range = cond.getRangeType();
									String category = (String)cond.getCategory();

									switch (range)
									{
										// in case of without range
										case 0 :
										{
											Hashtable triggerIds = rule.getTriggersAndState();

											Enumeration enumeration = triggerIds.keys();
											while (enumeration.hasMoreElements())
											{
												EventContainerId id = (EventContainerId)enumeration.nextElement();

												TopoTriggerState triggerState = (TopoTriggerState)triggerIds.get(id);
												Integer nodeNumber = (Integer)triggerState.getTriggerNodeNumber();

												// if the id of the trigger is found in the internal id of the event,
												// accumulate the event for this trigger
												if ((nodeNumber.equals(triggerNodeNumber)) && (activeEvent.getInternalId().indexOf(id.toString()) != -1) && (!preventDoubles.contains(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).toString())))
												{
													preventDoubles.add(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).toString());
													triggerId = id;
													accumulateEvent(rawEventSHV, ruleName, triggerId, corrData,
																					affectedType, category);
												}
											}
											break;
											}
										// low limit range
										case 1 :
											{
												// With a limit range the key also includes the
												// trigger node number, so the same event can be
												// accumulated once for each trigger node.
												if (!preventDoubles.contains(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString()))
												{
													preventDoubles.add(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString());
													accumulateEvent(rawEventSHV, ruleName, triggerId, corrData,
																					affectedType, category);
												}

												break;
											}
										// high limit range
										case 2:
											{
												if (!preventDoubles.contains(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString()))
												{
													preventDoubles.add(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString());
													accumulateEvent(rawEventSHV, ruleName, triggerId, corrData,
																					affectedType, category);
												}
												break;
											}
										default:
										{
											cat.warn(range + " is not supported in this section");
											break;
										}
									}




								}
								// For each affected attribute entry, the triggers counter is
								// decreased, and the correlation data is dropped from the table
								// once it reaches zero or below.
								String key = prepareCorrDataKey(corrData);
								if (corrData != null)
								{
									corrData.decreaseTriggersCounter();
									if (corrData.getTriggersCounter() <= 0)
										correlationData.remove(key);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			cat.error("remove correlation failed.", ex);
			// Every failure during removal is logged and rethrown as event error 60008.
			throw ErrorMsgUtil.getEventException("remove correlation failed. " + ex, 60008);
		}

	}

	private static ObjectStateHolder buildObjectForMessage(String ruleName, ObjectStateHolder triggerInfo) throws DortanorException
	{
		EventContainerId id = EventContainerId.Factory.restoreId(triggerInfo);
		ObjectStateHolder objectSHforMessage = getObjSH(id, null);
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		// The attribute values recorded in the triggers-state for this id are copied onto the
		// message object. An id with no state keeps only what getObjSH returned.
		TopoTriggerState triggerState = (TopoTriggerState)rule.getTriggersAndState().get(id);
		if(triggerState != null)
		{
			Iterator iter = triggerState.getAllAttrNames();
			while (iter.hasNext())
			{
			  String attrName = (String)iter.next();
				Object value = triggerState.findAttrValueByAttrName(attrName);
				objectSHforMessage.setAttribute(new AttributeStateHolder(attrName, value));
			}

		}

		return objectSHforMessage;
	}


	/**
					  * Return the names of Rules, that contains PQL name
					  *
					  * @param  pqlName representing the PQL that the method is looking for.
					  *
					  * @return StringVector with the names of the rules that this PQL participate.
					  */
	public StringVector getRulesNamesBasedOnPql(String pqlName)
	{
		// This returns null when no rule uses the given PQL.
		StringVector rulesNames = (StringVector)pqlRuleHashTable.get(pqlName);

		return rulesNames;
	}

	public StringVector getRulesNamesBasedOnPqls(StringVector pqlNames)
	{
		StringVector rulesNames = new StringVector();
		if (pqlNames != null)
		{
			for (int i=0; i<pqlNames.size(); i++)
			{
				String pqlName = (String)pqlNames.get(i);
				StringVector returnedNames = getRulesNamesBasedOnPql(pqlName);
				if (returnedNames!=null)
				{
					for (int j=0; j<returnedNames.size(); j++)
					{
						String ruleName = (String)returnedNames.get(j);
						// Rule names are collected in first-seen order, without duplicates, across
						// all the given PQLs. A null input gives an empty vector.
						if (!rulesNames.contains(ruleName))
							rulesNames.add(ruleName);
					}
				}
			}
		}

		return rulesNames;
	}

}
