package dortanor.framework.shared.manage;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import java.io.Serializable;

/**
 * Who sends a request: the customer it is meant for, the user, and the calling application.
 * Travels inside requests, so it is Serializable.
 */
public interface MamContext extends Serializable {

	/**
	 * In MamContextImpl this is never null: a missing customer becomes the default or global
	 * customer.
	 */
	MamCustomerID getCustomerID();

	int getUserId();

	/**
	 * Same value as getUserId.
	 */
	int getUserID();

	String getCallerApplicationName();
}
