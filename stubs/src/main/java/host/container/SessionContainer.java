// Stand-in for the application server's EJB container: binds in naming a home for each session bean, exported with java.rmi, whose create() makes the bean and hands each call on to it.
package host.container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.naming.Context;

import org.apache.log4j.Logger;
import org.jboss.naming.Util;

public class SessionContainer {

  private static final Logger log = Logger.getLogger(SessionContainer.class);

  /** JNDI name and home interface of each session bean; the bean is the home's name with "Bean" for "Home". */
  private static final String[][] HOMES = {
    {"dortanor/MamApiSessionHome", "dortanor.framework.client.manage.api.beans.api.MamApiSessionHome"},
    // the name that the remote MAM API looks its home up under
    {"ViewSys", "dortanor.framework.client.manage.api.beans.api.MamApiSessionHome"},
    {"dortanor/WebMapSessionHome", "dortanor.server.mapserver.beans.webmap.WebMapSessionHome"},
    {"dortanor/UserManagerSessionHome", "dortanor.server.mapserver.beans.usermanager.UserManagerSessionHome"},
    {"dortanor/PackagingSessionHome", "dortanor.server.packaging.beans.packaging.PackagingSessionHome"},
    {"dortanor/ViewCacheSessionHome", "dortanor.server.cache.viewcache.beans.viewcache.ViewCacheSessionHome"},
    {"dortanor/ReportSessionHome", "dortanor.server.world.report.beans.report.ReportSessionHome"},
    {"dortanor/RawEventsSessionHome", "dortanor.server.world.manager.beans.rawevents.RawEventsSessionHome"},
    {"dortanor/WorldManagerSessionHome", "dortanor.server.world.manager.beans.manager.WorldManagerSessionHome"},
    {"dortanor/PQLManagerSessionHome", "dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome"},
    {"dortanor/CorrelationManagerSessionHome", "dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSessionHome"},
    {"dortanor/EventManagerSessionHome", "dortanor.server.events.beans.eventmanager.EventManagerSessionHome"},
    {"dortanor/CollectorsUtilitiesSessionHome", "dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome"},
    {"dortanor/LogicalObjectManagerSessionHome", "dortanor.server.logicalobjects.beans.logicalobjectmanager.LogicalObjectManagerSessionHome"},
  };

  /** The exported homes, held so that they stay exported while nothing else refers to them. */
  private static final List<Remote> homes = new ArrayList<Remote>();

  /** Binds the home of each session bean whose class is there; a home without its bean is skipped. */
  public static void bindHomes(Context context) throws Exception {
    for (String[] home : HOMES) {
      Class homeInterface = Class.forName(home[1]);
      String beanName = home[1].substring(0, home[1].length() - "Home".length()) + "Bean";
      Class beanClass;
      try {
        beanClass = Class.forName(beanName);
      } catch (ClassNotFoundException e) {
        log.info("No bean " + beanName + ": " + home[0] + " is not bound");
        continue;
      }
      Remote proxy = export(homeInterface, new Home(beanClass));
      homes.add(proxy);
      Util.bind(context, home[0], UnicastRemoteObject.toStub(proxy));
    }
  }

  private static Remote export(Class remoteInterface, InvocationHandler handler) throws Exception {
    Remote proxy = (Remote) Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] {remoteInterface}, handler);
    UnicastRemoteObject.exportObject(proxy, 0);
    return proxy;
  }

  /**
   * The home of one session bean: each create makes a new bean, calls its ejbCreate of the same
   * parameter types, and returns the bean's own remote object.
   */
  private static class Home implements InvocationHandler {

    private final Class beanClass;

    Home(Class beanClass) {
      this.beanClass = beanClass;
    }

    public Object invoke(Object proxy, Method create, Object[] args) throws Throwable {
      if (create.getDeclaringClass() == Object.class) {
        return create.invoke(this, args);
      }
      SessionBean bean = (SessionBean) beanClass.getDeclaredConstructor().newInstance();
      bean.setSessionContext(null);
      try {
        beanClass.getMethod("ejbC" + create.getName().substring(1), create.getParameterTypes()).invoke(bean, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      return UnicastRemoteObject.toStub(export(create.getReturnType(), new Delegate(bean)));
    }
  }

  /** Calls the target's method of the same name and parameter types; remove() ends a session bean. */
  private static class Delegate implements InvocationHandler {

    private final Object target;

    Delegate(Object target) {
      this.target = target;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getDeclaringClass() == EJBObject.class && method.getName().equals("remove")) {
        ((SessionBean) target).ejbRemove();
        UnicastRemoteObject.unexportObject((Remote) proxy, true);
        return null;
      }
      try {
        return target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  }
}
