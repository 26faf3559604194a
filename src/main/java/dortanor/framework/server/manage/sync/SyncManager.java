/*
 * Sends requests to the "Management Task" queue. An asynchronous request is queued and answered at
 * once with an OK acknowledgement. A synchronous request is registered in a SyncTable and queued,
 * and the caller blocks until handleResponse delivers a response with the same ID or the timeout
 * passes. Failures are logged and raised as MamResponseException.
 */
package dortanor.framework.server.manage.sync;

import dortanor.framework.client.manage.api.MamRequestHandler;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.impl.MamResponseImpl;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

public class SyncManager implements MamRequestHandler
{
  /**
   * The class object is resolved through loadClass and cached in the static field
   * syncManagerClass, so the logger is named after this class.
   */
  private static Log _logger = LogFactory.getEasyLog(SyncManager.syncManagerClass == null ? (syncManagerClass = loadClass("dortanor.framework.server.manage.sync.SyncManager")) : SyncManager.syncManagerClass);

  /**
   * Milliseconds, since SyncTable passes it to Object.wait; 600000 ms is ten minutes.
   */
  public static final int DEFAULT_WAITING_TIMEOUT = 600000;

  public static final String CMDB_INTERNAL_ERROR_PREFIX = "\nMAM Internal Error: "; //$NON-NLS-1$

  public static final String INTERRUPTED_ERROR_MESSAGE = CMDB_INTERNAL_ERROR_PREFIX + "InterruptedException - another thread has interrupted the request thread"; //$NON-NLS-1$

  public static final String SESSION_TIMEOUT_ERROR_MESSAGE = CMDB_INTERNAL_ERROR_PREFIX + "Request Timeout"; //$NON-NLS-1$

  private SyncTable _syncTable;

  public SyncManager(int waitingTimeout)
  {
    setSyncTable(new SyncTable(waitingTimeout));
  }

  public SyncManager()
  {
    this(DEFAULT_WAITING_TIMEOUT);
  }

  public MamResponse handleReqest(MamRequest request) throws MamResponseException
  {
    if (request == null)
    {
      _logger.error("Couldn't handle null request"); //$NON-NLS-1$
      throw new MamResponseException("Couldn't handle request: got null request", null); //$NON-NLS-1$
    }
    if ((request).isSynchronic())
    {
      return handleSynchronicRequest(request);
    }
    else
    {
      // Asynchronous path: the response below only confirms the queuing and carries the request's
      // ID and context, not the processing result.
      getManagementTaskQueue().put(request);
      return new MamResponseImpl("Asynchronic Response: OK", request.getID(), request.getContext()); //$NON-NLS-1$
    }
  }

  private MamResponse handleSynchronicRequest(MamRequest request) throws MamResponseException
  {
    // add one request to the sync table
    getSyncTable().add(request);

    MamResponse response = null;

    try
    {
      // put request in the queue and wait for the response from sync table.
      response = getSyncTable().sendRequestAndWaitingForResponse(request, getManagementTaskQueue());

      // A response object that is itself a MamResponseException is rethrown, so the caller sees
      // the failure as an exception and not as a returned value.
      if (response instanceof MamResponseException)
      {
        throw (MamResponseException) response;
      }
    }
    catch (MamResponseException t)
    {
      String message = CMDB_INTERNAL_ERROR_PREFIX +
          "Error while handling request [id=" + request.getID() + "] \n" + request.getContext(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      _logger.error(message, t);
      throw t;
    }
    catch (Throwable t)
    {
      String message = CMDB_INTERNAL_ERROR_PREFIX +
          "Unknown error while handling request [id=" + request.getID() + "] \n" + request.getContext(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      _logger.error(message, t);
      throw new MamResponseException(message, t, request.getID());
    }

    // A null response means the wait ended with nothing stored for this request, which is reported
    // as a timeout.
    if (response == null)
    {
      String err = SESSION_TIMEOUT_ERROR_MESSAGE + " for request [id=" + request.getID() + "] \n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
          + request.getContext();
      _logger.error(err);
      throw new MamResponseException(err, request.getID());
    }

    return response;
  }

  /**
   * A null response or null ID is logged and dropped. Any failure while delivering to the table,
   * such as an ID with no waiting request, is logged and not passed to the caller.
   */
  public void handleResponse(MamResponse response)
  {
    if (response == null || response.getID() == null)
    {
      _logger.error("Couldn't handle 'null' response or response with 'null' id " + //$NON-NLS-1$
          "[response=" + response + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      return;
    }
    try
    {
      getSyncTable().putResponseAndWakeUp(response);
    }
    catch (Throwable t)
    {
      _logger.error("Unknown error while handling response [id=" + response.getID() + "] :" + t, t); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
  }

  public MamResponse getResponse(MamRequest reqest) throws MamResponseException
  {
    throw new UnsupportedOperationException("wasn't implemented"); //$NON-NLS-1$
  }

  /**
   * Looked up by name from the server singleton on every call; the name is the same string as
   * ManagementTask.NAME.
   */
  protected BlockingQueue getManagementTaskQueue()
  {
    return MamServer.getInstance().globalQueueLookup("Management Task");
  }

  private SyncTable getSyncTable()
  {
    return _syncTable;
  }

  private void setSyncTable(SyncTable syncTable)
  {
    this._syncTable = syncTable;
  }

  static Class syncManagerClass;

  /**
   * Turns a missing class into NoClassDefFoundError, an Error, so the static logger initializer
   * needs no checked-exception handling.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
