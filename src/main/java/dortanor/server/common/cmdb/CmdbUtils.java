/*
 * Builds and runs an ad hoc TQL query that returns objects of two given classes joined by links of
 * a given class. getObjectsByLink turns each NodeDefinition into a pattern node, restricted to the
 * given object IDs when there are any. It requires each node to have at least one such link, then
 * assembles the graph, pattern and layout. It executes the query through CmdbFacade's API with the
 * shared static CONTEXT and returns the result map. The class keeps no state of its own.
 */
package dortanor.server.common.cmdb;

import dortanor.server.common.cmdb.types.NodeDefinition;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementTypeLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;

public class CmdbUtils
{
    /**
     * Name given to every ad hoc pattern built here.
     */
    private static final String GET_OBJECT_BY_LINK = "getObjectsByLinkAndClass";
    
    /**
     * The caller chooses the node numbers, which become pattern element numbers, while the link is
     * always element 3. For example, ends numbered 1 and 2 give link 3 running from element 1 to
     * element 2.
     */
    public static TqlResultMap getObjectsByLink(String linkClass, NodeDefinition end1, NodeDefinition end2) {
        
        ModifiablePatternNode end1Node = getNode(end1);
        ModifiablePatternNode end2Node = getNode(end2);
        
        // end1 is passed as the link's first end and end2 as its second, in the order of the
        // method's parameters.
        PatternLink link = PatternGraphFactory.createPatternLink(3, end1Node.getElementNumber().getNumber(), end2Node.getElementNumber().getNumber(), "", linkClass, true, true, null);
        
        // At least one link (element 3) at each end, with no upper bound.
        LinkCardinality linkCardinality = PatternConditionFactory.createLinkCardinality(3, 1, -1);
        
        /* Add Cardinality Condition to each node */
        setCardinality(end1Node, linkCardinality);
        // The same cardinality object is added to both nodes, so neither end matches unless it
        // takes part in such a link.
        setCardinality(end2Node, linkCardinality);
        
        // The graph holds exactly the two end nodes and the one link between them.
        ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
        pgraph.addNode(end1Node);
        pgraph.addNode(end2Node);
        pgraph.addLink(link);
        
        // The pattern uses an empty namespace, the fixed name and the report group, and wraps the
        // graph built above.
        ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", GET_OBJECT_BY_LINK, PatternGroupId.PATTERN_GROUP_REPORT, pgraph);
        
        // Layouts are keyed by each node's element number, so each end of the result gets its own
        // layout.
        ElementLayout end1Layout = getLabelLayout(end1.getNodeClass());
        ElementLayout end2Layout = getLabelLayout(end2.getNodeClass());
        PatternLayout layout = PatternLayoutFactory.createLayout();
        layout.setElementLayout(end1Node.getElementNumber(), end1Layout);
        layout.setElementLayout(end2Node.getElementNumber(), end2Layout);

        // The result is read back from this same operation object, so getResultMap only has a
        // result after executeCMDBOperation has returned.
        TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
       
        // A fresh API is requested for each query, while CONTEXT is the shared static one, so a
        // call to CmdbFacade.init changes the context used here.
        CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);

        TqlResultMap resultMap = operation.getResultMap();
        
        return resultMap;
    }
    
    /**
     * Every call returns a new type layout created by the factory.
     */
    private static ElementLayout getLabelLayout(String nodeClass) {
        ElementTypeLayout layout = PatternLayoutFactory.createTypeLayout();
        ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(nodeClass);
        
        return  layout;
    }
    
    /**
     * An existing links condition is reused when the node has one, so cardinalities accumulate
     * instead of replacing each other. The condition is set back on the node in both cases.
     */
    private static void setCardinality(ModifiablePatternNode end, LinkCardinality cardinality) {
        ModifiableNodeLinksCondition condition = end.getModifiableLinksCondition();
        if (condition == null) {
            condition = PatternConditionFactory.createNodeLinksCondition(); 
        }
        condition.addLinkCardinality(cardinality);
        end.setLinksCondition(condition);
    }
    
    /**
     * When the IDs are null this delegates to a class-only condition. Otherwise the node matches
     * the class name, qualified with an empty namespace, together with the given IDs and an empty
     * properties condition.
     */
    private static ModifiablePatternNode getNode(NodeDefinition nodeDef) {
        if (nodeDef.getIds() == null) {
            return getNodeNoIds(nodeDef);
        }
        
        ModifiableElementPropertiesCondition props = PatternConditionFactory.createElementPropertiesCondition();
        ElementClassCondition condition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", nodeDef.getNodeClass()), true);
        ElementCondition elementCondition = PatternConditionFactory.createElementCondition(condition, props, nodeDef.getIds());
        ModifiablePatternNode node = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(nodeDef.getNodeNumber()),
                                                                                     elementCondition, true, null, "");
        return node;
    }

    /**
     * Same as getNode except that the element condition carries only the class.
     */
    private static ModifiablePatternNode getNodeNoIds(NodeDefinition nodeDef) {
        ElementClassCondition condition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", nodeDef.getNodeClass()), true);
        ElementCondition elementCondition = PatternConditionFactory.createElementCondition(condition);
        ModifiablePatternNode end1Node = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(nodeDef.getNodeNumber()),
                                                                                         elementCondition, true, null, "");
        return end1Node;
    }
    
}
