/*
 * Holds a CommonManager and a MamReadWriteLock, both of which must be non-null. The constructor
 * passes them through private setters that throw IllegalArgumentException on null, so an instance
 * never holds a null for either.
 */
package dortanor.framework.server.base.itc.task.customer;

import dortanor.framework.server.base.itc.lock.MamLock;
import dortanor.framework.server.base.itc.lock.MamReadWriteLock;
import dortanor.framework.server.manage.subsystem.CommonManager;

class MamCustomerDataImpl
  implements MamCustomerData
{
  private CommonManager _commonManager;
  private MamReadWriteLock _mamReadWriteLock;

  public MamCustomerDataImpl(CommonManager commonManager, MamReadWriteLock mamReadWriteLock)
  {
    setCommonManager(commonManager);

    setCmdbReadWriteLock(mamReadWriteLock);
  }

  public CommonManager getCommonManager()
  {
    return this._commonManager;
  }

  /**
   * Each call asks the same MamReadWriteLock for its read lock, so the read and write locks handed
   * out here always belong to one lock pair.
   */
  public MamLock getReadLock()
  {
    return getCmdbReadWriteLock().readLock();
  }

  public MamLock getWriteLock()
  {
    return getCmdbReadWriteLock().writeLock();
  }

  private void setCommonManager(CommonManager commonManager)
  {
    if (commonManager == null) {
      throw new IllegalArgumentException("subsystem manager is null !!!");
    }

    this._commonManager = commonManager;
  }

  private MamReadWriteLock getCmdbReadWriteLock()
  {
    return this._mamReadWriteLock;
  }

  private void setCmdbReadWriteLock(MamReadWriteLock mamReadWriteLock) {
    if (mamReadWriteLock == null) {
      throw new IllegalArgumentException("read write lock is null !!!");
    }

    this._mamReadWriteLock = mamReadWriteLock;
  }
}
