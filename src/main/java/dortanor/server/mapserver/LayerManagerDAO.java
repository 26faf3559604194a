package dortanor.server.mapserver;

import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.defines.Layout;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.cmdb.CmdbDefinitionConverter;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolLayer;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.Portable;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.LayerManager;
import dortanor.framework.shared.view.manager.ViewQueryEnvironment;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSession;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.mapserver.mapServerUtils.ConverterILinkDef;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.mapserver.view.ViewAdministration;
import dortanor.server.utils.SessionBeanFactory;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.report.beans.report.ReportSession;
import dortanor.server.world.report.beans.report.ReportSessionHome;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifiers;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Category;

/** 
 * This contains methods for handling with views layers
 */
class LayerManagerDAO implements Layout , LayerManager
{    
  //the viewquery environement
  private ViewQueryEnvironment viewQueryEnv;
  
  protected static Category cat = Category.getInstance(LayerManagerDAO.class.getName());
    
  //constructor
  public LayerManagerDAO(ViewQueryEnvironment viewQueryEnv)
  {
      this.viewQueryEnv = viewQueryEnv;
  }
  
  public ViewQueryEnvironment getViewQueryEnvironment() {
	  return viewQueryEnv;
  }
  
  /**
   * This method returns this session customerID. Used by EJB objects that
   * need calculate the customerID but are not transaction delimiter, because
   * the real transaction delimiter is always a wrapper session bean.
   */
   public MamCustomerID getCustomerID() { return viewQueryEnv.getCustomerID();}
  
  /**
   * returns a list of symbolview,one for each view has a dirvector
   * of shymbols with the symbols of the view. Used by wrapper.getMyViews
   */
  public Vector getMyViews(CmdbIdsVector viewsIds) throws DortanorException
  {
      if(cat.isDebugEnabled())
          cat.debug("in getMyViews. viewsIds: " + viewsIds);
    
      Vector result = new Vector();
      // An empty id list or an empty cache returns an empty vector, without the trailing
      // SymbolLayer.
      if(viewsIds==null || viewsIds.size()==0)
          return result;
      //get views
      CacheManager cacheManager = getViewQueryEnvironment().getCacheManager();
      //get the cached views to the user
      Hashtable allViews = cacheManager.getAllViews();
      if(allViews == null || allViews.isEmpty())
          return result;
      
      // Ids missing from the cache are skipped silently. Each view that is found is registered as
      // viewed before its symbols are added.
      for(int i=0;i<viewsIds.size();i++) {
          //current view id
          CmdbObjectID curViewId = (CmdbObjectID)viewsIds.get(i);
          
          //get the mapview
          MapView view = (MapView)allViews.get(curViewId);
          if(view != null) {
              //register as a viewer	
        	  cacheManager.addViewerToView(view);
        	  result.add(view.getSymbolView());
          }
      }
      // After a non-empty id list and cache, one new SymbolLayer is always appended last. Callers
      // reading view entries must stop before it.
      result.add(new SymbolLayer());
      return result;
  }
  
  
  /**
   * return all the cached views, clients data.
   */
  public Vector getAllViews() throws Exception {
      Vector result = new Vector();
      CacheManager mycach = getViewQueryEnvironment().getCacheManager();
      Hashtable allViews = mycach.getAllViews();
      if(allViews == null || allViews.isEmpty())
          return result;
      Enumeration e = allViews.elements();
      while(e.hasMoreElements())
      {
          MapView cur = (MapView)e.nextElement();
          result.add(cur.getViewDefinitionData());
      }
      if(cat.isDebugEnabled())
          cat.debug("getAllViews returned "+result);
      return result;
  }
      
  /**
   * return all the cached views' symbol views
   */
  public Vector getAllSymbolViews() throws Exception {
	  Vector result = new Vector();
	  CacheManager mycach = getViewQueryEnvironment().getCacheManager();
	  Hashtable allViews = mycach.getAllViews();
	  if(allViews == null || allViews.isEmpty())
		  return result;
	  Enumeration e = allViews.elements();
	  while(e.hasMoreElements()) {
		  MapView cur = (MapView)e.nextElement();
		  result.add(cur.getSymbolView());
	  }
	  if(cat.isDebugEnabled())
		  cat.debug("getAllViews returned "+result);
	  return result;
  }
  
  
  /**
   * return true if the vector of MaoNodes contain only all soft link
   */
  public boolean isAllSoftLinks(Vector nodes) {
      int size = nodes.size();
      for(int j=0;j<size;j++) {
          MapSymbolNode nodeN = (MapSymbolNode)nodes.get(j);
          if(!nodeN.isSoftLink())
              return false;
      }
      return true;
  }
  
  
  /**
   * calc the gui status of object. based on pql status and operation state
   * @param pqlGroup int - the pql name to look on
   * @param operState int - the operational state of the object
   * @param viewId CmdbObjectID - id of view
   */
  public int calcObjectStatus(CmdbObjectID viewId, int pqlGroup, int operState) throws Exception {
      //dinamically according to the pql name and group
      if(viewId == null) {
          return operState;
      }

      MapView myView = getViewQueryEnvironment().getCacheManager().getView(viewId);
      if(myView == null) {
          return operState;
      }
      
      int statusMapping = myView.getPqlNodeInfoStatusMapping(pqlGroup);
      // Integer scaling: operState 3 with mapping 50 gives (int)(150/100.0) = 1, and mapping 20
      // gives (int)0.6 = 0, which the next step raises to 1. The status is truncated, never
      // rounded.
      int objectStatus = (int) (operState*statusMapping/100.0);
      
      // Any product below 100 truncates to 0, so a view with a mapping always reports at least 1.
      // A negative result is not raised.
      if(objectStatus == 0) {
          //a status of 0 is raised to the minimum of 1
          objectStatus++;
      }

      return objectStatus;
  }
  
  /**
   *returnes the views that were affected after the pql update
   *and rebuilds them after a pql rebuild process
   */
  public void reBuildViewsAfterPqlRebuild(String pqlName) {
    if(cat.isDebugEnabled())
        cat.debug(" in reBuildViewsAfterPqlRebuild for pql "+pqlName);
       
     try
     {
         CacheManager cach = getViewQueryEnvironment().getCacheManager();
         CmdbIdsVector viewIds = cach.getViewsOfPql(pqlName);
         for(int h=0;h<viewIds.size();h++)
         {
           CmdbObjectID curViewId = (CmdbObjectID)viewIds.get(h);
           ViewAdministration.refreshViewFromUser(curViewId , getCustomerID());
         }
       }
       catch(Exception e)
       {
        cat.error("LayerManagerDAO.reBuildViewsAfterPqlRebuild failed !",e);
       }
   }
   
