/*
 * Receives two notifications: the new PatternGraph when a TQL changes, and the TQL's name when one
 * is removed.
 */
package dortanor.framework.server.correlation;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;

public abstract interface TqlConfigurationAdapter
{
  public abstract void onTqlChange(PatternGraph patternGraph);

  public abstract void onRemoveTql(String tqlName);
}
