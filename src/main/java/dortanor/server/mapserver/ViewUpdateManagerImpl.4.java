package dortanor.server.mapserver;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.exceptions.TqlByNameNotFoundException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolLayer;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.SymbolView;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.view.ViewAdministration;
import dortanor.server.utils.SessionBeanFactory;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/**
 * This class is managering the updates that need to be send to views.
 * Any time a view should be updated with new changes this is the managing object.
 */
class ViewUpdateManagerImpl implements ViewUpdateManager {
	/**
	 * Timing output goes to its own log category, so performance logging can be turned on apart
	 * from the normal log.
	 */
	protected static Category catTimes = Category.getInstance("mapperformance");

	/**
	 * send the default values of the sla from the db to the ui.
	 * @return
	 */
	public ObjectStateHolder getSloDefualtsFromDB() {
		ObjectStateHolder toget = new ObjectStateHolder("sloDefinition", 7);
		try {
			WorldSelectorDAO manager = WorldSelectorDAO.getInstance();

			AttributeStateHolder att = new AttributeStateHolder("sloDefinition_sloIsDefault", Boolean.TRUE);
			toget.setAttribute(att);

			ObjectLayout result = new ObjectLayout();
			result.add("ALL_LAYERS");

			// On any failure, the query object holding only the default flag is returned in place
			// of the stored defaults, so callers can't detect the error.
			toget = manager.getObject(toget, result);
		} catch (Exception ex) {
			cat.error("getSloDefualtsFromDB failed", ex);
		}
		return toget;

	}
	/**
	 * convert an oshv to a vector of symbols.
	 * Most of the calls to maps that are based on pql results, for events or for singlev view from a ci
	 * will return the results by oshv. As we wont to work with the symbole layer i convert it to symboles vector.
	 * @param oshv
	 * @return
	 */
	public Vector transforOSHVToVector(ObjectStateHolderVector oshv) {
		DataFactory dataFactory = DataFactoryCreator.create(getViewUpdateEnvironment().getClassModel());
		Vector res = new Vector();
		for (int i = 0; i < oshv.size(); i++) {
			ObjectStateHolder cur = (ObjectStateHolder) oshv.get(i);
			String objClass = cur.getObjectClass();
			// Only map node, group, view, link and layer classes are turned into symbols. Objects
			// of any other class are dropped without a log entry.
			if (objClass.equals("mapnode") || objClass.equals("mapgroup") || objClass.equals("mapview")) {
				SymbolNode node = SymbolFactory.createSymbolNode(cur, dataFactory);
				res.add(node);
			} else if (objClass.equals("maplink")) {
				SymbolLink link = new SymbolLink(cur);
				res.add(link);
			} else if (objClass.equals("maplayer")) {
				SymbolLayer layer = new SymbolLayer(cur);
				res.add(layer);
			}
		}
		return res;
	}

	/**
	 * creates a new map based on the view definition sent as parameter.
	 *
	 * @param viewDefinition all the data that this view need to have @see ViewDefinitionData
	 * @return ViewDefinitionData the up to date view definition. include the view id, that is the object id.
	 */
	public ViewDefinitionData createView(ViewDefinitionData viewDefinition) throws DortanorException {
		long start = System.currentTimeMillis();
		validateViewOnCreate(viewDefinition);
		if (catTimes.isDebugEnabled()) {
			catTimes.debug("Validating ViewDefinitionData took "+(System.currentTimeMillis()-start)+" msec. viewName: "+viewDefinition.getViewName());
		}
		// The view limit is checked before anything is written to the repository.
		boolean isOverMaxViewsAlowed = getCacheManager().isMoreThenMaxViewAllowed();
		if (isOverMaxViewsAlowed) {
			cat.error("cant create view, over then the max views allowed ! ");
			throw new DortanorException("cant create view , to many views , over max allowed");
		}
		if (cat.isDebugEnabled()) {
			cat.debug("createView: " + viewDefinition);
		}
		// The repository view is created before the cache entry. If inserting into the cache or
		// sending the profile event fails, the stack trace is printed and the input definition is
		// returned, so the repository view stays and the caller sees no error.
		ViewAdministration.createView(viewDefinition, getViewUpdateEnvironment());
		try {
			MapView mapView = insertNewViewByUser(viewDefinition);
			return mapView.getViewDefinitionData();
		} catch (Exception e) {
			e.printStackTrace();
			return viewDefinition;
		}
	}

