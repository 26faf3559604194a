/*
 * Serializable request that names one operation to run, with its ID, message, customer, context
 * and a flag for synchronous handling.
 */
package dortanor.framework.shared.manage;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.operation.MamOperation;

import java.io.Serializable;

public interface MamRequest extends Serializable {
	
	String getID();
	
	String getMessage();

	MamCustomerID getCustomerID();
	
	MamOperation getOperation();
	
	MamContext getContext();
	
	boolean isSynchronic();
}
