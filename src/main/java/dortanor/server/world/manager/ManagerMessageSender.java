/*
 * Collects world object changes (creations, update images, removals) and raw events in two stages
 * and publishes them as event messages. The add methods stage items in temp lists; commit moves
 * them into the pending lists and rollback drops them, so only committed items reach flush. flush
 * opens one session on a sender shared by all instances and sends one message per non-empty
 * pending list. It also stores raw events through a RawEventsSession bean, then empties the
 * pending lists. When the statistics category has debug enabled, flush also logs per-class counts
 * and elapsed time.
 */
package dortanor.server.world.manager;

import dortanor.common.events.eventmanager.MessageSenderMultiSession;
import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.utils.Portable;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.world.manager.beans.rawevents.RawEventsSession;
import dortanor.server.world.manager.beans.rawevents.RawEventsSessionHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;

import org.apache.log4j.Category;

class ManagerMessageSender {

    static Category 
        cat = Category.getInstance(ManagerMessageSender.class.getName()),
        catStatistics = Category.getInstance("dortanor.server.worldstatistics"),
        catLabel = Category.getInstance("dortanor.server.labelfunction");
    
    /**
     * Created lazily by getMessageSenderMultiSession and shared by all instances; stays null while
     * creation fails, so each later call retries.
     */
    private static MessageSenderMultiSession messageSenderMultiSession = null;
    /**
     * Cached after one Portable.lookUpEJB call; stays null after a failed lookup, which is retried
     * on the next call.
     */
    private static RawEventsSessionHome rawEventsHome = null;
    
    /**
     * Pending lists are filled only by commit and emptied at the end of flush; each non-empty one
     * becomes a single message.
     */
    private ArrayList createList = new ArrayList(); // objects
    private ArrayList updateList = new ArrayList(); // object updated images
    private ArrayList removeList = new ArrayList(); // objects
    
    private ArrayList rawEventList = new ArrayList();
    
    
    /**
     * Staging lists written by the add methods; nothing here is sent until commit copies it
     * across.
     */
    private ArrayList tempCreateList = new ArrayList(); // objects
    private ArrayList tempUpdateList = new ArrayList(); // object updated images
    private ArrayList tempRemoveList = new ArrayList(); // objects
    
    private ArrayList tempRawEventList = new ArrayList();
    
    /**
     * Passed to initJMSObjects when flush opens its session; the messages themselves are built
     * with subsystem 0.
     */
    private static final int subsystem = 6;
    
    private static final Object 
        semMessageSenderMultiSession = new Object(),
        semRawEventsHome = new Object();
    
    private static int MESSAGE_PRIORITY = 4;
    
    /**
     * Set when the instance is created; flush overwrites it with the elapsed span and then reduces
     * it while splitting out hours and minutes.
     */
    private long time = System.currentTimeMillis();


    /**
     * Appends each staged list to its pending list in arrival order and clears the stage; a second
     * call with no new adds moves nothing.
     */
    public void commit() {
        createList.addAll(tempCreateList);
        tempCreateList.clear();
        
        updateList.addAll(tempUpdateList);
        tempUpdateList.clear();
        
        removeList.addAll(tempRemoveList);
        tempRemoveList.clear();
        
        rawEventList.addAll(tempRawEventList);
        tempRawEventList.clear();
    }


    /**
     * Discards staged items only; anything already committed stays pending for the next flush.
     */
    public void rollback() {
        tempCreateList.clear();        
        tempUpdateList.clear();        
        tempRemoveList.clear();
        
        tempRawEventList.clear();

    }

