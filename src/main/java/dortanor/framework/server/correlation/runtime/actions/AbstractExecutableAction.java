package dortanor.framework.server.correlation.runtime.actions;

import dortanor.common.system.types.collections.StringList;
import dortanor.framework.server.conditions.SingleIntAttributeCondition;
import dortanor.framework.server.correlation.events.EventSender;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationActionContext;
import dortanor.framework.server.correlation.runtime.actions.links.FatLink;
import dortanor.framework.server.correlation.runtime.actions.links.FatLinks;
import dortanor.framework.server.correlation.runtime.actions.links.Link;
import dortanor.framework.server.correlation.runtime.actions.links.Links;
import dortanor.framework.server.correlation.runtime.actions.links.LinksFactory;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;
import dortanor.framework.server.correlation.types.CmdbIdWrappers;
import dortanor.framework.server.correlation.types.UpdateMap;
import dortanor.framework.server.messages.ServerMessageFunction;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Iterator;

/**
 * Base for correlation actions: keeps the pattern key, trigger node and affected nodes, and turns
 * add, update and remove passes of an update map into create and cancel events.
 */
public abstract class AbstractExecutableAction implements ExecutableCorrelationAction {

	private final CmdbPatternID key;

	private final EventSender eventSender;

	private final PatternElementNumber trigger;

	private final PatternElementNumbers affectedNodes;

	private final String tqlName;

	private final SingleIntAttributeCondition condition;

	private final ServerMessageFunction messagefunction;

	private final AbstractSeverityFunction severityFunction;
	
	protected final CmdbActionsHelper cmdbHelper;

	/**
	 * Attributes this action needs on trigger objects: the condition attribute first, then the
	 * message function attributes; start registers this list as the trigger node's result format.
	 */
	private StringList layout = new StringList();
	
	/**
	 * Scratch state reused on each pass: executeRemove and cancelAction clear it first, so it
	 * holds only the links removed by the current call.
	 */
	protected Links currentRemovedLinks = LinksFactory.createLinks();

	protected CmdbIdWrappers currentAdd = new CmdbIdWrappers();

	protected CmdbIdWrappers currentRemove = new CmdbIdWrappers();

	/**
	 * The name of the rule this action was created for.
	 */
	private String ruleName;

	/**
	 * A convenience constructor for holding useful properties of the correlation
	 * action.
	 * 
	 * @param key
	 *            a unique identifier.
	 * @param context
	 *            a context encapsulating services needed for the action like the
	 *            event sender.
	 * @param trigger
	 *            the node in the CMDB which triggers this action.
	 * @param affectedNodes
	 *            the affected nodes in the CMDB.
	 * @param tqlName
	 * @param condition
	 * @param messagefunction
	 * @param severityFunction
	 * @param ruleName
	 */
	public AbstractExecutableAction(CmdbPatternID key, ExecutableCorrelationActionContext context, PatternElementNumber trigger,
			PatternElementNumbers affectedNodes, String tqlName, SingleIntAttributeCondition condition,
			ServerMessageFunction messagefunction, AbstractSeverityFunction severityFunction, String ruleName) {
		this.key = key;
		this.eventSender = context.getEventSender();
		this.cmdbHelper = context.getCmdbHelper();

		this.trigger = trigger;
		this.affectedNodes = affectedNodes;
		this.tqlName = tqlName;
		this.ruleName = ruleName;
		this.condition = condition;
		this.messagefunction = messagefunction;
		this.severityFunction = severityFunction;

		// Both condition and messagefunction are dereferenced here, so neither may be null.
		layout.add(condition.getAttributeName());
		layout.addAll(messagefunction.getAttributes());

	}

	protected CmdbActionsHelper getCmdbHelper() {
		return cmdbHelper;
	}

	protected PatternElementNumbers getAffectedNodes() {
		return affectedNodes;
	}

