package dortanor.framework.shared.manage.customer.operation.update.impl;

import dortanor.framework.server.manage.customer.CustomerManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.infra.utils.logger.Log;

/**
 * this class implement a customer update operation that load a customer.
 *
 */
public class MamCustomerUpdateLoadCustomer extends AbstractCustomerUpdateOperation{

    protected static Log _infoLogger = MamLogFactory.getMamInfoLog();
    /**
     * create a new customer update operation that load a customer to MAM
     * @param customerID the customer to load
     */
    public MamCustomerUpdateLoadCustomer(MamCustomerID customerID) {
        super(customerID);
    }

    public String getOperationName() {
        return "MAM customer update: load customer with id ["+getCustomerID()+"]";
    }
    
    /**
     * Loading is skipped when the customer is already loaded, so running this operation twice has
     * no further effect.
     */
    public void customerUpdateExecute(CustomerManager cmdbCustomerManager, MamResponse response)throws MamException{
    	
    	if(cmdbCustomerManager.isCustomerLoaded(getCustomerID())){
    		// Returns without adding anything to the response, just as a normal load does.
    		_infoLogger.info("Customer ["+getCustomerID()+"] already loaded, not loading again");
    		return;
    	}
    	
        cmdbCustomerManager.loadCustomer(getCustomerID());
    }
}
