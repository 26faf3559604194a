/*
 * Builds, for one view, an ObjectStateHolder that lists symbol attribute names for a view report:
 * a fixed set of map-node attribute names plus the view's category names. It reads the view from
 * the cache manager and copies its category name set into a StringVector. It then stores both
 * vectors as attributes of one holder and returns the holder through a MamResponse under
 * RESULT_KEY.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Category;

public class ViewOperationGetSymbolAttributesForViewReport  extends AbstractViewQuery
{

	static Category cat = Category.getInstance(ViewOperationGetSymbolAttributesForViewReport.class.getName());
	
	private static final String RESULT_KEY = "GET_SYMBOL_ATTRIBUTES_FOR_VIEW_REPORT_KEY";
	
	private CmdbObjectID viewId;
	
	private ObjectStateHolder result;

	public ViewOperationGetSymbolAttributesForViewReport(CmdbObjectID viewId)
	{
		this.viewId = viewId;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response) throws MamResponseException
	{
		try
		{
			// These static names are the same for every view and keep this order in
			// attributes_names; only the category list depends on viewId.
			String attrs[] = {"mapnode_symbolid",
							  "mapnode_nodeId",
							  "mapnode_viewID",
							  "mapnode_pqlgroup",
							  "mapnode_realclass",
							  "mapnode_mapclass",
							  "mapnode_sonsNumber",
							  "mapnode_adminstate",
							  "mapnode_note",
							  "mapnode_trigger",
							  "mapnode_selected_category",
							  "mapnode_status",
							  "mapnode_corrstate",
							  "mapnode_isNew",
							  "mapnode_shape",
							  "mapnode_label",
							  "mapnode_icon",
							  "mapnode_path",
							  "mapnode_viewName",
							  "mapnode_logicalId"};
			StringVector staticAttributes = new StringVector(attrs);
			MapView view = mgr.getCacheManager().getView(viewId);
			// HashSet iteration order is unspecified, so categories_names may list the same
			// categories in a different order from one call to the next.
			HashSet catNames = view.getCategoryNames();
			StringVector categoryNames= new StringVector();
            Iterator ii=catNames.iterator();
            while(ii.hasNext()){
            	categoryNames.add((String)ii.next());
            }
            ObjectStateHolder symbolAttributes = new ObjectStateHolder();	
            symbolAttributes.setAttribute(new AttributeStateHolder("attributes_names", staticAttributes));
            symbolAttributes.setAttribute(new AttributeStateHolder("categories_names", categoryNames));
            
            result = symbolAttributes;
			response.addResult(RESULT_KEY, result);
		}
		catch(Exception e)
		{
			// Any failure while reading the view or building the holder is rethrown as a
			// MamResponseException carrying the response id, and in that case nothing is added to
			// the response.
			throw new MamResponseException(e, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response)
	{
		result = (ObjectStateHolder)response.getResult(RESULT_KEY);
	}
	
	public ObjectStateHolder getResult()
	{
		return result;
	}
	
}
