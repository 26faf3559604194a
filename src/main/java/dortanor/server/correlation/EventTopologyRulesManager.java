package dortanor.server.correlation;
import dortanor.common.events.eventmanager.DortanorListener;
import dortanor.common.events.eventmanager.EventObjectMessage;
import dortanor.common.events.eventmanager.MessageReceiverListener;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.Portable;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.correlation.listeners.CorrelationTqlDefListener;
import dortanor.server.correlation.listeners.CorrelationTqlListener;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSessionHome;
import dortanor.server.events.command.CommandManager;
import dortanor.server.mapserver.beans.webmap.WebMapSession;
import dortanor.server.mapserver.beans.webmap.WebMapSessionHome;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternRegister;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternUnRegister;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.correlation.CorrStatistics;
import dortanor.common.system.types.correlation.TopoCategoryStatus;
import dortanor.common.system.types.correlation.TopoTriggerNodeBase;
import dortanor.common.system.types.correlation.TopoTriggerState;
import dortanor.common.system.types.correlation.TopologyBase;
import dortanor.common.system.types.correlation.TopologyCondition;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import java.util.HashMap;
import java.util.Vector;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.correlation.TopoAffectedNodeBase;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.server.utils.errors.ErrorMsgUtil;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.ResultEntry;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetRelatives;
import java.util.List;
import java.util.Set;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.ActionKey;
import dortanor.common.system.types.job.Param;
import dortanor.common.utils.tools.CategoryTools;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.utils.validators.topologyrule.TopologyRuleErrCode;
import java.util.Collection;
import java.util.Date;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import dortanor.common.system.types.events.EventContainerIdList;
import dortanor.common.system.types.correlation.ImpactData;
import dortanor.common.system.types.correlation.TopoAttrNameToValue;
import dortanor.common.system.types.correlation.TopologyRuleAsMapLink;
import dortanor.common.system.types.correlation.TopologyUtils;
import dortanor.common.system.types.events.BooleanWrapper;
import dortanor.common.system.types.events.IntegerWrapper;
import dortanor.common.system.types.vectors.ImpactDataVector;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.swing.tree.DefaultMutableTreeNode;
import dortanor.common.system.types.pql.PQLAttributeCondition;
import dortanor.common.utils.validators.topologyrule.TopologyRuleValidator;

/**
 * EventTopologyRulesManager handles all correlation topology rules -
 * adds/removes rules and applies them over recieved events.
 *
  * This class holds all the functions for Impact topology. 
 *
 * Manages topology-based event correlation rules: performs rule actions, builds correlation keys
 * and event ids, computes event severities and accumulates events for triggers and affected nodes.
 *
 * EventTopologyRulesManager applies the event topology rules to incoming
 * events, keeps the correlation data of the rules and produces correlated
 * events.
 *
 * Computes base impact (which objects a trigger affects) and base root cause (which triggers
 * explain an affected object) from the topology rules kept in the shared static tables. All state
 * is static, so every instance reads and writes the same rule, correlation and result tables.
 *
 * Manages toponlogy based rules creation,deletion and modification.
 *
 */
