/*
 * Keeps the server's in-memory store of active events, queues their changes for the database and
 * the user interface, and applies the actions that raw events and users request. The single
 * instance is built lazily; its constructor loads stored events, may replay raw events, and saves.
 * Changes go through put and remove, which update two shared indexes, queue create/update/remove
 * sets for bulk storage, and fill a three-bucket map. Callers build that map with
 * getActiveEventHashTable, pass it through put, remove and the perform* actions, then call
 * sendEvent. Work on one container is serialized by locking the interned string of its id.
 */
package dortanor.server.events.activeevent;

import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.EnumValue;
import dortanor.common.system.knowledgebase.TypeDef;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.ActionDefinition;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.events.StateCategory;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.LongVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.Portable;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.common.utils.tools.EventTools;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.events.activeevent.storage.ActiveEventStorageFactory;
import dortanor.server.events.command.CommandManager;
import dortanor.server.events.messagecatalog.MessageCatalogManager;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.beans.manager.WorldManagerSession;
import dortanor.server.world.manager.beans.manager.WorldManagerSessionHome;
import dortanor.server.world.manager.beans.rawevents.RawEventsSession;
import dortanor.server.world.manager.beans.rawevents.RawEventsSessionHome;
import dortanor.server.world.manager.events.EventViewer;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/** <p>Title: ActiveEventManager</p> **/
public final class ActiveEventManager {

	/** Logger **/
	private static final Category cat =
		Category.getInstance(ActiveEventManager.class.getName());

	/** Statistics logger **/
	private static final Category catStaistics =
		Category.getInstance("dortanor.server.eventStatistics");

	/**
	 * Singleton reference; volatile so the double-checked creation in getInstance publishes a
	 * fully built object.
	 */
	private static volatile ActiveEventManager instance = null;
	/**
	 * Cached EJB home for raw-event sessions; createRawEventsSession sets it on first lookup and
	 * resets it to null when creating a session fails, so the next attempt looks it up again.
	 */
	public static RawEventsSessionHome rawEventsSessionHome = null;;
	/**
	 * Lock for singleton creation; print and printOSH also hold it while dumping the indexes.
	 */
	private static final Object semaphore = new Object();
	/**
	 * Guards activeEvent2DbHashTable and the bulk save, so the create/update/remove sets are not
	 * changed while saveActiveEvent hands them to storage.
	 */
	private static final Object semaphoreActiveEvent = new Object();
	/**
	 * Main index. Each stored event appears twice, under its string key and under its
	 * CmdbObjectID, so the number of events is size() / 2. Example: 3 events give size() 6.
	 * Inactive events stay here until remove takes them out.
	 */
	private static Hashtable activeEventHashTable = new Hashtable();
	/**
	 * Maps an EventContainerId to a HashSet of that container's events, active or not; remove
	 * drops the entry when its set becomes empty.
	 */
	private static Hashtable containerHashTable = new Hashtable();
	/**
	 * Pending database work: EventFinals.CREATE, UPDATE and REMOVE each map to a HashSet of
	 * events. The constructor creates the three sets and saveActiveEvent hands the whole map to
	 * storage.
	 */
	private static final Hashtable activeEvent2DbHashTable = new Hashtable();
	/**
	 * Number of put/remove changes since the last save; handleSaveActiveEvent triggers a save once
	 * it reaches activeEventBulkSize, and saveActiveEvent resets it to 0.
	 */
	private static int activeEventChangesNum = 0;
	private static final int activeEventBulkSize =
		SystemParameters.ACTIVE_EVENT_BULK_SIZE;
	/**
	 * Written as the counter of the fictive bookkeeping record on each save.
	 */
	private static int lastRawEventId = 0;
	/**
	 * Hard limit, 150% of the configured table limit, from which put refuses new non-correlation
	 * events. Example: a limit of 10000 gives 30000 / 2 = 15000.
	 */
	private static final int ACTIVEEVENT_TOP_LIMIT =
		(SystemParameters.ACTIVE_EVENT_HASH_TABLE_LIMIT * 3) / 2;
	/**
	 * Half the configured limit; from this count on, put logs the count at each multiple of 1000.
	 * Example: a limit of 10000 gives 5000.
	 */
	private static final int ACTIVEEVENT_4_MESSAGE =
		(SystemParameters.ACTIVE_EVENT_HASH_TABLE_LIMIT / 2);
	/**
	 * Cached EJB home for world-manager sessions, reset by createWorldSession when a create fails.
	 */
	private static WorldManagerSessionHome worldManagerSessionHome;

	/** Default singleton constructor **/
	private ActiveEventManager() throws DortanorEventException {

		// Initialize activeEventHashTable
		activeEvent2DbHashTable.put(EventFinals.CREATE, new HashSet());
		// The three sets must exist before loadActiveEvents runs, because loading may queue the
		// fictive record into CREATE and then saves the map.
		activeEvent2DbHashTable.put(EventFinals.UPDATE, new HashSet());
		activeEvent2DbHashTable.put(EventFinals.REMOVE, new HashSet());

		// the containers' layout, before any container is loaded
		ContainerManager.getInstance();
		// Fills the indexes from storage, and may replay raw events, while still inside
		// getInstance's lock, so loading happens once per successful construction.
		loadActiveEvents();
	}

	/** Singleton instance getter.
	@return ActiveEventManager - singleton instance object */
	public static ActiveEventManager getInstance() throws DortanorEventException {
		// Double-checked lazy creation. instance is volatile, so no thread sees it before
		// construction has finished.
		if (null == instance) {
			synchronized (semaphore) {
				if (null == instance) {
					instance = new ActiveEventManager();
				}
			}
		}

		return instance;
	}

