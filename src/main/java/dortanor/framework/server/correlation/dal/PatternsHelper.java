/*
 * Builds a TQL pattern that selects "correlationRule" objects whose "ruleName" is one of the given
 * names. The pattern is a one-node graph on CorrelationConstants.RULE_NODE, placed in the report
 * pattern group. getRulesByNamePattern builds the conditions and node, and createPGraph wraps the
 * graph into the pattern definition.
 */
package dortanor.framework.server.correlation.dal;

import dortanor.common.correlation.types.CorrelationConstants;
import dortanor.common.system.types.collections.StringList;

import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;

public class PatternsHelper {

	/**
	 * Builds a pattern selecting correlation rules by name.
	 */
	public static ModifiablePattern getRulesByNamePattern(StringList names) {
		// Same class name that rule2Object uses when creating rule objects, but with the flag set
		// to false, where ConfigurationAdapter's queries pass true.
		ElementClassCondition classCondition = PatternConditionFactory
				.createElementClassCondition("correlationRule",
						false);

		ModifiableElementPropertiesCondition propertiesCondition = PatternConditionFactory
				.createElementPropertiesCondition();
		// One IN condition over the names, taken from the list as an array; a null list fails here
		// with a NullPointerException.
		propertiesCondition.addPropertyCondition(PatternConditionFactory
				.createPropertyCondition("ruleName", ConditionOperator.IN, names.toArray(), false));
		ElementCondition nodeCondition = PatternConditionFactory
				.createElementCondition(classCondition, propertiesCondition);

		// Uses the node number that the rule readers look up in results, so a result map from this
		// pattern can be read by them.
		ModifiablePatternNode patternNode = PatternGraphFactory
				.createModifiablePatternNode(CorrelationConstants.RULE_NODE,
						nodeCondition, true, null, "");
		ModifiablePatternGraph pgraph = PatternGraphFactory.createModifiableGraph();
		pgraph.addNode(patternNode);
		ModifiablePattern pattern = createPGraph(pgraph, "get_rules_by_name");

		getRulesLayout();
		
		return pattern;
	}

	/**
	 * Layout for retrieval of rules; currently none.
	 */
	private static PatternLayout getRulesLayout() {
		return null;
	}

	/**
	 * construct the pattern definition
	 */
	private static ModifiablePattern createPGraph(ModifiablePatternGraph pgraph, String name) {
		// Takes an empty string as the first argument and the given name as the second, the same
		// argument shape as the ConfigurationAdapter queries.
		ModifiablePattern pattern = (ModifiablePattern) PatternDefinitionFactory.createPattern("",
				name, PatternGroupId.PATTERN_GROUP_REPORT,
				pgraph);

		return pattern;
	}

}
