package dortanor.framework.server.utils;

import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.server.model.graph.object.ModelObject;
import com.mercury.topaz.cmdb.server.model.graph.object.impl.ModelObjectFactory;
import com.mercury.topaz.cmdb.server.model.operation.query.impl.ModelQueryGetObjectLayout;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;
import com.mercury.topaz.cmdb.shared.tql.change.filter.impl.TqlNotificationFilterFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternState;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.ElementSimpleLayoutImpl;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetPattern;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetResultMap;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdateAddOrUpdatePatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternUpdate;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;

/**
 * Helper that builds TQL patterns and runs operations against the CMDB, all under the one context
 * given at construction.
 */
public class CmdbUtils {
	
	private CmdbContext context;
	
	/**
	 * Created lazily on the first listener registration and reused for every later register or
	 * unregister call.
	 */
	private CmdbNotification notification;

	public CmdbUtils(CmdbContext context) {
		this.context = context;
	}
	
	/**
	 * Shorthand that names the pattern after the class it matches.
	 */
	public Pattern createPatternForClass(String className) {
		return createPatternForClass(className, className);
	}
	
	/**
	 * Builds a one-node pattern whose single node, element number 1, matches the given class; the
	 * true flag on the class condition is passed through as is.
	 */
	public Pattern createPatternForClass(String patternName, String className) {
		PatternElementNumber hostNodeID = PatternElementNumberFactory
		.createElementNumber(1);
		ElementClassCondition classCond = PatternConditionFactory
		.createElementClassCondition(className, true);
		ElementCondition hostCondition = PatternConditionFactory
		.createElementCondition(classCond);
		PatternNode hostNode = PatternGraphFactory.createPatternNode(hostNodeID, hostCondition,
				true, null);
		ModifiablePatternGraph patternGraph = PatternGraphFactory.createModifiableGraph();
		patternGraph.addNode(hostNode);

		// The pattern is placed in the collectors group, not the topology group that
		// registerNotificationListener filters on.
		PatternGroupId patternGroup = PatternGroupId.PATTERN_GROUP_COLLECTORS;
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern(patternName,
				patternGroup, patternGraph);
		// The default layout is keyed to element number 1, so it must stay in step with the node
		// number used above.
		pattern.setDefaultLayout(createDefaultLayout());
		PatternState patternState = PatternDefinitionFactory.createPatternState(true,
				true, PatternPriorityType.MED_PRIORITY, false);
		pattern.setState(patternState);
		
		return pattern;
	}
	
	/**
	 * Gives element number 1 a simple layout; only patterns whose node carries that number are
	 * covered by it.
	 */
	public PatternLayout createDefaultLayout() {
		ElementSimpleLayout simpleLayout = PatternLayoutFactory
		.createElementSimpleLayout();
		PatternLayout patternLayout = PatternLayoutFactory.createLayout();
		patternLayout.setElementLayout(PatternElementNumberFactory.createElementNumber(
				1), simpleLayout);
		return patternLayout;
	}
	
	/**
	 * Add a new pattern to the CMDB, the pattern definition was created previously.
	 * 
	 * @param pattern
	 *            The new pattern to add.
	 */
	public void addTQLPattern(Pattern pattern) {
		// Nothing is read back from the response, so the result of the create is not checked here.
		TqlUpdatePatternCreate createPattern = new TqlUpdatePatternCreate(pattern);
		invokeOperation(createPattern);
	}

	/**
	 * Set state of pattern to active or inactive.
	 * 
	 * @param patternName
	 *            The name of the pattern to check its state.
	 * @param isActive
	 *            The state to set to the pattern.
	 */
	public void setPatternActivationState(String patternName, boolean isActive) {
		// A pattern that cannot be found is skipped silently.
		Pattern p = getTQLPatternForName(patternName);
		if (p != null) {
			// Only update when the current state differs from the requested one.
			if (p.getState().isActive() != isActive) {
				// Set pattern to the requested state.
				ModifiablePattern mp = p.toModifiablePattern();
				// Persist, priority and notification-only flags are copied from the current state
				// so that only the active flag changes.
				PatternState state = mp.getState();

				PatternState patternState = PatternDefinitionFactory.createPatternState(state
						.isPresist(), isActive, state.getPriority(), state
						.isNotificationOnly());
				mp.setState(patternState);
				TqlUpdatePatternUpdate update = new TqlUpdatePatternUpdate(mp);
				invokeOperation(update);
			}
		}
	}

