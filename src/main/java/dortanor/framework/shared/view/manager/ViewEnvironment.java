/*
 * Extends SubsystemManager with access to the CmdbClassModel and the CacheManager;
 * ViewQueryEnvironment builds on it.
 */
package dortanor.framework.shared.view.manager;

import dortanor.framework.server.manage.subsystem.SubsystemManager;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;

public abstract interface ViewEnvironment extends SubsystemManager
{
  public abstract CmdbClassModel getClassModel();

  public abstract CacheManager getCacheManager();
}
