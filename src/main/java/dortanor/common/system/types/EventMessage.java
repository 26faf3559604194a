/*
 * Holds one event record and converts it to and from the attribute-based ObjectStateHolder form.
 * Objects are built in one of two ways: from explicit values, where the system time is stamped
 * with the current time, or by init reading named eventmessage_* attributes from a holder whose
 * object class must be eventmessage. toObjectStateHolder writes the same attribute names back, so
 * its holder can be read by the holder constructor, and toXmlString serialises that holder.
 * getAttributeValue and getLongValueByAttribute give name-based lookups over the same fields.
 */
package dortanor.common.system.types;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.utils.IDataToXml;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Category;

public class EventMessage implements Serializable
{
    /**
     * Logger whose category is this class's name; the class is resolved once through loadClass and
     * cached in eventMessageClass, so later uses of the same expression reuse it.
     */
    private static final Category cat = Category.getInstance( ( EventMessage.eventMessageClass == null ? ( EventMessage.eventMessageClass = loadClass( "dortanor.common.system.types.EventMessage" ) ) : EventMessage.eventMessageClass ).getName() );
    private int subsystem;
    private String eventId;
    private int groupId;
    private Date userTime;
    private int severity;
    private String className;
    private EventContainerId objectId;
    private int priority;
    private String message;
    private Object data;
    private int customerId;
    private Date systemTime = null;
    private int index;
    /**
     * Cache for the Class object used to name the logger; it is null until the static initializer
     * of cat fills it.
     */
    static Class eventMessageClass;

    /**
	 * <p/>
	 * default constructor.
	 * </p>
	 */
    protected EventMessage()
    {
    }

    /**
     * Copies another message through the public constructor, so a null event id still throws, and
     * the copy's system time is the moment of copying rather than the source's.
     */
    protected EventMessage(EventMessage eventMessage) throws DortanorException
    {
        this( eventMessage.getSubsystem(), eventMessage.getEventId(), eventMessage.getGroupId(), eventMessage.getUserDate(),
            eventMessage.getSeverity(), eventMessage.getClassName(), eventMessage.getObjectId(),
            eventMessage.getPriority(), eventMessage.getMessage(), eventMessage.getData(), eventMessage.getCustomerId() );

        // The public constructor takes no index, so the index is copied separately after the other
        // fields.
        setIndex( eventMessage.getIndex() );
    }

    /**
	 * <p/>
	 * public constructor.
	 * </p>
	 */
    public EventMessage(int subsystem, String eventId, int groupId, Date userTime, int severity, String className,
        EventContainerId objectId, int priority, String message, Object data, int customerId)
        throws DortanorException
    {

        // Fields are set through the setters, so a null eventId aborts construction with
        // DortanorException from setEventId.
        setSubsystem( subsystem );
        setEventId( eventId );
        setGroupId( groupId );
        setUserDate( userTime );
        setSeverity( severity );
        setClassName( className );
        setObjectId( objectId );
        setPriority( priority );
        setMessage( message );
        setData( data );
        setCustomerId( customerId );
        // Here systemTime is always the creation time and callers cannot supply it, unlike the
        // holder constructor, which reads it from eventmessage_systemtime.
        setSystemDate( new Date() );
    }

    /**
	 * <p/>
	 * constructor that creates an EventMessage object from an ObjectStateHolder object.
	 * </p>
	 *
	 * @param eventMessageSH the ObjectStateHolder to read from.
	 */
    public EventMessage(ObjectStateHolder eventMessageSH) throws DortanorException
    {
        init( eventMessageSH );
    }

