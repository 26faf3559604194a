/*
 * Creates a PackageContext for a customer ID, backed by the package-private PackageContextImpl.
 */
package dortanor.server.packaging;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.packaging.PackageContext;

public class PackageContextFactory {

	public static PackageContext create(MamCustomerID cid){
		return new PackageContextImpl(cid);
	}
	
}
