/*
 * Answers a root-cause query given a unique id, link node number and link id by returning an
 * ObjectStateHolderVector built from an empty Vector. executeQuery stores it in result and in the
 * response under one key, and updateQueryWithResponse restores result from that key.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Query operation for getting root cause  from base Object ID.
 * 
 */
public class ViewOperationShowRootCauseFromBase extends AbstractViewQuery
{
  static Category cat = Category.getInstance(ViewOperationShowRootCauseFromBase.class.getName());
  
  private static final String RESULT_KEY = "SHOW_ROOT_CAUSE_FROM_BASE_KEY";
  
  private int uniqueId;

  private int linkNodeNum;

  private int linkId;

  private ObjectStateHolderVector result;

  public ViewOperationShowRootCauseFromBase(int uniqueId, int linkNodeNum, int linkId)
  {
    this.uniqueId = uniqueId;
    this.linkNodeNum = linkNodeNum;
    this.linkId = linkId;
  }

  @Override
  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
      try
      {
          // The source vector stays empty, so the response carries a vector with no elements.
          Vector layerASVector = new Vector();
          this.result = MapUtils.transformVectorToOSHV(layerASVector);
          response.addResult(RESULT_KEY, this.result);
      }
      catch (Exception e)
      {
          // Any failure in the conversion is rethrown as a MamResponseException tied to this
          // response's ID.
          throw new MamResponseException(e, response.getID());
      }
  }
  
  @Override
  public void updateQueryWithResponse(MamResponse response)
  {
    this.result = ((ObjectStateHolderVector) response.getResult(RESULT_KEY));
  }

  public ObjectStateHolderVector getResult()
  {
    return this.result;
  }
}
