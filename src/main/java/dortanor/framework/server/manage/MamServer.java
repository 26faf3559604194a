package dortanor.framework.server.manage;

import dortanor.framework.client.manage.api.impl.AbstractMamApi;
import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.base.cfg.SettingsLoader;
import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.base.cfg.impl.SettingsLoaderFactory;
import dortanor.framework.server.base.itc.mgr.TasksManager;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.base.itc.schedule.PeriodicTaskable;
import dortanor.framework.server.base.itc.schedule.Scheduler;
import dortanor.framework.server.base.itc.task.AbstractTask;
import dortanor.framework.server.correlation.CorrelationTask;
import dortanor.framework.server.manage.comm.CommunicationManager;
import dortanor.framework.server.manage.customer.CustomerManager;
import dortanor.framework.server.manage.customer.CustomerQueryManager;
import dortanor.framework.server.manage.customer.impl.CustomerManagerImpl;
import dortanor.framework.server.manage.customer.impl.CustomerQueryManagerImpl;
import dortanor.framework.server.manage.customer.task.CustomerManagementTask;
import dortanor.framework.server.manage.customer.task.CustomerQueryManagementTask;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.server.manage.instance.MamInstanceManager;
import dortanor.framework.server.manage.pm.ProcessManager;
import dortanor.framework.server.manage.sync.SyncManager;
import dortanor.framework.server.manage.task.ManagementTask;
import dortanor.framework.server.manage.task.ResponseManagmentTask;
import dortanor.framework.server.notification.task.DeploymentTask;
import dortanor.framework.server.notification.task.publish.NotificationPublisherTask;
import dortanor.framework.server.notification.task.publish.PublishTaskUtil;
import dortanor.framework.server.view.task.ViewQueryTask;
import dortanor.framework.server.view.task.ViewUpdateTask;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.customer.operation.query.impl.MamCustomerQueryIsCustomerLoaded;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateLoadCustomer;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateUnloadCustomer;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.collectors.startup.CollectorsCMDBLifecycle;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.KnowledgebaseCmdbListenerCorseGrain;
import dortanor.server.world.manager.WorldManagerDAO;

import com.mercury.am.platform.controller.Service;
import com.mercury.am.platform.controller.ServiceDescriptor;
import com.mercury.am.platform.controller.spi.LauncherJMXFacade;
import com.mercury.am.platform.controller.spi.ServiceProvider;
import com.mercury.infra.utils.logger.Log;
import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.customer.operation.query.impl.CmdbCustomerQueryIsCustomerLoaded;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;

import java.util.Iterator;
import java.util.List;

/**
 * Class: MamServer
 * MamServer represents the Mercury Application management server.
 * The server includes the following objects:
 * Synchronization Manager
 * Process Manager
 * Customer Manager and Customer Query Manager
 * Communication Manager
 * Tasks Managers: global and local tasks
 * Scheduler: periodic tasks
 * 
 * When you interact with Mam server you must add the MamContext parameter which is created
 * according to your customer ID.
 */

public class MamServer extends AbstractMamApi implements Lifecycle, ServiceProvider {

  /**
   * Mam info logger 
   */
  protected static Log _infoLogger = MamLogFactory.getMamInfoLog();

  /**
   * Fixed user id stamped on every MamContext built by createContext, so all operations this
   * server issues for a customer carry the same user.
   */
  private int USER_ID = 123321;

  /**
   * The services provided by this instance
   */
  private static final Service[] SERVICES = { 
    Service.getService("ViewSys")
  };

  /** status of controller */
  private boolean _isControlled;

  /**
   * All the following managers live during all MamServer lifetime, each manager
   * can inialize and launch resources.
   */
  private TasksManager _globalTasksManager;

  /**
   * Holds per-customer tasks: the instance manager is built on it and the notification publisher,
   * deployment, view and correlation tasks are added to it.
   */
  private TasksManager _localTasksManager;

  private GlobalEnvironment _globalEnvironment;

  private SettingsReader _globalSettings;

  private ProcessManager _processManager;

  private SyncManager _syncManager;

  private CommunicationManager _commManager;

  private CustomerManager _customerManager;
  
  private CustomerQueryManager _customerQueryManager;
  
  private MamInstanceManager _instanceManager;
  
