package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import org.apache.log4j.Category;

/**
 * Holds all data needed to publish any correlation event.<br>
*/

public final class CorrelationData 
{
	/**
	 * Two constructors take boxed values and two take primitives; the primitive ones box them
	 * through the int setters.
	 */
	private final static Category cat =
	Category
	.getInstance(CorrelationData.class.getName());

	private EventContainerId containerId = null;

	private EventContainerId triggerObjctId = null;

	private CmdbIdsVector triggerObjctIdVector = null;

	private Integer triggerNodeNumber = null;

	private ObjectStateHolderVector triggerNodeNumberVector = null;

	private Integer affectedNodeNumber = null;

	private String ruleName = null;

	private String className = null;

	private String eventId = null;

	private String description = null;

	private Integer action = null;

	private IntegerVector triggerNodes = null;

	private StringVector triggersGroup = null;
	
	private Object f_x = null;

	// used in topoCorrelation
	private int triggersCounter = 0;
	
	private String category = null;

	/**
	* @param containerId the dynamic object of the affected event
	* @param affectedNodeNumber the node number of the affected event
	* @param triggerId the dynamic object of the trigger event
	* @param triggerNodeNumber the node number of the trigger event
	* @param ruleName rule Name of sent event
	* @param className the class name of the affected event
	* @param eventId the id of the affected event
	* @param action Action of the event
	*/ 
	public CorrelationData(
	EventContainerId containerId,
	Integer affectedNodeNumber,
	EventContainerId triggerId,
	Integer triggerNodeNumber,
	String ruleName,
	String className,
	String eventId,
	Integer action
	)
	{
		setContainerId(containerId);
		setTriggerObjctId(triggerId);
		setTriggerNodeNumber(triggerNodeNumber);
		setAffectedNodeNumber(affectedNodeNumber);
		setRuleName(ruleName);
		setClassName(className);
		setEventId(eventId);
		setAction(action);
		// Each constructor that names a trigger counts it as one trigger.
		setTriggersCounter();
	}

	public CorrelationData (
	EventContainerId containerId,
	int affectedNodeNumber,
	EventContainerId triggerId,
	int triggerNodeNumber,
	String ruleName,
	String className,
	String eventId,
	int action
	)
	{
		setContainerId(containerId);
		setTriggerObjctId(triggerId);
		setTriggerNodeNumber(triggerNodeNumber);
		setAffectedNodeNumber(affectedNodeNumber);
		setRuleName(ruleName);
		setClassName(className);
		setEventId(eventId);
		setAction(action);
		setTriggersCounter();
	}


	/**
	* Reads the data from an ObjectStateHolder.<br>
	* The trigger id and the trigger node number may each be a single value or a vector.<br>
	**/
	public CorrelationData(
	ObjectStateHolder corrData
	)
	throws DortanorException
	{
		try
		{
			// Every attribute is optional; any field whose attribute is absent stays null or 0.
			AttributeStateHolder attrSH = corrData.getAttribute("root_container");
			if (attrSH != null)
			{
				containerId = (EventContainerId)attrSH.getValue();
			}
		
			attrSH = corrData.getAttribute("eventbase_affectednodenumber");
			if (attrSH != null)
			{
				affectedNodeNumber = (Integer)attrSH.getValue();
			}
		
			attrSH = corrData.getAttribute("eventbase_triggerobjectid");
			if (attrSH != null)
			{
				// The trigger id may be one EventContainerId or a CmdbIdsVector; the cast failure
				// decides which field gets set, and the other stays null.
				try
				{
					triggerObjctId = (EventContainerId)attrSH.getValue();
				}
				catch (ClassCastException ex)
				{
					triggerObjctIdVector = (CmdbIdsVector)attrSH.getValue();
				}
			}
			
			attrSH = corrData.getAttribute("eventbase_triggernodenumber");
			if (attrSH != null)
			{
				// triggerNodes is built only when this attribute exists, from either one Integer
				// or a vector of holders that each carry the same attribute name.
				triggerNodes = new IntegerVector();
				try
				{
					triggerNodeNumber = (Integer)attrSH.getValue();
					triggerNodes.add(triggerNodeNumber);
				}
				catch (ClassCastException ex)
				{
					triggerNodeNumberVector = (ObjectStateHolderVector)attrSH.getValue();
					for (int i=0; i<triggerNodeNumberVector.size(); i++)
					{
						ObjectStateHolder objSH = triggerNodeNumberVector.get(i);
						// Each holder in the vector must carry eventbase_triggernodenumber, or the
						// next line throws and the whole constructor fails.
						attrSH = objSH.getAttribute("eventbase_triggernodenumber");
						Integer nodeNumber = (Integer)attrSH.getValue();
						triggerNodes.add(nodeNumber);
					}
				}
			}

			attrSH = corrData.getAttribute("eventbase_rulename");
			if (attrSH != null)
			{
				ruleName = (String)attrSH.getValue();
			}
			attrSH = corrData.getAttribute("eventtopologyrules_description");
			if (attrSH != null)
			{
				description = (String)attrSH.getValue();
			}
			attrSH = corrData.getAttribute("triggers_group");
			if (attrSH != null)
			{
				String triggersGroupWithDelim = (String)attrSH.getValue();
				// The comma separated list is the form getTriggersGroupAsString writes back in
				// toXML.
				triggersGroup = new StringVector(triggersGroupWithDelim, ",");
			}
			attrSH = corrData.getAttribute("f_x");
			if (attrSH != null)
			{
				setLast_f_x(attrSH.getValue());
			}
			attrSH = corrData.getAttribute("triggers_counter");
			if (attrSH != null)
			{
				triggersCounter = ((Integer)attrSH.getValue()).intValue();
			}
			attrSH = corrData.getAttribute("eventbase_category");
			if (attrSH != null)
			{
				category = (String)attrSH.getValue();
			}
		}
		catch(Exception ex)
		{
			cat.error("CorrelationData(ObjectStateHolder corrData) failed. ",ex);
			throw new DortanorException("CorrelationData(ObjectStateHolder corrData) failed. " + ex);
		}
	}


