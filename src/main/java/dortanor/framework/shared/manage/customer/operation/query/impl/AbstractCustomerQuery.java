/*
 * Adapts the generic doExecute hook of customer operations to the query-specific
 * customerQueryExecute, which each concrete subclass supplies, and names the task queue that every
 * query shares.
 */
package dortanor.framework.shared.manage.customer.operation.query.impl;

import dortanor.framework.server.manage.customer.CustomerQueryManager;
import dortanor.framework.server.manage.subsystem.GlobalSubsystemManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.operation.impl.AbstractCustomerOperation;
import dortanor.framework.shared.manage.customer.operation.query.MamCustomerQuery;

abstract class AbstractCustomerQuery extends AbstractCustomerOperation implements MamCustomerQuery{

    protected void doExecute(GlobalSubsystemManager manager, MamResponse response) throws MamException {
        // The cast assumes the caller passes a CustomerQueryManager; any other
        // GlobalSubsystemManager fails here with ClassCastException.
        customerQueryExecute((CustomerQueryManager)manager, response);
    }

    public String getExecutionTaskQueueName() {
        return "Customer Query Management Task";
    }
}
