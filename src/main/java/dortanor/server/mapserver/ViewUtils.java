/*
 * Static helpers that work on a map view's Swing tree, where each DefaultMutableTreeNode holds a
 * SymbolBase and a node's direct children form its layer. Query helpers walk direct children or
 * root paths to find links, soft links, meta links, connected ids and layer states.
 * createDuplicateNode and duplicateLayerWithNewFather call each other to copy a node with its
 * whole subtree under another father, resolve soft links to the real node and attach the copies
 * through MapView.addNodeChild. shouldDeleteViewNodes compares two view definitions, and the two
 * send methods publish events through MsgManagerDAO, closing the session in every case. Shared
 * state is limited to the static logger category and its cached Class object.
 */
package dortanor.server.mapserver;

import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.view.manager.ViewEnvironment;
import dortanor.server.mapserver.symbols.LayerStatesHolder;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.SymbolView;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.view.PqlNodeInfo;
import dortanor.server.mapserver.viewrules.ViewRule;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.sql.Time;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Category;

public class ViewUtils {
    
    /**
     * The logger is named after this class's fully qualified name; the Class object is loaded once
     * through classForName and cached in viewUtilsClass, which keeps the value because its own
     * declaration has no initializer that would run afterwards and reset it.
     */
    protected static Category cat = Category.getInstance((ViewUtils.viewUtilsClass == null ? (ViewUtils.viewUtilsClass = classForName("dortanor.server.mapserver.ViewUtils")) : ViewUtils.viewUtilsClass).getName());
    
    /**
     * format a time in millis as hh:mm:ss
     */
    public static String formatTime(long time) {
        // java.sql.Time keeps the full millisecond value, but toString prints only the time of day
        // in the JVM default time zone, so the date part is dropped and the same value can print
        // differently on hosts set to other zones.
        Time t = new Time(time);
        return t.toString();
    }
    
    /**
     * get the brother (or non brother) links under the layer in the view tree
     */
    public static Vector getBrotherLinks(CmdbObjectID layerId, boolean isBrother, MapView myView) throws Exception {
        // layerId must name a node of myView's tree; only its direct children are checked and
        // non-link children are ignored. A link is kept when its isLinkBrother flag equals
        // isBrother, so false returns every link child that is not a brother link.
        if (cat.isDebugEnabled()) {
            cat.debug("in getBrotherLinksFromDB. layerId: " + layerId + ", isBrother: " + isBrother + ", viewId: " + myView.getId());
        }
        Vector result = new Vector();
        DefaultMutableTreeNode node = myView.getTreeNode(layerId);
        if(cat.isDebugEnabled()) {
            cat.debug("father of the layer is " + node.getUserObject());
        }
        Enumeration e = node.children();
        for(; e.hasMoreElements(); ) {
            DefaultMutableTreeNode cur = (DefaultMutableTreeNode)e.nextElement();
            SymbolBase curObj = (SymbolBase)cur.getUserObject();
            if(curObj instanceof SymbolLink) {
                // Children holding a SymbolLink must be MapSymbolLink instances for this cast to
                // succeed.
                MapSymbolLink msl = (MapSymbolLink) curObj;
                boolean isLinkBrother = msl.isLinkBrother();
                if(isBrother == isLinkBrother) {
                    result.add(msl);
                }
            }
        }
        
        if(cat.isDebugEnabled()) {
            cat.debug("end of getBrotherLinksFromDB return " + result);
        }
        return result;
    }
    
    /**
     * return the links whose both ends are in the layer; their tree nodes are added to resultLinks
     */
    public static Vector getLinksForLayer(
                                            Vector layerObjects,
                                            Vector allLinks,
                                            Vector resultLinks
                                         ) throws Exception {
        // layerObjects holds symbols while allLinks holds tree nodes whose user objects are
        // symbols; res receives each matching MapSymbolLink and resultLinks its tree node, so the
        // two grow in step.
        Vector res = new Vector();
        
        // build a hash with the id of all the objects in the layer
        HashSet layerId = new HashSet();
        // Null or empty input returns an empty vector without touching resultLinks, which
        // otherwise must be non-null once a link matches.
        if (layerObjects == null || allLinks == null || layerObjects.size() == 0 || allLinks.size() < 1) {
            return res;
        }
        // Only SymbolNode entries contribute ids; links or other symbols in layerObjects are
        // skipped, and repeated ids collapse in the set.
        for (int i=0; i<layerObjects.size(); ++i) {
            SymbolBase layerObject = (SymbolBase)layerObjects.get(i);
            if (layerObject instanceof SymbolNode) {
                layerId.add(((SymbolNode)layerObject).getSymbolId());
            }
        }
        
        // check for each link - if both its ends are in layerId
        Enumeration i = allLinks.elements();
        for( ; i.hasMoreElements(); ) {
            
            DefaultMutableTreeNode cur = (DefaultMutableTreeNode)i.nextElement();
            SymbolBase sb = (SymbolBase)cur.getUserObject();
            if (sb instanceof MapSymbolLink) {
                MapSymbolLink curLink = (MapSymbolLink)sb;
                CmdbObjectID end1 = curLink.getEnd1();
                CmdbObjectID end2 = curLink.getEnd2();
                // Example: layer nodes A and B with links A-B and A-C keeps only A-B, because C's
                // symbol id is not in the set; a reflexive link A-A is kept since both ends match.
                if (layerId.contains(end1) && layerId.contains(end2)) {
                    res.add(curLink);
                    resultLinks.add(cur);
                }
            }
        }
        
        return res;
    }