  /**
   *check witch pql node a node you want to look on is and clone it nodes into
   *all the relevent nodes in the pql
   */
  public ObjectStateHolderVector transformPqlRemoveOnjHash(Hashtable pqlHash , String patternId) throws Exception
  {
      ObjectStateHolderVector res = new ObjectStateHolderVector();
      //non-link elements are appended last
      ObjectStateHolderVector resLinks = new ObjectStateHolderVector();
      // Keys must be Integer pattern element numbers, and values must be ObjectStateHolderVectors,
      // or the casts fail.
      Enumeration E = pqlHash.keys();
      
      MamCustomerID mamCustomerId = getViewQueryEnvironment().getCustomerID();
      Pattern pattern = new ViewCmdbConverter(mamCustomerId).getCmdbPattern(patternId);
      
      ConverterILinkDef linkEnds = new ConverterILinkDef(patternId , mamCustomerId);
      
      while(E.hasMoreElements())
      {
          Integer pqlNodeId = (Integer)E.nextElement();
          //in case the node is a link
          Integer end1PqlNodeId = null;
          Integer end2PqlNodeId = null;
          String classEnd1 = null;
          String classEnd2 = null;
          String nodeClass = null;
          ObjectStateHolderVector Vect = (ObjectStateHolderVector) pqlHash.get(pqlNodeId);
          
          boolean isLink = false;
          try
          {
              // Pattern lookups can throw DortanorPQLException for a number the pattern lacks. The
              // element is then kept as a plain node: no class rewrite and no end rewrite.
              PatternElementNumber pen = PatternElementNumberFactory .createElementNumber(pqlNodeId);
              isLink = pattern.getPatternGraph().isLink(pen);
              if(isLink) {
                  PatternGraph pGraph = pattern.getPatternGraph();
                  nodeClass = pGraph.getElementClass(pen);
                  
                  //get the class types in the pql
                  IntegerVector ends = linkEnds.getPQLLinkEndNumbers(pqlNodeId);
                  // A link's end list is read at index 0 and 1, so the converter must return at
                  // least two end numbers for every link element.
                  end1PqlNodeId = ends.get(0);
                  end2PqlNodeId = ends.get(1);
                  PatternElementNumber penClass1 = PatternElementNumberFactory.createElementNumber(end1PqlNodeId);
                  classEnd1 = pGraph.getElementClass(penClass1);
                  
                  PatternElementNumber penClass2 = PatternElementNumberFactory.createElementNumber(end2PqlNodeId);
                  classEnd2 = pGraph.getElementClass(penClass2);
              }
          }
          catch(DortanorPQLException e)
          {
              if(cat.isDebugEnabled()) {
                  cat.debug("pql dont have this nodes !!! --> undo link rule will not work !!!!!!!!!!!");
              }
          }

          //clones
          for(int p=0;p<Vect.size();p++) {
              // Each result is cloned so that the stamps below do not change the vectors held in
              // pqlHash.
              ObjectStateHolder tmp = (ObjectStateHolder) ((Vect.get(p).clone()));
              //we must write the pqlnumber on every node
              tmp.setAttribute(new AttributeStateHolder("mapnode_pqlgroup" , pqlNodeId));
              if(nodeClass !=  null) {
                  tmp.setObjectClass(nodeClass);
              }

              //need to change the ends too
              if(classEnd1 != null) {
                  CmdbObjectID end1RealObjectId = (CmdbObjectID)tmp.getAttribute("link_end1").getValue();
                  CmdbObjectID end2RealObjectId = (CmdbObjectID)tmp.getAttribute("link_end2").getValue();
                  
                  // Each end id is wrapped in a new holder that carries the end's pattern class
                  // and element number. This replaces the bare id on the clone only.
                  ObjectStateHolder end1 = new ObjectStateHolder();
                  end1.setCmdbObjectId(end1RealObjectId);
                  end1.setObjectClass(classEnd1);
                  end1.setAttribute(new AttributeStateHolder("mapnode_pqlgroup" , end1PqlNodeId));
                  tmp.setAttribute(new AttributeStateHolder("link_end1",end1));

                  ObjectStateHolder end2 = new ObjectStateHolder();
                  end2.setCmdbObjectId(end2RealObjectId);
                  end2.setObjectClass(classEnd2);
                  end2.setAttribute(new AttributeStateHolder("mapnode_pqlgroup" , end2PqlNodeId));
                  tmp.setAttribute(new AttributeStateHolder("link_end2",end2));
              }

               // isLink elements go into res and all others into resLinks, so links come first in
               // the returned vector and nodes follow.
               if(isLink)
                 //links first
                res.add(tmp);
              else
                resLinks.add(tmp);
          }
      }

      // Node entries are appended after every link. The order among links, and among nodes,
      // follows the Hashtable key enumeration and is not fixed.
      res.addAll(resLinks);
      return res;
  }

  /**
   * gets pql Id and returns its definition. 
   * returs object state holder whith the struc defined in pqlDefinitionToOSH 
   */
  public ObjectStateHolder getPqlDefenition(String pqlId) throws DortanorException, RemoteException , Exception
  {	  Pattern pattern = new ViewCmdbConverter(getViewQueryEnvironment().getCustomerID()).getCmdbPattern(pqlId);
	  return CmdbDefinitionConverter.patternToOSH(pattern);
  }

 /**
  * send the active events of the added objects of a view to its viewers,
  * only if the view wants events and is watched by at least one user
  */
 
