/*
 * Supplies the customer ID under which packages are handled.
 */
package dortanor.framework.shared.packaging;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;

public interface PackageContext {
   public MamCustomerID getCustormerId();
}
