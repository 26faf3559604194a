/*
 * Holds the rule name, object id, node number and category of an impact query; executeQuery
 * answers with a new empty Vector put in the response under its key, and updateQueryWithResponse
 * reads that Vector back into result.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Vector;

public class ViewOperationShowImpact extends AbstractViewQuery
{

  private static final String RESULT_KEY = "SHOW_IMPACT_KEY";

  private String ruleName;

  private int objId;

  private int pqlNodeNumber;

  private String categoryName;

  private Vector result;

  public ViewOperationShowImpact(String ruleName, int objId, int pqlNodeNumber, String categoryName)
  {
    this.ruleName = ruleName;
    this.objId = objId;
    this.pqlNodeNumber = pqlNodeNumber;

    // Only null falls back to "operation"; an empty string is kept as given.
    if (categoryName != null)
    {
      this.categoryName = categoryName;
    }
    else
    {
      this.categoryName = "operation";
    }
  }
  
  @Override
  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
      // Each call replaces result with a fresh Vector, so no earlier result is reused.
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