 public void sendActiveEventsOfAddedObjects(ObjectStateHolderVector allObjects , MapView view , String pqlName) throws Exception
 {
 	 	if(cat.isDebugEnabled())
 	 	cat.debug("in sendActiveEventsOfAddedObjects");
  	 	
  	 	ViewQueryManager viewQueryManager = getViewQueryEnvironment().getViewQueryManager();
  	 	
   	 	//check if veiw wants events
	 	boolean userWantsEvents = view.shouldViewGetEvents();
	 	
	 	if(cat.isDebugEnabled())
	 	cat.debug("user wants events: "+userWantsEvents);
	 	
	 	// Both checks come before any work, so a view that takes no events or has no viewer sends
	 	// nothing. The message session is opened only after them and the objects' loop, so these
	 	// early returns and a failing object leave no session open.
	 	if(!userWantsEvents)
	 		return;
	 	
	    int viewIsWatched = view.getUserRefernceCount();
	    
	    if(cat.isDebugEnabled())
	    cat.debug("viewIsWatched: "+viewIsWatched);
	 	
	    if(viewIsWatched<1)
	    	return;
	    
	    //view Id is required on allViewEvents
	    CmdbObjectID viewId = view.getId();
    	//the view events
	    ObjectStateHolderVector allViewEvents = new ObjectStateHolderVector();
	    
	    if(cat.isDebugEnabled())
	    cat.debug("do on all objs");
	    //go one by one
	    for(int i=0;i<allObjects.size();i++) {
	    	 ObjectStateHolder currentObject = (ObjectStateHolder) allObjects.get(i);
	       	 // Every object must carry mapnode_pqlgroup, as stamped by transformPqlRemoveOnjHash;
	       	 // a missing attribute throws before the try block.
	       	 int pqlNode = currentObject.getAttribute("mapnode_pqlgroup").getIntegerValue();
	   		 Integer pqlNodeInteger = new Integer(pqlNode);

	   		 //filter
	    	 CmdbIdsVector ids = new CmdbIdsVector();
	    	 // Only cmdb id type 12 takes the object id; any other type takes the link id.
	    	 if(currentObject.getCmdbIdType()==12)
	    		 ids.add(currentObject.getCmdbObjectId());
	    	 else {
	    		 ids.add(currentObject.getCmdbLinkId());
	    	 }
			    
		
	    	 ObjectStateHolderVector tmp = new ObjectStateHolderVector();
	    	 //fill -> add to allViewEvents
		     if(tmp != null && tmp.size()>0)
		     {
		     	 //add to each event the state in the view
		     	for(int hh=0;hh<tmp.size();hh++) {
		     		ObjectStateHolder curEvent = (ObjectStateHolder) tmp.get(hh);
		     		
		     		Integer eventState = viewQueryManager.getStateInView(pqlNodeInteger,view,curEvent);
		     		putAdditionalInfoOnActiveEvent(curEvent , viewId , eventState , 1);
		     	}
		     	
		     	if(cat.isDebugEnabled())
		        cat.debug(" added to view events ");
		     	
		        allViewEvents.addAll(tmp);
		     }
	    }//for(int i=0;i<allObjects.size();i++)
	    
	    MessageSenderSessionAttr messageSenderSessionAttr = MsgManagerDAO.init();
	    try
	    {
		    if(allViewEvents.size()> 0)
		    {
		    	MamCustomerID customerId = getViewQueryEnvironment().getCustomerID();
		    	
				MsgManagerDAO.sendMsg(customerId,allViewEvents,"map_event_object",viewId,messageSenderSessionAttr,"map server msg");
				
				if(cat.isDebugEnabled())
				cat.debug("send event from sendActiveEventsOfAddedObjects: "+allViewEvents);
		    }
			
			if(cat.isDebugEnabled())
			cat.debug("end of sendActiveEventsOfAddedObjects !!!");
	    }
	    catch(Exception e)
	    {
	        cat.error("general Exception getActiveEventsOfAddedObjects failed!!! "+e);
	    }
	    finally
	    {
	    	// The message sender session is closed whether sending succeeded or failed.
	    	MsgManagerDAO.close(messageSenderSessionAttr);
	    }
 }
 
 /**
  * used in sendActiveEventsOfAddedObjects.
  * adds attributes to active event
  */
 private void putAdditionalInfoOnActiveEvent(ObjectStateHolder event , CmdbObjectID viewId , int state , int type) throws Exception {
     CmdbIdsVector viewsIds = new CmdbIdsVector();
     viewsIds.add(viewId);
     IntegerVector states = new IntegerVector();
     states.add(state);
     // The view id and state are each wrapped in a one-element vector. The attributes are
     // list-valued, so one event can name several views.
     event.setAttribute(new AttributeStateHolder("mapnode_viewID" , viewsIds));
     event.setAttribute(new AttributeStateHolder("mapnode_status" , states));
     event.setAttribute(new AttributeStateHolder("type" , new Integer(type)));
 }

 /**
  *returns the active events of a user; currently always an empty vector
  */
 
public ObjectStateHolderVector getUserEventsForUser(CmdbObjectID userId , String userName)
{
    try
    {
        CmdbIdsVector uysersIdsVec = new CmdbIdsVector();
        uysersIdsVec.add(userId);
        
        //get active events for user
        ObjectStateHolderVector result  = new ObjectStateHolderVector();
        
        return result;
        
    }
    catch(Exception e)
    {
        //optimistic
        if(cat.isInfoEnabled()) cat.info("getUserEventsForUser failed.",e);
        return new ObjectStateHolderVector();
    }
}
 /**************************************places for events into view structure*****************************************/

 /**
  * get all the active events of the view's pql, filtered by the view's event filter and categories
  */
 
 public ObjectStateHolderVector getActiveEventsByView(CmdbObjectID viewId ) throws Exception
 {
       if(cat.isDebugEnabled())
           cat.debug("getActiveEventsByView "+viewId);

       ObjectStateHolderVector result = null;
       //get view by id
       CacheManager myCach = getViewQueryEnvironment().getCacheManager();
       MapView myView = myCach.getView(viewId);
       if(myView ==  null)
       {
           // An unknown view returns null, while the catch path and the no-events path return an
           // empty vector. Callers must handle both.
           cat.error("getActiveEventsByView"+" failed :: viewId does not exist "+"id: "+viewId);
           return result;
       }
       
       if(! myView.shouldViewGetEvents()) {
    	   if(cat.isDebugEnabled())
    	   cat.debug("getActiveEventsByView view : "+viewId+" should not get events !!");
    	   return new ObjectStateHolderVector();
       }
       
       String pqlName = myView.getPqlName();
       String eventFilter = myView.getEventFilter();

       if(cat.isDebugEnabled())
       cat.debug("before call to getActiveEventsByPqlAndFilter: pqlname = "+pqlName+"eventfilter = "+eventFilter+"  "+ViewUtils.formatTime(System.currentTimeMillis()));

       try
       {
           ConditionVector conditionVec = new ConditionVector(eventFilter);
           Condition categoryCondition = new Condition("activeevent.eventbase_category", 9, "String");
           
           //categories change dynamically !
           String[] catNames = (String[]) myView.getCategoryNames().toArray(new String[0]);
           StringVector values = new StringVector(catNames);
           
           // adminstate is always added to the category values, so those events pass the filter
           // for any view that takes events.
           values.add("adminstate");
           
           if(cat.isDebugEnabled())
           cat.debug("ask for myView "+myView.getViewName()+" events from categories "+values);
           
           categoryCondition.setValue(values.toLongString());
           conditionVec.add(categoryCondition);
           String conditionVecString = conditionVec.toXmlString();

           // A failure here or later is logged only at info level. The method then falls back to
           // an empty vector.
           result = SessionBeanFactory.getEventSession().getActiveEventsByPqlAndFilter(pqlName,conditionVecString);

           //put in a vec to enable transformation
           CmdbIdsVector viewsIds = new CmdbIdsVector();
           viewsIds.add(viewId);

           ObjectStateHolderVector viewRes = new ObjectStateHolderVector();

           if(cat.isDebugEnabled())
               cat.debug("got events on view: "+viewRes.toXmlString());

           //if there is any - add it
           if(viewRes != null)
               result.addAll(viewRes);
       }
       catch(Exception e)
       {
           if(cat.isInfoEnabled())
             cat.info("layerManagerDao: getActiveEventsByView: getActiveEventsByPqlAndFilter failed.",e);
       }

       //optimistic
       if(result == null)
           result = new ObjectStateHolderVector();

       return result;
 }

