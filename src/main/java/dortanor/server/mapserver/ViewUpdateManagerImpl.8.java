package dortanor.server.mapserver;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.viewrules.NodeRelationBrothers;
import dortanor.server.mapserver.viewrules.NodeRelationSonFather;
import dortanor.server.mapserver.viewrules.ViewRule;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Responsible for  managing operations on symbols on the map.
 * This manager handles CRUD operations (insert, delete, update) of symbols on the map.
 * */
class ViewUpdateManagerImpl implements ViewUpdateManager {

	/**
	 * move old node, from a group,  out of group.
	 * @param mapNode: the node that needs to be moved out of group.
	 */
	public void puNodeOutOfGroup(DefaultMutableTreeNode mapNode) {
		if (cat.isDebugEnabled())
			cat.debug("in puNodeOutOfGroup for "+mapNode);
		boolean doMore = true;
		DefaultMutableTreeNode curNode = mapNode;
		DefaultMutableTreeNode father = null;
		// Climbs past every enclosing MapGroup until the first ancestor that is not a group; the
		// node is then attached there, leaving all groups at once. Assumes the node has a parent
		// chain that ends in a non-group, otherwise getParent returns null and the cast fails.
		while (doMore) {
			father = (DefaultMutableTreeNode)curNode.getParent();
			if (cat.isDebugEnabled()) cat.debug("do for "+father);
			SymbolBase obj = (SymbolBase)father.getUserObject();
			if (obj instanceof MapGroup) {
				curNode = father;
			} else {
				doMore = false;
			}
		}
		father.add(mapNode);
		if (cat.isDebugEnabled()) cat.debug("add node "+mapNode);
		if (cat.isDebugEnabled()) cat.debug("to father "+father);			
	}
	

	
	/**
	 * 
	 * @param mapNode- the moving node
	 * @param updates- list of symbols to send to user 
	 */
	private void updateMetaLinksForMovingObject(DefaultMutableTreeNode mapNode,Hashtable updates, MapView view)  {
		if (cat.isDebugEnabled()) cat.debug("in updateMetaLinksForMovingObject for "+mapNode);
		SymbolNode symbolNode = (SymbolNode)mapNode.getUserObject();
		CmdbObjectID symbolId = symbolNode.getSymbolId();
		TreeNode []path = mapNode.getPath();
		Vector allOldMeta = new Vector();
		// Meta links may hang in any layer along the path from the root to the node, so every
		// ancestor layer is searched, not only the direct parent.
		for (int i = 0; i < path.length; i++) {
			DefaultMutableTreeNode curLayer = (DefaultMutableTreeNode)path[i];
			allOldMeta.addAll(ViewUtils.findMetaLinkInLayer(curLayer,symbolId));						
		}
		try {
			if (cat.isDebugEnabled()) cat.debug("do for MetaLinks "+allOldMeta);
			updateLinkToMetaLinksHelper(allOldMeta,updates,view);
		} catch (Exception e) {
			cat.error("LayerManagerDAO.updateMetaLinksForMovingObject failed !",e);
		}
	}
	
	
	
	/**
	 * when moving an object we might need to make some meta links out of the non brother links in the map.
	 * This function looks for the non brother links of the old layer that have exactly one end
	 * among the moved objects and turns them into meta links.
	 * @param oldLayerId- id of the layer the objects were moved from
	 * @param movedObjects- olny add links, or objects that thair end is in this list.
	 * @param objectsUpdatedInTransaction- list of symbols to send to user 
	 * @return Symbols of meta links that will have to be send to screen.
	 */
	private Vector updateLinkToMetaLinks(CmdbObjectID oldLayerId,Vector movedObjects, 
								  Hashtable objectsUpdatedInTransaction, MapView myView) {	
		try {		
			Vector nonBrotherLinks = ViewUtils.getBrotherLinks(oldLayerId,false,myView);
			// No non-brother links in the old layer means nothing can become a meta link.
			if ((nonBrotherLinks==null) || (nonBrotherLinks.size() == 0)) {
				if (cat.isDebugEnabled()) cat.debug ("updateLinkToMetaLinks. didnt find links");
				return new Vector();
			} else  {//check each one of the links against to see if the relation is broken.
				HashSet allMovedHash = new HashSet();
				Vector dirtyLinks = getDirtyLinks ( nonBrotherLinks,movedObjects,allMovedHash,myView,objectsUpdatedInTransaction);				
				return updateLinkToMetaLinksHelper(dirtyLinks,objectsUpdatedInTransaction,myView);				
			}	
		} catch (Exception e) {
			cat.error("LayerManagerDAO.updateLinkToMetaLinks failed !",e);
		}		
		return  new Vector();
	}
	
