/*
 * Queries the CMDB by building ad hoc TQL patterns in code: each public method assembles a pattern
 * graph of nodes and links with class, id and link-count conditions, pairs it with a layout that
 * picks which attributes come back, runs a TqlQueryGetAdHocMap through CmdbFacade.getApi() in
 * CmdbFacade.CONTEXT, and then reads the TqlResultMap by element number. The static element
 * numbers below are shared between getFullLayoutWithLinks and createPatternGetAllLinks, so the
 * pattern and the result reads refer to the same elements. Failure handling differs by method:
 * getObjectsByClass logs and returns an empty set, getFullLayoutWithLinks lets exceptions through,
 * and getDomainsWithFullLayout logs and skips single domains or protocols that fail to convert.
 */
package dortanor.server.world.manager.util.impl;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * contains utility methods for building patterns and retrieving query results.
 */
class CmdbPatternUtil {
	/**
	 * Holds the Class resolved by loadClass for the logger name; the next field's initializer
	 * fills it during static initialization.
	 */
	static Class cmdbPatternUtilClass;
	static Category cat = Category.getInstance(((cmdbPatternUtilClass == null)
			? (cmdbPatternUtilClass = loadClass("dortanor.server.world.manager.util.impl.CmdbPatternUtil")) : cmdbPatternUtilClass).getName());
	/**
	 * Element numbers for the main node (1), the two links (2 and 3) and the condition node (4) of
	 * the links pattern; createPatternGetAllLinks builds with these objects and
	 * getFullLayoutWithLinks sets layouts and reads results with them, and it sets no layout for
	 * the condition node.
	 */
	private static PatternElementNumber mainNodeNumber = PatternElementNumberFactory.createElementNumber(1);
	private static PatternElementNumber linkOneNodeNumber = PatternElementNumberFactory.createElementNumber(2);
	private static PatternElementNumber linkTwoNodeNumber = PatternElementNumberFactory.createElementNumber(3);
	private static PatternElementNumber condNodeNumber = PatternElementNumberFactory.createElementNumber(4);

