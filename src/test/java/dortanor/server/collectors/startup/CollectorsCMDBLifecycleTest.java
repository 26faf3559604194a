/*
 * Tests that CollectorsCmdbNotificationListener reacts to CMDB changes while
 * CollectorsCMDBLifecycle runs it and stays silent after stop. Class setup deploys a collectedNode
 * class, loads the whole class model into the knowledge-base facade, and adds a TQL pattern for
 * that class. It then attaches an appender that captures the listener's log messages. Each add or
 * remove of a collectedNode logs one error, because the hand-over lookup fails here, so the
 * messages serve as a record of notifications.
 */
package dortanor.server.collectors.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.collectors.utils.CmdbUtils;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.packaging.PackageContextFactory;
import dortanor.server.packaging.cmdb.impl.PackageManagerFactory;
import dortanor.server.packaging.types.ResourceInfo;

import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRemoveObjects;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The collectors' CMDB listener, started and stopped by CollectorsCMDBLifecycle, gets the
 * objects that collectors patterns gain and hands them to the collectors utilities session. That
 * session is an EJB reached through JNDI, which this machine doesn't run, so the hand-over ends in
 * the listener's logged lookup failure.
 */
public class CollectorsCMDBLifecycleTest {

	/**
	 * Captured listener messages, filled by the appender in class setup and read by the test.
	 */
	private static final List messages = new ArrayList();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// A minimal class definition with one string attribute, name.
		byte[] xml = "<Class class-name=\"collectedNode\"><Attributes><Attribute name=\"name\" type=\"string\"/></Attributes></Class>".getBytes("UTF-8");
		((PackageDeployer) PackageManagerFactory.create()).installResource(new ResourceInfo("class", "class/", "collectedNode", "xml", xml, 0, "test"),
				PackageContextFactory.create(MamConstants.Customer.Default.ID));
		ClassModelQueryGetWholeClassModel op = new ClassModelQueryGetWholeClassModel(true);
		CmdbFacade.getApi().executeCMDBOperation(op, CmdbFacade.CONTEXT);
		// The class model is fetched after the class is installed, so the knowledge base knows
		// collectedNode before a pattern is built on it.
		dortanor.common.system.knowledgebase.CmdbFacade.init(op.getClassModel());
		CmdbUtils.addTQLPattern(CmdbUtils.createPatternForClass("collectedNodes", "collectedNode"));

		// Records every message logged on the listener's category, in order.
		Category.getInstance(CollectorsCmdbNotificationListener.class.getName()).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	private static CmdbObject addNode(String name) {
		CmdbProperties props = CmdbPropertyFactory.createProperties();
		props.add(CmdbPropertyFactory.createProperty("name", name));
		CmdbObject node = CmdbFacade.getDataFactory().createObject("collectedNode", props);
		CmdbObjects objects = CmdbObjectFactory.createObjects();
		objects.add(node);
		CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddObjects(objects), CmdbFacade.CONTEXT);
		return node;
	}

	@Test
	public void listenerGetsAddedObjectsWhileStarted() throws Exception {
		// the server start has started it
		CmdbObject n1 = addNode("n1");
		// Removing n1 gives a second notification, this time for a removal.
		CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateRemoveObjects(n1.getID()), CmdbFacade.CONTEXT);
		// Exactly two messages are expected: first the added-objects error, then the
		// removed-objects error.
		assertEquals(String.valueOf(messages), 2, messages.size());
		assertTrue(((String) messages.get(0)).startsWith("Error occured while trying to process newly added objects"));
		assertTrue(((String) messages.get(1)).startsWith("Error occured while trying to process removed objects"));

		// After stop, adding n2 logs nothing, so the count stays at 2.
		CollectorsCMDBLifecycle.stop();
		addNode("n2");
		assertEquals(2, messages.size());
	}
}
