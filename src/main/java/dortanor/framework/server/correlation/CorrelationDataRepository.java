/*
 * Declares lookups that follow correlation relations in two directions, from a node to what it
 * affects and to what triggers it, plus a separate virtual-affected direction. Triggers and
 * affected are also offered for a pattern element number and return PatternElementNumbers. For
 * nodes, each direction accepts a single CorrelationNode or a Nodes set. The overloads without a
 * name return Nodes, and those taking a name return a TriggerAffectedMap.
 */
package dortanor.framework.server.correlation;

import dortanor.framework.server.correlation.types.CorrelationNode;
import dortanor.framework.server.correlation.types.Nodes;
import dortanor.framework.server.correlation.types.TriggerAffectedMap;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;

public abstract interface CorrelationDataRepository
{
  public abstract PatternElementNumbers getTriggers(PatternElementNumber patternElementNumber, String name);

  public abstract PatternElementNumbers getAffected(PatternElementNumber patternElementNumber, String name);

  public abstract Nodes getAffected(CorrelationNode node);

  public abstract TriggerAffectedMap getAffectedObjects(CorrelationNode node, String name);

  public abstract Nodes getAffected(Nodes nodes);

  public abstract TriggerAffectedMap getAffectedObjects(Nodes nodes, String name);

  public abstract Nodes getTriggers(CorrelationNode node);

  public abstract TriggerAffectedMap getTriggersObjects(CorrelationNode node, String name);

  public abstract Nodes getTriggers(Nodes nodes);

  /**
   * Unlike its siblings, this TriggerAffectedMap variant is an overload of getTriggers rather than
   * a separate Objects method, so it is told apart only by its String argument.
   */
  public abstract TriggerAffectedMap getTriggers(Nodes nodes, String name);

  public abstract Nodes getVirtualAffected(CorrelationNode node);

  public abstract TriggerAffectedMap getVirtualAffectedObjects(CorrelationNode node, String name);

  public abstract Nodes getVirtualAffected(Nodes nodes);

  public abstract TriggerAffectedMap getVirtualAffectedObjects(Nodes nodes, String name);
}
