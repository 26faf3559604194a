/*
 * Base for customer operations; its behaviour comes from AbstractGlobalOperation, and it adds only
 * the MamCustomerOperation type.
 */
package dortanor.framework.shared.manage.customer.operation.impl;

import dortanor.framework.shared.manage.customer.operation.MamCustomerOperation;
import dortanor.framework.shared.manage.operation.impl.AbstractGlobalOperation;

public abstract class AbstractCustomerOperation extends AbstractGlobalOperation implements
		MamCustomerOperation {
}
