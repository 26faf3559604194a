/*
 * Exposes web-map operations for views, layers, symbols, events and user profiles as session-bean
 * methods. Most public methods build one view operation object from their arguments, run it
 * through the one-argument executeLocal, and return that operation's result, sometimes converted
 * from a raw Vector. executeLocal builds a context for the default customer and the fixed user id
 * "user" and runs the operation through a local MamApi created for that call, so the methods share
 * no instance state and need no call order. The methods differ mostly in failure handling. Some
 * let exceptions propagate, some log at fatal and return an empty holder, vector, string or byte
 * array (or false or -2), and some wrap the failure in DortanorException or a map-server exception
 * from ErrorMsgUtil.
 */
package dortanor.server.mapserver.beans.webmap;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationAttachPqlToView;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationBeforeDeleteAttribute;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationBeforeDeleteClass;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationBeforeDeletePql;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationCreateView;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationCreateViewBulk;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationFindInUserViews;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllActiveEventTree;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllActiveEventTreeBulk;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllCategories;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllUntilRootOfObject;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllUntilRootOfSymbol;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViewsNamesForWeb;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetCategoriesNamesForSymbol;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetCustomerKey;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetDeletedViewsAfterDeleteCategory;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetEventsViewList;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayer;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerDataFromDb;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerForWebClient;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerNodes;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerPath;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerProperties;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerUnderLink;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerWithPath;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetMyViewFolders;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetNeighbors;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetObjectAttributesForWeb;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetObjectAttributesWithLayout;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetPqlView;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetSymbol;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetSymbolAttributesForViewReport;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetSymbolByPath;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetUntilRootOfObjectForWeb;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetUpdatedResources;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetUserEventsIndicator;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewDefenition;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewDefinitionData;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewReportForWebMap;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewsAsXml;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewsOfObjects;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewsOfTql;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationIsExist;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationSaveLabel;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationSaveLayerProperties;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationShowBaseRootCause;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationShowCore;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationShowImpact;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationShowRootCauseFromBase;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationAckSymbolTree;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationDeleteCategories;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationDeleteViewByName;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationDeleteViewFromUser;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationPrintStatistics;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationRefreshViewFromUser;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationRemoveRootCauseResults;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationSendEventWithOSHV;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationUpdateView;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationUpdateViewFromUser;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.server.model.beans.DortanorSessionModel;
import dortanor.server.security.UserManagerDAO;
import dortanor.server.utils.errors.ErrorMsgUtil;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Besides the static logger, the bean keeps no fields, so any pooled instance can serve any call.
 * Each result comes from a fresh operation object, not from bean state.
 */
public class WebMapSessionBean extends DortanorSessionModel {
	
	/**
	 * Class-wide log4j category shared by all instances. Catch blocks that log use fatal, and
	 * every debug call is guarded by isDebugEnabled, so the message string is only built when
	 * debug is on.
	 */
	static Category cat = Category.getInstance(WebMapSessionBean.class.getName());
	
	/**
	 * Overload that always passes isOnlyNodes = true, so callers that omit the flag get nodes
	 * only.
	 */
	public ObjectStateHolderVector getLayerNodes(CmdbObjectID layerFatherId, CmdbObjectID viewId){
		boolean isOnlyNodes = true;
		return getLayerNodes(layerFatherId,viewId,isOnlyNodes);
	}
	
