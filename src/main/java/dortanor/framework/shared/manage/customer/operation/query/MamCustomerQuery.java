package dortanor.framework.shared.manage.customer.operation.query;

import dortanor.framework.server.manage.customer.CustomerQueryManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.query.MamQuery;

/**
 * Customer queries run against a CustomerQueryManager rather than a per-customer manager.
 */
public interface MamCustomerQuery extends MamQuery {
	/**
	 * perform the expected query.
	 * 
	 * @param customerQueryManager
	 *            the manager affords the service.
	 * @param response
	 *            the container which may help the operation to interact with the
	 *            originally request.
	 *              
	 * @see CustomerQueryManager
	 * @see MamResponse
	 * */
	void customerQueryExecute(CustomerQueryManager customerQueryManager,MamResponse response) throws MamException;
}
