/*
 * Answers read-only queries against map views held in the view cache. Each view is a Swing tree of
 * DefaultMutableTreeNode objects whose user objects are map symbols: nodes, links, groups and
 * layers. Most methods get a view from the environment's CacheManager, find a node with
 * getTreeNode, then walk its parents, its children or its breadth-first subtree. Link-layer
 * helpers fill two Hashtables keyed by symbol id, one for links and one for nodes, which
 * calcLayerForLinkLayer flattens at the end. Event methods gather the ids in a subtree and hand
 * them to the raw-event session or ActiveEventManager.
 */
package dortanor.server.mapserver;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.exceptions.ViewByViewIdNotFoundException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.MapViewStatus;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolLayer;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.common.system.types.reporting.ReportColumn;
import dortanor.common.system.types.reporting.ReportData;
import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.reporting.ReportFunction;
import dortanor.common.system.types.reporting.ReportFunctionParam;
import dortanor.common.system.types.reporting.ReportNode;
import dortanor.common.system.types.reporting.ReportRule;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.CsvParser;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.LayerManager;
import dortanor.framework.shared.view.manager.ViewQueryEnvironment;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.mapserver.symbols.MapLinkGroup;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolLinkMeta;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.events.activeevent.ActiveEventManager;
import dortanor.server.utils.SessionBeanFactory;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldSelectorDAO;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Category;

/**
 * Implementation of ViewQueryManager that answers queries from the cached map views.
 */
class ViewQueryManagerImpl implements ViewQueryManager {
		
	/** logger category for this class */
	protected static Category cat = Category.getInstance(ViewQueryManagerImpl.class.getName()); 
	
	/**
	 * Second log category, named "mapperformance", kept apart from the class category cat.
	 */
	protected static Category catTimes = Category.getInstance("mapperformance");
	
	/** the view query environment that encapsulates query actions */
	private ViewQueryEnvironment viewQueryEnv;
	

	
	/**
	 * Constructs a new ViewQueryManagerImpl based on a given view query environment.
	 * @param viewQueryEnv the ViewQueryEnvironment to work with
	 */	 
	public ViewQueryManagerImpl(ViewQueryEnvironment viewQueryEnv) {
		// Every cache, layer-manager, class-model and customer lookup in this class goes through
		// this environment, so it must be non-null; it is assigned only here.
		this.viewQueryEnv = viewQueryEnv;
	}
	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getViewQueryEnvironment()
	 */
	public ViewQueryEnvironment getViewQueryEnvironment() {
		return viewQueryEnv;
	}
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getCustomerID()
	 */
	public MamCustomerID getCustomerID() {
		// Read from the environment on each call and given to every new ViewCmdbConverter, so CMDB
		// queries run for this customer.
		return viewQueryEnv.getCustomerID();
	}
		
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getCacheManager()
	 */
	public CacheManager getCacheManager() {
		return viewQueryEnv.getCacheManager();
	}
	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getLayerProperties
	 */
	public ObjectStateHolder getLayerProperties(CmdbObjectID viewId, CmdbObjectID layerId) {
		// Never returns null. A missing view or layer node gives an empty ObjectStateHolder, and
		// an exception is logged and gives the empty holder or the layout found before it. A layer
		// whose symbol is not a MapSymbolNode, or has no layout of its own, falls back to the
		// view's default layer layout.
		if (cat.isDebugEnabled()) {
			cat.debug("getLayerProperties. layerId: " + layerId + ", viewId: " + viewId);
		}
		
		ObjectStateHolder res = new ObjectStateHolder(); 
		
		LayerLayout lp = null;
		try {
			MapView view = getViewQueryEnvironment().getCacheManager().getView(viewId);
			if (view == null) {
				cat.error("can't get layer properties for view " + viewId + ". view not found !");
				return res;	
			}
			
			DefaultMutableTreeNode node = view.getTreeNode(layerId);
			if (node == null) {
				if (cat.isDebugEnabled()) {
					cat.debug("can't find layer: " + layerId + " in view: " + viewId);
				}
				return res; 
			}
			SymbolBase nodeOsh = (SymbolBase)node.getUserObject();
			if (nodeOsh instanceof MapSymbolNode) {
				MapSymbolNode sn = (MapSymbolNode)nodeOsh;
				lp = sn.getLayerProperties();
			}
			if (lp == null) {
				lp = view.getDefaultLayerProperties();	
				if (cat.isDebugEnabled()) {
					cat.debug("getLayerProperties cant find prperties of " + nodeOsh + " returning default");
				}
			}
			
		} catch (Exception e) {
			cat.error("ViewManagerDAO.getLayerProperties failed !",e);
		} 
		
		if (lp != null) {
			res = lp.toObjectStateHolder(); 
		}
		
		return res;
	}

	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getViewReport
	 */
	public String getViewReport(StringVector viewNames, CmdbIdsVector layerIds, StringVector attrList, int maxUserLevel, int type) {
			// The user's level count is moved down by one to become the depth passed on. A
			// maxUserLevel of 0 becomes -1, which getViewAsReportData treats as the whole subtree.
			// Example: maxUserLevel 3 gives depth 2 below the chosen layer.
			final int maxLevel = maxUserLevel - 1;
			
			if (cat.isDebugEnabled()) {
				cat.debug("get view report. viewNames: " + viewNames +
						  ", layerIds: " + layerIds + 
						  ", attrList: " + attrList +
						  ", maxLevel: " + maxLevel);	
			}
			
					
			try{
				// Out-parameter. getViewAsReportData appends the longest row depth to this empty
				// vector, so index 0 holds it afterwards.
				IntegerVector actualMaxDepth = new IntegerVector();
				Vector data = getViewAsReportData(viewNames, layerIds, attrList , maxLevel , actualMaxDepth);
				int actualDepth = actualMaxDepth.get(0);
				if (cat.isDebugEnabled()) {
					cat.debug("actualDepth: " + actualDepth);
				}
				
				// The definition is built first so that makeReportTitles can add one ReportNode
				// per level to it. The titles row becomes row 0 and the data rows follow it, all
				// as StringVectors.
				ReportDefinition reportdef = makeReportDefenitionForView(viewNames);
				StringVector titles = makeReportTitles(reportdef, attrList, actualDepth, type);
				if (cat.isDebugEnabled()) {
					cat.debug("titles are: " + titles);
				}
							    
				Vector all = new Vector(); 
				all.add(titles);
				all.addAll(data);
				StringVector[] finalData = (StringVector[]) all.toArray(new StringVector[all.size()]);

				if(cat.isDebugEnabled()){
					cat.debug("reportdef " + reportdef.toXmlString());
				}
				String report = "";
				// Type 1 gives XML through ReportData and type 2 gives CSV. Any other type returns
				// an empty string, while an exception anywhere above returns null.
				switch (type) {
					case 1:
						ReportData rd = new ReportData(finalData);				
						report = rd.toXmlString();
						break;
						
					case 2:
						report = CsvParser.toCsv(finalData);
						break;
	
					default:
						break;
				}				

				return report; 
			}
			catch( Exception e){
				cat.error("getViewReport failed" , e);
				return null;
			}
			
		}


	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getViewAsReportData
	 */
	public Vector getViewAsReportData(StringVector viewNames, CmdbIdsVector layerIds, StringVector attrList, int depth, IntegerVector actualMaxDepth) {
		// Builds one row per reported tree node. viewNames and layerIds are paired by index, so
		// both vectors must have the same length; each pair selects the subtree to report on.
		Vector result = new Vector();
		int actualDepth = 0;
		
		try {
			CacheManager myCach = getViewQueryEnvironment().getCacheManager();
			
			for (int  b = 0 ; b < viewNames.size() ; b++) {
				String curViewName = (String)viewNames.get(b);
				CmdbObjectID layerId   = (CmdbObjectID)layerIds.get(b);
				MapView view = myCach.getViewByName(curViewName);

				
				DefaultMutableTreeNode viewRoot = view.getTreeNode(layerId);
				// max is the absolute level of the deepest node under the layer: the layer's own
				// level plus the height of its subtree. Example: a layer at level 1 with two
				// levels below it gives max 3.
				int max = viewRoot.getDepth() + viewRoot.getLevel();
				if (cat.isDebugEnabled()) {
					cat.debug("root max depth is " + max);
				}
								
				int rootLevel = viewRoot.getLevel();
				if (cat.isDebugEnabled()) {
					cat.debug("root level is  " + rootLevel);
				}
				
				// The requested relative depth becomes an absolute level. A depth of -1, or one
				// past the deepest node, is clamped to max. Example: depth 5 under a level-1 layer
				// whose max is 3 yields 3.
				int curDepth = depth + rootLevel;
				if (cat.isDebugEnabled()) {
					cat.debug(" user wants " + depth);
				}
				
				if ( (depth == -1) || (curDepth > max) ) {
					curDepth = max;
				}
				
				if (cat.isDebugEnabled()) {
					cat.debug(" cur depth is " + curDepth);
				}
				// ViewUtils.getTreeLevel picks the candidate nodes up to curDepth. Only those of
				// class mapnode or mapview become rows below.
				Vector leafs = ViewUtils.getTreeLevel(viewRoot, curDepth);
						    
			    for (int kk = 0; kk < leafs.size(); kk++) {
			    	DefaultMutableTreeNode cur = (DefaultMutableTreeNode)leafs.get(kk);
					if (cat.isDebugEnabled()) {
						cat.debug("! for " + cur);	
					}
					SymbolBase OSH = (SymbolBase)cur.getUserObject();
					
					if ( OSH.getNodeClass().equals("mapnode") || OSH.getNodeClass().equals("mapview")) {
						TreeNode[] path = cur.getPath();
													if (cat.isDebugEnabled()) {
														cat.debug("path lenth is " + path.length + " root level " + rootLevel );
													}	
													
						StringVector aPath = new StringVector();
						// getPath starts at the tree root, so index rootLevel is the chosen layer
						// itself, and tmpDepth counts the nodes from the layer down to this one.
						// Example: a layer at level 1 and a node at level 3 give a path of length
						// 4. j then runs from 1 to 3, giving three levels of attribute values and
						// tmpDepth 3.
						int tmpDepth = (path.length -  rootLevel);
						
						// actualDepth keeps the longest row seen across all views. It sets how
						// many title levels makeReportTitles creates.
						if (actualDepth < tmpDepth){
							actualDepth = tmpDepth;
						}
						//for each node in this path add its attribute value:
						for (int j = rootLevel ; j < path.length; j++) {
							DefaultMutableTreeNode curInPath = (DefaultMutableTreeNode)path[j];
								// Each path element is cast to MapSymbolNode. A row holds
								// attrList.size() values for each level, written level by level
								// from the layer down.
								MapSymbolNode curOSH = (MapSymbolNode)curInPath.getUserObject();
								for (int at = 0; at < attrList.size(); at++) {
									String label = getSymbolAttrValForReport(attrList.get(at) , curOSH);
									aPath.add(label);
								}
						}
						if (aPath.size() > 0) {
							if (cat.isDebugEnabled()) {
								cat.debug(" add data : " + aPath);	
							}				
							result.add(aPath);
						}
					}
			    }
			}//for views
			
		}
		catch(Exception ex){
			// A failure stops the remaining views, but the rows gathered so far are still
			// returned, and actualDepth is still appended below.
			cat.error("getViewAsReport failed on views " + viewNames , ex);	
		}
		
		actualMaxDepth.add(actualDepth);
		return result;
	}

	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#makeReportDefenitionForView
	 */
	public ReportDefinition makeReportDefenitionForView(StringVector viewNames) {
		
		// Names are deduplicated through a HashSet, so the title follows the set's iteration order
		// rather than the input order. Example: [A, B, A] yields "A  , B " or "B  , A ". Each name
		// carries a trailing space, and every name after the first gets a " , " prefix.
		HashSet eliminateDuplicateNames = new HashSet();
		for (int i = 0 ; i < viewNames.size(); i++) {
			eliminateDuplicateNames.add(viewNames.get(i));
		}
		String title = "";
		Iterator ii = eliminateDuplicateNames.iterator();
		boolean first = true;
		while (ii.hasNext()) {
			String cur = (String)ii.next();
			if (first) {
				title += cur + ' ';
			}
			else {
				title = title + " , " + cur + ' '; 
			}
			first = false;
		}
		
		String pqlName = "";
		String desc = "";
		if (cat.isDebugEnabled()) {
			cat.debug("eliminateDuplicateNames " + eliminateDuplicateNames.size());
		}
			
		// The PQL name and the description are filled only when exactly one distinct view is
		// reported. They come from the light view found by the first name, and a failed lookup
		// leaves both empty.
		if (eliminateDuplicateNames.size() == 1) {
			try {
				MapViewLight viewLight = getCacheManager().getViewLightByName(viewNames.get(0));
				pqlName = viewLight.getPqlName();
				desc = viewLight.getViewDef().getDescription();
				if (cat.isDebugEnabled()) {
					cat.debug("desc is " + desc);	
				}
			}
			catch(Exception ex) {
				cat.error("makeReportDefenitionForView on " + viewNames + " failed" , ex);	
			}
		}
		
		 
		ReportDefinition reportDef = new ReportDefinition(title,pqlName);
		reportDef.setPresentationTitle(title);
		reportDef.setPresentationSubTitle(desc); 
		return reportDef;
	}

	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#makeReportTitles
	 */
	public StringVector makeReportTitles(ReportDefinition reportDef , StringVector attrList, int depth , int type) {

		StringVector titles = new StringVector();

		if (cat.isDebugEnabled()) {
			cat.debug("makeReportTitles got depth " + depth);
		}

				
		
		// Creates one ReportNode for each level from 1 to depth, each with one value column per
		// attribute. From level 2 on, each level also gets one ReportRule. The returned titles
		// match the column titles in the same order; depth 0 yields no nodes, columns or titles.
		for(int i=0; i<depth; i++){
			ReportNode node = new ReportNode(1+i);		
			node.setOrder(i+1);

			reportDef.addReportNode(node);

			for (int jj = 0 ; jj < attrList.size() ; jj++) {
				String title;
				
				// Type 0 puts the level and '#' in front of the title. Example: attribute name at
				// level 2 gives "2#name[2]" for type 0 and "name[2]" for any other type.
				if (type == 0) {
					title = String.valueOf(1+i) + '#' + attrList.get(jj) + '[' + String.valueOf(1+i) + ']';					
				}
				else {
					title = attrList.get(jj) + '[' + String.valueOf(1+i) + ']';
				}
	
				
				titles.add(title);
	
				ReportColumn rc = new ReportColumn();
				ReportFunction rf = new ReportFunction("value");
				ReportFunctionParam par = new ReportFunctionParam("attribute");
				par.setValue(attrList.get(jj));
				rf.addParam(par);
				rc.setFunction(rf);
				rc.setTitle(title);
				rc.setOrder(jj+1);
				node.addReportColumn(rc);
			}

			if(i>0){
				// For i = 1 the rule joins nodes 1 and 2, and for i = 2 it joins nodes 2 and 3, so
				// depth d yields d-1 rules.
				ReportRule r = new ReportRule(i, i+1, 2);
				reportDef.addReportRule(r);
			}
		}//for 

		return titles;
	}

	
	/**
	 * Return the value of given symbol for the given attribute.
	 * Enum values are translated to their text.
	 * @param attrName
	 * @param symbol
	 */
	private String getSymbolAttrValForReport(String attrName , MapSymbolNode symbol) {
		
		String res = ""; 
		// The attribute named "day Last Availability" always reports an empty string. So does an
		// attribute that is absent or has a null value.
		if (!attrName.equals("day Last Availability")) {
			
			ObjectStateHolder tmpOSH = symbol.toOSH();
			AttributeStateHolder att = tmpOSH.getAttribute(attrName);
			if ( (att != null) && (att.getValue() != null) ) {
			
				//need to know the type of this attribute
				CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(symbol.getClassName() , att.getName());
				// The type comes from the CMDB class model for the symbol's class, not from the
				// value itself. Type 7 values are read as integers and turned into enum text
				// through their type definition.
				int type = CmdbModelAdapter.toMamType(attrInfo.getResolvedType());
				if (cat.isDebugEnabled()) {
					cat.debug("attr: " + att.getName() + " type " + type);	
				}		
				
				if (type == 7) {
					if (cat.isDebugEnabled()) {
						cat.debug("got enum attribute ");	
					}
				    try {
				        res = CmdbModelAdapter.getEnumValue(att.getTypeDef() , att.getIntegerValue()).toString();
				    }
				    catch(Exception e) {
					    // If the enum lookup fails, the error is logged and the cell stays empty
					    // rather than showing the raw number.
					    cat.error("cant get enum value !!!!!!! " + att.toXmlString());	
				    }
						
				}
				else {
					res = att.getValue().toString();
				}
			}
		}
		
		return res;
	}