    public static Vector getSoftLinkOfSymbol(MapSymbolNode symbolN,MapView view ) {
        
        // Returns null, not an empty vector, both when symbolN is itself a soft link and when it
        // has no soft links, so callers must check for null. Otherwise the result holds one tree
        // node per soft id found in the view, and may be empty.
        Vector res = new Vector(); 
    
        if(symbolN.isSoftLink()) {            
            if(cat.isDebugEnabled()) {
                cat.debug("its a soft link itself !!");        
            }
            return null;
            
        } else if (!symbolN.hasSoftLinks()) {
            
            if(cat.isDebugEnabled()) {
                cat.debug("no soft links returned null !! **");    
            }
            return null; 
        }         
        
        CmdbObjectIds allsymbolId = symbolN.getSoftIds();    
        for(ReadOnlyIterator idsIterator = allsymbolId.getIdsIterator(); idsIterator.hasNext(); ) {
            CmdbObjectID id =  (CmdbObjectID)idsIterator.next();
            DefaultMutableTreeNode treeNode = view.getTreeNode(id) ;
            // A soft id with no tree node in this view is logged as a warning and skipped, so the
            // result can be shorter than the id set.
            if(treeNode!=null ) {
                res.add(treeNode);
            } else {
                cat.warn("soft link by id not found in view. view: " + view.getViewName() + ", symbol: " + symbolN + ", softLinkId: " + id);
            }
        }
        return res;
    }
    