  /**
   * Scheduler holds threads which may be scheduled for periodic operations
   */
  private Scheduler _scheduler;

  /**
   * A list of notification publisher tasks
   */
  private List _notificationPublisherTasks;
  
  /**
   * Single instance of MamServer
   */
  private static MamServer THEINSTANCE = null;

	public boolean isMamStandAlone() {
		return _isMamStandAlone;
	}


	// true when the "MamStandAlone" system property is set
	private boolean _isMamStandAlone = false;

	private CmdbNotification notification = null;

	/**
	 * Set only when the default customer's service starts; it keeps the id of the knowledgebase
	 * listener registered with the CMDB notification service.
	 */
	private ChangeListenerID kbCorseListenerID;

  /*
   * Returns the single MamServer instance, creating it on first use.
   * The method is synchronized to avoid multiple creation in case of
   * multi-threads
   */
  public static synchronized MamServer getInstance() {
    // Lazy creation under the class lock, so concurrent first callers share one instance.
    if (THEINSTANCE == null) {

      THEINSTANCE = new MamServer();
    }

    return THEINSTANCE;
  }

  private MamServer() {
    // Any value other than exactly "no", including an unset property, counts as controlled.
    String cmdbControlled = System.getProperty("cmdbIsControlled");
    _isControlled = "no".equals(cmdbControlled) ? false : true;

	_isMamStandAlone = (System.getProperty("MamStandAlone") != null);
  }


  /**
   * Startup MamServer components and Load(!) Default customer to Mam Server
   * 
   * 1. Creating SettingsReader
   * 2. Creating GlobalEnvironment
   * 3. Creating Global tasks manager
   * 4. Creating Local (!!) tasks manager
   * 5. Creating Mam instance manager
   * 6. Creating ProcessManager
   * 7. Creating Scheduler
   * 8. Creating sync manager 
   * 9. Creating customer manager and customer query manager
   * 10. Startup Global environment, global tasks manager, instance manager
   *     and customer managers
   * 11. Launch Global tasks:
   *      11.1 ManagementTask 
   *      11.2 ResponseManagmentTask
   *      11.3 CustomerManagementTask
   *      11.4 CustomerQueryManagementTask
   * 12. Startup ProcessManager
   * 13. Launch Local tasks: Notification publishers, deployment, view query,
   *     view update and (in stand alone mode) correlation
   * 14. Register MAM to controller according to isControlled param
   * 15. If is NOT controlled - Load Default (!!) customer to MAM server 
   */
  public void startUp() {
    // Order matters: each manager is built from the ones created before it, and all are created
    // before any is started.
    logSystemStratup();
    SettingsLoader settingsLoader = SettingsLoaderFactory.createSettingsLoader();
    setGlobalSettings(settingsLoader.loadSettingsReader());
    setGlobalEnvironment(new GlobalEnvironment());
    setGlobalTasksManager(new TasksManager());
    setLocalTasksManager(new TasksManager());
    // The instance manager must exist before the process manager and both customer managers, which
    // all take it as a constructor argument.
    setInstanceManager(new MamInstanceManager(getLocalTasksManager()));
    setProcessManager(new ProcessManager(getInstanceManager()));
    setScheduler(new Scheduler());
    setSyncManager(new SyncManager());
    setCustomerManager(new CustomerManagerImpl(getInstanceManager(), getGlobalEnvironment()));
    setCustomerQueryManager(new CustomerQueryManagerImpl(getInstanceManager(), getGlobalEnvironment()));
    // The global environment starts first because the customer managers and the global tasks read
    // from it.
    getGlobalEnvironment().startUp();
    getGlobalTasksManager().startUp();
    getInstanceManager().startUp();
    getCustomerManager().startUp();
    getCustomerQueryManager().startUp();
    // Global tasks are added only after the customer managers are started, so the customer
    // management tasks never see a manager that is not running.
    launchGlobalTasks();
    getProcessManager().startUp();
    PublishTaskUtil publishTaskUtil = new PublishTaskUtil(getGlobalEnvironment().getSettingsReader());
    // Throws IllegalArgumentException if no publisher tasks are configured, which stops startup
    // before any local task is launched.
    setNotificationPublisherTasks(publishTaskUtil.createNotificationPublisherTasks(getGlobalEnvironment()));
    launchLocalTasks();

    // Under a controller, customers are loaded later through startService; without one, the
    // default customer is loaded here at once.
    if (isControlled()) {
      try {
        LauncherJMXFacade.getFacade().registerProvider(this);          
        _infoLogger.info("MAM Server is registerd in controller !!!");
      } catch(Exception e) {
        _infoLogger.fatal("could not register MAM in controller due to exception: " + e, e);
        // On registration failure startup ends here with all managers and tasks still running and
        // no customer loaded.
        return;
      }
    } else {
      this.loadCustomer(MamConstants.Customer.Default.ID);
    }

    
  }

