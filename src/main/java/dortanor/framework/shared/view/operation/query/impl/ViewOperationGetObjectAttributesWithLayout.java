/*
 * Passes an object state holder (toFind) and an ObjectLayout to the layer manager's
 * findObjectAttributesWithLayout. It returns the resulting object state holder vector under
 * RESULT_KEY, which updateQueryWithResponse copies back for getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationGetObjectAttributesWithLayout extends AbstractViewQuery {
  private static final String RESULT_KEY = "GET_OBJECT_ATTRIBUTES_WITH_LAYOUT_KEY";
  private ObjectStateHolder toFind;
  private ObjectLayout resFormat;
  private ObjectStateHolderVector result;
  
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
    result = mgr.getLayerManager().findObjectAttributesWithLayout(toFind,resFormat);
    res.addResult(RESULT_KEY,result);
  } catch (Exception e) {
    // Wrapped with the response id so the failure stays tied to this request.
    throw new MamResponseException(e, res.getID());
  }
  }
  
  public ViewOperationGetObjectAttributesWithLayout(ObjectStateHolder toFind, ObjectLayout resFormat) {
    this.toFind = toFind;
    this.resFormat = resFormat;
  }
  
  public void updateQueryWithResponse(MamResponse res) {
    // Reads the entry executeQuery stored, so the key and the cast type here must stay in step
    // with it.
    this.result = (ObjectStateHolderVector)res.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolderVector getResult() {
    return result;
  }
}
