package dortanor.framework.shared.view.manager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorMapServerException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Write-side contract. It builds and rebuilds views from TQL results, keeps the tree and map
 * server in step, and stores layer properties and manuals. Most methods declare Exception or
 * DortanorException.
 */
public interface ViewUpdateManager 
{

	/**
	 * Back-reference to the environment that owns this manager.
	 */
	public ViewUpdateEnvironment getViewUpdateEnvironment();

	/**
	 * <P> the method get list and deep if we need it (how much). <P> get link the blog of link. 
	 * (how we define the link..) <P> if the method list its list it just return the list.   
	 */
	public long getIndexFromPqlResult(Hashtable pqlHash);
	
	/**
	 * - this function replace the place holder above with a regular place holder
	 * - ex : if we have   x0.x1.objects , we replace them with 0.n.lastobjects-1
	 * - and if we have   0.1.object , we replace them with   0.0.objects
	 */
	public ObjectStateHolder prepareParamToDb (ObjectStateHolder uid) throws DortanorException;
	
	/**
	 * Declared alongside prepareParamToDb and takes the same holder type. Callers should pair the
	 * two when moving a holder between its database form and its client form.
	 */
	public ObjectStateHolder prepareParamToOSH (ObjectStateHolder uid)throws DortanorException;
	

	/**
	 * - make a query runQuery and run this query
	 * - to view by uid
	 * - with pql uid.
	 */
	public void attachPqlToViewFromUpdateBean(TqlResultMap tomSawyerResult,String viewName,CmdbIdsVector vectorOfViews)throws Exception;

	
	/**
	 * Checks view nodes against the PQL, skipping the node numbers listed in excludeNodes.
	 * Failures surface as DortanorMapServerException, not a general exception.
	 */
	public void checkViewNodeExistInPql(String viewName,ObjectStateHolder specialLabel,IntegerVector excludeNodes)throws DortanorMapServerException;

	/**
	 * - get the MoProps from an Object DataBase data and return user all the activeEvents that he have.<BR>
	 * check if the activeEvent in the title of the view.
	 */
	public Vector translateFromPqlHashToOSHVector(
		Hashtable resultFromPql,
		MapView mapServer,
		boolean ifDirector,//maybe the name is not right need to put forexample -includeAttributes
		String relevantView
		) throws DortanorException;
	
	
	
	/**
	 * - to build the views.
	 */
	public void rebuildView(CmdbObjectID viewId,String viewName,TqlResultMap tomSawyerResult)throws Exception;
	
	/**
	 * geting uid of view and rebuild the view
	 */
	public void attachPqlToViewFromBean(String viewUid,TqlResultMap pqlResult,CmdbObjectID viewId)throws Exception;

	/**
	 * update Bean and MapSever.
	 */
	public void buildView(MapView mapServer,TqlResultMap pqlResult)throws Exception;
	
	/**
	 * - update all Objects in the MapServer.
	 */
	public void updateMapServerObject(MapView mapServer)throws Exception;
	
	/**
	 * geat the Knowdage base and return it phhared.
	 */
	public StringVector pharseKnowledgeBaseTags(String kbUid);
	
	/**
	 * creating the Objects and return it with the Paterns.
	 */
	public CmdbObjectID createMapServerObjects(String objectUid,CmdbObjectID viewId,TqlResultMap result)throws Exception;

	/**
	 * method for findgrooup from Tom Sawyer
	 */
	public DefaultMutableTreeNode findGroupForNode(DefaultMutableTreeNode treeRoot,Vector sources,Vector targets,MapView mapServer,Vector dangleLinks);

	/** 
	 *  get node uid and a vector of the new child method for mooving all the child Object for the Dangle map service
	 */
	public void moveChildsToGrandfather(
		DefaultMutableTreeNode node,
		ObjectStateHolderVector childVec,
		MapView mapServer)
	;

	/**
	 * method for cheak if the map to object are the same. 
	 */
	public boolean checkIfObjectEqual(ObjectStateHolder first , ObjectStateHolder second);

