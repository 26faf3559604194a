/*
 * Runs the topology rules engine on a started test server's CMDB and checks how rules relate to
 * their TQLs, plus two holder types the rules use. start creates two host-contains-ip TQLs, starts
 * the server, keeps the data factory that addHostWithIp and ci need, and adds host h1 so that each
 * TQL has a result. Tests hand rules to EventTopologyRulesManager through the message that
 * ruleCreated builds, then check the manager, a TQL's result, or what the engine logged while the
 * CMDB changed. start and addHostWithIp are public and are reused by the correlation manager bean
 * test.
 */
package dortanor.server.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.ImpactData;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.vectors.ImpactDataVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add.ModelUpdateAddOrIgnoreLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add.ModelUpdateAddOrUpdateObjects;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The topology correlation engine started on the server's CMDB: an inactive rule keeps its
 * TQL unregistered, a rule on a missing TQL is refused, and its TQL listener hands the CMDB's
 * changes of those TQLs to the rules. A rule's whole way (package, message, root cause) is in
 * CorrelationManagerSessionBeanTest.
 */
public class EventTopologyRulesManagerTest {

  private static String resource(String name) {
    InputStream in = EventTopologyRulesManagerTest.class.getResourceAsStream("/correlation/" + name);
    // The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
    // as one token, and an empty resource makes next() throw.
    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
  }

  private static void cmdb(CmdbOperation op) {
    CmdbFacade.getApi().executeCMDBOperation(op, CmdbFacade.CONTEXT);
  }

