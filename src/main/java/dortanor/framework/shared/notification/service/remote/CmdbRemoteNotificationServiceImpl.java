/*
 * Remote notification service that keeps all of AbstractNotificationService's behaviour for the
 * given ListenersManager and adds only an info log after start-up; shutdown just delegates.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.notification.service.ListenersManager;
import dortanor.framework.shared.notification.service.impl.AbstractNotificationService;

class CmdbRemoteNotificationServiceImpl extends AbstractNotificationService {

    CmdbRemoteNotificationServiceImpl(ListenersManager listenersManager) {
        super(listenersManager);
    }

    public void startUp() {
        super.startUp();
        // Reached only if super.startUp() returns without throwing.
        MamLogFactory.getMamInfoLog().info("remote notification service is started up properly !!!");
    }
    
    public void shutdown() {
        super.shutdown();
    }
}
