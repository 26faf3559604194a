/*
 * Builds CMDB query patterns from ids, attribute conditions, containers or layouts, runs them
 * through CmdbFacade, and turns the results into either id-keyed HashMaps of CmdbObject/CmdbLink
 * or ObjectStateHolderVector trees. Each query method follows the same path: it creates nodes and
 * links in a ModifiablePatternGraph, wraps the graph with createPGraph, picks a PatternLayout (id
 * only, empty, or built from an ObjectLayout), runs it with invokeOperation, and reads the result
 * from the operation object. Element numbers for nodes and links added on the fly come from
 * sequence(), so each element must be added to the graph before the next number is taken. An
 * ObjectLayout is first expanded by parseLayout and then turned by updatePGraphAndCreatePLayout
 * into extra child nodes plus per-node key lists, which convert2ObjSHV and addChildLayer later
 * fold back into nested state holders. All members are static and the only shared state is the
 * logger.
 */
package dortanor.server.common.cmdb;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifiers;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbResponseException;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkIds;
import com.mercury.topaz.cmdb.shared.model.link.id.impl.CmdbLinkIdsFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternXmlBuilder;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.PropertyCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeSubGraphParameter;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeWithSubGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriple;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriplets;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocGraph;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Builds TQL patterns and runs them to retrieve objects and links from the CMDB.
 *
 */
public class CmdbPreparePatterns {

    /**
     * Caches the Class object that classForName resolves, so the logger name is computed from it
     * on first use.
     */
    static Class cmdbPreparePatternsClass;

    /**
     * The logger is named after this class's fully qualified name; the ternary fills the cache
     * when it is still null. Debug output elsewhere is guarded by isDebugEnabled, so pattern XML
     * is only built when debug logging is on.
     */
    static Category cat = Category.getInstance((cmdbPreparePatternsClass == null ? (cmdbPreparePatternsClass = classForName("dortanor.server.common.cmdb.CmdbPreparePatterns")) : cmdbPreparePatternsClass).getName());

    /**
     * Generates a pattern to retrieve all items from the given vector of ids. The CI results will
     * be returned with the required layout.
     *
     * @param ids       collection of ids of which the details are to be retrieved
     * @param className the class name of the CMDBClass the given objects belongs to
     * @param layout    the required layout
     * @return <code>ObjectStateHolderVector</code> containing the objects corresponding to the
     * specified ids
     */
    public static ObjectStateHolderVector getCmdbObjsByObjSHIDs(CmdbIdsVector ids, String className, ObjectLayout layout) {

        // The guard skips the string concatenation and the size call when debug logging is off.
        if (cat.isDebugEnabled())
            cat.debug("getCmdbObjsByObjSHIDs: class=" + className + ' ' + ids.size() + " object(s)");

        // Created before the try block so that a failure anywhere below still hands the caller an
        // empty vector instead of null.
        ObjectStateHolderVector result = new ObjectStateHolderVector();

        try {
            // The property condition stays empty, so this node is selected only by its class and
            // by the id list below.
            ModifiableElementPropertiesCondition props = PatternConditionFactory.createElementPropertiesCondition();
            // The qualified name is built with an empty first part and the caller's class name.
            ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", className), true);
            // toCmdbObjectIds keeps only entries whose type is "CmdbObjectID", so link ids in the
            // vector are dropped and the node is limited to the listed objects.
            ElementCondition condition = PatternConditionFactory.createElementCondition(classCondition, props, toCmdbObjectIds(ids));
            ModifiablePatternNode patternNode;
            // Element number 1 is used for the root node; after it is added, sequence() returns 0
            // + 1 + 1 = 2, so any layout nodes added later start at 2.
            patternNode = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1), condition, true, null, "");
            //Add the root node
            ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
            // The root node has to be in the graph before updatePGraphAndCreatePLayout runs,
            // because that method finds the parent nodes by scanning the graph for nodes whose
            // class equals className.
            pgraph.addNode(patternNode);
            //Create the pattern
            ModifiablePattern pattern = createPGraph(pgraph, "get_by_mamids_with_layout");

            // Without a caller layout the empty PatternLayout is passed as is and no child nodes
            // are added.
            PatternLayout pLayout = PatternLayoutFactory.createLayout();
            if (layout != null) {
                // parseLayout adds and removes keys on the caller's ObjectLayout object itself,
                // and it must run first so that ALL_LAYERS and WHOLE_LAYER markers are already
                // expanded into attribute names before they are translated into pattern nodes.
                parseLayout(className, layout);
                updatePGraphAndCreatePLayout(pgraph, className, null, layout, pLayout);
            }

            // Building the XML is costly, so it only happens when debug logging is enabled.
            if (cat.isDebugEnabled())
                cat.debug("Pattern: " + PatternXmlBuilder.toXml(pattern));
            //Create the operation
            TqlQueryGetAdHocGraph operation = new TqlQueryGetAdHocGraph(pattern, pLayout);
            //Get the CMDBResponse
            invokeOperation(operation);

            //Get the result graph
            CmdbGraph resultGraph = operation.getResultGraph();