    /**
     * return the layer states in one osh
     */
    public static ObjectStateHolder getLayerIndicators(DefaultMutableTreeNode father, MapView view) {
        
        try {
        
            // A leaf father is treated as a single symbol and its own user object must be a
            // MapSymbolNode; for a non-leaf only direct MapSymbolNode children are counted, so
            // links and deeper descendants do not contribute.
            LayerStatesHolder layerHolder = new LayerStatesHolder();
            if (father.isLeaf()) {
                MapSymbolNode symbol = (MapSymbolNode)father.getUserObject();
                layerHolder.addSymbol(symbol, view);
            } else {
                Enumeration ee = father.children();
                for(; ee.hasMoreElements(); ) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)ee.nextElement();
                    Object oo = node.getUserObject();
                    if(oo instanceof MapSymbolNode) {
                        MapSymbolNode symbol = (MapSymbolNode)oo;
                        layerHolder.addSymbol(symbol, view);
                    }
                }
    
            }
            return layerHolder.toOSH();
            
        } catch (Exception e) {
            // Any failure, including a failed cast, is logged and yields a new empty
            // ObjectStateHolder instead of an exception.
            cat.error("getLayerIndicators failed ", e);
            return new ObjectStateHolder();
        }
    }
    
    /**
     * a recursive function to return the nodes under root at the given level (or leaves above it)
     * @return : get vector of tree nodes
     */
    public static Vector getTreeLevel(DefaultMutableTreeNode root, int level) {
        
        // Depth comes from DefaultMutableTreeNode.getLevel, measured from the tree's real root,
        // not from the root argument. Example: level 2 from the root returns every depth-2 node
        // plus any depth-1 leaf; if root is already deeper than level, recursion continues down
        // and returns the leaves.
        Vector result = new Vector();
        
        if (root.isLeaf() || root.getLevel() == level) {
            result.add(root);
            return result;
        }
        
        Enumeration e = root.children();
        for(; e.hasMoreElements(); ) {
            DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)e.nextElement();
            result.addAll(getTreeLevel(curChild, level));
        }
        
        return result;
    }
    
    public static MapSymbolLink createMapServerLink (MapView view, CmdbObjectID end1, CmdbObjectID end2, CmdbObjectID fatherId, CmdbLink aLink, PatternElementNumber tqlNodeNumber, int brother, ViewEnvironment viewEnvironment) throws DortanorException {
        
        // The link symbol id is derived from the view id, the CMDB link id, the TQL node number
        // and both ends, so the same CMDB link reached through another pattern node or between
        // other end symbols gets its own symbol id.
        CmdbClassModel classModel = viewEnvironment.getClassModel();
        DataFactory dataFactory = DataFactoryCreator.create(classModel);
        CmdbLinkID symbolId = SymbolFactory.getLinkSymbolId(view.getId(), aLink.getID(), new Integer(tqlNodeNumber.getNumber()), end1, end2, dataFactory);
        MapSymbolLink link = new MapSymbolLink(view, aLink, tqlNodeNumber, fatherId, end1, end2, symbolId, classModel);
        if (view != null) {
            link.setViewId(view.getId());
        }
        // getObjectConnected later reads this value back through isBrother, treating 1 and 2 as
        // the end the link was found from.
        link.setBrother(brother);
        return link;
    }
    
    public static void sendEventAboutView(MapView view, String msg, MamCustomerID customerId)
    {
        // The view is wrapped in a SymbolView that travels as the event payload, with the view id
        // passed alongside as the message object id.
        CmdbObjectID viewId = view.getId();
        if (cat.isDebugEnabled()) {            
            cat.debug("in sendEventAboutView: " + viewId + " type: " + msg);           
        }
        SymbolView symbolView = new SymbolView(view);
        symbolView.setViewId(viewId);
        if (cat.isDebugEnabled()) {            
            cat.debug("class is " + symbolView.getNodeClass());              
        }                
        
        MessageSenderSessionAttr messageSenderSessionAttr = null;
        // The context is built for the customer and serialized to a string that is sent along with
        // the message.
        MamContext context = MamContextFactory.create(customerId, "LayerManagerFactory");
        // Any Throwable from init or send is only logged, so a failed send never reaches the
        // caller; the finally block still closes the session, passing null when init itself
        // failed.
        try {
            messageSenderSessionAttr = MsgManagerDAO.init();
            MsgManagerDAO.sendMsg(customerId, symbolView, msg, viewId, messageSenderSessionAttr, MamContextFactory.toMsgString(context));
        }
        catch(Throwable throwable)
        {
            cat.error("cant sent msg: " + msg, throwable);
        }
        finally
        {
            MsgManagerDAO.close(messageSenderSessionAttr);
        }
    }

    public static void sendEventWithOSHV(ObjectStateHolderVector data, String eventType, String sender, MamCustomerID customerId)
    {
        // A null or empty vector returns before any messaging session is opened.
        if (data == null || data.size() < 1) {
            if (cat.isDebugEnabled()) {            
                cat.debug("nothing to send. type: " + eventType);              
            }            
            return;
        }
        
        MessageSenderSessionAttr messageSenderSessionAttr = null;
        try {
            messageSenderSessionAttr = MsgManagerDAO.init();
            // A fresh object id is generated for each message rather than taken from the data
            // being sent.
            CmdbObjectID objectId = CmdbObjectID.Factory.createObjectID();
            MsgManagerDAO.sendMsgWihtMsg(customerId, data, eventType, objectId, messageSenderSessionAttr, sender);
            if (cat.isDebugEnabled()) {            
                cat.debug("sendEventWithOSHV msg was send !! from " + sender);            
            }            
            
        }
        catch(Exception ex)
        {
            cat.error("sendEventWithOSHV send event from " + sender + " failed !!",ex);
        }
        finally
        {
            // Closing runs on both success and failure, with a null attribute when init threw.
            MsgManagerDAO.close(messageSenderSessionAttr);
        }
    }
    
    
    /**
     * Returns true, meaning the view's nodes must be rebuilt, as soon as one check finds a
     * difference, in this order: PQL name, father rules, brother rules, PQL node info, then the
     * merge-layer flag; false comes back only when all five match.
     */
    public static boolean shouldDeleteViewNodes(MapView oldView, MapView newView) {
        
        if (cat.isDebugEnabled()) {            
            cat.debug("in shouldDeleteViewNodes");              
        }            
        
        
        // both views should have the same pql name
        if (!oldView.getPqlName().equals(newView.getPqlName())) {
            if (cat.isDebugEnabled()) {            
                cat.debug("views have different pqls !");              
            }            
            return true;
        }
        
        // check that the 2 views have the same father rules
        if (!areRulesTheSame(oldView.getFatherRules(), newView.getFatherRules())) {
            return true;
        }

        // check that the 2 views have the same brother rules
        if (!areRulesTheSame(oldView.getBrothersRules(), newView.getBrothersRules())) {
            return true;
        }
        
        // check if the 2 views have the same pql node info
        if (!arePqlNodeInfoTheSame(oldView, newView)) {
            return true;
        }


        // check that the merge layer doesnt change .. if merge change .. need to reload
        if (oldView.isMergeLayerInThisView() != newView.isMergeLayerInThisView()) {
            return true;
        }
        
        return false;
        
    }
    
    
    /**
     * Two tables match when they have the same size and every old key maps to an equal PqlNodeInfo
     * in the new table. Values in oldInfo must be non-null, since equals is called on them.
     */
    public static boolean arePqlNodeInfoTheSame(MapView oldv, MapView newv) {
        
        if (cat.isDebugEnabled()) {            
                cat.debug("in arePqlNodeInfoTheSame");              
        }            
        
        Hashtable oldInfo = oldv.getPqlNodeInformation();
        Hashtable newInfo = newv.getPqlNodeInformation();
        
        // A size mismatch settles the answer without comparing any entries.
        if (oldInfo.size() != newInfo.size()) {
            return false;
        }
        
        Enumeration ee = oldInfo.keys();
        for(; ee.hasMoreElements(); ) {
            Integer key = (Integer)ee.nextElement();
            PqlNodeInfo oldI = (PqlNodeInfo)oldInfo.get(key);
            PqlNodeInfo newI = (PqlNodeInfo)newInfo.get(key);
            if (!oldI.equals(newI)) {
                if (cat.isDebugEnabled()) {            
                    cat.debug("pql nodeInfo "+ key + " not equal .. rebuild");              
                }            
                return false;
            }
        }
        
        return true;  
        
    }
    
    /**
     * check that all the rules in the vectors are the same
     */
    private static boolean areRulesTheSame(Vector first, Vector second) {
        // Comparison is by mutual containment under ViewRule.equals, so order and repeat counts
        // are ignored: [a, a, b] and [b, a] count as the same rules.
        return areAllRulesFromFirstCollInTheSecondColl(first, second) && areAllRulesFromFirstCollInTheSecondColl(second, first);
    }
    
    
    /**
     * check that all the rules in the first vector are in the second. return false if not
     */
    private static boolean areAllRulesFromFirstCollInTheSecondColl(Vector first, Vector second) {
        
        if (cat.isDebugEnabled()) {            
                cat.debug("are rules the same");              
        }            
        
        // The nested scan costs up to first.size() times second.size() equals calls. The flag
        // stops the inner loop on the iteration after a match, and the first unmatched rule
        // returns false at once; an empty first vector returns true.
        for(int i=0; i<first.size(); ++i) {
            ViewRule cur = (ViewRule)first.get(i);
            boolean foundSame = false;
            for(int k=0; k<second.size(); ++k) {
                if(foundSame) {
                    break;
                }
                ViewRule cursec = (ViewRule)second.get(k);
                
                if (cat.isDebugEnabled()) {            
                    cat.debug("check :: " + cur + " ---- " + cursec);
                }            
                if(cursec.equals(cur)) {
                    if (cat.isDebugEnabled()) {            
                        cat.debug("found same!!");              
                    }            
                    foundSame = true;
                }
            }
            
            if (!foundSame) {
                if (cat.isDebugEnabled()) {            
                    cat.debug("not same rules. return false !!");              
                }            
                return false;
            }
        }
        return true;
    }
    
    /**
     * create a new tree node in original add duplicated node with soft links and add it to the tree. return the new node which is the duplicated node
     */
    public static DefaultMutableTreeNode createDuplicateNode(MapSymbolNode sourceObjOriginal, CmdbObjectID fatherId, MapView myView, Vector nodesToGroup, ViewEnvironment viewEnvironment) throws Exception {
        
        // fatherId must be in the tree. The cycle check runs before anything is computed, so a
        // node whose object and PQL id already appear on the father's path is never copied and
        // null is returned.
        DefaultMutableTreeNode father = myView.getTreeNode(fatherId);
        if(isThereCircle(father, sourceObjOriginal)) {
            return null;
        }
        
        if (cat.isDebugEnabled()) {            
            cat.debug("ViewUtils.createDuplicateNode: original node " + sourceObjOriginal);              
        }            
        CmdbClassModel classModel = viewEnvironment.getClassModel();
        DataFactory dataFactory = DataFactoryCreator.create(classModel);
        Integer pqlId = new Integer(sourceObjOriginal.getPqlId());
        // The duplicate's symbol id is computed from the view, object, PQL id and new father, and
        // that same id is what isNodeAlreadyInLayer looks up in the view before any copy is made.
        CmdbObjectID symbolIdForDuplicated = SymbolFactory.getObjectSymbolId(myView.getId(), sourceObjOriginal.getObjectId(), pqlId, fatherId, dataFactory);
        if (isNodeAlreadyInLayer(myView, sourceObjOriginal, fatherId, symbolIdForDuplicated)) {
            if (cat.isInfoEnabled()) {            
                cat.info("!! ViewUtils.createDuplicateNode: the father is already has such node. no dublication.");
            }
            return null;
        }
        // clone the original symbol for the duplication
        MapSymbolNode duplicatedSymbol = (MapSymbolNode)sourceObjOriginal.clone();

        // set the new symbol Id for the duplicated symbol
        duplicatedSymbol.setSymbolId(symbolIdForDuplicated);

        /**
         * now deal with the original symbol
         */
        // get the real node .. check if the node is a soft link itself !!
        MapSymbolNode realOriginal = sourceObjOriginal;
        // Resolving through getSoftLinkId attaches the new soft link to the real node instead of
        // to another soft link, so soft links do not form chains.
        if (sourceObjOriginal.isSoftLink()) {
            // the true original node is the one the soft link points to
            if(cat.isDebugEnabled()) {                        
                cat.debug("the duplicated node is soft link itself find the real node");
            }
            DefaultMutableTreeNode treeNode = myView.getTreeNode(sourceObjOriginal.getSoftLinkId());
            realOriginal = (MapSymbolNode)treeNode.getUserObject();
            
            if (cat.isDebugEnabled()) {            
                cat.debug("found real node " + realOriginal);              
            }            
        }
        
        // add soft link to the original node
        realOriginal.addSoftLink(duplicatedSymbol);
        // The back reference names the real node's symbol id even when sourceObjOriginal was
        // itself a soft link.
        duplicatedSymbol.setSoftLinkRealSymbolId(realOriginal.getSymbolId());
        
        // set the new father id for the duplicated symbol
        duplicatedSymbol.setParentId(fatherId);
        
        if (cat.isDebugEnabled()) {            
            cat.debug("createDuplicateNode original: " + sourceObjOriginal + ", soft: " + duplicatedSymbol);              
        }            
        

        // create a new node and add the node to the tree
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(duplicatedSymbol);
        
        // The copy is attached under the father before its children are duplicated, because the
        // nested calls look the duplicate up with getTreeNode as their own father.
        myView.addNodeChild(father, newNode);
        
        // mark the symbol as added
        duplicatedSymbol.setTempType(1);
        
        // now the same for his son. check if there are sons to handles
        if (realOriginal.getSonsSymbolCount() > 0) {
            
            if (cat.isDebugEnabled()) {            
                cat.debug("duplicated node should have children .... recursive call ....");              
            }            
            // recursive call !!
            Vector[] nodesAndLinks = getlayerNodesAndLinks(realOriginal, myView);
            Vector nodes = nodesAndLinks[0];
            Vector links = nodesAndLinks[1];
            duplicateLayerWithNewFather(nodes, links, duplicatedSymbol, myView, nodesToGroup, new Hashtable(), viewEnvironment);
           
            if (cat.isDebugEnabled()) {            
                cat.debug("after duplicate nodes childs new father is: " + duplicatedSymbol);              
            }            
            
        }
        return newNode;
    }
    
    private static boolean isNodeAlreadyInLayer(MapView view, MapSymbolNode node, CmdbObjectID newFatherId, CmdbObjectID newSymbolId) {
        // True when the computed id already exists anywhere in the view, or when the node's
        // current parent is already the target father, so copying a node under its own parent
        // creates nothing.
        return view.isNodeExists(newSymbolId) || node.getParentId().equals(newFatherId);
    }


    /**
     * create new link and put it in the tree
     */
    private static MapSymbolLink createDuplicateLink(MapSymbolLink link, Hashtable conversion, CmdbObjectID fatherId, MapView myView) throws Exception {
        // conversion maps each original node's symbol id to its duplicated MapSymbolNode, and the
        // link's original end ids are looked up in it.
        if(cat.isDebugEnabled()) {            
            cat.debug("in createDuplicateLink");
        }
        
        // copy of the link to duplicate
        MapSymbolLink sourceLinkOriginal = new MapSymbolLink(link);
        CmdbObjectID end1 = sourceLinkOriginal.getEnd1();
        CmdbObjectID end2 = sourceLinkOriginal.getEnd2();
        
        MapSymbolNode mapSymbolNode1 = (MapSymbolNode)conversion.get(end1);
        // An end that was not duplicated, because of a cycle or an existing copy, makes the whole
        // link skipped with a null return and an info log.
        if (mapSymbolNode1 == null) {
            cat.info("cant duplicate link " + link + ", cant find end1 " + end1);            
            return null;
        }

        MapSymbolNode mapSymbolNode2 = (MapSymbolNode)conversion.get(end2);
        if (mapSymbolNode2 == null) {
            cat.info("cant duplicate link " + link + ", cant find end2 " + end2);            
            return null;
        }
        
        
        CmdbObjectID newEnd1 = mapSymbolNode1.getSymbolId();
        CmdbObjectID newEnd2 = mapSymbolNode2.getSymbolId();
        
        // set the new ends Id for the duplicated link
        sourceLinkOriginal.setEnd1(newEnd1);
        sourceLinkOriginal.setEnd2(newEnd2);
        
        // set the new father id for the duplicated symbol
        sourceLinkOriginal.setParentId(fatherId);
                
        // create a new node and add the node to the tree
        DefaultMutableTreeNode newLink = new DefaultMutableTreeNode(sourceLinkOriginal );

        // fatherId must already be in the tree, which holds in duplicateLayerWithNewFather because
        // the father duplicate is attached before its links are copied.
        DefaultMutableTreeNode father = myView.getTreeNode(fatherId);

        myView.addNodeChild(father, newLink);
        
        // mark the link as added
        sourceLinkOriginal.setTempType(1);
        return sourceLinkOriginal;
    }
    
    /**
     * check if there is a circle
     * @param father 
     * @param newChild 
     * @return true - if there is a circle
     */
    public static boolean isThereCircleApplyChildren(DefaultMutableTreeNode father, DefaultMutableTreeNode newChild) {
        
        // Checks newChild and, recursively, every descendant against the father's root path, so a
        // subtree placed under father is rejected if any node in it would repeat an ancestor.
        // Every node in the subtree must hold a MapSymbolNode.
        MapSymbolNode mapNodeChild = (MapSymbolNode)newChild.getUserObject();
        if(isThereCircle(father, mapNodeChild)) {
            return true;
        }
        
        Enumeration children = newChild.children();
        for(; children.hasMoreElements(); ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            if(isThereCircleApplyChildren(father, child)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * cycle preventing:
     * check in the path of the new father .. is there someone with the same objectId and pqlId as the new child
     * @param father
     * @param newChild
     * @return true - if found a cycle
     */
    private static boolean isThereCircle(DefaultMutableTreeNode father, MapSymbolNode newChild) {
        
        // Example: path root, A (object 5, PQL 2), father; a child with object 5 and PQL 2 is a
        // cycle, while object 5 with PQL 3 is not, since the same object may appear under
        // different pattern nodes.
        CmdbObjectID childObjectId = newChild.getObjectId();
        int childPqlId = newChild.getPqlId();
        
        // getPath runs from the tree root down to father inclusive, and every node on it, root
        // included, must hold a MapSymbolNode for the cast below.
        TreeNode[] path = father.getPath();
        
        for(int i=0; i<path.length; ++i) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path[i];
            MapSymbolNode cur = (MapSymbolNode)treeNode.getUserObject();
            if (childObjectId.equals(cur.getObjectId()) && childPqlId == cur.getPqlId()) {
                if (cat.isInfoEnabled()) {            
                    cat.info("preventing a cycle in the view: node " + newChild + " cant be child of " + father + " cycle at " + cur);              
                }            
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * return the nodes and the links under a layer split
     */
    private static Vector[] getlayerNodesAndLinks(MapSymbolNode layerFather, MapView view) {
        
        // Only direct children of the layer are split: index 0 holds MapSymbolNode entries and
        // index 1 MapSymbolLink entries, and other user object types are dropped. layerFather's
        // symbol id must be in the view tree.
        Vector allLinks = new Vector();
        Vector allNodes = new Vector();

        DefaultMutableTreeNode treeNode = view.getTreeNode(layerFather.getSymbolId());

        Enumeration enumeration = treeNode.children();
        for (; enumeration.hasMoreElements(); ) {
            DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode)enumeration.nextElement();
            SymbolBase base = (SymbolBase)defaultMutableTreeNode.getUserObject();
            if (base instanceof MapSymbolLink) {
                allLinks.add(base);
            } else if (base instanceof MapSymbolNode) {
                allNodes.add(base);
            }
        }
        
        Vector[] result = new Vector[2];
        result[0] = allNodes;
        result[1] = allLinks;
        return result;       

    }
    
    
    /**
     * duplicate the given nodes and links under "newFather(layer)"
     * the duplicated children get newFather id as their father id
     */
    public static Vector duplicateLayerWithNewFather(Vector layerObjects, Vector layerLinks, MapSymbolNode newFather, MapView myView, Vector nodesToGroup,
            Hashtable objectsUpdatedInTransaction, ViewEnvironment viewEnvironment) throws Exception {
        
        if(cat.isDebugEnabled()) {                
            cat.debug("in duplicateLayerWithNewFather");
        }
        
        // Nodes are duplicated before links because createDuplicateLink resolves link ends through
        // conversions, which only the node loop fills.
        Vector finalRes = new Vector();
        CmdbObjectID fatherId = newFather.getSymbolId();
        
        if(cat.isDebugEnabled()) {            
            cat.debug("new father is " + fatherId);
        }
        
        // the conversions between original and duplicated ids.. to be able to create the links
        Hashtable conversions = new Hashtable();
        
        // build the duplicated objects
        for (int i=0; i<layerObjects.size(); ++i) {
            MapSymbolNode currentObj = (MapSymbolNode)layerObjects.get(i);
            
            // A null result, from a cycle or a copy already present, leaves the node out of
            // conversions, so every link touching it is skipped as well.
            DefaultMutableTreeNode theNewNode = createDuplicateNode(currentObj, fatherId, myView, nodesToGroup, viewEnvironment);
            if(theNewNode != null) {
                nodesToGroup.add(theNewNode);
                
                // save the duplicated node and map the original id to it
                MapSymbolNode duplicatedNode = (MapSymbolNode)theNewNode.getUserObject();
                finalRes.add(duplicatedNode);
                // Keyed by the new symbol id; only copies made directly by this call are recorded,
                // not the nested ones made during recursion.
                objectsUpdatedInTransaction.put(duplicatedNode.getSymbolId(), duplicatedNode);

                CmdbObjectID originalId = currentObj.getSymbolId();
                conversions.put(originalId, duplicatedNode);
            }
        }
        
        // layerLinks may be null, in which case only nodes are duplicated; layerObjects must not
        // be null and may hold only MapSymbolNode entries.
        if (layerLinks != null) {
            // build the duplicated links
            for(int j=0; j<layerLinks.size(); ++j) {
                MapSymbolLink link = (MapSymbolLink)layerLinks.get(j);
                
                MapSymbolLink duplicatedLink = createDuplicateLink(link, conversions, fatherId, myView);
                if(duplicatedLink != null) {
                    finalRes.add(duplicatedLink);
                    objectsUpdatedInTransaction.put(duplicatedLink.getSymbolId(), duplicatedLink);
                }
            }
        }

        // Result order is every duplicated node first, then every duplicated link.
        return finalRes;
    }
    
    /**
     * check if a node is already existing in a layer
     */
    public static boolean isSymbolAlreadyInLayer(DefaultMutableTreeNode layerFather, MapSymbolNode symbol) {
        
        try {
            // Only direct children are checked. A child matches by its own symbol id or, when it
            // is a soft link, by the id it points to, so a soft copy of symbol counts as already
            // present.
            CmdbObjectID symbolId = symbol.getSymbolId();
            Enumeration ee = layerFather.children();
            for(; ee.hasMoreElements(); ) {
                DefaultMutableTreeNode cur = (DefaultMutableTreeNode)ee.nextElement();
                SymbolBase curOsh = (SymbolBase)cur.getUserObject();
                if (curOsh instanceof MapSymbolNode) {
                    if (symbolId.equals(((MapSymbolNode)curOsh).getSymbolId())) {
                        return true;
                    } else {
                        MapSymbolNode msn = (MapSymbolNode)curOsh;
                        if(msn.isSoftLink()) {
                            try {
                                if (symbolId.equals(msn.getSoftLinkId())) {
                                    return true;
                                }
                            } catch(Exception ex) { 
                                cat.error("LayerManagerDAO.isSymbolAlreadyInLayer failed !",ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and the method falls through to false, so an error reads the
            // same as an absent symbol.
            cat.error("LayerManagerDAO.isSymbolAlreadyInLayer failed !",e);        
        }
        
        if (cat.isDebugEnabled()) {            
            cat.debug("isSymbolAlreadyInLayer return false");              
        }            
        return false;
    }
 
    /**
     * put all the elements in the vector hash
     */    
    public static void putOSHVinHash(Hashtable objectsUpdatedInTransaction, Vector oshv) {
        
        // Entries are keyed by symbol id, and a later entry with the same id replaces the earlier
        // one. Anything that is not a SymbolNode is cast to SymbolLink, so the vector may hold
        // only those two kinds.
        for (int j=0; j<oshv.size(); ++j) {
            SymbolBase cur = (SymbolBase)oshv.get(j);
            if (cur instanceof SymbolNode) {
               objectsUpdatedInTransaction.put(((SymbolNode)cur).getSymbolId(), cur);
            } else {
                objectsUpdatedInTransaction.put(((SymbolLink)cur).getSymbolId(), cur);
            }
        }
    }
    
    /**
     * find the real object in the list
     */    
    public static MapSymbolNode findRealObject(Vector mapObjects) {
        // Returns the first MapSymbolNode in vector order that is not a soft link; links and soft
        // links are skipped, and null comes back when none is found or the vector is empty.
        for (int j=0; j<mapObjects.size(); ++j) {
            SymbolBase cur = (SymbolBase)mapObjects.get(j);
            if (cur instanceof MapSymbolNode) {
                MapSymbolNode currentObject = (MapSymbolNode)cur;
                if (!currentObject.isSoftLink()) {
                    return currentObject;
                }
            }
        }
        if (cat.isDebugEnabled()) {            
            cat.debug("didnt find real object. got " + mapObjects);
        }
        return null;
    }
    
    /**
     * find all the meta links in the layer that have symbolId as one of their real ends
     */
    public static Vector findMetaLinkInLayer(DefaultMutableTreeNode layer, CmdbObjectID symbolId)  {
        
        if (cat.isDebugEnabled()) 
            cat.debug("findMetaLinkInLayer for layer: " + layer + ", symbolId: " + symbolId);
        
        // Only direct children of layer are searched, and a meta link matches on either real end,
        // so one whose real ends are both symbolId is still added once.
        Vector allMetaLinks = new Vector();
        Enumeration ee = layer.children();
        for(; ee.hasMoreElements(); ) {
            DefaultMutableTreeNode cur = (DefaultMutableTreeNode)ee.nextElement();
            Object oo = cur.getUserObject();
            if (oo instanceof MapSymbolLinkMeta) {
                MapSymbolLinkMeta oldMeta = (MapSymbolLinkMeta)oo;
                if (oldMeta.getRealEnd1().equals(symbolId) ||
                    oldMeta.getRealEnd2().equals(symbolId)) {
                    allMetaLinks.add(oldMeta);
                }
            }
        }
        return allMetaLinks;        
    } 
    
    /**
     * check if the group is directly under the view root
     */
    public static boolean isGroupUnderTheView(CmdbObjectID groupId, MapView myView) {
        // groupId must be in the tree. The result is true only when the node holds a MapGroup and
        // its parent is the tree root; a group nested inside another layer, or a non-group node,
        // gives false.
        DefaultMutableTreeNode group = myView.getTreeNode(groupId);
        SymbolBase oshGroup = (SymbolBase)group.getUserObject();
        if (oshGroup instanceof MapGroup) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)group.getParent();
            return parent.isRoot();
        }
        return false;
    }

    /**
     * return the ids at the other end of the links whose original end is objId
     */
    public static HashSet getObjectConnected(Vector links, CmdbObjectID objId) {

        if (cat.isDebugEnabled()) {            
            cat.debug("ViewUtils.getObjectConnected");
        }
        // Each link's isBrother value names its original end: 1 means end1, 2 means end2. Example:
        // a link with end1 A, end2 B and value 2 has original B, so calling with objId B adds A,
        // while calling with A adds nothing. The set collapses repeated ids.
        HashSet result = new HashSet();
        Enumeration e = links.elements();
        for (; e.hasMoreElements(); ) {
            MapSymbolLink currentLink = (MapSymbolLink)e.nextElement();
            if (cat.isDebugEnabled()) {            
                cat.debug("ViewUtils.getObjectConnected: currentLink: " + currentLink);
            }
            CmdbObjectID realObjectEnd1Id = currentLink.getEnd1();
            CmdbObjectID realObjectEnd2Id = currentLink.getEnd2();
            try {
                int originalEnd = currentLink.isBrother();
                if (cat.isDebugEnabled()) {            
                    cat.debug("ViewUtils.getObjectConnected: original end got LINK_IS_BROTHERS = " + originalEnd );
                }
                CmdbObjectID originalEndId = null;
                CmdbObjectID otherEndId = null;
                if (originalEnd == 1) {
                    originalEndId = realObjectEnd1Id;
                    otherEndId = realObjectEnd2Id;
                } else if (originalEnd == 2) {
                    originalEndId = realObjectEnd2Id;
                    otherEndId = realObjectEnd1Id;
                } else {
                    // Any other value logs a warning and returns the ids gathered so far, so links
                    // after this one in the vector are not examined.
                    cat.warn("ViewUtils.getObjectConnected: original end: " + originalEnd);
                    return result;
                }

                // reflexive links are skipped
                if (!realObjectEnd1Id.equals(realObjectEnd2Id)) {
                    if (cat.isDebugEnabled()) {            
                        cat.debug("ViewUtils.getObjectConnected: original end " + originalEndId + " objid " + objId);
                    }
                    if (originalEndId.equals(objId)) {
                        if (cat.isDebugEnabled()) {            
                            cat.debug("ViewUtils.getObjectConnected: added object " + otherEndId);
                        }
                        result.add(otherEndId);
                    }
                }
            } catch (Exception e1) {
                // A failure on one link is logged and the loop moves on to the next link.
                cat.error("ViewUtils.getObjectConnected failed !", e1);            
            }
        }

        if (cat.isDebugEnabled()) {            
            cat.debug("ViewUtils.getObjectConnected returned " + result);
        }
        return result;
    }
    
  /**
      * get real Id's from all the nodes
      * isOnlyNew - take only the symbols where at least one is new
      */
    public static ObjectStateHolderVector getRealObjectIdsFromMapNodes (Vector vec, boolean isOnlyNew) {
        
        if(cat.isDebugEnabled()) {            
            cat.debug("in getRealObjectIdsFromMapNodes");
        }
        
        // Each distinct real id, the object id for nodes and the link id for links, yields one
        // ObjectStateHolder built with the symbol's class name; later symbols sharing an already
        // added id are dropped.
        ObjectStateHolderVector result = new ObjectStateHolderVector();
        
        HashSet duplicate = new HashSet();

        for (int i=0; i<vec.size(); ++i) {
            SymbolBase cur = (SymbolBase)vec.get(i);
            Object realObjId;
            // Anything that is not a SymbolNode is cast to SymbolLink, so the vector may hold only
            // those two kinds.
            if (cur instanceof SymbolNode) {
                realObjId = ((SymbolNode)cur).getObjectId();
            } else {
                realObjId = ((SymbolLink)cur).getLinkId();
            }
            
            if (realObjId != null) {
                
                if (!duplicate.contains(realObjId)) {
                
                    ObjectStateHolder tmp;
                    if (cur instanceof SymbolNode) {
                        tmp = new ObjectStateHolder(cur.getClassName(), 6, (CmdbObjectID)realObjId);                    
                    } else {
                        tmp = new ObjectStateHolder(cur.getClassName(), 6, (CmdbLinkID)realObjId);                    
                    }
                
                    // With isOnlyNew, an id is marked as seen only when it is actually added, so a
                    // later symbol with the same real id can still contribute. Example: n1 (object
                    // X, not new) then n2 (object X, new) yields one holder, from n2.
                    if (isOnlyNew) {
                        
                        if (cur.getAtLeastOneIsNew()) {
                            result.add(tmp);
                            duplicate.add(realObjId);
                        }
                        
                    } else {
                    
                        result.add(tmp);
                        duplicate.add(realObjId);
                    }
            
                }
            } else {
                if (cat.isDebugEnabled()) {            
                    cat.debug("real object id is null");
                }
            
            }
            
        }
        if(cat.isDebugEnabled()) {            
            cat.debug("end of getRealObjectIdsFromMapNodes");
        }

        
        return result;
    }
    
    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError so the
     * lookup can run inside the static field initializer of cat.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);

        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Holds the Class object once cat's initializer has loaded it; it has no initializer of its
     * own, so that value is not reset afterwards.
     */
    static Class viewUtilsClass;
}
