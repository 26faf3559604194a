package dortanor.server.correlation;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.ImpactData;
import dortanor.common.system.types.correlation.TopoAttrNameToValue;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.correlation.TopologyRuleAsMapLink;
import dortanor.common.system.types.correlation.TopologyUtils;
import dortanor.common.system.types.events.BooleanWrapper;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventContainerIdList;
import dortanor.common.system.types.events.IntegerWrapper;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ImpactDataVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.utils.errors.ErrorMsgUtil;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Computes base impact (which objects a trigger affects) and base root cause (which triggers
 * explain an affected object) from the topology rules kept in the shared static tables. All state
 * is static, so every instance reads and writes the same rule, correlation and result tables.
 */
public final class EventTopologyRulesManager extends EventRulesManager
		implements PackageDeployer {
	private static Hashtable topoRuleHashTable = null;
	private static Hashtable correlationData = null;
	private static Hashtable mapResults = null;
	/**
	 * Sentinel severity meaning "no category state given". Compared with equals and intValue, so
	 * any Integer holding -1 also counts as worst case.
	 */
	private static final Integer WORST_CASE = new Integer(-1);

	

	/**
	 * Fills in every attribute the rule defines for this trigger but the object holder lacks,
	 * taking the value from the rule. Attributes already present are kept as they are. If the rule
	 * or trigger is not found, the NullPointerException is swallowed and the holder is returned
	 * unchanged.
	 */
	private static ObjectStateHolder setAllAttrsOfTrriger(
			ObjectStateHolder triggerInfo, String ruleName) {
		TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName,
				EventContainerId.Factory.restoreId(triggerInfo));
		try {
			Iterator attrNames = triggerAttrs.getAllAttrNames();
			while (attrNames.hasNext()) {
				String attrName = (String) attrNames.next();
				try {
					// if the landscape did not return the attribute it's
					// retrived from the topology rule.
					AttributeStateHolder attrSH = triggerInfo
							.getAttribute(attrName);

					if (attrSH == null) {
						Object topoAttrNameToValue = triggerAttrs
								.findAttrValueByAttrName(attrName);
						Object value = ((TopoAttrNameToValue) topoAttrNameToValue)
								.getAttrValueByAttrName(attrName);
						triggerInfo.setAttribute(new AttributeStateHolder(
								attrName, value));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		} catch (NullPointerException ex) {

		}

		return triggerInfo;

	}

	/**
	 * Throws NullPointerException when no rule has this name. Returns null when the rule has no
	 * entry for the trigger id.
	 */
	private static TopoTriggerState getAttrsOfTrigger(String ruleName,
			EventContainerId triggerId) {
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr) topoRuleHashTable
				.get(ruleName);
		Hashtable triggers = rule.getTriggersAndState();
		TopoTriggerState triggerAttrs = (TopoTriggerState) triggers
				.get(triggerId);
		return triggerAttrs;
	}

	/**
	 * Parses the XML request, gathers the impact of each trigger id without duplicates, filters it
	 * and renders it as XML. On any failure the stack trace is printed and an empty string is
	 * returned, never null.
	 */
	public String getBaseImpact(String xmlInputData) {
		if (cat.isDebugEnabled())
			cat.debug("getBaseImpact got input : " + xmlInputData);

		CmdbIdsVector triggerIds = new CmdbIdsVector();
		Hashtable categoryAndState = new Hashtable();
		Hashtable filter = new Hashtable();
		String layout = null;
		ImpactDataVector impactDataVector = new ImpactDataVector();
		String xmlOutputData = new String();
		Vector triggerIdsAndLayout = new Vector(2);

		try {

			ObjectStateHolder objSH = ObjectStateHolder.parseXml(xmlInputData);

			triggerIdsAndLayout = setBaseImpactInput(triggerIds,
					categoryAndState, filter, layout, objSH);
			triggerIds = (CmdbIdsVector) triggerIdsAndLayout.get(0);
			// The layout is optional. A missing second element leaves the layout null instead of
			// failing the request.
			try {
				layout = (String) triggerIdsAndLayout.get(1);
			} catch (Exception ex) {
			}

			EventContainerIdList triggerIdsList = cmdbIdsVectorToEventContainerIdList(triggerIds);
			for (int i = 0; i < triggerIdsList.size(); i++) {
				EventContainerId triggerId = triggerIdsList.get(i);
				// A fresh BooleanWrapper(true) per trigger makes the first rule that yields
				// instances skip building impact data for that trigger only. The recursion then
				// clears the flag for all later results.
				ImpactDataVector tempImpactDataVector = getImpact(triggerId,
						categoryAndState, new BooleanWrapper(true));

				for (int j = 0; j < tempImpactDataVector.size(); j++) {
					ImpactData impactData = (ImpactData) tempImpactDataVector
							.get(j);
					// Deduplication depends on ImpactData equality, so impact reached through
					// several triggers appears once.
					if (!impactDataVector.contains(impactData))
						impactDataVector.add(impactData);
				}

			}

			impactDataVector = getFilteredBaseImpact(impactDataVector, filter,
					layout);

			xmlOutputData = buildOutPut(impactDataVector, layout);

		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (cat.isDebugEnabled())
			cat.debug("outputData : " + xmlOutputData);

		return xmlOutputData;
	}

	
	/**
	 * Entry point for one object. Afterwards, if the object itself was only an affected id and no
	 * rule gave it impact data, an entry flagged true with null rule data is added so the caller
	 * still gets a row for it.
	 */
	public ImpactDataVector getImpact(EventContainerId objectId,
			Hashtable categoryAndState, BooleanWrapper triggerOnly)
			throws Exception {

		HashSet objectSet = new HashSet();
		ImpactDataVector impactDataVector = new ImpactDataVector();

		objectSet.add(objectId);

		HashSet affectedIdsVector = new HashSet(); // contains
													// non-trigger
													// affected
		Hashtable triggerAndState = new Hashtable(); // contains the
														// calculated
														// severity of
														// each
														// object.
		impactDataVector = getImpact(objectSet, new HashSet(),
				impactDataVector, affectedIdsVector, categoryAndState,
				triggerAndState, triggerOnly);

		Iterator iter = affectedIdsVector.iterator();
		// Only the queried object gets this placeholder. Other affected ids collected during the
		// recursion are ignored here.
		while (iter.hasNext()) { // creates impactData for non-triggers
			EventContainerId id = (EventContainerId) iter.next();
			if (id.equals(objectId)) {
				ImpactData impactData = impactDataVector.getImpactDataById(id);
				if (impactData == null) {
					String className = getClassName(id);
					impactData = new ImpactData(id, null, null, null, className,
							true);
					impactDataVector.add(impactData);
				}

			}
		}

		return impactDataVector;

	}

	/**
	 * Recursive walk. For each rule, the ids that are real triggers are grouped by trigger node,
	 * the rule's PQL is run toward the affected nodes, and the affected ids not yet seen are fed
	 * back in as new triggers. existingIds is what stops the recursion. An id is added there once
	 * it qualifies as a trigger, and buildPotentialtriggersSet skips it from then on.
	 */
	public ImpactDataVector getImpact(HashSet triggerIdsVector,
			HashSet existingIds, ImpactDataVector impactDataVector,
			HashSet affectedIdsVector, Hashtable categoryAndState,
			Hashtable triggerAndState, BooleanWrapper triggerOnly)
			throws Exception {

		Enumeration rulesEnum = topoRuleHashTable.elements();
		CorrelationStatistics corrStat = new CorrelationStatistics();

		while (rulesEnum.hasMoreElements()) {
			EventTopologyRuleAttr rule = (EventTopologyRuleAttr) rulesEnum
					.nextElement();

			String pqlName = rule.getPqlName();
			String ruleName = rule.getRuleName();
			IntegerVector affectedNodes = rule.getAffectedNodeNumbers();
			Hashtable triggersTable = rule.getTriggersAndState();

			// The returned table mixes Integer node-number keys with one String key that carries
			// the updated severity table. That key must be removed before the keys are read as
			// node numbers, or the Integer cast fails.
			Hashtable triggersByNode = buildRealTriggersSet(triggerIdsVector,
					triggersTable, existingIds, affectedIdsVector,
					categoryAndState, rule, triggerAndState);
			triggerAndState = (Hashtable) triggersByNode.get("triggerAndState");
			triggersByNode.remove("triggerAndState");
			Enumeration nodeNumbersEnum = triggersByNode.keys();
			Hashtable pqlInstances;

			while (nodeNumbersEnum.hasMoreElements()) {
				Integer triggerNodeNumber = (Integer) nodeNumbersEnum
						.nextElement();
				HashSet triggersSet = (HashSet) triggersByNode
						.get(triggerNodeNumber);

				try {
					pqlInstances = getPQL(pqlName, triggersSet,
							triggerNodeNumber, affectedNodes, true, corrStat);
				} catch (DortanorEventException ex) {
					// A rule whose PQL call fails is skipped for this node, and the rest of the
					// walk goes on.
					continue;
				}

				if (!triggerOnly.getValue())
					impactDataVector = buildImpactData(pqlInstances, ruleName,
							impactDataVector, triggerNodeNumber);
				else
					triggerOnly.setValue(false);

				if (pqlInstances != null && !pqlInstances.isEmpty()) {
					HashSet potentialTriggersSet = buildPotentialtriggersSet(
							pqlInstances, existingIds);
					getImpact(potentialTriggersSet, existingIds,
							impactDataVector, affectedIdsVector,
							categoryAndState, triggerAndState, triggerOnly);
				}
			}

		}

		return impactDataVector;

	}

	/**
	 * Splits the given ids into triggers of this rule, grouped by trigger node number, and
	 * non-triggers, which are added to affectedIdsVector. A trigger qualifies when a condition of
	 * its node matches a requested category and either no state was given or the object fits the
	 * condition. It is then recorded with its severity in triggerAndState.
	 */
	private Hashtable buildRealTriggersSet(HashSet triggerIdsVector,
			Hashtable triggersTable, HashSet existingIds,
			HashSet affectedIdsVector, Hashtable categoryAndState,
			EventTopologyRuleAttr rule, Hashtable triggerAndState)

	{
		Iterator triggersIter = triggerIdsVector.iterator();
		Hashtable returnedTable = new Hashtable();
		ObjectStateHolder objSH = null;
		boolean categoryExists = false;
		String ruleName = rule.getRuleName();
		// worstCase is never reset inside the loops. Once one id or category hits the worst case,
		// every later id in this call also gets severity -1.
		boolean worstCase = false;

		while (triggersIter.hasNext()) {
			EventContainerId id = (EventContainerId) triggersIter.next();
			// Ids the rule does not list as triggers are counted as affected only.
			if (triggersTable.containsKey(id)) {
				if (affectedIdsVector.contains(id)) { // in case of recovery
														// the id can exist in
														// both triggers and
														// affecteds. always the
														// affected will be
														// removed.
					affectedIdsVector.remove(id);
				}
				TopoTriggerState triggerState = (TopoTriggerState) triggersTable
						.get(id);
				Integer nodeNumber = triggerState.getTriggerNodeNumber();
				TopoTriggerNodeBase trigger = rule
						.getTriggerByNodeNumber(nodeNumber);

				// With no category state, a single placeholder category is inserted so the loop
				// below runs once. It matches no condition unless a condition's category equals
				// that key. This mutates the caller's table, so later rules and recursive calls
				// see the placeholder too.
				if (categoryAndState == null || categoryAndState.isEmpty()) {
					worstCase = true;
					if (categoryAndState == null)
						categoryAndState = new Hashtable();
					categoryAndState.put("test", WORST_CASE);
				}
				Enumeration categories = categoryAndState.keys();

				while (categories.hasMoreElements()) {
					String category = (String) categories.nextElement();
					Integer state = (Integer) categoryAndState.get(category);

					String attrState = CategoryTools
							.getOperStateAttrNameByCategory(category);

					Vector conditions = trigger.getConditions();

					// With a real state, the object holder is loaded and its operational-state
					// attribute is set. A severity already computed earlier in this walk replaces
					// the requested state, so a severity carries forward along the chain.
					if (state != null && !state.equals(WORST_CASE)) {
						objSH = getObjSH(id, "object");
						try {
							// we set the calculated severity to the object,
							// in order that all base impact mechanism
							// normally
							Integer currentSeverity = (Integer) triggerAndState
									.get(id);
							if (currentSeverity != null)
								state = currentSeverity;

							objSH.setAttribute(new AttributeStateHolder(
									attrState, state));

							

						}

						catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					else {
						worstCase = true;
					}

					for (int i = 0; i < conditions.size(); i++) {
						TopologyCondition condition = (TopologyCondition) conditions
								.get(i);

						if (condition.getCategory().equals(category)) {
							categoryExists = true;
							ActionInvocationData action = condition.getAction();
							int severity;

							if (!worstCase)
								severity = calculateSeverityForBaseImpact(
										action, objSH, ruleName, category);
							else
								severity = WORST_CASE.intValue();

							// objSH is only set when a real state was given. For null or
							// worst-case state the short-circuit keeps fitsCondition from seeing
							// it.
							if (state == null
									|| state.intValue() == WORST_CASE
											.intValue()
									|| TopologyBase.fitsCondition(condition,
											objSH)) {
								HashSet triggersSet = (HashSet) returnedTable
										.get(nodeNumber);

								if (triggersSet == null) {
									triggersSet = new HashSet();
									returnedTable.put(nodeNumber, triggersSet);
								}
								triggerAndState.put(id,
										new Integer(severity));
								triggersSet.add(id);

								if (!existingIds.contains(id)) {
									existingIds.add(id);
								}
							}
						}

					}

				}

				if (categoryExists == false)
					if (cat.isDebugEnabled())
						cat
								.debug("No categories exist. No base impact results");
			}

			else {

				if (!affectedIdsVector.contains(id))
					affectedIdsVector.add(id);

			}
		}
		// Passed back through the same table. The caller unpacks and removes this key.
		returnedTable.put("triggerAndState", triggerAndState);
		return returnedTable;
	}

	public boolean isExist(String ruleName) {
		boolean exist = false;
		if (topoRuleHashTable.containsKey(ruleName))
			exist = true;
		return exist;
	}

	/**
	 * Collects the affected ids from the PQL results that have not yet taken part as triggers.
	 * These become the next level of the impact walk.
	 */
	private HashSet buildPotentialtriggersSet(Hashtable pqlInstances,
			HashSet existingIds) {
		HashSet idsSet = new HashSet();
		Hashtable affectedTable;
		ObjectStateHolderVector affectedsVector;
		HashSet affecteds;
		Iterator valuesIter = pqlInstances.values().iterator();

		while (valuesIter.hasNext()) {
			affectedTable = (Hashtable) valuesIter.next();
			Iterator affectedsTablesIter = affectedTable.values().iterator();
			while (affectedsTablesIter.hasNext()) {
				affectedsVector = (ObjectStateHolderVector) affectedsTablesIter
						.next();
				affecteds = new HashSet(affectedsVector.getIdVector().values());
				Iterator affectedsIter = affecteds.iterator();
				while (affectedsIter.hasNext()) {
					Integer id = (Integer) affectedsIter.next();
					if (!existingIds.contains(id)) {
						idsSet.add(id);
					}
				}
			}
		}

		return idsSet;

	}

	/**
	 * Adds one ImpactData per trigger found in the PQL results. For a trigger that already has an
	 * entry, the old entry is removed and re-added as it was, so the new affecteds are not merged
	 * into it.
	 */
	private ImpactDataVector buildImpactData(Hashtable pqlInstances,
			String ruleName, ImpactDataVector impactDataVector,
			Integer triggerNodeNumber) throws Exception {
		Enumeration idsEnum = pqlInstances.keys();
		ObjectStateHolderVector affectedsVecFromTable;
		ImpactData impactData;
		EventContainerIdList ids = impactDataVector.getIds();
		while (idsEnum.hasMoreElements()) {
			affectedsVecFromTable = new ObjectStateHolderVector();
			EventContainerId id = (EventContainerId) idsEnum.nextElement();
			Hashtable affectedResultsTable = (Hashtable) pqlInstances.get(id);
			Iterator iter = affectedResultsTable.values().iterator();
			// The set holds the per-node result vectors themselves, not individual object holders.
			HashSet affectedsSetFromTable = new HashSet(affectedResultsTable
					.values());
			// extracts from the table the vectors with the affecteds
			while (iter.hasNext()) {
				affectedsVecFromTable
						.addAll((ObjectStateHolderVector) iter.next());
			}

			// build impact data based on the trigger ID and put it in the
			// vector
			if (ids != null && ids.contains(id)) { // recovery of already
													// occurred event
				impactData = impactDataVector.getImpactDataById(id);
				impactDataVector.remove(impactData);
			} else {
				String className = getClassName(id);
				impactData = new ImpactData(id, ruleName, triggerNodeNumber,
						affectedsSetFromTable, className, false);
			}

			impactDataVector.add(impactData);
		}

		return impactDataVector;

	}

	/**
	 * Builds the root-cause map for one affected object. The tree is rooted at that object with
	 * map node -10. The flattened map is stored in mapResults under a new CMDB id and returned
	 * with "uniqueId" and "linkEndsClass" but without "category".
	 */
	public Hashtable getBaseRootCause(EventContainerId objectId, String category)
			throws DortanorException {
		int mapNodeInt = -10;
		IntegerWrapper mapNode = new IntegerWrapper();
		mapNode.setValue(mapNodeInt);

		HashSet objectSet = new HashSet();
		Hashtable mapNodes = new Hashtable();
		HashSet existingIds = new HashSet();

		// UniqueId to the Map object
		CmdbObjectID uniqueId = getCmdbObjectId();

		DefaultMutableTreeNode treeNode = null;

		Hashtable idToRules = new Hashtable();

		objectSet.add(objectId);

		try {
			String className = getClassName(objectId);
			ObjectStateHolder objSH;
			if(objectId.isLink()){
				CmdbLinkID id = EventContainerId.getLinkId(objectId);
				objSH = new ObjectStateHolder(className, 6, id);
				
			}
			else{
				CmdbObjectID id = EventContainerId.getObjectId(objectId);
				 objSH = new ObjectStateHolder(className, 6, id);
			}
			objSH.setAttribute(new AttributeStateHolder("map_node", new Integer(
					mapNode.getValue())));

			objSH.setAttribute(new AttributeStateHolder("data_isaffected",
					Boolean.TRUE));

			

			treeNode = new DefaultMutableTreeNode(objSH);
			getBaseRootCause(objectSet, existingIds, category, treeNode, true,
					mapNode, idToRules);
			buildMapForRootCause(treeNode, mapNodes);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DortanorException(ex);
		}

		// A map with zero or one node means no trigger was found, which is reported as event error
		// 60026.
		if (mapNodes.isEmpty() || mapNodes.size() == 1)
			throw ErrorMsgUtil.getEventException(60026);

		setFullResultFormat(mapNodes);
		

		mapResults.put(uniqueId, mapNodes);

		printMapTable(mapNodes);

		// the topology rule structure is calculated
		TopologyRuleAsMapLink topologyRuleAsMapLink = TopologyUtils
				.setLinkEnds(mapNodes);
		mapNodes.put("uniqueId", uniqueId);
		mapNodes.put("linkEndsClass", topologyRuleAsMapLink);
		mapNodes.put("category", category);

		// the returned table leaves out the category
		Hashtable clonedMap = new Hashtable(mapNodes);
		clonedMap.remove("category");
		return clonedMap;
		
	}

	/**
	 * Recursive upward walk. The correlation data tells which rule lists each id as affected. For
	 * every active rule, the PQL is run from the affected node back to its trigger nodes, and only
	 * active triggers of the category are kept. Tree nodes are then built and the walk repeats on
	 * the triggers reached. Ids no active rule lists are added as final triggers.
	 */
	private IntegerWrapper getBaseRootCause(HashSet ids, HashSet existingIds,
			String category, DefaultMutableTreeNode treeNode, boolean root,
			IntegerWrapper mapNode, Hashtable idToRules) throws Exception {

		if (cat.isDebugEnabled())
			cat.debug("in getBaseRootCause");

		Hashtable affectedsHash = new Hashtable();
		Hashtable nodeToId = new Hashtable();
		CorrelationData corrData;
		HashSet potentialAffectedsSet = null;
		boolean isActive;
		HashSet affectedIds;
		EventTopologyRuleAttr rule;
		String className = null;

		// ids that are not found as affected by any active rule
		HashSet lastTriggers = new HashSet(ids);

		CorrelationStatistics corrStat = new CorrelationStatistics();

		if (ids.isEmpty())
			return mapNode;

		Iterator corrDataIter = correlationData.values().iterator();

		// existingIds is cleared on each level, so it only spreads first-seen tracking within one
		// call. idToRules, which persists across levels, is what stops an id-and-rule pair from
		// being handled twice.
		existingIds.clear();
		while (corrDataIter.hasNext()) {
			boolean firstTime = false;
			corrData = (CorrelationData) corrDataIter.next();
			String ruleName = corrData.getRuleName();

			rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
			isActive = rule.getIsActive();
			// the rule is not active - don't take it into account
			if (!isActive)
				continue;
			Integer affectedNodeNumber = corrData.getAffectedNodeNumber();
			EventContainerId affectedIdFromCorrTable = corrData.getContainerId();

			// checks wether this id is part of the original IDs
			if (ids.contains(affectedIdFromCorrTable)) {
				lastTriggers.remove(affectedIdFromCorrTable);

				if (!existingIds.contains(affectedIdFromCorrTable)) {
					StringVector rules = new StringVector();
					rules.add(ruleName);
					idToRules.put(affectedIdFromCorrTable, rules);

					existingIds.add(affectedIdFromCorrTable);
					firstTime = true;
				}

				else { // this id has been encountered before
					StringVector rules = (StringVector) idToRules
							.get(affectedIdFromCorrTable);

					if (!rules.contains(corrData.getRuleName())) {
						rules.add(ruleName);
						idToRules.put(affectedIdFromCorrTable, rules);
						firstTime = true;
					}

				}

			}

			// in case it's the first time for this object with this rule
			if (firstTime) {
				// The key is a new Vector holding new wrappers. The lookup can only find an
				// earlier entry if Vector and IntegerWrapper equality match on content. Otherwise
				// every correlation row starts its own group.
				Vector ruleNameAndLastNode = new Vector(2);
				ruleNameAndLastNode.add(0, ruleName);
				IntegerWrapper nonRecursiveNode1 = new IntegerWrapper();
				IntegerWrapper nonRecursiveLink1 = new IntegerWrapper();

				ruleNameAndLastNode.add(1, nonRecursiveNode1);
				ruleNameAndLastNode.add(2, nonRecursiveLink1);

				try {
					nodeToId = (Hashtable) affectedsHash
							.get(ruleNameAndLastNode);
					affectedIds = (HashSet) nodeToId.get(affectedNodeNumber);

				} catch (NullPointerException ex) {
					nodeToId = new Hashtable();
					affectedIds = new HashSet();

				}
				if (affectedIds == null) {
					affectedIds = new HashSet();

				}
				affectedIds.add(affectedIdFromCorrTable);
				nodeToId.put(affectedNodeNumber, affectedIds);
				affectedsHash.put(ruleNameAndLastNode, nodeToId);

			}
		}

		Enumeration rulesEnum = affectedsHash.keys();
		while (rulesEnum.hasMoreElements()) {
			Vector hashResults = (Vector) rulesEnum.nextElement();
			String ruleName = (String) hashResults.get(0);
			nodeToId = (Hashtable) affectedsHash.get(hashResults);

			rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
			String pqlName = rule.getPqlName();
			Enumeration affectedsEnum = nodeToId.keys();
			while (affectedsEnum.hasMoreElements()) {
				Integer affectedNodeNumber = (Integer) affectedsEnum
						.nextElement();
				affectedIds = (HashSet) nodeToId.get(affectedNodeNumber);
				IntegerVector triggerNodes = rule
						.getTriggersByAffected(affectedNodeNumber);

				Hashtable pqlInstances;

				try {
					pqlInstances = getPQL(pqlName, affectedIds,
							affectedNodeNumber, triggerNodes, false, corrStat);
					pqlInstances = getActiveTriggersOnly(pqlInstances, ruleName,
							category);
				} catch (DortanorEventException ex) {
					continue;
				}
				if (cat.isDebugEnabled())
					cat.debug("pqlInstances : " + pqlInstances);

				if (pqlInstances != null && !pqlInstances.isEmpty()) {

					// BuildNode
					mapNode = buildRootCasueData(pqlInstances, ruleName,
							affectedNodeNumber, className, false, treeNode,
							root, mapNode);

					// check for affecteds as well
					potentialAffectedsSet = buildPotentialAffectedsSet(
							pqlInstances, existingIds);

					// The recursion returns the updated map-node counter, so node numbering stays
					// unique across the whole tree.
					mapNode = getBaseRootCause(potentialAffectedsSet,
							existingIds, category, treeNode, false, mapNode,
							idToRules);
				}

			}

		}

		// add also last triggers - triggers that are not affected to anyone
		try {
			// Failures while adding the final triggers are logged, and the partial tree is kept.
			if (!lastTriggers.isEmpty()) {
				mapNode = handleLastTriggers(lastTriggers, treeNode, mapNode);
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		return mapNode;

	}

	
}
