/*
 * Holds the update side of the view subsystem: it keeps the shared cache manager and the query
 * side's ViewQueryManager it is given, and builds a ViewUpdateManager by passing itself as the
 * environment. startUp and shutdown do nothing, and the getters return the same instances for the
 * object's whole lifetime.
 */
package dortanor.framework.server.view.manager;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.manage.subsystem.AbstractSubsystemManager;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.framework.shared.view.manager.ViewUpdateManager;
import dortanor.server.mapserver.ViewUpdateManagerFactory;

class ViewUpdateSubsystemManagerImpl
  extends AbstractSubsystemManager
  implements ViewUpdateSubsystemManager
{
  private CacheManager cacheManager;
  private ViewQueryManager viewQueryManager;
  private ViewUpdateManager viewUpdateManager;


  /**
   * create an instance of ViewUpdateSubsystemManagerImpl
   */
  public ViewUpdateSubsystemManagerImpl(LocalEnvironment localEnv,
                                        CacheManager cacheManager,
                                        ViewQueryManager viewQueryManager)
  {
    super(localEnv);

    this.cacheManager = cacheManager;
    this.viewQueryManager = viewQueryManager;
    // Both fields are assigned before this line, so the update manager factory can already reach
    // the cache and query managers through this.
    viewUpdateManager = ViewUpdateManagerFactory.createUpdateManager(this);
  }


  public void startUp()
  {
  }


  public void shutdown()
  {
  }


  /**
   * get cache manager
   * @return CacheManager
   */
  public CacheManager getCacheManager()
  {
    return cacheManager;
  }


  /**
   * get view query manager
   * @return ViewQueryManager viewQueryManager
   */
  public ViewQueryManager getViewQueryManager()
  {
    return viewQueryManager;
  }


  /**
   * get view update manager
   * @return ViewUpdateManager viewUpdateManager
   */
  public ViewUpdateManager getViewUpdateManager()
  {
    return viewUpdateManager;
  }

}
