package dortanor.common.correlation.types;

/**
 * This interface represents an editable correlation rule. The
 * rule actions can be changed editable correlation rule. This interface
 * have same capabilities as the <code>{@link dortanor.common.correlation.types.CorrelationRule}</code> object.
 *
 */
public interface MutableCorrelationRule extends CorrelationRule {
    /**
     * Add a new action to the rule.
     * @param item the correlation action to be added.
     */
    public void addAction(CorrelationAction item);

    /**
     * Remove an existing action.
     * @param item the correlation action to be removed.
     */
    public void removeAction(CorrelationAction item);
}
