package dortanor.server.mapserver;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.compound.ICompound;
import dortanor.server.mapserver.grouprules.GroupRuleHolder;
import dortanor.server.mapserver.symbols.IMapSymbol;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.SymbolAlertManager;
import dortanor.server.mapserver.symbols.SymbolNodeMerged;
import dortanor.server.mapserver.symbols.SymbolView;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.view.ViewAdministration;
import dortanor.server.mapserver.viewrules.NodeRelationBrothers;
import dortanor.server.mapserver.viewrules.NodeRelationSonFather;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class ViewUpdateManagerImpl implements ViewUpdateManager {
	
	/**
	 * recalculates the father of the given child after an insert or delete of the child,
	 * and continues up the tree as long as the father's categories were affected.
	 */
	public void propogate(DefaultMutableTreeNode child, Hashtable objectsUpdatedInTransaction,
			HashSet efectedCategories, MapView view, boolean isInsert, boolean isChildNotInCalc) throws Exception {
		// The child must already be attached under a father; the father node is read without a
		// null check, so calling this on a root throws.
		SymbolBase symbol = (SymbolBase) child.getUserObject();
		// With no categories given, every category of the child is treated as affected, which is
		// how callers start a fresh propagation by passing null.
		if (efectedCategories == null || efectedCategories.size() == 0)
			efectedCategories = symbol.getAllCategoriesNamesVector();
		
		// This vector is filled but never read in this method.
		Vector softLinks = new Vector();
		softLinks.add(child);
		
		DefaultMutableTreeNode father = (DefaultMutableTreeNode) child.getParent();
		SymbolBase fatherNode = (SymbolBase) father.getUserObject();
		
		ICompound compoundFunc;
		// A null view falls back to the cache manager's default compound function; the alert step
		// below returns early for a null view, so no alert actions run in that case.
		if (view == null)
			compoundFunc = getCacheManager().getDefaultCompoundFunction();
		else
			compoundFunc = view.getCompoundFunction(fatherNode.getPqlId());
		
		// The father's status is captured before the compound function changes it, so alert
		// actions fire only on a real status transition.
		int oldVal = fatherNode.getGuiStatus();
		HashSet efectGrandFather;
		if (isInsert)
			efectGrandFather = compoundFunc.setFatherAfterInsert(efectedCategories, child, father, view);
		else
			efectGrandFather = compoundFunc.setFatherAfterDelete(efectedCategories, child, father, view,
					isChildNotInCalc);
		
		int newVal = fatherNode.getGuiStatus();
		if (oldVal != newVal)
			doSymbolAlertActions(fatherNode, oldVal, newVal, view);
		
		// Any change that touches a view symbol, as father or as child, makes the user tree
		// change, so it is rebuilt.
		if (fatherNode instanceof SymbolView
				|| child.getUserObject() != null && child.getUserObject() instanceof SymbolView)  {
			if (cat.isDebugEnabled())
				cat.debug("piapua change user tree ..");
			getCacheManager().changeUserTree();
		}
		
		// A non-empty returned set means the father's categories changed, so the grandfather is
		// recalculated next with only those categories; recursion stops at an empty set or at the
		// root, whose parent is null.
		if (efectGrandFather.size() > 0)  {
			if (objectsUpdatedInTransaction != null)  {
				Object idToGet = null;
				if (fatherNode instanceof SymbolNode)
					idToGet = ((SymbolNode) fatherNode).getSymbolId();
				else if (fatherNode instanceof SymbolLink)
					idToGet = ((SymbolLink) fatherNode).getSymbolId();
				
				// Only the first change to a symbol in a transaction is recorded; a symbol already
				// present keeps its entry and its temp type, so an insert recorded earlier is not
				// turned into an update.
				if (objectsUpdatedInTransaction.get(idToGet) == null)  {
					objectsUpdatedInTransaction.put(idToGet, fatherNode);
					((IMapSymbol) fatherNode).setTempType(0);
				}
			}
			
			// Fathers after the first are recalculated with isChildNotInCalc false, whatever the
			// caller passed for the first level.
			if (father.getParent() != null)
				propogate(father, objectsUpdatedInTransaction, efectGrandFather, view, isInsert, false);
		}
	}
	
	private Vector useRuleOnNewLink(Vector mapServerObjs1, Vector mapServerObjs2,
			CmdbLink theLink, PatternElementNumber linkElementNumber, CmdbObjectID viewId,
			Hashtable objectsUpdatedInTransaction, ILinkDef pqlLinkDef) throws Exception  {
		int elementNumber = linkElementNumber.getNumber();
		Vector finalResult = new Vector();

		if (cat.isDebugEnabled())
			cat.debug("in useRuleOnNewLink");
		
		MapSymbolNode realMapServerObj1 = ViewUtils.findRealObject(mapServerObjs1);
		MapSymbolNode realMapServerObj2 = ViewUtils.findRealObject(mapServerObjs2);
		String linkClass = theLink.getType();
		
		Vector sons = new Vector();
		Vector sonsLinks = null;
		boolean isLinkUsed = false;

		// ------------------------------------------------------------------------
		// first deal with father relation
		// ------------------------------------------------------------------------
		
		NodeRelationSonFather nodeRelationSonFather = getChildFatherRelation(viewId, theLink, pqlLinkDef, elementNumber,
				linkClass, realMapServerObj1, realMapServerObj2);

		if (nodeRelationSonFather != null)  {
			MapSymbolNode father = nodeRelationSonFather.getFather();
			MapSymbolNode child = nodeRelationSonFather.getChild();
			
			if (cat.isDebugEnabled())
				cat.debug("is father true. " + father + " father of " + child);
			
			// if the child is merged object, refresh the view.
			if (child instanceof SymbolNodeMerged)  {
				if (cat.isDebugEnabled())
					cat.debug("child is a mereged object --> rebuild");
				ViewAdministration.refreshViewFromUser(viewId, getCustomerID());
				return null;
			}
			
			isLinkUsed = true;
						

			// The child's existing brothers move with it under the new father; the child is
			// appended only if the lookup did not already return it, so it is never applied twice.
			Vector brothersAndLinks = getBrothersOf(child, viewId);
			
			if (brothersAndLinks != null) {
				sons = (Vector) brothersAndLinks.elementAt(0);
				sonsLinks = (Vector) brothersAndLinks.elementAt(1);
			}
			
			if (!sons.contains(child))
				sons.add(child);
			
			applyFather(father, sons, sonsLinks, viewId, objectsUpdatedInTransaction, false);
		}
		
		// ----------------------------------------------------------------------------
		// deal with brother relation
		// ----------------------------------------------------------------------------
		sons = new Vector();
		sonsLinks = null;
		
		NodeRelationBrothers nodeRelationBrothers = getBrothersRelation(viewId, theLink, pqlLinkDef, elementNumber,
				linkClass, realMapServerObj1, realMapServerObj2);
				
		if (nodeRelationBrothers != null)  {
			// When both ends are already related as brothers, the link counts as used and nothing
			// else is drawn for it.
			if (nodeRelationBrothers.isRelationBoth())  {
				isLinkUsed = true;
			}  else  {
				MapSymbolNode firstBrother = nodeRelationBrothers.getFirstBrother();
				MapSymbolNode secondBrother = nodeRelationBrothers.getSecondBrother();
				
				if (cat.isDebugEnabled())
					cat.debug("is brother !!!");
				
				// If the brothers already share a layer, nothing is regrouped and the link still
				// counts as unused, so it is drawn as a plain link below.
				if (!isBrotherAlreadyInLayer(viewId, firstBrother, secondBrother)) {	
					
					// if the first brother is merged object, refresh the view.
					if (firstBrother instanceof SymbolNodeMerged)  {
						if (cat.isDebugEnabled())
							cat.debug("brother is a mereged object --> rebuild");
						
						ViewAdministration.refreshViewFromUser(viewId, getCustomerID());
						return null;
					}
					
					isLinkUsed = true;
										
					Vector brothersAndLinks = getBrothersOf(firstBrother, viewId);
					if (brothersAndLinks != null) {
						sons = (Vector) brothersAndLinks.elementAt(0);
						sonsLinks = (Vector) brothersAndLinks.elementAt(1);
					}
					
					if (!sons.contains(firstBrother))
						sons.add(firstBrother);

					applyForAllBrother(mapServerObjs1, sons, sonsLinks, viewId, objectsUpdatedInTransaction);
					
					// Records which end of the link the first brother is: 1 when it equals the
					// real object of the first end, otherwise 2.
					int brother = 1;
					
					if (!firstBrother.equals(realMapServerObj1))
						brother = 2;
					
					makeLinkAfterBrotherRule(secondBrother, firstBrother, theLink, linkElementNumber, viewId,
							objectsUpdatedInTransaction, brother);
				}
			}
		}
		
		// ------------------------------------------------------------------------
		// if no rule for the given link, just draw it (no brother)
		// ------------------------------------------------------------------------
		if (!isLinkUsed)  {
			
			ViewQueryManager viewQueryManager = getViewQueryManager();
			MapView myView = getCacheManager().getView(viewId);
			// Every symbol of the first end is paired with every symbol of the second end; for
			// example 2 and 3 symbols give 6 pairs, each yielding a link or a meta link.
			for (int kk = 0; kk < mapServerObjs1.size(); kk++)  {
				
				MapSymbolNode o1 = (MapSymbolNode) mapServerObjs1.get(kk);
				CmdbObjectID layer1 = o1.getParentId();
				
				for (int jj = 0; jj < mapServerObjs2.size(); jj++)  {
					MapSymbolNode o2 = (MapSymbolNode) mapServerObjs2.get(jj);
					CmdbObjectID layer2 = o2.getParentId();
					
					// Ends in the same layer get a direct link in that layer; ends in different
					// layers get a meta link in the layer chosen by the query manager.
					if (layer1.equals(layer2)) {
						MapSymbolLink theNewLink = ViewUtils.createMapServerLink(myView, o1.getSymbolId(), o2.getSymbolId(),
								layer1, theLink, 
								linkElementNumber, MapSymbolLink.LINK_NO_BROTHER, 
								getViewUpdateEnvironment());
	
						DefaultMutableTreeNode treeNodeFather = myView.getTreeNode(layer1);		
						DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theNewLink);
						myView.addNodeChild(treeNodeFather, newNode);
						// Temp type 1 marks a newly inserted symbol, while 0 marks an update;
						// later ordering relies on this distinction.
						theNewLink.setTempType(1);
						updateNumOfSons(treeNodeFather, objectsUpdatedInTransaction);
						
						putLinkInGroup(newNode, theLink, elementNumber, myView, viewId, layer1, objectsUpdatedInTransaction);
						finalResult.add(theNewLink);
						objectsUpdatedInTransaction.put(theNewLink.getSymbolId(), theNewLink); 
						
					}  else  {	
						// check if the user want meta links
						boolean userWantsMetaLinks = true;
						
						if (userWantsMetaLinks)  {
							try {
								CmdbObjectID end1 = o1.getSymbolId();
								CmdbObjectID end2 = o2.getSymbolId();
								Vector metaLinkEnds = viewQueryManager.getMetaLink(end1, end2, viewId);
								// The query manager returns a vector of exactly three ids: the two
								// visible ends and the layer that holds the meta link.
								CmdbObjectID newEndId1 = (CmdbObjectID) metaLinkEnds.get(0);
								CmdbObjectID newEndId2 = (CmdbObjectID) metaLinkEnds.get(1);
								CmdbObjectID linkLayerId = (CmdbObjectID) metaLinkEnds.get(2);						
																
								MapSymbolLinkMeta theMetaLink = createMetaLink(myView, newEndId1, newEndId2, linkLayerId, 
																theLink, linkElementNumber,
																o1.getSymbolId(), o2.getSymbolId(), MapSymbolLink.LINK_NO_BROTHER);

								DefaultMutableTreeNode treeNodeFather = myView.getTreeNode(linkLayerId);		
								DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(theMetaLink);
								myView.addNodeChild(treeNodeFather, newNode);
								finalResult.add(theMetaLink);
								theMetaLink.setTempType(1);
								putLinkInGroup(newNode, theLink, elementNumber, myView, viewId, linkLayerId, objectsUpdatedInTransaction);
								objectsUpdatedInTransaction.put(theMetaLink.getSymbolId(), theMetaLink);
								
							}  catch (Exception ex)  {
								// meta link could not be created
								if (cat.isInfoEnabled())
									cat.info("meta link was not create in useRuleOnNewLink", ex);
							}
						}
					}					
				}
			}
		}
		
		return finalResult;

	}

	/**
	 * will check if this symbol needs to do alert actions. 
	 * based on the new and old status.
	 * @param symbol
	 * @param oldValue
	 * @param newValue
	 * @param view
	 */
	
	public void doSymbolAlertActions(SymbolBase symbol, int oldValue, int newValue, MapView view){
		
		if (cat.isDebugEnabled())
			cat.debug("doSymbolAlertActions. symbol: " + symbol + ", oldvalue: " +
					oldValue + ", newValue: " + newValue);
		
		if (view == null)	{
			if (cat.isDebugEnabled())
				cat.debug("getSymbolAlertAttributeValue view is null -> return");	
			
			return;
		}
		if (symbol == null)
		{
			if (cat.isDebugEnabled())
				cat.debug("getSymbolAlertAttributeValue symbol is null -> return");
			
			return;
		}
		
		try {
			String oClass = symbol.getNodeClass();
			SymbolAlertManager alertManager;
			
			// Only symbols of class mapnode and mapview have alert definitions; any other class
			// returns without action.
			if (oClass.equals("mapnode"))
			{
				int pqlNode = symbol.getPqlId();
				alertManager = view.getPqlNodeSymbolAlert(pqlNode);
			}
			else if (oClass.equals("mapview")){
				alertManager = view.getSymbolAlertDefinition();
				if (cat.isDebugEnabled())
					cat.debug("its view sAlert " + alertManager);
			} else
			{
				if (cat.isDebugEnabled())
					cat.debug("getSymbolAlertAttributeValue no node, no view -> return");	
				return;
			}
						
			if (alertManager != null)
			{
				if (cat.isDebugEnabled())
					cat.debug("do the actions !!!!!!!");
				alertManager.performActions(symbol.toOSH(), oldValue, newValue);			
			}
			
		}
		catch (Exception e)
		{
			// Alert failures are logged and swallowed, so a failing alert never aborts the tree
			// update that triggered it.
			cat.error("doSymbolAlertActions failed ", e);
		}
	}
		
	/**
	 * put the map object in group if the object has group info and also check/update links 
	 * that goes out of the object
	 * @param mapNodeMutable
	 * @param myView
	 * @param objectsUpdatedInTransaction
	 */
	
	public void putMapObjectInGroup(DefaultMutableTreeNode mapNodeMutable, MapView myView,
									Hashtable objectsUpdatedInTransaction) {

		if (cat.isDebugEnabled())
			cat.debug("in putMapObjectInGroup");
		
		// if already in group do nothing
		
		DefaultMutableTreeNode mapNodeFatherMutable = (DefaultMutableTreeNode) mapNodeMutable.getParent();
		
		MapSymbolNode mapNodeFather = (MapSymbolNode) mapNodeFatherMutable.getUserObject();
		MapSymbolNode mapNode = (MapSymbolNode) mapNodeMutable.getUserObject();
		
		// A node already inside a group is left alone, so groups never nest through this path.
		if (mapNodeFather instanceof MapGroup)  {
			if (cat.isDebugEnabled())
				cat.debug("node " + mapNode + " is in already in group " + mapNodeFather);
			
			return;
		}

		// check if the object has group rule - if not do nothing.
		GroupRuleHolder groupRuleHolder = myView.getGroupRule(mapNode.getPqlId());
		
		if (groupRuleHolder == null)  {
			if (cat.isDebugEnabled())
				cat.debug("no group rule for " + mapNode);
			
			return;
		}
		
		Vector allRules = groupRuleHolder.getRulesAsVector();
		
		if (allRules == null)  {		
			if (cat.isDebugEnabled())
				cat.debug("in groupRuleHolder no rules !!!.");
			
			return;
		}
		
		Vector keysAndIcons = mapNode.getGroupKey();
		if (keysAndIcons == null)  {
			if (cat.isDebugEnabled())
				cat.debug("object doesn't have group info on it. mapNode.getGroupKey() = null");
			
			return;
		}

		try  {
			// findGroupForNode fills this vector when it has to create groups; element 0 is the
			// first created group, which is then recorded as an insert.
			Vector firstGroupCreated = new Vector();
			DefaultMutableTreeNode groupNodeMutable = findGroupForNode(mapNodeFatherMutable, keysAndIcons, allRules, myView, 
																		firstGroupCreated);
			
			MapGroup groupNode = (MapGroup) groupNodeMutable.getUserObject();
			
			if (firstGroupCreated.size() > 0)  {
				DefaultMutableTreeNode newGroupNodeMutable = (DefaultMutableTreeNode) firstGroupCreated.get(0);
				MapGroup newGroupNode = (MapGroup) newGroupNodeMutable.getUserObject();
				newGroupNode.setTempType(1);
				

				//put the object in the transaction
				objectsUpdatedInTransaction.put(newGroupNode.getSymbolId(), newGroupNode);
				
				if (cat.isDebugEnabled())
					cat.debug("new group added: " + newGroupNode);
			
				// Some groups take their label from the first child placed in them; this applies
				// only to the newly created group.
				if (newGroupNode.isSholdSetLabelByFirstChild())  {
					newGroupNode.setLabelByChild(mapNode);
				}
				
				
			}
			
			// Adding the node to the group also detaches it from its former parent in the tree.
			groupNodeMutable.add(mapNodeMutable);
	 
			mapNode.setParentId(groupNode.getSymbolId());
			if (cat.isDebugEnabled())
				cat.debug("put object " + mapNode + " in group " + groupNode);

			CmdbObjectID mapNodeSymbolId = mapNode.getSymbolId();
			
			// A node not yet in the transaction is recorded as an update that carries its old
			// parent; if it is already recorded, only that entry's parent id is changed, so an
			// insert stays an insert.
			MapSymbolNode userNode = (MapSymbolNode) objectsUpdatedInTransaction.get(mapNodeSymbolId);
			if (userNode == null)  {
				if (cat.isDebugEnabled())
					cat.debug("put update on " + mapNode);

				mapNode.setTempType(0);
				mapNode.setOldParentId(mapNodeFather.getSymbolId());
				objectsUpdatedInTransaction.put(mapNodeSymbolId, mapNode);
				
			}  
			
			else  {
				userNode.setParentId(groupNode.getSymbolId());
			}
		
			
			// now we have to check if the inserted object effects its father
			// (by father we also mean the fathers fathers and so on...)
	        propogate(mapNodeMutable, objectsUpdatedInTransaction, 
	        					null, myView, true, false);	

			if (cat.isDebugEnabled())
				cat.debug("after newUpdateTreeInsert");
			
			// check if mapNode has links to other objects which need to be updated
			
			if (cat.isDebugEnabled())
				cat.debug("before updateLinkToMetaLinks for the links");
			
			Vector stam = new Vector();
			
			stam.add(mapNode);
			// Links of the moved node are re-evaluated against its former parent, since links that
			// crossed into the group may now need to become meta links.
			updateLinkToMetaLinks(mapNodeFather.getSymbolId(), stam, objectsUpdatedInTransaction, myView);

			if (cat.isDebugEnabled())
				cat.debug("after updateLinkToMetaLinks");
			
		}  catch(Exception e)  {
			// Any failure after the early checks is logged, and the node may be left partly moved.
			cat.error("LayerManagerDAO.putMapObjectInGroup failed !", e);
		}
	
	}		
	
	private Vector groupUpdateObject(CmdbObject updatedObject,
			MapView aView, int pqlNodeNumber,
			Hashtable changes)
			throws Exception {
		Vector res=new Vector();
		Vector deleted = new Vector();
		
		if (cat.isDebugEnabled())
			cat.debug("in groupUpdateObject. viewId: " + aView.getId() +
				", pqlNodeNumber: " + pqlNodeNumber + ", objectId: " +
				updatedObject.getID());
		
		GroupRuleHolder ruleVec = aView.getGroupRule(pqlNodeNumber);
		
		if (ruleVec != null ) {
			
			
			if (!ruleVec.isRelevant(updatedObject))  {
				if( cat.isDebugEnabled()) 
					cat.debug("groupUpdateObject NOT relevant !!!!");
				
				return res;
			}
			
			if (cat.isDebugEnabled())
				cat.debug(" update group relevant ! ");
			
			CmdbObjectID updatedObjectId = updatedObject.getID();
			DataFactory dataFactory = DataFactoryCreator.create( getClassModel() );
			CmdbObjectID symbolId = SymbolFactory.getObjectSymbolId( aView.getId(), 
																	updatedObjectId, 
																	new Integer(pqlNodeNumber), 
																	null, 
																	dataFactory );	
			
			DefaultMutableTreeNode mapNode = aView.getTreeNode(symbolId);
			if (mapNode == null)
				// the updated object has no symbol in the view
				return new Vector();
			
			MapSymbolNode oshMapNode = (MapSymbolNode) mapNode.getUserObject();	 	
			
			
			DefaultMutableTreeNode mapNodeFather = (DefaultMutableTreeNode) mapNode.getParent();
			SymbolBase fatherObj = (SymbolBase) mapNodeFather.getUserObject();
			
			Vector oldGroupKey = oshMapNode.getGroupKey();
			if (oldGroupKey == null)
			{
				cat.error("cant find old group key on map node: " + updatedObjectId);
				return null;
			}
					
			Vector newGroupKey = ruleVec.getGroupsKeyAndIconss(updatedObject, getViewUpdateEnvironment().getClassModel());
			
			if (cat.isDebugEnabled())
				cat.debug("old group key: " + oldGroupKey + ", new group key: " + newGroupKey);
			
			// first we need to check if the attribute that the user changed
			// is the one that makes the mapnode be group.
			if (!GroupRuleHolder.isGroupsKeysEqual(oldGroupKey, newGroupKey))  {
				
				// The father is cast to SymbolNode, so the node must sit directly under a node
				// symbol, not under a link.
				oshMapNode.setOldParentId(((SymbolNode)fatherObj).getSymbolId());
				if (cat.isDebugEnabled())
					cat.debug("must change group for object: " + updatedObjectId);
				
				// set the new group key
				oshMapNode.setGroupKey(newGroupKey);
				oshMapNode.setTempType(0);
				changes.put(oshMapNode.getSymbolId(), oshMapNode);
			
				// remove the map node from its group
				puNodeOutOfGroup(mapNode);
				
				if (cat.isDebugEnabled())
					cat.debug("after put node out of group");
				
				putMapObjectInGroup(mapNode,aView,changes);
				
				// now check if links from/to the moving object, also changed:
				
				if (cat.isDebugEnabled())
					cat.debug("before updateLinkToMetaLinks for the meta links");
				updateMetaLinksForMovingObject(mapNode, changes, aView);
				
				if (cat.isDebugEnabled())
					cat.debug("after putMapObjectInGroup !!");
				
				// now check if need to delete the old group - if the given mapNode
				// its only child
				deleted = deleteGroupsWithNoObjects(mapNodeFather, aView, changes);
				
				if (cat.isDebugEnabled())
					cat.debug("got from deleted group " + deleted);
				
				
				// now order the vector, so all the inserted groups will be first
				
				Enumeration e = changes.elements();
				while (e.hasMoreElements())  {
					SymbolBase cur = (SymbolBase) e.nextElement();
					if (cur instanceof MapGroup)  {
						MapGroup mgg = (MapGroup) cur;
						int type = mgg.getTempType();
						if (type == 1)  {
							res.add(0, cur);
							continue;
						}
						
						res.add(cur);
						continue;
					}
					
					res.add(cur);
					continue;
				}
			}
		}
	
		// Deleted groups are appended last, after all inserts and updates.
		res.addAll(deleted);
		
		if (cat.isDebugEnabled())
			cat.debug("!!!! groupUpdateObject return " + res);
		
		return res;
	}
	
	
	
}
