/*
 * Tests the sync manager with its management task queue swapped for a local blocking queue, so
 * that the test thread acts as the client and a worker thread acts as the task that takes queued
 * requests and answers them through handleResponse. A synchronous request waits in handleReqest
 * until a response with its own id arrives; a response of another id does not end the wait, and an
 * error response is thrown back as MamResponseException. Once the worker has ended, a third
 * synchronous request gets no answer and times out. An asynchronous request is queued and answered
 * straight away with its own id.
 */
package dortanor.framework.server.manage.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.base.itc.queue.impl.BlockingQueueImpl;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryGetNumberOfLoadedCustomers;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamReqestImpl;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.impl.MamResponseImpl;

import org.junit.Test;

/**
 * The sync manager's rules: a synchronous request waits for the response of its own id or
 * times out; an asynchronous one is queued and answered at once.
 */
public class SyncManagerTest {

  private final BlockingQueue queue = new BlockingQueueImpl();

  /**
   * Every request the manager enqueues goes to the test's queue, so the worker and the test can
   * take it from there.
   */
  private final SyncManager manager = new SyncManager(1000) {
    protected BlockingQueue getManagementTaskQueue() {
      return queue;
    }
  };

  /**
   * The flag picks the path through handleReqest: true waits for a matching response, false queues
   * the request and returns at once.
   */
  private static MamRequest request(boolean synchronic) {
    return new MamReqestImpl("test", MamContextFactory.create("test"), new MamCustomerQueryGetNumberOfLoadedCustomers(), synchronic);
  }

  @Test
  public void matchesResponsesToWaitingRequests() throws Exception {
    // a worker answers each queued request: first with a response of another id, then with its own
    Thread worker = new Thread() {
      public void run() {
        try {
          // take blocks until the test thread's first synchronous request is queued; the stray
          // response is sent first so the test shows it is not returned to the waiting request.
          MamRequest queued = (MamRequest) queue.take();
          manager.handleResponse(new MamResponseImpl("stray", "no such id", queued.getContext()));
          manager.handleResponse(new MamResponseImpl("answer", queued.getID(), queued.getContext()));
          // This pairs with the second synchronous request; after answering it the worker ends,
          // which is why the third request below gets no answer.
          queued = (MamRequest) queue.take();
          manager.handleResponse(new MamResponseException("failed", queued.getID()));
        } catch (InterruptedException e) {
        }
      }
    };
    worker.start();
    assertEquals("answer", manager.handleReqest(request(true)).getMessage());
    try {
      manager.handleReqest(request(true));
      fail("an error response is thrown");
    } catch (MamResponseException e) {
      assertEquals("failed", e.getMessage());
    }
    // The bounded join keeps a stuck worker from hanging the test.
    worker.join(5000);

    // nobody answers: the waiting request times out
    try {
      manager.handleReqest(request(true));
      fail("no response");
    } catch (MamResponseException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(SyncManager.SESSION_TIMEOUT_ERROR_MESSAGE));
    }
    // The timed-out request is still in the queue; taking it here leaves the queue empty, so the
    // assertSame below sees the asynchronous request and not this stale one.
    queue.take();

    MamRequest async = request(false);
    MamResponse response = manager.handleReqest(async);
    assertEquals(async.getID(), response.getID());
    // The response came back before anything took from the queue, so the asynchronous request was
    // answered without waiting for its handling.
    assertSame(async, queue.take());
  }
}
