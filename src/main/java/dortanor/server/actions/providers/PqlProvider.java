/*
 * Lists the names of existing PQL definitions. It reads the definitions from a PQL manager
 * session, removes the session, takes each definition's pattern_name attribute, sorts the names
 * and stores them as "Pql Names" in the caller's table. It logs the table at debug level.
 */
package dortanor.server.actions.providers;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSession;

import org.apache.log4j.Category;

/**
 * Provider for actions on PQL beans.
 * 
 */
public final class PqlProvider extends DortanorProvider
{

  private static final Category cat = Category.getInstance(PqlProvider.class.getName());

  /**
   * Action to expose the command for listing the existing PQL's.
   */
  public static final ParamHashTable getPqlNames(ParamHashTable params) throws Exception
  {
    StringVector names = new StringVector();
    PQLManagerSession pqlMgr = createPqlSession(true);
    // The vector is read after remove(), so everything the loop needs must already be held in the
    // returned holders.
    ObjectStateHolderVector pqls = pqlMgr.getPQLDefinitions();
    pqlMgr.remove();
    for(int i = 0; i < pqls.size(); i++)
    {
      ObjectStateHolder osh = pqls.get(i);
      // The listed name comes from each holder's pattern_name attribute, cast to String.
      names.add((String) osh.getAttribute("pattern_name").getValue());
    }
    names.sort();
    Param p = new Param("Pql Names");
    p.setValue(names);
    params.put(p);
    if (cat.isDebugEnabled())cat.debug("PqlProvider.getPqlNames() return: " + params);
    return params;
  }

}
