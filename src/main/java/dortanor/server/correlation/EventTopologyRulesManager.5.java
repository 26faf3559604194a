package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.TopoCategoryStatus;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.validators.topologyrule.TopologyRuleErrCode;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class EventTopologyRulesManager extends EventRulesManager
									implements PackageDeployer {

    private static EventTopologyRulesManager instance = null;
    private static Hashtable topoRuleHashTable = null;
    private static Hashtable correlationData = null;
    
    /**
     * Registers the topology rules. Receives an <code>ObjectStateHolderVector</code>
	 * as input parameter. 
     */
    
    public final void addRules(ObjectStateHolderVector ruleSHV) throws DortanorEventException {
    	// Rules are added in order and the first failure stops the loop, so earlier rules stay
    	// saved and later ones are not tried.
    	for(int i= 0 ; i < ruleSHV.size(); i++) {
    		ObjectStateHolder ruleSH = ruleSHV.get(i);
    		try {
    			addRule(ruleSH);
    		} catch(Exception ex) {
    			String msg = "Failed to addRule: "+ruleSH.toXmlString();
    			if (cat.isDebugEnabled()) {
    				cat.debug(msg, ex);
    			}
    			throw ErrorMsgUtil.getEventException(msg+" "+ex, 60012);
    		}
    	}
    }
   
    /*
     * adds rule to database and inMemory
     * 
     * @param ruleSH - the rule to add
     */
    public final void addRule(ObjectStateHolder ruleSH) throws DortanorEventException {
    	try {
    		if (cat.isDebugEnabled()) {
				cat.debug("add rule : "+ruleSH);
			}
    		EventTopologyRuleAttr eventTopologyRuleAttr = new EventTopologyRuleAttr(ruleSH);
    		String pqlName = eventTopologyRuleAttr.getPqlName();
    		Object obj = handlePqlUpdate(pqlName, eventTopologyRuleAttr);
    		// Both an error code of 0 and a Boolean true from handlePqlUpdate mean the rule is
    		// valid; any other result, including null, rejects the rule before anything is saved.
    		if( (obj instanceof TopologyRuleErrCode) &&
    			((TopologyRuleErrCode)obj).getErrCode()==0 ) {
    		} else if ((obj instanceof Boolean) && ((Boolean)obj).booleanValue()){
    			//just the right message
    		} else {
    			if (cat.isDebugEnabled()) {
					cat.debug("Failed to addRule, invalid rule: "+ruleSH);
				}
    			throw new DortanorEventException("Failed to addRule, invalid rule: "+ruleSH, 60012);
    		}
    		// The rule is saved to the database before the create event is sent, so a failed save
    		// never notifies the in-memory side.
    		saveRule(eventTopologyRuleAttr.toDb());
    		sendEvent(ruleSH, "event topo rules create");
    	} catch(DortanorEventException ex) {
    		if (cat.isDebugEnabled()) {
				cat.debug("ex: "+ex);
			}
    		throw ex;
    	} catch(Exception ex) {
    		// Reads the name again from ruleSH; if that attribute is missing, this line throws and
    		// the wrap below is not reached.
    		String ruleName = (String)ruleSH.getAttribute("eventtopologyrules_name").getValue();
    		if (cat.isDebugEnabled()) {
    			cat.debug("Failed to addRule "+ruleName+" "+ex);
    		}
    		throw new DortanorEventException("Failed to addRule "+ruleName+" "+ex, 60012);
    	}
    }
	
	/**
	 * adds rule to inMemory only
	 *
	 */
	private void addRuleAsynch(ObjectStateHolderVector rawEventSHV, EventMessage eventMessage, CorrelationStatistics corrStat)
			throws DortanorEventException {
		try {
			// The message data for a create event is the rule's ObjectStateHolder, the same object
			// addRule passes to sendEvent.
			ObjectStateHolder ruleSH = (ObjectStateHolder)eventMessage.getData();
			String ruleName = (String)ruleSH.getAttribute("eventtopologyrules_name").getValue();
			// If the rule is already in memory under this name, the stored instance is reused
			// instead of building a new one from the message.
			EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
			if (eventTopologyRuleAttr == null) {
				eventTopologyRuleAttr = new EventTopologyRuleAttr(ruleSH);			
			}
			addRuleAsynch(rawEventSHV, eventTopologyRuleAttr, corrStat);
		} catch(Exception ex) {
			ex.printStackTrace();
			if (cat.isDebugEnabled()) {
				cat.debug("Failed to addRule (addRuleAsynch)", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to addRule (addRuleAsynch) "+ex, 60012);
		}
	}
	
	private void addRuleAsynch(ObjectStateHolderVector rawEventSHV, EventTopologyRuleAttr eventTopologyRuleAttr
										, CorrelationStatistics corrStat)
											throws DortanorEventException {
		// Starts true and is cleared for an inactive rule, so the later branch only runs the
		// retroactive pass for active rules; its inner else is reached only if the flag and the
		// active flag disagree.
		boolean newRule = true;
		boolean newIsActive = eventTopologyRuleAttr.getIsActive();
		if (!newIsActive) {
			newRule = false;
		}
		//update
		if (topoRuleHashTable.get(eventTopologyRuleAttr.getRuleName()) != null) {
			removeCorrelationsForInActive(rawEventSHV, eventTopologyRuleAttr.getRuleName(), corrStat, eventTopologyRuleAttr);
		}
		//add
		manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 1, 1);
		manageRulesByPqlName(eventTopologyRuleAttr, 1);
		manageTriggerVector(eventTopologyRuleAttr, 1);
		// Called after the rule is registered, so the result format for this PQL name is set once
		// the rule is in the tables.
		setPqlResultFormat(eventTopologyRuleAttr.getPqlName());
		if (newRule) {
			if (newIsActive) {
				// Only active rules are applied retroactively to the topology already known, which
				// may append correlation events to rawEventSHV.
				retroactiveTopology(rawEventSHV, eventTopologyRuleAttr, 1, false);
			} else { //new but not active
				removeCorrelationsForInActive(rawEventSHV, eventTopologyRuleAttr.getRuleName(), corrStat, eventTopologyRuleAttr);
			}
		}
		
	}
	
	/**
	 * updates rule at database and inMemory
	 * 
	 * @param ruleSH
	 */
    public final void updateRule(ObjectStateHolder ruleSH) throws DortanorEventException {
		// The old row is removed and the id reset so the save below stores the rule as a new row
		// and does not overwrite the old one by id.
		removeObjectFromDb(ruleSH);
		ruleSH.resetId();
		try {
			EventTopologyRuleAttr eventTopologyRuleAttr = new EventTopologyRuleAttr(ruleSH);			
			ObjectStateHolder osh =  eventTopologyRuleAttr.toDb();
			saveRule(osh);
			// The event carries the stored form from toDb, not the ruleSH that was passed in.
			sendEvent(osh, "event topo rules update");
    	} catch(Exception ex) {
    		if (cat.isDebugEnabled()) {
				cat.debug("Failed to create EventTopologyRuleAttr", ex);
			}
    		throw new DortanorEventException(ex);
    	}		
	} 

	private static void saveRule(ObjectStateHolder ruleSH) throws DortanorEventException {
		try {
			// The id is reset on every save, so updateObjectToDb always gets the holder without
			// its former id.
			ruleSH.resetId();
			updateObjectToDb(ruleSH);
		}catch(Exception ex){
			ex.printStackTrace();
			if (cat.isDebugEnabled()) {
				cat.debug("failed to insert/update topologyRule to database. "+ruleSH.toXmlString(), ex);
			}
			throw ErrorMsgUtil.getEventException("failed to insert/update topologyRule to database. "+ruleSH.toXmlString()+"\n"+ex, 60018);
		}
	}
	
	/**
	 * removes rule from db and memory
	 * @param ruleName 
	 */
	public final void removeRule(String ruleName) throws DortanorEventException {
    	try {
    		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
    		// An unknown rule name is ignored: no database change, no event, no error.
    		if (eventTopologyRuleAttr != null) {
    			ObjectStateHolder ruleSH = eventTopologyRuleAttr.toDb();
    			removeObjectFromDb(ruleSH);
    			// The remove event carries only the rule name; the asynchronous remove looks the
    			// rule up again by that name.
    			sendEvent(ruleName, "event topo rules remove");
    		}
    	} catch(Exception ex) {
    		if (cat.isDebugEnabled()) {
				cat.debug("failed to remove rule : "+ruleName, ex);
			}
    		throw ErrorMsgUtil.getEventException("failed to remove rule : "+ruleName+" "+ex, 60019);
    	}		
	} 
	
	/**
	 * removes rule from memory
	 * 
	 * @param eventTopologyRuleAttr - the rule to remove, ignored if null
	 */
    private static void removeRuleAsynch(ObjectStateHolderVector rawEventSHV, EventTopologyRuleAttr eventTopologyRuleAttr,
    		boolean update, CorrelationStatistics corrStat, EventTopologyRuleAttr newRule)
    																	throws DortanorEventException {
    	
		if (eventTopologyRuleAttr != null) {
			// On update, removeCorrelationsForInActive is given the new rule; on a plain remove,
			// all correlations of the rule are removed.
			if (update) {
				removeCorrelationsForInActive(rawEventSHV, eventTopologyRuleAttr.getRuleName(), corrStat, newRule);
			}
			else {
				removeCorrelations(rawEventSHV, eventTopologyRuleAttr.getRuleName());
			}
			manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 2, 1);
			manageRulesByPqlName(eventTopologyRuleAttr, 2);
			manageTriggerVector(eventTopologyRuleAttr, 2);
		}
	}
    
    /**
	 * removes rule from memory
	 * 
	 * @param eventMessage - "event topo rules remove" : ruleName
	 */
    private void removeRuleAsynch(ObjectStateHolderVector rawEventSHV, EventMessage eventMessage
    								, boolean update, CorrelationStatistics corrStat,
    								EventTopologyRuleAttr newRule)
    								throws DortanorEventException {
		    							
		String ruleName = (String)eventMessage.getData();
		removeRuleAsynch(rawEventSHV, ruleName, update, corrStat, newRule);
	}
    
    private void removeRuleAsynch(ObjectStateHolderVector rawEventSHV, String ruleName,
    								boolean update, CorrelationStatistics corrStat, 
    								EventTopologyRuleAttr newRule)
    											throws DortanorEventException {
    	
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		removeRuleAsynch(rawEventSHV, eventTopologyRuleAttr, update, corrStat, newRule);
    }
    
    /**
	 * creates a correlation raw event and adds it to rawEventSHV
	 */

	private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, 
										 String eventId, 
										 int severity, 
										 String className, 
										 EventContainerId objectId,
										 String msg,
										 String category,
										 String ruleName) throws DortanorEventException {

		try {
			// The raw event is stamped with the current time twice and tagged "correlation", with
			// the rule name and category kept on it.
			RawEvent rawEvent = new RawEvent(
					objectId,
					new Date(),
					eventId,
					"correlation",
					category,
					ruleName,
					2,
					className,
					new Date(),
					severity,
					msg,
					true, 
					null,
					0.0,
					null);
	    			
	    	rawEventSHV.add(rawEvent.toOSH());
		} catch(Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Failed to createRawEvent", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to createRawEvent "+ex, 60003);
		}
	}
	
	/**
	 * retrieve String vector of all topology rules
	 * 
	 */
	public final StringVector retrieveTopologyRules(){
		StringVector topologyRulesNames = new StringVector();
		
		EventTopologyRuleAttr eventTopologyRuleAttr;		
		// Names come from the in-memory table, so the order is that of the Hashtable and a rule
		// missing there is not listed.
		Collection rulesCollection = topoRuleHashTable.values();
		Iterator rulesIter = rulesCollection.iterator();
		while(rulesIter.hasNext()) {
			eventTopologyRuleAttr = (EventTopologyRuleAttr)rulesIter.next();
			topologyRulesNames.add(eventTopologyRuleAttr.getRuleName());
		}
		return topologyRulesNames;
	}
	
	/**
	 * retrieve topology rule with input name 
	 * 
	 * @param ruleName
	 */
	public final ObjectStateHolder retrieveTopologyRuleByName(String ruleName) throws DortanorEventException {
		ObjectStateHolder topologyRule = null;
		try {
			EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
			// Returns null for an unknown rule name. The XML round trip gives the caller a holder
			// built from toXML, not the stored rule.
			if (eventTopologyRuleAttr != null) {
				String ruleXML = eventTopologyRuleAttr.toXML();
				topologyRule = ObjectStateHolder.parseXml(ruleXML);
			}
		} catch(Exception ex) {
			cat.error("retrieveTopologyRuleByName has failed.", ex);
			throw ErrorMsgUtil.getEventException("retrieveTopologyRuleByName has failed. "+ex, 60004);
		}
		return topologyRule;		
	}

	/**
	 * retrieve ShowImpactRulesList
	 */
	public static final ObjectStateHolderVector getShowImpactRulesList(int objectId, StringVector viewCategories) throws DortanorEventException {
		ObjectStateHolderVector rulesVector = new ObjectStateHolderVector();
		StringVector onlyNameForDistinct = new StringVector();
		Boolean formerImpact = null;
		HashSet triggerIdForRelatives = new HashSet();
		
		CorrelationStatistics corrStat = new CorrelationStatistics();
		try {	
			// An objectId of 0 returns an empty vector without looking at any rule.
			if (objectId != 0) {
				//for all rules
				Iterator iter = topoRuleHashTable.values().iterator();
				while (iter.hasNext()) {
					// Built anew for each rule, so affected and trigger node numbers are never
					// shared between rules.
					final IntegerVector affectedsVector = new IntegerVector();
					final IntegerVector triggersVector = new IntegerVector();
					EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)iter.next();
					StringVector ruleCategories = eventTopologyRuleAttr.getAllCategories();//get all
					//return relevant categories for this particular rule
					StringVector relevantCategories = getRelevantCategories(viewCategories, ruleCategories);
					// A rule that shares no category with viewCategories is skipped.
					if (relevantCategories.isEmpty()) {//only relevant categories
						continue;
					}
					String ruleName = eventTopologyRuleAttr.getRuleName();
					Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
					//end preparations
					for (Enumeration enumeration=triggerAndState.keys(); enumeration.hasMoreElements();) {//for all trigger handling			
						Integer triggerId = (Integer)enumeration.nextElement();//triggerId
						if (triggerId.intValue() == objectId) {//if match
							// This set persists across rules and keeps only ids equal to objectId,
							// so it holds at most that one id.
							triggerIdForRelatives.add(triggerId);//only this id
							Integer triggerNodeNumber = ((TopoTriggerState)eventTopologyRuleAttr.getTriggersAndState().get(triggerId)).getTriggerNodeNumber();
							IntegerVector affectedNodeNumbers = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber).getAffectedNodeNumbers();
							//get state per trigger
							TopoTriggerState triggerState = (TopoTriggerState)triggerAndState.get(triggerId);				
							//get the trigger node of this node number
							TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber);
							Vector conds = trigger.getConditions();
							for (int condIndex=0; condIndex<conds.size(); condIndex++) {
								TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
								String category = cond.getCategory();
								//category is not relevant
								if (!relevantCategories.contains(category)) {
									continue;
								}

								// For a range condition, impact is found by checking
								// correlationData for any affected instance; otherwise the flag
								// stored in the trigger's state for the category is used.
								if (cond.getRangeType() != 0) {
									Hashtable instances;
									try {
										instances = getPQL(eventTopologyRuleAttr.getPqlName(), triggerIdForRelatives
																			, triggerNodeNumber, affectedNodeNumbers, false, corrStat);
									} catch(DortanorEventException ex) {
										// A failed PQL lookup skips only this condition, not the
										// rule.
										continue;
									}

									Hashtable instance = (Hashtable)instances.get(triggerId);//per trigger
									//lookup for all affected
									for (int index=0; index<affectedNodeNumbers.size(); index++) {
										// Reset for each affected node number, so only the last
										// affected node number decides the result kept after the
										// loop.
										formerImpact = Boolean.FALSE;
										Integer affectedNodeNumber = affectedNodeNumbers.get(index);
										ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector)instance.get(affectedNodeNumber);
										CmdbIdsVector affecteds = affectedSHV.getIdVector();
										//run over all the instances
										for (int idIndex=0; idIndex<affecteds.size(); idIndex++) {
											String key = prepareCorrDataKey(EventContainerId.Factory.restoreId(affecteds, idIndex)
																		, affectedNodeNumber, ruleName, triggerNodeNumber);
											if (correlationData.get(key) != null) {
												formerImpact = Boolean.TRUE;																				
												break;
											}
										}
									}
									
								} else {
									TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
									formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
								}

								// The ruleName.category key makes each rule and category pair
								// appear at most once, even when several triggers or conditions
								// match.
								if (!onlyNameForDistinct.contains(ruleName+"."+category) &&
									formerImpact.booleanValue()) {//yes, there is a formeImpact
									onlyNameForDistinct.add(ruleName+"."+category);
									for (int i=0; i<affectedNodeNumbers.size(); i++) {
										Integer affectedNodeNumber = affectedNodeNumbers.get(i);								
										if (!affectedsVector.contains(affectedNodeNumber)) {										
											affectedsVector.add(affectedNodeNumber);
										}
									}	
									String description;
									try {
										description = eventTopologyRuleAttr.getDescription();
									} catch(NullPointerException ex) {
										if (cat.isDebugEnabled()) {
											cat.debug("rule "+ruleName+" does not exist");
										}
										continue;
									}
									//add this trigger
									if (!triggersVector.contains(triggerNodeNumber)){
										ObjectStateHolder objectSH = new ObjectStateHolder("eventtopologyrules", 6);
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_name", ruleName));
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_description", description));
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_triggernodenumber", triggerNodeNumber));
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_affectednodes", affectedsVector));
										objectSH.setAttribute(new AttributeStateHolder("eventbase_category", category));
										rulesVector.add(objectSH);
									}//add this trigger
								}
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			cat.error("getShowImpactRulesList failed.", ex);
			throw ErrorMsgUtil.getEventException("getShowImpactRulesList failed. "+ex, 60005);
		}
		return rulesVector;
	}
	
	/**
	 * retrieve data for Show Correlation by its attributes
	 */
	public static final Hashtable getDataByAttributes(ObjectStateHolder data, String categoryName) throws DortanorEventException {
		if (cat.isDebugEnabled()) {
			cat.debug("getDataByAttributes got: "+data.toXmlString()+", categoryName: "+categoryName);
		}
		Vector resultsVec = new Vector();
		HashMap objSHTable = new HashMap();
		Hashtable triggers = new Hashtable();
		Hashtable affecteds = new Hashtable();
		Hashtable pqlLimitedResults = null;
		StringVector categories = new StringVector();
		categories.add(categoryName);
		AttributeStateHolder attrSH = data.getAttribute("eventbase_rulename");
		String ruleName = (String)attrSH.getValue();
		// Unknown rule name: the null rule throws a NullPointerException on getPqlName, caught
		// below, and the method returns null.
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		String pqlName;
		try {
			pqlName = eventTopologyRuleAttr.getPqlName();//for this rule
		} catch(NullPointerException ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("There is no pql for rule: "+ruleName);
			}
			return pqlLimitedResults;
		}

		try {
			Hashtable results = new Hashtable();
			attrSH = data.getAttribute("eventbase_affectednodenumber");
			Integer affectedNodeNumber = (Integer)attrSH.getValue();
			attrSH = data.getAttribute("root_container");
			EventContainerId affectedId = (EventContainerId)attrSH.getValue();
			HashSet affectedIds =  new HashSet();
			affectedIds.add(affectedId);

			getShowCorrRulesList(ruleName, objSHTable, affectedNodeNumber, affectedId, categories);
			final ObjectStateHolderVector rulesVector = getShowCorrRulesList(objSHTable);

			for (int i=0; i<rulesVector.size(); i++) {
				ObjectStateHolder triggerObject = rulesVector.get(i);
				attrSH = triggerObject.getAttribute("eventbase_triggernodenumber");
				ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector)attrSH.getValue();
				for (int j=0; j<triggerSHV.size(); j++) {
					triggerObject = triggerSHV.get(j);
					HashSet triggerIds =  new HashSet();
					attrSH = triggerObject.getAttribute("eventbase_triggernodenumber");
					Integer triggerNodeNumber = (Integer)attrSH.getValue();
					attrSH = triggerObject.getAttribute("eventbase_triggerobjectid");
					IntegerVector triggerIdVector = (IntegerVector)attrSH.getValue();
					//for every trigger
					for (int k=0; k<triggerIdVector.size(); k++) {
						Integer trigger = triggerIdVector.get(k);
						// Each trigger id is taken from the rule's trigger-state table and counted
						// only if its current node number matches and the category has a former
						// impact set to true.
						TopoTriggerState triggerState = (TopoTriggerState)eventTopologyRuleAttr.getTriggersAndState().get(trigger);
						Integer currentTriggerNode = triggerState.getTriggerNodeNumber();
						TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(categoryName);
						Boolean formerImpact = formerImpactByCategory.getFormerImpactByCateory(categoryName);
						if (formerImpact != null &&
							formerImpact.booleanValue() &&
							currentTriggerNode.intValue() == triggerNodeNumber.intValue()) {

							triggerIds.add(trigger);
						}
					}//for every trigger
					// Node numbers with no qualifying trigger are left out of both tables.
					if (triggerIds != null &&
						!triggerIds.isEmpty()) {

						results.put(triggerNodeNumber, triggerIds);
						triggers.put(triggerNodeNumber, triggerIds);
					}
				}
			}
			// The affected node is put in last, so if it shares a number with a trigger node, this
			// entry replaces the trigger ids in results.
			results.put(affectedNodeNumber, affectedIds);
			affecteds.put(affectedNodeNumber, affectedIds);

			// resultsVec holds the PQL name first and the results table second, the order that
			// getPqlLimitedResults receives.
			resultsVec.add(pqlName);

			resultsVec.add(results);
		} catch(Exception ex) {
			ex.printStackTrace();
			cat.error("get data for show correlation failed!", ex);
			throw ErrorMsgUtil.getEventException("get data for show correlation failed! "+ex, 60006);
		}
		pqlLimitedResults = getPqlLimitedResults(resultsVec, triggers, affecteds, eventTopologyRuleAttr, categoryName);
		// The PQL name is also stored under the key "pqlName" in the returned table.
		pqlLimitedResults.put("pqlName", pqlName);
		return pqlLimitedResults;
	}

}