 /**************************************from empty user interface methods**********************************************/
 /**
  *creates the object in data base
  */
 public int createObject(ObjectStateHolder obj) {
      try
      {
          WorldManagerDAO.getInstance().createObject(obj);
          // -1 reports success, -2 an unexpected exception, and any other value is the
          // DortanorException error code.
          return -1;
      }
      catch(DortanorException ex)
      {
        cat.error("LayerManagerDAO.createObject failed !!!!!!! ",ex);
        return ex.getErrorCode();
      }
      catch(Exception ex)
      {
        cat.error("general exception LayerManagerDAO.createObject failed !!!!!!! ",ex);
        return -2;
      }
 }


 /**
  *removes the object from data base
  */
  public void removeObject(CmdbObjectID objectId) throws Exception
  {
       WorldManagerDAO manager = WorldManagerDAO.getInstance();
       manager.removeObject(new ObjectStateHolder("root" , 6 , objectId));
  }

 /**
  *removes the given objects from data base
  */
  public int removeAndUpdateFromUser(ObjectStateHolderVector toRemove)
  {
      try
      {
          if(toRemove != null)
          {
              if(toRemove.size()>0)
              {
                  if(cat.isDebugEnabled())
                      cat.debug("LayerManagerDAO.removeAndUpdateFromUser toRemove: "+toRemove.toXmlString());

                  //remove from data base
                  WorldManagerDAO.getInstance().removeObjectBulk(toRemove);
              }
          }
          // A null or empty vector counts as success and returns -1. Any exception returns -2.
          return -1;
      }
      catch(Exception ex)
      {
        cat.error("LayerManagerDAO.removeAndUpdateFromUser failed!!!!!!! ",ex);
        return -2;
      }
  }

  /**
   *make temp map node with status for show to the user
   *copy from mapserver makeTreeNode
   */
  public ObjectStateHolder makeTempMapNode(ObjectStateHolder node)
  {
      // Only the class, id and the three state attributes present on the source are copied.
      // Missing states are simply not set.
      ObjectStateHolder mapnode = new ObjectStateHolder("mapnode" , 7);
      try
      {
          mapnode.setAttribute(new AttributeStateHolder("mapnode_realclass" , node.getObjectClass()));
          mapnode.setAttribute(new AttributeStateHolder("mapnode_nodeId" , node.getCmdbObjectId()));

          AttributeStateHolder stateAtr = node.getAttribute("data_operationstate");
          if(stateAtr != null)
          {
              int state = stateAtr.getIntegerValue();
              mapnode.setAttribute(new AttributeStateHolder("mapnode_operstate" , new Integer(state)));
          }

          //get corrolation state
          AttributeStateHolder corrstateAtr = node.getAttribute("data_operationcorrstate");
          if(corrstateAtr != null)
          {
              int corstate = corrstateAtr.getIntegerValue();
              mapnode.setAttribute(new AttributeStateHolder("mapnode_corrstate" , new Integer(corstate)));
          }

          //get adminstrate
          AttributeStateHolder addstateAtr = node.getAttribute("data_adminstate");
          if(addstateAtr != null)
          {
              int addstate = addstateAtr.getIntegerValue();
              mapnode.setAttribute(new AttributeStateHolder("mapnode_adminstate" , new Integer(addstate)));
          }
          return mapnode;
      }
      catch(Exception ex)
      {
          cat.error(" makeTempMapNode ",ex);
          // On failure this returns null and the caller drops the node. makeTempMapLink instead
          // returns the partly filled holder.
          return null;
      }
  }

  /**
   *make temp map link with status for show to the user
   *copy from mapserver makeTreeNode
   */
  public ObjectStateHolder makeTempMapLink(ObjectStateHolder node)
  {
      ObjectStateHolder maplink = new ObjectStateHolder("maplink" , 7);
      
      try
      {
          // add map node data
          maplink.setAttribute(new AttributeStateHolder("mapnode_realclass" , node.getObjectClass()));
          maplink.setAttribute(new AttributeStateHolder("mapnode_nodeId" , node.getCmdbLinkId()));

          AttributeStateHolder stateAtr = node.getAttribute("data_operationstate");
          if(stateAtr != null)
          {
              int state = stateAtr.getIntegerValue();
              maplink.setAttribute(new AttributeStateHolder("mapnode_operstate" , new Integer(state)));
          }

          //get corrolation state
          AttributeStateHolder corrstateAtr = node.getAttribute("data_operationcorrstate");
          if(corrstateAtr != null)
          {
              int corstate = corrstateAtr.getIntegerValue();
              maplink.setAttribute(new AttributeStateHolder("mapnode_corrstate" , new Integer(corstate)));
          }

          //get adminstrate
          AttributeStateHolder addstateAtr = node.getAttribute("data_adminstate");
          if(addstateAtr != null)
          {
              int addstate = addstateAtr.getIntegerValue();
              maplink.setAttribute(new AttributeStateHolder("mapnode_adminstate" , new Integer(addstate)));
          }
      }
      catch(Exception ex)
      {
          cat.error("makeTempMapLink failed ",ex);
      }
      // Never null: a failure leaves the link holder with whatever attributes were set before it.
      return maplink;
  }



  /**
   *gets a pql, runs it as an ad hoc query and returns the nodes
   *that were found on the pql
   */
  public ObjectStateHolderVector findObjectInDataBase(ObjectStateHolder conditionPQL)
  {
      if(cat.isDebugEnabled())
          cat.debug("findObjectInDataBase got "+conditionPQL.toXmlString());
    
      ObjectStateHolderVector result = new ObjectStateHolderVector();
      try
      {
          //construct cmdb pattern out of data
          Hashtable pqlResults = new ViewCmdbConverter(getViewQueryEnvironment().getCustomerID()).getAdHocTqlResultAsHash(conditionPQL);

          //hash is <node number , vector of results on this node for its pql>
          Enumeration ee = pqlResults.elements();
          while(ee.hasMoreElements())
          {
              ObjectStateHolderVector nodeResults = (ObjectStateHolderVector)ee.nextElement();
              
              if(cat.isDebugEnabled())
                  cat.debug("full result: "+nodeResults.toXmlString());
              
              for(int i=0;i<nodeResults.size();i++)
              {
                    ObjectStateHolder cur = (ObjectStateHolder) nodeResults.get(i);
                    String oclass = cur.getObjectClass();

                    //construct node or link from result
                    if(CmdbModelAdapter.isObject(oclass))
                    {
                      ObjectStateHolder node = makeTempMapNode(cur);
                      if(node != null)
                          result.add(node);
                    }
                    else
                    {
                      ObjectStateHolder link = makeTempMapLink(cur);
                      if(link != null)
                        result.add(link);
                    }
                }
          }
      }
      catch(Exception e)
      {
          // Query failures are logged only at debug level and give an empty or partial result.
          if (cat.isDebugEnabled()) cat.debug("findObjectInDataBase failed ",e);
      }
      
      if(cat.isDebugEnabled())
          cat.debug("return find db: "+result);
      return result;
  }