	/** Private method for locating the RawEventsSession ejb.
	@throws DortanorEventException
	@return RawEventsSession **/
	private static RawEventsSession createRawEventsSession(boolean firstTime)
		throws DortanorEventException {

		try {
			// On the first failure the cached home is dropped and the call repeats once with
			// firstTime false, which forces a fresh lookup; a second failure becomes a
			// DortanorEventException with code 40085.
			if(rawEventsSessionHome == null) {
				rawEventsSessionHome = (RawEventsSessionHome)Portable.lookUpEJB("dortanor/RawEventsSessionHome", RawEventsSessionHome.class);
			}
			RawEventsSession rawEventsSession = rawEventsSessionHome.create();
			return rawEventsSession;
		} catch (Exception ex) {
			if( firstTime ) {
				rawEventsSessionHome = null;
			    return createRawEventsSession(false);
            }
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.createRawEventsSession() Failed to lookup for PQLManagerSessionHome",
					ex);
			throw new DortanorEventException(
				"Failed to lookup for PQLManagerSessionHome " + ex,
				40085);
		}
	}

	/** Returns opposite isAck condition
	@return */
	public static Condition getOppositeAckCondition() throws DortanorEventException {
		// Boolean condition on activeevent_isack with operator code 2 and value TRUE; a
		// construction failure becomes error 40106. The value is set after the try, outside the
		// error handling.
		Condition condition = null;
		try {
			condition = new Condition("activeevent.activeevent_isack", 2, "Boolean");
		} catch (Exception ex) {
			if( cat.isDebugEnabled() )
				cat.debug("ActiveEventManager.getOppositeAckCondition() Failed to construct Condition", ex);
			throw ErrorMsgUtil.getEventException("Failed to construct Condition " + ex, 40106);
		}
		condition.setValue(Boolean.TRUE);
		return condition;
	}

	/** Returns isActive condition
	@return */
	public static Condition getIsActiveCondition() throws DortanorEventException {
		// Same shape on activeevent_isactive with operator code 1 and value TRUE;
		// convertBaseQuickFilter starts each quick filter with it.
		Condition condition = null;
		try {
			condition = new Condition("activeevent.activeevent_isactive", 1, "Boolean");
		} catch (Exception ex) {
			if( cat.isDebugEnabled() )
				cat.debug("ActiveEventManager.getIsActiveCondition() Failed to construct Condition", ex);
			throw ErrorMsgUtil.getEventException("Failed to construct Condition " + ex, 40106);
		}
		condition.setValue(Boolean.TRUE);
		return condition;
	}

    /** Returns category condition
     @param category
     @return  */
    public static Condition getCategoryCondition(String category)
    throws DortanorEventException    {
		// String condition on the category with operator code 1; getCategoryConditionVec wraps it
		// in a one-element vector for the per-category queries of performAllAction and
		// getEventStatistics.
		Condition condition = null;
		try {
			condition = new Condition("activeevent.eventbase_category", 1, "String");
			condition.setValue(category);
		} catch (Exception ex) {
			if( cat.isDebugEnabled() )
				cat.debug("ActiveEventManager.getCategoryCondition() Failed to construct Condition", ex);
			throw ErrorMsgUtil.getEventException("Failed to construct Condition " + ex, 40106);
		}
        return condition;
    }

    /** Returns category condition vector
     @param category
     @return  */
    public static ConditionVector getCategoryConditionVec(String category)
    throws DortanorEventException {
        ConditionVector conditionVector = new ConditionVector();
		conditionVector.add(ActiveEventManager.getCategoryCondition(category));
        return conditionVector;
    }

	/** Constructs a key for the hashtable (composition) object
	@return Key which is string representing the key */
	private static String getActiveEventKey(EventContainerId containerId, String internaldId, String category) {
		// Delegates to ActiveEvent so keys built here match the keys put stores under.
		return ActiveEvent.getActiveEventKey(containerId, internaldId, category);
	}

	/** Put activeEvent into HashTable (ignored if it is not dirty).
	@param activeEvent
	@param activeEventHashTable2Send **/
	public static final boolean put(ActiveEvent activeEvent, Hashtable activeEventHashTable2Send)
		throws DortanorEventException {
		String activeEventKey = null;
		EventContainerId containerId = null;
		Object oldValue = null;

		// Null or clean events are skipped and give false, so putting an unchanged event again
		// does nothing.
		if (null != activeEvent && activeEvent.isDirty()) {
			activeEventKey = activeEvent.getActiveEventKey();
			containerId = activeEvent.getContainerId();

			if (null != activeEventKey) {
				// Event count taken before this insert: the table holds two entries per event, so
				// half its size. The limit checks and the 1000-step logging below all use this
				// value.
				int activeEventHashTableSize = (activeEventHashTable.size() / 2);

				// Return = true --> means succeed and put into activeEventHashTable
				if( activeEventHashTableSize >= ACTIVEEVENT_TOP_LIMIT && activeEventHashTable.get(activeEventKey) == null && !activeEvent.getIsCorr()) {
					// Reached when a new key of a non-correlation event arrives while the count is
					// at or above ACTIVEEVENT_TOP_LIMIT. Nothing is stored or queued, the event
					// stays dirty, and false tells the caller it was refused; updates of known
					// keys and correlation events still pass.
					cat.error("activeEventHashTableSize is: " + activeEventHashTableSize + " exceeds the limit by 50%. Can't handle active event " + activeEvent);
					return false;
				} else {
					// Stored under the string key; only a key that had no entry before also gets
					// the id entry. oldValue null is what later marks the event as a create rather
					// than an update.
					oldValue = activeEventHashTable.put(activeEventKey, activeEvent);
					if( oldValue == null ) {
						activeEventHashTable.put(activeEvent.getActiveEventId(), activeEvent);
					}
				}
				// True at a count of 0 as well, so statistics are printed when the table is empty.
				if( activeEventHashTableSize % 1000 == 0 ) {
					printStatistics();
				}
				// From half the limit on, at each 1000-step the count is logged at error level
				// with a message by band: at or above 150%, at or above 100%, or below. Example:
				// limit 10000 and count 12000 log "has reached the limit".
				if( activeEventHashTableSize >= ACTIVEEVENT_4_MESSAGE && activeEventHashTableSize % 1000 == 0 ) {
					if( activeEventHashTableSize >= ACTIVEEVENT_TOP_LIMIT ) {
						cat.error("activeEventHashTableSize is: " + activeEventHashTableSize + " exceeds the limit by 50% (correlation active event)");
					} else if( activeEventHashTableSize >= SystemParameters.ACTIVE_EVENT_HASH_TABLE_LIMIT ) {
						cat.error("activeEventHashTableSize is: " + activeEventHashTableSize + " has reached the limit!!!");
					} else {
						cat.error("activeEventHashTableSize is: " + activeEventHashTableSize);
					}
				}

				// Insert activeEvent; Update activeEvent 2 DB hash table
				synchronized (semaphoreActiveEvent) {
					// Database bookkeeping: an inactive event goes to UPDATE unless it still waits
					// in CREATE; an active event whose key was new goes to CREATE; a known active
					// event goes to UPDATE unless already in CREATE. A not-yet-written event is
					// thus inserted once, with its latest state.
					HashSet createHashSet = (HashSet)activeEvent2DbHashTable.get(EventFinals.CREATE);
					if( !activeEvent.getIsActive() ) {
						if( !createHashSet.contains(activeEvent ) ) {
							((HashSet)activeEvent2DbHashTable.get(EventFinals.UPDATE)).add(activeEvent);
						}
						if (cat.isDebugEnabled())
						cat.debug(
							"ActiveEventManager.put() xx remove "
								+ activeEvent.toXmlString());
					} else {
						if( oldValue == null ) {
							createHashSet.add(activeEvent);
							if (cat.isDebugEnabled())
								cat.debug(
									"ActiveEventManager.put() xx create "
										+ activeEvent.toXmlString());
						} else {
							if( !createHashSet.contains(activeEvent ) ) {
								((HashSet)activeEvent2DbHashTable.get(EventFinals.UPDATE)).add(activeEvent);
							}
							if (cat.isDebugEnabled())
								cat.debug(
									"ActiveEventManager.put() xx update "
										+ activeEvent.toXmlString());
						}
					}
				}

				// Insert into containerHashTable
				HashSet activeEventHashSet = (HashSet) containerHashTable.get(containerId);
				// The container index keeps the event even when it is inactive; remove is what
				// takes it out.
				if (activeEventHashSet == null) {
					activeEventHashSet = new HashSet();
				}
				activeEventHashSet.add(activeEvent);
				containerHashTable.put(containerId, activeEventHashSet);

				// The UI bucket and the save counter are touched only when the event has a key;
				// without one the event is just marked clean and true is returned.
				handleActiveEventHashTable(activeEventHashTable2Send, activeEvent);
				handleSaveActiveEvent();
			}
			activeEvent.clearIsDirty();

			return true;
		}
		return false;
	}

	/** handleActiveEventHashTable - handle the active event which need to be send to
	the UI (create>>> when transferred to active or update that for example
	setAttr have been called.
	@param activeEventHashTable2Send */
	private static void handleActiveEventHashTable(Hashtable activeEventHashTable2Send, ActiveEvent activeEvent) {
		// Picks the UI bucket for a stored event; correlation events are skipped when
		// FILTER_CORRELATION is set. An inactive event goes to remove and leaves update, unless it
		// is already in this batch's create bucket, where it stays. An active event whose isActive
		// flag just changed goes to create, otherwise to update unless it is in create. Example:
		// an event created and then updated in one batch is sent once, as a create.
		if( !SystemParameters.FILTER_CORRELATION || !activeEvent.getIsCorr() ) {
			String internalId = null;
			if (!activeEvent.getIsActive()) {
				if( !((HashSet) activeEventHashTable2Send.get("active_event_create_object")).contains(activeEvent) ) {
					internalId = "active_event_remove_object";
					((HashSet) activeEventHashTable2Send.get("active_event_create_object")).remove(activeEvent);
					((HashSet) activeEventHashTable2Send.get("active_event_update_object")).remove(activeEvent);
				}
			} else {
				if (activeEvent.isIsActiveDirty()) {
					internalId = "active_event_create_object";
				} else {
					if( !((HashSet) activeEventHashTable2Send.get("active_event_create_object")).contains(activeEvent)) {
						internalId = "active_event_update_object";
					}
				}
			}
			if( internalId != null && activeEvent != null ) {
				((HashSet) activeEventHashTable2Send.get(internalId)).add(activeEvent);
			}
		}
	}

	/** Put the activeEvents into HashTable and send the resulting events.
	@param activeEventVector */
	public static void put(Vector activeEventVector) throws DortanorEventException {
		// Uses its own bucket map: every event of the vector is stored, then the resulting UI
		// messages are sent at once.
		Hashtable activeEventHashTable2Send = getActiveEventHashTable();
		put(activeEventVector, activeEventHashTable2Send);
		sendEvent(activeEventHashTable2Send);
	}

	public static void put(Vector activeEventVector, Hashtable activeEventHashTable2Send)
		throws DortanorEventException {
		ActiveEvent activeEvent = null;

		// Each event goes through the single-event put; a refused or clean event is skipped
		// without stopping the loop.
		if (null != activeEventVector) {
			Iterator iterator = activeEventVector.iterator();
			while (iterator.hasNext()) {
				activeEvent = (ActiveEvent) iterator.next();
				put(activeEvent, activeEventHashTable2Send);
			}
		}
	}

	/** Remove activeEvent from HashTable.
	@param activeEvent
	@param activeEventHashTable2Send
	@throws DortanorEventException */
	private static void remove(
		ActiveEvent activeEvent,
		Map activeEventHashTable2Send,
		boolean isInit,
		String userName)
		throws DortanorEventException {

		// Works on the stored instance, found by id first and then by key, since the argument may
		// be a copy built from XML; an event not in the index is ignored.
		activeEvent = get(activeEvent);
		if (null != activeEvent) {
			// Severity is reset to the normal state before the event leaves the indexes and is
			// queued, so the removed record carries that severity.
			activeEvent.setSeverity(EventFinals.NORMAL_STATE);
			String activeEventKey = activeEvent.getActiveEventKey();
			CmdbObjectID activeEventId = activeEvent.getActiveEventId();
			EventContainerId containerId = activeEvent.getContainerId();
			activeEventHashTable.remove(activeEventKey);
			activeEventHashTable.remove(activeEventId);
			// >> 1 halves the size, like size() / 2 in put.
			if( (activeEventHashTable.size() >> 1 ) % 1000 ==0) {
				printStatistics();
			}

			// Remove activeEvent; Update activeEvent 2 DB
			synchronized (semaphoreActiveEvent) {
				((HashSet) activeEvent2DbHashTable.get(EventFinals.REMOVE)).add(activeEvent);
				((HashSet) activeEvent2DbHashTable.get(EventFinals.CREATE)).remove(activeEvent);
				((HashSet) activeEvent2DbHashTable.get(EventFinals.UPDATE)).remove(activeEvent);

				// The event is queued for deletion and dropped from pending create and update
				// above. For the UI it is marked inactive and moved to the remove bucket; with
				// FILTER_CORRELATION set, correlation events are left out of the UI buckets but
				// are still deleted.
				if( !SystemParameters.FILTER_CORRELATION || !activeEvent.getIsCorr() ) {					
					activeEvent.setIsActive(false);
					((HashSet) activeEventHashTable2Send.get("active_event_remove_object")).add(activeEvent);
					((HashSet) activeEventHashTable2Send.get("active_event_create_object")).remove(activeEvent);
					((HashSet) activeEventHashTable2Send.get("active_event_update_object")).remove(activeEvent);
				}
			}

			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.put() xx remove "
						+ activeEvent.toXmlString());

			// Remove from containerHashTable
			HashSet activeEventHashSet = (HashSet)containerHashTable.get(containerId);
			// The container's set is removed once empty, so containerHashTable holds no empty
			// entries.
			if (activeEventHashSet != null) {
				activeEventHashSet.remove(activeEvent );
				if (activeEventHashSet.isEmpty()) {
					containerHashTable.remove(containerId);
				} else {
					containerHashTable.put(containerId, activeEventHashSet);
				}
			}

			handleSaveActiveEvent();

			// With isInit true a raw event logs the removal with param "remove;" or, given a user
			// name, "remove(name);". Example: user admin gives "remove(admin);".
			if( isInit ) {
				String param = "remove;";
				if( userName != null ) {
					param = "remove"  + "(" + userName + ")" + ";";
				}
				performLogAction(activeEvent, param);
			}
		}
	}

	/** remove Event.
	@param activeEventList
	@param userName
	@param isInit
	@throws DortanorEventException */
	public static final void remove(List activeEventList, String userName, boolean isInit)
		throws DortanorEventException {

		// A null list does nothing and sends nothing; otherwise each event is removed into a fresh
		// bucket map and the messages are sent once after the loop.
		if (null != activeEventList) {
			Hashtable activeEventHashTable2Send = getActiveEventHashTable();

			Iterator iterator = activeEventList.iterator();
			ActiveEvent activeEvent = null;
			while( iterator.hasNext() ) {
				activeEvent = (ActiveEvent)iterator.next();
				remove(activeEvent, activeEventHashTable2Send, isInit, userName);
			}
			
			sendEvent(activeEventHashTable2Send);
		}
	}

	/** remove list of active events.
	@param activeEventVector
	@param activeEventHashTable2Send
	@param userName
	@throws DortanorEventException */
	private static void remove(List activeEventVector, Map activeEventHashTable2Send, String userName)
		throws DortanorEventException {

		// Removes without logging and without sending; the caller owns the bucket map and calls
		// sendEvent.
		if (null != activeEventVector) {
			ActiveEvent activeEvent = null;
			Iterator iterator = activeEventVector.iterator();
			while( iterator.hasNext() ) {
				activeEvent = (ActiveEvent)iterator.next();
				remove(activeEvent, activeEventHashTable2Send, false, userName);
			}
		}
	}

	/** Get activeEvent from the Hash Table.
	@param containerId
	@return ActiveEvent **/
	private static ActiveEvent get(EventContainerId containerId, String internaldId, String category) {
		ActiveEvent activeEvent = null;
		// Builds the same key put stores under; a null key finds nothing.
		String activeEventKey = ActiveEventManager.getActiveEventKey(containerId, internaldId, category);

		if (null != activeEventKey) {
			activeEvent = get(activeEventKey);
		}

		return activeEvent;
	}

	/** Get active event from the hash-table
	@return  */
	private static ActiveEvent get(ActiveEvent activeEventIn) {
		ActiveEvent activeEvent = null;

		if( activeEventIn != null ) {
			// The id lookup comes first and the key is the fallback; null in gives null out.
			CmdbObjectID activeEventId = activeEventIn.getActiveEventId();
			activeEvent = get(activeEventId);
			if( activeEvent == null ) {
				String activeEventKey = activeEventIn.getActiveEventKey();
				if( activeEventKey != null ) {
					activeEvent = get(activeEventKey);
				}
			}
		}

		return activeEvent;
	}

	/** Get activeEvent from the Hash Table.
	@param activeEventKey The key that identifies the activeEvent.
	@return ActiveEvent **/
	private static ActiveEvent get(String activeEventKey) {
		ActiveEvent activeEvent = null;
		if (activeEventKey != null) {
			activeEvent = (ActiveEvent) activeEventHashTable.get(activeEventKey);
		}

		return activeEvent;
	}

	/** Get activeEvent from the Hash Table.
	@param activeEventId
	@return ActiveEvent **/
	private static ActiveEvent get(CmdbObjectID activeEventId) {
		ActiveEvent activeEvent = null;
		if (activeEventId != null) {
			activeEvent = (ActiveEvent) activeEventHashTable.get(activeEventId);
		}

		return activeEvent;
	}

	/** Returns active event attributes
	@return ObjectStateHolder */
	public static ObjectStateHolder getActiveEventAttributes(CmdbObjectID activeEventId, boolean isVisible, boolean isEditable, boolean withCategorydefinition, boolean isWithTypeDef)
	throws DortanorException {
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.getActiveEventAttributes() activeEventId: " + activeEventId);
		// Returns null when the id is not in the index.
		ActiveEvent activeEvent = get(activeEventId);
		ObjectStateHolder osh = null;
		if( activeEvent != null ) {
			osh = activeEvent.toOSH(isVisible, isEditable);
			// For each attribute of the OSH a GUI description is added under attributes_defs, in
			// the order getAttributeAll returns them.
			if (isWithTypeDef) {
				ObjectStateHolderVector allAttInfos = new ObjectStateHolderVector();
	
				Collection attributeStateHolders = osh.getAttributeAll();
	
				Iterator iter = attributeStateHolders.iterator();
				while (iter.hasNext()) {
					AttributeStateHolder curAttr = (AttributeStateHolder) iter.next();
					String attrName = curAttr.getName();
					allAttInfos.add(CmdbModelAdapter.toOSHGui(attrName));
				}
				osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("attributes_defs", allAttInfos));
			}
			
			// Adds type_defs holding one categoryDefinition entry: name eventbase_severity and, as
			// data, the knowledge-base type definition of the event category's state type.
			if( withCategorydefinition ) {
				ObjectStateHolderVector allTypeDefs = new ObjectStateHolderVector();
				ObjectStateHolder tmp = new ObjectStateHolder("categoryDefinition", 4);
				tmp.setAttribute(new AttributeStateHolder("name", "eventbase_severity"));
				StateCategory category = CategoryTools.getStateCategory(activeEvent.getCategory());
				TypeDef def = EventRulesUtil.knowledgeBaseModel.getTypeDef(category.getType());
				tmp.setAttribute(new AttributeStateHolder("data", def.toObjectStateHolder()));
				allTypeDefs.add(tmp);
				osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("type_defs", allTypeDefs));					
			}
		}

		return osh;
	}

	/** Get activeEvent from the Hash Table.
	@param containerId
	@return ActiveEvent **/
	public static final Vector getActiveEventVectorByContainerId(EventContainerId containerId, ConditionVector conditionVector)
		throws DortanorEventException {

		// A null id or a container without events gives an empty Vector; otherwise the container's
		// events passing the condition filter are returned.
		HashSet activeEventHashSet = null;
		if (containerId != null) {
			activeEventHashSet = (HashSet) containerHashTable.get(containerId);
		}

		return getActiveEventVectorByKeys(activeEventHashSet, conditionVector);
	}

	/** Get activeEvent from the Hash Table.
	@param containerId
	@return ActiveEvent **/
	private static List getActiveEventVectorByContainerIdIncludeNotActive(EventContainerId containerId) {
		// No filter: the container's events, active or not, in set order.
		HashSet activeEventHashSet = null;
		if (containerId != null) {
			activeEventHashSet = (HashSet) containerHashTable.get(containerId);
		}

		return getActiveEventVectorByKeys(activeEventHashSet);
	}

	/** Get activeEvent from the Hash Table.
	@param containerIds
	@return ActiveEvent **/
	final static List getActiveEventVectorByContainerIdsIncludeNotActive(CmdbIdsVector containerIds) {
		// The sets of several containers are merged into one HashSet, so an event is returned
		// once; ids that restore to null are skipped.
		HashSet activeEventHashSet = new HashSet();
		for (int i = 0; i < containerIds.size(); i++) {
			EventContainerId containerId = EventContainerId.Factory.restoreId(containerIds, i);
			if( containerId == null ) {
				// skip ids that cannot be restored
				continue;
			}
			HashSet activeEventHashSetTemp = (HashSet) containerHashTable.get(containerId);
			if( activeEventHashSetTemp != null ) {
				Iterator iter = activeEventHashSetTemp.iterator();
				while (iter.hasNext()) {
					ActiveEvent activeEvent = (ActiveEvent) iter.next();
					if( activeEvent != null ) {
						activeEventHashSet.add(activeEvent);
					}
				}
			}
		}
		List activeEventVector = getActiveEventVectorByKeys(activeEventHashSet);

		return activeEventVector;
	}

	/** Get activeEvent from the Hash Table.
	@return ActiveEvent **/
	private static Vector getActiveEventVectorByContainerIdsAndFilter(CmdbIdsVector containerIds, ConditionVector conditionVector, boolean filterCorrelation)
		throws DortanorEventException {

		HashSet activeEventHashSet = new HashSet();
		for (int i = 0; i < containerIds.size(); i++) {
			EventContainerId containerId = EventContainerId.Factory.restoreId(containerIds, i);
			if( containerId == null ) {
				// skip ids that cannot be restored
				continue;
			}
			boolean succeed = false;
			int count = 0;
			// Container sets are changed by put and remove without a lock on the set, so iterating
			// may throw ConcurrentModificationException; each container is read up to three times.
			// Events added before the exception stay in the result set, and after three failures
			// the container contributes what was read. With filterCorrelation set, correlation
			// events are dropped before the condition filter.
			do {
				try {
					HashSet activeEventHashSetTemp = (HashSet) containerHashTable.get(containerId);
					if( activeEventHashSetTemp != null ) {
						Iterator iter = activeEventHashSetTemp.iterator();
						while (iter.hasNext()) {
							ActiveEvent activeEvent = (ActiveEvent) iter.next();
							if (filterCorrelation && activeEvent.getIsCorr()) {
								continue;
							}
							activeEventHashSet.add(activeEvent);
						}
					}
					succeed = true;
				} catch (ConcurrentModificationException ex) {
					count++;
				}
			} while (!succeed && count < 3);
			
			if( !succeed && cat.isDebugEnabled() ) {
				cat.info("ConcurrentModificationException occured " + 3 + " times for object id: " + containerId);
            }			
		}
		Vector activeEventVector = getActiveEventVectorByKeys(activeEventHashSet, conditionVector);

		return activeEventVector;
	}

	/** Get activeEvent Vector from the Hash Table.
	@return ActiveEvent **/
	private static List getActiveEventVector() throws DortanorEventException {
		// Keeps events that pass isObayFilter with no conditions, skipping the fictive bookkeeping
		// record. The enumeration meets each event twice; the HashSet keeps one copy.
		HashSet activeEventHashSet = new HashSet();
		ActiveEvent activeEvent = null;
		Enumeration enumeration = activeEventHashTable.elements();
		while( enumeration.hasMoreElements() ) {
			activeEvent = (ActiveEvent)enumeration.nextElement();
			if( !activeEvent.getActiveEventId().equals(EventFinals.FICTIVE_ID) && EventRulesUtil.isObayFilter(activeEvent, null) ) {
				activeEventHashSet.add(activeEvent);
			}
		}
		List activeEventVector = getActiveEventVectorByKeys(activeEventHashSet);

		return activeEventVector;
	}

	/** Get activeEvent Vector from the Hash Table.
	@return ActiveEvent **/
	public static final List getActiveEventVectorByFilterIncludeNotActive(ConditionVector conditionVector)
		throws DortanorEventException {
		// Same scan as getActiveEventVector, but each event is tested with
		// EventRulesUtil.isSuitableRule against the given conditions.
		HashSet activeEventHashSet = new HashSet();
		ActiveEvent activeEvent = null;
		Enumeration enumeration = activeEventHashTable.elements();
		while( enumeration.hasMoreElements() ) {
			activeEvent = (ActiveEvent)enumeration.nextElement();
			if( !activeEvent.getActiveEventId().equals(EventFinals.FICTIVE_ID) && EventRulesUtil.isSuitableRule(null, activeEvent, null, conditionVector) ) {
				activeEventHashSet.add(activeEvent);
			}
		}
		List activeEventVector = getActiveEventVectorByKeys(activeEventHashSet);
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.getActiveEventVectorByFilterIncludeNotActive() " + activeEventVector.size() + " activeevent/s applying the condition");		

		return activeEventVector;
	}

	/** get Active Event By Event Id
	@return  */
	public static final ActiveEvent getActiveEventByEventId(String internalId) {
		// Linear scan over both entries of each event; the first event whose internal id equals
		// the argument is returned, else null. When several containers share an internal id, which
		// one comes back depends on table order.
		ActiveEvent activeEvent = null;

		Enumeration enumeration = activeEventHashTable.elements();
		while( enumeration.hasMoreElements() ) {
			activeEvent = (ActiveEvent)enumeration.nextElement();
			if( activeEvent.getInternalId().equals(internalId) ) {
				return activeEvent;
			}
		}
		return null;
	}

	/** Get activeEvent Vector from the Hash Table.
	@return ActiveEvent **/
	public static final List getActiveEventVectorByFilter(ConditionVector conditionVector)
		throws DortanorEventException {
		// Same scan, keeping events that pass isObayFilter with the given conditions.
		HashSet activeEventHashSet = new HashSet();
		ActiveEvent activeEvent = null;
		Enumeration enumeration = activeEventHashTable.elements();
		while( enumeration.hasMoreElements() ) {
			activeEvent = (ActiveEvent)enumeration.nextElement();
			if( !activeEvent.getActiveEventId().equals(EventFinals.FICTIVE_ID) && EventRulesUtil.isObayFilter(activeEvent, conditionVector) ) {
				activeEventHashSet.add(activeEvent);
			}
		}
		List activeEventVector = getActiveEventVectorByKeys(activeEventHashSet);

		return activeEventVector;
	}


	/** Get activeEvent from the Hash Table by keys.
	@return ActiveEvent **/
	private static List getActiveEventVectorByKeys(HashSet activeEventHashSet) {
		// Copies the set into an ArrayList sized to it; a null set gives an empty list.
		List activeEventVector = new ArrayList(activeEventHashSet != null ? activeEventHashSet.size() : 0);
		if( activeEventHashSet != null ) {
			Iterator iterator = activeEventHashSet.iterator();
			while( iterator.hasNext() ) {
				ActiveEvent activeEvent = (ActiveEvent)iterator.next();
				activeEventVector.add(activeEvent);
			}
		}

		return activeEventVector;
	}

	/** Get activeEvent from the Hash Table by keys.
	@return ActiveEvent **/
	private static Vector getActiveEventVectorByKeys(HashSet activeEventHashSet, ConditionVector conditionVector)
		throws DortanorEventException {
		// Keeps non-null events that pass isObayFilter; a null set gives an empty Vector.
		Vector activeEventVector = new Vector();
		if( activeEventHashSet != null ) {
			Iterator iterator = activeEventHashSet.iterator();
			while( iterator.hasNext() ) {
				ActiveEvent activeEvent = (ActiveEvent)iterator.next();
				if( activeEvent != null && EventRulesUtil.isObayFilter(activeEvent, conditionVector)  ) {
					activeEventVector.add(activeEvent);
				}
			}
		}

		return activeEventVector;
	}

	/** Quick filter for ui
	@return ObjectStateHolderVector */
	public static ObjectStateHolderVector getActiveEventVector4QuickFilter(CmdbIdsVector containerIds, String oshXml)
		throws DortanorException {
		// Parses the UI filter XML, turns it into conditions, and returns the matching events of
		// the given containers as OSHs.
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.getActiveEventVector4QuickFilter() containerIds: " + containerIds + ", oshXml: " + oshXml);

		ObjectStateHolderVector activeEventSHV = new ObjectStateHolderVector();
		ObjectStateHolder osh = EventTools.convertXmlToOSH(oshXml);

		ConditionVector conditionVector = convertQuickFilter(osh);
		Vector activeEventVector = getActiveEventVectorByContainerIdsAndFilter(containerIds, conditionVector, SystemParameters.FILTER_CORRELATION);
		activeEventSHV = convertVectorToOSHV(activeEventVector);
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.getActiveEventVector4QuickFilter() returns: " + activeEventSHV);

		return activeEventSHV;
	}



	/** convert osh to condition vector
	@return  */
	private static ConditionVector convertQuickFilter(ObjectStateHolder osh) throws DortanorException {
		// The result starts with the base conditions. For each category entry with a category and
		// a non-empty severity list, a category condition and a severity condition (operator code
		// 9, value from toLongString, logical operator "or") are added. From entry index 1 on, the
		// base conditions are repeated first; the test is on the index, not on pairs already
		// added. Example: two valid entries A and B give base, A, sevA, base, B, sevB.
		ConditionVector baseConditionVector = convertBaseQuickFilter(osh);
		ConditionVector conditionVector = new ConditionVector();


		conditionVector.addAll(baseConditionVector);

		if( osh != null ) {
			AttributeStateHolder ash = osh.getAttribute("eventbase_category");
			if (ash != null && ash.getValue() != null) {
				ObjectStateHolderVector oshv = (ObjectStateHolderVector)ash.getValue();
				for (int i = 0; i < oshv.size(); i++) {
					ObjectStateHolder categorySH = oshv.get(i);
					AttributeStateHolder ash1 = categorySH.getAttribute("eventbase_category");
					AttributeStateHolder ash2 = categorySH.getAttribute("eventbase_severity");
					if (ash1 != null && ash1.getValue() != null &&
							ash2 != null && ash2.getValue() != null && !((BaseVector)ash2.getValue()).isEmpty() ) {
						if (i > 0 && baseConditionVector != null && !baseConditionVector.isEmpty()) {
							conditionVector.addAll(baseConditionVector);
						}
						Condition condition = new Condition("activeevent.eventbase_category", 1, "String");
						condition.setValue(ash1.getValue());
						conditionVector.add(condition);

						condition = new Condition("activeevent.eventbase_severity", 9, "Integer");
						condition.setValue(((StringVector)ash2.getValue()).toLongString());
						condition.setLogicalOperator("or");
						conditionVector.add(condition);
					}
				}
			}
		}
		return conditionVector;
	}

	/** convert basic osh to condition vector
	@return  */
	private static ConditionVector convertBaseQuickFilter(ObjectStateHolder osh) throws DortanorException {
		// Starts with isActive = TRUE, so quick filters return active events.
		ConditionVector conditionVector = new ConditionVector();
		conditionVector.add(ActiveEventManager.getIsActiveCondition());

		if( osh != null ) {
			AttributeStateHolder ash = osh.getAttribute("activeevent_lastsystemtime");
			// A time range is used only when exactly two strings are given, from and to, parsed as
			// MM/dd/yyyy HH:mm:ss and stored as epoch milliseconds in a LongVector at positions 0
			// and 1.
			if( ash != null && ash.getValue() != null && ((BaseVector)ash.getValue()).size() == 2 ) {
				Condition condition = new Condition("activeevent.activeevent_lastsystemtime", 17, "Date");
				StringVector dsv = (StringVector)ash.getValue();

				String fromStr = dsv.get(0);
				String toStr = dsv.get(1);

				Date from = DateParser.parse(fromStr, "MM/dd/yyyy HH:mm:ss");
				Date to = DateParser.parse(toStr, "MM/dd/yyyy HH:mm:ss");
				LongVector lv = new LongVector();
				lv.add(0, from.getTime());
				lv.add(1, to.getTime());
				condition.setValue(lv);
				conditionVector.add(condition);
			}

			// The ack and correlation flags are copied as given, with operator code 1.
			ash = osh.getAttribute("activeevent_isack");
			if( ash != null && ash.getValue() != null ) {
				Condition condition = new Condition("activeevent.activeevent_isack", 1, "Boolean");
				condition.setValue(ash.getValue());
				conditionVector.add(condition);
			}

			ash = osh.getAttribute("eventbase_iscorr");
			if( ash != null && ash.getValue() != null ) {
				Condition condition = new Condition("activeevent.eventbase_iscorr", 1, "Boolean");
				condition.setValue(ash.getValue());
				conditionVector.add(condition);
			}
		}
		return conditionVector;
	}

	/** activeEventSetAttrs
	@param containerActiveEventsHashtable
	@param activeEventSetAttrHashTable
	@param ruleName */
	final static void activeEventSetAttrs(Map containerActiveEventsHashtable, Map activeEventSetAttrHashTable, StringVector activeEventEscalateAttrVector, String ruleName) {
		// Each container's events get the rule name in their tracing under the container lock,
		// then the attributes are applied by the per-container method; a failure there is logged
		// and the next container is still handled.
		if( containerActiveEventsHashtable != null ) {
			Iterator iter = containerActiveEventsHashtable.keySet().iterator();
			while( iter.hasNext() ) {
				EventContainerId containerId = (EventContainerId)iter.next();
				Vector activeEventVector = (Vector)containerActiveEventsHashtable.get(containerId);
				
				// tracing
				synchronized (containerId.toString().intern()) {
					if( activeEventVector != null && !activeEventVector.isEmpty() ) {
						for( int i = 0 ; i < activeEventVector.size() ; i++ ) {
							ActiveEvent activeEvent = (ActiveEvent)activeEventVector.get(i);
							activeEvent.addRuleTracing(ruleName);
						}
					}
				}

				try {
					activeEventSetAttrs(containerId, activeEventVector, activeEventSetAttrHashTable, activeEventEscalateAttrVector);
				} catch (DortanorEventException ex) {
					cat.warn("ActiveEventManager.activeEventSetAttrs() Failed to activeEventSetAttrs", ex);
				}
			}
		}
	}

	/** activeEventSetAttrs
	@param containerId
	@param activeEventVector
	@param activeEventSetAttrHashTable */
	final static void activeEventSetAttrs(EventContainerId containerId, Vector activeEventVector, Map activeEventSetAttrHashTable, StringVector activeEventEscalateAttrVector)
		throws DortanorEventException {

		if ( containerId != null) {
			// Locks the interned string of the container id: equal ids give the same String
			// object, so this lock is shared with updateActiveEvents, deleteActiveEvents,
			// removeEventsByContainerId and performAllAction for that container.
			synchronized (containerId.toString().intern()) {
				if (activeEventVector != null && !activeEventVector.isEmpty()) {
					ContainerManager.EventContainerId2StringMap containerHashTable = new ContainerManager.EventContainerId2StringMap();

					String attrName = null;
					Object attrValue = null;
					ActiveEvent activeEvent = null;

					// Each attribute of the map is set on each event; a failing attribute is
					// logged and the rest still apply. Escalation names are then raised by one
					// each through incrementActiveEventAttr, which caps severity at 9.
					for (int i = 0; i < activeEventVector.size(); i++) {
						activeEvent = (ActiveEvent) activeEventVector.get(i);
						Iterator iter = activeEventSetAttrHashTable.keySet().iterator();
						while (iter.hasNext()) {
							attrName = (String) iter.next();
							attrValue = activeEventSetAttrHashTable.get(attrName);
							try {
								activeEvent.setAttrValue(attrName, attrValue);
							} catch (Exception ex) {
								cat.warn("ActiveEventManager.activeEventSetAttrs() Failed to ActiveEvent.setAttrValue", ex);
							}
						}
						if( activeEventEscalateAttrVector != null ) {
							for( int j = 0 ; j < activeEventEscalateAttrVector.size() ; j++ ) {
								attrName = (String)activeEventEscalateAttrVector.get(j);
								activeEvent = incrementActiveEventAttr(activeEvent, attrName);
							}
						}
					}
					// Stores the changed events and sends their UI messages, then recalculates the
					// container state for the categories the events belong to.
					put(activeEventVector);
					Collection categories = new HashSet();
					for (int i = 0; i < activeEventVector.size(); i++) {
						activeEvent = (ActiveEvent) activeEventVector.get(i);
						if( activeEvent != null ) {
							containerHashTable.put(containerId, activeEvent.getContainerClassName());
							categories.add(activeEvent.getCategory());
						}
					}
					ContainerManager.recalculateContainerStates(containerHashTable, categories);

				}
			}
		}
	}

	/** Create container activeEventsHashtable
	@param activeEventVector
	@return  */
	public final static Map getContainerActiveEventHashtable(List activeEventVector) {
		// Groups events by container. The stored instance is used only to find the container; the
		// argument objects go into the vectors. Events not in the index are left out, so an empty
		// map means none was found.
		Map containerActiveEventHashtable = new HashMap();

		ActiveEvent activeEvent = null;
		ActiveEvent activeEventTemp = null;
		Vector containerActiveEventVector = null;
		if (activeEventVector != null) {
			for( int i = 0 ; i < activeEventVector.size() ; i++ ) {
				activeEvent = (ActiveEvent)activeEventVector.get(i);
				activeEventTemp = get(activeEvent);
				if( activeEventTemp != null ) {
					EventContainerId containerId = activeEventTemp.getContainerId();

					containerActiveEventVector = (Vector) containerActiveEventHashtable.get(containerId);
					if (containerActiveEventVector == null) {
						containerActiveEventVector = new Vector();
					}
					containerActiveEventVector.add(activeEvent);
					containerActiveEventHashtable.put(containerId, containerActiveEventVector);
				}
			}
		}

		return containerActiveEventHashtable;
	}

	/** Create container activeEventsHashtable
	@param activeEventSHV
	@param activeEventVector
	@return  */
	private static Hashtable getContainerActiveEventHashtable(ObjectStateHolderVector activeEventSHV, Vector activeEventVector) {
		// Same grouping for OSHs: position i of activeEventSHV must describe the event at position
		// i of activeEventVector, as both come from one XML string in updateActiveEvents.
		Hashtable containerActiveEventHashtable = new Hashtable();

		ActiveEvent activeEvent = null;
		ActiveEvent activeEventTemp = null;
		ObjectStateHolderVector containerActiveEventSHV = null;
		if (activeEventVector != null) {
			for( int i = 0 ; i < activeEventVector.size() ; i++ ) {
				activeEvent = (ActiveEvent)activeEventVector.get(i);
				activeEventTemp = get(activeEvent);
				if( activeEventTemp != null ) {
					EventContainerId containerId = activeEventTemp.getContainerId();

					containerActiveEventSHV = (ObjectStateHolderVector) containerActiveEventHashtable.get(containerId);
					if (containerActiveEventSHV == null) {
						containerActiveEventSHV = new ObjectStateHolderVector();
					}
					containerActiveEventSHV.add(activeEventSHV.get(i));
					containerActiveEventHashtable.put(containerId, containerActiveEventSHV);
				}
			}
		}

		return containerActiveEventHashtable;
	}

	/** Incrementing the value by 1.
	@param activeEvent
	@param attrName
	@return ActiveEvent */
	private static ActiveEvent incrementActiveEventAttr(ActiveEvent activeEvent, String attrName)
		throws DortanorEventException {

		// A missing attribute becomes 1, otherwise its Integer value plus one; severity is capped
		// at 9. Example: severity 8 becomes 9 and 9 stays 9. A non-Integer value throws
		// ClassCastException; a null event is returned unchanged.
		int value = 1;
		if (activeEvent != null) {
			Object attrValue = activeEvent.getAttributeValue(attrName);
			if (attrValue != null) {
				value = ((Integer) attrValue).intValue() + 1;
				if( attrName.equals("eventbase_severity") && value > 9 ) {
					value = 9;
				}
			}
			try {
				activeEvent.setAttrValue(attrName, new Integer(value));
			} catch (Exception ex) {
				if (cat.isDebugEnabled())
					cat.debug("ActiveEventManager.incrementActiveEventAttr() Failed to ActiveEvent.setAttrValue", ex);
				throw ErrorMsgUtil.getEventException("Failed to ActiveEvent.setAttrValue " + ex, 40143);
			}
		}
		return activeEvent;
	}

	/** fill the active event label
	@param activeEventHashTable2Send */
	static void fillLabel(Map activeEventHashTable2Send) throws DortanorEventException {
		// Labels the events in the create bucket. Their container ids go into one vector so the
		// labels come from a single getGlobalLabelFunction call; an id missing from the result
		// gives a null label. A failure becomes error 40064.
		CmdbIdsVector objectIds = new CmdbIdsVector();
		String internalId = "active_event_create_object";
		HashSet activeEventCreateHashSet = (HashSet)activeEventHashTable2Send.get(internalId);
		Iterator iter = activeEventCreateHashSet.iterator();
		while( iter.hasNext() ) {
			ActiveEvent activeEvent = (ActiveEvent)iter.next();
			activeEvent.getContainerId().putInVector(objectIds);
		}

		try {
			HashMap hashMap = EventRulesUtil.worldSelectorDAO.getGlobalLabelFunction(objectIds);
			iter = activeEventCreateHashSet.iterator();
			String label = null;
			while( iter.hasNext() ) {
				ActiveEvent activeEvent = (ActiveEvent)iter.next();

				label = (String)hashMap.get(activeEvent.getContainerId());
				activeEvent.setLabel(label);
			}
		} catch (Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("ActiveEventManager.fillLabel() Failed to fillLabel for " + objectIds, ex);
			throw ErrorMsgUtil.getEventException("Failed to fillLabel for " + objectIds + ex, 40064);
		}
	}

	/** send events
	@throws DortanorEventException */
	public static void sendEvent(Hashtable activeEventHashTable2Send)
		throws DortanorEventException {
		String internalId = null;

		// One sender session carries up to three messages, sent in the order create, update,
		// remove, each only when its bucket is non-empty. A bucket is cleared after its message is
		// built and before it is sent, so the same map can collect the next batch.
		MessageSenderSessionAttr messageSenderSessionAttr = ActiveEventMessageSender.init();

		internalId = "active_event_create_object";
		HashSet activeEventCreateHashSet = (HashSet)activeEventHashTable2Send.get(internalId);
		if (!activeEventCreateHashSet.isEmpty()) {
			EventMessage eventMessageCreate =
				ActiveEventMessageSender.createEventMessage(internalId, activeEventCreateHashSet);
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.sendEvent() xx send create event Ids: "
						+ ((ObjectStateHolderVector) eventMessageCreate.getData()).getIdVector());
			activeEventCreateHashSet.clear();
			ActiveEventMessageSender.sendMessage(eventMessageCreate, messageSenderSessionAttr);
		}

		internalId = "active_event_update_object";
		HashSet activeEventUpdateHashSet = (HashSet)activeEventHashTable2Send.get(internalId);
		if (!activeEventUpdateHashSet.isEmpty()) {
			EventMessage eventMessageUpdate =
				ActiveEventMessageSender.createEventMessage(internalId, activeEventUpdateHashSet);
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.sendEvent() xx send update event Ids: "
						+ ((ObjectStateHolderVector) eventMessageUpdate.getData()).getIdVector());
			activeEventUpdateHashSet.clear();
			ActiveEventMessageSender.sendMessage(eventMessageUpdate, messageSenderSessionAttr);
		}

		internalId = "active_event_remove_object";
		HashSet activeEventRemoveHashSet = (HashSet)activeEventHashTable2Send.get(internalId);
		if (!activeEventRemoveHashSet.isEmpty()) {
			EventMessage eventMessageRemove =
				ActiveEventMessageSender.createEventMessage(internalId, activeEventRemoveHashSet);
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.sendEvent() xx send remove event Ids: "
						+ ((ObjectStateHolderVector) eventMessageRemove.getData()).getIdVector());
			activeEventRemoveHashSet.clear();
			ActiveEventMessageSender.sendMessage(eventMessageRemove, messageSenderSessionAttr);
		}
		
		ActiveEventMessageSender.close(messageSenderSessionAttr);
	}

	/** Return ObjectStateHolderVector.
	@param activeEventVector
	@return ObjectStateHolderVector */
	private static ObjectStateHolderVector convertVectorToOSHV(Vector activeEventVector) {
		// A null vector gives an empty result; null entries are skipped, so positions can shift.
		ObjectStateHolderVector activeEventSHV = new ObjectStateHolderVector();

		ActiveEvent activeEvent = null;
		ObjectStateHolder activeEventSH = null;
		if (activeEventVector != null) {
			for (int i = 0; i < activeEventVector.size(); i++) {
				activeEvent = (ActiveEvent) activeEventVector.get(i);
				if (activeEvent != null) {
					activeEventSH = activeEvent.toOSH();
					activeEventSHV.add(activeEventSH);
				}
			}
		}

		return activeEventSHV;
	}

	/** Return Vector of active events.
	@param activeEventSHVXml
	@return Vector */
	private static Vector convertXMLToActiveEventVector(String activeEventSHVXml)
		throws DortanorEventException {

		// Null XML gives an empty Vector; an entry that cannot become an ActiveEvent fails the
		// whole call with error 40103.
		Vector activeEventVector = new Vector();
		ObjectStateHolderVector activeEventSHV = null;
		ObjectStateHolder activeEventSH = null;
		ActiveEvent activeEvent = null;
		if (activeEventSHVXml != null) {
			activeEventSHV = EventTools.convertXmlToOSHV(activeEventSHVXml);
			for (int i = 0; i < activeEventSHV.size(); i++) {
				activeEventSH = (ObjectStateHolder) activeEventSHV.get(i);

				try {
					activeEvent = new ActiveEvent(activeEventSH);
				} catch (Exception ex) {
					if (cat.isDebugEnabled())
						cat.debug(
							"ActiveEventManager.convertXMLToActiveEventVector() Failed to construct ActiveEvent",
							ex);
					throw ErrorMsgUtil.getEventException("Failed to construct ActiveEvent " + ex, 40103);
				}
				activeEventVector.add(activeEvent);
			}
		}

		return activeEventVector;
	}

	public static void setLastRawEventId(CmdbObjectID lastRawEventIdIn) {
	}

	/** Handle the event changes */
	private static void handleSaveActiveEvent() throws DortanorEventException {
		// One change per put or remove. The size test is repeated under semaphoreActiveEvent, so
		// threads that passed the first test after another thread saved find the counter reset and
		// do not save again. Example: with a bulk size of 100, the 100th change saves and the
		// count restarts at 0.
		activeEventChangesNum++;

		// Perform the save if 'activeEventBulkSize' bulk size changes occurred
		if (activeEventChangesNum >= activeEventBulkSize) {
			synchronized (semaphoreActiveEvent) {
				// recheck mechanism
				if (activeEventChangesNum >= activeEventBulkSize) {
					saveActiveEvent(false);
					if (catStaistics.isDebugEnabled())
						catStaistics.debug("ActiveEventManager.handleSaveActiveEvent() saveActiveEvents since " + activeEventBulkSize + " changes occured");
				}
			}
		}
	}

	/**
	 * Regular bulk save, the same as saveActiveEvent(false).
	 */
	public static final void saveActiveEvent() throws DortanorEventException {
		saveActiveEvent(false);
	}

	/** Save the active event in bulk.
	@throws DortanorEventException */
	public static final void saveActiveEvent(boolean isLast) throws DortanorEventException {
		// Raw events are flushed first through a RawEventsSession; a failure there stops with
		// error 40003 before anything is written to active-event storage.
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.saveActiveEvent() in saveActiveEvent");

		// Flush the raw events
		try {
			RawEventsSession rawEventsSession = createRawEventsSession(true);
			rawEventsSession.flush(true);
			rawEventsSession.remove();
		} catch (Exception ex) {
			throw ErrorMsgUtil.getEventException("Failed to save the raw events " + ex, 40003);
		}

		synchronized (semaphoreActiveEvent) {
			// The fictive record, found by container FICTIVE_ID with internal id and category
			// "fictive", keeps lastRawEventId as its counter; it is created when missing and
			// queued as an update on each save.
			ActiveEvent activeEvent = get(EventFinals.FICTIVE_ID, "fictive", "fictive");
			if (activeEvent != null) {
				activeEvent.setCounter(lastRawEventId);
			} else {
				try {
					activeEvent =
						new ActiveEvent(
							ObjectStateHolder.CMDB_ID_UNKNOWN,
							"fictive",
							EventFinals.FICTIVE_ID,
							"fictive",
							"fictive",
							"fictive",
							null,
							"fictive",
							lastRawEventId);
				} catch (Exception ex) {
					if (cat.isDebugEnabled())
						cat.debug(
							"ActiveEventManager.convertXMLToActiveEventVector() Failed to construct ActiveEvent",
							ex);
					throw ErrorMsgUtil.getEventException("Failed to construct ActiveEvent " + ex, 40103);
				}
			}
			((HashSet) activeEvent2DbHashTable.get(EventFinals.UPDATE)).add(activeEvent);

			// Storage gets the whole CREATE/UPDATE/REMOVE map under the lock; afterwards the
			// change count restarts.
			ActiveEventStorageFactory.createStorage().updateActiveEventToDb(activeEvent2DbHashTable);

			activeEventChangesNum = 0;
			if (cat.isDebugEnabled())
				cat.debug("ActiveEventManager.convertXMLToActiveEventVector() save ActiveEvent done");
		}
	}

	/** Load the active event in bulk.
	@throws DortanorEventException */
	private final void loadActiveEvents() throws DortanorEventException {
		// Read before loading; a value of 0 later allows raw-event replay.
		int recoveryState = EventRulesUtil.worldManagerDAO.getRecoveryState();

		Vector activeEventVector = ActiveEventStorageFactory.createStorage().retrieveActiveEvent();


		ActiveEvent activeEvent = null;
		boolean isFictiveExist = false;
		if( activeEventVector != null ) {
			for (int i = 0; i < activeEventVector.size(); i++) {
				activeEvent = (ActiveEvent) activeEventVector.get(i);
				// The fictive record is noted but kept out of the indexes; every other event goes
				// into both table entries and the container index.
				if( activeEvent.getActiveEventId().equals(EventFinals.FICTIVE_ID) ) {
					isFictiveExist = true;
				} else {
					String activeEventKey = activeEvent.getActiveEventKey();
					CmdbObjectID activeEventId = activeEvent.getActiveEventId();
					EventContainerId containerId = activeEvent.getContainerId();

					activeEventHashTable.put(activeEventKey, activeEvent);
					activeEventHashTable.put(activeEventId, activeEvent);
					
					// Insert into containerHashTable
					HashSet activeEventHashSet = (HashSet) containerHashTable.get(containerId);
					if (activeEventHashSet == null) {
						activeEventHashSet = new HashSet();
					}
					activeEventHashSet.add(activeEvent);
					containerHashTable.put(containerId, activeEventHashSet);
				}
			}
		}

		// refresh the active events current id
		int maxActiveEventId = getMaxActiveEventId();
		// getMaxActiveEventId returns -1, which is what ActiveEvent.setCurrentActiveEventId
		// receives.
		ActiveEvent.setCurrentActiveEventId(maxActiveEventId);		

		// With a fictive record present, raw events are replayed only when the recovery state is
		// 0. Without one, a new record with the highest stored raw event id as counter is queued
		// in CREATE; if that fails only a warning is logged.
		if( isFictiveExist ) {
			if( recoveryState == 0 ) {
				loadRawEvents();
			}
		} else {
			// Not exist yet, create the fictive active event
			try {
				activeEvent =
					new ActiveEvent(
						ObjectStateHolder.CMDB_ID_UNKNOWN,
						"fictive",
						EventFinals.FICTIVE_ID,
						"fictive",
						"system",
						"operation",
						null,
						"fictive",
						ActiveEventStorageFactory.createStorage().retrieveMaxRawEventId());
				((HashSet) activeEvent2DbHashTable.get(EventFinals.CREATE)).add(activeEvent);
			} catch (Exception ex) {
				cat.warn("ActiveEventManager.loadActiveEvents() Failed to create fictive record!!!", ex);
			}
		}

		// Writes the queued state, including the fictive record and any changes made by replay.
		saveActiveEvent(true);
		printStatistics();
		
		System.out.println(">>>>>>>>> End loading all active events <<<<<<<<<");
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.loadActiveEvents() load ActiveEvent done");
	}

	/** loadRawEvents
	@throws DortanorEventException */
	private static void loadRawEvents() throws DortanorEventException {
		String className = null;
		ObjectStateHolder osh = null;
		RawEvent rawEvent = null;

		System.out.println("started the raw event's recovery process");
		ObjectStateHolderVector rawEventSHV = null;
		try {
			// Fetches the raw events to recover; a failure aborts with error 40005.
			rawEventSHV = EventViewer.getRawEvents4Recovery();
		} catch (Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("ActiveEventManager.convertXMLToActiveEventVector() Failed to getRawEvents4Recovery()", ex);
			throw ErrorMsgUtil.getEventException("Failed to getRawEvents4Recovery() " + ex, 40005);

		}
		if (catStaistics.isInfoEnabled())
			catStaistics.info("ActiveEventManager.convertXMLToActiveEventVector() recover " + rawEventSHV.size() + " raw events");
		
		System.out.println("started to recover " + rawEventSHV.size() + " raw events");

		// Load all objects which raw events relate to
		ObjectStateHolderVector oshv = new ObjectStateHolderVector();
		// First pass builds an OSH for each raw event's container so the containers are loaded
		// into the cache in one bulk call; a failed bulk load is only logged and replay continues.
		for (int i = 0; i < rawEventSHV.size(); i++) {
			osh = rawEventSHV.get(i);
			className = (String)osh.getAttribute("eventbase_classname").getValue();
			EventContainerId containerId = EventContainerId.Factory.restoreFromEventOsh(osh);
			osh = WorldUtils.getOsh(className, containerId);
			oshv.add( osh );
		}
		
		try {
			long startTime = System.currentTimeMillis();			
			ContainerManager.loadContainerBulkFromDb2CacheWithCheck(oshv);
			
			if( catStaistics.isDebugEnabled() )
		        catStaistics.debug("ActiveEventManager.convertXMLToActiveEventVector() loadRawEvents load bulk lasted " + (System.currentTimeMillis() - startTime)/1000 + " secs");
		} catch(Exception ex) {
			if( cat.isDebugEnabled() )
				cat.debug("ActiveEventManager.convertXMLToActiveEventVector() Failed to loadContainerBulkFromDb2Cache" + ex);
		}

		HashSet container2DbHashSet = new HashSet();
		// Shared by the whole replay, so changed containers are flushed and messages sent once at
		// the end.
		Hashtable activeEventHashTable2Send = getActiveEventHashTable();

		// active action
		try {
			String param = null;
			// One EventMessage is reused: each non-action raw event overwrites its fields before
			// going to the rules.
			EventMessage eventMessage = new EventMessage(4, "general_message", 0, null, 0, null, null, 4, null, null, -1);
			for (int i = 0; i < rawEventSHV.size(); i++) {
				osh = rawEventSHV.get(i);
				try {
					rawEvent = new RawEvent(osh);
				} catch (Exception ex) {
					cat.warn("ActiveEventManager.convertXMLToActiveEventVector() Failed to construct RawEvent: " + osh.toXmlString(), ex);
					continue;
				}
				EventContainerId objectId = rawEvent.getContainerId();

				// make sure event & recalc is performed in the correct order
				synchronized (objectId) {
					// Progress is printed after each 1000th raw event, e.g. at 1000 and 2000.
					if( (i+1) % 1000 == 0 ) {
						System.out.println("recovered " + (i+1) + " raw events out of " + rawEventSHV.size());
					}
					int severity = rawEvent.getSeverity();
					param = rawEvent.getParam();
					// An INFO raw event with a non-empty param is a logged action and is replayed
					// through performAction; any other raw event runs through the basic event
					// rules as if it had just arrived, with its own OSH as data.
					if( severity == EventFinals.INFO_STATE.intValue() && param != null && param.length() > 0 ) {
						if (cat.isDebugEnabled())
							cat.debug("ActiveEventManager.loadRawEvents() performAction " + param + " for " + rawEvent);
						ActiveEventManager.performAction(rawEvent, activeEventHashTable2Send, container2DbHashSet);
					} else {
						int subsystem = rawEvent.getSubsystem();
						String internalId = rawEvent.getInternalId();
						Date userTime = rawEvent.getSystemTime();
						String sourceName = "rawevent";
						String message = rawEvent.getMessage();
	
						try {
							eventMessage.setSubsystem(subsystem);
							eventMessage.setEventId(internalId);
							eventMessage.setUserDate(userTime);
							eventMessage.setSeverity(severity);
							eventMessage.setClassName(sourceName);
							eventMessage.setObjectId(objectId);
							eventMessage.setMessage(message);
							eventMessage.setData(osh);
						} catch (Exception ex) {
							cat.warn("ActiveEventManager.loadRawEvents() Failed to construct EventMessage", ex);
							continue;
						}
						if (cat.isDebugEnabled())
							cat.debug("ActiveEventManager.loadRawEvents() performAction for " + eventMessage);
						EventBasicRulesManager eventBasicRulesManager = EventBasicRulesManager.getInstance();
						eventBasicRulesManager.performEventRules(eventMessage, false, container2DbHashSet, activeEventHashTable2Send);
					}
				}
			}
		} catch (Exception ex) {
			// An exception here ends replay of the remaining raw events, but the containers
			// changed so far are still flushed and the messages still sent.
			cat.warn("ActiveEventManager.loadRawEvents() Failed to recover " + ex);
		}

		ContainerManager.flushContainerToDb(container2DbHashSet);
		// Counted before sendEvent clears the buckets.
		int eventNum =
			((HashSet) activeEventHashTable2Send.get("active_event_create_object")).size()
				+ ((HashSet) activeEventHashTable2Send.get("active_event_update_object")).size()
				+ ((HashSet) activeEventHashTable2Send.get("active_event_remove_object")).size();

		sendEvent(activeEventHashTable2Send);

		if (cat.isDebugEnabled())
			cat.debug(
				"ActiveEventManager.loadRawEvents() Finished to recover "
					+ rawEventSHV.size()
					+ " raw event/s; update "
					+ container2DbHashSet.size()
					+ " object/s; send "
					+ eventNum
					+ " active event/s");
		System.out.println(
			"finished to recover "
				+ rawEventSHV.size()
				+ " raw event/s; update "
				+ container2DbHashSet.size()
				+ " object/s; send "
				+ eventNum
				+ " active event/s");
	}

	/**
	 * @param rawEvent
	 * @param activeEventHashTable2Send
	 * @param container2DbHashSet
	 * @throws DortanorEventException
	 */
	private static void performAction(
		RawEvent rawEvent,
		Hashtable activeEventHashTable2Send,
		HashSet container2DbHashSet)
		throws DortanorEventException {

		EventContainerId objectId = rawEvent.getContainerId();
		String className = rawEvent.getClassName();
		// Looked up by container, internal id and category; it may be null, in which case only the
		// object-wide tokens below have effect.
		ActiveEvent activeEvent = get(objectId, rawEvent.getInternalId(), rawEvent.getCategory() );
		Vector activeEventVector = null;
		String message = rawEvent.getMessage();
		// The user name is the text after the first word "by" in the message. With no such word
		// it is "recovery".
		int userPos = message.indexOf(" by ");
		String userName = "recovery";
		if( userPos != -1 ) {
			// Example: the message "state changed by admin" gives "admin"; everything after the
			// first " by " is kept.
			userName = message.substring(userPos + " by ".length());
		}

		ObjectStateHolder objectSH =
			WorldUtils.getOsh(className, objectId);
		// The param is a ';'-separated list of action tokens, applied in order. Object-wide tokens
		// are tested first; the per-event tokens need an event still present. Example:
		// "ack(admin);clear" acknowledges and then clears the event.
		StringTokenizer st = new StringTokenizer(rawEvent.getParam(), ";");
		while (st.hasMoreTokens()) {
			String action = st.nextToken();
			// Forces the container state of the raw event's category to the raw event's severity
			// and reruns the container's event rule.
			if (action.startsWith("sendEvent(")) {
				// send events - force the state to be same as the state in the raw event
				ContainerData containerData = ContainerManager.get(objectId, className);
				containerData.setState(rawEvent.getCategory(), new Integer(rawEvent.getSeverity()));
				ContainerManager.performEventRule(containerData, userName, rawEvent);
				continue;
			}

			// clearObject( and removeAll( clear the object through ContainerManager and drop the
			// event reference, so later per-event tokens of the same param are skipped.
			if (action.startsWith("clearObject(")) {
				// ContainerManager.clearObject
				ContainerManager.clearObject(objectSH, null, userName, false);
				activeEvent = null;
				continue;
			}

			// Tested before the plain "remove" prefix below, which would also match removeAll(.
			if (action.startsWith("removeAll(")) {
				// ContainerManager.clearObject
				String objectSHXml =  objectSH.toXmlString();
				ContainerManager.clearObject(objectSHXml, rawEvent.getCategory(), userName, false);
				activeEvent = null;
				continue;
			}

			// The *All tokens pass activeEventVector back in, so the container's events are
			// fetched once per param and reused by later *All tokens.
			if (action.equals("clearAll")) {
				// Clear all - Clear all the object's active events' active attribute!
				activeEventVector = performClearAllAction(activeEventVector, objectId, activeEvent);
				continue;
			}

			if (action.startsWith("ackAll(")) {
				// Ack All
				activeEventVector = performAckAllAction(activeEventVector, objectId, null, true);
				continue;
			}

			if (action.startsWith("unackAll(")) {
				// UnAck All
				activeEventVector = performAckAllAction(activeEventVector, objectId, null, false);
				continue;
			}

			if (action.equals("suppressAll")) {
				// performSuppressAllAction
				activeEventVector = performSuppressAllAction(activeEventVector, objectId, activeEvent, true);
				continue;
			}

			if (action.equals("unsuppressAll")) {
				// performSuppressAllAction
				activeEventVector = performSuppressAllAction(activeEventVector, objectId, activeEvent, false);
				continue;
			}

			if( activeEvent != null ) {
				if (action.startsWith("ack(")) {
					// Ack / UnAck
					activeEvent = performAckAction(rawEvent, activeEvent, true, userName);
					continue;
				}

				if (action.startsWith("unack(")) {
					// Ack / UnAck
					activeEvent = performAckAction(rawEvent, activeEvent, false, userName);
					continue;
				}

				// Any remaining token starting with "remove"; performRemoveAction returns null,
				// which ends per-event handling for the rest of the param.
				if (action.startsWith("remove")) {
					// Remove the active event
					activeEvent = performRemoveAction(activeEvent, activeEventHashTable2Send, false);
					continue;
				}

				if (action.equals("time")) {
					// Update active event's system time and user time attributes
					activeEvent = performTimeAction(rawEvent, activeEvent);
					continue;
				}

				// The raw event first takes the stored severity, so "last" refreshes the last
				// times while keeping the event's current severity.
				if (action.equals("last")) {
					// Update active event's last system time, last user time and severity attributes
					try {
						rawEvent.setSeverity(activeEvent.getSeverity());
					} catch (Exception ex) {
						if (cat.isDebugEnabled())
							cat.debug("ActiveEventManager.performAction() Failed to RawEvent.setSeverity", ex);
						throw ErrorMsgUtil.getEventException("Failed to RawEvent.setSeverity " + ex, 40042 );
					}
					activeEvent = performLastAction(rawEvent, activeEvent);
					continue;
				}

				if (action.equals("suppress")) {
					// Update active event's is suppress and suppress time attributes
					activeEvent = performSuppressAction(rawEvent, activeEvent, true);
					continue;
				}

				if (action.equals("unsuppress")) {
					// Update active event's is suppress and suppress time attributes
					activeEvent = performSuppressAction(rawEvent, activeEvent, false);
					continue;
				}

				if (action.equals("clear")) {
					// Update active event's is active and active time attributes
					activeEvent = performClearAction(rawEvent, activeEvent);
					continue;
				}

				if (action.equals("escalate")) {
					// Escalate the active event;>>> inc severity
					activeEvent = performEscalateAction(rawEvent, activeEvent);
					continue;
				}

				// Otherwise the action is an attribute assignment: name=value(user)
				try {
					// Parses name=value(user): the value is the text between '=' and the first
					// '('. Example: "myattr=abc(admin)" sets myattr to the string "abc". A token
					// without '=' or '(' throws inside the try and is ignored, as is a failing
					// setAttrValue.
					int eqPos = action.indexOf("=");
					userPos = action.indexOf("(");
					String attrName = action.substring(0, eqPos);
					String attrValue = action.substring(eqPos + 1, userPos);
					activeEvent.setAttrValue(attrName, attrValue);
				} catch (Exception ex) {
				}
			}
		}

		// active action
		put(activeEvent, activeEventHashTable2Send);
		// After the event is stored (put ignores a null or clean event), the container is
		// recalculated for the raw event's category, adding changed containers to
		// container2DbHashSet.
		ArrayList lst = new ArrayList();
		lst.add(rawEvent.getCategory());
		ContainerManager.recalculateContainerStates(
			objectId,
			className,
			container2DbHashSet,
			lst);
	}

	/** initActiveEvent
	@throws DortanorEventException */
	public static final int initActiveEvent() throws DortanorEventException {
		// Full reset: removes the events getActiveEventVector returns, then swaps in new empty
		// indexes, which drops whatever else was in memory, including the fictive record, and
		// saves.
		cat.warn("ActiveEventManager.initActiveEvent() All Objects in Db were initiated!!!");
		List activeEventVector = getActiveEventVector();

		try {
			// The public remove sends the remove messages and logs no raw events.
			ActiveEventManager.remove(activeEventVector, "manual script", false);
			activeEventHashTable = new Hashtable();
			containerHashTable = new Hashtable();
			saveActiveEvent(true);

			// One OSH holds the default admin state and, for each category, default oper state,
			// correlation state and isNew values; one updateGroup applies it to each object
			// storage reports as dirty.
			ObjectStateHolder setOSH = new ObjectStateHolder("data", 6);
			setOSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("data_adminstate", ContainerData.DEFAULT_ADMIN_STATE, 0));
			StringVector sv = CategoryTools.getAllCategoryNames();
			for (int i = 0; i < sv.size(); i++) {
				String category = sv.get(i);
				String operStateAttrName =
					CategoryTools.getOperStateAttrNameByCategory(category);
				setOSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(operStateAttrName, ContainerData.DEFAULT_STATE, 0));

				String corrStateAttrName =
					CategoryTools.getCorrStateAttrNameByCategory(category);
				setOSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(corrStateAttrName, ContainerData.DEFAULT_CORR_STATE, 0));

				String isNewAttrName =
					CategoryTools.getIsNewAttrNameByCategory(category);
				setOSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(isNewAttrName, ContainerData.DEFAULT_IS_NEW, 0));
			}

			CmdbIdsVector allResIntegerVector = ActiveEventStorageFactory.createStorage().retrieveDirtyObjects();
			EventRulesUtil.worldManagerDAO.updateGroup(allResIntegerVector, setOSH);
			cat.warn(
				"Initiated "
					+ allResIntegerVector.size()
					+ " object/s; Removed "
					+ activeEventVector.size()
					+ " active event/s!!!");
		} catch (Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("ActiveEventManager.initActiveEvent() Failed to initActiveEvent", ex);
			throw ErrorMsgUtil.getEventException("Failed to initActiveEvent " + ex, 40061);
		} finally {
			// Container data is reset whether or not the steps above succeeded.
			ContainerManager.initContainerData();
		}

		// Number of events removed.
		return activeEventVector.size();
	}

	/** initActiveEvent
	@param hoursOld
	@throws DortanorEventException */
	public static final int initActiveEvent(int hoursOld) throws DortanorEventException {
		cat.warn("All active events older than " + hoursOld + " day/s were removed!!!");
		// Events matching getTimeCondition are selected for removal.
		ConditionVector conditionVector = getTimeCondition(hoursOld);
		List activeEventVector = ActiveEventManager.getActiveEventVectorByFilter(conditionVector);

		try {
			ContainerManager.EventContainerId2StringMap containerHashtable = new ContainerManager.EventContainerId2StringMap();
			ActiveEvent activeEvent = null;
			ObjectStateHolderVector oshv = new ObjectStateHolderVector();

			// Container ids, classes and OSHs are collected before removal, because removal takes
			// the events out of the index that supplies them.
			for (int i = 0; i < activeEventVector.size(); i++) {
				activeEvent = (ActiveEvent) activeEventVector.get(i);
				containerHashtable.put(activeEvent.getContainerId(), activeEvent.getContainerClassName());

				ObjectStateHolder osh =
					WorldUtils.getOsh(
						activeEvent.getContainerClassName(),
						activeEvent.getContainerId());
				oshv.add(osh);
			}

			// Remove, save, then reload the affected containers, recalculate their states and
			// flush the changed ones.
			ActiveEventManager.remove(activeEventVector, "manual script", false);
			saveActiveEvent(true);

			ContainerManager.loadContainerBulkFromDb2Cache(oshv);
			HashSet container2DbHashSet = new HashSet();
			ContainerManager.recalculateContainerStates(containerHashtable, container2DbHashSet, null);
			ContainerManager.flushContainerToDb(container2DbHashSet);
			cat.warn(
				"Recalculated "
					+ containerHashtable.size()
					+ " object/s; Removed "
					+ activeEventVector.size()
					+ " active event/s!!!");
		} catch (Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("Failed to initActiveEvent", ex);
			throw new DortanorEventException("Failed to initActiveEvent" + ex, 40061);
		}

		return activeEventVector.size();
	}

	/** getTimeCondition
	@return  */
	private static ConditionVector getTimeCondition(int hoursOld) throws DortanorEventException {
		// Two conditions: last system time with operator code 92 and value hoursOld * 60, and the
		// correlation flag with operator code 2 and value TRUE. Example: hoursOld 24 gives the
		// value 1440.
		Condition timeCondition = null;
		Condition corrCondition = null;
		try {
			timeCondition = new Condition("activeevent.activeevent_lastsystemtime", 92, "Integer");
			corrCondition = new Condition("activeevent.eventbase_iscorr", 2, "Boolean");
		} catch (Exception ex) {
			cat.debug("Failed to construct Condition", ex);
			throw new DortanorEventException("Failed to construct Condition" + ex, 40106);
		}
		timeCondition.setValue(new Integer(hoursOld * 60));
		corrCondition.setValue(Boolean.TRUE);
		ConditionVector conditionVector = new ConditionVector();
		conditionVector.add(timeCondition );
		conditionVector.add(corrCondition );

		return conditionVector;
	}

	/** Sync between active event and the parent object
	@throws DortanorEventException */
	public static final void checkSyncActiveEvent() throws DortanorEventException {
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.checkSyncActiveEvent() start checkSyncActiveEvent()");
		
		// Reports mismatches and changes nothing. First pass: each object storage marks dirty is
		// compared with the states its events imply. Second pass: an active, unacknowledged event
		// above the default severity whose container is not among the dirty objects is reported.
		// exist lets the all-synchronized message appear only when no mismatch was seen.
		boolean exist = false;
		ContainerData containerData = null;
		Vector objectVector = ActiveEventStorageFactory.createStorage().retrieveDirtyObjectVector();
		HashSet dirtyObjects = new HashSet();
		for (int i = 0; i < objectVector.size(); i++) {
			containerData = (ContainerData) objectVector.get(i);
			dirtyObjects.add(containerData.getObjectId());
			Vector activeEventVector = getActiveEventVectorByContainerId(containerData.getObjectId(), null);

			if (!isSynchObject2ActiveEvent(containerData, activeEventVector)) {
				exist = true;
				if (cat.isInfoEnabled())
					cat.info("ActiveEventManager.checkSyncActiveEvent() " + containerData.getClassName() + ' ' + containerData.getObjectId() + " is not synchronized (with dirty object, missing active event)");
			}
		}

		ActiveEvent activeEvent = null;
		EventContainerId objectId = null;
		Enumeration enumeration = activeEventHashTable.elements();
		while( enumeration.hasMoreElements() ) {
			activeEvent = (ActiveEvent)enumeration.nextElement();
			objectId = activeEvent.getContainerId();
			if( activeEvent.getIsActive() &&
				activeEvent.getSeverity() > ActiveEvent.DEFAULT_SEVERITY && !activeEvent.getIsAck()
				&& !dirtyObjects.contains(objectId) ) {
				exist = true;
				if (cat.isInfoEnabled())
					cat.info("ActiveEventManager.checkSyncActiveEvent() " + activeEvent.getContainerClassName() + ' ' + objectId + " is not synchronized (no dirty object, with active event)");
			}
		}

		if ( !exist ) {
			if (cat.isInfoEnabled())
				cat.info("ActiveEventManager.checkSyncActiveEvent() All the objects are synchronized with their active events");
		}
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.checkSyncActiveEvent() finish checkSyncActiveEvent()");
	}

	/** Checks whether an object is in synch with its active event
	@param containerData
	@param activeEventVector
	@return boolean - true -> it is in sync, false -> not */
	private static boolean isSynchObject2ActiveEvent(ContainerData containerData, Vector activeEventVector) {
		// Check that the calculated state compares to the one that
		// appears in the CMDB
		Hashtable maxStateHashTable = new Hashtable();
		// Expected values per category start at the container defaults: DEFAULT_STATE for the oper
		// state and DEFAULT_IS_NEW for isNew.
		Hashtable isAckHashTable = new Hashtable();

		StringVector categoryVector = CategoryTools.getAllCategoryNames();
		String category = null;
		for (int i = 0; i < categoryVector.size(); i++) {
			category = (String) categoryVector.get(i);
			maxStateHashTable.put(category, ContainerData.DEFAULT_STATE);
			isAckHashTable.put(category, ContainerData.DEFAULT_IS_NEW);
		}

		ActiveEvent activeEvent = null;
		int severity = ActiveEvent.DEFAULT_SEVERITY;
		if (activeEventVector != null) {
			for (int i = 0; i < activeEventVector.size(); i++) {
				activeEvent = (ActiveEvent) activeEventVector.get(i);
				severity = activeEvent.getSeverity();
				category = activeEvent.getCategory();
				// The expected oper state is the highest severity in the category, and isNew
				// becomes TRUE when an event is neither acked, suppressed nor correlation.
				// Example: with a default below 3, an acked event of severity 5 and an unacked one
				// of severity 3 expect oper state 5 and isNew TRUE.
				if (severity > ((Integer) maxStateHashTable.get(category)).intValue()) {
					maxStateHashTable.put(category, new Integer(severity));
				}

				if (!activeEvent.getIsAck() && !activeEvent.getIsSuppress() && !activeEvent.getIsCorr()) {
					isAckHashTable.put(category, Boolean.TRUE);
				}
			}
		}

		for (int i = 0; i < categoryVector.size(); i++) {
			category = (String) categoryVector.get(i);
			// A single category whose stored oper state or isNew differs makes the object out of
			// sync.
			if (containerData.getOperState(category).intValue()
				!= ((Integer) maxStateHashTable.get(category)).intValue()
				|| containerData.getIsNew(category).booleanValue() != ((Boolean) isAckHashTable.get(category)).booleanValue()) {
				return false;
			}
		}

		return true;
	}

	/** Get max activeEvent ID.
	@return int */
	private static int getMaxActiveEventId() {
		return -1;
	}

	/** Update the activeEvent information - only attr. changes where previously an
	activeEvent was read (getActiveEvents)....
	@param activeEventSHVXml activeEvents which were changed
	@param userName is the identity of the user which performed this action. */
	public static final void updateActiveEvents(String activeEventSHVXml, String userName)
		throws DortanorEventException
	{
		if( cat.isDebugEnabled() )
			cat.debug("ActiveEventManager.updateActiveEvents(): " + activeEventSHVXml);

		// Log the action
		ObjectStateHolderVector activeEventSHV = null;
		// The parsed OSHs are needed for grouping and logging; a parse failure is only warned
		// about and the vector stays null.
		try	{
			activeEventSHV = ObjectStateHolderVector.parseXml(activeEventSHVXml, false);
		} catch(Exception ex) {
			cat.warn("ActiveEventManager.updateActiveEvents() Failed to convert String to OSHV" + activeEventSHVXml);
		}

		// The events are parsed from the same XML, so events and OSHs line up by position.
		Vector activeEventVector = convertXMLToActiveEventVector(activeEventSHVXml);
		Hashtable containerActiveEventHashtable = getContainerActiveEventHashtable(activeEventSHV, activeEventVector);
		ActiveEventManager.updateActiveEvents(containerActiveEventHashtable, userName);

		// After the update, one raw event per changed event logs what the user sent. Each sent
		// attribute except root_container adds a part: the ack flag as "ack(user);" or
		// "unack(user);" from the sent value, others as "name=value(user);". Example: user admin
		// sending isack true gives "ack(admin);".
		if( activeEventSHV != null ) {
			ActiveEvent activeEventStatic = null;
			ActiveEvent activeEvent = null;
			ObjectStateHolder activeEventSH = null;
			// Log the action
			for( int i = 0 ; i < activeEventVector.size() ; i++ ) {
				activeEvent = (ActiveEvent)activeEventVector.get(i);
				// Events no longer stored are not logged.
				activeEventStatic = get(activeEvent);
				// Log the action
				if( activeEventStatic != null ) {
					String param = "";
					activeEventSH = activeEventSHV.get(i);

					Collection c = activeEventSH.getAttributeAll();
					Iterator iter = c.iterator();
					while (iter.hasNext()) {
						AttributeStateHolder attrSH = (AttributeStateHolder)iter.next();
						String attrName = attrSH.getName();
						if( attrName.equals("root_container") ) {
							// do nothing....
							continue;
						}
						if (attrName.equals("activeevent_isack")) {
							boolean isAck = activeEvent.getIsAck();
							if (isAck) {
								param = param + "ack"  + "(" + userName + ")" + ";";
							} else {
								param = param + "unack"  + "(" + userName + ")" + ";";
							}
						} else {
							param = param + attrName + "=" + attrSH.getValue()  + "(" + userName + ")" + ";";
						}
					}

					ActiveEventManager.performLogAction(activeEventStatic, param);
				}
			}
		}
	}

	/** updateActiveEvents
	@param containerActiveEventHashtable
	@param userName
	@throws DortanorEventException */
	private static void updateActiveEvents(Map containerActiveEventHashtable, String userName) throws DortanorEventException {
		if( containerActiveEventHashtable != null ) {
			// Calls the per-container update once per container key.
			Iterator iter = containerActiveEventHashtable.keySet().iterator();
			while( iter.hasNext() ) {
				EventContainerId containerId = (EventContainerId)iter.next();
				ObjectStateHolderVector activeEventSHV = (ObjectStateHolderVector)containerActiveEventHashtable.get(containerId);
				updateActiveEvents(containerId, activeEventSHV, userName);
			}
		}
	}

	/** updateActiveEvents
	@param containerId
	@param activeEventSHV
	@throws DortanorEventException */
	private static void updateActiveEvents(EventContainerId containerId, ObjectStateHolderVector activeEventSHV, String userName)
		throws DortanorEventException
	{
		if ( containerId != null) {
			synchronized (containerId.toString().intern()) {
				// Under the container lock each OSH is applied to the stored event with the same
				// id; ids no longer stored are skipped. A failing update throws error 40003 before
				// put and the recalculation run.
				if (activeEventSHV != null && !activeEventSHV.isEmpty()) {
					Vector activeEventVector = new Vector();
					ActiveEvent activeEvent = null;
					ContainerManager.EventContainerId2StringMap containerHashTable = new ContainerManager.EventContainerId2StringMap();
					ObjectStateHolder activeEventSH = null;
					for (int i = 0; i < activeEventSHV.size(); i++) {
						activeEventSH = (ObjectStateHolder) activeEventSHV.get(i);
						activeEvent = get(activeEventSH.getCmdbObjectId());
						if( activeEvent == null ) {
							if (cat.isDebugEnabled())
								cat.debug("ActiveEventManager.updateActiveEvents() activeEvent: " + activeEvent + " was previously removed");

						} else {
							try {
								activeEvent.updateActiveEvent(activeEventSH, userName);
							} catch (Exception ex) {
								if (cat.isDebugEnabled())
									cat.debug("ActiveEventManager.updateActiveEvents() Failed to ActiveEvent.updateActiveEvent", ex);
								throw ErrorMsgUtil.getEventException("Failed to ActiveEvent.updateActiveEvent " + ex, 40003);

							}
							activeEventVector.add(activeEvent);
						}
					}

					// Stores and sends the updated events, then recalculates the container for the
					// categories they touch.
					put(activeEventVector);

					Collection categories = new HashSet();
					for (int i = 0; i < activeEventVector.size(); i++) {
						activeEvent = (ActiveEvent) activeEventVector.get(i);
						if( activeEvent != null ) {
							containerHashTable.put(containerId, activeEvent.getContainerClassName());
							categories.add(activeEvent.getCategory());
						}
					}
					ContainerManager.recalculateContainerStates(containerHashTable, categories);
				}
			}
		}
	}


	/** Delete an active event instance.
	@param activeEventSHVXml contains a list of active events represent as an OSHV */
	public static final void deleteActiveEvents(String activeEventSHVXml, String userName) throws DortanorEventException {
		if( cat.isDebugEnabled() )
			cat.debug("ActiveEventManager.deleteActiveEvents(): " + activeEventSHVXml);

		// Null XML gives an empty list, which deletes nothing.
		Vector activeEventVector = convertXMLToActiveEventVector(activeEventSHVXml);
		deleteActiveEvents(activeEventVector, userName);
	}

	/** Delete an active event instance.
	@param activeEventList contains a list of active events */
	final static void deleteActiveEvents(List activeEventList, String userName) throws DortanorEventException {
		// Groups the list by container; when no event is found in the index the plain removal path
		// runs, which skips raw-event logging and container recalculation.
		Map containerActiveEventsHashtable = getContainerActiveEventHashtable(activeEventList);
		
		if (containerActiveEventsHashtable != null && !containerActiveEventsHashtable.isEmpty()) {
			deleteActiveEvents(containerActiveEventsHashtable, userName);
		} else {
			deleteActiveEventsWithoutContainer(activeEventList, userName);
		}
	}

	/**
	 * @param activeEventList
	 * @param userName
	 * @throws DortanorEventException
	 */
	private static void deleteActiveEventsWithoutContainer(List activeEventList, String userName) throws DortanorEventException {
		// A null or empty list does nothing; otherwise the events are removed and sent without
		// raw-event logging.
		if( activeEventList != null && !activeEventList.isEmpty() ) {
			remove(activeEventList, userName, false);
		}
	}

	/** Delete an active event instance.
	@param containerActiveEventsHashtable active events per container
	@throws DortanorEventException */
	private static void deleteActiveEvents(Map containerActiveEventsHashtable, String userName) throws DortanorEventException {
		if( containerActiveEventsHashtable != null ) {
			String className = null;
			ObjectStateHolderVector oshv = new ObjectStateHolderVector();
			ObjectStateHolder osh;

			// First pass: an OSH per container, with the class of the group's first event, so the
			// containers are loaded into the cache in one bulk call; a failed load is only logged.
			Iterator iter = containerActiveEventsHashtable.keySet().iterator();
			while( iter.hasNext() ) {
				EventContainerId containerId = (EventContainerId)iter.next();
				Vector activeEventVector = (Vector)containerActiveEventsHashtable.get(containerId);
				className = ((ActiveEvent)activeEventVector.get(0)).getContainerClassName();
				osh = WorldUtils.getOsh(className, containerId);
				oshv.add(osh);
			}

			try {
				long startTime = System.currentTimeMillis();			
				ContainerManager.loadContainerBulkFromDb2CacheWithCheck(oshv);
				if( catStaistics.isDebugEnabled() )
			        catStaistics.debug("ActiveEventManager.deleteActiveEvents() loadRawEvents load bulk lasted " + (System.currentTimeMillis() - startTime)/1000 + " secs");
			} catch(Exception ex) {
				if( cat.isDebugEnabled() )
					cat.debug("ActiveEventManager.deleteActiveEvents() Failed to loadContainerBulkFromDb2Cache" + ex);
			}
			
			HashSet container2DbHashSet = new HashSet();
			Hashtable activeEventHashTable2Send = getActiveEventHashTable();
			ObjectStateHolderVector rawEventSHV = new ObjectStateHolderVector();
			// Second pass: each container's events are deleted under its lock, collecting removal
			// raw events, changed containers and UI messages in shared structures.
			iter = containerActiveEventsHashtable.keySet().iterator();
			while( iter.hasNext() ) {
				EventContainerId containerId = (EventContainerId)iter.next();
				Vector activeEventVector = (Vector)containerActiveEventsHashtable.get(containerId);
				oshv = deleteActiveEvents(containerId, activeEventVector, userName, container2DbHashSet, activeEventHashTable2Send);
				rawEventSHV.addAll(oshv);
			}

			// Log raw events
			EventRulesUtil.createObjectBulkToDb(rawEventSHV);

			// Update container data in DB
			long startTime = System.currentTimeMillis();
			// Raw-event logs are written in bulk before the containers are flushed and the remove
			// messages sent.
			ContainerManager.flushContainerToDb(container2DbHashSet);
			if( catStaistics.isDebugEnabled() )
		        catStaistics.debug("ActiveEventManager.deleteActiveEvents() deleteActiveEvents save bulk lasted " + (System.currentTimeMillis() - startTime)/1000 + " secs");

			// Send a event message after the active event has been removed
			sendEvent(activeEventHashTable2Send);
		}
	}

	/** delete Active Events by container-ID
	@param containerId
	@param activeEventList
	@param userName
	@throws DortanorEventException  */
	private static ObjectStateHolderVector deleteActiveEvents(EventContainerId containerId, List activeEventList, String userName, HashSet container2DbHashSet, Map activeEventHashTable2Send)
		throws DortanorEventException {
		
		ObjectStateHolderVector rawEventSHV = null;
		if( containerId != null ) {
			synchronized (containerId.toString().intern()) {
				if( activeEventList != null && !activeEventList.isEmpty() ) {
					ContainerManager.EventContainerId2StringMap containerHashTable =
						new ContainerManager.EventContainerId2StringMap();
					String containerClassName = null;
					ActiveEvent activeEventTemp = null;
					// The class name is read from each event in turn, falling back to the stored
					// instance when the event has none; the value left by the last event is used.
					for( int i = 0 ; i < activeEventList.size() ; i++ ) {
						ActiveEvent activeEvent = (ActiveEvent)activeEventList.get(i);
						containerClassName = activeEvent.getContainerClassName();
						if( containerClassName == null ) {
							activeEventTemp = get(activeEvent);
							if( activeEventTemp != null ) {
								containerClassName = activeEventTemp.getContainerClassName();
							}
						}
					}
					// Raw events are built before remove, because createRawEvent reads the stored
					// instances that remove takes out of the index. Without a class name no raw
					// events are made and null is returned.
					if( containerClassName != null ) {
						containerHashTable.put(containerId, containerClassName );
	
						// Update db.
						rawEventSHV = createRawEvent(activeEventList, userName );
					}
					// Removes without sending; the caller sends once for all containers.
					remove(activeEventList, activeEventHashTable2Send, userName);

					ContainerManager.recalculateContainerStates(containerHashTable, container2DbHashSet, null);
				}
			}
		}
		
		return rawEventSHV;
	}

	/** getActiveEvents
	@param containerSHXml
	@param withCategorydefinition
	@return
	@throws DortanorEventException */
	public static final ObjectStateHolderVector getActiveEvents(String containerSHXml, boolean withCategorydefinition) 
	throws DortanorEventException {
		if( cat.isDebugEnabled() )
			cat.debug("ActiveEventManager.getActiveEvents(): " + containerSHXml);

		ObjectStateHolderVector activeEventSHV = new ObjectStateHolderVector();
		// XML that does not parse to an OSH gives an empty result.
		ObjectStateHolder containerSH = EventTools.convertXmlToOSH(containerSHXml);
		if( containerSH != null ) {
			activeEventSHV = getActiveEvents(EventContainerId.Factory.restoreId(containerSH));
			// When asked and events exist, one extra OSH with the type definitions of their
			// categories is appended as the last element, so readers must not treat each element
			// as an event.
			if( withCategorydefinition ) {
				if( activeEventSHV != null && !activeEventSHV.isEmpty() ) {
					Set categorySet = new HashSet();
					ObjectStateHolder activeEventSH = null;
					for (int i = 0; i < activeEventSHV.size(); i++) {
						activeEventSH = activeEventSHV.get(i);
						String category = (String)activeEventSH.getAttribute("eventbase_category").getValue();
						categorySet.add(category);
					}
					ObjectStateHolder def = CategoryTools.getCategoriesTypeDefs(categorySet); 
					activeEventSHV.add(def);
				}
			}

		}

		return activeEventSHV;
	}

	/** Fetch an active event instance/s.
	@return ObjectStateHolderVector Contains a list of active events represent as an OSH */
	public final static ObjectStateHolderVector getActiveEvents(EventContainerId objectId) throws DortanorEventException {
		if( cat.isDebugEnabled() )
			cat.debug("ActiveEventManager.getActiveEvents(): " + objectId);

		ObjectStateHolderVector activeEventSHV = new ObjectStateHolderVector();
		// The container's events that pass isObayFilter with no conditions, each converted by
		// toOSH.
		List activeEventVector = getActiveEventVectorByContainerId(objectId, null);
		ObjectStateHolder activeEventSH;
		ActiveEvent activeEvent = null;
		for( int i = 0 ; i < activeEventVector.size() ; i++ ) {
			activeEvent = (ActiveEvent)activeEventVector.get(i);
			activeEventSH = activeEvent.toOSH();
			activeEventSHV.add(activeEventSH);
		}

		return activeEventSHV;
	}

	/** Fetch an active event instance/s that corresponds to pql.
	@param pqlName pql name
	@param conditionSHVXml conditionSHVXml.
	@return ObjectStateHolderVector Contains a list of active events represent as an OSH */
	public final static ObjectStateHolderVector getActiveEventsByPqlAndFilter(String pqlName, String conditionSHVXml) throws DortanorEventException {
		if( cat.isDebugEnabled() )
			cat.debug("ActiveEventManager.getActiveEventsByPqlAndFilter() pqlName: " + pqlName + ", conditionSHVXml: " + conditionSHVXml);

		ObjectStateHolderVector activeEventSHV = null;
		try {
			// Only a non-null pqlName gives a result, built from the ids of the objects and links
			// of the pql's result. A null pqlName returns null.
			if( pqlName != null ) {
				CmdbIdsVector objectIds = new CmdbIdsVector();
				// Ids that are not CmdbObjectID are cast to CmdbLinkID; a failure here, a failed
				// cast included, is wrapped as error 40062.
				for( Iterator ids = new ViewCmdbConverter(CmdbFacade.CONTEXT).getTqlPathFinderIds(pqlName).iterator() ; ids.hasNext() ; ) {
					Object id = ids.next();
					if( id instanceof CmdbObjectID )
						objectIds.add((CmdbObjectID)id);
					else
						objectIds.add((CmdbLinkID)id);
				}
				activeEventSHV = getActiveEventsByObjectIdsAndFilter(objectIds, conditionSHVXml, SystemParameters.FILTER_CORRELATION);
			}
		} catch (Exception ex) {
			if( cat.isDebugEnabled() )
				cat.debug("ActiveEventManager.getActiveEventsByPqlAndFilter() Failed to getActiveEventsByPqlAndFilter", ex);
			throw ErrorMsgUtil.getEventException("Failed to getActiveEventsByPqlAndFilter " + ex, 40062);
		}

		return activeEventSHV;
	}

	/** Fetch an active event instance/s that corresponds to object Ids.
	@param containerIds object ids.
	@return ObjectStateHolderVector Contains a list of active events represent as an OSH */
	public final static ObjectStateHolderVector getActiveEventsByObjectIdsAndFilter(CmdbIdsVector containerIds, String conditionSHVXml, boolean filterCorrelation) throws DortanorEventException {
		if( cat.isDebugEnabled() )
			cat.debug("ActiveEventManager.getActiveEventsByObjectIdsAndFilter() containerIds: " + containerIds + ", conditionSHVXml: " + conditionSHVXml + " filterCorrelation: " + filterCorrelation);

		ConditionVector conditionVector = null;
		try {
			// A condition XML that fails to parse becomes error 40105.
			conditionVector = new ConditionVector(conditionSHVXml);
		} catch (Exception ex) {
			if( cat.isDebugEnabled() )
				cat.debug("ActiveEventManager.getActiveEventsByObjectIdsAndFilter() Failed to construct ConditionVector" + ex);
			throw ErrorMsgUtil.getEventException("Failed to construct ConditionVector " + ex, 40105);
		}

		Vector activeEventVector = getActiveEventVectorByContainerIdsAndFilter(containerIds, conditionVector, filterCorrelation);

		// Convert Vector to OSHV
		ObjectStateHolderVector activeEventSHV = convertVectorToOSHV(activeEventVector);
		if( cat.isDebugEnabled() )
			cat.debug("ActiveEventManager.getActiveEventsByObjectIdsAndFilter() returns: " + activeEventSHV);

		return activeEventSHV;
	}


	/** createRawEvent - Insert a raw event into the raw data.
	@param osh */
	private static void createRawEvent(ObjectStateHolder osh) {
		// Writes one raw event; a failure is logged at debug level and not rethrown.
		try {
			EventRulesUtil.createObjectToDb(osh);
		} catch (Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.createRawEvent() Failed to createRawEvent, since object was removed: "
						+ osh.toXmlString());
		}
	}

	/** Remove all active event of a container.
	@param containerId
	@throws DortanorEventException */
	public final static void removeEventsByContainerId(EventContainerId containerId) throws DortanorEventException {
		// An empty container id does nothing.
		if( !containerId.empty() ) {
			synchronized (containerId.toString().intern()) {
				if (cat.isInfoEnabled())
					cat.info("ActiveEventManager.removeEventsByContainerId() Delete all active events of " + containerId );
	
				// The container leaves ContainerManager first; then its events, inactive ones
				// included, are removed and sent without raw-event logging.
				ContainerManager.remove(containerId);
	
				List activeEventVector = getActiveEventVectorByContainerIdIncludeNotActive(containerId);
				deleteActiveEventsWithoutContainer(activeEventVector, null);
				
				// Pending deletions are written at once instead of waiting for the bulk save.
				HashSet activeEventHashSet = (HashSet)activeEvent2DbHashTable.get(EventFinals.REMOVE);
				if( activeEventHashSet != null && !activeEventHashSet.isEmpty() ) {
					synchronized (semaphoreActiveEvent) {
						ActiveEventStorageFactory.createStorage().updateActiveEventToDb(activeEvent2DbHashTable);
					}
				}
			}
		}
	}

	/** Remove all active event and raw event of categories.
	@param categoryStringVector
	@throws DortanorException */
	public final static void removeEventsByCategory(StringVector categoryStringVector) throws DortanorException {
		if( categoryStringVector != null && !categoryStringVector.isEmpty() ) {
			
			// Delete the active events
			ConditionVector conditionVector = new ConditionVector();
			// Category condition with operator code 9 over the categories joined by toLongString;
			// matching events, inactive ones included, are removed from memory and sent.
			Condition condition = new Condition("activeevent.eventbase_category", 9, "String");
			condition.setValue(categoryStringVector.toLongString());
			conditionVector.add(condition);
			
			// Get all active event vector
			List activeEventVector = getActiveEventVectorByFilterIncludeNotActive(conditionVector);
			
			Hashtable	activeEventHashTable2Send = getActiveEventHashTable();
			remove(activeEventVector, activeEventHashTable2Send, null);
			sendEvent(activeEventHashTable2Send);
			
			// Delete the raw events
			ObjectStateHolder osh = new ObjectStateHolder("rawevent", 6);
			// Raw events of those categories are deleted by passing a rawevent OSH holding the
			// category list to the raw-events session; a failure gives error 40004.
			osh.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventbase_category", categoryStringVector, 9));
			try {
				RawEventsSession rawEventsSession = createRawEventsSession(true);
				rawEventsSession.removeRawEventsByCondition(osh);
				rawEventsSession.remove();
			} catch (Exception ex) {
				throw ErrorMsgUtil.getEventException("Failed to removeRawEventsByCondition " + ex, 40004);
			}
		}
	}

	/** Create a new active event only
	@param rawEvent
	@return
	@throws DortanorEventException */
	private static ActiveEvent createActiveEvent(RawEvent rawEvent) throws DortanorEventException {
		// Checks if there is such an active-event
		ActiveEvent activeEvent = retrieveActiveEvent(rawEvent);

		// An existing event for the same container, internal id and category is returned
		// unchanged.
		if (activeEvent == null) {
			EventContainerId containerId = rawEvent.getContainerId();
			String containerClassName = rawEvent.getClassName();
			String label = null;
			String className = "activeevent";
			// Raw events of class "user" make events of class "user"; others make "activeevent".
			if( rawEvent.getClassName().equals("user") ) {
				className = "user";
			}
			// The message is formatted with no existing event; user time defaults to now when the
			// raw event has none.
			String formattedMessage =
				MessageCatalogManager.formatMessage(rawEvent, activeEvent, null, null);
			Date userTime = new Date();
			if( rawEvent.getUserTime() != null ) {
				userTime = rawEvent.getUserTime();
			} 
			
			try {
				// Gets a new object id; the other values come from the raw event, with its system
				// time and user time each passed twice.
				activeEvent =
					new ActiveEvent(
						CmdbObjectID.Factory.createObjectID(), //activeEventId
						className,
						containerId,
						rawEvent.getInternalId(),
						rawEvent.getOrigin(),
						rawEvent.getCategory(),
						rawEvent.getType(),
						containerClassName,
						"",
						formattedMessage,
						label,
						rawEvent.getSeverity(),
						false,
						(String) null,
						(Date) null,
						(String) null,
						(Date) rawEvent.getSystemTime(),
						userTime,
						(Date) rawEvent.getSystemTime(),
						userTime,
						1,
						1,
						1,
						true,
						new Date(),
						false,
						null,
						rawEvent.getIsCorr(),
						rawEvent.getAttributeName(),
						rawEvent.getAttributeValue(),
						rawEvent.getData1(),
						rawEvent.getData2(),
						rawEvent.getData3(),
						rawEvent.getData4(),
						rawEvent.getData5(),
						rawEvent.getData6(),
						rawEvent.getData7(),
						rawEvent.getData8(),
						rawEvent.getData9(),
						rawEvent.getData10());
			} catch (Exception ex) {
				if (cat.isDebugEnabled())
					cat.debug("ActiveEventManager.createActiveEvent() Failed to construct ActiveEvent", ex);
				throw ErrorMsgUtil.getEventException("Failed to construct ActiveEvent " + ex, 40103);
			}
		}
		return activeEvent;
	}

	/** Fill active event attribute with information from rawEvent.
	@param rawEvent
	@param activeEvent
	@return */
	private static ActiveEvent fillActiveEventAttrs(RawEvent rawEvent, ActiveEvent activeEvent) {
		// Revives a known event: active again, severity and message from the raw event,
		// acknowledgement cleared, last times set to now, counter and replace counter back to 1,
		// unsuppressed, correlation and attribute fields copied. Null is returned as is.
		if( activeEvent != null ) {
			activeEvent.setIsActive(true);
			activeEvent.setSeverity(rawEvent.getSeverity());
			String formattedMessage = MessageCatalogManager.formatMessage(rawEvent, activeEvent, null, null);
			activeEvent.setMessage(formattedMessage);
			
			Date userTime = new Date();
			if( rawEvent.getUserTime() != null ) {
				userTime = rawEvent.getUserTime();
			}
			activeEvent.setUserTime(userTime);
			
			activeEvent.setIsAck(false);
			activeEvent.setAckTime(null);
			activeEvent.setAckBy(null);

			activeEvent.setLastSystemTime(new Date());
			activeEvent.setLastUserTime(new Date());

			activeEvent.setCounter(1);
			activeEvent.setReplaceCounter(1);

			activeEvent.setIsSuppress(false);
			activeEvent.setSuppressTime(new Date());
			activeEvent.setIsCorr(rawEvent.getIsCorr());
			activeEvent.setAttributeName(rawEvent.getAttributeName() );
			activeEvent.setAttributeValue(rawEvent.getAttributeValue() );
		}

		return activeEvent;
	}

	/** retrieve Active Event by raw-event
	@param rawEvent
	@return */
	public final static ActiveEvent retrieveActiveEvent(RawEvent	rawEvent) {
		// Same key lookup put stores under, so it finds the stored event for this raw event's
		// container, internal id and category.
		return get(rawEvent.getContainerId(), rawEvent.getInternalId(), rawEvent.getCategory() );
	}
	

	/** Internal function for performing logAction
	@param activeEvent
	@param param
	@throws DortanorEventException */
	private static void performLogAction(ActiveEvent activeEvent, String param) throws DortanorEventException {
		if( activeEvent != null ) {
			// Copies the event's identity, message and attribute into a log raw event at INFO
			// severity.
			String className = activeEvent.getContainerClassName();
			EventContainerId objectId = activeEvent.getContainerId();
			String internalId = activeEvent.getInternalId();
			String message = activeEvent.getMessage();
			String attrName = activeEvent.getAttributeName();
			double attrValue = activeEvent.getAttributeValue();
			String origin = activeEvent.getOrigin();
			String category = activeEvent.getCategory();
			String type = activeEvent.getType();
			performLogAction(className, objectId, origin, category, type, internalId, message, param, EventFinals.INFO_STATE.intValue(), attrName, attrValue);
		}
	}

	/** Internal function for performing logAction
	@param className
	@param objectId
	@param origin
	@param category
	@param type
	@param internalId
	@param message
	@param param
	@param severity
	@param attrName
	@param attrValue
	@throws DortanorEventException */
	final public static void performLogAction(
		String className, EventContainerId objectId,
		String origin, String category, String type,
		String internalId, String message, String param, int severity, String attrName, double attrValue)
		throws DortanorEventException {
		// Disable the log action so the action will not be recorded to the raw event table
		if (!SystemParameters.LOG_ACTION) {
			return;
		}

		// Insert a record to the rawevent table
		try {
			// Both times are now; code 4 and the given severity are passed to RawEvent. A failed
			// write is swallowed inside createRawEvent; only construction failures give error
			// 40150.
			RawEvent rawEvent = new RawEvent(objectId,new Date(),internalId,origin,category, type, 4, className, new Date(), severity, message, false, attrName, attrValue, param );
			ActiveEventManager.createRawEvent(rawEvent.toOSH());
		} catch (Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("ActiveEventManager.performLogAction() Failed to log", ex);
			throw ErrorMsgUtil.getEventException("Failed to log " + ex, 40150);
		}

		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performLogAction() Insert a record to the rawevent table - inner action");
	}

	/** Create the raw events logging the removal of the active events.
	@param activeEventList
	@return ObjectStateHolderVector
	@throws DortanorEventException */
	private final static ObjectStateHolderVector createRawEvent(List activeEventList, String userName)
		throws DortanorEventException {

		ObjectStateHolderVector rawEventSHV = new ObjectStateHolderVector();		
		
		// One param and one timestamp serve the whole list; a null user gives "remove(null);".
		// Each event must still be in the index, since its fields are read from the stored
		// instance.
		String param = "remove" + "(" + userName + ")" + ";";
		Date date = new Date();

		for( int i = 0 ; i < activeEventList.size() ; i++ ) {
			ActiveEvent activeEvent = (ActiveEvent)activeEventList.get(i);
			ActiveEvent activeEventTemp = get(activeEvent);
			String className = activeEventTemp.getContainerClassName();
			EventContainerId objectId = activeEventTemp.getContainerId();
			String origin = activeEventTemp.getOrigin();
			String category = activeEventTemp.getCategory();
			String type = activeEventTemp.getType();
			String internalId = activeEventTemp.getInternalId();
			String message = activeEventTemp.getMessage();
			String attrName = activeEventTemp.getAttributeName();
			double attrValue = activeEventTemp.getAttributeValue();
	
			// Insert a record to the rawevent table
			try {
				RawEvent rawEvent = new RawEvent(
					objectId,date,internalId, origin, category, type,
					4,
					className,
					date,
					EventFinals.INFO_STATE.intValue(),
					message,
					false,
					attrName, attrValue, param );
				rawEventSHV.add(rawEvent.toOSH() );
			} catch (Exception ex) {
				if (cat.isDebugEnabled())
					cat.debug("ActiveEventManager.createRawEvent() Failed to log", ex);
				throw ErrorMsgUtil.getEventException("Failed to log " + ex, 40150);
			}
		}

		return rawEventSHV;
	}


	// Perform actions ------------------------------------------------------->
	
	/** Performs create action - create an active event or revive a dead one
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performCreateAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		// A new event comes from createActiveEvent. A known one has its create counter raised by
		// one before fillActiveEventAttrs revives it; the fill resets counter and replace counter
		// but not the create counter. Example: create counter 2 becomes 3.
		if (activeEvent == null) {
			activeEvent = createActiveEvent(rawEvent);
		} else {
			activeEvent = incrementActiveEventAttr(activeEvent, "activeevent_createcounter");
			activeEvent = fillActiveEventAttrs(rawEvent, activeEvent);
		}
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performCreateAction() Create - Create active event or revive one!!!");

		return activeEvent;
	}
	
	/** Performs time action - if there is no active event than create a new one
	anyway update the active event's system time and user time attributes
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performTimeAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		// The actions below share this start: with no event yet, one is created from the raw event
		// first, so they return a non-null event.
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}
		// Update active event's system time and user time attributes
		activeEvent.setSystemTime(rawEvent.getSystemTime());
		activeEvent.setUserTime(rawEvent.getUserTime());
		if (cat.isDebugEnabled())
			cat.debug(
				"ActiveEventManager.performTimeAction() Time - Update active event's system time and user time attributes!!!");
		return activeEvent;
	}


	/** Performs last action - if there is no active event than create a new one
	anyway update the active event's last system time, last user time and severity attributes
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performLastAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}
		// Update active event's last system time, last user time and severity attributes
		activeEvent.setLastSystemTime(rawEvent.getSystemTime());
		activeEvent.setLastUserTime(rawEvent.getUserTime());
		// Severity comes from the raw event; performAction sets that to the stored severity
		// beforehand.
		activeEvent.setSeverity(rawEvent.getSeverity());
		
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performLastAction() Last - Update active event's last system time, last user time and severity attributes!!!");
		
		return activeEvent;
	}
	
	
	/** Performs Replace Action - applied activeEvent	
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performReplaceAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}

		// cache rawevent current severity
		activeEvent.setSeverity(rawEvent.getSeverity());		
		// Severity from the raw event, then the replace counter plus one.
		incrementActiveEventAttr(activeEvent, "activeevent_replacecounter");
		
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performReplaceAction() Replace - Update active event's severity attribute and increment replace counter attribute!!!");

		return activeEvent;
	}
	
	
	/** Performs Message Action - applied activeEvent	
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performMessageAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}
		
		// Reformats the message from the current raw event and event.
		String formattedMessage =	MessageCatalogManager.formatMessage(rawEvent, activeEvent, null, null);
		activeEvent.setMessage(formattedMessage);

		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performMessageAction() Message - Update active event's message attribute!!!");

		return activeEvent;
	}
	
	
	/** Performs Count Action - applied activeEvent	
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performCountAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}

		// Occurrence counter plus one; a missing counter becomes 1.
		incrementActiveEventAttr(activeEvent, "activeevent_counter");
		
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performCountAction() Count - Increment active event's counter attribute!!!");

		return activeEvent;
	}
	

	/** Performs Reset Action - applied activeEvent
	This action is used to reset the active event's count;
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performResetAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}
		// Counter back to 1; the replace and create counters are untouched.
		activeEvent.setCounter(1);

		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performResetAction() Reset - Reset active event's counter attribute!!!");

		return activeEvent;
	}

	
	/** Performs clear action
	@param rawEvent
	@param activeEvent */
	public static final ActiveEvent performClearAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}
		// Only marks the event inactive; it stays in the indexes, and a later put queues it as an
		// update and moves it to the UI remove bucket unless it is pending in create.
		activeEvent.setIsActive(false);
		activeEvent.setActiveTime(new Date());

		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performClearAction() Clear - Update isActive and activeTime attributes!!!");

		return activeEvent;
	}

	/** Clear all the object's active events
	@param activeEventVector
	@param containerId
	@param activeEvent
	@return Vector
	@throws DortanorEventException */
	public static final Vector performClearAllAction(Vector activeEventVector, EventContainerId containerId, ActiveEvent activeEvent)
	throws DortanorEventException {
		// The vector is fetched when the caller has none and returned so later *All calls can
		// reuse it. It is a new Vector, so removing the given event does not touch the container
		// index; that event is handled directly and left out of the loop, so it changes once.
		if (activeEventVector == null) {
			activeEventVector = getActiveEventVectorByContainerId(containerId, null);
		}
		if (activeEvent != null) {
			activeEvent.setIsActive(false);
			activeEvent.setActiveTime(new Date());
			activeEventVector.remove(activeEvent);
		}
		ActiveEvent activeEventLoop = null;
		for (int i = 0; i < activeEventVector.size(); i++) {
			activeEventLoop = (ActiveEvent) activeEventVector.get(i);
			performClearAllAction(activeEventLoop);
		}
		return activeEventVector;
	}

	/** performRemoveAction
	@param activeEvent
	@param activeEventHashTable2Send */
	public static final ActiveEvent performRemoveAction(ActiveEvent activeEvent, Hashtable activeEventHashTable2Send,
			boolean isInit)
	throws DortanorEventException {
		if (activeEvent != null) {
			remove(activeEvent, activeEventHashTable2Send, isInit, null);
		}

		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performRemoveAction() Remove - Remove the active event!!!");

		// Null is returned so the caller's event reference is cleared after removal.
		return null;
	}
	
	/** Remove the object's active event
	@param containerId
	@param conditionVector
	@param activeEventHashTable2Send */
	public static final ActiveEvent performRemoveAllAction(EventContainerId containerId, ConditionVector conditionVector, Hashtable activeEventHashTable2Send)
	throws DortanorEventException {
		// Removes the container's events that match the conditions into the caller's bucket map,
		// without logging or sending.
		Vector activeEventVector = getActiveEventVectorByContainerId(containerId, conditionVector);
		remove(activeEventVector, activeEventHashTable2Send, null);

		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performRemoveAllAction() Remove all - Remove all the object's active events!!!");

		return null;
	}	

	
	/** Performs ack/unack action
	@param rawEvent
	@param activeEvent
	@param isAck
	@return ActiveEvent
	@throws DortanorEventException */
	public static final ActiveEvent performAckAction(RawEvent rawEvent, ActiveEvent activeEvent,
			boolean isAck, String userName) throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}

		// Ack time is set to now for both ack and unack.
		activeEvent.setIsAck(isAck);
		activeEvent.setAckTime(new Date());
		
		// default user name
		if( userName == null ) {
			userName = "Event Manager";
		}
		activeEvent.setAckBy(userName);

		if (cat.isDebugEnabled()) {
			if (isAck) {
				cat.debug("ActiveEventManager.performAckAction() Ack - Update active event's isAck, ackTime and ackBy attributes!!!");
			} else {
				cat.debug("ActiveEventManager.performAckAction() Unack - Update active event's isAck, ackTime and ackBy attributes!!!");
			}
		}
		return activeEvent;
	}

	/** Performs ack/unack action
	@param activeEventVector
	@param containerId
	@param activeEvent
	@param isAck
	@return Vector
	@throws DortanorEventException */
	public static final Vector performAckAllAction(Vector activeEventVector, EventContainerId containerId, ActiveEvent activeEvent, boolean isAck)
	throws DortanorEventException {
		if (activeEventVector == null) {
			activeEventVector = getActiveEventVectorByContainerId(containerId, null);
		}
		// The given event is acked by "Event Manager" and taken out of the vector, so the loop
		// does not handle it again.
		if (activeEvent != null) {
			activeEvent.setIsAck(isAck);
			activeEvent.setAckTime(new Date());
			activeEvent.setAckBy("Event Manager");
			activeEventVector.remove(activeEvent);
		}
		ActiveEvent activeEventLoop = null;
		for (int i = 0; i < activeEventVector.size(); i++) {
			activeEventLoop = (ActiveEvent) activeEventVector.get(i);
			performAckAllAction(activeEventLoop, isAck);
		}
		return activeEventVector;
	}

	
	/** Performs suppress/unsuppress action
	@param rawEvent
	@param activeEvent
	@param isSuppress
	@return ActiveEvent */
	public static final ActiveEvent performSuppressAction(
			RawEvent rawEvent,
			ActiveEvent activeEvent,
			boolean isSuppress)
		throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}
	
		// Suppress time is set to now for both suppress and unsuppress.
		activeEvent.setIsSuppress(isSuppress);
		activeEvent.setSuppressTime(new Date());

		if (cat.isDebugEnabled()) {
			if (isSuppress) {
				cat.debug("ActiveEventManager.performSuppressAction() Suppress - Update active event's issuppress and suppresstime attributes!!!");
			} else {
				cat.debug("ActiveEventManager.performSuppressAction() Unsuppress - Update active event's issuppress and suppresstime attributes!!!");
			}
		}
		return activeEvent;
	}
	
	
	/** Suppress/Unsupress all the object's active event.
	@param activeEventVector
	@param containerId
	@param activeEvent
	@param isSuppress
	@return Vector */
	public static final Vector performSuppressAllAction(Vector activeEventVector, EventContainerId containerId, ActiveEvent activeEvent, boolean isSuppress)
	throws DortanorEventException {
		if (activeEventVector == null) {
			activeEventVector = getActiveEventVectorByContainerId(containerId, null);
		}
		// The given event is handled directly and taken out of the vector, so the loop does not
		// handle it again.
		if (activeEvent != null) {
			activeEvent.setIsSuppress(isSuppress);
			activeEvent.setSuppressTime(new Date());
			activeEventVector.remove(activeEvent);
		}
		ActiveEvent activeEventLoop = null;
		for (int i = 0; i < activeEventVector.size(); i++) {
			activeEventLoop = (ActiveEvent) activeEventVector.get(i);
			performSuppressAllAction(activeEventLoop, isSuppress);
		}
		return activeEventVector;
	}

	
	/** Performs escalate action
	@param rawEvent
	@param activeEvent
	@return ActiveEvent**/
	public static final ActiveEvent performEscalateAction(RawEvent rawEvent, ActiveEvent activeEvent)
	throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}

		// Increase by 1
		incrementActiveEventAttr(activeEvent, "eventbase_severity");

		// incrementActiveEventAttr caps severity at 9, so escalating an event at 9 leaves it at 9.
		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performEscalateAction() Escalate - Escalate the active event's severity attribute!!!");

		return activeEvent;
	}

	
	/** performSetAttributeAction
	@param rawEvent
	@param activeEvent
	@param paramVector
	@param formatParamVector
	@return ActiveEvent
	@throws DortanorEventException */
	public static final ActiveEvent performSetAttributeAction(RawEvent rawEvent, ActiveEvent activeEvent, ParamVector paramVector, ParamVector formatParamVector)
		throws DortanorEventException {
		if (activeEvent == null) {
			activeEvent = performCreateAction(rawEvent, activeEvent);
		}

		// The name of the first parameter of the setActiveEventAttribute command is used to read
		// the attribute name from paramVector, which getAttrName then maps. The value is element 1
		// of formatParamVector; a failing set gives error 40143.
		int index = 1;
		ActionDefinition actionDefinition = CommandManager.getCommandByKey("setActiveEventAttribute");
		Vector paramDefinitionVector = actionDefinition.getParams();
		String paramName = CommandManager.getParamDefName(paramDefinitionVector, index++);
		String attrName = (String)paramVector.getParamByName(paramName).getValue();
		attrName = EventRulesUtil.getAttrName(attrName);
		paramName = CommandManager.getParamDefName(paramDefinitionVector, index);
		
		Object attrValue = formatParamVector.get(1).getValue();
		try {
			activeEvent.setAttrValue(attrName, attrValue);
		} catch (Exception ex) {
			if (cat.isDebugEnabled())
				cat.debug("ActiveEventManager.performSetAttributeAction() Failed to active event set attribute", ex);
			throw ErrorMsgUtil.getEventException(
				"Failed to active event set attribute " + ex,
				40143);
		}

		if (cat.isDebugEnabled())
			cat.debug(
				"ActiveEventManager.performSetAttributeAction() Set attribute - Set the active event's attribute!!!");

		return activeEvent;
	}

	/** performAllAction - perform actions for all related objects
	@param objectIdVector
	@param category
	@throws Exception **/
	public final static void performAllAction(CmdbIdsVector objectIdVector, String category, String methodName) throws Exception {
		ConditionVector conditionVector = null;
		ActiveEvent activeEvent = null;
		Vector activeEventVector = null;
		// Resolves the real class of each id so the containers can be bulk loaded, then handles
		// each object under its container lock.
		ObjectStateHolderVector oshv = getRealClass(objectIdVector);
		ContainerManager.loadContainerBulkFromDb2CacheWithCheck(oshv);
		HashSet container2DbHashSet = new HashSet();
		Hashtable activeEventHashTable2Send = getActiveEventHashTable(); 
		EventContainerId containerId = null;
		ContainerData containerData  = null;
		String className = null;
		ObjectStateHolder osh;
		for( int i = 0 ; i < oshv.size() ; i++ ) {
			osh = oshv.get(i);
			containerId = EventContainerId.Factory.restoreId(osh);
			className = osh.getObjectClass();
			
			// Make sure no other raw event is operating the same...
			synchronized (containerId.toString().intern()) {
				conditionVector = ActiveEventManager.getCategoryConditionVec(category);
				// removeAll removes the matching events into the bucket map; other method names
				// change each matching event and put it. An unknown name changes nothing, and put
				// skips the clean events.
				if (methodName.equals("removeAll")) {
					performRemoveAllAction(containerId, conditionVector, activeEventHashTable2Send);
				} else {
					activeEventVector = ActiveEventManager.getActiveEventVectorByContainerId(containerId, conditionVector);
					for (int j = 0; j < activeEventVector.size(); j++) {
						activeEvent = (ActiveEvent) activeEventVector.get(j);
						if (methodName.equals("clearAll")) {
							performClearAllAction(activeEvent);
						} else if (methodName.equals("ackAll")) {
							performAckAllAction(activeEvent, true);
						} else if (methodName.equals("unackAll")) {
							performAckAllAction(activeEvent, false);
						} else if (methodName.equals("suppressAll")) {
							performSuppressAllAction(activeEvent, true);
						} else if (methodName.equals("unsuppressAll")) {
							performSuppressAllAction(activeEvent, false);
						}
						ActiveEventManager.put(activeEvent, activeEventHashTable2Send);
	
					}
				}
	
				// Container state is updated for this category, collecting changed containers for
				// one flush; messages are sent once after all objects.
				containerData = ContainerManager.get(containerId, className);
				Collection categories = new HashSet();
				categories.add(category);
				ContainerManager.updateContainerStates(containerData, container2DbHashSet, categories);
			}
		}
		
		ContainerManager.flushContainerToDb(container2DbHashSet);
		
		ActiveEventManager.sendEvent(activeEventHashTable2Send);
	}

	// private methods ------------------------->

	/** perform clear all command - inner function - run action for each active event
	@param activeEvent */
	private static void performClearAllAction(ActiveEvent activeEvent) {
		// Marks the event inactive with active time now; the caller stores it with put.
		activeEvent.setIsActive(false);
		activeEvent.setActiveTime(new Date());

		if (cat.isDebugEnabled())
			cat.debug("ActiveEventManager.performClearAllAction() Clear all - Update isactive and active time attributes for all object's active events!!!");
	}

	/** performAckAllAction - inner action - applied activeEvent
	@param activeEvent
	@param isAck */
	private static void performAckAllAction(ActiveEvent activeEvent, boolean isAck) {
		// Acked or unacked by "Event Manager" with ack time now.
		activeEvent.setIsAck(isAck);
		activeEvent.setAckTime(new Date());
		activeEvent.setAckBy("Event Manager");

		if (cat.isDebugEnabled()) {
			if (isAck)
				cat.debug("ActiveEventManager.performAckAllAction() Ack all - Update isAck, ackTime and ackBy attributes for all object's active event!!!");
			else
				cat.debug("ActiveEventManager.performAckAllAction() Unack all - Update isAck, ackTime and ackBy attributes for all object's active event!!!");
		}
	}

	/** performSuppressAllAction - inner action - applied activeEvent
	@param activeEvent
	@param suppress */
	private static void performSuppressAllAction(
		ActiveEvent activeEvent,
		boolean suppress) {
		// Suppress flag and suppress time now; the caller stores it with put.
		activeEvent.setIsSuppress(suppress);
		activeEvent.setSuppressTime(new Date());

		if (cat.isDebugEnabled()) {
			if (suppress)
				cat.debug("ActiveEventManager.performSuppressAllAction() Suppress all - Update issuppress and suppress time attributes for all object's active event!!!");
			else
				cat.debug("ActiveEventManager.performSuppressAllAction() Unsuppress all - Update issuppress and suppress time attributes for all object's active event!!!");
		}
	}
	
	// <------------------------- Perform actions
	
	// General functions ----------------------------------------------------->
	
	/** getActiveEventHashTable
	@return */
	public static Hashtable getActiveEventHashTable() {
		// Builds the bucket map that put, remove, the perform* actions and sendEvent expect: keys
		// active_event_create_object, active_event_update_object and active_event_remove_object,
		// each mapping to an empty HashSet. Those methods cast the values to HashSet, so a map
		// missing a key or holding another type fails there.
		Hashtable activeEventHashTable2Send = new Hashtable();
		HashSet activeEventCreateHashSet = new HashSet();
		HashSet activeEventUpdateHashSet = new HashSet();
		HashSet activeEventRemoveHashSet = new HashSet();
		activeEventHashTable2Send.put("active_event_create_object", activeEventCreateHashSet);
		activeEventHashTable2Send.put("active_event_update_object", activeEventUpdateHashSet);
		activeEventHashTable2Send.put("active_event_remove_object", activeEventRemoveHashSet);
		
		return activeEventHashTable2Send;
	}
	

	/** getEventStatistics
	@param idVector ids of the objects.
	@return OSH with the number of active events per severity.
	@throws DortanorException */
	public static ObjectStateHolder getEventStatistics(CmdbIdsVector idVector, String category)
	throws DortanorException {

		// Set default operState values
		ObjectStateHolder osh = new ObjectStateHolder("", 4);
		// One counter per value of the type behind the category's oper-state attribute, each named
		// by its key and starting at 0.
		String operStateAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
		String typeDefName = EventRulesUtil.knowledgeBaseModel.findAttribute(operStateAttrName).getTypeDefName();
		Collection c = EventRulesUtil.knowledgeBaseModel.getTypeDef(typeDefName).getValues();
		Iterator iter = c.iterator();
		EnumValue enumVal;
		while (iter.hasNext()) {
			enumVal = (EnumValue) iter.next();
			osh.setAttribute(AttributeSHFactory.createAttributeStateHolder(enumVal.getKey() + "", new Integer(0)));
		}

		ConditionVector conditionVector = ActiveEventManager.getCategoryConditionVec(category);
		// The category's events in the given objects, correlation ones dropped when
		// FILTER_CORRELATION is set, are counted by severity. Example: two severity-5 events set
		// attribute "5" to 2. A severity without a matching key is logged and not counted.
		Vector activeEventVector = ActiveEventManager.getActiveEventVectorByContainerIdsAndFilter(idVector, conditionVector, SystemParameters.FILTER_CORRELATION);
		
		AttributeStateHolder ash;
		ActiveEvent activeEvent;
		int severity;

		Integer count;
		for (int i = 0; i < activeEventVector.size(); i++) {
			activeEvent = (ActiveEvent) activeEventVector.get(i);
			severity = activeEvent.getSeverity();
			
			ash = osh.getAttribute("" + severity);
			if (ash != null) {
				count = (Integer) ash.getValue();
				ash.setValue(new Integer(count.intValue() + 1));
			} else {
				cat.warn("ActiveEventManager.getEventStatistics() Unrecognized value: " + severity + " for category: " + category);
			}
		}

		return osh;
	}

	public final static String getStatistics() {
		// >> 1 halves the entry count into the event count.
		return "activeEventHashTable real size: " + (activeEventHashTable.size() >> 1)	;
	}

	private static void printStatistics() {
		if( catStaistics.isDebugEnabled() )
			catStaistics.debug("ActiveEventManager.printStatistics() " + getStatistics());
	}
	
	/** Print the hashtable containing the active events in string format. **/
	public static final void print() {
		// The dump runs under the singleton-creation lock.
		synchronized (semaphore) {
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.print() ---------start---------");
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.print() activeEventHashTable: " + activeEventHashTable);
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.print() containerHashTable: " + containerHashTable);

			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.print() ----------end----------");
		}
	}

	/** Print the hashtable containing the active events in OSH format. **/
	public static final void printOSH() {
		synchronized (semaphore) {
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.printOSH() ---------start---------");
			ActiveEvent activeEvent = null;
			Enumeration enumeration = activeEventHashTable.elements();
			while( enumeration.hasMoreElements() ) {
				activeEvent = (ActiveEvent)enumeration.nextElement();
				if (cat.isDebugEnabled())
					cat.debug(
						"ActiveEventManager.printOSH() activeEventHashTable: "
							+ activeEvent.toXmlString());
			}
			if (cat.isDebugEnabled())
				cat.debug(
					"ActiveEventManager.printOSH() ----------end----------");
		}
	}

	/** The function gets a CmdbIdsVector and return OshVector represent the class of the
	results that found in the cmdb. Note that the attributes are empty.
	@param objectIdVector
	@return
	@throws Exception */
	private static ObjectStateHolderVector getRealClass(CmdbIdsVector objectIdVector) throws Exception {
		ObjectStateHolderVector oshv = new ObjectStateHolderVector();
		ObjectStateHolder osh;
		String className;
		for (int i = 0; i < objectIdVector.size(); i++) {
			// Each id gets a placeholder OSH of class "root", as a link or an object depending on
			// the id. The session receives this vector and the same vector is returned, so its
			// classes are what getObjectClass leaves in it.
			className = "root";
			if( objectIdVector.isLink(i) ) {
				osh = new ObjectStateHolder(className, 6, (CmdbLinkID)objectIdVector.get(i));
			} else {
				osh = new ObjectStateHolder(className, 6, (CmdbObjectID)objectIdVector.get(i));
			}
			oshv.add(osh);
		}

		WorldManagerSession worldManagerSession = createWorldSession(true);
		worldManagerSession.getObjectClass(oshv);

		worldManagerSession.remove();

		return oshv;
	}

	/** Method for locating the WorldManagerSession ejb.
	@throws Exception
	@return WorldManagerSession **/
	protected static WorldManagerSession createWorldSession(boolean firstTime) throws Exception {
		try {
			// Same retry as createRawEventsSession: on the first failure the home is dropped and
			// looked up once more; a second failure rethrows the exception.
			if(worldManagerSessionHome == null) {
				worldManagerSessionHome = (WorldManagerSessionHome)Portable.lookUpEJB("dortanor/WorldManagerSessionHome", WorldManagerSessionHome.class);
			}
			WorldManagerSession worldManagerSession = worldManagerSessionHome.create();
	
			return worldManagerSession;
		} catch (Exception ex) {
			if( firstTime ) {
				worldManagerSessionHome = null;
				return createWorldSession(false);
			}
			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createWorldSession() Failed to lookup for WorldManagerSessionHome", ex);
		    throw ex;
		}
	}

}
