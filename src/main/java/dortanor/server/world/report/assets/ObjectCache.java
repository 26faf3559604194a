/*
 * Tracks object ids in two sets, roots and nodes, each kept as a map from an id to itself. The
 * node set filters id conditions before a query and object lists after it. Both maps start empty
 * and only grow.
 */
package dortanor.server.world.report.assets;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
    Map root = new HashMap();
    Map nodes = new HashMap();

    public boolean isExist(Object o) {
        return isNode(o) || isRoot(o);
    }

    public boolean isNode(Object objectId) {
        return nodes.get(objectId) != null;
    }

    public boolean isRoot(Object objectId) {
        return root.get(objectId) != null;
    }

    public void addRootId(Object objectId) {

        put(root, objectId);
    }

    public void addNodeId(Object objectId) {
        put(nodes, objectId);
    }

    /**
     * Storing the id as its own value lets the lookups test get(id) != null.
     */
    private void put(Map map, Object id) {
        map.put(id, id);
    }

    public ObjectStateHolderVector removeDuplicateResults(ObjectStateHolderVector objects) {
        ObjectStateHolderVector result = new ObjectStateHolderVector();
        for (int i = 0; i < objects.size(); i++) {
            ObjectStateHolder current = objects.get(i);
            // Only objects whose id is not a node are kept, in their original order, and roots are
            // kept too.
            if (!isNode(current.getCmdbId())) {
                result.add(current);
                if (!isRoot(current.getCmdbId())) {
                }
            }
        }
        return result;
    }

    /**
     * Returns a new vector and leaves the input unchanged.
     */
    public CmdbIdsVector removeNodes(CmdbIdsVector condition) {
        CmdbIdsVector v = new CmdbIdsVector();
        for(int i = 0; i < condition.size();i++) {
            Object o = condition.get(i);   
            if(!nodes.containsKey(o)) {
                // Entries typed CmdbObjectID are added as object ids, and every other entry is
                // cast to a link id.
                if(condition.getType(i).equals("CmdbObjectID")) {
                    v.add((CmdbObjectID)o);
                } else {
                    v.add((CmdbLinkID)o);
                }
            }
        }
        return v;
    }
}
