package dortanor.common.correlation.types.impl;

import dortanor.common.correlation.types.CorrelationAction;
import dortanor.common.correlation.types.Policy;
import dortanor.common.correlation.types.SeverityFunction;
import dortanor.common.correlation.types.SingleAttributeCondition;
import dortanor.common.messagefunction.MessageFunction;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The Template class holds the real implementation of the CorrelationAction interface.
 * 
 */
public class ImmutableCorrelationAction implements CorrelationAction, Serializable {

    /**
     * Despite the class name every field can be replaced through the protected setters, and the
     * affected set can be changed in place by addAffected and removeAffected.
     */
    private SingleAttributeCondition condition;

    private SeverityFunction severityFunction;

    private Policy policy;

    private MessageFunction messageFunction;

    private PatternElementNumber trigger;

    /**
     * The set is kept by reference as passed in, so a caller still holding it shares it with this
     * action. Only getAffected hands out a fresh copy.
     */
    private PatternElementNumbers affected;

    private String description;

    /**
	 * Creates the ImmutableCorrelationAction with the specified condition, severity function,
	 * policy,message function, trigger and affected and a description
	 * @param singleAttributeCondition the SingleAttributeCondition
	 * @param severityFunction the SeverityFunction
	 * @param policy the Policy
	 * @param messageFunction the MessageFunction
	 * @param trigger the PatternElementNumber
	 * @param affected the PatternElementNumbers
	 * @param description the description
	 */
    public ImmutableCorrelationAction(SingleAttributeCondition singleAttributeCondition, SeverityFunction severityFunction, Policy policy, MessageFunction messageFunction, PatternElementNumber trigger, PatternElementNumbers affected, String description) {
        this.description = description;
        this.condition = singleAttributeCondition;
        this.severityFunction = severityFunction;
        this.policy = policy;
        this.messageFunction = messageFunction;
        this.trigger = trigger;
        this.affected = affected;
    }

    /**
	 * Creates the ImmutableCorrelationAction with the specified condition, severity function,
	 * policy, message function, trigger and affected, and no description
	 * @param singleAttributeCondition the SingleAttributeCondition
	 * @param severityFunction the SeverityFunction
	 * @param policy the Policy
	 * @param messageFunction the MessageFunction
	 * @param trigger the PatternElementNumber
	 * @param affected the PatternElementNumbers
	 */
    public ImmutableCorrelationAction(SingleAttributeCondition singleAttributeCondition, SeverityFunction severityFunction, Policy policy, MessageFunction messageFunction, PatternElementNumber trigger, PatternElementNumbers affected) {
        // The description defaults to an empty string rather than null, so getDescription never
        // returns null when this constructor is used.
        this(singleAttributeCondition, severityFunction, policy, messageFunction, trigger, affected, "");
    }

    /**
	 * @return the condition of the CorrelationAction
	 */
    public SingleAttributeCondition getCondition() {
        return condition;
    }

    /**
	 * @return the Policy of the CorrelationAction
	 */
    public Policy getPolicy() {
        return policy;
    }

    /**
	 * @return Gets the SeverityFunction of the CorrelationAction
	 */
    public SeverityFunction getSeverityFunction() {
        return severityFunction;
    }

    /**
	 * @return the MessageFunction of the CorrelationAction
	 */
    public MessageFunction getMessageFunction() {
        return messageFunction;
    }

    /**
	 * @return the affected PatternElementNumbers of the CorrelationAction
	 */
    public PatternElementNumbers getAffected() {
        // Returns a new set on each call, so adding to or removing from the result leaves this
        // action's affected set untouched. Changes go through addAffected and removeAffected
        // instead.
        PatternElementNumbers ret = PatternElementNumberFactory.createElementNumbers();
        copy(getNonCopiedAffected(), ret);
        return ret;
    }

    /**
     * Appends every element of orig to dest. Elements already in dest stay, and nothing is cleared
     * first.
     */
    private void copy(PatternElementNumbers orig, PatternElementNumbers dest) {
        Iterator iter = orig.getElementIdsIterator();
        while (iter.hasNext()) {
            PatternElementNumber element = (PatternElementNumber) iter.next();
            dest.addElementId(element);
        }
    }

