package dortanor.framework.shared.manage.operation.util;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * Executes operations for one customer through the local MAM API, so they are queued and run by
 * the server like any client request.
 */
public abstract class AbstractOperationExecutor implements OperationExecutor
{
    /**
     * Every operation sent by this executor runs for this customer.
     */
    private MamCustomerID _executorCustomerID;

    public AbstractOperationExecutor(MamCustomerID customerID)
    {
        _executorCustomerID = customerID;
    }

    /**
     * Sends the operation and waits for its response; the operation is then updated with it.
     */
    public void executeOperation(MamOperation operation) throws MamResponseException
    {
        // Waits for the response before returning.
        getLocalApi().executeOperation(operation, createContext(), true);
    }

    /**
     * Queues the operation and returns without waiting for it to run.
     */
    public void executeAsynchronousOperation(MamOperation operation) throws MamResponseException
    {
        getLocalApi().executeOperation(operation, createContext(), false);
    }

    private MamContext createContext()
    {
        // The context names the concrete subclass, not this base class, as the caller.
        return MamContextFactory.create(_executorCustomerID, getClass().getName());
    }

    private MamApi getLocalApi()
    {
        // A local API is asked for on each call; nothing is kept between calls.
        return MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
    }
}
