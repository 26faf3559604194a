/*
 * Holds per-container state records (ContainerData) in a static LRU cache keyed by
 * EventContainerId. Missing records are loaded from the world store. Dirty records are written
 * back either at once through put, or in bulk through a caller-owned HashSet that
 * flushContainerToDb drains. setStates derives container state from the container's active events,
 * one category at a time. The other operations (acknowledge, clear, send event, set attribute,
 * remove) act on active events or stored objects and record user actions with performLogAction.
 * Callers of the batched path must flush the set for writes to reach the store.
 */
package dortanor.server.events.activeevent;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ActionDefinition;
import dortanor.common.system.types.action.Param;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.cache.CacheLRU;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.common.utils.tools.EventTools;
import dortanor.server.events.command.CommandManager;
import dortanor.server.events.command.PerformCommand;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldManagerDAO;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;

public final class ContainerManager {
    private static final Category cat = Category.getInstance(ContainerManager.class.getName());

    /**
     * Separate statistics category, so the cache size reports from addToCache and remove can be
     * switched on without the general debug output of this class.
     */
    private static final Category catStaistics =
        Category.getInstance("dortanor.server.eventStatistics");

    /**
     * The field is volatile, so the double-checked locking in getInstance publishes the instance
     * only when fully built.
     */
    private static volatile ContainerManager instance = null;
    /**
     * Lock object used only by getInstance; it is private, so no other code can contend for it.
     */
    private static final Object semaphore = new Object();
    /**
     * Cache from EventContainerId to ContainerData, bounded by
     * SystemParameters.CONTAINER_CACHE_SIZE. It is not final because reloadContainerData swaps in
     * a fresh instance, so code must look it up through this field each time rather than keep a
     * reference. Entries can leave the cache, so loaders add records and then read them again with
     * getFromCache, which may still return null.
     */
    private static CacheLRU containerCacheLRU =
        new CacheLRU(SystemParameters.CONTAINER_CACHE_SIZE);

    /**
     * Private, so the only instance comes from getInstance. Building it loads the container data
     * definitions through ContainerData.init, the same step reloadContainerData repeats later.
     */
    private ContainerManager() {
        ContainerData.init();
    }

    /**
     * Map from container id to container class name, used as the work list for the
     * recalculateContainerStates overloads. Putting an id twice keeps only the latest class name.
     * keysIterator walks the live key set of the backing HashMap, so the map must not be changed
     * while that iterator is in use.
     */
    static class EventContainerId2StringMap {
        private Map map;

        public EventContainerId2StringMap() {
            map = new HashMap();
        }
        public void put(EventContainerId key, String value) {
            map.put(key, value);
        }
        public int size() {
            return map.size();
        }
        public Iterator keysIterator() {
            return map.keySet().iterator();
        }
        public String get(EventContainerId key) {
            return (String) map.get(key);
        }
        public String remove(EventContainerId key) {
            return (String) map.remove(key);
        }
        public boolean containesKey(EventContainerId key) {
            return map.containsKey(key);
        }
        public boolean containesValue(String value) {
            return map.containsValue(value);
        }
        public boolean empty() {
            return map.isEmpty();
        }
    }


    /**
     * The unsynchronized null test keeps later calls free of locking, and the second test inside
     * the lock stops two threads that both saw null from each building an instance. The static
     * methods of this class never reference the returned object; they rely only on the
     * initialization its constructor performs.
     */
    public static ContainerManager getInstance() {
        if (instance == null) {
            synchronized (semaphore) {
                if (instance == null) {
                    instance = new ContainerManager();

                }
            }
        }
        return instance;
    }

    /*
     * Reloads the container data definitions and resets the memory cache.
     */
    public static void reloadContainerData() {
        // The old cache is dropped without writing anything back, so dirty records lose their
        // pending changes unless they were put or flushed before this call. Between the two
        // statements, readers still see the old cache.
        ContainerData.init();
        containerCacheLRU =
            new CacheLRU(SystemParameters.CONTAINER_CACHE_SIZE);
    }

    /*
     * Container manager - if dirty, update the container data in memory cache
     * and db, then clear the dirty flag
     */
    private static void put(ContainerData containerData)
            throws DortanorEventException {

        // Only dirty records are written, so calling this after setters that changed nothing costs
        // no store round trip. The cache is updated before the store. If updateContainerToDb
        // throws, clearIsDirty is never reached and the record stays dirty, so a later put or
        // flush writes it again. The class name is synced before toOSH is built.
        if (containerData == null || !containerData.isDirty()) {
            return;
        }
        addToCache(containerData);
        syncClassName(containerData);
        updateContainerToDb(containerData.toOSH());
        
        containerData.clearIsDirty();
    }

    /**
     * Batched variant: the record is cached and its class name synced as in the direct put, but
     * instead of a store write it is added to container2DbHashSet. Its dirty flag stays set until
     * flushContainerToDb writes the set and clears it. Queuing the same record several times keeps
     * one entry under the set's equality rules.
     */
    private static void put(ContainerData containerData,
            HashSet container2DbHashSet) {

        if (containerData == null || !containerData.isDirty()) {
            return;
        }

        addToCache(containerData);
        syncClassName(containerData);
      
        container2DbHashSet.add(containerData);

    }

    /*
     * Container manager - resolve and set the class name of the container
     */
    private static void syncClassName(ContainerData containerData) {

        // Failures here are only logged. A class name that cannot be resolved or set leaves the
        // record with the class it had, and put still goes on to write it.
        EventContainerId objectId = containerData.getObjectId();

        String className =
            retrieveSyncClassName(objectId, containerData.getClassName());

        try {
            containerData.setClassName(className);
        } catch (Exception ex) {
            cat.warn("ContainerManager.syncClassName() Failed to find className for objectId: "
                         + objectId, ex);
        }
    }

    private static String retrieveSyncClassName(EventContainerId containerId,
            String className) {

        // A world selector lookup happens only when the given name is null or one of the generic
        // values none, root, data, object or link; any other name is returned unchanged. For
        // example, a link id with className "link" gets the name returned by getLinkClass for that
        // link, and an object id with className null gets the name from getObjectClass. The null
        // test comes first, so equals is never called on null.
        if (className == null || className.equals("none") ||
                className.equals("root") || className.equals("data") ||
                className.equals("object") || className.equals("link")) {
            try {
                if (containerId.isLink()) {
                    className =
                            EventRulesUtil.worldSelectorDAO.getLinkClass(EventContainerId.getLinkId(containerId)).getName();
                } else {
                    className =
                            EventRulesUtil.worldSelectorDAO.getObjectClass(EventContainerId.getObjectId(containerId)).getName();
                }
            } catch (Exception ex) {
                // On lookup failure the input name is returned as it came in, possibly null or
                // generic, and only a warning is logged.
                cat.warn("ContainerManager.retrieveSyncClassName() Failed to find className for objectId: "
                             + containerId, ex);
            }
        }

        return className;
    }

