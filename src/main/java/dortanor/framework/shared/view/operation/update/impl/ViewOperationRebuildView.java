/*
 * Rebuilds a view in the cache manager. The view is named either directly by its id or by a name
 * that is resolved to an id when the operation runs.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationRebuildView extends AbstractViewUpdate {

  private String _viewName;
  private CmdbObjectID _viewId;

  public ViewOperationRebuildView(String viewName) {
    _viewName = viewName;
  }

  public ViewOperationRebuildView(CmdbObjectID viewId) {
    _viewId = viewId;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    // With the name constructor the id starts null, so the inherited name lookup runs first. The
    // resolved id then stays in the field for any later execution.
    if (_viewId == null) {
      _viewId = getViewIdByViewName(viewManager, mamResponse, _viewName);
    }
    viewManager.getCacheManager().rebuildView(_viewId);
  }

}
