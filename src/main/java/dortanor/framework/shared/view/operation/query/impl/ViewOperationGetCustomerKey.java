/*
 * Reads the customer key from KeyUtil and publishes it in the response under RESULT_KEY. The
 * manager argument is ignored, and updateQueryWithResponse restores the value from the response.
 * Failures are wrapped with the response id.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.utils.KeyUtil;

public class ViewOperationGetCustomerKey extends AbstractViewQuery {

    private static final String RESULT_KEY = "GET_CUSTOMER_KEY_KEY";

    private ObjectStateHolder result;

    public ViewOperationGetCustomerKey() {
    }

    public void executeQuery(ViewQuerySubsystemManager manager , MamResponse response) throws MamResponseException {
        try {
            // The field is set before addResult, so it keeps the key even if adding it to the
            // response fails.
            result = KeyUtil.getCustomerKey();
            response.addResult(RESULT_KEY,result);
        } catch (Exception e){
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (ObjectStateHolder) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolder getResult() {
        return result;
    }

}
