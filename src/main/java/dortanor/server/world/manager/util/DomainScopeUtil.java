package dortanor.server.world.manager.util;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

/**
 * Reads and replaces the domains (with their protocol lists) kept in the CMDB. Instances come from
 * DomainScopeUtilFactory.
 */
public interface DomainScopeUtil {
   /**
    * Returns every domain with its full layout.
    */
   public ObjectStateHolderVector getDomains();

   /**
    * Stores the given domains and their protocols, and removes the stored ones that are not among
    * them.
    */
   public void updateDomains(ObjectStateHolderVector domains) throws DortanorException;
}
