package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrStatistics;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoAffectedNodeBase;
import dortanor.common.system.types.correlation.TopoCategoryStatus;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.util.Collection;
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

  private static Hashtable triggerHashTable = null;

  private static Hashtable correlationData = null;

  private static Hashtable corrStatistics = null;

  
  /**
   * Builds the PQL-limited trigger/affected data for one trigger object of a rule. The trigger
   * node maps to a set that holds only objectId, and each affected node of that trigger starts
   * with an empty set. The returned table also carries the PQL name under the key "pqlName".
   * Returns null when the rule is unknown.
   */
  public static final Hashtable getDataByAttributes(String ruleName, int objectId, int triggerNodeNumber, String category) throws DortanorEventException{
	if(cat.isDebugEnabled()){
		cat.debug("getDataByAttributes got: " + ruleName +" " +objectId +" "+triggerNodeNumber);
	}
	Vector resultsVec = new Vector();
	Hashtable pqlLimitedResults = null;
	Hashtable triggers = new Hashtable();
	Hashtable affecteds = new Hashtable();

    Integer triggerNode = new Integer(triggerNodeNumber);
    EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);

    String pqlName;

    // A rule name that is not in topoRuleHashTable yields a null attribute object; the
    // NullPointerException from getPqlName is caught and the method returns null instead of a
    // table, so callers must handle a null result.
    try
    {
		pqlName = eventTopologyRuleAttr.getPqlName();
    }
    catch (NullPointerException ex)
    {
      if (cat.isDebugEnabled())
      {
        cat.debug("There is no pql for rule: " + ruleName);
      }
      return pqlLimitedResults;
    }

    HashSet triggerId = new HashSet();
    triggerId.add(new Integer(objectId));
    Hashtable results = new Hashtable();
    // The same HashSet instance goes into both results and triggers, so a change made through one
    // table is visible through the other.
    results.put(triggerNode,triggerId);
    triggers.put(triggerNode,triggerId);
    // A node number that is not a trigger of this rule makes trigger null, and the next line then
    // throws a NullPointerException that is not caught here.
    TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNode);
    IntegerVector affectedNodes = trigger.getAffectedNodeNumbers();
    for (int i = 0; i < affectedNodes.size(); i++)
    {
      affecteds.put(affectedNodes.get(i), new HashSet());
    }
    // Element order matters: the PQL name at index 0, then the node-to-ids table at index 1.
    resultsVec.add(pqlName);
    resultsVec.add(results);
    pqlLimitedResults = getPqlLimitedResults(resultsVec, triggers, affecteds, eventTopologyRuleAttr, category);
    pqlLimitedResults.put("pqlName",pqlName);
	return pqlLimitedResults;  	
  }
  
  private final void removeRulesByPqlName(String pqlName) throws DortanorEventException
  {
    StringVector rules = (StringVector) pqlRuleHashTable.get(pqlName);
    if (rules != null)
    {
      // Iterates from the end because removeRule may drop the name from this same StringVector;
      // walking forward would skip the element that shifts into the removed slot.
      for (int i = rules.size() - 1; i >= 0; i--)
      {
        String ruleName = (String) rules.get(i);
        removeRule(ruleName);
      }
    }
  }

  /**
   * reevaluate triggers and its affected for retroactive mode
   * 
   * @param rawEventSHV
   * @param eventTopologyRuleAttr
   * @param recoveryState
   * @param flagOfDelete
   * @throws DortanorEventException
   */
  private static void retroactiveTopology(ObjectStateHolderVector rawEventSHV,
      EventTopologyRuleAttr eventTopologyRuleAttr, int recoveryState, boolean flagOfDelete) throws DortanorEventException
  {
    boolean isActive = eventTopologyRuleAttr.getIsActive();
    CorrelationStatistics corrStat = new CorrelationStatistics();

    if (isActive)
    {
      long retroTime = System.currentTimeMillis();
      int preEventAmount = rawEventSHV.size();

      String pqlName = eventTopologyRuleAttr.getPqlName();
      String ruleName = eventTopologyRuleAttr.getRuleName();
      // Looked up before any work is done and used unconditionally at the end; a rule with no
      // entry in corrStatistics fails there after all correlation work has already run.
      CorrStatistics corrStatClass = (CorrStatistics) corrStatistics.get(ruleName);
      IntegerVector affectedNodesVector = eventTopologyRuleAttr.getAffectedNodeNumbers();
      IntegerVector triggerNodesVector = (IntegerVector) triggerHashTable.get(ruleName);
      Hashtable resultFormatPerNode = eventTopologyRuleAttr.getResultFormat();

      // run pql
      Hashtable pqlData;

      try
      {
        // Any failure here is rethrown as code 60007, so no trigger state is touched when the PQL
        // itself cannot run.
        pqlData = CmdbConverter.getTqlResultsAsMamHash(pqlName, CmdbFacade.CONTEXT);
      }
      catch (Exception ex)
      {
        cat.error("failed to get pql results.", ex);
        throw ErrorMsgUtil.getEventException("failed to get pql results in retroactiveTopology. " + ex,
            60007);
      }

      // run trigger CIs
      if (triggerNodesVector != null)
      {
        Hashtable affectedHash = new Hashtable();
        boolean triggerCoditionStatus = false;
        ObjectStateHolderVector affectedsTempSHV = new ObjectStateHolderVector();
        HashMap preventDoubles = new HashMap();
        StringVector resultFormat = new StringVector();

        try
        {
          for (int i = 0; i < triggerNodesVector.size(); i++)
          {
            Integer triggerNodeNumber = ((Integer) triggerNodesVector.get(i));
            resultFormat = (StringVector) resultFormatPerNode.get(triggerNodeNumber);
            IntegerVector triggersVec = new IntegerVector();
            triggersVec.add(triggerNodeNumber);
            TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber);
            Vector conds = trigger.getConditions();
            for (int condIndex = 0; condIndex < conds.size(); condIndex++)
            {
              TopologyCondition triggerCondition = (TopologyCondition) (conds.get(condIndex));
              String category = triggerCondition.getCategory();
              int rangeType = triggerCondition.getRangeType();
              ObjectStateHolderVector triggersData = (ObjectStateHolderVector) (pqlData.get(triggerNodeNumber));

              // A trigger node with no PQL instances contributes nothing for this condition.
              if (triggersData != null && !triggersData.isEmpty()) {
	              // setting up the pql tql for triggers and its relatives
	              int vectorSize = triggersData.size();
	              HashSet idsSet = getIds(triggersData);
	
	              if (cat.isDebugEnabled())
	              {
	                cat.debug("getPQL 1");
	              }
	
	              Hashtable pqlInstances;
	              try
	              {
	              	// If the lookup from the trigger side fails, this condition is skipped and the
	              	// remaining conditions still run.
	              	pqlInstances = getPQL(pqlName, idsSet, triggerNodeNumber, affectedNodesVector, false, corrStat);
	              }
	              catch (DortanorEventException ex)
	              {
	                continue;
	              }

	              for (int j = 0; j < vectorSize; j++)
	              {
	                ObjectStateHolder triggerSH = triggersData.get(j);
	                triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
	
	                // The state is recorded for every trigger whether or not it meets the
	                // condition, so a trigger that stops matching is stored as FALSE rather than
	                // left with an old TRUE.
	                if (TopologyBase.fitsCondition(triggerCondition, triggerSH))
	                {
	                  eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.
	                      getTriggersAndState(), Boolean.TRUE, resultFormat, category);
	                }
	                else
	                {
	                  Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
	                  eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, triggerAndState,
	                      Boolean.FALSE, resultFormat, category);
	                }
	
	                if (recoveryState != 2 && rangeType == 0)
	                {
	                  // this is required only for range NONE
	                  createOrUpdate(affectedNodesVector, triggerNodeNumber, triggerCondition, affectedHash, ruleName,
	                      rawEventSHV, preventDoubles, triggerSH, pqlInstances, resultFormat);
	                }
	              } // triggers loop

	              if (affectedNodesVector != null && !affectedNodesVector.isEmpty())
	              {
	                // affecteds loop
	                try
	                {
	                  // affectedHash is shared across triggers and conditions, so it is emptied
	                  // before each affecteds pass to drop entries from the previous pass.
	                  affectedHash.clear();
	                  Hashtable affectedRelatives = buildAffectedTableOfRelatives(pqlInstances, affectedNodesVector);
	                  int affectedNodesCounter = affectedNodesVector.size();
	                  for (int index = 0; index < affectedNodesVector.size(); index++)
	                  {
	                    HashSet localKeysSet = new HashSet();
	                    Integer affectedNodeNumber = (Integer) affectedNodesVector.get(index);
	                    // After the decrement, the counter holds how many affected nodes remain
	                    // after the current one; it reaches 0 on the last node and is passed to
	                    // handleRange.
	                    affectedNodesCounter--;

	                    if (recoveryState != 2 &&
	                        !(rangeType == 0))
	                    {
	                      ObjectStateHolderVector affectedsSHV = (ObjectStateHolderVector) affectedRelatives.get(affectedNodeNumber);
	                      Collection idsCollection;

	                      if (affectedsSHV != null)// may have affected without relatives
	                      {
	                        idsCollection = ((ObjectStateHolderVector) affectedsSHV).getIdVector().values();
	                      }
	                      else
	                      {
	                        idsCollection = new HashSet();
	                      }

	                      if (cat.isDebugEnabled())
	                      {
	                        cat.debug("getPQL 3");
	                      }
	
	                      Hashtable affectedPqlInstances;
	                      try
	                      {
	                        // The relative ids are copied into a new HashSet because the id
	                        // vector's values view is only a view of that vector.
	                        affectedPqlInstances = getPQL(pqlName, new HashSet(idsCollection), affectedNodeNumber, triggersVec,
	                            true, corrStat);
	                      }
	                      catch (DortanorEventException ex)
	                      {
	                        // A failed lookup from the affected side skips only this affected
	                        // node.
	                        continue;
	                      }
	
	                      if (affectedsSHV != null)
	                      {
	                        for (int affectedIndex = 0; affectedIndex < affectedsSHV.size(); affectedIndex++)
	                        {
	                          ObjectStateHolder affectedSH = (ObjectStateHolder) affectedsSHV.get(affectedIndex);
	                          EventContainerId affectedId = EventContainerId.Factory.restoreId(affectedSH);
	                          Hashtable affectedPqlInstance = (Hashtable) affectedPqlInstances.get(affectedId);
	                          // Assumes every listed relative has an instance entry that contains
	                          // this trigger node; otherwise a NullPointerException is caught by
	                          // the surrounding catch, and the remaining affected nodes of this
	                          // pass are skipped.
	                          ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector) affectedPqlInstance.get(triggerNodeNumber);
	                          String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
	                          checkKeyOfCorrExistence(key, triggerSHV.getIdVector());

	                          // affectedsTempSHV holds only the current affected
	                          affectedsTempSHV.clear();
	                          affectedsTempSHV.add(affectedSH);
	                          affectedHash.put(affectedNodeNumber, affectedsTempSHV);

	                          // localKeysSet is reset for each affected node, so the same
	                          // correlation key is counted at most once per node in this pass.
	                          if (!(localKeysSet.contains(key)))
	                          {
	                            // create or update values of counters
	                            triggerCoditionStatus = handleRange(triggerSHV, triggerNodeNumber, eventTopologyRuleAttr, triggerCondition,
	                                affectedNodeNumber, ruleName, affectedHash, rawEventSHV, affectedsSHV.size(), affectedIndex,
	                                1, affectedNodesCounter, resultFormat);

	                            localKeysSet.add(key);
	                            if (triggerCoditionStatus)
	                            {
	                              // accumulate events
	                              performActions(rawEventSHV, affectedHash, triggerSHV, triggerNodeNumber, affectedNodeNumber,
	                                  ruleName, flagOfDelete, 1, 1, resultFormat, true);
	                            }
	                          }
	                        } // loop: every relative per affected
	                      }
	                    }
	                  } // : affected per affected loop
	                }
	                catch (Exception ex)
	                {
	                  // Errors while handling relatives are logged and swallowed, so the next
	                  // condition or trigger still runs; only errors outside this block are
	                  // rethrown as 60024.
	                  cat.error("failed to get reletives, ", ex);
	                  // do nothing - go to the next triggers relative
	                }
	              } // affecteds loop
            } } // triggers loop
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          throw ErrorMsgUtil.getEventException(ex + "", 60024);
        }
      }
      // The event count is the number of raw events added during the run. For example, 10 before
      // and 14 after records 4.
      corrStatClass
          .addEvent(rawEventSHV.size() - preEventAmount, System.currentTimeMillis() - retroTime, true);
    }
  } // retroactiveTopology

  /**
   * removeCorrelations of a rule, compared with its new version: correlations of affected nodes that are no longer
   * in the new rule are removed.
   * 
   * @param rawEventSHV
   * @param ruleName
   * @param corrStat
   * @param newRule
   * @throws DortanorEventException
   */
  private static void removeCorrelationsForInActive(ObjectStateHolderVector rawEventSHV, String ruleName,
      CorrelationStatistics corrStat, EventTopologyRuleAttr newRule) throws DortanorEventException
  {
    if (cat.isDebugEnabled())
    {
      cat.debug("in removeCorrelations for rule " + ruleName);
    }

    try
    {
      // for updating the correlationData hashtable by removing the deleted correlations
      EventContainerId triggerId = null;
      Hashtable affectedNodeToId = new Hashtable();
      Hashtable deldNodeToId = new Hashtable();
      // formerImpact is declared outside the loops and is only assigned when a trigger state
      // exists, so a trigger without a state reuses the value left by an earlier trigger.
      Boolean formerImpact = null;
      EventTopologyRuleAttr rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);

      // new rules data
      IntegerVector newAffecteds = newRule.getAffectedNodeNumbers();

      // prepare local data
      HashMap triggersHash = rule.getTriggerNodeNumbers();
      String pqlName = rule.getPqlName();

      // all affecteds of the rule
      Vector affectedVector = getCorrelationDataByRuleName(ruleName);
      // Groups the rule's current correlation ids by affected node number.
      for (int i = 0; i < affectedVector.size(); i++)
      {
        CorrelationData corrData = (CorrelationData) affectedVector.get(i);
        EventContainerId affectedId = corrData.getContainerId();
        Integer affectedNodeNumber = corrData.getAffectedNodeNumber();
        HashSet affectedIds = (HashSet) affectedNodeToId.get(affectedNodeNumber);
        if (affectedIds == null)
        {
          affectedIds = new HashSet();
        }

        affectedIds.add(affectedId);
        affectedNodeToId.put(affectedNodeNumber, affectedIds);
      }

      // loop for affecteds which are on the active correlations data
      Enumeration affectedNodesEnum = affectedNodeToId.keys();
      while (affectedNodesEnum.hasMoreElements())
      {
        HashSet affectedIds = new HashSet();
        Integer affectedNodeNumber = (Integer) (affectedNodesEnum.nextElement());

        // Nodes that the new rule no longer has are only collected here and are handled after the
        // loop, through their active events.
        if (!newAffecteds.contains(affectedNodeNumber)) // check if the deleted affected has no more correlations
                                                        // on it
        {
          deldNodeToId.put(affectedNodeNumber, affectedNodeToId.get(affectedNodeNumber)); // mark all affecteds that must be
                                                                                          // deleted
          continue;
        }

        affectedIds = (HashSet) affectedNodeToId.get(affectedNodeNumber);
        IntegerVector triggers = rule.getTriggersByAffected(affectedNodeNumber);
        Hashtable pqlInstances;
        try
        {
          if (cat.isDebugEnabled())
          {
            cat.debug("call getPQL in delete : from affected side");
          }
          pqlInstances = getPQL(pqlName, affectedIds, affectedNodeNumber, triggers, true, corrStat);
        }
        catch (Exception ex)
        {
          // A failed PQL lookup skips this affected node, leaving its correlation entries as they
          // were.
          continue;
        }

        Iterator affectedIdsIter = affectedIds.iterator();
        while (affectedIdsIter.hasNext())
        {
          EventContainerId affectedId = (EventContainerId) affectedIdsIter.next();
          Hashtable pqlInstance = (Hashtable) pqlInstances.get(affectedId);

          for (int triggerIndex = 0; triggerIndex < triggers.size(); triggerIndex++)
          {
            Integer triggerNodeNumber = (Integer) triggers.get(triggerIndex);
            ObjectStateHolderVector triggersSHV = (ObjectStateHolderVector) pqlInstance.get(triggerNodeNumber);
            TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) triggersHash.get(triggerNodeNumber);
            Vector conds = trigger.getConditions();
            Vector topoAffectedAttrVector = trigger.getAffecteds();

            for (int condIndex = 0; condIndex < conds.size(); condIndex++)
            {
              TopologyCondition cond = (TopologyCondition) (conds.get(condIndex));
              String category = cond.getCategory();

              for (int index = 0; index < topoAffectedAttrVector.size(); index++)
              {
                TopoAffectedNodeBase topoAffectedNodeBase = (TopoAffectedNodeBase) topoAffectedAttrVector
                    .get(index);
                int affectedType = topoAffectedNodeBase.getAffectedType();
                int range = cond.getRangeType();

                for (int i = 0; i < triggersSHV.size(); i++)
                {
                  switch (range)
                  {
                    case 0:
                      // triggerId is assigned only for range NONE; for ranges 1 and 2
                      // accumulateEvent gets the id left from an earlier NONE pass, or null.
                      triggerId = EventContainerId.Factory.restoreId(triggersSHV.get(i));

                      TopoTriggerState triggerState = (TopoTriggerState) rule.getTriggersAndState().get(triggerId);
                      if (triggerState != null)
                      {
                        TopoCategoryStatus formerImpactByCategory = triggerState
                            .getCategoryStatusByCategory(category);
                        formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
                      }

                      if (affectedType == 1)
                      {
                        // Range NONE keys carry no trigger node and are shared by all triggers, so
                        // the entry is counted down and removed only when no trigger is left on
                        // it.
                        String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, null);
                        CorrelationData corrData = (CorrelationData) correlationData.get(key);

                        if (corrData != null && formerImpact != null && formerImpact.booleanValue() == true)
                        {
                          accumulateEvent(rawEventSHV, ruleName, triggerId, corrData, affectedType, category);
                          corrData.decreaseTriggersCounter();

                          if (corrData.getTriggersCounter() <= 0)
                          {
                            correlationData.remove(key);
                          }
                        }
                      }
                      break;
                    case 1:
                      String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
                      CorrelationData corrData = (CorrelationData) correlationData.get(key);

                      if (corrData != null)
                      {
                        accumulateEvent(rawEventSHV, ruleName, triggerId, corrData, affectedType, category);
                        correlationData.remove(key);
                      }
                      break;
                    case 2:
                      key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
                      corrData = (CorrelationData) correlationData.get(key);

                      if (corrData != null)
                      {
                        accumulateEvent(rawEventSHV, ruleName, triggerId, corrData, affectedType, category);
                        correlationData.remove(key);
                      }
                      break;
                    default:
                      cat.warn(range + " is not supported in this section");
                      break;
                  } // : range switch
                }
              }
            }
          }
        }
      }

      // Trigger states are cleared after every surviving correlation has been settled, because the
      // loop above reads each trigger's former impact from them.
      rule.getTriggersAndState().clear();

      // now, for accumulate the events by each affected node
      Enumeration enumeration = deldNodeToId.keys();
      String msg = "global_label-remove correlation of rule: \"" + ruleName + "\"";
      StringVector keysToRemove = new StringVector();
      String keyToRemove = null;
      while (enumeration.hasMoreElements())
      {
        Integer affectedNodeNumber = (Integer) enumeration.nextElement();
        HashSet affecteds = (HashSet) deldNodeToId.get(affectedNodeNumber);
        // get all affected (old) active events vector at once
        List activeEventsVector = getDataFromActiveEvent(affecteds, ruleName);

        for (int j = 0; j < activeEventsVector.size(); j++)
        {
          ActiveEvent activeEvent = (ActiveEvent) activeEventsVector.get(j);

          String eventId = activeEvent.getInternalId();
          String category = activeEvent.getCategory();
          EventContainerId objectId = activeEvent.getContainerId();
          String className = getClassName(objectId);
          accumulateEvent(rawEventSHV, eventId, 0, className, objectId, msg, category,
              ruleName);
          // Built as "objectId.ruleName.nodeNumber" so it matches correlation keys as a prefix
          // below; duplicates are skipped.
          keyToRemove = objectId + "." + ruleName + "." + affectedNodeNumber;
          if (!keysToRemove.contains(keyToRemove))
          {
            keysToRemove.add(keyToRemove);
          }
        } // end active Event Vector
      }

      // remove deleted affecteds from the correlationData by looping over a copy of its keys
      Hashtable corrDataTable = new Hashtable(correlationData);
      Enumeration corrDataKeys = corrDataTable.keys();
      boolean removed = false;
      while (corrDataKeys.hasMoreElements())
      {
        String currentKey = (String) (corrDataKeys.nextElement());

        for (int i = 0; i < keysToRemove.size(); i++)
        {
          // removed is reset for every candidate, so after a break it is true only for the prefix
          // that matched.
          removed = false;
          keyToRemove = (String) keysToRemove.get(i);
          if (currentKey.startsWith(keyToRemove))
          {
            correlationData.remove(currentKey);
            removed = true;
            break;
          }
        }
        if (removed)
        {
          // Once a prefix has matched one key, it is dropped and will not remove any further keys
          // that share it.
          keysToRemove.remove(keyToRemove);
        }
      }
    }
    catch (Exception ex)
    {
      cat.error("remove correlation failed.", ex);
      throw ErrorMsgUtil.getEventException("remove correlation failed. " + ex,
          60008);
    }
  } // removeCorrelationsForInActive

  private static String checkClassAncestor(String className) throws DortanorEventException
  {
    // Any class that descends from neither "data" nor "eventbase" is rejected with code 60009
    // instead of getting a default.
    if (CmdbModelAdapter.isDescendant("data", className))
      return "data";
    else if (CmdbModelAdapter.isDescendant("eventbase", className))
      return "eventbase";
    else
      throw ErrorMsgUtil.getEventException("The ancestor of " + className + " is neither "
          + "data" + " nor " + "eventbase",
          60009);
  }

  /**
   * get list of all correlation rules which the given CI object is included.
   * 
   * @param objectId
   *          the id of the CI object to get its rules list
   * @return a list of correlation rules to display
   * @throws DortanorEventException
   */
  public static final ObjectStateHolderVector getShowCorrRulesList(EventContainerId objectId,
      StringVector viewCategories) throws DortanorEventException
  {
    if (cat.isDebugEnabled())
    {
      cat.debug("getShowCorrRulesList with id : " + objectId);
    }
    ObjectStateHolderVector rulesVector = new ObjectStateHolderVector();
    try
    {
      if (objectId != null && !objectId.empty())
      {
        HashMap objSHTable = new HashMap();

        // get all correlation data in which this CI is the affected
        Vector corrEventResults = getCorrelationDataByAffected(objectId);

        if (cat.isDebugEnabled())
        {
          cat.debug("corrEventResults.size() : " + corrEventResults.size());
        }

        // collect the rules of those correlations
        for (int i = 0; i < corrEventResults.size(); i++)
        {
          CorrelationData corrData = (CorrelationData) corrEventResults.get(i);
          String ruleName = corrData.getRuleName();

          if (cat.isDebugEnabled())
          {
            cat.debug("ruleName : " + ruleName);
          }

          Integer affectedNodeNumber = corrData.getAffectedNodeNumber();

          getShowCorrRulesList(ruleName, objSHTable, affectedNodeNumber, objectId, viewCategories);
        } // loop for the current list of correlation rules (getCorrelationDataByAffected)

        rulesVector = getShowCorrRulesList(objSHTable); // create a vector and not hashTable
      }
    }
    catch (Exception ex)
    {
      cat.error("getShowCorrRulesList failed.", ex);
      throw ErrorMsgUtil.getEventException("getShowCorrRulesList failed. " + ex,
          60010);
    }
    
	if (cat.isDebugEnabled())
	{
	  cat.debug("rulesVector : " + rulesVector.toXmlString());
	}
	
    return rulesVector;
  }
}
