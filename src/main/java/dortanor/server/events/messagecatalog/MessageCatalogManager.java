/*
 * Keeps the active internal-id and message-catalog record sets in memory and turns catalog entries
 * into formatted text for events. Each install, update or uninstall hands records to inherited
 * EventRulesManager routines that leave their result in the shared activeRecordSHV field; the
 * manager copies that field into the matching subsystem's snapshot and, for the message catalog,
 * rebuilds a static lookup table. formatMessage picks the best entry for a raw event, substitutes
 * field values through ActionUtil, then replaces label words with the container's global label.
 * Wherever both lock objects are held, the internal-id lock is taken first.
 */
package dortanor.server.events.messagecatalog;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.InternalId;
import dortanor.common.system.types.events.MessageCatalog;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.ActionUtil;
import dortanor.common.utils.tools.EventTools;
import dortanor.server.events.activeevent.EventRulesManager;
import dortanor.server.events.activeevent.EventRulesUtil;
import dortanor.server.events.activeevent.UpdateRules;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.io.InputStream;
import java.util.Hashtable;

import org.apache.log4j.Category;

public final class MessageCatalogManager extends EventRulesManager {

    private static final Category cat = Category.getInstance(MessageCatalogManager.class.getName());
    /**
     * Subsystem names are matched exactly, with case-sensitive equals, by install, update and
     * uninstall; any other name makes those calls do nothing.
     */
    public static final String INTERNAL_ID_SUBSYSTEM = "internalId";
    public static final String MESSAGE_CATALOG_SUBSYSTEM = "messageCatalog";
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance under
     * double-checked locking.
     */
    private static volatile MessageCatalogManager instance = null;
    /**
     * Snapshot of the internal-id records, replaced from the shared activeRecordSHV after each
     * internal-id operation and read under semaphoreInternalId.
     */
    private static ObjectStateHolderVector activeInternalIdSHV;
    /**
     * Snapshot of the message-catalog records; each time it is replaced, loadMessages rebuilds
     * messageCatalogHashtable from the same record set.
     */
    private static ObjectStateHolderVector activeMessageCatalogSHV;
    /**
     * Maps internalId + className + severity, joined with no separator, to a MessageCatalog; it is
     * static, so every caller of the static formatMessage shares it.
     */
    private static final Hashtable messageCatalogHashtable = new Hashtable();
    /**
     * Guards the internal-id snapshot; when it is held together with semaphoreMessageCatalog, it
     * is always acquired first.
     */
    private static final Object semaphoreInternalId = new Object();
    private static final Object semaphoreMessageCatalog = new Object();
    /**
     * Fallback class name and severity tried by getMessageByKey when the exact class or severity
     * has no entry; lookups 6 to 8 use the same values written out as "root" and 0.
     */
    private static final String defaultClassName = "root";
    private static final int defaultSeverity = 0;
    private static final ObjectLayout guiInternalIdLayout = InternalId.getLayout();
    private static final ObjectLayout guiMessageCatalogLayout = MessageCatalog.getLayout();

    /**
     * Order matters: each init overwrites the inherited activeRecordSHV, so its result must be
     * copied into its own snapshot before the next init runs. loadMessages must come last because
     * it reads activeRecordSHV, which by then holds the message-catalog records.
     */
    private MessageCatalogManager() throws DortanorEventException {
        init("internalid", guiInternalIdLayout);
        activeInternalIdSHV = activeRecordSHV;

        init("messagecatalog", guiMessageCatalogLayout);
        activeMessageCatalogSHV = activeRecordSHV;
        loadMessages();
    }

