/*
 * Starts the server through TestServer, asks it whether the default customer is loaded, and stops
 * it in a finally block so a failed assertion still shuts it down.
 */
package dortanor.framework.server.manage;

import static org.junit.Assert.assertTrue;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryIsCustomerLoaded;

import org.junit.Test;

/** The server starts un-controlled, loads the default customer, and shuts down. */
public class MamServerStarterTest {

  @Test
  public void startsWithDefaultCustomerLoadedAndShutsDown() throws Exception {
    // start returns the running server, so the query goes to it directly.
    MamServer server = TestServer.start();
    try {
      MamCustomerQueryIsCustomerLoaded loaded = new MamCustomerQueryIsCustomerLoaded(MamConstants.Customer.Default.ID);
      server.executeOperation(loaded, TestServer.context());
      assertTrue(loaded.isCustomerLoaded());
    } finally {
      TestServer.stop();
    }
  }
}
