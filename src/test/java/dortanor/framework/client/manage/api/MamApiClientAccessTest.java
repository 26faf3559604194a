/*
 * Starts one in-process server for the class, reaches it three ways inside this JVM and once from
 * a child JVM, and checks the facade's failure for a customer not loaded. The child reports back
 * only through one RESULT line on its standard output, which the parent matches as a whole string.
 */
package dortanor.framework.client.manage.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.framework.client.base.ha.controller.service.impl.MamServiceAccessFactoryImpl;
import dortanor.framework.client.manage.api.beans.api.MamApiSessionBean;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.client.manage.ha.api.MamApiControlledFacade;
import dortanor.framework.client.manage.ha.api.impl.MamApiControlledFacadeFactory;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.server.notification.DeploymentManagerTest;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryGetNumberOfLoadedCustomers;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryIsCustomerLoaded;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamReqestImpl;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandPublishChanges;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandUnregisterListener;
import dortanor.framework.shared.notification.service.remote.RemoteNotificationServiceFactory;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViewsNames;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.id.ChangeListenerID;

import com.mercury.am.platform.controller.spi.ServiceLocationMismatchException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Clients reach the server through the local API, the API session bean, the controlled
 * facade, which locates the service per customer and retries while it is not available, and, from
 * another JVM, the remote API, which finds the bean's home in the server's naming service, and the
 * remote change notification.
 */
public class MamApiClientAccessTest {

  @BeforeClass
  public static void start() {
    // Set before TestServer.start so the server and facade come up with this access factory, and
    // with the retry count and interval used when the facade gives up below.
    System.setProperty("controller.accessFactory.ViewSys", MamServiceAccessFactoryImpl.class.getName());
    System.setProperty("mamControllRetriesNum", "1");
    System.setProperty("mamControllInterval", "0");
    TestServer.start();
  }

  @AfterClass
  public static void stop() {
    TestServer.stop();
  }

  @Test
  public void reachesServerThroughBeanAndFacade() throws Exception {
    // Each operation object carries its own result: executeOperation fills it in, so the count is
    // read from the same object; 1 is the default customer loaded at start.
    MamCustomerQueryGetNumberOfLoadedCustomers count = new MamCustomerQueryGetNumberOfLoadedCustomers();
    MamApiFactory.createAPI().executeOperation(count, TestServer.context());
    assertEquals(1, count.getCustomersNumber());

    count = new MamCustomerQueryGetNumberOfLoadedCustomers();
    // The bean returns a response instead of filling the operation, so updateWithResponse copies
    // the result into count before it is read.
    count.updateWithResponse(new MamApiSessionBean().handleReqest(new MamReqestImpl(TestServer.context(), count)));
    assertEquals(1, count.getCustomersNumber());

    // Asked about the default customer, which the start loads, so the facade must report it as
    // loaded.
    MamApiControlledFacade facade = MamApiControlledFacadeFactory.create();
    MamCustomerQueryIsCustomerLoaded loaded = new MamCustomerQueryIsCustomerLoaded(MamConstants.Customer.Default.ID);
    facade.executeOperation(loaded, TestServer.context());
    assertTrue(loaded.isCustomerLoaded());
  }

  @Test
  public void reachesServerFromOtherJvm() throws Exception {
    // The child uses this JVM's java and class path; its errors pass through to the test output
    // while its standard output is read here.
    Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        OtherJvmClient.class.getName()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // Blocks until the child closes its output, which the System.exit in its finally block makes
    // happen even when the client fails.
    String output = new String(client.getInputStream().readAllBytes());
    // The events are printed after notification.shutdown, so the expected list ends with shutdown.
    assertTrue(output, output.contains("RESULT customers=1 views=[] changes=[startUp, changes, shutdown]"));
  }

  /**
   * A client in its own JVM, as the program's clients are: operations through the RMI API, and a
   * listener registered through the remote notification service that gets a change published at
   * the server.
   */
  public static class OtherJvmClient {
    public static void main(String[] args) throws Exception {
      try {
        // RMI_TYPE selects the remote API; this JVM starts no server, so every operation here
        // crosses to the server process.
        MamApi api = MamApiFactory.createAPI(MamApi.RMI_TYPE);
        MamCustomerQueryGetNumberOfLoadedCustomers count = new MamCustomerQueryGetNumberOfLoadedCustomers();
        api.executeOperation(count, TestServer.context());
        ViewOperationGetAllViewsNames views = new ViewOperationGetAllViewsNames();
        api.executeOperation(views, TestServer.context());
        MamNotification notification = RemoteNotificationServiceFactory.create();
        DeploymentManagerTest.Listener listener = new DeploymentManagerTest.Listener(MamConstants.Subsystem.MODEL, MamConstants.Customer.Default.ID);
        // Registered before the change is published, so the listener is in place when the server
        // sends it.
        notification.register((CmdbChangeListenerCorseGrained) listener, TestServer.context());
        api.executeOperation(new DeploymentCommandPublishChanges(MamConstants.Subsystem.MODEL, new DeploymentManagerTest.Change()), TestServer.context());
        // The change reaches the listener asynchronously, so the client waits on its events before
        // shutting down and printing.
        DeploymentManagerTest.await(listener.events, 2);
        notification.shutdown();
        System.out.println("RESULT customers=" + count.getCustomersNumber() + " views=" + views.getResult() + " changes=" + listener.events);
      } finally {
        // Exits even if remote or notification threads are still alive, so the parent's read ends;
        // the code is 0 on failure too, and the parent judges only by the RESULT line.
        System.exit(0);
      }
    }
  }

  @Test
  public void reportsCustomerServedNowhere() {
    // the server says the customer isn't there: the facade retries, then gives up
    MamCustomerID absent = MamCustomerID.Factory.createMamCustomerID(9);
    // Customer 9 is never loaded on this server, so no service answers for it.
    try {
      MamApiControlledFacadeFactory.create().executeOperation(
          new DeploymentCommandUnregisterListener(ChangeListenerID.Factory.createChangeListenerID()),
          MamContextFactory.create(absent, "test"));
      // Reached only if the facade returned normally, which counts as failure.
      fail("customer not loaded");
    } catch (MamResponseException e) {
      // The mismatch sits two causes deep under the response exception; the first cause's text is
      // the assert message, to show what arrived instead.
      assertTrue(String.valueOf(e.getCause()), e.getCause().getCause() instanceof ServiceLocationMismatchException);
    }
  }
}
