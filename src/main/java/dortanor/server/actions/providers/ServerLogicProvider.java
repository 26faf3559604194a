/*
 * Turns job parameter tables into calls on a logical object manager session: two methods switch a
 * named server logic rule on or off, and one adds the sorted rule names to the table. Each method
 * opens a session, makes one call, removes the session and returns the table it received.
 */
package dortanor.server.actions.providers;

import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.logicalobjects.beans.logicalobjectmanager.LogicalObjectManagerSession;

import org.apache.log4j.Category;

/**
 * <p>Title       : ServerLogicProvider</p>
 * <p>Description : Provides methods for external APIs to work with Server Logic Rules</p>
 */

public final class ServerLogicProvider extends DortanorProvider
{
  // Use theCategory to log writings in this class; writings will get Class context
  private static final Category cat = Category.getInstance(ServerLogicProvider.class.getName());

  public final static ParamHashTable activateServerLogicRule(ParamHashTable params) throws Exception
  {
    Param param = params.getParamByName("Rule Name");

    // The rule is picked only by the "Rule Name" param, whose value must be a String or this cast
    // throws.
    String ruleName = (String)param.getValue();

    LogicalObjectManagerSession logObjSession = (LogicalObjectManagerSession)createLogicalObjectSession(true);
    // True activates the rule; deactivateServerLogicRule passes false and is otherwise identical.
    logObjSession.activateRule(ruleName, true);
    logObjSession.remove();

    return params;
  }

  public final static ParamHashTable deactivateServerLogicRule(ParamHashTable params) throws Exception
  {
    Param param = params.getParamByName("Rule Name");

    String ruleName = (String)param.getValue();

    LogicalObjectManagerSession logObjSession = (LogicalObjectManagerSession)createLogicalObjectSession(true);
    logObjSession.activateRule(ruleName, false);
    logObjSession.remove();

    return params;

  }

  public final static ParamHashTable getRuleNames(ParamHashTable params) throws Exception
  {
    LogicalObjectManagerSession logObjSession = (LogicalObjectManagerSession)createLogicalObjectSession(true);
    StringVector slRules = logObjSession.retrieveServerDataRules();
    logObjSession.remove();
    // Sorting runs after the session is released, so callers always get the names in order.
    slRules.sort();

    Param param = new Param("Rule Names");
    param.setValue(slRules);

    // The returned table holds the caller's params plus this "Rule Names" entry.
    params.put(param);

    return params;
  }
}
