package dortanor.common.system.types.pql.functions;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.IntegerVector;

/**
 * PQL Interface for Function parameters Class
 * <p></p>
 * Every Param function class should implement this interface
 */
public abstract interface PQLFunctionParam {
	/**
	 * @return the object in the form of ObjectStateHolder
	 */
	public ObjectStateHolder toObjectStateHolder() throws DortanorException;

	/**
	 * Initialize from an objectStateHolder
	 */
	public void create(ObjectStateHolder objSH) throws DortanorException;
	
	//PQL API functions for users
	
	/**
	 * @return all nodes numbers in the function parameter
	 */
	IntegerVector getAllNodeNumbers();
	
	/**
	 * @return all links numbers in the function parameter
	 */
	IntegerVector getAllLinksNumbers();

	/**
	 * @return the node numbers at the ends of the given link
	 * @param linkNodeNumber - link node number
	 */
	IntegerVector getlinkEnds(int linkNodeNumber) throws DortanorPQLException;
	

}