  /**
   * These go to the global tasks manager, unlike the local tasks, which are added to the
   * per-customer manager.
   */
  private void launchGlobalTasks() {
    launchTask(new ManagementTask(getProcessManager()));
    launchTask(new ResponseManagmentTask(getSyncManager()));
    launchTask(new CustomerManagementTask(getCustomerManager(), getGlobalEnvironment()));
    launchTask(new CustomerQueryManagementTask(getCustomerQueryManager(), getGlobalEnvironment()));

  }

  private void launchLocalTasks() {
    launchNotificationPublisherLocalTasks();
    getLocalTasksManager().addTask(new DeploymentTask(getGlobalEnvironment()));
    getLocalTasksManager().addTask(new ViewQueryTask(getGlobalEnvironment()));    
    getLocalTasksManager().addTask(new ViewUpdateTask(getGlobalEnvironment()));
    /* 
     * the correlation task is run only when MAM is working in stand alone mode
     * */	

    if (System.getProperty("MamStandAlone") != null) {
	    getLocalTasksManager().addTask(new CorrelationTask(getGlobalEnvironment()));
    }
  }
  /**
   * Launches a task.
   */
  private void launchTask(AbstractTask task) {
    getGlobalTasksManager().addTask(task);
  }

  /**
   * Launches a periodic task.  The task will be executed by the given
   * scheduler after the period.
   */
  private void launchPeriodicTask(PeriodicTaskable task, long delayInMilli) {
    getScheduler().addPeriodicTask(task, delayInMilli);
  }

  /**
   * Shutdown MamServer components
   * 
   * 1. Unregister MAM server from Controller according to isControlled param
   * 2. If is NOT controlled - Unload (!!) Default customer from MAM server 
   * 3. Shutdown ProcessManager 
   * 4. Shutdown Communication Manager
   * 5. Shutdown Global tasks manager 
   * 6. Shutdown Customer manager and customer query manager
   * 7. Shutdown instance manager
   * 8. Shutdown Global environment manager 
   */
  public void shutdown() {
    if (isControlled()) {
      try {
        LauncherJMXFacade.getFacade().unregisterProvider(this);          
        _infoLogger.info("MAM Server is unregisterd in controller !!!");
      } catch(Exception e) {
        _infoLogger.error("could not unregister MAM in controller due to exception: "+ e, e);
      }
    } else {
    	// Unloading goes through executeOperation, so it runs while the tasks are still working.
    	this.unloadCustomer(MamConstants.Customer.Default.ID);
    }
    // Roughly the reverse of startup: processing stops first, then task managers, customer
    // managers, instance manager and environment.
    getProcessManager().shutdown();
    // The communication manager is never set in startUp, so it can be null here.
    if (getCommManager() != null) {
      getCommManager().shutdown();
    }

    getGlobalTasksManager().shutdown();
    getCustomerManager().shutdown();
    getCustomerQueryManager().shutdown();
    getInstanceManager().shutdown();
    getGlobalEnvironment().shutdown();

    logSystemShutdown();
  }

  private void launchNotificationPublisherLocalTasks() {
    List tasks = getNotificationPublisherTasks();
    Iterator itr = tasks.iterator();
    while (itr.hasNext()) {
      getLocalTasksManager().addTask((NotificationPublisherTask)itr.next());
    }
  }

  private List getNotificationPublisherTasks() {
    return _notificationPublisherTasks;
  }

  private void setNotificationPublisherTasks(List notificationPublisherTasks) {
    // An empty or missing list is rejected, so launchNotificationPublisherLocalTasks can iterate
    // without checking for null.
    if ((notificationPublisherTasks == null) || (notificationPublisherTasks.size() == 0)) {
      throw new IllegalArgumentException("notification publisher tasks is null or empty !!!");
    }
    _notificationPublisherTasks = notificationPublisherTasks;
  }

