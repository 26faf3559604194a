/*
 * Remote business interface of an EJB 2.x session bean. Clients get a reference through
 * WebMapSessionHome.create() and then call these methods over RMI, so every method declares
 * RemoteException. Arguments and results such as ObjectStateHolder, ObjectStateHolderVector,
 * ViewDefinitionData and the CMDB ID types are passed by value: they must be serializable, and a
 * change the server makes to a passed object is never seen by the caller. Many methods also
 * declare DortanorException, and two declare plain Exception.
 */
package dortanor.server.mapserver.beans.webmap;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * Each signature here must be matched by a public business method with the same name and
 * parameters on the bean class, since the container routes every remote call to that method.
 */
public interface WebMapSession extends EJBObject {

	public abstract ObjectStateHolderVector getLayerNodes(CmdbObjectID layerId, CmdbObjectID objectId) throws RemoteException;

	/**
	 * Takes the same first two IDs as getLayerNodes plus layerOwnerId, and also declares
	 * DortanorException, so callers need a separate catch for it.
	 */
	public abstract ObjectStateHolderVector getLayer(CmdbObjectID layerId, CmdbObjectID objectId, CmdbObjectID layerOwnerId) throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector showCore(ObjectStateHolder symbol) throws RemoteException, DortanorException;

	/**
	 * Identifies its target by an int symbolId and name strings rather than a CmdbObjectID;
	 * pidDepth is a plain int with no range fixed by the signature.
	 */
	public abstract ObjectStateHolderVector showImpact(String pql_name, int pidDepth, int symbolId, String category) throws RemoteException, DortanorException;

	/**
	 * Returns nothing, so a caller learns of a failure only through the declared exceptions.
	 */
	public abstract void ackSymbolTree(CmdbObjectID symbolId, CmdbObjectID parentId, String event_id, String ack) throws RemoteException, DortanorException;

	public abstract ObjectStateHolderVector getMyViewFolders(String userName) throws RemoteException;

	public abstract ObjectStateHolder getSymbol(CmdbObjectID id, CmdbObjectID parentSymbolId) throws RemoteException;

	/**
	 * poppedUp comes before category here but after direction in getAllActiveEventTreeBulk, so
	 * code moving between the two calls must reorder the booleans by hand.
	 */
	public abstract ObjectStateHolderVector getAllActiveEventTree(CmdbObjectID symbolId, CmdbObjectID parentId, boolean is_host,
			boolean poppedUp, String category, String additionalParam) throws RemoteException;

	public abstract ObjectStateHolder getObjectAttributesForWeb(CmdbObjectID objectId, String classType, boolean full) throws RemoteException;

	/**
	 * direction and pidDepth are both ints, and followLinks and tquery are adjacent booleans, so
	 * swapped arguments still compile.
	 */
	public abstract ObjectStateHolderVector getLayerForWebClient(CmdbObjectID layerId, CmdbObjectID objectId, String classType,
			int direction, int pidDepth, boolean followLinks, boolean tquery) throws DortanorException, RemoteException;

	/**
	 * Extends the non-bulk parameter list with pidDepth, direction, full, setChildRelations and
	 * ownerName; six booleans and two ints are positional, so argument order must be checked at
	 * every call site.
	 */
	public abstract ObjectStateHolderVector getAllActiveEventTreeBulk(CmdbObjectID symbolId, CmdbObjectID parentId, boolean is_host, String category,
			int pidDepth, int direction, boolean poppedUp, boolean full, String additionalParam, boolean setChildRelations,
			String ownerName) throws RemoteException;

	/**
	 * Keyed by an int sessionId instead of a symbol ID; the three trailing booleans share a type,
	 * so their order must be kept exactly.
	 */
	public abstract ObjectStateHolderVector getAllActiveEventOfFolderBulk(int sessionId, String category, String data, int linkDirec, int linkDepth,
			String ownerName, boolean forWebClient, boolean getEventInfo, boolean getOnlyNewEvents) throws RemoteException;

	public abstract String getViewReport(CmdbObjectID viewId, CmdbObjectID layerId) throws RemoteException;

	public abstract ObjectStateHolderVector findInUserViews(String userName, String symbol, String condition, boolean deepSreach, boolean sessionOnly)
			throws RemoteException;

	/**
	 * base and depth are both ints, so the compiler will not catch them swapped.
	 */
	public abstract ObjectStateHolderVector getNeighbors(CmdbObjectID objectID, CmdbObjectID root, int base, int depth) throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getAllUntilRootOfObject(CmdbObjectID objectId, CmdbObjectID looperClassId) throws RemoteException, DortanorException;

	public abstract ObjectStateHolderVector getAllUntilRootOfSymbol(ObjectStateHolder symbol) throws RemoteException;

	/**
	 * The int result carries no meaning fixed by the signature; callers and the implementation
	 * must agree on it.
	 */
	public abstract int updateUserProfile(ObjectStateHolder osh, String userName) throws RemoteException;

	public abstract ObjectStateHolder getPqlView(String name, String account) throws RemoteException;

	public abstract ObjectStateHolder attachPqlToView(ObjectStateHolder osh, String viewName) throws RemoteException, DortanorException;

	public abstract ObjectStateHolderVector createViewBulk(ObjectStateHolderVector oshv, String contextKey) throws RemoteException;

	public abstract ObjectStateHolderVector getObjectAttributesWithLayout(ObjectStateHolder o, ObjectLayout objectLayout) throws RemoteException;

	/**
	 * The result is a separate copy from vd because RMI passes by value, so callers must use the
	 * returned object rather than expect vd to be updated.
	 */
	public abstract ViewDefinitionData createView(ViewDefinitionData vd) throws RemoteException;

