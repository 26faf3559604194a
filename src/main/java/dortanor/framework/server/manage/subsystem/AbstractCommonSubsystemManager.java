/*
 * Base for subsystem managers that ties each instance to one customer ID, passing it to the
 * operation-executor superclass and also keeping its own copy, which must not be null.
 */
package dortanor.framework.server.manage.subsystem;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.operation.util.AbstractOperationExecutor;

abstract class AbstractCommonSubsystemManager extends AbstractOperationExecutor implements CommonManager
{
    private MamCustomerID _customerID;

    public AbstractCommonSubsystemManager(MamCustomerID customerID)
    {
        super(customerID);
        setCustomerID(customerID);
    }

    public MamCustomerID getCustomerID()
    {
        return _customerID;
    }

    private void setCustomerID(MamCustomerID customerID)
    {
        // This check runs only after the superclass constructor has already received the same ID.
        if (customerID == null) throw new IllegalArgumentException("customer id null !!!");
        _customerID = customerID;
    }
}