	/**
	 * updates meta links parents and usually will send them to the user (as long as they are not put in a group)
	 * @param dirtyLinks - links that are not brothers - insert them as metalink automatically.
	 * @return the links that will be sent to the user
	 */
	private Vector updateLinkToMetaLinksHelper(Vector dirtyLinks,Hashtable objectsUpdatedInTransaction, MapView myView) throws Exception{
		if (cat.isDebugEnabled()) cat.debug ("in updateLinkToMetaLinksHelper for links "+dirtyLinks);
		ViewQueryManager viewQueryManager = getViewQueryManager();
		Vector updatedLinks = new Vector();
		for (int j = 0; j < dirtyLinks.size(); j++) {
			MapSymbolLink curLink = (MapSymbolLink)dirtyLinks.get(j);
			if (cat.isDebugEnabled()) cat.debug("do for dirty link: "+curLink);
			String oClass = curLink.getNodeClass();
			DefaultMutableTreeNode linkn = (DefaultMutableTreeNode)myView.getTreeNode(curLink.getSymbolId());	
			CmdbObjectID end1,end2;
			// A link that is already a meta link keeps its real ends; an ordinary link is wrapped
			// in a new meta link, which replaces it as the tree node's user object so later
			// lookups see the meta form.
			if (oClass.equals("maplinkmeta")) { //this is already a metalink.
				MapSymbolLinkMeta ml = (MapSymbolLinkMeta)curLink;
				if (cat.isDebugEnabled()) cat.debug(" updateLinkToMetaLinks found  CLASS_META_LINK ");
				end1= ml.getRealEnd1();
				end2 = ml.getRealEnd2();
			} else {
				end1 = curLink.getEnd1();
				end2  = curLink.getEnd2();
				//replace userObject
				MapSymbolLinkMeta meta = new MapSymbolLinkMeta(curLink,end1,end2);
				linkn.setUserObject(meta);
				curLink = meta;
			}		
			// The query result is read by position: index 0 and 1 are the new visible ends, index
			// 2 is the layer the link must now live in.
			Vector metaLinkEnds = viewQueryManager.getMetaLink(end1,end2,myView.getId());
			CmdbObjectID newEndId1 = (CmdbObjectID)metaLinkEnds.get(0);
			CmdbObjectID newEndId2 = (CmdbObjectID)metaLinkEnds.get(1);
			CmdbObjectID newLinkLayerId = (CmdbObjectID)metaLinkEnds.get(2);	
			curLink.setEnd2(newEndId2);
			curLink.setEnd1(newEndId1);
			curLink.setParentId(newLinkLayerId);	
			DefaultMutableTreeNode linkFather = (DefaultMutableTreeNode)myView.getTreeNode(newLinkLayerId);
			//add the link_Meta
			linkFather.add(linkn);		
			CmdbObjectID viewId = curLink.getParentId();			
			//place the link in a group
			DefaultMutableTreeNode theGroup = putLinkInGroup(linkn,curLink.toCmdbLinkForGrouping(),curLink.getPqlId(),
						 myView,viewId,newLinkLayerId,objectsUpdatedInTransaction);
			if (cat.isDebugEnabled()) cat.debug ("after put in group link is "+curLink);				
			//send new layer structure to init			
			propogate(linkn,objectsUpdatedInTransaction,null,myView,true,false);
			if (cat.isDebugEnabled()) cat.debug("after newUpdateTreeInser ");
			CmdbLinkID curLinkSymbolId = curLink.getSymbolId();
			// A link that ends up inside a group is shown through the group, so it is removed from
			// the updates instead of being sent on its own.
			if (theGroup != null) {// the meta link was inserted into a group - dont tell user about it
				if (cat.isDebugEnabled()) cat.debug ("the meta link was putted in group - dont tell user about it!!");
				objectsUpdatedInTransaction.remove(curLinkSymbolId);
			} else {
				//tell UI about the new objects:
				//if the link is already in the list - update it there
				MapSymbolLink tmp = (MapSymbolLink)objectsUpdatedInTransaction.get(curLinkSymbolId);
				// When the link is already queued for the client, the queued copy is updated in
				// place so only one entry per link id is sent.
				if (tmp == null) {
					// Temp type 0 marks a link being sent as-is; newly built brother links get 1
					// instead.
					curLink.setTempType(0);
					objectsUpdatedInTransaction.put(curLinkSymbolId,curLink);
				} else {
					tmp.setParentId(newLinkLayerId);
					tmp.setEnd2(newEndId2);
					tmp.setEnd1(newEndId1);
				}
				// Only links left outside a group are returned.
				updatedLinks.add(curLink);
			}		
		}
		if (cat.isDebugEnabled()) cat.debug("this are the updated links: "+updatedLinks);
		return updatedLinks;
	}
	
	
	private NodeRelationBrothers getBrothersRelation(CmdbObjectID viewId,CmdbLink theLink,
					ILinkDef pqlLinkDef,int linkNodeNumber,String linkClass,MapSymbolNode end1Node,
					MapSymbolNode end2Node) throws Exception {
		NodeRelationBrothers nodeRelationBrothers = null;
		Vector allBrothersRules = getCacheManager().getView(viewId).getBrothersRules();
		for (Enumeration e = allBrothersRules.elements();e.hasMoreElements();) {
			ViewRule curRule = (ViewRule)e.nextElement();
			//the results will be null when teh link doest apply to this rule
			nodeRelationBrothers = 
				(NodeRelationBrothers)curRule.getResultsBySingleRule(linkNodeNumber,linkClass,end1Node,end2Node,pqlLinkDef,theLink);
			if (nodeRelationBrothers != null) {//found the match !!!!!
				// The first matching rule wins, so rule order in the view decides the result; only
				// a "brotherBoth" rule makes the relation two-way.
				if (curRule.getRuleType().equals("brotherBoth")) {
					nodeRelationBrothers.setBothRelation(true);
				}//othow- it is brother only direction 1,2
				return nodeRelationBrothers;
			}		
		}
		return null;
	}
	