            // The results are read from the operation, not from the response. A failed
            // invocation throws before this point and is handled by the catch below.
            convert2ObjSHV(resultGraph, className, result);

        }
        catch (Exception exc) {
            // Any failure, including the RuntimeException rethrown by invokeOperation, is logged
            // with the class, the ids as XML and the layout, and then swallowed; the method
            // returns whatever was collected, usually an empty vector.
            cat.error("getCmdbObjsByObjSHIDs failed > " + "class [" + className + "] ids[" + ids.toXmlString() + "] layout" + layout, exc);
        }

        // Empty rather than null when nothing matched or the query failed.
        return result;
    }


    /**
     * Get all objects which contained in the container and the objects are not exist in
     * matchedObjects list by containers' ID and container type.
     *
     * @param containerId   containers' ID
     * @param containerName type of the container
     * @param ids           objects list
     * @return HashMap with CI ID as key and CI as a value
     */
    public static HashMap getCmdbObjsByContainerWithoutObjSHIDs(CmdbObjectID containerId, String containerName, CmdbObjectIds ids) {
        // The two property conditions are joined with AND, so an object must match both the
        // container id and the container name.
        ModifiableElementPropertiesCondition props = PatternConditionFactory.createElementPropertiesCondition();
        // The container id is compared through its toString form against the root_container
        // property.
        props.addPropertyCondition(PatternConditionFactory.createPropertyCondition("root_container", ConditionOperator.EQUEL, containerId.toString(), false));
        props.addLogicalOperator(LogicalOperator.AND);
        props.addPropertyCondition(PatternConditionFactory.createPropertyCondition("root_containername", ConditionOperator.EQUEL, containerName, false));

        // No id list is given for this node, so the two property conditions alone decide which
        // objects of class "root" are returned.
        ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
        ElementCondition condition = PatternConditionFactory.createElementCondition(classCondition, props);
        ModifiablePatternNode patternNode;
        patternNode = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1), condition, true, null, "");

        //Add the root node
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(patternNode);

        //Create the pattern
        ModifiablePattern pattern = createPGraph(pgraph, "get_by_containerid_notin_mamids");

        // Only root_id is requested, because the caller needs the ids to filter the result and the
        // objects as map values.
        PatternLayout layout = getIdLayout(patternNode);

        // Returns every matched object and link keyed by its id.
        HashMap result = getObjects(pattern, layout);

        //delete the objects in the list ids
        for (Iterator it = result.keySet().iterator(); it.hasNext();) {
            // Keys come from getObjects, where object entries are stored under CmdbObjectID keys;
            // this cast assumes no link matched the pattern.
            CmdbObjectID resultKey = (CmdbObjectID) it.next();
            if (ids.contains(resultKey)) {
                it.remove();
            }
        }

        // The map holds only the contained objects that were not in ids; an empty map means none
        // were left.
        return result;
    }

    /**
     * Generates a query to retrieve CMDB objects/links according to the attributes of the
     * supplied instance.
     *
     * @param instance CMDB object/link holding the attributes for matches
     * @return the matching <code>CmdbData</code> object, or <code>null</code> unless exactly one matches
     */
    public static CmdbData getCmdbDataByCondition(ObjectStateHolder instance) {

        // Created before the id check; when the instance already carries a CMDB id it is discarded
        // unused.
        ModifiableElementPropertiesCondition props = PatternConditionFactory.createElementPropertiesCondition();

        // A known id takes priority: the attributes are ignored and the lookup is done by id, with
        // the id type name from DortanorTypes.getType compared in getCmdbDataByCmdbID against
        // "CmdbObjectID".
        if (instance.getCmdbId() != null) {
            return getCmdbDataByCmdbID(instance.getCmdbId(), DortanorTypes.getType(instance.getCmdbIdType()));
        }
        //First add all the attributes of the instance. This is also true for a link: the properties of the link..
        Collection attrColl = instance.getAttributeAll();
        Iterator iter = attrColl.iterator();

        while (iter.hasNext()) {
            AttributeStateHolder nextAttr = (AttributeStateHolder) iter.next();
            String nextAttrName = nextAttr.getName();
            // root_uid is left out of the match conditions.
            if (nextAttrName.equals("root_uid"))
                continue;

            // Only primitive attributes are turned into conditions here; nested objects and lists
            // are ignored, unlike in createDynamicPGraph.
            if (DortanorTypes.isPrimitive(nextAttr.getType())) {
                // An attribute whose operator has no CMDB counterpart gets a null operator and is
                // skipped.
                ConditionOperator operator = CmdbConverter.objSHOperator2cmdbOperator(nextAttr.getOperator());
                if (operator != null) {
                    // AND is only inserted when a condition already exists, so it always sits
                    // between two conditions; attributes a, b and c give a AND b AND c.
                    if (props.getIterator().hasNext()) {
                        props.addLogicalOperator(LogicalOperator.AND);
                    }

                    // The attribute name and raw value are used directly as the property name and
                    // compared value.
                    PropertyCondition propertyCondition = PatternConditionFactory.createPropertyCondition(nextAttr.getName(), operator, nextAttr.getValue(), false);
                    props.addPropertyCondition(propertyCondition);
                }
            }
        }

        // The node's class comes from the instance's object class.
        ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", instance.getObjectClass()), true);
        ElementCondition condition = PatternConditionFactory.createElementCondition(classCondition, props);
        ModifiablePatternNode patternNode;
        patternNode = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1), condition, true, null, "");

        //Add the root node
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(patternNode);

        //Create the pattern
        ModifiablePattern pattern = createPGraph(pgraph, "get_by_objsh");

        // Only ids are needed because the returned CmdbData is taken straight from the result map.
        PatternLayout layout = getIdLayout(patternNode);

        // Objects and links from the result share one map keyed by id.
        HashMap map = getObjects(pattern, layout);

        // Exactly one match is required; with no match or, for example, two objects sharing the
        // given attribute values, the caller gets null.
        if (map.size() == 1) {
            // Takes the only value in the map through its only key.
            return (CmdbData) map.get(map.keySet().iterator().next());
        }
        else {
            return null;
        }
    }

    /**
     * Get a list of all objects in the CMDB.
     *
     * @return HashMap with CI ID as key and CI as a value.
     */
    public static HashMap getAllCmdbObjs() {

        // Class "root" with neither properties nor ids, so the node matches every object of that
        // class.
        ElementClassCondition nodeClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);

        // A null properties condition places no attribute restriction on the node.
        ElementCondition nodeCondition = PatternConditionFactory.createElementCondition(nodeClassCondition, null);

        ModifiablePatternNode patternNode;
        patternNode = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1), nodeCondition, true, null, "");

        //Add the root node
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(patternNode);

        //Create the pattern
        ModifiablePattern pattern = createPGraph(pgraph, "get_by_class");

        // Only root_id is requested, which keeps the result small for a query over all objects.
        PatternLayout layout = getIdLayout(patternNode);

        // The map's keys are the object ids and its values the objects carrying only the requested
        // key.
        return getObjects(pattern, layout);
    }

    /**
     * Get objects which contained in the container.
     *
     * @param id - ID of the containers
     * @return the contained objects, empty if none were found
     */
    public static CmdbObjects getObjectsByContainerId(CmdbObjectID id) {

        // The single triple source object, container_f link, target object describes one step that
        // the subgraph node repeats from the start object.
        PatternTriplets triples = PatternGraphFactory.createTriplets();
        // Both ends of the triple are plain "object" conditions; only the link class restricts the
        // step.
        ElementCondition sourceCondition = PatternConditionFactory.createElementCondition("object", true);
        ElementCondition targetCondition = PatternConditionFactory.createElementCondition("object", true);
        // Only container_f links are followed from one object to the next.
        ElementCondition linkCondition = PatternConditionFactory.createElementCondition("container_f", true);

        // Numbers 1, 2 and 3 name the elements inside the triple and are separate from the outer
        // graph's nodes.
        PatternNode sourceNode = PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1), sourceCondition, true, null);
        PatternNode targetNode = PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(2), targetCondition, true, null);
        // The link runs from element 1 to element 2, joining the source and target nodes of the
        // triple.
        PatternLink link = PatternGraphFactory.createPatternLink(PatternElementNumberFactory.createElementNumber(3), sourceNode.getElementNumber(), targetNode.getElementNumber(), linkCondition, true, true);
        PatternTriple triple = PatternGraphFactory.createTriple(sourceNode, link, targetNode);
        triples.add(triple);
        // Element 4 is the subgraph node in the outer graph; it must not clash with 5 to 8 used by
        // the subgraph parameter.
        PatternElementNumber elementNumber = PatternElementNumberFactory.createElementNumber(4);
        CmdbObjectIds sonIDs = CmdbObjectIdsFactory.create();
        // The only id in the list is the container whose contents are wanted.
        sonIDs.add(id);
        ElementClassCondition sonClass = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
        // The subgraph node starts from the container itself, selected by class "root" and its id.
        ElementCondition elementCondition = PatternConditionFactory.createElementCondition(sonClass, PatternConditionFactory.createElementPropertiesCondition(), sonIDs);
        // Element 5 is where the result map later holds the contained objects, so the same object
        // is used both here and in the lookup below.
        PatternElementNumber innerObjectsElementNumber = PatternElementNumberFactory.createElementNumber(5);
        // Numbers 6, 7 and 8 are further element numbers required by the subgraph parameter; they
        // are distinct from 4 and 5 so every element in the pattern has its own number.
        PatternNodeSubGraphParameter subGraphParameter = PatternGraphFactory.createSubGraphParameter("name", 2, triples, innerObjectsElementNumber, PatternElementNumberFactory.createElementNumber(6),
                PatternElementNumberFactory.createElementNumber(7), PatternElementNumberFactory.createElementNumber(8));
        // The subgraph node gets an empty links condition and the same name "name" as its subgraph
        // parameter.
        PatternNodeWithSubGraph subGraphNode = PatternGraphFactory.createSubGraphNode(elementNumber, elementCondition, true, PatternConditionFactory.createNodeLinksCondition(), "name", subGraphParameter);

        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(subGraphNode);

        //Create the pattern
        ModifiablePattern pattern = createPGraph(pgraph, "get_objects_by_container");
        // The layout is set for element 4 only and asks for root_id.
        PatternLayout layout = getIdLayout(subGraphNode);

        // create the operation and get the result
        TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
        // The response is not needed; the result map is read from the operation after the call
        // returns, and failures surface as a RuntimeException.
        invokeOperation(operation);
        TqlResultMap resultMap = operation.getResultMap();

        // When the result holds no entry for element 5, an empty CmdbObjects is returned instead
        // of null.
        if (resultMap.containsElementNumber(innerObjectsElementNumber)) {
            return resultMap.getObjects(innerObjectsElementNumber);
        }
        else {
            return CmdbObjectFactory.createObjects();
        }
    }

    /**
     * Get a CmdbObject from CMDB by ID.
     *
     * @param id ID of the object to be returned
     * @return CmdbObject
     */
    public static CmdbObject getCmdbObjectByCmdbID(CmdbObjectID id) {
        // The literal must match the string compared in getCmdbDataByCmdbID to take the object
        // branch; the cast yields null when no object with that id was returned.
        return (CmdbObject) getCmdbDataByCmdbID(id, "CmdbObjectID");
    }

    /**
     * Get a CmdbLink from CMDB by ID.
     *
     * @param id ID of the Link to be returned
     * @return CmdbLink
     */
    public static CmdbLink getCmdbLinkByCmdbID(CmdbLinkID id) {
        // Any type other than "CmdbObjectID" selects the link branch, which fetches links between
        // objects and picks the one with this id from the result map.
        return (CmdbLink) getCmdbDataByCmdbID(id, "CmdbLinkID");
    }

    /**
     * Get a CmdbObject/ CmdbLink from CMDB by ID.
     *
     * @param id ID of the CmdbObject/ CmdbLink to be returned
     * @param idType type of ID
     * @return CmdbObject or CmdbLink
     */
    public static CmdbData getCmdbDataByCmdbID(Object id, String idType) {
        // Only the method name is logged, so the id does not have to be converted to text.
        if (cat.isDebugEnabled())
            cat.debug("getCmdbDataByCmdbID");
        // One empty graph is filled differently depending on the id type.
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();

        // Only the exact string "CmdbObjectID" selects the object branch; every other value,
        // including "CmdbLinkID", takes the link branch.
        if (idType.equals("CmdbObjectID")) {
            CmdbObjectIds cmdbObjectIds = CmdbObjectIdsFactory.create();
            // The cast assumes the id really is a CmdbObjectID when the type says so.
            cmdbObjectIds.add((CmdbObjectID) id);

            ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
            // No property condition; the node is selected by class "root" and the single id.
            ElementCondition nodeCondition = PatternConditionFactory.createElementCondition(classCondition, null, cmdbObjectIds);

            ModifiablePatternNode patternNode = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1), nodeCondition, true, null, "");
            pgraph.addNode(patternNode);
        }
        else {
            // The link branch does not filter by id in the pattern: it asks for links of any class
            // between any two "object" nodes, and the wanted link is picked from the result map at
            // the end.
            ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "object"), true);
            ElementCondition nodeCondition = PatternConditionFactory.createElementCondition(classCondition, null);
            ModifiablePatternNode end1 = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1), nodeCondition, true, null, "");
            ModifiablePatternNode end2 = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(2), nodeCondition, true, null, "");
            // A condition with no class, properties or ids accepts any link.
            ElementCondition linkCondition = PatternConditionFactory.createElementCondition(null, null, null);
            // Link 3 joins node 1 to node 2.
            PatternLink link = PatternGraphFactory.createPatternLink(PatternElementNumberFactory.createElementNumber(3), end1.getElementNumber(), end2.getElementNumber(), linkCondition, true);
            // One cardinality for link number 3 is shared by both end nodes, so each end is tied
            // to that link.
            LinkCardinality cardinality = PatternConditionFactory.createLinkCardinality(3, 1, -1);
            // setCardinality reuses the node's existing links condition when there is one.
            setCardinality(end1, cardinality);
            setCardinality(end2, cardinality);
            pgraph.addNode(end1);
            pgraph.addNode(end2);
            pgraph.addLink(link);
        }

        //Create the pattern
        ModifiablePattern pattern = createPGraph(pgraph, "get_by_class_and_id");

        if (cat.isDebugEnabled())
            cat.debug("Pattern: " + PatternXmlBuilder.toXml(pattern));

        // An empty layout is passed, so the returned elements carry whatever the query returns by
        // default.
        HashMap objects = getObjects(pattern, PatternLayoutFactory.createLayout());
        // The lookup finds the element only when the result map key equals the requested id;
        // otherwise the result is null.
        return (CmdbData) objects.get(id);
    }

    /**
     * Parses the layout and adds or removes keys from the layout according to whether
     * 'ALL_LAYERS' or 'WHOLE_LAYER' is set for particular keys.
     *
     * @param className the class name for which the layout was defined
     * @param layout    the required layout
     */
    private static void parseLayout(String className, ObjectLayout layout) {
        // A null class name or a null or empty layout leaves the layout unchanged.
        if (className == null || layout == null || layout.isEmpty()) {
            return;
        }
        // ALL_LAYERS expands to every attribute of the class and, through the recursion below, to
        // the attributes of nested classes.
        if (layout.contains("ALL_LAYERS")) {

            //every level generic
            layout.remove("ALL_LAYERS");
            //let get the leaves.
            CmdbClassModelQuery modelQuery = (CmdbClassModelQuery) CmdbFacade.getClassModel();
            CmdbClass classInfo = modelQuery.getClass(className);
            // An unknown class leaves the layout with the marker removed and no keys added.
            if (classInfo != null) {
                CmdbAttributes attributes = classInfo.getAllAttributes();
                ReadOnlyIterator iter = attributes.getIterator();
                while (iter.hasNext()) {
                    CmdbAttribute attrInfo = (CmdbAttribute) iter.next();
                    // Primitive attributes are added directly as layout keys.
                    if (CmdbModelAdapter.isPrimitive(attrInfo)) {
                        layout.add(attrInfo.getName());
                    }
                    else if (!className.equals(CmdbModelAdapter.getType(attrInfo))) {
                        // The nested attribute is added as a dotted entry carrying the ALL_LAYERS
                        // marker for the next level.
                        String element = attrInfo.getName() + '.' + "ALL_LAYERS";
                        layout.add(element);
                        // Recurses with the attribute's type as class name and the sub-layout
                        // stored under the attribute name.
                        parseLayout(CmdbModelAdapter.getType(attrInfo), layout.get(attrInfo.getName()));
                    }
                }
            }
        }
        else {
            //Not every level generic
            boolean whole_layer = layout.contains("WHOLE_LAYER");
            // Removed whether or not it was present, so the marker is not treated as an attribute
            // name later.
            layout.remove("WHOLE_LAYER");
            if (whole_layer) {
                CmdbClassModelQuery modelQuery = (CmdbClassModelQuery) CmdbFacade.getClassModel();
                CmdbClass classInfo = modelQuery.getClass(className);
                CmdbAttributes attributes = classInfo.getAllAttributes();
                ReadOnlyIterator iter = attributes.getIterator();
                while (iter.hasNext()) {
                    CmdbAttribute attrInfo = (CmdbAttribute) iter.next();
                    // Only primitive attributes are added; nested attributes of the class are left
                    // out of the layout.
                    if (whole_layer && CmdbModelAdapter.isPrimitive(attrInfo)) {
                        layout.add(attrInfo.getName());
                    }
                }
            }
        }
        // These three system attributes are removed after expansion in both branches, and again at
        // each nested level reached by the recursion.
        layout.remove("root_uid");
        layout.remove("root_class");
        layout.remove("root_subsystem");
    }


    /**
     * Get a list of objects that matches a pattern created from the given condition.
     *
     * @param condition condition instance that defines what should be searched.
     * @return the CI objects or links in the CMDB that match the given condition.
     */
    public static ObjectStateHolderVector getObjects(ObjectStateHolder condition, ObjectLayout layout, boolean byUnique) throws DortanorIllegalParameterException, DortanorDataException {

        // The caller receives an empty vector when the query finds nothing.
        ObjectStateHolderVector result = new ObjectStateHolderVector();
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();

        // CmdbModelAdapter decides from the class name whether the condition describes an object
        // or a link.
        if (CmdbModelAdapter.isObject(condition.getObjectClass())) {
            // Objects start at the root of the dynamic graph, so there is no parent node and no
            // containment flag.
            createDynamicPGraph(pgraph, null, condition, byUnique, false);
        }
        else {
            //link
            //check link ends
            CmdbObjectIds end1CmdbId = getEndProperties(condition, "link_end1");
            // Both end nodes use class "object", so only the optional id lists narrow them.
            ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "object"), true);

            ElementCondition nodeCondition1 = PatternConditionFactory.createElementCondition(classCondition, null, end1CmdbId);
            // End nodes take numbers 1 and 2 and the link 3, fixed numbers that fit the two-node
            // graph.
            ModifiablePatternNode end1 = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(1), nodeCondition1, true, null, "");

            CmdbObjectIds end2CmdbId = getEndProperties(condition, "link_end2");
            ElementCondition nodeCondition2 = PatternConditionFactory.createElementCondition(classCondition, null, end2CmdbId);
            ModifiablePatternNode end2 = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(2), nodeCondition2, true, null, "");

            ModifiableElementPropertiesCondition linkProp = PatternConditionFactory.createElementPropertiesCondition();
            if (condition.getCmdbId() != null) {}

            // The link is numbered 3, joins ends 1 and 2, and is conditioned by the condition's
            // class with an empty properties condition, so link attributes of the condition do not
            // narrow the match.
            PatternLink link = PatternGraphFactory.createPatternLink(3, end1.getElementNumber().getNumber(), end2.getElementNumber().getNumber(), "", condition.getObjectClass(), true, true, linkProp);
            // Both ends share one cardinality entry for link 3.
            LinkCardinality cardinality = PatternConditionFactory.createLinkCardinality(3, 1, -1);
            setCardinality(end1, cardinality);
            setCardinality(end2, cardinality);

            pgraph.addNode(end1);
            pgraph.addNode(end2);
            pgraph.addLink(link);
        }

        // The same layout handling as in getCmdbObjsByObjSHIDs, keyed by the condition's class.
        PatternLayout pLayout = PatternLayoutFactory.createLayout();
        if (layout != null) {
            parseLayout(condition.getObjectClass(), layout);
            updatePGraphAndCreatePLayout(pgraph, condition.getObjectClass(), null, layout, pLayout);
        }

        //Create the pattern
        ModifiablePattern pattern = createPGraph(pgraph, "get_objects");

        //Create the operation
        TqlQueryGetAdHocGraph operation = new TqlQueryGetAdHocGraph(pattern, pLayout);

        //Get the CMDBResponse
        invokeOperation(operation);

        //Get the result graph
        CmdbGraph resultGraph = operation.getResultGraph();

        // The same object-or-link test on the class selects how the graph is read back.
        convert2ObjSHV(resultGraph, condition.getObjectClass(), result);

        // Holds one entry per root object or per link found.
        return result;
    }

    /**
     * For object classes each root of the result graph is converted and its descendants attached
     * through addChildLayer; for link classes each link is converted as a flat entry without
     * children. A null graph leaves the vector untouched.
     */
    private static void convert2ObjSHV(CmdbGraph resultGraph, String className, ObjectStateHolderVector result) throws DortanorIllegalParameterException, DortanorDataException {
        if (resultGraph != null) {
            if (CmdbModelAdapter.isObject(className)) {
                ReadOnlyIterator objectsIter = resultGraph.getRootsIterator();
                while (objectsIter.hasNext()) {
                    CmdbObject cmdbObj = (CmdbObject) objectsIter.next();
                    // The iterator starts at this root's id so that the walk follows the children
                    // linked to it in the result graph.
                    CmdbGraphIterator graphIterator = resultGraph.getGraphIterator(cmdbObj.getID());
                    ObjectStateHolder parentObjSH = CmdbConverter.cmdbObject2ObjectStateHolder(cmdbObj);
                    addChildLayer(parentObjSH, graphIterator);
                    // The parent is added after its whole subtree has been attached.
                    result.add(parentObjSH);
                }
            }
            else {
                ReadOnlyIterator linksIter = resultGraph.getLinksIterator();
                while (linksIter.hasNext()) {
                    CmdbLink cmdbLink = (CmdbLink) linksIter.next();
                    ObjectStateHolder linkSH = CmdbConverter.cmdbObject2ObjectStateHolder(cmdbLink);
                    result.add(linkSH);
                }
            }
        }
    }

    /**
     * Returns null when the end attribute is absent, which leaves the end node unrestricted by id,
     * and otherwise a set of object ids for that end.
     */
    private static CmdbObjectIds getEndProperties(ObjectStateHolder condition, String attrName) throws DortanorIllegalParameterException, DortanorDataException {
        CmdbObjectIds ids = null;
        AttributeStateHolder endAttr = condition.getAttribute(attrName);
        if (endAttr != null) {
            ids = CmdbObjectIdsFactory.create();
            // A raw CmdbObjectID is used as it is.
            if (endAttr.getValue() instanceof CmdbObjectID) {
                ids.add((CmdbObjectID) endAttr.getValue());
            }
            else {
                // Any other value is treated as an ObjectStateHolder describing the end object.
                CmdbObjectID endId = ((ObjectStateHolder) endAttr.getValue()).getCmdbObjectId();
                if (endId != null) {
                    // A described end with a known id is used without running a query.
                    ids.add(endId);
                }
                else {
                    // A described end without an id is resolved by running getObjects on it with
                    // no layout and byUnique false; every match's id is added, so a description
                    // matching several objects allows any of them, and no match leaves the set
                    // empty.
                    ObjectStateHolderVector ends = getObjects((ObjectStateHolder) endAttr.getValue(), null, false);
                    // Walks the vector's values and collects the id of each matched state holder.
                    Iterator iter = ends.values().iterator();
                    while (iter.hasNext()) {
                        ids.add(((ObjectStateHolder) iter.next()).getCmdbObjectId());
                    }
                }
            }
        }
        // Null, or a set holding one or more ids, or an empty set when a nested lookup found
        // nothing.
        return ids;
    }


    /**
     * Uses the graph iterator to extract the parent child relationships and attaches each child
     * to its parent under the child's container name.
     *
     * @param parentObjSH   the state holder to whose children the function is to be added
     * @param graphIterator a graph iterator over the object and its children
     */
    private static void addChildLayer(ObjectStateHolder parentObjSH, CmdbGraphIterator graphIterator) throws DortanorIllegalParameterException, DortanorDataException {
        // Depth first: each child is converted, its own subtree attached, and only then attached
        // to the parent.
        while (graphIterator.hasNextChild()) {
            // The child's iterator is positioned on that child, so the recursive call walks its
            // descendants.
            CmdbGraphIterator nextChildGraphIterator = graphIterator.nextChildIterator();
            CmdbObject childObj = nextChildGraphIterator.getCurrentObject();
            //Need to convert every child to an ObjectStateHolder and add it to the result
            ObjectStateHolder childObjSH = CmdbConverter.cmdbObject2ObjectStateHolder(childObj);
            // Descendants are attached before the child itself is added to the parent.
            addChildLayer(childObjSH, nextChildGraphIterator);
            //Get the container reference stored at the root attribute root_containername and attach it to the containing CI
            CmdbClass classInst = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(parentObjSH.getObjectClass());
            // The container name says under which attribute of the parent the child belongs.
            String containerName = childObjSH.getContainerName();
            // A child with no container name is converted but not attached to the parent.
            if (containerName != null && containerName.length() > 0) {
                // The container name is used as an attribute name of the parent's class.
                CmdbAttribute attributeInst = classInst.getAllAttributes().getAttributeByName(containerName);
                CmdbAttributeQualifiers qualifiers = attributeInst.getQualifiers();
                // Attributes qualified as LIST collect every child; for other attributes
                // setAttribute replaces the value, so with several children under the same name
                // the last one processed is kept.
                if (qualifiers.containsQualifier("LIST")) {
                    parentObjSH.addAttributeToList(new AttributeStateHolder(childObjSH.getContainerName(), childObjSH));
                }
                else {
                    parentObjSH.setAttribute(new AttributeStateHolder(childObjSH.getContainerName(), childObjSH));
                }
            }
        }
    }

    /**
     * Reuses the node's links condition or creates one, adds the cardinality and stores the
     * condition back on the node.
     */
    private static void setCardinality(ModifiablePatternNode end1, LinkCardinality cardinality) {
        ModifiableNodeLinksCondition end1Condition = end1.getModifiableLinksCondition();
        if (end1Condition == null) {
            end1Condition = PatternConditionFactory.createNodeLinksCondition();
        }
        // The cardinality is appended to whatever entries the condition already holds.
        end1Condition.addLinkCardinality(cardinality);
        // Needed for a newly created condition, which is not yet attached to the node.
        end1.setLinksCondition(end1Condition);
    }


    /**
     * Gives the next element number as links + nodes + 1; for example two nodes and one link give
     * 4. The numbers stay unique only while elements are numbered from 1 upwards without gaps and
     * each one is added to the graph before the next call.
     */
    private static int sequence(ModifiablePatternGraph pgraph) {
        return pgraph.getLinkAmount() + pgraph.getNodeAmount() + 1;
    }

    /**
     * Builds one key list for the parentClassName level: the two container keys plus the layout's
     * primitive attributes. Each nested attribute becomes a new node of the attribute's type,
     * linked to its parent with container_f, and the method recurses on it with the attribute's
     * sub-layout. The key list is then set on every node of parentClassName.
     */
    private static void updatePGraphAndCreatePLayout(ModifiablePatternGraph pGraph, String parentClassName, ModifiablePatternNode pNode, ObjectLayout layout, PatternLayout pLayout) {

        ElementSimpleLayout elementSimpleLayout = PatternLayoutFactory.createElementSimpleLayout();
        // The container keys are always requested because addChildLayer attaches children by
        // container name.
        elementSimpleLayout.addKey("root_container");
        elementSimpleLayout.addKey("root_containername");

        Collection attributes = layout.getAll();
        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
            ObjectLayout nextObjectLayout = (ObjectLayout) iterator.next();
            // The layout entry's name is looked up as an attribute of the current class; entries
            // with no such attribute are skipped.
            CmdbAttribute attrISH = CmdbModelAdapter.getAttribute(parentClassName, nextObjectLayout.getName());

            if (attrISH != null) {
                if (CmdbModelAdapter.isPrimitive(attrISH)) {
                    // Primitive attributes only add a key to this level's layout.
                    elementSimpleLayout.addKey(attrISH.getName());
                }
                else {
                    ElementClassCondition nodeClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", CmdbModelAdapter.getType(attrISH)), true);
                    ElementCondition nodeCondition = PatternConditionFactory.createElementCondition(nodeClassCondition, null);
                    // The number is taken before the node is added, which keeps it unique among
                    // all elements.
                    int sequence = sequence(pGraph);
                    ModifiablePatternNode sNode = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(sequence), nodeCondition, true, null, "");
                    pGraph.addNode(sNode);

                    // At the top level there is no parent node, so the new node is linked to every
                    // node of the parent class already in the graph; for example root node 1 of
                    // the condition class with layout key "disk" gives node 2 and link 3 from node
                    // 1 to node 2.
                    if (pNode == null) {
                        ReadOnlyIterator nIterator = pGraph.getNodeNumbersIterator();
                        while (nIterator.hasNext()) {
                            PatternElementNumber tNodeElementNumber = (PatternElementNumber) nIterator.next();
                            ModifiablePatternNode tNode = pGraph.getModifiableNode(tNodeElementNumber);
                            if (tNode.getCondition().getClassCondition().getClassName().equals(parentClassName)) {
                                // The parent is passed as tNode, so the container_f link runs from
                                // the parent to the new child node.
                                addContainPatternLink(pGraph, sNode, tNode, 1, 0);
                            }
                        }
                    }
                    else {
                        // At deeper levels the child is linked only to its direct parent node.
                        addContainPatternLink(pGraph, sNode, pNode, 1, 0);
                    }
                    // Recursion with the new node as parent lets deeper layout levels hang under
                    // it.
                    updatePGraphAndCreatePLayout(pGraph, CmdbModelAdapter.getType(attrISH), sNode, nextObjectLayout, pLayout);
                }
            }
        }

        // Runs after all nested levels have been handled by the recursion above.
        ReadOnlyIterator nodeIterator = pGraph.getNodeNumbersIterator();

        while (nodeIterator.hasNext()) {
            PatternElementNumber pNodeElementNumber = (PatternElementNumber) nodeIterator.next();
            ModifiablePatternNode parentNode = pGraph.getModifiableNode(pNodeElementNumber);
            // The layout is assigned by class name, not by node, so every node of parentClassName
            // gets this key list.
            if (parentNode.getCondition().getClassCondition().getClassName().equals(parentClassName)) {
                pLayout.setElementLayout(parentNode.getElementNumber(), elementSimpleLayout);
            }
        }
    }

    /**
     * Adds a pattern node for the given condition to the graph. If the condition has a known CMDB id
     * or all its key attributes, the node is conditioned by id; otherwise its primitive attributes
     * become property conditions and its nested objects become linked child nodes.
     *
     * @param pGraph      contains all the patterns
     * @param tNode       describes pattern of the parent of this object
     * @param condition   for the pattern
     * @param byUnique    adds only unique attributes to the matching conditions
     * @param isContainer - flag for root container link direction
     * @throws DortanorDataException
     * @throws DortanorIllegalParameterException
     */
    private static void createDynamicPGraph(ModifiablePatternGraph pGraph, ModifiablePatternNode tNode, ObjectStateHolder condition, boolean byUnique, boolean isContainer) throws DortanorDataException, DortanorIllegalParameterException {

        // Stays empty when the node is conditioned by id; otherwise it receives the primitive
        // attribute conditions below.
        ModifiableElementPropertiesCondition propertiesCondition = PatternConditionFactory.createElementPropertiesCondition();
        ElementClassCondition nodeClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", condition.getObjectClass()), true);
        CmdbObjectIds ids = CmdbObjectIdsFactory.create();

        //use the known id, or build one from the key attributes when all of them are present
        if (condition.getCmdbObjectId() != null && !condition.getCmdbObjectId().equals(ObjectStateHolder.CMDB_ID_UNKNOWN)) {
            ids.add(condition.getCmdbObjectId());
        }
        else {
            // The condition's attributes are converted to CmdbProperties so the presence of key
            // attributes can be checked and an id built from them.
            CmdbProperties props = CmdbConverter.attributes2CmdbProperties(condition);
            CmdbClass cmdbClass = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(condition.getObjectClass());

            // Key attributes are those carrying the ID_ATTRIBUTE qualifier in the class model.
            CmdbAttributes keyAttributes = cmdbClass.getAttributesByQualifier(CmdbAttributeQualifierDefs.ID_ATTRIBUTE);
            ReadOnlyIterator iter = keyAttributes.getIterator();
            // A class with no key attributes never gets an id built here. Otherwise every key must
            // be present; for keys name and domain with only name given, no id is built and the
            // attributes become conditions instead.
            if (iter.hasNext()) {
                boolean hasAllKeyAttrs = true;
                while (iter.hasNext()) {
                    CmdbAttribute attr = (CmdbAttribute) iter.next();
                    if (!props.contains(attr.getName())) {
                        hasAllKeyAttrs = false;
                        break;
                    }
                }
                if (hasAllKeyAttrs) {
                    // The data factory computes the id from the class name and the properties, so
                    // the object can be matched by id without a separate lookup.
                    CmdbObjectID cmdbObjID = CmdbFacade.getDataFactory().createObjectID(condition.getObjectClass(), props);
                    ids.add(cmdbObjID);
                }
            }

        }
        // An empty id set is passed as null, so the node is then not restricted by id.
        ElementCondition nodeCondition = PatternConditionFactory.createElementCondition(nodeClassCondition, propertiesCondition, (ids.size() == 0 ? null : ids));
        ModifiablePatternNode sNode;
        // Taken before the node is added, so the number is the next free one.
        int sequence = sequence(pGraph);
        sNode = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(sequence), nodeCondition, true, null, "");
        // The node must be in the graph before the nested recursion, which links children to it
        // and takes later numbers.
        pGraph.addNode(sNode);

        //don't add anything else if we're conditioning by id
        if (ids.size() == 0) {
            //First add all the attributes of the instance. This is also true for a link: the properties of the link..
            Collection attrColl = condition.getAttributeAll();
            Iterator iter = attrColl.iterator();

            while (iter.hasNext()) {
                AttributeStateHolder nextAttr = (AttributeStateHolder) iter.next();
                String nextAttrName = nextAttr.getName();
                // root_uid is never used as a match condition.
                if (nextAttrName.equals("root_uid"))
                    continue;

                if (DortanorTypes.isPrimitive(nextAttr.getType())) {
                    // With byUnique, only attributes that CmdbModelAdapter reports as unique for
                    // the class become conditions.
                    if (byUnique && !CmdbModelAdapter.isAttrUniqueForClass(nextAttrName, condition.getObjectClass()))
                        continue;
                    // An operator with no CMDB mapping leaves the attribute out of the conditions.
                    ConditionOperator operator = CmdbConverter.objSHOperator2cmdbOperator(nextAttr.getOperator());
                    if (operator != null) {
                        // AND only goes between conditions, never before the first one.
                        if (propertiesCondition.getIterator().hasNext()) {
                            propertiesCondition.addLogicalOperator(LogicalOperator.AND);
                        }

                        PropertyCondition propertyCondition = PatternConditionFactory.createPropertyCondition(nextAttr.getName(), operator, nextAttr.getValue(), false);
                        propertiesCondition.addPropertyCondition(propertyCondition);
                    }
                }
                else {
                    //nested attributes become child pattern nodes linked to the node of the current object
                    //pNode   attr attr
                    // |________|_____|
                    //              |
                    //           childPNode
                    //            nextAttr
                    if (!nextAttr.isList()) {
                        // A single nested object becomes a child node; for root_container the flag
                        // reverses the link so it runs from the container node to the current
                        // node.
                        ObjectStateHolder childSH = nextAttr.getObjectValue();
                        if (childSH != null) {
                            createDynamicPGraph(pGraph, sNode, childSH, byUnique, nextAttrName.equals("root_container"));
                        }
                    }
                    else {
                        // For list values each element becomes its own child node linked to the
                        // current node.
                        ObjectStateHolderVector childrenVector = (ObjectStateHolderVector) nextAttr.getValue();
                        ConditionOperator operator = CmdbConverter.objSHOperator2cmdbOperator(nextAttr.getOperator());
                        LogicalOperator logOperator = LogicalOperator.AND;
                        // The IN operator makes the children alternatives joined by OR; any other
                        // operator requires all of them with AND.
                        if (operator != null && operator.equals(ConditionOperator.IN))
                            logOperator = LogicalOperator.OR;

                        //we know a condition will now be created on the child node so we'll mark the parent with such a condition
                        ModifiableNodeLinksCondition conditions = sNode.getModifiableLinksCondition();
                        if (conditions == null) {
                            conditions = PatternConditionFactory.createNodeLinksCondition();
                            sNode.setLinksCondition(conditions);
                        }
                        // The sub-expression groups the children's cardinalities; for three
                        // children under IN the result is c1 OR c2 OR c3 inside one group.
                        conditions.startSubExpression();
                        for (int i = 0, size = childrenVector.size(); childrenVector != null && i < size; i++) {
                            createDynamicPGraph(pGraph, sNode, childrenVector.get(i), byUnique, false);
                            // The operator is placed only between children, never after the last
                            // one, and only once the condition holds an entry.
                            if (i < size - 1 && sNode.getLinksCondition().getIterator().hasNext()) {
                                sNode.getModifiableLinksCondition().addLogicalOperator(logOperator);
                            }
                        }
                        // Closes the group opened before the loop.
                        conditions.endSubExpression();
                    }
                }
            }
        }
        // link to the parent node; the direction depends on containment
        if (tNode != null) {
            // For the container, the nested node is the link source and the current node the
            // target.
            if (isContainer) {
                addContainPatternLink(pGraph, tNode, sNode, 1, 1);
            }
            else {
                // For other nested attributes the link runs from the parent node to the new node.
                addContainPatternLink(pGraph, sNode, tNode, 1, 1);
            }
        }

    }

    /**
     * Creates a container_f link numbered by sequence() from tNode to sNode, and records a
     * cardinality entry for that link number on both nodes with the given second arguments.
     */
    private static void addContainPatternLink(ModifiablePatternGraph pGraph, ModifiablePatternNode sNode, ModifiablePatternNode tNode, int sEnd1, int tEnd1) {
        // The number is taken before the link is added, so link and cardinality entries share it.
        int sequence = sequence(pGraph);
        PatternLink containsLink = PatternGraphFactory.createPatternLink(sequence, tNode.getElementNumber().getNumber(), //tNode = from
                sNode.getElementNumber().getNumber(), //sNode = to
                "", "container_f", true, true, null);
        // Both cardinalities refer to the link by the same number, added before the link itself is
        // put into the graph.
        addCardinalityZero2Many(sNode, sequence, sEnd1);
        addCardinalityZero2Many(tNode, sequence, tEnd1);
        // Adding the link raises the element count, so the next sequence() call gives a new
        // number.
        pGraph.addLink(containsLink);
    }

    /**
     * Appends a cardinality for the given link number to the node's links condition, joined by AND
     * to existing entries, and stores the condition on the node.
     */
    private static void addCardinalityZero2Many(ModifiablePatternNode node, int sequence, int end1) {
        ModifiableNodeLinksCondition linkConditions = node.getModifiableLinksCondition();
        if (linkConditions == null) {
            linkConditions = PatternConditionFactory.createNodeLinksCondition();
        }
        else if (linkConditions.getIterator().hasNext()) {
            // Any exception from adding the operator is ignored and the cardinality is still
            // appended.
            try {
                linkConditions.addLogicalOperator(LogicalOperator.AND);
            }
            catch (Exception exc) {}
        }
        // The link number ties this entry to the link created in addContainPatternLink.
        linkConditions.addLinkCardinality(PatternConditionFactory.createLinkCardinality(sequence, end1, -1));
        // Needed when the condition was just created, since it is not yet attached to the node.
        node.setLinksCondition(linkConditions);
    }

    /**
     * Runs an ad hoc map query and flattens every object entry and every link entry into one map
     * keyed by element id. A null result map gives an empty map, and an id seen twice keeps the
     * last value put.
     */
    private static HashMap getObjects(ModifiablePattern pattern, PatternLayout layout) {
        //Create the operation
        TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
        //Get the CMDBResponse
        invokeOperation(operation);
        // Objects and links share one map, so callers cast the values according to what they asked
        // for.
        HashMap idAndCmdbObj = new HashMap();
        //Get the result map
        TqlResultMap resultMap = operation.getResultMap();
        // With no result map the caller gets an empty map.
        if (resultMap != null) {
            ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator();
            while (iter.hasNext()) {
                CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry) iter.next();
                CmdbObjects objects = resultEntry.getObjects();
                ReadOnlyIterator objectsIter = objects.getObjectsIterator();
                while (objectsIter.hasNext()) {
                    CmdbObject object = (CmdbObject) objectsIter.next();
                    idAndCmdbObj.put(object.getID(), object);
                }
            }

            // Links are added after objects, under their CmdbLinkID keys.
            ReadOnlyIterator iter1 = resultMap.getLinkResultEntryIterator();
            while (iter1.hasNext()) {
                CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry) iter1.next();
                CmdbLinks links = resultEntry.getLinks();
                ReadOnlyIterator linksIter = links.getLinksIterator();
                while (linksIter.hasNext()) {
                    CmdbLink link = (CmdbLink) linksIter.next();
                    idAndCmdbObj.put(link.getID(), link);
                }
            }
        }

        // Empty when the query returned nothing.
        return idAndCmdbObj;
    }

    /**
     * Every pattern here uses an empty first argument, the given name and the topology pattern
     * group.
     */
    private static ModifiablePattern createPGraph(ModifiablePatternGraph pgraph, String name) {
        ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", name, PatternGroupId.PATTERN_GROUP_TOPOLOGY, pgraph);
        return pattern;
    }

    /**
     * Generates a layout with only the object id
     *
     * @param patternNode the layout is applicable to the current PatternNode
     * @return PatternLayout
     */
    private static PatternLayout getIdLayout(PatternNode patternNode) {
        // A fresh layout with a single entry, for the given node only.
        PatternLayout layout = PatternLayoutFactory.createLayout();
        ElementSimpleLayout elementSimpleLayout = PatternLayoutFactory.createElementSimpleLayout();
        // Only root_id is requested, so the returned elements carry little more than their ids.
        elementSimpleLayout.addKey("root_id");
        // Other nodes of the pattern get no entry in this layout.
        layout.setElementLayout(patternNode.getElementNumber(), elementSimpleLayout);
        return layout;
    }

    /**
     * Internal method used to handle invocation of the CMDB.
     *
     * @param operation the operation that is to be executed
     * @return the CmdbResponse containing results
     */
    private static CmdbResponse invokeOperation(CmdbOperation operation) {
        // Failures are logged and rethrown unchecked; callers read results from the operation.
        CmdbResponse response = null;
        // CmdbFacade supplies both the API and the context used for every operation.
        try {
            response = CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);
        }
        catch (CmdbResponseException e) {
            // The error is logged before it is rethrown, so it shows in this class's log even if a
            // caller swallows it.
            cat.error("Got CDMResponseException, reason: " + e);
            // The original exception is kept as the cause; other runtime exceptions from the call
            // are not caught and propagate unchanged.
            throw new RuntimeException("CMDB operation failed: " + e, e);
        }
        // Null is never returned here on failure, since that case throws above.
        return response;
    }

    /**
     * Converts a CmdbIdsVector to a set of CmdbObjectIDs
     *
     * @param cmdbIdsVector vector of CMDB ids
     * @return set of CmdbObjectIDs
     */
    public static CmdbObjectIds toCmdbObjectIds(CmdbIdsVector cmdbIdsVector) {

        // Starts empty, so an input vector with no object entries yields an empty set.
        CmdbObjectIds cmdbObjectIds = CmdbObjectIdsFactory.create();
        for (int i = 0; i < cmdbIdsVector.size(); i++) {
            // Only entries whose type is the string "CmdbObjectID" are kept; the cast relies on
            // that type tag.
            if (cmdbIdsVector.getType(i).equals("CmdbObjectID")) {
                cmdbObjectIds.add((CmdbObjectID) cmdbIdsVector.get(i));
            }
        }
        return cmdbObjectIds;
    }


    /**
     * Converts a CmdbIdsVector to a set of CmdbLinkIDs
     *
     * @param cmdbIdsVector vector of CMDB ids
     * @return set of CmdbLinkIDs
     */
    public static CmdbLinkIds toCmdbLinkIds(CmdbIdsVector cmdbIdsVector) {

        // Starts empty, so an input vector with no link entries yields an empty set.
        CmdbLinkIds cmdbLinkIds = CmdbLinkIdsFactory.create();
        for (int i = 0; i < cmdbIdsVector.size(); i++) {
            // Only entries typed "CmdbLinkID" are kept; object ids are skipped.
            if (cmdbIdsVector.getType(i).equals("CmdbLinkID")) {
                cmdbLinkIds.add((CmdbLinkID) cmdbIdsVector.get(i));
            }
        }
        return cmdbLinkIds;
    }

    /**
     * Saves the result vector, the pattern and an import wrapper of the pattern to the file system as
     * "d:/Public/cmdb/" + className + "_" + pattern.hashCode() + "_result.xml",
     * "d:/Public/cmdb/" + className + "_" + pattern.hashCode() + "_pattern.xml" and
     * "d:/Public/cmdb/" + className + "_" + pattern.hashCode() + "_import.xml".
     *
     * @param className type of the last object in layout
     * @param pattern   used for retrieving result
     * @param result    - object for debug
     */
    static void debugResult(String className, Pattern pattern, ObjectStateHolderVector result) {
        // Writes three files named from the class name and the pattern's hash code; any exception
        // is swallowed, so earlier files may exist when a later write fails.
        try {
            // The result vector is written as its XML text in UTF-8.
            FileOutputStream dos = new FileOutputStream("d:/Public/cmdb/" + className + "_" + pattern.hashCode() + "_result.xml");
            dos.write(result.toXmlString().getBytes("UTF-8"));
            dos.close();
            FileOutputStream pdos = new FileOutputStream("d:/Public/cmdb/" + className + "_" + pattern.hashCode() + "_pattern.xml");
            // The pattern XML is built once and reused for the import file.
            String xml = PatternXmlBuilder.toXml(pattern);
            pdos.write(xml.getBytes("UTF-8"));
            pdos.close();
            FileOutputStream pidos = new FileOutputStream("d:/Public/cmdb/" + className + "_" + pattern.hashCode() + "_import.xml");
            // The pattern XML is stored as attribute "pattern" of an ObjectStateHolder, and that
            // holder's XML becomes the import file.
            ObjectStateHolder obj = new ObjectStateHolder("converter", 6);
            obj.setAttribute(new AttributeStateHolder("pattern", xml));
            pidos.write(obj.toXmlString().getBytes("UTF-8"));
            pidos.close();
        }
        catch (Exception exc) {
        }
    }

    /**
     * Help method to print/debug a pattern graph
     *
     * @param className of last object in a layout
     * @param pgraph    holds the collection of nodes and links for this pattern
     */
    static void debugPrint(String className, ModifiablePatternGraph pgraph) {
        // Writes a hand-built XML view of the graph: each node with its number, class and outgoing
        // links, then every link again in one flat list, so each link appears twice.
        try {
            File f = new File("d:/Public/cmdb/" + className + "_" + pgraph.hashCode() + "_pgraph.xml");
            // Any existing file of the same name is deleted and recreated before writing.
            if (f.exists()) f.delete();
            f.createNewFile();
            FileOutputStream dos = new FileOutputStream(f);
            // getBytes without a charset uses the platform default encoding for everything written
            // here.
            dos.write("<pattern>".getBytes());
            ReadOnlyIterator iter = pgraph.getNodeNumbersIterator();
            while (iter.hasNext()) {
                PatternElementNumber elementNumber = (PatternElementNumber) iter.next();
                ModifiablePatternNode pNode = pgraph.getModifiableNode(elementNumber);
                dos.write("<node>".getBytes());
                dos.write(new String("<number>" + elementNumber.getNumber() + "</number>").getBytes());
                dos.write(new String("<class>" + pNode.getCondition().getClassCondition().getClassName() + "</class>").getBytes());
                // Links are grouped under the node that is their source.
                Collection links = pgraph.getLinksFromSource(elementNumber);
                for (Iterator iterator = links.iterator(); iterator.hasNext();) {
                    PatternLink pLink = (PatternLink) iterator.next();
                    debugPLink(dos, elementNumber, pLink);
                }
                dos.write("</node>".getBytes());
            }
            // The second pass lists every link by its own element number.
            ReadOnlyIterator iter1 = pgraph.getLinkNumbersIterator();
            while (iter1.hasNext()) {
                PatternElementNumber elementNumber = (PatternElementNumber) iter1.next();
                PatternLink pLink = pgraph.getLink(elementNumber);
                debugPLink(dos, elementNumber, pLink);
            }
            dos.write("</pattern>".getBytes());
            dos.close();
        }
        catch (Exception e) {
            // Failures are printed to standard error instead of the logger.
            e.printStackTrace();
        }
    }

    /**
     * Writes one link element with its number, class and both end numbers.
     */
    private static void debugPLink(FileOutputStream dos, PatternElementNumber elementNumber, PatternLink pLink) throws IOException {
        dos.write("<link>".getBytes());
        dos.write(new String("<number>" + elementNumber.getNumber() + "</number>").getBytes());
        dos.write(new String("<class>" + pLink.getCondition().getClassCondition().getClassName() + "</class>").getBytes());
        dos.write(new String("<end1>" + pLink.getEnd1Number().getNumber() + "</end1>").getBytes());
        dos.write(new String("<end2>" + pLink.getEnd2Number().getNumber() + "</end2>").getBytes());
        dos.write("</link>".getBytes());
    }

    /**
     * Resolves a class by name for the logger's static initialisation.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turning the checked exception into an Error lets a missing class fail the static
            // initialiser without a throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
