/*
 * GuiInfo bundles several ObjectStateHolderVector queues (symbols, objects, map events, user
 * events, KB events, ACL events), a TaskResults and a result code into one object that can be sent
 * to a user. toOSH writes each queue as a zipped byte attribute and the collector results as an
 * XML string under fixed keys, and buildFromOSH reads the same keys back. getBulkForUser drains
 * this instance into a new GuiInfo, handing over most queues whole but only a leading slice of the
 * map-event and symbol queues. Conversion failures are logged rather than thrown, so callers may
 * get null or a partly filled result.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.collectors.TaskResults;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.zip.Zipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.log4j.Category;

public class GuiInfo implements Serializable
{
	/**
	 * Shared logger for conversion failures and for the debug lines in getBulkForUser.
	 */
	static Category cat = Category.getInstance(GuiInfo.class.getName());
	
	/**
	 * These are not final; isOK treats any negative resultCode as failure, so ERROR fails while OK
	 * and zero pass.
	 */
	public static int ERROR = -1;
	public static int OK = 1;
	
	public static final String ROOT = "GuiInfo";
	
	/**
	 * Attribute keys written by toOSH and read by buildFromOSH; renaming one breaks reading
	 * holders written under the old name.
	 */
	public static final String SYMBOLS = "userSymbols";
	
	public static final String OBJECTS = "userObjects";
	
	public static final String MAP_EVENTS = "userMapEvents";
	
	public static final String USER_EVENTS = "userEvents";
	
	public static final String KB_EVENTS = "kbEvents";

	public static final String ACL_EVENTS = "aclEvents";
	
	public static final String COLLECTOR_INFO = "userCollectorInfo";
	
	public static final String IS_OK = "isOk";
	
	ObjectStateHolderVector userSymbols;
	
	ObjectStateHolderVector userObjects;
	
	/**
	 * Map-event queue; it is stored under MAP_EVENTS and reached through the map-event getter and
	 * setter.
	 */
	ObjectStateHolderVector userViewEvents;
	
	ObjectStateHolderVector userEvents;
	
	ObjectStateHolderVector KBEvents;

	ObjectStateHolderVector AclEvents;
	
	/**
	 * A new holder counts as successful until a caller or buildFromOSH sets another code.
	 */
	int resultCode = OK;
	
	TaskResults collectorsResults;
	
	public GuiInfo(int newResultCode)
	{
		// Chaining to the no-argument constructor makes sure every queue starts empty rather than
		// null.
		this();
		
		resultCode = newResultCode;	
	}
	
	public GuiInfo()
	{
		userObjects = new ObjectStateHolderVector();
		userViewEvents = new ObjectStateHolderVector();
		userEvents = new ObjectStateHolderVector();
		collectorsResults = new TaskResults();
		userSymbols = new ObjectStateHolderVector();
        KBEvents = new ObjectStateHolderVector();
		AclEvents = new ObjectStateHolderVector();
	}
	
	public GuiInfo(
			ObjectStateHolderVector userSymbols,
			ObjectStateHolderVector userObjects,
			ObjectStateHolderVector userMapEvents,
			ObjectStateHolderVector userEvents,
			ObjectStateHolderVector kbEvents,
			ObjectStateHolderVector aclEvents,
			TaskResults collectorsResults)
	{
		// Null arguments keep the empty defaults from this(); non-null ones are stored as given.
		this();
		
		if (userSymbols != null)
			this.userSymbols = userSymbols;
		
		if (userObjects != null)
			this.userObjects = userObjects;
		
		if (userMapEvents != null)
			this.userViewEvents = userMapEvents;
		
		if (userEvents != null)
			this.userEvents = userEvents;
		
		if (kbEvents != null)
			this.KBEvents = kbEvents;

		if (aclEvents != null)
			this.AclEvents = aclEvents;

		
		if (collectorsResults != null)
			this.collectorsResults = collectorsResults;
	}
	
	/**
	 * Any failure, including XML parsing of the stream, is logged and null is returned.
	 */
	public static GuiInfo buildFromOSH(InputStream is)
	{
		GuiInfo result = null;
		try
		{
			ObjectStateHolder osh = ObjectStateHolder.parseXml(is);
			return buildFromOSH(osh);
		}
		catch (Exception e)
		{
			cat.error("GuiInfo.buildFromOSH failed !", e);
		}
		return result;
	}
	
	/**
	 * Fields are read in a fixed order and any exception stops the rest. If reading KB events
	 * fails, objects, map events and user events are already set, while KB, ACL, collector results
	 * and symbols stay empty and resultCode stays OK, and that partial object is returned.
	 */
	public static GuiInfo buildFromOSH(ObjectStateHolder osh)
	{
		GuiInfo result = null;
		try
		{
			result = new GuiInfo();
			// Queue attributes are expected as byte arrays, matching what toOSH stores from toZip.
			byte[] userObjectsVal = (byte[]) osh.getAttribute(OBJECTS).getValue();
			
			result.userObjects = ObjectStateHolderVector.parseXml(new ByteArrayInputStream(userObjectsVal), true);
			
			byte[] userViewEventsVal = (byte[]) osh.getAttribute(MAP_EVENTS).getValue();
			result.userViewEvents = ObjectStateHolderVector.parseXml(new ByteArrayInputStream(userViewEventsVal), true);
			
			byte[] userEventsVal = (byte[]) osh.getAttribute(USER_EVENTS).getValue();
			result.userEvents = ObjectStateHolderVector.parseXml(new ByteArrayInputStream(userEventsVal), true);

			byte[] kbEventsVal = (byte[]) osh.getAttribute(KB_EVENTS).getValue();
			result.KBEvents = ObjectStateHolderVector.parseXml(new ByteArrayInputStream(kbEventsVal), true);

			byte[] aclEventsVal = (byte[]) osh.getAttribute(ACL_EVENTS).getValue();
			result.AclEvents = ObjectStateHolderVector.parseXml(new ByteArrayInputStream(aclEventsVal), true);
			
			// Collector results are the one attribute kept as a plain string, matching toXmlString
			// in toOSH.
			String collectorsResultsVal = osh.getAttribute(COLLECTOR_INFO).getStringValue();
			result.collectorsResults = new TaskResults(collectorsResultsVal);
		
			byte[] userSymbolsVal = (byte[]) osh.getAttribute(SYMBOLS).getValue();
			result.userSymbols = ObjectStateHolderVector.parseXml(new ByteArrayInputStream(userSymbolsVal), true);
			
			// Read back as an integer because toOSH stores the code as an Integer.
			result.resultCode = osh.getAttribute(IS_OK).getIntegerValue();
		}
		catch (Exception e)
		{
			cat.error("GuiInfo.buildFromOSH failed !", e);
		}
		return result;
	}

    public ObjectStateHolder toOSH()
	{
		ObjectStateHolder osh = new ObjectStateHolder(ROOT, 7);
		
		// If one step throws, the attributes set before it remain and the partial holder is still
		// returned.
		try
		{
			osh.setAttribute(new AttributeStateHolder(OBJECTS, userObjects.toZip()));
			osh.setAttribute(new AttributeStateHolder(MAP_EVENTS, userViewEvents.toZip()));
			osh.setAttribute(new AttributeStateHolder(USER_EVENTS, userEvents.toZip()));
			osh.setAttribute(new AttributeStateHolder(KB_EVENTS, KBEvents.toZip()));
			osh.setAttribute(new AttributeStateHolder(ACL_EVENTS, AclEvents.toZip()));
			osh.setAttribute(new AttributeStateHolder(COLLECTOR_INFO, collectorsResults.toXmlString()));
			osh.setAttribute(new AttributeStateHolder(SYMBOLS, userSymbols.toZip()));
			osh.setAttribute(new AttributeStateHolder(IS_OK, new Integer(resultCode)));
		}
		catch (Exception e)
		{
			cat.error("GuiInfo.toOSH failed !", e);
		}
		return osh;

	}
	
	public String toXmlString()
	{
		return toOSH().toXmlString();
	}
	
	public byte[] toZip() throws DortanorIllegalParameterException, IOException
	{
		try
		{
			// The XML is encoded with the platform default charset before zipping; any failure is
			// logged and null is returned.
			return Zipper.zip(new ByteArrayInputStream(toXmlString().getBytes()));
		}
		catch (Exception e)
		{
			cat.error("GuiInfo toZip failed ", e);
		}
		return null;
	}
	
	public String toZipString() throws DortanorIllegalParameterException, IOException
	{
		try
		{
			// Only IOException is caught here, so any other exception reaches the caller.
			return Zipper.zip(new ByteArrayInputStream(toXmlString().getBytes()), false);
		}
		catch (IOException e)
		{
			cat.error("GuiInfo toZipString failed ", e);
		}
		return null;
	}
	
	/**
	 * Getters return the live queues, so a caller's changes affect this instance.
	 */
	public ObjectStateHolderVector getSymbolQueue()
	{
		return userSymbols;
	}
	
	public ObjectStateHolderVector getObjectsQueue()
	{
		return userObjects;
	}
	
	public ObjectStateHolderVector getMapEventsQueue()
	{
		return userViewEvents;
	}
	
	public ObjectStateHolderVector getUserEventsQueue()
	{
		return userEvents;
	}
	
	public TaskResults getCollectorTaskInfo()
	{
		return collectorsResults;
	}
	
	public void setCollectorTaskResults(TaskResults taskResult)
	{
		this.collectorsResults = taskResult;
	}
	
	public void setUserSymbolsQueue(ObjectStateHolderVector symbolsQueue)
	{
		this.userSymbols = symbolsQueue;
	}
	
	public void setUserObjectsQueue(ObjectStateHolderVector objectsQueue)
	{
		this.userObjects = objectsQueue;
	}
	
	public void setUserMapEventQueue(ObjectStateHolderVector mapEventQueue)
	{
		this.userViewEvents = mapEventQueue;
	}
	
	public void setUserEventQueue(ObjectStateHolderVector userEventQueue)
	{
		this.userEvents = userEventQueue;
	}

	public ObjectStateHolderVector getKBEvents() {
		return KBEvents;
	}

	public ObjectStateHolderVector getAclEvents() {
		return AclEvents;
	}

    public void setKBEvents(ObjectStateHolderVector KBEvents) {
        this.KBEvents = KBEvents;
    }

    public void setAclEvents(ObjectStateHolderVector AclEvents) {
        this.AclEvents = AclEvents;
    }

    public boolean isOK()
	{
		// Only negative codes count as failure.
		if (resultCode < 0)
		{
			return false;	
		}
		return true;
	}
	
	public GuiInfo getBulkForUser(int symbolBulkSize, int eventsBulkSize)
	{
		GuiInfo forUser = new GuiInfo();
		// Collector results and the user, object, KB and ACL queues go to the new holder whole, by
		// reference. This instance then gets fresh empty ones at the end, so the two holders stop
		// sharing them.
		forUser.setCollectorTaskResults(getCollectorTaskInfo());
		//we dont want bulk for user events, we want them all in one shoot
		forUser.setUserEventQueue(getUserEventsQueue());
		//we dont want bulk for network objects events, we want them all in one shoot
		forUser.setUserObjectsQueue(getObjectsQueue());
		//we dont want bulk for network events, we want them all in one shoot
		forUser.setKBEvents(getKBEvents());
		forUser.setAclEvents(getAclEvents());

		// Map events are cut into a prefix. With 250 entries and eventsBulkSize 100, the first 100
		// go to forUser and are then cleared here, leaving 150 for the next call. The prefix is
		// taken before the clear. With 80 entries, the whole queue moves and this one is replaced
		// by an empty queue.
		int eventsSize = getMapEventsQueue().size();
		if (eventsBulkSize < eventsSize)
		{
			if(cat.isDebugEnabled()){
				cat.debug("return user bulk of events queue - full size was " + eventsSize);
			}
			ObjectStateHolderVector userSub = getMapEventsQueue().subList(0, eventsBulkSize);
			
			forUser.setUserMapEventQueue(userSub);
			
			//the rest of elements.
			getMapEventsQueue().valuesAsList().subList(0, eventsBulkSize).clear();
		}
		else
		{
			forUser.setUserMapEventQueue(getMapEventsQueue());
			//queue is now empty.
			setUserMapEventQueue(new ObjectStateHolderVector());
		}
		
		// Symbols are sliced the same way as map events, using symbolBulkSize.
		int symbolSize = getSymbolQueue().size();
		
		if (symbolBulkSize < symbolSize)
		{
			if(cat.isDebugEnabled()){
				cat.debug("return user bulk symbols queue - full size was " + symbolSize);
			}
			ObjectStateHolderVector userSub = getSymbolQueue().subList(0, symbolBulkSize);
			
			forUser.setUserSymbolsQueue(userSub);
			
			//the rest of elements.
			getSymbolQueue().valuesAsList().subList(0, symbolBulkSize).clear();
		}
		else
		{
			forUser.setUserSymbolsQueue(getSymbolQueue());
			//queue is now empty.
			setUserSymbolsQueue(new ObjectStateHolderVector());
		}
		
		//cleanup
		setCollectorTaskResults(new TaskResults());
		
		//empty user parts which were sent to user
		setUserEventQueue(new ObjectStateHolderVector());
		// The queues that went over whole are reset. Map events and symbols keep only whatever was
		// not delivered.
		setUserObjectsQueue(new ObjectStateHolderVector());
		setKBEvents(new ObjectStateHolderVector());
		setAclEvents(new ObjectStateHolderVector());
		
		
		return forUser;
	}

	/**
	 * Only a negative value makes isOK report failure.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
