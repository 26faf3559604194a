package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoCategoryStatus;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.validators.topologyrule.TopologyRuleErrCode;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.utils.errors.ErrorMsgUtil;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class EventTopologyRulesManager extends EventRulesManager implements PackageDeployer {

    /**
     * keeps the topology rules;
     * key = topology rule name, value = EventTopologyRuleAttr
     */
    private static Hashtable topoRuleHashTable = null;
    /**
     * keeps the rule names by pql name;
     * key = pql name, value = StringVector of rule names
     */
    private static Hashtable pqlRuleHashTable = null;
    /**
     * keeps the correlation data;
     * key = key built by prepareCorrDataKey, value = CorrelationData
     */
    private static Hashtable correlationData = null;

    /**
     * Fills objSHTable with one rule holder per rule.category key for the given rule and affected
     * object, using only triggers that are topology relatives of the affected object at the rule's
     * trigger node numbers and whose categories are also in viewCategories. Returns without
     * changes when the rule is unknown or no category overlaps. Any failure is rethrown as an
     * event exception with code 60010.
     */
    private static final void getShowCorrRulesList(String rule, HashMap  objSHTable, Integer affectedNodeNumber, EventContainerId affectedId, StringVector viewCategories) throws DortanorEventException {
        if (cat.isDebugEnabled()) {
            cat.debug("In getShowCorrRulesList");
        }

        StringVector onlyNameForDistinct = new StringVector();

        Enumeration       enumeration      = null;
        Vector conds;
        Hashtable triggers;

        String triggerIdStr = null;
        String key = null;
        boolean keyWasBuilt = false;
        String category = null;
        CorrelationData corrData = null;
        HashSet idsSet = new HashSet();
        CorrelationStatistics corrStat = new CorrelationStatistics();

        try {
            idsSet.add(affectedId);

            EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(rule);
            if (eventTopologyRuleAttr==null) {
                return;
            }
            StringVector ruleCategories = eventTopologyRuleAttr.getAllCategories();
            StringVector relevantCategories = getRelevantCategories(viewCategories,ruleCategories);
            if (relevantCategories.isEmpty())
                return;
            IntegerVector triggerNodes = eventTopologyRuleAttr.getTriggersByAffected(affectedNodeNumber);
            Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
            Hashtable relatives;
            try {
                relatives =getPQL(eventTopologyRuleAttr.getPqlName(), idsSet, affectedNodeNumber, triggerNodes,false,corrStat);
                // getPQL returns relatives keyed by the queried id; only the entry for affectedId
                // is kept, keyed by trigger node number.
                relatives = (Hashtable) relatives.get(affectedId);

            } catch (Exception e) {
                cat.error("failed to get relatives.", e);
                throw ErrorMsgUtil.getEventException("" + e, 10);
            }

            for (int j = 0; j < triggerNodes.size(); j++) {
                Integer currentTriggerNodeNumber = (Integer) triggerNodes.get(j);
                ObjectStateHolderVector relativesByNode = (ObjectStateHolderVector)relatives.get(currentTriggerNodeNumber);

                CmdbIdsVector relativesTriggers = relativesByNode.getIdVector();

                enumeration  = triggerAndState.keys();
                while (enumeration.hasMoreElements()) {
                    Integer currentTriggerId = (Integer)enumeration.nextElement();
                    // only triggers that are relatives of the affected object
                    if (!relativesTriggers.contains(currentTriggerId))
                        continue;
                    TopoTriggerState triggerState = (TopoTriggerState)triggerAndState.get(currentTriggerId);
                    Integer currentNodeNumber = triggerState.getTriggerNodeNumber();
                    // A trigger id can be related at several node numbers; it is only handled at
                    // the node number its state was recorded for.
                    if (!currentNodeNumber.equals(currentTriggerNodeNumber)) {
                        continue;
                    }
                    // Distinct key of rule, trigger id and trigger node number, e.g. "R1.42.3", so
                    // each trigger is listed once per rule and node even when several conditions
                    // or categories point to it.
                    triggerIdStr = new StringBuffer().append(rule).append(".").append(currentTriggerId).append(".").append(currentTriggerNodeNumber).toString();
                    TopoTriggerNodeBase tempTrigger = eventTopologyRuleAttr.getTriggerByNodeNumber(currentTriggerNodeNumber);
                    conds = tempTrigger.getConditions();
                    if (onlyNameForDistinct.contains(triggerIdStr))
                        continue;

                    onlyNameForDistinct.add(triggerIdStr);
                    String description = null;
                    try{
                        description = eventTopologyRuleAttr.getDescription();
                    }catch (NullPointerException e) {
                        if (cat.isDebugEnabled())
                            cat.debug("rule " + rule + " does not exist");
                        continue;
                    }
                    triggers = new Hashtable();
                    ObjectStateHolder objectSH  = new ObjectStateHolder("eventtopologyrules", 6);
                    objectSH.setAttribute(new AttributeStateHolder("eventbase_rulename",rule));
                    objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_description",description));
                    objectSH.setAttribute(new AttributeStateHolder("root_container", affectedId));
                    objectSH.setAttribute(new AttributeStateHolder("eventbase_affectednodenumber", affectedNodeNumber));

                    ObjectStateHolder objectSH2;

                    IntegerVector triggerIdVector = new IntegerVector();

                    for (int k = 0; k < conds.size(); k++) {
                        TopologyCondition currentCondition = (TopologyCondition)conds.get(k);
                        category = currentCondition.getCategory();
                        // onlyNameForDistinct holds two kinds of keys: rule.trigger.node keys and
                        // rule.category keys such as "R1.CPU"; this checks whether the category
                        // was already listed for this rule.
                        if (!onlyNameForDistinct.contains(new StringBuffer().append(rule).append(".").append(category).toString()))
                        {   // category not yet listed for this rule
                            triggerIdVector.add(currentTriggerId);
                            triggers.put(currentTriggerNodeNumber,triggerIdVector);
                            objectSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", triggers));
                            objectSH.setAttribute(new AttributeStateHolder("eventbase_triggerobjectid", triggerIdVector));
                            triggerState = (TopoTriggerState)triggerAndState.get(currentTriggerId);
                            TopoCategoryStatus lastCatStatus = triggerState.getCategoryStatusByCategory(category );
                            if (!relevantCategories.contains(category))
                                continue;

                            objectSH.setAttribute(new AttributeStateHolder("eventbase_category", category));
                            objectSH2 = new ObjectStateHolder();
                            objectSH2 = (ObjectStateHolder)objectSH.clone();
                            // For a ranged condition (range type not 0) the stored impact flag is
                            // not used; only whether correlation data exists for this rule,
                            // affected node and trigger node decides if the category is listed.
                            Boolean lastImpactStatus = lastCatStatus.getFormerImpactByCateory(category);
                            boolean triggerStatus = (lastImpactStatus).booleanValue();
                            if (triggerStatus && currentCondition.getRangeType()==0) {
                                // An immediate condition (range type 0) lists the category only
                                // when the last recorded impact for that category was true.
                                objSHTable.put(new StringBuffer().append(rule).append(".").append(category).toString(),objectSH2);
                                onlyNameForDistinct.add(new StringBuffer().append(rule).append(".").append(category).toString());
                            }
                            else if (currentCondition.getRangeType()!=0) {
                                key = prepareCorrDataKey(affectedId, affectedNodeNumber, rule, currentTriggerNodeNumber);
                                keyWasBuilt =true;
                                corrData = (CorrelationData)correlationData.get(key);
                                if (corrData!=null&& corrData.getTriggersGroup().contains(currentTriggerId.toString())) {
                                    objSHTable.put(new StringBuffer().append(rule).append(".").append(category).toString(),objectSH2);
                                    onlyNameForDistinct.add(new StringBuffer().append(rule).append(".").append(category).toString());
                                }
                            }
                        }
                        else // category already listed for this rule
                        {   corrData = null;
                            if (!relevantCategories.contains(category))
                                continue;
                            TopoCategoryStatus lastCatStatus = triggerState.getCategoryStatusByCategory(category );
                            Boolean lastImpactStatus = lastCatStatus.getFormerImpactByCateory(category);
                            // For a ranged condition the impact flag is replaced by the presence
                            // of correlation data under the key built from the affected id,
                            // affected node, rule and this trigger node; the key is built at most
                            // once per call and then reused for later triggers.
                            if (currentCondition.getRangeType()!=0){
                                if (!keyWasBuilt){
                                    key = prepareCorrDataKey(affectedId, affectedNodeNumber, rule, currentTriggerNodeNumber);
                                    keyWasBuilt = true;
                                }
                                corrData = (CorrelationData)correlationData.get(key);
                                if(corrData!=null)
                                    lastImpactStatus = Boolean.TRUE;
                                else
                                    lastImpactStatus = Boolean.FALSE;
                            }
                            if (lastImpactStatus.booleanValue()){

                                // The rule.category entry is expected to exist, since the category
                                // name was recorded in onlyNameForDistinct only together with a
                                // put into objSHTable.
                                objectSH = (ObjectStateHolder)objSHTable.get(new StringBuffer().append(rule).append(".").append(category).toString());
                                objectSH2 = new ObjectStateHolder();
                                // The clone is taken before this trigger is added, so the entry
                                // stored below holds the earlier trigger state; the shared
                                // triggers table and trigger vector are still changed in place and
                                // can be seen through the clone.
                                objectSH2 = (ObjectStateHolder)objectSH.clone();
                                triggers = (Hashtable)objectSH.getAttribute("eventbase_triggernodenumber").getValue();
                                triggerIdVector = (IntegerVector)triggers.get(currentTriggerNodeNumber);
                                if (triggerIdVector==null){
                                    triggerIdVector = new IntegerVector();
                                }
                                if (triggerIdVector!=null) {
                                    if (currentCondition.getRangeType()!=0) {
                                        // corrData is non-null here, because a ranged condition
                                        // only reaches this point when the lookup above found data
                                        // and set the flag to true.
                                        if (corrData.getTriggersGroup().contains(currentTriggerId.toString())) {
                                            try {
                                                triggerIdVector.add(currentTriggerId);
                                            } catch (NullPointerException npe) {
                                                triggerIdVector  = new IntegerVector();
                                                triggerIdVector.add(currentTriggerId);
                                            }
                                        }
                                    }
                                    else
                                        try {
                                                triggerIdVector.add(currentTriggerId);
                                        } catch (NullPointerException npe) {
                                            triggerIdVector  = new IntegerVector();
                                            triggerIdVector.add(currentTriggerId);
                                        }
                                    triggers.put(currentTriggerNodeNumber,triggerIdVector);
                                    objectSH.setAttribute(new AttributeStateHolder("eventbase_triggerobjectid", triggerIdVector));
                                    objectSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", triggers));
                                    objectSH.setAttribute(new AttributeStateHolder("eventbase_category",category));
                                    objSHTable.put(new StringBuffer().append(rule).append(".").append(category).toString(),objectSH2);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
           cat.error("getShowCorrRulesList failed.", e);
           throw  ErrorMsgUtil.getEventException("getShowCorrRulesList failed. " + e, 60010);
        }

    }
    /**
     * Turns each collected rule holder so that its trigger node attribute becomes a vector of
     * holders, one per node number with that node's trigger ids, in place of the node-to-ids
     * table. The holders in objSHTable are changed in place.
     */
    private static ObjectStateHolderVector getShowCorrRulesList(HashMap  objSHTable) throws DortanorEventException {

        ObjectStateHolderVector rulesVector = new ObjectStateHolderVector();

        Iterator          iter             = null;
        Enumeration       enumeration      = null;
        ObjectStateHolder tempSH           = null;
        AttributeStateHolder attrSH        = null;
        ObjectStateHolder objTempSH        = null;
        ObjectStateHolderVector objTempSHVector;
        Integer nodeNumber;

        try {

            iter = objSHTable.values().iterator();
            while(iter.hasNext()) {
                tempSH = (ObjectStateHolder)iter.next();
                attrSH = tempSH.getAttribute("eventbase_triggernodenumber");
                Hashtable triggers= (Hashtable)attrSH.getValue();

                enumeration = triggers.keys();
                objTempSHVector = new ObjectStateHolderVector();
                while(enumeration.hasMoreElements()) {
                    nodeNumber = (Integer)enumeration.nextElement();
                    IntegerVector triggerIdVector = (IntegerVector)triggers.get(nodeNumber);
                    objTempSH = new ObjectStateHolder("eventtopologyrules", 6);
                    objTempSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", nodeNumber));
                    objTempSH.setAttribute(new AttributeStateHolder("eventbase_triggerobjectid", triggerIdVector));
                    objTempSHVector.add(objTempSH);

                }
                tempSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", objTempSHVector));
                rulesVector.add(tempSH);

            }

        } catch (Exception e) {
            cat.error("getShowCorrRulesList failed.", e);
            throw  ErrorMsgUtil.getEventException("getShowCorrRulesList failed. " + e, 60010);
        }
        return rulesVector;
        }

    /**
     * Returns the correlation data of one rule; entries are picked by key and read back through
     * getCorrelationDataByKeys, so an entry removed in the meantime is skipped.
     */
    private static Vector getCorrelationDataByRuleName(String ruleName) {
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {
            CorrelationData corrData = (CorrelationData)enumeration.nextElement();
            if (corrData == null) {
                cat.error("null");
                continue;
            }

            String key = prepareCorrDataKey(corrData);
            if (corrData.getRuleName().equals(ruleName)) {
                corrEventHashSet.add(key);
            }
        }

        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        return corrEventVector;
    }

    /**
     * Returns correlation data whose container id equals objectId.
     */
    private static Vector getCorrelationDataByAffected(EventContainerId objectId) {
        // by container
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {
            CorrelationData corrData = (CorrelationData)enumeration.nextElement();
            if (corrData == null) {
                cat.error("null");
                continue;
            }

            String key = prepareCorrDataKey(corrData);
            if (corrData.getContainerId().equals(objectId)) {
                corrEventHashSet.add(key);
            }
        }


        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        return corrEventVector;
    }

    /**
     * Returns correlation data of the rule whose container id is in affectedIdVector; a null
     * vector or a null container id matches nothing.
     */
    private static Vector getCorrelationDataByRuleNameAndAffected(String ruleName, CmdbIdsVector affectedIdVector) {
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {

            CorrelationData corrData = (CorrelationData)enumeration.nextElement();
            if (corrData == null) {
                cat.error("null");
                continue;
            }

            String key = prepareCorrDataKey(corrData);
            if (corrData.getRuleName().equals(ruleName)) {
                if (affectedIdVector != null) {
                    if (corrData.getContainerId() != null) {
                        if (affectedIdVector.contains(corrData.getContainerId())) {
                            corrEventHashSet.add(key);
                        }
                    }
                }
            }
        }

        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        return corrEventVector;
    }


    /**
     * Null keys and keys no longer present in correlationData are skipped, so the result can be
     * shorter than the key set.
     */
    private static Vector getCorrelationDataByKeys(HashSet corrEventHashSet) {
        Vector corrEventVector = new Vector();
        if (corrEventHashSet != null) {
            Iterator iterator = corrEventHashSet.iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                CorrelationData corrData = get(key);
                if (corrData != null) {
                    corrEventVector.add(corrData);
                }
            }
        }
        return corrEventVector;
    }


    private static CorrelationData get(String key) {
        CorrelationData corrData = null;

        if (key != null) {
            corrData = (CorrelationData)correlationData.get(key);
        }

        return corrData;
    }

    /**
     * With a nonzero recovery state the stored correlation data is loaded back into memory under
     * keys rebuilt by prepareCorrDataKey; otherwise the current in-memory data is written to
     * storage.
     */
    public final void  loadCorrelationData() throws DortanorEventException {
        int recoveryState = worldManagerDAO.getRecoveryState();
        if (recoveryState !=  0) {
            Vector corrEventVector = Storage.retrieveCorrelationData();
            if (corrEventVector != null) {
                for (int i = 0; i < corrEventVector.size(); i++) {
                    CorrelationData corrData = (CorrelationData)corrEventVector.get(i);
                    String key = prepareCorrDataKey(corrData);
                    correlationData.put(key, corrData);
                }
            }
        }
        else {
            saveCorrelationData();
        }

        // Correlation Data loading done!
        System.out.println(">>>>>>> End loading all correlation data <<<<<<<<");
        System.out.println("-------------------------------------------------\n");
        if (cat.isInfoEnabled()) {
            cat.info("load corrData done.");
        }

    }

    /**
     * Writes every in-memory correlation entry to storage. Entries that give the same key are
     * stored once.
     */
    public static final void saveCorrelationData() throws DortanorEventException {
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {
            CorrelationData corrData = (CorrelationData)enumeration.nextElement();

            String key = prepareCorrDataKey(corrData);
            corrEventHashSet.add(key);
        }

        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        Storage.insertCorrelationDataToDb(corrEventVector);
        if (cat.isInfoEnabled()) {
            cat.info("save Correlation Data done.");
        }

    }

    /**
     * Checks whether the topology rules still fit the changed pql. With changedEtrAttr null all
     * rules bound to pqlName are checked, otherwise only changedEtrAttr. Returns the first failing
     * result: an error code other than 0 or Boolean false. Returns Boolean true when every check
     * passes or no rule is bound to the pql.
     */
    public Object handlePqlUpdate (String pqlName,EventTopologyRuleAttr changedEtrAttr) throws DortanorEventException {
        StringVector rulesNames = (StringVector)pqlRuleHashTable.get(pqlName);
        Object ret;
        IntegerVector nodeNumbers = new IntegerVector();
        boolean pqlKeptMeaning = true;
        Pattern pattern;
        // check either the given rule or the rules bound to this pql
        if ((rulesNames != null && changedEtrAttr == null) || (changedEtrAttr != null))
        {
            pattern = CmdbConverter.getCmdbPattern(pqlName);
            IntegerVector pqlLinkNumbers;
            IntegerVector pqlNodeNumbers;
            try{
                pqlLinkNumbers = new IntegerVector();
                ReadOnlyIterator roIter = pattern.getPatternGraph().getLinkNumbersIterator();
                PatternElementNumber link;
                int nodeNumberInt;
                while (roIter.hasNext()){
                    link = (PatternElementNumber) roIter.next();
                    nodeNumberInt = link.getNumber();
                    pqlLinkNumbers.add(nodeNumberInt);
                }

                pqlNodeNumbers = new IntegerVector();
                roIter = pattern.getPatternGraph().getNodeNumbersIterator();
                PatternElementNumber patternNode;
                while (roIter.hasNext()){
                    patternNode = (PatternElementNumber) roIter.next();
                    nodeNumberInt = patternNode.getNumber();
                    pqlNodeNumbers.add(nodeNumberInt);
                }
                }
            catch(Exception e){
                throw ErrorMsgUtil.getEventException(""+e,10);
            }
            // Link numbers and node numbers are merged into one list, so a rule only needs its
            // element numbers to appear among either.
            Enumeration enumeration = pqlLinkNumbers.elements();
            while (enumeration.hasMoreElements()) {
                Integer node = (Integer) enumeration.nextElement();
                nodeNumbers.add(node);
            }
            enumeration = pqlNodeNumbers.elements();
            while (enumeration.hasMoreElements()) {
                Integer node = (Integer)enumeration.nextElement();
                nodeNumbers.add(node);
            }
            EventTopologyRuleAttr rule;
            if (changedEtrAttr==null) {
                String ruleName;
                for (int k=0; k < rulesNames.size(); k++){
                    ruleName = (String)rulesNames.get(k);
                    rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
                    ret = checkValidity(rule, nodeNumbers,pattern);
                    if ((ret instanceof TopologyRuleErrCode && ((TopologyRuleErrCode)ret).getErrCode()!=0)||
                        ((ret instanceof Boolean) && (((Boolean)ret).booleanValue()==false)))
                            return ret;
                }
            }
            else{
                ret = checkValidity(changedEtrAttr, nodeNumbers,pattern);
                if ((ret instanceof TopologyRuleErrCode && ((TopologyRuleErrCode)ret).getErrCode()!=0)||
                    ((ret instanceof Boolean) && (((Boolean)ret).booleanValue()==false)))
                        return ret;
            }

        }
        return Boolean.valueOf(pqlKeptMeaning);
    }


    /**
     * Removes all rules of the pql when any of them no longer fits the updated definition.
     */
    private void pqlDefUpdate (String pqlName)  throws DortanorEventException {
        Object obj = handlePqlUpdate(pqlName,null);
        if ((obj instanceof Boolean) && (((Boolean)obj).booleanValue()==false))
            removeRulesByPqlName(pqlName);
        if (obj instanceof TopologyRuleErrCode && ((TopologyRuleErrCode)obj).getErrCode()!=0)
            removeRulesByPqlName(pqlName);
    }

    /**
     * Handles new triggers of a rule: finds their relatives at the affected node numbers in one
     * query, then applies each trigger condition. Ranged conditions are applied once for the whole
     * group of triggers, immediate ones once per trigger, using the first vectorSize entries of
     * triggersData.
     */
    private void pqlObjectCreated(ObjectStateHolderVector triggersData, int vectorSize, IntegerVector affectedNodesVector
            , Integer triggerNodeNumber, Vector triggerConditions, String pqlName, Hashtable affectedHash
            , String ruleName, ObjectStateHolderVector rawEventSHV, HashMap preventDoubles, HashSet triggersKeysSet, StringVector resultFormat, CorrelationStatistics corrStat) throws DortanorEventException {

            ObjectStateHolder triggerSH = null;

        boolean triggerCoditionStatus = false;
        HashSet idsSet = new HashSet();
        idsSet = getIds(triggersData);
        Hashtable allIdsByNodeNumber = new Hashtable();
        Hashtable relatives;

        if (cat.isDebugEnabled())
            cat.debug("getPQL 4");
        try {
            relatives = getPQL(pqlName, idsSet, triggerNodeNumber, affectedNodesVector,false,corrStat);
        } catch (Exception e) {
            cat.error("failed to get relatives.", e);
            throw  ErrorMsgUtil.getEventException("" + e, 10);
        }
        allIdsByNodeNumber = buildAffectedTableOfRelatives(relatives,affectedNodesVector);

        // ranged conditions are handled for the whole group, immediate ones per trigger
        for (int i=0; i<triggerConditions.size(); i++){
            TopologyCondition triggerCondition = (TopologyCondition)triggerConditions.get(i);
            if (triggerCondition.getRangeType()!=0){
                createOrUpdateForGroup(affectedNodesVector,triggerNodeNumber, triggerCondition, pqlName, affectedHash, ruleName, rawEventSHV, triggerCoditionStatus, allIdsByNodeNumber,triggersKeysSet,1,resultFormat,corrStat);
            }
            else {
                for (int j=0; j<vectorSize; j++) {
                    triggerSH = (ObjectStateHolder)triggersData.get(j);
                    createOrUpdate(affectedNodesVector,triggerNodeNumber,triggerCondition,affectedHash,ruleName,rawEventSHV,preventDoubles,triggerSH,relatives,resultFormat);
                }
            }

        }

    }

}
