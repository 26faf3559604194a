package dortanor.framework.server.manage.pm;

import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.instance.MamInstance;
import dortanor.framework.server.manage.instance.MamInstanceManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamCustomerNotExistException;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.CmdbGlobalOperation;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

/**
 * 
 *
 * the dispatcher manages the dispatch of the requests to the Mam Tasks.
 * 
 */
public class MamDispatcher
{
    /**
     * the logger of the dispatcher
     */
    private static Log _logger = LogFactory.getEasyLog(MamDispatcher.class);   
    
    
    private MamInstanceManager _instanceManager;
    
    /**
     * Constructor 
     * @param instanceManager
     */
    public MamDispatcher(MamInstanceManager instanceManager)
    {
        setInstanceManager(instanceManager);
    }
    
    /**
     * Dispatch manager called by the ProcessManager.
     * Validates correctness of the request, and read the
     * instance information of the requesting customer.
     * Assuming a correct request and a correct and existing
     * customer am instance, it dispatches the request to
     * the execution queue for the request.
     * @param reqest the incoming request.
     */
    public void dispatch(MamRequest reqest)
    {
        // the request is null
        // impossible state !!!!
        if (reqest == null)
        {
            // The message is built here, but request.getID() in the helper is called on the null
            // request, so this path throws a NullPointerException.
            sendResponseExceptionForTheRequest("Couldn't dispatch 'null' reqest", reqest);
            
            return;
        }

        MamInstance instance;
        
        // Global operations skip the customer lookup and the started-up check entirely.
        try
        {
            // in case of a global operation we dispatch it to a global task.
            if (reqest.getOperation() instanceof CmdbGlobalOperation)
            {
                dispatchToGlobalTask(reqest);
                return;
            }
            
        	// have to get the instance for the request
            instance = getInstanceManager().getInstance(reqest.getCustomerID());
        }
        catch (Throwable t)
        {
        	sendResponseExceptionForTheRequest(
        	        "Couldn't dispatch request [" + reqest + "] for customer [id=" + reqest.getCustomerID() + "]" +
        	        " doesn't exist in MAM server", t, reqest);
        	        	
            return;
        }
        

        // the customer instance doesn't exist
        // the way to dispatch it back as response
        // exit
        if(instance == null)
        {
        	// An unknown customer gets a specific MamCustomerNotExistException rather than the
        	// generic response exception.
        	MamCustomerNotExistException responseException = new MamCustomerNotExistException(
            		"Couldn't dispatch request [" + reqest + "] for customer [id=" + reqest.getCustomerID() + "]" +
            		" doesn't exist in MAM server", reqest.getID());
            
            sendResponse(responseException);
            
            return;
        }

        // check if the request came from a customer 
        // and instance is not yet in running state
        // if so, an error response will be sent...
        if (!instance.isInstanceStartedUp() 
                && !"MAM_".equals(reqest.getContext().getCallerApplicationName()))
        {
            sendResponseExceptionForTheRequest(
                    "Couldn't dispatch request [" + reqest + "] for customer [id=" + reqest.getCustomerID() + "]" +
                    " is not loaded yet !!!", reqest);            

            return;
        }
              
        try
        {
            dispatchRequestToTask(reqest);
        }
        catch (Throwable t)
        {
            // Failures reach the requester as a response on the response queue instead of
            // propagating to the caller of dispatch.
            sendResponseExceptionForTheRequest(
                    "Couldn't dispatch request to execution task for [request=" + reqest + "] due to an exception: " + t, t,
                    reqest);

            return;
        }
        
    }
    
  
    /**
     * dispatch the request to the task queue
     * @param request to dispatch
     */
    private void dispatchRequestToTask(MamRequest request)
    {
        String executionTaskQueueName = getTaskExecutionQueueName(request);
          
        // The queue is looked up by name only in the global environment; the customer ID is not
        // part of the lookup.
        BlockingQueue taskQueue = customerTasksQueueLookup(executionTaskQueueName);
        
        putRequestInTaskQueue(request, taskQueue, executionTaskQueueName);            

    }    
        
    /**
     * Send a response exception to the requester.
     * @param errorMsg the error message to send as part of the response
     * @param exception the orinal exception that caused the error
     * @param request the requerst to reply to
     */
    private void sendResponseExceptionForTheRequest(String errorMsg, Throwable exception, MamRequest request)
    {
        MamResponseException responseException = new MamResponseException(
                errorMsg, exception, request.getID());
        
        // send the response
        sendResponse(responseException);
    }   
    
    
    /**
     * Send a response exception to the requester.
     * @param errorMsg the error message to send as part of the response
     * @param request the requerst to reply to
     */
    private void sendResponseExceptionForTheRequest(String errorMsg, MamRequest request)
    {
        MamResponseException responseException = new MamResponseException(
                errorMsg, request.getID());
        
        // send the response
        sendResponse(responseException);
    }      


    /**
     * 
     * @param response
     */
    private void sendResponse(MamResponse response)
    {
        // ask the global environment to locate
        // the global response queue
        BlockingQueue responseQueue = globalQueueLookup(
                "Response Managment Task");
        
        responseQueue.put(response);
    }    
    
    
    /**
     * like CMDB global operations
     * @param request the request to dispatch
     */
    private void dispatchToGlobalTask(MamRequest request)
    {
        // dispatch the request to the task queue
        String taskQueueName = getTaskExecutionQueueName(request);
        
        BlockingQueue taskQueue = globalQueueLookup(taskQueueName);
                
        putRequestInTaskQueue(request, taskQueue, taskQueueName);
    }
    
    
    /**
     * @param request
     * @param taskQueue
     * @param taskQueueName
     */
    private void putRequestInTaskQueue(MamRequest request,
            BlockingQueue taskQueue, String taskQueueName)
    {
        if (taskQueue == null)
        {
            // A missing queue surfaces as a MamException, which dispatch turns into an error
            // response.
            throw new MamException(
                    "Got 'null' queue for task [name=" 
                    + taskQueueName + ",request=" + request + "]");                        
        }
        
        taskQueue.put(request);
    }
    
    
    /**
     * lookup the global queue for a given name
     * @param queueName the queue name to lokup
     * @return the global queue
     */
    private BlockingQueue globalQueueLookup(String queueName)
    {
        return MamServer.getCMDBGlobalEnvironment().globalQueueLookup(queueName);
    }
    
    
    /**
     * lookup the customer tasks queue for a given name
     * @param queueName the queue name to lokup
     * @return the customer tasks queue
     */
    private BlockingQueue customerTasksQueueLookup(String queueName)
    {
        return MamServer.getCMDBGlobalEnvironment().customerTasksQueueLookup(queueName);
    }
    
    
    /**
     * get task execution name from request operation
     * @param request request to get the values from
     * @return task execution queue name
     */
    private String getTaskExecutionQueueName(MamRequest request)
    {
        String executionTaskQueueName = request.getOperation()
                .getExecutionTaskQueueName();

        // A null queue name is rejected here, before any queue lookup.
        if (executionTaskQueueName == null)
        {
            throw new MamException("The task's queue is 'null' ");
        }
        
        return executionTaskQueueName;
    }    
    
    /**
     * Returns the instance manager
     * @return the instance manager
     */
    private MamInstanceManager getInstanceManager()
    {
        return _instanceManager;
    }

    /**
     * Sets the instance manager
     * @param instanceManager instance manager to set
     */
    private void setInstanceManager(MamInstanceManager instanceManager)
    {
        _instanceManager = instanceManager;
    }

}
