/*
 * Adapts AbstractListenersManager to the local server: the constructor hands the listeners
 * container and changes dispatcher to the superclass, and the customer-context lookup resolves
 * every customer ID to no context.
 */
package dortanor.framework.server.notification.service.local;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.notification.service.ChangesDispatcher;
import dortanor.framework.shared.notification.service.impl.AbstractListenersManager;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;

/**
 * Local ListenersManager - using for local server  
 * 
 */
public class LocalListenersManagerImpl extends AbstractListenersManager{

    /**
     * Ctor
     * @param listenersContainer
     * @param changesDispatcher
     */
    public LocalListenersManagerImpl(final ListenersContainer listenersContainer , final ChangesDispatcher changesDispatcher){
            // Both collaborators are passed on unchanged, and this class keeps no state of its
            // own.
            super(listenersContainer , changesDispatcher);
    }

    /**
     * Returns null for any customer ID, null included, so callers get no MamContext.
     */
    protected MamContext getContext(final MamCustomerID customerID){
            // No customer context is provided
            return null;
    }

}
