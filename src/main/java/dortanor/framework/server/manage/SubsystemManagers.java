package dortanor.framework.server.manage;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.correlation.CorrelationManager;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.server.notification.impl.DeploymentManagerFactory;
import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.server.notification.task.publish.PublishTaskUtil;
import dortanor.framework.server.view.manager.ViewManagerFactory;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.view.manager.ViewManager;

import java.util.Iterator;
import java.util.List;

/**
 * SubsystemManagers is responsible for subsystem managers holding and management.
 */
public class SubsystemManagers implements Lifecycle {

  /**
   * local environment
   */
  private LocalEnvironment _localEnvironment;

  /**
   * view manager
   */
  private ViewManager _viewManager;

  /**
  * correlation manager
  */
  private CorrelationRuleManager _correlationManager;

  
  /**
   * deployment manager
   */
  private DeploymentManager _deploymentManager;

  /**
   * A list of notification publisher managers
   */
  private List _notificationPublisherManagers;

  
  /**
   * Constructs subsystem manager with given local environment.  
   */
  public SubsystemManagers(LocalEnvironment localEnvironment) {
    // The local environment must be set first because every manager below is built from it.
    setLocalEnvironment(localEnvironment);
    
    PublishTaskUtil publishTaskUtil = new PublishTaskUtil(getLocalEnvironment().getSettingsReader());
    // Throws IllegalArgumentException if no publisher managers are configured, so the object is
    // never built without them.
    setNotificationPublisherManagers(publishTaskUtil.createNotificationPublisherManagers(getLocalEnvironment()));
    
    // Deployment receives the publish task names from the same PublishTaskUtil, so it matches the
    // publisher managers created above.
    setDeploymentManager(DeploymentManagerFactory.createConcurrent(getLocalEnvironment(), publishTaskUtil.createPublishTaskNames()));
    setViewManager(ViewManagerFactory.createViewManager(getLocalEnvironment()));
    /* the correlation manager is run only when MAM is working in stand alone mode
     * */	
	    if(System.getProperty("MamStandAlone") != null){
		    setCorrelationManager(new CorrelationManager(getLocalEnvironment()));
	    }

  }

  /* (non-Javadoc)
   * @see dortanor.framework.server.base.Lifecycle#startUp()
   */
  public void startUp() {
    launchManagers();
  }

  /**
   * Shutdown runs in the reverse order of launchManagers: correlation, view, deployment, then
   * publishers.
   */
  public void shutdown() {
	  /* the correlation manager is run only when MAM is working in stand alone mode
	     * */	
    if(System.getProperty("MamStandAlone") != null){
	    getCorrelationManager().shutdown();
    }
    getViewManager().shutdown();
    getDeploymentManager().shutdown();
    shutdownNotificationPublisherManagers();
  }

  /**
   * Startup SubsystemManagers components 
   *  
   * 1. Launch Notification publish managers
   * 2. Launch Deployment Manager
   * 3. Launch View Manager
   * 4. Launch Correlation Manager (stand alone mode only)
   */
  private void launchManagers() {
    // Publishers are started before deployment and view managers.
    launchNotificationPublishManagers();
    getDeploymentManager().startUp();
    getViewManager().startUp();
    if(System.getProperty("MamStandAlone") != null){
    	getCorrelationManager().startUp();
    }
  }

  /**
   * Starts notification publisher managers.
   */
  private void launchNotificationPublishManagers() {
    List managers = getNotificationPublisherManagers();
    Iterator itr = managers.iterator();
    while (itr.hasNext()) {
      NotificationPublishManager notificationPublishManager = (NotificationPublishManager)itr.next();
      notificationPublishManager.startUp();
    }
  }

  /**
   * Stops notification publisher managers.
   */
  private void shutdownNotificationPublisherManagers() {
    List managers = getNotificationPublisherManagers();
    Iterator itr = managers.iterator();
    while (itr.hasNext()) {
      ((NotificationPublishManager)itr.next()).shutdown();
    }
  }

  /**
   * Gets the list of notification publisher managers.
   */
  public List getNotificationPublisherManagers() {
    return _notificationPublisherManagers;
  }

  /**
   * Sets the list of notification publisher managers.
   */
  private void setNotificationPublisherManagers(List notificationPublisherManagers) {
    if ((notificationPublisherManagers == null) || (notificationPublisherManagers.size() == 0)) {
      throw new IllegalArgumentException("list of notification publisher managers is null or empty !!!");
    }
    _notificationPublisherManagers = notificationPublisherManagers;
  }

  private LocalEnvironment getLocalEnvironment() {
    return _localEnvironment;
  }

  private void setLocalEnvironment(LocalEnvironment localEnvironment) {
    _localEnvironment = localEnvironment;
  }

  /**
   * Gets view manager.
   */
  public ViewManager getViewManager() {
    return _viewManager;
  }
  
  /**
   * Gets correlation manager.
   */
  public CorrelationRuleManager getCorrelationManager() {
    return _correlationManager;
  }

  /**
   * Sets view manager.
   */
  private void setViewManager(ViewManager viewManager) {
    if (viewManager == null) {
      // The message says deployment manager, but this check is for the view manager.
      throw new IllegalArgumentException("deployment manager is null !!!");
    }
    _viewManager = viewManager;
  }
  
  /**
   * Sets correlation manager.
   */
  private void setCorrelationManager(CorrelationRuleManager correlationManager) {
    if (correlationManager == null) {
      // The message says deployment manager, but this check is for the correlation manager.
      throw new IllegalArgumentException("deployment manager is null !!!");
    }
    _correlationManager = correlationManager;
  }


  /**
   * Gets deployment manager.
   */
  public DeploymentManager getDeploymentManager() {
    return _deploymentManager;
  }

  /**
   * Sets deployment manager.
   */
  private void setDeploymentManager(DeploymentManager deploymentManager) {
    if (deploymentManager == null) {
      throw new IllegalArgumentException("deployment manager is null !!!");
    }
    _deploymentManager = deploymentManager;
  }

}
