package dortanor.server.mapserver;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.mapServerUtils.ConverterILinkDef;
import dortanor.server.mapserver.mapServerUtils.MergeLayerUtil;
import dortanor.server.mapserver.symbols.IMapSymbol;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.mapserver.symbols.MapLinkGroup;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.SymbolNodeMerged;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.view.ViewAdministration;
import dortanor.server.mapserver.viewrules.ViewRule;
import dortanor.server.security.UserManagerDAO;
import dortanor.server.world.manager.WorldManagerDAO;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Applies cmdb changes (new links, deleted objects and links, profile changes) to the cached map
 * views. Each update method returns the symbols changed in the view so they can be sent on. A
 * rebuild is signalled either by a null return or by adding Boolean.TRUE to the caller's
 * reBuildWasSend vector.
 */
class ViewUpdateManagerImpl implements ViewUpdateManager {

    /**
     * the method gets all the new link moved in the transaction and decides what to be done with them
     * @param allLinks
     * @param viewId
     * @param objectUpdatedInTransaction
     * @return
     * @throws Exception
     */
    public Vector updateInsertNewLinksWithRules(ReadOnlyIterator allLinks, CmdbObjectID viewId, Hashtable objectUpdatedInTransaction) throws Exception
    {
        if (cat.isDebugEnabled())
        {
            cat.debug("//////// in updateInsertNewLinkswithRules VIEW ID: " + viewId);
        }

        MapView view = getCacheManager().getView(viewId);

        //set a look up stracture for view rules
        ILinkDef pqlLinkDef = new ConverterILinkDef(view.getPqlName(), this.getCustomerID());
        //set a data factory so I can create symbol ids
        DataFactory dataFactory = DataFactoryCreator.create(getViewUpdateEnvironment().getClassModel());

        //prepare the vector of nodes that should be moved after link insert and decided which layer are mereged
        Vector finalRes = new Vector();

        //run on all the new moved links
        while(allLinks.hasNext())
        {

            CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)allLinks.next();
            //take the link's pql number, also link can be only 1 (in case of cmdblinkdefinition)
            //we need to get1 end pql ids to understand to what pql group they belong
            PatternElementNumber elementNumber = resultEntry.getElementNumber();
            // The boxed number is reused both for the group lookup and for building the link
            // symbol id, so both use the same pql link number.
            Integer linkElementNumber = new Integer(elementNumber.getNumber());
            Vector groups = ViewRule.getPqlGroupsFromLink(linkElementNumber, pqlLinkDef);

            //we should never get null but only if rules were updated while running
            if(groups != null)
            {
                // The rule lookup returns the pql group of each link end: index 0 is the group of
                // end1 and index 1 the group of end2, so the order matters when building the end
                // symbol ids below.
                Integer pqlGroupId1 = (Integer)groups.elementAt(0);
                Integer pqlGroupId2 = (Integer)groups.elementAt(1);

                CmdbLinks links = resultEntry.getLinks();

                //should only be one link but continue anyway
                ReadOnlyIterator linksIter = links.getLinksIterator();
                while(linksIter.hasNext())
                {
                    CmdbLink link = (CmdbLink)linksIter.next();
                    CmdbObjectID realObjectIdEnd1 = link.getEnd1();
                    CmdbObjectID realObjectIdEnd2 = link.getEnd2();

                    //suppose to be only one obj per end though the API allows more
                    CmdbObjectID symbolIdEnd1 = SymbolFactory.getObjectSymbolId(view.getId(), realObjectIdEnd1, pqlGroupId1, null, dataFactory);
                    CmdbObjectID symbolIdEnd2 = SymbolFactory.getObjectSymbolId(view.getId(), realObjectIdEnd2, pqlGroupId2, null, dataFactory);
                    CmdbLinkID linkSymbolId = SymbolFactory.getLinkSymbolId(view.getId(), link.getID(), linkElementNumber, symbolIdEnd1, symbolIdEnd2, dataFactory);
                    // The symbol id is built only from the view id, link id, pql link number and
                    // both end symbol ids, so the same real link in the same rule position always
                    // maps to the same symbol and is never inserted twice.
                    if (!view.isLinkExists(linkSymbolId))
                    {
                        //take nodes whose real obj is end in the new link and read their symbols from the view
                        Vector mapServerObjectEnd1 = getViewQueryManager().findMapServerObject(realObjectIdEnd1, viewId, pqlGroupId1, true, null);
                        if(mapServerObjectEnd1 != null && mapServerObjectEnd1.size() != 0)
                            {
                                Vector mapServerObjectEnd2 = getViewQueryManager().findMapServerObject(realObjectIdEnd2, viewId, pqlGroupId2, true, null);
                                if(mapServerObjectEnd2 != null && mapServerObjectEnd2.size() != 0)
                                {
                                    Vector tmpres = this.useRuleOnNewLink(mapServerObjectEnd1, mapServerObjectEnd2, link, elementNumber, viewId, objectUpdatedInTransaction,pqlLinkDef);
                                    //null means a rebuild will be sent because of a merged object
                                    if(tmpres==null)
                                    {
                                        if(cat.isDebugEnabled())
                                        {
                                            cat.debug("there will be rebuild because of a merged object (should move) so not dealing with current bulk !!");
                                        }

                                        // Returning null aborts the whole batch, including the
                                        // links already gathered in finalRes, because a rebuild of
                                        // the view will be sent and replaces any partial update.
                                        // Callers must treat null differently from an empty
                                        // vector.
                                        return null;
                                    }
                                    finalRes.addAll(tmpres);
                                }
                                else
                                {
                                    if(cat.isDebugEnabled())
                                    {
                                        cat.debug("didnt found link's end2. pqlGroupId: " + pqlGroupId2 + ", link: " + link);
                                    }
                                    //in rare cases when a second end of the new link do not exist...
                                    //could be folded or merge
                                    return finalRes;
                                }
                            }
                        else
                        {
                            if(cat.isDebugEnabled())
                            {
                                cat.debug("didnt found link's end1. pqlGroupId: " + pqlGroupId1 + ", link: " + link);
                            }
                            //in rare cases when a first end of the new link do not exist...
                            //could be folded or merge
                            return finalRes;
                        }
                    }
                    else
                    {
                            // A duplicate is only logged. It adds nothing to finalRes and does not
                            // stop the loop.
                            cat.warn("link was alreday in result can't add it again: " + link);
                    }
                }
            }
            else
            {
                // Null groups mean the link's pql number is not found in the current rules. The
                // entry is logged and skipped while the other links are still processed.
                cat.error("updateInsertNewLinksWithRules. not found link's pql groups. linkElementNumber: " + linkElementNumber + ", pqlLinkDef: " + pqlLinkDef);
            }
        }

