/*
 * Builds the package-private MamCustomerDataImpl behind the MamCustomerData interface, so callers
 * get an instance without depending on the implementation class.
 */
package dortanor.framework.server.base.itc.task.customer;

import dortanor.framework.server.base.itc.lock.MamReadWriteLock;
import dortanor.framework.server.manage.subsystem.CommonManager;

public class MamCustomerDataFactory
{
  public static MamCustomerData create(CommonManager commonManager, MamReadWriteLock readWriteLock)
  {
    return new MamCustomerDataImpl(commonManager, readWriteLock);
  }
}
