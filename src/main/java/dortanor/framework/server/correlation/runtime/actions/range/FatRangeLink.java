/*
 * Range link that keeps, next to each trigger id, the CMDB data object the id came from. The data
 * objects sit in a list that grows alongside the trigger collection. getTriggerObject(i) reads
 * that list by position.
 */
package dortanor.framework.server.correlation.runtime.actions.range;

import dortanor.framework.server.correlation.runtime.actions.links.FatLink;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.util.ArrayList;
import java.util.List;

public class FatRangeLink extends RangeLink implements FatLink {
    /**
     * Data objects in the order addTriggerObject received them; starts empty.
     */
    private List objects = new ArrayList();

    public FatRangeLink(CmdbIdWrapper affected, PatternElementNumber triggerNode, PatternElementNumber affectedNode) {
        super(affected, triggerNode, affectedNode);
    }

    public CmdbData getTriggerObject(int idx) {
        return (CmdbData) objects.get(idx);
    }



    /**
     * Appends the data and the id in the same call, so each call adds one entry to both.
     */
    public void addTriggerObject(CmdbData item, CmdbIdWrapper id) {
        objects.add(item);
        super.addTrigger(id);
    }

    public void removeTriggerObject(CmdbData item, CmdbIdWrapper id) {
        objects.remove(item);
        super.removeTrigger(id);

    }
}
