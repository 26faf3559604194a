package dortanor.server.correlation;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrStatistics;
import dortanor.common.system.types.correlation.TopoCategoryStatus;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.packaging.PackageDeployer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * EventTopologyRulesManager handles all correlation topology rules -
 * adds/removes rules and applies them over recieved events.
 */
public final class EventTopologyRulesManager
        extends EventRulesManager
        implements PackageDeployer {
    // static members
    private static Hashtable topoRuleHashTable = null;
    private static Hashtable triggerHashTable = null;
    private static Hashtable correlationData = null;
    private static Hashtable corrStatistics = null;

    public final void performTopologyRules(EventMessage eventMessage) {
        long startTime = System.currentTimeMillis();
        long perfromAction = 0;
        String statistics = "";
        String threadName = Thread.currentThread().getName();
        CorrelationStatistics corrStat = new CorrelationStatistics();
        corrStat.printGotEvent(eventMessage);
        if (cat.isDebugEnabled()) {
            cat.debug("performTopologyRules for the eventMessage: " +
                              eventMessage);
        }

        // Until the server is up, only the rule-change event is processed. Every other event is
        // dropped before any rule data is touched.
        if(!SystemParameters.SERVER_IS_UP) {
            if(!eventMessage.getEventId().equals("event_manager_update_rules")) {
                if(cat.isDebugEnabled()) {
                    cat.debug("The server is not up yet - skip this event");
                }
                return;
            }
        }

        try {
            String eventId = eventMessage.getEventId();
            String ruleName = null;
            EventTopologyRuleAttr eventTopologyRuleAttr = null;
            ObjectStateHolderVector rawEventSHV = new ObjectStateHolderVector();

            if (eventId.equals("knowledgebase_remove_attributes")) {
                // Do not save anything in DB of this event (since those are knowledgeBase events)
                // Find all rules that have an attribute which is in the deleted attributes vector
                // and delete them.
                StringVector attrsInfo = (StringVector) eventMessage.getData();
                StringVector rulesToDelete = ruleNamesContainingDeletedAttr(attrsInfo);
                for (int i = 0; i < rulesToDelete.size(); i++) {
                    ruleName = (String) rulesToDelete.get(i);
                    synchronized (ruleName) {
                        removeRule(ruleName);
                        removeCorrDataOfDeletedRule(ruleName);
                    }
                }
                return;
            } else {
                if(eventId.equals("pql_global_result_change")){
                    System.out.println("HERE!!!!!");
                    cat.debug("EventTopologyRulesManager.performTopologyRules " + eventMessage.toXmlString());
                }
            }

            //The event recieved is not a knowledgeBase event, so this is an event from PQL
            //Get the correlation rule name of the event (get it from the data structure of PQL event)
            ruleName = retrieveRuleName(eventMessage);
            if(ruleName == null)
                return;

            //-- add thread name to better track code running path --//
            Thread.currentThread().setName("correlation_" + ruleName);

            // Both branches hold the monitor of the rule-name string while they change rule state.
            // The monitor belongs to that exact String instance.
            synchronized (ruleName) {

                //event_manager_update_rules is the rule change indication event
                if (eventId.equals("event_manager_update_rules")) {
                    // Any raw events produced by the rule change are collected into rawEventSHV.
                    // The whole batch is written in one bulk call right after.
                    handleRuleChange(rawEventSHV, ruleName, eventMessage, corrStat);
                    try {
                        long bulkStart = System.currentTimeMillis();
                        createObjectBulkToDb(rawEventSHV);
                        corrStat.printAddedRawEvents(rawEventSHV, ruleName);
                        long totalTime = System.currentTimeMillis() - bulkStart;
                        if (totalTime > 0) {
                            statistics += " performTopoRules create bulk/set admin took " +
                                    totalTime + " milliSeconds";
                        }
                        totalTime = perfromAction;
                        if (totalTime > 0) {
                            statistics += " performTopoRules performActions took " +
                                    totalTime + " milliSeconds";
                        }
                    } catch (DortanorEventException ex) {
                        // Only error code 40002 is logged, as a warning. An DortanorEventException
                        // with any other code is swallowed here with no log.
                        if (ex.getErrorCode() == 40002) {
                            cat.warn("got exception : " + ex
                                             + ". Probably some of the objects were deleted.");
                        }
                    }
                    return;
                }

                // Expected event data layout: index 1 holds the PQL name, and index 2 holds a
                // Hashtable that maps a node number to that node's ObjectStateHolderVector.
                Vector vec = (Vector) eventMessage.getData();
                String pqlName = (String) vec.elementAt(1);
                // With at least two elements, a PQL definition update or PQL removal is handled on
                // its own. Neither one goes on to rule evaluation.
                if (vec.size() >= 2) {
                    if (eventId.equals("pql_update_pql_definition")) {
                        pqlDefUpdate(pqlName);
                        return;
                    } else if (eventId.equals("pql_remove_pql")) {
                        removeRulesByPqlName(pqlName);
                        return;
                    }
                }
                // Per-rule evaluation needs the node-data Hashtable at index 2. Shorter data
                // vectors skip straight to the final statistics.
                if (vec.size() >= 3) {
                    StringVector rulesNames = getRulesNamesBasedOnPql(pqlName);
                    if (rulesNames != null) {
                        boolean delete = false;
                        Integer triggerNodeNumber = null;
                        ObjectStateHolder triggerSH = null;
                        // These collections are shared across every rule of this PQL. Raw events
                        // from all rules therefore gather in rawEventSHV and are written once at
                        // the end.
                        Hashtable affectedHash = new Hashtable();
                        HashMap preventDoubles = new HashMap();
                        boolean triggerCoditionStatus = true;
                        boolean shouldSend = false;
                        HashSet triggersKeysSet = new HashSet();
                        StringVector resultFormat = new StringVector();
                        int eventAmount = 0;
                        //for every PQL event find all it's associated rules.
                        for (int k = 0; k < rulesNames.size(); k++) {
                            boolean update = false;
                            boolean create = false;
                            ruleName = (String) rulesNames.get(k);
                            long timePerRule = System.currentTimeMillis();
                            // This snapshots the raw event count before the rule runs. At the end,
                            // the difference from this value gives the events this rule added. For
                            // example, 5 before and 8 after gives 3.
                            eventAmount = rawEventSHV.size();
                            //retrieve corrStatics for the current rule and it's topoRulesData structure.
                            CorrStatistics corrStatClass = (CorrStatistics) corrStatistics.get(ruleName);
                            eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
                            // Unknown or inactive rules are skipped entirely and add no entry to
                            // their CorrStatistics.
                            if (eventTopologyRuleAttr != null && eventTopologyRuleAttr.getIsActive()) {
                                //get from eventTopologyRuleAttr the affected nodes vector and trigger nodes vector
                                //which reside in it's topoRulesData structure.
                                IntegerVector affectedNodesVector = eventTopologyRuleAttr.getAffectedNodeNumbers();
                                IntegerVector triggerNodesVector = (IntegerVector) triggerHashTable.get(ruleName);
                                //retrieve the pql data (OSHV representing all nodes att results and it's respected
                                //SHV as sent from PQL subsystem)
                                Hashtable pqlData = (Hashtable) vec.elementAt(2);
                                if (eventId.equals("pql_create_object")) {
                                    create = true;
                                } else if (eventId.equals("pql_remove_object")) {
                                    delete = true;
                                }

                                //go through all trigger nodes and execute the handling algorithm on them.
                                Hashtable resultFormatPerNode = eventTopologyRuleAttr.getResultFormat();
                                for (int i = 0; i < triggerNodesVector.size(); i++) {
                                    int vectorSize = 0;
                                    triggerNodeNumber = (Integer) triggerNodesVector.get(i);
                                    resultFormat = (StringVector) resultFormatPerNode.get(triggerNodeNumber);
                                    TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)
                                            eventTopologyRuleAttr.getTriggerNodeNumbers().get(triggerNodeNumber);
                                    Vector triggerConditions = trigger.getConditions();
                                    ObjectStateHolderVector triggersData =
                                            (ObjectStateHolderVector) pqlData.get(triggerNodeNumber);
                                    // A trigger node with no data in this event is skipped. Only
                                    // trigger nodes present in pqlData are evaluated.
                                    if (triggersData == null || triggersData.isEmpty()) {
                                        continue;
                                    }

                                    vectorSize = triggersData.size();
                                    if (create) {
                                        pqlObjectCreated(triggersData, vectorSize, affectedNodesVector, triggerNodeNumber,
                                                         triggerConditions, pqlName, affectedHash, ruleName,
                                                         rawEventSHV, preventDoubles, triggersKeysSet, resultFormat,
                                                         corrStat);
                                    } else if (eventId.equals("pql_update_object")) {
                                        // For an update, if none of the rule's trigger nodes
                                        // appears in pqlData, the statistics are recorded and the
                                        // whole method returns. That return also skips the
                                        // remaining rules and the bulk write.
                                        for (int x = 0; x < triggerNodesVector.size(); x++) {
                                            if (pqlData.get(triggerNodesVector.get(x)) != null) {
                                                update = true;
                                                break;
                                            }
                                        }
                                        if (!update) {
                                            corrStat.statistics(eventMessage, rawEventSHV, startTime,
                                                                statistics, ruleName, eventTopologyRuleAttr);
                                            return;
                                        }
                                        pqlObjectUpdated(triggersData, vectorSize, affectedNodesVector, triggerNodeNumber,
                                                         triggerConditions, pqlName, affectedHash, ruleName,
                                                         rawEventSHV, preventDoubles, triggersKeysSet, resultFormat, corrStat );
                                    } else if (delete) {
                                        // For a delete, the trigger side is handled first with no
                                        // affected data. The affected side is handled per affected
                                        // node further down.
                                        PqlObjectDeleted(triggersData,
                                                         triggerNodeNumber, vectorSize, ruleName, rawEventSHV, null);
                                    }
                                } //for triggerNodesVector

                                // The affected-node pass runs only for create and delete events.
                                // Update events are fully handled by the trigger loop above.
                                if ((create || delete) && affectedNodesVector != null && !affectedNodesVector.isEmpty()) {

                                    // affectedHash is reused. It is emptied here and again after
                                    // each affected node, so it never carries objects from an
                                    // earlier node.
                                    affectedHash.clear();
                                    // This counter is decremented before each use, so it holds how
                                    // many affected nodes remain after the current one. With 3
                                    // nodes it takes the values 2, 1, 0. The value is passed to
                                    // handleRange.
                                    int affectedNodesCounter = affectedNodesVector.size();
                                    for (int i = 0; i < affectedNodesVector.size(); i++) {
                                        affectedNodesCounter--;
                                        Integer affectedNodeNumber = (Integer) affectedNodesVector.get(i);

                                        ObjectStateHolderVector affectedsData =
                                                (ObjectStateHolderVector) pqlData.
                                                get(affectedNodeNumber);
                                        if (affectedsData != null) {
                                            HashSet idsSet = new HashSet();
                                            idsSet.addAll(affectedsData.getIdVector().values());
                                            Hashtable pqlInstances = null;
                                            if (create) {
                                                if (cat.isDebugEnabled()) {
                                                    cat.debug("getPQL 2");
                                                }

                                                // If fetching the PQL instances fails for an
                                                // affected node, that node is skipped and the loop
                                                // moves to the next one.
                                                try {
                                                    pqlInstances = getPQL(pqlName, idsSet, affectedNodeNumber,
                                                                          triggerNodesVector, true, corrStat);
                                                } catch (DortanorEventException ex2) {
                                                    continue;
                                                }

                                            } else {
                                                // A delete needs no related instances, so it uses an
                                                // empty table. Only the create branch below reads
                                                // it.
                                                pqlInstances = new Hashtable();
                                            }

                                            for (int j = 0; j < affectedsData.size(); j++) {
                                                EventContainerId affectedId =
                                                        EventContainerId.Factory.restoreId(affectedsData.get(j));
                                                ObjectStateHolderVector affectedOfCreate =
                                                        new ObjectStateHolderVector();
                                                affectedOfCreate.add(affectedsData.get(j));

                                                // This maps the affected node to a vector holding
                                                // only the current affected object. The actions
                                                // below are therefore limited to that one object.
                                                affectedHash.put(affectedNodeNumber, affectedOfCreate);

                                                if (create) {
                                                    long bulkStart = System.currentTimeMillis();

                                                    long totalTime = System.currentTimeMillis() - bulkStart;
                                                    if (totalTime > 0) {
                                                        statistics += " performTopoRules getRelatives for trigger took " +
                                                                totalTime + " milliSeconds";
                                                    }

                                                    Hashtable pqlInstance =
                                                            (Hashtable) pqlInstances.get(affectedId);
                                                    Vector triggerConditions = ((TopoTriggerNodeBase)
                                                            eventTopologyRuleAttr.getTriggerNodeNumbers().
                                                            get(triggerNodeNumber)).getConditions();

                                                    ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector)
                                                                                         pqlInstance.
                                                                                         get(triggerNodeNumber);
                                                    // If the instance holds no triggers for this trigger
                                                    // node, this affected object produces no actions.
                                                    if (triggerSHV != null) {
                                                    int triggersSize = triggerSHV.size();
                                                    // counter counts the (trigger, condition) pairs that
                                                    // fit. It is compared with triggersSize in the range
                                                    // check below.
                                                    triggerCoditionStatus = true;
                                                    int counter = 0;
                                                    for (int y = 0; y < triggerSHV.size(); y++) {
                                                        triggerSH = triggerSHV.get(y);
                                                        EventContainerId triggerId = EventContainerId.Factory.
                                                                restoreId(triggerSH);
                                                        triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
                                                        for (int q = 0; q < triggerConditions.size(); q++) {
                                                            TopologyCondition triggerCondition = (TopologyCondition)
                                                                    triggerConditions.get(q);
                                                            String category = triggerCondition.getCategory();
                                                            if (TopologyBase.fitsCondition(triggerCondition,
                                                                    triggerSH)) {
                                                                eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber,
                                                                                                          eventTopologyRuleAttr.getTriggersAndState(),
                                                                                                          Boolean.TRUE,
                                                                                                          resultFormat,
                                                                                                          category);
                                                                // Range type 0 means each trigger is judged on its
                                                                // own. The "affectedId.triggerId" key in
                                                                // preventDoubles stops an action that was already
                                                                // issued for this pair from being sent again.
                                                                if (triggerCondition.getRangeType() ==
                                                                        0 &&
                                                                        !preventDoubles.containsKey(
                                                                                affectedId + "." +
                                                                                triggerId)) {
                                                                    performActions(rawEventSHV, affectedHash,
                                                                            triggerSH, triggerNodeNumber,
                                                                            affectedNodeNumber, ruleName, false, 1,
                                                                            triggerCondition);
                                                                }

                                                                counter++;
                                                            } else if (triggerCondition.getRangeType() == 0) {
                                                                // This lookup assumes the trigger already has a
                                                                // stored state with an entry for this category.
                                                                Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
                                                                TopoTriggerState triggerState = (TopoTriggerState) triggerAndState.get(triggerId);
                                                                TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
                                                                Boolean formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);

                                                                eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber,
                                                                                                          eventTopologyRuleAttr.getTriggersAndState(),
                                                                                                          Boolean.FALSE,
                                                                                                          resultFormat,
                                                                                                          category);
                                                                if (formerImpact) {
                                                                    performActions(rawEventSHV, affectedHash,
                                                                            triggerSH, triggerNodeNumber,
                                                                            affectedNodeNumber, ruleName, true,
                                                                            1,
                                                                            triggerCondition);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Second pass over the conditions. Range conditions
                                                    // are judged on the count of fitting triggers, and
                                                    // the others re-check each trigger on its own.
                                                    for (int q = 0; q < triggerConditions.size(); q++) {
                                                        TopologyCondition triggerCondition = (TopologyCondition)
                                                                triggerConditions.get(q);
                                                        String category = triggerCondition.getCategory();
                                                        if (triggerCondition.getRangeType() !=
                                                                0) {
                                                            String
                                                                    key = prepareCorrDataKey(affectedId,
                                                                    affectedNodeNumber,
                                                                    ruleName, triggerNodeNumber);
                                                            // The correlation-data key is built from the
                                                            // affected object, the affected node, the rule and
                                                            // the trigger node. It is checked against the
                                                            // current trigger ids.
                                                            checkKeyOfCorrExistence(key, triggerSHV.getIdVector());

                                                            // The count of fitting triggers out of triggersSize
                                                            // is compared with the condition's low and high
                                                            // limits.
                                                            if (!checkRange(counter,
                                                                    triggersSize,
                                                                    triggerCondition.getLowLimit(),
                                                                    triggerCondition.
                                                                    getHighLimit())) {
                                                                triggerCoditionStatus = false;

                                                                // Out of range: a clearing action is sent only if
                                                                // some affected object already has correlation data
                                                                // under its key. This means only earlier
                                                                // correlations get cleared.
                                                                ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector)
                                                                        affectedHash.get(affectedNodeNumber);
                                                                CmdbIdsVector affectedIds = affectedSHV.getIdVector();
                                                                for (int x = 0; x < affectedIds.size(); x++) {
                                                                    shouldSend = false;
                                                                    EventContainerId currentId = EventContainerId.
                                                                            Factory.
                                                                            restoreId(affectedIds, x);
                                                                    key = prepareCorrDataKey(currentId,
                                                                            affectedNodeNumber,
                                                                            ruleName, triggerNodeNumber);
                                                                    if (correlationData.get(key) != null) {
                                                                        shouldSend = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if (shouldSend) {
                                                                    if (cat.isDebugEnabled()) {
                                                                        cat.debug("delete 1");
                                                                    }

                                                                    performActions(rawEventSHV, affectedHash,
                                                                            triggerSHV, triggerNodeNumber,
                                                                            affectedNodeNumber, ruleName, true,
                                                                            1,
                                                                            1,
                                                                            resultFormat, true);
                                                                }

                                                                // The trigger states are stored without an impact
                                                                // flag. The next range condition is then handled.
                                                                eventTopologyRuleAttr.
                                                                        addTriggersAndState(triggerSHV,
                                                                        triggerNodeNumber,
                                                                        eventTopologyRuleAttr.
                                                                        getTriggersAndState(),
                                                                        resultFormat,
                                                                        category);
                                                                continue;
                                                            } else {
                                                                triggerCoditionStatus = true;

                                                                if (triggerSHV != null) {
                                                                    // In range: handleRange decides whether the rule now
                                                                    // holds for this affected object. The action is sent
                                                                    // only when it returns true.
                                                                    triggerCoditionStatus = handleRange(triggerSHV,
                                                                            triggerNodeNumber,
                                                                            eventTopologyRuleAttr,
                                                                            triggerCondition, affectedNodeNumber,
                                                                            ruleName, affectedHash,
                                                                            rawEventSHV,
                                                                            affectedsData.size(),
                                                                            j, 1,
                                                                            affectedNodesCounter, resultFormat);

                                                                    if (triggerCoditionStatus) {
                                                                        performActions(rawEventSHV, affectedHash,
                                                                                triggerSHV, triggerNodeNumber,
                                                                                affectedNodeNumber,
                                                                                ruleName, false,
                                                                                1,
                                                                                1,
                                                                                resultFormat,
                                                                                true);
                                                                    }
                                                                }
                                                            } //end of else
                                                        } else {
                                                            // Conditions that are not range conditions fire one
                                                            // action per fitting trigger. The same
                                                            // "affectedId.triggerId" key as above guards against
                                                            // duplicate actions.
                                                            for (int y = 0; y < triggerSHV.size(); y++) {
                                                                triggerSH = triggerSHV.get(y);
                                                                EventContainerId triggerId =
                                                                        EventContainerId.Factory.
                                                                        restoreId(triggerSH);
                                                                triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
                                                                if (TopologyBase.fitsCondition(
                                                                        triggerCondition, triggerSH) &&
                                                                    !preventDoubles.containsKey(
                                                                            affectedId + "." +
                                                                            triggerId)) {
                                                                    performActions(rawEventSHV, affectedId,
                                                                            affectedNodeNumber,
                                                                            triggerId,
                                                                            triggerNodeNumber, ruleName);
                                                                }
                                                            }

                                                        }
                                                    }
                                                    }
                                                }

                                                // For a delete, each affected object is handed to
                                                // PqlObjectDeleted together with its node's data.
                                                if (delete) {
                                                    PqlObjectDeleted(null,
                                                                     triggerNodeNumber, 0, ruleName, rawEventSHV,
                                                                     affectedsData);
                                                }
                                                affectedHash.clear();
                                            }
                                        } //if
                                    } //for affectedNodesVector
                                } //if
                                // Records how many raw events this rule produced and how long it
                                // took. The count is the difference from the snapshot taken before
                                // the rule.
                                corrStatClass.addEvent(rawEventSHV.size() - eventAmount,
                                                       System.currentTimeMillis() - timePerRule, false);
                            } //if !(eventTopologyRuleAttr == null || !eventTopologyRuleAttr.getIsActive()) {
                        }
                        // All raw events from every rule of this PQL are written in a single bulk
                        // call. The log line names only the last rule processed.
                        try {
                            long bulkStart = System.currentTimeMillis();
                            createObjectBulkToDb(rawEventSHV);
                            corrStat.printAddedRawEvents(rawEventSHV, ruleName);
                            long totalTime = System.currentTimeMillis() - bulkStart;
                            if (totalTime > 0) {
                                statistics += " performTopoRules create bulk/set admin took " +
                                        totalTime + " milliSeconds";
                            }

                            totalTime = perfromAction;
                            if (totalTime > 0) {
                                statistics += " performTopoRules performActions took " +
                                        totalTime + " milliSeconds";
                            }
                        } catch (DortanorEventException ex) {
                            if (ex.getErrorCode() == 40002) {
                                cat.warn("got exception : " + ex
                                         + ". Probably some of the objects were deleted.");
                            }
                        }
                    }
                }
                // The statistics are reported with the last rule name and rule attributes that
                // were set in the loop.
                corrStat.statistics(eventMessage, rawEventSHV,
                                    startTime, statistics, ruleName, eventTopologyRuleAttr );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cat.warn("performTopologyRules() failed for eventMessage: " + eventMessage
                     + " !!!", ex);
            cat.error("performTopologyRules() failed for eventMessage: " + eventMessage
                    + " !!! " + ex.getMessage());
        } catch (Throwable ex) {
            if (cat.isDebugEnabled())
                cat.debug("Failed to performTopologyRules: " + eventMessage, ex);
            cat.error("Failed to performTopologyRules", ex);
        } finally {
            corrStat.printEndCalcEvent(eventMessage, System.currentTimeMillis() - startTime);
            Thread.currentThread().setName(threadName); // restore thread name
        }
    }

}
