/*
 * Holds one customer's in-memory cache of map views and keeps the CMDB pattern (pql) registrations
 * behind them in step. Each view is indexed four ways: by id, by name, by owner and by pql name. A
 * separate table counts, per pql, the views that want events. The table fields stay null until
 * resetViewCache runs, so it must be called before any add or lookup. A pattern is registered with
 * the CMDB when a view gets its first viewer and unregistered when its last viewer leaves or the
 * view is removed. Incoming pql events are queued to every active, watched view first and only
 * then processed.
 */
package dortanor.server.mapserver;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.PathNotFoundException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.DataWithResultCode;
import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.common.system.types.mapsymbols.MapCategoryAttributeLocator;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.WebCacheManager;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.mapserver.compound.CompoundFunctionFactory;
import dortanor.server.mapserver.compound.ICompound;
import dortanor.server.mapserver.listeners.TqlDefListener;
import dortanor.server.mapserver.listeners.TqlListener;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.view.ViewAdministration;
import dortanor.server.security.UserManagerDAO;

import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbResponseException;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternRegister;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternUnRegister;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

class CachDAO implements CacheManager {

	/**
	 * The logger is named after this class; the Class object is looked up once through
	 * classForName and kept in cachDaoClass for later use.
	 */
	protected static Category cat =
		Category.getInstance((CachDAO.cachDaoClass == null
				? (CachDAO.cachDaoClass = classForName("dortanor.server.mapserver.CachDAO"))
				: CachDAO.cachDaoClass
				).getName());
	/**
	 * View ids start at 0 and link ids at 10000; both counters are static, so every instance draws
	 * from the same two sequences.
	 */
	private static int sequenceViewID = 0;
	private static int sequenceLinkID = 10000;
	/**
	 * Set by no code shown here.
	 */
	TqlListener tqlListener = null;
	TqlDefListener tqlDefListener = null;
	CmdbNotification notification = null;
	/**
	 * Maps a pql name to a CmdbIdsVector of the ids of views built on that pql.
	 */
	private Hashtable view_pql = null;
	/**
	 * Maps an owner string to a CmdbIdsVector of the ids of that owner's views.
	 */
	private Hashtable owner_view = null;
	/**
	 * Maps a view id to its MapView; this is the primary index, and most lookups by id go through
	 * getView.
	 */
	private Hashtable all_views = null;
	/**
	 * Maps a view name to its MapView; kept in step with all_views by addViewToCache and
	 * removeViewFromCach.
	 */
	private Hashtable all_views_by_names = null;
	/**
	 * Maps a pql name to an Integer count of the views that want events for it; the key is removed
	 * when the count would drop to zero.
	 */
	private Hashtable pqlWithEvents = null;
	/**
	 * Maps a pql map id to its MapView; this table is separate from all_views.
	 */
	private Hashtable pqlMaps = null;
	private MapView knoledgeBaseMap = null;
	/**
	 * The two lock objects guard the two static sequences separately, so drawing a view id never
	 * waits on a link id.
	 */
	private static Boolean viewSequenceLock = new Boolean(true);
	private static Boolean linkSequenceLock = new Boolean(true);
	private Date kbLastUpdate;

	private MamCustomerID customerId;

	private WebCacheManager webCacheManager;

	private CompoundFunctionFactory compoundFunctionUtil = null;

	private static final GuiStateRule defaultGuiStateRule = new GuiStateRule(true);

	/**
	 * Filled once in the constructor and never replaced; getAttributeLocation reads from it.
	 */
	private Hashtable attributeLocator = new Hashtable();

	static Class cachDaoClass;

	/**
	 * Only attributeLocator, the web cache manager and the compound factory are built here; the
	 * view tables wait for resetViewCache.
	 */
	public CachDAO(MamCustomerID customerId) {

		StringVector defaultCategoryName = new StringVector();
		defaultCategoryName.add("operation");
		// Fills attributeLocator with the locators of the single default category "operation".
		MapView.fillCategoryAttrLocator(attributeLocator, defaultCategoryName, null);
		this.customerId = customerId;
		// Passes this instance to the factory, so the returned manager can call back into this
		// cache.
		webCacheManager = WebCacheManagerFactory.create(this);
		compoundFunctionUtil = new CompoundFunctionFactory();
	}

	public MamCustomerID getCustomerID() {

		return customerId;
	}

	public WebCacheManager getWebCacheManager() {

		return webCacheManager;
	}

	/**
	 * Returns null for an attribute name that is not in the "operation" category table.
	 */
	public MapCategoryAttributeLocator getAttributeLocation(String attributeName) {

		return (MapCategoryAttributeLocator) this.attributeLocator.get(attributeName);
	}

	public static GuiStateRule getDefaultGuiStateRule() {

		return defaultGuiStateRule;
	}

	public void sendRawEvent(MapView view, TqlResultMap pqlResults, String cmd) {
	}

	/**
	 * Any failure, including a null table before resetViewCache, is logged and swallowed, so
	 * callers get no signal that the map was not stored.
	 */
	public void addPqlMap(MapView aPqlMap) {

		try {
			pqlMaps.put(aPqlMap.getId(), aPqlMap);
		} catch (Exception e) {
			cat.error("add pql map failed.", e);
		}
	}

	public MapView getKnoledgeBaseView() {

		return knoledgeBaseMap;
	}

	public void setKnoledgeBaseMap(MapView kbMap) {

		knoledgeBaseMap = kbMap;
	}

	public void removePqlMap(CmdbObjectID pqlMapId) {

		pqlMaps.remove(pqlMapId);
	}

	public MapView getPqlMap(CmdbObjectID pqlMapId) {

		return (MapView) pqlMaps.get(pqlMapId);
	}

