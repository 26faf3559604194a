package dortanor.common.system.types.events;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Action;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * This class is represents the EventTimeRule object from CMDB database, the
 * objectclass is 'eventtimerules'.
 */
public final class EventTimeRule extends EventBasicRule implements Cloneable,
		Serializable {

	/**
	 * Shared log4j category for all instances; serialization failures in toDb and
	 * toObjectStateHolder are only logged here, never rethrown.
	 */
	private static final Category cat = Category.getInstance(EventTimeRule.class
			.getName());

	/**
	 * One layout shared by every instance and filled once by the static block below; callers of
	 * getLayout get this same object, so adding to it changes every later query.
	 */
	private static final ObjectLayout objectLayout = new ObjectLayout();

	private Date nextTime;

	private int interval;

	/**
	 * prepare the layout of EventTimeRule, this will be used to generate the
	 * 'get' query for the CMDB to get the object from CMDB database.
	 */
	private static void prepareLayouts() {
		// These names must match the attribute keys read in init and written in
		// toObjectStateHolder, or the fetched object will lack the field.
		objectLayout.add("eventtimerules_name");
		objectLayout.add("eventtimerules_isactive");
		objectLayout.add("eventtimerules_order");
		objectLayout.add("eventtimerules_classname");
		objectLayout.add("eventtimerules_nexttime");
		objectLayout.add("eventtimerules_interval");
		objectLayout.add("eventtimerules_description");

		// Condition and Action attributes are listed under the owning attribute name with a dot,
		// so the query also fetches the nested condition and action objects in one pass.
		ObjectLayout paramLayout = Condition.getLayout();
		Iterator iter = paramLayout.iterator();
		String attrName;
		while (iter.hasNext()) {
			attrName = (String) iter.next();
			objectLayout.add("eventtimerules_conditions." + attrName);
		}

		paramLayout = Action.getLayout();
		iter = paramLayout.iterator();
		while (iter.hasNext()) {
			attrName = (String) iter.next();
			objectLayout.add("eventtimerules_actions." + attrName);
		}

	} // end prepareLayouts

	static {
		// Runs once at class load, before any caller can read the layout through getLayout.
		prepareLayouts();
	} // end static

	/**
	 * get the EventTimeRule layout, will be used for get query for the CMDB
	 * database.
	 * 
	 * @return the EventTimeRule layout.
	 */
	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	/**
	 * Constructor.
	 */
	private EventTimeRule() {
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the name of the EventTimeRule.
	 * @param className
	 *            the class name of the EventTimeRule.
	 * @param conditionVector
	 *            the conditions of the EventTimeRule.
	 * @param actionVector
	 *            the actions of the EventTimeRule.
	 * @param interval
	 *            the interval of the EventTimeRule.
	 */
	public EventTimeRule(String name, String className,
			ConditionVector conditionVector, ActionVector actionVector,
			int interval) throws DortanorException {
		super(name, className, conditionVector, actionVector);
		setInterval(interval);
	}

	/**
	 * Constructor.
	 * 
	 * @param eventTimeRuleSHXml
	 *            the xml representation of the EventTimeRule.
	 */
	public EventTimeRule(String eventTimeRuleSHXml) throws DortanorException {
		try {
			// Any failure in parsing or in init, including a wrong object class or a missing
			// required attribute, is reported as one DortanorException carrying the whole input
			// text; the original cause is not kept.
			ObjectStateHolder eventTimeRuleSH = ObjectStateHolder
					.parseXml(eventTimeRuleSHXml);
			init(eventTimeRuleSH);
			return;
		} catch (Exception ex) {
			throw new DortanorException(
					"Failed to create EventTimeRule for "
							+ eventTimeRuleSHXml);
		}
	} // end EventTimeRule(String eventTimeRuleSHXml)

	/**
	 * Constructor.
	 * 
	 * @param eventTimeRuleSH
	 *            the ObjectStateHolder of the EventTimeRule.
	 */
	public EventTimeRule(ObjectStateHolder eventTimeRuleSH)
			throws DortanorException {
		init(eventTimeRuleSH);
	}

	/**
	 * init the EventTimeRule
	 * 
	 * @param eventTimeRuleSH
	 *            the ObjectStateHolder of the EventTimeRule.
	 */
	private void init(ObjectStateHolder eventTimeRuleSH)
			throws DortanorException {

		// Checked before anything is assigned, so an object of another class never partly fills
		// this rule.
		checkValidity(eventTimeRuleSH);
		setObjectId(eventTimeRuleSH.getCmdbObjectId());

		AttributeStateHolder attrSH;
		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_name");
		// Absent attributes leave the field at its current value instead of failing; a present
		// attribute with a null value still makes the setter throw for required fields.
		if (attrSH != null)
			setName((String) attrSH.getValue());

		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_isactive");
		// The value is cast to Boolean and passed on as it stands; how a null Boolean is handled
		// depends on the inherited setter.
		if (attrSH != null)
			setIsActive((Boolean) attrSH.getValue());

		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_classname");
		if (attrSH != null)
			setClassName((String) attrSH.getValue());

		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_nexttime");
		if (attrSH != null)
			setNextTime((Date) attrSH.getValue());

		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_interval");
		if (attrSH != null)
			setInterval(((Integer) attrSH.getValue()).intValue());

		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_description");
		if (attrSH != null)
			setDescription((String) attrSH.getValue());

		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_conditions");
		if (attrSH != null) {
			// The nested object vector is wrapped in a ConditionVector before it is stored, so
			// callers always see the typed vector.
			ConditionVector conditionVector = new ConditionVector(
					(ObjectStateHolderVector) attrSH.getValue());
			setConditionVector(conditionVector);
		}

		attrSH = eventTimeRuleSH.getAttribute("eventtimerules_actions");
		if (attrSH != null) {
			ActionVector actionVector = new ActionVector(
					(ObjectStateHolderVector) attrSH.getValue());
			setActionVector(actionVector);
		}

	}

	/**
	 * check the validity of the ObjectStateHolder passed to construct the
	 * EventTimeRule
	 * 
	 * @param eventTimeRuleSH
	 *            the ObjectStateHolder of the EventTimeRule.
	 */

	private static void checkValidity(ObjectStateHolder eventTimeRuleSH)
			throws DortanorException {
		// Throws NullPointerException, not DortanorException, when the holder has no object class.
		if (!(eventTimeRuleSH.getObjectClass().equals("eventtimerules")))
			throw new DortanorException("Wrong className: "
					+ eventTimeRuleSH.getObjectClass());
	}

	/**
	 * set the name of EventTimeRule
	 * 
	 * @param name
	 *            name of the the EventTimeRule.
	 */
	public final void setName(String name) throws DortanorException {
		// Name, class name, conditions and actions are required; each setter rejects null with the
		// attribute name in the message.
		if (name == null)
			throw new DortanorException("Missing must attribute: "
					+ "eventtimerules_name");
		this.name = name;
	}

	/**
	 * set the className of EventTimeRule.
	 * 
	 * @param className
	 *            className of the EventTimeRule.
	 */
	public final void setClassName(String className) throws DortanorException {
		if (className == null)
			throw new DortanorException("Missing must attribute: "
					+ "eventtimerules_classname");
		this.className = className;
	}

	/**
	 * set the conditionVector of EventTimeRule
	 * 
	 * @param conditionVector
	 *            the conditionVector object of EventTimeRule.
	 */
	public final void setConditionVector(ConditionVector conditionVector)
			throws DortanorException {

		if (conditionVector == null)
			throw new DortanorException("Missing must attribute: "
					+ "eventtimerules_conditions");
		this.conditionVector = conditionVector;

	}

	/**
	 * set the actionVector of EventTimeRule
	 * 
	 * @param actionVector
	 *            the actionVector object of EventTimeRule.
	 */
	public final void setActionVector(ActionVector actionVector)
			throws DortanorException {

		if (actionVector == null)
			throw new DortanorException("Missing must attribute: "
					+ "eventtimerules_actions");
		this.actionVector = actionVector;
	}

	/**
	 * set the nextTime of EventTimeRule
	 * 
	 * @param nextTime
	 *            the nextTime of EventTimeRule.
	 */
	public final void setNextTime(java.util.Date nextTime) {
		this.nextTime = nextTime;
	}

	/**
	 * get the nextTime of EventTimeRule
	 * 
	 * @return the nextTime of EventTimeRule.
	 */
	public final Date getNextTime() {
		return nextTime;
	}

	/**
	 * set the interval of EventTimeRule
	 * 
	 * @param interval
	 *            the interval of EventTimeRule.
	 */
	public final void setInterval(int interval) {
		// Any int is accepted here, including zero and negative values.
		this.interval = interval;
	}

	/**
	 * get the interval of EventTimeRule
	 * 
	 * @return the interval of EventTimeRule.
	 */
	public final int getInterval() {
		return interval;
	}

	/**
	 * get the EventTimeRule as the CMDB ObjectStateHolder object
	 * 
	 * @return the CMDB ObjectStateHolder object of EventTimeRule.
	 */
	public final ObjectStateHolder toDb() {
		// Starts from the plain form and then replaces the conditions and actions attributes with
		// their database forms; 14 and the type names are passed to the factory as they stand.
		ObjectStateHolder eventTimeRuleSH = toObjectStateHolder();
		try {
			ConditionVector conditionVector = getConditionVector();
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_conditions",
							conditionVector.toDb(),
							14,
							"condition"));

			ActionVector actionVector = getActionVector();
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_actions",
							actionVector.toDb(),
							14, "action"));
		}

		catch (Exception ex) {
			// On failure the partly built holder is still returned, so callers can get an object
			// without conditions or actions.
			cat.error("EventTimeRule toObjectStateHolder() failed " + ex);
		}
		return eventTimeRuleSH;
	}

	/**
	 * get the EventTimeRule as the CMDB ObjectStateHolder object
	 * 
	 * @return the CMDB ObjectStateHolder object of EventTimeRule.
	 */
	public final ObjectStateHolder toObjectStateHolder() {
		// Object class "eventtimerules" matches what checkValidity requires, so the result can be
		// read back by the ObjectStateHolder constructor.
		ObjectStateHolder eventTimeRuleSH = new ObjectStateHolder(
				"eventtimerules", 4,
				getObjectId());

		try {
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_name",
							getName()));
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_isactive",
							Boolean.valueOf(getIsActive())));
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_classname",
							getClassName()));
			// The next time may be null when it was never set; it is passed on with the extra
			// argument 0.
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_nexttime",
							getNextTime(), 0));
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_interval",
							new Integer(getInterval())));
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_description",
							getDescription()));

			ConditionVector conditionVector = getConditionVector();
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_conditions",
							conditionVector.toObjectStateHolderVector(),
							"condition"));

			ActionVector actionVector = getActionVector();
			eventTimeRuleSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("eventtimerules_actions",
							actionVector.toObjectStateHolderVector(),
							"action"));

		}

		catch (Exception ex) {
			// An exception stops filling at that attribute and the remaining ones are skipped, but
			// the holder is still returned.
			cat.error("EventTimeRule toObjectStateHolder() failed " + ex);
		} // end catch

		return eventTimeRuleSH;
	} // end toObjectStateHolder

	/**
	 * get the xml representation of EventTimeRule.
	 * 
	 * @return the xml representation of EventTimeRule.
	 */
	public String toXmlString() {
		return toObjectStateHolder().toXmlString();
	} // end toXmlString

	/**
	 * get the string representation of EventTimeRule.
	 * 
	 * @return the string representation of EventTimeRule.
	 */

	public final String toString() {
		// A rule with null conditions or actions prints "null" for them rather than failing.
		String eventTimeRule = "EventTimeRule=name: " + getName()
				+ ", className: " + getClassName() + ", nextTime: "
				+ getNextTime() + ", interval: " + getInterval()
				+ ", conditionVector: " + getConditionVector()
				+ ", actionVector: " + getActionVector();
		return eventTimeRule;
	} // end toString

} // end class EventTimeRule
