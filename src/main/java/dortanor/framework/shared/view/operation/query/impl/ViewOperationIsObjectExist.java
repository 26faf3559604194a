package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Query operation  for checking if the object with the given CmdbObjectID exist in the view cache
 *
 */
public class ViewOperationIsObjectExist extends AbstractViewQuery
{
    
  /**
   * The key to the response map - is_object_exist operation 
   */
  private static final String RESULT_KEY = "IS_OBJECT_EXIST_KEY";

  /**
   * Set by the first constructor, or resolved from viewName on the first executeQuery call when
   * left null.
   */
  private CmdbObjectID viewId;
  
  /**
   * Holds the view's name
   */
  private String viewName;
  
  
  /**
   * Holds the object's ID 
   */
  private CmdbObjectID objectId;
  
  /**
   * Holds the result of the Is Object Exist operation
   * True if the object exsists in the view's cache and false otherwize
   */
  private Boolean result;
  

  public ViewOperationIsObjectExist(CmdbObjectID viewId,CmdbObjectID objectID)
  {
    this.viewId = viewId;
    this.objectId = objectID;
  }

  public ViewOperationIsObjectExist(String viewName,CmdbObjectID objectID)
  {
    this.viewName = viewName;
    this.objectId = objectID;
  }

  @Override
  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
      // The view name is looked up only when no id was given; the resolved id is kept, so later
      // calls skip the lookup.
      if (this.viewId == null)
      {
          this.viewId = getViewIdByViewName(manager, response, this.viewName);
      }
      boolean isObjectExist = manager.getCacheManager().isObjectExist(this.viewId, this.objectId);
      
      this.result = isObjectExist;
      response.addResult(RESULT_KEY, this.result);
  }

  @Override
  public void updateQueryWithResponse(MamResponse response) {
      // Left null if the response holds no entry under RESULT_KEY, so callers of getResult must
      // allow for null.
      this.result = (Boolean)response.getResult(RESULT_KEY);
  }
  
  /**
   * Gets the result of the Is Object Exist operation
   * @return True if the object exsists in the view's cache and false otherwize
   */
  public Boolean getResult()
  {
      return this.result;
  }

}
