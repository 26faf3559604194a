package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Query operation for saving a manual layer received from the user.
 * 
 *
 */
public class ViewOperationSaveManualLayerFromUser extends AbstractViewQuery
{
    /**
     * The key to the response map - the SaveManualLayer operation result.
     */
    private static final String RESULT_KEY = "SAVE_MANUAL_LAYER_FROM_USER_KEY";

    /**
     * Holds the manual layer's elements.
     */
    private ObjectStateHolderVector manuals;

    /**
     * Holds the view's id.
     */
    private CmdbObjectID viewId;

    /**
     * Holds the operation result.
     */
    private int result;

    /**
     * The constructor.
     */
    public ViewOperationSaveManualLayerFromUser(ObjectStateHolderVector manuals,
                                                CmdbObjectID viewId)
    {
        this.manuals = manuals;
        this.viewId = viewId;
    }


    /**
     * Implementation of the AbstractQuery query convention. executes the
     * SaveManualLayer operation and adds the operation result to the response
     * map
     * @see AbstractViewQuery#executeQuery
     * @throws MamResponseException
     */
    public void executeQuery(
        ViewQuerySubsystemManager manager,
        MamResponse response)
        throws MamResponseException
    {

        // Delegates the save of the manual layer to the update operation of the same name, passing
        // the elements and view id unchanged.
        dortanor.framework.shared.view.operation.update.impl.ViewOperationSaveManualLayerFromUser realSaveManualLayerFromUserOperation =
            new dortanor.framework.shared.view.operation.update.impl.ViewOperationSaveManualLayerFromUser(manuals,
                                                        viewId);

        // The response of the local call is dropped; the result comes from the operation object
        // after it has run.
        executeLocal(realSaveManualLayerFromUserOperation,
                     manager.getCustomerID());

        result = realSaveManualLayerFromUserOperation.getResult();

        // Kept as Integer so that updateQueryWithResponse can cast it and call intValue.
        response.addResult(RESULT_KEY, new Integer(result));
    }


    /**
     * Updates the query with the response received from the server.
     * @see AbstractViewQuery#updateQueryWithResponse
     */
    public void updateQueryWithResponse(MamResponse response)
    {
        // A missing entry under RESULT_KEY makes the unboxing throw NullPointerException.
        result = ((Integer) response.getResult(RESULT_KEY)).intValue();
    }


    /**
     * Returns the operation result.
     * @see ViewOperationSaveManualLayerFromUser#result
     */
    public int getResult()
    {
        return result;
    }


    /**
     * Executes the given operation locally.
     */
    private MamResponse executeLocal(MamOperation operation,
                                     MamCustomerID mamCustomerId)
    {
        MamApi localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
        // The context carries 911 and the name "ViewOperationCreateView" for every operation run
        // through this helper.
        MamContext context =
            MamContextFactory.create(mamCustomerId, 911,
                                     "ViewOperationCreateView");
        return localApi.executeOperation(operation, context);
    }

}
