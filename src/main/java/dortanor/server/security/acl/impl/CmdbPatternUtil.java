/*
 * Builds CMDB query patterns and a display layout for ACL roles and the attachment links between
 * them. A static initializer creates the role layout and two fixed patterns once, when the class
 * loads, and the getters return those same shared instances. getPatternAttachments instead builds
 * a new pattern on each call, narrowed to one role that getRoleId identifies by name. Element
 * numbers tie nodes and links together, and the layout finds the role node through the same
 * number.
 */
package dortanor.server.security.acl.impl;

import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;

class CmdbPatternUtil {
	/**
	 * ROLE_NODE_NUMBER is also the key the role layout is attached to, so it must stay the role
	 * node's number in every pattern.
	 */
	public static final PatternElementNumber ROLE_NODE_NUMBER = PatternElementNumberFactory.createElementNumber(1);
	public static final PatternElementNumber LINK_NODE_NUMBER = PatternElementNumberFactory.createElementNumber(2);
	public static final PatternElementNumber COND_NODE_NUMBER = PatternElementNumberFactory.createElementNumber(3);

	/**
	 * Every node in these patterns uses the role class condition and every link uses the
	 * attachment class condition.
	 */
	public static final ElementClassCondition ROLE_CLASS_CONDITION =
		PatternConditionFactory
			.createElementClassCondition(CmdbQualifiedNameFactory
				.createCmdbQualifiedName("", Consts.CLASS_ROLE), true);
	public static final ElementClassCondition LINK_CLASS_CONDITION =
		PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory
			.createCmdbQualifiedName("", Consts.CLASS_LINK), true);
			
	/**
	 * Set once in the static initializer and shared by all callers through the getters.
	 */
	private static PatternLayout _layoutRole;	
	private static Pattern _patternGetModel;
	private static Pattern _patternGetRoles;
	

	/**
	 * The ID is built from only the role class and one name property, so it depends on roleName
	 * alone.
	 */
	public static CmdbObjectID getRoleId(String roleName){
		CmdbProperties props = CmdbPropertyFactory.createProperties();
		props.add(CmdbPropertyFactory.createProperty(Consts.ATTR_ROLE_NAME, roleName));
		return CmdbFacade.getDataFactory().createObjectID(Consts.CLASS_ROLE, props);
	} 
	
	public static Pattern getPatternGetModel(){
		return _patternGetModel;
	}
	
	private static ModifiablePattern createPatternGetModel() {		
		ModifiableNodeLinksCondition linksCondition = PatternConditionFactory.createNodeLinksCondition();
		// The lower bound here is 0, unlike the 1 in getPatternAttachments, with the same upper
		// bound.
		linksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(LINK_NODE_NUMBER.getNumber(), 0, -1));
		ModifiablePatternNode nodeRole = createRolePatternNode(linksCondition);
		
		// The link starts and ends at the same role node, so that one node stands for both ends of
		// an attachment between roles.
		PatternLink selfLink =
			PatternGraphFactory.createPatternLink(LINK_NODE_NUMBER, ROLE_NODE_NUMBER,
				ROLE_NODE_NUMBER, PatternConditionFactory
					.createElementCondition(LINK_CLASS_CONDITION), true, false);		
		
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(nodeRole);
		graph.addLink(selfLink);
		
		ModifiablePattern pattern =
			PatternDefinitionFactory.createPattern("", "Get ACL model",
					PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);

		return pattern;		
	}

	
	
	public static Pattern getPatternGetRoles(){
		return _patternGetRoles;
	} 

	private static Pattern createPatternGetRoles(){
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		// Passing null leaves the role node with no links condition, so the pattern is the single
		// role node with no link.
		graph.addNode(createRolePatternNode(null));
		ModifiablePattern pattern =
			PatternDefinitionFactory.createPattern("", "Get all ACL roles",
				PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);
		return pattern;		
	}	
		

	/**
	 * Not cached like the other patterns because the result embeds roleName, both in the condition
	 * node's ID set and in the name, e.g. "Get attachments for [admin]".
	 */
	public static ModifiablePattern getPatternAttachments(String roleName) {

		ModifiableNodeLinksCondition nodeCondition =
			PatternConditionFactory.createNodeLinksCondition();
		nodeCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(
			LINK_NODE_NUMBER.getNumber(), 1, -1));
		ModifiablePatternNode roleNode =
			PatternGraphFactory.createModifiablePatternNode(ROLE_NODE_NUMBER,
				PatternConditionFactory.createElementCondition(ROLE_CLASS_CONDITION),
				true, nodeCondition, "Role");

		// The condition node gets this one ID, so it is limited to the named role.
		CmdbObjectIds ids = CmdbObjectIdsFactory.create();
		ids.add(getRoleId(roleName));
		ModifiablePatternNode condNode =
			PatternGraphFactory.createModifiablePatternNode(COND_NODE_NUMBER,
				PatternConditionFactory.createElementCondition(ROLE_CLASS_CONDITION,
					null, ids), false, nodeCondition, "Condition role");

		// The link runs from the condition node to the role node, and both nodes share the same
		// nodeCondition instance with lower bound 1.
		PatternLink link =
			PatternGraphFactory.createPatternLink(LINK_NODE_NUMBER, COND_NODE_NUMBER,
				ROLE_NODE_NUMBER, PatternConditionFactory
					.createElementCondition(LINK_CLASS_CONDITION), true, true);

		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(roleNode);
		graph.addNode(condNode);
		graph.addLink(link);
		
		return PatternDefinitionFactory.createPattern("", new StringBuffer()
				.append("Get attachments for [").append(roleName).append("]").toString(),
				PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);
	}	
	
	public static PatternLayout getRoleLayout(){
		return _layoutRole;
	}
	
	private static PatternLayout createRoleLayout(){
		PatternLayout layout = PatternLayoutFactory.createLayout();
		// Consts resolves to this package's ACL interface, so the keys are name, is_user,
		// description and resource_list.
		layout.setElementLayout(ROLE_NODE_NUMBER, createElementLayout(Consts.LAYOUT_USER));
		return layout;
	}
	
	private static ModifiablePatternNode createRolePatternNode(ModifiableNodeLinksCondition linksCondition){
		return PatternGraphFactory.createModifiablePatternNode(ROLE_NODE_NUMBER,
				PatternConditionFactory.createElementCondition(ROLE_CLASS_CONDITION), true, linksCondition,
				"Roles");	
	} 
	
	/**
	 * Adds each name as a key in array order; an empty array gives a layout with no keys, and a
	 * null array throws NullPointerException at attrs.length.
	 */
	private static ElementLayout createElementLayout(String[] attrs){
		ElementLayout elementLayout = PatternLayoutFactory.createElementSimpleLayout();
		for(int i =0; i < attrs.length; i++){
			elementLayout.addKey(attrs[i]);
		}
		return elementLayout;
	}
	
	static {
		// Java runs static initializers in textual order, so the element numbers and class
		// conditions above exist before these builders read them.
		_layoutRole = createRoleLayout();
		_patternGetModel = createPatternGetModel();
		_patternGetRoles = createPatternGetRoles();
	}
}
