/*
 * Marks customer operations as global operations.
 */
package dortanor.framework.shared.manage.customer.operation;

import dortanor.framework.shared.manage.operation.CmdbGlobalOperation;

public interface MamCustomerOperation extends CmdbGlobalOperation{

}
