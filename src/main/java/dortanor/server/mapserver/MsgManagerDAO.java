/*
 * Static helper that sends event messages through one MessageSenderMultiSession created when the
 * class loads. A caller gets a session attribute from init, passes it to any sendMsg overload, and
 * hands it back to close. Single items are wrapped in one-element vectors and routed to
 * sendMsgWihtMsg, which builds an EventMessage with subsystem 7, group 5, severity 0, priority 4
 * and class name "mapnode". View definitions go out with group 7 and class name "mapview". Send
 * failures reach the caller as DortanorException.
 */
package dortanor.server.mapserver;

import dortanor.common.events.eventmanager.MessageSenderMultiSession;
import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.SymbolBaseVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Date;

import org.apache.log4j.Category;

public class MsgManagerDAO {
	protected static Category cat = Category.getInstance(MsgManagerDAO.class.getName());
    /**
     * Shared by every caller and every thread. If it stays null, each send's NullPointerException
     * is caught and rethrown as DortanorException, and init returns null.
     */
    private static MessageSenderMultiSession messageSenderMultiSession = null;
    /**
     * Subsystem number used for every message and for session setup in init.
     */
    private static final int subsystem = 7;

	static { 
		// Runs once at class load. A failure is logged and leaves the field null rather than
		// stopping the class from loading.
		try { 
			messageSenderMultiSession = new MessageSenderMultiSession(); 
		} 
		catch(Exception ex) { 
			cat.error("Failed to create MessageSenderMultiSession: ", ex);
			messageSenderMultiSession = null;
		} 		
	} 

    //----------------------------------------------------
    //send message function of type SymbolBase
    public static void sendMsg(MamCustomerID customerId,SymbolBase obh,String eventId,CmdbObjectID objectId,  MessageSenderSessionAttr messageSenderSessionAttr,String msg) throws DortanorException {
		// The one-element vector lets the single-item call reuse the vector path. Its static type
		// SymbolBaseVector selects the SymbolBase form of sendMsgWihtMsg.
		SymbolBaseVector stam = new SymbolBaseVector();
		stam.add(obh);
		sendMsg(customerId, stam, eventId, objectId, messageSenderSessionAttr, msg);
	}

	
    //send message function of type ObjectStateHolder
    
	public static void sendMsg(MamCustomerID customerId,ObjectStateHolder obh,String eventId,CmdbObjectID objectId,  MessageSenderSessionAttr messageSenderSessionAttr,String msg) throws DortanorException {
		// The ObjectStateHolderVector type sends this call on to the ObjectStateHolder form of
		// sendMsgWihtMsg.
		ObjectStateHolderVector stam = new ObjectStateHolderVector();
		stam.add(obh);
		sendMsg(customerId, stam, eventId, objectId, messageSenderSessionAttr, msg);
	}
	/**
	 * The overload is picked at compile time from the vector's declared type.
	 */
	public static void sendMsg(MamCustomerID customerId,SymbolBaseVector vec,String eventId,CmdbObjectID objectId,  MessageSenderSessionAttr messageSenderSessionAttr,String msg) throws DortanorException {
		sendMsgWihtMsg(customerId,vec,eventId,objectId, messageSenderSessionAttr,msg);
	}

	public static void sendMsg(MamCustomerID customerId, ObjectStateHolderVector vec,String eventId,CmdbObjectID objectId,  MessageSenderSessionAttr messageSenderSessionAttr,String msg) throws DortanorException {
		sendMsgWihtMsg(customerId, vec, eventId, objectId, messageSenderSessionAttr, msg);
	}
	
