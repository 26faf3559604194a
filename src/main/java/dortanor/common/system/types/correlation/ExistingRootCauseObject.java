/*
 * Pairs a rule name and an integer id with a set of end2 objects. The set can be replaced whole or
 * grown one Integer at a time.
 */
package dortanor.common.system.types.correlation;

import java.util.HashSet;

public class ExistingRootCauseObject
{
	private String ruleName;
	private HashSet end2Objects;
	private int objectID;
	
	public ExistingRootCauseObject(String ruleName, HashSet end2Objects, int objectID)
	{
		setRuleName(ruleName);
		setEnd2OBjects(end2Objects);
		setId(objectID);
	}
	
	private void setRuleName(String ruleName)
	{
		this.ruleName = ruleName;
	}
	
	public void setEnd2OBjects(HashSet end2Objects)
	{
		this.end2Objects = end2Objects;
	}
	
	public void addEnd2OBject(int end2Object)
	{
		// The constructor or setEnd2OBjects may store null, so the set is created here on first
		// add; a repeated value is kept once.
		if (this.end2Objects == null)
		{
			this.end2Objects = new HashSet();
		}
		this.end2Objects.add(new Integer(end2Object));
	}
	
	private void setId(int objectID)
	{
		this.objectID = objectID;
	}
	
	public String getRuleName()
	{
		return this.ruleName;
	}
	
	/**
	 * Returns the stored set itself, so changes to it show up in this object.
	 */
	public HashSet getEnd2Objects()
	{
		return this.end2Objects;
	}
	
	public int getId()
	{
		return this.objectID;
	}

}
