/*
 * Stores correlation rules in the CMDB for CmdbAdapter callers, one "correlationRule" object per
 * rule, built and read through CmdbRuleHelper. Reads build a one-node ad hoc TQL pattern on
 * CorrelationConstants.RULE_NODE and run it with a layout that asks for the four rule properties.
 * The matches are then converted back into rules. Writes send add-or-update or remove-if-exist
 * operations instead. get and remove derive the object ID from the "ruleName" property through the
 * data factory. Every call creates a new CmdbApi and runs with the CMDB context of the request
 * context given at construction, the only state the adapter holds.
 */
package dortanor.framework.server.correlation.dal;

import dortanor.common.correlation.types.CorrelationConstants;
import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.correlation.types.CorrelationRules;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.server.correlation.CmdbAdapter;
import dortanor.framework.server.correlation.CmdbRequestContext;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.ModelUpdateBulksOptimistic;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.CmdbUpdatedObjectsInfo;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add.ModelUpdateAddOrUpdateObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.remove.ModelUpdateRemoveObjectsIfExist;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.PropertyCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Iterator;

public class ConfigurationAdapter implements CmdbAdapter {

	/**
	 * Supplies the data factory and CMDB context for every operation and is never replaced after
	 * construction.
	 */
	private CmdbRequestContext cmdbRequestContext;

	public ConfigurationAdapter(CmdbRequestContext cmdbRequestContext) {
		this.cmdbRequestContext = cmdbRequestContext;
	}

	/**
	 * Asks for all four keys that rule2Object writes. "tqlName" carries the serialized rule, so
	 * object2Rule cannot rebuild a result without it.
	 */
	private PatternLayout getRuleLayout(PatternElementNumber elementNumber) {
		ElementSimpleLayout elementSimpleLayout = PatternLayoutFactory
				.createElementSimpleLayout();
		elementSimpleLayout.addKey("ruleName");
		elementSimpleLayout.addKey("ruleData");
		elementSimpleLayout.addKey("isActive");
		elementSimpleLayout.addKey("tqlName");
		PatternLayout layout = PatternLayoutFactory.createLayout();
		layout.setElementLayout(elementNumber, elementSimpleLayout);
		return layout;
	}

	/**
	 * With a null propertyName the node has only the class condition, and propertyValue is
	 * ignored. Otherwise it adds one EQUEL condition. For example, getActive passes ("isActive",
	 * true), which is boxed to Boolean.TRUE, the same type rule2Object stores. The description is
	 * passed both to the node and to the pattern.
	 */
	private CmdbObjects getCmdbObjectsByProperty(String propertyName,
			Object propertyValue, String description) {
		
        PatternElementNumber nodeNumber = CorrelationConstants.RULE_NODE;
		ElementClassCondition elementClassCondition = PatternConditionFactory.createElementClassCondition(
				"correlationRule", true);
	    ElementCondition elementCondition;
		if (propertyName == null) {
			elementCondition = PatternConditionFactory.createElementCondition(elementClassCondition);
		}
		else {
			ModifiableElementPropertiesCondition propertiesCondition = PatternConditionFactory
				.createElementPropertiesCondition();

			PropertyCondition propertyCondition = PatternConditionFactory
					.createPropertyCondition(propertyName, ConditionOperator.EQUEL, propertyValue, false);
			propertiesCondition.addPropertyCondition(propertyCondition);

			elementCondition = PatternConditionFactory
					.createElementCondition(elementClassCondition, propertiesCondition, null);
		}
		
		PatternNode node = PatternGraphFactory.createPatternNode(nodeNumber, elementCondition, true, null, description);
        
		ModifiablePatternGraph patternGraph = PatternGraphFactory.createModifiableGraph();
		patternGraph.addNode(node);

		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", description,
				PatternGroupId.PATTERN_GROUP_REPORT, patternGraph);
		PatternLayout layout = getRuleLayout(nodeNumber);
		TqlQueryGetAdHocMap getAdHocMap = new TqlQueryGetAdHocMap(pattern, layout);
		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		cmdbApi.executeCMDBOperation(getAdHocMap, this.cmdbRequestContext.getCmdbContext(), true);

