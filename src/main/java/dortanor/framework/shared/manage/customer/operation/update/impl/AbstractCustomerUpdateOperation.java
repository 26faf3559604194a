package dortanor.framework.shared.manage.customer.operation.update.impl;

import dortanor.framework.server.manage.customer.CustomerManager;
import dortanor.framework.server.manage.subsystem.GlobalSubsystemManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.customer.operation.impl.AbstractCustomerOperation;
import dortanor.framework.shared.manage.customer.operation.update.MamCustomerUpdate;
import dortanor.framework.shared.manage.operation.update.CmdbUpdate;

/**
 * Base for customer operations that change which customers are loaded; they run on the customer
 * management task against the CustomerManager, under the write lock.
 */
abstract class AbstractCustomerUpdateOperation extends AbstractCustomerOperation implements MamCustomerUpdate, CmdbUpdate {

    private MamCustomerID _customerID;

    protected AbstractCustomerUpdateOperation(MamCustomerID customerID) {
        // Not checked; a null customer id is kept.
        setCustomerID(customerID);
    }

    protected void doExecute(GlobalSubsystemManager manager, MamResponse response) throws MamException {
        // The cast throws ClassCastException if the executing subsystem manager is not a
        // CustomerManager.
        customerUpdateExecute((CustomerManager)manager, response);
    }

    public String getExecutionTaskQueueName() {
        // Every customer update returns this same name, so all of them are queued to the one
        // customer management task.
        return "Customer Management Task";
    }

    public MamCustomerID getCustomerID() {
        return _customerID;
    }

    private void setCustomerID(MamCustomerID customerID) {
        _customerID = customerID;
    }
}
