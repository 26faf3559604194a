/*
 * Checks that a change cached directly on the server's ViewCacheManager singleton is returned to a
 * client through the ViewCacheSession EJB, which is looked up by JNDI name. The session is
 * created, queried from time 0, and removed.
 */
package dortanor.server.cache.viewcache.beans.viewcache;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.cache.viewcache.ViewChange;
import dortanor.common.system.types.vectors.SymbolBaseVector;
import dortanor.common.utils.Portable;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.server.cache.viewcache.ViewCacheManager;
import dortanor.server.mapserver.symbols.MapSymbolNode;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A client of the view cache session's home gets the changes the server cached for a view. */
public class ViewCacheSessionBeanTest {

	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void cachedChangesOfAViewReachTheClient() throws Exception {
		CmdbObjectID view = CmdbObjectID.Factory.createObjectID();
		SymbolBaseVector changed = new SymbolBaseVector();
		changed.add(new MapSymbolNode(CmdbObjectID.Factory.createObjectID()));
		// The change is written straight into the server-side cache, not through the bean.
		ViewCacheManager.getInstance().addToCache(MamConstants.Customer.Default.ID, view, changed);

		ViewCacheSession session = ((ViewCacheSessionHome) Portable.lookUpEJB("dortanor/ViewCacheSessionHome", ViewCacheSessionHome.class)).create();
		List changes = session.getViewChanges(MamConstants.Customer.Default.ID, view, 0);
		// The session is removed once the list is in hand; the assertions use only the returned
		// list.
		session.remove();
		assertEquals(1, changes.size());
		assertEquals(1, ((ViewChange) changes.get(0)).getChangedData().size());
	}
}
