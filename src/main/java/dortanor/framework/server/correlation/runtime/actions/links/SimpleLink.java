/*
 * A link with exactly one trigger id, on top of AbstractLink's affected id and nodes. The
 * constructor and init set the inherited fields first and then the trigger. Trigger access,
 * membership and equality all work on that single id.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public class SimpleLink extends AbstractLink implements Link {
    private CmdbIdWrapper trigger;

    public SimpleLink(CmdbIdWrapper trigger, CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode) {
        super(affected, triggerNode, affectedNode);
        setTrigger(trigger);
    }

    public void init(CmdbIdWrapper trigger, CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode) {
        super.init(affected, triggerNode, affectedNode);
        setTrigger(trigger);
    }

    private void setTrigger(CmdbIdWrapper trigger) {
        this.trigger = trigger;
    }

    /**
     * Only index 0 is valid, matching a triggerCount of 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public CmdbIdWrapper getTrigger(int idx) {
        if (idx == 0)
            return trigger;
        throw new ArrayIndexOutOfBoundsException("this link containes only one trigger");
    }

    /**
     * Uses the stored trigger's equals, so a null stored trigger throws NullPointerException.
     */
    public boolean containesTrigger(CmdbIdWrapper trigger) {
        return this.trigger.equals(trigger);
    }

    public int triggerCount() {
        return 1;
    }

    /**
     * Example: trigger node T with trigger id a and affected node N with affected id b prints as
     * [T(a):N(b)].
     */
    public String toString() {
        return
                new StringBuffer().
                append("[").append(getTriggerNode()).append("(").append(getTrigger(0)).append(")")
                .append(":").append(getAffectedNode()).append("(").append(getAffected()).append(")").append("]")
                .toString();
    }

    /**
     * Adds the trigger at index 0 to AbstractLink's comparison. For a RangeLink argument, only its
     * first trigger is compared.
     */
    public boolean equals(Object obj) {
        boolean ret = super.equals(obj);
        if (ret && (obj instanceof Link)) {
            Link other = (Link) obj;
            return this.getTrigger(0).equals(other.getTrigger(0));
        }
        return false;
    }
}
