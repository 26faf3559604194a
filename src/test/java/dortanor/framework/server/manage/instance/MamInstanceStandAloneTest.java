/*
 * Turns stand-alone mode on for the class by a system property, starts the server, then loads,
 * unloads and loads one customer again and checks it reports as loaded. The property is cleared
 * after stopping so it does not leak into later code in the same JVM.
 */
package dortanor.framework.server.manage.instance;

import static org.junit.Assert.assertTrue;

import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryIsCustomerLoaded;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateLoadCustomer;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateUnloadCustomer;
import dortanor.framework.shared.manage.impl.MamContextFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In stand-alone mode, where each customer also has a manager on the correlation task: an
 * unloaded customer must leave every task, so it can be loaded again.
 */
public class MamInstanceStandAloneTest {

  @BeforeClass
  public static void start() {
    // Set before the start so the server comes up in stand-alone mode.
    System.setProperty("MamStandAlone", "true");
    TestServer.start();
  }

  @AfterClass
  public static void stop() {
    // The finally block clears the property even if shutdown throws.
    try {
      TestServer.stop();
    } finally {
      System.clearProperty("MamStandAlone");
    }
  }

  @Test
  public void reloadsUnloadedCustomer() {
    MamCustomerID c2 = MamCustomerID.Factory.createMamCustomerID(2);
    MamContext context = MamContextFactory.create(c2, "test");
    MamServer server = MamServer.getInstance();
    server.executeOperation(new MamCustomerUpdateLoadCustomer(c2), context);
    // The two-argument executeOperation waits for its answer, unlike the form with false, so the
    // unload is done before the second load starts.
    server.executeOperation(new MamCustomerUpdateUnloadCustomer(c2), context);
    server.executeOperation(new MamCustomerUpdateLoadCustomer(c2), context);
    MamCustomerQueryIsCustomerLoaded loaded = new MamCustomerQueryIsCustomerLoaded(c2);
    // The query runs under customer 2's own context rather than the default one.
    server.executeOperation(loaded, context);
    assertTrue(loaded.isCustomerLoaded());
  }
}
