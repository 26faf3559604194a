/*
 * Saves a vector of manual layer entries for one view and passes back the manager's int result.
 * The result is kept in the field and stored, boxed, in the response under a fixed key, from which
 * updateQueryWithResponse unboxes it for getResult.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationSaveManualLayerFromUser extends AbstractViewUpdate {

  private static final String RESULT_KEY = "SAVE_MANUAL_LAYER_FROM_USER_KEY";

  private ObjectStateHolderVector manuals;
  private CmdbObjectID viewId;
  /**
   * Holds 0, the int default, until executeUpdate or updateQueryWithResponse sets it.
   */
  private int result;

  public ViewOperationSaveManualLayerFromUser(ObjectStateHolderVector manuals, CmdbObjectID viewId) {
    this.manuals = manuals;
    this.viewId = viewId;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      result = viewManager.getViewUpdateManager().saveManualLayerFromUser(manuals, viewId);
      mamResponse.addResult(RESULT_KEY, new Integer(result));
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

  public void updateQueryWithResponse(MamResponse response) {
    // Must read the same RESULT_KEY under which executeUpdate stored the boxed result.
    result = ((Integer)response.getResult(RESULT_KEY)).intValue();
  }

  public int getResult() {
    return result;
  }

}