  /**
   * get find inforamtion from user as received from his creteria
   * gette hte pql and the constraint, find in data base or on views nodes that match
   * their returns the nodes to the user
   */
  public ObjectStateHolderVector findObjectForUser(ObjectStateHolder data)
  {
    ObjectStateHolderVector result = new ObjectStateHolderVector();
    try
    {
        // findPattern, findCaseSensitive, findWholeWord, findIn and findWithPath are required. A
        // missing one throws, and the result is empty.
        ObjectStateHolder pattern = (ObjectStateHolder)data.getAttribute("findPattern").getValue();
        boolean isCaseSensitive = data.getAttribute("findCaseSensitive").getBooleanValue();
        boolean isWholeWord = data.getAttribute("findWholeWord").getBooleanValue();
        String findIn = data.getAttribute("findIn").getStringValue();
        boolean isWithPath = data.getAttribute("findWithPath").getBooleanValue();
        String label = "";
        //if there is no value the label stays empty (means dont care)
        AttributeStateHolder labelAttr =  data.getAttribute("findLabel");
        if(labelAttr!=null && labelAttr.getValue()!=null) {
            label = labelAttr.getStringValue();
        }


        // findIn is either findAllDb, findAllViews, or the name of a single view. Any other value
        // is looked up as a view name.
        if(findIn.equals("findAllDb"))
        {
            //look in all data base
            result = findObjectInDataBase(pattern);
            return result;
        }

        if(!findIn.equals("findAllViews"))
        {
            //only on this view
            result = findObjectInView(findIn,pattern,label , isCaseSensitive , isWholeWord , isWithPath);
            return result;
        }

        // This is always true when reached, since every other findIn value returned above.
        if(findIn.equals("findAllViews"))
        {
            //all the views given by the user
            AttributeStateHolder viewsAttr = data.getAttribute("findViewsIds");
            if(viewsAttr==null)
                return result;

            CmdbIdsVector allUserViews = (CmdbIdsVector)viewsAttr.getValue();
            if(allUserViews == null)
                return result;

            //get all
            result = findObjectInViews(allUserViews,pattern,label , isCaseSensitive , isWholeWord , isWithPath);
        }
    }
    catch(Exception e)
    {
        cat.error("findObject in userManagerBean failed",e);
        return result;
    }
    return result;
  }

  /**
   * find object in all the views that are of the user
   * same as find on view - but we get an array of views from the user
   */
  public ObjectStateHolderVector findObjectInViews(CmdbIdsVector userViewsIds, ObjectStateHolder conditionPQL , String label , boolean isCaseSensitive , boolean isWholeWord , boolean isWithPath)
  {
    if(cat.isDebugEnabled())
        cat.debug("in findObjectInViews user views "+userViewsIds);
    ObjectStateHolderVector allResults = new ObjectStateHolderVector();
    try
    {
      CacheManager myCach = getViewQueryEnvironment().getCacheManager();
      for(int nn=0;nn<userViewsIds.size();nn++)
      {
          CmdbObjectID viewId = (CmdbObjectID)userViewsIds.get(nn);

          if(cat.isDebugEnabled())
              cat.debug("do for view "+viewId);

          MapView view = myCach.getView(viewId);
          if(view != null)
          {
              //look in this view
              String viewName = view.getViewName();

              if(cat.isDebugEnabled())
                  cat.debug("view name is "+viewName);
              
              ObjectStateHolderVector viewResult = findObjectInView(viewName,conditionPQL,label,isCaseSensitive,isWholeWord,isWithPath);

              // Results from each view are appended in the order of the ids. An object shown in
              // several views appears once per view.
              if(viewResult.size()>0)
                  allResults.addAll(viewResult);
          }
          else
          {
              if(cat.isDebugEnabled())
                  cat.debug("view "+viewId+" was not found");
          }
      }
    }
    catch(Exception e)
    {
        cat.error("findObjectInViews failed.",e);
    }
    return allResults;
  }

  /**
   * look for object in a single view
   * result will be in symbols.
   */
  public ObjectStateHolderVector findObjectInView(String viewName,ObjectStateHolder conditionPQL , String label , boolean isCaseSensitive , boolean isWholeWord , boolean isWithPath)
  {
    if(cat.isDebugEnabled())
        cat.debug("in  findObjectInView for view: "+viewName);
    if(cat.isDebugEnabled())
        cat.debug("condition pql: "+conditionPQL.toXmlString());

    //the result is constructed of symbols
    ObjectStateHolderVector result = new ObjectStateHolderVector();
    try
    {
        MapView view = getViewQueryEnvironment().getCacheManager().getViewByName(viewName);
        if(view == null)
        {
            if(cat.isDebugEnabled())
                cat.debug("findObjectInView didnt find view: "+viewName);
            return result;
        }

        //its a view . get the pql.
        String pqlName = view.getPqlName();

        //construct cmdb pattern out of data
        ViewCmdbConverter viewCmdbConverter = new ViewCmdbConverter(getViewQueryEnvironment().getCustomerID());
        Hashtable tqlResults = viewCmdbConverter.getTqlOnTqlIdsAsHash(pqlName,conditionPQL);
        
        Pattern originalPattern = viewCmdbConverter.getCmdbPattern(pqlName);
        PatternGraph patternGraph = originalPattern.getPatternGraph();

        //hash is <node number , set of result ids on this node for its pql>
        Enumeration ee = tqlResults.keys();
        while(ee.hasMoreElements())
        {
            Integer tqlNode = (Integer) ee.nextElement();
            
            if(cat.isDebugEnabled())
                cat.debug("for tql node: "+tqlNode);
            
            //get id and in cmdb class
            PatternElementNumber pen = PatternElementNumberFactory.createElementNumber(tqlNode);
            // Each pattern element is either a node, whose ids are CmdbObjectID, or a link, whose
            // ids are CmdbLinkID. The cast below depends on this.
            boolean isNode = patternGraph.isNode(pen);
            
            //set of object or link ids
            HashSet allNodeResults = (HashSet)tqlResults.get(tqlNode);
            
            if(cat.isDebugEnabled())
                cat.debug("got result: "+allNodeResults);
            
            Iterator eee = allNodeResults.iterator();
            while(eee.hasNext())
            {
                //CmdbObjectID for nodes, CmdbLinkID for links
                Object objId = eee.next();
          
                if(cat.isDebugEnabled())
                cat.debug("try to find: "+objId);
                
                DefaultMutableTreeNode symbol;
                //get a symbol to the obj/link
                if(isNode)
                	symbol = view.getTreeNode((CmdbObjectID)objId);
                else
                	symbol = view.getTreeNode((CmdbLinkID)objId);

                if(symbol != null)
                {
                	if(cat.isDebugEnabled())
                	cat.debug("found symbol $$ "+symbol);
                	ObjectStateHolder symbolOSH = isSymboleShouldAddded(symbol,isCaseSensitive,isWholeWord,label , isWithPath , view);
                	if(symbolOSH != null) {
                	    if(cat.isDebugEnabled())
                	    cat.debug("add symbol: "+symbol);
                		result.add(symbolOSH);
                	}
                }
                else
                {
                    // A query hit that has no symbol in the cached tree is logged and skipped.
                    cat.error("findObjectInView cant find "+objId);
                }
            }// while(eee.hasNext())
        }// while(ee.hasMoreElements())
    }// try
    catch(Exception e)
    {
        cat.error(" findObjectInView failed ",e);
    }
    return result;
  }

