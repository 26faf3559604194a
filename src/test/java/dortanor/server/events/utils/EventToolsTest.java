/*
 * Sends a raw event from the command-line tool through the server until the event rules make it an
 * active event, and then saves and clears active events. The run helper swaps System.out for a
 * buffer, so any tool's main can be called and its printed text checked; it is public and other
 * tests use it. The test creates a host, sends a raw event for its id, and polls the event viewer
 * until an active event appears. It checks the event's fields, the stored raw event and the host's
 * state, acks the host's events, and ends with the save and the clear.
 */
package dortanor.server.events.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.events.activeevent.EventBasicRulesManager;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.utils.SessionBeanFactory;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.manager.events.EventViewer;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A raw event made by CreateRawEvent reaches the server, is stored, and the
 * event rules make an active event of it, which the event viewer shows; ActiveEventHandler then
 * saves and removes the active events.
 */
public class EventToolsTest {

	/** A tool's main. */
	public interface Tool {
		/**
		 * Has the shape of a static main taking String[], so method references such as
		 * CreateRawEvent::main fit it.
		 */
		void run(String[] args) throws Exception;
	}

	/** What the tool prints. */
	public static String run(Tool tool, String... args) throws Exception {
		// The old stream is restored in the finally block even when the tool throws; without it,
		// later output would keep going into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			tool.run(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Installs the basic event rules from the test classpath; they turn the raw event below
		// into an active event.
		EventBasicRulesManager.getInstance().installResource("Rules.zip", "eventRules", "eventrules", "xml",
				EventToolsTest.class.getResourceAsStream("/events/eventrules.xml"));
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void rawEventToActiveEvent() throws Exception {
		ObjectStateHolder host = new ObjectStateHolder("host", 4);
		host.setAttribute(new AttributeStateHolder("host_key", "10.0.0.1 DefaultDomain"));
		host.setAttribute(new AttributeStateHolder("host_iscomplete", Boolean.TRUE));
		WorldManagerDAO.getInstance().createObject(host);
		// The new host's id is found by querying the host objects and taking the first, so this
		// host must be the only one.
		CmdbObjectID hostId = WorldSelectorDAO.getInstance().getObjectList(new ObjectStateHolder("host", 4), null, false).get(0).getCmdbObjectId();

		// The tool reads its arguments by position; the severity "5" and the message "h1 is down"
		// are the values checked below.
		String out = run(CreateRawEvent::main, hostId.toString(), "false", "host", "node_down", "probe", "operation", "down", "5", "h1 is down");
		assertTrue(out, out.contains("Successfully create raw event"));

		// the event viewer
		EventManagerSession viewer = SessionBeanFactory.getEventSession();
		List events = viewer.getActiveEventVectorByFilter(null);
		// The active event appears after the tool returns, so the viewer is polled up to 100
		// times, 100 ms apart, about ten seconds, before the size is asserted.
		for (int i = 0; i < 100 && events.isEmpty(); i++) {
			Thread.sleep(100);
			events = viewer.getActiveEventVectorByFilter(null);
		}
		assertEquals(1, events.size());
		ActiveEvent active = (ActiveEvent) events.get(0);
		assertEquals("h1 is down", active.getMessage());
		assertEquals(5, active.getSeverity());
		// the raw event came, and is stored, once
		assertEquals(1, active.getCreateCounter());
		assertEquals(1, EventViewer.getRawEvents4Recovery().size());
		// The host's data_operationstate reads 5, the severity of the event.
		assertEquals(5, WorldSelectorDAO.getInstance().getObject(new ObjectStateHolder("host", 6, hostId), ContainerData.getLayout())
				.getAttribute("data_operationstate").getValue());

		CmdbIdsVector hosts = new CmdbIdsVector();
		hosts.add(hostId);
		// Acks every event of the listed hosts with category "operation"; the check reads the
		// event list again.
		viewer.performAllAction(hosts, "operation", "ackAll");
		assertTrue(((ActiveEvent) viewer.getActiveEventVectorByFilter(null).get(0)).getIsAck());

		out = run(ActiveEventHandler::main, "saveActiveEvent");
		assertTrue(out, out.contains("Active events were saved properly"));
		// The clear run prints how many active events it removed, here the single one, and the
		// viewer list is then empty.
		out = run(ActiveEventHandler::main, "initActiveEvent");
		assertTrue(out, out.contains("1 active event/s were removed"));
		assertEquals(0, viewer.getActiveEventVectorByFilter(null).size());
		viewer.remove();
	}
}
