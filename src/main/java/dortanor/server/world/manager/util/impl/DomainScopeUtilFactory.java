/*
 * Supplies the DomainScopeUtil implementation, returning a new DomainScopeUtilImpl on every create
 * call.
 */
package dortanor.server.world.manager.util.impl;

import dortanor.server.world.manager.util.DomainScopeUtil;

public class DomainScopeUtilFactory {
   public static DomainScopeUtil create() {
      return new DomainScopeUtilImpl();
   }
}