	public CorrelationData(
	EventContainerId containerId,
	int affectednodeNumber,
	String ruleName,
	int triggerNodeNumber,
	StringVector triggersGroup,
	Object f_x,
	int triggersCounter
	)
	{
		setContainerId(containerId);
		setAffectedNodeNumber(affectednodeNumber);
		setRuleName(ruleName);
		setTriggerNodeNumber(triggerNodeNumber);
		setTriggersGroup(triggersGroup); 
		setLast_f_x(f_x);
		setTriggersCounter(triggersCounter);
	}

	/**
	 * Leaves triggerNodeNumber null and triggersCounter 0, so toXML writes the counter and no
	 * trigger data.
	 */
	public CorrelationData(
	EventContainerId containerId,
	int affectednodeNumber,
	String ruleName
	)
	{
		setContainerId(containerId);
		setAffectedNodeNumber(affectednodeNumber);
		setRuleName(ruleName);
	}

	
	/**
	 * sets the container id
	 * @param containerId
	 */
	private void setContainerId(EventContainerId containerId)
	{
		this.containerId = containerId;
	}

	/**
	 * sets the affected node number
	 * @param affectedNodeNumber
	 */
	public final void setAffectedNodeNumber(int affectedNodeNumber)
	{
		setAffectedNodeNumber(new Integer (affectedNodeNumber));
	}

	public final void setAffectedNodeNumber(Integer affectedNodeNumber)
	{
		this.affectedNodeNumber = affectedNodeNumber;
	}

	/**
	 * sets the trigger dynamic objects id
	 * @param triggerObjctId
	 */
	public final void setTriggerObjctId(EventContainerId triggerObjctId)
	{
		this.triggerObjctId = triggerObjctId;
	}

	/**
	 * sets the trigger node number
	 * @param triggerNodeNumber
	 */
	public final void setTriggerNodeNumber(int triggerNodeNumber)
	{
		setTriggerNodeNumber(new Integer (triggerNodeNumber));
	}
	public final void setTriggerNodeNumber(Integer triggerNodeNumber)
	{
		this.triggerNodeNumber = triggerNodeNumber;
	}

	/**
	 * sets the rule name
	 * @param ruleName
	 */
	public final void setRuleName(String ruleName)
	{
		this.ruleName = ruleName;
	}

	/**
	 * sets the class name
	 * @param className
	 */
	public final void setClassName(String className)
	{
		this.className = className;
	}

	/**
	 * sets the eventId
	 * @param eventId
	 */
	public final void setEventId(String eventId)
	{
		this.eventId = eventId;
	}

	/**
	 * sets the impact description
	 * @param description
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * sets the action of event
	 * @param action
	 */
	public final void setAction(Integer action)
	{
		this.action = action;
	}
	
	public final void setAction(int action)
	{
		setAction(new Integer(action));
	}
	
	/**
	 * sets the triggersGroup
	 * @param triggersGroup
	 */
	public final void setTriggersGroup(StringVector triggersGroup)
	{
		this.triggersGroup = triggersGroup;
	}
	
	/**
	 * sets the last f_x used
	 * @param f_x
	 */
	public final void setLast_f_x(Object f_x)
	{
		this.f_x = f_x;
	}
	
	/**
	 * increments the triggersCounter
	 */
	public final void setTriggersCounter()
	{
		triggersCounter = triggersCounter + 1;
	}
	
	public final void setTriggersCounter(int triggersCounter)
	{
		this.triggersCounter = triggersCounter;
	}
	
	public final void decreaseTriggersCounter()
	{
		triggersCounter = triggersCounter - 1;
	}
	
	/**
	 * @return the containerId
	 */
	public final EventContainerId getContainerId()
	{
		return containerId;
	}

