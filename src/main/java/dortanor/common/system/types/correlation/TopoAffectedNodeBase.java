package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

/**
 * Holds 
 * 1. nodeNumber - number of affected node
 * 2. affectedType - type affectedNode = 1
 * 	type affectedGroup = 2
 * 	type affectedUser = 3
 * 3. stateModeType - Identifies if the affected event was Raise or Clear type
 * 	RAISE = 1
 *  CLEAR = 2
*/
public final class TopoAffectedNodeBase implements Cloneable
{
	protected Integer nodeNumber = null;
	protected int affectedType = AFFECTED_NODE_TYPE;
	protected int stateModeType = -1;
	
	public static final int AFFECTED_NODE_TYPE = 1;
	public static final int AFFECTED_GROUP_TYPE = 2;
	public static final int AFFECTED_USER_TYPE = 3;
	
	public static final int STATE_MODE_RAISE_TYPE = 1;
	public static final int STATE_MODE_CLEAR_TYPE = 2;
	
	/**
	 * The layout is shared by all instances and filled once from the static block.
	 */
	private static final ObjectLayout objectLayout = new ObjectLayout();
	
	static{
		prepareLayouts();
	}
	public TopoAffectedNodeBase()
	{}
	
	/**
	 * checkValidity runs first, so the three attributes read below are known to exist.
	 */
	public TopoAffectedNodeBase(ObjectStateHolder topoAffectedNodeBase)
	throws DortanorException
	{
		checkValidity(topoAffectedNodeBase);
		AttributeStateHolder attrSH = topoAffectedNodeBase.getAttribute("affectednodes_nodenumber");
		nodeNumber = (Integer)attrSH.getValue();
		attrSH = topoAffectedNodeBase.getAttribute("affectednodes_affectedtype");
		// A value that is not an Integer throws ClassCastException, not DortanorException.
		affectedType = ((Integer)attrSH.getValue()).intValue();
		attrSH = topoAffectedNodeBase.getAttribute("affectednodes_statemodetype");
		stateModeType = ((Integer)attrSH.getValue()).intValue();
	}
 		
		private static void checkValidity(ObjectStateHolder topoAffectedNodeBase)
	throws DortanorException
	{
		if (!topoAffectedNodeBase.getObjectClass().equals("affectednodes")) {
			throw new DortanorException("Wrong className: " + topoAffectedNodeBase.getObjectClass());
		}
		if (topoAffectedNodeBase.getAttribute("affectednodes_nodenumber") == null) {
			throw new DortanorException("Missing must attribute: affectednodes_nodenumber");
		}
		if (topoAffectedNodeBase.getAttribute("affectednodes_statemodetype") == null) {
			throw new DortanorException("Missing must attribute: affectednodes_statemodetype");
		}
		if (topoAffectedNodeBase.getAttribute("affectednodes_affectedtype") == null) {
			throw new DortanorException("Missing must attribute: affectednodes_affectedtype");
		}
	}
	
	/**
	 * sets the nodeNumber
	 * @param nodeNumber
	 */
	public final void setNodeNumber(Integer nodeNumber)
	{
		this.nodeNumber = nodeNumber;
	}
	
	/**
	 * sets the affectedType
	 * @param affectedType
	 */
	public final void setAffectedType(int affectedType)
	{
		this.affectedType = affectedType;
	}
	
	/**
	 * sets the stateModeType
	 * @param stateModeType
	 */
	public final void setStateModeType(int stateModeType)
	{
		this.stateModeType = stateModeType;
	}
	
	/**
	 * @return the nodeNumber
	 */
	public final Integer getNodeNumber()
	{
		return this.nodeNumber;
	}
	
	/**
	 * @return the affectedType
	 */
	public final int getAffectedType()
	{
		return this.affectedType;
	}
	
	/**
	 * @return the stateModeType
	 */
	public final int getStateModeType()
	{
		return this.stateModeType;
	}
	
	/**
	* clone TopoAffectedNodeBase class
	* @return Object - the copied TopoAffectedNodeBase class
	* return null if clone failed
	*/
	public final Object clone()
	{
		TopoAffectedNodeBase cloneClass = null;
		try{
			cloneClass = (TopoAffectedNodeBase)super.clone();
		}
		catch(Exception ex)
		{	}
		return cloneClass;
	}
	
	private static void prepareLayouts()
	{		
		objectLayout.add("affectednodes_nodenumber");
		objectLayout.add("affectednodes_affectedtype");
		objectLayout.add("affectednodes_statemodetype");
	}

	public static ObjectLayout getLayout()
	{
		return objectLayout;
	}
	
	/**
	* Change TopoAffectedNodeBase class to ObjectStateHolder 
	* @return ObjectStateHolder - the TopoAffectedNodeBase object as an ObjectStateHolder. 
	*/
	public final ObjectStateHolder toObjectStateHolder()
	{
		ObjectStateHolder objSH = new ObjectStateHolder("affectednodes", 4);

		try{
			objSH.setAttribute(new AttributeStateHolder("affectednodes_nodenumber",getNodeNumber()));
			int affectedType = this.getAffectedType();
			objSH.setAttribute(new AttributeStateHolder("affectednodes_affectedtype",new Integer(affectedType)));
			this.stateModeType = this.getStateModeType();
			objSH.setAttribute(new AttributeStateHolder("affectednodes_statemodetype",new Integer(this.stateModeType)));
		}
		catch(Exception ex)
		{
		}
		return objSH;
	}
	
	/**
	* Change TopoAffectedNodeBase class to xml
	* @return String - the default xml representation of TopoAffectedNodeBase. 
	*/
	public final String toXML()
	{
		String xmlData = this.toObjectStateHolder().toXmlString();

		return xmlData;
	}
	
}