public final class EventTopologyRulesManager
    extends EventRulesManager
    implements PackageDeployer, DortanorListener
{

    /**
     * Logger for rule processing. Most diagnostics are guarded by isDebugEnabled, so their message
     * strings are built only when debug logging is on.
     */
    static final Category cat = Category.getInstance(EventTopologyRulesManager.class.getName());
    /**
     * Separate logger named CorrStatistics; printStatistics writes its start and end markers here
     * around the per-rule statistics dump.
     */
    static final Category catStat = Category.getInstance("CorrStatistics");
    /**
     * Lazily created singleton. getInstance creates it under semaphore, and the constructor then
     * rebuilds every static table through init, so creating a second instance would discard the
     * in-memory state of the first.
     */
    private static EventTopologyRulesManager instance = null;
    private static final Object semaphore = new Object();
    /**
     * Rule name to EventTopologyRuleAttr. It is created in init and changed only through
     * manageRulesTable: action 1 stores a rule, action 2 drops it. Rules stay here whether active
     * or not; the active flag is checked where events are processed.
     */
    private static Hashtable topoRuleHashTable = null;
    /**
     * PQL name to the StringVector of rule names bound to it, maintained by manageRulesByPqlName.
     * retrieveRuleName takes the first name in a PQL's list as the rule name to lock on for a PQL
     * event, so list order matters there.
     */
    private static Hashtable pqlRuleHashTable = null;
    /**
     * Rule name to the IntegerVector of its trigger node numbers, built by manageTriggerVector
     * from the key set of the rule's trigger map, so the order of the node numbers follows HashMap
     * iteration.
     */
    private static Hashtable triggerHashTable = null;
    /**
     * Correlation data under the key built by prepareCorrDataKey. Keys that end with a trigger
     * node number belong to ranged conditions, shorter keys to range type 0; every reader and
     * writer must build its key with the same parts, or lookups miss.
     */
    private static Hashtable correlationData = null;
    /**
     * Root-cause map tables keyed by the unique id made in getBaseRootCause; getRootCauseForMap
     * reads them and an entry stays until removeMapData drops it.
     */
    private static Hashtable mapResults = null;
    /**
     * CorrStatistics per rule name. manageRulesTable creates an entry only for a rule that is
     * active when added, and removes it with the rule.
     */
    private static Hashtable corrStatistics = null;
    private static final int ADD_RULE = 1;
    private static final int REMOVE_RULE = 2;
    private static final int PQL_NAME_POSTION_IN_VECTOR = 1;
    private static final int PQL_DATA_POSTION_IN_VECTOR = 2;
    private static final int SEVERITY_RELATIVELY_TO_TRIGGER = 1;
    private static final int SEVERITY_FIX_BY_USER = 2;
    private static final int FUNCTION_SEVERITY = 3;
    private static final int CREATE = 1;
    private static final int UPDATE = 2;
    private static final int ANY = 3;
    /**
     * Sentinel state for base impact. setBaseImpactInput stores it when a category comes without a
     * state, and buildRealTriggersSet then accepts the trigger without checking its condition and
     * records this value as its severity.
     */
    private static final Integer WORST_CASE = new Integer(-1);
    /**
     * EJB home interfaces cached after the first lookup; the session factories clear them for one
     * retry when creating a session fails.
     */
    private static EventManagerSessionHome eventManagerSessionHome;
    private static WebMapSessionHome webMapSessionHome;
    /**
     * Record layout of the eventtopologyrules table, set in the static block below from
     * EventTopologyRuleAttr and passed to loadRecords by the constructor.
     */
    private static final ObjectLayout eventTopologoyRuleLayout;
    /**
     * CMDB notification service with which the constructor registers the two correlation
     * listeners.
     */
    private CmdbNotification notification;
    /**
     * Listener ids are static so getCorrTqlListenerID and getCorrTqlDefListenerID can hand them
     * out without an instance; they stay null until the constructor has run.
     */
    private static ChangeListenerID tqlListenerID = null;
    private static ChangeListenerID tqlDefListenerID = null;
    CorrelationTqlListener corrTqlListener;
    CorrelationTqlDefListener corrTqlDefListener;

    /**
     * Turns a package resource into a rule. The bytes are decoded with the platform default
     * charset, parsed as ObjectStateHolder XML and passed to addRule, so the rule is validated,
     * saved and sent like any other new rule. Any failure, including a validation rejection, is
     * rethrown wrapped in PackageException.
     */
    public void installResource(Resource resource, PackageContext packageContext)
        throws PackageException
    {
        try
        {
            String xmlData = new String(resource.getData());
            ObjectStateHolder corrRuleSH = ObjectStateHolder.parseXml(xmlData);
            addRule(corrRuleSH);
        }
        catch(Exception e)
        {
            throw new PackageException(e);
        }
    }

    /**
     * Uninstalling a resource does nothing here, so a rule installed from a package stays stored
     * until removeRule or a PQL or attribute removal event in performTopologyRules removes it.
     */
    public void uninstallResource(Resource resource, PackageContext packageContext)
    {
    }

    public void updateResource(Resource resource, PackageContext packageContext)
    {
    }

    /**
     * Creates an EventManagerSession from the cached home interface. If the lookup or create fails
     * on the first try, the cache is cleared and the method calls itself once with firstTime
     * false, so the home is looked up afresh; a second failure is logged and thrown with code
     * 40085.
     */
    private static EventManagerSession createEventSession(boolean firstTime)
        throws DortanorEventException
    {
        try
        {
            if(eventManagerSessionHome == null)
                eventManagerSessionHome = (EventManagerSessionHome)Portable.lookUpEJB("dortanor/EventManagerSessionHome", EventManagerSessionHome.class);
            EventManagerSession eventManagerSession = eventManagerSessionHome.create();
            return eventManagerSession;
        }
        catch(Exception ex)
        {
            // retry once with a fresh lookup of the home interface
            if(firstTime)
            {
                eventManagerSessionHome = null;
                return createEventSession(false);
            }
            cat.error((new StringBuffer()).append("Failed to lookup for EventManagerSessionHome ").append(ex).toString());
            throw new DortanorEventException((new StringBuffer()).append("Failed to lookup for EventManagerSessionHome ").append(ex).toString(), 40085);
        }
    }

    /**
     * Same one-retry scheme as createEventSession, for WebMapSession. Here the second failure is
     * only debug-logged before being thrown with code 40085.
     */
    private static WebMapSession createWebMapSession(boolean firstTime)
        throws DortanorEventException
    {
        try
        {
            if(webMapSessionHome == null)
                webMapSessionHome = (WebMapSessionHome)Portable.lookUpEJB("dortanor/WebMapSessionHome", WebMapSessionHome.class);
            WebMapSession webMapSession = webMapSessionHome.create();
            return webMapSession;
        }
        catch(Exception ex)
        {
            // retry once with a fresh lookup of the home interface
            if(firstTime)
            {
                webMapSessionHome = null;
                return createWebMapSession(false);
            }
            if(cat.isDebugEnabled())
                cat.debug("Failed to lookup for WebMapSessionHome", ex);
            throw new DortanorEventException((new StringBuffer()).append("Failed to lookup for WebMapSessionHome ").append(ex).toString(), 40085);
        }
    }

    /**
     * Order matters: the CMDB listeners are registered first, loadRecords reads the stored rules
     * into the inherited activeRecordSHV, and only then does init create the static tables and
     * rebuild every rule from those records. A failure to subscribe to rule messages is only
     * logged, in which case rule changes do not arrive through onEventMessage.
     */
    private EventTopologyRulesManager()
        throws DortanorEventException
    {
        notification = null;
        notification = CmdbApiFactory.createNotificationService();
        corrTqlListener = new CorrelationTqlListener(CmdbFacade.getCustomerID());
        notification.register(corrTqlListener, CmdbFacade.CONTEXT);
        tqlListenerID = corrTqlListener.getID();
        CorrelationTqlDefListener corrTqlDefListener = new CorrelationTqlDefListener(CmdbFacade.getCustomerID());
        notification.register(corrTqlDefListener, CmdbFacade.CONTEXT);
        tqlDefListenerID = corrTqlDefListener.getID();
        cat.debug("all correlation listeners are registerd");
        // The rule changes sent by sendEvent come back on the event manager topic.
        try
        {
            // The selector keeps only messages whose eventmessage_message starts with 'event topo
            // rules', which covers the create, update and remove texts that handleRuleChange
            // dispatches on.
            new MessageReceiverListener(this).initJMSObjects(4, "eventmessage_message LIKE 'event topo rules%'", null);
        }
        catch(DortanorException ex)
        {
            cat.error("Failed to listen to the topology rule messages", ex);
        }
        loadRecords("eventtopologyrules", eventTopologoyRuleLayout);
        init();
    }

    /**
     * Each received JMS message is cast to ObjectMessage, wrapped as an EventObjectMessage and
     * handled synchronously by performTopologyRules on the receiving thread; a DortanorException
     * while reading it is only logged.
     */
    public void onEventMessage(Message message)
    {
        try
        {
            performTopologyRules(new EventObjectMessage((ObjectMessage)message));
        }
        catch(DortanorException ex)
        {
            cat.error("Failed to read a topology rule message", ex);
        }
    }

    /**
     * Double-checked creation: the unsynchronized null test skips locking once the instance
     * exists, and the second test inside semaphore stops two threads that both saw null from
     * constructing twice. If the constructor throws, instance stays null and the next call tries
     * again.
     */
    public static EventTopologyRulesManager getInstance()
        throws DortanorEventException
    {
        if(instance == null)
        {
            synchronized(semaphore)
            {
                if(instance == null)
                    instance = new EventTopologyRulesManager();
            }
        }
        return instance;
    }

    /**
     * Changes only the active flag. The stored rule is cloned, the clone gets the new flag, and
     * updateRule rewrites the database record and sends an update message; the in-memory rule
     * changes when that message is handled. The rule must already be in topoRuleHashTable. The
     * lock is on the ruleName String object, so it only excludes callers holding that same object.
     */
    public void activateRule(String ruleName, boolean isActive)
        throws DortanorEventException
    {
        synchronized(ruleName)
        {
            EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)((EventTopologyRuleAttr)topoRuleHashTable.get(ruleName)).clone();
            eventTopologyRuleAttr.setIsActive(isActive);
            updateRule(eventTopologyRuleAttr.toDb());
        }
    }

    /**
     * Recreates all six static tables, which discards any earlier in-memory rules and correlation
     * data, then fetches the DAOs and the command manager used by the base class. A failure there
     * is only logged, so later DAO calls fail instead. Each stored record becomes an
     * EventTopologyRuleAttr; unreadable records are skipped with a debug message.
     */
    private void init()
        throws DortanorEventException
    {
        topoRuleHashTable = new Hashtable();
        pqlRuleHashTable = new Hashtable();
        triggerHashTable = new Hashtable();
        correlationData = new Hashtable();
        corrStatistics = new Hashtable();
        mapResults = new Hashtable();
        ObjectStateHolderVector rawEventSHV = new ObjectStateHolderVector();
        try
        {
            worldManagerDAO = WorldManagerDAO.getInstance();
            worldSelectorDAO = WorldSelectorDAO.getInstance();
            commandManager = CommandManager.getInstance();
        }
        catch(Exception ex)
        {
            cat.error("static EventRulesManager init failed", ex);
        }
        // activeRecordSHV is the inherited record list filled by loadRecords in the constructor;
        // when it is null no rule is restored.
        if(activeRecordSHV != null)
        {
            for(int index = 0; index < activeRecordSHV.size(); index++)
            {
                ObjectStateHolder topologyRuleSH = activeRecordSHV.get(index);
                EventTopologyRuleAttr eventTopologyRuleAttr;
                try
                {
                    eventTopologyRuleAttr = new EventTopologyRuleAttr(topologyRuleSH);
                }
                catch(Exception ex)
                {
                    if(cat.isDebugEnabled())
                        cat.debug((new StringBuffer()).append("Failed to construct EventTopologyRuleAttr. ").append(topologyRuleSH.toXmlString()).append(", ").append(ex).toString());
                    continue;
                }
                // Registration order matters: the trigger vector and the PQL name entry come
                // first, then the result format registration, and manageRulesTable last, because
                // its retroactiveTopology pass reads the trigger vector from triggerHashTable.
                // With recovery state 0 the pass runs with 0 and may build correlations; any other
                // recovery state is passed as 2, which makes retroactiveTopology only rebuild
                // trigger states.
                int recoveryState = worldManagerDAO.getRecoveryState();
                manageTriggerVector(eventTopologyRuleAttr, 1);
                manageRulesByPqlName(eventTopologyRuleAttr, 1);
                setPqlResultFormat(eventTopologyRuleAttr);
                if(recoveryState == 0)
                    manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 1, recoveryState);
                else
                    manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 1, 2);
            }

        }
    }

    /**
     * Merges the result formats of every active rule bound to the PQL, node by node, and registers
     * the PQL, or unregisters it when no bound rule is active. The given rule is used in place of
     * its own table entry, which lets init call this before manageRulesTable has stored the rule.
     * Example: rule A asks node 2 for [x, y] and rule B for [y, z]; rfPerNode holds 2 -> [x, y, y,
     * z] and registerToPql drops the repeated y.
     */
    private void setPqlResultFormat(EventTopologyRuleAttr eventTopologyRuleAttr)
        throws DortanorEventException
    {
        Hashtable rfPerNode = new Hashtable();
        boolean active = false;
        String pqlName = eventTopologyRuleAttr.getPqlName();
        String currentRuleName = eventTopologyRuleAttr.getRuleName();
        StringVector ruleNames = getRulesNamesBasedOnPql(pqlName);
        if(ruleNames != null)
        {
            for(int index = 0; index < ruleNames.size(); index++)
            {
                String ruleName = ruleNames.get(index);
                EventTopologyRuleAttr otherRuleAttr;
                if(ruleName.equals(currentRuleName))
                    otherRuleAttr = eventTopologyRuleAttr;
                else
                    otherRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
                if(otherRuleAttr != null && otherRuleAttr.getIsActive())
                {
                    active = true;
                    Hashtable rf = otherRuleAttr.getResultFormat();
                    Enumeration enumeration = rf.keys();
                    while(enumeration.hasMoreElements()) 
                    {
                        Integer nodeNum = (Integer)enumeration.nextElement();
                        if(rfPerNode.containsKey(nodeNum))
                            ((StringVector)rfPerNode.get(nodeNum)).addAll((StringVector)rf.get(nodeNum));
                        else
                            rfPerNode.put(nodeNum, ((StringVector)rf.get(nodeNum)).clone());
                    }
                }
            }

        }
        registerToPql(rfPerNode, pqlName, active);
    }

    /**
     * Same merge as the overload above, but every bound rule is read from topoRuleHashTable, so
     * each name in the PQL's list must already be stored there. handleRuleChange and addRuleAsynch
     * call it once the tables reflect the change.
     */
    private void setPqlResultFormat(String pqlName)
        throws DortanorEventException
    {
        Hashtable rfPerNode = new Hashtable();
        boolean active = false;
        StringVector ruleNames = getRulesNamesBasedOnPql(pqlName);
        if(ruleNames != null)
        {
            for(int index = 0; index < ruleNames.size(); index++)
            {
                String ruleName = ruleNames.get(index);
                EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
                if(eventTopologyRuleAttr.getIsActive())
                {
                    active = true;
                    Hashtable rf = eventTopologyRuleAttr.getResultFormat();
                    Enumeration enumeration = rf.keys();
                    while(enumeration.hasMoreElements()) 
                    {
                        Integer nodeNum = (Integer)enumeration.nextElement();
                        if(rfPerNode.containsKey(nodeNum))
                            ((StringVector)rfPerNode.get(nodeNum)).addAll((StringVector)rf.get(nodeNum));
                        else
                            rfPerNode.put(nodeNum, ((StringVector)rf.get(nodeNum)).clone());
                    }
                }
            }

        }
        registerToPql(rfPerNode, pqlName, active);
    }

    /**
     * With active set, each node's list is deduplicated in place, so its order then follows the
     * HashSet; the lists are handed to CmdbConverter.setCmdbLayout and the pattern named pqlName
     * is registered with the CMDB. Without it the pattern is unregistered and any error from that
     * is ignored. Errors on the register path are rethrown as DortanorEventException.
     */
    private void registerToPql(Hashtable rfPerNode, String pqlName, boolean active)
        throws DortanorEventException
    {
        try
        {
            if(active)
            {
                HashSet hashSet = new HashSet();
                // remove duplicate values from each node's result format
                Enumeration enumeration = rfPerNode.elements();
                while(enumeration.hasMoreElements())
                {
                    // The same set is reused for every node, so it must be emptied before each
                    // list or values of earlier nodes would leak into later ones.
                    hashSet.clear();
                    StringVector rfValues = (StringVector)enumeration.nextElement();
                    hashSet.addAll(rfValues.values());
                    rfValues.clear();
                    Iterator iter = hashSet.iterator();
                    while(iter.hasNext())
                        rfValues.add((String)iter.next());
                }

                CmdbConverter.setCmdbLayout(rfPerNode, pqlName);
                if(cat.isDebugEnabled())
                    cat.debug((new StringBuffer()).append("rfPerNode for rule/s: ").append(getRulesNamesBasedOnPql(pqlName)).append(" : ").append(rfPerNode).toString());
                CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(pqlName);
                TqlUpdatePatternRegister registerOper = new TqlUpdatePatternRegister(patternID);
                CmdbFacade.getApi().executeCMDBOperation(registerOper, CmdbFacade.CONTEXT);
                if(cat.isDebugEnabled())
                    cat.debug((new StringBuffer()).append("registerPQL: ").append(pqlName).toString());
            } else
            {
                try
                {
                    CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(pqlName);
                    TqlUpdatePatternUnRegister unRegisterOper = new TqlUpdatePatternUnRegister(patternID);
                    CmdbFacade.getApi().executeCMDBOperation(unRegisterOper, CmdbFacade.CONTEXT);
                    if(cat.isDebugEnabled())
                        cat.debug((new StringBuffer()).append("unRegisterPQL: ").append(pqlName).toString());
                }
                catch(Exception ex) { }
            }
        }
        catch(Exception ex)
        {
            if(cat.isDebugEnabled())
                cat.debug("Failed to setPqlResultFormat", ex);
            // Any failure while building the layout or registering is rethrown as
            // DortanorEventException with the cause's text appended.
            throw new DortanorEventException((new StringBuffer()).append("Failed to setPqlResultFormat").append(ex).toString());
        }
        return;
    }

    static 
    {
        eventTopologoyRuleLayout = EventTopologyRuleAttr.getLayout();
    }

    // static members

    public final void performTopologyRules(EventMessage eventMessage) {
        // Entry point for rule-change messages and PQL change events. Until
        // SystemParameters.SERVER_IS_UP is set, only the event_manager_update_rules event is
        // processed. Raw events produced along the way are gathered in the local rawEventSHV and
        // written with one createObjectBulkToDb call at the end of the rule-change or PQL-object
        // path. Exceptions are logged and never reach the caller, and the finally block logs the
        // elapsed time and restores the thread name changed below.
        long startTime = System.currentTimeMillis();
        long perfromAction = 0;
        String statistics = "";
        String threadName = Thread.currentThread().getName();
        CorrelationStatistics corrStat = new CorrelationStatistics();
        corrStat.printGotEvent(eventMessage);
        if (cat.isDebugEnabled()) {
            cat.debug("performTopologyRules for the eventMessage: " +
                              eventMessage);
        }

        if(!SystemParameters.SERVER_IS_UP) {
            if(!eventMessage.getEventId().equals("event_manager_update_rules")) {
                if(cat.isDebugEnabled()) {
                    cat.debug("The server is not up yet - skip this event");
                }
                return;
            }
        }

        try {
            String eventId = eventMessage.getEventId();
            String ruleName = null;
            EventTopologyRuleAttr eventTopologyRuleAttr = null;
            ObjectStateHolderVector rawEventSHV = new ObjectStateHolderVector();

            if (eventId.equals("knowledgebase_remove_attributes")) {
                // Do not save anything in DB of this event (since those are knowledgeBase events)
                // Find all rules that have an attribute which is in the deleted attributes vector
                // and delete them.
                StringVector attrsInfo = (StringVector) eventMessage.getData();
                // Each affected rule goes through removeRule, which deletes the stored record and
                // sends a remove message, and removeCorrDataOfDeletedRule, which drops the rule's
                // correlation data at once without retraction events; the in-memory rule is
                // removed when the remove message is handled.
                StringVector rulesToDelete = ruleNamesContainingDeletedAttr(attrsInfo);
                for (int i = 0; i < rulesToDelete.size(); i++) {
                    ruleName = (String) rulesToDelete.get(i);
                    synchronized (ruleName) {
                        removeRule(ruleName);
                        removeCorrDataOfDeletedRule(ruleName);
                    }
                }
                return;
            } else {
                if(eventId.equals("pql_global_result_change")){
                    System.out.println("HERE!!!!!");
                    cat.debug("EventTopologyRulesManager.performTopologyRules " + eventMessage.toXmlString());
                }
            }

            //The event recieved is not a knowledgeBase event, so this is an event from PQL
            //Get the correlation rule name of the event (get it from the data structure of PQL event)
            ruleName = retrieveRuleName(eventMessage);
            // retrieveRuleName returns null for a PQL with no bound rule and for data of an
            // unexpected type; such events are ignored and nothing is written.
            if(ruleName == null)
                return;

            //-- add thread name to better track code running path --//
            Thread.currentThread().setName("correlation_" + ruleName);

            // Everything below runs under a lock on the rule-name String. For a PQL event this is
            // the first rule bound to the PQL, so all rules of that PQL are processed under that
            // name; mutual exclusion holds only among callers that pass the same String object.
            synchronized (ruleName) {

                //event_manager_update_rules is the rule change indication event
                if (eventId.equals("event_manager_update_rules")) {
                    // handleRuleChange fills rawEventSHV with the events that retract old
                    // correlations or create new ones, and they are written here in one bulk call.
                    handleRuleChange(rawEventSHV, ruleName, eventMessage, corrStat);
                    try {
                        long bulkStart = System.currentTimeMillis();
                        createObjectBulkToDb(rawEventSHV);
                        corrStat.printAddedRawEvents(rawEventSHV, ruleName);
                        long totalTime = System.currentTimeMillis() - bulkStart;
                        if (totalTime > 0) {
                            statistics += " performTopoRules create bulk/set admin took " +
                                    totalTime + " milliSeconds";
                        }
                        totalTime = perfromAction;
                        if (totalTime > 0) {
                            statistics += " performTopoRules performActions took " +
                                    totalTime + " milliSeconds";
                        }
                    } catch (DortanorEventException ex) {
                        // Only error code 40002 is logged, as a warning. An DortanorEventException
                        // with any other code is swallowed here with no log.
                        if (ex.getErrorCode() == 40002) {
                            cat.warn("got exception : " + ex
                                             + ". Probably some of the objects were deleted.");
                        }
                    }
                    return;
                }

                // For PQL events the data Vector holds the PQL name at index 1 and, for object
                // events, a Hashtable from node number to ObjectStateHolderVector at index 2.
                Vector vec = (Vector) eventMessage.getData();
                String pqlName = (String) vec.elementAt(1);
                if (vec.size() >= 2) {
                    // A changed PQL definition revalidates every bound rule and removes all rules
                    // of the PQL if any of them no longer fits; a removed PQL removes all its
                    // rules. Both end the event without a bulk write.
                    if (eventId.equals("pql_update_pql_definition")) {
                        pqlDefUpdate(pqlName);
                        return;
                    } else if (eventId.equals("pql_remove_pql")) {
                        removeRulesByPqlName(pqlName);
                        return;
                    }
                }
                if (vec.size() >= 3) {
                    // Object events are applied to every rule bound to the PQL, accumulating into
                    // one rawEventSHV. preventDoubles and triggersKeysSet are created once per
                    // event and shared by all those rules and trigger nodes.
                    StringVector rulesNames = getRulesNamesBasedOnPql(pqlName);
                    if (rulesNames != null) {
                        boolean delete = false;
                        Integer triggerNodeNumber = null;
                        ObjectStateHolder triggerSH = null;
                        Hashtable affectedHash = new Hashtable();
                        HashMap preventDoubles = new HashMap();
                        boolean triggerCoditionStatus = true;
                        boolean shouldSend = false;
                        HashSet triggersKeysSet = new HashSet();
                        StringVector resultFormat = new StringVector();
                        int eventAmount = 0;
                        //for every PQL event find all it's associated rules.
                        for (int k = 0; k < rulesNames.size(); k++) {
                            boolean update = false;
                            boolean create = false;
                            ruleName = (String) rulesNames.get(k);
                            long timePerRule = System.currentTimeMillis();
                            // eventAmount is the number of raw events collected before this rule,
                            // so the statistics below count only the events this rule adds.
                            eventAmount = rawEventSHV.size();
                            //retrieve corrStatics for the current rule and it's topoRulesData structure.
                            CorrStatistics corrStatClass = (CorrStatistics) corrStatistics.get(ruleName);
                            eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
                            // Unknown or inactive rules contribute no events and leave their
                            // statistics untouched.
                            if (eventTopologyRuleAttr != null && eventTopologyRuleAttr.getIsActive()) {
                                //get from eventTopologyRuleAttr the affected nodes vector and trigger nodes vector
                                //which reside in it's topoRulesData structure.
                                IntegerVector affectedNodesVector = eventTopologyRuleAttr.getAffectedNodeNumbers();
                                IntegerVector triggerNodesVector = (IntegerVector) triggerHashTable.get(ruleName);
                                //retrieve the pql data (OSHV representing all nodes att results and it's respected
                                //SHV as sent from PQL subsystem)
                                Hashtable pqlData = (Hashtable) vec.elementAt(2);
                                // The event id picks the handler for each trigger node:
                                // pql_create_object, pql_update_object or pql_remove_object. Any
                                // other id leaves create and delete false, so neither the trigger
                                // handlers nor the affected-side block below run.
                                if (eventId.equals("pql_create_object")) {
                                    create = true;
                                } else if (eventId.equals("pql_remove_object")) {
                                    delete = true;
                                }

                                //go through all trigger nodes and execute the handling algorithm on them.
                                Hashtable resultFormatPerNode = eventTopologyRuleAttr.getResultFormat();
                                for (int i = 0; i < triggerNodesVector.size(); i++) {
                                    int vectorSize = 0;
                                    // triggerNodeNumber is declared before the rule loop, so once
                                    // this loop ends it holds the last trigger node number of the
                                    // rule, and the affected-side block below works with that
                                    // node.
                                    triggerNodeNumber = (Integer) triggerNodesVector.get(i);
                                    resultFormat = (StringVector) resultFormatPerNode.get(triggerNodeNumber);
                                    TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)
                                            eventTopologyRuleAttr.getTriggerNodeNumbers().get(triggerNodeNumber);
                                    Vector triggerConditions = trigger.getConditions();
                                    ObjectStateHolderVector triggersData =
                                            (ObjectStateHolderVector) pqlData.get(triggerNodeNumber);
                                    // A trigger node with no objects in this event is skipped.
                                    if (triggersData == null || triggersData.isEmpty()) {
                                        continue;
                                    }

                                    vectorSize = triggersData.size();
                                    if (create) {
                                        pqlObjectCreated(triggersData, vectorSize, affectedNodesVector, triggerNodeNumber,
                                                         triggerConditions, pqlName, affectedHash, ruleName,
                                                         rawEventSHV, preventDoubles, triggersKeysSet, resultFormat,
                                                         corrStat);
                                    } else if (eventId.equals("pql_update_object")) {
                                        for (int x = 0; x < triggerNodesVector.size(); x++) {
                                            if (pqlData.get(triggerNodesVector.get(x)) != null) {
                                                update = true;
                                                break;
                                            }
                                        }
                                        if (!update) {
                                            corrStat.statistics(eventMessage, rawEventSHV, startTime,
                                                                statistics, ruleName, eventTopologyRuleAttr);
                                            return;
                                        }
                                        pqlObjectUpdated(triggersData, vectorSize, affectedNodesVector, triggerNodeNumber,
                                                         triggerConditions, pqlName, affectedHash, ruleName,
                                                         rawEventSHV, preventDoubles, triggersKeysSet, resultFormat, corrStat );
                                    } else if (delete) {
                                        // Trigger objects removed from the pattern:
                                        // PqlObjectDeleted retracts their correlations, drops
                                        // their trigger states and, for ranged conditions,
                                        // reevaluates the remaining group.
                                        PqlObjectDeleted(triggersData,
                                                         triggerNodeNumber, vectorSize, ruleName, rawEventSHV, null);
                                    }
                                } //for triggerNodesVector

                                // After a create or a delete the affected side is handled as well,
                                // because a new or removed affected object can start or end
                                // correlations with triggers that did not change.
                                if ((create || delete) && affectedNodesVector != null && !affectedNodesVector.isEmpty()) {

                                    affectedHash.clear();
                                    int affectedNodesCounter = affectedNodesVector.size();
                                    for (int i = 0; i < affectedNodesVector.size(); i++) {
                                        affectedNodesCounter--;
                                        Integer affectedNodeNumber = (Integer) affectedNodesVector.get(i);

                                        // Only affected nodes that carry objects in this event are
                                        // processed.
                                        ObjectStateHolderVector affectedsData =
                                                (ObjectStateHolderVector) pqlData.
                                                get(affectedNodeNumber);
                                        if (affectedsData != null) {
                                            HashSet idsSet = new HashSet();
                                            idsSet.addAll(getIds(affectedsData));
                                            Hashtable pqlInstances = null;
                                            if (create) {
                                                if (cat.isDebugEnabled()) {
                                                    cat.debug("getPQL 2");
                                                }

                                                // From the new affected objects, getPQL fetches
                                                // their related objects on all trigger nodes of the
                                                // rule; a failed query skips only this affected
                                                // node.
                                                try {
                                                    pqlInstances = getPQL(pqlName, idsSet, affectedNodeNumber,
                                                                          triggerNodesVector, true, corrStat);
                                                } catch (DortanorEventException ex2) {
                                                    continue;
                                                }

                                            } else {
                                                pqlInstances = new Hashtable();
                                            }

                                            // Each affected object is processed alone:
                                            // affectedHash holds only that object under its node
                                            // number while actions run, and is cleared after it.
                                            for (int j = 0; j < affectedsData.size(); j++) {
                                                EventContainerId affectedId =
                                                        EventContainerId.Factory.restoreId(affectedsData.get(j));
                                                ObjectStateHolderVector affectedOfCreate =
                                                        new ObjectStateHolderVector();
                                                affectedOfCreate.add(affectedsData.get(j));

                                                affectedHash.put(affectedNodeNumber, affectedOfCreate);

                                                if (create) {
                                                    long bulkStart = System.currentTimeMillis();

                                                    long totalTime = System.currentTimeMillis() - bulkStart;
                                                    if (totalTime > 0) {
                                                        statistics += " performTopoRules getRelatives for trigger took " +
                                                                totalTime + " milliSeconds";
                                                    }

                                                    Hashtable pqlInstance =
                                                            (Hashtable) pqlInstances.get(affectedId);
                                                    Vector triggerConditions = ((TopoTriggerNodeBase)
                                                            eventTopologyRuleAttr.getTriggerNodeNumbers().
                                                            get(triggerNodeNumber)).getConditions();

                                                    // triggerSHV holds the triggers related to this
                                                    // affected object on triggerNodeNumber; when the
                                                    // object has no such triggers, nothing is created
                                                    // for it.
                                                    ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector)
                                                                                         pqlInstance.
                                                                                         get(triggerNodeNumber);
                                                    if (triggerSHV != null) {
                                                    int triggersSize = triggerSHV.size();
                                                    triggerCoditionStatus = true;
                                                    int counter = 0;
                                                    for (int y = 0; y < triggerSHV.size(); y++) {
                                                        triggerSH = triggerSHV.get(y);
                                                        EventContainerId triggerId = EventContainerId.Factory.
                                                                restoreId(triggerSH);
                                                        triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
                                                        // Range type 0 conditions act per trigger. A fitting
                                                        // trigger is marked TRUE in the rule's trigger
                                                        // states and, unless preventDoubles already holds
                                                        // 'affectedId.triggerId' from this event, creates
                                                        // the correlation. counter counts fitting triggers
                                                        // over all conditions and feeds the range checks
                                                        // below.
                                                        for (int q = 0; q < triggerConditions.size(); q++) {
                                                            TopologyCondition triggerCondition = (TopologyCondition)
                                                                    triggerConditions.get(q);
                                                            String category = triggerCondition.getCategory();
                                                            if (TopologyBase.fitsCondition(triggerCondition,
                                                                    triggerSH)) {
                                                                eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber,
                                                                                                          eventTopologyRuleAttr.getTriggersAndState(),
                                                                                                          Boolean.TRUE,
                                                                                                          resultFormat,
                                                                                                          category);
                                                                if (triggerCondition.getRangeType() ==
                                                                        0 &&
                                                                        !preventDoubles.containsKey(
                                                                                affectedId + "." +
                                                                                triggerId)) {
                                                                    performActions(rawEventSHV, affectedHash,
                                                                            triggerSH, triggerNodeNumber,
                                                                            affectedNodeNumber, ruleName, false, 1,
                                                                            triggerCondition);
                                                                }

                                                                counter++;
                                                            } else if (triggerCondition.getRangeType() == 0) {
                                                                // A trigger that does not fit a range type 0
                                                                // condition is marked FALSE; if its stored former
                                                                // impact for the category was TRUE, the correlation
                                                                // is retracted with delete set. This path requires
                                                                // the trigger to have a stored state for the
                                                                // category.
                                                                Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
                                                                TopoTriggerState triggerState = (TopoTriggerState) triggerAndState.get(triggerId);
                                                                TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
                                                                Boolean formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);

                                                                eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber,
                                                                                                          eventTopologyRuleAttr.getTriggersAndState(),
                                                                                                          Boolean.FALSE,
                                                                                                          resultFormat,
                                                                                                          category);
                                                                if (formerImpact) {
                                                                    performActions(rawEventSHV, affectedHash,
                                                                            triggerSH, triggerNodeNumber,
                                                                            affectedNodeNumber, ruleName, true,
                                                                            1,
                                                                            triggerCondition);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Ranged conditions judge the whole group of related
                                                    // triggers. checkKeyOfCorrExistence first adds
                                                    // trigger ids that are new to the group to existing
                                                    // correlation data for this affected object.
                                                    for (int q = 0; q < triggerConditions.size(); q++) {
                                                        TopologyCondition triggerCondition = (TopologyCondition)
                                                                triggerConditions.get(q);
                                                        String category = triggerCondition.getCategory();
                                                        if (triggerCondition.getRangeType() !=
                                                                0) {
                                                            String
                                                                    key = prepareCorrDataKey(affectedId,
                                                                    affectedNodeNumber,
                                                                    ruleName, triggerNodeNumber);
                                                            checkKeyOfCorrExistence(key, triggerSHV.getIdVector());

                                                            // Range missed: when any affected object in
                                                            // affectedHash still has correlation data under this
                                                            // trigger node, a retracting group action is sent;
                                                            // then the group state is recorded and the next
                                                            // condition is tried.
                                                            if (!checkRange(counter,
                                                                    triggersSize,
                                                                    triggerCondition.getLowLimit(),
                                                                    triggerCondition.
                                                                    getHighLimit())) {
                                                                triggerCoditionStatus = false;

                                                                ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector)
                                                                        affectedHash.get(affectedNodeNumber);
                                                                CmdbIdsVector affectedIds = affectedSHV.getIdVector();
                                                                for (int x = 0; x < affectedIds.size(); x++) {
                                                                    shouldSend = false;
                                                                    EventContainerId currentId = EventContainerId.
                                                                            Factory.
                                                                            restoreId(affectedIds, x);
                                                                    key = prepareCorrDataKey(currentId,
                                                                            affectedNodeNumber,
                                                                            ruleName, triggerNodeNumber);
                                                                    if (correlationData.get(key) != null) {
                                                                        shouldSend = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if (shouldSend) {
                                                                    if (cat.isDebugEnabled()) {
                                                                        cat.debug("delete 1");
                                                                    }

                                                                    performActions(rawEventSHV, affectedHash,
                                                                            triggerSHV, triggerNodeNumber,
                                                                            affectedNodeNumber, ruleName, true,
                                                                            1,
                                                                            1,
                                                                            resultFormat, true);
                                                                }

                                                                eventTopologyRuleAttr.
                                                                        addTriggersAndState(triggerSHV,
                                                                        triggerNodeNumber,
                                                                        eventTopologyRuleAttr.
                                                                        getTriggersAndState(),
                                                                        resultFormat,
                                                                        category);
                                                                continue;
                                                            } else {
                                                                // Range met: handleRange marks each trigger, and a
                                                                // true result sends the creating group action with
                                                                // createOrUpdate 1.
                                                                triggerCoditionStatus = true;

                                                                if (triggerSHV != null) {
                                                                    triggerCoditionStatus = handleRange(triggerSHV,
                                                                            triggerNodeNumber,
                                                                            eventTopologyRuleAttr,
                                                                            triggerCondition, affectedNodeNumber,
                                                                            ruleName, affectedHash,
                                                                            rawEventSHV,
                                                                            affectedsData.size(),
                                                                            j, 1,
                                                                            affectedNodesCounter, resultFormat);

                                                                    if (triggerCoditionStatus) {
                                                                        performActions(rawEventSHV, affectedHash,
                                                                                triggerSHV, triggerNodeNumber,
                                                                                affectedNodeNumber,
                                                                                ruleName, false,
                                                                                1,
                                                                                1,
                                                                                resultFormat,
                                                                                true);
                                                                    }
                                                                }
                                                            } //end of else
                                                        } else {
                                                            // For range type 0 the six-argument performActions
                                                            // builds the event and records correlation data for
                                                            // each trigger that fits and has not been paired
                                                            // with this affected object in this event.
                                                            for (int y = 0; y < triggerSHV.size(); y++) {
                                                                triggerSH = triggerSHV.get(y);
                                                                EventContainerId triggerId =
                                                                        EventContainerId.Factory.
                                                                        restoreId(triggerSH);
                                                                triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
                                                                if (TopologyBase.fitsCondition(
                                                                        triggerCondition, triggerSH) &&
                                                                    !preventDoubles.containsKey(
                                                                            affectedId + "." +
                                                                            triggerId)) {
                                                                    performActions(rawEventSHV, affectedId,
                                                                            affectedNodeNumber,
                                                                            triggerId,
                                                                            triggerNodeNumber, ruleName);
                                                                }
                                                            }

                                                        }
                                                    }
                                                    }
                                                }

                                                // For a removed affected object, PqlObjectDeleted
                                                // runs in affected mode: no trigger data, vectorSize
                                                // 0, and this node's removed objects as
                                                // affectedsData.
                                                if (delete) {
                                                    PqlObjectDeleted(null,
                                                                     triggerNodeNumber, 0, ruleName, rawEventSHV,
                                                                     affectedsData);
                                                }
                                                affectedHash.clear();
                                            }
                                        } //if
                                    } //for affectedNodesVector
                                } //if
                                // Adds this rule's share of the events and its elapsed time to its
                                // statistics; the false flag separates these from retroactive
                                // runs, which pass true.
                                corrStatClass.addEvent(rawEventSHV.size() - eventAmount,
                                                       System.currentTimeMillis() - timePerRule, false);
                            } //if !(eventTopologyRuleAttr == null || !eventTopologyRuleAttr.getIsActive()) {
                        }
                        // Same bulk write and error handling as for rule changes, covering the
                        // events of every rule processed for this PQL event.
                        try {
                            long bulkStart = System.currentTimeMillis();
                            createObjectBulkToDb(rawEventSHV);
                            corrStat.printAddedRawEvents(rawEventSHV, ruleName);
                            long totalTime = System.currentTimeMillis() - bulkStart;
                            if (totalTime > 0) {
                                statistics += " performTopoRules create bulk/set admin took " +
                                        totalTime + " milliSeconds";
                            }

                            totalTime = perfromAction;
                            if (totalTime > 0) {
                                statistics += " performTopoRules performActions took " +
                                        totalTime + " milliSeconds";
                            }
                        } catch (DortanorEventException ex) {
                            if (ex.getErrorCode() == 40002) {
                                cat.warn("got exception : " + ex
                                         + ". Probably some of the objects were deleted.");
                            }
                        }
                    }
                }
                // Statistics are printed with the last rule name and rule processed.
                corrStat.statistics(eventMessage, rawEventSHV,
                                    startTime, statistics, ruleName, eventTopologyRuleAttr );
            }
        } catch (Exception ex) {
            // Any failure above is logged at warn and error level; events collected in the local
            // rawEventSHV before the failure are not written.
            ex.printStackTrace();
            cat.warn("performTopologyRules() failed for eventMessage: " + eventMessage
                     + " !!!", ex);
            cat.error("performTopologyRules() failed for eventMessage: " + eventMessage
                    + " !!! " + ex.getMessage());
        } catch (Throwable ex) {
            if (cat.isDebugEnabled())
                cat.debug("Failed to performTopologyRules: " + eventMessage, ex);
            cat.error("Failed to performTopologyRules", ex);
        } finally {
            corrStat.printEndCalcEvent(eventMessage, System.currentTimeMillis() - startTime);
            Thread.currentThread().setName(threadName); // restore thread name
        }
    }

	
	//PQL name -> rule names
	//rule name -> trigger node numbers
	
	/**
	 * getPQL function invokes an actual pql.
	 * @param pqlName name of the pql runs
	 * @param objectIds the pql runs on
	 * @param nodeNumber node number
	 * @param others other node numbers of the pql
	 * @param isResultFormatRequired only logged
	 * @param corrStat CorrelationStatistics object
	 * @return per object of the node, the objects of the other nodes joined to it, by node number
	 */
	private static Hashtable getPQL(
			String pqlName,
			HashSet objectIds,
			Integer nodeNumber,
			IntegerVector others, 
			boolean isResultFormatRequired,
			CorrelationStatistics corrStat) throws DortanorEventException {
		Hashtable results = null;
		long getRelativesStartTime = System.currentTimeMillis();
		try 
		{
			if(cat.isDebugEnabled()) 
			{
				cat.debug(" call getRelatives: "
						+ "pqlName : " +pqlName + ", "
						+ "nodeNumber.intValue() : " + nodeNumber.intValue() + ", "
						+ "objectIds : " + objectIds + ", "
						+ "others : " + others + ", "
						+ "isResultFormatRequired : " + isResultFormatRequired);
			}
			// otherNodes lists the node numbers whose objects are wanted, and srcNode is the node
			// that the given ids belong to.
			PatternElementNumbers otherNodes = PatternElementNumberFactory.createElementNumbers();
			for(int i=0; i<others.size(); i++){
				PatternElementNumber cmdbNodeNumber = PatternElementNumberFactory.createElementNumber(others.get(i));
				otherNodes.addElementId(cmdbNodeNumber);
			}
			PatternElementNumber srcNode = PatternElementNumberFactory.createElementNumber(nodeNumber);
			CmdbPatternID patternID = CmdbPatternIDFactory.createObjectID(pqlName);
			CmdbObjectIds ids = CmdbObjectIdsFactory.create();
			for(Iterator iter = objectIds.iterator(); iter.hasNext(); ) {
				Object id = iter.next();
				// The ids of the correlation data come as EventContainerId.
				if(id instanceof EventContainerId && !((EventContainerId)id).isLink())
					id = EventContainerId.getObjectId((EventContainerId)id);
				// Link ids are skipped; any other id must be a CmdbObjectID.
				if(id instanceof CmdbLinkID || id instanceof EventContainerId){
					continue;
				}
				CmdbObjectID objectID = (CmdbObjectID)id;
				ids.add(objectID);
			}
			// One getRelatives query covers all ids; its result holds one TqlResultMap per source
			// object.
			TqlQueryGetRelatives getRelatives = new TqlQueryGetRelatives(patternID, otherNodes, srcNode, ids);
			CmdbFacade.getApi().executeCMDBOperation(getRelatives, CmdbFacade.CONTEXT); 
			corrStat.printGetRelativesTime(System.currentTimeMillis() - getRelativesStartTime);

			// One table per object of the source node: the objects of each other node joined to it,
			// by node number, keyed by the id of that source object.
			results = new Hashtable();
			ReadOnlyIterator maps = getRelatives.getRelativesResult().getRelativesIterator();
			while (maps.hasNext()) {
				TqlResultMap map = (TqlResultMap)maps.next();
				Hashtable instance = new Hashtable();
				ReadOnlyIterator entries = map.getObjectResultEntryIterator();
				while (entries.hasNext()) {
					// The source node's own entry is left out, so each instance table maps only
					// the other node numbers to their objects.
					PatternElementNumber element = ((ResultEntry)entries.next()).getElementNumber();
					if (element.getNumber() == nodeNumber.intValue())
						continue;
					ObjectStateHolderVector elementResults = new ObjectStateHolderVector();
					ReadOnlyIterator objects = map.getObjects(element).getObjectsIterator();
					while (objects.hasNext())
						elementResults.add(CmdbConverter.cmdbObject2ObjectStateHolder((CmdbObject)objects.next()));
					instance.put(new Integer(element.getNumber()), elementResults);
				}
				CmdbObject source = (CmdbObject)map.getObjects(srcNode).getObjectsIterator().next();
				// The source object's id, restored as an EventContainerId, is the key, so callers
				// look up each instance with the EventContainerId of their own object.
				results.put(EventContainerId.Factory.restoreFromObjectId(source.getID()), instance);
			}
			return results;
		} catch (NullPointerException ex) {
			// Every failure, a NullPointerException from a missing part of the result included, is
			// logged and rethrown as an event exception with code 60002; most callers catch it and
			// skip the current node or object.
			cat.error("Failed to getRelatives. " + ex);
			cat.error("correlation continue to work");
			throw ErrorMsgUtil.getEventException("Failed to getRelatives " + ex, 60002);
		}
		catch (Exception ex) {
			cat.error("check that object id in the formmer error was removed from db or from the pql");
			cat.error("correlation continue to work");
			throw ErrorMsgUtil.getEventException("Failed to getRelatives " + ex, 60002);
		}
	}
	
	/**
	 * Finds the rule name for an event from the type of its data. A Vector carries a PQL name at
	 * index 1 and yields the first rule bound to that PQL; a String is the rule name itself, as in
	 * remove messages; an ObjectStateHolder is a rule record whose eventtopologyrules_name is
	 * read, as in create and update messages. Anything else, or a PQL with no rules, gives null.
	 */
	private static String retrieveRuleName(EventMessage eventMessage)
{		
			Object data = eventMessage.getData();
			if (data instanceof Vector) {

				String pqlName = (String)(((Vector)data).elementAt(1));
				StringVector rules = (StringVector)pqlRuleHashTable.get(pqlName);
				if(rules!=null) {
					return (String)rules.get(0);
				} else {
					return null;
				}
			} else if (data instanceof String) {
				return (String)data;
			} else if (data instanceof ObjectStateHolder) {
				ObjectStateHolder ruleSH = (ObjectStateHolder)data;
				return (String)ruleSH.getAttribute("eventtopologyrules_name").getValue();
			} else {
				return null;
			}
	}
	
	/**
	 * Handles the create, update and remove messages of a topology rule.
	 * @param rawEventSHV holds all the outgoing events to DB
	 * @param ruleName the rule name
	 * @param eventMessage the message describing the rule change
	 * @param corrStat CorrelationStatistics object
	 */
	private void handleRuleChange(
			ObjectStateHolderVector rawEventSHV, 
			String ruleName,
			EventMessage eventMessage,
			CorrelationStatistics corrStat) throws DortanorEventException {
		
		long startTime = System.currentTimeMillis();
    
		try {
			// Create: the rule is installed in memory; for an active rule the retroactive pass
			// inside addRuleAsynch fills rawEventSHV with events for correlations that already
			// hold.
			if(eventMessage.getMessage().equals("event topo rules create")) {
				
				addRuleAsynch(rawEventSHV, eventMessage, corrStat);
				EventTopologyRuleAttr eventTopologyRuleAttr=(EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
    	 		long totalTime = System.currentTimeMillis() - startTime;
				corrStat.printAddRule(eventTopologyRuleAttr.getIsActive(), totalTime, ruleName);
			} else if(eventMessage.getMessage().equals("event topo rules update")) {

				// Update: the new rule definition is parsed first so removeRuleAsynch can compare
				// the stored rule against it. Correlations are retracted, the rule leaves the
				// tables, and the retraction events are written at once and cleared, so the
				// caller's bulk write only carries the events of the re-added rule.
				EventTopologyRuleAttr eventTopologyRuleAttr=(EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
				//Now we first remove the old info and then add the new one
				ObjectStateHolder ruleSH = (ObjectStateHolder)eventMessage.getData();
				EventTopologyRuleAttr newRule =  new EventTopologyRuleAttr(ruleSH);
				removeRuleAsynch(rawEventSHV, ruleName, true, corrStat, newRule);

				try {
					createObjectBulkToDb(rawEventSHV);
					corrStat.printAddedRawEvents(rawEventSHV, ruleName);

				} catch(DortanorEventException ex) {
					if(cat.isDebugEnabled()) {
						cat.debug(ex);
					}
				}
				rawEventSHV.clear();

				// wait up to 20 seconds for the rule's active events to go away
				int count = 0;
				// Polls once a second until no active event of the rule remains, and gives up
				// after 20 polls; addRuleAsynch runs only after that. An interrupted sleep is not
				// counted, so interrupts lengthen the wait.
				while(existActiveEvent(ruleName) && count < 20) {
					try {
						Thread.sleep(1000L);
						count++;
					} catch(InterruptedException ex) {
					}
				}
				if(cat.isDebugEnabled()) {
					cat.debug("slept " + count + " seconds");
				}
				addRuleAsynch(rawEventSHV, eventMessage, corrStat);
				eventTopologyRuleAttr=(EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
    	 		long totalTime = System.currentTimeMillis() - startTime;
				corrStat.printUpdateRule(eventTopologyRuleAttr.getIsActive(), totalTime, ruleName);
			} else if (eventMessage.getMessage().equals("event topo rules remove")) {
			    //Remove the rule and update the result format of its pql
			    if (cat.isDebugEnabled()) {
			    	cat.debug("in remove rule");
			    }
			    // Remove: the PQL name is read before the rule leaves the tables; afterwards the
			    // PQL's result format is rebuilt from the remaining rules, which unregisters the
			    // PQL if none of them is active.
			    EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
				String pqlName = eventTopologyRuleAttr.getPqlName();
				removeRuleAsynch(rawEventSHV, eventMessage, false, corrStat, null);
				setPqlResultFormat(pqlName);
				long totalTime = System.currentTimeMillis() - startTime;
				corrStat.printRemoveRule(totalTime, ruleName);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			if(cat.isDebugEnabled()) {
				cat.debug("Failed to handleRuleChange", ex);
			}
			// Any failure is rethrown with code 60011; since the call in performTopologyRules sits
			// outside its bulk-write try, the events of this message are then not written.
			throw ErrorMsgUtil.getEventException("Failed to handleRuleChange " + ex, 60011);
		}
	}
	
	/**
	 * Asks the event manager for active events whose eventbase_rulename condition holds the rule
	 * name and reports whether any came back. A fresh session is created for each call and removed
	 * afterwards; failures become code 40062.
	 */
	private static boolean existActiveEvent(String ruleName) throws DortanorEventException {
		try {
			ConditionVector conditionVector = new ConditionVector();
			conditionVector = addRuleNameCondition(conditionVector, ruleName);
			EventManagerSession eventManagerSession = createEventSession(true);
			List activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
			eventManagerSession.remove();
			if(activeEventVector.isEmpty()) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			if(cat.isDebugEnabled()) {
				cat.debug("Failed to perform existActiveEvent", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to perform existActiveEvent " + ex, 40062);
		}
		
	}
	
	/**
	 * Returns the active events that sit on the given affected containers and whose event id
	 * belongs to the rule, combining a root-container condition with the event id pattern from
	 * addRuleNameConditionFromActiveEvent. Each element of affecteds is cast to Integer while it
	 * is copied into the IntegerVector.
	 */
	private static List getDataFromActiveEvent(HashSet affecteds, String ruleName)
		throws DortanorEventException {
		
		try {
			IntegerVector affectedId = new IntegerVector();
			for(Iterator iter = affecteds.iterator(); iter.hasNext();) {
				affectedId.add((Integer)iter.next());
			}
			ConditionVector conditionVector = new ConditionVector();
			conditionVector = addAffectedsConditionFromActiveEvent(conditionVector, affectedId);
			conditionVector = addRuleNameConditionFromActiveEvent(conditionVector, ruleName);
			EventManagerSession eventManagerSession = createEventSession(true);
			List activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
			eventManagerSession.remove();
			return activeEventVector;
		} catch (Exception ex) {
			if(cat.isDebugEnabled()) {
				cat.debug("Failed to perform existActiveEvent", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to perform existActiveEvent " + ex, 40062);
		}
	}
	
	/**
	 * Appends an eventbase_rulename condition holding the rule name and returns the same vector,
	 * so such calls can be chained.
	 */
	private static ConditionVector addRuleNameCondition(ConditionVector conditionVector, String ruleName) throws DortanorEventException {
		try
			  	{
			  		Condition condition = new Condition("eventbase_rulename", 1, "String");
			  		condition.setValue( ruleName );
			  		conditionVector.add( condition );
					return conditionVector;
			  	
			  	}
			  	catch (Exception ex) {
			  		if(cat.isDebugEnabled()) {
	            		cat.debug("Failed to create rule name condition", ex);
	        		}
			  		throw ErrorMsgUtil.getEventException("Failed to create rule name condition " + ex, 60014);
				 }
	}
	
	/**
	 * Adds a condition on the active event root container to the given vector.
	* @param conditionVector - list that is going to hold the inserted conditions
	* @param objectIds - root container ids
	* @throws DortanorEventException
	 */
	private static ConditionVector addAffectedsConditionFromActiveEvent(ConditionVector conditionVector,
																  IntegerVector objectIds) 
									throws DortanorEventException
	{
		
		try
		  {
			// One condition on activeevent.root_container whose value is the whole IntegerVector
			// of container ids.
			Condition condition = new Condition("activeevent.root_container",
		  									  9,
		  									  "Integer");
	  		condition.setValue( objectIds );
	  		conditionVector.add( condition );
			return conditionVector;
		  	
		  }
		  catch (Exception ex) {
		  		if(cat.isDebugEnabled()) {
           			cat.debug("Failed to create trigger condition", ex);
       			}
  				throw ErrorMsgUtil.getEventException("Failed to create trigger condition " + ex, 60015);
		  }
	}
	
	/**
	 * Adds a condition on the active event root container to the given vector.
	* @param conditionVector - list that is going to hold the inserted conditions
	* @param objectId - root container id
	* @throws DortanorEventException
	 */
	private static ConditionVector addAffectedConditionFromActiveEvent(ConditionVector conditionVector,
													EventContainerId objectId) 
									throws DortanorEventException
	{
		try
		  {
			// Same root-container condition for a single EventContainerId;
			// existActiveEventForTrigger pairs it with the exact event id condition.
			Condition condition = new	Condition("activeevent.root_container",
		  									  9,
		  									  "Integer");
	  		condition.setValue( objectId );
	  		conditionVector.add( condition );
			return conditionVector;
		  	
		  }
		  catch (Exception ex) {
		  		if(cat.isDebugEnabled()) {
           			cat.debug("Failed to create trigger condition", ex);
       			}
  				throw ErrorMsgUtil.getEventException("Failed to create trigger condition " + ex, 60015);
		  }
	}
	
	/**
	 * Adds a condition on the active event id to the given vector, used to get
	 * the relevant active events that belong to the given rule
	 * @param conditionVector list that is going to hold the inserted conditions
	 * @param ruleName the rule name
	 */
	private static ConditionVector addRuleNameConditionFromActiveEvent(ConditionVector conditionVector,
													String ruleName) 
									throws DortanorEventException
	{
		try
		  {
	  	  	// The value 'correlation_correlation.<rule>.*' covers every event id prepareEventId
	  	  	// builds for this rule, for example 'correlation_correlation.r1.42' for trigger 42 of
	  	  	// rule r1.
	  	  	Condition condition = new Condition("activeevent.eventbase_eventid",
	  	  										7,
	  	  										"String");
	      	condition.setValue("correlation_correlation." + ruleName + ".*");
	      	conditionVector.add( condition );
			return conditionVector;
		  	
		  }
		  catch (Exception ex) {
		  		if(cat.isDebugEnabled()) {
           			cat.debug("Failed to create trigger condition", ex);
       			}
  				throw ErrorMsgUtil.getEventException("Failed to create trigger condition " + ex, 60015);
		  }
		
	}

	/**
	 * action 1 stores the rule, creates its statistics if it is active and runs
	 * retroactiveTopology with the given recovery state; action 2 drops the rule and its
	 * statistics; other values do nothing. Removal leaves correlationData alone, so
	 * removeRuleAsynch retracts correlations before calling here.
	 */
	private static void manageRulesTable(ObjectStateHolderVector rawEventSHV,EventTopologyRuleAttr eventTopologyRuleAttr, 
								  int action, int recoveryState) 
		throws DortanorEventException
	{ 
	  		String ruleName = eventTopologyRuleAttr.getRuleName();
			switch (action)
			{
				case 1: // add rule
				{
					topoRuleHashTable.put(ruleName, eventTopologyRuleAttr);
					if(eventTopologyRuleAttr.getIsActive()) {
						corrStatistics.put(ruleName, new CorrStatistics(ruleName));
					}
					retroactiveTopology(rawEventSHV,eventTopologyRuleAttr, recoveryState, false);
					break;
				} 
				case 2: // remove rule
				{
					topoRuleHashTable.remove(ruleName);	
					corrStatistics.remove(ruleName);
					break;
				} 
			}
	}
	
	/**
	 * action 1 snapshots the rule's trigger node numbers into triggerHashTable, replacing any
	 * earlier vector of that rule; action 2 removes the entry.
	 */
	private static void manageTriggerVector(EventTopologyRuleAttr eventTopologyRuleAttr,
										int action)
	{
			switch (action)
			{
				case 1: // add rule
				{
					HashMap triggerNodesHash = eventTopologyRuleAttr.getTriggerNodeNumbers();
					Set triggerNodeNumbers = triggerNodesHash.keySet();			
					IntegerVector triggerNodesVector = new IntegerVector();
	
					for(Iterator iter = triggerNodeNumbers.iterator(); iter.hasNext();) {
						triggerNodesVector.add((Integer)iter.next());
					}
					triggerHashTable.put(eventTopologyRuleAttr.getRuleName(), triggerNodesVector);
					break;
				} 
				case 2: // remove rule
				{
					triggerHashTable.remove(eventTopologyRuleAttr.getRuleName());
					break;
				} 
			}
	}
	
 	/*
 	 * Manage the PQL name -> rule names table 
   	 */
    	 
	private static void manageRulesByPqlName(EventTopologyRuleAttr eventTopologyRuleAttr,
									  int action)
	{
		String pqlName = eventTopologyRuleAttr.getPqlName();
		StringVector ruleNames = (StringVector)pqlRuleHashTable.get(pqlName);
		String currentRuleName = eventTopologyRuleAttr.getRuleName();
		// action 1 appends the rule name to its PQL's list without duplicates, creating the list
		// on first use; action 2 removes the name and drops the PQL entry once the list is empty,
		// so getRulesNamesBasedOnPql then returns null for that PQL.
		switch (action)
		{
			case 1: // add rule
			{    
				if (ruleNames != null) {
					if(!ruleNames.contains(currentRuleName)){
						ruleNames.add(currentRuleName);
					}
				} else {				
					ruleNames = new StringVector();
					ruleNames.add(currentRuleName);
					pqlRuleHashTable.put(pqlName, ruleNames);
				}
				break;
			} 

			case 2: // remove rule
			{
				if (ruleNames != null) {					
					ruleNames.remove(currentRuleName);

					if (ruleNames.size() < 1) {
						pqlRuleHashTable.remove(pqlName);
					} 
				}
				break;
			} 
		}
	}
	
	/**
	 * Retracts correlations after a trigger or affected object was deleted. For each condition of
	 * the trigger node and each CorrelationData on an affected node of that trigger, other than
	 * the data of containerId, a remove event carrying eventId is built; the data's trigger
	 * counter is then decreased and the entry removed when it reaches zero. Range types 0, 1 and 2
	 * act alike, any other value only warns. ruleName is replaced by each data's own rule name.
	 */
	private static void performActions(ObjectStateHolderVector rawEventSHV,
									  Vector affectedVector, String eventId,
									  Integer triggerNodeNumber, String ruleName,EventContainerId containerId) 
		throws DortanorEventException {
			
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		HashMap triggers = rule.getTriggerNodeNumbers();			
		TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)triggers.get(triggerNodeNumber);
		IntegerVector affectedNodeNumbers = trigger.getAffectedNodeNumbers();

		Vector conds = trigger.getConditions();
	  	for (int condIndex = 0; condIndex < conds.size(); condIndex++) {
		  	TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
		  	String category = cond.getCategory();
		  	int range = cond.getRangeType();
		  	for(int i=0; i<affectedVector.size(); i++) {
			  	CorrelationData affectedInfo = (CorrelationData)affectedVector.get(i);
			  	Integer affectedNodeNumber = affectedInfo.getAffectedNodeNumber();
			  	EventContainerId affectedId = affectedInfo.getContainerId();
			  	//If we are dealing with this case we have to remove it from the HASH
			  	if(affectedNodeNumbers.contains(affectedNodeNumber) && !containerId.equals(affectedId)) {
					switch (range) {
						case 0:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, eventId, affectedInfo, category);
							break;
						case 1:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, eventId, affectedInfo, category);
							break;
						case 2:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, eventId, affectedInfo, category);
							break;
						default:
							cat.warn(range + " is not supported in this section");
							break;
					}
			if(affectedInfo != null) {		
				String key = prepareCorrDataKey(affectedInfo);
				affectedInfo.decreaseTriggersCounter();
				if(affectedInfo.getTriggersCounter() <= 0) {
					correlationData.remove(key);
				}
			}
				}
		}
		}
	}	
	
	/**
	 * Removes deleted trigger ids from each CorrelationData's triggers group; ids are compared as
	 * strings, triggerIds.get(j).toString() against the stored strings. Data whose group still has
	 * members is written back. Data left with an empty group is queued, and queued data on an
	 * affected node of this trigger gets a remove event without trigger id for ranges 1 and 2
	 * before its entry is deleted.
	 */
	private static void performActions(ObjectStateHolderVector rawEventSHV, Vector affectedVector, CmdbIdsVector triggerIds,
									  Integer triggerNodeNumber, String ruleName)
		throws DortanorEventException {
			
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		HashMap triggers = rule.getTriggerNodeNumbers();			
		TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)triggers.get(triggerNodeNumber);
		IntegerVector affectedNodeNumbers = trigger.getAffectedNodeNumbers();

		EventContainerId triggerId = null;
		Vector corrDataToRemove = new Vector();
		Vector conds = trigger.getConditions();
	  	for (int condIndex = 0; condIndex < conds.size(); condIndex++) {
		  	TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
		  	String category = cond.getCategory();
		  	int range = cond.getRangeType();
		  	for(int i=0; i<affectedVector.size(); i++) {
			  	CorrelationData affectedInfo = (CorrelationData)affectedVector.get(i);
				StringVector stringTriggerIds = affectedInfo.getTriggersGroup();
				String key = prepareCorrDataKey(affectedInfo.getContainerId(), affectedInfo.getAffectedNodeNumber(), 
											 affectedInfo.getRuleName(), affectedInfo.getTriggerNodeNumber());
				for(int j=0;j<triggerIds.size();j++) {
					String triggerIdString = triggerIds.get(j).toString();	
					if(stringTriggerIds.contains(triggerIdString)) {
						stringTriggerIds.remove(triggerIdString);
						if(!stringTriggerIds.isEmpty()) {
							affectedInfo.setTriggersGroup(stringTriggerIds);
							correlationData.put(key, affectedInfo); 
						} else {
							corrDataToRemove.add(affectedInfo);
						}
					}
				}
			}

			for (int i = 0; i < corrDataToRemove.size(); ++i) {
				CorrelationData affectedInfo = (CorrelationData)corrDataToRemove.get(i);
				Integer affectedNodeNumber = affectedInfo.getAffectedNodeNumber();
				if(affectedNodeNumbers.contains(affectedNodeNumber)){
					TopoAffectedNodeBase affected = trigger.getAffectedByNodeNumber(affectedNodeNumber);
					int affectedType = affected.getAffectedType();
					switch (range) {
						case 1:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, triggerId, affectedInfo, affectedType, category);
							break;
						case 2:
							ruleName = affectedInfo.getRuleName();
							accumulateEvent( rawEventSHV, ruleName, triggerId, affectedInfo, affectedType, category);
							break;
						default:
							cat.warn(range + " is not supported in this section");
							break;
					}
	
					if(affectedInfo != null) {
						String key = prepareCorrDataKey(affectedInfo.getContainerId(), affectedInfo.getAffectedNodeNumber(), 
													 affectedInfo.getRuleName(), affectedInfo.getTriggerNodeNumber());
						correlationData.remove(key);
					}
				}
			}
		}
	}
		
	/*
	Looks up the affected node of the given trigger and performs its action
	on the objects in affectedHash
	*/
	private static void performActions(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash,
								 ObjectStateHolder triggerInfo, Integer triggerNodeNumber,
								 Integer affectedNodeNumber, String ruleName, boolean delete, 
								 int recoveryState, TopologyCondition triggerCondition) 
		throws DortanorEventException {
			
		EventTopologyRuleAttr eventTopologyRuleAttr = 
		 (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		if (eventTopologyRuleAttr == null) {
			return;
		}
		
		HashMap triggers = eventTopologyRuleAttr.getTriggerNodeNumbers();			
		TopoAffectedNodeBase topoAffectedNodeBase = 
				((TopoTriggerNodeBase)triggers.get(triggerNodeNumber)).
				getAffectedByNodeNumber(affectedNodeNumber);
		// triggerNodeNumber must be a trigger node of the rule; when that trigger has no
		// definition for affectedNodeNumber, nothing happens.
		if(topoAffectedNodeBase != null){
			innerPerformAction(rawEventSHV,affectedHash, triggerInfo, triggerNodeNumber, ruleName, delete, 
				recoveryState, topoAffectedNodeBase, triggerCondition);
		}
	}

    
    /**
     * Runs the group action once for each condition of the trigger node, not only for the
     * condition the caller evaluated, so one call acts on all of the node's conditions. When the
     * rule is no longer stored, the call returns without doing anything.
     */
    private static void performActions(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash, ObjectStateHolderVector triggersInfo,
            Integer triggerNodeNumber, Integer affectedNodeNumber, String ruleName, boolean delete, int recoveryState,
            int createOrUpdate, StringVector resultFormat, boolean sendEvent) throws DortanorEventException {

        EventTopologyRuleAttr eventTopologyRuleAttr = null; // get from topoRuleHashTable

        eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
        if (eventTopologyRuleAttr == null) {
            return;
        }

        HashMap triggers = eventTopologyRuleAttr.getTriggerNodeNumbers();
        Vector conds = ((TopoTriggerNodeBase) triggers.get(triggerNodeNumber)).getConditions();

        TopoAffectedNodeBase topoAffectedNodeBase = ((TopoTriggerNodeBase) triggers.get(triggerNodeNumber))
                .getAffectedByNodeNumber(affectedNodeNumber);

        for (int i = 0; i < conds.size(); i++) { // iterates all the condtion of the trigger
            TopologyCondition cond = (TopologyCondition) conds.get(i);
            if (topoAffectedNodeBase != null) {
                innerPerformAction(rawEventSHV, affectedHash, triggersInfo, triggerNodeNumber, ruleName, delete, recoveryState,
                        topoAffectedNodeBase, cond, createOrUpdate, resultFormat, sendEvent);
            }
        }
    } // //performActions

    /**
     * creates the key for correlations hashtable
     * 
     */
    private static String prepareCorrDataKey(CorrelationData correlationData) {

        // Rebuilds the key of a stored entry from its own fields, so it matches the table key only
        // when the entry was stored under the same four parts.
        return prepareCorrDataKey(correlationData.getContainerId(), correlationData.getAffectedNodeNumber(), correlationData
                .getRuleName(), correlationData.getTriggerNodeNumber());
    }

    /**
     * Generates a key which is used for hashing into the <code>correlationData</code> hashtable
     */

    private static String prepareCorrDataKey(EventContainerId objectId, Integer affectedNodeNumber, String ruleName, Integer triggerNodeNumber) {

        String key;

        // Keys are 'object.rule.affectedNode', with '.triggerNode' appended when a trigger node
        // number other than null or 0 is given. Example: an object printing as 17, rule r1,
        // affected node 3 and trigger node 5 give '17.r1.3.5'; with trigger node null or 0 the key
        // is '17.r1.3'. Ranged conditions use the long form, so each trigger node keeps its own
        // group; range type 0 uses the short form, shared by all triggers of the rule.
        if (triggerNodeNumber != null && triggerNodeNumber.intValue() != 0) {
            key = new StringBuffer().append(objectId).append(".").append(ruleName).append(".").append(affectedNodeNumber).append(".").append(
                    triggerNodeNumber).toString();
        } else {
            key = new StringBuffer().append(objectId).append(".").append(ruleName).append(".").append(affectedNodeNumber).toString();
        }
        return key;
    } // end of prepareCorrDataKey

    /**
     * prepares the eventId for the correlation event
     * @param affectedNodeType 
     *            Type of the affected node
     * @param ruleName 
     *            Name of the rule that invoked this method
     * @param triggerId 
     *            id of the trigger node
     * @return String - event id for an event
     */
    private static String prepareEventId(int affectedNodeType, String ruleName, EventContainerId triggerId) {
        String eventId = null;

        // Only affected type 1 gets an event id, 'correlation_correlation.' + rule + '.' +
        // trigger, for example 'correlation_correlation.r1.42'. A null triggerId is appended as
        // the text 'null', which gives ranged conditions a single id per rule; other types return
        // null.
        if (affectedNodeType == 1) {
            eventId = new StringBuffer().append("correlation_correlation.").append(ruleName).append(".").append(triggerId)
                    .toString();
        }
        return eventId;
    } // end of prepareEventId

    /**
     * Decide which action should be called according to its type
     * @param rawEventSHV
     * 				Event vector
     * @param affectedId
     * 			object id of the affected node
     * @param affectedNodeNumber
     * 		    number of the affected node
     * @param triggerId
     * 			object id of the trigger
     * @param triggerNodeNumber
     * 			number of the trigger node
     * @param ruleName
     * @return void
     * @exception     DortanorException
     */
    private static void performActions(ObjectStateHolderVector rawEventSHV, EventContainerId affectedId, Integer affectedNodeNumber,
            EventContainerId triggerId, Integer triggerNodeNumber, String ruleName) throws DortanorException {

        // Handles one affected-trigger pair under range type 0 processing. The trigger is reloaded
        // with the WHOLE_LAYER layout so that the message and severity can read all its
        // attributes. Type 0 conditions build their event through accumulateEvent; ranges 1 and 2
        // build none here. For every condition the correlation data is fetched or created, under
        // the long key for ranges 1 and 2 and the short key otherwise, and stored when the trigger
        // fits; its counter grows only when this trigger has no active event on this affected
        // object yet.
        EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);

        HashMap triggers = eventTopologyRuleAttr.getTriggerNodeNumbers();

        TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) triggers.get(triggerNodeNumber);
        Vector topoAffectedAttrVector = trigger.getAffecteds();
        Vector conds = trigger.getConditions();

        TopoAffectedNodeBase topoAffectedNodeBase = null;

        boolean found = false;

        for (int index = 0; index < topoAffectedAttrVector.size(); index++) {
            topoAffectedNodeBase = (TopoAffectedNodeBase) topoAffectedAttrVector.get(index);
            if (affectedNodeNumber.equals(topoAffectedNodeBase.getNodeNumber())) {
                found = true;
                break;
            }
        }

        // An affected node not defined for this trigger logs a warning and produces nothing.
        if (!found) {
            cat.warn(new StringBuffer().append("No affected found for node ").append(affectedNodeNumber).toString());
            return;
        }

        int affectedNodeType = topoAffectedNodeBase.getAffectedType();

        ObjectStateHolder triggerInfo = getObjSH(triggerId, null);
        //updating the object state holder vector with the right layout to the trigger node
        ObjectLayout layout = new ObjectLayout();
        layout.add("WHOLE_LAYER");
        triggerInfo = worldSelectorDAO.getObject(triggerInfo, layout);
        String className = null;

        for (int i = 0; i < conds.size(); i++) {
            TopologyCondition cond = (TopologyCondition) conds.get(i);
            ActionInvocationData action = cond.getAction();
            ActionKey actionKey = action.getActionKey();
            String actionName = actionKey.getName();
            String category = cond.getCategory();

            int range = cond.getRangeType();
            switch (range) {
            case 0:
                accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerId, triggerInfo, affectedId, action, category);
                break;
            case 1:
                if (action.getParamByName("Function") != null) {
                } else if (action.getParamByName("Fixed Severity") != null) {
                }
                break;
            case 2:
                if (action.getParamByName("Function") != null) {
                } else if (action.getParamByName("Fixed Severity") != null) {
                }
                break;
            default:
                cat.warn(new StringBuffer().append(actionName).append(" is not supported in this section").toString());
            }
            if (className == null) {
                className = getClassName(affectedId);
            }

            EventContainerId objectId = affectedId;

            String key;
            CorrelationData corrData;

            if (range == 2 || range == 1) {
                key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
                corrData = (CorrelationData) correlationData.get(key);
                if (corrData == null) {
                    corrData = new CorrelationData(objectId, affectedNodeNumber.intValue(), ruleName,
                            triggerNodeNumber.intValue(), null, null, 0);
                }
            } else {
                key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);
                corrData = (CorrelationData) correlationData.get(key);
                if (corrData == null) {
                    corrData = new CorrelationData(objectId, affectedNodeNumber.intValue(), ruleName);
                }
            }

            // end of update corrData

            triggerInfo = setAllAttrsOfTrriger(triggerInfo, ruleName);

            if (TopologyBase.fitsCondition(cond, triggerInfo)) {
                correlationData.put(key, corrData);
                if (!existActiveEventForTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo), objectId)) {
                    corrData.setTriggersCounter();
                }
            }
        }
    }
    
    /**
     * accumulates an event for a trgger node
     */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, int affectedNodeType, String ruleName,
            ObjectStateHolder triggerInfo, ObjectStateHolder affectedInfo, Integer affectedNodeNumber,
            ActionInvocationData action, TopologyCondition cond, boolean delete, int createOrUpdate, Integer triggerNodeNumber)
            throws DortanorEventException {

        // Builds the raw event for one affected object from a trigger, or from a trigger chosen by
        // function for a group, and updates the correlation data. For ranged conditions triggerId
        // is cleared, so the event id ends in '.null'; for type 0 it names the trigger. A delete
        // uses the default severity, otherwise calculateSeverity decides; a severity below
        // ActiveEvent.DEFAULT_SEVERITY builds no event and stores nothing.
        EventContainerId triggerId = EventContainerId.Factory.restoreId(triggerInfo);
        String key = null;
        // if the range is anything then the action should be done on all
        // the triggers as a result of one trigger
        if (cond.getRangeType() != 0) {
            triggerId = null;
        }

        Param param = action.getParamByName("Message");
        // value from action
        String message = (String) param.getValue();

        String eventId = null;
        String className = null;
        EventContainerId objectId = null;
        if (cond.getRangeType() == 0) {
            eventId = prepareEventId(affectedNodeType, ruleName, triggerId);
        } else {
            eventId = prepareEventId(affectedNodeType, ruleName, null);
        }

        // Only affected type 1 fills objectId and className; for any other type both stay null.
        switch (affectedNodeType) {
        case 1:
            objectId = EventContainerId.Factory.restoreId(affectedInfo);
            className = affectedInfo.getObjectClass();
            break;

        default:

            break;
        }

        try {
            // building the trigger node objectstateholder with all the values
            // (category and so on)
            ObjectStateHolder objectSHforMessage = buildObjectForMessage(ruleName, triggerInfo);
            String msg = new StringBuffer().append("").append(replaceNameByValue(objectSHforMessage, message)).toString();
                                 
            String category = cond.getCategory();            
            int severity;
            if (delete) {
                severity = ActiveEvent.DEFAULT_SEVERITY;
            } else {
                severity = calculateSeverity(action, triggerInfo, ruleName, category);
            }

            CorrelationData corrData;
            if (severity >= ActiveEvent.DEFAULT_SEVERITY) {
                if (cond.getRangeType() == 0) {
                    key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);
                } else if (cond.getRangeType() != 0) {
                    key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
                }
                corrData = (CorrelationData) correlationData.get(key);

                // Update of a ranged condition: the event is sent when there is no stored data,
                // when no last severity (f_x) was stored, or when the stored one differs; an
                // unchanged severity sends nothing. Example: stored 4 and new 4 send no event;
                // stored 4 and new 6 send one, and f_x becomes 6.
                if (createOrUpdate == 2 && cond.getRangeType() != 0) {
                    if (corrData != null && (corrData.getF_X() == null || corrData.getF_X().equals(new Integer(severity)))) {
                        if (corrData != null && corrData.getF_X() == null) {
                            accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
                        }
                    } else {
                        accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
                    }
                    if (corrData != null && !delete) {
                        corrData.setLast_f_x(new Integer(severity));
                        correlationData.put(key, corrData);
                    }

                } else if (cond.getRangeType() != 0 && createOrUpdate == 1
                        || cond.getRangeType() == 0) {

                    // Create of a ranged condition, and any type 0 condition, always sends; the
                    // trigger counter grows unless the trigger already has an active event on this
                    // affected object.
                    accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
                    //update correlationData of the affected node
                    if (corrData != null && !delete) {
                        corrData.setLast_f_x(new Integer(severity));
                        if (!existActiveEventForTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo), objectId)) {
                            corrData.setTriggersCounter();
                        }
                        correlationData.put(key, corrData);
                    }
                }
            }

            // On delete, this affected object's entries under either key form are dropped: ranged
            // ones at once, type 0 ones when their trigger counter reaches zero.
            if (delete) {
                for (Enumeration keyEnum = correlationData.keys(); keyEnum.hasMoreElements();) {
                    key = (String) keyEnum.nextElement();

                    String currentKeyOfRange = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
                    String currentKeyOfAny = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);

                    if (key.equals(currentKeyOfRange) || key.equals(currentKeyOfAny)) {

                        if (cond.getRangeType() != 0) {
                            //ALL or ANY
                            correlationData.remove(key);
                        } else {
                            corrData = (CorrelationData) correlationData.get(key);
                            corrData.decreaseTriggersCounter();
                            if (corrData.getTriggersCounter() <= 0) {
                                correlationData.remove(key);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulateEvent

    /**
     * calculates and return the severity for the event
     * 
     */
    private static int calculateSeverity(ActionInvocationData action, ObjectStateHolder triggerInfo, String ruleName, String category) {

        // The severity source is the first of these action parameters present: 'Relative Severity'
        // scales the trigger's own severity by a percentage, 'Fixed Severity' is used as it is,
        // 'Function' takes the trigger's operational state attribute for the category. Relative
        // example: value 50 on a trigger of severity 7 gives 50*7/100.0 + 0.5 = 4.0, so 4. Results
        // below ActiveEvent.DEFAULT_SEVERITY are raised to it, but a missing severity attribute
        // returns -99 early and skips that raise.
        int severityType = 0; //1- relative, 2- fixed, 3- fx
        int severityValue = ActiveEvent.DEFAULT_SEVERITY;

        if (action.getParamByName("Relative Severity") != null) {
            severityType = 1;
            Param param = action.getParamByName("Relative Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Function") != null) {
            severityType = 3;
            Param param = action.getParamByName("Function");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        }

        //we need to get the severity from the trigger node

        int severity = ActiveEvent.DEFAULT_SEVERITY;

        try {
            if (severityType == 1) { // "relative"
                // For a relative severity the trigger's own value is chosen by class ancestry: the
                // category's operational state for descendants of 'data', eventbase_severity for
                // descendants of 'eventbase', with the stored trigger state as fallback when the
                // attribute is absent. checkClassAncestor throws for any other class, and the
                // outer catch keeps the default severity.
                String ancestorClass = checkClassAncestor(triggerInfo.getObjectClass());
                if (ancestorClass.equals("data")) {
                    try {
                        severity = ((Integer) (triggerInfo.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category)))
                                .getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            return -99;
                        }
                    }
                } else if (ancestorClass.equals("eventbase")) {
                    try {
                        severity = ((Integer) triggerInfo.getAttribute("eventbase_severity").getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            return -99;
                        }
                    }
                }
                // The product is computed in int before the division by 100.0; adding 0.5 and
                // casting rounds half up for non-negative values.
                double severityRound = severityValue * severity / 100.0 + 0.5;
                severity = (int) severityRound;

            } else if (severityType == 2) { //fixed
                severity = severityValue;
            } else if (severityType == 3) { // fx

                severity = ((Integer) triggerInfo.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category)).getValue())
                        .intValue();
            }
        } catch (Exception ex) {
            // Failures inside this block, such as a missing attribute under 'Function', are logged
            // and leave severity at the default.
            cat.error("Error in setting the severity. ", ex);
        }

        if (severity < ActiveEvent.DEFAULT_SEVERITY) {
            severity = ActiveEvent.DEFAULT_SEVERITY;
        }

        return severity;
    } // end of calculateSeverity
    /**
     * Same parameter selection and relative rule as calculateSeverity; base impact calls it on
     * holders whose state attribute was set from the requested category state. For 'Function' the
     * parameter value itself becomes the severity: 3 gives 300/100.0 + 0.5 = 3.5, so 3.
     */
    private static int calculateSeverityForBaseImpact(ActionInvocationData action, ObjectStateHolder triggerInfo, String ruleName,
            String category) {
        int severityType = 0; //1- relative, 2- fixed, 3- fx
        int severityValue = ActiveEvent.DEFAULT_SEVERITY;

        if (action.getParamByName("Relative Severity") != null) {
            severityType = 1;
            Param param = action.getParamByName("Relative Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Function") != null) {
            severityType = 3;
            Param param = action.getParamByName("Function");
            severityValue = ((Integer) param.getValue()).intValue();
        } else if (action.getParamByName("Fixed Severity") != null) {
            severityType = 2;
            Param param = action.getParamByName("Fixed Severity");
            severityValue = ((Integer) param.getValue()).intValue();
        }

        //we need to get the severity from the trigger node

        int severity = ActiveEvent.DEFAULT_SEVERITY;

        try {
            if (severityType == 1) { // "relative"
                String ancestorClass = checkClassAncestor(triggerInfo.getObjectClass());
                if (ancestorClass.equals("data")) {
                    try {
                        severity = ((Integer) (triggerInfo.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category)))
                                .getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            return -99;
                        }
                    }
                } else if (ancestorClass.equals("eventbase")) {
                    try {
                        severity = ((Integer) triggerInfo.getAttribute("eventbase_severity").getValue()).intValue();
                    } catch (NullPointerException nullEx) {
                        //The Trigger doesn't have this attribute. we'll now check if event_condition has it.
                        TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName, EventContainerId.Factory.restoreId(triggerInfo));
                        try {
                            severity = ((Integer) triggerAttrs.findAttrValueByAttrName(CategoryTools
                                    .getOperStateAttrNameByCategory(category))).intValue();
                        } catch (NullPointerException nullEx2) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("attribute state not in the result");
                            }
                            return -99;
                        }
                    }
                }
                double severityRound = severityValue * severity / 100.0 + 0.5;
                severity = (int) severityRound;

            } else if (severityType == 2) { //fixed
                severity = severityValue;
            } else if (severityType == 3) { // fx
				double severityRound = severityValue * 100 / 100.0 + 0.5;
				severity = (int) severityRound;				
            }
        } catch (Exception ex) {
            cat.error("Error in setting the severity. ", ex);
        }

        if (severity < ActiveEvent.DEFAULT_SEVERITY) {
            severity = ActiveEvent.DEFAULT_SEVERITY;
        }

        return severity;
    } // end of calculateSeverityfor BaseImpact
    
    /**
     * accumulates an event for an affected node.
     */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, String ruleName, EventContainerId triggerId,
            CorrelationData affectedInfo, int affectedType, String category) throws DortanorEventException {

        // Builds a retraction event for the affected object of a CorrelationData at the default
        // severity, with a 'remove correlation' message naming the rule. When a trigger id is
        // known, the message placeholders are filled from that trigger and the event's class name
        // is the trigger's class, otherwise 'data'. The event id is built only for affected type 1
        // and stays null otherwise.
        String eventId = null;
        String className = "data";
        ObjectStateHolder triggerInfo = null;
        try {
            String msg = new StringBuffer().append("global_label-remove correlation of rule: \"").append(ruleName).append("\"")
                    .toString();
            // building the trigger node objectstateholder with all the values
            // (category and so on)
            if (triggerId != null && !triggerId.empty()) {
                triggerInfo = getObjSH(triggerId, null);
                className = getClassName(triggerId);
                ObjectStateHolder objectSHforMessage = buildObjectForMessage(ruleName, triggerInfo);
                msg = new StringBuffer().append("").append(replaceNameByValue(objectSHforMessage, msg)).toString();
            }
            EventContainerId affectedId = affectedInfo.getContainerId();

            int severity = ActiveEvent.DEFAULT_SEVERITY;
            if (affectedType == 1) {
                eventId = prepareEventId(1, ruleName, triggerId);
            }

            accumulateEvent(rawEventSHV, eventId, severity, className, affectedId, msg, category, ruleName);

        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }
            ex.printStackTrace();
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulate event

    /**
     * accumulates an event for an affected node.
     */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, String ruleName, String eventId,
            CorrelationData affectedInfo, String category) throws DortanorEventException {

        // Retraction event that reuses a given event id; the callers here pass the internal id of
        // the active event being closed. The class name is the affected object's own class, and a
        // DortanorDataException during that lookup leaves 'data', whatever its code.
        String className = "data";

        try {
            String msg = new StringBuffer().append("global_label-remove correlation of rule: \"").append(ruleName).append("\"")
                    .toString();

            EventContainerId affectedId = affectedInfo.getContainerId();
            try {
                if (affectedId.isLink()) {
                    CmdbLinkID linkId = EventContainerId.getLinkId(affectedId);
                    className = worldSelectorDAO.getLinkClass(linkId).getName();
                } else {
                    CmdbObjectID objectId = EventContainerId.getObjectId(affectedId);
                    className = worldSelectorDAO.getObjectClass(objectId).getName();
                }
            } catch (DortanorDataException ex) {
                if (10001 == ex.getErrorCode()) {
                    className = "data";
                }
            }

            int severity = ActiveEvent.DEFAULT_SEVERITY;

            EventContainerId objectId = affectedInfo.getContainerId();

            accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);

        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }
            ex.printStackTrace();
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulate event

    /**
	 * calls each one of the actions for this affected node with the ActionInvocationData
	 * 
	 * @param rawEventSHV
	 * 			event vector
	 * @param affectedNodeType
	 * 			type of the affected node
	 * @param ruleName
	 * 			name of the rule
	 * @param triggerId
	 * 			id of the trigger node
	 * @param triggerInfo
	 * 			object state holder of the trigger
	 * @param affectedId
	 * 		    object id of the affected node
	 * @param action
	 * 			ActionInvocationData
	 * @param category
	 * 			name of the category
	 * @return void
	 * @exception     DortanorEventException
	 */
    private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, int affectedNodeType, String ruleName,
            EventContainerId triggerId, ObjectStateHolder triggerInfo, EventContainerId affectedId, ActionInvocationData action,
            String category) throws DortanorEventException {
      
        try {
        
        Param param = action.getParamByName("Message");

        String message = (String) param.getValue(); // value from action

        // Only affected type 1 produces an event; its id names the trigger, and a severity below
        // ActiveEvent.DEFAULT_SEVERITY suppresses it.
        if (affectedNodeType == 1) {
            EventContainerId objectId = affectedId;
            String className = getClassName(affectedId);
            String eventId = prepareEventId(1, ruleName, triggerId);

            ObjectStateHolder objectSHforMessage = buildObjectForMessage(ruleName, triggerInfo);
            String msg = new StringBuffer().append("").append(replaceNameByValue(objectSHforMessage, message)).toString();

            int severity = calculateSeverity(action, triggerInfo, ruleName, category);

            if (severity >= ActiveEvent.DEFAULT_SEVERITY) {
                accumulateEvent(rawEventSHV, eventId, severity, className, objectId, msg, category, ruleName);
            }
        }

        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("Failed to accumulate event", ex);
            }

            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to accumulate event ").append(ex).toString(),
                    60017);
        }
    } // end of accumulateEvent

    
    /**
     * Registers the topology rules. Receives an <code>ObjectStateHolderVector</code>
	 * as input parameter. 
     */
    
    public final void addRules(ObjectStateHolderVector ruleSHV) throws DortanorEventException {
    	// Adds rules in order through addRule and stops at the first failure, which is rethrown
    	// with code 60012 and the failing rule's XML; rules added before it stay saved.
    	for(int i= 0 ; i < ruleSHV.size(); i++) {
    		ObjectStateHolder ruleSH = ruleSHV.get(i);
    		try {
    			addRule(ruleSH);
    		} catch(Exception ex) {
    			String msg = "Failed to addRule: "+ruleSH.toXmlString();
    			if (cat.isDebugEnabled()) {
    				cat.debug(msg, ex);
    			}
    			throw ErrorMsgUtil.getEventException(msg+" "+ex, 60012);
    		}
    	}
    }
   
    /*
     * adds rule to database and inMemory
     * 
     * @param ruleSH - the rule to add
     */
    public final void addRule(ObjectStateHolder ruleSH) throws DortanorEventException {
    	// Validation comes first: handlePqlUpdate checks the rule against its PQL pattern and
    	// returns a TopologyRuleErrCode, where 0 is accepted, or a Boolean, where TRUE is
    	// accepted. Only an accepted rule is saved and sent as 'event topo rules create'; the
    	// in-memory tables change later, when that message reaches handleRuleChange.
    	try {
    		if (cat.isDebugEnabled()) {
				cat.debug("add rule : "+ruleSH);
			}
    		EventTopologyRuleAttr eventTopologyRuleAttr = new EventTopologyRuleAttr(ruleSH);
    		String pqlName = eventTopologyRuleAttr.getPqlName();
    		Object obj = handlePqlUpdate(pqlName, eventTopologyRuleAttr);
    		if( (obj instanceof TopologyRuleErrCode) &&
    			((TopologyRuleErrCode)obj).getErrCode()==0 ) {
    		} else if ((obj instanceof Boolean) && ((Boolean)obj).booleanValue()){
    			//just the right message
    		} else {
    			if (cat.isDebugEnabled()) {
					cat.debug("Failed to addRule, invalid rule: "+ruleSH);
				}
    			throw new DortanorEventException("Failed to addRule, invalid rule: "+ruleSH, 60012);
    		}
    		saveRule(eventTopologyRuleAttr.toDb());
    		sendEvent(ruleSH, "event topo rules create");
    	} catch(DortanorEventException ex) {
    		if (cat.isDebugEnabled()) {
				cat.debug("ex: "+ex);
			}
    		throw ex;
    	} catch(Exception ex) {
    		// For other exceptions the rule name is read back from the record so the message says
    		// which rule failed; a DortanorEventException passes through unchanged.
    		String ruleName = (String)ruleSH.getAttribute("eventtopologyrules_name").getValue();
    		if (cat.isDebugEnabled()) {
    			cat.debug("Failed to addRule "+ruleName+" "+ex);
    		}
    		throw new DortanorEventException("Failed to addRule "+ruleName+" "+ex, 60012);
    	}
    }
	
	/**
	 * adds rule to inMemory only
	 *
	 */
	private void addRuleAsynch(ObjectStateHolderVector rawEventSHV, EventMessage eventMessage, CorrelationStatistics corrStat)
			throws DortanorEventException {
		// Takes the rule record from the message. A rule of that name already stored is reused as
		// it is; otherwise a new EventTopologyRuleAttr is built from the record. Any failure is
		// rethrown with code 60012.
		try {
			ObjectStateHolder ruleSH = (ObjectStateHolder)eventMessage.getData();
			String ruleName = (String)ruleSH.getAttribute("eventtopologyrules_name").getValue();
			EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
			if (eventTopologyRuleAttr == null) {
				eventTopologyRuleAttr = new EventTopologyRuleAttr(ruleSH);			
			}
			addRuleAsynch(rawEventSHV, eventTopologyRuleAttr, corrStat);
		} catch(Exception ex) {
			ex.printStackTrace();
			if (cat.isDebugEnabled()) {
				cat.debug("Failed to addRule (addRuleAsynch)", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to addRule (addRuleAsynch) "+ex, 60012);
		}
	}
	
	private void addRuleAsynch(ObjectStateHolderVector rawEventSHV, EventTopologyRuleAttr eventTopologyRuleAttr
										, CorrelationStatistics corrStat)
											throws DortanorEventException {
		// Installs a rule in memory. A rule already in the tables first has its correlations
		// retracted by removeCorrelationsForInActive against itself, which also clears its trigger
		// states. The rule is then stored, its PQL entry and trigger vector added and the PQL
		// result format rebuilt.
		boolean newRule = true;
		boolean newIsActive = eventTopologyRuleAttr.getIsActive();
		if (!newIsActive) {
			newRule = false;
		}
		//update
		if (topoRuleHashTable.get(eventTopologyRuleAttr.getRuleName()) != null) {
			removeCorrelationsForInActive(rawEventSHV, eventTopologyRuleAttr.getRuleName(), corrStat, eventTopologyRuleAttr);
		}
		//add
		manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 1, 1);
		manageRulesByPqlName(eventTopologyRuleAttr, 1);
		manageTriggerVector(eventTopologyRuleAttr, 1);
		setPqlResultFormat(eventTopologyRuleAttr.getPqlName());
		if (newRule) {
			if (newIsActive) {
				retroactiveTopology(rawEventSHV, eventTopologyRuleAttr, 1, false);
			} else { //new but not active
				removeCorrelationsForInActive(rawEventSHV, eventTopologyRuleAttr.getRuleName(), corrStat, eventTopologyRuleAttr);
			}
		}
		
	}
	
	/**
	 * updates rule at database and inMemory
	 * 
	 * @param ruleSH
	 */
    public final void updateRule(ObjectStateHolder ruleSH) throws DortanorEventException {
		// Replaces the stored record: the old one is deleted, the holder's id is reset, and the
		// rule is rebuilt through EventTopologyRuleAttr before it is saved and sent as 'event topo
		// rules update'. The deletion happens before the new definition is parsed or saved.
		removeObjectFromDb(ruleSH);
		ruleSH.resetId();
		try {
			EventTopologyRuleAttr eventTopologyRuleAttr = new EventTopologyRuleAttr(ruleSH);			
			ObjectStateHolder osh =  eventTopologyRuleAttr.toDb();
			saveRule(osh);
			sendEvent(osh, "event topo rules update");
    	} catch(Exception ex) {
    		if (cat.isDebugEnabled()) {
				cat.debug("Failed to create EventTopologyRuleAttr", ex);
			}
    		throw new DortanorEventException(ex);
    	}		
	} 

	/**
	 * Resets the holder's id, then writes it with updateObjectToDb; any error is rethrown with
	 * code 60018 and the record's XML.
	 */
	private static void saveRule(ObjectStateHolder ruleSH) throws DortanorEventException {
		try {
			ruleSH.resetId();
			updateObjectToDb(ruleSH);
		}catch(Exception ex){
			ex.printStackTrace();
			if (cat.isDebugEnabled()) {
				cat.debug("failed to insert/update topologyRule to database. "+ruleSH.toXmlString(), ex);
			}
			throw ErrorMsgUtil.getEventException("failed to insert/update topologyRule to database. "+ruleSH.toXmlString()+"\n"+ex, 60018);
		}
	}
	
	/**
	 * removes rule from db and memory
	 * @param ruleName 
	 */
	public final void removeRule(String ruleName) throws DortanorEventException {
    	// Deletes the stored record and sends 'event topo rules remove' with the bare rule name;
    	// the in-memory rule, its correlations and its PQL registration are cleaned up when
    	// handleRuleChange gets that message. An unknown name does nothing.
    	try {
    		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
    		if (eventTopologyRuleAttr != null) {
    			ObjectStateHolder ruleSH = eventTopologyRuleAttr.toDb();
    			removeObjectFromDb(ruleSH);
    			sendEvent(ruleName, "event topo rules remove");
    		}
    	} catch(Exception ex) {
    		if (cat.isDebugEnabled()) {
				cat.debug("failed to remove rule : "+ruleName, ex);
			}
    		throw ErrorMsgUtil.getEventException("failed to remove rule : "+ruleName+" "+ex, 60019);
    	}		
	} 
	
	/**
	 * removes rule from memory
	 * 
	 * @param eventTopologyRuleAttr - the rule to remove, ignored if null
	 */
    private static void removeRuleAsynch(ObjectStateHolderVector rawEventSHV, EventTopologyRuleAttr eventTopologyRuleAttr,
    		boolean update, CorrelationStatistics corrStat, EventTopologyRuleAttr newRule)
    																	throws DortanorEventException {
    	
		// Retracts the rule's correlations, then drops it from the rule, PQL and trigger tables.
		// With update set, removeCorrelationsForInActive retracts against the new rule definition;
		// otherwise removeCorrelations works from the rule's active events. A null rule does
		// nothing.
		if (eventTopologyRuleAttr != null) {
			if (update) {
				removeCorrelationsForInActive(rawEventSHV, eventTopologyRuleAttr.getRuleName(), corrStat, newRule);
			}
			else {
				removeCorrelations(rawEventSHV, eventTopologyRuleAttr.getRuleName());
			}
			manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 2, 1);
			manageRulesByPqlName(eventTopologyRuleAttr, 2);
			manageTriggerVector(eventTopologyRuleAttr, 2);
		}
	}
    
    /**
	 * removes rule from memory
	 * 
	 * @param eventMessage - "event topo rules remove" : ruleName
	 */
    private void removeRuleAsynch(ObjectStateHolderVector rawEventSHV, EventMessage eventMessage
    								, boolean update, CorrelationStatistics corrStat,
    								EventTopologyRuleAttr newRule)
    								throws DortanorEventException {
		    							
		// Remove messages carry the bare rule name as their data.
		String ruleName = (String)eventMessage.getData();
		removeRuleAsynch(rawEventSHV, ruleName, update, corrStat, newRule);
	}
    
    private void removeRuleAsynch(ObjectStateHolderVector rawEventSHV, String ruleName,
    								boolean update, CorrelationStatistics corrStat, 
    								EventTopologyRuleAttr newRule)
    											throws DortanorEventException {
    	
		// A name not in the table reaches the overload above as null, which does nothing.
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		removeRuleAsynch(rawEventSHV, eventTopologyRuleAttr, update, corrStat, newRule);
    }
    
    /**
	 * creates a correlation raw event and adds it to rawEventSHV
	 */

	private static void accumulateEvent(ObjectStateHolderVector rawEventSHV, 
										 String eventId, 
										 int severity, 
										 String className, 
										 EventContainerId objectId,
										 String msg,
										 String category,
										 String ruleName) throws DortanorEventException {

		// Single place where raw events are built: both dates are set to now, the literal
		// 'correlation', the category and the rule name are passed along, and the event is
		// appended to rawEventSHV as an ObjectStateHolder. Nothing is written to the database
		// until the caller's bulk write.
		try {
			RawEvent rawEvent = new RawEvent(
					objectId,
					new Date(),
					eventId,
					"correlation",
					category,
					ruleName,
					2,
					className,
					new Date(),
					severity,
					msg,
					true, 
					null,
					0.0,
					null);
	    			
	    	rawEventSHV.add(rawEvent.toOSH());
		} catch(Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Failed to createRawEvent", ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to createRawEvent "+ex, 60003);
		}
	}
	
	/**
	 * retrieve String vector of all topology rules
	 * 
	 */
	public final StringVector retrieveTopologyRules(){
		// Names of every rule in memory, active or not, in Hashtable iteration order.
		StringVector topologyRulesNames = new StringVector();
		
		EventTopologyRuleAttr eventTopologyRuleAttr;		
		Collection rulesCollection = topoRuleHashTable.values();
		Iterator rulesIter = rulesCollection.iterator();
		while(rulesIter.hasNext()) {
			eventTopologyRuleAttr = (EventTopologyRuleAttr)rulesIter.next();
			topologyRulesNames.add(eventTopologyRuleAttr.getRuleName());
		}
		return topologyRulesNames;
	}
	
	/**
	 * retrieve topology rule with input name 
	 * 
	 * @param ruleName
	 */
	public final ObjectStateHolder retrieveTopologyRuleByName(String ruleName) throws DortanorEventException {
		// Returns a holder parsed anew from the rule's XML, so it is separate from the stored rule
		// object; an unknown name returns null.
		ObjectStateHolder topologyRule = null;
		try {
			EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
			if (eventTopologyRuleAttr != null) {
				String ruleXML = eventTopologyRuleAttr.toXML();
				topologyRule = ObjectStateHolder.parseXml(ruleXML);
			}
		} catch(Exception ex) {
			cat.error("retrieveTopologyRuleByName has failed.", ex);
			throw ErrorMsgUtil.getEventException("retrieveTopologyRuleByName has failed. "+ex, 60004);
		}
		return topologyRule;		
	}

	/**
	 * retrieve ShowImpactRulesList
	 */
	public static final ObjectStateHolderVector getShowImpactRulesList(int objectId, StringVector viewCategories) throws DortanorEventException {
		// Lists, per rule and category, the rule entries under which the trigger with this id
		// currently impacts something, limited to the categories the view asks for; an id of 0
		// returns an empty vector. Type 0 conditions use the trigger's stored former impact;
		// ranged ones ask getPQL for the trigger's affected objects and look for correlation data
		// under the trigger node's key.
		ObjectStateHolderVector rulesVector = new ObjectStateHolderVector();
		StringVector onlyNameForDistinct = new StringVector();
		Boolean formerImpact = null;
		HashSet triggerIdForRelatives = new HashSet();
		
		CorrelationStatistics corrStat = new CorrelationStatistics();
		try {	
			if (objectId != 0) {
				//for all rules
				Iterator iter = topoRuleHashTable.values().iterator();
				while (iter.hasNext()) {
					final IntegerVector affectedsVector = new IntegerVector();
					final IntegerVector triggersVector = new IntegerVector();
					EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)iter.next();
					StringVector ruleCategories = eventTopologyRuleAttr.getAllCategories();//get all
					//return relevant categories for this particular rule
					StringVector relevantCategories = getRelevantCategories(viewCategories, ruleCategories);
					if (relevantCategories.isEmpty()) {//only relevant categories
						continue;
					}
					String ruleName = eventTopologyRuleAttr.getRuleName();
					Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
					//end preparations
					for (Enumeration enumeration=triggerAndState.keys(); enumeration.hasMoreElements();) {//for all trigger handling			
						Integer triggerId = (Integer)enumeration.nextElement();//triggerId
						if (triggerId.intValue() == objectId) {//if match
							triggerIdForRelatives.add(triggerId);//only this id
							Integer triggerNodeNumber = ((TopoTriggerState)eventTopologyRuleAttr.getTriggersAndState().get(triggerId)).getTriggerNodeNumber();
							IntegerVector affectedNodeNumbers = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber).getAffectedNodeNumbers();
							//get state per trigger
							TopoTriggerState triggerState = (TopoTriggerState)triggerAndState.get(triggerId);				
							//get the trigger node of this node number
							TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber);
							Vector conds = trigger.getConditions();
							for (int condIndex=0; condIndex<conds.size(); condIndex++) {
								TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
								String category = cond.getCategory();
								//category is not relevant
								if (!relevantCategories.contains(category)) {
									continue;
								}

								if (cond.getRangeType() != 0) {
									Hashtable instances;
									try {
										instances = getPQL(eventTopologyRuleAttr.getPqlName(), triggerIdForRelatives
																			, triggerNodeNumber, affectedNodeNumbers, false, corrStat);
									} catch(DortanorEventException ex) {
										continue;
									}

									Hashtable instance = (Hashtable)instances.get(triggerId);//per trigger
									//lookup for all affected
									for (int index=0; index<affectedNodeNumbers.size(); index++) {
										formerImpact = Boolean.FALSE;
										Integer affectedNodeNumber = affectedNodeNumbers.get(index);
										ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector)instance.get(affectedNodeNumber);
										CmdbIdsVector affecteds = affectedSHV.getIdVector();
										//run over all the instances
										for (int idIndex=0; idIndex<affecteds.size(); idIndex++) {
											String key = prepareCorrDataKey(EventContainerId.Factory.restoreId(affecteds, idIndex)
																		, affectedNodeNumber, ruleName, triggerNodeNumber);
											if (correlationData.get(key) != null) {
												formerImpact = Boolean.TRUE;																				
												break;
											}
										}
									}
									
								} else {
									TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
									formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
								}

								// onlyNameForDistinct keeps one entry per 'rule.category';
								// affectedsVector collects the trigger's affected node numbers
								// without duplicates and is the same object in every entry of one
								// rule.
								if (!onlyNameForDistinct.contains(ruleName+"."+category) &&
									formerImpact.booleanValue()) {//yes, there is a formeImpact
									onlyNameForDistinct.add(ruleName+"."+category);
									for (int i=0; i<affectedNodeNumbers.size(); i++) {
										Integer affectedNodeNumber = affectedNodeNumbers.get(i);								
										if (!affectedsVector.contains(affectedNodeNumber)) {										
											affectedsVector.add(affectedNodeNumber);
										}
									}	
									String description;
									try {
										description = eventTopologyRuleAttr.getDescription();
									} catch(NullPointerException ex) {
										if (cat.isDebugEnabled()) {
											cat.debug("rule "+ruleName+" does not exist");
										}
										continue;
									}
									//add this trigger
									if (!triggersVector.contains(triggerNodeNumber)){
										ObjectStateHolder objectSH = new ObjectStateHolder("eventtopologyrules", 6);
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_name", ruleName));
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_description", description));
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_triggernodenumber", triggerNodeNumber));
										objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_affectednodes", affectedsVector));
										objectSH.setAttribute(new AttributeStateHolder("eventbase_category", category));
										rulesVector.add(objectSH);
									}//add this trigger
								}
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			cat.error("getShowImpactRulesList failed.", ex);
			throw ErrorMsgUtil.getEventException("getShowImpactRulesList failed. "+ex, 60005);
		}
		return rulesVector;
	}
	
	/**
	 * retrieve data for Show Correlation by its attributes
	 */
	public static final Hashtable getDataByAttributes(ObjectStateHolder data, String categoryName) throws DortanorEventException {
		// Builds show-correlation data for one affected object from a correlation event holder.
		// The rule name, affected node number and root container are read from it;
		// getShowCorrRulesList yields the rule entries, the trigger ids still impacting the
		// category are collected per trigger node, and the affected id is added under its own
		// node. An unknown rule returns null; the result of getPqlLimitedResults also gets the PQL
		// name under 'pqlName'.
		if (cat.isDebugEnabled()) {
			cat.debug("getDataByAttributes got: "+data.toXmlString()+", categoryName: "+categoryName);
		}
		Vector resultsVec = new Vector();
		HashMap objSHTable = new HashMap();
		Hashtable triggers = new Hashtable();
		Hashtable affecteds = new Hashtable();
		Hashtable pqlLimitedResults = null;
		StringVector categories = new StringVector();
		categories.add(categoryName);
		AttributeStateHolder attrSH = data.getAttribute("eventbase_rulename");
		String ruleName = (String)attrSH.getValue();
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		String pqlName;
		try {
			pqlName = eventTopologyRuleAttr.getPqlName();//for this rule
		} catch(NullPointerException ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("There is no pql for rule: "+ruleName);
			}
			return pqlLimitedResults;
		}

		try {
			Hashtable results = new Hashtable();
			attrSH = data.getAttribute("eventbase_affectednodenumber");
			Integer affectedNodeNumber = (Integer)attrSH.getValue();
			attrSH = data.getAttribute("root_container");
			EventContainerId affectedId = (EventContainerId)attrSH.getValue();
			HashSet affectedIds =  new HashSet();
			affectedIds.add(affectedId);

			getShowCorrRulesList(ruleName, objSHTable, affectedNodeNumber, affectedId, categories);
			final ObjectStateHolderVector rulesVector = getShowCorrRulesList(objSHTable);

			for (int i=0; i<rulesVector.size(); i++) {
				ObjectStateHolder triggerObject = rulesVector.get(i);
				attrSH = triggerObject.getAttribute("eventbase_triggernodenumber");
				ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector)attrSH.getValue();
				for (int j=0; j<triggerSHV.size(); j++) {
					triggerObject = triggerSHV.get(j);
					HashSet triggerIds =  new HashSet();
					attrSH = triggerObject.getAttribute("eventbase_triggernodenumber");
					Integer triggerNodeNumber = (Integer)attrSH.getValue();
					attrSH = triggerObject.getAttribute("eventbase_triggerobjectid");
					IntegerVector triggerIdVector = (IntegerVector)attrSH.getValue();
					//for every trigger
					for (int k=0; k<triggerIdVector.size(); k++) {
						Integer trigger = triggerIdVector.get(k);
						// Only triggers whose former impact for the category is TRUE and whose
						// stored node equals the listed node are kept.
						TopoTriggerState triggerState = (TopoTriggerState)eventTopologyRuleAttr.getTriggersAndState().get(trigger);
						Integer currentTriggerNode = triggerState.getTriggerNodeNumber();
						TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(categoryName);
						Boolean formerImpact = formerImpactByCategory.getFormerImpactByCateory(categoryName);
						if (formerImpact != null &&
							formerImpact.booleanValue() &&
							currentTriggerNode.intValue() == triggerNodeNumber.intValue()) {

							triggerIds.add(trigger);
						}
					}//for every trigger
					if (triggerIds != null &&
						!triggerIds.isEmpty()) {

						results.put(triggerNodeNumber, triggerIds);
						triggers.put(triggerNodeNumber, triggerIds);
					}
				}
			}
			results.put(affectedNodeNumber, affectedIds);
			affecteds.put(affectedNodeNumber, affectedIds);

			resultsVec.add(pqlName);

			resultsVec.add(results);
		} catch(Exception ex) {
			ex.printStackTrace();
			cat.error("get data for show correlation failed!", ex);
			throw ErrorMsgUtil.getEventException("get data for show correlation failed! "+ex, 60006);
		}
		pqlLimitedResults = getPqlLimitedResults(resultsVec, triggers, affecteds, eventTopologyRuleAttr, categoryName);
		pqlLimitedResults.put("pqlName", pqlName);
		return pqlLimitedResults;
	}

  
  /**
   * Trigger-side variant: the given object is the only trigger on its node, and each affected node
   * of that trigger node gets an empty id set. An unknown rule returns null.
   */
  public static final Hashtable getDataByAttributes(String ruleName, int objectId, int triggerNodeNumber, String category) throws DortanorEventException{
	if(cat.isDebugEnabled()){
		cat.debug("getDataByAttributes got: " + ruleName +" " +objectId +" "+triggerNodeNumber);
	}
	Vector resultsVec = new Vector();
	Hashtable pqlLimitedResults = null;
	Hashtable triggers = new Hashtable();
	Hashtable affecteds = new Hashtable();

    Integer triggerNode = new Integer(triggerNodeNumber);
    EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);

    String pqlName;

    try
    {
		pqlName = eventTopologyRuleAttr.getPqlName();
    }
    catch (NullPointerException ex)
    {
      if (cat.isDebugEnabled())
      {
        cat.debug("There is no pql for rule: " + ruleName);
      }
      return pqlLimitedResults;
    }

    HashSet triggerId = new HashSet();
    triggerId.add(new Integer(objectId));
    Hashtable results = new Hashtable();
    results.put(triggerNode,triggerId);
    triggers.put(triggerNode,triggerId);
    TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNode);
    IntegerVector affectedNodes = trigger.getAffectedNodeNumbers();
    for (int i = 0; i < affectedNodes.size(); i++)
    {
      affecteds.put(affectedNodes.get(i), new HashSet());
    }
    resultsVec.add(pqlName);
    resultsVec.add(results);
    pqlLimitedResults = getPqlLimitedResults(resultsVec, triggers, affecteds, eventTopologyRuleAttr, category);
    pqlLimitedResults.put("pqlName",pqlName);
	return pqlLimitedResults;  	
  }
  
  /**
   * Calls removeRule for each rule bound to the PQL, last first. removeRule only deletes records
   * and sends messages, so the list in pqlRuleHashTable changes later, as each remove message is
   * handled.
   */
  private final void removeRulesByPqlName(String pqlName) throws DortanorEventException
  {
    StringVector rules = (StringVector) pqlRuleHashTable.get(pqlName);
    if (rules != null)
    {
      for (int i = rules.size() - 1; i >= 0; i--)
      {
        String ruleName = (String) rules.get(i);
        removeRule(ruleName);
      }
    }
  }

  /**
   * reevaluate triggers and its affected for retroactive mode
   * 
   * @param rawEventSHV
   * @param eventTopologyRuleAttr
   * @param recoveryState
   * @param flagOfDelete
   * @throws DortanorEventException
   */
  private static void retroactiveTopology(ObjectStateHolderVector rawEventSHV,
      EventTopologyRuleAttr eventTopologyRuleAttr, int recoveryState, boolean flagOfDelete) throws DortanorEventException
  {
    // Evaluates a rule against the whole current PQL result, so correlations that already hold
    // when a rule is added or changed are built without waiting for object events. Inactive rules
    // are skipped. Recovery state 2 only rebuilds trigger states; any other value also builds
    // correlations and events.
    boolean isActive = eventTopologyRuleAttr.getIsActive();
    CorrelationStatistics corrStat = new CorrelationStatistics();

    if (isActive)
    {
      long retroTime = System.currentTimeMillis();
      int preEventAmount = rawEventSHV.size();

      String pqlName = eventTopologyRuleAttr.getPqlName();
      String ruleName = eventTopologyRuleAttr.getRuleName();
      CorrStatistics corrStatClass = (CorrStatistics) corrStatistics.get(ruleName);
      IntegerVector affectedNodesVector = eventTopologyRuleAttr.getAffectedNodeNumbers();
      IntegerVector triggerNodesVector = (IntegerVector) triggerHashTable.get(ruleName);
      Hashtable resultFormatPerNode = eventTopologyRuleAttr.getResultFormat();

      // run pql
      Hashtable pqlData;

      try
      {
        // The full PQL result, node number to ObjectStateHolderVector; a failure aborts the pass
        // with code 60007.
        pqlData = CmdbConverter.getTqlResultsAsMamHash(pqlName, CmdbFacade.CONTEXT);
      }
      catch (Exception ex)
      {
        cat.error("failed to get pql results.", ex);
        throw ErrorMsgUtil.getEventException("failed to get pql results in retroactiveTopology. " + ex,
            60007);
      }

      // run trigger CIs
      if (triggerNodesVector != null)
      {
        Hashtable affectedHash = new Hashtable();
        boolean triggerCoditionStatus = false;
        ObjectStateHolderVector affectedsTempSHV = new ObjectStateHolderVector();
        HashMap preventDoubles = new HashMap();
        StringVector resultFormat = new StringVector();

        try
        {
          for (int i = 0; i < triggerNodesVector.size(); i++)
          {
            Integer triggerNodeNumber = ((Integer) triggerNodesVector.get(i));
            resultFormat = (StringVector) resultFormatPerNode.get(triggerNodeNumber);
            IntegerVector triggersVec = new IntegerVector();
            triggersVec.add(triggerNodeNumber);
            TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber);
            Vector conds = trigger.getConditions();
            for (int condIndex = 0; condIndex < conds.size(); condIndex++)
            {
              TopologyCondition triggerCondition = (TopologyCondition) (conds.get(condIndex));
              String category = triggerCondition.getCategory();
              int rangeType = triggerCondition.getRangeType();
              ObjectStateHolderVector triggersData = (ObjectStateHolderVector) (pqlData.get(triggerNodeNumber));

              if (triggersData != null && !triggersData.isEmpty()) {
	              // setting up the pql tql for triggers and its relatives
	              int vectorSize = triggersData.size();
	              HashSet idsSet = getIds(triggersData);
	
	              if (cat.isDebugEnabled())
	              {
	                cat.debug("getPQL 1");
	              }
	
	              Hashtable pqlInstances;
	              try
	              {
	              	// Relatives of all trigger objects of this node on the affected nodes; a
	              	// failed query skips this condition.
	              	pqlInstances = getPQL(pqlName, idsSet, triggerNodeNumber, affectedNodesVector, false, corrStat);
	              }
	              catch (DortanorEventException ex)
	              {
	                continue;
	              }

	              for (int j = 0; j < vectorSize; j++)
	              {
	                ObjectStateHolder triggerSH = triggersData.get(j);
	                triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
	
	                // Each trigger's state for this category is set from its current attributes,
	                // TRUE when it fits and FALSE otherwise, before any correlation is built.
	                if (TopologyBase.fitsCondition(triggerCondition, triggerSH))
	                {
	                  eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.
	                      getTriggersAndState(), Boolean.TRUE, resultFormat, category);
	                }
	                else
	                {
	                  Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
	                  eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, triggerAndState,
	                      Boolean.FALSE, resultFormat, category);
	                }
	
	                if (recoveryState != 2 && rangeType == 0)
	                {
	                  // this is required only for range NONE
	                  createOrUpdate(affectedNodesVector, triggerNodeNumber, triggerCondition, affectedHash, ruleName,
	                      rawEventSHV, preventDoubles, triggerSH, pqlInstances, resultFormat);
	                }
	              } // triggers loop

	              if (affectedNodesVector != null && !affectedNodesVector.isEmpty())
	              {
	                // affecteds loop
	                try
	                {
	                  affectedHash.clear();
	                  Hashtable affectedRelatives = buildAffectedTableOfRelatives(pqlInstances, affectedNodesVector);
	                  int affectedNodesCounter = affectedNodesVector.size();
	                  for (int index = 0; index < affectedNodesVector.size(); index++)
	                  {
	                    HashSet localKeysSet = new HashSet();
	                    Integer affectedNodeNumber = (Integer) affectedNodesVector.get(index);
	                    affectedNodesCounter--;

	                    // Ranged conditions are evaluated from the affected side: for each
	                    // affected object, its related triggers on this trigger node come from a
	                    // second getPQL and are judged as a group by handleRange.
	                    if (recoveryState != 2 &&
	                        !(rangeType == 0))
	                    {
	                      ObjectStateHolderVector affectedsSHV = (ObjectStateHolderVector) affectedRelatives.get(affectedNodeNumber);
	                      Collection idsCollection;

	                      if (affectedsSHV != null)// may have affected without relatives
	                      {
	                        idsCollection = getIds((ObjectStateHolderVector) affectedsSHV);
	                      }
	                      else
	                      {
	                        idsCollection = new HashSet();
	                      }

	                      if (cat.isDebugEnabled())
	                      {
	                        cat.debug("getPQL 3");
	                      }
	
	                      Hashtable affectedPqlInstances;
	                      try
	                      {
	                        affectedPqlInstances = getPQL(pqlName, new HashSet(idsCollection), affectedNodeNumber, triggersVec,
	                            true, corrStat);
	                      }
	                      catch (DortanorEventException ex)
	                      {
	                        continue;
	                      }
	
	                      if (affectedsSHV != null)
	                      {
	                        for (int affectedIndex = 0; affectedIndex < affectedsSHV.size(); affectedIndex++)
	                        {
	                          ObjectStateHolder affectedSH = (ObjectStateHolder) affectedsSHV.get(affectedIndex);
	                          EventContainerId affectedId = EventContainerId.Factory.restoreId(affectedSH);
	                          Hashtable affectedPqlInstance = (Hashtable) affectedPqlInstances.get(affectedId);
	                          ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector) affectedPqlInstance.get(triggerNodeNumber);
	                          String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
	                          checkKeyOfCorrExistence(key, triggerSHV.getIdVector());

	                          // affectedsTempSHV holds only the current affected
	                          affectedsTempSHV.clear();
	                          affectedsTempSHV.add(affectedSH);
	                          affectedHash.put(affectedNodeNumber, affectedsTempSHV);

	                          // localKeysSet makes each correlation key be judged once per
	                          // affected node, even if the object appears more than once.
	                          if (!(localKeysSet.contains(key)))
	                          {
	                            // create or update values of counters
	                            triggerCoditionStatus = handleRange(triggerSHV, triggerNodeNumber, eventTopologyRuleAttr, triggerCondition,
	                                affectedNodeNumber, ruleName, affectedHash, rawEventSHV, affectedsSHV.size(), affectedIndex,
	                                1, affectedNodesCounter, resultFormat);

	                            localKeysSet.add(key);
	                            if (triggerCoditionStatus)
	                            {
	                              // accumulate events
	                              performActions(rawEventSHV, affectedHash, triggerSHV, triggerNodeNumber, affectedNodeNumber,
	                                  ruleName, flagOfDelete, 1, 1, resultFormat, true);
	                            }
	                          }
	                        } // loop: every relative per affected
	                      }
	                    }
	                  } // : affected per affected loop
	                }
	                catch (Exception ex)
	                {
	                  cat.error("failed to get reletives, ", ex);
	                  // do nothing - go to the next triggers relative
	                }
	              } // affecteds loop
            } } // triggers loop
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          // Other failures abort the pass with code 60024; events already added stay in the
          // caller's rawEventSHV.
          throw ErrorMsgUtil.getEventException(ex + "", 60024);
        }
      }
      // Records the events this pass added and its duration; the true flag marks a retroactive
      // run.
      corrStatClass
          .addEvent(rawEventSHV.size() - preEventAmount, System.currentTimeMillis() - retroTime, true);
    }
  } // retroactiveTopology

  /**
   * removeCorrelations of a rule, compared with its new version: correlations of affected nodes that are no longer
   * in the new rule are removed.
   * 
   * @param rawEventSHV
   * @param ruleName
   * @param corrStat
   * @param newRule
   * @throws DortanorEventException
   */
  private static void removeCorrelationsForInActive(ObjectStateHolderVector rawEventSHV, String ruleName,
      CorrelationStatistics corrStat, EventTopologyRuleAttr newRule) throws DortanorEventException
  {
    if (cat.isDebugEnabled())
    {
      cat.debug("in removeCorrelations for rule " + ruleName);
    }

    try
    {
      // for updating the correlationData hashtable by removing the deleted correlations
      EventContainerId triggerId = null;
      Hashtable affectedNodeToId = new Hashtable();
      Hashtable deldNodeToId = new Hashtable();
      Boolean formerImpact = null;
      // rule is the definition still in memory; newRule is consulted only for its affected node
      // numbers.
      EventTopologyRuleAttr rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);

      // new rules data
      IntegerVector newAffecteds = newRule.getAffectedNodeNumbers();

      // prepare local data
      HashMap triggersHash = rule.getTriggerNodeNumbers();
      String pqlName = rule.getPqlName();

      // all affecteds of the rule
      Vector affectedVector = getCorrelationDataByRuleName(ruleName);
      for (int i = 0; i < affectedVector.size(); i++)
      {
        CorrelationData corrData = (CorrelationData) affectedVector.get(i);
        EventContainerId affectedId = corrData.getContainerId();
        Integer affectedNodeNumber = corrData.getAffectedNodeNumber();
        HashSet affectedIds = (HashSet) affectedNodeToId.get(affectedNodeNumber);
        if (affectedIds == null)
        {
          affectedIds = new HashSet();
        }

        affectedIds.add(affectedId);
        affectedNodeToId.put(affectedNodeNumber, affectedIds);
      }

      // loop for affecteds which are on the active correlations data
      Enumeration affectedNodesEnum = affectedNodeToId.keys();
      while (affectedNodesEnum.hasMoreElements())
      {
        HashSet affectedIds = new HashSet();
        Integer affectedNodeNumber = (Integer) (affectedNodesEnum.nextElement());

        if (!newAffecteds.contains(affectedNodeNumber)) // check if the deleted affected has no more correlations
                                                        // on it
        {
          deldNodeToId.put(affectedNodeNumber, affectedNodeToId.get(affectedNodeNumber)); // mark all affecteds that must be
                                                                                          // deleted
          continue;
        }

        affectedIds = (HashSet) affectedNodeToId.get(affectedNodeNumber);
        IntegerVector triggers = rule.getTriggersByAffected(affectedNodeNumber);
        Hashtable pqlInstances;
        try
        {
          if (cat.isDebugEnabled())
          {
            cat.debug("call getPQL in delete : from affected side");
          }
          // For affected nodes kept by the new rule definition, the related triggers of each
          // affected object are fetched so each correlation is retracted with the trigger it came
          // from; a failed query skips the node.
          pqlInstances = getPQL(pqlName, affectedIds, affectedNodeNumber, triggers, true, corrStat);
        }
        catch (Exception ex)
        {
          continue;
        }

        Iterator affectedIdsIter = affectedIds.iterator();
        while (affectedIdsIter.hasNext())
        {
          EventContainerId affectedId = (EventContainerId) affectedIdsIter.next();
          Hashtable pqlInstance = (Hashtable) pqlInstances.get(affectedId);

          for (int triggerIndex = 0; triggerIndex < triggers.size(); triggerIndex++)
          {
            Integer triggerNodeNumber = (Integer) triggers.get(triggerIndex);
            ObjectStateHolderVector triggersSHV = (ObjectStateHolderVector) pqlInstance.get(triggerNodeNumber);
            TopoTriggerNodeBase trigger = (TopoTriggerNodeBase) triggersHash.get(triggerNodeNumber);
            Vector conds = trigger.getConditions();
            Vector topoAffectedAttrVector = trigger.getAffecteds();

            for (int condIndex = 0; condIndex < conds.size(); condIndex++)
            {
              TopologyCondition cond = (TopologyCondition) (conds.get(condIndex));
              String category = cond.getCategory();

              for (int index = 0; index < topoAffectedAttrVector.size(); index++)
              {
                TopoAffectedNodeBase topoAffectedNodeBase = (TopoAffectedNodeBase) topoAffectedAttrVector
                    .get(index);
                int affectedType = topoAffectedNodeBase.getAffectedType();
                int range = cond.getRangeType();

                for (int i = 0; i < triggersSHV.size(); i++)
                {
                  switch (range)
                  {
                    // Type 0: the short key is used, the retraction is sent only when the
                    // trigger's former impact was TRUE, and then the counter is decreased and the
                    // entry dropped at zero. formerImpact keeps the last value read when a trigger
                    // has no stored state.
                    case 0:
                      triggerId = EventContainerId.Factory.restoreId(triggersSHV.get(i));

                      TopoTriggerState triggerState = (TopoTriggerState) rule.getTriggersAndState().get(triggerId);
                      if (triggerState != null)
                      {
                        TopoCategoryStatus formerImpactByCategory = triggerState
                            .getCategoryStatusByCategory(category);
                        formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
                      }

                      if (affectedType == 1)
                      {
                        String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, null);
                        CorrelationData corrData = (CorrelationData) correlationData.get(key);

                        if (corrData != null && formerImpact != null && formerImpact.booleanValue() == true)
                        {
                          accumulateEvent(rawEventSHV, ruleName, triggerId, corrData, affectedType, category);
                          corrData.decreaseTriggersCounter();

                          if (corrData.getTriggersCounter() <= 0)
                          {
                            correlationData.remove(key);
                          }
                        }
                      }
                      break;
                    // Ranges 1 and 2 retract and remove the long key with the trigger node;
                    // triggerId here is whatever the type 0 branch last set, or null.
                    case 1:
                      String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
                      CorrelationData corrData = (CorrelationData) correlationData.get(key);

                      if (corrData != null)
                      {
                        accumulateEvent(rawEventSHV, ruleName, triggerId, corrData, affectedType, category);
                        correlationData.remove(key);
                      }
                      break;
                    case 2:
                      key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
                      corrData = (CorrelationData) correlationData.get(key);

                      if (corrData != null)
                      {
                        accumulateEvent(rawEventSHV, ruleName, triggerId, corrData, affectedType, category);
                        correlationData.remove(key);
                      }
                      break;
                    default:
                      cat.warn(range + " is not supported in this section");
                      break;
                  } // : range switch
                }
              }
            }
          }
        }
      }

      // All trigger states of the old definition are cleared, so the next retroactive pass
      // rebuilds them from current attributes.
      rule.getTriggersAndState().clear();

      // now, for accumulate the events by each affected node
      Enumeration enumeration = deldNodeToId.keys();
      String msg = "global_label-remove correlation of rule: \"" + ruleName + "\"";
      StringVector keysToRemove = new StringVector();
      String keyToRemove = null;
      while (enumeration.hasMoreElements())
      {
        Integer affectedNodeNumber = (Integer) enumeration.nextElement();
        HashSet affecteds = (HashSet) deldNodeToId.get(affectedNodeNumber);
        // get all affected (old) active events vector at once
        List activeEventsVector = getDataFromActiveEvent(affecteds, ruleName);

        // For affected nodes the new definition dropped, every active event of the rule on those
        // objects is closed with severity 0 under its own event id, and the key prefix
        // 'object.rule.node', for example '17.r1.3', is collected.
        for (int j = 0; j < activeEventsVector.size(); j++)
        {
          ActiveEvent activeEvent = (ActiveEvent) activeEventsVector.get(j);

          String eventId = activeEvent.getInternalId();
          String category = activeEvent.getCategory();
          EventContainerId objectId = activeEvent.getContainerId();
          String className = getClassName(objectId);
          accumulateEvent(rawEventSHV, eventId, 0, className, objectId, msg, category,
              ruleName);
          keyToRemove = objectId + "." + ruleName + "." + affectedNodeNumber;
          if (!keysToRemove.contains(keyToRemove))
          {
            keysToRemove.add(keyToRemove);
          }
        } // end active Event Vector
      }

      // remove deleted affecteds from the correlationData by looping over a copy of its keys
      Hashtable corrDataTable = new Hashtable(correlationData);
      Enumeration corrDataKeys = corrDataTable.keys();
      boolean removed = false;
      while (corrDataKeys.hasMoreElements())
      {
        String currentKey = (String) (corrDataKeys.nextElement());

        for (int i = 0; i < keysToRemove.size(); i++)
        {
          removed = false;
          keyToRemove = (String) keysToRemove.get(i);
          // Prefix match: '17.r1.3' removes '17.r1.3.5' as well as '17.r1.3'. After its first
          // match a prefix leaves keysToRemove, so each prefix removes one key.
          if (currentKey.startsWith(keyToRemove))
          {
            correlationData.remove(currentKey);
            removed = true;
            break;
          }
        }
        if (removed)
        {
          keysToRemove.remove(keyToRemove);
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure is rethrown with code 60008; events already added to rawEventSHV stay there.
      cat.error("remove correlation failed.", ex);
      throw ErrorMsgUtil.getEventException("remove correlation failed. " + ex,
          60008);
    }
  } // removeCorrelationsForInActive

  /**
   * Classifies a class by its ancestry in the CMDB model, testing 'data' first and then
   * 'eventbase'; any other class throws with code 60009.
   */
  private static String checkClassAncestor(String className) throws DortanorEventException
  {
    if (CmdbModelAdapter.isDescendant("data", className))
      return "data";
    else if (CmdbModelAdapter.isDescendant("eventbase", className))
      return "eventbase";
    else
      throw ErrorMsgUtil.getEventException("The ancestor of " + className + " is neither "
          + "data" + " nor " + "eventbase",
          60009);
  }

  /**
   * get list of all correlation rules which the given CI object is included.
   * 
   * @param objectId
   *          the id of the CI object to get its rules list
   * @return a list of correlation rules to display
   * @throws DortanorEventException
   */
  public static final ObjectStateHolderVector getShowCorrRulesList(EventContainerId objectId,
      StringVector viewCategories) throws DortanorEventException
  {
    // Lists the rules that hold correlation data with this object as the affected one, one entry
    // per rule and category, restricted to the requested view categories. Each correlation adds to
    // a table keyed 'rule.category', and the map overload then turns its per-node trigger tables
    // into vectors. A null or empty id gives an empty vector.
    if (cat.isDebugEnabled())
    {
      cat.debug("getShowCorrRulesList with id : " + objectId);
    }
    ObjectStateHolderVector rulesVector = new ObjectStateHolderVector();
    try
    {
      if (objectId != null && !objectId.empty())
      {
        HashMap objSHTable = new HashMap();

        // get all correlation data in which this CI is the affected
        Vector corrEventResults = getCorrelationDataByAffected(objectId);

        if (cat.isDebugEnabled())
        {
          cat.debug("corrEventResults.size() : " + corrEventResults.size());
        }

        // collect the rules of those correlations
        for (int i = 0; i < corrEventResults.size(); i++)
        {
          CorrelationData corrData = (CorrelationData) corrEventResults.get(i);
          String ruleName = corrData.getRuleName();

          if (cat.isDebugEnabled())
          {
            cat.debug("ruleName : " + ruleName);
          }

          Integer affectedNodeNumber = corrData.getAffectedNodeNumber();

          getShowCorrRulesList(ruleName, objSHTable, affectedNodeNumber, objectId, viewCategories);
        } // loop for the current list of correlation rules (getCorrelationDataByAffected)

        rulesVector = getShowCorrRulesList(objSHTable); // create a vector and not hashTable
      }
    }
    catch (Exception ex)
    {
      cat.error("getShowCorrRulesList failed.", ex);
      throw ErrorMsgUtil.getEventException("getShowCorrRulesList failed. " + ex,
          60010);
    }
    
	if (cat.isDebugEnabled())
	{
	  cat.debug("rulesVector : " + rulesVector.toXmlString());
	}
	
    return rulesVector;
  }

    /**
     * keeps the topology rules;
     * key = topology rule name, value = EventTopologyRuleAttr
     */
    /**
     * keeps the rule names by pql name;
     * key = pql name, value = StringVector of rule names
     */
    /**
     * keeps the correlation data;
     * key = key built by prepareCorrDataKey, value = CorrelationData
     */

    private static final void getShowCorrRulesList(String rule, HashMap  objSHTable, Integer affectedNodeNumber, EventContainerId affectedId, StringVector viewCategories) throws DortanorEventException {
        // Adds to objSHTable the entries for one rule and one affected object. getPQL gives the
        // object's related triggers; a trigger counts when it is among them, sits on the same node
        // in the rule's trigger states and impacts the category, by stored former impact for type
        // 0 or by membership in the correlation data's trigger group for ranged conditions. The
        // relatives query fails with code 10, other failures with code 60010.
        if (cat.isDebugEnabled()) {
            cat.debug("In getShowCorrRulesList");
        }

        StringVector onlyNameForDistinct = new StringVector();

        Enumeration       enumeration      = null;
        Vector conds;
        Hashtable triggers;

        String triggerIdStr = null;
        String key = null;
        boolean keyWasBuilt = false;
        String category = null;
        CorrelationData corrData = null;
        HashSet idsSet = new HashSet();
        CorrelationStatistics corrStat = new CorrelationStatistics();

        try {
            idsSet.add(affectedId);

            EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(rule);
            if (eventTopologyRuleAttr==null) {
                return;
            }
            StringVector ruleCategories = eventTopologyRuleAttr.getAllCategories();
            StringVector relevantCategories = getRelevantCategories(viewCategories,ruleCategories);
            if (relevantCategories.isEmpty())
                return;
            IntegerVector triggerNodes = eventTopologyRuleAttr.getTriggersByAffected(affectedNodeNumber);
            Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
            Hashtable relatives;
            try {
                relatives =getPQL(eventTopologyRuleAttr.getPqlName(), idsSet, affectedNodeNumber, triggerNodes,false,corrStat);
                relatives = (Hashtable) relatives.get(affectedId);

            } catch (Exception e) {
                cat.error("failed to get relatives.", e);
                throw ErrorMsgUtil.getEventException("" + e, 10);
            }

            for (int j = 0; j < triggerNodes.size(); j++) {
                Integer currentTriggerNodeNumber = (Integer) triggerNodes.get(j);
                ObjectStateHolderVector relativesByNode = (ObjectStateHolderVector)relatives.get(currentTriggerNodeNumber);

                CmdbIdsVector relativesTriggers = relativesByNode.getIdVector();

                // The rule's trigger states are scanned once per trigger node; triggerIdStr
                // 'rule.triggerId.node', for example 'r1.42.5', lets each trigger appear once.
                enumeration  = triggerAndState.keys();
                while (enumeration.hasMoreElements()) {
                    Integer currentTriggerId = (Integer)enumeration.nextElement();
                    // only triggers that are relatives of the affected object
                    if (!relativesTriggers.contains(currentTriggerId))
                        continue;
                    TopoTriggerState triggerState = (TopoTriggerState)triggerAndState.get(currentTriggerId);
                    Integer currentNodeNumber = triggerState.getTriggerNodeNumber();
                    if (!currentNodeNumber.equals(currentTriggerNodeNumber)) {
                        continue;
                    }
                    triggerIdStr = new StringBuffer().append(rule).append(".").append(currentTriggerId).append(".").append(currentTriggerNodeNumber).toString();
                    TopoTriggerNodeBase tempTrigger = eventTopologyRuleAttr.getTriggerByNodeNumber(currentTriggerNodeNumber);
                    conds = tempTrigger.getConditions();
                    if (onlyNameForDistinct.contains(triggerIdStr))
                        continue;

                    onlyNameForDistinct.add(triggerIdStr);
                    String description = null;
                    try{
                        description = eventTopologyRuleAttr.getDescription();
                    }catch (NullPointerException e) {
                        if (cat.isDebugEnabled())
                            cat.debug("rule " + rule + " does not exist");
                        continue;
                    }
                    triggers = new Hashtable();
                    ObjectStateHolder objectSH  = new ObjectStateHolder("eventtopologyrules", 6);
                    objectSH.setAttribute(new AttributeStateHolder("eventbase_rulename",rule));
                    objectSH.setAttribute(new AttributeStateHolder("eventtopologyrules_description",description));
                    objectSH.setAttribute(new AttributeStateHolder("root_container", affectedId));
                    objectSH.setAttribute(new AttributeStateHolder("eventbase_affectednodenumber", affectedNodeNumber));

                    ObjectStateHolder objectSH2;

                    IntegerVector triggerIdVector = new IntegerVector();

                    for (int k = 0; k < conds.size(); k++) {
                        TopologyCondition currentCondition = (TopologyCondition)conds.get(k);
                        category = currentCondition.getCategory();
                        if (!onlyNameForDistinct.contains(new StringBuffer().append(rule).append(".").append(category).toString()))
                        {   // category not yet listed for this rule
                            triggerIdVector.add(currentTriggerId);
                            triggers.put(currentTriggerNodeNumber,triggerIdVector);
                            objectSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", triggers));
                            objectSH.setAttribute(new AttributeStateHolder("eventbase_triggerobjectid", triggerIdVector));
                            triggerState = (TopoTriggerState)triggerAndState.get(currentTriggerId);
                            TopoCategoryStatus lastCatStatus = triggerState.getCategoryStatusByCategory(category );
                            if (!relevantCategories.contains(category))
                                continue;

                            objectSH.setAttribute(new AttributeStateHolder("eventbase_category", category));
                            objectSH2 = new ObjectStateHolder();
                            // objectSH2 is the clone stored in objSHTable; objectSH itself keeps
                            // receiving attributes for later conditions.
                            objectSH2 = (ObjectStateHolder)objectSH.clone();
                            Boolean lastImpactStatus = lastCatStatus.getFormerImpactByCateory(category);
                            boolean triggerStatus = (lastImpactStatus).booleanValue();
                            if (triggerStatus && currentCondition.getRangeType()==0) {
                                objSHTable.put(new StringBuffer().append(rule).append(".").append(category).toString(),objectSH2);
                                onlyNameForDistinct.add(new StringBuffer().append(rule).append(".").append(category).toString());
                            }
                            else if (currentCondition.getRangeType()!=0) {
                                key = prepareCorrDataKey(affectedId, affectedNodeNumber, rule, currentTriggerNodeNumber);
                                keyWasBuilt =true;
                                corrData = (CorrelationData)correlationData.get(key);
                                if (corrData!=null&& corrData.getTriggersGroup().contains(currentTriggerId.toString())) {
                                    objSHTable.put(new StringBuffer().append(rule).append(".").append(category).toString(),objectSH2);
                                    onlyNameForDistinct.add(new StringBuffer().append(rule).append(".").append(category).toString());
                                }
                            }
                        }
                        else // category already listed for this rule
                        {   corrData = null;
                            if (!relevantCategories.contains(category))
                                continue;
                            TopoCategoryStatus lastCatStatus = triggerState.getCategoryStatusByCategory(category );
                            Boolean lastImpactStatus = lastCatStatus.getFormerImpactByCateory(category);
                            // For ranged conditions, impact means correlation data exists under
                            // the long key; key is built once and reused for later ranged
                            // conditions.
                            if (currentCondition.getRangeType()!=0){
                                if (!keyWasBuilt){
                                    key = prepareCorrDataKey(affectedId, affectedNodeNumber, rule, currentTriggerNodeNumber);
                                    keyWasBuilt = true;
                                }
                                corrData = (CorrelationData)correlationData.get(key);
                                if(corrData!=null)
                                    lastImpactStatus = Boolean.TRUE;
                                else
                                    lastImpactStatus = Boolean.FALSE;
                            }
                            if (lastImpactStatus.booleanValue()){

                                // A later trigger under an already listed 'rule.category' is
                                // appended to that entry's id vector for its node.
                                objectSH = (ObjectStateHolder)objSHTable.get(new StringBuffer().append(rule).append(".").append(category).toString());
                                objectSH2 = new ObjectStateHolder();
                                objectSH2 = (ObjectStateHolder)objectSH.clone();
                                triggers = (Hashtable)objectSH.getAttribute("eventbase_triggernodenumber").getValue();
                                triggerIdVector = (IntegerVector)triggers.get(currentTriggerNodeNumber);
                                if (triggerIdVector==null){
                                    triggerIdVector = new IntegerVector();
                                }
                                if (triggerIdVector!=null) {
                                    if (currentCondition.getRangeType()!=0) {
                                        if (corrData.getTriggersGroup().contains(currentTriggerId.toString())) {
                                            try {
                                                triggerIdVector.add(currentTriggerId);
                                            } catch (NullPointerException npe) {
                                                triggerIdVector  = new IntegerVector();
                                                triggerIdVector.add(currentTriggerId);
                                            }
                                        }
                                    }
                                    else
                                        try {
                                                triggerIdVector.add(currentTriggerId);
                                        } catch (NullPointerException npe) {
                                            triggerIdVector  = new IntegerVector();
                                            triggerIdVector.add(currentTriggerId);
                                        }
                                    triggers.put(currentTriggerNodeNumber,triggerIdVector);
                                    objectSH.setAttribute(new AttributeStateHolder("eventbase_triggerobjectid", triggerIdVector));
                                    objectSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", triggers));
                                    objectSH.setAttribute(new AttributeStateHolder("eventbase_category",category));
                                    objSHTable.put(new StringBuffer().append(rule).append(".").append(category).toString(),objectSH2);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
           cat.error("getShowCorrRulesList failed.", e);
           throw  ErrorMsgUtil.getEventException("getShowCorrRulesList failed. " + e, 60010);
        }

    }
    /**
     * Replaces each entry's eventbase_triggernodenumber table with a vector of holders, one per
     * trigger node, each with the node number and its trigger id vector. Example: {5: [42, 43], 7:
     * [50]} becomes two holders, node 5 with [42, 43] and node 7 with [50].
     */
    private static ObjectStateHolderVector getShowCorrRulesList(HashMap  objSHTable) throws DortanorEventException {

        ObjectStateHolderVector rulesVector = new ObjectStateHolderVector();

        Iterator          iter             = null;
        Enumeration       enumeration      = null;
        ObjectStateHolder tempSH           = null;
        AttributeStateHolder attrSH        = null;
        ObjectStateHolder objTempSH        = null;
        ObjectStateHolderVector objTempSHVector;
        Integer nodeNumber;

        try {

            iter = objSHTable.values().iterator();
            while(iter.hasNext()) {
                tempSH = (ObjectStateHolder)iter.next();
                attrSH = tempSH.getAttribute("eventbase_triggernodenumber");
                Hashtable triggers= (Hashtable)attrSH.getValue();

                enumeration = triggers.keys();
                objTempSHVector = new ObjectStateHolderVector();
                while(enumeration.hasMoreElements()) {
                    nodeNumber = (Integer)enumeration.nextElement();
                    IntegerVector triggerIdVector = (IntegerVector)triggers.get(nodeNumber);
                    objTempSH = new ObjectStateHolder("eventtopologyrules", 6);
                    objTempSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", nodeNumber));
                    objTempSH.setAttribute(new AttributeStateHolder("eventbase_triggerobjectid", triggerIdVector));
                    objTempSHVector.add(objTempSH);

                }
                tempSH.setAttribute(new AttributeStateHolder("eventbase_triggernodenumber", objTempSHVector));
                rulesVector.add(tempSH);

            }

        } catch (Exception e) {
            cat.error("getShowCorrRulesList failed.", e);
            throw  ErrorMsgUtil.getEventException("getShowCorrRulesList failed. " + e, 60010);
        }
        return rulesVector;
        }

    /**
     * Collects the keys of the rule's correlation data by rebuilding each key from the data, then
     * looks the data up again under those keys. Null values are logged and skipped.
     */
    private static Vector getCorrelationDataByRuleName(String ruleName) {
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {
            CorrelationData corrData = (CorrelationData)enumeration.nextElement();
            if (corrData == null) {
                cat.error("null");
                continue;
            }

            String key = prepareCorrDataKey(corrData);
            if (corrData.getRuleName().equals(ruleName)) {
                corrEventHashSet.add(key);
            }
        }

        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        return corrEventVector;
    }

    /**
     * Same scan, for entries whose affected container equals objectId.
     */
    private static Vector getCorrelationDataByAffected(EventContainerId objectId) {
        // by container
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {
            CorrelationData corrData = (CorrelationData)enumeration.nextElement();
            if (corrData == null) {
                cat.error("null");
                continue;
            }

            String key = prepareCorrDataKey(corrData);
            if (corrData.getContainerId().equals(objectId)) {
                corrEventHashSet.add(key);
            }
        }


        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        return corrEventVector;
    }

    /**
     * Entries of the rule whose container is in affectedIdVector; a null vector yields an empty
     * result.
     */
    private static Vector getCorrelationDataByRuleNameAndAffected(String ruleName, CmdbIdsVector affectedIdVector) {
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {

            CorrelationData corrData = (CorrelationData)enumeration.nextElement();
            if (corrData == null) {
                cat.error("null");
                continue;
            }

            String key = prepareCorrDataKey(corrData);
            if (corrData.getRuleName().equals(ruleName)) {
                if (affectedIdVector != null) {
                    if (corrData.getContainerId() != null) {
                        if (affectedIdVector.contains(corrData.getContainerId())) {
                            corrEventHashSet.add(key);
                        }
                    }
                }
            }
        }

        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        return corrEventVector;
    }


    /**
     * Looks each key up again and skips keys with no current entry; a null set gives an empty
     * vector.
     */
    private static Vector getCorrelationDataByKeys(HashSet corrEventHashSet) {
        Vector corrEventVector = new Vector();
        if (corrEventHashSet != null) {
            Iterator iterator = corrEventHashSet.iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                CorrelationData corrData = get(key);
                if (corrData != null) {
                    corrEventVector.add(corrData);
                }
            }
        }
        return corrEventVector;
    }


    /**
     * A null key returns null here, where Hashtable.get would throw.
     */
    private static CorrelationData get(String key) {
        CorrelationData corrData = null;

        if (key != null) {
            corrData = (CorrelationData)correlationData.get(key);
        }

        return corrData;
    }

    /**
     * With a recovery state other than 0, the stored correlation data is read through Storage and
     * re-keyed with prepareCorrDataKey; with state 0 the current in-memory data is saved instead.
     */
    public final void  loadCorrelationData() throws DortanorEventException {
        int recoveryState = worldManagerDAO.getRecoveryState();
        if (recoveryState !=  0) {
            Vector corrEventVector = Storage.retrieveCorrelationData();
            if (corrEventVector != null) {
                for (int i = 0; i < corrEventVector.size(); i++) {
                    CorrelationData corrData = (CorrelationData)corrEventVector.get(i);
                    String key = prepareCorrDataKey(corrData);
                    correlationData.put(key, corrData);
                }
            }
        }
        else {
            saveCorrelationData();
        }

        // Correlation Data loading done!
        System.out.println(">>>>>>> End loading all correlation data <<<<<<<<");
        System.out.println("-------------------------------------------------\n");
        if (cat.isInfoEnabled()) {
            cat.info("load corrData done.");
        }

    }

    /**
     * Writes a snapshot of every correlation entry through Storage.insertCorrelationDataToDb,
     * collected by rebuilt key as in the lookups above.
     */
    public static final void saveCorrelationData() throws DortanorEventException {
        HashSet corrEventHashSet = new HashSet();
        Enumeration enumeration = correlationData.elements();
        while (enumeration.hasMoreElements()) {
            CorrelationData corrData = (CorrelationData)enumeration.nextElement();

            String key = prepareCorrDataKey(corrData);
            corrEventHashSet.add(key);
        }

        Vector corrEventVector = getCorrelationDataByKeys(corrEventHashSet);
        Storage.insertCorrelationDataToDb(corrEventVector);
        if (cat.isInfoEnabled()) {
            cat.info("save Correlation Data done.");
        }

    }

    /**
     * Validates rules against the current pattern of a PQL. The pattern graph's link and node
     * numbers are gathered into one list; checkValidity then checks the given rule or, when none
     * is given, every rule bound to the PQL, and the first failure, an error code other than 0 or
     * Boolean FALSE, is returned. With no given rule and no bound rule nothing is checked and TRUE
     * is returned.
     */
    public Object handlePqlUpdate (String pqlName,EventTopologyRuleAttr changedEtrAttr) throws DortanorEventException {
        StringVector rulesNames = (StringVector)pqlRuleHashTable.get(pqlName);
        Object ret;
        IntegerVector nodeNumbers = new IntegerVector();
        boolean pqlKeptMeaning = true;
        Pattern pattern;
        // check either the given rule or the rules bound to this pql
        if ((rulesNames != null && changedEtrAttr == null) || (changedEtrAttr != null))
        {
            pattern = CmdbConverter.getCmdbPattern(pqlName);
            IntegerVector pqlLinkNumbers;
            IntegerVector pqlNodeNumbers;
            try{
                pqlLinkNumbers = new IntegerVector();
                ReadOnlyIterator roIter = pattern.getPatternGraph().getLinkNumbersIterator();
                PatternElementNumber link;
                int nodeNumberInt;
                while (roIter.hasNext()){
                    link = (PatternElementNumber) roIter.next();
                    nodeNumberInt = link.getNumber();
                    pqlLinkNumbers.add(nodeNumberInt);
                }

                pqlNodeNumbers = new IntegerVector();
                roIter = pattern.getPatternGraph().getNodeNumbersIterator();
                PatternElementNumber patternNode;
                while (roIter.hasNext()){
                    patternNode = (PatternElementNumber) roIter.next();
                    nodeNumberInt = patternNode.getNumber();
                    pqlNodeNumbers.add(nodeNumberInt);
                }
                }
            catch(Exception e){
                // Any failure while reading the pattern graph is rethrown with code 10.
                throw ErrorMsgUtil.getEventException(""+e,10);
            }
            Enumeration enumeration = pqlLinkNumbers.elements();
            while (enumeration.hasMoreElements()) {
                Integer node = (Integer) enumeration.nextElement();
                nodeNumbers.add(node);
            }
            enumeration = pqlNodeNumbers.elements();
            while (enumeration.hasMoreElements()) {
                Integer node = (Integer)enumeration.nextElement();
                nodeNumbers.add(node);
            }
            EventTopologyRuleAttr rule;
            if (changedEtrAttr==null) {
                String ruleName;
                for (int k=0; k < rulesNames.size(); k++){
                    ruleName = (String)rulesNames.get(k);
                    rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
                    ret = checkValidity(rule, nodeNumbers,pattern);
                    if ((ret instanceof TopologyRuleErrCode && ((TopologyRuleErrCode)ret).getErrCode()!=0)||
                        ((ret instanceof Boolean) && (((Boolean)ret).booleanValue()==false)))
                            return ret;
                }
            }
            else{
                ret = checkValidity(changedEtrAttr, nodeNumbers,pattern);
                if ((ret instanceof TopologyRuleErrCode && ((TopologyRuleErrCode)ret).getErrCode()!=0)||
                    ((ret instanceof Boolean) && (((Boolean)ret).booleanValue()==false)))
                        return ret;
            }

        }
        return Boolean.valueOf(pqlKeptMeaning);
    }


    /**
     * When the changed definition no longer fits any bound rule, every rule of the PQL is removed,
     * not only the one that failed.
     */
    private void pqlDefUpdate (String pqlName)  throws DortanorEventException {
        Object obj = handlePqlUpdate(pqlName,null);
        if ((obj instanceof Boolean) && (((Boolean)obj).booleanValue()==false))
            removeRulesByPqlName(pqlName);
        if (obj instanceof TopologyRuleErrCode && ((TopologyRuleErrCode)obj).getErrCode()!=0)
            removeRulesByPqlName(pqlName);
    }

    /**
     * New trigger objects: their relatives on all affected nodes come from one getPQL call, whose
     * failure is rethrown with code 10 and ends processing of the whole event. Ranged conditions
     * go through createOrUpdateForGroup with createOrUpdate 1, type 0 conditions through
     * createOrUpdate for each trigger.
     */
    private void pqlObjectCreated(ObjectStateHolderVector triggersData, int vectorSize, IntegerVector affectedNodesVector
            , Integer triggerNodeNumber, Vector triggerConditions, String pqlName, Hashtable affectedHash
            , String ruleName, ObjectStateHolderVector rawEventSHV, HashMap preventDoubles, HashSet triggersKeysSet, StringVector resultFormat, CorrelationStatistics corrStat) throws DortanorEventException {

            ObjectStateHolder triggerSH = null;

        boolean triggerCoditionStatus = false;
        HashSet idsSet = new HashSet();
        idsSet = getIds(triggersData);
        Hashtable allIdsByNodeNumber = new Hashtable();
        Hashtable relatives;

        if (cat.isDebugEnabled())
            cat.debug("getPQL 4");
        try {
            relatives = getPQL(pqlName, idsSet, triggerNodeNumber, affectedNodesVector,false,corrStat);
        } catch (Exception e) {
            cat.error("failed to get relatives.", e);
            throw  ErrorMsgUtil.getEventException("" + e, 10);
        }
        // allIdsByNodeNumber merges the relatives of all triggers per affected node.
        allIdsByNodeNumber = buildAffectedTableOfRelatives(relatives,affectedNodesVector);

        // ranged conditions are handled for the whole group, immediate ones per trigger
        for (int i=0; i<triggerConditions.size(); i++){
            TopologyCondition triggerCondition = (TopologyCondition)triggerConditions.get(i);
            if (triggerCondition.getRangeType()!=0){
                createOrUpdateForGroup(affectedNodesVector,triggerNodeNumber, triggerCondition, pqlName, affectedHash, ruleName, rawEventSHV, triggerCoditionStatus, allIdsByNodeNumber,triggersKeysSet,1,resultFormat,corrStat);
            }
            else {
                for (int j=0; j<vectorSize; j++) {
                    triggerSH = (ObjectStateHolder)triggersData.get(j);
                    createOrUpdate(affectedNodesVector,triggerNodeNumber,triggerCondition,affectedHash,ruleName,rawEventSHV,preventDoubles,triggerSH,relatives,resultFormat);
                }
            }

        }

    }

	/**
	 * Shared by all instances and keyed by rule name. The methods below cast each value to
	 * EventTopologyRuleAttr and call into it with no null check, so every rule name passed to them
	 * must already be present here.
	 */
	//carries correlationData

	/**
	* Update status of triggers object
	* this function should be called only when updating trigger attributes. No Trigger objects insertion/deletion
	* Its function is to create/update events on all the affected nodes
	* If such event should be closed, the acitons will be performed on affectedNode
	* @param affectedNodesVector node numbers of the affected nodes.
	* @param triggerNodeNumber
	* @param triggerConditions trigger's conditions
	* @param ruleName name of the topology rule
	* @param affectedHash affecteds data by node number
	* @param rawEventSHV representing the event which ocurred.
	* @param preventDoubles stores keys in the format affected.ID + "." + trigger.ID
	*/
	private void pqlObjectUpdated(ObjectStateHolderVector triggersData, int vectorSize, IntegerVector affectedNodesVector,
		Integer triggerNodeNumber, Vector triggerConditions, String pqlName, Hashtable affectedHash, String ruleName,
		ObjectStateHolderVector rawEventSHV, HashMap preventDoubles, HashSet triggersKeysSet, StringVector resultFormat, CorrelationStatistics corrStat)
		throws DortanorEventException {

		ObjectStateHolder triggerSH = null;
		boolean triggerCoditionStatus = false;
		HashSet idsSet = new HashSet();
		idsSet.addAll(getIds(triggersData));

		Hashtable allIdsByNodeNumber = new Hashtable();

		Hashtable relatives = null;

		if (cat.isDebugEnabled()) {
			cat.debug("getPQL 5");
		}

		try {
			relatives = getPQL(pqlName, idsSet, triggerNodeNumber, affectedNodesVector, false, corrStat);
		} catch (Exception ex) {
			cat.error("failed to get relatives.", ex);
			throw ErrorMsgUtil.getEventException(ex + "", 10);
		}

		allIdsByNodeNumber = buildAffectedTableOfRelatives(relatives, affectedNodesVector);

		for (int i = 0; i < triggerConditions.size(); i++) {
			TopologyCondition tc = (TopologyCondition) triggerConditions.get(i);
			// Same split as pqlObjectCreated, but ranged conditions pass createOrUpdate 2, so
			// accumulateEvent resends a group event only when the group severity changed.
			if (tc.getRangeType() != 0) {
				createOrUpdateForGroup(affectedNodesVector, triggerNodeNumber, tc, pqlName, affectedHash,
					ruleName, rawEventSHV, triggerCoditionStatus, allIdsByNodeNumber, triggersKeysSet, 2, resultFormat, corrStat);
			} else {
				for (int j = 0; j < vectorSize; j++) {
					triggerSH = triggersData.get(j);
					createOrUpdate(affectedNodesVector, triggerNodeNumber, tc, affectedHash, ruleName, rawEventSHV, preventDoubles, triggerSH, relatives, resultFormat);
				}
			}
		}
	}

	/**
	* Fires action which depends on whether it's many-to-one correlation or one-to-one.
	*/
	private void PqlObjectDeleted(ObjectStateHolderVector triggersData, Integer triggerNodeNumber, int vectorSize, String ruleName,
		ObjectStateHolderVector rawEventSHV, ObjectStateHolderVector affectedsData)
		throws DortanorEventException {
		// Runs in trigger mode, with triggersData set and vectorSize deleted triggers, or in
		// affected mode, with triggersData null, affectedsData set and vectorSize 0. For each
		// condition it gathers the rule's correlation data on the affected objects involved,
		// including those reached through the deleted triggers' active events, closes matching
		// active events through performActions, and in trigger mode removes each deleted trigger's
		// state. Ranged conditions also drop the triggers from correlation groups and rerun
		// retroactiveTopology so the remaining group is judged again.
		CmdbIdsVector triggersIDs = null;
		//Vector holding list of correlationData for a given ruleName + ALL affectedID
		Vector affectedVector = null;
		//containing all affectedsIds of the rule
		HashSet affecteds = new HashSet();
		//containing mapping between correlationData and EventContainerId
		Hashtable idToNode = new Hashtable();
		HashSet triggerIds = null;

		if (triggersData != null && !triggersData.isEmpty()) {
			triggerIds = getIds(triggersData);
		}

		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
		TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNodeNumber);
		Vector conds = trigger.getConditions();

		for (int condIndex = 0; condIndex < conds.size(); condIndex++) {
			TopologyCondition cond = (TopologyCondition) conds.get(condIndex);

			int rangeType = cond.getRangeType();

			// collects all the relatives of the deleted triggerId
			CmdbIdsVector affectedIdVector = null;

			if (affectedsData != null) {
				affectedIdVector = affectedsData.getIdVector();
			}

			affectedIdVector = addAllAffectedsOfTriggers(affectedIdVector, triggerIds, ruleName);

			affectedVector = getCorrelationDataByRuleNameAndAffected(ruleName, affectedIdVector);
			for (int i = 0; i < affectedVector.size(); i++) {
				CorrelationData corrData = (CorrelationData) affectedVector.get(i);
				EventContainerId id = (EventContainerId) corrData.getContainerId();

				// In trigger mode every gathered entry is kept; in affected mode only entries on
				// the deleted objects.
				if (triggersData != null || affectedIdVector.contains(id)) {

					HashSet corrDataOfId = (HashSet) idToNode.get(id);

					if (corrDataOfId == null) {
						corrDataOfId = new HashSet();
					}

					corrDataOfId.add(corrData);
					idToNode.put(id, corrDataOfId);

					affecteds.add(((CorrelationData) affectedVector.get(i)).getContainerId());
				}
			}

			//get all the events assoicated with the affected
			//if trigger is deleted then lets get all its affecteds
			StringVector eventIds = new StringVector();
			if (triggerIds != null) {
				List activeEventsVector = getActiveEventsOfTriggers(triggerIds, ruleName);
				for (int i = 0; i < activeEventsVector.size(); i++) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 2 affected side");
					}
					ActiveEvent activeEvent = (ActiveEvent) activeEventsVector.get(i);
					String eventId = activeEvent.getInternalId();
					EventContainerId affectedId = activeEvent.getContainerId();
					// In trigger mode only active events whose container is among the gathered
					// affected objects are closed.
					if (affecteds.contains(affectedId)) {
						eventIds.add(eventId);
						performActions(rawEventSHV, affectedVector, eventId, triggerNodeNumber, ruleName, affectedId);
					}
				}
			} else {
				List activeEventsVector = getDataFromActiveEvent(affecteds, ruleName);
				for (int i = 0; i < activeEventsVector.size(); i++) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 2 affected side");
					}
					ActiveEvent activeEvent = (ActiveEvent) activeEventsVector.get(i);
					String eventId = activeEvent.getInternalId();
					EventContainerId affectedId = activeEvent.getContainerId();

					eventIds.add(eventId);
					performActions(rawEventSHV, affectedVector, eventId, triggerNodeNumber, ruleName, affectedId);

				}

			}

			if (triggersData != null) {
				triggersIDs = triggersData.getIdVector();
			}

			// for each deleted trigger: perform the group actions when the condition is not one-to-one,
			// and remove the trigger from the rule's triggers state
			for (int j = 0; j < vectorSize; j++) {
				EventContainerId triggerId = EventContainerId.Factory.restoreId(triggersIDs, j);
				if (rangeType != 0) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 2 trigger side");
					}
					// Called once per deleted trigger with the whole id vector; after the first
					// call the ids are gone from the groups, so later calls find nothing to
					// remove.
					performActions(rawEventSHV, affectedVector, triggersIDs, triggerNodeNumber, ruleName);
				}
				//delete the trigger + its state from ruleAttrs
				eventTopologyRuleAttr.getTriggersAndState().remove(triggerId);
			}

			//if we deleted trigger we need to make a mark for the relevant partners
			if (vectorSize > 0 && rangeType != 0) {
				retroactiveTopology(rawEventSHV, eventTopologyRuleAttr, 1, false);
			}

		}
	}

	/**
     * Creates/Updates events and performs Actions
     * This is the one-to-one case.
     * 
     * @param affectedNodesVector affected node numbers of this trigger
     * @param triggerNodeNumber trigger node number
     * @param triggerCondition
     * @param affectedHash table of affecteds by node number, filled here
     * @param ruleName
     * @param rawEventSHV event
     * @param preventDoubles receives the keys "<affectedID>.<triggerID>" with null values
     * @param triggerSH the trigger's ObjectStateHolder
     * @param relatives the affecteds of each trigger by node number, as retrieved by the pql
     * @param resultFormat
     * @throws DortanorEventException
     */
	private static void createOrUpdate(IntegerVector affectedNodesVector, Integer triggerNodeNumber, TopologyCondition triggerCondition,
		Hashtable affectedHash, String ruleName, ObjectStateHolderVector rawEventSHV,
		HashMap preventDoubles, ObjectStateHolder triggerSH, Hashtable relatives, StringVector resultFormat) throws
		DortanorEventException {

		String category = triggerCondition.getCategory();
		EventContainerId triggerId = EventContainerId.Factory.restoreId(triggerSH);
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
		triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);

		if (affectedNodesVector != null && !affectedNodesVector.isEmpty()) {
			// relatives is keyed by trigger id, so the trigger must be among the objects the
			// relatives query started from.
			Hashtable pqlInstance = (Hashtable) relatives.get(triggerId);
			//  pqlInstance - the affecteds of this trigger by node number

			boolean doesNotFit = false;
			boolean doesNotFitAnyLonger = false;

			// if trigger is at the relevant critical/warning/phrase/healthy state
			if (TopologyBase.fitsCondition(triggerCondition, triggerSH)) {
				//we mark that this trigger counts - will be used later in retroactiveTopology
				doesNotFit = false;
				eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), Boolean.TRUE, resultFormat, category);

				Boolean formerImpact = Boolean.TRUE;  //default

			} else { // if Trigger doesn't fit the right state. we're interested to know
				doesNotFit = true;
				doesNotFitAnyLonger = false;
				Hashtable triggerAndState = eventTopologyRuleAttr.getTriggersAndState();
				TopoTriggerState triggerState = (TopoTriggerState) triggerAndState.get(triggerId);
				Boolean formerImpact;
				try {
					// A trigger with no stored state for the category counts as not formerly
					// impacting.
					TopoCategoryStatus formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
					formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
				} catch (NullPointerException ex) {
					formerImpact = Boolean.FALSE; //default
				}

				//we mark that this trigger does NOT counts - will be used later in retroactiveTopology
				eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), Boolean.FALSE, resultFormat, category);

				// doesNotFitAnyLonger marks the change from fitting to not fitting, the only case
				// that retracts a correlation here.
				if (formerImpact.booleanValue()) {
					doesNotFitAnyLonger = true;
				}
			}

			//all affectedVectors by triggerId overall
			for (int j = 0; j < affectedNodesVector.size(); j++) {
				Integer affectedNodeNumber = (Integer) affectedNodesVector.get(j);

				//all affectedVectors by nodeNumber - (and since this is a one to one, only ONE trigger in the pql... )
				ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector) pqlInstance.get(affectedNodeNumber);

				// All affected objects of this trigger on the node are acted on together, since
				// the whole vector goes into affectedHash.
				CmdbIdsVector affecteds = affectedSHV.getIdVector();

				//insert all the affectedNodeNumber to affectedHash, with their all corresponding affecteds inside affectedSHV
				affectedHash.put(affectedNodeNumber, affectedSHV);

				if (!doesNotFit) {
					performActions(rawEventSHV, affectedHash, triggerSH, triggerNodeNumber, affectedNodeNumber, ruleName, false, 1, triggerCondition);
				}

				// mark each one of the affecteds with its trigger
				if (affecteds != null) {
					for (int y = 0; y < affecteds.size(); y++) {
						EventContainerId affectedId = EventContainerId.Factory.restoreId(affecteds, y);
						// Keys such as '17.42' (affected.trigger) let the affected-side pass in
						// performTopologyRules skip pairs already handled in this event.
						preventDoubles.put(affectedId + "." + triggerId, null);
					}
				}
				if ((doesNotFit && doesNotFitAnyLonger)) {
					if (cat.isDebugEnabled()) {
						cat.debug("delete 4");
					}
					performActions(rawEventSHV, affectedHash, triggerSH, triggerNodeNumber, affectedNodeNumber, ruleName, true, 1, triggerCondition);
				}
			}
		}
	}

	/**
	* THis method returns all the topologyRules definitions
	* @return ObjectStateHolderVector holding an ObjectStateHolder for each topology rule
	*/
	public ObjectStateHolderVector retrieveTopologyRulesDefinitions() throws DortanorEventException {
		// Full definition holders of every rule in memory; a failure converting any rule aborts
		// with code 60021.
		ObjectStateHolderVector rules = new ObjectStateHolderVector();

		try {
			Iterator rulesIter = topoRuleHashTable.values().iterator();
			while (rulesIter.hasNext()) {
				EventTopologyRuleAttr rule = (EventTopologyRuleAttr) rulesIter.next();
				ObjectStateHolder ruleSH = rule.toObjectStateHolder();
				rules.add(ruleSH);
			}
			return rules;
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("failed to retrieve topology rules definitions", ex);
			}
			throw ErrorMsgUtil.getEventException("failed to retrieve topology rules definitions " + ex,
				60021);
		}
	}

	/**
	* This method returns all the topologyRules with reduced attributes - name and isactive
	* @return ObjectStateHolderVector holding an ObjectStateHolder for each topology rule
	*/
	public ObjectStateHolderVector retrieveTopologyRulesActiveInfo() throws DortanorEventException {
		// Each definition holder is stripped down to its name and isactive attributes.
		ObjectStateHolderVector rules = new ObjectStateHolderVector();

		try {
			Iterator rulesIter = topoRuleHashTable.values().iterator();
			while (rulesIter.hasNext()) {
				EventTopologyRuleAttr rule = (EventTopologyRuleAttr) rulesIter.next();
				ObjectStateHolder ruleSH = rule.toObjectStateHolder();
				AttributeStateHolder isActive = ruleSH.getAttribute("eventtopologyrules_isactive");
				AttributeStateHolder name = ruleSH.getAttribute("eventtopologyrules_name");
				ruleSH.removeAttributeAll();
				ruleSH.setAttribute(name);
				ruleSH.setAttribute(isActive);
				rules.add(ruleSH);
			}
			return rules;
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("failed to retrieve topology rules definitions", ex);
			}
			throw ErrorMsgUtil.getEventException("failed to retrieve topology rules definitions " + ex,
				60021);
		}
	}

	/**
	 * Acts on the affected objects of one affected node definition for one trigger. For affected
	 * type 1, these are the trigger itself when the affected node is the trigger node, otherwise
	 * the vector in affectedHash. With a recovery state other than 0, a type 0 condition builds
	 * its event through accumulateEvent with createOrUpdate 3; ranged conditions only warn.
	 * Missing short-key correlation data is created when the trigger fits, counting the trigger
	 * unless it already has an active event there. Each call site in this class passes
	 * recoveryState 1.
	 */
	private static void innerPerformAction(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash, ObjectStateHolder triggerInfo,
		Integer triggerNodeNumber, String ruleName, boolean delete, int recoveryState, TopoAffectedNodeBase topoAffectedNodeBase,
		TopologyCondition cond) throws DortanorEventException {

		ObjectStateHolderVector affectedSHV = null;
		Integer affectedNodeNumber = topoAffectedNodeBase.getNodeNumber();
		int affectedNodeType = topoAffectedNodeBase.getAffectedType();
		ActionInvocationData action = cond.getAction();
		ActionKey actionKey = action.getActionKey();
		String actionName = actionKey.getName();
		int range = cond.getRangeType();

		if (affectedNodeType == 1) {
			if (affectedNodeNumber.equals(triggerNodeNumber)) {
				affectedSHV = new ObjectStateHolderVector();
				affectedSHV.add(triggerInfo);
			} else {
				affectedSHV = (ObjectStateHolderVector) affectedHash.get(affectedNodeNumber);
			}

			if (affectedSHV != null && !affectedSHV.isEmpty()) {

				for (int y = 0; y < affectedSHV.size(); y++) {

					ObjectStateHolder affectedInfo = (ObjectStateHolder) affectedSHV.get(y);
					if (recoveryState != 0) {
						switch (range) {
							case 0:
								accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerInfo, affectedInfo, affectedNodeNumber, action,
									cond, delete, 3, triggerNodeNumber);
								break;

							default:
								cat.warn(actionName + " is not supported in this section");
								break;

						}
					} /*IF (recoveryState...)*/

					EventContainerId objectId = EventContainerId.Factory.restoreId(affectedInfo);
					String key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, null);
					CorrelationData corrData = (CorrelationData) correlationData.get(key);
					// Existing data is left here; accumulateEvent has already updated it when an
					// event was built.
					if (corrData == null) {
						corrData = new CorrelationData(objectId, affectedNodeNumber.intValue(), ruleName);

						ObjectStateHolder triggerSH = triggerInfo;
						triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
						if (TopologyBase.fitsCondition(cond, triggerSH)) {
							if (!existActiveEventForTrigger(ruleName, EventContainerId.Factory.restoreId(triggerSH), objectId)) {
								corrData.setTriggersCounter();
							}
							correlationData.put(key, corrData);
						}
					}

				} /* FOR(int y...) */
			} /* IF(affectedSHV !=* NULL.... */
		} /* IF (AffectedNodeType.... */
	}

	
	/**
	 * Acts on the affected objects for a whole trigger group and one condition. Fitting triggers
	 * are marked TRUE and counted, and the group state is recorded when the count is within range.
	 * For each affected object the long-key correlation data is fetched or prepared with the
	 * group's ids; for ranges 1 and 2 with sendEvent set, an event is built from one trigger: the
	 * max or average trigger for 'Function', otherwise the first trigger.
	 */
	private static void innerPerformAction(ObjectStateHolderVector rawEventSHV, Hashtable affectedHash, ObjectStateHolderVector triggersInfo,
		Integer triggerNodeNumber, String ruleName, boolean delete, int recoveryState, TopoAffectedNodeBase topoAffectedNodeBase,
		TopologyCondition cond, int createOrUpdate, StringVector resultFormat, boolean sendEvent) throws DortanorEventException {

		ObjectStateHolderVector affectedSHV = null;
		int counter = 0;
		//set when no correlation data existed yet for the current affected
		boolean corrWasNull = false;
		if (triggersInfo != null && !triggersInfo.isEmpty()) {
			EventTopologyRuleAttr eventTopologyRuleAttr = ((EventTopologyRuleAttr) topoRuleHashTable.get(ruleName));
			EventContainerId.Type type = eventTopologyRuleAttr.getType(triggerNodeNumber);

			ObjectStateHolder triggerInfo = (ObjectStateHolder) triggersInfo.get(0);

			Integer affectedNodeNumber = topoAffectedNodeBase.getNodeNumber();
			int affectedNodeType = topoAffectedNodeBase.getAffectedType();
			ActionInvocationData action = cond.getAction();
			ActionKey actionKey = action.getActionKey();
			String actionName = actionKey.getName();
			int range = cond.getRangeType();
			actionKey = action.getActionKey();
			String category = cond.getCategory();
			if (affectedNodeType == 1) {
				if (affectedNodeNumber.equals(triggerNodeNumber)) {
					affectedSHV = new ObjectStateHolderVector();
					affectedSHV.addAll(triggersInfo);
				} else {
					affectedSHV = (ObjectStateHolderVector) affectedHash.get(affectedNodeNumber);
				}
			}
			if (affectedSHV != null && !affectedSHV.isEmpty()) {
				//mark for each trigger if fits to condition
				for (int i = 0; i < triggersInfo.size(); i++) {
					ObjectStateHolder triggerSH = triggersInfo.get(i);
					triggerSH = setAllAttrsOfTrriger(triggerSH, ruleName);
					if (TopologyBase.fitsCondition(cond, triggerSH)) {
						eventTopologyRuleAttr.addTriggersAndState(triggerSH, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), Boolean.TRUE, resultFormat, category);
						counter++;
					}
				}

				//record the group's state when the number of fitting triggers is within the condition's range
				if (checkRange(counter, triggersInfo.size(), cond.getLowLimit(), cond.getHighLimit())) {
					eventTopologyRuleAttr.addTriggersAndState(triggersInfo, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), resultFormat, category);
				}

				for (int y = 0; y < affectedSHV.size(); y++) {
					ObjectStateHolder affectedInfo = (ObjectStateHolder) affectedSHV.get(y);
					EventContainerId objectId = EventContainerId.Factory.restoreId(affectedInfo);
					String key = prepareCorrDataKey(objectId, affectedNodeNumber, ruleName, triggerNodeNumber);
					StringVector triggersVector = new StringVector();
					triggersVector.addAll(new StringVector(triggersInfo.getIdVector().toString()));
					CorrelationData localCorrData = (CorrelationData) correlationData.get(key);

					if (localCorrData == null) {
						corrWasNull = true;

						localCorrData = new CorrelationData(objectId,
							affectedNodeNumber.intValue(), ruleName, triggerNodeNumber.intValue(), triggersVector, null, 0);
					}

					if (recoveryState != 0) {

						switch (range) {
							case 1:

								// The data is stored only for the last affected object of
								// affectedSHV and never on delete; new data gets its last severity
								// from calculateSeverity on the chosen trigger.
								if (sendEvent) {
									if (action.getParamByName("Function") != null) {
										Integer functionInt = (Integer) (action.getParamByName("Function").getValue());
										triggerInfo = getTriggerInfoByFunction(functionInt, triggersInfo, category, type);
									} else if (action.getParamByName("Fixed Severity") != null) {
										triggerInfo = triggersInfo.get(0);
									}
									accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerInfo, affectedInfo, affectedNodeNumber, action,
										cond, delete, createOrUpdate, triggerNodeNumber);

									if (y + 1 == affectedSHV.size() && !delete) {
										if (corrWasNull) {
											int severity = calculateSeverity(action, triggerInfo, ruleName, category);
											localCorrData.setLast_f_x(new Integer(severity));
										}

										correlationData.put(key, localCorrData);
									}
								}
								break;

							case 2:
								if (sendEvent) {
									if (action.getParamByName("Function") != null) {
										Integer functionInt = (Integer) (action.getParamByName("Function").getValue());
										triggerInfo = getTriggerInfoByFunction(functionInt, triggersInfo, category, type);
									} else if (action.getParamByName("Fixed Severity") != null) {
										triggerInfo = triggersInfo.get(0);
									}
									accumulateEvent(rawEventSHV, affectedNodeType, ruleName, triggerInfo, affectedInfo, affectedNodeNumber, action,
										cond, delete, createOrUpdate, triggerNodeNumber);

									if (y + 1 == affectedSHV.size() && !delete) {
										if (corrWasNull) {
											int severity = calculateSeverity(action, triggerInfo, ruleName, category);
											localCorrData.setLast_f_x(new Integer(severity));
										}
										correlationData.put(key, localCorrData);
									}
								}
								break;
							default:
								cat.warn(actionName + " is not supported in this section");
								break;
						}
					}
					// corrWasNull applies to one affected object only.
					corrWasNull = false;
				} /* FOR(int y...) */
			} /* IF(affectedSHV !=* NULL.... */
		} /* IF triggersInfo not null */
	}

	/**
	 * Checks by condition size and counter if the counter is in the range
 	 * @param counter number of triggers that fit the condition
	 * @param triggersSize number of triggers
	 * @param lowLimit low limit, in percent of triggersSize
	 * @param highLimit high limit, in percent of triggersSize
	 * @return true if the counter is within the range
	 */
	private static boolean checkRange(int counter, int triggersSize, int lowLimit, int highLimit) {
		// Limits are percentages of the group size. Example: 10 triggers with low 30 and high 80
		// give bounds 3.0 and 8.0; counts 3 to 8 pass, 2 and 9 fail. With a low limit of 0, a
		// count of 0 also fails, so at least one trigger must fit.
		double formula1 = triggersSize * lowLimit / 100.0;
		double formula2 = triggersSize * highLimit / 100.0;

		if ((lowLimit == 0 && counter <= formula1) || counter > formula2) {
			return false;
		} else if (counter < formula1 || counter > formula2) {
			return false;
		}
		return true;
	}

					/**
					 * Calculates the average value of an attribute.
					 * This method goes over all the triggers, find the value of the
					 * attribute and calculates the average value
					 *
					 * @param 	triggersSHV  	An vector of trigers which we want to get the
					 *					  			average from.
					 * @param 	attribute 		a string that represent a name if an attribute
					 *					   				the value of which being accumulated.
					 *
					 * @return     an object containing a trigger from all the vector,
					 *             with attribute/value pair that is the
					 *							 average of all the triggers.
					 */

		private static ObjectStateHolder averageTrigger(ObjectStateHolderVector triggersSHV,
																								String attribute,
																								EventContainerId.Type type)
				throws DortanorEventException
		{

			// Returns a clone of the last trigger with the averaged attribute and its id set to
			// the unknown id, as a link or object id according to type. Example: values 2, 3 and 4
			// average 3.0 and give 3; values 1 and 2 average 1.5 and round up to 2. Each trigger
			// must carry the attribute as an Integer, or the method fails with code 60022.
			ObjectStateHolder averageTrigger = new ObjectStateHolder();
			int  triggersSize = triggersSHV.size();
			int  attributesAccumulator = 0;

			try
			{
				for (int i = 0; i < triggersSize; i++)
				{
					averageTrigger = (ObjectStateHolder)triggersSHV.get(i).clone();
					Integer attributeValue = (Integer)averageTrigger.getAttribute(attribute).getValue();

					attributesAccumulator += attributeValue.intValue();

				}

				double averageValue = ((double)attributesAccumulator)/triggersSize;

				// Rounds the average value.
				int roundAverageValue = (int) (averageValue + 0.5);

				// Sets the average trigger.
				if(type.equals(EventContainerId.LINK))
					averageTrigger.setCmdbLinkId(EventContainerId.getLinkId(EventContainerId.OBJET_ID_UKNKOWN));
				else
					averageTrigger.setCmdbObjectId(EventContainerId.getObjectId(EventContainerId.OBJET_ID_UKNKOWN));

				averageTrigger.setAttribute(new AttributeStateHolder(attribute, new Integer(roundAverageValue)));
			}
			catch (Exception ex)
			{
				if(cat.isDebugEnabled())
				{
					cat.debug("failed calculating average value.", ex);
				}

				throw ErrorMsgUtil.getEventException("failed calculating average value. " + ex, 60022);
			}

			return averageTrigger;
		}

					/**
					 * Looks for the maximum value of an attribute.
					 * This method goes over all the triggers, find the value of the
					 * attribute and find the maximum value among them and the trigger
					 * that holds the maximum value.
					 *
					 * @param 	triggersSHV  	An vector of trigers which we want to get the
					 *					   			maximum from.
					 * @param 	attribute 		a string that represent a name if an attribute
					 *					 				the value of which being accumulated.
					 *
					 * @return     an object containing a trigger from all the vector,
					 *             with attribute/value pair that is the maximum
					 *						 among all the triggers.
					 */

		private static ObjectStateHolder maxTrigger(ObjectStateHolderVector triggersSHV,
																								String attribute,
																								EventContainerId.Type type)
			throws DortanorEventException
		{

			// The maximum starts at 0, so values of 0 or below yield 0; for example 2, 7 and 4
			// give 7. The holder returned is a clone of the last trigger, not of the one with the
			// maximum, with its id set to the unknown id and the attribute replaced. Failures give
			// code 60023.
			ObjectStateHolder maxTrigger = new ObjectStateHolder();
			int  triggersSize = triggersSHV.size();
			int  maxValue = 0;

			try
			{
				for (int i = 0; i < triggersSize; i++)
				{
					maxTrigger = (ObjectStateHolder)triggersSHV.get(i).clone();

					Integer attributeValue = (Integer)maxTrigger.getAttribute(attribute).getValue();

					if(maxValue < attributeValue.intValue())
					{
						maxValue = attributeValue.intValue();
					}

				}
				// Sets the max value of the triggers
				if(type.equals(EventContainerId.LINK))
					maxTrigger.setCmdbLinkId(EventContainerId.getLinkId(EventContainerId.OBJET_ID_UKNKOWN));
				else
					maxTrigger.setCmdbObjectId(EventContainerId.getObjectId(EventContainerId.OBJET_ID_UKNKOWN));
				maxTrigger.setAttribute(new AttributeStateHolder(attribute, new Integer(maxValue)));
				}
			catch (Exception ex)
			{
				if(cat.isDebugEnabled())
				{
					cat.debug("failed calculating max value.", ex);
				}

				throw ErrorMsgUtil.getEventException("failed calculating max value. " + ex, 60023);
			}

			return maxTrigger;
		}




	/**
					 * Checks a group of triggers against the trigger condition and its range.
					 * Triggers that fit the condition are added to the triggers-state of the rule;
					 * when the range is not reached the actions are performed for the affected
					 * objects and the remaining triggers are marked with a false value.
					 *
					 * @param 	triggersSHV  	An vector of trigers to check.
					 * @param 	triggerCondition 	the condition of the trigger node.
					 *
					 * @return     true if the range of the condition is reached.
					 */

		private static boolean handleRange(ObjectStateHolderVector triggersSHV,
																		Integer triggerNodeNumber,
																		EventTopologyRuleAttr eventTopologyRuleAttr,
																		TopologyCondition triggerCondition,
																		Integer affectedNodeNumber,
																		String ruleName,
																		Hashtable affectedHash,
																		ObjectStateHolderVector rawEventSHV,
																			int affectedsSize, int counterOfAffecteds,
																			int createOrUpdate,
																			int affectedNodesCounter,
																			StringVector resultFormat)
		throws DortanorEventException

		{
			boolean triggerCoditionStatus = false;
			ObjectStateHolderVector triggersToChange = new ObjectStateHolderVector();
			int counter = 0;
			boolean shouldSend = false;
			if (triggersSHV != null)
			{
				// get category of trigger
				String category = triggerCondition.getCategory();

				// range has a reference (lowlimit \ highlimit \ number of triggers
				//  has no reference for every set of triggers (percentage)

				for(int t = 0; t < triggersSHV.size(); t++)
				{
					ObjectStateHolder triggerSH = triggersSHV.get(t);

					// set default values to missing attributes
					triggerSH  = setAllAttrsOfTrriger(triggerSH, ruleName);

					if (TopologyBase.fitsCondition(triggerCondition, triggerSH))
					{
						// add this trigger to the triggers-state of this rule
						eventTopologyRuleAttr.addTriggersAndState(triggerSH,triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(),Boolean.TRUE, resultFormat, category);
						counter++;
					}
					else // trigger does not fit the condition (lowlimit/highlimit)
					{
						// keep this trigger, to be added later to the triggers-state
						// of this rule with a false value.
						triggersToChange.add(triggerSH);
					}
				}
				// Type 0 conditions skip the range check and return false, so only ranged
				// conditions can report a satisfied group.
				int triggersSize = triggersSHV.size();
				//check set of triggers correct (0 - without range)
				if (triggerCondition.getRangeType() != 0)
				{
					if (!checkRange(counter, triggersSize, triggerCondition.getLowLimit(),triggerCondition.getHighLimit()))
					{
						triggerCoditionStatus = false;
						// checks if the correlation exists in the correlation data.
					    ObjectStateHolderVector affectedSHV   = (ObjectStateHolderVector)affectedHash.get(affectedNodeNumber);
					    // shouldSend becomes true when any affected object in affectedHash already
					    // has correlation data under this trigger node, so the retraction is sent
					    // only for a correlation that exists.
					    CmdbIdsVector           affectedIds = affectedSHV.getIdVector();
						for (int i=0; i<affectedIds.size(); i++)
						{
							String key = prepareCorrDataKey(EventContainerId.Factory.restoreId(affectedIds, i), affectedNodeNumber, ruleName, triggerNodeNumber);
							if (correlationData.get(key) != null)
							{
								shouldSend = true;
								break;
							}
						}

						// send remove event
						performActions(rawEventSHV, affectedHash, triggersSHV, triggerNodeNumber, affectedNodeNumber, ruleName, true, 1, createOrUpdate, resultFormat, shouldSend);

						// Non-fitting triggers are marked FALSE and the group recorded only on the
						// last affected object of the last affected node: counterOfAffecteds
						// equals affectedsSize - 1 and affectedNodesCounter, which callers
						// decrease before the call, is 0. With 3 affected objects, that is the
						// call for index 2 on the final node.
						if (affectedsSize-1 == counterOfAffecteds && affectedNodesCounter == 0)
						{
						    for (int t = 0; t < triggersToChange.size(); t++)
    						{
    							ObjectStateHolder triggerSH = triggersToChange.get(t);
    							eventTopologyRuleAttr.addTriggersAndState(triggerSH,triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(),Boolean.FALSE, resultFormat, category);
    						}
    						// add all the triggers to the triggersAndState HashTable
	    					eventTopologyRuleAttr.addTriggersAndState(triggersSHV, triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(), resultFormat, category);
						}
					}
					else
					{
						triggerCoditionStatus = true; // range is ok
					}

					// set a false value for the triggers that was not enough to get to range.
					if (triggerCoditionStatus)
					{
						for (int t = 0; t < triggersToChange.size(); t++)
						{
							ObjectStateHolder triggerSH = triggersToChange.get(t);
							eventTopologyRuleAttr.addTriggersAndState(triggerSH,triggerNodeNumber, eventTopologyRuleAttr.getTriggersAndState(),Boolean.FALSE, resultFormat, category);
						}
					}
				} // if without range
			}// if the group is not null (affected does not consist to this group)
			return triggerCoditionStatus;
		}

		/**
					 * Calculates the value of the operational state attribute of a group of triggers.
					 *
					 * @param 	functionInt 	Function as defined in the topology rules relating to the attribute.
					 *					When group of triggers has values:
					 *						0 - max value is the result of the trigger
					 *						1 - average value is the result of the trigger
					 * @param 	triggersInfo 	An vector of trigers which we get the
					 *					  			value from.
					 * @param 	category 		the category whose operational state attribute
					 *					  		 	is being calculated.
					 *
					 * @return   an object containing a trigger from all the vector,
					 *             with attribute/value pair that is the
					 *						 value of the trigger according to the function.
					 */

			private static ObjectStateHolder getTriggerInfoByFunction(Integer functionInt,
																  															 				  			ObjectStateHolderVector triggersInfo,
																		   			 												String category,
																															 	EventContainerId.Type type)
				throws DortanorEventException
			{
				// Any function value other than 0 or 1 returns a new empty ObjectStateHolder
				// rather than a trigger.
				ObjectStateHolder triggerInfo = new ObjectStateHolder();
				String attribute = CategoryTools.getOperStateAttrNameByCategory(category);

				switch (functionInt)
				{
					case 0:
						triggerInfo = maxTrigger(triggersInfo, attribute, type);
						break;
					case 1:
						triggerInfo =  averageTrigger(triggersInfo, attribute, type);
						break;
					default:
						break;
				}

				return triggerInfo;
			}









	/**
					 * Creates or update affected objects when a certain condition fits for each trigger
					 * and collects the correlation data keys that were handled.
					 *
					 * @param affectedNodesVector       Vector numbers of nodes that are affected (by a rule)
					 * @param triggerNodeNumber         Trigger node number
					 * @param triggerCondition          Trigger condition
					 * @param pqlName                   PQL of this rule
					 * @param ruleName                  Name of the rule
					 * @param rawEventSHV               object that was received  from being processed.
					 * @param triggerCoditionStatus      true if all triggers (and their nodes) are as in the rule's definition
					 */

	private void createOrUpdateForGroup(IntegerVector affectedNodesVector,
										Integer triggerNodeNumber,
										TopologyCondition triggerCondition,
										String pqlName,
										Hashtable affectedHash,
										String ruleName,
										ObjectStateHolderVector rawEventSHV,
										boolean triggerCoditionStatus,
										Hashtable allIdsByNodeNumber,
										HashSet triggersKeysSet,
										int createOrUpdate,
										StringVector resultFormat,
										CorrelationStatistics corrStat
										)
	throws DortanorEventException
	{
		ObjectStateHolderVector   affectedsTempSHV = new ObjectStateHolderVector();
		EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		// affectedNodesCounter is 0 on the last affected node; handleRange uses it to mark
		// non-fitting triggers only once.
		int affectedNodesCounter = affectedNodesVector.size();
		for (int index = 0; index < affectedNodesVector.size(); index++)
		{
			affectedNodesCounter--;
			HashSet localKeysSet = new HashSet();
			Integer affectedNodeNumber = affectedNodesVector.get(index);
			IntegerVector triggerVec = new IntegerVector();
			triggerVec.add(triggerNodeNumber);
			HashSet idsSet = new HashSet();
			ObjectStateHolderVector affectedSHV = (ObjectStateHolderVector)allIdsByNodeNumber.get(affectedNodeNumber);
			CmdbIdsVector affectedIds = affectedSHV.getIdVector();
			idsSet.addAll(affectedIds.values());



			// gets the pql Vector with all the information
			Hashtable pqlInstances;
			if (cat.isDebugEnabled())
			{
				cat.debug("getPQL 7");
			}
			try
			{
				// From each affected node, the relatives on this trigger node alone are fetched,
				// so each affected object gets its own trigger group; a failed query skips the
				// node.
				pqlInstances =  getPQL(pqlName, idsSet, affectedNodeNumber, triggerVec, true, corrStat);
			}
			catch(DortanorEventException ex)
			{
				continue;
			}


			// For each affected we will build a separate triggers vector
			// because we want to check correlation data (update affected) on each affected seperately
			for (int y = 0; y< affectedSHV.size(); y++)
			{
				// affectedHash is cleared and refilled with only the current object, using the
				// same affectedsTempSHV each time, so the caller's affectedHash is left holding
				// the last object.
				affectedHash.clear();
				EventContainerId affectedId = EventContainerId.Factory.restoreId(affectedSHV.get(y));
				affectedsTempSHV.clear();
				affectedsTempSHV.add(affectedSHV.get(y));
				affectedHash.put(affectedNodeNumber, affectedsTempSHV);

				Hashtable pqlInstance = (Hashtable)pqlInstances.get(affectedId);
				ObjectStateHolderVector triggerSHV = (ObjectStateHolderVector)pqlInstance.get(triggerNodeNumber);

				String key = prepareCorrDataKey(affectedId, affectedNodeNumber, ruleName, triggerNodeNumber);
				if(triggerSHV != null)
				{
					checkKeyOfCorrExistence(key, triggerSHV.getIdVector());
					if (!localKeysSet.contains(key))
					{
						// triggersKeysSet gathers every key handled in this event; the creating
						// group action runs only when handleRange reports the range met.
						triggerCoditionStatus = handleRange(triggerSHV, triggerNodeNumber, eventTopologyRuleAttr, triggerCondition, affectedNodeNumber, ruleName, affectedHash, rawEventSHV, affectedSHV.size(), y, createOrUpdate, affectedNodesCounter, resultFormat);
						localKeysSet.add(key);
						triggersKeysSet.add(key);
						// send (if exists) a correlation event for this affected.
						if(triggerCoditionStatus)
						{
							performActions(rawEventSHV, affectedHash, triggerSHV, triggerNodeNumber, affectedNodeNumber, ruleName, false, 1, createOrUpdate, resultFormat, true);
						}
					}
				}
			}
		}
	}

	/**
					 * Builds a table of the affected objects of all the relatives, by affected node number.
					 * An affected object that was already added is not added again.
					 *
					 * @param relatives            tables of affected objects by node number
					 * @param affectedNodesVector  numbers of the affected nodes
					 *
					 * @return Hashtable of ObjectStateHolderVector by affected node number.
					 */
	private static Hashtable buildAffectedTableOfRelatives(Hashtable relatives, IntegerVector affectedNodesVector)
	{
		// The ids of one table go into idsForDoublesPrevention only after its objects are copied,
		// so the check removes repeats across different triggers' tables, not within one vector.
		// Node numbers with no objects in any table get no entry.
		HashSet idsForDoublesPrevention = new HashSet();
		Hashtable allIdsByNodeNumber = new Hashtable();
		Iterator idsTablesIter = relatives.values().iterator();
		while (idsTablesIter.hasNext())
		{
			Hashtable affectedsTable = (Hashtable)idsTablesIter.next();
			for (int i = 0; i < affectedNodesVector.size(); i++)
			{
				Integer affectedNodeNumber = affectedNodesVector.get(i);
				ObjectStateHolderVector affectedsByNode = (ObjectStateHolderVector)allIdsByNodeNumber.get(affectedNodeNumber);
				if (affectedsByNode == null)
					affectedsByNode = new ObjectStateHolderVector();
				ObjectStateHolderVector currentIds = (ObjectStateHolderVector)affectedsTable.get(affectedNodeNumber);
				if (currentIds != null)
				{
					for (int j = 0; j < currentIds.size(); j++)
					{
						ObjectStateHolder objSH = currentIds.get(j);
						EventContainerId id = EventContainerId.Factory.restoreId(objSH);
						if (!idsForDoublesPrevention.contains(id))
							affectedsByNode.add(objSH);
					}
					allIdsByNodeNumber.put(affectedNodeNumber, affectedsByNode);
					for (int j = 0; j < currentIds.size(); j++)
						idsForDoublesPrevention.add(EventContainerId.Factory.restoreId(currentIds.get(j)));
				}
			}
		}
		return allIdsByNodeNumber;
	}

	/**
					 * Adds the given triggers to the triggers group of the correlation data of the key,
					 * if such correlation data exists.
					 *
					 * @param key         key of the correlation data
					 * @param triggerIds  ids of the triggers
					 *
					 * @return the correlation data of the key, or null if there is none.
					 */
	private static CorrelationData checkKeyOfCorrExistence(String key, CmdbIdsVector triggerIds)
	{
		// When at least one trigger id is new to the group, the group is written back and
		// setTriggersCounter is called once, however many ids were new; ids are compared by
		// EventContainerId.toString().
		StringVector triggersVector = new StringVector();
		boolean changed = false;
		CorrelationData corrData = (CorrelationData)correlationData.get(key);
		if (corrData != null)
		{
			triggersVector = corrData.getTriggersGroup();
			EventContainerIdList triggerIdsList = cmdbIdsVectorToEventContainerIdList(triggerIds);
			for (int i = 0; i < triggerIdsList.size(); i++)
			{
				EventContainerId triggerId = triggerIdsList.get(i);
				if (!triggersVector.contains(triggerId.toString()))
				{
					triggersVector.add(triggerId.toString());
					changed = true;
				}
			}
			if (changed)
			{
				corrData.setTriggersGroup(triggersVector);
				correlationData.put(key, corrData);
				corrData.setTriggersCounter();
			}
		}
		return corrData;
	}

	/**
					 * Remove item from correlation data hashtable.
					 * This method go over correlation data hashtable, and removes new the items that correlated with
					 * the new trigger. After the remove action, new events can be created by the other triggers
					 * in the same rule.
					 *
					 * @param rawEventSHV  the object that was received for processing.
					 * @param ruleName  Represent the name of a given rule.
					 */

	private static void removeCorrelations(ObjectStateHolderVector rawEventSHV, String ruleName)
    throws DortanorEventException
	{
		if(cat.isDebugEnabled())
        {
			cat.debug("in removeCorrelations for rule " + ruleName);
        }
		try
		{
			int range;
			int affectedType;
			EventContainerId triggerId = null;
			EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
			Iterator iter = rule.getTriggerNodeNumbers().keySet().iterator();
			IntegerVector triggerNodeNumbers = new IntegerVector();
			// Groups the rule's correlation data by affected container, then walks the rule's
			// active events on those containers. For each event, each data entry of its container
			// and each trigger node whose affected nodes include the entry's node, every affected
			// definition and condition may build a retraction; preventDoubles keys
			// ('container.eventId' for type 0, plus '.triggerNode' for ranges) keep one retraction
			// per event.
			HashSet affecteds = new HashSet();
			Hashtable idToNode = new Hashtable();
			HashSet preventDoubles = new HashSet();
			HashMap triggersHash = rule.getTriggerNodeNumbers();
			while (iter.hasNext())
				triggerNodeNumbers.add((Integer)iter.next());

			// get the correlation data by the rule name
			Vector affectedVector = getCorrelationDataByRuleName(ruleName);
			for (int i=0; i<affectedVector.size(); i++)
			{
				CorrelationData corrData = (CorrelationData)affectedVector.get(i);
				EventContainerId eventContainerId = corrData.getContainerId();
				HashSet corrDataOfId = (HashSet)idToNode.get(eventContainerId);
				if (corrDataOfId == null)
					corrDataOfId = new HashSet();
				corrDataOfId.add(corrData);
				idToNode.put(eventContainerId, corrDataOfId);
				affecteds.add(((CorrelationData)affectedVector.get(i)).getContainerId());
			}

			// get from activeEvent all the events we need to remove
			List activeEventsVector = getDataFromActiveEvent(affecteds, ruleName);
			for (int i=0; i<activeEventsVector.size(); i++)
			{
				ActiveEvent activeEvent = (ActiveEvent)activeEventsVector.get(i);
				EventContainerId eventContainerId = activeEvent.getContainerId();
				HashSet corrDataOfId = (HashSet)idToNode.get(eventContainerId);
				Iterator iterOfCorrData = corrDataOfId.iterator();
				while (iterOfCorrData.hasNext())
				{
					CorrelationData corrData = (CorrelationData)iterOfCorrData.next();
					Integer affectedNodeNumber = corrData.getAffectedNodeNumber();
					for (int triggerIndex = 0; triggerIndex<triggerNodeNumbers.size(); triggerIndex++)
					{
						Integer triggerNodeNumber = (Integer)triggerNodeNumbers.get(triggerIndex);
						TopoTriggerNodeBase trigger = (TopoTriggerNodeBase)triggersHash.get(triggerNodeNumber);
						if(trigger.getAffectedNodeNumbers().contains(affectedNodeNumber) == true)
						{
							// get the affected attributes, the type and the category
							Vector topoAffectedAttrVector = (Vector)((TopoTriggerNodeBase)triggersHash.get(triggerNodeNumber)).getAffecteds();
							for (int index = 0; index < topoAffectedAttrVector.size(); index++)
							{
								TopoAffectedNodeBase topoAffectedNodeBase = (TopoAffectedNodeBase)topoAffectedAttrVector.get(index);
								affectedType = topoAffectedNodeBase.getAffectedType();

								// get all the conditions of this trigger : range, category etc...
								Vector conds = trigger.getConditions();
								for (int condIndex = 0; condIndex < conds.size(); condIndex++)
								{
									TopologyCondition cond = (TopologyCondition)conds.get(condIndex);
									range = cond.getRangeType();
									String category = (String)cond.getCategory();

									switch (range)
									{
										// in case of without range
										case 0 :
										{
											Hashtable triggerIds = rule.getTriggersAndState();

											Enumeration enumeration = triggerIds.keys();
											while (enumeration.hasMoreElements())
											{
												// A trigger qualifies for type 0 when its state is
												// on this trigger node and its id text occurs in the
												// active event's internal id, which for rule events
												// is the id prepareEventId built.
												EventContainerId id = (EventContainerId)enumeration.nextElement();

												TopoTriggerState triggerState = (TopoTriggerState)triggerIds.get(id);
												Integer nodeNumber = (Integer)triggerState.getTriggerNodeNumber();

												// if the id of the trigger is found in the internal id of the event,
												// accumulate the event for this trigger
												if ((nodeNumber.equals(triggerNodeNumber)) && (activeEvent.getInternalId().indexOf(id.toString()) != -1) && (!preventDoubles.contains(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).toString())))
												{
													preventDoubles.add(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).toString());
													triggerId = id;
													accumulateEvent(rawEventSHV, ruleName, triggerId, corrData,
																					affectedType, category);
												}
											}
											break;
											}
										// low limit range
										case 1 :
											{
												if (!preventDoubles.contains(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString()))
												{
													preventDoubles.add(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString());
													// For ranges the retraction uses triggerId as the
													// type 0 branch last set it, or null.
													accumulateEvent(rawEventSHV, ruleName, triggerId, corrData,
																					affectedType, category);
												}

												break;
											}
										// high limit range
										case 2:
											{
												if (!preventDoubles.contains(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString()))
												{
													preventDoubles.add(new StringBuffer().append(corrData.getContainerId()).append(".").append(activeEvent.getInternalId()).append(".").append(corrData.getTriggerNodeNumber()).toString());
													accumulateEvent(rawEventSHV, ruleName, triggerId, corrData,
																					affectedType, category);
												}
												break;
											}
										default:
										{
											cat.warn(range + " is not supported in this section");
											break;
										}
									}




								}
								// After each affected definition, the entry's trigger counter is
								// decreased and the entry dropped once it reaches zero.
								String key = prepareCorrDataKey(corrData);
								if (corrData != null)
								{
									corrData.decreaseTriggersCounter();
									if (corrData.getTriggersCounter() <= 0)
										correlationData.remove(key);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			cat.error("remove correlation failed.", ex);
			throw ErrorMsgUtil.getEventException("remove correlation failed. " + ex, 60008);
		}

	}

	/**
	 * Builds the holder whose attributes fill message placeholders: a bare holder with the
	 * trigger's class and id, plus every attribute the rule keeps in the trigger's stored state.
	 * The rule must be stored.
	 */
	private static ObjectStateHolder buildObjectForMessage(String ruleName, ObjectStateHolder triggerInfo) throws DortanorException
	{
		EventContainerId id = EventContainerId.Factory.restoreId(triggerInfo);
		ObjectStateHolder objectSHforMessage = getObjSH(id, null);
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
		TopoTriggerState triggerState = (TopoTriggerState)rule.getTriggersAndState().get(id);
		if(triggerState != null)
		{
			Iterator iter = triggerState.getAllAttrNames();
			while (iter.hasNext())
			{
			  String attrName = (String)iter.next();
				Object value = triggerState.findAttrValueByAttrName(attrName);
				objectSHforMessage.setAttribute(new AttributeStateHolder(attrName, value));
			}

		}

		return objectSHforMessage;
	}


	/**
					  * Return the names of Rules, that contains PQL name
					  *
					  * @param  pqlName representing the PQL that the method is looking for.
					  *
					  * @return StringVector with the names of the rules that this PQL participate.
					  */
	public StringVector getRulesNamesBasedOnPql(String pqlName)
	{
		// Returns the list stored in pqlRuleHashTable itself, not a copy, or null for an unknown
		// PQL; changes to it change the table.
		StringVector rulesNames = (StringVector)pqlRuleHashTable.get(pqlName);

		return rulesNames;
	}

	/**
	 * Union of the rule names of several PQLs, in first-seen order without duplicates; a null
	 * input gives an empty vector.
	 */
	public StringVector getRulesNamesBasedOnPqls(StringVector pqlNames)
	{
		StringVector rulesNames = new StringVector();
		if (pqlNames != null)
		{
			for (int i=0; i<pqlNames.size(); i++)
			{
				String pqlName = (String)pqlNames.get(i);
				StringVector returnedNames = getRulesNamesBasedOnPql(pqlName);
				if (returnedNames!=null)
				{
					for (int j=0; j<returnedNames.size(); j++)
					{
						String ruleName = (String)returnedNames.get(j);
						if (!rulesNames.contains(ruleName))
							rulesNames.add(ruleName);
					}
				}
			}
		}

		return rulesNames;
	}


	

	/**
	 * Fills in, on the given holder itself, each attribute the trigger's stored state has but the
	 * holder lacks; attributes already present keep their values. A trigger with no stored state
	 * comes back unchanged, and a failure on one attribute is printed and skipped. The rule must
	 * be stored, since getAttrsOfTrigger reads it before the try.
	 */
	private static ObjectStateHolder setAllAttrsOfTrriger(
			ObjectStateHolder triggerInfo, String ruleName) {
		TopoTriggerState triggerAttrs = getAttrsOfTrigger(ruleName,
				EventContainerId.Factory.restoreId(triggerInfo));
		try {
			Iterator attrNames = triggerAttrs.getAllAttrNames();
			while (attrNames.hasNext()) {
				String attrName = (String) attrNames.next();
				try {
					// if the landscape did not return the attribute it's
					// retrived from the topology rule.
					AttributeStateHolder attrSH = triggerInfo
							.getAttribute(attrName);

					if (attrSH == null) {
						Object topoAttrNameToValue = triggerAttrs
								.findAttrValueByAttrName(attrName);
						Object value = ((TopoAttrNameToValue) topoAttrNameToValue)
								.getAttrValueByAttrName(attrName);
						triggerInfo.setAttribute(new AttributeStateHolder(
								attrName, value));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		} catch (NullPointerException ex) {

		}

		return triggerInfo;

	}

	/**
	 * Stored state of one trigger in the rule, or null when the trigger has none.
	 */
	private static TopoTriggerState getAttrsOfTrigger(String ruleName,
			EventContainerId triggerId) {
		EventTopologyRuleAttr rule = (EventTopologyRuleAttr) topoRuleHashTable
				.get(ruleName);
		Hashtable triggers = rule.getTriggersAndState();
		TopoTriggerState triggerAttrs = (TopoTriggerState) triggers
				.get(triggerId);
		return triggerAttrs;
	}

	/**
	 * Computes base impact from XML input with objectids, a category list with optional states, an
	 * optional filter and an optional layout. Impact is computed per trigger with getImpact,
	 * merged without duplicates, filtered and serialized by buildOutPut. Failures are printed, and
	 * the method returns what it built so far, which is the initial empty string when parsing
	 * fails.
	 */
	public String getBaseImpact(String xmlInputData) {
		if (cat.isDebugEnabled())
			cat.debug("getBaseImpact got input : " + xmlInputData);

		CmdbIdsVector triggerIds = new CmdbIdsVector();
		Hashtable categoryAndState = new Hashtable();
		Hashtable filter = new Hashtable();
		String layout = null;
		ImpactDataVector impactDataVector = new ImpactDataVector();
		String xmlOutputData = new String();
		Vector triggerIdsAndLayout = new Vector(2);

		try {

			ObjectStateHolder objSH = ObjectStateHolder.parseXml(xmlInputData);

			// The ids and the layout come back only through triggerIdsAndLayout, since reassigning
			// parameters does not reach the caller; categoryAndState and filter are filled in
			// place. With no layout, index 1 is absent and the failed get keeps layout null.
			triggerIdsAndLayout = setBaseImpactInput(triggerIds,
					categoryAndState, filter, layout, objSH);
			triggerIds = (CmdbIdsVector) triggerIdsAndLayout.get(0);
			try {
				layout = (String) triggerIdsAndLayout.get(1);
			} catch (Exception ex) {
			}

			EventContainerIdList triggerIdsList = cmdbIdsVectorToEventContainerIdList(triggerIds);
			for (int i = 0; i < triggerIdsList.size(); i++) {
				EventContainerId triggerId = triggerIdsList.get(i);
				ImpactDataVector tempImpactDataVector = getImpact(triggerId,
						categoryAndState, new BooleanWrapper(true));

				for (int j = 0; j < tempImpactDataVector.size(); j++) {
					ImpactData impactData = (ImpactData) tempImpactDataVector
							.get(j);
					if (!impactDataVector.contains(impactData))
						impactDataVector.add(impactData);
				}

			}

			impactDataVector = getFilteredBaseImpact(impactDataVector, filter,
					layout);

			xmlOutputData = buildOutPut(impactDataVector, layout);

		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (cat.isDebugEnabled())
			cat.debug("outputData : " + xmlOutputData);

		return xmlOutputData;
	}

	
	/**
	 * Starts the recursive search from one object with an empty set of seen ids. If the object is
	 * no trigger of any rule and has no impact entry, one is added for it with its class name and
	 * the final flag true.
	 */
	public ImpactDataVector getImpact(EventContainerId objectId,
			Hashtable categoryAndState, BooleanWrapper triggerOnly)
			throws Exception {

		HashSet objectSet = new HashSet();
		ImpactDataVector impactDataVector = new ImpactDataVector();

		objectSet.add(objectId);

		HashSet affectedIdsVector = new HashSet(); // contains
													// non-trigger
													// affected
		Hashtable triggerAndState = new Hashtable(); // contains the
														// calculated
														// severity of
														// each
														// object.
		impactDataVector = getImpact(objectSet, new HashSet(),
				impactDataVector, affectedIdsVector, categoryAndState,
				triggerAndState, triggerOnly);

		Iterator iter = affectedIdsVector.iterator();
		while (iter.hasNext()) { // creates impactData for non-triggers
			EventContainerId id = (EventContainerId) iter.next();
			if (id.equals(objectId)) {
				ImpactData impactData = impactDataVector.getImpactDataById(id);
				if (impactData == null) {
					String className = getClassName(id);
					impactData = new ImpactData(id, null, null, null, className,
							true);
					impactDataVector.add(impactData);
				}

			}
		}

		return impactDataVector;

	}

	/**
	 * For each rule, buildRealTriggersSet groups the ids that are fitting triggers by trigger
	 * node, records their severities in triggerAndState and files the rest in affectedIdsVector.
	 * Each node's affected objects come from getPQL and become ImpactData, except while
	 * triggerOnly is still true, which skips the first node evaluated and then turns false.
	 * Affected ids not yet seen are then searched as triggers in turn; ids already seen are not
	 * searched again.
	 */
	public ImpactDataVector getImpact(HashSet triggerIdsVector,
			HashSet existingIds, ImpactDataVector impactDataVector,
			HashSet affectedIdsVector, Hashtable categoryAndState,
			Hashtable triggerAndState, BooleanWrapper triggerOnly)
			throws Exception {

		Enumeration rulesEnum = topoRuleHashTable.elements();
		CorrelationStatistics corrStat = new CorrelationStatistics();

		while (rulesEnum.hasMoreElements()) {
			EventTopologyRuleAttr rule = (EventTopologyRuleAttr) rulesEnum
					.nextElement();

			String pqlName = rule.getPqlName();
			String ruleName = rule.getRuleName();
			IntegerVector affectedNodes = rule.getAffectedNodeNumbers();
			Hashtable triggersTable = rule.getTriggersAndState();

			Hashtable triggersByNode = buildRealTriggersSet(triggerIdsVector,
					triggersTable, existingIds, affectedIdsVector,
					categoryAndState, rule, triggerAndState);
			// buildRealTriggersSet returns triggerAndState under the String key 'triggerAndState';
			// it is taken out so only node numbers remain.
			triggerAndState = (Hashtable) triggersByNode.get("triggerAndState");
			triggersByNode.remove("triggerAndState");
			Enumeration nodeNumbersEnum = triggersByNode.keys();
			Hashtable pqlInstances;

			while (nodeNumbersEnum.hasMoreElements()) {
				Integer triggerNodeNumber = (Integer) nodeNumbersEnum
						.nextElement();
				HashSet triggersSet = (HashSet) triggersByNode
						.get(triggerNodeNumber);

				try {
					pqlInstances = getPQL(pqlName, triggersSet,
							triggerNodeNumber, affectedNodes, true, corrStat);
				} catch (DortanorEventException ex) {
					continue;
				}

				if (!triggerOnly.getValue())
					impactDataVector = buildImpactData(pqlInstances, ruleName,
							impactDataVector, triggerNodeNumber);
				else
					triggerOnly.setValue(false);

				if (pqlInstances != null && !pqlInstances.isEmpty()) {
					HashSet potentialTriggersSet = buildPotentialtriggersSet(
							pqlInstances, existingIds);
					getImpact(potentialTriggersSet, existingIds,
							impactDataVector, affectedIdsVector,
							categoryAndState, triggerAndState, triggerOnly);
				}
			}

		}

		return impactDataVector;

	}

	private Hashtable buildRealTriggersSet(HashSet triggerIdsVector,
			Hashtable triggersTable, HashSet existingIds,
			HashSet affectedIdsVector, Hashtable categoryAndState,
			EventTopologyRuleAttr rule, Hashtable triggerAndState)

	{
		// Sorts the candidate ids for one rule: ids in the rule's trigger states are grouped by
		// trigger node when a condition of a requested category accepts them, the rest go to
		// affectedIdsVector. With no requested category, a 'test' category with WORST_CASE is
		// used. For a requested state, a fresh holder of the object gets that state, or the
		// severity computed for it at an earlier level, as its state attribute; the condition is
		// checked against it and calculateSeverityForBaseImpact gives the severity stored in
		// triggerAndState.
		Iterator triggersIter = triggerIdsVector.iterator();
		Hashtable returnedTable = new Hashtable();
		ObjectStateHolder objSH = null;
		boolean categoryExists = false;
		String ruleName = rule.getRuleName();
		boolean worstCase = false;

		while (triggersIter.hasNext()) {
			EventContainerId id = (EventContainerId) triggersIter.next();
			if (triggersTable.containsKey(id)) {
				if (affectedIdsVector.contains(id)) { // in case of recovery
														// the id can exist in
														// both triggers and
														// affecteds. always the
														// affected will be
														// removed.
					affectedIdsVector.remove(id);
				}
				TopoTriggerState triggerState = (TopoTriggerState) triggersTable
						.get(id);
				Integer nodeNumber = triggerState.getTriggerNodeNumber();
				TopoTriggerNodeBase trigger = rule
						.getTriggerByNodeNumber(nodeNumber);

				if (categoryAndState == null || categoryAndState.isEmpty()) {
					worstCase = true;
					if (categoryAndState == null)
						categoryAndState = new Hashtable();
					categoryAndState.put("test", WORST_CASE);
				}
				Enumeration categories = categoryAndState.keys();

				while (categories.hasMoreElements()) {
					String category = (String) categories.nextElement();
					Integer state = (Integer) categoryAndState.get(category);

					String attrState = CategoryTools
							.getOperStateAttrNameByCategory(category);

					Vector conditions = trigger.getConditions();

					if (state != null && !state.equals(WORST_CASE)) {
						objSH = getObjSH(id, "object");
						try {
							// we set the calculated severity to the object,
							// in order that all base impact mechanism
							// normally
							Integer currentSeverity = (Integer) triggerAndState
									.get(id);
							if (currentSeverity != null)
								state = currentSeverity;

							objSH.setAttribute(new AttributeStateHolder(
									attrState, state));

							

						}

						catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					else {
						worstCase = true;
					}

					for (int i = 0; i < conditions.size(); i++) {
						TopologyCondition condition = (TopologyCondition) conditions
								.get(i);

						if (condition.getCategory().equals(category)) {
							categoryExists = true;
							ActionInvocationData action = condition.getAction();
							int severity;

							if (!worstCase)
								severity = calculateSeverityForBaseImpact(
										action, objSH, ruleName, category);
							else
								severity = WORST_CASE.intValue();

							// A worst-case category accepts the trigger without checking its
							// condition and records WORST_CASE (-1) as its severity.
							if (state == null
									|| state.intValue() == WORST_CASE
											.intValue()
									|| TopologyBase.fitsCondition(condition,
											objSH)) {
								HashSet triggersSet = (HashSet) returnedTable
										.get(nodeNumber);

								if (triggersSet == null) {
									triggersSet = new HashSet();
									returnedTable.put(nodeNumber, triggersSet);
								}
								triggerAndState.put(id,
										new Integer(severity));
								triggersSet.add(id);

								if (!existingIds.contains(id)) {
									existingIds.add(id);
								}
							}
						}

					}

				}

				if (categoryExists == false)
					if (cat.isDebugEnabled())
						cat
								.debug("No categories exist. No base impact results");
			}

			else {

				if (!affectedIdsVector.contains(id))
					affectedIdsVector.add(id);

			}
		}
		returnedTable.put("triggerAndState", triggerAndState);
		return returnedTable;
	}

	public boolean isExist(String ruleName) {
		boolean exist = false;
		if (topoRuleHashTable.containsKey(ruleName))
			exist = true;
		return exist;
	}

	/**
	 * Collects the ids of every affected vector in every instance, leaving out ids already in
	 * existingIds; the next recursion level searches them as triggers.
	 */
	private HashSet buildPotentialtriggersSet(Hashtable pqlInstances,
			HashSet existingIds) {
		HashSet idsSet = new HashSet();
		Hashtable affectedTable;
		ObjectStateHolderVector affectedsVector;
		HashSet affecteds;
		Iterator valuesIter = pqlInstances.values().iterator();

		while (valuesIter.hasNext()) {
			affectedTable = (Hashtable) valuesIter.next();
			Iterator affectedsTablesIter = affectedTable.values().iterator();
			while (affectedsTablesIter.hasNext()) {
				affectedsVector = (ObjectStateHolderVector) affectedsTablesIter
						.next();
				affecteds = new HashSet(affectedsVector.getIdVector().values());
				Iterator affectedsIter = affecteds.iterator();
				while (affectedsIter.hasNext()) {
					Integer id = (Integer) affectedsIter.next();
					if (!existingIds.contains(id)) {
						idsSet.add(id);
					}
				}
			}
		}

		return idsSet;

	}

	/**
	 * One ImpactData per source object in pqlInstances, holding the rule, the trigger node and the
	 * set of its affected-object vectors. An object already in the vector is removed and added
	 * again unchanged, so it moves to the end instead of being duplicated.
	 */
	private ImpactDataVector buildImpactData(Hashtable pqlInstances,
			String ruleName, ImpactDataVector impactDataVector,
			Integer triggerNodeNumber) throws Exception {
		Enumeration idsEnum = pqlInstances.keys();
		ObjectStateHolderVector affectedsVecFromTable;
		ImpactData impactData;
		EventContainerIdList ids = impactDataVector.getIds();
		while (idsEnum.hasMoreElements()) {
			affectedsVecFromTable = new ObjectStateHolderVector();
			EventContainerId id = (EventContainerId) idsEnum.nextElement();
			Hashtable affectedResultsTable = (Hashtable) pqlInstances.get(id);
			Iterator iter = affectedResultsTable.values().iterator();
			HashSet affectedsSetFromTable = new HashSet(affectedResultsTable
					.values());
			// extracts from the table the vectors with the affecteds
			while (iter.hasNext()) {
				affectedsVecFromTable
						.addAll((ObjectStateHolderVector) iter.next());
			}

			// build impact data based on the trigger ID and put it in the
			// vector
			if (ids != null && ids.contains(id)) { // recovery of already
													// occurred event
				impactData = impactDataVector.getImpactDataById(id);
				impactDataVector.remove(impactData);
			} else {
				String className = getClassName(id);
				impactData = new ImpactData(id, ruleName, triggerNodeNumber,
						affectedsSetFromTable, className, false);
			}

			impactDataVector.add(impactData);
		}

		return impactDataVector;

	}

	/**
	 * Builds the root-cause map for one affected object and category. The object becomes the tree
	 * root with map node -10 and data_isaffected TRUE; the recursive overload hangs triggers and
	 * rule links below it, buildMapForRootCause flattens the tree into map node number to holder
	 * vector, and a map with one node or none fails with code 60026. The map is completed with
	 * full state, kept in mapResults under a new unique id, and returned as a copy without the
	 * category entry.
	 */
	public Hashtable getBaseRootCause(EventContainerId objectId, String category)
			throws DortanorException {
		int mapNodeInt = -10;
		IntegerWrapper mapNode = new IntegerWrapper();
		mapNode.setValue(mapNodeInt);

		HashSet objectSet = new HashSet();
		Hashtable mapNodes = new Hashtable();
		HashSet existingIds = new HashSet();

		// UniqueId to the Map object
		CmdbObjectID uniqueId = getCmdbObjectId();

		DefaultMutableTreeNode treeNode = null;

		Hashtable idToRules = new Hashtable();

		objectSet.add(objectId);

		try {
			String className = getClassName(objectId);
			ObjectStateHolder objSH;
			if(objectId.isLink()){
				CmdbLinkID id = EventContainerId.getLinkId(objectId);
				objSH = new ObjectStateHolder(className, 6, id);
				
			}
			else{
				CmdbObjectID id = EventContainerId.getObjectId(objectId);
				 objSH = new ObjectStateHolder(className, 6, id);
			}
			objSH.setAttribute(new AttributeStateHolder("map_node", new Integer(
					mapNode.getValue())));

			objSH.setAttribute(new AttributeStateHolder("data_isaffected",
					Boolean.TRUE));

			

			treeNode = new DefaultMutableTreeNode(objSH);
			getBaseRootCause(objectSet, existingIds, category, treeNode, true,
					mapNode, idToRules);
			buildMapForRootCause(treeNode, mapNodes);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DortanorException(ex);
		}

		if (mapNodes.isEmpty() || mapNodes.size() == 1)
			throw ErrorMsgUtil.getEventException(60026);

		// setFullResultFormat and printMapTable run before the String keys below are added, since
		// both cast every key to Integer.
		setFullResultFormat(mapNodes);
		

		mapResults.put(uniqueId, mapNodes);

		printMapTable(mapNodes);

		// the topology rule structure is calculated
		TopologyRuleAsMapLink topologyRuleAsMapLink = TopologyUtils
				.setLinkEnds(mapNodes);
		mapNodes.put("uniqueId", uniqueId);
		mapNodes.put("linkEndsClass", topologyRuleAsMapLink);
		mapNodes.put("category", category);

		// the returned table leaves out the category
		Hashtable clonedMap = new Hashtable(mapNodes);
		clonedMap.remove("category");
		return clonedMap;
		
	}

	/**
	 * Scans all correlation data of active rules for entries whose affected object is in ids,
	 * grouping them by rule and affected node; idToRules remembers the rules seen per id, so a
	 * rule is taken once per id. For each group getPQL finds related triggers,
	 * getActiveTriggersOnly keeps those impacting the category, the tree grows, and the triggers
	 * found are searched in turn as affected objects. Ids found under no rule become final
	 * triggers through handleLastTriggers. Each added node lowers the map node number by one.
	 */
	private IntegerWrapper getBaseRootCause(HashSet ids, HashSet existingIds,
			String category, DefaultMutableTreeNode treeNode, boolean root,
			IntegerWrapper mapNode, Hashtable idToRules) throws Exception {

		if (cat.isDebugEnabled())
			cat.debug("in getBaseRootCause");

		Hashtable affectedsHash = new Hashtable();
		Hashtable nodeToId = new Hashtable();
		CorrelationData corrData;
		HashSet potentialAffectedsSet = null;
		boolean isActive;
		HashSet affectedIds;
		EventTopologyRuleAttr rule;
		String className = null;

		// ids that are not found as affected by any active rule
		HashSet lastTriggers = new HashSet(ids);

		CorrelationStatistics corrStat = new CorrelationStatistics();

		if (ids.isEmpty())
			return mapNode;

		Iterator corrDataIter = correlationData.values().iterator();

		// existingIds is cleared on each call, so it only filters ids found at the current level.
		existingIds.clear();
		while (corrDataIter.hasNext()) {
			boolean firstTime = false;
			corrData = (CorrelationData) corrDataIter.next();
			String ruleName = corrData.getRuleName();

			rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
			isActive = rule.getIsActive();
			// the rule is not active - don't take it into account
			if (!isActive)
				continue;
			Integer affectedNodeNumber = corrData.getAffectedNodeNumber();
			EventContainerId affectedIdFromCorrTable = corrData.getContainerId();

			// checks wether this id is part of the original IDs
			if (ids.contains(affectedIdFromCorrTable)) {
				lastTriggers.remove(affectedIdFromCorrTable);

				if (!existingIds.contains(affectedIdFromCorrTable)) {
					StringVector rules = new StringVector();
					rules.add(ruleName);
					idToRules.put(affectedIdFromCorrTable, rules);

					existingIds.add(affectedIdFromCorrTable);
					firstTime = true;
				}

				else { // this id has been encountered before
					StringVector rules = (StringVector) idToRules
							.get(affectedIdFromCorrTable);

					if (!rules.contains(corrData.getRuleName())) {
						rules.add(ruleName);
						idToRules.put(affectedIdFromCorrTable, rules);
						firstTime = true;
					}

				}

			}

			// in case it's the first time for this object with this rule
			if (firstTime) {
				Vector ruleNameAndLastNode = new Vector(2);
				ruleNameAndLastNode.add(0, ruleName);
				IntegerWrapper nonRecursiveNode1 = new IntegerWrapper();
				IntegerWrapper nonRecursiveLink1 = new IntegerWrapper();

				ruleNameAndLastNode.add(1, nonRecursiveNode1);
				ruleNameAndLastNode.add(2, nonRecursiveLink1);

				try {
					nodeToId = (Hashtable) affectedsHash
							.get(ruleNameAndLastNode);
					affectedIds = (HashSet) nodeToId.get(affectedNodeNumber);

				} catch (NullPointerException ex) {
					nodeToId = new Hashtable();
					affectedIds = new HashSet();

				}
				if (affectedIds == null) {
					affectedIds = new HashSet();

				}
				affectedIds.add(affectedIdFromCorrTable);
				nodeToId.put(affectedNodeNumber, affectedIds);
				affectedsHash.put(ruleNameAndLastNode, nodeToId);

			}
		}

		Enumeration rulesEnum = affectedsHash.keys();
		while (rulesEnum.hasMoreElements()) {
			Vector hashResults = (Vector) rulesEnum.nextElement();
			String ruleName = (String) hashResults.get(0);
			nodeToId = (Hashtable) affectedsHash.get(hashResults);

			rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
			String pqlName = rule.getPqlName();
			Enumeration affectedsEnum = nodeToId.keys();
			while (affectedsEnum.hasMoreElements()) {
				Integer affectedNodeNumber = (Integer) affectedsEnum
						.nextElement();
				affectedIds = (HashSet) nodeToId.get(affectedNodeNumber);
				IntegerVector triggerNodes = rule
						.getTriggersByAffected(affectedNodeNumber);

				Hashtable pqlInstances;

				try {
					pqlInstances = getPQL(pqlName, affectedIds,
							affectedNodeNumber, triggerNodes, false, corrStat);
					pqlInstances = getActiveTriggersOnly(pqlInstances, ruleName,
							category);
				} catch (DortanorEventException ex) {
					continue;
				}
				if (cat.isDebugEnabled())
					cat.debug("pqlInstances : " + pqlInstances);

				if (pqlInstances != null && !pqlInstances.isEmpty()) {

					// BuildNode
					mapNode = buildRootCasueData(pqlInstances, ruleName,
							affectedNodeNumber, className, false, treeNode,
							root, mapNode);

					// check for affecteds as well
					potentialAffectedsSet = buildPotentialAffectedsSet(
							pqlInstances, existingIds);

					mapNode = getBaseRootCause(potentialAffectedsSet,
							existingIds, category, treeNode, false, mapNode,
							idToRules);
				}

			}

		}

		// add also last triggers - triggers that are not affected to anyone
		try {
			if (!lastTriggers.isEmpty()) {
				mapNode = handleLastTriggers(lastTriggers, treeNode, mapNode);
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		return mapNode;

	}

    static {
        // Static initializers run in textual order at class load, so these tables are null until
        // init creates them; getInstance must have run before static methods that read them.
        topoRuleHashTable = null;
        correlationData = null;
        mapResults = null;
    }

    /**
     * For each affected object in pqlInstances and each node with related objects, addNodeToTree
     * adds the object, unless at the root, and one rule link per related trigger; className is
     * looked up for each object.
     */
    private IntegerWrapper buildRootCasueData(
        Hashtable pqlInstances,
        String ruleName,
        Integer affectedNodeNumber,
        String className,
        boolean lastTriggers,
        DefaultMutableTreeNode treeNode,
        boolean root,
        IntegerWrapper mapNode) throws Exception {

        //compose map data for parent cmdb nodes
        Enumeration ids =  pqlInstances.keys();
        while(ids.hasMoreElements()){
            EventContainerId id = (EventContainerId)ids.nextElement();
            className = getClassName(id);
            Hashtable resultTable = (Hashtable)pqlInstances.get(id);
            Enumeration idEnum = resultTable.keys();
            while(idEnum.hasMoreElements()){
                Integer nodeNumber = (Integer)idEnum.nextElement();
                ObjectStateHolderVector objectSHVector = (ObjectStateHolderVector)resultTable.get(nodeNumber);
                if(objectSHVector != null && !objectSHVector.isEmpty()) {
                    mapNode = addNodeToTree(
                ruleName,affectedNodeNumber,objectSHVector,className,lastTriggers,id,
                nodeNumber,treeNode,root,mapNode);
                }
            }
        }
        return mapNode;
    }

    /**
     * Collects the container ids of all potential affected objects across every PQL instance. Ids
     * already in existingIds are left out, so the result holds only ids not yet seen.
     */
    private HashSet buildPotentialAffectedsSet(Hashtable pqlInstances,HashSet existingIds) {

        HashSet idsSet = new HashSet();
        Iterator pqlInstancesIter = pqlInstances.values().iterator();
        while(pqlInstancesIter.hasNext()){
            Hashtable pqlInstance = (Hashtable)pqlInstancesIter.next();
            Iterator potentialAffectedsTables = pqlInstance.values().iterator();
            while(potentialAffectedsTables.hasNext()){
                ObjectStateHolderVector affectedsVector = (ObjectStateHolderVector)potentialAffectedsTables.next();
                HashSet potentialAffecteds = new HashSet();
                for (int i = 0; i < affectedsVector.size(); i++)
                    potentialAffecteds.add(EventContainerId.Factory.restoreId(affectedsVector.get(i)));
                Iterator potentialAffectedsIter = potentialAffecteds.iterator();
                while(potentialAffectedsIter.hasNext()) {
                    EventContainerId id = (EventContainerId)potentialAffectedsIter.next();
                    if (!existingIds.contains(id)) {
                        idsSet.add(id);
                    }
                }
            }
        }
        return idsSet;
    }

    /**
     * Adds one object to the root-cause tree and, unless it is a final trigger, the rule links
     * below it. Away from the root the object gets the next lower map node number, data_istrigger
     * TRUE and, for non-final triggers, data_isaffected TRUE. An existing leaf with the same id
     * takes the new holder in place; otherwise a new node becomes the first child of treeNode. At
     * the root no holder is built and the links hang under the root itself.
     */
    private IntegerWrapper addNodeToTree(
        String ruleName,
        Integer affectedNodeNumber,
        ObjectStateHolderVector triggerIds,
        String className,
        boolean lastTriggers,
        EventContainerId id,
        Integer triggerNodeNumber,
        DefaultMutableTreeNode treeNode,
        boolean
        root,IntegerWrapper mapNode)
        throws Exception {
        DefaultMutableTreeNode newTreeNode = null;
        boolean newLeaf = false;
        DefaultMutableTreeNode childNode = null;
        if (!root) {
            ObjectStateHolder objSH;
            if (id.isLink() && !id.isUnknown()) {
                CmdbLinkID cmdbLinkId = EventContainerId.getLinkId(id);
                objSH = new ObjectStateHolder(className, 6, cmdbLinkId);
            } else {
                CmdbObjectID cmdbObjectId = EventContainerId.getObjectId(id);
                objSH = new ObjectStateHolder(className, 6, cmdbObjectId);
            }

            objSH.setAttribute(new AttributeStateHolder("recursivemap_isobject", Boolean.TRUE));
            int mapNodeNumber = ((IntegerWrapper)mapNode).getValue();
            mapNodeNumber--;
            mapNode = new IntegerWrapper();
            mapNode.setValue(mapNodeNumber);
            objSH.setAttribute(new AttributeStateHolder("map_node", new Integer(mapNode.getValue())));
            objSH.setAttribute(new AttributeStateHolder("data_istrigger", Boolean.TRUE));

            if (!lastTriggers) {
                objSH.setAttribute(new AttributeStateHolder("data_isaffected", Boolean.TRUE));
            }

            try {
                // replace a matching leaf in place instead of adding a new node
                Enumeration allNodes = (Enumeration)treeNode.depthFirstEnumeration();
                while (allNodes.hasMoreElements()) {
                    childNode = (DefaultMutableTreeNode)allNodes.nextElement();
                    if (childNode == null || !childNode.isLeaf())
                        continue;
                    ObjectStateHolder leafNodeSH = (ObjectStateHolder)childNode.getUserObject();
                    if (EventContainerId.Factory.restoreId(leafNodeSH).equals(id)) {
                        childNode.setUserObject(objSH);
                        newLeaf = true;
                        break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!newLeaf) {
                newTreeNode = new DefaultMutableTreeNode(objSH);
                treeNode.insert(newTreeNode, 0);
            }

            if(cat.isDebugEnabled())cat.debug("EventTopologyRulesManager.buildMapDataForRootCause object : " +objSH.toXmlString());
        }

        if (!lastTriggers) {
            if (!root && newLeaf) {
                mapNode = addNodeToTree(
                triggerIds,ruleName, className, id, affectedNodeNumber,
                triggerNodeNumber, childNode,mapNode);
            } else if (!root) {
                mapNode = addNodeToTree(
                 triggerIds,ruleName, className, id, affectedNodeNumber,
                 triggerNodeNumber, newTreeNode,mapNode);
            } else {
                mapNode = addNodeToTree(
                 triggerIds,ruleName, className, id, affectedNodeNumber,
                 triggerNodeNumber, treeNode,mapNode);
            }
        }


        return mapNode;
    }

    /**
     * Builds the category's correlation state, operational state and is-new attribute name lists
     * for objects and links, then reads per-node vectors from pqlResults for the trigger and
     * affected node numbers; any exception is rethrown with code 60007.
     */
    private static Hashtable getPqlLimitedResults(
        Vector resultsVec,
        Hashtable triggers,
        Hashtable affecteds,
        EventTopologyRuleAttr eventTopologyRuleAttr,
        String category) throws DortanorEventException {
        if(cat.isDebugEnabled())cat.debug("getPqlLimitedResults got " +resultsVec+", category : "+category);
        Hashtable pqlResults = null;
        boolean allGetSign = false;
        StringVector objectResultFormat = new StringVector();
        StringVector linkResultFormat = new StringVector();

        String pqlName = (String) resultsVec.elementAt(0);
        Hashtable nodes = (Hashtable) resultsVec.elementAt(1);

        try {
             objectResultFormat.add(CategoryTools.getCorrStateAttrNameByCategory(category));
             objectResultFormat.add(CategoryTools.getOperStateAttrNameByCategory(category));
             objectResultFormat.add(CategoryTools.getIsNewAttrNameByCategory(category));


             linkResultFormat.add(CategoryTools.getCorrStateAttrNameByCategory(category));
             linkResultFormat.add(CategoryTools.getOperStateAttrNameByCategory(category));
             linkResultFormat.add(CategoryTools.getIsNewAttrNameByCategory(category));

            Hashtable resultFormat =  null;

            pqlResults = null;

            Enumeration triggersEnum = triggers.keys();
            while(triggersEnum.hasMoreElements()) {
                Integer nodeNumber = (Integer)triggersEnum.nextElement();
                ObjectStateHolderVector resultsByNode = (ObjectStateHolderVector)pqlResults.get(nodeNumber);

                try {
                    TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(nodeNumber);
                    Vector conditions = trigger.getConditions();
                    for(int j=0;j<conditions.size();j++) {
                        TopologyCondition triggerCondition = (TopologyCondition) conditions.get(j);
                        for(int i=0;i<resultsByNode.size();i++) {
                            ObjectStateHolder objectSH = (ObjectStateHolder)resultsByNode.get(i);
                            if(TopologyBase.fitsCondition(triggerCondition,objectSH)) {
                                objectSH.setAttribute(new AttributeStateHolder("data_istrigger",Boolean.TRUE));
                            }
                        }
                    }

                } catch (NullPointerException ex) {
                    // A NullPointerException while reading the rule's trigger conditions sets
                    // allGetSign, and from then on every object of each later trigger node is
                    // flagged data_istrigger.
                    allGetSign = true;
                }

                if(allGetSign) {
                    for(int i=0;i<resultsByNode.size();i++) {
                        ObjectStateHolder objectSH = (ObjectStateHolder)resultsByNode.get(i);
                        objectSH.setAttribute(new AttributeStateHolder("data_istrigger",Boolean.TRUE));
                    }
                }
            }

            Enumeration affectedsEnum = affecteds.keys();
            while(affectedsEnum.hasMoreElements()) {
                Integer nodeNumber = (Integer)affectedsEnum.nextElement();
                ObjectStateHolderVector resultsByNode = (ObjectStateHolderVector)pqlResults.get(nodeNumber);
                for(int i=0;i<resultsByNode.size();i++) {
                    ObjectStateHolder objectSH = (ObjectStateHolder)resultsByNode.get(i);
                    objectSH.setAttribute(new AttributeStateHolder("data_isaffected",Boolean.TRUE));
                }
            }
           return pqlResults;

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ErrorMsgUtil.getEventException(
                    "getPqlLimitedResults()failed to get pqlLimited results. " + ex, 60007);
        }
    }


    /**
     * New CMDB link id, used as the id of 'rulename' link holders between links.
     */
    public CmdbLinkID getCmdbLinkId() {
        return CmdbLinkID.Factory.createLinkID();
    }

    /**
     * New CMDB object id, used for 'rulename' holders between objects and as the unique key of a
     * stored root-cause map.
     */
    public CmdbObjectID getCmdbObjectId() {
        return CmdbObjectID.Factory.createObjectID();
    }

    public static void removeMapData(Integer uniqueId) {
        mapResults.remove(uniqueId);
    }

    /**
     * Answers a click on a map link. The stored map is found by uniqueId (code 30000 when gone)
     * and the holder with linkId is searched in that node's vector. For a 'rulename' link, the
     * rule's PQL, the affected object from link_end1 and the trigger from link_end2, each under
     * its PQL node number from map_originnode, go to getPqlLimitedResults. Other holders, or an
     * unknown node number, give an empty table.
     */
    public Hashtable getRootCauseForMap(Integer linkNodeNumber,Integer linkId,Integer uniqueId)
        throws DortanorEventException {
        ObjectStateHolder linkSH = null;
        String pqlName = null;
        Integer originAffectedNodeNumber = null;
        Integer originTriggerNodeNumber = null;

        HashSet triggerIds = new HashSet();
        HashSet affectedIds = new HashSet();
        Hashtable results = new Hashtable();
        Hashtable pqlLimitedResults = new Hashtable();
        Hashtable triggers = new Hashtable();
        Hashtable affecteds = new Hashtable();
        Vector resultsVec = new Vector();

        Hashtable mapNodes = (Hashtable)mapResults.get(uniqueId);

        if (mapNodes == null) {
            throw ErrorMsgUtil.getEventException(
                "The map results no longer exist. (map closed. Deleted map id.) ", 30000);
        }

        String category = (String) mapNodes.get("category");
        
        if(cat.isDebugEnabled())cat.debug("getRootCauseForMap got : " + linkNodeNumber +", "+linkId+", "+uniqueId+", "+category);
        ObjectStateHolderVector mapResultsSHV = (ObjectStateHolderVector) mapNodes.get(linkNodeNumber);
        if (mapResultsSHV == null) {
            if (cat.isDebugEnabled()) {
                cat.debug("the pql node " + linkNodeNumber + " does not exist in mapnodes : " +mapNodes);
            }
            return pqlLimitedResults;
        }

        // linkSH is reset to null after each non-matching holder, so it stays set only when a
        // match ends the loop.
        for (int i = 0;i < mapResultsSHV.size();i++) {
            linkSH = (ObjectStateHolder) mapResultsSHV.get(i);
            if (EventContainerId.Factory.restoreId(linkSH).equals(linkId)) {
                break;
            } else {
                linkSH = null;
            }
        }

        if (linkSH!=null && linkSH.getObjectClass().equals("rulename")) {
            String ruleName = (String) linkSH.getAttribute("data_name").getValue();
            EventTopologyRuleAttr rule = (EventTopologyRuleAttr) topoRuleHashTable.get(ruleName);
            pqlName = rule.getPqlName();

            ObjectStateHolder end1SH = (ObjectStateHolder) linkSH.getAttribute("link_end1").getValue();
            EventContainerId affectedId = EventContainerId.Factory.restoreId(end1SH);
            originAffectedNodeNumber = (Integer) end1SH.getAttribute("map_originnode").getValue();
            affectedIds.add(affectedId);

            ObjectStateHolder end2SH = (ObjectStateHolder) linkSH.getAttribute("link_end2").getValue();
            EventContainerId triggerId = EventContainerId.Factory.restoreId(end2SH);
            originTriggerNodeNumber = (Integer) end2SH.getAttribute("map_originnode").getValue();

            triggerId = EventContainerId.Factory.restoreId(end2SH);
            triggerIds.add(triggerId);

            results.put(originAffectedNodeNumber, affectedIds);
            affecteds.put(originAffectedNodeNumber, affectedIds);
            results.put(originTriggerNodeNumber, triggerIds);
            triggers.put(originTriggerNodeNumber, triggerIds);

            resultsVec.add(pqlName);
            resultsVec.add(results);

            pqlLimitedResults = getPqlLimitedResults(resultsVec, triggers,affecteds,null,category);
            pqlLimitedResults.put("pqlName", pqlName);
            pqlLimitedResults.put("category", category);

        }

        return pqlLimitedResults;
        }

    /**
     * Finds rules that depend on deleted attributes. A rule is listed when one of its trigger
     * nodes fails to parse, when the category of a deleted attribute is the category of one of its
     * conditions, or when no condition remains after dropping those whose attribute conditions
     * name a deleted attribute. Only rules to remove are returned.
     */
    public StringVector ruleNamesContainingDeletedAttr(StringVector deletedAttrNames){
        Enumeration namesEnum = topoRuleHashTable.keys();
        Vector triggers = null;
        Vector newTriggers = new Vector();
        StringVector rulesToRemove = new StringVector();
        Vector rulesToUpdate = new Vector();
        while(namesEnum.hasMoreElements()){
            String ruleName = (String)namesEnum.nextElement();
            EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
            ObjectStateHolderVector triggersVector = rule.getTriggerNodes();
            newTriggers.clear();

            for (int i=0;i<triggersVector.size();i++){
                TopoTriggerNodeBase trigger = null;
                try{
                    trigger = new TopoTriggerNodeBase((ObjectStateHolder)triggersVector.get(i));
                    triggers = trigger.getConditions();
                } catch (Exception ex){
                    if(!rulesToRemove.contains(ruleName)){
                        rulesToRemove.add(ruleName);
                    }
                    continue;
                }
                for (int j=0;j<triggers.size();j++){
                    boolean deleteCondition = false;
                    TopologyCondition condition = (TopologyCondition)triggers.get(j);
                    String categoryName = condition.getCategory();
                    for (int attrIndex=0;attrIndex<deletedAttrNames.size();attrIndex++){
                        String deletedAttrName = deletedAttrNames.get(attrIndex);
                        String deleteCategoryName = CategoryTools.getCategoryByAttr(deletedAttrName);
                        if(categoryName.equals(deleteCategoryName)){
                            deleteCondition = true;
                            if(!rulesToRemove.contains(ruleName)){
                                rulesToRemove.add(ruleName);
                            }
                            break;
                        }
                    }
                    if(!deleteCondition){
                        // Attribute conditions are grouped in a Hashtable by group number; a match
                        // in any group drops the condition.
                        Hashtable condsTable = condition.getCoditions();
                        Enumeration enumeration = condsTable.keys();
                        while(enumeration.hasMoreElements()){
                            Integer group = (Integer)enumeration.nextElement();
                            Vector condVector = (Vector)condsTable.get(group);
                            for(int k=0;k<condVector.size();k++){
                                PQLAttributeCondition attrCond = (PQLAttributeCondition)condVector.get(k);
                                AttributeStateHolder attr = attrCond.getAttribute();
                                String attrName = attr.getName();
                                for (int m=0;m<deletedAttrNames.size();m++){
                                    String deletedAttrName = (String)deletedAttrNames.get(m);
                                    if(attrName.equals(deletedAttrName)){
                                        deleteCondition = true;
                                        break;
                                    }
                                 }
                                 if(deleteCondition)break;
                            }
                            if(deleteCondition) break;
                        }
                        if(!deleteCondition){
                            newTriggers.add(condition);
                        }
                    }
                }
            }
            if(newTriggers.isEmpty()){
                 if(!rulesToRemove.contains(ruleName)){
                    rulesToRemove.add(ruleName);
                 }
             } else{
                if(!rulesToUpdate.contains(rule)){
                    rulesToUpdate.add(rule);
                }
             }
        }
        return rulesToRemove;
    }

    /**
     * Whether an active event exists with exactly the id prepareEventId gives this trigger, such
     * as 'correlation_correlation.r1.42', on this affected container; callers raise a trigger
     * counter only when it does not. Failures become code 40062.
     */
    private static boolean existActiveEventForTrigger(String ruleName,EventContainerId triggerId,EventContainerId affectedId)
        throws DortanorEventException{
        try{
            ConditionVector conditionVector = new ConditionVector();
            conditionVector = addRuleNameConditionFromActiveEvent(conditionVector, ruleName,triggerId);
            conditionVector = addAffectedConditionFromActiveEvent(conditionVector,affectedId);

            EventManagerSession eventManagerSession = createEventSession(true);
            List activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
            eventManagerSession.remove();
            if(!activeEventVector.isEmpty()){
                  return true;
             }
             return false;
        } catch(Exception ex){
            ex.printStackTrace();
            if(cat.isDebugEnabled()) cat.debug("Failed to perform existActiveEvent",ex);
            throw ErrorMsgUtil.getEventException(
                 "Failed to perform existActiveEvent " + ex, 40062);
        }
    }

    /**
     * Adds one exact event id condition per trigger and runs a single query. Each element must be
     * an EventContainerId. Null triggerIds return null, and a failure is printed and returns null
     * or the list already obtained.
     */
    private static List getActiveEventForTriggers(String ruleName,HashSet triggerIds){
        List activeEventVector = null;
        try{
          if(triggerIds != null){
              Iterator triggersIter = triggerIds.iterator();
              ConditionVector conditionVector = new ConditionVector();
              while(triggersIter.hasNext()){
                  EventContainerId triggerId = (EventContainerId)triggersIter.next();
                  conditionVector = addRuleNameConditionFromActiveEvent(conditionVector, ruleName,triggerId);
              } 
              EventManagerSession eventManagerSession = createEventSession(true);
              activeEventVector = eventManagerSession.getActiveEventVectorByFilter(conditionVector);
              eventManagerSession.remove();
           }
        } catch(Exception ex){
            ex.printStackTrace();
         }
         return activeEventVector;
     }

    /**
     * Exact-match counterpart of the pattern overload: the value is
     * 'correlation_correlation.<rule>.<trigger>'.
     */
    private static ConditionVector addRuleNameConditionFromActiveEvent(
                                    ConditionVector conditionVector,String ruleName,EventContainerId triggerId)
                                    throws DortanorEventException {
         try{
             Condition condition = new Condition("activeevent.eventbase_eventid", 1,"String");
             condition.setValue("correlation_correlation." + ruleName + "." +triggerId );
             conditionVector.add(condition);
             return conditionVector;
        } catch(Exception ex){
            if(cat.isDebugEnabled()) cat.debug("Failed to create trigger condition",ex);
            throw ErrorMsgUtil.getEventException(
                 "Failed to create trigger condition " + ex, 60015);
        }
    }


    /**
     * Drops every correlation entry of the rule without retraction events; keys are collected
     * during the scan and removed after it. Every stored value must be non-null.
     */
    private void removeCorrDataOfDeletedRule(String ruleName){
        Enumeration corrDataKeys = correlationData.keys();
        StringVector keyForRemove = new StringVector();
        while(corrDataKeys.hasMoreElements()){
            String key = (String)corrDataKeys.nextElement();
            CorrelationData corrData = (CorrelationData)correlationData.get(key);
            if(corrData.getRuleName().equals(ruleName)){
                keyForRemove.add(key);
            }
        }
        for (int i=0;i<keyForRemove.size();i++){
            String key = keyForRemove.get(i);
            correlationData.remove(key);
        }
    }

  



  // Adds a topology rule link node (affected node -> trigger node) under the given tree node for each trigger
  private IntegerWrapper addNodeToTree(ObjectStateHolderVector triggerIds,String ruleName, String className, EventContainerId id, Integer affectedNodeNumber, Integer triggerNodeNumber, DefaultMutableTreeNode treeNode, IntegerWrapper mapNode)throws Exception{
    // For each trigger holder, adds a 'rulename' link node at index i under treeNode with the
    // trigger holder as its only child. link_end1 is a new holder for the affected id with its PQL
    // node in map_originnode; link_end2 is the trigger holder itself, which gets map_originnode
    // too. Each link takes the next lower map node number: from -11, two triggers get -12 and -13,
    // and the returned wrapper holds -13.
    ObjectStateHolder linkEnd1,triggerSH;
    ObjectStateHolder objSH;
    DefaultMutableTreeNode newTreeNode;
    DefaultMutableTreeNode newTreeNode2;

    int mapNodeNumber=mapNode.getValue();
    for (int i=0;i<triggerIds.size();i++){
      triggerSH=triggerIds.get(i);
      if( id.isLink() ) {
          	CmdbLinkID linkId = EventContainerId.getLinkId(id);
            linkEnd1 = new ObjectStateHolder(className, 6,linkId);
            objSH = new ObjectStateHolder("rulename",6,getCmdbLinkId());
      } else {
            CmdbObjectID objectId = EventContainerId.getObjectId(id);
    	    linkEnd1 = new ObjectStateHolder(className, 6,objectId);
    	    objSH = new ObjectStateHolder("rulename",6,getCmdbObjectId());
      }
      objSH.setAttribute(new AttributeStateHolder("data_name",ruleName));

      // add affected node as link-end1
      linkEnd1.setAttribute(new AttributeStateHolder("map_originnode", affectedNodeNumber));
      objSH.setAttribute(new AttributeStateHolder("link_end1",linkEnd1));

      // add trigger node as link-end2
      ObjectStateHolder linkEnd2 = triggerSH;
      linkEnd2.setAttribute(new AttributeStateHolder("map_originnode", triggerNodeNumber));
      objSH.setAttribute(new AttributeStateHolder("link_end2", linkEnd2));

      objSH.setAttribute(new AttributeStateHolder("recursivemap_isobject",Boolean.FALSE));

      // add a map node for the current link
      mapNodeNumber--;
      mapNode = new IntegerWrapper();
      mapNode.setValue(mapNodeNumber);
      objSH.setAttribute(new AttributeStateHolder("map_node",new Integer(mapNode.getValue())));

      // and to finish add current node to the tree
      if (cat.isDebugEnabled())
      cat.debug("EventTopologyRulesManager.addLinkToRootCauseMap Link: "+objSH.toXmlString());
      newTreeNode = new DefaultMutableTreeNode(objSH);
      newTreeNode2 = new DefaultMutableTreeNode(linkEnd2);
      // insert the link
      treeNode.insert(newTreeNode,i);
      // insert the link-end2 under the link
      newTreeNode.insert(newTreeNode2,0);
    }
    // export new map counter because we might have decremented the counter value
    return mapNode;
  }

  private Object checkValidity(EventTopologyRuleAttr eventTopologyRuleAttr, IntegerVector nodeNumbers, Pattern pattern)
  {
    // A rule keeps its meaning while every affected node of the rule, every trigger node and every
    // affected node of each trigger is among the pattern's link and node numbers; otherwise
    // Boolean FALSE is returned. If all are present, TopologyRuleValidator checks the rule against
    // the pattern and a non-zero error code is returned as it is; success is Boolean TRUE.
    IntegerVector affectedNodesVector = eventTopologyRuleAttr.getAffectedNodeNumbers();
    boolean pqlKeptMeaning = true;
    for (int i=0; i<affectedNodesVector.size(); i++) {
      Integer affectedNode = (Integer) affectedNodesVector.get(i);
      if (!(nodeNumbers.contains(affectedNode))) {
        pqlKeptMeaning = false;
        break;
      }
    }

    if (pqlKeptMeaning) {
      //check trigger nodes (and their relevant "affected nodes")
      Iterator triggerNodesIter = getTriggerNodes(eventTopologyRuleAttr).iterator();
      while (triggerNodesIter.hasNext()) {
        //check trigger node
        Integer triggerNode = (Integer) triggerNodesIter.next();
        if (!(nodeNumbers.contains(triggerNode) )) {
          pqlKeptMeaning = false;
          break;
        }

        if (pqlKeptMeaning) {
          TopoTriggerNodeBase trigger = eventTopologyRuleAttr.getTriggerByNodeNumber(triggerNode);
          affectedNodesVector = trigger.getAffectedNodeNumbers();
          for(int j=0; j<affectedNodesVector.size(); j++) {
            Integer affectedNode = (Integer) affectedNodesVector.get(j);
            if( !(nodeNumbers.contains(affectedNode)) ) {
              pqlKeptMeaning = false;
              break;
            }
          } //affected nodes of trigger
        }
        if( !pqlKeptMeaning ) break;
      } //trigger nodes
    } //the pql change didn't effect the nodes numbers

    if (pqlKeptMeaning) {
      //check validity of pql pattern according to the semantics rules that must hold
      TopologyRuleErrCode errCode = TopologyRuleValidator.validateTopologyRule(eventTopologyRuleAttr, pattern.toModifiablePattern());
      if (errCode.getErrCode() != 0) {
        return errCode;
      }
    }

    return Boolean.valueOf(pqlKeptMeaning);
  }

  /**
   * Adds each id found under no rule as a final trigger: a holder of its class, marked
   * data_istrigger without data_isaffected and without links, placed through the object overload
   * of addNodeToTree.
   */
  private IntegerWrapper handleLastTriggers(HashSet lastTriggers, DefaultMutableTreeNode treeNode, IntegerWrapper mapNode)throws Exception{
      String className;
      Iterator triggersIter;
      EventContainerId triggerId;

      triggersIter = lastTriggers.iterator();
      while (triggersIter.hasNext()){
        triggerId = (EventContainerId)triggersIter.next();
        if( triggerId.isLink() ) {
            CmdbLinkID linkId = EventContainerId.getLinkId(triggerId);
            className = (worldSelectorDAO.getLinkClass(linkId)).getName();
        } else {
            CmdbObjectID objectId = EventContainerId.getObjectId(triggerId);
      	    className = (worldSelectorDAO.getObjectClass(objectId)).getName();
        }
        mapNode = addNodeToTree(null,null,null,className,true,triggerId,null,treeNode,false,mapNode);
      }
      return mapNode;
  }


  /**
   * Debug dump of the map, one line per node; every key must be an Integer at this point.
   */
  private void printMapTable(Hashtable mapNodes){
	Integer nodeNumber;
	Enumeration enumeration=mapNodes.keys();
	
	if (cat.isDebugEnabled()) {
		cat.debug(" //////////////////////////////") ;
		while (enumeration.hasMoreElements()){
		  nodeNumber=(Integer) enumeration.nextElement();
		  ObjectStateHolderVector objSHV = (ObjectStateHolderVector)mapNodes.get(nodeNumber); 
		  cat.debug("<!-- nodeNumber : "+nodeNumber+": -->"+objSHV.toXmlString());

		}
		cat.debug(" //////////////////////////////") ;
	}
  }

  
  
  /**
   * Replaces the attributes of each non-link map holder with the object's full state, fetched in
   * one event manager call keyed by id, minus map_ruletonode. For 'rulename' links, nested
   * link_end1 and link_end2 attributes are removed from both ends and the ends set again. The
   * second pass enumerates a copy because it puts entries back into mapNodes.
   */
  private void setFullResultFormat(Hashtable mapNodes){
    Enumeration enumeration=mapNodes.keys();
    Integer mapNodeNumber;
    ObjectStateHolderVector objSHV;
    ObjectStateHolder objSH;
    EventContainerId id;
    ObjectStateHolderVector objSHVForRF = new ObjectStateHolderVector();
    ObjectStateHolder fullResults;
    ObjectStateHolder cleanFullResults;
    Hashtable resultFormat = null;
    EventManagerSession eventManagerSession;
	Hashtable mapNodesForEnum = new Hashtable(mapNodes);
    
    // Collect all non-rule ObjectStateHolders into one ObjectStateHolderVector
    while (enumeration.hasMoreElements()){
      mapNodeNumber=(Integer)enumeration.nextElement();
      objSHV=(ObjectStateHolderVector)mapNodes.get(mapNodeNumber);
      for (int i=0;i<objSHV.size();i++){
        objSH = objSHV.get(i);
        if (!objSH.getObjectClass().equals("rulename")) {
            objSHVForRF.add(objSH);
        }
      }
    }

    try{
      // Get the full results for a vector of ObjectStateHolder
      eventManagerSession=createEventSession(true);
      resultFormat=  new Hashtable(eventManagerSession.getObjectVectorState(objSHVForRF));
      eventManagerSession.remove();
    }catch (Exception ex){
      ex.printStackTrace();
    }
    enumeration=mapNodesForEnum.keys();
    // Set the full results; remove the map_ruletonode attribute 
    while (enumeration.hasMoreElements()){
      mapNodeNumber=(Integer)enumeration.nextElement();
      objSHV=(ObjectStateHolderVector)mapNodesForEnum.get(mapNodeNumber);
      for (int i=0;i<objSHV.size();i++){
        objSH=objSHV.get(i);
        if (!objSH.getObjectClass().equals("rulename")) {
            id=EventContainerId.Factory.restoreId(objSH);
            fullResults = (ObjectStateHolder)resultFormat.get(id);
            try{
              cleanFullResults=(ObjectStateHolder)fullResults.clone();
              cleanFullResults.removeAttribute("map_ruletonode");
              objSH.setAttributeAll(cleanFullResults.getAttributeAll());
              objSHV.set(i,objSH);
              mapNodes.put(mapNodeNumber, objSHV);
            }catch (Exception ex){
              ex.printStackTrace();
            }
        } else { 
            ObjectStateHolder linkEnd1 = (ObjectStateHolder)((AttributeStateHolder)objSH.getAttribute("link_end1")).getValue();
            if (linkEnd1.getAttribute("link_end1") != null) linkEnd1.removeAttribute("link_end1");
            if (linkEnd1.getAttribute("link_end2") != null) linkEnd1.removeAttribute("link_end2");
            ObjectStateHolder linkEnd2 = (ObjectStateHolder)((AttributeStateHolder)objSH.getAttribute("link_end2")).getValue();
            if (linkEnd2.getAttribute("link_end1") != null) linkEnd2.removeAttribute("link_end1");
            if (linkEnd2.getAttribute("link_end2") != null) linkEnd2.removeAttribute("link_end2");
            try{
            objSH.setAttribute(new AttributeStateHolder("link_end1",linkEnd1));
            objSH.setAttribute(new AttributeStateHolder("link_end2",linkEnd2));
            }catch (Exception ex){}
            objSHV.set(i,objSH);
            mapNodes.put(mapNodeNumber, objSHV);
        }
      }
    }
  }

 
  
  /**
   * Keeps, for each source object and node, only related objects that are triggers on that very
   * node and have a condition in the category whose former impact is TRUE. Only the outer table is
   * copied; each inner table is the one from pqlInstances and is overwritten in place. Every
   * related object is expected to have a stored trigger state.
   */
  private Hashtable getActiveTriggersOnly(Hashtable pqlInstances, String ruleName, String category){
    Hashtable tempInstances = new Hashtable(pqlInstances);
    Enumeration sourceIds = tempInstances.keys();
    Hashtable nodeToDest;
    Hashtable triggerAndState;
    Enumeration destNodeEnum;
    EventTopologyRuleAttr rule = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
    ObjectStateHolderVector newObjSHV, destObjSHV;
    Vector conditions;


    Object sourceId;
    Integer destNodeNumber;
    ObjectStateHolder destObjSH;
    EventContainerId destId;
    TopoTriggerState triggerState;
    Integer triggerNodeNumber;
    triggerAndState = rule.getTriggersAndState();

    while (sourceIds.hasMoreElements()){
      sourceId = sourceIds.nextElement();
      nodeToDest = (Hashtable)tempInstances.get(sourceId);
      destNodeEnum = nodeToDest.keys();
      while (destNodeEnum.hasMoreElements()){
        newObjSHV = new ObjectStateHolderVector();
        destNodeNumber = (Integer)destNodeEnum.nextElement();
        destObjSHV = (ObjectStateHolderVector)nodeToDest.get(destNodeNumber);
        for (int i=0;i<destObjSHV.size();i++){
          destObjSH = destObjSHV.get(i);
          destId = EventContainerId.Factory.restoreId(destObjSH);
          triggerState = (TopoTriggerState)triggerAndState.get(destId);
          triggerNodeNumber = triggerState.getTriggerNodeNumber();
          if(triggerNodeNumber.intValue() == destNodeNumber.intValue()){
            String currentCategory;
            TopoCategoryStatus formerImpactByCategory;
            boolean formerImpact;

            conditions = rule.getTriggerByNodeNumber(triggerNodeNumber).getConditions();
            for (int j=0;j<conditions.size();j++){
              currentCategory = ((TopologyCondition)conditions.get(j)).getCategory();

              if(currentCategory.equals(category)){
                formerImpactByCategory = triggerState.getCategoryStatusByCategory(category);
                formerImpact = formerImpactByCategory.getFormerImpactByCateory(category);
                if (formerImpact){
                  newObjSHV.add(destObjSH);
                }
              }
            }
          }
        }
        nodeToDest.put(destNodeNumber,newObjSHV);
      }
      tempInstances.put(sourceId, nodeToDest);
    }
    return tempInstances;
  }

  /**
   * Adds the container of each active event of the triggers to affectedIdVector, creating the
   * vector when needed and skipping duplicates; with no events it comes back unchanged, possibly
   * null.
   */
  private CmdbIdsVector addAllAffectedsOfTriggers(CmdbIdsVector affectedIdVector,HashSet triggerIds, String ruleName){
    	  List activeEventVector;
          EventContainerId affectedId;
          ActiveEvent activeEvent;

 	      try {
            activeEventVector = getActiveEventsOfTriggers(triggerIds,ruleName);
            if( activeEventVector==null ) {
                return affectedIdVector;
            }

            for(int i=0; i< activeEventVector.size(); i++) {
                activeEvent = (ActiveEvent)activeEventVector.get(i);
          	    affectedId = activeEvent.getContainerId();
          	    if( affectedIdVector==null ) {
          	      affectedIdVector = new CmdbIdsVector();
          	    }

          	    if (!affectedIdVector.contains(affectedId)) {
            	  affectedIdVector.add(affectedId);
          	    }
            }
      	  } catch (Exception ex) {
           ex.printStackTrace();
      	  }
      return affectedIdVector;
  }

  /**
   * Returns what getActiveEventForTriggers returns, which can be null; only an exception escaping
   * it leaves the empty Vector.
   */
  private List getActiveEventsOfTriggers(HashSet triggerIDs,String ruleName){
	  List activeEventVector=new Vector();
 	  try {
 		  activeEventVector=getActiveEventForTriggers(ruleName,triggerIDs);
      } catch (Exception ex) {
           ex.printStackTrace();
      }
      return activeEventVector;
  }
  

  /**
   * Reads the input holder: 'objectids' goes to index 0 of the returned vector; each category
   * holder maps its category to its state in categoryAndState, WORST_CASE when the state is
   * missing or null; 'filter' adds its name and value list; 'layout', when present, goes to index
   * 1.
   */
  private Vector setBaseImpactInput(CmdbIdsVector triggerIds, Hashtable categoryAndState, Hashtable filter, String layout, ObjectStateHolder objSH){
    Vector triggerIdsAndLAyout=new Vector(2);
    triggerIds=(CmdbIdsVector)objSH.getAttribute("objectids").getValue();
    triggerIdsAndLAyout.add(0,triggerIds);
    ObjectStateHolderVector categories=(ObjectStateHolderVector)objSH.getAttribute("category").getValue();
    ObjectStateHolder categoryObjSH;
    Integer state;
    String category;
    for (int i=0;i<categories.size();i++)
    {
      categoryObjSH=categories.get(i);
      category=(String)categoryObjSH.getAttribute("category").getValue();
      try{
        state=(Integer)categoryObjSH.getAttribute("state").getValue();
        if (state==null) state=WORST_CASE;
      }catch(NullPointerException ex) {
        state=WORST_CASE;
      }
      categoryAndState.put(category, state);
    }
    AttributeStateHolder attrSH=objSH.getAttribute("filter");
    if (attrSH!=null) {
      ObjectStateHolder filterObjSH=(ObjectStateHolder)attrSH.getValue();
      String filterName=(String)filterObjSH.getAttribute("name").getValue();
      StringVector filterValues=(StringVector)filterObjSH.getAttribute("value").getValue();
      filter.put(filterName, filterValues);
    }
    attrSH=objSH.getAttribute("layout");
    if (attrSH!=null){
      layout=(String)attrSH.getValue();
      triggerIdsAndLAyout.add(1,layout);
    }
    return triggerIdsAndLAyout;
  }

  private ImpactDataVector getFilteredBaseImpact(ImpactDataVector impactDataVector, Hashtable filter, String layOut){
    ImpactDataVector tempImpactDataVector=new ImpactDataVector();
    ImpactData impactData;
    Hashtable viewsTable=null;
    Hashtable cleanViewsTable=null;
    WebMapSession webMapSession;

    if (!filter.isEmpty() && !filter.containsKey("all")){
      if (filter.containsKey("class")){
        StringVector filterValues=(StringVector)filter.get("class");
        for (int i=0;i<impactDataVector.size();i++){
          impactData=impactDataVector.get(i);
          String className=impactData.getClassName();

          if (filterValues.contains(className))
          {
            if (!tempImpactDataVector.contains(impactData))
            {
             //  At this phase new Vector include only data holding the filter values

              tempImpactDataVector.add(impactData);
            }
          }
        }
        impactDataVector=tempImpactDataVector;
      }
      if (filter.containsKey("view") || (layOut==null  || layOut.equals("default") || layOut.equals("views"))){
        StringVector filterValues=(StringVector)filter.get("view");

        try {
          webMapSession=createWebMapSession(true);
          CmdbIdsVector idsVector = this.eventContainerIdListToCmdbIdsVector(impactDataVector.getIds());
          viewsTable= webMapSession.getViewsOfObjects(idsVector);
          webMapSession.remove();
        }catch (Exception ex){
          ex.printStackTrace();
        }
        if (viewsTable!=null){
          cleanViewsTable=new Hashtable(viewsTable);
          Enumeration enumeration=viewsTable.keys();
          while (enumeration.hasMoreElements())
          {
            boolean viewsExist=false;
            EventContainerId id=(EventContainerId)enumeration.nextElement();
            StringVector viewsOfId=(StringVector)viewsTable.get(id);
            impactData=impactDataVector.getImpactDataById(id);
            impactData.setViews(viewsOfId);
            if (filter.containsKey("view")){
              for (int i=0;i<filterValues.size();i++)
              {
                String viewOfFilter=(String)filterValues.get(i);
                if (viewsOfId.contains(viewOfFilter))
                {
                  if (!tempImpactDataVector.contains(impactData))
                  {
                    tempImpactDataVector.add(impactData);
                  }
                  viewsExist=true;
                }
                if (i==filterValues.size()-1 && !viewsExist){
                  cleanViewsTable.remove(id);
                }
              }
            }
          }
          viewsTable=cleanViewsTable;
          impactDataVector=tempImpactDataVector;
        }
      }

    }
    if ((layOut==null  || layOut.equals("default") || layOut.equals("views"))){
      if (viewsTable==null){
        try {
          webMapSession=createWebMapSession(true);
          CmdbIdsVector idsVector = this.eventContainerIdListToCmdbIdsVector(impactDataVector.getIds());
          viewsTable= webMapSession.getViewsOfObjects(idsVector);
          webMapSession.remove();
        }catch(Exception ex) {
          ex.printStackTrace();
        }
      }
      if (viewsTable!=null){
        Enumeration enumeration=viewsTable.keys();
        while (enumeration.hasMoreElements())
        {
          EventContainerId id=(EventContainerId)enumeration.nextElement();
          StringVector viewsOfId=(StringVector)viewsTable.get(id);
          impactData=impactDataVector.getImpactDataById(id);
          impactData.setViews(viewsOfId);
          try {
          	if( !id.isLink() ) {
          	  String label = worldSelectorDAO.getGlobalLabelFunction(EventContainerId.getObjectId(id));
            	impactData.setLabel(label);
          	}
          }catch (Exception ex){
            ex.printStackTrace();
          }
        }
      }
    }
    return impactDataVector;
  }

  private String buildOutPut(ImpactDataVector impactDataVector, String layOut)
  {
    StringVector views=null;
    String outputData=null;
    ImpactData impactData=null;
    ObjectStateHolderVector impactResults=new ObjectStateHolderVector();
    ObjectStateHolder results=new ObjectStateHolder("incImpact",0);
    ObjectStateHolder result;
    StringVector currentViews;
    String currentView;
    //build the results ObjectStateHolderVector
    try {
      if (layOut!=null && (layOut==null ||layOut.equals("views"))){
        result=new ObjectStateHolder("result",0);
        views=new StringVector();
        for (int i=0;i<impactDataVector.size();i++)
        {
          impactData=impactDataVector.get(i);
          currentViews=impactData.getViews();
          for (int j=0;j<currentViews.size();j++)
          {
            currentView=(String)currentViews.get(j);
            if (!views.contains(currentView)){
              views.add(currentView);
            }
          }
        }
        result.setAttribute(new AttributeStateHolder("views",views));
        impactResults.add(result);
      }else{
        for (int i=0;i<impactDataVector.size();i++)
        {
          impactData=impactDataVector.get(i);
          result=new ObjectStateHolder("result",0);
          if (layOut==null || layOut.equals("default")){
            result.setAttribute(new AttributeStateHolder("class",impactData.getClassName()));
            result.setAttribute(new AttributeStateHolder("id",impactData.getId()));
            result.setAttribute(new AttributeStateHolder("views",impactData.getViews()));
            result.setAttribute(new AttributeStateHolder("label",impactData.getLabel()));
          }else if (layOut.equals("ids")){
            result.setAttribute(new AttributeStateHolder("id",impactData.getId()));
          }
          impactResults.add(result);
        }
      }
      results.setAttribute(new AttributeStateHolder("results",impactResults));
      outputData = results.toXmlString();
    }catch (Exception ex){
      ex.printStackTrace();
    }
    return outputData;
  }

  private static StringVector getRelevantCategories(StringVector viewCategories, StringVector ruleCategories){
    StringVector relevantCateogry=new StringVector();
    for (int i=0;i<ruleCategories.size();i++)
    {
      String category=(String)ruleCategories.get(i);
      if (viewCategories.contains(category)){
        relevantCateogry.add(category);
      }
    }
    if (cat.isDebugEnabled()){
      cat.debug("EventTopologyRulesManager.getRelevantCategories. viewCategories: "+ viewCategories+", ruleCategories: "+ruleCategories+", relevantCateogry : "+ relevantCateogry);
    }
    return relevantCateogry;
  }

	private void buildMapForRootCause(DefaultMutableTreeNode treeNode, Hashtable mapNodes){
		Enumeration enumeration = treeNode.depthFirstEnumeration();
		IntegerVector formerNodes = new IntegerVector();
		Vector nodesToRemove = new Vector();

		while (enumeration.hasMoreElements()) {
			DefaultMutableTreeNode recTreeNode = (DefaultMutableTreeNode) enumeration.nextElement();
			ObjectStateHolder objSH = (ObjectStateHolder)recTreeNode.getUserObject();

			if (cat.isDebugEnabled()) {
				cat.debug("EventTopologyRulesManager.getBaseRootCause TREENODE root : "+recTreeNode.isRoot());
				cat.debug("EventTopologyRulesManager.getBaseRootCause TREENODE level: "+recTreeNode.getLevel());
				cat.debug("EventTopologyRulesManager.getBaseRootCause TREENODE : "+objSH.toXmlString());
			}

			try{

				AttributeStateHolder attrSH = objSH.getAttribute("map_node");
				if (attrSH != null) {
					Integer nodeNumber = new Integer(attrSH.getIntegerValue());
					attrSH = objSH.getAttribute("recursivemap_isobject");
					Enumeration children = treeNode.children();
					if (attrSH != null && attrSH.getBooleanValue() == false) {
						continue;
					} else {
						EventContainerId eventContainerId = EventContainerId.Factory.restoreId(objSH);
						if (!eventContainerId.isLink()) {
							CmdbObjectID objectId = EventContainerId.getObjectId(eventContainerId);
							String label = worldSelectorDAO.getGlobalLabelFunction(objectId);
							objSH.setAttribute(new AttributeStateHolder("mapnode_label", label));
						}

						objSH.setAttribute(new AttributeStateHolder("recursivemap_isobject", Boolean.TRUE));

						formerNodes.clear();
						if (recTreeNode.getLevel() % 2 != 0) {
							while (children.hasMoreElements()) {
								DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
								ObjectStateHolder childObjSH = (ObjectStateHolder)childNode.getUserObject();
								attrSH = childObjSH.getAttribute("recursivemap_isobject");
								if (attrSH != null && attrSH.getBooleanValue() == false) {
									DefaultMutableTreeNode childNode2 = childNode.getNextNode();
									childObjSH = (ObjectStateHolder)childNode2.getUserObject();
									if (EventContainerId.Factory.restoreId(childObjSH).equals(
											EventContainerId.Factory.restoreId(objSH))) {
										attrSH = childObjSH.getAttribute("map_node");
										if (attrSH == null) {
											nodesToRemove.add(childNode);
											continue;
										} else {
											Integer childNodeNumber = new Integer(attrSH.getIntegerValue());
											attrSH = objSH.getAttribute("map_node");
											formerNodes.add(childNodeNumber);
										}
									}
									continue;
								} else if (attrSH == null) {
									nodesToRemove.add(childNode);
								}
							}

							Integer temp = null;
							Integer temp2 = null;
							IntegerVector allTemp = new IntegerVector();

							// collect candidate node numbers relative to this node's number
							for(int i = 0; i < formerNodes.size(); i++){
								if(temp == null){
									temp = (Integer)formerNodes.get(i);
									if(formerNodes.size() == 1)
										allTemp.add(temp);
								} else{
									temp2 = (Integer)formerNodes.get(i);
									if(temp.intValue() < temp2.intValue() && nodeNumber.intValue() < temp.intValue()){
										allTemp.add(temp);
									}else if(temp2.intValue() < temp.intValue() && nodeNumber.intValue() < temp2.intValue()){
										temp =  temp2;
									}else if(temp.intValue() < nodeNumber.intValue() && nodeNumber.intValue() < temp2.intValue()){
										allTemp.add(temp2);	
									}else if(temp2.intValue() < nodeNumber.intValue() && nodeNumber.intValue() < temp.intValue()){
										allTemp.add(temp);
									}
								}
							}

							// the smallest candidate becomes the node's map number
							temp = null;
							for(int i = 0; i < allTemp.size(); i++){
								if(temp == null){
									temp = (Integer)allTemp.get(i);
								}else{
									temp2 = (Integer)allTemp.get(i);
									if(temp.intValue() > temp2.intValue()){
										temp = temp2;
									}
								}
							}
							if(temp != null){
								objSH.setAttribute(new AttributeStateHolder("map_node", temp));
							}


						}
					}
				} else {
					nodesToRemove.add(recTreeNode);
					break;
				} 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		enumeration = treeNode.depthFirstEnumeration();
		while (enumeration.hasMoreElements()) {
			DefaultMutableTreeNode recTreeNode = (DefaultMutableTreeNode) enumeration.nextElement();
			ObjectStateHolder objSH = (ObjectStateHolder)recTreeNode.getUserObject();
			ObjectStateHolderVector objSHV = new ObjectStateHolderVector();
			try{
				AttributeStateHolder attrSH = objSH.getAttribute("map_node");
				Integer nodeNumber = new Integer(attrSH.getIntegerValue());
				attrSH = objSH.getAttribute("recursivemap_isobject");
				if (attrSH != null && attrSH.getBooleanValue() == false) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)recTreeNode.getParent();
					ObjectStateHolder parentObjSH = (ObjectStateHolder)parentNode.getUserObject();
					attrSH = parentObjSH.getAttribute("map_node");
					Integer parentNodeNumber = new Integer(attrSH.getIntegerValue());
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)recTreeNode.getChildAt(0);
					ObjectStateHolder childObjSH = (ObjectStateHolder)childNode.getUserObject();
					attrSH = childObjSH.getAttribute("map_node");
					Integer childNodeNumber = new Integer(attrSH.getIntegerValue());

					ObjectStateHolder end1 = (ObjectStateHolder)objSH.getAttribute("link_end1").getValue();
					end1.setAttribute(new AttributeStateHolder("pqllink_end1number",parentNodeNumber));

					ObjectStateHolder end2 = (ObjectStateHolder)objSH.getAttribute("link_end2").getValue();
					end2.setAttribute(new AttributeStateHolder("pqllink_end2number",childNodeNumber));
				}
				objSHV.add(objSH);
				mapNodes.put(nodeNumber,objSHV);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void printStatistics()
    {
        Enumeration ruleNames = corrStatistics.keys();
        if(catStat.isDebugEnabled())
        {
            catStat.debug("----------------- Start printing statistics for active rules-----------------");
        }
        while(ruleNames.hasMoreElements())
        {
            String ruleName = (String)ruleNames.nextElement();
            CorrStatistics corrStat = (CorrStatistics)corrStatistics.get(ruleName);
            corrStat.printStatistics();
        }

        if(catStat.isDebugEnabled())
        {
            catStat.debug("----------------- End printing statistics for active rules-----------------");
        }
    }

	private static Collection getTriggerNodes(EventTopologyRuleAttr eventTopologyRuleAttr)
	{
		return eventTopologyRuleAttr.getTriggerNodeNumbers().keySet();
	}

	private CmdbIdsVector eventContainerIdListToCmdbIdsVector(EventContainerIdList eventContainerIdList)
	{
		CmdbIdsVector cmdbIdsVector = new CmdbIdsVector();
		for(int i=0; i<eventContainerIdList.size(); i++)
		{
			EventContainerId id = eventContainerIdList.get(i);
			if(id.isLink())
			{
				CmdbLinkID linkId = EventContainerId.getLinkId(id);
				cmdbIdsVector.add(linkId);
			}
			else
			{
				CmdbObjectID objectId = EventContainerId.getObjectId(id);
				cmdbIdsVector.add(objectId);
			}
		}
		return cmdbIdsVector;
	}

	private static EventContainerIdList cmdbIdsVectorToEventContainerIdList(CmdbIdsVector cmdbIdsVector)
	{
		EventContainerIdList eventContainerIdList = new EventContainerIdList();
		for(int i=0; i<cmdbIdsVector.size(); i++)
		{
			Object id = cmdbIdsVector.get(i);
			if(cmdbIdsVector.isLink(i))
			{
				EventContainerId eventContainerId = EventContainerId.Factory.restoreFromLinkId((CmdbLinkID)id);
				eventContainerIdList.add(eventContainerId);
			}
			else
			{
				EventContainerId eventContainerId = EventContainerId.Factory.restoreFromObjectId((CmdbObjectID)id);
				eventContainerIdList.add(eventContainerId);
			}
		}
		return eventContainerIdList;
	}

	private static ObjectStateHolder getObjSH(EventContainerId id, String classNameOfObj)
	{
		ObjectStateHolder triggerInfo = null;
		String className = classNameOfObj;
		try
		{
			if(id.isLink())
			{
				CmdbLinkID cmdbLinkId = EventContainerId.getLinkId(id);
				if(className == null)
					className = worldSelectorDAO.getLinkClass(cmdbLinkId).getName();
				triggerInfo = new ObjectStateHolder(className, 6, cmdbLinkId);
			}
			else
			{
				CmdbObjectID cmdbObjectId = EventContainerId.getObjectId(id);
				if(className == null)
					className = worldSelectorDAO.getObjectClass(cmdbObjectId).getName();
				triggerInfo = new ObjectStateHolder(className, 6, cmdbObjectId);
			}

		}
		catch(Exception ex)
		{}
		return triggerInfo;
	}

	private static String getClassName(EventContainerId id)
	{
		String className = null;
		try
		{
			if(id.isLink())
			{
				CmdbLinkID cmdbLinkId = EventContainerId.getLinkId(id);
				className = worldSelectorDAO.getLinkClass(cmdbLinkId).getName();
			}
			else
			{
				CmdbObjectID cmdbObjectId = EventContainerId.getObjectId(id);
				className = worldSelectorDAO.getObjectClass(cmdbObjectId).getName();
			}
		}
		catch(DortanorDataException exp)
		{
			if(10001 == exp.getErrorCode())
			{
				className = "data";
			}
		}
		catch(Exception ex)
		{
			className = null;
		}
		return className;
	}

	public static ChangeListenerID getCorrTqlDefListenerID()
	{
		return tqlDefListenerID;
	}

	public static ChangeListenerID getCorrTqlListenerID()
	{
		return tqlListenerID;
	}

	private static HashSet getIds(ObjectStateHolderVector triggersData)
	{
		HashSet set = new HashSet();
		for(int i=0; i<triggersData.size(); i++)
		{
			ObjectStateHolder objSH = (ObjectStateHolder)triggersData.get(i);
			EventContainerId id = EventContainerId.Factory.restoreId(objSH);
			if(id.isLink())
			{
				CmdbLinkID linkId = EventContainerId.getLinkId(id);
				set.add(linkId);
			}
			else
			{
				CmdbObjectID objectId = EventContainerId.getObjectId(id);
				set.add(objectId);
			}
		}
		return set;
	}
}
