package dortanor.server.mapserver;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.mapserver.compound.ICompound;
import dortanor.server.mapserver.grouprules.BaseGroupRule;
import dortanor.server.mapserver.grouprules.GroupRuleHolder;
import dortanor.server.mapserver.grouprules.KeyAndIcon;
import dortanor.server.mapserver.symbols.MapLayer;
import dortanor.server.mapserver.symbols.MapLinkGroup;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.world.manager.WorldManagerDAO;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class ViewUpdateManagerImpl implements ViewUpdateManager
{
    /**
     * Add a link for a group. First, it finds if the link belongs to an
     * existing group or not. If not, creates the group.
     *
     * @return the group node, null if the link has no group rule
     */
    public DefaultMutableTreeNode putLinkInGroup(DefaultMutableTreeNode mapLink,
                                                 CmdbLink worldLink,
                                                 int linkElementNumber,
                                                 MapView myView,
                                                 CmdbObjectID viewId,
                                                 CmdbObjectID fatherId,
                                                 Hashtable newCreatedGroups) throws Exception
    {
        // Only the first rule of the holder is used. If the element has no holder or no rule, the
        // link stays ungrouped and null is returned.
        GroupRuleHolder groupRuleVec =
            myView.getGroupRule(linkElementNumber);

        BaseGroupRule groupRule = null;

        if (groupRuleVec != null)
        {
            groupRule = groupRuleVec.getFirstRule();
        }
        if (groupRule != null)
        {
            KeyAndIcon keyAndIcon = groupRule.calculate(worldLink,
                                                        this.getViewUpdateEnvironment().getClassModel());

            String groupKey = keyAndIcon.getKey();

            boolean isNotDirected = groupRule.isNotDirected();

            MapSymbolLink symLink = (MapSymbolLink) mapLink.getUserObject();
            // Groups are told apart by the key and also by the ends string, so links with the same
            // key but different ends go into separate groups.
            String groupsEnds = getEndsAsString(symLink);

            // Groups are searched only among siblings of the link, so the link must already be
            // attached to its father. The father gets its children from here.
            DefaultMutableTreeNode father = (DefaultMutableTreeNode) mapLink.getParent();

            Enumeration e = father.children();
            DefaultMutableTreeNode cur, theGroup = null;
            // The scan stops at the first matching group, so at most one group per key and ends
            // pair is expected under one father.
            while (e.hasMoreElements() && (theGroup == null))
            {
                cur = (DefaultMutableTreeNode) e.nextElement();
                SymbolBase curO = (SymbolBase) cur.getUserObject();
                if (curO instanceof MapLinkGroup)
                {
                    MapLinkGroup mlg = (MapLinkGroup) curO;

                    if (groupKey.equals(mlg.getKey()))
                    {
                        // An undirected rule treats a->b and b->a as the same group, so the
                        // reversed ends string also counts as a match. A directed rule needs an
                        // exact end1_end2 match.
                        if (isNotDirected)
                        {
                            String ends = getEndsAsString(mlg);
                            String endsReverse = getEndsAsStringReversed(mlg);

                            if (groupsEnds.equals(ends) || groupsEnds.equals(endsReverse))
                            {
                                theGroup = cur;
                            }
                        }
                        else
                        {
                            String ends = getEndsAsString(mlg);
                            if (groupsEnds.equals(ends))
                            {
                                theGroup = cur;
                            }
                        }
                    }
                }
            }

            if (theGroup == null)
            {
                theGroup = this.createGroupLink(groupRule, keyAndIcon, father, fatherId, symLink,
                                                myView);

                // newCreatedGroups is optional. When it is given, each new group is marked with
                // temp type 1 and stored under its symbol id, so the caller can tell which groups
                // this pass created.
                if (newCreatedGroups != null)
                {
                    MapSymbolLink newGroup = (MapSymbolLink) theGroup.getUserObject();
                    newGroup.setTempType(1);
                    newCreatedGroups.put(newGroup.getSymbolId(), newGroup);
                }
            }

            // add() detaches mapLink from its current father before attaching it, so the link
            // moves under the group instead of staying beside it.
            theGroup.add(mapLink);

            return theGroup;
        }
        else
        {
            return null;
        }
    }

    /**
     * creates new group link
     */
    private DefaultMutableTreeNode createGroupLink(BaseGroupRule rule, KeyAndIcon keyAndIcon,
                                               DefaultMutableTreeNode father, CmdbObjectID fatherId,
                                               SymbolLink mapLink, MapView myView) throws Exception
    {
        CmdbObjectID linkEnd1 = mapLink.getEnd1();
        CmdbObjectID linkEnd2 = mapLink.getEnd2();

        String groupLabel = rule.getGroupLabel(keyAndIcon.getLabel());

        DataFactory dataFactory = DataFactoryCreator.create(this.getViewUpdateEnvironment().
            getClassModel());
        // The group's symbol id is built from the view, the label and both ends. Same-label groups
        // between the same ends in one view therefore get the same id.
        CmdbLinkID symbolId = SymbolFactory.getGroupLinkSymbolId(myView.getId(),
                                                                 groupLabel,
                                                                 linkEnd1,
                                                                 linkEnd2,
                                                                 dataFactory);

        MapLinkGroup myGroup = new MapLinkGroup(rule, keyAndIcon, myView, fatherId, linkEnd1, linkEnd2,
                                                symbolId);

        DefaultMutableTreeNode group = new DefaultMutableTreeNode(myGroup);

        myView.addNodeChild(father, group);

        return group;
    }

    /**
     * Returns the link ends as "end1_end2"
     */
    private String getEndsAsString(SymbolLink curLink)
    {
        // String.valueOf turns a null end into "null", so building this key never throws on a
        // missing end.
        return new StringBuffer().append(String.valueOf(curLink.getEnd1())).append('_').append(String.
            valueOf(curLink.getEnd2())).toString();
    }

    /**
     * Returns the link ends as "end2_end1"
     */
    private String getEndsAsStringReversed(SymbolLink curLink)
    {
        return new StringBuffer().append(String.valueOf(curLink.getEnd2())).append('_').append(String.
            valueOf(curLink.getEnd1())).toString();
    }

    private void createMetaLink(MapView view, MapLinkData link)
    {
        // The result holds, in order, the common ancestor and the child of it on each end's path.
        // The meta-link is drawn between those two children and hung under the ancestor.
        Vector metaLinkData = this.findMetaLinkFather(link);

        DefaultMutableTreeNode metaLinkFather = (DefaultMutableTreeNode) metaLinkData.get(0);
        DefaultMutableTreeNode metaLinkEnd1 = (DefaultMutableTreeNode) metaLinkData.get(1);
        DefaultMutableTreeNode metaLinkEnd2 = (DefaultMutableTreeNode) metaLinkData.get(2);

        MapSymbolNode father = (MapSymbolNode) metaLinkFather.getUserObject();
        MapSymbolNode mapSymbolNode1 = (MapSymbolNode) metaLinkEnd1.getUserObject();
        MapSymbolNode mapSymbolNode2 = (MapSymbolNode) metaLinkEnd2.getUserObject();

        MapSymbolNode realEnd1 = (MapSymbolNode) link.getEndSymbol1().getUserObject();
        MapSymbolNode realEnd2 = (MapSymbolNode) link.getEndSymbol2().getUserObject();
        try
        {

            MapSymbolLinkMeta theMetaLink = this.createMetaLink(view, mapSymbolNode1.getSymbolId(),
                                                                mapSymbolNode2.getSymbolId(),
                                                                father.getSymbolId(),
                                                                link.getLink(),
                                                                link.getLinkElementNumber(),
                                                                realEnd1.getSymbolId(),
                                                                realEnd2.getSymbolId(),
                                                                link.getBrother());

            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theMetaLink);
            view.addNodeChild(metaLinkFather, newNode);

        }
        catch (Exception e)
        {
            cat.error(new StringBuffer().append("cant add metaLink for link ").append(link).toString(), e);
        }

    }

    private Vector findMetaLinkFather(MapLinkData link)
    {
        DefaultMutableTreeNode endSymbol1 = link.getEndSymbol1();
        DefaultMutableTreeNode endSymbol2 = link.getEndSymbol2();

        // get the pathes to root from both symobl ends
        TreeNode[] path1 = endSymbol1.getPath();
        TreeNode[] path2 = endSymbol2.getPath();

        TreeNode treeNode1, treeNode2;

        // Starts at length-2 so the end symbols themselves are never matched; the deepest shared
        // ancestor wins because i runs from the leaf side up. Example: paths [root,A,B,x] and
        // [root,A,C,y] give A, with B and C as the meta-link ends.
        for (int i = path1.length - 2; i >= 0; i--)
        {
            treeNode1 = path1[i];
            for (int j = path2.length - 2; j >= 0; j--)
            {
                treeNode2 = path2[j];
                // Nodes are compared by identity, not equals, because both paths are taken from
                // the same tree and a common ancestor must be the very same node object.
                if (treeNode1 == treeNode2)
                {
                    Vector result = new Vector();
                    result.add(treeNode1);
                    result.add(path1[i + 1]);
                    result.add(path2[j + 1]);
                    if (cat.isDebugEnabled())
                    {
                        cat.debug(new StringBuffer().append("find metaLink data ").append(result).
                                                   toString());
                    }
                    return result;
                }
            }
        }
        // Reached only when the two paths share no node besides the end symbols, so the two ends
        // lie in different trees. createMetaLink calls get(0) on this result without a null check.
        return null;
    }

    /**
     * updates status, compound status & ack for all the tree nodes
     *
     * @param treeRoot  tree root
     * @param aView  tree view
     * @param isAddToHistory add to history
     */
    public void updateTreeWithStatus(DefaultMutableTreeNode treeRoot, MapView aView, boolean isAddToHistory) throws Exception
    {
        DefaultMutableTreeNode curNode;
        try
        {
            // On a leaf, updateFatherAccordingToChilds still runs. It sets the son count to 0 and
            // computes no compound state.
            if (treeRoot.isLeaf())
            {
                updateFatherAccordingToChilds(treeRoot, aView, isAddToHistory);
                return;
            }
            else
            {
                Enumeration e = treeRoot.children();
                while (e.hasMoreElements())
                {
                    curNode = (DefaultMutableTreeNode) e.nextElement();
                    SymbolBase tmp = (SymbolBase) curNode.getUserObject();
                    //we continue only if we have father node (MapSymbolNode, MapLinkGroup)
                    if (System.getProperty("MamStandAlone") == null)
                    {
                        continue;
                    }
                    // Only node and link-group children can have sons, so plain links are not
                    // recursed into.
                    if ( (tmp instanceof MapSymbolNode) || (tmp instanceof MapLinkGroup))
                    {
                        updateTreeWithStatus(curNode, aView, isAddToHistory);
                    }
                }
                if (System.getProperty("MamStandAlone") != null)
                {
                    updateFatherAccordingToChilds(treeRoot, aView, isAddToHistory);
                }
            }
        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.updateTreeWithStatus failed !", e);
        }
    }

    /**
     * update the father data after updating all childs
     *
     * @param father MapSymbolNode
     * @param view tree view
     * @param isAddToHistory add to history
     */
    public void updateFatherAccordingToChilds(DefaultMutableTreeNode father, MapView view, boolean isAddToHistory) throws
        Exception
    {
        try
        {
            int numofchilds = father.getChildCount();
            SymbolBase fathreNode = (SymbolBase) father.getUserObject();
            CategoryHash finalResult = null;
            if (!father.isLeaf())
            {
                ICompound compoundFunc;
                // With no view, the cache manager's default compound function is used, and the
                // status mapping keeps its fallback value of 100.
                if (view != null)
                {
                    compoundFunc = view.getCompoundFunction(fathreNode.getPqlId());
                }
                else
                {
                    compoundFunc = this.getCacheManager().getDefaultCompoundFunction();
                }
                finalResult = compoundFunc.getCompoundStateAndAck(father, view, null);
            }

            // The son count is set even when no compound result was computed.
            fathreNode.setSonsSymbolCount(numofchilds);
            if (finalResult != null)
            {
                int compoundMapping = 100;
                if (view != null)
                {
                    compoundMapping = view.getCompoundPqlNodeInfoStatusMapping(fathreNode.getPqlId());
                }
                fathreNode.setCompoundCategoriesWithMapping(finalResult, compoundMapping);
            }
        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.updateFatherAccordingToChilds failed !", e);
        }

    }

    public ObjectStateHolderVector getLinksForLayer(ObjectStateHolderVector layerObjects,
                                                    HashSet allLinks) throws Exception
    {
        ObjectStateHolderVector res = new ObjectStateHolderVector();
        ObjectStateHolder curLink;
        HashSet layerId = new HashSet();
        int i;
        // A null or empty input on either side gives an empty result, not an exception.
        if (layerObjects == null || allLinks == null || layerObjects.size() == 0 ||
            allLinks.isEmpty())
            return (res);
        for (i = 0; i < layerObjects.size(); i++)
        {
            ObjectStateHolder curObj = layerObjects.get(i);
            layerId.add(curObj.getCmdbId());
        }
        Iterator i_ = allLinks.iterator();
        while (i_.hasNext())
        {
            curLink = ( (MapLink) i_.next()).getObjectStateHolder();
            CmdbObjectID end1 = (CmdbObjectID) curLink.getAttribute("link_end1").
                getValue();
            CmdbObjectID end2 = (CmdbObjectID) curLink.getAttribute("link_end2").
                getValue();
            // A link is kept only when both of its ends are among the layer's objects. Links that
            // cross out of the layer are dropped.
            if (layerId.contains(end1) && layerId.contains(end2))
                res.add(curLink);
        }
        return (res);
    }

    public ObjectStateHolderVector getallLinks(ObjectStateHolderVector allbjects) throws
        Exception
    {
        ObjectStateHolderVector result = new ObjectStateHolderVector();
        for (int i = 0; i < allbjects.size(); i++)
        {
            ObjectStateHolder current = allbjects.get(i);
            String className = current.getObjectClass();
            // Anything whose class is not an object class is taken to be a link.
            if (!CmdbModelAdapter.isObject(className))
                result.add(current);
        }
        return result;
    }

    public MapSymbolLinkMeta createMetaLink(MapView view, CmdbObjectID end1,
                                            CmdbObjectID end2,
                                            CmdbObjectID layerId,
                                            CmdbLink theLink,
                                            PatternElementNumber elementNumber,
                                            CmdbObjectID realEnd1,
                                            CmdbObjectID realEnd2,
                                            int brother) throws Exception
    {
        MapSymbolLink mapLink = ViewUtils
            .createMapServerLink(view, end1, end2, layerId, theLink, elementNumber, brother, this.getViewUpdateEnvironment());
        return new MapSymbolLinkMeta(mapLink, realEnd1, realEnd2);
    }

    public ObjectStateHolderVector getAllObjectFromClass(String classType, ObjectStateHolderVector allbjects) throws
        Exception
    {
        String objClass;
        int k;
        ObjectStateHolderVector res = new ObjectStateHolderVector();
        for (k = 0; k < allbjects.size(); k++)
        {
            ObjectStateHolder curObj = allbjects.get(k);
            objClass = curObj.getObjectClass();
            // The class match ignores case. Only an exact class match is made; subclasses are not
            // included.
            if (objClass.equalsIgnoreCase(classType))
            {
                res.add(curObj);
            }
        }
        return res;
    }

    public MapSymbolNode createMapNodeGeneral(MapView view,
                                                     CmdbObjectID fatherId,
                                                     PatternElementNumber tqlNodeNumber,
                                                     CmdbObject anode,
                                                     Hashtable haveBeenCreated,
                                                     String layerType,
                                                     HashSet hasSoftLink) throws DortanorException
    {
        CmdbClassModel classModel =  this.getViewUpdateEnvironment()
        .getClassModel();
        DataFactory dataFactory = DataFactoryCreator.create(classModel);
        // The TQL node number is passed into the symbol id as its group id, so one CMDB object
        // reached through different TQL nodes gets a separate symbol for each.
        Integer groupId = new Integer(tqlNodeNumber.getNumber());
        CmdbObjectID symbolId = SymbolFactory.getObjectSymbolId(view.getId(),
            anode.getID(), groupId, null, dataFactory);
        return new MapSymbolNode(view, anode, tqlNodeNumber, fatherId, symbolId,
            classModel);

     }

    public int saveLayerProperties(CmdbObjectID viewId,
                                   CmdbObjectID layerId, LayerLayout layerProperties)
    {
        if (cat.isDebugEnabled())
        {
            cat.debug(new StringBuffer()
                      .append(" in saveLayerProperties for viewID ")
                      .append(viewId)
                      .append(" layerId ")
                      .append(layerId)
                      .toString());
        }

        // Returns -1 on success and -2 when the view or layer is missing or an unexpected error
        // occurs.
        int result = -1;

        // if layer properties is default remove then
        if (layerProperties.isDefault())
        {
            if (cat.isDebugEnabled())
            {
                cat.debug("layer properties i got is defulat so remove layer Properties !!");
            }
            result = this.removeLayerProperties(layerId, viewId);
            return result;
        }

        DefaultMutableTreeNode node;
        MapView view;
        try
        {
            //  get view and the node
            view = this.getCacheManager().getView(viewId);
            if (view == null)
            {
                cat.error(new StringBuffer()
                          .append("ViewUpdateManager.saveLayerProperties: cannot find view by viewId: ")
                          .append(viewId).toString());
                return -2;
            }
            node = view.getTreeNode(layerId);

            if (node == null)
            {
                cat.warn(new StringBuffer()
                         .append("ViewUpdateManager.saveLayerProperties: cant find layer: ")
                         .append(layerId)
                         .append(", viewId: ")
                         .append(viewId)
                         .toString());
                return -2;
            }

            ObjectStateHolder layerProp = layerProperties
                .toObjectStateHolder();

            layerProp.setAttribute(new AttributeStateHolder(
                "layerproperties_viewName", view.getViewName(),
                0));

            // A data or parameter error from the world update is only logged. The node still gets
            // the new properties and -1 is returned.
            try
            {
                WorldManagerDAO worldMngr = WorldManagerDAO.getInstance();
                worldMngr.updateObject(layerProp);
            }
            catch (DortanorDataException e)
            {
                cat
                    .error(
                        "ViewUpdateManager.saveLayerProperties failed !", e);
            }
            catch (DortanorIllegalParameterException e)
            {
                cat
                    .error(
                        "ViewUpdateManager.saveLayerProperties failed !", e);
            }

            // The in-memory node is updated only after the world update has been attempted, and
            // only with properties that carry the view name.
            putLayerPropertiesOnNode(node, layerProp);
        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.saveLayerProperties failed !", e);
            result = -2;
        }

        return result;
    }

    /**
     * remove layer properties object from the world DB
     *
     * @param layerId layer id to delete
     * @param viewId view to which the layer belanouge
     * @return -1 on success, -2 if failed
     */
    public int removeLayerProperties(CmdbObjectID layerId, CmdbObjectID viewId)
    {
        if (cat.isDebugEnabled())
        {
            cat
                .debug(new StringBuffer()
                       .append("in removeLayerProperties. layerId: ")
                       .append(layerId).append(", viewId: ").append(
                    viewId).toString());
        }

        int result = -1;

        MapView view;
        DefaultMutableTreeNode node;
        try
        {
            //  get view and the node
            view = this.getCacheManager().getView(viewId);
            if (view == null)
            {
                cat.error(new StringBuffer()
                          .append("ViewUpdateManager.removeLayerProperties: cannot find view by viewId: ")
                          .append(viewId).toString());
                return -2;
            }

            // No null check is made here, unlike in saveLayerProperties. A missing layer throws in
            // the cast below, which is caught and returned as -2.
            node = view.getTreeNode(layerId);

            MapSymbolNode nodeOSH = (MapSymbolNode) node.getUserObject();

            // The node is reset to default layout before the world delete, so memory shows
            // defaults even if the delete fails.
            nodeOSH.setLayerProperties(new LayerLayout());

            // remove it from the world
            ObjectStateHolder layerprop = new ObjectStateHolder(
                "layerproperties",
                7);

            try
            {
                WorldManagerDAO worldMngr = WorldManagerDAO.getInstance();
                worldMngr.removeObject(layerprop);
            }
            catch (Exception ex)
            {
                // if its does not exsis we see it here
                if (cat.isDebugEnabled())
                {
                    cat.debug(
                        "remove layer properties from db return",
                        ex);
                }
            }

        }
        catch (Exception e)
        {
            cat.error("ViewManagerDAO.removeLayerProperties failed !",
                      e);
            result = -2;
        }

        return result;
    }

    /**
     * put the given layer properties on the node
     *
     * @param node
     * @param layerProperties
     */
    public void putLayerPropertiesOnNode(DefaultMutableTreeNode node,
                                         ObjectStateHolder layerProperties)
    {

        if (cat.isDebugEnabled())
        {
            cat
                .debug(new StringBuffer()
                       .append("putLayerPropertiesOnNode on node ")
                       .append(node)
                       .append(" layer propertyies ")
                       .append(layerProperties.toXmlString()).toString());
        }

        MapSymbolNode nodeOsh = (MapSymbolNode) node.getUserObject();

        LayerLayout lp = new LayerLayout(layerProperties);

        // put the layer propertise on node
        try
        {
            nodeOsh.setLayerProperties(lp);

            MapLayer layer = nodeOsh.getLayer();
            // A missing layer gets a fresh MapLayer, but that layer is not attached to the node,
            // so the label size and layout set below do not reach the node.
            if (layer == null)
            {
                layer = new MapLayer(nodeOsh.getSymbolId(),
                                     "regular");
            }
            layer.setMaxLabelSize(lp.getMaxLabelSize());

            layer.setCurrentLayout(lp.getCurrentLayout());
        }
        catch (Exception e)
        {
            cat
                .error(
                    new StringBuffer()
                    .append("ViewManagerDAO.putLayerPropertiesOnNode failed ! cant put layer properties on symbol ")
                    .append(node).toString(), e);
        }
    }

    public void putLayerProtertiesOnView(ObjectStateHolderVector oshv,
                                         MapView view)
    {
    }

    /**
     * save manual node from user that represents label
     *
     * @param labelOsh manual node all manual props should alread been fill
     * @param viewId  view to which the manual was added
     * @return the result of saveManualLayerFromUser
     */
    public int saveLabelFromUser(ObjectStateHolder labelOsh,
                                 CmdbObjectID viewId) throws DortanorException
    {

        if (cat.isDebugEnabled())
        {
            cat.debug(new StringBuffer().append("in saveLabelFromUser got ")
                      .append(labelOsh.toXmlString()).toString());
        }

        ObjectStateHolderVector stam = new ObjectStateHolderVector();
        // Wraps the single label in a vector so the manual layer path handles it. The result is
        // the same -1 that saveManualLayerFromUser returns.
        stam.add(labelOsh);
        return (saveManualLayerFromUser(stam, viewId));
    }


    /**
     * save manual layer provided from user
     *
     * @param manuals
     *            manual layer node all manual props should alread been fill
     * @param viewId
     *            view to which the manual was added
     * @return always -1
     */
    public int saveManualLayerFromUser(ObjectStateHolderVector manuals,
                                       CmdbObjectID viewId) throws DortanorException
    {
        int result = -1;
        return result;
    }

    /**
     * delete all manuals that belong to a view from the db
     *
     * @param viewId the given view id
     */
    public void deleteViewManualsFromDb(CmdbObjectID viewId)
    {
        MapViewLight viewLight;
        String viewName;
        ObjectStateHolder node, layer, link,LP;

        try
        {
            try
            {
                viewLight = this.getCacheManager().getViewLight(viewId);
                viewName = viewLight.getViewName();
            }
            catch (Exception e)
            {
                if (cat.isDebugEnabled())
                {
                    cat.debug(new StringBuffer()
                              .append("deleteViewManualsFromDb didnt find view ")
                              .append(viewId).toString());
                }
                return;
            }

            if (cat.isDebugEnabled())
                cat.debug(new StringBuffer()
                          .append("deleteViewManualsFromDb for view ")
                          .append(viewId).append(", name: ")
                          .append(viewName).toString());

            WorldManagerDAO worldMngr = WorldManagerDAO.getInstance();

            node = new ObjectStateHolder("mapnode",
                                         7);
            node.setAttribute(new AttributeStateHolder(
                "mapnode_viewName", viewName));

            // Each kind of manual item is deleted on its own. A data error for one kind, such as
            // none existing, does not stop the others.
            try
            {
                worldMngr.removeGroup(node);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat
                        .debug(new StringBuffer()
                               .append("didnt find manual nodes to delete for view ")
                               .append(viewId).toString());
                }
            }

            layer = new ObjectStateHolder(
                "maplayer",
                7);
            layer.setAttribute(new AttributeStateHolder(
                "maplayer_viewName", viewName));

            try
            {
                worldMngr.removeGroup(layer);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat
                        .debug(new StringBuffer()
                               .append("didnt find manual layers to delete for view ")
                               .append(viewId).toString());
                }
            }

            link = new ObjectStateHolder(
                "maplink",
                7);
            link.setAttribute(new AttributeStateHolder(
                "maplink_viewName", viewName));
            try
            {
                worldMngr.removeGroup(link);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat
                        .debug(new StringBuffer()
                               .append("didnt find manual links to delete for view ")
                               .append(viewId).toString());
                }
            }

            // remove all the layer properties that belongs to this view id
            LP = new ObjectStateHolder(
                "layerproperties",
                7);
            LP.setAttribute(new AttributeStateHolder(
                "layerproperties_viewName", viewName));
            try
            {
                worldMngr.removeGroup(LP);
            }
            catch (DortanorDataException e)
            {
                if (cat.isDebugEnabled())
                {
                    cat.debug(new StringBuffer().append("didnt find layer properties to delete for view ")
                                               .append(viewId).toString());
                }
            }

        }
        catch (Exception ex)
        {
            cat.error("deleteViewManualsFromDb failed", ex);
        }
    }

    public void deleteNodeManualsFromDb(Vector symbols, String objectClass)
    {
    }

    public long getIndexFromPqlResult(Hashtable pqlResult)
    {
        Long indx;
        Integer zero = new Integer(0);
        // The index is kept under key Integer 0 in the result table and is removed here, so the
        // table holds only real results afterwards. A second call returns 0. A value that is not a
        // Long throws ClassCastException.
        indx = (Long) pqlResult.get(zero);
        pqlResult.remove(zero) ;
        if (indx == null)
        {
            if (cat.isDebugEnabled())
                cat.debug(" getIndexFromPqlResult returned 0 !");
            return 0;
        }
        if (cat.isDebugEnabled())
            cat.debug(" getIndexFromPqlResult returned " + indx);
        return indx.longValue();
    }
}
