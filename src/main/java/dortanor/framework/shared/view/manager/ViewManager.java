/*
 * Lifecycle type that hands out the update and query subsystem managers,
 * ViewUpdateSubsystemManager and ViewQuerySubsystemManager, through two getters and no other
 * methods.
 */
package dortanor.framework.shared.view.manager;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;

public abstract interface ViewManager extends Lifecycle
{
  public abstract ViewUpdateSubsystemManager getUpdateSubsystemManager();

  public abstract ViewQuerySubsystemManager getQuerySubsystemManager();
}
