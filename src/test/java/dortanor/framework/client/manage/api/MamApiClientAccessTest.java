package dortanor.framework.client.manage.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.framework.client.base.ha.controller.service.impl.MamServiceAccessFactoryImpl;
import dortanor.framework.client.manage.api.beans.api.MamApiSessionBean;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.client.manage.api.impl.RmiEnvironment;
import dortanor.framework.client.manage.ha.api.MamApiControlledFacade;
import dortanor.framework.client.manage.ha.api.impl.MamApiControlledFacadeFactory;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryGetNumberOfLoadedCustomers;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryIsCustomerLoaded;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamReqestImpl;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandUnregisterListener;
import dortanor.framework.shared.change.id.ChangeListenerID;

import com.mercury.am.platform.controller.spi.ServiceLocationMismatchException;

import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 17: clients reach the server through the local API, the API session bean, the controlled
 * facade, which locates the service per customer and retries while it is not available, and the
 * remote API, which finds the bean's home in the server's naming service.
 */
public class MamApiClientAccessTest {

  /** The naming service that the start runs (the build gives each test JVM its own port). */
  private static RmiEnvironment naming;

  @BeforeClass
  public static void start() {
    naming = new RmiEnvironment(System.getProperty(Context.PROVIDER_URL, "localhost:1099"));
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
    MamCustomerQueryGetNumberOfLoadedCustomers count = new MamCustomerQueryGetNumberOfLoadedCustomers();
    MamApiFactory.createAPI().executeOperation(count, TestServer.context());
    assertEquals(1, count.getCustomersNumber());

    count = new MamCustomerQueryGetNumberOfLoadedCustomers();
    count.updateWithResponse(new MamApiSessionBean().handleReqest(new MamReqestImpl(TestServer.context(), count)));
    assertEquals(1, count.getCustomersNumber());

    MamApiControlledFacade facade = MamApiControlledFacadeFactory.create();
    MamCustomerQueryIsCustomerLoaded loaded = new MamCustomerQueryIsCustomerLoaded(MamConstants.Customer.Default.ID);
    facade.executeOperation(loaded, TestServer.context());
    assertTrue(loaded.isCustomerLoaded());
  }

  @Test
  public void reachesServerThroughRmiApi() {
    MamCustomerQueryGetNumberOfLoadedCustomers count = new MamCustomerQueryGetNumberOfLoadedCustomers();
    MamApiFactory.createAPI(MamApi.RMI_TYPE, naming).executeOperation(count, TestServer.context());
    assertEquals(1, count.getCustomersNumber());
  }

  @Test
  public void reportsCustomerServedNowhere() {
    // the server says the customer isn't there: the facade retries, then gives up
    MamCustomerID absent = MamCustomerID.Factory.createMamCustomerID(9);
    try {
      MamApiControlledFacadeFactory.create().executeOperation(
          new DeploymentCommandUnregisterListener(ChangeListenerID.Factory.createChangeListenerID()),
          MamContextFactory.create(absent, "test"));
      fail("customer not loaded");
    } catch (MamResponseException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause().getCause() instanceof ServiceLocationMismatchException);
    }
  }
}