    /** Returns layer nodes  */
    public ObjectStateHolderVector getLayerNodes(CmdbObjectID layerFatherId, CmdbObjectID viewId, boolean isOnlyNodes)
    {
    	try{
			ViewOperationGetLayerNodes operation = new ViewOperationGetLayerNodes(layerFatherId, viewId, isOnlyNodes);
			executeLocal(operation);
			// The operation's result is a raw Vector, and MapUtils.transformVectorToOSHV converts
			// it into the ObjectStateHolderVector returned to the client.
			Vector result = operation.getResult();
			return MapUtils.transformVectorToOSHV(result);
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getLayerNodes failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** Returns layer */
    public ObjectStateHolderVector getLayer(CmdbObjectID id,CmdbObjectID viewId, CmdbObjectID symbolId) throws DortanorException
    {
    	if(cat.isDebugEnabled()){
			cat.debug("in get layer !! : id: "+id+", viewId: "+viewId+", symbolId: "+symbolId);
    	}
		// Unlike getLayerNodes there is no catch here, so an exception from the operation or from
		// the Vector conversion reaches the caller.
		ViewOperationGetLayer operation = new ViewOperationGetLayer(id,viewId,symbolId);
		executeLocal(operation);
		Vector result = operation.getResult();
		return MapUtils.transformVectorToOSHV(result);
    }

    /** Returns show core layer */
    public ObjectStateHolderVector showCore(ObjectStateHolder data) throws DortanorException
    {
	    	// Converts the result the same way as getLayer and has no exception handling, so
	    	// failures propagate.
	    	ViewOperationShowCore operation = new ViewOperationShowCore(data);
		executeLocal(operation);
		Vector result = operation.getResult();
		return MapUtils.transformVectorToOSHV(result);
    }

    /** Returns show impact layer  */
    public ObjectStateHolderVector showImpact(String ruleName, int objId, int pqlNodeNumber, String categoryName) throws DortanorException
    {
    	try{
        	// All four arguments go to the operation unchanged. Any Exception in the try,
        	// including one from the conversion, is logged and turned into an empty vector.
        	ViewOperationShowImpact operation = new ViewOperationShowImpact(ruleName, objId, pqlNodeNumber, categoryName);
		executeLocal(operation);
		Vector result = operation.getResult();
		return MapUtils.transformVectorToOSHV(result);
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.showImpact failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** Ackknowledge a set of events from the given  Group   */
    public void ackSymbolTree(CmdbObjectID viewId, CmdbObjectID symbolId, String userName, String categoryName) throws DortanorException
    {
    	// Both the MamResponse and any operation result are discarded. A normal return means only
    	// that no exception was raised.
    	ViewOperationAckSymbolTree operation = new ViewOperationAckSymbolTree(viewId, symbolId, userName, categoryName);
		executeLocal(operation);
    }
	public ObjectStateHolderVector getAllActiveEventOfFolderBulk(int folderId, String quickFilter, String attrName, int start, int size, String userName,
			boolean isWithIndicators, boolean isAcsending, boolean isRaw){
    	if(cat.isDebugEnabled()){
    		cat.debug("in getAllActiveEventOfFolderBulk ....... ");
    	}
    	try{
	        	return new ObjectStateHolderVector();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.showImpact failed: ",e);
    		return new ObjectStateHolderVector();
    	}
        
    }
    /** Returns of the alive events of the whool tree until it's root  */
    public ObjectStateHolderVector getAllActiveEventTree(CmdbObjectID viewId, CmdbObjectID symbolId, boolean isRaw, boolean isFilterCorrEvents,
    		String quickFilter, String userName){
    	if(cat.isDebugEnabled()){
    		cat.debug("getAllActiveEventTree got viewId " + viewId +", symbolId "+symbolId);
    	}
    	try{
        	// The operation already yields an ObjectStateHolderVector, so no MapUtils conversion
        	// is needed, unlike getLayer.
        	ViewOperationGetAllActiveEventTree operation = new ViewOperationGetAllActiveEventTree(viewId, symbolId, 
        			isRaw, isFilterCorrEvents, quickFilter, userName);
    		executeLocal(operation);
    		return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getAllActiveEventTree failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** Returns of the alive events of the whool tree until it's root - Modifed for Bulks  */
    public ObjectStateHolderVector getAllActiveEventTreeBulk(CmdbObjectID viewId, CmdbObjectID symbolId, boolean isRaw, String attrName, int start, int sizeOfBulk, boolean isFilterCorrEvents, boolean isWithIndicators, String quickFilter, boolean isAcsending, String userName) {
		if(cat.isDebugEnabled()){
			cat.debug("getAllActiveEventTreeBulk withIndicators: "+isWithIndicators+", quickFilter: "+quickFilter);
		}
		try{
			// The caller's isFilterCorrEvents argument is replaced by the system-wide
			// SystemParameters.FILTER_CORRELATION value before the operation is built. The system
			// setting therefore decides correlation filtering for this bulk call.
			isFilterCorrEvents = SystemParameters.FILTER_CORRELATION;
			// The paging and sort arguments (attrName, start, sizeOfBulk, isAcsending) are
			// forwarded in the order the operation's constructor expects, along with the indicator
			// flag, quick filter and user name.
			ViewOperationGetAllActiveEventTreeBulk operation = new ViewOperationGetAllActiveEventTreeBulk(
					viewId, symbolId, isRaw, attrName, start,
					sizeOfBulk, isFilterCorrEvents, isWithIndicators, quickFilter, isAcsending, userName);
			executeLocal(operation);
			return operation.getResult();
		}catch(Exception e){
			cat.fatal("WebMapSessionBean.getAllActiveEventTreeBulk failed: ",e);
			return new ObjectStateHolderVector();
		}
	}
    /** Returns of the symbol and it's subtree - min 1 level  */
    public ObjectStateHolder getSymbol(CmdbObjectID viewId, CmdbObjectID symbolId){
    	try{
			ViewOperationGetSymbol operation = new ViewOperationGetSymbol(viewId, symbolId);
			executeLocal(operation);
			// The operation yields a SymbolNode, and toOSH turns it into a single holder. A null
			// result would throw a NullPointerException, which the catch below turns into an empty
			// holder.
			SymbolNode result = operation.getResult();
			return result.toOSH();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getSymbol failed: ",e);
    		return new ObjectStateHolder();
    	}
    }

	
    /** Returns the view folders of the given user  */
    public ObjectStateHolderVector getMyViewFolders(String userName){
    	if(cat.isDebugEnabled()){
    		cat.debug("in get getMyView ");
    	}
    	
    	try{
			// The folders of the named user are read by the operation, and its vector is returned
			// unchanged.
			ViewOperationGetMyViewFolders operation = new ViewOperationGetMyViewFolders(userName);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getMyView failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** Returns all of the categories for a given symbol  */
    public ObjectStateHolder getCategoriesNamesForSymbol(CmdbObjectID symbolId, CmdbObjectID viewId)throws DortanorException{
    	
    	try{
			// Failures are logged and rethrown wrapped in DortanorException, so callers must
			// handle the checked exception instead of receiving an empty holder.
			ViewOperationGetCategoriesNamesForSymbol operation = new ViewOperationGetCategoriesNamesForSymbol(symbolId, viewId);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getCategoriesNamesForSymbol failed: ",e);
    		throw new DortanorException(e);
    	}  
    }

    /** 
     * Get symbol/layer attributes for web client. 
     */
    public ObjectStateHolder getObjectAttributesForWeb(CmdbObjectID objId, String className, boolean isWithTypeDef) 
    {
    	try{
	    	// The object id, class name and isWithTypeDef flag are forwarded as given. On failure
	    	// the caller receives a new empty ObjectStateHolder, not null.
	    	ViewOperationGetObjectAttributesForWeb operation = new ViewOperationGetObjectAttributesForWeb(objId, className,isWithTypeDef);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getObjectAttributesForWeb failed !",e);
    		return new ObjectStateHolder();
    	}
    }

    /** 
     * Get layer attributes as summarized lists for web client.   
     * @param viewId
     * @param layerId
     * @param attributeName
     * @param start
     * @param sizeOfBulk
     * @return ObjectStateHolderVector
     * @throws DortanorException
     */
    public ObjectStateHolderVector getLayerForWebClient(CmdbObjectID viewId, CmdbObjectID layerId, 
    		String attributeName, int start, int sizeOfBulk, boolean isWithIndicator, boolean isAscending) 
    																				throws DortanorException{
    	if(cat.isDebugEnabled()){
    		cat.debug("in getLayerForWebClient isAscending: "+isAscending);
    	}
    	// No try block, so failures are not logged here and propagate to the caller. The sort and
    	// paging arguments are forwarded in constructor order.
    	ViewOperationGetLayerForWebClient operation = new ViewOperationGetLayerForWebClient(viewId, layerId, attributeName, start, sizeOfBulk, isWithIndicator, isAscending);
		executeLocal(operation);
		return operation.getResult();
    }

    
    /**
     * Get view or layer report as xml string  
     * @param viewId
     * @param layerId
     * @return the report, or an empty string on failure
     */
    public String getViewReport(CmdbObjectID viewId, CmdbObjectID layerId){
    	try{
	        	
	    	// Debug logging sits inside the try, so an exception while formatting the ids is also
	    	// reported as a report failure.
	    	if(cat.isDebugEnabled()){
	    		cat.debug("in getViewReport viewId: "+viewId+", layerId: "+layerId);
	    	}
	    	ViewOperationGetViewReportForWebMap operation = new ViewOperationGetViewReportForWebMap(viewId,layerId);
			executeLocal(operation);
			return operation.getResult();

    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getViewReport failed: ",e);
    		return "";
    	}
    }

    /**
     * Returns all views that exist in a specific user profile  
     * @param label
     * @param userName
     * @return the matching views, or an empty vector on failure
     */
    public ObjectStateHolderVector findInUserViews(String label, String userName, String attrName, boolean isAcsending, boolean isTypeDefs){
    	try{
	    	if(cat.isDebugEnabled()){
	    		cat.debug("in findInUserViews.");
	    	}
	    	// Label, user, sort attribute, sort direction and the type-definition flag all go to
	    	// the operation. The bean itself neither filters nor sorts.
	    	ViewOperationFindInUserViews operation = new ViewOperationFindInUserViews(label, userName, attrName, isAcsending, isTypeDefs);
			executeLocal(operation);
			return operation.getResult();

    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.findInUserViews failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /**
     * Returns a real layer with objectId - its layer and all of it's neighbors
     * @param viewId
     * @param objectId
     * @return ObjectStateHolderVector
     */
    public ObjectStateHolderVector getNeighbors(CmdbObjectID viewId, CmdbObjectID objectId, int pqlNodeNumber, int level)throws DortanorException{
    	if(cat.isDebugEnabled()){
    		cat.debug("in getNeighbors.");
    	}
    	// pqlNodeNumber and level are forwarded untouched. With no catch, failures reach the
    	// caller unlogged.
    	ViewOperationGetNeighbors operation = new ViewOperationGetNeighbors(viewId, objectId, pqlNodeNumber,level);
		executeLocal(operation);
		return operation.getResult();
    }

    
    /**
     * Failures are logged and rethrown wrapped in DortanorException.
     */
    public ObjectStateHolderVector getAllUntilRootOfObject(CmdbObjectID realObjId, CmdbObjectID viewId)throws DortanorException{
    	
    	if(cat.isDebugEnabled()){
    		cat.debug("in WebMapSessionBean.getAllUntillRootOfObject.");
    	}
    	try{
			// realObjId is passed before viewId here, the reverse of getUntilRootOfObjectForWeb,
			// where viewId comes first.
			ViewOperationGetAllUntilRootOfObject operation = new ViewOperationGetAllUntilRootOfObject(realObjId, viewId);
			executeLocal(operation);
			return operation.getResult();

    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getAllUntillRootOfObject failed: ",e);
    		throw new DortanorException(e);
    	}
    }

    /** Returns all above rout untill root of a given symbol with summary of alarm on each level */
    public ObjectStateHolder getUntilRootOfObjectForWeb(CmdbObjectID viewId, CmdbObjectID objectId, String userName, int bulkSize, String attributeName, boolean isAscending, boolean isWithTypeDef) throws DortanorException
    {
    	if(cat.isDebugEnabled()){
    		cat.debug(" in  WebMapSessionBean.getUntilRootOfObjectForWeb.");
    	}
    	try{
	    	// bulkSize, attributeName, isAscending and isWithTypeDef are forwarded unchanged. The
	    	// catch below logs and rethrows wrapped.
	    	ViewOperationGetUntilRootOfObjectForWeb operation = new ViewOperationGetUntilRootOfObjectForWeb(viewId, objectId, userName, bulkSize, attributeName, isAscending,isWithTypeDef);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getUntilRootOfObjectForWeb failed: ",e);
    		throw new DortanorException(e);
    	}
    }

    /** 
     * Get all above rout untill root of a given symbol with summary of alarm on each level
     * @param obj the symbol
     * @return the above route untill root of a given symbol from the symbol itself untill the root 
     */
    public ObjectStateHolderVector getAllUntilRootOfSymbol(ObjectStateHolder obj) {
        if(cat.isDebugEnabled()){
    		cat.debug(" in  WebMapSessionBean.getAllUntilRootOfSymbol.");
    	}
    	// Created before the try, so the finally block has a vector to log and return even when
    	// the operation fails before the assignment.
    	ObjectStateHolderVector allLayerResults = new ObjectStateHolderVector();
    	try{
    		ViewOperationGetAllUntilRootOfSymbol operation = new ViewOperationGetAllUntilRootOfSymbol(obj);
			executeLocal(operation);
			// On success the operation's vector replaces the empty one created above.
			allLayerResults = operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getAllUntilRootOfSymbol failed: ",e);
    	}finally{
    		if (cat.isDebugEnabled())
                cat.debug("WebMapSessionBean.getAllUntilRootOfSymbol returned " + allLayerResults.toXmlString());
    		return allLayerResults;
    	}
    }

    /**
     * Update user profile
     * @param myUser ObjectStateHolder of the user
     * @param usename 
     * @return int status
     */
    public int updateUserProfile(ObjectStateHolder myUser,String usename) {
    	
    	if(cat.isDebugEnabled()){
	    	cat.debug("in updateUserProfile ");
	    }
	    // Starts at -1 and becomes 0 only after updateProfile returns normally, before any event
	    // is sent. A DAO failure therefore yields -1.
	    int updateResult = -1;
	    try {
	       // The three vectors are created empty and passed to updateProfile, then each is sent in
	       // its own event below. Whatever updateProfile leaves in them decides what the events
	       // carry.
	       ObjectStateHolderVector addedViews     =       new ObjectStateHolderVector();
	       ObjectStateHolderVector removedViews   =       new ObjectStateHolderVector();
	       ObjectStateHolderVector updatedViews   =       new ObjectStateHolderVector();
	
	        UserManagerDAO.getInstance().updateProfile(myUser,usename,addedViews,removedViews,updatedViews);
	        updateResult = 0;
	
	        if(cat.isDebugEnabled()){
	        	cat.debug("  before send events  ");
	        }
	        // One event per list, sent in the order add, remove, update, each with its own event
	        // name and the user name. Nothing checks sizes, so empty lists are sent too.
	        ViewOperationSendEventWithOSHV add = new ViewOperationSendEventWithOSHV(addedViews, "map_add_to_profile", usename);
	        executeLocal(add);
	        ViewOperationSendEventWithOSHV remove = new ViewOperationSendEventWithOSHV(removedViews, "map_remove_from_profile", usename);
	        executeLocal(remove);
	        ViewOperationSendEventWithOSHV update = new ViewOperationSendEventWithOSHV(updatedViews, "map_update_profile", usename);
	        executeLocal(update);
	
	        if(cat.isDebugEnabled()){
	        	cat.debug(" after send events  return: "+updateResult);
	        }
	    } catch (Exception e){
	            cat.fatal("WebMapSessionBean.updateUserProfile failed: "+e);
	    }finally {
	            // The return inside finally delivers updateResult whether or not an exception was
	            // caught: -1 if the profile update failed, 0 otherwise.
	            return updateResult;
	    }
    }

    /** 
     * Get pql view data for web client  
     * @param pqlId id of the pql
     * @param userName
     * @return the pql view data
     */
    public ObjectStateHolder getPqlView(String pqlId, String userName) {
    	try{
	    	// pqlId arrives as a String, unlike the CmdbObjectID ids used by most methods here. On
	    	// failure the caller gets an empty holder.
	    	ViewOperationGetPqlView operation = new ViewOperationGetPqlView(pqlId, userName);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getPqlView failed: ",e);
    		return new ObjectStateHolder();
    	}
    }

    /**
     * Failures are logged and rethrown wrapped in DortanorException.
     */
    public ObjectStateHolder attachPqlToView(ObjectStateHolder data, String userName) throws DortanorException{
    	try{
	       // The holder produced by the operation is returned as is. The catch below logs and
	       // wraps any failure.
	       ViewOperationAttachPqlToView operation = new ViewOperationAttachPqlToView(data, userName);
	       executeLocal(operation);
	       return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.attachPqlToView failed: ",e);
    		throw new DortanorException(e);
    	}
    }
    
    /**
     * Creates several views in one operation for userName. Any failure is logged and yields an
     * empty vector, since getResult is never reached.
     */
    public ObjectStateHolderVector createViewBulk(ObjectStateHolderVector viewsDefinitions, String userName)
    {
    	try{
	       ViewOperationCreateViewBulk operation = new ViewOperationCreateViewBulk(viewsDefinitions, userName);
	       executeLocal(operation);
	       return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.createViewBulk failed ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** Returns object attributes with res definition */
    public ObjectStateHolderVector getObjectAttributesWithLayout(ObjectStateHolder toFind, ObjectLayout resFormat)
    {
    	try{
	    	// toFind and resFormat go to the operation unchanged. On failure the caller receives
	    	// an empty vector.
	    	ViewOperationGetObjectAttributesWithLayout operation = new ViewOperationGetObjectAttributesWithLayout(toFind, resFormat);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getObjectAttributesWithLayout failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** Returns all data attributes for view and symbols - without the pql  */
    public ObjectStateHolder getViewDefenition(CmdbObjectID viewId)
    {
    	try{
			// On failure the caller receives an empty holder instead of an exception.
			ViewOperationGetViewDefenition operation = new ViewOperationGetViewDefenition(viewId);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getViewDefenition failed ",e);
    		return new ObjectStateHolder();
    	}
    }

    /** Deletes a created view unrelated to any pql  */
    public void deleteViewByName(String viewName){
    	try{
			// Exceptions are logged and not rethrown, so the method returns normally whether or
			// not the delete took place.
			ViewOperationDeleteViewByName operation = new ViewOperationDeleteViewByName(viewName);
			executeLocal(operation);
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.UserManagerSessionBean.deleteViewbyName failed: ",e);
    	}
    }
    /** Deletes a view from all users profiles  */
    public void deleteViewFromUser(CmdbObjectID viewId){
    	try{
	    	// As in deleteViewByName, the failure is logged only, and the caller gets a normal
	    	// return either way.
	    	ViewOperationDeleteViewFromUser operation = new ViewOperationDeleteViewFromUser(viewId);
			executeLocal(operation);
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.updatePqlFromUser failed: ",e);
    	}
    }

    /**
     * update given pql in all user profiles in all views which are connected to the given Pql
     * @param viewDef Pql ObjectStateHolder
     */
    public void updateViewFromUser(ObjectStateHolder viewDef) {
    	try{
    		// Failures are logged and swallowed, so callers receive no indication beyond the log.
    		ViewOperationUpdateViewFromUser operation = new ViewOperationUpdateViewFromUser(viewDef);
			executeLocal(operation);
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.updateViewFromUser failed: ",e);
    	}
    }
    
    /**
     * Returns the views of the named pql as produced by ViewOperationGetViewsOfTql. A failure is
     * logged and yields an empty vector.
     */
    public ObjectStateHolderVector getViewsOfPql(String pqlName){
    	try{
	    	ViewOperationGetViewsOfTql operation = new ViewOperationGetViewsOfTql(pqlName);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getViewsOfPql failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** 
     * Refresh view definition for all exists profile - if view not exists. 
     * @param obj ObjectStateHolder of the view.
     */
    public void refreshViewFromUser(ObjectStateHolder obj){
    	try{
	    	// Failures are logged with obj's string form to identify the view, then swallowed.
	    	ViewOperationRefreshViewFromUser operation = new ViewOperationRefreshViewFromUser(obj);
			executeLocal(operation);
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.refreshViewFromUser of "+obj+" failed: ",e);
    	}
    }

    /**
     * Save a view label on the layer object.
     * @param label
     * @param viewId
     * @return int the status of the operation.
     */
    public int saveLabel(ObjectStateHolder label, CmdbObjectID viewId){
    	try{
	    	// The int status comes straight from the operation. Any exception yields -2 instead.
	    	ViewOperationSaveLabel operation = new ViewOperationSaveLabel(label, viewId);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.saveLabel failed: ",e);
    		return -2;
    	}
    }

    /** Returns Layer behind the link. */
    public ObjectStateHolderVector getLayerUnderLink(CmdbLinkID symbolId, CmdbObjectID viewId)
    {
    	if(cat.isDebugEnabled())
    		cat.debug(" in getLayerUnderLink ");
    	try{
	    	// symbolId is typed CmdbLinkID here, unlike the CmdbObjectID symbol ids elsewhere.
	    	// Failures give an empty vector.
	    	ViewOperationGetLayerUnderLink operation = new ViewOperationGetLayerUnderLink(symbolId, viewId);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getLayerUnderLink failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /**
     * Save view\Layer properties except view\layer label.
     * @param viewId id of the containing view
     * @param layerId id to the object.
     * @param layerProperties ObjectStateHolder
     * @return int the status of the operation.
     */
    public int saveLayerProperties(CmdbObjectID viewId, CmdbObjectID layerId, ObjectStateHolder layerProperties){
    	try{
	    	// Mirrors saveLabel: the operation's status is returned, and -2 on any exception.
	    	ViewOperationSaveLayerProperties operation = new ViewOperationSaveLayerProperties( viewId,  layerId,  layerProperties);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.saveLayerProperties failed: ",e);
    		return -2;
    	}
    }

    /** Returns layer properties  */
    public ObjectStateHolder getLayerProperties(CmdbObjectID viewId, CmdbObjectID layerId)
    {
    	if(cat.isDebugEnabled()){
    		cat.debug("in getLayerProperties");
    	}
    	try{
	    	// On failure the caller receives an empty holder.
	    	ViewOperationGetLayerProperties operation = new ViewOperationGetLayerProperties(viewId, layerId);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getLayerProperties failed: ",e);
    		return new ObjectStateHolder();
    	}
    }

    /** Returns layer data of the given class from the db */
    public ObjectStateHolderVector getLayerDataFromDb(CmdbObjectID viewId, CmdbObjectID layerId, String classToGet)
    {
    	try{
	    	// The operation's fourth argument is fixed at false, so callers of this method cannot
	    	// change it.
	    	ViewOperationGetLayerDataFromDb operation = new ViewOperationGetLayerDataFromDb(viewId, layerId, classToGet,false);
            executeLocal(operation);
            return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getLayerDataFromDb failed: ",e);
    		return new ObjectStateHolderVector();
    	}
    }

    /** Server sens back to the client all files that has been update on the server
     *  since the time the client ran last time. */
    public byte[] getUpdatedResources(String subsystem,String lastUpdateDate){
    	try{
	    	ViewOperationGetUpdatedResources operation = new ViewOperationGetUpdatedResources(subsystem, lastUpdateDate);
			executeLocal(operation);
			byte[] result = operation.getResult();
			// A null result is normalised to a zero-length array, so callers and the size log
			// below never see null. For example, a null result is logged as size 0 and returned as
			// new byte[0].
			if(result == null){
				if(cat.isDebugEnabled())
				cat.debug("ViewOperationGetUpdatedResources return null !!");
				result = new byte[0];
			}
			if(cat.isDebugEnabled())
				cat.debug("WebMapSessionBean.getUpdatedResources result size: "+result.length);
			return result;
    	}catch(Exception e){
    		// Failures also produce a zero-length array, so the return value alone looks the same
    		// as an empty result.
    		cat.fatal("WebMapSessionBean.getUpdatedResources failed: ",e);
    		return new byte[0];
    	}
    }

    /**
     * Returns the operation's boolean for the view name. Any exception is logged and reported as
     * false.
     */
    public boolean isExist(String viewName){
    	try{
    		ViewOperationIsExist operation = new ViewOperationIsExist(viewName);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.isExist failed: ",e);
    		return false;
    	}
    }

    /**
     * userName comes before fullPath here but after it in getSymbolByPath. Failures give an empty
     * holder.
     */
    public ObjectStateHolder getLayerWithPath(String userName, String fullPath){
    	if(cat.isDebugEnabled()){
    		cat.debug("in getLayerWithPath user: "+userName+", path: "+fullPath);
    	}
    	try{
	    	ViewOperationGetLayerWithPath operation = new ViewOperationGetLayerWithPath(userName, fullPath);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getLayerWithPath failed: ",e);
    		return new ObjectStateHolder();
    	}
    }

    /**
     * Argument order is fullPath then userName, the reverse of getLayerWithPath. Failures give an
     * empty holder.
     */
    public ObjectStateHolder getSymbolByPath(String fullPath, String userName){
    	try{
	    	ViewOperationGetSymbolByPath operation = new ViewOperationGetSymbolByPath(fullPath, userName);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getSymbolByPath failed: ",e);
    		return new ObjectStateHolder();
    	}
    }
    
    /**
     * No local handling: the operation's holder is returned, and any exception reaches the caller.
     */
    public ObjectStateHolder getUserEventsIndicator(String userName) throws DortanorException, RemoteException{
    	ViewOperationGetUserEventsIndicator operation = new ViewOperationGetUserEventsIndicator(userName);
		executeLocal(operation);
	    return operation.getResult();
    }
	
    /**
     * The result is not read; a normal return means only that executeLocal raised no exception.
     */
    public void deleteCategories(StringVector categoriesNames) throws Exception, RemoteException{
    	ViewOperationDeleteCategories operation = new ViewOperationDeleteCategories(categoriesNames);
		executeLocal(operation);
    }
	
    /**
     * Runs through the one-argument executeLocal, so it uses the same default customer context as
     * every other call here.
     */
    public ObjectStateHolder getCustomerKey() throws DortanorException {
    	ViewOperationGetCustomerKey operation = new ViewOperationGetCustomerKey();
		executeLocal(operation);
	    return operation.getResult();
	}
    
    /**
     * The operation's result is not read, so whatever the operation does on the server is the
     * whole effect of this call.
     */
    public void printStatistics() throws Exception, RemoteException {
    	ViewOperationPrintStatistics operation = new ViewOperationPrintStatistics();
		executeLocal(operation);
	}
    
    /**
     * No catch, so failures propagate to the caller.
     */
    public ObjectStateHolderVector getAllCategories() throws DortanorException {
		if(cat.isDebugEnabled()){
			cat.debug("in getAllCategories !!");
		}
		ViewOperationGetAllCategories operation = new ViewOperationGetAllCategories();
		executeLocal(operation);
		return operation.getResult();
	}
    
    /**
     * Even though DortanorException is declared, failures here give an empty ObjectStateHolder.
     */
    public ObjectStateHolder getLayerPath(CmdbObjectID symbolId, CmdbObjectID viewId, String userName) throws DortanorException {
    	try{
    		// Despite the declared exception, the catch below turns any failure into an empty
    		// holder after logging it.
    		ViewOperationGetLayerPath operation = new ViewOperationGetLayerPath(symbolId, viewId, userName);
			executeLocal(operation);
	    	return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.getLayerPath failed: ",e);
    		return new ObjectStateHolder();
    	}
	}
    
    /**
     * Failures are logged and rethrown wrapped in DortanorException.
     */
    public ObjectStateHolderVector showBaseRootCause(EventContainerId objId, String category) throws DortanorException{
    	try{
    		// The event container id and category go to the operation unchanged.
    		ViewOperationShowBaseRootCause operation = new ViewOperationShowBaseRootCause(objId, category);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		cat.fatal("WebMapSessionBean.showBaseRootCause failed: ",e);
    		throw new DortanorException(e);
    	}
    }
    
    /**
     * Failures are wrapped in DortanorException without being logged.
     */
    public ObjectStateHolderVector showRootCauseFromBase(int uniqueId, int linkNodeNum, int linkId)  throws DortanorException, RemoteException{
    	try{
    		// The three int arguments are forwarded in order.
    		ViewOperationShowRootCauseFromBase operation = new ViewOperationShowRootCauseFromBase(uniqueId, linkNodeNum, linkId);
			executeLocal(operation);
			return operation.getResult();
    	}catch(Exception e){
    		throw new DortanorException(e);
    	}
    }
    
    /**
     * Failures are wrapped in DortanorException without being logged.
     */
    public void removeRootCauseResults(int uniqueId) throws DortanorException{
    	try{
    		// Only the int id is passed, and no result is read.
    		ViewOperationRemoveRootCauseResults operation = new ViewOperationRemoveRootCauseResults(uniqueId);
			executeLocal(operation);
    	}catch(Exception e){
    		throw new DortanorException(e);
    	}
    }
    
    public ObjectStateHolderVector getEventsViewList(CmdbObjectID objId, String userName)
	        throws DortanorException, RemoteException{
    	// No catch here; failures from the operation reach the caller.
    	ViewOperationGetEventsViewList operation = new ViewOperationGetEventsViewList(objId, userName);
		executeLocal(operation);
	    return operation.getResult();
    }
    
    public StringVector getDeletedViewsAfterDeleteCategory(String categoryName) throws DortanorException {
		// Returns the operation's StringVector for the category name. Failures propagate.
		ViewOperationGetDeletedViewsAfterDeleteCategory operation = new ViewOperationGetDeletedViewsAfterDeleteCategory(categoryName);
		executeLocal(operation);
		return operation.getResult();
	}
    
	public ObjectStateHolder beforeDeletePql(String pqlName) throws DortanorException{
		// Any failure is logged, then replaced by a map-server exception built by ErrorMsgUtil
		// from code 30040 and the pql name. The original exception appears only in the log.
		try{
			ViewOperationBeforeDeletePql operation = new ViewOperationBeforeDeletePql(pqlName);
			executeLocal(operation);
			return operation.getResult();
		}catch(Exception e){
			cat.fatal("WebMapSessionBean.beforeDeletePql failed: ",e);
			throw ErrorMsgUtil.getMapServerException(30040, pqlName);
		}
	}
	
	public ObjectStateHolder beforeDeleteClass(String className) throws DortanorException{
		// Same pattern as beforeDeletePql, with code 30050 and the class name in the thrown
		// exception.
		try{
			ViewOperationBeforeDeleteClass operation = new ViewOperationBeforeDeleteClass(className);
			executeLocal(operation);
			return operation.getResult();
		}catch(Exception e){
			cat.fatal("WebMapSessionBean.beforeDeleteClass failed: ",e);
			throw ErrorMsgUtil.getMapServerException(30050, className);
		}
	}
	
	public ObjectStateHolder beforeDeleteAttribute(StringVector attrNames) throws DortanorException{
		// Same pattern, with code 30090. The names are joined by toLongString for the message, so
		// attrNames must be non-null there too.
		try{
			ViewOperationBeforeDeleteAttribute operation = new ViewOperationBeforeDeleteAttribute(attrNames);
			executeLocal(operation);
			return operation.getResult();
		}catch(Exception e){
			cat.fatal("WebMapSessionBean.beforeDeleteAttributes failed: ",e);
			throw ErrorMsgUtil.getMapServerException(30090, attrNames.toLongString());
		}
	}
	
	public String getViewsAsXml(String attrName, String attrValue, String addParams, String typeDef) throws DortanorException{
		// All four strings pass straight through, and the operation builds the XML text returned
		// here.
		ViewOperationGetViewsAsXml operation = new ViewOperationGetViewsAsXml(attrName, attrValue, addParams, typeDef);
		executeLocal(operation);
		return operation.getResult();
	}
	
   public ObjectStateHolder getAllViewNames(String attrName, String attrValue) throws DortanorException {
	   // Both arguments go to the operation. With no catch, failures propagate.
	   ViewOperationGetAllViewsNamesForWeb operation = new ViewOperationGetAllViewsNamesForWeb(attrName, attrValue);
		executeLocal(operation);
		return operation.getResult();
    }
	
	public Hashtable getViewsOfObjects(CmdbIdsVector objectIds) throws DortanorException{
		// Returns the operation's Hashtable as is. Its keys and values are whatever the operation
		// stores.
		ViewOperationGetViewsOfObjects operation = new ViewOperationGetViewsOfObjects(objectIds);
		executeLocal(operation);
		return operation.getResult();
	}
	
	public ObjectStateHolder getSymbolAttributesForViewReport(CmdbObjectID viewId) throws DortanorException{
		// No catch; the operation's holder is returned directly.
		ViewOperationGetSymbolAttributesForViewReport operation = new ViewOperationGetSymbolAttributesForViewReport(viewId);
		executeLocal(operation);
		return operation.getResult();
	}
	

	/**
	 * Every executeLocal call in this class uses this overload. It supplies the default customer
	 * id and the fixed user id "user", then delegates to the three-argument form.
	 */
	private MamResponse executeLocal(MamOperation operation) {
		MamCustomerID customerId = MamConstants.Customer.Default.ID;
		String userId = "user";
		return executeLocal(operation, customerId, userId);
	}
	
    /**
     * Keeps the given customer but fixes the user id to "user", the same default as above.
     */
    private MamResponse executeLocal(MamOperation operation, MamCustomerID customerId) {
		String userId = "user";
		return executeLocal(operation, customerId, userId);
	}
    
    /**
     * Keeps the given user id but uses the default customer, then delegates.
     */
    private MamResponse executeLocal(MamOperation operation, String userId) {
		MamCustomerID customerId = MamConstants.Customer.Default.ID;	
		return executeLocal(operation, customerId, userId);
	}
	
	/**
	 * Builds a context from the customer and user, obtains a local-type MamApi from MamApiFactory
	 * on every call, and executes the operation with it. Callers here ignore the returned
	 * MamResponse and read the result from the operation object after the call.
	 */
	private MamResponse executeLocal(MamOperation operation, MamCustomerID customerId, String userId) {
		MamContext context = MamContextFactory.create(customerId, userId);
		MamApi localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
		return localApi.executeOperation(operation, context);
	}
    
	/**
	 * The operation's ViewDefinitionData is returned. With no catch, failures propagate.
	 */
	public ViewDefinitionData createView(ViewDefinitionData data) throws RemoteException {
		ViewOperationCreateView operation = new ViewOperationCreateView(data);
		executeLocal(operation);
		return operation.getResult();

	}

	/**
	 * Looks a view's definition up by name. The overload below does the same by CmdbObjectID.
	 */
	public ViewDefinitionData getViewDefinitionData(String name) throws RemoteException {
		ViewOperationGetViewDefinitionData operation = new ViewOperationGetViewDefinitionData(name);
		executeLocal(operation);
		return operation.getResult();
	}

	/**
	 * Same operation class as the name overload, constructed from the view id instead.
	 */
	public ViewDefinitionData getViewDefinitionData(CmdbObjectID viewId) throws RemoteException {
		ViewOperationGetViewDefinitionData operation = new ViewOperationGetViewDefinitionData(viewId);
		executeLocal(operation);
		return operation.getResult();
	}

	/**
	 * The result is not read, and failures propagate.
	 */
	public void updateViewDefinition(ViewDefinitionData data) throws RemoteException {
		ViewOperationUpdateView operation = new ViewOperationUpdateView(data);
		executeLocal(operation);
	}

	/**
	 * The EJB lifecycle callbacks here are empty because the bean holds no per-instance resources
	 * to set up, save, restore or release.
	 */
	public void ejbCreate() throws CreateException {
	}

	/**
	 * The SessionContext is not stored, since no method here uses it.
	 */
	public void setSessionContext(SessionContext sessionContext) throws EJBException {
	}

	public void ejbRemove() throws EJBException {
	}

	public void ejbActivate() throws EJBException {
	}

	public void ejbPassivate() throws EJBException {
	}
	
	
}