	/**
	 * - putting the link in the group.
	 */
	public DefaultMutableTreeNode putLinkInGroup(DefaultMutableTreeNode node, CmdbLink link,int startOrEnd,MapView mapServer,
			CmdbObjectID src,CmdbObjectID trg,Hashtable otherObject)throws Exception;

	/**
	 * - this method update the treeMap from the service Map<br>
	 * - check the operation and set the Status.<br>
	 * - user don't need the hidden that why there is includeINhidden.
	 */
	public void updateTreeWithStatus(DefaultMutableTreeNode treeNode,MapView mapServer,boolean excludeHidden)throws Exception;

	/**
	 * Pushes child state up to the parent nodes. It takes the same excludeHidden flag as
	 * updateTreeWithStatus, so the two should be called with matching values.
	 */
	public void updateFatherAccordingToChilds(DefaultMutableTreeNode startNode ,MapView mapServer, boolean excludeHidden)throws Exception;

	/**
	 * The id argument is a HashSet, so each id is present at most once. Duplicate ids passed in by
	 * the caller collapse into one entry.
	 */
	public ObjectStateHolderVector getLinksForLayer(ObjectStateHolderVector vec,HashSet id)throws Exception;

	/**
	 * this method create a link for the mapservr and get meta link in parameter
	 * if it didn't have launch for src,trg or layer just return null.
	 */
	public ObjectStateHolderVector getallLinks(ObjectStateHolderVector v)throws Exception;

	
	/**
	 * Builds a meta link on the given map. It takes both the current ends (srcId, trgId) and the
	 * first ends (srcFirstId, trgFirstId), plus a pattern element and an element number, so
	 * callers must supply all four ends.
	 */
	public MapSymbolLinkMeta createMetaLink (
		MapView map,   
		CmdbObjectID linkId ,
		CmdbObjectID srcId,
		CmdbObjectID trgId,
		CmdbLink link,
		PatternElementNumber id,
		CmdbObjectID srcFirstId,
		CmdbObjectID trgFirstId,
		int elementID
	)throws Exception;
	
	/**
	 * Looks up objects by class name. The second argument is a holder vector that the caller
	 * provides.
	 */
	public ObjectStateHolderVector getAllObjectFromClass(String classNa,ObjectStateHolderVector toZero)throws Exception;

	/**
	 * Creates a single map node. failedObject is a HashSet supplied by the caller, so repeated
	 * failures for the same object are recorded only once.
	 */
	public MapSymbolNode createMapNodeGeneral(
			MapView res,
			CmdbObjectID objId,
			PatternElementNumber id,
			CmdbObject call,
			Hashtable resultObject,
			String lastP,
			HashSet failedObject)
			throws DortanorException;
	
	/**
	 * - put the layer properties
	 * - algorithm : <br>
	 * 	find view by uid<br>
	 *  set the layer properties and save 
	 */
	
	public int saveLayerProperties(CmdbObjectID layerId, CmdbObjectID viewId, LayerLayout properties);
	
	/**
	 * Counterpart of saveLayerProperties. It is keyed by two ids and returns an int status, not an
	 * exception.
	 */
	public int removeLayerProperties(CmdbObjectID id, CmdbObjectID cmdbObjectId);
	
	/**
	 * - put the layer properties (the if the layer is a wheel)
	 * - algorithm : <br>
	 * 	get the isNoAttributeandToChilds
	 *  - if it have ..<br>
	 * 		create a new vector and add all the AttributeSon of the node<br>
	 * 		release the Attribute<br>
	 * ==> this functionality are covered by cameo and the menu is chack also e can remove this !
	 */
	public void putLayerPropertiesOnNode(DefaultMutableTreeNode layerNode, ObjectStateHolder objectProp);
	
	
	/**
	 * Applies layer properties in bulk to a whole MapView, where putLayerPropertiesOnNode works on
	 * one tree node.
	 */
	public void putLayerProtertiesOnView(ObjectStateHolderVector vec, MapView m_MapServer);

