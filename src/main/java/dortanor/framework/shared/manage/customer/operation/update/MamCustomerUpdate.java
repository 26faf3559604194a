/*
 * Contract for customer update operations: customerUpdateExecute gets the CustomerManager to act
 * on and a response to record results in.
 */
package dortanor.framework.shared.manage.customer.operation.update;

import dortanor.framework.server.manage.customer.CustomerManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;

public interface MamCustomerUpdate {

    public void customerUpdateExecute(CustomerManager cmdbCustomerManager, MamResponse response)throws MamException;
}
