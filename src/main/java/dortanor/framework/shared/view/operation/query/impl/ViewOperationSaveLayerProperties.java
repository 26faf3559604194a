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
 * Query operation for saving properties of a view's layer.
 * 
 *
 */
public class ViewOperationSaveLayerProperties extends AbstractViewQuery
{
  /**
   * the key to the response map - the SaveLayerProperties operation result.
   */
  private static final String RESULT_KEY = "SAVE_LAYER_PROPERTIES_KEY";

  /**
   * Holds the view's id.
   */
  private CmdbObjectID viewId;

  /**
   * Holds the layer's id.
   */
  private CmdbObjectID layerId;

  /**
   * Holds the layer's properties.
   */
  private ObjectStateHolder layerProperties;

  /**
   * Holds the operation result.
   */
  private int result;

  /**
   * The constructor.
   */
  public ViewOperationSaveLayerProperties(CmdbObjectID viewId, CmdbObjectID layerId,
                                          ObjectStateHolder layerProperties)
  {
    this.viewId = viewId;
    this.layerId = layerId;
    this.layerProperties = layerProperties;
  }


  /**
   * Implementation of the AbstractQuery query convention. executes the
   * SaveLayerProperties operation and adds the operation result to the response
   * map
   * @see AbstractViewQuery#executeQuery
   * @throws MamResponseException
   */
  public void executeQuery(
          ViewQuerySubsystemManager manager,
          MamResponse response)
          throws MamResponseException
  {

      // Delegates to the update operation of the same name, which takes view id, layer id and
      // properties in that order.
      dortanor.framework.shared.view.operation.update.impl.ViewOperationSaveLayerProperties realSaveLabelPropertiesOperation =
            new dortanor.framework.shared.view.operation.update.impl.ViewOperationSaveLayerProperties(viewId,
                                                               layerId,
                                                               layerProperties);

    // The returned response is discarded; only the operation's own result is used, so any failure
    // must show in that value.
    executeLocal(realSaveLabelPropertiesOperation, manager.getCustomerID());

    result = realSaveLabelPropertiesOperation.getResult();

    // Boxed as Integer to match the cast in updateQueryWithResponse; changing the type here needs
    // the same change there.
    response.addResult(RESULT_KEY, new Integer(result));
  }


  /**
   * Updates the query with the response received from the server.
   * @see AbstractViewQuery#updateQueryWithResponse
   */
  public void updateQueryWithResponse(MamResponse response)
  {
    // Unboxing throws NullPointerException when the response lacks RESULT_KEY, so this must only
    // run on a response built by executeQuery.
    result = ((Integer) response.getResult(RESULT_KEY)).intValue();
  }


  /**
   * Returns the operation result.
   * @see ViewOperationSaveLayerProperties#result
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
    // Same fixed context arguments as the other save queries: 911 and "ViewOperationCreateView",
    // not this class's name.
    MamContext context = MamContextFactory.create(mamCustomerId, 911,
            "ViewOperationCreateView");
    return localApi.executeOperation(operation, context);
  }

}
