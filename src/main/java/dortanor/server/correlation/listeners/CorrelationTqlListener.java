/*
 * Turns each TQL result notification into one event message and passes it to the
 * EventTopologyRulesManager singleton. Each of the three callbacks goes through
 * ConvertTqlNotificationDataToEventMsg. That method builds a Vector of the pattern ID, the pattern
 * name and a Hashtable that maps each element number to the converted objects or links. It also
 * stamps the message with the result version. For removals, onRemove first reads the name and
 * table back out of the message and runs sendEventAboutDeletedObject, which checks each object
 * against the CMDB class model and the current pattern result. Any failure in a callback is logged
 * at fatal level, and the rules are then skipped for that notification.
 */
package dortanor.server.correlation.listeners;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.correlation.EventTopologyRulesManager;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.definition.CmdbClassQualifierDefs;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.change.TqlNotificationData;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryIsInPatternResult;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.ResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

/*
 * Turns TQL result changes into event messages (pql_create_object,
 * pql_remove_object, pql_update_object) and passes them to the topology rules.
 */

public class CorrelationTqlListener extends AbstractTqlChangeListenerFineGrained 
{
	private static final Category cat = Category.getInstance(dortanor.server.correlation.listeners.CorrelationTqlListener.class.getName());


	public CorrelationTqlListener(CmdbCustomerID customerID) 
	{
		super(customerID);

		
	}

	public void onAdd(TqlNotificationData notification)
	{
		try 
		{
				// A DortanorException from the conversion means performTopologyRules is never
				// called for this addition.
				EventMessage eventMessage = ConvertTqlNotificationDataToEventMsg(notification ,"pql_create_object");
						
				EventTopologyRulesManager eventTopologyRulesManager = EventTopologyRulesManager.getInstance();				
				eventTopologyRulesManager.performTopologyRules(eventMessage);	
		}
		catch(Exception e)
		{
			cat.fatal("TqlListener onAdd failed " ,e);
		}

	}

	public void onRemove(TqlNotificationData notification)
	{
		try
		{
			EventMessage eventMessage = ConvertTqlNotificationDataToEventMsg(notification,"pql_remove_object");		
			Object ob = eventMessage.getData();	
			Vector v = (Vector) ob;			
			
			// Position 1 holds the pattern name, not the pattern ID, and it is the name that
			// sendEventAboutDeletedObject uses to look up the pattern. Position 2 holds the table
			// of element number to holder vector.
			String patternId = (String)v.elementAt(1);
			Hashtable pqlResults = (Hashtable)v.elementAt(2);
			
			// This runs before the rules. It catches all of its own exceptions, so a failed check
			// never stops the removal event from reaching the rules.
			sendEventAboutDeletedObject(patternId, pqlResults);
						
			EventTopologyRulesManager eventTopologyRulesManager = EventTopologyRulesManager.getInstance();			
			eventTopologyRulesManager.performTopologyRules(eventMessage);		
		}
		catch(Exception e)
		{
			cat.fatal("TqlListener onRemove failed " ,e);
			
		}

	}

	public void onUpdate(TqlNotificationData notification)
	{
		try
		{		
			EventMessage eventMessage = ConvertTqlNotificationDataToEventMsg(notification,"pql_update_object");			
			EventTopologyRulesManager eventTopologyRulesManager = EventTopologyRulesManager.getInstance();			
			eventTopologyRulesManager.performTopologyRules(eventMessage);	
		}
		catch(Exception e)
		{
			cat.fatal("TqlListener onRemove onUpdate " ,e);			
		}

	}

	/**
	 * Deployment start and finish need no handling in this listener.
	 */
	public void onStartDeployment() 
	{

		

	}

	public void onFinishDeployment() 
	{

	}