  /**
   * called by find object in view
   * label is null or empty if we dont care for it.
   * in that case we add every object
   */
  public ObjectStateHolder isSymboleShouldAddded( DefaultMutableTreeNode node , boolean isCaseSensitive , boolean isWholeWord , String label , boolean isWithPath , MapView view)
  {
	  if(cat.isDebugEnabled())
	  cat.debug(" isSymboleShouldAddded ??? ");
  	
  	//the UserObject of the tree node is the symbol we search on
  	SymbolBase result = (SymbolBase) node.getUserObject();
  	// A null or blank label matches every symbol.
  	if(label==null || label.trim().length()==0) {
  		if(cat.isDebugEnabled())
  		cat.debug(" dont care about label ");
  		addPathToSymbol(view, node , isWithPath);
  		return (ObjectStateHolder)result.toOSH();
  	}
  	else {
		//get label
		try
		{
			String objectLabel; 
			if(result instanceof SymbolNode) {
				objectLabel = ((SymbolNode)result).getLabel();
			}
			else {
				// Anything that is not a SymbolNode is assumed to be a SymbolLink, and its center
				// label is compared.
				objectLabel = ((SymbolLink)result).getLabelCenter();
			}
			
			String myLabel = label;
			String objLabel = objectLabel;

			if(cat.isDebugEnabled())
			cat.debug("myLabel: "+myLabel+", objLabel: "+objLabel);
			
			// Both sides are upper-cased for a case-insensitive match. A null object label throws
			// and is treated as no match.
			if(!isCaseSensitive)
			{
				myLabel = label.toUpperCase();
				objLabel = objLabel.toUpperCase();
		    }
			// A whole-word match means the whole label is equal. Otherwise any substring matches,
			// so an unblank label like "a" matches "data".
			if(isWholeWord)
			{
			    //whole word it means equal
				if(myLabel.equals(objLabel)) {
					addPathToSymbol(view, node , isWithPath);
					return result.toOSH();
				}
				else{
					return null;
				}
			}
			else
			{
				if(objLabel.indexOf(myLabel) == -1)
					return null;
				else {
					addPathToSymbol(view , node , isWithPath);
					return result.toOSH();
				}
			}
		}
		catch(Exception e) {
			cat.error(" isSymboleShouldAddded failed ",e);
		}
		// Reached only after an exception, which counts as no match.
		return null;
  	}
 }

 /**
  * called by is symbl should be added.
  * sets the path on the symbol if it is a node: the labels of its ancestors,
  * or the view name when no path is wanted
  */
 private void addPathToSymbol(MapView view,DefaultMutableTreeNode node , boolean isWithPath)
 {
 	 if(cat.isDebugEnabled())
   	 cat.debug(" addPathToSymbol  withPath "+isWithPath);
   	  
   	 // The path is built from every ancestor label except the node's own, each followed by '/'.
   	 // For a root, group and node, this gives "root/group/". Without a path, the view name is used
   	 // instead.
   	 String path = "";
   	 if(isWithPath)
   	 {
   		 //get a path of the node including the current node
   		 TreeNode[] fathres = node.getPath();
   		 //i dont want the node itself so size-1
  		 for(int i=0;i<fathres.length-1;i++)
  		 {
  		 	DefaultMutableTreeNode cur = (DefaultMutableTreeNode)fathres[i];
  		 	// Every ancestor is cast to SymbolNode, so the tree above a found symbol must hold
  		 	// only nodes.
  		 	SymbolNode osh = (SymbolNode)cur.getUserObject();
  		 	String curLabel = "no_label";
  		 	try {curLabel = osh.getLabel();}
  		 	catch(Exception e) {cat.error(" addPathToSymbol didnt find label "+osh,e);} 
  		 	path += curLabel+'/';
  		 }
   	 }
   	 else {
   		 path = view.getViewName(); 
   	 }
   	 
   	 //add path to symbol if its a node
   	 SymbolBase nodeOsh = (SymbolBase) node.getUserObject();
   	 // Only nodes take the path; for links it is computed and dropped.
   	 if(nodeOsh instanceof SymbolNode) {
		try {
			((SymbolNode) nodeOsh).setPath(path);
		} catch (Exception ex) {
			  cat.error(" addPathToSymbol failed !!! ",ex);
		}
		
   	 }
 }

