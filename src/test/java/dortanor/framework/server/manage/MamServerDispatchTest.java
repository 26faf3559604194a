package dortanor.framework.server.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryGetNumberOfLoadedCustomers;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryIsCustomerLoaded;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateLoadCustomer;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateUnloadCustomer;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamCustomerNotExistException;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandUnregisterListener;
import dortanor.framework.shared.change.id.ChangeListenerID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests go through MamServer, the sync manager, the management task, the process
 * manager's dispatcher and the task queues; the customer operations load, unload, is loaded and
 * number loaded run on the customer tasks.
 */
public class MamServerDispatchTest {

  private static final MamCustomerID C2 = MamCustomerID.Factory.createMamCustomerID(2);
  private static final MamCustomerID C3 = MamCustomerID.Factory.createMamCustomerID(3);

  @BeforeClass
  public static void start() {
    TestServer.start();
  }

  @AfterClass
  public static void stop() {
    TestServer.stop();
  }

  private static MamServer server() {
    return MamServer.getInstance();
  }

  private static MamContext context(MamCustomerID id) {
    return MamContextFactory.create(id, "test");
  }

  private static int loadedCount() {
    MamCustomerQueryGetNumberOfLoadedCustomers count = new MamCustomerQueryGetNumberOfLoadedCustomers();
    server().executeOperation(count, TestServer.context());
    return count.getCustomersNumber();
  }

  private static boolean isLoaded(MamCustomerID id) {
    MamCustomerQueryIsCustomerLoaded loaded = new MamCustomerQueryIsCustomerLoaded(id);
    server().executeOperation(loaded, TestServer.context());
    return loaded.isCustomerLoaded();
  }

  /** Load, is loaded, number loaded and unload of a second customer. */
  @Test
  public void loadsAndUnloadsCustomer() {
    assertEquals(1, loadedCount());
    assertFalse(isLoaded(C2));

    server().executeOperation(new MamCustomerUpdateLoadCustomer(C2), context(C2));
    assertTrue(isLoaded(C2));
    assertEquals(2, loadedCount());
    // a second load of a loaded customer changes nothing
    server().executeOperation(new MamCustomerUpdateLoadCustomer(C2), context(C2));
    assertEquals(2, loadedCount());

    server().executeOperation(new MamCustomerUpdateUnloadCustomer(C2), context(C2));
    assertFalse(isLoaded(C2));
    assertEquals(1, loadedCount());
    // unloading a customer that is not loaded comes back to the caller as a failed response
    try {
      server().executeOperation(new MamCustomerUpdateUnloadCustomer(C2), context(C2));
      fail("unload of a customer not loaded");
    } catch (MamResponseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("doesn't exist in instances table"));
    }
  }

  /** Requests of a customer not loaded, and asynchronous requests. */
  @Test
  public void dispatchesByCustomerAndMode() throws Exception {
    // a customer operation of a customer not loaded is refused by the dispatcher
    try {
      server().executeOperation(new DeploymentCommandUnregisterListener(ChangeListenerID.Factory.createChangeListenerID()), context(C3));
      fail("request of a customer not loaded");
    } catch (MamCustomerNotExistException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("doesn't exist in MAM server"));
    }

    // an asynchronous request is answered at once and runs later; the operation is not updated
    MamCustomerUpdateLoadCustomer load = new MamCustomerUpdateLoadCustomer(C3);
    MamResponse response = server().executeOperation(load, context(C3), false);
    assertEquals("Asynchronic Response: OK", response.getMessage());
    long end = System.currentTimeMillis() + 10000;
    while (!isLoaded(C3) && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertTrue(isLoaded(C3));
    server().executeOperation(new MamCustomerUpdateUnloadCustomer(C3), context(C3));
  }
}
