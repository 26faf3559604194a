/*
 * Keeps change listeners registered locally and mirrors each registration on the server through an
 * RMI operation. For every listener it starts a JMS subscriber keyed by the listener ID's string,
 * passing this manager as the handler. It also sends a coarse-grained agent whose publisher is
 * built for the same ID string. On the server side, the agent's onChanges sends changes to that
 * publisher. The subscriber whose ID matches then hands them back to this manager. Unregistering
 * reverses the steps: it runs the remote unregister operation, shuts down the subscriber, then
 * removes the listener locally. The map of running subscribers is the state that register and
 * unregister share.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.change.CmdbChangeListener;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.notification.exception.NotificationRuntimeException;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandRegisterCorseGrainedListener;
import dortanor.framework.shared.notification.operation.command.impl.DeploymentCommandUnregisterListener;
import dortanor.framework.shared.notification.service.ChangesDispatcher;
import dortanor.framework.shared.notification.service.ChangesHandler;
import dortanor.framework.shared.notification.service.impl.AbstractListenersManager;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * remote listeners manager implementation.
 */
class RemoteListenersManagerImpl extends AbstractListenersManager {
    
    /**
     * Caches this class's Class object for the logger below. It is filled through loadClass during
     * static initialization.
     */
    static Class remoteListenersManagerImplClass;
    
    /**
     * Created when the class is initialized. It is used only for info-level messages about
     * registration and unregistration.
     */
    private static Log _logger = LogFactory.getEasyLog(remoteListenersManagerImplClass == null ? (remoteListenersManagerImplClass = loadClass("dortanor.framework.shared.notification.service.remote.RemoteListenersManagerImpl")) : remoteListenersManagerImplClass);
    
    /**
     * defines publisher/subscriber factory.
     */
    private JMSChangesPublisherSubscriberFactory _publisherSubscriberFactory;
    
    /**
     * defines chages subscribers which are used for subscribing to changes.
     */
    private Map _changesSubscribers;
        
    /**
     * Starts with an empty subscriber map. The factory is stored as given and must produce both
     * publishers and subscribers.
     */
    RemoteListenersManagerImpl(ListenersContainer listenersContainer, ChangesDispatcher changesDispatcher, JMSChangesPublisherSubscriberFactory publisherFactory) {
        super(listenersContainer, changesDispatcher);
        setChangesSubscribers(new HashMap());
        setPublisherSubscriberFactory(publisherFactory);
    }

    /**
     * @see dortanor.framework.shared.notification.service.impl.AbstractListenersManager#startUp()
     */
    public void startUp() {
        // Adds a log message after the base class's start-up. It starts no subscribers; those are
        // created per registration.
        super.startUp();
        MamLogFactory.getMamInfoLog().info("Remote listeners manager is started up properly !!!");
    }

    /**
     * @see dortanor.framework.shared.notification.service.impl.AbstractListenersManager#shutdown()
     */    
    public void shutdown() {
        // The base shutdown runs first. Subscribers still held in the map are not touched here;
        // they are shut down only by unregister.
        super.shutdown();
        MamLogFactory.getMamInfoLog().info("Remote listeners manager is shut down properly !!!");
    }    
    
    /**
     * @param filter
     * @param listener
     * @param context
     * @see dortanor.framework.shared.notification.service.ListenersManager#register(dortanor.framework.shared.notification.filter.CmdbNotificationFilter, dortanor.framework.shared.change.CmdbChangeListenerFineGrained, dortanor.framework.shared.manage.MamContext)
     */
    public void register(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained listener, MamContext context) {
        /* register listener in local listeners container. */
        super.register(filter, listener, context);

        /* create changes subscriber for specified listener and register to listener on client's side.*/
        createAndRegisterCorseGrainedRemoteListenerAgent(filter, listener, context);
        
        // Reached only when both the local and the remote registration succeeded. A remote failure
        // throws before this point.
        if (_logger.isInfoEnabled()) {
            _logger.info("fine grained " + listener + " with filter: " + filter + " was registered successfully, context [" + context + "] !!!");
        }
    }