  /**gets 2 id nums view and layer. and returns the data of the nodes in the layer
   *all needed param - class and layer name are available when adding the layers
   */
  public ObjectStateHolderVector getLayerDataFromDb(CmdbObjectID viewId, CmdbObjectID layerId  , String classToGet ,  boolean isAddStatus)
  {
      if(cat.isDebugEnabled())
      cat.debug("getLayerDataFromDb got viewId: "+viewId+", layerId: "+layerId+", classToGet: "+classToGet);

      Hashtable nodes = new Hashtable();
      
      ObjectStateHolderVector res = new ObjectStateHolderVector();
      try
      {
         //get the view by id
         CacheManager mycach = getViewQueryEnvironment().getCacheManager();
         // An unknown view id gives null here. The call below then throws and is logged, and an
         // empty result is returned.
         MapView view = mycach.getView(viewId);
         
         //get the father of layer - id is cmdbobject id
         DefaultMutableTreeNode layerFather = view.getTreeNode(layerId);
         
         if(layerFather!= null)
         {
            //all members of the requested class in this layer
            ObjectStateHolderVector toGet = new ObjectStateHolderVector();  
           
            // get children
            Enumeration childs =  layerFather.children();
            while(childs.hasMoreElements())
            {                                                                    
               //get node
               DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)childs.nextElement();
               SymbolBase cur = (SymbolBase)curNode.getUserObject();
               String realClass = cur.getClassName();

                //only the ones of the same class name
               if(realClass != null)
               {
                   // Only direct children of the layer node whose class equals classToGet exactly
                   // are read; nested children are not.
                   if(realClass.equals(classToGet))
                   {                           
                       Object realId;
                       
                       //now members
                       if(cur instanceof SymbolNode)
                       {
                            realId = ((SymbolNode)cur).getObjectId();
                            //make substitute attribute/ real osh.!!!!!!!!!!!!!
                            ObjectStateHolder osh = new ObjectStateHolder(realClass,6,(CmdbObjectID)realId);
                            toGet.add(osh);
                        }
                       else
                       {
                            realId = ((SymbolLink)cur).getLinkId();
                            //make substitute attribute/ real osh.!!!!!!!!!!!!!
                            ObjectStateHolder osh = new ObjectStateHolder(realClass,6,(CmdbLinkID)realId);
                            toGet.add(osh);
                       }
                       //keep the symbol by its real id to add its status to the result
                       if(isAddStatus)
                       {
                           // The symbols are keyed by real id so that database rows can be matched
                           // back to them through getCmdbId below.
                           nodes.put(realId,cur);
                       }
                   }
               }
            }
                        
            try
            {
                if(toGet.size()>0)
                {
                    ObjectLayout layout = new ObjectLayout();
                            
                    //all query get all attrubutes
                    CmdbAttributes attributes = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(classToGet).getAllAttributes();

                    ReadOnlyIterator it = attributes.getIterator();
                    while(it.hasNext())
                    {
                        //current attribute name
                        CmdbAttribute curAttr = (CmdbAttribute)it.next();
                        CmdbAttributeQualifiers qualifiers = curAttr.getQualifiers();
                        if(qualifiers != null) {
                        	// Attributes qualified as hidden are left out of the requested layout;
                        	// all others of the class are fetched.
                        	if(qualifiers.contains(CmdbAttributeQualifierDefs.HIDDEN_ATTRIBUTE))
                        		continue;
                        }
                        
                        layout.add(curAttr.getName());
                    }
                    
                    if(cat.isDebugEnabled())
                        cat.debug("before query object layout is "+layout.toXmlString());
                    
                    
                    WorldSelectorDAO manager = WorldSelectorDAO.getInstance();
                    
                    res = manager.getObjectLayout(toGet,layout);
                    
                    //add the symbol info to each result
                    if(isAddStatus)
                    {
                        for(int jj=0;jj<res.size();jj++)
                        {
                            //get results from data base
                            ObjectStateHolder curObj = res.get(jj);
                            // A row whose id has no stored symbol gives null here, which fails at
                            // getGuiStatus and drops the whole result through the outer catch.
                            SymbolBase symbol = (SymbolBase)nodes.get(curObj.getCmdbId());
                            if(symbol instanceof SymbolNode)
                            {
                                //get label
                                curObj.setAttribute(new AttributeStateHolder("mapnode_label" , ((SymbolNode)symbol).getLabel()));

                                //get symbol id of hte name. for refresh at server, its hashed there
                                curObj.setAttribute(new AttributeStateHolder("mapnode_symbolid" , ((SymbolNode)symbol).getSymbolId()));
                            }
                            else
                            {
                                curObj.setAttribute(new AttributeStateHolder("mapnode_label" , ((SymbolLink)symbol).getLabelCenter()));
                                
                                //get symbol id of hte name. for refresh at server, its hashed there
                                curObj.setAttribute(new AttributeStateHolder("mapnode_symbolid" , ((SymbolLink)symbol).getSymbolId()));
                            }

                            //get status
                            curObj.setAttribute(new AttributeStateHolder("mapnode_status" , new Integer(symbol.getGuiStatus())));

                            //get pql group
                            curObj.setAttribute(new AttributeStateHolder("mapnode_pqlgroup" , new Integer(symbol.getPqlId())));
                        }
                    }
                }
            }
            catch(DortanorDataException e)
            {
                //no data found for the layer
                if(e.getErrorCode() == 10001)
                {
                    // Error code 10001 is treated as an expected empty layer and logged only at
                    // debug level. The result stays empty.
                    if(cat.isDebugEnabled())
                    cat.debug("didn't find layer data for : "+toGet);
                }
                else
                {
                    if(cat.isDebugEnabled()) cat.debug("getLayerDataFromDb failed cant get from db !",e);
                }
            }
         }
         else
         {
             if(cat.isDebugEnabled())
                cat.debug("!!!!!!! getLayerDataFromDb cant find layer "+layerId);
         }
      }
      catch(Exception e)
      {
        cat.error("LayerManagerDAO.getLayerDataFromDb failed !",e);
      }
      return res;
  }

 /**
  * gets an after the user asked to find object of ecpecific type.
  * we dont care for name etc. we just need the atributes specified
  */
public ObjectStateHolderVector findObjectAttributesWithLayout(ObjectStateHolder toFind,ObjectLayout resFormat) throws Exception
{
	if(cat.isDebugEnabled())
	cat.debug("in findObjectAttributesWithLayout");
	try
	{
	       WorldSelectorDAO manager = WorldSelectorDAO.getInstance();
	       return manager.getObjectList(toFind,resFormat);
	}
	catch(Exception e)
	{
		if(cat.isDebugEnabled())
			cat.debug("findObjectAttributesWithLayout failed: "+toFind.toXmlString());
		// Any lookup failure gives an empty vector, not an exception.
		return new ObjectStateHolderVector();
	}
}
   
       /**
     * recives id's of view,and layer id.
     * returns the class names defined in the layer.
     * returns a classesNames attribute with all the names as stringvector
     * */
    public ObjectStateHolder getLayerClasses(CmdbObjectID viewId, CmdbObjectID layerId)
    {
    	if(cat.isDebugEnabled())
    	cat.debug("in getLayerClasses");
    	
        ObjectStateHolder result = new ObjectStateHolder();
        
        HashSet classesNames = new HashSet();
    
        try
        {
           //get the view by id
           CacheManager mycach = getViewQueryEnvironment().getCacheManager();
           MapView view = mycach.getView(viewId);
           
           //get the father of layer - id is cmdbobject id
           DefaultMutableTreeNode layerFather = view.getTreeNode(layerId);
           
           if(layerFather!= null)
           {
              // get children
              Enumeration childs =  layerFather.children();
              while(childs.hasMoreElements())
              {                                                                    
                 //get node
                 DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)childs.nextElement();
                 SymbolBase cur = (SymbolBase)curNode.getUserObject();
                 //only map nodes
                 if(cur.getNodeClass().equals("mapnode"))
                 {
                    String realClass = cur.getClassName();
                    classesNames.add(realClass);
                 }
              }
           }
            
            // With no classes, or on failure, the holder has no classesNames attribute at all, so
            // callers must test for it.
            if(!classesNames.isEmpty())
            {
                StringVector sv = new StringVector();
                Iterator ii = classesNames.iterator();
                while (ii.hasNext())
                    sv.add((String)ii.next());
                
                result.setAttribute(new AttributeStateHolder("classesNames",sv));
                if(cat.isDebugEnabled())
                cat.debug("return classes names "+sv);
            }

        }
        catch(Exception e)
        {
          //dont check cat.isDebugEnabled() !!!!!!!!!!!!!!!!!
          cat.error("LayerManagerDAO.getLayerClasses failed !",e);
        }
        return result;
    }
 /*****************************************pql delet bounder**********************************************/   

/**
 *used by beforeDeleteQpl and beforeDeleteClass
 */
