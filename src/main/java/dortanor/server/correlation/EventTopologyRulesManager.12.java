package dortanor.server.correlation;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.ImpactData;
import dortanor.common.system.types.correlation.TopoCategoryStatus;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.IntegerWrapper;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ImpactDataVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.validators.topologyrule.TopologyRuleErrCode;
import dortanor.common.utils.validators.topologyrule.TopologyRuleValidator;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.mapserver.beans.webmap.WebMapSession;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public final class EventTopologyRulesManager
    extends EventRulesManager
    implements PackageDeployer
{
  private static Hashtable topoRuleHashTable=null;
  /**
   * Stands in for a category state that is absent or null when the impact input is read;
   * setBaseImpactInput stores it as -1.
   */
  private static final Integer WORST_CASE=new Integer(-1);
  



  // Adds a topology rule link node (affected node -> trigger node) under the given tree node for each trigger
  private IntegerWrapper addNodeToTree(ObjectStateHolderVector triggerIds,String ruleName, String className, EventContainerId id, Integer affectedNodeNumber, Integer triggerNodeNumber, DefaultMutableTreeNode treeNode, IntegerWrapper mapNode)throws Exception{
    ObjectStateHolder linkEnd1,triggerSH;
    ObjectStateHolder objSH;
    DefaultMutableTreeNode newTreeNode;
    DefaultMutableTreeNode newTreeNode2;

    // Map node numbers run downwards, one per link. Starting from 0 with three triggers, the links
    // get -1, -2 and -3, and the returned wrapper holds -3. With no triggers the wrapper passed in
    // is returned as is.
    int mapNodeNumber=mapNode.getValue();
    for (int i=0;i<triggerIds.size();i++){
      triggerSH=triggerIds.get(i);
      if( id.isLink() ) {
          	CmdbLinkID linkId = EventContainerId.getLinkId(id);
            // The end1 holder takes the link or object id of the container, matching what the id
            // points to.
            linkEnd1 = new ObjectStateHolder(className, 6,linkId);
            objSH = new ObjectStateHolder("rulename",6,getCmdbLinkId());
      } else {
            CmdbObjectID objectId = EventContainerId.getObjectId(id);
    	    linkEnd1 = new ObjectStateHolder(className, 6,objectId);
    	    objSH = new ObjectStateHolder("rulename",6,getCmdbObjectId());
      }
      objSH.setAttribute(new AttributeStateHolder("data_name",ruleName));

      // add affected node as link-end1
      linkEnd1.setAttribute(new AttributeStateHolder("map_originnode", affectedNodeNumber));
      objSH.setAttribute(new AttributeStateHolder("link_end1",linkEnd1));

      // add trigger node as link-end2
      ObjectStateHolder linkEnd2 = triggerSH;
      linkEnd2.setAttribute(new AttributeStateHolder("map_originnode", triggerNodeNumber));
      objSH.setAttribute(new AttributeStateHolder("link_end2", linkEnd2));

      objSH.setAttribute(new AttributeStateHolder("recursivemap_isobject",Boolean.FALSE));

      // add a map node for the current link
      mapNodeNumber--;
      mapNode = new IntegerWrapper();
      mapNode.setValue(mapNodeNumber);
      objSH.setAttribute(new AttributeStateHolder("map_node",new Integer(mapNode.getValue())));

      // and to finish add current node to the tree
      if (cat.isDebugEnabled())
      cat.debug("EventTopologyRulesManager.addLinkToRootCauseMap Link: "+objSH.toXmlString());
      // Links are inserted at index i, so they keep the order of triggerIds under treeNode, each
      // with its end2 as the single child.
      newTreeNode = new DefaultMutableTreeNode(objSH);
      newTreeNode2 = new DefaultMutableTreeNode(linkEnd2);
      // insert the link
      treeNode.insert(newTreeNode,i);
      // insert the link-end2 under the link
      newTreeNode.insert(newTreeNode2,0);
    }
    // export new map counter because we might have decremented the counter value
    return mapNode;
  }

  /**
   * Returns either a TopologyRuleErrCode, when the pattern breaks the semantic rules, or a
   * Boolean. The Boolean is false when the pattern no longer contains every affected and trigger
   * node number the rule refers to. The validator only runs once all node numbers are still
   * present.
   */
  private Object checkValidity(EventTopologyRuleAttr eventTopologyRuleAttr, IntegerVector nodeNumbers, Pattern pattern)
  {
    IntegerVector affectedNodesVector = eventTopologyRuleAttr.getAffectedNodeNumbers();
    boolean pqlKeptMeaning = true;
    for (int i=0; i<affectedNodesVector.size(); i++) {
      Integer affectedNode = (Integer) affectedNodesVector.get(i);
      if (!(nodeNumbers.contains(affectedNode))) {
        pqlKeptMeaning = false;
        break;
      }
    }

    if (pqlKeptMeaning) {
      //check trigger nodes (and their relevant "affected nodes")
      Iterator triggerNodesIter = getTriggerNodes(eventTopologyRuleAttr).iterator();
      while (triggerNodesIter.hasNext()) {
        //check trigger node
        Integer triggerNode = (Integer) triggerNodesIter.next();
        if (!(nodeNumbers.contains(triggerNode) )) {
          pqlKeptMeaning = false;
          break;
        }

        // For each trigger, the affected nodes listed on that trigger must also remain in the
        // pattern, not just the rule-level ones.
        if (pqlKeptMeaning) {
          TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNode);
          affectedNodesVector = trigger.getAffectedNodeNumbers();
          for(int j=0; j<affectedNodesVector.size(); j++) {
            Integer affectedNode = (Integer) affectedNodesVector.get(j);
            if( !(nodeNumbers.contains(affectedNode)) ) {
              pqlKeptMeaning = false;
              break;
            }
          } //affected nodes of trigger
        }
        if( !pqlKeptMeaning ) break;
      } //trigger nodes
    } //the pql change didn't effect the nodes numbers

    if (pqlKeptMeaning) {
      //check validity of pql pattern according to the semantics rules that must hold
      TopologyRuleErrCode errCode = TopologyRuleValidator.validateTopologyRule(eventTopologyRuleAttr, pattern.toModifiablePattern());
      if (errCode.getErrCode() != 0) {
        return errCode;
      }
    }

    return Boolean.valueOf(pqlKeptMeaning);
  }

  /**
   * Every container left in lastTriggers gets its class name looked up, by link class or object
   * class, before it is added under treeNode. The map node counter is threaded through each call
   * so the numbering stays unique.
   */
  private IntegerWrapper handleLastTriggers(HashSet lastTriggers, DefaultMutableTreeNode treeNode, IntegerWrapper mapNode)throws Exception{
      String className;
      Iterator triggersIter;
      EventContainerId triggerId;

      triggersIter = lastTriggers.iterator();
      while (triggersIter.hasNext()){
        triggerId = (EventContainerId)triggersIter.next();
        if( triggerId.isLink() ) {
            CmdbLinkID linkId = EventContainerId.getLinkId(triggerId);
            className = (worldSelectorDAO.getLinkClass(linkId)).getName();
        } else {
            CmdbObjectID objectId = EventContainerId.getObjectId(triggerId);
      	    className = (worldSelectorDAO.getObjectClass(objectId)).getName();
        }
        mapNode = addNodeToTree(null,null,null,className,true,triggerId,null,treeNode,false,mapNode);
      }
      return mapNode;
  }


  /**
   * Does nothing unless debug logging is on.
   */
  private void printMapTable(Hashtable mapNodes){
	Integer nodeNumber;
	Enumeration enumeration=mapNodes.keys();
	
	if (cat.isDebugEnabled()) {
		cat.debug(" //////////////////////////////") ;
		while (enumeration.hasMoreElements()){
		  nodeNumber=(Integer) enumeration.nextElement();
		  ObjectStateHolderVector objSHV = (ObjectStateHolderVector)mapNodes.get(nodeNumber); 
		  cat.debug("<!-- nodeNumber : "+nodeNumber+": -->"+objSHV.toXmlString());

		}
		cat.debug(" //////////////////////////////") ;
	}
  }

  
  
  /**
   * The full results of all non-rule holders are fetched in one session call. They are then copied
   * back onto the holders, without map_ruletonode. The enumeration in the second pass runs over a
   * copy of the table because mapNodes is written to while it is walked. The copy is shallow, so
   * the vectors and holders are the same objects in both tables.
   */
  private void setFullResultFormat(Hashtable mapNodes){
    Enumeration enumeration=mapNodes.keys();
    Integer mapNodeNumber;
    ObjectStateHolderVector objSHV;
    ObjectStateHolder objSH;
    EventContainerId id;
    ObjectStateHolderVector objSHVForRF = new ObjectStateHolderVector();
    ObjectStateHolder fullResults;
    ObjectStateHolder cleanFullResults;
    Hashtable resultFormat = null;
    EventManagerSession eventManagerSession;
	Hashtable mapNodesForEnum = new Hashtable(mapNodes);
    
    // Collect all non-rule ObjectStateHolders into one ObjectStateHolderVector
    while (enumeration.hasMoreElements()){
      mapNodeNumber=(Integer)enumeration.nextElement();
      objSHV=(ObjectStateHolderVector)mapNodes.get(mapNodeNumber);
      for (int i=0;i<objSHV.size();i++){
        objSH = objSHV.get(i);
        if (!objSH.getObjectClass().equals("rulename")) {
            objSHVForRF.add(objSH);
        }
      }
    }

    try{
      // Get the full results for a vector of ObjectStateHolder
      eventManagerSession=createEventSession(true);
      resultFormat=  (Hashtable)eventManagerSession.getObjectVectorState(objSHVForRF);
      eventManagerSession.remove();
    }catch (Exception ex){
      ex.printStackTrace();
    }
    enumeration=mapNodesForEnum.keys();
    // Set the full results; remove the map_ruletonode attribute 
    while (enumeration.hasMoreElements()){
      mapNodeNumber=(Integer)enumeration.nextElement();
      objSHV=(ObjectStateHolderVector)mapNodesForEnum.get(mapNodeNumber);
      for (int i=0;i<objSHV.size();i++){
        objSH=objSHV.get(i);
        if (!objSH.getObjectClass().equals("rulename")) {
            id=EventContainerId.Factory.restoreId(objSH);
            fullResults = (ObjectStateHolder)resultFormat.get(id);
            try{
              cleanFullResults=(ObjectStateHolder)fullResults.clone();
              cleanFullResults.removeAttribute("map_ruletonode");
              objSH.setAttributeAll(cleanFullResults.getAttributeAll());
              objSHV.set(i,objSH);
              mapNodes.put(mapNodeNumber, objSHV);
            }catch (Exception ex){
              ex.printStackTrace();
            }
        } else { 
            // The ends of a rule link are stripped of any nested link_end1 or link_end2 they
            // carry, so each end holds only its own attributes when the link is rebuilt.
            ObjectStateHolder linkEnd1 = (ObjectStateHolder)((AttributeStateHolder)objSH.getAttribute("link_end1")).getValue();
            if (linkEnd1.getAttribute("link_end1") != null) linkEnd1.removeAttribute("link_end1");
            if (linkEnd1.getAttribute("link_end2") != null) linkEnd1.removeAttribute("link_end2");
            ObjectStateHolder linkEnd2 = (ObjectStateHolder)((AttributeStateHolder)objSH.getAttribute("link_end2")).getValue();
            if (linkEnd2.getAttribute("link_end1") != null) linkEnd2.removeAttribute("link_end1");
            if (linkEnd2.getAttribute("link_end2") != null) linkEnd2.removeAttribute("link_end2");
            try{
            objSH.setAttribute(new AttributeStateHolder("link_end1",linkEnd1));
            objSH.setAttribute(new AttributeStateHolder("link_end2",linkEnd2));
            }catch (Exception ex){}
            objSHV.set(i,objSH);
            mapNodes.put(mapNodeNumber, objSHV);
        }
      }
    }
  }

 
  
  /**
   * Keeps, for each source and destination node, only the destination holders where two things
   * hold. The trigger state must name this destination node as its trigger node. The trigger must
   * have a condition in the given category that had a former impact. The outer table is copied,
   * but the inner tables are the same objects as in pqlInstances, so they are replaced in place.
   */
  private Hashtable getActiveTriggersOnly(Hashtable pqlInstances, String ruleName, String category){
    Hashtable tempInstances = new Hashtable(pqlInstances);
    Enumeration sourceIds = tempInstances.keys();
    Hashtable nodeToDest;
    Hashtable triggerAndState;
    Enumeration destNodeEnum;
    EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
    ObjectStateHolderVector newObjSHV, destObjSHV;
    Vector conditions;


    Integer sourceId;
    Integer destNodeNumber;
    ObjectStateHolder destObjSH;
    EventContainerId destId;
    TopoTriggerState triggerState;
    Integer triggerNodeNumber;
    triggerAndState = rule.getTriggersAndState();

    while (sourceIds.hasMoreElements()){
      sourceId = (Integer)sourceIds.nextElement();
      nodeToDest = (Hashtable)tempInstances.get(sourceId);
      destNodeEnum = nodeToDest.keys();
      while (destNodeEnum.hasMoreElements()){
        newObjSHV = new ObjectStateHolderVector();
        destNodeNumber = (Integer)destNodeEnum.nextElement();
        destObjSHV = (ObjectStateHolderVector)nodeToDest.get(destNodeNumber);
        for (int i=0;i<destObjSHV.size();i++){
          destObjSH = destObjSHV.get(i);
          destId = EventContainerId.Factory.restoreId(destObjSH);
          triggerState = (TopoTriggerState)triggerAndState.get(destId);
          triggerNodeNumber = triggerState.getTriggerNodeNumber();
          if(triggerNodeNumber.intValue() == destNodeNumber.intValue()){
            String currentCategory;
            TopoCategoryStatus formerImpactByCategory;
            boolean formerImpact;

            conditions = rule.getTriggerByNodeNumber(triggerNodeNumber).getConditions();
            for (int j=0;j<conditions.size();j++){
              currentCategory = ((TopologyCondition)conditions.get(j)).getCategory();

              if(currentCategory.equals(category)){
                formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
                formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
                if (formerImpact){
                  newObjSHV.add(destObjSH);
                }
              }
            }
          }
        }
        // A destination with no matching holders is kept with an empty vector, not removed.
        nodeToDest.put(destNodeNumber,newObjSHV);
      }
      tempInstances.put(sourceId, nodeToDest);
    }
    return tempInstances;
  }

  /**
   * Adds the container of each active event of the triggers, skipping ones already present. The
   * vector is created only when an event exists. A null input therefore stays null when there are
   * no events or the lookup fails.
   */
  private CmdbIdsVector addAllAffectedsOfTriggers(CmdbIdsVector affectedIdVector,HashSet triggerIds, String ruleName){
    	  List activeEventVector;
          EventContainerId affectedId;
          ActiveEvent activeEvent;

 	      try {
            activeEventVector = getActiveEventsOfTriggers(triggerIds,ruleName);
            if( activeEventVector==null ) {
                return affectedIdVector;
            }

            for(int i=0; i< activeEventVector.size(); i++) {
                activeEvent = (ActiveEvent)activeEventVector.get(i);
          	    affectedId = activeEvent.getContainerId();
          	    if( affectedIdVector==null ) {
          	      affectedIdVector = new CmdbIdsVector();
          	    }

          	    if (!affectedIdVector.contains(affectedId)) {
            	  affectedIdVector.add(affectedId);
          	    }
            }
      	  } catch (Exception ex) {
           ex.printStackTrace();
      	  }
      return affectedIdVector;
  }

  /**
   * On any exception the empty vector is returned, so the caller sees no events rather than an
   * error.
   */
  private List getActiveEventsOfTriggers(HashSet triggerIDs,String ruleName){
	  List activeEventVector=new Vector();
 	  try {
 		  activeEventVector=getActiveEventForTriggers(ruleName,triggerIDs);
      } catch (Exception ex) {
           ex.printStackTrace();
      }
      return activeEventVector;
  }
  

  /**
   * Fills categoryAndState and filter as side effects. Reassigning triggerIds and layout here is
   * not seen by the caller. The returned vector holds the object ids at index 0, and the layout at
   * index 1 only when one is given, so its size is 1 or 2.
   */
  private Vector setBaseImpactInput(CmdbIdsVector triggerIds, Hashtable categoryAndState, Hashtable filter, String layout, ObjectStateHolder objSH){
    Vector triggerIdsAndLAyout=new Vector(2);
    triggerIds=(CmdbIdsVector)objSH.getAttribute("objectids").getValue();
    triggerIdsAndLAyout.add(0,triggerIds);
    ObjectStateHolderVector categories=(ObjectStateHolderVector)objSH.getAttribute("category").getValue();
    ObjectStateHolder categoryObjSH;
    Integer state;
    String category;
    for (int i=0;i<categories.size();i++)
    {
      categoryObjSH=categories.get(i);
      category=(String)categoryObjSH.getAttribute("category").getValue();
      // A missing state attribute throws on getValue. That case and a null state both map to
      // WORST_CASE.
      try{
        state=(Integer)categoryObjSH.getAttribute("state").getValue();
        if (state==null) state=WORST_CASE;
      }catch(NullPointerException ex) {
        state=WORST_CASE;
      }
      categoryAndState.put(category, state);
    }
    AttributeStateHolder attrSH=objSH.getAttribute("filter");
    // Only one filter, name and values, is read from the holder.
    if (attrSH!=null) {
      ObjectStateHolder filterObjSH=(ObjectStateHolder)attrSH.getValue();
      String filterName=(String)filterObjSH.getAttribute("name").getValue();
      StringVector filterValues=(StringVector)filterObjSH.getAttribute("value").getValue();
      filter.put(filterName, filterValues);
    }
    attrSH=objSH.getAttribute("layout");
    if (attrSH!=null){
      layout=(String)attrSH.getValue();
      triggerIdsAndLAyout.add(1,layout);
    }
    return triggerIdsAndLAyout;
  }

  /**
   * An empty filter, or one keyed "all", skips filtering. Otherwise the class filter is applied
   * first and the view filter runs on what remains. Views are fetched at most once. The later
   * layout block reuses the table from the view filter when there is one.
   */
  private ImpactDataVector getFilteredBaseImpact(ImpactDataVector impactDataVector, Hashtable filter, String layOut){
    ImpactDataVector tempImpactDataVector=new ImpactDataVector();
    ImpactData impactData;
    Hashtable viewsTable=null;
    Hashtable cleanViewsTable=null;
    WebMapSession webMapSession;

    if (!filter.isEmpty() && !filter.containsKey("all")){
      if (filter.containsKey("class")){
        StringVector filterValues=(StringVector)filter.get("class");
        for (int i=0;i<impactDataVector.size();i++){
          impactData=impactDataVector.get(i);
          String className=impactData.getClassName();

          if (filterValues.contains(className))
          {
            if (!tempImpactDataVector.contains(impactData))
            {
             //  At this phase new Vector include only data holding the filter values

              tempImpactDataVector.add(impactData);
            }
          }
        }
        impactDataVector=tempImpactDataVector;
      }
      // Views are also fetched here when the layout needs them, even without a view filter, so
      // that setViews is done on the impact data.
      if (filter.containsKey("view") || (layOut==null  || layOut.equals("default") || layOut.equals("views"))){
        StringVector filterValues=(StringVector)filter.get("view");

        try {
          webMapSession=createWebMapSession(true);
          CmdbIdsVector idsVector = this.eventContainerIdListToCmdbIdsVector(impactDataVector.getIds());
          viewsTable= webMapSession.getViewsOfObjects(idsVector);
          webMapSession.remove();
        }catch (Exception ex){
          ex.printStackTrace();
        }
        if (viewsTable!=null){
          cleanViewsTable=new Hashtable(viewsTable);
          Enumeration enumeration=viewsTable.keys();
          while (enumeration.hasMoreElements())
          {
            boolean viewsExist=false;
            EventContainerId id=(EventContainerId)enumeration.nextElement();
            StringVector viewsOfId=(StringVector)viewsTable.get(id);
            impactData=impactDataVector.getImpactDataById(id);
            impactData.setViews(viewsOfId);
            if (filter.containsKey("view")){
              for (int i=0;i<filterValues.size();i++)
              {
                String viewOfFilter=(String)filterValues.get(i);
                if (viewsOfId.contains(viewOfFilter))
                {
                  if (!tempImpactDataVector.contains(impactData))
                  {
                    tempImpactDataVector.add(impactData);
                  }
                  viewsExist=true;
                }
                // On the last filter value, an id that matched no view is dropped from the views
                // table, so later labelling skips it.
                if (i==filterValues.size()-1 && !viewsExist){
                  cleanViewsTable.remove(id);
                }
              }
            }
          }
          viewsTable=cleanViewsTable;
          impactDataVector=tempImpactDataVector;
        }
      }

    }
    if ((layOut==null  || layOut.equals("default") || layOut.equals("views"))){
      if (viewsTable==null){
        try {
          webMapSession=createWebMapSession(true);
          CmdbIdsVector idsVector = this.eventContainerIdListToCmdbIdsVector(impactDataVector.getIds());
          viewsTable= webMapSession.getViewsOfObjects(idsVector);
          webMapSession.remove();
        }catch(Exception ex) {
          ex.printStackTrace();
        }
      }
      if (viewsTable!=null){
        Enumeration enumeration=viewsTable.keys();
        while (enumeration.hasMoreElements())
        {
          EventContainerId id=(EventContainerId)enumeration.nextElement();
          StringVector viewsOfId=(StringVector)viewsTable.get(id);
          impactData=impactDataVector.getImpactDataById(id);
          impactData.setViews(viewsOfId);
          try {
          	// Labels are only set for objects; links keep no label.
          	if( !id.isLink() ) {
          	  String label = worldSelectorDAO.getGlobalLabelFunction(EventContainerId.getObjectId(id));
            	impactData.setLabel(label);
          	}
          }catch (Exception ex){
            ex.printStackTrace();
          }
        }
      }
    }
    return impactDataVector;
  }

  /**
   * Layout "views" gives a single result with the union of all views, in first-seen order. The
   * default or a null layout gives class, id, views and label per item. "ids" gives only the id.
   * Any other layout gives empty result elements. Returns null if building the XML fails.
   */
  private String buildOutPut(ImpactDataVector impactDataVector, String layOut)
  {
    StringVector views=null;
    String outputData=null;
    ImpactData impactData=null;
    ObjectStateHolderVector impactResults=new ObjectStateHolderVector();
    ObjectStateHolder results=new ObjectStateHolder("incImpact",0);
    ObjectStateHolder result;
    StringVector currentViews;
    String currentView;
    //build the results ObjectStateHolderVector
    try {
      if (layOut!=null && (layOut==null ||layOut.equals("views"))){
        result=new ObjectStateHolder("result",0);
        views=new StringVector();
        for (int i=0;i<impactDataVector.size();i++)
        {
          impactData=impactDataVector.get(i);
          currentViews=impactData.getViews();
          for (int j=0;j<currentViews.size();j++)
          {
            currentView=(String)currentViews.get(j);
            if (!views.contains(currentView)){
              views.add(currentView);
            }
          }
        }
        result.setAttribute(new AttributeStateHolder("views",views));
        impactResults.add(result);
      }else{
        for (int i=0;i<impactDataVector.size();i++)
        {
          impactData=impactDataVector.get(i);
          result=new ObjectStateHolder("result",0);
          if (layOut==null || layOut.equals("default")){
            result.setAttribute(new AttributeStateHolder("class",impactData.getClassName()));
            result.setAttribute(new AttributeStateHolder("id",impactData.getId()));
            result.setAttribute(new AttributeStateHolder("views",impactData.getViews()));
            result.setAttribute(new AttributeStateHolder("label",impactData.getLabel()));
          }else if (layOut.equals("ids")){
            result.setAttribute(new AttributeStateHolder("id",impactData.getId()));
          }
          impactResults.add(result);
        }
      }
      results.setAttribute(new AttributeStateHolder("results",impactResults));
      outputData = results.toXmlString();
    }catch (Exception ex){
      ex.printStackTrace();
    }
    return outputData;
  }

  /**
   * Keeps the rule categories that also appear in the view categories, in rule order, including
   * duplicates from the rule list.
   */
  private static StringVector getRelevantCategories(StringVector viewCategories, StringVector ruleCategories){
    StringVector relevantCateogry=new StringVector();
    for (int i=0;i<ruleCategories.size();i++)
    {
      String category=(String)ruleCategories.get(i);
      if (viewCategories.contains(category)){
        relevantCateogry.add(category);
      }
    }
    if (cat.isDebugEnabled()){
      cat.debug("EventTopologyRulesManager.getRelevantCategories. viewCategories: "+ viewCategories+", ruleCategories: "+ruleCategories+", relevantCateogry : "+ relevantCateogry);
    }
    return relevantCateogry;
  }
}