	/**
	 * this method returns a map that fits the given pql.
	 * If this method returns null it mean's
	 * this pql in not associated with a map.
	 */
	public MapView getPqlMapByPqlId(String pqlName) {

		// Linear scan over all pql maps that returns the first match; Hashtable enumeration order
		// is unspecified, so when two maps share a pql, which one is returned is not defined.
		Enumeration e = pqlMaps.elements();
		while (e.hasMoreElements()) {
			MapView view = (MapView) e.nextElement();
			if (view.getPqlName().equals(pqlName)) {
				return view;
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug("didn't find map for pql: " + pqlName);
		}
		return null;
	}

	/**
	 * Replaces every view table with a new empty one; views already cached become unreachable
	 * through this object, and no CMDB pattern is unregistered here.
	 */
	public void resetViewCache() {

		view_pql = new Hashtable();
		owner_view = new Hashtable();
		all_views = new Hashtable();
		all_views_by_names = new Hashtable();
		pqlWithEvents = new Hashtable();
		pqlMaps = new Hashtable();
		cat.info("view cache has been reseted");
	}

	/**
	 * Indexes the view id under the pql name, counts the view in the event list and registers the
	 * pattern with the CMDB. getView must find the id in all_views, so the view should already be
	 * cached by addViewToCache. A failed registration is logged, but the table entries stay.
	 */
	public void addViewToTable(String pqlName, CmdbObjectID mapServerId) {

		if (cat.isDebugEnabled())
			cat.debug(
				"addViewToTable pqlName: " + pqlName + ", mapServerId: " + mapServerId);
		CmdbIdsVector viewsByPqlId = (CmdbIdsVector) view_pql.get(pqlName);
		if (viewsByPqlId == null) {
			viewsByPqlId = new CmdbIdsVector();
			view_pql.put(pqlName, viewsByPqlId);
		}
		viewsByPqlId.add(mapServerId);

		addPqlToPqlEventList(getView(mapServerId));

		try {
			CmdbPatternID patternId = CmdbPatternIDFactory.createObjectID(pqlName);
			TqlUpdatePatternRegister registerOper =
				new TqlUpdatePatternRegister(patternId);
			CmdbFacade.getApi().executeCMDBOperation(registerOper, CmdbFacade.CONTEXT);
		} catch (Exception e) {
			cat.error("CachDAO.addViewToTable failed !", e);
		}
	}

	/**
	 * Locking on the view makes the zero-viewer check and the increment one step; userLogOut takes
	 * the same lock when it decrements, so a pattern is not registered and unregistered out of
	 * order.
	 */
	public void addViewerToView(MapView view) throws DortanorException {

		synchronized (view) {
			int viewers = view.getUserRefernceCount();
			try {
				// Only the first viewer triggers pattern registration, a view refresh and an
				// event-list entry; later viewers just raise the count.
				if (viewers == 0) {
					String pqlName = view.getPqlName();
					if (cat.isDebugEnabled())
						cat.debug(" addViewsToProfile register pql" + pqlName);
					try {
						CmdbPatternID patternID =
							CmdbPatternIDFactory.createObjectID(pqlName);
						TqlUpdatePatternRegister registerOper =
							new TqlUpdatePatternRegister(patternID);
						CmdbFacade.getApi().executeCMDBOperation(
							registerOper,
							CmdbFacade.CONTEXT);

					} catch (CmdbResponseException e3) {
						cat.error("cmdb failed ", e3);
					}
					view.addViewrToView();
					ViewAdministration.refreshViewFromUser(view.getId(), getCustomerID());
					addPqlToPqlEventList(view);
				} else {
					view.addViewrToView();
				}
			} catch (DortanorException e) {
				cat.error("addViewerToView failed ", e);
				throw e;
			}
		}
	}

	/**
	 * Adds the view to all four indexes. Only when isCreateTheView is true and the view is
	 * persistent does it also join the event list and get rebuilt. Any exception is printed and
	 * null is returned, but index entries made before the failure are kept.
	 */
	public MapView addViewToCache(MapView view, boolean isCreateTheView) {

		try {
			CmdbObjectID viewId = view.getId();
			CmdbIdsVector viewsByPqlId = (CmdbIdsVector) view_pql.get(view.getPqlName());
			if (viewsByPqlId == null) {
				viewsByPqlId = new CmdbIdsVector();
				view_pql.put(view.getPqlName(), viewsByPqlId);
			}
			viewsByPqlId.add(viewId);

			CmdbIdsVector viewsByOwner =
				(CmdbIdsVector) owner_view.get(view.getOwner());
			if (viewsByOwner == null) {
				viewsByOwner = new CmdbIdsVector();
				owner_view.put(view.getOwner(), viewsByOwner);
			}
			viewsByOwner.add(viewId);

			all_views.put(viewId, view);
			// A second view with the same name replaces the first in the by-name table, while both
			// stay in all_views.
			all_views_by_names.put(view.getViewName(), view);

			String viewName = view.getViewName();
			if (cat.isDebugEnabled()) {
				cat.debug(
					"!! view "
						+ viewName
						+ " is persistent="
						+ view.getIsPersistent()
						+ " isCreateTheView="
						+ isCreateTheView);
			}
			// A failure in the event-list step is logged on its own so the refresh below still
			// runs.
			if (isCreateTheView && view.getIsPersistent()) {
				try {
					addPqlToPqlEventList(view);
				} catch (Exception e) {
					cat.error("problems running addPqlToPqlEventList", e);
				}

				if (cat.isDebugEnabled()) {
					cat.debug(
						"rebuild view now !! " + viewName + "Customer id=" + getCustomerID());
				}
				ViewAdministration.refreshViewFromUser(viewId, getCustomerID());
			}
			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * adds the given pql to the view's pql name list
	 * which exprects to get pql events.
	 */
	public void addPqlToPqlEventList(MapView view) {

		// Views that do not want events are ignored, so they never hold a reference in
		// pqlWithEvents.
		boolean isWantsEvents = view.shouldViewGetEvents();
		if (isWantsEvents) {
			String pqlName = view.getPqlName();

			//the same pql might be exprected by other views as well
			//here pqlWithEvent will have a number telling us how many views
			//sign for this pql
			Integer refernceCounter = (Integer) (pqlWithEvents.get(pqlName));
			// Example: three views on pql "p" give counts 1, 2 and 3 after their calls; removing
			// two of them leaves 1.
			if (refernceCounter == null) {
				pqlWithEvents.put(pqlName, new Integer(1));
				if (cat.isDebugEnabled())
					cat.debug("add pql: " + pqlName + " to the list");
			} else {
				int n = refernceCounter.intValue() + 1;
				pqlWithEvents.put(pqlName, new Integer(n));

				if (cat.isDebugEnabled())
					cat.debug("add refernce count " + n + " about pql " + pqlName);
			}
		}
	}

	/**
	 * Mirrors addPqlToPqlEventList: decrements the count and removes the key when it reaches zero.
	 * Example: count 1 becomes 0, so "p" is removed and no longer appears in getAllPqlWithEvents.
	 */
	public void removePqlFromPqlEventList(MapView view) {

		boolean isWantsEvents = view.shouldViewGetEvents();
		if (isWantsEvents) {
			String pqlName = view.getPqlName();
			Integer refernceCounter = (Integer) (pqlWithEvents.get(pqlName));
			if (refernceCounter == null) {
				if (cat.isDebugEnabled())
					cat.debug(" nothing to do pql not in list");
			} else {
				int n = refernceCounter.intValue() - 1;
				if (n > 0) {
					pqlWithEvents.put(pqlName, new Integer(n));
					if (cat.isDebugEnabled())
						cat.debug(
							"sub refernce count " + n + " about pql " + pqlName);
				} else {
					if (cat.isDebugEnabled())
						cat.debug(
							"refernce is 0 " + " remove pql " + pqlName + " from list");
					pqlWithEvents.remove(pqlName);
				}
			}
		}
	}

	/**
	 * Drops the pql at once, whatever its count; the MapView overload decrements instead.
	 */
	public void removePqlFromPqlEventList(String pqlName) {

		if (cat.isDebugEnabled())
			cat.debug("removePqlFromPqlEventList: " + pqlName);
		pqlWithEvents.remove(pqlName);
	}

	public StringVector getViewNamesOfPql(String pqlName) {

		StringVector result = new StringVector();

		// Ids whose view is no longer in all_views are skipped, so the name list can be shorter
		// than the id list.
		CmdbIdsVector ids = getViewsOfPql(pqlName);

		for (int i = 0; i < ids.size(); ++i) {
			MapView view = getView((CmdbObjectID) ids.get(i));
			if (view != null)
				result.add(view.getViewName());
		}

		return result;
	}

	/**
	* Returns all the views in the cach which were activated
	* after a specific pql.
	* @param pqlId String
	* @return CmdbIdsVector
	*/
	public CmdbIdsVector getViewsOfPql(String pqlId) {

		// Returns the live vector from view_pql, so callers see later additions; for an unknown
		// pql a new empty vector is returned and changes to it are not stored.
		CmdbIdsVector views = (CmdbIdsVector) (view_pql.get(pqlId));
		if (views == null)
			return new CmdbIdsVector();
		return views;
	}

	/**
	 * Return all the pqls in cach
	 */
	public Enumeration getAllPqlsInCach() {

		// Includes pqls whose view list has become empty, because removeViewFromCach removes ids
		// but keeps the key.
		return view_pql.keys();
	}

	/**
	 * Return's all the pqls that we are waiting events for.
	 * This is reduced version of getAllPqlsInCach.
	 * @return Enumeration contains the pqls that all of the views
	 * desire to get events for.
	 */
	public Enumeration getAllPqlWithEvents() {

		// Only pqls with a positive reference count are present, so this is a subset of
		// getAllPqlsInCach.
		return pqlWithEvents.keys();
	}

	/**
	 * Returns the ids of the views that belong to the given owner.
	 */
	public CmdbIdsVector getViewsOfOwner(String owner) {

		// Unlike getViewsOfPql, an unknown owner yields null, not an empty vector.
		return (CmdbIdsVector) (owner_view.get(owner));
	}

	/**
	 * Returns all the views in the cache
	 */
	public Hashtable getAllViews() {

		// Returns the internal table itself, so changes a caller makes affect the cache.
		return all_views;
	}

	/**
	 * Returns all the views in the cache by their names
	 */
	public Hashtable getAllViewsByNames() {

		return all_views_by_names;
	}

	/**
	 * True at equality as well. Example: with a limit of 50, a cache holding 50 views already
	 * reports true.
	 */
	public boolean isMoreThenMaxViewAllowed() {
		// Total number of views in the cache
		int currentNumOfViews = all_views.size();
		boolean b = (currentNumOfViews >= SystemParameters.MAPSERVER_MAX_VIEWS);
		if (cat.isDebugEnabled())
			cat.debug(
				" currentNumOfViews "
					+ currentNumOfViews
					+ " MAX_VIEW_ALLOWED "
					+ SystemParameters.MAPSERVER_MAX_VIEWS
					+ " b "
					+ b);
		return b;

	}

	public MapView getViewByName(ObjectStateHolder view) {

		try {
			// Reads the "viewprofile_name" attribute of the profile entry; a missing attribute or
			// any other exception ends in null, with the entry logged.
			String viewName = view.getAttribute("viewprofile_name").getStringValue();
			return getViewByName(viewName);
		}
		catch (Exception ex) {
			cat.error(
				"getViewByName(osh) cant load view got from profile : "
					+ view.toXmlString());
			if (cat.isDebugEnabled())
				cat.debug("getViewByName (osh) failed : ", ex);
			return null;
		}
	}

	public CmdbObjectID getViewIdByName(String viewName) {

		MapView view = getViewByName(viewName);
		if (view != null)
			return view.getId();
		return null;
	}

	public boolean isViewExist(String viewName) {

		return (all_views_by_names.containsKey(viewName));
	}

	public MapView getViewByName(String viewName) {

		MapView view = (MapView) (all_views_by_names.get(viewName));
		if (view == null && cat.isDebugEnabled())
			cat.debug("didnt find view: " + viewName);
		return view;
	}

	/**
	 * Both null view and a DortanorException from building the light view give null, so callers
	 * cannot tell the two cases apart.
	 */
	public MapViewLight getViewLight(CmdbObjectID viewId) {

		MapView view = getView(viewId);
		if (view != null) {
			try {
				return view.getLightView();
			} catch (DortanorException e) {
				if (cat.isDebugEnabled())
					cat.debug("getViewLight failed viewId: " + viewId, e);
				return null;
			}
		} else {
			return null;
		}
	}

	public MapViewLight getViewLightByName(String viewName) {

		MapView view = getViewByName(viewName);
		if (view != null) {
			try {
				return view.getLightView();
			} catch (DortanorException e) {
				if (cat.isDebugEnabled())
					cat.debug("getViewLightByName failed viewName: " + viewName, e);
				return null;
			}
		} else {
			return null;
		}
	}

	public ViewDefinitionData getViewDefinitionData(String viewName) {

		MapView view = getViewByName(viewName);
		return (view != null ? view.getViewDefinitionData() : null);
	}

	public ViewDefinitionData getViewDefinitionData(CmdbObjectID viewId) {

		MapView view = getView(viewId);
		return (view != null ? view.getViewDefinitionData() : null);
	}

	public MapView getView(CmdbObjectID viewId) {

		return (MapView) (all_views.get(viewId));
	}

	public String getViewName(CmdbObjectID viewId) {

		// Expects the id to be cached; the result comes straight from the view found in all_views.
		return getView(viewId).getViewName();
	}

	public SymbolNode getSymbol(CmdbObjectID viewId, CmdbObjectID symbolId) {

		MapView view = getView(viewId);
		if (view == null)
			return null;

		// The symbol is the user object of the tree node stored under symbolId in the view.
		DefaultMutableTreeNode node = view.getTreeNode(symbolId);
		if (node != null)
			return (SymbolNode) (node.getUserObject());
		return null;
	}

	/**
	 * Ids with no tree node in the view are skipped, so the result can be shorter than symbolsIds;
	 * an unknown view gives an empty Vector.
	 */
	public Vector getSymbols(CmdbObjectID viewId, CmdbIdsVector symbolsIds) {

		MapView view = getView(viewId);
		if (view == null)
			return new Vector();

		int symbolsIdsSize = symbolsIds.size();
		Vector symbols = new Vector(symbolsIdsSize);
		for (int i = 0; i < symbolsIdsSize; i++) {

			CmdbObjectID symbolId = (CmdbObjectID) symbolsIds.get(i);
			DefaultMutableTreeNode node = view.getTreeNode(symbolId);
			if (node != null)
				symbols.add((SymbolNode) (node.getUserObject()));
		}
		return symbols;
	}

	public ArrayList getSymbolsOfObject(CmdbObjectID viewId, CmdbObjectID objectId) {

		ArrayList objectsIds = new ArrayList();
		objectsIds.add(objectId);
		return getSymbolsOfObjects(viewId, objectsIds);
	}

	/**
	 * Scans every node of the view once per requested object id, so cost grows with ids times
	 * nodes. Results are grouped in the order of objectsIds, and a duplicated id adds its symbols
	 * twice. Only SymbolNode user objects with a non-null object id can match.
	 */
	public ArrayList getSymbolsOfObjects(CmdbObjectID viewId, List objectsIds) {

		ArrayList nodes = new ArrayList();
		MapView view = getView(viewId);
		Collection allNodes = view.getAllNodesHash().values();

		int numOfObjectsIds = objectsIds.size();
		for (int i = 0; i < numOfObjectsIds; i++) {
			CmdbObjectID objectId = (CmdbObjectID) objectsIds.get(i);
			Iterator iter = allNodes.iterator();

			while (iter.hasNext()) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) iter.next();
				Object obj = treeNode.getUserObject();

				if (obj instanceof SymbolNode) {
					SymbolNode node = (SymbolNode) obj;
					CmdbObjectID nodeObjectId = node.getObjectId();

					if (nodeObjectId != null && nodeObjectId.equals(objectId)) {
						nodes.add(node);
					}
				}
			}
		}

		return nodes;
	}

	public ArrayList getSymbolsIdsOfObject(CmdbObjectID viewId, CmdbObjectID objectId) {

		ArrayList objectsIds = new ArrayList();
		objectsIds.add(objectId);

		return getSymbolsIdsOfObjects(viewId, objectsIds);
	}

	/**
	* Return all symbols of the given object with the shortest path to the root
	*/
	public ArrayList getSymbolsOfObjectWithShortestPathToRoot(
		CmdbObjectID viewId,
		CmdbObjectID objectId) {

		ArrayList objectsIds = new ArrayList();
		objectsIds.add(objectId);
		ArrayList treeNodes = getDefaultMutableTreeNodesOfObjects(viewId, objectsIds);
		ArrayList symbols = new ArrayList();
		// The start value 1000 is a level above any expected tree depth, so the first node seen
		// sets the minimum.
		int shortestPath = 1000;

		int treeNodesSize = treeNodes.size();
		for (int i = 0; i < treeNodesSize; i++) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treeNodes.get(i);
			int currLevel = treeNode.getLevel();
			// Keeps every node tied at the smallest level. Example: levels 3, 2, 2, 4 give [a]
			// after 3, then 2 clears to [b], the next 2 gives [b, c], and 4 is skipped.
			if (currLevel <= shortestPath) {
				if (currLevel < shortestPath) {
					shortestPath = currLevel;
					symbols.clear();
				}
				symbols.add(treeNode.getUserObject());
			}
		}

		return symbols;
	}