    /*
     * Container manager - add containerData to memory cache
     */
    private static void addToCache(ContainerData containerData) {
        // Adding under an id that is already cached replaces the earlier record for that id.
        containerCacheLRU.addElement(containerData.getObjectId(),
                                     containerData);

        // Size is reported at each multiple of 1000, for example after the add that brings the
        // cache to 1000 or to 2000 entries, which keeps the statistics log sparse.
        if (containerCacheLRU.size() % 1000 == 0) {
            if (catStaistics.isDebugEnabled() &&
                catStaistics.isDebugEnabled())
                catStaistics.debug("ContainerManager.addToCache() containerCacheLRU size: " +
                                   containerCacheLRU.size());
        }
    }

    /*
     * Container manager - remove object from memory cache
     */
    public final static void remove(EventContainerId containerId) {
        // Only the cached copy is dropped and the stored object is untouched, so the next get for
        // this id reads it from the store again.
        if (cat.isDebugEnabled()) {
            cat.debug("ContainerManager.remove Remove() value from cache containerId: " +
                      containerId);
        }

        // The size is logged only when a record was actually removed, that is when delKey returned
        // a non-null value.
        if (containerCacheLRU.delKey(containerId) != null &&
            catStaistics.isDebugEnabled())
            catStaistics.debug("ContainerManager.remove() containerCacheLRU size: " +
                               containerCacheLRU.size());
    }

    /*
     * Container manager - get container data by containerId from memory cache
     * if containerId not in memory cache, retrive containerData  from db
     */
    public final static ContainerData get(EventContainerId containerId,
            String className) throws DortanorEventException {
        // A null id yields null without touching the store. On a miss, a generic class name is
        // first resolved from the store. getContainerById then reads the object and caches a new
        // ContainerData, and the result is read from the cache again rather than from the loader.
        // A hit returns the cached record and ignores the class name argument.
        ContainerData containerData = null;
        if (containerId != null) {
            containerData = getFromCache(containerId);
            if (containerData == null) {
                className =
                        retrieveSyncClassName(containerId, className);
                getContainerById(containerId, className);
                containerData = getFromCache(containerId);
            }
        }
        
        return containerData;
    }

    /*
     * Container manager - get container data by containerId from memory cache
     */
    private final static ContainerData getFromCache(EventContainerId containerId) {
        // Pure cache lookup with no store access; returns null for ids that were never loaded or
        // are no longer cached.
        return (ContainerData) containerCacheLRU.getElement(containerId);
    }

    /*
     * Container manager - propagate state for containers !!!
     */

    static final void recalculateContainerStates(EventContainerId2StringMap containerMap,
            HashSet container2DbHashSet, Collection categories) throws DortanorEventException {

        // Strict batched recalculation over a work list. Any DortanorEventException ends the loop,
        // so later containers are not processed, while those already handled stay queued in
        // container2DbHashSet.
        Iterator iter = containerMap.keysIterator();
        while (iter.hasNext()) {
            EventContainerId containerId = (EventContainerId) iter.next();
            String className = (String) containerMap.get(containerId);

            // The returned record is discarded; this call only makes sure it is loaded before the
            // overload below asks for it again.
            ContainerManager.get(containerId, className);

            ContainerManager.recalculateContainerStates(
                    containerId, className, container2DbHashSet, categories);
        }

     
    }
    
    /**
     * Lenient recalculation: each container is recalculated and written at once through put. An
     * exception for one container is swallowed, so the rest of the list is still processed.
     */
    static final void recalculateContainerStates(EventContainerId2StringMap containerHashtable,
            Collection categories) {
        Iterator iter = containerHashtable.keysIterator();
        while (iter.hasNext()) {
            EventContainerId containerId = (EventContainerId) iter.next();
            try {
                String containerClassName = (String)containerHashtable.get(containerId);
                updateContainerStates(containerId, containerClassName, categories);
            } catch (Exception ex) {
            }
        }

     
    }

    /**
     * Loads the record, from the store if it is not cached, and applies the direct-write overload;
     * a null record is skipped silently.
     */
    private final static void updateContainerStates(
            EventContainerId containerId, String className, Collection categories)
            throws DortanorEventException {
        ContainerData containerData = ContainerManager.get(containerId, className);
        updateContainerStates(containerData, categories);
    }



    // state is the highest severity of an active event in
    // the container, calculated per category
    final public static void updateContainerStates(ContainerData containerData,
                                            Collection categories) throws DortanorEventException {


        // setStates returns the same object it was given, so the reassignment does not change
        // which record put writes.
        if (containerData != null) {
            containerData = setStates(containerData, categories);
            put(containerData);

        }
    }
    /**
     * Same calculation as above, but the write is deferred: a dirty record joins
     * container2DbHashSet, and the caller must later pass the set to flushContainerToDb.
     */
    public final static void updateContainerStates(ContainerData containerData,
            HashSet container2DbHashSet,
            Collection categories) throws DortanorEventException {
        


        if (containerData != null) {
            containerData = setStates(containerData, categories);
            put(containerData, container2DbHashSet);
        }
    }
    
