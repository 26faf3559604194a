/*
 * Contract for a link between a trigger id and an affected id, with the pattern node number of
 * each and the name of the rule involved.
 */
package dortanor.framework.server.correlation.types;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public interface CorrelationLink {

   public CmdbIdWrapper getTrigger();

   public CmdbIdWrapper getAffected();

   public PatternElementNumber getTriggerNode();

   public PatternElementNumber getAffectedNode();

   public String getRuleName();
}
