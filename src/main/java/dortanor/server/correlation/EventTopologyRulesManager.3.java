package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrStatistics;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoAffectedNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.utils.errors.ErrorMsgUtil;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetRelatives;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/** 
  * This class holds all the functions for Impact topology. 
  */
public final class EventTopologyRulesManager extends EventRulesManager implements PackageDeployer {
	
	private static Hashtable topoRuleHashTable = null;
	//PQL name -> rule names
	private static Hashtable pqlRuleHashTable = null;
	//rule name -> trigger node numbers
	private static Hashtable triggerHashTable = null;
	private static Hashtable correlationData = null;
	private static Hashtable corrStatistics = null;
	
	/**
	 * getPQL function invokes an actual pql.
	 * @param pqlName name of the pql runs
	 * @param objectIds the pql runs on
	 * @param nodeNumber node number
	 * @param others other node numbers of the pql
	 * @param isResultFormatRequired only logged
	 * @param corrStat CorrelationStatistics object
	 * @return the results table, not filled by this method
	 */
	private static Hashtable getPQL(
			String pqlName,
			HashSet objectIds,
			Integer nodeNumber,
			IntegerVector others, 
			boolean isResultFormatRequired,
			CorrelationStatistics corrStat) throws DortanorEventException {
		Hashtable results = null;
		long getRelativesStartTime = System.currentTimeMillis();
		try 
		{
			if(cat.isDebugEnabled()) 
			{
				cat.debug(" call getRelatives: "
						+ "pqlName : " +pqlName + ", "
						+ "nodeNumber.intValue() : " + nodeNumber.intValue() + ", "
						+ "objectIds : " + objectIds + ", "
						+ "others : " + others + ", "
						+ "isResultFormatRequired : " + isResultFormatRequired);
			}
			PatternElementNumbers otherNodes = PatternElementNumberFactory.createElementNumbers();
			for(int i=0; i<others.size(); i++){
				PatternElementNumber cmdbNodeNumber = PatternElementNumberFactory.createElementNumber(others.get(i));
				otherNodes.addElementId(cmdbNodeNumber);
			}
			PatternElementNumber srcNode = PatternElementNumberFactory.createElementNumber(nodeNumber);
			CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(pqlName);
			CmdbObjectIds ids = CmdbObjectIdsFactory.create();
			for(Iterator iter = objectIds.iterator(); iter.hasNext(); ) {
				Object id = iter.next();
				// Compares the fully qualified class name with a bare simple name, so this skip
				// only fires for a class declared in the default package; any other id reaching
				// the cast below must be a CmdbObjectID or a ClassCastException is thrown and
				// reported as error 60002.
				if(id.getClass().getName().equals("CmdbLinkId")){
					continue;
				}
				CmdbObjectID objectID = (CmdbObjectID)id;
				ids.add(objectID);
			}
			TqlQueryGetRelatives getRelatives = new TqlQueryGetRelatives(patternID, otherNodes, srcNode, ids);
			//TODO: need support the other parameters
			CmdbFacade.getApi().executeCMDBOperation(getRelatives, CmdbFacade.CONTEXT); 
			corrStat.printGetRelativesTime(System.currentTimeMillis() - getRelativesStartTime);

			// Always returns null: the getRelatives operation is executed but its result is never
			// read into the table, so callers get no relatives from this method.
			return results;
		} catch (NullPointerException ex) {
			cat.error("Failed to getRelatives. " + ex);
			cat.error("correlation continue to work");
			throw ErrorMsgUtil.getEventException("Failed to getRelatives " + ex, 60002);
		}
		catch (Exception ex) {
			cat.error("check that object id in the formmer error was removed from db or from the pql");
			cat.error("correlation continue to work");
			throw ErrorMsgUtil.getEventException("Failed to getRelatives " + ex, 60002);
		}
	}
	
