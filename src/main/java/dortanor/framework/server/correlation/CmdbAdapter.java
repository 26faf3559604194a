/*
 * Within the correlation package, CorrelationManager drives this store. It loads every rule with
 * getAll at start-up, persists single rules or batches through the save overloads before caching
 * them, and calls remove before dropping a rule from its cache. ConfigurationAdapter is the
 * implementation it creates.
 */
package dortanor.framework.server.correlation;

import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.correlation.types.CorrelationRules;
import dortanor.common.system.exceptions.DortanorException;

/**
 * Persistent store for correlation rules; every operation can fail with DortanorException.
 */
public abstract interface CmdbAdapter
{
  public abstract void save(CorrelationRule rule)
    throws DortanorException;

  public abstract CorrelationRule get(String ruleName)
    throws DortanorException;

  public abstract boolean remove(String ruleName)
    throws DortanorException;

  public abstract int removeByTql(String tqlName)
    throws DortanorException;

  public abstract CorrelationRules getAll()
    throws DortanorException;

  public abstract CorrelationRules getActive()
    throws DortanorException;

  public abstract void save(CorrelationRules rules)
    throws DortanorException;

  public abstract CorrelationRules getByTql(String tqlName)
    throws DortanorException;
}
