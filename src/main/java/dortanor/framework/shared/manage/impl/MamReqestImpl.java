/*
 * Request that pairs a MamContext with the MamOperation to run, plus a free-text message and a
 * synchronous flag. Every constructor chains into the four-argument one. That constructor draws a
 * fresh random string ID and rejects a null context or operation with IllegalArgumentException.
 * Fields are set only there, through private setters. The customer ID is not stored; it is read
 * from the context on each call.
 */
package dortanor.framework.shared.manage.impl;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.operation.MamOperation;

import com.mercury.topaz.cmdb.shared.model.id.impl.AbstractCMDBIDFactory;

public class MamReqestImpl implements MamRequest {

    private String          _id;

    private String          _message;

    private MamContext      _context;

    private MamOperation    _operation;
    
    private boolean _isSynchronic;

    /**
     * create a new synchronic request with no message.
     */
    public MamReqestImpl(MamContext context, MamOperation operation) {
        // Defaults the message to "N/A"; the next constructor then makes the request synchronous.
        this("N/A", context, operation);
    }

    /**
     * create a new synchronic request.
     */
    public MamReqestImpl(String message, MamContext context, MamOperation operation) {
        // Requests built without an explicit flag are synchronous.
        this(message, context, operation, true);
	}
    
    /**
     * create a new request.
     */
    public MamReqestImpl(String message, MamContext context, MamOperation operation, boolean isSynchronic) {
    	// Each request gets its own random ID, so two requests with equal message, context and
    	// operation still differ by ID.
    	setId(AbstractCMDBIDFactory.createRandomStringID());
        setMessage(message);
        setContext(context);
        setOperation(operation);
        setSynchronic(isSynchronic);
    }

    public boolean isSynchronic() {
		return _isSynchronic;
	}
    
    /**
     * get the request id.
     * 
     * @return the request id.
     */
    public String getID() {
        // The public accessor delegates to the private getter, which returns the field set in the
        // constructor.
        return getId();
    }

    /**
     * get the request message.
     * 
     * @return the request message.
     */
    public String getMessage() {
        return _message;
    }

    /**
     * this method returns the customer id for this request.
     * 
     * @return the customer id for this request.
     */
    public MamCustomerID getCustomerID() {
        // No null check is needed: the constructor refuses a null context.
        return getContext().getCustomerID();
    }

    /**
     * Builds a one-line summary, for example {request: ID='abc' Message='N/A' Operation='op'
     * Context='ctx' Customer ID='7'}.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("{request: ");
        result.append("ID='").append(getID()).append("' ");
        result.append("Message='").append(getMessage()).append("' ");
        result.append("Operation='").append(getOperation()).append("' ");
        result.append("Context='").append(getContext()).append("' ");
        result.append("Customer ID='").append(getCustomerID()).append("'}");
        return result.toString();
    }
    
    public MamContext getContext() {
        return _context;
    }

    private void setContext(MamContext context) {
    	if(context == null){
    		throw new IllegalArgumentException("Attempt to set 'null' MamContext to request");
    	}
        _context = context;
    }

    private String getId() {
        return _id;
    }

    private void setId(String id) {
    	if(id == null){
    		throw new IllegalArgumentException("Attempt to set 'null' ID to request");
    	}
        _id = id;
    }

    /**
     * Unlike ID, context and operation, the message may be null.
     */
    private void setMessage(String message) {
        _message = message;
    }
    
    public MamOperation getOperation() {
        return _operation;
    }

    private void setOperation(MamOperation operation) {
    	if(operation == null){
    		throw new IllegalArgumentException("Attempt to set 'null' operation to request");
    	}
        _operation = operation;
    }

	private void setSynchronic(boolean isSynchronic) {
		_isSynchronic = isSynchronic;
	}
}
