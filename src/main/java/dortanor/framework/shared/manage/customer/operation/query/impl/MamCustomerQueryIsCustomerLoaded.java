/*
 * Asks whether one customer is loaded. The constructor fixes a non-null customer ID.
 * customerQueryExecute runs against the CustomerQueryManager and stores the answer in the response
 * under a private key. updateQueryWithResponse then copies that answer into the field that
 * isCustomerLoaded returns. Until that update runs, isCustomerLoaded reports false.
 */
package dortanor.framework.shared.manage.customer.operation.query.impl;

import dortanor.framework.server.manage.customer.CustomerQueryManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

public class MamCustomerQueryIsCustomerLoaded extends AbstractCustomerQuery{

    private static final String IS_CUSTOMER_LOADED_KEY = "IS_CUSTOMER_LOADED_KEY";
    private boolean _isCustomerLoaded = false;
    
    private MamCustomerID _customerID;
    
    public MamCustomerQueryIsCustomerLoaded(MamCustomerID customerID) {
		super();
		// The setter throws IllegalArgumentException on null, so a query can never be built
		// without a customer.
		setCustomerID(customerID);
	}

	public String getOperationName() {
        return "Cmdb Customer query: is customer loaded";
    }

    public void customerQueryExecute(CustomerQueryManager cmdbCustomerManager, MamResponse response) throws MamException {
        boolean isCustomerLoaded = cmdbCustomerManager.isCustomerLoaded(getCustomerID());
        // The key is shared only with updateQueryWithResponse, which reads the value back.
        response.addResult(IS_CUSTOMER_LOADED_KEY, new Boolean (isCustomerLoaded));
    }

    public void updateQueryWithResponse(MamResponse response) {
        // Expects a response filled by customerQueryExecute. The cast and unboxing need a Boolean
        // stored under the same key.
        setCustomerLoaded( ((Boolean)response.getResult(IS_CUSTOMER_LOADED_KEY)).booleanValue());
    }

    /**
     * get the information about the current customer id.
     * @return the current customer id.
     */
    private MamCustomerID getCustomerID() {
        return _customerID;
    }

    /**
     * set the current customer id.
     * @param customerID the customer id, must not be null.
     */
    private void setCustomerID(MamCustomerID customerID) {
    	if(customerID == null){
    		throw new IllegalArgumentException("customer id is null !!!");
    	}
        _customerID = customerID;
    }

    public boolean isCustomerLoaded() {
        return _isCustomerLoaded;
    }

    private void setCustomerLoaded(boolean customerLoaded) {
        _isCustomerLoaded = customerLoaded;
    }

}
