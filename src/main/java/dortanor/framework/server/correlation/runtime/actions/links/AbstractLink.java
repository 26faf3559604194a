/*
 * Holds the three values every link shares: the affected id and the pattern nodes on the trigger
 * and affected sides. It defines equality over those three, and subclasses add their own trigger
 * data and compare it on top. Construction goes through init, which subclasses call again to reset
 * a link in place.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public abstract class AbstractLink {

    protected CmdbIdWrapper affected;

    protected PatternElementNumber triggerNode;

    protected PatternElementNumber affectedNode;

    /**
     * Delegates to init so that construction and later re-initialisation set the fields the same
     * way.
     */
    protected AbstractLink(CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode) {
        init(affected, triggerNode, affectedNode);
    }

    protected void init(CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode) {
        this.affected = affected;
        this.triggerNode = triggerNode;
        this.affectedNode = affectedNode;
    }

    public CmdbIdWrapper getAffected() {
        return affected;
    }

    public PatternElementNumber getTriggerNode() {
        return triggerNode;
    }

    public PatternElementNumber getAffectedNode() {
        return affectedNode;
    }

    /**
     * Two links match when the affected id and both nodes are equal, and an object not derived
     * from AbstractLink never matches. A null field on this link throws NullPointerException at
     * its comparison.
     */
    public boolean equals(Object obj) {
        if (obj instanceof AbstractLink) {
            AbstractLink other = (AbstractLink) obj;
            return this.getAffected().equals(other.getAffected()) &&
                    this.getTriggerNode().equals(other.getTriggerNode()) &&
                    this.getAffectedNode().equals(other.getAffectedNode());
        }
        return false;
    }
}
