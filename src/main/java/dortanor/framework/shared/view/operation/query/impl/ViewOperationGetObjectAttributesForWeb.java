/*
 * Fetches the attributes of one CMDB object of a given class, optionally with its type definition,
 * through getObjectAttributesForWeb. It returns the single object state holder under RESULT_KEY
 * for updateQueryWithResponse to read back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetObjectAttributesForWeb extends AbstractViewQuery {
  static Category cat = Category.getInstance(ViewOperationGetObjectAttributesForWeb.class.getName());
  private static final String RESULT_KEY = "GET_OBJECT_ATTRIBUTES_FOR_WEB_KEY";
  private CmdbObjectID objId;
  private String className;
  /**
   * Passed straight to getObjectAttributesForWeb; whatever effect it has is decided there.
   */
  private boolean isWithTypeDef;
  private ObjectStateHolder result;
  
  /**
   * Nothing here is wrapped, unlike the other queries, so a runtime exception from the manager
   * reaches the caller as is, without the response id.
   */
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    result = mgr.getViewQueryManager().getObjectAttributesForWeb(objId,className,isWithTypeDef);
    res.addResult(RESULT_KEY,result);
  }
  
  public ViewOperationGetObjectAttributesForWeb(CmdbObjectID objId, String className, boolean isWithTypeDef) {
    this.objId = objId;
    this.className = className;
    this.isWithTypeDef = isWithTypeDef;
  }
  
  public void updateQueryWithResponse(MamResponse res) {
    this.result = (ObjectStateHolder)res.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolder getResult() {
    return result;
  }
}
