/*
 * Wraps a CMDB client API so a map server can read, run and edit TQL patterns and turn their
 * results into hashtables and vectors keyed by pattern element number. Each public call follows
 * the same path: build a query or update operation object, execute it through CmdbFacade.getApi()
 * with the context held by the instance, then read the answer back from that same operation
 * object. Results are reshaped in one of two ways: into ObjectStateHolder vectors (objects
 * converted by CmdbConverter, links converted here) or into sets of bare IDs. Layout helpers
 * decide which attributes ad hoc queries return.
 */
package dortanor.server.mapserver.mapServerUtils;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.cmdb.CmdbDefinitionConverter;
import dortanor.common.system.types.mapsymbols.MapServerFields;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbPreparePatterns;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternDataSource;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternSelector;
import com.mercury.topaz.cmdb.shared.tql.definition.Patterns;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternElement;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.group.impl.PatternGroupFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementTypeLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetClassAffectedPatterns;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetConnectingLinks;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetNeighborsGraph;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetObjectNodes;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetPattern;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetPatterns;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetPropertyAffectedPatterns;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryIsInPatternResult;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternRemove;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternUpdate;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.tql.util.PatternSelectorFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Holds a single CmdbContext fixed at construction, so every operation run by one instance uses
 * the same customer, user and caller name; make a new instance to act for another user.
 */
public class ViewCmdbConverter {
	/**
	 * Shared log4j category; the debug calls below check isDebugEnabled first so message strings
	 * are built only when debug output is on.
	 */
	protected static Category cat = Category.getInstance(ViewCmdbConverter.class.getName());
	/**
	 * Passed as the second argument to every executeCMDBOperation call in this class.
	 */
	private CmdbContext cmdbContext;

	public ViewCmdbConverter(MamCustomerID mamCustomerId) {
		// Fills in a fixed default user id and caller application name, then delegates to the
		// three-argument constructor.
		this(mamCustomerId, 911, "MAM_");
	}

	public ViewCmdbConverter(MamCustomerID mamCustomerId, int userId) {
		// Keeps the caller-supplied user id but uses the same fixed caller name as the
		// one-argument constructor.
		this(mamCustomerId, userId, "MAM_");
	}

	public ViewCmdbConverter(MamCustomerID mamCustomerId, int userId, String callerApplicationName) {
		// The map-server customer id is converted to the CMDB's own customer id type before a
		// context can be built from it.
		CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(mamCustomerId);
		cmdbContext = CmdbContextFactory.createCmdbContext(cmdbCustomerId, userId, callerApplicationName);
	}

	public ViewCmdbConverter(CmdbContext cmdbContext) {
		// Uses an existing context as given, with no customer id conversion.
		this.cmdbContext = cmdbContext;
	}

	public boolean isInTql(String patternName, CmdbObjectID objectId) {
		// The object is resolved first and its own ID is passed to the query, not the objectId
		// argument directly.
		CmdbObject cmdbObj = CmdbPreparePatterns.getCmdbObjectByCmdbID(objectId);
		CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(patternName);
		TqlQueryIsInPatternResult oper = new TqlQueryIsInPatternResult(patternID, cmdbObj.getID());

		CmdbFacade.getApi().executeCMDBOperation(oper, cmdbContext);
		// The answer is read from the operation object only after execution has filled it in.
		return oper.isInPatternResult();
	}

	// ------------------- TQL section ------------//
	public Pattern getCmdbPattern(String patternName) {
		// Fetches a stored pattern by name from the CMDB; getTqlOnTqlIdsAsHash and getTqlNodeClass
		// both depend on it, so every call costs one CMDB round trip.
		if (cat.isDebugEnabled()) {
			cat.debug("CMDB search for pattern by name: " + patternName);
		}

		TqlQueryGetPattern patternOper = new TqlQueryGetPattern(patternName);

		CmdbApi api = CmdbFacade.getApi();
		api.executeCMDBOperation(patternOper, cmdbContext);

		return patternOper.getPattern();
	}