	/**
	 * Object entries and link entries go into the same table, keyed by their pattern element
	 * number. The event ID passed in chooses which kind of rule event results, and the message
	 * ends up the same shape as the ones CorrelationTqlDefListener sends, with one extra table
	 * element.
	 */
	private EventMessage ConvertTqlNotificationDataToEventMsg(TqlNotificationData notificationData,String EventId)
	throws DortanorException
	{
		Vector fromTql = new Vector();					
		CmdbPatternID pattendId = notificationData.getPatternId() ;
		String patternName =  pattendId.getPatternName();			
		
		Hashtable result = new Hashtable();		
		
		// Each result entry names one pattern node. All objects of that node become one
		// ObjectStateHolderVector, so a node numbered 3 with two objects maps key 3 to a vector of
		// two holders.
		ReadOnlyIterator inodesNumber = notificationData.getChanges().getObjectResultEntryIterator(); 
		while (inodesNumber.hasNext()) 
		{			
			ObjectStateHolderVector nodeResults = new ObjectStateHolderVector();			
			ResultEntry re = (ResultEntry)inodesNumber.next();
			PatternElementNumber nodeNumber = re.getElementNumber(); 
			CmdbObjects nodes = notificationData.getChanges().getObjects(nodeNumber);	
			
			ReadOnlyIterator inodes = nodes.getObjectsIterator();
			while(inodes.hasNext())
			{
				CmdbObject curObject = (CmdbObject) inodes.next();				
				ObjectStateHolder osh = CmdbConverter.cmdbObject2ObjectStateHolder(curObject);							
				nodeResults.add(osh);
			}		
			// Keys are Integer objects so that sendEventAboutDeletedObject can enumerate them and
			// rebuild PatternElementNumbers from them.
			result.put(new Integer(nodeNumber.getNumber()) , nodeResults);			
		}
				
		ReadOnlyIterator iLinkNumber = notificationData.getChanges().getLinkResultEntryIterator(); 
		while (iLinkNumber.hasNext()) 
		{
			ObjectStateHolderVector linksResults = new ObjectStateHolderVector();
			ResultEntry re = (ResultEntry)iLinkNumber.next();
			PatternElementNumber linkNumber = re.getElementNumber(); 
			CmdbLinks links = notificationData.getChanges().getLinks(linkNumber);	 			
			
			ReadOnlyIterator ilinks = links.getLinksIterator();
			while(ilinks.hasNext())
			{
				CmdbLink curLink = (CmdbLink) ilinks.next();				
				// Links use the link-only conversion, unlike the full object conversion used for
				// nodes above.
				ObjectStateHolder linkOSH = CmdbConverter.cmdbLinkOnly2ObjectStateHolder(curLink);
				linksResults.add(linkOSH);
				
				
			}
			result.put(new Integer(linkNumber.getNumber()), linksResults);
		}
		
		// The order here is what onRemove relies on when it reads positions 1 and 2.
		fromTql.add(pattendId);
		fromTql.add(patternName);											
		fromTql.add(result);
		EventMessage event = null;
		
		// The result version, not the pattern version, becomes the index, so result version 42 is
		// sent as the string "42".
		long index = notificationData.getVersion().getResultVersion().getVersionNumber();
		try 
		{					
			// A new object ID is created for every notification to give the event its own
			// container ID.
			CmdbObjectID objectId = CmdbObjectID.Factory.createObjectID();
			EventContainerId ecObjectId = EventContainerId.Factory.restoreFromObjectId(objectId);
			MamCustomerID mamCustomerId = MamCustomerID.Factory.convert(getCustomerID());
			event = new EventMessage(5,EventId,
			4,new Date(),1,"stam",				
			ecObjectId,1,String.valueOf(index),fromTql,mamCustomerId.getID());
			return event;
		}
		catch (DortanorException e)
		{
			// Only DortanorException is caught here, and it is rethrown. Callers then log it and
			// skip the rules for this notification.
			cat.fatal("ConvertTqlNotificationDataToEventMsg failed " ,e);
			throw e;
		}
	}
	
	  /**
	   * Collects the objects of non-abstract pattern nodes that are no longer
	   * in the pattern result.
	   */
	  private void sendEventAboutDeletedObject(String pqlName, Hashtable pqlResult) 
	  {
		  // The outer catch covers failures in loading the class model or looking up the pattern
		  // by name, which abandon the whole check.
		  try 
		  {                 
			  CmdbIdsVector objectsToDel = new CmdbIdsVector();  	
			  CmdbClassModel wkb = CmdbFacade.getClassModel();
			  Enumeration e = pqlResult.keys();                 
			  Pattern tqlPattern = CmdbConverter.getCmdbPattern(pqlName);
			  while(e.hasMoreElements())
			  {                         
				  Integer pqlNodeNumber = (Integer)e.nextElement();
				  // Each node has its own try, so a failure on one node is logged and the
				  // remaining nodes are still checked.
				  try 
				  {                         
					  PatternElementNumber pen = PatternElementNumberFactory.createElementNumber(pqlNodeNumber);
					  String nodeClass = tqlPattern.getPatternGraph().getElementClass(pen);
					  // Nodes whose class has the abstract-class qualifier are skipped, so only
					  // concrete-class nodes get per-object queries.
					  if (!((CmdbClassModelQuery)wkb).getClass(nodeClass).getClassQualifiers().hasQualifier(CmdbClassQualifierDefs.ABSTRACT_CLASS.getName()))
					  {                                           
						  ObjectStateHolderVector oshv = (ObjectStateHolderVector)pqlResult.get(pqlNodeNumber);                                          
						  for(int j = 0;j<oshv.size();j++)
						  {                                
							  ObjectStateHolder cur = oshv.get(j);
							  // Holders of any other ID type are passed over without a CMDB query.
							  if (cur.getCmdbIdType() == 12)
							  {                                          	
								  CmdbObjectID curObjId = cur.getCmdbObjectId();
								  CmdbObjectID cmdbId = cur.getCmdbObjectId();
		
								  // One CMDB operation runs per object to ask whether it still
								  // appears in this pattern's result. Objects that no longer
								  // appear are collected in objectsToDel.
								  TqlQueryIsInPatternResult oper = new TqlQueryIsInPatternResult(tqlPattern.getID(), cmdbId);
								  CmdbFacade.getApi().executeCMDBOperation(oper, CmdbFacade.CONTEXT);                                          
								  if (!oper.isInPatternResult())
								  {		                                	
									  objectsToDel.add(curObjId);		                                  
								  }
							  }
						  }
					  }
				  }
				  catch(Exception ee)
				  {
					  // Per-node failures are logged only when debug logging is enabled. Otherwise
					  // they leave no trace.
					  if (cat.isDebugEnabled())
						  cat.debug("cant check if object is last in pql "+pqlName+" node "+pqlNodeNumber +" : ",ee);
				  }
			  }
			  if (objectsToDel.size()>0)
			  {
			  }
		  }
		  catch(Exception e)
		  {                 
			  cat.fatal("updateManagerMessageBean.sendEventAboutDeletedObject failed !" ,e);
		  }
	  }

}