	public ObjectStateHolderVector getActiveEventsOfUserViews(Hashtable userViews) {
		
		// userViews maps each view id to a Boolean. A view contributes only when its flag is true
		// and the view itself reports shouldViewGetEvents. Events are merged across views by
		// object id, so each event appears once in the result. Each event carries a mapnode_viewID
		// vector and a mapnode_status vector whose entries line up index by index, one pair per
		// view the event was found in.
		if (cat.isDebugEnabled()) {
			cat.debug("in getActiveEventsOfUserViews");
		}
		
		ObjectStateHolderVector finalResult = new ObjectStateHolderVector();
		
		// Indexes the holders already placed in finalResult, so a later view updates the same
		// holder instead of adding a second copy.
		Hashtable allEvents = new Hashtable();
		
		LayerManager layerManager = getViewQueryEnvironment().getLayerManager();
		CacheManager cacheManager = getViewQueryEnvironment().getCacheManager();
		
		
		//send query to get the active events for every view
		for (Enumeration enumeration = userViews.keys(); 
		     enumeration.hasMoreElements(); ) {
			
			CmdbObjectID viewId = (CmdbObjectID)enumeration.nextElement();
			if (cat.isDebugEnabled()) {
				cat.debug("do for " + viewId);	
			}
			
			// Each view has its own try, so a failure in one view is logged and the other views
			// are still processed.
			try {
				MapView theView = cacheManager.getView(viewId);
					//check if we need to get the events for this view
					Boolean wantEvents = (Boolean)userViews.get(viewId);
					if ( wantEvents.booleanValue() && theView.shouldViewGetEvents() ) {
						ObjectStateHolderVector res = layerManager.getActiveEventsByView(viewId);
						if ( (res != null) && (res.size() > 0) ) {
							//add the view and status info to the event and add to the result.
							for (int j = 0 ; j < res.size() ; j++) {
								ObjectStateHolder ae = res.get(j);
								// root_container holds the object id the event belongs to. Events
								// without it are skipped and get neither a view entry nor a status
								// entry.
								AttributeStateHolder objIDAttr = ae.getAttribute("root_container");
								if (  (objIDAttr != null) && (objIDAttr.getValue() != null) ) {
									CmdbObjectID objId = (CmdbObjectID)objIDAttr.getValue();
									
									//check if already added this ae.	
									CmdbObjectID aeID = ae.getCmdbObjectId();
	
									boolean isExists = allEvents.containsKey(aeID);
									CmdbIdsVector allViewsIds;
									IntegerVector allStatus;
									
									if (isExists) {
										// For a repeat, the holder from the earlier view replaces
										// the one just returned, and its existing vectors are
										// extended.
										ae = (ObjectStateHolder)allEvents.get(aeID);
										allViewsIds = (CmdbIdsVector)ae.getAttribute("mapnode_viewID").getValue();
										allStatus = (IntegerVector)ae.getAttribute("mapnode_status").getValue();
									}
									else {
										allViewsIds = new CmdbIdsVector();
										allStatus = new IntegerVector();
										ae.setAttribute(new AttributeStateHolder("mapnode_viewID", allViewsIds));
										ae.setAttribute(new AttributeStateHolder("mapnode_status", allStatus));
										// The type attribute is set only once, when the event is
										// first seen.
										ae.setAttribute(new AttributeStateHolder("type", new Integer(1)));
										
										allEvents.put(aeID, ae);
										finalResult.add(ae);
									}
									//add the new view.
									allViewsIds.add(viewId);
									
									//add the indication for this event at this view.
									
									IntegerVector pqlnode = new ViewCmdbConverter(getCustomerID()).getNodeNumbersOfObject(theView.getPqlName(), objId);
									// The status is per view. When the object matches a node of
									// the view's PQL, the first matching node number selects the
									// mapping used by getStateInView. Otherwise the event's raw
									// eventbase_severity is stored unchanged.
									if ( (pqlnode != null) && (pqlnode.size()> 0 ) ) {
										//get the mapservers status in this view.
										Integer state = getStateInView(pqlnode.get(0) , theView , ae);
										allStatus.add(state);
									}
									else {
										AttributeStateHolder originalStatusAttr = ae.getAttribute("eventbase_severity");
										allStatus.add(originalStatusAttr.getIntegerValue());
									}
									
								}
								else {
									if (cat.isDebugEnabled()) {
										cat.debug("getActiveEventsOfUserViews didnt get object container - (real object id)");	
									}
								}
							}
							
						}
					}
			}
			catch(Exception e) {
				cat.error("getActiveEventsOfUserViews failed on view " , e);	
			}	
		}
		

		return finalResult;
	}
	

	
	/**
	 * Translate the given raw event severity to the status for the given node number in the given view.
	 * @param pqlNode
	 * @param view
	 * @param myActiveEvent
	 */
	public Integer getStateInView(Integer pqlNode , MapView view, ObjectStateHolder myActiveEvent) {
		// The severity defaults to 1 when the attribute is missing or unreadable. It is then
		// multiplied by the node's status mapping, divided by 100 and truncated. Example: severity
		// 4 and mapping 50 give (int)(4 * 50 / 100.0) = 2, while mapping 100 keeps 4.
		int originalState = 1;
		AttributeStateHolder originalStatusAttr;
		try {
			originalStatusAttr = myActiveEvent.getAttribute("eventbase_severity");
			originalState = originalStatusAttr.getIntegerValue();
		}
		catch(Exception ex) {
			cat.error("didnt got sevirity in active event (put normal as defualt) !! " + myActiveEvent, ex);	
			if (cat.isDebugEnabled()) {
				cat.debug("didnt got sevirity in this ActiveEvent " + myActiveEvent.toXmlString());	
			}
		}

	
		int statusMapping = view.getPqlNodeInfoStatusMapping(pqlNode);
		int objectStatus = (int)(originalState * statusMapping / 100.0); 
		
		return new Integer(objectStatus);
	}


	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getViewsOfObjects
	 */
	public Hashtable getViewsOfObjects(CmdbIdsVector objectIds) throws DortanorException {
		
		// The result maps each object id to the names of the cached views whose PQL contains it;
		// an object found in no view gets no key. Every object is checked against every view with
		// its own isInTql call, so the cost grows as objects times views. A failure is logged and
		// the partial table is returned.
		Hashtable result = new Hashtable();
		try {
			Hashtable allViews = getViewQueryEnvironment().getCacheManager().getAllViews();
			
			for (int i = 0; i < objectIds.size(); i++) {
				CmdbObjectID objId = (CmdbObjectID)objectIds.get(i);
		
				for (Enumeration all = allViews.elements(); all.hasMoreElements(); ) {
						
					MapView currentView = (MapView)all.nextElement();
				
					if (new ViewCmdbConverter(getCustomerID()).isInTql(currentView.getPqlName(), objId)) {
						StringVector viewsForObject = (StringVector)result.get(objId);
						if (viewsForObject == null) {
							viewsForObject = new StringVector();
							result.put(objId, viewsForObject);	
						}
						viewsForObject.add(currentView.getViewName());
					}
				}
				
			}	
		}
		catch(Exception e) {
			cat.error("getViewsofObjects failed",e);
		}
	
		return result;
	}
	
	
	
