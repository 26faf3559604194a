package dortanor.server.correlation;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoAffectedNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.ActionKey;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.utils.errors.ErrorMsgUtil;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages topology-based event correlation rules: performs rule actions, builds correlation keys
 * and event ids, computes event severities and accumulates events for triggers and affected nodes.
 */
public final class EventTopologyRulesManager extends EventRulesManager implements PackageDeployer {

    private static Hashtable                           topoRuleHashTable     = null;
    private static Hashtable                           correlationData       = null;
    
    private static void performActions(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash, ObjectStateHolderVector triggersInfo,
            Integer triggerNodeNumber, Integer affectedNodeNumber, String ruleName, boolean delete, int recoveryState,
            int createOrUpdate, StringVector resultFormat, boolean sendEvent) throws DortanorEventException {

        EventTopologyRuleAttr eventTopologyRuleAttr = null; // get from topoRuleHashTable

        eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
        // An unknown rule name is ignored without error.
        if (eventTopologyRuleAttr == null) {
            return;
        }

        HashMap triggers = eventTopologyRuleAttr.getTriggerNodeNumbers();
        Vector conds = ((TopoTriggerNodeBase) triggers.get(triggerNodeNumber)).getConditions();

        TopoAffectedNodeBase topoAffectedNodeBase = ((TopoTriggerNodeBase) triggers.get(triggerNodeNumber))
                .getAffectedByNodeNumber(affectedNodeNumber);

        for (int i = 0; i < conds.size(); i++) { // iterates all the condtion of the trigger
            TopologyCondition cond = (TopologyCondition) conds.get(i);
            // Conditions are run only when the trigger has an affected node with the given number.
            // Otherwise the loop does nothing.
            if (topoAffectedNodeBase != null) {
                innerPerformAction(rawEventSHV, affectedHash, triggersInfo, triggerNodeNumber, ruleName, delete, recoveryState,
                        topoAffectedNodeBase, cond, createOrUpdate, resultFormat, sendEvent);
            }
        }
    } // //performActions

    /**
     * creates the key for correlations hashtable
     * 
     */
    private static String prepareCorrDataKey(CorrelationData correlationData) {

        return prepareCorrDataKey(correlationData.getContainerId(), correlationData.getAffectedNodeNumber(), correlationData
                .getRuleName(), correlationData.getTriggerNodeNumber());
    }

    /**
     * Generates a key which is used for hashing into the <code>correlationData</code> hashtable
     */

    private static String prepareCorrDataKey(EventContainerId objectId, Integer affectedNodeNumber, String ruleName, Integer triggerNodeNumber) {

        String key;

        // A null or zero trigger node number leaves the trigger out of the key. For example,
        // container C, rule R, affected 3 and trigger 2 give "C.R.3.2", while trigger 0 or null
        // gives "C.R.3". Range-type 0 conditions share the shorter key, and range 1 and 2
        // conditions use the longer one.
        if (triggerNodeNumber != null && triggerNodeNumber.intValue() != 0) {
            key = new StringBuffer().append(objectId).append(".").append(ruleName).append(".").append(affectedNodeNumber).append(".").append(
                    triggerNodeNumber).toString();
        } else {
            key = new StringBuffer().append(objectId).append(".").append(ruleName).append(".").append(affectedNodeNumber).toString();
        }
        return key;
    } // end of prepareCorrDataKey

    /**
     * prepares the eventId for the correlation event
     * @param affectedNodeType 
     *            Type of the affected node
     * @param ruleName 
     *            Name of the rule that invoked this method
     * @param triggerId 
     *            id of the trigger node
     * @return String - event id for an event
     */
    private static String prepareEventId(int affectedNodeType, String ruleName, EventContainerId triggerId) {
        String eventId = null;

        // Only affected type 1 produces an id. Any other type returns null.
        if (affectedNodeType == 1) {
            eventId = new StringBuffer().append("correlation_correlation.").append(ruleName).append(".").append(triggerId)
                    .toString();
        }
        return eventId;
    } // end of prepareEventId

    /**
     * Decide which action should be called according to its type
     * @param rawEventSHV
     * 				Event vector
     * @param affectedId
     * 			object id of the affected node
     * @param affectedNodeNumber
     * 		    number of the affected node
     * @param triggerId
     * 			object id of the trigger
     * @param triggerNodeNumber
     * 			number of the trigger node
     * @param ruleName
     * @return void
     * @exception     DortanorException
     */
    private static void performActions(ObjectStateHolderVector rawEventSHV, EventContainerId affectedId, Integer affectedNodeNumber,
            EventContainerId triggerId, Integer triggerNodeNumber, String ruleName) throws DortanorException {

        EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);