	/**
	 * Each call registers the listener again with a new topology-group filter; calling twice for
	 * one listener registers it twice.
	 */
	public void registerNotificationListener(CmdbChangeListenerFineGrained listener) {
		if (notification == null)
			notification = CmdbApiFactory.createNotificationService();
		CmdbNotificationFilter filter = TqlNotificationFilterFactory
		.createFilter(PatternGroupId.PATTERN_GROUP_TOPOLOGY);
		notification.register(filter, listener, context);
	}

	/**
	 * Does nothing if no listener was ever registered, because the notification service is created
	 * only on registration.
	 */
	public void unRegisterNotificationListener(ChangeListenerID listenerId) {
		if (notification == null)
			return;
		notification.unregister(listenerId, context);
	}

	/**
	 * Wrapper method to invoke the CmdbApi.
	 * 
	 * @param operation
	 *            The operation to execute in the CMDB engine.
	 * @return The response of the CMDB engine.
	 */
	public CmdbResponse invokeOperation(CmdbOperation operation) {
		// A new API object is obtained for each call, and the response is returned without being
		// inspected.
		CmdbResponse res = CmdbApiFactory.createCMDBAPI().executeCMDBOperation(operation,
				context);
		return res;
	}

	/**
	 * Get the map result for an existing pattern management.
	 * 
	 * @param patternId
	 *            Specified pattern to query the CMDB engine.
	 * @param layout
	 *            Specified layout.
	 * @return The map result corresponding to the specified pattern and layout.
	 */
	public TqlResultMap queryTQL(CmdbPatternID patternId, PatternLayout layout) {
		// The operation object itself carries the result, so it must be read only after
		// invokeOperation has run.
		TqlQueryGetResultMap getMap = new TqlQueryGetResultMap(patternId, layout);
		invokeOperation(getMap);
		TqlResultMap map = getMap.getResultMap();
		return map;
	}

	/**
	 * Runs the pattern ad hoc, without it having to be stored in the CMDB first.
	 */
	public TqlResultMap queryTQL(Pattern pattern, PatternLayout layout) {
		TqlQueryGetAdHocMap getMap = new TqlQueryGetAdHocMap(pattern, layout);
		invokeOperation(getMap);
		TqlResultMap map = getMap.getResultMap();
		return map;
	}
	/**
	 * Get all instances of a certain class.
	 * 
	 * @param className
	 *            The class to get the instances.
	 * @return A map result with the instances corresponding to the specified
	 *         class.
	 * @throws Exception
	 */

	public TqlResultMap getClassInstancesFromCMDB(String className) throws Exception {

		// The pattern and layout are built fresh on each call and are never stored.
		Pattern pattern = createPatternForClass(className);
		PatternLayout layout = createDefaultLayout();
		TqlResultMap map = queryTQL(pattern, layout);
		return map;
	}

	/**
	 * Get the pattern definition for an existing pattern name.
	 * 
	 * @param patternName
	 *            Specified pattern to query.
	 * @return The pattern definition for the specified pattern name.
	 */
	public Pattern getTQLPatternForName(String patternName) {
		CmdbPatternID id = CmdbPatternIDFactory.createObjectID(patternName);
		TqlQueryGetPattern getPattern = new TqlQueryGetPattern(id);
		invokeOperation(getPattern);
		// May return null, which setPatternActivationState treats as "no such pattern".
		return getPattern.getPattern();
	}
	
	public CmdbObject getObject(CmdbObjectID id, String type) {
		ModelObject modelObject = ModelObjectFactory.create(id, type);
		// Uses a fresh simple layout, so the object comes back with that layout's default
		// attributes.
		ModelQueryGetObjectLayout getObjectLayoutOperation = new ModelQueryGetObjectLayout(new ElementSimpleLayoutImpl(), modelObject);
		invokeOperation(getObjectLayoutOperation);
		return getObjectLayoutOperation.getOutgoingObject();
	}
	
	public void setResultFormat(String tqlName, PatternLayout patternLayout){
		CmdbPatternID id = CmdbPatternIDFactory.createObjectID(tqlName);
		// The true flag is passed straight to the layout update operation.
		TqlUpdateAddOrUpdatePatternLayout updatePatternLayout = new TqlUpdateAddOrUpdatePatternLayout(id, patternLayout, true);
		invokeOperation(updatePatternLayout);
	}

}
