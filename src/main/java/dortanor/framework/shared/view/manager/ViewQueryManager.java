package dortanor.framework.shared.view.manager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.ViewByViewIdNotFoundException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapViewStatus;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Read-side contract for views, layers, reports and neighbour graphs. Most lookups declare
 * DortanorException, so callers must handle failures from the map server or database. Most results
 * are raw Vector or Hashtable, so element types are fixed only by each implementation.
 */
public interface ViewQueryManager 
{

	/**
	 * Gives access to the shared query environment. Callers should go through it rather than keep
	 * their own references to collaborators.
	 */
	public ViewQueryEnvironment getViewQueryEnvironment();

	/**
	 * The method : getLayerProperties.
	 * <p>- parameters : layerId for identify the layer id in DB, viewId for identify the CI that is link 
	 * to the layer.
	 * <p> - return : a LayerProperties CI.
	 * <p> - the method : <br>
	 * - get from DB the CI layer properties(if return more then one, too much ) <br>
	 * - return the result.  
	 */
	
	public ObjectStateHolder getLayerProperties(
												CmdbObjectID layerId, 
												CmdbObjectID viewId);
	
	
	/**
	 *	get information about all the views in one TQL expresion.
	 *	- parameters : names of all views in the PQL , an empty array list. 
	 *	- return : the report output for String.
	 *	- the methods : <br>
	 *	- get for each view information with medium impact of events. <br>
	 *	- convert the information to a report. <br>
	 * 
	 */
	public String getViewReport(
			StringVector viewNames, 
			CmdbIdsVector viewIds,
			StringVector columnNamesVec, 
			int impactThreshold, 
			int operatorOnNumOfEvents
		);
	

	/**
	 * - get from the mapserver the number of each view.
	 */
	public Vector getViewAsReportData(
			StringVector viewList,
			CmdbIdsVector mapIds,
			StringVector groupingVec,
			int operator,
			IntegerVector statusList
		);
	
	/**
	 * Builds a report definition from view names only. Its result is the input that
	 * makeReportTitles expects, so build it first.
	 */
	public ReportDefinition makeReportDefenitionForView(StringVector selectedViews);
	
	/**
	 * - function get the report defenition and the user columns selected 
	 * - than make a set titles for the user.
	 */
	public StringVector makeReportTitles(ReportDefinition reportDefinition, StringVector columnNames,
	int statusID, int sortBy);
	
	/**
	 * - add all the ateways in all the views there are in the views vector.
	 */
	public ObjectStateHolderVector getActiveEventsOfUserViews(Hashtable viewsInfo);
	
	
	/**
	 * Needs both a severity and a live MapView, so it can only be answered for a view that is
	 * already loaded. It returns an Integer object, not an int, so callers must allow for a null
	 * result.
	 */
	public Integer getStateInView(Integer severity,MapView m_MapServer,ObjectStateHolder eventId);

	/**
	 * - the component sent as param.
	 * - Methods :<br>
	 * - query the Map server for all the views<br> 
	 * - added the views to the relevant vector.
	 */
	public Hashtable getViewsOfObjects(CmdbIdsVector componentIds) throws DortanorException;

	/**
	 * - this method return a layer to send to the client.
	 */
	public Vector createRunTimeLayer(
			Hashtable objectViews, 
			String viewName, 
			MapView view, 
			ILinkDef extralink)throws DortanorException;

	/**
	 *	This function get layer name , and the view name -- this is from the treeManager and the view tree 
	 *	- if the layer exist get it else return null 
	 *	the method query all the relevant objects for the view and link 
	 */
	public Vector getLayer(
								CmdbObjectID layerName, 
								String directorOrOutage, 
								CmdbObjectID viewId,
								CmdbObjectID profileName)throws DortanorException;
	
	/**
	 * add all the //links// in the query to a vector
	 * 
	 * - Methods :<br>
	 * - Add all the links to vector<br>
	 * - remove the link (node in the tree any way)
	 * - get the number of link to add to the first field of the vector.<br>
	 *  - add the nodes to the result vector <br>
	 * - return the result vector 
	 */
	public Vector getLayerWithNode(
										DefaultMutableTreeNode nodeOfTree, 
										String directorOrOutage, 
										MapView m_MapServer)throws DortanorException;
	
