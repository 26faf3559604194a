package dortanor.framework.shared.notification.service.impl;

import dortanor.framework.shared.manage.operation.util.OperationExecutor;
import dortanor.framework.shared.notification.service.ChangesDispatcher;

/**
 * A factory for creating ChangesDispatcher objects !!!
 */
public class ChangesDispatcherFactory {

    /**
     * Returns ChangesDispatcher publishing changes directly to the listeners
     * 
     * @return concrete implementation ChangesDispatcher which publishes
     *         changes directly !!!
     */
    public static ChangesDispatcher create() {
        // A new dispatcher is returned on each call; it publishes on the calling thread, so the
        // caller waits for every listener.
        return new ChangesDispatcherImpl();
    }

    /**
     * Returns ChangesDispatcher using operation executor to dispatch changes
     * asynchronous operation.
     * 
     * @param operationExecutor using for dispatching operation
     */
    public static ChangesDispatcher createConcurrentDispatcher(OperationExecutor operationExecutor) {
        // The executor must not be null, or construction throws IllegalArgumentException.
        return new ConcurrentDispatcherImpl(operationExecutor);
    }
}
