/*
 * Provides shared persistence and messaging helpers for rule managers that work on the world
 * store. An instance loads the records of one class into activeRecordSHV through
 * getObjectListFromDb, and the static helpers create, update or remove objects through
 * worldManagerDAO, wrapping each failure in a DortanorEventException with its own error code.
 * sendEvent builds an EventMessage and sends it over a fresh MessageSenderSingleSession.
 * replaceNameByValue and prepareParameters resolve attribute names against a container object;
 * replaceNameByValue also swaps label tokens in string results for labels looked up through
 * worldSelectorDAO.
 */
package dortanor.server.correlation;

import dortanor.common.events.eventmanager.MessageSenderSingleSession;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Param;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.common.utils.tools.ActionUtil;
import dortanor.server.events.command.CommandManager;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Date;

import org.apache.log4j.Category;

public abstract class EventRulesManager {
    
    private final static Category cat 	= Category.getInstance(EventRulesManager.class.getName());
    
    /**
     * These static fields are shared by every instance and subclass and must be assigned before
     * the static helpers that use them are called.
     */
    protected static WorldManagerDAO worldManagerDAO;
    protected static WorldSelectorDAO worldSelectorDAO;
    protected static CommandManager commandManager;
    
    /**
     * Passed as the second argument when building the query condition in loadRecords.
     */
    private static final int subsystem = 4;
    
    /**
     * Holds the records of the last loadRecords call; it is empty, not null, when the query found
     * nothing.
     */
    protected ObjectStateHolderVector activeRecordSHV;
  
    
    /**
     * Loads all records of the given class into activeRecordSHV.
     */
    public void loadRecords(String className, ObjectLayout objectLayout) throws DortanorEventException{
        
    	// Reset before querying, so a query that returns null leaves an empty vector instead of
    	// the records from an earlier call.
    	activeRecordSHV = new ObjectStateHolderVector();
        
        ObjectStateHolder conditionSH = new ObjectStateHolder(className,subsystem);
        
        
        // A null layout is replaced by one holding only ALL_LAYERS, which the query below then
        // receives.
        if (objectLayout == null) {
                objectLayout = new ObjectLayout();
                objectLayout.add("ALL_LAYERS");
        }
        ObjectStateHolderVector oshv = getObjectListFromDb(conditionSH,objectLayout);
        
       
        	// Only logging sits in this try: when oshv is null and info is enabled,
        	// oshv.toXmlString() throws and the catch logs that the class has no records.
        	try {
        		if (cat.isInfoEnabled()) cat.info(className +" loadRecords, oshv: "+ oshv.toXmlString());
        		if (cat.isInfoEnabled()) cat.info(oshv.size()+" records of "+className +" were loaded successfully");
       	 }catch(Exception ex) {
       		 if (cat.isInfoEnabled()) cat.info(className +" loadRecords, oshv: "+ oshv);
        		if (cat.isInfoEnabled()) cat.info("There are no records for the class: "+ className);
       	 }
        	 
        
        
        // getObjectListFromDb returns null when the data layer reports error code 10001, so the
        // empty vector from above is kept in that case.
        if (oshv != null){
           activeRecordSHV = oshv; 
        }
    }
    
    /**
     * Creates an event message from the given event data and sends it to be processed
     * @param eventData - the event data (vector/hashtable) to send 
     * @param message - the message text of the event
     * @throws DortanorEventException
     */
    public static void sendEvent(Object eventData, String message) throws DortanorEventException{
        
        EventMessage eventMessage = null;
        
        Date userTime = new Date();
        
        MessageSenderSingleSession messageSenderSingleSession = null;
        try {
            // The constructor arguments are fixed apart from the text and data, and any
            // constructor failure is reported with code 40102.
            eventMessage = new EventMessage(4, 
                                            "event_manager_update_rules", 0, userTime,
                                            0, null, EventContainerId.OBJET_ID_UKNKOWN, 
                                            4, message, eventData, -1);
            
       }catch (Exception ex){
            if (cat.isDebugEnabled()) cat.debug("Failed to construct EventMessage", ex);
            throw ErrorMsgUtil.getEventException("Failed to construct EventMessage "+ex, 
                    40102);
        }
        
        try {
            // A new session is opened for each event, so each call pays for the JMS setup.
            messageSenderSingleSession = new MessageSenderSingleSession();
            messageSenderSingleSession.initJMSObjects(4);
            
            messageSenderSingleSession.send(eventMessage);
            
       }catch (Exception ex){
            // Failures of initJMSObjects and send both end up here and are reported with code
            // 40022.
            if (cat.isDebugEnabled()) cat.debug("Failed to sendEvent: "+eventData, ex);
            throw ErrorMsgUtil.getEventException("Failed to sendEvent: "+eventData+" "+ex, 
                    40022);
            
        }finally{
            // Runs on success and on failure, so the session is closed even when send throws; it
            // is skipped only when the constructor itself failed.
            if (messageSenderSingleSession != null){messageSenderSingleSession.close();}
        }
    }
    
