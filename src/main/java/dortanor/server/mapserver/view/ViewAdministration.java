/*
 * Stores, reads, replaces and removes view definitions in the CMDB, and keeps the map server's
 * view cache in step with them. Writes turn a ViewDefinitionData into a CmdbGraph or an object id
 * and send a model update through executeCmdbOperation. Reads build an ad hoc TQL pattern in
 * getViewsResultGraph that matches mapview objects together with a sub graph, and turn each
 * matched root into a ViewDefinitionData. updateView ties these together: it deletes the cached
 * old view, creates the new one, reloads the cache entry through reloadViewToCach, may queue an
 * asynchronous rebuild through refreshViewFromUser, and then sends a map_update_view message.
 * Every member is static, and the class keeps no state besides its two loggers.
 */
package dortanor.server.mapserver.view;

import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.ViewEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationRebuildView;
import dortanor.server.mapserver.MsgManagerDAO;
import dortanor.server.mapserver.ViewUtils;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddGraph;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.remove.ModelUpdateRemoveObjectsIfExist;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableElementPropertiesCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.ModifiablePatternNodeWithSubGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.functions.PatternNodeSubGraphParameter;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriple;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriplets;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocGraph;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Vector;

import org.apache.log4j.Category;

public class ViewAdministration
{
	static Category cat = Category.getInstance(ViewAdministration.class.getName());
	/**
	 * Timing measurements go to their own mapperformance category, so they can be switched on
	 * apart from the class logger.
	 */
	static Category catTimes = Category.getInstance("mapperformance");
	
	/**
	 * Writes the whole view to the CMDB as one graph through ModelUpdateAddGraph, using the view
	 * owner and the environment's customer, and returns the same viewData object it was given.
	 * When mapperformance debug is on, each of the three steps is timed. Exceptions from the
	 * conversion or from the CMDB call are not caught here, and updateView relies on that to
	 * restore the old view.
	 */
	public static ViewDefinitionData createView(ViewDefinitionData viewData, ViewEnvironment viewEnv)
	{
		long start = System.currentTimeMillis();
		
		CmdbGraph viewGraph = viewData.toCmdbGraph(viewEnv.getClassModel());
		if(catTimes.isDebugEnabled()){
			catTimes.debug("Convert ViewDefinitionData to CmdbGraph took " + (System.currentTimeMillis()-start) + " msec. viewName: " + viewData.getViewName());
		}
		// start is reset after each step, so each logged duration covers only that step.
		start = System.currentTimeMillis();
		
		ModelUpdateAddGraph modelUpdateAddGraph = new ModelUpdateAddGraph(viewGraph);
		if(catTimes.isDebugEnabled()){
			catTimes.debug("Constractor ModelUpdateAddGraph(CmdbGraph) took " + (System.currentTimeMillis()-start) + " msec. viewName: " + viewData.getViewName());
		}
		start = System.currentTimeMillis();
		
		executeCmdbOperation(viewData.getOwner(), modelUpdateAddGraph, viewEnv.getCustomerID());
		if(catTimes.isDebugEnabled()) catTimes.debug("Executing ModelUpdateAddGraph took " + (System.currentTimeMillis()-start) + " msec. viewName: " + viewData.getViewName());
		
		return viewData;
	}
	
