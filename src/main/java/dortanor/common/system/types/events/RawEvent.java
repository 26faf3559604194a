/*
 * Holds the fields of one incoming event and converts them to and from a "rawevent"
 * ObjectStateHolder. The state-holder constructor reads each attribute by name, toOSH writes the
 * same names back, and getAttributeValue and getLongValueByAttribute look up fields by those same
 * names. All three constructors go through private setters, four of which (container id, internal
 * id, origin, category) throw DortanorException when given null. Severity is the only field with a
 * public setter, so it is the only one that can change after construction. The ten open data
 * fields are filled only by the state-holder constructor.
 */
package dortanor.common.system.types.events;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * This class represent one event as it reaches the system, before the event rules turn it into
 * an active event. It is stored in the raw events table ("rawevent" state holders).
 *
 * The raw event belongs to an event container (the object or link it is about) and is identified
 * there by its internal id and category, like the active event built from it.
 */
public final class RawEvent implements Serializable {
	/**
	 * Used by toOSH to log a failed attribute write instead of throwing it to the caller.
	 */
	static private final Category cat = Category.getInstance(RawEvent.class.getName());

	/**
	 * Class name of the raw event state holder.
	 */
	public static final String CLASS_NAME = "rawevent";

	/**
	 * CMDB object id of the raw event, when it has one.
	 */
	private CmdbObjectID objectId;

	/**
	 * Event container id.
	 */
	private EventContainerId containerId;

	/**
	 * System time, the time the event was created.
	 */
	private Date systemTime;

	/**
	 * Event ID.
	 */
	private String internalId;

	/**
	 * External origin.
	 */
	private String origin;

	/**
	 * External Category.
	 */
	private String category;

	/**
	 * External type.
	 */
	private String type;

	/**
	 * Subsystem that sent the event.
	 */
	private int subsystem;

	/**
	 * Class name of the container.
	 */
	private String className;

	/**
	 * User time.
	 */
	private Date userTime;

	/**
	 * Severity.
	 */
	private int severity;

	/**
	 * External message.
	 */
	private String message;

	/**
	 * Indicate this events is a correlation event.
	 */
	private boolean isCorr;

	/**
	 * Attribute name that this event bound for.
	 */
	private String attributeName;

	/**
	 * Numeric external value if available.
	 */
	private double attributeValue;

	/**
	 * Action parameters of a logged user action ("action(user);..."), null for other events.
	 */
	private String param;

	/**
	 * Open data 1 to 10.
	 */
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	private String data5;
	private String data6;
	private String data7;
	private String data8;
	private String data9;
	private String data10;

	/**
	 * Constructor getting the required fields; the system time is now, the event is no correlation
	 * event and carries no attribute or parameters.
	 */
	public RawEvent(final EventContainerId containerId, final String internalId, final String origin,
			final String category, final String type, final int subsystem, final String className,
			final Date userTime, final int severity, final String message) throws DortanorException {
		// This delegates to the full constructor and so runs the same checking setters: a null
		// containerId, internalId, origin or category makes this constructor throw too.
		this(containerId, new Date(), internalId, origin, category, type, subsystem, className, userTime,
				severity, message, false, null, 0.0, null);
	}

	/**
	 * Constructor getting all the fields but the open data.
	 */
	public RawEvent(final EventContainerId containerId, final Date systemTime, final String internalId,
			final String origin, final String category, final String type, final int subsystem,
			final String className, final Date userTime, final int severity, final String message,
			final boolean isCorr, final String attributeName, final double attributeValue, final String param)
			throws DortanorException {
		// The required fields are checked in this order, so when several are null the exception
		// names the first one found. For example, a null container id and a null origin give
		// "Missing must attribute: root_container".
		setContainerId(containerId);
		setSystemTime(systemTime);
		setInternalId(internalId);
		setOrigin(origin);
		setCategory(category);
		setType(type);
		setSubsystem(subsystem);
		setClassName(className);
		setUserTime(userTime);
		setSeverity(severity);
		setMessage(message);
		setIsCorr(isCorr);
		setAttributeName(attributeName);
		setAttributeValue(attributeValue);
		setParam(param);
	}