	private NodeRelationSonFather getChildFatherRelation(CmdbObjectID viewId,CmdbLink theLink,
					ILinkDef pqlLinkDef,int linkNodeNumber,String linkClass,MapSymbolNode end1Node,
					MapSymbolNode end2Node) throws Exception {
		NodeRelationSonFather nodeRelationSonFather = null;
		Vector allFatherRules = getCacheManager().getView(viewId).getFatherRules();
		for (Enumeration e = allFatherRules.elements();e.hasMoreElements();) {
			ViewRule curRule = (ViewRule)e.nextElement();
			//the results will be null when teh link doest apply to this rule
			nodeRelationSonFather = 
				(NodeRelationSonFather)curRule.getResultsBySingleRule(linkNodeNumber,linkClass,end1Node,end2Node,pqlLinkDef,theLink);
			// As with brother rules, the first father rule that matches is returned.
			if (nodeRelationSonFather != null) return nodeRelationSonFather;					
		}
		return null;
	}
	
	private boolean isBrotherAlreadyInLayer(CmdbObjectID viewId,
					MapSymbolNode obj,MapSymbolNode brother) {
		try {
			MapView view = getCacheManager().getView(viewId);
			DefaultMutableTreeNode objNode = (DefaultMutableTreeNode)view.getTreeNode(obj.getSymbolId());
			DefaultMutableTreeNode layerFather = (DefaultMutableTreeNode)objNode.getParent();
			return ViewUtils.isSymbolAlreadyInLayer(layerFather,brother);
		} catch(Exception e) {
			// Any failure is treated as "not in layer".
			cat.info("LayerManagerDAO.isBrotherAlreadyInLayer failed !",e);
		}		
		return false;		
	}	
	
