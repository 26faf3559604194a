package dortanor.framework.server.notification.service.local;

import dortanor.framework.shared.manage.operation.util.OperationExecutor;
import dortanor.framework.shared.notification.service.CmdbNotificationService;
import dortanor.framework.shared.notification.service.ListenersManager;

import java.util.Set;

/**
 * Factory for creating CmdbNotificationService for local server.
 * 
 * 
 */
public class LocalNotificationServiceFactory {
	
    /**
     * Create a CmdbNotificationService for local server, which uses a concurrent listener manager
     * @param operationExecutor
     * @return the concurrent CmdbNotificationService
     */
    public static CmdbNotificationService createConcurrent(final OperationExecutor operationExecutor , final Set  publishTaskNames ) {

        // Create the listener manager
        final ListenersManager listenersManager = LocalListenersManagerFactory.createConcurrent(operationExecutor, publishTaskNames); 

        // The service gets the concurrent listeners manager, so changes go out through the
        // executor's dispatcher.
        final CmdbNotificationService localNotificationService = new CmdbLocalNotificationServiceImpl(listenersManager);
        
        // A new service with its own listener manager comes from each call.
        return  localNotificationService;
    }    
}