	/**
	 * Constructor that receive raw event state holder and create the raw event wrapper over it.
	 * Attributes missing from the holder leave their field unset.
	 */
	public RawEvent(final ObjectStateHolder rawEventSH) throws DortanorException {
		setObjectId(rawEventSH.getCmdbObjectId());
		// The container id is required here. If restoreFromEventOsh returns null, setContainerId
		// throws before any other attribute is read.
		setContainerId(EventContainerId.Factory.restoreFromEventOsh(rawEventSH));
		AttributeStateHolder attrSH = rawEventSH.getAttribute("root_createtime");
		if (attrSH != null) {
			setSystemTime((Date)attrSH.getValue());
		}
		// An absent attribute skips the setter and leaves the field null. A present attribute
		// whose value is null is passed on to the setter instead. So a holder without
		// eventbase_eventid gives an event with a null internal id, but one that carries the
		// attribute with a null value throws DortanorException.
		attrSH = rawEventSH.getAttribute("eventbase_eventid");
		if (attrSH != null) {
			setInternalId((String)attrSH.getValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_origin");
		if (attrSH != null) {
			setOrigin((String)attrSH.getValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_category");
		if (attrSH != null) {
			setCategory((String)attrSH.getValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_type");
		if (attrSH != null) {
			setType((String)attrSH.getValue());
		}
		// Primitive fields also check getValue for null, because unboxing null would throw
		// NullPointerException. When either check fails, subsystem keeps its default of 0.
		attrSH = rawEventSH.getAttribute("rawevent_subsystem");
		if (attrSH != null && attrSH.getValue() != null) {
			setSubsystem(((Integer)attrSH.getValue()).intValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_classname");
		if (attrSH != null) {
			setClassName((String)attrSH.getValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_usertime");
		if (attrSH != null) {
			setUserTime((Date)attrSH.getValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_severity");
		if (attrSH != null && attrSH.getValue() != null) {
			setSeverity(((Integer)attrSH.getValue()).intValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_message");
		if (attrSH != null) {
			setMessage((String)attrSH.getValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_iscorr");
		// A missing or null iscorr leaves the flag false.
		if (attrSH != null && attrSH.getValue() != null) {
			setIsCorr(((Boolean)attrSH.getValue()).booleanValue());
		}
		attrSH = rawEventSH.getAttribute("eventbase_attributename");
		if (attrSH != null) {
			setAttributeName((String)attrSH.getValue());
		}
		// The cast is to Number rather than Double, so a value stored as Integer, Long or Float is
		// also accepted and widened to double.
		attrSH = rawEventSH.getAttribute("eventbase_attributevalue");
		if (attrSH != null && attrSH.getValue() != null) {
			setAttributeValue(((Number)attrSH.getValue()).doubleValue());
		}
		attrSH = rawEventSH.getAttribute("rawevent_param");
		if (attrSH != null) {
			setParam((String)attrSH.getValue());
		}
		// The open data fields are assigned directly, with no checks, and stay null when the
		// holder lacks the attribute.
		data1 = getStringAttr(rawEventSH, "eventbase_data1");
		data2 = getStringAttr(rawEventSH, "eventbase_data2");
		data3 = getStringAttr(rawEventSH, "eventbase_data3");
		data4 = getStringAttr(rawEventSH, "eventbase_data4");
		data5 = getStringAttr(rawEventSH, "eventbase_data5");
		data6 = getStringAttr(rawEventSH, "eventbase_data6");
		data7 = getStringAttr(rawEventSH, "eventbase_data7");
		data8 = getStringAttr(rawEventSH, "eventbase_data8");
		data9 = getStringAttr(rawEventSH, "eventbase_data9");
		data10 = getStringAttr(rawEventSH, "eventbase_data10");
	}

	/**
	 * Returns null only when the attribute is absent. A present value that is not a String throws
	 * ClassCastException.
	 */
	private static String getStringAttr(ObjectStateHolder osh, String attrName) {
		AttributeStateHolder attrSH = osh.getAttribute(attrName);
		return (attrSH == null) ? null : (String)attrSH.getValue();
	}

	/**
	 * Return the string representation of this object.
	 */
	public final String toString() {
		// Only identifying fields and severity are listed; times, message, attribute and open data
		// are left out.
		return "[RawEvent: objectId=" + objectId +
			" className=" + className +
			" containerId=" + containerId +
			" internalId=" + internalId +
			" origin=" + origin +
			" category=" + category +
			" severity=" + severity +
			']';
	}

	/**
	 * Convert the raw event to a "rawevent" state holder, with the attributes the raw events
	 * table stores.
	 */
	public final ObjectStateHolder toOSH() {
		// An event built by the field constructors never has an objectId, because only the
		// state-holder constructor sets it, so those events get a holder without an id. The
		// subsystem is passed to the holder constructor and is also written as the
		// rawevent_subsystem attribute below.
		ObjectStateHolder rawEventSH = (objectId != null)
			? new ObjectStateHolder(CLASS_NAME, subsystem, objectId)
			: new ObjectStateHolder(CLASS_NAME, subsystem);
		// One exception aborts the remaining writes, and the partly filled holder is still
		// returned with the failure only logged. For example, a failure on eventbase_message
		// leaves iscorr, the attribute fields, param and all ten data fields out of the holder.
		try {
			EventContainerId.setContinerInOsh(getContainerId(), rawEventSH);
			// These are the same attribute names the state-holder constructor reads, so a holder
			// produced here can be passed back to that constructor.
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("root_createtime", getSystemTime()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_eventid", getInternalId()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_origin", getOrigin()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_category", getCategory()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_type", getType()));
			// Primitive fields are boxed, so they are always written, even when they were never
			// set (0, false or 0.0).
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("rawevent_subsystem", new Integer(getSubsystem())));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_classname", getClassName()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_usertime", getUserTime()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_severity", new Integer(getSeverity()), 7));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_message", getMessage()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_iscorr", Boolean.valueOf(getIsCorr())));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_attributename", getAttributeName()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_attributevalue", new Double(getAttributeValue())));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("rawevent_param", getParam()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data1", getData1()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data2", getData2()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data3", getData3()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data4", getData4()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data5", getData5()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data6", getData6()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data7", getData7()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data8", getData8()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data9", getData9()));
			rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data10", getData10()));
		} catch (Exception ex) {
			cat.error("Failed toOSH", ex);
		}
		return rawEventSH;
	}

	/**
	 * Gets one of the attributes of this raw event by its state holder attribute name, or null for
	 * an unknown name.
	 */
	public final Object getAttributeValue(final String attributeName) {
		// Only root_class is matched case-insensitively, and it returns the class name constant
		// without looking at any field. Every other name must match exactly, so "EVENTBASE_ORIGIN"
		// returns null. A null name throws NullPointerException.
		Object object = null;
		if (attributeName.equalsIgnoreCase("root_class")) {
			return CLASS_NAME;
		}
		if (attributeName.equals("root_container")) {
			// Unlike the other names, root_container returns the EventContainerId object itself
			// rather than a String or boxed primitive.
			object = getContainerId();
		} else if (attributeName.equals("root_createtime")) {
			object = getSystemTime();
		} else if (attributeName.equals("eventbase_eventid")) {
			object = getInternalId();
		} else if (attributeName.equals("eventbase_origin")) {
			object = getOrigin();
		} else if (attributeName.equals("eventbase_category")) {
			object = getCategory();
		} else if (attributeName.equals("eventbase_type")) {
			object = getType();
		} else if (attributeName.equals("rawevent_subsystem")) {
			object = new Integer(getSubsystem());
		} else if (attributeName.equals("eventbase_classname")) {
			object = getClassName();
		} else if (attributeName.equals("eventbase_usertime")) {
			object = getUserTime();
		} else if (attributeName.equals("eventbase_severity")) {
			object = new Integer(getSeverity());
		} else if (attributeName.equals("eventbase_message")) {
			object = getMessage();
		} else if (attributeName.equals("eventbase_iscorr")) {
			object = Boolean.valueOf(getIsCorr());
		} else if (attributeName.equals("eventbase_attributename")) {
			object = getAttributeName();
		} else if (attributeName.equals("eventbase_attributevalue")) {
			// The value is boxed unchanged here, whereas getLongValueByAttribute truncates it.
			object = new Double(getAttributeValue());
		} else if (attributeName.equals("rawevent_param")) {
			object = getParam();
		} else if (attributeName.equals("eventbase_data1")) {
			object = getData1();
		} else if (attributeName.equals("eventbase_data2")) {
			object = getData2();
		} else if (attributeName.equals("eventbase_data3")) {
			object = getData3();
		} else if (attributeName.equals("eventbase_data4")) {
			object = getData4();
		} else if (attributeName.equals("eventbase_data5")) {
			object = getData5();
		} else if (attributeName.equals("eventbase_data6")) {
			object = getData6();
		} else if (attributeName.equals("eventbase_data7")) {
			object = getData7();
		} else if (attributeName.equals("eventbase_data8")) {
			object = getData8();
		} else if (attributeName.equals("eventbase_data9")) {
			object = getData9();
		} else if (attributeName.equals("eventbase_data10")) {
			object = getData10();
		}
		return object;
	}

	/**
	 * Gets one of the numeric or timestamp attributes of this raw event by its name; times are
	 * given in milliseconds.
	 */
	public final long getLongValueByAttribute(final String attributeName) throws DortanorException {
		// Severity and subsystem are widened to long. The attribute value is cast, truncating
		// toward zero: 3.9 gives 3 and -3.9 gives -3. Times come from Date.getTime, in
		// milliseconds since the epoch.
		if (attributeName.equals("eventbase_severity")) {
			return getSeverity();
		} else if (attributeName.equals("rawevent_subsystem")) {
			return getSubsystem();
		} else if (attributeName.equals("eventbase_attributevalue")) {
			return (long) getAttributeValue();
		} else if (attributeName.equals("root_createtime") && getSystemTime() != null) {
			return getSystemTime().getTime();
		} else if (attributeName.equals("eventbase_usertime") && getUserTime() != null) {
			return getUserTime().getTime();
		}
		throw new DortanorException("attributeName: " + attributeName + " doesn't exist or is not a number");
	}

	public final CmdbObjectID getObjectId() {
		return objectId;
	}

	private void setObjectId(final CmdbObjectID objectId) {
		this.objectId = objectId;
	}

	/**
	 * Never null once constructed, because every constructor passes through setContainerId.
	 */
	public final EventContainerId getContainerId() {
		return containerId;
	}

	/**
	 * This check, together with the three that follow, makes the required fields mandatory for the
	 * constructors.
	 */
	private void setContainerId(final EventContainerId containerId) throws DortanorException {
		if (containerId == null) {
			throw new DortanorException("Missing must attribute: root_container");
		}
		this.containerId = containerId;
	}

	public final Date getSystemTime() {
		return systemTime;
	}

	private void setSystemTime(final Date systemTime) {
		this.systemTime = systemTime;
	}

	public final String getInternalId() {
		return internalId;
	}

	/**
	 * A null id is rejected. An empty string passes, since only null is checked.
	 */
	private void setInternalId(final String internalId) throws DortanorException {
		if (internalId == null) {
			throw new DortanorException("Missing must attribute: eventbase_eventid");
		}
		this.internalId = internalId;
	}

	public final String getOrigin() {
		return origin;
	}

	private void setOrigin(final String origin) throws DortanorException {
		if (origin == null) {
			throw new DortanorException("Missing must attribute: eventbase_origin");
		}
		this.origin = origin;
	}

	public final String getCategory() {
		return category;
	}

	private void setCategory(final String category) throws DortanorException {
		if (category == null) {
			throw new DortanorException("Missing must attribute: eventbase_category");
		}
		this.category = category;
	}

	public final String getType() {
		return type;
	}

	private void setType(final String type) {
		this.type = type;
	}

	public final int getSubsystem() {
		return subsystem;
	}

	private void setSubsystem(final int subsystem) {
		this.subsystem = subsystem;
	}

	/**
	 * @return the class name of the event container
	 */
	public final String getClassName() {
		return className;
	}

	private void setClassName(final String className) {
		this.className = className;
	}

	public final Date getUserTime() {
		return userTime;
	}

	private void setUserTime(final Date userTime) {
		this.userTime = userTime;
	}

	public final int getSeverity() {
		return severity;
	}

	/**
	 * Severity can be changed by application logic, e.g. when a logged action is replayed.
	 */
	public final void setSeverity(final int severity) {
		this.severity = severity;
	}

	public final String getMessage() {
		return message;
	}

	private void setMessage(final String message) {
		this.message = message;
	}

	public final boolean getIsCorr() {
		return isCorr;
	}

	/**
	 * Defaults to false when an event is read from a holder without the eventbase_iscorr
	 * attribute.
	 */
	private void setIsCorr(final boolean isCorr) {
		this.isCorr = isCorr;
	}

	public final String getAttributeName() {
		return attributeName;
	}

	private void setAttributeName(final String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * Returns the numeric field, which is 0.0 when unset. It differs from
	 * getAttributeValue(String), which looks up any field by its attribute name.
	 */
	public final double getAttributeValue() {
		return attributeValue;
	}

	private void setAttributeValue(final double attributeValue) {
		this.attributeValue = attributeValue;
	}

	public final String getParam() {
		return param;
	}

	/**
	 * Null for events built with the shorter field constructor.
	 */
	private void setParam(final String param) {
		this.param = param;
	}

	/**
	 * All ten data getters return null for events made by the field constructors, and for any data
	 * attribute missing from the holder.
	 */
	public final String getData1() {
		return data1;
	}

	public final String getData2() {
		return data2;
	}

	public final String getData3() {
		return data3;
	}

	public final String getData4() {
		return data4;
	}

	public final String getData5() {
		return data5;
	}

	public final String getData6() {
		return data6;
	}

	public final String getData7() {
		return data7;
	}

	public final String getData8() {
		return data8;
	}

	public final String getData9() {
		return data9;
	}

	public final String getData10() {
		return data10;
	}
}
