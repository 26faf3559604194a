/*
 * Validates input and routes committed CMDB changes to registered listeners, leaving the delivery
 * itself to subclasses. The subsystem form of dispatch asks the ListenersContainer for that
 * subsystem's fine-grained and then corse-grained listener data. It passes each entry whose filter
 * matches the changes to the matching concreteDispatch hook. The listener-ID form looks up a
 * single entry and delivers to it without consulting its filter. Subclasses supply the two
 * concreteDispatch hooks and the log used when a lookup fails.
 */
package dortanor.framework.shared.notification.service.impl;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.notification.service.ChangesDispatcher;
import dortanor.framework.shared.notification.service.listener.ListenerData;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;

import com.mercury.infra.utils.logger.Log;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractChangesDispatcher implements ChangesDispatcher {

    /**
     * Null changes, container or subsystem throw IllegalArgumentException before any listener is
     * touched, so a rejected call delivers nothing to anyone.
     */
    public void dispatch(CmdbChanges changes, MamConstants.Subsystem subsystem, ListenersContainer listenersContainer) {

        validateChanges(changes);
        validateListenersContainer(listenersContainer);

        if (subsystem == null) {
            throw new IllegalArgumentException("subsystem is null !!!");
        }

        // fine grained listeners are dispatched before corse grained ones
        List fineGrainedListenersData = listenersContainer.getFineGrainedListeners(subsystem);
        dispatchFineGrainedListeners(fineGrainedListenersData, changes);

        List corseGrainedListenersData = listenersContainer.getCorseGrainedListeners(subsystem);
        dispatchCorseGrainedListeners(corseGrainedListenersData, changes);
    }

    public void dispatch(CmdbChanges changes, ChangeListenerID listenerId, ListenersContainer listenersContainer) {

        validateChanges(changes);
        validateListenersContainer(listenersContainer);

        if (listenerId == null) {
            throw new IllegalArgumentException("listener ID is null !!!");
        }

        ListenerData listenerData = listenersContainer.getListenerDataById(listenerId);
        // An unknown ID is logged as an error and the call returns normally, so the caller gets no
        // exception when no listener has that ID.
        if (listenerData == null) {
            getLog().error("cannot find listener with id: " + listenerId + " in order to dispatch changes !!!");
            return;
        }

        // Any entry that is not fine-grained is cast to ListenerDataCorseGrained, so the container
        // must hold only these two kinds; unlike the subsystem path, the filter is not checked
        // here.
        if (listenerData instanceof ListenerDataFineGrained) {
            concreteDispatchFineGraindListener(changes, (ListenerDataFineGrained) listenerData);
        } else {
            concreteDispatchCorseGraindListener(changes, ((ListenerDataCorseGrained) listenerData));
        }
    }

    protected abstract void concreteDispatchFineGraindListener(CmdbChanges changes,
            ListenerDataFineGrained fineGrainedListenerData);

    protected abstract void concreteDispatchCorseGraindListener(CmdbChanges changes,
            ListenerDataCorseGrained corseGrainedListenerData);

    protected abstract Log getLog();

    /**
     * Walks the list in the container's order, and every element must be a
     * ListenerDataCorseGrained or the cast throws ClassCastException; an empty list dispatches
     * nothing.
     */
    private void dispatchCorseGrainedListeners(List corseGrainedListenerData, CmdbChanges changes) {
        Iterator corseGrainedItr = corseGrainedListenerData.iterator();
        while (corseGrainedItr.hasNext()) {
            ListenerDataCorseGrained listenerDataCorseGrained = (ListenerDataCorseGrained) corseGrainedItr.next();
            if (isMatch(changes, listenerDataCorseGrained)) {
                concreteDispatchCorseGraindListener(changes, listenerDataCorseGrained);
            }
        }
    }

    /**
     * Same walk as the corse-grained loop; a listener whose filter rejects the changes is skipped
     * and the loop goes on to the next one.
     */
    private void dispatchFineGrainedListeners(List fineGrainedListenerData, CmdbChanges changes) {
        Iterator fineGrainedItr = fineGrainedListenerData.iterator();
        while (fineGrainedItr.hasNext()) {
            ListenerDataFineGrained listenerDataFineGrained = (ListenerDataFineGrained) fineGrainedItr.next();
            if (isMatch(changes, listenerDataFineGrained)) {
                concreteDispatchFineGraindListener(changes, listenerDataFineGrained);
            }
        }
    }

    /**
     * For listeners registered with NotificationServiceDefaults.EMPTY_FILTER, match always returns
     * true, so they receive every change set of their subsystem.
     */
    private boolean isMatch(CmdbChanges changes, ListenerData listenerData) {
        // the listener's filter decides whether the changes are relevant
        return (listenerData.getFilter().match(changes));
    }

    /**
     * Shared by both dispatch forms so the null check and its message are the same on either path.
     */
    private void validateChanges(CmdbChanges changes) {
        if (changes == null) {
            throw new IllegalArgumentException("changes are null !!!");
        }
    }

    private void validateListenersContainer(ListenersContainer listenersContainer) {
        if (listenersContainer == null) {
            throw new IllegalArgumentException("listeners container is null !!!");
        }
    }
}
