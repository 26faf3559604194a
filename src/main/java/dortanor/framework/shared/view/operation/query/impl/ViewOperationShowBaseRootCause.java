/*
 * Answers a base-root-cause query for one event container: it asks the correlation session for a
 * result table, takes the unique id out of it, and returns a vector holding one object that
 * carries only that id. executeQuery stores that vector in result and in the response under one
 * key, and updateQueryWithResponse reads the same key back, so both must use the same key.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.utils.SessionBeanFactory;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Query operation for getting the base root cause of a single object ID.
 *
 */
public class ViewOperationShowBaseRootCause extends AbstractViewQuery
{
    
  /**
   * Shared by executeQuery and updateQueryWithResponse; a result read under any other key would
   * come back as null.
   */
  private static final String RESULT_KEY = "SHOW_BASE_ROOT_CAUSE_KEY";

  private EventContainerId objId;
  
  private String category;
  
  private ObjectStateHolderVector result;

  public ViewOperationShowBaseRootCause(EventContainerId objId, String category)
  {
    this.objId = objId;
    this.category = category;
  }
  
  @Override
  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
      try
      {
          // Any exception from the session call or the casts below, such as a null table or an
          // entry of another type, is caught and rethrown at the end.
          Hashtable pqlResult = SessionBeanFactory.getCorrelationSession().getBaseRootCause(this.objId, this.category);
          Integer uniqueId = (Integer)pqlResult.get("uniqueId");
          pqlResult.remove("uniqueId");
          ILinkDef linkdef = (ILinkDef)pqlResult.get("linkEndsClass");
          pqlResult.remove("linkEndsClass");
          manager.getViewQueryManager();
          // the layer holds only the unique id entry
          Vector layerAsVector = new Vector();
          ObjectStateHolderVector layer = MapUtils.transformVectorToOSHV(layerAsVector);
          ObjectStateHolder id = new ObjectStateHolder("uniqueId", 2);
          id.setAttribute(new AttributeStateHolder("uniqueId", uniqueId));
          layer.add(id);
          this.result = layer;
          response.addResult(RESULT_KEY, this.result);
        }
        catch (Exception e)
        {
          // The cause is kept, and the exception is tied to this response's ID.
          throw new MamResponseException(e, response.getID());
        }
  }
  
  @Override
  public void updateQueryWithResponse(MamResponse response) {
      this.result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
  }
  
  
  public ObjectStateHolderVector getResult()
  {
    return this.result;
  }

}
