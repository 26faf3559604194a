/*
 * Delivers changes by calling ChangesPublisher.publish for each listener the base class selects,
 * with no executor in between; ChangesDispatcherFactory.create returns this dispatcher.
 */
package dortanor.framework.shared.notification.service.impl;

import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;
import dortanor.framework.shared.notification.service.util.ChangesPublisher;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

class ChangesDispatcherImpl extends AbstractChangesDispatcher {

    /**
     * The logger is created once, when the class is initialized; the Class object is cached in
     * changesDispatcherImplClass and loaded by name on first use.
     */
    private static Log _logger = LogFactory.getEasyLog((ChangesDispatcherImpl.changesDispatcherImplClass == null) ? (ChangesDispatcherImpl.changesDispatcherImplClass = loadClass("dortanor.framework.shared.notification.service.impl.ChangesDispatcherImpl")) : ChangesDispatcherImpl.changesDispatcherImplClass);
    static Class changesDispatcherImplClass;

    protected Log getLog() {
        return _logger;
    }

    protected void concreteDispatchCorseGraindListener(CmdbChanges changes,
            ListenerDataCorseGrained listenerDataCorseGrained) {
        ChangesPublisher.publish(listenerDataCorseGrained.getCorseGrainedListener(), changes);
    }

    protected void concreteDispatchFineGraindListener(CmdbChanges changes,
            ListenerDataFineGrained fineGrainedListenerData) {
        ChangesPublisher.publish(fineGrainedListenerData.getFineGrainedListener(), changes);
    }

    /**
     * Loads a class by its fully qualified name and rethrows ClassNotFoundException as
     * NoClassDefFoundError, which from the static initializer stops this class from initializing.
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