	/**
	 * returns the links that have exactly one end among the given objects;
	 * link groups among them are opened and their links returned instead.
	 * @param objectsHash - filled with the ids of the given objects
	 * @return
	 */
	private Vector getDirtyLinks(Vector links, Vector objects,HashSet objectsHash,MapView view,Hashtable objectsUpdatedInTransaction) throws Exception{
		if (cat.isDebugEnabled()) 	cat.debug(" in getDirtyLinks  ");
		Vector results = new Vector();		
		// Ids of nodes and links both go into the set, so a link whose end is another link is also
		// matched.
		for (int j = 0; j < objects.size(); j++) {//prepare onjects for search
			SymbolBase obj = (SymbolBase)objects.get(j);
			if (obj instanceof SymbolNode) {
				objectsHash.add(((SymbolNode)obj).getSymbolId());
			} else if (obj instanceof SymbolLink) {
				objectsHash.add(((SymbolLink)obj).getSymbolId());
			}
		}		
		for (int j = 0; j < links.size(); j++) {
			MapSymbolLink curLink = (MapSymbolLink)links.get(j);
			String linkClass = curLink.getNodeClass();
			CmdbObjectID end1 = curLink.getEnd1();
			CmdbObjectID end2 = curLink.getEnd2();
			// A link is dirty only when exactly one end is among the moved objects: both ends
			// moved means the relation still holds, and neither end moved means the link is
			// untouched.
			if (((objectsHash.contains(end1)) && (!objectsHash.contains(end2)))  ||
				((objectsHash.contains(end2)) && (!objectsHash.contains(end1)))) {
				// A group link stands for several links, so it is opened and its inner links are
				// returned in its place rather than the group link itself.
				if (linkClass.equals("mapgrouplink")) results.addAll(moveLinksFromGroup(curLink,view,objectsUpdatedInTransaction));//if the link is a link group-we will have to get all links out of this group.				
				else results.add(curLink);
			}	
		}	
		return results;
	}
	
	/**
	 * move the links of a group link to the group's father, remove the group link
	 * and return the moved links
	 */
	
