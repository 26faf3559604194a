/*
 * Creates a session bean for each of four server components by looking up its home interface
 * through HomeFactory and calling create() on it. Every getter turns a RemoteException or
 * CreateException into an error log entry and a null return, so callers must check for null
 * instead of catching an exception. The shared log category is set by the static initializer when
 * the class loads, before any getter can run.
 */
package dortanor.server.utils;

import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.world.manager.beans.rawevents.RawEventsSession;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSession;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

import org.apache.log4j.Category;

public class SessionBeanFactory {
    /**
     * Set once in the static initializer; the catch blocks in every getter rely on it being
     * non-null.
     */
    protected static Category cat;

    /**
     * Like the three getters below, this calls create() again on every invocation; no bean is
     * cached in this class, so repeated calls yield separate beans.
     */
    public static CorrelationManagerSession getCorrelationSession() {
        try {
            return HomeFactory.getCorrelationManagerSessionHome().create();
        } catch (RemoteException re) {
            cat.error("getCorrelationManagerSession cant get event bean ", re);
            return null;
        } catch (CreateException ce) {
            cat.error("getCorrelationManagerSession cant get event bean ", ce);
            return null;
        }
    }

    public static EventManagerSession getEventSession() {
        try {
            return HomeFactory.getEventManagerSessionHome().create();
        } catch (RemoteException re) {
            cat.error("getEventSession cant get event bean ", re);
            return null;
        } catch (CreateException ce) {
            cat.error("getEventSession cant get event bean ", ce);
            return null;
        }
    }

    public static RawEventsSession getRawEventSession() {
        try {
            return HomeFactory.getRawEventsSessionHome().create();
        } catch (RemoteException re) {
            cat.error("getRawEventsSession cant get event bean ", re);
            return null;
        } catch (CreateException ce) {
            cat.error("getRawEventsSession cant get event bean ", ce);
            return null;
        }
    }

    public static PQLManagerSession getPqlSession() {
        try {
            return HomeFactory.getPQLManagerSessionHome().create();
        } catch (RemoteException re) {
            cat.error("getPQLManagerSession cant get event bean ", re);
            return null;
        } catch (CreateException ce) {
            cat.error("getPQLManagerSession cant get event bean ", ce);
            return null;
        }
    }

    /**
     * Holds the Class object after its first lookup, so the initializer resolves the name only
     * once; it is null until then.
     */
    static Class sessionBeanFactoryClass;

    static {
        cat = Category.getInstance((sessionBeanFactoryClass == null ? (sessionBeanFactoryClass = classForName("dortanor.server.utils.SessionBeanFactory"))
                : sessionBeanFactoryClass).getName());
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, which is unchecked, so the static
     * initializer can call it without handling a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