	private static String retrieveRuleName(EventMessage eventMessage)
{		
			Object data = eventMessage.getData();
			if (data instanceof Vector) {

				// A Vector payload carries the PQL name at index 1; only the first rule registered
				// for that PQL is returned, even when several rules share it.
				String pqlName = (String)(((Vector)data).elementAt(1));
				StringVector rules = (StringVector)pqlRuleHashTable.get(pqlName);
				if(rules!=null) {
					return (String)rules.get(0);
				} else {
					return null;
				}
			} else if (data instanceof String) {
				return (String)data;
			} else if (data instanceof ObjectStateHolder) {
				ObjectStateHolder ruleSH = (ObjectStateHolder)data;
				return (String)ruleSH.getAttribute("eventtopologyrules_name").getValue();
			} else {
				return null;
			}
	}
	
	/**
	 * Handles the create, update and remove messages of a topology rule.
	 * @param rawEventSHV holds all the outgoing events to DB
	 * @param ruleName the rule name
	 * @param eventMessage the message describing the rule change
	 * @param corrStat CorrelationStatistics object
	 */
	private void handleRuleChange(
			ObjectStateHolderVector rawEventSHV, 
			String ruleName,
			EventMessage eventMessage,
			CorrelationStatistics corrStat) throws DortanorEventException {
		
		long startTime = System.currentTimeMillis();
    
		try {
			if(eventMessage.getMessage().equals("event topo rules create")) {
				
				addRuleAsynch(rawEventSHV, eventMessage, corrStat);
				EventTopologyRuleAttr eventTopologyRuleAttr=(EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
    	 		long totalTime = System.currentTimeMillis() - startTime;
				// Assumes addRuleAsynch put the rule into topoRuleHashTable; if it did not, the
				// null lookup throws and is reported as error 60011.
				corrStat.printAddRule(eventTopologyRuleAttr.getIsActive(), totalTime, ruleName);
			} else if(eventMessage.getMessage().equals("event topo rules update")) {

				EventTopologyRuleAttr eventTopologyRuleAttr=(EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
				//Now we first remove the old info and then add the new one
				ObjectStateHolder ruleSH = (ObjectStateHolder)eventMessage.getData();
				EventTopologyRuleAttr newRule =  new EventTopologyRuleAttr(ruleSH);
				// The old rule must be removed and its outgoing raw events written before the wait
				// and re-add; the new rule attributes are passed so the removal can take the
				// changed definition into account.
				removeRuleAsynch(rawEventSHV, ruleName, true, corrStat, newRule);

				try {
					createObjectBulkToDb(rawEventSHV);
					corrStat.printAddedRawEvents(rawEventSHV, ruleName);

				} catch(DortanorEventException ex) {
					if(cat.isDebugEnabled()) {
						cat.debug(ex);
					}
				}
				// Cleared so the events of the removal are not written again together with those
				// produced when the rule is added back.
				rawEventSHV.clear();

				// wait up to 20 seconds for the rule's active events to go away
				int count = 0;
				// Polls at most 20 times one second apart, so the re-add can be delayed about 20
				// seconds; if events are still active after that the rule is re-added anyway. An
				// interrupt is swallowed without counting, so the loop keeps polling.
				while(existActiveEvent(ruleName) && count < 20) {
					try {
						Thread.sleep(1000L);
						count++;
					} catch(InterruptedException ex) {
					}
				}
				if(cat.isDebugEnabled()) {
					cat.debug("slept " + count + " seconds");
				}
				addRuleAsynch(rawEventSHV, eventMessage, corrStat);
				eventTopologyRuleAttr=(EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
    	 		long totalTime = System.currentTimeMillis() - startTime;
				corrStat.printUpdateRule(eventTopologyRuleAttr.getIsActive(), totalTime, ruleName);
			} else if (eventMessage.getMessage().equals("event topo rules remove")) {
			    //Remove the rule and update the result format of its pql
			    if (cat.isDebugEnabled()) {
			    	cat.debug("in remove rule");
			    }
			    // Read before removal, since the rule entry and its PQL name are gone from the
			    // table afterwards and the PQL result format must still be recomputed.
			    EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
				String pqlName = eventTopologyRuleAttr.getPqlName();
				removeRuleAsynch(rawEventSHV, eventMessage, false, corrStat, null);
				setPqlResultFormat(pqlName);
				long totalTime = System.currentTimeMillis() - startTime;
				corrStat.printRemoveRule(totalTime, ruleName);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			if(cat.isDebugEnabled()) {
				cat.debug("Failed to handleRuleChange", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to handleRuleChange " + ex, 60011);
		}
	}
	
	/**
	 * Opens an event manager session per call and removes it; if the query throws, the session is
	 * not removed before the error 40062 is raised.
	 */
	private static boolean existActiveEvent(String ruleName) throws DortanorEventException {
		try {
			ConditionVector conditionVector = new ConditionVector();
			conditionVector = addRuleNameCondition(conditionVector, ruleName);
			EventManagerSession eventManagerSession = createEventSession(true);
			List activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
			eventManagerSession.remove();
			if(activeEventVector.isEmpty()) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			if(cat.isDebugEnabled()) {
				cat.debug("Failed to perform existActiveEvent", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to perform existActiveEvent " + ex, 40062);
		}
		
	}
	
	/**
	 * Returns the active events whose root container is one of the given affected ids and which
	 * were raised by the given rule. The set must hold only Integers or the cast fails.
	 */
	private static List getDataFromActiveEvent(HashSet affecteds, String ruleName)
		throws DortanorEventException {
		
		try {
			IntegerVector affectedId = new IntegerVector();
			for(Iterator iter = affecteds.iterator(); iter.hasNext();) {
				affectedId.add((Integer)iter.next());
			}
			ConditionVector conditionVector = new ConditionVector();
			conditionVector = addAffectedsConditionFromActiveEvent(conditionVector, affectedId);
			conditionVector = addRuleNameConditionFromActiveEvent(conditionVector, ruleName);
			EventManagerSession eventManagerSession = createEventSession(true);
			List activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
			eventManagerSession.remove();
			return activeEventVector;
		} catch (Exception ex) {
			if(cat.isDebugEnabled()) {
				cat.debug("Failed to perform existActiveEvent", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to perform existActiveEvent " + ex, 40062);
		}
	}
	
	private static ConditionVector addRuleNameCondition(ConditionVector conditionVector, String ruleName) throws DortanorEventException {
		try
			  	{
			  		// Operator 1 on eventbase_rulename, compared as a String.
			  		Condition condition = new Condition("eventbase_rulename", 1, "String");
			  		condition.setValue( ruleName );
			  		conditionVector.add( condition );
					return conditionVector;
			  	
			  	}
			  	catch (Exception ex) {
			  		if(cat.isDebugEnabled()) {
	            		cat.debug("Failed to create rule name condition", ex);
	        		}
			  		throw ErrorMsgUtil.getEventException("Failed to create rule name condition " + ex, 60014);
				 }
	}
	
	/**
	 * Adds a condition on the active event root container to the given vector.
	* @param conditionVector - list that is going to hold the inserted conditions
	* @param objectIds - root container ids
	* @throws DortanorEventException
	 */
	private static ConditionVector addAffectedsConditionFromActiveEvent(ConditionVector conditionVector,
																  IntegerVector objectIds) 
									throws DortanorEventException
	{
		
		try
		  {
			// Operator 9 on the root container, with the whole id vector as the value, so one
			// condition covers all given containers.
			Condition condition = new Condition("activeevent.root_container",
		  									  9,
		  									  "Integer");
	  		condition.setValue( objectIds );
	  		conditionVector.add( condition );
			return conditionVector;
		  	
		  }
		  catch (Exception ex) {
		  		if(cat.isDebugEnabled()) {
           			cat.debug("Failed to create trigger condition", ex);
       			}
  				throw ErrorMsgUtil.getEventException("Failed to create trigger condition " + ex, 60015);
		  }
	}
	
	/**
	 * Adds a condition on the active event root container to the given vector.
	* @param conditionVector - list that is going to hold the inserted conditions
	* @param objectId - root container id
	* @throws DortanorEventException
	 */
	private static ConditionVector addAffectedConditionFromActiveEvent(ConditionVector conditionVector,
													EventContainerId objectId) 
									throws DortanorEventException
	{
		try
		  {
			Condition condition = new	Condition("activeevent.root_container",
		  									  9,
		  									  "Integer");
	  		condition.setValue( objectId );
	  		conditionVector.add( condition );
			return conditionVector;
		  	
		  }
		  catch (Exception ex) {
		  		if(cat.isDebugEnabled()) {
           			cat.debug("Failed to create trigger condition", ex);
       			}
  				throw ErrorMsgUtil.getEventException("Failed to create trigger condition " + ex, 60015);
		  }
	}
	
	/**
	 * Adds a condition on the active event id to the given vector, used to get
	 * the relevant active events that belong to the given rule
	 * @param conditionVector list that is going to hold the inserted conditions
	 * @param ruleName the rule name
	 */
	private static ConditionVector addRuleNameConditionFromActiveEvent(ConditionVector conditionVector,
													String ruleName) 
									throws DortanorEventException
	{
		try
		  {
	  	  	Condition condition = new Condition("activeevent.eventbase_eventid",
	  	  										7,
	  	  										"String");
	      	// Matches event ids of the form "correlation_correlation.<rule>.*" so only events
	      	// raised by this rule are selected.
	      	condition.setValue("correlation_correlation." + ruleName + ".*");
	      	conditionVector.add( condition );
			return conditionVector;
		  	
		  }
		  catch (Exception ex) {
		  		if(cat.isDebugEnabled()) {
           			cat.debug("Failed to create trigger condition", ex);
       			}
  				throw ErrorMsgUtil.getEventException("Failed to create trigger condition " + ex, 60015);
		  }
		
	}

	/**
	 * Action 1 adds the rule, creates statistics only for an active rule and replays it
	 * retroactively over existing data; action 2 drops the rule and its statistics. Any other
	 * action is ignored.
	 */
	private static void manageRulesTable(ObjectStateHolderVector rawEventSHV,EventTopologyRuleAttr eventTopologyRuleAttr, 
								  int action, int recoveryState) 
		throws DortanorEventException
	{ 
	  		String ruleName = eventTopologyRuleAttr.getRuleName();
			switch (action)
			{
				case 1: // add rule
				{
					// Put before retroactiveTopology runs, since that replay may look the rule up
					// in this table.
					topoRuleHashTable.put(ruleName, eventTopologyRuleAttr);
					if(eventTopologyRuleAttr.getIsActive()) {
						corrStatistics.put(ruleName, new CorrStatistics(ruleName));
					}
					retroactiveTopology(rawEventSHV,eventTopologyRuleAttr, recoveryState, false);
					break;
				} 
				case 2: // remove rule
				{
					topoRuleHashTable.remove(ruleName);	
					corrStatistics.remove(ruleName);
					break;
				} 
			}
	}
	
	private static void manageTriggerVector(EventTopologyRuleAttr eventTopologyRuleAttr,
										int action)
	{
			switch (action)
			{
				case 1: // add rule
				{
					// Only the trigger node numbers (the keys) are stored per rule name; iteration
					// order of the HashMap decides their order in the vector.
					HashMap triggerNodesHash = eventTopologyRuleAttr.getTriggerNodeNumbers();
					Set triggerNodeNumbers = triggerNodesHash.keySet();			
					IntegerVector triggerNodesVector = new IntegerVector();
	
					for(Iterator iter = triggerNodeNumbers.iterator(); iter.hasNext();) {
						triggerNodesVector.add((Integer)iter.next());
					}
					triggerHashTable.put(eventTopologyRuleAttr.getRuleName(), triggerNodesVector);
					break;
				} 
				case 2: // remove rule
				{
					triggerHashTable.remove(eventTopologyRuleAttr.getRuleName());
					break;
				} 
			}
	}
	
 	/*
 	 * Manage the PQL name -> rule names table 
   	 */
    	 
	private static void manageRulesByPqlName(EventTopologyRuleAttr eventTopologyRuleAttr,
									  int action)
	{
		String pqlName = eventTopologyRuleAttr.getPqlName();
		StringVector ruleNames = (StringVector)pqlRuleHashTable.get(pqlName);
		String currentRuleName = eventTopologyRuleAttr.getRuleName();
		switch (action)
		{
			case 1: // add rule
			{    
				// Duplicates are skipped so a rule re-added for the same PQL is listed once.
				if (ruleNames != null) {
					if(!ruleNames.contains(currentRuleName)){
						ruleNames.add(currentRuleName);
					}
				} else {				
					ruleNames = new StringVector();
					ruleNames.add(currentRuleName);
					pqlRuleHashTable.put(pqlName, ruleNames);
				}
				break;
			} 

			case 2: // remove rule
			{
				if (ruleNames != null) {					
					ruleNames.remove(currentRuleName);

					// An emptied list is removed so the PQL no longer maps to any rule and
					// retrieveRuleName returns null for it.
					if (ruleNames.size() < 1) {
						pqlRuleHashTable.remove(pqlName);
					} 
				}
				break;
			} 
		}
	}
	
	private static void performActions(ObjectStateHolderVector rawEventSHV,
									  Vector affectedVector, String eventId,
									  Integer triggerNodeNumber, String ruleName,EventContainerId containerId) 
		throws DortanorEventException {
			
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		HashMap triggers = rule.getTriggerNodeNumbers();			
		TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)triggers.get(triggerNodeNumber);
		IntegerVector affectedNodeNumbers = trigger.getAffectedNodeNumbers();

		Vector conds = trigger.getConditions();
	  	for (int condIndex = 0; condIndex < conds.size(); condIndex++) {
		  	TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
		  	String category = cond.getCategory();
		  	int range = cond.getRangeType();
		  	for(int i=0; i<affectedVector.size(); i++) {
			  	CorrelationData affectedInfo = (CorrelationData)affectedVector.get(i);
			  	Integer affectedNodeNumber = affectedInfo.getAffectedNodeNumber();
			  	EventContainerId affectedId = affectedInfo.getContainerId();
			  	//If we are dealing with this case we have to remove it from the HASH
			  	if(affectedNodeNumbers.contains(affectedNodeNumber) && !containerId.equals(affectedId)) {
					switch (range) {
						case 0:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, eventId, affectedInfo, category);
							break;
						case 1:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, eventId, affectedInfo, category);
							break;
						case 2:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, eventId, affectedInfo, category);
							break;
						default:
							cat.warn(range + " is not supported in this section");
							break;
					}
			// Each trigger that fires lowers the entry's counter; the correlation entry is dropped
			// only when no triggers are left, e.g. a counter of 2 needs two triggering events
			// before removal.
			if(affectedInfo != null) {		
				String key = prepareCorrDataKey(affectedInfo);
				affectedInfo.decreaseTriggersCounter();
				if(affectedInfo.getTriggersCounter() <= 0) {
					correlationData.remove(key);
				}
			}
				}
		}
		}
	}	
	
	private static void performActions(ObjectStateHolderVector rawEventSHV, Vector affectedVector, CmdbIdsVector triggerIds,
									  Integer triggerNodeNumber, String ruleName)
		throws DortanorEventException {
			
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		HashMap triggers = rule.getTriggerNodeNumbers();			
		TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)triggers.get(triggerNodeNumber);
		IntegerVector affectedNodeNumbers = trigger.getAffectedNodeNumbers();

		EventContainerId triggerId = null;
		// Collected across all conditions and never cleared, so entries queued under an earlier
		// condition are handled again for later ones.
		Vector corrDataToRemove = new Vector();
		Vector conds = trigger.getConditions();
	  	for (int condIndex = 0; condIndex < conds.size(); condIndex++) {
		  	TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
		  	String category = cond.getCategory();
		  	int range = cond.getRangeType();
		  	for(int i=0; i<affectedVector.size(); i++) {
			  	CorrelationData affectedInfo = (CorrelationData)affectedVector.get(i);
				StringVector stringTriggerIds = affectedInfo.getTriggersGroup();
				// Key is built from container id, affected node, rule name and trigger node, the
				// same parts used when the entry is removed below.
				String key = prepareCorrDataKey(affectedInfo.getContainerId(), affectedInfo.getAffectedNodeNumber(), 
											 affectedInfo.getRuleName(), affectedInfo.getTriggerNodeNumber());
				for(int j=0;j<triggerIds.size();j++) {
					String triggerIdString = triggerIds.get(j).toString();	
					// Each trigger id is removed from the entry's trigger group; the entry stays
					// stored while ids remain and is queued for action only once the group becomes
					// empty.
					if(stringTriggerIds.contains(triggerIdString)) {
						stringTriggerIds.remove(triggerIdString);
						if(!stringTriggerIds.isEmpty()) {
							affectedInfo.setTriggersGroup(stringTriggerIds);
							correlationData.put(key, affectedInfo); 
						} else {
							corrDataToRemove.add(affectedInfo);
						}
					}
				}
			}

			for (int i = 0; i < corrDataToRemove.size(); ++i) {
				CorrelationData affectedInfo = (CorrelationData)corrDataToRemove.get(i);
				Integer affectedNodeNumber = affectedInfo.getAffectedNodeNumber();
				if(affectedNodeNumbers.contains(affectedNodeNumber)){
					TopoAffectedNodeBase affected = trigger.getAffectedByNodeNumber(affectedNodeNumber);
					int affectedType = affected.getAffectedType();
					// Only range types 1 and 2 act here; range 0 is warned about as unsupported.
					// triggerId stays null for these events.
					switch (range) {
						case 1:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, triggerId, affectedInfo, affectedType, category);
							break;
						case 2:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, triggerId, affectedInfo, affectedType, category);
							break;
						default:
							cat.warn(range + " is not supported in this section");
							break;
					}
	
					if(affectedInfo != null) {
						String key = prepareCorrDataKey(affectedInfo.getContainerId(), affectedInfo.getAffectedNodeNumber(), 
													 affectedInfo.getRuleName(), affectedInfo.getTriggerNodeNumber());
						correlationData.remove(key);
					}
				}
			}
		}
	}
		
	/*
	Looks up the affected node of the given trigger and performs its action
	on the objects in affectedHash
	*/
	private static void performActions(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash,
								 ObjectStateHolder triggerInfo, Integer triggerNodeNumber,
								 Integer affectedNodeNumber, String ruleName, boolean delete, 
								 int recoveryState, TopologyCondition triggerCondition) 
		throws DortanorEventException {
			
		EventTopologyRuleAttr eventTopologyRuleAttr = 
		 (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		// A rule that has already been removed yields no action rather than an error.
		if (eventTopologyRuleAttr == null) {
			return;
		}
		
		HashMap triggers = eventTopologyRuleAttr.getTriggerNodeNumbers();			
		// Assumes the trigger node exists in the rule; an unknown trigger number throws a
		// NullPointerException here, while an unknown affected node is just skipped.
		TopoAffectedNodeBase topoAffectedNodeBase = 
				((TopoTriggerNodeBase)triggers.get(triggerNodeNumber)).
				getAffectedByNodeNumber(affectedNodeNumber);
		if(topoAffectedNodeBase != null){
			innerPerformAction(rawEventSHV,affectedHash, triggerInfo, triggerNodeNumber, ruleName, delete, 
				recoveryState, topoAffectedNodeBase, triggerCondition);
		}
	}
	
}
