package dortanor.server.events.activeevent;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ActionDefinition;
import dortanor.common.system.types.action.Param;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.events.command.CommandManager;
import dortanor.server.events.command.PerformCommand;
import dortanor.server.events.messagecatalog.MessageCatalogManager;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * This class is a util class that hold functions for different purposes.
 */
public abstract class EventRulesUtil {

	private static final Category cat = Category.getInstance(EventRulesUtil.class.getName());

	public static KnowledgeBaseModel knowledgeBaseModel;
	public static WorldManagerDAO worldManagerDAO;
	public static WorldSelectorDAO worldSelectorDAO;
	private static Condition isActiveCondition;

	// static initialization - this class will be always in use
	static {
		try {
			init();
		} catch (Exception ex) {
			cat.error("EventRulesUtil.init() failed", ex);
		}
	}

	public static void init() throws Exception {
		// init() must run before any other method, because the lookups and DAO calls here use
		// these static fields. It also reads the isActive condition once and keeps it for every
		// later filter call.
		knowledgeBaseModel = KnowledgeBaseModel.getInstance();
		worldManagerDAO = WorldManagerDAO.getInstance();
		worldSelectorDAO = WorldSelectorDAO.getInstance();

		// save the isActiveCondition object
		isActiveCondition = ActiveEventManager.getIsActiveCondition();
	}

	/***************************************************************************
	 * 
	 * Function NAME: isObayFilter
	 * 
	 * description:
	 * Return true if the eventMessage can go throw the filter
	 * 
	 * Input:
	 * EventMessage eventMessage
	 * ObjectStateHolder activeEventSH
	 * String conditionSHVXml
	 * 
	 * Output: boolean
	 * 
	 **************************************************************************/

