/*
 * Checks a correlation rule (a TopologyBase) against its TQL pattern and reports the first problem
 * found as a TopologyRuleErrCode. validateTopologyRule runs private checks in a fixed order: empty
 * rule, repeated affected node, zero-cardinality links, invisible elements, and a trigger that
 * affects itself. Each check returns a boolean and stores its detail in a static field, which
 * validateTopologyRule reads right after that check fails and passes on as the error data.
 * isPathRequiredForNode is a separate public helper that walks the pattern's paths between two
 * nodes and tests link cardinalities along each one.
 */
package dortanor.common.utils.validators.topologyrule;

import dortanor.common.system.types.correlation.TopoAffectedNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

public class TopologyRuleValidator {

	/**
	 * Constructor
	 */
	public TopologyRuleValidator() {
		
	}
		
	static Category cat = Category.getInstance(TopologyRuleValidator.class.getName());
	
	/**
	 * Duplicate affected node found by checkDoubleAffectedLines. Static, so every call shares it
	 * and it holds whatever the last check stored.
	 */
	static Integer doubleAffectedNodeNumber = null;
	
	/**
	 * Detail from linkEndsCounterValidator: the failing link number, followed by the trigger node
	 * at that link's other end when that case applies.
	 */
	static Vector linkAndNode = null;
	
	/**
	 * Number of the first invisible node or link found by invisibleExistenceCheck; it is set only
	 * on failure and never cleared.
	 */
	static Integer invisibleNodeNumber = null;
	
	/**
	 * Trigger node number found by selfImpactExistenceCheck; it is set only on failure.
	 */
	static Integer selfImpactNode = null;

	/**
	 * Validate the rule fits the pattern
	 * @param topoRule   the rule to validate
	 * @param pattern    the pattern corresponding to the rule
	 * @return  TopologyRuleErrCode 
	 */
	public static TopologyRuleErrCode validateTopologyRule(TopologyBase topoRule,
														   ModifiablePattern pattern) {
		
		// Returned only when every check below passes.
		TopologyRuleErrCode retCode  = new TopologyRuleErrCode(TopologyRuleErrCode.VALID_RULE);
		
		// The first failing check decides the result and the later checks are not run, so the
		// order sets which error is reported when a rule has several problems.
		if (checkIsRuleEmpty(topoRule))
		{
			return new TopologyRuleErrCode(TopologyRuleErrCode.ERR_EMPTY_RULE);
		}
		
		if (!checkDoubleAffectedLines(topoRule))			{
				
				return new TopologyRuleErrCode(TopologyRuleErrCode.ERR_DOUBLE_AFFECTED_NODE, doubleAffectedNodeNumber);
		}
		
		if (!linkEndsCounterValidator(topoRule,pattern)){
			
			return new TopologyRuleErrCode(TopologyRuleErrCode.ERR_NO_PATH_TO_NODE,linkAndNode);
		} 
		
		if (!invisibleExistenceCheck(topoRule,pattern)){
			
			return new TopologyRuleErrCode(TopologyRuleErrCode.ERR_INVISIBLE_NODE,invisibleNodeNumber);
			
		}
		if (selfImpactExistenceCheck(topoRule)){
			
			return new TopologyRuleErrCode(TopologyRuleErrCode.ERR_TRIGGER_AFFECTS_ITSELF,selfImpactNode);
		}
		
		return retCode;

	}

