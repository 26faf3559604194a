package dortanor.framework.shared.manage.impl;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

/**
 * default mam context implementation.
 */
public class MamContextImpl implements MamContext {

    private MamCustomerID   _customerID;

    private int             _userID;

    private String          _callerApplicationName;

    /**
     * A context made with no customer (as the view reports and the view actions make it) is the
     * default customer's.
     */
    public MamContextImpl(MamCustomerID customerID, int userID, String callerApplicationName) {
        // Null becomes the default customer's id, so this constructor never leaves the customer
        // null.
        _customerID = customerID != null ? customerID : MamConstants.Customer.Default.ID;
        _userID = userID;
        _callerApplicationName = callerApplicationName;
    }

    /**
     * A context that names no customer belongs to the global customer.
     */
    public MamContextImpl(int userID, String callerApplicationName) {
        // Passes the global id, so this form does not fall through to the default customer.
        this(MamConstants.Customer.Global.ID, userID, callerApplicationName);
    }

    public MamCustomerID getCustomerID() {
        return _customerID;
    }

    public int getUserId() {
        return _userID;
    }

    public int getUserID() {
        // Delegates, so the two spellings can never disagree.
        return getUserId();
    }

    public String getCallerApplicationName() {
        return _callerApplicationName;
    }

    /**
     * Example: {context: Customer ID='...' User ID='7' Caller='...'}.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("{context: ");
        result.append("Customer ID='").append(getCustomerID()).append("' ");
        result.append("User ID='").append(getUserId()).append("' ");
        result.append("Caller='").append(getCallerApplicationName()).append("'}");
        return result.toString();
    }
}
