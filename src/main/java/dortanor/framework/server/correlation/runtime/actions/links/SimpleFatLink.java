/*
 * A single-trigger link that also stores one CMDB data object for its trigger. The constructor and
 * init first set the shared fields through SimpleLink and then the data. Equality adds a data
 * comparison on top of SimpleLink's.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public class SimpleFatLink extends SimpleLink implements FatLink {
    CmdbData data;

    public SimpleFatLink(CmdbIdWrapper trigger, CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode, CmdbData data) {
        super(trigger, affected, triggerNode, affectedNode);
        setData(data);
    }

    public void init(CmdbIdWrapper trigger, CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode, CmdbData data) {
        super.init(trigger, affected, triggerNode, affectedNode);
        setData(data);
    }

    private void setData(CmdbData data) {
        this.data = data;
    }

    /**
     * The index is not read: there is one trigger, so every index returns the same data object.
     */
    public CmdbData getTriggerObject(int idx) {
        return data;
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Equal only when SimpleLink equality holds and the other object is a FatLink whose data at
     * index 0 equals this one's. Compared from this side, a plain SimpleLink is never equal, and
     * null data here throws NullPointerException.
     */
    public boolean equals(Object obj) {
        boolean ret = super.equals(obj);
        if (ret && (obj instanceof FatLink)) {
            FatLink other = (FatLink) obj;
            return this.getTriggerObject(0).equals(other.getTriggerObject(0));
        }
        return false;
    }
}