	private Vector moveLinksFromGroup(MapSymbolLink linkGroup,MapView view,Hashtable objectsUpdatedInTransaction) {
		if (cat.isDebugEnabled()) cat.debug("in moveLinksFromGroup for group "+linkGroup);
		Vector res = new Vector();		
		CmdbLinkID linkId = linkGroup.getSymbolId();
		DefaultMutableTreeNode link = (DefaultMutableTreeNode)view.getTreeNode(linkId);
		if (link != null) {
			DefaultMutableTreeNode groupFather = (DefaultMutableTreeNode)link.getParent();
			SymbolNode groupFatherOSH = (SymbolNode)groupFather.getUserObject();
			CmdbObjectID groupFatherId = groupFatherOSH.getSymbolId();
			for(Enumeration e = link.children();e.hasMoreElements();) {
				DefaultMutableTreeNode alink = (DefaultMutableTreeNode)e.nextElement();
				SymbolBase curOsh = (SymbolBase)alink.getUserObject();		
				try {
					if (cat.isDebugEnabled()) cat.debug("get link "+alink+"out of group "+linkGroup);	
					// Re-parenting through addNodeChild moves each child out of the group node as
					// it is enumerated; a failure on one child is only logged and that child is
					// left out of the result.
					view.addNodeChild(groupFather,alink);
					res.add(curOsh);	
					curOsh.setParentId(groupFatherId);			
				} catch(Exception e1) {
					if (cat.isDebugEnabled()) cat.debug("cant get link out of group: "+curOsh);
				}		
			}
		} else { //okay the link dont exist
			if (cat.isDebugEnabled()) cat.debug("cant find link group "+linkId);
		}		
		// Runs even when the group link was not found, so the view's removeNodeChild must accept a
		// null node; the group id is always dropped from the update table either way.
		view.removeNodeChild(link);
		objectsUpdatedInTransaction.remove(linkId);
		if (cat.isDebugEnabled()) cat.debug("old group removed from tree");		
		if (cat.isDebugEnabled()) cat.debug("moveLinksFromGroup returned "+res);		
		return res;				
	}
	
	
	private void makeLinkAfterBrotherRule(MapSymbolNode firstBrother,
					MapSymbolNode secondBrother,CmdbLink originalLink,PatternElementNumber linkElementNumber,
					CmdbObjectID viewId,Hashtable objectsUpdatedInTransaction, int brother) throws Exception{
		if (cat.isDebugEnabled()) cat.debug("in makeLinkAfterBrotherRule");
		//layer 1 is the father layer of the first brother
		//check which is end2
		CmdbObjectID end1 = firstBrother.getSymbolId();
		CmdbObjectID end2 = null;								
		CmdbObjectID layer1 = firstBrother.getParentId();
		CmdbObjectID layer2 = secondBrother.getParentId();
		// When the brothers sit in different layers, the link is drawn to the soft link of the
		// second brother that lives in the first brother's layer; if several match, the last one
		// wins.
		if (!layer1.equals(layer2)) {
			MapView view = getCacheManager().getView(viewId);
			Vector softs = ViewUtils.getSoftLinkOfSymbol(secondBrother,view);			
			if (softs != null && softs.size() != 0) {
				for (int j = 0; j < softs.size(); j++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)softs.get(j);
					SymbolNode cur = (SymbolNode)node.getUserObject();
					CmdbObjectID softLayer = cur.getParentId();
					if (softLayer.equals(layer1)) end2 = cur.getSymbolId();
				}		
			} else {
				cat.error("cant find soft link of "+secondBrother+" cant make the link !!");
				return;
			}		
		} else end2 = secondBrother.getSymbolId();
		// No soft link in the first brother's layer means the link cannot be drawn there and is
		// silently skipped.
		if (end2 == null) {
			if (cat.isDebugEnabled()) cat.debug("cant find end 2 !! dont make the link");
			return; //cant find end2
		}		
		MapView myView = getCacheManager().getView(viewId);
		MapSymbolLink theNewLink = ViewUtils.createMapServerLink(myView,end1,end2,layer1,originalLink,linkElementNumber,
										 brother,this.getViewUpdateEnvironment());
		DefaultMutableTreeNode treeNodeFather = (DefaultMutableTreeNode)myView.getTreeNode(layer1);
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theNewLink);		
		myView.addNodeChild(treeNodeFather,newNode);					
		// Temp type 1 marks this as a link created by a brother rule.
		theNewLink.setTempType(1);
		putLinkInGroup(newNode,originalLink,linkElementNumber.getNumber(),myView,viewId,
				layer1,objectsUpdatedInTransaction);		
		// Queued even when putLinkInGroup placed it in a group, unlike the meta link path.
		objectsUpdatedInTransaction.put(theNewLink.getSymbolId(),theNewLink);
	}
 
	
	/**
	 * Get screen object and return the objects that are connected to 
	 * it with brother links -connect directly or indirectrly.
	 * The algo take care of loop problems so cross connected objects will not catch the algo. 
	 * @param mapServerObject- the object to start from
	 * @param viewId- the view of the object
	 * @return the result of bringBrotherObjectsFromDB, or null when there are no brother links
	 */
	public Vector getBrothersOf(MapSymbolNode mapServerObject,CmdbObjectID viewId) throws Exception {
		CmdbObjectID symbolId = mapServerObject.getSymbolId();
		if (cat.isDebugEnabled()) cat.debug("in getBrothersOf: "+symbolId);
		MapView myView = getCacheManager().getView(viewId);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)myView.getTreeNode(symbolId);
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		SymbolNode layerNode = (SymbolNode)parent.getUserObject();
		//get all brother links of the layer of the symbol
		Vector brothersLinks =  ViewUtils.getBrotherLinks(layerNode.getSymbolId(),true,myView);
		
		if (cat.isDebugEnabled()) cat.debug("get brothersLinks returned "+brothersLinks);
		//get brother seen in this map
		if ((brothersLinks != null) && (brothersLinks.size() >= 1)) {
			HashSet allBrothers = new HashSet();						
			getBrotherRecursively(symbolId,allBrothers,brothersLinks);//fills allBrothers collection
			CmdbObjectID layerId = mapServerObject.getParentId();
			// The start object is added after the search so the result always includes it, even
			// when no brother reaches back to it.
			allBrothers.add(symbolId);//dont forget the objectId himself !!
			if (cat.isDebugEnabled()) cat.debug("all I have so far: "+allBrothers);			
			//get all links and objects for the brothers list
			return bringBrotherObjectsFromDB(allBrothers,layerId,viewId);
		} else {
			return null;
		}
	}
	
	
	private void getBrotherRecursively(CmdbObjectID objId,HashSet alreadyFound,Vector links) {
		if (cat.isDebugEnabled()) cat.debug("in getBrotherRecursivly for "+objId);
		HashSet directBrothers = ViewUtils.getObjectConnected(links,objId);		
		for (Iterator i  = directBrothers.iterator(); i.hasNext();) {
			CmdbObjectID currentBrotherId = (CmdbObjectID)i.next();			
			// The already-found check stops cycles among cross-connected brothers; recursion depth
			// grows with the length of the longest brother chain.
			if ((!alreadyFound.contains(currentBrotherId)) && (!currentBrotherId.equals(objId))){
				if (cat.isDebugEnabled()) cat.debug("add to brother list: "+currentBrotherId);
				alreadyFound.add(currentBrotherId); //new brother !				
				getBrotherRecursively(currentBrotherId,alreadyFound,links); //get the brother to do its work
			}				
		}
	}
	
	/**
	 * recive set of brother ids and collect them from their layer
	 * @param brothers
	 * @return the all objects that should be send to screen: brothers,links,nodes,linkNodes.
	 */
	private Vector bringBrotherObjectsFromDB(HashSet brothers,CmdbObjectID layerId,CmdbObjectID viewId) throws Exception{
		if (cat.isDebugEnabled()) cat.debug("bringBrotherObjectsFromDB");
		Vector result = new Vector();
		Vector resultNodes = new Vector();
		Vector resultLinks = new Vector();
		Vector allLayer = getViewQueryManager().getLayerNoTomSawyer(layerId,false,viewId);
		if (cat.isDebugEnabled()) cat.debug("after getLayerNoTomSawyer layer size: "+allLayer.size());
		for (int k = 0; k < allLayer.size(); k++) {
			DefaultMutableTreeNode current = (DefaultMutableTreeNode)allLayer.get(k);	
			SymbolBase currentObj = (SymbolBase)(current.getUserObject());
			Object currentObjId;
			if (currentObj instanceof SymbolNode) currentObjId = ((SymbolNode)currentObj).getSymbolId();
			else currentObjId = ((SymbolLink)(currentObj)).getSymbolId();
			// Both nodes and links of the layer are matched by symbol id against the brother set.
			if (brothers.contains(currentObjId)) {
				result.add(currentObj);
				resultNodes.add(current);
			}
		}
		Vector relevantLinks = ViewUtils.getLinksForLayer(result,allLayer,resultLinks);
		// The result is positional: 0 the matched symbols, 1 the links relevant to them, 2 their
		// tree nodes, 3 the link tree nodes filled by getLinksForLayer.
		Vector finalResult = new Vector();
		finalResult.add(result); 	
		finalResult.add(relevantLinks);  
		finalResult.add(resultNodes);  
		finalResult.add(resultLinks);
		if (cat.isDebugEnabled()) cat.debug("end bringBrotherObjectsFromDB");
		return finalResult;
	}
	
}
