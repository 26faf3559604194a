package dortanor.framework.shared.notification.service;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;

/**
 * This interface is responsible to dispatching of CMDB changes to
 * ChangeListeners. Implementation of this interface should relay on
 * NotificationFilter to dispatch the changes to relevant ChangeListeners !!!
 */
public interface ChangesDispatcher {

    /**
     * Dispatches changes to relevant listeners.
     * 
     * @param changes the changes to distribute.
     * @param subsystem the subsystem whose listeners receive the changes.
     * @param listenersContainer contains all ChangeListeners for dispatching.
     */
    void dispatch(CmdbChanges changes, MamConstants.Subsystem subsystem, ListenersContainer listenersContainer);

    /**
     * Dispatches changes to one listener.
     * 
     * @param changes the changes to distribute.
     * @param listenerId receives changes from event.
     * @param listenersContainer contains all ChangeListeners for dispatching.
     */
    void dispatch(CmdbChanges changes, ChangeListenerID listenerId, ListenersContainer listenersContainer);
}