	/**
	 * <P> devide the query : - not layer by node and with link is true.(chack to be full in int queries)
	 * the query is that I don't have in the any problem. 
	 * <P> :- if layer by node and without layer also become true I just need to Re-decide this things -
	 * probably to get the List with application.
	 * <P> - if I fond a node it mean the list is null and I get null.
	 * 
	 */
	public Vector getLayerLinkGeneral(CmdbLinkID linkId, CmdbObjectID viewId ,boolean hidden);		

	/**
	 * Returns a single holder for one map id. The excludeAttr flag lets web callers ask for a
	 * lighter result without the attributes.
	 */
	public ObjectStateHolder getObjectAttributesForWeb(	CmdbObjectID mapId, String viewName, boolean excludeAttr);

	/**
	 *	- get object id and depth to looking.
	 *	- Methods: <br>
	 *	query the CmdbObject in MapServer<br>
	 *  add all the objects that are in the query to a vector<br>
	 *	query the CmdbObject sons<br>
	 *  add all the objects that are in the query to a vector<br>
	 *  release the first objects.<br>
	 *  return the vector
	 */
	public Vector findMapServerObject(
			CmdbObjectID objectId,
			CmdbObjectID viewId,
			int deepLevel, 
			boolean includeHidden, 
			Vector objectsAndLinksVector
		)throws DortanorException;

	/**
	 *  this function get link id or 2 objectd id and depth.
	 *	- Methods :<br>
	 *	- get all links<br>
	 *	- get two objects sons<br>
	 */
	public Vector findMapServerLink(
			CmdbLinkID linkId, 
			CmdbObjectID mapId, 
			int deepLevel, 
			CmdbObjectID iL, 
			CmdbObjectID sL,
			boolean excludeAttr, 
			Vector objectsAndLinksVector
		)throws DortanorException;

	/**
	 * - get meta link
	 * - chack if it have laucnh for src<br>
	 * - chack if it have laucnh for trg<br>
	 * - chack if it have laucnh for layer<br>
	 * - from each success find from id get obect from db<br>
	 * - add all the find object in vector <br>
	 * release the meta link.
	 */
	public Vector getMetaLink(
			CmdbObjectID objId,
			CmdbObjectID firstId,
			CmdbObjectID secondId
		)throws Exception;

	/**
	 * - chack if there is same fathers in the 2 vectors - return the number of deep for each 
	 * 
	 * - the methods : <br>
	 * - go over the first nodes<br>
	 * - get for each node from first vector the list of father<br>
	 * - go over the brothers<br>
	 * - get for each node from second vector the list of father<br>
	 * - go over the brothers<br>
	 * - put to first and second places the result deep<br>
	 * - return the vector
	 */
	public int[] checkForSameFather(Vector nodesOfFirst, Vector nodesOfSecond);

	/**
	 * - the method check for fathers of node.
	 * 	- methods :<br>
	 *  add first the object id to vector<br>
	 *	find the Object from data base.<br>
	 *  - if the object is null that mean that it doesn't have father - so return.<br>
	 *  - if the object have props - so look for the father.<br>
	 *  - look for the relevant view<br>
	 *  - if find this view don't look in the father.<br>
	 *  - if the object have father node and add the father we just found.<br>
	 *  - add the object to the vector<br>
	 *  release the linklist<br>
     */
	public Vector getFathersUntilTheViewForUser(SymbolBase symbol, CmdbObjectID specificView)throws Exception;

	/**
	 * - this method get object and return all the fathers until the Views.
	 */
	public Vector getFathersUntilTheViewForUser(
			CmdbObjectID objectId , 
			CmdbObjectID specificView, 
			Vector viewsAandObjects
		)throws Exception;

	/**
	 * - this done get an object id and return the 
	 * - symbol base that represnt in the tree
	 */
	public SymbolBase findObject(CmdbObjectID objectId, String lName, CmdbObjectID specificView )throws Exception;
	
	
	/**
	 * - copy to the new ObjectStateHolderVector only the objects that have attributes<br>
	 * - param: <br>
	 * layerId - identify the problem in Tom Sawer tool<br>
	 * withPraents - method for find paretn of the object<br>
	 * relevantView - the current view name.<br>
	 * page number - start , end . 
	 */
	public ObjectStateHolderVector getLayerForWebClient(
			CmdbObjectID checkId, 
			CmdbObjectID uid, 
			String viewName, 
			int x, 
			int y,
			boolean flag, 
			boolean noAttr)throws DortanorException;
	