        HashMap triggers = eventTopologyRuleAttr.getTriggerNodeNumbers();

        TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) triggers.get(triggerNodeNumber);
        Vector topoAffectedAttrVector = trigger.getAffecteds();
        Vector conds = trigger.getConditions();

        TopoAffectedNodeBase topoAffectedNodeBase = null;

        boolean found = false;

        for (int index = 0; index < topoAffectedAttrVector.size(); index++) {
            topoAffectedNodeBase = (TopoAffectedNodeBase) topoAffectedAttrVector.get(index);
            // Uses the first affected entry whose node number matches. If none matches, nothing is
            // done beyond a warning.
            if (affectedNodeNumber.equals(topoAffectedNodeBase.getNodeNumber())) {
                found = true;
                break;
            }
        }

        if (!found) {
            cat.warn(new StringBuffer().append("No affected found for node ").append(affectedNodeNumber).toString());
            return;
        }

        int affectedNodeType = topoAffectedNodeBase.getAffectedType();

        // The trigger is fetched once and reused for every condition of the rule.
        ObjectStateHolder triggerInfo = getObjSH(triggerId, null);
        //updating the object state holder vector with the right layout to the trigger node
        ObjectLayout layout = new ObjectLayout();
        layout.add("WHOLE_LAYER");
        // The trigger is reloaded with the whole layer so that condition checks and severity
        // lookups see all of its attributes.
        triggerInfo = worldSelectorDAO.getObject(triggerInfo, layout);
        String className = null;

        for (int i = 0; i < conds.size(); i++) {
            TopologyCondition cond = (TopologyCondition) conds.get(i);
            ActionInvocationData action = cond.getAction();
            ActionKey actionKey = action.getActionKey();
            String actionName = actionKey.getName();
            String category = cond.getCategory();

            int range = cond.getRangeType();
            switch (range) {
            case 0:
                accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerId, triggerInfo, affectedId, action, category);
                break;
            case 1:
                if (action.getParamByName("Function") != null) {
                } else if (action.getParamByName("Fixed Severity") != null) {
                }
                break;
            case 2:
                if (action.getParamByName("Function") != null) {
                } else if (action.getParamByName("Fixed Severity") != null) {
                }
                break;
            default:
                cat.warn(new StringBuffer().append(actionName).append(" is not supported in this section").toString());
            }
            if (className == null) {
                className = getClassName(affectedId);
            }

            EventContainerId objectId = affectedId;

            String key;
            CorrelationData corrData;

            // Ranged conditions key by trigger node as well, and range 0 keys only by affected
            // node. This must match the keys used in accumulateEvent, or deletes will not find
            // these entries.
            if (range == 2 || range == 1) {
                key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
                corrData = (CorrelationData) correlationData.get(key);
                if (corrData == null) {
                    corrData = new CorrelationData(objectId, affectedNodeNumber.intValue(), ruleName,
                            triggerNodeNumber.intValue(), null, null, 0);
                }
            } else {
                key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);
                corrData = (CorrelationData) correlationData.get(key);
                if (corrData == null) {
                    corrData = new CorrelationData(objectId, affectedNodeNumber.intValue(), ruleName);
                }
            }

            // end of update corrData

            triggerInfo = setAllAttrsOfTrriger(triggerInfo, ruleName);

            // The entry is stored only when the trigger fits the condition. A newly built entry
            // that does not fit is discarded.
            if (TopologyBase.fitsCondition(cond, triggerInfo)) {
                correlationData.put(key, corrData);
                // The counter rises only for triggers without an active event, which keeps repeats
                // from inflating the count that delete decreases.
                if (!existActiveEventForTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo), objectId)) {
                    corrData.setTriggersCounter();
                }
            }
        }
    }
    
    /**
     * accumulates an event for a trgger node
     */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, int affectedNodeType, String ruleName,
            ObjectStateHolder triggerInfo, ObjectStateHolder affectedInfo, Integer affectedNodeNumber,
            ActionInvocationData action, TopologyCondition cond, boolean delete, int createOrUpdate, Integer triggerNodeNumber)
            throws DortanorEventException {

        EventContainerId triggerId = EventContainerId.Factory.restoreId(triggerInfo);
        String key = null;
        // if the range is anything then the action should be done on all
        // the triggers as a result of one trigger
        if (cond.getRangeType() != 0) {
            triggerId = null;
        }

        Param param = action.getParamByName("Message");
        // value from action
        String message = (String) param.getValue();

        String eventId = null;
        String className = null;
        EventContainerId objectId = null;
        if (cond.getRangeType() == 0) {
            eventId = prepareEventId(affectedNodeType, ruleName, triggerId);
        } else {
            eventId = prepareEventId(affectedNodeType, ruleName, null);
        }

        switch (affectedNodeType) {
        // Only affected type 1 gets an object id and class name. For any other type, both stay
        // null, and the keys are then built with "null" as the container part.
        case 1:
            objectId = EventContainerId.Factory.restoreId(affectedInfo);
            className = affectedInfo.getObjectClass();
            break;

        default:

            break;
        }

        try {
            // building the trigger node objectstateholder with all the values
            // (category and so on)
            ObjectStateHolder objectSHforMessage = buildObjectForMessage(ruleName, triggerInfo);
            // The message's placeholders are filled in from the trigger's built-up attributes.
            String msg = new StringBuffer().append("").append(replaceNameByValue(objectSHforMessage, message)).toString();
                                 
            String category = cond.getCategory();            
            int severity;
            // A delete always uses DEFAULT_SEVERITY, so it always passes the threshold check
            // below.
            if (delete) {
                severity = ActiveEvent.DEFAULT_SEVERITY;
            } else {
                severity = calculateSeverity(action, triggerInfo, ruleName, category);
            }

            CorrelationData corrData;
            // Severity below DEFAULT_SEVERITY, such as the -99 sentinel, emits nothing and changes
            // no correlation entry. The delete cleanup below still runs.
            if (severity >= ActiveEvent.DEFAULT_SEVERITY) {
                if (cond.getRangeType() == 0) {
                    key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);
                } else if (cond.getRangeType() != 0) {
                    key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
                }
                corrData = (CorrelationData) correlationData.get(key);

                // This is the update path for a ranged condition. If an entry exists with a last
                // severity already recorded, an event is emitted only when that severity differs
                // from the new one. The nested check then also emits nothing when the two are
                // equal. If no entry exists, an event is always emitted.
                if (createOrUpdate == 2 && cond.getRangeType() != 0) {
                    if (corrData != null && (corrData.getF_X() == null || corrData.getF_X().equals(new Integer(severity)))) {
                        if (corrData != null && corrData.getF_X() == null) {
                            accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
                        }
                    } else {
                        accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
                    }
                    if (corrData != null && !delete) {
                        corrData.setLast_f_x(new Integer(severity));
                        correlationData.put(key, corrData);
                    }

                } else if (cond.getRangeType() != 0 && createOrUpdate == 1
                        || cond.getRangeType() == 0) {

                    accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
                    //update correlationData of the affected node
                    if (corrData != null && !delete) {
                        corrData.setLast_f_x(new Integer(severity));
                        if (!existActiveEventForTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo), objectId)) {
                            corrData.setTriggersCounter();
                        }
                        correlationData.put(key, corrData);
                    }
                }
            }

            if (delete) {
                // Every key is compared against both the with-trigger and the without-trigger
                // form, so a delete clears entries made under either range type. Both candidate
                // keys depend only on the method arguments, so they are the same on every pass.
                for (Enumeration keyEnum = correlationData.keys(); keyEnum.hasMoreElements();) {
                    key = (String) keyEnum.nextElement();

                    String currentKeyOfRange = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
                    String currentKeyOfAny = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);

                    if (key.equals(currentKeyOfRange) || key.equals(currentKeyOfAny)) {

                        // For a nonzero range, the entry is dropped at once. For range 0, the
                        // entry is shared by several triggers, so it is removed only when its
                        // trigger counter falls to zero or below.
                        if (cond.getRangeType() != 0) {
                            //ALL or ANY
                            correlationData.remove(key);
                        } else {
                            corrData = (CorrelationData) correlationData.get(key);
                            corrData.decreaseTriggersCounter();
                            if (corrData.getTriggersCounter() <= 0) {
                                correlationData.remove(key);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }
            // All failures are rethrown as one event exception with code 60017. The cause is
            // folded into the message text.
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulateEvent

    /**
     * calculates and return the severity for the event
     * 
     */
    private static int calculateSeverity(ActionInvocationData action, ObjectStateHolder triggerInfo, String ruleName, String category) {

        int severityType = 0; //1- relative, 2- fixed, 3- fx
        int severityValue = ActiveEvent.DEFAULT_SEVERITY;

        // "Relative Severity" is checked first, then "Fixed Severity", then "Function". The last
        // branch is reached only when the earlier checks all failed.
        if (action.getParamByName("Relative Severity") != null) {
            severityType = 1;
            Param param = action.getParamByName("Relative Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Function") != null) {
            severityType = 3;
            Param param = action.getParamByName("Function");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        }

        //we need to get the severity from the trigger node

        int severity = ActiveEvent.DEFAULT_SEVERITY;

        try {
            if (severityType == 1) { // "relative"
                // Classes with any other ancestor keep severity at DEFAULT_SEVERITY before the
                // percentage is applied.
                String ancestorClass = checkClassAncestor(triggerInfo.getObjectClass());
                if (ancestorClass.equals("data")) {
                    try {
                        // A missing operational-state attribute shows up as a
                        // NullPointerException, which falls back to the attributes stored for the
                        // trigger under this rule.
                        severity = ((Integer) (triggerInfo.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category)))
                                .getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            // Returns -99 directly, so the clamp to DEFAULT_SEVERITY at the end is
                            // skipped. Callers that check "severity >= DEFAULT_SEVERITY" will not
                            // emit an event in this case.
                            return -99;
                        }
                    }
                } else if (ancestorClass.equals("eventbase")) {
                    try {
                        // Triggers derived from eventbase take their own severity attribute first.
                        // If it is missing, the fallback reads the category's operational-state
                        // attribute.
                        severity = ((Integer) triggerInfo.getAttribute("eventbase_severity").getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            return -99;
                        }
                    }
                }
                // Relative severity is a percentage of the trigger's own severity, rounded half
                // up. For example, a value of 50 applied to a trigger severity of 5 gives
                // 50*5/100.0 + 0.5 = 3.0, so the result is 3. The product is taken in int
                // arithmetic before the division.
                double severityRound = severityValue * severity / 100.0 + 0.5;
                severity = (int) severityRound;

            } else if (severityType == 2) { //fixed
                severity = severityValue;
            } else if (severityType == 3) { // fx

                // Function mode takes the trigger's operational-state attribute as is. A missing
                // attribute is caught below and leaves DEFAULT_SEVERITY.
                severity = ((Integer) triggerInfo.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category)).getValue())
                        .intValue();
            }
        } catch (Exception ex) {
            cat.error("Error in setting the severity. ", ex);
        }

        // Every path except the -99 returns ends here, so the result is never below
        // DEFAULT_SEVERITY. This includes the case where an exception was caught above and
        // severity kept its initial value.
        if (severity < ActiveEvent.DEFAULT_SEVERITY) {
            severity = ActiveEvent.DEFAULT_SEVERITY;
        }

        return severity;
    } // end of calculateSeverity
    private static int calculateSeverityForBaseImpact(ActionInvocationData action, ObjectStateHolder triggerInfo, String ruleName,
            String category) {
        int severityType = 0; //1- relative, 2- fixed, 3- fx
        int severityValue = ActiveEvent.DEFAULT_SEVERITY;

        if (action.getParamByName("Relative Severity") != null) {
            severityType = 1;
            Param param = action.getParamByName("Relative Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Function") != null) {
            severityType = 3;
            Param param = action.getParamByName("Function");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        }

        //we need to get the severity from the trigger node

        int severity = ActiveEvent.DEFAULT_SEVERITY;

        try {
            if (severityType == 1) { // "relative"
                String ancestorClass = checkClassAncestor(triggerInfo.getObjectClass());
                if (ancestorClass.equals("data")) {
                    try {
                        severity = ((Integer) (triggerInfo.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category)))
                                .getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            return -99;
                        }
                    }
                } else if (ancestorClass.equals("eventbase")) {
                    try {
                        severity = ((Integer) triggerInfo.getAttribute("eventbase_severity").getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            return -99;
                        }
                    }
                }
                double severityRound = severityValue * severity / 100.0 + 0.5;
                severity = (int) severityRound;

            } else if (severityType == 2) { //fixed
                severity = severityValue;
            } else if (severityType == 3) { // fx
				// The value is multiplied by 100 and then divided by 100.0, so it comes back to
				// severityValue plus 0.5, truncated. For example, 4 gives 4.5, which becomes 4.
				// Unlike calculateSeverity, the "Function" value is used itself and no trigger
				// attribute is read.
				double severityRound = severityValue * 100 / 100.0 + 0.5;
				severity = (int) severityRound;				
            }
        } catch (Exception ex) {
            cat.error("Error in setting the severity. ", ex);
        }

        if (severity < ActiveEvent.DEFAULT_SEVERITY) {
            severity = ActiveEvent.DEFAULT_SEVERITY;
        }

        return severity;
    } // end of calculateSeverityfor BaseImpact
    
    /**
     * accumulates an event for an affected node.
     */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, String ruleName, EventContainerId triggerId,
            CorrelationData affectedInfo, int affectedType, String category) throws DortanorEventException {

        String eventId = null;
        String className = "data";
        ObjectStateHolder triggerInfo = null;
        try {
            String msg = new StringBuffer().append("global_label-remove correlation of rule: \"").append(ruleName).append("\"")
                    .toString();
            // building the trigger node objectstateholder with all the values
            // (category and so on)
            if (triggerId != null && !triggerId.empty()) {
                triggerInfo = getObjSH(triggerId, null);
                className = getClassName(triggerId);
                ObjectStateHolder objectSHforMessage = buildObjectForMessage(ruleName, triggerInfo);
                msg = new StringBuffer().append("").append(replaceNameByValue(objectSHforMessage, msg)).toString();
            }
            EventContainerId affectedId = affectedInfo.getContainerId();

            int severity = ActiveEvent.DEFAULT_SEVERITY;
            // The event id stays null unless the affected type is 1.
            if (affectedType == 1) {
                eventId = prepareEventId(1, ruleName, triggerId);
            }

            accumulateEvent(rawEventSHV, eventId, severity, className, affectedId, msg, category, ruleName);

        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }
            ex.printStackTrace();
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulate event

    /**
     * accumulates an event for an affected node.
     */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, String ruleName, String eventId,
            CorrelationData affectedInfo, String category) throws DortanorEventException {

        String className = "data";

        try {
            String msg = new StringBuffer().append("global_label-remove correlation of rule: \"").append(ruleName).append("\"")
                    .toString();

            EventContainerId affectedId = affectedInfo.getContainerId();
            try {
                // Links and objects are resolved through different lookups, so the id kind decides
                // which class name is used.
                if (affectedId.isLink()) {
                    CmdbLinkID linkId = EventContainerId.getLinkId(affectedId);
                    className = worldSelectorDAO.getLinkClass(linkId).getName();
                } else {
                    CmdbObjectID objectId = EventContainerId.getObjectId(affectedId);
                    className = worldSelectorDAO.getObjectClass(objectId).getName();
                }
            } catch (DortanorDataException ex) {
                // Error code 10001 falls back to the class name "data". Any other data error also
                // leaves "data", which was set above.
                if (10001 == ex.getErrorCode()) {
                    className = "data";
                }
            }

            int severity = ActiveEvent.DEFAULT_SEVERITY;

            EventContainerId objectId = affectedInfo.getContainerId();

            accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);

        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }
            ex.printStackTrace();
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulate event

    /**
	 * calls each one of the actions for this affected node with the ActionInvocationData
	 * 
	 * @param rawEventSHV
	 * 			event vector
	 * @param affectedNodeType
	 * 			type of the affected node
	 * @param ruleName
	 * 			name of the rule
	 * @param triggerId
	 * 			id of the trigger node
	 * @param triggerInfo
	 * 			object state holder of the trigger
	 * @param affectedId
	 * 		    object id of the affected node
	 * @param action
	 * 			ActionInvocationData
	 * @param category
	 * 			name of the category
	 * @return void
	 * @exception     DortanorEventException
	 */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, int affectedNodeType, String ruleName,
            EventContainerId triggerId, ObjectStateHolder triggerInfo, EventContainerId affectedId, ActionInvocationData action,
            String category) throws DortanorEventException {
      
        try {
        
        Param param = action.getParamByName("Message");

        String message = (String) param.getValue(); // value from action

        // Only affected type 1 produces an event. Any other type returns without accumulating.
        if (affectedNodeType == 1) {
            EventContainerId objectId = affectedId;
            String className = getClassName(affectedId);
            String eventId = prepareEventId(1, ruleName, triggerId);

            ObjectStateHolder objectSHforMessage = buildObjectForMessage(ruleName, triggerInfo);
            String msg = new StringBuffer().append("").append(replaceNameByValue(objectSHforMessage, message)).toString();

            int severity = calculateSeverity(action, triggerInfo, ruleName, category);

            // Severities under the default, including -99, are skipped.
            if (severity >= ActiveEvent.DEFAULT_SEVERITY) {
                accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
            }
        }

        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }

            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulateEvent

} // end of class
