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
 * This class represent active condition in the system.
 * An active event is kept active in the system until it is cleared.
 *    
 * The active event is identified by it's event container id, it's event id and it's category.
 * The event id and the category should be unique for active event that is connect to the same container.
 */
public final class ActiveEvent implements Serializable {
	static private final Category cat = Category.getInstance(ActiveEvent.class.getName());
		
	/**
	 * Severity default.
	 */
	public static final int DEFAULT_SEVERITY = EventFinals.NORMAL_STATE;
	
	/**
	 * IsACK default.
	 */
	public static final boolean DEFAULT_IS_ACK = false;
	
	/**
	 * isActive default.
	 */
	public static final boolean DEFAULT_IS_ACTIVE = true;
	
	/**
	 * isCorr default.
	 */
	public static final boolean DEFAULT_IS_CORR = false;
	
	/**
	 * isSuppress default.
	 */
	public static final boolean DEFAULT_IS_SUPPRESS = false;
	
	/**
	 * Counter default.
	 */
	public static final int DEFAULT_COUNTER = 1;
	
	/**
	 * Last generated active event id.
	 */
	static private  int currentActiveEventId = 0;

	/**
	 * Indicate this object has been updated.
	 */
	private boolean isDirty = false;
	
	/**
	 * Indicate this object isActive field has been updated.
	 */
	private boolean isIsActiveDirty = false;
	
	/**
	 * CMDB object id.
	 */
	private CmdbObjectID activeEventId;
	
	/**
	 * Event container id.
	 */
	private EventContainerId containerId;
	
	/**
	 * Class name.
	 */
	private String className;
	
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
	 * Class name the container or null if not exist.
	 */
	private String containerClassName;
	
	/**
	 * Rule tracing for this event.
	 */
	private String ruleTracing = "";
	
	/**
	 * External message.
	 */
	private String message;
	
	/**
	 * Active event label
	 */
	private String label;
	
	/**
	 * Severity, can be changed by application logic.
	 */
	private int severity;
	
	/**
	 * Is acknowledge the event.
	 */
	private boolean isAck;
	
	/**
	 * Acknowledge by who.
	 */
	private String ackBy;
	
	/**
	 * Acknowledge time.
	 */
	private Date ackTime;
	
	/**
	 * User note.
	 */
	private String note;
	
	/**
	 * System time.
	 */
	private Date systemTime;
	
	/**
	 * User time.
	 */
	private Date userTime;
	
	/**
	 * Last system time.
	 */
	private Date lastSystemTime;
	
	/**
	 * Last user time.
	 */
	private Date lastUserTime;

	/**
	 * Active event coounter.
	 */
	private int counter;

	/**
	 * Create Counter
	 */
	private int createCounter;

	/**
	 * Replace Counter
	 */
	private int replaceCounter;

	/**
	 * isActive.
	 */
	private boolean isActive;
	
	/**
	 * Last active time.
	 */
	private Date activeTime;
	
	/**
	 * isSuppress.
	 */
	private boolean isSuppress;
	
	/**
	 * Last suppress time.
	 */
	private Date suppressTime;
	
	/**
	 * Indicate this events is a correlation root.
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
	 * Open data 1.
	 */
	private String data1;
	
	/**
	 * Open data 2.
	 */
	private String data2;
	
	/**
	 * Open data 3.
	 */
	private String data3;
	
	/**
	 * Open data 4.
	 */
	private String data4;
	
	/**
	 * Open data 5.
	 */
	private String data5;

	/**
	 * Open data 6.
	 */
	private String data6;
	
	/**
	 * Open data 7.
	 */
	private String data7;
	
	/**
	 * Open data 8.
	 */
	private String data8;
	
	/**
	 * Open data 9.
	 */
	private String data9;
	
	/**
	 * Open data 10.
	 */
	private String data10;

	private ActiveEvent(){
	}

	/**
	 * constructor receiving only the minimal, required fields
	 */
	public ActiveEvent(final CmdbObjectID activeEventId, final String className, final EventContainerId containerId,
 final String internalId, final String origin, final String category, final String type,
                             final String containerClassName, final int counter) throws DortanorException {
		// Fills the optional fields with defaults: empty rule tracing, severity INFO_STATE, not
		// acked, active false, not suppressed, not correlated, attributeValue 0.0, zero create and
		// replace counters. Note these differ from the DEFAULT_ constants above.
		this(activeEventId, className, containerId, internalId, origin, category, type, containerClassName, "", null, null, EventFinals.INFO_STATE.intValue(),false,
				null, null, null, null, null, null, null, 
				counter, 0, 0, false, null, false, null, false, 
				null, 0.0, null, null, null, null, null, null, null, null, null, null);
	}
	
	/**
	 * Constructor getting all the fields.
	 */
	public ActiveEvent(final CmdbObjectID activeEventId, final String className, final EventContainerId containerId,
 final String internalId, final String origin, final String category, final String type,
                             final String containerClassName, final String ruleTracing, final String message,
                             final String label, final int severity, final boolean isAck,
                             final String ackBy, final Date ackTime, final String note,
                             final Date systemTime, final Date userTime, final Date lastSystemTime, final Date lastUserTime,
 final int counter, final int createCounter, final int replaceCounter, final boolean isActive, final Date activeTime,
                             final boolean isSuppress, final Date suppressTime, final boolean isCorr,
                             final String attributeName, final double attributeValue,
                             final String data1, final String data2, final String data3, final String data4, final String data5,
                             final String data6, final String data7, final String data8, final String data9, final String data10)
            throws DortanorException {
		// Every setter marks the object dirty, so a newly built event starts dirty, and, through
		// setIsActive, with isActive dirty too.
		setActiveEventId(activeEventId);
		setClassName(className);
		// containerId, internalId, origin and category are required; their setters throw
		// DortanorException on null, so construction fails part way through.
		setContainerId(containerId);
		setInternalId(internalId);
		setOrigin(origin);
		setCategory(category);
		setType(type);
		setContainerClassName(containerClassName);
		setRuleTracing(ruleTracing);
		setMessage(message);
		setLabel(label);
		setSeverity(severity);
		setIsAck(isAck);
		setAckBy(ackBy);
		setAckTime(ackTime);
		setNote(note);
		setSystemTime(systemTime);
		setUserTime(userTime);
		setLastSystemTime(lastSystemTime);
		setLastUserTime(lastUserTime);
		setCounter(counter);
		setCreateCounter(createCounter);
		setReplaceCounter(replaceCounter);
		setIsActive(isActive);
		setActiveTime(activeTime);
		setIsSuppress(isSuppress);
		setSuppressTime(suppressTime);
		setIsCorr(isCorr);
		setAttributeName(attributeName);
		setAttributeValue(attributeValue);
		setData1(data1);
		setData2(data2);
		setData3(data3);
		setData4(data4);
		setData5(data5);
		setData6(data6);
		setData7(data7);
		setData8(data8);
		setData9(data9);
		setData10(data10);
    }