	/***
	 * get pathFinder TQL Ids.
	 * 
	 * @param patternName
	 */
	public HashSet getVisibleTqlPathFinderIds(String patternName) {
		// Delegates straight to getTqlPathFinderIds, so both return the same set.
		return getTqlPathFinderIds(patternName);
	}

	public HashSet getTqlPathFinderIds(String patternName) {
		// returns the Ids of object node and links
		TqlResultMap resultMap = CmdbConverter.getTqlResults(patternName, cmdbContext);
		HashSet result = new HashSet();

		for (ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator(); iter.hasNext();) {
			CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry)iter.next();
			CmdbObjects objects = resultEntry.getObjects();
			for (ReadOnlyIterator objectsIter = objects.getObjectsIterator(); objectsIter.hasNext();) {
				CmdbObject object = (CmdbObject)objectsIter.next();
				result.add(object.getID());
			}
		}

		for (ReadOnlyIterator linkEntryIter = resultMap.getLinkResultEntryIterator(); linkEntryIter.hasNext();) {
			CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)linkEntryIter.next();
			CmdbLinks links = resultEntry.getLinks();
			for (ReadOnlyIterator linksIter = links.getLinksIterator(); linksIter.hasNext();) {
				CmdbLink link = (CmdbLink)linksIter.next();
				result.add(link.getID());
			}
		}

		return result;
	}
	

	
	private Hashtable convertTqlResultToIdsSet(TqlResultMap resultMap){
		// Unlike getTqlPathFinderIds, this keeps the grouping: each key is an element number as an
		// Integer and each value is the HashSet of IDs matched by that element.
		Hashtable result = new Hashtable();
		for (ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator(); iter.hasNext();) {
			CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry)iter.next();
			CmdbObjects objects = resultEntry.getObjects();
			HashSet nodesSet = new HashSet();
			 
			for (ReadOnlyIterator objectsIter = objects.getObjectsIterator(); objectsIter.hasNext();) {
				CmdbObject object = (CmdbObject)objectsIter.next();				
				nodesSet.add(object.getID());
			}
			Integer nodeNumber = new Integer(resultEntry.getElementNumber().getNumber());
			// Node and link entries go into the same table, so a link entry whose element number
			// equals a node's number replaces that node's set when the link loop runs later.
			result.put(nodeNumber, nodesSet);
		}

		for (ReadOnlyIterator linkEntryIter = resultMap.getLinkResultEntryIterator(); linkEntryIter.hasNext();) {
			CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)linkEntryIter.next();
			CmdbLinks links = resultEntry.getLinks();
			HashSet linksSet = new HashSet();
			
			for (ReadOnlyIterator linksIter = links.getLinksIterator(); linksIter.hasNext();) {
				CmdbLink link = (CmdbLink)linksIter.next();				
				linksSet.add(link.getID());
			}
			Integer nodeNumber = new Integer(resultEntry.getElementNumber().getNumber());
			result.put(nodeNumber, linksSet);		
		}		
		return result;
	}

	public Hashtable getTqlResultsAsMamHash(String patternName) throws DortanorException{

		// Returns element number to ObjectStateHolderVector, plus key 0 holding the result version
		// as a Long. For example, a result with elements 1 and 2 gives keys 0, 1 and 2.
		TqlResultMap resultMap = CmdbConverter.getTqlResults(patternName, cmdbContext);
		Hashtable result = convertTqlResultToHash(resultMap);
		long sequence = resultMap.getCmdbVersion().getResultVersion().getVersionNumber();
		
		Integer zero = new Integer(0);
		// Written after the conversion, so if an element really has number 0, its vector is
		// replaced by the version number.
		result.put(zero, new Long(sequence));

		return result;
	}
	public Hashtable convertTqlResultToHash(TqlResultMap resultMap) throws DortanorException{

		// Objects go through CmdbConverter.cmdbObject2ObjectStateHolder and links through
		// cmdbLinkOnly2ObjectStateHolder below. Each element number maps to its own vector, which
		// is empty when the element matched nothing.
		Hashtable result = new Hashtable();
		for (ReadOnlyIterator iter = resultMap.getObjectResultEntryIterator(); iter.hasNext();) {
			ObjectStateHolderVector nodeResults = new ObjectStateHolderVector();

			CmdbObjectResultEntry resultEntry = (CmdbObjectResultEntry)iter.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();

			CmdbObjects objects = resultEntry.getObjects();
			for (ReadOnlyIterator objectsIter = objects.getObjectsIterator(); objectsIter.hasNext();) {

				CmdbObject object = (CmdbObject)objectsIter.next();
				if (cat.isDebugEnabled()){
					cat.debug("convertTqlResultToHash convert CmdbObject " + object);
				}
				ObjectStateHolder osh = CmdbConverter.cmdbObject2ObjectStateHolder(object);				
				nodeResults.add(osh);
			}
			Integer nodeNumber = new Integer(elementNumber.getNumber());
			result.put(nodeNumber, nodeResults);
		}
		for (ReadOnlyIterator linkEntryIter = resultMap.getLinkResultEntryIterator(); linkEntryIter.hasNext();) {
			
			ObjectStateHolderVector linkResults = new ObjectStateHolderVector();
			CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry)linkEntryIter.next();
			PatternElementNumber elementNumber = resultEntry.getElementNumber();
			
			CmdbLinks links = resultEntry.getLinks();
			for (ReadOnlyIterator linksIter = links.getLinksIterator(); linksIter.hasNext();) {
				CmdbLink link = (CmdbLink)linksIter.next();
				// This conversion returns null when it fails, so a null entry can end up in the
				// vector.
				ObjectStateHolder osh = cmdbLinkOnly2ObjectStateHolder(link);
				
				linkResults.add(osh);
			}			
			Integer linkNumber = new Integer(elementNumber.getNumber());
			result.put(linkNumber, linkResults);
		}
		return result;
	}

	public IntegerVector getAllTqlNodeNumbers(Pattern pattern) {
		// Reads the same node iterator that applyLayout uses, so these numbers line up with the
		// nodes that receive layouts.
		IntegerVector result = new IntegerVector();

		for (ReadOnlyIterator iter = pattern.getPatternGraph().getNodesIteratorIncludeFunction(); iter.hasNext();) {
			PatternElement element = (PatternElement)iter.next();
			result.add(element.getElementNumber().getNumber());
		}
		return result;
	}

	public IntegerVector getAllTqlLinksNumbers(Pattern pattern) {
		// Link counterpart of getAllTqlNodeNumbers, reading the graph's link iterator.
		IntegerVector result = new IntegerVector();

		for (ReadOnlyIterator iter = pattern.getPatternGraph().getLinksIteratorIncludeFunction(); iter.hasNext();) {
			PatternElement element = (PatternElement)iter.next();
			result.add(element.getElementNumber().getNumber());
		}
		return result;
	}

	public IntegerVector getNodeNumbersOfObject(String patternName, CmdbObjectID objectId) {
		// Asks the CMDB which nodes of the named pattern the object matched and copies their
		// element numbers as plain ints, in the order the CMDB returns them.
		IntegerVector result = new IntegerVector();

		CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(patternName);
		CmdbObject cmdbObj = CmdbPreparePatterns.getCmdbObjectByCmdbID(objectId);
		TqlQueryGetObjectNodes getObjectNodes = new TqlQueryGetObjectNodes(patternID, cmdbObj.getID());

		CmdbFacade.getApi().executeCMDBOperation(getObjectNodes, cmdbContext);
		PatternElementNumbers elementNumbers = getObjectNodes.getNodeNumbers();

		for (Iterator iter = elementNumbers.getElementIdsIterator(); iter.hasNext();) {
			PatternElementNumber enumber = (PatternElementNumber)iter.next();
			result.add(enumber.getNumber());
		}

		return result;
	}

	public TqlResultMap getLinksBetweenObjects(String patternName, CmdbObjectID objectId1, int pqlNodeNumber1, CmdbObjectID objectId2,
			int pqlNodeNumber2) throws DortanorException {
		// Each object comes with the pattern node it matched. Both node numbers are wrapped as
		// element numbers, and the query returns the links of the pattern's result that connect
		// the two objects.
		CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(patternName);

		TqlQueryGetConnectingLinks connectingLinks = new TqlQueryGetConnectingLinks(patternID, PatternElementNumberFactory
				.createElementNumber(pqlNodeNumber1), objectId1, PatternElementNumberFactory.createElementNumber(pqlNodeNumber2),
				objectId2);

		CmdbFacade.getApi().executeCMDBOperation(connectingLinks, cmdbContext);
		return connectingLinks.getLinkResultMap();
	}

	private ElementSimpleLayout getDefaultElementLayoutNode() {
		// Adds one key for each attribute name in MapServerFields.objectResultFormat, in list
		// order, so node results carry exactly those attributes.
		ElementSimpleLayout elemLayoutNODE = PatternLayoutFactory.createElementSimpleLayout();
		for (int i = 0; i < MapServerFields.objectResultFormat.size(); i++) {
			String attribute = MapServerFields.objectResultFormat.get(i);
			elemLayoutNODE.addKey(attribute);
		}
		return elemLayoutNODE;
	}

	private ElementSimpleLayout getDefaultElementLayoutLink() {
		// Same as the node layout, but driven by MapServerFields.linkResultFormat.
		ElementSimpleLayout elemLayoutLINK = PatternLayoutFactory.createElementSimpleLayout();
		for (int i = 0; i < MapServerFields.linkResultFormat.size(); i++) {
			String attribute = MapServerFields.linkResultFormat.get(i);
			elemLayoutLINK.addKey(attribute);
		}
		return elemLayoutLINK;
	}

	private ElementSimpleLayout getSimpleLayoutAll() {
		// Sets the all-layer flag instead of listing keys one by one.
		ElementSimpleLayout elemLayoutNODE = PatternLayoutFactory.createElementSimpleLayout();
		elemLayoutNODE.setAllLayer(true);
		return elemLayoutNODE;
	}

	public PatternLayout getPatternLayoutAll(Pattern pattern) {
		// A single all-layer layout object is passed as both the node and the link layout.
		PatternLayout layout = PatternLayoutFactory.createLayout();

		ElementSimpleLayout elemLayoutNODE = getSimpleLayoutAll();
		applyLayout(pattern, layout, elemLayoutNODE, elemLayoutNODE);

		return layout;
	}

	public PatternLayout getDefaultPatternLayout(Pattern pattern) {
		// Builds a new layout from the fixed field lists and leaves the pattern's own layout
		// untouched; getAdHocTqlResultAsHash relies on it.
		PatternLayout layout = PatternLayoutFactory.createLayout();
		ElementSimpleLayout elemLayoutNODE = getDefaultElementLayoutNode();
		ElementSimpleLayout elemLayoutLINK = getDefaultElementLayoutLink();
		applyLayout(pattern, layout, elemLayoutNODE, elemLayoutLINK);

		return layout;
	}

	private void applyLayout(Pattern pattern, PatternLayout layout, ElementSimpleLayout elemLayoutNODE,
			ElementSimpleLayout elemLayoutLINK) {

		// go on all nodes and set their layouts
		ReadOnlyIterator nodeNumbersIterator = pattern.getPatternGraph().getNodesIteratorIncludeFunction();
		while (nodeNumbersIterator.hasNext()) {
			PatternElement element = (PatternElement)nodeNumbersIterator.next();
			// The same ElementSimpleLayout instance goes to every node, so changing it later
			// changes all of them at once.
			layout.setElementLayout(element.getElementNumber(), elemLayoutNODE);
		}

		// go on all links and set their layouts
		ReadOnlyIterator linkNumbersIterator = pattern.getPatternGraph().getLinksIteratorIncludeFunction();
		while (linkNumbersIterator.hasNext()) {
			PatternElement element = (PatternElement)linkNumbersIterator.next();
			layout.setElementLayout(element.getElementNumber(), elemLayoutLINK);
		}
	}
	
	/***
	 * Should be used only once !
	 * The pattern has to be fetched from CMDB beforehand.
	 * Change is not permanent and will become 'permanent' 
	 * only if resubmitted to CMDB.
	 * @param pattern
	 */
	public PatternLayout addDefaultToPatternLayout(Pattern pattern) {
		// Works on the layout object the pattern already holds and returns that same object. Each
		// element must already have an element layout, because addLayout is called on what
		// getElementLayout returns.
		PatternLayout layout = pattern.getLayout();
		ElementSimpleLayout elemLayoutNODE = getDefaultElementLayoutNode();
		ElementSimpleLayout elemLayoutLINK = getDefaultElementLayoutLink();
		
		//go on all nodes and set their layouts
		ReadOnlyIterator nodeNumbersIterator = pattern.getPatternGraph().getNodesIteratorIncludeFunction();
		while (nodeNumbersIterator.hasNext()) {
			PatternElement element = (PatternElement)nodeNumbersIterator.next();
			layout.getElementLayout(element.getElementNumber()).addLayout(elemLayoutNODE);
		}
		
		// go on all links and set their layouts
		ReadOnlyIterator linkNumbersIterator = pattern.getPatternGraph().getLinksIteratorIncludeFunction();
		while (linkNumbersIterator.hasNext()) {
			PatternElement element = (PatternElement)linkNumbersIterator.next();
			layout.getElementLayout(element.getElementNumber()).addLayout(elemLayoutLINK);
		}
		return layout;
	}


	
	/***
	 * execute get adhock map and convert the result to hash
	 * 
	 * @param pqlDef OSH of PQL definition
	 * @throws DortanorException
	 */
	public Hashtable getAdHocTqlResultAsHash(ObjectStateHolder pqlDef) throws DortanorException {
		// Turns an OSH definition into a pattern, runs it once as an ad hoc query with the default
		// field layout, and returns the same element-number hash as convertTqlResultToHash,
		// without the version entry at key 0.
		Pattern pattern = CmdbDefinitionConverter.oshToPattern(pqlDef);
		PatternLayout layout = getDefaultPatternLayout(pattern);

		TqlQueryGetAdHocMap getAdHocMap = new TqlQueryGetAdHocMap(pattern, layout);
		CmdbFacade.getApi().executeCMDBOperation(getAdHocMap, cmdbContext);
		TqlResultMap resultMap = getAdHocMap.getResultMap();
		return convertTqlResultToHash(resultMap);
	}

	/***
	 * execute get adhock map on existed tql and convert the result to a hash of ids
	 * 
	 * @param pattrenName -
	 *            TQL name
	 * @param adhockCondition -
	 *            adhoc TQL condition
	 * @throws DortanorException
	 */
	public Hashtable getTqlOnTqlIdsAsHash(String pattrenName, ObjectStateHolder adhockCondition) throws DortanorException {
		// get orig_pattern
		Pattern originalPattern = getCmdbPattern(pattrenName);
		// The stored pattern supplies both its ID and its data source. Its graph is not used; the
		// graph comes from the ad hoc condition.
		CmdbPatternID originalPatternID = originalPattern.getID();
		// create temp pattern for the condition
		Pattern adhoc = CmdbDefinitionConverter.oshToPattern(adhockCondition);
		
		// The temporary pattern takes the condition's graph and a fixed name in the view group,
		// and it is only run as an ad hoc query, never created.
		ModifiablePattern patternOverPattern = PatternDefinitionFactory.createPattern("",
				"tmp_adhoc_find", PatternGroupId.PATTERN_GROUP_VIEW, adhoc.getPatternGraph());

		// take the original data source and set it as the source of the new
		// pattern
		PatternDataSource originalDataSource = originalPattern.getDataSource();
		// Points the original's data source at the original pattern's ID and attaches it to the
		// temporary pattern, so the condition is matched against that pattern's results. The
		// object is changed in place before being attached.
		originalDataSource.setPatternId(originalPatternID);
		patternOverPattern.setDataSource(originalDataSource);

		//get the details on original pattern restricted by adhock condition
		TqlQueryGetAdHocMap getAdHocMap = new TqlQueryGetAdHocMap(patternOverPattern, null);
		CmdbFacade.getApi().executeCMDBOperation(getAdHocMap, cmdbContext);
		TqlResultMap resultMap = getAdHocMap.getResultMap();
		return convertTqlResultToIdsSet(resultMap);
	}

	
	/***
	 * Get TQLs of specific group.
	 * 
	 * @param groupNumber
	 * @throws DortanorException
	 */
	public ObjectStateHolderVector getTqlDefsByGroup(int groupNumber) throws DortanorException {
		// Converts the plain group number to a PatternGroupId through the factory, then uses the
		// overload below.
		return getTqlDefsByGroup(PatternGroupFactory.creteGroupId(groupNumber));
	}

	public ObjectStateHolderVector getTqlDefsByGroup(PatternGroupId groupNumber) throws DortanorException {
		ObjectStateHolderVector results = new ObjectStateHolderVector();
		// Selects every stored pattern in the group. Each one becomes an OSH through
		// CmdbDefinitionConverter, and the vector follows the CMDB's iteration order.
		PatternSelector selector = PatternSelectorFactory.createGroupSelctor(groupNumber);
		TqlQueryGetPatterns patterns = new TqlQueryGetPatterns(selector);
		CmdbFacade.getApi().executeCMDBOperation(patterns, cmdbContext);
		Patterns allPatterns = patterns.getPatterns();
		ReadOnlyIterator iterator = allPatterns.getIterator();
		while (iterator.hasNext()) {
			Pattern curPattern = (Pattern)iterator.next();
			ObjectStateHolder patternOsh = CmdbDefinitionConverter.patternToOSH(curPattern);
			// Adding the pattern name as an attribute
			patternOsh.setAttribute(new AttributeStateHolder("pattern_name", curPattern.getName()));
			results.add(patternOsh);
		}
		return results;
	}
	
	public Pattern updateTql(Pattern pattern){
		// Sends the full pattern as an update and returns the pattern carried in the operation's
		// result.
		TqlUpdatePatternUpdate update = new TqlUpdatePatternUpdate(pattern);
		CmdbFacade.getApi().executeCMDBOperation(update, cmdbContext);
		return update.getResult();
	}
	
	public Pattern removeTql(String patternName){
		// Removal works by name only; the name is wrapped into a pattern ID first.
		CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(patternName);
		TqlUpdatePatternRemove remove = new TqlUpdatePatternRemove(patternID);
		CmdbFacade.getApi().executeCMDBOperation(remove, cmdbContext);
		return remove.getResult();
	}
	
	public Pattern createTql(Pattern pattern){
		// Returns the result the CMDB attaches to the create operation, not the argument object.
		TqlUpdatePatternCreate create = new TqlUpdatePatternCreate(pattern);
		CmdbFacade.getApi().executeCMDBOperation(create, cmdbContext);
		return create.getResult();
	}

	/***
	 * Get affected PQLs by the CI class
	 * 
	 * @param className
	 */
	public StringVector getClassAffectedPQLs(String className) {
		// Makes one CMDB query for the class and copies the returned pattern names into a
		// StringVector in their iteration order.
		TqlQueryGetClassAffectedPatterns patterns = new TqlQueryGetClassAffectedPatterns(className);
		CmdbFacade.getApi().executeCMDBOperation(patterns, cmdbContext);
		StringVector result = new StringVector();
		for (Iterator iter = patterns.getPatternNames().iterator(); iter.hasNext();) {
			result.add((String)iter.next());
		}
		return result;
	}

	/***
	 * Get affected PQLs by the attributes
	 * 
	 * @param attributeNames
	 */
	public StringVector getAttributeAffectedPQLs(StringVector attributeNames) {
		// Makes one CMDB query per attribute name, so an empty input makes no calls and returns an
		// empty vector. The HashSet merges names that several attributes share, so the output
		// order follows the set, not the input.
		HashSet tmpresult = new HashSet();
		for (int i = 0; i < attributeNames.size(); i++) {
			String curAttrinte = attributeNames.get(i);
			TqlQueryGetPropertyAffectedPatterns patterns = new TqlQueryGetPropertyAffectedPatterns(curAttrinte);
			CmdbFacade.getApi().executeCMDBOperation(patterns, cmdbContext);
			tmpresult.addAll(patterns.getPatternNames());
		}
		StringVector result = new StringVector();
		for (Iterator iter = tmpresult.iterator(); iter.hasNext();) {
			result.add((String)iter.next());
		}
		return result;
	}

	/***
	 * get CI Type of a PQL node
	 * 
	 * @param patternName
	 * @param nodeNumber
	 */
	public String getTqlNodeClass(String patternName, int nodeNumber) {
		// Loads the whole pattern for each call, then reads the class the graph assigns to the
		// given element number.
		Pattern pattern = getCmdbPattern(patternName);
		PatternGraph patternGraph = pattern.getPatternGraph();
		return patternGraph.getElementClass(PatternElementNumberFactory.createElementNumber(nodeNumber));
	}
	
	/***
	 * get spesific elem neighbours up to level.
	 * @param cmdbObjectID
	 * @param level
	 * @throws DortanorException 
	 */
	public CmdbGraph getNeighbors(CmdbObjectID cmdbObjectID, int tqlNodeNumber, String patternName, int level) throws DortanorException{
		// The all-layer type layout is built for each call. A null patternName asks for the
		// object's neighbours across the whole CMDB; otherwise the search is limited to the named
		// pattern, up to the given level.
		ElementTypeLayout layout = PatternLayoutFactory.createTypeLayout();
		layout.setAllLayer(true);
		TqlQueryGetNeighborsGraph getNeighbors;
		
		if (patternName == null) {
			getNeighbors = new TqlQueryGetNeighborsGraph(cmdbObjectID, level, layout); 
		} else {
			getNeighbors = new TqlQueryGetNeighborsGraph(CmdbPatternIDFactory.createObjectID(patternName), cmdbObjectID, level, layout); 	
		}
		CmdbFacade.getApi().executeCMDBOperation(getNeighbors, cmdbContext);		
		return getNeighbors.getResultGraph();
	}
	
	/**
	 * Builds an ObjectStateHolder from a single link, taking its type, its subsystem and its ID.
	 * The link's two ends are stored as link_end1 and link_end2, and then every link property is
	 * copied as an attribute, so root_subsystem also appears there. Any exception, for example a
	 * root_subsystem value that is not an Integer, is logged and turns into a null return.
	 */
	public ObjectStateHolder cmdbLinkOnly2ObjectStateHolder(CmdbLink link) {
		try {
			int subSystem; 
			// When root_subsystem is missing or empty, the subsystem falls back to the fixed value
			// in the else branch.
			CmdbProperty tempSubSystem = link.getProperty("root_subsystem");
			if(tempSubSystem!= null && !tempSubSystem.isValueEmpty())
				subSystem = ((Integer)tempSubSystem.getValue()).intValue();
			else
				subSystem = 6;
				 
			// Create ObjectStateHolder.
			ObjectStateHolder objectStateHolder = new 
						ObjectStateHolder (link.getType(), subSystem, link.getID());
						
			//retrieve System link ends
			objectStateHolder.setAttribute(new AttributeStateHolder("link_end1", link.getEnd1()));
			objectStateHolder.setAttribute(new AttributeStateHolder("link_end2", link.getEnd2()));
			// The link ID is stored twice: as the holder's ID and as its CMDB link ID.
			objectStateHolder.setCmdbLinkId(link.getID());
			
			for (ReadOnlyIterator iterator = link.getPropertiesIterator(); iterator.hasNext();) {
				CmdbProperty p = (CmdbProperty)iterator.next();
				Object value = null;
				
				// Check if the property is defined
				if(!p.isValueEmpty()){
					// An empty property is still stored, but with a null value, so the attribute
					// key is present either way.
					value = p.getValue();
				}				
				
				// A collection value is converted by its property type before storing; an empty one
				// stays null.
				if (value instanceof CmdbPropertyValues) {
					value = CmdbConverter.convertCollection(p.getType(), (CmdbPropertyValues)value);
				}
				objectStateHolder.setAttribute(new AttributeStateHolder(p.getKey(), value));
			}
			
			return objectStateHolder;
			
		} catch (Exception e) {
			cat.error("cmdbLinkOnly2ObjectStateHolder failed ", e);
			return null;
		}
	}

}