public Hashtable beforeDeletePql(StringVector pqlNames , String className)
{
    //hash holds the pql names and the names of the affected objects of each type
	Hashtable result = new Hashtable();
        
    //sets
    StringVector viewNames = new StringVector();
    StringVector topoNames = new StringVector();
    StringVector severdataNames = new StringVector();
    StringVector reportNames = new StringVector();
    StringVector collectorNames = new StringVector();
    StringVector eventRules = new StringVector();
    StringVector timeRules = new StringVector();
    StringVector serverDataPqls = new StringVector();

    try
    {
        //get cach
        CacheManager cach = getViewQueryEnvironment().getCacheManager();
        
		Object result1 = Portable.lookUpEJB("dortanor/ReportSessionHome", ReportSessionHome.class);
        //get reort manager
        ReportSessionHome rephome = (ReportSessionHome)result1;
        ReportSession reportsession = rephome.create();
        
        //get correlation manager
        CorrelationManagerSession correlationSession = SessionBeanFactory.getCorrelationSession();
        //get collectors manager
        CollectorsUtilitiesSessionHome colHome = (CollectorsUtilitiesSessionHome)Portable.lookUpEJB("dortanor/CollectorsUtilitiesSessionHome", CollectorsUtilitiesSessionHome.class);
        
        CollectorsUtilitiesSession collectorssession = colHome.create();
        
        //events manager
        EventManagerSession event = SessionBeanFactory.getEventSession();
        
        
        
        for(int i=0;i< pqlNames.size();i++)
        {
            String currentPqlName = (String) pqlNames.get(i);
            IntegerVector groups = new IntegerVector();
            Pattern pattern = new ViewCmdbConverter(this.getViewQueryEnvironment().getCustomerID()).getCmdbPattern(currentPqlName);
            groups.add(pattern.getGroupId().getId());
            
            HashSet groupsHash = new HashSet(groups.values());
            // Group 1 matches every check below, so a pattern in that group is looked up in views,
            // reports, server data, topology rules and collectors.
            if(groupsHash.contains(new Integer(1)) || groupsHash.contains(new Integer(3)) )
            {
                StringVector res = cach.getViewNamesOfPql(currentPqlName);
                if(res != null)
                    viewNames.addAll(res);
            }

            if(groupsHash.contains(new Integer(1)) || groupsHash.contains(new Integer(5)))
            {
                StringVector res = reportsession.getReportNamesByPqlName(currentPqlName);
                if(res != null)
                    reportNames.addAll(res);
            }
           
            if(groupsHash.contains(new Integer(1)) || groupsHash.contains(new Integer(6)))
                serverDataPqls.add(currentPqlName);

            if(groupsHash.contains(new Integer(1)) || groupsHash.contains(new Integer(4)))
            {
                StringVector res = correlationSession.getTopologyRulesNamesBasedOnPql(currentPqlName);
                if(res != null)
                    topoNames.addAll(res);
            }
            if(groupsHash.contains(new Integer(1)) || groupsHash.contains(new Integer(2)))
            {
            	StringVector res = collectorssession.getPatternsForPql(currentPqlName);
                if(res != null)
                    collectorNames.addAll(res); 	
            }
        }
        StringVector res = null;

        if(res != null) {
            severdataNames.addAll(res);
        }

        // Event and time rules are collected only for a class deletion. For a pql or attribute
        // deletion they stay as empty vectors.
        if(className != null) {
            eventRules = event.beforeDeleteClass4EventRules(className);
            timeRules = event.beforeDeleteClass4TimeRules(className);
        }

        //remove the sessions beans
        reportsession.remove();
        correlationSession.remove();
        collectorssession.remove();
    }
    catch(Exception e)
    {
        cat.error("LayerManagerDAO.beforeDeletePql cant get views cach ",e);
    }
    // All eight keys are always put, even after a failure, so callers can read every entry without
    // a null check on the key.
    result.put("pqlNames",pqlNames);
    result.put("viewNames",viewNames);
    result.put("topoNames",topoNames);
    result.put("serverDataNames",severdataNames);
    result.put("reportNames",reportNames);
    result.put("collectorNames",collectorNames);
    result.put("timeRulesNames",timeRules);
    result.put("eventRulesNames",eventRules);
    return result;
}

/**
 *gets a hash and converts it to objectstate holdr.
 *will convert the hash table to a ObjectStateHolder.one atribute for each element in hash
 */
public ObjectStateHolder createOSHFromHash(Hashtable results)
{
     //one atribute for each element in hash
     ObjectStateHolder osh = new ObjectStateHolder();

     Enumeration ee = results.keys();
     while(ee.hasMoreElements())
     {
         String attrName = (String)ee.nextElement();
         //val is vector of string whith names of the changing hsh's sets
         StringVector value = (StringVector)results.get(attrName);
         try
         {
             // Every value must be a StringVector, as built by beforeDeletePql, or the cast fails.
             osh.setAttribute(new AttributeStateHolder(attrName , value));
         }
         catch(DortanorIllegalParameterException e) {
        	 cat.error("createOSHFromHash cant add attribute "+attrName+" vaule "+value,e);
         }
     }

     return osh;
}
   
public Hashtable beforeDeleteClass(String className)
{
    Hashtable results = null;
    try
    {
        //the pqls affected by the class
        StringVector pqlNames = new ViewCmdbConverter(this.getViewQueryEnvironment().getCustomerID()).getClassAffectedPQLs(className);
        
        //attrname --> a vector of relevant changing objects as a string vector
        results = beforeDeletePql(pqlNames,className);
    }
	catch(Exception ex)
	{
		cat.error("LayerManagerDAO.beforeDeleteClass failed !",ex);
        // On failure an empty table is returned, so it has none of the keys beforeDeletePql
        // normally fills.
        results = new Hashtable();
	}

    return results;
}
/**
 *bounder for wrapper which invoked from axis to wrappet
 */
  public ObjectStateHolder beforeDeleteAttribute(StringVector attrNames)
  {
      Hashtable results = new Hashtable();
      try
      {
          //get all pqls that are affectd by the attribut
          StringVector pqlNames = new ViewCmdbConverter(this.getViewQueryEnvironment().getCustomerID()).getAttributeAffectedPQLs(attrNames);
        
          // The attribute-based rule names are merged into the vectors returned under these keys.
          // This depends on beforeDeletePql always filling all of them.
          results = beforeDeletePql(pqlNames,null);

          //legacy working
          StringVector eventrules = SessionBeanFactory.getEventSession().beforeDeleteAttrs4EventRules(attrNames);
          StringVector timerules = SessionBeanFactory.getEventSession().beforeDeleteAttrs4TimeRules(attrNames);
          StringVector cor = SessionBeanFactory.getCorrelationSession().ruleNamesContainingDeletedAttr(attrNames);
          StringVector logical = new StringVector();
          
          StringVector eventRulesV = (StringVector)results.get("eventRulesNames");
          eventRulesV.addAll(eventrules);

          StringVector timeRulesV = (StringVector)results.get("timeRulesNames");
          timeRulesV.addAll(timerules);

          StringVector corV = (StringVector)results.get("topoNames");
          corV.addAll(cor);

          StringVector logicalV = (StringVector)results.get("serverDataNames");
          logicalV.addAll(logical);
      }
      catch(Exception ex)
      {
          cat.error("LayerManagerDAO.beforeDeleteClass failed !",ex);
      }
        
     // Even after a failure, whatever was gathered is converted; an empty table gives a holder
     // with no attributes.
     return createOSHFromHash(results);
  }
}