    /**
     * For every category, the container's active events are fetched with that category's condition
     * vector and folded into the record. For "adminstate", the admin state comes from the active
     * event with the latest last system time. For other categories, state is the highest active
     * severity and the correlated state is the highest active correlated severity. The new flag is
     * set by any active, uncorrelated, unacknowledged, unsuppressed event above default severity.
     * Both maxima start at ActiveEvent.DEFAULT_SEVERITY, so they never drop below it, even with no
     * events.
     */
    private static ContainerData setStates(ContainerData containerData, Collection categories)
            throws DortanorEventException {
        
        
        // Admin state and its date live outside the category loop; with no active admin event the
        // record gets DEFAULT_ADMIN_STATE. The date starts at the epoch, so any later event date
        // replaces it.
        int adminState = ContainerData.DEFAULT_ADMIN_STATE;
       
        Date latestAdminDate = new Date(0);
        EventContainerId containerId = containerData.getObjectId();
        
        Iterator iter = categories.iterator();
        
        while (iter.hasNext()) {
            
            String category = (String) iter.next();
            
            ConditionVector conditionVector =
                    ActiveEventManager.getCategoryConditionVec(category);
            Vector activeEventVector =
                    ActiveEventManager.getActiveEventVectorByContainerId(containerId, conditionVector);
            
            // Worked example, with DEFAULT_SEVERITY below all the values: active events of
            // severity 3 (correlated), 5 (acknowledged) and 2 (neither correlated, acknowledged
            // nor suppressed) give state 5, corrState 3 and isNew true. The flag comes from the
            // severity 2 event, because the 5 is acknowledged and the 3 is correlated.
            int maxSeverity = ActiveEvent.DEFAULT_SEVERITY;
            int maxCorrSeverity = ActiveEvent.DEFAULT_SEVERITY;
            boolean isNew = false;

            for (int index = 0; index < activeEventVector.size(); index++) {
                ActiveEvent activeEvent =
                        (ActiveEvent) activeEventVector.get(index);
                
                boolean isActive = activeEvent.getIsActive();
                
                // Inactive events are ignored in every category, adminstate included.
                if (isActive) { // isActive filter
                    if (category.equals("adminstate")) {
                        Date adminDate = activeEvent.getLastSystemTime();
                        
                        // before is strict, so when two admin events share the latest date, the
                        // first one in the vector wins.
                        if (latestAdminDate.before(adminDate)) {
                            latestAdminDate = adminDate;
                            adminState = activeEvent.getSeverity();
                        }
                        
                    } else {
                        
                        int severity = activeEvent.getSeverity();
                        boolean isCorr = activeEvent.getIsCorr();
                        
                        if (isCorr && (severity > maxCorrSeverity)) {
                            maxCorrSeverity = severity;
                        }
                        
                        if (severity > maxSeverity) {
                            maxSeverity = severity;
                        }
                        
                        // calculate new for category
                        if (!isNew && (severity > ActiveEvent.DEFAULT_SEVERITY) &&
                            !isCorr) {
                            
                            boolean isAckLoop = activeEvent.getIsAck();
                            boolean isSuppressLoop =
                                    activeEvent.getIsSuppress();
                            
                            if (!isAckLoop && !isSuppressLoop) { // isack & suppress filter
                                isNew = true;
                            }
                        }
                    }
                }
            }
            
            // The category name must equal "adminstate" exactly to take the admin branch; every
            // other name writes state, correlated state and the new flag for that category.
            if (category.equals("adminstate")) {
                containerData.setAdminState(new Integer(adminState));
                
            } else {
                containerData.setState(category, new Integer(maxSeverity));
                containerData.setCorrState(category,
                                           new Integer(maxCorrSeverity));
                containerData.setIsNew(category, isNew);
            }
        }
        return containerData;

        
    }

    /*
     * ack all not yet acknowledged active events of each object in the
     * compound, optionally limited to one category.
     */
    public final static void ackCompound(String containerSHVXml, String category, String userName)
            throws DortanorEventException {

        // A null vector from the XML decoder means nothing is acknowledged. Each holder is handled
        // on its own, so an exception for one container stops the loop. Holders after it are not
        // acknowledged, while earlier ones keep their acknowledgement.
        if (cat.isDebugEnabled()) {
            cat.debug("ContainerManager.ackCompound(): " + containerSHVXml);
        }

        // decode containerSHV from xml
        ObjectStateHolderVector containerSHV = EventTools.convertXmlToOSHV(containerSHVXml);
        
        if (containerSHV != null) {
            for (int i = 0; i < containerSHV.size(); i++) {
                ObjectStateHolder containerSH = (ObjectStateHolder) containerSHV.get(i);
                
                ackObject(containerSH, category, userName);
            }
        }
        
    }

    /**
     * The condition vector always holds the opposite-ack condition, plus a category condition when
     * category is not null. The selected events get activeevent_isack set to TRUE and
     * activeevent_ackby set to the user. A user log action with INFO_STATE then records the
     * acknowledgement.
     */
    private static void ackObject(ObjectStateHolder containerSH, String category, String userName)
            throws DortanorEventException {
        if (cat.isDebugEnabled()) {
            cat.debug("ContainerManager.ackObject(): " + containerSH);
        }
        
        if (containerSH != null) {
            Hashtable activeEventSetAttrHashTable =
                    new Hashtable(); // <String attrName , Object attrValue>

            // ack
            EventContainerId containerId =
                    EventContainerId.Factory.restoreId(containerSH);
            ConditionVector conditionVector = new ConditionVector();
            conditionVector.add(ActiveEventManager.getOppositeAckCondition());
            
            if (category != null) {
                Condition condition =
                        ActiveEventManager.getCategoryCondition(category);
                conditionVector.add(condition);
            }
            
            // Interning the id string yields one shared lock object for all ids with equal string
            // forms. Concurrent acks of the same container are therefore serialized even when the
            // callers hold different EventContainerId instances.
            synchronized (containerId.toString().intern()) {
                Vector activeEventVector =
                        ActiveEventManager.getActiveEventVectorByContainerId(containerId, conditionVector);
                activeEventSetAttrHashTable.put("activeevent_isack",
                                                Boolean.TRUE);
                activeEventSetAttrHashTable.put("activeevent_ackby", userName);
                ActiveEventManager.activeEventSetAttrs(containerId, activeEventVector,
                                                       activeEventSetAttrHashTable,
                                                       null);
                
                
                String className = containerSH.getObjectClass();
                String message = "Ack by " + userName;
                String param = "ackAll(" + userName + ")";
    
                // Null or "all" writes one log entry per category name from CategoryTools, while a
                // named category writes one entry. Message and parameter are the same in every
                // entry, for example ackAll(operator) for a user named operator.
                if ((category == null) || category.equals("all")) { // no selected category at all
                    StringVector categoryVector =
                        CategoryTools.getAllCategoryNames();
                    
                    for (int ii = 0; ii < categoryVector.size(); ii++) {
                        category = (String) categoryVector.get(ii);
                        
                        ActiveEventManager.performLogAction(className, containerId, "user",
                                                            category, null,
                                                            "general_system_event",
                                                            message, param,
                                                            EventFinals.INFO_STATE,
                                                            null, 0.0);
                    }
                    
                } else {
                    // single selected category:
                    ActiveEventManager.performLogAction(className, containerId, "user",
                                                        category, null,
                                                        "general_system_event",
                                                        message, param,
                                                        EventFinals.INFO_STATE,
                                                        null, 0.0);
                }       
            }
        }
    }

    /**
     * XML entry point: the text is decoded into one holder, which is handled like each element of
     * ackCompound.
     */
    public final static void ackObject(String containerSHXml, String category,
                                String userName) throws DortanorEventException {

        ObjectStateHolder containerSH =
            EventTools.convertXmlToOSH(containerSHXml);
        ackObject(containerSH, category, userName);
        
    }