	/**
	 * Not implemented !!!
	 * Always returns an empty run-time layer.
	 *
	 * @param pqlResult Pql query results
	 * @param pqlName Pql name
	 * @param view view in which to create run-time layer
	 * @param linkDef pate that was used.
	 *
	 * @return an empty layer
	 */
	public Vector createRunTimeLayer(Hashtable pqlResult, String pqlName, MapView view, ILinkDef linkDef) throws DortanorException {
		
		if (cat.isDebugEnabled()) {
			cat.debug("in createRunTimeLayer got pqlResult: " + pqlResult);	
		}
		
		

		return new Vector();
	}



	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getLayer
	 */
	public Vector getLayer(CmdbObjectID layerFatherId , String type , CmdbObjectID viewId , CmdbObjectID symbolId) throws DortanorException {

		if (cat.isDebugEnabled()) {
			cat.debug("in getLayer. layerFatherId: " + layerFatherId + ", viewId: " + viewId + ", symbolId: " + symbolId);	
		}
		
		MapView myView = null;
				
		//get this view
		CacheManager myCach = null;
		try{
		    myCach = getViewQueryEnvironment().getCacheManager();
		}
		catch(Exception e){
		    throw ErrorMsgUtil.getMapServerException(30010, 
					     String.valueOf(layerFatherId));
		}

		// type selects the source. "regular" looks up viewId, "knowledgebase" takes the cached
		// knowledge-base view, and any other string uses layerFatherId as the key of a PQL map. In
		// the last two cases viewId is not used.
		if (type.equals("regular")) {
			myView = myCach.getView(viewId);
		}
		else if (type.equals("knowledgebase")) {
			myView = myCach.getKnoledgeBaseView();
		}
		else {
			myView = myCach.getPqlMap(layerFatherId);
		}
		
		DefaultMutableTreeNode father;
		
		if (myView == null) {			
		    throw ErrorMsgUtil.getMapServerException(30120 , String.valueOf(layerFatherId));	
		}
			
		
		// With a symbolId, the returned layer is the one that holds that symbol, found as its tree
		// parent, and layerFatherId is used only in error messages. Without a symbolId,
		// layerFatherId names the layer node directly.
		if (symbolId != null) {
			if (cat.isDebugEnabled()) {
				cat.debug("get layer with symbolId: " + symbolId);	
			}
        	DefaultMutableTreeNode tmpchild = myView.getTreeNode(symbolId);
        	father = (DefaultMutableTreeNode)tmpchild.getParent();
			if (cat.isDebugEnabled()) {
				cat.debug("found symbol parent: " + father);	
			}             	
		}
		else { //here father is the layer itself
			father = myView.getTreeNode(layerFatherId);	
		}
		
		
		
		// A missing layer node gives a different error while the view is busy, so callers can
		// retry later instead of reloading.
		if (father == null) {
			if (myView.isBusy()) {
				//layer can't be fetched right now
				// , try again later
			    throw ErrorMsgUtil.getMapServerException(30130, String.valueOf(layerFatherId));
			}
			//the layer is not found<BR>
			//the view may be not initialised
			//, try reload it and again later
			throw ErrorMsgUtil.getMapServerException(30010, String.valueOf(layerFatherId));
		}
		
		return getLayerWithNode(father, type, myView);
	}
	
	
	public Vector getLayerWithNode(DefaultMutableTreeNode father , String type , MapView view) throws DortanorException {
		// The father must hold a MapSymbolNode. A null user object gives an empty vector rather
		// than an exception.
		MapSymbolNode fatherN = (MapSymbolNode)father.getUserObject();
		if (fatherN == null) {
			cat.error("getLayer cant find layer: " + father);
			return new Vector();	
		}
		
		CmdbObjectID layerFatherId = fatherN.getSymbolId();
		
		try {
			int chilCount = father.getChildCount();
			
			

			//reject layers that have more children than the configured maximum
			if ( (chilCount > SystemParameters.KEY_MAX_OBJECT_COUNT_GUI_FOR_TS) ) {
			    throw ErrorMsgUtil.getMapServerException(301000, String.valueOf(SystemParameters.KEY_MAX_OBJECT_COUNT_GUI_FOR_TS));
			}
			
			// An empty layer returns no symbols at all, not even a layer symbol.
			if ( chilCount == 0) {
				if (cat.isInfoEnabled()) {
					cat.info("layer is empty. view: " + view.getViewName() + ", fatherId: " + layerFatherId + ", customerId: " + getCustomerID());	
				}
				return new Vector();
			}
			
			//i got the father now get all of its sons
			Vector res = new Vector(); 
			
			
			// Result order: the layer's own SymbolLayer comes first when it has one, then every
			// child symbol in tree order. When there is no SymbolLayer, a new one with this parent
			// id is appended last instead, so callers should not rely on its position.
			SymbolLayer theLayer = fatherN.getLayer();
			if (theLayer != null) {
				res.add(theLayer);
			}
			
		    Enumeration ee = father.children();
		    
		    
		    while (ee.hasMoreElements()) {
		    	DefaultMutableTreeNode cur = (DefaultMutableTreeNode)ee.nextElement();
				SymbolBase curNode = (SymbolBase)cur.getUserObject();
				
				res.add(curNode);
		    }
		  
			//there must be a layer symbol always even if it is empty
			if (theLayer == null) {
				theLayer = new SymbolLayer();
	    		theLayer.setParentId(layerFatherId);
	    		res.add(theLayer);
			}
		
			return res;
		}
		catch(DortanorException ex) {
			// Map-server exceptions raised above, such as the child-count limit, pass through
			// unchanged. Any other failure is turned into the same error used for a missing layer
			// node with this layer id.
			throw ex;	
		}
		catch(Exception ex){
			if (cat.isDebugEnabled()) {
				cat.debug("get layer failed: " + layerFatherId, ex);	
			}
		    throw ErrorMsgUtil.getMapServerException(30010, String.valueOf(layerFatherId));
		}
		
	}


	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getLayerLinkGeneral
	 */
	public Vector getLayerLinkGeneral(CmdbLinkID symbolId, CmdbObjectID viewId, boolean isWithFathers) {
		
		if (cat.isDebugEnabled()) {
			cat.debug("in getLayerLinkGeneral got symbolId: " + symbolId + ", viewId: " + viewId);	
		}
		
		try {
			// The result holds the collected end nodes, then the collected links, then a new empty
			// SymbolLayer. Any failure, including a missing view or link, gives an empty vector.
			MapView myMapView = getViewQueryEnvironment().getCacheManager().getView(viewId);
			
			//section 1: find out what kind of link we have:
			//	     1. link group - recursive get all links with same links from group and brothers.
			//	     2. meta link - recursive only with fathers (get the real link )
			//	     3. regular link.
			
			DefaultMutableTreeNode foundLink = myMapView.getTreeNode(symbolId);
			if (foundLink == null) {
				cat.error("getLinkLayer cant find link " + symbolId + " in view " + viewId);
				return new Vector();
			}
			
			if (cat.isDebugEnabled()) {
				cat.debug("getLayerLinkGeneral found the link");	
			}
			

			MapSymbolLink linkOSH = (MapSymbolLink)foundLink.getUserObject();
			
			String linkClass = linkOSH.getNodeClass();
			if (cat.isDebugEnabled()) {
				cat.debug("link class is " + linkClass);	
			}
			
			// Both tables are keyed by symbol id, so a node or link reached by several paths is
			// stored once. The helpers fill them in place.
			Hashtable allNodes = new Hashtable();
			Hashtable allLinks = new Hashtable();
			
			// A group link is expanded member by member. For an ordinary link, both branches
			// replace a meta link's shown ends with its real ends. isWithFathers decides whether
			// the parent chains from those real ends up to the shown ends are added as well.
			if (linkClass.equals("mapgrouplink")) {
				getLayerLinksForGroup(foundLink , myMapView , allLinks , allNodes, isWithFathers);
			}
			else {
				if (isWithFathers) {
					getLinkLayerWithFathers(foundLink, myMapView , allLinks , allNodes , new HashSet(), true);
				}
				else {
					getLinkLayer(foundLink, myMapView , allLinks , allNodes, true);							
				}
			}
			

			// With the extended flag on, links already in the parent layer that join two collected
			// nodes are added as well.
			if ( SystemParameters.VIEW_GET_LAYER_UNDER_LINK_EXTENDED ) {
						getAllOtherLinksForGetlayerUnderLink(allNodes, allLinks , foundLink);
			}
			
			
			return calcLayerForLinkLayer(allLinks , allNodes);
		}
		catch(Exception e) {
			cat.error("getLayerLinkGeneral failed.", e);	
		}
		return new Vector();
	}
	