    /**
     * Lazy creation with double-checked locking on semaphoreMessageCatalog, which means
     * construction, including its loadMessages call, runs under the same lock that guards every
     * later table rebuild. If the constructor throws, instance stays null and a later call tries
     * again.
     */
    public static MessageCatalogManager getInstance() throws DortanorEventException {

        if (instance == null) {
            synchronized (semaphoreMessageCatalog) {
                if (instance == null) {
                    instance = new MessageCatalogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatches on subSystem; packageName, resourceName and extension are not used here. Internal
     * ids are installed under both locks, internal-id lock first, because the install writes the
     * shared activeRecordSHV, which message-catalog operations also write under
     * semaphoreMessageCatalog.
     */
    public void installResource(String packageName, String subSystem, String resourceName, String extension,
                                InputStream resource) throws Exception {

        if (cat.isDebugEnabled()) {
            cat.debug("MessageCatalogManager.installResource() resource: " + resource + ", subSystem: " +
                      subSystem);
        }

        if (subSystem.equals(INTERNAL_ID_SUBSYSTEM)) {
            synchronized (semaphoreInternalId) {
                synchronized (semaphoreMessageCatalog) {
                    installResource(resource, "internalid", guiInternalIdLayout);
                    activeInternalIdSHV = activeRecordSHV;
                }
            }
        }

        else if (subSystem.equals(MESSAGE_CATALOG_SUBSYSTEM)) {
            synchronized (semaphoreMessageCatalog) {
                installResource(resource, "messagecatalog", guiMessageCatalogLayout);
                activeMessageCatalogSHV = activeRecordSHV;
                // Rebuilds the lookup table while still holding the lock, so it reads the
                // message-catalog records just installed and not records another operation left in
                // activeRecordSHV.
                loadMessages();
            }
        }
    }


    /**
     * Same dispatch and locking as installResource; only the third argument passed to the
     * inherited update differs per subsystem, "internalid_internalid" or "messagecatalog_name".
     */
    public void updateResource(String packageName, String subSystem, String resourceName,
                               String extension, InputStream resource) throws Exception {

        if (cat.isDebugEnabled()) {
            cat.debug("MessageCatalogManager.updateResource() resource: " + resource + ", subSystem: " +
                      subSystem);
        }

        if (subSystem.equals(INTERNAL_ID_SUBSYSTEM)) {
            synchronized (semaphoreInternalId) {
                synchronized (semaphoreMessageCatalog) {
                    updateResource(resource, "internalid", "internalid_internalid", guiInternalIdLayout);
                    activeInternalIdSHV = activeRecordSHV;
                }
            }
        }

        else if (subSystem.equals(MESSAGE_CATALOG_SUBSYSTEM)) {
            synchronized (semaphoreMessageCatalog) {
                updateResource(resource, "messagecatalog", "messagecatalog_name", guiMessageCatalogLayout);
                activeMessageCatalogSHV = activeRecordSHV;
                loadMessages();
            }
        }
    }


    /**
     * Same dispatch and locking as installResource; the stream is not passed on, only the
     * subsystem's name and layout, and the snapshot is then refreshed from whatever
     * activeRecordSHV holds.
     */
    public void uninstallResource(String packageName, String subSystem, String resourceName,
                                  String extension, InputStream resource) throws Exception {

        if (cat.isDebugEnabled()) {
            cat.debug("MessageCatalogManager.uninstallResource() resource: " + resource +
                      ", subSystem: " + subSystem);
        }

        if (subSystem.equals(INTERNAL_ID_SUBSYSTEM)) {
            synchronized (semaphoreInternalId) {
                synchronized (semaphoreMessageCatalog) {
                    uninstallResource("internalid", guiInternalIdLayout);
                    activeInternalIdSHV = activeRecordSHV;
                }
            }
        }

        else if (subSystem.equals(MESSAGE_CATALOG_SUBSYSTEM)) {
            synchronized (semaphoreMessageCatalog) {
                uninstallResource("messagecatalog", guiMessageCatalogLayout);
                activeMessageCatalogSHV = activeRecordSHV;
                loadMessages();
            }
        }
    }


    /**
     * Reports every subsystem as ready, whatever name is passed.
     */
    public final boolean isReady(String subsystem) {
        return true;
    }

    /**
     * Returns the snapshot reference itself; the lock only orders this read against writes made
     * under semaphoreInternalId.
     */
    public static final ObjectStateHolderVector retrieveInternalIds() {
        synchronized (semaphoreInternalId) {
            return activeInternalIdSHV;
        }
    }

    /**
     * Does not touch the snapshot directly: it parses the XML into records and hands them to
     * UpdateRules.sendEvent tagged "internal id". Errors from parsing or sending propagate as
     * DortanorEventException.
     */
    public static final void updateInternalIds(String oshvXml) throws DortanorEventException {
        synchronized (semaphoreInternalId) {
            ObjectStateHolderVector objectSHV = EventTools.convertXmlToOSHV(oshvXml);
            UpdateRules.sendEvent(objectSHV, "internal id");
        }
    }

    /**
     * Applies internal-id records carried in an event message. The payload must be an
     * ObjectStateHolderVector; a wrong type, a null payload or any failure during the update is
     * caught and rethrown as a single DortanorEventException with code 40003.
     */
    public final void updateInternalIds(EventMessage eventMessage) throws
        DortanorEventException {

        synchronized (semaphoreInternalId) {
            try {
                ObjectStateHolderVector oshv =
                    (ObjectStateHolderVector)eventMessage.getData();
                for (int i = 0; i < oshv.size(); i++) {
                    ObjectStateHolder osh = oshv.get(i);
                    // Clears each holder's id before the records reach updateResource; this
                    // changes the holders inside the message itself.
                    osh.resetId();
                }
                // This nested lock follows the class order, internal id then message catalog, and
                // covers both the write to activeRecordSHV and the copy taken from it.
                synchronized (semaphoreMessageCatalog) {
                    updateResource(oshv, "internalid", guiInternalIdLayout);
                    activeInternalIdSHV = activeRecordSHV;
                }

            } catch (Exception ex) {
                if (cat.isDebugEnabled()) {
                    cat.debug("MessageCatalogManager.updateInternalIds() Failed to updateInternalIds", ex);
                }

                throw ErrorMsgUtil.getEventException("Failed to updateInternalIds " + ex,
                                                      40003);
            }
        }

    }


    /**
     * Returns the snapshot reference read under semaphoreMessageCatalog.
     */
    public final ObjectStateHolderVector retrieveMessageCatalog() {
        synchronized (semaphoreMessageCatalog) {
            return activeMessageCatalogSHV;
        }
    }

    /**
     * Works like the static updateInternalIds: it parses the XML and sends an UpdateRules event
     * tagged "message catalog" instead of updating the snapshot itself.
     */
    public static final void updateMessageCatalog(String objectSHVXml) throws DortanorEventException {
        synchronized (semaphoreMessageCatalog) {
            ObjectStateHolderVector objectSHV = EventTools.convertXmlToOSHV(objectSHVXml);
            UpdateRules.sendEvent(objectSHV, "message catalog");
        }
    }

    /**
     * Message-catalog counterpart of updateInternalIds(EventMessage). It resets ids, updates the
     * records, refreshes the snapshot and rebuilds the lookup table, all under
     * semaphoreMessageCatalog; any failure surfaces as a DortanorEventException with code 40003.
     */
    public final void updateMessageCatalog(EventMessage eventMessage) throws
        DortanorEventException {

        synchronized (semaphoreMessageCatalog) {
            try {
                ObjectStateHolderVector oshv =
                    (ObjectStateHolderVector)eventMessage.getData();
                for (int i = 0; i < oshv.size(); i++) {
                    ObjectStateHolder osh = oshv.get(i);
                    osh.resetId();
                }
                updateResource(oshv, "messagecatalog", guiMessageCatalogLayout);
                activeMessageCatalogSHV = activeRecordSHV;
                loadMessages();

            } catch (Exception ex) {
                if (cat.isDebugEnabled()) {
                    cat.debug("MessageCatalogManager.updateMessageCatalog() Failed to updateMessageCatalog", ex);
                }

                throw ErrorMsgUtil.getEventException("Failed to updateMessageCatalog " + ex,
                                                      40003);
            }
        }
    }

    /**
     * Find the perfect message for the internal id using the following rules table :<br>
     * +----------------------+---------------+----------------+<br>
     * +         InternalId   + Serenity      + Class          | If found message,<br>
     * +----------------------+---------------+----------------+<br>
     * +         A            +     X         +     X          | 1 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * +         A            +     X         +    *Default*   | 2 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * +         A            +   *Default*   +     X          | 3 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * +         A            +   *Default*   +    *Default*   | 4 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * +      *Default*       +     X         +     X          | 5 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * +      *Default*       +     X         +    *Default*   | 6 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * +      *Default*       +   *Default*   +     X          | 7 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * +      *Default*       +   *Default*   +    *Default*   | 8 ( priority )<br>
     * +----------------------+---------------+----------------+<br>
     * Priorities 5 to 8 apply only to internal ids starting with "collector_threshold".<br>
     * If no message found, null is returned.
     * @param internalId
     * @param className
     * @param serenity
     * @return MessageCatalog
     */
    private static MessageCatalog getMessageByKey(String internalId, String className,
                                                  int serenity) {
        //---------------- 1 ( priority )  ------------------------------------
        String hashKey = "" + internalId + className + serenity;
        // Worked example: internalId "disk_full", className "oracle" and severity 3 try the keys
        // "disk_fulloracle3", "disk_fullroot3", "disk_fulloracle0" and "disk_fullroot0", and the
        // first hit wins. Because the parts are joined with no separator, different triples can
        // produce the same key, for example "ab"+"c" and "a"+"bc" with the same severity.
        MessageCatalog messageCatalog =
            (MessageCatalog)messageCatalogHashtable.get(hashKey);

        if (messageCatalog == null) {
            //---------------- 2 ( priority )  ------------------------------
            hashKey = "" + internalId + defaultClassName + serenity;
            messageCatalog =
                (MessageCatalog)messageCatalogHashtable.get(hashKey);

            if (messageCatalog == null) {
                //---------------- 3 ( priority )  ------------------------------
                hashKey = "" + internalId + className + defaultSeverity;
                messageCatalog =
                    (MessageCatalog)messageCatalogHashtable.get(hashKey);

                if (messageCatalog == null) {
                    //---------------- 4 ( priority )  ------------------------------
                    hashKey =
                            "" + internalId + defaultClassName + defaultSeverity;
                    messageCatalog =
                            (MessageCatalog)messageCatalogHashtable.get(hashKey);
                }
            }
        }

        // Runs only after all four lookups with the exact internal id miss. It swaps the whole id
        // for the bare prefix, so "collector_threshold_cpu" with class "oracle" and severity 3
        // tries "collector_thresholdoracle3", "collector_thresholdroot3",
        // "collector_thresholdoracle0" and "collector_thresholdroot0".
        if ((messageCatalog == null) && (internalId.startsWith("collector_threshold"))) {

            //---------------- 5 ( priority )  ------------------------------
            hashKey = "collector_threshold" + className + serenity;
            messageCatalog =
                (MessageCatalog)messageCatalogHashtable.get(hashKey);

            if (messageCatalog == null) {
                //---------------- 6 ( priority )  ------------------------------
                hashKey = "collector_thresholdroot" + serenity;
                messageCatalog =
                    (MessageCatalog)messageCatalogHashtable.get(hashKey);
                if (messageCatalog == null) {
                    //---------------- 7 ( priority )  ------------------------------
                    hashKey = "collector_threshold" + className + 0;
                    messageCatalog =
                            (MessageCatalog)messageCatalogHashtable.get(hashKey);

                    if (messageCatalog == null) {
                        //---------------- 8 ( priority )  ------------------------------
                        hashKey = "collector_thresholdroot0";
                        messageCatalog =
                                (MessageCatalog)messageCatalogHashtable.get(hashKey);
                    }

                }
            }

        }

        // Null when none of the tried keys is in the table; formatMessage then keeps the raw event
        // message.
        return messageCatalog;
    }

    /**
     * Rebuilds the static table from the inherited activeRecordSHV, so callers must have just set
     * that field to the message-catalog records. Every caller in this class does so while holding
     * semaphoreMessageCatalog, and the constructor runs under it through getInstance.
     */
    private void loadMessages() {
        try {
            // Clearing first drops entries for records that are gone; if the vector is null, the
            // table simply stays empty.
            messageCatalogHashtable.clear();
            // check if SHV is null
            if (activeRecordSHV != null) {

                for (int i = 0; i < activeRecordSHV.size(); i++) {
                    ObjectStateHolder objectSH =
                        activeRecordSHV.get(i);
                    String key = "";

                    MessageCatalog messageCatalog =
                        new MessageCatalog(objectSH);

                    InternalId internalId =
                        messageCatalog.getInternalId();

                    // A null internal id or class name adds nothing to the key, but the severity
                    // is always appended, so a record with neither has a key made of only the
                    // severity, such as "0". A later record with the same key replaces an earlier
                    // one.
                    if (internalId != null) {
                        String internalIdStr = internalId.getInternalId();
                        if (internalIdStr != null) {
                            key = key.concat(internalIdStr);
                        }
                    }
                    String className = messageCatalog.getClassName();

                    if (className != null) {
                        key = key.concat(className);
                    }
                    int severity = messageCatalog.getSeverity();

                    key = key + severity;

                    if (key != null) {
                        messageCatalogHashtable.put(key, messageCatalog);
                    }

                }
            }
        } catch (Exception ex) {
            // An exception on one record ends the loop, so the table keeps only the entries added
            // before it; the error is logged, not thrown.
            cat.error("MessageCatalogManager.loadMessages() failed", ex);
        }
    }

    /**
     * Return a err/log message for an event
     * @param rawEvent - The event
     * @param activeEvent - The active event associated with the event
     * @param containerData - The event container data
     * @param containerSH - The event container
     * @return String containing message
     */
    public static String formatMessage(RawEvent rawEvent, ActiveEvent activeEvent,
                                       ContainerData containerData,
                                       ObjectStateHolder containerSH) {

        // Starts empty so that a null rawEvent returns ""; once the event is read, its raw message
        // is the result unless an active catalog entry supplies a format.
        String formatedMessage = "";
        try {
            if (rawEvent == null) {
                cat.warn("MessageCatalogManager.formatMessage() rawEvent is null");
                return formatedMessage;
            }
            formatedMessage = rawEvent.getMessage();

            String internalId = rawEvent.getInternalId();
            String className = rawEvent.getClassName();
            int severity = rawEvent.getSeverity();
            // A null internal id is logged but not rejected; any exception from the lookup that
            // follows is caught below, and the raw message is returned.
            if (internalId == null) {
                cat.warn("MessageCatalogManager.formatMessage() There is a problrm with the key fields!");
            }

            //Get messageCatalog object
            MessageCatalog messageCatalog =
                getMessageByKey(internalId, className, severity);

            if (messageCatalog != null) {
                // An inactive entry leaves the raw message in place; the lookup does not fall back
                // to a lower-priority entry.
                boolean isActive = messageCatalog.getIsActive();
                if (isActive) {
                    String formatDefinition = messageCatalog.getFormat();

                    //Format the message
                    formatedMessage =
                            formatToMessage(rawEvent, activeEvent, containerData,
                                            containerSH, formatDefinition, false);
                }
            }
        } catch (Exception ex) {
            // Any failure is logged as a warning, and the method returns whatever text it had
            // reached, the raw message or "".
            cat.warn("MessageCatalogManager.formatMessage() failed for rawEvent: " +
                     rawEvent + ", activeEventStateHolder: " + activeEvent, ex);
        }

        return formatedMessage;
    }

    /**
     * Variant for any value: ActionUtil substitutes field values, then formatGlobalLabel replaces
     * label words only when the result is a String; other types pass through as ActionUtil
     * returned them.
     */
    public static Object replaceNameByValue(RawEvent rawEvent,
                                            ActiveEvent activeEvent,
                                            ContainerData containerData,
                                            ObjectStateHolder containerSH,
                                            Object value,
                                            boolean withNull) {
        Object ret =
            ActionUtil.replaceNameByValue(rawEvent, activeEvent, containerData,
                                          containerSH, value, withNull);

        ret =
                formatGlobalLabel(rawEvent, activeEvent, containerData, containerSH,
                                  ret);

        return ret;
    }

    /**
     * Replace all field name in message by values
     * @param rawEvent
     * @param activeEvent
     * @param containerData
     * @param containerSH
     * @param message
     * @param withNull
     * @return formated message
     */
    private static String formatToMessage(RawEvent rawEvent,
                                          ActiveEvent activeEvent,
                                          ContainerData containerData,
                                          ObjectStateHolder containerSH,
                                          String message, boolean withNull) {
        Object obj =
            ActionUtil.replaceNameByValue(rawEvent, activeEvent, containerData,
                                          containerSH, message, withNull);

        String formatedMessage = null;
        // A null result from ActionUtil stays null, and formatGlobalLabel returns null unchanged;
        // any other result becomes text through string concatenation.
        if (obj != null) {
            formatedMessage = "" + obj;
        }

        formatedMessage =
                (String)formatGlobalLabel(rawEvent, activeEvent, containerData,
                                          containerSH, formatedMessage);

        return formatedMessage;
    }

    /**
     * Format the 3 globale labels. Only if the object is a String and the
     * container id is known
     * @param object
     * @return the formatted message, or the object unchanged
     */
    private static Object formatGlobalLabel(RawEvent rawEvent,
                                            ActiveEvent activeEvent,
                                            ContainerData containerData,
                                            ObjectStateHolder containerSH,
                                            Object object) {

        String msgLowerCase;
        String pattern;
        int globalLabelPos;
        Object globalObject;
        String formatedMessage;

        // Null and non-String values are returned as given; only text is searched for label words.
        if ((object instanceof String) == false) {
            return object;
        }

        formatedMessage = (String)object;

        try {
            // Starts as the unknown id. The first available source below wins, in the order raw
            // event, container data, container holder (only when its CMDB id is not unknown),
            // active event. A non-null rawEvent is used even when its container id is unknown, and
            // then no labels are replaced.
            EventContainerId objectId = EventContainerId.Factory.restoreFromObjectId(ObjectStateHolder.CMDB_ID_UNKNOWN);

            if (rawEvent != null) {
                objectId = rawEvent.getContainerId();
            } else if (containerData != null) {
                objectId = containerData.getObjectId();
            } else if (containerSH != null &&
                       !((Object)ObjectStateHolder.CMDB_ID_UNKNOWN).equals(containerSH.getCmdbObjectId())) {
                objectId = EventContainerId.Factory.restoreId(containerSH);
            } else if (activeEvent != null) {
                objectId = activeEvent.getContainerId();
            }

            // Without a known container there is no label to fetch, so the text is returned
            // unchanged.
            if ((!objectId.isUnknown()) && (formatedMessage != null)) {

                boolean isChange = true;
                // Searching a lowercase copy makes the match case-insensitive; the copy must stay
                // the same length as formatedMessage so that a position found in one is valid in
                // the other.
                msgLowerCase = formatedMessage.toLowerCase();

                // Each pass replaces at most the first occurrence of each of the three words, all
                // with the same global label, and passes repeat until one finds none.
                while (isChange == true) {
                    isChange = false;
                    pattern = "global_label";

                    globalLabelPos = msgLowerCase.indexOf(pattern);
                    if (globalLabelPos != -1) {
                        // getGlobalLabel is called again for every occurrence replaced.
                        globalObject = getGlobalLabel(objectId);

                        formatedMessage =
                                formatedMessage.substring(0, globalLabelPos) +
                                globalObject +
                                formatedMessage.substring(globalLabelPos +
                                                          pattern.length());
                        // Worked example: for "Host HOST_LABEL down" with label "srv1", the match
                        // is at position 5. formatedMessage becomes "Host srv1 down", and the copy
                        // becomes "host " plus four NUL characters plus " down", both 14
                        // characters long. Masking stops the inserted label from matching on later
                        // passes. A null label becomes the text "null" in both strings, so the
                        // lengths still agree.
                        msgLowerCase = maskLabel(msgLowerCase, globalLabelPos, pattern.length(),
                                                 String.valueOf(globalObject));
                        isChange = true;
                    } else {
                        isChange = isChange | false;
                    }

                    pattern = "object_label";

                    globalLabelPos = msgLowerCase.indexOf(pattern);
                    if (globalLabelPos != -1) {
                        globalObject = getGlobalLabel(objectId);
                        formatedMessage =
                                formatedMessage.substring(0, globalLabelPos) +
                                globalObject +
                                formatedMessage.substring(globalLabelPos +
                                                          pattern.length());
                        msgLowerCase = maskLabel(msgLowerCase, globalLabelPos, pattern.length(),
                                                 String.valueOf(globalObject));
                        isChange = true;
                    } else {
                        isChange = isChange | false;
                    }

                    pattern = "host_label";

                    globalLabelPos = msgLowerCase.indexOf(pattern);
                    if (globalLabelPos != -1) {
                        globalObject = getGlobalLabel(objectId);
                        formatedMessage =
                                formatedMessage.substring(0, globalLabelPos) +
                                globalObject +
                                formatedMessage.substring(globalLabelPos +
                                                          pattern.length());
                        msgLowerCase = maskLabel(msgLowerCase, globalLabelPos, pattern.length(),
                                                 String.valueOf(globalObject));
                        isChange = true;
                    } else {
                        isChange = isChange | false;
                    }

                }

            }

            return formatedMessage;

        } catch (Exception ex) {
            // Any failure, including one from the label lookup, is logged, and the original object
            // is returned, dropping any replacements already made.
            cat.warn("MessageCatalogManager.formatGlobalLabel() Failed to get global label for " +
                     formatedMessage + ex);

            return object;
        }

    }

    /**
     * Replaces the matched pattern with label.length() NUL characters, since a new char array is
     * zero-filled, so the masked copy keeps the same length as the message after the real label is
     * inserted.
     */
    private static String maskLabel(String text, int pos, int patternLength, String label) {
        return text.substring(0, pos) + new String(new char[label.length()]) +
               text.substring(pos + patternLength);
    }

    /**
     * Retreive the GlobalLabel
     * @param objectId
     * @return the global label, empty for links
     */
    private static String getGlobalLabel(EventContainerId objectId) throws
        DortanorException {

        String globalLabel;

        // A link gets an empty label, which removes the label word from the message. Other
        // containers get their label from the world selector DAO by object id, and DAO errors
        // propagate to formatGlobalLabel, which catches them.
        if (objectId.isLink()) {
            globalLabel = "";
        } else {
            globalLabel =
                    EventRulesUtil.worldSelectorDAO.getGlobalLabelFunction(EventContainerId.getObjectId(objectId));
        }

        return globalLabel;
    }

}