    /*
     * send an event to a container !!!
     */
    public final static void sendEvent(EventContainerId containerId, String className,
                                String category, Integer severity,
                                String userName) throws DortanorEventException {

        // The state change is expressed only as a user log action carrying the given severity;
        // nothing in this method touches the cache or the store directly.
        if (cat.isDebugEnabled()) {
            cat.debug("ContainerManager.sendEvent() " + userName +
                      " sendEvent for " + className + " " + containerId+
                      ", category: " + category + ", severity: " +
                      severity);
        }

        String message = "State was changed by " + userName;
        String paramEvent = "sendEvent(" + userName + ")";
        String internalId =
            "general_system_event";

        // The adminstate category is logged under its own internal event id; all other categories
        // use general_system_event.
        if (category.equals("adminstate"))
            internalId =
                    "general_admin_system_event";

        ActiveEventManager.performLogAction(className, containerId, "user", category,
                                            null, internalId, message,
                                            paramEvent, severity, null, 0.0);

    }

    /*
     * Perform event rule
     */
    public static final void performEventRule(ContainerData containerData,
            String userName, RawEvent rawEvent) throws DortanorEventException {
        // The command receives the value getOperState returns for the raw event's category, not
        // the raw event's own severity. Nothing happens for a null record.
        if (cat.isDebugEnabled())
            cat.debug("ContainerManager.performEventRule(): " + containerData);

        if (containerData != null) {
            
            Integer severity =
                    containerData.getOperState(rawEvent.getCategory());
            
            ParamVector paramVector =
                    createSetStateParamVector(severity, userName, rawEvent);
            EventContainerId containerId = containerData.getObjectId();
            String className = containerData.getClassName();

            PerformCommand.performEventRule(className, containerId, paramVector);
        }
    }

    /**
     * Builds the argument list for the sendEvent command in a fixed order. Category, internal id
     * and type go under the name of the first parameter definition; severity, message and origin
     * go under the name of the second. Since names repeat, only the position in the vector tells
     * the six entries apart. Any Param that cannot be constructed aborts the build with error code
     * 40107.
     */
    private static ParamVector createSetStateParamVector(Integer severity, String userName,
            RawEvent rawEvent) throws DortanorEventException {
        
        ActionDefinition actionDefinition =
            CommandManager.getCommandByKey("sendEvent");
        
        ParamVector paramVector = new ParamVector();
        
        Vector paramDefinitionVector = actionDefinition.getParams();
        // The definition index starts at 1 and is advanced once after each name lookup, so only
        // definitions 1 and 2 are read.
        int index = 1;
        
        String paramName =
                CommandManager.getParamDefName(paramDefinitionVector, index++);
        Param param = null;
        
        try {
            param = new Param(paramName, "Integer");
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.createSetStateParamVector() Failed to construct Param",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to construct Param " +
                                                 ex,
                                                 40107);
        }
        
        param.setValue(rawEvent.getCategory());
        
        paramVector.add(param);
        
