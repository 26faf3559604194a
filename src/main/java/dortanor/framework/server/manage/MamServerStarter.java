package dortanor.framework.server.manage;

import dortanor.common.system.defines.SystemParameters;
import dortanor.framework.server.base.cfg.impl.WorkaroundSettingsReader;
import dortanor.framework.shared.base.MamConstants;
import dortanor.server.knowledgebase.DbFinals;
import dortanor.server.knowledgebase.OnlineDBCreator;

import com.mercury.am.platform.controller.ServiceDescriptor;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.util.TopazConfiguration;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;

import host.container.SessionContainer;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.h2.tools.Server;
import org.jboss.naming.Util;
import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;

/**
 * Starts the server un-controlled, so that startUp loads the default customer itself, keeps it
 * running until the process is stopped, and then shuts it down.
 */
public class MamServerStarter {

  public static void main(String[] args) throws Exception {
    // Started before the hook is registered, so a startup failure ends main without running
    // shutdown.
    final MamServer server = start();
    Runtime.getRuntime().addShutdownHook(new Thread("MamServer shutdown") {
      public void run() {
        // Cleared before shutdown so that the server counts as down while it stops.
        SystemParameters.SERVER_IS_UP = false;
        server.shutdown();
      }
    });
    // Joining its own thread never returns, so main waits until the process is stopped and the
    // hook runs.
    Thread.currentThread().join();
  }

  /**
   * Starts the server, and does what its hosting container did: loads the configuration first, and
   * then starts the service of the default customer (knowledge base, its CMDB listener, world
   * manager and collectors), and marks the server up.
   */
  public static MamServer start() throws Exception {
    // Read by the MamServer constructor: "no" means no controller, so startUp loads the default customer.
    System.setProperty(MamConstants.HA.PropertyNames.MAM_CONTROL_PROPERTY, MamConstants.HA.PropertyValues.CMDB_CONTROL_PROPERTY_NO);
    SystemParameters.loadConfigurations();
    // Naming starts first: the database and the broker bind their objects into it, and the steps
    // after them look it up.
    startNaming();
    startDatabase();
    startBroker();
    SystemParameters.IS_IN_SERVER = true;
    SessionContainer.bindHomes(new InitialContext());
    SessionContainer.deployMessageBeans(new InitialContext());
    CmdbApiFactory.serve(new InitialContext());
    MamServer server = MamServer.getInstance();
    server.startUp();
    // Only the first service of the server is started, for the default customer.
    server.startService(ServiceDescriptor.getDescriptor(server.getServices()[0], MamConstants.Customer.Default.ID.getID()));
    // Set only once the service has started. Any exception above leaves it untouched.
    SystemParameters.SERVER_IS_UP = true;
    return server;
  }

