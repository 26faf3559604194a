/*
 * Minimal PackageContext that stores the customer ID passed to its constructor and returns it from
 * getCustormerId.
 */
package dortanor.server.packaging;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.packaging.PackageContext;

class PackageContextImpl implements PackageContext {

	MamCustomerID cid;
	public PackageContextImpl(MamCustomerID cid){
		this.cid = cid;
	}
	
	public MamCustomerID getCustormerId(){
		return cid;
	}
}