	/**
	 * add manual to layer via user.
	 */
	public int saveLabelFromUser(ObjectStateHolder manual, CmdbObjectID viewId)throws DortanorException;

	/**
	 * - add manual via user to layer.
	 */
	public int saveManualLayerFromUser(ObjectStateHolderVector vec, CmdbObjectID viewoid) throws DortanorException;
	
	/**
	 * Removes every manual belonging to a view. Unlike deleteNodeManualsFromDb, it is keyed by a
	 * view id and declares no exception.
	 */
	public void deleteViewManualsFromDb(CmdbObjectID id);
	
	/**
	 * - delete Manuals from Node.
	 */
	public void deleteNodeManualsFromDb(Vector vector, String lKey);
	
	/**
	 * - creating all the default.
	 */
	public ObjectStateHolder getSloDefualtsFromDB();
	
	/**
	 * Converts a holder vector into a plain Vector, dropping the typed wrapper.
	 */
	public Vector transforOSHVToVector(ObjectStateHolderVector pqlResult);
	
	/**
	 * Returns a ViewDefinitionData. Callers should use the returned instance instead of assuming
	 * their argument was filled in.
	 */
	public ViewDefinitionData createView(ViewDefinitionData views) throws DortanorException;
	
	/**
	 * Builds the live MapView for a definition. The userViews flag changes how the view is
	 * treated, and failures are thrown as a general Exception.
	 */
	public MapView createNewView(ViewDefinitionData viewData,boolean userViews) throws Exception;

	/**
	 * on user action delete view intent to deleteView.
	 */
	public void deleteView(CmdbObjectID selectedViewId, boolean includeHidden)throws Exception;
	
	/**
	 * Deletes a PQL by uid. It takes the same includeHidden flag as deleteView, so the two should
	 * agree when called together.
	 */
	public void deletePql(String uid, boolean includeHidden) throws Exception;

	
	/**
	 * Removes views from a profile using the previous user values. The string argument is passed
	 * through as is.
	 */
	public void removeViewsFromProfile(ObjectStateHolderVector oldUserValues, String ifValue)throws DortanorException;
	
	/**
	 * Acknowledges the whole tree below the given root holder.
	 */
	public void ackAllTree(ObjectStateHolder root, String ifValue, String ifValue2) throws DortanorException;
	
	/**
	 * Applies layer properties sent by a user as a single holder.
	 */
	public void updateViewLayerPropertiesFromUser(ObjectStateHolder layerProperties) throws Exception; 

	/**
	 * - delete category from update manager
	 * - first find the view by view uid and then find the pql by view uid and the category.
	 * - name that you send.<br>
	 * remove the category from UPDATEMANAGER and release the PQl and all the object that relamed to this
	 * catgory name.
	 */

	public void deleteCategory(StringVector oldUserValues);
	
	/**
	 * - maintition Map server in update in Map server
	 * - Methods :<br> 
	 * - get for each object the id and if and return an array of mapid <br> 
	 * - this result contain 1 or 2 mapId so in for can 	
	 */
	public Vector updateInsertNewObject(CmdbObjectID id,TqlResultMap runQuery)throws Exception;

	/**
	 * - this method return a vector of MapId for each link retun
	 */
	public Vector updateInsertNewLinksWithRules(
			ReadOnlyIterator it, 
			CmdbObjectID cmdbObjectId,
			Hashtable viewDefinitionData
		)throws Exception;

	/**
	 * Overload that takes a single holder and a string. The other overload takes view vectors and
	 * a user name.
	 */
	public void updateUserProfile(ObjectStateHolder install, String nationalHolidays);
	
	/**
	 * Overload that updates a named user's profile from two holder vectors. Unlike the
	 * single-holder form, it declares DortanorException.
	 */
	public void updateUserProfile(	ObjectStateHolderVector views,
								ObjectStateHolderVector alInExchange,
								String userName			
	)throws DortanorException;

