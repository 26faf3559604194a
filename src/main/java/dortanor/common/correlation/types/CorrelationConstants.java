/*
 * Shared constants for correlation rules: the rule's class and super class names, attribute key
 * strings, a fixed pattern element number for the rule node, and a size limit for rule data.
 */
package dortanor.common.correlation.types;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;

public interface CorrelationConstants {
    public String CORRLEATION_RULE_CLASS ="correlationRule";
    public String RULE_NAME = "ruleName";
    public String RULE_DATA = "tqlName";
    public String TQL_NAME = "ruleData";
    public String IS_ACTIVE ="isActive";
    /**
     * Created once when the interface initializes; interface fields are implicitly public, static
     * and final.
     */
    public PatternElementNumber RULE_NODE = PatternElementNumberFactory.createElementNumber(11);
    public String CORRLEATION_RULE_SUPER_CLASS = "configuration";
    public int RULE_DATA_SIZE_LIMIT = 1999;
}
