package dortanor.server.events.activeevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.events.activeevent.storage.impl.local.ActiveEventLocalStorage;
import dortanor.server.knowledgebase.OnlineDBCreator;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the event rules do with a raw event: their conditions (EventRulesUtil) and their
 * actions on the active event (ActiveEventManager). The manager itself starts only with its
 * raw events bean (EJB).
 */
public class EventRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	private static RawEvent raw(int severity) throws Exception {
		EventContainerId host = EventContainerId.Factory.restoreFromObjectId(CmdbObjectID.Factory.createObjectID("host", "h1"));
		return new RawEvent(host, "node_down", "probe", "Network", "down", 1, "host", new Date(), severity, "h1 is down");
	}

	private static Condition condition(String name, int operator, Object value, String logical) throws Exception {
		Condition condition = new Condition(name, operator, "String");
		condition.setValue(value);
		condition.setLogicalOperator(logical);
		return condition;
	}

	private static boolean matches(RawEvent raw, ActiveEvent active, Condition... conditions) throws Exception {
		ConditionVector v = new ConditionVector();
		for (Condition c : conditions)
			v.add(c);
		return EventRulesUtil.isSuitableRule(raw, active, null, v);
	}

	@Test
	public void conditionsSelectTheRawEvents() throws Exception {
		RawEvent raw = raw(5);
		Condition severe = condition("rawevent.eventbase_severity", 4, "4", "and");
		Condition mild = condition("rawevent.eventbase_severity", 5, "3", "and");
		// equality of strings ignores case; the value may name another attribute
		Condition network = condition("rawevent.eventbase_category", 1, "network", "and");
		Condition sameText = condition("rawevent.eventbase_type", 1, "rawevent.eventbase_type", "and");
		Condition downOrUp = condition("rawevent.eventbase_type", 9, "up,down", "and");
		assertTrue(matches(raw, null, severe, network, sameText, downOrUp));
		assertFalse(matches(raw, null, severe, mild));
		// "A and, B or, C": a failing A skips B, and C decides
		assertTrue(matches(raw, null, mild, condition("rawevent.eventbase_category", 1, "disk", "or"), network));
		assertFalse(matches(raw, null, mild, condition("rawevent.eventbase_category", 1, "network", "or"), condition("rawevent.eventbase_type", 1, "up", "and")));
		// a passing "or" decides at once
		assertTrue(matches(raw, null, condition("rawevent.eventbase_category", 1, "network", "or"), mild));
		// no conditions: every event; a null vector: none
		assertTrue(matches(raw, null));
		assertFalse(EventRulesUtil.isSuitableRule(raw, null, null, null));
		// a name that is no attribute of a known class is taken as it is
		assertTrue(matches(raw, null, condition("host.name", 1, "host.name", "and")));

		// the filter on active events demands an active one
		ActiveEvent active = ActiveEventManager.performCreateAction(raw, null);
		assertTrue(EventRulesUtil.isObayFilter(active, null));
		assertTrue(matches(raw, active, condition("activeevent.activeevent_counter", 3, "rawevent.rawevent_subsystem", "or"),
				condition("activeevent.eventbase_severity", 1, "rawevent.eventbase_severity", "and")));
		ActiveEventManager.performClearAction(raw, active);
		assertFalse(EventRulesUtil.isObayFilter(active, null));
	}

	@Test
	public void actionsShapeTheActiveEvent() throws Exception {
		RawEvent raw = raw(5);
		ActiveEvent active = ActiveEventManager.performCreateAction(raw, null);
		assertEquals(5, active.getSeverity());
		assertEquals("h1 is down", active.getMessage());
		assertEquals("Network", active.getCategory());
		assertTrue(active.getIsActive());
		assertEquals(1, active.getCounter());
		// the manager keeps its active events under their id
		assertNotNull(active.getActiveEventId());

		assertSame(active, ActiveEventManager.performCountAction(raw, active));
		ActiveEventManager.performCountAction(raw, active);
		assertEquals(3, active.getCounter());

		ActiveEventManager.performReplaceAction(raw(7), active);
		assertEquals(7, active.getSeverity());
		assertEquals(2, active.getReplaceCounter());

		ActiveEventManager.performAckAction(raw, active, true, null);
		assertTrue(active.getIsAck());
		assertEquals("Event Manager", active.getAckBy());
		ActiveEventManager.performSuppressAction(raw, active, true);
		assertTrue(active.getIsSuppress());

		// escalation raises the severity up to 9
		ActiveEventManager.performEscalateAction(raw, active);
		assertEquals(8, active.getSeverity());
		ActiveEventManager.performEscalateAction(raw, active);
		ActiveEventManager.performEscalateAction(raw, active);
		assertEquals(9, active.getSeverity());

		ActiveEventManager.performClearAction(raw, active);
		assertFalse(active.getIsActive());
		// "last" keeps the event, with the raw event's severity
		ActiveEventManager.performLastAction(raw(3), active);
		assertEquals(3, active.getSeverity());

		// a create on a cleared event revives it as new, counting the creates
		ActiveEventManager.performCreateAction(raw(6), active);
		assertTrue(active.getIsActive());
		assertFalse(active.getIsAck());
		assertFalse(active.getIsSuppress());
		assertEquals(1, active.getCounter());
		assertEquals(2, active.getCreateCounter());
		assertEquals(6, active.getSeverity());
		assertNull(active.getAckBy());
	}

	@Test
	public void updateWithoutAttributeValueAppliesTheRest() throws Exception {
		ActiveEvent active = ActiveEventManager.performCreateAction(raw(5), null);
		ObjectStateHolder update = new ObjectStateHolder("activeevent", 4);
		update.setAttribute(new AttributeStateHolder("eventbase_attributevalue", null, "Double"));
		update.setAttribute(new AttributeStateHolder("eventbase_data1", "checked"));
		active.updateActiveEvent(update, "admin");
		assertEquals("checked", active.getData1());
	}

	/** The database storage keeps a new active event with its container and event id. */
	@Test
	public void localStorageKeepsANewActiveEvent() throws Exception {
		OnlineDBCreator.main(new String[0]);
		ActiveEvent active = ActiveEventManager.performCreateAction(raw(5), null);
		Hashtable changes = new Hashtable();
		changes.put(EventFinals.CREATE, new HashSet());
		changes.put(EventFinals.UPDATE, new HashSet());
		changes.put(EventFinals.REMOVE, new HashSet());
		((HashSet) changes.get(EventFinals.CREATE)).add(active);
		ActiveEventLocalStorage storage = new ActiveEventLocalStorage();
		storage.updateActiveEventToDb(changes);
		Vector stored = storage.retrieveActiveEvent();
		assertEquals(1, stored.size());
		assertEquals(active.getContainerId(), ((ActiveEvent) stored.get(0)).getContainerId());
		assertEquals(active.getInternalId(), ((ActiveEvent) stored.get(0)).getInternalId());
	}
}