    /**
	 * @return the trigger PatternElementNumber of the CorrelationAction
	 */
    public PatternElementNumber getTrigger() {
        return trigger;
    }

    /**
	 * @return the description of the CorrelationAction
	 */
    public String getDescription() {
        return description;
    }

    /**
	 * @return <code>true</code> if suplied Object is equals to the CorrelationAction, <code>false</code> otherwise
	 */
    public boolean equals(Object object) {
        // Any CorrelationAction implementation can be equal to this one, not only this class. The
        // description is never compared, so two actions differing only in description count as
        // equal. hashCode is not overridden alongside this method.
        if (object instanceof CorrelationAction) {
            CorrelationAction other = (CorrelationAction) object;
            // Each getter result is dereferenced directly, so a null trigger, policy, condition,
            // message function, severity function or affected set on this side throws
            // NullPointerException.
            if (!getTrigger().equals(other.getTrigger())) return false;
            if (!getPolicy().equals(other.getPolicy())) return false;
            if (!getCondition().equals(other.getCondition())) return false;
            if (!getMessageFunction().equals(other.getMessageFunction())) return false;
            if (!getSeverityFunction().equals(other.getSeverityFunction())) return false;
            // Compares the held set itself against the other side's getAffected, which on this
            // class returns a copy. This relies on PatternElementNumbers equality going by
            // content.
            if (!getNonCopiedAffected().equals(other.getAffected())) return false;
            return true;
        }
        return false;
    }

    /**
	 * Adds the elementNumber to the affected PatternElementNumbers
	 * @param elementNumber the PatternElementNumber
	 */
    protected void addAffected(PatternElementNumber elementNumber) {
        getNonCopiedAffected().addElementId(elementNumber);
    }

    /**
	 * Removes the elementNumber from the affected PatternElementNumebrs
	 * @param elementNumber the PatternElementNumber
	 * 
	 * @return <code>true</code> if the elementNumber is removed, <code>false</code> otherwise.
	 */
    protected boolean removeAffected(PatternElementNumber elementNumber) {
        // Removes only the first element equal to elementNumber and then stops. This edits the
        // shared set through its iterator, so the iterator must support remove.
        Iterator iter = getNonCopiedAffected().getElementIdsIterator();
        while (iter.hasNext()) {
            PatternElementNumber element = (PatternElementNumber) iter.next();
            if (element.equals(elementNumber)) {
                iter.remove();
                return true;
            }
        }
        return false;
    }

    /**
	 * Sets a new condition for the CorrelationAction
	 * @param condition the SingleAttributeCondition
	 */
    protected void setCondition(SingleAttributeCondition condition) {
        this.condition = condition;
    }

    /**
	 * Sets a new MessageFunction for the CorrelationAction
	 * @param messageFunction the MessageFunction
	 */
    protected void setMessageFunction(MessageFunction messageFunction) {
        this.messageFunction = messageFunction;
    }

    /**
	 * Sets a new Policy for the CorrelationAction
	 * @param policy the Policy
	 */
    protected void setPolicy(Policy policy) {
        this.policy = policy;
    }

    /**
	 * Sets a new SeverityFunction for the CorrelationAction
	 * @param severityFunction the SeverityFunction
	 */
    protected void setSeverityFunction(SeverityFunction severityFunction) {
        this.severityFunction = severityFunction;
    }

    /**
	 * Sets a new trigger PatternElementNumber for the CorrelationAction
	 * @param trigger the PatternElementNumber
	 */
    public void setTrigger(PatternElementNumber trigger) {
        this.trigger = trigger;
    }

    /**
	 * Sets the description for the CorrelationAction
	 * @param description the description
	 */
    protected void setDescription(String description) {
        this.description = description;
    }

    private PatternElementNumbers getNonCopiedAffected() {
        return affected;
    }
}
