/*
 * Joins CacheManager and Lifecycle into one type, adding no methods.
 */
package dortanor.framework.shared.view.manager;

import dortanor.framework.server.base.Lifecycle;

public interface CacheManagerWithLifeCycle extends	CacheManager, Lifecycle{
}
