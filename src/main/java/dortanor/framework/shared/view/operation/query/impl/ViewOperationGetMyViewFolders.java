/*
 * The cache manager fills the given vector with the user's views. Each view becomes a Folder with
 * its id and name and with its definition, TQL name included, as a mapview holder user object.
 * Each folder is then turned into a holder and added in the vector's order. Any exception ends the
 * query and is wrapped with the response id.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.foldering.Folder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.ViewDefinitionHolders;
import dortanor.server.mapserver.view.MapView;

import java.util.Iterator;
import java.util.Vector;

/**
 * Returns the views of the user's profile as top folders: each folder has the view's id and name
 * and holds the view's definition as its user object.
 */
public class ViewOperationGetMyViewFolders extends AbstractViewQuery {

  private static final String RESULT_KEY = "GET_MY_VIEW_FOLDERS_KEY";
  private String userName;
  private ObjectStateHolderVector result;

  public ViewOperationGetMyViewFolders(String userName) {
    this.userName = userName;
  }

  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
      Vector userViews = new Vector();
      // Fills the vector it is given rather than returning one; each entry is cast to MapView
      // below, so any other type fails with a ClassCastException that is reported wrapped.
      mgr.getCacheManager().getUserViewsIds(userName, userViews);
      ObjectStateHolderVector folders = new ObjectStateHolderVector();
      for (Iterator it = userViews.iterator(); it.hasNext();) {
        MapView view = (MapView) it.next();
        Folder folder = new Folder();
        folder.setId(view.getId());
        folder.setName(view.getViewName());
        // The definition is passed as a mapview holder, so readers can restore it with
        // ViewDefinitionHolders.fromHolder.
        folder.setUserObject(ViewDefinitionHolders.toHolder(view.getViewDefinitionData(), true));
        folder.setIsWithUserObject(true);
        folders.add(folder.toObjectStateHolder());
      }
      result = folders;
      res.addResult(RESULT_KEY, result);
    } catch (Exception e) {
      throw new MamResponseException(e, res.getID());
    }
  }

  public void updateQueryWithResponse(MamResponse res) {
    this.result = (ObjectStateHolderVector)res.getResult(RESULT_KEY);
  }

  public ObjectStateHolderVector getResult() {
    return result;
  }
}
