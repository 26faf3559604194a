package dortanor.server.world.report.dependency;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbUtils;
import dortanor.server.common.cmdb.types.NodeDefinition;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.report.util.ViewHelper;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This abstract class generates a dependency report for a specified view.
 * By default it works for hosts, but the class name can be passed to work with other classes.
 *
 */
public abstract class DependencyReportBuilder {
    /**
     * End1 and end2 are pattern elements 1 and 2 (the link is 3), and resultMap2Oshv reads the
     * result objects back by these same numbers.
     */
    private static int END1_NODE_NUMBER = 1;

    private static int END2_NODE_NUMBER = 2;

    interface LinkMap {
        ObjectStateHolder getObject(int nodeNumber);

        ObjectStateHolder getObject(Integer nodeNumber);
    }

    interface ObjectMap {

        CmdbObject getObject(CmdbObjectID objectId);
    }

    /**
     * Creates a report for dependencies for objects of the given class in the view.
     * @param viewName -
     * @param className -
     * @return -
     * @throws DortanorDataException -
     * @throws DortanorException -
     */
    public ObjectStateHolderVector getDependencyReport(String viewName,String className) throws DortanorDataException, DortanorException {
        Map m = ViewHelper.getDerivedClassesMap(viewName,className);
        // End1 is always limited to the ids of the view's objects of the class and its derived
        // classes.
        NodeDefinition end1Def = getEndDef(END1_NODE_NUMBER, className, m);
        NodeDefinition end2Def = getEnd2Def(END2_NODE_NUMBER, className, m);
        // Subclasses decide through getEnd2Def whether end2 is limited as well.
        TqlResultMap map = CmdbUtils.getObjectsByLink("dependency", end1Def, end2Def);//queries dependency links between the two end definitions
        return resultMap2Oshv(map);
    }

    /**
     * Gets the end2 definitions.
     * Because it can vary with a different view structure, we left its implementation to the children.
     * @param nodeNumber -
     * @param className -
     * @param m -
     * @return -
     */
    protected abstract NodeDefinition getEnd2Def(int nodeNumber,String className, Map m);

    /**
     * Gets the node definition for end 1, and always then same.
     * @param nodeNumber -
     * @param className -
     * @param m -
     * @return -
     */
    protected NodeDefinition getEndDef(int nodeNumber, String className, Map m) {
        CmdbObjectIds ids = getIdList(m);
        return new NodeDefinition(nodeNumber, className, ids);
    }

    /**Builds the Dependencies for the returned results.
     * @param resultMap -
     * @return -
     * @throws DortanorDataException -
     */
    private ObjectStateHolderVector resultMap2Oshv(TqlResultMap resultMap) throws DortanorDataException {
        ObjectStateHolderVector vec = new ObjectStateHolderVector();
        Map m = new HashMap();
        ReadOnlyIterator itr = resultMap.getLinkResultEntryIterator();
        CmdbObjects end1s = resultMap.getObjects(PatternElementNumberFactory.createElementNumber(END1_NODE_NUMBER));
        CmdbObjects end2s = resultMap.getObjects(PatternElementNumberFactory.createElementNumber(END2_NODE_NUMBER));

        // Only the first link result entry is read; any later entries are ignored.
        if (itr.hasNext()) {
            CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry) itr.next();
            CmdbLinks links = resultEntry.getLinks();
            ReadOnlyIterator iter = links.getLinksIterator();
            while (iter.hasNext()) {//all links
                CmdbLink link = (CmdbLink) iter.next();
                // Holders are keyed by end2 id, so all links into one end2 object share one
                // holder.
                DependencyHolder host = (DependencyHolder) m.get(link.getEnd2());
                if (host == null) {//add an end2 node if not already added
                    CmdbObject end2 = end2s.get(link.getEnd2());
                    // A link whose end object is missing from the result fails with data error
                    // 90150, which carries that id.
                    if(end2 == null) {
                        throw ErrorMsgUtil.getDataException(90150, link.getEnd2().toString());
                    }
                    host = new DependencyHolder(end2);
                    m.put(end2.getID(), host);
                }
                CmdbObject end1 = end1s.get(link.getEnd1());
                if(end1 == null){
                    throw ErrorMsgUtil.getDataException(90150, link.getEnd1().toString());
                }
                host.addLink(link,end1);
            }
        }
        // Gives one result entry per distinct end2 object, in HashMap order, so the order is not
        // fixed.
        Iterator iter = m.values().iterator();
        while(iter.hasNext()) {
            DependencyHolder dh = (DependencyHolder) iter.next();
            vec.add(dh.getOsh());
        }
        return vec;
    }

    /**
     * Generate a report for hosts.
     * @param viewName
     * @return -
     * @throws DortanorDataException -
     * @throws DortanorException -
     */
    public ObjectStateHolderVector getDependencyReport(String viewName) throws DortanorDataException, DortanorException {
        // Defaults to the "host" class.
        return getDependencyReport(viewName,"host");
    }

    /**
     * gets the ids of objects in the map. Concatenating all lists to one.
     * @param m -
     * @return -
     */
    protected CmdbObjectIds getIdList(Map m) {
        // Every map value must be a List of CmdbObject; any other value fails with a
        // ClassCastException.
        List objs = getObjectAsList(m);
        CmdbObjectIds ids = CmdbObjectIdsFactory.create();
        for(int i = 0; i < objs.size();i++) {
            CmdbObject obj = (CmdbObject)objs.get(i);
            ids.add(obj.getID());
        }
        return ids;
    }

    /**
     * gets a list of cmdb objects. gets a list of list of objects and concatenates them to 1 list.
     * @param m
     * @return
     */
    protected List getObjectAsList(Map m) {
        ArrayList lst = new ArrayList();
        Iterator iter = m.values().iterator();
        while(iter.hasNext()) {
            List temp = (List) iter.next();
            lst.addAll(temp);
        }
        return lst;
    }

    /**
     * Builds an id lookup over all objects in the map.
     */
    private ObjectMap getObjects(Map m){
        List objects = getObjectAsList(m);

        return getObjectMap(objects);
    }

    /**
     * gets a holdder for cmdb objects. This can be override to get more performing implemntation. if you have a cache or something.
     * @param objects
     * @return
     */
    protected ObjectMap getObjectMap(List objects){
        return new ObjectList(objects);
    }

    private class ObjectList implements ObjectMap{
        Map m = new HashMap();

        public ObjectList(List cmdbObjects) {
            for(int i = 0; i < cmdbObjects.size();i++){
                CmdbObject current = (CmdbObject)cmdbObjects.get(i);
                // If an id occurs more than once, the last object with that id is kept.
                m.put(current.getID(),current);
            }
        }

        /**
         * @param objectId
         * @return
         */
        public CmdbObject getObject(CmdbObjectID objectId) {
            return (CmdbObject) m.get(objectId);
        }
    }
}
