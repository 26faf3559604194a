/*
 * Saves properties for one layer in one view. executeUpdate wraps the property holder in a
 * LayerLayout and passes it, with both ids, to the update manager. The int result is stored in the
 * field and, boxed, in the response under a fixed key that updateQueryWithResponse reads back.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationSaveLayerProperties extends AbstractViewUpdate {

  private static final String RESULT_KEY = "SAVE_LAYER_PROPERTIES_KEY";

  private CmdbObjectID viewId;
  private CmdbObjectID layerId;
  private ObjectStateHolder layerProperties;
  /**
   * Stays 0, the int default, until executeUpdate or updateQueryWithResponse assigns it.
   */
  private int result;

  public ViewOperationSaveLayerProperties(CmdbObjectID viewId, CmdbObjectID layerId, ObjectStateHolder layerProperties) {
    this.viewId = viewId;
    this.layerId = layerId;
    this.layerProperties = layerProperties;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      // The layout is built inside the try, so a failure while converting the holder is wrapped
      // with the response id just like a failure while saving.
      LayerLayout layout = new LayerLayout(layerProperties);
      result = viewManager.getViewUpdateManager().saveLayerProperties(viewId, layerId, layout);
      mamResponse.addResult(RESULT_KEY, new Integer(result));
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

  public void updateQueryWithResponse(MamResponse response) {
    result = ((Integer)response.getResult(RESULT_KEY)).intValue();
  }

  public int getResult() {
    return result;
  }

}