    /**
	 * Constructor that receive active event state holder and create our active events wrapper over it.
	 * This state holder must have all attributes and it container details.
	 */
	public ActiveEvent(final ObjectStateHolder activeEventSH) throws DortanorException {
		// A null holder gives an event with every field unset, including the required ones; no
		// exception is thrown in that case.
		if (activeEventSH != null) {
			// Only the class names "activeevent" and "user" are accepted; anything else fails
			// before any field is read.
			checkValidity(activeEventSH);
			String className = activeEventSH.getObjectClass();
			setActiveEventId(activeEventSH.getCmdbObjectId());
			setClassName(className);
			// The container is read from the holder itself and must be present, because
			// setContainerId rejects null.
			EventContainerId id = EventContainerId.Factory.restoreFromEventOsh(activeEventSH);
			setContainerId(id);
			// Required attributes such as eventbase_eventid that are missing from the holder are
			// skipped without error, leaving the field null; a present attribute with a null value
			// throws.
			AttributeStateHolder attrSH = activeEventSH.getAttribute("eventbase_eventid");
			if (attrSH != null) {
				setInternalId((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_origin");
			if (attrSH != null) {
				setOrigin((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_category");
			if (attrSH != null) {
				setCategory((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_type");
			if (attrSH != null) {
				setType((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_classname");
			if (attrSH != null) {
				setContainerClassName((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_ruletracing");
			if (attrSH != null) {
				setRuleTracing((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_message");
			if (attrSH != null) {
				setMessage((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_label");
			if (attrSH != null) {
				setLabel((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_severity");
			// Primitive fields also check getValue for null, because unboxing a null would throw;
			// when absent they keep the Java defaults (0, false), not the DEFAULT_ constants.
			if (attrSH != null && attrSH.getValue() != null) {
				setSeverity((Integer)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_isack");
			if (attrSH != null && attrSH.getValue() != null) {
				setIsAck((Boolean)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_ackby");
			if (attrSH != null) {
				setAckBy((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_acktime");
			if (attrSH != null) {
				setAckTime((Date)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_note");
			if (attrSH != null) {
				setNote((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_systemtime");
			if (attrSH != null) {
				setSystemTime((Date)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_usertime");
			if (attrSH != null) {
				setUserTime((Date)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_lastsystemtime");
			if (attrSH != null) {
				setLastSystemTime((Date)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_lastusertime");
			if (attrSH != null) {
				setLastUserTime((Date)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_counter");
			if (attrSH != null && attrSH.getValue() != null) {
				setCounter((Integer)attrSH.getValue());
            }
            attrSH = activeEventSH.getAttribute("activeevent_createcounter");
			if (attrSH != null && attrSH.getValue() != null) {
				setCreateCounter((Integer)attrSH.getValue());
            }
            attrSH = activeEventSH.getAttribute("activeevent_replacecounter");
			if (attrSH != null && attrSH.getValue() != null) {
				setReplaceCounter((Integer)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_isactive");
			if (attrSH != null && attrSH.getValue() != null) {
				setIsActive((Boolean)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_activetime");
			if (attrSH != null) {
				setActiveTime((Date)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_issuppress");
			if (attrSH != null && attrSH.getValue() != null) {
				setIsSuppress((Boolean)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("activeevent_suppresstime");
			if (attrSH != null) {
				setSuppressTime((Date)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_iscorr");
			if (attrSH != null && attrSH.getValue() != null) {
				setIsCorr((Boolean)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_attributename");
			if (attrSH != null) {
				setAttributeName((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_attributevalue");
			if (attrSH != null && attrSH.getValue() != null) {
				setAttributeValue((Double)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data1");
			if (attrSH != null) {
				setData1((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data2");
			if (attrSH != null) {
				setData2((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data3");
			if (attrSH != null) {
				setData3((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data4");
			if (attrSH != null) {
				setData4((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data5");
			if (attrSH != null) {
				setData5((String)attrSH.getValue());
			}	
			attrSH = activeEventSH.getAttribute("eventbase_data6");
			if (attrSH != null) {
				setData6((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data7");
			if (attrSH != null) {
				setData7((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data8");
			if (attrSH != null) {
				setData8((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data9");
			if (attrSH != null) {
				setData9((String)attrSH.getValue());
			}
			attrSH = activeEventSH.getAttribute("eventbase_data10");
 			if (attrSH != null) {
				setData10((String)attrSH.getValue());
			}
        }
    }
	
	private static void checkValidity(ObjectStateHolder activeEventSH) throws DortanorException 
    {
        // Throws NullPointerException if the holder has no object class.
        if ((activeEventSH.getObjectClass().equals("activeevent") == false) && 
            (activeEventSH.getObjectClass().equals("user") == false) )
        {
            throw new DortanorException("Wrong className: " + activeEventSH.getObjectClass());
        }

    }
	
	
	/**
	 * Return the string representation of this object.
	 */
	public final String toString() {
		final String string = "[ActivEvent: activeEventId="+getActiveEventId()+
			" containerClassName="+getContainerClassName()+
			" containerId="+getContainerId()+
			" internalId="+getInternalId()+
			" origin="+origin+
			" category="+category+
			']';
		return string;
	}

    /**
	 * Return this object as xml string, this will return method the full representation of active event.
	 */
	public final String toXmlString() {
       return this.toOSH().toXmlString();
    }

    /**
	 * Convert Active Events to OSH
	 */
	public final ObjectStateHolder toOSH() {
        // The holder takes the event's class name and CMDB id; 6 and the attribute type 7 used for
        // severity below are passed through unexplained.
        ObjectStateHolder activeEventSH = new ObjectStateHolder(getClassName(), 6, getActiveEventId());
    	try{
            // Every field is written, including nulls, so a round trip through the holder
            // constructor restores the same state.
            EventContainerId.setContinerInOsh(getContainerId(),activeEventSH);
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_eventid", getInternalId()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_origin", getOrigin()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_category", getCategory()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_type", getType()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_classname", getContainerClassName()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_ruletracing", getRuleTracing()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_message", getMessage()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_label", getLabel()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_severity", new Integer(getSeverity()), 7));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_isack", Boolean.valueOf(getIsAck())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_ackby", getAckBy()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_acktime", getAckTime()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_note", getNote()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_systemtime", getSystemTime()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_usertime", getUserTime()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_lastsystemtime", getLastSystemTime()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_lastusertime", getLastUserTime()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_counter", new Integer(getCounter())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_createcounter", new Integer(getCreateCounter())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_replacecounter", new Integer(getReplaceCounter())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_isactive", Boolean.valueOf(getIsActive())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_activetime", getActiveTime()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_issuppress", Boolean.valueOf(getIsSuppress())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("activeevent_suppresstime", getSuppressTime()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_iscorr", Boolean.valueOf(getIsCorr())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_attributename", getAttributeName()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_attributevalue", new Double(getAttributeValue())));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data1", getData1()));	
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data2", getData2()));	
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data3", getData3()));	
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data4", getData4()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data5", getData5()));		
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data6", getData6()));		
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data7", getData7()));		
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data8", getData8()));		
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data9", getData9()));
			activeEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_data10", getData10()));
		}catch(Exception ex){
			// Any failure is only logged and the partly filled holder is still returned, so
			// callers can get a holder missing later attributes.
			cat.error("Failed toXmlString",ex);
		}
		return activeEventSH;
    }

    /**
	 * Convert Active Events to "Thin OSH"
	 */
	public final ObjectStateHolder toOSH(final boolean isVisible, final boolean isEditable) {
        // The thin form carries only the class, id and root_container; isVisible and isEditable
        // are not used.
        ObjectStateHolder activeEventSH = new ObjectStateHolder(getClassName(), 6, getActiveEventId());
    	try{
            activeEventSH.setContainer("root_container", EventContainerId.getObjectId(getContainerId()));
		}catch(Exception ex){
			cat.error("Failed toXmlString",ex);
		}
        return activeEventSH;
    }

    /**
	 * Generates the next active event id.
	 */
	private static int getNextActiveEventId(){
		// Not synchronized; concurrent callers can get the same id.
		return ++currentActiveEventId;
    }

    /**
     * Lets startup resume numbering after the highest id already in use, so the next generated id
     * is maxActiveEventId + 1.
     */
    public static void setCurrentActiveEventId(int maxActiveEventId) {
        cat.warn("setCurrentActiveEventId to "+maxActiveEventId);
        currentActiveEventId = maxActiveEventId;
    }

    /**
	 * Indicate some of the active event state has been changed.
	 */
	public final boolean isDirty() {
		return isDirty;
	}
	
	/**
	 * Clear state flag.
	 */
	public final void clearIsDirty() {
		// Also clears the isActive flag, so both flags are reset together.
		isDirty = false;
		clearIsIsActiveDirty();
	}

	/**
	 * Set state dierty flag.
	 */
	private void setIsDirty() {
		isDirty = true;
	}

	/**
	 * Indicate the isActive state has been changed.
	 */
	public final boolean isIsActiveDirty() {
		return isIsActiveDirty;
	}

	/**
	 * Clear state flag.
	 */
	public final void clearIsIsActiveDirty() {
		isIsActiveDirty = false;
	}

	/**
	 * Set state dierty flag.
	 */
	private void setIsIsActiveDirty() {
		isIsActiveDirty = true;
	}

	/**
	 * Return CMDB id of the object
	 */
	public final CmdbObjectID getActiveEventId() {
		return activeEventId;
	}
		
	/**
	 * return the unique represeantation of this event.
	 */
	public final String getActiveEventKey() {
		return getActiveEventKey(getContainerId(), getInternalId(), getCategory());
	}

    /**
	 * return the unique represeantation of this event.
	 */
	static public final String getActiveEventKey(EventContainerId containerId,
                                                 final String internalId,
                                                 final String category) {
		String activeEventKey = null;
		// Returns null unless all three parts are present, so callers that key maps on this must
		// handle a null key.
		if (containerId != null && internalId != null && category != null) {
			//concatenate the containerId, eventId and category and make this string interned
			activeEventKey = (""+containerId + internalId + category).intern();
        }
        return activeEventKey;
    }

    /**
	 * Set CMDB id of the object.
	 */
	private void setActiveEventId(final CmdbObjectID objectID) {
		this.activeEventId = objectID;
		setIsDirty();
	}

    /**
	 * Return the class name for this event.
	 */
	public final String getClassName() {
		return className;
	}

	/**
	 * Set the class name for this event.
	 */
	public final void setClassName(final String className) {
		this.className = className;
		setIsDirty();
	}

	/**
	 * Return can tainer id for this event.
	 */
	public final EventContainerId getContainerId() {
		return containerId;
	}
	
	/**
	 * Set the container id for this event.
	 */
	private void setContainerId(final EventContainerId containerId) throws DortanorException {
		// Rejects null so every event built through the public constructors has a container, which
		// the key and equality depend on.
		if (containerId == null) {
			throw new DortanorException("Missing must attribute: root_container");
		}
		this.containerId = containerId;
		setIsDirty();
	}

	/**
	 * Return this event internal id.
	 */
	public final String getInternalId() {
		return internalId;
	}
	
	/**
	 * Set the internal id for this event.
	 */
	private void setInternalId(final String internalId) throws DortanorException {
		if (internalId == null) {
			throw new DortanorException("Missing must attribute: eventbase_eventid");
		}
		this.internalId = internalId;
		setIsDirty();
	}
	
	/**
	 * @return Returns the origin for this external event.
	 */
	public final String getOrigin() {
		return origin;
	}
	
	/**
	 * Set origin, a null origin is rejected.
	 */
	public void setOrigin(final String origin) throws DortanorException {
		if (origin == null) {
			throw new DortanorException("Missing must attribute: eventbase_origin");
		}
		this.origin = origin;
		setIsDirty();
	}
	
	/**
	 * @return Returns the category of this external event.
	 */
	public final String getCategory() {
		return category;
	}
	
	/**
	 * Set category, a null category is rejected.
	 */
	public void setCategory(final String category) throws DortanorException {
		if (category == null) {
			throw new DortanorException("Missing must attribute: eventbase_category");
		}
		this.category = category;
		setIsDirty();
	}
	
	/**
	 * @return Returns the type of this external event.
	 */
	public final String getType() {
		return type;
	}
	
	/**
	 * @param type The type to set.
	 */
	public void setType(final String type) {
		this.type = type;
		setIsDirty();
	}
	
	/**
	 * @return Returns the container class name.
	 */
    public final String getContainerClassName() {
		return containerClassName;
	}

	/**
	 * Set the container class name.
	 */
	public final void setContainerClassName(final String containerClassName) {
		this.containerClassName = containerClassName;
		setIsDirty();
	}
	
	/**
	 * @return Returns rule tracing for this event.
	 */
	public final String getRuleTracing() {
		return ruleTracing;
	}
	
	/**
	 * Set rule tracing, keeping only its last 1024 characters.
	 */
	public final void setRuleTracing(final String ruleTracing) {
		// A null rule tracing is stored as the empty string, so getRuleTracing never returns null
		// and addRuleTracing can always append to it.
		this.ruleTracing = (ruleTracing == null) ? "" : ruleTracing;
		if (this.ruleTracing.length() > 1024) {
			// Keeps the tail, not the head: a 1500-character trace is cut to its last 1024
			// characters, dropping the oldest 476.
			this.ruleTracing = this.ruleTracing.substring(this.ruleTracing.length()-1024);
		}
		setIsDirty();
	}
	
	/**
	 * Append to rule tracing, keeping only its last 1024 characters.
	 */
	public final void addRuleTracing(final String ruleTracing) {
		// Each entry is followed by ';'. A null argument appends the text "null;".
		this.ruleTracing += ruleTracing+';';
		if (this.ruleTracing.length() > 1024) {
			cat.warn("trimmed rule tracing: "+ruleTracing);
			// Trims from the front, so the newest entries survive; the warning logs only the
			// appended piece, not the dropped text.
			this.ruleTracing = this.ruleTracing.substring(this.ruleTracing.length()-1024);
		}
		setIsDirty();
	}
	
	/**
	 * @return Returns the message for this event.
	 */
	public final String getMessage() {
		return message;
	}
	
	/**
	 * @param message The message to set.
	 */
	public final void setMessage(String message) {
		if (message != null &&
			message.length() > 1024) {
			cat.warn("trimmed message: "+message);
			// Unlike rule tracing, the message keeps its first 1024 characters and drops the rest.
			message = message.substring(0,1024);
		}
		this.message = message;
		setIsDirty();
	}
	
	/**
	 * @return Returns the label for this event.
	 */
	public final String getLabel() {
		return label;
	}
	
	/**
	 * @param label The label to set.
	 */
	public final void setLabel(final String label) {
		this.label = label;
		setIsDirty();
	}
	
	/**
	 * @return Returns the severity for this event.
	 */
	public final int getSeverity() {
		return severity;
	}
	
	/**
	 * @param severity The severity to set.
	 */
	public final void setSeverity(final int severity) {
		this.severity = severity;
		setIsDirty();
	}
	
	/**
	 * @return Returns the isACK for this event.
	 */
	public final boolean getIsAck() {
		return isAck;
	}
	
	/**
	 * @param isAck The isAck to set.
	 */
	public final void setIsAck(final boolean isAck) {
		this.isAck = isAck;
		setIsDirty();
	}
	
	/**
	 * @return Returns the ACK by for this event.
	 */
	public final String getAckBy() {
		return ackBy;
	}
	
	/**
	 * @param ackBy The ACK by to set.
	 */
	public final void setAckBy(final String ackBy) {
		this.ackBy = ackBy;
		setIsDirty();
	}
	
	/**
	 * @return Returns the ACK time for this event or null if was not ack.
	 */
	public final Date getAckTime() {
		return ackTime;
	}
	
	/**
	 * @param ackTime The ACK time to set.
	 */
	public final void setAckTime(final Date ackTime) {
		this.ackTime = ackTime;
		setIsDirty();
	}
	
	/**
	 * @return Returns the note for this event.
	 */
	public final String getNote() {
		return note;
	}
	
	/**
	 * @param note The note to set.
	 */
	public final void setNote(final String note) {
		this.note = note;
		setIsDirty();
	}
	
	/**
	 * @return Returns the system time of this event.
	 */
	public final Date getSystemTime() {
		return systemTime;
	}
	
	/**
	 * @param systemTime The system time to set.
	 */
	public final void setSystemTime(final Date systemTime) {
		this.systemTime = systemTime;
		setIsDirty();
	}
	
	/**
	 * @return Returns the user time of this event.
	 */
	public final Date getUserTime() {
		return userTime;
	}
	
	/**
	 * @param userTime The user time to set.
	 */
	public final void setUserTime(final Date userTime) {
		this.userTime = userTime;
		setIsDirty();
	}
	
	/**
	 * @return Returns the last system time of this event.
	 */
	public final Date getLastSystemTime() {
		return lastSystemTime;
	}
	
	/**
	 * @param lastSystemTime The last system time to set.
	 */
	public final void setLastSystemTime(final Date lastSystemTime) {
		this.lastSystemTime = lastSystemTime;
		setIsDirty();
	}
	
	/**
	 * @return Returns the last user time of this event.
	 */
	public final Date getLastUserTime() {
		return lastUserTime;
	}
	
	/**
	 * @param lastUserTime The last user time to set.
	 */
	public final void setLastUserTime(final Date lastUserTime) {
		this.lastUserTime = lastUserTime;
		setIsDirty();
	}

	/**
	 * @return Returns has counter of this event.
	 */
	public final int getCounter() {
		return counter;
	}

	/**
	 * @param counter The counter to set.
	 */
	public final void setCounter(final int counter) {
		this.counter = counter;
		setIsDirty();
	}

	/**
	 * @return Returns has createCounter of this event.
	 */
	public final int getCreateCounter() {
    	return createCounter;
    }

    public final void setCreateCounter(final int createCounter) {
		this.createCounter = createCounter;
		setIsDirty();
	}

	/**
	 * @return Returns has replaceCounter of this event.
	 */
    public final int getReplaceCounter() {
       return replaceCounter;
    }

    public final void setReplaceCounter(final int replaceCounter) {
		this.replaceCounter = replaceCounter;
		setIsDirty();
	}

	/**
	 * @return Returns the isActive for this event.
	 */
	public final boolean getIsActive() {
		return isActive;
	}
	
	/**
	 * @param isActive The isActive to set.
	 */
	public final void setIsActive(final boolean isActive) {
		this.isActive = isActive;
		setIsDirty();
		// isActive changes are tracked separately from general dirtiness so callers can react only
		// to activation changes.
		setIsIsActiveDirty();
	}
	
	/**
	 * @return Returns the active time for this event or null if was not active.
	 */
	public final Date getActiveTime() {
		return activeTime;
	}
	
	/**
	 * @param activeTime The active time to set.
	 */
	public final void setActiveTime(final Date activeTime) {
		this.activeTime = activeTime;
		setIsDirty();
	}
	
	/**
	 * @return Returns the isSuppress for this event.
	 */
	public final boolean getIsSuppress() {
		return isSuppress;
	}
	
	/**
	 * @param isSuppress The isSuppress to set.
	 */
	public final void setIsSuppress(final boolean isSuppress) {
		this.isSuppress = isSuppress;
		setIsDirty();
	}
	
	/**
	 * @return Returns the suppress time for this event or null if was not suppress.
	 */
	public final Date getSuppressTime() {
		return suppressTime;
	}
	
	/**
	 * @param suppressTime The suppress time to set.
	 */
	public final void setSuppressTime(final Date suppressTime) {
		this.suppressTime = suppressTime;
		setIsDirty();
	}
	
	/**
	 * @return Returns the isCorr for this event.
	 */
	public final boolean getIsCorr() {
		return isCorr;
	}
	
	/**
	 * @param isCorr The isCorr to set.
	 */
	public final void setIsCorr(final boolean isCorr) {
		this.isCorr = isCorr;
		setIsDirty();
	}
	
	/**
	 * @return Returns the attribute name for this event.
	 */
	public final String getAttributeName() {
		return attributeName;
	}
	
	/**
	 * @param attributeName The attribute name to set.
	 */
	public final void setAttributeName(final String attributeName) {
		this.attributeName = attributeName;
		setIsDirty();
	}
	
	/**
	 * @return Returns the attribute value for this event.
	 */
	public final double getAttributeValue() {
		return attributeValue;
	}
	
	/**
	 * @param attributeValue The attribute value to set.
	 */
	public final void setAttributeValue(final double attributeValue) {
		this.attributeValue = attributeValue;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 1 for this event.
	 */
	public final String getData1() {
		return data1;
	}
	
	/**
	 * @param data1 The data 1 to set.
	 */
	public final void setData1(final String data1) {
		this.data1 = data1;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 2 for this event.
	 */
	public final String getData2() {
		return data2;
	}
	
	/**
	 * @param data2 The data 2 to set.
	 */
	public final void setData2(final String data2) {
		this.data2 = data2;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 3 for this event.
	 */
	public final String getData3() {
		return data3;
	}
	
	/**
	 * @param data3 The data 3 to set.
	 */
	public final void setData3(final String data3) {
		this.data3 = data3;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 4 for this event.
	 */
	public final String getData4() {
		return data4;
	}
	
	/**
	 * @param data4 The data 4 to set.
	 */
	public final void setData4(final String data4) {
		this.data4 = data4;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 5 for this event.
	 */
	public final String getData5() {
		return data5;
	}

	/**
	 * @param data5 The data 5 to set.
	 */
	public final void setData5(final String data5) {
		this.data5 = data5;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 6 for this event.
	 */
	public final String getData6() {
		return data6;
	}
	
	/**
	 * @param data6 The data 6 to set.
	 */
	public final void setData6(final String data6) {
		this.data6 = data6;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 7 for this event.
	 */
	public final String getData7() {
		return data7;
	}
	
	/**
	 * @param data7 The data 7 to set.
	 */
	public final void setData7(final String data7) {
		this.data7 = data7;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 8 for this event.
	 */
	public final String getData8() {
		return data8;
	}
	
	/**
	 * @param data8 The data 8 to set.
	 */
	public final void setData8(final String data8) {
		this.data8 = data8;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 9 for this event.
	 */
	public final String getData9() {
		return data9;
	}
	
	/**
	 * @param data9 The data 9 to set.
	 */
	public final void setData9(final String data9) {
		this.data9 = data9;
		setIsDirty();
	}
	
	/**
	 * @return Returns the data 10 for this event.
	 */
	public final String getData10() {
		return data10;
	}
		
	/**
	 * @param data10 The data 10 to set.
	 */
	public final void setData10(final String data10) {
		this.data10 = data10;
		setIsDirty();
	}
	
	/**
	 * Sets the given attribute value to the requested attribute of this event, if supported.
	 * This method saves callers from switching on attribute names with the above getters and setters.
	 */
	public final void setAttrValue(final String attributeName, final Object attributeValue) {

        String valueStr;

        // String values are used as they are; other non-null values are converted through
        // toString, and null stays null, so the String setters below can be given any value type.
        if (attributeValue instanceof String) {
            valueStr = (String)attributeValue;
        } else {
            valueStr = (attributeValue == null) ? null : attributeValue.toString();
        }

        // Attribute names are matched ignoring case here, but getAttributeValue and
        // getLongAttributeValue match them exactly.
        if (attributeName.equalsIgnoreCase("activeevent_ruletracing")) {
			setRuleTracing(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_message")) {
            setMessage(valueStr);
        } else if (attributeName.equalsIgnoreCase("activeevent_label")) {
            setLabel(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_severity")
				&& (attributeValue != null)) {
            // Severity must be an Integer here; any other non-null type throws ClassCastException.
            setSeverity(((Integer)attributeValue).intValue());
        } else if (attributeName.equalsIgnoreCase("activeevent_isack")
				&& (attributeValue != null)) {
            if (attributeValue instanceof Boolean) {
                setIsAck(((Boolean)attributeValue).booleanValue());
            } else {
                // A non-Boolean value must be a String; Boolean.valueOf is true only for "true" in
                // any case, so every other string clears the flag.
                setIsAck(Boolean.valueOf((String)attributeValue).booleanValue());
            }
            // Any isack update also stamps the ack time with the current time, whether the flag
            // becomes true or false.
            setAckTime(new Date());
        } else if (attributeName.equalsIgnoreCase("activeevent_ackby")) {
            setAckBy(valueStr);
        } else if (attributeName.equalsIgnoreCase("activeevent_acktime")) {
            setAckTime((Date)attributeValue);
        } else if (attributeName.equalsIgnoreCase("activeevent_note")) {
            setNote(valueStr);
        } else if (attributeName.equalsIgnoreCase("activeevent_systemtime")) {
            setSystemTime((Date)attributeValue);
        } else if (attributeName.equalsIgnoreCase("eventbase_usertime")) {
            setUserTime((Date)attributeValue);
        } else if (attributeName.equalsIgnoreCase("activeevent_lastsystemtime")) {
            setLastSystemTime((Date)attributeValue);
        } else if (attributeName.equalsIgnoreCase("activeevent_lastusertime")) {
            setLastUserTime((Date)attributeValue);
        } else if (attributeName.equalsIgnoreCase("activeevent_counter")
				&& (attributeValue != null)) {
			// Counters accept an Integer, a numeric String or a Long through getIntValue.
			setCounter(getIntValue(attributeValue));
        } else if (attributeName.equalsIgnoreCase("activeevent_createcounter")
                && (attributeValue != null)) {
            setCreateCounter(getIntValue(attributeValue));
        } else if (attributeName.equalsIgnoreCase("activeevent_replacecounter")
                && (attributeValue != null)) {
            setReplaceCounter(getIntValue(attributeValue));
        } else if (attributeName.equalsIgnoreCase("activeevent_isactive")
				&& (attributeValue != null)) {
            if (attributeValue instanceof Boolean) {
                setIsActive(((Boolean)attributeValue).booleanValue());
            } else {
                setIsActive(Boolean.valueOf((String)attributeValue).booleanValue());
            }
            // Setting isactive also stamps activeTime with the current time and marks isActive
            // dirty through setIsActive.
            setActiveTime(new Date());
        } else if (attributeName.equalsIgnoreCase("activeevent_activetime")) {
            setActiveTime((Date)attributeValue);
        } else if (attributeName.equalsIgnoreCase("activeevent_issuppress")
				&& (attributeValue != null)) {
            if (attributeValue instanceof Boolean) {
                setIsSuppress(((Boolean)attributeValue).booleanValue());
            } else {
                setIsSuppress(Boolean.valueOf((String)attributeValue).booleanValue());
            }
            // Setting issuppress also stamps suppressTime with the current time.
            setSuppressTime(new Date());
        } else if (attributeName.equalsIgnoreCase("activeevent_suppresstime")) {
            setSuppressTime((Date)attributeValue);
        } else if (attributeName.equalsIgnoreCase("eventbase_iscorr")
				&& (attributeValue != null)) {
            if (attributeValue instanceof Boolean) {
                setIsCorr(((Boolean)attributeValue).booleanValue());
            } else {
                setIsCorr(Boolean.valueOf((String)attributeValue).booleanValue());
            }
        } else if (attributeName.equalsIgnoreCase("eventbase_attributename")) {
            setAttributeName(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_attributevalue")) {
            if (attributeValue instanceof Double) {
                setAttributeValue(((Double)attributeValue).doubleValue());
            } else {
                // A non-Double value must be a String that parses as a number; a null value throws
                // here because this branch has no null check.
                setAttributeValue(new Double((String)attributeValue).doubleValue());
            }
        } else if (attributeName.equalsIgnoreCase("eventbase_data1")) {
			setData1(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data2")) {
			setData2(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data3")) {
			setData3(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data4")) {
			setData4(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data5")) {
			setData5(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data6")) {
			setData6(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data7")) {
			setData7(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data8")) {
			setData8(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data9")) {
			setData9(valueStr);
        } else if (attributeName.equalsIgnoreCase("eventbase_data10")) {
			setData10(valueStr);
		} else {
			// Names not handled here, including the identity fields such as origin, category and
			// root_container, are only logged and leave the event unchanged.
			cat.warn("Failed to set attribute: "+attributeName+" with the value: "+attributeValue);
        }
    }

    /**
	 * Gets one of the attributes of this active event by its name.
	 * Note: Better use strongly-typed getters instead - this method involves weak typing. 
	 */
	public final Object getAttributeValue(final String attributeName) {
		Object object = null;
		// root_class is matched ignoring case and always answers "activeevent", even when the
		// class name is "user".
		if (attributeName.equalsIgnoreCase("root_class")){
			return "activeevent";
		}
		if (attributeName.equals("root_container")) {
			object = getContainerId();
		} else if (attributeName.equals("eventbase_eventid")) {
			object = getInternalId();
		} else if (attributeName.equals("eventbase_origin")) {
			object = getOrigin();
		} else if (attributeName.equals("eventbase_category")) {
			object = getCategory();
		} else if (attributeName.equals("eventbase_type")) {
			object = getType();
		} else if (attributeName.equals("eventbase_classname")) {
			object = getContainerClassName();
		} else if (attributeName.equals("activeevent_ruletracing")) {
			object = getRuleTracing();
		} else if (attributeName.equals("eventbase_message")) {
			object = getMessage();
		} else if (attributeName.equals("activeevent_label")) {
			object = getLabel();
		} else if (attributeName.equals("eventbase_severity")) {
			object = new Integer(getSeverity());
		} else if (attributeName.equals("activeevent_isack")) {
			object = getIsAck();
		} else if (attributeName.equals("activeevent_ackby")) {
			object = getAckBy();
		} else if (attributeName.equals("activeevent_acktime")) {
			object = getAckTime();
		} else if (attributeName.equals("activeevent_note")) {
			object = getNote();
		} else if (attributeName.equals("activeevent_systemtime")) {
			object = getSystemTime();
		} else if (attributeName.equals("eventbase_usertime")) {
			object = getUserTime();
		} else if (attributeName.equals("activeevent_lastsystemtime")) {
			object = getLastSystemTime();
		} else if (attributeName.equals("activeevent_lastusertime")) {
			object = getLastUserTime();
		} else if (attributeName.equals("activeevent_counter")) {
			object = new Integer(getCounter());
        } else if (attributeName.equals("activeevent_createcounter")) {
			object = new Integer(getCreateCounter());
        } else if (attributeName.equals("activeevent_replacecounter")) {
			object = new Integer(getReplaceCounter());
		} else if (attributeName.equals("activeevent_isactive")) {
			object = getIsActive();
		} else if (attributeName.equals("activeevent_activetime")) {
			object = getActiveTime();
		} else if (attributeName.equals("activeevent_issuppress")) {
			object = getIsSuppress();
		} else if (attributeName.equals("activeevent_suppresstime")) {
			object = getSuppressTime();
		} else if (attributeName.equals("eventbase_iscorr")) {
			object = getIsCorr();
		} else if (attributeName.equals("eventbase_attributename")) {
			object = getAttributeName();
		} else if (attributeName.equals("eventbase_attributevalue")) {
			object = new Double(getAttributeValue());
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
	 * Gets one of the attributes in this active event (either numeric or timestamp) by its name.
	 * Note: If not numeric or timestamp, use the strongly-typed getter for it instead
	 * because this method will throw an exception.
	 */
	public final long getLongAttributeValue(final String attributeName) throws DortanorException {
		if (attributeName.equals("eventbase_severity")) {
			return getSeverity();
		} else if (attributeName.equals("activeevent_acktime")) {
			// Time attributes throw NullPointerException when the date is unset, not
			// DortanorException.
			return getAckTime().getTime();
		} else if (attributeName.equals("activeevent_systemtime")) {
			return getSystemTime().getTime();
		} else if (attributeName.equals("eventbase_usertime")) {
			return getUserTime().getTime();
		} else if (attributeName.equals("activeevent_lastsystemtime")) {
			return getLastSystemTime().getTime();
		} else if (attributeName.equals("activeevent_lastusertime")) {
			return getLastUserTime().getTime();
		} else if (attributeName.equals("activeevent_counter")) {
			return getCounter();
        } else if (attributeName.equals("activeevent_createcounter")) {
			return getCreateCounter();
        } else if (attributeName.equals("activeevent_replacecounter")) {
			return getReplaceCounter();
		} else if (attributeName.equals("activeevent_activetime")) {
			return getActiveTime().getTime();
		} else if (attributeName.equals("activeevent_suppresstime")) {
			return getSuppressTime().getTime();
        }
        // Reached for unknown names and for non-numeric ones such as eventbase_message or
        // eventbase_attributevalue.
        throw new DortanorException("attributeName: " + attributeName + " doesn't exist or is not a number");
	}

    /**
	 * Applies the given updated active event state holder, wrapping an ActiveEvent,
	 * to this one and return this updated object. Unlike the osh based constructor,
	 * this method does not check for the integrity of incoming state holder,
	 * meaning that an incoming OSH which has no attribute values will not affect this state.
	 */
	public final ActiveEvent updateActiveEvent(final ObjectStateHolder activeEventSH, final String userName) {
        // Only attributes present in the incoming holder are applied; a present attribute with a
        // null value clears String and Date fields, but is skipped for the int and boolean fields,
        // which check getValue for null.
        AttributeStateHolder attrSH = activeEventSH.getAttribute("eventbase_classname");
        if (attrSH != null) {
            setContainerClassName((String)attrSH.getValue());
        }
        attrSH = activeEventSH.getAttribute("eventbase_origin");
        if (attrSH != null) {
            // setOrigin throws on null; the exception is swallowed, so a null origin in the update
            // leaves the existing origin in place.
            try{
				setOrigin((String)attrSH.getValue());
			}catch(Exception ex){}
		}
        attrSH = activeEventSH.getAttribute("eventbase_category");
        if (attrSH != null) {
            try{
				setCategory((String)attrSH.getValue());
			}catch(Exception ex){}
		}
        attrSH = activeEventSH.getAttribute("eventbase_type");
        if (attrSH != null) {
            setType((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_ruletracing");
        if (attrSH != null) {
            setRuleTracing((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_message");
        if (attrSH != null) {
            setMessage((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_label");
        if (attrSH != null) {
            setLabel((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_severity");
        if (attrSH != null && attrSH.getValue() != null) {
            setSeverity(((Integer)attrSH.getValue()).intValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_isack");
        if (attrSH != null && attrSH.getValue() != null) {
            // Acknowledging through an update stamps the current time and records userName as the
            // acker. An explicit ackby or acktime in the same holder is applied afterwards and
            // overrides these.
            setIsAck(((Boolean)attrSH.getValue()).booleanValue());
			setAckTime(new Date());
			setAckBy(userName);
		}
        attrSH = activeEventSH.getAttribute("activeevent_ackby");
        if (attrSH != null) {
            setAckBy((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_acktime");
        if (attrSH != null) {
            setAckTime((Date)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_note");
        if (attrSH != null) {
            setNote((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_systemtime");
        if (attrSH != null) {
            setSystemTime((Date)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_usertime");
        if (attrSH != null) {
            setUserTime((Date)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_lastsystemtime");
        if (attrSH != null) {
            setLastSystemTime((Date)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_lastusertime");
        if (attrSH != null) {
            setLastUserTime((Date)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_counter");
        if (attrSH != null && attrSH.getValue() != null) {
            setCounter(((Integer)attrSH.getValue()).intValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_createcounter");
        if (attrSH != null && attrSH.getValue() != null) {
            setCreateCounter(((Integer)attrSH.getValue()).intValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_replacecounter");
        if (attrSH != null && attrSH.getValue() != null) {
            setReplaceCounter(((Integer)attrSH.getValue()).intValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_isactive");
        if (attrSH != null && attrSH.getValue() != null) {
			setIsActive(((Boolean)attrSH.getValue()).booleanValue());
			// activeTime is stamped now, but a later activeevent_activetime attribute in the same
			// holder overrides it.
			setActiveTime(new Date());
		}
        attrSH = activeEventSH.getAttribute("activeevent_activetime");
        if (attrSH != null) {
            setActiveTime((Date)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_issuppress");
        if (attrSH != null && attrSH.getValue() != null) {
            setIsSuppress(((Boolean)attrSH.getValue()).booleanValue());
		}
        attrSH = activeEventSH.getAttribute("activeevent_suppresstime");
        if (attrSH != null) {
            setSuppressTime((Date)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_iscorr");
        if (attrSH != null && attrSH.getValue() != null) {
            setIsCorr(((Boolean)attrSH.getValue()).booleanValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_attributename");
        if (attrSH != null) {
            setAttributeName((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_attributevalue");
        if (attrSH != null && attrSH.getValue() != null) {
            // Like the other numeric fields, a present attribute with a null value is skipped.
            setAttributeValue(((Double)attrSH.getValue()).doubleValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data1");
        if (attrSH != null) {
            setData1((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data2");
        if (attrSH != null) {
            setData2((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data3");
        if (attrSH != null) {
            setData3((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data4");
        if (attrSH != null) {
            setData4((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data5");
        if (attrSH != null) {
            setData5((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data6");
        if (attrSH != null) {
            setData6((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data7");
        if (attrSH != null) {
            setData7((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data8");
        if (attrSH != null) {
            setData8((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data9");
        if (attrSH != null) {
            setData9((String)attrSH.getValue());
		}
        attrSH = activeEventSH.getAttribute("eventbase_data10");
        if (attrSH != null) {
            setData10((String)attrSH.getValue());
		}
		return this;
	}

	/**
	 * Reads an int from an Integer, a numeric String or a Long.
	 */
	private static int getIntValue(final Object attributeValue) {
		// Tries Integer, then a numeric String, then Long. A Long outside int range is truncated
		// by intValue, and any other type throws ClassCastException from the last cast.
		try{
			return ((Integer)attributeValue).intValue();
		}catch(Exception ex){
		}
		try{
			return Integer.parseInt((String)attributeValue);
		}catch(Exception ex){
		}
		return ((Long)attributeValue).intValue();
	}
	
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ActiveEvent)) {
			return false;
		}
		final ActiveEvent event = (ActiveEvent)o;
		// Equality uses only containerId, internalId and category, the same three parts as
		// getActiveEventKey, so two events with different severities, counters or flags are still
		// equal; hashCode must keep using exactly these fields.
		if (containerId != null ? !containerId.equals(event.containerId) : event.containerId != null) {
			return false;
		}
		if (internalId != null ? !internalId.equals(event.internalId) : event.internalId != null) {
			return false;
		}
		if (category != null ? !category.equals(event.category) : event.category != null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Mirrors equals: combines containerId, internalId and category with a multiplier of 29, each
	 * null field counting as 0; any field added to equals must be added here too.
	 */
	public int hashCode() {
		int result = (containerId != null ? containerId.hashCode() : 0);
		result = 29 * result + (internalId != null ? internalId.hashCode() : 0);
		result = 29 * result + (category != null ? category.hashCode() : 0);
		return result;
	}
}
