/*
 * Contract for a link from one or more trigger ids to one affected id, each side tied to a pattern
 * node. SimpleLink holds one trigger, RangeLink a list, and getTrigger takes an index below
 * triggerCount.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public interface Link {
    CmdbIdWrapper getTrigger(int idx);

    boolean containesTrigger(CmdbIdWrapper trigger);

    int triggerCount();

    CmdbIdWrapper getAffected();

    PatternElementNumber getTriggerNode();

    PatternElementNumber getAffectedNode();
}