        return finalRes;
    }

    /**
     * merges the layers of the new nodes that need merging after link insert
     * @param curView
     * @param allNewNodes
     * @return clones of the merged layer nodes
     */
    private Vector mergeLayersAfterInsert(MapView curView, Vector allNewNodes) {
        Vector result = new Vector();
        HashSet needMerging = new HashSet();
        try {
            if (cat.isDebugEnabled())
            {
                cat.debug("check for merged layer in the view");
            }

            // Each parent layer is checked only once, even when several new nodes share it, so a
            // layer enters needMerging at most once and is merged at most once.
            HashSet layerOfTheNewObjects = new HashSet();
            //get layers for each moved toward the end fo view move
            for (int b = 0; b < allNewNodes.size(); b++) {
                DefaultMutableTreeNode cur_node = (DefaultMutableTreeNode) allNewNodes.get(b);
                DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode) cur_node.getParent();
                if (!layerOfTheNewObjects.contains(nodeParent)) {
                    if (MergeLayerUtil.isLayerNeedToBeMereged(nodeParent)) {
                        needMerging.add(nodeParent);
                    }
                    layerOfTheNewObjects.add(nodeParent);
                }
            }

            if (cat.isDebugEnabled()) {
                cat.debug("layer need mergeing " + needMerging);
            }

            Vector metaLinks = new Vector();
            Iterator e = needMerging.iterator();
            while (e.hasNext()) {
                DefaultMutableTreeNode curNeedToMerge = (DefaultMutableTreeNode) e.next();
                //this is actually the layer merge method
                MergeLayerUtil.mergeLayer(curNeedToMerge, curView, metaLinks);
                MapSymbolNode original = (MapSymbolNode) curNeedToMerge.getUserObject();
                MapSymbolNode cloneNode = (MapSymbolNode) original.clone();
                // Temp type 7 marks the clone as a merged layer for whoever receives the result.
                // The clone is taken after the merge, so it reflects the merged state.
                cloneNode.setTempType(7);
                if (cat.isDebugEnabled()) {
                    cat.debug("add to result (need merge) " + cloneNode);
                }
                result.add(cloneNode);
            }
            //reinsert all the meta links
            MergeLayerUtil.reInsertMetaLinks(metaLinks, curView);

            if (cat.isDebugEnabled()) {
                cat.debug("------ end of merging layers ------------");
            }
        } catch (Exception e1) {
            // A failure is only logged. The layers merged before the failure stay in the returned
            // result and the metaLinks are not reinserted.
            cat.error("LayerManagerDAO.mergeLayesAfterInsert failed !", e1);
        }

       return result;
    }

    /**
     * updating the user MAP profile
     * @param myUser
     * @param userName
     */
    public void updateUserProfile(ObjectStateHolder myUser, String userName){

        // ignore when mam work with ucmdb (in not mam stand alone mode)
        if (System.getProperty("MamStandAlone") == null) {
            if (cat.isDebugEnabled()) {
                cat.debug("in updateUserProfile. do nothing because we are not MamStandAlone");
            }
            return;
        }


        if (cat.isDebugEnabled()) {
            cat.debug("in updateUserProfile");
        }

        try {
            ObjectStateHolderVector addedViews = new ObjectStateHolderVector();
            ObjectStateHolderVector removedViews = new ObjectStateHolderVector();
            ObjectStateHolderVector updatedViews = new ObjectStateHolderVector();

            // The three vectors are empty holders that updateProfile fills. The events below are
            // sent from their contents, so they must be created before this call.
            UserManagerDAO.getInstance().updateProfile(myUser, userName, addedViews, removedViews, updatedViews);

            if (cat.isDebugEnabled()) {
                cat.debug("before send events");
            }

            //send the profile change events
            ViewUtils.sendEventWithOSHV(addedViews, "map_add_to_profile", userName, getCustomerID());
            ViewUtils.sendEventWithOSHV(removedViews, "map_remove_from_profile", userName, getCustomerID());
            ViewUtils.sendEventWithOSHV(updatedViews, "map_update_profile", userName, getCustomerID());

            if (cat.isDebugEnabled()) {
                cat.debug("after send events.");
            }
        } catch (Exception e) {
            // Errors are logged and not thrown, so the caller cannot tell that the profile or its
            // events were not updated.
            cat.error("WebMapSessionBean.updateUserProfile failed: " + e);
        }
    }


    /**
     * update the user MAP profile
     * @param addedViews
     * @param removedViews
     * @param userName
     * @throws DortanorException
     */
    public void updateUserProfile(ObjectStateHolderVector addedViews, ObjectStateHolderVector removedViews, String userName) throws DortanorException
    {
        // Additions are applied before removals, so a view that appears in both lists ends up
        // removed.
        addViewsToProfile(addedViews, userName);

        removeViewsFromProfile(removedViews, userName);
    }

    /**
     * adds a viewer to each of the given views found in the cache
     * @param addViews
     * @param sender
     */
     public void addViewsToProfile(ObjectStateHolderVector addViews, String sender)
     {
         if(cat.isDebugEnabled())
         {
             cat.debug(" in addViewsToProfile sender  " + sender);
         }
         try{
             CacheManager cacheManager = getCacheManager();
             for(int i=0; i<addViews.size(); i++)
             {
                 ObjectStateHolder curView = addViews.get(i);
                 // Views not in the cache are skipped with only a debug message. The loop stops at
                 // the first exception, so views after a failing one get no viewer.
                 MapView view = cacheManager.getViewByName(curView);
                 if (view!=null)
                 {
                     cacheManager.addViewerToView(view);
                 }
                 else
                 {
                     if(cat.isDebugEnabled())
                     {
                         cat.debug(" addViewsToProfile cant find view  " + curView);
                     }
                 }
             }

         }
         catch(Exception e)
         {
             cat.error("addViewsToProfile failed " + e);
         }
     }

    /**
     * deleting an object from the view
     *
     * @param delObj
     * @param elementNumber
     * @param viewId
     * @param reBuildWasSend
     * @throws Exception
     * @return
     */
    public Vector updateDeleteObject(CmdbObject delObj, PatternElementNumber elementNumber, CmdbObjectID viewId, Vector reBuildWasSend) throws Exception
    {
        MapView view = getCacheManager().getView(viewId);

        //read the mamserver objects for the object to delete, usually should be only 1 object
        Vector deletedMutableNodes = new Vector();

        //find all the mam server objects for the gived object in and the deletedMutableNodes is a holder for the result
        getViewQueryManager().findMapServerObject(delObj.getID(), viewId, elementNumber.getNumber(), true, deletedMutableNodes);

        return deleteObjectAndLink(reBuildWasSend, view, deletedMutableNodes);
    }

    public Vector updateDeleteLink(CmdbLink delLink,  PatternElementNumber elementNumber, MapView view, Vector reBuildWasSend, Pattern pattern) throws Exception
    {
        //find the mam server node for the link to delete
        DefaultMutableTreeNode link = findLinkByLinkIdAndPqlLinkNumber(view, delLink, elementNumber);
        // A null result means the deleted link is not drawn as a symbol in this view, which the
        // code treats as a folding link. A rebuild is sent only when the view has no more than the
        // configured number of nodes, so large views are not refreshed.
        if (link==null)
        {
            int numViewNodes = view.getAllNodesHash().size();

            //a foldings link was deleted, refresh the view if it is small enough
            if(numViewNodes <= SystemParameters.REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES)
            {
    			if(cat.isDebugEnabled())
    			{
    				 cat.debug("updateDeleteLink. foldings link deleted => send rebuild");
    			}

                try
                {
                    ViewAdministration.refreshViewFromUser(view.getId(), getCustomerID());
                    // The rebuild flag is added only if the refresh succeeds. When it fails the
                    // caller still gets an empty vector but sees no rebuild.
                    reBuildWasSend.add( Boolean.TRUE);
                }
                catch(DortanorException e)
                {
                    cat.error("updateDeleteLink. failed to refresh view for user",e);
                }
            }
            else
            {
                cat.warn("updateDeleteLink. foldings link deleted => rebuild has NOT been send. Some nodes may be not seen. " +
                          "viewName: " + view.getViewName() + ", numViewNodes: " + numViewNodes + ", threshold: " + SystemParameters.REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES);
            }
            return new Vector();
        }
        else
        {
            Vector deletedMutableNodes = new Vector();
            deletedMutableNodes.add( link);
            return deleteObjectAndLink(reBuildWasSend, view, deletedMutableNodes);
        }
    }


    private DefaultMutableTreeNode findLinkByLinkIdAndPqlLinkNumber(MapView view, CmdbLink delLink, PatternElementNumber elementNumber)
    {
        Iterator iter = view.getAllNodesHash().values().iterator();
        while (iter.hasNext())
        {
            DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode)iter.next();
            Object treeNode = mutableTreeNode.getUserObject();
            if (treeNode instanceof SymbolLink)
            {
                SymbolLink link = (SymbolLink)treeNode;
                // A link symbol matches only if both the real link id and the pql link number are
                // equal, since the same real link can be drawn once per rule element. Symbols
                // without a link id are skipped.
                if (link.getLinkId() != null && link.getLinkId().equals(delLink.getID()) && elementNumber.getNumber() == link.getPqlId()  )
                {
                    return mutableTreeNode;
                }
            }
        }
        return null;
    }

    private Vector deleteObjectAndLink(Vector reBuildWasSend, MapView view, Vector deletedMutableNodes)
    {
        Vector toDeleteLayerProperties = new Vector();
        Vector finalresAllViews  = new Vector();
        //with one delete in the transction can only be one deleted node (for link / object) in the view
        if(deletedMutableNodes!=null && deletedMutableNodes.size()>0 )
        {
            //if the node is merge layer then have to rebuild
            SymbolBase tmp = (SymbolBase)((DefaultMutableTreeNode)deletedMutableNodes.get(0)).getUserObject();
            if(tmp instanceof SymbolNodeMerged)
            {
                if(cat.isDebugEnabled())
                {
                    cat.debug("!! !! merged object deleted --> send rebuild ");
                }
                // The rebuild flag is set before the refresh is tried, so it stays set even if the
                // refresh fails.
                reBuildWasSend.add( Boolean.TRUE );
                try
                {
                    ViewAdministration.refreshViewFromUser(view.getId(), getCustomerID());
                }
                catch(DortanorException e)
                {
                    cat.error("faild to refresh view for user ",e);
                }
                return finalresAllViews;
            }

                //removing must update matrix, removin from matrix
                if (tmp.getNodeClass().equals("mapnode") && view.hasCatState()) {
                    view.getStatusMatrixManager().removeObject(tmp);
                }
                Hashtable tmpResults = new Hashtable();
                DefaultMutableTreeNode deletedNode = (DefaultMutableTreeNode) deletedMutableNodes.get(0);
                try {
                    // Propagation runs only from the first node and before removal, while its
                    // parent chain is still attached. A failure is logged and the delete goes on.
                    propogate(deletedNode,tmpResults , null, view, false, true);
                }
                catch(Exception e){
                    cat.warn("fail to propogate in deleteObjectAndLink ",e);
                }
            finalresAllViews.addAll(tmpResults.values());
            //remove from tree
            for(int j=0; j<deletedMutableNodes.size(); j++)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)deletedMutableNodes.get(j);
                SymbolBase cur = (SymbolBase)node.getUserObject();
                if (node != null)
                {
                    DefaultMutableTreeNode nodeFather = (DefaultMutableTreeNode)node.getParent();
                    SymbolBase father = (SymbolBase)nodeFather.getUserObject();
                    // The parent's sons count is read before removal, so a change to the count
                    // after removal shows that the parent symbol itself changed and must be resent
                    // with temp type 0.
                    int count = father.getSonsSymbolCount();
                    view.removeNodeChild(node);
                    if(cur instanceof MapSymbolNode)
                    {
                        MapSymbolNode sn = (MapSymbolNode)cur;
                        // Nodes without layer properties are collected for deletion from the
                        // database. That happens once after the loop, and also when nothing was
                        // found, in which case the list is empty.
                        if(sn.getLayerProperties() == null)
                        {
                            toDeleteLayerProperties.add(cur);
                        }
                    }
                    finalresAllViews.add(cur);
                    ((IMapSymbol)cur).setTempType(2);
                    try
                    {
                        if (father instanceof MapGroup || father instanceof MapLinkGroup)
                        {

                            // For group parents, groups left without objects are removed and their
                            // symbols added to the result, in place of resending the parent.
                            finalresAllViews.addAll(deleteGroupsWithNoObjects(nodeFather,view, new Hashtable()));
                        }
                        else
                        {
                            if (father.getSonsSymbolCount() != count)
                            {

                                ((IMapSymbol)father).setTempType(0);
                                finalresAllViews.add(father);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        if (cat.isInfoEnabled())
                            cat.info("cant update delete tree of " + father, e);
                    }
                }
                else
                {
                    if(cat.isDebugEnabled())
                    {
                        cat.debug("somehow the node is null. " + cur);
                    }
                }

            }

        }
        else
        {
            if(cat.isDebugEnabled())
            {
                cat.debug("didnt find map server obj !!!");
            }
        }


        //delete manuals
        deleteNodeManualsFromDb(toDeleteLayerProperties, "layerproperties");

        return finalresAllViews;
    }

    /**
     * removes the links of the father layer that have the removed node as one of their ends
     * @param father layer
     * @param removedNodeId
     * @param myView
     */
    public void removeLayerLinks(DefaultMutableTreeNode father, CmdbObjectID removedNodeId, MapView myView) {
        if (cat.isDebugEnabled())
        {
            cat.debug("in removeLayerLinks for " + father);
        }

        // The matching links are collected first and removed in a second loop, because removing
        // children while the children enumeration is still being read would disturb it.
        Enumeration ee = father.children();
        Vector toRemove = new Vector();
        while (ee.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) ee.nextElement();
            SymbolBase tmp = (SymbolBase)node.getUserObject();
            if(tmp instanceof SymbolLink)
            {
                SymbolLink link = (SymbolLink)tmp;
                if (link.getEnd1().equals(removedNodeId) || link.getEnd2().equals(removedNodeId))
                {
                    toRemove.add(node);
                }
            }
        }

        for (int hh = 0; hh < toRemove.size(); hh++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) toRemove.get(hh);
            MapSymbolLink tmp = (MapSymbolLink) node.getUserObject();
            father.remove(node);
            // Each link must also be taken out of the view's node hash, or the hash would keep
            // link symbols that are no longer in the tree.
            myView.getAllNodesHash().remove(tmp.getSymbolId());
        }
    }


    /**
     * updates an object by calling the world manager SDK
     * @param obj - the object to update
     * @return - -1 means OK else the error code
     */
     public int updateObject(ObjectStateHolder obj) {
         try {
             WorldManagerDAO.getInstance().updateObject(obj);
             // The success code is -1 and not 0. -2 means a non-Dortanor exception, and other
             // values are Dortanor error codes.
             return -1;
         }
        catch (DortanorException ex) {
           cat.error("LayerManagerDAO.updateObject failed !!!!!!! ",ex);
           return ex.getErrorCode();
        }
         catch (Exception ex) {
           cat.error("general exception LayerManagerDAO.updateObject failed !!!!!!! ",ex);
           return -2;
        }
    }


}