  /**
   * The condition refers to link number 3, the one link that createHostIpsTql adds, and both of
   * its nodes use it.
   */
  private static ModifiableNodeLinksCondition onLink3() {
    ModifiableNodeLinksCondition linked = PatternConditionFactory.createNodeLinksCondition();
    linked.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, 1, -1));
    return linked;
  }

  /** A TQL of a host (node 1) that contains (link 3) an ip (node 2). */
  private static void createHostIpsTql(String name) {
    // Node 1 is of class host and node 2 of class ip, and hostInResult later reads element 1 from
    // the result.
    ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
    graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
        PatternConditionFactory.createElementCondition("host", true), true, onLink3()));
    graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(2),
        PatternConditionFactory.createElementCondition("ip", true), true, onLink3()));
    // Link 3 runs from node 1 to node 2 with class contained, the same link class that
    // addHostWithIp writes between its host and ip.
    graph.addLink(PatternGraphFactory.createPatternLink(3, 1, 2, "", "contained", true, true, null));
    cmdb(new TqlUpdatePatternCreate(PatternDefinitionFactory.createPattern("", name, PatternGroupId.PATTERN_GROUP_REPORT, graph)));
  }

  /**
   * Set only in start, after the server is up, and addHostWithIp and ci dereference it, so calling
   * them earlier throws NullPointerException.
   */
  private static DataFactory factory;

  /** A host in the given operation state that contains an ip, added to (or updated in) the CMDB; returns their ids. */
  public static CmdbObjectID[] addHostWithIp(String host, String ip, int state) {
    CmdbObject hostCi = ci("host", "host_key", host, state);
    CmdbObject ipCi = ci("ip", "ip_address", ip, 0);
    CmdbObjects objects = CmdbObjectFactory.createObjects();
    objects.add(hostCi);
    objects.add(ipCi);
    cmdb(new ModelUpdateAddOrUpdateObjects(objects));
    // The link is written after both objects, so its two ends already exist in the CMDB.
    cmdb(new ModelUpdateAddOrIgnoreLinks(factory.createLink("contained", hostCi.getID(), ipCi.getID())));
    // Index 0 is the host and index 1 the ip, the order that the bean test's hostAndIp relies on.
    return new CmdbObjectID[] {(CmdbObjectID) hostCi.getID(), (CmdbObjectID) ipCi.getID()};
  }

  private static CmdbObject ci(String className, String key, String value, int state) {
    CmdbProperties properties = CmdbPropertyFactory.createProperties();
    properties.add(CmdbPropertyFactory.createProperty(key, value));
    // The state is stored as an Integer under data_operationstate, the attribute that the
    // inactive-rule test expects to be missing from its TQL's result.
    properties.add(CmdbPropertyFactory.createProperty("data_operationstate", new Integer(state)));
    return factory.createObject(className, properties);
  }

  @BeforeClass
  public static void start() throws Exception {
    // The CMDB holds the TQLs before the customer loads; its start deploys the classes.
    createHostIpsTql("host_ips");
    createHostIpsTql("host_ips_off");
    TestServer.start();
    // This data factory comes from the knowledgebase CmdbFacade and is written out in full because
    // the imported CmdbFacade is the server one.
    factory = dortanor.common.system.knowledgebase.CmdbFacade.getDataFactory();
    // Gives both TQLs a host in their results, which hostInResult needs, since an empty result
    // makes its get(0) throw.
    addHostWithIp("h1", "10.0.0.1", 0);
  }

  @AfterClass
  public static void stop() {
    TestServer.stop();
  }

  /** The rule of host_down-rule.xml under another name, TQL and active flag. */
  private static ObjectStateHolder rule(String name, String tql, boolean active) throws Exception {
    // Each call parses the XML again, so every rule is a separate holder.
    ObjectStateHolder rule = ObjectStateHolder.parseXml(resource("host_down-rule.xml"));
    rule.setAttribute(new AttributeStateHolder("eventtopologyrules_name", name));
    rule.setAttribute(new AttributeStateHolder("eventtopologyrules_pqlname", tql));
    rule.setAttribute(new AttributeStateHolder("eventtopologyrules_isactive", Boolean.valueOf(active)));
    return rule;
  }

  /** The message the rules manager sends when a rule is created (EventRulesManager.sendEvent). */
  private static void ruleCreated(ObjectStateHolder rule) throws Exception {
    // The rule holder travels as the message's payload.
    EventMessage created = new EventMessage(4, "event_manager_update_rules", 0, new Date(), 0, null,
        EventContainerId.OBJET_ID_UKNKOWN, 4, "event topo rules create", rule, -1);
    EventTopologyRulesManager.getInstance().performTopologyRules(created);
  }

  /** The host of the TQL's result as the CMDB now returns it (laid out by the registered layout). */
  private static ObjectStateHolder hostInResult(String tql) throws Exception {
    // The result map is keyed by TQL element number, so Integer 1 is the host node, and the first
    // holder of its vector is returned.
    return ((ObjectStateHolderVector) CmdbConverter.getTqlResultsAsMamHash(tql, CmdbFacade.CONTEXT).get(new Integer(1))).get(0);
  }

  @Test
  public void inactiveRuleIsKeptWithoutItsTqlAndRuleOnMissingTqlIsRefused() throws Exception {
    EventTopologyRulesManager manager = EventTopologyRulesManager.getInstance();
    // The manager keeps the inactive rule, yet host_ips_off's result shows no data_operationstate,
    // so no layout for the rule was registered on that TQL.
    ruleCreated(rule("host_down_off", "host_ips_off", false));
    assertTrue(manager.isExist("host_down_off"));
    assertNull(hostInResult("host_ips_off").getAttribute("data_operationstate"));

    // no_such_tql is never created here, so the rule is dropped and the lookup by that TQL name
    // gives null rather than an empty list.
    ruleCreated(rule("on_nothing", "no_such_tql", true));
    assertFalse(manager.isExist("on_nothing"));
    assertNull(manager.getRulesNamesBasedOnPql("no_such_tql"));
  }

  /** What the engine logs: its statistics (info) and its failures (warn and above). */
  private static class Logged extends AppenderSkeleton {
    final List info = new ArrayList();
    final List failures = new ArrayList();

    /**
     * Events at WARN or above go to failures, and all others go to info.
     */
    protected void append(LoggingEvent event) {
      (event.getLevel().isGreaterOrEqual(Level.WARN) ? failures : info).add(event.getRenderedMessage());
    }

    public void close() {
    }

    public boolean requiresLayout() {
      return false;
    }
  }

  @Test
  public void tqlChangeReachesTheRuleThroughTheListener() throws Exception {
    ruleCreated(rule("host_down_2", "host_ips", true));
    Logger engine = Logger.getLogger(EventTopologyRulesManager.class.getName());
    // Setting INFO lets the statistics messages reach the appender, whatever level the logger had
    // before.
    engine.setLevel(Level.INFO);
    Logged logged = new Logged();
    engine.addAppender(logged);
    // The finally block detaches the appender even if the CMDB update throws, so it does not go on
    // collecting in later tests.
    try {
      // A new host and ip join host_ips's result, and the CMDB's listener is expected to pass that
      // change to the engine.
      addHostWithIp("h2", "10.0.0.2", 0);
    } finally {
      engine.removeAppender(logged);
    }
    assertEquals(new ArrayList(), logged.failures);
    String statistics = logged.info.toString();
    // Both texts are searched in all the info messages joined by toString, and on a miss the
    // assertion prints them all.
    assertTrue(statistics, statistics.contains("eventid=pql_create_object data=[host_ips, host_ips"));
    assertTrue(statistics, statistics.contains("event id: pql_create_object amount of triggers: 1"));
  }

  /** A condition of the rule whose action is gone fails to be written instead of being written without it. */
  @Test
  public void conditionWithoutActionIsNotWrittenAsIfWhole() throws Exception {
    ObjectStateHolder trigger = ((ObjectStateHolderVector) rule("host_down", "host_ips", true)
        .getAttribute("eventtopologyrules_triggernodes").getValue()).get(0);
    ObjectStateHolder conditionSH = ((ObjectStateHolderVector) trigger.getAttribute("triggernodes_condition").getValue()).get(0);
    // The class name is set on the holder before the condition is built from it.
    conditionSH.setAttribute(new AttributeStateHolder("triggernodes_classname", "host"));
    TopologyCondition condition = new TopologyCondition(conditionSH);
    // The cast selects the ActionInvocationData overload of setAction for the null argument.
    condition.setAction((ActionInvocationData) null);
    try {
      // toOSH must throw IllegalStateException, and returning a holder reaches fail.
      condition.toOSH();
      fail("a holder without the action and description was returned");
    } catch (IllegalStateException expected) {
    }
  }

  /** An impact of the vector is found by the object id that it carries. */
  @Test
  public void impactIsFoundByItsObjectId() {
    CmdbObjectID object = CmdbObjectID.Factory.createObjectID();
    ImpactDataVector impacts = new ImpactDataVector();
    impacts.add(new ImpactData(EventContainerId.Factory.restoreFromObjectId(CmdbObjectID.Factory.createObjectID()), null, null, null, "host", true));
    impacts.add(new ImpactData(EventContainerId.Factory.restoreFromObjectId(object), null, null, null, "host", true));
    // The id is rebuilt from its string form, so the match is by id value and not by being the
    // same object; it sits at index 1, behind an impact of another random id.
    assertEquals(1, impacts.getIndexById(CmdbObjectID.Factory.restoreObjectID(object.toString())));
    assertEquals(-1, impacts.getIndexById(CmdbObjectID.Factory.createObjectID()));
  }
}