	/**
	 * Replaces the stored definition of the view whose id newViewData carries. The old view must
	 * already be in the cache manager, because its MapView is read there and then dereferenced
	 * during deletion. Once the new definition is written, failures in the cache reload, the
	 * rebuild or the messaging are only printed, and the method returns null.
	 */
	public static ViewDefinitionData updateView(ViewDefinitionData newViewData, ViewUpdateEnvironment viewUpdateEnv)
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("ViewAdministration.updateView. ViewDefinitionData: " + newViewData);
		}
		
		CacheManager cacheManager = viewUpdateEnv.getCacheManager();
		MamCustomerID customerId = viewUpdateEnv.getCustomerID();
		CmdbObjectID newViewId = newViewData.getViewId();
		// The cached view is fetched before the CMDB is changed, so its definition is still
		// available for restoring if createView fails.
		MapView oldView = cacheManager.getView(newViewId);
		
		// The old view is removed from the CMDB before the new one is added, so both never
		// coexist; if createView fails afterwards the old definition is stored again before the
		// failure is passed on.
		deleteView(oldView, viewUpdateEnv);
		if(cat.isDebugEnabled()) cat.debug("after deletion");
		
		try
		{
			createView(newViewData, viewUpdateEnv);
		}
		catch (RuntimeException e)
		{
			// If restoring the old definition throws as well, that new exception propagates and e
			// is lost.
			createView(oldView.getViewDefinitionData(), viewUpdateEnv);
			throw e;
		}
		if(cat.isDebugEnabled()) cat.debug("after creation");
		
		try
		{
			// This temporary MapView exists only to be compared with the old cached view. The
			// cached object itself is updated in place by reloadViewToCach.
			MapView tmpNewView = new MapView(newViewData, viewUpdateEnv);
			// The same flag is passed on as isDeleteView to reloadPqlInformation, and it also
			// decides whether a rebuild is requested.
			boolean shouldRecalView = ViewUtils.shouldDeleteViewNodes(oldView, tmpNewView);
			if (cat.isDebugEnabled()) cat.debug("shouldRecalView " + shouldRecalView);
			// The definition is read back from the CMDB by name rather than taken from
			// newViewData, so the cache receives what was actually stored.
			reloadViewToCach(newViewData.getViewName(), shouldRecalView, viewUpdateEnv);
			
			if (shouldRecalView)
			{
				if (cat.isDebugEnabled()) cat.debug("refreshViewFromUser ...");
				refreshViewFromUser(newViewId, viewUpdateEnv.getCustomerID());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The session is declared outside the try so that the finally block can close it even when
		// init or sending fails. If init throws, close receives null.
		MessageSenderSessionAttr messageSenderSessionAttr = null;
		try
		{
			messageSenderSessionAttr = MsgManagerDAO.init();
			MsgManagerDAO.sendMsg(customerId, newViewData,
					"map_update_view", messageSenderSessionAttr);
			if (cat.isDebugEnabled()) cat.debug("send event about view update ...");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			MsgManagerDAO.close(messageSenderSessionAttr);
		}
		
		return null;
	}
	
	/**
	 * Loads the view named viewName from the CMDB and applies it to the MapView already cached
	 * under the same id, which must exist. The PQL event list changes only when
	 * shouldViewGetEvents flips: old true and new false removes the cached view, old false and new
	 * true adds the new view, and any other case leaves the list alone. If getView returns null,
	 * the call to getViewId fails with a NullPointerException.
	 */
	public static ViewDefinitionData reloadViewToCach(String viewName, boolean isDeleteView, ViewUpdateEnvironment viewUpdateEnv) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in reloadViewsToCach for view " + viewName );
		}
		
		ViewDefinitionData viewDefinition = getView(viewName,viewUpdateEnv);
		cat.debug("view was loaded from cmdb: " + viewDefinition);
		MapView myView = viewUpdateEnv.getCacheManager().getView(viewDefinition.getViewId());
		MapView newView = new MapView(viewDefinition, viewUpdateEnv);
		boolean isOldViewWantedEvents = myView.shouldViewGetEvents();
		boolean isNewViewWantsEvents = newView.shouldViewGetEvents();
		
		if(isOldViewWantedEvents && !isNewViewWantsEvents)
		{
			viewUpdateEnv.getCacheManager().removePqlFromPqlEventList(myView);
		}
		else if(!isOldViewWantedEvents && isNewViewWantsEvents){
			viewUpdateEnv.getCacheManager().addPqlToPqlEventList(newView);
		}
		
		// The cached MapView instance is refreshed from newView instead of being swapped for it.
		myView.reloadPqlInformation(newView, isDeleteView);
		
		
		return viewDefinition;
	}
	
	/**
	 * Sends ModelUpdateRemoveObjectsIfExist for the view id, using the view owner and the
	 * environment's customer. The cache manager is not touched here.
	 */
	public static void deleteView(MapView oldView, ViewEnvironment viewEnv)
	{
		ViewDefinitionData viewDefinitionData=oldView.getViewDefinitionData();
		if (cat.isDebugEnabled())
		{
			cat.debug("in deleteView for view " + viewDefinitionData.getViewName()+" id "+viewDefinitionData.getViewId());
		}
		
		ModelUpdateRemoveObjectsIfExist remove = new ModelUpdateRemoveObjectsIfExist(viewDefinitionData.getViewId());
		executeCmdbOperation(viewDefinitionData.getOwner(),remove , viewEnv.getCustomerID());
	}
	
	/**
	 * Queries the CMDB for mapview objects whose mapview_name matches viewName, and builds a
	 * single definition from the iterator over the whole result graph. If that construction throws
	 * DortanorException, the trace is printed and null is returned.
	 */
	public static ViewDefinitionData getView(String viewName, ViewEnvironment viewEnv)
	{
		try
		{
			CmdbGraph resultGraph = getViewsResultGraph(viewName, viewEnv.getCustomerID());
			return new ViewDefinitionData(resultGraph.getGraphIterator());
		}catch(DortanorException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Each root of the result graph is one view and is converted from the graph iterator that
	 * starts at its id. A root whose conversion throws DortanorException is skipped after its
	 * trace is printed, so the Vector can hold fewer entries than there are roots.
	 */
	public static Vector getAllViews(MamCustomerID customerId)
	{
		Vector result = new Vector();
		
		CmdbGraph viewsResultGraph = getViewsResultGraph(null, customerId);
		ReadOnlyIterator rootsIterator = viewsResultGraph.getRootsIterator();
		while(rootsIterator.hasNext())
		{
			CmdbObject root = (CmdbObject)rootsIterator.next();
			
			try
			{
				CmdbGraphIterator graphIterator = viewsResultGraph.getGraphIterator(root.getID());
				
				ViewDefinitionData data = new ViewDefinitionData(graphIterator);
				result.add(data);
			}
			catch(DortanorException e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Queues a ViewOperationRebuildView on the local MAM API. The call passes false as the last
	 * argument, and the surrounding debug messages describe it as asynchronous. A null viewId is
	 * logged as an error and nothing is executed.
	 */
	public static void refreshViewFromUser(CmdbObjectID viewId,MamCustomerID customerId) throws DortanorException
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("in refreshViewFromUser for view: " + viewId);
		}
		
		if(viewId == null)
		{
			cat.error("illegal view id in refreshViewFromUser: " + viewId);
			return;
		}
		
		MamContext context = MamContextFactory.create(customerId, 911, "MAM_");
		MamApi localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
		ViewOperationRebuildView rebuild = new ViewOperationRebuildView(viewId);
		if (cat.isDebugEnabled())
		{
			cat.debug("before execute asynchronic(!) rebuild operation. viewId: " + viewId +  "Customer ID=" + customerId);
		}
		localApi.executeOperation(rebuild, context,false);
		if (cat.isDebugEnabled())
		{
			cat.debug("after execute asynchronic(!) rebuild operation. viewId: " + viewId +  "Customer ID=" + customerId);
		}
	}
	
	/**
	 * Builds and runs an ad hoc TQL query with one host node. That node matches objects of the
	 * mapview class and carries a sub graph parameter that expands from it through
	 * object-link-object triples with depth 10. Element numbers 3 and 6 to 9 name the host and the
	 * parts of the sub graph, so the layout below can address them.
	 */
	private static CmdbGraph getViewsResultGraph(String viewName, MamCustomerID mamCustomerId)
	{
		/* host node with sub graph */
		PatternElementNumber hostNumber = PatternElementNumberFactory.createElementNumber(3);
		PatternElementNumber subGraphFromRootLinkNumber = PatternElementNumberFactory.createElementNumber(6);
		PatternElementNumber subGraphToRootLinkNumber = PatternElementNumberFactory.createElementNumber(7);
		PatternElementNumber subGraphInnerLinkNumber = PatternElementNumberFactory.createElementNumber(8);
		PatternElementNumber subGraphInnerObjectNumber = PatternElementNumberFactory.createElementNumber(9);
		
		ElementClassCondition viewClassCondition = PatternConditionFactory.createElementClassCondition(
			"mapview",
			true);
		
		ModifiableElementPropertiesCondition viewPropertiesCondition =
			PatternConditionFactory.createElementPropertiesCondition();
		// With a null name no property condition is added, so every mapview object matches;
		// getAllViews relies on this.
		if(viewName != null)
		{
			viewPropertiesCondition.addPropertyCondition(
				PatternConditionFactory.createPropertyCondition(
					"mapview_name",
					ConditionOperator.EQUEL,
					viewName,
					false));
		}
		
		ElementCondition hostElementCondition =
			PatternConditionFactory.createElementCondition(
				viewClassCondition,
				viewPropertiesCondition);
		
		/* sub graph */
		PatternTriplets triples = PatternGraphFactory.createTriplets();
		ElementCondition sourceCondition = PatternConditionFactory.createElementCondition(
			"object",
			true);
		ElementCondition targetCondition = PatternConditionFactory.createElementCondition(
			"object",
			true);
		ElementCondition linkCondition = PatternConditionFactory.createElementCondition(
			"link",
			true);
		// The single triple uses the plain object and link class conditions on both ends, so the
		// sub graph is not limited to particular classes of objects or links.
		triples.add(createTriple(sourceCondition, linkCondition, targetCondition));
		int depth = 10;
		PatternNodeSubGraphParameter subGraphParameter =
			PatternGraphFactory.createSubGraphParameter(
				"",
				depth,
				triples,
				subGraphInnerObjectNumber,
				subGraphInnerLinkNumber,
				subGraphFromRootLinkNumber,
				subGraphToRootLinkNumber);
		ModifiablePatternNodeWithSubGraph graph =
			PatternGraphFactory.createModifiablePatternNodeWithSubGraph(
				hostNumber,
				hostElementCondition,
				true,
				PatternConditionFactory.createNodeLinksCondition(),
				"viewSubGraph",
				subGraphParameter);
		
		/* define pattern */
		ModifiablePatternGraph patternGraph = PatternGraphFactory.createModifiableGraph();
		patternGraph.addNode(graph);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern(
			"",
			"getViewDefinition",
			PatternGroupId.PATTERN_GROUP_VIEW,
			patternGraph);
		
		/* define layout */
		PatternLayout patternLayoutAll = new ViewCmdbConverter(mamCustomerId).getPatternLayoutAll(pattern);
		ElementSimpleLayout simpleLayout = PatternLayoutFactory.createElementSimpleLayout();
		simpleLayout.setAllLayer(true);
		patternLayoutAll.setElementLayout(subGraphInnerObjectNumber, simpleLayout);
		patternLayoutAll.setElementLayout(subGraphInnerLinkNumber, simpleLayout);
		patternLayoutAll.setElementLayout(subGraphFromRootLinkNumber, simpleLayout);
		patternLayoutAll.setElementLayout(subGraphToRootLinkNumber, simpleLayout);
		
		/* execute operation */
		TqlQueryGetAdHocGraph getAdHocGraph = new TqlQueryGetAdHocGraph(pattern, patternLayoutAll);
		
		
		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		CmdbCustomerID customerID = MamCustomerID.Factory.convert(mamCustomerId);
		CmdbContext context = CmdbContextFactory.createCmdbContext(customerID,911,"ViewAdministration");
		cmdbApi.executeCMDBOperation(getAdHocGraph, context);
		
		
		// executeCMDBOperation fills in the query object, so the result is read from getAdHocGraph
		// only after the call.
		CmdbGraph resultGraph = getAdHocGraph.getResultGraph();
		
		return resultGraph;
	}
	
	/**
	 * Builds a source-link-target triple with the fixed element numbers 15, 16 and 17. These do
	 * not overlap the numbers 3 and 6 to 9 used by getViewsResultGraph.
	 */
	private static PatternTriple createTriple(
		ElementCondition sourceCondition,
		ElementCondition linkCondition,
		ElementCondition targetCondition)
	{
		PatternNode sourceNode =
			PatternGraphFactory.createPatternNode(
				PatternElementNumberFactory.createElementNumber(15),
				sourceCondition,
				true,
				null);
		PatternNode targetNode =
			PatternGraphFactory.createPatternNode(
				PatternElementNumberFactory.createElementNumber(16),
				targetCondition,
				true,
				null);
		PatternLink link =
			PatternGraphFactory.createPatternLink(
				PatternElementNumberFactory.createElementNumber(17),
				sourceNode.getElementNumber(),
				targetNode.getElementNumber(),
				linkCondition,
				true,
				true);
		return PatternGraphFactory.createTriple(sourceNode, link, targetNode);
	}
	
	
	/**
	 * Converts the MAM customer id to a CMDB customer id and runs the operation through a new
	 * CmdbApi, with the same context settings as getViewsResultGraph. Exceptions pass to the
	 * caller.
	 */
	private static void executeCmdbOperation(String userName, AbstractCmdbOperation operation, MamCustomerID mamCustomerId)
	{
		CmdbApi cmdbApi = CmdbApiFactory.createCMDBAPI();
		CmdbCustomerID customerID = MamCustomerID.Factory.convert(mamCustomerId);
		CmdbContext context = CmdbContextFactory.createCmdbContext(customerID,911,"ViewAdministration");
		cmdbApi.executeCMDBOperation(operation, context);
	}
}