    /**
     * Create the given ObjectStateHolderVector in the World
     *<p/>
     * If creation failed on some objects, the failed ObjectStateHolders are 
     * extracted from the original list, and an DortanorEventException is thrown 
     * with the failed ObjectStateHolderVector
     * @param oshv the objects to create
     * @throws DortanorEventException
     */
    protected static void createObjectBulkToDb(ObjectStateHolderVector oshv) 
            throws DortanorEventException{
        
        // Null or empty input returns at once without calling the DAO.
        if (oshv == null || oshv.isEmpty()){return;}
        
        CmdbIdsVector resIntegerVector = null;
        // If the DAO call itself throws, the whole input is reported with code 40002 and no
        // per-object check is done.
        try {
            resIntegerVector = 
                worldManagerDAO.createObjectBulk(oshv, false);
            
        }catch(Exception ex){
            // toXmlString may throw, so the fallback logs the vector through its plain string form
            // instead.
            try {
                if (cat.isDebugEnabled()) cat.debug("Failed to createObjectBulkToDb. oshv: "+oshv.toXmlString(), ex);
            }catch(Exception x){
                if (cat.isDebugEnabled()) cat.debug("Failed to createObjectBulkToDb. oshv: "+oshv, ex);
            }
            throw ErrorMsgUtil.getEventException("Failed to createObjectBulkToDb. oshv: "+oshv+" "+ex, 
                    40002);
        }
        // Example: three objects and results [id, OBJET_ID_UKNKOWN, id] put only the second object
        // here, and the method throws code 40002; this method does not remove the other two, which
        // the DAO already created.
        ObjectStateHolderVector failedOSHV = new ObjectStateHolderVector();
        
        // Entries are matched to oshv by position, so the result vector must be in the same order
        // as the input. An entry equal to OBJET_ID_UKNKOWN puts the object at that index into
        // failedOSHV. The DAO logs its own failures and returns no vector, so then none is failed.
        for(int index = 0; resIntegerVector != null && index < resIntegerVector.size(); index++ ){
            if(resIntegerVector.get(index).equals(EventContainerId.OBJET_ID_UKNKOWN)){
                failedOSHV.add(oshv.get(index));
            }
        }
        if (!failedOSHV.isEmpty()){
            try {
                cat.warn("Failed to createObjectBulkToDb. failedOSHV: "+failedOSHV.toXmlString());
            }catch(Exception x){
                cat.warn("Failed to createObjectBulkToDb. failedOSHV: "+failedOSHV);
            }
            
            throw ErrorMsgUtil.getEventException("Failed to createObjectBulkToDb. failedOSHV: "+failedOSHV, 
                    40002);
        }
    }
    /**
     * remove from world
     */
    public static void removeObjectFromDb(ObjectStateHolder objectSH) 
            throws DortanorEventException{
        
        // The DAO's DortanorDataException with code 10001 is swallowed, so removal returns
        // normally for that code; any other code or exception is rethrown as 40004.
        try {
            worldManagerDAO.removeObject(objectSH);
            
        }catch(DortanorDataException ex) {
            if (ex.getErrorCode() != 10001) {
                if (cat.isDebugEnabled()) cat.debug("Failed to removeObjectFromDb: objectSH", ex);
                throw ErrorMsgUtil.getEventException("Failed to removeObjectFromDb: "+objectSH+" "+ex , 
                        40004);
            }
            
        }catch(Exception ex){
            if (cat.isDebugEnabled()) cat.debug("Failed to removeObjectFromDb: "+objectSH, ex);
            throw ErrorMsgUtil.getEventException("Failed to removeObjectFromDb: "+objectSH+" "+ex , 
                    40004);
        }
        
    }
    /**
     * update to world
     */
    public static void updateObjectToDb(ObjectStateHolder objectSH) 
            throws DortanorEventException {
        
        // Every failure, whatever its type, becomes code 40003; there is no ignored code as there
        // is in removeObjectFromDb.
        try {
            worldManagerDAO.updateObject(objectSH);
            
        }catch(Exception ex){
            if (cat.isDebugEnabled()) cat.debug(
                    "Failed to updateObjectToDb: "+(objectSH.toXmlString()), ex);
            throw ErrorMsgUtil.getEventException("Failed to updateObjectToDb: "+objectSH+" "+
                    ex, 40003);
        }
    }
    
    
    /**
     * Returns null when conditionSH is null or when the data layer throws DortanorDataException
     * with code 10001; any other failure is rethrown as 40005.
     */
    private static ObjectStateHolderVector getObjectListFromDb(
            ObjectStateHolder conditionSH, ObjectLayout objectLayout) throws DortanorEventException{
        
        ObjectStateHolderVector oshv = null;
        if (conditionSH != null){
            try{
                // Uses WorldSelectorDAO.getInstance() rather than the worldSelectorDAO field that
                // formatGlobalLabel uses.
                oshv = WorldSelectorDAO.getInstance().getObjectList(conditionSH, objectLayout, false, 0);
                
            }catch(DortanorDataException ex){
                if (ex.getErrorCode() != 10001){
                    try {
                        if (cat.isDebugEnabled()) cat.debug("Failed to getObjectListFromDb. conditionSH: "+
                                (conditionSH.toXmlString()), ex);
                    }catch(Exception x){
                        if (cat.isDebugEnabled()) cat.debug("Failed to getObjectListFromDb. conditionSH: "+
                                conditionSH, ex);
                    }
                    throw ErrorMsgUtil.getEventException("Failed to getObjectListFromDb. conditionSH: "+
                            conditionSH+" "+ex , 
                            40005);
                }
                
            }catch(Exception ex){
                if (cat.isDebugEnabled()) cat.debug("Failed to getObjectListFromDb. conditionSH: "+
                        (conditionSH.toXmlString()), ex);
                throw ErrorMsgUtil.getEventException("Failed to getObjectListFromDb. conditionSH: "+conditionSH+
                        " "+ex , 40005);
            }
        }
        return oshv;
    }
    
    
    /**
     * Resolves names in value against containerSH with ActionUtil, then passes the result to
     * formatGlobalLabel, so only String results get label tokens replaced.
     */
    protected static Object replaceNameByValue(ObjectStateHolder containerSH, Object value){
        Object ret = null;
        ret = ActionUtil.replaceNameByValue(null, null, null,containerSH, value, false);
        ret = formatGlobalLabel(containerSH, ret);
        return ret;
    }
    
