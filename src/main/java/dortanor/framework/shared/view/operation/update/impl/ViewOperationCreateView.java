/*
 * Creates a view from definition data and makes the created definition available to the caller.
 * The executing side stores it in the response under a fixed key, and updateUpdateWithResponse
 * reads it back under that key so getResult can return it.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationCreateView extends AbstractViewUpdate {

  private ViewDefinitionData data;
  private ViewDefinitionData result;

  public ViewOperationCreateView(ViewDefinitionData data) {
    this.data = data;
  }

  private static final String RESULT_KEY = "CREATE_VIEW_KEY";

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      // The manager's return value is cast to ViewDefinitionData. It is kept in the field as well
      // as in the response, so getResult also answers on the executing side.
      result = (ViewDefinitionData)viewManager.getViewUpdateManager().createView(data);
      mamResponse.addResult(RESULT_KEY, result);
    } catch (DortanorException e) {
      // Only the message is kept here, and the response id is not passed to the wrapper.
      throw new MamResponseException(e.getMessage());
    }
  }

  public void updateUpdateWithResponse(MamResponse response) {
    result = (ViewDefinitionData)response.getResult(RESULT_KEY);
  }

  public ViewDefinitionData getResult() {
    return result;
  }

}