	/**
	 * Adds views to a named user's profile. It declares no exception, so failures are not reported
	 * to the caller through this method.
	 */
	public void addViewsToProfile(ObjectStateHolderVector selectedViewsSTR_Name,String userName);
	
		
	/**
	 * get an object , source or target<br>
	 * and return a vector of MapId that all are black.
	 * 
	 */
	public Vector updateDeleteObject(	
									CmdbObject deleteObject, 
									PatternElementNumber startAndEnd, 
									CmdbObjectID id, 
									Vector black)throws Exception;
	
	

	/**
	 * Link counterpart of updateDeleteObject. It uses the same accumulating black vector and also
	 * needs the Pattern.
	 */
	public Vector updateDeleteLink(	
								CmdbLink usedPatten, 
								PatternElementNumber place, 
								MapView results, 
								Vector black,
								Pattern pattern)throws Exception;

	
	
	/**
	 * Removes layer links under the given node for one source object on the given map.
	 */
	public void removeLayerLinks(DefaultMutableTreeNode node,CmdbObjectID source,MapView map);

	
	/**
	 * - java : this method update the object internal in the 
	 * - Mapviewer , service Map and in the Tree Map. it is update only OBjects and links 
	 * - that already exist in the map it not add object to the map.
	 * - return : the MapId of the object that need to be updated in the client.
	 * - Methods : 
	 * - 1. get all the objects Sons
	 * - 2. get all MapId of sons and fake 
	 * - all the map id like 1 so it will be good way to identify
	 * - 3. update all the links. 
	 * - 4. return the mapId OF THE OBJECT AND LINKS
	 */
	public int updateObject(ObjectStateHolder msgdata);
	
	/**
	 * Overload of updateObject that returns a Vector. The other overload takes a message holder
	 * and returns an int.
	 */
	public Vector updateObject(	
							CmdbObject chainedDelete, 
							int page, 
							CmdbObjectID id);
	
	/**
	 * - get link and fake and return all the object that the fake link redily connect to. 
	 */
	public Vector updateLinks(CmdbLink chainedDelete, PatternElementNumber id)throws Exception;
	
	/**
	 * - the topolog DB is changed , go to deep 1 father and update status : 
	 * - update number of sons high and meduim alerade.<br>
	 * 	<br>
	 * 	- Methods :<br>
	 * 	- calc all the sons of the father (that where is expandable)<br>
	 * 	- update the number object<br>
	 * 	- created ObjectStateHolder retefore the father severity (or can look in alert)<br>
	 * 	- return the objectst state holder vector.
	 */
	public void updateNumOfSons(DefaultMutableTreeNode node, Hashtable alertsAndEvents)throws Exception;

	/**
	 * - update alert id.
	 * - Methods:
	 *  - search in one wat for all alert - get status for id
	 *  - search in the other way for all the alert - get status for id
     * update only objects that can be seeing on the map and the tree Map
	 */
	public void propogate(
			DefaultMutableTreeNode mapObject,
			Hashtable localCopyOfalertAckid,
			HashSet alertsFullNames,
			MapView m_MapServer,
			boolean excHidden,
			boolean firstRun
		)throws Exception;

	/**
	 * Receives both the old and the new status, so the actions taken can depend on the transition
	 * and not only on the final state.
	 */
	public void doSymbolAlertActions(
			SymbolBase symbolNode,
			int oldStatus,
			int newStatus,
			MapView map);
		
	/**
	 * Places map objects under the given root. oldV holds the previous state for comparison.
	 */
	public void putMapObjectInGroup(
			DefaultMutableTreeNode root, 
			MapView map, 
			Hashtable oldV);
	
	/**
	 * Reverse of putMapObjectInGroup, for a single node.
	 */
	public void puNodeOutOfGroup(DefaultMutableTreeNode tomSawyerId);
	
	
	/**
	 * get object ObjectStateHolder vector of the brother and the father of all the brothers
	 */
	public Vector getBrothersOf (MapSymbolNode theNode,CmdbObjectID idFather)throws Exception;

}
