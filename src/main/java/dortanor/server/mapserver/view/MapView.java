/*
 * Keeps one map view in memory and keeps it in step with its TQL query. State is a Swing tree of
 * symbols under a SymbolView root, a treeNodes index from symbol ids to tree nodes, father/son and
 * brother rules, per-TQL-node settings keyed by pql group, and category attribute locators. Work
 * arrives on two queues: user requests (a Vector whose element 0 is an Integer command code) and
 * pql events, which are sorted by their numeric message index. doEvent lets one thread at a time
 * drain both queues, with user requests first; it drops pql events older than nextEventToHandle
 * and pushes the resulting symbol changes to clients through MsgManagerDAO. An empty view, or a
 * pql backlog too large for the view's size, makes the view queue a rebuild for itself.
 */
package dortanor.server.mapserver.view;

import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.common.system.types.mapsymbols.MapCategoryAttributeLocator;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.MapViewStatus;
import dortanor.common.system.types.mapsymbols.StatusMatrixManager;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewNodeInfo;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRule;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.EventBasicRuleVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.system.types.vectors.SymbolBaseVector;
import dortanor.common.utils.SystemMonitor;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.common.utils.tools.IconFunctionUtil;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationDoEvent;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.mapserver.CacheManagerFactory;
import dortanor.server.mapserver.MsgManagerDAO;
import dortanor.server.mapserver.ViewUtils;
import dortanor.server.mapserver.compound.ICompound;
import dortanor.server.mapserver.grouprules.BaseGroupRule;
import dortanor.server.mapserver.grouprules.GroupByAttribute;
import dortanor.server.mapserver.grouprules.GroupRuleHolder;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.SymbolAlertManager;
import dortanor.server.mapserver.symbols.SymbolView;
import dortanor.server.mapserver.viewrules.ViewRule;
import dortanor.server.mapserver.viewrules.ViewRuleBrotherFirst;
import dortanor.server.mapserver.viewrules.ViewRuleBrotherSecond;
import dortanor.server.mapserver.viewrules.ViewRuleFather;
import dortanor.server.mapserver.viewrules.ViewRuleSon;
import dortanor.server.world.manager.WorldSelectorDAO;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberImpl;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdateAddOrUpdatePatternLayout;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class MapView
{
	/**
	 * Bonus added to userRefernceCount while the view is persistent, so it stays positive with no
	 * viewers; a persistent view with 2 viewers counts 102, and reloadPqlInformation adds or
	 * removes the 100 when the persistent flag changes.
	 */
	private final static int addPersistentConst = 100;
	/**
	 * Divisor used by getViewFullId to clear the low 13 decimal digits of a combined id.
	 */
	public static final long viewIdDigits = 10000000000000L;
	/**
	 * Multiplier used by getIdForGroup to shift an object id three decimal places above the view
	 * id.
	 */
	public static final long viewIdDigitsObjId = 1000L;

	/**
	 * Command codes stored as an Integer in element 0 of a user request Vector;
	 * parseAndExecuteUserRequest dispatches on them.
	 */
	public static final int USER_CREATE_VIEW = 10;
	public static final int USER_DELETE_VIEW = 20;
	public static final int USER_REBUILD_VIEW = 30;
	public static final int USER_UPDATE_VIEW = 40;
	public static final int USER_ACTIVATE_VIEW = 50;
	public static final int USER_PASSIVATE_VIEW = 60;

	protected static Category cat = Category.getInstance(MapView.class.getName());

	/**
	 * Separate logger used by printViewStatistics, so statistics lines can be switched on apart
	 * from normal debug output.
	 */
	protected static Category catStatistics = Category.getInstance("dortanor.MapStatistics");

	ViewDefinitionData	viewDefinition; // view definition data.

	/**
	 * pqlObjectInsert reads this to choose between attaching the whole TQL result and inserting
	 * objects one event at a time.
	 */
	private boolean isViewNew = true; // true if this view is a new view.

	/**
	 * Read and written under the semaphore lock in doEvent; while it is set, other callers of
	 * doEvent return at once and leave their queued work to the running thread.
	 */
	private boolean isViewBusy = false; // True if (creating , delete, rebuildin) view is working.

	private MapViewStatusImpl viewStatus; // view status data.

	/**
	 * Lock object for the busy flag; the Boolean is built with new, so each view locks its own
	 * instance and not a shared cached Boolean.
	 */
	private Boolean semaphore = new Boolean(true);

	/**
	 * Held in addPqlEventToQueue while it checks that the user queue is empty before queuing a
	 * rebuild.
	 */
	private Boolean semaphoreUserQueueSize = new Boolean(true);

	/**
	 * Holds both ViewRuleFather and ViewRuleSon instances, filled by createRuleFactory or
	 * createRulesFactory.
	 */
	private Vector rulesFatherSon = new Vector(); // (ViewRule) Rules that taking the father son relations objects

	private Vector ruleBrothers = new Vector(); // (ViewRule) Rules that taking the relations between brothers

	/**
	 * Keys are Long message indexes, so firstKey always gives the oldest pending event; the
	 * synchronized wrapper makes single calls atomic, but firstKey-then-remove sequences are not
	 * atomic as a pair.
	 */
	private SortedMap pqlQueue = Collections.synchronizedSortedMap(new TreeMap()); // incoming message from pql to

	// the base.
	private int pqlMsgCount = 0; // keeps the sum of all the tql objects results we got so far

	/**
	 * FIFO of request Vectors; element 0 of each is an Integer command code and element 1 its
	 * payload.
	 */
	private Vector userQueue = new Vector(); // incoming request from the user to the map server

	/**
	 * Keys are CmdbObjectID or CmdbLinkID symbol ids in one table; the view root is stored under
	 * the view id, so a size of 1 means the view has no symbols.
	 */
	private Hashtable treeNodes = new Hashtable(); // (DefaultMutableTreeNode)All the nodes of this view.

	/**
	 * Integer pql group to PqlNodeInfo; every getter below that takes a pqlGroup looks up this
	 * table.
	 */
	private Hashtable pqlNodeInformation = new Hashtable();

	private DefaultMutableTreeNode root = null; // grapical symbol of the view.

	private MapStatistics viewStatistics = new MapStatistics();

	SymbolAlertManager viewSymbolAlert;

	/**
	 * Incremented and decremented by addViewrToView and removeViewrFromView, plus the persistent
	 * bonus; removeViewrFromView clamps it at 0.
	 */
	private int userRefernceCount = 0; //the number of map users upated this view.

	/**
	 * Set to index + 1 after each pql event and to the result version + 1 after a rebuild; queued
	 * events whose key is below it are dropped without being applied.
	 */
	private long nextEventToHandle = 0; // the incoming message index that the view should handle

	EventBasicRuleVector eventAlert;

	StatusMatrixManager viewStatusMatrixManager;

	boolean alredyUpdateSloHistory = true;

	// map between the attribute name in tql to the view with : opration, etc.
	private Hashtable categoryAttrLocation = null;

	/**
	 * The category names from the GUI state rule; hasCatState looks for "operation" here.
	 */
	private HashSet categoryNames = null;

	/**
	 * Supplies the customer id, cache manager, query and update managers and class model that most
	 * methods reach through the getters below.
	 */
	private transient ViewUpdateEnvironment viewUpdateEnv;

	/**
	 * Builds a view that knows only one category; no rules, TQL node information or tree are
	 * loaded, and root stays null. viewSymbolAlert is still null here, so fillCategoryAttrLocator
	 * adds no "operation" category and the table holds the three attributes of categoryName.
	 */
	public MapView(String categoryName, ViewUpdateEnvironment viewUpdateEnv) throws DortanorException
	{
		viewDefinition = new ViewDefinitionData();

		this.viewUpdateEnv = viewUpdateEnv;

		GuiStateRule rule = new GuiStateRule(false);

		viewDefinition.setGuiStateRule(rule);

		rule.addCategory(1, categoryName);

		// init categoryAttrLocation 
		StringVector names = new StringVector();
		names.add(categoryName);
		categoryAttrLocation = new Hashtable();
		fillCategoryAttrLocator(this.categoryAttrLocation, names, this);

		this.viewStatus = new MapViewStatusImpl(getViewName());

	}

	/**
	 * Builds a view that holds only its id and a status object; categories, rules and tree are not
	 * set.
	 */
	public MapView(CmdbObjectID viewId, ViewUpdateEnvironment viewUpdateEnv)
	{
		viewDefinition = new ViewDefinitionData();
		this.viewUpdateEnv = viewUpdateEnv;
		viewDefinition.setViewId(viewId);
		this.viewStatus = new MapViewStatusImpl(viewId);
	}

	/**
	 * Builds a working view from a stored definition, and the order of steps matters. The view id
	 * comes from the view name and must be set before initViewTree registers the root under
	 * getId(). Rules and TQL node information are loaded before setPqlResultFormatByView, which
	 * reads group rules per node. initCategories must run before it too, because category
	 * attribute names are added to the TQL result layout.
	 */
	public MapView(ViewDefinitionData definition, ViewUpdateEnvironment viewUpdateEnv)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("create view from ViewDefinitionData name = " + definition.getViewName());
		}

		// Unless the MamStandAlone system property is set, the stored GUI state rule is replaced
		// by a fresh GuiStateRule(false).
		if (System.getProperty("MamStandAlone") == null)
		{
			definition.setGuiStateRule(new GuiStateRule(false));
		}

		// The view id is derived from the view name through a DataFactory for the current class
		// model, so two definitions with the same name get the same id.
		DataFactory dataFactory = DataFactoryCreator.create(viewUpdateEnv.getClassModel());
		CmdbObjectID viewId = SymbolFactory.getViewId(definition.getViewName(), dataFactory);
		definition.setViewId(viewId);

		this.viewUpdateEnv = viewUpdateEnv;
		setViewDefinition(definition);

		if (viewDefinition.isPersistent())
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("is persistent true in create !");
			}

			this.userRefernceCount += addPersistentConst;
		}

		this.createRuleFactory(viewDefinition);
		this.loadPqlNodeInformation(definition);

		viewStatusMatrixManager = new StatusMatrixManager();

		initCategories(viewDefinition.getGuiStateRule());

		setPqlResultFormatByView();
		initViewTree(null);

		this.viewStatus = new MapViewStatusImpl(getViewName());

		if (cat.isDebugEnabled())
		{
			cat.debug("create view from definition done ....");
		}
	}

	/**
	 * Wraps a new SymbolView in the root tree node and registers it under the view id; isViewEmpty
	 * counts on this one entry being present.
	 */
	private void initViewTree(ObjectStateHolder myView)
	{
		CmdbObjectID viewId = getId();

		SymbolView viewNode = new SymbolView(this, myView, viewId);
		viewNode.setViewId(viewId);
		this.root = new DefaultMutableTreeNode(viewNode);

		if (cat.isDebugEnabled())
		{
			cat.debug("add root of view: " + viewId + " to cach %%$$%%");
		}

		this.treeNodes.put(viewId, root);
	}

	public ViewUpdateEnvironment getViewEnvironment()
	{
		return viewUpdateEnv;
	}

	public MamCustomerID getCustomerID()
	{
		return viewUpdateEnv.getCustomerID();
	}

	public CacheManager getCacheManager()
	{
		return viewUpdateEnv.getCacheManager();
	}

	public ViewQueryManager getViewQueryManager()
	{
		return viewUpdateEnv.getViewQueryManager();
	}

	public ViewUpdateManager getViewUpdateManager()
	{
		return viewUpdateEnv.getViewUpdateManager();
	}

	public MapStatistics getStatistics()
	{
		return viewStatistics;
	}

	/**
	 * isTakeFromSeq is fixed at true, so the id comes from the link sequence in
	 * CacheManagerFactory; if that throws, the error is logged and 0 is returned.
	 */
	public static int getIdForRunTimeObject(int objId, int pqlGroup)
	{
		boolean isTakeFromSeq = true;
		int myPqlGroup = Math.abs(pqlGroup);

		if (isTakeFromSeq)
		{
			// take generated id from seq
			try
			{
				return CacheManagerFactory.getSequenceForLinks();
			}
			catch (Exception e)
			{
				cat.error("MapView.getIdForRunTimeObject failed !", e);
				return 0;
			}
		}

		// generate id from objId and pqlGroup
		return objId * 100 + myPqlGroup;

	} //getIdForRunTimeObject

	/**
	 * if views has the same ID <> the same cmdb view objectId
	 */
	public static long getIdForGroup(int viewId, int objId)
	{
		// Example: viewId 7 and objId 42 give 7 + 42 * 1000 = 42007; the long casts keep objId *
		// 1000 from overflowing int.
		return ((long) viewId + (long) objId * (long) viewIdDigitsObjId);
	}

	/**
	 * get the viewId
	 * viewId need to take the first 10 digits of the groupId 
	 * the format of the groupId is viewIdObjId.
	 */
	public static long getViewFullId(long id)
	{
		// Integer division drops the low digits and the multiply puts the zeros back:
		// 12345678901234567 / 10^13 = 1234, then 1234 * 10^13 = 12340000000000000.
		long viewId = id / viewIdDigits;
		viewId *= viewIdDigits;

		return viewId;
	}

	public DefaultMutableTreeNode getViewTreeRoot()
	{
		return this.root;
	}

	/**
	 * 
	 * @return   (DefaultMutableTreeNode)
	 */
	public Hashtable getAllNodesHash()
	{
		return treeNodes;

	} //getAllNodesHash

	/**
	 * Unregisters only the son's own symbol id and detaches it; ids of its descendants stay in
	 * treeNodes and the father's son count is not updated. Any exception, such as a son with no
	 * parent, is logged and swallowed.
	 */
	public void removeNodeGroup(DefaultMutableTreeNode son)
	{
		try
		{
			DefaultMutableTreeNode father = (DefaultMutableTreeNode) son.getParent();
			SymbolBase userObj = (SymbolBase) son.getUserObject();

			if (userObj instanceof SymbolNode)
			{
				treeNodes.remove(((SymbolNode) userObj).getSymbolId());
			}
			else if (userObj instanceof SymbolLink)
			{
				treeNodes.remove(((SymbolLink) userObj).getSymbolId());
			}

			father.remove(son);
		}
		catch (Exception e)
		{
			cat.error("MapView.removeNodeGroup failed ! - on: " + son, e);
		}
	}

	/**
	 * Detaches the son and unregisters its id; for a SymbolNode it also asks the ViewUpdateManager
	 * to remove the father's layer links to that node. It then clears every descendant id from
	 * treeNodes and resets the father's son count to its remaining children: a father with 3
	 * children ends with a count of 2. Errors are logged and swallowed, so a failure partway can
	 * leave the table and tree out of step.
	 */
	public void removeNodeChild(DefaultMutableTreeNode son)
	{
		Object symbolId = null;
		try
		{
			DefaultMutableTreeNode father = (DefaultMutableTreeNode) son.getParent();
			SymbolBase userObj = (SymbolBase) son.getUserObject();

			if (userObj instanceof SymbolNode)
			{
				symbolId = ((SymbolNode) userObj).getSymbolId();
			}
			else if (userObj instanceof SymbolLink)
			{
				symbolId = ((SymbolLink) userObj).getSymbolId();
			}

			father.remove(son);
			treeNodes.remove(symbolId);

			if (userObj instanceof SymbolNode)
			{
				getViewUpdateManager().removeLayerLinks(father, (CmdbObjectID) symbolId, this);
			}

			removeSubTreeFromHash(son);

			// update father about son count 
			SymbolBase fatherNode = (SymbolBase) father.getUserObject();
			fatherNode.setSonsSymbolCount(father.getChildCount());
		}
		catch (Exception e)
		{
			cat.error("failed on remove object: " + symbolId, e);
		}
	}

	private void removeSubTreeFromHash(DefaultMutableTreeNode son)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in removeSubTreeFromHash");
		}

		Object symbolId = null;

		try
		{
			// Breadth-first enumeration starts with son itself, so its own id is removed again
			// along with every descendant.
			Enumeration ee = son.breadthFirstEnumeration();

			while (ee.hasMoreElements())
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) ee.nextElement();
				SymbolBase cur = (SymbolBase) node.getUserObject();

				if (cur instanceof SymbolNode)
				{
					symbolId = ((SymbolNode) cur).getSymbolId();
				}
				else if (cur instanceof SymbolLink)
				{
					symbolId = ((SymbolLink) cur).getSymbolId();
				}

				treeNodes.remove(symbolId);
			}
		}
		catch (Exception e)
		{
			cat.error("failed on removeSubTreeFromHash on node: " + symbolId);
		}
	}

	/**
	 * Keeps the root node but replaces the index with a new table holding only the root, so
	 * isViewEmpty sees size 1.
	 */
	public void removeChildesOfRoot()
	{
		this.root.removeAllChildren();
		this.treeNodes = new Hashtable();
		this.treeNodes.put(getId(), root);
	}

	/**
	 * Re-points a symbol id at the node that resulted from a merge; the CmdbLinkID overload below
	 * writes into the same table.
	 */
	public void changeTableAfterMerege(CmdbObjectID nodeSymbolId, DefaultMutableTreeNode mergedObj)
	{
		treeNodes.put(nodeSymbolId, mergedObj);
	}

	public void changeTableAfterMerege(CmdbLinkID linkSymbolId, DefaultMutableTreeNode mergedObj)
	{
		treeNodes.put(linkSymbolId, mergedObj);
	}

	/**
	 * Attaches son under father and indexes it by symbol id; a user object that is neither a
	 * SymbolNode nor a SymbolLink is attached but not indexed.
	 */
	public void addNodeChild(DefaultMutableTreeNode father, DefaultMutableTreeNode son)
	{
		father.add(son);
		SymbolBase sb = (SymbolBase) son.getUserObject();

		if (sb instanceof SymbolNode)
		{
			treeNodes.put(((SymbolNode) sb).getSymbolId(), son);

			if (cat.isDebugEnabled())
			{
				cat.debug("node added to view." + " label: " + ((SymbolNode) sb).getLabel() + ", symbolId: "
						+ ((SymbolNode) sb).getSymbolId() + ", objectId: " + ((SymbolNode) sb).getObjectId()
						+ ", viewId: " + this.getId() + ", customerId: " + getViewEnvironment().getCustomerID());
			}
		}
		else if (sb instanceof SymbolLink)
		{
			treeNodes.put(((SymbolLink) sb).getSymbolId(), son);

			if (cat.isDebugEnabled())
			{
				cat.debug("link added to view." + " labelCenter: " + ((SymbolLink) sb).getLabelCenter()
						+ ", symbolId: " + ((SymbolLink) sb).getSymbolId() + ", linkId: "
						+ ((SymbolLink) sb).getLinkId() + ", viewId: " + this.getId() + ", customerId: "
						+ getViewEnvironment().getCustomerID());
			}
		}
	}

	/**
	 * Registers this view id under the pql name in the cache manager; a failure is logged and the
	 * view keeps running without that entry.
	 */
	private void assignNewPqlToView(String pqlName)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in assignNewPqlToView to view: " + this.getViewName() + " new pql: " + pqlName);
		}

		try
		{
			this.getCacheManager().addViewToTable(pqlName, this.getId());
		}
		catch (Exception e)
		{
			cat.error("MapView.assignNewPqlToView failed !", e);
		}
	}

	/**
	   * called after update view information from user
	   */
	public void reloadPqlInformation(MapView updatedView, boolean isDeleteView) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in reloadPqlInformation");
		}

		if (!getPqlName().equals(updatedView.getPqlName()))
		{
			this.viewDefinition.setTqlName(updatedView.getPqlName());
			assignNewPqlToView(getPqlName());
		}

		if (this.getIsPersistent() && (!updatedView.getIsPersistent()))
		{
			this.userRefernceCount -= addPersistentConst;

			if (cat.isDebugEnabled())
			{
				cat.debug("--userRefernceCount-- " + userRefernceCount);
			}
		}
		else if ((!this.getIsPersistent()) && updatedView.getIsPersistent())
		{
			this.userRefernceCount += addPersistentConst;

			if (cat.isDebugEnabled())
			{
				cat.debug("++userRefernceCount++ " + userRefernceCount);
			}
		}

		pqlNodeInformation = updatedView.pqlNodeInformation;
		rulesFatherSon = updatedView.rulesFatherSon;
		ruleBrothers = updatedView.ruleBrothers;
		viewDefinition.setShowViewsEvent(updatedView.viewDefinition.isShowViewsEvent());
		viewDefinition.setEventFilter(updatedView.viewDefinition.getEventFilter());
		viewSymbolAlert = updatedView.viewSymbolAlert;
		eventAlert = updatedView.eventAlert;
		categoryAttrLocation = updatedView.categoryAttrLocation;
		categoryNames = updatedView.categoryNames;

		// The icon is copied onto this view's existing SymbolView, because the root is replaced
		// only when isDeleteView is set.
		SymbolView symbolview = getSymbolView();
		symbolview.setIconName(updatedView.getSymbolView().getIconName());

		this.viewStatusMatrixManager = updatedView.viewStatusMatrixManager;
		viewDefinition = updatedView.getViewDefinitionData();

		if (isDeleteView)
		{
			treeNodes = updatedView.treeNodes;
			root = updatedView.root;

			MapSymbolNode stam = (MapSymbolNode) root.getUserObject();

			if (cat.isDebugEnabled())
			{
				cat.debug("this new state rule: " + stam.getStateRule());
			}
		}

		if (cat.isDebugEnabled())
		{
			cat.debug("after reload view is " + getViewDefinitionData());
		}

	}

	public boolean isNodeExists(CmdbObjectID objectSymbolId)
	{
		return this.treeNodes.get(objectSymbolId) != null;
	}

	public boolean isLinkExists(CmdbLinkID linkSymbolId)
	{
		return this.treeNodes.get(linkSymbolId) != null;
	}

	/**
	 * 
	 * @return null if not found
	 */
	public DefaultMutableTreeNode getTreeNode(CmdbObjectID nodeSymbolId)
	{
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) this.treeNodes.get(nodeSymbolId);

		if (treeNode == null)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("getTreeNode didn't find treeNode by nodeSymbolId: " + nodeSymbolId);
			}
		}

		return treeNode;
	}

	/**
	 * 
	 * @return  null if not found
	 */
	public DefaultMutableTreeNode getTreeNode(CmdbLinkID linkSymbolId)
	{
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) this.treeNodes.get(linkSymbolId);

		if (treeNode == null)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("getTreeNode didn't find treeNode by linkId: " + linkSymbolId);
			}
		}

		return treeNode;
	}

	/**
	 * Reads the "mapview_guirulevector" attribute; if it is missing or null, an empty
	 * ObjectStateHolder is used, so the view still gets a GuiStateRule and its categories are
	 * rebuilt from it.
	 */
	private void buildViewGuiStateRule(ObjectStateHolder myview)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in buildViewGuiStateRule got: " + myview.toXmlString());
		}

		AttributeStateHolder attrStateRule = myview.getAttribute("mapview_guirulevector");

		ObjectStateHolder osh = new ObjectStateHolder();
		Object val;

		if (attrStateRule != null)
		{
			val = attrStateRule.getValue();

			if (val != null)
			{
				osh = (ObjectStateHolder) val;
			}
		}

		GuiStateRule rule = new GuiStateRule(osh);
		viewDefinition.setGuiStateRule(rule);

		initCategories(rule);

		if (cat.isDebugEnabled())
		{
			cat.debug("done categoryAttrLocation = " + this.categoryAttrLocation);
		}
	}

	/**
	 * 
	 * @param rule
	 */
	private void initCategories(GuiStateRule rule)
	{
		this.categoryAttrLocation = new Hashtable();

		StringVector allCategoryNames = rule.getAllCategoryNames();

		this.categoryNames = new HashSet();

		this.categoryNames.addAll(allCategoryNames.values());

		fillCategoryAttrLocator(categoryAttrLocation, allCategoryNames, this);

	}

	/**
	 * add to the toFill hash table category attribute name -> CategoryAttributeLocator
	 * fill  also the special category
	 * @param toFill
	 * @param allCategoryNames
	 * @param view
	 */
	public static void fillCategoryAttrLocator(Hashtable toFill, StringVector allCategoryNames, MapView view)
	{
		if (view != null)
		{
			if (view.doesViewNeedDefaultCategory())
			{
				if (!allCategoryNames.contains("operation"))
				{
					allCategoryNames.add("operation");
				}
			}
		}

		for (int i = 0; i < allCategoryNames.size(); i++)
		{
			String currentCategoryName = (String) allCategoryNames.get(i);

			String operName = CategoryTools.getOperStateAttrNameByCategory(currentCategoryName);
			String corrName = CategoryTools.getCorrStateAttrNameByCategory(currentCategoryName);
			String isNewName = CategoryTools.getIsNewAttrNameByCategory(currentCategoryName);

			MapCategoryAttributeLocator oper = new MapCategoryAttributeLocator(currentCategoryName, 1);
			MapCategoryAttributeLocator corr = new MapCategoryAttributeLocator(currentCategoryName, 2);
			MapCategoryAttributeLocator isNew = new MapCategoryAttributeLocator(currentCategoryName, 3);

			toFill.put(operName, oper);
			toFill.put(corrName, corr);
			toFill.put(isNewName, isNew);
		}
	}

	/**
	* replace the status matrix in memory with a new empty one.
	*/
	public void deleteStatusMatrix()
	{
		viewStatusMatrixManager = new StatusMatrixManager();
	} //deleteStatusMatrix

	public StatusMatrixManager getStatusMatrixManager()
	{
		return viewStatusMatrixManager;
	} //getStatusMatrixManager()

	/**
	 * Builds one PqlNodeInfo per stored node entry, keyed by its pql group; two entries with the
	 * same group leave only the last one.
	 */
	private void loadPqlNodeInformation(ViewDefinitionData def)
	{
		Iterator iterator = def.getTqlNodeInformation().values().iterator();

		while (iterator.hasNext())
		{
			ViewNodeInfo nodeInfo = (ViewNodeInfo) iterator.next();

			if (cat.isDebugEnabled())
			{
				cat.debug("loadPqlNodeInformation for " + nodeInfo);
			}

			PqlNodeInfo myNode = new PqlNodeInfo(this, nodeInfo);
			pqlNodeInformation.put(new Integer(myNode.getPqlGroup()), myNode);
		}
	}

	/**
	 * Joins the hierarchy rules and the pql rules of a view object, hierarchy rules first, into
	 * one vector for createRulesFactory; if neither attribute has a value, no rules are added.
	 */
	private void loadRulesFromViewObject(ObjectStateHolder myView) throws Exception
	{
		ObjectStateHolderVector hirarchiRules = null;
		AttributeStateHolder hirarchAttr = myView.getAttribute("mapview_hirarchirules");

		if ((hirarchAttr != null) && (hirarchAttr.getValue() != null))
		{
			hirarchiRules = (ObjectStateHolderVector) hirarchAttr.getValue();
		}

		ObjectStateHolderVector pqlRules = null;
		AttributeStateHolder pqlRulesAttr = myView.getAttribute("mapview_pqlrules");

		if ((pqlRulesAttr != null) && (pqlRulesAttr.getValue() != null))
		{
			pqlRules = (ObjectStateHolderVector) pqlRulesAttr.getValue();
		}

		if ((hirarchiRules == null) && (pqlRules == null))
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("no rules for this view: " + this.getId());
			}

			return;
		}

		ObjectStateHolderVector all = new ObjectStateHolderVector();

		if (hirarchiRules != null)
		{
			all.addAll(hirarchiRules);
		}

		if (pqlRules != null)
		{
			all.addAll(pqlRules);
		}

		createRulesFactory(all);
	} //loadRulesFromViewObject

	/**
	 * Sorts each rule by its "maprulehirarchi_relations" value, ignoring case; other values are
	 * skipped without a warning. Each rule must carry that attribute, since its value is read
	 * without a null check.
	 */
	private void createRulesFactory(ObjectStateHolderVector allRules) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in createRulesFactory all rules: " + allRules.toXmlString());
		}

		for (int i = 0; i < allRules.size(); i++)
		{
			ObjectStateHolder curRule = (ObjectStateHolder) allRules.get(i);
			String ruleType = curRule.getAttribute("maprulehirarchi_relations").getStringValue();

			if (ruleType.equalsIgnoreCase("father"))
			{
				rulesFatherSon.add(new ViewRuleFather(curRule, this.viewDefinition, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("son"))
			{
				rulesFatherSon.add(new ViewRuleSon(curRule, this.viewDefinition, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("brotherFirst"))
			{
				ruleBrothers.add(new ViewRuleBrotherFirst(curRule, this.viewDefinition, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("brotherSecond"))
			{
				ruleBrothers.add(new ViewRuleBrotherSecond(curRule, this.viewDefinition, getViewEnvironment()));
			}
		}
	} //createRulesFactory

	/**
	 * Turns the definition's TQL node rules, then its generic rules, into ViewRule objects. Father
	 * and son rules share rulesFatherSon and both brother kinds share ruleBrothers; types are
	 * matched ignoring case, and unknown types are logged as warnings and skipped.
	 */
	private void createRuleFactory(ViewDefinitionData def)
	{
		Iterator tqlNodeRulesIter = def.getTqlNodeRules().values().iterator();

		while (tqlNodeRulesIter.hasNext())
		{
			ViewTqlNodeRule tqlNodeRule = (ViewTqlNodeRule) tqlNodeRulesIter.next();
			String ruleType = tqlNodeRule.getRuleType();

			if (cat.isDebugEnabled())
			{
				cat.debug("add tqlNodeRule: " + tqlNodeRule);
			}

			if (ruleType.equalsIgnoreCase("father"))
			{
				rulesFatherSon.add(new ViewRuleFather(tqlNodeRule, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("son"))
			{
				rulesFatherSon.add(new ViewRuleSon(tqlNodeRule, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("brotherFirst"))
			{
				ruleBrothers.add(new ViewRuleBrotherFirst(tqlNodeRule, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("brotherSecond"))
			{
				ruleBrothers.add(new ViewRuleBrotherSecond(tqlNodeRule, getViewEnvironment()));
			}
			else
			{
				cat.warn("unknown ruleType: " + ruleType);
			}
		}

		Iterator generalRulesIter = def.getGeneralRules().iterator();

		while (generalRulesIter.hasNext())
		{
			ViewGenericRule genericRule = (ViewGenericRule) generalRulesIter.next();
			String ruleType = genericRule.getRuleType();

			if (cat.isDebugEnabled())
			{
				cat.debug("add genericRule: " + genericRule);
			}

			if (ruleType.equalsIgnoreCase("father"))
			{
				rulesFatherSon.add(new ViewRuleFather(genericRule, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("son"))
			{
				rulesFatherSon.add(new ViewRuleSon(genericRule, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("brotherFirst"))
			{
				ruleBrothers.add(new ViewRuleBrotherFirst(genericRule, getViewEnvironment()));
			}
			else if (ruleType.equalsIgnoreCase("brotherSecond"))
			{
				ruleBrothers.add(new ViewRuleBrotherSecond(genericRule, getViewEnvironment()));
			}
			else
			{
				cat.warn("unknown ruleType: " + ruleType);
			}
		}
	} //createRuleFactory

	private void setId(CmdbObjectID id)
	{
		viewDefinition.setViewId(id);
	}

	public CmdbObjectID getId()
	{
		return viewDefinition.getViewId();
	}

	/**
	 * 
	 * @return String
	 */
	public String getOwner()
	{
		return viewDefinition.getOwner();
	} //getOwner

	/**
	 * 
	 * @return String
	 */
	public String getviewDescription()
	{
		return viewDefinition.getDescription();
	} //getviewDescription

	/**
	 * 
	 * @return String
	 */
	public String getEventFilter()
	{
		return viewDefinition.getEventFilter();
	} //getEventFilter

	/**
	 * 
	 * @return boolean
	 */
	public boolean shouldViewGetEvents()
	{
		return viewDefinition.isShowViewsEvent();
	}

	public boolean isActive()
	{
		return viewDefinition.isActive();
	}

	public void setActive(boolean isActive)
	{
		viewDefinition.setActive(isActive);
	}

	public Vector getFatherRules()
	{
		return rulesFatherSon;
	}

	public Vector getBrothersRules()
	{
		return ruleBrothers;
	}

	public boolean getIsViewNew()
	{
		return isViewNew;
	}

	public void setIsViewNew(boolean b)
	{
		isViewNew = b;
	}

	public String getPqlName()
	{
		return viewDefinition.getTqlName();
	} //getPqlName

	public String getViewName()
	{
		return viewDefinition.getViewName();
	}

	/**
	 * 
	 * @return the label function, or null if not found
	 */
	public String getPqlNodeInfoLabelFunction(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo;
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getLabelFunction();
			}
		}

		return null;

	} //getPqlNodeInfoLabelFunction

	/**
	 * 
	 * @return the symbol alert definition, or null if not found
	 */
	public SymbolAlertManager getPqlNodeSymbolAlert(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo;
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getSymbolAlertDef();
			}
		}

		return null;

	} //getPqlNodeSymbolAlert

	//EventBasicRuleVector
	public EventBasicRuleVector getPqlNodeEventSymbolAlert(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo;
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getEventAlert();
			}
		}

		return null;

	} //getPqlNodeEventSymbolAlert

	public GroupRuleHolder getGroupRule(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo;
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getGroupRule();
			}
		}

		return null;
	} //getGroupRule

	/**
	 * Unlike the other lookups, an unknown group falls back to the cache manager's default
	 * compound function; null comes back only when that call throws.
	 */
	public ICompound getCompoundFunction(int pqlGroup)
	{
		PqlNodeInfo myInfo = null;

		if (pqlNodeInformation != null)
		{
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));
		}

		if (myInfo != null)
		{
			return myInfo.getCompoundFunction();
		}

		// if we didnt find function in this view ask the default compound function.
		try
		{
			return this.getCacheManager().getDefaultCompoundFunction();
		}
		catch (Exception e)
		{

			cat.error("MapView.getCompoundFunction failed !", e);
			return null;
		}
	}

	public int getPqlNodeInfoStatusMapping(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo;
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getStatusMapping();
			}
		}

		// Default status mapping when the group has no node information; the compound variant
		// below uses the same default.
		return 100;
	} //getPqlNodeInfoStatusMapping

	public int getCompoundPqlNodeInfoStatusMapping(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getCompoundStatusMapping();
			}
		}

		return 100;
	}

	public boolean getBlockState(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo;
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getIsBlockStatus();
			}
		}

		return false;
	} //getBlockState

	public int getAckStatusMapping(int pqlGroup)
	{
		if (pqlNodeInformation != null)
		{
			PqlNodeInfo myInfo;
			myInfo = (PqlNodeInfo) pqlNodeInformation.get(new Integer(pqlGroup));

			if (myInfo != null)
			{
				return myInfo.getAckMapping();
			}
		}

		return 0;
	} //getAckStatusMapping

	/**
	 * 
	 * @return GuiStateRule
	 */
	public GuiStateRule getStateRule()
	{
		return viewDefinition.getGuiStateRule();
	} //getStateRule()

	public void setStateRule(GuiStateRule stateRule)
	{
		viewDefinition.setGuiStateRule(stateRule);
	}

	/**
	 * Queues a pql event under its numeric message index and adds msgSize to the backlog count.
	 * Adding an event does not start processing unless a rebuild is queued here, because
	 * putRebuildInUserQueue goes through takeNewRequestFromUser, which calls doEvent on this
	 * thread.
	 */
	public void addPqlEventToQueue(EventMessage eventMessage, int msgSize)
	{
		if (eventMessage.getMessage() == null)
		{
			cat.error("addPqlEventToQueue got index null !!! " + eventMessage);

			return;
		}

		// The index is parsed from the message string; a non-numeric message throws
		// NumberFormatException to the caller before anything is queued.
		Long index = new Long(eventMessage.getMessage());

		if (cat.isDebugEnabled())
		{
			cat.debug("adding eventMessage viewid: " + this.getId() + ", index: " + index.longValue() + ", msgSize: "
					+ msgSize);
		}

		pqlQueue.put(index, eventMessage);
		pqlMsgCount += msgSize;

		if (cat.isDebugEnabled())
		{
			cat.debug("now pqlMsgCount: " + pqlMsgCount);
		}

		// An empty view is rebuilt whatever the backlog size, so its first content comes from a
		// full TQL query and not from single events.
		if (isViewEmpty()) // no nodes in this view
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("rebuild empty view !!!");
			}

			putRebuildInUserQueue();
		}
		else if (this.isPqlQueueToLong())
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("isPqlQueueToLong return true !!!");
			}

			synchronized (this.semaphoreUserQueueSize)
			{
				// A rebuild is added only when no user request is pending, so a busy backlog does
				// not stack several rebuilds behind each other.
				if (this.userQueue.size() == 0)
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("nothing is user queue so rebuild view");
					}

					putRebuildInUserQueue();
				}
			}
		}

		viewStatistics.checkMaxPqlEvent(this.pqlQueue.size());
	}

	// test if there are only view node inside
	private boolean isViewEmpty()
	{
		if ((treeNodes == null) || (treeNodes.size() <= 1))
		{
			return true; // size 1 is the view node
		}

		return false;
	}

	/**
	 * Builds the request [Integer USER_REBUILD_VIEW, mapview holder for this id];
	 * parseAndExecuteUserRequest reads only element 0 for a rebuild.
	 */
	private void putRebuildInUserQueue()
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in putRebuildInUserQueue");
		}

		Vector rebuild = new Vector();
		rebuild.add(new Integer(MapView.USER_REBUILD_VIEW));

		ObjectStateHolder stam = new ObjectStateHolder("mapview", 7, getId());
		rebuild.add(stam);

		takeNewRequestFromUser(rebuild);

		if (cat.isDebugEnabled())
		{
			cat.debug("end of putRebuildInUserQueue");
		}
	}

	/**
	 * Example: with 50 tree nodes and VIEW_MORE_THAN_REBUILD of 2.0, viewSize is 100, so a backlog
	 * of 120 counts as too long only if it also exceeds VIEW_MINIMUM_REBUILD.
	 */
	private boolean isPqlQueueToLong()
	{
		int minToReBuild = SystemParameters.VIEW_MINIMUM_REBUILD;
		double moreThanReBuild = SystemParameters.VIEW_MORE_THAN_REBUILD;
		int treeNodeSize = this.treeNodes.size();
		int viewSize = (int) ((double) treeNodeSize * moreThanReBuild);

		if ((pqlMsgCount > viewSize) && (pqlMsgCount > minToReBuild))
		{
			return true;
		}

		return false;
	}

	private void reduceSizeOfPqlEventQueue(EventMessage event)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in reduceSizeOfPqlEventQueue");
		}

		int toRemove = getPqlEventMsgCount(event);
		this.pqlMsgCount -= toRemove;

		if (cat.isDebugEnabled())
		{
			cat.debug("reduce: " + toRemove + " now in queue: " + pqlMsgCount);
		}
	}

	/**
	 * Element 2 of the event's data Vector holds the TqlResultMap, the same layout
	 * parseAndExecutePqlEvent reads; the cache manager turns it into a count.
	 */
	private int getPqlEventMsgCount(EventMessage event)
	{
		Vector fromPql = (Vector) event.getData();
		TqlResultMap pqlResults = (TqlResultMap) fromPql.elementAt(2);

		return this.getCacheManager().getPqlMsgCount(pqlResults);
	}

	/**
	 * Removes events from the head of the sorted queue while their key is below nextEventToHandle,
	 * and lowers the backlog count for each. Example: keys 5, 6 and 9 with nextEventToHandle 7
	 * leave only 9. The queue must not be empty on entry, since firstKey throws on an empty
	 * SortedMap; popPqlEventFromQueue checks this first.
	 */
	private void cleanOldEventsFromQueue()
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in cleanOldEventsFromQueue");
		}

		Long key = (Long) pqlQueue.firstKey();

		if (cat.isDebugEnabled())
		{
			cat.debug("key: " + key + ", nextEventToHandle: " + nextEventToHandle);
		}

		while ((!pqlQueue.isEmpty()) && (key.intValue() < nextEventToHandle))
		{
			EventMessage event = (EventMessage) pqlQueue.get(key);
			this.reduceSizeOfPqlEventQueue(event);

			pqlQueue.remove(key);

			if (!pqlQueue.isEmpty())
			{
				key = (Long) pqlQueue.firstKey();
			}
		}

		if (cat.isDebugEnabled())
		{
			cat.debug("end of cleanOldEventsFromQueue. key: " + key + ", nextEventToHandle: " + nextEventToHandle);
		}
	}

	/**
	 * Returns the oldest event not older than nextEventToHandle, or null. Gaps are allowed: with
	 * nextEventToHandle 7 and only key 9 queued, event 9 is returned and doEventOfPql then moves
	 * the counter to 10.
	 */
	private EventMessage popPqlEventFromQueue()
	{
		EventMessage event = null;

		if (!pqlQueue.isEmpty())
		{
			Long key = (Long) pqlQueue.firstKey();

			if (key.intValue() < nextEventToHandle)
			{
				cleanOldEventsFromQueue();

				if (pqlQueue.isEmpty())
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("popPqlEventFromQueue queue was empty");
					}

					return null;
				}

				key = (Long) pqlQueue.firstKey();
			}

			event = (EventMessage) pqlQueue.get(key);
			pqlQueue.remove(key);
		}

		if (event != null)
		{
			reduceSizeOfPqlEventQueue(event);
		}

		return event;
	}

	private void addUserRequestToQueue(Vector userRequest)
	{
		userQueue.add(userRequest);

		if (cat.isDebugEnabled())
		{
			cat.debug("add user request (Vector) to queue. now in queue " + userQueue.size() + " requests");
		}

		viewStatistics.checkMaxUserEvent(this.userQueue.size());
	}

	/**
	 * 
	 * @return  null in case of no event
	 */
	private Vector popUserRequestFromQueue()
	{
		Vector userRequest = null;

		if (userQueue.size() > 0)
		{
			userRequest = (Vector) userQueue.elementAt(0);
			userQueue.remove(0);
		}

		return userRequest;
	}

	/**
	 * user request from map server
	 */
	public void takeNewRequestFromUser(Vector userRequest)
	{
		addUserRequestToQueue(userRequest);

		doEvent();
	}

	public boolean isBusy()
	{
		return isViewBusy;
	}

	private void setViewBusy(boolean b)
	{
		isViewBusy = b;
	}

	/**
	 * Only the test-and-set of the busy flag is inside the lock; the work itself runs outside it,
	 * so threads adding to the queues do not wait for it. Without the flag, two threads could
	 * apply events to the same tree at once. When doOneMoreEvent handled a user request, it
	 * returns after that one request, and further draining is requested by sending a
	 * ViewOperationDoEvent for this view through the local MamApi.
	 */
	public void doEvent()
	{
		boolean isUserEvent;

		// verify only one thread execute at the same time this method.
		synchronized (semaphore)
		{ // we are in critical section, do this.
			if (isBusy())
			{
				// there is some one doing the work, so I can end now
				if (cat.isDebugEnabled())
				{
					cat.debug("in doEvent - busy .... " + this.getId());
				}

				return;
			}

			setViewBusy(true);
			isUserEvent = false;
		}

		try
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("in doEvent - execute .... view: " + this.getId());
			}

			isUserEvent = doOneMoreEvent();
		}
		finally
		{
			synchronized (semaphore)
			{
				setViewBusy(false); // finished do one event
			}
		}

		// work queued while the busy flag was still set is handled now
		if (!isUserEvent && ((userQueue.size() > 0) || !pqlQueue.isEmpty()))
		{
			doEvent();
		}

		// a user event was handled: schedule another round to continue the queues
		if (isUserEvent)
		{
			try
			{
				MamApi localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
				ViewOperationDoEvent doevent = new ViewOperationDoEvent(getId());
				MamContext mamContext = MamContextFactory.create(this.getCustomerID(), 911, "MAM_");
				localApi.executeOperation(doevent, mamContext, false);

				if (cat.isDebugEnabled())
				{
					cat.debug("do event: MAPSERVER_CONTINUE_USER_QUEUE: " + this.getId());
				}
			}
			catch (Exception e)
			{
				cat.error("doEvent failed to execute ViewOperationDoEvent", e);
			}
		}

		if (cat.isDebugEnabled())
		{
			cat.debug("in doEvent - end of execute .... view: " + this.getId());
		}
	}

	/**
	 *  Keeps busy and working...
	 */
	private boolean doOneMoreEvent()
	{
		// User requests come first: one is handled and true is returned at once. Otherwise pql
		// events are applied one after another until both queues are empty or doEventOfPql reports
		// that it applied nothing. Exceptions and other Throwables are logged and the loop
		// continues.
		boolean continueLoop = true;

		while (((userQueue.size() > 0) || (pqlQueue.size() > 0)) && continueLoop)
		{
			try
			{
				if (userQueue.size() > 0)
				{
					doUserEvent();

					return true;
				}
				else
				{
					if (!pqlQueue.isEmpty())
					{
						continueLoop = doEventOfPql();
					}
				}
			}
			catch (Exception e)
			{
				cat.error("MapView.doOneMoreEvent failed.", e);
			}
			catch (Throwable th)
			{
				cat.fatal("\n!!!!!!!!!! MapView.doOneMoreEvent failed on ERROR. !!!!!!!!!!", th);
			}
		}

		if (cat.isDebugEnabled())
		{
			cat.debug("MapView.doOneMoreEvent: nothing to do - resting ...");
		}

		return false;
	}

	/**
	 * Pending pql events are thrown away before the request runs, because rebuild, update, delete
	 * and activate requests reload the view's content themselves. Failures are logged only at
	 * debug level.
	 */
	private void doUserEvent()
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in do user event");
		}

		try
		{
			setViewBusy(true);
			Vector userRequest = popUserRequestFromQueue();

			if (userRequest != null)
			{
				pqlQueue.clear(); // remove all pql messages before we deal with the user request.

				parseAndExecuteUserRequest(userRequest);
			}
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("doUserEvent failed !!!!", e);
			}
		}
	}

	/**
	 * nextEventToHandle moves past the event before it is applied, so an event that fails is not
	 * retried. False comes back on an empty queue or on failure, and that stops the loop in
	 * doOneMoreEvent.
	 */
	public boolean doEventOfPql()
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in doEventOfPql: " + this.getId());
		}

		EventMessage event = null;
		boolean res = false;

		try
		{
			event = popPqlEventFromQueue();

			if (event != null)
			{
				long index = Long.valueOf(event.getMessage()).longValue();

				if (cat.isDebugEnabled())
				{
					cat.debug("doEventOfPql got index: " + index);
				}

				nextEventToHandle = index + 1;

				if (cat.isDebugEnabled())
				{
					cat.debug("next event to handle is: " + nextEventToHandle);
				}

				parseAndExecutePqlEvent(event);

				res = true;
			}
		}
		catch (Exception e)
		{
			cat.error("operation of map server failed on view: " + this.getId() + ", on event: " + event
					+ ", execption: " + e);
		}

		return res;
	}

	/**
	 * Queues a USER_CREATE_VIEW request with the view object as payload and runs doEvent on this
	 * thread.
	 */
	public void attachPqlToView(ObjectStateHolder myView)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in mapView in attachPqlToView ");
		}

		Vector useRequest = new Vector();

		useRequest.add(new Integer(MapView.USER_CREATE_VIEW));
		useRequest.add(myView);

		addUserRequestToQueue(useRequest);
		doEvent();
	}

	/**
	 * Handles one pql event message: remove, create or update objects.
	 * @throws Exception 
	 */
	private void parseAndExecutePqlEvent(EventMessage event) throws Exception
	{
		String cmd = event.getEventId();

		int eIndex = event.getIndex();

		if (cat.isDebugEnabled())
		{
			cat.debug("in parseAndExecutePqlEvent got event: " + cmd + ", index: " + eIndex);
		}

		Vector fromPql = (Vector) event.getData();

		String patternId = (String) fromPql.elementAt(1);
		TqlResultMap pqlResults = (TqlResultMap) fromPql.elementAt(2);

		if (cmd.equalsIgnoreCase("pql_remove_object"))
		{
			pqlObjectRemove(pqlResults);
		}
		else if (cmd.equalsIgnoreCase("pql_create_object"))
		{
			this.pqlObjectInsert(pqlResults, patternId);
		}
		else if (cmd.equalsIgnoreCase("pql_update_object"))
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("event is PQL_OBJECT_UPDATE");
			}

			this.pqlObjectUpdate(pqlResults);
		}
	}

	/**
	 * Removes links first, then objects, and collects the symbols the update manager reports so
	 * they go to clients in one "map_delete_object" message. reBuildWasSend is an out-parameter:
	 * once the update manager adds anything to it, the event is abandoned without notifying
	 * clients. An exception is logged, the thread name restored, and the exception rethrown.
	 */
	private void pqlObjectRemove(TqlResultMap pqlResults) throws Exception
	{
		Pattern cmdbPattern = new ViewCmdbConverter(getCustomerID()).getCmdbPattern(this.getPqlName());
		ViewUpdateManager viewUpdateManager = this.getViewUpdateManager();

		SymbolBaseVector ans = new SymbolBaseVector();
		Vector reBuildWasSend = new Vector();
		Exception myException = null;

		String oldThreadName = Thread.currentThread().getName();

		try
		{
			// deal with removed links
			ReadOnlyIterator iter = pqlResults.getLinkResultEntryIterator();

			while (iter.hasNext())
			{
				CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry) iter.next();
				PatternElementNumber elementNumber = resultEntry.getElementNumber();
				CmdbLinks links = resultEntry.getLinks();

				ReadOnlyIterator objectsIter = links.getLinksIterator();

				while (objectsIter.hasNext())
				{
					CmdbLink link = (CmdbLink) objectsIter.next();
					Vector tmp = viewUpdateManager.updateDeleteLink(link, elementNumber, this, reBuildWasSend,
							cmdbPattern);

					if (reBuildWasSend.size() > 0)
					{
						if (cat.isDebugEnabled())
						{
							cat.debug("stop deleted links queue - re build was send");
						}

						// the re build was send (or will be send). dont worry about this event.
						return;
					}

					if (tmp.size() > 0)
					{
						ans.addAll(tmp);
					}
				}
			}

			ReadOnlyIterator iter1 = pqlResults.getObjectResultEntryIterator();

			while (iter1.hasNext())
			{
				CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter1.next();
				PatternElementNumber elementNumber = resultEntry.getElementNumber();
				CmdbObjects objects = resultEntry.getObjects();

				ReadOnlyIterator objectsIter = objects.getObjectsIterator();

				while (objectsIter.hasNext())
				{
					CmdbObject object = (CmdbObject) objectsIter.next();
					Vector tmp = viewUpdateManager.updateDeleteObject(object, elementNumber, this.getId(),
							reBuildWasSend);

					if (reBuildWasSend.size() > 0)
					{
						if (cat.isDebugEnabled())
						{
							cat.debug("stop deleted objects queue - re build was send");
						}

						// the re build was send (or will be send). dont worry about this event.
						return;
					}

					if (tmp.size() > 0)
					{
						ans.addAll(tmp);
					}
				}
			}
		}
		catch (Exception e)
		{
			myException = e;
			cat.error("pqlObjectRemove failed.", e);
		}
		finally
		{
			Thread.currentThread().setName(oldThreadName);
		}

		if (myException != null)
		{
			// rethrow the exception.
			throw myException;
		}

		// send event to user
		if (ans.size() > 0)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("pqlObjectRemove. ans to user: " + ans);
			}

			sendEventToUser(getCustomerID(), "map_delete_object", ans, getViewName());
		}
	}

	/**
	 * A new view gets the whole result through attachPqlToViewFromUpdateBean with a list holding
	 * only this view's id, followed by updateMapServerObject; this branch sends no client message
	 * itself. An existing view inserts the objects incrementally, with the thread renamed to the
	 * view name during the work and restored afterwards, and the new symbols go to clients as
	 * "map_create_object".
	 */
	private void pqlObjectInsert(TqlResultMap pqlResults, String patternId) throws Exception
	{
		ViewUpdateManager viewUpdateManager = this.getViewUpdateManager();

		if (this.getIsViewNew())
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("about to creat a new view: " + this.getId());
			}

			CmdbIdsVector stam = new CmdbIdsVector();
			stam.add(this.getId());

			viewUpdateManager.attachPqlToViewFromUpdateBean(pqlResults, patternId, stam);

			viewUpdateManager.updateMapServerObject(this);
		}
		else
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("about to insert to old view: " + this.getId());
			}

			SymbolBaseVector sbVec = new SymbolBaseVector();
			Exception myException = null;

			String oldThreadName = Thread.currentThread().getName();

			try
			{
				Thread.currentThread().setName(getViewName());
				sbVec.addAll(viewUpdateManager.updateInsertNewObject(getId(), pqlResults));
			}
			catch (Exception e)
			{
				myException = e;

				cat.error("updateInsertNewObject failed." + e.getMessage(), e);
			}
			finally
			{
				Thread.currentThread().setName(oldThreadName);
			}

			if (myException != null)
			{
				// rethrow the exception.
				throw myException;
			}

			sendEventToUser(this.getCustomerID(), "map_create_object", sbVec, this.getViewName());
		}
	}

	/**
	 * The layout asks for every category attribute name known to this view, so the fetched mapview
	 * object carries the view's category state values.
	 */
	private ObjectStateHolder getViewWithCategoriesFromDb() throws DortanorException
	{
		ObjectStateHolder toGet = new ObjectStateHolder("mapview", 7, getId());
		ObjectLayout layout = new ObjectLayout();
		Enumeration catNames = getCategoryAttrLocation().keys();

		while (catNames.hasMoreElements())
		{
			String catName = (String) catNames.nextElement();
			layout.add(catName);
		}

		return WorldSelectorDAO.getInstance().getObject(toGet, layout);
	}

	/**
	 * Applies object updates, then link updates, and skips null results. The collected symbols are
	 * sent with the event id "map_create_object", the same id pqlObjectInsert uses;
	 * sendEventToUser drops an empty result.
	 */
	private void pqlObjectUpdate(TqlResultMap pqlResults) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in pqlObjectUpdate ........ got from pql: " + pqlResults);
		}

		ViewUpdateManager viewUpdateManager = this.getViewUpdateManager();
		SymbolBaseVector ans = new SymbolBaseVector();
		Exception myException = null;

		String oldThreadName = Thread.currentThread().getName();

		try
		{
			Thread.currentThread().setName(getViewName());

			ReadOnlyIterator iter = pqlResults.getObjectResultEntryIterator();

			while (iter.hasNext())
			{
				CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter.next();
				PatternElementNumber elementNumber = resultEntry.getElementNumber();
				CmdbObjects objects = resultEntry.getObjects();

				ReadOnlyIterator objectsIter = objects.getObjectsIterator();

				while (objectsIter.hasNext())
				{
					CmdbObject object = (CmdbObject) objectsIter.next();
					Vector tmp = viewUpdateManager.updateObject(object, elementNumber.getNumber(), getId());

					if (tmp != null)
					{
						ans.addAll(tmp);
					}
				}
			}

			ReadOnlyIterator iter1 = pqlResults.getLinkResultEntryIterator();

			while (iter1.hasNext())
			{
				CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry) iter1.next();
				PatternElementNumber elementNumber = resultEntry.getElementNumber();
				CmdbLinks links = resultEntry.getLinks();

				ReadOnlyIterator objectsIter = links.getLinksIterator();

				while (objectsIter.hasNext())
				{
					CmdbLink link = (CmdbLink) objectsIter.next();
					Vector tmp = viewUpdateManager.updateLinks(link, elementNumber);

					if (tmp != null)
					{
						ans.addAll(tmp);
					}
				}
			}
		}
		catch (Exception e)
		{
			myException = e;
			cat.error("pqlObjectUpdate failed", e);
		}
		finally
		{
			Thread.currentThread().setName(oldThreadName);
		}

		if (myException != null)
		{
			// rethrow the exception.
			throw myException;
		}

		sendEventToUser(getCustomerID(), "map_create_object", ans, getViewName());
	}

	//Send an event to the user
	public static void sendEventToUser(MamCustomerID customerId, String eventId, SymbolBaseVector toSend,
			String viewName)
	{
		if ((toSend == null) || (toSend.size() == 0))
		{
			return;
		}

		MessageSenderSessionAttr messageSenderSessionAttr = null;

		try
		{
			messageSenderSessionAttr = MsgManagerDAO.init();

			CmdbObjectID objectId = CmdbObjectID.Factory.createObjectID();
			MsgManagerDAO.sendMsg(customerId, toSend, eventId, objectId, messageSenderSessionAttr, viewName);
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("try to send: " + toSend);
			}

			// dont fail to the user because of that
			if (cat.isDebugEnabled())
			{
				cat.debug("send event to user failed !!!", e);
			}
		}
		finally
		{
			MsgManagerDAO.close(messageSenderSessionAttr);
		}
	}

	/**
	 * Same send pattern as sendEventToUser, with the fixed event id "map_update_view" and view
	 * name "map server msg".
	 */
	public static void sendUpdateViewToUser(MamCustomerID customerId, ObjectStateHolderVector toSend)
	{
		if ((toSend == null) || (toSend.size() == 0))
		{
			return;
		}

		MessageSenderSessionAttr messageSenderSessionAttr = null;

		try
		{
			messageSenderSessionAttr = MsgManagerDAO.init();

			CmdbObjectID objectId = CmdbObjectID.Factory.createObjectID();
			MsgManagerDAO.sendMsg(customerId, toSend, "map_update_view", objectId, messageSenderSessionAttr,
					"map server msg");
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("try to send: " + toSend);
			}

			// dont fail to the user because of that
			if (cat.isDebugEnabled())
			{
				cat.debug("send event to user failed !!!", e);
			}
		}
		finally
		{
			MsgManagerDAO.close(messageSenderSessionAttr);
		}
	}

	//Vector userRequest
	private void parseAndExecuteUserRequest(Vector userRequest) throws Exception
	{
		int cmd = ((Integer) userRequest.elementAt(0)).intValue();

		if (cmd == MapView.USER_UPDATE_VIEW)
		{
			ViewDefinitionData myView = (ViewDefinitionData) userRequest.elementAt(1);
			updateViewFromUser(myView);
		}
		else if (cmd == MapView.USER_DELETE_VIEW)
		{
			viewStatus.setStatus(2);

			try
			{
				CmdbObjectID viewId = (CmdbObjectID) userRequest.elementAt(1);
				deleteViewFromUser(viewId);
			}
			finally
			{
				viewStatus.setStatus(0);
			}
		}
		else if (cmd == MapView.USER_REBUILD_VIEW)
		{
			viewStatus.setStatus(1);

			try
			{
				rebuildView();
			}
			finally
			{
				viewStatus.setStatus(0);
			}
		}
		else if (cmd == MapView.USER_ACTIVATE_VIEW)
		{
			setActive(true);
			viewStatus.setStatus(1);

			try
			{
				rebuildView();
			}
			finally
			{
				viewStatus.setStatus(0);
			}
		}
		else if (cmd == MapView.USER_PASSIVATE_VIEW)
		{
			setActive(false);
			clearViewFromMemory();
		}
	} //parseAndExecuteUserRequest

	public void setNextEventToHandle(long val)
	{
		this.nextEventToHandle = val;

		if (cat.isDebugEnabled())
		{
			cat.debug("setNextEventToHandle was set to: " + val);
		}
	}

	/**
	 * Rebuilds the whole view from a fresh TQL query, and the order matters. The tree and index
	 * are cleared and clients get "map_recreate_view" before the query runs. The result version
	 * then sets nextEventToHandle: version 41 makes it 42, so queued events 40 and 41 are dropped
	 * later and 42 is kept. The index and the backlog count are reset before the update manager
	 * fills the tree. Exceptions are logged and not rethrown; the monitor is finished in finally
	 * even when starting it failed.
	 */
	private void rebuildView() throws Exception
	{
		try
		{
			if (!isActive())
			{
				cat.warn("Cannot rebuild not active view.");
				return;
			}

			try
			{
				SystemMonitor.startProcess("rebuildView: " + this.getViewName());
			}
			catch (Exception e)
			{
				cat.error("cant SystemMonitor.startProcess", e);
			}

			if (cat.isDebugEnabled())
			{
				cat.debug("MapView.rebuildView. customerId: " + this.getViewEnvironment().getCustomerID());
			}

			root.removeAllChildren();
			// The root keeps its SymbolView; its son count goes to 0 and its GUI states are
			// recalculated for an empty view.
			MapSymbolNode rootUserObject = (MapSymbolNode) root.getUserObject();
			rootUserObject.setSonsSymbolCount(0);
			rootUserObject.calcGuiStates();
			treeNodes = new Hashtable();

			CmdbObjectID viewId = getId();
			treeNodes.put(viewId, root);

			if (cat.isDebugEnabled())
			{
				cat.debug("after clear old view nodes.");
			}

			ViewUtils.sendEventAboutView(this, "map_recreate_view", getCustomerID());

			if (cat.isDebugEnabled())
			{
				cat.debug("msg was send about rebuild (view is empty)");
			}

			String pqlName = getPqlName();

			CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(getCustomerID());

			CmdbContext cmdbContext = CmdbContextFactory.createCmdbContext(cmdbCustomerId, 911, "MapView");
			TqlResultMap tqlResults = CmdbConverter.getTqlResults(pqlName, cmdbContext);

			if (cat.isDebugEnabled())
			{
				cat.debug("got pql results. size: " + tqlResults.size());
			}

			long indx = tqlResults.getCmdbVersion().getResultVersion().getVersionNumber();
			setNextEventToHandle(indx + 1);

			if (cat.isDebugEnabled())
			{
				cat.debug("!! got index from tql results: " + indx);
			}

			// a new table keeps only the root
			treeNodes = new Hashtable();
			treeNodes.put(getId(), root);
			pqlMsgCount = 0;

			if (cat.isDebugEnabled())
			{
				cat.debug("MapView. before ViewUpdateManager.rebuildView. customerId: "
						+ this.getViewEnvironment().getCustomerID());
			}

			this.getViewUpdateManager().rebuildView(getId(), pqlName, tqlResults);

			this.getCacheManager().changeUserTree();

			if (cat.isDebugEnabled())
			{
				cat.debug("MapView. after ViewUpdateManager.rebuildView. customerId: "
						+ this.getViewEnvironment().getCustomerID());
			}
		}
		catch (Exception e)
		{
			cat.error("MapView. failed to rebuild view", e);
		}
		finally
		{
			try
			{
				SystemMonitor.finishProcess("rebuildView: " + this.getViewName());
			}
			catch (Exception e)
			{
				cat.error("cant SystemMonitor.finishProcess", e);
			}
		}
	}

	/**
	 * A view with a symbol alert definition needs the "operation" category, which
	 * fillCategoryAttrLocator adds when this returns true.
	 */
	public boolean doesViewNeedDefaultCategory()
	{
		// if we have symbol alert we need also the special category
		return getSymbolAlertDefinition() != null;
	}

	/**
	 * Delegates the whole update to ViewAdministration.updateView with this view's environment.
	 */
	private void updateViewFromUser(ViewDefinitionData myView) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("mapview in updateViewFromUser got " + myView);
		}

		ViewAdministration.updateView(myView, getViewEnvironment());

		if (cat.isDebugEnabled())
		{
			cat.debug("after update view from user ..");
		}
	}

	/**
	 * Delete this view from system.
	 * @param viewId
	 */
	private void deleteViewFromUser(CmdbObjectID viewId) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("mapview in deleteViewFromUser");
		}

		getViewUpdateManager().deleteView(viewId, false);
	}

	/**
	 * The string is built even when the statistics logger is not enabled for debug.
	 */
	public void printViewStatistics()
	{
		String toPrint = "view id=" + this.getId() + '\t' + '\t' + '\t' + "view name=" + viewDefinition.getViewName()
				+ '\t' + '\t' + '\t' + '\t' + "view nodes=" + this.treeNodes.size() + '\t' + '\t' + '\t' + "user count="
				+ this.userRefernceCount + '\t' + '\t' + '\t' + viewStatistics.toString() + '\n';

		if (catStatistics.isDebugEnabled())
		{
			catStatistics.debug(toPrint);
		}
	} //printViewStatistics

	public boolean getIsPersistent()
	{
		return viewDefinition.isPersistent();
	}

	public SymbolAlertManager getSymbolAlertDefinition()
	{
		return viewSymbolAlert;
	}

	public EventBasicRuleVector getEventAlert()
	{
		return eventAlert;
	}

	public void addViewrToView()
	{
		userRefernceCount++;
	}

	/**
	 * A count that drops below zero is logged as an error and reset to 0.
	 */
	public void removeViewrFromView()
	{
		userRefernceCount--;

		if (cat.isDebugEnabled())
		{
			cat.debug(" after removeViewrFromView. references: " + userRefernceCount);
		}

		// bug detecter
		if (userRefernceCount < 0)
		{
			cat.error("negative refernce count for view: " + this.getId() + " ( " + this.getViewName() + " )");
			userRefernceCount = 0;
		}
	}

	public int getUserRefernceCount()
	{
		return userRefernceCount;
	}

	/**
	 * Keeps the same root user object but resets its son count and categories, drops all children,
	 * and replaces the status matrix. The new root node is not put into the new treeNodes table,
	 * so the table is empty, which isViewEmpty also reports as empty.
	 */
	public void clearViewFromMemory()
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("clearViewFromMemory. viewId: " + getId());
		}

		MapSymbolNode rootUserObject = (MapSymbolNode) root.getUserObject();
		rootUserObject.setSonsSymbolCount(0);
		rootUserObject.setAllCategoriesToDefault();
		root.removeAllChildren();
		root = null;

		viewStatusMatrixManager = new StatusMatrixManager();
		root = new DefaultMutableTreeNode(rootUserObject);
		treeNodes = new Hashtable();

		if (cat.isDebugEnabled())
		{
			cat.debug("clearViewFromMemory end. viewId: " + getId());
		}
	}

	/**
	 * Adds to each TQL node's result layout the attributes this view needs, then stores the whole
	 * layout in the CMDB. The attributes are those read by GroupByAttribute rules, those the icon
	 * function uses for the node's class, and every category attribute name. A null or empty pql
	 * name, or a pattern that cannot be fetched, returns without any update. A failure on one node
	 * is logged and the other nodes still go on.
	 */
	public void setPqlResultFormatByView()
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("setPqlResultFormatByView for view: " + getViewName() + ", pql: " + getPqlName());
		}

		if ((getPqlName() == null) || (getPqlName().length() < 1))
		{
			return;
		}

		try
		{
			Enumeration ee = this.pqlNodeInformation.keys();
			ViewCmdbConverter viewCmdbConverter = new ViewCmdbConverter(this.getCustomerID());
			Pattern tqlPattern;
			PatternLayout layout;

			try
			{
				tqlPattern = viewCmdbConverter.getCmdbPattern(getPqlName());
				layout = tqlPattern.getLayout();
			}
			catch (Exception e)
			{
				cat.error("cant set result format cant get from cmdb pattern: " + getPqlName());

				if (cat.isDebugEnabled())
				{
					cat.debug("", e);
				}

				return;
			}

			// Default attributes are added to the pattern layout before the per-node keys.
			viewCmdbConverter.addDefaultToPatternLayout(tqlPattern);

			if (cat.isDebugEnabled())
			{
				cat.debug("result format added default to pattern " + getPqlName() + " view " + this.getViewName());
			}

			while (ee.hasMoreElements())
			{
				Integer pqlNodeNumber = (Integer) ee.nextElement();

				if (cat.isDebugEnabled())
				{
					cat.debug("view " + getViewName() + " do for pql node: " + pqlNodeNumber);
				}

				getPqlNodeInfoLabelFunction(pqlNodeNumber.intValue());
				PatternElementNumber pen = PatternElementNumberFactory.createElementNumber(pqlNodeNumber.intValue());

				try
				{
					StringVector nodeAttributes = new StringVector();

					// attributes used by the group rules
					GroupRuleHolder gr = getGroupRule(pqlNodeNumber.intValue());

					if (gr != null)
					{
						Iterator ii = gr.getRulesIterator();

						while (ii.hasNext())
						{
							BaseGroupRule curGr = (BaseGroupRule) ii.next();

							if (curGr instanceof GroupByAttribute)
							{
								String attrName = ((GroupByAttribute) curGr).getRuleAttribute();

								if (cat.isDebugEnabled())
								{
									cat.debug("group rule add: " + attrName);
								}

								nodeAttributes.add(attrName);
							}
						}
					}

					// attributes used by the icon function
					String className = tqlPattern.getPatternGraph().getElementClass(
							new PatternElementNumberImpl(pqlNodeNumber.intValue()));

					StringVector iconAttr = IconFunctionUtil.getAttributes(className, this.viewUpdateEnv
							.getClassModel());

					if ((iconAttr != null) && (iconAttr.size() > 0))
					{
						nodeAttributes.addAll(iconAttr);
					}

					// add the category names (for operation, correlation stateses)
					try
					{
						if (cat.isDebugEnabled())
						{
							cat.debug("!! my key set: " + categoryAttrLocation.keySet());
						}

						// The category attribute names are the keys of categoryAttrLocation, so
						// the "operation" attributes added by fillCategoryAttrLocator are
						// included.
						String tmp[] = (String[]) categoryAttrLocation.keySet().toArray(
								new String[categoryAttrLocation.keySet().size()]);

						StringVector categoryAttr = new StringVector(tmp);
						nodeAttributes.addAll(categoryAttr);

						if (cat.isDebugEnabled())
						{
							cat.debug("add to pql result format category attr: " + categoryAttr);
						}
					}
					catch (Exception ex)
					{
						cat.error("knoledge base error", ex);
					}

					if (cat.isDebugEnabled())
					{
						cat.debug("want to add to pql: " + getPqlName() + ", node: " + pqlNodeNumber.intValue()
								+ ", attributes: " + nodeAttributes);
					}

					try
					{
						// A node missing from the layout makes getElementLayout or addKey throw;
						// only that node is skipped, and the message is logged at debug level.
						ElementLayout elemntlayout = layout.getElementLayout(pen);

						for (int i = 0; i < nodeAttributes.size(); i++)
						{
							elemntlayout.addKey((String) nodeAttributes.get(i));
						}
					}
					catch (Exception e)
					{
						if (cat.isDebugEnabled())
						{
							cat.debug("cant add tql node: " + pqlNodeNumber.intValue() + " in tql: " + getPqlName()
									+ " to result format");
						}
					}
				}
				catch (Exception e)
				{
					cat.error("view " + getViewName() + " cant set result format for pql " + getPqlName()
							+ " pql node " + pqlNodeNumber, e);
				}
			}

			// The update sends the layout object taken from the pattern, now carrying the added
			// keys, under the pattern's id.
			TqlUpdateAddOrUpdatePatternLayout tqlupdate = new TqlUpdateAddOrUpdatePatternLayout(tqlPattern.getID(),
					layout, false);
			CmdbCustomerID cmdbCustomerID = MamCustomerID.Factory.convert(getCustomerID());
			CmdbContext cmdbContext = CmdbContextFactory.createCmdbContext(cmdbCustomerID, 911, "MAM_");
			CmdbFacade.getApi().executeCMDBOperation(tqlupdate, cmdbContext);

			if (cat.isDebugEnabled())
			{
				cat.debug("updated tql result format in cmdb.........");
			}
		}
		catch (Exception e)
		{
			cat.error("setPqlResultFormatByView failed ", e);
		}
	} //setPqlResultFormatByView

	/**
	 * The cast holds because every root built here wraps a SymbolView or the root object it
	 * replaces.
	 */
	public SymbolView getSymbolView()
	{
		return (SymbolView) this.root.getUserObject();
	}

	public Hashtable getPqlNodeInformation()
	{
		return this.pqlNodeInformation;
	}

	public Enumeration getPqlNodeInfoKeys()
	{
		return this.pqlNodeInformation.keys();
	}

	/**
	 * Returns a deep copy of the tree made by cloneRecursive, or null if any clone fails.
	 */
	public DefaultMutableTreeNode getClonedViewTree()
	{
		try
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("before cloneRecursive");
			}

			DefaultMutableTreeNode cloned = cloneRecursive(root);

			if (cat.isDebugEnabled())
			{
				cat.debug("after cloneRecursive");
			}

			return cloned;

		}
		catch (Exception e)
		{
			cat.error("MapView.getClonedViewTree failed !", e);
		}

		return null;
	}

	/**
	 * Clones each user object and resets its categories to default, so the copy keeps the tree's
	 * shape and symbols but none of their category state; children keep their order.
	 */
	DefaultMutableTreeNode cloneRecursive(DefaultMutableTreeNode parent) throws Exception
	{
		SymbolBase userObj = (SymbolBase) parent.getUserObject();
		SymbolBase clonedUserObject = (SymbolBase) userObj.clone();
		clonedUserObject.setAllCategoriesToDefault();

		DefaultMutableTreeNode cloned = new DefaultMutableTreeNode(clonedUserObject);
		Enumeration e = parent.children();

		while (e.hasMoreElements())
		{
			cloned.add(cloneRecursive((DefaultMutableTreeNode) e.nextElement()));
		}

		return cloned;
	} //cloneRecursive

	public void setNotReconstructViewSlo()
	{
		alredyUpdateSloHistory = true;
	}

	public boolean isMergeLayerInThisView()
	{
		return viewDefinition.isMergeLayer();

	}

	public void setMergeLayerInThisView(boolean isMergeLayerInThisView)
	{
		viewDefinition.setMergeLayerInThisView(isMergeLayerInThisView);

	}

	public LayerLayout getDefaultLayerProperties()
	{
		return viewDefinition.getDefaultLayerProperties();
	}

	public void setDefaultLayerProperties(LayerLayout defaultLayerProperties)
	{
		viewDefinition.setDefaultLayerProperties(defaultLayerProperties);
	}

	/**
	 * get all the PQL element number that the nodes on this 
	 * link create should be hide in GUI
	 */
	public HashSet getAllNotVisibleLinksNumbers()
	{
		HashSet result = new HashSet();
		result.addAll(this.getBrotherRulesElementNumbers());
		result.addAll(this.getFathersRulesElementNumbers());
		this.getFathersRulesElementNumbers();

		return result;
	}

	/**
	 * Iterates rulesFatherSon, so the result includes the link ids of son rules as well as father
	 * rules.
	 */
	public HashSet getFathersRulesElementNumbers()
	{
		HashSet fathres = new HashSet();
		Enumeration efathres = this.getFatherRules().elements();

		while (efathres.hasMoreElements())
		{
			ViewRule current = (ViewRule) efathres.nextElement();
			fathres.add(new Integer(current.getPqlLinkId()));
		}

		return fathres;
	}

	public HashSet getBrotherRulesElementNumbers()
	{
		HashSet brothers = new HashSet();
		Enumeration ebrothers = this.getBrothersRules().elements();

		while (ebrothers.hasMoreElements())
		{
			ViewRule current = (ViewRule) ebrothers.nextElement();
			brothers.add(new Integer(current.getPqlLinkId()));
		}

		return brothers;
	}

	public Hashtable getCategoryAttrLocation()
	{
		return categoryAttrLocation;
	}

	public void setCategoryAttrLocation(Hashtable categoryAttrLocation)
	{
		this.categoryAttrLocation = categoryAttrLocation;
	}

	/**
	 * Returns null for an attribute name that no category produced.
	 */
	public MapCategoryAttributeLocator getAttributeLocation(String attributeName)
	{
		return (MapCategoryAttributeLocator) this.categoryAttrLocation.get(attributeName);
	}

	public boolean isSendRawEventsAdd()
	{
		return viewDefinition.isRawObjAdded();
	} //isSendRawEventsAdd

	public void setSendRawEventsAdd(boolean isSendRawEventsAdd)
	{
		viewDefinition.setRawObjAdded(isSendRawEventsAdd);
	} //setSendRawEventsAdd

	public boolean isSendRawEventsDelete()
	{
		return viewDefinition.isRawObjRemoved();
	}

	public void setSendRawEventsDelete(boolean isSendRawEventsDelete)
	{
		viewDefinition.setRawObjRemoved(isSendRawEventsDelete);
	} //setSendRawEventsDelete

	public HashSet getCategoryNames()
	{
		return this.categoryNames;
	}

	/**
	 * True only when the GUI state rule itself named an "operation" category; one added only by
	 * fillCategoryAttrLocator is not in categoryNames.
	 */
	public boolean hasCatState()
	{
		return this.categoryNames.contains("operation");
	}

	public ViewDefinitionData getViewDefinitionData()
	{
		return viewDefinition;
	}

	public void setViewDefinition(ViewDefinitionData viewDefinition)
	{
		this.viewDefinition = viewDefinition;
	}

	/**
	 * Built from this view's current id, name, pql name, tree root, definition and status matrix.
	 */
	public MapViewLight getLightView() throws DortanorException
	{
		MapViewLight lightView = new MapViewLight(getId(), getViewName());
		lightView.setPqlName(getPqlName());
		lightView.setViewTreeRoot(getViewTreeRoot());

		lightView.setViewDef(getViewDefinitionData());
		lightView.setStatusMatrixManager(getStatusMatrixManager());

		return lightView;
	}

	public MapViewStatus getStatus()
	{
		return this.viewStatus;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		Date d = new Date(1065510000465L);
		System.out.println("date: " + d);

	}
} // MapView
