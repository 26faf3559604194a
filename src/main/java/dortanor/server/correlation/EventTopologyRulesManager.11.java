package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.IntegerWrapper;
import dortanor.common.system.types.pql.PQLAttributeCondition;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.utils.errors.ErrorMsgUtil;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Manages toponlogy based rules creation,deletion and modification.
 *
 */
public final class EventTopologyRulesManager extends EventRulesManager
    implements PackageDeployer{

    private static Hashtable topoRuleHashTable;
    private static Hashtable correlationData;
    private static Hashtable mapResults;

    static {
        topoRuleHashTable = null;
        correlationData = null;
        mapResults = null;
    }

    /**
     * Walks every container id and every node number under it, and attaches each non-empty result
     * vector to the map tree. Returns the last map node counter produced, so the caller can keep
     * numbering from there.
     */
    private IntegerWrapper buildRootCasueData(
        Hashtable pqlInstances,
        String ruleName,
        Integer affectedNodeNumber,
        String className,
        boolean lastTriggers,
        DefaultMutableTreeNode treeNode,
        boolean root,
        IntegerWrapper mapNode) throws Exception {

        //compose map data for parent cmdb nodes
        Enumeration ids =  pqlInstances.keys();
        while(ids.hasMoreElements()){
            EventContainerId id = (EventContainerId)ids.nextElement();
            // The className parameter is overwritten for each id, so the value passed in by the
            // caller is never used.
            className = getClassName(id);
            Hashtable resultTable = (Hashtable)pqlInstances.get(id);
            Enumeration idEnum = resultTable.keys();
            while(idEnum.hasMoreElements()){
                Integer nodeNumber = (Integer)idEnum.nextElement();
                ObjectStateHolderVector objectSHVector = (ObjectStateHolderVector)resultTable.get(nodeNumber);
                // Null or empty vectors are skipped, so node numbers without results add nothing
                // to the tree.
                if(objectSHVector != null && !objectSHVector.isEmpty()) {
                    mapNode = addNodeToTree(
                ruleName,affectedNodeNumber,objectSHVector,className,lastTriggers,id,
                nodeNumber,treeNode,root,mapNode);
                }
            }
        }
        return mapNode;
    }

    /**
     * Collects the integer ids of all potential affected objects across every PQL instance. Ids
     * already in existingIds are left out, so the result holds only ids not yet seen.
     */
    private HashSet buildPotentialAffectedsSet(Hashtable pqlInstances,HashSet existingIds) {

        HashSet idsSet = new HashSet();
        Iterator pqlInstancesIter = pqlInstances.values().iterator();
        while(pqlInstancesIter.hasNext()){
            Hashtable pqlInstance = (Hashtable)pqlInstancesIter.next();
            Iterator potentialAffectedsTables = pqlInstance.values().iterator();
            while(potentialAffectedsTables.hasNext()){
                ObjectStateHolderVector affectedsVector = (ObjectStateHolderVector)potentialAffectedsTables.next();
                // Copying the id values into a HashSet drops duplicates within one vector, and
                // idsSet drops duplicates across vectors.
                HashSet potentialAffecteds = new HashSet(affectedsVector.getIdVector().values());
                Iterator potentialAffectedsIter = potentialAffecteds.iterator();
                while(potentialAffectedsIter.hasNext()) {
                    Integer id = (Integer)potentialAffectedsIter.next();
                    if (!existingIds.contains(id)) {
                        idsSet.add(id);
                    }
                }
            }
        }
        return idsSet;
    }

    /**
     * Adds a trigger object to the map tree under treeNode, unless this is the root call. A leaf
     * with the same id is reused in place instead. Then, unless these are the last triggers, it
     * goes on through the other addNodeToTree overload.
     */
    private IntegerWrapper addNodeToTree(
        String ruleName,
        Integer affectedNodeNumber,
        ObjectStateHolderVector triggerIds,
        String className,
        boolean lastTriggers,
        EventContainerId id,
        Integer triggerNodeNumber,
        DefaultMutableTreeNode treeNode,
        boolean
        root,IntegerWrapper mapNode)
        throws Exception {
        DefaultMutableTreeNode newTreeNode = null;
        boolean newLeaf = false;
        DefaultMutableTreeNode childNode = null;
        if (!root) {
            ObjectStateHolder objSH;
            // Only known link ids become link holders. Unknown ids, even link-typed ones, are
            // built as object holders.
            if (id.isLink() && !id.isUnknown()) {
                CmdbLinkID cmdbLinkId = EventContainerId.getLinkId(id);
                objSH = new ObjectStateHolder(className, 6, cmdbLinkId);
            } else {
                CmdbObjectID cmdbObjectId = EventContainerId.getObjectId(id);
                objSH = new ObjectStateHolder(className, 6, cmdbObjectId);
            }

            objSH.setAttribute(new AttributeStateHolder("recursivemap_isobject", Boolean.TRUE));
            int mapNodeNumber = ((IntegerWrapper)mapNode).getValue();
            // Map node numbers count downwards from the caller's value. A value of -3 passed in
            // gives this node -4.
            mapNodeNumber--;
            // A fresh wrapper is created so the wrapper passed in by the caller keeps its old
            // value.
            mapNode = new IntegerWrapper();
            mapNode.setValue(mapNodeNumber);
            objSH.setAttribute(new AttributeStateHolder("map_node", new Integer(mapNode.getValue())));
            objSH.setAttribute(new AttributeStateHolder("data_istrigger", Boolean.TRUE));

            if (!lastTriggers) {
                // Nodes that are not the last trigger level are also marked affected, because
                // further triggers hang below them.
                objSH.setAttribute(new AttributeStateHolder("data_isaffected", Boolean.TRUE));
            }

            try {
                // replace a matching leaf in place instead of adding a new node
                Enumeration allNodes = (Enumeration)treeNode.depthFirstEnumeration();
                while (allNodes.hasMoreElements()) {
                    childNode = (DefaultMutableTreeNode)allNodes.nextElement();
                    if (childNode == null || !childNode.isLeaf())
                        continue;
                    ObjectStateHolder leafNodeSH = (ObjectStateHolder)childNode.getUserObject();
                    if (EventContainerId.Factory.restoreId(leafNodeSH).equals(id)) {
                        childNode.setUserObject(objSH);
                        newLeaf = true;
                        break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!newLeaf) {
                newTreeNode = new DefaultMutableTreeNode(objSH);
                // Inserting at index 0 puts the newest node first among treeNode's children.
                treeNode.insert(newTreeNode, 0);
            }

            if(cat.isDebugEnabled())cat.debug("EventTopologyRulesManager.buildMapDataForRootCause object : " +objSH.toXmlString());
        }

        if (!lastTriggers) {
            // The next level grows from the reused leaf, from the newly inserted node, or from
            // treeNode itself when this is the root call.
            if (!root && newLeaf) {
                mapNode = addNodeToTree(
                triggerIds,ruleName, className, id, affectedNodeNumber,
                triggerNodeNumber, childNode,mapNode);
            } else if (!root) {
                mapNode = addNodeToTree(
                 triggerIds,ruleName, className, id, affectedNodeNumber,
                 triggerNodeNumber, newTreeNode,mapNode);
            } else {
                mapNode = addNodeToTree(
                 triggerIds,ruleName, className, id, affectedNodeNumber,
                 triggerNodeNumber, treeNode,mapNode);
            }
        }


        return mapNode;
    }

    /**
     * Marks the result objects of each trigger node number with data_istrigger and those of each
     * affected node number with data_isaffected. Any failure is rethrown as an event exception
     * with code 60007.
     */
    private static Hashtable getPqlLimitedResults(
        Vector resultsVec,
        Hashtable triggers,
        Hashtable affecteds,
        EventTopologyRuleAttr eventTopologyRuleAttr,
        String category) throws DortanorEventException {
        if(cat.isDebugEnabled())cat.debug("getPqlLimitedResults got " +resultsVec+", category : "+category);
        Hashtable pqlResults = null;
        boolean allGetSign = false;
        StringVector objectResultFormat = new StringVector();
        StringVector linkResultFormat = new StringVector();

        String pqlName = (String) resultsVec.elementAt(0);
        Hashtable nodes = (Hashtable) resultsVec.elementAt(1);

        try {
             // The requested attributes depend on category: the correlation state, operational
             // state and is-new attribute names for that category. Objects and links ask for the
             // same three.
             objectResultFormat.add(CategoryTools.getCorrStateAttrNameByCategory(category));
             objectResultFormat.add(CategoryTools.getOperStateAttrNameByCategory(category));
             objectResultFormat.add(CategoryTools.getIsNewAttrNameByCategory(category));


             linkResultFormat.add(CategoryTools.getCorrStateAttrNameByCategory(category));
             linkResultFormat.add(CategoryTools.getOperStateAttrNameByCategory(category));
             linkResultFormat.add(CategoryTools.getIsNewAttrNameByCategory(category));

            Hashtable resultFormat =  null;

            pqlResults = null;

            Enumeration triggersEnum = triggers.keys();
            while(triggersEnum.hasMoreElements()) {
                Integer nodeNumber = (Integer)triggersEnum.nextElement();
                ObjectStateHolderVector resultsByNode = (ObjectStateHolderVector)pqlResults.get(nodeNumber);

                try {
                    TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(nodeNumber);
                    Vector conditions = trigger.getConditions();
                    for(int j=0;j<conditions.size();j++) {
                        TopologyCondition triggerCondition = (TopologyCondition) conditions.get(j);
                        for(int i=0;i<resultsByNode.size();i++) {
                            ObjectStateHolder objectSH = (ObjectStateHolder)resultsByNode.get(i);
                            // An object is flagged as a trigger only when it fits at least one of
                            // the trigger's conditions.
                            if(TopologyBase.fitsCondition(triggerCondition,objectSH)) {
                                objectSH.setAttribute(new AttributeStateHolder("data_istrigger",Boolean.TRUE));
                            }
                        }
                    }

                } catch (NullPointerException ex) {
                    allGetSign = true;
                }

                if(allGetSign) {
                    for(int i=0;i<resultsByNode.size();i++) {
                        ObjectStateHolder objectSH = (ObjectStateHolder)resultsByNode.get(i);
                        objectSH.setAttribute(new AttributeStateHolder("data_istrigger",Boolean.TRUE));
                    }
                }
            }

            Enumeration affectedsEnum = affecteds.keys();
            while(affectedsEnum.hasMoreElements()) {
                Integer nodeNumber = (Integer)affectedsEnum.nextElement();
                ObjectStateHolderVector resultsByNode = (ObjectStateHolderVector)pqlResults.get(nodeNumber);
                for(int i=0;i<resultsByNode.size();i++) {
                    ObjectStateHolder objectSH = (ObjectStateHolder)resultsByNode.get(i);
                    objectSH.setAttribute(new AttributeStateHolder("data_isaffected",Boolean.TRUE));
                }
            }
           return pqlResults;

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ErrorMsgUtil.getEventException(
                    "getPqlLimitedResults()failed to get pqlLimited results. " + ex, 60007);
        }
    }


    public CmdbLinkID getCmdbLinkId() {
        return CmdbLinkID.Factory.createLinkID();
    }

    public CmdbObjectID getCmdbObjectId() {
        return CmdbObjectID.Factory.createObjectID();
    }

    /**
     * Drops the stored map results for one map id. Later getRootCauseForMap calls with that id
     * then fail with code 30000.
     */
    public static void removeMapData(Integer uniqueId) {
        mapResults.remove(uniqueId);
    }

    /**
     * Finds the link with id linkId among the results stored for linkNodeNumber in map uniqueId.
     * For a rule link it returns the limited PQL results for its two ends, plus the "pqlName" and
     * "category" entries.
     */
    public Hashtable getRootCauseForMap(Integer linkNodeNumber,Integer linkId,Integer uniqueId)
        throws DortanorEventException {
        ObjectStateHolder linkSH = null;
        String pqlName = null;
        Integer originAffectedNodeNumber = null;
        Integer originTriggerNodeNumber = null;

        HashSet triggerIds = new HashSet();
        HashSet affectedIds = new HashSet();
        Hashtable results = new Hashtable();
        Hashtable pqlLimitedResults = new Hashtable();
        Hashtable triggers = new Hashtable();
        Hashtable affecteds = new Hashtable();
        Vector resultsVec = new Vector();

        Hashtable mapNodes = (Hashtable)mapResults.get(uniqueId);

        // A missing entry means the map was closed and its results were removed.
        if (mapNodes == null) {
            throw ErrorMsgUtil.getEventException(
                "The map results no longer exist. (map closed. Deleted map id.) ", 30000);
        }

        String category = (String) mapNodes.get("category");
        
        if(cat.isDebugEnabled())cat.debug("getRootCauseForMap got : " + linkNodeNumber +", "+linkId+", "+uniqueId+", "+category);
        ObjectStateHolderVector mapResultsSHV = (ObjectStateHolderVector) mapNodes.get(linkNodeNumber);
        if (mapResultsSHV == null) {
            if (cat.isDebugEnabled()) {
                cat.debug("the pql node " + linkNodeNumber + " does not exist in mapnodes : " +mapNodes);
            }
            // An unknown node number returns an empty table, not an error.
            return pqlLimitedResults;
        }

        // The loop leaves linkSH null when no holder in the vector has a matching id.
        for (int i = 0;i < mapResultsSHV.size();i++) {
            linkSH = (ObjectStateHolder) mapResultsSHV.get(i);
            if (EventContainerId.Factory.restoreId(linkSH).equals(linkId)) {
                break;
            } else {
                linkSH = null;
            }
        }

        // Only links of class "rulename" carry a rule. Any other link also returns the empty
        // table.
        if (linkSH!=null && linkSH.getObjectClass().equals("rulename")) {
            String ruleName = (String) linkSH.getAttribute("data_name").getValue();
            EventTopologyRuleAttr rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
            pqlName = rule.getPqlName();

            // End1 of a rule link is the affected object and end2 the trigger. Each end records
            // the PQL node it came from in map_originnode.
            ObjectStateHolder end1SH = (ObjectStateHolder) linkSH.getAttribute("link_end1").getValue();
            EventContainerId affectedId = EventContainerId.Factory.restoreId(end1SH);
            originAffectedNodeNumber = (Integer) end1SH.getAttribute("map_originnode").getValue();
            affectedIds.add(affectedId);

            ObjectStateHolder end2SH = (ObjectStateHolder) linkSH.getAttribute("link_end2").getValue();
            EventContainerId triggerId = EventContainerId.Factory.restoreId(end2SH);
            originTriggerNodeNumber = (Integer) end2SH.getAttribute("map_originnode").getValue();

            triggerId = EventContainerId.Factory.restoreId(end2SH);
            triggerIds.add(triggerId);

            // The same sets go both into results, as the node list for the query, and into
            // affecteds or triggers, which select how each node is flagged.
            results.put(originAffectedNodeNumber, affectedIds);
            affecteds.put(originAffectedNodeNumber, affectedIds);
            results.put(originTriggerNodeNumber, triggerIds);
            triggers.put(originTriggerNodeNumber, triggerIds);

            resultsVec.add(pqlName);
            resultsVec.add(results);

            pqlLimitedResults = getPqlLimitedResults(resultsVec, triggers,affecteds,null,category);
            pqlLimitedResults.put("pqlName", pqlName);
            pqlLimitedResults.put("category", category);

        }

        return pqlLimitedResults;
        }

    /**
     * Checks every topology rule against attribute names that have been deleted. A rule is listed
     * for removal in three cases: a trigger cannot be rebuilt, a condition's category belongs to a
     * deleted attribute, or no condition survives. Only the removal list is returned.
     */
    public StringVector ruleNamesContainingDeletedAttr(StringVector deletedAttrNames){
        Enumeration namesEnum = topoRuleHashTable.keys();
        Vector triggers = null;
        Vector newTriggers = new Vector();
        StringVector rulesToRemove = new StringVector();
        Vector rulesToUpdate = new Vector();
        while(namesEnum.hasMoreElements()){
            String ruleName = (String)namesEnum.nextElement();
            EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
            ObjectStateHolderVector triggersVector = rule.getTriggerNodes();
            // newTriggers is reused for each rule, so it has to be cleared before the rule's
            // surviving conditions are gathered.
            newTriggers.clear();

            for (int i=0;i<triggersVector.size();i++){
                TopoTriggerNodeBase trigger = null;
                try{
                    trigger = new TopoTriggerNodeBase((ObjectStateHolder)triggersVector.get(i));
                    triggers = trigger.getConditions();
                } catch (Exception ex){
                    if(!rulesToRemove.contains(ruleName)){
                        rulesToRemove.add(ruleName);
                    }
                    continue;
                }
                for (int j=0;j<triggers.size();j++){
                    boolean deleteCondition = false;
                    TopologyCondition condition = (TopologyCondition)triggers.get(j);
                    String categoryName = condition.getCategory();
                    for (int attrIndex=0;attrIndex<deletedAttrNames.size();attrIndex++){
                        String deletedAttrName = deletedAttrNames.get(attrIndex);
                        String deleteCategoryName = CategoryTools.getCategoryByAttr(deletedAttrName);
                        // One deleted attribute in a condition's category is enough to remove the
                        // whole rule, not just that condition.
                        if(categoryName.equals(deleteCategoryName)){
                            deleteCondition = true;
                            if(!rulesToRemove.contains(ruleName)){
                                rulesToRemove.add(ruleName);
                            }
                            break;
                        }
                    }
                    if(!deleteCondition){
                        Hashtable condsTable = condition.getCoditions();
                        Enumeration enumeration = condsTable.keys();
                        while(enumeration.hasMoreElements()){
                            Integer group = (Integer)enumeration.nextElement();
                            Vector condVector = (Vector)condsTable.get(group);
                            for(int k=0;k<condVector.size();k++){
                                PQLAttributeCondition attrCond = (PQLAttributeCondition)condVector.get(k);
                                AttributeStateHolder attr = attrCond.getAttribute();
                                String attrName = attr.getName();
                                for (int m=0;m<deletedAttrNames.size();m++){
                                    String deletedAttrName = (String)deletedAttrNames.get(m);
                                    // Matching on an attribute name drops only this condition. The
                                    // rule survives if any other condition remains.
                                    if(attrName.equals(deletedAttrName)){
                                        deleteCondition = true;
                                        break;
                                    }
                                 }
                                 if(deleteCondition)break;
                            }
                            if(deleteCondition) break;
                        }
                        if(!deleteCondition){
                            newTriggers.add(condition);
                        }
                    }
                }
            }
            if(newTriggers.isEmpty()){
                 if(!rulesToRemove.contains(ruleName)){
                    rulesToRemove.add(ruleName);
                 }
             } else{
                if(!rulesToUpdate.contains(rule)){
                    rulesToUpdate.add(rule);
                }
             }
        }
        return rulesToRemove;
    }

    /**
     * Returns true when an active event exists whose event id matches this rule and trigger and
     * which also matches the affected condition. The event session is released before the result
     * is checked.
     */
    private static boolean existActiveEventForTrigger(String ruleName,EventContainerId triggerId,EventContainerId affectedId)
        throws DortanorEventException{
        try{
            ConditionVector conditionVector = new ConditionVector();
            conditionVector = addRuleNameConditionFromActiveEvent(conditionVector, ruleName,triggerId);
            conditionVector = addAffectedConditionFromActiveEvent(conditionVector,affectedId);

            EventManagerSession eventManagerSession = createEventSession(true);
            List activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
            eventManagerSession.remove();
            if(!activeEventVector.isEmpty()){
                  return true;
             }
             return false;
        } catch(Exception ex){
            ex.printStackTrace();
            if(cat.isDebugEnabled()) cat.debug("Failed to perform existActiveEvent",ex);
            throw ErrorMsgUtil.getEventException(
                 "Failed to perform existActiveEvent " + ex, 40062);
        }
    }

    /**
     * Builds one event id condition per trigger and asks for the active events matching them. It
     * returns null when triggerIds is null or the query fails, and the failure is only printed.
     */
    private static List getActiveEventForTriggers(String ruleName,HashSet triggerIds){
        List activeEventVector = null;
        try{
          if(triggerIds != null){
              Iterator triggersIter = triggerIds.iterator();
              ConditionVector conditionVector = new ConditionVector();
              while(triggersIter.hasNext()){
                  EventContainerId triggerId = (EventContainerId)triggersIter.next();
                  conditionVector = addRuleNameConditionFromActiveEvent(conditionVector, ruleName,triggerId);
              } 
              EventManagerSession eventManagerSession = createEventSession(true);
              activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
              eventManagerSession.remove();
           }
        } catch(Exception ex){
            ex.printStackTrace();
         }
         return activeEventVector;
     }

    private static ConditionVector addRuleNameConditionFromActiveEvent(
                                    ConditionVector conditionVector,String ruleName,EventContainerId triggerId)
                                    throws DortanorEventException {
         try{
             Condition condition = new Condition("activeevent.eventbase_eventid", 1,"String");
             // Event ids have the form "correlation_correlation.<rule name>.<trigger id text>".
             // For rule R1 this gives "correlation_correlation.R1." followed by the trigger id.
             condition.setValue("correlation_correlation." + ruleName + "." +triggerId );
             conditionVector.add(condition);
             return conditionVector;
        } catch(Exception ex){
            if(cat.isDebugEnabled()) cat.debug("Failed to create trigger condition",ex);
            throw ErrorMsgUtil.getEventException(
                 "Failed to create trigger condition " + ex, 60015);
        }
    }


    /**
     * Removes every correlation data entry that belongs to the named rule.
     */
    private void removeCorrDataOfDeletedRule(String ruleName){
        Enumeration corrDataKeys = correlationData.keys();
        StringVector keyForRemove = new StringVector();
        while(corrDataKeys.hasMoreElements()){
            String key = (String)corrDataKeys.nextElement();
            CorrelationData corrData = (CorrelationData)correlationData.get(key);
            if(corrData.getRuleName().equals(ruleName)){
                keyForRemove.add(key);
            }
        }
        // Keys are collected first and removed afterwards, so the table is not changed while its
        // keys are being enumerated.
        for (int i=0;i<keyForRemove.size();i++){
            String key = keyForRemove.get(i);
            correlationData.remove(key);
        }
    }
}