    /**
     * @param filter
     * @param listener
     * @param context
     * @see dortanor.framework.shared.notification.service.ListenersManager#register(dortanor.framework.shared.notification.filter.CmdbNotificationFilter, dortanor.framework.shared.change.CmdbChangeListenerCorseGrained, dortanor.framework.shared.manage.MamContext)
     */
    public void register(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained listener, MamContext context) {
        /* register listener in local listeners container. */
        super.register(filter, listener, context);

        /* create changes subscriber for specified listener and register to listener on client's side.*/
        createAndRegisterCorseGrainedRemoteListenerAgent(filter, listener, context);
        
        if (_logger.isInfoEnabled()) {
            _logger.info("corse grained " + listener + " with filter: " + filter + " was registered successfully, context [" + context + "] !!!");
        }        
    }

    /**
     * @param listener
     * @param context
     * @see dortanor.framework.shared.notification.service.ListenersManager#register(dortanor.framework.shared.change.CmdbChangeListenerFineGrained, dortanor.framework.shared.manage.MamContext)
     */
    public void register(CmdbChangeListenerFineGrained listener, MamContext context) {
        // Local registration happens first, then the remote agent is registered with no filter.
        super.register(listener, context);        
        // A null filter makes the register operation use the command constructor that takes no
        // filter.
        createAndRegisterCorseGrainedRemoteListenerAgent(null, listener, context);
                        
        if (_logger.isInfoEnabled()) {
            _logger.info("fine grained " + listener + " without filter was registered successfully, context [" + context + "] !!!");
        }        
    }

    /**
     * @param listener
     * @param context
     * @see dortanor.framework.shared.notification.service.ListenersManager#register(dortanor.framework.shared.change.CmdbChangeListenerCorseGrained, dortanor.framework.shared.manage.MamContext)
     */
    public void register(CmdbChangeListenerCorseGrained listener, MamContext context) {
        // Same order as the fine-grained variant: local first, then the remote agent with no
        // filter.
        super.register(listener, context);        
        createAndRegisterCorseGrainedRemoteListenerAgent(null, listener, context);
        
        if (_logger.isInfoEnabled()) {
            _logger.info("corse grained " + listener + " without filter was registered successfully, context [" + context + "] !!!");
        }            
    }

    /**
     * @param listenerID
     * @param context
     * @see dortanor.framework.shared.notification.service.ListenersManager#unregister(dortanor.framework.shared.change.id.ChangeListenerID, dortanor.framework.shared.manage.MamContext)
     */
    public void unregister(ChangeListenerID listenerID, MamContext context) {
        // The remote agent is removed before the local listener. If the remote call throws, the
        // finally block still shuts down the subscriber. The exception then propagates, and
        // super.unregister is not reached.
        unregisterCorseGrainedRemoteListenerAgent(listenerID, context);
        super.unregister(listenerID, context);
        
        if (_logger.isInfoEnabled()) {
            _logger.info("listener ID: " + listenerID + " of context: " + context + " was unregistered successfully !!!");
        }        
    }

    /**
     * validates specified context is not null.
     * @param context
     */
    private void validateContext(MamContext context) {
        // Called at the start of both the remote register path and the remote unregister path, so
        // a null context fails before any subscriber is created or removed.
        if (context == null) {
            throw new IllegalArgumentException("context is null !!!");
        }        
    }

    /**
     * constructs remote context to be used when changes subscribers are registered
     * in server's corse grained listener container.
     * 
     * @param customerID
     * @return MamContext
     * 
     * @see dortanor.framework.shared.notification.service.impl.AbstractListenersManager#getContext(dortanor.framework.shared.manage.customer.id.MamCustomerID)
     */
    protected MamContext getContext(MamCustomerID customerID) {
        // Builds the context for the given customer from fixed arguments. It overrides the base
        // class's way of getting a context for a customer.
        return MamContextFactory.create(customerID, -1, "CMDB");
    }

    /**
     * creates subscriber to changes.
     * @param listenerID
     */
    private void createChangesSubscriber(ChangeListenerID listenerID) {
        // The subscriber ID is the listener ID's string form. The same string keys the map and
        // names the publisher in createListenerAgent, which is what lets messages find this
        // subscriber.
        final String subscriberID = listenerID.toString();
        final ChangesReceiver changesReceiver = getPublisherSubscriberFactory().createSubscriber(this, subscriberID);
        // The subscriber is started before it is stored, and before the server registration is
        // attempted. This way it is already listening when the server agent begins publishing.
        changesReceiver.startUp();
        // A second registration with an equal ID string replaces the existing map entry.
        getChangesSubscribers().put(subscriberID, changesReceiver);
    }