	/**
	 * Check if an affected node triggered by more than one trigger state
	 * @param topoRule   the rule to validate
	 * @return boolean
	 */
	private static boolean checkDoubleAffectedLines(TopologyBase topoRule) {
								
		HashMap triggesMap = new HashMap();
		
		ObjectStateHolderVector affectedsVector = new ObjectStateHolderVector();
		TopoAffectedNodeBase topoAffectedNodeBase = null;
		
		Vector topoAffectedAttrVector;		
		IntegerVector affectedNodes = new IntegerVector();
		StringVector affectedUsers = new StringVector();
		
		Integer affectedNodeNumber = null;				
		
		// Keys are trigger node numbers and values are TopoTriggerNodeBase objects (see the cast
		// below), so only the values are walked here.
		triggesMap = topoRule.getTriggerNodeNumbers();
		
		Collection affectedsCollection = triggesMap.values();
		Iterator affectedIter = affectedsCollection.iterator();
		
		// Reset so that a passing call leaves null rather than a number from an earlier call.
		doubleAffectedNodeNumber = null;
		
		while(affectedIter.hasNext()){
			
			// clear Vector that holds affecteds for previous trigger
			affectedNodes.clear();
			affectedUsers.clear();
			TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) affectedIter.next();
			topoAffectedAttrVector = trigger.getAffecteds();
			
				// for each item of AffectedsAttr(in the order of the impacts in the model)
				for (int index = 0; index < topoAffectedAttrVector.size(); index++) {
															
					affectedsVector.clear() ;
					topoAffectedNodeBase =  (TopoAffectedNodeBase) topoAffectedAttrVector.get(index);
					affectedNodeNumber = topoAffectedNodeBase.getNodeNumber();
					
					// affectedNodes is cleared for each trigger, so only a node repeated within
					// one trigger's list is caught. For example, a trigger with affecteds 5, 7, 5
					// fails with 5, but node 5 under two different triggers passes.
					if (affectedNodes.contains(affectedNodeNumber)) {				
												
						// found a double affected node
						
						doubleAffectedNodeNumber = affectedNodeNumber;
					
						return false;
					}
					
					affectedNodes.add(affectedNodeNumber);						
				}
							
		}
			