	public static boolean isObayFilter(EventMessage eventMessage, ObjectStateHolder activeEventSH,
			String conditionSHVXml) throws DortanorEventException {

		if ((cat.isDebugEnabled())) {
			cat.debug("EventRulesUtil.isObayFilter() eventMessage: " + eventMessage + ", activeEventSH: " + activeEventSH
					+ ", conditionSHVXml: " + conditionSHVXml);
		}

		ActiveEvent activeEvent = null;
		try {
			// Parse failures for the holder and for the condition XML become event exceptions with
			// distinct codes.
			activeEvent = new ActiveEvent(activeEventSH);

		} catch (Exception ex) {
			if ((cat.isDebugEnabled())) {
				cat.debug("EventRulesUtil.isObayFilter() Failed to construct ActiveEvent ", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to construct ActiveEvent " + ex, 40103);
		}

		ConditionVector conditionVector = null;
		try {
			conditionVector = new ConditionVector(conditionSHVXml);

		} catch (Exception ex) {
			if ((cat.isDebugEnabled())) {
				cat.debug("EventRulesUtil.isObayFilter() Failed to construct ConditionVector", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to construct ConditionVector " + ex, 40105);
		}

		RawEvent eventMessageTmp = null;
		// The event message is used only for debug logging; the rule is checked against the active
		// event alone.
		return isSuitableRule(eventMessageTmp, activeEvent, null, conditionVector);
	}

	/***************************************************************************
	 * 
	 * Function NAME: isObayFilter
	 * 
	 * description:
	 * Return true if the eventMessage can go throw the filter
	 * 
	 * Input:
	 * ActiveEvent activeEvent
	 * ConditionVector conditionVector
	 * 
	 * Output: boolean
	 * 
	 **************************************************************************/
	public static boolean isObayFilter(ActiveEvent activeEvent, ConditionVector conditionVector)
			throws DortanorEventException {

		// The filter always demands an active event: the isActive condition is added when no
		// vector is given, and also when the given vector does not already test
		// activeevent.activeevent_isactive. A vector passed in is changed in place.
		if (conditionVector == null) {
			conditionVector = new ConditionVector();
			conditionVector.add(isActiveCondition);
		} else {
			// check whether the condition vector already has the activeevent_isactive condition
			if (!conditionVector.consistOf("activeevent.activeevent_isactive")) {
				// need to add a condition that the activeEvent should be active
				conditionVector.add(isActiveCondition);
			}
		}

		RawEvent eventMessageTmp = null;
		return isSuitableRule(eventMessageTmp, activeEvent, null, conditionVector);
	}

	/***************************************************************************
	 * 
	 * Function NAME: isSuitableRule
	 * 
	 * description:
	 * Return true if the event can go throw the filter
	 * 
	 * Input:
	 * RawEvent rawEvent
	 * ActiveEvent activeEvent
	 * ContainerData containerData
	 * ConditionVector conditionVector
	 * 
	 * Output: boolean
	 * 
	 **************************************************************************/
	public static boolean isSuitableRule(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData,
			ConditionVector conditionVector) throws DortanorEventException {
		// A null vector never matches; an empty vector matches, because the loop never runs and
		// the result stays true.
		if ((conditionVector == null)) {
			cat.error("EventRulesUtil.isSuitableRule() The condition is null");
			return false;
		}

		// Conditions are read left to right. Each one's logical operator joins it to the next
		// condition. While the result is false, later conditions are skipped until one whose
		// operator is "or" and is not the last; that resets the result to true and the condition
		// after it is evaluated. Example: with "A and, B or, C", if A fails then B is skipped, B's
		// "or" resets the result, and C decides.
		boolean isSuitableRule = true;
		int size = conditionVector.size();
		for (int i = 0; i < size; i++) {
			Condition condition = conditionVector.get(i);

			String logicalOperator = condition.getLogicalOperator();
			// The skipped condition is never evaluated, so its attribute is not looked up and any
			// exception it could raise does not happen.
			if (!isSuitableRule) {
				if (logicalOperator.equalsIgnoreCase("or") && i < (size - 1)) {
					isSuitableRule = true;
					// go to the next condition
				}

			} else {
				// check if the message obey the condition
				isSuitableRule = messageObayCondition(rawEvent, activeEvent, containerData, condition);
				// A passing condition whose operator is "or" ends the search at once with true. A
				// failing one only restarts the chain when more conditions follow. A failing last
				// condition stays false.
				if (logicalOperator.equalsIgnoreCase("or")) {
					if (isSuitableRule) {
						// the rule is suitable --> return true
						return isSuitableRule;
					} else {
						if (i < (size - 1)) {
							// rule is not suitable but there are more
							// conditions try the next condition
							isSuitableRule = true;
						}
					}
				}
			}
		}

		return isSuitableRule;
	}

	/***************************************************************************
	 * 
	 * Function NAME: messageObayCondition
	 * 
	 * description:
	 * Return true if the event obay to the condition
	 * 
	 * Input:
	 * RawEvent rawEvent
	 * ActiveEvent activeEvent
	 * ContainerData containerData
	 * Condition condition
	 * 
	 * Output:
	 * boolean
	 **************************************************************************/
	private static boolean messageObayCondition(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData,
			Condition condition) throws DortanorEventException {

		String attributeName = condition.getName();

		int operator = condition.getOperator();
		Object value = condition.getValue();
		String strValue = null;
		if (value != null) {
			// Date values are compared by their millisecond time, so they line up with
			// handleObject, which renders date attributes the same way.
			if (value instanceof Date) {
				strValue = String.valueOf(((Date) value).getTime());
			} else {
				strValue = String.valueOf(value);
			}
		}

		// The condition's value is resolved through the same lookup as the attribute name, so a
		// value of the form class.attr compares two attributes while any other value is taken
		// literally. Unlisted operator codes never match.
		switch (operator) {
			// operators that compare string values
			case 1:
			case 2:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 91: {
				// get the value of the attribute that needed
				String strAttributeValue = getStrValue(rawEvent, activeEvent, containerData, attributeName);
				// get the value of the attribute that needed
				String strAttrValue = getStrValue(rawEvent, activeEvent, containerData, strValue);

				return condition.isObayCondition(strAttributeValue, strAttrValue);
			}
			// operators that compare numeric values
			case 3:
			case 4:
			case 5:
			case 6:
			case 15:
			case 92: {

				// Both sides must resolve to a long; a literal that is not a number makes
				// Long.parseLong throw NumberFormatException.
				long target = getLongValue(rawEvent, activeEvent, containerData, attributeName);
				long candidate = getLongValue(rawEvent, activeEvent, containerData, strValue);

				return condition.isObayCondition(new Long(target), new Long(candidate));
			}
			// class derivation check
			case 11: {
				// Both sides must resolve to class names; if either is null the check is false
				// instead of an error.
				String className = getStrValue(rawEvent, activeEvent, containerData, attributeName);
				// if attribute is not an object - class is meaningless
				if (className == null) {
					return false;
				}
				// get the value of the class name that needed
				String strClassName = getStrValue(rawEvent, activeEvent, containerData, strValue);
				// if attribute is not an object - class is meaningless
				if (strClassName == null) {
					return false;
				}

				return knowledgeBaseModel.getClassInfo(className).isDerivedFrom(strClassName);
			}

			// single numeric value check
			case 17: {
				// get the value of the time that needed
				long time = getLongValue(rawEvent, activeEvent, containerData, attributeName);
				return condition.isObayCondition(new Long(time));
			}

		} // end of Switch

		return false;
	}

	/*
	 * The function split the given string 'value' into two strings, the first is the
	 * class name, the second is the attrName
	 */
	private static ClassAttrWrapper split2ValidClassAndAttr(String value) {
		String className = null;
		String attrName = null;
		// Only the first '.' splits the string, so "a.b.c" gives class "a" and attribute "b.c".
		// Both parts are nulled unless the class model knows the class and the class has that
		// attribute. A plain number or free text therefore comes back with both fields null and is
		// used literally by the callers.
		int pointPos = value.indexOf(".");
		if (pointPos != -1) {
			className = value.substring(0, pointPos);
			attrName = value.substring(pointPos + 1);
			// make sure this is an attribute of this class
			CmdbClassModelQuery classModel = (CmdbClassModelQuery) CmdbFacade.getClassModel();
			CmdbClass jclass = classModel.getClass(CmdbQualifiedNameFactory.createCmdbQualifiedName("",
					className));
			if (jclass == null) {
				className = null;
				attrName = null;
			} else if (jclass.getAttributeByName(attrName) == null) {
				className = null;
				attrName = null;
			}
		}
		ClassAttrWrapper res = new ClassAttrWrapper();
		res.className = className;
		res.attrName = attrName;
		return res;
	}

	/**
	 * Get the string value of the attribute. The attribute can be static(string
	 * value) or dynamic by has the form className.attrName
	 */
	private static String getStrValue(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData,
			String value) throws DortanorEventException {
		String ret = value;
		if (value == null) {
			return null;
		}
		ClassAttrWrapper class_attr = split2ValidClassAndAttr(value);
		String className = class_attr.className;
		String attrName = class_attr.attrName;

		// Only a recognised class.attr reference is resolved. Anything else, including a string
		// with a dot that names no known attribute, is returned unchanged as a literal.
		if (className != null) {
			// Any rawevent attribute whose name starts with "eventbase_message" is replaced by the
			// formatted catalog message instead of the stored value.
			if (className.equals("rawevent")
					&& attrName.startsWith("eventbase_message")) {
				//just a message postfix
				return MessageCatalogManager.formatMessage(rawEvent, activeEvent, containerData, null);
			} else if (className.equals("rawevent")) {
				return getRawEventAttr(rawEvent, attrName);
			} else if (className.equals("activeevent")) {
				return getActiveEventAttr(activeEvent, attrName);
			} else {
				// Every known class other than rawevent and activeevent is read as a container
				// attribute, keyed by the raw event's container id, so rawEvent must not be null
				// here.
				return getContainerAttr(rawEvent.getContainerId(), containerData, attrName);
			}
		}

		return ret;

	}

	/**
	 * Get the string value of an rawEvent's attribute
	 */
	private static String getRawEventAttr(RawEvent rawEvent, String attrName) throws DortanorEventException {

		try {
			Object object = rawEvent.getAttributeValue(attrName);
			String ret = handleObject(object, attrName);
			return ret;
		} catch (Exception ex) {
			if ((cat.isDebugEnabled())) {
				cat.debug("EventRulesUtil.getRawEventAttr() Failed to getAttributeValue from RawEvent for attr: " + attrName
						+ ' ' + ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to getAttributeValue from RawEvent for attr: "
					+ attrName + ' ' + ex, 40041);
		}
	}

	/**
	 * Get the string value of an activeEvent's attribute
	 */
	private static String getActiveEventAttr(ActiveEvent activeEvent, String attrName) {
		if (activeEvent != null) {
			Object object = activeEvent.getAttributeValue(attrName);
			return handleObject(object, attrName);
		}
		return null;
	}

	/**
	 * Get the string value of an container's attribute
	 */
	private static String getContainerAttr(EventContainerId objectId, ContainerData containerData, String attrName) {

		Object object = ContainerManager.getContainerAttrValue(objectId, containerData, attrName);
		String ret = handleObject(object, attrName);

		return ret;
	}

	// check the object value type, if it is Date then get only its time
	private static String handleObject(Object object, String attrName) {

		String ret = null;
		if (object != null) {
			if (object instanceof Date) {

				// findAttribute is given the bare attribute name, without the class prefix.
				AttributeInfo attrInfoSH = knowledgeBaseModel.findAttribute(attrName);
				// consider object value:
				// if (attribute is date)
				// if its value is number, then the userAttrSH.value should be seen as date time
				if (attrInfoSH.getType() == 5) {
					ret = String.valueOf(((Date) object).getTime());

				} else {
					ret = object.toString();
				}

			} else {
				ret = object.toString();
			}
		}
		return ret;
	}

	/**
	 * Get the Long value of the attribute. The attribute can be static(long
	 * value) or dynamic by has the form className.attrName
	 */
	private static long getLongValue(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData, String value)
			throws DortanorEventException {

		// check if the value hold it class
		ClassAttrWrapper class_attr = split2ValidClassAndAttr(value);
		String className = class_attr.className;
		String attrName = class_attr.attrName;

		if (className != null) {
			if (className.equals("rawevent")) {

				try {
					return rawEvent.getLongValueByAttribute(attrName);

				} catch (Exception ex) {
					throw ErrorMsgUtil.getEventException("Failed to getLongValueByAttribute from RawEvent for attr: "
							+ attrName + ' ' + ex, 40041);
				}

			} else if (className.equals("activeevent")) {
				
				if (activeEvent != null) {
					return getLongValueByAttribute(rawEvent, activeEvent, containerData, attrName, false);

				} else {
					String context = "EventRulesUtil.getLongValue()";
					String errorCode = "attributeName: " + value + " doesn't exist or not a number";
					if ((cat.isDebugEnabled())) {
						cat.debug(context + " " + errorCode);
					}
					throw ErrorMsgUtil.getEventException(errorCode, 40041);
				}

			} else {
				// A '-' only at the start marks a negative literal, which goes on to parsing; a
				// '-' anywhere else, or any '+', '*' or '/', sends the whole string to evaluate().
				// Example: "-5" is parsed as a number, while "x-5" is evaluated. The split happens
				// only after the prefix was accepted as a known class and attribute.
				if (value.indexOf("-") != -1 && !value.startsWith("-") || value.indexOf("+") != -1
						|| value.indexOf("*") != -1 || value.indexOf("/") != -1) {
					return evaluate(rawEvent, activeEvent, containerData, value);
				}
				return getLongValueByAttribute(rawEvent, activeEvent, containerData, attrName, true);
			}

		} else if (attrName != null) {
			if (activeEvent != null) {
				return getLongValueByAttribute(rawEvent, activeEvent, containerData, attrName, false);

			} else if (rawEvent != null) {
				try {
					return rawEvent.getLongValueByAttribute(attrName);

				} catch (Exception ex) {
					throw ErrorMsgUtil.getEventException("Failed to getLongValueByAttribute from RawEvent for attr: "
							+ attrName + ' ' + ex, 40041);
				}
			} else if (containerData != null) {
				return getLongValueByAttribute(rawEvent, activeEvent, containerData, attrName, true);
			} else {
				return Long.parseLong(value);
			}
		}
		// here the value is not originate from any class.
		// the value is can be only number
		return Long.parseLong(value);
	}

	/**
	 * Get long value of an attribute
	 */
	private static long getLongValueByAttribute(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData,
			String value, boolean isContainer) throws DortanorEventException {

		String errorCode = null;
		Object object = null;
		// Both branches accept only a Date, as milliseconds, or an Integer; any other type fails
		// the cast with ClassCastException. A null value falls through to the event exception
		// below.
		if (isContainer) {
			object = ContainerManager.getContainerAttrValue(rawEvent.getContainerId(), containerData, value);
			if (object != null) {
				if (object instanceof Date) {
					return ((Date) object).getTime();
				}
				return ((Integer) object).longValue();
			}
		} else {
			object = activeEvent.getAttributeValue(value);
			if (object != null) {
				if (object instanceof Date) {
					return ((Date) object).getTime();
				}
				return ((Integer) object).longValue();
			}
		}

		if ((cat.isDebugEnabled())) {
			cat.debug("EventRulesUtil.getLongValueByAttribute() attributeName: " + value + " doesn't exist or not a number");
		}
		errorCode = "attributeName: " + value + " doesn't exist or not a number";
		throw ErrorMsgUtil.getEventException(errorCode, 40041);

	}

	/**
	 * This function can do simple integer manipulation.
	 * Input: [x]string of the form x-y, x+y, x*y, x/y, where x and y can be numbers
	 * or attr name with the className in front. in addition to that x and y can be
	 * expressions of one of the forms. [x]this is a recursive function [y]in the
	 * input the className is ignored althrough it will be exist. The reason is that
	 * the user needn't add for a string x+y the className for x and y. he will
	 * insert only className to one of them.
	 * Return: the value of the expression expressed by the string
	 */
	private static long evaluate(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData, String value)
			throws DortanorEventException {

		// the value here NOT hold its className name
		int pos = value.indexOf("-");
		// Operators are tried in the fixed order '-', '+', '*', '/' and each split is at the first
		// occurrence, with both sides evaluated recursively. Example: "10-2+3" splits at '-' into
		// 10 and "2+3", giving 10-5 = 5; "2*3+4" splits at '+' into "2*3" and 4, giving 10.
		if (pos != -1) {
			// the input is of the form x-y
			return evaluate(rawEvent, activeEvent, containerData, value.substring(0, pos))
					- evaluate(rawEvent, activeEvent, containerData, value.substring(pos + 1));
		}

		pos = value.indexOf("+");
		if (pos != -1) {
			// the input is of the form x+y
			return evaluate(rawEvent, activeEvent, containerData, value.substring(0, pos))
					+ evaluate(rawEvent, activeEvent, containerData, value.substring(pos + 1));
		}

		pos = value.indexOf("*");
		if (pos != -1) {
			// the input is of the form x*y
			return evaluate(rawEvent, activeEvent, containerData, value.substring(0, pos))
					* evaluate(rawEvent, activeEvent, containerData, value.substring(pos + 1));
		}

		pos = value.indexOf("/");
		if (pos != -1) {
			// the input is of the form x/y
			return evaluate(rawEvent, activeEvent, containerData, value.substring(0, pos))
					/ evaluate(rawEvent, activeEvent, containerData, value.substring(pos + 1));
		}

		// may be a number, or attr name
		return getLongValue(rawEvent, activeEvent, containerData, value);
	}

	/**
	 * Return attributeName without className
	 */
	public static String getAttrName(String attrName) {

		// attrName can be of the form className.attributeName
		int pointPos = attrName.indexOf(".");
		// Only the text after the first '.' is kept; a name with no dot comes back unchanged.
		if (pointPos != -1) {
			attrName = attrName.substring(pointPos + 1);
		}

		return attrName;
	}

	/***************************************************************************
	 * 
	 * Function NAME: createObjectToDb
	 * 
	 * description:
	 * Create an object into the DB. It can be root ObjectStateHolder or it can be a
	 * group.
	 * 
	 * Input:
	 * ObjectStateHolder objectSH a filled empty object for action inself
	 * 
	 ***************************************************************************/

	public static void createObjectToDb(ObjectStateHolder objectSH) throws DortanorEventException {
		if (objectSH != null) {
			try {
				worldManagerDAO.createObject(objectSH);
			} catch (Exception ex) {
				// Building the XML for the log may itself fail; the fallback logs the plain
				// toString so the original exception is still reported.
				try {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.createObjectToDb() Failed to createObjectToDb. objectSH: "
								+ objectSH.toXmlString(), ex);
					}
				} catch (Exception ex1) {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.createObjectToDb() Failed to createObjectToDb. objectSH: " + objectSH,
								ex);
					}
				}
				throw ErrorMsgUtil.getEventException("Failed to createObjectToDb. objectSH: " + objectSH + ' ' + ex,
						40002);
			}

		}
	}

	/**
	 * A null or empty vector is a no-op. Unlike the other bulk methods, a failure here is not
	 * wrapped in an event exception.
	 */
	public static void createObjectBulkToDb(ObjectStateHolderVector objectSHV) {
		if (objectSHV != null) {
			if (!objectSHV.isEmpty()) {
				worldManagerDAO.createOrUpdateObjectBulk(objectSHV);
			}
		}
	}

	public static void removeRecordBulkFromDb(ObjectStateHolderVector objectSHV) throws DortanorEventException {
		if (objectSHV != null) {
			if (!objectSHV.isEmpty()) {
				try {
					worldManagerDAO.removeObjectBulk(objectSHV);
				} catch (Exception ex) {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.removeRecordBulkFromDb() Failed to removeRecordBulkFromDb", ex);
					}
					throw ErrorMsgUtil.getEventException("Failed to removeRecordBulkFromDb " + ex,
							40004);
				}
			}
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: removeObjectGroupFromDb
	 * 
	 * description:
	 * Remove a list of objects from the DB
	 * 
	 * Input:
	 * ObjectStateHolder condition
	 * 
	 ***************************************************************************/

	public static void removeObjectGroupFromDb(ObjectStateHolder conditionSH) throws DortanorEventException {
		if (conditionSH != null) {
			try {
				worldManagerDAO.removeGroup(conditionSH);
			} catch (DortanorDataException ex) {
				// Error code 10001 from the data layer is ignored here, so removing a group that
				// matches nothing is not an error.
				if (ex.getErrorCode() != 10001) {

					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.removeObjectGroupFromDb() Failed to removeObjectGroupFromDb", ex);
					}
					throw ErrorMsgUtil.getEventException("Failed to removeObjectGroupFromDb " + ex,
							40004);
				}

			} catch (Exception ex) {
				if ((cat.isDebugEnabled())) {
					cat.debug("EventRulesUtil.removeObjectGroupFromDb() Failed to removeObjectGroupFromDb", ex);
				}
				throw ErrorMsgUtil.getEventException("Failed to removeObjectGroupFromDb " + ex,
						40004);
			}
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: removeObjectBulkFromDb
	 * 
	 * description:
	 * Remove a list of objects from the DB
	 * 
	 * Input:
	 * ObjectStateHolderVector objectSHV
	 * 
	 * * Remove the objects
	 * 1. Get the ids from the objectSHV.
	 * 2. Get the active event vector.
	 * 3. Remove the active events.
	 * 4. Make the bulk delete.
	 * 
	 ***************************************************************************/

	public static void removeObjectBulkFromDb(ObjectStateHolderVector objectSHV) throws DortanorEventException {

		if (objectSHV != null) {
			if (!objectSHV.isEmpty()) {
				try {
					// remove the active events and the objectStateHolder's
					CmdbIdsVector containerIdVector = objectSHV.getIdVector();

					// The ids are read from the input vector before anything is deleted. Active
					// events of every state for those containers are removed first, and the
					// objects second, inside one try so that a failure in either step becomes one
					// exception with code 40004.
					List activeEventVector = ActiveEventManager.getActiveEventVectorByContainerIdsIncludeNotActive(containerIdVector);
					ActiveEventManager.deleteActiveEvents(activeEventVector, null);

					worldManagerDAO.removeObjectBulk(objectSHV);

				} catch (Exception ex) {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.removeObjectBulkFromDb() Failed to removeObjectBulkFromDb", ex);
					}
					throw ErrorMsgUtil.getEventException("Failed to removeObjectBulkFromDb " + ex,
							40004);
				}
			}
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: getObjectListFromDb
	 * 
	 * description:
	 * Return a list of object ObjectStateHolder from the DB that match the
	 * conditionSH
	 * 
	 * Input:
	 * ObjectStateHolder conditionSH
	 * ObjectLayout objectLayout
	 * int maxRowNum
	 * Output: ObjectStateHolderVector
	 * 
	 ***************************************************************************/

	public static ObjectStateHolderVector getObjectListFromDb(ObjectStateHolder conditionSH, ObjectLayout objectLayout,
			int maxRowNum) throws DortanorEventException {

		ObjectStateHolderVector objectSHV = null;

		if (conditionSH != null) {
			try {
				objectSHV = worldSelectorDAO.getObjectList(conditionSH, objectLayout, false, maxRowNum);
			} catch (DortanorDataException ex) {
				// Code 10001 is returned as null, not as an empty vector; callers must handle
				// null. A null condition also returns null.
				if (ex.getErrorCode() == 10001) {
					// no rows were found
					objectSHV = null;
					return objectSHV;
				}
				try {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.getObjectListFromDb() Failed to getObjectListFromDb. conditionSH: "
								+ conditionSH.toXmlString(), ex);
					}
				} catch (Exception ex1) {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.getObjectListFromDb() Failed to getObjectListFromDb. conditionSH: "
								+ conditionSH, ex);
					}
				}
				throw ErrorMsgUtil.getEventException("Failed to getObjectListFromDb. conditionSH: " + conditionSH + ' '
						+ ex, 40005);

			} catch (Exception ex) {
				try {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.getObjectListFromDb() Failed to getObjectListFromDb. conditionSH: "
								+ conditionSH.toXmlString(), ex);
					}
				} catch (Exception ex1) {
					if ((cat.isDebugEnabled())) {
						cat.debug("EventRulesUtil.getObjectListFromDb() Failed to getObjectListFromDb. conditionSH: "
								+ conditionSH, ex);
					}
				}
				throw ErrorMsgUtil.getEventException("Failed to getObjectListFromDb. conditionSH: " + conditionSH + ' '
						+ ex, 40005);
			}
		}
		return objectSHV;
	}

	/***************************************************************************
	 * 
	 * Function NAME: getFullObjectLayoutFromDb
	 * 
	 * description:
	 * Return a list of object ObjectStateHolder from the DB that match the
	 * objectsVector. The objectsVector now only have identifer of the object,
	 * after this function will finish its background, each vector will have a the
	 * object id, class name and the object attributes.
	 * 
	 * Input:
	 * ObjectStateHolderVector objectsVector
	 * 
	 ***************************************************************************/

	public static ObjectStateHolderVector getFullObjectLayoutFromDb(ObjectStateHolderVector objectsVector)
			throws DortanorException {

		// This first call fills in each object's class, which the grouping below depends on.
		worldSelectorDAO.getObjectClass(objectsVector);
		// now, get the attributes
		// it is a pity, but first it is needed to divide the objects by class
		HashMap objectByClassMap = new HashMap();
		for (int i = 0; i < objectsVector.size(); i++) {
			ObjectStateHolderVector classVector = (ObjectStateHolderVector) objectByClassMap.get(objectsVector.get(i)
					.getObjectClass());
			if (classVector == null) {
				// need to construct it
				classVector = new ObjectStateHolderVector();
				objectByClassMap.put(objectsVector.get(i).getObjectClass(), classVector);
			}
			classVector.add(objectsVector.get(i));
		}
		// now need to send a command for each class
		Iterator iter = objectByClassMap.values().iterator();
		while (iter.hasNext()) {
			ObjectStateHolderVector nextClassVector = (ObjectStateHolderVector) iter.next();
			// need to send a command for getting the object attributes
			ObjectLayout layout = new ObjectLayout();
			layout.add("ALL_LAYERS");
			worldSelectorDAO.getObjectLayout(nextClassVector, layout);
		}

		return objectsVector;
	}

	/***************************************************************************
	 * 
	 * Function NAME: updateObjectToDb
	 * 
	 * description:
	 * Update an object in the DB
	 * 
	 * Input:
	 * ObjectStateHolder objectSH
	 * 
	 ***************************************************************************/

	public static void updateObjectToDb(ObjectStateHolder objectSH) throws DortanorEventException {
		try {
			// There is no null check here; the argument is handed straight to the DAO.
			worldManagerDAO.updateObject(objectSH);
		} catch (Exception ex) {
			throw ErrorMsgUtil.getEventException("Failed to updateObjectToDb: " + objectSH + ' ' + ex,
					40003);
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: removeObjectFromDb
	 * 
	 * description:
	 * Remove an object from the DB
	 * 
	 * Input:
	 * ObjectStateHolder objectSH
	 * 
	 ***************************************************************************/

	public static void removeObjectFromDb(ObjectStateHolder objectSH) throws DortanorEventException {
		try {
			worldManagerDAO.removeObject(objectSH);
		} catch (DortanorDataException ex) {
			// Code 10001 is swallowed so that removing an object that no longer exists succeeds
			// quietly.
			if (ex.getErrorCode() != 10001) {
				// remove only when it exists.

				if ((cat.isDebugEnabled())) {
					cat.debug("EventRulesUtil.removeObjectFromDb() Failed to removeObjectFromDb: objectSH", ex);
				}
				throw ErrorMsgUtil.getEventException("Failed to removeObjectFromDb: " + objectSH + ' ' + ex,
						40004);
			}

		} catch (Exception ex) {
			if ((cat.isDebugEnabled())) {
				cat.debug("EventRulesUtil.removeObjectFromDb() Failed to removeObjectFromDb: " + objectSH, ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to removeObjectFromDb: " + objectSH + ' ' + ex,
					40004);
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: performCreateRawEventAction
	 * 
	 * description:
	 * Perform the Create RawEvent event rule action. The code is very small here
	 * 
	 * Input:
	 * String className so it will be possible to to reference the class model
	 * EventContainerId objectId
	 * String internalId
	 * String origin
	 * ParamVector formatParamVector
	 * 
	 ***************************************************************************/

	public static void performCreateRawEventAction(String className, EventContainerId objectId, String internalId,
			String origin, ParamVector formatParamVector) throws DortanorEventException {
		// create the rawEvent
		PerformCommand.createRawEvent(className, objectId, internalId, origin, formatParamVector);

		// leave this debug here to ensure that the rule action was performed, the user
		// need to see it when the debug is ON
		if (cat.isDebugEnabled()) {
			cat.debug("EventRulesUtil.performCreateRawEventAction() Create raw event - Create a raw event!!!");
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: performSendMailAction
	 * 
	 * description:
	 * Perform the send mail event rule action.
	 * 
	 * Input:
	 * ParamVector formatParamVector
	 * 
	 ***************************************************************************/
	public static void performSendMailAction(ParamVector formatParamVector) throws DortanorEventException {

		PerformCommand.sendMail(formatParamVector);

		// leave this debug here to ensure that the rule action was performed, the user
		// need to see it when the debug is ON
		if (cat.isDebugEnabled()) {
			cat.debug("EventRulesUtil.performSendMailAction() Send Mail - Send a mail!!!");
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: performExecuteAction
	 * 
	 * description:
	 * Perform the Execute event rule action. The code is very small here
	 * 
	 * Input:
	 * ParamVector formatParamVector
	 * 
	 ***************************************************************************/

	public static void performExecuteAction(ParamVector formatParamVector) {

		// call the commandManager with this wrapper action
		ActionDefinition actionDefinition = CommandManager.getCommandByKey("execute");
		PerformCommand.performCommand(actionDefinition, formatParamVector);

		// leave this debug here to ensure that the rule action was performed, the user
		// need to see it when the debug is ON
		if (cat.isDebugEnabled()) {
			cat
					.debug("EventRulesUtil.performExecuteAction() Execute - Execute any executable file including parameters!!!");
		}
	}

	/***************************************************************************
	 * 
	 * Function NAME: performDispatchTaskAction
	 * 
	 * description:
	 * Perform the dispatch task event rule action. The code is very small here
	 * 
	 * Input:
	 * EventContainerId objectId
	 * ParamVector formatParamVector
	 * 
	 *************************************************************************************/

	public static void performDispatchTaskAction(EventContainerId objectId, ParamVector formatParamVector)
			throws DortanorEventException {

		PerformCommand.dispatchTask(objectId, formatParamVector);

		// leave this debug here to ensure that the rule action was performed, the user
		// need to see it when the debug is ON
		if (cat.isDebugEnabled()) {
			cat
					.debug("EventRulesUtil.performDispatchTaskAction() Add Discovery Pattern - Add a discovery pattern for an object!!!");
		}

	}

	/***************************************************************************
	 * 
	 * Function NAME: performUnDispatchTaskAction
	 * 
	 * description:
	 * Perform the undispatch task event rule action. The code is very small here
	 * 
	 * Input:
	 * EventContainerId objectId
	 * ParamVector formatParamVector
	 * 
	 *************************************************************************************/

	public static void performUnDispatchTaskAction(EventContainerId objectId, ParamVector formatParamVector)
			throws DortanorEventException {

		PerformCommand.unDispatchTask(objectId, formatParamVector);

		// leave this debug here to ensure that the rule action was performed, the user
		// need to see it when the debug is ON
		if (cat.isDebugEnabled()) {
			cat
					.debug("EventRulesUtil.performUnDispatchTaskAction() Remove Discovery Pattern - Remove a discovery pattern for an object!!!");
		}

	}

	/***************************************************************************
	 * 
	 * Function NAME: prepareParameters
	 * 
	 * description:
	 * The function format the 'paramVector'. the 'paramVector' may have objects like
	 * $ID.XX
	 * The function prepare the actual values of the object from the given
	 * RawEvent, ActiveEvent, container data and container.
	 * 
	 ***************************************************************************/
	public static ParamVector prepareParameters(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData,
			ObjectStateHolder containerSH, ParamVector paramVector, boolean withNull) {

		// The result is never null: a null or empty input gives an empty vector. Each Param is
		// cloned, so the caller's parameters keep their unresolved $ references.
		ParamVector formatParamVector = new ParamVector();
		// the paramVector can be a null vector
		if (paramVector != null) {
			if (!paramVector.isEmpty()) {
				for (int i = 0; i < paramVector.size(); i++) {
					// take every parameter in one iteration
					Param param1 = (Param) paramVector.get(i).clone();
					// this is just replacing the all parts of the Object
					// that consist $Name by its value
					Object attrValue = MessageCatalogManager.replaceNameByValue(rawEvent, activeEvent, containerData,
							containerSH, param1.getValue(), withNull);
					param1.setValue(attrValue);
					formatParamVector.add(param1);
				}
			}
		}
		return formatParamVector;
	}

	/**
	 * Prepare parameters for scripts.
	 * @param osh - ObjectStateHolder for the CmdbObject for which the parameters should replace the names.
	 * @param hashParameters - ParamHashTable.
	 * @return the parameters after replacing the names with values from xml.
	 */
	public static ParamHashTable prepareParameters(ObjectStateHolder osh, ParamHashTable hashParameters) {

		// Unlike the overload above, this returns null for a null or empty table. Names are
		// resolved only against the given object, with null event arguments.
		ParamHashTable paramHashTable = null;
		if (hashParameters != null) {
			if (!hashParameters.isEmpty()) {
				paramHashTable = new ParamHashTable();
				
				Enumeration e = hashParameters.elements();
				while (e.hasMoreElements())
				{
					// take every parameter in one iteration
					dortanor.common.system.types.job.Param param1 = (dortanor.common.system.types.job.Param) ((dortanor.common.system.types.job.Param) e
							.nextElement()).clone();
					
					// this is just replacing the all parts of the Object
					// that consist $Name by its value
					Object attrValue = MessageCatalogManager.replaceNameByValue(null, null, null, osh, param1.getValue(), true);
					param1.setValue(attrValue);
					
					paramHashTable.put(param1);
				}
			}
		}
		return paramHashTable;
	}

	/***************************************************************************
	 * 
	 * Function NAME: printEventRules
	 * 
	 * description:
	 * Print the content of the vector to the debug log in order to help
	 * capture problems
	 * 
	 **************************************************************************/

	public static void printEventRules(ObjectStateHolderVector eventRuleSHV, String className) {

		// The vector is logged as XML when possible and as plain toString if XML building fails;
		// nothing is built when debug is off.
		if ((cat.isDebugEnabled())) {
			try {
				cat.debug("EventRulesUtil.printEventRules() The " + className + " content is: "
						+ eventRuleSHV.toXmlString());
			} catch (Exception ex) {
				cat.debug("EventRulesUtil.printEventRules() The " + className + " content is: " + eventRuleSHV);
			}
		}
	}

	public static void printEventRules(ObjectStateHolderVector eventRuleSHV) {

		if ((cat.isDebugEnabled())) {
			try {
				cat.debug("EventRulesUtil.printEventRules() The content of the vector is: "
						+ eventRuleSHV.toXmlString());
			} catch (Exception ex) {
				cat.debug("EventRulesUtil.printEventRules() The content of the vector is: " + eventRuleSHV);
			}
		}

	}
}
