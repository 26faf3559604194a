/*
 * Tests view operations against a running TestServer. setUp stores host h1 containing two ips, a
 * view TQL of host -contained-> ip, user joe, and the persistent view "Hosts". It then waits for
 * the view's first layer (host, two ips, two links) and keeps the host symbol and one ip symbol in
 * statics that the tests read. Operations go through run, which executes them on MamServer with
 * the test context and returns the same object, so a test can read getResult from it. Tests share
 * the server state; the test that reloads the customer waits for the layer again, so that later
 * tests still find the view built.
 */
package dortanor.framework.shared.view.operation;

import static org.junit.Assert.*;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.server.utils.CmdbUtils;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateLoadCustomer;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateUnloadCustomer;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.*;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationCreateView;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationSaveLabel;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationSaveLayerProperties;
import dortanor.framework.shared.view.operation.update.impl.*;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.events.activeevent.EventBasicRulesManager;
import dortanor.server.events.utils.CreateRawEvent;
import dortanor.server.mapserver.beans.webmap.WebMapSessionBean;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.security.UserManagerDAO;
import dortanor.server.utils.SessionBeanFactory;
import dortanor.server.world.manager.WorldManagerDAO;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add.ModelUpdateAddOrIgnoreGraph;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import dortanor.server.world.report.util.ViewHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * View operations run through MamServer (and the web map bean) over a persistent view "Hosts"
 * of the TQL host -contained-> ip, on objects and a user made through the program's own CMDB calls.
 */
public class ViewOperationsTest {

  static final String TQL = "hostsWithIps";
  static final String VIEW = "Hosts";
  /**
   * Set by setUp from the create result; tests pass it both as the view id and as the layer id of
   * the view's first layer.
   */
  static CmdbObjectID viewId;
  /**
   * host is the symbol whose object id matches h1; ip is the first other SymbolNode met in layer
   * order.
   */
  static SymbolNode host, ip;