    /**
     * Sends up to three object messages (create, update, remove) and one raw event message over a
     * single session, then closes it. Returns early without sending if no session exists or it
     * cannot be initialised. The pending lists are cleared once sent, so a second flush sends nothing
     * again.
     */
    void flush() {
        // Both early returns leave the pending lists untouched, so committed items wait for a
        // later flush instead of being dropped.
        if(getMessageSenderMultiSession() == null) {
            return;
        }
        
        MessageSenderSessionAttr messageSenderSessionAttr = null;
        try { messageSenderSessionAttr = getMessageSenderMultiSession().initJMSObjects(subsystem, null); }
        catch (Exception ex) {
            cat.error("Failed to init JMS", ex);
            return;
        }
        
        // These three lists are read in parallel by index (0 create, 1 update, 2 remove), so their
        // orders must match.
        ArrayList messageList = new ArrayList(3);
        messageList.add("Object created");
        messageList.add("Object updated");
        messageList.add("Object removed");
        
        ArrayList eventsList = new ArrayList(3);
        eventsList.add(createList);
        eventsList.add(updateList);
        eventsList.add(removeList);
        
        ArrayList worldMessageList = new ArrayList(3);
        worldMessageList.add("world_create_object");
        worldMessageList.add("world_update_object");
        worldMessageList.add("world_remove_object");
        
        int totalEvents = 0;
        
        StringBuffer statistics = new StringBuffer(">>>>>>>>>>>>>  STATISTICS  <<<<<<<<<<<<<");

        for(int i = 0; i < 3; i++) {
            EventMessage message = buildMessage((String)messageList.get(i), (ArrayList)eventsList.get(i), (String)worldMessageList.get(i));
            
            if(message != null) {
                try {
                    // sendMessage logs and swallows send errors itself, so the count below is
                    // taken even when delivery failed; this catch covers the count and statistics
                    // code.
                    sendMessage(message, messageSenderSessionAttr);
                    
                    ArrayList objList = (ArrayList)eventsList.get(i);
                    totalEvents+= objList.size();
                    
                     if(catStatistics.isDebugEnabled()) {
                        statistics.append(buildStatistics(buildClassMap(objList), objList.size(), (String)messageList.get(i)));
                    }
                 }
                catch(Exception ex) {
                    cat.warn("Failed to send event " + (String)messageList.get(i), ex);
                }
            }
        }
        
        
        // Raw events go out twice: as one message over the session and as a list stored through a
        // new RawEventsSession bean. If the bean cannot be created or the call throws, the catch
        // logs it and the count skips the raw events.
        if(!rawEventList.isEmpty()) {
            try {
                EventMessage message = buildMessageRawEvent();
                if(message != null) {
                    sendMessage(message, messageSenderSessionAttr);
                }
                
                RawEventsSession rawEventRemote = createRawEventsSession();
                rawEventRemote.addRawEvent(rawEventList);
                
                totalEvents+= rawEventList.size();
                
                if(catStatistics.isDebugEnabled()) {
                   // The raw list itself is the single map entry, so its size equals the event
                   // count and buildStatistics never flags a mismatch.
                   Map map = new HashMap(1);
                   map.put("rawevent", rawEventList);
                   statistics.append(buildStatistics(map, rawEventList.size(), "rawevents")); 
                }
            }
            catch(Exception ex) {
                cat.warn("Failed to send event on rawevents", ex);
            } 
        }
        
        if(getMessageSenderMultiSession() != null) {
            getMessageSenderMultiSession().close(messageSenderSessionAttr);
        }
        // Cleared whatever the send results were; each message holds its own clone, so this does
        // not alter what was sent.
        createList.clear();
        updateList.clear();
        removeList.clear();
        rawEventList.clear();
        
        if(totalEvents > 0 && catStatistics.isDebugEnabled()) {
            // Example: 3,725,500 ms gives h = 1, leaving 125,500; m = 2, leaving 5,500; s = 5.5,
            // printed as "1:2:5.5" with no zero padding.
            time = System.currentTimeMillis()-time;
            statistics.append("\n-------------------------------------------" + "\n\tTotal events: " + totalEvents);
            
            long h = time/(60 * 60 * 1000);
            time %= 60 * 60 * 1000;
            long m = time/(60 * 1000);
            time %= 60 * 1000;
            float s = time/1000.0F;
                
            statistics.append("\n\tTotal time - "); statistics.append(h); statistics.append(':'); statistics.append(m); statistics.append(':'); statistics.append(s);
            
            if(catStatistics.isDebugEnabled()) catStatistics.debug(statistics.toString());
            if(catStatistics.isDebugEnabled()) catStatistics.debug("Connections: " + ConnectionManager.counter);
        }
        
    }
    
    
     /**
      * Creates a new bean on every call; if the home lookup failed, the null home makes this throw
      * NullPointerException, which flush catches.
      */
     private static RawEventsSession createRawEventsSession() throws RemoteException, CreateException {
        return getRawEventsSessionHome().create();
    }
    
    /**
     * Double-checked lookup: the outer test skips the lock once the home is cached, and the inner
     * test lets only the first thread through the lock do the lookup.
     */
    private static RawEventsSessionHome getRawEventsSessionHome() {
        if(ManagerMessageSender.rawEventsHome == null) {
            synchronized(semRawEventsHome) {
                if(ManagerMessageSender.rawEventsHome == null) {
                    try {
                        ManagerMessageSender.rawEventsHome = (RawEventsSessionHome)Portable.lookUpEJB("dortanor/RawEventsSessionHome", RawEventsSessionHome.class);
                    } 
                    catch (Exception e) {
                        cat.error("Failed to get RawEventsSessionHome.", e);
                    }
                }
            }
        }
        
        
        return ManagerMessageSender.rawEventsHome;
    }

    /**
     * Same lazy pattern as getRawEventsSessionHome; a constructor failure is logged and null
     * returned, which flush treats as no sender.
     */
    private static MessageSenderMultiSession getMessageSenderMultiSession() {
        if(ManagerMessageSender.messageSenderMultiSession == null) {
            synchronized(semMessageSenderMultiSession) {
                if(ManagerMessageSender.messageSenderMultiSession == null) {
                    try {
                        ManagerMessageSender.messageSenderMultiSession = new MessageSenderMultiSession();
                    }
                    catch (Exception e) {
                        cat.error("Failed to create MessageSenderMultiSession.", e);
                    }                
                }
            }
        }
        return ManagerMessageSender.messageSenderMultiSession;
    }
    
