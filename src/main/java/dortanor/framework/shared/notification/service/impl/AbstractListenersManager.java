/*
 * Keeps the registry of change listeners and forwards committed changes to them. Registration
 * wraps a listener and its filter into ListenerData through ListenersContainerFactory, starts the
 * listener and stores the entry in the ListenersContainer. Unregistration removes the entry and
 * then shuts the listener down. Both onChanges forms hand this same container to the
 * ChangesDispatcher, which decides who receives the changes. Shutdown unregisters each listener
 * the container reports, using the subclass's getContext to build a context from that listener's
 * customer ID.
 */
package dortanor.framework.shared.notification.service.impl;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.ChangesDispatcher;
import dortanor.framework.shared.notification.service.ListenersManager;
import dortanor.framework.shared.notification.service.listener.ListenerData;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;
import dortanor.framework.shared.notification.service.listener.impl.ListenersContainerFactory;

import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractListenersManager implements ListenersManager {

    /**
     * Set once by the constructor and never null; it holds the listener entries that register,
     * unregister, getAllListeners and both dispatch paths share.
     */
    private ListenersContainer _listenersContainer;
    /**
     * Chosen by the caller, for example a direct or an executor-backed dispatcher from
     * ChangesDispatcherFactory; never null.
     */
    private ChangesDispatcher _changesDispatcher;

    /**
     * Both setters reject null with IllegalArgumentException, so construction fails before a
     * manager with a missing collaborator can exist.
     */
    protected AbstractListenersManager(ListenersContainer listenersContainer, ChangesDispatcher commonDispatcher) {
        setListenersContainer(listenersContainer);
        setChangesDispatcher(commonDispatcher);
    }

    /**
     * Nothing is started here; each listener is started on its own when it is registered.
     */
    public void startUp() {
    }

    public void shutdown() {
        // Goes over all listeners and unregisters all of them
        Collection listenersData = getAllListeners();
        Iterator itr = listenersData.iterator();
        while (itr.hasNext()) {
            ListenerData listenerData = (ListenerData) itr.next();
            // The context for each unregister call comes from the subclass's getContext, keyed by
            // the listener's customer ID.
            MamContext context = getContext(listenerData.getListener().getCustomerID());
            unregister(listenerData.getListener().getID(), context);
        }
    }

    /**
     * The dispatcher picks this subsystem's listeners from the container and applies each one's
     * filter; it rejects null changes or a null subsystem.
     */
    public void onChanges(CmdbChanges committedChanges, MamConstants.Subsystem subsystem) {
        getChangesDispatcher().dispatch(committedChanges, subsystem, getListenersContainer());
    }

    public void onChanges(CmdbChanges committedChanges, ChangeListenerID listenerId) {
        getChangesDispatcher().dispatch(committedChanges, listenerId, getListenersContainer());
    }

    /**
     * Returns the container's collection as is, holding fine and corse-grained entries alike.
     */
    public Collection getAllListeners() {
        return getListenersContainer().getAllListenersData();
    }

    public void register(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained listener, MamContext context) {
        addFineGrainedListenerToContainer(filter, listener);

    }

    public void register(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained listener, MamContext context) {
        addCorseGrainedListenerToContainer(filter, listener);
    }

    /**
     * Registering without a filter uses EMPTY_FILTER, which matches any changes, so the listener
     * receives every change set for its subsystem.
     */
    public void register(CmdbChangeListenerFineGrained listener, MamContext context) {
        addFineGrainedListenerToContainer(listener);
    }

    public void register(CmdbChangeListenerCorseGrained listener, MamContext context) {
        addCorseGrainedListenerToContainer(listener);
    }

    /**
     * The entry leaves the container before the listener's shutdown runs; if the container returns
     * null for the ID, nothing is shut down.
     */
    public void unregister(ChangeListenerID listenerId, MamContext context) {
        ListenerData listenerData = removeListenerFromContainer(listenerId);
        unregister(listenerData);
    }

    protected void unregister(ListenerData listenerData) {
        if (listenerData != null) {
            // we need also to shutdown the listener
            listenerData.getListener().shutdown();
        }
    }

    protected void addFineGrainedListenerToContainer(CmdbNotificationFilter filter,
            CmdbChangeListenerFineGrained listener) {
        ListenerDataFineGrained listenerDataFineGrained = createListenerDataFineGrained(filter, listener);
        // startUp runs before the entry is added, so a listener is started before any dispatch can
        // find it, and if startUp throws the listener is never added.
        listener.startUp();
        getListenersContainer().addListenerData(listenerDataFineGrained);
    }

    protected ListenerDataFineGrained createListenerDataFineGrained(CmdbNotificationFilter filter,
            CmdbChangeListenerFineGrained listener) {
        ListenerDataFineGrained listenerDataFineGrained = ListenersContainerFactory.createListenerData(filter, listener);
        return listenerDataFineGrained;
    }

    protected void addFineGrainedListenerToContainer(CmdbChangeListenerFineGrained listener) {
        addFineGrainedListenerToContainer(NotificationServiceDefaults.EMPTY_FILTER, listener);
    }

    protected void addCorseGrainedListenerToContainer(CmdbNotificationFilter filter,
            CmdbChangeListenerCorseGrained listener) {
        // Same order as the fine-grained path: build the entry, start the listener, then add it to
        // the container.
        ListenerDataCorseGrained listenerDataFineGrained = createListenerDataCorseGrained(filter, listener);
        listener.startUp();
        getListenersContainer().addListenerData(listenerDataFineGrained);
    }

    protected ListenerDataCorseGrained createListenerDataCorseGrained(CmdbNotificationFilter filter,
            CmdbChangeListenerCorseGrained listener) {
        ListenerDataCorseGrained listenerDataFineGrained = ListenersContainerFactory.createListenerData(filter, listener);
        return listenerDataFineGrained;
    }

    protected void addCorseGrainedListenerToContainer(CmdbChangeListenerCorseGrained listener) {
        addCorseGrainedListenerToContainer(NotificationServiceDefaults.EMPTY_FILTER, listener);
    }

    protected ListenerData removeListenerFromContainer(ChangeListenerID listenerId) {
        return getListenersContainer().removeListener(listenerId);
    }

    /**
     * Subclasses map a customer ID to the MamContext that shutdown passes to unregister.
     */
    protected abstract MamContext getContext(MamCustomerID customerId);

    private ListenersContainer getListenersContainer() {
        return _listenersContainer;
    }

    private void setListenersContainer(ListenersContainer listenersContainer) {
        if (listenersContainer == null) {
            throw new IllegalArgumentException("listeners container is null !!!");
        }
        _listenersContainer = listenersContainer;
    }

    private ChangesDispatcher getChangesDispatcher() {
        return _changesDispatcher;
    }

    private void setChangesDispatcher(ChangesDispatcher changesDispatcher) {
        if (changesDispatcher == null) {
            throw new IllegalArgumentException("changes dispatcher is null !!!");
        }
        _changesDispatcher = changesDispatcher;
    }

}