	private MapView insertNewViewByUser(ViewDefinitionData viewDef) throws Exception {
		// The view is added to the cache and its folder is created, then the owner is told so the
		// view shows in their profile.
		MapView newView = createNewView(viewDef, true);
		sendAddToProfileEvent(newView.getId());
		return newView;
	}

	private void sendAddToProfileEvent(CmdbObjectID viewId) throws DortanorIllegalParameterException {
		MapView newView = getCacheManager().getView(viewId);
		if (cat.isDebugEnabled()) {
			cat.debug("insertNewViewByUser view " + viewId + " has " + newView.getUserRefernceCount() + " usres !!!");
		}
		ObjectStateHolderVector addedViews = new ObjectStateHolderVector();
		ObjectStateHolder tmpView = new ObjectStateHolder("object", 7);
		String viewName = newView.getViewName();
		tmpView.setAttribute(new AttributeStateHolder("viewprofile_name", viewName));
		Boolean getEvents = newView.shouldViewGetEvents();
		tmpView.setAttribute(new AttributeStateHolder("viewprofile_getevetns", getEvents));
		addedViews.add(tmpView);
		String userName = newView.getOwner();
		// The event carries the view name and the flag that says if the view gets events. It is
		// sent to the view's owner, and after it is sent the user tree is marked as changed.
		ViewUtils.sendEventWithOSHV(addedViews, "map_add_to_profile", userName, getCustomerID());
		getCacheManager().changeUserTree();
	}

	/**
	 * Creates new view in cache and view cache
	 * @param viewDefinition
	 * @param isCreateTheView true if view folder should be created
	 * @return the view added to the cache, or null if its tql doesn't exist.
	 */
	public MapView createNewView(ViewDefinitionData viewDefinition, boolean isCreateTheView) throws Exception {
		String pqlName = viewDefinition.getTqlName();
		if (cat.isDebugEnabled()) {
			cat.debug("create new view for tql " + pqlName + " view name " + viewDefinition.getViewName()+"Customer= "+getCustomerID());
		}
		// A missing tql gives null here instead of an exception. Views whose tql is gone are
		// skipped while the cache is loaded.
		Pattern pattern = new ViewCmdbConverter(getCmdbContext()).getCmdbPattern(pqlName);
		boolean isPqlExist = (pattern != null);
		if (!isPqlExist) {
			if (cat.isDebugEnabled()) {
				cat.debug("!!! -->> pql " + pqlName + " doesnt exist !!");
				cat.debug("!!! -->> cant load view " + viewDefinition.getViewName() + " to cach !");
			}
			return null;
		}
		MapView view = null;
		view = new MapView(viewDefinition, getViewUpdateEnvironment());
		return getCacheManager().addViewToCache(view, isCreateTheView);
	}

	private CmdbContext getCmdbContext() {
		CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(getCustomerID());
		return CmdbContextFactory.createCmdbContext(cmdbCustomerId, 911, "MAM_Viewing_system");
	}
	/**
	 * Validates that all nodes in the view mapping to existing nodes in the tql
	 * @param viewdefinition
	 * @return true if all names matches, otherwise an exception is thrown
	 */
	private boolean validateViewOnCreate(ViewDefinitionData viewdefinition) throws DortanorException {
		Pattern pattern = this.getTql(viewdefinition.getTqlName());
		if (pattern == null) {
			cat.error("try to create view when pql doesnt exist pattern: " + viewdefinition.getTqlName() + " for view " + viewdefinition.getViewName());
			throw new DortanorException("cant find tql: " + viewdefinition.getTqlName());
		}
		PatternGraph patternGraph = pattern.getPatternGraph();
		Iterator viewElementsIter = viewdefinition.getTqlNodeInformation().keySet().iterator();
		while (viewElementsIter.hasNext()) {
			int viewTqlNumber = ((Integer) viewElementsIter.next()).intValue();
			boolean isFound = false;
			ReadOnlyIterator allElementsIter = patternGraph.getElementNumbersIterator();
			while (allElementsIter.hasNext() && !isFound) {
				int allTqlNumber = ((PatternElementNumber) allElementsIter.next()).getNumber();
				if (viewTqlNumber == allTqlNumber) {
					isFound = true;
				}
			}
			if (!isFound) {
				throw new DortanorException("view has tql number " + viewTqlNumber + " that is not in tql definition. view: " + viewdefinition.getViewName() + ", tql: " + viewdefinition.getTqlName() );
			}
		}
		return true;
	}