  private void logSystemStratup() {
    // This local logger hides the static _infoLogger of the same name.
    Log _infoLogger = MamLogFactory.getMamInfoLog();
    _infoLogger.info("");
    _infoLogger.info("*************************************");
    _infoLogger.info("******** Starting MAM Server *******");
    _infoLogger.info("*************************************\n");
  }

  private void logSystemShutdown() {
    Log _infoLogger = MamLogFactory.getMamInfoLog();
    _infoLogger.info("");
    _infoLogger.info("*************************************");
    _infoLogger.info("*******  Shutdown MAM Server  ******");
    _infoLogger.info("*************************************\n");
  }

  /***************** Api methods *****************/

  /**
   * Inherited methods - before usage of any below method Mam server MUST be
   * started.
   */
  public MamResponse handleReqest(MamRequest reqest) throws MamResponseException {
    // Valid only after startUp; before that the sync manager is null and this throws
    // NullPointerException.
    return getSyncManager().handleReqest(reqest);
  }

  public MamResponse getResponse(MamRequest reqest) throws MamResponseException {
    return getSyncManager().getResponse(reqest);
  }

  /**
   * Global task queue lookup according to a given task name. This method can be
   * used to enqueue objects to task queues for later processing by the
   * relevant task.
   */
  public BlockingQueue globalQueueLookup(String taskName) {
    return getGlobalTasksManager().queueLookup(taskName);
  }

  /**
   * Looks up a customer task queue in the local tasks manager according to
   * a given task name.
   */
  public BlockingQueue customerTasksQueueLookup(String taskName) {
    // The name differs from the field it uses: the lookup goes to the local tasks manager, which
    // holds the customer tasks.
    return getLocalTasksManager().queueLookup(taskName);
  }

  /***************** Private methods *****************/

  

  private void setGlobalTasksManager(TasksManager globalTasksManager) {
    _globalTasksManager = globalTasksManager;
  }

  private TasksManager getGlobalTasksManager() {
    return _globalTasksManager;
  }

  private GlobalEnvironment getGlobalEnvironment() {
    return _globalEnvironment;
  }

  private void setGlobalEnvironment(GlobalEnvironment globalEnvironment) {
    _globalEnvironment = globalEnvironment;
  }

  /**
   * Gets the global settings reading component that is used to read the
   * Mam Server global properties.
   */
  public SettingsReader getGlobalSettings() {
    return _globalSettings;
  }

  private void setGlobalSettings(SettingsReader globalSettings) {
    _globalSettings = globalSettings;
  }

  private ProcessManager getProcessManager() {
    return _processManager;
  }

  private void setProcessManager(ProcessManager processManager) {
    _processManager = processManager;
  }

  private SyncManager getSyncManager() {
    return _syncManager;
  }

  private void setSyncManager(SyncManager syncManager) {
    _syncManager = syncManager;
  }

  private CommunicationManager getCommManager() {
    return _commManager;
  }

  private void setCommManager(CommunicationManager commManager) {
    _commManager = commManager;
  }

  /**
   * Gets the GlobalEnvironment object that holds all the objects that are shared
   * throughout the system across all loaded customers.
   */
  public static GlobalEnvironment getMamGlobalEnvironment() {
    return getInstance().getGlobalEnvironment();
  }

  private CustomerManager getCustomerManager() {
    return _customerManager;
  }

  private CustomerQueryManager getCustomerQueryManager() {
    return _customerQueryManager;
  }


  private void setCustomerManager(CustomerManager customerManager) {
    _customerManager = customerManager;
  }

  private void setCustomerQueryManager(CustomerQueryManager customerQueryManager) {
    _customerQueryManager = customerQueryManager;
  }

  private MamInstanceManager getInstanceManager() {
    return _instanceManager;
  }

  private void setInstanceManager(MamInstanceManager instanceManager) {
    _instanceManager= instanceManager;
  }

  /**
   * Returns the same object as getMamGlobalEnvironment.
   */
  public static GlobalEnvironment getCMDBGlobalEnvironment() {
    return getInstance().getGlobalEnvironment();
  }

  private Scheduler getScheduler() {
    return _scheduler;
  }