	/**
	 * Node events use fixed group, severity and priority values with class name "mapnode". Both
	 * vector overloads keep these identical. Failures surface only as an DortanorException carrying
	 * the cause's text.
	 */
	public static void sendMsgWihtMsg(MamCustomerID customerId, ObjectStateHolderVector vec,String eventId,CmdbObjectID objectId,  MessageSenderSessionAttr messageSenderSessionAttr,String msg) throws DortanorException {
		int groupId = 5;
		// The timestamp is taken when the message is built, not when the caller created the data.
		Date userDate = new Date(); // Current date
		int severity = 0;
		String className = "mapnode"; 
		// This call is outside the try, so anything it throws reaches the caller without being
		// wrapped in DortanorException.
		EventContainerId ecObjectId = EventContainerId.Factory.restoreFromObjectId(objectId);  
		int priority = 4;
		
		try {
			// Create the message
			EventMessage eventMessage = new EventMessage(subsystem, eventId,groupId, userDate,
														severity, className, ecObjectId, priority, msg,vec, customerId.getID());
			messageSenderMultiSession.send(eventMessage, messageSenderSessionAttr);
		}
		catch(Exception e) {
			// Nothing is logged here before the rethrow, unlike the SymbolBase form below.
			throw new DortanorException("msgSender failed !! " + e.toString());
		}
	}
	
	public static void sendMsgWihtMsg(MamCustomerID customerId, SymbolBaseVector vec,String eventId,CmdbObjectID objectId,  MessageSenderSessionAttr messageSenderSessionAttr,String msg) throws DortanorException {
		int groupId = 5;
		Date userDate = new Date(); // Current date
		int severity = 0;											
		String className = "mapnode";
		EventContainerId ecObjectId = EventContainerId.Factory.restoreFromObjectId(objectId);
		int priority = 4;
			
		try {
			// Create the message
			EventMessage eventMessage = new EventMessage(subsystem, 
															eventId,
															groupId, 
															userDate,
															severity, 
															className, 
															ecObjectId, 
															priority, 
															msg,
															vec,
															customerId.getID() ); 
			messageSenderMultiSession.send(eventMessage, messageSenderSessionAttr);
		}
		catch(Exception e) {
			// Logs the message text and the full exception, because the rethrown DortanorException
			// carries only the cause's toString text.
			cat.error("MsgManagerDAO. Cannot send message: " + msg, e);
			throw new DortanorException("msgSender failed !! " + e.toString());
		}
	}

	//end send messsage functions
	//-------------------------------------------------------------------
	
	public static void sendMsg(MamCustomerID customerId,ViewDefinitionData viewDefinition,String eventId,  MessageSenderSessionAttr messageSenderSessionAttr) throws DortanorException {
		
		// View definition events use group 7 and class name "mapview", and their container id
		// comes from the view's id instead of an object id.
		int groupId = 7;
		Date userDate = new Date(); // Current date
		int severity = 0;											
		String className = "mapview";
		// This call is outside the try as well, so its failures are not wrapped.
		EventContainerId ecObjectId = EventContainerId.Factory.restoreFromObjectId(viewDefinition.getViewId());
		int priority = 4;
			
		try {
			// Create the message
			EventMessage eventMessage = new EventMessage(subsystem, eventId, groupId, 
					userDate, severity, className, ecObjectId, priority, "stam",viewDefinition,customerId.getID() );
			messageSenderMultiSession.send(eventMessage, messageSenderSessionAttr);
		}
		catch(Exception e) {
			throw new DortanorException("msgSender failed !! " + e.toString());
		}
	}

	/**
	 * Returns null if session setup throws, including when the shared sender failed to build, so
	 * callers must check the result before sending.
	 */
	public static MessageSenderSessionAttr init(){
		try{
			return messageSenderMultiSession.initJMSObjects(subsystem, null);
		}
		catch(Exception ex){
			cat.error("Failed to initiate the JMS!!!!");
		}

		return null;
	}

	public static void close(MessageSenderSessionAttr messageSenderSessionAttr){
		// The null check lets callers pass whatever init returned, even after a failed init.
		if (messageSenderSessionAttr != null) {
			messageSenderMultiSession.close(messageSenderSessionAttr);
		}
	}

}
