package dortanor.framework.server.manage;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.impl.MamContextFactory;

/**
 * The server as the start runs it (un-controlled, default customer loaded), for tests that go
 * through it. Each test class runs in its own JVM, so start it in @BeforeClass and stop it in @AfterClass.
 */
public class TestServer {

  public static MamServer start() {
    try {
      return MamServerStarter.start();
    } catch (Exception e) {
      // Wraps the checked start failure so @BeforeClass methods can call start without declaring
      // exceptions.
      throw new IllegalStateException("server start failed", e);
    }
  }

  public static void stop() {
    // Shuts down the server MamServer.getInstance() returns, so callers don't have to keep start's
    // return value.
    MamServer.getInstance().shutdown();
  }

  /** A context of the default customer. */
  public static MamContext context() {
    return MamContextFactory.create(MamConstants.Customer.Default.ID, "test");
  }
}
