/*
 * Builds one page of events for the map symbols reached by a breadth-first walk of a folder tree
 * node. For each node whose symbol names a view the user has not turned events off for, the view's
 * PQL name is collected. The names are converted into CMDB object and link ids, which select
 * either raw events or active events matching quickFilter. The events are sorted by attrName, cut
 * to the page from start to start plus sizeOfBulk, and followed by a page-info holder and, if
 * requested, category type definitions.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.utils.SessionBeanFactory;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class ViewOperationGetAllActiveEventOfFolderBulk extends AbstractViewQuery {
	static Category cat = Category.getInstance(ViewOperationGetAllActiveEventOfFolderBulk.class.getName());
private static final String RESULT_KEY="GET_ALL_ACTIVE_EVENT_OF_FOLDER_BULK_KEY";
private int folderId;
private String quickFilter;
private String attrName;
private int start;
private int sizeOfBulk;
private String userName;
private boolean isWithIndicators;
private boolean isAcsending;
private boolean isRaw;
private ObjectStateHolderVector result;
public ViewOperationGetAllActiveEventOfFolderBulk
(
		int folderId,
		String quickFilter,
		String attrName,
		int start,
		int sizeOfBulk,
		String userName,
		boolean isWithIndicators,
		boolean isAcsending,
		boolean isRaw) {
	this.folderId = folderId;
	this.quickFilter = quickFilter;
	this.attrName = attrName;
	this.start = start;
	this.sizeOfBulk = sizeOfBulk;
	this.userName = userName;
	this.isWithIndicators = isWithIndicators;
	this.isAcsending = isAcsending;
	this.isRaw = isRaw;
}
/**
 * Only RemoteException and DortanorException are wrapped here. Other runtime exceptions pass
 * through unwrapped.
 */
public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
	try {
		// Maps view ids to Boolean flags for userName; a null table, or a view id absent from it,
		// counts as wanting events.
		Hashtable userWantEvents = manager.getCacheManager().isUserWantEventsForView(userName);
		DefaultMutableTreeNode folder = null;
		Enumeration ee = folder.breadthFirstEnumeration();
		// A set, so a PQL name shared by several views is converted and queried only once.
		HashSet allTqlNames = new HashSet();
		while (ee.hasMoreElements()){
			DefaultMutableTreeNode cur = (DefaultMutableTreeNode)ee.nextElement();
			MapSymbolNode msn = (MapSymbolNode)cur.getUserObject();
			CmdbObjectID viewId = msn.getViewId();
			if (viewId != null){
				if (cat.isDebugEnabled()) {
					cat.debug("added view " + msn);
				}
				boolean isWantEvents = true;
				if (userWantEvents != null && userWantEvents.containsKey(viewId)){
					isWantEvents = ((Boolean)userWantEvents.get(viewId)).booleanValue();
					if (cat.isDebugEnabled()){
						cat.debug("viewId " + viewId + ", is want events " + isWantEvents);
					}
				}
				if (isWantEvents){
					MapView view = manager.getCacheManager().getView(viewId);
					allTqlNames.add(view.getPqlName());
				}
			} else {
				if (cat.isDebugEnabled()) {
					cat.debug("not a view: " + msn);
				}

			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("all tql names: " + allTqlNames);
		}
		
		ViewCmdbConverter viewCmdbConverter = new ViewCmdbConverter(manager.getCustomerID());
		
		CmdbIdsVector allTqlIds = new CmdbIdsVector();
		Iterator allTqlNamesIter = allTqlNames.iterator();
		while(allTqlNamesIter.hasNext()){
			String pqlName = (String)allTqlNamesIter.next();
			// Anything the converter returns that is not a CmdbObjectID is cast to CmdbLinkID, so
			// any other type would raise ClassCastException here.
			Iterator allTqlIdsIter = viewCmdbConverter.getTqlPathFinderIds(pqlName).iterator();
			while(allTqlIdsIter.hasNext()){
				Object tqlId = allTqlIdsIter.next();
				if (tqlId instanceof CmdbObjectID) {
					allTqlIds.add((CmdbObjectID)tqlId);
				} else {
					allTqlIds.add((CmdbLinkID)tqlId);
				}
			}
		}
		ObjectStateHolderVector all;
		if (isRaw){
			// The raw branch does not use quickFilter.
			all = SessionBeanFactory.getRawEventSession().getCompoundRawEvents(allTqlIds, Integer.MAX_VALUE);
		} else {
			all = SessionBeanFactory.getEventSession().getActiveEventVector4QuickFilter(allTqlIds, quickFilter);
		}
		// Sorting runs on the full vector before paging, so page boundaries follow the requested
		// order.
		all.sort(attrName, isAcsending);
		
		// Example: 23 events, start 20, sizeOfBulk 10 gives endindx 30, clamped to 23, so the page
		// holds items 20 to 22.
		int endindx = start + sizeOfBulk;
		if (endindx >= all.size()){
			endindx = all.size();
		}
		ObjectStateHolderVector result = all.subList(start, endindx);
		int vecSize = all.size();
		// Built from the full size, not the page size, so it still describes the total count for
		// the client's paging.
		ObjectStateHolder info = manager.getViewQueryManager().getPageInfo(vecSize, sizeOfBulk, start);
		// Appended after the events, so the vector is one entry longer than the page, or two when
		// indicators are added.
		result.add(info);
		if (isWithIndicators){
			// Indicator categories come from the folder's own symbol, not from the views collected
			// above.
			MapSymbolNode msn = (MapSymbolNode)folder.getUserObject();
			HashSet names = msn.getCategoriesHash().getCategoriesNamesVector();
			if (cat.isDebugEnabled()){
				cat.debug("add type defs of " + names);
			}
			ObjectStateHolder def = CategoryTools.getCategoriesTypeDefs(names);
			result.add(def);
		}
		// The local page shadows the field until it is copied here.
		this.result = result;
		response.addResult(RESULT_KEY, this.result);
	} catch (RemoteException e) {
		throw new MamResponseException(e,response.getID());
	} catch (DortanorException e) {
		throw new MamResponseException(e,response.getID());
	}
	
}
public void updateQueryWithResponse(MamResponse response) {
	result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
}
public ObjectStateHolderVector getResult() {return result;}
}