		// When the result has no entry for the rule node, an empty collection is returned instead,
		// so callers never receive null.
		return getAdHocMap.getResultMap().containsElementNumber(nodeNumber) ? getAdHocMap
				.getResultMap().getObjects(nodeNumber)
				: CmdbObjectFactory.createObjects();
	}
    
    /**
     * Builds the one-property set from which the data factory derives a rule's object ID, keyed by
     * name only.
     */
    private CmdbProperties getCmdbProperties(String key, String value) {
    	CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty(key, value);
    	CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
    	cmdbProperties.add(cmdbProperty);
    	return cmdbProperties;
    }
    
	/**
	 * rule2Object runs before any CMDB call, so a rule that fails to serialize sends nothing.
	 */
	public void save(CorrelationRule rule) throws DortanorException {
		
        CmdbObject cmdbObject = CmdbRuleHelper.rule2Object(cmdbRequestContext.getDataFactory(), rule);
        CmdbObjects cmdbObjects = CmdbObjectFactory.createObjects();
        cmdbObjects.add(cmdbObject);
		ModelUpdateAddOrUpdateObjects addObjects = new ModelUpdateAddOrUpdateObjects(cmdbObjects);
		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		cmdbApi.executeCMDBOperation(addObjects, this.cmdbRequestContext.getCmdbContext(), true);
        
	}

	public CorrelationRule get(String ruleName) throws DortanorException {
		
		PatternElementNumber nodeNumber = CorrelationConstants.RULE_NODE;
		ElementClassCondition elementClassCondition = PatternConditionFactory.createElementClassCondition(
				"correlationRule", true);
		
		// Derives the ID from the name alone; the query below is limited to this ID rather than to
		// a property match.
		CmdbObjectID cmdbObjectID = cmdbRequestContext.getDataFactory().createObjectID(
				"correlationRule", getCmdbProperties("ruleName", ruleName));
		
		CmdbObjectIds cmdbObjectIds = CmdbObjectIdsFactory.create();
		cmdbObjectIds.add(cmdbObjectID);
			
		ElementCondition elementCondition = PatternConditionFactory.createElementCondition(
				elementClassCondition, null, cmdbObjectIds);
		
		PatternNode node = PatternGraphFactory.createPatternNode(nodeNumber, elementCondition,
				true, null, "rule by name");
		
		ModifiablePatternGraph patternGraph = PatternGraphFactory.createModifiableGraph();
		patternGraph.addNode(node);

		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "get_rule_by_name",
				PatternGroupId.PATTERN_GROUP_REPORT, patternGraph);
		PatternLayout layout = getRuleLayout(nodeNumber);
		TqlQueryGetAdHocMap getAdHocMap = new TqlQueryGetAdHocMap(pattern, layout);
		
		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		cmdbApi.executeCMDBOperation(getAdHocMap, this.cmdbRequestContext.getCmdbContext(), true);
		
		TqlResultMap resultMap = getAdHocMap.getResultMap();
		CorrelationRule rule = null;
		CmdbObjects cmdbObjects = null;
        // A rule is built only when the node holds exactly one object. In any other case,
        // including no match, the method returns null. The object is then fetched by the ID
        // computed above.
        if (resultMap.containsElementNumber(nodeNumber) && (cmdbObjects = resultMap.getObjects(nodeNumber)).size() == 1) {
           cmdbObjects = resultMap.getObjects(nodeNumber);
           CmdbObject cmdbObject = (CmdbObject) cmdbObjects.get(cmdbObjectID);
           rule = CmdbRuleHelper.object2Rule(cmdbObject);
        }
        return rule;
	}

	
	/**
	 * Reports true when the bulk update info lists any updated-objects entry after execution;
	 * unlike removeByTql it does not read the removed count.
	 */
	public boolean remove(String ruleName) throws DortanorException {
		
		CmdbObjectID cmdbObjectID = cmdbRequestContext.getDataFactory().createObjectID(
				"correlationRule", getCmdbProperties("ruleName", ruleName));

		ModelUpdateBulksOptimistic removeObject = new ModelUpdateBulksOptimistic();
		ModelUpdateRemoveObjectsIfExist optimisticModelUpdate = new ModelUpdateRemoveObjectsIfExist(
				cmdbObjectID);
		removeObject.addOptimisticModelUpdateOperation(optimisticModelUpdate);
		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		cmdbApi.executeCMDBOperation(removeObject, this.cmdbRequestContext.getCmdbContext(), true);
		return removeObject.getModelUpdateBulkInfo().getObjectsInfo().hasNext();
	}

	/**
	 * Finds the rules through "ruleData", which holds the TQL name, and removes all of them in one
	 * bulk. The return value is the sum of getRemovedCount over the info entries: for example,
	 * entries with counts 2 and 1 give 3. When nothing matches, no removal is sent and 0 is
	 * returned.
	 */
	public int removeByTql(String tqlName) throws DortanorException {
		
		CmdbObjects cmdbObjects = getCmdbObjectsByProperty("ruleData", tqlName, "get_rule_by_tql_name");

		int numOfObjectsRemoved = 0;
		if (cmdbObjects.size()>0) {
			
			CmdbObjectIds cmdbObjectIds = CmdbObjectIdsFactory.create();
			ReadOnlyIterator iter = cmdbObjects.getObjectsIterator();
			while(iter.hasNext()) {
				CmdbObjectID cmdbObjectID = ((CmdbObject) iter.next()).getID();
				cmdbObjectIds.add(cmdbObjectID);
			}
			ModelUpdateBulksOptimistic removeObjects = new ModelUpdateBulksOptimistic();
			ModelUpdateRemoveObjectsIfExist optimisticModelUpdate = new ModelUpdateRemoveObjectsIfExist(
					cmdbObjectIds);
			removeObjects.addOptimisticModelUpdateOperation(optimisticModelUpdate);
			CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
			cmdbApi.executeCMDBOperation(removeObjects, this.cmdbRequestContext.getCmdbContext(), true);
			
			ReadOnlyIterator iter1 = removeObjects.getModelUpdateBulkInfo().getObjectsInfo();
			while(iter1.hasNext()) {
				CmdbUpdatedObjectsInfo info = (CmdbUpdatedObjectsInfo) iter1.next();
				numOfObjectsRemoved += info.getRemovedCount();
			}
			
		}
		return numOfObjectsRemoved;
	}

	/**
	 * A null property name makes the query match every "correlationRule" object, whatever its
	 * property values.
	 */
	public CorrelationRules getAll() throws DortanorException {
		
        CmdbObjects cmdbObjects = getCmdbObjectsByProperty(null, null, "get_all_correlation_rules");
		return CmdbRuleHelper.objects2rules(cmdbObjects);
        
	}

	public CorrelationRules getActive() throws DortanorException {
		
		CmdbObjects cmdbObjects = getCmdbObjectsByProperty("isActive", true, "get_active_correlation_rules");
		return CmdbRuleHelper.objects2rules(cmdbObjects);
		
	}


	/**
	 * All rules are converted before the single add-or-update call. A serialization failure in any
	 * rule therefore stops the method before anything is written.
	 */
	public void save(CorrelationRules rules) throws DortanorException {
        
        CmdbObjects cmdbObjects = CmdbObjectFactory.createObjects();
        Iterator iter = rules.iterator();
        while(iter.hasNext()) {
        	
        	CmdbObject cmdbObject = CmdbRuleHelper.rule2Object(cmdbRequestContext.getDataFactory(), (CorrelationRule)iter.next());
            cmdbObjects.add(cmdbObject);
        }
		
		ModelUpdateAddOrUpdateObjects addObjects = new ModelUpdateAddOrUpdateObjects(cmdbObjects);
		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		cmdbApi.executeCMDBOperation(addObjects, this.cmdbRequestContext.getCmdbContext(), true);
        
	}


	/**
	 * Looks up "ruleData" rather than "tqlName", because rule2Object stores the TQL name there.
	 */
	public CorrelationRules getByTql(String tqlName) throws DortanorException {
		
		CmdbObjects cmdbObjects = getCmdbObjectsByProperty("ruleData", tqlName, "get_correlation_rules_by_tql_name");
		return CmdbRuleHelper.objects2rules(cmdbObjects);
		
	}
	
	
    	
}
