/*
 * Static helpers for working with the CMDB through the shared facade API and context: building
 * single-node query patterns for a class, creating, removing, activating and running patterns,
 * registering change listeners, and fetching objects. Nearly every call wraps a CMDB operation
 * object and passes it to invokeOperation; query operations keep their results on the operation
 * object, which the helper reads back afterwards. Patterns built here are placed in the collectors
 * group, the same group the notification filter listens to, so their changes reach listeners
 * registered through this class.
 */
package dortanor.server.collectors.utils;

import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.server.model.graph.object.ModelObject;
import com.mercury.topaz.cmdb.server.model.graph.object.impl.ModelObjectFactory;
import com.mercury.topaz.cmdb.server.model.operation.query.impl.ModelQueryGetObjectLayout;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;
import com.mercury.topaz.cmdb.shared.notification.operation.command.impl.DeploymentCommandRegisterFineGrainedListener;
import com.mercury.topaz.cmdb.shared.tql.change.filter.impl.TqlNotificationFilterFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternSelector;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternState;
import com.mercury.topaz.cmdb.shared.tql.definition.Patterns;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.group.impl.PatternGroupFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.ElementSimpleLayoutImpl;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocGraph;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetPattern;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetPatterns;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetResultMap;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternRemove;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternUpdate;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.util.PatternSelectorFactory;

public class CmdbUtils {
	
	public static Pattern createHostCollectorsPattern(){
		// Builds a pattern named host that matches the host class.
		return createPatternForClass("host");
	}
	
	public static Pattern createPatternForClass(String className)   {
		// The pattern is named after the class it matches, so both arguments are the same.
		return createPatternForClass(className, className);
	}
	
	public static Pattern createPatternForClass(String newPatternName, String className)   {
		// A null attribute list means only the class condition is applied.
		return createPatternForClassWithAttributesThatMustNotBeEmpty(newPatternName, className, null);
	}
	
	public static Pattern createPatternForClassWithAttributesThatMustNotBeEmpty(String newPatternName, String className, 
																				String[] attrib)   {
		// The single node is element 1; createDefaultLayout lays out element 1, so the two numbers
		// must stay in step.
		PatternElementNumber hostNodeID = PatternElementNumberFactory.createElementNumber(1);
		ElementClassCondition classCond = PatternConditionFactory.createElementClassCondition(className, true);
		ElementCondition hostCondition = null;
		// Each listed attribute adds one property condition using LIKE combined with NOT; a null
		// or empty array leaves a class-only condition.
		if(attrib != null && attrib.length > 0){
			ModifiableElementPropertiesCondition property = PatternConditionFactory.createElementPropertiesCondition();

		    for (int i = 0; i < attrib.length; i++) {
				property.addPropertyCondition(PatternConditionFactory.createPropertyCondition(attrib[i], 
		    			ConditionOperator.LIKE, LogicalOperator.NOT, false));
			}
			hostCondition = PatternConditionFactory.createElementCondition(classCond , property);
		}
		else{
			hostCondition = PatternConditionFactory.createElementCondition(classCond );
		}
		PatternNode hostNode = PatternGraphFactory.createPatternNode(hostNodeID, hostCondition, true, null);
		ModifiablePatternGraph patternGraph = PatternGraphFactory.createModifiableGraph();
		patternGraph.addNode(hostNode);
		
		// The collectors group is what registerNotificationListener filters on, so changes to this
		// pattern reach listeners registered there.
		PatternGroupId patternGroup = PatternGroupId.PATTERN_GROUP_COLLECTORS; 
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern(newPatternName, patternGroup, patternGraph);
		pattern.setDefaultLayout(createDefaultLayout());
		
		// Argument order, as used in setPatternActivationState, is persist, active, priority,
		// notification-only, so new patterns are persisted, active, medium priority and not
		// notification-only.
		PatternState patternState = PatternDefinitionFactory.createPatternState(true, true, PatternPriorityType.MED_PRIORITY, false);
		pattern.setState(patternState);
		
		return pattern;
	}
	
