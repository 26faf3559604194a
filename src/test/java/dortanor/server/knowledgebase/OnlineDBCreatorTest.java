package dortanor.server.knowledgebase;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.world.manager.events.storage.impl.local.EventAdapter;
import dortanor.server.world.manager.events.storage.impl.local.EventViewer;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The OnlineDBCreator tool, against the database the start runs (its files in a home folder of
 * the test's own): the creator builds the schema from the shipped files, a raw event stored by the
 * database's event storage is read back by its event viewer, and the creator run again drops it.
 */
public class OnlineDBCreatorTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** the event with another id and event id */
	private static ObjectStateHolder copy(ObjectStateHolder event, String eventId) throws Exception {
		// Keeps all attributes of the event, root_container 7 among them, under a new object id.
		ObjectStateHolder copy = new ObjectStateHolder("rawevent", 1, CmdbObjectID.Factory.createObjectID(), event.getAttributeAll());
		copy.setAttribute(new AttributeStateHolder("eventbase_eventid", eventId, "String"));
		return copy;
	}

	@Test
	public void creatorBuildsTheSchemaTheEventStorageUses() throws Exception {
		// Set before the server starts, so the database files go into the rule's temporary folder,
		// which is dropped after the test. Nothing carries over between runs.
		System.setProperty("topaz.home", home.getRoot().getPath());
		TestServer.start();
		try {
			// The schema must exist before the event storage flushes anything.
			OnlineDBCreator.main(new String[0]);
			ObjectStateHolder event = new ObjectStateHolder("rawevent", 1, CmdbObjectID.Factory.createObjectID());
			event.setAttribute(new AttributeStateHolder("root_container", Integer.valueOf(7), "Integer"));
			event.setAttribute(new AttributeStateHolder("root_createtime", new Date(), "Date"));
			event.setAttribute(new AttributeStateHolder("eventbase_eventid", "cpu", "String"));
			event.setAttribute(new AttributeStateHolder("eventbase_severity", Integer.valueOf(4), "Integer"));
			event.setAttribute(new AttributeStateHolder("eventbase_message", "cpu at 97%", "String"));
			event.setAttribute(new AttributeStateHolder("eventbase_attributevalue", Double.valueOf(97), "Double"));
			event.setAttribute(new AttributeStateHolder("rawevent_subsystem", Integer.valueOf(2), "Integer"));
			// two more of the same container, to be removed below
			ObjectStateHolder disk = copy(event, "disk");
			ObjectStateHolder mem = copy(event, "mem");
			// One flush stores all three events of container 7.
			new EventAdapter().flush(Arrays.asList(event, disk, mem));

			ObjectStateHolder condition = new ObjectStateHolder("rawevent", 1);
			condition.setAttribute(new AttributeStateHolder("root_container", Integer.valueOf(7), "Integer"));
			condition.setAttribute(new AttributeStateHolder("eventbase_eventid", "cpu", "String"));
			// Three events share container 7, but only the one with event id "cpu" matches. 10 is
			// the most rows to return.
			ObjectStateHolderVector read = new EventViewer().getRawEventsByActiveEvent(condition, 10);
			assertEquals(1, read.size());
			assertEquals("cpu at 97%", read.get(0).getAttribute("eventbase_message").getValue());
			assertEquals(Integer.valueOf(4), read.get(0).getAttribute("eventbase_severity").getValue());

			// one is removed by a condition on its attributes, one by its id alone
			ObjectStateHolder byAttributes = new ObjectStateHolder("rawevent", 1);
			byAttributes.setAttribute(new AttributeStateHolder("eventbase_eventid", "disk", "String"));
			new EventAdapter().removeRawEventsByCondition(byAttributes);
			// This condition carries only mem's object id and no attributes.
			new EventAdapter().removeRawEventsByCondition(new ObjectStateHolder("rawevent", 1, mem.getCmdbObjectId()));
			ObjectStateHolder container = new ObjectStateHolder("rawevent", 1);
			container.setAttribute(new AttributeStateHolder("root_container", Integer.valueOf(7), "Integer"));
			container.setAttribute(new AttributeStateHolder("eventbase_severity", Integer.valueOf(-1), "Integer"));
			read = new EventViewer().getRawEventsByContainer(container, 10);
			// After the two removals only the cpu event is left in container 7.
			assertEquals(1, read.size());
			assertEquals("cpu", read.get(0).getAttribute("eventbase_eventid").getValue());

			// Running the creator again rebuilds the schema empty, so the stored event is gone.
			OnlineDBCreator.main(new String[0]);
			assertEquals(0, new EventViewer().getRawEventsByActiveEvent(condition, 10).size());
		} finally {
			// Stopped in finally, so a failed assertion still leaves the server free for the next
			// test class to start.
			TestServer.stop();
		}
	}
}
