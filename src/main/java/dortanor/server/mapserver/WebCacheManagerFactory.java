/*
 * Wraps the given cache manager in this package's package-private implementation and returns it.
 */
package dortanor.server.mapserver;

import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.WebCacheManager;

public class WebCacheManagerFactory {
  
  public static WebCacheManager create(CacheManager cacheManager) {
    return new WebCacheManagerImpl(cacheManager);
  }
  

}
