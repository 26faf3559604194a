/*
 * Runs the raw-event path end to end on a test server. Events go into the EventAdapter queue and
 * are flushed to storage. They are then read, filtered, fetched by id and removed through
 * EventViewer and EventAdapter. Everything happens in one test method, so the counts it asserts
 * (2, then 1, then 2) depend on the order of its steps. The last step puts a proxy that always
 * throws into EventStorageFactory's static controller field, then restores the original in a
 * finally block even if the flush throws.
 */
package dortanor.server.world.manager.events;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.world.manager.events.storage.Controller;
import dortanor.server.world.manager.events.storage.EventStorageFactory;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Raw events are queued, written to the CMDB in batches and read back by the event viewer.
 */
public class EventViewerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/**
	 * Builds a raw event on container h1 and returns its holder form; only id, category, severity
	 * and message change between calls.
	 */
	private static ObjectStateHolder raw(String id, String category, int severity, String message) throws Exception {
		EventContainerId host = EventContainerId.Factory.restoreFromObjectId(CmdbObjectID.Factory.createObjectID("host", "h1"));
		return new RawEvent(host, id, "probe", category, "t", 1, "host", new Date(), severity, message).toOSH();
	}

	@Test
	public void rawEventsAreStoredAndViewed() throws Exception {
		List events = new ArrayList();
		events.add(raw("node_down", "Network", 5, "h1 is down"));
		events.add(raw("disk_full", "Disk", 3, "disk full"));
		EventAdapter.getInstance().addRawEvent(events);
		// a few fresh events wait in the queue
		EventAdapter.getInstance().flush();
		// The no-argument flush leaves these two events unwritten, so the storage viewer reads
		// none yet.
		assertEquals(0, EventStorageFactory.createViewer().getRawEvents4Recovery().size());

		// the viewer flushes the queue first; the latest event comes first
		ObjectStateHolderVector all = EventViewer.getRawEvents4Recovery();
		assertEquals(2, all.size());
		// Index 0 is disk_full, the event added second, which matches newest-first order.
		RawEvent latest = new RawEvent(all.get(0));
		assertEquals("disk_full", latest.getInternalId());
		assertEquals(3, latest.getSeverity());
		assertEquals("disk full", latest.getMessage());
		assertEquals(EventContainerId.Factory.restoreFromObjectId(CmdbObjectID.Factory.createObjectID("host", "h1")), latest.getContainerId());

		// The filter holder's only attribute is the category, so "Network" matches node_down
		// alone, which gives the size of 1.
		ObjectStateHolder network = new ObjectStateHolder("rawevent", 6);
		network.setAttribute(new AttributeStateHolder("eventbase_category", "Network"));
		ObjectLayout layout = new ObjectLayout();
		layout.add("ALL_LAYERS");
		ObjectStateHolderVector found = EventViewer.getRawEventsByCondition(network, layout);
		assertEquals(1, found.size());
		ObjectStateHolder one = EventViewer.getRawEventLayout(found.get(0).getCmdbObjectId(), layout);
		assertEquals("h1 is down", one.getAttribute("eventbase_message").getValue());

		// Removing by the same filter drops node_down and leaves only the Disk event.
		EventAdapter.removeRawEventsByCondition(network);
		all = EventViewer.getRawEvents4Recovery();
		assertEquals(1, all.size());
		assertEquals("Disk", all.get(0).getAttribute("eventbase_category").getValue());

		// a batch that the storage fails to save stays queued for the next flush
		Field controller = EventStorageFactory.class.getDeclaredField("controller");
		controller.setAccessible(true);
		Object storage = controller.get(null);
		controller.set(null, Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class[] {Controller.class},
				(proxy, method, args) -> { throw new IllegalStateException("storage down"); }));
		try {
			EventAdapter.getInstance().addRawEvent(Collections.singletonList(raw("link_down", "Network", 4, "l1 is down")));
			// Every Controller call now throws, and the test only reaches the assertions below if
			// flush(true) does not pass that failure on.
			EventAdapter.getInstance().flush(true);
		} finally {
			controller.set(null, storage);
		}
		// With storage restored, the viewer's own flush writes the kept link_down event, giving 2
		// events with link_down newest.
		all = EventViewer.getRawEvents4Recovery();
		assertEquals(2, all.size());
		assertEquals("link_down", new RawEvent(all.get(0)).getInternalId());
	}
}