        try {
            param = new Param(paramName, "String");
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.createSetStateParamVector() Failed to construct Param",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to construct Param " +
                                                 ex,
                                                 40107);
        }
        
        param.setValue(rawEvent.getInternalId());
        paramVector.add(param);
        
        try {
            param = new Param(paramName, "String");
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.createSetStateParamVector() Failed to construct Param",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to construct Param " +
                                                 ex,
                                                 40107);
        }
        
        param.setValue(rawEvent.getType());
        paramVector.add(param);
        
        paramName =
                CommandManager.getParamDefName(paramDefinitionVector, index++);
        
        try {
            param = new Param(paramName, "ENUM");
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.createSetStateParamVector() Failed to construct Param",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to construct Param " +
                                                 ex,
                                                 40107);
        }
        
        param.setValue(severity);
        paramVector.add(param);
        
        try {
            param = new Param(paramName, "String");
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.createSetStateParamVector() Failed to construct Param",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to construct Param " +
                                                 ex,
                                                 40107);
        }
        
        // The message says "cleared" when severity equals ContainerData.DEFAULT_STATE and
        // "changed" for any other value, for example "State was cleared by " followed by the user
        // name.
        if (!severity.equals(ContainerData.DEFAULT_STATE)) {
            param.setValue("State was changed by " + userName);
        } else {
            param.setValue("State was cleared by " + userName);
        }

        paramVector.add(param);
        
        try {
            param = new Param(paramName, "Integer");
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.createSetStateParamVector() Failed to construct Param",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to construct Param " +
                                                 ex,
                                                 40107);
        }
        
        param.setValue(rawEvent.getOrigin());
        paramVector.add(param);
        
        return paramVector;
    }

    /*
     * remove objects
     */
    public final static void removeObjects(ObjectStateHolderVector objectToRemoveSHV)
            throws DortanorEventException {

        // Null or empty input does nothing. The store delete runs first, so if it throws, no cache
        // entry is touched. Afterwards each id is rebuilt as a link id or an object id according
        // to isLink at the same index. Its cached record is then dropped, so a later get reads the
        // store instead of returning the deleted container.
        if (objectToRemoveSHV != null && !objectToRemoveSHV.isEmpty()) {
            EventRulesUtil.removeRecordBulkFromDb(objectToRemoveSHV);
            CmdbIdsVector objectIds = objectToRemoveSHV.getIdVector();

            for (int index = 0; index < objectIds.size(); index++) {
                EventContainerId id = null;
                Object o = objectIds.get(index);

                if (objectIds.isLink(index)) {
                    id =
                            EventContainerId.Factory.restoreFromLinkId((CmdbLinkID)
                                                                       o);
                } else {
                    id =
                            EventContainerId.Factory.restoreFromObjectId((CmdbObjectID)
                                                                         o);
                }
                remove(id);
            }
        }
    }

    /**
     * Removes the group described by the condition holder from the store only. The cache is not
     * touched, so cached records of removed objects can still be served until they are removed or
     * evicted.
     */
    public final static void removeObjects(ObjectStateHolder conditionSH)
            throws DortanorEventException {
        if (conditionSH != null) {
            EventRulesUtil.removeObjectGroupFromDb(conditionSH);
        }
    }

    /**
     * Decodes the XML into a holder and delegates; category and isInit keep the meanings of the
     * holder overload.
     */
    public final static void clearObject(String objectSHXml, String category,
                                  String userName, boolean isInit)
            throws DortanorEventException {

        if (cat.isDebugEnabled()) {
            cat.debug("ContainerManager.clearObject() category: " + category +
                      ", object: " + objectSHXml);
        }

        ObjectStateHolder osh = EventTools.convertXmlToOSH(objectSHXml);
        clearObject(osh, category, userName, isInit);
    }

    /**
     * Runs inside a block synchronized on the restored id object. The container's active events
     * are removed: all of them when category is null, otherwise only those matching its condition.
     * The record is then loaded if needed, the affected states are reset to their defaults, and
     * the record is written through put. A user log action is written only when isInit is true.
     */
    public final static void clearObject(ObjectStateHolder osh, String category,
                                  String userName, boolean isInit)
            throws DortanorEventException {
        String param;

        EventContainerId containerId =
            EventContainerId.Factory.restoreId(osh);

        synchronized (containerId) {
            ConditionVector condVec = new ConditionVector();

            if (category != null) {
                Condition condition =
                        ActiveEventManager.getCategoryCondition(category);
                condVec.add(condition);
            }

            Vector activeEventVector =
                    ActiveEventManager.getActiveEventVectorByContainerId(containerId, condVec);
            ActiveEventManager.remove(activeEventVector, null, false);
            String className = osh.getObjectClass();
            ContainerData containerData =
                    get(containerId, className);
                
                    
            // With a category, only its state, correlated state and new flag are reset, and the
            // admin state is kept. Without one, the admin state and all three values of every
            // category are reset.
            if (category != null) { // remove one category
                containerData.setState(category,
                                       ContainerData.DEFAULT_STATE);
                containerData.setCorrState(category,
                                           ContainerData.DEFAULT_CORR_STATE);
                containerData.setIsNew(category,
                                       ContainerData.DEFAULT_IS_NEW);
                param = "removeAll(" + userName + ")";                       
            } else { // remove all categories
                containerData.setAdminState(ContainerData.DEFAULT_ADMIN_STATE);

                StringVector categoryVector =
                    CategoryTools.getAllCategoryNames();

                for (int index = 0; index < categoryVector.size(); index++) {
                    // The loop reuses category, so after it category holds the last name in the
                    // list, and that is the category the log action below receives. With an empty
                    // list it stays null.
                    category = (String) categoryVector.get(index);
                    containerData.setState(category,
                                           ContainerData.DEFAULT_STATE);
                    containerData.setCorrState(category,
                                               ContainerData.DEFAULT_CORR_STATE);
                    containerData.setIsNew(category,
                                           ContainerData.DEFAULT_IS_NEW);
                }
                param = "clearObject(" + userName + ")";                       

            }
            
            put(containerData);

            String message = "Object was cleared by " + userName;
            
            // isInit gates only the log entry; the events are removed and the states reset either
            // way.
            if (isInit) {
                ActiveEventManager.performLogAction(className, containerId, "user",
                        category, null,
                        "general_system_event",
                        message, param, EventFinals.INFO_STATE,
                        null, 0.0);
            }

            
        }
    }

    /*
     * Reset the states of all cached containers to their defaults.
     */
    public final static void initContainerData() throws DortanorEventException {
        // Resets every cached record, leaving stored containers that are not cached alone. Each
        // record is written through put, which costs one store update per dirty record rather than
        // one bulk write.
        Enumeration enumer = containerCacheLRU.keys();
        
        while (enumer.hasMoreElements()) {
            ContainerData containerData =
                    (ContainerData) getFromCache((EventContainerId) enumer.nextElement());
            
            containerData.setAdminState(ContainerData.DEFAULT_ADMIN_STATE);
            StringVector categoryVector =
                CategoryTools.getAllCategoryNames();
            
            for (int index = 0; index < categoryVector.size(); index++) {
                String category = (String) categoryVector.get(index);
                containerData.setState(category,
                                       ContainerData.DEFAULT_STATE);
                containerData.setCorrState(category,
                                           ContainerData.DEFAULT_CORR_STATE);
                containerData.setIsNew(category,
                                       ContainerData.DEFAULT_IS_NEW);
            }
            
            put(containerData);
        }
    }

    /**
     * Never reads the store: the passed record is used when given, otherwise the cached one, and
     * null comes back when neither exists.
     */
    final static Object getContainerAttrValue(EventContainerId containerId, ContainerData containerData,
                                        String attrName) {
        Object ret = null;
        if (containerData == null) {
            containerData = getFromCache(containerId);
        }
        if (containerData != null) {
            ret = containerData.getAttributeValue(attrName);
        }
        return ret;
    }

    /*
     * Set Attribute
     */
    public final static void performSetAttrAction(RawEvent rawEvent, ParamVector paramVector,
                                            ParamVector formatParamVector)
            throws DortanorEventException {

        // Validation runs first, so a rejected attribute name throws before anything is written.
        EventContainerId containerId = rawEvent.getContainerId();
        String className = rawEvent.getClassName();

        checkAttrValidity(paramVector);
        setAttr(className, containerId, paramVector, formatParamVector);

        if (cat.isDebugEnabled()) {
            cat.debug("ContainerManager.performSetAttrAction() Set attribute - Set object attribute. Attribute must be in class other than root and data!!!");
        }
    }

    /*
     * check for Attr validity
     */
    public static String checkAttrValidity(ParamVector paramVector)
            throws DortanorEventException {
        /*
         * Check attr name
         */
        ActionDefinition actionDefinition =
            CommandManager.getCommandByKey("setAttribute");
        // The attribute name is read from the parameter named by the first setAttribute
        // definition. Everything up to and including the first dot is stripped: node.name becomes
        // name, and a name without a dot stays whole, since indexOf gives -1 and the substring
        // starts at 0. Admin state, source, and every category's oper, corr and new-flag
        // attributes are refused with 40141. Unknown names are refused with 40041, and names
        // defined on root with 40141. The cleaned name is returned.
        Vector paramDefinitionVector = actionDefinition.getParams();
        int index = 1;
        String paramName =
            CommandManager.getParamDefName(paramDefinitionVector, 1);
        String attrName =
                (String) paramVector.getParamByName(paramName).getValue();
        // /// Clean query type
        int pointPos = attrName.indexOf(".") + 1;
        attrName = attrName.substring(pointPos);

        if (attrName.equals("data_adminstate") ||
            attrName.equals("data_source")) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.checkAttrValidity() Set attribute can not be done for states' attributes!");
            }
            throw ErrorMsgUtil.getEventException("Set attribute can not be done for states' attributes!",
                                                 40141);
        } else {
            StringVector sv =
                    CategoryTools.getAllCategoryNames();
            for (int i = 0; i < sv.size(); i++) {
                String category = (String)sv.get(i);
                String operStateAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
                String corrStateAttrName = CategoryTools.getCorrStateAttrNameByCategory(category);
                String isNewAttrName = CategoryTools.getIsNewAttrNameByCategory(category);
                
                if (attrName.equals(operStateAttrName) || attrName.equals(corrStateAttrName) ||
                    attrName.equals(isNewAttrName)) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("ContainerManager.checkAttrValidity() Set attribute can not be done for states' attributes!");
                    }
                    throw ErrorMsgUtil.getEventException("Set attribute can not be done for states' attributes!",
                                                         40141);
                }
            }

        }

        // The knowledge base gives the class that defines the attribute; null means no class
        // defines it.
        String attrClassName =
                EventRulesUtil.knowledgeBaseModel.getClassByAttribute(attrName);

        if (attrClassName == null) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.checkAttrValidity() Wrong attribute name: " +
                          attrName);
            }
            throw ErrorMsgUtil.getEventException("Wrong attribute name: " +
                                                 attrName,
                                                 40041);
        }
        if (attrClassName.equals("root")) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.checkAttrValidity() Set attribute can be done only for attribute not in root!");
            }
            throw ErrorMsgUtil.getEventException("Set attribute can be done only for attribute not in root!",
                                                 40141);
        }
        return attrName;
    }

    /**
     * The name comes from the first setAttribute definition and loses its prefix as in
     * checkAttrValidity. The value comes from formatParamVector under the second definition's
     * name, or under the third's when the second is absent. It is converted to the attribute's
     * declared type, set on an identity holder for the container and written straight to the
     * store; the cached record is not updated. Every failure, including store errors already
     * mapped by updateContainerToDb, is rethrown as code 40143.
     */
    private static void setAttr(String className, EventContainerId containerId, ParamVector paramVector,
                         ParamVector formatParamVector) throws DortanorEventException {
        try {
            /*
             * Check attr name
             */
            ActionDefinition actionDefinition =
                CommandManager.getCommandByKey("setAttribute");

            Vector paramDefinitionVector = actionDefinition.getParams();
            int index = 1;
            String paramName =
                CommandManager.getParamDefName(paramDefinitionVector, index++);
            String attrName =
                "" + paramVector.getParamByName(paramName).getValue();

            // /// Clean query type
            int pointPos = attrName.indexOf(".");
            attrName = attrName.substring(pointPos + 1);

            paramName =
                    CommandManager.getParamDefName(paramDefinitionVector, index++);

            Param param = formatParamVector.getParamByName(paramName);
            Object attrValue;
            if (param != null) {
                attrValue = formatParamVector.getParamByName(paramName).getValue();

            } else {
                paramName =
                        CommandManager.getParamDefName(paramDefinitionVector, index);
                attrValue = formatParamVector.getParamByName(paramName).getValue();
            }

            ObjectStateHolder objectSH =
                    WorldUtils.getOsh(className, containerId);


            String attrType =
                    EventRulesUtil.knowledgeBaseModel.findAttribute(attrName).getTypeDefName();

            attrValue = EventTools.getObject(attrType, attrValue);

            objectSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(attrName,
                                                                                attrValue,
                                                                                0));

            // call to process change to UCMDB
            updateContainerToDb(objectSH);
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.setAttr() Failed to set attribute",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to set attribute " +
                                                 ex,
                                                 40143);
        }
    }

    /*
     * Remove Object
     */

    public final static void performRemoveObjectAction(RawEvent rawEvent)
            throws DortanorEventException {
        // Nothing is removed for class name "user". Otherwise an identity holder for the container
        // is deleted from the store in a one-element bulk call, and the cached record is left in
        // place.
        EventContainerId containerId = rawEvent.getContainerId();
        String className = rawEvent.getClassName();

        if (!className.equals("user")) {
            ObjectStateHolderVector objectSHV =
                    new ObjectStateHolderVector();
            ObjectStateHolder objectSH =
                    WorldUtils.getOsh(className, containerId);

            objectSHV.add(objectSH);
            EventRulesUtil.removeObjectBulkFromDb(objectSHV);
        }

        if (cat.isDebugEnabled()) {
            cat.debug("ContainerManager.performRemoveObjectAction() Remove object - Remove the object and all it\u2019s active events!!!");
        }
    }

    /*
     * Get container from DB (UCMDB) by containerId
     */
    private static ObjectStateHolder getContainerById(EventContainerId containerId, String className)
            throws DortanorEventException {

        // Builds an identity holder from the class name and id and reads it with isUnique true;
        // that read also caches the result.
        ObjectStateHolder containerSH =
            WorldUtils.getOsh(className, containerId);

        containerSH = getContainerByOSH(containerSH, true);
        return containerSH;
    }

    /*
     * Get container from DB (UCMDB)by Id osh
     */
    private static ObjectStateHolder getContainerByOSH(ObjectStateHolder containerSH,
                                                       boolean isUnique)
            throws DortanorEventException {

        // A data error with code 10001 becomes event error 40001, and any other failure becomes
        // 40005. After the read, the holder is wrapped in a new ContainerData and cached,
        // replacing any earlier record for that id.
        if (containerSH != null) {
            try {
                containerSH =
                        EventRulesUtil.worldSelectorDAO.getObject(containerSH, ContainerData.getLayout(),
                                                                  isUnique);

                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.getContainerByOSH() goto db for: " +
                              containerSH);
                }
            } catch (DortanorDataException ex) {
                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.getContainerByOSH() Failed to getContainerByOSH. containerSH: " +
                              containerSH.toXmlString(), ex);
                }
                
                if (ex.getErrorCode() == 10001) {
                
                    throw ErrorMsgUtil.getEventException("Failed to getContainerByOSH. containerSH: " +
                                                        containerSH,
                                                        40001);
                } else {
                    throw ErrorMsgUtil.getEventException("Failed to getContainerByOSH. containerSH: " +
                                                        containerSH,
                                                        40005);
                
                }
            } catch (Exception ex) {
                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.getContainerByOSH() Failed to getContainerByOSH. containerSH: " +
                              containerSH.toXmlString(), ex);
                }
                throw ErrorMsgUtil.getEventException("Failed to getContainerByOSH. containerSH: " +
                                                     containerSH + ex,
                                                     40005);
            }
        }
        addToCache(new ContainerData(containerSH));
        return containerSH;
    }

    /*
     * Update object to DB
     */
    private static void updateContainerToDb(ObjectStateHolder objectSH)
            throws DortanorEventException {
        // A data error with code 10001 becomes 40001 "Container does not exist"; other data errors
        // and any other exception become 40003. The debug output sits inside the try, so a failure
        // while rendering the holder is reported the same way.
        try {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.updateContainerToDb() update container to db: " +
                          objectSH.toXmlString());
            }

            EventRulesUtil.worldManagerDAO.updateObject(objectSH);

        } catch (DortanorDataException ex) {
            if (ex.getErrorCode() == 10001) {
                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.updateContainerToDb() Container does not exist");
                }
                throw ErrorMsgUtil.getEventException("Container does not exist",
                                                      40001);
            } else {
                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.updateContainerToDb() Failed to updateContainerToDb",
                              ex);
                }
                throw ErrorMsgUtil.getEventException("Failed to updateContainerToDb" +
                                                     ex,
                                                     40003);
            }
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("ContainerManager.updateContainerToDb() Failed to updateContainerToDb",
                          ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to updateContainerToDb " +
                                                 ex,
                                                 40003);
        }
    }

    /*
     * Bulk update the collected containers to DB and clear their dirty flags
     */
    public final static void flushContainerToDb(HashSet container2DbHashSet) {
        // Each queued record contributes its holder once, and holders equal to one already
        // collected are skipped. All of them are written in one bulk call, and the dirty flags are
        // cleared only after it returns, so if the call throws, every record in the set stays
        // dirty. The set itself is not emptied; the caller decides whether to reuse it.
        ObjectStateHolderVector v = new ObjectStateHolderVector();

        Iterator iter = container2DbHashSet.iterator();
        while (iter.hasNext()) {
            ContainerData containerData = (ContainerData) iter.next();
            if (!v.contains(containerData.getOSH())) {
                
                v.add(containerData.getOSH());
            }
        }
        
        WorldManagerDAO.getInstance().updateObjectBulk(v);
        iter  = container2DbHashSet.iterator();
        while (iter.hasNext()) {
            ContainerData containerData = (ContainerData) iter.next();
            containerData.clearIsDirty();
        }
    }


    /* get state for (object)SHV
     * returns Map<EventContainerId objId, ObjectStateHolder stateOSH>
     */
    public static Map getObjectVectorState(ObjectStateHolderVector oshv)
            throws DortanorEventException {
        // The bulk load reads all uncached containers in one store call before the loop, so the
        // lookups below are normally cache hits. The result maps each container id to the holder
        // built by toOSH, and duplicate ids in the input end up as one entry.
        Map map = new HashMap();

        // first load the containers from database
        loadContainerBulkFromDb2CacheWithCheck(oshv);

        for (int index = 0; index < oshv.size(); index++) {
            ObjectStateHolder osh = (ObjectStateHolder) oshv.get(index);
            EventContainerId objId =
                EventContainerId.Factory.restoreId(osh);

            // A container evicted after the bulk load is read again on its own. A container that
            // cannot be loaded is left out of the map.
            ContainerData containerData = getFromCache(objId);
            if (containerData == null) {
                try {
                    containerData = get(objId, osh.getObjectClass());
                } catch (DortanorEventException ex) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("ContainerManager.getObjectVectorState() Failed to load container: " +
                                  objId, ex);
                    }
                }
            }
            if (containerData != null) {
                map.put(objId, containerData.toOSH());
            }
        }

        return map;
    }

    /*
     * load containers from db to memory cache
     */
    public static void loadContainerBulkFromDb2Cache(Collection coll)
            throws DortanorEventException {

        // Takes raw event holders, not containers. Each event's container id is restored. When
        // that fails or the id is empty, the event is handled at once by perfromLogAction and
        // later removed from the caller's collection, whether or not the log action succeeded. For
        // the other events, uncached containers are collected without duplicates and read in one
        // layout call, and each result is cached as a new ContainerData. A store failure throws
        // 40005; a single record that cannot be built is skipped with a debug log.
        ObjectStateHolderVector containerSHV =
            new ObjectStateHolderVector();
        HashSet coll2Remove = new HashSet();
        Iterator iter = coll.iterator();

        while (iter.hasNext()) {
            ObjectStateHolder rawEventSH = (ObjectStateHolder) iter.next();
            EventContainerId containerId = null;
            try {
                containerId = EventContainerId.Factory.restoreFromEventOsh(rawEventSH);
            } catch (IllegalArgumentException e) {
                // A malformed event leaves containerId null, which sends it down the log-action
                // branch below.
                cat.error("malformed raw event osh: " + rawEventSH.toXmlString(false));
            }

            if (containerId == null || containerId.empty()) {

                try {
                    perfromLogAction(rawEventSH);
                } catch (Exception ex) {
                    cat.error("ContainerManager.loadContainerBulkFromDb2Cache() Failed to load container id for raw event: " +
                              rawEventSH.toXmlString(), ex);
                } finally {
                    // Handled events are only collected here. Removing them from coll inside the
                    // loop would break the active iterator, so coll.removeAll runs after the loop,
                    // and coll must support removal.
                    coll2Remove.add(rawEventSH);
                }
                

                
            } else {

                // The class name is read from the raw event's eventbase_classname attribute to
                // build the container's identity holder.
                String className =
                        (String) rawEventSH.getAttribute("eventbase_classname").getValue();

                if (getFromCache(containerId) == null) {
                    ObjectStateHolder containerSH =
                            WorldUtils.getOsh(className, containerId);
                    if (!containerSHV.contains(containerSH)) {
                        containerSHV.add(containerSH);
                    }
                }
            }
        }
        
        // remove elements that were handled in exceptional case by perform raw event 
        coll.removeAll(coll2Remove);
        
        if (!containerSHV.isEmpty()) {
            try {
                containerSHV =
                        EventRulesUtil.worldSelectorDAO.getObjectLayout(containerSHV, ContainerData.getLayout());

                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.loadContainerBulkFromDb2Cache() goto db for: " +
                              containerSHV.getIdVector());
                }
            } catch (Exception ex) {
                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.loadContainerBulkFromDb2Cache() Failed to retrieve objects from db",
                              ex);
                }
                throw ErrorMsgUtil.getEventException("Failed to retrieve objects from db " +
                                                     ex,
                                                     40005);
            }

            for (int index = 0; index < containerSHV.size(); index++) {
                    ObjectStateHolder containerSH =
                        (ObjectStateHolder) containerSHV.get(index);
                try {
                    ContainerData containerData =
                            new ContainerData(containerSH);

                    addToCache(containerData);
                    
                } catch (Exception ex) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("ContainerManager.loadContainerBulkFromDb2Cache() Failed to construct ContainerData for " +
                                  containerSH.getObjectClass() + " with id " +
                                  EventContainerId.Factory.restoreId(containerSH),
                                  ex);
                    }
                }
            }
        }
    }

    
    /**
     * Single-event form of the raw-event loader. An event with no usable container id goes to
     * perfromLogAction; failures are only logged, and the event is not removed from anything.
     * Otherwise an uncached container is read with getObject and cached. A read failure throws
     * 40005, and a record that cannot be built is skipped.
     */
    public static void loadContainerFromDb2Cache(ObjectStateHolder rawEventSH) throws DortanorEventException {
        
        EventContainerId containerId = null;
        
        try {
            containerId = EventContainerId.Factory.restoreFromEventOsh(rawEventSH);
        } catch (IllegalArgumentException e) {
            cat.error("malformed raw event osh: " + rawEventSH.toXmlString(false));
        }
        
        if (containerId == null || containerId.empty()) {
            
            try {
                perfromLogAction(rawEventSH);
            } catch (Exception ex) {
                cat.error("ContainerManagerFailed.loadContainerFromDb2Cache() to load container id for raw event: " +
                          rawEventSH.toXmlString(), ex);
            }
            
            
            
        } else {
            
            String className =
                    (String) rawEventSH.getAttribute("eventbase_classname").getValue();
            
            if (getFromCache(containerId) == null) {
                ObjectStateHolder containerSH =
                        WorldUtils.getOsh(className, containerId);
                    
                        try {
                            containerSH =
                                    EventRulesUtil.worldSelectorDAO.getObject(containerSH, ContainerData.getLayout());
                            
                            if (cat.isDebugEnabled()) {
                                cat.debug("ContainerManager.loadContainerFromDb2Cache() goto db for: " +
                                          EventContainerId.Factory.restoreId(containerSH));
                            }
                        } catch (Exception ex) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("ContainerManager.loadContainerFromDb2Cache() Failed to retrieve objects from db",
                                          ex);
                            }
                            throw ErrorMsgUtil.getEventException("Failed to retrieve objects from db " +
                                                                 ex,
                                                                 40005);
                        }
                        
                        try {
                            ContainerData containerData =
                                    new ContainerData(containerSH);
                            
                            addToCache(containerData);
                        } catch (Exception ex) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("ContainerManager.loadContainerFromDb2Cache() Failed to construct ContainerData for " +
                                          containerSH.getObjectClass() + " with id " +
                                          EventContainerId.Factory.restoreId(containerSH),
                                          ex);
                            }
                        }
                   
                        
            }
        }
        

    
    }
    
    /**
     * Skips holders whose container is already cached, and duplicates, then hands the rest to the
     * ObjectStateHolderVector overload. Overload resolution picks that one because containerSHV is
     * declared with that type. Unlike the Collection overload, it treats its input as container
     * holders, not raw events.
     */
    public static void loadContainerBulkFromDb2CacheWithCheck(ObjectStateHolderVector oshv)
            throws DortanorEventException {

        ObjectStateHolderVector containerSHV =
                            new ObjectStateHolderVector();
        for (int index = 0; index < oshv.size(); index++) {
            ObjectStateHolder osh = (ObjectStateHolder) oshv.get(index);

            EventContainerId containerId =
                EventContainerId.Factory.restoreId(osh);
            if (getFromCache(containerId) == null && !containerSHV.contains(osh)) {
                containerSHV.add(osh);
            }
        }
        loadContainerBulkFromDb2Cache(containerSHV);
    }

    /**
     * Null or empty input does nothing. The whole vector is read in one layout call, which throws
     * 40005 on failure. Each returned holder becomes a cached ContainerData, and one that cannot
     * be built is skipped with a debug log.
     */
    public static void loadContainerBulkFromDb2Cache(ObjectStateHolderVector oshv)
            throws DortanorEventException {
        if (oshv != null && !oshv.isEmpty()) {
            try {
                oshv =
                        EventRulesUtil.worldSelectorDAO.getObjectLayout(oshv, ContainerData.getLayout());

                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.loadContainerBulkFromDb2Cache() goto db for: " +
                              oshv.getIdVector());
                }
            } catch (Exception ex) {
                if (cat.isDebugEnabled()) {
                    cat.debug("ContainerManager.loadContainerBulkFromDb2Cache() Failed to retrieve objects from db",
                              ex);
                }
                throw ErrorMsgUtil.getEventException("Failed to retrieve objects from db " +
                                                     ex,
                                                     40005);
            }

            for (int index = 0; index < oshv.size(); index++) {
                ObjectStateHolder osh = (ObjectStateHolder) oshv.get(index);
                try {
                    ContainerData containerData = new ContainerData(osh);

                    addToCache(containerData);

                } catch (Exception ex) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("ContainerManager.loadContainerBulkFromDb2Cache() Failed to construct ContainerData for " +
                                  osh.getObjectClass() + " with id " +
                                  EventContainerId.Factory.restoreId(osh),
                                  ex);
                    }
                }
            }
        }
    }

    // for raw event that came with no container Id !!!!
    private static void perfromLogAction(ObjectStateHolder rawEventSH)
            throws DortanorEventException {

        // For a raw event that carries no container id, the container is taken from the existing
        // active event with the same event id. A log action is written for that container with the
        // raw event's origin, category, type, id and severity, whose attribute values are cast to
        // String and Integer as read.
        String origin =
            (String) rawEventSH.getAttribute("eventbase_origin").getValue();
        String category =
            (String) rawEventSH.getAttribute("eventbase_category").getValue();
        String type =
            (String) rawEventSH.getAttribute("eventbase_type").getValue();
        String internalId =
            (String) rawEventSH.getAttribute("eventbase_eventid").getValue();

        Integer severity =
                (Integer) rawEventSH.getAttribute("eventbase_severity").getValue();

        ActiveEvent activeEvent =
                ActiveEventManager.getActiveEventByEventId(internalId);
        EventContainerId containerId = activeEvent.getContainerId();
        String className = activeEvent.getContainerClassName();

        ActiveEventManager.performLogAction(className, containerId, origin, category, type,
                                            internalId, null, null, severity,
                                            null, 0.0);

    }
    
    /*
     * Container manager - propagate states for containers !!!
     */
    static void recalculateContainerStates(EventContainerId containerId, String className,
            HashSet container2DbHashSet, Collection categories) throws DortanorEventException {
        
        // The record is loaded first, from the store if needed. When categories is null, every
        // category including admin state is recalculated and any failure is swallowed; with a
        // given collection, failures reach the caller. Either way, the write is deferred to
        // container2DbHashSet.
        ContainerData containerData =
                ContainerManager.get(containerId, className);
        
        if (categories == null) {
            //Integrate all categories
            StringVector categoryVector = 
                    CategoryTools.getAllCategoryNamesIncludeAdmin();
            try {
                updateContainerStates(containerData, container2DbHashSet, categoryVector.values());
            } catch (Exception ex) {
                
            }
            
        } else {
            updateContainerStates(containerData, container2DbHashSet, categories);
        }



    }
}
