/*
 * Dispatches changes through an OperationExecutor instead of calling listeners itself. For each
 * listener the base class selects, it wraps the publisher name, the listener and the changes in a
 * publish command of the matching grain. It then submits that command through
 * executeAsynchronousOperation. ChangesDispatcherFactory.createConcurrentDispatcher returns this
 * dispatcher.
 */
package dortanor.framework.shared.notification.service.impl;

import dortanor.framework.server.notification.task.publish.operation.command.impl.NotificationPublishCommandPublishCorseGrained;
import dortanor.framework.server.notification.task.publish.operation.command.impl.NotificationPublishCommandPublishFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.manage.operation.util.OperationExecutor;
import dortanor.framework.shared.notification.service.listener.ListenerData;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

class ConcurrentDispatcherImpl extends AbstractChangesDispatcher {

    /**
     * Logger and cached Class object are set up the same way as in ChangesDispatcherImpl.
     */
    private static Log _logger = LogFactory.getEasyLog((ConcurrentDispatcherImpl.concurrentDispatcherImplClass == null) ? (ConcurrentDispatcherImpl.concurrentDispatcherImplClass = loadClass("dortanor.framework.shared.notification.service.impl.ConcurrentDispatcherImpl")) : ConcurrentDispatcherImpl.concurrentDispatcherImplClass);
    /**
     * Set once by the constructor and never null; every publish command goes through it.
     */
    private OperationExecutor _operationExecutor;
    static Class concurrentDispatcherImplClass;

    public ConcurrentDispatcherImpl(OperationExecutor operationExecutor) {
        setOperationExecutor(operationExecutor);
    }

    protected void concreteDispatchCorseGraindListener(CmdbChanges changes,
            ListenerDataCorseGrained listenerDataCorseGrained) {
        NotificationPublishCommandPublishCorseGrained op = new NotificationPublishCommandPublishCorseGrained(
                listenerDataCorseGrained.getPublisherName(), listenerDataCorseGrained.getCorseGrainedListener(), changes);
        getOperationExecutor().executeAsynchronousOperation(op);
        // Logged after submission, so the debug line records the hand-off to the executor rather
        // than delivery to the listener.
        logDispatching(listenerDataCorseGrained, changes);
    }

    protected void concreteDispatchFineGraindListener(CmdbChanges changes,
            ListenerDataFineGrained listenerDataFineGrained) {
        NotificationPublishCommandPublishFineGrained op = new NotificationPublishCommandPublishFineGrained(
                listenerDataFineGrained.getPublisherName(), listenerDataFineGrained.getFineGrainedListener(), changes);
        getOperationExecutor().executeAsynchronousOperation(op);
        // Same steps as the corse-grained path, using the fine-grained command type and listener.
        logDispatching(listenerDataFineGrained, changes);
    }

    private void logDispatching(ListenerData listenerData, CmdbChanges changes) {
        // The guard skips building the message, which calls changes.size() and the listener's
        // toString, when debug logging is off.
        if (_logger.isDebugEnabled()) {
            _logger.debug(changes.size() + " changes were sent to publisher: " + listenerData.getPublisherName() + ""
                    + " for listener: " + listenerData.getListener());
        }
    }

    protected Log getLog() {
        return _logger;
    }

    private OperationExecutor getOperationExecutor() {
        return _operationExecutor;
    }

    private void setOperationExecutor(OperationExecutor operationExecutor) {
        if (operationExecutor == null) {
            throw new IllegalArgumentException("operation executor is null !!!");
        }
        _operationExecutor = operationExecutor;
    }

    /**
     * Same lookup as in ChangesDispatcherImpl: a missing class becomes NoClassDefFoundError.
     */
    static Class loadClass(String s) {
        try {
            Class ret = Class.forName(s);
            return ret;
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