	/**
	 * @return the affectedNodeNumber
	 */
	public final Integer getAffectedNodeNumber()
	{
		return affectedNodeNumber;
	}


	/**
	 * @return the triggerId
	 */
	public final EventContainerId getTriggerId()
	{
		return triggerObjctId;
	}

	/**
	 * @return the triggerNodeNumber
	 */
	public final Integer getTriggerNodeNumber()
	{
		return triggerNodeNumber;
	}

	/**
	 * @return the triggerNodeNumberVector
	 */
	public final ObjectStateHolderVector getTriggerNodeNumberVector()
	{
		return triggerNodeNumberVector;
	}

	/**
	 * @return the rule name
	 */
	public final String getRuleName()
	{
		return ruleName;
	}

	/**
	 * @return the class name
	 */
	public final String getClassName()
	{
		return className;
	}
	
	/**
	 * @return the event id
	 */
	public final String getEventId()
	{
		return eventId;
	}

	/**
	 * @return the affectedNodeNumber
	 */
	public final int getAffectedNodeNumberInt()
	{
		// Throws NullPointerException when the affected node number was never set.
		return affectedNodeNumber.intValue();
	}


	/**
	 * @return the triggerId vector
	 */
	public final CmdbIdsVector getTriggerIdVector()
	{
		return triggerObjctIdVector;
	}

	/**
	 * @return the triggerNodeNumber, or 0 if not set
	 */
	public final int getTriggerNodeNumberInt()
	{
		if (triggerNodeNumber != null)
		{
			return triggerNodeNumber.intValue();
		}
		return 0;
	}

	/**
	 * @return the impact description
	 */
	public final String getDescription()
	{
		return description;
	}

	/**
	 * @return the event action
	 */
	public final int getActionInt()
	{
		// Throws NullPointerException when no action was set, unlike getTriggerNodeNumberInt,
		// which falls back to 0.
		return action.intValue();
	}
	
	/**
	 * @return the event action
	 */
	public final Integer getAction()
	{
		return action;
	}

	public final IntegerVector getTriggerNodes()
	{
		return triggerNodes;
	}

	/**
	 * @return the triggersGroup
	 */
	public final StringVector getTriggersGroup()
	{
		return triggersGroup;
	}
	
	/**
	 * @return the triggersGroup - converted to string - comma separated
	 */
	public final String getTriggersGroupAsString()
	{
		// Throws NullPointerException when triggersGroup is null; toXML calls this only when a
		// trigger node number and a triggers group are set.
		StringBuffer groupAsString = new StringBuffer();
	
		StringVector triggers = getTriggersGroup();
		for (int i=0;i<triggers.size();i++)
		{
			if (i != 0)
			{
				groupAsString.append(",");
			}
			groupAsString.append(triggers.get(i));
		}
		return groupAsString.toString();
	}

	/**
	 * @return the last f_x
	 */
	public final Object getF_X()
	{
		return f_x;
	}
	
	/**
	 * @return the triggersCounter
	 */
	public final int getTriggersCounter()
	{
		return triggersCounter;
	}
	
	public String  getCategory() 
	{
		return category;
	}
	
	/**
	* Change correlationData to xml
	* @return String - the default xml representation of CorrelationData. 
	*/
	public final String toXML()
	{
		ObjectStateHolder xmlData = new ObjectStateHolder("eventtopologyrules", 4);

		try{
			xmlData.setAttribute(new AttributeStateHolder("eventbase_rulename",getRuleName()));
			xmlData.setAttribute(new AttributeStateHolder("root_container",getContainerId()));
			xmlData.setAttribute(new AttributeStateHolder("eventbase_affectednodenumber",getAffectedNodeNumber()));
			// With a trigger node the trigger data is written and triggers_counter is not; without
			// one only the counter is written. The ObjectStateHolder constructor reads these back.
			if (getTriggerNodeNumber() != null)
			{
				xmlData.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber",getTriggerNodeNumber()));
				xmlData.setAttribute(new AttributeStateHolder("f_x",getF_X()));
				if (getTriggersGroup() != null)
				{
					xmlData.setAttribute(new AttributeStateHolder("triggers_group",getTriggersGroupAsString()));
				}
			}
			else
			{
				xmlData.setAttribute(new AttributeStateHolder("triggers_counter",new Integer(getTriggersCounter())));				
			}
			xmlData.setAttribute(new AttributeStateHolder("eventbase_category",getCategory()));
		}
		catch(Exception ex)
		{
			// On failure the attributes set so far are still returned as XML.
			cat.error("toXML() of correlationData failed. " + ex);
		}
		return xmlData.toXmlString();
	}

	  static Class class$(String className)
	  {
	    try
	    {
	      return Class.forName(className);
	    }
	    catch (ClassNotFoundException e) {
	    	throw new NoClassDefFoundError(e.getMessage());
	    }
	  }

}