    /**
     * Reads each eventmessage_* attribute if present, after checkValidity has rejected a holder of
     * any other class. Integer-valued attributes are skipped when they are absent or null, which
     * leaves the field at 0. A value of any other type than the one cast to throws
     * ClassCastException.
     */
    private void init(ObjectStateHolder eventMessageSH) throws DortanorException
    {
        // check class validity.
        checkValidity( eventMessageSH );
        AttributeStateHolder attrSH = null;
        Object object = null;
        // eventmessage_subsystem.
        attrSH = eventMessageSH.getAttribute( "eventmessage_subsystem" );
        if(attrSH != null){
            object = attrSH.getValue();
            if(object != null )
                setSubsystem( ( (Integer)object ).intValue() );
        }

        // eventmessage_eventid.
        attrSH = eventMessageSH.getAttribute( "eventmessage_eventid" );
        if(attrSH != null){
            object = attrSH.getValue();
            // Unlike the numeric fields, a present eventid attribute with a null value is passed
            // through and makes setEventId throw. An absent attribute leaves eventId null without
            // error.
            setEventId( (String)object );
        }

        //eventmessage_systemtime.
        attrSH = eventMessageSH.getAttribute( "eventmessage_systemtime" );
        // An absent or null system time falls back to the current time, because setSystemDate
        // rejects null.
        if(attrSH != null){
            object = attrSH.getValue();
            if(object != null)
                setSystemDate( (Date)object );
            else
                setSystemDate(new Date());
        }
        else
            setSystemDate(new Date());
        // eventmessage_groupid.
        attrSH = eventMessageSH.getAttribute("eventmessage_groupid");
        if(attrSH != null){
            object = attrSH.getValue();
            if(object != null)
                setGroupId( ( (Integer)object ).intValue() );
        }
        // eventmessage_usertime
        attrSH = eventMessageSH.getAttribute( "eventmessage_usertime" );
        if(attrSH != null){
            object = attrSH.getValue();
            // A null user time is stored as is; getLongValueByAttribute on eventmessage_usertime
            // then throws NullPointerException.
            setUserDate( (Date)object );
        }
        // eventmessage_severity
        attrSH = eventMessageSH.getAttribute( "eventmessage_severity" );
        if(attrSH != null){
            object = attrSH.getValue();
            if(object != null)
                setSeverity( ( (Integer)object ).intValue() );
        }
        // eventmessage_classname
        attrSH = eventMessageSH.getAttribute( "eventmessage_classname" );
        if(attrSH != null){
            object = attrSH.getValue();
            setClassName( (String)object );
        }
        // eventmessage_objectid
        setId( eventMessageSH );
        // eventmessage_priority
        attrSH = eventMessageSH.getAttribute( "eventmessage_priority" );
        if(attrSH != null){
            object = attrSH.getValue();
            if(object != null)
                setPriority( ( (Integer)object ).intValue() );
        }
        // eventmessage_message
        attrSH = eventMessageSH.getAttribute( "eventmessage_message" );
        if(attrSH != null){
            object = attrSH.getValue();
            setMessage( (String)object );
        }
        // eventmessage_data
        attrSH = eventMessageSH.getAttribute( "eventmessage_data" );
        if(attrSH != null){
            object = attrSH.getValue();
            // The stored value is kept unchanged. Data that toObjectStateHolder wrote from an
            // IDataToXml object comes back here as its XML String, not as the original object.
            setData( object );
        }
        // eventmessage_customerid
        attrSH = eventMessageSH.getAttribute( "eventmessage_customerid" );
        if(attrSH != null){
            object = attrSH.getValue();
            if(object != null)
                setCustomerId( ( (Integer)object ).intValue() );
        }
        // eventmessage_index is written by toObjectStateHolder and read back here, so a round trip
        // through the holder keeps the index.
        attrSH = eventMessageSH.getAttribute( "eventmessage_index" );
        if(attrSH != null){
            object = attrSH.getValue();
            if(object != null)
                setIndex( ( (Integer)object ).intValue() );
        }
    }

    /**
     * restores the object id from the id and link attributes.
     * @param osh the ObjectStateHolder to read from.
     */
    protected void setId(ObjectStateHolder osh) throws DortanorIllegalParameterException {
        AttributeStateHolder attrId = osh.getAttribute( "eventmessage_objectid" );
        AttributeStateHolder attrIdType = osh.getAttribute( "eventmessage_isLink" );
        // Both attributes and both values must be present. If either is missing, the object id is
        // left unchanged, which is null for a freshly built message.
        if(attrId != null && attrIdType != null)
        {
            if(attrId.getValue() != null && attrIdType.getValue() != null)
            {
                // The id is taken from the value's toString, which matches the string form that
                // toObjectStateHolder writes.
                String objectId = attrId.getValue().toString();
                boolean isLink = attrIdType.getBooleanValue();
                // The link flag chooses which kind of EventContainerId restoreId rebuilds from the
                // same id string.
                setObjectId(EventContainerId.Factory.restoreId(objectId, isLink));
            }
        }
    }

