package dortanor.common.correlation.types;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;

/**
 * This read-only interface represents a correlation rule. The rule can be accessed
 * at runtime, and used to get correlation actions.
 *
 */
public interface CorrelationRule extends Serializable{

    /**
     * @return The name of this rule.
     */
    public String getName();

    /**
     * @return The name of the tql of this rule.
     */
    public String getTqlName();

    /**
     * @return The description of this rule.
     */
    public String getDescription();

    /**
     * @return true if this rule is active, false otherwise.
     */
    public boolean isActive();

    /**
     * Get the correlation actions associated with the
     * supplied trigger number.
     * @param trigger the trigger pattern element number.
     * @return the associated <code>Actions</code>.
     */
    public Actions getActions(PatternElementNumber trigger);

    /**
     * Get the correlation actions which apply on objects only.
     * @return Actions object which have triggers that are objects.
     */
    public Actions getObjectActions();

    /**
     * Get the correlation actions which apply on links only.
     * @return Actions object which have triggers that are links.
     */
    public Actions getLinkActions();
}
