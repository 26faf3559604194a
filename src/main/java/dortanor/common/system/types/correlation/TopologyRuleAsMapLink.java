/*
 * Maps a link node number to the node numbers at that link's two ends and answers ILinkDef lookups
 * from this table, which is filled only through setLinkEnds.
 */
package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.common.system.types.vectors.IntegerVector;

import java.io.Serializable;
import java.util.Hashtable;

public class TopologyRuleAsMapLink implements ILinkDef, Serializable
{
	private Hashtable linkEnds = new Hashtable();

	public TopologyRuleAsMapLink()
	{
	}

	//Implementing ILinkDef
	public IntegerVector getPQLLinkEndNumbers(int linkNodeNumber) throws DortanorException
	{
		IntegerVector res = new IntegerVector();
		// Hashtable.get yields null for a number that was never set, so the caller gets null and
		// not an empty vector.
		res = (IntegerVector)linkEnds.get(new Integer(linkNodeNumber));
		return res;

	}
	/**
	 * Stores end 1 and then end 2 in a new vector under the given number, which replaces any pair
	 * stored earlier under the same number.
	 */
	public void setLinkEnds(Integer linkNodeNumber, Integer linkEnd1, Integer linkEnd2)
	{
		IntegerVector linkEndsVector = new IntegerVector();

		linkEndsVector.add(linkEnd1);
		linkEndsVector.add(linkEnd2);
		linkEnds.put(linkNodeNumber, linkEndsVector);
	}

}
