package dortanor.server.mapserver;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Param;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.EventBasicRuleVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.grouprules.BaseGroupRule;
import dortanor.server.mapserver.grouprules.KeyAndIcon;
import dortanor.server.mapserver.mapServerUtils.MergeLayerUtil;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class ViewUpdateManagerImpl implements ViewUpdateManager
{
    /**
     * Converts the action vector of every SLO in the named attribute to database form. A missing
     * attribute or a null value is a no-op, and SLOs without actions are skipped.
     */
    private void prepareParamToDbSloDef(ObjectStateHolder sloDef,String attrName) throws  DortanorException 
    {
        AttributeStateHolder Vec = sloDef.getAttribute(attrName);
        if (Vec==null || Vec.getValue()==null)
            return;
        ObjectStateHolderVector sloVec = (ObjectStateHolderVector)Vec.getValue();
        for (int i=0;i<sloVec.size();i++)
        {
            ObjectStateHolder slo = (ObjectStateHolder)sloVec.get(i);
            AttributeStateHolder actionAttr = slo.getAttribute("slo_sloAction");
            if (actionAttr!=null && actionAttr.getValue()!=null)
            {
                ObjectStateHolderVector actionVecAttr = (ObjectStateHolderVector)actionAttr.getValue();
                ActionVector actionVec = new ActionVector(actionVecAttr);
                actionAttr.setValue(actionVec.toDb());                   
            }
        } 

    }
    
    /**
     * Converts the view's nested rule, SLO and action structures in place into their database form
     * and returns the same object. A null view is returned unchanged. prepareParamToOSH performs
     * the reverse conversion on the symbol-alert parts.
     */
    public ObjectStateHolder prepareParamToDb(ObjectStateHolder myView) throws  DortanorException 
    {
        if (myView != null)
        {
            AttributeStateHolder attEventalert = myView.getAttribute("mapview_eventalert");
            if (attEventalert != null && attEventalert.getValue()!=null)
            {
                ObjectStateHolderVector eventAlertOSHV = (ObjectStateHolderVector)attEventalert.getValue();
                EventBasicRuleVector eventBasicRuleVector = new EventBasicRuleVector(eventAlertOSHV) ;
                attEventalert.setValue(eventBasicRuleVector.toDb());
            }
            
            AttributeStateHolder attSymbolAlert = myView.getAttribute("mapview_symbolalert");
            if (attSymbolAlert != null && attSymbolAlert.getValue()!=null) {
                ObjectStateHolder symbolAlertdef =(ObjectStateHolder)attSymbolAlert.getValue();
                    AttributeStateHolder attrsymbolAlert = (AttributeStateHolder)symbolAlertdef.getAttribute("symbolAlertDef_alert");
                    if (attrsymbolAlert != null && attrsymbolAlert.getValue()!=null) {
                        ObjectStateHolderVector all = (ObjectStateHolderVector)attrsymbolAlert.getValue();
                        for (int i=0; i<all.size(); i++) {
                            ObjectStateHolder cur = (ObjectStateHolder)all.get(i);
                                    AttributeStateHolder Attrevents = cur.getAttribute("symbolAlert_actions");
                                    ObjectStateHolderVector actionVec = (ObjectStateHolderVector)Attrevents.getValue();
                                    ActionVector av  = new ActionVector(actionVec);
                                    Attrevents.setValue(av.toDb());
                        }
                    }                    
            }

            AttributeStateHolder viewSloAttr = myView.getAttribute("mapview_sloinfo");
            if (viewSloAttr != null && viewSloAttr.getValue()!=null)
            {
                ObjectStateHolder sloDef = (ObjectStateHolder)viewSloAttr.getValue();
                // The day, week and month SLO vectors are converted independently, so any subset
                // of them may be absent.
                prepareParamToDbSloDef(sloDef,"sloDefinition_sloDayVector");
                prepareParamToDbSloDef(sloDef,"sloDefinition_sloWeekVector");
                prepareParamToDbSloDef(sloDef,"sloDefinition_sloMonthVector");
            }
            
            AttributeStateHolder ash=(AttributeStateHolder) myView.getAttribute("mapview_pqlnodesinformation");
            if(ash!=null && ash.getValue()!=null)
            {
                ObjectStateHolderVector oshv1=(ObjectStateHolderVector)ash.getValue();
                ObjectStateHolder osh1=null;
                ObjectStateHolder osh2=null;
                ObjectStateHolderVector oshv2=null;
                ObjectStateHolderVector oshv3=null;
                ObjectStateHolderVector oshv4=null;
                ObjectStateHolder osh3=null;
                ObjectStateHolder osh4=null;
                Param param=null;
                for(int index1=0;index1<oshv1.size();index1++)
                {
                    osh1=(ObjectStateHolder)oshv1.get(index1);
                    
                    AttributeStateHolder pqlNodeSloInfoAttr = osh1.getAttribute("pqlnodeinfo_sloinfo");
                    if (pqlNodeSloInfoAttr!=null && pqlNodeSloInfoAttr.getValue()!=null) {
                        ObjectStateHolder slodef = (ObjectStateHolder)pqlNodeSloInfoAttr.getValue();
                        prepareParamToDbSloDef(slodef,"sloDefinition_sloDayVector");
                        prepareParamToDbSloDef(slodef,"sloDefinition_sloWeekVector");
                        prepareParamToDbSloDef(slodef,"sloDefinition_sloMonthVector");
                    }
                    
                    
                    AttributeStateHolder attPqlInfoEventalert = osh1.getAttribute("pqlnodeinfo_eventalert");
                    if (attPqlInfoEventalert!=null && attPqlInfoEventalert.getValue()!=null)
                    {
                        ObjectStateHolderVector eventAlertOSHV = (ObjectStateHolderVector)attPqlInfoEventalert.getValue();
                        EventBasicRuleVector eventBasicRuleVector = new EventBasicRuleVector(eventAlertOSHV) ;
                        attPqlInfoEventalert.setValue(eventBasicRuleVector.toDb());
                    }

                    
                    // The variable ash is reused from here down for each nested level. The outer
                    // loop only depends on oshv1, so overwriting ash does not affect iteration.
                    ash=(AttributeStateHolder)osh1.getAttribute("pqlnodeinfo_symbolalert");
                    if(ash!=null && ash.getValue()!=null)
                    {
                        osh2=(ObjectStateHolder)ash.getValue();
                            ash=(AttributeStateHolder)osh2.getAttribute("symbolAlertDef_alert");
                            if(ash!=null && ash.getValue()!=null)
                            {
                                oshv2=(ObjectStateHolderVector)ash.getValue();
                                for(int index2=0;index2<oshv2.size();index2++)
                                {
                                    osh2=(ObjectStateHolder)oshv2.get(index2);
                                    ash=(AttributeStateHolder)osh2.getAttribute("symbolAlert_actions");
                                    if(ash!=null && ash.getValue()!=null)
                                    {
                                        oshv3=(ObjectStateHolderVector)ash.getValue();
                                        for(int index3=0;index3<oshv3.size();index3++)
                                        {
                                            osh3=(ObjectStateHolder)oshv3.get(index3);
                                            ash=(AttributeStateHolder)osh3.getAttribute("action_params");
                                            if(ash!=null && ash.getValue()!=null)
                                            {
                                                oshv4=(ObjectStateHolderVector)ash.getValue();
                                                for(int index4=0;index4<oshv4.size();index4++)
                                                {
                                                    osh4=(ObjectStateHolder)oshv4.get(index4);
                                                    param = new Param(osh4);
                                                    // The element is replaced in place, so after the
                                                    // loop oshv4 holds the database form of every Param
                                                    // rather than the GUI form.
                                                    oshv4.set(index4,param.toDb());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            }//end pqlNodesInformation
        }
        return myView;
    }
    /**
     * Only symbol alerts, at view level and per PQL node, are converted back. Event alerts and SLO
     * actions are left in whatever form they already have.
     */
    public ObjectStateHolder prepareParamToOSH(ObjectStateHolder myView) throws  DortanorException 
    {
        if(myView!=null)
        {
            AttributeStateHolder ash;
            ObjectStateHolder osh1=null;
            ObjectStateHolderVector oshv2=null;

            AttributeStateHolder attrViewSymbolAlert = myView.getAttribute("mapview_symbolalert");
            if (attrViewSymbolAlert != null && attrViewSymbolAlert.getValue()!=null) 
            {
                osh1 = (ObjectStateHolder)attrViewSymbolAlert.getValue();
                prepareSymbolAlertToGui(osh1);
            }
            //For PQL  
            AttributeStateHolder attrPqlSymbolAlert =(AttributeStateHolder) myView.getAttribute("mapview_pqlnodesinformation");
            if(attrPqlSymbolAlert!=null && attrPqlSymbolAlert.getValue()!=null)
            {                
                oshv2=(ObjectStateHolderVector)attrPqlSymbolAlert.getValue();
                for(int index1=0;index1<oshv2.size();index1++)
                {
                    osh1=(ObjectStateHolder)oshv2.get(index1);
                    ash=(AttributeStateHolder)osh1.getAttribute("pqlnodeinfo_symbolalert");
                    if(ash!=null && ash.getValue()!=null)
                    {
                        osh1=(ObjectStateHolder)ash.getValue();
                        prepareSymbolAlertToGui(osh1);
                    }
                }
            }
        }
        return myView;
    }

    private static void prepareSymbolAlertToGui(ObjectStateHolder osh) throws  DortanorException 
    {
        AttributeStateHolder ash;
        ObjectStateHolderVector oshv2;
        ash=(AttributeStateHolder)osh.getAttribute("symbolAlertDef_alert");
        if(ash!=null && ash.getValue()!=null)
        {
            oshv2=(ObjectStateHolderVector)ash.getValue();
            ObjectStateHolderVector oshv3=null;
            ObjectStateHolder osh3 = null;
            for(int index2=0;index2<oshv2.size();index2++)
            {
                // The parameter osh is overwritten here. It is only used to reach the alert vector
                // before this point, so reading it afterwards gives the last alert, not the
                // definition.
                osh=(ObjectStateHolder)oshv2.get(index2);
                ash=(AttributeStateHolder)osh.getAttribute("symbolAlert_actions");
                if(ash!=null && ash.getValue()!=null)
                {
                    oshv3=(ObjectStateHolderVector)ash.getValue();
                    for(int index3=0;index3<oshv3.size();index3++)
                    {
                        osh3=(ObjectStateHolder)oshv3.get(index3);
                        ash=(AttributeStateHolder)osh3.getAttribute("action_params");
                        if(ash!=null && ash.getValue()!=null)
                        {
                            ObjectStateHolderVector oshv4=(ObjectStateHolderVector)ash.getValue();
                            ObjectStateHolder osh4=null;
                            for(int index4=0;index4<oshv4.size();index4++)
                            {
                                osh4=(ObjectStateHolder)oshv4.get(index4);
                                Param param = new Param(osh4);
                                // This is the mirror of the database conversion: each stored param
                                // is replaced in place by its ObjectStateHolder form.
                                oshv4.set(index4,param.toObjectStateHolder());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits a comma-separated tag list. Returns null, not an empty vector, for null or empty
     * input. StringTokenizer drops empty tokens, so "a,,b" gives [a, b].
     */
    public StringVector pharseKnowledgeBaseTags(String tags)
    {
        StringVector nodeTags=null;
        if(tags!=null && tags.length()>0) //if has tags
        {
            nodeTags=new StringVector();
            StringTokenizer st=new StringTokenizer(tags,",");
            while(st.hasMoreTokens())
                nodeTags.add(st.nextToken());
        }
        return nodeTags;
    }


    /**
    * @param fromPql pql result from topaz.
    **/
    public CmdbObjectID createMapServerObjects(String pqlId, CmdbObjectID viewId, TqlResultMap fromPql) throws Exception 
    {
        Exception myException = null;
        String oldThreadName = Thread.currentThread().getName();
        try
        {
            long  startRebuildTime = System.currentTimeMillis();
            MapView myMapView = getCacheManager().getView(viewId);
            String viewName = myMapView.getViewName();
            if (cat.isDebugEnabled())
                cat.debug("--- in createMapServerObjects --- for view: "+viewName);    
            Thread.currentThread().setName("View : "+viewName);    
            // The old status matrix is discarded before buildView so that statuses are recomputed
            // from the fresh PQL result.
            myMapView.deleteStatusMatrix();

            DefaultMutableTreeNode viewRoot = myMapView.getViewTreeRoot();

            MapSymbolNode viewNode = (MapSymbolNode)viewRoot.getUserObject();

            buildView(myMapView, fromPql);

            if (viewRoot.getChildCount() > 0)
            {    
                try 
                {
                    if (myMapView.isMergeLayerInThisView()) {
                        HashSet needMerging = MergeLayerUtil.findLayersToMerge(viewRoot);
                        if (cat.isDebugEnabled())
                            cat.debug("for view "+viewName+"need to merge "+needMerging);
                        Vector metaLinks = new Vector();
                         Iterator e = needMerging.iterator();
                        while (e.hasNext()) 
                        {
                            DefaultMutableTreeNode curNeedToMerge = (DefaultMutableTreeNode)e.next();
                            MergeLayerUtil.mergeLayer(curNeedToMerge, myMapView, metaLinks);//merge the layer
                        }
                        if (cat.isDebugEnabled())
                            cat.debug("before inser meta links for view "+viewName);
                        MergeLayerUtil.reInsertMetaLinks(metaLinks, myMapView);//add all the meta links to map
                } 
                    else 
                {
                        if (cat.isDebugEnabled())
                                cat.debug("no need to merge layers !! for "+viewName);
                        }
                } 
                catch (Exception e) 
                {
                    cat.error("mergeLayer failed !",e);
                }
            
                if (cat.isDebugEnabled())
                    cat.debug(" before updateTreeWithStatus for view "+viewName);
                updateTreeWithStatus(viewRoot,myMapView,myMapView.hasCatState());
                if (cat.isDebugEnabled())
                    cat.debug("after updateTreeWithStatus for view "+viewName);
                CmdbIdsVector stamVec = new CmdbIdsVector();
                stamVec.add(viewId);
                if (cat.isDebugEnabled())
                    cat.debug("end of createMapServerObjects for view "+viewName);
                if (myMapView != null)
                    myMapView.setIsViewNew(false);
            } else  {
                // An empty result tree only resets the root's child count. The view is not marked
                // as no longer new in this case.
                viewNode.setSonsSymbolCount(0);
            }
            if (cat.isDebugEnabled())
                cat.debug("after createSloHistory for view "+viewName);
            // The rebuild time is recorded for both empty and non-empty trees, but not when an
            // exception is thrown earlier.
            long rebuildTime = System.currentTimeMillis() - startRebuildTime;
            myMapView.getStatistics().DoRebuild(rebuildTime);
        }
        catch(Exception e)
        {
            // The failure is kept and rethrown only after the finally block, so the thread name is
            // already restored when the caller sees it.
            myException = e;
            cat.error("createMapServerObjects failed:",e);
        }
        finally
        {
            // The thread is renamed to the view name for the duration of the rebuild and must get
            // its old name back on every path, including failure.
            Thread.currentThread().setName(oldThreadName);
        }    
        if (myException != null)
            throw myException;

        return viewId;
    }
    /**
     * Walks down one group level per key, starting at father. If a level is missing, that level
     * and all deeper ones are created from there. Returns null for a null or empty key vector or a
     * null key. Example: with keys [A,B,C], if A exists but B does not, B and C are created under
     * A.
     */
    public DefaultMutableTreeNode findGroupForNode(DefaultMutableTreeNode father,Vector groupKeyAndIconVec,
                                                    Vector rules,MapView view, Vector firstGroupCreated)
    {
        if (groupKeyAndIconVec == null || groupKeyAndIconVec.size() == 0)
        {
            if (cat.isDebugEnabled())
                cat.debug("cant be got empty vector !!!!!");
            return null;    
        }
        DefaultMutableTreeNode curFather = father;
        for (int i=0;i<groupKeyAndIconVec.size();i++)
        {
            KeyAndIcon kai = (KeyAndIcon)groupKeyAndIconVec.get(i);
            String curKey = kai.getKey();
        
            if (curKey == null)
                return null;
            DefaultMutableTreeNode group = findGroupForNode(curFather,curKey);
            // i marks the first missing level, so createAllGroups starts from it and earlier
            // existing groups are kept.
            if (group == null) // must create the rest of them
                return createAllGroups(curFather,groupKeyAndIconVec,rules,i,view,firstGroupCreated);
            curFather = group;
        }    
        return curFather;
    }
    /**
     * Creates one nested group per key from startFrom to the end, each under the previous one, and
     * returns the deepest. Keys and rules are matched by index, so both vectors are expected to
     * have the same size.
     */
    private DefaultMutableTreeNode createAllGroups(DefaultMutableTreeNode father,
        Vector keyAndIconVec,Vector rules,int startFrom,MapView view, Vector firstGroupCreated)
    {
        DefaultMutableTreeNode curFather = father;
        // A size mismatch is only logged and creation still proceeds.
        if (keyAndIconVec.size() != rules.size())
        {
            cat.error("rules and keys size not equal !! cant create group rules "+rules+" keys "+keyAndIconVec);
        }    
        for (int i=startFrom;i<keyAndIconVec.size();i++)
        {
            KeyAndIcon curKeyAndIcon = (KeyAndIcon)keyAndIconVec.get(i);
        
            BaseGroupRule curRule = (BaseGroupRule)rules.get(i);
            SymbolNode symbolNode = (SymbolNode)curFather.getUserObject();
            CmdbObjectID fatherId = symbolNode.getSymbolId();
            String groupLabel = curRule.getGroupLabel(curKeyAndIcon.getLabel());
            
            DataFactory dataFactory = DataFactoryCreator.create(getViewUpdateEnvironment().getClassModel());
            CmdbObjectID symbolId = SymbolFactory.getGroupObjectSymbolId(view.getId(),groupLabel,fatherId,dataFactory); 
            MapGroup newGroup = new MapGroup(curRule,curKeyAndIcon,view,fatherId,symbolId);
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newGroup);
            // Only the topmost newly created group is reported back through firstGroupCreated.
            if (i==startFrom && firstGroupCreated != null)
                firstGroupCreated.add(newNode);
        
            view.addNodeChild(curFather,newNode);
            SymbolBase sbFather = (SymbolBase)curFather.getUserObject();
            // The parent's child count is refreshed after every insertion so it matches the tree
            // as each level is added.
            sbFather.setSonsSymbolCount(curFather.getChildCount());
            curFather = newNode;
        }    
        return curFather;
    }
    /**
     * Returns the first direct child that is a MapGroup with exactly this key, or null. Non-group
     * children are skipped. An exception on a child, such as a null key, is logged and that child
     * is skipped.
     */
    private DefaultMutableTreeNode findGroupForNode(DefaultMutableTreeNode father,String groupKey)
    {
        Enumeration e = father.children();
        while (e.hasMoreElements())
        {
            try
            {
                DefaultMutableTreeNode curNodeMutable = (DefaultMutableTreeNode)e.nextElement();
                Object curNode = curNodeMutable.getUserObject();
                if (!(curNode instanceof MapGroup))
                    continue;
                MapGroup mapGroup = (MapGroup)curNode;
                String key  = mapGroup.getKey();
                if (!key.equals(groupKey))
                    continue;
                return curNodeMutable; //found !!
            }    
            catch (Exception ex)
            {
                if (cat.isDebugEnabled())
                    cat.debug("!!! try to find group failed",ex);
            }     
        }    
        return null;
    }
    /**
     * Dissolves groups that hold fewer members than their minimum, moving the members up one
     * level.
     */
    private void deleteGroupWithNoMinimum(DefaultMutableTreeNode father,ObjectStateHolderVector hasNoGroup,MapView view)
    {
        Vector allGroups = new Vector();
        Enumeration e = father.children();
        while (e.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            SymbolBase sb = (SymbolBase)node.getUserObject();
            if (sb instanceof MapGroup)
                allGroups.add(node);
        }    
        // Children are processed before the parent, so a subgroup that is removed here can leave
        // the parent as a leaf that is then checked itself.
        for (int j=0;j<allGroups.size();j++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)allGroups.get(j);
            deleteGroupWithNoMinimum(node,hasNoGroup,view);
        }    
        // Only a group with no remaining child nodes is considered for deletion.
        if (father.isLeaf()) // maybe need to delete
        {
            SymbolBase fatherGroup = (SymbolBase)father.getUserObject();
            if (fatherGroup instanceof MapGroup)
            {
                MapGroup fatherg = (MapGroup)fatherGroup;
                int minimumInGroup = fatherg.getMinimumInGroup(); 
                // Example: a minimum of 3 with 2 members and 0 child nodes gives 3 > 2, so the
                // group is dissolved.
                int curChilds = fatherg.getMembers().size() + father.getChildCount();
                if (minimumInGroup > curChilds)
                    moveChildsToGrandfather(father,hasNoGroup,view);
            }    
            
        }    
    }
    /**
     * The father must have a parent, and its user object must be a MapGroup.
     */
    public void moveChildsToGrandfather(DefaultMutableTreeNode father,ObjectStateHolderVector hasNoGroup,MapView view)
    {
        if (cat.isDebugEnabled())
            cat.debug("in moveChildsToGrandfather for father "+father);
            
        DefaultMutableTreeNode grandFather = (DefaultMutableTreeNode)father.getParent();
        SymbolBase grandFatherBase = (SymbolBase)grandFather.getUserObject();
        MapGroup mg = (MapGroup)father.getUserObject();
        
        ObjectStateHolderVector oldGroupMembers = mg.getMembers();
        
        // Members go to the grandparent group if there is one. Otherwise they go to hasNoGroup, to
        // be placed without a group.
        if (grandFatherBase instanceof MapGroup)
        {
            MapGroup grandFatherG = (MapGroup)grandFatherBase;
            grandFatherG.getMembers().addAll(oldGroupMembers);
            if (cat.isDebugEnabled())
                cat.debug("add to granfather "+oldGroupMembers);
        }
        else
        {
            hasNoGroup.addAll(oldGroupMembers);
            if (cat.isDebugEnabled())
                cat.debug("add to hasNoGroup "+oldGroupMembers);
        }   
        view.removeNodeGroup(father);
    }
    
    /**
     * Adds to the group the nodes later in layerNodes that match a brother of obj by id and PQL
     * group, and marks them "used". Objects without the "has_brothers" attribute are ignored. Any
     * failure is logged, not thrown.
     */
    private void addBrothersToGroup(MapGroup group,ObjectStateHolder obj,int objIndex,Hashtable objectWithBrothers,
                                       ObjectStateHolderVector layerNodes)
    {
        try
        {
            AttributeStateHolder hasbrothers = obj.getAttribute("has_brothers");
            if (hasbrothers == null || hasbrothers.getValue() == null)
            {
                return;
            }    
            CmdbObjectID id= obj.getCmdbObjectId();
            int pqlNodeNumber = obj.getAttribute("mapnode_pqlgroup").getIntegerValue();  
            MapNode key = new MapNode(id, pqlNodeNumber);
            Object o = objectWithBrothers.get(key);                
            // Only positions after objIndex are searched, so a brother listed earlier in
            // layerNodes is not added by this call. The last node has nothing left to search.
            if (o!= null && objIndex +1 < layerNodes.size())
            {
                ObjectStateHolderVector brothers = (ObjectStateHolderVector)o;
                for (int i=0;i<brothers.size();i++)
                {
                    ObjectStateHolder curBrother = (ObjectStateHolder)brothers.get(i);
                    for (int k=objIndex+1;k<layerNodes.size();k++)
                    {
                        ObjectStateHolder curLayerNode = (ObjectStateHolder)layerNodes.get(k);
                        if (checkIfObjectEqual(curBrother,curLayerNode))
                        {
                            group.getMembers().add(curLayerNode); //add to brother group
                            // The "used" flag marks the node as already placed in a group.
                            curLayerNode.setAttribute(new AttributeStateHolder("used",Boolean.TRUE));
                        }    
                    }    
                }    
            }
            else 
            {
                if (cat.isDebugEnabled())
                    cat.debug("cant find brothers for: "+obj.toXmlString()+" !! table is "+objectWithBrothers);
            }    
        }
        catch(Exception e) 
        {
            cat.error("addBrothersToGroup failed: "+e);
        }        
    } 
    /**
     * Two holders are equal when both the CMDB id and the "mapnode_pqlgroup" value match. If
     * reading the PQL group fails, the failure is logged and the result is false.
     */
    public boolean checkIfObjectEqual(ObjectStateHolder o1, ObjectStateHolder o2)
    {
        CmdbObjectID id1 = o1.getCmdbObjectId();
        CmdbObjectID id2 = o2.getCmdbObjectId();
        if (!id1.equals(id2))
        {
            return false;
        }
        try
        {
            int pql1 = o1.getAttribute("mapnode_pqlgroup").getIntegerValue();
            int pql2 = o2.getAttribute("mapnode_pqlgroup").getIntegerValue();
            if (pql1 == pql2)
                return true;  
        }
        catch(Exception e) 
        {
            cat.error("checkIfObjectEqual failed: "+e);
        }
        return false;
        }
}
