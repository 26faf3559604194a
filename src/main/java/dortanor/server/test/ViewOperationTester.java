/*
 * Runs a numbered series of checks against a view service reached over RMI, using two query
 * patterns, a set of test views and a batch of host objects it adds to the model store. beforeTest
 * prints the existing patterns and views, recreates both patterns and the missing test views, then
 * adds hosts and polls until each appears in the main test view. Each test_NN method builds one
 * view operation, runs it through executeOperation, and then prints or checks the result read back
 * from that operation. afterTest removes the objects found in the test view, then the main and
 * copied views, then both patterns. View operations use a new RMI API per call with one shared
 * customer context, while pattern and world management go through EJB sessions looked up by JNDI
 * at the same provider URL.
 */
package dortanor.server.test;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.cache.viewcache.ViewChange;
import dortanor.common.system.types.mapsymbols.DataWithResultCode;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.MapViewStatus;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.HostKeyUtil;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.client.manage.api.impl.RmiEnvironment;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViews;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetCategoriesNamesForSymbol;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetFirstLayerBulkSorted;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetFirstLayerInView;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayer;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerBulkSorted;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerForWebClient;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerNodes;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetMyViews;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetPathFromRoot;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetShortestPath;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetShortestPaths;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetSubTree;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetSymbol;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetSymbols;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewChanges;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewDefinitionData;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewLightByName;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewStatus;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationIsExist;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationIsLinkExist;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationIsObjectExist;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationCreateView;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationDeleteViewByName;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationRefreshViewFromUser;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.mapserver.beans.usermanager.UserManagerSession;
import dortanor.server.mapserver.beans.usermanager.UserManagerSessionHome;
import dortanor.server.mapserver.symbols.SymbolView;
import dortanor.server.world.manager.beans.manager.WorldManagerSession;
import dortanor.server.world.manager.beans.manager.WorldManagerSessionHome;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSession;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome;

import com.mercury.infra.config.mtime.MTimeFactory;
import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.ModelUpdateBulksOptimistic;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add.ModelUpdateAddOrIgnoreLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add.ModelUpdateAddOrIgnoreObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.remove.ModelUpdateRemoveObjectsIfExist;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;

import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Inherits print, println, runTest, setMethodForTesting and the default afterTest from MamTester;
 * tests report failure by throwing TestFailedException.
 */
public class ViewOperationTester extends MamTester {
	
	/**
	 * Owner name passed to every ViewDefinitionData built by createTestView.
	 */
	private static final String USER_NAME = "Administrator";	
	
	/**
	 * Pattern that both views created by createTestViews are defined on; createTestPattern builds
	 * it from XML through PatternCreator when it is absent.
	 */
	private static final String TEST_TQL =
			"testViewOperationTql";
	/**
	 * Pattern that the cloned view in test_24 points at, so it must exist before that test runs;
	 * createTestPatterns creates it together with TEST_TQL.
	 */
	private static final String TEST_TQL_COPY =
			"testViewOperationTql_copy";
	
	/**
	 * Main view used by nearly every test; its light data is fetched once and cached in testView.
	 */
	private static String TEST_VIEW =
			"testViewOperationView";
	/**
	 * View that test_24 clones and then deletes, which is why deleteTestViews does not list it.
	 */
	private static String TEST_VIEW_TO_DELETE =
			"testViewOperationView_toDelete";
	/**
	 * Name given to the clone made in test_24; deleteTestViews removes it after the run.
	 */
	private static String TEST_VIEW_COPY =
			"testViewOperationView_copy";
	
	/**
	 * Domain combined with each generated IP to form the host key, and stored on every ip object.
	 */
	private static final String TEST_DOMAIN = "testViewOperationDomain";
	
	/**
	 * Number of hosts createTestObjects adds, each with one ip object and one contained link.
	 */
	private static final int NUM_HOSTS_TO_CREATE = 10;
	private static final int MAX_NUM_SECONDS_TO_WAIT = 10; 
	
	/**
	 * Customer used for the MAM context and, after conversion, for the model-store context; set
	 * once in the constructor.
	 */
	private MamCustomerID customerID;
	/**
	 * Endpoint used both for JNDI lookups and for every RMI API built in executeOperation; the
	 * constructor replaces this default only when it is given a non-null URL.
	 */
	private String providerUrl = "localhost:1099"; 
	/**
	 * Cache filled by getTestView on first use and never cleared, so every test sees the id of the
	 * view that existed at that moment.
	 */
	private MapViewLight testView;
	
	/**
	 * Session created by loginUser and reused by getUserSession until logoutUser removes it.
	 */
	private UserManagerSession userSession;
	
	/**
	 * Home-interface classes are resolved by name on the first lookup and kept in these static
	 * fields, so later lookups skip Class.forName.
	 */
	static Class userManagerSessionHomeClass;
	static Class pqlManagerSessionHomeClass;
	static Class worldManagerSessionHomeClass;


	/**
	 * Picks the endpoint and the customer; nothing here contacts the server, so construction
	 * succeeds even when the server is down.
	 */
	public ViewOperationTester(String providerUrl, PrintWriter printStream) {
		super(printStream);
		if (providerUrl != null) {
			this.providerUrl = providerUrl;
		}
		
		// The CustomerID system property overrides the default customer, for example
		// -DCustomerID=5 selects customer 5; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException from the constructor.
		String customerIDFromParam = System.getProperty("CustomerID");
		if (customerIDFromParam != null) {
			customerID = MamCustomerID.Factory.createMamCustomerID(Integer.parseInt(customerIDFromParam));
		} else {
			customerID = MamConstants.Customer.Default.ID;
		}
	}
	
	/***********   tests   ************/
	
	public void test_01_refreshViewFromUser() throws Exception {
		// Runs only if getTestView can resolve TEST_VIEW by name, so this first test also shows
		// that the view made in beforeTest is reachable.
		ViewOperationRefreshViewFromUser operation =
				new ViewOperationRefreshViewFromUser(getTestView().getId());
		executeOperation(operation);
	}
	
	/**
	 * Prints every view definition on the server; each element is cast to ViewDefinitionData, so
	 * any other element type ends the test with ClassCastException.
	 */
	public void test_02_GetAllViews() throws Exception {
		ViewOperationGetAllViews operation =
				new ViewOperationGetAllViews();
		executeOperation(operation);
		
		Vector views = operation.getResult();
		int viewsSize = views.size();
		println("num of views: " + viewsSize);
		
		for (int i = 0; i < viewsSize; i++) {
			ViewDefinitionData view = (ViewDefinitionData)views.get(i);
			println(view.getViewName());
		}
	}
	