    /**
     * removes changes subscriber.
     * @param listenerID
     */
    private void removeChangesSubscriber(ChangeListenerID listenerID) {
        final String subscriberID = listenerID.toString();
        // Removing by ID string returns the subscriber created for that listener, or null if none
        // is held.
        final ChangesReceiver changesReceiver = (ChangesReceiver) getChangesSubscribers().remove(subscriberID);
        if (changesReceiver != null) {
            // A missing entry is ignored, so removing twice or removing after a failed
            // registration is harmless.
            changesReceiver.shutdown();
        }
    }    

    /**
     * unregisters listener agent from CMDB BL's container.
     * @param listenerID
     * @param context
     */
    private void unregisterCorseGrainedRemoteListenerAgent(ChangeListenerID listenerID, MamContext context) {
        // Validation happens before the try, so a null context throws without removing the
        // subscriber.
        validateContext(context);        
        try {
            // Sends the unregister command for this listener ID through a newly created RMI API.
            getCmdbApi().executeOperation(createUnregisterOperation(listenerID), context);
        }
        finally {
            // Runs whether the remote call succeeded or failed, so the local subscriber never
            // outlives an unregister attempt.
            removeChangesSubscriber(listenerID);
        }
    }    
    
    /**
     * creates and registers corse grained remote listener agent in CMDB BL.
     * @param filter
     * @param listener
     * @param context
     */
    private void createAndRegisterCorseGrainedRemoteListenerAgent(CmdbNotificationFilter filter, CmdbChangeListener listener, MamContext context) {
        // A null context fails here, before a subscriber is started.
        validateContext(context);        
        
        // The subscriber is created and started first. A failure at this step throws before any
        // remote call is made.
        createChangesSubscriber(listener.getID());
        try {
            // The server registers an agent built with the customer ID taken from the context.
            getCmdbApi().executeOperation(createListenerAndRegisterOperation(filter, listener, context.getCustomerID()), context);
        }
        catch (Throwable th) {
            // Any Throwable, including Errors, undoes the subscriber created above and is rethrown
            // as NotificationRuntimeException with the error's text in the message. The listener
            // stays registered locally through super.register.
            removeChangesSubscriber(listener.getID());
            throw new NotificationRuntimeException("coudn't register corse grained listener: " + listener + " due to error: " + th);
        }        
    }

    /**
     * creates unregister operation for specified listener.
     * @param listenerID
     * @return MamOperation
     */
    private MamOperation createUnregisterOperation(ChangeListenerID listenerID) {
        // The command carries only the listener ID, which must match the ID the agent was
        // registered with.
        return new DeploymentCommandUnregisterListener(listenerID);
    }    
    
    /**
     * creates register operation of a listener agent for specified listener.
     * @param notificationFilter
     * @param listener
     * @param customerID
     * @return MamOperation
     */
    private MamOperation createListenerAndRegisterOperation(CmdbNotificationFilter notificationFilter, CmdbChangeListener listener, MamCustomerID customerID) {
        CmdbChangeListenerCorseGrained listenerAgent = createListenerAgent(listener, customerID);
        // Chooses the command constructor by filter. If the filter is null, the filter-less one is
        // used; otherwise the filter is passed along with the agent.
        return notificationFilter == null ? new DeploymentCommandRegisterCorseGrainedListener(listenerAgent) : new DeploymentCommandRegisterCorseGrainedListener(listenerAgent, notificationFilter);
    }

    /**
     * creates agent which publishes changes of specified listener.
     */
    private CmdbChangeListenerCorseGrained createListenerAgent(CmdbChangeListener listener, MamCustomerID customerID) {
        // The agent takes the listener's subsystem and ID, the caller's customer ID, and a
        // publisher named by the ID string. As a result, changes it publishes match the subscriber
        // created for the same listener.
        return new CorseGrainedRemoteListenerAgent(listener.getSubsystem(), customerID, getPublisherSubscriberFactory().createPublisher(listener.getID().toString()), listener.getID());
    }

    /**
     * @return the cmdbApi
     */
    private MamApi getCmdbApi() {
        // Each call asks the factory for a new API of the RMI type; nothing is cached in this
        // class.
        return MamApiFactory.createAPI(MamApi.RMI_TYPE);
    }

    /**
     * @return the publisherSubscriberFactory
     */
    private JMSChangesPublisherSubscriberFactory getPublisherSubscriberFactory() {
        return _publisherSubscriberFactory;
    }

