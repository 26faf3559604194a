package dortanor.framework.shared.manage.customer.operation.query.impl;

import dortanor.framework.server.manage.customer.CustomerQueryManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;

/**
 * this operation is used to get the number of loaded customers during run time.
 * 
 */
public class MamCustomerQueryGetNumberOfLoadedCustomers extends AbstractCustomerQuery{

    private static final String CUSTOMERS_NUMBER = "CUSTOMERS_NUMBER";
    /**
     * Stays -1 until updateQueryWithResponse runs, so -1 means no response has been applied yet.
     */
    private int _customersNumber = -1;
    
    public String getOperationName() {
        return "Mam Customer query: get number of loaded customers";
    }

    public void customerQueryExecute(CustomerQueryManager cmdbCustomerManager, MamResponse response) throws MamException
    {
    	int customerNum = cmdbCustomerManager.getNumberOfLoadedCustomers();
        // The result is stored under CUSTOMERS_NUMBER; updateQueryWithResponse reads the same key
        // back.
        response.addResult(CUSTOMERS_NUMBER , new Integer (customerNum));
    }

    /**
     * Throws NullPointerException if the response has no CUSTOMERS_NUMBER result, and
     * ClassCastException if it is not an Integer.
     */
    public void updateQueryWithResponse(MamResponse response) {
        setCustomersNumber( ((Integer)response.getResult(CUSTOMERS_NUMBER )).intValue());
    }

    /**
     * get the number of loaded customers during run time
     * @return the number of loaded customers
     */
    public int getCustomersNumber() {
        return _customersNumber;
    }

    private void setCustomersNumber(int customersNumber) {
        _customersNumber = customersNumber;
    }
}
