/*
 * Holds one SyncSession per outstanding synchronous request, keyed by request ID, and pairs a
 * waiting thread with the response delivered later. The requester queues the request while holding
 * the session's lock, then waits on that lock. The responder stores the response in the session,
 * then notifies the same lock. The entry is removed when the wait ends, so a response arriving
 * after that finds no entry and raises MamException.
 */
package dortanor.framework.server.manage.sync;

import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.CmdbSession;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamSessionImpl;

import java.util.Hashtable;

class SyncTable
{

  private Hashtable _watingSessions;

  private long _waitingTimeout;

  SyncTable(long waitingTimeout)
  {
    setWatingSessions(new Hashtable());
    setWaitingTimeout(waitingTimeout);
  }

  public void add(MamRequest reqest)
  {
    SyncSession sessionWrapper = new SyncSession(reqest);

    // A second add with the same ID replaces the earlier session.
    getWatingSessions().put(reqest.getID(), sessionWrapper);
  }

  private SyncSession get(String id) throws MamException
  {
    if (id == null)
      throw new MamException("Asking for session with 'null' id"); //$NON-NLS-1$

    SyncSession sessionWrapper = (SyncSession) getWatingSessions().get(id);
    if (sessionWrapper == null)
    {
      throw new MamException("Request [id=" + id + "] doesn't exist in sync table"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    return sessionWrapper;
  }

  private Object getLock(String id) throws MamException
  {
    return get(id).getSessionLock();
  }

  private CmdbSession remove(String id)
  {
    return (CmdbSession) getWatingSessions().remove(id);
  }

  private void setResponse(MamResponse response) throws MamException
  {
    SyncSession syncSession = get(response.getID());
    syncSession.setResponse(response);
  }

  MamResponse sendRequestAndWaitingForResponse(MamRequest reqest, BlockingQueue managementTaskQueue)
      throws InterruptedException, MamException
  {
    CmdbSession cmdbSession = null;
    try
    {
      // Queuing happens inside the synchronized block, so the responder's notify cannot run until
      // wait has released the lock; the response is stored before notify in any case.
      Object lock = get(reqest.getID()).getSessionLock();

      synchronized (lock)
      {
        managementTaskQueue.put(reqest);

        lock.wait(getWaitingTimeout());
      }
    }
    finally
    {
      // The finally block removes the entry after a timeout or interrupt as well as after a
      // notify.
      cmdbSession = remove(reqest.getID());
    }

    // If the wait timed out with no response stored, this returns null, which SyncManager reports
    // as a request timeout.
    return cmdbSession.getResponse();
  }

  void putResponseAndWakeUp(MamResponse response) throws MamException
  {
    // The response is stored before notifying, so the woken thread finds it in the session it then
    // removes.
    setResponse(response);

    Object lock = getLock(response.getID());

    synchronized (lock)
    {
      lock.notify();
    }
  }

  private Hashtable getWatingSessions()
  {
    return _watingSessions;
  }

  private void setWatingSessions(Hashtable watingSessions)
  {
    this._watingSessions = watingSessions;
  }

  private long getWaitingTimeout()
  {
    return _waitingTimeout;
  }

  private void setWaitingTimeout(long waitingTimeout)
  {
    this._waitingTimeout = waitingTimeout;
  }

  private final static class SyncSession extends MamSessionImpl
  {
    private Object _sessionLock = new Object();

    public SyncSession(MamRequest reqest)
    {
      super(reqest);
    }

    public Object getSessionLock()
    {
      return _sessionLock;
    }
  }

}
