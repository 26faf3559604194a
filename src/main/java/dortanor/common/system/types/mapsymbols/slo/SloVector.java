/*
 * Keeps one sorted set of SloInfo entries and converts it to and from an ObjectStateHolderVector,
 * creating one SloInfo per holder. The set is ordered by limit, so iteration runs from lowest to
 * highest limit. An entry whose limit repeats one already held is not added.
 */
package dortanor.common.system.types.mapsymbols.slo;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Category;

public class SloVector {
    
    protected static Category cat=Category.getInstance(SloVector.class.getName());
    
    TreeSet allSloInfo = new TreeSet();
    
    
    public SloVector() {
    }
    
    
    /**
     * A null vector gives an empty SloVector after a debug log line.
     */
    public SloVector(ObjectStateHolderVector oshv) {
        if (oshv == null) {
            if (cat.isDebugEnabled()) {
                cat.debug("SloManager constructor created empty ! ");
            }
            return;
        }
        
        for (int j=0; j<oshv.size(); j++) {
            ObjectStateHolder cur = oshv.get(j);
            SloInfo curSlo = new SloInfo(cur);
            add(curSlo);
        }
    }
    
    public void add(SloInfo info) {
        allSloInfo.add(info);
    }
    
    public Iterator getElements() {
        return allSloInfo.iterator();
    }
    
    public boolean isEmpty() {
        return allSloInfo.isEmpty();
    }
    
    public int size() {
        return allSloInfo.size();
    }

    /**
     * Returns an empty vector, not null, when no entries are held, unlike SloDefinition's
     * per-duration conversion.
     */
    public ObjectStateHolderVector toObjectStateHolderVector() {
        ObjectStateHolderVector oshv = new ObjectStateHolderVector();
        Iterator i = getElements();
        while (i.hasNext()) {
            SloInfo curSloInfo = (SloInfo)i.next();
            oshv.add(curSloInfo.toObjectStateHolder());
        }
        return oshv;
    }
}
