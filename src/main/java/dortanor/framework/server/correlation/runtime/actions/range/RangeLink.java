/*
 * Link from many trigger ids to one affected id. Trigger ids build up in a CmdbIdWrappers
 * collection through addTrigger and removeTrigger. The Link methods read that collection by index,
 * membership and size.
 */
package dortanor.framework.server.correlation.runtime.actions.range;

import dortanor.framework.server.correlation.runtime.actions.links.AbstractLink;
import dortanor.framework.server.correlation.runtime.actions.links.Link;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;
import dortanor.framework.server.correlation.types.CmdbIdWrappers;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.util.Iterator;
import java.util.Objects;

public class RangeLink extends AbstractLink implements Link {

    /**
     * Package-visible and initially empty, so triggerCount is 0 until addTrigger runs.
     */
    CmdbIdWrappers triggers = new CmdbIdWrappers();

    public RangeLink(CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode) {
        super(affected,triggerNode,affectedNode);
    }

    public void addTrigger(CmdbIdWrapper trigger){
        triggers.add(trigger);
    }

    public boolean removeTrigger(CmdbIdWrapper trigger){
        return triggers.remove(trigger);
    }



    public CmdbIdWrapper getTrigger(int idx) {
        return (CmdbIdWrapper)triggers.get(idx);
    }

    public boolean containesTrigger(CmdbIdWrapper trigger) {
        // lookup only, the triggers stay untouched
        Iterator itr = triggers.iterator();
        while (itr.hasNext()) {
            // Objects.equals lets a null argument match a null stored entry instead of throwing.
            if (Objects.equals(trigger, itr.next()))
                return true;
        }
        return false;
    }

    public int triggerCount() {
        return triggers.size();
    }

    public Iterator triggersIterator(){
        return triggers.iterator();
    }

}
