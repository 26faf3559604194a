package dortanor.framework.server.manage.instance;

import dortanor.framework.server.base.itc.mgr.TasksManager;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

/**
 * 
 *
 * Factory Class for builing and restoring MAM customer instances.
 * 
 */
public class MamInstanceFactory
{

    /**
     * @param customerID
     * @return
     */
    public static final MamInstance restoreInstance(MamCustomerID customerID)
    {
        // Always throws; instances are only built fresh through generateInstance.
        throw new UnsupportedOperationException("wasn't implemented");
    }

    
    /**
     * generates an instance for the customer 
     * @param customerID the customer it generates instance for 
     * @return new instances
     */
    public static final MamInstance generateInstance(MamCustomerID customerID, TasksManager tasksManager)
    {
        // build a new instance for the customer
        return new MamInstance(customerID, tasksManager);
    }    
}
