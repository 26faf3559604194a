/*
 * Collects impact data for one event container: its class name, views, label and a two-level table
 * from rule name to node number to a set of affected items. The constructor fills that table only
 * when affectedOnly is false. Later setRuleAndNode calls merge more affected items into the same
 * entries.
 */
package dortanor.common.system.types.correlation;

import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.StringVector;

import java.util.HashSet;
import java.util.Hashtable;

public class ImpactData
{
	private EventContainerId id;
	private Hashtable ruleToNode = new Hashtable();
	private HashSet affecteds = new HashSet(); 
	private String className;
	// Affected only is true when the relationship is only between the trigger 
	// and the affected, no rule an trigger.
	private boolean affectedOnly = false;
	/**
	 * Starts as an empty vector, so getViews returns non-null until setViews stores null.
	 */
	private StringVector views = new StringVector();
	private String label;

	public ImpactData()
	{}
	
	public ImpactData(EventContainerId id, String ruleName, 
					Integer nodeNumber, HashSet affecteds, String className, boolean affectedOnly)
	{
		setId(id);
		setClass(className);
		setAffectedOnly(affectedOnly);
		if (!this.affectedOnly)
		{
			setRuleAndNode(nodeNumber, ruleName, affecteds);
		}
	}
	
	public void setId(EventContainerId id)
	{
		this.id = id;
	}
	
	public void setClass(String className)
	{
		this.className = className;
	}
	
	public void setAffectedOnly(boolean affectedOnly)
	{
		this.affectedOnly = affectedOnly;
	}
	
	public void setViews(StringVector views)
	{
		this.views = views;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	/**
	 * Merges rather than replaces: calls with rule "R", node 5 and {a}, then {b}, leave R -> 5 ->
	 * {a, b}. A null rule name or node number throws NullPointerException in Hashtable, and so
	 * does a null affecteds in addAll.
	 */
	public void setRuleAndNode(Integer nodeNumber, String ruleName, HashSet affecteds)
	{
		Hashtable nodeToAffected = (Hashtable)ruleToNode.get(ruleName);
		if (nodeToAffected == null)
		{
			nodeToAffected = new Hashtable();
		}
		
		HashSet affectedsFromTable = (HashSet)nodeToAffected.get(nodeNumber);
		if (affectedsFromTable ==  null)
		{
			affectedsFromTable = new HashSet();
		}
		affectedsFromTable.addAll(affecteds);
		
		// Needed to store tables created just above; for tables already present it puts back the
		// same object.
		nodeToAffected.put(nodeNumber, affectedsFromTable);
		ruleToNode.put(ruleName, nodeToAffected);
	}
	
	public Hashtable getRuleToNode()
	{
		return this.ruleToNode;
	}
	
	public EventContainerId getId()
	{
		return this.id;
	}
	
	public String getClassName()
	{
		return this.className;
	}
	
	public boolean getAffectedOnly()
	{
		return this.affectedOnly;
	}
	
	public StringVector getViews()
	{
		return this.views;
	}
	
	public String getLabel()
	{
		return this.label;
	}

}
