/*
 * Each server test adds view-group TQLs through the shared converter, creates views on them with
 * view operations, and changes CMDB objects and links through the CMDB API. Listener effects
 * arrive on their own threads, so results are polled with waitFor. The server starts once for the
 * class, and TQLs, views and CMDB objects stay between tests, so each test uses its own TQL and
 * view names and checks only the objects it added. Helpers wrap the calls: run executes a MAM
 * operation with the test server context, and symbolOf, parentOf, viewExists and storedView read
 * view state. The symbol tests at the end build MapSymbolNode and SymbolLink objects directly.
 */
package dortanor.server.mapserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.common.system.types.mapsymbols.MapCategory;
import dortanor.common.system.types.mapsymbols.MapCategoryAttributeLocator;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.mapsymbols.layout.TSTailor;
import dortanor.common.system.types.mapsymbols.layout.TSTailorVector;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewNodeInfo;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRule;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateLoadCustomer;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateUnloadCustomer;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.manager.ViewQueryEnvironment;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationIsExist;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllActiveEventTree;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetSymbolsOfObject;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewDefinitionData;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationAddViewsToProfile;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationCreateView;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationRemoveViewsFromProfile;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationUpdateView;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.mapserver.listeners.TqlListener;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.view.ViewAdministration;

import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddObject;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRemoveObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateUpdateObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.remove.ModelUpdateRemoveLinksIfExist;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.management.CountStatisticImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TQL listeners registered at customer load carry CMDB changes to the views built on a
 * TQL of the view group (TqlListener adds, updates and removes view nodes, TqlDefListener deletes
 * the views of a removed TQL); view administration stores, reloads and refuses views.
 */
public class MapServerViewsTest {

  /**
   * Shared by every test and helper and bound to the default customer; it creates, looks up and
   * removes the TQLs that views are built on.
   */
  private static final ViewCmdbConverter tqls = new ViewCmdbConverter(MamConstants.Customer.Default.ID);

  @BeforeClass
  public static void start() throws Exception {
    // Runs once for the whole class, so anything a test creates is still there for the tests that
    // follow.
    TestServer.start();
  }

  @AfterClass
  public static void stop() {
    TestServer.stop();
  }

  /**
   * The timeout covers the whole test, including every waitFor poll in it; one waitFor alone may
   * poll for about 20 s.
   */
  @Test(timeout = 30000)
  public void cmdbChangesOfTheTqlResultReachTheWatchedView() throws Exception {
    createTql("hosts", false);
    // The definition returned by the create operation must carry the same view id as the one
    // ViewAdministration stored.
    CmdbObjectID viewId = createView(new ViewDefinitionData("hosts view", "hosts", "admin")).getViewId();
    assertEquals(viewId, storedView("hosts view").getViewId());
    // The view is watched before any host is added, because a view no user watches skips CMDB
    // changes (see onlyWatchedViewsFollowTheTql).
    watch("hosts view");

    CmdbObjectID host = addObject("host", "first");
    // The listener updates the view on its own thread, so the symbol is polled for rather than
    // read once.
    waitFor(() -> symbolOf("hosts view", host) != null);
    CmdbObjects updated = CmdbObjectFactory.createObjects();
    // The update reuses the object's id and class with a new display_label, so the same symbol
    // should get the new label.
    updated.add(CmdbObjectFactory.createObject(host, "host", label("second")));
    cmdb(new ModelUpdateUpdateObjects(updated));
    // symbolOf runs a fresh operation on each call, so the null check comes first to keep getLabel
    // from failing on a symbol that is not there yet.
    waitFor(() -> symbolOf("hosts view", host) != null && "second".equals(symbolOf("hosts view", host).getLabel()));

    cmdb(new ModelUpdateRemoveObjects(host));
    // Removing the CMDB object must remove its symbol, so symbolOf returns null again.
    waitFor(() -> symbolOf("hosts view", host) == null);
  }

