/*
 * Pages and sorts the result of ViewOperationGetAllActiveEventTree for one symbol in a view.
 * executeQuery runs that operation against the same manager and response. The response therefore
 * also receives the unpaged vector under the tree operation's key before this class adds its page
 * under RESULT_KEY. The page is followed by a page-info holder and, with isWithIndicators, by
 * category type definitions for the view's categories plus adminstate. The two constructors differ
 * only in where isFilterCorrEvents comes from.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.HashSet;

import org.apache.log4j.Category;

public class ViewOperationGetAllActiveEventTreeBulk extends AbstractViewQuery {
	static Category cat = Category.getInstance(ViewOperationGetAllActiveEventTreeBulk.class.getName());
private static final String RESULT_KEY="GET_ALL_ACTIVE_EVENT_TREE_BULK_KEY";
private CmdbObjectID viewId;
private CmdbObjectID symbolId;
private boolean isRaw;
private String attrName;
private int start;
private int sizeOfBulk;
private boolean isFilterCorrEvents;
private boolean isWithIndicators;
private String quickFilter;
private boolean isAcsending;
private String userName;
private ObjectStateHolderVector result;
	public ViewOperationGetAllActiveEventTreeBulk(
		CmdbObjectID viewId,
		CmdbObjectID symbolId,
		boolean isRaw,
		String attrName,
		int start,
		int sizeOfBulk,
		boolean isFilterCorrEvents,
		boolean isWithIndicators,
		String quickFilter,
		boolean isAcsending,
		String userName
	) {
		init(viewId, symbolId, isRaw, attrName, start, sizeOfBulk, isFilterCorrEvents, isWithIndicators, quickFilter,	isAcsending, userName);
	}
	
	private void init(CmdbObjectID viewId,CmdbObjectID symbolId,boolean isRaw,String attrName,int start,int sizeOfBulk,boolean isFilterCorrEvents,boolean isWithIndicators,String quickFilter,	boolean isAcsending,String userName){
		this.viewId = viewId;
		this.symbolId = symbolId;
		this.isRaw = isRaw;
		this.attrName = attrName;
		this.start = start;
		this.sizeOfBulk = sizeOfBulk;
		this.isFilterCorrEvents = isFilterCorrEvents;
		this.isWithIndicators = isWithIndicators;
		this.quickFilter = quickFilter;
		this.isAcsending = isAcsending;
		this.userName = userName;
	}

	/**
	 * Takes isFilterCorrEvents from SystemParameters.FILTER_CORRELATION rather than a parameter.
	 * The field is set here and then set again to the same value by init.
	 */
	public ViewOperationGetAllActiveEventTreeBulk(
		CmdbObjectID viewId,
		CmdbObjectID symbolId,
		boolean isRaw,
		String attrName,
		int start,
		int sizeOfBulk,
		boolean isWithIndicators,
		String quickFilter,
		boolean isAcsending,
		String userName
	) {
		isFilterCorrEvents = SystemParameters.FILTER_CORRELATION;
		init(viewId, symbolId, isRaw, attrName, start, sizeOfBulk, isFilterCorrEvents, isWithIndicators, quickFilter,	isAcsending, userName);
	}
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			ViewOperationGetAllActiveEventTree getAllActiveEventTreeOperation = new ViewOperationGetAllActiveEventTree(
					viewId,
					symbolId,
					isRaw,
					isFilterCorrEvents,
					quickFilter,
					userName
				);
			getAllActiveEventTreeOperation.executeQuery(manager, response);
			// When the user has turned events off for this view, this is an empty vector, which
			// yields an empty page plus page info.
			ObjectStateHolderVector all = getAllActiveEventTreeOperation.getResult();
			all.sort(attrName, isAcsending);
			int endindx = start + sizeOfBulk;
			if (endindx >= all.size()){
				endindx = all.size();
			}
			// start past the end: fall back to the last page
			if (start > endindx){
				// Example: 25 events, start 40, sizeOfBulk 10 gives endindx 50, clamped to 25.
				// Since 40 > 25, start becomes 15 and the page is items 15 to 24. The start field
				// itself is overwritten, so a later executeQuery on this object begins from the
				// adjusted value.
				start = endindx - sizeOfBulk > 0? endindx - sizeOfBulk: 0;
			}
			ObjectStateHolderVector result = all.subList(start, endindx);
			int vecSize = all.size();
			// Uses the possibly adjusted start and the full size, so the page info matches the
			// page actually returned.
			ObjectStateHolder info = manager.getViewQueryManager().getPageInfo(vecSize, sizeOfBulk, start);
			result.add(info);
			if (isWithIndicators){
				MapView view = manager.getCacheManager().getView(viewId);
				HashSet names = view.getCategoryNames();
				// adminstate is added so its type definition accompanies the view's own
				// categories, matching the filter in the tree operation.
				names.add("adminstate");
				if (cat.isDebugEnabled()){
					cat.debug("category names : " + names);
				}
				ObjectStateHolder def = CategoryTools.getCategoriesTypeDefs(names);
				result.add(def);
			}
			response.addResult(RESULT_KEY,result);
			this.result = result;
		} catch (DortanorException e) {
			throw new MamResponseException(e,response.getID());
		}		
	}
	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
	}
	public ObjectStateHolderVector getResult() {return result;}
}
