/*
 * Runs the view subsystem for one customer. The constructor builds one cache manager, then the
 * query subsystem manager, then the update subsystem manager, which reuses the query side's
 * ViewQueryManager; it also creates the notification service and two TQL listeners. startUp
 * registers those listeners for the view pattern group and then reloads every view of the customer
 * into the cache; shutdown unregisters them. A failing step is logged and does not stop the next
 * one.
 */
package dortanor.framework.server.view.manager;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.ViewManager;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.CacheManagerFactory;
import dortanor.server.mapserver.listeners.TqlDefListener;
import dortanor.server.mapserver.listeners.TqlListener;
import dortanor.server.mapserver.view.ViewAdministration;

import com.mercury.infra.utils.logger.Log;
import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;
import com.mercury.topaz.cmdb.shared.tql.change.filter.impl.TqlDefinitionNotificationFilterFactory;
import com.mercury.topaz.cmdb.shared.tql.change.filter.impl.TqlNotificationFilterFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;

class ViewManagerImpl implements ViewManager {

  protected static Category cat = Category.getInstance(ViewManagerImpl.class.getName());

	private static Log _mamInfoLog = MamLogFactory.getMamInfoLog();

  private LocalEnvironment localEnvironment;

  private TqlListener tqlListener = null;
  private TqlDefListener tqlDefListener = null;
  private CmdbNotification notification = null;

  private CacheManager cacheManager;
  private ViewQuerySubsystemManager viewQuerySubsystemManager;
  private ViewUpdateSubsystemManager viewUpdateSubsystemManager;

  public ViewManagerImpl(LocalEnvironment localEnvironment)
  {
    this.localEnvironment = localEnvironment;

    // This one cacheManager instance goes to both subsystem managers and is the cache that
    // loadViews resets and fills, so query, update and loading all share one view cache.
    cacheManager = CacheManagerFactory.create(localEnvironment.getCustomerID());
    viewQuerySubsystemManager = new ViewQuerySubsystemManagerImpl(localEnvironment, cacheManager);
    // Must follow the query subsystem manager, because it is handed that manager's
    // ViewQueryManager.
    viewUpdateSubsystemManager = new ViewUpdateSubsystemManagerImpl(localEnvironment, cacheManager, viewQuerySubsystemManager.getViewQueryManager());

    notification = CmdbApiFactory.createNotificationService();
    infoLog("notification service has been created ...");

    MamCustomerID customerID = getCustomerID();
    // The listeners are only built here; startUp registers them, and their IDs are what
    // unregisterTqlListenetrs later passes to unregister.
    tqlListener = new TqlListener(customerID);
    tqlDefListener = new TqlDefListener(customerID);
    infoLog("tql listeners have been created ...");
  }

  public void startUp()
  {
    infoLog("ViewManager going to start up");
    // Each step has its own try, so a failed registration still lets views load; an Exception is
    // logged here and not rethrown.
    try
    {
      infoLog("about register tql listeners ...");
      registerTqlListeners();
    }
    catch(Exception e)
    {
      cat.error("cannot register tql listeners", e);
    }
    
    try
    {
      infoLog("about load views ...");
      loadViews();
    }
    catch(Exception e)
    {
      cat.error("cannot load views", e);
    }
    infoLog("ViewManager has been started up");
  }

  public void shutdown()
  {
    infoLog("ViewManager: going to shut down !!!");
    try
    {
      infoLog("about unregister tql listeners ...");
      // An Exception during unregistration is logged and shutdown still finishes with its closing
      // log line.
      unregisterTqlListenetrs();
    }
    catch(Exception e)
    {
      cat.error("cannot unregister tql listeners", e);
    }
    infoLog("ViewManager has been shuted down");
  }

  /**
   * Load all views of the customer into the cache
   */
  private void loadViews() throws Exception 
  {
    infoLog("loadViews. MAX_VIEW_ALLOWED = " + SystemParameters.MAPSERVER_MAX_VIEWS);

    // reset all views on cache
    cacheManager.resetViewCache();
    
    // load views
    Vector allViews = ViewAdministration.getAllViews(getCustomerID());
    
    // A null or empty vector only logs that there is nothing to load; the reset above has still
    // taken effect.
    if((allViews != null) && (allViews.size() > 0)) 
    {
      // populate cache with views
      ViewUpdateManager viewUpdateManager = viewUpdateSubsystemManager.getViewUpdateManager();
      
      for(Enumeration e = allViews.elements(); e.hasMoreElements();) 
        {
          ViewDefinitionData viewDefinition = (ViewDefinitionData)e.nextElement();
          
          // Catching Throwable per view means one bad definition is logged and skipped while the
          // remaining views are still created.
          try
          {
            infoLog("About to create new view "+viewDefinition.getViewName());
            
            viewUpdateManager.createNewView(viewDefinition, true);

            infoLog("view "+viewDefinition.getViewName()+" was created");
          }
          catch(Throwable tr)
          {
            infoLog("createNewView failed view "+viewDefinition.getViewName(), tr);
          }
        } 

      infoLog("views have been loaded ...");

      // The guard avoids building the string of all views when debug logging is off.
      if(cat.isDebugEnabled())
      {
        cat.debug("all views: " + cacheManager.getAllViews());
      }
    }
    else 
    {
      infoLog("no views to load !!!");
    }
       
  }

  private void registerTqlListeners()
  {
    // Both filters select the view pattern group; the first, paired with tqlListener, comes from
    // TqlNotificationFilterFactory, the second, paired with tqlDefListener, from the definition
    // filter factory.
    CmdbNotificationFilter filter = TqlNotificationFilterFactory.createFilter(PatternGroupId.PATTERN_GROUP_VIEW);
    CmdbNotificationFilter filterDefinition = TqlDefinitionNotificationFilterFactory.createFilter(PatternGroupId.PATTERN_GROUP_VIEW);

    infoLog("notification filters have been created ...");
    CmdbContext cmdbContext = getCmdbContext();

    notification.register(filter, tqlListener, cmdbContext);
    notification.register(filterDefinition, tqlDefListener, cmdbContext);
    infoLog("tql listeners have been registered ...");
  }

  private void unregisterTqlListenetrs()
  {
    CmdbContext cmdbContext = getCmdbContext();
    // If this first unregister throws, the second one is not attempted; shutdown catches and logs
    // the exception.
    notification.unregister(tqlListener.getID(), cmdbContext);
    notification.unregister(tqlDefListener.getID(), cmdbContext);

    infoLog("tql listenetrs have been unregistered ...");
  }

  private MamCustomerID getCustomerID()
  {
    return localEnvironment.getCustomerID();
  }

  public ViewUpdateSubsystemManager getUpdateSubsystemManager()
  {
    return viewUpdateSubsystemManager;
  }

  public ViewQuerySubsystemManager getQuerySubsystemManager()
  {
    return viewQuerySubsystemManager;
  }

  private CmdbContext getCmdbContext()
  {
    // A new CmdbContext is built on every call, from the customer ID converted into its CMDB form;
    // registration and unregistration each build their own.
    CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(getCustomerID());
    return CmdbContextFactory.createCmdbContext(cmdbCustomerId, 911, "MAM_Viewing_system");
  }

  private void infoLog(String message)
  {
      // Prefixing each message with the customer ID tells apart the log lines of managers run for
      // different customers.
      _mamInfoLog.info("[customerId=" + getCustomerID() + "] " + message);
  }

  private void infoLog(String message, Throwable tr)
  {
      _mamInfoLog.info("[customerId=" + getCustomerID() + "] " + message, tr);
  }
}
