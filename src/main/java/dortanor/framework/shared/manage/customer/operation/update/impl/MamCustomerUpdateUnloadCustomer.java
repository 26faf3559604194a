package dortanor.framework.shared.manage.customer.operation.update.impl;

import dortanor.framework.server.manage.customer.CustomerManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

/**
 * this class implement a customer update operation that un load a customer.
 *
 */
public class MamCustomerUpdateUnloadCustomer extends AbstractCustomerUpdateOperation{

    /**
     * create a new customer update operation that un load a customer from MAM
     * @param customerID the customer id to be un loaded
     */
    public MamCustomerUpdateUnloadCustomer(MamCustomerID customerID) {
        super(customerID);
    }

    public String getOperationName() {
        return "Cmdb customer update: unload customer with id ["+getCustomerID()+"]";
    }
    /**
     * Unlike loading, this does no loaded check first; an unload of a customer that is not loaded
     * is left to the manager.
     */
    public void customerUpdateExecute(CustomerManager cmdbCustomerManager, MamResponse response)throws MamException{
        cmdbCustomerManager.unloadCustomer(getCustomerID());
    }
}