  /**
   * Starts the naming service, listening on this machine only, at the port of the provider url
   * (the system property, else jndi.properties).
   */
  static void startNaming() throws Exception {
    Properties jndi = new Properties();
    // jndi.properties must be on the class path. Without it the stream is null and load throws.
    jndi.load(MamServerStarter.class.getClassLoader().getResourceAsStream("jndi.properties"));
    // The system property overrides the file. It is read before the next line clears it.
    String url = System.getProperty(Context.PROVIDER_URL, jndi.getProperty(Context.PROVIDER_URL));
    // The server's own contexts use its naming service in this process, as in its host.
    System.setProperty(Context.PROVIDER_URL, "");
    NamingBeanImpl naming = new NamingBeanImpl();
    naming.start();
    Main main = new Main();
    main.setNamingInfo(naming);
    // Naming listens on loopback only, so other machines cannot reach it.
    main.setBindAddress("127.0.0.1");
    main.setRmiBindAddress("127.0.0.1");
    main.setPort(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
    main.start();
  }

  /**
   * Starts the JMS broker at the url of the jms bundle, listening on this machine only, and binds
   * its connection factory and the destinations in naming: under the factory names of the bundle
   * and of the notification settings, and a topic or queue under each bundle name that ends in
   * "Topic" or "Queue", and the notification topic.
   */
  static void startBroker() throws Exception {
    ResourceBundle jms = ResourceBundle.getBundle("jms");
    BrokerService broker = new BrokerService();
    // Messages are kept in memory only and are lost when the process stops. No JMX agent is
    // started.
    broker.setPersistent(false);
    broker.setUseJmx(false);
    // The same broker_url serves as the connector and as the factory's url, so clients connect
    // where the broker listens.
    broker.addConnector(jms.getString("broker_url"));
    broker.start();
    // Set as properties, they stay in the factory's naming reference: every JVM that looks it up
    // reads the object messages, which carry the program's own classes.
    Properties factoryProperties = new Properties();
    factoryProperties.setProperty("brokerURL", jms.getString("broker_url"));
    factoryProperties.setProperty("trustAllPackages", "true");
    ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory();
    factory.setProperties(factoryProperties);
    Context naming = new InitialContext();
    WorkaroundSettingsReader notification = new WorkaroundSettingsReader();
    // The factory is bound under the notification name as well as under the bundle's factory
    // names.
    Util.bind(naming, notification.getString(MamConstants.Notification.NOTIFICATION_JMS_CONNECTION_FACTORY), factory);
    String notificationTopic = notification.getString(MamConstants.Notification.NOTIFICATION_TOPIC_JNDI_NAME);
    Util.bind(naming, notificationTopic, new ActiveMQTopic(notificationTopic));
    // Keys ending in "_connection_factory_name" get the factory. Other values are bound by their
    // suffix, and the rest are skipped.
    for (String key : jms.keySet()) {
      String name = jms.getString(key);
      if (key.endsWith("_connection_factory_name")) {
        Util.bind(naming, name, factory);
      } else if (name.endsWith("Topic")) {
        Util.bind(naming, name, new ActiveMQTopic(name));
      } else if (name.endsWith("Queue")) {
        Util.bind(naming, name, new ActiveMQQueue(name));
      }
    }
  }

  /**
   * Runs the database, H2 in Oracle mode, as a TCP server at the configured database host and port
   * on this machine only, each database named by its SID in the db folder of the home folder;
   * gives it what the program reads of the database's own (dictionary view, EMPTY_BLOB), and binds
   * the server's data source to the default database.
   */
  static void startDatabase() throws Exception {
    // Set before the server is created, as H2 reads it for its listening address.
    System.setProperty("h2.bindAddress", SystemParameters.DEFAULT_DB_HOST);
    // -ifNotExists lets the first connection create a missing database. -tcpDaemon keeps the
    // server's threads from holding the JVM.
    Server.createTcpServer("-tcpPort", SystemParameters.DEFAULT_DB_PORT, "-tcpDaemon", "-ifNotExists",
        "-baseDir", new File(TopazConfiguration.getTopazHome(), "db").getPath()).start();
    OracleDataSource dataSource = new OracleDataSource();
    dataSource.setURL("jdbc:oracle:thin:@" + SystemParameters.DEFAULT_DB_HOST + ":" + SystemParameters.DEFAULT_DB_PORT + ":"
        + SystemParameters.DEFAULT_DB_SID);
    dataSource.setUser(SystemParameters.DEFAULT_DB_USER);
    dataSource.setPassword(SystemParameters.DEFAULT_DB_PASS);
    // The connection is closed once the commands have run. The data source stays usable for the
    // server.
    try (Connection connection = dataSource.getConnection()) {
      new OnlineDBCreator().runSqlCommands(connection, DbFinals.FILE_MAIN_COMMANDS);
    }
    // Bound last, so the name exists only after the database has accepted a connection and run the
    // commands.
    new InitialContext().bind("java:/dortanorDataSource", dataSource);
  }
}