		return true;

	}
	
	/**
	 * Fails when a link with zero minimum cardinality at either end is itself named by the rule,
	 * or when it leads to a trigger node from a zero-cardinality end. On failure it fills
	 * linkAndNode.
	 */
	private static boolean linkEndsCounterValidator(TopologyBase topoRule, ModifiablePattern pattern) {
		
		boolean linkEndIsValid = true;
		
		ReadOnlyIterator links = null;
		PatternLink link = null;
		Integer linkNodeNumber = null;
		
		// This vector is filled from the rule's trigger node numbers before the links are
		// scanned, so the trigger-based branches below can match.
		IntegerVector triggers = new IntegerVector();
		Integer nodeEnd1 = null;  
		Integer nodeEnd2 = null;
		
		IntegerVector affecteds = topoRule.getAffectedNodeNumbers();
		
		Set triggersSet = topoRule.getTriggerNodeNumbers().keySet();
		Iterator triggersIter = triggersSet.iterator();
		
		links = pattern.getModifiableGraph().getLinksIterator();		
		while(triggersIter.hasNext()) {
			triggers.add((Integer)triggersIter.next());
		}
		while (links.hasNext()){
			link = (PatternLink) links.next();
			// Links and nodes share one numbering, so a link's own number is compared with the
			// rule's trigger and affected numbers.
			linkNodeNumber = new Integer(link.getElementNumber().getNumber());
			
			// Low cardinality is 0
			boolean link1LowCountIsZero = getLinkMinCardinality(link,1,pattern);
			// True means the pattern node at that end accepts zero instances of this link.
			boolean link2LowCountIsZero = getLinkMinCardinality(link,2,pattern);
			nodeEnd1 = new Integer(link.getEnd1Number().getNumber());
			nodeEnd2 = new Integer(link.getEnd2Number().getNumber());

			// A link that is required at both ends cannot cause a failure here.
			if(link1LowCountIsZero || link2LowCountIsZero){
				if (affecteds.contains(linkNodeNumber)){
					linkEndIsValid = false;
					linkAndNode = new Vector();
					linkAndNode.add(linkNodeNumber);
					break;					
				}
				if (triggers.contains(linkNodeNumber)){
					linkEndIsValid = false;
					linkAndNode = new Vector();
					linkAndNode.add(linkNodeNumber);
					break;
				}else if (link1LowCountIsZero) {
					if (triggers.contains(nodeEnd2)) {
						linkEndIsValid = false;
						linkAndNode = new Vector();
						linkAndNode.add(linkNodeNumber);
						linkAndNode.add(nodeEnd2);
						break;
					}
				}else if (link2LowCountIsZero && triggers.contains(nodeEnd1)) { 
					linkEndIsValid = false;
					linkAndNode = new Vector();
					linkAndNode.add(linkNodeNumber);
					linkAndNode.add(nodeEnd1);
					break;
				}
			}
		}
		
		return linkEndIsValid;
	}
	
	/**
	 * Returns false and sets invisibleNodeNumber when any pattern node or link whose number the
	 * rule uses as a trigger or affected element is not visible. Nodes are scanned before links.
	 */
	private static boolean invisibleExistenceCheck(TopologyBase topoRule, ModifiablePattern pattern) {
		
		boolean noInvisible = true;
		
		Integer nodeNumber = null;
		boolean isVisible = true;
		
		IntegerVector triggers = new IntegerVector();
		IntegerVector affecteds = topoRule.getAffectedNodeNumbers();

		Set triggersSet = topoRule.getTriggerNodeNumbers().keySet();
		Iterator triggersIter = triggersSet.iterator();
		while(triggersIter.hasNext()) {
			triggers.add((Integer)triggersIter.next());
		}
		
		// Reads getPatternGraph, whereas the link check above reads getModifiableGraph.
		ReadOnlyIterator nodesIter = pattern.getPatternGraph().getNodesIterator();
		while (nodesIter.hasNext()){
			PatternNode node = (PatternNode) nodesIter.next();
			nodeNumber = new Integer(node.getElementNumber().getNumber());
			if (triggers.contains(nodeNumber) || affecteds.contains(nodeNumber)){
				isVisible = node.isVisible();
				if (!isVisible){
					noInvisible = false;
					invisibleNodeNumber = nodeNumber;
					break;
				}
			}
		}
		
		if (!noInvisible){
			return noInvisible;
		}
		
		// Links are checked as well because rule numbers can refer to pattern links.
		ReadOnlyIterator linksIter = pattern.getPatternGraph().getLinksIterator();
		while(linksIter.hasNext()) {
			PatternLink link = (PatternLink)linksIter.next();
			nodeNumber = new Integer(link.getElementNumber().getNumber());
			if (triggers.contains(nodeNumber) || affecteds.contains(nodeNumber)){
				isVisible = link.isVisible();
				if (!isVisible){
					noInvisible = false;
					invisibleNodeNumber = nodeNumber;
					break;
				}
			}
		}
		
		return noInvisible;
	}
	
	/**
	 * A rule is empty when its trigger map or its affected list is null or has no entries. One
	 * side alone being present still counts as empty.
	 */
	private static boolean checkIsRuleEmpty(TopologyBase topoRule) {

		boolean isRuleEmpty = false;
		HashMap triggers = topoRule.getTriggerNodeNumbers();
		IntegerVector affecteds = topoRule.getAffectedNodeNumbers();
	
		if ((triggers == null || triggers.isEmpty()) 
				|| (affecteds== null || affecteds.isEmpty())){
			
			isRuleEmpty = true;
			
		}else {
			
			isRuleEmpty = false;
			
		}
		
		return isRuleEmpty;
	}
	
	private static boolean selfImpactExistenceCheck(TopologyBase topoRule) {
		
		boolean selfImpact = false;
		
		// Each key is looked up again in the trigger map to get its TopoTriggerNodeBase.
		Iterator iter = topoRule.getTriggerNodeNumbers().keySet().iterator();
		boolean breakLoop = false;
		while(iter.hasNext()) {
			Integer triggerNodeNumber = (Integer)iter.next();
			TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)topoRule.getTriggerNodeNumbers().get(triggerNodeNumber);
			Hashtable affectedsHash = trigger.getAffectedByNodeNumber();
			Enumeration enumeration = affectedsHash.keys();
			while (enumeration.hasMoreElements()) {
				 Integer affectedNodeNumber = (Integer) enumeration.nextElement();
				 // For example, trigger 3 with affected keys {3, 8} matches here, so
				 // selfImpactNode becomes 3 and the outer loop stops.
				 if (affectedNodeNumber.equals(triggerNodeNumber)) {
					 
					 breakLoop = true;
					 break;
				 }
			}
			
			if (breakLoop) {
				
				breakLoop = false;
				
				selfImpact = true;
				selfImpactNode = triggerNodeNumber;
				break;
			}
		}
		
		return selfImpact;
	}
	
	/**
	 * @param pattern
	 * @param node1
	 * @param node2
	 * @return true if all paths between the node require it, false otherwise
	 */
	public static boolean isPathRequiredForNode(Pattern pattern, int node1, int node2) {
		// Returns false as soon as a link on some path between node1 and node2 has zero minimum
		// cardinality at an end through which that path passes.
		PatternElementNumber cmdbNode1 = PatternElementNumberFactory.createElementNumber(node1);
		PatternElementNumber cmdbNode2 = PatternElementNumberFactory.createElementNumber(node2);
		// Each path is a Vector of Integer link numbers in the order they are walked.
		Iterator paths = pattern.getPatternGraph().findPath(cmdbNode1, cmdbNode2, true);
		while (paths.hasNext()) {
			Vector links = (Vector) paths.next();
			for (int k = 0; k < links.size(); k++) {
				Integer linkId = (Integer) links.get(k);
				PatternElementNumber cmdbLinkNumber = PatternElementNumberFactory.createElementNumber(linkId);
				PatternLink link = pattern.getPatternGraph().getLink(cmdbLinkNumber);
				PatternElementNumber end1 = link.getEnd1Number();
				PatternElementNumber end2 = link.getEnd2Number();
				PatternNode nodeEnd1 = pattern.getPatternGraph().getNode(end1);
				PatternNode nodeEnd2 = pattern.getPatternGraph().getNode(end2);
				// Each flag is true when the pattern node at that end allows zero instances of
				// this link.
				boolean end1Cardinality = nodeEnd1.getLinksCondition().isLinkWithLowZeroCadinality(cmdbLinkNumber); 
				boolean end2Cardinality = nodeEnd2.getLinksCondition().isLinkWithLowZeroCadinality(cmdbLinkNumber);
				// Both ends cannot have zero as lowest cardinality value over the link 
				if (end1Cardinality && end2Cardinality) {
					return false;
				} else if (end1Cardinality || end2Cardinality) {
					// check that the link is required over the same node
					// if the cardinality is zero the impact will no be propagated over the link
					if (k == 0) {
						// the new path impact will not work
						if (end2Cardinality) {
							// On the first link of a path only end 2 is tested.
							return false;
						}
					} else { // in the general case
						PatternElementNumber prevLinkNumber = PatternElementNumberFactory.createElementNumber((Integer) links.get(k- 1));
						PatternLink prevLink = pattern.getPatternGraph().getLink(prevLinkNumber);
						
						// The link's end 1 is the node it shares with the previous link. For
						// example, previous link 10 joins nodes 2 and 4, and this link 11 joins
						// nodes 4 and 6, so end 1 is node 4 and a zero cardinality there fails.
						if (link.getEnd1Number().getNumber() == prevLink.getEnd1Number().getNumber() ||
							link.getEnd1Number().getNumber() == prevLink.getEnd2Number().getNumber()) {
							if (end1Cardinality) { // the impact will not be over the first end of the link
								return false;
							}						
						} 
						if (link.getEnd2Number().getNumber() == prevLink.getEnd1Number().getNumber() ||
							link.getEnd2Number().getNumber() == prevLink.getEnd2Number().getNumber()) {
							if (end2Cardinality) { // the impact will not be over the second end of the link
								return false;
							}						
						}
					}
				}					
			}
		}
		// Also reached when findPath yields no paths at all.
		return true;
	}
	/**
	 * Despite its name this returns a flag, not a count: true when the chosen end's node allows
	 * zero of this link. An end value other than 1 or 2 returns true without consulting the
	 * pattern.
	 */
	private static boolean getLinkMinCardinality(PatternLink link, int end, Pattern pattern) {
		
		PatternElementNumber end1Number = null;
		if (end == 1) {
			end1Number = link.getEnd1Number();
		} else if (end == 2) {
			end1Number = link.getEnd2Number();
		} else {
			return true;
		}


		PatternNode nodeEnd = pattern.getPatternGraph().getNode(end1Number);
		boolean endCardinality = nodeEnd.getLinksCondition().isLinkWithLowZeroCadinality(link.getElementNumber());

		return endCardinality;
	}

}
