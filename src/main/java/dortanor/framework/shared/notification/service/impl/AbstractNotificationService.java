/*
 * Implements the MamNotification calls by forwarding each one, with its arguments unchanged, to
 * the ListenersManager supplied at construction. Start-up, shutdown, the four register forms and
 * unregister all pass straight through. Listener storage, starting, filtering and shutdown
 * therefore behave exactly as the manager implements them.
 */
package dortanor.framework.shared.notification.service.impl;

import dortanor.framework.client.manage.api.MamNotification;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.ListenersManager;

public abstract class AbstractNotificationService implements MamNotification {

    /**
     * Never null after construction; subclasses reach it through getListenersManager.
     */
    private ListenersManager _listenersManager;

    protected AbstractNotificationService(ListenersManager listenersManager) {
        setListenersManager(listenersManager);
    }

    /**
     * With an AbstractListenersManager this does nothing, while shutdown unregisters and shuts
     * down each registered listener.
     */
    public void startUp() {
        getListenersManager().startUp();
    }

    public void shutdown() {
        getListenersManager().shutdown();
    }

    public void register(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained listener, MamContext context) {
        getListenersManager().register(filter, listener, context);
    }

    public void register(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained listener, MamContext context) {
        getListenersManager().register(filter, listener, context);
    }

    public void register(CmdbChangeListenerFineGrained listener, MamContext context) {
        getListenersManager().register(listener, context);
    }

    public void register(CmdbChangeListenerCorseGrained listener, MamContext context) {
        getListenersManager().register(listener, context);
    }

    public void unregister(ChangeListenerID listenerId, MamContext context) {
        getListenersManager().unregister(listenerId, context);
    }

    protected ListenersManager getListenersManager() {
        return _listenersManager;
    }

    private void setListenersManager(ListenersManager listenersManager) {
        if (listenersManager == null) {
            throw new IllegalArgumentException("listeners manager is null !!!");
        }
        _listenersManager = listenersManager;
    }
}