	/**
	 * Overloaded with the CmdbObjectID form below; a call with a bare null is ambiguous between
	 * the two and will not compile without a cast.
	 */
	public abstract ViewDefinitionData getViewDefinitionData(String viewName) throws RemoteException;

	public abstract ViewDefinitionData getViewDefinitionData(CmdbObjectID viewId) throws RemoteException;

	public abstract void updateViewDefinition(ViewDefinitionData vd) throws RemoteException;

	public abstract ObjectStateHolder getViewDefenition(CmdbObjectID viewID) throws RemoteException;

	public abstract void deleteViewByName(String viewName) throws RemoteException;

	public abstract void deleteViewFromUser(CmdbObjectID viewID) throws RemoteException;

	public abstract void updateViewFromUser(ObjectStateHolder viewSettings) throws RemoteException;

	public abstract ObjectStateHolderVector getViewsOfPql(String pqlName) throws RemoteException;

	public abstract void refreshViewFromUser(ObjectStateHolder view) throws RemoteException;

	/**
	 * Like updateUserProfile, returns an int whose meaning only the implementation defines.
	 */
	public abstract int saveLabel(ObjectStateHolder label, CmdbObjectID userId) throws RemoteException;

	public abstract ObjectStateHolderVector getLayerUnderLink(CmdbLinkID linkId, CmdbObjectID userId) throws RemoteException;

	public abstract int saveLayerProperties(CmdbObjectID idSymbol, CmdbObjectID objectType, ObjectStateHolder osh) throws RemoteException;

	public abstract ObjectStateHolder getLayerProperties(CmdbObjectID idSymbol, CmdbObjectID objectType) throws RemoteException;

	public abstract ObjectStateHolderVector getLayerDataFromDb(CmdbObjectID layerId, CmdbObjectID userObject, String customerKey) throws RemoteException;

	/**
	 * The whole byte array is returned in a single remote call, so its size bounds the reply.
	 */
	public abstract byte[] getUpdatedResources(String fileName, String path) throws RemoteException;

	public abstract boolean isExist(String path) throws RemoteException;

	public abstract ObjectStateHolder getLayerWithPath(String path, String userName) throws RemoteException;

	public abstract ObjectStateHolder getSymbolByPath(String path, String contextKey) throws RemoteException;

	public abstract ObjectStateHolder getUserEventsIndicator(String userName) throws RemoteException, DortanorException;

	/**
	 * Declares plain Exception, so callers must catch or rethrow Exception itself, which also
	 * covers RemoteException in the same handler.
	 */
	public abstract void deleteCategories(StringVector categories) throws RemoteException, Exception;

	public abstract ObjectStateHolder getCustomerKey() throws RemoteException, DortanorException;

	/**
	 * Also declares plain Exception, with the same effect on callers as deleteCategories.
	 */
	public abstract void printStatistics() throws RemoteException, Exception;

	/**
	 * Both parameters are CmdbObjectID, so their order at the call site is not checked by the
	 * compiler.
	 */
	public abstract ObjectStateHolder getCategoriesNamesForSymbol(CmdbObjectID sharedCmdbIdWrapper, CmdbObjectID sharedCmdbIdWrapper2)
			throws RemoteException, DortanorException;

	public abstract ObjectStateHolderVector getAllCategories() throws RemoteException, DortanorException;

	public abstract ObjectStateHolder getLayerPath(CmdbObjectID layerId, CmdbObjectID symbolId, String strLayerId) throws RemoteException,
			DortanorException;

	public abstract ObjectStateHolderVector showBaseRootCause(EventContainerId eid, String catKey) throws RemoteException, DortanorException;

	/**
	 * Takes an int resultId rather than a CMDB ID; pidDepth and linkDepth are adjacent ints whose
	 * order must be kept.
	 */
	public abstract ObjectStateHolderVector showRootCauseFromBase(int resultId, int pidDepth, int linkDepth) throws RemoteException, DortanorException;

	/**
	 * Returns nothing, so failure shows only through the declared exceptions.
	 */
	public abstract void removeRootCauseResults(int saveResultId) throws RemoteException, DortanorException;

	public abstract ObjectStateHolderVector getEventsViewList(CmdbObjectID sharedCmdbIdWrapper, String idSymbol) throws RemoteException, DortanorException;

	public abstract StringVector getDeletedViewsAfterDeleteCategory(String path) throws RemoteException, DortanorException;

	public abstract ObjectStateHolder beforeDeletePql(String additionalInfo) throws RemoteException, DortanorException;

	public abstract ObjectStateHolder beforeDeleteClass(String objClass) throws RemoteException, DortanorException;

	public abstract ObjectStateHolder beforeDeleteAttribute(StringVector strv) throws RemoteException, DortanorException;

	/**
	 * extra is an int and cmdbId a String beside the CmdbObjectID objectId; followLinks and
	 * containedIn are adjacent booleans.
	 */
	public abstract ObjectStateHolder getUntilRootOfObjectForWeb(CmdbObjectID objectId, CmdbObjectID looperClassId, String classType, int extra, String cmdbId,
			boolean followLinks, boolean containedIn) throws RemoteException, DortanorException;

	public abstract String getViewsAsXml(String userName, String viewName, String path, String displayStyle) throws RemoteException, DortanorException;

	/**
	 * Returns a raw Hashtable with undeclared key and value types, so callers must cast entries
	 * and agree with the implementation on what they hold.
	 */
	public abstract Hashtable getViewsOfObjects(CmdbIdsVector cmdbIdsVector) throws RemoteException, DortanorException;

	public abstract ObjectStateHolder getAllViewNames(String userName, String path) throws RemoteException, DortanorException;

	public abstract ObjectStateHolder getSymbolAttributesForViewReport(CmdbObjectID id) throws RemoteException, DortanorException;
	
}
