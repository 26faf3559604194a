package dortanor.server.actions.providers;

import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViewsNames;

import org.apache.log4j.Category;

/**
 * <p>Title: ViewProvider</p>
 * <p>Description: This class retrieves the names of the views
 * through the local MAM engine</p>
 *
 */

public final class ViewProvider extends DortanorProvider
{
  // Use theCategory to log writings in this class; writings will get Class context
  private static final Category cat = Category.getInstance(ReportProvider.class.getName());

  /**
   * gets all view names, sorted, into the "View Names" param
   * @param strArray holds all retrieved view names
   * @return ParamHashTable params to send
   */
  public final static ParamHashTable getViewNames(ParamHashTable strArray) throws Exception{
    ViewOperationGetAllViewsNames op = new ViewOperationGetAllViewsNames();
    // The response is not used. The names are read from the operation object after it has run.
    executeLocal(op);
    StringVector vec = (StringVector)op.getResult();
    // The names are sorted locally, after the operation has run.
    vec.sort();

    // The result is added under "View Names" to the table passed in, which is also the one
    // returned.
    strArray.put(new Param("View Names", vec));
    return strArray;
  }

  /**
   * execute_mam_operation: "MAM_" Action wrapper for the local MAM engine. this method creates a context and executes
   * the operation
   *
   * @param mamOperation MamOperation: the operation to execute
   * @return MamResponse: result of the operation
   */
  private static MamResponse executeLocal(MamOperation mamOperation) {
    // The local API type runs the operation in this process rather than through a remote call.
    MamApi mamAPI = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
    MamResponse mamResponse = mamAPI.executeOperation(mamOperation, getMamContext());
    return mamResponse;
  }

  /**
   * Get a context holder with fixed values
   *
   * @return MamContext: the new instance
   */
  private static MamContext  getMamContext() {
    // A new context with the same fixed values is built on every call. Nothing is cached between
    // calls.
    return MamContextFactory.create(null, 911, "MAM_");
  }
}