	/**
	 * Any exception from the lookup is turned into TqlByNameNotFoundException, so the caller can't
	 * tell a lookup failure from a missing tql.
	 */
	private Pattern getTql(String tqlName) throws TqlByNameNotFoundException {
		Pattern pattern = null;
		try {
			pattern = new ViewCmdbConverter(getCustomerID()).getCmdbPattern(tqlName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pattern == null)
			throw new TqlByNameNotFoundException(tqlName, getCustomerID().getID());
		return pattern;
	}
	/**
	 * delete view from the rep and memory.
	 * @param viewId
	 */
	public void deleteView(CmdbObjectID viewId, boolean isWithFolder) throws Exception {
		if (cat.isDebugEnabled()) {
			cat.debug("ViewUpdateManager.deleteView: viewId: " + viewId);
		}
		CacheManager mycach = getCacheManager();
		MapView theview = mycach.getView(viewId);
		if (theview == null) {
			if (cat.isInfoEnabled()) {
				cat.info("ViewUpdateManager.deleteView: cannot find view by viewId: " + viewId);
			}
			// An unknown view id is not an error here. Deleting twice is a no-op.
			return;
		}

		// The view is removed from the repository first, then from the cache, and only then is the
		// delete event sent. If the repository delete throws, the cache and the clients are left
		// unchanged.
		ViewAdministration.deleteView(theview, getViewUpdateEnvironment()); //remove the view from the rep.

		if (cat.isDebugEnabled()) {
			cat.debug("view " + viewId + " removed !!!");
		}
		mycach.removeViewFromCach(viewId);
		ViewUtils.sendEventAboutView(theview, "map_delete_view", getCustomerID());
		if (cat.isDebugEnabled()) {
			cat.debug("event was send about view " + viewId + " removed !!!!!");
		}
	}

	/**
	 * Deletes the pql and the view of the pql
	 * @param pqlname
	 * @param deleteThePql
	 * @throws Exception
	 */
	public void deletePql(String pqlname, boolean deleteThePql) throws Exception {
		if (cat.isDebugEnabled()) {
			cat.debug("in remove pql views " + pqlname);
		}

		CmdbIdsVector allViews = getCacheManager().getViewsOfPql(pqlname);
		// The ids are copied before any view is deleted, because deleteView removes views from the
		// cache and may change the vector returned for this pql.
		CmdbIdsVector copyOfAllViews = new CmdbIdsVector();
		for (int i = 0; i < allViews.size(); i++) {
			copyOfAllViews.add((CmdbObjectID) allViews.get(i));
		}

		// Deletes views of pql
		for (int j = 0; j < copyOfAllViews.size(); j++) {
			deleteView((CmdbObjectID) copyOfAllViews.get(j), true);
		}

		// The pql is removed from the cache and the event list only after all of its views are
		// gone.
		CacheManager cach = getCacheManager();
		cach.removePqlFromCachWithoutViews(pqlname);
		cach.removePqlFromPqlEventList(pqlname);
	}

	/**
	 * remove the views from the profile of the user.
	 * views that cannot be found in the cache are skipped.
	 */
	public void removeViewsFromProfile(ObjectStateHolderVector removeViews, String sender) throws DortanorException {
		if (cat.isDebugEnabled()) {
			cat.debug("in removeViewsFromProfile sender " + sender);
		}
		CacheManager cacheManager = getCacheManager();
		Hashtable views = new Hashtable();
		try {
			for (int i = 0; i < removeViews.size(); i++) {
				ObjectStateHolder curView = (ObjectStateHolder) removeViews.get(i);
				MapView view = cacheManager.getViewByName(curView);
				if (view != null) {
					views.put(view.getId(), view);
				} else {
					cat.error("removeViewsFromProfile cant find " + curView);
				}
			}
		} catch (Exception ex) {
			cat.error("removeViewsFromProfile failed", ex);
		} finally {
			if (!views.isEmpty()) {
				cacheManager.userLogOut(views, sender);
			}
		}

	}

	/**
	 * ack the root and all its sons, this operation was sent from the ui.
	 */
	public void ackAllTree(ObjectStateHolder symbol, String userName, String categoryName) throws DortanorException {
		if (cat.isDebugEnabled()) {
			cat.debug("in ackAllTree got " + symbol.toXmlString() + "");
		}
		CmdbObjectID viewId = (CmdbObjectID) symbol.getAttribute("mapnode_viewID").getValue();
		// The whole symbol tree under the node, including the root, is acknowledged in one
		// compound call. A remote failure is wrapped as an DortanorException.
		ObjectStateHolderVector sons = getViewQueryManager().getSymbolTreeIds(symbol, true, viewId);
		try {
			SessionBeanFactory.getEventSession().ackCompound(sons.toXmlString(), categoryName, userName);
		} catch (RemoteException e) {
			throw new DortanorException(e);
		}

	}
	/**
	 * the view properties are updated in 2 steps:
	 * -the owner of the view can save them to the rep.
	 * -the ui layer layout is updated in the memory in this step.
	 *
	 * @param updatedView - OSH that holds the view up to date properties
	 */
	public void updateViewLayerPropertiesFromUser(ObjectStateHolder updatedView) throws Exception {
		if (cat.isDebugEnabled()) {
			cat.debug("in updateViewLayerPropertiesFromUser got: " + updatedView.toXmlString());
		}

		CmdbObjectID viewId = updatedView.getCmdbObjectId();
		MapView theView = getCacheManager().getView(viewId);
		if (theView == null) {
			cat.error("LayerManagerDAO.updateViewLayerPropertiesFromUser cant find view: " + viewId);
			throw ErrorMsgUtil.getMapServerException(30060, String.valueOf(viewId));
		}

		// The object is written to the repository before the in-memory layout is updated. If the
		// layer properties attribute is missing, the write has still happened when the error is
		// thrown.
		WorldManagerDAO worldManager = WorldManagerDAO.getInstance();
		worldManager.updateObject(updatedView);

		if (cat.isDebugEnabled()) {
			cat.debug("after update: " + updatedView.toXmlString());
		}
		AttributeStateHolder attr = updatedView.getAttribute("mapview_defaultlayerproperties");
		if ((attr != null) && (attr.getValue() != null)) {
			ObjectStateHolder data = (ObjectStateHolder) attr.getValue();
			LayerLayout ll = new LayerLayout(data);
			theView.setDefaultLayerProperties(ll);
			if (cat.isDebugEnabled()) {
				cat.debug("end of updateViewLayerPropertiesFromUser");
			}
		} else {
			cat.error("LayerManagerDAO.updateViewLayerPropertiesFromUser failed ! didnt get layer properties !");
			throw ErrorMsgUtil.getMapServerException(30060, String.valueOf(viewId));
		}
	}

	public void deleteCategory(StringVector names) {
		if (cat.isDebugEnabled()) {
			cat.debug("$$$$ ----- delete categories " + names);
		}

		try {
			Enumeration ee = getCacheManager().getAllViews().elements();
			while (ee.hasMoreElements()) {
				MapView currentView = (MapView) ee.nextElement();
				Boolean changed = currentView.getStateRule().deleteCategories(names);

				// null means the view can no longer exist without the deleted categories
				if (changed == null) {
					deleteView(currentView.getId(), true);
				} else {
					if (changed.booleanValue()) {
						ViewAdministration.updateView(currentView.getViewDefinitionData(), getViewUpdateEnvironment());
					}
				}
			}
		} catch (Exception e) {
			cat.error("deleteCategory failed", e);
		}
	}

	public Vector updateInsertNewObject(CmdbObjectID viewId, TqlResultMap pqlResults) throws Exception {

		Vector allNewNodes = new Vector();
		Hashtable objectUpdateInTransaction = new Hashtable();
		Hashtable newNodes = new Hashtable(); //contains all the node that are added during the update, including grouping.

		MapView curView = getCacheManager().getView(viewId);
		DefaultMutableTreeNode root = curView.getViewTreeRoot();
		ReadOnlyIterator iter = pqlResults.getObjectResultEntryIterator();

		while (iter.hasNext()) {
			CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();

			CmdbObjects objects = resultEntry.getObjects();
			ReadOnlyIterator objectsIter = objects.getObjectsIterator();

			while (objectsIter.hasNext()) {
				CmdbObject object = (CmdbObject) objectsIter.next();
				// Each object gets its own empty Hashtable and HashSet, so no state is shared
				// between objects in this loop.
				MapSymbolNode mapNewObject = createMapNodeGeneral(curView, viewId, elementNumber, object, new Hashtable(), "regular", new HashSet());
				// A duplicate add is logged and skipped, so it never creates a second tree node
				// for the same symbol id.
				if (!curView.isNodeExists(mapNewObject.getSymbolId())) {
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(mapNewObject);
					curView.addNodeChild(root, newNode);
					allNewNodes.add(newNode);
					newNodes.put(mapNewObject.getSymbolId(), mapNewObject);
				} else {
					cat.warn("pql send add when object was already added: " +object);
				}
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("end of updateInsertNewObjects " + viewId + ". " + ViewUtils.formatTime(System.currentTimeMillis()));
		}

		// Grouping runs only when at least one new node was added. Otherwise the transaction table
		// stays empty until the link step fills it.
		if (allNewNodes.size() > 0) {
			doGrouping(allNewNodes, curView, objectUpdateInTransaction);
		}

		ReadOnlyIterator linkResultEntryIterator = pqlResults.getLinkResultEntryIterator();
		Vector vvv = updateInsertNewLinksWithRules(linkResultEntryIterator, viewId, objectUpdateInTransaction);
		// A null from the link step means the view will be rebuilt later. The caller then gets an
		// empty vector, even though new nodes were already added to the view tree.
		if (vvv == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("!!! return nothing - rebuild will be later");
			}
			return new Vector();
		}
		// The view itself is put into the result under its own id, after its shape has been
		// recomputed from its children.
		SymbolView viewObject = (SymbolView) root.getUserObject();
		objectUpdateInTransaction.put(viewId, viewObject);
		updateFatherAccordingToChilds(root, curView, false); //update the shape of the view
		viewObject.setTempType(0);
		if (cat.isDebugEnabled()) {
			cat.debug("after update view");
		}

		Vector mergeResult = null;
		if (curView.isMergeLayerInThisView()) {
			mergeResult = mergeLayersAfterInsert(curView, allNewNodes);
		} else {
			if (cat.isDebugEnabled()) {
				cat.debug("no need for merging !!!");
			}
		}

		Vector newResult = new Vector();
		Vector newLinksTmp = new Vector();
		// Newly inserted nodes are re-put as clones with temp type 1, so they overwrite any entry
		// grouping stored under the same key. The clone keeps the tree nodes themselves untouched.
		Enumeration ek = newNodes.keys();
		while (ek.hasMoreElements()) {
			CmdbObjectID key = (CmdbObjectID) ek.nextElement();
			MapSymbolNode curN = (MapSymbolNode) newNodes.get(key);
			MapSymbolNode curClone = (MapSymbolNode) curN.clone();
			curClone.setTempType(1);
			objectUpdateInTransaction.put(key, curClone);
		}

		// The result lists all nodes first and all links after them, and merge results come last.
		// Hashtable order is not defined within each of these groups.
		Enumeration ee = objectUpdateInTransaction.elements();
		while (ee.hasMoreElements()) {
			Object cc = ee.nextElement();
			if (cc instanceof SymbolLink) {
				newLinksTmp.add(cc);
			} else {
				newResult.add(cc);
			}

		}
		if (cat.isDebugEnabled()) {
			cat.debug("all nodes returned: " + newResult);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("all links returned: " + newLinksTmp);
		}
		newResult.addAll(newLinksTmp);
		if (mergeResult != null) {
			if (cat.isDebugEnabled()) {
				cat.debug("add merge result !! " + mergeResult.toString());
			}
			newResult.addAll(mergeResult);
		}
		return newResult;
	}

}
