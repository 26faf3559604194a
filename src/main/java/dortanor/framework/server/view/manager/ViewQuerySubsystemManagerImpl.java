/*
 * Holds the query side of the view subsystem: it keeps the cache manager it is given and builds a
 * ViewQueryManager and a LayerManager, passing itself to both factories as their environment.
 * startUp and shutdown do nothing, so all of its state exists from construction on.
 */
package dortanor.framework.server.view.manager;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.manage.subsystem.AbstractSubsystemManager;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.LayerManager;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.server.mapserver.LayerManagerFactory;
import dortanor.server.mapserver.ViewQueryManagerFactory;

class ViewQuerySubsystemManagerImpl
  extends AbstractSubsystemManager
  implements ViewQuerySubsystemManager
{
  private CacheManager cacheManager;
  private ViewQueryManager viewQueryManager;
  private LayerManager layerManager;


  /**
   * create an instance of ViewQuerySubsystemManagerImpl
   */
  public ViewQuerySubsystemManagerImpl(LocalEnvironment localEnv, CacheManager cacheManager)
  {
    super(localEnv);

    this.cacheManager = cacheManager;
    // The cacheManager field is set before the factories receive this, so it is already available
    // if they call getCacheManager while being built.
    viewQueryManager = ViewQueryManagerFactory.createQueryManager(this);
    layerManager = LayerManagerFactory.create(this);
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
   * get layer manager
   * @return LayerManager layerManager
   */
  public LayerManager getLayerManager()
  {
    return layerManager;
  }

}