	/**
	 * - Methods :<br>
	 * - query the CmdbObjectID on the server<br>
	 * - run the query<br>
	 * - convert to Object state holder vector and set the expand button for the fahter for
	 *   witch have sons. <br>
	 * - release the query.<br> 
	 */
	public ObjectStateHolderVector getLayerBulkSorted(
			CmdbObjectID objectId,
			CmdbObjectID viewId,
			String viewName,
			int type, 
			int level, 
			boolean avalibilty
		)throws DortanorException;
	
	/**
	 * get treeViews state.
	 */
	public Vector getLayerNoTomSawyer(
			CmdbObjectID cmdbObjectId, 
			boolean b, 
			CmdbObjectID cmdbObjectId2
		)throws DortanorException;
	
	/**
	 * - get information from the user and set the CI.
	 * - the methods : <br>
	 * - query the CameoObject<br>
	 * - if there is no arrg query create one. - set the inforamtion that user send 
	 *  	- maxpage size<br>
	 * 		- details (service)<br>
	 * 		- type (serverity)<br>
	 * 		- number of page <br>
	 * - return the cmdbObject.
	 */
	public ObjectStateHolder getPageInfo(
			int cmdbObjectId, 
			int cmdbObjectId2, 
			int cmdbObjectId3
		)throws DortanorException;

	/**
	 * this method just retyrnn the vector of Object state holder to the client with sons and father.
	 * 
	 * - methods : <br>
	 * - run the CmdbObjectQuery<br>
	 * - get for each objects the infortaion<br>
	 * - get for each objects the infortaion<br> 
	 * - release the runQuery <br>
	 * - return the vector
	 */
	public ObjectStateHolderVector getSymbolTreeIds(
			ObjectStateHolder symbolUid, 
			boolean treeSelector, 
			CmdbObjectID userView
		)throws DortanorException;
	
	
	/**
	 * - this object return for selected source of event link with sons and father 
	 * - this method return all the objects that have links to the symbol uid and create the OSHV
	 * with this Objects.
	 * - Methods :<br>
	 * -get for each link the other link for each obejcts - someobject <br>  
	 * -create ObjectStateHolderVector with the vector propreties
	 */
	public ObjectStateHolderVector getRawEventTree(ObjectStateHolder symbolUid);
	
	
	/**
	 * - this method get the symbol id and chack with the user return his activeEvents - date
	 * and monitors.
	 */
	public ObjectStateHolderVector getActiveEventsTree(ObjectStateHolder client_UID,boolean treeSelector,String userName)throws DortanorException;
	
	/**
	 * Lists names only. Use getAllViewsNamesWithTqlName when the query behind each view is also
	 * needed.
	 */
	public StringVector getAllViewsNames();
	
	/**
	 * Same listing as getAllViewsNames, but each entry also carries its TQL name. The two results
	 * are not interchangeable.
	 */
	public StringVector getAllViewsNamesWithTqlName();

	
	
	/**
	 * Unlike most lookups here, this one throws a dedicated ViewByViewIdNotFoundException. Callers
	 * can tell an unknown view id apart from other failures.
	 */
	public MapViewStatus getViewStatus(CmdbObjectID viewId) throws ViewByViewIdNotFoundException;
	
	/**
	 * - this function get the uncorrolated objects from the map server and put them in vector.
	 * - Methods:<br>
	 * - create an array nad add the array to the run time layer.<br>
	 * - delete the first(we didn't use the tem sawyer).<br>return the run time layer.
	 */
	
	public ObjectStateHolderVector getRunTimeLayer(CmdbGraph graph);
	
	/**
	 * Neighbours are read from the database, starting from one object. graphDepth sets how many
	 * hops to follow.
	 */
	public CmdbGraph getNeighborsDB(CmdbObjectID objID,int graphDepth)throws DortanorException;
	
	/**
	 * Variant of the neighbour lookup driven by a PQL source string and an impact threshold, so
	 * the same object can yield different graphs.
	 */
	public CmdbGraph getNeighborsTQL (CmdbObjectID objIDq,int level, String pqlSource,int impactThreshold) throws DortanorException;
	
	/**
	 * Variant of the neighbour lookup scoped to a view. It takes both the PQL of the view and its
	 * id, and the two must refer to the same view.
	 */
	public CmdbGraph getNeighborsView(String pqlView,CmdbObjectID viewId,int depth)throws DortanorException;
	
	/**
	 * Returns holders ready for a layer instead of a CmdbGraph. The view is named here, not
	 * identified by id.
	 */
	public ObjectStateHolderVector getNeighborsLayer(String viewName,CmdbObjectID uid,int impactThreshold)throws DortanorException;
	
	
}
