/*
 * Tests the world provider's create and remove actions against a test server started once for the
 * class. A host with key h1 goes into createObject wrapped in a vector under the param "OSHV". The
 * test then finds it through WorldSelectorDAO with the ALL_LAYERS layout and removes it by the
 * CMDB id the query gave back, under "Object Ids". After removal the same query is expected to
 * throw DortanorDataException with code 10001 rather than return an empty vector.
 */
package dortanor.server.world.manager.beans.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.WorldProvider;
import dortanor.server.world.manager.WorldSelectorDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world provider's actions reach the world manager session through its home: an
 * object is created, its real class found by its id, and it is removed.
 */
public class WorldManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void objectIsCreatedClassifiedAndRemoved() throws Exception {
		ObjectStateHolder host = new ObjectStateHolder("host", 6);
		host.setAttribute(new AttributeStateHolder("host_key", "h1"));
		ObjectStateHolderVector created = new ObjectStateHolderVector();
		created.add(host);
		ParamHashTable create = new ParamHashTable();
		create.put(new Param("OSHV", created));
		// Exactly one host must exist afterwards, so the test relies on a CMDB with no other
		// hosts.
		WorldProvider.createObject(create);
		ObjectStateHolderVector hosts = hosts();
		assertEquals(1, hosts.size());
		assertEquals("h1", hosts.get(0).getAttribute("host_key").getValue());

		CmdbIdsVector ids = new CmdbIdsVector();
		// The id is read from the object the query returned, not from the locally built host.
		ids.add(hosts.get(0).getCmdbObjectId());

		ParamHashTable remove = new ParamHashTable();
		remove.put(new Param("Object Ids", ids));
		// The remove action gets ids only, no object state.
		WorldProvider.removeObject(remove);
		// Reaching fail means the query still returned a vector, so the host is still there.
		try {
			hosts();
			fail("the host was not removed");
		} catch (DortanorDataException none) {
			// The code tells "no hosts" apart from other data errors of the query.
			assertEquals(10001, none.getErrorCode());
		}
	}

	private static ObjectStateHolderVector hosts() throws Exception {
		ObjectLayout layout = new ObjectLayout();
		layout.add("ALL_LAYERS");
		return WorldSelectorDAO.getInstance().getObjectList(new ObjectStateHolder("host", 6), layout);
	}
}