  private void setScheduler(Scheduler scheduler) {
    _scheduler = scheduler;
  }

  /***************** Lifecycle *******************/

  public Service[] getServices() {
    return SERVICES;
  }

  public void startService(ServiceDescriptor serviceDescriptor) throws Exception {
    //create customer from serviceDescriptor customerId, and load the customer
	  MamCustomerID customerID = createCmdbCustomerID(serviceDescriptor.getCustomerID());

	  // Throws if the CMDB has not loaded this customer, so no MAM instance is started without
	  // CMDB data.
	  checkCmdbIsLoaded(serviceDescriptor.getCustomerID());

	  // LOG
	  _infoLogger.debug("serviceDescriptor.getCustomerID()= "+serviceDescriptor.getCustomerID());
	  _infoLogger.debug("MamConstants.Customer.Default.ID.getID()= "+MamConstants.Customer.Default.ID.getID());
	  _infoLogger.debug("CmdbFacade.CONTEXT.getCustomerID().getID()= "+CmdbFacade.CONTEXT.getCustomerID().getID());

	  // Compares ints, so == compares values. Only the default customer initializes the
	  // knowledgebase, before its customer is loaded.
	  if (serviceDescriptor.getCustomerID()== MamConstants.Customer.Default.ID.getID()) {
		  /* ****************************************************************************************************
		   * Prepares the knowledge bases (creation of new objects)
		   * ****************************************************************************************************/
		  try {
			  CmdbApi api = CmdbFacade.getApi();

			  ClassModelQueryGetWholeClassModel getSchemaOp = new ClassModelQueryGetWholeClassModel(true);
			  api.executeCMDBOperation(getSchemaOp, CmdbFacade.CONTEXT);
			  CmdbClassModel classModel = getSchemaOp.getClassModel();
			  dortanor.common.system.knowledgebase.CmdbFacade.init(classModel);
			  _infoLogger.info("MamLifeCycle.start() - KnowledgeBase initialized");
		  }
		  catch (CmdbException e) {
			  // The failure is logged and startup goes on, so the customer loads without a
			  // knowledgebase.
			  _infoLogger.error("KnowledgeBase could not be initialized");
		  }
	  }
	  loadCustomer(customerID);

	  try {

		  // The notification listener, WorldManagerDAO and collectors are set up only for the
		  // default customer, after its instance is loaded.
		  if (serviceDescriptor.getCustomerID()== MamConstants.Customer.Default.ID.getID()) {
			  /* ****************************************************************************************************
			   * Prepares the CMDB notification service (creation of new object)
			   * ****************************************************************************************************/
			  if (kbCorseListenerID == null) {
			  notification = CmdbApiFactory.createNotificationService();

			  /* ****************************************************************************************************
			   * Registers the CMDB knowledgebase corse grain listener object to the CMDB notification service
			   * ****************************************************************************************************/
			  KnowledgebaseCmdbListenerCorseGrain knowledgebaseCorseListener = new KnowledgebaseCmdbListenerCorseGrain(CmdbFacade.getCustomerID());
			  notification.register(knowledgebaseCorseListener, CmdbFacade.CONTEXT);
			  // Saved so that stopService can unregister the listener.
			  kbCorseListenerID = knowledgebaseCorseListener.getID();
			  System.out.println("all cmdb listeners are registered");
			  }

			  /* ****************************************************************************************************
			   * Instantiates the world manager DAO
			   * ****************************************************************************************************/
			  WorldManagerDAO.getInstance();
			  _infoLogger.info("MamLifeCycle.start() - WorldManagerDAO initialized");
			  try {
				  // Caught separately so a failure in the collectors does not hide the listener
				  // and DAO setup that already succeeded.
				  CollectorsCMDBLifecycle.start();
				  _infoLogger.info("MamLifeCycle.start() - collection was initialized");
			  }
			  catch(Throwable ex) {
				  _infoLogger.error("MamLifeCycle.start() - Failed to initialize collection", ex);
			  }
		  }
	  }
	  catch (Throwable ex) {
		  // Every failure after loadCustomer is only logged; startService still returns normally,
		  // so the controller sees the service as started.
		  _infoLogger.error("Error in startup", ex);
	  }

  }

