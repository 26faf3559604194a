package dortanor.common.system.types.correlation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;

public class TopologyCondition extends TopoNodeCondition implements Cloneable{

	protected int rangeType = 0;
	protected int lowLimit = 0;
	protected int highLimit = 100;
	protected int functionType = 0;
	protected ActionInvocationData action = null;
	protected String description = null;

	// Range types
	public static final int ANY = 0;
	public static final int ALL = 1;
	public static final int RANGE = 2;

	// The default values of the low and high limits obtaining from the range
	public static final int LOWLIMIT = 0;
	public static final int HIGHLIMIT = 100;

	public static final int FUNCTION_MAX = 0;
	public static final int FUNCTION_AVERAGE = 1;

	// Mapping <int,String>
	public static Hashtable functions = new Hashtable();

	static Class conditionClass;
	/**
	 * The class literal is resolved once through loadClass and cached in conditionClass, so the
	 * logger name always matches this class's fully qualified name.
	 */
	static final Category cat = Category.getInstance((conditionClass == null ? (conditionClass = loadClass("dortanor.common.system.types.correlation.TopologyCondition")) : conditionClass).getName());
	private static final ObjectLayout objectLayout = new ObjectLayout();
	static {
		prepareLayouts();

		functions.put(EventFinals.FUNCTION_MAX_INTEGER, "Max");
		functions.put(EventFinals.FUNCTION_AVERAGE_INTEGER, "Average");
	}

	/**
	 * Default constructor
	 */
	public TopologyCondition() {
	}

	/**
	 * Every attribute read here is dereferenced without a null check, so a state holder missing
	 * any of these attributes throws instead of leaving defaults.
	 */
	public TopologyCondition(ObjectStateHolder conditionSH) throws DortanorException {
		// super will set the condition and the className attribute
		super(
				conditionSH.getAttribute("triggercondition_condition"),
				conditionSH.getAttribute("triggernodes_classname").getStringValue());

		AttributeStateHolder attrSH;

		int rangeType = 0;
		int lowLimit = 0;
		int highLimit = 0;

		attrSH = conditionSH.getAttribute("triggercondition_rangetype");
		rangeType = ((Integer)attrSH.getValue()).intValue();
		// The limits below are chosen by this.rangeType, so the range type must be set before they
		// are derived.
		setRangeType(rangeType);

		// Only the "Range" range type has specific limit attributes that should be set
		if (this.rangeType == RANGE) {
			attrSH = conditionSH.getAttribute("triggercondition_lowlimit");
			lowLimit = ((Integer)attrSH.getValue()).intValue();

			attrSH = conditionSH.getAttribute("triggercondition_highlimit");
			highLimit = ((Integer)attrSH.getValue()).intValue();
		}
		else if(this.rangeType == ALL)
		{
			// ALL is stored as the range 100..100, meaning every node must match.
			lowLimit = HIGHLIMIT;
			highLimit = HIGHLIMIT;
		}
		else if(this.rangeType == ANY)
		{
			// ANY is stored as the range 0..100, the full default span.
			lowLimit = LOWLIMIT;
			highLimit = HIGHLIMIT;
		}

		// An unknown range type leaves both limits at 0, replacing the field defaults of 0 and
		// 100.
		setLowLimit(lowLimit);
		setHighLimit(highLimit);

		// Set the action
		attrSH = conditionSH.getAttribute("triggercondition_action");
		ObjectStateHolder actionSH = (ObjectStateHolder)attrSH.getValue();
		// If the action state holder cannot be parsed, the overload swallows the exception and the
		// action stays null.
		setAction(actionSH);

		// Set the description
		attrSH = conditionSH.getAttribute("triggercondition_description");
		String description = (String)attrSH.getValue();
		setDescription(description);
	}


	/**
	 * Set the rangeType
	 *
	 * @param rangeType The rangeType attribute
	 */
	public void setRangeType(int rangeType) {
		this.rangeType = rangeType;
	}

	/**
	 * Set the low limit
	 *
	 * @param lowLimit The low limit
	 */
	public void setLowLimit(int lowLimit) {
		this.lowLimit = lowLimit;
	}

	/**
	 * Set the high limit
	 *
	 * @param highLimit The high limit
	 */
	public void setHighLimit(int highLimit) {
		this.highLimit = highLimit;
	}

	/**
	 * Gets the rangeType
	 *
	 * @return the rangeType
	 */
	public int getRangeType() {
		return rangeType;
	}

	/**
	 * Gets the low limit
	 *
	 * @return the low limit
	 */
	public int getLowLimit() {
		return lowLimit;
	}

	/**
	 * Gets the high limit
	 *
	 * @return the high limit
	 */
	public int getHighLimit() {
		return highLimit;
	}

	/**
	 * Get a list of coditions
	 * @return A list which contains the conditions
	 *
	 */
	public Hashtable getCoditions() {
		return m_Conditions;
	}

