/*
 * Caches the rule records of one class from the world store in activeRecordSHV and keeps that
 * cache in step with the database. init loads the cache; installResource and updateResource
 * replace the whole table and then reload it; uninstallResource empties the table and reloads it;
 * activateRule sets one rule's active flag both in the cache and in the store. Each path that
 * changes the table ends in a reload, even after a failure, so the cache matches what the database
 * then holds. The static loadRecords reads the same kind of list without touching the cache.
 */
package dortanor.server.events.activeevent;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import java.io.InputStream;

import org.apache.log4j.Category;

public abstract class EventRulesManager {
    private static final Category cat;
    /**
     * Record list read by the instance methods. It is null until init or another reloading method
     * runs, and it is replaced as a whole on each reload; only activateRule edits entries in
     * place.
     */
    protected ObjectStateHolderVector activeRecordSHV;


    /**
     * Reads all records of className across all layers without touching the cache. A data error
     * with code 10001 is not rethrown and leaves the result null, so callers must handle null. Any
     * other failure is wrapped as an event exception with code 40005.
     */
    public static ObjectStateHolderVector loadRecords(String className) throws DortanorEventException {
        ObjectStateHolderVector oshv = null;
        
        try {
            ObjectStateHolder conditionSH = new ObjectStateHolder(className, 4);
            ObjectLayout objectLayout = new ObjectLayout();
            objectLayout.add("ALL_LAYERS");
            oshv = WorldSelectorDAO.getInstance().getObjectList(conditionSH, objectLayout, false);
        } catch (DortanorDataException ex) {
            if (ex.getErrorCode() != 10001) {
                if (cat.isDebugEnabled()) {
                    cat.debug("EventRulesManager.loadRecords() Failed to loadRecords", ex);
                }

                throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to loadRecords ").append(ex).toString(), 40005);
            }
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug("EventRulesManager.loadRecords() Failed to loadRecords", ex);
            }

            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to loadRecords ").append(ex).toString(), 40005);
        }
        