	/**
	 * Same scan as getSymbolsOfObjects, but returns the tree nodes themselves so their level in
	 * the tree can be read.
	 */
	private ArrayList getDefaultMutableTreeNodesOfObjects(
		CmdbObjectID viewId,
		List objectsIds) {

		ArrayList nodes = new ArrayList();
		MapView view = getView(viewId);
		Collection allNodes = view.getAllNodesHash().values();

		int numOfObjectsIds = objectsIds.size();
		for (int i = 0; i < numOfObjectsIds; i++) {
			CmdbObjectID objectId = (CmdbObjectID) objectsIds.get(i);
			Iterator iter = allNodes.iterator();

			while (iter.hasNext()) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) iter.next();
				Object obj = treeNode.getUserObject();

				if (obj instanceof SymbolNode) {
					CmdbObjectID nodeObjectId = ((SymbolNode) obj).getObjectId();

					if (nodeObjectId != null && nodeObjectId.equals(objectId)) {
						nodes.add(treeNode);
					}
				}
			}
		}

		return nodes;
	}

	/**
	 * Same scan as getSymbolsOfObjects, but collects each matching node's symbol id.
	 */
	public ArrayList getSymbolsIdsOfObjects(CmdbObjectID viewId, List objectsIds) {

		ArrayList nodes = new ArrayList();
		MapView view = getView(viewId);
		Collection allNodes = view.getAllNodesHash().values();

		int numOfObjectsIds = objectsIds.size();
		for (int i = 0; i < numOfObjectsIds; i++) {
			CmdbObjectID objectId = (CmdbObjectID) objectsIds.get(i);
			Iterator iter = allNodes.iterator();

			while (iter.hasNext()) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) iter.next();
				Object obj = treeNode.getUserObject();

				if (obj instanceof SymbolNode) {
					SymbolNode node = (SymbolNode) obj;
					CmdbObjectID nodeObjectId = node.getObjectId();

					if (nodeObjectId != null && nodeObjectId.equals(objectId)) {
						nodes.add(node.getSymbolId());
					}
				}
			}
		}

		return nodes;
	}

	/**
	 * Returns the SymbolNodes from the source down to the destination, taken from the
	 * destination's root-to-node path. A null source means the path starts at the root. The
	 * exception code tells the failure apart: 0 for an unknown view, 2 for an unknown destination,
	 * 3 when the source exists but is not an ancestor on that path, and 1 when the source is not
	 * in the view at all.
	 */
	public ArrayList getPath(
		CmdbObjectID viewId,
		CmdbObjectID symbolIdSource,
		CmdbObjectID symbolIdDest)
		throws PathNotFoundException {

		ArrayList nodes = new ArrayList();
		MapView view = getView(viewId);
		if (view == null) {
			throw new PathNotFoundException(
				viewId,
				symbolIdSource,
				symbolIdDest,
				0);
		}

		DefaultMutableTreeNode treeNodeDest = view.getTreeNode(symbolIdDest);
		if (treeNodeDest == null || treeNodeDest.getUserObject() == null) {
			throw new PathNotFoundException(
				viewId,
				symbolIdSource,
				symbolIdDest,
				2);
		}

		// getUserObjectPath lists the user objects from the root (index 0) to this node, so each
		// element is cast to SymbolNode.
		Object[] pathFromRoot = treeNodeDest.getUserObjectPath();
		int numNodesInPath = pathFromRoot.length;

		int sourceNodePlace;
		if (symbolIdSource == null) {
			sourceNodePlace = 0;
		} else {
			sourceNodePlace = -1;
			// Stops at the first match. Example: path [root, a, b, dest] with source a gives place
			// 1 and the result [a, b, dest].
			for (int i = 0; i < numNodesInPath && sourceNodePlace == -1; i++) {
				SymbolNode node = (SymbolNode) pathFromRoot[i];
				if (node.getSymbolId().equals(symbolIdSource)) {
					sourceNodePlace = i;
				}
			}
			if (sourceNodePlace == -1) {

				//check if source symbol exist at all (we search in whole tree)
				DefaultMutableTreeNode treeNodeSource = view.getTreeNode(symbolIdSource);
				if (treeNodeSource != null && treeNodeSource.getUserObject() != null) {
					throw new PathNotFoundException(
						viewId,
						symbolIdSource,
						symbolIdDest,
						3);
				} else {
					throw new PathNotFoundException(
						viewId,
						symbolIdSource,
						symbolIdDest,
						1);
				}

			}
		}

		for (int i = sourceNodePlace; i < numNodesInPath; i++) {
			nodes.add((SymbolNode) pathFromRoot[i]);
		}
		return nodes;
	}

	/**
	 * Linear scan of all nodes; true on the first SymbolNode whose object id equals objectId.
	 */
	public boolean isObjectExist(CmdbObjectID viewId, CmdbObjectID objectId) {

		MapView view = getView(viewId);
		Iterator allNodes = view.getAllNodesHash().values().iterator();
		while (allNodes.hasNext()) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) allNodes.next();
			Object obj = treeNode.getUserObject();

			if (obj instanceof SymbolNode) {
				SymbolNode node = (SymbolNode) obj;
				CmdbObjectID nodeObjectId = node.getObjectId();

				if (nodeObjectId != null && nodeObjectId.equals(objectId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same scan as isObjectExist, but matches SymbolLink user objects by link id.
	 */
	public boolean isLinkExist(CmdbObjectID viewId, CmdbLinkID linkId) {

		MapView view = getView(viewId);
		Iterator allNodes = view.getAllNodesHash().values().iterator();
		while (allNodes.hasNext()) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) allNodes.next();
			Object obj = treeNode.getUserObject();

			if (obj instanceof SymbolLink) {
				SymbolLink nodeLink = (SymbolLink) obj;
				CmdbLinkID nodeLinkId = nodeLink.getLinkId();

				if (nodeLinkId != null && nodeLinkId.equals(linkId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Collects the symbol and up to numOfLayers levels of SymbolNode descendants, breadth-first.
	 * Code 10 means the view is unknown and 11 that the symbol is unknown. A layer with more than
	 * maxLayerSize children gives code 2 with an empty list. Reaching maxTreeSize gives code 1
	 * with what was gathered. A full walk gives code 0.
	 */
	public DataWithResultCode getSubTree(
		CmdbObjectID viewId,
		CmdbObjectID symbolId,
		int numOfLayers,
		int maxLayerSize,
		int maxTreeSize) {

		MapView view = getView(viewId);
		if (view == null) {
			return new DataWithResultCode(
				new ArrayList(),
				10);
		}

		DefaultMutableTreeNode treeNode = view.getTreeNode(symbolId);
		if (treeNode == null) {
			return new DataWithResultCode(
				new ArrayList(),
				11);
		}

		ArrayList symbolNodes = new ArrayList();
		treeNode.getUserObject();
		symbolNodes.add(treeNode.getUserObject());

		ArrayList treeNodes = new ArrayList();
		treeNodes.add(treeNode);
		for (int i = 0; i < numOfLayers; i++) {

			// The child budget is what is left of maxTreeSize. Example: maxTreeSize 5 with only
			// the root gathered leaves 4; if the layer has 6 children, 4 are returned with code 1
			// and the result holds 5 symbols.
			DataWithResultCode data =
				getNodeChildrenOfNodes(treeNodes, maxTreeSize - symbolNodes.size());
			ArrayList nodeChildrenOfNodes = ((ArrayList) data.getData());

			// The layer-size test runs before the tree-size result is checked, so an oversized
			// layer returns code 2 even when the budget was also hit.
			if (nodeChildrenOfNodes.size() > maxLayerSize)
				return new DataWithResultCode(
					new ArrayList(),
					2);

			for (Iterator iter = nodeChildrenOfNodes.iterator(); iter.hasNext();) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) iter.next();
				symbolNodes.add(child.getUserObject());
			}

			if (data.getResultCode() == 1) {
				return new DataWithResultCode(
					symbolNodes,
					1);
			}

			// The next pass expands only this layer's children; SymbolLink children were not
			// collected, so nothing below them is visited.
			treeNodes = nodeChildrenOfNodes;
		}

		return new DataWithResultCode(symbolNodes, 0);
	}

	/**
	 * Gathers the SymbolNode children of all given nodes, in order. It returns code 1 as soon as
	 * the list holds maxNumOfNodes and another SymbolNode child is waiting; if every child fits,
	 * it returns code 0.
	 */
	private DataWithResultCode getNodeChildrenOfNodes(
		Collection treeNodes,
		int maxNumOfNodes) {

		ArrayList nodes = new ArrayList();
		for (Iterator iter = treeNodes.iterator(); iter.hasNext();) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) iter.next();
			for (Enumeration enumeration = treeNode.children();
				enumeration.hasMoreElements();
				) {

				DefaultMutableTreeNode child =
					(DefaultMutableTreeNode) enumeration.nextElement();
				if (child.getUserObject() instanceof SymbolNode) {
					if (nodes.size() == maxNumOfNodes)
						return new DataWithResultCode(
							nodes,
							1);

					nodes.add(child);
				}
			}
		}
		return new DataWithResultCode(nodes, 0);
	}

	/**
	 * Walks the subtree under symbolId breadth-first, including that node, and keeps the
	 * SymbolNodes whose object id is in objectsIds. A node is added once for each equal id in the
	 * list, so duplicate ids give duplicate entries. The result code is 0 on success, and 10 or 11
	 * as in the layered overload.
	 */
	public DataWithResultCode getSubTree(
		CmdbObjectID viewId,
		CmdbObjectID symbolId,
		List objectsIds) {

		MapView view = getView(viewId);
		if (view == null) {
			return new DataWithResultCode(
				new ArrayList(),
				10);
		}

		DefaultMutableTreeNode treeNode = view.getTreeNode(symbolId);
		if (treeNode == null) {
			return new DataWithResultCode(
				new ArrayList(),
				11);
		}

		ArrayList symbolNodes = new ArrayList();

		int numObjectsIds = objectsIds.size();
		Enumeration allMutableNodes = treeNode.breadthFirstEnumeration();
		while (allMutableNodes.hasMoreElements()) {
			DefaultMutableTreeNode mutableNode =
				(DefaultMutableTreeNode) allMutableNodes.nextElement();
			Object userObject = mutableNode.getUserObject();

			if (userObject instanceof SymbolNode) {
				SymbolNode node = (SymbolNode) userObject;
				CmdbObjectID nodeObjectId = node.getObjectId();

				if (nodeObjectId != null) {
					for (int i = 0; i < numObjectsIds; i++) {
						CmdbObjectID objectId = (CmdbObjectID) objectsIds.get(i);

						if (nodeObjectId.equals(objectId)) {
							symbolNodes.add(node);
						}
					}
				}
			}
		}

		return new DataWithResultCode(symbolNodes, 0);
	}

	/**
	 * Clears the view's memory and then removes it from all indexes and the event list. A failure
	 * while clearing is only logged, so removal from the tables still happens.
	 */
	public void removeViewFromCach(CmdbObjectID viewId) {

		MapView myView = (MapView) (all_views.get(viewId));
		if (myView == null) {
			if (cat.isDebugEnabled())
				cat.debug(
					"cant remove from cach view: "
						+ viewId
						+ ". view does not exists");
			return;
		}
		try{
			myView.clearViewFromMemory();
		}catch (Exception e){
			if (cat.isDebugEnabled())
				cat.debug(" removeViewFromCach cant clear view.",e);
		}

		String pqlName = myView.getPqlName();
		String owner = myView.getOwner();

		all_views.remove(viewId);
		all_views_by_names.remove(myView.getViewName());
		CmdbIdsVector pqlVec = (CmdbIdsVector) (view_pql.get(pqlName));
		// The id leaves the pql and owner vectors, but the vectors stay in their tables even when
		// they become empty.
		pqlVec.remove(viewId);
		CmdbIdsVector ownerVec = (CmdbIdsVector) (owner_view.get(owner));
		ownerVec.remove(viewId);
		removePqlFromPqlEventList(myView);
		if (cat.isDebugEnabled())
			cat.debug("remove view: " + viewId + " from cach");

		// if this viwe had clients, we need to unregister the pql.
		int viewers = myView.getUserRefernceCount();
		// A positive viewer count means addViewerToView registered the pattern, so it is
		// unregistered here to balance that call.
		if (viewers > 0) { // we need to unregister the pql.
			try {
				if (cat.isDebugEnabled())
					cat.debug("removeViewFromCach unregister pql: " + pqlName);
				CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(pqlName);
				TqlUpdatePatternUnRegister unRegisterOper =
					new TqlUpdatePatternUnRegister(patternID);
				CmdbFacade.getApi().executeCMDBOperation(unRegisterOper, CmdbFacade.CONTEXT);
			} catch (Exception e) {
				cat.error("cant unregister pql: " + pqlName, e);
			}
		}
	}

	/**
	 * Drops the pql key and its id vector from view_pql only; views, owners and event counts are
	 * left unchanged.
	 */
	public void removePqlFromCachWithoutViews(String pqlName) {

		view_pql.remove(pqlName);
		if (cat.isDebugEnabled())
			cat.debug(" removed pql " + pqlName + " from cach ");
	}

	//update view properties
	public void updateView(ViewDefinitionData updateDefinition) {

		CmdbObjectID viewId = updateDefinition.getViewId();
		if (viewId == null) {
			cat.error("updateView cant get view id ... cant update..");
			return;
		}

		MapView view = getView(viewId);
		if (view == null) {
			cat.error("CachDAO.updateViewFromUser failed ! cant find view " + viewId);
			if (cat.isDebugEnabled()) {
				cat.debug(
					"failed !!!! : updateViewFromUser got from gui "
						+ updateDefinition);
			}
			return;
		}
		// The request is a Vector of a code and its payload; code 40 carries the new definition,
		// and the view handles it in takeNewRequestFromUser.
		Vector userRequest = new Vector();
		userRequest.add(new Integer(40));
		userRequest.add(updateDefinition);
		view.takeNewRequestFromUser(userRequest);

	}

	/**
	 * Expects a cached view; an already active view is logged and left alone, and otherwise a code
	 * 50 request with the id is handed to the view.
	 */
	public void activateView(CmdbObjectID viewId) {

		if (viewId == null) {
			cat.warn("got illegal viewId: " + viewId + ". cannot activateView !");
			return;
		}
		MapView view = getView(viewId);
		if (view.isActive()) {
			if (cat.isInfoEnabled()) {
				cat.info("Trying to activate already active view. viewId: " + viewId);
			}
			return;
		}

		if (cat.isInfoEnabled()) {
			cat.info("Activating view. viewId: " + viewId);
		}

		Vector userRequest = new Vector();
		userRequest.add(new Integer(50));
		userRequest.add(viewId);
		view.takeNewRequestFromUser(userRequest);
	}

	/**
	 * Sends a code 60 request only when the view is active; a passive view is only logged.
	 */
	public void passivateView(CmdbObjectID viewId) {

		if (viewId == null) {
			cat.warn("got illegal viewId: " + viewId + ". cannot passivateView !");
			return;
		}
		MapView view = getView(viewId);
		if (view.isActive()) {
			if (cat.isInfoEnabled()) {
				cat.info("Passivating view. viewId: " + viewId);
			}
			Vector userRequest = new Vector();
			userRequest.add(new Integer(60));
			userRequest.add(viewId);
			view.takeNewRequestFromUser(userRequest);
		} else {
			if (cat.isInfoEnabled()) {
				cat.info(
					"Trying to passivate already passive view. viewId: " + viewId);
			}
		}
	}

	/**
	 * Hands the view a code 30 request with its id; the view must be in the cache.
	 */
	public void rebuildView(CmdbObjectID viewId) {

		if (viewId == null) {
			cat.error(
				"got illegal viewId from user: " + viewId + ". cant rebuild !");
			return;
		}
		Vector userRequest = new Vector();
		userRequest.add(new Integer(30));
		userRequest.add(viewId);
		getView(viewId).takeNewRequestFromUser(userRequest);
	}

	/**
	 * Returns the value before incrementing. Example: the first call returns 10000 and the next
	 * 10001.
	 */
	public static int getSequenceForLinks() {

		synchronized (linkSequenceLock) {
			return (sequenceLinkID++);
		}
	}

	/**
	 * Same as getSequenceForLinks but for view ids; the first call returns 0 unless
	 * setSequenceViewID moved the counter.
	 */
	public static int getSequence() {

		synchronized (viewSequenceLock) {
			return (sequenceViewID++);
		}
	}

	/**
	 * Takes the same lock as getSequence, so a reset cannot interleave with an increment; the next
	 * getSequence returns exactly set.
	 */
	public void setSequenceViewID(int set) {

		synchronized (viewSequenceLock) {
			sequenceViewID = set;
		}
	}

	/**
	 * Deletes the view from the user
	 * i.e. inform the view to close itself and delete all parts of him (obj/trees etc)
	 * @param viewId
	 */
	public void deleteViewFromUser(CmdbObjectID viewId) {

		if (viewId == null) {
			if (cat.isDebugEnabled())
				cat.debug(
					"in cachDao deleteViewFromUser got illigal id from user: "
						+ viewId);
			return;
		}
		// Code 20 with the id is the request this method sends to the view.
		Vector userRequest = new Vector();
		userRequest.add(new Integer(20));
		userRequest.add(viewId);
		getView(viewId).takeNewRequestFromUser(userRequest);
	}

	public void getPqlEvent(EventMessage eventMessage) throws Exception {

		if (cat.isDebugEnabled())
			cat.debug("getPqlEvent ....");
		String cmd = eventMessage.getEventId();
		// The event data is a Vector whose element 1 is the pattern id string and element 2 the
		// TqlResultMap; element 0 is not read here.
		Vector fromPql = (Vector) eventMessage.getData();
		String patternId = (String) fromPql.elementAt(1);
		TqlResultMap pqlResults = (TqlResultMap) fromPql.elementAt(2);

		// The message count is computed once and passed with the event to each view that queues
		// it.
		int pqlResultCount = getPqlMsgCount(pqlResults);
		CmdbIdsVector viewIds = getViewsOfPql(patternId);
		if (viewIds == null || viewIds.size() == 0) {
			if (cat.isDebugEnabled()) {
				cat.debug(
					"in getPqlEvent. pql: "
						+ patternId
						+ " doesn't have view !!!!!!! ++++++ !!!");
			}
		}

		else {

			// we loop once to pu all the events
			// only when we finished to run over all the events
			//we run the do operations.
			for (int i = 0; i < viewIds.size(); ++i) {
				MapView current = getView((CmdbObjectID) viewIds.get(i));
				if (current != null) {
					if (current.isActive()) {
						sendRawEvent(current, pqlResults, cmd);
						int usersWatch = current.getUserRefernceCount();
						if (cat.isDebugEnabled()) {
							cat.debug(
								"getPqlEvent for view " + current.getViewName());
						}

						if (usersWatch > 0) {
							current.addPqlEventToQueue(eventMessage, pqlResultCount);
						}
					} else {
						if (cat.isDebugEnabled()) {
							cat.debug(
								"in getPqlEvent. view is not active: "
									+ current.getViewName());
						}
					}
				}
			}
			if (cat.isDebugEnabled()) {
				cat.debug("about to do operations ..........");
			}
			// Second pass: the same views, with the same active and viewer checks, process their
			// queues.
			for (int i = 0; i < viewIds.size(); ++i) {
				MapView current = getView((CmdbObjectID) viewIds.get(i));
				if (current != null) {
					if (current.isActive()) {
						int usersWatch = current.getUserRefernceCount();
						if (usersWatch > 0) {
							current.doEvent();
						}
					}
				}
			}
		}
	}

	/**
	 * Sums the objects of every object entry and the links of every link entry. Example: object
	 * entries of 3 and 2 plus one link entry of 4 give 9.
	 */
	public int getPqlMsgCount(TqlResultMap pqlResult) {

		int count = 0;
		ReadOnlyIterator iter = pqlResult.getObjectResultEntryIterator();
		while (iter.hasNext()) {
			CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) (iter.next());

			CmdbObjects objects = resultEntry.getObjects();
			count += objects.size();
		}
		ReadOnlyIterator iter1 = pqlResult.getLinkResultEntryIterator();
		while (iter1.hasNext()) {
			CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry) (iter1.next());

			CmdbLinks links = resultEntry.getLinks();
			count += links.size();
		}
		return count;
	}

	/**
	 * Prints the statistics of all the views in the cache.
	 */
	public void printStatistics() {

		// Delegates to each cached view in Hashtable enumeration order.
		Enumeration e = all_views.elements();
		while (e.hasMoreElements()) {
			MapView currentView = (MapView) (e.nextElement());
			currentView.printViewStatistics();
		}
	}

	/**
	 * This removes the views that a client signed on from his
	 * use.
	 * @param userViews views of the user, keyed by view id
	 * @param userId
	 */
	public void userLogOut(Hashtable userViews, String userId) {

		if (cat.isDebugEnabled())
			cat.debug("in userLogOut --> user " + userId);

		Enumeration e = userViews.keys();
		while (e.hasMoreElements()) {
			CmdbObjectID viewId = (CmdbObjectID) (e.nextElement());
			MapView curView = getView(viewId);
			if (curView == null) {
				continue;
			}
			// Locks the view as addViewerToView does, so the decrement and the zero check are one
			// step.
			synchronized (curView) {

				curView.removeViewrFromView();

				int viewReferences = curView.getUserRefernceCount();
				if (cat.isDebugEnabled()) {
					cat.debug(
						"userLogOut after  remove refernce for view "
							+ curView.getViewName()
							+ "number of references "
							+ viewReferences);
				}
				// When the last viewer leaves, the view's memory is cleared, its event count drops
				// and its pattern is unregistered; the view itself stays in all_views. Any failure
				// here is logged and the loop goes on to the next view.
				if (viewReferences == 0) {
					try {
						curView.clearViewFromMemory();
						removePqlFromPqlEventList(curView);
						String pqlName = curView.getPqlName();
						CmdbPatternID patternId =
							CmdbPatternIDFactory.createObjectID(pqlName);
						TqlUpdatePatternUnRegister unRegisterOper =
							new TqlUpdatePatternUnRegister(patternId);
						CmdbFacade.getApi().executeCMDBOperation(
							unRegisterOper,
							CmdbFacade.CONTEXT);
						if (cat.isDebugEnabled()) {
							cat.debug(
								"userLogOut after clear view "
									+ curView.getViewName());
						}
					} catch (Exception ex) {
						cat.error("clear view " + viewId + " failed !!", ex);
					}
				}
			}
		}
	}

	public Date getKBLastUpdate() {

		return kbLastUpdate;
	}

	public void setKBLastUpdate(Date lastUpdate) {

		kbLastUpdate = lastUpdate;
	}

	public String getPqlName(CmdbObjectID viewId) {

		MapView myView = getView(viewId);
		if (myView != null) {
			return myView.getPqlName();
		} else {
			return null;
		}
	}

	/**
	 * Both compound lookups are delegated to the factory built in the constructor.
	 */
	public ICompound getCompoundFunction(int type) {

		return compoundFunctionUtil.getCompoundFunction(type);
	}

	public ICompound getDefaultCompoundFunction() {

		return compoundFunctionUtil.getDefaultCompoundFunction();
	}

	/**
	 * Returns the ids of the views in the given user's profile.
	 * If a vector is passed then the views themselves are added to it.
	 * @param userName
	 * @param returnView
	 */
	public CmdbIdsVector getUserViewsIds(String userName, Vector returnView) {

		if (cat.isDebugEnabled()) {
			cat.debug("in getUserViewsIds user " + userName);
		}
		CmdbIdsVector viewsIds = new CmdbIdsVector();

		try {
			ObjectStateHolderVector myViews =
				UserManagerDAO.getInstance().getUserViews(userName);
			for (int j = 0; j < myViews.size(); j++) {
				ObjectStateHolder curView = myViews.get(j);
				MapView view = getViewByName(curView);
				if (view != null) {
					viewsIds.add(view.getId());
					if (returnView != null) {
						returnView.add(view);
					}
				} else {
					if (cat.isDebugEnabled()) {
						cat.debug("getUserViewsIds cant load view: " + curView);
					}
				}
			}
		} catch (Exception e) {
			cat.error("WebMapSessionBean.getUserViewsIds failed !", e);
		}

		return viewsIds;
	}

	/**
	 * Processes the view's queued events directly, with none of the active or viewer checks that
	 * getPqlEvent applies.
	 */
	public void doViewEvent(CmdbObjectID viewId) {

		MapView view = getView(viewId);
		if (view != null) {
			view.doEvent();
		} else {
			if (cat.isDebugEnabled()) {
				cat.debug(
					"can't doViewEvent for view: " + viewId + ". cant find view");
			}
		}
	}

	/**
	 * @param root - layer's tree to look at.
	 * @param pathLabel - label to be found.
	 * @return specific child based on it's label 
	 */
	public DefaultMutableTreeNode findLabelInLayer(
		DefaultMutableTreeNode root,
		String pathLabel) {

		if (cat.isDebugEnabled()) {
			cat.debug("findLabelInLayer father: " + root + ", to find: " + pathLabel);
		}

		// Searches only the direct children of root, not deeper levels, and returns the first
		// SymbolNode whose label matches without regard to case.
		Enumeration e = root.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode curChild = (DefaultMutableTreeNode) (e.nextElement());

			// Each child's user object is cast to SymbolBase, and only SymbolNode children are
			// compared.
			SymbolBase sb = (SymbolBase) curChild.getUserObject();
			if (sb instanceof SymbolNode) {
				SymbolNode sn = (SymbolNode) sb;
				String label = sn.getLabel();
				if (label.equalsIgnoreCase(pathLabel)) {
					if (cat.isDebugEnabled())
						cat.debug("found child !!");
					return curChild;
				}
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug("cant find label " + pathLabel + " in layer !");
		}

		return null;
	}

	/**
	 * Notifies the web cache manager that the user tree has been changed.
	 */
	public void changeUserTree() {

		getWebCacheManager().changeUserTree();
	}

	/**
	 * @param userName
	 * @return Hashtable with all view id's related to the 'userName'
	 * @throws DortanorException
	 */
	public Hashtable isUserWantEventsForView(String userName) throws DortanorException {

		return getWebCacheManager().isUserWantEventsForView(userName);
	}

	/**
	 * Converts a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
	 * be used in the static logger initializer.
	 */
	static Class classForName(String className) {

		try {
			return Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException notFound) {
			throw new NoClassDefFoundError(notFound.getMessage());
		}
	}

}