	/**
	 * Generates the object state holder representation
	 *
	 * @return The generated object state holder
	 */
	public final ObjectStateHolder toDb() {

		ObjectStateHolder xmlData = new ObjectStateHolder("triggercondition", 4);

		try{
			xmlData.setAttribute(new AttributeStateHolder("triggercondition_rangetype", new Integer(getRangeType())));

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_lowlimit", new Integer(getLowLimit())));

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_highlimit", new Integer(getHighLimit())));

			String xmlCondition = toXMLString();

			ObjectStateHolderVector vec = ObjectStateHolderVector.parseXml(xmlCondition,false);

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_condition",vec));

			// The action is written with its database form here, while toOSH writes its state
			// holder form; the two methods differ only in this line.
			xmlData.setAttribute(new AttributeStateHolder("triggercondition_action",getAction().toDb()));

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_description",getDescription()));
		}catch(Exception ex) {
			ex.printStackTrace();
			cat.error("TopologyCondition toObjectStateHolder() failed " + ex);
			throw new IllegalStateException("TopologyCondition toDb() failed " + ex);
		}


		return xmlData;
	}

	/**
	 * Generates the object state holder representation
	 *
	 * @return The generated object state holder
	 */
	public final ObjectStateHolder toOSH() {

		ObjectStateHolder xmlData = new ObjectStateHolder("triggercondition", 4);

		try{
			xmlData.setAttribute(new AttributeStateHolder("triggercondition_rangetype", new Integer(getRangeType())));

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_lowlimit", new Integer(getLowLimit())));

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_highlimit", new Integer(getHighLimit())));

			String xmlCondition = toXMLString();

			ObjectStateHolderVector vec = ObjectStateHolderVector.parseXml(xmlCondition,false);

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_condition",vec));

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_action",getAction().toOSH()));

			xmlData.setAttribute(new AttributeStateHolder("triggercondition_description",getDescription()));
		}catch(Exception ex) {
			ex.printStackTrace();
			cat.error("TopologyCondition toObjectStateHolder() failed " + ex);
			throw new IllegalStateException("TopologyCondition toOSH() failed " + ex);
		}


		return xmlData;
	}


	/** Return the current Condition in XML format **/
	public final String toXML()
	{
		// The XML is built from toOSH, not toDb, so it carries the action's state holder form.
		return toOSH().toXmlString();
	}

	/**
	 * Clones the current condition.
	 * @return The cloned condition.
	 */
	public final Object clone() {
		TopologyCondition cloneClass = null;

		try {
			cloneClass = (TopologyCondition) super.clone();
		} catch(Exception e) {

		}

		return cloneClass;
	}

	/**
	 * Set the function type
	 * @param functionType The function type
	 *
	 */
	public void setFunction(int functionType) {
		this.functionType = functionType;
	}

	/**
	 * Get the function type
	 * @return functionType The function type
	 *
	 */
	public int getFunction() {
		return functionType;
	}

	/**
	 * Nested attributes are flattened into dotted names, for example "triggercondition_action."
	 * followed by each action layout attribute name.
	 */
	private static void prepareLayouts() {
		objectLayout.add("triggercondition_rangetype");
		objectLayout.add("triggercondition_lowlimit");
		objectLayout.add("triggercondition_highlimit");
		objectLayout.add("triggercondition_description");

		// This reads the parent layout during class initialization, so TopoNodeCondition's layout
		// must already be filled when this class loads.
		ObjectLayout pqlNodeConditionnLayout = TopoNodeCondition.getLayout();
		Iterator iter = pqlNodeConditionnLayout.iterator();
		while(iter.hasNext()) {
			String attrName = (String)iter.next();
			objectLayout.add("triggercondition_condition." + attrName);
		}

		ObjectLayout actionLayout = ActionInvocationData.getObjectStateLayout();
		iter = actionLayout.iterator();
		while(iter.hasNext()) {
			String attrName = (String)iter.next();
			objectLayout.add("triggercondition_action." + attrName);
		}

	}

	/**
	 * Returns layout describing the class and its attributes
	 * @return layout describing the class and its attributes
	 */
	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	/**
	 * Returns the functions hashtable
	 * @return hashtable containing the functions mapping
	 */
	public static Hashtable getFunctions(){
		return functions;
	}

	/**
	 * Set the action
	 * @param actionSH The state holder of the action to be set
	 */
	public void setAction(ObjectStateHolder actionSH) {
		ActionInvocationData action;

		try {
			action = new ActionInvocationData(actionSH);
			setAction(action);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Set the action
	 * @param action The action to be set
	 */
	public void setAction(ActionInvocationData action) {
		this.action = action;
	}

	/**
	 * Get the value of the single action.
	 * @return Action invocation data
	 */
	public ActionInvocationData getAction() {
		return action;
	}

	/**
	 * Set the condition description
	 * @param description The condition description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get the condition description
	 * @return Condition description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the category of the action
	 * @return The category
	 */
	public String getCategory() {
		ActionInvocationData action = getAction();
		// Throws if there is no action or it has no "Category" parameter.
		Param param = action.getParamByName("Category");
		return (String)param.getValue();
	}

	/**
	 * Get the message of the action in the topology rule
	 * @return The message
	 */
	public String getMessage() {
		// Reads the field directly; with no action or no "Message" parameter this throws.
		Param param = action.getParamByName("Message");
		String message = (String)param.getValue();
		return message;
	}

	/**
	 * Converts a missing class into an Error, so a failure aborts static initialization of the
	 * class that uses it.
	 */
	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);

		} catch (java.lang.ClassNotFoundException e) {

			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

}