	public void test_03_GetMyViews() throws Exception {
		// Asks for views by an id list holding only the test view; entries that are not SymbolView
		// are skipped without output.
		CmdbIdsVector viewsIds = new CmdbIdsVector();
		viewsIds.add(getTestView().getId());
		ViewOperationGetMyViews operation =
			new ViewOperationGetMyViews(viewsIds);
		executeOperation(operation);
		Iterator iter = operation.getResult().iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof SymbolView) {
				SymbolView view = (SymbolView)obj;
				println(view.getLabel());
			}
		}
	}
	
	public void test_04_GetViewLightByName() throws Exception {
		// Prints the cached light data; no operation runs here beyond the first getTestView
		// lookup.
		MapViewLight view = getTestView();
		println("id: " + view.getId());
		println("name: " + view.getViewName());
		println("pqlName: " + view.getPqlName());
		println("viewDef: " + view.getViewDef().toXmlString());
		
	}
	
	public void test_05_GetViewDefenition() throws Exception {
		// Fetches the definition by view name instead of by id, so it works even before testView
		// is cached.
		ViewOperationGetViewDefinitionData operation =
				new ViewOperationGetViewDefinitionData(TEST_VIEW);
		executeOperation(operation);	
		
		ViewDefinitionData viewDefinition = operation.getResult();		
		println("viewDef: " + viewDefinition.toXmlString());
	}
	
	public void test_06_GetLayer() throws Exception {
		// Blocks for five seconds before the first layer query of the run.
		Thread.sleep(5000);
		CmdbObjectID viewId = getTestView().getId();
		// The view id is passed as both the view and the parent symbol, the same convention the
		// other layer and subtree calls here use for the view's top level.
		ViewOperationGetLayer operation =
				new ViewOperationGetLayer(viewId, viewId, null);
		executeOperation(operation);	
		
		Vector nodes = operation.getResult();
		println("nodes: " + nodes);
	}
	
	public void test_07_GetLayerForWebClient() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		ViewOperationGetLayerForWebClient operation =
				new ViewOperationGetLayerForWebClient(viewId, viewId,
						"mapnode_label", 0, 25, true, true);
		executeOperation(operation);	
		
		ObjectStateHolderVector nodes = operation.getResult();
		println("nodes: " + nodes);
	}
	
	/**
	 * Prints the nodes of the view's top level; the same call feeds the ordered-item lists in
	 * test_09 and test_10.
	 */
	public void test_08_GetLayerNodes() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		ViewOperationGetLayerNodes operation =
				new ViewOperationGetLayerNodes(viewId, viewId, true);
		executeOperation(operation);	
		
		Vector nodes = operation.getResult();
		println("nodes: " + nodes);
	}
	
	/**
	 * Builds a pinned ordering from the symbol ids of up to five top-level nodes, requests a
	 * sorted bulk of the top level by host_key, and checks the bulk size and that the pinned ids
	 * come first in list order.
	 */
	public void test_09_GetFirstLayerBulkSorted() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		String attributeName = "host_key";
		int start = 2;
		int sizeOfBulk = 7;
				
		List orderedItems = new ArrayList();
		
		ViewOperationGetLayerNodes operation1 =
				new ViewOperationGetLayerNodes(viewId, viewId, true);
		executeOperation(operation1);			
		Vector nodes = operation1.getResult();
		
		// Caps the pinned list at five, for example 12 nodes give 5 and 3 nodes give 3.
		int numOrderedItems = (nodes.size() > 5)? 5 : nodes.size();
		for (int i = 0; i < numOrderedItems; i++) {
			DefaultMutableTreeNode treeNode =
					(DefaultMutableTreeNode)nodes.get(i);
			// Each layer entry is a tree node that wraps a SymbolNode; any other user object ends
			// the test with ClassCastException.
			SymbolNode node = (SymbolNode)treeNode.getUserObject();
			CmdbObjectID symbolId = node.getSymbolId();
			// Nodes without a symbol id are left out of the pinned list.
			if (symbolId != null) {
				orderedItems.add(symbolId.toString());
			}
		}
		
		ViewOperationGetFirstLayerBulkSorted operation2 =
				new ViewOperationGetFirstLayerBulkSorted(viewId,
						attributeName, start, sizeOfBulk, true, orderedItems);
		executeOperation(operation2);	
		
		ObjectStateHolderVector firstLayerNodes = operation2.getResult();
		println("firstLayerNodes: " + firstLayerNodes);
		
		// With start 2 and a bulk size of 7, the test expects exactly 7 holders back.
		if (firstLayerNodes.size() != sizeOfBulk) {
			throw new TestFailedException("wrong sizeOfBulk: " +
					firstLayerNodes.size() + ". should be: " + sizeOfBulk);
		}
		// The pinned ids must occupy the first positions of the bulk, in the same order as
		// orderedItems, even though start is 2.
		for (int i = 0; i < numOrderedItems; i++) {
			ObjectStateHolder node = firstLayerNodes.get(i);
			CmdbObjectID symbolId = node.getCmdbObjectId();
			if (!orderedItems.get(i).equals(symbolId.toString())) {
				throw new TestFailedException("ordered item not on its place. i: " + i);
			}
		}
	}
	
	/**
	 * Repeats test_09 through the layer variant, which also takes a parent symbol id; passing the
	 * view id gives the same top level, so the same size and order checks apply.
	 */
	public void test_10_GetLayerBulkSorted() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		String attributeName = "host_key";
		int start = 2;
		int sizeOfBulk = 7;
				
		List orderedItems = new ArrayList();
		
		ViewOperationGetLayerNodes operation1 =
				new ViewOperationGetLayerNodes(viewId, viewId, true);
		executeOperation(operation1);			
		Vector nodes = operation1.getResult();
		
		int numOrderedItems = (nodes.size() > 5)? 5 : nodes.size();
		for (int i = 0; i < numOrderedItems; i++) {
			DefaultMutableTreeNode treeNode =
					(DefaultMutableTreeNode)nodes.get(i);
			SymbolNode node = (SymbolNode)treeNode.getUserObject();
			CmdbObjectID symbolId = node.getSymbolId();
			if (symbolId != null) {
				orderedItems.add(symbolId.toString());
			}
		}
		
		ViewOperationGetLayerBulkSorted operation2 =
				new ViewOperationGetLayerBulkSorted(viewId, viewId,
						attributeName, start, sizeOfBulk, true, orderedItems);
		executeOperation(operation2);	
		
		ObjectStateHolderVector firstLayerNodes = operation2.getResult();
		println("firstLayerNodes: " + firstLayerNodes);
		
		if (firstLayerNodes.size() != sizeOfBulk) {
			throw new TestFailedException("wrong sizeOfBulk: " +
					firstLayerNodes.size() + ". should be: " + sizeOfBulk);
		}
		for (int i = 0; i < numOrderedItems; i++) {
			ObjectStateHolder node = firstLayerNodes.get(i);
			CmdbObjectID symbolId = node.getCmdbObjectId();
			if (!orderedItems.get(i).equals(symbolId.toString())) {
				throw new TestFailedException("ordered item not on its place. i: " + i);
			}
		}
	}
	
	public void test_11_GetPQLNames() throws Exception {
		// Uses the default customer constant, not the customerID field that getAllTqlNames uses,
		// so with a custom CustomerID the two lists can differ.
		ObjectStateHolderVector pqlNames = 
				getPqlManager().getPQLNames(
						PatternGroupId.PATTERN_GROUP_ALL, MamConstants.Customer.Default.ID);
		println("pqlNames: " + pqlNames);
	}
	
	public void test_12_GetSymbol() throws Exception {
		// The random pick comes from getRandomNodeInView, so the symbol is one of the top-level
		// SymbolNode entries.
		CmdbObjectID viewId = getTestView().getId();
		CmdbObjectID symbolId = getRandomNodeSymbolIdInView(viewId);
		
		ViewOperationGetSymbol operation =
				new ViewOperationGetSymbol(viewId, symbolId);
		executeOperation(operation);	
		
		SymbolNode node = operation.getResult();
		println("label: " + node.getLabel());
		println("symbol: " + node.toXmlString());
	}
	
	public void test_13_GetSymbols() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		CmdbObjectID symbolId = getRandomNodeSymbolIdInView(viewId);
		
		// Sends a one-element id list; each returned element is cast to SymbolNode and printed,
		// with a separator only between entries.
		CmdbIdsVector symbolsIds = new CmdbIdsVector();
		symbolsIds.add(symbolId);
		
		ViewOperationGetSymbols operation =
				new ViewOperationGetSymbols(viewId, symbolsIds);
		executeOperation(operation);	
		
		Iterator iter = operation.getResult().iterator(); 
		while (iter.hasNext()) {
			SymbolNode node = (SymbolNode)iter.next();
			println("label: " + node.getLabel());
			println(node.toXmlString());
			if (iter.hasNext()) {
				println("----------------");
			}
		}
	}
	
	/**
	 * First runs an unrestricted subtree from the view root to learn the full symbol count, then
	 * checks one result code for each limit or bad id, and finally runs the overload that takes a
	 * list.
	 */
	public void test_14_GetSubTree() throws Exception {
		CmdbObjectID viewId;
		CmdbObjectID symbolId ;
		int numOfLayers;
		int maxLayerSize;
		int maxTreeSize;
		
		int resultCode;
		
		DataWithResultCode result;
		Collection symbols;
		int numSymbols;
		
		//compute the numSymbols:
		viewId = getTestView().getId();
		// The test view id serves as the root symbol for the baseline and limit cases.
		symbolId = viewId;
		numOfLayers = 10;
		maxLayerSize = 1000;
		maxTreeSize = 1000;
		resultCode = 0;
		
		// The limits of 10 layers, 1000 per layer and 1000 in total are expected to cover the
		// whole view, so result code 0 is required.
		result = getSubTree(viewId, symbolId, numOfLayers, maxLayerSize, maxTreeSize);
		
		// Both the expected and the actual code are turned into text through
		// getResultCodeDescription only to build the failure message.
		if (result.getResultCode() != resultCode) {
			String needResultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(resultCode);
			String resultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(result.getResultCode());
			
			throw new TestFailedException("result code is " + resultCodeDesc +
					". should be: " + needResultCodeDesc);
		}
		
		symbols = (Collection)result.getData();
		numSymbols = symbols.size();
		println("num of symbols: " + numSymbols);
		println("---------------");
		
		//test PARTIAL_RESULT
		viewId = getTestView().getId();
		symbolId = viewId;
		numOfLayers = 10;
		maxLayerSize = 1000;
		
		// Example: a baseline of 40 symbols gives a cap of 39, for which code 1 is expected; an
		// empty baseline gives a cap of -1.
		maxTreeSize = numSymbols - 1; //set treeSize little less then actual size
		resultCode = 1;
		
		print("getSubTree with partial result.");
		result = getSubTree(viewId, symbolId, numOfLayers, maxLayerSize, maxTreeSize);
		
		if (result.getResultCode() != resultCode) {
			String needResultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(resultCode);
			String resultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(result.getResultCode());
			
			throw new TestFailedException("result code is " + resultCodeDesc +
					". should be: " + needResultCodeDesc);
		}
		
		symbols = (Collection)result.getData();
		println("\tOK. resultCode: " + resultCode +
				", num of symbols: " + symbols.size());
		
		//test LAYER_TOO_BIG
		viewId = getTestView().getId();
		symbolId = viewId;
		numOfLayers = 10;
		
		// With a cap of zero per layer, any non-empty layer exceeds it, and code 2 is expected.
		maxLayerSize = 0; //set layerSize to 0
		maxTreeSize = 1000;
		
		resultCode = 2;
		
		print("getSubTree with layer too big.");
		result = getSubTree(viewId, symbolId, numOfLayers, maxLayerSize, maxTreeSize);
		
		if (result.getResultCode() != resultCode) {
			String needResultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(resultCode);
			String resultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(result.getResultCode());
			
			throw new TestFailedException("result code is " + resultCodeDesc +
					". should be: " + needResultCodeDesc);
		}
		
		symbols = (Collection)result.getData();
		println("\tOK. resultCode: " + resultCode +
				", num of symbols: " + symbols.size());
		
		//VIEW ID ISSUES:
		viewId = CmdbObjectID.Factory.createObjectID();
		symbolId = getTestView().getId();
		numOfLayers = 10;
		maxLayerSize = 1000;
		maxTreeSize = 1000;
		resultCode = 10;
		
		print("getSubTree with wrong viewId.");
		result = getSubTree(viewId, symbolId, numOfLayers, maxLayerSize, maxTreeSize);
		
		if (result.getResultCode() != resultCode) {
			String needResultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(resultCode);
			String resultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(result.getResultCode());
			
			throw new TestFailedException("result code is " + resultCodeDesc +
					". should be: " + needResultCodeDesc);
		}
		
		symbols = (Collection)result.getData();
		println("\tOK. resultCode: " + resultCode +
				", num of symbols: " + symbols.size());	
		
		println("---------------");
		
		//SYMBOL ID ISSUES:
		viewId = getTestView().getId();
		// The real view with a freshly generated symbol id is expected to give code 11.
		symbolId = CmdbObjectID.Factory.createObjectID();
		numOfLayers = 10;
		maxLayerSize = 1000;
		maxTreeSize = 1000;
		resultCode = 11;
		
		print("getSubTree with wrong symbolId.");
		result = getSubTree(viewId, symbolId, numOfLayers, maxLayerSize, maxTreeSize);
		
		if (result.getResultCode() != resultCode) {
			String needResultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(resultCode);
			String resultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(result.getResultCode());
			
			throw new TestFailedException("result code is " + resultCodeDesc +
					". should be: " + needResultCodeDesc);
		}
		
		symbols = (Collection)result.getData();
		println("\tOK. resultCode: " + resultCode +
				", num of symbols: " + symbols.size());
		
		println("---------------");
		
		//TEST SUCCESS:
		viewId = getTestView().getId();
		// The final case starts from a random top-level node and uses the constructor that takes
		// an empty list instead of explicit limits; it passes on code 0.
		symbolId = getRandomNodeSymbolIdInView(viewId);
		
		print("getSubTree with wrong symbolId.");
		ViewOperationGetSubTree operation =
				new ViewOperationGetSubTree(viewId, symbolId, new ArrayList());
		executeOperation(operation);
		
		result = operation.getResult();
		
		if (result.getResultCode() != 0) {
			String resultCodeDesc = ViewOperationGetSubTree.
					getResultCodeDescription(result.getResultCode());
			
			throw new TestFailedException("getSubTree failed. resultCodeDesc: " +
					resultCodeDesc);
		}
		
		symbols = (Collection)result.getData();
		println("\tOK. num of symbols: " + symbols.size());	
	}
	
	/**
	 * Runs one bounded subtree request and returns its data together with its result code; callers
	 * compare the code themselves.
	 */
	private DataWithResultCode getSubTree(CmdbObjectID viewId, CmdbObjectID symbolId,
			int numOfLayers, int maxLayerSize, int maxTreeSize) throws Exception {
		ViewOperationGetSubTree operation =
				new ViewOperationGetSubTree(viewId, symbolId,
						numOfLayers,maxLayerSize, maxTreeSize);
		executeOperation(operation);	
		
		return operation.getResult();
	}
	
	/**
	 * The positive check runs only when the view has a node with an object id; the negative check
	 * always runs, and a fresh random id must not be found.
	 */
	public void test_15_IsObjectExist() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		CmdbObjectID objectId = getRandomObjectIdInView(viewId);
		if (objectId != null) {
			ViewOperationIsObjectExist operation1 =
					new ViewOperationIsObjectExist(viewId, objectId);
			executeOperation(operation1);
			if (operation1.getResult() == false) {
				throw new TestFailedException("cannot find existing object in the test view");
			}
			println("the node has been found.");
		} else {
			println("cannot find any node in the view.");
		}
		
		println("---------------");
		
		// A newly generated id is expected to match nothing in the view, so a true result fails
		// the test.
		objectId = CmdbObjectID.Factory.createObjectID();
		ViewOperationIsObjectExist operation2 =
				new ViewOperationIsObjectExist(viewId, objectId);
		executeOperation(operation2);
		
		if (operation2.getResult() == true) {
			throw new TestFailedException("the node has been found in the test view by random id ???");
		}
		println("the node has NOT been found in the test view by random id.");
	}
	
	/**
	 * Same pattern as test_15 for links; getRandomLinkIdInView returns the first link in the
	 * layer, not a random one.
	 */
	public void test_16_IsLinkExist() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		CmdbLinkID linkId = getRandomLinkIdInView(viewId);
		if (linkId != null) {
			ViewOperationIsLinkExist operation1 =
					new ViewOperationIsLinkExist(viewId, linkId);
			executeOperation(operation1);
			if (operation1.getResult() == false) {
				throw new TestFailedException("cannot find existing link in the test view");
			}
			println("the link has been found.");
		} else {
			println("cannot find any link in the view.");
		}
		
		println("---------------");
		
		linkId = CmdbLinkID.Factory.createLinkID();
		ViewOperationIsLinkExist operation2 =
				new ViewOperationIsLinkExist(viewId, linkId);
		executeOperation(operation2);
		
		if (operation2.getResult() == true) {
			throw new TestFailedException("the link has been found in the test view by random id ???");
		}
		println("the link has NOT been found in the test view by random id.");
	}
	
	public void test_17_GetAllUntilRootOfObject() throws Exception {
	}
	
	public void test_18_GetFirstLayerInView() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		ViewOperationGetFirstLayerInView operation =
				new ViewOperationGetFirstLayerInView(viewId);
		executeOperation(operation);
		// The top level can mix nodes and links; they are told apart by instanceof and printed
		// with their own label getters.
		Vector firstLayer = operation.getResult();
		
		println(firstLayer.size() + " nodes in first layer.");
		Iterator iter = firstLayer.iterator();
		while (iter.hasNext()) {
			SymbolBase node = (SymbolBase)iter.next();
			if (node instanceof SymbolNode) {
				SymbolNode sn = (SymbolNode)node;
				println(sn.getClassName() + ": " + sn.getLabel());
			} else if (node instanceof SymbolLink) {
				SymbolLink sl = (SymbolLink)node;
				println(sl.getClassName() + ": " + sl.getLabelCenter());
			} else {
				println("not SymbolNode nor SymbolLink !!!");
			}
		}
	}
	
	public void test_19_GetPathFromRoot() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		// Prints each SymbolNode on the path from the view root to a random top-level node, with
		// separators between them.
		CmdbObjectID symbolId = getRandomNodeSymbolIdInView(viewId);
		ViewOperationGetPathFromRoot operation =
				new ViewOperationGetPathFromRoot(viewId, symbolId);
		executeOperation(operation);
		ArrayList pathFromRoot = operation.getResult();
		
		println(pathFromRoot.size() + " nodes in path from root.");
		Iterator iter = pathFromRoot.iterator();
		while (iter.hasNext()) {
			SymbolNode node = (SymbolNode)iter.next(); 
			println("label: " + node.getLabel());
			if (iter.hasNext()) {
				println("----------------");
			}
		}
	}
	
	public void test_20_GetShortestPath() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		// Runs only when a random top-level node has an object id, then prints the label of the
		// result.
		CmdbObjectID objectId = getRandomObjectIdInView(viewId);
		if (objectId != null) {
			ViewOperationGetShortestPath operation1 =
					new ViewOperationGetShortestPath(viewId, objectId);
			executeOperation(operation1);
			println("\tshortest path is: " +
					operation1.getResult().getLabel());
		} else {
			println("cannot find object of some node in the view.");
		}
	}
	
	public void test_21_GetShortestPaths() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		CmdbObjectID objectId = getRandomObjectIdInView(viewId);
		if (objectId != null) {
			// Sends a one-id list and prints the label of the first returned element only.
			CmdbIdsVector objectsIds = new CmdbIdsVector();
			objectsIds.add(objectId);
			ViewOperationGetShortestPaths operation1 =
					new ViewOperationGetShortestPaths(viewId, objectsIds);
			executeOperation(operation1);
			println("\tshortest path is: " + ((SymbolNode)operation1.getResult().iterator().next()).getLabel());
		} else {
			println("cannot find object of some node in the view.");
		}
	}

	/**
	 * Queries the view's change log three times with windows of 10, 20 and 30 seconds back from
	 * now, triggering a refresh before the last query.
	 */
	public void test_22_GetViewChanges() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		
		double timestamp;
		try {
			// If the time service fails, the fallback divides milliseconds by 1000 with integer
			// division, for example 123456789 ms gives 123456 and then 123446 after subtracting
			// 10.
			timestamp = MTimeFactory.create().getGMTTime() - 10;
		} catch (Exception e) {
			println("FAILED MTimeFactory.create().getGMTTime()");
			timestamp = System.currentTimeMillis()/1000 - 10;
		}
		ViewOperationGetViewChanges operation =
				new ViewOperationGetViewChanges(viewId, timestamp);
		executeOperation(operation);
		ArrayList viewChanges = operation.getResult();
		
		println("Last 10 seconds: "+viewChanges.size()+" changes");
		println("--------------------------");
		for (int i = 0; i < viewChanges.size(); i++) {
			ViewChange viewChange = (ViewChange)viewChanges.get(i);
			print("time: " + viewChange.getChangeTime());
			print("\tisViewRebuilded: " + viewChange.isViewRebuilded());
			println("\tchange: " + viewChange.getChangedData());
		}
		try {
			timestamp = MTimeFactory.create().getGMTTime() - 20;
		} catch (Exception e) {
			println("FAILED MTimeFactory.create().getGMTTime()");
			timestamp = System.currentTimeMillis()/1000 - 20;
		}
		operation = new ViewOperationGetViewChanges(viewId, timestamp );
		executeOperation(operation);
		viewChanges = operation.getResult();
		println("\nLast 20 seconds: "+viewChanges.size()+" changes");
		println("--------------------------");
		for (int i = 0; i < viewChanges.size(); i++) {
			ViewChange viewChange = (ViewChange)viewChanges.get(i);
			print("time: " + viewChange.getChangeTime());
			print("\tisViewRebuilded: " + viewChange.isViewRebuilded());
			println("\tchange: " + viewChange.getChangedData());
		}
		
		// Refreshes the view between the 20- and 30-second queries, so the last window covers that
		// refresh.
		ViewOperationRefreshViewFromUser refreshViewOp =
				new ViewOperationRefreshViewFromUser(viewId);
		executeOperation(refreshViewOp);
		
		try {
			timestamp = MTimeFactory.create().getGMTTime() - 30;
		} catch (Exception e) {
			println("FAILED MTimeFactory.create().getGMTTime()");
			timestamp = System.currentTimeMillis()/1000 - 30;
		}
		operation = new ViewOperationGetViewChanges(viewId, timestamp );
		
		executeOperation(operation);
		viewChanges = operation.getResult();
		
		println("\nLast 30 seconds: "+viewChanges.size()+" changes");
		println("--------------------------");
		for (int i = 0; i < viewChanges.size(); i++) {
			ViewChange viewChange = (ViewChange)viewChanges.get(i);
			print("time: " + viewChange.getChangeTime());
			print("\tisViewRebuilded: " + viewChange.isViewRebuilded());
			println("\tchange: " + viewChange.getChangedData());
		}
	}
	
	public void test_23_GetCategoriesNamesForSymbol() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		CmdbObjectID symbolId = getRandomNodeSymbolIdInView(viewId);
		// Unlike most view operations here, this constructor takes the symbol id first and the
		// view id second.
		ViewOperationGetCategoriesNamesForSymbol operation =
				new ViewOperationGetCategoriesNamesForSymbol(symbolId, viewId);
		executeOperation(operation);	
		
		ObjectStateHolder categoriesNames = operation.getResult();
		println("categoriesNames: " + categoriesNames);
	}
	
	/**
	 * Clones the definition of TEST_VIEW_TO_DELETE under the copy name and copy pattern, creates
	 * the clone, deletes the source, then after a wait checks that only the source is gone.
	 */
	public void test_24_CopyView() throws Exception {
		ViewOperationGetViewDefinitionData operation =
				new ViewOperationGetViewDefinitionData(TEST_VIEW_TO_DELETE);
		executeOperation(operation);	
		
		ViewDefinitionData viewDefinition = operation.getResult();
		
		ViewDefinitionData viewDefinition2 =
				(ViewDefinitionData)viewDefinition.clone();
		// The clone must get both a new name and the copy pattern before creation; the copy
		// pattern is created in beforeTest.
		viewDefinition2.setViewName(TEST_VIEW_COPY);
		viewDefinition2.setTqlName(TEST_TQL_COPY);
		
		println("create copied test view: " + TEST_VIEW_COPY);
		ViewOperationCreateView operation2 = 
				new ViewOperationCreateView(viewDefinition2);
		executeOperation(operation2);
		
		println("delete test view: " + TEST_VIEW_TO_DELETE);
		ViewOperationDeleteViewByName operation3 =
				new ViewOperationDeleteViewByName(TEST_VIEW_TO_DELETE);
		executeOperation(operation3);
		
		println("wait for updatings from cmdb");
		// The existence checks below run only after this ten-second wait, giving the delete time
		// to take effect.
		Thread.sleep(10000);
		
		if (isViewExist(TEST_VIEW_TO_DELETE)) {
			throw new TestFailedException("the view has not be deleted. viewName: " +
					TEST_VIEW_TO_DELETE); 
		}
		println("view '" + TEST_VIEW_TO_DELETE + "' has been deleted");
		
		if (!isViewExist(TEST_VIEW_COPY)) {
			throw new TestFailedException("the view should not be deleted. viewName: " +
					TEST_VIEW_COPY);
		}
		println("view '" + TEST_VIEW_COPY + "' is not deleted");
	}
	
	public void test_25_GetCategoriesNamesForSymbol() throws Exception {
		// Reads the view status, fires a refresh without waiting for it, and reads the status
		// again to print both.
		CmdbObjectID viewId = getTestView().getId();
		ViewOperationGetViewStatus getViewStatusOperation =
				new ViewOperationGetViewStatus(viewId);
		executeOperation(getViewStatusOperation);	
		MapViewStatus viewStatus = getViewStatusOperation.getResult();
		println("viewStatus: " + viewStatus.getStatusName());
		
		// The asynchronous call returns before the refresh finishes, so the second read may happen
		// while it is still running.
		executeOperationAsynchronic(
				new ViewOperationRefreshViewFromUser(viewId));
		
		// Re-executes the same status operation object; the code relies on getResult then
		// returning the answer to this second call.
		executeOperation(getViewStatusOperation);	
		viewStatus = getViewStatusOperation.getResult();
		println("viewStatus: " + viewStatus.getStatusName());
		
	}
	
	/***********   util methods   ************/
	
	
	public void createTestPatterns() throws Exception {
		// Both patterns are created before any view because createTestViews and test_24 build
		// views on them.
		createTestPattern(TEST_TQL);
		createTestPattern(TEST_TQL_COPY);
	}
	
	/**
	 * Leaves an existing pattern alone; if creation fails, System.exit(1) ends the whole run at
	 * once, so afterTest cleanup never runs.
	 */
	public void createTestPattern(String tqlName) throws Exception {
		if (isTqlExist(tqlName)) {
			println("tql is exist:  " + tqlName);
		} else {
			boolean isCreated = PatternCreator.
					createPatternFromXml(tqlName, customerID);
			if (isCreated) {
				println("created tql:   " + tqlName);
			} else {
				println("Failed to create tql: " + tqlName);
				System.exit(1);
			}
		}
	}
	
	/**
	 * Reads the pattern_label attribute of every holder returned for all pattern groups of this
	 * customer; the list is fetched through a new session on each call.
	 */
	public ArrayList getAllTqlNames() throws Exception {
		ObjectStateHolderVector tqlNames = 
				getPqlManager().getPQLNames(
							PatternGroupId.PATTERN_GROUP_ALL, customerID);
		ArrayList allTqlNames = new ArrayList(tqlNames.size());
		int numTqlNames = tqlNames.size();
		for (int i = 0; i < numTqlNames; i++) {
			ObjectStateHolder tql = tqlNames.get(i);
			String tqlName = tql.getAttribute("pattern_label").getStringValue();
			allTqlNames.add(tqlName);
		}
		
		return allTqlNames;
	}
	
	/**
	 * Prints every pattern name between separator lines; called at the start of beforeTest.
	 */
	public void printAllTqlNames() throws Exception {
		println("===================================");
		println("All tqls' names:");
		println("----------------");
		ArrayList allTqlNames = getAllTqlNames();
		int numAllTqlNames = allTqlNames.size();
		for (int i = 0; i < numAllTqlNames; i++) {
			String tqlName = (String)allTqlNames.get(i);
			println(tqlName);
		}
		println("===================================");
	}
	
	/**
	 * Prints every view name between separator lines; called at the start of beforeTest.
	 */
	public void printAllViewNames() throws Exception {
		println("===================================");
		println("All views' names:");
		println("-----------------");
		ViewOperationGetAllViews operation =
				new ViewOperationGetAllViews();
		executeOperation(operation);
		
		Vector views = operation.getResult();
		int viewsSize = views.size();
		
		for (int i = 0; i < viewsSize; i++) {
			ViewDefinitionData view = (ViewDefinitionData)views.get(i);
			println(view.getViewName());
		}
		println("===================================");
	}
	
	/**
	 * Exact, case-sensitive match against a freshly fetched list, so each call is a full round
	 * trip.
	 */
	public boolean isTqlExist(String tqlName) throws Exception {
		ArrayList allTqlNames = getAllTqlNames();
		
		int numAllTqlNames = allTqlNames.size();
		for (int i = 0; i < numAllTqlNames; i++) {
			String curTqlName = (String)allTqlNames.get(i);
			if (curTqlName.equals(tqlName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes both patterns; afterTest calls this after the views that use them are deleted.
	 */
	public void deleteTestPatterns() throws Exception {
		deleteTestPattern(TEST_TQL);
		deleteTestPattern(TEST_TQL_COPY);
	}
	
	/**
	 * A failed remove is only printed; success is decided by checking the pattern list again,
	 * which throws TestFailedException if the pattern is still there.
	 */
	public void deleteTestPattern(String tqlName) throws Exception {
		if (isTqlExist(tqlName)) {
			try {
				getPqlManager().removePQL(tqlName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (isTqlExist(tqlName)) {
				throw new TestFailedException("the tql has not be deleted. tqlName: " +
						tqlName);
			}
			println("tql '" + tqlName + "' has been deleted");
		} else {
			println("canot delete tql:   " + tqlName + " - it doesn't exist.");
		}
	}
	
	/**
	 * Both views are built on TEST_TQL; test_24 later clones the second one onto TEST_TQL_COPY.
	 */
	public void createTestViews() throws Exception {
		createTestView(TEST_VIEW, TEST_TQL);
		createTestView(TEST_VIEW_TO_DELETE, TEST_TQL);
	}
	
	/**
	 * An existing view is reused as is; a new one is marked persistent and owned by USER_NAME.
	 */
	public void createTestView(String viewName, String tqlName) throws Exception {
		if (isViewExist(viewName)) {
			println("view is exist: " + viewName);
		} else {
			ViewDefinitionData viewDefinitionData =
					new ViewDefinitionData(viewName, tqlName, USER_NAME);
			viewDefinitionData.setPersistent(true);
			ViewOperationCreateView operation =
					new ViewOperationCreateView(viewDefinitionData);
			executeOperation(operation);
			println("created view:  " + viewName);
		}
	}
	
	/**
	 * Asks the server by name; test_24 and the cleanup code use this to confirm deletes.
	 */
	public boolean isViewExist(String viewName) throws Exception {
		ViewOperationIsExist operation =
				new ViewOperationIsExist(viewName);
		executeOperation(operation);
		return operation.getResult();
	}
	
	/**
	 * TEST_VIEW_TO_DELETE is not listed; test_24 deletes it, and createTestView reuses it if it is
	 * still present.
	 */
	public void deleteTestViews() {		
		deleteTestView(TEST_VIEW);
		deleteTestView(TEST_VIEW_COPY);
	}
	
	/**
	 * Never throws: lookup and delete errors are printed, and a view that survives deletion is
	 * only reported.
	 */
	public void deleteTestView(String viewName) {		
		try {
			if (isViewExist(viewName)) {
				print("delete view:   " + viewName);
				try {
					executeOperation(new ViewOperationDeleteViewByName(viewName));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (isViewExist(viewName)) {
					println("the view has not be deleted. viewName: " +
							viewName); 
				} else {
					println(" \t\t deleted");
				}
			} else {
				println("canot delete view:   " + viewName + " - it doesn't exist.");
			}
		} catch (Exception e) {
			println("ERROR on delete view " + viewName + ". " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the whole class model to build a data factory, then adds NUM_HOSTS_TO_CREATE hosts,
	 * each waited on in turn, under a model-store context for the converted customer.
	 */
	public void createTestObjects() throws Exception {
		println("\ncreating test objects:");
		CmdbApi api = CmdbFacade.getApi();
		CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(customerID);
		int userId = 911;
		CmdbContext cmdbContext = CmdbContextFactory.createCmdbContext(
				cmdbCustomerId, userId, "ViewOperationTester");
		
		ClassModelQueryGetWholeClassModel getWholeClassModelOp =
				new ClassModelQueryGetWholeClassModel(true);
		api.executeCMDBOperation(getWholeClassModelOp, cmdbContext);
		
		CmdbClassModel classModel = getWholeClassModelOp.getClassModel();
		DataFactory dataFactory = DataFactoryCreator.create(classModel);
		
		for (int i = 0; i < NUM_HOSTS_TO_CREATE; i++) {
			// The current clock value in milliseconds is used as the IP text, for example
			// "123456", so each host gets a key that depends on when it was created.
			String ip = String.valueOf(System.currentTimeMillis());
			print("host "+(i+1)+"\t-");
			createHost(ip, TEST_DOMAIN, dataFactory, cmdbContext);
		}
		
		println("created " + NUM_HOSTS_TO_CREATE + " hosts");
		
	}
	
	/**
	 * Builds a host, an ip and a contained link from host to ip, adds all three in one optimistic
	 * bulk, then polls the test view until the host appears or the wait runs out.
	 */
	public CmdbObjectID createHost(String ipAddress, String ipDomain,
			DataFactory dataFactory, CmdbContext cmdbContext) throws Exception 
	{
		// The host key is the IP joined with the domain by HostKeyUtil.
		String hostKey = HostKeyUtil.concatenate(ipAddress, ipDomain);
		
		CmdbProperties properties;
		properties = CmdbPropertyFactory.createProperties();
        properties.add(CmdbPropertyFactory.createProperty("data_name", "testViewOperationHost"));
        properties.add(CmdbPropertyFactory.createProperty("host_key", hostKey));
        CmdbObject host = dataFactory.createObject("host", properties);
        CmdbObjectID hostId = host.getID();
        print("\t" + hostId);
        
        properties = CmdbPropertyFactory.createProperties();
        properties.add(CmdbPropertyFactory.createProperty("data_name", "testViewOperationIp"));
        properties.add(CmdbPropertyFactory.createProperty("ip_address", ipAddress));
        properties.add(CmdbPropertyFactory.createProperty("ip_domain", ipDomain));
        CmdbObject ip = dataFactory.createObject("ip", properties);
        CmdbObjectID ipId = ip.getID();
        
        properties = CmdbPropertyFactory.createProperties();
        properties.add(CmdbPropertyFactory.createProperty("data_name", "testViewOperationContained"));
        CmdbLink containedLink = dataFactory.createLink("contained", hostId, ipId, properties);
        
        // Both ends are added before the link within the bulk, and the add-or-ignore operations
        // leave any objects that already exist in place.
        ModelUpdateAddOrIgnoreObjects addEnd1Optimistic =
				new ModelUpdateAddOrIgnoreObjects(host);
		ModelUpdateAddOrIgnoreObjects addEnd2Optimistic = 
				new ModelUpdateAddOrIgnoreObjects(ip);
		
		ModelUpdateAddOrIgnoreLinks addLinkOptimistic =
				new ModelUpdateAddOrIgnoreLinks(containedLink);
		
		ModelUpdateBulksOptimistic bulkOptimistic =
				new ModelUpdateBulksOptimistic();
		bulkOptimistic.addOptimisticModelUpdateOperation(addEnd1Optimistic);
		bulkOptimistic.addOptimisticModelUpdateOperation(addEnd2Optimistic);
		bulkOptimistic.addOptimisticModelUpdateOperation(addLinkOptimistic);
		
		long beforeCreate = System.currentTimeMillis();
		// Timing around this call measures only the model-store write; time until the host appears
		// in the view is measured separately.
		CmdbFacade.getApi().executeCMDBOperation(bulkOptimistic, cmdbContext);
		long afterCreate = System.currentTimeMillis();
		print(("\tcreated in " + (afterCreate - beforeCreate) + " msec"));
		
		ViewOperationIsObjectExist operation1 = new ViewOperationIsObjectExist(getTestView().getId(), hostId);
		executeOperation(operation1);
		
		boolean isObjectExist = operation1.getResult();
		
		int counter = 0;
		// counter++ is checked only while the host is missing, so there are at most 10 retries one
		// second apart, giving about ten seconds before the host is reported as not added.
		while(!isObjectExist && counter++ < 10 ) {
			Thread.sleep(1000);
			executeOperation(operation1);
			isObjectExist = operation1.getResult();	
		}
		if(isObjectExist) {						
			long addedToView = System.currentTimeMillis();
			println(",\tadded to view in " + (addedToView - afterCreate) +
					" msec,\ttotal " + (addedToView - beforeCreate) + " msec");
		} else {
			println(",\tcannot add host to view");
		}
        
        return hostId;
	}
	
	/**
	 * Deletes the model object behind every top-level node of the test view that has an object id;
	 * nodes without one are reported as views, and any exception is printed, not thrown.
	 */
	public void deleteTestObjects() throws Exception {
		try {
			CmdbObjectID viewId = getTestView().getId();
			
			ViewOperationGetLayerNodes operation =
					new ViewOperationGetLayerNodes(viewId, viewId, false);
			executeOperation(operation);	
			Vector nodes = operation.getResult();
			int numNodes = nodes.size();
			int numDeletedNodes = 0;
			for (int i = 0; i < numNodes; i++) {
				DefaultMutableTreeNode treeNode =
						(DefaultMutableTreeNode)nodes.get(i);
				SymbolBase node = (SymbolBase)treeNode.getUserObject();
				// A tree node with no user object is reported and skipped.
				if (node == null) {
					println("user object is NULL !!!!!!!!!!!!!!!!!!!!!!!!");
				} else
				if (node instanceof SymbolNode) {
					SymbolNode sn = (SymbolNode)node;				
					CmdbObjectID objectId = sn.getObjectId();
					if (objectId != null) {
						deleteNode(viewId, objectId, sn.getClassName());
						numDeletedNodes++;
					} else {
						println("this is a view.");
					}
				}
			}
			println("deleted "+numDeletedNodes+" nodes");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes one object through an optimistic bulk, then polls the view every 100 ms, up to 100
	 * retries, until the object is gone.
	 */
	public void deleteNode(CmdbObjectID viewId,
			CmdbObjectID objectId, String className) throws Exception {
		ModelUpdateBulksOptimistic cleanupBulk = new ModelUpdateBulksOptimistic();
        cleanupBulk.addOptimisticModelUpdateOperation(new ModelUpdateRemoveObjectsIfExist(objectId));
        
        CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(customerID);
        int userId = 911;
        CmdbContext cmdbContext = CmdbContextFactory.createCmdbContext(
        		cmdbCustomerId, userId, "ViewOperationTester");
        
		long beforeDelete = System.currentTimeMillis();
		CmdbFacade.getApi().executeCMDBOperation(cleanupBulk, cmdbContext);
		long afterDelete = System.currentTimeMillis();
		print((objectId.toString() + " - " + className + " deleted in " +
        		(afterDelete - beforeDelete) + " msec"));
		
		ViewOperationIsObjectExist operation1 = new ViewOperationIsObjectExist(viewId, objectId);
		executeOperation(operation1);
		
		boolean isObjectExist = operation1.getResult();
		
		int counter = 0;
		// Polling ends at the first absent result; at most about ten seconds are spent before the
		// object is reported as not removed.
		while(isObjectExist && counter++ < 100 ) {
			Thread.sleep(100);
			executeOperation(operation1);
			isObjectExist = operation1.getResult();	
		}
		if(isObjectExist) {						
			println("cannot remove " + className + " from view");
		} else {
			long removedFromView = System.currentTimeMillis();
			println(", removed from view in " +
					(removedFromView - afterDelete) +
					" msec, total " + (removedFromView - beforeDelete) + " msec");
		}
	}
	
	/**
	 * Removes a link through the world manager using its holder form, then polls the view for the
	 * link id just as deleteNode polls for objects.
	 */
	public void deleteLink(CmdbObjectID viewId, SymbolLink link) throws Exception {
		ObjectStateHolder toRemove = link.toOSH();
		CmdbLinkID linkId = link.getLinkId();

		long beforeDelete = System.currentTimeMillis();
		getWorldManager().removeObject(toRemove);
		long afterDelete = System.currentTimeMillis();
		print((linkId.toString() + " - " + link.getClassName() +
				" deleted in " + (afterDelete - beforeDelete) + " msec"));
		
		
		ViewOperationIsLinkExist operation1 = 
				new ViewOperationIsLinkExist(viewId, linkId);
		executeOperation(operation1);
		
		boolean isLinkExist = operation1.getResult();
		
		int counter = 0;
		while(isLinkExist && counter++ < 100 ) {
			Thread.sleep(100);
			executeOperation(operation1);
			isLinkExist = operation1.getResult();	
		}
		if(isLinkExist) {						
			println("cannot remove " + link.getClassName() + " from view");
		} else {
			long removedFromView = System.currentTimeMillis();
			println(", removed from view in " +
					(removedFromView - afterDelete) +
					" msec, total " + (removedFromView - beforeDelete) + " msec");
		}
	}
	
	
	/**
	 * Takes the symbol id of a random top-level node.
	 */
	private CmdbObjectID getRandomNodeSymbolIdInView(CmdbObjectID viewId) throws Exception {
		return getRandomNodeInView(viewId).getSymbolId();
	}
	
	/**
	 * Returns null both when the view has no nodes and when the chosen node has no object id.
	 */
	private CmdbObjectID getRandomObjectIdInView(CmdbObjectID viewId) throws Exception {
		SymbolNode node = getRandomNodeInView(viewId);
		return (node == null) ? null : node.getObjectId();
	}
	
	// returns null when the view has no nodes
	private SymbolNode getRandomNodeInView(CmdbObjectID viewId) throws Exception {
		// Keeps only SymbolNode entries from the view's top level and picks one uniformly with a
		// new Random, so repeated calls can choose different nodes.
		ViewOperationGetLayer getLayerOperation =
				new ViewOperationGetLayer(viewId, viewId, null);
		executeOperation(getLayerOperation);	
		
		Vector nodes = getLayerOperation.getResult();
		ArrayList allSymbols = new ArrayList();
		Iterator iter = nodes.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof SymbolNode) {
				allSymbols.add(obj);
			}
		}
		if (allSymbols.isEmpty()) {
			return null;
		}
		
		Random random = new Random();
		int rnd = random.nextInt(allSymbols.size());
		
		return (SymbolNode)allSymbols.get(rnd);
	}
	
	/**
	 * Takes the symbol id of the first top-level link.
	 */
	private CmdbLinkID getRandomLinkSymbolIdInView(CmdbObjectID viewId) throws Exception {
		return getRandomLinkInView(viewId).getSymbolId();
	}
	
	private CmdbLinkID getRandomLinkIdInView(CmdbObjectID viewId) throws Exception {
		SymbolLink link = getRandomLinkInView(viewId);
		return (link == null) ? null : link.getLinkId();
	}
	
	/**
	 * Returns the first SymbolLink in layer order, or null when the top level has no links.
	 */
	private SymbolLink getRandomLinkInView(CmdbObjectID viewId) throws Exception {
		ViewOperationGetLayer getLayerOperation =
				new ViewOperationGetLayer(viewId, viewId, null);
		executeOperation(getLayerOperation);	
		
		Vector nodes = getLayerOperation.getResult();
		
		Iterator iter = nodes.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof SymbolLink) {
				return (SymbolLink)obj;
			}
		}
		return null;
	}
	
	/**
	 * Lazy cache keyed on nothing but null, so TEST_VIEW is looked up once per tester instance.
	 */
	private MapViewLight getTestView() throws Exception {
		if (testView == null) {
			testView = getViewLightByName(TEST_VIEW);
		}
		
		return testView;
	}
	
	/**
	 * Reuses the cached session and logs in only when none exists yet.
	 */
	private UserManagerSession getUserSession(String userName) throws Exception {
		if (userSession == null) {
			userSession = loginUser(userName);
		}
		
		return userSession;
	}
	
	/**
	 * Creates a session when none is cached and prints a login message; a null session from
	 * creation becomes a TestFailedException.
	 */
	private UserManagerSession loginUser(String userName) throws Exception {
		if (userSession == null) {
			userSession = createUserSession(userName);
		}
		
		if (userSession != null) {
			println("user logged in");
			return userSession;
		} else {
			throw new TestFailedException("user cannot logged in");
		}
	}
	
	/**
	 * Removes the remote session and prints any error.
	 */
	private void logoutUser() {
		if (userSession != null) {
			try {
				userSession.remove();
				println("user logged out");
			} catch (Exception ex) {
				ex.printStackTrace();
			}					
		}
	}

	/**
	 * Looks up the user-manager home by JNDI name and creates a session for the given user.
	 */
	private UserManagerSession createUserSession(String userName) throws RemoteException, NamingException, CreateException {
		UserManagerSessionHome userManagerHome =
				(UserManagerSessionHome)lookUpEJB("dortanor/UserManagerSessionHome", 
						((userManagerSessionHomeClass == null)) ?
								(userManagerSessionHomeClass = loadClassByName("dortanor.server.mapserver.beans.usermanager.UserManagerSessionHome")) : userManagerSessionHomeClass);

		return userManagerHome.create(userName);
	}
	
	/**
	 * Looks up the home and creates a new PQL session on every call.
	 */
	private PQLManagerSession getPqlManager()
			throws RemoteException, NamingException, CreateException {
		PQLManagerSessionHome pqlManagerHome =
				(PQLManagerSessionHome)lookUpEJB("dortanor/PQLManagerSessionHome", 
						((pqlManagerSessionHomeClass == null)) ?
								(pqlManagerSessionHomeClass = loadClassByName("dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome")) : pqlManagerSessionHomeClass);

		return pqlManagerHome.create();
	}
	
	/**
	 * Looks up the home and creates a new world-manager session on every call; used only by
	 * deleteLink.
	 */
	private WorldManagerSession getWorldManager()
			throws RemoteException, NamingException, CreateException {
		WorldManagerSessionHome worldManagerHome =
				(WorldManagerSessionHome)lookUpEJB("dortanor/WorldManagerSessionHome", 
						((worldManagerSessionHomeClass == null)) ?
								(worldManagerSessionHomeClass = loadClassByName("dortanor.server.world.manager.beans.manager.WorldManagerSessionHome")) : worldManagerSessionHomeClass);

		return worldManagerHome.create();
	}
	
	/**
	 * PortableRemoteObject.narrow converts the raw JNDI result to the home interface, which a
	 * plain cast of a remote reference may not do.
	 */
	private Object lookUpEJB(String name, Class c) throws NamingException {
		Object objRef = getInitialContext().lookup(name);
		return PortableRemoteObject.narrow(objRef, c);
	}
	
    /**
     * Builds a new naming context for each lookup, pointed at providerUrl with the naming factory
     * class given by name.
     */
    private Context getInitialContext() throws NamingException {
			Properties p = new Properties();
			p.put(
				"java.naming.factory.initial",
				"org.jnp.interfaces.NamingContextFactory");
			p.put("java.naming.provider.url", providerUrl);

			return new InitialContext(p);
    }	
    
    /**
     * Fetches the light data of a view by name; getTestView caches its result.
     */
    private MapViewLight getViewLightByName(String viewName) throws Exception {
    	ViewOperationGetViewLightByName operation =
				new ViewOperationGetViewLightByName(viewName);
		executeOperation(operation);
		
		return operation.getResult();
    }
	
    /**
     * Builds a new RMI API for each call; callers read results from the operation object itself
     * and ignore the returned response.
     */
    private MamResponse executeOperation(MamOperation operation)  {
    	MamApi localApi = MamApiFactory.createAPI(MamApi.RMI_TYPE, new RmiEnvironment(providerUrl));
    	return localApi.executeOperation(operation, getMamContext());
	}
    
    /**
     * Same as executeOperation but passes true for asynchronous execution, so it returns without
     * waiting for the operation.
     */
    private MamResponse executeOperationAsynchronic(MamOperation operation)  {
    	MamApi localApi = MamApiFactory.createAPI(MamApi.RMI_TYPE, new RmiEnvironment(providerUrl));
    	return localApi.executeOperation(operation, getMamContext(), true /* asynchronic */);
	}
    
    /**
     * Every call gets a context with the same customer, user id 911 and client name.
     */
    private MamContext getMamContext() {
		return MamContextFactory.create(customerID, 911, "ViewOperationTester");	  	
    }
    
   /***********   TEST FRAMEWORK methods   ************/
    
    public void beforeTest() {
    	// Order matters: patterns before views because the views are built on them, and views
    	// before objects because createHost polls the test view; any exception is only printed, so
    	// tests still run after a failed setup.
    	try {
			printAllTqlNames();
			printAllViewNames();
			
			deleteTestPatterns();
			createTestPatterns();
			
			deleteTestViews();
			createTestViews();
			
			createTestObjects();
			
    	} catch (Exception e) { 	
    		e.printStackTrace();
    	}
    }

	protected void afterTest(Exception performTestException) throws Exception {
		// Objects are deleted first because deleteTestObjects reads them from the test view, which
		// deleteTestViews then removes, followed by the patterns the views used.
		deleteTestObjects();		
		
		deleteTestViews();
		deleteTestPatterns();
		
		super.afterTest(performTestException);
	}
	
	/**
	 * Reads the provider URL from the arguments, then runs tests 01 to 25 with output on standard
	 * out.
	 */
	public static void main(String[] args)
	{
		try {
			String providerUrl = "localhost:1099";
			for (int i = 0; i < args.length; i++) {
				// Arguments come in name-value pairs, for example "java.naming.provider.url"
				// followed by the URL; i++ skips the value so it is not read as a name.
				if (args[i].equals("java.naming.provider.url")) {
					providerUrl = args[i + 1];
					i++;
				}
			}
			
			ViewOperationTester tester = new ViewOperationTester(providerUrl, new PrintWriter(System.out));
			tester.setMethodForTesting("01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25");
			tester.runTest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Converts a missing class into NoClassDefFoundError so callers need not handle the checked
	 * exception.
	 */
	static Class loadClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
