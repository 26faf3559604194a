/*
 * Turns parameter values written as "class.attr" references, which may be wrapped in '&', into
 * real values. The values come from a raw event, an active event, container data or an
 * ObjectStateHolder, and the CMDB class model checks that the class and attribute exist.
 * replaceNameByValue first tries the value as a single reference. If that throws, it treats the
 * value as message text: each known class.attr token is rewritten to &attr&, and LabelFunctionUtil
 * fills it in using the attributes of rawevent, activeevent and the container's class.
 * splitMessage and getClassAttr find those tokens, and replace copies input values from named
 * source params.
 */
package dortanor.common.utils.tools;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ClassAttr;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.job.Input;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.logicalobjects.ClassAttr4ServerLogic;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.validators.serverdata.ServerDataRuleValidator;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

public class ActionUtil {
	private static Category cat = Category
		.getInstance(classForName("dortanor.common.utils.tools.ActionUtil").getName());
	/**
	 * One shared instance, thrown by getOneAttrRealValue when the value has no dot;
	 * replaceNameByValue catches it and switches to message formatting.
	 */
	private static Exception attrWithoutClassException = new Exception();

	/**
	 * For each Input that has a source, the value of the source param is stored under the input's
	 * name, replacing any param of that name. Inputs with a null source are skipped. The table is
	 * changed in place and returned. A missing source throws, and inputs handled before it stay
	 * applied.
	 */
	public static ParamHashTable replace(ParamHashTable paramHashTable,
		Vector inputVector) throws DortanorIllegalParameterException, DortanorException {
		for (int index = 0; index < inputVector.size(); index++) {
			Input input = (Input) inputVector.get(index);
			String name = input.getName();
			String source = input.getSource();
			Param param = new Param(name);
			if (source != null) {
				Param paramArgument = paramHashTable.getParamByName(source);
				if (paramArgument == null) {
					throw new DortanorException("Missing parameter: " + source);
				}
				param.setValue(paramArgument.getValue());
				paramHashTable.put(param);
			}
		}
		return paramHashTable;
	}

	/**
	 * This method replaces each param value which should be evaluated (format
	 * className.attrName e.g. host.hostIp) with its real value taken from the
	 * given object.
	 */
	public static ParamHashTable prepareParameters(ObjectStateHolder osh,
		ParamHashTable paramHashTable) {
		// A null or empty table gives null, not an empty table.
		ParamHashTable formatParamHashTable = null;
		if (paramHashTable != null && !paramHashTable.isEmpty()) {
			formatParamHashTable = new ParamHashTable();
			Enumeration enumeration = paramHashTable.elements();
			while (enumeration.hasMoreElements()) {
				// The value is set on the clone, and the clone goes into the new table.
				Param param = (Param) ((Param) enumeration.nextElement()).clone();
				// No events or container data are passed, so a reference resolves only through
				// osh. Passing true keeps an unresolved value as null instead of a "name=null"
				// label.
				Object attrValue = replaceNameByValue(null, null, null, osh, param.getValue(),
					true);
				param.setValue(attrValue);
				formatParamHashTable.put(param);
			}
		}
		return formatParamHashTable;
	}

	/**
	 * replace name of param which should be evaluated to real value
	 */
	public static Object replaceNameByValue(RawEvent rawEvent, ActiveEvent activeEvent,
		ContainerData containerData, ObjectStateHolder containerSH, Object value, boolean withNull) {
		Object ret = value;
		if (value != null) {
			try {
				ret = getOneAttrRealValue(rawEvent, activeEvent, containerData, containerSH, value);
				// With withNull false, an unresolved reference becomes a label, e.g. "&host.ip&"
				// gives "host.ip=null".
				if (ret == null) {
					if (!withNull) {
						ret = prepareDefaultLabel((String) value);
					}
				}
			} catch (Exception ex) {
				// Any failure of the lookup, including the no-dot case, falls back to message
				// formatting. If that also throws, the original value is returned unchanged.
				try {
					ret = formatToMessage(rawEvent, activeEvent, containerData, containerSH,
										(String) value);
				} catch (Exception ex1) {
					ret = value;
				}
			}
		}
		return ret;
	}

