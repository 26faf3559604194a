/*
 * Declares the link store an "any" correlation action keeps for each pattern key. Links are added
 * in bulk and removed either by trigger or by affected object, and each removal returns the links
 * it took out. The two filter methods prune pending id sets against the stored links before the
 * changes are applied.
 */
package dortanor.framework.server.correlation.runtime.actions.any;

import dortanor.framework.server.correlation.runtime.actions.CorrelationActionState;
import dortanor.framework.server.correlation.runtime.actions.links.Links;
import dortanor.framework.server.correlation.types.CmdbIdWrappers;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public interface AnyCorrelationActionState
  extends CorrelationActionState
{
  /**
   * Removes and returns every link under the key whose trigger is one of the given objects.
   */
  public abstract Links removeTriggers(CmdbObjects objects, CmdbPatternID key);

  public abstract Links removeTriggers(CmdbIdWrappers ids, CmdbPatternID key);

  /**
   * Only links whose affected node equals node and whose affected id matches one of the objects
   * are removed.
   */
  public abstract Links removeAffected(PatternElementNumber node, CmdbObjects objects, CmdbPatternID key);

  /**
   * Adds the links to those already stored under the key.
   */
  public abstract void putAll(Links newLinks, CmdbPatternID key);

  // Drops ids whose triggers are already linked under the key
  public abstract void filter4Add(CmdbIdWrappers currentAdd, CmdbPatternID key);

  // Drops ids whose triggers are not linked under the key
  public abstract void filter4Remove(CmdbIdWrappers currentRemove, CmdbPatternID key);
}