    /**
     * formatGlobalLabel
     * @param containerSH ObjectStateHolder
     * @param object Object
     * @return Object
     */
    private static Object formatGlobalLabel(ObjectStateHolder containerSH, Object object){
        
        // Non-string values, including null, are returned as they came in.
        if (object instanceof String){
            String formatedMessage = (String)object;
            // Any exception during lookup or replacement is logged as a warning, and the original
            // object is returned with no token replaced.
            try {
                EventContainerId objectId = EventContainerId.OBJET_ID_UKNKOWN;
                // Tokens are replaced only when containerSH is non-null and its restored id is
                // known; otherwise the string comes back as given.
                if (containerSH != null && !EventContainerId.Factory.restoreId(containerSH).equals(EventContainerId.OBJET_ID_UKNKOWN)) {               
                    objectId = EventContainerId.Factory.restoreId(containerSH);
                }
                String msgLowerCase;
                if (!objectId.equals(EventContainerId.OBJET_ID_UKNKOWN) && !objectId.equals(EventContainerId.OBJET_ID_UKNKOWN) && formatedMessage != null){
                    String globalLabel = new String();
                    boolean isChange = true;
                    // Each pass replaces the first occurrence of global_label, object_label and
                    // host_label in that order; the loop repeats only while the host_label check
                    // found a match.
                    while(isChange){ 
                        // Matching is done on a lower-cased copy, but the substring cut is applied
                        // to the original, so text outside the token keeps its case.
                        msgLowerCase = formatedMessage.toLowerCase();
                        int globalLabelPos = msgLowerCase.indexOf("global_label");
                        if (globalLabelPos != -1){
                            CmdbObjectID cmdbObjectId;
                            // For link or unknown ids no lookup is made, and the token is replaced
                            // with whatever globalLabel already holds from an earlier lookup in
                            // this call.
                            if (!objectId.isLink() && !objectId.isUnknown()) {
                                cmdbObjectId = EventContainerId.getObjectId(objectId);
                                globalLabel = worldSelectorDAO.getGlobalLabelFunction(cmdbObjectId);
                            }
                            // Example: "Host HOST_LABEL down" with a parent label of srv1 reaches
                            // the host_label branch and becomes "Host srv1 down".
                            formatedMessage = formatedMessage.substring(0, globalLabelPos) + globalLabel +
                                formatedMessage.substring(globalLabelPos + "global_label".length());
                            isChange = true;
                        }else{isChange = false;}
                        
                        msgLowerCase = formatedMessage.toLowerCase();
                        globalLabelPos = msgLowerCase.indexOf("object_label");
                        if (globalLabelPos != -1){
                            CmdbObjectID cmdbObjectId;
                            if (!objectId.isLink() && !objectId.isUnknown()) {
                                cmdbObjectId = EventContainerId.getObjectId(objectId);
                                // The object_label branch reuses globalLabel and globalLabelPos,
                                // so each branch overwrites what the previous branch found.
                                globalLabel = worldSelectorDAO.getLabelFunction(cmdbObjectId);
                            }
                            formatedMessage = formatedMessage.substring(0, globalLabelPos) + globalLabel +
                                formatedMessage.substring(globalLabelPos + "object_label".length());
                            isChange = true;
                        }else{isChange = false;}
                        
                        msgLowerCase = formatedMessage.toLowerCase();
                        globalLabelPos = msgLowerCase.indexOf("host_label");
                        if (globalLabelPos != -1){
                            CmdbObjectID cmdbObjectId;
                            if (!objectId.isLink() && !objectId.isUnknown()) {
                                cmdbObjectId = EventContainerId.getObjectId(objectId);
                                // host_label takes the parent label of the object, not its own
                                // label.
                                globalLabel = worldSelectorDAO.getParentLabelFunction(cmdbObjectId);
                            }
                            formatedMessage = formatedMessage.substring(0, globalLabelPos) + globalLabel +
                                formatedMessage.substring(globalLabelPos + "host_label".length());
                            isChange = true;
                        }else{isChange = false;}
                    }
                }
                
                return formatedMessage;
            }catch(Exception ex) {
                cat.warn("Failed to get global label for " + formatedMessage+ex);
                return object;
            }
        }
        return object;
    }
    
    /**
     * Returns a new vector, which is empty, never null, when paramVector is null or empty.
     */
    public static ParamVector prepareParameters(ObjectStateHolder containerSH,ParamVector paramVector) {
        ParamVector formatParamVector = new ParamVector();
        if(paramVector != null && !paramVector.isEmpty()){
            for(int i =0; i <paramVector.size(); i++){
                // setValue is applied to the clone, not to the caller's Param, so the input
                // vector's parameters keep their unresolved values.
                Param param = (Param)paramVector.get(i).clone();
                // Unlike replaceNameByValue, the resolved value does not go through
                // formatGlobalLabel, so label tokens stay in parameter values.
                Object attrValue = ActionUtil.replaceNameByValue(null, null, null, containerSH, param.getValue(), false);
                param.setValue(attrValue);
                formatParamVector.add(param);
            }
        }
        return formatParamVector;
    }
    
}