	/**
	 * This method parse string e.g. host.hostIP to class and attr name
	 * (host, hostIP)
	 */
	private static Object getOneAttrRealValue(RawEvent rawEvent, ActiveEvent activeEvent,
		ContainerData containerData, ObjectStateHolder containerSH, Object value) throws Exception {
		// Date values are returned as they are; other non-String values fail the String cast below
		// and reach the caller's fallback.
		if (value instanceof Date) {
			return value;
		}
		Object obj = null;
		// '&' is removed first, then the text is split at the first dot: "&a.b.c&" gives class "a"
		// and attr "b.c".
		String valueStr = getClearAttrName((String) value);
		int dotPos = valueStr.indexOf(".");
		if (dotPos == -1) {
			throw attrWithoutClassException;
		}
		String className = valueStr.substring(0, dotPos);
		String attrName = valueStr.substring(dotPos + 1);
		CmdbClass classInfo = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className);
		if (classInfo == null) {
			throw new Exception("Class " + className + " doesn't exist in cmdbModel");
		}
		if (CmdbModelAdapter.getAttribute(className, attrName) == null) {
			throw new DortanorEventException("attr " + attrName + " does not exist in knowledgebase");
		}
		// For rawevent and activeevent the matching event is read directly; if it is null this
		// throws, and the caller falls back to formatting.
		if (className.equals("rawevent")) {
			obj = rawEvent.getAttributeValue(attrName);
		} else if (className.equals("activeevent")) {
			obj = activeEvent.getAttributeValue(attrName);
		} else {
			// For any other class name, container data is tried first, then containerSH only if
			// the value is still null. The class name is checked against the model but not against
			// containerSH's class.
			if (containerData != null) {
				obj = containerData.getAttributeValue(attrName);
			}
			if (obj == null && containerSH != null) {
				if (containerSH.getAttribute(attrName) != null) {
					// Date attributes are passed through DateParser.parse, not returned as Date
					// objects.
					if (containerSH.getAttribute(attrName).getType().equals("Date")) {
						obj = DateParser.parse((Date) containerSH
							.getAttribute(attrName).getValue());
					} else {
						obj = containerSH.getAttribute(attrName).getValue();
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Removes every '&', e.g. "&host.ip&" gives "host.ip".
	 */
	private static String getClearAttrName(String attrName) {
		String clearAttrName = attrName;
		int signPos = clearAttrName.indexOf('&');
		while (signPos != -1) {
			clearAttrName = clearAttrName.substring(0, signPos)
				+ clearAttrName.substring(signPos + 1);
			signPos = clearAttrName.indexOf('&');
		}
		return clearAttrName;
	}

	private static String prepareDefaultLabel(String defaultLabel) {
		defaultLabel = getClearAttrName(defaultLabel);
		defaultLabel = defaultLabel + "=null";
		return defaultLabel;
	}

	private static String formatToMessage(RawEvent rawEvent, ActiveEvent activeEvent,
		ContainerData containerData, ObjectStateHolder containerSH, String message) {
		ObjectStateHolder rawEventSH = null;
		ObjectStateHolder activeEventSH = null;
		ObjectStateHolder containerSHData = null;
		if (rawEvent != null) {
			rawEventSH = rawEvent.toOSH();
		}
		if (activeEvent != null) {
			activeEventSH = activeEvent.toOSH();
		}
		if (containerData != null) {
			containerSHData = containerData.toOSH();
		}
		// Added in the order active event, raw event, containerSH, container data; null entries
		// are added too.
		ObjectStateHolderVector objectSHV = new ObjectStateHolderVector();
		objectSHV.add(activeEventSH);
		objectSHV.add(rawEventSH);
		objectSHV.add(containerSH);
		objectSHV.add(containerSHData);
		// Attributes are collected for rawevent first, then activeevent, then containerSH's class
		// if containerSH is given.
		ArrayList attributesVector = new ArrayList();
		CmdbAttributes rawEventAttributes = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(
			"rawevent").getAllAttributes();
		fillCollection(attributesVector, rawEventAttributes);
		CmdbAttributes activeEventAttributes = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(
			"activeevent").getAllAttributes();
		fillCollection(attributesVector, activeEventAttributes);
		if (containerSH != null) {
			CmdbAttributes objAttributes = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(
				containerSH.getObjectClass()).getAllAttributes();
			fillCollection(attributesVector, objAttributes);
		}
		String formatedMessage = message;
		LabelFunctionUtil labelFunctionUtil = new LabelFunctionUtil(null);
		// removeClassName runs first, so references reach getLabel in the form &attr& without
		// their class names.
		formatedMessage = removeClassName(formatedMessage);
		formatedMessage = labelFunctionUtil.getLabel(objectSHV, formatedMessage, attributesVector,
			formatedMessage);
		return formatedMessage;
	}

	/**
	 * Appends attributes in iterator order and does not remove duplicates across classes.
	 */
	private static void fillCollection(ArrayList collection, CmdbAttributes attributes) {
		ReadOnlyIterator it = attributes.getIterator();
		while (it.hasNext()) {
			collection.add(it.next());
		}
	}

	/**
	 * For each recognized token, the first remaining occurrence of "class.attr" becomes "&attr&",
	 * e.g. "host.ip down" gives "&ip& down". A token that appears twice yields two entries, so
	 * both occurrences are replaced in turn.
	 */
	private static String removeClassName(String formatedMessage) {
		Collection coll = splitMessage(formatedMessage, false);
		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			ClassAttr classAttr = (ClassAttr) iter.next();
			String className = classAttr.getClassName();
			if (className != null) {
				int classPos = formatedMessage.indexOf(className + "." + classAttr.getAttrName());
				int attrPos = classPos + className.length() + 1;// +1 means dot
																// after className
				int endAttrPos = attrPos + classAttr.getAttrName().length();
				formatedMessage = formatedMessage.substring(0, classPos) + '&'
					+ formatedMessage.substring(attrPos, endAttrPos) + '&'
					+ formatedMessage.substring(endAttrPos);
			}
		}
		return formatedMessage;
	}

	/**
	 * This method splits the message into tokens and returns the class
	 * attributes they name (format e.g. host.hostid). Tokens with a node
	 * number (e.g. host_1.hostid) are kept only for server logic.
	 */
	public static Collection splitMessage(String message, boolean isServerLogic) {
		// Parentheses, '&' and '|' become spaces before splitting on spaces, so "(&host.ip&|a.b)"
		// yields the tokens host.ip and a.b.
		message = message.replace('(', ' ');
		message = message.replace(')', ' ');
		message = message.replace('&', ' ');
		message = message.replace('|', ' ');
		Vector vec = new Vector();
		StringTokenizer st = new StringTokenizer(message, " ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			ClassAttr classAttr = getClassAttr(token, isServerLogic);
			if (classAttr != null) {
				vec.add(classAttr);
			}
		}
		return vec;
	}

	/**
	 * This method parse string e.g. host.hostIP to class and attr name
	 * (host, hostIP) and creating ClassAttr. Special processing for host node
	 * in server logic.
	 */
	private static ClassAttr getClassAttr(String token, boolean isServerLogic) {
		// A token without a dot gives null. A class part with a _N suffix gives a node number,
		// e.g. "host_2.ip" gives class host and node 2. A non-numeric suffix throws and gives
		// null. Node 0 gives a ClassAttr, and any other node gives ClassAttr4ServerLogic only for
		// server logic. An attribute missing from the model is accepted only for server logic and
		// HOST_ID.
		ClassAttr classAttr = null;
		int nodeNum = 0;
		try {
			int pointPos = token.indexOf(".");
			if (pointPos != -1) {
				String className = token.substring(0, pointPos);
				int underLinePos = className.indexOf("_");
				if (underLinePos != -1) {
					nodeNum = Integer.parseInt(className.substring(underLinePos + 1));
					className = className.substring(0, underLinePos);
				}
				String attrName = token.substring(pointPos + 1);
				if (((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className) != null) {
					if (CmdbModelAdapter.getAttribute(className, attrName) != null) {
						if (nodeNum == 0) {
							classAttr = new ClassAttr(className, attrName);
						} else {
							if (isServerLogic) {
								classAttr = new ClassAttr4ServerLogic(className, attrName, nodeNum);
							} else {
								classAttr = null;
							}
						}
					} else {
						// special check for host node (the fictive attr hostId
						// is not in the model)
						if (isServerLogic && attrName.equals(ServerDataRuleValidator.HOST_ID)) {
							classAttr = new ClassAttr4ServerLogic(className, attrName, nodeNum);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any error, including a failed model lookup, drops the token without logging.
			classAttr = null;
		}
		return classAttr;
	}
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError; the static logger field depends on
	 * it while the class initializes.
	 */
	static Class<?> classForName(String name) {
		Class<?> clazz;
		try {

			clazz = Class.forName(name);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return clazz;
	}	
}
