package dortanor.server.correlation;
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

public final class EventTopologyRulesManager
    extends EventRulesManager
    implements PackageDeployer
{

    static final Category cat = Category.getInstance(EventTopologyRulesManager.class.getName());
    static final Category catStat = Category.getInstance("CorrStatistics");
    private static EventTopologyRulesManager instance = null;
    private static final Object semaphore = new Object();
    private static Hashtable topoRuleHashTable = null;
    private static Hashtable pqlRuleHashTable = null;
    private static Hashtable triggerHashTable = null;
    private static Hashtable correlationData = null;
    private static Hashtable mapResults = null;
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
     * The meanings of these mode, severity and operation constants are set by the code that reads
     * them.
     */
    private static final Integer WORST_CASE = new Integer(-1);
    private static EventManagerSessionHome eventManagerSessionHome;
    private static WebMapSessionHome webMapSessionHome;
    private static final ObjectLayout eventTopologoyRuleLayout;
    private CmdbNotification notification;
    private static ChangeListenerID tqlListenerID = null;
    private static ChangeListenerID tqlDefListenerID = null;
    CorrelationTqlListener corrTqlListener;
    CorrelationTqlDefListener corrTqlDefListener;

    public void installResource(Resource resource, PackageContext packageContext)
        throws PackageException
    {
        try
        {
            // The resource bytes are decoded with the platform default charset before the XML is
            // parsed.
            String xmlData = new String(resource.getData());
            ObjectStateHolder corrRuleSH = ObjectStateHolder.parseXml(xmlData);
            addRule(corrRuleSH);
        }
        catch(Exception e)
        {
            // Any parse or add failure is wrapped so the package deployer reports it for this
            // resource.
            throw new PackageException(e);
        }
    }

    /**
     * Uninstall and update leave the loaded rules unchanged.
     */
    public void uninstallResource(Resource resource, PackageContext packageContext)
    {
    }

    public void updateResource(Resource resource, PackageContext packageContext)
    {
    }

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

    private EventTopologyRulesManager()
        throws DortanorEventException
    {
        notification = null;
        // Both listeners are registered with the notification service before rules are loaded, so
        // CMDB changes that arrive while init runs are not missed.
        notification = CmdbApiFactory.createNotificationService();
        corrTqlListener = new CorrelationTqlListener(CmdbFacade.getCustomerID());
        notification.register(corrTqlListener, CmdbFacade.CONTEXT);
        tqlListenerID = corrTqlListener.getID();
        CorrelationTqlDefListener corrTqlDefListener = new CorrelationTqlDefListener(CmdbFacade.getCustomerID());
        notification.register(corrTqlDefListener, CmdbFacade.CONTEXT);
        tqlDefListenerID = corrTqlDefListener.getID();
        cat.debug("all correlation listeners are registerd");
        // Records must be loaded before init, which walks activeRecordSHV to build the rule
        // tables.
        loadRecords("eventtopologyrules", eventTopologoyRuleLayout);
        init();
    }

    public static EventTopologyRulesManager getInstance()
        throws DortanorEventException
    {
        // Lazy singleton: the first caller builds the instance, which registers CMDB listeners and
        // loads every rule, and later calls return that same instance.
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

    public void activateRule(String ruleName, boolean isActive)
        throws DortanorEventException
    {
        // Calls for the same name are serialized only when they pass the same String instance,
        // such as an interned literal.
        synchronized(ruleName)
        {
            // The stored rule is cloned and updated through updateRule, so the cached entry is not
            // changed in place; a name missing from the table fails on the clone call.
            EventTopologyRuleAttr eventTopologyRuleAttr = (EventTopologyRuleAttr)((EventTopologyRuleAttr)topoRuleHashTable.get(ruleName)).clone();
            eventTopologyRuleAttr.setIsActive(isActive);
            updateRule(eventTopologyRuleAttr.toDb());
        }
    }

    private void init()
        throws DortanorEventException
    {
        // Every table is created again here, so any state held in them before init is dropped.
        topoRuleHashTable = new Hashtable();
        pqlRuleHashTable = new Hashtable();
        triggerHashTable = new Hashtable();
        correlationData = new Hashtable();
        corrStatistics = new Hashtable();
        mapResults = new Hashtable();
        ObjectStateHolderVector rawEventSHV = new ObjectStateHolderVector();
        try
        {
            // If these lookups fail, the error is only logged and loading goes on; the rule loop
            // below then uses worldManagerDAO as it stands.
            worldManagerDAO = WorldManagerDAO.getInstance();
            worldSelectorDAO = WorldSelectorDAO.getInstance();
            commandManager = CommandManager.getInstance();
        }
        catch(Exception ex)
        {
            cat.error("static EventRulesManager init failed", ex);
        }
        // With no active records the tables stay empty and no PQL is registered.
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
                    // A stored record that cannot be parsed is skipped, so one bad rule does not
                    // stop the others from loading.
                    continue;
                }
                // The recovery state is read again for each rule, so rules loaded in one pass can
                // be given different modes if the state changes during the loop.
                int recoveryState = worldManagerDAO.getRecoveryState();
                // On load each rule is indexed by trigger and by PQL name before its PQL is
                // registered, and setPqlResultFormat relies on the PQL index being filled.
                manageTriggerVector(eventTopologyRuleAttr, 1);
                manageRulesByPqlName(eventTopologyRuleAttr, 1);
                setPqlResultFormat(eventTopologyRuleAttr);
                // Outside recovery state 0 the rule table is loaded with mode 2 instead of the
                // current recovery state.
                if(recoveryState == 0)
                    manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 1, recoveryState);
                else
                    manageRulesTable(rawEventSHV, eventTopologyRuleAttr, 1, 2);
            }

        }
    }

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
                // The rule being added may not be in topoRuleHashTable yet, so its own attribute
                // object is used directly instead of a table lookup.
                if(ruleName.equals(currentRuleName))
                    otherRuleAttr = eventTopologyRuleAttr;
                else
                    otherRuleAttr = (EventTopologyRuleAttr)topoRuleHashTable.get(ruleName);
                // Inactive rules and names with no table entry add nothing; if no rule on this PQL
                // is active, the PQL is unregistered.
                if(otherRuleAttr != null && otherRuleAttr.getIsActive())
                {
                    active = true;
                    Hashtable rf = otherRuleAttr.getResultFormat();
                    Enumeration enumeration = rf.keys();
                    while(enumeration.hasMoreElements()) 
                    {
                        Integer nodeNum = (Integer)enumeration.nextElement();
                        // Result formats of all active rules on the same PQL are merged per node
                        // number: if rule A asks node 1 for "name" and rule B asks node 1 for
                        // "name" and "ip", node 1 ends up with "name", "name", "ip" until
                        // duplicates are removed during registration.
                        if(rfPerNode.containsKey(nodeNum))
                            ((StringVector)rfPerNode.get(nodeNum)).addAll((StringVector)rf.get(nodeNum));
                        else
                            rfPerNode.put(nodeNum, ((StringVector)rf.get(nodeNum)).clone());
                    }
                }
            }

        }
        // Registration is decided for the PQL as a whole, so adding or changing one rule can
        // register or unregister a pattern that other rules share.
        registerToPql(rfPerNode, pqlName, active);
    }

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

    private void registerToPql(Hashtable rfPerNode, String pqlName, boolean active)
        throws DortanorEventException
    {
        try
        {
            // A PQL is registered only while at least one rule on it is active; otherwise it is
            // unregistered so the CMDB stops evaluating it for correlation.
            if(active)
            {
                HashSet hashSet = new HashSet();
                // remove duplicate values from each node's result format
                Enumeration enumeration = rfPerNode.elements();
                while(enumeration.hasMoreElements())
                {
                    hashSet.clear();
                    StringVector rfValues = (StringVector)enumeration.nextElement();
                    hashSet.addAll(rfValues.values());
                    rfValues.clear();
                    Iterator iter = hashSet.iterator();
                    while(iter.hasNext())
                        rfValues.add((String)iter.next());
                }

                // The merged layout must be set before the register operation is executed, so the
                // pattern is registered with the combined result format.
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
                // A failed unregister is ignored, so a PQL that was never registered does not stop
                // a rule from being deactivated or removed.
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
        // The layout is taken once, when the class loads, and shared by every loadRecords call.
        eventTopologoyRuleLayout = EventTopologyRuleAttr.getLayout();
    }
}
