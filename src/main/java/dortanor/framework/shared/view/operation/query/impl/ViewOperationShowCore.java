/*
 * Builds a core query from an object's state: the constructor picks a category name from the
 * object, and executeQuery answers with a new empty Vector placed in the response, which
 * updateQueryWithResponse copies back into result.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Vector;

public class ViewOperationShowCore extends AbstractViewQuery
{

  private static final String RESULT_KEY = "SHOW_CORE_KEY";

  private ObjectStateHolder data;

  private String categoryName;

  private Vector result;

  public ViewOperationShowCore(ObjectStateHolder data)
  {
    this.data = data;
    AttributeStateHolder attrSH = data.getAttribute("eventbase_category");
    // Falls back to "operation" when the object has no eventbase_category attribute or that
    // attribute's value is null; a value that is not a String would fail the cast.
    if ((attrSH != null) && (attrSH.getValue() != null))
    {
      this.categoryName = ((String)attrSH.getValue());
    }
    else
    {
      this.categoryName = "operation";
    }
  }

  @Override
  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
      this.result = new Vector();
      response.addResult(RESULT_KEY, this.result);
  }

  @Override
  public void updateQueryWithResponse(MamResponse response)
  {
    this.result = ((Vector)response.getResult(RESULT_KEY));
  }

  public Vector getResult()
  {
    return this.result;
  }

}
