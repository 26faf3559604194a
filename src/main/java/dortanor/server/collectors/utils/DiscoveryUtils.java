/*
 * Queries and updates discovery configuration and statistics held in the CMDB. Most instance
 * methods assemble an ad hoc TQL pattern of one or two nodes joined by a link and run it through
 * executeCmdbOperation. They then read the answer back from the operation object by the element
 * numbers NODE_1_ELEM_NUM, NODE_2_ELEM_NUM and LINK_ELEM_NUM. The static id helpers turn a name
 * into the id of an object of a fixed class keyed by its data_name property, and the query methods
 * pin nodes to those ids. Higher-level methods, such as the statistics, reset and resource-update
 * methods, are composed from the lower-level queries in the same class. The only instance state is
 * the CMDB API handle, fetched on first use and reused for every later call on that instance.
 */
package dortanor.server.collectors.utils;

import dortanor.common.collectors.CollectorsConstants;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.collectors.DiscoveryPatternClassStats;
import dortanor.common.system.types.collectors.DiscoveryPatternStats;
import dortanor.common.system.types.collectors.DiscoveryTqlData;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.remove.ModelUpdateRemoveLinksIfExist;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add.ModelUpdateAddObjectsStrict;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.update.ModelUpdateObjectsStrict;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeSubGraphParameter;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeWithSubGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementTypeLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriple;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriplets;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocGraph;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetResultMapChunk;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.chunk.ChunkRequest;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.ResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Holds no state besides the cached API handle, so one instance can serve any number of queries in
 * sequence; the static helpers need no instance at all.
 */
public class DiscoveryUtils
{
	/**
	 * Logger for the warnings and errors raised here; its initializer resolves this class through
	 * discoveryUtilsClass and loadClass, storing the Class in that field the first time.
	 */
	protected static Category cat = Category.getInstance(DiscoveryUtils.discoveryUtilsClass == null ? (DiscoveryUtils.discoveryUtilsClass = loadClass("dortanor.server.collectors.utils.DiscoveryUtils")) : DiscoveryUtils.discoveryUtilsClass);
	/**
	 * Element numbers used by the patterns built here: node one, node two and the link. Results
	 * are read back through these same constants or through the node's own getElementNumber, so a
	 * node can be found in the result map by number alone.
	 */
	public static final PatternElementNumber NODE_1_ELEM_NUM = PatternElementNumberFactory.createElementNumber(1);
	public static final PatternElementNumber NODE_2_ELEM_NUM = PatternElementNumberFactory.createElementNumber(2);
	public static final PatternElementNumber LINK_ELEM_NUM = PatternElementNumberFactory.createElementNumber(3);
	/**
	 * API handle, null until executeCmdbOperation first runs; being an instance field, each
	 * instance fetches its own handle once.
	 */
	private CmdbApi cmdbApi;

	public DiscoveryUtils()
	{
	}

	/**
	 * Runs any CMDB operation with the facade context and returns the response. The query methods
	 * here ignore that response and read results from the operation object itself, so an operation
	 * must pass through here before its getResultMap or getResultGraph is called.
	 */
	public CmdbResponse executeCmdbOperation(CmdbOperation operation)
	{
		// Lazy fetch: the facade is asked for the API only on the first call on this instance.
		if(cmdbApi == null)
			cmdbApi = CmdbFacade.getApi();
		return cmdbApi.executeCMDBOperation(operation, CmdbFacade.CONTEXT);
	}

	/**
	 * Builds, without touching the database, the id of the discoverypattern object whose data_name
	 * equals the given pattern id; getPatternTriggers, the statistics and reset methods and
	 * getModulePatternIds all address patterns by name through this.
	 */
	public static CmdbObjectID getPatternId(String discoveryPatternId)
	{
		CmdbProperties patternProps = CmdbPropertyFactory.createProperties();
		patternProps.add(CmdbPropertyFactory.createProperty("data_name", discoveryPatternId));
		return CmdbFacade.dataFactory.createObjectID("discoverypattern", patternProps);
	}

	/**
	 * Same data_name key scheme for discoverytql objects; getPatternsDataForTql uses it to pin the
	 * tql node to one named query.
	 */
	public static CmdbObjectID getDiscoveryTqlId(String tqlName)
	{
		CmdbProperties tqlProps = CmdbPropertyFactory.createProperties();
		tqlProps.add(CmdbPropertyFactory.createProperty("data_name", tqlName));
		return CmdbFacade.dataFactory.createObjectID("discoverytql", tqlProps);
	}

	/**
	 * Same data_name key scheme for discoverymodule objects, used when loading a module's pattern
	 * list in getModulePatternIds.
	 */
	public static CmdbObjectID getDiscoveryModuleId(String discoveryModuleName)
	{
		CmdbProperties moduleProps = CmdbPropertyFactory.createProperties();
		moduleProps.add(CmdbPropertyFactory.createProperty("data_name", discoveryModuleName));
		return CmdbFacade.dataFactory.createObjectID("discoverymodule", moduleProps);
	}

	/**
	 * Same data_name key scheme for cmdbclass objects, here obtained through getDataFactory rather
	 * than the dataFactory field.
	 */
	public static CmdbObjectID getCmdbClassOID(String className)
	{
		CmdbProperties props = CmdbPropertyFactory.createProperties();
		props.add(CmdbPropertyFactory.createProperty("data_name", className));
		return CmdbFacade.getDataFactory().createObjectID("cmdbclass", props);
	}

	/**
	 * Same data_name key scheme for discoveryprobegateway objects.
	 */
	public static CmdbObjectID getProbeGwOID(String probeGwName)
	{
		CmdbProperties props = CmdbPropertyFactory.createProperties();
		props.add(CmdbPropertyFactory.createProperty("data_name", probeGwName));
		return CmdbFacade.getDataFactory().createObjectID("discoveryprobegateway", props);
	}

	/**
	 * Unlike the id builders, returns a whole cmdbclass object carrying only its data_name
	 * property, for callers that need an object rather than an id.
	 */
	public static CmdbObject createCmdbClassObject(String className)
	{
		CmdbProperties props = CmdbPropertyFactory.createProperties();
		props.add(CmdbPropertyFactory.createProperty("data_name", className));
		return CmdbFacade.getDataFactory().createObject("cmdbclass", props);
	}

	/**
	 * Loads one object by id through getCmdbObjects, fetching only the properties named in layout;
	 * returns null when the query yields no objects.
	 */
	public CmdbObject getCmdbObject(CmdbObjectID oid, ElementSimpleLayout layout)
	{
		CmdbObjectIds oids = CmdbObjectIdsFactory.create();
		oids.add(oid);
		CmdbObjects loadedObjects = getCmdbObjects(oids, layout);
		// An empty result means the id matched nothing; otherwise the object is picked out by the
		// same id it was requested with.
		if(!loadedObjects.isEmpty())
			return loadedObjects.get(oid);
		else
			return null;
	}

	/**
	 * Collects the ids of the given objects, in iteration order, into a new id collection; an
	 * empty input gives an empty collection.
	 */
	public static CmdbObjectIds cmdbObjectsToOids(CmdbObjects objs)
	{
		CmdbObjectIds result = CmdbObjectIdsFactory.create();
		for(ReadOnlyIterator it = objs.getObjectsIterator(); it.hasNext();)
		{
			CmdbObject obj = (CmdbObject)it.next();
			result.add(obj.getID());
		}

		return result;
	}

	/**
	 * Runs a one-node query whose class condition names root and whose id list is oids, so the ids
	 * decide which objects match; the caller's layout decides which properties come back. Never
	 * returns null: a result without node one yields a new empty object collection.
	 */
	public CmdbObjects getCmdbObjects(CmdbObjectIds oids, ElementLayout layout)
	{
		ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
		ElementCondition elementCondition = PatternConditionFactory.createElementCondition(classCondition, null, oids);
		ModifiablePatternNode patternNode = PatternGraphFactory.createModifiablePatternNode(NODE_1_ELEM_NUM, elementCondition, true, null, "the node");
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(patternNode);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get cmdb object by id", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		PatternLayout playout = PatternLayoutFactory.createLayout();
		// With a null layout no element layout is registered and the query runs with the bare
		// pattern layout.
		if(layout != null)
			playout.setElementLayout(patternNode.getElementNumber(), layout);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		// The result map can lack node one entirely when nothing matched, so it is checked before
		// the objects are read.
		if(resultMap.containsElementNumber(NODE_1_ELEM_NUM))
			return resultMap.getObjects(NODE_1_ELEM_NUM);
		else
			return CmdbObjectFactory.createObjects();
	}

