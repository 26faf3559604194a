package dortanor.framework.shared.correlation;

import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.correlation.types.CorrelationRules;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.manage.subsystem.SubsystemManager;

import java.util.List;

/**
 * Manages correlation rules: reading and listing them, creating, updating and deleting them,
 * switching them on or off, and finding which rules depend on given TQLs or attributes. Methods
 * that change rules throw DortanorException; lookups by name pass the rule name as the key.
 */
public interface CorrelationRuleManager extends SubsystemManager {
	
	// ----------------------------------
	// Rule data
	// ----------------------------------
	
	/**
	 * returns a list of all existing correlation rules name.
	 * @return - list of String correlation rules name.
	 */
	public List getCorrelationRulesName();
	
	/**
	 * returns a specific correlation rule by name.
	 * @param ruleName- the name of the rule.
	 * @return - a correlation rule.
	 */
	public CorrelationRule getCorrelationRule(String ruleName) throws DortanorException;
		
	/**
	 * creates a new correlation rule.
	 * @param correlationRule - the correlation rule to create.
	 */
	public void createCorrelationRule(CorrelationRule correlationRule) throws DortanorException;
	
	/**
	 * creates a new group of correlation rules.
	 * @param correlationRules - the correlation rules to create.
	 */
	public void createCorrelationRules(CorrelationRules correlationRules) throws DortanorException;
	
	/**
	 * deletes a correlation rule by name.
	 * @param ruleName - the name of the rule to delete.
	 */
	public void deleteCorrelationRule(String ruleName) throws DortanorException;
	
	/**
	 * updates a correlation rule.
	 * @param correlationRule - the correlation rule to update
	 */
	public void updateCorrelationRule(CorrelationRule correlationRule) throws DortanorException;
	
	/**
	 * return all correlation rules.
	 * @return - correlation rules.
	 */
	public CorrelationRules getCorrelationRules();
	
	/**
	 * return all active correlation rules.
	 * @return - active rules.
	 */
	public CorrelationRules getActiveCorrelationRules();
	
	/**
	 * returns a list of correlation rules name that using the given tql.
	 * @param tqlName - the name of the tql.
	 * @return - list of correlation rules names.
	 */
	public StringVector getCorrelationRulesNameBasedOnPql(String tqlName);
	
	/**
	 * returns a list of correlation rules name that using the given tqls.
	 * @param tqlsName - the names of the tqls.
	 * @return - list of correlation rules names.
	 */
	public StringVector getCorrelationRulesNameBasedOnPqls(StringVector tqlsName);
	
	// ----------------------------------
	// Rule operations
	// ----------------------------------
	
	/**
	 * changes correlation rule state to active or inactive.
	 * @param ruleName - the name of the rule.
	 * @param activeState - the state of the rule.
	 */
	public void setRuleActiveState(String ruleName, boolean activeState) throws DortanorException;
	
	/**
	 * checks if a rule name is already in use.
	 * @param ruleName - the name of the rule.
	 * @return - if the name of the rule is in use.
	 */
	public boolean isExist(String ruleName);

	/**
	 * checks which rules are affected when trying to delete an attribute.
	 * @param attrNames
	 */
	public StringVector ruleNamesContainingDeletedAttr(StringVector attrNames) throws Exception;
	
	/**
	 * removes a map id from the cash.
	 * @param mapID - the ID of the map.
	 */
	public void closeMap(Integer mapID) throws Exception;

        /**
         *
         * @param level represent the level of each rule in the relationship tree.
         * @param rules represent list of rules names that should be checked.
         * @return  return list of rules.
         */
        public CorrelationRules getShowImpactRulesList(int level, StringVector rules) throws DortanorException;

        /**
         * 
         * @param level represent the level of each rule in the relationship tree.
         * @param rules represent list of rules names that should be checked.
         * @return return list of rules.
         * @throws dortanor.common.system.exceptions.DortanorException Dortanor exception.
         */
        public CorrelationRules getShowCorrRulesList(int level, StringVector rules) throws DortanorException;
	
	/**
	 * saves correlationRule holder to the database.
	 */
	public void saveCorrelation() throws DortanorException;
	}