	/**
	 * Get all links and there nodes for a given group.
	 * @param foundLink
	 * @param isWithGroups with or without groups (open meta links or not)
	 */
	private void getLayerLinksForGroup(DefaultMutableTreeNode foundLink, MapView myMapView,
			Hashtable allLinks , Hashtable allNodes , boolean isWithGroups) {

		if (cat.isDebugEnabled()) {
			cat.debug("getLayerLinksForGroup for: " + foundLink);
		}
		
		// Shared by every member of the group, so a real end node reached through several member
		// links has its parent chain walked only once.
		HashSet beenThere = new HashSet();
		
		Enumeration e = foundLink.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode curLink = (DefaultMutableTreeNode)e.nextElement();
				
			Hashtable tmpLinks = new Hashtable();
			Hashtable tmpNodes = new Hashtable();
			
			// Without groups, each member is opened to its real ends through getLinkLayer. With
			// groups, the father walk runs with isOpenMetaLink false, so meta members keep their
			// shown ends and no parent chains are added for them.
			if (!isWithGroups) {
				getLinkLayer(curLink, myMapView, tmpLinks, tmpNodes, true);
			}
			else {
				getLinkLayerWithFathers(curLink, myMapView, tmpLinks, tmpNodes, beenThere, false);
			}
			// Each member writes into its own tables first. Merging with putAll lets a later
			// member replace an entry that has the same symbol id.
			if (!tmpLinks.isEmpty()) {
				allLinks.putAll(tmpLinks);
			}
			if (!tmpNodes.isEmpty()) {
				allNodes.putAll(tmpNodes);
			}
		}
	}


	
	/**
	 * Get all links thar connects nodes, that already returnd from getLayerUnderLinkLayer.
	 * This function is used when we already have all the nodes .
	 * Find out the additional links that appear in that area.
	 * @param allNodes
	 * @param allLinks
	 * @param foundLink
	 */
	private void getAllOtherLinksForGetlayerUnderLink(Hashtable allNodes, Hashtable allLinks , DefaultMutableTreeNode foundLink) {
		
		// The search covers the layer that holds the found link: its parent node and every
		// descendant, visited breadth first.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)foundLink.getParent();

		SymbolLink rootlink = (SymbolLink)foundLink.getUserObject();
		if (cat.isDebugEnabled()) {
			cat.debug("in getAllOtherLInksForGetlayerUnderLink for " + rootlink);
		}
		
				
		Enumeration e = root.breadthFirstEnumeration();
		while ( e.hasMoreElements() ) {
			DefaultMutableTreeNode cur = (DefaultMutableTreeNode)e.nextElement();
			
			Object oo = cur.getUserObject();
			// Group links are skipped, and so is the found link itself, matched by symbol id. A
			// link is added only when both its end ids are keys in allNodes and it is not already
			// present, so existing entries are never replaced.
			if ( (oo instanceof SymbolLink) && !(oo instanceof MapLinkGroup) ) {
				SymbolLink link = (SymbolLink)oo;
				if (cat.isDebugEnabled()) {
					cat.debug("do for " + link);
				}
				if ( !link.getSymbolId().equals(rootlink.getSymbolId()) ) {
					//link != rootlink
					if ( (allNodes.containsKey(link.getEnd1())) && (allNodes.containsKey(link.getEnd2())) ) {
						if ( !allLinks.containsKey(link.getSymbolId()) ) {
							allLinks.put(link.getSymbolId() , link);	
							if (cat.isDebugEnabled()) {
								cat.debug("!! added link " + link);		
							}
						}
					}
				}
			}//if link
		
		}//while
		
	}
	
	
	
	/**
	 * at the end i have all the links and nodes of the link layer.
	 * calculate the layer from this.
	 * @param links
	 * @param nodes
	 */
	private Vector calcLayerForLinkLayer(Hashtable links , Hashtable nodes ) {
		try {
			
			if (cat.isDebugEnabled()) {
				cat.debug(" in calcLayerForLinkLayer ");	
			}
			
			// Nodes come first, then links, then one new empty SymbolLayer. The order inside each
			// group follows Hashtable iteration.
			Vector result = new Vector();
			Vector allLinks = new Vector(links.values());
			Vector allNodes = new Vector(nodes.values());
			
	    	SymbolLayer aLayer = new SymbolLayer();
	    	
			result.addAll(allNodes);
			result.addAll(allLinks);
			result.add(aLayer);
	    	
			return result;
		}
		catch(Exception e) {
			cat.error(" calcLayerForLinkLayer failed.", e);				
		}
		return new Vector();
	}
	
	

	/**
	 * get all the fathers of the link plus the links between them (including the original link)
	 * @param foundLink
	 */
	private void getLinkLayerWithFathers(DefaultMutableTreeNode foundLink , MapView myMapView,
		Hashtable links , Hashtable nodes, HashSet alreadyBeenThere, boolean isOpenMetaLink) {
		if (cat.isDebugEnabled()) {
			cat.debug("in getLinkLayerWithFathers ");	
		}

		try {
			// Meta links go to the father walk. Any other link contributes only itself and its two
			// end nodes. Exceptions are logged, and the tables keep whatever was filled before
			// them.
			SymbolBase linkOSH = (SymbolBase)foundLink.getUserObject();
			
			if (cat.isDebugEnabled()) {
				cat.debug("i got " + linkOSH);	
			}

			//now check if it is a regular link or a meta link
			if (linkOSH instanceof MapSymbolLinkMeta) {
				getMetaLinkLayerWithFathers(foundLink , myMapView , links, nodes, alreadyBeenThere, isOpenMetaLink);
			}
			else {
				getLinkLayer(foundLink, myMapView , links , nodes , true);
			}
			
		}
		catch(Exception e) {
			cat.error("ViewManagerDAO.getLinkLayerWithFathers failed !",e);
		}
	}

	
	/**
	 * get all the fathers of a meta link , after getting the fathers get the real link and its fathers	 
	 * @param foundLink
	 */
	private void getMetaLinkLayerWithFathers(DefaultMutableTreeNode foundLink, MapView myMapView , 
		Hashtable links, Hashtable nodes , HashSet alreadyBeen , boolean isOpenMetaLink) {
	
		if (cat.isDebugEnabled()) {
			cat.debug("in getMetaLinkLayerWithFathers");
		}
		
		// getEnd1 and getEnd2 are the shown end symbols, which are where each father walk stops.
		// getRealEnd1 and getRealEnd2 are the nodes each walk starts from. The meta link itself is
		// added first, opened to its real ends only when isOpenMetaLink is true.
		MapSymbolLinkMeta foundl = (MapSymbolLinkMeta)foundLink.getUserObject();
		CmdbObjectID end1Symbolid = foundl.getEnd1();  
		CmdbObjectID end2Symbolid = foundl.getEnd2();  
		if (cat.isDebugEnabled()) {
			cat.debug("end1symbolid: " + end1Symbolid + ", end2symbolid: " + end2Symbolid);	
		}			
	    
		//get the fathers of the meta link symbol.
		getLinkLayer(foundLink, myMapView , links , nodes , isOpenMetaLink);
		
		if (isOpenMetaLink) {
			// alreadyBeen is keyed by the real end nodes' symbol ids, so a repeat within the same
			// group skips the walk. Example: two meta links that share real end R walk R's chain
			// once.
			DefaultMutableTreeNode node1 = myMapView.getTreeNode(foundl.getRealEnd1());
			DefaultMutableTreeNode node2 = myMapView.getTreeNode(foundl.getRealEnd2());
			
			CmdbObjectID node1Id = ((SymbolNode)node1.getUserObject()).getSymbolId();
			CmdbObjectID node2Id = ((SymbolNode)node2.getUserObject()).getSymbolId();
			
		
			//get the fahters and the links beetwen them and their fathers .
			if ( !alreadyBeen.contains(node1Id) ) {	
				getAllFathersAndLinks(end1Symbolid, node1, myMapView, links ,nodes);
				
				alreadyBeen.add(node1Id);
			}
			if ( !alreadyBeen.contains(node2Id) ) {
				getAllFathersAndLinks(end2Symbolid , node2, myMapView, links ,nodes );
				alreadyBeen.add(node2Id);
			}
		}
		
	}

	
	private void getAllFathersAndLinks(CmdbObjectID paramFatherSymbolId, DefaultMutableTreeNode nodeChild, 
		MapView myMapView, Hashtable links , Hashtable nodes) {
		
		if (cat.isDebugEnabled()) {
			cat.debug(" in getAllFathersAndLinks ");
		}
		
		// Climbs one parent per pass from nodeChild. Each pass adds the child and parent nodes and
		// the links between them. The climb stops once the parent just added has symbol id
		// paramFatherSymbolId, or when it passes the root. Example: C under B under A, with A as
		// the target. The first pass adds C, B and the links C–B; the second adds B, A and the
		// links B–A, then it stops.
		String pqlName = myMapView.getPqlName();
		DefaultMutableTreeNode curChild = nodeChild;
		CmdbObjectID parentId = null;
		
		//iterate all fathers until you reach the father node
		try {
			do {
			    // Rebuilt on each pass. It maps the CMDB object ids of child and parent to their
			    // symbol ids, so createTempLinks can turn CMDB link ends back into symbol ids. A
			    // MapGroup uses its symbol id as its object id.
			    Hashtable convert = new Hashtable();
			    DefaultMutableTreeNode father = null;
			    
			    if ( !curChild.isRoot() ) {
				father = (DefaultMutableTreeNode)curChild.getParent();
				if (cat.isDebugEnabled()) {
					cat.debug("got father " + father);	
				}
				MapSymbolNode fatherN = (MapSymbolNode)father.getUserObject();
			    
				// A mapview parent adds nothing and leaves parentId unchanged; the climb just
				// moves up to it.
				if (!fatherN.getNodeClass().equals("mapview")) {
					CmdbObjectID fatherSymbolId = fatherN.getSymbolId();
					
					CmdbObjectID fatherObjectId;
					if (fatherN instanceof MapGroup) {
						fatherObjectId = fatherSymbolId;
					}
					else {
						fatherObjectId = fatherN.getObjectId();
					}
					
					convert.put(fatherObjectId, fatherSymbolId);
					if (cat.isDebugEnabled()) {
						cat.debug("put father " + fatherObjectId);	
					}
					int fatherPqlNode = fatherN.getPqlId();
					
					
					parentId = fatherN.getSymbolId(); 
				
					SymbolNode childN = (SymbolNode)curChild.getUserObject();
					CmdbObjectID childSymbolId = childN.getSymbolId();
					
					CmdbObjectID childObjectId;
					if (childN instanceof MapGroup) {
						childObjectId = childSymbolId;
					}
					else {
						childObjectId = childN.getObjectId();
					}
					convert.put(childObjectId, childSymbolId);
					if (cat.isDebugEnabled()) {
						cat.debug("put child " + childObjectId);	
					}
					
					
					nodes.put(childSymbolId, childN);
					nodes.put(fatherSymbolId, fatherN);
					if (cat.isDebugEnabled()) {
						cat.debug("node father: " + fatherN + ", node child: " + childN);	
					} 
				
					String fatherClass = fatherN.getNodeClass(); 
					String childClass = childN.getNodeClass();
				
					TqlModifiableResultMap pqlLinks = null;
					boolean isNoResultFromPql = true;
					
					// Links are fetched from the CMDB only when neither end is a mapgroup. The
					// query uses both ends' object ids and PQL node numbers within the view's PQL.
					if ( (!fatherClass.equals("mapgroup")) && (!childClass.equals("mapgroup")) ) {
					    int childPqlNode = childN.getPqlId();
					    if (cat.isDebugEnabled()) {
					    	cat.debug("getObjectLinks with " + "childObjectId: " + childObjectId + ", childPqlNode: " + childPqlNode + ", fatherObjectId: " + fatherObjectId + ", fatherPqlNode: " + fatherPqlNode);	
					    }
					
					    try {
						TqlResultMap pqlLinksTmp = new ViewCmdbConverter(getCustomerID()).getLinksBetweenObjects(pqlName, childObjectId, childPqlNode, fatherObjectId, fatherPqlNode);
						pqlLinks = TqlResultFactory.createModifiableResultMap(pqlLinksTmp);		
					    }
					    catch(Exception e) {
					    	cat.error("getObjectLinks failed for pql " + pqlName, e);	
					    }
					    if (pqlLinks != null) {
					    	isNoResultFromPql = false;
					    }
					    else { 
					    	if (cat.isDebugEnabled()) {
					    		cat.debug("no pql results so i will add a link");	
					    	}	
					    }
					}
					
					// When the query was skipped for a group, or left pqlLinks null, one link of
					// class "link" with a new id joins child to parent under pattern element 1.
					// Such a step still yields a link.
					if (isNoResultFromPql) {
					    //in case of mapgroup or nothing found from pql
					    //i need to link between to exising objects anyway !!!!!!!
					    if (cat.isDebugEnabled()) {
					    	cat.debug("no result from pql ... ");	
					    }	
					    CmdbLink link = CmdbLinkFactory.createLink(CmdbLinkID.Factory.createLinkID() , childObjectId , fatherObjectId , "link");
					    pqlLinks = TqlResultFactory.createModifiableResultMap();
					    
					    PatternElementNumber el = PatternElementNumberFactory.createElementNumber(1);
					    pqlLinks.addLink(el , link);
					    
					    if (cat.isDebugEnabled()) {
					    	cat.debug("i created the link: " + link);	
					    }
					
					}
				
					if (cat.isDebugEnabled()) {
						cat.debug("pqlLinks " + pqlLinks);
					}
					Hashtable tmplinks = createTempLinks(pqlLinks , convert , myMapView);
					links.putAll(tmplinks);
					
				}
			    }
			    curChild = father;
			}
			while ( (!parentId.equals(paramFatherSymbolId)) && (curChild != null) );
		}
		catch(Exception e) {
			cat.error("ViewManagerDAO.getAllFathersAndLinks failed !",e);
		}
	}
	
	

	private Hashtable createTempLinks(TqlResultMap pqlLinks , Hashtable convert , MapView view) {
		
		if (cat.isDebugEnabled()) {
			cat.debug(" in createTempLinks " );	
		}
		
		// Every CMDB link in every result entry becomes a MapSymbolLink built by
		// ViewUtils.createMapServerLink. Its ends are translated through convert, and the entry's
		// pattern element number is kept. Results are keyed by the new symbol's id, and a failure
		// part way returns the links built so far.
		Hashtable result = new Hashtable();
		
		try {
			ReadOnlyIterator linkResultEntryIterator = pqlLinks.getLinkResultEntryIterator();
			while (linkResultEntryIterator.hasNext()) {
				CmdbLinkResultEntry resultEntry = (CmdbLinkResultEntry) linkResultEntryIterator.next();
				CmdbLinks links = resultEntry.getLinks();
				PatternElementNumber elementNumber = resultEntry.getElementNumber();
				ReadOnlyIterator linksIter = links.getLinksIterator();
				while(linksIter.hasNext()){
					CmdbLink curLink = (CmdbLink) linksIter.next();
					CmdbObjectID realEnd1 = curLink.getEnd1();
					CmdbObjectID realEnd2 = curLink.getEnd2();
					CmdbObjectID symbol1Id = (CmdbObjectID)convert.get(realEnd1);
					CmdbObjectID symbol2Id = (CmdbObjectID)convert.get(realEnd2);
					MapSymbolLink symbolLink = ViewUtils.createMapServerLink(view  , symbol1Id , symbol2Id , null , curLink , elementNumber , MapSymbolLink.LINK_NO_BROTHER  , getViewQueryEnvironment());
					if (cat.isDebugEnabled()) {
						cat.debug("@ created map link " + symbolLink);	
					}			
					result.put(symbolLink.getSymbolId() , symbolLink);
				}
			}
			
		}
		catch(Exception e) {
			cat.error("ViewManagerDAO.createTempLinks failed !",e);
		}
		
		return result;
	}
	
	
	/**
	 * Put the given link and its two end nodes into the links and nodes tables.
	 * @param foundLink
	 * @param myMapView
	 * @param isOpenMetaLink
	 */
	private void getLinkLayer(DefaultMutableTreeNode foundLink , MapView myMapView, Hashtable links , Hashtable nodes, boolean isOpenMetaLink) {
		if (cat.isDebugEnabled()) {
			cat.debug(" in getLinkLayer ");	
		}

		
		try {
			// Adds one link and its two end nodes. An opened meta link becomes a new MapSymbolLink
			// copied from the meta symbol and given its real ends. Otherwise the cached link
			// object itself goes into the table, so the end rewrites below change that cached
			// symbol.
			MapSymbolLink linkS = (MapSymbolLink)foundLink.getUserObject();
			
			if (cat.isDebugEnabled()) {
				cat.debug(" getLinkLayer link class is: " + linkS.getClass());	
			}

			
    		CmdbObjectID end1Id;
    		CmdbObjectID end2Id;
    		
    		MapSymbolLink newLink;
    		if ( (linkS instanceof MapSymbolLinkMeta) && isOpenMetaLink) {
    			MapSymbolLinkMeta meta = (MapSymbolLinkMeta)linkS;
	
    			end1Id = meta.getRealEnd1();
	    	    end2Id = meta.getRealEnd2();
	    	    
	    	    newLink = new MapSymbolLink(meta);
	    	    newLink.setEnd1(end1Id);
	    	    newLink.setEnd2(end2Id);
    		}
    		else {
    			end1Id = linkS.getEnd1();
	    	    end2Id = linkS.getEnd2();			
    			newLink = linkS;
    		}

    		if (cat.isDebugEnabled()) {
    			cat.debug(" got end1Id: " + end1Id + ", end2Id " + end2Id);
    		}
    		// Ends are resolved through the tree. If an end has no tree node, the failure is
    		// caught and logged, and neither this link nor its nodes are added.
    		DefaultMutableTreeNode node1 = myMapView.getTreeNode(end1Id);
    		DefaultMutableTreeNode node2 = myMapView.getTreeNode(end2Id);

    		MapSymbolNode nodeS1 = (MapSymbolNode)node1.getUserObject();
    		MapSymbolNode nodeS2 = (MapSymbolNode)node2.getUserObject();
    		
    		// Rewriting an end to the symbol id of the node actually found keeps the stored link
    		// pointing at the same ids under which its nodes are stored below.
    		CmdbObjectID nodeS1Id = nodeS1.getSymbolId();
    		CmdbObjectID nodeS2Id = nodeS2.getSymbolId();
    		
    		//replace link ends that differ from the current symbol ids of the end nodes.
    		if ( !nodeS1Id.equals(end1Id) ) {
    			newLink.setEnd1(nodeS1Id);
    			if (cat.isDebugEnabled()) {
    				cat.debug("set link end1 for " + end1Id + " to " + nodeS1Id);	
    			}
    		}
    		if ( !nodeS2Id.equals(end2Id) ) {
    			newLink.setEnd2(nodeS2Id);
    			if (cat.isDebugEnabled()) {
    				cat.debug("set link end2 for " + end2Id + " to " + nodeS2Id);	
    			}
    		}
    		
    		if (cat.isDebugEnabled()) {
    			cat.debug(" found both nodes !! ");
    		}
    		links.put(newLink.getSymbolId() , newLink);
    		nodes.put(nodeS1Id, nodeS1);
    		nodes.put(nodeS2Id, nodeS2);
    		
		}
		catch(Exception e) {
			cat.error(" getLinkLayer failed.", e);				
		}
	}

	
	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getObjectAttributesForWeb
	 */
	public ObjectStateHolder getObjectAttributesForWeb(CmdbObjectID objId, String className , boolean isWithTypeDef) {
		
		// Requests every attribute the class model lists for className, reads the object through
		// WorldSelectorDAO, and rebuilds it with display values. attributes_defs is always
		// attached; type_defs is attached only when isWithTypeDef is set.
		if (cat.isDebugEnabled()) {
			cat.debug("getObjectAttributesForWeb. objId: " + objId + ", className: " + className);
		}

				
			
		ObjectStateHolder newResult = new ObjectStateHolder(); 
		ObjectStateHolderVector allTypeDefs = new ObjectStateHolderVector();
		ObjectStateHolderVector allAttInfos = new ObjectStateHolderVector();
		
		try {	
			//get the format 
			ObjectLayout resultFormat = new ObjectLayout();
			
			// An unknown class or a failed read is logged. The result then keeps whatever was set
			// before the failure, down to an empty holder that has only the definition attributes.
			CmdbClass ci = ((CmdbClassModelQuery)getViewQueryEnvironment().getClassModel()).getClass(className);
			
		
			
			
			ReadOnlyIterator allAttrs = ci.getAllAttributes().getIterator();
			while ( allAttrs.hasNext() ) {
				CmdbAttribute curInfo = (CmdbAttribute)allAttrs.next();
				resultFormat.add(curInfo.getName());
			}
			
			ObjectStateHolder toFind = new ObjectStateHolder(className ,6, objId);
			
			if (cat.isDebugEnabled()) {
				cat.debug("getObjectAttributesForWeb to find: " + toFind.toXmlString());
			}
			
			
			if (cat.isDebugEnabled()) {
				cat.debug("result format " + resultFormat);
			}
			
			ObjectStateHolder result = WorldSelectorDAO.getInstance().getObject(toFind , resultFormat);
			
			if (cat.isDebugEnabled()) {
				cat.debug("get from db " + result.toXmlString());
			}
			
			
			//make a list where enums are translated to strings !
			newResult = new ObjectStateHolder(result.getObjectClass(),result.getSubSystem() , result.getCmdbObjectId());
			
			Iterator ii = result.getAttributeAll().iterator();
			while (ii.hasNext()) {
				AttributeStateHolder curAttr = (AttributeStateHolder)ii.next();
				String attrName = curAttr.getName();
				
				CmdbAttribute info = CmdbModelAdapter.getAttribute(result.getObjectClass(), attrName);
				int type = CmdbModelAdapter.toMamType(info.getResolvedType());
				
				
				Object value = curAttr.getValue();
				
				
				// Null values become a single space, type 6 values become "True" or "False", and
				// type 7 integers become enum text. Any other value passes through unchanged.
				if (value == null) {
				    value = " ";	
				}				
				else {
					//see if Enum or Boolean and get the real value
					if (type == 6) {
					    value = curAttr.getBooleanValue() ? "True" : "False";
					}
					else if (type == 7) {
					    String typeDefName = CmdbModelAdapter.getType(info);
					    value = CmdbModelAdapter.getEnumValue(typeDefName, curAttr.getIntegerValue());
					    
					    //may be need to send type definitions to GUI
					    if (isWithTypeDef) {
					    	// For each enum attribute, a categoryDefinition holder carries the
					    	// attribute name and its type definition, so the client receives the
					    	// whole set of choices.
					    	ObjectStateHolder tmp = new ObjectStateHolder("categoryDefinition", 7);
					    	tmp.setAttribute(new AttributeStateHolder("name" , attrName));
					    	tmp.setAttribute(new AttributeStateHolder("data" , CmdbModelAdapter.toTypeDefOSH(typeDefName)));
					    	allTypeDefs.add(tmp);
					    }
					}
				}
				
				//also add the attribute info of this attribute
				allAttInfos.add(CmdbModelAdapter.toOSHGui(info.getName()));
				
				//put this value instead of the old one !
				newResult.setAttribute(new AttributeStateHolder(attrName , value));
			}
		}
		catch(Exception e) {
			cat.error("ViewManagerDAO.getObjectAttributesForWeb failed !",e);
		}
		
		//add type_defs to resultObject
		if (isWithTypeDef) {
			try {
				newResult.setAttribute(new AttributeStateHolder("type_defs" , allTypeDefs)); 
			}
			catch (DortanorIllegalParameterException e){
				cat.error("getObjectAttributesForWeb cant add typeDefs ",e);
			}
		}

		//add the attributes_defs to resultnew oject
		try {
			newResult.setAttribute(new AttributeStateHolder("attributes_defs" , allAttInfos)); 
		}
		catch(DortanorIllegalParameterException e){
			cat.error("getObjectAttributesForWeb cant add attribute defs ",e);
		} 		

		return newResult;
	}


	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#findMapServerObject
	 */
	public Vector findMapServerObject(CmdbObjectID realObjectId, CmdbObjectID viewId, int pqlGroupId , boolean isWithPqlGroup , Vector nodesVector) throws DortanorException {
		// There are two lookups. With isWithPqlGroup, the symbol id is computed from the view,
		// object and group number and looked up directly, and null is returned when it is absent.
		// Otherwise the whole tree is scanned, and an empty vector means no match. When given,
		// nodesVector receives the tree nodes in the same order as the returned symbols.
		Vector res = new Vector();
		
		CacheManager myCach = getViewQueryEnvironment().getCacheManager();
		MapView myView = myCach.getView(viewId);

		
		if (isWithPqlGroup) {
			DataFactory dataFactory = DataFactoryCreator.create(getViewQueryEnvironment().getClassModel());
			CmdbObjectID symbolId = SymbolFactory.getObjectSymbolId(viewId , realObjectId , new Integer(pqlGroupId) , null , dataFactory); 
			
        	DefaultMutableTreeNode obj = myView.getTreeNode(symbolId);
			if (cat.isDebugEnabled()) {
				cat.debug("try to find node : symbolid " + symbolId + " view name " + myView.getViewName() + "realObjectId " + realObjectId + " pqlGroupId " + pqlGroupId);	
			}
			
        	if (obj == null) {
        		return null;
        	}
        	res.add(obj.getUserObject());
        	if (nodesVector != null) {
        		nodesVector.add(obj);
        	}
        	
        	// The soft links of a found node follow the node itself, in both the result and
        	// nodesVector.
        	Vector softs = getSoftLinks(obj, myView);
        	if (softs != null) {
	        	for (int i = 0 ; i < softs.size(); i++) {
	        		DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode)softs.get(i);
	        		res.add(defaultMutableTreeNode.getUserObject());
	        	}
        	
	        	if (nodesVector != null) {
	        		nodesVector.addAll(softs);
	        	}
        	}
        	
		}
		else	{
        	// The scan compares real ids: the object id for node symbols and the link id for every
        	// other symbol. pqlGroupId is not used on this path.
        	DefaultMutableTreeNode root = myView.getViewTreeRoot();
        	Enumeration e = root.breadthFirstEnumeration();
       		while (e.hasMoreElements()) {
       			DefaultMutableTreeNode cur = (DefaultMutableTreeNode)e.nextElement();
       			SymbolBase curObj = (SymbolBase)cur.getUserObject();
       			
       			//find the real id
       			Object realId;
       			if ( curObj instanceof SymbolNode ) {
       				realId = ((SymbolNode)curObj).getObjectId();		
       			}
       			else {
       				realId = ((SymbolLink)curObj).getLinkId();
       			}
       			
       			if (realObjectId.equals(realId)) {
       				res.add(curObj);
	       			if (nodesVector != null) {
	       				nodesVector.add(cur);
	       			}
       			}
       		}
        }	
				
		
		return res;
	}
	
	
	
	/**
	 * Get all the soft links of the given node
	 * @param node
	 * @param view
	 */
	private Vector getSoftLinks(DefaultMutableTreeNode node, MapView view) {
		try {
			SymbolBase symbol = (SymbolBase)node.getUserObject();
			// Only node symbols can have soft links. Any other symbol, or any failure, gives null,
			// which callers treat as none.
			if (!(symbol instanceof SymbolNode) ) { 
				return null;
			}
			MapSymbolNode  symbolN = (MapSymbolNode  )symbol;
			
			return ViewUtils.getSoftLinkOfSymbol(symbolN, view);
		}
		catch(Exception e) {
			cat.error("get soft links failed: " , e);	
		}
		return null;
	}	
	
	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#findMapServerLink
	 */
	public Vector findMapServerLink(CmdbLinkID realLinkId, CmdbObjectID viewId, int pqlGroupId , CmdbObjectID end1SymbolId , CmdbObjectID end2SymbolId , boolean isWithPqlGroup , Vector nodesVector) throws DortanorException {
		// Same two modes as findMapServerObject. The direct lookup also needs both end symbol ids
		// to compute the link symbol id. The scan matches only link symbols, by real link id, and
		// no soft links are added.
		Vector res = new Vector();
		
		CacheManager myCach = getViewQueryEnvironment().getCacheManager();
		MapView myView = myCach.getView(viewId);

		if (isWithPqlGroup) {
			DataFactory dataFactory = DataFactoryCreator.create(getViewQueryEnvironment().getClassModel());
			CmdbLinkID symbolId = SymbolFactory.getLinkSymbolId(viewId , realLinkId , new Integer(pqlGroupId) , end1SymbolId , end2SymbolId, dataFactory); 
			
	        DefaultMutableTreeNode obj = myView.getTreeNode(symbolId);
	        if (obj == null) {
	        	return null;
	        }
	        SymbolLink ob = (SymbolLink)obj.getUserObject();
	        res.add(ob);
	        if (nodesVector != null) {
	        	nodesVector.add(obj);
	        }
		} 
    	else {
        	DefaultMutableTreeNode root = myView.getViewTreeRoot();
       		Enumeration e = root.breadthFirstEnumeration();
      		while (e.hasMoreElements()) {
      			DefaultMutableTreeNode cur = (DefaultMutableTreeNode)e.nextElement();
      			SymbolBase curObj = (SymbolBase)cur.getUserObject();
    			
      			if ( curObj instanceof SymbolLink ) {
      				//find the real id
	       			
	       			CmdbLinkID realId = ((SymbolLink)curObj).getLinkId();	
	       			if (realLinkId.equals(realId)) {
	       				res.add(curObj);
		       			if (nodesVector != null) {
		       				nodesVector.add(cur);
		       			}
	       			}
      			}
       		}
    	}
		return res;
	}
	
	
	
	/**
	 * Return the symbol ids of the two father nodes of the given end points.
	 * Last element in the vector is the layer symbol id.
	 * @param objId1
	 * @param objId2
	 * @param viewId
	 * @throws Exception
	 */
	public Vector getMetaLink(CmdbObjectID objId1 , CmdbObjectID objId2 , CmdbObjectID viewId) throws Exception {
		// Both paths start at the view root. The deepest shared symbol is their lowest common
		// ancestor. The element after it in each path is the ancestor of each object inside that
		// layer, and these two become the meta link's ends. Example: paths [V, A, B, x] and [V, A,
		// C, y] share A at index 1, which gives ends B and C and, from B's parent id, layer A.
		Vector fathersObj1 = getFathersUntilView(objId1, false/*isWithOutView*/ , viewId);
		Vector fathersObj2 = getFathersUntilView(objId2, false/*isWithOutView*/ , viewId);
		
		//find the nodes that are parent of objId1 and objId2 that have the same father
		int [] res = checkForSameFather(fathersObj1, fathersObj2);
		if (res != null) {
			int indexFather1 = res[0];
			int indexFather2 = res[1];
			
			SymbolNode endObj1 = (SymbolNode)fathersObj1.get(indexFather1+1);	
			SymbolNode endObj2 = (SymbolNode)fathersObj2.get(indexFather2+1);
			
			CmdbObjectID linkLayerId = endObj1.getParentId();
			
			Vector finalResult = new Vector();
			finalResult.add(endObj1.getSymbolId()); 
			finalResult.add(endObj2.getSymbolId());	
			finalResult.add(linkLayerId);
			
			return finalResult;
		}
		
		// Paths with nothing in common, not even the view root, end in this exception.
		throw new Exception("layerManager :: getMetaLink :: cant find same father in checkForSameFather");
	}
	
	
	/**
	 * Find the indexes of two objects that has the same father 
	 * @param fathersObj1
	 * @param fathersObj2
	 */
	public int[] checkForSameFather(Vector fathersObj1 , Vector fathersObj2) {
		
		// Scans the first path from its deepest element upward and, for each element, the second
		// path from its deepest upward. The first match is therefore the deepest element of the
		// first path that also occurs in the second. Symbols that are neither nodes nor links are
		// skipped. Returns the two indexes, or null when nothing matches.
		for (int i = fathersObj1.size() - 1; i >= 0; i--) {
			SymbolBase curObj1 = (SymbolBase)fathersObj1.get(i);
			
			Object obj1SymbolId = null;
			if (curObj1 instanceof SymbolNode) {
				obj1SymbolId = ((SymbolNode)curObj1).getSymbolId();
			}
			else if (curObj1 instanceof SymbolLink) {
				obj1SymbolId = ((SymbolLink)curObj1).getSymbolId();	
			}

			if ( obj1SymbolId != null ) {
			
				for (int j = fathersObj2.size() - 1; j >= 0; j--) {
					SymbolBase curObj2 = (SymbolBase)fathersObj2.get(j);
					
					Object obj2SymbolId = null;
					if (curObj2 instanceof SymbolNode) {
						obj2SymbolId = ((SymbolNode)curObj2).getSymbolId();
					}
					else if (curObj2 instanceof SymbolLink) {
						obj2SymbolId = ((SymbolLink)curObj2).getSymbolId();	
					}					
					
					if (obj1SymbolId.equals(obj2SymbolId)) {
						int [] results = new int[2];
						results[0] = i;
						results[1] = j;
						return results;
					}
				}
			}
		}
		
		return null;
	}


	
	/**
	 * Find all the fathers of the given map server object until the view.
	 * @param mapServerObj
	 * @param viewId
	 * @return a vector containing the tree path of the object, starting at the root.
	 */
	public Vector getFathersUntilTheViewForUser(SymbolBase mapServerObj , CmdbObjectID viewId) throws Exception {
		if (cat.isDebugEnabled()) {
			cat.debug("in getFathersUntilTheViewForUser");
		}
		
		// The given symbol is looked up again in this view by its symbol id; its class is used
		// only in log messages. Returns the root-first path including the view root, or an empty
		// vector when the symbol is absent.
		CmdbObjectID objectId = ((SymbolNode)mapServerObj).getSymbolId();
		String oClass = mapServerObj.getNodeClass();
		
		//here i find the object in the given view.
		SymbolNode mapObject = (SymbolNode)findObject(objectId, oClass, viewId);
		
		if (mapObject == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("getFathersUntilTheViewForUser didnt find: " + objectId + " class: " + oClass);	
			}
			return new Vector();
		}
		
		Vector fathers = new Vector();	
		Vector tmp = getFathersUntilView(mapObject.getSymbolId(), false/*isWithOutView*/ , viewId);
		if (tmp != null) {
			fathers.addAll(tmp);
		}
		return fathers;
	}
	
	
	/**
	 * Find all the fathers of the first map server object of the given real object until the view.
	 * @param realObjectId
	 * @param viewId
	 * @param symbolIdToGet receives the symbol id of the chosen map server object
	 * @return a vector containing the tree path of the object, starting at the root.
	 */
	public Vector getFathersUntilTheViewForUser(CmdbObjectID realObjectId, CmdbObjectID viewId , Vector symbolIdToGet) throws Exception {
		if (cat.isDebugEnabled()) {
			cat.debug("in getFathersUntilTheViewForUser for real object");	
		}
		
		// Searches the whole tree by real id, without a PQL group, and takes the first match in
		// breadth-first order, which is the shallowest occurrence.
		Vector mapServerObj = findMapServerObject(realObjectId, viewId, 0, false, null);
		
		
		if ( (mapServerObj != null) && (mapServerObj.size() >= 1)) {
			
			
			//choose the first node
			SymbolBase firstMapServerObj = (SymbolBase)mapServerObj.get(0);
			
			MapView myView = getViewQueryEnvironment().getCacheManager().getView(viewId);
			
			DefaultMutableTreeNode myNode;
			if ( firstMapServerObj instanceof SymbolNode ) {
				myNode = myView.getTreeNode(((SymbolNode)firstMapServerObj).getSymbolId());
			}
			else {
				myNode = myView.getTreeNode(((SymbolLink)firstMapServerObj).getSymbolId());
			}
			
			DefaultMutableTreeNode myNodeParent = (DefaultMutableTreeNode) myNode.getParent();
			Object userObj = myNodeParent.getUserObject();
			
			// A match that sits inside a link group is replaced by the group, so the returned path
			// and symbol id refer to the group symbol.
			if (userObj instanceof MapLinkGroup)	{
				firstMapServerObj = (SymbolBase) userObj;
			}
			
			if ( firstMapServerObj instanceof SymbolNode ) {
				// The chosen symbol id is appended to the caller's vector as a second result.
				symbolIdToGet.add(((SymbolNode)firstMapServerObj).getSymbolId());
			}
			else {
				symbolIdToGet.add(((SymbolLink)firstMapServerObj).getSymbolId());
			}
				
			return getFathersUntilTheViewForUser(firstMapServerObj, viewId);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("getFathersUntilTheViewForUser didnt find map server object");
		}	
		return new Vector();
	}	
	
	
	/**
	 * Returns the symbols on the path from the view root down to objectId, root first;
	 * isWithOutView leaves the root out. A missing node or root gives an empty vector. When the
	 * node is the root itself, the result is that root alone, or empty with isWithOutView.
	 */
	private Vector getFathersUntilView(CmdbObjectID objectId, boolean isWithOutView , CmdbObjectID viewId) throws Exception {
		Vector res = new Vector();
		MapView myView = getViewQueryEnvironment().getCacheManager().getView(viewId);

        DefaultMutableTreeNode myNode = myView.getTreeNode(objectId);
      
		DefaultMutableTreeNode root = myView.getViewTreeRoot();
		if ( (myNode != null) && (root != null) ) {
			
				if (myNode == root) {
					if (isWithOutView) {
						return res;
					}else {
						res.add(root.getUserObject());
						return res;
					}
				}
				else {
					TreeNode[] fathres = myNode.getPath();
					
					for (int j = 0; j < fathres.length; j++) {
						TreeNode cur = fathres[j];
						DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)cur;
						SymbolBase curObj = (SymbolBase)curNode.getUserObject();
						
						if (isWithOutView) {
							if ( root != curNode) {
								res.add(curObj);	
							}
						}
						else {
							res.add(curObj);
						}
					}
					return res;			
				}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("node or root are null !! for " + objectId);	
		}
		return res;
	}
	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#findObject
	 */
	public SymbolBase findObject(CmdbObjectID objectId, String classType , CmdbObjectID viewId) throws Exception {
		if (cat.isDebugEnabled()) {
			cat.debug("----- >> in findObject. objectId: " + objectId + ", classType: " + classType + ", viewId: " + viewId);	
		}
		
		MapView myView = getViewQueryEnvironment().getCacheManager().getView(viewId);

        
        // classType is only logged; the lookup uses the id alone.
        DefaultMutableTreeNode obj = myView.getTreeNode(objectId);
        if (obj == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("findObject didnt find: " + objectId );	
			}
        	return null;
		}
		return (SymbolBase)obj.getUserObject();
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getLayerForWebClient
	 */
	public ObjectStateHolderVector getLayerForWebClient(CmdbObjectID viewId , CmdbObjectID layerId , String attributeName , int start , int sizeOfBulk , boolean isWithIndicator , boolean isAscending) throws DortanorException {

			
				
			if (cat.isDebugEnabled()) {
					cat.debug("in getLayerForWebClient. viewId: " + viewId + ", layerId: " + layerId + ", attributeName: " + attributeName + ", start: " + start + ", sizeOfBulk: " + sizeOfBulk + ", isWithIndicator: " + isWithIndicator + ", isAscending: " + isAscending);
			}
			
			// Returns one sorted page of the layer's node symbols as holders. It is followed by an
			// optional category-definition holder, and a page-info holder always comes last.
			// Example: 25 nodes, sizeOfBulk 10 and start 20 return items 20 to 24, then info with
			// 3 total pages and current page 3.
			ObjectStateHolderVector result = new ObjectStateHolderVector();
		
			MapView view = getViewQueryEnvironment().getCacheManager().getView(viewId);
		
			// true keeps only node children, so links and other symbols are never paged.
			Vector layer = getLayerNoTomSawyer(layerId , true, viewId);
			
			ObjectStateHolderVector oshv = MapUtils.transformVectorToOSHV(layer);
			oshv.sort(new AttributeComparator(attributeName,isAscending));
		
			if( oshv.size() == 0){
				if (cat.isDebugEnabled()) {
					cat.debug("getLayerForWebClient. no nodes in layer, return 0.");	
				}
				return result; 	
			}

			// A start beyond the size returns an empty result with no page info. A start equal to
			// the size yields an empty page that still gets page info.
			if(start > oshv.size()){
				String viewName = view != null ? view.getViewName() : "viewId: " + viewId.toString();
			    cat.error("getLayerForWebClient start index "
				      + start
					  + " bigger then result vector size "
				      + oshv.size() + ". viewName: " + viewName);	
			    return result; 	
			}
			
			// The end index is clamped, so a short last page is returned as it is.
			int endindx = start + sizeOfBulk;
		
			if(endindx >= oshv.size()){
				endindx = oshv.size();
			}
		
			result = oshv.subList(start, endindx);
			
			//check if need to add(mapNode_indicator) for each of the nodes in result
			if(result != null){
				if(isWithIndicator){
						for(int kk=0; kk<result.size(); kk++){
							ObjectStateHolder currentNode = result.get(kk);
						
							// Each returned holder's object id is used to find its tree node and
							// attach mapnode_indicators computed from that node.
							DefaultMutableTreeNode currentNodeInTree = view.getTreeNode(currentNode.getCmdbObjectId());
							
							ObjectStateHolder indicator = ViewUtils.getLayerIndicators(currentNodeInTree , view);
							
							currentNode.setAttribute( new AttributeStateHolder("mapnode_indicators" , indicator )); 
						}
						
						//send also the category types for the category names
						HashSet categoryNames = (HashSet)view.getCategoryNames().clone();
						categoryNames.add("adminstate");
						ObjectStateHolder categoryDefs = CategoryTools.getCategoriesTypeDefs(categoryNames);
						result.add(categoryDefs);
				}
			
				int vecSize = oshv.size();
				ObjectStateHolder info = getPageInfo(vecSize, sizeOfBulk, start);
				result.add(info);
				if (cat.isDebugEnabled()) {
					cat.debug("getLayerForWebClient. returned size: " + result.size());	
				}
			}
			else{
				cat.error("getLayerForWebClient cant return result. oshv.subList(start, endindx) returned null !");
			}
				
			return result; 	
    }
	
	
	/**
	 * this function get bulks of children from the given layer
	 */
	public ObjectStateHolderVector getLayerBulkSorted(CmdbObjectID viewId , CmdbObjectID layerId , String attributeName , int start , int sizeOfBulk , boolean isAscending) throws DortanorException {		
		// Same paging as getLayerForWebClient, but with no indicators and no page info. A start
		// equal to the size also returns empty here, and sorting happens only after the bounds
		// checks pass.
		if (cat.isDebugEnabled()) {
				cat.debug("in getLayerForWebClient. viewId: " + viewId + ", layerId: " + layerId + ", attributeName: " + attributeName + ", start: " + start + ", sizeOfBulk: " + sizeOfBulk + ", isAscending: " + isAscending);
		}
			
			
			Vector layer = getLayerNoTomSawyer(layerId , true, viewId);
			
			ObjectStateHolderVector oshv = MapUtils.transformVectorToOSHV(layer);
			
			int oshvSize = oshv.size();	
			if (oshvSize == 0) {
				if (cat.isInfoEnabled()) {
					cat.info("layer is empty. viewId: " + viewId + ", layerId: " + layerId + ", customerId: " + getCustomerID());	
				}
				return new ObjectStateHolderVector();
			}
			
			if(start >= oshvSize){
				cat.error("getLayerBulkSorted start index "
				      + start
					  + " bigger then result vector size "
				      + oshvSize + ", customerId: " + getCustomerID());	
			    return new ObjectStateHolderVector(); 	
			}
			
			oshv.sort(new AttributeComparator(attributeName,isAscending));
				
			int endindx = start + sizeOfBulk;
			if(endindx >= oshvSize){ 
				endindx = oshvSize;
			}
		
			return oshv.subList(start, endindx);
	}
	
	
	/**
	 * Get the children of the given layer
	 * @param layerFatherId
	 * @param isOnlyNodes
	 * @param viewId the id of the map view i am working on.
	 * @throws DortanorException
	 */
	public Vector getLayerNoTomSawyer(CmdbObjectID layerFatherId , boolean isOnlyNodes, CmdbObjectID viewId) throws DortanorException  {	

		if (cat.isDebugEnabled()) {
			cat.debug("in getLayerNoTomSawyer. isOnlyNodes: " + isOnlyNodes + ", layerFatherId: " + layerFatherId + ", viewId: " + viewId);	
		}
		    	
		// Returns the tree nodes themselves, not their symbols. With isOnlyNodes, only children
		// that hold SymbolNode objects are kept. Unlike getLayer, there is no child-count limit
		// and no layer symbol is added.
		MapView myView = getViewQueryEnvironment().getCacheManager().getView(viewId);
			 
		if (myView == null) {
	    	throw ErrorMsgUtil.getMapServerException(30120
						 , String.valueOf(viewId));
		}
		
		DefaultMutableTreeNode father = myView.getTreeNode(layerFatherId);
		
		if (father == null) {
			if (myView.isBusy()) {
				//layer can't be fetched right now
				// , try again later
			    throw ErrorMsgUtil.getMapServerException(30130, String.valueOf(layerFatherId));
			}
			//the layer is not found<BR>
			//the view may be not initialised
			//, try reload it and again later
			throw ErrorMsgUtil.getMapServerException(30010, String.valueOf(layerFatherId));		
		}
		
		Vector res = new Vector();
		
	    Enumeration ee = father.children();
	    while (ee.hasMoreElements()) {
	    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)ee.nextElement();
	    	SymbolBase tmp = (SymbolBase)node.getUserObject();
	    	if (isOnlyNodes) {
	    		if (tmp instanceof SymbolNode) {
	    			res.add(node);	
	    		}
	    	}
	    	else {
	    		res.add(node);
	    	}
	    }       		  
		
	    if (cat.isDebugEnabled()) {
	    	cat.debug("in getLayerNoTomSawyer. returned size: " + res.size());	
	    }
	    
	    return res;
	}
	
	
	public ObjectStateHolder getPageInfo(int vecSize , int sizeOfBulk , int start) throws DortanorException {
		// The page count rounds up and the current page is one-based. sizeOfBulk must be positive,
		// since both divisions use it. Example: vecSize 25 and sizeOfBulk 10 give 2 full pages
		// plus 1 for the remainder, so 3; start 20 gives page 3.
		int totalPages = vecSize / sizeOfBulk;
		
		if ( (vecSize % sizeOfBulk) > 0 ) {
			totalPages++;
		}			
		
		int currentPage = (start/sizeOfBulk) + 1;
		
		ObjectStateHolder info = new ObjectStateHolder("info", 7);
		info.setAttribute(new AttributeStateHolder("infoTotalPages",new Integer(totalPages)));
		info.setAttribute(new AttributeStateHolder("infoCurrentPages",new Integer(currentPage)));
		
		return info;	
	}
	
	
	public ObjectStateHolderVector getSymbolTreeIds(ObjectStateHolder symbol , boolean isOnlyFalseAck , CmdbObjectID viewId) throws DortanorException {
		
		if (cat.isDebugEnabled()) {
			cat.debug("in getSymbolTreeIds");	
		}
		    	
    	// Collects the symbol's descendants through getSymbolTree, which throws when the symbol is
    	// not in the view. It then adds the symbol itself unless it is a view, group or group
    	// link, and converts everything to holders of real ids through ViewUtils.
    	CmdbObjectID symbolId = symbol.getCmdbObjectId();
    	
    	Vector res = getSymbolTree(symbolId, viewId);
    	
        if ( (res == null) || (res.size() == 0) ) {
            if (cat.isDebugEnabled()) {
              	cat.debug("symbol " + symbolId + " dosn't have children!!!");	
            }
            res = new Vector();
        }
        
       //put the symbol itself into the tree if it is not mapview/mapgroup/mapgrouplink
		CacheManager myCach = getViewQueryEnvironment().getCacheManager();
		MapView myView = myCach.getView(viewId);
	
        DefaultMutableTreeNode node = myView.getTreeNode(symbolId);
        SymbolBase osh = (SymbolBase)node.getUserObject();
        
        String symbolClass = osh.getNodeClass();
	 	if ( !symbolClass.equals("mapview") && 
	 		 !symbolClass.equals("mapgroup") && 
	 		 !symbolClass.equals("mapgrouplink") ) 
	 	{ 
	 		res.add(osh); 
	 	} 
        
        return ViewUtils.getRealObjectIdsFromMapNodes(res , isOnlyFalseAck);
	}
	
	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.view.manager.ViewQueryManager#getRawEventTree
	 */
	public ObjectStateHolderVector getRawEventTree(ObjectStateHolder mapNode) {
		
		if (cat.isDebugEnabled()) {
			cat.debug("in getRawEventTree");	
		}
		

		try {
			// The view comes from the node's mapnode_viewID attribute. Any failure, and an empty
			// or null event result, ends in an empty vector, so this method does not return null.
			CmdbObjectID viewId = (CmdbObjectID)mapNode.getAttribute("mapnode_viewID").getValue();
			
			//check
			if (viewId == null) {
				cat.error("getRawEventTree illigel view id " + viewId);
				return new ObjectStateHolderVector();
			}
			
        	ObjectStateHolderVector sons = getSymbolTreeIds(mapNode,false , viewId);
        	CmdbIdsVector allIds = new CmdbIdsVector();
        	for (int i=0; i<sons.size(); i++) {
        		ObjectStateHolder cur = (ObjectStateHolder)sons.get(i);
        		// The id kind decides which id is taken: kind 12 gives the object id, and any
        		// other kind gives the link id.
        		if ( cur.getCmdbIdType() == 12 ) {
        			allIds.add(cur.getCmdbObjectId());
        		}
        		else {
        			allIds.add(cur.getCmdbLinkId());
        		}
        	}
        	
            if (cat.isDebugEnabled()) {
            	cat.debug("got all tree object id's " + allIds);	
            }
        	
        	ObjectStateHolderVector tmpres = SessionBeanFactory.getRawEventSession().getCompoundRawEvents(allIds, Integer.MAX_VALUE);
        	
        	if (tmpres != null) {
        		if (tmpres.size() > 0) {
        			return tmpres;
        		}
        	}
        }
        catch(Exception e) {
        	cat.error("LayerManagerDAO.getRawEventTree failed !",e);	
        }
		return new ObjectStateHolderVector();
	}
	
	
	
	public ObjectStateHolderVector getActiveEventsTree(ObjectStateHolder mapNode , boolean isFilterCorrEvents , String quickFilter) throws DortanorException {
		
		if (cat.isDebugEnabled()) {
			cat.debug(" in getActiveEventsTree !!");
		}
		
		// Exceptions here are not caught. A view that is not in the cache gives an empty vector.
		CmdbObjectID viewId = (CmdbObjectID)mapNode.getAttribute("mapnode_viewID").getValue();
		if (cat.isDebugEnabled()) {
			cat.debug("got view id: " + viewId);	
		}
		
		//check
		MapView view = getViewQueryEnvironment().getCacheManager().getView(viewId);
		
		if (view == null) {
			cat.error("getActiveEventsTree cant get view: " + viewId);
			return new ObjectStateHolderVector();
		}

    	ObjectStateHolderVector sons = getSymbolTreeIds(mapNode, false, viewId);
		CmdbIdsVector allIds = new CmdbIdsVector();
		// When the node is the view itself, the view's own id is added too, so events attached
		// directly to the view are included.
		if ( mapNode.getCmdbObjectId().equals(viewId) ) {
			allIds.add(viewId);	
		}
    	for (int i=0; i<sons.size(); i++) {
    		ObjectStateHolder cur = (ObjectStateHolder)sons.get(i);
    		
    		if ( cur.getCmdbIdType() == 12 ) {
    			allIds.add(cur.getCmdbObjectId());
    		}
    		else {
    			allIds.add(cur.getCmdbLinkId());
    		}
    	}
    	
    	ObjectStateHolderVector tmpRes;
    	// the event manager's tables, loaded by its instance
    	ActiveEventManager.getInstance();
    	// A quick filter replaces the view's own event filter. isFilterCorrEvents is used only on
    	// the view-filter path.
    	if (quickFilter != null) {
        	tmpRes= ActiveEventManager.getActiveEventVector4QuickFilter(allIds, quickFilter);
    	}
    	else {
    		String eventFilter = view.getEventFilter();
    		if (cat.isDebugEnabled()) {
    			cat.debug("got event filter: " + eventFilter);	
    		}
    		tmpRes= ActiveEventManager.getActiveEventsByObjectIdsAndFilter(allIds, eventFilter, isFilterCorrEvents);
    	}
    	
    	ObjectStateHolderVector finalRes = new ObjectStateHolderVector();
    	if ( (tmpRes != null) && (tmpRes.size() > 0) ) {
    		finalRes.addAll(tmpRes);
    	}
    	else {
    		if (cat.isDebugEnabled()) {
    			cat.debug("no results in getActiveEventsTree");	
    		}	
    	}
    	
    	return finalRes;
	}
	
	
	/**
	 * Return the tree of the given node.
	 * @param symbolId
	 * @param viewId
	 * @throws DortanorException
	 */
	private Vector getSymbolTree(CmdbObjectID symbolId, CmdbObjectID viewId) throws DortanorException {

		Vector res = new Vector();
		
		if (cat.isDebugEnabled()) {
			cat.debug("in getSymbolTree. symbolId:" + symbolId + ", viewId: " + viewId);	
		}
    	MapView view = getViewQueryEnvironment().getCacheManager().getView(viewId);
    	
    	DefaultMutableTreeNode node = view.getTreeNode(symbolId);
    	if (node == null) {
			if (cat.isDebugEnabled()) {
				cat.debug("getSymbolTree can't find " + symbolId + ". return nothing ..");	
			}
    		//the symbol is not found<BR>
    		//the view is probably not initialised
    		//, try reload it and again later
    		throw ErrorMsgUtil.getMapServerException(30040 , String.valueOf(symbolId));		
    	}
    	
    	// Walks the subtree breadth first, leaving out the starting node. A soft-link node is
    	// replaced by the descendants of its original symbol, fetched recursively; neither the
    	// soft link nor the original itself is added. MapGroup nodes are left out, but their
    	// children are still visited by the walk.
    	Enumeration ee = node.breadthFirstEnumeration();
    	//throw away the root
    	if (ee.hasMoreElements()) {
    		ee.nextElement();
		}
    	
       	while (ee.hasMoreElements())
       	{
       		DefaultMutableTreeNode cur = (DefaultMutableTreeNode)ee.nextElement();
       		SymbolBase osh = (SymbolBase)cur.getUserObject();
            //dont add MapGroups, replace soft links by the tree of the original symbol
       		if (osh instanceof MapSymbolNode)
       		{
       			MapSymbolNode sn = (MapSymbolNode)osh;
       			if (sn.isSoftLink()) {
       				CmdbObjectID originalId = sn.getSoftLinkId();
       				if (cat.isDebugEnabled()) {
       					cat.debug("found soft link get real id tree. real id = " + originalId);	
       				}
       				res.addAll(getSymbolTree(originalId, viewId));
       			}
       			else
       			{
    	    	   if (sn instanceof MapGroup) 
    	    	   {
    	    		   if (cat.isDebugEnabled()) {
    	    			   cat.debug("dont add map group !!");	
    	    		   }		
    	    	   }
    	    	   else {
    	    		   res.add(osh); 
    	    	   }   
       			}
       		}
       		else {
	       			res.add(osh); 	
       		}
       	}
		return res;
	    
	}


	/**
	 * Returns the names of all views.
	 */
	public StringVector getAllViewsNames()
	{
		// Names come from the keys of the cache's by-name table, in that table's iteration order.
		Set allViewsNamesKeySet = getCacheManager().getAllViewsByNames().keySet();
		StringVector allViewsNames = new StringVector();
		
		if (allViewsNamesKeySet != null)
		{
			Iterator iter = allViewsNamesKeySet.iterator();
		
		    while(iter.hasNext())
		    {
		    	allViewsNames.add((String)iter.next());
		    }
		
		}//if (allViewsNamesKeySet != null)
		
		return allViewsNames;
	}//getAllViewsNames()
	
	/**
	 * Returns the names of all views, each followed by the view's tql name in brackets.
	 */
	public StringVector getAllViewsNamesWithTqlName()
	{
		StringVector allViewsAndTqlNames = new StringVector();
		Hashtable allViews = getCacheManager().getAllViews();
		
		if (allViews != null)
		{
			Iterator iter = allViews.values().iterator();
			
			while(iter.hasNext())
			{
				MapView view = (MapView)iter.next();
				// Example: a view named Servers with PQL srv_pql gives "Servers[srv_pql]".
				allViewsAndTqlNames.add(view.getViewName() + "[" + view.getPqlName() + "]");
			}
		}
		
		return allViewsAndTqlNames;	
	}
	
	
	/**
	 * Get the View's Status By View Id
	 *
	 */	
	public MapViewStatus getViewStatus(CmdbObjectID viewId) throws ViewByViewIdNotFoundException
	{
		// A view id that is not in the cache throws ViewByViewIdNotFoundException instead of
		// returning null.
		MapView view = getCacheManager().getView(viewId);
		
		if(view != null)
		{
			return view.getStatus();
		}
		else
		{
			throw new ViewByViewIdNotFoundException(viewId);
		}
		
	}


	public ObjectStateHolderVector getRunTimeLayer(CmdbGraph tqlResults){

		// Node symbols for every object come first, then link symbols for every link. Each is
		// built from the CMDB element and the class model, and the whole list is then converted to
		// holders.
		Vector layerAsVector = new Vector();
		CmdbClassModel classModel = getViewQueryEnvironment().getClassModel();

		//for every cmdbObject create mapServerNode:
		ReadOnlyIterator objectsIterator = tqlResults.getObjectsIterator();
		while (objectsIterator.hasNext()) {
			CmdbObject cmdbObject = (CmdbObject) objectsIterator.next();
			MapSymbolNode mapSymbolNode = new MapSymbolNode(cmdbObject, classModel);
			layerAsVector.add(mapSymbolNode);
		}

		//for every cmdbLink create mapServerLink:
		ReadOnlyIterator linksIterator = tqlResults.getLinksIterator();
		while (linksIterator.hasNext()) {
			CmdbLink cmdbLink = (CmdbLink) linksIterator.next();
			MapSymbolLink mapSymbolLink = new MapSymbolLink(cmdbLink, classModel);
			layerAsVector.add(mapSymbolLink);
		}

		return MapUtils.transformVectorToOSHV(layerAsVector);
	}
	
	public CmdbGraph getNeighborsDB(CmdbObjectID cmdbObjectID,int level) throws DortanorException {
        
		// Passes -1 and null where getNeighborsTQL passes a pattern node number and a pattern
		// name.
		CmdbGraph neighborsGraph = new ViewCmdbConverter(getCustomerID()).getNeighbors(cmdbObjectID, -1, null, level);

        return neighborsGraph;
    }
    
	public CmdbGraph getNeighborsTQL(CmdbObjectID cmdbObjectID, int tqlNodeNumber, String patternName,int level) throws DortanorException {

		CmdbGraph neighborsGraph = new ViewCmdbConverter(getCustomerID())
				.getNeighbors(cmdbObjectID, tqlNodeNumber, patternName, level);

		return neighborsGraph;
	}

	public CmdbGraph getNeighborsView(String viewName, CmdbObjectID symbolId, int level) throws DortanorException {

		CacheManager cacheManager = getViewQueryEnvironment().getCacheManager();

		// The view's PQL name, together with the symbol's object id and PQL node number, feeds
		// getNeighborsTQL.
		MapView view = cacheManager.getViewByName(viewName);

		String patternName = view.getPqlName();
		SymbolNode symbol = (SymbolNode) view.getTreeNode(symbolId).getUserObject();
		CmdbObjectID cmdbObjectID = symbol.getObjectId();
		int tqlNodeNumber = symbol.getPqlId();

		return getNeighborsTQL(cmdbObjectID, tqlNodeNumber, patternName,level);		
	}

	public ObjectStateHolderVector getNeighborsLayer( String viewName,
                                                    CmdbObjectID symbolId, int level) throws DortanorException {

        //first get the graph of neighbors
        CmdbGraph neighborsInView = getNeighborsView(viewName, symbolId, level);

        //Get the layer of the node:
        MapView view = getCacheManager().getViewByName(viewName);
        // The layer is the one that contains the symbol. getLayer with a symbolId returns the
        // symbol's siblings, the symbol itself and the layer symbol.
        SymbolNode symbolInLayer = getCacheManager().getSymbol(view.getId(), symbolId);
        Vector layer = getLayer(symbolInLayer.getParentId(), "regular", view.getId(), symbolId);

        //create the layer for UI that contains the node's neighbors
        Vector runTimeLayer = new Vector();
        // Entries may be tree nodes or symbols, so tree nodes are unwrapped first. Nodes are kept
        // when their object id is in the neighbour graph, and links when their link id is. The
        // layer symbol and anything else are dropped.
        for (int i = 0; i < layer.size(); i++) {
            Object o = layer.get(i);
            if(o instanceof DefaultMutableTreeNode){
                o = ((DefaultMutableTreeNode) o).getUserObject();
            }
            if(o instanceof MapSymbolNode){
                MapSymbolNode node = (MapSymbolNode) o;
               if(neighborsInView.containsObject(node.getObjectId())){
                runTimeLayer.add(o);
               }
            }
            if(o instanceof MapSymbolLink){
                MapSymbolLink node = (MapSymbolLink) o;
               if(neighborsInView.containsLink(node.getLinkId())){
                runTimeLayer.add(o);
               }
            }
        }

        return MapUtils.transformVectorToOSHV(runTimeLayer);
    }

    
}