  private void checkCmdbIsLoaded(int customerId) throws Exception {
	CmdbCustomerID cmdbCustomerID = CmdbCustomerID.Factory.createCMDBCustomerID(customerId);
    CmdbCustomerQueryIsCustomerLoaded cmdbCustomerQueryIsCustomerLoaded = new CmdbCustomerQueryIsCustomerLoaded(cmdbCustomerID);
    CmdbApi api = CmdbApiFactory.createCMDBAPI();
    api.executeCMDBOperation(
        cmdbCustomerQueryIsCustomerLoaded,
        CmdbContextFactory.createCmdbContext(cmdbCustomerID, 911, "MAM_"));
    if (!cmdbCustomerQueryIsCustomerLoaded.isCustomerLoaded()) {
      _infoLogger.info("Cmdb server is not started for customer <" + cmdbCustomerID + ">, can't start mam instance");
      throw new RuntimeException("Cmdb server is not started for customer <" + cmdbCustomerID +
                                 ">, can't start mam instance");
    }
  }

  public void stopService(ServiceDescriptor serviceDescriptor) throws Exception {
    //create customer from serviceDescriptor customerId, and unload the customer
	MamCustomerID customerID = createCmdbCustomerID(serviceDescriptor.getCustomerID());
    if (serviceDescriptor.getCustomerID() == MamConstants.Customer.Default.ID.getID() && kbCorseListenerID != null) {
      notification.unregister(kbCorseListenerID, CmdbFacade.CONTEXT);
      kbCorseListenerID = null;
    }
    unloadCustomer(customerID);
  }

  public boolean isServiceAlive(ServiceDescriptor serviceDescriptor) {
    //check if customer is loaded to MAM server
	MamCustomerID customerID = createCmdbCustomerID(serviceDescriptor.getCustomerID());
    MamCustomerQueryIsCustomerLoaded customerLoaded = new MamCustomerQueryIsCustomerLoaded(customerID);
    // Uses THEINSTANCE directly, so this works only after getInstance has created the singleton.
    THEINSTANCE.executeOperation(customerLoaded, createContext(customerID), true);
    return customerLoaded.isCustomerLoaded();
  }

  public String getStatistics() {
    return "getStatistics is not implemented yet !!!";
  }

  public double getCapacityUsage() {
    // -1 means capacity usage is not reported.
    return -1;
  }

  public double getCapacityUsageByService(ServiceDescriptor serviceDescriptor) {
	return -1;
  }

  /**********************************************************************************
   * Private methods
   **********************************************************************************/

  /**
   * Creates a MamCustomerID object for the given customer.
   */
  MamCustomerID createCmdbCustomerID(int customerID) {
    return MamCustomerID.Factory.createMamCustomerID(customerID);
  }

  /**
  * Creates a MamContext object for the given customer.
  */
  MamContext createContext(MamCustomerID customerID) {
	   return MamContextFactory.create(customerID, USER_ID, "Controlled MamServer");
	 }
  
  private boolean isControlled() {
    return _isControlled;
  }

  /**
   * Runs through the inherited executeOperation on the singleton with the flag set to true, using
   * a context built by createContext.
   */
  private void loadCustomer(MamCustomerID customerID) {
    MamCustomerUpdateLoadCustomer customerUpdateLoadCustomer = new MamCustomerUpdateLoadCustomer(customerID);
    THEINSTANCE.executeOperation(customerUpdateLoadCustomer, createContext(customerID), true);
    _infoLogger.info("[customerId=" + customerID + "] INSTANCE OF MAM SERVER IS STARTED UP"); 
  }

  private void unloadCustomer(MamCustomerID customerID) {
    MamCustomerUpdateUnloadCustomer customerUpdateUnloadoadCustomer = new MamCustomerUpdateUnloadCustomer(customerID);
    THEINSTANCE.executeOperation(customerUpdateUnloadoadCustomer, createContext(customerID), true);
    _infoLogger.info("[customerId=" + customerID + "] INSTANCE OF MAM SERVER IS SHUTED DOWN"); 
  }

  MamCustomerID createMamCustomerID(int customerID) {
    return MamCustomerID.Factory.createMamCustomerID(customerID);
  }

  private TasksManager getLocalTasksManager() {
    return _localTasksManager;
  }

  private void setLocalTasksManager(TasksManager localTasksManager) {
    _localTasksManager = localTasksManager;
  }
}
