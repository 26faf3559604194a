package dortanor.framework.shared.notification.service;

import dortanor.framework.client.manage.api.MamNotification;

import java.util.Collection;

/**
 * This interface represents the API for managing ChangeListeners.
 */
public interface ListenersManager extends MamNotification, ChangesHandler {

    /**
     * Will return all listeners (both corse and fine !!! ) registered to the
     * ListenerManager !!!
     * 
     * @return All registered listeners (both corse and fine !!! )
     */
    Collection getAllListeners();

}
