package dortanor.server.world.manager.beans.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.events.EventClassModel;
import dortanor.server.world.manager.WorldSelectorDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: the world manager session writes an object into the world model, gives the real class
 * of an object known by its id, and removes a group of objects of a class.
 */
public class WorldManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		EventClassModel.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void objectIsCreatedClassifiedAndRemoved() throws Exception {
		WorldManagerSessionBean bean = new WorldManagerSessionBean();
		ObjectStateHolder host = new ObjectStateHolder("host", 6);
		host.setAttribute(new AttributeStateHolder("host_name", "h1"));
		bean.createObject(host);
		ObjectStateHolderVector hosts = hosts();
		assertEquals(1, hosts.size());
		assertEquals("h1", hosts.get(0).getAttribute("host_name").getValue());

		ObjectStateHolderVector unknown = new ObjectStateHolderVector();
		unknown.add(new ObjectStateHolder("root", 6, hosts.get(0).getCmdbObjectId()));
		bean.getObjectClass(unknown);
		assertEquals("host", unknown.get(0).getObjectClass());

		CmdbIdsVector ids = new CmdbIdsVector();
		ids.add(hosts.get(0).getCmdbObjectId());
		bean.removeGroup(ids, "host");
		try {
			hosts();
			fail("the host was not removed");
		} catch (DortanorDataException none) {
			assertEquals(10001, none.getErrorCode());
		}
	}

	private static ObjectStateHolderVector hosts() throws Exception {
		ObjectLayout layout = new ObjectLayout();
		layout.add("ALL_LAYERS");
		return WorldSelectorDAO.getInstance().getObjectList(new ObjectStateHolder("host", 6), layout);
	}
}
