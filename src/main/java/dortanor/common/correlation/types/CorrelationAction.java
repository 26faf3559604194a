package dortanor.common.correlation.types;

import dortanor.common.messagefunction.MessageFunction;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;

/**
 * One action links a trigger pattern element to the affected elements, with the condition, policy,
 * severity and message that apply to it.
 */
public interface CorrelationAction {

    /**
     * @return The condition attribute that has to be satisfied in order to the trigger node to be corelated
     *          to an affected node.
     */
    public SingleAttributeCondition getCondition();

    /**
     * @return The policy which the cell's satisfied values must meet in order to the trigger node to be corelted
     *         to an affected node.
     */
    public Policy getPolicy();

    /**
     * @return The severity function of this CorrelationAction
     */
    public SeverityFunction getSeverityFunction();


    /**
     * @return The message function of this CorrelationAction.
     */
    public MessageFunction getMessageFunction();

    /**
     * @return The affected pattern nodes to which the trigger node cells will be propagated.
     */
    public PatternElementNumbers getAffected();

    /**
     * @return The trigger pattern element number.
     */
    public PatternElementNumber getTrigger();

    /**
     * @return The description of this correlation action.
     */
    public String getDescription();
}
