// Stand-in for the application server's EJB container: binds in naming a home for each session bean, exported with java.rmi, whose create() makes the bean and hands each call on to it; subscribes each message bean to its topics.
package host.container;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBObject;
import javax.ejb.MessageDrivenBean;
import javax.ejb.SessionBean;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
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

  /** Each message bean, the naming name of its connection factory, and those of the topics it receives. */
  private static final String[][] MESSAGE_BEANS = {
    {"dortanor.server.events.beans.eventmanager.EventManagerMessageBean", "dortanor/TopicConnectionFactory",
        "dortanor/worldTopic", "dortanor/eventManagerTopic"},
  };

  /** The connections of the message beans, held so that they stay open. */
  private static final List<TopicConnection> connections = new ArrayList<TopicConnection>();

  /** Each exported object of this JVM, by its key (held so that it stays exported): calls from this JVM go to it directly. */
  private static final Map<String, Remote> local = new ConcurrentHashMap<String, Remote>();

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
      Util.bind(context, home[0], export(homeInterface, new Home(beanClass)));
    }
  }

  /**
   * Makes each message bean (setMessageDrivenContext with no context, ejbCreate) and hands it each
   * message of its topics, a session for each topic.
   */
  public static void deployMessageBeans(Context context) throws Exception {
    for (String[] bean : MESSAGE_BEANS) {
      MessageDrivenBean instance = (MessageDrivenBean) Class.forName(bean[0]).getDeclaredConstructor().newInstance();
      // Message beans get a null context here, where an EJB container passes a
      // MessageDrivenContext.
      instance.setMessageDrivenContext(null);
      instance.getClass().getMethod("ejbCreate").invoke(instance);
      TopicConnection connection = ((TopicConnectionFactory) context.lookup(bean[1])).createTopicConnection();
      for (int i = 2; i < bean.length; i++) {
        TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createSubscriber((Topic) context.lookup(bean[i])).setMessageListener((MessageListener) instance);
      }
      connection.start();
      connections.add(connection);
    }
  }

  /**
   * Exports a proxy of the interface over the handler, and returns its reference: in this JVM the
   * reference calls the handler with the caller's own arguments, as the host's in-server calls did;
   * in another JVM it calls through java.rmi.
   */
  private static Remote export(Class remoteInterface, InvocationHandler handler) throws Exception {
    Remote proxy = (Remote) Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] {remoteInterface}, handler);
    UnicastRemoteObject.exportObject(proxy, 0);
    String key = UUID.randomUUID().toString();
    local.put(key, proxy);
    return (Remote) Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] {remoteInterface},
        new Reference(key, UnicastRemoteObject.toStub(proxy)));
  }

  /** An exported object as its callers hold it. */
  private static class Reference implements InvocationHandler, Serializable {

    private final String key;

    private final Remote stub;

    Reference(String key, Remote stub) {
      this.key = key;
      this.stub = stub;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      Remote exported = local.get(key);
      if (exported != null) {
        return Proxy.getInvocationHandler(exported).invoke(exported, method, args);
      }
      try {
        return method.invoke(stub, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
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
      // The bean gets a null SessionContext, unlike an EJB container, so a bean that uses its
      // context gets a NullPointerException.
      bean.setSessionContext(null);
      try {
        beanClass.getMethod("ejbC" + create.getName().substring(1), create.getParameterTypes()).invoke(bean, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      Delegate delegate = new Delegate(bean);
      return delegate.reference = export(create.getReturnType(), delegate);
    }
  }

  /** Calls the target's method of the same name and parameter types; remove() ends a session bean. */
  private static class Delegate implements InvocationHandler {

    private final Object target;

    /** The reference that export gave this bean's remote object. */
    private Remote reference;

    Delegate(Object target) {
      this.target = target;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // Only remove is served here; the other EJBObject methods go to the bean by name, where an
      // EJB container answers them itself.
      if (method.getDeclaringClass() == EJBObject.class && method.getName().equals("remove")) {
        ((SessionBean) target).ejbRemove();
        UnicastRemoteObject.unexportObject(local.remove(((Reference) Proxy.getInvocationHandler(reference)).key), true);
        return null;
      }
      // Calls can reach one bean at the same time here, where an EJB container lets one call at a
      // time into a session bean.
      try {
        return target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  }
}
