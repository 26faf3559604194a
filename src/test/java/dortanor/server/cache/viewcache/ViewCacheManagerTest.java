/*
 * Tests ViewCacheManager's per-customer, per-view change lists. Each addToCache call records one
 * ViewChange at the current time. getViewChanges returns the changes made after a given time, and
 * a rebuild replaces a view's history with a single rebuilt marker. A background job expires
 * changes older than VIEWCACHE_MAX_CACHED_TIME.
 */
package dortanor.server.cache.viewcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.cache.viewcache.ViewChange;
import dortanor.common.system.types.vectors.SymbolBaseVector;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.mapserver.symbols.MapSymbolNode;

import com.mercury.infra.config.mtime.MTimeFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The view cache keeps each view's changes by time, and its scheduled expiry job drops the old ones. */
public class ViewCacheManagerTest {

  private static final MamCustomerID customer = MamConstants.Customer.Default.ID;

  @BeforeClass
  public static void shortCacheTime() {
    // This is set in class setup, before any test here calls getInstance.
    SystemParameters.VIEWCACHE_MAX_CACHED_TIME = 2; // seconds kept, and the period of the expiry job
  }

  /**
   * The timeout is the only way this test fails; the loop below never ends on its own if expiry
   * does not happen.
   */
  @Test(timeout = 30000)
  public void expiryJobDropsChangesOlderThanTheCacheTime() throws Exception {
    CmdbObjectID view = CmdbObjectID.Factory.createObjectID();
    ViewCacheManager.getInstance().addToCache(customer, view, symbols(3));
    // Three symbols added in one call make a single change.
    assertEquals(1, ViewCacheManager.getInstance().getViewChanges(customer, view, 0).size());
    // Polls every 200 ms until the expiry job has dropped the change.
    while (!ViewCacheManager.getInstance().getViewChanges(customer, view, 0).isEmpty()) {
      Thread.sleep(200);
    }
  }

  @Test
  public void changesAreReadFromATimeOnAndARebuildReplacesThem() throws Exception {
    CmdbObjectID view = CmdbObjectID.Factory.createObjectID();
    ViewCacheManager cache = ViewCacheManager.getInstance();
    cache.addToCache(customer, view, symbols(2));
    // The sleeps put `between` strictly after the first change and before the second.
    Thread.sleep(20);
    double between = MTimeFactory.create().getGMTTime();
    Thread.sleep(20);
    cache.addToCache(customer, view, symbols(1));

    // Only the second change, with its one symbol, is later than `between`; reading from 0 returns
    // both.
    List later = cache.getViewChanges(customer, view, between);
    assertEquals(1, later.size());
    assertEquals(1, ((ViewChange) later.get(0)).getChangedData().size());
    assertEquals(2, cache.getViewChanges(customer, view, 0).size());
    // Changes are kept per customer, so another customer id sees none for the same view.
    assertTrue(cache.getViewChanges(MamCustomerID.Factory.createMamCustomerID(2), view, 0).isEmpty());

    // After a rebuild, one change remains: marked as rebuilt and carrying no data.
    cache.resetCacheAfterRebuildView(customer, view);
    List afterRebuild = cache.getViewChanges(customer, view, 0);
    assertEquals(1, afterRebuild.size());
    assertTrue(((ViewChange) afterRebuild.get(0)).isViewRebuilded());
    assertEquals(0, ((ViewChange) afterRebuild.get(0)).getChangedData().size());
  }

  @Test
  public void changesOfTheSameMomentAreAllKept() throws Exception {
    CmdbObjectID view = CmdbObjectID.Factory.createObjectID();
    ViewCacheManager cache = ViewCacheManager.getInstance();
    // added at once, several of them get the same time
    for (int i = 0; i < 20; i++) {
      cache.addToCache(customer, view, symbols(1));
    }
    assertEquals(20, cache.getViewChanges(customer, view, 0).size());
  }

  /**
   * Each symbol gets a fresh object id.
   */
  private static SymbolBaseVector symbols(int count) {
    SymbolBaseVector symbols = new SymbolBaseVector();
    for (int i = 0; i < count; i++) {
      symbols.add(new MapSymbolNode(CmdbObjectID.Factory.createObjectID()));
    }
    return symbols;
  }
}
