package dortanor.framework.server.notification.service.local;

import dortanor.framework.shared.manage.operation.util.OperationExecutor;
import dortanor.framework.shared.notification.service.ChangesDispatcher;
import dortanor.framework.shared.notification.service.ListenersManager;
import dortanor.framework.shared.notification.service.impl.ChangesDispatcherFactory;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;
import dortanor.framework.shared.notification.service.listener.impl.ListenersContainerFactory;

import java.util.Set;

/**
 * A LocalListenersManagerFactory is an hull class which is used to create a ListenersManager to support local server execution
 */
public class LocalListenersManagerFactory {

    /**
     * Create a Concurrent ListenersManager To handle local server interaction.
     * @param operationExecutor the Operation Executor  
     * @return A Concurrent LocalListenersManagerImpl object
     */
    public static ListenersManager createConcurrent(final OperationExecutor operationExecutor , final Set  publishTaskNames){
            // Create the listerner container
            final ListenersContainer listenersContainer = ListenersContainerFactory.createListenerContainer();        
            
            // Create the dispatcher
            final ChangesDispatcher changesDispatcher = ChangesDispatcherFactory.createConcurrentDispatcher(operationExecutor);
            
            // The ConcurrentLocalListenersManagerImpl gets the publish task names alongside the
            // container and the concurrent dispatcher built from the executor.
            final ListenersManager concurrentListenersManager = new  ConcurrentLocalListenersManagerImpl(listenersContainer , changesDispatcher,publishTaskNames);
            
            // Each call builds a new container and dispatcher, so managers never share listeners.
            return concurrentListenersManager;                
    }

}