  @BeforeClass
  public static void setUp() throws Exception {
    TestServer.start();
    // Both calls add the same host h1 with add-or-ignore, so h1 ends up containing two ips.
    addIp("10.0.0.1");
    addIp("10.0.0.2");
    ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
    // a host is in the view only with an ip
    ModifiableNodeLinksCondition withIp = PatternConditionFactory.createNodeLinksCondition();
    // The cardinality names link number 3, which is the contained link added below.
    withIp.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, 1, -1));
    graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
        PatternConditionFactory.createElementCondition("host", true), true, withIp));
    graph.addNode(node(2, "ip"));
    // Link 3 runs from node 1 (host) to node 2 (ip) with link class contained.
    graph.addLink(PatternGraphFactory.createPatternLink(3, 1, 2, "", "contained", true, true, null));
    ModifiablePattern pattern = PatternDefinitionFactory.createPattern(TQL, PatternGroupId.PATTERN_GROUP_VIEW, graph);
    // The default layout is derived from the pattern's graph, so the nodes and link must be in
    // place before this call.
    pattern.setDefaultLayout(new ViewCmdbConverter(CmdbFacade.CONTEXT).getDefaultPatternLayout(pattern));
    pattern.setState(PatternDefinitionFactory.createPatternState(true, true, PatternPriorityType.MED_PRIORITY, false));
    // The pattern must be stored before the view is created, since creating a view over a missing
    // TQL fails (see unknownViewAndMissingTqlAreRefused).
    new CmdbUtils(CmdbFacade.CONTEXT).addTQLPattern(pattern);
    // joe owns the view below, and his profile is updated in userProfileThroughWebMapBean.
    ObjectStateHolder user = new ObjectStateHolder("user", 7);
    user.setAttribute(new AttributeStateHolder("user_login", "joe"));
    user.setAttribute(new AttributeStateHolder("user_profile", new ObjectStateHolder("profile", 7)));
    UserManagerDAO.getInstance().createUser(user);

    ViewDefinitionData data = new ViewDefinitionData(VIEW, TQL, "joe");
    data.setPersistent(true);
    data.setShowViewsEvent(true);
    // run returns the executed operation, so the view id is read from its result.
    viewId = run(new ViewOperationCreateView(data)).getResult().getViewId();
    // The persistent view is filled in asynchronously, so the layer is polled before any symbols
    // are picked from it.
    Vector layer = awaitLayer();
    for (Object symbol : layer) {
      // The ids are compared by their string forms; id builds a fresh object id from class and key
      // on each call.
      if (symbol instanceof SymbolNode && ((SymbolNode) symbol).getObjectId().toString().equals(id("host", "host_key", "h1").toString())) {
        host = (SymbolNode) symbol;
      } else if (symbol instanceof SymbolNode && ip == null) {
        ip = (SymbolNode) symbol;
      }
    }
  }

  @AfterClass
  public static void tearDown() {
    TestServer.stop();
  }

  @Test
  public void catalogueAndDefinitions() throws Exception {
    assertTrue(run(new ViewOperationGetAllViewsNames()).getResult().contains(VIEW));
    assertTrue(run(new ViewOperationIsExist(VIEW)).getResult());
    assertFalse(run(new ViewOperationIsExist("NoSuchView")).getResult());
    assertEquals(VIEW, run(new ViewOperationGetViewName(viewId)).getResult());
    ViewDefinitionData definition = run(new ViewOperationGetViewDefinitionData(VIEW)).getResult();
    assertEquals(TQL, definition.getTqlName());
    assertEquals("joe", definition.getOwner());
    assertEquals(viewId, definition.getViewId());
    // Only "Hosts" uses the TQL here; the "Ips" view made in another test is deleted within that
    // test.
    assertEquals(1, run(new ViewOperationGetViewsOfTql(TQL)).getResult().size());
    // Names come back in the form name[tql].
    assertTrue(run(new ViewOperationGetAllViewsNamesWithTqlNames()).getResult().contains(VIEW + "[" + TQL + "]"));
  }

  @Test
  public void layersAndNavigation() throws Exception {
    assertNotNull(host);
    // 5 is the same count as the first layer: the host, two ips and two links.
    assertEquals(5, run(new ViewOperationGetLayerNodes(viewId, viewId, false)).getResult().size());
    java.util.List path = run(new ViewOperationGetPathFromRoot(viewId, ip.getSymbolId())).getResult();
    // The path to an ip in the first layer has two entries, with the ip as the last one.
    assertEquals(2, path.size());
    assertEquals(ip.getSymbolId(), ((SymbolNode) path.get(1)).getSymbolId());
    // the neighbours of the host in the view: the host, its two ips and the two links
    assertEquals(5, run(new ViewOperationGetNeighbors(viewId, host.getObjectId(), 1, 1)).getResult().size());
  }

  @Test
  public void symbolAndObjectLookup() throws Exception {
    java.util.List symbols = run(new ViewOperationGetSymbolsOfObject(viewId, ip.getObjectId())).getResult();
    // The ip occurs once in the view, so it has a single symbol.
    assertEquals(1, symbols.size());
    assertEquals(ip.getSymbolId(), ((SymbolNode) symbols.get(0)).getSymbolId());
    assertEquals(ip.getSymbolId(), ((SymbolNode) run(new ViewOperationGetSymbol(viewId, ip.getSymbolId())).getResult()).getSymbolId());
    assertTrue(run(new ViewOperationIsObjectExist(viewId, ip.getObjectId())).getResult());
    CmdbIdsVector objects = new CmdbIdsVector();
    objects.add(ip.getObjectId());
    // The result is keyed by object id; the string form of the value must name the view.
    Hashtable views = run(new ViewOperationGetViewsOfObjects(objects)).getResult();
    assertTrue(views.get(ip.getObjectId()).toString().contains(VIEW));
  }

  @Test
  public void viewReports() throws Exception {
    StringVector names = new StringVector();
    names.add(VIEW);
    CmdbIdsVector layers = new CmdbIdsVector();
    layers.add(viewId);
    StringVector attributes = new StringVector();
    attributes.add("mapnode_label");
    // The two calls differ only in the last argument: with 1 the report is XML whose titles carry
    // the attribute name, and with 2 it is CSV that starts with that same column name.
    String xml = run(new ViewOperationGetViewReport(names, layers, attributes, 2, 1)).getResult();
    assertTrue(xml, xml.contains("title=\"mapnode_label[1]\""));
    String csv = run(new ViewOperationGetViewReport(names, layers, attributes, 2, 2)).getResult();
    assertTrue(csv, csv.startsWith("mapnode_label[1]"));
    // the report helper runs view operations in a context that names no customer
    assertEquals(1, ViewHelper.getClassVector(VIEW, "host").size());
  }

  @Test
  public void layoutAndLabels() throws Exception {
    // The properties are read and saved back unchanged, so the save only has to find the layer.
    ObjectStateHolder properties = run(new ViewOperationGetLayerProperties(viewId, viewId)).getResult();
    assertEquals("layerproperties", properties.getObjectClass());
    // -1 is what the view update manager returns when the layer was found
    assertEquals(-1, run(new ViewOperationSaveLayerProperties(viewId, viewId, properties)).getResult());
    assertEquals(-1, run(new ViewOperationSaveLabel(new ObjectStateHolder("mapnode", 7), viewId)).getResult());
  }

  @Test
  public void userProfileThroughWebMapBean() throws Exception {
    // The bean is built directly and used as a plain object, without a container.
    WebMapSessionBean bean = new WebMapSessionBean();
    ObjectStateHolder viewProfile = new ObjectStateHolder("viewprofile", 7);
    viewProfile.setAttribute(new AttributeStateHolder("viewprofile_name", VIEW));
    viewProfile.setAttribute(new AttributeStateHolder("viewprofile_getevetns", Boolean.TRUE));
    ObjectStateHolderVector added = new ObjectStateHolderVector();
    added.add(viewProfile);
    ObjectStateHolder profile = new ObjectStateHolder("profile", 7);
    // The user profile lists the view profiles to add for the user.
    profile.setAttribute(new AttributeStateHolder("profile_added_Views", added));
    // -1 is the bean's failure value
    assertNotEquals(-1, bean.updateUserProfile(profile, "joe"));
    ObjectStateHolderVector views = UserManagerDAO.getInstance().getUserViews("joe");
    // After the update, joe's stored views start with the "Hosts" view profile.
    assertEquals(VIEW, views.get(0).getAttribute("viewprofile_name").getValue());
    ObjectStateHolderVector folders = bean.getMyViewFolders("joe");
    // The folder's CMDB object id is the view id itself.
    assertEquals(1, folders.size());
    assertEquals(viewId, folders.get(0).getCmdbObjectId());
  }

  @Test
  public void createUpdateRebuildAndDelete() throws Exception {
    // Passivate and activate are checked through the definition, looked up here by id rather than
    // by name.
    run(new ViewOperationPassivateView(viewId));
    assertFalse(run(new ViewOperationGetViewDefinitionData(viewId)).getResult().isActive());
    run(new ViewOperationActivateView(viewId));
    assertTrue(run(new ViewOperationGetViewDefinitionData(viewId)).getResult().isActive());
    run(new ViewOperationRebuildView(viewId));
    // The rebuild empties the layer, so it is polled until it is full again, and the tests that
    // run later see the view built.
    awaitLayer();

    WebMapSessionBean bean = new WebMapSessionBean();
    // A second view over the same TQL, created, updated and deleted only through the bean.
    ViewDefinitionData other = bean.createView(new ViewDefinitionData("Ips", TQL, "joe"));
    assertEquals("Ips", other.getViewName());
    other.setDescription("changed");
    bean.updateViewDefinition(other);
    assertEquals("changed", bean.getViewDefinitionData("Ips").getDescription());
    bean.deleteViewByName("Ips");
    assertFalse(bean.isExist("Ips"));
    // Deleting "Ips" must leave "Hosts" in place.
    assertTrue(bean.isExist(VIEW));

    // a customer reload builds the cache again from the views stored in the CMDB
    MamServer.getInstance().executeOperation(new MamCustomerUpdateUnloadCustomer(MamConstants.Customer.Default.ID), TestServer.context(), true);
    // The load runs after the unload has finished, so the cache is rebuilt from what is stored in
    // the CMDB.
    MamServer.getInstance().executeOperation(new MamCustomerUpdateLoadCustomer(MamConstants.Customer.Default.ID), TestServer.context(), true);
    // The exact string shows the deleted "Ips" does not come back with the reload and that "Hosts"
    // is the only view.
    assertEquals("[" + VIEW + "]", run(new ViewOperationGetAllViewsNames()).getResult().toString());
    assertEquals(TQL, run(new ViewOperationGetViewDefinitionData(viewId)).getResult().getTqlName());
    // The reloaded persistent view is built again asynchronously, so the test waits for its layer
    // before ending.
    awaitLayer();
  }

  @Test
  public void activeEventsOfTheView() throws Exception {
    // The event rules come from a test resource and are installed before any raw event is made.
    EventBasicRulesManager.getInstance().installResource("Rules.zip", "eventRules", "eventrules", "xml",
        ViewOperationsTest.class.getResourceAsStream("/events/eventrules.xml"));
    // h2 contains no ip, so it is not in the view
    ObjectStateHolder h2 = new ObjectStateHolder("host", 4);
    // With no ip, h2 fails the TQL's link condition and stays out of the view, while its event
    // still counts among the active events.
    h2.setAttribute(new AttributeStateHolder("host_key", "h2"));
    WorldManagerDAO.getInstance().createObject(h2);
    CmdbObjectID h1Id = id("host", "host_key", "h1");
    CmdbIdsVector h1 = new CmdbIdsVector();
    h1.add(h1Id);
    // the server gives a view no categories of its own, so its events are those of category adminstate
    CreateRawEvent.main(new String[] {h1Id.toString(), "false", "host", "node_locked", "probe", "adminstate", "down", "3", "h1 is locked"});
    // The locked event must exist before ackAll, or the ack would not reach it.
    awaitEvents(1);
    // ackAll acknowledges h1's adminstate events that exist now; the "h1 is down" event created
    // afterwards stays unacknowledged.
    SessionBeanFactory.getEventSession().performAllAction(h1, "adminstate", "ackAll");
    CreateRawEvent.main(new String[] {h1Id.toString(), "false", "host", "node_down", "probe", "adminstate", "down", "5", "h1 is down"});
    CreateRawEvent.main(new String[] {id("host", "host_key", "h2").toString(), "false", "host", "node_down", "probe", "adminstate", "down", "5", "h2 is down"});
    // Three active events in all, h2's among them, but only h1's belong to the view.
    awaitEvents(3);

    // messages sorts the texts, so the order in which the tree returns events does not matter.
    assertEquals("[h1 is down, h1 is locked]", messages(run(new ViewOperationGetAllActiveEventTree(viewId, viewId, false, false, null, "joe")).getResult()));
    Hashtable userViews = new Hashtable();
    userViews.put(viewId, Boolean.TRUE);
    ObjectStateHolderVector ofUser = run(new ViewOperationGetActiveEventsOfUserViews(userViews)).getResult();
    assertEquals("[h1 is down, h1 is locked]", messages(ofUser));
    // Both events are on h1, so whichever comes first has h1 as its root container.
    assertEquals(h1Id, ofUser.get(0).getAttribute("root_container").getValue());

    // quick filters: not acked; category adminstate of severity 3
    ObjectStateHolder notAcked = new ObjectStateHolder("activeevent", 4);
    notAcked.setAttribute(new AttributeStateHolder("activeevent_isack", Boolean.FALSE));
    // A quick filter is passed as the XML string of an activeevent holder; "not acked" leaves only
    // the event raised after ackAll.
    assertEquals("[h1 is down]", messages(run(new ViewOperationGetAllActiveEventTree(viewId, viewId, false, false, notAcked.toXmlString(), "joe")).getResult()));
    ObjectStateHolder category = new ObjectStateHolder("category", 4);
    category.setAttribute(new AttributeStateHolder("eventbase_category", "adminstate"));
    // Severity is given as a StringVector; "3" matches only "h1 is locked".
    category.setAttribute(new AttributeStateHolder("eventbase_severity", new StringVector("3")));
    ObjectStateHolderVector categories = new ObjectStateHolderVector();
    categories.add(category);
    ObjectStateHolder ofCategory = new ObjectStateHolder("activeevent", 4);
    ofCategory.setAttribute(new AttributeStateHolder("eventbase_category", categories));
    assertEquals("[h1 is locked]", messages(run(new ViewOperationGetAllActiveEventTree(viewId, viewId, false, false, ofCategory.toXmlString(), "joe")).getResult()));
  }

  /**
   * Polls up to 100 times, 100 ms apart (about 10 s), for the total of active events under no
   * filter; it never fails itself, and a shortfall shows up in the assertions that follow.
   */
  static void awaitEvents(int count) throws Exception {
    for (int i = 0; i < 100 && SessionBeanFactory.getEventSession().getActiveEventVectorByFilter(null).size() < count; i++) {
      Thread.sleep(100);
    }
  }

  /**
   * The TreeSet sorts the messages and merges any duplicates, so the string compares as a set.
   */
  static String messages(ObjectStateHolderVector events) {
    TreeSet messages = new TreeSet();
    for (int i = 0; i < events.size(); i++) {
      messages.add(events.get(i).getAttribute("eventbase_message").getValue());
    }
    return messages.toString();
  }

  @Test
  public void unknownViewAndMissingTqlAreRefused() throws Exception {
    try {
      // An unknown view name fails the operation with a MamResponseException whose message names
      // the view.
      run(new ViewOperationGetFirstLayerInView("NoSuchView"));
      fail();
    } catch (MamResponseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("NoSuchView"));
    }
    try {
      // A missing TQL fails the create, and the check at the end shows no view "Bad" was stored.
      run(new ViewOperationCreateView(new ViewDefinitionData("Bad", "noSuchTql", "joe")));
      fail();
    } catch (MamResponseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("noSuchTql"));
    }
    assertFalse(run(new ViewOperationIsExist("Bad")).getResult());
  }

  /** a persistent view is built by an asynchronous rebuild: its first layer once built */
  static Vector awaitLayer() throws Exception {
    Vector layer = new Vector();
    // The first read happens without a sleep; after that, the layer is read every 100 ms until it
    // holds 5 symbols or 10 s pass.
    for (long end = System.currentTimeMillis() + 10000; layer.size() < 5 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      layer = run(new ViewOperationGetFirstLayerInView(viewId)).getResult();
    }
    assertEquals("host, two ips and two links", 5, layer.size());
    return layer;
  }

  /**
   * The operation is returned with its own type, so callers can call its typed getResult directly.
   */
  static <T extends MamOperation> T run(T op) throws Exception {
    MamServer.getInstance().executeOperation(op, TestServer.context());
    return op;
  }

  /**
   * This runs directly on the CMDB API with the CMDB context, without going through MamServer.
   */
  static void cmdb(CmdbOperation op) {
    CmdbFacade.getApi().executeCMDBOperation(op, CmdbFacade.CONTEXT);
  }

  /**
   * Builds the id from the class and a single key property, which is how setUp and the event test
   * refer to h1 and h2 without looking them up.
   */
  static CmdbObjectID id(String className, String key, String value) {
    return dortanor.common.system.knowledgebase.CmdbFacade.getDataFactory().createObjectID(className, props(key, value));
  }

  /** host h1 and an ip it contains */
  static void addIp(String address) {
    DataFactory factory = dortanor.common.system.knowledgebase.CmdbFacade.getDataFactory();
    ModifiableCMDBGraph graph = CmdbGraphFactory.createModifiableCMDBGraph();
    // Every call builds host h1 with the same key, so the add-or-ignore update leaves a single
    // host.
    CmdbObject host = factory.createObject("host", props("host_key", "h1"));
    CmdbObject ip = factory.createObject("ip", props("ip_address", address));
    graph.addObject(host);
    graph.addObject(ip);
    // The link gives the graph the host -contained-> ip shape that the TQL matches.
    graph.addLink(factory.createLink("contained", host.getID(), ip.getID()));
    cmdb(new ModelUpdateAddOrIgnoreGraph(graph));
  }

  /**
   * Nodes built here have no link condition, unlike the host node in setUp.
   */
  static PatternNode node(int number, String className) {
    return PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(number),
        PatternConditionFactory.createElementCondition(className, true), true, null);
  }

  static CmdbProperties props(String name, String value) {
    CmdbProperties properties = CmdbPropertyFactory.createProperties();
    properties.add(CmdbPropertyFactory.createProperty(name, value));
    return properties;
  }
}