	/**
	 * Gives element 1 a default simple layout; patterns with further elements get no layout for
	 * them from this method.
	 */
	public static PatternLayout createDefaultLayout(){
		ElementSimpleLayout layout = PatternLayoutFactory.createElementSimpleLayout();
		PatternLayout patternLayout = PatternLayoutFactory.createLayout();

		patternLayout.setElementLayout(PatternElementNumberFactory.createElementNumber(1), layout);
		
		return patternLayout;
	}
	
	
	/**
	 * Responses of the remove and create operations are discarded.
	 */
	public static void removeTQLPattern(CmdbPatternID id){
		TqlUpdatePatternRemove removePattern =  new TqlUpdatePatternRemove(id);
		invokeOperation(removePattern);
	}
	
	public static void addTQLPattern(Pattern pattern){
		TqlUpdatePatternCreate createPattern = new TqlUpdatePatternCreate(pattern);
		invokeOperation(createPattern);
	}
	
	/**
	 * Does nothing when the pattern is missing or already in the requested state; otherwise it
	 * rebuilds the state with only the active flag changed and submits an update, e.g. an active
	 * pattern asked for false keeps its persist flag, priority and notification-only flag with
	 * active set to false.
	 */
	public static void setPatternActivationState(String patternName, boolean isActive){
		Pattern p = getTQLPatternForName(patternName);
		if(p == null || p.getState().isActive() == isActive){
			return;
		}
		ModifiablePattern mp = p.toModifiablePattern();
		PatternState state = mp.getState();
		PatternState patternState = PatternDefinitionFactory.createPatternState(state.isPresist(), isActive, state.getPriority(), state.isNotificationOnly());
		mp.setState(patternState);
		TqlUpdatePatternUpdate update = new TqlUpdatePatternUpdate(mp);
		invokeOperation(update);
	}	
		
	/**
	 * Notification service created on first registration and shared by register and unregister;
	 * unregistering before any registration returns without a call.
	 */
	private static CmdbNotification notification = null;
	
	public static void registerNotificationListener(CmdbChangeListenerFineGrained listener) {
		if(notification == null){
			notification = CmdbApiFactory.createNotificationService();
		}
		// Only changes to patterns in the collectors group are delivered to the listener.
		CmdbNotificationFilter filter = TqlNotificationFilterFactory.createFilter(PatternGroupId.PATTERN_GROUP_COLLECTORS);
		notification.register(filter, listener, CmdbFacade.CONTEXT);
	}

	public static void unRegisterNotificationListener(ChangeListenerID listenerId) {
		if(notification == null){
			return;
		}
		notification.unregister(listenerId, CmdbFacade.CONTEXT);
	}
	
	public static void registerTestNotificationListener(CmdbChangeListenerFineGrained listener) {
		// Registers through a deployment command run with invokeOperation instead of the
		// notification service, so the shared notification field is neither created nor used.
		CmdbNotificationFilter filter = TqlNotificationFilterFactory.createFilter(PatternGroupId.PATTERN_GROUP_COLLECTORS);
	    DeploymentCommandRegisterFineGrainedListener register = new 
			DeploymentCommandRegisterFineGrainedListener(listener, filter);
		invokeOperation(register);
	}
	