        return oshv;
    }


    /**
     * Must run before activateRule, which reads activeRecordSHV. A null layout loads ALL_LAYERS.
     */
    public final void init(String className, ObjectLayout objectLayout) throws DortanorEventException {
        loadRecords(className, objectLayout);
    }


    /**
     * Scans the cache in order and acts only on the first record whose rule-name attribute equals
     * ruleName. It sets the cached flag, then writes an update that holds only the name and flag
     * attributes. Returns that record's index, or -1 when nothing matches; with cached rules A, B,
     * C and ruleName B it returns 1.
     */
    public final int activateRule(String className, String ruleNameAttrName, String ruleName, String isActiveAttrName, boolean isActive) throws DortanorException {
        for (int index = 0; index < activeRecordSHV.size(); ++index) {
            ObjectStateHolder activeRecordSH = activeRecordSHV.get(index);
            if (activeRecordSH.getAttribute(ruleNameAttrName).getValue().equals(ruleName)) {
                
                // The cache is set before the store write, so if updateObject throws, the cached
                // flag keeps the new value.
                activeRecordSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(isActiveAttrName, Boolean.valueOf(isActive)));
                ObjectStateHolder osh = new ObjectStateHolder(className, 4);
                osh.setAttribute(AttributeSHFactory.createAttributeStateHolder(ruleNameAttrName, ruleName));
                osh.setAttribute(AttributeSHFactory.createAttributeStateHolder(isActiveAttrName, Boolean.valueOf(isActive), 0));
                WorldManagerDAO.getInstance().updateObject(osh);
                
                return index;
            }
        }

        return -1;
    }


    /**
     * Deletes every stored record of className, matched by a holder that carries only the class
     * name.
     */
    private void clearTable(String className) throws DortanorEventException {
        ObjectStateHolder osh = new ObjectStateHolder(className, 4);
        EventRulesUtil.removeObjectGroupFromDb(osh);
    }


    private void loadRecords(String className, ObjectLayout objectLayout) throws DortanorEventException {
        // The cache is emptied first, so if the query throws, activeRecordSHV is left empty rather
        // than holding the previous records.
        activeRecordSHV = new ObjectStateHolderVector();
        ObjectStateHolder conditionSH = new ObjectStateHolder(className, 4);
        if (objectLayout == null) {
            objectLayout = new ObjectLayout();
            objectLayout.add("ALL_LAYERS");
        }
        activeRecordSHV = EventRulesUtil.getObjectListFromDb(conditionSH, objectLayout, 0);
        
        // Logging only. If rendering the list as XML throws, the catch logs its plain text form
        // and a no-records message instead, and the method returns normally.
        try {
            if (cat.isDebugEnabled())  {
                cat.debug(new StringBuffer().append("EventRulesManager.loadRecords() ").append(className).append(" loadRecords, oshv: ").append(activeRecordSHV.toXmlString()).toString());
            }
            if (cat.isInfoEnabled())  {
                cat.info(new StringBuffer().append("EventRulesManager.loadRecords() ").append(activeRecordSHV.size()).append(" records of ").append(className).append(" were loaded successfully").toString());
            }
        } 
        catch (Exception ex) {
            if (cat.isInfoEnabled())  {
                cat.info(new StringBuffer().append("EventRulesManager.loadRecords() ").append(className).append(" loadRecords, oshv: ").append(activeRecordSHV).toString());
            }
            if (cat.isInfoEnabled())  {
                cat.info(new StringBuffer().append("EventRulesManager.loadRecords() There are no records for the class: ").append(className).toString());
            }
        } 
    }


    /**
     * Parses XML from resource into records, then installs them as a full replacement.
     */
    public final void installResource(InputStream resource, String className, ObjectLayout objectLayout) throws Exception {
        ObjectStateHolderVector oshv = ObjectStateHolderVector.parseXml(resource, false);
        installResource(oshv, className, objectLayout);
    }


    /**
     * Replaces the whole table with oshv; on a failed clear or bulk create the cache is reloaded
     * from whatever the database then holds and the failure is rethrown.
     */
    public final void installResource(ObjectStateHolderVector oshv, String className, ObjectLayout objectLayout) throws Exception {
        try {
            clearTable(className);
            EventRulesUtil.createObjectBulkToDb(oshv);
        } catch (Exception ex) {
            cat.warn("EventRulesManager.installResource()", ex);
            loadRecords(className, objectLayout);
            throw ex;
        } 
        
        try {
            if (cat.isInfoEnabled())  {
                cat.info(new StringBuffer().append("EventRulesManager.installResource(). oshv: ").append(oshv.toXmlString()).toString());
            }
        } catch (Exception ex) {
            if (cat.isInfoEnabled())  {
                cat.info(new StringBuffer().append("EventRulesManager.installResource(). oshv: ").append(oshv).toString());
            }
        } 
        
        loadRecords(className, objectLayout);
    }


    /**
     * Parses the XML and applies it through updateResource, which replaces the whole table.
     */
    public final void updateResource(InputStream resource, String className, String keyAttrName, ObjectLayout objectLayout) throws Exception {
        ObjectStateHolderVector oshv = ObjectStateHolderVector.parseXml(resource, false);
        updateResource(oshv, className, objectLayout);
    }


    /**
     * Performs a full replacement through installResource rather than merging into the existing
     * records.
     */
    public final void updateResource(ObjectStateHolderVector oshv, String className, ObjectLayout objectLayout) throws Exception {
        installResource(oshv, className, objectLayout);
    }


    /**
     * A failed clear is only logged. The cache is still reloaded, so it shows whatever records
     * remain.
     */
    public final void uninstallResource(String className, ObjectLayout objectLayout) throws Exception {
        try {
            clearTable(className);
        } catch (Exception ex) {
            cat.warn("EventRulesManager.uninstallResource()", ex);
        } 
        
        if (cat.isInfoEnabled())  {
            cat.info(new StringBuffer().append("EventRulesManager.uninstallResource(). className: ").append(className).toString());
        }
        
        loadRecords(className, objectLayout);
    }


    /**
     * Calls resetId on each holder in the list; a null list is ignored.
     */
    protected static void resetId(ObjectStateHolderVector eventRuleSHV) {
        if (eventRuleSHV != null) {
            for (int index = 0; index < eventRuleSHV.size(); ++index) {
                ObjectStateHolder eventRuleSH = eventRuleSHV.get(index);
                eventRuleSH.resetId();
            }

        }
    }

    static {
        cat = Category.getInstance(EventRulesManager.class.getName());
    }
}
