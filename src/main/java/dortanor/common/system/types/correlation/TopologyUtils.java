/*
 * Builds a TopologyRuleAsMapLink from a table that maps node numbers to ObjectStateHolderVectors.
 * For each key, every holder of class "rulename" supplies two end numbers: one from the
 * pqllink_end1number attribute of its link_end1 holder, the other from the pqllink_end2number
 * attribute of its link_end2 holder. The pair is then stored under that key.
 */
package dortanor.common.system.types.correlation;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

public class TopologyUtils
{
	
	static Class utilsClass;
	static final Category cat = Category.getInstance((utilsClass == null ? (utilsClass = loadClass("dortanor.common.system.types.correlation.TopologyUtils")) : utilsClass).getName());

	public static TopologyRuleAsMapLink setLinkEnds(Hashtable mapNodes)
	{
		Enumeration enumeration = mapNodes.keys();
		TopologyRuleAsMapLink topologyRuleAsMapLink = new TopologyRuleAsMapLink();
		while (enumeration.hasMoreElements())
		{
			// Keys must be Integers, or this cast throws ClassCastException.
			Integer mapNodeNumber = (Integer)enumeration.nextElement();
			ObjectStateHolderVector objSHV = (ObjectStateHolderVector)mapNodes.get(mapNodeNumber);



			for (int i = 0; i < objSHV.size(); i++)
			{
				ObjectStateHolder objSH = objSHV.get(i);
				if (objSH.getObjectClass().equals("rulename"))
				{
					ObjectStateHolder linkEnd1 = (ObjectStateHolder)objSH.getAttribute("link_end1").getValue();
					Integer linkEnd1NodeNumber = (Integer)linkEnd1.getAttribute("pqllink_end1number").getValue();
					ObjectStateHolder linkEnd2 = (ObjectStateHolder)objSH.getAttribute("link_end2").getValue();
					Integer linkEnd2NodeNumber;
					// Only the end-2 read is guarded, so any exception there stores null as the
					// second end, while a failure reading end 1 propagates to the caller.
					try
					{
						linkEnd2NodeNumber= (Integer)linkEnd2.getAttribute("pqllink_end2number").getValue();
					}
					catch (Exception ex)
					{
						linkEnd2NodeNumber = null;
					}
					// If a key's vector holds several "rulename" holders, each call replaces the
					// pair stored before, so the last holder wins.
					topologyRuleAsMapLink.setLinkEnds(mapNodeNumber,linkEnd1NodeNumber,linkEnd2NodeNumber);

				}
			}
		}
		return topologyRuleAsMapLink;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the lookup can run
	 * inside a static field initializer.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(java.lang.ClassNotFoundException e)
		{
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
		
	}
}