	/**
	 * Returns the objects matching the class condition for className, with the attributes named in
	 * layout. Null entries in layout are skipped, and a null or empty layout sets no element
	 * layout at all. Any exception is logged and turned into an empty CmdbObjects, so callers
	 * cannot tell a failed query from one with no matches.
	 */
	public static CmdbObjects getObjectsByClass(String className, String[] layout) {
		CmdbObjects result;

		try {
			ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(
					CmdbQualifiedNameFactory.createCmdbQualifiedName("", className), true);

			ElementCondition elementCondition = PatternConditionFactory.createElementCondition(classCondition);

			ModifiablePatternNode node = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory
					.createElementNumber(1), elementCondition, true, null, className);

			ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
			graph.addNode(node);

			// For className "ip" the pattern name becomes "Get all ips".
			ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", new StringBuffer().append(
					"Get all ").append(className).append("s").toString(), PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);

			PatternLayout patternLayout = PatternLayoutFactory.createLayout();

			if (layout != null && layout.length > 0) {
				ElementLayout elementLayout = PatternLayoutFactory.createElementSimpleLayout();
				for (int i = 0; i < layout.length; ++i) {
					if (layout[i] != null) {
						elementLayout.addKey(layout[i]);
					}
				}
				// The layout is registered under element number 1, the number of the only node
				// added above, so it applies to that node.
				patternLayout.setElementLayout(PatternElementNumberFactory.createElementNumber(1), elementLayout);
			}

			TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, patternLayout);

			CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);

			TqlResultMap tqlResult = operation.getResultMap();
			// If the map has no entry for element 1, an empty collection is returned rather than
			// null.
			if (tqlResult.containsElementNumber(PatternElementNumberFactory.createElementNumber(1)))
				result = tqlResult.getObjects(PatternElementNumberFactory.createElementNumber(1));
			else
				result = CmdbObjectFactory.createObjects();
		} catch (Exception ex) {
			cat.error(new StringBuffer("Failed to retrieve ").append(className).append("s from the repository")
					.toString(), ex);
			result = CmdbObjectFactory.createObjects();
		}

		return result;
	}

	/**
	 * Loads the objects of className whose ids are in ids, with all attributes, and sorts the
	 * links found around them into the two caller-owned maps: links of element 2 are grouped under
	 * their end1 and links of element 3 under their end2, appending to any CmdbLinks already
	 * stored there. Exceptions from the query are not caught here.
	 */
	public static CmdbObjects getFullLayoutWithLinks(String className, CmdbObjectIds ids, Map endOne, Map endTwo) {
		ModifiablePattern pattern = createPatternGetAllLinks(className, ids);

		PatternLayout layout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout elementLayout = PatternLayoutFactory.createElementSimpleLayout();
		// One full-attribute layout instance is registered for the main node and both links.
		elementLayout.setAllLayer(true);

		layout.setElementLayout(mainNodeNumber, elementLayout);
		layout.setElementLayout(linkOneNodeNumber, elementLayout);
		layout.setElementLayout(linkTwoNodeNumber, elementLayout);

		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);

		CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);

		TqlResultMap tqlResult = operation.getResultMap();

		if (tqlResult.containsElementNumber(linkOneNodeNumber)) {
			ReadOnlyIterator iter = tqlResult.getLinks(linkOneNodeNumber).getLinksIterator();
			CmdbLink link;
			CmdbLinks links;
			while (iter.hasNext()) {
				link = (CmdbLink) (iter.next());
				// linkOne is declared with the main node as its first end, so these keys are
				// main-node ids; the first link for an id creates its CmdbLinks entry and later
				// ones append to it.
				links = (CmdbLinks) endOne.get(link.getEnd1());
				if (links == null) {
					links = CmdbLinkFactory.createLinks();
					endOne.put(link.getEnd1(), links);
				}
				links.add(link);
			}
		}

		if (tqlResult.containsElementNumber(linkTwoNodeNumber)) {
			ReadOnlyIterator iter = tqlResult.getLinks(linkTwoNodeNumber).getLinksIterator();
			CmdbLink link;
			CmdbLinks links;
			while (iter.hasNext()) {
				link = (CmdbLink) (iter.next());
				// linkTwo is declared with the main node as its second end, so the links in this
				// direction are grouped by end2.
				links = (CmdbLinks) endTwo.get(link.getEnd2());
				if (links == null) {
					links = CmdbLinkFactory.createLinks();
					endTwo.put(link.getEnd2(), links);
				}
				links.add(link);
			}
		}

		return tqlResult.getObjects(mainNodeNumber);
	}

	/**
	 * Builds the pattern for getFullLayoutWithLinks: a main node of className restricted to ids, a
	 * condition node of class "root", and two links of class "link", one from the main node to the
	 * condition node and one back. The main node accepts zero links of either kind, so objects
	 * without links still match, while the condition node needs at least one of the two links to
	 * match.
	 */
	private static ModifiablePattern createPatternGetAllLinks(String className, CmdbObjectIds ids) {
		ModifiableNodeLinksCondition mainNodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();

		// link from CI
		mainNodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(linkOneNodeNumber
				.getNumber(), 0, -1));

		// The OR between the two cardinalities lets either one satisfy the node.
		mainNodeLinksCondition.addLogicalOperator(LogicalOperator.OR);

		// link to CI
		mainNodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(linkTwoNodeNumber
				.getNumber(), 0, -1));

		ElementClassCondition mainNodeClassCondition = PatternConditionFactory.createElementClassCondition(
				CmdbQualifiedNameFactory.createCmdbQualifiedName("", className), true);

		// Passing ids restricts the main node to those object ids.
		ElementCondition mainNodeElementCondition = PatternConditionFactory.createElementCondition(
				mainNodeClassCondition, null, ids);

		ModifiablePatternNode mainNode = PatternGraphFactory.createModifiablePatternNode(mainNodeNumber,
				mainNodeElementCondition, true, mainNodeLinksCondition, className);

		ModifiableNodeLinksCondition condNodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();

		// link from the node
		condNodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(linkOneNodeNumber
				.getNumber(), 1, -1));

		condNodeLinksCondition.addLogicalOperator(LogicalOperator.OR);

		// link to the node
		condNodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(linkTwoNodeNumber
				.getNumber(), 1, -1));

		ElementClassCondition condNodeClassCondition = PatternConditionFactory.createElementClassCondition(
				CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);

		ElementCondition condNodeElementCondition = PatternConditionFactory.createElementCondition(
				condNodeClassCondition);

		ModifiablePatternNode condNode = PatternGraphFactory.createModifiablePatternNode(condNodeNumber,
				condNodeElementCondition, false, condNodeLinksCondition, "Condition");

		ElementClassCondition linkNodeClassCondition = PatternConditionFactory.createElementClassCondition(
				CmdbQualifiedNameFactory.createCmdbQualifiedName("", "link"), true);

		PatternLink linkOne = PatternGraphFactory.createPatternLink(linkOneNodeNumber, mainNodeNumber, condNodeNumber,
				PatternConditionFactory.createElementCondition(linkNodeClassCondition), true, "Link by end one");

		// linkTwo reverses linkOne's ends, pointing from the condition node to the main node, so
		// links in both directions around a main object are matched.
		PatternLink linkTwo = PatternGraphFactory.createPatternLink(linkTwoNodeNumber, condNodeNumber, mainNodeNumber,
				PatternConditionFactory.createElementCondition(linkNodeClassCondition), true, "Link by end two");

		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(mainNode);
		graph.addNode(condNode);
		graph.addLink(linkOne);
		graph.addLink(linkTwo);

		return PatternDefinitionFactory.createPattern("", new StringBuffer().append("Get ").append(className).append(
				"s with links").toString(), PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);
	}

	/**
	 * Returns all domains with every attribute, each carrying the list attribute
	 * Consts.ATTR_DOMAIN_PROTOCOLS filled with the protocols linked from it through container
	 * links. Domains with no protocols are still returned, with an empty list, because the domain
	 * node allows zero links while the protocol node requires at least one.
	 */
	public static ObjectStateHolderVector getDomainsWithFullLayout() {
		// Local element numbers, separate from the static ones, used only by this pattern and its
		// result reads.
		PatternElementNumber domainNodeNumber = PatternElementNumberFactory.createElementNumber(1);
		PatternElementNumber linkNodeNumber = PatternElementNumberFactory.createElementNumber(2);
		PatternElementNumber protocolNodeNumber = PatternElementNumberFactory.createElementNumber(3);

		ModifiableNodeLinksCondition domainNodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();

		domainNodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(linkNodeNumber
				.getNumber(), 0, -1));

		ElementClassCondition domainNodeClassCondition = PatternConditionFactory.createElementClassCondition(
				CmdbQualifiedNameFactory.createCmdbQualifiedName("", Consts.CLASS_DOMAIN), true);

		ElementCondition domainNodeElementCondition = PatternConditionFactory.createElementCondition(
				domainNodeClassCondition);

		ModifiablePatternNode domainNode = PatternGraphFactory.createModifiablePatternNode(domainNodeNumber,
				domainNodeElementCondition, true, domainNodeLinksCondition, "Domains");

		ModifiableNodeLinksCondition protocolNodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();

		// link from the domain
		protocolNodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(linkNodeNumber
				.getNumber(), 1, -1));

		ElementClassCondition protocolNodeClassCondition = PatternConditionFactory.createElementClassCondition(
				CmdbQualifiedNameFactory.createCmdbQualifiedName("", Consts.CLASS_PROTOCOL), true);

		ElementCondition protocolNodeElementCondition = PatternConditionFactory.createElementCondition(
				protocolNodeClassCondition);

		ModifiablePatternNode protocolNode = PatternGraphFactory.createModifiablePatternNode(protocolNodeNumber,
				protocolNodeElementCondition, true, protocolNodeLinksCondition, "Protocols");

		ElementClassCondition linkNodeClassCondition = PatternConditionFactory.createElementClassCondition(
				CmdbQualifiedNameFactory.createCmdbQualifiedName("", Consts.CLASS_CONTAINER), true);

		PatternLink linkOne = PatternGraphFactory.createPatternLink(linkNodeNumber, domainNodeNumber,
				protocolNodeNumber, PatternConditionFactory.createElementCondition(linkNodeClassCondition), true,
				"Link by end one");

		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(domainNode);
		graph.addNode(protocolNode);
		graph.addLink(linkOne);

		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "Get all domains",
				PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);

		PatternLayout layout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout elementLayout = PatternLayoutFactory.createElementSimpleLayout();
		elementLayout.setAllLayer(true);

		layout.setElementLayout(domainNodeNumber, elementLayout);
		// No layout is set for the link element; only the ends of its links are read below.
		layout.setElementLayout(protocolNodeNumber, elementLayout);

		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);

		CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);

		TqlResultMap tqlResult = operation.getResultMap();

		ObjectStateHolderVector domains = new ObjectStateHolderVector();
		// Maps each converted domain's getCmdbObjectId to its holder so links can be joined to
		// domains by their end1.
		Hashtable domainObjectsTable = new Hashtable();

		if (tqlResult.containsElementNumber(domainNodeNumber)) {
			CmdbObjects domainsObjects = tqlResult.getObjects(domainNodeNumber);
			ReadOnlyIterator it = domainsObjects.getObjectsIterator();
			while (it.hasNext()) {
				CmdbObject domainObject = (CmdbObject) (it.next());
				try {
					ObjectStateHolder domainSH = CmdbConverter.cmdbObject2ObjectStateHolder(domainObject);
					// The empty protocol list is set before any link is read, so every returned
					// domain has the attribute even if none of its links convert.
					domainSH.setAttribute(new AttributeStateHolder(Consts.ATTR_DOMAIN_PROTOCOLS,
							new ObjectStateHolderVector(), Consts.CLASS_PROTOCOL));
					domainObjectsTable.put(domainSH.getCmdbObjectId(), domainSH);
					domains.add(domainSH);
				} catch (DortanorIllegalParameterException e) {

					// A domain that fails to convert is logged and left out of both the table and
					// the result.
					cat.error(new StringBuffer().append("Error occured trying to process results of domain ").append(
							domainObject.toString()).toString(), e);
				}
			}

			// Links are only read when the domain element exists, since this block sits inside the
			// domain check.
			if (tqlResult.containsElementNumber(linkNodeNumber)) {
				CmdbObjects protocolObjects = tqlResult.getObjects(protocolNodeNumber);
				CmdbLinks links = tqlResult.getLinks(linkNodeNumber);

				ObjectStateHolder domainOSH;
				ObjectStateHolder protocolOSH;
				ReadOnlyIterator iter = links.getLinksIterator();
				CmdbLink link;
				while (iter.hasNext()) {
					link = (CmdbLink) (iter.next());
					domainOSH = (ObjectStateHolder) domainObjectsTable.get(link.getEnd1());
					// A link whose end1 is not in the table, such as one from a domain that failed
					// conversion, is skipped.
					if (domainOSH == null)
						continue;

					try {
						// Each link converts its protocol anew, so a protocol linked from two
						// domains yields two separate holders; any failure here is logged and only
						// that link is dropped.
						protocolOSH = CmdbConverter.cmdbObject2ObjectStateHolder(protocolObjects.get(link.getEnd2()));
						domainOSH.addAttributeToList(new AttributeStateHolder(Consts.ATTR_DOMAIN_PROTOCOLS, protocolOSH));
					} catch (Exception e) {
						cat.error(new StringBuffer().append("Error occured trying to process protocol of domain ")
								.append(domainOSH.toXmlString()).toString(), e);
					}
				}
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug(new StringBuffer().append("Found ").append(domains.size()).append(" domain(s)").toString());
		}
		return domains;
	}

	/**
	 * Loads the given class.
	 * 
	 * @param className
	 *            <code>String</code> is the name of the class to load
	 * @return <code>Class</code> the loaded class
	 * @throws <code>NoClassDefFoundError</code>
	 *             if the class was not found
	 */
	static Class loadClass(String className) {
		// Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so the method
		// can be called from the static initializer of cat, where a checked exception cannot be
		// thrown.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