	protected String getTqlName() {
		return tqlName;
	}

	
	protected StringList getResultFormat() {
		return layout;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	/// Public action execution interface
	////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * executes the add part of the action given the updated map.
	 * 
	 * @param map
	 *            an update map.
	 */
	public void executeAdd(UpdateMap map) {
		addTriggers(map.getObjects(getTriggerNode()));
	}

	/**
	 * executes the update part of the action given the updated map.
	 * 
	 * @param map
	 *            an update map.
	 */
	public void executeUpdate(UpdateMap map) {

		updateTriggers(map.getObjects(getTriggerNode()));

	};

	/**
	 * executes the remove part of the action given the updated map.
	 * 
	 * @param map
	 *            an update map.
	 */
	public void executeRemove(UpdateMap map) {
		
		// Cleared so cancel events from an earlier remove or cancel are not sent twice.
		currentRemovedLinks.clear();
		
		// Affected nodes are handled before the trigger node, so links dropped through either path
		// are collected before one batch of cancel events goes out.
		Iterator itr = getAffectedNodes().getElementIdsIterator();

		while (itr.hasNext()) {
			
			PatternElementNumber currentNode = (PatternElementNumber) itr.next();

			removeAffected(currentNode, map.getObjects(currentNode));

		}
		
		removeTriggers(map.getObjects(getTriggerNode()));

		sendCancelEvents(currentRemovedLinks);

	}

	

	/**
	 * completely cancels the action.
	 */
	public void cancelAction() {

		// Only links held in the shared state under this action's key are cancelled here.
		currentRemovedLinks.clear();
		
		// getState is not declared in this class, so a subclass or the surrounding context must
		// supply it.
		currentRemovedLinks.addAll(getState().removeAll(getKey()));
		       
        // With DefaultCmdbActionsHelper this call always throws, so the cancel events below are
        // not sent when that helper is used.
        cmdbHelper.removeFromResultFormat(getKey() , getTriggerNode());
		// send events about nodes that should be canceled.
		sendCancelEvents(currentRemovedLinks);

	}

	////////////////////////////////////////////////////////////////////////////////////////
	/// Getter interface
	////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * returns the key of this action.
	 * 
	 * @return the key of this action.
	 */
	public CmdbPatternID getKey() {
		return key;
	}

	/**
	 * returns the trigger node of this action.
	 * 
	 * @return the trigger node of this action.
	 */
	public PatternElementNumber getTriggerNode() {
		return trigger;
	}

	/**
	 * starts the action by registering its result format, fetching the full tql
	 * results and then executing the add for them.
	 */
	public void start() {

		CmdbActionsHelper helper = getCmdbHelper();
		
		// The result format is registered before the full results are fetched, so the fetched
		// objects carry the attributes the condition and message need.
		helper.add2ResultFormat(getKey(),getTriggerNode(),getResultFormat());
				
		UpdateMap map = helper.getTqlFullResults();
			
		executeAdd(map);
	}

	
	////////////////////////////////////////////////////////////////////////////////////////
	/// Abstract interface for concrete actions
	////////////////////////////////////////////////////////////////////////////////////////

	protected abstract void addTriggers(CmdbObjects objects);

	protected abstract void updateTriggers(CmdbObjects objects);

	protected abstract void removeAffected(PatternElementNumber node, CmdbObjects objects);

	protected abstract void removeTriggers(CmdbObjects objects);

	
	////////////////////////////////////////////////////////////////////////////////////////
	/// General usefull functionality
	////////////////////////////////////////////////////////////////////////////////////////

	protected void addObject(CmdbObject object) {

		// Only objects matching the condition are queued; non-matching ones are skipped without
		// effect.
		if (getCondition().match(object)) {
			currentAdd.add(CmdbIdWrapper.Factory.getIdByObject(object.getID()));
		}

	}

	protected void doMatch(CmdbObjects objects) {

		// Each doMatch starts from an empty currentAdd, so it holds only the matches from the
		// latest batch.
		currentAdd.clear();

		ReadOnlyIterator itr = objects.getObjectsIterator();

		while (itr.hasNext()) {
			addObject((CmdbObject) itr.next());
		}

	}

	protected SingleIntAttributeCondition getCondition() {
		return condition;
	}

	protected void sendCancelEvents(Links currentRemove) {

		Iterator itr = currentRemove.iterator();

		while (itr.hasNext()) {
            
			Link link = (Link) itr.next();
			// Cancel events always carry severity 0 and the fixed message "canceled".
			int severity = 0;

			// The action key's string form is sent with each event, tying events to the action
			// that raised them.
			eventSender.sendEvent(link.getAffected(), "canceled", severity, severityFunction.getCategory(), getKey()
					.toString());
		}

	}
	

	protected void sendCreateEvents(FatLinks links) {

		Iterator itr = links.iterator();

		while (itr.hasNext()) {

			FatLink link = (FatLink) itr.next();

			String message = getMessage(link);
			// Severity is worked out per link, so a calculated function can give different links
			// different values.
			int severity = severityFunction.getSeverity(link);

			eventSender.sendEvent(link.getAffected(), message, severity, severityFunction.getCategory(), getKey()
					.toString());
		}

	}

	private String getMessage(FatLink link) {
        return "dana";
	}

}