    private void sendMessage(EventMessage message, MessageSenderSessionAttr messageSenderSessionAttr) {
        try {
            getMessageSenderMultiSession().send(message, messageSenderSessionAttr);
        }
        catch(Exception ex) {
            cat.warn("Feiled to send message: " + message, ex);
        }
    }


    /**
     * Only objects whose class CmdbModelAdapter.isSendEvent accepts are staged; others are dropped
     * without a log.
     */
    public void addCreateObject(ObjectStateHolder objSH) {
        if(CmdbModelAdapter.isSendEvent(objSH.getObjectClass())) tempCreateList.add(objSH);
    }

    public void addUpdateObject(ObjectStateHolder objSH) {
        if (CmdbModelAdapter.isSendEvent(objSH.getObjectClass())) {
            // The primitive updated image is staged instead of the object itself; an image with no
            // attributes is not staged.
            ObjectStateHolder objImage = objSH.getPrimitiveUpdatedImage();
            if(objImage.getAttributeAll().isEmpty()) return;
            tempUpdateList.add(objImage);
        }
    }
    
    public void addRemoveObject(ObjectStateHolder objSH) {
        if(CmdbModelAdapter.isSendEvent(objSH.getObjectClass())) {
            tempRemoveList.add(objSH);
        }
    }
    
    /**
     * Raw events skip the class filter the other add methods use. A missing eventbase_iscorr is
     * first set to FALSE; if that throws, a warning is logged and the event is still staged.
     */
    public void addRawEvent(ObjectStateHolder objSH) {
        if(objSH.getAttribute("eventbase_iscorr") == null) {
            try {objSH.setAttribute(new AttributeStateHolder("eventbase_iscorr", Boolean.FALSE));} catch (Exception ex) {cat.warn(ex);}
        }
        tempRawEventList.add(objSH);
    }
    
    private EventMessage buildMessageRawEvent() {
        EventMessage message = null;
        if(!rawEventList.isEmpty()) {
            try {
                int groupId = 0;
                String internalId = "world_create_object";
                Date date = new Date();
                int severity = 0;
                int priority = ManagerMessageSender.MESSAGE_PRIORITY;
                String msg = "raw event";
                String className = "rawevent";
                int objectSubsystem = 0;
                
                // The clone gives the message its own shallow copy, so flush can clear
                // rawEventList afterwards; the internal id is fixed to the create id.
                message = new EventMessage(objectSubsystem, internalId, groupId, date, severity, 
                                           className, EventContainerId.OBJET_ID_UKNKOWN, priority, msg, rawEventList.clone(), -1);
            }
            catch(Exception e) {
                cat.warn("Failed to create event ", e);
            }
        }

        return message;
    }

    /**
     * Returns null when data is empty or construction throws, and flush treats null as nothing to
     * send; the payload is a shallow clone of data.
     */
    private EventMessage buildMessage(String msg, ArrayList data, String internalId) {
        EventMessage message = null;
        if(!data.isEmpty()) {
        
            try {
                int groupId = 0;
                Date date = new Date();
                int severity = 0;
                int priority = ManagerMessageSender.MESSAGE_PRIORITY;
                String className = "data";
                int objectSubsystem = 0;
                
                message = new EventMessage(objectSubsystem, internalId, groupId, 
                                           date, severity, className, EventContainerId.OBJET_ID_UKNKOWN, 
                                           priority, msg, data.clone(), -1);
            }
            catch(Exception e) {
                cat.warn("Failed to create event ", e);
            }
        }

        return message;
    }

    /**
     * Groups cmdb ids by object class in HashSets, so a repeated id counts once. Example:
     * host/id1, host/id1, ip/id2 gives {host=[id1], ip=[id2]}.
     */
    private Map buildClassMap(ArrayList objArray) {
        Map classMap = new HashMap();
        for(int i = 0; i < objArray.size(); i++) {
            String className = ((ObjectStateHolder)objArray.get(i)).getObjectClass();
            Collection coll = (Collection)classMap.get(className);
            if(coll == null) {
                coll = new HashSet();
                classMap.put(className, coll);
            }
            coll.add(((ObjectStateHolder)objArray.get(i)).getCmdbId());
        }
        return classMap;
    }
    
    /**
     * Prints each class with its distinct id count and sums them; an empty map yields "". For the
     * buildClassMap example, total 2 against 3 events appends the warning.
     */
    private String buildStatistics(Map table, int eventCount, String title) {
        StringBuffer buffer = new StringBuffer();
        if(!table.isEmpty()) {
            int total = 0;
            buffer.append("\n<" + title +">:");
            Iterator iter = table.keySet().iterator();
            while(iter.hasNext()) {
                String className = (String)iter.next();
                Collection coll = (Collection)table.get(className);
                buffer.append("\n\t"); buffer.append(className); buffer.append(" - "); buffer.append(coll.size());
                total+= coll.size();
            }
            buffer.append("\n\t----------------------------" + 
                        "\n\tTotal <" + title + "> " + total + " object(s)" + 
                        "\n\tSent " + eventCount + " event(s)");

            if(total != eventCount) {
                buffer.append(" ==> WARNING: objects multiplication");
            }
        }

        return buffer.toString();
    }
}