	/**
	 * Every operation runs against the facade's shared context; the response is returned, but
	 * queries expose their data on the operation itself.
	 */
	public static CmdbResponse invokeOperation(CmdbOperation operation){		
		CmdbResponse res = CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);
		return res;
	}
	
	/**
	 * Runs a stored pattern identified by ID, in contrast to the overload that sends a whole
	 * pattern definition.
	 */
	public static TqlResultMap queryTQL(CmdbPatternID patternId, PatternLayout layout) {
		TqlQueryGetResultMap getMap = new TqlQueryGetResultMap(patternId, layout);
		invokeOperation(getMap);
		TqlResultMap map = getMap.getResultMap();
		return map;
	}
	
	/**
	 * An unknown pattern name counts as inactive.
	 */
	public static boolean isTQLActive(String tqlName)   {
		Pattern p = getTQLPatternForName(tqlName);
		if(p == null)   {
			return false;
		}
		ModifiablePattern mp = p.toModifiablePattern();
		PatternState state = mp.getState();
		return state.isActive();
	}
	
	/**
	 * Sends the full pattern with the request as an ad hoc query and returns the result map.
	 */
	public static TqlResultMap queryTQL(Pattern pattern, PatternLayout layout) {
		TqlQueryGetAdHocMap getMap = new TqlQueryGetAdHocMap(pattern, layout);
		invokeOperation(getMap);
		TqlResultMap map = getMap.getResultMap();
		return map;
	}
	
	/**
	 * Same ad hoc query as queryTQL, but the result is read back as a graph.
	 */
	public static CmdbGraph queryTQLAsGraph(Pattern pattern, PatternLayout layout) {
		TqlQueryGetAdHocGraph getGraph = new TqlQueryGetAdHocGraph(pattern, layout);
		invokeOperation(getGraph);		
		CmdbGraph graph = getGraph.getResultGraph();
		return graph;
	}

	
	/**
	 * Combines the class pattern and default layout, so the map holds the objects matched by the
	 * class condition under element 1.
	 */
	public static TqlResultMap getClassInstancesFromCMDB(String className) throws Exception {
		Pattern pattern = createPatternForClass(className);
		PatternLayout layout = createDefaultLayout();
		TqlResultMap map = queryTQL(pattern, layout);
		return map;
	}
	

	/**
	 * Adds a root_subsystem property with value 6 to the caller's properties collection before
	 * creating the object, so the passed collection is changed by this call.
	 */
	public static CmdbObject createObject(String objectClass, CmdbProperties properties) {
		CmdbProperty prop = CmdbPropertyFactory.createProperty("root_subsystem", new Integer(6));
		properties.add(prop);	
		CmdbObject validObject= CmdbFacade.dataFactory.createObject(objectClass, properties);
		return validObject;
	}
	
	/**
	 * The pattern ID is built from the name alone; a null result is treated as not found by
	 * setPatternActivationState and isTQLActive.
	 */
	public static Pattern getTQLPatternForName(String patternName) {
		CmdbPatternID id = CmdbPatternIDFactory.createObjectID(patternName);
		TqlQueryGetPattern getPattern = new TqlQueryGetPattern(id);
		invokeOperation(getPattern);
		return getPattern.getPattern();
	}
	
	/**
	 * Wraps the ID and type as a model object and asks for its layout with a newly created simple
	 * layout; the object returned is the one the operation produces.
	 */
	public static CmdbObject getObject(CmdbObjectID id, String type){
		ModelObject modelObject = ModelObjectFactory.create(id, type);
		ModelQueryGetObjectLayout getObjectLayoutOperation = new ModelQueryGetObjectLayout(new ElementSimpleLayoutImpl(), modelObject);
		invokeOperation(getObjectLayoutOperation );
		return getObjectLayoutOperation.getOutgoingObject();
	}
	
	public static Patterns getAllDiscoveryPatterns(){
		// Selects every pattern in group ID 2 and runs the query directly on the facade API, which
		// is the same call invokeOperation makes.
		PatternSelector selector = PatternSelectorFactory.createGroupSelctor(PatternGroupFactory.creteGroupId(2));
		TqlQueryGetPatterns patterns = new TqlQueryGetPatterns(selector);
		CmdbFacade.getApi().executeCMDBOperation(patterns, CmdbFacade.CONTEXT);
		Patterns allPatterns = patterns.getPatterns();
		return allPatterns;
	}
}
