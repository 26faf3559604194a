package dortanor.server.mapserver;
import dortanor.common.system.exceptions.DortanorMapServerException;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.symbols.IMapSymbol;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.mapserver.symbols.MapLinkGroup;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.utils.LabelFunction;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class ViewUpdateManagerImpl implements ViewUpdateManager {

	public Vector updateObject(CmdbObject updateObj,int objectElementNumber, CmdbObjectID myViewId) 
	{
		Vector result = new Vector();
		if ( cat.isDebugEnabled()){
			cat.debug("in updateSymbol. viewId: "+myViewId+" updateObj: "+updateObj);
		}
		try 

		{
			MapView myView =  getCacheManager().getView(myViewId);
			int definitionAckState = myView.getAckStatusMapping(objectElementNumber);

			Vector treeNodes = new Vector();
			getViewQueryManager().findMapServerObject(updateObj.getID(),myViewId,objectElementNumber,true,treeNodes);
			
			int numNodes = treeNodes.size();

			// An object with no map symbol in this view is not an error. The result is simply
			// empty.
			if (numNodes <1){
				if ( cat.isDebugEnabled())
					cat.debug("didnt find map object for real object: "+updateObj);

				return result;
			}

			String label = LabelFunction.getLabel(updateObj,getClassModel());
			/*  	Check if a note should be updated
			 * 
			 */
			String note = null;
			CmdbProperty noteAttr = updateObj.getProperty("data_note");
			if (noteAttr != null)
			{
				if ( cat.isDebugEnabled())
					cat.debug("got note update !!!!!");
				
				// An empty note property leaves note null, so existing notes are not cleared here.
				if (noteAttr.isValueEmpty()){
					if ( cat.isDebugEnabled())
						cat.debug("note is empty");
				}
				else{
					 note = (String)noteAttr.getValue();
					 if ( cat.isDebugEnabled())
						 cat.debug("change note to: "+note);
				}
			}
			/*
			 * run on all the recievedTypeSymbols
			 */
			for (int i=0;i<numNodes;i++){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeNodes.get(i);
				SymbolBase symbol = (SymbolBase)node.getUserObject();
				if (cat.isDebugEnabled())
					cat.debug("found the node .."+symbol);
				// check if the label was changed
				if (symbol instanceof SymbolNode){
					MapSymbolNode sn = (MapSymbolNode)symbol;
					if (!sn.getLabel().equals(label)){
						sn.setLabel(label);
						sn.setTempType(0);
					}
				}
				else{
					MapSymbolLink sl = (MapSymbolLink) symbol;
					if (!sl.getLabelCenter().equals(label)){
						sl.setLabelCenter(label);
						sl.setTempType(0);
					}

				}
				// check grouping state
				Hashtable tmpResults = new Hashtable();
				// tmpResults is created fresh for each tree node, so symbols collected for one
				// occurrence are merged into result at the end of that iteration and not carried
				// over.
				this.groupUpdateObject(updateObj,myView,objectElementNumber,tmpResults);
				// if noteChanged 
				if (note != null){
					symbol.setNote(note);
					((IMapSymbol)symbol).setTempType(0);

				}
				// check for gui state / status
				int oldValue = symbol.getGuiStatus();
				HashSet effectedCategories = new HashSet();
				// Returns null when nothing needs propagating. Otherwise the value is passed to
				// propogate below as the managed or unmanaged direction.
				Boolean tellFather=this.updateObjectCategories(symbol,updateObj,myView,definitionAckState,effectedCategories,tmpResults);
				if (symbol instanceof MapSymbolNode ){
					MapSymbolNode tmpNode= (MapSymbolNode)symbol;
					if (tmpNode.isSoftLink())
						// soft links are always sent as updated
						((IMapSymbol)symbol).setTempType(0);
					
				}
				// Only symbols whose temp type is 0 are returned. Each of the label, note,
				// category and soft-link steps above sets 0 to force inclusion.
				if (((IMapSymbol)symbol).getTempType() == 0){
					if (cat.isDebugEnabled())
						cat.debug("add to results: "+symbol);
					result.add(symbol);
				}

				if (cat.isDebugEnabled())
					cat.debug("tell father: "+tellFather);
				int newVal = symbol.getGuiStatus();
				// The status is read before and after the categories update so that alert actions
				// fire only on a real change.
				if ( oldValue !=newVal){
					this.doSymbolAlertActions(symbol,oldValue,newVal,myView);

				}

				if (tellFather!=null ){
					if (cat.isDebugEnabled())
						cat.debug("about to propogate ... ");
					this.propogate(node,tmpResults,effectedCategories,myView,tellFather.booleanValue(),false);
				}

				// Merge the symbols collected during propagation, skipping any already in result
				// so each is returned once.
				Enumeration e = tmpResults.elements();
				while (e.hasMoreElements()){
					Object cur = e.nextElement();

					if (result.contains(cur))
						continue;
					result.add(cur);
				}		
			}
		}
		catch (DortanorMapServerException ee){
			if ( cat.isDebugEnabled()){
				cat.debug("updateObject error: ",ee);
			}

		}
		catch (Exception e) {
			cat.error("updateObject failed .. ",e);

		}
		if ( cat.isDebugEnabled())
			cat.debug( "!!!!!!@@@@@@@@### updateSymbol returned ::::: "+result);
		return result;
	}
	/**
	 * 
	 * @param symbol SymbolBase
	 * @param updatedObject CmdbObject
	 * @param view MapView
	 * @param ackStatusMapping int
	 * @param effectedCategories HashSet
	 * @param updatedInTransaction Hashtable
	 * @return Boolean true false or null 
	 *            Boolean.TRUE if object become managed -> tell father.
	 *            Boolean.FALSE if object become UNmanaged -> tell father
	 *            otherwise the result of the categories update, null if nothing changed
	 */

	private Boolean updateObjectCategories(SymbolBase symbol, CmdbObject updatedObject,
			MapView view,int ackStatusMapping,
			HashSet effectedCategories, Hashtable updatedInTransaction) 
	{
		if (cat.isDebugEnabled())
			cat.debug("in updateObjectCategories");
		Object symbolSymbolId;
		if (symbol instanceof SymbolNode){
			symbolSymbolId = ((SymbolNode)symbol).getSymbolId();
		}
		else{
			symbolSymbolId = ((SymbolLink)symbol).getSymbolId();
		}
		Boolean result = null;
		// set when the admin state of the symbol was changed
		boolean AdminPassiveChange = false;
		// Any failure here is logged at info level and the result computed so far is still
		// returned and recorded.
		try {
			if  (view.getViewDefinitionData().getGuiStateRule().hasCategories())
				result = ((MapSymbolNode) symbol).setCategoriesStates(updatedObject, view,ackStatusMapping, effectedCategories);
			CmdbProperty admineAttr = updatedObject.getProperty ("data_adminstate");
			if (admineAttr != null &&  !admineAttr.isValueEmpty()){
				int oldAdminState = symbol.getAdminState();
				int newadmin = ((Integer)admineAttr.getValue()).intValue();
				// if was changed check if was managed -> unmangaged/ unmanage -> manage
				if (oldAdminState != newadmin){
					int managed = EventFinals.MANAGED_STATE;
					symbol.setAdminState(newadmin);
					if (cat.isDebugEnabled()){
						cat.debug("admin state was changed from "+oldAdminState+" to "+newadmin+" on symbol "+symbolSymbolId);
					}
					AdminPassiveChange = true;
					if (oldAdminState == managed && newadmin !=managed ){
						if (cat.isDebugEnabled())
							cat.debug("admin was managed and now unmanaged");
						result = Boolean.FALSE;
					}
					else if  (oldAdminState !=managed && newadmin == managed ){
						if (cat.isDebugEnabled())
							cat.debug("admin was unmanaged and now managed");
						result = Boolean.TRUE;
					}

				}

			}

		}
		catch (Exception e) {
			cat.info("updateObjectCategories failed",e);
		}
		if (cat.isDebugEnabled())
			cat.debug("in updateObjectCategories return "+result);
		if (AdminPassiveChange || result !=null && updatedInTransaction != null)
		{
			Object idToGet = symbolSymbolId;
			if ( cat.isDebugEnabled())
				cat.debug("check for symbol id: "+idToGet+" "+symbol);
			// The first symbol recorded under an id wins, so a symbol already collected in this
			// transaction is neither replaced nor re-marked.
			if (updatedInTransaction.get(idToGet) == null)
			{
				updatedInTransaction.put(idToGet,symbol);
				((IMapSymbol)symbol).setTempType(0);
				if ( cat.isDebugEnabled())
					cat.debug("add it !!!!!!! ");
			}
		}
		return result;

	}
	
    public Vector updateLinks(CmdbLink Link, PatternElementNumber linkElementNumber) throws Exception {
      return new Vector();
    }

	private void doGrouping(Vector defaultMutableMapNodes,MapView view,Hashtable objectsUpdatedInTransaction) 
	throws Exception{
		if (cat.isDebugEnabled())
			cat.debug("in doGrouping");
		for (int gg=0;gg<defaultMutableMapNodes.size();gg++){
			DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)defaultMutableMapNodes.get(gg);
			putMapObjectInGroup(curNode,view,objectsUpdatedInTransaction);
		}
		if (cat.isDebugEnabled())
			cat.debug("after doGrouping");

	}

	private Vector applyForAllBrother(Vector allFirstBrothers,Vector brothers,Vector brotherRelevantLinks
			,CmdbObjectID viewId, Hashtable objectUpdatedInTransaction) 
	throws Exception
	{
		Vector finalRes = new Vector();
		// Results for each first brother are concatenated, so a symbol can appear more than once
		// when brothers share a father.
		for (int i=0;i<allFirstBrothers.size();i++){
			SymbolBase firstBrother = (SymbolBase)allFirstBrothers.get(i);
			finalRes.addAll(this.applyBrother(firstBrother,brothers,brotherRelevantLinks,viewId,objectUpdatedInTransaction));
		}
		return finalRes;
	}

	private Vector applyBrother(SymbolBase brother,Vector brothers,Vector brotherRelevantLinks
			,CmdbObjectID viewId,Hashtable objectUpdatedInTransaction) 
	throws Exception
	{
		if ( cat.isDebugEnabled())
			cat.debug("in applyBrother");
		CmdbObjectID fatherId = brother.getParentId();
		// If the parent is not a mapnode in this view, nothing is applied for this brother.
		MapSymbolNode father = (MapSymbolNode)getViewQueryManager().findObject(fatherId,"mapnode",viewId);
		if (father == null){
			if ( cat.isDebugEnabled())
				cat.debug("applyBrother didn't find: "+fatherId);
			return new Vector();
		}
		return this.applyFather(father,brothers,brotherRelevantLinks,viewId,objectUpdatedInTransaction,false);
	}

	private  Vector applyFather(MapSymbolNode realFather,Vector sons,Vector sonsRelevantLinks,
			CmdbObjectID viewId,Hashtable objectsUpdatedInTransaction,boolean isMoveAnyway) 
	throws Exception
	{
		Vector finalResult = new Vector();
		if ( cat.isDebugEnabled())
			cat.debug("!!!!!!! in apply father !!!!!");
		// get the TreeNode of the father from the view
		CmdbObjectID realFatherId = realFather.getSymbolId();
		MapView myView = getCacheManager().getView(viewId);
		DefaultMutableTreeNode fatherNode = myView.getTreeNode(realFatherId);
		SymbolBase sb = (SymbolBase)fatherNode.getUserObject();
		
		String fatherNodeClass = sb.getNodeClass();
		// get the TreeNode of one of the sons in order to get the parent Id
		SymbolBase oneOfTheChilds = (SymbolBase)sons.get(0);
		CmdbObjectID layerIdOfSons = oneOfTheChilds.getParentId();
		// if the sons' layer is the view itself or a group under the view
		// (or the move is forced) we just need to move the sons to the new father,
		// otherwise the layer is duplicated under the new father.
		Vector needToGroupObjects = new Vector();
		DefaultMutableTreeNode curNode = null;
		// Sons are re-parented in place when they sit directly under the view or under a group
		// under the view, or when the move is forced. Otherwise their layer is duplicated under
		// the new father.
		if ( isMoveAnyway || ((Object) layerIdOfSons).equals(viewId)
				|| ViewUtils.isGroupUnderTheView(layerIdOfSons,myView))
		{
			Vector all = new Vector();
			all.addAll(sons);
			if (sonsRelevantLinks !=null)
				all.addAll(sonsRelevantLinks);
			for (int j=0;j<all.size();j++){
				SymbolBase curObj =	(SymbolBase)all.get(j);
				try {
					Object curObjSymbolId;
					if (curObj instanceof SymbolNode){
						curObjSymbolId = ((SymbolNode)curObj).getSymbolId();
						curNode = myView.getTreeNode((CmdbObjectID)curObjSymbolId);
					}
					else{
						curObjSymbolId = ((SymbolLink)curObj).getSymbolId();
						curNode = myView.getTreeNode((CmdbLinkID)curObjSymbolId);
					}
					// set the new parent id in the symbol
					curObj.setParentId(realFatherId);
					if ( cat.isDebugEnabled())
						cat.debug("in applyFather. father node: "+fatherNode+", child node: "+curNode);
					// remove node from old parent and add to new parent
					fatherNode.add(curNode);
					if (curObj.getNodeClass().equals("mapnode")){
						needToGroupObjects.add(curNode);
					}
					// a symbol of temp type -100 becomes updated; type 1 keeps its old parent id
					IMapSymbol symbol=(IMapSymbol)curObj;
					int Utype = symbol.getTempType() ;
					// A symbol at -100 is promoted to updated and given the old parent id. A
					// symbol at 1 keeps the old parent id it already had. Any other type gets the
					// sons' layer as its old parent.
					if (Utype == -100) {
						symbol.setTempType(0);
						symbol.setOldParentId(layerIdOfSons);
					}
					else if ( Utype != 1)
						
						symbol.setOldParentId(layerIdOfSons);
					
					finalResult.add(curObj);
					
					// check if the symbol was allready updated... 
					// if yes set the parent ID ...
					SymbolBase tmp = (SymbolBase)objectsUpdatedInTransaction.get(curObjSymbolId);
					if (tmp == null)
						objectsUpdatedInTransaction.put(curObjSymbolId,curObj);
					else{
						tmp.setParentId(realFatherId);
					}
					if ( cat.isDebugEnabled())
						cat.debug("move object "+curObjSymbolId+" from "+layerIdOfSons+" to "+realFatherId);
				} catch (Exception e) {
					cat.info("cant apply father for "+curObj,e);
				}
			}
			/*
			 *  check if we should update meta links
			 */
			Vector ans = this.updateLinkToMetaLinks(layerIdOfSons,sons,objectsUpdatedInTransaction,myView);
			finalResult.addAll(ans);
		}


		// duplicate all the objects and links under the father layer
		// under the new father just like under the real one.
		else{
			Vector duplicatedNodes = 
				ViewUtils.duplicateLayerWithNewFather(sons,sonsRelevantLinks,realFather,myView,needToGroupObjects,
						objectsUpdatedInTransaction,getViewUpdateEnvironment());
			if (needToGroupObjects.size()>0)
				curNode = (DefaultMutableTreeNode)needToGroupObjects.get(0);
			finalResult.addAll(duplicatedNodes);

		}

		// Every soft link of the father receives its own duplicate of the layer, and its son count
		// is refreshed from the tree.
		if (realFather.hasSoftLinks()){
			if ( cat.isDebugEnabled())
				cat.debug("must duplicate layer under all soft links...");
			CmdbObjectIds softIds = realFather.getSoftIds();
			ReadOnlyIterator idsIterator = softIds.getIdsIterator();
			while ( idsIterator.hasNext())
			{
				CmdbObjectID symbolid = (CmdbObjectID)idsIterator.next();
				DefaultMutableTreeNode softNode = myView.getTreeNode(symbolid);
				if ( cat.isDebugEnabled())
					cat.debug("dulicate under soft ... "+softNode);
				MapSymbolNode softSymbol = (MapSymbolNode)softNode.getUserObject();
				finalResult.addAll(
						ViewUtils.duplicateLayerWithNewFather(sons,sonsRelevantLinks,softSymbol,myView,needToGroupObjects,
								objectsUpdatedInTransaction,getViewUpdateEnvironment()));
				// update the number od sons of soft link...
				softSymbol.setSonsSymbolCount(softNode.getChildCount());
				SymbolBase tmp = (SymbolBase)objectsUpdatedInTransaction.get(softSymbol.getSymbolId());
				if (tmp ==null)
				{
					softSymbol.setTempType(0);
					objectsUpdatedInTransaction.put(softSymbol.getSymbolId(),softSymbol);
					if ( cat.isDebugEnabled())
						cat.debug("duplicate put in hash : "+softSymbol);
				}

			}


		}
		// curNode is the last node moved or the first duplicated one. Propagation starts from it
		// up through the new father.
		if (curNode != null)
			this.propogate(curNode,objectsUpdatedInTransaction,null,myView,false,false);
		else
			cat.warn("applyFather cannot propogate because curNode not found" +
					" or not duplicated. view "+myView.getViewName()+", realFather: "+realFather);

		// if the new parent was group ->
		if (fatherNodeClass.equals( "mapnode" ))// check if the new father is a group
			doGrouping(needToGroupObjects,myView,objectsUpdatedInTransaction);
		// If the old father was a group I should do update on him..
		DefaultMutableTreeNode oldFather = myView.getTreeNode(layerIdOfSons);
		// Only when map nodes were moved is the old father refreshed, by propagating from its
		// first remaining child.
		if (needToGroupObjects !=null && needToGroupObjects.size()>0){
			SymbolBase oldfatherosh = (SymbolBase)oldFather.getUserObject();
			if (oldfatherosh.getNodeClass().equals("mapnode")){
				try{
					if ( cat.isDebugEnabled())
						cat.debug("move node from under a node --> update old father !");
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)oldFather.getFirstChild();
					propogate(child,objectsUpdatedInTransaction,null,myView,false,false);
				}
				catch (Exception e){
					cat.info("propogate failed",e);
				}
			}
		}

		// if the oldFather become ''empty'' need to delete him ...
		Vector delRes = deleteGroupsWithNoObjects(oldFather,myView,new Hashtable());
		if (delRes != null)
			finalResult.addAll(delRes);

		ViewUtils.putOSHVinHash(objectsUpdatedInTransaction,delRes);
		 // This runs last so son counts reflect all moves, duplications and deletions above.
		 updateNumOfSons(fatherNode,objectsUpdatedInTransaction);
		return finalResult;
		
	}
	/*
	 * This method removes groups with no objects.
	 * it iterate up in the tree and check if the father become 'empty' (no children)
	 * and continue...
	 */
	private Vector deleteGroupsWithNoObjects(DefaultMutableTreeNode group,
			MapView view,Hashtable changed) 
	{
		if (cat.isDebugEnabled())
			cat.debug("in deleteGroupsWithNoObjects");
		if (group == null)
			return new Vector();
		try {
			Vector result= new Vector();
			int numOfchils = group.getChildCount();
			SymbolBase sb = (SymbolBase) group.getUserObject();
			// Only MapGroup and MapLinkGroup nodes are ever removed. Recursion stops at the first
			// non-group or non-empty group.
			if ( (sb instanceof MapGroup) || (sb instanceof MapLinkGroup)){
				if ( cat.isDebugEnabled())
					cat.debug("deleteGroupsWithNoObjects found group "+sb+" with childs count "+numOfchils);
				if (numOfchils==0){
					((IMapSymbol)sb).setTempType(2);
					DefaultMutableTreeNode grandFather =(DefaultMutableTreeNode)group.getParent();
					view.removeNodeChild(group);
					result.addAll(this.deleteGroupsWithNoObjects(grandFather,view,changed));

				}
			}
			else{
				((IMapSymbol)sb).setTempType(0);

			}
			sb.setSonsSymbolCount(numOfchils);
			// Every level visited is returned and recorded in changed, removed groups included.
			result.add(sb);
			if (sb instanceof SymbolNode)
				changed.put(((SymbolNode)sb).getSymbolId(),sb);
			else
				changed.put(((SymbolLink)sb).getSymbolId(),sb);

			return result;
		}

		catch (Exception e) {
			cat.error("LayerManagerDAO.deleteGroupsWithNoObjects failed !",e);

		}	
		return new Vector();
	}

	/*
	 * Update the number of sons of every node on the path to the given TreeNode
	 */
	public void updateNumOfSons(DefaultMutableTreeNode node,Hashtable objectUpdatedInTransaction)
	throws Exception
	{
		if (cat.isDebugEnabled())
			cat.debug("in updateNumOfSons");
		// getPath runs from the root down to node, so every ancestor's son count is rechecked. For
		// example, a path root, group, node gives three checks.
		TreeNode[] fathres = node.getPath();
		if (fathres == null || fathres.length == 0){
			if ( cat.isDebugEnabled())
				cat.debug("get null so i'll do it myself");
			fathres = new TreeNode[1];
			fathres[0] = node;
		}
		if (fathres != null && fathres.length>0){
			for (int i=0;i<fathres.length;i++){
				DefaultMutableTreeNode cur = (DefaultMutableTreeNode)fathres[i];
				int newNumOfSons = cur.getChildCount();
				SymbolBase curNode = (SymbolBase) cur.getUserObject();
				int oldNumOfSons = curNode.getSonsSymbolCount();
				if ( cat.isDebugEnabled())
					cat.debug("cur obj: "+curNode+" newNumOfSons "+newNumOfSons+" oldNumOfSons "+oldNumOfSons);
				// The node itself is always recorded, even when its count did not change.
				// Ancestors are recorded only when their count differs.
				if (newNumOfSons != oldNumOfSons ||
						node == cur)
				{
					curNode.setSonsSymbolCount(newNumOfSons);
					IMapSymbol up = (IMapSymbol)curNode;
					int updateType = up.getTempType();
					// Only a -100 temp type is promoted to 0 here. Other types are recorded
					// unchanged.
					if (updateType == -100){
						if ( cat.isDebugEnabled())
							cat.debug("set update on symbol "+curNode);
						up.setTempType(0);
					}
					Object curNodeSymbolId;
					if (curNode instanceof SymbolNode){
						curNodeSymbolId = ((SymbolNode)curNode).getSymbolId();
					}
					else{	
						curNodeSymbolId =((SymbolLink)curNode).getSymbolId();
					}
					// check if the symbol was allready updated... 
					if (!objectUpdatedInTransaction.containsKey(curNodeSymbolId))
						objectUpdatedInTransaction.put(curNodeSymbolId,curNode);
				}
			}
		}

	}
}
