package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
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
 * Query operation for saving a label of a view.
 * 
 *
 */
public class ViewOperationSaveLabel extends AbstractViewQuery
{
  /**
   * the key to the response map - the SaveLabel operation result.
   */
  private static final String RESULT_KEY = "SAVE_LABEL_KEY";

  /**
   * Holds the label element.
   */
  private ObjectStateHolder label;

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
  public ViewOperationSaveLabel(ObjectStateHolder label,
                                CmdbObjectID viewId)
  {
    this.label = label;
    this.viewId = viewId;
  }


  /**
   * Implementation of the AbstractQuery query convention. executes the
   * SaveLabel operation and adds the operation result to the response
   * map
   * @see AbstractViewQuery#executeQuery
   * @throws MamResponseException
   */
  public void executeQuery(
          ViewQuerySubsystemManager manager,
          MamResponse response)
          throws MamResponseException
  {

    // The update operation of the same name does the actual save; this query wraps it so its int
    // result reaches the response map.
    dortanor.framework.shared.view.operation.update.impl.ViewOperationSaveLabel realSaveLabelOperation =
            new dortanor.framework.shared.view.operation.update.impl.ViewOperationSaveLabel(label,
                                                          viewId);

    // The response returned by the local execution is ignored; the result is read from the
    // operation object itself afterwards.
    executeLocal(realSaveLabelOperation, manager.getCustomerID());

    result = realSaveLabelOperation.getResult();

    // Stored as Integer because updateQueryWithResponse casts it back to Integer before unboxing.
    response.addResult(RESULT_KEY, new Integer(result));
  }


  /**
   * Updates the query with the response received from the server.
   * @see AbstractViewQuery#updateQueryWithResponse
   */
  public void updateQueryWithResponse(MamResponse response)
  {
    // Throws NullPointerException if the response has no entry under RESULT_KEY, and
    // ClassCastException if the value is not an Integer.
    result = ((Integer) response.getResult(RESULT_KEY)).intValue();
  }


  /**
   * Returns the operation result.
   * @see ViewOperationSaveLabel#result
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
    // The context is built with the fixed value 911 and the name "ViewOperationCreateView",
    // whatever operation is passed in.
    MamContext context = MamContextFactory.create(mamCustomerId, 911,
            "ViewOperationCreateView");
    return localApi.executeOperation(operation, context);
  }

}
