/*
 * Saves a label for a view and passes back the manager's int result. The result is kept in the
 * field and also stored, boxed, in the response under a fixed key. updateQueryWithResponse unboxes
 * it from a response so that getResult can return it.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationSaveLabel extends AbstractViewUpdate {

  private static final String RESULT_KEY = "SAVE_LABEL_KEY";

  private ObjectStateHolder label;
  private CmdbObjectID viewId;
  /**
   * Stays 0, the int default, until executeUpdate or updateQueryWithResponse sets it.
   */
  private int result;

  public ViewOperationSaveLabel(ObjectStateHolder label, CmdbObjectID viewId) {
    this.label = label;
    this.viewId = viewId;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      result = viewManager.getViewUpdateManager().saveLabelFromUser(label, viewId);
      mamResponse.addResult(RESULT_KEY, new Integer(result));
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

  public void updateQueryWithResponse(MamResponse response) {
    // Reads the value under the same RESULT_KEY that executeUpdate wrote, cast back to Integer.
    result = ((Integer)response.getResult(RESULT_KEY)).intValue();
  }

  public int getResult() {
    return result;
  }

}
