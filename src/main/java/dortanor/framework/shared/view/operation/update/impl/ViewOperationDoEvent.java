/*
 * Triggers a view event for one view id on the cache manager. There is no try block, so anything
 * doViewEvent throws leaves the method unwrapped and without the response id.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationDoEvent extends AbstractViewUpdate {


  CmdbObjectID _viewid;

  public ViewOperationDoEvent(CmdbObjectID viewid) {
    _viewid = viewid;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    viewManager.getCacheManager().doViewEvent(_viewid);
  }


}
