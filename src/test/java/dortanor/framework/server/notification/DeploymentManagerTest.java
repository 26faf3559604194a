/*
 * Registers recording Listeners through deployment commands on a TestServer that is started once
 * for the class, publishes a Change, and polls each listener's event list, because delivery
 * happens on other tasks. A coarse-grained listener records one "changes" per publish. A
 * fine-grained listener records start, one change for each published change, and finish. A
 * listener whose filter matches nothing, or one of another subsystem, records only its startUp.
 * Unregistering a listener, or unloading its customer, calls its shutdown.
 */
package dortanor.framework.server.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.impl.AbstractCMDBChange;
import dortanor.framework.shared.change.impl.AbstractCmdbChangeListener;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateLoadCustomer;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateUnloadCustomer;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandPublishChanges;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandRegisterCorseGrainedListener;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandRegisterFineGrainedListener;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandUnregisterListener;
import dortanor.framework.shared.manage.operation.MamOperation;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Listeners registered through deployment commands on the deployment task get the changes
 * published for their subsystem, through the notification publisher tasks.
 */
public class DeploymentManagerTest {

  @BeforeClass
  public static void start() {
    TestServer.start();
  }

  @AfterClass
  public static void stop() {
    TestServer.stop();
  }

  private static void run(MamOperation operation, MamContext context) {
    MamServer.getInstance().executeOperation(operation, context);
  }

  private static void publish(MamConstants.Subsystem subsystem) {
    run(new DeploymentCommandPublishChanges(subsystem, new Change()), TestServer.context());
  }

  /**
   * Polls every 10 ms for up to 10 s until the list holds size events, then asserts the exact
   * size, so too few events and extra ones that are already recorded both fail; events that arrive
   * after it returns are not seen.
   */
  public static void await(List events, int size) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (events.size() < size && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    assertEquals(events.toString(), size, events.size());
  }

  @Test
  public void publishesChangesToListenersOfSubsystem() throws Exception {
    Listener coarse = new Listener(MamConstants.Subsystem.MODEL, MamConstants.Customer.Default.ID);
    Listener fine = new Listener(MamConstants.Subsystem.MODEL, MamConstants.Customer.Default.ID);
    Listener rejecting = new Listener(MamConstants.Subsystem.MODEL, MamConstants.Customer.Default.ID);
    Listener classModel = new Listener(MamConstants.Subsystem.CLASS_MODEL, MamConstants.Customer.Default.ID);
    // Each registration calls startUp on the listener, which is why every list below begins with
    // "startUp".
    run(new DeploymentCommandRegisterCorseGrainedListener(coarse), TestServer.context());
    run(new DeploymentCommandRegisterFineGrainedListener(fine), TestServer.context());
    // This filter rejects every change set, so this listener keeps only its startUp even though it
    // listens to MODEL.
    run(new DeploymentCommandRegisterCorseGrainedListener(rejecting, new CmdbNotificationFilter() {
      public boolean match(CmdbChanges changes) {
        return false;
      }
    }), TestServer.context());
    run(new DeploymentCommandRegisterCorseGrainedListener(classModel), TestServer.context());

    publish(MamConstants.Subsystem.MODEL);
    // Coarse expects 2 events (startUp, changes) and fine expects 4 (startUp, start, change,
    // finish).
    await(coarse.events, 2);
    await(fine.events, 4);
    assertEquals(Arrays.asList("startUp", "changes"), coarse.events);
    assertEquals(Arrays.asList("startUp", "start", "change", "finish"), fine.events);
    // These two are checked only after the awaited listeners have received the publish.
    assertEquals(Arrays.asList("startUp"), rejecting.events);
    assertEquals(Arrays.asList("startUp"), classModel.events);

    // Unregistering calls shutdown on coarse, and the second publish must not reach it.
    run(new DeploymentCommandUnregisterListener(coarse.getID()), TestServer.context());
    publish(MamConstants.Subsystem.MODEL);
    // 7 is the earlier 4 plus start, change and finish from the second publish; waiting for it
    // means the publish has been delivered before coarse is checked.
    await(fine.events, 7);
    assertEquals(Arrays.asList("startUp", "changes", "shutdown"), coarse.events);
  }

  @Test
  public void shutsDownListenersOfUnloadedCustomer() throws Exception {
    // Customer 2 is loaded first so the listener can register under that customer; the check right
    // after the unload, with no polling, expects shutdown to have been called by the time the
    // unload operation returns.
    MamCustomerID c2 = MamCustomerID.Factory.createMamCustomerID(2);
    MamContext context = MamContextFactory.create(c2, "test");
    run(new MamCustomerUpdateLoadCustomer(c2), context);
    Listener listener = new Listener(MamConstants.Subsystem.MODEL, c2);
    run(new DeploymentCommandRegisterFineGrainedListener(listener), context);
    run(new MamCustomerUpdateUnloadCustomer(c2), context);
    assertTrue(listener.events.toString(), listener.events.contains("shutdown"));
  }

  /** Records what the notification service calls on it. */
  public static class Listener extends AbstractCmdbChangeListener implements CmdbChangeListenerCorseGrained, CmdbChangeListenerFineGrained {
    /**
     * Notification tasks append from their own threads while the test thread reads, hence a
     * copy-on-write list.
     */
    public final List events = new CopyOnWriteArrayList();

    public Listener(MamConstants.Subsystem subsystem, MamCustomerID customerID) {
      super(subsystem, customerID);
    }

    public void startUp() {
      events.add("startUp");
    }

    public void shutdown() {
      events.add("shutdown");
    }

    public void onChanges(CmdbChanges changes) {
      events.add("changes");
    }

    public void onStartDeployment() {
      events.add("start");
    }

    public void onFinishDeployment() {
      events.add("finish");
    }
  }

  /**
   * The fine-grained path calls execute on each change with the listener; the cast means this
   * change can only be delivered to this test's Listener.
   */
  public static class Change extends AbstractCMDBChange {
    public void execute(CmdbChangeListenerFineGrained listener) {
      ((Listener) listener).events.add("change");
    }
  }
}