    /**
     * check if the given ObjectSTateHolder class have the required class.
     * @param eventMessageSH the ObjectStateHolder to check.
     */
    private static void checkValidity(ObjectStateHolder eventMessageSH) throws DortanorException
    {
        // check class name
        if(!eventMessageSH.getObjectClass().equals( "eventmessage" ))
        {
            // The comparison is exact and case-sensitive, so a holder of class EventMessage is
            // rejected as well.
            throw new DortanorException( "Wrong className: " + eventMessageSH.getObjectClass() );
        }
    }

    /**
     * Leaves out message, times, severity, priority, group and index; a null object id or data
     * prints as null.
     */
    public final String toString()
    {
        return "[OBJECT: id=" + getObjectId() + " class=" + getClassName() +
            " subsystem=" + getSubsystem() + " eventid=" + getEventId() + " data=" + getData() +
            " customerId=" + getCustomerId() + ']';
    }

    /**
	 * <p/> builds and returns an ObjectStateHolder instance, which its variables
	 * derived from the EventMessage instance. </p>
	 *
	 * @return ObjectStateHolder.
	 */
    public final ObjectStateHolder toObjectStateHolder()
    {
        // The holder gets class name eventmessage so that checkValidity accepts it when it is read
        // back.
        ObjectStateHolder eventMessageSH = new ObjectStateHolder( "eventmessage", 6 );
        // Any exception while adding attributes is only logged. The caller then receives a holder
        // that lacks the attributes from the failing one onward, rather than an error.
        try
        {
            // Primitive fields are boxed as Integer, which is the type init casts them back to.
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_subsystem",
                new Integer( getSubsystem() ) ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_eventid",
                getEventId() ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_groupid",
                    new Integer( getGroupId() ) ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_usertime",
                getUserDate() ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_severity",
                new Integer( getSeverity() ) ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_classname",
                getClassName() ) );
            // A null object id writes neither the id nor the link attribute.
            if(getObjectId() != null)
            {
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_objectid",
                    getObjectId().toString() ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_isLink",
                    getObjectId().isLink() ? Boolean.TRUE : Boolean.FALSE) );
            }
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_priority",
                new Integer( getPriority() ) ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_message",
                getMessage() ) );
            Object obj = getData();
            // Data implementing IDataToXml is stored as its XML string; other data, including
            // null, is stored as is.
            if(obj instanceof IDataToXml)
            {
                obj = ((IDataToXml)obj).toXmlString();
            }

            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_data",
                    obj ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_customerid",
                new Integer( getCustomerId() ) ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_systemtime",
                getSystemDate() ) );
            eventMessageSH.setAttribute( AttributeSHFactory.createAttributeStateHolder( "eventmessage_index",
                new Integer( getIndex() ) ) );
        }
        catch(Exception ex)
        {
            cat.error( "EventMessage toObjectStateHolder() failed " + ex );
        }
        return eventMessageSH;
    }

    public final String toXmlString()
    {
        // The XML reflects the holder, so IDataToXml data appears as its XML string and a null
        // object id leaves out both id attributes.
        ObjectStateHolder eventMessageSH = toObjectStateHolder();
        return eventMessageSH.toXmlString();
    }

    public final int getSubsystem()
    {
        return subsystem;
    }

    public final void setSubsystem(int subsystem)
    {
        this.subsystem = subsystem;
    }

    public final String getEventId()
    {
        return eventId;
    }

    public final void setEventId(String eventId) throws DortanorException
    {
        // A null event id is refused here, and both the public constructor and init rely on this
        // check to reject it.
        if(eventId == null)
        {
            throw new DortanorException( "Missing must attribute: eventmessage_eventid" );
        }
        this.eventId = eventId;
    }

    public final int getGroupId()
    {
        return groupId;
    }

    public final void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public final Date getUserDate()
    {
        return userTime;
    }

    public final void setUserDate(Date userTime)
    {
        this.userTime = userTime;
    }

    public final int getSeverity()
    {
        return severity;
    }

    public final void setSeverity(int severity)
    {
        this.severity = severity;
    }

    public final String getClassName()
    {
        return className;
    }

    public final void setClassName(String className)
    {
        this.className = className;
    }

    public final EventContainerId getObjectId()
    {
        return objectId;
    }

    public final void setObjectId(EventContainerId objectId)
    {
        this.objectId = objectId;
    }

    public final int getPriority()
    {
        return priority;
    }

    public final void setPriority(int priority)
    {
        this.priority = priority;
    }

    public final String getMessage()
    {
        return message;
    }

    public final void setMessage(String message)
    {
        this.message = message;
    }

    public final Object getData()
    {
        return data;
    }

    public final void setData(Object data)
    {
        this.data = data;
    }

    public final int getCustomerId()
    {
        return customerId;
    }

    public final void setCustomerId(int customerId)
    {
        this.customerId = customerId;
    }

    public final java.util.Date getSystemDate()
    {
        return systemTime;
    }

    public final void setSystemDate(java.util.Date systemTime) throws DortanorException
    {
        // Null is refused so that systemTime stays non-null once set; only the protected
        // no-argument constructor leaves it null.
        if(systemTime == null)
        {
            throw new DortanorException( "Missing must attribute: eventmessage_systemtime" );
        }
        this.systemTime = systemTime;
    }

    public final int getIndex()
    {
        return index;
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    public final Object getAttributeValue(String attributeName)
        throws DortanorException
    {

        // Names match case-insensitively. data and index are not served here, and objectid throws
        // NullPointerException when no object id is set. Unknown names throw DortanorException.
        if(attributeName.equalsIgnoreCase( "eventmessage_eventid" ))
        {
            return getEventId();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_classname" ))
        {
            return getClassName();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_message" ))
        {
            return getMessage();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_subsystem" ))
        {
            return new Integer( getSubsystem() );
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_groupid" ))
        {
            return new Integer( getGroupId() );
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_severity" ))
        {
            return new Integer( getSeverity() );
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_objectid" ))
        {
            return getObjectId().toString();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_priority" ))
        {
            return new Integer( getPriority() );
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_systemtime" ))
        {
            return getSystemDate();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_usertime" ))
        {
            return getUserDate();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_customerid" ))
        {
            return new Integer( getCustomerId() );
        }
        else
        {
            throw new DortanorException( "attributeName: " + attributeName + " doesn't exist" );
        }

    }

    /**
	 * <p/>
	 * Getter for the long value of a given attribute name.
	 * </p>
	 *
	 * @param attributeName
	 *            <p/> The name of the attribute.
	 */
    public final long getLongValueByAttribute(String attributeName) throws DortanorException
    {
        // Names match case-insensitively. The integer fields are widened to long and the two dates
        // become milliseconds since the epoch, so a user time one minute after the epoch yields
        // 60000.
        if(attributeName.equalsIgnoreCase( "eventmessage_subsystem" ))
        {
            return (long)getSubsystem();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_groupid" ))
        {
            return (long)getGroupId();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_severity" ))
        {
            return (long)getSeverity();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_priority" ))
        {
            return (long)getPriority();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_systemtime" ))
        {
            // Throws NullPointerException when systemTime is null, which happens only on an object
            // made by the protected no-argument constructor.
            return getSystemDate().getTime();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_usertime" ))
        {
            // A null user time, which init and the constructors both allow, throws
            // NullPointerException here.
            return getUserDate().getTime();
        }
        else if(attributeName.equalsIgnoreCase( "eventmessage_index" ))
        {
            return (long)getIndex();
        }
        else
        {
            // Non-numeric names such as eventid land here, and so does customerid, which
            // getAttributeValue does serve.
            throw new DortanorException( "attributeName: " + attributeName + " doesn't exist or not a number" );
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can run
     * inside the static initializer of cat, where checked exceptions cannot be thrown.
     */
    static Class loadClass(final String n) {
        try {
            return Class.forName(n);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