	/**
	 * Finds the single link of linkClass running from end1 to end2. The query matches links of
	 * that class between the two pinned ends, and the wanted link is then taken from the result by
	 * an id computed locally from the same class and ends. Returns null when the result holds no
	 * link entry.
	 */
	public CmdbLink getLinkbyEndsIDs(String linkClass, CmdbObjectID end1, CmdbObjectID end2)
	{
		// Computed before the query so the matching link can be pulled out of the result by id
		// afterwards.
		CmdbLinkID expectedLinkID = CmdbFacade.dataFactory.createLinkID(linkClass, end1, end2);
		PatternElementNumber patternElemNum1 = NODE_1_ELEM_NUM;
		ElementClassCondition classCondition1 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
		CmdbObjectIds oids1 = CmdbObjectIdsFactory.create();
		oids1.add(end1);
		ElementCondition elementCondition1 = PatternConditionFactory.createElementCondition(classCondition1, null, oids1);
		ModifiablePatternNode end1Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum1, elementCondition1, true, null, "end1");
		PatternElementNumber patternElemNum2 = NODE_2_ELEM_NUM;
		ElementClassCondition classCondition2 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
		CmdbObjectIds oids2 = CmdbObjectIdsFactory.create();
		oids2.add(end2);
		ElementCondition elementCondition2 = PatternConditionFactory.createElementCondition(classCondition2, null, oids2);
		ModifiablePatternNode end2Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum2, elementCondition2, true, null, "end2");
		PatternElementNumber linkElemNum = LINK_ELEM_NUM;
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition(linkClass, true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition);
		PatternLink link = PatternGraphFactory.createPatternLink(linkElemNum, end1Node.getElementNumber(), end2Node.getElementNumber(), linkCondition, true);
		// The same cardinality object is appended to both end nodes through setCardinality;
		// getLinkbyEndsIDsAndClasses uses the same arguments.
		LinkCardinality cardinality = PatternConditionFactory.createLinkCardinality(3, 1, 1);
		setCardinality(end1Node, cardinality);
		setCardinality(end2Node, cardinality);
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(end1Node);
		pgraph.addNode(end2Node);
		pgraph.addLink(link);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get link by ends ids", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		PatternLayout playout = PatternLayoutFactory.createLayout();
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		// Checked first because a query that matched no link leaves no entry for the link element.
		if(resultMap.containsElementNumber(linkElemNum))
			return resultMap.getLinks(linkElemNum).get(expectedLinkID);
		else
			return null;
	}

	/**
	 * Returns the discoverydest links from any discoverypattern to any object that are flagged
	 * deleted and whose status is 1 or 7. Unlike getPatternStatsLinks, it returns null rather than
	 * an empty collection when nothing matches, so callers must test for null.
	 */
	public CmdbLinks getObsoleteDispatchedLinks()
	{
		PatternElementNumber patternElemNum1 = NODE_1_ELEM_NUM;
		ElementClassCondition classCondition1 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverypattern"), true);
		ElementCondition elementCondition1 = PatternConditionFactory.createElementCondition(classCondition1, null);
		ModifiablePatternNode end1Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum1, elementCondition1, true, null, "discovery pattern");
		PatternElementNumber patternElemNum2 = NODE_2_ELEM_NUM;
		ElementClassCondition classCondition2 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "object"), true);
		ElementCondition elementCondition2 = PatternConditionFactory.createElementCondition(classCondition2, null);
		ModifiablePatternNode end2Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum2, elementCondition2, true, null, "end2");
		PatternElementNumber linkElemNum = LINK_ELEM_NUM;
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("discoverydest", true);
		ModifiableElementPropertiesCondition linkPropConditions = PatternConditionFactory.createElementPropertiesCondition();
		// The link condition reads isdeleted == TRUE AND (status == 1 OR status == 7); the start
		// and end sub-expression calls bracket the OR pair so the AND applies to the whole group
		// and not only to its first term.
		linkPropConditions.addPropertyCondition(PatternConditionFactory.createPropertyCondition("discoverydest_isdeleted", ConditionOperator.EQUEL, Boolean.TRUE, false));
		linkPropConditions.addLogicalOperator(LogicalOperator.AND);
		linkPropConditions.startSubExpression();
		linkPropConditions.addPropertyCondition(PatternConditionFactory.createPropertyCondition("discoverydest_status", ConditionOperator.EQUEL, new Integer(1), false));
		linkPropConditions.addLogicalOperator(LogicalOperator.OR);
		linkPropConditions.addPropertyCondition(PatternConditionFactory.createPropertyCondition("discoverydest_status", ConditionOperator.EQUEL, new Integer(7), false));
		linkPropConditions.endSubExpression();
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition, linkPropConditions);
		PatternLink link = PatternGraphFactory.createPatternLink(linkElemNum, end1Node.getElementNumber(), end2Node.getElementNumber(), linkCondition, true);
		LinkCardinality cardinality = PatternConditionFactory.createLinkCardinality(3, 1, -1);
		setCardinality(end1Node, cardinality);
		setCardinality(end2Node, cardinality);
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(end1Node);
		pgraph.addNode(end2Node);
		pgraph.addLink(link);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get obsolete discoverydest links", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		PatternLayout playout = PatternLayoutFactory.createLayout();
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		// link.getElementNumber() here is LINK_ELEM_NUM, the number the link was created with.
		if(resultMap.containsElementNumber(link.getElementNumber()))
			return resultMap.getLinks(link.getElementNumber());
		else
			return null;
	}

	/**
	 * Loads a discoverypattern object by its data_name through getCmdbObject and logs a warning
	 * naming the id when it is absent; returns null in that case, which
	 * getDiscoveryPatternInputClass passes on.
	 */
	public CmdbObject getDiscoveryPatternObject(String patternId, ElementSimpleLayout layout)
	{
		CmdbObject patternObj = getCmdbObject(getPatternId(patternId), layout);
		if(patternObj == null)
		{
			cat.warn((new StringBuffer()).append("Pattern with id: ").append(patternId).append(" could not be loaded from the DB (not found)").toString());
			return null;
		}
		else
		{
			return patternObj;
		}
	}

	/**
	 * Returns the string form of the pattern's discoverypattern_inputclass property, loading only
	 * that property, or null when the pattern is not found.
	 */
	public String getDiscoveryPatternInputClass(String discoveryPatternId)
	{
		ElementSimpleLayout discoveryPatternLayout = PatternLayoutFactory.createElementSimpleLayout();
		discoveryPatternLayout.addKey("discoverypattern_inputclass");
		CmdbObject patternObject = getDiscoveryPatternObject(discoveryPatternId, discoveryPatternLayout);
		if(patternObject == null)
			return null;
		else
			return patternObject.getProperty("discoverypattern_inputclass").getValue().toString();
	}

	/**
	 * Lists the data_name of every cmdbclass reached from the given pattern by a discovers link.
	 * An unknown pattern, or one without such links, yields an empty list, never null.
	 */
	public List getDiscoveryPatternDiscoveredClassed(String discoveryPatternId)
	{
		Vector discoveredClasses = new Vector();
		ElementSimpleLayout cmdbClassLayout = PatternLayoutFactory.createElementSimpleLayout();
		cmdbClassLayout.addKey("data_name");
		// Arguments in order: link class; end1 pinned to the pattern id with class
		// discoverypattern; end2 unpinned with class cmdbclass; no layout for node one or the
		// link; a data_name layout for node two, the only property read below.
		TqlResultMap result = getLinkbyEndsIDsAndClasses("discovers", getPatternId(discoveryPatternId), "discoverypattern", null, "cmdbclass", null, null, cmdbClassLayout);
		if(result.containsElementNumber(NODE_2_ELEM_NUM))
		{
			CmdbObjects discoveredClassesObjs = result.getObjects(NODE_2_ELEM_NUM);
			for(ReadOnlyIterator it = discoveredClassesObjs.getObjectsIterator(); it.hasNext();)
			{
				CmdbObject currDiscoveredClass = (CmdbObject)it.next();
				discoveredClasses.add(currDiscoveredClass.getProperty("data_name").getValue().toString());
			}

		}
		return discoveredClasses;
	}

	/**
	 * Shared builder for a two-node query joined by one link of linkClass. Each end can be pinned
	 * to an id and restricted to a class. A null class name falls back to root, and each of the
	 * three layouts is registered only when non-null. Returns the raw result map so callers pick
	 * the element they need by the shared element-number constants.
	 */
	private TqlResultMap getLinkbyEndsIDsAndClasses(String linkClass, CmdbObjectID end1, String end1ClassName, CmdbObjectID end2, String end2ClassName, ElementSimpleLayout node1Layout, ElementSimpleLayout linkLayout, ElementSimpleLayout node2Layout)
	{
		if(end1ClassName == null)
			end1ClassName = "root";
		if(end2ClassName == null)
			end2ClassName = "root";
		PatternElementNumber patternElemNum1 = NODE_1_ELEM_NUM;
		ElementClassCondition classCondition1 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", end1ClassName), true);
		// A null end id leaves the id list null, so that node carries only its class condition;
		// getDiscoveryPatternDiscoveredClassed relies on this for the cmdbclass end.
		CmdbObjectIds oids1 = null;
		if(end1 != null)
		{
			oids1 = CmdbObjectIdsFactory.create();
			oids1.add(end1);
		}
		ElementCondition elementCondition1 = PatternConditionFactory.createElementCondition(classCondition1, null, oids1);
		ModifiablePatternNode end1Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum1, elementCondition1, true, null, "end1");
		PatternElementNumber patternElemNum2 = NODE_2_ELEM_NUM;
		ElementClassCondition classCondition2 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", end2ClassName), true);
		CmdbObjectIds oids2 = null;
		if(end2 != null)
		{
			oids2 = CmdbObjectIdsFactory.create();
			oids2.add(end2);
		}
		ElementCondition elementCondition2 = PatternConditionFactory.createElementCondition(classCondition2, null, oids2);
		ModifiablePatternNode end2Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum2, elementCondition2, true, null, "end2");
		PatternElementNumber linkElemNum = LINK_ELEM_NUM;
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition(linkClass, true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition);
		PatternLink link = PatternGraphFactory.createPatternLink(linkElemNum, end1Node.getElementNumber(), end2Node.getElementNumber(), linkCondition, true);
		LinkCardinality cardinality = PatternConditionFactory.createLinkCardinality(3, 1, 1);
		setCardinality(end1Node, cardinality);
		setCardinality(end2Node, cardinality);
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(end1Node);
		pgraph.addNode(end2Node);
		pgraph.addLink(link);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get link by ends ids and classes", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		PatternLayout playout = PatternLayoutFactory.createLayout();
		// Layouts are registered only when given; an element without one gets no layout entry at
		// all.
		if(node1Layout != null)
			playout.setElementLayout(end1Node.getElementNumber(), node1Layout);
		if(linkLayout != null)
			playout.setElementLayout(link.getElementNumber(), linkLayout);
		if(node2Layout != null)
			playout.setElementLayout(end2Node.getElementNumber(), node2Layout);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		return operation.getResultMap();
	}

	/**
	 * Appends a cardinality to the node's existing links condition, creating a new condition when
	 * the node has none, and stores it back on the node. Calls accumulate: a second call adds a
	 * second cardinality rather than replacing the first.
	 */
	private void setCardinality(ModifiablePatternNode end1, LinkCardinality cardinality)
	{
		ModifiableNodeLinksCondition end1Condition = end1.getModifiableLinksCondition();
		if(end1Condition == null)
			end1Condition = PatternConditionFactory.createNodeLinksCondition();
		end1Condition.addLinkCardinality(cardinality);
		end1.setLinksCondition(end1Condition);
	}

	/**
	 * Lists the discovery patterns that the named discovery tql triggers, one DiscoveryTqlData per
	 * triggers link, each carrying the link's domain limit. When onlyActive is set, only patterns
	 * whose discoverypattern_isactive is TRUE qualify. An empty array is returned when no link
	 * matches.
	 */
	public DiscoveryTqlData[] getPatternsDataForTql(String tqlName, boolean onlyActive)
	{
		Vector result = new Vector();
		// This one links condition object is passed to both nodes below, so both carry the same
		// cardinality.
		ModifiableNodeLinksCondition nodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();
		nodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, 1, -1));
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		ElementClassCondition patternNodeClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverypattern"), true);
		ModifiableElementPropertiesCondition patternPropCondition = null;
		if(onlyActive)
		{
			patternPropCondition = PatternConditionFactory.createElementPropertiesCondition();
			patternPropCondition.addPropertyCondition(PatternConditionFactory.createPropertyCondition("discoverypattern_isactive", ConditionOperator.EQUEL, Boolean.TRUE, false));
		}
		ElementCondition patternNodeCondition = PatternConditionFactory.createElementCondition(patternNodeClassCondition, patternPropCondition);
		ModifiablePatternNode patternNode = PatternGraphFactory.createModifiablePatternNode(NODE_1_ELEM_NUM, patternNodeCondition, true, nodeLinksCondition, "discovery pattern");
		ElementClassCondition discoveryTqlClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverytql"), true);
		CmdbObjectIds tqlIds = CmdbObjectIdsFactory.create();
		tqlIds.add(getDiscoveryTqlId(tqlName));
		ElementCondition discoveryTqlNodeCondition = PatternConditionFactory.createElementCondition(discoveryTqlClassCondition, null, tqlIds);
		ModifiablePatternNode discoveryTqlNode = PatternGraphFactory.createModifiablePatternNode(NODE_2_ELEM_NUM, discoveryTqlNodeCondition, true, nodeLinksCondition, "discovery tql");
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("triggers", true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition);
		// The link runs from the tql node to the pattern node, so each result link's end1 is the
		// tql and end2 the pattern; the lookup below depends on that direction.
		PatternLink link = PatternGraphFactory.createPatternLink(LINK_ELEM_NUM, discoveryTqlNode.getElementNumber(), patternNode.getElementNumber(), linkCondition, true, true);
		pgraph.addNode(discoveryTqlNode);
		pgraph.addNode(patternNode);
		pgraph.addLink(link);
		PatternLayout layout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout patternLayout = PatternLayoutFactory.createElementSimpleLayout();
		patternLayout.addKey("data_name");
		layout.setElementLayout(patternNode.getElementNumber(), patternLayout);
		// getDomainsLimit reads triggers_domainlimit from each link, so that key must stay in the
		// link layout; the pattern node loads only data_name.
		ElementSimpleLayout linkLayout = PatternLayoutFactory.createElementSimpleLayout();
		linkLayout.addKey("triggers_domainlimit");
		layout.setElementLayout(link.getElementNumber(), linkLayout);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get discovery tql triggered patterns", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		// No link entry means the tql triggers no qualifying pattern, and the empty array is
		// returned.
		if(resultMap.containsElementNumber(link.getElementNumber()))
		{
			CmdbLinks triggersLinks = resultMap.getLinks(link.getElementNumber());
			for(ReadOnlyIterator triggersIt = triggersLinks.getLinksIterator(); triggersIt.hasNext();)
			{
				CmdbLink triggersLink = (CmdbLink)triggersIt.next();
				// The pattern object is found among the node-one objects by the link's end2 id; a
				// link from tql T to pattern P yields DiscoveryTqlData(data_name of P, tqlName,
				// domain limit of that link).
				CmdbObject discoveryPattern = resultMap.getObjects(patternNode.getElementNumber()).get(triggersLink.getEnd2());
				String discoveryPatternId = discoveryPattern.getProperty("data_name").getValue().toString();
				CmdbPropertyValues domainLimit = getDomainsLimit(triggersLink);
				result.add(new DiscoveryTqlData(discoveryPatternId, tqlName, domainLimit));
			}

		}
		return (DiscoveryTqlData[])result.toArray(new DiscoveryTqlData[0]);
	}

	/**
	 * Returns the data_name of discoverytql objects matched by a query in which the tql node
	 * carries a cardinality condition different from that of the active pattern node it joins. The
	 * join is over triggers links whose domain limit does not include the << Disabled >> marker.
	 * The result is a collection of strings, empty when nothing matches.
	 */
	public Collection getUnrequiredTqls()
	{
		Vector result = new Vector();
		// Two separate links conditions are built: nodeLinksCondition goes on the pattern node and
		// noLinksCondition on the tql node.
		ModifiableNodeLinksCondition nodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();
		ModifiableNodeLinksCondition noLinksCondition = PatternConditionFactory.createNodeLinksCondition();
		nodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, 1, -1));
		noLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, 0, 0));
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		ElementClassCondition patternNodeClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverypattern"), true);
		ModifiableElementPropertiesCondition patternPropCondition = null;
		patternPropCondition = PatternConditionFactory.createElementPropertiesCondition();
		patternPropCondition.addPropertyCondition(PatternConditionFactory.createPropertyCondition("discoverypattern_isactive", ConditionOperator.EQUEL, Boolean.TRUE, false));
		ElementCondition patternNodeCondition = PatternConditionFactory.createElementCondition(patternNodeClassCondition, patternPropCondition);
		ModifiablePatternNode patternNode = PatternGraphFactory.createModifiablePatternNode(NODE_1_ELEM_NUM, patternNodeCondition, true, nodeLinksCondition, "discovery pattern");
		ElementClassCondition discoveryTqlClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverytql"), true);
		ElementCondition discoveryTqlNodeCondition = PatternConditionFactory.createElementCondition(discoveryTqlClassCondition);
		ModifiablePatternNode discoveryTqlNode = PatternGraphFactory.createModifiablePatternNode(NODE_2_ELEM_NUM, discoveryTqlNodeCondition, true, noLinksCondition, "discovery tql");
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("triggers", true);
		ModifiableElementPropertiesCondition linkPropCondition = PatternConditionFactory.createElementPropertiesCondition();
		// NOT is added before the IN_LIST condition, so the link condition is the negation of
		// triggers_domainlimit IN_LIST << Disabled >>.
		linkPropCondition.addLogicalOperator(LogicalOperator.NOT);
		linkPropCondition.addPropertyCondition(PatternConditionFactory.createPropertyCondition("triggers_domainlimit", ConditionOperator.IN_LIST, "<< Disabled >>", false));
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition, linkPropCondition);
		PatternLink link = PatternGraphFactory.createPatternLink(LINK_ELEM_NUM, discoveryTqlNode.getElementNumber(), patternNode.getElementNumber(), linkCondition, true, true);
		pgraph.addNode(discoveryTqlNode);
		pgraph.addNode(patternNode);
		pgraph.addLink(link);
		PatternLayout layout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout patternLayout = PatternLayoutFactory.createElementSimpleLayout();
		patternLayout.addKey("data_name");
		// Although named patternLayout, this data_name layout is attached to the tql node, since
		// only tql names are read from the result.
		layout.setElementLayout(discoveryTqlNode.getElementNumber(), patternLayout);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get unrequired discovery tqls", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		if(resultMap.containsElementNumber(discoveryTqlNode.getElementNumber()))
		{
			CmdbObjects discoveryTqls = resultMap.getObjects(discoveryTqlNode.getElementNumber());
			for(ReadOnlyIterator discoveryTqlIt = discoveryTqls.getObjectsIterator(); discoveryTqlIt.hasNext();)
			{
				CmdbObject discoveryTql = (CmdbObject)discoveryTqlIt.next();
				result.add(discoveryTql.getProperty("data_name").getValue().toString());
			}

		}
		return result;
	}

	/**
	 * Lists every discovery tql that triggers the given pattern, one DiscoveryTqlData per triggers
	 * link, carrying the tql's data_name and the link's domain limit. Links whose domain limit
	 * includes << Disabled >> are left out unless includeDisabled is true.
	 */
	public DiscoveryTqlData[] getPatternTriggers(String discoveryPatternId, boolean includeDisabled)
	{
		Vector result = new Vector();
		ModifiableNodeLinksCondition nodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();
		nodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, 1, -1));
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		ElementClassCondition patternNodeClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverypattern"), true);
		CmdbObjectIds patternIds = CmdbObjectIdsFactory.create();
		patternIds.add(getPatternId(discoveryPatternId));
		ElementCondition patternNodeCondition = PatternConditionFactory.createElementCondition(patternNodeClassCondition, null, patternIds);
		ModifiablePatternNode patternNode = PatternGraphFactory.createModifiablePatternNode(NODE_1_ELEM_NUM, patternNodeCondition, true, nodeLinksCondition, "discovery pattern");
		ElementClassCondition discoveryTqlClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverytql"), true);
		ElementCondition discoveryTqlNodeCondition = PatternConditionFactory.createElementCondition(discoveryTqlClassCondition);
		ModifiablePatternNode discoveryTqlNode = PatternGraphFactory.createModifiablePatternNode(NODE_2_ELEM_NUM, discoveryTqlNodeCondition, true, nodeLinksCondition, "discovery tql");
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("triggers", true);
		ModifiableElementPropertiesCondition linkPropCondition = null;
		// With includeDisabled true the link condition has no property part, so every triggers
		// link into the pattern qualifies.
		if(!includeDisabled)
		{
			linkPropCondition = PatternConditionFactory.createElementPropertiesCondition();
			linkPropCondition.addLogicalOperator(LogicalOperator.NOT);
			linkPropCondition.addPropertyCondition(PatternConditionFactory.createPropertyCondition("triggers_domainlimit", ConditionOperator.IN_LIST, "<< Disabled >>", false));
		}
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition, linkPropCondition);
		PatternLink link = PatternGraphFactory.createPatternLink(LINK_ELEM_NUM, discoveryTqlNode.getElementNumber(), patternNode.getElementNumber(), linkCondition, true, true);
		pgraph.addNode(discoveryTqlNode);
		pgraph.addNode(patternNode);
		pgraph.addLink(link);
		PatternLayout layout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout patternLayout = PatternLayoutFactory.createElementSimpleLayout();
		patternLayout.addKey("data_name");
		layout.setElementLayout(discoveryTqlNode.getElementNumber(), patternLayout);
		ElementSimpleLayout linkLayout = PatternLayoutFactory.createElementSimpleLayout();
		linkLayout.addKey("triggers_domainlimit");
		layout.setElementLayout(link.getElementNumber(), linkLayout);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get pattern trigger tqls", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		if(resultMap.containsElementNumber(link.getElementNumber()))
		{
			CmdbLinks triggersLinks = resultMap.getLinks(link.getElementNumber());
			for(ReadOnlyIterator linksIt = triggersLinks.getLinksIterator(); linksIt.hasNext();)
			{
				CmdbLink triggersLink = (CmdbLink)linksIt.next();
				// Here the tql is the link's end1, the mirror of getPatternsDataForTql, which
				// reads the pattern from end2.
				CmdbObject discoveryTql = resultMap.getObjects(discoveryTqlNode.getElementNumber()).get(triggersLink.getEnd1());
				String discoveryTqlName = discoveryTql.getProperty("data_name").getValue().toString();
				CmdbPropertyValues domainsLimit = getDomainsLimit(triggersLink);
				result.add(new DiscoveryTqlData(discoveryPatternId, discoveryTqlName, domainsLimit));
			}

		}
		return (DiscoveryTqlData[])result.toArray(new DiscoveryTqlData[0]);
	}

	/**
	 * Returns the triggers_domainlimit values of the link, or null when the property has no value.
	 * The link must have been loaded with triggers_domainlimit in its layout; both callers add it.
	 */
	private CmdbPropertyValues getDomainsLimit(CmdbLink triggersLink)
	{
		CmdbPropertyValues domainsLimit = null;
		CmdbProperty domainLimitProperty = triggersLink.getProperty("triggers_domainlimit");
		// A non-empty value is cast to CmdbPropertyValues, so the property must hold a value list.
		if(!domainLimitProperty.isValueEmpty())
			domainsLimit = (CmdbPropertyValues)domainLimitProperty.getValue();
		return domainsLimit;
	}

	/**
	 * Returns every patternstats link from the given objects to cmdbclass objects, with no
	 * properties requested, or an empty link collection when none exist. The start node's class is
	 * root, so the ids alone decide which objects count; the reset methods remove exactly what
	 * this returns.
	 */
	public CmdbLinks getPatternStatsLinks(CmdbObjectIds patternIds)
	{
		PatternElementNumber patternElemNum1 = NODE_1_ELEM_NUM;
		ElementClassCondition classCondition1 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
		ElementCondition elementCondition1 = PatternConditionFactory.createElementCondition(classCondition1, null, patternIds);
		ModifiablePatternNode end1Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum1, elementCondition1, true, null, "discovery pattern node");
		PatternElementNumber patternElemNum2 = NODE_2_ELEM_NUM;
		ElementClassCondition classCondition2 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "cmdbclass"), true);
		ElementCondition elementCondition2 = PatternConditionFactory.createElementCondition(classCondition2);
		ModifiablePatternNode end2Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum2, elementCondition2, true, null, "cmdbclass node");
		PatternElementNumber linkElemNum = LINK_ELEM_NUM;
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("patternstats", true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition, null, null);
		PatternLink link = PatternGraphFactory.createPatternLink(linkElemNum, end1Node.getElementNumber(), end2Node.getElementNumber(), linkCondition, true);
		setCardinality(end1Node, PatternConditionFactory.createLinkCardinality(3, 1, -1));
		setCardinality(end2Node, PatternConditionFactory.createLinkCardinality(3, 1, -1));
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(end1Node);
		pgraph.addNode(end2Node);
		pgraph.addLink(link);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get link by ends ids", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		PatternLayout playout = PatternLayoutFactory.createLayout();
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		if(resultMap.containsElementNumber(linkElemNum))
			return resultMap.getLinks(linkElemNum);
		else
			return CmdbLinkFactory.createEmptyLinks();
	}

	/**
	 * Returns the instances of className that match condition, with properties chosen by layout,
	 * or a new empty collection when nothing matches. getDiscoveryPatterns and
	 * getDiscoveryResources both go through here; condition may be null when no filtering is
	 * wanted.
	 */
	public CmdbObjects getClassInstances(String className, ElementPropertiesCondition condition, ElementLayout layout)
	{
		PatternElementNumber patternElemNum1 = NODE_1_ELEM_NUM;
		ElementClassCondition classCondition1 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", className), true);
		ElementCondition elementCondition1 = PatternConditionFactory.createElementCondition(classCondition1, condition);
		ModifiablePatternNode node = PatternGraphFactory.createModifiablePatternNode(patternElemNum1, elementCondition1, true, null, "class instances");
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(node);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get class instances", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		PatternLayout playout = PatternLayoutFactory.createLayout();
		playout.setElementLayout(patternElemNum1, layout);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		if(resultMap.containsElementNumber(patternElemNum1))
			return resultMap.getObjects(patternElemNum1);
		else
			return CmdbObjectFactory.createObjects();
	}

	/**
	 * Returns discovery patterns filtered by their active flag. Both flags true: no condition, so
	 * every pattern. Only includeActive: discoverypattern_isactive == TRUE. Only includeInActive:
	 * NOT (discoverypattern_isactive == TRUE). Neither flag: an empty collection, returned without
	 * running a query.
	 */
	public CmdbObjects getDiscoveryPatterns(boolean includeActive, boolean includeInActive, ElementLayout layout)
	{
		ModifiableElementPropertiesCondition propsCondition = null;
		if(!(includeActive && includeInActive))
		{
			propsCondition = PatternConditionFactory.createElementPropertiesCondition();
			// The NOT must be added before the property condition so that it negates it; the
			// single property line below then serves both single-flag cases.
			if(includeInActive)
				propsCondition.addLogicalOperator(LogicalOperator.NOT);
			else
			if(!includeActive)
				return CmdbObjectFactory.createObjects();
			propsCondition.addPropertyCondition(PatternConditionFactory.createPropertyCondition("discoverypattern_isactive", ConditionOperator.EQUEL, Boolean.TRUE, false));
		}
		return getClassInstances("discoverypattern", propsCondition, layout);
	}

	/**
	 * Deletes every patternstats link of one pattern, found through getPatternStatsLinks; no
	 * remove operation is sent when there are none.
	 */
	public void resetPatternStatistics(String discoveryPatternId)
	{
		CmdbObjectIds patternIds = CmdbObjectIdsFactory.create();
		patternIds.add(getPatternId(discoveryPatternId));
		CmdbLinks statLinks = getPatternStatsLinks(patternIds);
		if(!statLinks.isEmpty())
		{
			CmdbOperation removeLinksOperation = new ModelUpdateRemoveLinksIfExist(statLinks);
			executeCmdbOperation(removeLinksOperation);
		}
	}

	/**
	 * Same as resetPatternStatistics, but for all patterns listed in the module's
	 * discoverymodule_patterns property, resolved by getModulePatternIds.
	 */
	public void resetModuleStatistics(String discoveryModuleName)
	{
		CmdbObjectIds patternIds = getModulePatternIds(discoveryModuleName);
		CmdbLinks statLinks = getPatternStatsLinks(patternIds);
		if(!statLinks.isEmpty())
		{
			CmdbOperation removeLinksOperation = new ModelUpdateRemoveLinksIfExist(statLinks);
			executeCmdbOperation(removeLinksOperation);
		}
	}

	/**
	 * Statistics for a single pattern, titled with the pattern id itself.
	 */
	public DiscoveryPatternStats getDiscoveryPatternStats(String discoveryPatternId)
	{
		CmdbObjectIds ids = CmdbObjectIdsFactory.create();
		ids.add(getPatternId(discoveryPatternId));
		return getDiscoveryPatternStats(discoveryPatternId, ids);
	}

	/**
	 * Builds statistics for the given patterns from their patternstats links to cmdbclass objects.
	 * Each link gives created, updated and removed counts for one class. Links naming the same
	 * class, for instance from two patterns of one module, are merged into one entry through
	 * addStats. The title is statsTitle and the time is the latest root_updatetime seen, or null
	 * when there are no links.
	 */
	public DiscoveryPatternStats getDiscoveryPatternStats(String statsTitle, CmdbObjectIds cmdbPatternIds)
	{
		// Stays null until a link is read; from then on it tracks the latest link update time.
		Date lastUpdateTime = null;
		PatternElementNumber patternElemNum1 = NODE_1_ELEM_NUM;
		ElementClassCondition classCondition1 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverypattern"), true);
		ElementCondition elementCondition1 = PatternConditionFactory.createElementCondition(classCondition1, null, cmdbPatternIds);
		ModifiablePatternNode end1Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum1, elementCondition1, true, null, "discovery pattern node");
		PatternElementNumber patternElemNum2 = NODE_2_ELEM_NUM;
		ElementClassCondition classCondition2 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "cmdbclass"), true);
		ElementCondition elementCondition2 = PatternConditionFactory.createElementCondition(classCondition2);
		ModifiablePatternNode cmdbClassNode = PatternGraphFactory.createModifiablePatternNode(patternElemNum2, elementCondition2, true, null, "cmdbclass node");
		PatternElementNumber linkElemNum = LINK_ELEM_NUM;
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("patternstats", true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition, null, null);
		PatternLink link = PatternGraphFactory.createPatternLink(linkElemNum, end1Node.getElementNumber(), cmdbClassNode.getElementNumber(), linkCondition, true);
		setCardinality(end1Node, PatternConditionFactory.createLinkCardinality(3, 1, -1));
		setCardinality(cmdbClassNode, PatternConditionFactory.createLinkCardinality(3, 1, -1));
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(end1Node);
		pgraph.addNode(cmdbClassNode);
		pgraph.addLink(link);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get link by ends ids", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		// The three counters and root_updatetime are loaded on the link and data_name on the class
		// node; the casts below need the counters stored as Integer and the time as Date.
		ElementSimpleLayout linkLayout = PatternLayoutFactory.createElementSimpleLayout();
		linkLayout.addKey("patternstats_createdcount");
		linkLayout.addKey("patternstats_updatedcount");
		linkLayout.addKey("patternstats_removedcount");
		linkLayout.addKey("root_updatetime");
		ElementSimpleLayout cmdbClassLayout = PatternLayoutFactory.createElementSimpleLayout();
		cmdbClassLayout.addKey("data_name");
		PatternLayout playout = PatternLayoutFactory.createLayout();
		playout.setElementLayout(link.getElementNumber(), linkLayout);
		playout.setElementLayout(cmdbClassNode.getElementNumber(), cmdbClassLayout);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		Vector result = new Vector();
		if(resultMap.containsElementNumber(linkElemNum))
		{
			CmdbLinks statLinks = resultMap.getLinks(linkElemNum);
			for(ReadOnlyIterator statLinksIt = statLinks.getLinksIterator(); statLinksIt.hasNext();)
			{
				CmdbLink statLink = (CmdbLink)statLinksIt.next();
				CmdbObject cmdbClassObj = resultMap.getObjects(cmdbClassNode.getElementNumber()).get(statLink.getEnd2());
				int createdCount = ((Integer)statLink.getProperty("patternstats_createdcount").getValue()).intValue();
				int updateCount = ((Integer)statLink.getProperty("patternstats_updatedcount").getValue()).intValue();
				int removedCount = ((Integer)statLink.getProperty("patternstats_removedcount").getValue()).intValue();
				Date lastUpdate = (Date)statLink.getProperty("root_updatetime").getValue();
				// Keeps the later time: with links updated at t1 and t2, t1 earlier,
				// lastUpdateTime ends as t2 whichever link comes first.
				if(lastUpdateTime == null || lastUpdateTime.compareTo(lastUpdate) < 0)
					lastUpdateTime = lastUpdate;
				String className = (String)cmdbClassObj.getProperty("data_name").getValue();
				DiscoveryPatternClassStats classStats = new DiscoveryPatternClassStats(className, createdCount, updateCount, removedCount);
				result.add(classStats);
			}

		}
		// Merges the per-link stats keyed by class name: the first entry for a class is stored as
		// it is and later ones are folded into it, so that first object is changed in place.
		Hashtable realResult = new Hashtable();
		for(Iterator it = result.iterator(); it.hasNext();)
		{
			DiscoveryPatternClassStats classStats = (DiscoveryPatternClassStats)it.next();
			DiscoveryPatternClassStats mergedStats = (DiscoveryPatternClassStats)realResult.get(classStats.getClassName());
			if(mergedStats != null)
				mergedStats.addStats(classStats.getCreatedCount(), classStats.getUpdatedCount(), classStats.getDeletedCount());
			else
				realResult.put(classStats.getClassName(), classStats);
		}

		// The merged list follows the Hashtable's value order, not query order; the third
		// constructor argument is null here.
		Vector mergedResults = new Vector(realResult.values());
		return new DiscoveryPatternStats(statsTitle, mergedResults, null, lastUpdateTime);
	}

	/**
	 * Reads the module's discoverymodule_patterns list and maps each pattern name to its
	 * discoverypattern id through getPatternId. An empty list gives an empty id collection. Values
	 * are cast to String, so the list must hold names.
	 */
	public CmdbObjectIds getModulePatternIds(String discoveryModuleName)
	{
		CmdbObjectIds patternIds = CmdbObjectIdsFactory.create();
		ElementSimpleLayout layout = PatternLayoutFactory.createElementSimpleLayout();
		layout.addKey("discoverymodule_patterns");
		CmdbObject moduleObject = getCmdbObject(getDiscoveryModuleId(discoveryModuleName), layout);
		CmdbProperty patternListProp = moduleObject.getProperty("discoverymodule_patterns");
		if(!patternListProp.isValueEmpty())
		{
			CmdbPropertyValues patternNames = (CmdbPropertyValues)patternListProp.getValue();
			for(ReadOnlyIterator patternNamesIt = patternNames.valuesIterator(); patternNamesIt.hasNext();)
			{
				String discoveryPatternId = (String)patternNamesIt.next();
				patternIds.add(getPatternId(discoveryPatternId));
			}

		}
		return patternIds;
	}

	/**
	 * Module statistics titled with the module name. When the module lists no patterns, an empty
	 * statistics object with no update time is returned without running the stats query.
	 */
	public DiscoveryPatternStats getDiscoveryModuleStats(String discoveryModuleName)
	{
		CmdbObjectIds patternIds = getModulePatternIds(discoveryModuleName);
		if(!patternIds.isEmpty())
			return getDiscoveryPatternStats(discoveryModuleName, patternIds);
		else
			return new DiscoveryPatternStats(discoveryModuleName, new Vector(), null, null);
	}

	/**
	 * Runs the given map query and returns its whole result. When the operation reports that its
	 * result was divided into chunks, the chunks are fetched with layout and merged; otherwise the
	 * result is read straight from the operation. The layout is used only in the chunked case.
	 */
	public TqlResultMap getFullResultMap(TqlQueryGetAdHocMap mapQueryOperation, PatternLayout layout)
	{
		executeCmdbOperation(mapQueryOperation);
		if(mapQueryOperation.isDividedToChunks())
			return getResultInChunks(mapQueryOperation, layout);
		else
			return mapQueryOperation.getResultMap();
	}

	/**
	 * Fetches chunks one after another and merges each into a new modifiable result map. The first
	 * pass uses the request held by the query as it is, and each later pass first advances with
	 * next(). The loop stops once hasNext() on the current request is false.
	 */
	private TqlResultMap getResultInChunks(TqlQueryGetAdHocMap mapQueryOperation, PatternLayout layout)
	{
		TqlModifiableResultMap totalResult = TqlResultFactory.createModifiableResultMap();
		ChunkRequest chunkRequest = mapQueryOperation.getChunkRequest();
		for(int chunksCount = 0; chunkRequest.hasNext(); chunksCount++)
		{
			if(chunksCount != 0)
				chunkRequest = chunkRequest.next();
			TqlQueryGetResultMapChunk getChunk = new TqlQueryGetResultMapChunk(chunkRequest, layout);
			executeCmdbOperation(getChunk);
			TqlResultMap chunkResult = getChunk.getResultMap();
			addToResult(totalResult, chunkResult);
		}

		return totalResult;
	}

	/**
	 * Maps each given IP address string to the ip_domain of the ip object with that ip_address.
	 * Addresses with no ip object, with an empty domain or with the domain unknown are left out,
	 * so a missing key means no usable domain.
	 */
	public Hashtable getDomainForIps(Collection ipAddresses)
	{
		Hashtable result = new Hashtable();
		ElementClassCondition classCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "ip"), true);
		ModifiableElementPropertiesCondition propConditions = PatternConditionFactory.createElementPropertiesCondition();
		Iterator it = ipAddresses.iterator();
		// Builds a flat chain of equality conditions, adding OR only when another address follows;
		// for a, b, c this gives a OR b OR c, with no trailing operator.
		do
		{
			if(!it.hasNext())
				break;
			String ipAddr = (String)it.next();
			propConditions.addPropertyCondition(PatternConditionFactory.createPropertyCondition("ip_address", ConditionOperator.EQUEL, ipAddr, false));
			if(it.hasNext())
				propConditions.addLogicalOperator(LogicalOperator.OR);
		} while(true);
		ElementCondition elementCondition = PatternConditionFactory.createElementCondition(classCondition, propConditions);
		ModifiablePatternNode ipNode = PatternGraphFactory.createModifiablePatternNode(NODE_1_ELEM_NUM, elementCondition, true, null, "the node");
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(ipNode);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get cmdb object by id", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		PatternLayout playout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout simpleLayout = PatternLayoutFactory.createElementSimpleLayout();
		simpleLayout.addKey("ip_address");
		simpleLayout.addKey("ip_domain");
		playout.setElementLayout(ipNode.getElementNumber(), simpleLayout);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		if(resultMap.containsElementNumber(NODE_1_ELEM_NUM))
		{
			CmdbObjects ips = resultMap.getObjects(NODE_1_ELEM_NUM);
			for(ReadOnlyIterator it1 = ips.getObjectsIterator(); it1.hasNext();)
			{
				CmdbObject ipObj = (CmdbObject)it1.next();
				CmdbProperty ipProp = ipObj.getProperty("ip_address");
				if(!ipProp.isValueEmpty())
				{
					String ipAddr = ipProp.getValue().toString();
					CmdbProperty domainProp = ipObj.getProperty("ip_domain");
					String domainName = null;
					// Both the empty check and the unknown comparison must pass before an entry is
					// stored.
					if(!domainProp.isValueEmpty() && !domainProp.getValue().toString().equals("unknown"))
					{
						domainName = domainProp.getValue().toString();
						result.put(ipAddr, domainName);
					}
				}
			}

		}
		return result;
	}

	/**
	 * Copies every object entry and then every link entry of result into modifiableResult under
	 * the same element number; getResultInChunks uses this to accumulate chunks.
	 */
	private void addToResult(TqlModifiableResultMap modifiableResult, TqlResultMap result)
	{
		for(ReadOnlyIterator iter = result.getObjectResultEntryIterator(); iter.hasNext();)
		{
			ResultEntry resultEntry = (ResultEntry)iter.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();
			CmdbObjects objects = result.getObjects(elementNumber);
			modifiableResult.addObjects(elementNumber, objects);
		}

		for(ReadOnlyIterator iter1 = result.getLinkResultEntryIterator(); iter1.hasNext();)
		{
			ResultEntry resultEntry = (ResultEntry)iter1.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();
			CmdbLinks links = result.getLinks(elementNumber);
			modifiableResult.addLinks(elementNumber, links);
		}

	}

	/**
	 * Maps each source object's id to the host object it belongs to. ip objects map to null, and
	 * objects whose type is host or a subtype map to themselves. Any other object is resolved by
	 * one containment query, walking up parent by parent for at most ten steps and stopping at the
	 * first host; it maps to null when the parents run out.
	 */
	public HashMap getHostsForSources(CmdbObjects sourceObjects)
	{
		HashMap result = new HashMap();
		CmdbObjectIds sourceIds = CmdbObjectIdsFactory.create();
		ReadOnlyIterator it = sourceObjects.getObjectsIterator();
		while(it.hasNext())
		{
			CmdbObject sourceObj = (CmdbObject)it.next();
			// The ip check is an exact type match, while the host check asks the class model, so
			// subclasses of host count as hosts.
			if(sourceObj.getType().equals("ip"))
				result.put(sourceObj.getID(), null);
			else
			if(CmdbFacade.getClassModel().isTypeOf("host", sourceObj.getType()))
				result.put(sourceObj.getID(), sourceObj);
			else
				sourceIds.add(sourceObj.getID());
		}

		// The query runs only when some objects still need resolving; if every source was an ip or
		// a host, the map is already complete.
		if(!sourceIds.isEmpty())
		{
			PatternTriplets triples = PatternGraphFactory.createTriplets();
			ElementCondition sourceCondition = PatternConditionFactory.createElementCondition("object", true);
			ElementCondition targetCondition = PatternConditionFactory.createElementCondition("object", true);
			ElementCondition linkCondition = PatternConditionFactory.createElementCondition("container_f", true);
			PatternNode sourceNode = PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1), sourceCondition, true, null);
			PatternNode targetNode = PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(2), targetCondition, true, null);
			// The link of class container_f runs from the target node to the source node; this
			// triple defines the sub-graph attached to the node pinned to sourceIds.
			PatternLink link = PatternGraphFactory.createPatternLink(PatternElementNumberFactory.createElementNumber(3), targetNode.getElementNumber(), sourceNode.getElementNumber(), linkCondition, true, true);
			PatternTriple triple = PatternGraphFactory.createTriple(sourceNode, link, targetNode);
			triples.add(triple);
			PatternElementNumber elementNumber = PatternElementNumberFactory.createElementNumber(4);
			ElementClassCondition sonClass = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "root"), true);
			ElementCondition elementCondition = PatternConditionFactory.createElementCondition(sonClass, PatternConditionFactory.createElementPropertiesCondition(), sourceIds);
			PatternElementNumber innerObjectsElementNumber = PatternElementNumberFactory.createElementNumber(5);
			// Element numbers here are literals rather than the shared constants: 4 is the
			// sub-graph node itself, and 5 to 8 are handed to the sub-graph parameter.
			PatternNodeSubGraphParameter subGraphParameter = PatternGraphFactory.createSubGraphParameter("name", 2, triples, innerObjectsElementNumber, PatternElementNumberFactory.createElementNumber(6), PatternElementNumberFactory.createElementNumber(7), PatternElementNumberFactory.createElementNumber(8));
			PatternNodeWithSubGraph subGraphNode = PatternGraphFactory.createSubGraphNode(elementNumber, elementCondition, true, PatternConditionFactory.createNodeLinksCondition(), "name", subGraphParameter);
			ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
			pgraph.addNode(subGraphNode);
			ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "containment subgraph", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
			PatternLayout layout = PatternLayoutFactory.createLayout();
			ElementTypeLayout typeLayout = PatternLayoutFactory.createTypeLayout();
			// The value of KEY_DOMAIN_SEARCH_ATTRIBUTES is split on semicolons, and each attribute
			// is added to the layout of the class named by its text before the first underscore.
			// For example, host_a;host_b;ip_c gives class host the keys host_a and host_b and
			// class ip the key ip_c. A null value leaves the type layout empty.
			String attributes = SystemParameters.KEY_DOMAIN_SEARCH_ATTRIBUTES;
			if(attributes != null)
			{
				StringTokenizer tokenizer = new StringTokenizer(attributes, ";");
				do
				{
					if(!tokenizer.hasMoreTokens())
						break;
					String attributeName = tokenizer.nextToken();
					// Each token must contain an underscore; otherwise indexOf returns -1 and
					// substring throws.
					String className = attributeName.substring(0, attributeName.indexOf('_'));
					ElementSimpleLayout currClassLayout = typeLayout.getTypeLayout(className, CmdbFacade.getClassModel());
					// A class with no layout yet, or only an empty one, gets a new simple layout
					// registered on the type layout; the key is then added to whichever layout is
					// current.
					if(currClassLayout == null || currClassLayout.isEmpty())
					{
						currClassLayout = PatternLayoutFactory.createElementSimpleLayout();
						typeLayout.addSimpleLayout(className, currClassLayout);
					}
					currClassLayout.addKey(attributeName);
				} while(true);
			}
			layout.setElementLayout(subGraphNode.getElementNumber(), typeLayout);
			TqlQueryGetAdHocGraph operation = new TqlQueryGetAdHocGraph(pattern, layout);
			executeCmdbOperation(operation);
			CmdbGraph resultGraph = operation.getResultGraph();
			// The iterator variable is reused, now over the ids that needed the containment query.
			it = sourceIds.getIdsIterator();
			do
			{
				if(!it.hasNext())
					break;
				CmdbObjectID nextSourceObjectID = (CmdbObjectID)it.next();
				CmdbGraphIterator currGraphIt = resultGraph.getGraphIterator(nextSourceObjectID);
				CmdbObject nextSourceObject = currGraphIt.getCurrentObject();
				CmdbObject candidateHostObj = nextSourceObject;
				// walk up the containment parents (at most 10 levels) until a host is found
				for(int i = 0; i < 10 && candidateHostObj != null && !CmdbFacade.getClassModel().isTypeOf("host", candidateHostObj.getType()); i++)
					if(currGraphIt.hasNextParent())
					{
						currGraphIt = currGraphIt.nextParentIterator();
						candidateHostObj = currGraphIt.getCurrentObject();
					} else
					{
						candidateHostObj = null;
					}

				// The key is the id of the object the graph iterator returned, and the value is
				// the host found, or null when the parents ran out.
				result.put(nextSourceObject.getID(), candidateHostObj);
			} while(true);
		}
		return result;
	}

	/**
	 * Returns the ip objects of one host by wrapping it in a set for getHostsIps; returns null
	 * when that map has no entry for the host.
	 */
	public CmdbObjects getHostIps(CmdbObject host)
	{
		HashSet hostsSet = new HashSet();
		hostsSet.add(host);
		return (CmdbObjects)getHostsIps(hostsSet).get(host);
	}

	/**
	 * Maps each given host object to the ip objects it holds through contained links, with
	 * ip_address and ip_domain loaded. Null entries in the input are skipped; with no usable host
	 * the map is empty and no query is made. Keys are the host objects taken from the result
	 * graph.
	 */
	public Hashtable getHostsIps(Collection hostsDomainQueryVec)
	{
		Hashtable result = new Hashtable();
		ModifiableNodeLinksCondition nodeLinksCondition = PatternConditionFactory.createNodeLinksCondition();
		nodeLinksCondition.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, 1, -1));
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		ElementClassCondition hostNodeClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "host"), true);
		CmdbObjectIds hostIds = CmdbObjectIdsFactory.create();
		for(Iterator it = hostsDomainQueryVec.iterator(); it.hasNext();)
		{
			CmdbObject hostObject = (CmdbObject)it.next();
			if(hostObject != null)
				hostIds.add(hostObject.getID());
		}

		if(hostIds.isEmpty())
			return result;
		ElementCondition hostNodeCondition = PatternConditionFactory.createElementCondition(hostNodeClassCondition, null, hostIds);
		ModifiablePatternNode hostNode = PatternGraphFactory.createModifiablePatternNode(NODE_1_ELEM_NUM, hostNodeCondition, true, nodeLinksCondition, "host");
		ElementClassCondition ipClassCondition = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "ip"), true);
		ElementCondition ipNodeCondition = PatternConditionFactory.createElementCondition(ipClassCondition);
		ModifiablePatternNode ipNode = PatternGraphFactory.createModifiablePatternNode(NODE_2_ELEM_NUM, ipNodeCondition, true, nodeLinksCondition, "ip");
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("contained", true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition);
		PatternLink link = PatternGraphFactory.createPatternLink(LINK_ELEM_NUM, hostNode.getElementNumber(), ipNode.getElementNumber(), linkCondition, true, true);
		pgraph.addNode(ipNode);
		pgraph.addNode(hostNode);
		pgraph.addLink(link);
		PatternLayout layout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout ipLayout = PatternLayoutFactory.createElementSimpleLayout();
		ipLayout.addKey("ip_address");
		ipLayout.addKey("ip_domain");
		layout.setElementLayout(ipNode.getElementNumber(), ipLayout);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get host ips", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		TqlQueryGetAdHocGraph operation = new TqlQueryGetAdHocGraph(pattern, layout);
		executeCmdbOperation(operation);
		CmdbGraph graph = operation.getResultGraph();
		// Each root of the result graph is treated as a host, and its children as that host's ips.
		for(ReadOnlyIterator it1 = graph.getRootsIterator(); it1.hasNext();)
		{
			CmdbObject currHost = (CmdbObject)it1.next();
			CmdbObjects hostIps = CmdbObjectFactory.createObjects();
			for(CmdbGraphIterator graphIt = graph.getGraphIterator(currHost.getID()); graphIt.hasNextChild();)
			{
				CmdbObject currIp = graphIt.nextChildIterator().getCurrentObject();
				hostIps.add(currIp);
			}

			result.put(currHost, hostIps);
		}

		return result;
	}

	/**
	 * Returns the data_name of every discovery pattern joined by a discoverydest link to the
	 * objects with the given ids, or an empty array when no pattern matches. The pattern node's
	 * cardinality takes oids.size() as its second argument, so that argument grows with the number
	 * of ids asked about.
	 */
	public String[] getDiscoveryPatternsForObjects(CmdbObjectIds oids)
	{
		PatternElementNumber patternElemNum1 = NODE_1_ELEM_NUM;
		ElementClassCondition classCondition1 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "discoverypattern"), true);
		ElementCondition elementCondition1 = PatternConditionFactory.createElementCondition(classCondition1, null);
		ModifiablePatternNode end1Node = PatternGraphFactory.createModifiablePatternNode(patternElemNum1, elementCondition1, true, null, "discovery pattern node");
		PatternElementNumber patternElemNum2 = NODE_2_ELEM_NUM;
		ElementClassCondition classCondition2 = PatternConditionFactory.createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("", "object"), true);
		ElementCondition elementCondition2 = PatternConditionFactory.createElementCondition(classCondition2, null, oids);
		ModifiablePatternNode sourceObjectNode = PatternGraphFactory.createModifiablePatternNode(patternElemNum2, elementCondition2, false, null, "source object node");
		PatternElementNumber linkElemNum = LINK_ELEM_NUM;
		ElementClassCondition linkClassCondition = PatternConditionFactory.createElementClassCondition("discoverydest", true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(linkClassCondition, null, null);
		PatternLink link = PatternGraphFactory.createPatternLink(linkElemNum, end1Node.getElementNumber(), sourceObjectNode.getElementNumber(), linkCondition, false);
		setCardinality(end1Node, PatternConditionFactory.createLinkCardinality(3, oids.size(), -1));
		setCardinality(sourceObjectNode, PatternConditionFactory.createLinkCardinality(3, 1, -1));
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(end1Node);
		pgraph.addNode(sourceObjectNode);
		pgraph.addLink(link);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get discovery patterns of objects", PatternGroupId.PATTERN_GROUP_COLLECTORS, pgraph);
		ElementSimpleLayout patternLayout = PatternLayoutFactory.createElementSimpleLayout();
		patternLayout.addKey("data_name");
		PatternLayout playout = PatternLayoutFactory.createLayout();
		playout.setElementLayout(patternElemNum1, patternLayout);
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, playout);
		executeCmdbOperation(operation);
		TqlResultMap resultMap = operation.getResultMap();
		Vector vec = new Vector();
		if(resultMap.containsElementNumber(patternElemNum1))
		{
			CmdbObjects patternObjects = resultMap.getObjects(patternElemNum1);
			for(ReadOnlyIterator it = patternObjects.getObjectsIterator(); it.hasNext();)
			{
				CmdbObject discoveryPatternObj = (CmdbObject)it.next();
				vec.add(discoveryPatternObj.getProperty("data_name").getValue());
			}

		}
		// toArray into a String array requires every data_name value to be a String; any other
		// type would raise ArrayStoreException.
		return (String[])vec.toArray(new String[0]);
	}

	/**
	 * Returns the class shared by all visible nodes of the pattern: start from the first visible
	 * node's class, then climb through resolved superclasses until each later visible node's class
	 * equals it or descends from it. Hidden nodes are ignored, and with no visible node the result
	 * is the object class. For example, visible classes X and Y whose nearest shared ancestor is P
	 * give P.
	 */
	public static CmdbClass getTqlOutputClass(Pattern tqlPattern)
	{
		CmdbClass outClass = null;
		for(ReadOnlyIterator it = tqlPattern.getPatternGraph().getNodesIterator(); it.hasNext();)
		{
			PatternNode pNode = (PatternNode)it.next();
			if(pNode.isVisible())
			{
				String elemClassName = pNode.getCondition().getClassCondition().getClassName();
				CmdbClass elemClass = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(elemClassName);
				// Because the candidate only ever moves upward, the classes of nodes already seen
				// stay beneath it.
				if(outClass != null)
				{
					// climb to the nearest common ancestor of all visible node classes
					for(; !elemClass.isDescendantOf(outClass.getName()) && !elemClass.getName().equals(outClass.getName()); outClass = outClass.getResolvedSuperClass());
					continue;
				}
				outClass = elemClass;
			}
		}

		if(outClass == null)
			outClass = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass("object");
		return outClass;
	}

	/**
	 * Returns deployedResource objects whose subsystem equals resourceTypeName, further restricted
	 * by name when resourceName is not null.
	 */
	public CmdbObjects getDiscoveryResources(String resourceTypeName, String resourceName, ElementLayout layout)
	{
		ModifiableElementPropertiesCondition condition = PatternConditionFactory.createElementPropertiesCondition();
		condition.addPropertyCondition(PatternConditionFactory.createPropertyCondition("subsystem", ConditionOperator.EQUEL, resourceTypeName, false));
		// The name term is joined with AND only when a name is given, so a null name returns every
		// resource of the type.
		if(resourceName != null)
		{
			condition.addLogicalOperator(LogicalOperator.AND);
			condition.addPropertyCondition(PatternConditionFactory.createPropertyCondition("name", ConditionOperator.EQUEL, resourceName, false));
		}
		return getClassInstances("deployedResource", condition, layout);
	}

	/**
	 * Writes newData as the content of the deployedResource of the given type and name. With
	 * exactly one match, only its content is replaced through a strict update. With no match and
	 * createIfMissing, a new resource is added with name, package, subsystem, extension, path,
	 * current time and content. Any other count, including no match without createIfMissing, is
	 * logged as an error and nothing is written.
	 */
	public void updateResourceData(int resourceType, String resourceName, String extension, String newData, boolean createIfMissing)
	{
		// resourceType indexes CollectorsConstants.RESOURCE_NAMES, so it must be within that
		// array's bounds.
		String resourceTypeName = CollectorsConstants.RESOURCE_NAMES[resourceType];
		// An empty layout is enough, since only the number of matches and the matched id are used.
		CmdbObjects existingResources = getDiscoveryResources(resourceTypeName, resourceName, PatternLayoutFactory.createElementSimpleLayout());
		// The size decides the branch rather than a null check, because getClassInstances never
		// returns null.
		if(existingResources.size() == 1)
		{
			CmdbObject resourceToUpdate = (CmdbObject)existingResources.getObjectsIterator().next();
			CmdbProperties props = CmdbPropertyFactory.createProperties();
			props.add(CmdbPropertyFactory.createProperty("content", newData.getBytes()));
			// restoreObject rebuilds the object from its existing id with just the content
			// property, so the update object carries only that property; getBytes encodes newData
			// with the platform default charset.
			CmdbObject updatedResource = CmdbFacade.getDataFactory().restoreObject(resourceToUpdate.getID(), "deployedResource", props);
			CmdbOperation updateOp = new ModelUpdateObjectsStrict(updatedResource);
			executeCmdbOperation(updateOp);
		} else
		if(createIfMissing && existingResources.size() == 0)
		{
			// The new resource is added through a strict add; its path is the type name followed
			// by a slash, so type t gives t/, and updateTime holds the current milliseconds as a
			// Long.
			CmdbProperties props = CmdbPropertyFactory.createProperties();
			props.add(CmdbPropertyFactory.createProperty("name", resourceName));
			props.add(CmdbPropertyFactory.createProperty("package_name", "AutoDiscovery.zip"));
			props.add(CmdbPropertyFactory.createProperty("subsystem", resourceTypeName));
			props.add(CmdbPropertyFactory.createProperty("ext", extension));
			props.add(CmdbPropertyFactory.createProperty("path", (new StringBuffer()).append(resourceTypeName).append("/").toString()));
			props.add(CmdbPropertyFactory.createProperty("updateTime", new Long(System.currentTimeMillis())));
			props.add(CmdbPropertyFactory.createProperty("content", newData.getBytes()));
			CmdbOperation addOp = new ModelUpdateAddObjectsStrict(CmdbFacade.getDataFactory().createObject("deployedResource", props));
			executeCmdbOperation(addOp);
		} else
		{
			// Reached for two or more matches, which can happen when resourceName is null and only
			// the type filters, and for zero matches when createIfMissing is false.
			cat.error((new StringBuffer()).append("Failed updating resource ").append(resourceName).append(" of type ").append(resourceType).append(" since existing resources count = ").append(existingResources.size()).append(" and not 1 as expected.").toString());
		}
	}

	/**
	 * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError with the
	 * same message; the logger initializer is its only caller here.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Cache for this class's Class object. It has no initializer, so it is still null when cat,
	 * declared earlier, is initialized; the assignment inside that initializer fills it.
	 */
	static Class discoveryUtilsClass;
}