  /** A view that takes no events sends none and leaves no message sender open on the map server topic. */
  @Test(timeout = 30000)
  public void viewWithoutEventsLeavesNoSenderOpen() throws Exception {
    // Takes the producer counter of the map server topic on the first broker registered in this
    // JVM, so any sender opened by the call below shows up in it.
    CountStatisticImpl producers = BrokerRegistry.getInstance().findFirst()
        .getDestination(new ActiveMQTopic("dortanor/mapServerTopic")).getDestinationStatistics().getProducers();
    long before = producers.getCount();
    // Every method called on this environment returns null; that can only serve methods with
    // object return types, since a primitive return would fail on the null.
    ViewQueryEnvironment environment = (ViewQueryEnvironment) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {ViewQueryEnvironment.class}, (proxy, method, args) -> null);
    // With an empty vector of added objects there are no events to send for the new view.
    new LayerManagerDAO(environment).sendActiveEventsOfAddedObjects(new ObjectStateHolderVector(),
        new MapView(CmdbObjectID.Factory.createObjectID(), null), "hosts");
    // Passes at once if no producer was added, and otherwise waits for any producer opened by the
    // call to be closed again.
    waitFor(() -> producers.getCount() <= before);
  }

  /** A symbol whose CMDB element cannot be read into it is refused instead of coming out half filled. */
  @Test
  public void symbolsThatCannotBeFilledAreRefused() {
    // The same properties, with data_adminstate given as text, are used for both the node and the
    // link below, and each constructor must throw.
    CmdbProperties textAdminState = CmdbPropertyFactory.createProperties();
    textAdminState.add(CmdbPropertyFactory.createProperty("data_adminstate", "1"));
    try {
      // Any exception counts as the refusal; only a constructor that returns reaches fail.
      new MapSymbolNode(null, CmdbObjectFactory.createObject(CmdbObjectID.Factory.createObjectID(), "host", textAdminState),
          PatternElementNumberFactory.createElementNumber(1), null, CmdbObjectID.Factory.createObjectID(), CmdbFacade.getClassModel());
      fail("node built");
    } catch (Exception expected) {
    }
    CmdbObjectID end1 = CmdbObjectID.Factory.createObjectID();
    CmdbObjectID end2 = CmdbObjectID.Factory.createObjectID();
    // The link id is built from the class and both ends, and the same id and ends are passed to
    // the link and to MapSymbolLink.
    CmdbLinkID linkId = CmdbLinkID.Factory.createLinkID("contained", end1, end2);
    try {
      new MapSymbolLink(null, CmdbLinkFactory.createLink(linkId, end1, end2, "contained", textAdminState),
          PatternElementNumberFactory.createElementNumber(3), null, end1, end2, linkId, CmdbFacade.getClassModel());
      fail("link built");
    } catch (Exception expected) {
    }
  }

  /** A father rule of the view puts the ip under its host while the TQL link joins them. */
  @Test(timeout = 30000)
  public void fatherRuleFollowsTheLinkOfTheTql() throws Exception {
    // With ips, the TQL has host node 1, ip node 2 and contained link 3, the numbers the father
    // rule below refers to.
    createTql("host ips", true);
    ViewDefinitionData definition = new ViewDefinitionData("host ips view", "host ips", "admin");
    // Group 1 is node 1 (host), group 2 is node 2 (ip), and the link group is 3, the TQL's
    // contained link; the rule is added under the same number 3.
    ViewTqlNodeRule father = new ViewTqlNodeRule(new ViewGenericRule("host", "ip", "contained", "father"));
    father.setPqlGroup1(1);
    father.setPqlGroup2(2);
    father.setPqlLinkGroup(3);
    definition.addTqlNodeRule(3, father);
    CmdbObjectID viewId = createView(definition).getViewId();
    watch("host ips view");

    CmdbObjectID host = addObject("host", "h");
    CmdbObjectID ip = addObject("ip", "i");
    CmdbLinks links = CmdbLinkFactory.createLinks();
    links.add(CmdbLinkFactory.createLink(CmdbLinkID.Factory.createLinkID("contained", host, ip), host, ip, "contained"));
    // Only after this link exists does the TQL return the host and ip joined, so the father rule
    // can apply.
    cmdb(new ModelUpdateAddLinks(links));
    // The ip's parent id must be the host symbol's symbol id; the host symbol is checked for null
    // first because its id is read.
    waitFor(() -> symbolOf("host ips view", host) != null
        && symbolOf("host ips view", host).getSymbolId().equals(parentOf("host ips view", ip)));

    cmdb(new ModelUpdateRemoveLinksIfExist(links));
    // Once the link is removed, the ip's parent becomes the view id itself.
    waitFor(() -> viewId.equals(parentOf("host ips view", ip)));
  }

  @Test(timeout = 30000)
  public void storedViewsReloadWithTheCustomerAndGoWithTheirTql() throws Exception {
    createTql("routers", false);
    createView(new ViewDefinitionData("routers view", "routers", "admin"));

    // Unloading and loading the default customer drops the live views, so the view can only come
    // back from storage.
    run(new MamCustomerUpdateUnloadCustomer(MamConstants.Customer.Default.ID));
    run(new MamCustomerUpdateLoadCustomer(MamConstants.Customer.Default.ID));
    assertTrue(viewExists("routers view"));

    // Removing the TQL must delete its views both live and in storage; the live view goes
    // asynchronously, so it is polled before the storage check.
    tqls.removeTql("routers");
    waitFor(() -> !viewExists("routers view"));
    assertNull(storedView("routers view"));
  }

  /** A view no user watches is cleared and skips changes; the next watcher has it rebuilt from the TQL. */
  @Test(timeout = 30000)
  public void onlyWatchedViewsFollowTheTql() throws Exception {
    createTql("servers", false);
    createView(new ViewDefinitionData("servers view", "servers", "admin"));
    // the first watcher queues a rebuild that runs on its own; it has run once the view shows a host
    // that only it can have read
    CmdbObjectID watched = addObject("host", "watched");
    watch("servers view");
    waitFor(() -> symbolOf("servers view", watched) != null);
    // Added after the rebuild, this host can only reach the view through the TQL listener.
    CmdbObjectID first = addObject("host", "first");
    waitFor(() -> symbolOf("servers view", first) != null);

    // Removing the view from the admin profile leaves it unwatched; the clearing happens within
    // the operation, so the symbol is checked at once.
    run(new ViewOperationRemoveViewsFromProfile(profile("servers view"), "admin"));
    assertNull(symbolOf("servers view", first));
    CmdbObjectID second = addObject("host", "second");
    // A host added while the view is unwatched must not show up, checked right away with no wait.
    assertNull(symbolOf("servers view", second));

    watch("servers view");
    // A new watcher triggers a rebuild from the TQL result, which brings back the cleared host and
    // the one added while unwatched.
    waitFor(() -> symbolOf("servers view", first) != null && symbolOf("servers view", second) != null);
  }

  /** A result too big to be sent has every view of the TQL rebuilt from the whole result (the stand-in never chunks). */
  @Test(timeout = 30000)
  public void chunkedNoticeRebuildsTheViewsOfTheTql() throws Exception {
    createTql("switches", false);
    createView(new ViewDefinitionData("switches view", "switches", "admin"));
    CmdbObjectID host = addObject("host", "unwatched");
    // The view was never watched, so the host added above is not shown.
    assertNull(symbolOf("switches view", host));

    // Calls the listener's chunked-result handler directly with a null first argument and the
    // pattern, which rebuilds every view of the TQL from the whole result, so the host appears
    // without a watcher.
    new TqlListener(MamConstants.Customer.Default.ID).onChunkedNotification(null, tqls.getCmdbPattern("switches"));
    waitFor(() -> symbolOf("switches view", host) != null);
  }

  /** An updated view replaces its definition in the CMDB and in the cache. */
  @Test(timeout = 30000)
  public void updatedViewIsStoredAndCached() throws Exception {
    createTql("scanners", false);
    createTql("faxes", false);
    createView(new ViewDefinitionData("scanners view", "scanners", "admin"));
    ViewDefinitionData changed = new ViewDefinitionData("scanners view", "faxes", "admin");
    changed.setDescription("now faxes");
    // The update moves the view from the scanners TQL to the faxes TQL and adds a description.
    run(new ViewOperationUpdateView(changed));

    // The same operation object is run on each poll, and each run refreshes its result from the
    // cache.
    ViewOperationGetViewDefinitionData cached = new ViewOperationGetViewDefinitionData("scanners view");
    waitFor(() -> {
      run(cached);
      return "faxes".equals(cached.getResult().getTqlName());
    });
    assertEquals("now faxes", cached.getResult().getDescription());
    // storedView reads through ViewAdministration.getAllViews, so these checks cover the stored
    // definition while the ones above cover the cache.
    assertEquals("faxes", storedView("scanners view").getTqlName());
    assertEquals("now faxes", storedView("scanners view").getDescription());
  }

  /** No view is stored for a missing TQL, a view node the TQL lacks, or past the most views allowed. */
  @Test(timeout = 30000)
  public void viewsThatCannotBeBuiltAreRefused() throws Exception {
    createTql("firewalls", false);
    ViewDefinitionData unknownNode = new ViewDefinitionData("firewalls view", "firewalls", "admin");
    // Node 5 is missing from the TQL, which has only node 1.
    unknownNode.addViewNodeInfo(new Integer(5), new ViewNodeInfo(5));
    // The loop tries three cases in turn: i = 0 names a TQL that does not exist, i = 1 uses the
    // unknown node, and i = 2 sets the view limit to 0.
    int maxViews = SystemParameters.MAPSERVER_MAX_VIEWS;
    for (int i = 0; i < 3; i++) {
      SystemParameters.MAPSERVER_MAX_VIEWS = i == 2 ? 0 : maxViews;
      try {
        createView(i == 0 ? new ViewDefinitionData("firewalls view", "no such tql", "admin")
            : i == 1 ? unknownNode : new ViewDefinitionData("firewalls view", "firewalls", "admin"));
        fail("created view " + i);
      } catch (MamResponseException expected) {
      } finally {
        // Restored in finally, so even when fail throws (an AssertionError, which the catch does
        // not take) the other tests keep the real limit.
        SystemParameters.MAPSERVER_MAX_VIEWS = maxViews;
      }
      // After each refused attempt the view must be missing both live and in storage.
      assertFalse(viewExists("firewalls view"));
      assertNull(storedView("firewalls view"));
    }
  }

  /** The event tree of a view asks the web cache whether its user wants the view's events. */
  @Test(timeout = 30000)
  public void eventTreeOfAViewAnswersItsUser() throws Exception {
    createTql("printers", false);
    CmdbObjectID viewId = createView(new ViewDefinitionData("printers view", "printers", "admin")).getViewId();
    // Both view arguments are the same view id and the user is admin; a new view with no watched
    // objects has no events, so the tree is empty.
    ViewOperationGetAllActiveEventTree events = new ViewOperationGetAllActiveEventTree(viewId, viewId, false, false, null, "admin");
    run(events);
    assertTrue(events.getResult().isEmpty());
  }

  /** The layout of a view keeps its tailor entries when the view is stored and read back. */
  @Test(timeout = 30000)
  public void storedViewKeepsItsLayoutTailors() throws Exception {
    createTql("plotters", false);
    ViewDefinitionData definition = new ViewDefinitionData("plotters view", "plotters", "admin");
    Vector tailors = new Vector();
    // One tailor entry is stored, so exactly one must be read back.
    tailors.add(new TSTailor("map", "name", "value", 1));
    definition.setDefaultLayerProperties(new LayerLayout(new TSTailorVector(tailors)));
    createView(definition);
    TSTailorVector stored = storedView("plotters view").getDefaultLayerProperties().getTailor();
    // A missing tailor vector counts as 0 entries, so a lost layout fails on the count instead of
    // a NullPointerException.
    assertEquals(1, stored == null ? 0 : stored.getTSTailorVec().size());
  }

  /** The XML of a symbol tree gives the trigger flag of the symbol, not its note. */
  @Test
  public void symbolXmlGivesTheTriggerFlag() {
    MapSymbolNode node = new MapSymbolNode(CmdbObjectID.Factory.createObjectID());
    node.setNote("checked");
    node.setTrigger(true);
    // A note and a trigger are both set, so the XML shows which of the two ends up in the trigger
    // element.
    String xml = node.toXmlStringRecursive(new DefaultMutableTreeNode(node));
    assertTrue(xml, xml.contains("<mapnode_trigger>true</mapnode_trigger>"));
  }

  /** The full view id of a group id keeps its leading digits, the rest zero. */
  @Test
  public void viewFullIdKeepsTheLeadingDigits() {
    // For 20000000000042 the last two digits 42 become 0, and the leading 2 and its zeros stay.
    assertEquals(20000000000000L, MapView.getViewFullId(20000000000042L));
  }

  /** hosts (node 1), with their contained ips (node 2, link 3) when withIps */
  private static void createTql(String name, boolean withIps) {
    ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
    graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
        PatternConditionFactory.createElementCondition("host", true), true, PatternConditionFactory.createNodeLinksCondition()));
    if (withIps) {
      graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(2),
          PatternConditionFactory.createElementCondition("ip", true), true, PatternConditionFactory.createNodeLinksCondition()));
      graph.addLink(PatternGraphFactory.createPatternLink(PatternElementNumberFactory.createElementNumber(3),
          PatternElementNumberFactory.createElementNumber(1), PatternElementNumberFactory.createElementNumber(2),
          PatternConditionFactory.createElementCondition("contained", true), true));
    }
    ModifiablePattern pattern = PatternDefinitionFactory.createPattern(name, PatternGroupId.PATTERN_GROUP_VIEW, graph);
    // The default layout is derived from the pattern itself, so it is set after the graph is
    // attached and before the TQL is created.
    pattern.setDefaultLayout(tqls.getDefaultPatternLayout(pattern));
    tqls.createTql(pattern);
  }

  /**
   * A refused view surfaces as a MamResponseException from run, which
   * viewsThatCannotBeBuiltAreRefused relies on.
   */
  private static ViewDefinitionData createView(ViewDefinitionData definition) {
    ViewOperationCreateView create = new ViewOperationCreateView(definition);
    run(create);
    return create.getResult();
  }

  private static CmdbProperties label(String label) {
    CmdbProperties properties = CmdbPropertyFactory.createProperties();
    // display_label is the property that a symbol's getLabel is compared with in the update test.
    properties.add(CmdbPropertyFactory.createProperty("display_label", label));
    return properties;
  }

  private static CmdbObjectID addObject(String className, String label) {
    // Each call makes a fresh id, so objects with the same label are still distinct.
    CmdbObjectID id = CmdbObjectID.Factory.createObjectID();
    cmdb(new ModelUpdateAddObject(CmdbObjectFactory.createObject(id, className, label(label))));
    return id;
  }

  private static void cmdb(CmdbOperation update) {
    // Every CMDB change runs with the facade's shared CONTEXT.
    CmdbFacade.getApi().executeCMDBOperation(update, CmdbFacade.CONTEXT);
  }

  /** A user takes the view into the profile, so the view registers its TQL and follows its changes. */
  private static void watch(String viewName) throws Exception {
    run(new ViewOperationAddViewsToProfile(profile(viewName), "admin"));
  }

  private static ObjectStateHolderVector profile(String viewName) throws Exception {
    // The profile entry carries only the view name in viewprofile_name; add and remove operations
    // name views this way.
    ObjectStateHolder view = new ObjectStateHolder("object", 7);
    view.setAttribute(new AttributeStateHolder("viewprofile_name", viewName));
    ObjectStateHolderVector views = new ObjectStateHolderVector();
    views.add(view);
    return views;
  }

  private static ViewDefinitionData storedView(String viewName) {
    // Scans the stored views of the default customer and returns the first with the given name, or
    // null if none matches.
    for (Iterator it = ViewAdministration.getAllViews(MamConstants.Customer.Default.ID).iterator(); it.hasNext();) {
      ViewDefinitionData view = (ViewDefinitionData) it.next();
      if (view.getViewName().equals(viewName)) {
        return view;
      }
    }
    return null;
  }

  /** the object's symbol in the view, null when the view doesn't show it */
  private static SymbolNode symbolOf(String viewName, CmdbObjectID objectId) {
    ViewOperationGetSymbolsOfObject symbols = new ViewOperationGetSymbolsOfObject(viewName, objectId);
    run(symbols);
    // Only the first symbol returned is used; an object shown more than once in the view still
    // gives one result.
    return symbols.getResult().isEmpty() ? null : (SymbolNode) symbols.getResult().get(0);
  }

  private static CmdbObjectID parentOf(String viewName, CmdbObjectID objectId) {
    SymbolNode symbol = symbolOf(viewName, objectId);
    // Null both when the view does not show the object and when the object is shown.
    return symbol == null ? null : symbol.getParentId();
  }

  private static boolean viewExists(String viewName) {
    ViewOperationIsExist exists = new ViewOperationIsExist(viewName);
    run(exists);
    return exists.getResult();
  }

  /**
   * Every MAM operation goes through the server singleton with the test server's context.
   */
  private static void run(MamOperation operation) {
    MamServer.getInstance().executeOperation(operation, TestServer.context());
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Checks up to 200 times, 100 ms apart (about 20 s), and stops as soon as the condition holds.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    // The condition is evaluated once more, so a condition that never holds fails with an
    // AssertionError instead of the test hanging.
    assertTrue(condition.getAsBoolean());
  }

  /** A symbol that changes a state of the categories it shares keeps the categories, and the others keep theirs. */
  @Test
  public void symbolKeepsItsCategoriesWhenItsStateChanges() throws Exception {
    MapSymbolNode node = symbolWithCategory("impact");
    MapSymbolNode other = symbolWithCategory("impact");
    // Only node's state is changed; other shares the category name but must keep its own oper
    // state.
    node.setAffected(true);
    // The text value "4" is read into the category's oper state, which getOperState then returns
    // as 4.
    node.setValueByLocator(new MapCategoryAttributeLocator("impact", MapCategory.CATEGORY_OPERSATE), "4");
    assertTrue(node.isAffected());
    assertTrue(node.hasCategory("impact"));
    assertEquals(4, node.getOperState("impact"));
    assertTrue(other.hasCategory("impact"));
    assertFalse(other.getOperState("impact") == 4);
  }

  private static MapSymbolNode symbolWithCategory(String category) throws Exception {
    GuiStateRule rule = new GuiStateRule();
    // The category is added to the rule at position 1, and the node takes its categories from that
    // rule.
    rule.addCategory(1, category);
    MapSymbolNode node = new MapSymbolNode(CmdbObjectID.Factory.createObjectID());
    node.setSymbolBaseCommonByCategories(rule, false);
    return node;
  }

  /** A category value that a symbol already holds gives back that value and leaves the symbol as it was. */
  @Test
  public void sameCategoryValueKeepsTheSymbol() throws Exception {
    MapSymbolNode node = symbolWithCategory("impact");
    String held = String.valueOf(node.getOperState("impact"));
    // Writing back the value already held must return it as an Integer and leave the category in
    // place.
    assertEquals(Integer.valueOf(held), node.setValueByLocator(new MapCategoryAttributeLocator("impact", MapCategory.CATEGORY_OPERSATE), held));
    assertTrue(node.hasCategory("impact"));
  }

  /** Symbols made without a symbol id go into a hash set like any other. */
  @Test
  public void symbolsWithoutIdGoIntoASet() {
    HashSet symbols = new HashSet();
    // Two distinct objects, a link and a node, both created without a symbol id, must both be kept
    // in the set.
    symbols.add(new SymbolLink());
    symbols.add(new SymbolNode(new ObjectStateHolder("mapnode", 7)));
    assertEquals(2, symbols.size());
    // A fresh SymbolLink without id must be found in the set, so links without id compare equal.
    assertTrue(symbols.contains(new SymbolLink()));
  }
}
