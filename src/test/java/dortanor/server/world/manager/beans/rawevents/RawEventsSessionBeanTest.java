/*
 * Tests the raw events session, taken from SessionBeanFactory, on a test server started once for
 * the class. Three raw events, one per host h1, h2 and h3, are queued in one addRawEvent call.
 * They are flushed before any read. Reading by the containers h1 and h3 must give two, and h2 must
 * be left out. Removing by a message condition then leaves only h3's. The session is removed at
 * the end.
 */
package dortanor.server.world.manager.beans.rawevents;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.utils.SessionBeanFactory;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The raw events bean, reached through its home by the program's session factory, queues
 * raw events, flushes them to storage, reads back those of the given containers and removes them.
 */
public class RawEventsSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/**
	 * The id is built again from class and name wherever it is needed. The ids in the query must
	 * equal those the events' containers were restored from.
	 */
	private static CmdbObjectID host(String name) {
		return CmdbObjectID.Factory.createObjectID("host", name);
	}

	private static ObjectStateHolder raw(String host, String id) throws Exception {
		EventContainerId container = EventContainerId.Factory.restoreFromObjectId(host(host));
		// The message is the host and the id joined by a space, e.g. "h1 node_down". The removal
		// condition and the last assertion match on it.
		return new RawEvent(container, id, "probe", "Network", "t", 1, "host", new Date(), 5, host + " " + id).toOSH();
	}

	@Test
	public void rawEventsOfTheGivenContainers() throws Exception {
		RawEventsSession session = SessionBeanFactory.getRawEventSession();
		List events = new ArrayList();
		events.add(raw("h1", "node_down"));
		events.add(raw("h2", "node_down"));
		events.add(raw("h3", "node_down"));
		session.addRawEvent(events);
		// The events are flushed before the first query, so the read goes against stored events.
		session.flush(true);

		CmdbIdsVector ids = new CmdbIdsVector();
		ids.add(host("h1"));
		ids.add(host("h3"));
		ObjectStateHolderVector found = session.getCompoundRawEvents(ids, Integer.MAX_VALUE);
		// The vector itself is the failure message, so a wrong count shows which events came back.
		assertEquals(String.valueOf(found), 2, found.size());

		// A condition object with only the message set; it matches h1's event and leaves h3's.
		ObjectStateHolder h1 = new ObjectStateHolder("rawevent", 6);
		h1.setAttribute(new AttributeStateHolder("eventbase_message", "h1 node_down"));
		session.removeRawEventsByCondition(h1);
		found = session.getCompoundRawEvents(ids, Integer.MAX_VALUE);
		assertEquals(1, found.size());
		assertEquals("h3 node_down", found.get(0).getAttribute("eventbase_message").getValue());
		// Releases the session once the test is done with it.
		session.remove();
	}
}
