/*
 * Gives a task access to its subsystem manager and to the read and write halves of one shared
 * lock.
 */
package dortanor.framework.server.base.itc.task.customer;

import dortanor.framework.server.base.itc.lock.MamLock;
import dortanor.framework.server.manage.subsystem.CommonManager;

public abstract interface MamCustomerData
{
  public abstract CommonManager getCommonManager();

  public abstract MamLock getReadLock();

  public abstract MamLock getWriteLock();
}
