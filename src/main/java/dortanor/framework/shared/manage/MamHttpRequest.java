/*
 * A request that also carries a user name and a password.
 */
package dortanor.framework.shared.manage;

public  interface MamHttpRequest extends MamRequest {

	String getUserName();
	
	String getPassword();
	
}