    /**
     * @param publisherSubscriberFactory the publisherSubscriberFactory to set
     */
    private void setPublisherSubscriberFactory(JMSChangesPublisherSubscriberFactory publisherSubscriberFactory) {
        _publisherSubscriberFactory = publisherSubscriberFactory;
    }
    
    /**
     * @return the changesSubscribers
     */
    private Map getChangesSubscribers() {
        return _changesSubscribers;
    }
    
    /**
     * @param changesSubscribers the changesSubscribers to set
     */
    private void setChangesSubscribers(Map changesSubscribers) {
        _changesSubscribers = changesSubscribers;
    }    
    
    /**
     * The object sent to the server in place of the real listener. It reports the listener's ID,
     * subsystem and customer, and forwards every change set to its publisher tagged with that ID.
     */
    private static class CorseGrainedRemoteListenerAgent implements CmdbChangeListenerCorseGrained {
        
        /**
         * defines receiver of the changes.
         */
        private ChangesHandler _changesSender;
        
        /**
         * defines listener ID.
         */
        private ChangeListenerID _id;
        
        /**
         * defines listener subsystem.
         */
        private MamConstants.Subsystem _subsystem;
        
        /**
         * defines customer ID.
         */
        private MamCustomerID _customerID;

        /**
         * Only the sender is checked for null. The subsystem, customer and ID are stored as given.
         */
        public CorseGrainedRemoteListenerAgent(MamConstants.Subsystem subsystem, MamCustomerID customerID, ChangesHandler changesSender, ChangeListenerID id) {
            setSubsystem(subsystem);
            setCustomerID(customerID);
            setId(id);
            setChangesSender(changesSender);
        }

        /**
         * @return
         * @see dortanor.framework.shared.change.CmdbChangeListener#getSubsystem()
         */
        public MamConstants.Subsystem getSubsystem() {
            return _subsystem;
        }

        /**
         * @return
         * @see dortanor.framework.shared.change.CmdbChangeListener#getID()
         */
        public ChangeListenerID getID() {
            return _id;
        }

        /**
         * @return
         * @see dortanor.framework.shared.change.CmdbChangeListenerCorseGrained#getCustomerID()
         */
        public MamCustomerID getCustomerID() {
            return _customerID;
        }

        /**
         * 
         * @see dortanor.framework.shared.change.CmdbChangeListener#startUp()
         */
        public void startUp() {
            // Starting the agent starts its publisher; the agent has no other resources.
            getChangesSender().startUp();
        }

        /**
         * 
         * @see dortanor.framework.shared.change.CmdbChangeListener#shutdown()
         */
        public void shutdown() {
            // Stopping the agent stops its publisher.
            getChangesSender().shutdown();
        }

        /**
         * @param changes
         * @see dortanor.framework.shared.change.CmdbChangeListenerCorseGrained#onChanges(dortanor.framework.shared.change.CmdbChanges)
         */
        public void onChanges(CmdbChanges changes) {
            // Adds the agent's listener ID to each change set. This is the ID that onChanges
            // receives on the subscriber side.
            getChangesSender().onChanges(changes, getID());
        }

        /**
         * @param id the iD to set
         */
        public void setId(ChangeListenerID id) {
            // Public, unlike the other setters, so the ID can be replaced after construction.
            _id = id;
        }

        /**
         * @param subsystem the subsystem to set
         */
        private void setSubsystem(MamConstants.Subsystem subsystem) {
            _subsystem = subsystem;
        }

        /**
         * @param customerID the customerID to set
         */
        private void setCustomerID(MamCustomerID customerID) {
            _customerID = customerID;
        }
        
        /**
         * @return the changesSender
         */
        private ChangesHandler getChangesSender() {
            return _changesSender;
        }

        /**
         * @param changesSender the changesSender to set
         */
        private void setChangesSender(ChangesHandler changesSender) {
            // A null sender is rejected, so startUp, shutdown and onChanges can call it without
            // checking.
            if (changesSender == null) {
                throw new IllegalArgumentException("changes receiver is null !!!");
            }
            _changesSender = changesSender;
        }
    }
    
    /**
     * inner use only.
     */
    static Class loadClass(String className) {
        // Same helper as in the subscriber. It lets the static logger initializer resolve a class
        // by name without handling a checked exception.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfEx) {
            throw new NoClassDefFoundError(cnfEx.getMessage());
        }
    }
}
